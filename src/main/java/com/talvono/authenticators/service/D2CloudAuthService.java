package com.talvono.authenticators.service;

/** Authenticator service that handles D2Cloud account authenticator. */
public class D2CloudAuthService extends BasicAuthenticatorService {}

package com.talvono.authenticators.service;

/** Authenticator service that handles D2np account authenticator. */
public class D2npAuthService extends BasicAuthenticatorService {}

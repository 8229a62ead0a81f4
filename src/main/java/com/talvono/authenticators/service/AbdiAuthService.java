package com.talvono.authenticators.service;

/** Authenticator service that handles Abdi account authenticator. */
public class AbdiAuthService extends BasicAuthenticatorService {}

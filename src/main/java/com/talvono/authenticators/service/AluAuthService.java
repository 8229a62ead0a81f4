package com.talvono.authenticators.service;

/** Authenticator service that handles Alu account authenticator. */
public class AluAuthService extends BasicAuthenticatorService {}

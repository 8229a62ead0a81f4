package com.talvono.authenticators.service;

/** Authenticator service that handles Kylink GX32 account authenticator. */
public class KylinkGx32AuthService extends BasicAuthenticatorService {}

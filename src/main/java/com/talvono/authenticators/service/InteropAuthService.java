package com.talvono.authenticators.service;

/** Authenticator service that handles Interop account authenticator. */
public class InteropAuthService extends BasicAuthenticatorService {}

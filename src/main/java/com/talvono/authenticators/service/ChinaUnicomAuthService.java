package com.talvono.authenticators.service;

/** Authenticator service that handles China Unicom account authenticator. */
public class ChinaUnicomAuthService extends BasicAuthenticatorService {}

package com.talvono.authenticators.service;

/** Authenticator service that handles Newpace demo account authenticator. */
public class NewpaceDemoAuthService extends BasicAuthenticatorService {}

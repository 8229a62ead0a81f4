package com.talvono.authenticators.service;

/** Authenticator service that handles IMS provider account authenticator. */
public class CustomImsAuthService extends BasicAuthenticatorService {}

package com.talvono.authenticators.service;

/** Authenticator service that handles D2DevCloud account authenticator. */
public class D2DevCloudAuthService extends BasicAuthenticatorService {}

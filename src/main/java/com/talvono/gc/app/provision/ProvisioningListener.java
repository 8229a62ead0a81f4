/*
 * Abstract callback base whose methods do nothing by default, so a subclass overrides only the
 * authentication and code-request outcomes it cares about.
 */
package com.talvono.gc.app.provision;

/**
 * Login callback listener
 */
public abstract class ProvisioningListener {
    public void onAuthenticationSuccess(boolean isMigrate, boolean remoteAccountRemoved) {}

    public void onAuthenticationFailed(int errorId, String errorReason) {}

    public void onAuthenticationInvalid(int errorId, String errorReason) {}

    public void onRequestSentSuccess(String phoneNumber) {}

    public void onRequestSentFailed(int errorId, String errorReason) {}

}

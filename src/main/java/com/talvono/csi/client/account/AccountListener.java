package com.talvono.csi.client.account;

import android.os.Bundle;

/**
 * CSI Account Event Listener - event notifications from CSI service
 */
public abstract class AccountListener {
    /**
     * Subclasses must implement every callback; none has a default no-op body.
     */
    public abstract void onAccountRegistered();

    public abstract void onAccountUnRegistered(String accountUid, String Reason);
    public abstract void onServiceStatus(int status);
    public abstract void onProvisioningParametersChanged(Bundle info);

    // Unread voicemail update for retrieving the latest voicemail info.
    public abstract void onVoicemailUpdate(int unreadCount, int totalCount);
}

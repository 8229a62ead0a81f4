package com.talvono.csi.service;

import com.talvono.csi.rpm.RpmAddress;
import com.talvono.csi.rpm.RpmRadioInterface;

/**
 * Radio policy access used by the CSI service; implementations either bind to RPM or return fixed
 * values.
 */
public interface CsiRpmInterface {

    void destroy();

    /**
     * Get the current network state as a string.
     *
     * @return A string describing the network state
     */
    String getCurrentRadioState();

    /**
     * Get the current network connection status.
     *
     * @return True if the network is connected, false otherwise.
     */
    boolean isNetworkConnected();

    void setAppSuspended(boolean isSuspended);

    boolean isAppSuspended();

    RpmRadioInterface getRadioInterface(int networkType);

    RpmAddress getCallDetails(String phoneNumber);

    String getCompareAddress(String address);

    /**
     * accountState takes CsiAccount.STATE_* values.
     */
    void notifyAccountStatusUpdate(String uidString, int accountState, String stateDetails);
}

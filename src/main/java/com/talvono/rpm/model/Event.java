/*
 * Carries one event: an EventType plus whichever optional details its constructor sets, either an
 * IP address or an account uid and domain with a SIP URI flag. Fields that a constructor does not
 * set keep null, false or 0.
 */
package com.talvono.rpm.model;

public final class Event {
    private EventType mEventType;
    public String mIpAddress = null;
    public String mAccountUid = null;
    public String mAccountDomain = null;
    public boolean mForceUseOfSipUri = false;
    /**
     * No constructor sets this or the retry count below; they are public and are assigned directly
     * after construction.
     */
    public String mNetworkDescription = null;
    public int mRetryForActiveIpAddress = 0;

    public Event(EventType eventType) {
        mEventType = eventType;
    }

    public Event(EventType eventType, String ipAddress) {
        mEventType = eventType;
        mIpAddress = ipAddress;
    }

    public Event(EventType eventType, String accountUid, String accountDomain) {
        mEventType = eventType;
        mAccountUid = accountUid;
        mAccountDomain = accountDomain;
    }

    public Event(EventType eventType, String accountUid, String accountDomain, boolean forceUseOfSipUri) {
        mEventType = eventType;
        mAccountUid = accountUid;
        mAccountDomain = accountDomain;
        mForceUseOfSipUri = forceUseOfSipUri;
    }

    public EventType getEventType() {
        return mEventType;
    }

    public boolean isDownEvent() {
        // Compares by reference, so only the registered constants match; an EventType rebuilt from
        // a Parcel with the same id does not.
        return (mEventType == EventType.LINK_2G_DOWN ||
                mEventType == EventType.LINK_3G_DOWN ||
                mEventType == EventType.LINK_4G_DOWN ||
                mEventType == EventType.LINK_WIFI_DOWN);
    }

    public String toString() {
        return mEventType.toString();
    }
}

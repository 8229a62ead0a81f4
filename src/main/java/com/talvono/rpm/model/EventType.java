/*
 * Defines a fixed set of event kinds as singleton constants. Each gets a sequential integer id
 * when created and is registered in a static id-to-instance map, so getEventType can look one up
 * by number. Instances can also travel through an Android Parcel, carrying their id and label.
 * Equality, ordering and hashing use the id alone.
 */
package com.talvono.rpm.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

public final class EventType implements Parcelable, Comparable<EventType> {

    private final String mLabel;
    public int mId;

    /**
     * The map and the counter must stay declared before the constants: static initializers run in
     * textual order, and the constructor below uses both.
     */
    private static HashMap<Integer, EventType> mEventMap = new HashMap<Integer, EventType>();
    private static int mNextId = 0;

    public static final Parcelable.Creator<EventType> CREATOR = new Parcelable.Creator<EventType>() {
        public EventType createFromParcel(Parcel source) {
            return new EventType(source);
        }

        public EventType[] newArray(int size) {
            return new EventType[size];
        }
    };

    public static final EventType LINK_NONE = new EventType("Link None");

    public static final EventType LINK_WIFI_UP = new EventType("Link Wifi Up");
    public static final EventType LINK_WIFI_DOWN = new EventType("Link Wifi Down");

    public static final EventType LINK_2G_UP = new EventType("Link 2G Up");
    public static final EventType LINK_2G_DOWN = new EventType("Link 2G Down");

    public static final EventType LINK_3G_UP = new EventType("Link 3G Up");
    public static final EventType LINK_3G_DOWN = new EventType("Link 3G Down");

    public static final EventType LINK_4G_UP = new EventType("Link 4G Up");
    public static final EventType LINK_4G_DOWN = new EventType("Link 4G Down");

    public static final EventType IMS_ACCOUNT_LOGIN = new EventType("IMS Account Login");
    public static final EventType IMS_ACCOUNT_LOGOUT = new EventType("IMS Account Logout");

    private EventType(String label) {
        // Ids follow declaration order from 0: LINK_NONE is 0, LINK_WIFI_UP is 1, and so on up to
        // IMS_ACCOUNT_LOGOUT at 10.
        mId = mNextId++;
        mLabel = label;
        mEventMap.put(mId, this);
    }

    /**
     * Builds a new object that is not added to the map; it equals the matching constant through
     * equals() but not through ==.
     */
    protected EventType(Parcel in) {
        this.mId = in.readInt();
        this.mLabel = in.readString();
    }

    public int compareTo(EventType other) {
        // Orders by declaration: LINK_WIFI_UP against LINK_2G_UP gives 1 - 3 = -2.
        return (mId - other.mId);
    }

    public boolean equals(Object other) {
        if (other instanceof EventType) {
            EventType sidType = (EventType) other;
            if (this.mId == sidType.mId) {
                return true;
            }
        }

        return false;
    }

    public int hashCode() {
        return mId;
    }

    public String toString() {
        return mLabel;
    }

    public int getId() {
        return mId;
    }

    public static EventType getEventType(int value) {
        // Returns null for any id with no registered constant, such as 11.
        return (mEventMap.containsKey(value)) ? mEventMap.get(value) : null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.mId);
        dest.writeString(this.mLabel);
    }
}

/*
 * Holds one contact address, a string tagged with a fixed mode plus account, label, service and
 * presence fields. It also has a static helper that extracts the user part of an address string.
 */
package com.talvono.contacts.ui.dialer;

import android.net.Uri;

public class Address
{
    public static final String TAG = "Address";

    /**
     * Values for mMode, which is fixed at construction.
     */
    public static final int MODE_PHONE_NUMBER = 0;
    public static final int MODE_NETWORK_ADDRESS = 1;
    public static final int MODE_EMAIL = 2;
    public static final int MODE_POSTAL = 3;
    public static final int MODE_ORG = 4;
    public static final int MODE_NOTE = 5;
    public static final int MODE_RINGTONE = 6;

    public String mServiceName;
    public int mServiceIcon;
    public int mBackgroundColor;
    public String mLabel;
    public final int mMode;
    /**
     * Stays -1 until a caller assigns a label type; the constructor does not set it.
     */
    public int mAddressLabelType = -1;
    public String mAddressLabel;
    public String mAccountName;
    public long mAccountId;
    public String mAddress;
    // set resource address to retrieve the thumbnail from other app
    public String mResourceAddress;

    public Uri mContentMethodUri;

    // for buddy presence info
    public long mBuddyPresenceId;

    /**
     * Drops everything up to the first ':' and everything from the first '@'; for example,
     * "sip:user@host" gives "user@host" and then "user". A separator at index 0 is not cut,
     * because only positions above 0 count.
     */
    public static String getUsernameInAddress(String addr)
    {
        String username = addr;
        int options = username.indexOf(':', 0);
        if (options > 0) {
            username = username.substring(options + 1);
        }

        int pos = username.indexOf('@', 0);

        if (pos > 0) {
            username = username.substring(0, pos);
        }
        return username;
    }

    public Address(String address, long accountId, String addressLabel, int mode, Uri contentMethodUri, long buddyPresenceId) {
        mAccountId = accountId;
        mAddress = address;
        mContentMethodUri = contentMethodUri;
        // The resource address starts equal to the address.
        mResourceAddress = address;
        mAddressLabel = addressLabel;
        mMode = mode;
        mBuddyPresenceId = buddyPresenceId;
    }

    public final int describeContents()
    {
        return 0;
    }
}

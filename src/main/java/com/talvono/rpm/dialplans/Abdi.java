/*
 * Normalizes phone addresses into usernames. It strips separators and any leading plus, removes a
 * leading "scheme:" and anything from "@" or ";" onward, then gives an all-digit result "+" or
 * "+1". Comparison uses that username alone, and the network form wraps it as
 * "sip:<username>@<domain>".
 */
package com.talvono.rpm.dialplans;

import android.text.TextUtils;

import com.talvono.logutil.D2Log;

public final class Abdi extends DialPlan {
    private static final String TAG = Abdi.class.getSimpleName();
    private static final String STRING_PREFIX_SIP = "sip:";

    public Abdi(final String domain) {
        super(domain);
    }

    @Override
    public String addressToComparable(final String strPhoneNumber) {
        if (TextUtils.isEmpty(strPhoneNumber)) {
            return "";
        }

        return addressToUsername(strPhoneNumber);
    }

    @Override
    public String addressToNetwork(final String strPhoneNumber) {
        D2Log.d(TAG, "Remote address: " + strPhoneNumber);
        if (TextUtils.isEmpty(strPhoneNumber)) {
            return "";
        }

        // The second ensurePrefix leaves the value unchanged, because its input either already
        // starts with "+" or is not all digits.
        String networkAddress = STRING_PREFIX_SIP + ensurePrefix(addressToUsername(strPhoneNumber)) + "@" + mDomain;

        D2Log.d(TAG, "Network address: " + networkAddress);

        return networkAddress;
    }

    /**
     * Separators go first, so "1-555-123-4567" becomes "15551234567" and then "+15551234567". A
     * leading "+" is also stripped here, so every all-digit number is re-prefixed by ensurePrefix.
     */
    private String addressToUsername(final String strPhoneNumber) {
        String v = stripSeperators(strPhoneNumber);
        v = removeAnyProtocol(v);
        v = removeAnyDomain(v);
        v = ensurePrefix(v);

        return v;
    }

    protected String ensurePrefix(String v) {
        if (v != null && !v.isEmpty() && TextUtils.isDigitsOnly(v)) {
            // No prefix. Determine if we should prefix +1 or just +.
            if (v.charAt(0) == '1') {
                // Phone number starts with 1. Prefix with just the +.
                v = "+" + v;
            } else {
                // Prefix with +1
                v = "+1" + v;
            }
        }

        return v;
    }
}

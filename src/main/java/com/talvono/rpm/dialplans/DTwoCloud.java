/*
 * Maps addresses for the dial plan the factory also uses as its fallback. Comparison keeps a
 * "sip:" address whole unless its host equals the configured domain, in which case only the
 * cleaned user part is used. "tel:" numbers must be digits with an optional leading "+". The
 * network form becomes "sip:<user>@<domain>" after separators are stripped.
 */
package com.talvono.rpm.dialplans;

import android.text.TextUtils;

import com.talvono.logutil.D2Log;

public final class DTwoCloud extends DialPlan {
    private static final String TAG = DTwoCloud.class.getSimpleName();

    private static final String NUMERIC_REGULAR_EXPRESSION = "^[+]?\\d+$";
    private static final String STRING_PREFIX_SIP = "sip:";
    private static final String STRING_PREFIX_TEL = "tel:";

    public DTwoCloud(String domain) {
        super(domain);
    }

    @Override
    public String addressToComparable(final String address) {
        if (TextUtils.isEmpty(address)) {
            return "";
        }

        // With domain "dom", "sip:555-1234@dom" yields "5551234"; with any other host the full
        // address is returned for comparison.
        if (address.startsWith(STRING_PREFIX_SIP)) {
            if (mDomain != null && mDomain.equals(getDomainFromAddress(address))) {
                return ensurePrefix(removeAnyDomain(removeAnyProtocol(address)));
            } else {
                return address;
            }
        } else if (address.startsWith(STRING_PREFIX_TEL)) {
            String result = removeAnyProtocol(address);
            // "tel:555-1234" fails here because the dash is not removed first, so it compares as
            // "".
            if (result.matches(NUMERIC_REGULAR_EXPRESSION)) {
                return result;
            } else {
                return "";
            }
        } else {
            String result = ensurePrefix(stripSeperators(removeAnyDomain(removeAnyProtocol(address))));
            D2Log.w(TAG, "Unknown address format: " + address + ", using " + result);
            return result;
        }
    }

    @Override
    public String addressToNetwork(final String address) {
        if (TextUtils.isEmpty(address)) {
            return "";
        }

        String destination = stripSeperators(address);

        D2Log.d(TAG, "Remote address: " + address);
        String networkAddress = STRING_PREFIX_SIP + ensurePrefix(removeAnyDomain(removeAnyProtocol(destination))) + "@" + mDomain;
        D2Log.d(TAG, "Network address: " + networkAddress);

        return networkAddress;
    }

    /**
     * Returns null unless there is exactly one '@'. The host keeps any ";" parameters, so
     * "sip:1@dom;transport=udp" does not match "dom".
     */
    private static String getDomainFromAddress(final String address) {
        String[] parts = address.split("@");
        if (parts.length != 2) {
            return null;
        }

        return parts[1];
    }

    /**
     * Removes only '-', '(', ')' and spaces, keeping '+' and adding nothing; null passes through.
     */
    protected String ensurePrefix(final String v) {
        // Return input if it is null;
        if (v == null) {
            return v;
        }

        return v.replace("-", "").replace("(", "").replace(")", "").replace(" ", "");
    }
}

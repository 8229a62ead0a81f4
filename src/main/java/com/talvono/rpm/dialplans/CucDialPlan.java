/*
 * Turns an address into a "+86"-prefixed number when its user part is numeric, and otherwise
 * leaves the user part as written. Comparison uses that body alone, and the network form wraps it
 * as "sip:<body>@<domain>".
 */
package com.talvono.rpm.dialplans;

import android.text.TextUtils;

import com.talvono.logutil.D2Log;

public final class CucDialPlan extends DialPlan {
    private static final String TAG = CucDialPlan.class.getSimpleName();

    private static final String NUMERIC_REGULAR_EXPRESSION = "^\\+?\\d+";
    private static final String STRING_PREFIX_SIP = "sip:";

    public CucDialPlan(final String domain) {
        super(domain);
    }

    @Override
    public String addressToComparable(final String strPhoneNumber) {
        if (TextUtils.isEmpty(strPhoneNumber)) {
            return "";
        }

        return addressToBody(strPhoneNumber);
    }

    @Override
    public String addressToNetwork(final String strPhoneNumber) {
        D2Log.d(TAG, "Remote address: " + strPhoneNumber);
        if (TextUtils.isEmpty(strPhoneNumber)) {
            return "";
        }

        String networkAddress = STRING_PREFIX_SIP + addressToBody(strPhoneNumber) + "@" + mDomain;

        D2Log.d(TAG, "Network address: " + networkAddress);

        return networkAddress;
    }

    /**
     * Scheme and domain are removed before separators. For example "sip:+86 10 1234@x" gives "+86
     * 10 1234", which strips to "86101234" and then becomes "+86101234", while "5551234" becomes
     * "+865551234". A non-numeric body is returned unstripped, spaces included.
     */
    private String addressToBody(final String strPhoneNumber) {
        String v = removeAnyProtocol(strPhoneNumber);
        v = removeAnyDomain(v);

        String stripped = stripSeperators(v);
        // matches() needs the whole string to fit, and stripping has already removed any '+', so
        // only plain digits pass.
        if (stripped.matches(NUMERIC_REGULAR_EXPRESSION)) {
            v = stripped;

            if (v.startsWith("86")) {
                v = "+" + v;
            } else {
                v = "+86" + v;
            }
        }

        return v;
    }
}

/*
 * Converts numbers to "+"-prefixed international form, turning a leading '0' into "886", then
 * swaps in a configured SIM account when the result matches one. Comparison keeps the input's own
 * '+', while the network form strips everything first and wraps the result as
 * "sip:<number>@<domain>".
 */
package com.talvono.rpm.dialplans;

import android.text.TextUtils;

public final class Newpace extends DialPlan {
    private static final String PROTOCOL = "sip:";
    private String mDomainSuffix;

    public Newpace(String domain) {
        super(domain);
        mDomainSuffix = "@" + mDomain;
    }

    @Override
    public String addressToComparable(final String phoneNumber) {
        if (TextUtils.isEmpty(phoneNumber)) {
            return "";
        }
        // Override keys must be in this prefixed form, since the lookup runs after ensurePrefix.
        return applySimHack(ensurePrefix(removeAnyDomain(removeAnyProtocol(phoneNumber))));
    }

    @Override
    public String addressToNetwork(final String phoneNumber) {
        if (TextUtils.isEmpty(phoneNumber)) {
            return "";
        }

        // "(02) 1234-5678" becomes "0212345678", then "+886212345678", giving
        // "sip:+886212345678@<domain>".
        return PROTOCOL +
            applySimHack(ensurePrefix(removeAnyDomain(removeAnyProtocol(stripSeperators(phoneNumber))))) +
            mDomainSuffix;
    }

    protected String ensurePrefix(final String v) {
        String val = v;

        // Return input if it is null;
        if (val == null) {
            return val;
        }

        val = val.replace("-", "").replace("(", "").replace(")", "").replace(" ", "");

        if (val.startsWith("0")) {
            // convert taiwan trunk line to international line
            // format without '-', '(' and ')'.
            val = val.replaceFirst("0", "886");
        }

        // use + prefix by default.
        if (!val.startsWith("+")) {
            val = "+" + val;
        }
        return val;
    }

}

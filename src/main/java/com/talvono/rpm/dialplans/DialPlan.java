/*
 * Base for the dial plans. Each subclass turns an address into a comparable key and a network SIP
 * address, using the string helpers here. Every instance also loads an optional SIM-to-account map
 * from shared storage when it is constructed.
 */
package com.talvono.rpm.dialplans;

import java.util.HashMap;

public abstract class DialPlan {
    protected final String mDomain;

    protected final HashMap<String, String> mHackSimAccounts = new HashMap<>();

    public DialPlan(String domain) {

        mDomain = domain;

        // Load SIM account overrides from external storage, if present
        SimAccountParser simAccountParser = new SimAccountParser();
        if (simAccountParser.isSimAccountFileExist()) {
            HashMap<String, String> hackAccounts = simAccountParser.parseSimAccountXml();
            for (String sim : hackAccounts.keySet()) {
                mHackSimAccounts.put(sim, hackAccounts.get(sim));
            }
        }
    }

    /**
     * Convert an address into a form suitable for comparison.
     */
    public abstract String addressToComparable(final String phoneNumber);

    public abstract String addressToNetwork(final String phoneNumber);

    /**
     * Returns "" for null. "+1 (555) 123-4567" becomes "15551234567", so the plus is lost as well.
     */
    protected static String stripSeperators(String v) {
        if (v == null) {
            return "";
        }
        return v.replace("-", "").replace("+", "").replace("(", "").replace(")", "").replace(" ", "");
    }

    /**
     * Cuts from the first '@' or ';' to the end, so "123@host;x" gives "123". The input must be
     * non-null.
     */
    protected static String removeAnyDomain(String v) {
        return v.replaceFirst("[\\@;].*", "");
    }

    /**
     * Removes the shortest prefix ending in ':', so "sip:123@h:5060" gives "123@h:5060"; a string
     * with no colon is unchanged. The input must be non-null.
     */
    protected static String removeAnyProtocol(String v) {
        return v.replaceFirst(".*?:", "");
    }

    /**
     * Replaces an account with its mapped SIM account, if one is configured.
     */
    protected final String applySimHack(String account) {
        // The lookup is exact, so the account must already be in the form used as a key in the
        // override file.
        String replacement = mHackSimAccounts.get(account);
        return (replacement != null) ? replacement : account;

    }
}

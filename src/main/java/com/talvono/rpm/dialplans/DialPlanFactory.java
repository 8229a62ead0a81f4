/*
 * Picks a dial plan by an exact, case-sensitive match on the domain string; a null, empty or
 * unlisted domain falls back to DTwoCloud with a warning. A new instance is built on every call,
 * so each call also rereads the SIM override file.
 */
package com.talvono.rpm.dialplans;

import android.text.TextUtils;

import com.talvono.logutil.D2Log;

public final class DialPlanFactory {
    private static final String TAG = DialPlanFactory.class.getSimpleName();

    private DialPlanFactory() {
    }

    /**
     * Create the correct dialplan based on the domain.
     */
    public static DialPlan getDialplan(String domain, boolean joinChannelAllowed) {
        if (!TextUtils.isEmpty(domain)) {
            if (domain.equals("talvono.com") || domain.equals("newnet.com")) {
                return new Newpace(domain);
            } else if (domain.equals("foundry.att.com")) {
                return new Abdi(domain);
            } else if (domain.equals("unicom.com")) {
                return new CucDialPlan(domain);
            } else if (domain.equals("60.251.180.29")) {
                return new KylinkGx32(domain);
            } else if (domain.equals("dev.thed2cloud.com") || domain.equals("thed2cloud.com")) {
                return new DTwoCloud(domain);
            }
        }

        D2Log.w(TAG, "Using DTwoCloud dialplan for domain: " + domain);
        return new DTwoCloud(domain);
    }
}

package com.talvono.shared.utils;

import android.text.TextUtils;

import java.net.URI;

/**
 * Define public variable that may shared between modules.
 */

public final class SharedVariables {
    /**
     * Only static members are kept here; the private constructor keeps the class from being
     * created.
     */
    private SharedVariables() {
    }

    public static String TAG = "SharedVariables";
    /**
     * Indicate PROD or QA
     */
    public static boolean mPROD;
    public static boolean isVoteRequired;

    /**
     * These static fields are shared across the process and are not synchronized, so they are
     * meant to be set before being read elsewhere.
     */
    public static SharedConstant.SERVER_TYPE mSelectedServerType;
    public static String mServerAddress;
    public static String mSslHostname;
    public static String mD2AppseeApikeys;

    public static boolean isTabsLocked;

    public static int newGreetingType = -1;

    /**
     * WARNING: Do not use this method to get url which is presented to user,
     * For example: UI (WebView, ...)
     */
    public static String getServerURL(final String newSubdomain) {
        // Replaces the first host label with the given subdomain, for example "a.example.com" with
        // "b" gives "b.example.com"; a single-label host, a null or empty subdomain, or a parse
        // error returns mServerAddress unchanged.
        if (!TextUtils.isEmpty(newSubdomain)) {
            try {
                URI uri = new URI(mServerAddress);
                String[] domain = uri.getHost().split("\\.");
                if (domain.length > 1) {
                    // replaceFirst takes a regex and works on the whole address, so the first
                    // match of the old label wins even if it is not in the host.
                    final String newServerAddr = mServerAddress.replaceFirst(domain[0],
                            newSubdomain);
                    return newServerAddr;
                }
            } catch (Exception ex) {
            }
        }
        return mServerAddress;
    }
}

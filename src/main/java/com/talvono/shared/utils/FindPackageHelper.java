/*
 * Looks through the activities that can handle a given intent and returns the package name of a
 * known system phone or dialer app, or null when none matches. Names are compared in lower case
 * with the English locale, but the returned value keeps the case the package manager reported.
 * With several matches, the first in the resolver's order is returned.
 */
package com.talvono.shared.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;
import java.util.Locale;

/** Class containing some static utility methods. */
public final class FindPackageHelper {
    private FindPackageHelper() {};

    public static String getNativePhoneAppPackage(Context context, Intent callIntent) {
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> activities = packageManager.queryIntentActivities(callIntent, 0);

        for (ResolveInfo info : activities) {
            String packageName = info.activityInfo.packageName;
            // Lowercasing with Locale.ENGLISH keeps the comparison independent of the device's
            // locale rules.
            if (packageName.toLowerCase(Locale.ENGLISH).equals("com.android.phone")) {
                return packageName;
            }
        }
        return null;
    }

    public static String getNativeDailerAppPackage(Context context, Intent callIntent) {
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> activities = packageManager.queryIntentActivities(callIntent, 0);

        for (ResolveInfo info : activities) {
            String packageName = info.activityInfo.packageName;
            if (packageName.toLowerCase(Locale.ENGLISH).equals("com.android.dialer")
                    || packageName.toLowerCase(Locale.ENGLISH).equals("com.google.android.dialer")) {
                return packageName;
            }
        }
        return null;
    }
}

package com.talvono.shared.utils;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;

/**
 * Checks before showing UI from a callback that may arrive late.
 */
public final class ContextUtils {
    private ContextUtils() {
    }

    /**
     * False when the context is null or an activity that is finishing or destroyed, or when a
     * fragment is given that is no longer added to its activity.
     */
    public static boolean isContextValid(Context context, Fragment fragment) {
        if (context == null) {
            return false;
        }
        // A context that is not an activity, such as the application, is only checked for null.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            // isDestroyed also catches an activity destroyed without finishing, as on a
            // configuration change.
            if (activity.isFinishing() || activity.isDestroyed()) {
                return false;
            }
        }
        // A null fragment means only the context is checked.
        return fragment == null || fragment.isAdded();
    }
}

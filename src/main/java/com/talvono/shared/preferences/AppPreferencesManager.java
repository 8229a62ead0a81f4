package com.talvono.shared.preferences;

import android.content.Context;

/**
 * Hands out the app's preferences modules; callers use the default module.
 */
public class AppPreferencesManager {
    private static final String DEFAULT_MODULE_NAME = "default";

    private static AppPreferencesManager sInstance;

    private final Context mContext;
    private final AppPreferences mDefaultAppPreferences;

    private AppPreferencesManager(Context context) {
        mContext = context;
        // Created once per manager, so every caller of getDefaultAppPreferences gets the same
        // module object.
        mDefaultAppPreferences = new AppPreferences(context, DEFAULT_MODULE_NAME);
    }

    /**
     * One manager per application context; activities passed in are never held.
     */
    public static synchronized AppPreferencesManager getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        // A different application context replaces the instance, so the manager's context always
        // matches the latest caller's application context.
        if (sInstance == null || sInstance.mContext != appContext) {
            sInstance = new AppPreferencesManager(appContext);
        }
        return sInstance;
    }

    public AppPreferences getDefaultAppPreferences() {
        return mDefaultAppPreferences;
    }
}

/*
 * Reads and writes account flags in one shared-preferences file whose name and keys come from
 * string resources. The file is opened with MODE_MULTI_PROCESS so it is reloaded when another
 * process has changed it. The class stores login status, active-network status and an
 * account-switch-in-progress flag. It also reads a radio-state string that none of its methods
 * write.
 */
package com.talvono.shared.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.talvono.logutil.D2Log;
import com.talvono.shared.R;

public final class AccountPreferencesUtils {
    private static final String TAG = AccountPreferencesUtils.class.getSimpleName();

    private AccountPreferencesUtils() {}

    /**
     * Writes both flags in one edit. commit is synchronous, so the values reach disk before the
     * method logs and returns.
     */
    public static void updateAccountStatus(Context context, boolean loginStatus, boolean activeNetwork) {
        SharedPreferences sharedPreferences =
                context.getSharedPreferences(context.getString(R.string.account_preferences_file),
                        Context.MODE_MULTI_PROCESS);

        SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
        sharedPreferencesEditor.putBoolean(context.getString(R.string.account_pref_key_login), loginStatus);
        sharedPreferencesEditor.putBoolean(context.getString(R.string.account_pref_key_active_network), activeNetwork);
        sharedPreferencesEditor.commit();
        D2Log.i(TAG, "update preference account status:" + loginStatus);
    }

    /**
     * Returns false when the login key has never been written.
     */
    public static boolean isJoynAccountLogin(Context context) {
        SharedPreferences sharedPreferences =
                context.getSharedPreferences(context.getString(R.string.account_preferences_file),
                        Context.MODE_MULTI_PROCESS);

        // Logout is by default
        boolean result = sharedPreferences.getBoolean(context.getString(R.string.account_pref_key_login), false);
        D2Log.i(TAG, "get peference account status:" + result);
        return result;
    }

    public static String getAccountRadioState(Context context) {
        SharedPreferences sharedPreferences =
                context.getSharedPreferences(context.getString(R.string.account_preferences_file),
                        Context.MODE_MULTI_PROCESS);

        // Returns an empty string when nothing is stored under the key.
        String result = sharedPreferences.getString(context.getString(R.string.account_pref_key_radio_state), "");
        D2Log.i(TAG, "get preference radio state:" + result);
        return result;
    }

    /**
     * apply updates memory at once and writes to disk in the background, unlike the synchronous
     * commit in updateAccountStatus.
     */
    public static void setSwitchAccountProgressing(Context context, boolean progressing) {
        context.getSharedPreferences(
                context.getString(R.string.account_preferences_file),
                Context.MODE_MULTI_PROCESS
        ).edit().putBoolean(
                context.getString(R.string.account_pref_key_account_switch_progressing),
                progressing
        ).apply();
    }

    /**
     * Returns false when the flag has never been set.
     */
    public static boolean isSwitchAccountProgressing(Context context) {
        return context.getSharedPreferences(
                context.getString(R.string.account_preferences_file),
                Context.MODE_MULTI_PROCESS
        ).getBoolean(context.getString(R.string.account_pref_key_account_switch_progressing), false);
    }

}

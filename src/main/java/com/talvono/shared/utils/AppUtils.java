package com.talvono.shared.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.talvono.contacts.R;
import com.talvono.csi.sdk.AccountUtils;
import com.talvono.logutil.D2Log;
import com.talvono.shared.ui.Dialog.UpdateAlertDialog;

import java.io.File;
import java.util.regex.Pattern;

/**
 * App-wide helpers: server configuration, the app update check, log capture and removal of the
 * signed-in account.
 */
public final class AppUtils {
    private static final String TAG = AppUtils.class.getSimpleName();

    /**
     * A store version is "major.minor.patch", as UpdateAlertDialog.getUpdateLevel compares them.
     */
    public static final Pattern PLAY_STORE_VERSION = Pattern.compile("(\\d+)\\.(\\d+)\\.(\\d+)");

    /**
     * Target of the restart in kickOutAccount. If no activity of this name exists in the package,
     * startActivity throws.
     */
    private static final String LAUNCHER_ACTIVITY = "com.talvono.gc.app.provision.ui.D2LauncherActivity";

    private AppUtils() {
    }

    /**
     * Sets the server the app talks to from the settings saved on the server page (server type,
     * and for LOCAL its address and SSL host name). The default is the production server.
     */
    public static void initAppConfig(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        int serverType = sp.getInt(SharedConstant.PROVISION_SERVER_TYPE, SharedConstant.DEFAULT_PROVISION_SERVER_TYPE);

        // A stored value that matches no type falls back to PRODUCTION.
        SharedConstant.SERVER_TYPE selected = SharedConstant.SERVER_TYPE.PRODUCTION;
        // There is no break, so if two types shared a value, the last one would win.
        for (SharedConstant.SERVER_TYPE type : SharedConstant.SERVER_TYPE.values()) {
            if (type.getValue() == serverType) {
                selected = type;
            }
        }

        // Only LOCAL sets an SSL host name; every other type leaves it empty.
        String sslHostname = "";
        String serverAddress;
        switch (selected) {
            case STAGE:
                serverAddress = "https://account.staging.example";
                break;
            case PRE:
                serverAddress = "https://account.preprod.example";
                break;
            case POC:
                serverAddress = "https://account.poc.example";
                break;
            case LOCAL:
                // LOCAL with nothing saved gives an empty server address.
                serverAddress = sp.getString(SharedConstant.PROVISION_SERVER_ADDRESS, "");
                sslHostname = sp.getString(SharedConstant.PROVISION_SSL_HOSTNAME, "");
                break;
            case PRODUCTION:
            default:
                serverAddress = "https://account.production.example";
                break;
        }

        SharedVariables.mSelectedServerType = selected;
        SharedVariables.mServerAddress = serverAddress;
        SharedVariables.mSslHostname = sslHostname;
        SharedVariables.mPROD = (selected == SharedConstant.SERVER_TYPE.PRODUCTION);
        D2Log.i(TAG, "initAppConfig server:" + selected + " " + serverAddress);
    }

    /**
     * The version the update check compares: the one set on the server page if any, else the
     * installed version name.
     */
    private static String getLocalAppVersion(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // A non-empty saved version wins over the installed one, so the update prompt can be tried
        // against any store version.
        String hackVersion = sp.getString(SharedConstant.SP_KEY_HACK_LOCAL_APP_VERSION, "");
        if (!TextUtils.isEmpty(hackVersion)) {
            return hackVersion;
        }
        try {
            String versionName = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
            // The empty string also stands for an unknown installed version.
            return versionName != null ? versionName : "";
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Records a store version announced by the server (push message), so the next
     * checkAppVersion shows the update prompt right away.
     */
    public static void forceCheckAppVersion(Context context, String storeAppVersion) {
        int level = UpdateAlertDialog.getUpdateLevel(getLocalAppVersion(context), storeAppVersion);
        D2Log.i(TAG, "forceCheckAppVersion store:" + storeAppVersion + " level:" + level);
        // The displayed flag is set to false and the check time to 0, so the next checkAppVersion
        // skips the CHECK_UPDATE_EXPIRES wait. checkAppVersion recomputes the level it stores.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(SharedConstant.SP_KEY_UPDATE_VERSION, storeAppVersion)
                .putInt(SharedConstant.SP_KEY_UPDATE_LEVEL, level)
                .putBoolean(SharedConstant.SP_KEY_UPDATE_DISPLAYED, false)
                .putLong(SharedConstant.SP_KEY_CHECK_UPDATE_TIME_LONG, 0L)
                .apply();
    }

    /**
     * Shows the update prompt for the last known store version. A required (major) update is
     * shown on every check; other levels at most once per CHECK_UPDATE_EXPIRES, and a patch
     * level not again once the user skipped that version.
     */
    public static void checkAppVersion(Context context, Activity activity) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String storeVersion = sp.getString(SharedConstant.SP_KEY_UPDATE_VERSION, "");
        // With no store version known yet, there is nothing to compare against.
        if (TextUtils.isEmpty(storeVersion)) {
            return;
        }
        // Recomputed each time, so installing the new version ends the prompt.
        int level = UpdateAlertDialog.getUpdateLevel(getLocalAppVersion(context), storeVersion);
        sp.edit().putInt(SharedConstant.SP_KEY_UPDATE_LEVEL, level).apply();
        if (level == UpdateAlertDialog.NONE) {
            return;
        }

        // FORCE bypasses both the skipped-version check and the time check below.
        if (level != UpdateAlertDialog.FORCE) {
            // Only a SKIP-level update can be dismissed for good, and only for that exact version;
            // a newer store version prompts again.
            if (level == UpdateAlertDialog.SKIP
                    && storeVersion.equals(sp.getString(SharedConstant.SP_KEY_SKIP_UPDATE_VERSION, ""))) {
                return;
            }
            long lastCheck = sp.getLong(SharedConstant.SP_KEY_CHECK_UPDATE_TIME_LONG, 0L);
            // The wait applies only after a prompt was shown; while the flag is false the prompt
            // shows at once.
            if (sp.getBoolean(SharedConstant.SP_KEY_UPDATE_DISPLAYED, false)
                    && System.currentTimeMillis() - lastCheck < SharedConstant.CHECK_UPDATE_EXPIRES) {
                return;
            }
        }

        // Nothing is marked as shown without an activity, so the next check made with an activity
        // still prompts.
        if (activity == null) {
            return;
        }
        // Marked before the dialog shows, so the wait counts from display, not from the user's
        // answer.
        sp.edit().putBoolean(SharedConstant.SP_KEY_UPDATE_DISPLAYED, true)
                .putLong(SharedConstant.SP_KEY_CHECK_UPDATE_TIME_LONG, System.currentTimeMillis())
                .apply();

        // The skip is written through the application context rather than the caller's context.
        final Context appContext = context.getApplicationContext();
        new UpdateAlertDialog(activity, level, storeVersion, new UpdateAlertDialog.IActionsListener() {
            @Override
            public void onClick(int action) {
                if (action == UpdateAlertDialog.ACTION_UPDATE) {
                    openStorePage(activity);
                } else if (action == UpdateAlertDialog.ACTION_SKIP) {
                    PreferenceManager.getDefaultSharedPreferences(appContext).edit()
                            .putString(SharedConstant.SP_KEY_SKIP_UPDATE_VERSION, storeVersion)
                            .apply();
                }
            }
        }).show();
    }

    private static void openStorePage(Activity activity) {
        String packageName = activity.getPackageName();
        // The market link comes first. If startActivity throws because no app handles it, the web
        // store page is opened instead; a failure there is not caught.
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(SharedConstant.EVOX_MARKET_URL + packageName)));
        } catch (Exception e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(SharedConstant.EVOX_PLAY_STORE_URL + packageName)));
        }
    }

    /**
     * Writes the current logcat to a file in the app's files folder (logs/logcat_TIME.txt).
     */
    public static void captureLogcat(Context context) {
        File dir = new File(context.getFilesDir(), "logs");
        // The folder is created on first use; if it cannot be made, nothing is captured.
        if (!dir.exists() && !dir.mkdirs()) {
            D2Log.e(TAG, "captureLogcat: cannot create " + dir);
            return;
        }
        final File file = new File(dir, "logcat_" + System.currentTimeMillis() + ".txt");
        // logcat -d dumps the current buffer to the file and exits. waitFor blocks until then, so
        // this runs on its own thread. Failures are only logged.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Process process = Runtime.getRuntime().exec(
                            new String[]{"logcat", "-d", "-v", "time", "-f", file.getAbsolutePath()});
                    process.waitFor();
                    D2Log.i(TAG, "captureLogcat:" + file.getAbsolutePath());
                } catch (Exception e) {
                    D2Log.e(TAG, "captureLogcat failed:" + e.getMessage());
                }
            }
        }).start();
    }

    /**
     * Voice mail notifications get ids counted up from VOICEMAIL_NOTIFICATION_ID_BASE; the last
     * one given is kept across restarts.
     */
    public static synchronized int getNextVoiceMailNotificationId(Context context) {
        // The read, the increment and the write all happen under the class lock, and apply updates
        // the in-memory value at once, so two callers never get the same id. The first call ever
        // returns VOICEMAIL_NOTIFICATION_ID_BASE + 1.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        int nextId = sp.getInt(SharedConstant.LAST_VOICEMAIL_NOTIFICATION_ID,
                SharedConstant.VOICEMAIL_NOTIFICATION_ID_BASE) + 1;
        sp.edit().putInt(SharedConstant.LAST_VOICEMAIL_NOTIFICATION_ID, nextId).apply();
        return nextId;
    }

    /**
     * Removes the signed-in account and its synced data. Call log and notifications are kept
     * when isVolteLogout is set.
     */
    public static void removeAppAccountData(Context context, boolean isVolteLogout, String accountName) {
        D2Log.i(TAG, "removeAppAccountData:" + accountName);
        ContentResolver resolver = context.getContentResolver();
        // With no account name only the account removal is skipped; data and sync are removed
        // anyway.
        if (!TextUtils.isEmpty(accountName)) {
            AccountUtils.removeGcAccount(resolver, accountName);
        }
        AccountUtils.removeAllAccountData(context, isVolteLogout);
        AccountUtils.removeAccountSync(context, context.getString(R.string.d2CloudAccountType));
        // Reset so the first sync runs again for the next account signed in.
        PrefSettingUtils.setFirstTimeSyncDone(context, false);
    }

    /**
     * Signs the user out after the server revoked the account (or another device took it) and
     * restarts the sign-in; with showNotice the phone number page tells the user why.
     */
    public static void kickOutAccount(Context context, boolean showNotice) {
        String accountName = AccountUtils.getAccountName(context.getContentResolver());
        D2Log.i(TAG, "kickOutAccount:" + accountName + " showNotice:" + showNotice);
        // false: the call log and notifications are removed as well.
        removeAppAccountData(context, false, accountName);

        // makeRestartActivityTask sets NEW_TASK and CLEAR_TASK. No screen of the old account stays
        // on the back stack, and a context that is not an activity can start it.
        Intent intent = Intent.makeRestartActivityTask(
                new ComponentName(context.getPackageName(), LAUNCHER_ACTIVITY));
        // Read by the sign-in flow under this exact key.
        intent.putExtra("remote_account_removed", showNotice);
        context.startActivity(intent);
    }
}

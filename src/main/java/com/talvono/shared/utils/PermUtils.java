/*
 * Wraps Android runtime permission requests, remembers for each permission group whether the user
 * was already asked, and creates the app's notification channels. Two static tables drive the
 * generic paths. One maps a permission to the request code handed to requestPermissions. The other
 * maps it to its platform group, whose name is the key of a boolean in the default shared
 * preferences. The per-feature request methods pass their permissions and codes directly. Overlay
 * access is read through Settings and requested by opening the system settings screen for this
 * package.
 */
package com.talvono.shared.utils;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;

import com.talvono.shared.R;
import com.talvono.shared.statusbar.StatusBarNotificationType;

import java.util.HashMap;
import java.util.Map;

public class PermUtils {

    private static final String TAG = "PermUtils";

    /**
     * Request codes passed to requestPermissions; the activity's permission result callback
     * receives the same code, so the answer can be told apart by it. Only the seven permissions
     * put in the static block have an entry.
     */
    private static final Map<String, Integer> PERM_TO_CODE = new HashMap<>();

    /**
     * The group name serves as the shared-preferences key in hasAskedPermission and
     * setAskedPermission, so permissions in one group share one asked flag.
     */
    private static final Map<String, String> PERM_TO_GROUP = new HashMap<>();

    static {
        PERM_TO_CODE.put(Manifest.permission.READ_CONTACTS, 9001);
        PERM_TO_CODE.put(Manifest.permission.RECORD_AUDIO, 9002);
        PERM_TO_CODE.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, 9003);
        PERM_TO_CODE.put(Manifest.permission.ACCESS_FINE_LOCATION, 8001);
        PERM_TO_CODE.put(Manifest.permission.READ_PHONE_STATE, 8003);
        PERM_TO_CODE.put(Manifest.permission.CAMERA, 8004);
        PERM_TO_CODE.put(Manifest.permission.POST_NOTIFICATIONS, 9004);

        PERM_TO_GROUP.put(Manifest.permission.READ_CONTACTS, Manifest.permission_group.CONTACTS);
        PERM_TO_GROUP.put(Manifest.permission.RECORD_AUDIO, Manifest.permission_group.MICROPHONE);
        PERM_TO_GROUP.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission_group.STORAGE);
        PERM_TO_GROUP.put(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission_group.LOCATION);
        PERM_TO_GROUP.put(Manifest.permission.READ_PHONE_STATE, Manifest.permission_group.PHONE);
        PERM_TO_GROUP.put(Manifest.permission.CAMERA, Manifest.permission_group.CAMERA);
        PERM_TO_GROUP.put(Manifest.permission.POST_NOTIFICATIONS, Manifest.permission_group.NOTIFICATIONS);
    }


    /**
     * Asks only while the permission is not granted, using the code from PERM_TO_CODE; a null
     * activity does nothing.
     */
    public static void request(Activity activity, String permission) {
        if (activity != null && activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            activity.requestPermissions(new String[]{permission}, PERM_TO_CODE.get(permission));
        }
    }


    /**
     * Requests storage write under its mapped code 9003 on every call, without checking whether it
     * is already granted.
     */
    public static void requestLoginPerm(Activity activity) {
        if (activity == null) {
            return;
        }
        activity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERM_TO_CODE.get(Manifest.permission.WRITE_EXTERNAL_STORAGE));
    }

    public static void requestNotificationPerm(Activity activity) {
        // POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU), so on older
        // releases nothing is requested.
        if (activity != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, PERM_TO_CODE.get(Manifest.permission.POST_NOTIFICATIONS));
        }
    }

    public static void requestCallPerm(Activity activity) {
        if (activity == null) {
            return;
        }
        // Asks for the microphone alone if storage is already granted, otherwise for both in one
        // dialog; both branches use 9002, the code RECORD_AUDIO has in PERM_TO_CODE.
        if (isGranted(activity.getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            activity.requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 9002);
        } else {
            activity.requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 9002);
        }
    }

    public static void requestContactPerm(Activity activity) {
        if (activity == null) {
            return;
        }
        // 9001 matches READ_CONTACTS in PERM_TO_CODE, as 8003 and 8001 below match the phone and
        // location entries.
        activity.requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 9001);
    }

    public static void requestPhonePerm(Activity activity) {
        if (activity == null) {
            return;
        }
        activity.requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 8003);
    }

    public static void requestLocationPerm(Activity activity) {
        if (activity == null) {
            return;
        }
        activity.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 8001);
    }

    public static boolean isGranted(Context context, String permission) {
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns the stored flag of the permission's group, or false when the permission has no group
     * entry or nothing was stored yet.
     */
    public static boolean hasAskedPermission(Context context, String permission) {
        String group = PERM_TO_GROUP.get(permission);

        if (TextUtils.isEmpty(group)) {
            return false;
        }

        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(group, false);
    }

    public static void setAskedPermission(Context context, String permission, boolean asked) {
        String group = PERM_TO_GROUP.get(permission);

        if (TextUtils.isEmpty(group)) {
            return;
        }
        // apply() updates the in-memory preferences at once and writes to disk in the background;
        // an unmapped permission returns above without writing.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(group, asked).apply();
    }


    public static boolean checkDrawOverlayPermission(Context context) {
        if (!Settings.canDrawOverlays(context)) {
            return false;
        }
        return true;
    }


    /**
     * Opens the system screen where the user allows drawing over other apps for this package; the
     * grant is not reported back here, and checkDrawOverlayPermission reads the current state.
     */
    public static void requestDrawOverlays(Context context) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + context.getPackageName()));
        context.startActivity(intent);
    }


    /**
     * Registers four channels whose ids are the StatusBarNotificationType names: three at high
     * importance for call events and one at low importance for status messages.
     * NotificationChannel needs API 26 or later, and re-creating an existing id keeps any
     * importance the user changed.
     */
    public static void buildNotificationChannel(final Context context) {
        if (context == null) {
            return;
        }
        // Build missed call notification channel
        String name = context.getString(R.string.title_missed_call_notification);
        String id = StatusBarNotificationType.MISSED_CALL_NOTIFICATION.toString();
        int importance = NotificationManager.IMPORTANCE_HIGH;
        NotificationChannel mChannel = new NotificationChannel(id, name, importance);

        mChannel.setShowBadge(true);

        // Build voice mail notification channel
        name = context.getString(R.string.title_voice_mail_notification);
        id = StatusBarNotificationType.VOICE_MAIL_NOTIFICATION.toString();
        importance = NotificationManager.IMPORTANCE_HIGH;
        NotificationChannel vmChannel = new NotificationChannel(id, name, importance);
        mChannel.setShowBadge(true);

        // Build pickup notification channel
        name = context.getString(R.string.title_pickup_call_notification);
        id = StatusBarNotificationType.PICKUP_CALL_NOTIFICATION.toString();
        importance = NotificationManager.IMPORTANCE_HIGH;
        NotificationChannel puChannel = new NotificationChannel(id, name, importance);
        puChannel.setShowBadge(false);

        // Build status message notification channel
        name = context.getString(R.string.title_evox);
        id = StatusBarNotificationType.STATUS_NOTIFICATION.toString();
        importance = NotificationManager.IMPORTANCE_LOW;
        NotificationChannel statusChannel = new NotificationChannel(id, name, importance);
        statusChannel.setShowBadge(false);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.createNotificationChannel(mChannel);
            notificationManager.createNotificationChannel(vmChannel);
            notificationManager.createNotificationChannel(puChannel);
            notificationManager.createNotificationChannel(statusChannel);
        }
    }

    public static void requestBluetoothPerm(Activity activity) {
        if (activity == null) {
            return;
        }
        // 8005 has no entry in PERM_TO_CODE, so the result arrives under this literal code.
        activity.requestPermissions(new String[]{Manifest.permission.BLUETOOTH_CONNECT}, 8005);
    }

    public static String getDefaultPhoneNumber(Context context) {
        return "";
    }

}

package com.talvono.shared.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.talvono.shared.R;

import java.util.List;

/**
 * Static helpers for building service intents and scheduling retries. It cannot be instantiated.
 */
public final class ServiceUtils {
    private final static String TAG = "ServiceUtils";

    public final static int RETRY_DOWNLOAD_AVATAR = 10;
    public final static int RETRY_UPLOAD_AVATAR = 11;
    public final static int RETRY_DOWNLOAD_BROADCAST_MESSAGE = 12;

    private static final int RETRY_AFTER_TIMER = 5 * 60 * 1000; // 5 min

    private ServiceUtils() {
    }

    /**
     * Targets the service class named in a string resource within this app's own package, so the
     * intent never resolves to another app.
     */
    public static Intent buildExplictIntent(Context context, String action) {
        Intent intent = new Intent(action);
        intent.setComponent(
                new ComponentName(context.getPackageName(), context.getString(R.string.mcue_service_bind_class)));

        return intent;
    }

    /**
     * Returns null when the query throws or when zero or several services match, so an ambiguous
     * intent is never bound to an arbitrary match. The copy keeps the action, data and extras of
     * the implicit intent.
     */
    public static Intent createExplicitServiceIntent(Context context, Intent implicitIntent, int flag) {
        // Retrieve all services that can match the given intent
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> resolveInfos;
        try {
            resolveInfos = pm.queryIntentServices(implicitIntent, flag);
        } catch (Exception e) {
            return null;
        }
        // Make sure only one match was found
        if (resolveInfos == null || resolveInfos.size() != 1) {
            return null;
        }
        // Get component info and create ComponentName
        ResolveInfo serviceInfo = resolveInfos.get(0);
        String packageName = serviceInfo.serviceInfo.packageName;
        String className = serviceInfo.serviceInfo.name;
        ComponentName component = new ComponentName(packageName, className);

        // Create a new intent. Use the old one for extras and such reuse
        Intent explicitIntent = new Intent(implicitIntent);

        // Set the component to be explicit
        explicitIntent.setComponent(component);

        return explicitIntent;
    }

    /**
     * Fires a broadcast 5 minutes from now. Request code 0 is fixed, so every call maps to the
     * same PendingIntent and replaces any earlier pending alarm. The broadcast carries the given
     * action and is limited to this app's package; taskId and eventType do not affect the intent.
     */
    public static void scheduleTask(Context context, int taskId, String action, String eventType) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent msgIntent = new Intent(action);
        msgIntent.setPackage(context.getPackageName());

        PendingIntent pi = PendingIntent.getBroadcast(context, 0, msgIntent, PendingIntent.FLAG_IMMUTABLE);

        // Type 0 is RTC_WAKEUP, a wall-clock time that wakes the device. A user change to the
        // clock therefore shifts when it fires.
        am.set(0, System.currentTimeMillis() + RETRY_AFTER_TIMER, pi);
    }


}

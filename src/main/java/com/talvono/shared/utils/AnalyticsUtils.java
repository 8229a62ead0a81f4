/*
 * Sends user identity and events to Firebase Crashlytics, Firebase Analytics and Mixpanel, each
 * behind a constant boolean switch that is set to true. init tags the current user and device on
 * each service. addEvent logs an event and adds the same account and device properties to any
 * property map given. flush sends queued Mixpanel data. Every method except flush first calls
 * shouldRun, which returns true.
 */
package com.talvono.shared.utils;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import com.talvono.database.model.account.EvoxAccount;
import com.talvono.logutil.D2Log;
import com.talvono.shared.dbUtils.EvoxAccountDbHelper;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.util.Map;

public class AnalyticsUtils {
    private static final String TAG = AnalyticsUtils.class.getSimpleName();
    private static final boolean MIXPANEL = true;
    private static final String MIXPANEL_TOKEN = "YOUR_MIXPANEL_TOKEN";
    private static final boolean CRASHLYTICS = true;
    private static final boolean FIREBASE_ANALYTICS = true;
    private static final boolean APPSEE = true;

    /**
     * Property names shared by init and addEvent, so user profiles and events use the same keys.
     */
    public static final String PROP_USER_ID = "user_id";
    public static final String PROP_CUSTOMER_ID = "customer_id";
    public static final String PROP_PUSH_ID = "push_id";
    public static final String PROP_DEVICE_ID = "device_id";
    public static final String PROP_IS_PROD = "is_prod_user";

    /**
     * Parameter names for callers that build event maps. This class reads none of them.
     */
    public static final String PARAM_USER_ID = "user_id";
    public static final String PARAM_CLIENT_ID = "client_id";
    public static final String PARAM_SUCCESS = "success";
    public static final String PARAM_ENABLE = "enable";
    public static final String PARAM_REASON = "reason";
    public static final String PARAM_DEVICE_TOKEN = "device_token";
    public static final String PARAM_TYPE = "type";
    public static final String PARAM_RESULT_CODE = "result_code";

    public static void init(final Context context, EvoxAccount evoxAccount) {
        if (!shouldRun(context)) {
            return;
        }

        // With a null account, only the user id, the prod flag and the device id are set on each
        // service.
        String userId = evoxAccount != null ? evoxAccount.userId : "";
        // ANDROID_ID identifies the device. When it is empty, each service skips the device-id
        // property.
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        D2Log.d(TAG, "android:" + Build.VERSION.RELEASE + " DeviceId:" + deviceId);

        if (CRASHLYTICS) {
            FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
            FirebaseCrashlytics.getInstance().setUserId(userId);
            if (evoxAccount != null) {
                FirebaseCrashlytics.getInstance().setCustomKey(PROP_CUSTOMER_ID, evoxAccount.ouId);
                FirebaseCrashlytics.getInstance().setCustomKey(PROP_USER_ID, evoxAccount.userId);
                FirebaseCrashlytics.getInstance().setCustomKey(PROP_PUSH_ID, evoxAccount.devicePushToken);
            }
            // The prod flag is added only when true, so a non-prod user lacks the key instead of
            // having it set to false.
            if (SharedVariables.mPROD) {
                FirebaseCrashlytics.getInstance().setCustomKey(PROP_IS_PROD, SharedVariables.mPROD);
            }
            if (!TextUtils.isEmpty(deviceId)) {
                FirebaseCrashlytics.getInstance().setCustomKey(PROP_DEVICE_ID, deviceId);
            }
        }
        if (FIREBASE_ANALYTICS) {
            FirebaseAnalytics.getInstance(context).setAnalyticsCollectionEnabled(true);
            FirebaseAnalytics.getInstance(context).setUserId(userId);
            if (evoxAccount != null) {
                FirebaseAnalytics.getInstance(context).setUserProperty(PROP_CUSTOMER_ID, evoxAccount.ouId);
                FirebaseAnalytics.getInstance(context).setUserProperty(PROP_USER_ID, evoxAccount.userId);
                FirebaseAnalytics.getInstance(context).setUserProperty(PROP_PUSH_ID, evoxAccount.devicePushToken);
            }
            if (SharedVariables.mPROD) {
                // Firebase user properties take strings only, hence the literal.
                FirebaseAnalytics.getInstance(context).setUserProperty(PROP_IS_PROD, "true");
            }

            if (!TextUtils.isEmpty(deviceId)) {
                FirebaseAnalytics.getInstance(context).setUserProperty(PROP_DEVICE_ID, deviceId);
            }
        }
        if (MIXPANEL) {
            MixpanelAPI mixPanel = MixpanelAPI.getInstance(context, MIXPANEL_TOKEN);
            if (mixPanel != null) {
                mixPanel.getPeople().identify(userId);
                if (evoxAccount != null) {
                    mixPanel.getPeople().set(PROP_CUSTOMER_ID, evoxAccount.ouId);
                    mixPanel.getPeople().set(PROP_USER_ID, evoxAccount.userId);
                    mixPanel.getPeople().set(PROP_PUSH_ID, evoxAccount.devicePushToken);
                }

                if (SharedVariables.mPROD) {
                    mixPanel.getPeople().set(PROP_IS_PROD, SharedVariables.mPROD);
                }

                if (!TextUtils.isEmpty(deviceId)) {
                    mixPanel.getPeople().set(PROP_DEVICE_ID, deviceId);
                }
            }
        }
    }

    public static void addEvent(final Context context, final String eventName, Map<String, Object> mapData) {
        if (!shouldRun(context)) {
            return;
        }

        // With no map, it hands off to the two-argument overload. That overload sets a Crashlytics
        // key and adds no account or device properties.
        if (mapData == null) {
            addEvent(context, eventName);
            return;
        }

        // The stored account is looked up on every call. The properties below are written into the
        // caller's map, so the caller sees them afterwards.
        EvoxAccount evoxAccount = EvoxAccountDbHelper.getEvoxAccount(context, "");
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        if (evoxAccount != null) {
            mapData.put(PROP_CUSTOMER_ID, evoxAccount.ouId);
            mapData.put(PROP_USER_ID, evoxAccount.userId);
            mapData.put(PROP_PUSH_ID, evoxAccount.devicePushToken);
        }
        if (SharedVariables.mPROD) {
            mapData.put(PROP_IS_PROD, SharedVariables.mPROD);
        }

        if (!TextUtils.isEmpty(deviceId)) {
            mapData.put(PROP_DEVICE_ID, deviceId);
        }

        if (FIREBASE_ANALYTICS) {
            Bundle param = new Bundle();
            // The Firebase bundle takes Strings and Booleans as they are and Integers as decimal
            // text. Any other type, and any null value, is left out, while Mixpanel gets the whole
            // map.
            for (Map.Entry<String, Object> entry : mapData.entrySet()) {
                if (entry.getValue() instanceof String) {
                    param.putString(entry.getKey(), (String) entry.getValue());
                } else if (entry.getValue() instanceof Boolean) {
                    param.putBoolean(entry.getKey(), (Boolean) entry.getValue());
                } else if (entry.getValue() instanceof Integer) {
                    param.putString(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
            // Exceptions from logging are caught and ignored, so analytics errors do not reach the
            // caller.
            try {
                FirebaseAnalytics.getInstance(context).logEvent(eventName, param);
            } catch (Exception ex) {
                // no ops
            }
        }

        if (MIXPANEL) {
            MixpanelAPI mixPanel = MixpanelAPI.getInstance(context, MIXPANEL_TOKEN);
            if (mixPanel != null) {
                try {
                    mixPanel.trackMap(eventName, mapData);
                } catch (Exception ex) {
                    // no ops
                }
            }
        }
    }

    public static void addEvent(final Context context, final String eventName) {
        if (!shouldRun(context)) {
            return;
        }

        if (CRASHLYTICS) {
            // Crashlytics gets no event call here. Instead, the event name becomes a custom key
            // with itself as the value, and repeated events overwrite that key.
            FirebaseCrashlytics.getInstance().setCustomKey(eventName, eventName);
        }

        if (FIREBASE_ANALYTICS) {
            Bundle param = new Bundle();
            try {
                FirebaseAnalytics.getInstance(context).logEvent(eventName, param);
            } catch (Exception ex) {
                // no ops
            }
        }

        if (MIXPANEL) {
            MixpanelAPI mixPanel = MixpanelAPI.getInstance(context, MIXPANEL_TOKEN);
            if (mixPanel != null) {
                mixPanel.track(eventName);
            }
        }
    }

    /**
     * Does not call shouldRun. Only Mixpanel is flushed.
     */
    public static void flush(final Context context) {
        if (MIXPANEL) {
            MixpanelAPI mixPanel = MixpanelAPI.getInstance(context, MIXPANEL_TOKEN);
            if (mixPanel != null) {
                mixPanel.flush();
            }
        }
    }

    /**
     * Check whether the analytics tasks should run. Currently always enabled.
     */
    public static boolean shouldRun(Context context) {
        return true;
    }
}

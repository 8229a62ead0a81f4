/*
 * Reads and writes app settings kept as key-value preferences, using two stores. Simple flags,
 * numbers and strings go through the default app preferences of AppPreferencesManager. Call
 * blocking, number hiding, audio processing and recording settings are read straight from
 * Android's default SharedPreferences, and the two clear methods write to that same store. Each
 * getter gives a fallback when its key was never written, and several getters combine more than
 * one key into a single answer. The class holds no state of its own, and each call looks up the
 * store again.
 */
package com.talvono.shared.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import com.talvono.logutil.D2Log;
import com.talvono.shared.preferences.AppPreferencesManager;

public class PrefSettingUtils {
    /**
     * Log tag used by the D2Log debug lines in the call blocking and number hiding getters.
     */
    private static final String TAG = PrefSettingUtils.class.getSimpleName();
    /**
     * String values stored in or compared with preference entries; the recording getters below
     * read the on/off and auto-start values and compare against them.
     */
    public static final String VALUE_ONE = "1";
    public static final String VALUE_DEFAULT = "default";
    public static final String VALUE_ON = "on";
    public static final String VALUE_OFF = "off";
    public static final String VALUE_TRIGGER_AUTO = "auto_start";
    public static final String VALUE_TRIGGER_MANUAL = "manual";

    /**
     * Gives false until setPickupEnabled has written the "pickup" key. Each getter and setter pair
     * repeats the same literal key, so a key renamed in one method only breaks the link between
     * them.
     */
    public static boolean isPickupEnabled(Context context) {
        return AppPreferencesManager.getInstance(context)
                .getDefaultAppPreferences()
                .getBoolean("pickup", false);
    }

    public static void setPickupEnabled(Context context, boolean pickup) {
        AppPreferencesManager.getInstance(context)
                .getDefaultAppPreferences()
                .putBoolean("pickup", pickup);
    }

    public static boolean isGroupPickupEnabled(Context context) {
        return AppPreferencesManager.getInstance(context)
                .getDefaultAppPreferences()
                .getBoolean("group_pickup", false);
    }

    public static void setGroupPickupEnabled(Context context, boolean pickup) {
        AppPreferencesManager.getInstance(context)
                .getDefaultAppPreferences()
                .putBoolean("group_pickup", pickup);
    }

    /**
     * Key literals need not match method names; this pair uses "setting_test_anonymous_call".
     */
    public static boolean isTestPrivateNumberEnabled(Context context) {
        return AppPreferencesManager.getInstance(context)
                .getDefaultAppPreferences()
                .getBoolean("setting_test_anonymous_call", false);
    }

    public static void setTestPrivateNumberEnabled(Context context, boolean enable) {
        AppPreferencesManager.getInstance(context)
                .getDefaultAppPreferences()
                .putBoolean("setting_test_anonymous_call", enable);
    }

    /**
     * Unlike most flags here, this one defaults to true, so a fresh install reads as available
     * until false is written.
     */
    public static boolean isAvailableEnabled(Context context) {
        return AppPreferencesManager.getInstance(context)
                .getDefaultAppPreferences()
                .getBoolean("setting_availability", true); // Default to true
    }

    public static void setAvailableEnabled(Context context, boolean enable) {
        AppPreferencesManager.getInstance(context)
                .getDefaultAppPreferences()
                .putBoolean("setting_availability", enable);
    }

    /**
     * Gives an empty string when unset, so callers cannot tell a number that was never stored from
     * one stored as "".
     */
    public static String getLegacyCallForwardingNumber(Context context) {
        return AppPreferencesManager.getInstance(context)
                .getDefaultAppPreferences()
                .getString("setting_legacy_call_forwarding_number", "");
    }

    public static void setLegacyCallForwardingNumber(Context context, String number) {
        AppPreferencesManager.getInstance(context)
                .getDefaultAppPreferences()
                .putString("setting_legacy_call_forwarding_number", number);
    }

    public static String getVportTestName(Context context) {
        return AppPreferencesManager.getInstance(context)
                .getDefaultAppPreferences()
                .getString("setting_vport_test_name", "");
    }

    public static void setVportTestName(Context context, String name) {
        AppPreferencesManager.getInstance(context)
                .getDefaultAppPreferences()
                .putString("setting_vport_test_name", name);
    }

    /**
     * Defaults to false; setSyncAvailability writes the same "setting_availability_sync" key.
     */
    public static boolean isSyncAvailability(Context context) {
        return AppPreferencesManager.getInstance(context)
                .getDefaultAppPreferences()
                .getBoolean("setting_availability_sync", false);
    }

    public static void setSyncAvailability(Context context, boolean enable) {
        AppPreferencesManager.getInstance(context)
                .getDefaultAppPreferences()
                .putBoolean("setting_availability_sync", enable);
    }

    /**
     * Defaults to false, so the first sync counts as not done until setFirstTimeSyncDone(context,
     * true) is called.
     */
    public static boolean isFirstTimeSyncDone(Context context) {
        return AppPreferencesManager.getInstance(context)
                .getDefaultAppPreferences()
                .getBoolean("first_time_sync_done", false);
    }

    public static void setFirstTimeSyncDone(Context context, boolean done) {
        AppPreferencesManager.getInstance(context)
                .getDefaultAppPreferences()
                .putBoolean("first_time_sync_done", done);
    }

    /**
     * Defaults to true, so call-stat monitoring is on until it is turned off explicitly.
     */
    public static boolean isCallStatMonitorEnabled(Context context) {
        return AppPreferencesManager.getInstance(context)
                .getDefaultAppPreferences()
                .getBoolean("monitor_call_stat", true);
    }

    public static void setCallStatMonitorEnabled(Context context, boolean enable) {
        AppPreferencesManager.getInstance(context)
                .getDefaultAppPreferences()
                .putBoolean("monitor_call_stat", enable);
    }

    /**
     * Uses "app_enable_call_stat", a different key from the monitor flag above, and defaults to
     * false.
     */
    public static boolean isShowingCallStat(Context context) {
        return AppPreferencesManager.getInstance(context)
                .getDefaultAppPreferences()
                .getBoolean("app_enable_call_stat", false);
    }

    public static void setShowingCallStat(Context context, boolean enable) {
        AppPreferencesManager.getInstance(context)
                .getDefaultAppPreferences()
                .putBoolean("app_enable_call_stat", enable);
    }

    /**
     * Generic access to any boolean key in the app store; a missing key and a stored false both
     * give false.
     */
    public static boolean isEnabled(Context context, String key) {
        return AppPreferencesManager.getInstance(context)
                .getDefaultAppPreferences()
                .getBoolean(key, false);
    }

    public static void setEnabled(Context context, String key, boolean enabled) {
        AppPreferencesManager.getInstance(context)
                .getDefaultAppPreferences()
                .putBoolean(key, enabled);
    }

    /**
     * A missing key reads as 0, the same as a stored 0.
     */
    public static long getLong(Context context, String key) {
        return AppPreferencesManager.getInstance(context)
                .getDefaultAppPreferences()
                .getLong(key, 0);
    }

    public static void setLong(Context context, String key, long value) {
        AppPreferencesManager.getInstance(context)
                .getDefaultAppPreferences()
                .putLong(key, value);
    }

    /**
     * Resets seven call-forward selection entries in the default SharedPreferences, each through
     * its own editor and apply(). apply() updates the in-memory values at once and writes to disk
     * in the background.
     */
    public static void clearCallForwardSelectionPreferences(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putString("phone_selected_contact_name_for_callforward", "")
                .apply();
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putString("phone_selected_contact_number_for_callforward", "")
                .apply();
        // The call-forward source type is reset to 0, while the transfer version below uses -1.
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putInt("phone_selected_contact_source_type_for_callforward", 0)
                .apply();
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putString("phone_selected_contact_branch_id_for_callforward", "")
                .apply();
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putString("phone_selected_contact_branch_group_id_for_callforward", "")
                .apply();
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putString("phone_selected_contact_group_id_for_callforward", "")
                .apply();
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putString("phone_selected_contact_user_id_for_callforward", "")
                .apply();
    }

    /**
     * Resets six transfer selection entries; unlike the call-forward version there is no contact
     * name entry here.
     */
    public static void clearTransferSelectionPreferences(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putString("phone_selected_contact_number_for_transfer_call", "")
                .apply();
        // Reset to -1, not 0 as for call forward, so a reader of this key sees -1 after clearing.
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putInt("phone_selected_contact_source_type_for_transfer_call", -1)
                .apply();
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putString("phone_selected_contact_branch_id_for_transfer_call", "")
                .apply();
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putString("phone_selected_contact_branch_group_id_for_transfer_call", "")
                .apply();
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putString("phone_selected_contact_group_id_for_transfer_call", "")
                .apply();
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putString("phone_selected_contact_user_id_for_transfer_call", "")
                .apply();
    }

    /**
     * True if any of the four branch sync flags is set. The || operator stops at the first true
     * flag, starting with the group member flag.
     */
    public static boolean isSyncingBranchFamily(Context context) {
        return isBranchGroupMemberSyncing(context) ||
                isBranchSyncing(context) ||
                isBranchContactSyncing(context) ||
                isBranchGroupSyncing(context);
    }

    /**
     * Stays true until setBranchSyncing(context, false) is written, and isSyncingBranchFamily
     * reads it.
     */
    public static boolean isBranchSyncing(Context context) {
        return AppPreferencesManager.getInstance(context)
                .getDefaultAppPreferences()
                .getBoolean("is_branch_syncing", false);
    }

    public static void setBranchSyncing(Context context, boolean syncing) {
        AppPreferencesManager.getInstance(context)
                .getDefaultAppPreferences()
                .putBoolean("is_branch_syncing", syncing);
    }

    public static boolean isBranchContactSyncing(Context context) {
        return AppPreferencesManager.getInstance(context)
                .getDefaultAppPreferences()
                .getBoolean("is_branch_contact_syncing", false);
    }

    public static void setBranchContactSyncing(Context context, boolean syncing) {
        AppPreferencesManager.getInstance(context)
                .getDefaultAppPreferences()
                .putBoolean("is_branch_contact_syncing", syncing);
    }

    public static boolean isBranchGroupSyncing(Context context) {
        return AppPreferencesManager.getInstance(context)
                .getDefaultAppPreferences()
                .getBoolean("is_branch_group_syncing", false);
    }

    public static void setBranchGroupSyncing(Context context, boolean syncing) {
        AppPreferencesManager.getInstance(context)
                .getDefaultAppPreferences()
                .putBoolean("is_branch_group_syncing", syncing);
    }

    public static boolean isBranchGroupMemberSyncing(Context context) {
        return AppPreferencesManager.getInstance(context)
                .getDefaultAppPreferences()
                .getBoolean("is_branch_group_member_syncing", false);
    }

    public static void setBranchGroupMemberSyncing(Context context, boolean syncing) {
        AppPreferencesManager.getInstance(context)
                .getDefaultAppPreferences()
                .putBoolean("is_branch_group_member_syncing", syncing);
    }

    /**
     * Reads three int keys in order and stops at the first one that decides. For example, user=0,
     * max=0 and ou=1 gives false, while user=0, max=0 and ou=0 falls through to the default of
     * true.
     */
    public static boolean isCallBlockingEnabled(Context context) {
        // For backward compatibility with whoscall, blocking is enabled unless a setting says otherwise
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Any positive value turns blocking on at once, no matter what the other two keys hold.
        int userBlockingEnabled = sp.getInt("user_call_blocking_enable", 0);
        D2Log.d(TAG, "SP_KEY_USER_CALL_BLOCKING_ENABLE:" + userBlockingEnabled);
        if (userBlockingEnabled > 0) {
            return true;
        }
        // When this key is positive, the user setting alone decides, and since it was not positive
        // the answer is false.
        int maxUserBlocking = sp.getInt("max_call_blocking_user", 0);
        D2Log.d(TAG, "SP_KEY_MAX_CALL_BLOCKING_USER:" + maxUserBlocking);
        if (maxUserBlocking > 0) {
            // do not look SP_KEY_OU_CALL_BLOCKING_ENABLE when User blocking is disabled.
            return false;
        }

        // Reached only when both keys above are 0 or less; a positive value here turns blocking
        // off.
        int ouBlockingEnabled = sp.getInt("ou_call_blocking_enable", 0);
        D2Log.d(TAG, "SP_KEY_OU_CALL_BLOCKING_ENABLE:" + ouBlockingEnabled);
        if (ouBlockingEnabled > 0) {
            return false;
        }

        D2Log.d(TAG, "backward compatible whoscall enabled");
        // default
        return true;
    }

    /**
     * Only a stored value of exactly 1 hides the number; 0, a missing key or any other value such
     * as 2 gives false.
     */
    public static boolean isHidingPhoneNumberEnabled(Context context) {
        // SP_KEY_USER_HIDING_PHONE_NUMBER_ENABLE
        // 0: Show Phone Number
        // 1: Show Display Name only
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        int displayNameEnabled = sp.getInt("user_hiding_phone_number_enable", 0);
        D2Log.d(TAG, "SP_KEY_USER_HIDING_PHONE_NUMBER_ENABLE:" + displayNameEnabled);
        // if not set, default is show both call number and display name.
        return displayNameEnabled == 1;
    }

    /**
     * Device default for the echo canceler setting. Manufacturer and model are upper-cased before
     * the substring checks, so the match ignores case. True only when the manufacturer contains
     * one of the two listed names and the model contains the substring paired with that name. The
     * model check for the second pair runs only when the first manufacturer does not match.
     */
    public static boolean getDefaultVhwConfigForEchoCanceler() {
        if (Build.MANUFACTURER.toUpperCase().contains("SAMSUNG")) {
            if (Build.MODEL.toUpperCase().contains("SM-M32")) {
                return true;
            }
        }
        else {
            if (Build.MANUFACTURER.toUpperCase().contains("GOOGLE")) {
                if (Build.MODEL.toUpperCase().contains("PIXEL")) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Uses the same manufacturer and model rule as the echo canceler default, so the two defaults
     * change together only if both methods are edited.
     */
    public static boolean getDefaultVhwConfigForNoiseSuppressor() {
        if (Build.MANUFACTURER.toUpperCase().contains("SAMSUNG")) {
            if (Build.MODEL.toUpperCase().contains("SM-M32")) {
                return true;
            }
        }
        else {
            if (Build.MANUFACTURER.toUpperCase().contains("GOOGLE")) {
                if (Build.MODEL.toUpperCase().contains("PIXEL")) {
                    return true;
                }
            }
        }

        return false;
    }

    public static boolean isEchoCancellerEnabled(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // A stored value always wins. The device default is worked out on each call and used only
        // when "app_vhw_echo_canceler" was never written.
        boolean echoCanceller = sp.getBoolean("app_vhw_echo_canceler", getDefaultVhwConfigForEchoCanceler());
        return echoCanceller;
    }

    public static boolean isNoiseSuppressorEnabled(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Same pattern as the echo canceler: a stored value wins, otherwise the device default is
        // used.
        boolean noiseSuppressor = sp.getBoolean("app_vhw_noise_suppressor", getDefaultVhwConfigForNoiseSuppressor());
        return noiseSuppressor;
    }


    public static boolean isLoudnessEnhancerEnabled(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // No device-based default here; a missing key gives false.
        boolean loudnessEnhancer = sp.getBoolean("app_vhw_loudness_enhancer", false);
        return loudnessEnhancer;
    }

    public static boolean isIncreasingMicrophoneRecordingVolumeEnabled(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        boolean adjustRecordingVolume = sp.getBoolean("app_vhw_adjust_recording_volume", false);
        return adjustRecordingVolume;
    }

    public static float getMicrophoneRecordingGain(Context context)
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to 1.0f when no gain is stored; the value is returned as stored, with no range
        // check.
        float gain = sp.getFloat("app_vhw_record_gain", 1.0f);
        return gain;
    }


    /**
     * The customer value acts as a gate: any non-zero value such as 2 passes it. After that, the
     * user value must be exactly 1, so a customer value of 1 with a user value of 2 gives false.
     */
    public static boolean isCallRecordingEnabled(Context context) {
        // check sp SP_KEY_CUSTOMER_RECORDING_EXTERNAL_ENABLE when you want to know Call Recording is enabled by
        // admin or not.
        // check sp SP_KEY_USER_RECORDING_ENABLE when you want to know Call Recording is enabled by user or not.
        // isCallRecordingEnabled must check above two values.

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // no recording capability.
        if (sp.getInt("customer_recording_external_enable", 0) == 0) {
            return false;
        }

        // check user settings for recording.
        return sp.getInt("user_recording_enable", 0) == 1;
    }

    public static boolean isInboundCallRecordingEnabled(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Exact, case-sensitive match: only "on" gives true, so "ON" or a missing key (read as
        // "off") gives false.
        String value = sp.getString("user_recording_inbound_enable", VALUE_OFF);
        return value.equals(VALUE_ON);
    }

    public static boolean isOutboundCallRecordingEnabled(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Same rule as inbound, using the outbound key.
        String value = sp.getString("user_recording_outbound_enable", VALUE_OFF);
        return value.equals(VALUE_ON);
    }

    public static boolean isInboundCallRecordingAutoStart(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing key counts as auto start. Any stored value other than "auto_start", such as
        // "manual", gives false.
        String triggerValue = sp.getString("user_recording_inbound_trigger", VALUE_TRIGGER_AUTO);
        return triggerValue.equals(VALUE_TRIGGER_AUTO);
    }

    public static boolean isOutboundCallRecordingAutoStart(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Same rule as inbound, using the outbound trigger key.
        String triggerValue = sp.getString("user_recording_outbound_trigger", VALUE_TRIGGER_AUTO);
        return triggerValue.equals(VALUE_TRIGGER_AUTO);
    }


    // Internal recording needs customer, branch and user settings all enabled.
    public static boolean isInternalCallRecordingEnabled(Context context) {
        // Three gates in order: the customer and branch values only need to be non-zero, but the
        // user value must be exactly 1.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // no recording capability.
        if (sp.getInt("customer_recording_internal_enable", 0) == 0) {
            return false;
        }
        if (sp.getInt("branch_recording_internal_enable", 0) == 0) {
            return false;
        }

        return sp.getInt("user_internal_recording_enable", 0) == 1;
    }

    /**
     * The key joins a fixed prefix with the version string, so each new version string reads false
     * until it is agreed to. A null appVersion gives the key "privacy_terms_null".
     */
    public static boolean isPrivacyAndTermsAgreed(Context context, String appVersion) {
        return AppPreferencesManager.getInstance(context).getDefaultAppPreferences()
                .getBoolean("privacy_terms_" + appVersion, false);
    }

    /**
     * Only ever writes true; nothing in this class sets an agreed version back to false.
     */
    public static void setPrivacyAndTermsAgreed(Context context, String appVersion) {
        AppPreferencesManager.getInstance(context).getDefaultAppPreferences()
                .putBoolean("privacy_terms_" + appVersion, true);
    }

    public static void setCallWaitingEnabled(Context context, boolean callWaitingEnabled) {
        AppPreferencesManager.getInstance(context)
                .getDefaultAppPreferences()
                .putBoolean("call_waiting", callWaitingEnabled);
    }

    /**
     * Defaults to true, so call waiting counts as on until it is stored as false.
     */
    public static boolean isCallWaitingEnabled(Context context) {
        return AppPreferencesManager.getInstance(context)
                .getDefaultAppPreferences()
                .getBoolean("call_waiting", true);
    }

    /**
     * Gives 0 when no data version has been stored yet.
     */
    public static int getUserSettingDataVersion(Context context) {
        return AppPreferencesManager.getInstance(context)
                .getDefaultAppPreferences()
                .getInt("setting_user_settings_data_version", 0);
    }

    public static void setUserSettingDataVersion(Context context, int version) {
        AppPreferencesManager.getInstance(context)
                .getDefaultAppPreferences()
                .putInt("setting_user_settings_data_version", version);
    }
}

/*
 * Gathers the app's shared string keys, numeric codes, time spans and fixed values in one holder,
 * so other classes refer to a named field instead of repeating a literal. Nearly every field is a
 * compile-time constant, which javac copies into each class that reads it. Changing a value
 * therefore means recompiling those readers, and any code that matches on the text depends on the
 * value, not on the field name. Three nested types group related values: a set of short report
 * labels, three greeting kinds, and an enum that maps server types to integers. Two maps are
 * declared here and start out empty.
 */
package com.talvono.shared.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Final, with a private constructor, so it can be neither subclassed nor instantiated; every field
 * it declares is static.
 */
public final class SharedConstant {
    /**
     * Scheme for evox pages
     * */
    public static final String EVOX_SCHEME = "evox";

    /**
     * Push notification
     *
     */
    public static final String INTENT_EXTRA_KEY_NOTIFICATION_TYPE = "intent_extra_key_notification_type";
    /**
     * The notification type and notification id extra names are separate strings, so the code that
     * puts them into an intent and the code that reads them back must use these same fields.
     */
    public static final String INTENT_EXTRA_KEY_NOTIFICATION_ID = "intent_extra_key_notification_id";

    /**
     * CX setting
     * */
    public static final String ACD_INBOUDD_MANUAL_RECORDING_ENABLE = "acd_inbound_manual_recording_enable";
    /**
     * Both inbound recording setting names are matched by exact text, so editing a value changes
     * what they match, while renaming the field does not.
     */
    public static final String ACD_SETTING_TYPE_RECORDING_INBOUND = "recording_call_direction_inbound";
    public static final String ACD_SETTING_TYPE_RECORDING_INBOUND_TRIGGER = "recording_trigger_inbound";

    /**
     * Cloud Avatar
     * */
    public static final String CLOUD_AVATAR_FILE_NAME = "cloud_avatar";
    /**
     * The avatar file name and the folder name hold the same text but are separate fields, so
     * either can change without the other.
     */
    public static final String CLOUD_AVATAR_FOLDER_NAME = "cloud_avatar";
    /**
     * The .jpg extension here agrees with the JPEG MIME type two lines down; keep the two in step
     * if the image format changes.
     */
    public static final String PROFILE_AVATAR_FILE_NAME = "profile_avatar.jpg";

    public static final String PROFILE_AVATAR_MIME_TYPE = "image/jpeg";

    public static final String CAMERA_AVATAR_FILE_NAME = "avatar_camera_capture.jpg";
    /**
     * The camera capture has its own file name and folder, distinct from both the cloud and
     * profile avatar names above.
     */
    public static final String CAMERA_AVATAR_FOlDER_NAME = "avatar_camera";

    public static final String UPDATE_NEW_AVATAR = "update_new_avatar";

    /**
     * Time unit
     * */
    public static final long ONE_SEC_IN_MILLIS = 1000L;
    /**
     * 24 × 3,600 × 1,000 = 86,400,000 ms. The leading 24L makes the whole product long arithmetic.
     */
    public static final long ONE_DAY_MS = 24L *
            3600L * 1000L;
    /**
     * 90 × 86,400,000 = 7,776,000,000 ms. That is larger than int's maximum of 2,147,483,647, so
     * the long type of ONE_DAY_MS is needed here. The span is a fixed 90 days, not calendar
     * months.
     */
    public static final long THREE_MONTH_MS = 90L *
            ONE_DAY_MS;

    /**
     * Number pattern condition
     * */
    public static final int MAX_NUMBER_LEN = 16;
    /**
     * The length limits are 16 for a number, 7 for a branch extension, 9 for the legacy branch
     * form and 6 for an extension. The legacy branch limit is the larger of the two branch limits.
     */
    public static final int MAX_BRANCH_EXTENSION_LEN = 7;
    public static final int MAX_LEGACY_BRANCH_EXTENSION_LEN = 9;
    public static final int MAX_EXTENSION_LEN = 6;


    /**
     * send log to server
     */
    public static final int DEFAULT_PROVISION_SERVER_TYPE = SERVER_TYPE.PRODUCTION.getValue();
    public static final String AWS_COGNITO_POOL_ID = "YOUR_AWS_COGNITO_POOL_ID";
    public static final String AWS_BUCKET_NAME = "gc-client-log";

    /**
     * Interface fields are implicitly public, static and final, so these short uppercase labels
     * are constants like the rest of the class, one per reported attribute.
     */
    public interface AwsReportFields {
        String TIMESTAMP = "TIME";
        String LANGUAGE = "LANG";
        String OPERATOR = "OP";
        String MANUFACTURER = "MFG";
        String MODEL = "MODEL";
        String OS = "OS";
        String IS_MOBILE_CONNECTED = "MOBILE";
        String IS_WIFI_CONNECTED = "WIFI";
        String STARS = "STARS";
    }

    /**
     * Setting key
     */
    public static final String SETTING_TEST_ANONYMOUS_CALL_KEY = "setting_test_anonymous_call";
    /**
     * The test anonymous call setting defaults to off.
     */
    public static final boolean SETTING_TEST_ANONYMOUS_CALL_DEF = false;

    public static final String SETTING_VPORT_TEST_NAME = "setting_vport_test_name";

    /**
     * Unlike the neighbouring setting keys, this value ends in an underscore.
     */
    public static final String SETTING_PRIVACY_TERMS_KEY = "privacy_terms_";
    public static final boolean SETTING_PRIVACY_TERMS_DEF = false;

    public static final String SETTING_GROUP_PICKUP_KEY = "group_pickup";
    public static final boolean SETTING_GROUP_PICKUP_DEF = false;

    public static final String SETTING_PICKUP_KEY = "pickup";
    public static final boolean SETTING_PICKUP_DEF = false;

    /**
     * Call waiting defaults to on, as does the call stat setting below; the pickup settings above
     * default to off.
     */
    public static final String SETTING_CALL_WAITING_KEY = "call_waiting";
    public static final boolean SETTING_CALL_WAITING_DEF = true;

    public static final String SETTING_CALL_STAT_KEY = "monitor_call_stat";
    public static final boolean SETTING_CALL_STAT_DEF = true;

    /**
     * The availability sync flag defaults to false, while availability itself, two lines down,
     * defaults to true.
     */
    public static final String SETTING_AVAILABLE_SYNC_KEY = "setting_availability_sync";
    public static final boolean SETTING_AVAILABLE_SYNC_DEF = false;

    public static final String SETTING_AVAILABLE_KEY = "setting_availability";
    public static final boolean SETTING_AVAILABLE_DEF = true;

    public static final String SETTING_LEGACY_CALL_FORWARDING_NUMBER = "setting_legacy_call_forwarding_number";

    /**
     * The stored settings data version defaults to 0, and the app's current version is 1. When
     * nothing is stored and the 0 default applies, the stored version compares lower than the
     * app's.
     */
    public static final String SETTING_USER_SETTINGS_DATA_VERSION = "setting_user_settings_data_version";
    public static final int SETTING_USER_SETTINGS_DATA_VERSION_DEF = 0;
    public static final int APP_USER_SETTINGS_DATA_VERSION = 1;

    /**
     * All four branch syncing flags, for branch, contact, group member and group, default to
     * false.
     */
    public static final String IS_BRANCH_SYNCING = "is_branch_syncing";
    public static final boolean IS_BRANCH_SYNCING_DEF = false;

    public static final String IS_BRANCH_CONTACT_SYNCING = "is_branch_contact_syncing";
    public static final boolean IS_BRANCH_CONTACT_SYNCING_DEF = false;

    public static final String IS_BRANCH_GROUP_MEMBER_SYNCING = "is_branch_group_member_syncing";
    public static final boolean IS_BRANCH_GROUP_MEMBER_SYNCING_DEF = false;

    public static final String IS_BRANCH_GROUP_SYNCING = "is_branch_group_syncing";
    public static final boolean IS_BRANCH_GROUP_SYNCING_DEF = false;

    /**
     * The first-time sync flag defaults to false, so its value stays false until something stores
     * true under this key.
     */
    public static final String FIRST_TIME_SYNC_DONE_KEY = "first_time_sync_done";
    public static final boolean FIRST_TIME_SYNC_DONE_DEF = false;

    public static final String PROVISION_SERVER_TYPE = "server_type";
    public static final String PROVISION_SERVER_ADDRESS = "server_address";
    public static final String PROVISION_SSL_HOSTNAME = "ssl_hostname";
    /**
     * This is a boxed Boolean rather than a boolean, so it is not a compile-time constant and is
     * unboxed wherever a primitive is required. Its value is true.
     */
    public static final Boolean SP_DEFAULT_ENABLE_LOG_TO_FILE = true;

    /**
     * The dialer mode key is paired with three int values: 0 for the default, 1 for add call and 2
     * for transfer call.
     */
    public static final String DIALER_MODE = "dialer_mode";
    public static final int DIALER_MODE_DEFAULT = 0;
    public static final int DIALER_MODE_FOR_ADD_CALL = 1;
    public static final int DIALER_MODE_FOR_TRANSFER_CALL = 2;

    /**
     * The contact list modes and the contact page modes below use the same numbers for the same
     * purposes, from 0 for the address book to 3 for transfer call, so a value from one set maps
     * one-to-one onto the other.
     */
    public static final String CONTACT_LIST_MODE = "contact_list_mode";
    public static final int CONTACT_LIST_MODE_ADDRESS_BOOK = 0;
    public static final int CONTACT_LIST_MODE_SELECT_FOR_CALL_FORWARD = 1;
    public static final int CONTACT_LIST_MODE_SELECT_FOR_ADD_CALL = 2;
    public static final int CONTACT_LIST_MODE_SELECT_FOR_TRANSFER_CALL = 3;

    public static final String CONTACT_PAGE_MODE = "contact_page_mode";
    public static final int CONTACT_PAGE_MODE_ADDRESS_BOOK = 0;
    public static final int CONTACT_PAGE_MODE_SELECT_FOR_CALL_FORWARD = 1;
    public static final int CONTACT_PAGE_MODE_SELECT_FOR_ADD_CALL = 2;
    public static final int CONTACT_PAGE_MODE_SELECT_FOR_TRANSFER_CALL = 3;


    /**
     * The country selector has two modes: 0 for the login phone number and 1 for the call forward
     * number.
     */
    public static final String COUNTRY_SELECTOR_MODE = "country_selector_mode";
    public static final int COUNTRY_SELECTOR_MODE_LOGIN_PHONE_NUMBER = 0;
    public static final int COUNTRY_SELECTOR_MODE_CALL_FORWARD_NUMBER = 1;

    // SP_KEY_IN_CALL_TO_ADD_CALL and SP_KEY_IN_CALL_TO_TRANSFER_CALL are used to detect if we need to do add call or transfer call
    public static final String SP_KEY_IN_CALL_TO_ADD_CALL = "phone_in_call_to_add_call";
    public static final String SP_KEY_IN_CALL_TO_TRANSFER_CALL = "phone_in_call_to_transfer_call";

    public static final String SP_KEY_SELECTED_COUNTRY_REGION = "phone_selected_country_region";
    public static final String SP_KEY_SELECTED_COUNTRY_REGION_FOR_CALLFORWARD = "phone_selected_country_region_for_callforward";
    public static final String SP_KEY_SELECTED_TRANSFER_TYPE = "phone_selected_transfer_type";
    /**
     * The call-forward group and the transfer-call group both hold user id, number, group id,
     * branch group id, branch id and source type. Only the call-forward group also has a contact
     * name key.
     */
    public static final String SP_KEY_SELECTED_CONTACT_USER_ID_FOR_CALLFORWARD = "phone_selected_contact_user_id_for_callforward";
    public static final String SP_KEY_SELECTED_CONTACT_NAME_FOR_CALLFORWARD = "phone_selected_contact_name_for_callforward";
    public static final String SP_KEY_SELECTED_CONTACT_NUMBER_FOR_CALLFORWARD = "phone_selected_contact_number_for_callforward";
    public static final String SP_KEY_SELECTED_CONTACT_GROUP_ID_FOR_CALLFORWARD = "phone_selected_contact_group_id_for_callforward";
    public static final String SP_KEY_SELECTED_CONTACT_BRANCH_GROUP_ID_FOR_CALLFORWARD = "phone_selected_contact_branch_group_id_for_callforward";
    public static final String SP_KEY_SELECTED_CONTACT_BRANCH_ID_FOR_CALLFORWARD = "phone_selected_contact_branch_id_for_callforward";
    public static final String SP_KEY_SELECTED_CONTACT_SOURCE_TYPE_FOR_CALLFORWARD = "phone_selected_contact_source_type_for_callforward";
    public static final String SP_KEY_SELECTED_CONTACT_USER_ID_FOR_TRANSFER_CALL = "phone_selected_contact_user_id_for_transfer_call";
    public static final String SP_KEY_SELECTED_CONTACT_NUMBER_FOR_TRANSFER_CALL = "phone_selected_contact_number_for_transfer_call";
    public static final String SP_KEY_SELECTED_CONTACT_SOURCE_TYPE_FOR_TRANSFER_CALL = "phone_selected_contact_source_type_for_transfer_call";
    public static final String SP_KEY_SELECTED_CONTACT_GROUP_ID_FOR_TRANSFER_CALL = "phone_selected_contact_group_id_for_transfer_call";
    public static final String SP_KEY_SELECTED_CONTACT_BRANCH_GROUP_ID_FOR_TRANSFER_CALL = "phone_selected_contact_branch_group_id_for_transfer_call";
    public static final String SP_KEY_SELECTED_CONTACT_BRANCH_ID_FOR_TRANSFER_CALL = "phone_selected_contact_branch_id_for_transfer_call";

    public static final String SP_KEY_OU_CALL_BLOCKING_ENABLE = "ou_call_blocking_enable";
    public static final String SP_KEY_OU_WHOSCALL_ENABLE = "ou_whoscall_enable";
    public static final String SP_KEY_MAX_CALL_BLOCKING_USER = "max_call_blocking_user";
    public static final String SP_KEY_USER_CALL_BLOCKING_ENABLE = "user_call_blocking_enable";
    public static final String SP_KEY_USER_HIDING_PHONE_NUMBER_ENABLE = "user_hiding_phone_number_enable";
    public static final String SP_KEY_SEPARATE_NATIVE_FROM_EVOX = "app_enable_separate_native_from_evox";

    public static final String SP_KEY_HACK_LOCAL_APP_VERSION = "app_hack_local_version";

    public static final String SP_KEY_USER_RECORDING_ENABLE = "user_recording_enable";
    public static final String SP_KEY_RECORDING_BRANCH_INTERNAL_ENABLE = "branch_recording_internal_enable";

    public static final String SP_KEY_RECORDING_CUSTOMER_INTERNAL_ENABLE = "customer_recording_internal_enable";
    public static final String SP_KEY_RECORDING_CUSTOMER_EXTERNAL_ENABLE = "customer_recording_external_enable";
    public static final String SP_KEY_USER_INTERNAL_RECORDING_ENABLE = "user_internal_recording_enable";
    /**
     * Outbound and inbound recording each have an enable key and a trigger key.
     */
    public static final String SP_KEY_RECORDING_OUTBOUND_ENABLE = "user_recording_outbound_enable";
    public static final String SP_KEY_RECORDING_INBOUND_ENABLE = "user_recording_inbound_enable";
    public static final String SP_KEY_RECORDING_OUTBOUND_TRIGGER = "user_recording_outbound_trigger";
    public static final String SP_KEY_RECORDING_INBOUND_TRIGGER = "user_recording_inbound_trigger";

    /**
     * These two keys share their names with the two expiry spans further down: 24 h for the update
     * check and 48 h for the log check.
     */
    public static final String SP_KEY_CHECK_UPDATE_TIME_LONG = "check_update_time_long";
    public static final String SP_KEY_CHECK_EVOX_LOG_TIME_LONG = "check_evox_log_time_long";

    public static final String SP_KEY_ENABLE_LOG_TO_CONSOLE = "app_enable_log_to_console";
    public static final String SP_KEY_ENABLE_LOG_TO_FILE = "app_enable_log_to_file";

    public static final String SP_KEY_ENABLE_CALL_STAT = "app_enable_call_stat";
    public static final String SP_KEY_DEBUG_ANALYTICS = "debug_analytics";

    /**
     * Each of the first four audio keys has an enable/disable pair of magic codes below, and the
     * record gain key has its own set of level codes.
     */
    public static final String SP_KEY_VHW_ECHO_CANCELER = "app_vhw_echo_canceler";
    public static final String SP_KEY_VHW_NOISE_SUPPRESSOR = "app_vhw_noise_suppressor";
    public static final String SP_KEY_VHW_LOUDNESS_ENHANCER = "app_vhw_loudness_enhancer";
    public static final String SP_KEY_VHW_ADJUST_RECORDING_VOLUME = "app_vhw_adjust_recording_volume";
    public static final String SP_KEY_VHW_RECORD_GAIN = "app_vhw_record_gain";
    public static final String SP_KEY_VHW_RESTART_AUDIO_FOR_AEC = "app_vhw_restart_audio_for_aec";

    public static final String SP_KEY_ENABLE_BT_USAGE_RINGTONE = "app_enable_bt_ring_ring_tone";
    public static final String SP_KEY_ENABLE_BT_USAGE_VOICE_COMMUNICATION = "app_enable_bt_ring_voice_comm";
    public static final String SP_KEY_DISABLE_DUPLICATED_CONTACT_FILTER = "app_disable_duplicated_contact_filter";
    public static final String SP_KEY_ENABLE_PUSH_NOTIFICATION_WAKE_LOCK = "app_enable_push_notification_wake_lock";

    public static final String SP_KEY_DEVICE_PUSH_TOKEN = "device_push_token";
    public static final String SP_KEY_DEVICE_PUSH_NOTIFICATION_ID = "device_push_notification_id";

    public static final String SP_KEY_UPDATE_VERSION = "app_update_version";
    public static final String SP_KEY_UPDATE_LEVEL = "app_update_level";
    public static final String SP_KEY_UPDATE_DISPLAYED = "app_update_displayed";
    /**
     * There is one flag per permission kind, each named for whether that permission has been
     * asked.
     */
    public static final String SP_KEY_HAS_ASKED_NOTIFICATION_PERM = "app_flag_asked_notification_perm";
    public static final String SP_KEY_HAS_ASKED_BLUETOOTH_PERM = "app_flag_asked_bluetooth_perm";
    public static final String SP_KEY_HAS_ASKED_CONTACTS_PERM = "app_flag_asked_contacts_perm";
    public static final String SP_KEY_HAS_ASKED_PHONE_PERM = "app_flag_asked_phone_perm";
    public static final String SP_KEY_HAS_ASKED_CALL_PERM = "app_flag_asked_call_perm";
    public static final String SP_KEY_HAS_ASKED_LOCATION_PERM = "app_flag_asked_location_perm";
    public static final String SP_KEY_HAS_ASKED_DRAW_OVERLAY_PERM = "app_flag_asked_draw_ovelay_perm";
    public static final String SP_KEY_HAS_ASKED_EXACT_ALARM_PERM = "app_flag_asked_exact_alarm_perm";
    public static final String SP_KEY_SKIP_UPDATE_VERSION = "skip_update_version";

    /**
     * Dev magic code
     */
    public static final String DEV_MAGICCODE_REMOVE_CALL_WAITING_SETTING = "##**328001**##";
    public static final String DEV_MAGICCODE_DECREASE_USER_SETTING_DATA_VERSION = "##**328002**##";

    /**
     * Magic code
     */
    public static final String MAGICCODE = "+26579490+";
    public static final String MAGICCODE2 = "002657949000";

    /**
     * Most enable/disable pairs here sit on adjacent numbers. A new code must not reuse an
     * existing string, because two fields with the same text cannot be told apart by value.
     */
    public static final String MAGICCODE_LOGCAT_FILE = "##**9960**##";
    public static final String MAGICCODE_SEND_LOG_FILE = "##**9959**##";
    public static final String MAGICCODE_ENABLE_LOG_FILE = "##**9958**##";
    public static final String MAGICCODE_DISABLE_LOG_FILE = "##**9957**##";
    public static final String MAGICCODE_DISABLE_DUPLICATED_CONTACT_FILTER = "##**9973**##";
    public static final String MAGICCODE_ENABLE_DUPLICATED_CONTACT_FILTER = "##**9972**##";
    public static final String MAGICCODE_MERGE_NATIVE_WITH_EVOX = "##**9970**##";
    public static final String MAGICCODE_MERGE_NATIVE_WITHOUT_EVOX = "##**9971**##";
    public static final String MAGICCODE_DISABLE_BT_USAGE_RINGTONE = "##**9967**##";
    public static final String MAGICCODE_ENABLE_BT_USAGE_RINGTONE = "##**9966**##";
    public static final String MAGICCODE_PRINT_TOKEN = "##**9990**##";

    /**
     * The audio restart pair is enable and default, not enable and disable.
     */
    public static final String MAGICCODE_AUDIO_RESTART_ENABLE = "##**9921**##";
    public static final String MAGICCODE_AUDIO_RESTART_DEFAULT = "##**9920**##";

    public static final String MAGICCODE_AUDIO_ECHO_CANCELER_ENABLE = "##**9930**##";
    public static final String MAGICCODE_AUDIO_ECHO_CANCELER_DISABLE = "##**9931**##";
    public static final String MAGICCODE_AUDIO_NOISE_SUPPRESSOR_ENABLE = "##**9932**##";
    public static final String MAGICCODE_AUDIO_NOISE_SUPPRESSOR_DISABLE = "##**9933**##";
    public static final String MAGICCODE_AUDIO_LOUDNESS_ENHANCER_ENABLE = "##**9934**##";
    public static final String MAGICCODE_AUDIO_LOUDNESS_ENHANCER_DISABLE = "##**9935**##";
    public static final String MAGICCODE_AUDIO_ADJUST_RECORDING_VOLUME_ENABLE = "##**9936**##";
    public static final String MAGICCODE_AUDIO_ADJUST_RECORDING_VOLUME_DISABLE = "##**9937**##";
    // RECORDING GAIN
    public static final String MAGICCODE_RECORD_GAIN_05 = "##**9905**##";
    public static final String MAGICCODE_RECORD_GAIN_08 = "##**9908**##";
    public static final String MAGICCODE_RECORD_GAIN_11 = "##**9911**##";
    public static final String MAGICCODE_RECORD_GAIN_15 = "##**9915**##";
    public static final String MAGICCODE_RECORD_GAIN_DEFAULT = "##**9910**##";
    // PUSH NOTIFICATION
    public static final String MAGICCODE_PUSH_NOTIFICATION_WAKE_LOCK_ENABLE = "##**9940**##";
    public static final String MAGICCODE_PUSH_NOTIFICATION_WAKE_LOCK_DISABLE = "##**9941**##";
    /**
     * Notification ID
     */
    public static final int NOTIFICATION_ID = 100;
    /**
     * The volume value, 10000, sits between the ICA base of 9000 and the IM base of 10001, and the
     * voicemail base is 20000.
     */
    public static final int NOTIFICATION_ID_VOLUME = 10000; // for volume control
    public static final int MESSAGE_NOTIFICATION_ID = 10000;
    public static final int IM_NOTIFICATION_ID_BASE = 10001; // for IM
    public static final int VOICEMAIL_NOTIFICATION_ID_BASE = 20000;
    public static final int ICA_NOTIFICATION_ID_BASE = 9000;
    /**
     * Unlike its int neighbours, this is a key string rather than an id.
     */
    public static final String LAST_VOICEMAIL_NOTIFICATION_ID = "last_vm_notification_id";
    /**
     * 500 is half of the 1,000 used by the avatar download and call-ended tone delays.
     */
    public static final int DELAY_SHOW_DIALOG_ON_RESUME = 500;
    /**
     * 24 × 3,600 × 1,000 = 86,400,000, the same figure as ONE_DAY_MS.
     */
    public static final long CHECK_UPDATE_EXPIRES = 24L * // long arithmetic avoids int overflow
            3600L * // 1 hour
            1000L; // 1 sec in msec
    /**
     * 48 × 3,600 × 1,000 = 172,800,000, twice the update check span.
     */
    public static final long CHECK_EVOX_LOG_EXPIRES = 48L * // long arithmetic avoids int overflow
            3600L * // 1 hour
            1000L; // 1 sec in msec
    public static final int DOWNLOAD_AVATAR_DELAY = 1000;

    /**
     * 5 × 1,000 is folded at compile time to 5,000, five times DOWNLOAD_AVATAR_DELAY.
     */
    public static final int VIEW_POST_DELAY_TIME = 5 * 1000;
    public static final int SYNC_INTERNAL = 10;

    public static final int PLAY_CALL_ENDED_TONE_DELAY = 1000;
    /*
     * Vote Call
     */
    public static final int VOTE_CALL_PERCENT_RATE = 10; //0-100, the probability to vote
    /**
     * 30,000 ms is 30 seconds.
     */
    public static final int VOTE_CALL_DURATION_MS = 30000;
    /**
     * Both debounce values are 3 and carry no unit in their names.
     */
    public static final int CURSOR_RELOAD_DEBOUNCE = 3;
    public static final int EVOX_CONTACT_CHANGE_DEBOUNCE = 3;
    public static final String TEXT = "text";
    /*
     * WhosCall
     */
    public static final String WHOS_CALL_NAME_SOURCE = "WHOSCALLCARD";
    /**
     * Two distinct texts, spam_non and invalid, are the values for no spam level and no spam
     * category.
     */
    public static final String SPAM_LEVEL_NONE = "spam_non";
    public static final String SPAM_CAT_NONE = "invalid";

    /**
     * These are four characters: comma, semicolon, asterisk and hash.
     */
    public static final String ALLOW_URI_ENCODE_CHAR = ",;*#";
    /**
     * The transfer dialog choices are 0 for blind and 1 for consultative.
     */
    public static final int DIALOG_BLIND_TRANSFER = 0;
    public static final int DIALOG_CONSULTATIVE_TRANSFER = 1;

    /**
     * 1 × 1,000 = 1,000.
     */
    public static final int DELAY_FETCH_CX_ACTIVITY_FOR_RECORDING = 1 * 1000;

    /*
     * Call
     */
    public static final String CALL_STATE_ACTIVE = "active";

    /**
     * The user id zero is the string "0", so it must be compared with equals; it never equals the
     * int 0.
     */
    public static final String CALL_USER_ID_ZERO = "0";
    public static final String CALL_STATE_CALL_END = "call_end";
    public static final String CALL_STATE_IN_VOICEMAIL = "in_voicemail";

    /**
     * EXT and TW are uppercase region codes, so text comparisons need matching case.
     */
    public static final String REGION_EXTENSION = "EXT";
    public static final String REGION_TW = "TW";

    /*
     * Language
     */
    public static final String LANG_EN = "en";
    /**
     * The regional language tags use a hyphen, as in en-US, and the bare en and zh are kept as
     * separate values.
     */
    public static final String LANG_EN_US = "en-US";
    public static final String LANG_ZH = "zh";
    public static final String LANG_ZH_CN = "zh-CN";
    public static final String LANG_ZH_TW = "zh-TW";

    /*
     * link
     */
    public final static String EVOX_PLAY_STORE_URL = "https://play.google.com/store/apps/details?id=";
    public final static String EVOX_MARKET_URL = "market://details?id=";
    public final static String EVOX_SUPPORT_EN_URL = "https://knowledgebase.vendor.example/zh";
    public final static String EVOX_SUPPORT_CH_URL = "https://knowledgebase.vendor.example/zh";
    public final static String EVOX_USER_MANUAL_EN_URL = "https://www.vendor.example/en/product/mobile-app/user-manual";
    public final static String EVOX_USER_MANUAL_CH_URL = "https://www.vendor.example/tw/product/mobile-app/user-manual";
    public final static String EVOX_TERMS_EN_URL = "https://www.vendor.example/en/terms-of-use";
    public final static String EVOX_TERMS_CH_URL = "https://www.vendor.example/tw/terms-of-use";
    public final static String EVOX_SITE_DOWNLOAD_URL = "https://www.vendor.example/tw/downloads";
    /**
     * The file provider authority is the CUSTOMER text followed by .fileprovider. These are two
     * independent literals, so changing one does not update the other.
     */
    public final static String EVOX_FILE_PROVIDER = "com.talvono.gc.fairlady1.fileprovider";
    public final static String CUSTOMER = "com.talvono.gc.fairlady1";
    public final static String EVOX_BRANCH_AA_NUMBER = "*85";
    public final static String EVOX_SOUND_TEST_NUMBER = "*87";

    public final static String EVOX_PRIVACY_TERM_URL = "https://www.vendor.example/privacy-and-terms";
    public final static String EVOX_PRIVACY_TERM_EN_URL = "https://www.vendor.example/en/privacy-policy";
    public final static String EVOX_PRIVACY_TERM_CH_URL = "https://www.vendor.example/tw/privacy-policy";
    public final static String EVOX_SUPPORT_URL = "https://www.vendor.example/support";

    public final static String SPEECH_TTS_URL = "https://eastasia.tts.speech.microsoft.com/cognitiveservices/v1";

    /**
     * Holds three greeting kinds, 0 for default, 1 for TTS and 2 for voice. Java permits these
     * static fields in an inner class because they are constant variables.
     */
    public class GreetingType {
        public static final int DEFAULT = 0;
        public static final int TTS = 1;
        public static final int VOICE = 2;
    }

    /**
     * DEFAULT_PROVISION_SERVER_TYPE reads PRODUCTION's value, which is 0. Because that read is a
     * method call, it is not a compile-time constant and is computed when this class initializes.
     * Values match declaration order, 0 to 4, but getValue returns the stored number, so
     * reordering the constants changes ordinal() but not getValue().
     */
    public static enum SERVER_TYPE {
        PRODUCTION(0),
        STAGE(1),
        PRE(2),
        LOCAL(3),
        POC(4);

        /**
         * This field is set only in the constructor, so each constant keeps the number it was
         * declared with.
         */
        private int value;

        private SERVER_TYPE(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }

    public static final String TTS_GREETINGS_TEXT = "tts_greetins_text";
    public static final String PERSONAL_GREETING_FILE_NAME = "personal_greeting";
    /**
     * The extension includes its leading dot, so the file name plus the extension gives
     * personal_greeting.wav.
     */
    public static final String PERSONAL_GREETING_FILE_EXT_NAME = ".wav";

    /**
     * final fixes only the map reference. This class puts no entries into either map, and their
     * contents can still be changed at runtime.
     */
    public static final Map<String, String> WHOS_CALL_BIZ_CAT_MAP = new HashMap<String, String>();
    public static final String WHOS_CALL = "Whoscall";
    public static final String WHOS_CALL_BIZ_CAT_KEY_ACTIVITY = "activity";
    public static final String WHOS_CALL_BIZ_CAT_KEY_AUTOMOBILE = "automobile";
    public static final String WHOS_CALL_BIZ_CAT_KEY_BANK = "bank";
    public static final String WHOS_CALL_BIZ_CAT_KEY_BEAUTY = "beauty";
    public static final String WHOS_CALL_BIZ_CAT_KEY_EDUCATION = "education";
    public static final String WHOS_CALL_BIZ_CAT_KEY_ENTERTAINMENT = "entertainment";
    public static final String WHOS_CALL_BIZ_CAT_KEY_FOOD = "food";
    public static final String WHOS_CALL_BIZ_CAT_KEY_GOVERNMENT = "government";
    public static final String WHOS_CALL_BIZ_CAT_KEY_HEALTH = "health";
    public static final String WHOS_CALL_BIZ_CAT_KEY_LIFE = "life";
    public static final String WHOS_CALL_BIZ_CAT_KEY_LOGISTIC = "logistic";
    public static final String WHOS_CALL_BIZ_CAT_KEY_MEDIA = "media";
    public static final String WHOS_CALL_BIZ_CAT_KEY_ORGANIZATION = "organization";
    public static final String WHOS_CALL_BIZ_CAT_KEY_OTHERS = "others";
    public static final String WHOS_CALL_BIZ_CAT_KEY_PET = "pet";
    public static final String WHOS_CALL_BIZ_CAT_KEY_POLITICS = "politics";
    public static final String WHOS_CALL_BIZ_CAT_KEY_PROFESSIONAL = "professional";
    public static final String WHOS_CALL_BIZ_CAT_KEY_PUBLIC_PERSON = "publicperson";
    public static final String WHOS_CALL_BIZ_CAT_KEY_SHOPPING = "shopping";
    public static final String WHOS_CALL_BIZ_CAT_KEY_TRAFFIC = "traffic";
    public static final String WHOS_CALL_BIZ_CAT_KEY_TRAVEL = "travel";

    public static final Map<String, String> WHOS_CALL_SPAM_CAT_MAP = new HashMap<String, String>();
    public static final String WHOS_CALL_SPAM_CAT_KEY_HFB = "hfb";
    public static final String WHOS_CALL_SPAM_CAT_KEY_TELMARKETING = "telmarketing";
    public static final String WHOS_CALL_SPAM_CAT_KEY_FRAUD = "fraud";
    public static final String WHOS_CALL_SPAM_CAT_KEY_HARASSMENT = "harassment";
    /**
     * This is the same text as WHOS_CALL_BIZ_CAT_KEY_OTHERS, so the two cannot be told apart by
     * value alone.
     */
    public static final String WHOS_CALL_SPAM_CAT_KEY_OTHERS = "others";

    //Time
    public static final long MAX_PUSH_MISSED_CALL_DELAY = 60 * 1000;
    /**
     * 10 × 1,000 = 10,000 ms. The int product is widened to long on assignment, and it fits
     * easily, as does the 60,000 above.
     */
    public static final long SAME_MISSED_CALL_RANGE = 10 * 1000;

    //Sticky
    public static final boolean STICKY_FOREGROUND_SERVICE = false;
    /**
     * The sticky flag is false and the new-start flag is true.
     */
    public static final boolean NEW_START_FOREGROUND_SERVICE = true;

    //Colors
    public static final int NOTIFICATION_BACKGROUND_COLOR_ACTIVE = 0x89C540; // Lime colored
    // Whos Call Test NAME
    public static final String TEST_PRIVATE_NUMBER = "Private number";
    /**
     * There are three distinct private-caller strings that differ in case and spacing, so an exact
     * comparison matches only one of them.
     */
    public static final String TEST_TEXT_PRIVATE = "private";
    public static final String ANONYMOUS_CALL_NUMBER = "privatenumber";
    //Crop URI intent result Key
    public static final String CROP_IMAGE_URI = "crop_image_uri";
    public static final String CROP_VIEW_SHOW_TOOLBAR = "show_toolbar";
    public static final String EX_KEY_CALLER_NUMBER = "extra_caller_number";
    //To save some preference key value
    public static final String FM_SETTING_MANAGER = "fragment_setting_manager";
    /**
     * These are generic key names, and matching on them is by exact lowercase text.
     */
    public static final String PASSWORD = "password";
    public static final String ACCOUNT = "account";
    public static final String ERROR = "error";
    public static final String EMAIL = "email";
    public static final String API_PATH = "api";
    /**
     * SIP URI
     */
    public static final String SIP_SCHEME = "sip";
    /**
     * The scheme names carry no colon; the prefix fields below add it.
     */
    public static final String SIPS_SCHEME = "sips";
    public static final String TEL_SCHEME = "tel";
    public static final String VOICEMAIL_SCHEME = "voicemail";
    /**
     * Scheme prefixes
     */
    public static final String TEL_SCHEME_PREFIX = TEL_SCHEME + ":";
    /**
     * Joining constants at compile time gives "sip:", still a constant. sips has no prefix field
     * here.
     */
    public static final String SIP_SCHEME_PREFIX = SIP_SCHEME + ":";
    /**
     * Extension Speed Dial Value
     */
    public static final String SUPPORT_SPEED_DAIL = "999";
    /**
     * The pickup fields are keys for one picked-up call's date, numbers, state, activity id and
     * callee ids. PICKUP_CALLEE_BRANCH_ID, further down, belongs to the same group.
     */
    public static final String PICKUP_CALL_DATE = "pickup_call_date";
    public static final String PICKUP_CALLER_NUMBER = "pickup_caller_number";
    public static final String PICKUP_CALL_STATE = "pickup_call_state";
    public static final String PICKUP_CALL_ACTIVITY_ID = "pickup_call_activity_id";
    public static final String PICKUP_CALLEE_NUMBER = "pickup_callee_number";
    public static final String PICKUP_CALLEE_USER_ID = "pickup_callee_user_id";
    public static final String PICKUP_CODE_PREFIX = "*88";

    /**
     * The recording start and stop DTMF strings are two characters each and both begin with an
     * asterisk.
     */
    public static final String DTMF_START_RECORDING = "*1";
    public static final String DTMF_STOP_RECORDING = "*9";
    public static final String PICKUP_CALLEE_BRANCH_ID = "pickup_callee_branch_id";

    /**
     * This is the four-letter text "null", which is distinct from a Java null reference.
     */
    public static final String JSON_NULL_STRING = "null";
    // For toll free
    public static final String TOLL_FREE_PREFIX = "0080";
    //Team Call
    public static final String TEAM_CALL_PREFIX = "team-";
    //Manufacturer
    public static final String MANU_GOOGLE = "GOOGLE";
    /**
     * The manufacturer values are uppercase, so compared text must match that case.
     */
    public static final String MANU_SAMSUNG = "SAMSUNG";
    //Models
    public static final String MODEL_GOOGLE_PIXEL = "PIXEL";
    public static final String MODEL_SAMSUNG_GALAXY_M32 = "SM-M32";
    public static final String MODEL_XIAOMI = "XIAOMI";
    // NTP Server
    public static final String NTP_TW = "1.tw.pool.ntp.org";
    public static final String NTP_GOOGLE = "time.google.com";

    // Other call
    public static final String CALL_DIRECTION_INTERNAL = "internal";

    // CX role
    public static final String CX_ROLE_NONE = "none";

    /**
     * The private constructor keeps the class from being instantiated through normal code, so its
     * members are read statically.
     */
    private SharedConstant() {
        // Not instantiable
    }
}

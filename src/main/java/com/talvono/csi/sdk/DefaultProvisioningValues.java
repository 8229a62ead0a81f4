/*
 * Builds a static table, once when the class loads, that maps parameter names to default values.
 * Each value is wrapped with an integer scope and a content type taken from its runtime class. The
 * static block fills DEFAULT_VALUES by calling four group methods (codecs, registration, public
 * and configuration), and each passes its own scope to every entry it puts. Numeric size defaults
 * are computed from private byte constants, and most text defaults use a shared empty string.
 * Readers look up a key by its exact name, then use mContentType to cast what getValue returns.
 */
package com.talvono.csi.sdk;

import java.util.HashMap;

public final class DefaultProvisioningValues {
    /**
     * Size constants are built from this base. BYTES_PER_MB is 1024 × 1024 = 1,048,576, and every
     * product here stays far below the int limit of 2,147,483,647; a multiplier above 2047 MB
     * would overflow.
     */
    private static final int BYTES_PER_KB = 1024;
    private static final int BYTES_PER_MB = BYTES_PER_KB * BYTES_PER_KB;

    // Default values for remote device capability services
    private static final int IMAGE_SHARING_MAX_SIZE_DEFAULT = 5 * BYTES_PER_MB; // in Bytes
    private static final int FT_WARN_SIZE_DEFAULT = 10 * BYTES_PER_MB; // in Bytes
    private static final int FT_MAX_SIZE_DEFAULT = 15 * BYTES_PER_MB; // in Bytes
    private static final int MAX_SIZE_ONE_TO_ONE_DEFAULT = 2 * BYTES_PER_KB; // in Bytes
    private static final int MAX_SIZE_ONE_TO_MANY_DEFAULT = 510;
    private static final int VIDEO_SHARING_MAX_DURATION_DEFAULT = 600;
    private static final int MAX_SIZE_STANDALONE_DEFAULT = 2 * BYTES_PER_KB;
    private static final int MAX_GROUP_CHAT_PARTICIPANTS_DEFAULT = 6;
    /**
     * Half a megabyte: 1,048,576 / 2 = 524,288, exact under integer division because the base is
     * even.
     */
    private static final int IMAGE_SHARING_WARN_SIZE_DEFAULT = BYTES_PER_MB / 2; // in Bytes
    private static final int MIN_GROUP_CHAT_PARTICIPANTS_DEFAULT = 1;
    private static final int REMOTE_CAPABILITY_POLLING_PERIOD_DEFAULT = 600;
    private static final int CAPABILITY_INFO_EXPIRY_DEFAULT = 300;
    /**
     * Declared as a boxed Float so the entry built from it is tagged FLOAT; a double literal here
     * would box to Double, which the DefaultValues constructor tags BOOLEAN. It is not a
     * compile-time constant, so it is set in textual order, before the static block below reads
     * it.
     */
    private static final Float DEFAULT_SIP_Q_VALUE = 0.5f;
    private static final int SIP_RETRY_REGISTRATION_TIMEOUT = 30;
    private static final int SIP_RETRY_REGISTRATION_MAX_TIME = 1800;
    private static final int SIP_TIMER_1 = 2000;
    private static final int SIP_TIMER_2 = 16000;
    private static final int SIP_TIMER_4 = 17000;

    private static final int CHAT_IDLE_TIME_VALUE = 120;

    private static final int MAX_CONCURRENT_SESSIONS = 0;
    private static final String SIP_SESSION_REFRESH_METHOD = "UPDATE";
    /**
     * Shared empty default for text parameters; because it is a String, each entry that uses it is
     * tagged STRING.
     */
    private static final String EMPTY_STRING = "";

    private static final String DEFAULT_URI_STRING_VALUE = "tel";

    /**
     * Records which of four kinds a default holds; it is set only by the DefaultValues
     * constructor, from the value's runtime class.
     */
    enum ContentType {
        INTEGER,
        BOOLEAN,
        FLOAT,
        STRING
    }

    /**
     * Holds a parameter's default value and scope.
     */
    static class DefaultValues<T> {
        /**
         * Private and read through getValue, while scope and content type are public final fields
         * read directly.
         */
        private final T mValue;
        public final int mScope;
        public final ContentType mContentType;

        /**
         * Picks the content type by runtime class after autoboxing: false becomes Boolean and
         * falls to the last branch, while 120 becomes Integer and gives INTEGER. The final else
         * catches every other class as well, so a Long, a Double or a null value would also be
         * tagged BOOLEAN.
         */
        public DefaultValues(T value, int scope) {
            mValue = value;
            mScope = scope;
            if (value instanceof String) {
                mContentType = ContentType.STRING;
            } else if (value instanceof Integer) {
                mContentType = ContentType.INTEGER;
            } else if (value instanceof Float) {
                mContentType = ContentType.FLOAT;
            } else {
                mContentType = ContentType.BOOLEAN;
            }
        }

        /**
         * Callers reading from DEFAULT_VALUES see a DefaultValues<?> and get an Object back, so a
         * typed read needs a cast, with mContentType telling which type to cast to.
         */
        public T getValue() {
            return mValue;
        }
    }

    // Default values by parameter name
    static final HashMap<String, DefaultValues<?>> DEFAULT_VALUES = new HashMap<>();

    static {
        // This block sits after the DEFAULT_VALUES declaration, and static initializers run in
        // textual order; moved above it, the add methods would find a null map and class loading
        // would fail. No key appears in two groups, so group order does not change the result, but
        // a key put twice would keep the later call's value and scope.
        addCodecs(0);
        addRegistrationDefaults(0);
        // The only group given scope 1; the other three get 0.
        addPublicDefaults(1);
        addConfigurationDefaults(0);
    }

    /**
     * All 18 codec entries default to false and so are tagged BOOLEAN.
     */
    private static void addCodecs(int scope) {
        // ================== Codecs ======================================
        DEFAULT_VALUES.put("amr_be", new DefaultValues<>(false, scope));
        DEFAULT_VALUES.put("amr_oa", new DefaultValues<>(false, scope));
        DEFAULT_VALUES.put("amr_wb_be", new DefaultValues<>(false, scope));
        DEFAULT_VALUES.put("amr_wb_oa", new DefaultValues<>(false, scope));
        DEFAULT_VALUES.put("g711a", new DefaultValues<>(false, scope));
        DEFAULT_VALUES.put("g711u", new DefaultValues<>(false, scope));
        DEFAULT_VALUES.put("g7221", new DefaultValues<>(false, scope));
        DEFAULT_VALUES.put("g722", new DefaultValues<>(false, scope));
        DEFAULT_VALUES.put("g726_32", new DefaultValues<>(false, scope));
        DEFAULT_VALUES.put("g729a", new DefaultValues<>(false, scope));
        DEFAULT_VALUES.put("ilbc", new DefaultValues<>(false, scope));
        DEFAULT_VALUES.put("h263", new DefaultValues<>(false, scope));
        DEFAULT_VALUES.put("h264", new DefaultValues<>(false, scope));
        DEFAULT_VALUES.put("cn", new DefaultValues<>(false, scope));
        DEFAULT_VALUES.put("redundancy", new DefaultValues<>(false, scope));
        DEFAULT_VALUES.put("security", new DefaultValues<>(false, scope));
        DEFAULT_VALUES.put("dtmf_relay_16k", new DefaultValues<>(false, scope));
        DEFAULT_VALUES.put("dtmf_relay", new DefaultValues<>(false, scope));
    }

    /**
     * Mixes all four content types: bare literals such as 0 autobox to Integer and give INTEGER,
     * and Q-Value is the only FLOAT entry in the whole table.
     */
    private static void addConfigurationDefaults(int scope) {
        //================== Configurations ================================

        DEFAULT_VALUES.put("chat_idle_timer_secs", new DefaultValues<>(CHAT_IDLE_TIME_VALUE, scope));
        DEFAULT_VALUES.put("default_expiry_publish", new DefaultValues<>(0, scope));
        DEFAULT_VALUES.put("default_scheme", new DefaultValues<>(DEFAULT_URI_STRING_VALUE, scope));
        DEFAULT_VALUES.put("device_id", new DefaultValues<>(true, scope));
        DEFAULT_VALUES.put("end_user_confirmation_request_id", new DefaultValues<>(EMPTY_STRING, scope));
        DEFAULT_VALUES.put("force_use_sip_uri", new DefaultValues<>(false, scope));
        DEFAULT_VALUES.put("conference_server", new DefaultValues<>(EMPTY_STRING, scope));
        DEFAULT_VALUES.put("group_chat_full_store_forward", new DefaultValues<>(false, scope));
        DEFAULT_VALUES.put("deferred_im_address", new DefaultValues<>(EMPTY_STRING, scope));
        DEFAULT_VALUES.put("max_concurrent_sessions", new DefaultValues<>(MAX_CONCURRENT_SESSIONS, scope));
        DEFAULT_VALUES.put("session_refresh_method", new DefaultValues<>(SIP_SESSION_REFRESH_METHOD, scope));
        DEFAULT_VALUES.put("max_mime_sz_publish", new DefaultValues<>(0, scope));
        DEFAULT_VALUES.put("max_subscriptions_presence_list", new DefaultValues<>(0, scope));
        DEFAULT_VALUES.put("min_time_inbetween_publish", new DefaultValues<>(0, scope));
        DEFAULT_VALUES.put("omadm_enabled", new DefaultValues<>(false, scope));
        DEFAULT_VALUES.put("omadm_server_type", new DefaultValues<>(EMPTY_STRING, scope));
        DEFAULT_VALUES.put("presence_profile", new DefaultValues<>(false, scope));
        DEFAULT_VALUES.put("rcse_only_apn", new DefaultValues<>(EMPTY_STRING, scope));
        DEFAULT_VALUES.put("receive_presence", new DefaultValues<>(false, scope));
        DEFAULT_VALUES.put("conf_server_uri", new DefaultValues<>(EMPTY_STRING, scope));
        DEFAULT_VALUES.put("chat_server", new DefaultValues<>(EMPTY_STRING, scope));
        DEFAULT_VALUES.put("domain", new DefaultValues<>(EMPTY_STRING, scope));
        DEFAULT_VALUES.put("realm", new DefaultValues<>(EMPTY_STRING, scope));
        DEFAULT_VALUES.put("secure_msrp", new DefaultValues<>(false, scope));
        DEFAULT_VALUES.put("secure_rtp", new DefaultValues<>(false, scope));
        DEFAULT_VALUES.put("msrps", new DefaultValues<>(false, scope));
        DEFAULT_VALUES.put("outbound_proxy", new DefaultValues<>(EMPTY_STRING, scope));
        DEFAULT_VALUES.put("proxy", new DefaultValues<>(EMPTY_STRING, scope));
        DEFAULT_VALUES.put("use_oma_cpm", new DefaultValues<>(false, scope));
        DEFAULT_VALUES.put("xcap_root", new DefaultValues<>(EMPTY_STRING, scope));
        // Keys here use several naming styles and HashMap lookups are case-sensitive, so a lookup
        // for keep_alive_enabled would miss this entry and return null.
        DEFAULT_VALUES.put("Keep_Alive_Enabled", new DefaultValues<>(true, scope));
        DEFAULT_VALUES.put("Q-Value", new DefaultValues<>(DEFAULT_SIP_Q_VALUE, scope));
        DEFAULT_VALUES.put("RegRetryBaseTime", new DefaultValues<>(SIP_RETRY_REGISTRATION_TIMEOUT, scope));
        DEFAULT_VALUES.put("RegRetryMaxTime", new DefaultValues<>(SIP_RETRY_REGISTRATION_MAX_TIME, scope));
        DEFAULT_VALUES.put("Timer_T1", new DefaultValues<>(SIP_TIMER_1, scope));
        DEFAULT_VALUES.put("Timer_T2", new DefaultValues<>(SIP_TIMER_2, scope));
        DEFAULT_VALUES.put("Timer_T4", new DefaultValues<>(SIP_TIMER_4, scope));
        DEFAULT_VALUES.put("uri_syntax", new DefaultValues<>(EMPTY_STRING, scope));
        DEFAULT_VALUES.put("capabilities_discovery_mechanism", new DefaultValues<>(1, scope));
        DEFAULT_VALUES.put("capabilities_discovery_sip_options_fall_back", new DefaultValues<>(false, scope));
        DEFAULT_VALUES.put("use_social_presence", new DefaultValues<>(false, scope));

        DEFAULT_VALUES.put("xcap_auth_type", new DefaultValues<>(EMPTY_STRING, scope));
        DEFAULT_VALUES.put("provisioning_version", new DefaultValues<>(EMPTY_STRING, scope));
        DEFAULT_VALUES.put("provisioning_validity", new DefaultValues<>(EMPTY_STRING, scope));
        DEFAULT_VALUES.put("psSignalling", new DefaultValues<>(EMPTY_STRING, scope));
        DEFAULT_VALUES.put("wifiSignalling", new DefaultValues<>(EMPTY_STRING, scope));
    }

    /**
     * Scope 1 group mixing feature switches that default to false, numeric limits from the size
     * constants, and empty text settings.
     */
    private static void addPublicDefaults(int scope) {
        //================== Public Configurations ================================
        DEFAULT_VALUES.put("chat_enabled", new DefaultValues<>(false, scope));
        DEFAULT_VALUES.put("cs_video_enabled", new DefaultValues<>(false, scope));
        DEFAULT_VALUES.put("use_presense_capability", new DefaultValues<>(false, scope));
        DEFAULT_VALUES.put("ft_enabled", new DefaultValues<>(false, scope));
        DEFAULT_VALUES.put("ft_thumbnail_enabled", new DefaultValues<>(false, scope));
        DEFAULT_VALUES.put("geoloc_pull_enabled", new DefaultValues<>(false, scope));
        DEFAULT_VALUES.put("geoloc_push_enabled", new DefaultValues<>(false, scope));
        DEFAULT_VALUES.put("http_ft_enabled", new DefaultValues<>(false, scope));
        DEFAULT_VALUES.put("image_share_enabled", new DefaultValues<>(false, scope));
        DEFAULT_VALUES.put("ip_voice_call_enabled", new DefaultValues<>(false, scope));
        DEFAULT_VALUES.put("ip_video_call_enabled", new DefaultValues<>(false, scope));
        DEFAULT_VALUES.put("sms_enabled", new DefaultValues<>(false, scope));
        DEFAULT_VALUES.put("social_presence_enabled", new DefaultValues<>(false, scope));
        DEFAULT_VALUES.put("video_share_enabled", new DefaultValues<>(false, scope));
        DEFAULT_VALUES.put("video_share_without_call_enabled", new DefaultValues<>(false, scope));
        DEFAULT_VALUES.put("cmcc_group_management", new DefaultValues<>(false, scope));
        DEFAULT_VALUES.put("cmcc_burn_after_read", new DefaultValues<>(false, scope));
        DEFAULT_VALUES.put("im_cap_non_rcs", new DefaultValues<>(false, scope));
        DEFAULT_VALUES.put("chat_auto_accept", new DefaultValues<>(false, scope));
        DEFAULT_VALUES.put("im_cap_always_on", new DefaultValues<>(false, scope));
        // The one-to-many default is a bare 510 with no unit multiplier, while one-to-one and
        // standalone are 2048 each, from 2 × BYTES_PER_KB.
        DEFAULT_VALUES.put("max_size_1_to_m", new DefaultValues<>(MAX_SIZE_ONE_TO_MANY_DEFAULT, scope));
        DEFAULT_VALUES.put("max_size_1_to_1", new DefaultValues<>(MAX_SIZE_ONE_TO_ONE_DEFAULT, scope));
        DEFAULT_VALUES.put("max_size_standalone", new DefaultValues<>(MAX_SIZE_STANDALONE_DEFAULT, scope));
        DEFAULT_VALUES.put("im_session_start", new DefaultValues<>(0, scope));
        DEFAULT_VALUES.put("first_msg_in_invite", new DefaultValues<>(false, scope));
        DEFAULT_VALUES.put("standalone_msg_auth", new DefaultValues<>(false, scope));
        DEFAULT_VALUES.put("file_transfer_auto_accept", new DefaultValues<>(false, scope));
        // Worked values: the maximum is 15 × 1,048,576 = 15,728,640 bytes and the warning size is
        // 10 × 1,048,576 = 10,485,760, so the warning size sits below the maximum.
        DEFAULT_VALUES.put("file_transfer_max_size", new DefaultValues<>(FT_MAX_SIZE_DEFAULT, scope));
        DEFAULT_VALUES.put("file_transfer_warn_size", new DefaultValues<>(FT_WARN_SIZE_DEFAULT, scope));
        DEFAULT_VALUES.put("cmcc_retrieve_file_transfer", new DefaultValues<>(false, scope));
        DEFAULT_VALUES.put("group_chat_auto_accept", new DefaultValues<>(false, scope));
        // Participant bounds default to a maximum of 6 and a minimum of 1.
        DEFAULT_VALUES.put("max_group_chat_participants", new DefaultValues<>(MAX_GROUP_CHAT_PARTICIPANTS_DEFAULT, scope));
        DEFAULT_VALUES.put("min_group_chat_participants", new DefaultValues<>(MIN_GROUP_CHAT_PARTICIPANTS_DEFAULT, scope));
        DEFAULT_VALUES.put("group_chat_recreate_on_focus", new DefaultValues<>(false, scope));
        // Both period defaults are bare ints, 300 and 600, with no unit attached in this class.
        DEFAULT_VALUES.put("capability_info_period", new DefaultValues<>(CAPABILITY_INFO_EXPIRY_DEFAULT, scope));
        DEFAULT_VALUES.put("polling_period", new DefaultValues<>(REMOTE_CAPABILITY_POLLING_PERIOD_DEFAULT, scope));
        // Image sharing limits: 5 × 1,048,576 = 5,242,880 bytes maximum and 524,288 bytes for the
        // warning size.
        DEFAULT_VALUES.put("image_sharing_max_size", new DefaultValues<>(IMAGE_SHARING_MAX_SIZE_DEFAULT, scope));
        DEFAULT_VALUES.put("image_sharing_warn_size", new DefaultValues<>(IMAGE_SHARING_WARN_SIZE_DEFAULT, scope));
        DEFAULT_VALUES.put("video_sharing_max_duration", new DefaultValues<>(VIDEO_SHARING_MAX_DURATION_DEFAULT, scope));
        DEFAULT_VALUES.put("im_warn_sf", new DefaultValues<>(false, scope));
        DEFAULT_VALUES.put("cmcc_group_chat_management", new DefaultValues<>(false, scope));
        DEFAULT_VALUES.put("out_code", new DefaultValues<>(EMPTY_STRING, scope));
        DEFAULT_VALUES.put("pickup_all", new DefaultValues<>(EMPTY_STRING, scope));
        DEFAULT_VALUES.put("pickup_ext", new DefaultValues<>(EMPTY_STRING, scope));
        DEFAULT_VALUES.put("forward_all", new DefaultValues<>(EMPTY_STRING, scope));
        DEFAULT_VALUES.put("forward_busy", new DefaultValues<>(EMPTY_STRING, scope));
        DEFAULT_VALUES.put("forward_nreg", new DefaultValues<>(EMPTY_STRING, scope));
        DEFAULT_VALUES.put("ext_number", new DefaultValues<>(EMPTY_STRING, scope));
        DEFAULT_VALUES.put("ui_display_name", new DefaultValues<>(EMPTY_STRING, scope));
    }

    /**
     * Ten identity and credential entries, all empty strings tagged STRING, in scope 0.
     */
    private static void addRegistrationDefaults(int scope) {
        //================== Registration ================================
        DEFAULT_VALUES.put("alias", new DefaultValues<>(EMPTY_STRING, scope));
        DEFAULT_VALUES.put("auth_username", new DefaultValues<>(EMPTY_STRING, scope));
        DEFAULT_VALUES.put("display_name", new DefaultValues<>(EMPTY_STRING, scope));
        DEFAULT_VALUES.put("nickname", new DefaultValues<>(EMPTY_STRING, scope));
        DEFAULT_VALUES.put("password", new DefaultValues<>(EMPTY_STRING, scope));
        DEFAULT_VALUES.put("username", new DefaultValues<>(EMPTY_STRING, scope));
        DEFAULT_VALUES.put("vcc_vdi", new DefaultValues<>(EMPTY_STRING, scope));
        DEFAULT_VALUES.put("vcc_vdn", new DefaultValues<>(EMPTY_STRING, scope));
        DEFAULT_VALUES.put("xcap_auth_username", new DefaultValues<>(EMPTY_STRING, scope));
        DEFAULT_VALUES.put("xcap_password", new DefaultValues<>(EMPTY_STRING, scope));
    }

    /**
     * The private constructor blocks instances; everything in the class is static.
     */
    private DefaultProvisioningValues() {
    }
}

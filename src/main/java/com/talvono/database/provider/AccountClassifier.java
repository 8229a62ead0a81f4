/*
 * Sorts account provisioning keys into five categories, each held in a static HashSet that the
 * static blocks below fill once, in textual order, when the class loads. setParameterType checks a
 * key against the sets in a fixed order and returns the number for the first set that contains it,
 * or 0 if none does. Matching is exact and case-sensitive. Nothing in the class changes the sets
 * after loading.
 */
package com.talvono.database.provider;

import java.util.HashSet;

/**
 * This class is used to classify account provisioned keys to each provisioning data kind table.
 */
public final class AccountClassifier {

    /**
     * Unlike the other four sets, this one is created at its declaration. That initializer runs
     * before the capability block below, so that block never sees a null set.
     */
    private static final HashSet<String> CAPABILITY_KEYS = new HashSet<>();

    /**
     * Each of these final sets is assigned exactly once, inside its own static block, as Java
     * requires for a blank static final field.
     */
    private static final HashSet<String> REGISTRATION_KEYS;

    private static final HashSet<String> CODEC_KEYS;

    private static final HashSet<String> SERVICE_KEYS;

    private static final HashSet<String> SIP_KEYS;

    // This class cannot be instantiated
    private AccountClassifier() {
    }

    /*
     * Capability
     */
    static {
        CAPABILITY_KEYS.add("sms_enabled");
        CAPABILITY_KEYS.add("chat_enabled");
        CAPABILITY_KEYS.add("cs_video_enabled");
        CAPABILITY_KEYS.add("use_presense_capability");
        CAPABILITY_KEYS.add("ft_enabled");
        CAPABILITY_KEYS.add("ft_thumbnail_enabled");
        CAPABILITY_KEYS.add("geoloc_push_enabled");
        CAPABILITY_KEYS.add("geoloc_pull_enabled");
        CAPABILITY_KEYS.add("http_ft_enabled");
        CAPABILITY_KEYS.add("image_share_enabled");
        CAPABILITY_KEYS.add("ip_voice_call_enabled");
        CAPABILITY_KEYS.add("ip_video_call_enabled");
        CAPABILITY_KEYS.add("social_presence_enabled");
        CAPABILITY_KEYS.add("video_share_enabled");
        CAPABILITY_KEYS.add("video_share_without_call_enabled");
        CAPABILITY_KEYS.add("cmcc_group_management");
        CAPABILITY_KEYS.add("cmcc_burn_after_read");
    }

    /*
     * Registration
     */
    static {
        REGISTRATION_KEYS = new HashSet<String>();
        REGISTRATION_KEYS.add("alias");
        REGISTRATION_KEYS.add("auth_username");
        REGISTRATION_KEYS.add("display_name");
        REGISTRATION_KEYS.add("nickname");
        REGISTRATION_KEYS.add("password");
        REGISTRATION_KEYS.add("username");
    }

    /*
     * Codec
     */
    static {
        CODEC_KEYS = new HashSet<>();
        CODEC_KEYS.add("amr_wb_be");
        CODEC_KEYS.add("amr_wb_oa");
        CODEC_KEYS.add("amr_be");
        CODEC_KEYS.add("amr_oa");
        CODEC_KEYS.add("g722");
        CODEC_KEYS.add("g7221");
        CODEC_KEYS.add("g711a");
        CODEC_KEYS.add("g711u");
        CODEC_KEYS.add("g726_32");
        CODEC_KEYS.add("g729a");
        CODEC_KEYS.add("ilbc");
        CODEC_KEYS.add("cn");
        CODEC_KEYS.add("dtmf_relay");
        CODEC_KEYS.add("dtmf_relay_16k");
        CODEC_KEYS.add("security");
        CODEC_KEYS.add("redundancy");
        CODEC_KEYS.add("h264");
        CODEC_KEYS.add("h263");
    }

    /*
     * Service
     */
    static {
        SERVICE_KEYS = new HashSet<String>();
        SERVICE_KEYS.add("use_oma_cpm");
        SERVICE_KEYS.add("domain");
        SERVICE_KEYS.add("realm");
        SERVICE_KEYS.add("proxy");
        SERVICE_KEYS.add("outbound_proxy");
        SERVICE_KEYS.add("chat_server");
        SERVICE_KEYS.add("xcap_root");
        SERVICE_KEYS.add("joyn_folder_path");
        SERVICE_KEYS.add("wifiSignalling");
        SERVICE_KEYS.add("psSignalling");
    }

    /*
     * SIP
     */
    static {
        SIP_KEYS = new HashSet<String>();
        // These SIP keys mix upper and lower case and include a hyphen. Callers must pass them
        // spelled exactly like this to get 3.
        SIP_KEYS.add("Keep_Alive_Enabled");
        SIP_KEYS.add("Timer_T1");
        SIP_KEYS.add("Timer_T2");
        SIP_KEYS.add("Timer_T4");
        SIP_KEYS.add("RegRetryBaseTime");
        SIP_KEYS.add("RegRetryMaxTime");
        SIP_KEYS.add("Q-Value");
        SIP_KEYS.add("session_refresh_method");
    }

    /**
     * Returns the provisioning type for a key: 5 capability, 1 registration, 2 codec,
     * 4 service, 3 SIP, 0 undefined.
     */
    protected static int setParameterType(String key) {
        // The checks run in this order, so if a key were in two sets it would get the earlier
        // set's number. None of the keys listed above appears in more than one set. For example,
        // "g729a" misses the capability and registration sets and returns 2 at the codec check.
        if (CAPABILITY_KEYS.contains(key)) {
            return 5;
        }

        if (REGISTRATION_KEYS.contains(key)) {
            return 1;
        }

        if (CODEC_KEYS.contains(key)) {
            return 2;
        }

        if (SERVICE_KEYS.contains(key)) {
            return 4;
        }

        if (SIP_KEYS.contains(key)) {
            return 3;
        }

        // Any key not in a set falls through to 0. That includes null, because
        // HashSet.contains(null) returns false, and keys that differ only in case, so "timer_t1"
        // returns 0 while "Timer_T1" returns 3.
        return 0;
    }
}

/*
 * Builds an Android Bundle of string, boolean and int settings for one SIP account. createBundle
 * starts from an empty Bundle and hands it to updateBundle, which writes the caller's credentials
 * and display name next to fixed server addresses, codec flags and messaging feature switches.
 * updateBundle can also refresh an existing Bundle; it writes into that same object and returns
 * it. The class holds no state.
 */
package com.talvono.authenticators.activity.model;

import android.os.Bundle;
import android.text.TextUtils;

/**
 * Account configuration bundle for the hosted cloud SIP server.
 */
public final class D2CloudBundle {
    /**
     * Private, so the class cannot be instantiated from outside and is reached through its static
     * methods.
     */
    private D2CloudBundle() {
    }

    public static Bundle createBundle(String username, String password, String displayName) {
        Bundle config = new Bundle();
        // updateBundle returns the same Bundle it was given, so this reassignment leaves config
        // pointing at the same object.
        config = updateBundle(config, username, password, displayName);

        return config;
    }

    /**
     * Mutates and returns config. Keys written here replace any earlier values, and keys not
     * written stay as they were. A null config throws NullPointerException at the first put.
     */
    public static Bundle updateBundle(Bundle config, String username, String password, String displayName) {
        // TextUtils.isEmpty is true for both null and "", so a null argument is stored as an empty
        // string rather than failing.
        if (TextUtils.isEmpty(username))
            username = "";
        if (TextUtils.isEmpty(password))
            password = "";

        if (TextUtils.isEmpty(displayName))
            displayName = "";

        // Only this key gets the domain suffix: username "1001" gives "1001@sip-alpha.example"
        // here but plain "1001" for xcap_auth_username, and an empty username still yields
        // "@sip-alpha.example".
        config.putString("auth_username", username + "@sip-alpha.example");
        config.putString("xcap_auth_username", username);
        config.putString("xcap_password", password);

        config.putString("display_name", displayName);
        config.putString("nickname", displayName);

        config.putBoolean("receive_presence", true);

        config.putString("domain", "sip-alpha.example");

        config.putString("outbound_proxy", "edge.sip-alpha.example:9933");

        config.putString("proxy", "sip-alpha.example");

        config.putString("chat_server", "sip:Conference-Factory@sip-alpha.example");
        config.putString("conf_server_uri", "sip:Conference-Factory@sip-alpha.example");

        config.putString("xcap_root", "http://xcap.media-host.example:80/services");

        config.putString("wifiSignalling", "SIPoTCP");
        config.putString("psSignalling", "SIPoTCP");

        config.putBoolean("amr_be", true);
        config.putBoolean("amr_oa", true);
        config.putBoolean("amr_wb_be", true);
        config.putBoolean("amr_wb_oa", true);
        config.putBoolean("g711u", false);
        config.putBoolean("g729a", true);
        config.putBoolean("h264", true);
        config.putBoolean("cn", false);


        config.putBoolean("dtmf_relay_16k", true);
        config.putBoolean("dtmf_relay", true);

        config.putString("default_scheme", "tel");

        config.putBoolean("force_use_sip_uri", true);

        config.putBoolean("msrps", false);
        config.putBoolean("use_oma_cpm", true);
        config.putBoolean("chat_enabled", true);
        config.putBoolean("ft_enabled", true);
        config.putBoolean("ft_thumbnail_enabled", true);
        config.putBoolean("geoloc_push_enabled", true);
        config.putBoolean("ip_voice_call_enabled", true);
        config.putBoolean("ip_video_call_enabled", true);
        config.putBoolean("image_share_enabled", true);
        config.putBoolean("video_share_enabled", true);

        config.putBoolean("use_presense_capability", false);
        config.putBoolean("social_presence_enabled", false);
        config.putInt("capabilities_discovery_mechanism", 1);
        config.putBoolean("capabilities_discovery_sip_options_fall_back", false);

        config.putBoolean("first_msg_in_invite", false);
        config.putBoolean("standalone_msg_auth", false);

        config.putBoolean("group_chat_recreate_on_focus", true);
        config.putString("session_refresh_method", "REINVITE");

        return config;
    }
}

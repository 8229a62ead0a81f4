/*
 * Fills an Android Bundle with SIP account settings through the same two-step flow as
 * D2CloudBundle: createBundle makes an empty Bundle and updateBundle writes every key into it. It
 * writes the same keys with the same values as D2CloudBundle, except for the sip-beta.example host
 * names and g711u, which is true here. Callers can switch an account between the two servers by
 * calling the other class's updateBundle on the same Bundle, since both write exactly the same key
 * set.
 */
package com.talvono.authenticators.activity.model;

import android.os.Bundle;
import android.text.TextUtils;

/**
 * Account configuration bundle for the development cloud SIP server.
 */
public final class D2DevCloudBundle {
    private D2DevCloudBundle() {
    }

    /**
     * Returns a fresh Bundle filled by updateBundle; nothing is cached between calls.
     */
    public static Bundle createBundle(String username, String password, String displayName) {
        Bundle config = new Bundle();
        config = updateBundle(config, username, password, displayName);

        return config;
    }

    /**
     * Writes into config and returns that same object. Keys already present but not listed below
     * are left as they were. A null config fails with NullPointerException.
     */
    public static Bundle updateBundle(Bundle config, String username, String password, String displayName) {
        if (TextUtils.isEmpty(username))
            username = "";
        if (TextUtils.isEmpty(password))
            password = "";

        // Null and empty display names both become "", and that value goes to display_name and
        // nickname alike.
        if (TextUtils.isEmpty(displayName))
            displayName = "";

        // The server domain is appended to the username, so "1001" is stored as
        // "1001@sip-beta.example", while the xcap username below stays bare.
        config.putString("auth_username", username + "@sip-beta.example");
        config.putString("xcap_auth_username", username);
        config.putString("xcap_password", password);

        config.putString("display_name", displayName);
        config.putString("nickname", displayName);

        config.putBoolean("receive_presence", true);

        config.putString("domain", "sip-beta.example");

        config.putString("outbound_proxy", "edge.sip-beta.example:9933");

        config.putString("proxy", "sip-beta.example");

        config.putString("chat_server", "sip:Conference-Factory@sip-beta.example");
        config.putString("conf_server_uri", "sip:Conference-Factory@sip-beta.example");

        config.putString("xcap_root", "http://xcap.media-host.example:80/services");

        config.putString("wifiSignalling", "SIPoTCP");
        config.putString("psSignalling", "SIPoTCP");

        config.putBoolean("amr_be", true);
        config.putBoolean("amr_oa", true);
        config.putBoolean("amr_wb_be", true);
        config.putBoolean("amr_wb_oa", true);
        // The only codec flag that differs from D2CloudBundle, which sets g711u to false.
        config.putBoolean("g711u", true);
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

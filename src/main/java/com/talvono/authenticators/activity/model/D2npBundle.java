/*
 * Builds the SIP account Bundle for the sip-gamma.example server. As in the other builders,
 * createBundle passes a new Bundle to updateBundle, which writes the settings in place and returns
 * it. Unlike D2CloudBundle, this builder stores the username without a domain suffix. It also
 * reaches the outbound proxy by numeric address and port, and it does not write a g729a key at
 * all.
 */
package com.talvono.authenticators.activity.model;

import android.os.Bundle;
import android.text.TextUtils;

/**
 * Account configuration bundle for the company SIP server.
 */
public final class D2npBundle {
    private D2npBundle() {
    }

    public static Bundle createBundle(String username, String password, String displayName) {
        Bundle config = new Bundle();
        config = updateBundle(config, username, password, displayName);

        return config;
    }

    /**
     * Null or empty credentials become "" before any put. Every key below overwrites an existing
     * value in config, and other keys survive.
     */
    public static Bundle updateBundle(Bundle config, String username, String password, String displayName) {
        if (TextUtils.isEmpty(username))
            username = "";
        if (TextUtils.isEmpty(password))
            password = "";

        if (TextUtils.isEmpty(displayName))
            displayName = "";

        // Stored unchanged, so "1001" stays "1001", whereas D2CloudBundle would store
        // "1001@sip-alpha.example".
        config.putString("auth_username", username);
        config.putString("xcap_auth_username", username);
        config.putString("xcap_password", password);

        config.putString("display_name", displayName);
        config.putString("nickname", displayName);

        config.putBoolean("receive_presence", true);

        config.putString("domain", "sip-gamma.example");

        // An address and port rather than the domain name used for domain and proxy.
        config.putString("outbound_proxy", "203.0.113.25:9672");

        config.putString("proxy", "sip-gamma.example");

        config.putString("chat_server", "sip:Conference-Factory@sip-gamma.example");
        config.putString("conf_server_uri", "sip:Conference-Factory@sip-gamma.example");

        config.putString("xcap_root", "http://xcap.media-host.example:80/services");

        config.putString("wifiSignalling", "SIPoTCP");
        // The two signalling keys differ here: wifiSignalling uses TCP and psSignalling uses UDP.
        config.putString("psSignalling", "SIPoUDP");

        config.putBoolean("amr_be", true);
        config.putBoolean("amr_oa", true);
        config.putBoolean("amr_wb_be", true);
        config.putBoolean("amr_wb_oa", true);
        // No g729a key is written after g711u. A Bundle first filled by D2CloudBundle, which sets
        // g729a true, keeps that value when updated through this class.
        config.putBoolean("g711u", true);

        config.putBoolean("h264", true);
        // Comfort noise is enabled here, whereas both D2 cloud builders set cn to false.
        config.putBoolean("cn", true);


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

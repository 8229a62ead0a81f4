/*
 * Builds the SIP account Bundle for sip-gamma.example, with the same
 * createBundle-then-updateBundle flow as the other builders. It shares its domain with D2npBundle
 * but sends traffic through a different outbound proxy host over TCP. It also sends the first chat
 * message inside the INVITE. No xcap_root or session_refresh_method is written, so an updated
 * Bundle keeps any earlier value for those keys.
 */
package com.talvono.authenticators.activity.model;

import android.os.Bundle;
import android.text.TextUtils;

/**
 * Get username, password and display name. Create a bundle holding the
 * account configuration.
 */
public final class NewpaceDemoBundle {

    private NewpaceDemoBundle() {
    }

    /**
     * Fills a new Bundle through updateBundle and returns it.
     */
    public static Bundle createBundle(String username, String password, String displayName) {
        Bundle config = new Bundle();
        config = updateBundle(config, username, password, displayName);

        return config;
    }

    /**
     * Modifies and returns the given Bundle. Null or empty arguments are stored as "".
     */
    public static Bundle updateBundle(Bundle config, String username, String password, String displayName) {
        if (TextUtils.isEmpty(username))
            username = "";
        if (TextUtils.isEmpty(password))
            password = "";

        if (TextUtils.isEmpty(displayName))
            displayName = "";

        // The username is stored without a domain suffix, so "1001" stays "1001".
        config.putString("auth_username", username);
        config.putString("xcap_auth_username", username);
        config.putString("xcap_password", password);

        config.putString("display_name", displayName);
        config.putString("nickname", displayName);

        config.putBoolean("receive_presence", true);
        config.putString("domain", "sip-gamma.example");
        // The outbound proxy host differs from the domain, and the transport is given as a
        // parameter in the same string.
        config.putString("outbound_proxy", "trial.media-host.example:6000;transport=TCP");
        config.putString("proxy", "sip-gamma.example");

        config.putString("chat_server", "sip:conference-factory@sip-gamma.example");
        config.putString("conf_server_uri", "sip:conference-factory@sip-gamma.example");

        config.putBoolean("amr_wb_be", true);
        config.putBoolean("amr_wb_oa", true);
        config.putBoolean("amr_be", true);
        config.putBoolean("amr_oa", true);
        config.putBoolean("g711u", true);
        config.putBoolean("h264", true);
        config.putBoolean("cn", true);
        config.putBoolean("dtmf_relay", true);
        config.putBoolean("dtmf_relay_16k", true);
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

        // This is the only builder here that sets first_msg_in_invite to true; the others that
        // write it set false.
        config.putBoolean("first_msg_in_invite", true);
        config.putBoolean("standalone_msg_auth", false);
        config.putBoolean("group_chat_recreate_on_focus", true);

        // Placing these puts last has no effect on the result, because Bundle keys are
        // independent.
        config.putString("wifiSignalling", "SIPoTCP");
        config.putString("psSignalling", "SIPoTCP");

        return config;
    }
}

/*
 * Builds the SIP account Bundle for interop-lab.example, with the same
 * createBundle-then-updateBundle flow as the other builders. It writes a smaller key set than the
 * D2 builders: no xcap_root, signalling transports, capability-discovery keys or
 * session_refresh_method. Any of those values already in an updated Bundle therefore remain. The
 * order of the puts does not matter, because each key is independent.
 */
package com.talvono.authenticators.activity.model;

import android.os.Bundle;
import android.text.TextUtils;

/**
 * Account configuration bundle for the interop test SIP server.
 */
public final class InteropBundle {

    /**
     * None of these server type strings is written into the bundle by updateBundle.
     */
    public static final String SERVER_TYPE_IMS_EAP = "ims-eap";
    public static final String SERVER_TYPE_IMS_ENG = "ims-eng";
    public static final String SERVER_TYPE_IMS_ENG2 = "ims-eng2";
    public static final String SERVER_TYPE_ENG3 = "eng3";

    private InteropBundle() {
    }

    /**
     * Always fills a new, empty Bundle, so no keys from a previous account can leak into the
     * result.
     */
    public static Bundle createBundle(String username, String password, String displayName) {
        Bundle config = new Bundle();
        config = updateBundle(config, username, password, displayName);

        return config;
    }

    /**
     * Null or empty arguments become "" first. The Bundle passed in is modified and returned.
     */
    public static Bundle updateBundle(Bundle config, String username, String password, String displayName) {
        if (TextUtils.isEmpty(username))
            username = "";
        if (TextUtils.isEmpty(password))
            password = "";

        if (TextUtils.isEmpty(displayName))
            displayName = "";

        // Both usernames get the domain suffix here: "1001" becomes "1001@interop-lab.example" for
        // auth_username and for xcap_auth_username.
        config.putString("auth_username", username + "@interop-lab.example");
        config.putString("xcap_auth_username", username + "@interop-lab.example");
        config.putString("domain", "interop-lab.example");
        // The transport is set as a parameter inside the proxy string, not through the
        // wifiSignalling or psSignalling keys.
        config.putString("outbound_proxy", "interop-lab.example:5060;transport=TCP");
        config.putString("proxy", "interop-lab.example");

        config.putString("chat_server", "sip:conference-factory@interop-lab.example");
        config.putString("conf_server_uri", "sip:conference-factory@interop-lab.example");

        config.putBoolean("use_oma_cpm", true);

        config.putBoolean("standalone_msg_auth", false);

        config.putString("xcap_password", password);
        config.putString("display_name", displayName);
        config.putString("nickname", displayName);
        config.putBoolean("receive_presence", true);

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
        config.putBoolean("chat_enabled", true);
        config.putBoolean("ft_enabled", true);
        // Thumbnails are off here, while every other builder that writes this key sets it true.
        config.putBoolean("ft_thumbnail_enabled", false);
        config.putBoolean("geoloc_push_enabled", true);
        config.putBoolean("ip_voice_call_enabled", true);
        config.putBoolean("ip_video_call_enabled", true);
        config.putBoolean("image_share_enabled", true);
        config.putBoolean("video_share_enabled", true);

        config.putBoolean("first_msg_in_invite", false);
        config.putBoolean("group_chat_recreate_on_focus", true);

        return config;
    }
}

package com.talvono.authenticators.activity.model;

import android.os.Bundle;
import android.text.TextUtils;

/**
 * Encapsulation of provider-specific configuration data.
 */
public final class AluBundle {
    private AluBundle() {
    }

    /**
     * Create Bundle with provider-specific configuration data.
     *
     * @param username the authentication username
     * @param password the authentication password
     * @param displayName the display name
     * @return Bundle
     */
    public static Bundle createBundle(final String username,
            final String password, final String displayName) {
        return updateBundle(new Bundle(), username, password, displayName);
    }

    /**
     * Update Bundle with provider-specific configuration data. The username, password and
     * display name may be replaced with the specified entries.
     *
     * @param inData the original Bundle
     * @param username the authentication username
     * @param password the authentication password
     * @param displayName the display name
     * @return Bundle used to specify the account properties
     */
    public static Bundle updateBundle(final Bundle inData,
            final String username, final String password,
            final String displayName) {
        // Null and empty inputs become "", so the keys are never missing or null.
        String aUsername = TextUtils.isEmpty(username) ? "" : username;
        String aPassword = TextUtils.isEmpty(password) ? "" : password;
        String aDisplayName = TextUtils.isEmpty(displayName) ? "" : displayName;

        // The username is used unchanged for both SIP and XCAP authentication, with no domain
        // added.
        inData.putString("auth_username", aUsername);
        inData.putString("xcap_auth_username", aUsername);
        inData.putString("xcap_password", aPassword);
        inData.putString("display_name", aDisplayName);
        inData.putString("nickname", aDisplayName);

        inData.putBoolean("receive_presence", true);

        // These fixed values overwrite any values inData already held under the same keys.
        inData.putString("domain", "rcs.vendor-b.example");
        // The outbound proxy carries the port and transport in one string, and TCP matches the
        // signalling set below.
        inData.putString("outbound_proxy", "203.0.113.20:5060;transport=TCP");
        inData.putString("proxy", "rcs.vendor-b.example");

        inData.putString("chat_server", "sip:conf_fact_uri@rcs.vendor-b.example");
        inData.putString("conf_server_uri", "sip:conf_fact_uri@rcs.vendor-b.example");

        inData.putBoolean("amr_wb_be", true);
        inData.putBoolean("amr_wb_oa", true);
        inData.putBoolean("amr_be", true);
        inData.putBoolean("amr_oa", true);
        inData.putBoolean("g711u", true);
        inData.putBoolean("h264", true);
        inData.putBoolean("cn", true);
        inData.putBoolean("dtmf_relay", true);
        inData.putBoolean("dtmf_relay_16k", true);

        // "tel" is the default scheme here, while force_use_sip_uri is still set true.
        inData.putString("default_scheme", "tel");
        inData.putBoolean("force_use_sip_uri", true);
        inData.putBoolean("msrps", false);
        inData.putBoolean("use_oma_cpm", true);
        inData.putBoolean("chat_enabled", true);
        inData.putBoolean("ft_enabled", true);
        inData.putBoolean("ft_thumbnail_enabled", true);
        inData.putBoolean("geoloc_push_enabled", true);
        inData.putBoolean("ip_voice_call_enabled", true);
        inData.putBoolean("ip_video_call_enabled", true);
        
        inData.putBoolean("image_share_enabled", true);
        inData.putBoolean("video_share_enabled", true);

        inData.putBoolean("first_msg_in_invite", true);
        inData.putBoolean("standalone_msg_auth", false);
        inData.putBoolean("group_chat_recreate_on_focus", true);

        // Both Wi-Fi and packet-switched signalling use TCP, matching the proxy's transport.
        inData.putString("wifiSignalling", "SIPoTCP");
        inData.putString("psSignalling", "SIPoTCP");

        return inData;
    }
}

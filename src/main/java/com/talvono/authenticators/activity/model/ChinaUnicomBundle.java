package com.talvono.authenticators.activity.model;

import android.os.Bundle;
import android.text.TextUtils;

/**
 * Encapsulation of provider-specific configuration data.
 */
public final class ChinaUnicomBundle {
    private ChinaUnicomBundle() {
    }

    /**
     * Create Bundle with provider-specific configuration
     * data.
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
     * Update Bundle with provider-specific
     * configuration data. 
     * The username, password and display name may be replaced with the specified entries.
     *
     * @param inData the original Bundle
     * @param username the authentication username
     * @param password the authentication password
     * @param displayName the user's configuration-provided display name
     * @return Bundle used to specify the account properties
     */
    public static Bundle updateBundle(final Bundle inData,
            final String username, final String password,
            final String displayName) {
        // Null or empty inputs become "", so auth_username is "@carrier-c.example" when no
        // username is given.
        String aUsername = TextUtils.isEmpty(username) ? "" : username;
        String aPassword = TextUtils.isEmpty(password) ? "" : password;
        String aDisplayName = TextUtils.isEmpty(displayName) ? "" : displayName;

        // The SIP auth username gets the domain appended; the XCAP username below keeps the
        // username as given.
        inData.putString("auth_username", aUsername + "@carrier-c.example");
        inData.putString("xcap_auth_username", aUsername);
        inData.putString("xcap_password", aPassword);

        inData.putString("display_name", aDisplayName);
        inData.putString("nickname", aDisplayName);

        inData.putBoolean("receive_presence", true);

        // The domain, proxy and auth suffix must agree; change all three together.
        inData.putString("domain", "carrier-c.example");
        inData.putString("outbound_proxy", "203.0.113.30:5060;transport=tcp");
        inData.putString("proxy", "carrier-c.example");

        // No chat_server is set, so any chat_server already in inData is kept.
        inData.putString("conf_server_uri", "sip:conf-factory.ims.mnc01.mcc460.3gppnetwork.org@carrier-c.example");

        // Narrowband AMR, G.711u, comfort noise and 8k DTMF relay are all turned off; only
        // wideband AMR, H.264 and 16k DTMF are left on.
        inData.putBoolean("amr_be", false);
        inData.putBoolean("amr_oa", false);
        inData.putBoolean("amr_wb_be", true);
        inData.putBoolean("amr_wb_oa", true);
        inData.putBoolean("g711u", false);
        inData.putBoolean("h264", true);
        inData.putBoolean("cn", false);
        inData.putBoolean("dtmf_relay_16k", true);
        inData.putBoolean("dtmf_relay", false);

        inData.putString("default_scheme", "sip");
        inData.putBoolean("force_use_sip_uri", false);
        inData.putBoolean("msrps", false);
        // Messaging, file transfer and geolocation are all off; voice, video calls and video share
        // stay on.
        inData.putBoolean("use_oma_cpm", false);
        inData.putBoolean("chat_enabled", false);
        inData.putBoolean("ft_enabled", false);
        inData.putBoolean("ft_thumbnail_enabled", false);
        inData.putBoolean("geoloc_push_enabled", false);
        inData.putBoolean("ip_voice_call_enabled", true);
        inData.putBoolean("ip_video_call_enabled", true);

        inData.putBoolean("image_share_enabled", false);
        inData.putBoolean("video_share_enabled", true);

        inData.putBoolean("use_presense_capability", false);
        inData.putBoolean("social_presence_enabled", false);
        // The stored number 1 is passed on without being interpreted here.
        inData.putInt("capabilities_discovery_mechanism", 1);
        inData.putBoolean("capabilities_discovery_sip_options_fall_back", false);

        inData.putBoolean("first_msg_in_invite", false);
        inData.putBoolean("standalone_msg_auth", false);
        inData.putBoolean("group_chat_recreate_on_focus", false);

        inData.putString("wifiSignalling", "SIPoTCP");
        inData.putString("psSignalling", "SIPoTCP");

        return inData;
    }
}

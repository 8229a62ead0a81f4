package com.talvono.authenticators.activity.model;

import android.os.Bundle;
import android.text.TextUtils;

/**
 * Encapsulation of DH-I specific configuration data.
 */
public final class AbdiBundle {
    private AbdiBundle() {
    }

    /**
     * Create Bundle with DH-I specific configuration data.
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
     * Update Bundle with DH-I specific configuration data. The username, password and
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
        // Null and empty inputs all become "", so the values stored below are never null.
        String aUsername = TextUtils.isEmpty(username) ? "" : username;
        String aPassword = TextUtils.isEmpty(password) ? "" : password;
        String aDisplayName = TextUtils.isEmpty(displayName) ? "" : displayName;

        // Strip a leading '+' and country code '1' to build the auth username
        String authUsername = aUsername;
        // Only usernames longer than one character are rewritten. An empty or one-character
        // username is stored unchanged, with no domain added.
        if (1 < aUsername.length()) {
            String number = aUsername;
            if ('+' == number.charAt(0)) {
                number = number.substring(1);
            }
            // charAt(0) throws if the username was exactly "+1" and this check finds "1"; "+1"
            // therefore fails on the check after it.
            if ('1' == number.charAt(0)) {
                number = number.substring(1);
            }
            authUsername = number + "@private.carrier-a.example";
        }
        
        inData.putString("auth_username", authUsername);
        // The XCAP username keeps the username as given, with no stripping or domain.
        inData.putString("xcap_auth_username", aUsername);
        inData.putString("xcap_password", aPassword);

        inData.putString("display_name", aDisplayName);
        inData.putString("nickname", aDisplayName);

        // Every put overwrites an existing key, so these fixed settings replace whatever inData
        // already had.
        inData.putBoolean("amr_wb_be", true);
        inData.putBoolean("amr_wb_oa", true);
        inData.putBoolean("amr_be", true);
        inData.putBoolean("amr_oa", true);

        inData.putBoolean("receive_presence", true);

        inData.putString("domain", "ims.carrier-a.example");
        inData.putString("outbound_proxy", "203.0.113.10");
        inData.putString("proxy", "sip:ims.carrier-a.example");

        inData.putString("chat_server", "sip:Conference-Factory@ims.carrier-a.example");
        inData.putString("conf_server_uri", "sip:ALU_CONF@ims.carrier-a.example");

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

        inData.putString("wifiSignalling", "SIPoUDP");
        inData.putString("psSignalling", "SIPoUDP");

        return inData;
    }
}

package com.talvono.authenticators.activity.model;

import android.os.Bundle;
import android.text.TextUtils;

/**
 * Encapsulation of generic IMS specific configuration data.
 */
public final class CustomImsBundle {
    private CustomImsBundle() {
    }

    /**
     * Create Bundle with generic IMS specific configuration data.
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
     * Update Bundle with generic IMS specific configuration data. The username, password and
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
        // Null or empty inputs become "", so the user fields are never null.
        String aUsername = TextUtils.isEmpty(username) ? "" : username;
        String aPassword = TextUtils.isEmpty(password) ? "" : password;
        String aDisplayName = TextUtils.isEmpty(displayName) ? "" : displayName;

        inData.putString("auth_username", aUsername);
        inData.putString("xcap_auth_username", aUsername);
        inData.putString("xcap_password", aPassword);

        inData.putString("display_name", aDisplayName);
        inData.putString("nickname", aDisplayName);

        inData.putBoolean("receive_presence", true);

        // This reads outbound_proxy and transport_type from inData, so the caller must put them
        // there first. Without them (a new bundle) the proxy and signalling keys are left unset.
        String proxy = inData.getString("outbound_proxy");
        String transport = inData.getString("transport_type");
        int transportIndex = proxy == null ? -1 : proxy.indexOf(";transport=");
        if (transportIndex >= 0) {
            proxy = proxy.substring(0, transportIndex);
        }
        if (proxy != null && transport != null) {
            inData.putString("outbound_proxy", proxy + ";transport=" + transport);
        }

        inData.putBoolean("amr_wb_be", true);
        inData.putBoolean("amr_wb_oa", true);
        inData.putBoolean("amr_be", true);
        inData.putBoolean("amr_oa", true);
        inData.putBoolean("g711u", true);
        inData.putBoolean("h264", true);
        inData.putBoolean("cn", true);
        inData.putBoolean("dtmf_relay", true);
        inData.putBoolean("dtmf_relay_16k", true);

        // No domain or proxy is set here; those must already be in inData.
        inData.putString("default_scheme", "sip");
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

        // The transport_type value must be spelled to fit the "SIPo" prefix; for example "TCP"
        // gives "SIPoTCP".
        if (transport != null) {
            inData.putString("wifiSignalling", "SIPo" + transport);
            inData.putString("psSignalling", "SIPo" + transport);
        }

        return inData;
    }
}

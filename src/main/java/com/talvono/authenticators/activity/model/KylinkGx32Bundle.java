package com.talvono.authenticators.activity.model;

import android.os.Bundle;
import android.text.TextUtils;

/**
 * Account configuration bundle for the gateway SIP server.
 */
public final class KylinkGx32Bundle {
    private KylinkGx32Bundle() {
    }

    /**
     * Wraps updateBundle around a new Bundle.
     */
    public static Bundle createBundle(String username, String password, String displayName) {
        Bundle config = new Bundle();
        config = updateBundle(config, username, password, displayName);

        return config;
    }

    /**
     * Writes into config and returns it. Null or empty strings are normalised to "" first.
     */
    public static Bundle updateBundle(Bundle config, String username, String password, String displayName) {
        if (TextUtils.isEmpty(username))
            username = "";
        if (TextUtils.isEmpty(password))
            password = "";

        if (TextUtils.isEmpty(displayName))
            displayName = "";

        config.putString("auth_username", username);
        config.putString("xcap_auth_username", username);
        config.putString("xcap_password", password);

        config.putString("display_name", displayName);
        config.putString("nickname", displayName);

        config.putBoolean("receive_presence", true);

        // The domain and the proxy are the numeric address, and the outbound proxy adds port 5070.
        config.putString("domain", "203.0.113.29");

        config.putString("outbound_proxy", "203.0.113.29:5070");
        config.putString("proxy", "203.0.113.29");

        // The conference factory is on the sip-alpha.example host, the same URI D2CloudBundle
        // writes, not on the address used above.
        config.putString("chat_server", "sip:Conference-Factory@sip-alpha.example");
        config.putString("conf_server_uri", "sip:Conference-Factory@sip-alpha.example");

        config.putString("xcap_root", "http://xcap.media-host.example:80/services");

        // Both signalling keys use UDP, while D2CloudBundle uses TCP for both.
        config.putString("wifiSignalling", "SIPoUDP");
        config.putString("psSignalling", "SIPoUDP");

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

        config.putString("session_refresh_method", "REINVITE");

        return config;
    }
}

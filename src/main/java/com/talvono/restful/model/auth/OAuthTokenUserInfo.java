/*
 * Reads role and id values out of an access token by Base64-decoding its second dot-separated
 * segment and mapping the resulting JSON onto this class with Gson. Any failure is logged and
 * yields null instead of an exception, so callers must check the result for null.
 */
package com.talvono.restful.model.auth;

import android.util.Base64;

import com.talvono.logutil.D2Log;
import com.google.gson.Gson;

public class OAuthTokenUserInfo {

    public String role;
    public String uid;
    public String ouid;
    public String bid;


    public static class Roles {
        public static String admin = "admin";
        public static String user = "user";
        public static String guest = "guest";
    }

    public static OAuthTokenUserInfo parseTokenUserInfo(final String access_token) {
        try {
            // A token with no dot leaves split one element long, so split[1] throws and the catch
            // returns null; a null token fails the same way.
            String[] split = access_token.split("\\.");
            String base64EncodedBody = split[1];
            // Maps the URL-safe Base64 alphabet back to the standard one that Base64.DEFAULT
            // decodes; e.g. "a-b_" becomes "a+b/".
            base64EncodedBody = base64EncodedBody.replace('-', '+');
            base64EncodedBody = base64EncodedBody.replace('_', '/');

            byte[] data = Base64.decode(base64EncodedBody, Base64.DEFAULT);
            String body = new String(data);

            Gson gson = new Gson();
            // Gson fills the fields whose names match JSON keys; keys that are absent leave fields
            // null, and extra keys are ignored.
            OAuthTokenUserInfo userInfo = gson.fromJson(body, OAuthTokenUserInfo.class);

            return userInfo;

        } catch (Exception e) {
            D2Log.e("OAuthTokenUserInfo", "parseTokenUserInfo error:" + e.getMessage());
            return null;
        }
    }
}

/*
 * Collects the fixed strings of an authentication exchange (endpoint paths, form parameter names
 * and constant values) and static helpers that turn call arguments into parameter or header maps,
 * one helper per request kind. Each helper builds a new HashMap, so a caller can change the result
 * without touching shared state. The abstract class itself is a Volley request whose parsed result
 * is an OAuthResponse. Callers pass the HTTP method and URL, subclasses implement
 * parseNetworkResponse, and this base turns off response caching and forwards successful results
 * to the listener given at construction, while errors go to the error listener kept by the Volley
 * base.
 */
package com.talvono.restful.model.auth;

import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;

import java.util.HashMap;
import java.util.Map;

public abstract class OAuthRequest extends Request<OAuthResponse> {

    private static final String TAG = "OAuthRequest";

    /**
     * Receives only successful, parsed responses; failures reach the error listener held by the
     * Volley base class instead.
     */
    private final Response.Listener<OAuthResponse> mListener;

    /**
     * Fixed values sent inside the parameter maps below; several share a string with a key, e.g.
     * "code" is both responseTypeCode and PARAM_AUTH_CODE, and "refresh_token" is both
     * grantRefreshToken and PARAM_REFRESH_TOKEN.
     */
    public static final String appID = "lynx";
    public static final String androidOS = "Android";
    public static final String responseTypeCode = "code";
    public static final String clientType = "confidential";
    public static final String messagingScope = "messaging";
    public static final String grantAuthCode = "authorization_code";
    public static final String grantRefreshToken = "refresh_token";
    /**
     * The trailing space matters: buildLogoutHeaders appends the token directly, giving "Bearer
     * abc" for token "abc".
     */
    public static final String authorizationBearer = "Bearer ";

    /**
     * Endpoint paths with no scheme or host, so a base URL has to be put in front of them before
     * use.
     */
    public static final String AUTH_CLIENT_ID = "/authn/v1/clientId";
    public static final String AUTH_SMS_CODE = "/authn/v1/smsCode";
    public static final String AUTH_SMS_ACCESS = "/authn/v1/smsAccess";
    public static final String AUTH_TOKEN = "/authz/v1/token";
    public static final String AUTH_CODE = "/authn/v1/login";
    public static final String AUTH_USER = "/authn/v1/user";
    public static final String AUTH_LOGOUT = "/authn/v1/logout";

    public static final String PARAM_GRANT_TYPE = "grant_type";
    public static final String PARAM_CLIENT_ID = "client_id";
    public static final String PARAM_RESPONSE_TYPE = "response_type";
    public static final String PARAM_SCOPE = "scope";
    public static final String PARAM_AUTH_CODE = "code";
    public static final String PARAM_STATE = "state";
    public static final String PARAM_APP_ID = "application_id";
    public static final String PARAM_CLIENT_TYPE = "client_type";
    public static final String PARAM_REDIRECT_URI = "redirect_uri";
    public static final String PARAM_PASSWORD = "password";
    public static final String PARAM_REFRESH_TOKEN = "refresh_token";
    public static final String PARAM_CLIENT_DESC = "device_description";
    public static final String PARAM_PHONE = "phone";
    public static final String PARAM_PHONE_NUM = "phone_number";
    public static final String PARAM_SMS_CODE = "sms_code";
    public static final String PARAM_USERNAME = "username";
    public static final String PARAM_OU = "ou";
    public static final String PARAM_ACCESS_TOKEN = "access_token";

    public static final String HEADER_AUTHORIZATION = "Authorization";

    /**
     * TextUtils.isEmpty is true for both null and "", so the description key is left out in either
     * case; e.g. state "s1" with description "" gives three entries: application_id=lynx,
     * state=s1, client_type=confidential. HashMap accepts null values, so a null state is stored
     * as a null value rather than rejected.
     */
    public static Map<String, String> buildGetClientIdParam(final String state, final String clientDescription) {
        Map<String, String> map = new HashMap<String, String>();
        map.put(PARAM_APP_ID, OAuthRequest.appID);
        map.put(PARAM_STATE, state);
        map.put(PARAM_CLIENT_TYPE, OAuthRequest.clientType);

        if (!TextUtils.isEmpty(clientDescription)) {
            map.put(PARAM_CLIENT_DESC, clientDescription);
        }

        return map;
    }

    /**
     * Despite the name, only the client id and phone number are sent; nothing about a sub-domain
     * is added here.
     */
    public static Map<String, String> buildReqSubDomainParam(final String clientId, final String phone) {
        Map<String, String> map = new HashMap<String, String>();
        map.put(PARAM_CLIENT_ID, clientId);
        map.put(PARAM_PHONE_NUM, phone);
        return map;
    }

    /**
     * The sub-domain goes out under the "state" key, as it also does in the validate, token and
     * refresh builders.
     */
    public static Map<String, String> buildReqSmsCodeParam(final String clientId, final String phone, final String subDomain) {
        Map<String, String> map = new HashMap<String, String>();
        map.put(PARAM_CLIENT_ID, clientId);
        map.put(PARAM_PHONE_NUM, phone);
        map.put(PARAM_STATE, subDomain);
        return map;
    }

    /**
     * Seven entries: the caller's five values plus the fixed response_type "code" and scope
     * "messaging".
     */
    public static Map<String, String> buildValidateSmsCodeParam(final String clientId,
                                                                final String phone,
                                                                final String smsCode,
                                                                final String subDomain,
                                                                final String clientUri) {
        Map<String, String> map = new HashMap<String, String>();
        map.put(PARAM_CLIENT_ID, clientId);
        map.put(PARAM_RESPONSE_TYPE, responseTypeCode);
        map.put(PARAM_SCOPE, messagingScope);
        map.put(PARAM_STATE, subDomain);
        map.put(PARAM_PHONE_NUM, phone);
        map.put(PARAM_SMS_CODE, smsCode);
        map.put(PARAM_REDIRECT_URI, clientUri);
        return map;
    }

    /**
     * Five entries with grant_type "authorization_code"; unlike the refresh builder, no scope is
     * sent.
     */
    public static Map<String, String> buildGetTokenParam(final String code,
                                                         final String clientId,
                                                         final String subDomain,
                                                         final String clientUri) {
        Map<String, String> map = new HashMap<String, String>();
        map.put(PARAM_STATE, subDomain);
        map.put(PARAM_CLIENT_ID, clientId);
        map.put(PARAM_REDIRECT_URI, clientUri);
        map.put(PARAM_GRANT_TYPE, grantAuthCode);
        map.put(PARAM_AUTH_CODE, code);
        return map;
    }

    /**
     * Six entries with grant_type "refresh_token"; the token argument goes under the refresh_token
     * key and the messaging scope is added.
     */
    public static Map<String, String> buildRefreshTokenParam(final String token,
                                                             final String clientId,
                                                             final String subDomain,
                                                             final String clientUri) {
        Map<String, String> map = new HashMap<String, String>();
        map.put(PARAM_REFRESH_TOKEN, token);
        map.put(PARAM_CLIENT_ID, clientId);
        map.put(PARAM_STATE, subDomain);
        map.put(PARAM_SCOPE, OAuthRequest.messagingScope);
        map.put(PARAM_REDIRECT_URI, clientUri);
        map.put(PARAM_GRANT_TYPE, OAuthRequest.grantRefreshToken);
        return map;
    }

    /**
     * Puts the token in the form body; buildLogoutHeaders builds the same token into an
     * Authorization header.
     */
    public static Map<String, String> buildLogoutParam(final String token) {
        Map<String, String> map = new HashMap<String, String>();
        map.put(PARAM_ACCESS_TOKEN, token);
        return map;
    }

    public static Map<String, String> buildLogoutHeaders(final String token) {
        Map<String, String> headers = new HashMap<String, String>();
        // String concatenation turns a null token into "Bearer null" rather than throwing.
        headers.put(HEADER_AUTHORIZATION, authorizationBearer + token);
        return headers;
    }


    /**
     * Turning off caching stops Volley from storing these responses or serving them again from its
     * cache.
     */
    public OAuthRequest(int method, String url, Response.Listener<OAuthResponse> listener,
           Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        setShouldCache(false);
        mListener = listener;
    }

    /**
     * Volley calls this on its delivery thread, the main thread by default, only after
     * parseNetworkResponse returned a success; a null listener makes this call throw.
     */
    @Override
    protected void deliverResponse(OAuthResponse response) {
        mListener.onResponse(response);
    }
}

/*
 * Runs a phone-number sign-in against the auth server as chains of asynchronous requests, where
 * each step starts the next from its success callback and sends any error straight to the caller's
 * listener. RequestSmsCode fetches a client id, then the user's subdomain, then asks for an SMS
 * code. Login later validates that code and trades the returned code for a token. The flows are
 * linked by a static map keyed by phone number, so Login works only after RequestSmsCode succeeded
 * for that number. Every URL is built from SharedVariables.mServerAddress at call time, and the
 * subdomain step may replace that address.
 */
package com.talvono.provisioning.libs.oauth2;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.talvono.csi.sdk.AccountUtils;
import com.talvono.logutil.D2Log;
import com.talvono.restful.ResponseListener;
import com.talvono.restful.RestfulManager;
import com.talvono.restful.model.Response;
import com.talvono.restful.model.RestfulError;
import com.talvono.restful.model.auth.OAuthRequest;
import com.talvono.restful.model.auth.OAuthResponse;
import com.talvono.shared.utils.SharedVariables;

import java.util.HashMap;
import java.util.Map;

public class OAuth2 {
    private static final String TAG = OAuth2.class.getSimpleName();

    /**
     * Holds client_id, state and phone_number per phone number, written after a successful SMS
     * request and read by Login; it is static, so all callers share it.
     */
    private static HashMap<String, Bundle> mOAuthSmsReqBundle = new HashMap<>();
    private volatile static OAuth2 sOauth2 = null;
    private Context mContext;
    /**
     * Static but set in the constructor, which runs once, so it keeps the manager obtained with
     * the first context given.
     */
    private volatile static RestfulManager restfulApi;

    /**
     * The context matters only on the first call, which creates the instance; later calls may pass
     * null and get the same object, and any later context is ignored. A first call with a null
     * context throws.
     */
    public static synchronized OAuth2 getInstance(Context context) {
        if (sOauth2 == null && context == null) {
            throw new IllegalArgumentException("OAuth2 has NOT been initialized.");
        }
        if (sOauth2 == null) {
            sOauth2 = new OAuth2(context);
            D2Log.d(TAG, "OAuth2 is initialized.");
        }
        return sOauth2;
    }

    private OAuth2(Context context) {
        mContext = context;
        restfulApi = RestfulManager.getInstance(context);
    }

    public void RequestSmsCode(final String phoneNumber, String userAgent,
            final ResponseListener<OAuthResponse> listener) {
        // The device state is read once and passed through the client id, subdomain and SMS code
        // steps, then stored for Login, so one sign-in uses a single state value.
        final String state = AccountUtils.getOAuth2DeviceState(mContext);
        getClientId(state, userAgent,
                new ResponseListener<OAuthResponse>() {
                    @Override
                    public void onResponse(Response<OAuthResponse> response) {
                        // A null body means there is no client id, so the chain stops here with an
                        // error instead of calling getSubDomain.
                        if (response.getBody() != null) {
                            getSubDomain(response.getBody().client_id, phoneNumber, state, listener);
                        } else {
                            listener.onError(new RestfulError("empty client id", ""));
                        }
                    }

                    @Override
                    public void onError(RestfulError error) {
                        listener.onError(error);
                    }
                });
    }

    private void getClientId(String state, String userAgent,
            final ResponseListener<OAuthResponse> listener) {
        // The base address is read on each call, so this URL reflects any subdomain switch made
        // earlier in the process.
        String getClientIDUrl = SharedVariables.mServerAddress + "/authn/v1/clientId";
        restfulApi.makeOAuthRequest(new ResponseListener<OAuthResponse>() {
            @Override
            public void onResponse(Response<OAuthResponse> response) {
                if (response.getBody() != null) {
                    D2Log.d(TAG, SharedVariables.mServerAddress + " getClientId onResponse:" + response
                            .getResultCode()
                            + " clientID:" + response.getBody().client_id);
                    listener.onResponse(response);
                } else {
                    listener.onError(new RestfulError("Response Body empty", ""));
                }
            }

            @Override
            public void onError(RestfulError error) {
                D2Log.d(TAG, SharedVariables.mServerAddress + " getClientId onError:" + error.resultCode + " msg:" + error.getMessage());
                listener.onError(error);
            }
        }, getClientIDUrl, null, OAuthRequest.buildGetClientIdParam(state, userAgent));
    }

    private void getSubDomain(final String clientId, final String phoneNumber, final String state,
            final ResponseListener<OAuthResponse> listener) {
        String url = SharedVariables.mServerAddress + "/authn/v1/user";
        restfulApi.makeOAuthRequest(new ResponseListener<OAuthResponse>() {
            @Override
            public void onResponse(Response<OAuthResponse> response) {
                if (response.getBody() != null) {
                    D2Log.d(TAG, "getSubDomain onResponse:" + response.getResultCode() + " subdomain:" + response.getBody().subdomain);
                    if (!TextUtils.isEmpty(response.getBody().subdomain)) {
                        D2Log.d(TAG, "SharedVariables.getServerURL:" + SharedVariables.getServerURL(response.getBody().subdomain));
                        // Replaces the shared base address for every later request, including the
                        // SMS code request sent next, whose URL is built only after this
                        // assignment.
                        SharedVariables.mServerAddress = SharedVariables.getServerURL(response.getBody().subdomain);
                    }
                }
                // Runs whether or not a subdomain came back, even when the body is null; only a
                // non-empty subdomain changes the server address.
                requestSmsCode(clientId, phoneNumber, state, listener);
            }

            @Override
            public void onError(RestfulError error) {
                D2Log.d(TAG, "getSubDomain onError:" + error.resultCode + " msg:" + error.getMessage());
                listener.onError(error);
            }
        }, url, 0, clientId, phoneNumber);

    }

    private void requestSmsCode(final String clientId, final String phoneNumber, final String state,
            final ResponseListener<OAuthResponse> listener) {
        String reqSmsCodeUrl = SharedVariables.mServerAddress + "/authn/v1/smsCode";
        // Drops any entry from an earlier request for this number before asking again, so if this
        // request fails, Login reports a missing bundle instead of reusing an old client id and
        // state.
        mOAuthSmsReqBundle.remove(phoneNumber);
        restfulApi.makeOAuthRequest(new ResponseListener<OAuthResponse>() {
            @Override
            public void onResponse(Response<OAuthResponse> response) {
                D2Log.d(TAG, "requestSmsCode onResponse:" + response.getResultCode());
                Bundle bundle = new Bundle();
                bundle.putString("client_id", clientId);
                bundle.putString("state", state);
                bundle.putString("phone_number", phoneNumber);
                // Stored only on success; a repeat request for the same number replaces the entry.
                mOAuthSmsReqBundle.put(phoneNumber, bundle);
                listener.onResponse(response);
            }

            @Override
            public void onError(RestfulError error) {
                D2Log.d(TAG, "requestSmsCode onError:" + error.resultCode + " msg:" + error.getMessage());
                listener.onError(error);
            }
        }, reqSmsCodeUrl, null, OAuthRequest.buildReqSmsCodeParam(clientId, phoneNumber, state));
    }

    public void Login(final String phoneNumber,
            final String smsCode,
            final ResponseListener<OAuthResponse> listener) {
        // The lookup needs the exact phone number string used in RequestSmsCode; the same number
        // written another way finds no bundle.
        Bundle bundle = mOAuthSmsReqBundle.get(phoneNumber);
        if (bundle == null) {
            D2Log.e(TAG, "Login missing previous sms request bundle");
            listener.onError(new RestfulError("MISSING SMS REQUEST BUNDLE", ""));
            return;
        }

        final String clientId = bundle.getString("client_id");
        final String state = bundle.getString("state");
        // The same value goes to both validateSmsCode and getToken, so both requests send a
        // matching redirect URI.
        final String redirectUri = "https://account.provider.example";
        validateSmsCode(phoneNumber,
                smsCode,
                clientId,
                state,
                redirectUri,
                new ResponseListener<OAuthResponse>() {
                    @Override
                    public void onResponse(Response<OAuthResponse> response) {
                        // The code from the validation response feeds the token exchange, while
                        // the client id and state come from the stored bundle.
                        getToken(response.getBody().code, clientId, state, redirectUri,
                                new ResponseListener<OAuthResponse>() {
                                    @Override
                                    public void onResponse(Response<OAuthResponse> response) {
                                        OAuthResponse oAuthResponse = response.getBody();
                                        // Copies the client id into the token response so the
                                        // caller holds it with the token, as a later refreshToken
                                        // call needs it.
                                        oAuthResponse.client_id = clientId;
                                        response.setBody(oAuthResponse);
                                        D2Log.d(TAG, "Login succeeds");
                                        listener.onResponse(response);
                                    }

                                    @Override
                                    public void onError(RestfulError error) {
                                        listener.onError(error);
                                    }
                                });
                    }

                    @Override
                    public void onError(RestfulError error) {
                        listener.onError(error);
                    }
                });
    }

    private void validateSmsCode(String phoneNumber,
            String smsCode,
            String clientId,
            String state,
            String redirectUri,
            final ResponseListener<OAuthResponse> listener) {
        // Sends the phone number, SMS code, stored client id and state, and the redirect URI; the
        // response body supplies the code that Login passes to getToken.
        String validateSmsCodeUrl = SharedVariables.mServerAddress + "/authn/v1/smsAccess";
        restfulApi.makeOAuthRequest(new ResponseListener<OAuthResponse>() {
            @Override
            public void onResponse(Response<OAuthResponse> response) {
                D2Log.d(TAG, "validateSmsCode onResponse:" + response.getResultCode());
                listener.onResponse(response);
            }

            @Override
            public void onError(RestfulError error) {
                D2Log.d(TAG, "validateSmsCode onError:" + error.resultCode + " msg:" + error.getMessage());
                listener.onError(error);
            }
        }, validateSmsCodeUrl, null, OAuthRequest.buildValidateSmsCodeParam(clientId, phoneNumber, smsCode, state, redirectUri));
    }

    private void getToken(String code,
            String clientId,
            String state,
            String redirectUri,
            final ResponseListener<OAuthResponse> listener) {
        String url = SharedVariables.mServerAddress + "/authz/v1/token";
        restfulApi.makeOAuthRequest(new ResponseListener<OAuthResponse>() {
            @Override
            public void onResponse(Response<OAuthResponse> response) {
                D2Log.d(TAG, "getToken onResponse:" + response.getResultCode()
                        + " expires_in:" + response.getBody().expires_in);
                listener.onResponse(response);
            }

            @Override
            public void onError(RestfulError error) {
                D2Log.d(TAG, "getToken onError:" + error.getMessage());
                listener.onError(error);
            }
        }, url, null, OAuthRequest.buildGetTokenParam(code, clientId, state, redirectUri));
    }

    /**
     * Public and separate from the Login chain, so the caller must supply the client id, state and
     * redirect URI it kept from the sign-in.
     */
    public void refreshToken(String clientId,
            String refreshToken,
            String state,
            String redirectUri,
            final ResponseListener<OAuthResponse> listener) {
        // Uses the same token endpoint as getToken; only the parameters built by
        // buildRefreshTokenParam differ.
        String url = SharedVariables.mServerAddress + "/authz/v1/token";
        restfulApi.makeOAuthRequest(new ResponseListener<OAuthResponse>() {
            @Override
            public void onResponse(Response<OAuthResponse> response) {
                D2Log.d(TAG, "refreshToken onResponse:" + response.getResultCode()
                        + " expires_in:" + response.getBody().expires_in);
                listener.onResponse(response);
            }

            @Override
            public void onError(RestfulError error) {
                D2Log.d(TAG, "refreshToken onError:" + error.getMessage());
                listener.onError(error);
            }
        }, url, null, OAuthRequest.buildRefreshTokenParam(clientId, refreshToken, state, redirectUri));
    }

    public void logout(String token, final ResponseListener<OAuthResponse> listener) {
        String url = SharedVariables.mServerAddress + "/authn/v1/logout";
        // The token is sent both in a Bearer Authorization header and in the logout parameters.
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Authorization", "Bearer " + token);
        restfulApi.makeOAuthRequest(new ResponseListener<OAuthResponse>() {
            @Override
            public void onResponse(Response<OAuthResponse> response) {
                D2Log.d(TAG, SharedVariables.mServerAddress + " logout successfully");
                listener.onResponse(response);
            }

            @Override
            public void onError(RestfulError error) {
                D2Log.d(TAG, SharedVariables.mServerAddress + " logout onError:" + error.resultCode + " msg:" + error.getMessage());
                listener.onError(error);
            }
        }, url, headers, OAuthRequest.buildLogoutParam(token));
    }

    /**
     * Sends the same user request as getSubDomain but passes the response through unchanged,
     * without switching the server address or continuing to the SMS code step.
     */
    public void fetchSubDomain(String clientId, String phoneNumber,
            final ResponseListener<OAuthResponse> listener) {
        String userAddress = SharedVariables.mServerAddress + "/authn/v1/user";
        restfulApi.makeOAuthRequest(new ResponseListener<OAuthResponse>() {
            @Override
            public void onResponse(Response<OAuthResponse> response) {
                listener.onResponse(response);
            }

            @Override
            public void onError(RestfulError error) {
                listener.onError(error);
            }
        }, userAddress, 0, clientId, phoneNumber);
    }
}

/*
 * Registers a push-notification endpoint token with the server by PUTting a JSON wrapper that is
 * built in the constructor. The caller's payloadString becomes the value of a single AcsSetting
 * tagged with a fixed group and type. That setting is placed in a one-item list inside an
 * AcsPushNotificationList, and the whole wrapper is serialized with Gson. getRequest sends the
 * resulting text as the JSON body with a bearer header. parseNetworkResponse runs processResponse
 * and succeeds only on a 200, returning the decoded RegisterPushNotificationResponse.
 */
package com.talvono.restful.task.acs;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.talvono.logutil.D2Log;
import com.talvono.restful.ResponseListener;
import com.talvono.restful.model.acs.AcsPushNotificationList;
import com.talvono.restful.model.acs.AcsRequest;
import com.talvono.restful.model.acs.AcsResponse;
import com.talvono.restful.model.acs.AcsSetting;
import com.talvono.restful.model.acs.RegisterPushNotificationResponse;
import com.talvono.restful.task.BaseTask;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/*
 * Register ACS push notification Task
 * */
public class RegisterPushNotificationTask extends BaseTask<AcsResponse> {
    private static final String TAG = RegisterPushNotificationTask.class.getSimpleName();

    private String mRequestUrl;
    private String mAuthToken;
    private String mPayload;

    public RegisterPushNotificationTask(ResponseListener<AcsResponse> responseListener, String serverUrl, String authToken, String payloadString) {
        super(responseListener);
        mRequestUrl = AcsRequest.RegisterPushNotificationUrl.build(serverUrl);
        D2Log.d(TAG, "mRequestUrl:" + mRequestUrl);
        mAuthToken = authToken;

        // Example: a payloadString of "abc" produces JSON whose top key is "pushNotificationList",
        // holding a "pushNotification" array with one setting whose value is "abc" and whose group
        // and type are the constants below.
        RegisterPushNotificationPayloadJson payload = new RegisterPushNotificationPayloadJson();
        payload.pushNotificationList = new AcsPushNotificationList();
        // The list always holds exactly one setting, added further down.
        payload.pushNotificationList.pushNotification = new ArrayList<>();
        AcsSetting acsSetting = new AcsSetting();
        acsSetting.group = RegisterPushNotificationPayloadJson.GROUP;
        acsSetting.type = RegisterPushNotificationPayloadJson.TYPE;
        acsSetting.value = payloadString;
        payload.pushNotificationList.pushNotification.add(acsSetting);


        Gson gson = new Gson();
        // Serialized once here, so the request body is fixed for the life of the task.
        mPayload = gson.toJson(payload);
    }

    @Override
    protected final Request getRequest() {
        return new AcsRequest(Request.Method.PUT, mRequestUrl, mResponseListener, mErrorListener) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> paramMap = new HashMap<>();
                paramMap.put("Authorization", "Bearer " + mAuthToken);
                return paramMap;
            }

            @Override
            protected Response<AcsResponse> parseNetworkResponse(NetworkResponse response) {
                processResponse(response);

                // Only a 200 yields success; every other status, 204 included, becomes a
                // ParseError.
                if (mResponse.getResultCode() == HttpURLConnection.HTTP_OK) {
                    return Response.success(mResponse.getBody(), HttpHeaderParser.parseCacheHeaders(response));
                }

                return Response.error(new ParseError(response));
            }

            @Override
            public byte[] getBody() {
                try {
                    // A null or empty payload becomes "", which avoids calling getBytes on null.
                    if (TextUtils.isEmpty(mPayload)) {
                        mPayload = "";
                    }
                    // UTF-8 must be supported on every Java platform, so the catch returning null
                    // is not reached in practice.
                    return mPayload.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    return null;
                }
            }

            @Override
            public String getBodyContentType() {
                    return "application/json";
            }
        };
    }

    /**
     * Serves only as the shape Gson serializes; Gson skips the static TYPE and GROUP, so
     * pushNotificationList is the only key in the output.
     */
    private class RegisterPushNotificationPayloadJson{
        public AcsPushNotificationList pushNotificationList;
        /**
         * Fixed tag values that the constructor copies into the setting's type and group.
         */
        public final static String TYPE = "endpoint_token";
        public final static String GROUP = "normal_push_notification";
    }

    /**
     * Parse network response
     *
     * @param response http response
     */
    protected final void processResponse(NetworkResponse response) {
        // The base handling must run before mResponse's result code is read below.
        super.processResponse(response);
        try {

            if (mResponse.getResultCode() == HttpURLConnection.HTTP_OK) {
                String jsonString;
                try {
                    // Decodes with the charset from the headers, or UTF-8 if none is named; an
                    // unsupported name uses the platform default.
                    jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    jsonString = new String(response.data);
                }

                if (!TextUtils.isEmpty(jsonString)) {
                    Gson gson = new Gson();

                    RegisterPushNotificationResponse registerPushNotificationResponse = gson.fromJson(jsonString, RegisterPushNotificationResponse.class);

                    // When Gson returns null, the body keeps whatever the base handling left,
                    // whereas an empty reply clears it.
                    if (registerPushNotificationResponse != null) {
                        mResponse.setBody(registerPushNotificationResponse);
                    }
                } else {
                    mResponse.setBody(null);
                }

            }
        } catch (Exception e) {
            // Failures are caught and passed to D2Log.e, and the status check in
            // parseNetworkResponse still runs.
            D2Log.e(TAG, e.getMessage());
        }
    }
}

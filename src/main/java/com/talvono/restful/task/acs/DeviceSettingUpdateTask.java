/*
 * Sends one device setting to the server as JSON in a PUT and reports the decoded
 * DeviceSettingReponse. The constructor fixes both parts of the request. The URL is the
 * device-setting base URL plus "/" and the setting's id. The payload is the whole AcsSetting
 * serialized by Gson, so later changes to that object do not reach the request. getRequest
 * supplies the payload through getBody with a JSON content type, and parseNetworkResponse succeeds
 * only on a 200, after processResponse has filled mResponse.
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
import com.talvono.restful.model.acs.AcsRequest;
import com.talvono.restful.model.acs.AcsResponse;
import com.talvono.restful.model.acs.AcsSetting;
import com.talvono.restful.model.acs.DeviceSettingReponse;
import com.talvono.restful.task.BaseTask;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

/*
 * Update device specified setting
 * */
public class DeviceSettingUpdateTask extends BaseTask<AcsResponse> {
    private static final String TAG = DeviceSettingUpdateTask.class.getSimpleName();

    private String mRequestUrl;
    private String mAuthToken;
    private String mPayload;

    public DeviceSettingUpdateTask(ResponseListener<AcsResponse> responseListener, String serverUrl, String authToken, AcsSetting deviceSetting) {
        super(responseListener);
        mAuthToken = authToken;
        mRequestUrl = AcsRequest.GetDeviceSettingUrl.build(serverUrl);
        // Example: a base URL B and a setting id of 7 produce "B/7"; a null deviceSetting throws
        // NullPointerException here.
        mRequestUrl += "/" + deviceSetting.id;
        D2Log.d(TAG, "mRequestUrl:"+mRequestUrl);
        Gson gson = new Gson();
        // Serialized once at construction; Gson's default settings leave null fields out of the
        // JSON.
        mPayload = gson.toJson(deviceSetting);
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

                // Only a 200 counts as success; any other reply to the PUT, 204 included, is
                // reported as a ParseError.
                if (mResponse.getResultCode() == HttpURLConnection.HTTP_OK) {
                    return Response.success(mResponse.getBody(), HttpHeaderParser.parseCacheHeaders(response));
                }

                return Response.error(new ParseError(response));
            }

            @Override
            public byte[] getBody() {
                try {
                    // A null or empty payload is replaced by "" so that getBytes is never called
                    // on null and the body is simply empty.
                    if (TextUtils.isEmpty(mPayload)) {
                        mPayload = "";
                    }
                    // UTF-8 is a charset every Java platform must support, so the null return in
                    // the catch is not reached in practice.
                    return mPayload.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    return null;
                }
            }

            @Override
            public String getBodyContentType() {
                    // Matches the JSON text that Gson produced in the constructor.
                    return "application/json";
            }
        };
    }

    /**
     * Parse network response
     *
     * @param response http response
     */
    protected final void processResponse(NetworkResponse response) {
        super.processResponse(response);
        try {

            if (mResponse.getResultCode() == HttpURLConnection.HTTP_OK) {
                String jsonString;
                try {
                    // Charset comes from the headers, defaulting to UTF-8; an unsupported name
                    // falls back to the platform default.
                    jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    jsonString = new String(response.data);
                }

                if (!TextUtils.isEmpty(jsonString)) {
                    Gson gson = new Gson();

                    DeviceSettingReponse deviceSettingResponse = gson.fromJson(jsonString, DeviceSettingReponse.class);

                    // A null parse result leaves the body as the base handling set it, while an
                    // empty reply explicitly clears it below.
                    if (deviceSettingResponse != null) {
                        mResponse.setBody(deviceSettingResponse);
                    }
                } else {
                    mResponse.setBody(null);
                }

            }
        } catch (Exception e) {
            // Any failure is caught and passed to D2Log.e, and parseNetworkResponse still decides
            // the outcome from the status code.
            D2Log.e(TAG, e.getMessage());
        }
    }
}

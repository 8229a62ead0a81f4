/*
 * Sends an edited setting back with an authenticated PUT to that setting's own URL and reads the
 * updated setting from the reply. The whole AcsSetting is serialized to JSON in the constructor,
 * and getBody sends that text as UTF-8 with an application/json content type. Volley's
 * parseNetworkResponse calls processResponse to store the status and the parsed
 * UserSettingResponse, then delivers only a 200 as success.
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
import com.talvono.restful.model.acs.UserSettingResponse;
import com.talvono.restful.task.BaseTask;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class UserSettingUpdateTask extends BaseTask<AcsResponse> {

    private static final String TAG = UserSettingUpdateTask.class.getSimpleName();

    private String mRequestUrl = null;
    private String mAuthToken = null;
    private String mPayload = null;

    public UserSettingUpdateTask(
        ResponseListener<AcsResponse> listener,
        String baseUrl,
        String authToken,
        AcsSetting setting
    ){
        super(listener);

        mAuthToken = authToken;
        mRequestUrl = AcsRequest.GetUserSettingUrl.build(baseUrl);
        // The target URL is the settings URL plus "/" and the setting's id, so setting must be
        // non-null here.
        mRequestUrl = mRequestUrl + "/" + setting.id;

        D2Log.d(TAG, "mRequestUrl:" + mRequestUrl);

        Gson gson = new Gson();
        // The snapshot is taken now, so fields changed on setting after construction are not sent.
        mPayload = gson.toJson(setting);
    }

    @Override
    protected final Request getRequest() {

        return new AcsRequest(Request.Method.PUT, mRequestUrl, mResponseListener, mErrorListener) {
            /**
             * @return Map of Header fields
             * @throws AuthFailureError
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + mAuthToken);
                return headers;
            }

            @Override
            protected Response<AcsResponse> parseNetworkResponse(NetworkResponse response) {
                processResponse(response);
                if(mResponse.getResultCode() == 200) {
                    // A 200 with an empty or unparsable body still succeeds, carrying whatever
                    // body mResponse holds.
                    return Response.success(mResponse.getBody(), HttpHeaderParser.parseCacheHeaders(response));
                } else {
                    return Response.error(new ParseError(response));
                }
            }

            @Override
            public byte[] getBody() {
                try {
                    // A null payload is replaced with an empty string so the byte conversion below
                    // cannot fail on null.
                    if(TextUtils.isEmpty(mPayload)) {
                        mPayload = "";
                    }
                    return mPayload.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {

                }

                // Reached only if the UTF-8 lookup throws, which the Java platform rules out
                // because every implementation must support it.
                return null;
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }

        };
    }

    @Override
    protected final void processResponse(NetworkResponse response) {
        super.processResponse(response);

        try {
            // Only a 200 reply is parsed.
            if (mResponse.getResultCode() == 200) {
                // handle raw response
                String parsed = "";
                try {
                    parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    parsed = new String(response.data);
                }

                // An empty reply clears the body; a null Gson result leaves any earlier body in
                // place.
                if (0 != parsed.length()) {
                    Gson gson = new Gson();
                    UserSettingResponse entityResponse = gson.fromJson(parsed, UserSettingResponse.class);
                    if (null != entityResponse) {
                        mResponse.setBody(entityResponse);
                    }
                } else {
                    mResponse.setBody(null);
                }
            }

        } catch (Exception e) {
            // Parse exceptions are logged and swallowed, so the caller still receives a 200
            // success.
            D2Log.e(TAG, e.getMessage());
        }
    }

}

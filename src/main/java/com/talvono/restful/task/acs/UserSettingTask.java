/*
 * Fetches user settings with an authenticated GET, either the whole list or a single setting by
 * id, depending on which constructor is used. The constructor fixes both the URL and
 * mSingleSetting, which processResponse later reads to pick the Gson target type. Volley's
 * parseNetworkResponse calls processResponse to record the status and body, then delivers only
 * status 200 as success.
 */
package com.talvono.restful.task.acs;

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
import com.talvono.restful.model.acs.UserSettingListResponse;
import com.talvono.restful.model.acs.UserSettingResponse;
import com.talvono.restful.task.BaseTask;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class UserSettingTask extends BaseTask<AcsResponse> {

    private static final String TAG = UserSettingTask.class.getSimpleName();

    private String mRequestUrl = null;
    private String mAuthToken = null;
    /**
     * Set only by the id constructor; it makes processResponse parse into UserSettingResponse
     * instead of UserSettingListResponse.
     */
    private boolean mSingleSetting = false;

    public UserSettingTask(
        ResponseListener<AcsResponse> listener,
        String baseUrl,
        String authToken
    ){
        super(listener);

        // The list form requests the built settings URL as is.
        mRequestUrl = AcsRequest.GetUserSettingUrl.build(baseUrl);
        mAuthToken = authToken;
    }

    public UserSettingTask(
            ResponseListener<AcsResponse> listener,
            String baseUrl,
            String authToken,
            String settingId
    ){
        super(listener);

        mRequestUrl = AcsRequest.GetUserSettingUrl.build(baseUrl);
        mAuthToken = authToken;
        // The id becomes the last path segment, so id "7" yields the built settings URL followed
        // by "/7".
        mRequestUrl = mRequestUrl + "/" + settingId;

        D2Log.d(TAG, "mRequestUrl:" + mRequestUrl);

        mSingleSetting = true;
    }

    @Override
    protected final Request getRequest() {

        // A plain GET that sends no body, only the authorization header.
        return new AcsRequest(Request.Method.GET, mRequestUrl, mResponseListener, mErrorListener) {
            /**
             * @return Map of Header fields
             * @throws AuthFailureError
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                // The token was fixed at construction, so a task created with an expired token
                // keeps sending it.
                headers.put("Authorization", "Bearer " + mAuthToken);
                return headers;
            }

            @Override
            protected Response<AcsResponse> parseNetworkResponse(NetworkResponse response) {
                // Runs before the status check, since it is what stores the status code and the
                // parsed body.
                processResponse(response);
                if(mResponse.getResultCode() == 200) {
                    return Response.success(mResponse.getBody(), HttpHeaderParser.parseCacheHeaders(response));
                } else {
                    // Non-200 statuses reach the caller through mErrorListener as a ParseError.
                    return Response.error(new ParseError(response));
                }
            }

        };
    }

    @Override
    protected final void processResponse(NetworkResponse response) {
        super.processResponse(response);

        try {
            if (mResponse.getResultCode() == 200) {
                // handle raw response
                String parsed = "";
                try {
                    parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    parsed = new String(response.data);
                }

                if (0 != parsed.length()) {
                    Gson gson = new Gson();
                    // The response shape depends on the request: a list for the collection URL,
                    // one object for the id URL.
                    if(!mSingleSetting) {
                        UserSettingListResponse entityResponse = gson.fromJson(parsed, UserSettingListResponse.class);
                        if (null != entityResponse) {
                            mResponse.setBody(entityResponse);
                        } else {
                            // A null Gson result, as for the JSON literal null, clears the body in
                            // both branches.
                            mResponse.setBody(null);
                        }
                    } else {
                        UserSettingResponse entityResponse = gson.fromJson(parsed, UserSettingResponse.class);
                        if (null != entityResponse) {
                            mResponse.setBody(entityResponse);
                        } else {
                            mResponse.setBody(null);
                        }
                    }
                } else {
                    // An empty 200 body also clears the body, so listeners must handle null.
                    mResponse.setBody(null);
                }
            }

        } catch (Exception e) {
            // Parse failures are only logged; the status stays 200, so the request is still
            // delivered as a success.
            D2Log.e(TAG, e.getMessage());
        }
    }

}

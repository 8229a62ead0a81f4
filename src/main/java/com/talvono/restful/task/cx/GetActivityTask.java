/*
 * Fetches activity data for a branch and account with an authenticated Volley GET and parses the
 * reply as a GetActivityResponse. The constructor fixes the URL and token. parseNetworkResponse
 * first calls processResponse, which fills the shared mResponse with the code, the raw text and
 * the parsed body, then picks a Volley success or error from the result code.
 */
package com.talvono.restful.task.cx;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.talvono.logutil.D2Log;
import com.talvono.restful.ResponseListener;
import com.talvono.restful.model.cx.ActivityRequest;
import com.talvono.restful.model.cx.ActivityResponse;
import com.talvono.restful.model.cx.GetActivityResponse;
import com.talvono.restful.task.BaseTask;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class GetActivityTask extends BaseTask<ActivityResponse> {
    private static final String TAG = GetActivityTask.class.getSimpleName();

    private String mRequestUrl;
    private String mAuthToken;

    public GetActivityTask(final ResponseListener<ActivityResponse> listener, final String serverBaseUrl, final String authToken,
                          final String branchId, final String accountId) {
        super(listener);
        mRequestUrl = ActivityRequest.GetActivityUrl.build(serverBaseUrl, branchId, accountId);
        mAuthToken = authToken;
    }

    @Override
    final protected Request getRequest() {
        return new ActivityRequest(Request.Method.GET, mRequestUrl, mResponseListener, mErrorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // Every request sends the stored token as a bearer credential.
                params.put("Authorization", "Bearer " + mAuthToken);
                return params;
            }

            @Override
            protected Response<ActivityResponse> parseNetworkResponse(NetworkResponse response) {
                // Runs before the code checks because they read mResponse. A 200 returns the body
                // with cache headers, a 204 returns null with no cache entry, and other codes
                // return a ParseError.
                processResponse(response);
                if (mResponse.getResultCode() == 200) {
                    return Response.success(
                            mResponse.getBody(),
                            HttpHeaderParser.parseCacheHeaders(response));
                }
                if (mResponse.getResultCode() == 204) {
                    return Response.success(null, null);
                }
                return Response.error(new ParseError(response));
            }
        };
    }

    @Override
    final protected void processResponse(NetworkResponse response) {
        super.processResponse(response);
        try {
            // Get body string.
            if (mResponse.getResultCode() == 200) {
                String bodyStr;
                try {
                    // Takes the charset from the response headers, defaulting to UTF-8, and falls
                    // back to the platform default if the name is unsupported.
                    bodyStr = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    bodyStr = new String(response.data);
                }

                Gson gson = new Gson();
                if (!TextUtils.isEmpty(bodyStr)) {
                    // Stored before parsing, so the raw reply is kept even when Gson throws.
                    mResponse.setBodyStr(bodyStr);
                    GetActivityResponse body = gson.fromJson(bodyStr, GetActivityResponse.class);
                    // A null parse leaves any earlier body unchanged.
                    if (body != null) {
                        mResponse.setBody(body);
                    }
                } else {
                    mResponse.setBody(null);
                }
            }
        } catch (Exception e) {
            D2Log.e(TAG, e.getMessage());
        }
    }
}

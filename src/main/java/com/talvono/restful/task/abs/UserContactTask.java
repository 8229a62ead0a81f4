/*
 * Fetches a user's contact record with a bearer-authorized GET to a URL built from the user name,
 * and parses the JSON reply into UserContactResponse. parseNetworkResponse calls processResponse,
 * which decodes the body only after the base class has set a 200 result code. The request then
 * succeeds with that body, or fails with a ParseError for any other code. launchRequestNoRetry
 * starts the request through the base class with both of its flags false.
 */
package com.talvono.restful.task.abs;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.talvono.logutil.D2Log;
import com.talvono.restful.ResponseListener;
import com.talvono.restful.model.abs.AbsRequest;
import com.talvono.restful.model.abs.AbsResponse;
import com.talvono.restful.model.abs.UserContactResponse;
import com.talvono.restful.task.BaseTask;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class UserContactTask extends BaseTask<AbsResponse> {
    private static final String TAG = "UserContactTask";

    private String mRequestUrl;
    private String mAuthToken;

    public UserContactTask(ResponseListener<AbsResponse> listener, String userName, String authToken) {
        super(listener);
        // The URL is fixed at construction from userName through AbsRequest.TestUserContactUrl.
        mRequestUrl = AbsRequest.TestUserContactUrl.build(userName);
        mAuthToken = authToken;
    }

    @Override
    protected final Request getRequest() {

        Request request = new AbsRequest(Request.Method.GET, mRequestUrl, mResponseListener, mErrorListener) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + mAuthToken);
                return headers;
            }

            @Override
            protected Response<AbsResponse> parseNetworkResponse(NetworkResponse response) {
                // Last point to stop request processing. The response will be returned from here.
                UserContactTask.this.processResponse(response);
                if (UserContactTask.this.mResponse.getResultCode() == 200) {
                    return Response.success(UserContactTask.this.mResponse.getBody(), HttpHeaderParser.parseCacheHeaders(response));
                } else {
                    return Response.error(new ParseError(response));
                }
            }
        };
        return request;
    }

    @Override
    protected final void processResponse(NetworkResponse response) {
        super.processResponse(response);

        try {
            if (this.mResponse.getResultCode() == 200) {
                String s = null;
                try {
                    // The charset comes from the reply's Content-Type header and defaults to
                    // UTF-8; an unknown charset name falls back to the platform default.
                    s = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    s = new String(response.data);
                }

                if (!TextUtils.isEmpty(s)) {
                    Gson gson = new Gson();
                    UserContactResponse result = gson.fromJson(s, UserContactResponse.class);
                    // Gson returns null for input such as "null", and that case leaves any body
                    // already in mResponse unchanged.
                    if (result != null) {
                        this.mResponse.setBody(result);
                    }
                } else {
                    // An empty reply clears the body, so a 200 with no content succeeds with a
                    // null body.
                    this.mResponse.setBody(null);
                }
            }
        } catch (Exception e) {
            // Malformed JSON ends up here and is only logged; the result code is unchanged, so
            // parseNetworkResponse still reports success with the previous body.
            D2Log.e(TAG, e.getMessage());
        }
    }

    public final void launchRequestNoRetry() {
        launchRequestNoRetry(false, false);
    }
}

/*
 * Loads the groups of one branch with an authenticated GET and reports them as an AbsResponse. The
 * URL is built once from the base URL, OU id, user id and branch id, and each launch creates an
 * AbsRequest carrying a bearer header. processResponse, called from parsing, saves the status and
 * parses a 200 JSON body into mResponse. The status then decides between success and error.
 */
package com.talvono.restful.task.abs;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.toolbox.HttpHeaderParser;
import com.talvono.logutil.D2Log;
import com.talvono.restful.ResponseListener;
import com.talvono.restful.model.abs.AbsRequest;
import com.talvono.restful.model.abs.AbsResponse;
import com.talvono.restful.model.abs.SyncGroupsResponse;
import com.talvono.restful.task.BaseTask;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class SyncGroupsTask extends BaseTask<AbsResponse> {

    private static final String TAG = "SyncGroupsTask";

    private String mRequestUrl;
    private String mAuthToken;

    public SyncGroupsTask(ResponseListener<AbsResponse> listener, String baseUrl, String authToken, String ouId, String userId,
                          String branchId) {
        super(listener);

        mRequestUrl = AbsRequest.SyncGroupsUrl.build(baseUrl, ouId, userId, branchId);
        mAuthToken = authToken;
    }

    @Override
    protected final Request getRequest() {
        return new AbsRequest(Request.Method.GET, mRequestUrl, mResponseListener, mErrorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // Sends the token as-is after the bearer prefix; a null token is sent as "Bearer
                // null".
                params.put(HEADER_AUTH, AUTHZ_BEARER + mAuthToken);
                return params;
            }

            @Override
            protected com.android.volley.Response<AbsResponse> parseNetworkResponse(NetworkResponse response) {
                // Order matters: the status tested next is set only by this call.
                processResponse(response);
                if (mResponse.getResultCode() == 200) {

                    // The body here is the fresh parse, or null or stale if parsing failed.
                    return com.android.volley.Response.success(
                            mResponse.getBody(),
                            HttpHeaderParser.parseCacheHeaders(response));
                } else if (mResponse.getResultCode() == 204) {
                    // For a 204 the listener gets a null body, and no cache entry is stored.
                    return com.android.volley.Response.success(null, null);
                } else {
                    // Any other status that reaches here, say 206, yields a ParseError and the
                    // error callback.
                    return com.android.volley.Response.error(new ParseError(response));
                }
            }
        };
    }

    @Override
    protected final void processResponse(NetworkResponse response) {
        // Storing the status first keeps it even when parsing throws.
        super.processResponse(response);

        try {
            if (mResponse.getResultCode() == 200) {
                String jsonString;
                try {
                    // Takes the charset from the Content-Type header, or UTF-8 if it is absent.
                    jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers, DEFAULT_ENCONDING));
                } catch (UnsupportedEncodingException e) {
                    // If that charset is unsupported, the platform default decodes the bytes.
                    jsonString = new String(response.data);
                }
                if (!TextUtils.isEmpty(jsonString)) {
                    Gson gson = new Gson();
                    final SyncGroupsResponse groupsResponse = gson.fromJson(jsonString, SyncGroupsResponse.class);
                    // Gson gives null for a whitespace-only body, in which case the old body is
                    // kept.
                    if (groupsResponse != null) {
                        mResponse.setBody(groupsResponse);
                    }
                } else {
                    mResponse.setBody(null);
                }
            }
        } catch (Exception e) {
            // Malformed JSON is caught here and just logged.
            D2Log.e(TAG, e.getMessage());
        }
    }
}

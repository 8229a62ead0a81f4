/*
 * Fetches the members of one group through an authenticated GET and hands them over as an
 * AbsResponse. The URL comes from the base URL, OU id, user id and group id, fixed at
 * construction. Each launch builds a new AbsRequest that sends the token as a bearer header.
 * During parsing, processResponse stores the status and turns a 200 JSON body into the body of
 * mResponse. The status then decides between success and error.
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
import com.talvono.restful.model.abs.SyncGroupMembersResponse;
import com.talvono.restful.task.BaseTask;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class SyncGroupMembersTask extends BaseTask<AbsResponse> {

    private static final String TAG = "SyncGroupMembersTask";

    private String mRequestUrl;
    private String mAuthToken;

    public SyncGroupMembersTask(ResponseListener<AbsResponse> listener, String baseUrl, String authToken, String ouId, String userId,
                                String groupId) {
        super(listener);

        mRequestUrl = AbsRequest.SyncGroupMembersUrl.build(baseUrl, ouId, userId, groupId);
        mAuthToken = authToken;
    }

    @Override
    protected final Request getRequest() {
        return new AbsRequest(Request.Method.GET, mRequestUrl, mResponseListener, mErrorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The map holds just the bearer token; concatenating a null token gives the text
                // "Bearer null".
                Map<String, String> params = new HashMap<String, String>();
                params.put(HEADER_AUTH, AUTHZ_BEARER + mAuthToken);
                return params;
            }

            @Override
            protected com.android.volley.Response<AbsResponse> parseNetworkResponse(NetworkResponse response) {
                // This has to come first, since the status checks below read what it stores.
                processResponse(response);
                if (mResponse.getResultCode() == 200) {
                    // Delivers whatever body processResponse left: the fresh parse, or null or an
                    // earlier body when parsing failed.
                    return com.android.volley.Response.success(
                            mResponse.getBody(),
                            HttpHeaderParser.parseCacheHeaders(response));
                } else if (mResponse.getResultCode() == 204) {
                    // A 204 reply succeeds with no body and no cache entry.
                    return com.android.volley.Response.success(null, null);
                } else {
                    // Other statuses that reach parsing, for instance 202, are turned into a
                    // ParseError for the error listener.
                    return com.android.volley.Response.error(new ParseError(response));
                }
            }
        };
    }

    @Override
    protected final void processResponse(NetworkResponse response) {
        // Sets the status before the try block, so a parse failure cannot lose it.
        super.processResponse(response);

        try {
            if (mResponse.getResultCode() == 200) {
                String jsonString;
                try {
                    // Uses the charset named in Content-Type, or UTF-8 when none is given.
                    jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers, DEFAULT_ENCONDING));
                } catch (UnsupportedEncodingException e) {
                    // An unsupported charset name falls back to the platform default.
                    jsonString = new String(response.data);
                }
                if (!TextUtils.isEmpty(jsonString)) {
                    Gson gson = new Gson();
                    final SyncGroupMembersResponse membersResponse = gson.fromJson(jsonString, SyncGroupMembersResponse.class);
                    // A null result, which Gson gives for a whitespace-only body, leaves the
                    // previous body in place.
                    if (membersResponse != null) {
                        mResponse.setBody(membersResponse);
                    }
                } else {
                    mResponse.setBody(null);
                }
            }
        } catch (Exception e) {
            // Bad JSON ends up here and is only logged.
            D2Log.e(TAG, e.getMessage());
        }
    }
}

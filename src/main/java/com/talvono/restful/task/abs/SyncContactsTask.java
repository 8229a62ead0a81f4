/*
 * Fetches contacts with an authenticated GET and delivers them as an AbsResponse. The URL is built
 * once from the base URL, OU id and user id, and each launch makes a fresh AbsRequest with a
 * bearer header. Volley's parse step calls processResponse, which records the status and, for a
 * 200, decodes and parses the JSON into mResponse. parseNetworkResponse then chooses success or
 * error from that status.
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
import com.talvono.restful.model.abs.SyncContactsResponse;
import com.talvono.restful.task.BaseTask;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class SyncContactsTask extends BaseTask<AbsResponse> {

    private static final String TAG = "SyncContactsTask";

    private String mRequestUrl;
    private String mAuthToken;

    public SyncContactsTask(ResponseListener<AbsResponse> listener, String baseUrl,
                            String authToken,
                            String ouId, String userId) {
        super(listener);

        mRequestUrl = AbsRequest.SyncContactsUrl.build(baseUrl, ouId, userId);
        mAuthToken = authToken;
    }

    @Override
    protected final Request getRequest() {
        return new AbsRequest(Request.Method.GET, mRequestUrl, mResponseListener, mErrorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Returns only the Authorization header; with a null token it reads "Bearer null".
                Map<String, String> params = new HashMap<String, String>();
                params.put(HEADER_AUTH, AUTHZ_BEARER + mAuthToken);
                return params;
            }

            @Override
            protected com.android.volley.Response<AbsResponse> parseNetworkResponse(NetworkResponse response) {
                // This must run first, because the branch below reads the status code that
                // processResponse stores.
                processResponse(response);
                if (mResponse.getResultCode() == 200) {
                    // On 200 a failed or empty parse leaves the body null,
                    // or unchanged from an earlier reply.
                    return com.android.volley.Response.success(
                            mResponse.getBody(),
                            HttpHeaderParser.parseCacheHeaders(response));
                } else if (mResponse.getResultCode() == 204) {
                    // A 204 succeeds with a null body and no cache entry.
                    return com.android.volley.Response.success(null, null);
                } else {
                    // Any other status that reaches parsing, such as 201, becomes a ParseError and
                    // goes to the error listener.
                    return com.android.volley.Response.error(new ParseError(response));
                }
            }
        };
    }

    @Override
    protected final void processResponse(NetworkResponse response) {
        // The status is stored before the try, so it survives a parse failure below.
        super.processResponse(response);

        try {
            if (mResponse.getResultCode() == 200) {
                String jsonString;
                try {
                    // The charset comes from the Content-Type header and defaults to UTF-8.
                    jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers, DEFAULT_ENCONDING));
                } catch (UnsupportedEncodingException e) {
                    // An unknown charset name falls back to the platform default charset.
                    jsonString = new String(response.data);
                }

                if (!TextUtils.isEmpty(jsonString)) {
                    Gson gson = new Gson();
                    final SyncContactsResponse contactsResponse = gson.fromJson(jsonString, SyncContactsResponse.class);
                    // Gson returns null for a whitespace-only body; the earlier body then stays.
                    if (contactsResponse != null) {
                        mResponse.setBody(contactsResponse);
                    }
                } else {
                    mResponse.setBody(null);
                }
            }
        } catch (Exception e) {
            // A JSON syntax error lands here and is only logged.
            D2Log.e(TAG, e.getMessage());
        }
    }
}

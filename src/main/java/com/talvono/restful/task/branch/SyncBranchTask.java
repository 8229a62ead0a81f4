/*
 * Requests a branch sync with an authenticated Volley GET and parses the JSON reply as a
 * SyncBranchResponse. The URL and token are fixed at construction. The anonymous request's
 * parseNetworkResponse calls processResponse, which fills the shared mResponse, then maps its
 * result code to a Volley success or error.
 */
package com.talvono.restful.task.branch;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.talvono.logutil.D2Log;
import com.talvono.restful.ResponseListener;
import com.talvono.restful.model.branch.BranchRequest;
import com.talvono.restful.model.branch.BranchResponse;
import com.talvono.restful.model.branch.SyncBranchResponse;
import com.talvono.restful.task.BaseTask;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class SyncBranchTask extends BaseTask<BranchResponse> {
    private static final String TAG = SyncBranchTask.class.getSimpleName();

    private String mRequestUrl;
    private String mAuthToken;

    public SyncBranchTask(final ResponseListener<BranchResponse> listener, final String serverBaseUrl, final String authToken,
            final String branchId) {
        super(listener);
        // Unlike the get task, the branch id is used only to build the URL and is not kept.
        mRequestUrl = BranchRequest.SyncBranchUrl.build(serverBaseUrl, branchId);
        mAuthToken = authToken;
    }

    @Override
    final protected Request getRequest() {
        return new BranchRequest(Request.Method.GET, mRequestUrl, mResponseListener, mErrorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // Each request sends the stored token as a bearer credential.
                params.put("Authorization", "Bearer " + mAuthToken);
                return params;
            }

            @Override
            protected Response<BranchResponse> parseNetworkResponse(NetworkResponse response) {
                // Runs before the checks because they read what processResponse stores in
                // mResponse. A 200 returns the parsed body with cache headers, a 204 returns a
                // null body with no cache entry, and any other code fails with ParseError.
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
                    // Decodes using the response's declared charset, defaulting to UTF-8; an
                    // unsupported charset falls back to the platform default.
                    bodyStr = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    bodyStr = new String(response.data);
                }

                Gson gson = new Gson();
                if (!TextUtils.isEmpty(bodyStr)) {
                    SyncBranchResponse body = gson.fromJson(bodyStr, SyncBranchResponse.class);
                    // A null parse result leaves any earlier body in place rather than clearing
                    // it.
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

/*
 * Fetches branch data with an authenticated Volley GET and turns the JSON reply into a branch
 * response. The constructor fixes the URL, token and branch id. The anonymous request's
 * parseNetworkResponse first calls processResponse to fill the shared mResponse, then reads its
 * result code to choose success or error. Whether a branch id was given decides which body type
 * Gson parses into.
 */
package com.talvono.restful.task.branch;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.talvono.logutil.D2Log;
import com.talvono.restful.ResponseListener;
import com.talvono.restful.model.branch.BranchRequest;
import com.talvono.restful.model.branch.BranchResponse;
import com.talvono.restful.model.branch.GetBranchResponse;
import com.talvono.restful.model.branch.GetSingleBranchResponse;
import com.talvono.restful.task.BaseTask;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class GetBranchTask extends BaseTask<BranchResponse> {
    private static final String TAG = GetBranchTask.class.getSimpleName();

    private String mRequestUrl;
    private String mAuthToken;
    /**
     * Kept only to choose the parse type in processResponse; the id is also passed into the URL
     * builder.
     */
    private String mBranchId;

    public GetBranchTask(final ResponseListener<BranchResponse> listener, final String serverBaseUrl, final String authToken,
            final String branchId) {
        super(listener);
        mBranchId = branchId;
        mRequestUrl = BranchRequest.GetBranchUrl.build(serverBaseUrl, branchId);
        mAuthToken = authToken;
    }

    @Override
    final protected Request getRequest() {
        return new BranchRequest(Request.Method.GET, mRequestUrl, mResponseListener, mErrorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // The header map is rebuilt on each call, so every request carries the stored
                // token as a bearer credential.
                params.put("Authorization", "Bearer " + mAuthToken);
                return params;
            }

            @Override
            protected Response<BranchResponse> parseNetworkResponse(NetworkResponse response) {
                // Must run first, because the checks below read the result code and body that
                // processResponse leaves in mResponse. A 200 returns the body with its cache
                // headers, a 204 succeeds with a null body and no cache entry, and any other code
                // becomes a ParseError.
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

            @Override
            public void deliverError(VolleyError error) {
                // Errors reach a listener only when one was supplied.
                if (mErrorListener != null) {
                    mErrorListener.onErrorResponse(error);
                }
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
                    // Uses the charset from the Content-Type header, or UTF-8 when none is named;
                    // an unsupported name falls back to the platform default.
                    bodyStr = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    bodyStr = new String(response.data);
                }

                Gson gson = new Gson();
                if (!TextUtils.isEmpty(bodyStr)) {
                    // A null or empty branch id parses as GetBranchResponse, and any other id as
                    // GetSingleBranchResponse.
                    if (TextUtils.isEmpty(mBranchId)) {
                        GetBranchResponse body = gson.fromJson(bodyStr, GetBranchResponse.class);
                        if (body != null) {
                            mResponse.setBody(body);
                        }
                    } else {
                        GetSingleBranchResponse body = gson.fromJson(bodyStr, GetSingleBranchResponse.class);
                        if (body != null) {
                            mResponse.setBody(body);
                        }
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

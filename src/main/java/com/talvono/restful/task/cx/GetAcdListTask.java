/*
 * Fetches an ACD list for a branch and account with an authenticated Volley GET and parses the
 * reply into a GetAcdListResponse. The URL and token are fixed at construction.
 * parseNetworkResponse calls processResponse to fill the shared mResponse and then maps its result
 * code to success or error. The raw reply text is stored next to the parsed body.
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
import com.talvono.restful.model.cx.GetAcdListRequest;
import com.talvono.restful.model.cx.GetAcdListResponse;
import com.talvono.restful.task.BaseTask;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class GetAcdListTask extends BaseTask<GetAcdListResponse> {
    private static final String TAG = GetAcdListTask.class.getSimpleName();

    private String mRequestUrl;
    private String mAuthToken;

    public GetAcdListTask(final ResponseListener<GetAcdListResponse> listener, final String serverBaseUrl, final String authToken,
                          final String branchId,  final String accountId) {
        super(listener);
        mRequestUrl = GetAcdListRequest.GetAcdListUrl.build(serverBaseUrl, branchId, accountId);
        mAuthToken = authToken;
    }

    @Override
    final protected Request getRequest() {
        // Logs the full request URL each time a request is built.
        D2Log.d(TAG, "getRequest:" + mRequestUrl);
        return new GetAcdListRequest(Request.Method.GET, mRequestUrl, mResponseListener, mErrorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // Sends the stored token as a bearer credential on every request.
                params.put("Authorization", "Bearer " + mAuthToken);
                return params;
            }

            @Override
            protected Response<GetAcdListResponse> parseNetworkResponse(NetworkResponse response) {
                // Must come first, because the branches below read mResponse as processResponse
                // leaves it. A 200 yields the parsed body with cache headers, a 204 yields null
                // with no cache entry, and anything else becomes a ParseError.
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
                    // The charset comes from the response headers with UTF-8 as the default; if it
                    // is unsupported, the platform default is used.
                    bodyStr = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    bodyStr = new String(response.data);
                }

                Gson gson = new Gson();
                if (!TextUtils.isEmpty(bodyStr)) {
                    // The raw text is saved before parsing, so it is kept even if Gson throws.
                    mResponse.setBodyStr(bodyStr);
                    GetAcdListResponse body = gson.fromJson(bodyStr, GetAcdListResponse.class);
                    // A null parse leaves the previous body in place.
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

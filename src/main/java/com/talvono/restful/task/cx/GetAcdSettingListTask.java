/*
 * Fetches ACD settings for a branch, account and queue with an authenticated Volley GET and parses
 * the JSON into an AcdSettingListResponse. The constructor bakes every query input, including
 * whether queue status is requested, into the URL. parseNetworkResponse runs processResponse to
 * fill the shared mResponse, then turns its result code into success or error. Only a 200 succeeds
 * here.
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
import com.talvono.restful.model.cx.AcdSettingListRequest;
import com.talvono.restful.model.cx.AcdSettingListResponse;
import com.talvono.restful.task.BaseTask;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class GetAcdSettingListTask extends BaseTask<AcdSettingListResponse> {
    private static final String TAG = GetAcdSettingListTask.class.getSimpleName();

    private String mRequestUrl;
    private String mAuthToken;

    public GetAcdSettingListTask(final ResponseListener<AcdSettingListResponse> listener, final String serverBaseUrl, final String authToken,
                          final String branchId, final String accountId, final String queueId, final boolean isIncludeQueueStatus) {
        super(listener);
        // isIncludeQueueStatus only reaches the URL builder; this class does not read it again.
        mRequestUrl = AcdSettingListRequest.GetAcdSettingListUrl.build(serverBaseUrl, branchId, accountId, queueId, isIncludeQueueStatus);
        mAuthToken = authToken;
    }

    @Override
    final protected Request getRequest() {
        D2Log.d(TAG, "getRequest:" + mRequestUrl);
        return new AcdSettingListRequest(Request.Method.GET, mRequestUrl, mResponseListener, mErrorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // Each request carries the stored token as a bearer credential.
                params.put("Authorization", "Bearer " + mAuthToken);
                return params;
            }

            @Override
            protected Response<AcdSettingListResponse> parseNetworkResponse(NetworkResponse response) {
                // processResponse must fill mResponse before the check. There is no 204 branch
                // here, so a 204 and every other non-200 code become a ParseError, while a 200
                // returns the body with cache headers.
                processResponse(response);
                if (mResponse.getResultCode() == 200) {
                    return Response.success(
                            mResponse.getBody(),
                            HttpHeaderParser.parseCacheHeaders(response));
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
                    // Decodes with the header charset or UTF-8 by default, and with the platform
                    // default if that charset is unsupported.
                    bodyStr = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    bodyStr = new String(response.data);
                }

                Gson gson = new Gson();
                if (!TextUtils.isEmpty(bodyStr)) {
                    // The raw text is stored before Gson runs, so it survives a parse failure.
                    mResponse.setBodyStr(bodyStr);
                    AcdSettingListResponse body = gson.fromJson(bodyStr, AcdSettingListResponse.class);
                    if (body != null) {
                        mResponse.setBody(body);
                    }
                    else{
                        mResponse.setBody(null);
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

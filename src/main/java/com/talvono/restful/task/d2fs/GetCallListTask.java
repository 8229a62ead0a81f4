/*
 * Fetches one page of a call list with an authenticated GET and turns the JSON reply into a
 * GetCallListResponse. The constructor fixes the URL and token. Volley then calls
 * parseNetworkResponse on the request from getRequest, which first runs processResponse to decode
 * the body into the shared mResponse and then maps the status code to a success or error. The
 * BaseTask listeners and this parsing all use that one mResponse, so the body stored here is what
 * reaches the caller.
 */
package com.talvono.restful.task.d2fs;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.talvono.logutil.D2Log;
import com.talvono.restful.ResponseListener;
import com.talvono.restful.model.d2fs.GetCallListRequest;
import com.talvono.restful.model.d2fs.GetCallListResponse;
import com.talvono.restful.task.BaseTask;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

public class GetCallListTask extends BaseTask<GetCallListResponse> {
    private static final String TAG = GetCallListTask.class.getSimpleName();

    private String mRequestUrl;
    private String mAuthToken;

    public GetCallListTask(ResponseListener<GetCallListResponse> listener, String scheme, String authHeaderToken, String addr, String offset, String numResults) {
        super(listener);

        // The URL is built once from scheme, address, offset and page size, so every launch of
        // this task instance asks for the same page.
        mRequestUrl = GetCallListRequest.GetCallListUrl.build(scheme, addr, offset, numResults);
        mAuthToken = authHeaderToken;
    }

    @Override
    protected final Request getRequest() {
        D2Log.d(TAG, "getRequest:" + mRequestUrl);

        return new GetCallListRequest(Request.Method.GET, mRequestUrl, mResponseListener, mErrorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The returned map carries only the bearer header; a null token still yields the
                // text "Bearer null".
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + mAuthToken);
                return headers;
            }

            @Override
            protected Response<GetCallListResponse> parseNetworkResponse(NetworkResponse response) {
                processResponse(response);

                Response<GetCallListResponse> rc = null;
                // A 200 returns the parsed body with cache metadata taken from the headers. A 204
                // succeeds with a null body and no cache entry. Any other code, for example 201,
                // becomes a ParseError.
                if (mResponse.getResultCode() == HttpURLConnection.HTTP_OK) {
                    rc = Response.success(mResponse.getBody(), HttpHeaderParser.parseCacheHeaders(response));
                } else if(mResponse.getResultCode() == HttpURLConnection.HTTP_NO_CONTENT) {
                    rc = Response.success(null, null);
                } else {
                    rc = Response.error(new ParseError(response));
                }
                return rc;
            }
        };
    }

    @Override
    protected final void processResponse(NetworkResponse response) {
        super.processResponse(response);

        try {
            if (mResponse.getResultCode() == HttpURLConnection.HTTP_OK) {

                String jsonString;
                try {
                    // The charset comes from the Content-Type header and defaults to UTF-8; an
                    // unsupported charset name falls back to the platform default.
                    jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    jsonString = new String(response.data);
                }

                if (!TextUtils.isEmpty(jsonString)) {
                    GetCallListResponse jsonBody = new Gson().fromJson(jsonString, GetCallListResponse.class);
                    // A null result from Gson leaves whatever body mResponse already held.
                    if (jsonBody != null) {
                        mResponse.setBody(jsonBody);
                    }
                } else {
                    mResponse.setBody(null);
                }

            }
        } catch(Exception e) {
            // Failures such as malformed JSON are only logged, and parseNetworkResponse still goes
            // on to its status check afterwards.
            D2Log.e(TAG, e.getMessage());
        }
    }
}

/*
 * Requests direct-line data for one address with a bearer-token GET and delivers it as a
 * DirectLineResponse. getRequest returns an anonymous DirectLineRequest whose parseNetworkResponse
 * calls this task's processResponse. That call decodes a 200 body with Gson into mResponse and
 * then chooses success or error from the status code. The URL and token are fixed when the task is
 * constructed, and the listeners inherited from BaseTask read the same mResponse that
 * processResponse fills.
 */
package com.talvono.restful.task.directLine;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.talvono.logutil.D2Log;
import com.talvono.restful.ResponseListener;
import com.talvono.restful.model.directLine.DirectLineRequest;
import com.talvono.restful.model.directLine.DirectLineResponse;
import com.talvono.restful.model.directLine.GetDirectLineResponse;
import com.talvono.restful.task.BaseTask;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

public class GetDirectLineTask extends BaseTask<DirectLineResponse> {

    private static final String TAG = GetDirectLineTask.class.getSimpleName();

    private String mRequestUrl;
    private String mAuthToken;

    public GetDirectLineTask(ResponseListener<DirectLineResponse> listener, String addr, String authHeaderToken) {
        super(listener);

        // Only the address feeds the URL builder here; this task takes no scheme argument.
        mRequestUrl = DirectLineRequest.GetDirectLineUrl.build(addr);
        mAuthToken = authHeaderToken;
    }

    @Override
    protected final Request getRequest() {
        return new DirectLineRequest(Request.Method.GET, mRequestUrl, mResponseListener, mErrorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // A fresh map is built for each call, holding just the Authorization header.
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + mAuthToken);
                return headers;
            }

            @Override
            protected Response<DirectLineResponse> parseNetworkResponse(NetworkResponse response) {
                processResponse(response);

                Response<DirectLineResponse> rc = null;
                // A 200 yields the decoded body plus cache data parsed from the headers. A 204
                // yields success with null body and null cache entry. Any other status is reported
                // through mErrorListener as a ParseError.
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
                    // The charset is read from the response headers, with UTF-8 when none is
                    // given; if the JVM rejects the named charset the platform default decodes the
                    // bytes.
                    jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    jsonString = new String(response.data);
                }

                if (!TextUtils.isEmpty(jsonString)) {
                    // The JSON is read as GetDirectLineResponse and stored as the body that the
                    // DirectLineResponse listener later receives.
                    GetDirectLineResponse jsonBody =
                            new Gson().fromJson(jsonString, GetDirectLineResponse.class);

                    // When Gson returns null the previous body is kept rather than cleared.
                    if(jsonBody != null)
                        mResponse.setBody(jsonBody);
                } else {
                    mResponse.setBody(null);
                }

            }
        } catch(Exception e) {
            // Any exception during decoding or parsing is logged and swallowed, leaving the status
            // code already recorded.
            D2Log.e(TAG, e.getMessage());
        }
    }
}

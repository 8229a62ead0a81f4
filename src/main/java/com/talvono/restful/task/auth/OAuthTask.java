/*
 * Sends an OAuth request in one of two forms: a URL carrying the client id and phone as query
 * parameters, or a caller-given URL with caller-given headers and parameters. getRequest picks the
 * HTTP method, defaulting to POST, and wraps the base class's maps in an OAuthRequest.
 * parseNetworkResponse lets processResponse record the status and parse a 200 body into
 * OAuthResponse, then accepts 200 and 204 as success.
 */
package com.talvono.restful.task.auth;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.talvono.logutil.D2Log;
import com.talvono.restful.ResponseListener;
import com.talvono.restful.model.auth.OAuthRequest;
import com.talvono.restful.model.auth.OAuthResponse;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public class OAuthTask extends OAuthBaseTask<OAuthResponse> {

    private static final String TAG = OAuthTask.class.getSimpleName();

    private String mRequestUrl = null;
    /**
     * -1 means no method was chosen, and getRequest then uses POST.
     */
    private int mMethod = -1;

    public OAuthTask(ResponseListener<OAuthResponse> listener, String baseUrl, int method, String clientId, String phone){
        super(listener);

        // A negative method is ignored, leaving POST as the default.
        if(method >= 0) {
            mMethod = method;
        }
        // Values are appended as given; client id "c" and phone "123" yield the base URL followed
        // by "?client_id=c&phone=123".
        mRequestUrl = baseUrl + "?client_id=" + clientId + "&phone=" + phone;
    }

    /**
     * This form never sets mMethod, so it always sends a POST.
     */
    public OAuthTask(ResponseListener<OAuthResponse> listener, String url, Map<String, String> headers, Map<String, String> params){
        super(listener);

        mRequestUrl = url;
        if(null != params) {
            // Null maps keep the empty defaults from the base class; non-null maps are stored as
            // given, not copied.
            mParaMap = params;
        }
        if(null != headers) {
            mHeaderMap = headers;
        }
    }

    @Override
    protected final Request getRequest() {

        int method = mMethod;
        if(method < 0) {
            method = Request.Method.POST;
        }

        return new OAuthRequest(method, mRequestUrl, mResponseListener, mErrorListener) {
            /**
             * @return Map of Header fields
             * @throws AuthFailureError
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Returns the stored map itself, empty unless the map constructor supplied
                // headers.
                return mHeaderMap;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Empty unless the map constructor supplied parameters.
                return mParaMap;
            }

            @Override
            protected Response<OAuthResponse> parseNetworkResponse(NetworkResponse response) {
                processResponse(response);
                if(mResponse.getResultCode() == 200) {
                    return Response.success(mResponse.getBody(), HttpHeaderParser.parseCacheHeaders(response));
                } else if(mResponse.getResultCode() == 204) {
                    return Response.success(mResponse.getBody(), HttpHeaderParser.parseCacheHeaders(response));
                } else {
                    return Response.error(new ParseError(response));
                }
            }
        };
    }

    @Override
    protected final void processResponse(NetworkResponse response) {
        super.processResponse(response);

        try {
            // Only a 200 body is decoded and parsed.
            if (mResponse.getResultCode() == 200) {
                // handle raw response
                String parsed = "";
                try {
                    // Uses the charset from the Content-Type header, defaulting to UTF-8, and
                    // falls back to the platform default if that name is unsupported.
                    parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    parsed = new String(response.data);
                }

                if (0 != parsed.length()) {
                    Gson gson = new Gson();
                    OAuthResponse entityResponse = gson.fromJson(parsed, OAuthResponse.class);
                    // A null result is only logged and leaves the previous body in place.
                    if (null != entityResponse) {
                        mResponse.setBody(entityResponse);
                    } else {
                        D2Log.e(TAG, "Invalid OAuth response.");
                    }

                } else {
                    // An empty 200 body clears the body, so the listener receives a success with
                    // null.
                    mResponse.setBody(null);
                }
            }

        } catch (Exception e) {
            // JSON errors are logged and swallowed, and a 200 status still yields a success.
            D2Log.e(TAG, e.getMessage());
        }
    }
}

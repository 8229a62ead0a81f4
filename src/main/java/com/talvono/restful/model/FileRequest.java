/*
 * Downloads a file as raw bytes with an authenticated GET that bypasses Volley's cache. Volley
 * calls parseNetworkResponse, which stores the headers and copies the status code into the
 * caller's Response object before deciding on success; deliverResponse then hands the bytes to the
 * success listener.
 */
package com.talvono.restful.model;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.HashMap;
import java.util.Map;

public class FileRequest extends Request<byte[]> {

    private final com.android.volley.Response.Listener<byte[]> mListener;
    private final com.talvono.restful.model.Response<byte[]> mResponse;
    private String mAuthToken;
    public Map<String, String> responseHeaders;

    private String mRequestUrl;

    public FileRequest(final String url, String token, final com.android.volley.Response.Listener<byte[]> listener,
                       final com.android.volley.Response.ErrorListener errorListener, final com.talvono.restful.model.Response<byte[]> response) {
        super(Method.GET, url, errorListener);
        setShouldCache(false);

        mRequestUrl = url;
        mListener = listener;
        mAuthToken = token;
        mResponse = response;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> params = new HashMap<String, String>();
        // Bearer Token
        params.put("Authorization", "Bearer " + mAuthToken);
        return params;
    }

    @Override
    protected void deliverResponse(byte[] response) {
        mListener.onResponse(response);
    }

    @Override
    protected final com.android.volley.Response<byte[]> parseNetworkResponse(NetworkResponse response) {
        // The status is recorded even on failure, so the caller's Response shows the code for
        // errors as well. Only 200 counts as success; 204 or any other code becomes a ParseError
        // holding the full response, which goes to the error listener.
        responseHeaders=response.headers;
        mResponse.setResultCode(response.statusCode);
        if (response.statusCode == 200)
            return com.android.volley.Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
        else
            return com.android.volley.Response.error(new ParseError(response));
    }

}

/*
 * Loads OU data with a bearer-authenticated GET and hands it to the caller as an OuResponse. On a
 * worker thread Volley calls parseNetworkResponse, which runs processResponse to record the status
 * and parse a 200 body into mResponse. It then returns a success or error built from that state.
 * The URL comes from scheme and address at construction, and the inherited listeners pass that
 * same mResponse on to the ResponseListener.
 */
package com.talvono.restful.task.ou;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.talvono.logutil.D2Log;
import com.talvono.restful.ResponseListener;
import com.talvono.restful.model.ou.GetOuResponse;
import com.talvono.restful.model.ou.OuRequest;
import com.talvono.restful.model.ou.OuResponse;
import com.talvono.restful.task.BaseTask;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

public class GetOuTask extends BaseTask<OuResponse> {

    private static final String TAG = GetOuTask.class.getSimpleName();

    private String mRequestUrl;
    private String mAuthToken;

    public GetOuTask(ResponseListener<OuResponse> listener, String scheme, String authHeaderToken, String addr) {
        super(listener);

        // The URL is computed once, so later launches reuse it unchanged.
        mRequestUrl = OuRequest.GetOuUrl.build(scheme, addr);
        mAuthToken = authHeaderToken;
    }

    @Override
    protected final Request getRequest() {
        return new OuRequest(Request.Method.GET, mRequestUrl, mResponseListener, mErrorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                // Only this header is sent from here; a null token produces "Bearer null".
                headers.put("Authorization", "Bearer " + mAuthToken);
                return headers;
            }

            @Override
            protected Response<OuResponse> parseNetworkResponse(NetworkResponse response) {
                processResponse(response);

                Response<OuResponse> rc = null;
                // The status decides the result: 200 gives the parsed body with header-derived
                // cache data, 204 gives success with nothing in it, and every other status, such
                // as 202, gives a ParseError.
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
                    // A charset named in the headers is used, otherwise UTF-8; an unsupported name
                    // drops back to the platform default charset.
                    jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    jsonString = new String(response.data);
                }

                if (!TextUtils.isEmpty(jsonString)) {
                    GetOuResponse jsonBody = new Gson().fromJson(jsonString, GetOuResponse.class);
                    // A null parse result does not overwrite a body set earlier.
                    if (jsonBody != null) {
                        mResponse.setBody(jsonBody);
                    }
                } else {
                    mResponse.setBody(null);
                }

            }
        } catch(Exception e) {
            // Parsing failures are only logged; the status check that follows still decides
            // success or error.
            D2Log.e(TAG, e.getMessage());
        }
    }
}

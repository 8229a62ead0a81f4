/*
 * Fetches a public URL with a plain GET and wraps the returned text in a PubResponse.
 * parseNetworkResponse runs processResponse to record the status and, on a 200, store the decoded
 * text as the body. It then accepts only that 200 as success. Results flow through the listeners
 * built in PubBaseTask, which pass the shared mResponse to the caller.
 */
package com.talvono.restful.task.pub;

import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.talvono.logutil.D2Log;
import com.talvono.restful.ResponseListener;
import com.talvono.restful.model.pub.PubRequest;
import com.talvono.restful.model.pub.PubResponse;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;

public class PubTask extends PubBaseTask<PubResponse> {

    private static final String TAG = PubTask.class.getSimpleName();

    private String mRequestUrl;

    public PubTask(ResponseListener<PubResponse> listener, String url) {
        super(listener);

        mRequestUrl = url;
    }

    @Override
    protected final Request getRequest() {
        // No getHeaders override is made, so no Authorization header is added here.
        return new PubRequest(Request.Method.GET, mRequestUrl, mResponseListener, mErrorListener) {
            @Override
            protected Response<PubResponse> parseNetworkResponse(NetworkResponse response) {
                processResponse(response);

                Response<PubResponse> rc = null;
                // Only 200 is a success; a 204 or any other code becomes a ParseError.
                if (mResponse.getResultCode() == HttpURLConnection.HTTP_OK) {
                    rc = Response.success(mResponse.getBody(), HttpHeaderParser.parseCacheHeaders(response));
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
                    // The charset comes from the headers, defaulting to DEFAULT_ENCONDING; an
                    // unsupported name falls back to the platform default.
                    jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers, DEFAULT_ENCONDING));
                } catch (UnsupportedEncodingException e) {
                    jsonString = new String(response.data);
                }

                if (!TextUtils.isEmpty(jsonString)) {
                    // The raw text is handed to the PubResponse constructor instead of being
                    // parsed with Gson.
                    PubResponse jsonBody = new PubResponse(jsonString);
                    mResponse.setBody(jsonBody);
                } else {
                    mResponse.setBody(null);
                }

            }
        } catch(Exception e) {
            // Any exception is logged and the status check in parseNetworkResponse still follows.
            D2Log.e(TAG, e.getMessage());
        }
    }
}

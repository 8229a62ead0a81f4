/*
 * Base for Volley requests that deliver a PubResponse to one listener. Unlike its siblings it
 * builds no URL, so the caller passes the full URL, and subclasses supply the parsing.
 */
package com.talvono.restful.model.pub;

import com.android.volley.Request;
import com.android.volley.Response;

public abstract class PubRequest extends Request<PubResponse> {

    private static final String TAG = "PubRequest";

    private final Response.Listener<PubResponse> mListener;

    public PubRequest(int method,
                      String url,
                      Response.Listener<PubResponse> listener,
                      Response.ErrorListener errorListener) {
        super(method, url, errorListener);

        setShouldCache(false);
        this.mListener = listener;
    }

    @Override
    protected void deliverResponse(PubResponse response) {
        mListener.onResponse(response);
    }
}

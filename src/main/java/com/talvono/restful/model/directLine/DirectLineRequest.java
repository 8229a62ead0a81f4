/*
 * Base for Volley requests to the account direct line endpoint, delivering a DirectLineResponse to
 * a single listener. The URL builder only appends a fixed path to the base URL. Subclasses provide
 * the parsing that Request leaves abstract.
 */
package com.talvono.restful.model.directLine;

import com.android.volley.Request;
import com.android.volley.Response;

public abstract class DirectLineRequest extends Request<DirectLineResponse> {

    private static final String TAG = "DirectLineRequest";

    private final Response.Listener<DirectLineResponse> mListener;
    private static final String ACCOUNT_DIRECT_LINE = "/account/v1/directLine";

    /**
     * String constants for callable types, exposed for callers.
     */
    public final static String CALLABLE_TYPE_BRANCH = "Branch";
    public final static String CALLABLE_TYPE_USER = "UserProfile";

    /**
     * Class encapsulates the url building logic
     */
    public static class GetDirectLineUrl {
        public static String build(String baseUrl) {
            return baseUrl + ACCOUNT_DIRECT_LINE;
        }
    }

    public DirectLineRequest(int method,
                               String url,
                               Response.Listener<DirectLineResponse> listener,
                               Response.ErrorListener errorListener) {
        super(method, url, errorListener);

        // Caching stays off unless a later setShouldCache call on the request changes it.
        setShouldCache(false);
        this.mListener = listener;
    }

    @Override
    protected void deliverResponse(DirectLineResponse response) {
        // The listener must be non-null; it is called without a check.
        mListener.onResponse(response);
    }
}

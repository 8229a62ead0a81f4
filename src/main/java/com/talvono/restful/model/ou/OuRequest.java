/*
 * Base for Volley requests that read one OU by id, delivering an OuResponse to a single listener;
 * subclasses supply the parsing.
 */
package com.talvono.restful.model.ou;

import com.android.volley.Request;
import com.android.volley.Response;
import com.talvono.logutil.D2Log;

public abstract class OuRequest extends Request<OuResponse> {

    private static final String TAG = "OuRequest";

    private final Response.Listener<OuResponse> mListener;
    private static final String ACCOUNT_OU = "/account/v1/ou";

    /**
     * Class encapsulates the url building logic
     */
    public static class GetOuUrl {
        public static String build(String baseUrl, String id) {
            // For id "7" this gives baseUrl + "/account/v1/ou/7". A null id becomes the text
            // "null" in the path.
            return baseUrl + ACCOUNT_OU + "/" + id;
        }
    }

    public OuRequest(int method,
                     String url,
                           Response.Listener<OuResponse> listener,
                           Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        // Logs the target URL each time a request object is built.
        D2Log.d(TAG, "OuRequest:" + url);
        setShouldCache(false);
        this.mListener = listener;
    }

    @Override
    protected void deliverResponse(OuResponse response) {
        mListener.onResponse(response);
    }

}

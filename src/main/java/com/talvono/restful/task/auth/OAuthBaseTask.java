/*
 * Shared base for OAuth tasks: it holds the caller's listener, mutable header and parameter maps,
 * one Response object, and the Volley listeners that forward outcomes. Subclasses supply
 * getRequest, and the launch methods set retry and caching before adding the request to one of
 * RestfulManager's queues. During parsing, processResponse stores the status code; on success
 * Volley passes the parsed body to mResponseListener, which stores it beside that code and
 * forwards mResponse. Failures go to mErrorListener, which logs them and hands a RestfulError to
 * the listener.
 */
package com.talvono.restful.task.auth;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.talvono.logutil.D2Log;
import com.talvono.restful.ResponseListener;
import com.talvono.restful.RestfulManager;
import com.talvono.restful.model.Response;
import com.talvono.restful.model.RestfulError;

import java.util.HashMap;
import java.util.Map;

public abstract class OAuthBaseTask<T> {

    private static final String TAG = OAuthBaseTask.class.getSimpleName();

    protected ResponseListener<T> mListener = null;
    protected Map<String, String> mHeaderMap = new HashMap<>();
    protected Map<String, String> mParaMap = new HashMap<>();
    /**
     * One Response is reused by every launch of this task; its result code stays 0 until a
     * response has been processed.
     */
    protected Response<T> mResponse = new Response<>(0, null);

    protected com.android.volley.Response.Listener<T> mResponseListener = new com.android.volley.Response.Listener<T>() {

        @Override
        public void onResponse(T body) {

            // The body is set before the listener is called, so the listener sees the status code
            // from processResponse together with this body.
            mResponse.setBody(body);

            if (null != mListener) {
                mListener.onResponse(mResponse);
            }
        }
    };

    protected com.android.volley.Response.ErrorListener mErrorListener = new com.android.volley.Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            // Logs the server's error body when present, decoded with the platform default
            // charset; the other branches cover an error without a response and a null error.
            if ( null != volleyError && volleyError.networkResponse != null ) {
                D2Log.d(TAG, "OAuth onErrorResponse:\n" + "message: " + volleyError.getMessage() + "\n" + "data:\n" + new String(volleyError.networkResponse.data));
            } else if ((null != volleyError) ) {
                D2Log.d(TAG, "OAuth error networkResponse is empty." + volleyError.getMessage());
            } else {
                D2Log.d(TAG, "OAuth error response is empty.");
            }

            // Converted even when volleyError is null, so the listener always gets an onError
            // call.
            RestfulError error = RestfulError.fromVolleyError(volleyError);

            if (null != mListener) {
                mListener.onError(error);
            }
        }
    };

    public OAuthBaseTask(ResponseListener<T> listener) {
        mListener = listener;
    }

    protected abstract Request getRequest();

    public final void launchRequest() {
        launchRequest(false, false);
    }

    public final void launchRequestNoRetry() {
        launchRequestNoRetry(false, false);
    }

    public final void launchRequestNoRetry(boolean bSerialQueue, boolean bCache) {
        Request request = getRequest();
        // A 5000 ms timeout with no retries, so a single timeout fails the request.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f));
        // Caching is enabled only on the main queue and only when asked; for example bSerialQueue
        // true with bCache true gives no caching.
        request.setShouldCache(!bSerialQueue && bCache);

        if(bSerialQueue) {
            RestfulManager.getInstance().getSerialQueue().add(request);
        } else {
            RestfulManager.getInstance().getQueue().add(request);
        }
    }

    public final void launchRequest(boolean bSerialQueue, boolean bCache) {
        Request request = getRequest();
        // Three retries allow up to four attempts; Volley adds the current timeout times the 1.0
        // multiplier on each retry, so the timeouts run 5000, 10000, 20000 and 40000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        request.setShouldCache(!bSerialQueue && bCache);

        if(bSerialQueue) {
            RestfulManager.getInstance().getSerialQueue().add(request);
        } else {
            RestfulManager.getInstance().getQueue().add(request);
        }
    }

    protected void processResponse(NetworkResponse response) {
        // Only the status is recorded here; subclasses call this first and then parse the body
        // themselves.
        mResponse.setResultCode(response.statusCode);
    }

}

/*
 * Runs one REST call through Volley and reports the result to a ResponseListener. A subclass
 * builds the request in getRequest with mResponseListener and mErrorListener attached. Its parsing
 * calls processResponse, which stores the HTTP status in mResponse. On success the body joins the
 * status before mResponse goes to the listener, while failures arrive as a RestfulError. The
 * launch methods set the retry and cache policy and choose one of two RestfulManager queues.
 */
package com.talvono.restful.task;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.talvono.restful.ResponseListener;
import com.talvono.restful.RestfulManager;
import com.talvono.restful.model.Response;
import com.talvono.restful.model.RestfulError;

public abstract class BaseTask<T> {

    private static final String TAG = "BaseTask";

    protected ResponseListener<T> mListener = null;
    /**
     * Shared by every launch of this task. The result code is 0 until processResponse runs, and
     * values from an earlier reply persist.
     */
    protected Response<T> mResponse = new Response<>(0, null, null);
    public static final String HEADER_AUTH = "Authorization";
    public static final String AUTHZ_BEARER = "Bearer ";
    public static final String CONTENT_TYPE = "Content-Type";
    public static final String CONTENT_LENGTH = "Content-Length";

    public static final String CT_APPLICATION_JSON = "application/json";
    public static final String DEFAULT_ENCONDING = "UTF-8";
    public static final String CHARSET_UTF8 = "utf-8";

    public BaseTask(ResponseListener<T> listener) {
        mListener = listener;
    }

    protected com.android.volley.Response.Listener<T> mResponseListener = new com.android.volley.Response.Listener<T>() {
        @Override
        public void onResponse(T response) {
            // The body may be null when a subclass succeeds without one. The listener also reads
            // the status code from mResponse.
            mResponse.setBody(response);
            // Without a listener, results and errors are silently dropped.
            if (mListener != null) {
                mListener.onResponse(mResponse);
            }
        }
    };

    protected com.android.volley.Response.ErrorListener mErrorListener = new com.android.volley.Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            RestfulError restfulError = RestfulError.fromVolleyError(error);
            if (mListener != null) {
                mListener.onError(restfulError);
            }
        }
    };

    protected void processResponse(NetworkResponse response) {
        // Records only the status code; the tasks override this to parse bodies too.
        mResponse.setResultCode(response.statusCode);
    }

    protected abstract Request getRequest();

    /**
     * this launches the Volley task with retry logic
     */
    public final void launchRequest() {
        launchRequest(false, false);
    }

    /**
     * this launches the Volley task with retry logic
     * @param sendToSerialQueue whether to send to the serial queue
     * @param allowCache whether to allow caching
     */
    public final void launchRequest(boolean sendToSerialQueue, boolean allowCache) {
        Request request = getRequest();

        // Sets a 5000 ms first timeout and 3 retries. Volley grows the timeout by itself times the
        // multiplier, so with the default of 1 the four attempts allow 5, 10, 20 and 40 seconds.
        request.setRetryPolicy(
                new DefaultRetryPolicy(
                        5000,
                        3,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Overrides the request's own caching choice. Caching is on only for the parallel queue
        // with allowCache, so (false, true) caches while (true, true) does not.
        request.setShouldCache(!sendToSerialQueue && allowCache);

        if (sendToSerialQueue) {
            RestfulManager.getInstance().getSerialQueue().add(request);
        }
        else {
            RestfulManager.getInstance().getQueue().add(request);
        }
    }

    /**
     * this launches the Volley task without any retry logic
     * @param sendToSerialQueue whether to send to the serial queue
     * @param allowCache whether to allow caching
     */
    public final void launchRequestNoRetry(boolean sendToSerialQueue, boolean allowCache) {
        Request request = getRequest();

        // disable retry so that the call directly goes to timeout after 5 seconds
        request.setRetryPolicy(
                new DefaultRetryPolicy(
                        5000,
                        0,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        request.setShouldCache(!sendToSerialQueue && allowCache);

        if (sendToSerialQueue) {
            RestfulManager.getInstance().getSerialQueue().add(request);
        }
        else {
            RestfulManager.getInstance().getQueue().add(request);
        }
    }
}

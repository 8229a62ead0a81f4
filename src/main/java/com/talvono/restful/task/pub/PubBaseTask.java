/*
 * Base for tasks that run Volley requests and report results through a ResponseListener. A
 * subclass supplies the request via getRequest and calls processResponse to record the HTTP
 * status. Volley's success listener stores the body in the shared mResponse and forwards that
 * whole object, and its error listener converts the Volley error first. launchRequest ties these
 * together by choosing a queue, retry policy and cache setting.
 */
package com.talvono.restful.task.pub;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.talvono.restful.ResponseListener;
import com.talvono.restful.RestfulManager;
import com.talvono.restful.model.Response;
import com.talvono.restful.model.RestfulError;

public abstract class PubBaseTask<T> {

    private static final String TAG = PubBaseTask.class.getSimpleName();

    public static final String DEFAULT_ENCONDING = "UTF-8";

    public static final String HEADER_AUTH = "Authorization";

    protected abstract Request getRequest();

    protected Response<T> mResponse;
    protected ResponseListener<T> mListener;

    protected Listener<T> mResponseListener;
    protected ErrorListener mErrorListener;
    public PubBaseTask(ResponseListener<T> listener) {

        // Until a response arrives the status is 0 and the other fields are null.
        mResponse = new Response<>(0, null, null);

        mListener = null;
        mListener = listener;

        // Both wrappers skip the callback when mListener is null, so a task can run with no
        // listener.
        mResponseListener = new Listener<T>() {
            @Override
            public void onResponse(T response) {
                mResponse.setBody(response);

                if(mListener != null)
                    mListener.onResponse(mResponse);
            }
        };
        mErrorListener = new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                RestfulError restfulError = RestfulError.fromVolleyError(error);
                if(mListener != null)
                    mListener.onError(restfulError);
            }
        };

    }

    public final void launchRequest(){
        // Defaults to the parallel queue with caching off.
        launchRequest(false, false);
    }

    public final void launchRequest(boolean sync, boolean cache) {
        // getRequest is called on each launch, so a subclass that builds a new request per call
        // gives every launch its own request object.
        Request request = getRequest();

        // 5 s timeout, 3 retries
        request.setRetryPolicy(new DefaultRetryPolicy(
                5000, 3,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Caching applies only to queued, non-serial requests: (sync=true, cache=true) gives no
        // caching, while (false, true) enables it.
        request.setShouldCache(sync ? false : cache);

        if(sync) {
            RestfulManager.getInstance().getSerialQueue().add(request);
        } else {
            RestfulManager.getInstance().getQueue().add(request);
        }
    }

    protected void processResponse(NetworkResponse response) {
        // Only the status code is stored; subclasses call this before reading mResponse.
        mResponse.setResultCode(response.statusCode);
    }

}

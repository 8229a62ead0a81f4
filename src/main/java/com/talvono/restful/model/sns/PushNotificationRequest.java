/*
 * Base for Volley requests to the push notification endpoint. The builder appends a fixed path,
 * and the request hands any SnsResponse subtype, such as the list or update response, to a single
 * listener. Subclasses supply the parsing.
 */
package com.talvono.restful.model.sns;

import com.android.volley.Request;
import com.android.volley.Response;

public abstract class PushNotificationRequest extends Request<SnsResponse> {

    private static final String TAG = "PushNotificationRequest";

    private final Response.Listener<SnsResponse> mListener;
    private static final String SNS_PUSH_NOTIFICATION = "/sns/v1/pushNotification";

    /**
     * Class encapsulates the url building logic
     */
    public static class GetPushNotificationUrl {
        public static String build(String baseUrl) {
            return baseUrl + SNS_PUSH_NOTIFICATION;
        }
    }

    public PushNotificationRequest(int method,
                                String url,
                                Response.Listener<SnsResponse> listener,
                                Response.ErrorListener errorListener) {
        super(method, url, errorListener);

        // Caching is off unless a later setShouldCache call changes it.
        setShouldCache(false);
        this.mListener = listener;
    }

    @Override
    protected void deliverResponse(SnsResponse response) {
        mListener.onResponse(response);
    }

}

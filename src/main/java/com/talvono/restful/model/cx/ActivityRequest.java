/*
 * Builds the URL for a single activity under an ou, and provides the abstract Volley request base
 * that turns off caching and hands parsed ActivityResponse results to its listener.
 */
package com.talvono.restful.model.cx;

import com.android.volley.Request;
import com.android.volley.Response;

public abstract class ActivityRequest extends Request<ActivityResponse> {
    private static final String TAG = ActivityRequest.class.getSimpleName();

    private final Response.Listener<ActivityResponse> mListener;
    private static final String CX_OU = "/cx/v1/ou";

    public static class GetActivityUrl {
        public static String build(String baseUrl, final String ouId, final String activityId) {
            // Example: ouId "o1", activityId "x9" gives base + "/cx/v1/ou/o1/activity/x9"; ids are
            // not URL-encoded, and null becomes "null".
            return baseUrl + CX_OU + "/" + ouId + "/activity/" + activityId;
        }
    }

    public ActivityRequest(int method, String url, Response.Listener<ActivityResponse> listener,
                         Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        setShouldCache(false);
        mListener = listener;
    }

    /**
     * Volley calls this only after parseNetworkResponse succeeded.
     */
    protected void deliverResponse(ActivityResponse response) {
        mListener.onResponse(response);
    }
}

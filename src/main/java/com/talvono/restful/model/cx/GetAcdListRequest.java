/*
 * Builds the paged acd list URL for one ou, and provides the abstract Volley request base that
 * turns off caching and forwards parsed GetAcdListResponse results to its listener.
 */
package com.talvono.restful.model.cx;

import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;

public abstract class GetAcdListRequest extends Request<GetAcdListResponse> {
    private static final String TAG = "GetAcdListRequest";

    private final Response.Listener<GetAcdListResponse> mListener;

    private static final String CX_OU = "/cx/v1/ou/";
    private static final String ACD = "/acd";

    public static class GetAcdListUrl {
        public static String build(String baseUrl, final String ou, final String sinceEtag) {
            // Example: ou "o1", sinceEtag "e3" gives base +
            // "/cx/v1/ou/o1/acd?count=30&sinceEtag=e3"; a null or empty etag leaves the sinceEtag
            // parameter off.
            String url = baseUrl + CX_OU + ou + ACD + "?count=30";
            if (!TextUtils.isEmpty(sinceEtag)) {
                url += "&sinceEtag=" + sinceEtag;
            }
            return url;
        }
    }

    public GetAcdListRequest(int method, String url, Response.Listener<GetAcdListResponse> listener,
                                         Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        setShouldCache(false);

        mListener = listener;
    }

    protected void deliverResponse(GetAcdListResponse response) {
        mListener.onResponse(response);
    }
}

/*
 * Builds the paged listing URL for the settings under one ou and acd pair, and provides the
 * abstract Volley request base that turns off caching and forwards parsed AcdSettingListResponse
 * results to its listener.
 */
package com.talvono.restful.model.cx;

import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;

public abstract class AcdSettingListRequest extends Request<AcdSettingListResponse> {
    private static final String TAG = "AcdSettingListRequest";

    private final Response.Listener<AcdSettingListResponse> mListener;

    private static final String CX_OU = "/cx/v1/ou/";
    private static final String ACD = "/acd/";
    private static final String ACD_SETTING = "/acdSetting";

    public static class GetAcdSettingListUrl {
        public static String build(String baseUrl, final String ou, final String acd, final String sinceEtag, boolean nonDeleted) {
            // Example: ou "o1", acd "a2", sinceEtag "e5", nonDeleted true gives base +
            // "/cx/v1/ou/o1/acd/a2/acdSetting?count=30&excludeDelete&sinceEtag=e5"; ids are
            // inserted without URL encoding, and null becomes "null".
            String url = baseUrl + CX_OU + ou + ACD + acd + ACD_SETTING + "?count=30";
            // excludeDelete is a bare flag with no value.
            if (nonDeleted) {
                url += "&excludeDelete";
            }

            // Unlike SyncBranchUrl, a null or empty etag drops the parameter instead of sending 0.
            if (!TextUtils.isEmpty(sinceEtag)) {
                url += "&sinceEtag=" + sinceEtag;
            }
            return url;
        }
    }

    public AcdSettingListRequest(int method, String url,
                                 Response.Listener<AcdSettingListResponse> listener,
                                 Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        setShouldCache(false);
        mListener = listener;
    }

    protected void deliverResponse(AcdSettingListResponse response) {
        mListener.onResponse(response);
    }
}

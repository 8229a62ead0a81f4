/*
 * Builds URLs for fetching branches, either all of them or one by id, and for an etag-based sync
 * that asks for 30 items per call. The abstract Volley request base logs each URL, turns off
 * response caching and forwards successful BranchResponse results to its listener, while
 * subclasses implement parseNetworkResponse.
 */
package com.talvono.restful.model.branch;

import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.talvono.logutil.D2Log;

public abstract class BranchRequest extends Request<BranchResponse> {
    private final static String TAG = BranchRequest.class.getSimpleName();

    /**
     * Page size sent as the count parameter of every sync URL.
     */
    private static final int ATTR_NUM = 30;
    private static final String ACCOUNT_BRANCH = "/account/v1/branch";

    private static final String PARAM_ATTR_COUNT = "count";
    private static final String PARAM_SYNC_ETAG = "sinceEtag";

    private final Response.Listener<BranchResponse> mListener;

    public static class GetBranchUrl {
        public static String build(String baseUrl, String branch_id) {
            String url = baseUrl + BranchRequest.ACCOUNT_BRANCH;

            // An empty or null id gives the collection URL, e.g. base + "/account/v1/branch"; id
            // "b7" gives base + "/account/v1/branch/b7".
            if (!TextUtils.isEmpty(branch_id)) {
                url += "/" + branch_id;
            }

            return url;
        }
    }

    public static class SyncBranchUrl {
        public static String build(String baseUrl, final String eTag) {

            String url = baseUrl + BranchRequest.ACCOUNT_BRANCH + "?" + PARAM_ATTR_COUNT + "="
                    + String.valueOf(BranchRequest.ATTR_NUM);

            // sinceEtag is present on every URL: eTag "42" gives "...?count=30&sinceEtag=42",
            // while null, "" and "0" all give "...?count=30&sinceEtag=0".
            if (!TextUtils.isEmpty(eTag) && !eTag.equals("0")) {
                url += "&" + PARAM_SYNC_ETAG + "=" + eTag;
            } else {
                url += "&" + PARAM_SYNC_ETAG + "=" + "0";
            }

            return url;
        }
    }

    public BranchRequest(int method, String url, Response.Listener<BranchResponse> listener,
                           Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        D2Log.d(BranchRequest.TAG, "BranchRequest:" + url);

        setShouldCache(false);
        mListener = listener;
    }

    /**
     * Volley calls this only after parseNetworkResponse succeeded.
     */
    protected void deliverResponse(BranchResponse response) {
        mListener.onResponse(response);
    }
}

/*
 * Base for Volley requests that fetch a call list and hand a GetCallListResponse to one listener.
 * The nested builder forms the endpoint URL with optional filters. Subclasses must still supply
 * parseNetworkResponse, because Request leaves it abstract.
 */
package com.talvono.restful.model.d2fs;

import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;

public abstract class GetCallListRequest extends Request<GetCallListResponse> {

    private static final String TAG = "GetCallListRequest";

    private final Response.Listener<GetCallListResponse> mListener;
    private static final String D2FS_CALL = "/d2fs/v1/call";

    private static final String CALLER = "caller";
    private static final String CALLEE = "callee";
    private static final String CALLEE_BRANCH_ID = "callerBranchId";

    public static final String STATE_COMPLETED = "completed";
    public static final String STATE_BRIDGED = "bridged";
    public static final String STATE_CANCELLED = "cancelled";
    public static final String STATE_PENDING = "pending";

    /**
     * Class encapsulates the url building logic
     */
    public static class GetCallListUrl {
        /**
         * Each filter is added only when it is non-null and non-empty. The first one added gets
         * '?' and later ones get '&'. For example, base "B" with caller empty, callee "200" and
         * callerBranchId "5" gives "B/d2fs/v1/call?callee=200&callerBranchId=5".
         */
        public static String build(String baseUrl, String caller,
                                   String callee, String callerBranchId) {
            String url = baseUrl + D2FS_CALL;

            if (!TextUtils.isEmpty(caller))
                url = url + "?" + CALLER + "=" + caller;
            if (!TextUtils.isEmpty(callee))
                url = url + (url.contains("?") ? "&" : "?") + CALLEE + "=" + callee;
            if (!TextUtils.isEmpty(callerBranchId))
                url = url + (url.contains("?") ? "&" : "?") + CALLEE_BRANCH_ID + "=" + callerBranchId;
            return url;
        }
    }

    public GetCallListRequest(int method,
                              String url,
                              Response.Listener<GetCallListResponse> listener,
                              Response.ErrorListener errorListener) {
        super(method, url, errorListener);

        // Turns caching off; a later setShouldCache call on the request replaces this choice.
        setShouldCache(false);
        this.mListener = listener;
    }

    @Override
    protected void deliverResponse(GetCallListResponse response) {
        // Volley calls this with the parsed result. The listener is used without a null check, so
        // it must be non-null.
        mListener.onResponse(response);
    }
}

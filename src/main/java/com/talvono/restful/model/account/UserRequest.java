/*
 * Base Volley request for the account user endpoint. It logs its URL, turns off response caching
 * and hands the parsed UserResponse to the listener; subclasses supply the parsing.
 */
package com.talvono.restful.model.account;

import com.android.volley.Request;
import com.android.volley.Response;
import com.talvono.logutil.D2Log;

public abstract class UserRequest extends Request<UserResponse> {
    private static final String TAG = UserRequest.class.getSimpleName();
    private static final String ACCOUNT_USER           = "/account/v1/user";

    private final Response.Listener<UserResponse> mListener;

    public UserRequest(final int method, final String url, final Response.Listener<UserResponse> listener,
                         final Response.ErrorListener errorListener) {

        super(method, url, errorListener);
        D2Log.d(TAG, "UserRequest:" + url);
        this.setShouldCache(false);
        mListener = listener;
    }


    @Override
    protected void deliverResponse(final UserResponse response) {
        mListener.onResponse(response);
    }

    /**
     * With server S and userId "42", build gives S/account/v1/user/42; a null userId becomes the
     * text "null" in the path.
     */
    public static class GetUserUrl {
        public static String build(final String server, final String userId) {
            return server + ACCOUNT_USER + "/" + userId;
        }
    }
}

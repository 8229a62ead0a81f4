/*
 * Fetches one user's record with an authenticated GET and turns the reply into a UserResponse for
 * the listener held by BaseTask. The constructor builds the request URL once from the server
 * address and user id. getRequest wraps that URL in a UserRequest whose only header is the bearer
 * token. When Volley hands back the raw reply, parseNetworkResponse first runs processResponse,
 * which fills mResponse's body from the JSON on a 200, and then picks success or error from the
 * same result code.
 */
package com.talvono.restful.task.account;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.talvono.logutil.D2Log;
import com.talvono.restful.ResponseListener;
import com.talvono.restful.model.account.GetUserResponse;
import com.talvono.restful.model.account.UserRequest;
import com.talvono.restful.model.account.UserResponse;
import com.talvono.restful.task.BaseTask;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

/**
 * Get user
 */
public class GetUserTask extends BaseTask<UserResponse> {
    private static final String TAG = GetUserTask.class.getSimpleName();

    /**
     * Built once in the constructor, so every request made by this task goes to the same URL.
     */
    private String mRequestUrl;
    private String mAuthToken;

    public GetUserTask(ResponseListener<UserResponse> responseListener, String serverUrl, String authToken, String userId) {
        super(responseListener);
        this.mRequestUrl = UserRequest.GetUserUrl.build(serverUrl, userId);
        this.mAuthToken = authToken;
    }

    @Override
    protected final Request getRequest() {
        return new UserRequest(Request.Method.GET, mRequestUrl, mResponseListener, mErrorListener) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> paramMap = new HashMap<String, String>();
                // The token is joined to the literal "Bearer " prefix, so a null token becomes
                // "Bearer null".
                paramMap.put("Authorization", "Bearer " + mAuthToken);
                return paramMap;
            }

            @Override
            protected Response<UserResponse> parseNetworkResponse(NetworkResponse response) {
                processResponse(response);

                // Reads mResponse, which processResponse has just updated; a 200 delivers the
                // parsed body along with cache headers taken from the reply.
                if(GetUserTask.this.mResponse.getResultCode() == HttpURLConnection.HTTP_OK) {
                    return Response.success(GetUserTask.this.mResponse.getBody(), HttpHeaderParser.parseCacheHeaders(response));

                } else if (GetUserTask.this.mResponse.getResultCode() == HttpURLConnection.HTTP_NO_CONTENT){
                    // A 204 still counts as success, but the listener receives a null body and no
                    // cache entry.
                    return Response.success(null, null);
                }

                // Any other status, for example 404, is turned into a ParseError.
                return Response.error(new ParseError(response));
            }
        };
    }

    /**
     * Parse network response
     * @param response http response
     */
    protected final void processResponse(NetworkResponse response) {
        // The base handling runs before mResponse's result code is read below.
        super.processResponse(response);
        try {

            if(mResponse.getResultCode() == HttpURLConnection.HTTP_OK) {
                String jsonString;
                try {
                    // Decodes with the charset named in the response headers, or UTF-8 when none
                    // is named; an unsupported charset name falls back to the platform default in
                    // the catch.
                    jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    jsonString = new String(response.data);
                }

                if(!TextUtils.isEmpty(jsonString)) {
                    Gson gson = new Gson();

                    GetUserResponse userResponse = gson.fromJson(jsonString, GetUserResponse.class);

                    // If Gson yields null, setBody is not called and the body keeps whatever the
                    // base handling left.
                    if(userResponse != null) {
                        mResponse.setBody(userResponse);
                    }
                } else {
                    mResponse.setBody(null);
                }
            }
        } catch (Exception e) {
            // A parse or runtime failure is caught and its message passed to D2Log.e, so
            // parseNetworkResponse still goes on to its status check.
            D2Log.e(TAG, e.getMessage());
        }
    }
}

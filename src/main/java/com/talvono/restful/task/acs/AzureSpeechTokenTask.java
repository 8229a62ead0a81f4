/*
 * Requests a speech token with an authenticated POST and hands the decoded
 * AzureSpeechTokenResponse to the listener as an AcsResponse. The same auth token is sent twice:
 * once as a bearer header and once as the "token" form field returned from getParams.
 * parseNetworkResponse runs processResponse to fill mResponse, then reports success only on a 200.
 * Every other status, including 204, becomes a ParseError.
 */
package com.talvono.restful.task.acs;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.talvono.logutil.D2Log;
import com.talvono.restful.ResponseListener;
import com.talvono.restful.model.acs.AcsRequest;
import com.talvono.restful.model.acs.AcsResponse;
import com.talvono.restful.model.acs.AzureSpeechTokenResponse;
import com.talvono.restful.task.BaseTask;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

/*
 * Fetch Azure speech token Task
 * */
public class AzureSpeechTokenTask extends BaseTask<AcsResponse> {
    private static final String TAG = AzureSpeechTokenTask.class.getSimpleName();

    private String mRequestUrl;
    private String mAuthToken;

    /**
     * Form parameters for the POST; the constructor puts exactly one entry into it, under
     * PARAM_TOKEN.
     */
    protected Map<String, String> mParaMap = new HashMap<>();

    /**
     * Key under which the auth token is sent as a form field.
     */
    public static final String PARAM_TOKEN = "token";

    public AzureSpeechTokenTask(ResponseListener<AcsResponse> responseListener, String serverUrl, String authToken) {
        super(responseListener);
        mRequestUrl = AcsRequest.GetAzureSpeechTokenUrl.build(serverUrl);
        mAuthToken = authToken;
        mParaMap.put(PARAM_TOKEN, authToken);
    }

    @Override
    protected final Request getRequest() {
        return new AcsRequest(Request.Method.POST, mRequestUrl, mResponseListener, mErrorListener) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> paramMap = new HashMap<>();
                paramMap.put("Authorization", "Bearer " + mAuthToken);
                return paramMap;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Returns the map object itself rather than a copy, so whatever it holds when the
                // request asks is what gets sent.
                return mParaMap;
            }

            @Override
            protected Response<AcsResponse> parseNetworkResponse(NetworkResponse response) {
                processResponse(response);

                // There is no 204 branch here, so only a 200 yields success.
                if (mResponse.getResultCode() == HttpURLConnection.HTTP_OK) {
                    return Response.success(mResponse.getBody(), HttpHeaderParser.parseCacheHeaders(response));
                }

                return Response.error(new ParseError(response));
            }
        };
    }

    /**
     * Parse network response
     *
     * @param response http response
     */
    protected final void processResponse(NetworkResponse response) {
        // The base handling runs first because mResponse's result code is checked right after it.
        super.processResponse(response);
        try {

            if (mResponse.getResultCode() == HttpURLConnection.HTTP_OK) {
                String jsonString;
                try {
                    // Uses the charset from the response headers, or UTF-8 if none is given; an
                    // unsupported name drops to the platform default.
                    jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    jsonString = new String(response.data);
                }

                if (!TextUtils.isEmpty(jsonString)) {
                    Gson gson = new Gson();

                    AzureSpeechTokenResponse speechTokenResponse = gson.fromJson(jsonString, AzureSpeechTokenResponse.class);

                    // A null Gson result clears the body here, just as an empty reply does in the
                    // else branch below.
                    if (speechTokenResponse != null) {
                        mResponse.setBody(speechTokenResponse);
                    } else {
                        mResponse.setBody(null);
                    }
                } else {
                    mResponse.setBody(null);
                }

            }
        } catch (Exception e) {
            // Exceptions from decoding or parsing are caught and their message passed to D2Log.e,
            // and the status check in parseNetworkResponse still follows.
            D2Log.e(TAG, e.getMessage());
        }
    }
}

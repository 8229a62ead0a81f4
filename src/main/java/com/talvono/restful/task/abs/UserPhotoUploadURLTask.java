/*
 * Asks the server for a photo upload location. The constructor serializes a JSON payload with the
 * user id, the fixed name avatar.jpg, the size and the MIME type, and getRequest sends it as the
 * body of a bearer-authorized PUT. The URL for that PUT is built from the user name.
 * processResponse parses a 200 reply into UserPhotoUploadUrlResponse, and parseNetworkResponse
 * returns that as success; any other code becomes a ParseError.
 */
package com.talvono.restful.task.abs;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.talvono.logutil.D2Log;
import com.talvono.restful.ResponseListener;
import com.talvono.restful.model.abs.AbsFile;
import com.talvono.restful.model.abs.AbsRequest;
import com.talvono.restful.model.abs.AbsResponse;
import com.talvono.restful.model.abs.UserPhotoUploadUrlResponse;
import com.talvono.restful.task.BaseTask;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class UserPhotoUploadURLTask extends BaseTask<AbsResponse> {
    private static final String TAG = "UserPhotoUploadURLTask";

    /**
     * The wrapper makes Gson nest the file fields under a "file" key, e.g.
     * {"file":{"user_id":"42","file_name":"avatar.jpg",...}}; fields left null are omitted under
     * Gson's default settings.
     */
    private class UserPhotoUploadURLPayloadJson {
        public AbsFile file;
    }

    private String mRequestUrl;
    private String mAuthToken;
    private String mPayload;

    public UserPhotoUploadURLTask(ResponseListener<AbsResponse> listener, String userName, String authToken, String user_id, String mime_type, long size) {
        super(listener);

        mRequestUrl = AbsRequest.UserPhotoUploadUrl.build(userName);
        mAuthToken = authToken;

        UserPhotoUploadURLPayloadJson payload = new UserPhotoUploadURLPayloadJson();
        payload.file = new AbsFile();
        payload.file.user_id = user_id;
        payload.file.file_name = "avatar.jpg";
        payload.file.file_size = size;
        payload.file.mime_type = mime_type;

        // The JSON is fixed at construction, and getBody re-encodes the same string each time
        // Volley asks for it.
        mPayload = new Gson().toJson(payload);
    }

    @Override
    protected final Request getRequest() {
        Request request = new AbsRequest(Request.Method.PUT, mRequestUrl, mResponseListener, mErrorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + mAuthToken);
                return headers;
            }

            @Override
            protected Response<AbsResponse> parseNetworkResponse(NetworkResponse response) {
                // Last point to stop request processing. The response will be returned from here.
                UserPhotoUploadURLTask.this.processResponse(response);
                if (UserPhotoUploadURLTask.this.mResponse.getResultCode() == 200) {
                    return Response.success(UserPhotoUploadURLTask.this.mResponse.getBody(), HttpHeaderParser.parseCacheHeaders(response));
                } else {
                    return Response.error(new ParseError(response));
                }
            }

            @Override
            public byte[] getBody() {
                try {

                    // A null or empty payload is sent as an empty body.
                    if (TextUtils.isEmpty(mPayload)) {
                        mPayload = "";
                    }
                    return mPayload.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    // Java requires every platform to support UTF-8, so this branch is not
                    // expected to run.
                    return null;
                }
            }

            @Override
            public String getBodyContentType() {
                // The body is declared as JSON here because the headers map carries only
                // Authorization.
                return "application/json";
            }
        };



        return request;
    }

    @Override
    protected final void processResponse(NetworkResponse response) {
        super.processResponse(response);

        try {
            if (this.mResponse.getResultCode() == 200) {
                String s = null;
                try {
                    // The charset comes from the reply headers and defaults to UTF-8; an unknown
                    // name falls back to the platform default.
                    s = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    s = new String(response.data);
                }

                if (!TextUtils.isEmpty(s)) {
                    Gson gson = new Gson();
                    UserPhotoUploadUrlResponse result = gson.fromJson(s, UserPhotoUploadUrlResponse.class);
                    if (result != null) {
                        this.mResponse.setBody(result);
                    }
                } else {
                    // An empty 200 reply clears the body, so the caller receives success with a
                    // null body.
                    this.mResponse.setBody(null);
                }
            }
        } catch (Exception e) {
            // A parse failure is only logged; with the code still 200, the request succeeds with
            // whatever body mResponse already held.
            D2Log.e(TAG, e.getMessage());
        }
    }
}

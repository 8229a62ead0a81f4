/*
 * Requests a greeting upload URL from the ACS service with an authenticated PUT, picking one of
 * three endpoints from the file size and the text-to-speech input. The constructor stores the URL
 * and serializes the payload with Gson into mPayload. getRequest wraps both in an AcsRequest whose
 * headers, body and parsing read them. Volley's parseNetworkResponse calls processResponse, which
 * records the status through the base class and, on 200, deserializes the body into mResponse;
 * only a 200 is then delivered as success.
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
import com.talvono.restful.model.acs.AcsFile;
import com.talvono.restful.model.acs.AcsRequest;
import com.talvono.restful.model.acs.AcsResponse;
import com.talvono.restful.model.acs.UserGreetingUploadUrlResponse;
import com.talvono.restful.task.BaseTask;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class UserGreetingUploadURLTask extends BaseTask<AcsResponse> {

    private static final String TAG = UserGreetingUploadURLTask.class.getSimpleName();

    private String mRequestUrl = null;
    private String mAuthToken = null;
    private String mPayload = null;

    /**
     * Wrapper that makes Gson nest the file fields under a top-level "file" key, giving JSON
     * shaped like {"file":{...}}.
     */
    private class UserGreetingUploadURLPayloadJson {

        public AcsFile file;

        public UserGreetingUploadURLPayloadJson() {}
    }

    public UserGreetingUploadURLTask(
        ResponseListener<AcsResponse> listener,
        String baseUrl,
        String authToken,
        String userId,
        String fileType,
        long fileSize,
        String tts,
        String ttsLanguage
    ){
        super(listener);

        D2Log.d(TAG, "mRequestUrl:" + mRequestUrl);
        mAuthToken = authToken;
        UserGreetingUploadURLPayloadJson payload_json = new UserGreetingUploadURLPayloadJson();
        payload_json.file = new AcsFile();
        payload_json.file.user_id = userId;
        // A positive fileSize describes a new recording, so the name is fixed as greeting.wav and
        // the size and MIME type are copied in; zero or a negative size sends only the user id to
        // the default-greeting endpoint.
        if( fileSize > 0 ) {
            payload_json.file.file_name = "greeting.wav";
            payload_json.file.file_size = fileSize;
            payload_json.file.mime_type = fileType;
            // Non-empty tts text selects the TTS endpoint and adds the text and its language to
            // the payload; otherwise the plain upload endpoint is used.
            if( !TextUtils.isEmpty(tts) && !TextUtils.isEmpty(tts) ) {
                payload_json.file.tts = tts;
                payload_json.file.tts_language = ttsLanguage;
                mRequestUrl = AcsRequest.UserGreetingUploadUrl.buildTTS(baseUrl);
            } else {
                mRequestUrl = AcsRequest.UserGreetingUploadUrl.build(baseUrl);
            }
        } else {
            mRequestUrl = AcsRequest.UserGreetingUploadUrl.buildDefault(baseUrl);
        }

        Gson gson = new Gson();
        // Serialized once here, so every getBody call sends the same text, and later changes to
        // the arguments have no effect.
        mPayload = gson.toJson(payload_json);
    }

    @Override
    protected final Request getRequest() {

        return new AcsRequest(Request.Method.PUT, mRequestUrl, mResponseListener, mErrorListener) {
            /**
             * @return Map of Header fields
             * @throws AuthFailureError
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Each call builds a fresh map holding only the bearer token captured at
                // construction.
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + mAuthToken);
                return headers;
            }

            @Override
            protected Response<AcsResponse> parseNetworkResponse(NetworkResponse response) {
                // Must run first, because it sets the result code and body that the next lines
                // read.
                processResponse(response);
                // A 200 whose body was empty or unparsable still succeeds and delivers whatever
                // body mResponse holds; any other status reaching here, such as 204, becomes a
                // ParseError for mErrorListener.
                if(mResponse.getResultCode() == 200) {
                    return Response.success(mResponse.getBody(), HttpHeaderParser.parseCacheHeaders(response));
                } else {
                    return Response.error(new ParseError(response));
                }
            }

            @Override
            public byte[] getBody() {
                try {
                    // A null payload becomes an empty string, so getBytes never runs on null and
                    // an empty body is sent.
                    if(TextUtils.isEmpty(mPayload)) {
                        mPayload = "";
                    }
                    return mPayload.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {

                }

                // Reached only if the charset lookup throws, and UTF-8 is a charset every Java
                // platform must support.
                return null;
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }

        };
    }

    @Override
    protected final void processResponse(NetworkResponse response) {
        super.processResponse(response);

        try {
            // Only 200 bodies are parsed; any other status leaves the body untouched.
            if (mResponse.getResultCode() == 200) {
                // handle raw response
                String parsed = "";
                try {
                    // The charset comes from the Content-Type header, defaulting to UTF-8; an
                    // unknown charset name falls back to the platform default.
                    parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    parsed = new String(response.data);
                }

                // An empty body clears mResponse's body, while a Gson result of null, as for the
                // JSON literal null, leaves it unchanged.
                if (0 != parsed.length()) {
                    Gson gson = new Gson();
                    UserGreetingUploadUrlResponse entityResponse = gson.fromJson(parsed, UserGreetingUploadUrlResponse.class);
                    if (null != entityResponse) {
                        mResponse.setBody(entityResponse);
                    }
                } else {
                    mResponse.setBody(null);
                }
            }

        } catch (Exception e) {
            // Malformed JSON throws from fromJson and is only logged here, so the previous body
            // stays and parseNetworkResponse still reports success for a 200.
            D2Log.e(TAG, e.getMessage());
        }
    }

}

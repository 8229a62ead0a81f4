/*
 * Uploads a local greeting file with a PUT to a given URL. On a 200 it reports an upload result
 * built from the task's own fields rather than from the server's reply. The constructor only
 * stores the URL, token, path, MIME type and size; the file is opened and read only when the
 * request asks for its body. processResponse ignores the response data and, on a 200, builds a
 * UserGreetingUploadUrlResponse whose AcsFile echoes the URL, type and size passed in.
 * parseNetworkResponse then returns that object as success.
 */
package com.talvono.restful.task.acs;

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

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

/*
 * Upload user greeting file
 * */
public class UploadUserGreetingTask extends BaseTask<AcsResponse> {
    private static final String TAG = UploadUserGreetingTask.class.getSimpleName();
    private String mFileUrl;
    private String mAuthToken;
    private String mFileType;
    private String mFilePath;
    /**
     * Sent in the Content-Length header exactly as given, while the body length is taken from the
     * file itself.
     */
    private long   mFileSize;

    public UploadUserGreetingTask(ResponseListener<AcsResponse> responseListener, String fileUrl, String authToken,
                                  String filePath, String fileType, long fileSize) {
        super(responseListener);
        mAuthToken = authToken;
        mFileSize = fileSize;
        mFileUrl = fileUrl;
        D2Log.d(TAG, " upload URL:"+fileUrl);
        mFileType = fileType;
        mFilePath = filePath;
    }

    @Override
    protected Request getRequest() {
        return new AcsRequest(Request.Method.PUT, mFileUrl, mResponseListener, mErrorListener) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> paramMap = new HashMap<>();
                paramMap.put("Authorization", "Bearer " + mAuthToken);
                // The same MIME type goes in this header and is also returned by
                // getBodyContentType.
                paramMap.put("Content-Type", mFileType);
                paramMap.put("Content-Length", String.valueOf(mFileSize));
                return paramMap;
            }

            @Override
            public String getBodyContentType() {
                return mFileType;
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                byte[] bytes = null;
                File newFile = new File(mFilePath);
                // The body array is sized from the file's current length, cast to int; a missing
                // file has length 0, so the array is empty.
                int size = (int) newFile.length();
                bytes = new byte[size];
                try {
                    BufferedInputStream buf = new BufferedInputStream(
                            new FileInputStream(newFile));
                    // Fills the array sized to the file with a single read call.
                    buf.read(bytes, 0, bytes.length);
                    buf.close();
                } catch (FileNotFoundException e) {
                    // On a missing or unreadable file only the stack trace is printed, and the
                    // array is still returned as the body.
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                return bytes;
            }

            @Override
            protected Response<AcsResponse> parseNetworkResponse(NetworkResponse response) {
                processResponse(response);

                // Success depends only on a 200; other statuses become a ParseError.
                if (mResponse.getResultCode() == HttpURLConnection.HTTP_OK) {
                    return Response.success(mResponse.getBody(), HttpHeaderParser.parseCacheHeaders(response));
                }

                return Response.error(new ParseError(response));
            }
        };
    }

    /**
     * Parse network response
     * @param networkResponse http response
     */
    @Override
    protected final void processResponse(NetworkResponse networkResponse) {
        // The base handling runs first because the result code is read right after it.
        super.processResponse(networkResponse);
        try {

            if (mResponse.getResultCode() == HttpURLConnection.HTTP_OK) {
                // Built entirely from the task's fields; nothing in the network response's data is
                // parsed.
                UserGreetingUploadUrlResponse response = new UserGreetingUploadUrlResponse();
                response.file = new AcsFile();
                response.file.file_url = mFileUrl;
                response.file.mime_type = mFileType;
                response.file.file_size = mFileSize;
                this.mResponse.setBody(response);
            }
        } catch (Exception e) {
            // Any exception is caught and passed to D2Log.e, leaving the status check in
            // parseNetworkResponse to decide the outcome.
            D2Log.e(TAG, e.getMessage());
        }
    }
}

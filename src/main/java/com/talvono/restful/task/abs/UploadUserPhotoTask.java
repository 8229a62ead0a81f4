/*
 * Sends the file at a local path as the raw body of a PUT to a given upload URL, authorized by a
 * bearer token, with the content type and length taken from the constructor. Volley asks the
 * anonymous AbsRequest for headers and body when it sends the request. On the reply,
 * parseNetworkResponse runs processResponse, which then reads the result code that the base class
 * left in mResponse. On a 200 result it builds a UserPhotoUploadUrlResponse from the task's own
 * URL, MIME type and size, and the request succeeds with that body. Any other code becomes a
 * ParseError.
 */
package com.talvono.restful.task.abs;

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

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Uploads a user photo file with a PUT request to the given upload URL.
 */
public class UploadUserPhotoTask extends BaseTask<AbsResponse> {
    private static final String TAG = "UploadUserPhotoTask";

    private String mFilePath;
    private String mFileUrl;
    private String mAuthToken;
    private String mFileType;
    /**
     * Sent as Content-Length and copied into the result; getBody sizes its buffer from the file on
     * disk, not from this value.
     */
    private long mFileSize;

    public UploadUserPhotoTask(ResponseListener<AbsResponse> requestListener,
                               String fileUrl,
                               String authToken,
                               String filePath,
                               String fileType,
                               long fileSize) {
        super(requestListener);

        mAuthToken = authToken;
        mFileSize = fileSize;

        mFileUrl = fileUrl;
        D2Log.d(TAG, " upload URL:" + mFileUrl);
        mFileType = fileType;
        mFilePath = filePath;
    }

    @Override
    protected Request getRequest() {
        // The anonymous request reads the task's fields only when Volley calls these methods, not
        // when the request object is built.
        Request request = new AbsRequest(Request.Method.PUT, mFileUrl, mResponseListener, mErrorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + mAuthToken);
                headers.put("Content-Type", mFileType);
                // A 52341-byte photo passed with fileSize 52341 sends the header "Content-Length:
                // 52341".
                headers.put("Content-Length", String.valueOf(mFileSize));

                return headers;
            }

            @Override
            public String getBodyContentType() {
                // Matches the Content-Type header, so Volley's body type and the explicit header
                // agree.
                return mFileType;
            }

            @Override
            public byte[] getBody() throws AuthFailureError {

                File postFile = new File(mFilePath);
                // The cast to int limits the buffer to files under 2 GB; a missing file fails
                // the request.
                byte[] content = new byte[(int) postFile.length()];

                BufferedInputStream inputStream = null;
                try {
                    inputStream = new BufferedInputStream(new FileInputStream(postFile));
                    // The whole file is held in memory as the request body before anything is
                    // sent.
                    inputStream.read(content, 0, content.length);
                    inputStream.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    throw new AuthFailureError("Photo file not found", e);
                } catch (IOException e) {
                    e.printStackTrace();
                    throw new AuthFailureError("Photo file could not be read", e);
                }
                // On a read failure the request fails rather than sending the buffer.
                return content;
            }

            @Override
            protected Response<AbsResponse> parseNetworkResponse(NetworkResponse response) {
                // Last point to stop request processing. The response will be returned from here.
                UploadUserPhotoTask.this.processResponse(response);

                // Uses the result code that processResponse left in mResponse; a 200 returns the
                // built body along with cache headers parsed from the reply.
                if (UploadUserPhotoTask.this.mResponse.getResultCode() == 200) {
                    return Response.success(UploadUserPhotoTask.this.mResponse.getBody(), HttpHeaderParser.parseCacheHeaders(response));
                } else {
                    return Response.error(new ParseError(response));
                }
            }
        };
        return request;
    }

    @Override
    protected final void processResponse(NetworkResponse response) {
        super.processResponse(response);

        try {
            if (this.mResponse.getResultCode() == 200) {

                // The body describes the upload from the constructor arguments, so the content of
                // the server's reply is never parsed here.
                UserPhotoUploadUrlResponse body = new UserPhotoUploadUrlResponse();
                body.file = new AbsFile();
                body.file.file_url = mFileUrl;
                body.file.mime_type = mFileType;
                body.file.file_size = mFileSize;
                this.mResponse.setBody(body);

            }
        } catch (Exception e) {
            // Any exception is only logged, and the result code stays as the base class set it.
            D2Log.e(TAG, e.getMessage());
        }
    }
}

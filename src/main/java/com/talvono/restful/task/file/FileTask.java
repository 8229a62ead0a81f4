/*
 * Downloads raw bytes from a caller-supplied URL, sending an auth token. The request work is
 * delegated to FileRequest, which receives the URL, token, both listeners and this task's
 * mResponse.
 */
package com.talvono.restful.task.file;

import com.android.volley.Request;
import com.talvono.restful.ResponseListener;
import com.talvono.restful.model.FileRequest;
import com.talvono.restful.task.BaseTask;

public class FileTask extends BaseTask<byte[]>{
    private static final String TAG = FileTask.class.getSimpleName();

    private String mRequestUrl;
    private String mAuthToken;

    public FileTask(ResponseListener<byte[]> listener, String addr, String authHeaderToken) {
        super(listener);

        mRequestUrl = addr;
        mAuthToken = authHeaderToken;
        mListener = listener;

    }

    @Override
    protected Request getRequest() {
        // A new FileRequest is built on each call, so each launch gets its own request object
        // sharing this task's mResponse.
        Request request = new FileRequest(mRequestUrl, mAuthToken, mResponseListener,
                mErrorListener, mResponse);
        return request;
    }
}

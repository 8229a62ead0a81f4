/*
 * Downloads an image from a given URL with a bearer token through Volley's ImageRequest, not
 * through AbsRequest and processResponse. The decoded bitmap goes straight into mResponse with
 * result code 200 and is then handed to mListener. A failure is wrapped in a RestfulError that
 * carries the Volley error message.
 */
package com.talvono.restful.task.abs;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.talvono.restful.ResponseListener;
import com.talvono.restful.model.RestfulError;
import com.talvono.restful.task.BaseTask;

import java.util.HashMap;
import java.util.Map;

/**
 * Abs Photo Get API
 */
public class UserPhotoTask extends BaseTask<Bitmap> {
    private static final String TAG = "UserPhotoTask";

    private String mRequestUrl;
    private String mAuthToken;

    public UserPhotoTask(ResponseListener<Bitmap> requestListener, String requestUrl, String authToken) {
        super(requestListener);

        mRequestUrl = requestUrl;
        mAuthToken = authToken;
    }

    @Override
    protected final Request getRequest() {
        ImageRequest request =
                new ImageRequest(mRequestUrl,
                        new Response.Listener<Bitmap>() {
                            @Override
                            public void onResponse(Bitmap response) {
                                // Success skips parseNetworkResponse and processResponse, so the
                                // code 200 is set by hand here.
                                mResponse.setBody(response);
                                mResponse.setResultCode(200);

                                mListener.onResponse(mResponse);
                            }
                        }, 0, 0, ImageView.ScaleType.FIT_CENTER, Bitmap.Config.RGB_565,
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {

                                if (mListener != null) {
                                    // A null error gives an empty message, and the second argument
                                    // is always null.
                                    RestfulError ree = new RestfulError(error != null ? error.getMessage() : "", null);
                                    mListener.onError(ree);
                                }
                            }
                        }) {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        HashMap<String, String> headers = new HashMap<String, String>();
                        // The same bearer header used by the other tasks, read from the token
                        // given to the constructor.
                        headers.put("Authorization", "Bearer " + mAuthToken);
                        return headers;
                    }
                };

        return request;
    }
}

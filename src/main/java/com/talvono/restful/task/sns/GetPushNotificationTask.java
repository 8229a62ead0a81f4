/*
 * Fetches the push-notification list from the notification server with an authenticated GET and
 * hands the parsed result to the listener through Volley. The constructor fixes the URL and token.
 * getRequest builds an anonymous request whose header and parse hooks read those fields. When the
 * reply arrives, parseNetworkResponse first runs processResponse to decode the JSON body into
 * mResponse, then maps the result code to success or error.
 */
package com.talvono.restful.task.sns;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.talvono.logutil.D2Log;
import com.talvono.restful.ResponseListener;
import com.talvono.restful.model.sns.GetPushNotificationListResponse;
import com.talvono.restful.model.sns.PushNotificationRequest;
import com.talvono.restful.model.sns.SnsResponse;
import com.talvono.restful.task.BaseTask;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class GetPushNotificationTask
    extends BaseTask<SnsResponse>
{

    private static final String TAG = GetPushNotificationTask.class
            .getSimpleName();

    private String mAuthToken;
	private String mRequestUrl;

    public GetPushNotificationTask(
            final ResponseListener<SnsResponse> listener,
            final String snsServerUrl,
            final String authToken)
    {	
    	
        super(listener);

        // The list URL is derived once from the server base URL; this GET adds no path suffix or
        // query.
        mRequestUrl = PushNotificationRequest.GetPushNotificationUrl.build(snsServerUrl);
        mAuthToken = authToken;
    }

    @Override
    protected final Request getRequest()
    {
        return new PushNotificationRequest(Request.Method.GET, mRequestUrl, mResponseListener, mErrorListener)
        {
            @Override
            public Map<String, String> getHeaders()
                throws AuthFailureError
            {
                // Headers are rebuilt on each call, so the request uses whatever mAuthToken holds
                // when Volley asks for them.
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + mAuthToken);

                return headers;
            }

			@Override
			protected Response<SnsResponse> parseNetworkResponse(
					NetworkResponse response) {
				
				// Must run before the checks below, because it fills mResponse, whose result code
				// and body decide the outcome.
				processResponse(response);
				
				// A 200 delivers the parsed list with cache headers, and a 204 succeeds with a
				// null result and no cache entry. Any other code, e.g. 404, becomes a ParseError
				// for the error listener.
				if (mResponse.getResultCode() == 200)
				{
					return Response.success(mResponse.getBody(),
								HttpHeaderParser.parseCacheHeaders(response));
				}
				else if (mResponse.getResultCode() == 204)  /* return empty body */
				{
					return Response.success(null,null);
				}
				else
					return Response.error(new ParseError(response));
			}
			
        };
    }

    @Override
    protected final void processResponse(NetworkResponse networkResponse)
    {
        // The base handling runs first; everything after it reads mResponse's result code.
        super.processResponse(networkResponse);

        try
        {
            if (mResponse.getResultCode() == 200)
            {
                String data = null;

                try
                {
                    // Decodes with the charset named in the Content-Type header, or UTF-8 when the
                    // header names none.
                    data = new String(networkResponse.data, HttpHeaderParser.parseCharset(networkResponse.headers, "UTF-8"));
                }
                catch (UnsupportedEncodingException e)
                {
                    // fall back to the system default charset
                    data = new String(networkResponse.data);
                }

                // An empty body clears the stored body. A body that Gson maps to null leaves any
                // earlier body in place.
                if (!TextUtils.isEmpty(data))
                {
                    Gson gson = new Gson();
                    GetPushNotificationListResponse response = gson.fromJson(data,
                                    GetPushNotificationListResponse.class);

                    if (response != null)
                    {
                        mResponse.setBody(response);
                    }
                }
                else
                {
                    mResponse.setBody(null);
                }
            }
        }
        catch (Exception e)
        {
        	// Failures such as malformed JSON are only logged. The result code is untouched, so a
        	// 200 still takes the success branch with whatever body mResponse holds.
        	D2Log.e(TAG,e.getMessage());
        }
    }
}

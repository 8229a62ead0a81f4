/*
 * Registers or updates a push-notification endpoint on the notification server and parses the
 * server's reply. The constructor builds both the target URL and the JSON payload up front.
 * getRequest picks POST when no notification id was given, and PUT to the id-suffixed URL when one
 * was. Volley sends the stored payload as the body. parseNetworkResponse then runs processResponse
 * to decode the reply into mResponse before mapping the result code to success or error.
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
import com.talvono.restful.model.sns.PushNotificationItem;
import com.talvono.restful.model.sns.PushNotificationRequest;
import com.talvono.restful.model.sns.SnsResponse;
import com.talvono.restful.model.sns.UpdatePushNotificationResponse;
import com.talvono.restful.task.BaseTask;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class UpdatePushNotificationTask
extends BaseTask<SnsResponse>
{

	private static final String TAG = UpdatePushNotificationTask.class.getSimpleName();

	private String mRequestUrl;
	private String mAuthToken;
	private String mPayload;
	private String mPushNotificationId;

	public UpdatePushNotificationTask(final ResponseListener<SnsResponse> listener,
			final String siServerUrl,
			final String authToken,
			final String endpointToken,
			final String pushNotificationId,
			String lastResponseTime)
	{

		super(listener);
		// Uses the same base URL as the list fetch. With an id "abc" the URL becomes the base
		// followed by "/abc", which is the resource the PUT addresses.
		mRequestUrl = PushNotificationRequest.GetPushNotificationUrl.build(siServerUrl);

		if(!TextUtils.isEmpty(pushNotificationId)){
			mRequestUrl = mRequestUrl + "/" + pushNotificationId;
		}
		mAuthToken = authToken;
		mPushNotificationId = pushNotificationId;

		// The payload wraps a single item under a push_notification key, because Gson names JSON
		// fields after the Java fields.
		UpdatePushNotificationPayloadJson input = new UpdatePushNotificationPayloadJson();

		input.push_notification = new PushNotificationItem();
		input.push_notification.notification_type = "normal_push_notification";
		input.push_notification.endpoint_token = endpointToken;

		// Without a last response time, the field keeps the item's default instead of being set to
		// an empty string.
		if(!TextUtils.isEmpty(lastResponseTime)) {
			input.push_notification.last_response_time = lastResponseTime;
		}
		input.push_notification.push_notification_id = pushNotificationId;

		Gson gson = new Gson();
		// Serialized once here, so the body Volley sends reflects the constructor's arguments
		// only.
		mPayload = gson.toJson(input);


	}


	@Override
	protected final Request getRequest() {

		// Method and URL hinge on the same id test. POST therefore always targets the bare URL and
		// PUT the id URL.
		int requestType = Request.Method.POST;

		if(!TextUtils.isEmpty(mPushNotificationId)){
			requestType = Request.Method.PUT;
		}

		return new PushNotificationRequest(requestType,
				mRequestUrl,  mResponseListener, mErrorListener)
		{
			@Override
			public Map<String, String> getHeaders()
					throws AuthFailureError
			{
				Map<String, String> headers = new HashMap<String, String>();

				headers.put("Authorization", "Bearer " + mAuthToken);


				return headers;
			}


			@Override
			public byte[] getBody() {
				try {
					// A missing payload becomes an empty body rather than a null dereference.
					if(TextUtils.isEmpty(mPayload)) { 
						mPayload = "";
					}	
					return mPayload.getBytes("utf-8");

				} catch (UnsupportedEncodingException uee) {
					// UTF-8 is a charset every Java platform must support, so this branch is not
					// expected to run.
					return null;
				}
			}

			@Override
			public String getBodyContentType() {
				// Declares the body as JSON so the server reads the serialized payload as such.
				return "application/json";
			}


			@Override
			protected Response<SnsResponse> parseNetworkResponse(
					NetworkResponse response) {
				
				// Must run first; it fills mResponse, whose code picks the branch below, e.g. 200
				// yields the parsed reply, 204 a null result, and 400 a ParseError.
				processResponse(response);
				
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
		super.processResponse(networkResponse);

		try
		{
			if (mResponse.getResultCode() == 200)
			{
				String data = null;

				try
				{
					// Charset comes from Content-Type, with UTF-8 when none is named.
					data = new String(networkResponse.data, HttpHeaderParser.parseCharset(networkResponse.headers, "UTF-8"));
				}
				catch (UnsupportedEncodingException e)
				{
					data = new String(networkResponse.data);
				}

				if (!TextUtils.isEmpty(data))
				{
					Gson gson = new Gson();
					UpdatePushNotificationResponse response = gson.fromJson(data, UpdatePushNotificationResponse.class);

					// A null Gson result leaves any earlier body unchanged, while an empty body
					// clears it.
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
			// Parse errors are only logged and the result code stays as set.
			D2Log.e(TAG,e.getMessage());
		}
	}	


	/**
	 * Holder whose single field name becomes the top-level JSON key of the request body.
	 */
	private class UpdatePushNotificationPayloadJson {
		public PushNotificationItem push_notification;
	}

}

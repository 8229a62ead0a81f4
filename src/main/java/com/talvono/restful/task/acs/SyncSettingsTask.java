/*
 * Downloads one category of settings for a user with an authenticated GET, the category chosen by
 * a SyncType code. The constructor maps the code to a URL builder and also stores the code in
 * mSyncType. processResponse later uses that same code to choose which list-response class Gson
 * decodes the body into, so the URL and the parse type come from one value. parseNetworkResponse
 * runs processResponse and then returns the body on a 200, a null success on a 204, and a
 * ParseError on any other status.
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
import com.talvono.restful.model.acs.BranchSettingListResponse;
import com.talvono.restful.model.acs.DeviceSettingListResponse;
import com.talvono.restful.model.acs.OuSettingListResponse;
import com.talvono.restful.model.acs.SystemSettingListResponse;
import com.talvono.restful.model.acs.UserSettingListResponse;
import com.talvono.restful.task.BaseTask;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

/*
 * Sync Settings Task
 * */
public class SyncSettingsTask extends BaseTask<AcsResponse> {
    private static final String TAG = SyncSettingsTask.class.getSimpleName();

    private String mRequestUrl;
    private String mAuthToken;
    /**
     * Kept so that processResponse can choose the response class matching the URL built from the
     * same code.
     */
    private int mSyncType;

    /**
     * Codes 1 to 5 are handled; each one selects both a URL builder in the constructor and a
     * response class in processResponse.
     */
    public static class SyncType{
        public static final int OU_SETTING = 1;
        public static final int BRANCH_SETTING = 2;
        public static final int USER_SETTING = 3;
        public static final int SYSTEM_SETTING = 4;
        public static final int DEVICE_SETTING = 5;
    }

    public SyncSettingsTask(ResponseListener<AcsResponse> responseListener, int type, String serverUrl, String authToken, String userId) {
        super(responseListener);
        // A code outside 1 to 5 matches no case, so mRequestUrl stays null while mSyncType still
        // stores the code.
        switch (type) {
            case SyncType.OU_SETTING:
                // Every builder takes the same server URL and user id; only the endpoint differs
                // between cases.
                mRequestUrl = AcsRequest.SyncOuSettingUrl.build(serverUrl, userId);
                break;
            case SyncType.BRANCH_SETTING:
                mRequestUrl = AcsRequest.SyncBranchSettingUrl.build(serverUrl, userId);
                break;
            case SyncType.USER_SETTING:
                mRequestUrl = AcsRequest.SyncUserSettingUrl.build(serverUrl, userId);
                break;
            case SyncType.SYSTEM_SETTING:
                mRequestUrl = AcsRequest.SyncSystemSettingUrl.build(serverUrl, userId);
                break;
            case SyncType.DEVICE_SETTING:
                mRequestUrl = AcsRequest.SyncDeviceSettingUrl.build(serverUrl, userId);
                break;
        }

        mAuthToken = authToken;
        mSyncType = type;
    }

    @Override
    protected final Request getRequest() {
        return new AcsRequest(Request.Method.GET, mRequestUrl, mResponseListener, mErrorListener) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> paramMap = new HashMap<>();
                paramMap.put("Authorization", "Bearer " + mAuthToken);
                return paramMap;
            }

            @Override
            protected Response<AcsResponse> parseNetworkResponse(NetworkResponse response) {
                processResponse(response);

                // Reads the result code that processResponse has just worked with; a 200 returns
                // the decoded list with cache headers from the reply.
                if (mResponse.getResultCode() == HttpURLConnection.HTTP_OK) {
                    return Response.success(mResponse.getBody(), HttpHeaderParser.parseCacheHeaders(response));
                } else if (mResponse.getResultCode() == HttpURLConnection.HTTP_NO_CONTENT) {
                    // A 204 is a success carrying a null body and no cache entry.
                    return Response.success(null, null);
                }

                // Any other status, for example 401, becomes a ParseError.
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
        // Runs before the result code is checked below, so the base handling comes first.
        super.processResponse(response);
        try {

            if (mResponse.getResultCode() == HttpURLConnection.HTTP_OK) {
                String jsonString;
                try {
                    // Uses the charset from the headers, defaulting to UTF-8; an unsupported name
                    // falls back to the platform default.
                    jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    jsonString = new String(response.data);
                }

                if (!TextUtils.isEmpty(jsonString)) {
                    Gson gson = new Gson();
                    // Example: mSyncType 4 decodes into SystemSettingListResponse, while an
                    // unknown code matches no case and leaves the body unchanged.
                    switch (mSyncType) {
                        case SyncType.OU_SETTING:
                            OuSettingListResponse ouSettingListResponse = gson.fromJson(jsonString, OuSettingListResponse.class);
                            // In each case a null Gson result skips setBody, so the body keeps
                            // what the base handling left.
                            if (ouSettingListResponse != null) {
                                mResponse.setBody(ouSettingListResponse);
                            }
                            break;
                        case SyncType.BRANCH_SETTING:
                            BranchSettingListResponse branchSettingListResponse = gson.fromJson(jsonString, BranchSettingListResponse.class);
                            if (branchSettingListResponse != null) {
                                mResponse.setBody(branchSettingListResponse);
                            }
                            break;
                        case SyncType.USER_SETTING:
                            UserSettingListResponse userSettingListResponse = gson.fromJson(jsonString, UserSettingListResponse.class);
                            if (userSettingListResponse != null) {
                                mResponse.setBody(userSettingListResponse);
                            }
                            break;
                        case SyncType.SYSTEM_SETTING:
                            SystemSettingListResponse systemSettingListResponse = gson.fromJson(jsonString, SystemSettingListResponse.class);
                            if (systemSettingListResponse != null) {
                                mResponse.setBody(systemSettingListResponse);
                            }
                            break;
                        case SyncType.DEVICE_SETTING:
                            DeviceSettingListResponse deviceSettingListResponse = gson.fromJson(jsonString, DeviceSettingListResponse.class);
                            if (deviceSettingListResponse != null) {
                                mResponse.setBody(deviceSettingListResponse);
                            }
                            break;
                    }

                } else {
                    // An empty reply body explicitly clears the stored body.
                    mResponse.setBody(null);
                }

            }
        } catch (Exception e) {
            // Parse or runtime errors are caught and passed to D2Log.e, and parseNetworkResponse
            // then still checks the status.
            D2Log.e(TAG, e.getMessage());
        }
    }
}

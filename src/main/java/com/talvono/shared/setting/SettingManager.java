/*
 * Keeps one account's call, greeting and device settings in step between a REST server and a local
 * setting database. Each setter reads the cached AcsSetting from EvoxSettingDbHelper. If the value
 * is unchanged, it reports onResponse(null) without any network call. Otherwise it writes the new
 * value into that object, sends it through RestfulManager and, on success, stores the server's
 * returned setting back in the database. The greeting upload chains three requests in order: user
 * settings, then an upload URL, then the file upload. catchUpUserSetting re-reads a setting from
 * the server to resync the database after 409 conflicts and after call-forward changes.
 */
package com.talvono.shared.setting;

import android.content.Context;
import android.text.TextUtils;

import com.talvono.database.model.account.EvoxAccount;
import com.talvono.logutil.D2Log;
import com.talvono.restful.ResponseListener;
import com.talvono.restful.RestfulManager;
import com.talvono.restful.model.Response;
import com.talvono.restful.model.RestfulError;
import com.talvono.restful.model.acs.AcsResponse;
import com.talvono.restful.model.acs.AcsSetting;
import com.talvono.restful.model.acs.DeviceSettingReponse;
import com.talvono.restful.model.acs.UserGreetingUploadUrlResponse;
import com.talvono.restful.model.acs.UserSettingResponse;
import com.talvono.shared.dbUtils.EvoxSettingDbHelper;
import com.talvono.shared.utils.MimeUtils;
import com.talvono.shared.utils.SharedVariables;

import java.io.File;

public class SettingManager {
    private static final String TAG = "SettingManager";

    private RestfulManager mRestfulMgr;
    private String mBaseUrl;
    /**
     * Copied from the account once, in the constructor; unlike mBaseUrl, nothing shown here
     * refreshes it.
     */
    private String mAuthToken;
    private Context mContext;
    private EvoxAccount mAccount;
    /**
     * Local cache that every getter reads and every successful update writes.
     */
    private EvoxSettingDbHelper mSettingDbHelper;

    /**
     * mAccount must be assigned before checkServerURL runs, because that method reads
     * mAccount.subDomain.
     */
    public SettingManager(Context context, EvoxAccount account) {
        mRestfulMgr = RestfulManager.getInstance(context);
        mContext = context;
        mAccount = account;
        checkServerURL();
        mAuthToken = account.accessToken;
        mSettingDbHelper = new EvoxSettingDbHelper(context);
    }
    
    /**
     * Starts from the shared default server address and switches to the subdomain URL only when
     * the account's subDomain is non-empty. Calling it again picks up a changed subDomain or
     * default address.
     */
    public void checkServerURL() {
        mBaseUrl = SharedVariables.mServerAddress;
        if (!TextUtils.isEmpty(mAccount.subDomain)) {
            mBaseUrl = SharedVariables.getServerURL(mAccount.subDomain);
        }
        D2Log.d(TAG, "checkServerURL subdomain mBaseUrl: " + mBaseUrl);
    }

    /**
     * File.length() returns 0 for a missing file, so both missing and empty files end in the
     * "upload_file_not_found" error without any request. The try block keeps an exception from
     * constructing the File out of the size check.
     */
    public void uploadUserGreetingRecord(final ResponseListener<AcsResponse> listener, final String filePath, String tts, String tts_language) {
        long fileSize = 0L;
        final String mimeType = MimeUtils.getType(filePath);
        try {
            File file = new File(filePath);
            fileSize = file.length();
        } catch (Exception e) {}

        if (fileSize>0) {
            // A final copy of the size is needed because the anonymous listener below captures it.
            final long finalFileSize = fileSize;
            // The user-settings fetch acts only as a gate: its body is logged, not stored. Any
            // success moves on to the upload-URL request, and a failure ends the chain with the
            // caller's onError.
            getUserSetting(new ResponseListener<AcsResponse>() {
                @Override
                public void onResponse(Response<AcsResponse> response) {
                    D2Log.d(TAG, "getUserSetting:" + response.getResultCode());
                    getUserGreetingUploadURL(listener, mAccount.userId, filePath, mimeType, finalFileSize, tts, tts_language);
                }

                @Override
                public void onError(RestfulError error) {
                    D2Log.d(TAG, "getUserSetting err:" + error.getResultCode() + " " + error.getMessage());
                    listener.onError(error);
                }
            });
        } else {
            listener.onError(new RestfulError("upload_file_not_found", null));
        }
    }

    /**
     * Thin wrapper that only adds logging; the caller receives the same response or error object.
     */
    public void fetchAzureSpeechToken(final ResponseListener<AcsResponse> listener) {
        getAzureSpeechToken(new ResponseListener<AcsResponse>() {
            @Override
            public void onResponse(Response<AcsResponse> response) {
                D2Log.d(TAG, "getAzureSpeechToken:" + response.getResultCode());
                listener.onResponse(response);
            }

            @Override
            public void onError(RestfulError e) {
                D2Log.d(TAG, "getAzureSpeechToken err:" + e.getResultCode() + " " + e.getMessage());
                listener.onError(e);
            }
        });
    }


    /**
     * Passes the caller's listener straight through, so the local setting database is not updated
     * here.
     */
    public void setDefaultGreeting(final ResponseListener<AcsResponse> listener) {
        mRestfulMgr.setDefaultGreeting(listener, mBaseUrl, mAuthToken, mAccount.userId);
    }

    private void getUserSetting(final ResponseListener<AcsResponse> listener) {
        mRestfulMgr.getUserSetting(listener, mBaseUrl, mAuthToken);
    }

    /**
     * Passes settingId to RestfulManager; catchUpUserSetting uses this overload.
     */
    private void getUserSetting(final ResponseListener<AcsResponse> listener, String settingId) {
        mRestfulMgr.getUserSetting(listener, mBaseUrl, mAuthToken, settingId);
    }

    private void getAzureSpeechToken(final ResponseListener<AcsResponse> listener) {
        mRestfulMgr.getAzureSpeechToken(listener, mBaseUrl, mAuthToken);
    }


    /**
     * Second step of the greeting upload. A success whose body lacks the file object or its
     * file_url is turned into the "greeting_upload_url_not_found" error. Otherwise the returned
     * URL becomes the upload target.
     */
    private void getUserGreetingUploadURL(final ResponseListener<AcsResponse> listener, final String userId, final String file, final String mimeType, final long fileSize,
                                          final String tts, final String tts_lang) {

        mRestfulMgr.getUserGreetingUploadURL(new ResponseListener<AcsResponse>() {
            @Override
            public void onResponse(Response<AcsResponse> response) {
                D2Log.d(TAG, "getUserGreetingUploadURL:" + response.getResultCode());

                UserGreetingUploadUrlResponse greetingUploadUrlResp = (UserGreetingUploadUrlResponse) response.getBody();
                String fileUrl = null;

                if (greetingUploadUrlResp==null || greetingUploadUrlResp.file == null || greetingUploadUrlResp.file.file_url == null) {
                    listener.onError(new RestfulError("greeting_upload_url_not_found", null));
                } else {
                    fileUrl = greetingUploadUrlResp.file.file_url;
                    D2Log.d(TAG, "getUserGreetingUploadURL:" + fileUrl);
                    uploadUserGreeting(listener, fileUrl, file, mimeType, fileSize);
                }

            }

            @Override
            public void onError(RestfulError e) {
                D2Log.d(TAG, "getUserGreetingUploadURL err:" + e.getResultCode() + " " + e.getMessage());
                listener.onError(e);
            }
        }, mBaseUrl, mAuthToken, userId, mimeType, fileSize, tts, tts_lang);
    }

    /**
     * Uploads to the server-supplied fileUrl rather than mBaseUrl, with the same auth token. The
     * caller's listener receives the final result.
     */
    private void uploadUserGreeting(final ResponseListener<AcsResponse> listener, String fileUrl, String file, String mimeType, long fileSize) {
        mRestfulMgr.uploadUserGreeting(listener, fileUrl, mAuthToken, file, mimeType, fileSize);
    }


    /**
     * type and the cached setting must be non-null, or equals throws. An unchanged value reports
     * onResponse(null), so listeners must accept a null response.
     */
    public void setCallForwardType(final ResponseListener<AcsResponse> listener, String type) {
        final AcsSetting callForwardType = getUserCallForwardTypeSetting();
        if (type.equals(callForwardType.value)) {
            listener.onResponse(null);
            return;
        }
        // The new value is written into the cached object before sending, because that object is
        // what updateUserSetting transmits.
        callForwardType.value = type;
        mRestfulMgr.updateUserSetting(new ResponseListener<AcsResponse>() {
            @Override
            public void onResponse(Response<AcsResponse> response) {
                // The body is cast to UserSettingResponse, and only the server's copy of the
                // setting is written to the database.
                if (response.getBody() != null) {
                    mSettingDbHelper.updateUserSetting(mAccount, ((UserSettingResponse)response.getBody()).userSetting);
                }
                listener.onResponse(response);
            }

            @Override
            public void onError(RestfulError e) {
                listener.onError(e);
            }
        }, mBaseUrl, mAuthToken, callForwardType);
    }

    /**
     * enable is a boxed Boolean, so null throws when unboxed. true maps to "on" and false to
     * "off". With enable true and a cached value of "on", no request is made.
     */
    public void setCallWaitingEnable(final ResponseListener<AcsResponse> listener, Boolean enable) {
        final AcsSetting callWaitingEnable = getUserCallWaitingTypeSetting();
        String type = (!enable)? "off":"on";
        if (type.equals(callWaitingEnable.value)) {
            listener.onResponse(null);
            return;
        }
        callWaitingEnable.value = type;
        // The id is captured now so the error handler can name the setting to resync.
        final String settingId = callWaitingEnable.id;
        mRestfulMgr.updateUserSetting(new ResponseListener<AcsResponse>() {
            @Override
            public void onResponse(Response<AcsResponse> response) {
                if (response.getBody() != null) {
                    mSettingDbHelper.updateUserSetting(mAccount, ((UserSettingResponse)response.getBody()).userSetting);
                }
                listener.onResponse(response);
            }

            @Override
            public void onError(RestfulError e) {
                // The caller hears the error first. On a 409 the database is then refreshed from
                // the server with a null listener, so the caller is not called back a second time.
                listener.onError(e);
                if (e.getResultCode()==409) {
                    catchUpUserSetting(settingId, null);
                }
            }
        }, mBaseUrl, mAuthToken, callWaitingEnable);
    }

    /**
     * The cached number setting is read before the empty check. A null or empty number is treated
     * as a no-op with onResponse(null), so this method never clears the forward number.
     */
    public void setCallForwardNumber(final ResponseListener<AcsResponse> listener, String forwardNumber) {
        final AcsSetting callForwardNumber = getUserCallForwardNumberSetting();
        if (TextUtils.isEmpty(forwardNumber)) {
            listener.onResponse(null);
            return;
        }
        if (forwardNumber.equals(callForwardNumber.value)) {
            listener.onResponse(null);
            return;
        }
        callForwardNumber.value = forwardNumber;
        mRestfulMgr.updateUserSetting(new ResponseListener<AcsResponse>() {
            @Override
            public void onResponse(Response<AcsResponse> response) {
                if (response.getBody() != null) {
                    mSettingDbHelper.updateUserSetting(mAccount, ((UserSettingResponse)response.getBody()).userSetting);
                }
                listener.onResponse(response);
            }

            @Override
            public void onError(RestfulError e) {
                listener.onError(e);
            }
        }, mBaseUrl, mAuthToken, callForwardNumber);
    }

    /**
     * Looks up a forward-ID setting matching the given user, group or branch id. If none exists or
     * it has no id, the method falls back to the forward-number setting, which requires a
     * non-empty forwardNumber; otherwise it returns onResponse(null).
     */
    public void setCallForwardId(final ResponseListener<AcsResponse> listener, String forwardNumber, String userId, String groupId, String branchId) {
        D2Log.d(TAG, "setCallForwardId number:" + forwardNumber + " userId:" + userId + " groupId:" + groupId + " branchId:" + branchId);
        AcsSetting callForwardId = getUserCallForwardIdSetting(userId, groupId, branchId);
        boolean setViaId = false;
        if (callForwardId == null || TextUtils.isEmpty(callForwardId.id)) {
            if (TextUtils.isEmpty(forwardNumber)) {
                listener.onResponse(null);
                return;
            }
            callForwardId = getUserCallForwardNumberSetting();
        } else {
            setViaId = true;
        }
        // When set by number, the id setting needs catching up afterwards, and vice versa
        final boolean shouldCatchUpCallForwardId = !setViaId;
        // When sending by id, the first non-empty argument wins: userId "u1" with groupId "g1"
        // sends "u1" and ignores the group. Each branch returns onResponse(null) if that value is
        // already stored.
        if (setViaId) {
            if (!TextUtils.isEmpty(userId)) {
                if (userId.equals(callForwardId.value)) {
                    listener.onResponse(null);
                    return;
                }
                callForwardId.value = userId;
            } else if (!TextUtils.isEmpty(groupId)) {
                if (groupId.equals(callForwardId.value)) {
                    listener.onResponse(null);
                    return;
                }
                callForwardId.value = groupId;
            } else if (!TextUtils.isEmpty(branchId)) {
                if (branchId.equals(callForwardId.value)) {
                    listener.onResponse(null);
                    return;
                }
                callForwardId.value = branchId;
            }
        } else {
            // In the number path, callForwardId now holds the forward-number setting, so the
            // comparison and update apply to the number.
            if (forwardNumber.equals(callForwardId.value)) {
                listener.onResponse(null);
                return;
            }
            callForwardId.value = forwardNumber;
        }
        D2Log.d(TAG, "setCallForwardId mBaseUrl:" + mBaseUrl + "setViaId:" + setViaId + " value:" + callForwardId.value + " id:" + callForwardId.id);
        // Holds the id of whichever setting was chosen above, ID or number, for the 409 resync.
        final String settingId = callForwardId.id;
        mRestfulMgr.updateUserSetting(new ResponseListener<AcsResponse>() {
            @Override
            public void onResponse(Response<AcsResponse> response) {
                if (response.getBody() != null) {
                    mSettingDbHelper.updateUserSetting(mAccount, ((UserSettingResponse)response.getBody()).userSetting);
                }
                // The counterpart catch-up runs only for accounts with a branchId. If the
                // counterpart setting is missing or its value is empty, the update response goes
                // straight to the caller.
                if (!TextUtils.isEmpty(mAccount.branchId)) {
                    if (shouldCatchUpCallForwardId) {
                        // Shadows the outer variable. It re-reads the generic forward-ID setting
                        // from the database after the server's copy was saved.
                        AcsSetting callForwardId = getCallForwardIdSetting();
                        if (callForwardId == null || TextUtils.isEmpty(callForwardId.value)) {
                            listener.onResponse(response);
                        } else {
                            D2Log.d(TAG, "setCallForwardId shouldCatchUpCallForwardId");
                            // Here the caller's listener is handed to catchUpUserSetting, so it
                            // receives the catch-up fetch's response or error instead of the
                            // update response.
                            catchUpUserSetting(callForwardId.id, listener);
                        }
                    } else {
                        AcsSetting forwardNumber = getUserCallForwardNumberSetting();
                        if (forwardNumber == null || TextUtils.isEmpty(forwardNumber.value)) {
                            listener.onResponse(response);
                        } else {
                            D2Log.d(TAG, "setCallForwardId shouldCatchUpCallForwardNumber");
                            catchUpUserSetting(forwardNumber.id, listener);
                        }
                    }
                } else {
                    listener.onResponse(response);
                }
            }

            @Override
            public void onError(RestfulError e) {
                listener.onError(e);
                // Same order as in setCallWaitingEnable: report the error, then on a 409 resync
                // the chosen setting silently.
                if (e.getResultCode()==409) {
                    catchUpUserSetting(settingId, null);
                }
            }
        }, mBaseUrl, mAuthToken, callForwardId);
    }

    /**
     * forwardAttendnet and the cached setting must be non-null, because equals is called on the
     * argument.
     */
    public void setCallForwardAutoAttendant(final ResponseListener<AcsResponse> listener, String forwardAttendnet) {
        final AcsSetting callForwardAutoAttendant = getUserCallForwardAutoAttendantSetting();
        if (forwardAttendnet.equals(callForwardAutoAttendant.value)) {
            listener.onResponse(null);
            return;
        }
        callForwardAutoAttendant.value = forwardAttendnet;
        mRestfulMgr.updateUserSetting(new ResponseListener<AcsResponse>() {
            @Override
            public void onResponse(Response<AcsResponse> response) {
                if (response.getBody() != null) {
                    mSettingDbHelper.updateUserSetting(mAccount, ((UserSettingResponse)response.getBody()).userSetting);
                }
                listener.onResponse(response);
            }

            @Override
            public void onError(RestfulError e) {
                listener.onError(e);
            }
        }, mBaseUrl, mAuthToken, callForwardAutoAttendant);
    }

    /**
     * Treats the greeting as a recorded file whenever the database holds a non-empty greeting file
     * URL.
     */
    public boolean isGreetingTypeRecordedFile() {
        return !TextUtils.isEmpty(mSettingDbHelper.getGreetingFileUrl(mAccount, false));
    }

    public String getUserGreetingType() {
        return mSettingDbHelper.getGreetingType(mAccount);
    }

    public String getUserCallForwardType() {
        return mSettingDbHelper.getCallForwardType(mAccount);
    }

    public AcsSetting getUserCallForwardTypeSetting() {
        return mSettingDbHelper.getCallForwardTypeSetting(mAccount);
    }

    public AcsSetting getUserCallWaitingTypeSetting() {
        return mSettingDbHelper.getCallWaitingTypeSetting(mAccount);
    }

    public AcsSetting getDeviceAvailabilitySetting() {
        return mSettingDbHelper.getDeviceAvailabilitySetting(mAccount);
    }

    public String getUserCallForwardNumber() {
        return mSettingDbHelper.getCallForwardNumber(mAccount);
    }

    public AcsSetting getCallForwardIdSetting() {
        return mSettingDbHelper.getCallForwardIdSetting(mAccount);
    }

    public AcsSetting getUserCallForwardNumberSetting() {
        return mSettingDbHelper.getCallForwardNumberSetting(mAccount);
    }

    public AcsSetting getUserCallForwardIdSetting(String userId, String groupId, String branchId) {
        return mSettingDbHelper.getCallForwardIdSetting(mAccount, userId, groupId, branchId);
    }

    public String getUserCallForwardAutoAttendant() {
        return mSettingDbHelper.getCallForwardAutoAttendant(mAccount);
    }

    public AcsSetting getUserCallForwardAutoAttendantSetting() {
        return mSettingDbHelper.getCallForwardAutoAttendantSetting(mAccount);
    }

    public EvoxSettingDbHelper.GreetingTTS getGreetingTTS() {
        return mSettingDbHelper.getGreetingTTS(mAccount);
    }

    /**
     * Changes only the local database, with no server request; it returns whatever the helper
     * returns.
     */
    public String setUserGreetingType(String type, String fileUrl, String tts, String ttsLang) {
        return mSettingDbHelper.setGreetingType(mAccount, type, fileUrl, tts, ttsLang);
    }

    public boolean getDeviceAvailability() {
        return mSettingDbHelper.getDeviceAvailability(mAccount);
    }

    public String getUserCallWaitingEnable() {
        return mSettingDbHelper.getCallWaitingEnableSetting(mAccount);
    }

    /**
     * Removes the cached call-waiting setting locally; nothing is sent to the server.
     */
    public void removeUserCallWaitingUISupport() {
        mSettingDbHelper.removeCallWaitingEnableSetting(mAccount);
    }

    /**
     * Follows the same unchanged-check and write-back pattern as the user setters. It goes through
     * the device-setting endpoint, casts the body to DeviceSettingReponse and saves it with
     * updateDeviceSetting.
     */
    public void setDeviceAvailability(final ResponseListener<AcsResponse> listener, boolean enable) {
        String value = enable?"on":"off";
        final AcsSetting deviceAvailability = getDeviceAvailabilitySetting();
        if (value.equals(deviceAvailability.value)) {
            listener.onResponse(null);
            return;
        }
        deviceAvailability.value = value;
        mRestfulMgr.updateDeviceSetting(new ResponseListener<AcsResponse>() {
            @Override
            public void onResponse(Response<AcsResponse> response) {
                if (response.getBody() != null) {
                    mSettingDbHelper.updateDeviceSetting(mAccount, ((DeviceSettingReponse)response.getBody()).deviceSetting);
                }
                listener.onResponse(response);
            }

            @Override
            public void onError(RestfulError e) {
                listener.onError(e);
            }
        }, mBaseUrl, mAuthToken, deviceAvailability);
    }

    /**
     * Fetches one setting by id and stores the server's user settings in the database when a body
     * is present. listener may be null for background resyncs. When it is set, it receives the
     * response even if the body was null, and also receives any error.
     */
    public void catchUpUserSetting(final String settingId, final ResponseListener<AcsResponse> listener) {
        getUserSetting(new ResponseListener<AcsResponse>() {
            @Override
            public void onResponse(Response<AcsResponse> response) {
                if (response.getBody() != null) {
                    D2Log.d(TAG, "catchUpUserSetting:" + settingId);
                    mSettingDbHelper.updateUserSetting(mAccount, ((UserSettingResponse) response.getBody()).userSetting);
                }
                if (listener!=null) {
                    listener.onResponse(response);
                }
            }

            @Override
            public void onError(RestfulError e) {
                if (listener!=null) {
                    listener.onError(e);
                }
            }
        }, settingId);
    }
}

/*
 * Uploads the account user's profile photo in two server steps and records the result in the local
 * contact database. The constructor resolves the base URL from the account's subdomain and
 * captures the access token. The public upload checks that the file has a non-zero size, then asks
 * the server for an upload URL, and sends the file there only if the reply carries that URL. A
 * missing file, a failed URL request or a reply without a URL is reported through the caller's
 * onError. uploadAvatar wraps that chain and, on success, saves the decoded local image with the
 * returned file URL.
 */
package com.talvono.shared.contact;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.talvono.database.model.account.EvoxAccount;
import com.talvono.logutil.D2Log;
import com.talvono.restful.ResponseListener;
import com.talvono.restful.RestfulManager;
import com.talvono.restful.model.Response;
import com.talvono.restful.model.RestfulError;
import com.talvono.restful.model.abs.AbsResponse;
import com.talvono.restful.model.abs.UserPhotoUploadUrlResponse;
import com.talvono.shared.dbUtils.EvoxContactDetailDbHelper;
import com.talvono.shared.utils.MimeUtils;
import com.talvono.shared.utils.SharedVariables;

import java.io.File;

public class ContactManager {

    private static final String TAG = ContactManager.class.getSimpleName();
    private RestfulManager mRestfulMgr;
    private EvoxContactDetailDbHelper mContactDbHelper;
    private Context mContext;
    private EvoxAccount mAccount;
    private String mAuthToken;
    private String mBaseUrl;

    public ContactManager(Context context, EvoxAccount account) {
        mRestfulMgr = RestfulManager.getInstance(context);
        mContactDbHelper = new EvoxContactDetailDbHelper(context);
        mContext = context;
        mAccount = account;
        // set server url
        checkServerURL();

        // Read only once. Later requests send this value, so a token changed on the account
        // afterwards is not picked up unless a new manager is created.
        mAuthToken = account.accessToken;
    }

    public void checkServerURL() {
        // get server url
        String serverUrl = SharedVariables.mServerAddress;
        // TextUtils.isEmpty is true for both null and "", so an account without a subdomain uses
        // the default server address. Calling this again re-resolves from the current subdomain.
        if (!TextUtils.isEmpty(mAccount.subDomain)) {
            serverUrl = SharedVariables.getServerURL(mAccount.subDomain);
        }
        mBaseUrl = serverUrl;
        D2Log.d(TAG, "checkServerURL subdomain mBaseUrl: " + mBaseUrl);
    }

    public void uploadUserPhoto(ResponseListener<AbsResponse> callback, String filePath) {
        String mimeType = MimeUtils.getType(filePath);
        long file_size = 0;
        // File.length() returns 0 for a missing path, and any exception leaves the size at 0. Both
        // cases, and an existing but empty file, fall into the not-found error below.
        try {
            File myFile = new File(filePath);
            file_size = myFile.length();
        } catch (Exception e) {
        }

        boolean existFile = false;
        if (file_size > 0) {
            existFile = true;
        }

        //check if file exists
        if (existFile) {
            getUserPhotoUploadURL(callback, mAccount.userId, filePath, mimeType, file_size);
        } else {
            RestfulError error = new RestfulError("upload_file_not_found", null);
            callback.onError(error);
        }
    }

    /**
     * Uploads the cropped photo at filePath, then stores it as the user's avatar with the address
     * it was stored at. Used by the sign-in profile step and the settings profile page.
     */
    public void uploadAvatar(final String filePath) {
        uploadUserPhoto(new ResponseListener<AbsResponse>() {
            @Override
            public void onResponse(Response<AbsResponse> response) {
                D2Log.d(TAG, "uploadUserPhoto:" + response.getResultCode());

                // This body is the reply to the final upload step, not to the upload-URL request;
                // its file_url becomes the avatar address stored with the image.
                UserPhotoUploadUrlResponse uploadUrlResponse = (UserPhotoUploadUrlResponse) response.getBody();
                String avatarUrl = uploadUrlResponse.file.file_url;
                updateDbAvatar(filePath, avatarUrl);
            }
            @Override
            public void onError(RestfulError error) {
                D2Log.d(TAG, "uploadUserPhoto err:" + error.getResultCode() + " " + error.getMessage());
            }
        }, filePath);
    }

    public void updateDbAvatar(String localFile, String avatarUrl) {
        File imageFile = new File(localFile);
        if (imageFile.exists()) {
            // The avatar is written only when the local file exists and decodes to a bitmap.
            // Otherwise the call does nothing and the server URL is not saved.
            Bitmap bmp = BitmapFactory.decodeFile(localFile);
            if (bmp != null) {
                // The first argument is the account's own contact, whose avatar and its address
                // change.
                mContactDbHelper.updateContactAvatar(mAccount.userId, bmp, avatarUrl);
            }
        }
    }


    /**
     * Get user photo upload URL from server
     */
    private void getUserPhotoUploadURL(final ResponseListener<AbsResponse> callback, final String uid, final String filePath, final String mimeType, final long fileSize) {
        mRestfulMgr.getUserPhotoUploadURL(
                // response callback
                new ResponseListener<AbsResponse>() {

                    @Override
                    public void onResponse(Response<AbsResponse> response) {
                        D2Log.d(TAG, "getUserPhotoUploadURL:" + response.getResultCode());
                        UserPhotoUploadUrlResponse rsp = (UserPhotoUploadUrlResponse) response.getBody();
                        if (rsp != null && rsp.file != null && rsp.file.file_url != null) {
                            D2Log.d(TAG, "getUserPhotoUploadURL:" + rsp.file.file_url);
                            String uploadUrl = rsp.file.file_url;
                            // The private overload passes the original callback straight to
                            // RestfulManager, so the caller's onResponse sees only the upload
                            // reply.
                            uploadUserPhoto(callback, uploadUrl, filePath, mimeType, fileSize);
                        } else {
                            RestfulError error = new RestfulError("photo_upload_url_not_found", null);
                            callback.onError(error);
                        }
                    }

                    @Override
                    public void onError(RestfulError err) {
                        D2Log.d(TAG, "getUserPhotoUploadURL err:" + err.getResultCode() + " " + err.getMessage());
                        // Passes the server error through unchanged, so callers get the same error
                        // type from either step.
                        callback.onError(err);
                    }

                }
                // other info
                , mBaseUrl, mAuthToken, uid, mimeType, fileSize
        );
    }

    /**
     * Upload user photo to server
     */
    private void uploadUserPhoto(final ResponseListener<AbsResponse> callback, String requestUrl, String filePath, String mimeType, long fileSize) {
        // The URL from the previous step becomes the request URL; mBaseUrl is not used in this
        // step.
        mRestfulMgr.uploadUserPhoto(
                //callback
                callback,
                //other info
                requestUrl, mAuthToken, filePath, mimeType, fileSize);
    }


}

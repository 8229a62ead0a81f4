/*
 * Static helpers that read and write a user profile table, a cloud directory table and an account
 * table, all through the Context's ContentResolver and the CONTENT_URI constants of the model
 * classes. The profile is treated as a single record: most profile methods query the table, take
 * the first row, and update that row by its _id, doing nothing when the table is empty. Avatar
 * downloads form a cycle across both tables. setNeedDownloadAvatarList stores a pending path in
 * need_download_avatar, the two getNeedDownload methods collect rows whose marker is set, and the
 * updateAvatarTo methods save the local file and reset the marker to an empty string.
 * getEvoxServerApiKey reads the account row and runs the key through the CtJni native library when
 * the row's data_type is empty.
 */
package com.talvono.shared.dbUtils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;

import com.talvono.database.crypto.CtJni;
import com.talvono.database.model.CloudDirectoryData;
import com.talvono.database.model.EvoxAccountData;
import com.talvono.database.model.UserProfileData;
import com.talvono.shared.model.AvatarDownloadInfo;

import java.util.ArrayList;

public class EvoxDbHelper {
    private static final String TAG = "EvoxDbHelper";

    /**
     * Columns read from the account table; data_type is only checked for emptiness, to decide
     * whether apiKey must go through CtJni before it is returned.
     */
    private static final String[] EVOX_ACCOUNT_DATA_PROJECT =
            new String[]{
                    "_id",
                    "data_type",
                    "pwd",
                    "apiKey"
            };

    private static final String[] CLOUD_DIRECTORY_QUERY_USER_ID_PROJECT =
            new String[]{
                    "_id",
                    "userIdentity"
            };

    private static final String[] CLOUD_DIRECTORY_QUERY_AVATAR_PROJECT =
            new String[]{
                    "_id",
                    "userIdentity",
                    "avatar",
                    "need_download_avatar"
            };

    /**
     * Shared by every method that touches the profile's avatar or greeting, including several that
     * only need _id or a single column from it.
     */
    private static final String[] USER_PROFILE_QUERY_AVATAR_GREETING_PROJECT =
            new String[]{
                    "_id",
                    "userIdentity",
                    "profileIdentity",
                    "avatar",
                    "greeting",
                    "need_download_avatar",
                    "need_download_greeting"
            };

    /**
     * _id is included because setNotAcceptingCallSetting needs the row id to target its update,
     * not just the flag.
     */
    private static final String[] USER_PROFILE_QUERY_NOT_ACCEPTING_CALL =
            new String[]{
                    "_id",
                    "not_accepting_call"
            };

    private static final String[] USER_PROFILE_QUERY_GREETING_PROJECT =
            new String[]{
                    "_id",
                    "greeting_type",
                    "greeting"
            };

    /**
     * Carries _id as well, so updateCloudDirectoryLastUpdate can reuse it to find the row it
     * rewrites.
     */
    private static final String[] USER_PROFILE_QUERY_DIRECTORY_LAST_UPDATE_PROJECT =
            new String[]{
                    "_id",
                    "directory_last_update"
            };

    private static final String[] USER_PROFILE_QUERY_USER_ID_PROJECT =
            new String[]{
                    "_id",
                    "userIdentity"
            };

    private static final String[] USER_PROFILE_QUERY_PROFILE_ID_PROJECT =
            new String[]{
                    "_id",
                    "profileIdentity"
            };

    private static final String[] USER_PROFILE_QUERY_BASIC_PROJECT =
            new String[]{
                    "_id",
                    "userName",
                    "extension",
                    "did_number",
                    "company",
                    "email",
                    "avatar"
            };

    /**
     * email and directDialNumber must be non-null because isEmpty is called on them; an empty
     * string leaves that column out of the insert entirely instead of storing "".
     */
    public static void insertCloudDirectory(Context context, int userIdentity, String userName, String extension, String directDialNumber, String email) {
        ContentValues cloudDirectoryData = new ContentValues();
        cloudDirectoryData.put("userIdentity", userIdentity);
        cloudDirectoryData.put("userName", userName);
        cloudDirectoryData.put("extension", extension);
        if(!email.isEmpty()){
            cloudDirectoryData.put("email", email);
        }
        if(!directDialNumber.isEmpty()){
            cloudDirectoryData.put("direct_dial", directDialNumber);
        }
        context.getContentResolver().insert(CloudDirectoryData.CONTENT_URI, cloudDirectoryData);
    }

    /**
     * Updates every directory row whose userIdentity matches, for example "userIdentity=42"; the
     * id only goes into the selection, not into the values. If no row matches, nothing is
     * inserted. Empty email or direct dial values leave the stored column unchanged instead of
     * blanking it.
     */
    public static void updateCloudDirectory(Context context, int userIdentity, String userName, String extension, String directDialNumber, String email) {
        ContentValues cloudDirectoryData = new ContentValues();
        cloudDirectoryData.put("userName", userName);
        cloudDirectoryData.put("extension", extension);
        if(!email.isEmpty()){
            cloudDirectoryData.put("email", email);
        }
        if(!directDialNumber.isEmpty()){
            cloudDirectoryData.put("direct_dial", directDialNumber);
        }
        context.getContentResolver().update(CloudDirectoryData.CONTENT_URI, cloudDirectoryData,
                "userIdentity" + "=" + userIdentity, null);
    }

    /**
     * Reads the same Bundle keys that getUserProfileBundle writes, so a bundle from there can be
     * inserted again; a missing key yields 0 for the ints and null for the strings.
     */
    public static void insertUserProfile(Context context, Bundle bundle) {
        ContentValues logonData = new ContentValues();
        logonData.put("userIdentity", bundle.getInt("userIdentity"));
        logonData.put("profileIdentity", bundle.getInt("profileIdentity"));
        logonData.put("userName", bundle.getString("userName"));
        logonData.put("mobile", bundle.getString("mobile"));
        logonData.put("company", bundle.getString("company"));
        logonData.put("extension", bundle.getString("extension"));
        logonData.put("email", bundle.getString("email"));
        logonData.put("did_number", bundle.getString("did_number"));
        context.getContentResolver().insert(UserProfileData.CONTENT_URI, logonData);
    }

    /**
     * Only the first profile row is updated, and nothing happens when the table is empty.
     * Resetting need_download_avatar to "" is what makes getNeedDownloadUserAvatar stop reporting
     * this avatar as pending.
     */
    public static void updateAvatarToUserProfile(Context context, String savedFile) {
        Cursor cursor = context.getContentResolver().query(UserProfileData.CONTENT_URI, USER_PROFILE_QUERY_AVATAR_GREETING_PROJECT, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int userProfileId = cursor.getInt(cursor.getColumnIndex("_id"));
                ContentValues logonData = new ContentValues();
                logonData.put("avatar", savedFile);
                logonData.put("need_download_avatar", "");
                context.getContentResolver().update(UserProfileData.CONTENT_URI, logonData, "_id" + "=" + userProfileId, null);
            }
            cursor.close();
        }
    }

    /**
     * Saves the downloaded file path for one directory contact and clears its pending marker, so
     * getNeedDownloadAvatarList skips this contact afterwards.
     */
    public static void updateAvatarToCloudDirectory(Context context, int userIdentity, String savedFile) {
        ContentValues cloudDirectoryData = new ContentValues();
        cloudDirectoryData.put("avatar", savedFile);
        cloudDirectoryData.put("need_download_avatar", "");
        context.getContentResolver().update(CloudDirectoryData.CONTENT_URI, cloudDirectoryData,
                "userIdentity" + "=" + userIdentity, null);
    }

    /**
     * Writes both greeting columns on the first profile row; with an empty table the new greeting
     * is dropped silently.
     */
    public static void updateGreetingToUserProfile(Context context, String updateGreetingName, int greetingType) {
        Cursor cursor = context.getContentResolver().query(UserProfileData.CONTENT_URI, USER_PROFILE_QUERY_AVATAR_GREETING_PROJECT, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int userProfileId = cursor.getInt(cursor.getColumnIndex("_id"));
                ContentValues logonData = new ContentValues();
                logonData.put("greeting", updateGreetingName);
                logonData.put("greeting_type", greetingType);
                context.getContentResolver().update(UserProfileData.CONTENT_URI, logonData, "_id" + "=" + userProfileId, null);
            }
            cursor.close();
        }
    }

    /**
     * Returns 0 when there is no profile row or the cursor is null, so callers cannot tell "never
     * updated" apart from "no profile".
     */
    public static long getCloudDirectoryLastUpdate(Context context) {
        long directoryLastUpdate = 0l;
        Cursor cursor = context.getContentResolver().query(UserProfileData.CONTENT_URI, USER_PROFILE_QUERY_DIRECTORY_LAST_UPDATE_PROJECT, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                directoryLastUpdate = cursor.getLong(cursor.getColumnIndex("directory_last_update"));
            }
            cursor.close();
        }
        return directoryLastUpdate;
    }

    /**
     * Does nothing without an existing profile row, so a following getCloudDirectoryLastUpdate
     * still returns 0 in that case.
     */
    public static void updateCloudDirectoryLastUpdate(Context context, long lastUpdate) {
        Cursor cursor = context.getContentResolver().query(UserProfileData.CONTENT_URI, USER_PROFILE_QUERY_DIRECTORY_LAST_UPDATE_PROJECT, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int userProfileId = cursor.getInt(cursor.getColumnIndex("_id"));
                ContentValues logonData = new ContentValues();
                logonData.put("directory_last_update", lastUpdate);
                context.getContentResolver().update(UserProfileData.CONTENT_URI, logonData, "_id" + "=" + userProfileId, null);
            }
            cursor.close();
        }
    }

    /**
     * contactId is matched against the userIdentity column, not _id, so it takes the same id used
     * by insertCloudDirectory.
     */
    public static void deleteCloudDirectoryById(Context context, int contactId) {
        context.getContentResolver().delete(CloudDirectoryData.CONTENT_URI,
                "userIdentity" + "=" + contactId, null);
    }

    /**
     * Looks up one contact by userIdentity and returns the avatar column of the first match; it
     * returns null when no row matches, and also when the column itself is NULL.
     */
    public static String getAvatarFromCloudDirectory(Context context, long userId) {
        String filePath = null;
        Cursor cursor = context.getContentResolver().query(CloudDirectoryData.CONTENT_URI, CLOUD_DIRECTORY_QUERY_AVATAR_PROJECT,
                "userIdentity" + "=" + userId, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                filePath = cursor.getString(cursor.getColumnIndex("avatar"));
            }
            cursor.close();
        }
        return filePath;

    }

    /**
     * Looks only at the first profile row, so the list holds zero or one entry. A marker that is
     * null, empty or the literal text "null" in any case, for example "NULL", counts as nothing
     * pending. The entry is flagged as the main user so setNeedDownloadAvatarList routes it back
     * to the profile table.
     */
    public static ArrayList<AvatarDownloadInfo> getNeedDownloadUserAvatar(Context context) {
        ArrayList<AvatarDownloadInfo> needDownloadAvatarList = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(UserProfileData.CONTENT_URI, USER_PROFILE_QUERY_AVATAR_GREETING_PROJECT, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                String downloadAvatar = cursor.getString(cursor.getColumnIndex("need_download_avatar"));
                int profileId = cursor.getInt(cursor.getColumnIndex("profileIdentity"));
                int userId = cursor.getInt(cursor.getColumnIndex("userIdentity"));
                if (downloadAvatar != null && !downloadAvatar.isEmpty() && !downloadAvatar.equalsIgnoreCase("null")) {
                    AvatarDownloadInfo userAvatar = new AvatarDownloadInfo(userId, profileId, downloadAvatar, true);
                    needDownloadAvatarList.add(userAvatar);
                }
            }
            cursor.close();
        }
        return needDownloadAvatarList;
    }

    /**
     * Walks every directory row by count instead of checking moveToNext; with zero rows the loop
     * body never runs, so the failed moveToFirst is harmless.
     */
    public static ArrayList<AvatarDownloadInfo> getNeedDownloadAvatarList(Context context) {
        ArrayList<AvatarDownloadInfo> needDownloadAvatars = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(CloudDirectoryData.CONTENT_URI, CLOUD_DIRECTORY_QUERY_AVATAR_PROJECT, null, null, null);
        if (cursor != null) {
            int cursor_sz = cursor.getCount();
            cursor.moveToFirst();
            for (int counter = 0; counter < cursor_sz; counter++) {
                String downloadAvatar = cursor.getString(cursor.getColumnIndex("need_download_avatar"));
                // Same pending test as the profile version: null, "" or any casing of "null" is
                // skipped.
                if (downloadAvatar != null && !downloadAvatar.isEmpty() && !downloadAvatar.equalsIgnoreCase("null")) {
                    int userId = cursor.getInt(cursor.getColumnIndex("userIdentity"));
                    // Profile id 0 and the false flag mark this as a directory contact, which
                    // setNeedDownloadAvatarList then updates by userIdentity.
                    AvatarDownloadInfo userAvatar = new AvatarDownloadInfo(userId, 0, downloadAvatar, false);
                    needDownloadAvatars.add(userAvatar);
                }
                cursor.moveToNext();
            }
            cursor.close();
        }
        return needDownloadAvatars;
    }

    /**
     * Each entry goes to one of two tables: main-user entries update the first profile row, and
     * the rest update the directory row with the matching userIdentity. The profile table is
     * queried again for every main-user entry, so if the list holds several, the last one's path
     * is what remains. An empty list writes nothing.
     */
    public static void setNeedDownloadAvatarList(Context context, ArrayList<AvatarDownloadInfo> avatarList) {
        for (int i = 0; i < avatarList.size(); i++) {
            if (avatarList.get(i).mIsMainUser) {
                Cursor cursor = context.getContentResolver().query(UserProfileData.CONTENT_URI, USER_PROFILE_QUERY_AVATAR_GREETING_PROJECT, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        int userProfileId = cursor.getInt(cursor.getColumnIndex("_id"));
                        ContentValues logonData = new ContentValues();
                        logonData.put("need_download_avatar", avatarList.get(i).mPath);
                        context.getContentResolver().update(UserProfileData.CONTENT_URI, logonData, "_id" + "=" + userProfileId, null);
                    }
                    cursor.close();
                }

            } else {
                ContentValues cloudDirectoryData = new ContentValues();
                int userIdentity = avatarList.get(i).mUserId;
                cloudDirectoryData.put("need_download_avatar", avatarList.get(i).mPath);
                context.getContentResolver().update(CloudDirectoryData.CONTENT_URI, cloudDirectoryData,
                        "userIdentity" + "=" + userIdentity, null);
            }
        }
    }

    /**
     * Returns 0 when the profile table is empty, which callers see as the same as a stored id of
     * 0.
     */
    public static int getUserProfileUserId(Context mContext) {
        int userIdentity = 0;
        Cursor cursor = mContext.getContentResolver().query(UserProfileData.CONTENT_URI, USER_PROFILE_QUERY_USER_ID_PROJECT, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                userIdentity = cursor.getInt(cursor.getColumnIndex("userIdentity"));
            }
            cursor.close();
        }
        return userIdentity;
    }

    /**
     * The caller owns the returned cursor and must close it; it may be null, and it holds only the
     * basic profile columns.
     */
    public static Cursor getUserProfileCursor(Context mContext) {
        return mContext.getContentResolver().query(UserProfileData.CONTENT_URI, USER_PROFILE_QUERY_BASIC_PROJECT, null, null, null);
    }

    /**
     * Returns an open cursor over every directory row with just _id and userIdentity; closing it
     * is the caller's job.
     */
    public static Cursor getCloudDirectoryCursorInId(Context mContext){
        return mContext.getContentResolver().query(CloudDirectoryData.CONTENT_URI, CLOUD_DIRECTORY_QUERY_USER_ID_PROJECT, null, null, null);
    }

    public static String getUserProfileUserName(Context context) {
        String userName = "";
        // A null projection fetches every profile column even though only userName is read.
        Cursor cursor = context.getContentResolver().query(UserProfileData.CONTENT_URI, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // Stays "" when there is no row, but becomes null if the stored userName is NULL.
                userName = cursor.getString(cursor.getColumnIndex("userName"));
            }
            cursor.close();
        }
        return userName;
    }

    public static int getUserProfileProfileId(Context context) {
        int profileId = 0;
        Cursor cursor = context.getContentResolver().query(UserProfileData.CONTENT_URI, USER_PROFILE_QUERY_PROFILE_ID_PROJECT, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                profileId = cursor.getInt(cursor.getColumnIndex("profileIdentity"));
            }
            cursor.close();
        }
        return profileId;
    }

    /**
     * Returns "" when the table is empty, or null if the avatar column is NULL.
     */
    public static String getUserProfileAvatarPath(Context context) {
        String avatarPath = "";
        Cursor cursor = context.getContentResolver().query(UserProfileData.CONTENT_URI, USER_PROFILE_QUERY_AVATAR_GREETING_PROJECT, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                avatarPath = cursor.getString(cursor.getColumnIndex("avatar"));
            }
            cursor.close();
        }
        return avatarPath;
    }

    /**
     * Any nonzero stored value counts as true, for example 1 or 2; a missing row gives 0 and so
     * false.
     */
    public static boolean getNotAcceptingCallSetting(Context context) {
        int notAcceptingCall = 0;
        Cursor cursor = context.getContentResolver().query(UserProfileData.CONTENT_URI, USER_PROFILE_QUERY_NOT_ACCEPTING_CALL, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                notAcceptingCall = cursor.getInt(cursor.getColumnIndex("not_accepting_call"));
            }
            cursor.close();
        }
        return (notAcceptingCall != 0);
    }

    /**
     * status is stored as given, so values other than 0 and 1 still read back as true through
     * getNotAcceptingCallSetting.
     */
    public static void setNotAcceptingCallSetting(Context context, int status) {
        Cursor cursor = context.getContentResolver().query(UserProfileData.CONTENT_URI, USER_PROFILE_QUERY_NOT_ACCEPTING_CALL, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int userProfileId = cursor.getInt(cursor.getColumnIndex("_id"));
                ContentValues logonData = new ContentValues();
                logonData.put("not_accepting_call", status);
                context.getContentResolver().update(UserProfileData.CONTENT_URI, logonData, "_id" + "=" + userProfileId, null);
            }
            cursor.close();
        }
    }

    /**
     * Returns the greeting column of the first profile row, "" when there is none.
     */
    public static String getUserProfileGreetingPath(Context context) {
        String greetingPath = "";
        Cursor cursor = context.getContentResolver().query(UserProfileData.CONTENT_URI, USER_PROFILE_QUERY_GREETING_PROJECT, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                greetingPath = cursor.getString(cursor.getColumnIndex("greeting"));
            }
            cursor.close();
        }
        return greetingPath;
    }

    /**
     * Defaults to 0 when there is no profile row, the same value as a stored type of 0.
     */
    public static int getUserProfileGreetingType(Context context) {
        int greetingType = 0;
        Cursor cursor = context.getContentResolver().query(UserProfileData.CONTENT_URI, USER_PROFILE_QUERY_GREETING_PROJECT, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                greetingType = cursor.getInt(cursor.getColumnIndex("greeting_type"));
            }
            cursor.close();
        }
        return greetingType;
    }

    /**
     * Only the first account row is read. If the table is empty, both apiKey and words stay "", so
     * the empty-data-type branch still runs and CT_decrypt is handed an empty string.
     */
    public static String getEvoxServerApiKey(Context context) {
        String apiKey = "";
        String words = "";
        Cursor cursor = context.getContentResolver().query(EvoxAccountData.CONTENT_URI, EVOX_ACCOUNT_DATA_PROJECT, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                apiKey = cursor.getString(cursor.getColumnIndex("apiKey"));
                words = cursor.getString(cursor.getColumnIndex("data_type"));
            }
            cursor.close();
        }

        // An empty data type means the stored key is still encrypted
        if(TextUtils.isEmpty(words)) {
            // The native library is loaded lazily, on the first call that needs it.
            if(!CtJni.isLibraryLoaded()) {
                CtJni.loadLibrary();
            }

            try {
                return CtJni.CT_decrypt(apiKey);
            } catch (java.lang.UnsatisfiedLinkError linkError) {
                return apiKey;
            }
        }

        return apiKey;
    }

    /**
     * Returns null when the profile table is empty, so callers must check before reading keys. The
     * keys match the ones insertUserProfile and updateUserProfile read, plus _id, avatar, greeting
     * and greeting_type; _id is the value updateUserProfile expects as itemId.
     */
    public static Bundle getUserProfileBundle(ContentResolver contentResolver) {
        Bundle bundle = null;
        Cursor cursor = contentResolver.query(UserProfileData.CONTENT_URI, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                bundle = new Bundle();
                bundle.putInt("_id", cursor.getInt(cursor.getColumnIndex("_id")));
                bundle.putInt("userIdentity", cursor.getInt(cursor.getColumnIndex("userIdentity")));
                bundle.putInt("profileIdentity", cursor.getInt(cursor.getColumnIndex("profileIdentity")));
                bundle.putString("userName", cursor.getString(cursor.getColumnIndex("userName")));
                bundle.putString("mobile", cursor.getString(cursor.getColumnIndex("mobile")));
                bundle.putString("did_number", cursor.getString(cursor.getColumnIndex("did_number")));
                bundle.putString("email", cursor.getString(cursor.getColumnIndex("email")));
                bundle.putString("extension", cursor.getString(cursor.getColumnIndex("extension")));
                bundle.putString("company", cursor.getString(cursor.getColumnIndex("company")));
                bundle.putString("avatar", cursor.getString(cursor.getColumnIndex("avatar")));
                bundle.putString("greeting", cursor.getString(cursor.getColumnIndex("greeting")));
                bundle.putInt("greeting_type", cursor.getInt(cursor.getColumnIndex("greeting_type")));
            }
            cursor.close();
        }
        return bundle;
    }

    /**
     * Unlike the other updates, this one passes the row id as a selection argument rather than
     * building it into the filter string. It rewrites the same eight columns that
     * insertUserProfile sets and leaves avatar, greeting and the flags untouched.
     */
    public static void updateUserProfile(ContentResolver contentResolver, int itemId, Bundle bundle) {
        String strFilter = "_id" + " =? ";
        String[] strSelectionArgs = new String[]{String.valueOf(itemId)};
        ContentValues logonData = new ContentValues();
        logonData.put("userIdentity", bundle.getInt("userIdentity"));
        logonData.put("profileIdentity", bundle.getInt("profileIdentity"));
        logonData.put("userName", bundle.getString("userName"));
        logonData.put("mobile", bundle.getString("mobile"));
        logonData.put("company", bundle.getString("company"));
        logonData.put("extension", bundle.getString("extension"));
        logonData.put("email", bundle.getString("email"));
        logonData.put("did_number", bundle.getString("did_number"));
        contentResolver.update(UserProfileData.CONTENT_URI, logonData, strFilter, strSelectionArgs);
    }

    /**
     * Returns null rather than "" when there is no profile row, unlike the other string getters
     * here.
     */
    public static String getUserProfileExtension(Context context) {
        String extension = null;
        String[] projection = new String[]{
                "_id",
                "extension"
        };

        Cursor cursor = context.getContentResolver().query(UserProfileData.CONTENT_URI, projection, null, null, null);
        if(cursor != null) {
            if (cursor.moveToFirst()) {
                extension = cursor.getString(cursor.getColumnIndex("extension"));
            }
            cursor.close();
        }

        return extension;
    }
}

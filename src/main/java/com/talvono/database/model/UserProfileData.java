package com.talvono.database.model;

import android.net.Uri;
import android.provider.BaseColumns;

import com.talvono.database.DbConstant;

/**
 * Contract for the user profile table; column names mix camelCase and snake_case and must match
 * the schema exactly.
 */
public class UserProfileData implements BaseColumns {
    /**
     * The content content for this table
     */
    public static final Uri CONTENT_URI = Uri.withAppendedPath(DbConstant.AUTHORITY_URI,
            "user_profile");

    /**
     * The mime type of a directory of items.
     */
    public static final String CONTENT_DIR_TYPE = "vnd.android.dir/vnd.talvono.user_profile";

    /**
     * The mime type of a single item.
     */
    public static final String CONTENT_ITEM_TYPE = "vnd.android.item/vnd.talvono.user_profile";

    /**
     * The content URI directory
     */
    public static final String CONTENT_DIRECTORY = "user_profile";

    /**
     * server user id.
     */
    public static final String USER_ID = "userIdentity";

    /**
     * server profile id.
     */
    public static final String PROFILE_ID = "profileIdentity";

    /**
     * user name.
     */
    public static final String USER_NAME = "userName";

    /**
     * company name.
     */
    public static final String COMPANY = "company";

    /**
     * DID (direct inward dial) number.
     */
    public static final String DID_NUMBER = "did_number";

    /**
     * Extension.
     */
    public static final String EXTENSION = "extension";

    /**
     * Email address.
     */
    public static final String EMAIL = "email";

    /**
     * Mobile number.
     */
    public static final String MOBILE = "mobile";

    /**
     * greeting type.
     */
    public static final String GREETING_TYPE = "greeting_type";

    /**
     * greeting.
     */
    public static final String GREETING = "greeting";

    /**
     * Avatar.
     */
    public static final String AVATAR = "avatar";

    /**
     * Not accepting call.
     */
    public static final String NOT_ACCEPTING_CALL = "not_accepting_call";

    /**
     * need to download avatar
     */
    public static final String NEED_DOWNLOAD_AVATAR = "need_download_avatar";

    /**
     * need to download greeting.
     */
    public static final String NEED_DOWNLOAD_GREETING = "need_download_greeting";

    /**
     * User profile's corporate directory last update time.
     */
    public static final String DIRECTORY_LAST_UPDATE = "directory_last_update";

}

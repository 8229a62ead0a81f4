package com.talvono.database.model;

import android.net.Uri;
import android.provider.BaseColumns;

import com.talvono.database.DbConstant;

public final class ParticipantData implements BaseColumns, ParticipantDataColumns {
    /**
     * This utility class cannot be instantiated
     */
    private ParticipantData() {
    }

    /**
     * The content content for this table
     */
    public static final Uri CONTENT_URI = Uri.withAppendedPath(DbConstant.AUTHORITY_URI,
            "participants");

    /**
     * The mime type of a directory of items.
     */
    public static final String CONTENT_TYPE = "vnd.android.dir/vnd.talvono.participants";

    /**
     * The mime type of a single item.
     */
    public static final String CONTENT_ITEM_TYPE = "vnd.android.item/vnd.talvono.participants";

    /**
     * The content URI directory
     */
    public static final String CONTENT_DIRECTORY = "participants";
}

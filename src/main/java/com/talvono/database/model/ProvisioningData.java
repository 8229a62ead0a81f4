package com.talvono.database.model;

import android.net.Uri;
import android.provider.BaseColumns;

import com.talvono.database.DbConstant;

/**
 * Contract for the provisioning table, whose rows combine the provisioning columns with account,
 * key, value and scope columns.
 */
public final class ProvisioningData implements BaseColumns, ProvisioningColumns, KeyValueColumns {
    /**
     * This utility class cannot be instantiated
     */
    private ProvisioningData() {
    }

    /**
     * The content content for this table
     */
    public static final Uri CONTENT_URI = Uri.withAppendedPath(DbConstant.AUTHORITY_URI, "provisioning");

    /**
     * The mime type of a directory of items.
     */
    public static final String CONTENT_TYPE = "vnd.android.dir/vnd.talvono.provisioning";

    /**
     * The mime type of a single item.
     */
    public static final String CONTENT_ITEM_TYPE = "vnd.android.item/vnd.talvono.provisioning";

    /**
     * The content URI directory
     */
    public static final String CONTENT_DIRECTORY = "provisioning";
}

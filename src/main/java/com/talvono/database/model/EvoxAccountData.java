package com.talvono.database.model;

import android.net.Uri;
import android.provider.BaseColumns;

import com.talvono.database.DbConstant;

/**
 * Contract for the evox_account_data table, which holds the signed-in cloud account (name, token,
 * ids) in its account/pwd/userName/apiKey/status and data_type/data1..data15 columns.
 */
public final class EvoxAccountData implements BaseColumns {
    /**
     * This utility class cannot be instantiated
     */
    private EvoxAccountData() {
    }

    /**
     * The content content for this table
     */
    public static final Uri CONTENT_URI = Uri.withAppendedPath(DbConstant.AUTHORITY_URI, "evox_account_data");
}

package com.talvono.database.model;

import android.net.Uri;
import android.provider.BaseColumns;

import com.talvono.database.DbConstant;

/**
 * Contract for the accountQuery table: one row per account uid with its enabled flag. The
 * provisioning (config_values) rows point at these rows by account_id.
 */
public final class AccountData implements BaseColumns {
    /**
     * This utility class cannot be instantiated
     */
    private AccountData() {
    }

    /**
     * The content content for this table
     */
    public static final Uri CONTENT_URI = Uri.withAppendedPath(DbConstant.AUTHORITY_URI, "accountQuery");
}

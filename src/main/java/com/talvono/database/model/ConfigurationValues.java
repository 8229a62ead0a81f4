package com.talvono.database.model;

import android.net.Uri;
import android.provider.BaseColumns;

import com.talvono.database.DbConstant;

/**
 * Contract for the account configuration values: provisioning rows addressed by account_name,
 * which the provider maps to and from the accountQuery row of that account.
 */
public final class ConfigurationValues implements BaseColumns, KeyValueColumns {
    /**
     * This utility class cannot be instantiated
     */
    private ConfigurationValues() {
    }

    /**
     * The content content for this table
     */
    public static final Uri CONTENT_URI = Uri.withAppendedPath(DbConstant.AUTHORITY_URI, "config_values");
}

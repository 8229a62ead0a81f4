package com.talvono.database.model;

import android.net.Uri;
import android.provider.BaseColumns;

import com.talvono.database.DbConstant;

/**
 * Contract for the app preferences: key/value rows (preferences_data) grouped by module
 * (preferences_module). Rows are addressed by module_name and key; the provider notifies
 * changes on PreferencesData.CONTENT_URI/module/key.
 */
public final class AppPreferencesContract {
    /**
     * This utility class cannot be instantiated
     */
    private AppPreferencesContract() {
    }

    /**
     * Key/value rows of the preferences table. Change notifications append module and key to
     * CONTENT_URI, so an observer can watch a single key.
     */
    public static final class PreferencesData implements BaseColumns {
        private PreferencesData() {
        }

        /**
         * The content content for this table. It has one path segment, so in a change URI
         * segment 1 is the module and segment 2 the key.
         */
        public static final Uri CONTENT_URI = Uri.withAppendedPath(DbConstant.AUTHORITY_URI, "preferences_data");
    }
}

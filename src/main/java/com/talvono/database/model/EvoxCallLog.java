package com.talvono.database.model;

import android.net.Uri;
import android.provider.BaseColumns;

import com.talvono.database.DbConstant;

/**
 * Contract for the call history (calls table).
 */
public final class EvoxCallLog {
    /**
     * This utility class cannot be instantiated
     */
    private EvoxCallLog() {
    }

    /**
     * Holds only the calls table URI. CallObject below is the in-memory form of one row of that
     * table.
     */
    public static final class Calls implements BaseColumns {
        private Calls() {
        }

        /**
         * The content content for this table
         */
        public static final Uri CONTENT_URI = Uri.withAppendedPath(DbConstant.AUTHORITY_URI, "calls");
    }

    /**
     * One call read back from the calls table: number, source_type, data1 (branch id),
     * source_key (unique id) and name (cached name).
     */
    public static class CallObject {
        public String mNumber;
        public int mSourceType;
        /**
         * Read from the generic data1 column of the calls table.
         */
        public String mBranchId;
        public String mUniqueId;
        public String mCachedName;
    }
}

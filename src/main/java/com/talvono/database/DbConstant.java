package com.talvono.database;

import android.net.Uri;

import java.util.ArrayList;

/**
 * Database helper for all Db related info.
 */
public final class DbConstant {

    /** Prefix of Custom MIME type of the content provider. */
    public static final String PROVIDER = "vnd.com.talvono.provider.";
    /** Prefix of Directory type of Custom MIME type. */
    public static final String MIMETYPE_DIR = "vnd.android.dir/vnd.talvono.";
    /** Prefix of Item type of Custom MIME type. */
    public static final String MIMETYPE_ITEM = "vnd.android.item/vnd.talvono.";
    /** Constant for Cursor.dir of Custom MIME type. */
    public static final String MIMETYPE_CURSOR_DIR = "vnd.android.cursor.dir/";
    /** Constant for Cursor.item of Custom MIME type. */
    public static final String MIMETYPE_CURSOR_ITEM = "vnd.android.cursor.item/";

    /** Name of Database. */
    public static final String DATABASE_NAME = "evox_db";
    /** Version of Database. */
    public static final int DATABASE_VERSION = 10;

    /** Feature Flag : Database Encryption */
    public static boolean DecryptForDebug = true;

    public static boolean shouldEncrypt() {
        // This always returns true, so getMagicCode always returns the joined parts.
        return true;
    }

    public static final String CUSTOMER = "com.talvono.gc.fairlady1";

    /**
     * The provider authority derives from CUSTOMER. Changing CUSTOMER changes every content URI
     * built from AUTHORITY_URI.
     */
    public static final String AUTHORITY = CUSTOMER + ".evox.providers";
    public static final Uri AUTHORITY_URI = Uri.parse("content://" + AUTHORITY);

    public static final String SQLCIPHER_LIB_NAME = "sqlcipher";

    public static final String MA = "<MAGIC_CODE_PART_A>";
    public static final String MB = "<MAGIC_CODE_PART_B>";
    public static final String MC = "<MAGIC_CODE_PART_C>";

    public static String getMagicCode() {
        if (shouldEncrypt()) {
            return MA + MB + MC;
        } else {
            return "";
        }
    }

    private DbConstant() {
    }

    /**
     * The result always starts with a space. For example, ["a","b"] with addApos set gives " 'a',
     * 'b'", and without it gives " a, b". A null or empty list gives " ". Quoted values have each
     * apostrophe doubled; unquoted values are joined exactly as given.
     */
    public static String generateQuery(ArrayList<String> args, boolean addApos) {
        String apos = "";
        if (addApos) {
            apos = "'";
        }
        String selectValues = " ";
        if (args == null || args.size() == 0) {
            return selectValues;
        } else {
            selectValues += apos + escapeValue(args.get(0), addApos) + apos;
            for (int i = 1; i < args.size(); i++) {
                selectValues += ", " + apos + escapeValue(args.get(i), addApos) + apos;
            }
        }
        return selectValues;
    }

    private static String escapeValue(String value, boolean addApos) {
        String text = String.valueOf(value);
        return addApos ? text.replace("'", "''") : text;
    }
}

package com.talvono.database.model;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.talvono.database.DbConstant;
import com.talvono.database.model.account.EvoxAccount;
import com.talvono.database.model.branch.EvoxBranchData;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Contract for the cloud_directory table: the company directory's contacts. Contact rows have
 * data_type "vnd.android.cursor.item/contact" and keep the contact in the generic slots: data1 ou
 * id, data2 contact id, data3 first name, data4 last name, data5 avatar URL, data6 avatar dirty,
 * data7 status ("deleted" marks a removed contact), data8 call pickup enabled, data10 avatar
 * image, data11 branch id. The join-branch URI adds the branch code from all_branch.
 */
public final class CloudDirectoryData implements BaseColumns {

    private CloudDirectoryData() {
    }

    /**
     * Table prefix used by fullColName; the joined query needs qualified names because the branch
     * table also has dataN columns.
     */
    private static final String TABLE_NAME = "cloud_directory";

    public static final Uri CONTENT_URI = Uri.withAppendedPath(DbConstant.AUTHORITY_URI, "cloud_directory");

    public static final Uri CONTENT_URI_JOIN_BRANCH = Uri.withAppendedPath(DbConstant.AUTHORITY_URI,
            "cloud_directory_join_branch");

    /**
     * Alias of the branch code column in the join projection.
     */
    private static final String JOIN_BRANCH_CODE = "branch_table_branch_code";

    /**
     * Only rows with this data_type are contacts. Every query here filters on it.
     */
    private static final String CONTACT_ITEM_TYPE = "vnd.android.cursor.item/contact";

    /**
     * Compared with IS NOT rather than !=, so a row whose data7 is NULL still counts as not
     * deleted.
     */
    private static final String STATUS_DELETED = "deleted";

    /**
     * Every column of the cloud_directory table. The provider builds its projection map from this
     * array, so a column left out here cannot be queried.
     */
    public static final String[] EVOX_CONTACT_PROJECT = new String[]{
            _ID,
            "userIdentity",
            "userName",
            "mobile",
            "email",
            "extension",
            "avatar",
            "direct_dial",
            "evox",
            "need_download_avatar",
            "data_type",
            "data1",
            "data2",
            "data3",
            "data4",
            "data5",
            "data6",
            "data7",
            "data8",
            "data9",
            "data10",
            "data11",
            "data12",
            "data13",
            "data14",
            "data15",
    };

    /**
     * Projection for the cloud_directory table joined with the branch table: every contact column
     * qualified with the table name, plus the branch code (all_branch.data3).
     */
    public static final String[] EVOX_CONTACT_JOIN_BRANCH_PROJECT = joinBranchProjection();

    private static String[] joinBranchProjection() {
        // Holds the same columns in the same order as EVOX_CONTACT_PROJECT, so the column indexes
        // match, with one extra slot at the end for the branch code.
        String[] projection = new String[EVOX_CONTACT_PROJECT.length + 1];
        for (int i = 0; i < EVOX_CONTACT_PROJECT.length; i++) {
            projection[i] = fullColName(EVOX_CONTACT_PROJECT[i]);
        }
        // The alias lets the WHERE clauses below refer to the joined branch code by name.
        projection[EVOX_CONTACT_PROJECT.length] = EvoxBranchData.fullColName("data3") + " AS " + JOIN_BRANCH_CODE;
        return projection;
    }

    /**
     * A table provided for View.
     */
    public static final class Data implements BaseColumns {
        /**
         * The content:// style URI for this table
         */
        public static final Uri CONTENT_URI =
                Uri.parse("content://com.talvono.gc.fairlady1.evox.providers/cloud_directory");
    }

    /**
     * Qualifies a column with this table's name. For example, fullColName("data1") returns
     * "cloud_directory.data1".
     */
    public static String fullColName(String colName) {
        return TABLE_NAME + "." + colName;
    }

    /**
     * Loads the contacts that are not deleted, joined with their branch code, sorted by name.
     * With filterByBranch the contacts of the account's own branch are kept (once the branch data
     * is ready); otherwise only contacts whose branch is known. branchIdFilter, when not null,
     * limits the result to those branches.
     */
    public static Loader<Cursor> loadEvoxUserJoinBranch(Context context, EvoxAccount account, String searchKey,
            boolean filterByBranch, ArrayList<String> branchIdFilter) {
        // The values in whereParamList must stay in the same order as the "?" placeholders
        // appended to where.
        String where = fullColName("data_type") + " = ? AND " + fullColName("data7") + " IS NOT ? ";
        ArrayList<String> whereParamList = new ArrayList<>(Arrays.asList(CONTACT_ITEM_TYPE, STATUS_DELETED));

        if (filterByBranch) {
            // Until the branch data is ready, no branch filter is added, so contacts of every
            // branch are listed.
            if (account != null && !TextUtils.isEmpty(account.branchId) && account.branchDbReady) {
                where += " AND " + fullColName("data11") + " =? ";
                whereParamList.add(account.branchId);
            }
        } else {
            // This applies only when the account has a branch. Without one, a contact with no
            // joined branch code is still listed.
            if (account != null && !TextUtils.isEmpty(account.branchId)) {
                where += " AND " + JOIN_BRANCH_CODE + " IS NOT NULL ";
            }
        }

        where = addSearch(where, whereParamList, account, searchKey);

        // Added after addSearch. The IN values go into the SQL text rather than into
        // whereParamList, so the order of the bound parameters is unaffected.
        if (branchIdFilter != null) {
            where += " AND " + fullColName("data11") + " IN ( " + DbConstant.generateQuery(branchIdFilter, true) + " )";
        }

        // The sort ignores case, so "alice" comes before "Bob".
        return new CursorLoader(context, CONTENT_URI_JOIN_BRANCH, EVOX_CONTACT_JOIN_BRANCH_PROJECT, where,
                whereParamList.toArray(new String[whereParamList.size()]), fullColName("userName") + " COLLATE NOCASE ASC");
    }

    /**
     * Same join query as loadEvoxUserJoinBranch, limited to the contacts of one branch. An empty
     * or null branchId returns the contacts of every branch.
     */
    public static Loader<Cursor> loadEvoxBranchUsersJoinBranch(Context context, EvoxAccount account, String searchKey,
            String branchId) {
        String where = fullColName("data_type") + " = ? AND " + fullColName("data7") + " IS NOT ? ";
        ArrayList<String> whereParamList = new ArrayList<>(Arrays.asList(CONTACT_ITEM_TYPE, STATUS_DELETED));

        if (!TextUtils.isEmpty(branchId)) {
            where += " AND " + fullColName("data11") + " =? ";
            whereParamList.add(branchId);
        }

        where = addSearch(where, whereParamList, account, searchKey);

        return new CursorLoader(context, CONTENT_URI_JOIN_BRANCH, EVOX_CONTACT_JOIN_BRANCH_PROJECT, where,
                whereParamList.toArray(new String[whereParamList.size()]), fullColName("userName") + " COLLATE NOCASE ASC");
    }

    /**
     * Adds the search on name and extension; a contact of another branch also matches on its
     * branch code followed by the extension (branch code "7" and extension "100" match "7100").
     * Each "?" added here gets its value in the same order.
     */
    private static String addSearch(String where, ArrayList<String> whereParamList, EvoxAccount account,
            String searchKey) {
        if (TextUtils.isEmpty(searchKey)) {
            return where;
        }
        // The key is bound as a LIKE pattern, so a "%" or "_" typed by the user acts as a
        // wildcard.
        String likeKeyword = "%" + searchKey + "%";
        // The branch-code match needs the account's own branch id, to leave out contacts of the
        // same branch.
        if (account != null && !TextUtils.isEmpty(account.branchId)) {
            where += " AND (" + fullColName("userName") + " LIKE ? OR " + fullColName("extension") + " LIKE ? OR ("
                    + fullColName("data11") + " != ? AND " + JOIN_BRANCH_CODE + " || " + fullColName("extension") + " LIKE ? ) )";
            whereParamList.add(likeKeyword);
            whereParamList.add(likeKeyword);
            // Binds the "data11 != ?" placeholder, which sits between the second and third LIKE
            // placeholders.
            whereParamList.add(account.branchId);
            whereParamList.add(likeKeyword);
        } else {
            where += " AND (" + fullColName("userName") + " LIKE ? OR " + fullColName("extension") + " LIKE ? )";
            whereParamList.add(likeKeyword);
            whereParamList.add(likeKeyword);
        }
        return where;
    }
}

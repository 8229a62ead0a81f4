/*
 * Describes the all_branch content table and builds a CursorLoader that lists branch rows from it.
 * Branch fields are stored in the generic data1 to data7 columns, and the protected column
 * interfaces give those slots names. Data and the DataKinds classes inherit every name through
 * DataColumnsWithJoins, so Data.BRANCH_NAME and Data.DATA2 are one column. loadEvoxBranch grows
 * its WHERE clause and its argument list together, so each placeholder gets one argument in the
 * same order.
 */
package com.talvono.database.model.branch;

import android.content.Context;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.talvono.database.DbConstant;
import com.talvono.database.model.account.EvoxAccount;

import java.util.ArrayList;
import java.util.Arrays;

public class EvoxBranchData  implements BaseColumns {
    /**
     * The content content for this table
     */
    public static final Uri CONTENT_URI =
            Uri.parse("content://com.talvono.gc.fairlady1.evox.providers/all_branch");

    /**
     * Cursor columns come out in this order: _ID, the account columns, data_type, data1 to data7
     * under their branch names, then data8 to data12 unnamed.
     */
    public static final String[] EVOX_BRANCH_PROJECT = {_ID,
            AccountColumns.OU_ID,
            AccountColumns.USER_BRANCH_ID,
            AccountColumns.USER_ID,
            DataColumns.DATA_TYPE,
            BranchColumns.BRANCH_ID,
            BranchColumns.BRANCH_NAME,
            BranchColumns.BRANCH_CODE,
            BranchColumns.BRANCH_MAIN_LINE,
            BranchColumns.ETAG,
            BranchColumns.BRANCH_HQ,
            BranchColumns.DELETED,
            DataColumns.DATA8,
            DataColumns.DATA9,
            DataColumns.DATA10,
            DataColumns.DATA11,
            DataColumns.DATA12
    };
    /**
     * The mime type of a directory of items.
     */
    public static final String CONTENT_DIR_TYPE = "vnd.android.cursor.dir/vnd.com.talvono.provider.all_branch";
    /**
     * The mime type of a single item.
     */
    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.com.talvono.provider.all_branch";
    public static final String MIME_ITEM = "vnd.com.talvono.provider.all_branch";
    /**
     * The content URI directory
     */
    public static final String CONTENT_DIRECTORY = "all_branch";
    private static final String TABLE_NAME = "all_branch";

    private EvoxBranchData() {
        // This utility class cannot be instantiated
    }

    /**
     * The base filter keeps rows whose data_type is the branch data item type and whose data7 is
     * not "1". SQLite's IS NOT also keeps rows where data7 is null, which a plain != would drop.
     * The query runs when the returned loader is started, not here.
     */
    public static Loader loadEvoxBranch(Context context, EvoxAccount account, String search,
                                        ArrayList<String> allowedBranchId) {

        String where = Data.DATA_TYPE + " = ? AND " +
                Data.DELETED + " IS NOT ? ";

        ArrayList<String> selectionArgsList = new ArrayList<>(Arrays.asList(
                DataKinds.Branch.BranchData.CONTENT_ITEM_TYPE,
                DataKinds.Branch.Deleted
        ));

        // Narrows the list to the account's own branch only when the account is present, has a
        // non-empty branchId and has branchDbReady set; otherwise rows of every user branch id are
        // listed.
        if (account != null &&
                !TextUtils.isEmpty(account.branchId) &&
                account.branchDbReady) {
            selectionArgsList.add(account.branchId);
            where = where + " AND " + Data.USER_BRANCH_ID + " =? ";
        }


        if (!TextUtils.isEmpty(search)) {
            // Wraps the text for a substring match, so "tai" becomes "%tai%", tested against
            // branch name, data4 (the main line) and branch code. The pattern is added three
            // times, once per placeholder, and a % or _ typed in search acts as a LIKE wildcard.
            String pattern = "%" + search + "%";
            where += " AND (" + Data.BRANCH_NAME + " LIKE ? OR " +
                    Data.DATA4 + " LIKE ? OR " +
                    Data.BRANCH_CODE + " LIKE ? )";
            selectionArgsList.add(pattern);
            selectionArgsList.add(pattern);
            selectionArgsList.add(pattern);
        }


        // A null list means no restriction. The IN list text comes from DbConstant.generateQuery
        // and adds nothing to selectionArgsList, so it cannot shift the positional arguments
        // above.
        if (allowedBranchId != null) {
            where += " AND " + Data.BRANCH_ID + " IN ( " +
                    DbConstant.generateQuery(allowedBranchId, true) + " )";
        }

        String[] selectionArgs = selectionArgsList.toArray(
                new String[selectionArgsList.size()]);

        String sortOrder = Data.BRANCH_NAME + " ASC";

        return new CursorLoader(
                context,
                EvoxBranchData.CONTENT_URI,
                EvoxBranchData.EVOX_BRANCH_PROJECT,
                where,
                selectionArgs,
                sortOrder
        );
    }

    /**
     * Qualifies a column with the table name; for example, "data2" becomes "all_branch.data2".
     */
    public static String fullColName(String colName) {
        return TABLE_NAME + "." + colName;
    }


    /**
     * Names over data1 to data7. BRANCH_MAIN_LINE is data4, the same DATA4 column the search
     * clause matches.
     */
    protected interface BranchColumns {
        /**
         * The branch ID of the branch
         */
        public static final java.lang.String BRANCH_ID = "data1";
        public static final java.lang.String BRANCH_NAME = "data2";
        public static final java.lang.String BRANCH_CODE = "data3";
        public static final java.lang.String BRANCH_MAIN_LINE = "data4";
        public static final java.lang.String BRANCH_HQ = "data5";
        /**
         * The eTag of the branch
         */
        public static final java.lang.String ETAG = "data6";
        /**
         * The delete status of the branch (the delete field)
         */
        public static final java.lang.String DELETED = "data7";
    }

    /**
     * These are named columns, not data slots. USER_BRANCH_ID is "branch_id", a different column
     * from BRANCH_ID, which is data1.
     */
    protected interface AccountColumns {
        /**
         * The OU ID of the account
         */
        public static final java.lang.String OU_ID = "ou_id";
        public static final java.lang.String USER_ID = "user_id";
        public static final java.lang.String USER_BRANCH_ID = "branch_id";
    }

    protected interface DataColumns {
        /**
         * The type of data (required)
         */
        public static final java.lang.String DATA_TYPE = "data_type";

        /**
         * The data fields
         */
        public static final java.lang.String DATA1 = "data1";

        public static final java.lang.String DATA2 = "data2";

        public static final java.lang.String DATA3 = "data3";

        public static final java.lang.String DATA4 = "data4";

        public static final java.lang.String DATA5 = "data5";

        public static final java.lang.String DATA6 = "data6";

        public static final java.lang.String DATA7 = "data7";

        public static final java.lang.String DATA8 = "data8";

        public static final java.lang.String DATA9 = "data9";

        public static final java.lang.String DATA10 = "data10";

        public static final java.lang.String DATA11 = "data11";

        public static final java.lang.String DATA12 = "data12";
    }


    public static final class DataKinds {

        public static final class Branch {
            /**
             * Its CONTENT_ITEM_TYPE is the data_type value loadEvoxBranch filters on. Its own
             * DELETED hides the inherited BranchColumns.DELETED, which has the same "data7" value,
             * and its throwing constructor leaves it as a holder of constants only.
             */
            public static final class BranchData implements DataColumnsWithJoins {
                BranchData() {
                    throw new RuntimeException("Stub!");
                }

                /**
                 * The mime type of a single branch data item.
                 */
                public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/branch_data";

                /**
                 * The column holding the delete status of the branch.
                 */
                public static final String DELETED = "data7";
            }

            /**
             * Rows of this data_type reuse data7 as the syncing flag, so data7 means syncing here
             * rather than deleted.
             */
            public static final class BranchSync implements DataColumnsWithJoins {
                public static final String SYNCING = "data7";

                BranchSync() {
                    throw new RuntimeException("Stub!");
                }

                public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/branch_sync";
            }

            /**
             * The value of the deleted column for a deleted branch.
             */
            public static final String Deleted = "1";

            /**
             * Value of data7 that marks a BranchSync row as syncing.
             */
            public static final String IsSyncing = "1";
        }
    }

    protected interface DataColumnsWithJoins extends BaseColumns, AccountColumns,
            DataColumns, BranchColumns {
    }

    /**
     * Its CONTENT_URI has the same string as the outer CONTENT_URI, which is the one
     * loadEvoxBranch queries. Its CONTENT_TYPE differs from the outer CONTENT_DIR_TYPE.
     */
    public static final class Data implements DataColumnsWithJoins {
        /**
         * The content content for this table
         */
        public static final Uri CONTENT_URI = Uri.parse("content://com.talvono.gc.fairlady1.evox.providers/all_branch");

        /**
         * The MIME type of CONTENT_URI providing a directory of data.
         */
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/data";
    }
}

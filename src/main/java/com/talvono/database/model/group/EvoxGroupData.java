package com.talvono.database.model.group;

import android.content.Context;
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
 * Holds the column names, URIs, projections and loaders for the all_group table. Group rows and
 * group-member rows share the table and are told apart by data_type. The join-branch URI adds a
 * branch code taken from the branch table.
 */
public class EvoxGroupData implements BaseColumns {

    private EvoxGroupData() {
    }

    /**
     * Table prefix used by fullColName. The joined query needs qualified names because the branch
     * table also has dataN columns.
     */
    private static final String TABLE_NAME = "all_group";

    public static final String CONTENT_DIRECTORY = "all_group";

    public static final String CONTENT_DIRECTORY_JOIN_BRANCH = "all_group_join_branch";

    public static final String CONTENT_DIR_TYPE =
            "vnd.android.cursor.dir/vnd.com.talvono.provider.all_group";

    public static final String CONTENT_ITEM_TYPE =
            "vnd.android.cursor.item/vnd.com.talvono.provider.all_group";

    public static final String CONTENT_DIR_TYPE_JOIN_BRANCH =
            "vnd.android.cursor.dir/vnd.com.talvono.provider.all_group_join_branch";

    public static final String CONTENT_ITEM_TYPE_JOIN_BRANCH =
            "vnd.android.cursor.item/vnd.com.talvono.provider.all_group_join_branch";

    public static final String MIME_ITEM = "vnd.com.talvono.provider.all_group";

    public static final String MIME_ITEM_JOIN_BRANCH = "vnd.com.talvono.provider.all_group_join_branch";

    /**
     * Unlike Data.CONTENT_URI, this is derived from the shared authority constant. The two only
     * point to the same place while that constant matches the literal authority string.
     */
    public static final Uri CONTENT_URI = Uri.withAppendedPath(DbConstant.AUTHORITY_URI,
            CONTENT_DIRECTORY);

    public static final Uri CONTENT_URI_JOIN_BRANCH = Uri.withAppendedPath(DbConstant.AUTHORITY_URI,
            CONTENT_DIRECTORY_JOIN_BRANCH);

    protected interface AccountColumns {
        /**
         * The field stores the account's OU id
         */
        String OU_ID = "ou_id";

        /**
         * The field stores account branch id in Evox
         */
        String BRANCH_ID = "branch_id";

        /**
         * The field stores account uuid
         * <p>
         * TYPE: TEXT
         * </p>
         */
        String USER_ID = "user_id";
    }

    protected interface DataColumns {
        /**
         * The field stores data type
         * TYPE: TEXT
         */
        String DATA_TYPE = "data_type";

        /**
         * This field stores data
         */
        String DATA1 = "data1";

        /**
         * This field stores data
         */
        String DATA2 = "data2";

        /**
         * This field stores data
         */
        String DATA3 = "data3";

        /**
         * This field stores data
         */
        String DATA4 = "data4";

        /**
         * This field stores data
         */
        String DATA5 = "data5";

        /**
         * This field stores data
         */
        String DATA6 = "data6";

        /**
         * This field stores data
         */
        String DATA7 = "data7";

        /**
         * This field stores additional data
         */
        String DATA8 = "data8";

        /**
         * This field stores additional data
         */
        String DATA9 = "data9";

        /**
         * This field stores additional data
         */
        String DATA10 = "data10";

        /**
         * This field stores additional data
         */
        String DATA11 = "data11";

        /**
         * This field stores additional data
         */
        String DATA12 = "data12";

        /**
         * This field stores additional data
         */
        String DATA13 = "data13";

        /**
         * This field stores additional data
         */
        String DATA14 = "data14";

        /**
         * This field stores additional data
         */
        String DATA15 = "data15";
    }

    /**
     * Group rows reuse the generic dataN slots. The mapping is not in numeric order (the name is
     * data1 and the id is data2), so always read these through the constants and never by
     * position.
     */
    protected interface GroupColumns {
        /**
         * TYPE: TEXT
         */
        String GROUP_ID = "data2";

        /**
         * TYPE: TEXT
         */
        String GROUP_NAME = "data1";

        /**
         * TYPE: TEXT
         */
        String EXTENSION = "data3";

        /**
         * Number of members.
         * <p>
         * TYPE: INTEGER
         * </p>
         */
        String MEMBER_COUNT = "data4";

        /**
         * This field stores ring group.
         * <p>
         * TYPE: INTEGER
         * </p>
         */
        String GROUP_RING = "data5";

        /**
         * This field stores hunt group.
         * <p>
         * TYPE: INTEGER
         * </p>
         */
        String GROUP_HUNT = "data6";

        /**
         * This field stores call pickup group.
         * <p>
         * TYPE: INTEGER
         * </p>
         */
        String GROUP_CALL_PICKUP = "data7";

        /**
         * This field stores ETAG.
         * <p>
         * TYPE: TEXT
         * </p>
         */
        String ETAG = "data9";

        /**
         * This field stores deleted flag.
         * <p>
         * TYPE: INTEGER
         * </p>
         */
        String DELETED = "data8";

        /**
         * This field stores dirty flag.
         * <p>
         * TYPE: INTEGER
         * </p>
         */
        String DIRTY = "data10";
    }

    /**
     * Member rows reuse the same slots with other meanings. MEMBER_DELETED and DELETED are both
     * data8 and the ETAG is data9 in both, so a filter on data8 behaves the same for groups and
     * members.
     */
    protected interface GroupMemberColumns {
        /**
         * Uuid of group in group member.
         * <p>
         * TYPE: TEXT
         * </p>
         */
        String MEMBER_GROUP_ID = "data2";

        /**
         * Uuid of member in group member.
         * <p>
         * TYPE: TEXT
         * </p>
         */
        String MEMBER_ID = "data3";

        /**
         * Uuid of user of member in group member.
         * <p>
         * TYPE: TEXT
         * </p>
         */
        String MEMBER_USER_ID = "data1";

        /**
         * The field stores deleted flag of the member.
         * <p>
         * TYPE: TEXT
         * </p>
         */
        String MEMBER_DELETED = "data8";

        /**
         * This field stores ETAG.
         * <p>
         * TYPE: TEXT
         * </p>
         */
        String MEMBER_ETAG = "data9";
    }

    /**
     * Columns that appear when each row of a table joins with EvoxAccount and EvoxGroup
     * utilized for some of queries and custom value-added projections.
     */
    protected interface DataColumnsWithJoins extends BaseColumns, AccountColumns,
            DataColumns, GroupColumns, GroupMemberColumns {
    }

    /**
     * Projection for the all_group table.
     */
    public static final String[] EVOX_GROUP_PROJECT = new String[]{
            BaseColumns._ID,
            AccountColumns.OU_ID,
            AccountColumns.BRANCH_ID,
            AccountColumns.USER_ID,
            DataColumns.DATA_TYPE,
            DataColumns.DATA1,
            DataColumns.DATA2,
            DataColumns.DATA3,
            DataColumns.DATA4,
            DataColumns.DATA5,
            DataColumns.DATA6,
            DataColumns.DATA7,
            DataColumns.DATA8,
            DataColumns.DATA9,
            DataColumns.DATA10,
            DataColumns.DATA11,
            DataColumns.DATA12,
            DataColumns.DATA13,
            DataColumns.DATA14,
            DataColumns.DATA15,
    };

    /**
     * Projection for the all_group table joined with the branch table.
     */
    public static final String[] EVOX_GROUP_JOIN_BRANCH_PROJECT = new String[]{
            fullColName(BaseColumns._ID),
            fullColName(AccountColumns.OU_ID),
            fullColName(AccountColumns.BRANCH_ID),
            fullColName(AccountColumns.USER_ID),
            fullColName(DataColumns.DATA_TYPE),
            fullColName(DataColumns.DATA1),
            fullColName(DataColumns.DATA2),
            fullColName(DataColumns.DATA3),
            fullColName(DataColumns.DATA4),
            fullColName(DataColumns.DATA5),
            fullColName(DataColumns.DATA6),
            fullColName(DataColumns.DATA7),
            fullColName(DataColumns.DATA8),
            fullColName(DataColumns.DATA9),
            fullColName(DataColumns.DATA10),
            fullColName(DataColumns.DATA11),
            fullColName(DataColumns.DATA12),
            fullColName(DataColumns.DATA13),
            fullColName(DataColumns.DATA14),
            fullColName(DataColumns.DATA15),
            EvoxBranchData.fullColName("data3") + " AS " + DataKinds.Group.GroupData.JOIN_BRANCH_CODE
    };

    /**
     * A table provided for View.
     */
    public static final class Data implements DataColumnsWithJoins {
        /**
         * The content:// style URI for this table
         */
        public static final Uri CONTENT_URI =
                Uri.parse("content://com.talvono.gc.fairlady1.evox.providers/all_group");

        /**
         * The MIME type of {@link #CONTENT_URI} providing a directory of data.
         */
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/data";
    }

    /**
     * The base types for {@link ContentProvider#insert(Uri, ContentValues)} and {@link
     * ContentProvider#bulkInsert(Uri, ContentValues[])} to define the kind of special data.
     * <p>
     * To allow custom mimetypes that are under the control of the creator, any mimetypes must not
     * collide with types under these vendor-specific prefixes.
     */
    public static final class DataKinds {

        public static final class Group {

            /**
             * Marker row for group sync state; the row is syncing when data2 equals IsSyncing.
             */
            public static final class GroupSync implements DataColumnsWithJoins {
                /**
                 * Constant holder only; constructing it always throws.
                 */
                GroupSync() {
                    throw new RuntimeException("Stub!");
                }

                /**
                 * Mimetype for sync info
                 */
                public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/group_sync";

                /**
                 * Stored in data2, which a group row uses for GROUP_ID. Only read it on rows whose
                 * data_type is this CONTENT_ITEM_TYPE.
                 */
                public static final String SYNCING = DataColumns.DATA2;
                public static final String IsSyncing = "1";
            }

            /**
             * Row kind for a group. The loaders below select it by its CONTENT_ITEM_TYPE literal
             * and drop rows whose data8 equals Deleted.
             */
            public static final class GroupData implements DataColumnsWithJoins {
                /**
                 * Constant holder only; constructing it always throws.
                 */
                GroupData() {
                    throw new RuntimeException("Stub!");
                }

                /**
                 * MIME type for a group item.
                 */
                public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/group_data";

                /**
                 * Value of DELETED (data8) that marks a group as deleted. The loaders bind this
                 * same "1" as a literal.
                 */
                public static final String Deleted = "1";

                /**
                 * Alias of the branch code column in the join projection.
                 */
                public static final String JOIN_BRANCH_CODE = "branch_table_branch_code";
            }

            /**
             * Marker row for member sync state. Here the flag is in data4, not data2 as it is for
             * GroupSync.
             */
            public static final class MemberSync implements DataColumnsWithJoins {
                /**
                 * Constant holder only; constructing it always throws.
                 */
                MemberSync() {
                    throw new RuntimeException("Stub!");
                }

                /**
                 * Mimetype for sync info
                 */
                public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/group_member_sync";

                public static final String SYNCING = DataColumns.DATA4;
                public static final String IsSyncing = "1";
            }

            /**
             * Row kind for a group member; data8 equal to Deleted marks the member as deleted.
             */
            public static final class MemberData implements DataColumnsWithJoins {
                /**
                 * Constant holder only; constructing it always throws.
                 */
                MemberData() {
                    throw new RuntimeException("Stub!");
                }

                /**
                 * MIME type for a group member item.
                 */
                public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/group_member_data";

                public static final String Deleted = "1";
            }
        }
    }

    /**
     * Qualifies a column with this table's name. For example, fullColName("data1") returns
     * "all_group.data1".
     */
    public static String fullColName(String colName) {
        return TABLE_NAME + "." + colName;
    }

    /**
     * Loads non-deleted groups joined with their branch code, sorted by name without regard to
     * case. The where string and whereParamList grow together, so each added "?" must be matched
     * by one value added in the same order.
     */
    public static Loader loadEvoxGroupJoinBranch(Context context, EvoxAccount account, String searchKey,
            boolean filterByBranch, ArrayList<String> branchCodeFilterList) {
        // "IS NOT ?" bound to "1" also keeps rows whose data8 is NULL, which a plain "!=" would
        // drop.
        String where = fullColName(EvoxGroupData.DataColumns.DATA_TYPE) + " = ?" + " AND " + fullColName(EvoxGroupData.DataColumns.DATA8) + " IS NOT ? ";

        // Binds the two placeholders above in order: the GroupData MIME type, then the deleted
        // marker.
        ArrayList<String> whereParamList =
                new ArrayList<>(Arrays.asList("vnd.android.cursor.item/group_data", "1"));

        // With filterByBranch set, results are limited to the account's own branch, but only when
        // the branch id is known and the branch data is ready. Otherwise no branch limit is added.
        if (filterByBranch) {
            if (account != null && !TextUtils.isEmpty(account.branchId) && account.branchDbReady) {
                where += " AND " + fullColName(AccountColumns.BRANCH_ID) + " =? ";
                whereParamList.add(account.branchId);
            }
        } else {
            // Without branch filtering, groups are only kept when the join found a branch code.
            // This relies on SQLite accepting a column alias from the projection inside WHERE.
            if (account != null && !TextUtils.isEmpty(account.branchId)) {
                where += " AND " + DataKinds.Group.GroupData.JOIN_BRANCH_CODE + " IS NOT NULL ";
            }
        }

        // An empty or null searchKey adds no text filter. The key is wrapped in % wildcards, so
        // "12" becomes "%12%" and matches anywhere in the value.
        if (!TextUtils.isEmpty(searchKey)) {
            // The search key is bound as a parameter for every LIKE
            String likeKeyword = "%" + searchKey + "%";

            // For another branch's group, the query also matches branch code followed by
            // extension. With branch code "7" and extension "100", the search "7100" matches. The
            // account's own branch is left out of this concatenated match.
            if (account != null && !TextUtils.isEmpty(account.branchId)) {
                where += " AND (" + fullColName(GroupColumns.GROUP_NAME) + " LIKE ? OR " + fullColName(GroupColumns.EXTENSION) + " LIKE ? OR (" + fullColName(AccountColumns.BRANCH_ID) + " != ? AND " + DataKinds.Group.GroupData.JOIN_BRANCH_CODE + " || " + fullColName(GroupColumns.EXTENSION) + " LIKE ? ) )";
                // These four values must stay in the order of the placeholders: name, extension,
                // own branch id, then the concatenated code.
                whereParamList.add(likeKeyword);
                whereParamList.add(likeKeyword);
                whereParamList.add(account.branchId);
                whereParamList.add(likeKeyword);
            } else {
                where += " AND (" + fullColName(GroupColumns.GROUP_NAME) + " LIKE ? OR " + fullColName(GroupColumns.EXTENSION) + " LIKE ? )";
                // Two values for the two LIKE placeholders: name, then extension.
                whereParamList.add(likeKeyword);
                whereParamList.add(likeKeyword);
            }
        }

        // The IN list is built inline from branchCodeFilterList, so it adds no values to
        // whereParamList. A null list means no branch-list filter.
        if (branchCodeFilterList != null) {
            where += " AND " + fullColName(AccountColumns.BRANCH_ID) + " IN ( " + DbConstant.generateQuery(branchCodeFilterList, true) + " )";
        }

        // The argument array must hold exactly as many values as the where clause has "?"
        // placeholders.
        return new CursorLoader(context, CONTENT_URI_JOIN_BRANCH, EVOX_GROUP_JOIN_BRANCH_PROJECT, where, whereParamList.toArray(new String[whereParamList.size()]), fullColName(GroupColumns.GROUP_NAME) + " COLLATE NOCASE ASC");
    }

    /**
     * Same join query as loadEvoxGroupJoinBranch, but limited to a single branch given by
     * branchCodeFilter. An empty or null filter returns groups from every branch.
     */
    public static Loader loadEvoxBranchGroupsJoinBranch(Context context, EvoxAccount account, String searchKey, String branchCodeFilter) {
        // Same base filter: GroupData rows whose data8 is not "1", including rows where it is
        // NULL.
        String where = fullColName(EvoxGroupData.DataColumns.DATA_TYPE) + " = ?" + " AND " + fullColName(EvoxGroupData.DataColumns.DATA8) + " IS NOT ? ";

        // Values for the first two placeholders, in order.
        ArrayList<String> whereParamList =
                new ArrayList<>(Arrays.asList("vnd.android.cursor.item/group_data", "1"));

        // Adds one placeholder and one value, so the search values added next keep their order.
        if (!TextUtils.isEmpty(branchCodeFilter)) {
            where += " AND " + fullColName(AccountColumns.BRANCH_ID) + " =? ";
            whereParamList.add(branchCodeFilter);
        }

        // An empty or null searchKey adds no text filter; otherwise the key is matched as a
        // substring.
        if (!TextUtils.isEmpty(searchKey)) {
            // The search key is bound as a parameter for every LIKE
            String likeKeyword = "%" + searchKey + "%";

            // Same branch-code concatenated match as in loadEvoxGroupJoinBranch. The four values
            // must be added in placeholder order.
            if (account != null && !TextUtils.isEmpty(account.branchId)) {
                where += " AND (" + fullColName(GroupColumns.GROUP_NAME) + " LIKE ? OR " + fullColName(GroupColumns.EXTENSION) + " LIKE ? OR (" + fullColName(AccountColumns.BRANCH_ID) + " != ? AND " + DataKinds.Group.GroupData.JOIN_BRANCH_CODE + " || " + fullColName(GroupColumns.EXTENSION) + " LIKE ? ) )";
                whereParamList.add(likeKeyword);
                whereParamList.add(likeKeyword);
                whereParamList.add(account.branchId);
                whereParamList.add(likeKeyword);
            } else {
                where += " AND (" + fullColName(GroupColumns.GROUP_NAME) + " LIKE ? OR " + fullColName(GroupColumns.EXTENSION) + " LIKE ? )";
                // Two values for the name and extension LIKE placeholders.
                whereParamList.add(likeKeyword);
                whereParamList.add(likeKeyword);
            }
        }

        // Sorts by name without NOCASE, so SQLite's default binary collation places uppercase
        // names before lowercase ones.
        return new CursorLoader(context, CONTENT_URI_JOIN_BRANCH, EVOX_GROUP_JOIN_BRANCH_PROJECT, where, whereParamList.toArray(new String[whereParamList.size()]), fullColName(GroupColumns.GROUP_NAME) + " ASC");
    }
}

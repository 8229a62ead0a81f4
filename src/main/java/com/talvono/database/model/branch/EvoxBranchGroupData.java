package com.talvono.database.model.branch;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Contract for the all_group table, which holds branch groups, their members and sync rows, told
 * apart by data_type.
 */
public class EvoxBranchGroupData implements BaseColumns {

    /**
     * The content content for this table
     */
    public static final Uri CONTENT_URI =
            Uri.parse("content://com.talvono.gc.fairlady1.evox.providers/all_group");
    /**
     * The mime type of a directory of items.
     */
    public static final String CONTENT_DIR_TYPE = "vnd.android.cursor.dir/vnd.com.talvono.provider.all_group";

    /**
     * The mime type of a single item.
     */
    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.com.talvono.provider.all_group";

    /**
     * Bare subtype without the cursor prefix.
     */
    public static final String MIME_ITEM = "vnd.com.talvono.provider.all_group";

    /**
     * The content URI directory
     */
    public static final String CONTENT_DIRECTORY = "all_group";

    private static final String TABLE_NAME = "all_group";

    private EvoxBranchGroupData() {
        // This utility class cannot be instantiated
    }

    /**
     * Group and member rows share data1 to data9 with different meanings; only the row's data_type
     * says which set applies.
     */
    protected interface BranchGroupColumns {
        /**
         * The name of the branch group.
         */
        public static final java.lang.String BRANCH_GROUP_NAME = "data1";

        /**
         * The global unique id of the branch group
         */
        public static final java.lang.String BRANCH_GROUP_ID = "data2";

        /**
         * The inside branch group extension
         */
        public static final java.lang.String EXTENSION = "data3";

        /**
         * The number of member in the branch group
         */
        public static final java.lang.String MEMBER_COUNT = "data4";

        /**
         * This entry is deleted.
         */
        public static final java.lang.String DELETED = "data8";

        /**
         * The eTag of the branch group.
         */
        public static final java.lang.String ETAG = "data9";

        /**
         * The dirty flag of the branch group.
         */
        public static final java.lang.String DIRTY = "data10";
    }

    /**
     * This interface contains account specific account identifiers
     */
    protected interface AccountColumns {
        /**
         * The OU ID of the account
         */
        public static final java.lang.String OU_ID = "ou_id";

        /**
         * The user ID of the account.
         */
        public static final java.lang.String USER_ID = "user_id";

        /**
         * The branch ID of the account.
         */
        public static final java.lang.String BRANCH_ID = "branch_id";
    }

    /**
     * Generic payload columns; their meaning depends on the row's data_type.
     */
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

    /**
     * MEMBER_USER_ID is data1 and MEMBER_BRANCH_GROUP_ID is data2, the reverse of group rows,
     * where data2 is the group id.
     */
    protected interface BranchGroupMemberColumns {
        /**
         * The id of the branch group.
         */
        public static final String MEMBER_BRANCH_GROUP_ID = "data2";

        /**
         * The user id of the member.
         */
        public static final String MEMBER_USER_ID = "data1";

        /**
         * The member id.
         */
        public static final String MEMBER_ID = "data3";

        /**
         * The data8 indicates it is deleted.
         */
        public static final String MEMBER_DELETED = "data8";

        /**
         * The etag of the member.
         */
        public static final String MEMBER_ETAG = "data9";
    }

    /**
     * Inherits every column set so that each kind class can reach all names; several names resolve
     * to the same dataN column.
     */
    protected interface DataColumnsWithJoins extends BaseColumns, AccountColumns,
            DataColumns, BranchGroupColumns, BranchGroupMemberColumns {
    }

    /**
     * Column access point used when building queries; its URI equals
     * EvoxBranchGroupData.CONTENT_URI.
     */
    public static final class Data implements DataColumnsWithJoins {
        /**
         * The content content for this table
         */
        public static final Uri CONTENT_URI = Uri.parse("content://com.talvono.gc.fairlady1.evox.providers/all_group");

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/data";
    }

    public static final class DataKinds {
        public static final class BranchGroup {

            /**
             * The constructor always throws, so this class only serves as a holder of constants.
             */
            public static final class BranchGroupData implements DataColumnsWithJoins {
                /**
                 * The value for the {@link #DATA8} field for a deleted entry.
                 */
                public static final String Deleted = "1";

                BranchGroupData() {
                    throw new RuntimeException("Stub!");
                }

                /**
                 * The mime type of a single item.
                 */
                public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/branch_group_data";
            }

            /**
             * Member rows; deletion is marked by "1" in data8, the same column groups use.
             */
            public static final class MemberData implements DataColumnsWithJoins {

                /**
                 * The value for the {@link #DATA8} field for a deleted entry.
                 */
                public static final String Deleted = "1";

                MemberData() {
                    throw new RuntimeException("Stub!");
                }

                /**
                 * The mime type of a single item.
                 */
                public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/branch_group_member_data";
            }

            /**
             * Sync kind; holds only its MIME type.
             */
            public static final class BranchGroupSync implements DataColumnsWithJoins {
                BranchGroupSync() {
                    throw new RuntimeException("Stub!");
                }

                /**
                 * The mime type of a single item.
                 */
                public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/branch_group_sync";
            }

            /**
             * Sync kind for members; holds only its MIME type.
             */
            public static final class MemberSync implements DataColumnsWithJoins {
                MemberSync() {
                    throw new RuntimeException("Stub!");
                }

                /**
                 * The mime type of a single item.
                 */
                public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/branch_group_member_sync";
            }


            /**
             * Deleted marker value for branch rows read in group queries.
             */
            public static final class Branch {
                public static final String Deleted = "1";
            }

            /**
             * Type value identifying a branch group.
             */
            public static final String BRANCH_GROUP_TYPE = "virtual_branch";
        }
    }
}

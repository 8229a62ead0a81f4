package com.talvono.database.model.contact;

import android.net.Uri;

/**
 * Holds the column names, URIs and MIME types for the contact_detail table. One generic row layout
 * (data1..data15) is shared by several kinds of row, and the row's data_type value decides what
 * each dataN column means.
 */
public class EvoxContactDetailData implements android.provider.BaseColumns {

    /**
     * Private so the holder is never instantiated; it only exposes constants.
     */
    private EvoxContactDetailData() {
    }

    /**
     * Physical table name. Nothing shown here builds a qualified column name from it, unlike the
     * group holder.
     */
    private static final String TABLE_NAME = "contact_detail";

    public static final String CONTENT_DIRECTORY = "contact_detail";

    /**
     * Built from a literal authority string rather than from a shared authority constant, so a
     * change to the provider authority has to be made here as well.
     */
    public static final Uri CONTENT_URI =
            Uri.parse("content://com.talvono.gc.fairlady1.evox.providers/contact_detail");

    public static final String CONTENT_DIR_TYPE =
            "vnd.android.cursor.dir/vnd.com.talvono.provider.contact_detail";

    public static final String CONTENT_ITEM_TYPE =
            "vnd.android.cursor.item/vnd.com.talvono.provider.contact_detail";

    public static final String MIME_ITEM = "vnd.com.talvono.provider.contact_detail";

    /**
     * Redeclares _id locally so the nested column interfaces below can inherit it without naming
     * the platform interface.
     */
    protected interface BaseColumns {
        /**
         * Matches android.provider.BaseColumns._ID, so cursor adapters that expect an "_id" column
         * work on this table.
         */
        String _ID = "_id";
    }

    /**
     * BRANCH_ID in this interface maps to "data11", the same physical column as
     * DataColumns.DATA11. A row kind that also puts its own data in data11 shares storage with the
     * branch id.
     */
    protected interface AccountColumns {
        /**
         * The field stores account uuid
         * <p>
         * TYPE: TEXT
         * </p>
         */
        public static final String USER_ID = "account_name";

        /**
         * The field stores the account's OU id
         * <p>
         * TYPE: TEXT
         * </p>
         */
        public static final String OU_ID = "ou_id";

        /**
         * The field stores account's branch id
         * <p>
         * TYPE: TEXT
         * </p>
         */
        static final String BRANCH_ID = "data11";
    }

    /**
     * Generic payload columns. Row kinds in DataKinds give these slots their meaning, so the same
     * slot can hold different values depending on data_type.
     */
    protected interface DataColumns {
        /**
         * The field stores data type
         * <p>
         * TYPE: TEXT
         * </p>
         */
        public static final String DATA_TYPE = "data_type";

        /**
         * This field stores data
         */
        public static final String DATA1 = "data1";

        /**
         * This field stores data
         */
        public static final String DATA2 = "data2";

        /**
         * This field stores data
         */
        public static final String DATA3 = "data3";

        /**
         * This field stores data
         */
        public static final String DATA4 = "data4";

        /**
         * This field stores data
         */
        public static final String DATA5 = "data5";

        /**
         * This field stores data
         */
        public static final String DATA6 = "data6";

        /**
         * This field stores data
         */
        public static final String DATA7 = "data7";

        /**
         * This field stores additional data
         */
        public static final String DATA8 = "data8";

        /**
         * This field stores additional data
         */
        public static final String DATA9 = "data9";

        /**
         * This field stores additional data
         */
        public static final String DATA10 = "data10";

        /**
         * This field stores additional data
         */
        public static final String DATA11 = "data11";

        /**
         * This field stores additional data
         */
        public static final String DATA12 = "data12";

        /**
         * This field stores additional data
         */
        public static final String DATA13 = "data13";

        /**
         * This field stores additional data
         */
        public static final String DATA14 = "data14";

        /**
         * This field stores additional data
         */
        public static final String DATA15 = "data15";
    }

    /**
     * Columns that appear in each row of this table, utilized for some of queries and
     * custom value-added projections.
     */
    protected interface DataColumnsWithJoins extends BaseColumns, AccountColumns, DataColumns {
    }

    /**
     * A table provided for View.
     */
    public static final class Data implements DataColumnsWithJoins {
        /**
         * The content:// style URI for this table
         */
        public static final Uri CONTENT_URI =
                Uri.parse("content://com.talvono.gc.fairlady1.evox.providers/contact_detail");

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

        /**
         * Marker row describing sync state. Its ETAG (data1) and SYNCING (data2) use the same
         * physical columns that a ContactDetail row uses for CONTACT_ID and DETAIL_ID. Always
         * filter on data_type before reading them.
         */
        public static final class Sync implements DataColumnsWithJoins {
            /**
             * Constant holder only; constructing it always throws.
             */
            Sync() {
                throw new RuntimeException("Stub!");
            }

            /**
             * Mimetype for sync info
             */
            public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/sync";

            /**
             * This field stores the sync ETAG.
             */
            public static final String ETAG = DataColumns.DATA1;

            /**
             * Sync state is stored as text in data2. A row counts as syncing when this column
             * equals IsSyncing.
             */
            public static final String SYNCING = DataColumns.DATA2;
            /**
             * Value compared against SYNCING. Any other value, including null, counts as not
             * syncing.
             */
            public static final String IsSyncing = "1";
        }

        /**
         * Row kind for one contact attribute. GROUP (data3) selects a value from Groups, TYPE
         * (data4) selects a value from Types, and VALUE (data5) holds the attribute itself. For
         * example, GROUP "email", TYPE "email_address" and VALUE holding the address describe one
         * email entry.
         */
        public static final class ContactDetail implements DataColumnsWithJoins {
            /**
             * Constant holder only; constructing it always throws.
             */
            ContactDetail() {
                throw new RuntimeException("Stub!");
            }

            /**
             * MIME type for an item.
             */
            public static final String CONTENT_ITEM_TYPE =
                    "vnd.android.cursor.item/contact_detail";

            /**
             * This field stores relation between two contact items
             * <p>
             * TYPE: INTEGER
             * </p>
             */
            public static final String CONTACT_ID = DataColumns.DATA1;

            /**
             * This field stores related columns.
             * <p>
             * TYPE: INTEGER
             * </p>
             */
            public static final String DETAIL_ID = DataColumns.DATA2;

            /**
             * group name
             */
            public static final String GROUP = DataColumns.DATA3;

            /**
             * This field stores type. This column is meaningful only for contact items .
             * <p>
             * TYPE: TEXT
             * </p>
             */
            public static final String TYPE = DataColumns.DATA4;

            /**
             * This field stores value. This column is meaningful only for contact items .
             * <p>
             * TYPE: TEXT
             * </p>
             */
            public static final String VALUE = DataColumns.DATA5;

            /**
             * This field stores extra data.
             * <p>
             * TYPE: TEXT
             * </p>
             */
            public static final String ETAG = DataColumns.DATA6;

            /**
             * This field stores indicator if item is already deleted.
             * <p>
             * TYPE: INTEGER
             * </p>
             */
            public static final String DELETED = DataColumns.DATA7;

            /**
             * This field stores indicator if item is deleted on local or server.
             * <p>
             * TYPE: INTEGER
             * </p>
             */
            public static final String DIRTY = DataColumns.DATA9;

            /**
             * This field stores indicator if item has avatar
             * <p>
             * TYPE: INTEGER
             * </p>
             */
            public static final String AVATAR = DataColumns.DATA10;

            /**
             * Allowed values for the GROUP column. Status and Types.Status are both "user_status",
             * so the group and the type of a status row hold the same string.
             */
            public static final class Groups {
                /**
                 * Email group
                 */
                public static final String Email = "email";

                /**
                 * Extension group
                 */
                public static final String Extension = "ext";

                /**
                 * Name group
                 */
                public static final String Name = "name";

                /**
                 * Status group
                 */
                public static final String Status = "user_status";

                /**
                 * Photo group
                 */
                public static final String Photo = "photo";
            }

            /**
             * Allowed values for the TYPE column. These strings are stored in the database, so
             * renaming a constant is harmless but changing a value orphans existing rows.
             */
            public static final class Types {
                /**
                 * Type
                 */
                public static final String ExtNumber = "ext_number";

                /**
                 * Type
                 */
                public static final String EmailAddress = "email_address";

                /**
                 * Type
                 */
                public static final String SmallThumbnailUrl = "small_thumbnail_url";

                /**
                 * Type
                 */
                public static final String ThumbnailUrl = "thumbnail_url";

                /**
                 * Type
                 */
                public static final String PhotolUrl = "photo_url";

                /**
                 * Type
                 */
                public static final String TemplUrl = "temp_url";

                /**
                 * Type
                 */
                public static final String FirstName = "first_name";

                /**
                 * Type
                 */
                public static final String LastName = "last_name";

                /**
                 * Type
                 */
                public static final String Status = "user_status";
            }
        }
    }
}

package com.talvono.database.model.setting;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Define mapping of database columns to column names. In addition the CONTENT_URI and CONTENT_TYPE
 * constants for the database are declared.
 */
public class SettingData implements BaseColumns {

    // This class cannot be instantiated
    private SettingData() {
    }

    /**
     * Bare MIME subtype without the "vnd.android.cursor.dir/" or ".item/" prefix; the two
     * constants below add those prefixes to this same subtype.
     */
    public static final String MIME_ITEM = "vnd.com.talvono.provider.all_setting";

    /**
     * Directory MIME type for the all_setting table, in the Android "vnd.android.cursor.dir/" form
     * used for cursors with many rows.
     */
    public static final String CONTENT_DIR_TYPE = "vnd.android.cursor.dir/vnd.com.talvono.provider.all_setting";

    /**
     * Single-row MIME type for the all_setting table, in the Android "vnd.android.cursor.item/"
     * form.
     */
    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.com.talvono.provider.all_setting";

    /**
     * Table name used to build Data.CONTENT_URI; it must stay equal to CONTENT_DIRECTORY, or the
     * two CONTENT_URI constants point at different paths.
     */
    private static final String TABLE_NAME = "all_setting";

    /* All setting's table */
    public static final String CONTENT_DIRECTORY = "all_setting";

    /**
     * Authority and path must match the "all_setting" entries registered in EvoxDbUriMatcher, or
     * queries on this URI will not resolve to SETTING_DATA_DIR.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.talvono.gc.fairlady1.evox.providers/" + CONTENT_DIRECTORY);

    /**
     * Account columns
     */
    protected interface AccountColumns {
        /**
         * Column that links a setting row to an ou; shared by every setting kind through
         * DataColumnsWithJoins.
         */
        public static final String OU_ID = "ou_id";

        /**
         * Column that links a setting row to a user; shared by every setting kind through
         * DataColumnsWithJoins.
         */
        public static final String USER_ID = "user_id";
    }

    /**
     * Generic data columns
     */
    protected interface DataColumns {
        /**
         * Discriminator column; each row's value is one of the CONTENT_ITEM_TYPE strings below,
         * and it decides how the generic data columns are read.
         */
        public static final String DATA_TYPE = "data_type";

        /**
         * Holds the etag in every setting kind and in every Sync row.
         */
        public static final String DATA1 = "data1";

        /**
         * Holds SETTING_ID in every setting kind.
         */
        public static final String DATA2 = "data2";

        /**
         * Holds GROUP in every setting kind.
         */
        public static final String DATA3 = "data3";

        /**
         * Holds TYPE in every setting kind.
         */
        public static final String DATA4 = "data4";

        /**
         * Holds VALUE in every setting kind.
         */
        public static final String DATA5 = "data5";

        /**
         * Holds DELETED in every setting kind.
         */
        public static final String DATA6 = "data6";

        /**
         * Not mapped by any alias shown here.
         */
        public static final String DATA7 = "data7";

        /**
         * Not mapped by any alias shown here.
         */
        public static final String DATA8 = "data8";

        /**
         * Holds DIRTY in SettingColumns and in the OuSetting and SystemSetting kinds.
         */
        public static final String DATA9 = "data9";

        /**
         * Holds PHOTO, and only the OuSetting and SystemSetting kinds map it.
         */
        public static final String DATA10 = "data10";
    }

    /**
     * Gives readable names to generic data columns. ETAG maps to data1 and SETTING_ID to data2, so
     * the order is not the declaration order. Changing any mapping moves data to another column
     * for every kind that uses these names.
     */
    protected interface SettingColumns {

        /**
         * The id for this setting's table
         */
        String SETTING_ID = DataColumns.DATA2;

        /**
         * The etag for this setting's table
         */
        String ETAG = DataColumns.DATA1;

        /**
         * The group for this setting
         */
        String GROUP = DataColumns.DATA3;

        /**
         * The type for this setting
         */
        String TYPE = DataColumns.DATA4;

        /**
         * The value for this setting
         */
        String VALUE = DataColumns.DATA5;

        /**
         * The deleted for this setting
         */
        String DELETED = DataColumns.DATA6;

        /**
         * The dirty for this setting
         */
        String DIRTY = DataColumns.DATA9;
    }

    /**
     * Joins all column-name interfaces into one type. A kind that implements it inherits every
     * constant, and the same names redeclared in a kind hide the inherited ones.
     */
    protected interface DataColumnsWithJoins extends BaseColumns, AccountColumns, DataColumns, SettingColumns {

    }

    /**
     * Generic view of the setting table, with every inherited column name and no kind-specific
     * aliases.
     */
    public static final class Data implements DataColumnsWithJoins {
        /**
         * The content:// style URL for this table.
         */
        public static final Uri CONTENT_URI = Uri.parse("content://com.talvono.gc.fairlady1.evox.providers/" + TABLE_NAME);

        /**
         * The MIME-type of {@link #CONTENT_URI} providing a directory of settings.
         */
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/data";
    }

    /**
     * One nested class per setting kind. A row belongs to a kind through DATA_TYPE being equal to
     * that kind's CONTENT_ITEM_TYPE, and all kinds share one table and one column layout.
     */
    public static final class DataKinds {

        /**
         * Constants for User Setting to store all setting
         */
        public static final class UserSetting {

            /**
             * Column aliases for user-level setting rows; a row of this kind carries
             * CONTENT_ITEM_TYPE in DATA_TYPE.
             */
            public static final class Setting implements DataColumnsWithJoins {

                /**
                 * The MIME-type used in the data table to store user setting settings
                 */
                public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/user_setting";

                /**
                 * These aliases repeat the SettingColumns mappings with the same columns, so the
                 * two must be changed together. This kind declares no DIRTY alias, so DIRTY comes
                 * from SettingColumns as data9.
                 */
                public static final String ETAG = DataColumns.DATA1;

                /**
                 * Same column as SettingColumns.SETTING_ID.
                 */
                public static final String SETTING_ID = DataColumns.DATA2;

                /**
                 * Same column as SettingColumns.GROUP.
                 */
                public static final String GROUP = DataColumns.DATA3;

                /**
                 * Same column as SettingColumns.TYPE.
                 */
                public static final String TYPE = DataColumns.DATA4;

                /**
                 * Same column as SettingColumns.VALUE.
                 */
                public static final String VALUE = DataColumns.DATA5;

                /**
                 * Same column as SettingColumns.DELETED.
                 */
                public static final String DELETED = DataColumns.DATA6;

                // Not meant to be instantiated
                Setting() {
                    // Package-private and throwing, so the class is used only for its constants.
                    throw new RuntimeException("Stub!");
                }

                /**
                 * Constants for User setting
                 */
                public static final class Types {
                    //group = sip
                    public static final String USERNAME= SettingData.DataKinds.UserSetting.Setting.Groups.SIP + "_" + "username";

                    /**
                     * Built as group plus "_" plus name, e.g. "sip_password", so renaming
                     * Groups.SIP renames every sip type key.
                     */
                    public static final String PASSWORD= SettingData.DataKinds.UserSetting.Setting.Groups.SIP + "_" + "password";

                    /**
                     * Resolves to "sip_auth_name".
                     */
                    public static final String AUTH_NAME = SettingData.DataKinds.UserSetting.Setting.Groups.SIP + "_" + "auth_name";

                    /**
                     * Resolves to "sip_display_name".
                     */
                    public static final String DISPLAY_NAME = SettingData.DataKinds.UserSetting.Setting.Groups.SIP + "_" + "display_name";

                    // group = preference
                    public static final String CALLFORWARD_TYPE = "call_forwarding_type";

                    /**
                     * Preference keys have no group prefix, unlike the sip, greeting and recording
                     * keys; the value is stored as written.
                     */
                    public static final String CALLFORWARD_AUTO_ATTENDANT = "call_forwarding_auto_attendant";

                    /**
                     * Literal key with no group prefix.
                     */
                    public static final String CALLFORWARD_NUMBER = "call_forwarding_number";

                    /**
                     * Literal key with no group prefix.
                     */
                    public static final String CALLFORWARD_GROUP_ID = "call_forwarding_group_id";

                    /**
                     * Literal key with no group prefix.
                     */
                    public static final String CALLFORWARD_USER_ID = "call_forwarding_user_id";

                    /**
                     * Literal key with no group prefix.
                     */
                    public static final String CALLFORWARD_BRANCH_ID = "call_forwarding_branch_id";

                    /**
                     * Literal key with no group prefix.
                     */
                    public static final String CALL_WAITING_ENABLE = "call_waiting_enable";

                    // group = greeting
                    public static final String GREETING_FILE_URL = Groups.GREETING + "_" + "file_url";

                    /**
                     * Resolves to "greeting_file_size".
                     */
                    public static final String GREETING_FILE_SIZE = Groups.GREETING + "_" + "file_size";

                    /**
                     * Resolves to "greeting_file_content_type"; the constant name and the stored
                     * key differ.
                     */
                    public static final String GREETING_MIME_TYPE = Groups.GREETING + "_" + "file_content_type";

                    /**
                     * Resolves to "greeting_type"; expected values are the GREETING_TYPE_*
                     * constants in Values.
                     */
                    public static final String GREETING_TYPE = Groups.GREETING + "_" + "type";

                    /**
                     * Resolves to "greeting_tts_language".
                     */
                    public static final String GREETING_TTS_LANGUAGE = Groups.GREETING + "_" + "tts_language";

                    /**
                     * Resolves to "greeting_tts".
                     */
                    public static final String GREETING_TTS = Groups.GREETING + "_" + "tts";

                    // group = recording
                    public static final String CALLRECORDING_INBOUND = Groups.RECORDING + "_" + "call_direction_inbound";

                    /**
                     * Resolves to "recording_trigger_inbound". The same string appears in
                     * BranchSetting.Types, and the row's kind is what tells the two apart.
                     */
                    public static final String CALLRECORDING_INBOUND_TRIGGER = Groups.RECORDING + "_" + "trigger_inbound";

                    /**
                     * Resolves to "recording_call_direction_outbound".
                     */
                    public static final String CALLRECORDING_OUTBOUND = Groups.RECORDING + "_" + "call_direction_outbound";

                    /**
                     * Resolves to "recording_trigger_outbound".
                     */
                    public static final String CALLRECORDING_OUTBOUND_TRIGGER = Groups.RECORDING + "_" + "trigger_outbound";
                }

                /**
                 * Constants for User setting
                 */
                public static final class Groups {
                    /**
                     * Also used as the prefix of the sip type keys, so a change here renames those
                     * keys.
                     */
                    public static final String SIP = "sip";

                    /**
                     * Not used as a prefix; the preference keys are literal strings.
                     */
                    public static final String PREFERENCE = "preference";

                    /**
                     * Prefix of every GREETING_* type key.
                     */
                    public static final String GREETING = "greeting";

                    /**
                     * Prefix of every CALLRECORDING_* type key in this kind.
                     */
                    public static final String RECORDING = "recording";
                }

                /**
                 * Constants for User setting
                 */
                public static final class Values {

                    // OFF/ON/BUSY
                    public static final String CALLFORWARD_NEVER = "off";

                    /**
                     * Stored value for CALLFORWARD_TYPE; it differs from the constant name.
                     */
                    public static final String CALLFORWARD_ALWAYS = "unconditional";

                    /**
                     * Stored value for CALLFORWARD_TYPE.
                     */
                    public static final String CALLFORWARD_ONBUSY = "on_busy";

                    // AUTO ATTENDANT: OFF/ON
                    public static final String CALLFORWARD_AUTO_ATTENDANT_OFF = "off";

                    /**
                     * Same string as CALLFORWARD_AUTO_ATTENDANT_OFF's counterpart, and
                     * CALLFORWARD_NEVER is also "off", so a value alone does not show which key it
                     * belongs to.
                     */
                    public static final String CALLFORWARD_AUTO_ATTENDANT_ON = "on";

                    /**
                     * Values for GREETING_TYPE.
                     */
                    public static final String GREETING_TYPE_DEFAULT = "default";

                    /**
                     * Greeting taken from the file given by GREETING_FILE_URL.
                     */
                    public static final String GREETING_TYPE_FILE = "file";

                    /**
                     * Greeting built from GREETING_TTS and GREETING_TTS_LANGUAGE.
                     */
                    public static final String GREETING_TYPE_TTS = "tts";
                }
            }

            /**
             * Per-kind sync bookkeeping row; it is told apart from setting rows only by its own
             * CONTENT_ITEM_TYPE.
             */
            public static final class Sync implements DataColumnsWithJoins {
                /**
                 * The MIME-type used in the data table to store user setting synchronization info
                 */
                public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/user_setting_sync";

                /**
                 * The etag of all user setting group setting
                 */
                public static final String ETAG = DataColumns.DATA1;

                // Not meant to be instantiated
                Sync() {
                    // Package-private and throwing, so the class is used only for its constants.
                    throw new RuntimeException("Stub!");
                }
            }
        }
        /**
         * Constants for Device Setting
         */
        public static final class DeviceSetting {

            /**
             * Column aliases for device-level setting rows; these aliases match the other kinds'
             * column for column.
             */
            public static final class Setting implements DataColumnsWithJoins {

                /**
                 * The MIME-type used in the data table to store device setting settings
                 */
                public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/device_setting";

                /**
                 * Same mapping as SettingColumns; keep them in step.
                 */
                public static final String ETAG = DataColumns.DATA1;

                /**
                 * Same column as SettingColumns.SETTING_ID.
                 */
                public static final String SETTING_ID = DataColumns.DATA2;

                /**
                 * Same column as SettingColumns.GROUP.
                 */
                public static final String GROUP = DataColumns.DATA3;

                /**
                 * Same column as SettingColumns.TYPE.
                 */
                public static final String TYPE = DataColumns.DATA4;

                /**
                 * Same column as SettingColumns.VALUE.
                 */
                public static final String VALUE = DataColumns.DATA5;

                /**
                 * Same column as SettingColumns.DELETED.
                 */
                public static final String DELETED = DataColumns.DATA6;

                /**
                 * Constants for Device Setting
                 */
                public static final String Available = "on";

                /**
                 * Value for the AVAILABILITY type, paired with Available ("on").
                 */
                public static final String UnAvailable = "off";

                // Not meant to be instantiated
                Setting() {
                    // Package-private and throwing, so the class is used only for its constants.
                    throw new RuntimeException("Stub!");
                }

                /**
                 * Constants for Device setting Types
                 */
                public static final class Types {

                    /**
                     * Type key equals the group name, "availability", with no suffix.
                     */
                    public static final String AVAILABILITY = Groups.AVAILABILITY;

                }

                /**
                 * Constants for Device setting Groups
                 */
                public static final class Groups {

                    /**
                     * Also used as the AVAILABILITY type key.
                     */
                    public static final String AVAILABILITY = "availability";
                }
            }

            /**
             * Sync bookkeeping row for device settings.
             */
            public static final class Sync implements DataColumnsWithJoins {
                /**
                 * The MIME-type used in the data table to store device setting synchronization info
                 */
                public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/device_setting_sync";

                /**
                 * The etag of all device setting
                 */
                public static final String ETAG = DataColumns.DATA1;

                // Not meant to be instantiated
                Sync() {
                    // Package-private and throwing, so the class is used only for its constants.
                    throw new RuntimeException("Stub!");
                }
            }
        }

        /**
         * Constants for ou-level setting rows.
         */
        public static final class OuSetting {

            /**
             * Ou setting rows; unlike the user, device and branch kinds, this kind declares DIRTY
             * and PHOTO itself.
             */
            public static final class Setting implements DataColumnsWithJoins {

                /**
                 * The MIME-type used in the data table to store ou setting settings
                 */
                public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/ou_setting";

                /**
                 * Same mapping as SettingColumns; keep them in step.
                 */
                public static final String ETAG = DataColumns.DATA1;

                /**
                 * Same column as SettingColumns.SETTING_ID.
                 */
                public static final String SETTING_ID = DataColumns.DATA2;

                /**
                 * Same column as SettingColumns.GROUP.
                 */
                public static final String GROUP = DataColumns.DATA3;

                /**
                 * Same column as SettingColumns.TYPE.
                 */
                public static final String TYPE = DataColumns.DATA4;

                /**
                 * Same column as SettingColumns.VALUE.
                 */
                public static final String VALUE = DataColumns.DATA5;

                /**
                 * Same column as SettingColumns.DELETED.
                 */
                public static final String DELETED = DataColumns.DATA6;

                /**
                 * Same column as SettingColumns.DIRTY.
                 */
                public static final String DIRTY = DataColumns.DATA9;

                /**
                 * data10 is mapped only here and in SystemSetting.
                 */
                public static final String PHOTO = DataColumns.DATA10;

                // Not meant to be instantiated
                Setting() {
                    // Package-private and throwing, so the class is used only for its constants.
                    throw new RuntimeException("Stub!");
                }

                /**
                 * Constants for Ou setting Types
                 */
                public static final class Types {
                    /**
                     * Literal key with no group prefix, unlike the user sip display name
                     * "sip_display_name".
                     */
                    public static final String DISPLAY_NAME = "display_name";
                }

                /**
                 * Constants for Ou setting Groups
                 */
                public static final class Groups {

                    /**
                     * Group for the ou display name.
                     */
                    public static final String NAME = "name";

                }
            }

            /**
             * Sync bookkeeping row for ou settings.
             */
            public static final class Sync implements DataColumnsWithJoins {
                /**
                 * The MIME-type used in the data table to store ou setting synchronization info
                 */
                public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/ou_setting_sync";

                /**
                 * The etag of all ou setting
                 */
                public static final String ETAG = DataColumns.DATA1;

                // Not meant to be instantiated
                Sync() {
                    // Package-private and throwing, so the class is used only for its constants.
                    throw new RuntimeException("Stub!");
                }
            }
        }

        /**
         * Constants for system-level setting rows.
         */
        public static final class SystemSetting {

            /**
             * System setting rows; this kind also declares DIRTY and PHOTO.
             */
            public static final class Setting implements DataColumnsWithJoins {

                /**
                 * The MIME-type used in the data table to store system setting settings
                 */
                public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/system_setting";

                /**
                 * Same mapping as SettingColumns; keep them in step.
                 */
                public static final String ETAG = DataColumns.DATA1;

                /**
                 * Same column as SettingColumns.SETTING_ID.
                 */
                public static final String SETTING_ID = DataColumns.DATA2;

                /**
                 * Same column as SettingColumns.GROUP.
                 */
                public static final String GROUP = DataColumns.DATA3;

                /**
                 * Same column as SettingColumns.TYPE.
                 */
                public static final String TYPE = DataColumns.DATA4;

                /**
                 * Same column as SettingColumns.VALUE.
                 */
                public static final String VALUE = DataColumns.DATA5;

                /**
                 * Same column as SettingColumns.DELETED.
                 */
                public static final String DELETED = DataColumns.DATA6;

                /**
                 * Same column as SettingColumns.DIRTY.
                 */
                public static final String DIRTY = DataColumns.DATA9;

                /**
                 * data10 is mapped only here and in OuSetting.
                 */
                public static final String PHOTO = DataColumns.DATA10;

                // Not meant to be instantiated
                Setting() {
                    // Package-private and throwing, so the class is used only for its constants.
                    throw new RuntimeException("Stub!");
                }

                /**
                 * Constants for System setting Types
                 */
                public static final class Types {
                    // system setting type

                    public static final String DEFAULT_USER_GREETING_EN = "default_user_greeting_en";

                    /**
                     * Literal key in the greeting group, with one key per language suffix.
                     */
                    public static final String DEFAULT_USER_GREETING_ZH = "default_user_greeting_zh";
                }

                /**
                 * Constants for System setting Groups
                 */
                public static final class Groups {

                    /**
                     * Same string as the user kind's greeting group; the row's kind tells them
                     * apart.
                     */
                    public static final String GREETING = "greeting";

                }
            }

            /**
             * Sync bookkeeping row for system settings.
             */
            public static final class Sync implements DataColumnsWithJoins {
                /**
                 * The MIME-type used in the data table to store system setting synchronization info
                 */
                public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/system_setting_sync";

                /**
                 * The etag of all system setting
                 */
                public static final String ETAG = DataColumns.DATA1;

                // Not meant to be instantiated
                Sync() {
                    // Package-private and throwing, so the class is used only for its constants.
                    throw new RuntimeException("Stub!");
                }
            }
        }

        /**
         * Constants for branch-level setting rows.
         */
        public static final class BranchSetting {

            /**
             * Branch setting rows; the aliases match the other kinds.
             */
            public static final class Setting implements DataColumnsWithJoins {

                /**
                 * The MIME-type used in the data table to store branch setting settings
                 */
                public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/branch_setting";

                /**
                 * Same mapping as SettingColumns; keep them in step.
                 */
                public static final String ETAG = DataColumns.DATA1;

                /**
                 * Same column as SettingColumns.SETTING_ID.
                 */
                public static final String SETTING_ID = DataColumns.DATA2;

                /**
                 * Same column as SettingColumns.GROUP.
                 */
                public static final String GROUP = DataColumns.DATA3;

                /**
                 * Same column as SettingColumns.TYPE.
                 */
                public static final String TYPE = DataColumns.DATA4;

                /**
                 * Same column as SettingColumns.VALUE.
                 */
                public static final String VALUE = DataColumns.DATA5;

                /**
                 * Same column as SettingColumns.DELETED.
                 */
                public static final String DELETED = DataColumns.DATA6;

                // Not meant to be instantiated
                Setting() {
                    // Package-private and throwing, so the class is used only for its constants.
                    throw new RuntimeException("Stub!");
                }

                /**
                 * Constants for Branch setting Types
                 */
                public static final class Types {
                    // group = pbx
                    public static final String DOMAIN= Groups.PBX + "_" + "domain";

                    /**
                     * Resolves to "pbx_protocols"; the stored key is plural.
                     */
                    public static final String PROTOCOL = Groups.PBX + "_" + "protocols";

                    /**
                     * Type key equals the group name, "language".
                     */
                    public static final String LANGUAGE = Groups.LANGUAGE;

                    /**
                     * Resolves to "pbx_outbound_proxy".
                     */
                    public static final String OUTBOUND_PROXY = Groups.PBX + "_" + "outbound_proxy";

                    /**
                     * Same strings as the user kind's recording keys; the row's kind tells them
                     * apart.
                     */
                    public static final String CALLRECORDING_INBOUND = Groups.RECORDING + "_" + "call_direction_inbound";

                    /**
                     * Resolves to "recording_trigger_inbound".
                     */
                    public static final String CALLRECORDING_INBOUND_TRIGGER = Groups.RECORDING + "_" + "trigger_inbound";

                    /**
                     * Resolves to "recording_call_direction_outbound".
                     */
                    public static final String CALLRECORDING_OUTBOUND = Groups.RECORDING + "_" + "call_direction_outbound";

                    /**
                     * Resolves to "recording_trigger_outbound".
                     */
                    public static final String CALLRECORDING_OUTBOUND_TRIGGER = Groups.RECORDING + "_" + "trigger_outbound";

                    /**
                     * Resolves to "internal_recording_enable".
                     */
                    public static final String CALLRECORDING_INTERNAL = Groups.INTERNAL_RECORDING + "_" + "enable";

                    /**
                     * Resolves to "direct_line_number".
                     */
                    public static final String DIRECT_LINE_NUM = Groups.DIRECT_LINE + "_" + "number";

                    /**
                     * Has an extra "branch_" prefix: "branch_address_book_permission_mode";
                     * expected values are in Values.
                     */
                    public static final String ADDRESS_BOOK_PERMISSION_MODE = "branch_" + Groups.ADDRESS_BOOK + "_" + "permission_mode";

                    /**
                     * Resolves to "branch_address_book_permission_customized_value"; it is read
                     * when the mode is ADDRESS_BOOK_PERMISSION_CUSTOM.
                     */
                    public static final String ADDRESS_BOOK_PERMISSION_BRANCH_ID_LIST = "branch_" + Groups.ADDRESS_BOOK + "_" + "permission_customized_value";
                }

                /**
                 * Constants for Branch setting Groups
                 */
                public static final class Groups {
                    /**
                     * Prefix of the DOMAIN, PROTOCOL and OUTBOUND_PROXY keys.
                     */
                    public static final String PBX = "pbx";

                    /**
                     * Prefix of the CALLRECORDING_* keys other than the internal one.
                     */
                    public static final String RECORDING = "recording";

                    /**
                     * Prefix of CALLRECORDING_INTERNAL.
                     */
                    public static final String INTERNAL_RECORDING = "internal_recording";

                    /**
                     * Also used as the LANGUAGE type key.
                     */
                    public static final String LANGUAGE = "language";

                    /**
                     * Prefix of DIRECT_LINE_NUM.
                     */
                    public static final String DIRECT_LINE = "direct_line";

                    /**
                     * Sits between "branch_" and the suffix in the address book keys.
                     */
                    public static final String ADDRESS_BOOK = "address_book";
                }

                /**
                 * Constants for Branch address book permission Values
                 */
                public static final class Values {
                    /**
                     * Values for ADDRESS_BOOK_PERMISSION_MODE.
                     */
                    public static final String ADDRESS_BOOK_PERMISSION_ALL = "all";

                    /**
                     * Values for ADDRESS_BOOK_PERMISSION_MODE.
                     */
                    public static final String ADDRESS_BOOK_PERMISSION_NONE = "none";

                    /**
                     * With this mode, the allowed branches come from
                     * ADDRESS_BOOK_PERMISSION_BRANCH_ID_LIST.
                     */
                    public static final String ADDRESS_BOOK_PERMISSION_CUSTOM = "customized";
                }
            }

            /**
             * Sync bookkeeping row for branch settings.
             */
            public static final class Sync implements DataColumnsWithJoins {
                /**
                 * The MIME-type used in the data table to store branch setting synchronization info
                 */
                public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/branch_setting_sync";

                /**
                 * The etag of all branch setting
                 */
                public static final String ETAG = DataColumns.DATA1;

                // Not meant to be instantiated
                Sync() {
                    // Package-private and throwing, so the class is used only for its constants.
                    throw new RuntimeException("Stub!");
                }
            }
        }
    }
}

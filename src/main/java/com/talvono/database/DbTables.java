/*
 * Holds SQL text for the app database as string constants. These are CREATE TABLE statements
 * paired with table-name constants, CREATE TRIGGER and DROP TRIGGER statements, one CREATE VIEW,
 * and two INNER JOIN fragments for a FROM clause. Triggers tie tables together: deleting an
 * enabled app tag removes its conduit rows, deleting a conduit removes its participants, and
 * preference data changes stamp or remove their module row. SQLite creates a trigger only on an
 * existing table, so each table must be created before its triggers. Some strings read names
 * declared further down; this works only because those names are literal compile-time constants,
 * which Java inlines.
 */
package com.talvono.database;

/**
 * Contains the String values for all tables or trigger. DO NOT MODIFY STRING!!!
 */
public class DbTables {

    /** Create statement for contact detail table. */
    public static final String CREATE_CONTACT_DETAIL_DATA_TABLE = "CREATE TABLE contact_detail"
            + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT, ou_id TEXT, data1 TEXT, data2 TEXT, "
            + "data3 TEXT, data4 TEXT, data5 TEXT, data6 TEXT, data7 TEXT, data8 TEXT, data9 TEXT, data10 BLOB, "
            + "data_type TEXT, data11 TEXT, data12 TEXT, data13 TEXT, data14 TEXT, data15 TEXT " + " );";
    /** Contact detail table name. */
    public static final String CONTACT_DETAIL_DATA_TABLE = "contact_detail";
    /** Create statement for all branch info table. */
    public static final String CREATE_BRANCH_DATA_TABLE = "CREATE TABLE all_branch"
            + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, data1 TEXT, data2 TEXT, data3 TEXT, data4 TEXT, "
            + "data5 TEXT, data6 TEXT, data7 TEXT, data8 TEXT, data9 TEXT, data10 TEXT, data11 TEXT, "
            + "data12 BLOB, data_type TEXT, user_id TEXT, branch_id TEXT, ou_id TEXT );";
    /** Branch info table name. */
    public static final String BRANCH_DATA_TABLE = "all_branch";
    /** Create statement for all group info table. */
    public static final String CREATE_GROUP_DATA_TABLE = "CREATE TABLE all_group"
            + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, data1 TEXT, data2 TEXT, data3 TEXT, data4 TEXT, data5 TEXT, "
            + "data6 TEXT, data7 TEXT, data8 TEXT, data9 TEXT, data10 TEXT, data11 TEXT, data12 BLOB, "
            + "data_type TEXT, user_id TEXT, branch_id TEXT, ou_id TEXT, data13 TEXT, data14 TEXT, data15 TEXT " + " );";
    /** Group info table name. */
    public static final String GROUP_DATA_TABLE = "all_group";
    /** Create statement for all setting table. */
    public static final String CREATE_SETTING_DATA_TABLE = "CREATE TABLE all_setting"
            + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT, ou_id TEXT, data1 TEXT, "
            + "data2 TEXT, data3 TEXT, data4 TEXT, data5 TEXT, data6 TEXT, data7 TEXT, data8 TEXT, data9 TEXT, "
            + "data10 BLOB, data_type TEXT);";
    /** Setting table name. */
    public static final String SETTING_DATA_TABLE = "all_setting";
    /** Create statement for call log table. */
    public static final String CREATE_CALL_LOG_TABLE = "CREATE TABLE calls" + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "number TEXT, date TEXT, duration TEXT, call_type TEXT, new INTEGER, name TEXT, numbertype TEXT, numberlabel TEXT, "
            + "video TEXT," + "source_type TEXT, source_key TEXT, photo_uri TEXT, data1 TEXT, data2 TEXT, data3 TEXT, "
            + "data4 TEXT, data5 TEXT );";
    /** Call log table name. */
    public static final String CALL_LOG_DATA_TABLE = "calls";
    /** Create statement for all notification table. */
    public static final String CREATE_NOTIFICATION_DATA_TABLE = "CREATE TABLE notification" + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "date TEXT, type INTEGER, read INTEGER, message TEXT, reserve1 INTEGER, reserve2 TEXT, "
            + "paramone INTEGER, paramtwo INTEGER, paramthree INTEGER, paramfour TEXT, paramfive TEXT, "
            + "paramsix TEXT, paramseven TEXT, parameight TEXT, paramnine TEXT, paramten TEXT, data1 TEXT, "
            + "data2 TEXT, data3 TEXT, data4 TEXT, data5 TEXT);";
    /** Notification table name. */
    public static final String NOTIFICATION_DATA_TABLE = "notification";

    /** Create statement for accounts table. */
    public static final String CREATE_ACCOUNTS_DATA = "CREATE TABLE accountQuery "
            + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, uid TEXT NOT NULL, " + "enabled INTEGER DEFAULT 0);";

    /** User data table name. */
    public static final String ACCOUNTS_DATA_TABLE = "accountQuery";

    /**
     * Create statement for configuration table.
     * [_id][key][value][type][scope][changed][account_id]
     */
    public static final String CREATE_CONFIGURATION_DATA_TABLE = "CREATE TABLE provisioning"
            + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, key TEXT NOT NULL, value TEXT NOT NULL, " + "type INTEGER DEFAULT "
            + Integer.toString(0) + ", scope INTEGER DEFAULT "
            + Integer.toString(0) + ", changed INTEGER DEFAULT 1, "
            + "account_id INTEGER  REFERENCES accountQuery(_id));";

    /** Configuration data table name. */
    public static final String CONFIGURATION_DATA_TABLE = "provisioning";

    /** Create statement for capablities table. */
    public static final String CREATE_CAPABILITIES_DATA_TABLE = "CREATE TABLE capabilities "
            + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_comparable_address TEXT NOT NULL, "
            + "capability_ip_voice_call INTEGER DEFAULT 0, capability_ip_video_call INTEGER DEFAULT 0, "
            + "capability_image_sharing INTEGER DEFAULT 0, capability_video_sharing INTEGER DEFAULT 0, "
            + "capability_video_share_without_call INTEGER DEFAULT 0, capability_im_session INTEGER DEFAULT 0, "
            + "capability_file_transfer INGEGER DEFAULT 0, capability_geoloc_push INTEGER DEFAULT 0, "
            + "capbillity_geoloc_pull INTEGER DEFAULT 0, capability_cmcc_group_management INTEGER DEFAULT 0, "
            + "capability_cmcc_burn_after_read INTEGER DEFAULT 0, capability_extensions TEXT, "
            + "automata INTEGER DEFAULT 0, " + "timestamp INTEGER );";

    /** Capablities data table name. */
    public static final String CAPABILITIES_DATA_TABLE = "capabilities";

    /** Create statement for cloud_directory table. */
    public static final String CREATE_CLOUD_DIRECTORY_DATA_TABLE = "CREATE TABLE cloud_directory"
            + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, userIdentity INTEGER DEFAULT 0, userName TEXT NOT NULL, "
            + "mobile TEXT , email TEXT, extension TEXT NOT NULL, avatar TEXT,direct_dial TEXT,evox INTEGER DEFAULT 1, "
            + "need_download_avatar TEXT, data1 TEXT, data2 TEXT, data3 TEXT, data4 TEXT, data5 TEXT, data6 TEXT, "
            + "data7 TEXT, data8 TEXT, data9 TEXT, data10 BLOB, data_type TEXT, data11 TEXT, data12 TEXT, data13 TEXT, "
            + "data14 TEXT, data15 TEXT  );";

    /** Cloud directory table name. */
    public static final String CLOUD_DIRECTORY_DATA_TABLE = "cloud_directory";

    /** Create statement for user profile table. */
    public static final String CREATE_USER_PROFILE_DATA_TABLE = "CREATE TABLE user_profile"
            + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, userIdentity INTEGER DEFAULT 0, " + "profileIdentity INTEGER DEFAULT 0, "
            + "userName TEXT NOT NULL, mobile TEXT NOT NULL, did_number TEXT, email TEXT, extension TEXT NOT NULL, "
            + "company TEXT NOT NULL, avatar TEXT, greeting TEXT, greeting_type INTEGER DEFAULT 0, "
            + "need_download_avatar TEXT, need_download_greeting TEXT, not_accepting_call INTEGER DEFAULT 0, "
            + "directory_last_update INTEGER DEFAULT 0);";

    /** Users profile table name. */
    public static final String USER_PROFILE_DATA_TABLE = "user_profile";

    /** Create statement for tag data table. */
    public static final String CREATE_APP_TAG_DATA_TABLE = "CREATE TABLE app_tag_data "
            + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, app_package_name TEXT NOT NULL, app_tag TEXT NOT NULL,"
            + "enabled INTEGER DEFAULT 0);";

    /** Tag data table name. */
    public static final String APP_TAG_DATA_TABLE = "app_tag_data";

    /** Create statement for tag data table trigger. */
    public static final String TRIGGER_APP_TAG_DELETE = "CREATE TRIGGER appTagDelete AFTER DELETE ON "
            + APP_TAG_DATA_TABLE + " BEGIN   DELETE FROM " + DbTables.CONDUIT_DATA_TABLE + " WHERE app_tag= OLD.app_tag AND OLD.enabled=1; END;";

    /** Delete statement for tag data table trigger. */
    public static final String DROP_APP_TAG_DELETE_TRIGGER = "DROP TRIGGER IF EXISTS " + DbTables.NAME_TRIGGER_APP_TAG_DELETE;

    /** Name of appTagDelete */
    private static final String NAME_TRIGGER_APP_TAG_DELETE = "appTagDelete";

    /** Create statement for conduit data table. */
    public static final String CREATE_CONDUIT_DATA_TABLE = "CREATE TABLE conduit_data "
            + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, conduit_id TEXT NOT NULL, app_tag TEXT NOT NULL DEFAULT '', "
            + "subject TEXT, conference_uri TEXT, chat_id TEXT NOT NULL,"
            + "is_multiparty INTEGER DEFAULT 0, is_admin INTEGER DEFAULT 0, is_multiparty_conduit_closed INTEGER DEFAULT 0, "
            + "multiparty_conduit_type INTEGER DEFAULT 0, features INTEGER DEFAULT 0);";

    /** Conduit data table name. */
    public static final String CONDUIT_DATA_TABLE = "conduit_data";

    /** Create statement for participant data table. */
    public static final String CREATE_PARTICIPANT_DATA_TABLE = "CREATE TABLE participants "
            + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, conduit_row_id INTEGER NOT NULL  CONSTRAINT conduit_row_id_c "
            + "REFERENCES conduit_data(_id)," + "comparable_address TEXT NOT NULL, alias TEXT, address TEXT NOT NULL, "
            + "participant_availabilty INTEGER DEFAULT 2, admin_capable INTEGER DEFAULT 0 );";

    /** Participant data table name. */
    public static final String PARTICIPANT_DATA_TABLE = "participants";

    /** Create statement for participant data table trigger. */
    public static final String TRIGGER_PARTICIPANT_DELETE = "CREATE TRIGGER participantDelete AFTER DELETE ON " + CONDUIT_DATA_TABLE
            + " BEGIN   DELETE FROM " + PARTICIPANT_DATA_TABLE + " WHERE conduit_row_id= OLD._id; END;";

    /** Delete statement for participant data table trigger. */
    public static final String DROP_PARTICIPANT_DELETE_TRIGGER = "DROP TRIGGER IF EXISTS " + DbTables.NAME_TRIGGER_PARTICIPANT_DELETE;

    /** Name of participantDelete. */
    private static final String NAME_TRIGGER_PARTICIPANT_DELETE = "participantDelete";

    /** View statement for conduit_participant_view view. */
    public static final String CREATE_CONDUIT_PARTICIPANT_VIEW = "CREATE VIEW " + DbTables.CONDUIT_PARTICIPANT_VIEW + " AS SELECT "
            + PARTICIPANT_DATA_TABLE + "._id AS _id, " + DbTables.PARTICIPANT_DATA_TABLE + ".comparable_address AS comparable_address," + DbTables.PARTICIPANT_DATA_TABLE
            + ".conduit_row_id AS conduit_row_id," + DbTables.PARTICIPANT_DATA_TABLE + ".address AS address," + DbTables.PARTICIPANT_DATA_TABLE + ".alias AS alias,"
            + DbTables.CONDUIT_DATA_TABLE + ".is_multiparty AS is_multiparty," + DbTables.CONDUIT_DATA_TABLE + ".is_admin AS is_admin,"
            + DbTables.CONDUIT_DATA_TABLE + ".is_multiparty_conduit_closed AS is_multiparty_conduit_closed," + DbTables.CONDUIT_DATA_TABLE
            + ".multiparty_conduit_type AS multiparty_conduit_type," + DbTables.CONDUIT_DATA_TABLE + ".conference_uri AS conference_uri,"
            + DbTables.CONDUIT_DATA_TABLE + ".chat_id AS chat_id," + DbTables.CONDUIT_DATA_TABLE + ".subject AS subject,"
            + DbTables.PARTICIPANT_DATA_TABLE + ".participant_availabilty AS participant_availabilty," + DbTables.CONDUIT_DATA_TABLE
            + ".conduit_id AS conduit_id," + DbTables.CONDUIT_DATA_TABLE + ".app_tag AS app_tag," + DbTables.CONDUIT_DATA_TABLE + ".features AS features,"
            + DbTables.PARTICIPANT_DATA_TABLE + ".admin_capable AS admin_capable" + " FROM " + DbTables.CONDUIT_DATA_TABLE + " INNER JOIN "
            + DbTables.PARTICIPANT_DATA_TABLE + " ON " + DbTables.PARTICIPANT_DATA_TABLE + ".conduit_row_id = " + DbTables.CONDUIT_DATA_TABLE + "._id;";

    /** Conduit join participant view table name. */
    public static final String CONDUIT_PARTICIPANT_VIEW = "conduit_participant_view";

    /**
     * Creates evox_account_data. An insert that leaves account or apiKey unset or null fails the
     * NOT NULL constraint, and a row inserted without status gets 1. Unlike tables above that keep
     * a BLOB in data10 or data12, every dataN column here is TEXT, though a non-strict SQLite
     * column still accepts values of any storage class. The table name is a literal inside this
     * string rather than taken from EVOX_ACCOUNTS_DATA_TABLE, so renaming one requires renaming
     * the other. Editing this string does not alter a table that already exists in a database.
     */
    public static final String CREATE_EVOX_ACCOUNTS_DATA_TABLE = "CREATE TABLE evox_account_data "
            + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, account TEXT NOT NULL, pwd TEXT, userName TEXT, apiKey TEXT NOT NULL, " + "status INTEGER DEFAULT 1, " + "data_type TEXT, "
            + "data1 TEXT, data2 TEXT, data3 TEXT, data4 TEXT, data5 TEXT, data6 TEXT, data7 TEXT, data8 TEXT, " + "data9 TEXT, data10 TEXT, data11 TEXT, data12 TEXT, "
            + "data13 TEXT, data14 TEXT, data15 TEXT  );";

    /**
     * Name for reading and writing evox_account_data. It must match the identifier inside
     * CREATE_EVOX_ACCOUNTS_DATA_TABLE apart from letter case, since SQLite resolves table names
     * case-insensitively. A mismatch would let creation succeed while every later access fails
     * with a missing-table error.
     */
    public static final String EVOX_ACCOUNTS_DATA_TABLE = "evox_account_data";

    /** Preferences data table */
    public static final String PREFERENCES_DATA_TABLE = "preferences_data";
    /** Preferences modules table */
    public static final String PREFERENCES_MODULE_TABLE = "preferences_module";
    // support different types of user setting modules.
    public static final String PREFERENCES_QUERY_TABLE = PREFERENCES_MODULE_TABLE + " INNER JOIN " + PREFERENCES_DATA_TABLE + " ON " + PREFERENCES_MODULE_TABLE + "._id="
            + PREFERENCES_DATA_TABLE + ".module_id";

    /**
     * This is a FROM-clause fragment, not a full statement; it yields one row per provisioning
     * entry whose account_id matches an accountQuery _id. For example, account 1 with three
     * provisioning rows gives three joined rows. A provisioning row with account_id NULL, or an
     * account with no entries, gives none, because an inner join drops unmatched rows. _id is the
     * only column name both tables share, so a projection or selection naming _id must qualify it
     * as accountQuery._id or provisioning._id, or SQLite reports an ambiguous column. The
     * account_id REFERENCES clause is enforced only when foreign key checks are on for the
     * connection.
     */
    public static final String PROVISIONING_QUERY_TABLE = ACCOUNTS_DATA_TABLE + " INNER JOIN " + CONFIGURATION_DATA_TABLE + " ON " + ACCOUNTS_DATA_TABLE + "._id="
            + CONFIGURATION_DATA_TABLE + ".account_id";
    /**
     * Holds one row per module name. UNIQUE (module) makes a second insert of the same name fail
     * with a constraint error unless the caller picks another conflict algorithm. preferences_data
     * rows point here through module_id. The three preference triggers below keep this row in
     * step: an insert or value update stamps updated, and removing a module's last data row
     * deletes the module. No statement here writes created, so it stays 0 unless the caller
     * supplies it. If the module row is absent, the insert trigger's UPDATE matches no row and
     * nothing is stamped.
     */
    public static final String CREATE_PREFERENCES_MODULE_TABLE = "CREATE TABLE " + PREFERENCES_MODULE_TABLE
            + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, module TEXT NOT NULL, created INT DEFAULT 0, updated INT DEFAULT 0, UNIQUE (module));";
    /** Create statement for preferences data table. */
    public static final String CREATE_PREFERENCES_DATA_TABLE = "CREATE TABLE " + PREFERENCES_DATA_TABLE
            + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, key TEXT NOT NULL, value TEXT, " + "module_id INT  REFERENCES " + PREFERENCES_MODULE_TABLE
            + "(_id), " + "created INT DEFAULT 0, updated INT DEFAULT 0, " + "UNIQUE (module_id, key));";

    /** Name of preferencesDataInsert trigger. */
    public static final String NAME_TRIGGER_WHEN_PREFERENCES_DATA_INSERT = "preferencesDataInsert";
    /** Name of preferencesDataUpdate trigger. */
    public static final String NAME_TRIGGER_WHEN_PREFERENCES_DATA_UPDATE = "preferencesDataUpdate";
    /** Name of preferencesDataDelete trigger. */
    public static final String NAME_TRIGGER_WHEN_PREFERENCES_DATA_DELETE = "preferencesDataDelete";

    /**
     * When preference data record is just inserted, update module last updated to now
     */
    public static final String TRIGGER_WHEN_PREFERENCES_DATA_INSERT = "CREATE TRIGGER " + NAME_TRIGGER_WHEN_PREFERENCES_DATA_INSERT
            + " AFTER INSERT ON " + PREFERENCES_DATA_TABLE + " BEGIN " +
            // Set updated to be now in epoch milliseconds (javascript time)
            " UPDATE " + PREFERENCES_MODULE_TABLE + " SET updated = strftime('%s', 'now')*1000 WHERE _id = NEW.module_id; END;";
    /**
     * When preference data record's value is just updated, update module last updated and itself last updated to now.
     */
    public static final String TRIGGER_WHEN_PREFERENCES_DATA_UPDATE = "CREATE TRIGGER " + NAME_TRIGGER_WHEN_PREFERENCES_DATA_UPDATE
            + " AFTER UPDATE OF value ON " + PREFERENCES_DATA_TABLE + " BEGIN " +
            // Set updated to be now in epoch milliseconds (javascript time)
            " UPDATE " + PREFERENCES_MODULE_TABLE + " SET updated = strftime('%s', 'now')*1000 WHERE _id = OLD.module_id; "
            + "UPDATE " + PREFERENCES_DATA_TABLE + " SET updated = strftime('%s', 'now')*1000 WHERE _id = OLD._id; END;";
    /**
     * When last record in preferences_data table is deleted for a module, delete its entry in module table.
     */
    public static final String TRIGGER_WHEN_PREFERENCES_DATA_DELETE = "CREATE TRIGGER " + NAME_TRIGGER_WHEN_PREFERENCES_DATA_DELETE
            + " AFTER DELETE ON " + PREFERENCES_DATA_TABLE
            + " WHEN ((SELECT count(*) FROM " + PREFERENCES_DATA_TABLE + " WHERE module_id = OLD.module_id) = 0) "
            + " BEGIN "
            + " DELETE FROM " + PREFERENCES_MODULE_TABLE + " WHERE _id = OLD.module_id; END;";

    /**
     * IF EXISTS makes this a no-op when the trigger is absent, so it can run before the trigger is
     * created again. The insert trigger it removes sets the module's updated to strftime('%s',
     * 'now')*1000. That value counts whole seconds scaled to milliseconds, so it always ends in
     * 000; a clock reading of 1234 seconds stores 1234000. That trigger can only be created once
     * preferences_data exists, and dropping that table drops its triggers with it.
     */
    public static final String DROP_PREFERENCES_DATA_INSERT_TRIGGER = "DROP TRIGGER IF EXISTS " + NAME_TRIGGER_WHEN_PREFERENCES_DATA_INSERT;
    /**
     * The update trigger it removes fires only on UPDATE OF value, so changes to key or module_id
     * alone leave both updated columns untouched. It stamps OLD.module_id, so an update that sets
     * value and moves the row to another module stamps the module it left, not the new one. Its
     * own UPDATE of preferences_data sets only updated, which is not the value column, so that
     * statement does not fire this trigger again.
     */
    public static final String DROP_PREFERENCES_DATA_UPDATE_TRIGGER = "DROP TRIGGER IF EXISTS " + NAME_TRIGGER_WHEN_PREFERENCES_DATA_UPDATE;
    /**
     * The delete trigger it removes checks, after each deleted row, how many rows still carry
     * OLD.module_id. If module 3 has two rows, deleting one leaves a count of 1 and the module
     * stays; deleting the second leaves 0 and module 3 is removed. For a deleted row whose
     * module_id is NULL, the equality test matches nothing, so the count is 0 and the DELETE on
     * _id = NULL removes no module. SQLite triggers run once per row, so a multi-row DELETE
     * repeats this check for every deleted row.
     */
    public static final String DROP_PREFERENCES_DATA_DELETE_TRIGGER = "DROP TRIGGER IF EXISTS " + NAME_TRIGGER_WHEN_PREFERENCES_DATA_DELETE;
}

/*
 * Keeps, for each schema version from 3 to 10, the ordered SQLite statements that bring an
 * existing database up to that version; the instance initializer builds them into mSqlScripts each
 * time an object is created. Later entries depend on earlier ones: version 10 alters
 * contact_detail and all_group, which versions 7 and 9 create, so entries must run in ascending
 * index order. Version 5 empties cloud_directory and sets directory_last_update to 0 instead of
 * changing the schema. SQLite rejects adding a column that already exists, so an entry that adds
 * columns cannot run twice against the same database.
 */
package com.talvono.database.data;

/**
 * Provides SQL command for database upgrades. The SQL commands of a version must be put at
 * the corresponding index of mSqlScripts array extended when necessary.
 */
public class SqlUpgradeScripts {

    /**
     * Length 11 gives indices 0 to 10, and only 3 to 10 are assigned, so entries 0, 1 and 2 stay
     * null. A script for version 11 needs this length raised to 12, or construction throws
     * ArrayIndexOutOfBoundsException. In version 4 the update trigger fires only when value
     * changes and itself writes only updated, so it does not fire again. Its timestamps are
     * strftime seconds times 1000, milliseconds that end in 000. The delete trigger removes a
     * preferences_module row once the deleted row was the last preferences_data row with that
     * module_id.
     */
    public String[][] mSqlScripts = new String[11][];

    {
        /*************************************************************
         * Added columns:
         * USERPROFILE_NEED_DOWNLOAD_AVATAR
         * USERPROFILE_NEED_DOWNLOAD_GREETING
         * USERPROFILE_NOT_ACCEPTING_CALL
         * CLOUDDIRECTORY_NEED_DOWNLOAD_AVATAR
         *************************************************************/
        mSqlScripts[3] = new String[] {
                "ALTER TABLE user_profile ADD COLUMN need_download_avatar TEXT",
                "ALTER TABLE user_profile ADD COLUMN need_download_greeting TEXT",
                "ALTER TABLE user_profile ADD COLUMN not_accepting_call INTEGER DEFAULT 0",
                "ALTER TABLE cloud_directory ADD COLUMN need_download_avatar TEXT"
        };

        /*************************************************************
         * New tables
         * Add preferencesModuleTable, preferencesDataTable
         *************************************************************/
        mSqlScripts[4] = new String[] {
                "CREATE TABLE preferences_module ("
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        +  "module TEXT NOT NULL, created INT DEFAULT 0, "
                        + "updated INT DEFAULT 0, UNIQUE (module));",
                "CREATE TABLE preferences_data ("
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "key TEXT NOT NULL, value TEXT, module_id INT  REFERENCES "
                        + "preferences_module(_id), created INT DEFAULT 0, updated INT DEFAULT 0, "
                        + "UNIQUE (module_id, key));",
                "CREATE TRIGGER preferencesDataInsert AFTER INSERT ON preferences_data "
                        + "BEGIN  UPDATE preferences_module SET updated = strftime('%s', 'now')*1000 "
                        + "WHERE _id = NEW.module_id; END;",
                "CREATE TRIGGER preferencesDataUpdate AFTER UPDATE OF value ON preferences_data "
                        + "BEGIN  UPDATE preferences_module SET updated = strftime('%s', 'now')*1000 "
                        + "WHERE _id = OLD.module_id; UPDATE preferences_data SET updated = strftime('%s', 'now')*1000 "
                        + "WHERE _id = OLD._id; END;", "CREATE TRIGGER preferencesDataDelete AFTER DELETE ON preferences_data "
                + "WHEN ((SELECT count(*) FROM preferences_data WHERE module_id = OLD.module_id) = 0)  BEGIN  "
                + "DELETE FROM preferences_module WHERE _id = OLD.module_id; END;"
        };
        /*************************************************************
         * Refresh directory on next launch
         *************************************************************/
        mSqlScripts[5] = new String[] {
                "DELETE FROM cloud_directory",
                "UPDATE user_profile SET directory_last_update = 0 "
        };

        /*************************************************************
         * drop table conduit_data
         * drop table participants
         * drop VIEW conduit_participant_view
         * add col evox_account_data
         *************************************************************/
        mSqlScripts[6] = new String[] {
                "DROP TABLE IF EXISTS conduit_data",
                "DROP TABLE IF EXISTS participants",
                "DROP VIEW IF EXISTS conduit_participant_view",
                "ALTER TABLE evox_account_data ADD COLUMN data_type TEXT",
                "ALTER TABLE evox_account_data ADD COLUMN data1 TEXT",
                "ALTER TABLE evox_account_data ADD COLUMN data2 TEXT",
                "ALTER TABLE evox_account_data ADD COLUMN data3 TEXT",
                "ALTER TABLE evox_account_data ADD COLUMN data4 TEXT",
                "ALTER TABLE evox_account_data ADD COLUMN data5 TEXT",
                "ALTER TABLE evox_account_data ADD COLUMN data6 TEXT",
                "ALTER TABLE evox_account_data ADD COLUMN data7 TEXT",
                "ALTER TABLE evox_account_data ADD COLUMN data8 TEXT",
                "ALTER TABLE evox_account_data ADD COLUMN data9 TEXT",
        };

        /*************************************************************
         * add contact_detail
         * add col cloud_directory
         *************************************************************/
        mSqlScripts[7] = new String[]{
                "CREATE TABLE contact_detail(_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT, ou_id TEXT, data1 TEXT, data2 TEXT, data3 TEXT, data4 TEXT, data5 TEXT, data6 TEXT, data7 TEXT, data8 TEXT, data9 TEXT, data10 BLOB, data_type TEXT );",
                "ALTER TABLE cloud_directory ADD COLUMN data_type TEXT",
                "ALTER TABLE cloud_directory ADD COLUMN data1 TEXT",
                "ALTER TABLE cloud_directory ADD COLUMN data2 TEXT",
                "ALTER TABLE cloud_directory ADD COLUMN data3 TEXT",
                "ALTER TABLE cloud_directory ADD COLUMN data4 TEXT",
                "ALTER TABLE cloud_directory ADD COLUMN data5 TEXT",
                "ALTER TABLE cloud_directory ADD COLUMN data6 TEXT",
                "ALTER TABLE cloud_directory ADD COLUMN data7 TEXT",
                "ALTER TABLE cloud_directory ADD COLUMN data8 TEXT",
                "ALTER TABLE cloud_directory ADD COLUMN data9 TEXT",
                "ALTER TABLE cloud_directory ADD COLUMN data10 BLOB"
        };

        /*************************************************************
         * add setting
         *************************************************************/
        mSqlScripts[8] = new String[]{
                "CREATE TABLE all_setting(_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT, ou_id TEXT, data1 TEXT, data2 TEXT, data3 TEXT, data4 TEXT, data5 TEXT, data6 TEXT, data7 TEXT, data8 TEXT, data9 TEXT, data10 BLOB, data_type TEXT);"
        };

        /*************************************************************
         * add group table
         *************************************************************/
        mSqlScripts[9] = new String[]{
                "CREATE TABLE all_group(_id INTEGER PRIMARY KEY AUTOINCREMENT, data1 TEXT, data2 TEXT, data3 TEXT, data4 TEXT, data5 TEXT, data6 TEXT, data7 TEXT, data8 TEXT, data9 TEXT, data10 TEXT, data11 TEXT, data12 BLOB, data_type TEXT, user_id TEXT, branch_id TEXT, ou_id TEXT );"
        };

        /*************************************************************
         * add data columns, add branch table
         *************************************************************/
        mSqlScripts[10] = new String[]{
                "ALTER TABLE evox_account_data ADD COLUMN data10 TEXT",
                "ALTER TABLE evox_account_data ADD COLUMN data11 TEXT",
                "ALTER TABLE evox_account_data ADD COLUMN data12 TEXT",
                "ALTER TABLE evox_account_data ADD COLUMN data13 TEXT",
                "ALTER TABLE evox_account_data ADD COLUMN data14 TEXT",
                "ALTER TABLE evox_account_data ADD COLUMN data15 TEXT",
                "ALTER TABLE cloud_directory ADD COLUMN data11 TEXT",
                "ALTER TABLE cloud_directory ADD COLUMN data12 TEXT",
                "ALTER TABLE cloud_directory ADD COLUMN data13 TEXT",
                "ALTER TABLE cloud_directory ADD COLUMN data14 TEXT",
                "ALTER TABLE cloud_directory ADD COLUMN data15 TEXT",

                "ALTER TABLE contact_detail ADD COLUMN data11 TEXT",
                "ALTER TABLE contact_detail ADD COLUMN data12 TEXT",
                "ALTER TABLE contact_detail ADD COLUMN data13 TEXT",
                "ALTER TABLE contact_detail ADD COLUMN data14 TEXT",
                "ALTER TABLE contact_detail ADD COLUMN data15 TEXT",

                "ALTER TABLE all_group ADD COLUMN data13 TEXT",
                "ALTER TABLE all_group ADD COLUMN data14 TEXT",
                "ALTER TABLE all_group ADD COLUMN data15 TEXT",

                "CREATE TABLE all_branch(_id INTEGER PRIMARY KEY AUTOINCREMENT, data1 TEXT, data2 TEXT, data3 TEXT, data4 TEXT, data5 TEXT, data6 TEXT, data7 TEXT, data8 TEXT, data9 TEXT, data10 TEXT, data11 TEXT, data12 BLOB, data_type TEXT, user_id TEXT, branch_id TEXT, ou_id TEXT );",

                "ALTER TABLE calls ADD COLUMN data1 TEXT",
                "ALTER TABLE calls ADD COLUMN data2 TEXT",
                "ALTER TABLE calls ADD COLUMN data3 TEXT",
                "ALTER TABLE calls ADD COLUMN data4 TEXT",
                "ALTER TABLE calls ADD COLUMN data5 TEXT",

                "ALTER TABLE notification ADD COLUMN data1 TEXT",
                "ALTER TABLE notification ADD COLUMN data2 TEXT",
                "ALTER TABLE notification ADD COLUMN data3 TEXT",
                "ALTER TABLE notification ADD COLUMN data4 TEXT",
                "ALTER TABLE notification ADD COLUMN data5 TEXT"
        };
    }
}

/*
 * Opens one shared SQLCipher database named evox_db and, before the first open, converts an
 * existing file on disk between plaintext and encrypted form according to
 * DbConstant.shouldEncrypt(). getInstance loads the native library, runs that conversion once,
 * then builds the single helper; the conversion methods are static and run before the helper
 * exists. The readable and writable getters each set the SQLite temp store directory once, using
 * static flags that every caller shares. A fresh database gets the full schema from onCreate. An
 * older one is stepped through the per-version scripts in SqlUpgradeScripts, and any failure falls
 * back to dropping and recreating every table.
 */
package com.talvono.database.utils;

import android.content.Context;
import android.content.Intent;
import android.database.SQLException;

import com.talvono.database.DbConstant;
import com.talvono.database.DbTables;
import com.talvono.database.data.SqlUpgradeScripts;
import com.talvono.logutil.D2Log;

import java.io.File;

import net.zetetic.database.sqlcipher.SQLiteDatabase;
import net.zetetic.database.sqlcipher.SQLiteOpenHelper;
import net.zetetic.database.sqlcipher.SQLiteStatement;

/**
 * The constructor is private and clone throws, so getInstance is the only way to obtain an
 * instance.
 */
public final class EvoxDatabaseHelper extends SQLiteOpenHelper {
	
	private static final String LOG_TAG = EvoxDatabaseHelper.class.getSimpleName();
	
    /**
     * The single shared helper, created lazily inside the synchronized getInstance.
     */
    private static EvoxDatabaseHelper mReference;
    private static boolean mainReadTmpDirSet = false;
    private static boolean mainWriteTmpDirSet = false;
    /**
     * Used to locate the database file for the temp directory and to send the broadcast after an
     * upgrade.
     */
    private Context mContext;
    
    /**
     * Synchronized so that two threads arriving first at the same time cannot both run the file
     * conversion or build two helpers. Only the Context from the first call is kept; later
     * contexts are ignored.
     */
    public static synchronized EvoxDatabaseHelper getInstance(Context context) {
        if(mReference == null) {
        	// Load the SQLCipher native library and encrypt an existing plaintext database if needed
        	try {
        		// The native library must be loaded before checkAndEncryptDataBase opens any
        		// SQLCipher database.
        		System.loadLibrary("sqlcipher");
        		// Runs before the helper is constructed, so the file is in the expected form
        		// before the helper opens it with the key. Any exception is only logged and
        		// construction still goes ahead.
        		checkAndEncryptDataBase(context, DbConstant.getMagicCode());
        	}catch (Exception e){
        		D2Log.e(LOG_TAG, "encryptDataBase error: " + e.getMessage());
        	}
        	mReference = new EvoxDatabaseHelper(context);
        }
        // Logged on every call, not only when the instance is created.
        D2Log.i(LOG_TAG, "getInstance Version: 10");
        return mReference;
    }

    private EvoxDatabaseHelper(Context context) {
        // Opens evox_db with the key from DbConstant.getMagicCode() at schema version 10, the same
        // number logged in getInstance. A stored version below 10 makes the helper call onUpgrade.
        super(context, "evox_db", DbConstant.getMagicCode(), null, 10, 0, null, null, false);
        mContext = context;
    }

    @Override
    public SQLiteDatabase getReadableDatabase() {
        // On the first call, points the temp store at a "main" folder next to the database file.
        // For a path ending in /databases/evox_db, tmpDir ends in /databases/main.
        if (mainReadTmpDirSet == false) {
            String dbPath = mContext.getDatabasePath("evox_db").getAbsolutePath();
            // Cutting the path at the last '/' drops the file name and keeps its directory.
            String tmpDir = dbPath.substring(0,dbPath.lastIndexOf("/")) + "/main";
            File dirTmp = new File( tmpDir);
            if (dirTmp.exists()) {
                D2Log.d(LOG_TAG, " getReadableDatabase tempDir exist: " + tmpDir);
            } else {
                D2Log.d(LOG_TAG, " getReadableDatabase tempDir: " + tmpDir + " mkdir" + dirTmp.mkdir());
            }
            try {
                super.getReadableDatabase().execSQL("PRAGMA temp_store_directory = '" + tmpDir + "'");
                mainReadTmpDirSet = true;
            } catch (Exception e) {
                D2Log.e(LOG_TAG, "getReadableDatabase execSQL error:" + e.getMessage());
            }

            return super.getReadableDatabase();
        }
        else {
            D2Log.d(LOG_TAG, " getReadableDatabase mainReadTmpDirSet: " + mainReadTmpDirSet);
        }
        return super.getReadableDatabase();
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        // Same steps as the readable path, but guarded by the write flag.
        if (mainWriteTmpDirSet == false) {
            String dbPath = mContext.getDatabasePath("evox_db").getAbsolutePath();
            String tmpDir = dbPath.substring(0,dbPath.lastIndexOf("/")) + "/main";
            File dirTmp = new File( tmpDir);
            if (dirTmp.exists()) {
                D2Log.d(LOG_TAG, " getWritableDatabase tempDir exist: " + tmpDir);
            } else {
                D2Log.d(LOG_TAG, " getWritableDatabase tempDir: " + tmpDir + " mkdir" + dirTmp.mkdir());
            }
            try {
                // The temp directory is placed on the connection the parent returns; a failure
                // leaves mainWriteTmpDirSet false, so the next call retries.
                super.getWritableDatabase().execSQL("PRAGMA temp_store_directory = '" + tmpDir + "'");
                mainWriteTmpDirSet = true;
            } catch (Exception e) {
                D2Log.e(LOG_TAG, "getWritableDatabase execSQL error:" + e.getMessage());
            }
            return super.getWritableDatabase();
        }
        return super.getWritableDatabase();
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        // Throwing here keeps a copy of the single shared helper from being made.
        throw new CloneNotSupportedException();
    }

    /**
     * The helper calls this only when no database exists yet. It builds the schema at version 10
     * directly, so a fresh install never runs the upgrade scripts.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    	// Creates the tables and triggers
    	D2Log.i(LOG_TAG, "onCreate");
    	db.execSQL("CREATE TABLE accountQuery (_id INTEGER PRIMARY KEY AUTOINCREMENT, uid TEXT NOT NULL, enabled INTEGER DEFAULT 0);");
    	db.execSQL("CREATE TABLE evox_account_data (_id INTEGER PRIMARY KEY AUTOINCREMENT, account TEXT NOT NULL, pwd TEXT, userName TEXT, apiKey TEXT NOT NULL, status INTEGER DEFAULT 1, data_type TEXT, data1 TEXT, data2 TEXT, data3 TEXT, data4 TEXT, data5 TEXT, data6 TEXT, data7 TEXT, data8 TEXT, data9 TEXT, data10 TEXT, data11 TEXT, data12 TEXT, data13 TEXT, data14 TEXT, data15 TEXT  );");
    	db.execSQL("CREATE TABLE user_profile (_id INTEGER PRIMARY KEY AUTOINCREMENT, userIdentity INTEGER DEFAULT 0, profileIdentity INTEGER DEFAULT 0, userName TEXT NOT NULL, mobile TEXT NOT NULL, did_number TEXT, email TEXT, extension TEXT NOT NULL, company TEXT NOT NULL, avatar TEXT, greeting TEXT, greeting_type INTEGER DEFAULT 0, need_download_avatar TEXT, need_download_greeting TEXT, not_accepting_call INTEGER DEFAULT 0, directory_last_update INTEGER DEFAULT 0);");
        db.execSQL("CREATE TABLE cloud_directory (_id INTEGER PRIMARY KEY AUTOINCREMENT, userIdentity INTEGER DEFAULT 0, userName TEXT NOT NULL, mobile TEXT , email TEXT, extension TEXT NOT NULL, avatar TEXT,direct_dial TEXT,evox INTEGER DEFAULT 1, need_download_avatar TEXT, data1 TEXT, data2 TEXT, data3 TEXT, data4 TEXT, data5 TEXT, data6 TEXT, data7 TEXT, data8 TEXT, data9 TEXT, data10 BLOB, data_type TEXT, data11 TEXT, data12 TEXT, data13 TEXT, data14 TEXT, data15 TEXT  );");
        db.execSQL(DbTables.CREATE_CONFIGURATION_DATA_TABLE);
        db.execSQL("CREATE TABLE app_tag_data (_id INTEGER PRIMARY KEY AUTOINCREMENT, app_package_name TEXT NOT NULL, app_tag TEXT NOT NULL,enabled INTEGER DEFAULT 0);");
        db.execSQL("CREATE TABLE capabilities (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_comparable_address TEXT NOT NULL, capability_ip_voice_call INTEGER DEFAULT 0, capability_ip_video_call INTEGER DEFAULT 0, capability_image_sharing INTEGER DEFAULT 0, capability_video_sharing INTEGER DEFAULT 0, capability_video_share_without_call INTEGER DEFAULT 0, capability_im_session INTEGER DEFAULT 0, capability_file_transfer INGEGER DEFAULT 0, capability_geoloc_push INTEGER DEFAULT 0, capbillity_geoloc_pull INTEGER DEFAULT 0, capability_cmcc_group_management INTEGER DEFAULT 0, capability_cmcc_burn_after_read INTEGER DEFAULT 0, capability_extensions TEXT, automata INTEGER DEFAULT 0, timestamp INTEGER );");
        db.execSQL("CREATE TABLE notification(_id INTEGER PRIMARY KEY AUTOINCREMENT, date TEXT, type INTEGER, read INTEGER, message TEXT, reserve1 INTEGER, reserve2 TEXT, paramone INTEGER, paramtwo INTEGER, paramthree INTEGER, paramfour TEXT, paramfive TEXT, paramsix TEXT, paramseven TEXT, parameight TEXT, paramnine TEXT, paramten TEXT, data1 TEXT, data2 TEXT, data3 TEXT, data4 TEXT, data5 TEXT);");
        db.execSQL("CREATE TABLE calls(_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, date TEXT, duration TEXT, call_type TEXT, new INTEGER, name TEXT, numbertype TEXT, numberlabel TEXT, video TEXT,source_type TEXT, source_key TEXT, photo_uri TEXT, data1 TEXT, data2 TEXT, data3 TEXT, data4 TEXT, data5 TEXT );");
        // Module names are unique, so a second row with the same module name fails under the
        // default conflict handling.
        db.execSQL("CREATE TABLE preferences_module (_id INTEGER PRIMARY KEY AUTOINCREMENT, module TEXT NOT NULL, created INT DEFAULT 0, updated INT DEFAULT 0, UNIQUE (module));");
        // A key may appear once per module; module_id points at preferences_module._id.
        db.execSQL("CREATE TABLE preferences_data (_id INTEGER PRIMARY KEY AUTOINCREMENT, key TEXT NOT NULL, value TEXT, module_id INT  REFERENCES preferences_module(_id), created INT DEFAULT 0, updated INT DEFAULT 0, UNIQUE (module_id, key));");
        db.execSQL("CREATE TABLE contact_detail(_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT, ou_id TEXT, data1 TEXT, data2 TEXT, data3 TEXT, data4 TEXT, data5 TEXT, data6 TEXT, data7 TEXT, data8 TEXT, data9 TEXT, data10 BLOB, data_type TEXT, data11 TEXT, data12 TEXT, data13 TEXT, data14 TEXT, data15 TEXT  );");
        db.execSQL("CREATE TABLE all_setting(_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT, ou_id TEXT, data1 TEXT, data2 TEXT, data3 TEXT, data4 TEXT, data5 TEXT, data6 TEXT, data7 TEXT, data8 TEXT, data9 TEXT, data10 BLOB, data_type TEXT);");
        db.execSQL("CREATE TABLE all_group(_id INTEGER PRIMARY KEY AUTOINCREMENT, data1 TEXT, data2 TEXT, data3 TEXT, data4 TEXT, data5 TEXT, data6 TEXT, data7 TEXT, data8 TEXT, data9 TEXT, data10 TEXT, data11 TEXT, data12 BLOB, data_type TEXT, user_id TEXT, branch_id TEXT, ou_id TEXT, data13 TEXT, data14 TEXT, data15 TEXT  );");
        db.execSQL("CREATE TABLE all_branch(_id INTEGER PRIMARY KEY AUTOINCREMENT, data1 TEXT, data2 TEXT, data3 TEXT, data4 TEXT, data5 TEXT, data6 TEXT, data7 TEXT, data8 TEXT, data9 TEXT, data10 TEXT, data11 TEXT, data12 BLOB, data_type TEXT, user_id TEXT, branch_id TEXT, ou_id TEXT );");
        // Deleting an app_tag_data row whose enabled is 1 also deletes conduit_data rows with the
        // same app_tag.
        db.execSQL("CREATE TRIGGER appTagDelete AFTER DELETE ON app_tag_data BEGIN   DELETE FROM conduit_data WHERE app_tag= OLD.app_tag AND OLD.enabled=1; END;");
        // Stamps the parent module's updated column in milliseconds: strftime('%s','now') gives
        // whole seconds, so 1000 seconds is stored as 1000000.
        db.execSQL("CREATE TRIGGER preferencesDataInsert AFTER INSERT ON preferences_data BEGIN  UPDATE preferences_module SET updated = strftime('%s', 'now')*1000 WHERE _id = NEW.module_id; END;");
        // Fires only on changes to value. Its own write to updated therefore does not fire it
        // again, and edits to other columns leave the timestamps alone.
        db.execSQL("CREATE TRIGGER preferencesDataUpdate AFTER UPDATE OF value ON preferences_data BEGIN  UPDATE preferences_module SET updated = strftime('%s', 'now')*1000 WHERE _id = OLD.module_id; UPDATE preferences_data SET updated = strftime('%s', 'now')*1000 WHERE _id = OLD._id; END;");
        // The WHEN clause is checked after the delete. Once a module's last key is removed, the
        // count is 0 and the module row is deleted too.
        db.execSQL("CREATE TRIGGER preferencesDataDelete AFTER DELETE ON preferences_data WHEN ((SELECT count(*) FROM preferences_data WHERE module_id = OLD.module_id) = 0)  BEGIN  DELETE FROM preferences_module WHERE _id = OLD.module_id; END;");
       
    }

    /**
     * Applies the scripts for each version after oldVersion, up to newVersion. For example, going
     * from 8 to 10 runs mSqlScripts[9] and then mSqlScripts[10]. A failed statement returns early
     * without the broadcast, and statements that ran before it stay applied until unknwonUpgrade
     * drops the tables.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) { // What 'version' is the DB in, and upgrade it to the newVersion
        D2Log.i(LOG_TAG, "onUpgrade. Old Version: " + String.valueOf(oldVersion) + " New Version: " + String.valueOf(newVersion));
        
        try {
        	SqlUpgradeScripts sqlScripts = new SqlUpgradeScripts();
        	while(oldVersion < newVersion) {
        		// The counter goes up before the lookup, so the entry at index k is what brings
        		// the database to version k.
        		oldVersion++;
        		// A version past the end of the script array is skipped without error.
        		if(oldVersion < sqlScripts.mSqlScripts.length) {
        			String[] sqls = sqlScripts.mSqlScripts[oldVersion];
                    
                    // A null or empty entry means that version needs no statements.
                    if(sqls != null && sqls.length > 0) {
                    	int i = 0;
                    	for(; i < sqls.length; i++) {
                    		try {
                    			D2Log.i(LOG_TAG, "execute sql:"+sqls[i]);
                    			db.execSQL(sqls[i]);
                    		}catch(SQLException e) {
                    			D2Log.e(LOG_TAG, "update SQL script error:"+sqls[i]+" "+e.getMessage());
                    			unknwonUpgrade(db);
                    			return;
                    		}
                    	}
                    }
        		}
        	}
        }catch(IndexOutOfBoundsException e) {
        	D2Log.e(LOG_TAG, "update SQL scripts array index out of bound error:"+e.getMessage());
        	unknwonUpgrade(db);
        	return;
        }catch(NullPointerException e) {
        	D2Log.e(LOG_TAG, "missing update SQL scripts:"+e.getMessage());
        	unknwonUpgrade(db);
        	return;
        }
        
        // Reached only after every script has run; the rebuild paths return before this broadcast.
        Intent intent = new Intent();
        intent.setAction("com.talvono.gc.fairlady1.app.ACTION_CLOUD_DIRECTORY_DOWNLOAD");
        mContext.sendBroadcast(intent);
        // Logged under the tag "ContentValues" rather than LOG_TAG.
        D2Log.d("ContentValues", "after upgrade logic,"
                + " at version " + newVersion);
    }

    /**
     * Rebuilds the schema after a failed upgrade, and all stored rows are lost. Every drop uses IF
     * EXISTS, so it works whichever tables and triggers a partial upgrade left behind.
     */
    private void unknwonUpgrade(SQLiteDatabase db) {
    	// drop old tables, triggers and views
        db.execSQL("DROP TRIGGER IF EXISTS participantDelete");
        db.execSQL("DROP TRIGGER IF EXISTS appTagDelete");
        
        db.execSQL("DROP TRIGGER IF EXISTS preferencesDataDelete");
        db.execSQL("DROP TRIGGER IF EXISTS preferencesDataInsert");
        db.execSQL("DROP TRIGGER IF EXISTS preferencesDataUpdate");
        
        db.execSQL("DROP TABLE IF EXISTS conduit_data");
        db.execSQL("DROP TABLE IF EXISTS participants");
        db.execSQL("DROP TABLE IF EXISTS accountQuery");
        db.execSQL("DROP TABLE IF EXISTS evox_account_data");
        db.execSQL("DROP TABLE IF EXISTS user_profile");
        db.execSQL("DROP TABLE IF EXISTS cloud_directory");
        db.execSQL("DROP TABLE IF EXISTS provisioning");
        db.execSQL("DROP TABLE IF EXISTS app_tag_data");
        db.execSQL("DROP TABLE IF EXISTS capabilities");
        db.execSQL("DROP TABLE IF EXISTS calls");
        db.execSQL("DROP TABLE IF EXISTS notification");
        
        // preferences_data goes before preferences_module, the table its module_id references.
        db.execSQL("DROP TABLE IF EXISTS preferences_data");
        db.execSQL("DROP TABLE IF EXISTS preferences_module");
        
        db.execSQL("DROP TABLE IF EXISTS contact_detail");
        db.execSQL("DROP TABLE IF EXISTS all_setting");
        db.execSQL("DROP TABLE IF EXISTS all_group");
        db.execSQL("DROP TABLE IF EXISTS all_branch");
       
        // The view is dropped after the tables it may have read from.
        db.execSQL("DROP VIEW IF EXISTS conduit_participant_view");

    	// create new tables, triggers and views
    	db.execSQL("CREATE TABLE accountQuery (_id INTEGER PRIMARY KEY AUTOINCREMENT, uid TEXT NOT NULL, enabled INTEGER DEFAULT 0);");
    	db.execSQL("CREATE TABLE evox_account_data (_id INTEGER PRIMARY KEY AUTOINCREMENT, account TEXT NOT NULL, pwd TEXT, userName TEXT, apiKey TEXT NOT NULL, status INTEGER DEFAULT 1, data_type TEXT, data1 TEXT, data2 TEXT, data3 TEXT, data4 TEXT, data5 TEXT, data6 TEXT, data7 TEXT, data8 TEXT, data9 TEXT, data10 TEXT, data11 TEXT, data12 TEXT, data13 TEXT, data14 TEXT, data15 TEXT  );");
        db.execSQL("CREATE TABLE user_profile (_id INTEGER PRIMARY KEY AUTOINCREMENT, userIdentity INTEGER DEFAULT 0, profileIdentity INTEGER DEFAULT 0, userName TEXT NOT NULL, mobile TEXT NOT NULL, did_number TEXT, email TEXT, extension TEXT NOT NULL, company TEXT NOT NULL, avatar TEXT, greeting TEXT, greeting_type INTEGER DEFAULT 0, need_download_avatar TEXT, need_download_greeting TEXT, not_accepting_call INTEGER DEFAULT 0, directory_last_update INTEGER DEFAULT 0);");
        db.execSQL("CREATE TABLE cloud_directory (_id INTEGER PRIMARY KEY AUTOINCREMENT, userIdentity INTEGER DEFAULT 0, userName TEXT NOT NULL, mobile TEXT , email TEXT, extension TEXT NOT NULL, avatar TEXT,direct_dial TEXT,evox INTEGER DEFAULT 1, need_download_avatar TEXT, data1 TEXT, data2 TEXT, data3 TEXT, data4 TEXT, data5 TEXT, data6 TEXT, data7 TEXT, data8 TEXT, data9 TEXT, data10 BLOB, data_type TEXT, data11 TEXT, data12 TEXT, data13 TEXT, data14 TEXT, data15 TEXT  );");
        db.execSQL(DbTables.CREATE_CONFIGURATION_DATA_TABLE);
        db.execSQL("CREATE TABLE app_tag_data (_id INTEGER PRIMARY KEY AUTOINCREMENT, app_package_name TEXT NOT NULL, app_tag TEXT NOT NULL,enabled INTEGER DEFAULT 0);");
        db.execSQL("CREATE TABLE notification(_id INTEGER PRIMARY KEY AUTOINCREMENT, date TEXT, type INTEGER, read INTEGER, message TEXT, reserve1 INTEGER, reserve2 TEXT, paramone INTEGER, paramtwo INTEGER, paramthree INTEGER, paramfour TEXT, paramfive TEXT, paramsix TEXT, paramseven TEXT, parameight TEXT, paramnine TEXT, paramten TEXT, data1 TEXT, data2 TEXT, data3 TEXT, data4 TEXT, data5 TEXT);");
        db.execSQL("CREATE TABLE capabilities (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_comparable_address TEXT NOT NULL, capability_ip_voice_call INTEGER DEFAULT 0, capability_ip_video_call INTEGER DEFAULT 0, capability_image_sharing INTEGER DEFAULT 0, capability_video_sharing INTEGER DEFAULT 0, capability_video_share_without_call INTEGER DEFAULT 0, capability_im_session INTEGER DEFAULT 0, capability_file_transfer INGEGER DEFAULT 0, capability_geoloc_push INTEGER DEFAULT 0, capbillity_geoloc_pull INTEGER DEFAULT 0, capability_cmcc_group_management INTEGER DEFAULT 0, capability_cmcc_burn_after_read INTEGER DEFAULT 0, capability_extensions TEXT, automata INTEGER DEFAULT 0, timestamp INTEGER );");
        db.execSQL("CREATE TABLE calls(_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, date TEXT, duration TEXT, call_type TEXT, new INTEGER, name TEXT, numbertype TEXT, numberlabel TEXT, video TEXT,source_type TEXT, source_key TEXT, photo_uri TEXT, data1 TEXT, data2 TEXT, data3 TEXT, data4 TEXT, data5 TEXT );");
        db.execSQL("CREATE TABLE preferences_module (_id INTEGER PRIMARY KEY AUTOINCREMENT, module TEXT NOT NULL, created INT DEFAULT 0, updated INT DEFAULT 0, UNIQUE (module));");
        db.execSQL("CREATE TABLE preferences_data (_id INTEGER PRIMARY KEY AUTOINCREMENT, key TEXT NOT NULL, value TEXT, module_id INT  REFERENCES preferences_module(_id), created INT DEFAULT 0, updated INT DEFAULT 0, UNIQUE (module_id, key));");
        db.execSQL("CREATE TABLE contact_detail(_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT, ou_id TEXT, data1 TEXT, data2 TEXT, data3 TEXT, data4 TEXT, data5 TEXT, data6 TEXT, data7 TEXT, data8 TEXT, data9 TEXT, data10 BLOB, data_type TEXT, data11 TEXT, data12 TEXT, data13 TEXT, data14 TEXT, data15 TEXT  );");
        db.execSQL("CREATE TABLE all_setting(_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT, ou_id TEXT, data1 TEXT, data2 TEXT, data3 TEXT, data4 TEXT, data5 TEXT, data6 TEXT, data7 TEXT, data8 TEXT, data9 TEXT, data10 BLOB, data_type TEXT);");
        db.execSQL("CREATE TABLE all_group(_id INTEGER PRIMARY KEY AUTOINCREMENT, data1 TEXT, data2 TEXT, data3 TEXT, data4 TEXT, data5 TEXT, data6 TEXT, data7 TEXT, data8 TEXT, data9 TEXT, data10 TEXT, data11 TEXT, data12 BLOB, data_type TEXT, user_id TEXT, branch_id TEXT, ou_id TEXT, data13 TEXT, data14 TEXT, data15 TEXT  );");
        db.execSQL("CREATE TABLE all_branch(_id INTEGER PRIMARY KEY AUTOINCREMENT, data1 TEXT, data2 TEXT, data3 TEXT, data4 TEXT, data5 TEXT, data6 TEXT, data7 TEXT, data8 TEXT, data9 TEXT, data10 TEXT, data11 TEXT, data12 BLOB, data_type TEXT, user_id TEXT, branch_id TEXT, ou_id TEXT );");

       
        // Unlike onCreate, this path also creates participantDelete, which removes participants
        // rows that point at a deleted conduit_data row.
        db.execSQL("CREATE TRIGGER participantDelete AFTER DELETE ON conduit_data BEGIN   DELETE FROM participants WHERE conduit_row_id= OLD._id; END;");
        db.execSQL("CREATE TRIGGER appTagDelete AFTER DELETE ON app_tag_data BEGIN   DELETE FROM conduit_data WHERE app_tag= OLD.app_tag AND OLD.enabled=1; END;");
        db.execSQL("CREATE TRIGGER preferencesDataInsert AFTER INSERT ON preferences_data BEGIN  UPDATE preferences_module SET updated = strftime('%s', 'now')*1000 WHERE _id = NEW.module_id; END;");
        db.execSQL("CREATE TRIGGER preferencesDataUpdate AFTER UPDATE OF value ON preferences_data BEGIN  UPDATE preferences_module SET updated = strftime('%s', 'now')*1000 WHERE _id = OLD.module_id; UPDATE preferences_data SET updated = strftime('%s', 'now')*1000 WHERE _id = OLD._id; END;");
        db.execSQL("CREATE TRIGGER preferencesDataDelete AFTER DELETE ON preferences_data WHEN ((SELECT count(*) FROM preferences_data WHERE module_id = OLD.module_id) = 0)  BEGIN  DELETE FROM preferences_module WHERE _id = OLD.module_id; END;");
    }
    
    /**
     * Does nothing when no database file exists. The first openDatabase call is made without
     * magicCode. If it succeeds, the file is treated as not yet encrypted; if anything in the
     * block throws, the catch treats the file as already encrypted.
     */
    public static void checkAndEncryptDataBase(Context c, String magicCode) throws Exception {
    	File originalFile = c.getDatabasePath("evox_db");

        if (originalFile.exists()) {
        	// The target for the encrypted copy is created in the app cache directory before the
        	// file's state is known.
        	File newFile = File.createTempFile("sqlcipherutils", "tmp", c.getCacheDir());
        	SQLiteDatabase db = null;
        	try{
	            db = SQLiteDatabase.openDatabase(c.getDatabasePath("evox_db").getAbsolutePath(),
	                    "", null, SQLiteDatabase.OPEN_READWRITE, null, null);
	
	            D2Log.i(LOG_TAG, "existing database not encrypted yet");
	
	            // is currently unencrypted
	            if( DbConstant.shouldEncrypt() ) {

                    // The schema version is read before closing, so it can be written onto the new
                    // file and the helper neither recreates nor re-upgrades it.
                    int v = db.getVersion();

                    db.close();

                    // Opening the temp file with magicCode makes it a new database encrypted with
                    // that key.
                    db = SQLiteDatabase.openDatabase(newFile.getAbsolutePath(),
                            magicCode, null, SQLiteDatabase.OPEN_READWRITE, null, null);

                    // Attaches the original file under the alias plaintext, with its path passed
                    // as a bound parameter rather than spliced into the SQL.
                    SQLiteStatement st = db.compileStatement("ATTACH DATABASE ? AS plaintext KEY ''");
                    st.bindString(1, originalFile.getAbsolutePath());
                    st.execute();

                    // sqlcipher_export copies the schema and data from the attached original into
                    // main, the encrypted temp file.
                    db.rawExecSQL("SELECT sqlcipher_export('main', 'plaintext')");
                    db.rawExecSQL("DETACH DATABASE plaintext");

                    // The version is set explicitly on the encrypted copy, carrying the value read
                    // before the export.
                    db.setVersion(v);

                    st.close();
                    db.close();

                    // Both connections are already closed when the original is deleted and the
                    // encrypted copy is renamed into its place.
                    originalFile.delete();
                    newFile.renameTo(originalFile);
	
	                D2Log.i(LOG_TAG, "encryptDataBase DONE:" + originalFile.getAbsolutePath());
	            } else {
	                // Encryption is turned off and the file opened without a key, so it is left as
	                // it is.
	                db.close();
	            }
        	} catch(Exception ex){
                // Any exception in the block lands here, whether the open failed or the conversion
                // did. Exceptions from decryptDatabase are not caught here and reach getInstance,
                // which logs them.
                D2Log.i(LOG_TAG, "The database is already encrypted:"+ex.getMessage());
                // Encrypted database that should not be encrypted: decrypt it
                if( !DbConstant.shouldEncrypt() ) {
                    // Runs only when the file could not be opened without a key and the policy
                    // says not to encrypt.
                    decryptDatabase(c);
                }
            }
        }
    }

    // Exports the encrypted database into a plaintext copy that replaces the original file
    public static void decryptDatabase(Context c) throws Exception {
        // Does nothing when the file does not exist; otherwise it reverses
        // checkAndEncryptDataBase.
        File dbFile = c.getDatabasePath("evox_db");

        if (dbFile.exists()) {
            // The temp file in the cache directory becomes the target of the export.
            File tmpOrigFile = File.createTempFile("sqlcipherutils", "tmp", c.getCacheDir());

            SQLiteDatabase db = SQLiteDatabase.openDatabase(dbFile.getAbsolutePath(),
                    "DATABASE_KEY_PLACEHOLDER", null, SQLiteDatabase.OPEN_READWRITE, null, null);


            SQLiteStatement st2 = db.compileStatement("ATTACH DATABASE ? AS plaintext KEY ''");
            st2.bindString(1, tmpOrigFile.getAbsolutePath());
            st2.execute();
            // The one-argument form copies everything from main, the opened database, into the
            // attached plaintext file.
            db.rawExecSQL("SELECT sqlcipher_export('plaintext')");
            db.rawExecSQL("DETACH DATABASE plaintext");

            // The version is read from the source after the export and written to the new file
            // through a second connection opened on it.
            int v = db.getVersion();
            st2.close();
            db.close();

            SQLiteDatabase db2 = SQLiteDatabase.openDatabase(tmpOrigFile.getAbsolutePath(),
                    "", null, SQLiteDatabase.OPEN_READWRITE, null, null);
            db2.setVersion(v);
            db2.close();

            // Both connections are closed before the original is deleted and the exported copy is
            // renamed into its place.
            dbFile.delete();
            tmpOrigFile.renameTo(dbFile);

            D2Log.i(LOG_TAG, "decryptDataBase DONE:" + dbFile.getAbsolutePath());
        }
    }
}

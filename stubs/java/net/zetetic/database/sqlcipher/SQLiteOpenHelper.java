// Host-side replacement for SQLCipher's SQLiteOpenHelper: an android.database.sqlite.SQLiteOpenHelper underneath; the key is taken and not used.
package net.zetetic.database.sqlcipher;

import android.content.Context;
import android.database.DatabaseErrorHandler;

public abstract class SQLiteOpenHelper {
    private final android.database.sqlite.SQLiteOpenHelper mHelper;
    private SQLiteDatabase mDatabase;

    public SQLiteOpenHelper(Context context, String name, String password, SQLiteDatabase.CursorFactory factory,
                            int version, int minimumSupportedVersion, DatabaseErrorHandler errorHandler,
                            SQLiteDatabaseHook databaseHook, boolean enableWriteAheadLogging) {
        // minimumSupportedVersion is not passed on, so a database older than that version goes
        // through onUpgrade here instead of being deleted and recreated as in SQLCipher.
        mHelper = new android.database.sqlite.SQLiteOpenHelper(context, name, null, version, errorHandler) {
            @Override
            public void onCreate(android.database.sqlite.SQLiteDatabase db) {
                SQLiteOpenHelper.this.onCreate(wrap(db));
            }

            @Override
            public void onUpgrade(android.database.sqlite.SQLiteDatabase db, int oldVersion, int newVersion) {
                SQLiteOpenHelper.this.onUpgrade(wrap(db), oldVersion, newVersion);
            }
        };
        mHelper.setWriteAheadLoggingEnabled(enableWriteAheadLogging);
    }

    private synchronized SQLiteDatabase wrap(android.database.sqlite.SQLiteDatabase db) {
        if (mDatabase == null || mDatabase.mDelegate != db) {
            mDatabase = new SQLiteDatabase(db);
        }
        return mDatabase;
    }

    public SQLiteDatabase getWritableDatabase() {
        return wrap(mHelper.getWritableDatabase());
    }

    public SQLiteDatabase getReadableDatabase() {
        return wrap(mHelper.getReadableDatabase());
    }

    public void close() {
        mHelper.close();
    }

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
}

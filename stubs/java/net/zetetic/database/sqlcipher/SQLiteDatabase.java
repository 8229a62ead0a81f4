// Host-side replacement for SQLCipher's SQLiteDatabase: hands every call on to android.database.sqlite; the key is taken and not used.
package net.zetetic.database.sqlcipher;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;

public final class SQLiteDatabase {
    public static final int OPEN_READWRITE = android.database.sqlite.SQLiteDatabase.OPEN_READWRITE;

    /** Only ever passed as null by the app. */
    public interface CursorFactory {
    }

    final android.database.sqlite.SQLiteDatabase mDelegate;

    SQLiteDatabase(android.database.sqlite.SQLiteDatabase delegate) {
        mDelegate = delegate;
    }

    public static SQLiteDatabase openDatabase(String path, String password, CursorFactory factory, int flags,
                                              DatabaseErrorHandler errorHandler, SQLiteDatabaseHook databaseHook) {
        // The factory and databaseHook arguments are dropped here, so no hook is ever called
        // around keying, unlike SQLCipher, which runs the hook when it opens and keys the
        // connection.
        return new SQLiteDatabase(android.database.sqlite.SQLiteDatabase.openDatabase(path, null, flags, errorHandler));
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                        String groupBy, String having, String orderBy) {
        return mDelegate.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        return mDelegate.insert(table, nullColumnHack, values);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return mDelegate.update(table, values, whereClause, whereArgs);
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return mDelegate.delete(table, whereClause, whereArgs);
    }

    public void execSQL(String sql) {
        mDelegate.execSQL(sql);
    }

    /** Runs a statement that may return rows (e.g. SELECT sqlcipher_export(...)), discarding them. */
    public void rawExecSQL(String sql) {
        Cursor c = mDelegate.rawQuery(sql, null);
        c.moveToFirst();
        c.close();
    }

    public SQLiteStatement compileStatement(String sql) {
        return new SQLiteStatement(mDelegate.compileStatement(sql));
    }

    public int getVersion() {
        return mDelegate.getVersion();
    }

    public void setVersion(int version) {
        mDelegate.setVersion(version);
    }

    public void beginTransaction() {
        mDelegate.beginTransaction();
    }

    public void setTransactionSuccessful() {
        mDelegate.setTransactionSuccessful();
    }

    public void endTransaction() {
        mDelegate.endTransaction();
    }

    public void close() {
        mDelegate.close();
    }
}

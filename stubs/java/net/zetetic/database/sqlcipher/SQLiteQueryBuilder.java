// Host-side replacement for SQLCipher's SQLiteQueryBuilder: hands on to android.database.sqlite.SQLiteQueryBuilder.
package net.zetetic.database.sqlcipher;

import android.database.Cursor;

import java.util.Map;

public class SQLiteQueryBuilder {
    private final android.database.sqlite.SQLiteQueryBuilder mDelegate = new android.database.sqlite.SQLiteQueryBuilder();

    public void setTables(String inTables) {
        mDelegate.setTables(inTables);
    }

    public void setProjectionMap(Map<String, String> columnMap) {
        mDelegate.setProjectionMap(columnMap);
    }

    public Cursor query(SQLiteDatabase db, String[] projectionIn, String selection, String[] selectionArgs,
                        String groupBy, String having, String sortOrder) {
        return mDelegate.query(db.mDelegate, projectionIn, selection, selectionArgs, groupBy, having, sortOrder);
    }
}

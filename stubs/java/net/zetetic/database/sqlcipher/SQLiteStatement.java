// Host-side replacement for SQLCipher's SQLiteStatement: hands on to android.database.sqlite.SQLiteStatement.
package net.zetetic.database.sqlcipher;

public final class SQLiteStatement {
    private final android.database.sqlite.SQLiteStatement mDelegate;

    SQLiteStatement(android.database.sqlite.SQLiteStatement delegate) {
        mDelegate = delegate;
    }

    public void bindString(int index, String value) {
        mDelegate.bindString(index, value);
    }

    public void execute() {
        mDelegate.execute();
    }

    public void close() {
        mDelegate.close();
    }
}

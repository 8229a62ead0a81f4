// Host-side replacement for SQLCipher's SQLiteDatabaseHook: only ever passed as null by the app.
package net.zetetic.database.sqlcipher;

public interface SQLiteDatabaseHook {
}

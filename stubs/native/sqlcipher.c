/* Stand-in for libsqlcipher: an empty library, so the app's System.loadLibrary("sqlcipher") succeeds on the host (the database calls go to stubs/java/net/zetetic/database/sqlcipher). */

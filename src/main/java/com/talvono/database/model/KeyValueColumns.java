package com.talvono.database.model;

/**
 * Column names shared by tables that store account-scoped key/value pairs, such as the
 * provisioning table.
 */
public interface KeyValueColumns {
    /**
     * The account name of this record
     */
    String ACCOUNT_NAME = "account_name";

    /**
     * The key string
     */
    String KEY = "key";

    /**
     * The value string
     */
    String VALUE = "value";

    /**
     * The scope flag
     */
    String SCOPE = "scope";

    /*
     * Enum values for use with SCOPE
     */
    interface FieldValues {
        /**
         * Key/values under certain are private to the application
         */
        int SCOPE_PRIVATE = 0;

        /**
         * Key/values under certain scope are public.
         */
        int SCOPE_PUBLIC = 1;
    }
}

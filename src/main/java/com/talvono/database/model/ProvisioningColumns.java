package com.talvono.database.model;

/**
 * Columns added to key/value rows in the provisioning table; KEY_TYPE maps to the column named
 * type.
 */
public interface ProvisioningColumns {

    // The key_type column, which specifies what type of data this record represents
    // (Registration, SIP, etc)
    String KEY_TYPE = "type";

    // The account_id column
    String ACCOUNT_ID = "account_id";

    // The changed column, which describes what has changed in the record
    String CHANGED = "changed";

    // Field values for KEY_TYPE
    interface FieldValues {
        /**
         * KEY_TYPE codes; stored values depend on these numbers, so existing ones must not be
         * renumbered.
         */
        int KEY_TYPE_UNTYPED = 0;
        int KEY_TYPE_REGISTRATION = 1;
        int KEY_TYPE_CODEC = 2;
        int KEY_TYPE_SIP = 3;
        int KEY_TYPE_SERVICE = 4;
        int KEY_TYPE_CAPABILITIES = 5;
    }
}

package com.talvono.database.model;

/**
 * Column names for participant rows; a participant belongs to the record named by CONDUIT_ROW_ID.
 */
public interface ParticipantDataColumns {
    /**
     * The resource id this participant belong to
     */
    String CONDUIT_ROW_ID = "conduit_row_id";

    /**
     * The sip/tel address of this participant
     */
    String ADDRESS = "address";

    /**
     * The comparable address for this participant
     */
    String COMPARABLE_ADDRESS = "comparable_address";

    /**
     * The alias for unknown caller
     */
    String ALIAS = "alias";

    /**
     * admin_capable
     */
    String ADMIN_CAPABLE = "admin_capable";

    /**
     * The stored column name is spelled participant_availabilty; it must match the database schema
     * exactly, so it cannot be corrected here alone.
     */
    String PARTICIPANT_AVAILABILITY = "participant_availabilty";

    /*
     * Enum values for participant status
     */
    interface FieldValues {
        /**
         * Participant not active
         */
        int PARTICIPANT_STATUS_INACTIVE = 0;

        /**
         * Participant active
         */
        int PARTICIPANT_STATUS_ACTIVE = 1;

        /**
         * Participant pending
         */
        int PARTICIPANT_STATUS_PENDING = 2;
    }
}

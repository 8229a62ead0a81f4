package com.talvono.database.provider;

import android.content.UriMatcher;

/**
 * This class is used to define an URI can be used to match pre-defined content groups.
 */
public final class EvoxDbUriMatcher {

    // This class cannot be instantiated
    private EvoxDbUriMatcher() {
    }

    /**
     * The incoming URI matches the conduit data URI pattern
     */
    protected static final int CONDUIT_DATA_DIR = 1;

    /**
     * The incoming URI matches the conduit data URI pattern
     */
    protected static final int CONDUIT_DATA_ITEM = 2;

    /**
     * The incoming URI matches the account data URI pattern
     */
    protected static final int ACCOUNTS_DATA_DIR = 2001;

    /**
     * The incoming URI matches the account data URI pattern
     */
    protected static final int ACCOUNTS_DATA_ITEM = 2002;

    /**
     * The incoming URI matches the participant data URI pattern
     */
    protected static final int PARTICIPANT_DATA_DIR = 1001;

    /**
     * The incoming URI matches the participant data URI pattern
     */
    protected static final int PARTICIPANT_DATA_ITEM = 1002;

    /**
     * The incoming URI matches the conduit participant data URI pattern
     */
    protected static final int CONDUIT_PARTICIPANT_DATA_DIR = 5001;

    /**
     * The incoming URI matches the conduit participant data URI pattern
     */
    protected static final int CONDUIT_PARTICIPANT_DATA_ITEM = 5002;

    /**
     * The incoming URI matches the provisioning data URI pattern
     */
    protected static final int PROVISIONING_DATA_DIR = 4001;

    /**
     * The incoming URI matches the provisioning data URI pattern
     */
    protected static final int PROVISIONING_DATA_ITEM = 4002;

    /**
     * The incoming URI matches the configuration data URI pattern
     */
    protected static final int CONFIGURATION_DATA_DIR = 3001;

    /**
     * The incoming URI matches the configuration data URI pattern
     */
    protected static final int CONFIGURATION_DATA_ITEM = 3002;

    /**
     * The incoming URI matches the app tag data URI pattern
     */
    protected static final int APP_TAG_DATA_DIR = 7001;

    /**
     * The incoming URI matches the app tag data URI pattern
     */
    protected static final int APP_TAG_DATA_ITEM = 7002;

    /**
     * The incoming URI matches the evox accounts data URI pattern
     */
    protected static final int EVOX_ACCOUNTS_DATA_DIR = 8001;

    /**
     * The incoming URI matches the evox accounts data URI pattern
     */
    protected static final int EVOX_ACCOUNTS_DATA_ITEM = 8002;

    /**
     * The incoming URI matches the capability data URI pattern
     */
    protected static final int CAPABILITIES_DATA_DIR = 6001;

    /**
     * The incoming URI matches the capability data URI pattern
     */
    protected static final int CAPABILITIES_DATA_ITEM = 6002;

    /**
     * The incoming URI matches the call log data URI pattern
     */
    protected static final int CALL_LOG_MULTIPLE_ROW = 9001;

    /**
     * The incoming URI matches the call log data URI pattern
     */
    protected static final int CALL_LOG_SINGLE_ROW = 9002;

    /**
     * The incoming URI matches the notification data URI pattern
     */
    protected static final int NOTIFICATION_DATA_DIR = 9101;

    /**
     * The incoming URI matches the notification data URI pattern
     */
    protected static final int NOTIFICATION_DATA_ITEM = 9102;

    /**
     * The incoming URI matches the User Profile data URI pattern
     */
    protected static final int USER_PROFILE_DATA_DIR = 9201;

    /**
     * The incoming URI matches the User Profile data URI pattern
     */
    protected static final int USER_PROFILE_DATA_ITEM = 9202;

    /**
     * The incoming URI matches the cloud directory data URI pattern
     */
    protected static final int CLOUD_DIRECTORY_DATA_DIR = 9301;

    /**
     * The incoming URI matches the cloud directory data URI pattern
     */
    protected static final int CLOUD_DIRECTORY_DATA_ITEM = 9302;

    /**
     * The incoming URI matches the cloud directory with branch name data URI pattern
     */
    protected static final int CLOUD_DIRECTORY_DATA_DIR_JOIN_BRANCH = 9303;

    /**
     * The incoming URI matches the cloud directory with branch name data URI pattern
     */
    protected static final int CLOUD_DIRECTORY_DATA_ITEM_JOIN_BRANCH = 9304;

    /**
     * The incoming URI matches the preferences data URI pattern
     */
    protected static final int PREFERENCES_DATA_DIR = 10001;

    /**
     * The incoming URI matches the preferences data URI pattern
     */
    protected static final int PREFERENCES_DATA_ITEM = 10002;

    /**
     * The incoming URI matches the contact detail data URI pattern
     */
    protected static final int CONTACT_DETAIL_DATA_DIR = 11001;

    /**
     * The incoming URI matches the contact detail data URI pattern
     */
    protected static final int CONTACT_DETAIL_DATA_ITEM = 11002;

    /**
     * The incoming URI matches the setting data URI pattern
     */
    protected static final int SETTING_DATA_DIR = 12001;

    /**
     * The incoming URI matches the setting data URI pattern
     */
    protected static final int SETTING_DATA_ITEM = 12002;

    /**
     * The incoming URI matches the Group data URI pattern
     */
    protected static final int GROUP_DATA_DIR = 13001;

    /**
     * The incoming URI matches the Group data URI pattern
     */
    protected static final int GROUP_DATA_ITEM = 13002;

    /**
     * The incoming URI matches the Group with branch name data URI pattern
     */
    protected static final int GROUP_DATA_DIR_JOIN_BRANCH = 13005;

    /**
     * The incoming URI matches the Group with branch name data URI pattern
     */
    protected static final int GROUP_DATA_ITEM_JOIN_BRANCH = 13006;

    /**
     * The incoming URI matches the Branch data URI pattern
     */
    protected static final int BRANCH_DATA_DIR = 13003;

    /**
     * The incoming URI matches the Branch data URI pattern
     */
    protected static final int BRANCH_DATA_ITEM = 13004;

    /**
     * NO_MATCH is the code for the root URI, and match() returns it for any unregistered URI.
     */
    protected static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    // Initialize the URI matcher
    static {
        // The authority must equal the one in each model's CONTENT_URI, such as SettingData's.
        // Each table is registered twice: the bare path as a directory, and path/# for one numeric
        // row id.
        URI_MATCHER.addURI("com.talvono.gc.fairlady1.evox.providers", "conduit_data", CONDUIT_DATA_DIR);
        URI_MATCHER.addURI("com.talvono.gc.fairlady1.evox.providers", "conduit_data" + "/#", CONDUIT_DATA_ITEM);

        // Codes follow the pattern dir = x001 and item = x002, except conduit data, which uses 1
        // and 2.
        URI_MATCHER.addURI("com.talvono.gc.fairlady1.evox.providers", "participants", PARTICIPANT_DATA_DIR);
        URI_MATCHER.addURI("com.talvono.gc.fairlady1.evox.providers", "participants" + "/#", PARTICIPANT_DATA_ITEM);

        // Path is camelCase "accountQuery"; the match is case-sensitive.
        URI_MATCHER.addURI("com.talvono.gc.fairlady1.evox.providers", "accountQuery", ACCOUNTS_DATA_DIR);
        URI_MATCHER.addURI("com.talvono.gc.fairlady1.evox.providers", "accountQuery" + "/#", ACCOUNTS_DATA_ITEM);

        URI_MATCHER.addURI("com.talvono.gc.fairlady1.evox.providers", "evox_account_data", EVOX_ACCOUNTS_DATA_DIR);
        URI_MATCHER.addURI("com.talvono.gc.fairlady1.evox.providers", "evox_account_data" + "/#", EVOX_ACCOUNTS_DATA_ITEM);

        URI_MATCHER.addURI("com.talvono.gc.fairlady1.evox.providers", "provisioning", PROVISIONING_DATA_DIR);
        URI_MATCHER.addURI("com.talvono.gc.fairlady1.evox.providers", "provisioning" + "/#", PROVISIONING_DATA_ITEM);

        URI_MATCHER.addURI("com.talvono.gc.fairlady1.evox.providers", "config_values", CONFIGURATION_DATA_DIR);
        URI_MATCHER.addURI("com.talvono.gc.fairlady1.evox.providers", "config_values" + "/#", CONFIGURATION_DATA_ITEM);

        URI_MATCHER.addURI("com.talvono.gc.fairlady1.evox.providers", "conduit_participant_data", CONDUIT_PARTICIPANT_DATA_DIR);
        URI_MATCHER.addURI("com.talvono.gc.fairlady1.evox.providers", "conduit_participant_data" + "/#", CONDUIT_PARTICIPANT_DATA_ITEM);

        URI_MATCHER.addURI("com.talvono.gc.fairlady1.evox.providers", "app_tag_data", APP_TAG_DATA_DIR);
        URI_MATCHER.addURI("com.talvono.gc.fairlady1.evox.providers", "app_tag_data" + "/#", APP_TAG_DATA_ITEM);

        URI_MATCHER.addURI("com.talvono.gc.fairlady1.evox.providers", "capabilities", CAPABILITIES_DATA_DIR);
        URI_MATCHER.addURI("com.talvono.gc.fairlady1.evox.providers", "capabilities" + "/#", CAPABILITIES_DATA_ITEM);

        // Call log uses MULTIPLE_ROW and SINGLE_ROW names in place of DIR and ITEM.
        URI_MATCHER.addURI("com.talvono.gc.fairlady1.evox.providers", "calls", CALL_LOG_MULTIPLE_ROW);
        URI_MATCHER.addURI("com.talvono.gc.fairlady1.evox.providers", "calls" + "/#", CALL_LOG_SINGLE_ROW);

        URI_MATCHER.addURI("com.talvono.gc.fairlady1.evox.providers", "notification", NOTIFICATION_DATA_DIR);
        URI_MATCHER.addURI("com.talvono.gc.fairlady1.evox.providers", "notification" + "/#", NOTIFICATION_DATA_ITEM);

        URI_MATCHER.addURI("com.talvono.gc.fairlady1.evox.providers", "user_profile", USER_PROFILE_DATA_DIR);
        URI_MATCHER.addURI("com.talvono.gc.fairlady1.evox.providers", "user_profile" + "/#", USER_PROFILE_DATA_ITEM);

        URI_MATCHER.addURI("com.talvono.gc.fairlady1.evox.providers", "cloud_directory", CLOUD_DIRECTORY_DATA_DIR);
        URI_MATCHER.addURI("com.talvono.gc.fairlady1.evox.providers", "cloud_directory" + "/#", CLOUD_DIRECTORY_DATA_ITEM);

        // Join paths are separate tables to the matcher, each with its own dir and item codes.
        URI_MATCHER.addURI("com.talvono.gc.fairlady1.evox.providers", "cloud_directory_join_branch", CLOUD_DIRECTORY_DATA_DIR_JOIN_BRANCH);
        URI_MATCHER.addURI("com.talvono.gc.fairlady1.evox.providers", "cloud_directory_join_branch" + "/#", CLOUD_DIRECTORY_DATA_ITEM_JOIN_BRANCH);

        URI_MATCHER.addURI("com.talvono.gc.fairlady1.evox.providers", "preferences_data", PREFERENCES_DATA_DIR);
        URI_MATCHER.addURI("com.talvono.gc.fairlady1.evox.providers", "preferences_data" + "/#", PREFERENCES_DATA_ITEM);

        URI_MATCHER.addURI("com.talvono.gc.fairlady1.evox.providers", "contact_detail", CONTACT_DETAIL_DATA_DIR);
        URI_MATCHER.addURI("com.talvono.gc.fairlady1.evox.providers", "contact_detail" + "/#", CONTACT_DETAIL_DATA_ITEM);

        // Same path as SettingData.CONTENT_DIRECTORY and TABLE_NAME.
        URI_MATCHER.addURI("com.talvono.gc.fairlady1.evox.providers", "all_setting", SETTING_DATA_DIR);
        URI_MATCHER.addURI("com.talvono.gc.fairlady1.evox.providers", "all_setting" + "/#", SETTING_DATA_ITEM);

        // Group codes are not in registration order: group uses 13001/13002, join branch uses
        // 13005/13006, and branch uses 13003/13004. Every code must stay unique.
        URI_MATCHER.addURI("com.talvono.gc.fairlady1.evox.providers", "all_group", GROUP_DATA_DIR);
        URI_MATCHER.addURI("com.talvono.gc.fairlady1.evox.providers", "all_group" + "/#", GROUP_DATA_ITEM);

        URI_MATCHER.addURI("com.talvono.gc.fairlady1.evox.providers", "all_group_join_branch", GROUP_DATA_DIR_JOIN_BRANCH);
        URI_MATCHER.addURI("com.talvono.gc.fairlady1.evox.providers", "all_group_join_branch" + "/#", GROUP_DATA_ITEM_JOIN_BRANCH);

        // Branch takes 13003/13004 inside the group range.
        URI_MATCHER.addURI("com.talvono.gc.fairlady1.evox.providers", "all_branch", BRANCH_DATA_DIR);
        URI_MATCHER.addURI("com.talvono.gc.fairlady1.evox.providers", "all_branch" + "/#", BRANCH_DATA_ITEM);
    }
}

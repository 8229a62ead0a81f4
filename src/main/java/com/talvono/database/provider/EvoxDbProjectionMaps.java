/*
 * Builds, once when the class is first initialized, a set of static string-to-string maps, one for
 * each table or joined query, that pair every column name a caller may request with the column
 * expression to use for it. Most maps are written out entry by entry as identities, so a name
 * passes through unchanged. The configuration and provisioning maps instead qualify each value
 * with a source name for a two-source join. Four maps are filled by loops over column arrays held
 * by CloudDirectoryData, EvoxBranchData and EvoxGroupData, two of them through those classes'
 * fullColName helpers, so their contents follow whatever those arrays declare. Each map is filled
 * by the static block right after its field, and Java runs these blocks in textual order.
 */
package com.talvono.database.provider;

import com.talvono.database.model.CloudDirectoryData;
import com.talvono.database.model.branch.EvoxBranchData;
import com.talvono.database.model.group.EvoxGroupData;

import java.util.HashMap;

/**
 * A class holding the projection maps used by the tables of the database
 *
 */
public final class EvoxDbProjectionMaps
{
    /**
     * This is the only constructor and it is private, and the class is final, so no instance or
     * subclass can exist. Every member is static and needs no object.
     */
    private EvoxDbProjectionMaps() { }

    ////
    //begins projection maps
    ////
    protected final static HashMap<String, String>  CONDUIT_DATA_PROJECTION_MAP                      = new HashMap<String, String>();
    /**
     * Fills the conduit map with 11 identity entries. The static block must stay below the field
     * declaration, because Java rejects a block that calls put on a static field by its simple
     * name before that field is declared.
     */
    static
    {
        // Each put maps a requested name to itself, so a lookup of "subject" yields "subject"
        // unchanged. A name that is absent from the map makes get return null, and how that null
        // is handled is decided where the map is used.
        CONDUIT_DATA_PROJECTION_MAP.put("_id",                                                       "_id");
        CONDUIT_DATA_PROJECTION_MAP.put("conduit_id",                                                "conduit_id");
        CONDUIT_DATA_PROJECTION_MAP.put("app_tag",                                                   "app_tag");
        CONDUIT_DATA_PROJECTION_MAP.put("subject",                                                   "subject");
        CONDUIT_DATA_PROJECTION_MAP.put("conference_uri",                                            "conference_uri");
        CONDUIT_DATA_PROJECTION_MAP.put("chat_id",                                                   "chat_id");
        CONDUIT_DATA_PROJECTION_MAP.put("is_multiparty",                                             "is_multiparty");
        CONDUIT_DATA_PROJECTION_MAP.put("is_admin",                                                  "is_admin");
        CONDUIT_DATA_PROJECTION_MAP.put("is_multiparty_conduit_closed",                              "is_multiparty_conduit_closed");
        CONDUIT_DATA_PROJECTION_MAP.put("multiparty_conduit_type",                                   "multiparty_conduit_type");
        CONDUIT_DATA_PROJECTION_MAP.put("features",                                                  "features");
    }

    /**
     * Three identity entries: _id, enabled and uid. Like every map here, the field is final only
     * as a reference, so entries can still be added or replaced later. Because the class is final,
     * protected access amounts to package access.
     */
    protected final static HashMap<String, String>  ACCOUNTS_DATA_PROJECTION_MAP                     = new HashMap<String, String>();
    static
    {
        ACCOUNTS_DATA_PROJECTION_MAP.put("_id",                                                      "_id");
        ACCOUNTS_DATA_PROJECTION_MAP.put("enabled",                                                  "enabled");
        ACCOUNTS_DATA_PROJECTION_MAP.put("uid",                                                      "uid");
    }
    
    /**
     * Identity map with 22 entries: seven named columns, data_type among them, followed by the
     * numbered columns data1 through data15. Each numbered column needs its own put, so a new
     * data16 column would also need a new line here.
     */
    protected final static HashMap<String, String>  EVOX_ACCOUNTS_DATA_PROJECTION_MAP                     = new HashMap<String, String>();
    static
    {
        EVOX_ACCOUNTS_DATA_PROJECTION_MAP.put("_id",                                                 "_id");
        EVOX_ACCOUNTS_DATA_PROJECTION_MAP.put("account",                                             "account");
        EVOX_ACCOUNTS_DATA_PROJECTION_MAP.put("pwd",                                                 "pwd");
        EVOX_ACCOUNTS_DATA_PROJECTION_MAP.put("userName",                                            "userName");
        EVOX_ACCOUNTS_DATA_PROJECTION_MAP.put("apiKey",                                              "apiKey");
        EVOX_ACCOUNTS_DATA_PROJECTION_MAP.put("status",                                              "status");
        EVOX_ACCOUNTS_DATA_PROJECTION_MAP.put("data_type",                                           "data_type");
        EVOX_ACCOUNTS_DATA_PROJECTION_MAP.put("data1",                                               "data1");
        EVOX_ACCOUNTS_DATA_PROJECTION_MAP.put("data2",                                               "data2");
        EVOX_ACCOUNTS_DATA_PROJECTION_MAP.put("data3",                                               "data3");
        EVOX_ACCOUNTS_DATA_PROJECTION_MAP.put("data4",                                               "data4");
        EVOX_ACCOUNTS_DATA_PROJECTION_MAP.put("data5",                                               "data5");
        EVOX_ACCOUNTS_DATA_PROJECTION_MAP.put("data6",                                               "data6");
        EVOX_ACCOUNTS_DATA_PROJECTION_MAP.put("data7",                                               "data7");
        EVOX_ACCOUNTS_DATA_PROJECTION_MAP.put("data8",                                               "data8");
        EVOX_ACCOUNTS_DATA_PROJECTION_MAP.put("data9",                                               "data9");
        EVOX_ACCOUNTS_DATA_PROJECTION_MAP.put("data10",                                              "data10");
        EVOX_ACCOUNTS_DATA_PROJECTION_MAP.put("data11",                                              "data11");
        EVOX_ACCOUNTS_DATA_PROJECTION_MAP.put("data12",                                              "data12");
        EVOX_ACCOUNTS_DATA_PROJECTION_MAP.put("data13",                                              "data13");
        EVOX_ACCOUNTS_DATA_PROJECTION_MAP.put("data14",                                              "data14");
        EVOX_ACCOUNTS_DATA_PROJECTION_MAP.put("data15",                                              "data15");
    }

    /**
     * Five entries whose values are qualified with a source name. For example, a request for "key"
     * becomes "provisioning.key" and a request for "account_name" becomes
     * "accountQuery.account_name". The query these values are placed into must expose the two
     * sources under exactly those names.
     */
    protected final static HashMap<String, String>  CONFIGURATION_DATA_PROJECTION_MAP                = new HashMap<String, String>();
    static
    {
        // columns are prefixed with their table name as this query is a join of two tables
        CONFIGURATION_DATA_PROJECTION_MAP.put("_id",                                                 "provisioning._id");
        // account_name is the only column taken from accountQuery. Qualifying every other value,
        // _id included, means the generated SQL never depends on an unqualified name resolving to
        // just one side of the join.
        CONFIGURATION_DATA_PROJECTION_MAP.put("account_name",                                        "accountQuery.account_name");
        CONFIGURATION_DATA_PROJECTION_MAP.put("key",                                                 "provisioning.key");
        CONFIGURATION_DATA_PROJECTION_MAP.put("value",                                               "provisioning.value");
        CONFIGURATION_DATA_PROJECTION_MAP.put("scope",                                               "provisioning.scope");
    }

    /**
     * Covers the same join as the configuration map and adds two provisioning columns, account_id
     * and type, for seven entries. The five shared keys map to identical values in both maps, so a
     * change to one of them should be mirrored in the other.
     */
    protected final static HashMap<String, String>  PROVISIONING_DATA_PROJECTION_MAP                = new HashMap<String, String>();
    static
    {
        // columns are prefixed with their table name as this query is a join of two tables
        PROVISIONING_DATA_PROJECTION_MAP.put("_id",                                                  "provisioning._id");
        PROVISIONING_DATA_PROJECTION_MAP.put("account_name",                                         "accountQuery.account_name");
        // account_id is read from the provisioning side and not from accountQuery, so the
        // expression is provisioning.account_id.
        PROVISIONING_DATA_PROJECTION_MAP.put("account_id",                                           "provisioning.account_id");
        PROVISIONING_DATA_PROJECTION_MAP.put("key",                                                  "provisioning.key");
        PROVISIONING_DATA_PROJECTION_MAP.put("value",                                                "provisioning.value");
        PROVISIONING_DATA_PROJECTION_MAP.put("scope",                                                "provisioning.scope");
        PROVISIONING_DATA_PROJECTION_MAP.put("type",                                                 "provisioning.type");
    }
    
    ////
    // begin conduit participant
    ////
    
    protected final static HashMap<String, String>  PARTICIPANT_DATA_PROJECTION_MAP                 = new HashMap<String, String>();
    /**
     * Seven identity entries. Every key here also appears in the combined conduit-participant map
     * below.
     */
    static
    {
        PARTICIPANT_DATA_PROJECTION_MAP.put("_id",                                                   "_id");
        PARTICIPANT_DATA_PROJECTION_MAP.put("conduit_row_id",                                        "conduit_row_id");
        PARTICIPANT_DATA_PROJECTION_MAP.put("comparable_address",                                    "comparable_address");
        PARTICIPANT_DATA_PROJECTION_MAP.put("address",                                               "address");
        PARTICIPANT_DATA_PROJECTION_MAP.put("alias",                                                 "alias");
        PARTICIPANT_DATA_PROJECTION_MAP.put("admin_capable",                                         "admin_capable");
        // Keys are matched exactly, so callers must request participant_availabilty in this very
        // spelling, and the combined map repeats it the same way.
        PARTICIPANT_DATA_PROJECTION_MAP.put("participant_availabilty",                               "participant_availabilty");
    }
    
    /**
     * Union of the conduit and participant maps. The 11 conduit keys and 7 participant keys share
     * _id, which gives 17 entries. Unlike in the configuration and provisioning maps, the values
     * carry no table prefix, so each name reaches the query unqualified. The entries are typed out
     * again rather than copied from the two maps above, so a column added to either of those must
     * also be added here by hand.
     */
    protected final static HashMap<String, String>  CONDUIT_PARTICIPANT_DATA_PROJECTION_MAP         = new HashMap<String, String>();
    static
    {
        // _id appears once even though both source maps have it. A second put with the same key
        // would only replace the value, so a HashMap can never hold two entries for one name.
        CONDUIT_PARTICIPANT_DATA_PROJECTION_MAP.put("_id",                                           "_id");
        CONDUIT_PARTICIPANT_DATA_PROJECTION_MAP.put("comparable_address",                            "comparable_address");
        CONDUIT_PARTICIPANT_DATA_PROJECTION_MAP.put("address",                                       "address");
        CONDUIT_PARTICIPANT_DATA_PROJECTION_MAP.put("alias",                                         "alias");
       
        // Conduit columns in the same order as in the conduit map, with features placed at the end
        // below. HashMap keeps no insertion order, so this grouping only helps readers.
        CONDUIT_PARTICIPANT_DATA_PROJECTION_MAP.put("conduit_id",                                    "conduit_id");
        CONDUIT_PARTICIPANT_DATA_PROJECTION_MAP.put("app_tag",                                       "app_tag");
        CONDUIT_PARTICIPANT_DATA_PROJECTION_MAP.put("subject",                                       "subject");
        CONDUIT_PARTICIPANT_DATA_PROJECTION_MAP.put("conference_uri",                                "conference_uri");
        CONDUIT_PARTICIPANT_DATA_PROJECTION_MAP.put("chat_id",                                       "chat_id");
        CONDUIT_PARTICIPANT_DATA_PROJECTION_MAP.put("is_multiparty",                                 "is_multiparty");
        CONDUIT_PARTICIPANT_DATA_PROJECTION_MAP.put("is_admin",                                      "is_admin");
        CONDUIT_PARTICIPANT_DATA_PROJECTION_MAP.put("is_multiparty_conduit_closed",                  "is_multiparty_conduit_closed");
        CONDUIT_PARTICIPANT_DATA_PROJECTION_MAP.put("multiparty_conduit_type",                       "multiparty_conduit_type");

        // These are the remaining participant columns, followed by features from the conduit set.
        // With this line the union is complete.
        CONDUIT_PARTICIPANT_DATA_PROJECTION_MAP.put("conduit_row_id",                                "conduit_row_id");
        CONDUIT_PARTICIPANT_DATA_PROJECTION_MAP.put("admin_capable",                                 "admin_capable");
        CONDUIT_PARTICIPANT_DATA_PROJECTION_MAP.put("participant_availabilty",                       "participant_availabilty");
        CONDUIT_PARTICIPANT_DATA_PROJECTION_MAP.put("features",                                      "features");
    }

    /**
     * Four identity entries: _id, app_package_name, app_tag and enabled.
     */
    protected final static HashMap<String, String>  APP_TAG_DATA_PROJECTION_MAP                     = new HashMap<String, String>();
    static
    {
        APP_TAG_DATA_PROJECTION_MAP.put("_id",                                                       "_id");
        APP_TAG_DATA_PROJECTION_MAP.put("app_package_name",                                          "app_package_name");
        APP_TAG_DATA_PROJECTION_MAP.put("app_tag",                                                   "app_tag");
        APP_TAG_DATA_PROJECTION_MAP.put("enabled",                                                   "enabled");
    }

    /**
     * Sixteen identity entries: _id, contact_comparable_address, twelve capability columns, then
     * automata and timestamp.
     */
    protected final static HashMap<String, String>  CAPABILITIES_DATA_PROJECTION_MAP                = new HashMap<String, String>();
    static
    {
        CAPABILITIES_DATA_PROJECTION_MAP.put("_id",                                                  "_id");
        CAPABILITIES_DATA_PROJECTION_MAP.put("contact_comparable_address",                           "contact_comparable_address");
        CAPABILITIES_DATA_PROJECTION_MAP.put("capability_ip_voice_call",                             "capability_ip_voice_call");
        CAPABILITIES_DATA_PROJECTION_MAP.put("capability_ip_video_call",                             "capability_ip_video_call");
        CAPABILITIES_DATA_PROJECTION_MAP.put("capability_image_sharing",                             "capability_image_sharing");
        CAPABILITIES_DATA_PROJECTION_MAP.put("capability_video_sharing",                             "capability_video_sharing");
        CAPABILITIES_DATA_PROJECTION_MAP.put("capability_video_share_without_call",                  "capability_video_share_without_call");
        CAPABILITIES_DATA_PROJECTION_MAP.put("capability_im_session",                                "capability_im_session");
        CAPABILITIES_DATA_PROJECTION_MAP.put("capability_file_transfer",                             "capability_file_transfer");
        CAPABILITIES_DATA_PROJECTION_MAP.put("capability_geoloc_push",                               "capability_geoloc_push");
        // The key is spelled capbillity, unlike the keys around it. Requests must use exactly this
        // string, because a lookup of capability_geoloc_pull would miss and return null.
        CAPABILITIES_DATA_PROJECTION_MAP.put("capbillity_geoloc_pull",                               "capbillity_geoloc_pull");
        CAPABILITIES_DATA_PROJECTION_MAP.put("capability_cmcc_group_management",                     "capability_cmcc_group_management");
        CAPABILITIES_DATA_PROJECTION_MAP.put("capability_cmcc_burn_after_read",                      "capability_cmcc_burn_after_read");
        CAPABILITIES_DATA_PROJECTION_MAP.put("capability_extensions",                                "capability_extensions");
        CAPABILITIES_DATA_PROJECTION_MAP.put("automata",                                             "automata");
        CAPABILITIES_DATA_PROJECTION_MAP.put("timestamp",                                            "timestamp");
    }

    /**
     * Eighteen identity entries: thirteen named columns from _id through photo_uri, then data1
     * through data5.
     */
    protected final static HashMap<String, String>  CALL_LOG_DATA_PROJECTION_MAP                    = new HashMap<String, String>();
    static
    {
        CALL_LOG_DATA_PROJECTION_MAP.put("_id",                                                      "_id");
        CALL_LOG_DATA_PROJECTION_MAP.put("number",                                                   "number");
        CALL_LOG_DATA_PROJECTION_MAP.put("date",                                                     "date");
        CALL_LOG_DATA_PROJECTION_MAP.put("duration",                                                 "duration");
        CALL_LOG_DATA_PROJECTION_MAP.put("new",                                                      "new");
        CALL_LOG_DATA_PROJECTION_MAP.put("call_type",                                                "call_type");
        CALL_LOG_DATA_PROJECTION_MAP.put("name",                                                     "name");
        CALL_LOG_DATA_PROJECTION_MAP.put("numbertype",                                               "numbertype");
        CALL_LOG_DATA_PROJECTION_MAP.put("numberlabel",                                              "numberlabel");
        CALL_LOG_DATA_PROJECTION_MAP.put("video",                                                    "video");
        CALL_LOG_DATA_PROJECTION_MAP.put("source_type",                                              "source_type");
        CALL_LOG_DATA_PROJECTION_MAP.put("source_key",                                               "source_key");
        CALL_LOG_DATA_PROJECTION_MAP.put("photo_uri",                                                "photo_uri");
        CALL_LOG_DATA_PROJECTION_MAP.put("data1",                                                    "data1");
        CALL_LOG_DATA_PROJECTION_MAP.put("data2",                                                    "data2");
        CALL_LOG_DATA_PROJECTION_MAP.put("data3",                                                    "data3");
        CALL_LOG_DATA_PROJECTION_MAP.put("data4",                                                    "data4");
        CALL_LOG_DATA_PROJECTION_MAP.put("data5",                                                    "data5");
    }
    
    /**
     * Twenty-two identity entries: seven named columns, ten param columns from paramone to
     * paramten, and data1 through data5.
     */
    protected final static HashMap<String, String>  NOTIFICATION_DATA_PROJECTION_MAP                = new HashMap<String, String>();
    static
    {
        NOTIFICATION_DATA_PROJECTION_MAP.put("_id",                                                  "_id");
        NOTIFICATION_DATA_PROJECTION_MAP.put("date",                                                 "date");
        NOTIFICATION_DATA_PROJECTION_MAP.put("type",                                                 "type");
        NOTIFICATION_DATA_PROJECTION_MAP.put("read",                                                 "read");
        NOTIFICATION_DATA_PROJECTION_MAP.put("message",                                              "message");
        NOTIFICATION_DATA_PROJECTION_MAP.put("reserve1",                                             "reserve1");
        NOTIFICATION_DATA_PROJECTION_MAP.put("reserve2",                                             "reserve2");
        // The param columns end in spelled-out words while the data columns end in digits. A key
        // built as "param" + 3 would therefore match nothing, and each param name has to be
        // written in full.
        NOTIFICATION_DATA_PROJECTION_MAP.put("paramone",                                             "paramone");
        NOTIFICATION_DATA_PROJECTION_MAP.put("paramtwo",                                             "paramtwo");
        NOTIFICATION_DATA_PROJECTION_MAP.put("paramthree",                                           "paramthree");
        NOTIFICATION_DATA_PROJECTION_MAP.put("paramfour",                                            "paramfour");
        NOTIFICATION_DATA_PROJECTION_MAP.put("paramfive",                                            "paramfive");
        NOTIFICATION_DATA_PROJECTION_MAP.put("paramsix",                                             "paramsix");
        NOTIFICATION_DATA_PROJECTION_MAP.put("paramseven",                                           "paramseven");
        NOTIFICATION_DATA_PROJECTION_MAP.put("parameight",                                           "parameight");
        NOTIFICATION_DATA_PROJECTION_MAP.put("paramnine",                                            "paramnine");
        NOTIFICATION_DATA_PROJECTION_MAP.put("paramten",                                             "paramten");
        NOTIFICATION_DATA_PROJECTION_MAP.put("data1",                                                "data1");
        NOTIFICATION_DATA_PROJECTION_MAP.put("data2",                                                "data2");
        NOTIFICATION_DATA_PROJECTION_MAP.put("data3",                                                "data3");
        NOTIFICATION_DATA_PROJECTION_MAP.put("data4",                                                "data4");
        NOTIFICATION_DATA_PROJECTION_MAP.put("data5",                                                "data5");
    }
    
    /**
     * Sixteen identity entries. The keys mix camelCase (userIdentity, profileIdentity, userName)
     * with snake_case, and lookups are case-sensitive, so each one must be requested exactly as
     * written.
     */
    protected final static HashMap<String, String>  USER_PROFILE_DATA_PROJECTION_MAP                = new HashMap<String, String>();
    static
    {
        USER_PROFILE_DATA_PROJECTION_MAP.put("_id",                                                  "_id");
        USER_PROFILE_DATA_PROJECTION_MAP.put("userIdentity",                                         "userIdentity");
        USER_PROFILE_DATA_PROJECTION_MAP.put("profileIdentity",                                      "profileIdentity");
        USER_PROFILE_DATA_PROJECTION_MAP.put("userName",                                             "userName");
        USER_PROFILE_DATA_PROJECTION_MAP.put("mobile",                                               "mobile");
        USER_PROFILE_DATA_PROJECTION_MAP.put("email",                                                "email");
        USER_PROFILE_DATA_PROJECTION_MAP.put("did_number",                                           "did_number");
        USER_PROFILE_DATA_PROJECTION_MAP.put("extension",                                            "extension");
        USER_PROFILE_DATA_PROJECTION_MAP.put("company",                                              "company");
        USER_PROFILE_DATA_PROJECTION_MAP.put("avatar",                                               "avatar");
        USER_PROFILE_DATA_PROJECTION_MAP.put("greeting",                                             "greeting");
        USER_PROFILE_DATA_PROJECTION_MAP.put("greeting_type",                                        "greeting_type");
        USER_PROFILE_DATA_PROJECTION_MAP.put("need_download_avatar",                                 "need_download_avatar");
        USER_PROFILE_DATA_PROJECTION_MAP.put("need_download_greeting",                               "need_download_greeting");
        USER_PROFILE_DATA_PROJECTION_MAP.put("not_accepting_call",                                   "not_accepting_call");
        USER_PROFILE_DATA_PROJECTION_MAP.put("directory_last_update",                                "directory_last_update");
    }

    protected final static HashMap<String, String>  CLOUD_DIRECTORY_DATA_PROJECTION_MAP            = new HashMap<String, String>();
    static
    {
        // Every element of CloudDirectoryData.EVOX_CONTACT_PROJECT becomes both key and value, so
        // adding a column to that array adds it here with no edit in this class. An empty array
        // leaves the map empty, and a repeated element collapses into one entry. Reading this
        // static array makes the JVM initialize CloudDirectoryData first if it has not been
        // initialized yet. A null array would throw here, and the JVM would report that as
        // ExceptionInInitializerError.
        for (int i = 0; i < CloudDirectoryData.EVOX_CONTACT_PROJECT.length; i++) {
            CLOUD_DIRECTORY_DATA_PROJECTION_MAP.put(CloudDirectoryData.EVOX_CONTACT_PROJECT[i],  CloudDirectoryData.EVOX_CONTACT_PROJECT[i]);
        }
    }

    protected final static HashMap<String, String>  CLOUD_DIRECTORY_DATA_JOIN_BRANCH_PROJECTION_MAP = new HashMap<String, String>();
        static
        {
            for (int i = 0; i < CloudDirectoryData.EVOX_CONTACT_PROJECT.length; i++) {
                // Both key and value come from CloudDirectoryData.fullColName applied to each
                // contact column, so lookups must use that same full form and not the bare column
                // name. Contact columns go in first, and branch columns follow in the loop below.
                CLOUD_DIRECTORY_DATA_JOIN_BRANCH_PROJECTION_MAP.put(CloudDirectoryData.fullColName(CloudDirectoryData.EVOX_CONTACT_PROJECT[i]),  CloudDirectoryData.fullColName(CloudDirectoryData.EVOX_CONTACT_PROJECT[i]));
            }
            // Branch columns from EvoxBranchData.EVOX_BRANCH_PROJECT pass through EvoxBranchData's
            // own fullColName. If that result ever equals a string already added from the contact
            // loop, this later put overwrites the earlier entry, because HashMap keeps one value
            // per key.
            for (int i = 0; i < EvoxBranchData.EVOX_BRANCH_PROJECT.length; i++) {
                CLOUD_DIRECTORY_DATA_JOIN_BRANCH_PROJECTION_MAP.put(EvoxBranchData.fullColName(EvoxBranchData.EVOX_BRANCH_PROJECT[i]),  EvoxBranchData.fullColName(EvoxBranchData.EVOX_BRANCH_PROJECT[i]));
            }
        }

    /**
     * Four identity entries: _id, module, created and updated.
     */
    protected final static HashMap<String, String> PREFERENCES_MODULE_MAP    = new HashMap<String, String>();
    static
    {
        PREFERENCES_MODULE_MAP.put("_id",                                                               "_id");
        PREFERENCES_MODULE_MAP.put("module",                                                            "module");
        PREFERENCES_MODULE_MAP.put("created",                                                           "created");
        PREFERENCES_MODULE_MAP.put("updated",                                                           "updated");
    }

    /**
     * Six identity entries. _id, created and updated also occur in the module map above, and each
     * map keeps its own separate copy of them.
     */
    protected final static HashMap<String, String> PREFERENCES_DATA_MAP = new HashMap<String, String>();
    static
    {
        PREFERENCES_DATA_MAP.put("_id",                                                                 "_id");
        PREFERENCES_DATA_MAP.put("key",                                                                 "key");
        PREFERENCES_DATA_MAP.put("value",                                                               "value");
        PREFERENCES_DATA_MAP.put("module_id",                                                           "module_id");
        PREFERENCES_DATA_MAP.put("created",                                                             "created");
        PREFERENCES_DATA_MAP.put("updated",                                                             "updated");
    }
    
    /**
     * Nineteen identity entries: _id, account_name, ou_id and data_type, then data1 through
     * data15. This is the same numbered range as the evox accounts map.
     */
    protected final static HashMap<String, String>  CONTACT_DETAIL_DATA_PROJECTION_MAP            = new HashMap<String, String>();
    static
    {
        CONTACT_DETAIL_DATA_PROJECTION_MAP.put("_id",                                                   "_id");
        CONTACT_DETAIL_DATA_PROJECTION_MAP.put("account_name",                                          "account_name");
        CONTACT_DETAIL_DATA_PROJECTION_MAP.put("ou_id",                                                 "ou_id");
        CONTACT_DETAIL_DATA_PROJECTION_MAP.put("data_type",                                             "data_type");
        CONTACT_DETAIL_DATA_PROJECTION_MAP.put("data1",                                                 "data1");
        CONTACT_DETAIL_DATA_PROJECTION_MAP.put("data2",                                                 "data2");
        CONTACT_DETAIL_DATA_PROJECTION_MAP.put("data3",                                                 "data3");
        CONTACT_DETAIL_DATA_PROJECTION_MAP.put("data4",                                                 "data4");
        CONTACT_DETAIL_DATA_PROJECTION_MAP.put("data5",                                                 "data5");
        CONTACT_DETAIL_DATA_PROJECTION_MAP.put("data6",                                                 "data6");
        CONTACT_DETAIL_DATA_PROJECTION_MAP.put("data7",                                                 "data7");
        CONTACT_DETAIL_DATA_PROJECTION_MAP.put("data8",                                                 "data8");
        CONTACT_DETAIL_DATA_PROJECTION_MAP.put("data9",                                                 "data9");
        CONTACT_DETAIL_DATA_PROJECTION_MAP.put("data10",                                                "data10");
        CONTACT_DETAIL_DATA_PROJECTION_MAP.put("data11",                                                "data11");
        CONTACT_DETAIL_DATA_PROJECTION_MAP.put("data12",                                                "data12");
        CONTACT_DETAIL_DATA_PROJECTION_MAP.put("data13",                                                "data13");
        CONTACT_DETAIL_DATA_PROJECTION_MAP.put("data14",                                                "data14");
        CONTACT_DETAIL_DATA_PROJECTION_MAP.put("data15",                                                "data15");
    }
    
    /**
     * Fourteen identity entries: four named columns, then data1 through data10. The range stops at
     * data10, so get returns null for data11 and any higher number.
     */
    protected final static HashMap<String, String>  SETTING_DATA_PROJECTION_MAP            = new HashMap<String, String>();
    static
    {
        SETTING_DATA_PROJECTION_MAP.put("_id",                                             "_id");
        SETTING_DATA_PROJECTION_MAP.put("user_id",                                         "user_id");
        SETTING_DATA_PROJECTION_MAP.put("ou_id",                                           "ou_id");
        SETTING_DATA_PROJECTION_MAP.put("data_type",                                       "data_type");
        SETTING_DATA_PROJECTION_MAP.put("data1",                                           "data1");
        SETTING_DATA_PROJECTION_MAP.put("data2",                                           "data2");
        SETTING_DATA_PROJECTION_MAP.put("data3",                                           "data3");
        SETTING_DATA_PROJECTION_MAP.put("data4",                                           "data4");
        SETTING_DATA_PROJECTION_MAP.put("data5",                                           "data5");
        SETTING_DATA_PROJECTION_MAP.put("data6",                                           "data6");
        SETTING_DATA_PROJECTION_MAP.put("data7",                                           "data7");
        SETTING_DATA_PROJECTION_MAP.put("data8",                                           "data8");
       SETTING_DATA_PROJECTION_MAP.put("data9",                                            "data9");
       SETTING_DATA_PROJECTION_MAP.put("data10",                                           "data10");
    }

    protected final static HashMap<String, String>  GROUP_DATA_PROJECTION_MAP            = new HashMap<String, String>();
    static
    {
        // The group map is built the same way as the cloud directory map, with each element of
        // EvoxGroupData.EVOX_GROUP_PROJECT serving as both key and value. Its contents therefore
        // change whenever that array changes.
        for (int i = 0; i < EvoxGroupData.EVOX_GROUP_PROJECT.length; i++) {
            GROUP_DATA_PROJECTION_MAP.put(EvoxGroupData.EVOX_GROUP_PROJECT[i],  EvoxGroupData.EVOX_GROUP_PROJECT[i]);
        }
    }

    protected final static HashMap<String, String>  GROUP_DATA_JOIN_BRANCH_PROJECTION_MAP = new HashMap<String, String>();
    static
    {
        for(int i = 0; i < EvoxGroupData.EVOX_GROUP_PROJECT.length; i++)
        {
            // Group columns pass through EvoxGroupData.fullColName for both key and value, so
            // lookups need the full form here as well. This loop runs before the branch loop
            // below.
            GROUP_DATA_JOIN_BRANCH_PROJECTION_MAP.put(EvoxGroupData.fullColName(EvoxGroupData.EVOX_GROUP_PROJECT[i]),  EvoxGroupData.fullColName(EvoxGroupData.EVOX_GROUP_PROJECT[i]));
        }
        for(int i = 0; i < EvoxBranchData.EVOX_BRANCH_PROJECT.length; i++)
        {
            // This branch loop reads the same array through the same helper as the branch loop in
            // the cloud directory join map, so both join maps always receive identical branch
            // entries. A later duplicate key replaces an earlier group entry.
            GROUP_DATA_JOIN_BRANCH_PROJECTION_MAP.put(EvoxBranchData.fullColName(EvoxBranchData.EVOX_BRANCH_PROJECT[i]),  EvoxBranchData.fullColName(EvoxBranchData.EVOX_BRANCH_PROJECT[i]));
        }
    }

    /**
     * Seventeen identity entries: five named columns, then data1 through data12. This list is
     * written out here and does not depend on EvoxBranchData.EVOX_BRANCH_PROJECT, which the join
     * maps use. A change to the branch columns may therefore need edits in both places.
     */
    protected final static HashMap<String, String>  BRANCH_DATA_PROJECTION_MAP            = new HashMap<String, String>();
    static
    {
        BRANCH_DATA_PROJECTION_MAP.put("_id",                                              "_id");
        BRANCH_DATA_PROJECTION_MAP.put("user_id",                                          "user_id");
        BRANCH_DATA_PROJECTION_MAP.put("branch_id",                                        "branch_id");
        BRANCH_DATA_PROJECTION_MAP.put("ou_id",                                            "ou_id");
        BRANCH_DATA_PROJECTION_MAP.put("data_type",                                        "data_type");
        BRANCH_DATA_PROJECTION_MAP.put("data1",                                            "data1");
        BRANCH_DATA_PROJECTION_MAP.put("data2",                                            "data2");
        BRANCH_DATA_PROJECTION_MAP.put("data3",                                            "data3");
        BRANCH_DATA_PROJECTION_MAP.put("data4",                                            "data4");
        BRANCH_DATA_PROJECTION_MAP.put("data5",                                            "data5");
        BRANCH_DATA_PROJECTION_MAP.put("data6",                                            "data6");
        BRANCH_DATA_PROJECTION_MAP.put("data7",                                            "data7");
        BRANCH_DATA_PROJECTION_MAP.put("data8",                                            "data8");
        BRANCH_DATA_PROJECTION_MAP.put("data9",                                            "data9");
        BRANCH_DATA_PROJECTION_MAP.put("data10",                                           "data10");
        BRANCH_DATA_PROJECTION_MAP.put("data11",                                           "data11");
        BRANCH_DATA_PROJECTION_MAP.put("data12",                                           "data12");
    }

}

/*
 * Defines string constants that name Android intent actions, intent extras and service-bind
 * actions, shared so that senders and receivers in separate modules use identical strings. The
 * class only holds values and cannot be instantiated. Most values share one package-style prefix
 * followed by a module segment such as app, provisioning, ica, im or contacts. Because every field
 * is a static final String initialised with a literal, Java inlines these values into the classes
 * that use them. Changing a value therefore takes effect only after those classes are recompiled,
 * and any manifest or other component matching the old string will stop matching.
 */
package com.talvono.shared.utils;

public final class SharedIntents {
    /**
     * The private constructor blocks instantiation, so the constants are reached only through the
     * class name.
     */
    private SharedIntents() {
    }

    /**
     * Action strings are matched exactly and case-sensitively against intent filters, so a
     * receiver declared elsewhere must carry this same text.
     */
    public static final String INTENT_ACTION_CLOUD_DIRECTORY_DOWNLOAD =
            "com.talvono.gc.fairlady1.app.ACTION_CLOUD_DIRECTORY_DOWNLOAD";
    public static final String INTENT_ACTION_NEED_DOWNLOAD_AVATAR =
            "com.talvono.gc.fairlady1.app.ACTION_NEED_DOWNLOAD_AVATAR";

    /**
     * Upload and download avatar actions differ only in one word of the value, so the two must be
     * kept distinct when copied into filters.
     */
    public static final String INTENT_ACTION_NEED_UPLOAD_AVATAR =
            "com.talvono.gc.fairlady1.app.ACTION_NEED_UPLOAD_AVATAR";

    public static final String INTENT_ACTION_NEED_DOWNLOAD_BROADCAST_MESSAGE =
            "com.talvono.gc.fairlady1.app.ACTION_NEED_DOWNLOAD_BROADCAST_MESSAGE";

    /**
     * This action and the three below it are the provisioning group; this first value sits under
     * the app segment while the others sit under the provisioning segment.
     */
    public static final String INTENT_ACTION_REPROVISION_ALARM_TRIGGER =
            "com.talvono.gc.fairlady1.app.ACTION_REPROVISION_ALARM_TRIGGER";

    public static final String INTENT_ACTION_RETRY_VALIDITY_STATUS =
            "com.talvono.gc.fairlady1.provisioning.ACTION_RETRY_VALIDITY_STATUS";

    public static final String INTENT_ACTION_PROVISION =
            "com.talvono.gc.fairlady1.provisioning.ACTION_PROVISION";

    /**
     * The value ends in ACTION_STOP rather than the constant's full name, so a search by the
     * constant's wording will not find it in manifests.
     */
    public static final String INTENT_ACTION_STOP_PROVISION_SERVICE =
            "com.talvono.gc.fairlady1.provisioning.ACTION_STOP";

    /**
     * Used as the action of an Intent passed to bind a service, not one that is broadcast or
     * started.
     */
    public static final String INTENT_BIND_PROVISION_SERVICE =
            "com.talvono.gc.fairlady1.provisioning.BIND_SERVICE";

    /**
     * This action starts the push-call group. The constants that follow it up to the call-end
     * action are extra keys carried with it.
     */
    public static final String INTENT_AUDIO_PUSH_CALL =
            "com.talvono.gc.fairlady1.intent.action.PUSH_CALL";
    /**
     * Although these are extra keys rather than actions, their values keep the same intent.action
     * prefix as the push-call action. They must match exactly on both the putExtra and the get
     * side.
     */
    public static final String INTENT_EXTRA_AUDIO_PUSH_CALL_CX_CONTACT_ID =
            "com.talvono.gc.fairlady1.intent.action.PUSH_CALL_CX_CONTACT_ID";
    public static final String INTENT_EXTRA_AUDIO_PUSH_CALL_NAME_SOURCE_HIT =
            "com.talvono.gc.fairlady1.intent.action.PUSH_CALL_NAME_SOURCE_HIT";
    public static final String INTENT_EXTRA_AUDIO_PUSH_CALL_PROFILE_IMAGE =
            "com.talvono.gc.fairlady1.intent.action.PUSH_CALL_PROFILE_IMAGE";
    public static final String INTENT_EXTRA_AUDIO_PUSH_CALL_CALLEE_NUMBER =
            "com.talvono.gc.fairlady1.intent.action.PUSH_CALL_CALLEE_NUMBER";
    public static final String INTENT_EXTRA_AUDIO_PUSH_CALL_CALLER_NUMBER =
            "com.talvono.gc.fairlady1.intent.action.PUSH_CALL_CALLER_NUMBER";

    /**
     * Each trailing tag comment pairs an extra key with a sample of the tagged field it carries.
     * The extra itself is still read by its full key string.
     */
    public static final String INTENT_EXTRA_AUDIO_PUSH_CALL_BRIDGED =
            "com.talvono.gc.fairlady1.intent.action.PUSH_CALL_BRIDGED"; // <C/BRIDGED="[YES]">>
    public static final String INTENT_EXTRA_AUDIO_PUSH_CALL_GROUP_EXT =
            "com.talvono.gc.fairlady1.intent.action.PUSH_CALL_GROUP_EXT"; // <C/GROUP_EXT="1010">
    public static final String INTENT_EXTRA_AUDIO_PUSH_CALL_BRANCH_GROUP_EXT =
            "com.talvono.gc.fairlady1.intent.action.PUSH_CALL_BRANCH_GROUP_EXT";
    // <C/BRANCH_GROUP_EXT="">
    public static final String INTENT_EXTRA_AUDIO_PUSH_CALL_AWC_INFO_CUSTOM_ID =
            "com.talvono.gc.fairlady1.intent.action.PUSH_CALL_AWC_INFO_CUSTOM_ID"; // <C/AWC_INFO_CUSTOM_ID="...">
    public static final String INTENT_EXTRA_AUDIO_PUSH_CALL_AWC_INFO_DISPLAY_NAME =
            "com.talvono.gc.fairlady1.intent.action.PUSH_CALL_AWC_INFO_DISPLAY_NAME"; // <C/AWC_INFO_DISPLAY_NAME="...">
    public static final String INTENT_EXTRA_AUDIO_PUSH_CALL_AWC_INFO_EMAIL_ADDR =
            "com.talvono.gc.fairlady1.intent.action.PUSH_CALL_AWC_INFO_EMAIL_ADDR"; // <C/AWC_INFO_EMAIL_ADDR="...">
    public static final String INTENT_EXTRA_AUDIO_PUSH_CALL_AWC_INFO_PHONE_NUMBER =
            "com.talvono.gc.fairlady1.intent.action.PUSH_CALL_AWC_INFO_PHONE_NUMBER"; // <C/AWC_INFO_PHONE_NUMBER="...">
    /**
     * The trailing note groups this branch id with the callee keys that follow it down to the
     * callee user id.
     */
    public static final String INTENT_EXTRA_AUDIO_PUSH_CALL_CALLEE_BRANCH_ID =
            "com.talvono.gc.fairlady1.intent.action.PUSH_CALL_CALLEE_BRANCH_ID"; // <C/CALLEE_BRANCH_ID="..."including all callee info below
    public static final String INTENT_EXTRA_AUDIO_PUSH_CALL_CALLEE_ACD_ID =
            "com.talvono.gc.fairlady1.intent.action.PUSH_CALL_CALLEE_ACD_ID"; // <C/CALLEE_ACD_ID="7">
    public static final String INTENT_EXTRA_AUDIO_PUSH_CALL_CALLEE_GROUP_ID =
            "com.talvono.gc.fairlady1.intent.action.PUSH_CALL_CALLEE_GROUP_ID"; // <C/CALLEE_GROUP_ID="19">
    public static final String INTENT_EXTRA_AUDIO_PUSH_CALL_CALLEE_TEAM_ID =
            "com.talvono.gc.fairlady1.intent.action.PUSH_CALL_CALLEE_TEAM_ID"; // <C/CALLEE_TEAM_ID="2">
    public static final String INTENT_EXTRA_AUDIO_PUSH_CALL_CALLEE_USER_ID =
            "com.talvono.gc.fairlady1.intent.action.PUSH_CALL_CALLEE_USER_ID"; // <C/CALLEE_USER_ID="ICAUSER...">
    /**
     * Caller-side keys mirror the callee keys above. Mixing the two sets up swaps who is shown as
     * calling and who as called.
     */
    public static final String INTENT_EXTRA_AUDIO_PUSH_CALL_CALLER_USER_ID =
            "com.talvono.gc.fairlady1.intent.action.PUSH_CALL_CALLER_USER_ID"; //<C/CALLER_USER_ID="ICAUSER...">
    public static final String INTENT_EXTRA_AUDIO_PUSH_CALL_CALLER_BRANCH_ID =
            "com.talvono.gc.fairlady1.intent.action.PUSH_CALL_CALLER_BRANCH_ID";// <C/CALLER_BRANCH_ID="...">
    public static final String INTENT_EXTRA_AUDIO_PUSH_CALL_BIZ_NAME =
            "com.talvono.gc.fairlady1.intent.action.PUSH_CALL_BIZ_NAME"; //<C/BIZ_NAME="biz_name">
    public static final String INTENT_EXTRA_AUDIO_PUSH_CALL_BIZ_CAT =
            "com.talvono.gc.fairlady1.intent.action.PUSH_CALL_BIZ_CAT"; //<C/BIZ_CAT="biz_category">
    public static final String INTENT_EXTRA_AUDIO_PUSH_CALL_BIZ_DESC =
            "com.talvono.gc.fairlady1.intent.action.PUSH_CALL_BIZ_DESC"; //<C/BIZ_DESC="It is a biz">
    public static final String INTENT_EXTRA_AUDIO_PUSH_CALL_SPAM_LEVEL =
            "com.talvono.gc.fairlady1.intent.action.PUSH_CALL_SPAM_LEVEL"; //<C/SPAM_LEVEL="3">
    public static final String INTENT_EXTRA_AUDIO_PUSH_CALL_SPAM_CAT =
            "com.talvono.gc.fairlady1.intent.action.PUSH_CALL_SPAM_CAT"; //<C/SPAM_CAT="spam_category">
    public static final String INTENT_EXTRA_AUDIO_PUSH_CALL_SPAM_ACTION =
            "com.talvono.gc.fairlady1.intent.action.PUSH_CALL_SPAM_ACTION"; //<C/SPAM_ACTION="3">
    public static final String INTENT_EXTRA_AUDIO_PUSH_CALL_ACTIVITY_ID =
            "com.talvono.gc.fairlady1.intent.action.PUSH_CALL_ACTIVITY_ID"; //<C/ACTIVITY_ID="aaa.bbb">
    public static final String INTENT_EXTRA_AUDIO_PUSH_CALL_ACD_ID =
            "com.talvono.gc.fairlady1.intent.action.PUSH_CALL_ACD_ID"; //<C/ACD_ID="9">


    /**
     * Ends a push call. It shares the push-call prefix but is a separate action, so a filter that
     * accepts only the start action will not receive it.
     */
    public static final String INTENT_AUDIO_PUSH_CALL_END =
            "com.talvono.gc.fairlady1.intent.action.PUSH_CALL_END";


    /**
     * CALL and DIAL are two separate actions under the same prefix. Neither equals the app-segment
     * dial action declared further down.
     */
    public static final String INTENT_AUDIO_CALL =
            "com.talvono.gc.fairlady1.intent.action.CALL";
    public static final String INTENT_AUDIO_DIAL =
            "com.talvono.gc.fairlady1.intent.action.DIAL";
    public static final String INTENT_AUDIO_CALL_RECORDING =
            "com.talvono.gc.fairlady1.intent.action.CALL_RECORDING";

    /**
     * The three bind actions differ only in their module segment (im, ica, contacts), so each
     * service is reached through its own action.
     */
    public static final String MCUE_SERVICE_IM_BIND_INTENT =
            "com.talvono.gc.fairlady1.im.service.BIND_TO_MCUE_SERVICE";
    public static final String MCUE_SERVICE_ICA_BIND_INTENT =
            "com.talvono.gc.fairlady1.ica.service.BIND_TO_MCUE_SERVICE";
    public static final String MCUE_SERVICE_CONTACTS_BIND_INTENT =
            "com.talvono.gc.fairlady1.contacts.service.BIND_TO_MCUE_SERVICE";

    public static final String MCUE_APP_SHUTDOWN_INTENT =
            "com.talvono.gc.fairlady1.app.SHUTDOWN_MCUE";

    /**
     * The on and off policy actions are two distinct strings, so a receiver that handles both must
     * list both in its filter.
     */
    public final static String MCUE_INTENT_SERVICE_INDICATOR_POLICY_ON =
            "com.talvono.gc.fairlady1.app.SERVICE_INDICATOR_POLICY_ON";
    public final static String MCUE_INTENT_SERVICE_INDICATOR_POLICY_OFF =
            "com.talvono.gc.fairlady1.app.SERVICE_INDICATOR_POLICY_OFF";

    public final static String MCUE_INTENT_ENABLE_JOYN_MASTER_SWITCH =
            "com.talvono.gc.fairlady1.app.ENABLE_JOYN_MASTER_SWITCH";
    public final static String MCUE_INTENT_JOYN_SETTINGS =
            "com.talvono.gc.fairlady1.app.JOYN_SETTINGS";

    public static final String MCUE_INTENT_PROVISIONING_JOYN_INCOMPLETE =
            "com.talvono.gc.fairlady1.app.PROVISIONING_JOYN_INCOMPLETE";

    public static final String MCUE_APP_BRANCH_FAMILY_UPDATE =
            "com.talvono.gc.fairlady1.app.BRANCH_FAMILY_UPDATE";

    /**
     * Unlike the app-segment about action declared further down, this value points under the im ui
     * segment, so the two abouts are not interchangeable.
     */
    public static final String MCUE_ABOUT_INTENT =
            "com.talvono.gc.fairlady1.im.ui.app.ABOUT";

    public static final String INTENT_BILLING_INFO =
            "com.talvono.gc.fairlady1.ica.action.BILLING_INFO";

    public static final String INTENT_ICA_CALL_SETTING_CHANGES =
            "com.talvono.gc.fairlady1.ica.ICA_CALL_SETTING_CHANGES";

    public static final String INTENT_SCREEN_MANAGER =
            "com.talvono.gc.fairlady1.ica.ui.SCREEN_MANAGER";

    /**
     * The contacts ui constants here name screens reached by action. The READ variants are
     * separate actions from their base ones.
     */
    public static final String INTENT_DIALER_TAB =
            "com.talvono.gc.fairlady1.contacts.ui.DIALER_TAB";
    public static final String INTENT_VIEW_HISTORY =
            "com.talvono.gc.fairlady1.contacts.ui.history.VIEW_HISTORY";
    public static final String INTENT_CALL_LOG =
            "com.talvono.gc.fairlady1.contacts.ui.RECENT_CALLS";
    public static final String INTENT_CALL_LOG_READ =
            "com.talvono.gc.fairlady1.contacts.ui.RECENT_CALLS_READ";
    public static final String INTENT_CONTACT_DEFAULT =
            "com.talvono.gc.fairlady1.contacts.ui.MAIN";
    public static final String INTENT_NOTIFICATION =
            "com.talvono.gc.fairlady1.contacts.ui.NOTIFICATIONS";
    public static final String INTENT_NOTIFICATION_READ =
            "com.talvono.gc.fairlady1.contacts.ui.NOTIFICATIONS_READ";
    public static final String INTENT_APP_NOTIFICATION =
            "com.talvono.gc.fairlady1.app.NOTIFICATION";
    /**
     * The value mixes capitals and underscores, and matching is case-sensitive, so it must be
     * copied exactly.
     */
    public static final String INTENT_TERMS_AND_CONDITIONS =
            "com.talvono.gc.fairlady1.app.Terms_And_Conditions";

    /**
     * This value uses the android.intent.action namespace rather than the shared prefix. Any
     * component filtering on that action string can therefore match it, not only this app's
     * modules.
     */
    public static final String INTENT_VIDEO_CALL =
            "android.intent.action.CALL_VIDEO";
    public static final String INTENT_CALL_EXAMPLE =
            "com.talvono.gc.fairlady1.contacts.ui.dialer.CALL_EXAMPLE";
    public static final String INTENT_CALL_SETTING =
            "com.talvono.gc.fairlady1.app.CALL_SETTINGS";
    /**
     * These constants use a mcudl segment. The display-only-phone extra key sits under an action
     * path, whereas the filter-text key below sits under an extra path.
     */
    public static final String SET_DISPLAY_ONLY_PHONE_ACTION =
            "com.talvono.gc.fairlady1.mcudl.contacts.action.SET_DISPLAY_ONLY_PHONE_ACTION";
    public static final String SET_DISPLAY_ONLY_PHONE_EXTRA_KEY =
            "com.talvono.gc.fairlady1.mcudl.contacts.action.SET_DISPLAY_ONLY_PHONE_EXTRA_KEY";
    public static final String FILTER_CONTACTS_ACTION =
            "com.talvono.gc.fairlady1.mcudl.contacts.action.FILTER_CONTACTS";
    public static final String FILTER_TEXT_EXTRA_KEY =
            "com.talvono.gc.fairlady1.mcudl.contacts.extra.FILTER_TEXT";
    public static final String LIST_CONTACTS_DEFAULT =
            "com.talvono.gc.fairlady1.mcudl.contacts.action.LIST_CONTACTS_DEFAULT";

    /**
     * This app-segment dial action is a different string from the audio DIAL action above, so a
     * receiver for one does not catch the other.
     */
    public static final String INTENT_APP_DIAL = "com.talvono.gc.fairlady1.app.DIAL";
    public static final String INTENT_GC_POINTS_RECHARGE = "com.talvono.gc.fairlady1.contacts.ui.billing.RECHARGE";
    public static final String INTENT_APP_SUPPORT = "com.talvono.gc.fairlady1.app.SUPPORT";
    public static final String INTENT_APP_ABOUT = "com.talvono.gc.fairlady1.app.ABOUT";

    /**
     * The pickup service and dismiss actions share the ica pickup segment and are matched
     * separately.
     */
    public static final String INTENT_ACTION_PICKUP_SERVICE = "com.talvono.gc.fairlady1.ica.pickup.PICKUP_SERVICE";
    public static final String INTENT_ACTION_PICKUP_DISMISS = "com.talvono.gc.fairlady1.ica.pickup.PICKUP_DISMISS";

    public static final String INTENT_SEND_FILE_TO = "com.talvono.gc.fairlady1.im.SEND_FILE_TO";

    public static final String INTENT_GC_SWITCH_ACCOUNT = "com.talvono.gc.fairlady1.app.ACTION_SWITCH_ACCOUNT";

    /**
     * These two extra keys are short and unprefixed, so they can collide with identically named
     * extras put by other code on the same Intent.
     */
    public static final String INTENT_EXTAR_MSG_PATH = "msg_path";
    public static final String INTENT_EXTAR_MSG_DATE = "msg_date";

    // Extra keys for target contact
    public static final String INTENT_EXTRA_CONTACT_NAME = "contact.details.name";
    /**
     * Contact extra keys use a dotted contact.details prefix without the package prefix. The
     * reader must ask for the same key and the same value type that the sender put.
     */
    public static final String INTENT_EXTRA_CONTACT_FULL_NAME = "contact.details.full.name";
    public static final String INTENT_EXTRA_CONTACT_IS_NATIVE = "contact.details.is.native";
    public static final String INTENT_EXTRA_CONTACT_BRANCH_ID = "contact.details.branch_id";
    public static final String INTENT_EXTRA_CONTACT_GROUP_ID = "contact.details.group_id";
    public static final String INTENT_EXTRA_CONTACT_BRANCH_GROUP_ID = "contact.details.branch_group_id";
    public static final String INTENT_EXTRA_CONTACT_ID = "contact.details.id";
    public static final String INTENT_EXTRA_CONTACT_LOOKUP_KEY = "contact.details.lookup.key";
}

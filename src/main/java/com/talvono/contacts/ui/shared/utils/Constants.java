/*
 * Holds string keys and small int codes shared across the UI. The LAUNCH_ values are the Intent
 * actions LaunchUtils sets when it starts SubActivity. INTENT_EXTRA_TRANSFER_TYPE is the key of an
 * int transfer type extra. PAGE_FINISH_ANIMATION is the key under which an int[2] of closing
 * animation resources is stored and later read back by LaunchUtils.applyFinishAnimation. Only
 * constants are declared here, so nothing in this class holds state.
 */
package com.talvono.contacts.ui.shared.utils;

public final class Constants {

    public interface SearchMode {
        /**
         * Search modes are plain int codes: 0 for none, 1 for text and 2 for number. Each value is
         * distinct, so callers can compare them with ==.
         */
        int NONE = 0;
        int TEXT = 1;
        int NUMBER = 2;
    }

    // Launch page action
    public static final String LAUNCH_ABOUT_PAGE = "launch_about_page";
    public static final String LAUNCH_BROADCAST_DETAIL_PAGE = "launch_broadcast_detail_page";
    public static final String LAUNCH_DIALER_FOR_ADD_CALL = "launch_dialer_for_add_call";
    public static final String LAUNCH_DIALER_FOR_TRANSFER_CALL = "launch_dialer_for_transfer_call";
    /**
     * The string value is worded differently from the constant name, so code matching on this
     * action must use the constant rather than a string rebuilt from the name. Every LAUNCH_ value
     * must stay unique, or two launches could not be told apart by action.
     */
    public static final String LAUNCH_CALL_HISTORY_DETAIL_PAGE = "launch_history_detail_page";
    public static final String LAUNCH_SELECT_CONTACT_FOR_ADD_CALL = "launch_select_contact_for_add_call";
    public static final String LAUNCH_SELECT_CONTACT_FOR_TRANSFER_CALL = "launch_select_contact_for_transfer_call";
    public static final String LAUNCH_SELECT_CONTACT_FOR_CALLFORWARD = "launch_select_contact_for_callforward";
    public static final String LAUNCH_SELECT_COUNTRY_FOR_CALLFORWARD = "launch_select_country_for_callforward";
    public static final String LAUNCH_SELECT_COUNTRY_PAGE = "launch_select_country_page";
    public static final String LAUNCH_SELECT_SERVER_PAGE = "launch_select_server_page";
    public static final String LAUNCH_SETTINGS_PAGE = "launch_settings_page";
    public static final String LAUNCH_SETTING_PROFILE_PAGE = "launch_setting_profile_page";
    public static final String LAUNCH_SETTING_AUDIO_PAGE = "launch_setting_audio_page";
    public static final String LAUNCH_SETTING_CALLPICKUP_PAGE = "launch_setting_callpickup_page";
    public static final String LAUNCH_SETTING_CALLFORWARD_PAGE = "launch_setting_callforward_page";
    public static final String LAUNCH_SETTING_GREETING_PAGE = "launch_setting_greeting_page";
    public static final String LAUNCH_SETTING_GREETING_DEFAULT_PAGE = "launch_setting_greeting_default_page";
    public static final String LAUNCH_SETTING_GREETING_TEXT_PAGE = "launch_setting_greeting_text_page";
    public static final String LAUNCH_SETTING_GREETING_RECORD_PAGE = "launch_setting_greeting_record_page";
    public static final String LAUNCH_SUPPORT_PAGE = "launch_support_page";
    public static final String LAUNCH_SUPPORT_FEEDBACK_PAGE = "launch_support_feedback_page";
    public static final String LAUNCH_TERMS_PAGE = "launch_terms_page";

    // transfer type
    public static final String INTENT_EXTRA_TRANSFER_TYPE = "transfer_type";

    // Transition finish animation
    public static final String PAGE_FINISH_ANIMATION = "finish_animation";
}

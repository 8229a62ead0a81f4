/*
 * One call log entry that carries its call detail records, string flags and descriptive fields,
 * and user-id lists for joins and takeovers. Every scalar field is a string, flag-like values
 * included.
 */
package com.talvono.restful.model.cx;

import java.util.List;

public class CallLogItem {
    public static String ENABLE_ON = "on";
    /**
     * Nested records; left null when the source data lacks the key.
     */
    public List<CallDetailRecordItem> call_detail_record_list;
    public String call_log_id;
    public String user_id;
    public String details;
    public String call_end_detail;
    public String call_direction;
    public String contact_number;
    public String recording_enable;
    public String cx_acd_id;
    public String cx_team_id;
    public String satisfaction;
    public String resolution;
    public String call_hold;
    public String notes;
    public String spam_cat;
    public String biz_name;
    public String spam_action;
    public String spam_level;
    public String biz_cat;
    public String biz_desc;
    public String call_state;
    public List<String> join_user_id_list;
    public List<String> takeover_user_id_list;
    public String takeover_from_user_id;
}

package com.talvono.restful.model.cx;

/**
 * One call detail record: ids for parties, branches and groups, outcome fields, and voicemail and
 * recording data. Times, lengths and counts are all kept as strings, so a caller has to parse them
 * before doing arithmetic.
 */
public class CallDetailRecordItem {
    public String call_detail_record_id;
    public String customer_id;
    public String cx_acd_id;
    public String from;
    public String to;
    public String display_name;
    public String group_ext;
    public String caller_branch_id;
    public String callee_branch_id;
    public String landing_aa_branch_id;
    public String team_id;
    public String caller_user_id;
    public String callee_user_id;
    public String forward_from_user_id;
    public String pickup_for_group_id;
    public String pickup_for_user_id;
    public String disposition;
    public String hangup_cause;
    public String total_time_ringing;
    public String total_time_on_queue;
    public String total_time_in_ivr;
    public String voicemail_id;
    public String voicemail_length;
    public String voicemail_file_url;
    public String talk_time;
    public String recording_id;
    public String recording_length;
    public String recording_file_url;
    public String ck_contact_uuid;
    public String duration;
}

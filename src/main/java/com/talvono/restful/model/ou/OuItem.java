/*
 * Holds the settings and counters of one OU record as public fields. The four fields from
 * call_blocking_enable to whoscall_enable are ints. Every other field is a String, including
 * connect_enable and agent_app_enable, so code comparing those must use their string form.
 */
package com.talvono.restful.model.ou;

public class OuItem {
    public String id;
    public String subdomain;
    public String company_name;
    public String company_address;
    public String website_address;
    public int call_blocking_enable;
    public int recording_enable;
    public int internal_recording_enable;
    public int whoscall_enable;
    public String cx_status;
    public String recording_transcription_limit;
    public String recording_transcription_total_usage;
    public String max_recording_user;
    public String max_connect_user;
    public String connect_enable;
    public String max_acd;
    public String agent_app_enable;
    public String acd_count;
    public String max_cx_contact;
    public String cx_contact_count;
    public String max_branch;
    public String activation_status;
    public String dial_plan;
}

/*
 * Holds one user's account data as public fields: role, name, email and ext strings, plus int
 * values for each of the _enable options.
 */
package com.talvono.restful.model.account;

public class UserItem {
    public String role;
    public String cx_role;
    public String first_name;
    public String last_name;
    public String email;
    public String email_status;
    public String ext;
    public int internal_recording_enable;
    public int recording_enable;
    public int hide_phone_number_enable;
    public int call_blocking_enable;
    public int pc_app_enable;
    public int connect_enable;
}

/*
 * Plain data for one branch; most fields are strings, and the two limits are ints.
 */
package com.talvono.restful.model.branch;

public class BranchItem {
    public String id;
    public String branch_code;
    public String display_name;
    public String main_line;
    public String hq;
    public String etag;
    public String deleted;

    public int max_call_blocking_user;
    public int  max_user_agent;

}

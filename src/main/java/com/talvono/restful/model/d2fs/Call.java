/*
 * Holds one call record as eight public string fields, with no behaviour.
 */
package com.talvono.restful.model.d2fs;

public class Call {
    public String call_state;
    public String uuid;
    public String caller;
    public String callee;
    public String callee_domain;
    public String call_id;
    public String customer_id;
    public String hunt_ext;
}

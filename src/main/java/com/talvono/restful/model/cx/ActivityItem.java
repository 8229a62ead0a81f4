package com.talvono.restful.model.cx;

/**
 * One activity record with ids, type, timestamp and etag, plus an optional nested call log.
 */
public class ActivityItem {
    public String activity_id;
    public String cx_customer_id;
    public String activity_type;
    public String cx_contact_id;
    public String created_at;
    public String etag;
    public String ck_contact_uuid;
    public CallLogItem call_log;
}

/*
 * One push notification record held as five public string fields.
 */
package com.talvono.restful.model.sns;

public class PushNotificationItem {
    public String push_notification_id;
    public String notification_type;
    public String last_response_time;
    public String status;
    public String endpoint_token;
}

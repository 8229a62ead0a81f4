/*
 * Base type for the push notification responses. Apart from that, it only holds string constants
 * for status values and one notification type.
 */
package com.talvono.restful.model.sns;

public class SnsResponse {
    public static final String STATUS_ENABLED = "enabled";
    public static final String STATUS_DISABLED = "disabled";
    public static final String STATUS_PENDING = "pending";
    public static final String STATUS_FAILED = "failed";
    public static final String FCM_PUSH_NOTIFICATION = "normal_push_notification";

}

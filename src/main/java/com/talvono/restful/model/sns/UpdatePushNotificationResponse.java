/*
 * SnsResponse subtype carrying a single PushNotificationItem.
 */
package com.talvono.restful.model.sns;

public class UpdatePushNotificationResponse extends SnsResponse {
    public PushNotificationItem push_notification;
}

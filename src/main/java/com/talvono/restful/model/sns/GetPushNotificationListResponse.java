/*
 * SnsResponse subtype carrying a PushNotificationList, so it inherits the status constants.
 */
package com.talvono.restful.model.sns;

public class GetPushNotificationListResponse extends SnsResponse {
    public PushNotificationList push_notification_list;
}

/*
 * Wraps a list of PushNotificationItem records, null until assigned.
 */
package com.talvono.restful.model.sns;

import java.util.List;

public class PushNotificationList {
    public List<PushNotificationItem> push_notification;
}

/*
 * Holds AcsSetting entries under pushNotification; unlike the setting lists, it has no after or
 * etag.
 */
package com.talvono.restful.model.acs;

import java.util.List;

public class AcsPushNotificationList {
    public List<AcsSetting> pushNotification;
}

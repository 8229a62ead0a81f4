/*
 * AcsResponse wrapping an AcsPushNotificationList in pushNotificationList.
 */
package com.talvono.restful.model.acs;

public class RegisterPushNotificationResponse extends AcsResponse {
    public AcsPushNotificationList pushNotificationList;

    public RegisterPushNotificationResponse() {
    }
}

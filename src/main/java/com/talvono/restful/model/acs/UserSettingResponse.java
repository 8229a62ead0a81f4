/*
 * AcsResponse carrying a single user AcsSetting rather than a list.
 */
package com.talvono.restful.model.acs;

public class UserSettingResponse extends AcsResponse {
    public AcsSetting userSetting;
}

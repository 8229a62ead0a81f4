/*
 * AcsResponse carrying a single device AcsSetting rather than a list.
 */
package com.talvono.restful.model.acs;

public class DeviceSettingReponse extends AcsResponse {
    public AcsSetting deviceSetting;
}

/*
 * AcsResponse wrapping the device setting list under deviceSettingList.
 */
package com.talvono.restful.model.acs;

public class DeviceSettingListResponse extends AcsResponse {
    public AcsDeviceSettingList deviceSettingList;
}

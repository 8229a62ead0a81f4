/*
 * AcsResponse wrapping the system setting list under systemSettingList.
 */
package com.talvono.restful.model.acs;

public class SystemSettingListResponse extends AcsResponse {
    public AcsSystemSettingList systemSettingList;
}

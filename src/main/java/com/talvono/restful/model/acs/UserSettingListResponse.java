/*
 * AcsResponse wrapping the user setting list under userSettingList.
 */
package com.talvono.restful.model.acs;

public class UserSettingListResponse extends AcsResponse {
    public AcsUserSettingList userSettingList;
}

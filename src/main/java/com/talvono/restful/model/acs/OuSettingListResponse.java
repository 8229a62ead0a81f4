/*
 * AcsResponse wrapping the OU setting list under ouSettingList.
 */
package com.talvono.restful.model.acs;

public class OuSettingListResponse extends AcsResponse {
    public AcsOuSettingList ouSettingList;
}

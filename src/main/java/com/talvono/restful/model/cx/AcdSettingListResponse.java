package com.talvono.restful.model.cx;

/**
 * Wrapper holding one AcdSettingList under the acd_setting_list key.
 */
public class AcdSettingListResponse {
    public AcdSettingList acd_setting_list;
}

package com.talvono.restful.model.cx;

import java.util.List;

/**
 * Page of acd settings with current and next etag values.
 */
public class AcdSettingList {
    public String next_etag;
    public String etag;
    public List<AcdSetting> acd_setting;
}

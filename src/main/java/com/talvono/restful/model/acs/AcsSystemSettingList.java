/*
 * Holds a list of system AcsSetting entries together with after and etag strings.
 */
package com.talvono.restful.model.acs;

import java.util.List;

public class AcsSystemSettingList {
    public List<AcsSetting> systemSetting;
    public String after;
    public String etag;
}

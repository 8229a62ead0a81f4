/*
 * Holds a list of OU AcsSetting entries together with after and etag strings.
 */
package com.talvono.restful.model.acs;

import java.util.List;

public class AcsOuSettingList {
    public List<AcsSetting> ouSetting;
    public String after;
    public String etag;
}

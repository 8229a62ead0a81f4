/*
 * Holds a list of device AcsSetting entries together with after and etag strings.
 */
package com.talvono.restful.model.acs;

import java.util.List;

public class AcsDeviceSettingList {
    public List<AcsSetting> deviceSetting;
    public String after;
    public String etag;
}

/*
 * Holds a list of user AcsSetting entries together with after and etag strings.
 */
package com.talvono.restful.model.acs;

import java.util.List;

public class AcsUserSettingList {
    public List<AcsSetting> userSetting;
    public String after;
    public String etag;
}

/*
 * Holds a list of branch AcsSetting entries together with after and etag strings.
 */
package com.talvono.restful.model.acs;

import java.util.List;

public class AcsBranchSettingList {
    public List<AcsSetting> branchSetting;
    public String after;
    public String etag;
}

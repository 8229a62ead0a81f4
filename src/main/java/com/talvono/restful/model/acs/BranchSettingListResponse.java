/*
 * AcsResponse wrapping the branch setting list under branchSettingList.
 */
package com.talvono.restful.model.acs;

public class BranchSettingListResponse extends AcsResponse {
    public AcsBranchSettingList branchSettingList;
}

package com.talvono.shared.model;

/**
 * A branch of the organisation (a row of all_branch). extension holds the branch code dialled in
 * front of an extension of that branch.
 */
public class BranchInfo {
    public String branch_id;
    public String name;
    public String extension;
    public String main_line;
    public String etag;
    public String raw_id;
    public boolean deleted;
    public boolean hq;

    public BranchInfo(String branchId) {
        branch_id = branchId;
    }
}

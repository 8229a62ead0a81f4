package com.talvono.shared.model;

import java.util.ArrayList;

/**
 * A branch group (a group spanning branches, kept in all_group) and the user ids of its members.
 */
public class BranchGroupInfo {
    public String branch_group_id;
    public String branch_id;
    public String name;
    public String extension;
    public String etag;
    public String raw_id;
    public boolean deleted;
    public int member_count;
    public ArrayList<String> memberUserIdList = new ArrayList<>();

    public BranchGroupInfo(String branchGroupId) {
        branch_group_id = branchGroupId;
    }
}

package com.talvono.shared.model;

import java.util.ArrayList;

/**
 * A group of a branch (kept in all_group) and the user ids of its members. group_ring, group_hunt
 * and group_call_pickup hold the group's settings as stored.
 */
public class GroupInfo {
    public String group_id;
    public String branch_id;
    public String name;
    public String extension;
    public String fullExtension;
    public String etag;
    public String raw_id;
    public String group_ring;
    public String group_hunt;
    public String group_call_pickup;
    public boolean deleted;
    public int member_count;
    public ArrayList<String> memberUserIdList = new ArrayList<>();

    public GroupInfo(String groupId) {
        group_id = groupId;
    }
}

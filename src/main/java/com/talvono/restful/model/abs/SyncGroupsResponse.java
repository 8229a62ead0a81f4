/*
 * AbsResponse carrying one page of groups with its etag and after strings.
 */
package com.talvono.restful.model.abs;

public class SyncGroupsResponse extends AbsResponse {
    public AbsGroupList group_list;
}

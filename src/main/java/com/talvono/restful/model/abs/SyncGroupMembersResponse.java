/*
 * AbsResponse carrying one page of group member records with their etag and after.
 */
package com.talvono.restful.model.abs;

public class SyncGroupMembersResponse extends AbsResponse {
    public AbsMemberList member_list;
}

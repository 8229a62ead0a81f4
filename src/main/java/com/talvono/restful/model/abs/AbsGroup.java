/*
 * Group record in which every field is a String except member_count, a nullable Integer, so
 * deleted is text here, unlike the Boolean in contact details.
 */
package com.talvono.restful.model.abs;

public class AbsGroup {
    public String group_id;
    public String group_type;
    public String branch_id;
    public String name;
    public String extension;
    public String location;
    public String group_hunt;
    public String group_call_pickup;
    public String group_ring;
    public Integer member_count;
    public String deleted;
    public String etag;
}

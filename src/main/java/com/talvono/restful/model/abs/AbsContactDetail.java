/*
 * Plain record for one contact detail: ids, type, value, group, a nullable deleted flag and an
 * etag.
 */
package com.talvono.restful.model.abs;

public class AbsContactDetail {
    public String user_id;
    public String detail_id;
    public String id;
    public String type;
    public String value;
    public String group;
    public Boolean deleted;
    public String etag;
}

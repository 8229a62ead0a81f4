/*
 * Member record holding user and member ids, with deleted and etag kept as strings.
 */
package com.talvono.restful.model.abs;

public class AbsMember {
    public String user_id;
    public String member_id;
    public String deleted;
    public String etag;
}

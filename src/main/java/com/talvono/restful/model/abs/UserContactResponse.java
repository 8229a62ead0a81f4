/*
 * AbsResponse holding a contact detail list directly, not in a wrapper, plus its etag.
 */
package com.talvono.restful.model.abs;

import java.util.List;

public class UserContactResponse extends AbsResponse {
    public List<AbsContactDetail> contact_detail;
    public String etag;
}

/*
 * Holds one page of contact details together with its etag and after strings.
 */
package com.talvono.restful.model.abs;

import java.util.List;

public class AbsContactDetailList {
    public List<AbsContactDetail> contact_detail;
    public String etag;
    public String after;
}

/*
 * One page of member records with the accompanying etag and after strings.
 */
package com.talvono.restful.model.abs;

import java.util.List;

public class AbsMemberList {
    public List<AbsMember> member;
    public String etag;
    public String after;
}

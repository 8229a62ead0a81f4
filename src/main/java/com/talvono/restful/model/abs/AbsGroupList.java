/*
 * One page of groups with the etag and after strings returned alongside it.
 */
package com.talvono.restful.model.abs;

import java.util.List;

public class AbsGroupList {
    public String after;
    public String etag;
    public List<AbsGroup> group;
}

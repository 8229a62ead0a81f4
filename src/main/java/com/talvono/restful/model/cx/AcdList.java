package com.talvono.restful.model.cx;

import java.util.List;

/**
 * Page of acd items with current and next etag values.
 */
public class AcdList {
    public String next_etag;
    public String etag;
    public List<AcdItem> acd;
}

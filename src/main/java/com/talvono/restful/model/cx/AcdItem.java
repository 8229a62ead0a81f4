package com.talvono.restful.model.cx;

/**
 * Three string fields for one acd entry, deleted included.
 */
public class AcdItem {
    public String name;
    public String deleted;
    public String acd_id;
}

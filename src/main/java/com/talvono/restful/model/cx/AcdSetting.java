package com.talvono.restful.model.cx;

/**
 * One acd setting record; deleted is a nullable Boolean object.
 */
public class AcdSetting {
    public String setting_id;
    public String type;
    public String group;
    public String value;
    public Boolean deleted;
    public String etag;
}

package com.talvono.restful.model.acs;

/**
 * JSON object data for ACS data such as user setting, branch showSetting, OU showSetting, device settings, user settings
 */
public class AcsSetting {
    /**
     * All fields are Strings, though the sample JSON sends id and etag as numbers; the parser has
     * to coerce them.
     */
    public String id;
    public String group;
    public String type;
    public String value;
    public String etag;
    /**
     * Boxed so an absent "deleted" key stays null, which is distinct from false.
     */
    public Boolean deleted;
}

package com.talvono.shared.model;

/**
 * A country for the country pickers: display name, calling code (e.g. "+886") and region code
 * (e.g. "TW").
 */
public class CountryInfo {
    public String name;
    public String code;
    public String region;

    public CountryInfo(String name, String code, String region) {
        this.name = name;
        this.code = code;
        this.region = region;
    }
}

/*
 * Holds a coder's name and description, with null arguments stored as empty strings, so both
 * getters never return null.
 */
package com.talvono.ooisi;

public final class IsiCoder
{
    private String name;
    private String description;

    public IsiCoder(String name, String description) {
        this.name = name == null ? "" : name;
        this.description = description == null ? "" : description;
    }

    public String getName() {
        return name;
    }

    public String getDesciption() {
        return description;
    }

}

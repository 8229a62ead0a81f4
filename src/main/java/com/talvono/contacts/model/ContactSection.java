/*
 * Tags a contact-list section as users, groups or branches.
 */
package com.talvono.contacts.model;

public class ContactSection {
    public enum SectionType {USERS, GROUPS, BRANCHES};

    public SectionType type;

    public ContactSection(SectionType type) {
        this.type = type;
    }
}

/*
 * Holds one email or phone entry of a contact, with optional call info.
 */
package com.talvono.contacts.model;

public class ContactDetail {
    public static final int TYPE_EMAIL = 1;
    public static final int TYPE_PHONE = 2;

    public int mType;
    public String mTypeName;
    public String mValue;
    public ContactCallInfo mCallInfo;
}

package com.talvono.shared.model;

import com.talvono.shared.utils.CharacterUtils;

/**
 * A name split into first and last name (for avatar initials).
 */
public class NameInfo {
    private final String mFirstName;
    private final String mLastName;

    public NameInfo(String firstName, String lastName) {
        mFirstName = firstName;
        mLastName = lastName;
    }

    /**
     * Splits a whole name. A name in a CJK script is written family name first with no space: its
     * first character is taken as the last name and the rest as the first name. Any other name is
     * split at spaces: the first word is the first name and the last word the last name. A null
     * or blank name gives two empty parts.
     */
    public NameInfo(String fullName) {
        String name = fullName == null ? "" : fullName.trim();
        String first = name;
        String last = "";
        if (!name.isEmpty() && CharacterUtils.isLastNameAtFront(name)) {
            int split = name.offsetByCodePoints(0, 1);
            last = name.substring(0, split);
            first = name.substring(split).trim();
        } else {
            int firstSpace = name.indexOf(' ');
            if (firstSpace > 0) {
                first = name.substring(0, firstSpace);
                last = name.substring(name.lastIndexOf(' ') + 1);
            }
        }
        mFirstName = first;
        mLastName = last;
    }

    public String getFirstName() {
        return mFirstName;
    }

    public String getLastName() {
        return mLastName;
    }
}

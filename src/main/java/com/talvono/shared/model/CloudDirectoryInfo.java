package com.talvono.shared.model;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.talvono.shared.utils.CharacterUtils;

import java.util.ArrayList;

/**
 * A user of the cloud directory (a contact row of cloud_directory plus its contact details). The
 * directory's contact id is the user's id, so the constructor sets both.
 */
public class CloudDirectoryInfo {
    public String mContactId;
    public String mUserId;
    public String mExtension;
    public String mFullExtension;
    public String mDisplayName;
    public String mFirstName;
    public String mLastName;
    public String mStatus;
    public String mMail;
    public String mBranchId;
    public String mAvatarURL;
    /** Non-empty ("1") when the avatar changed on the server and must be downloaded again. */
    public String mAvatarDirty;
    public byte[] mAvatarByte;
    public Bitmap mAvatarImage;
    public ArrayList<String> mGroupIdList = new ArrayList<>();
    public ArrayList<String> mBranchGroupIdList = new ArrayList<>();

    public CloudDirectoryInfo(String contactId) {
        mContactId = contactId;
        mUserId = contactId;
    }

    /**
     * The name shown for a user: the parts that are present, family name first without a space
     * when it is written in a CJK script, else "first last". Empty when both parts are empty.
     */
    public static String generateDisplayName(String firstName, String lastName) {
        String first = firstName == null ? "" : firstName.trim();
        String last = lastName == null ? "" : lastName.trim();
        if (first.isEmpty()) {
            return last;
        }
        if (last.isEmpty()) {
            return first;
        }
        return joinName(first, last);
    }

    /**
     * The full name in the same order as generateDisplayName, but only when both parts are
     * present; otherwise empty, so callers fall back to the display name.
     */
    public static String generateFullName(String firstName, String lastName) {
        if (TextUtils.isEmpty(firstName) || TextUtils.isEmpty(lastName)
                || firstName.trim().isEmpty() || lastName.trim().isEmpty()) {
            return "";
        }
        return joinName(firstName.trim(), lastName.trim());
    }

    private static String joinName(String first, String last) {
        if (CharacterUtils.isLastNameAtFront(last)) {
            return last + first;
        }
        return first + " " + last;
    }
}

package com.talvono.shared.model;

import android.graphics.Bitmap;

/**
 * A resolved caller or callee: a native contact, a directory user, a group, a branch group or a
 * branch (mContactType, see ContactDbHelper.CONTACT_TYPE_*).
 */
public class ContactInfo {
    public long mContactId;
    public int mContactType;
    public String mAddress;
    public String mAddressType;
    public String mDisplayName;
    public String mFirstName;
    public String mLastName;
    public String mExtension;
    public String mUniqueKey;
    /** Photo as a content uri (native contacts) or a file path (directory users). */
    public String mPhotoUri;
    /** Remote avatar url of a directory user. */
    public String mPhotoURL;
    public long mPhotoId;
    public Bitmap mPhotoBitmap;

    public ContactInfo() {
    }
}

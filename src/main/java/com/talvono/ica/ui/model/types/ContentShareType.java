/*
 * Enumerates content share kinds as singleton constants. Each constant takes the next id from a
 * static counter and registers itself in a public id-to-instance map. Comparison and equality go
 * through that id, and toString returns the label.
 */
package com.talvono.ica.ui.model.types;

import java.util.HashMap;
import java.util.Map;

/**
 * All types of content shares in call screen
 */
public final class ContentShareType implements Comparable<ContentShareType> {
    public final Integer mId;
    private final String mLabel;

    /**
     * Declared before the constants so that the counter starts at zero and the map exists when the
     * constant initializers call the constructor.
     */
    private static int mNextId = 0;
    public static Map<Integer, ContentShareType> mContentShareTypes = new HashMap<>();

    /* Content Share Types */
    public static final ContentShareType PHOTO = new ContentShareType("Photo");
    public static final ContentShareType PHOTO_FILE = new ContentShareType("Photo file");
    public static final ContentShareType PHOTO_CAMERA = new ContentShareType("Photo camera");
    public static final ContentShareType VIDEO_FILE = new ContentShareType("Video file");
    public static final ContentShareType VIDEO_STREAM = new ContentShareType("Video stream");

    private ContentShareType(String label) {
        // Ids follow declaration order: PHOTO is 0, PHOTO_FILE 1, PHOTO_CAMERA 2, VIDEO_FILE 3 and
        // VIDEO_STREAM 4.
        mId = mNextId++;
        mLabel = label;

        mContentShareTypes.put(mId, this);
    }

    @Override
    public int compareTo(ContentShareType another) {
        // The boxed ids are unboxed for the subtraction, so VIDEO_FILE compared with PHOTO gives 3
        // - 0 = 3.
        return mId - another.mId;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof ContentShareType) {
            ContentShareType another = (ContentShareType) o;
            if (mId == another.mId) {
                return true;
            }
        }

        return false;
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    @Override
    public String toString() {
        return mLabel;
    }

}

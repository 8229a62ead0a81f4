/*
 * Lists the share-related controls of the call screen as ElementType constants. They draw ids from
 * the same counter as ScreenElementType, and each is stored in this class's map by id.
 */
package com.talvono.ica.ui.model.types;

import java.util.HashMap;
import java.util.Map;

/**
 * Element types for share variables
 */
public final class ShareElementType extends ElementType {
    /**
     * Declared before the constants so it is non-null when each constructor adds to it.
     */
    public static Map<Integer, ElementType> mShareElementTypes = new HashMap<>();

    /* Share Element Types */
    public static final ShareElementType RCS_AVATAR = new ShareElementType("Show the contact Avatar");
    public static final ShareElementType RCS_TO_IM = new ShareElementType("IM Button");
    public static final ShareElementType RCS_VIDEO_CALL = new ShareElementType("Upgrade to video");

    public static final ShareElementType RCS_VIDEO_SHARE = new ShareElementType("Video Share Button");
    public static final ShareElementType RCS_IMAGE_SHARE = new ShareElementType("Image Share Button");

    public static final ShareElementType LOCAL_VIDEO_CANCEL = new ShareElementType("Cancel Local Video");
    public static final ShareElementType REMOTE_VIDEO_CANCEL = new ShareElementType("Cancel Remote Video");
    public static final ShareElementType LOCAL_VIDEO_PREVIEW = new ShareElementType("Local Video Preview");
    public static final ShareElementType SWITCH_CAMERA = new ShareElementType("Switch Camera");

    public static final ShareElementType VIDEO_SHARE_OPTIONS = new ShareElementType("Video Share Options");
    public static final ShareElementType VIDEO_INFO = new ShareElementType("Video Info");

    /**
     * The 11 constants get consecutive ids from the shared counter. If ScreenElementType is
     * initialized first, they run from 24 to 34; otherwise they run from 0 to 10.
     */
    private ShareElementType(String label) {
        super(label);

        mShareElementTypes.put(mId, this);
    }
}

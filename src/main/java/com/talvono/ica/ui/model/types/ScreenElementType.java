/*
 * Lists the controls and views of the call screen as ElementType constants. Ids come from the
 * counter in ElementType, which both subclasses share. Each constructor stores the instance in
 * this class's map, keyed by that id.
 */
package com.talvono.ica.ui.model.types;

import java.util.HashMap;
import java.util.Map;

/**
 * Child Element types within top level element, CallScreen.
 */
public final class ScreenElementType extends ElementType {
    /* Call Control Element Types */
    public static Map<Integer, ElementType> mScreenElementTypes = new HashMap<>();

    /* Normal Call Buttons */
    public static final ScreenElementType HOLD = new ScreenElementType("Hold Toggle Button");
    /**
     * The 24 constants here take consecutive ids in declaration order. The counter is shared with
     * ShareElementType, so their starting value depends on which of the two classes is initialized
     * first. If this class is first, HOLD is 0 and LOCAL_VIDEO_PREVIEW is 23; otherwise all of
     * them shift up by 11.
     */
    public static final ScreenElementType RESUME = new ScreenElementType("Resume");
    public static final ScreenElementType SWAP = new ScreenElementType("Swap");
    public static final ScreenElementType DTMF_DIALPAD = new ScreenElementType("DTMF Dialpad");
    public static final ScreenElementType MANAGE_CONFERENCE = new ScreenElementType("Manage Conference");
    public static final ScreenElementType MUTE = new ScreenElementType("Mute");
    public static final ScreenElementType SPEAKER = new ScreenElementType("Speaker");
    public static final ScreenElementType MUTE_VIDEO = new ScreenElementType("Mute Video");
    public static final ScreenElementType AUDIO_ROUTE = new ScreenElementType("Audio Route");

    public static final ScreenElementType ADD_CALL = new ScreenElementType("Add call");
    public static final ScreenElementType MERGE_CALLS = new ScreenElementType("Merge calls");
    public static final ScreenElementType END_CALL = new ScreenElementType("End call");
    public static final ScreenElementType DIALPAD = new ScreenElementType("Dialpad Toggle Button");
    public static final ScreenElementType ADD_CALL_DIALER = new ScreenElementType("Extended dialer for adding call");
    public static final ScreenElementType TRANSFER_CALL_DIALER = new ScreenElementType("Extended dialer for transferring call");

    public static final ScreenElementType RETRY = new ScreenElementType("Retry");
    public static final ScreenElementType CANCEL = new ScreenElementType("Cancel");
    public static final ScreenElementType TRANSFER = new ScreenElementType("Transfer");

    public static final ScreenElementType LOCAL_VIDEO = new ScreenElementType("Local Video");
    public static final ScreenElementType REMOTE_VIDEO = new ScreenElementType("Remote Video");
    public static final ScreenElementType CALLER_INFO_BANNER = new ScreenElementType("Caller Info Banner");

    public static final ScreenElementType VIDEO_CALL_OPTIONS = new ScreenElementType("Video Call Options");
    public static final ScreenElementType VIDEO_INFO = new ScreenElementType("Video Info");
    public static final ScreenElementType LOCAL_VIDEO_PREVIEW = new ScreenElementType("Local Video Preview");

    /**
     * ElementType is initialized before this class, so the shared counter already exists when
     * super(label) assigns the id.
     */
    private ScreenElementType(String label) {
        super(label);

        // The map is declared above the constants, so it is non-null here. Because ids are unique
        // across subclasses, LOCAL_VIDEO_PREVIEW and VIDEO_INFO here never equal the
        // ShareElementType constants of the same name.
        mScreenElementTypes.put(mId, this);
    }

}

/*
 * Lists the dialog and notification kinds of the call screen as type-safe enum constants. Each
 * constant's constructor takes the next id from a static counter and stores the instance under
 * that id in a shared map, so an id can be turned back into its constant. compareTo and equals
 * rely only on that id, and toString returns the readable label.
 */
package com.talvono.ica.ui.model.types;

import java.util.HashMap;
import java.util.Map;

/**
 * Dialog types in call screen
 */
public final class DialogType implements Comparable<DialogType> {
    public final int mId;
    private final String mLabel;

    private static int mNextId = 0;
    /**
     * Holds every constant by id once class initialization ends. It is public and mutable, so any
     * caller can add or replace entries. It must stay above the constants so it is non-null when
     * they are built.
     */
    public static Map<Integer, DialogType> mNotificationTypes = new HashMap<>();

    /* Dialog Types */
    public static final DialogType DIALOG_NO_SERVICE = new DialogType("No Service Dialog");
    public static final DialogType DIALOG_CALL_NOT_SENT = new DialogType("Call not sent Dialog");
    public static final DialogType DIALOG_WAIT_PENDING = new DialogType("Wait Pending Dialog");
    public static final DialogType DIALOG_SPLIT_FAILED = new DialogType("Split Failed Dialog");
    public static final DialogType DIALOG_MERGE_FAILED = new DialogType("Merge Failed Dialog");
    public static final DialogType DIALOG_IMAGE_SHARE_REQUEST = new DialogType("Image Content Share Request");
    public static final DialogType DIALOG_VIDEO_SHARE_REQUEST = new DialogType("Video Content Share Request");
    public static final DialogType DIALOG_VIDEO_ADD_REQUEST = new DialogType("Video Upgrade Request");
    public static final DialogType DIALOG_CONTENT_SHARE = new DialogType("Content share");
    public static final DialogType TOAST = new DialogType("Toast");
    public static final DialogType MESSAGE = new DialogType("Message Notification");
    public static final DialogType CANCEL = new DialogType("Cancel");
    public static final DialogType DIALOG_FILE_SIZE_WARN = new DialogType("Warning file size exceeded");
    public static final DialogType DIALOG_NO_NETWORK = new DialogType("No Network Dialog");
    public static final DialogType DIALOG_INSUFFICIENT_BALANCE = new DialogType("Insufficient Balance Dialog");
    public static final DialogType DIALOG_CALL_NUMBER_INVALID = new DialogType("Call Number Invalid");
    public static final DialogType DIALOG_NO_CALL_ON_2G = new DialogType("No call on 2G");
    public static final DialogType DIALOG_BILL_SERVER_ERROR = new DialogType("Bill Server Error");
    public static final DialogType DIALOG_CALL_XFER_COMPLETED = new DialogType("Call transfer completed");
    public static final DialogType DIALOG_CALL_XFER_FAILED = new DialogType("Call transfer failed");
    public static final DialogType DIALOG_MULTIPLE_CALL_XFER_COMPLETED = new DialogType("Multiple Call transfer completed");

    private DialogType(String label) {
        // Post-increment gives the current counter value to this constant and then advances the
        // counter, so no two constants share an id.
        mId = mNextId++;
        mLabel = label;

        mNotificationTypes.put(mId, this);
    }

    @Override
    public int compareTo(DialogType another) {
        // Orders constants by declaration. TOAST (9) against DIALOG_CANCEL's neighbour MESSAGE
        // (10) gives -1. The ids are small, so the subtraction cannot overflow.
        return mId - another.mId;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof DialogType) {
            DialogType another = (DialogType) o;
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

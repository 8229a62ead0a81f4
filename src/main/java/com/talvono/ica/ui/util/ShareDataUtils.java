/*
 * Builds a ShareData for each ShareType from a call's CallDetails. Each builder creates the
 * ShareData with its type, fills the option elements from the call, sets element states and
 * attaches share details. The image-only and no-share builders use setRcsOptionsElements, while
 * every video builder uses setVideoShareOptionsElements and then sets SWITCH_CAMERA,
 * VIDEO_SHARE_OPTIONS and VIDEO_INFO itself. Incoming share details always go to the incoming
 * image or remote video, and outgoing details always go to the outgoing image or local video. Each
 * call returns a new object.
 */
package com.talvono.ica.ui.util;

import com.talvono.ica.service.model.call.CallDetails;
import com.talvono.ica.ui.model.screen.ShareData;
import com.talvono.ica.ui.model.types.ElementStateType;
import com.talvono.ica.ui.model.types.ShareElementType;
import com.talvono.ica.ui.model.types.ShareType;

public final class ShareDataUtils {

    public static final int PROGRESS_COMPLETE = 100;

    // Prevent instantiation.
    private ShareDataUtils() {
    }

    /**
     * Only the options elements are filled; no share details are attached.
     */
    public static ShareData buildActiveNoShare(CallDetails callDetails) {
        ShareData shareData = new ShareData(ShareType.ACTIVE_NO_SHARE);
        shareData.setRcsOptionsElements(callDetails);

        return shareData;
    }

    /**
     * Attaches only the incoming share details, as the incoming image.
     */
    public static ShareData buildIncomingImage(CallDetails callDetails) {
        ShareData shareData = new ShareData(ShareType.INCOMING_IMAGE);
        shareData.setRcsOptionsElements(callDetails);
        shareData.setIncomingImage(callDetails.getIncomingShareDetails());

        return shareData;
    }

    /**
     * Attaches only the outgoing share details, as the outgoing image.
     */
    public static ShareData buildOutgoingImage(CallDetails callDetails) {
        ShareData shareData = new ShareData(ShareType.OUTGOING_IMAGE);
        shareData.setRcsOptionsElements(callDetails);
        shareData.setOutgoingImage(callDetails.getOutgoingShareDetails());

        return shareData;
    }

    /**
     * Attaches both directions at once: incoming details as the incoming image and outgoing
     * details as the outgoing image.
     */
    public static ShareData buildMultipleImage(CallDetails callDetails) {
        ShareData shareData = new ShareData(ShareType.MULTIPLE_IMAGE);
        shareData.setRcsOptionsElements(callDetails);
        shareData.setIncomingImage(callDetails.getIncomingShareDetails());
        shareData.setOutgoingImage(callDetails.getOutgoingShareDetails());

        return shareData;
    }

    public static ShareData buildLocalVideo(CallDetails callDetails) {
        ShareData shareData = new ShareData(ShareType.LOCAL_VIDEO);
        shareData.setVideoShareOptionsElements(callDetails);
        // These values are set after setVideoShareOptionsElements, so that earlier call cannot
        // overwrite them.
        shareData.setElementValue(ShareElementType.SWITCH_CAMERA,
                ElementStateType.ENABLED);
        shareData.setElementValue(ShareElementType.VIDEO_SHARE_OPTIONS,
                ElementStateType.ENABLED);
        shareData.setElementValue(ShareElementType.VIDEO_INFO,
                ElementStateType.ENABLED);
        shareData.setLocalVideo(callDetails.getOutgoingShareDetails());
        // Set local preview disable for local only.
        shareData.setElementValue(ShareElementType.LOCAL_VIDEO_PREVIEW,
                ElementStateType.DISABLED);

        return shareData;
    }

    public static ShareData buildRemoteVideo(CallDetails callDetails) {
        ShareData shareData = new ShareData(ShareType.REMOTE_VIDEO);
        shareData.setVideoShareOptionsElements(callDetails);
        // Camera switching is disabled because no local video is attached here, and
        // LOCAL_VIDEO_PREVIEW is never set by this builder.
        shareData.setElementValue(ShareElementType.SWITCH_CAMERA,
                ElementStateType.DISABLED);
        shareData.setElementValue(ShareElementType.VIDEO_SHARE_OPTIONS,
                ElementStateType.ENABLED);
        shareData.setElementValue(ShareElementType.VIDEO_INFO,
                ElementStateType.ENABLED);
        shareData.setRemoteVideo(callDetails.getIncomingShareDetails());

        return shareData;
    }

    public static ShareData buildMultipleVideo(CallDetails callDetails) {
        // Enable local preview for MULTIPLE_VIDEO state.
        ShareData shareData = new ShareData(ShareType.MULTIPLE_VIDEO);
        // Combines both video directions: SWITCH_CAMERA and LOCAL_VIDEO_PREVIEW are enabled for
        // the local stream, and the remote stream is attached last.
        shareData.setVideoShareOptionsElements(callDetails);
        shareData.setElementValue(ShareElementType.SWITCH_CAMERA,
                ElementStateType.ENABLED);
        shareData.setElementValue(ShareElementType.VIDEO_SHARE_OPTIONS,
                ElementStateType.ENABLED);
        shareData.setElementValue(ShareElementType.VIDEO_INFO,
                ElementStateType.ENABLED);
        shareData.setLocalVideo(callDetails.getOutgoingShareDetails());
        shareData.setElementValue(ShareElementType.LOCAL_VIDEO_PREVIEW,
                ElementStateType.ENABLED);
        shareData.setRemoteVideo(callDetails.getIncomingShareDetails());

        return shareData;
    }

    /**
     * Matches the multiple-video setup for the local stream, but the incoming details become an
     * incoming image instead of remote video.
     */
    public static ShareData buildIncomingImageLocalVideo(CallDetails callDetails) {
        ShareData shareData = new ShareData(ShareType.INCOMING_IMAGE_LOCAL_VIDEO);
        shareData.setVideoShareOptionsElements(callDetails);
        shareData.setElementValue(ShareElementType.SWITCH_CAMERA,
                ElementStateType.ENABLED);
        shareData.setElementValue(ShareElementType.VIDEO_SHARE_OPTIONS,
                ElementStateType.ENABLED);
        shareData.setElementValue(ShareElementType.VIDEO_INFO,
                ElementStateType.ENABLED);
        shareData.setLocalVideo(callDetails.getOutgoingShareDetails());
        shareData.setElementValue(ShareElementType.LOCAL_VIDEO_PREVIEW,
                ElementStateType.ENABLED);
        shareData.setIncomingImage(callDetails.getIncomingShareDetails());

        return shareData;
    }

    /**
     * Mirrors buildRemoteVideo, with camera switching disabled and no preview set, and adds the
     * outgoing details as an outgoing image.
     */
    public static ShareData buildOutgoingImageRemoteVideo(CallDetails callDetails) {
        ShareData shareData = new ShareData(ShareType.OUTGOING_IMAGE_REMOTE_VIDEO);
        shareData.setVideoShareOptionsElements(callDetails);
        shareData.setElementValue(ShareElementType.SWITCH_CAMERA,
                ElementStateType.DISABLED);
        shareData.setElementValue(ShareElementType.VIDEO_SHARE_OPTIONS,
                ElementStateType.ENABLED);
        shareData.setElementValue(ShareElementType.VIDEO_INFO,
                ElementStateType.ENABLED);
        shareData.setRemoteVideo(callDetails.getIncomingShareDetails());
        shareData.setOutgoingImage(callDetails.getOutgoingShareDetails());

        return shareData;
    }
}

/*
 * Static predicates that read a ScreenData or ShareData snapshot and answer UI questions. They
 * cover which audio route is active, which share type is running, and whether screen and share
 * elements are valid, enabled, on or off. They also cover which screen types count as video,
 * dialpad or share-capable screens. Element checks all compare the ElementStateType from
 * getElementValue, treating ENABLED/DISABLED and ON/OFF as independent axes. The video-removal
 * checks build on isVideoCall and the hasLocal/RemoteVideoShare helpers, and getStatus maps screen
 * type and hold state to a string resource id for the call status line.
 */
package com.talvono.ica.ui.util;

import com.talvono.contacts.R;
import com.talvono.csi.shared.model.AudioRoute;
import com.talvono.ica.ui.model.screen.ScreenData;
import com.talvono.ica.ui.model.screen.ShareData;
import com.talvono.ica.ui.model.types.ElementStateType;
import com.talvono.ica.ui.model.types.ScreenElementType;
import com.talvono.ica.ui.model.types.ScreenType;
import com.talvono.ica.ui.model.types.ShareElementType;
import com.talvono.ica.ui.model.types.ShareType;

public final class UiUtils {

    /**
     * Private constructor so the class is used only through its static methods.
     */
    private UiUtils() {
    }

    /**
     * Each audio route check compares by identity against one AudioRoute constant; the handset
     * check uses AudioRoute.DEFAULT.
     */
    public static boolean isAudioRoutedToBluetooth(ScreenData screenData) {
        return (AudioRoute.BLUETOOTH == screenData.getAudioRoute());
    }

    public static boolean isAudioRoutedToHandset(ScreenData screenData) {
        return (AudioRoute.DEFAULT == screenData.getAudioRoute());
    }

    public static boolean isAudioRoutedToSpeaker(ScreenData screenData) {
        return (AudioRoute.SPEAKER == screenData.getAudioRoute());
    }

    public static boolean isOutgoingImage(final ScreenData screenData) {
        // Calls getShareData() without a null check, so the screen data must carry share data;
        // both a plain outgoing image and an outgoing image paired with remote video count.
        ShareType shareType = screenData.getShareData().getShareType();
        return (ShareType.OUTGOING_IMAGE == shareType
            || ShareType.OUTGOING_IMAGE_REMOTE_VIDEO == shareType);
    }

    public static boolean isMultipleImage(final ScreenData screenData) {
        ShareType shareType = screenData.getShareData().getShareType();
        return (ShareType.MULTIPLE_IMAGE == shareType);
    }

    /**
     * The three isElementValid overloads treat every state other than INVALID, including the
     * DISABLED ones, as valid; they differ only in whether the state is read from the screen or
     * from its share data.
     */
    public static boolean isElementValid(ScreenData screenData, ScreenElementType element) {
        return (ElementStateType.INVALID != screenData.getElementValue(element));
    }

    public static boolean isElementValid(ScreenData screenData, ShareElementType element) {
        return (ElementStateType.INVALID != screenData.getShareData().getElementValue(element));
    }

    public static boolean isElementValid(ShareData shareData, ShareElementType element) {
        return (ElementStateType.INVALID != shareData.getElementValue(element));
    }

    public static boolean isElementEnabled(ScreenData screenData, ScreenElementType element) {
        // Enabled regardless of on/off: ENABLED, ENABLED_ON and ENABLED_OFF all pass, while every
        // DISABLED state fails.
        return (ElementStateType.ENABLED == screenData.getElementValue(element)) ||
            (ElementStateType.ENABLED_ON == screenData.getElementValue(element)) ||
            (ElementStateType.ENABLED_OFF == screenData.getElementValue(element));
    }

    public static boolean isElementEnabled(ScreenData screenData, ShareElementType element) {
        return (ElementStateType.ENABLED == screenData.getShareData().getElementValue(element)) ||
            (ElementStateType.ENABLED_ON == screenData.getShareData().getElementValue(element)) ||
            (ElementStateType.ENABLED_OFF == screenData.getShareData().getElementValue(element));
    }

    public static boolean isElementOn(ScreenData screenData, ScreenElementType element) {
        // On regardless of enabled: ENABLED_ON or DISABLED_ON, so a greyed-out toggle can still
        // report on.
        return (ElementStateType.ENABLED_ON == screenData.getElementValue(element)) ||
            (ElementStateType.DISABLED_ON == screenData.getElementValue(element));
    }

    public static boolean isElementOn(ScreenData screenData, ShareElementType element) {
        return (ElementStateType.ENABLED_ON == screenData.getShareData().getElementValue(element)) ||
            (ElementStateType.DISABLED_ON == screenData.getShareData().getElementValue(element));
    }

    public static boolean showSecondaryDisplayName(ScreenData screenData) {
        ScreenType screenType = screenData.getScreenType();
        return (ScreenType.ACTIVE_MULTIPLE_CALL == screenType);
    }

    public static boolean isCallOnHold(ScreenData screenData) {
        // Stricter than isElementOn: a HOLD element in DISABLED_ON does not count as held.
        return (ElementStateType.ENABLED_ON == screenData.getElementValue(ScreenElementType.HOLD));
    }

    public static boolean isDurationValid(ScreenData screenData) {
        // Zero or negative durations both return false.
        return (screenData.getCallDurationMs() > 0);
    }

    public static boolean shouldSendBackButtonEvent(ScreenType screenType) {
        // Returns true only for these eight dialpad and dialer screen types.
        return (ScreenType.DIALPAD_CONSULTATIVE_CONFIRM_TRANSFER == screenType ||
            ScreenType.DIALPAD_MULTIPLE_CALL == screenType ||
            ScreenType.DIALPAD_SINGLE_CALL == screenType ||
            ScreenType.DIALPAD_THREE_WAY_CALL == screenType ||
            ScreenType.DIALPAD_TRANSFER_CALL == screenType ||
            ScreenType.DIALER_SINGLE_CALL == screenType ||
            ScreenType.DIALER_TRANSFER_CALL_MULTPLE == screenType ||
            ScreenType.DIALPAD_VIDEO_CALL == screenType);
    }

    public static boolean isVideoCall(ScreenType screenType) {
        // DIALPAD_VIDEO_CALL is included so the dialpad opened over a video call is still treated
        // as a video screen.
        return (ScreenType.ACTIVE_VIDEO_CALL == screenType ||
            ScreenType.OUTGOING_VIDEO_CALL == screenType ||
            ScreenType.INCOMING_VIDEO_CALL == screenType ||
            ScreenType.DIALPAD_VIDEO_CALL == screenType);
    }

    public static boolean shouldRemoveLocalVideo(ScreenType screenType, ShareData shareData) {

        // Local video is kept on any video screen, and on an active single call only while the
        // share type carries local video; every other case, including a null shareData, returns
        // true. Example: ACTIVE_SINGLE_CALL with LOCAL_VIDEO returns false, while
        // ACTIVE_MULTIPLE_CALL with LOCAL_VIDEO returns true.
        if (isVideoCall(screenType)) {
            return false;
        } else if ((ScreenType.ACTIVE_SINGLE_CALL == screenType) && (shareData != null)) {
            // Screen type might be defined, but we might have incoming local video without any
            // ongoing video sessions alive (such as in an audio call with a picture share)
            if (hasLocalVideoShare(shareData)) {
                return false;
            }
        }
        return true;
    }

    public static boolean shouldRemoveRemoteVideo(ScreenType screenType, ShareData shareData) {

        // Same decision as shouldRemoveLocalVideo but keyed on hasRemoteVideoShare; for example
        // ACTIVE_SINGLE_CALL with OUTGOING_IMAGE_REMOTE_VIDEO returns false, so remote video is
        // kept.
        if (isVideoCall(screenType)) {
            return false;
        } else if ((ScreenType.ACTIVE_SINGLE_CALL == screenType) && (shareData != null)) {
            // Screen type might be defined, but we might have incoming remote video without any
            // ongoing video sessions alive (such as in an audio call with a picture share)
            if (hasRemoteVideoShare(shareData)) {
                return false;
            }
        }
        return true;
    }

    public static boolean isInCallShareAllowed(ScreenType screenType) {
        // Only single and multiple call screens, either active or with the dialpad open, allow
        // sharing.
        return ScreenType.ACTIVE_SINGLE_CALL == screenType || ScreenType.DIALPAD_SINGLE_CALL == screenType ||
            ScreenType.ACTIVE_MULTIPLE_CALL == screenType || ScreenType.DIALPAD_MULTIPLE_CALL == screenType;
    }

    public static boolean hasInCallFileTransfer(ShareData shareData) {
        if (shareData == null) {
            return false;
        }

        ShareType shareType =  shareData.getShareType();
        // Image shares combined with video, such as OUTGOING_IMAGE_REMOTE_VIDEO, are not counted
        // here.
        return (ShareType.INCOMING_IMAGE == shareType || ShareType.MULTIPLE_IMAGE == shareType ||
            ShareType.OUTGOING_IMAGE == shareType);
    }

    public static boolean hasLocalVideoShare(ShareData shareData) {
        if (shareData == null) {
            return false;
        }

        ShareType shareType =  shareData.getShareType();
        // MULTIPLE_VIDEO appears in both this check and hasRemoteVideoShare, so it keeps both
        // video views in the removal checks.
        return (ShareType.INCOMING_IMAGE_LOCAL_VIDEO == shareType  || ShareType.LOCAL_VIDEO == shareType ||
            ShareType.MULTIPLE_VIDEO == shareType);
    }

    public static boolean hasRemoteVideoShare(ShareData shareData) {
        if (shareData == null) {
            return false;
        }

        ShareType shareType =  shareData.getShareType();
        return (ShareType.OUTGOING_IMAGE_REMOTE_VIDEO == shareType  || ShareType.REMOTE_VIDEO == shareType ||
            ShareType.MULTIPLE_VIDEO == shareType);
    }

    public static boolean isElementOff(ScreenData screenData, ScreenElementType element) {
        // Mirror of isElementOn for the off state: ENABLED_OFF or DISABLED_OFF; only a
        // ScreenElementType overload exists.
        return (ElementStateType.ENABLED_OFF == screenData.getElementValue(element)) ||
            (ElementStateType.DISABLED_OFF == screenData.getElementValue(element));
    }

    /**
     * Returns a string resource id for the status line, or -1 when no status applies. For
     * ACTIVE_SINGLE_CALL and THREE_WAY_CALL only an ENABLED_ON hold yields a status; a connected
     * call that is not held falls through to -1, as does any screen type not listed.
     */
    public static int getStatus(ScreenData screenData) {
        ScreenType screenType = screenData.getScreenType();
        ShareType shareType = screenData.getShareData().getShareType();

        if (ScreenType.ACTIVE_SINGLE_CALL == screenType
            || ScreenType.THREE_WAY_CALL == screenType) {
            ElementStateType hold = screenData.getElementValue(ScreenElementType.HOLD);
            if (ElementStateType.ENABLED_ON == hold) {
                return R.string.audio_call_status_hold;
            }
        } else if (ScreenType.CALL_ENDED == screenType) {
            return R.string.audio_call_status_ended;
        } else if (ScreenType.CALL_FAILED == screenType) {
            return R.string.audio_call_status_failed;
        } else if (ScreenType.INCOMING_CALL == screenType) {
            return R.string.audio_call_status_incoming;
        } else if (ScreenType.HANGING_UP == screenType) {
            return R.string.audio_call_status_hanging_up;
        } else if (ScreenType.INCOMING_CALL_DECLINE == screenType) {
            return R.string.audio_call_status_incoming_declined;
        } else if (ScreenType.OUTGOING_SINGLE_CALL == screenType) {
            return R.string.audio_call_status_dialing;
        } else if (ScreenType.TRANSFERRING_CALL == screenType
            || ScreenType.TRANSFERRING_CALL_MULTIPLE == screenType) {
            return R.string.audio_call_status_transferring;
        }
        return -1;
    }

    public static boolean isDialpadVideoOn(ScreenData screenData) {
        // Checks the single dialpad video screen type, unlike isVideoCall, which also accepts the
        // active, outgoing and incoming video screens.
        return (screenData.getScreenType() == ScreenType.DIALPAD_VIDEO_CALL);
    }
}

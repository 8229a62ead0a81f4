/*
 * Enumerates every event type the app passes around, grouped into UI events, commands toward the
 * Csi SDK, events coming back from it, and cross-context, billing, registration, network and
 * service events. Three static predicates sort an event into call-progress, new-feature and
 * CS-call subsets by comparing it against fixed constant lists. The enum is Parcelable and crosses
 * a Parcel as its ordinal int, so the writing side and the reading side must share exactly the
 * same constant order.
 */
package com.talvono.ica.service.model.event;

import android.os.Parcel;
import android.os.Parcelable;

import com.talvono.shared.service.model.BaseEventType;

@SuppressWarnings("unused")
public enum IcaAppEvent implements BaseEventType, Parcelable {
    /**
     * UI events
     */
    UI_BUTTON_BACK, UI_BUTTON_RETRY, UI_BUTTON_CANCEL, UI_BUTTON_CONFIRM_TRANSFER,
    UI_BUTTON_CONFIRM_CONSULTATIVE_TRANSFER, UI_BUTTON_DIALOG_TRANSFER_COMPLETED,
    UI_BUTTON_DIALOG_TRANSFER_FAILED, UI_BUTTON_DIALPAD_SHOW, UI_BUTTON_DIALPAD_HIDE,
    UI_BUTTON_ADD_CALL_DIALER_SHOW, UI_BUTTON_ADD_CALL_DIALER_HIDE,
    UI_BUTTON_TRANSFER_CALL_DIALER_SHOW, UI_BUTTON_TRANSFER_CALL_DIALER_HIDE, UI_TIMER_EXPIRED,

    UI_ACTIVITY_BACKGROUNDED, UI_ACTIVITY_FOREGROUNDED, UI_HARD_KEYBOARD_SHOWN, UI_HARD_KEYBOARD_HIDDEN,
    UI_ORIENTATION_LANDSCAPE, UI_ORIENTATION_NOT_LANDSCAPE, UI_HEADSET_PLUG_IN, UI_HEADSET_PLUG_OUT,

    UI_BUTTON_CONTENT_SHARE, UI_BUTTON_MANAGE_CONFERENCE, UI_BUTTON_IMAGE_SHARE_MAX_SIZE,
        UI_BUTTON_IMAGE_SHARE_WARN_SIZE, UI_BUTTON_REMOTE_CONTENT_SHARE_DISMISS,
        UI_LOCAL_VIDEO_CLICK, UI_REMOTE_VIDEO_CLICK,

    UI_BUTTON_IM, UI_BUTTON_CONTACTS,

    /**
     * CMD to CSI SDK
     */

    CMD_DIAL_INTENT_AUDIO, CMD_DIAL_INTENT_VIDEO,

    CMD_BUTTON_ANSWER, CMD_BUTTON_ANSWER_AUDIO, CMD_BUTTON_REJECT, CMD_BUTTON_END, CMD_BUTTON_ADD_AUDIO_CALL,
        CMD_BUTTON_SEND_WAIT_CHARS, CMD_BUTTON_CANCEL_WAIT_CHARS, CMD_BUTTON_DTMF,

    CMD_BUTTON_HOLD, CMD_BUTTON_RESUME, CMD_BUTTON_SWAP_CALL, CMD_BUTTON_MERGE_CALL,

    CMD_MANAGE_CONFERENCE,

    CMD_BUTTON_SPEAKER, CMD_BUTTON_HANDSET, CMD_BUTTON_BLUETOOTH,

    CMD_BUTTON_MUTE_ON, CMD_BUTTON_MUTE_OFF, CMD_BUTTON_MUTE_VIDEO_ON, CMD_BUTTON_MUTE_VIDEO_OFF,

    CMD_BUTTON_ADD_VIDEO, CMD_BUTTON_REMOTE_ADD_VIDEO_ACCEPT, CMD_BUTTON_REMOTE_ADD_VIDEO_REJECT,
    CMD_BUTTON_AUDIO_ONLY,

    /*
        Share
     */
    CMD_BUTTON_SHARE_CONTENT_VIDEO, CMD_BUTTON_LOCAL_VIDEO_SHARE_CANCEL, CMD_BUTTON_VIDEO_SHARE_ACCEPT,
    CMD_BUTTON_REMOTE_VIDEO_SHARE_REJECT, CMD_BUTTON_REMOTE_VIDEO_SHARE_CANCEL,

    CMD_BUTTON_SHARE_CONTENT_IMAGE,
    CMD_BUTTON_LOCAL_FILE_TRANSFER_DISMISS, CMD_BUTTON_LOCAL_FILE_TRANSFER_CANCEL,

    /*
        File Transfer
     */
    CMD_BUTTON_FILE_TRANSFER_ACCEPT, CMD_BUTTON_REMOTE_FILE_TRANSFER_REJECT,
        CMD_BUTTON_REMOTE_FILE_TRANSFER_DISMISS, CMD_BUTTON_REMOTE_FILE_TRANSFER_CANCEL,

    /*
        Transfer
     */
    CMD_BUTTON_BLIND_TRANSFER, CMD_BUTTON_ATTENDED_TRANSFER, CMD_BUTTON_CONSULTATIVE_TRANSFER,

    CMD_NEW_OUTGOING_CS_CALL, CMD_NEW_INCOMING_CS_CALL_RINGING,
    CMD_CS_CALL_OFFHOOK, CMD_CS_CALL_IDLE,
    CMD_IN_CALL_STATISTICS_START,
    CMD_IN_CALL_STATISTICS_STOP,

    /*
        Cross Context
     */
    INSERT_PUSH_INCOMING_CALL, REMOVE_PUSH_INCOMING_CALL,
    UPDATE_SUPERVISOR_DATA,
    UPDATE_CALL_INFO,

    /**
     * events from CSI SDK
     */
    EVENTS_FROM_CSI,

    NEW_INCOMING_CALL,

    CALL_PROGRESS_TRYING, CALL_PROGRESS_ACKNOWLEDGED, CALL_PROGRESS_ACCEPTED,
        CALL_PROGRESS_ACCEPTING, CALL_PROGRESS_CONNECTING, CALL_PROGRESS_CONNECTED,

    CALL_PROGRESS_ON_HOLD, CALL_PROGRESS_RESUMED,
    CALL_PROGRESS_ENDED_LOCAL, CALL_PROGRESS_ENDED_REMOTE, CALL_PROGRESS_DTMF_GENERATED, CALL_FAILED,
    CALL_STATISTICS_UPDATE,

    CALL_PACKAGE_LOST_HIGH, CALL_PACKAGE_LOST_NORMAL,

    IN_CALL_BALANCE_UPDATE,

    CALL_PROGRESS_INITIATING, CALL_PROGRESS_MODIFY,
        CALL_PROGRESS_XFER_FAILED, CALL_PROGRESS_XFER_COMPLETED,

    CALL_RECORDING_UPDATE, CALL_ATTENDED_TRANSFERRED, CALL_RECORDING_INFO,

    /**
     * Outgoing call accepted
     */
    CALL_OUTGOING_ACCEPT,

    /**
     * Events for video
     */

    VIDEO_OFFERED, VIDEO_REMOVED, VIDEO_OFFER_ACCEPTED, VIDEO_OFFER_REJECTED,

    /*
        Events for feature update
     */
    NEW_IP_CALL_FEATURE, NEW_IN_CALL_FILE_TRANSFER_FEATURE, NEW_VIDEO_SHARE_FEATURE,
    AUDIO_STATUS_CHANGED,

    FILE_SEND_ACKNOWLEDGED, FILE_SEND_ACCEPTED, FILE_SEND_REJECTED,
        FILE_SEND_PROGRESS, FILE_SEND_COMPLETED,
        FILE_SEND_DELIVERED, FILE_SEND_FAILED,

    FILE_RECEIVE_OFFERED, FILE_RECEIVE_ACCEPTED, FILE_RECEIVE_REJECTED,
        FILE_RECEIVE_PROGRESS, FILE_RECEIVE_COMPLETED, FILE_RECEIVE_FAILED,

    FILE_RETRIEVE_ACCEPTED, FILE_RETRIEVE_RESUMED,

    VIDEO_SHARE_RECEIVE_OFFERED, VIDEO_SHARE_RECEIVE_ACCEPTED, VIDEO_SHARE_RECEIVE_REJECTED,
    VIDEO_SHARE_RECEIVE_ENDED, VIDEO_SHARE_RECEIVE_FAILED,

    VIDEO_SHARE_SEND_ACKNOWLEDGED, VIDEO_SHARE_SEND_ACCEPTED, VIDEO_SHARE_SEND_REJECTED,
    VIDEO_SHARE_SEND_ENDED, VIDEO_SHARE_SEND_FAILED,

    /*
        Cross Context
     */
    UI_DIAL_DTMFS_SHOW, UI_PLAY_DTMFS_TONE,

    /**
     * Conference Events
     */

    CONFERENCE_PARTICIPANT_ADD_FAILED, CONFERENCE_PARTICIPANT_ADDED,

    /**
     * RCS Capability update
     */
    RCS_CAPABILITY_UPDATE,

    WIFI_CALL_SETTING_CHANGES,

    /*
        Billing
     */
    BILL_BALANCE_AMOUNT_UPDATE, BILL_CALL_RATE_UPDATE, BILL_RECHARGE_FAILED,

    /*
        SIP Registration
     */
    SIP_REGISTRATION_ON, SIP_REGISTRATION_OFF,

    NETWORK_CONNECTION_UP, NETWORK_CONNECTION_DOWN,

    CLEAR_PICKUP_DATA,

    SERVICE_CONNECTED, SERVICE_DISCONNECTED,

    NEW_INCOMING_CALL_FORWARD, CMD_DIAL_INTENT_FORWARD,

    /**
     * Final constant; inserting a constant above it, or anywhere in the list, shifts the ordinals
     * of every constant after the insertion point and so changes the int values they are parcelled
     * as.
     */
    LAST_EVENT;

    /**
     * Returns true only for the eighteen constants listed, which mix call-progress, video-offer
     * and package-lost events; CALL_PROGRESS_CONNECTED, CALL_PROGRESS_ACCEPTING and
     * CALL_PROGRESS_MODIFY, for example, return false. A null event throws NullPointerException
     * because equals is called on it.
     */
    public static boolean isCallProgressEvent (IcaAppEvent event) {
        return (event.equals(NEW_INCOMING_CALL) ||
                event.equals(CALL_PROGRESS_INITIATING) ||
                event.equals(CALL_PROGRESS_TRYING) ||
                event.equals(CALL_PROGRESS_ACKNOWLEDGED) ||
                event.equals(CALL_PROGRESS_ACCEPTED) ||
                event.equals(CALL_PROGRESS_ON_HOLD) ||
                event.equals(CALL_PROGRESS_RESUMED) ||
                event.equals(CALL_PROGRESS_ENDED_LOCAL) ||
                event.equals(CALL_PROGRESS_ENDED_REMOTE) ||
                event.equals(CALL_PROGRESS_DTMF_GENERATED) ||
                event.equals(CALL_FAILED) ||
                event.equals(CALL_STATISTICS_UPDATE) ||
                event.equals(VIDEO_OFFERED) ||
                event.equals(VIDEO_REMOVED) ||
                event.equals(VIDEO_OFFER_ACCEPTED) ||
                event.equals(VIDEO_OFFER_REJECTED) ||
                event.equals(CALL_PACKAGE_LOST_HIGH) ||
                event.equals(CALL_PACKAGE_LOST_NORMAL)
        );
    }

    /**
     * True only for the three NEW_*_FEATURE constants, so another feature constant is not
     * classified here unless it is added to this list. A null event throws NullPointerException.
     */
    public static boolean isNewFeatureEvent(IcaAppEvent event) {
        return (event.equals(NEW_IP_CALL_FEATURE) ||
                event.equals(NEW_IN_CALL_FILE_TRANSFER_FEATURE) ||
                event.equals(NEW_VIDEO_SHARE_FEATURE)
        );
    }

    /**
     * True only for the four CMD_ constants with CS in their names; CMD_DIAL_INTENT_AUDIO and
     * every other command return false. A null event throws as above.
     */
    public static boolean isCsCallEvent(IcaAppEvent event) {
        return (event.equals(CMD_NEW_INCOMING_CS_CALL_RINGING) ||
                event.equals(CMD_NEW_OUTGOING_CS_CALL) ||
                event.equals(CMD_CS_CALL_OFFHOOK) ||
                event.equals(CMD_CS_CALL_IDLE)
        );
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the content flags are zero.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Only the ordinal is written, not the name: UI_BUTTON_BACK goes out as 0 and
        // UI_BUTTON_RETRY as 1.
        parcel.writeInt(this.ordinal());
    }

    public static final Creator<IcaAppEvent> CREATOR = new Creator<IcaAppEvent>() {
        @Override
        public IcaAppEvent createFromParcel(Parcel in) {
            // Maps the int back by array index, so a value outside 0 to values().length - 1, such
            // as -1 or an int not written by writeToParcel, throws ArrayIndexOutOfBoundsException.
            return IcaAppEvent.values()[in.readInt()];
        }

        @Override
        public IcaAppEvent[] newArray(int size) {
            // Parcel uses this for typed arrays; every slot starts as null.
            return new IcaAppEvent[size];
        }
    };
}

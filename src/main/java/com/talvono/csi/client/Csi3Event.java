package com.talvono.csi.client;

import java.util.HashMap;
import java.util.Map;

/**
 * Event codes shared with the service. The values travel across IPC, so existing codes must not be
 * renumbered.
 */
public class Csi3Event {
    public static final String DESC_CALL_FAILED_NO_NETWORK = "NO_NETWORK";
    /**
     * The 480 code and Q.850 cause 16 come from SIP and ISDN signalling. This text stands for a
     * call ended by the remote side.
     */
    public static final String DESC_CALL_FAILED_REMOTE_ENDED = "CALL FAILED: CODE:480 REASON:Q.850;cause=16;text=\"NORMAL_CLEARING\"";
    public static final String DESC_CALL_FAILED_UNREGISTERED = "ACCOUNT_UNREGISTERED";

    // Events related to service connectivity.
    public static final int NONE                            = 0x0000;     // NONE
    public static final int SERVICE_CONNECTED               = 0x0001;     // Service is connected
    public static final int SERVICE_DISCONNECTED            = 0x0002;     // Service disconnected

    // Call Related Events.
    public static final int CALL_INITIATED          = 0x0003;       // Network has been instructed to call
    public static final int CALL_TRYING             = 0x0004;       // Call Progressing (1xx codes trying, ringing, etc.)

    public static final int CALL_ACKED              = 0x0005;       // Network has acked the outgoing call.

    public static final int CALL_ACCEPTED           = 0x0006;       // Outgoing or incoming call has been accepted.
    public static final int CALL_ACCEPTING          = 0x0007;       // Outgoing or incoming call is being accepted.

    public static final int CALL_REJECTED           = 0x0008;       // Incoming call has been rejected.

    /**
     * Codes are not in order. 0x005b to 0x005f were added after the main ranges, and 0x0009 and
     * 0x0024 to 0x0027 are unassigned.
     */
    public static final int CALL_RECOVER_TIMEOUT    = 0x005b;
    public static final int CALL_CONNECTING         = 0x005c;   // Call connecting
    public static final int CALL_CONNECTED          = 0x005d;   // Call connected (ready to talk)
    public static final int CALL_INITIATE_TIMEOUT   = 0x005e;   // no response for CREATE_CALL

    public static final int INCOMING_CALL           = 0x000a;   // Incoming call rings.
    public static final int INCOMING_CALL_END       = 0x000b;   // Incoming call should end for one of the telephony reasons.

    public static final int CALL_ON_HOLD            = 0x000c;   // Call has been interactively placed on hold.
    public static final int CALL_RESUMED            = 0x000d;   // Call has been resumed.
    public static final int CALL_FAILED             = 0x000e;   // Call attempt has failed.
    public static final int CALL_ENDED              = 0x000f;   // Call has ended.
    public static final int CALL_ENDED_REMOTE       = 0x0010;   // Remote party ended the call.

    public static final int CALL_MODIFIED           = 0x0011;

    public static final int DTMF_SENT               = 0x0012;
    public static final int DTMF_FAILED             = 0x0013;

    public static final int INITIATE_CALL           = 0x0014;   // Request to initiate call to phone number.
    public static final int END_CALL                = 0x0015;   // Request to end call based on connectionid parameter.
    public static final int HOLD_CALL               = 0x0016;   // Request to hold call based on connectionid parameter.
    public static final int RESUME_CALL             = 0x0017;   // Request to resume call based on connectionId parameter.
    public static final int ANSWER_CALL             = 0x0018;   // Request to answer the incoming call based on connectionId parameter.
    public static final int REJECT_CALL             = 0x0019;   // Request to reject the incoming call based on connectionId parameter.
    public static final int UNAVAILABLE_CALL        = 0x001a;
    // ---------------------------------
    // AUDIO ROUTING (range: 0x001e-0x0022)
    // ---------------------------------
    public static final int HANDSET                 = 0x001e;   // Request change of audio device to handset
    public static final int SPEAKER                 = 0x001f;   // Request change of audio device to speaker
    public static final int BLUETOOTH               = 0x0020;
    public static final int MUTE_ON                 = 0x0021;
    public static final int MUTE_OFF                = 0x0022;
    public static final int DTMF                    = 0x0023;
    // CS Phone Call Transfer Events.
    public static final int TRANSFER_ATTENDED       = 0x0028;
    public static final int TRANSFER_CONSULTATIVE   = 0x0029;
    public static final int CALL_XFER_REQUEST       = 0x002a;
    public static final int CALL_XFER_PROGRESS      = 0x002b;
    public static final int CALL_XFER_COMPLETED     = 0x002c;
    public static final int CALL_XFER_FAILED        = 0x002d;
    // Conference Events.
    public static final int MERGE_CALL              = 0x002e;
    public static final int CONFERENCE_CREATED      = 0x002f;
    // NETWORK
    public static final int NETWORK_UP              = 0x0032;
    public static final int NETWORK_DOWN            = 0x0033;
    /**
     * 0x005f belongs with the 0x005b to 0x005e group numerically, even though it sits here under
     * NETWORK.
     */
    public static final int AUDIO_DEVICE            = 0x005f;

    // Events related to account events.
    public static final int ACCOUNT_REGISTERED      = 0x003c;   // IP-NW has been registered
    public static final int ACCOUNT_UNREGISTERED    = 0x003d;   // IP-NW has been unregistered
    public static final int GET_ACCOUNT_STATUS      = 0x003e;
    public static final int REREG_ACCOUNT           = 0x003f;
    public static final int DEREG_ACCOUNT           = 0x0040;

    // APP
    public static final int APP_SUSPEND             = 0x0046;
    public static final int APP_RESUME              = 0x0047;
    public static final int APP_DEBUG               = 0x0048;
    public static final int APP_VHW                 = 0x0049;
    public static final int GET_APP_VHW             = 0x004a;
    // Call Stat Event
    public static final int CALL_STAT_START         = 0x0050;
    public static final int CALL_STAT_STOP          = 0x0051;
    public static final int PULL_CALL_STAT          = 0x0052;
    public static final int UPDATE_CALL_STAT        = 0x0053;
    public static final int CALL_PACK_LOST_HIGH     = 0x0054;
    public static final int CALL_PACK_LOST_NORMAL   = 0x0055;
    /**
     * Event names for logging. CALL_ACKED, INCOMING_CALL_END, MERGE_CALL, CONFERENCE_CREATED,
     * DEREG_ACCOUNT and APP_DEBUG have no entry, so get() returns null for them.
     */
    public static final Map<Integer, String> EVENT_TO_STRING;
    static {
        EVENT_TO_STRING = new HashMap<Integer, String>();
        EVENT_TO_STRING.put(NONE, "NONE");
        EVENT_TO_STRING.put(SERVICE_CONNECTED, "SERVICE_CONNECTED");
        EVENT_TO_STRING.put(SERVICE_DISCONNECTED, "SERVICE_DISCONNECTED");
        EVENT_TO_STRING.put(CALL_INITIATED, "CALL_INITIATED");
        EVENT_TO_STRING.put(CALL_TRYING, "CALL_TRYING");
        EVENT_TO_STRING.put(CALL_ACCEPTED, "CALL_ACCEPTED");
        EVENT_TO_STRING.put(CALL_ACCEPTING, "CALL_ACCEPTING");
        EVENT_TO_STRING.put(CALL_REJECTED, "CALL_REJECTED");
        EVENT_TO_STRING.put(CALL_RECOVER_TIMEOUT, "CALL_RECOVER_TIMEOUT");
        EVENT_TO_STRING.put(CALL_CONNECTING, "CALL_CONNECTING");
        EVENT_TO_STRING.put(CALL_CONNECTED, "CALL_CONNECTED");
        EVENT_TO_STRING.put(CALL_INITIATE_TIMEOUT, "CALL_INITIATE_TIMEOUT");
        EVENT_TO_STRING.put(INCOMING_CALL, "INCOMING_CALL");
        EVENT_TO_STRING.put(CALL_ON_HOLD, "CALL_ON_HOLD");
        EVENT_TO_STRING.put(CALL_RESUMED, "CALL_RESUMED");
        EVENT_TO_STRING.put(CALL_FAILED, "CALL_FAILED");
        EVENT_TO_STRING.put(CALL_ENDED, "CALL_ENDED");
        EVENT_TO_STRING.put(CALL_ENDED_REMOTE, "CALL_ENDED_REMOTE");
        EVENT_TO_STRING.put(CALL_MODIFIED, "CALL_MODIFIED");
        EVENT_TO_STRING.put(DTMF_SENT, "DTMF_SENT");
        EVENT_TO_STRING.put(DTMF_FAILED, "DTMF_FAILED");
        EVENT_TO_STRING.put(INITIATE_CALL, "INITIATE_CALL");
        EVENT_TO_STRING.put(END_CALL, "END_CALL");
        EVENT_TO_STRING.put(HOLD_CALL, "HOLD_CALL");
        EVENT_TO_STRING.put(RESUME_CALL, "RESUME_CALL");
        EVENT_TO_STRING.put(ANSWER_CALL, "ANSWER_CALL");
        EVENT_TO_STRING.put(REJECT_CALL, "REJECT_CALL");
        EVENT_TO_STRING.put(UNAVAILABLE_CALL, "UNAVAILABLE_CALL");
        EVENT_TO_STRING.put(HANDSET, "HANDSET");
        EVENT_TO_STRING.put(SPEAKER, "SPEAKER");
        EVENT_TO_STRING.put(BLUETOOTH, "BLUETOOTH");
        EVENT_TO_STRING.put(MUTE_ON, "MUTE_ON");
        EVENT_TO_STRING.put(MUTE_OFF, "MUTE_OFF");
        EVENT_TO_STRING.put(DTMF, "DTMF");
        EVENT_TO_STRING.put(TRANSFER_ATTENDED, "TRANSFER_ATTENDED");
        EVENT_TO_STRING.put(TRANSFER_CONSULTATIVE, "TRANSFER_CONSULTATIVE");
        EVENT_TO_STRING.put(CALL_XFER_REQUEST, "CALL_XFER_REQUEST");
        EVENT_TO_STRING.put(CALL_XFER_PROGRESS, "CALL_XFER_PROGRESS");
        EVENT_TO_STRING.put(CALL_XFER_COMPLETED, "CALL_XFER_COMPLETED");
        EVENT_TO_STRING.put(CALL_XFER_FAILED, "CALL_XFER_FAILED");
        EVENT_TO_STRING.put(NETWORK_UP, "NETWORK_UP");
        EVENT_TO_STRING.put(NETWORK_DOWN, "NETWORK_DOWN");
        EVENT_TO_STRING.put(ACCOUNT_REGISTERED, "ACCOUNT_REGISTERED");
        EVENT_TO_STRING.put(ACCOUNT_UNREGISTERED, "ACCOUNT_UNREGISTERED");
        EVENT_TO_STRING.put(GET_ACCOUNT_STATUS, "GET_ACCOUNT_STATUS");
        EVENT_TO_STRING.put(REREG_ACCOUNT, "REREG_ACCOUNT");
        EVENT_TO_STRING.put(APP_SUSPEND, "APP_SUSPEND");
        EVENT_TO_STRING.put(APP_RESUME, "APP_RESUME");
        EVENT_TO_STRING.put(APP_VHW, "APP_VHW");
        EVENT_TO_STRING.put(GET_APP_VHW, "GET_APP_VHW");
        EVENT_TO_STRING.put(CALL_STAT_START, "CALL_STAT_START");
        EVENT_TO_STRING.put(CALL_STAT_STOP, "CALL_STAT_STOP");
        EVENT_TO_STRING.put(PULL_CALL_STAT, "PULL_CALL_STAT");
        EVENT_TO_STRING.put(UPDATE_CALL_STAT, "UPDATE_CALL_STAT");
        EVENT_TO_STRING.put(CALL_PACK_LOST_HIGH, "CALL_PACK_LOST_HIGH");
        EVENT_TO_STRING.put(CALL_PACK_LOST_NORMAL, "CALL_PACK_LOST_NORMAL");
        EVENT_TO_STRING.put(AUDIO_DEVICE, "AUDIO_DEVICE");
    }
}

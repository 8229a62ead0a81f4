/*
 * Pairs a progress event label with its description, and defines the fixed label strings for call
 * and chat progress. The constructor replaces null with an empty string, so both fields start
 * non-null; the label constants are plain strings that a caller can compare against mEvent.
 */
package com.talvono.ooisi;

/**
 * Progress event with its description
 */
public class IsiProgress {
    /**
     * Public and mutable, so it stays non-null only as long as no caller assigns null to it after
     * construction.
     */
    public String mEvent = "";
    public String mEventDesc = "";

    public IsiProgress(String event, String eventDesc) {
        // A null argument becomes "": for example, new IsiProgress(null, "busy") leaves mEvent as
        // "" and mEventDesc as "busy".
        mEvent = (event == null) ? "" : event;
        mEventDesc = (eventDesc == null) ? "" : eventDesc;
    }

    /*
     * Call Progress
     */
    public static final String CP_CALL_ACCEPTED = "Call Accepted";
    public static final String CP_CALL_REJECTED = "Call Rejected";
    public static final String CP_CALL_TRYING = "Call Trying";
    public static final String CP_CALL_INCOMING = "Call Incoming";
    public static final String CP_CALL_DISCONNECTED = "Call Disconnected";
    public static final String CP_CALL_FAILED = "Call Failed";
    /**
     * Hold and resume labels have no "Call" prefix, unlike most call labels, so comparisons must
     * use these exact strings.
     */
    public static final String CP_CALL_HOLD = "Hold";
    public static final String CP_CALL_RESUME = "Resume";
    public static final String CP_CALL_ACCEPT_ACK = "Call Accept Acknowledged";
    public static final String CP_CALL_ACKNOWLEDGED = "Call Acknowledged";
    public static final String CP_CALL_FLASH_HOLD = "Flash Hold";
    public static final String CP_CALL_FLASH_RESUME = "Flash Resume";
    public static final String CP_CALL_STATISTICS_UPDATE = "Call Statistics Update";
    public static final String CP_CALL_RADIO_SIGNAL = "Call Radio Signal Changed";
    public static final String CP_CALL_PACKAGE_LOST_HIGH = "Call Package Lost High";
    public static final String CP_CALL_PACKAGE_LOST_NORMAL = "Call Package Lost Normal";
    public static final String CP_CALL_CONFERENCE_URI = "Call Conference URI";
    public static final String CP_CALL_SR_VCC = "Call SR-VCC Incoming";
    public static final String CP_CALL_SR_VCC_SUCCESS = "Call SR-VCC Success";
    public static final String CP_CALL_SR_VCC_FAILED = "Call SR-VCC Fail";
    public static final String CP_CALL_MODIFY_FAILED = "Call Modify Failed";
    public static final String CP_CALL_MODIFY_COMPLETED = "Call Modify Completed";
    public static final String CP_CALL_MODIFIED = "Call Modified";
    public static final String CP_CALL_XFER_PROGRESS = "Transfer In Progress";
    public static final String CP_CALL_XFER_COMPLETED = "Transfer Complete";
    public static final String CP_CALL_XFER_FAILED = "Transfer Failed";
    public static final String CP_CALL_XFER_REQUEST = "Trasnfer Request";

    /*
     * Chat Progress
     */
    public static final String CHAT_INCOMING = "Chat Invitation";
    /**
     * No chat label equals any call label, so one string tells both the kind of session and its
     * stage.
     */
    public static final String CHAT_TRYING = "Chat Trying";
    public static final String CHAT_ACTIVE = "Chat Active";
    public static final String CHAT_DISCONNECTED = "Chat Disconnected";
    public static final String CHAT_FAILED = "Chat Failed";
    public static final String CHAT_ACKNOWLEDGED = "Chat Acknowledged";
}

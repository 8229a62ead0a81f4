/*
 * Forwards calls to a native telephony and messaging engine through IsiJniNative, or to an
 * IsiJniTest instance, and defines the integer codes those calls take and return: status codes,
 * event numbers, id, server, tone, session and file types. ISI_init picks the route once by
 * storing its isTestMode flag in the shared static mTestMode. In test mode it also fetches the
 * IsiJniTest instance that later test-mode calls use. Most wrappers then check mTestMode and pass
 * their arguments, usually unchanged and in the same order, to the same-named method on one side,
 * returning that method's int status. Other results come back through IntPointer and StringPointer
 * holders the caller supplies. ISI_EVENT_TO_STRING maps event numbers back to their constant
 * names.
 */
package com.talvono.isi;

import java.util.HashMap;
import java.util.Map;

/**
 * Final with a private constructor, so it is used only through its static members. The constant
 * groups below name the integer values that appear as arguments and results of the wrapper methods
 * further down.
 */
public final class IsiJni {
    /**
     * String sizes and array counts for callers to use. None of the wrappers in this class reads
     * them, so they limit a buffer or a list only where a caller applies them.
     */
    public final static int ISI_ADDRESS_STRING_SZ = 127;
    public final static int ISI_VERSION_STRING_SZ = 32;
    public final static int ISI_TEXT_STRING_SZ = 1023;
    public final static int ISI_SUBJECT_STRING_SZ = 127;
    public final static int ISI_FILE_PATH_STRING_SZ = 1023;
    public final static int ISI_PRESENCE_STRING_SZ = 1023;
    public final static int ISI_INSTANCE_STRING_SZ = 64;
    public final static int ISI_PROVISIONING_DATA_STRING_SZ = 1023;
    public final static int ISI_CODER_STRING_SZ = 16;
    /**
     * ISI_CODER_NUM equals ISI_VIDEO_CODER_NUM plus ISI_AUDIO_CODER_NUM, 16 + 16 = 32.
     */
    public final static int ISI_CODER_NUM = 32;
    public final static int ISI_VIDEO_CODER_NUM = 16;
    public final static int ISI_AUDIO_CODER_NUM = 16;
    public final static int ISI_CONF_USERS_NUM = 2;
    public final static int ISI_COUNTRY_STRING_SZ = 3;

    /**
     * Access types are numbered consecutively from 0, and ISI_NETWORK_ACCESS_TYPE_NONE holds the
     * zero value. No wrapper in this class takes an argument named for an access type, so these
     * constants are only for callers.
     */
    public final static int ISI_NETWORK_ACCESS_TYPE_NONE = 0; /* None 3GPP/3GPP2 access */
    public final static int ISI_NETWORK_ACCESS_TYPE_3GPP_GERAN = 1; /* 3GPP GERAN access */
    public final static int ISI_NETWORK_ACCESS_TYPE_3GPP_UTRAN_FDD = 2; /* 3GPP UTRAN FDD access */
    public final static int ISI_NETWORK_ACCESS_TYPE_3GPP_UTRAN_TDD = 3; /* 3GPP UTRAN TDD access */
    public final static int ISI_NETWORK_ACCESS_TYPE_3GPP_E_UTRAN_FDD = 4; /* 3GPP E-UTRAN FDD access */
    public final static int ISI_NETWORK_ACCESS_TYPE_3GPP_E_UTRAN_TDD = 5; /* 3GPP E-UTRAN TDD access */
    public final static int ISI_NETWORK_ACCESS_TYPE_IEEE_802_11 = 6; /* IEEE 802.11 access */

    /**
     * Status codes that the int-returning wrappers hand back. Zero means success, so a caller can
     * test result == ISI_RETURN_OK. The codes run consecutively from 0 to 28, with ISI_RETURN_LAST
     * after them.
     */
    public final static int ISI_RETURN_OK = 0;
    public final static int ISI_RETURN_FAILED = 1;
    public final static int ISI_RETURN_TIMEOUT = 2;
    public final static int ISI_RETURN_INVALID_CONF_ID = 3;
    public final static int ISI_RETURN_INVALID_CALL_ID = 4;
    public final static int ISI_RETURN_INVALID_TEL_EVENT_ID = 5;
    public final static int ISI_RETURN_INVALID_SERVICE_ID = 6;
    public final static int ISI_RETURN_INVALID_PRESENCE_ID = 7;
    public final static int ISI_RETURN_INVALID_MESSAGE_ID = 8;
    public final static int ISI_RETURN_INVALID_COUNTRY = 9;
    public final static int ISI_RETURN_INVALID_PROTOCOL = 10;
    public final static int ISI_RETURN_INVALID_CREDENTIALS = 11;
    public final static int ISI_RETURN_INVALID_SESSION_DIR = 12;
    public final static int ISI_RETURN_INVALID_SERVER_TYPE = 13;
    public final static int ISI_RETURN_INVALID_ADDRESS = 14;
    public final static int ISI_RETURN_INVALID_TEL_EVENT = 15;
    public final static int ISI_RETURN_INVALID_CODER = 16;
    public final static int ISI_RETURN_NOT_SUPPORTED = 17;
    public final static int ISI_RETURN_DONE = 18;
    public final static int ISI_RETURN_SERVICE_ALREADY_ACTIVE = 19;
    public final static int ISI_RETURN_SERVICE_NOT_ACTIVE = 20;
    public final static int ISI_RETURN_SERVICE_BUSY = 21;
    public final static int ISI_RETURN_NOT_INIT = 22;
    public final static int ISI_RETURN_MUTEX_ERROR = 23;
    public final static int ISI_RETURN_INVALID_TONE = 24;
    public final static int ISI_RETURN_INVALID_GROUPCHAT_ID = 25;
    public final static int ISI_RETURN_INVALID_FILE_ID = 26;
    /**
     * ISI_RETURN_OK_4G_PLUS is a separate nonzero value. A caller that tests only result ==
     * ISI_RETURN_OK does not accept it, so add it explicitly wherever it should count as a pass.
     */
    public final static int ISI_RETURN_OK_4G_PLUS = 27;
    public final static int ISI_RETURN_INVALID_TIMER_ID = 28;
    /**
     * One above the highest named status code, so the check code >= 0 && code < ISI_RETURN_LAST
     * admits exactly 0 through 28.
     */
    public final static int ISI_RETURN_LAST = 29;

    /**
     * Event numbers that come back through the event holder of ISI_getEvent. Each constant here
     * has a matching entry in ISI_EVENT_TO_STRING below, and adding a new event means adding it in
     * both places.
     */
    public final static int ISI_EVENT_NONE = 0;
    public final static int ISI_EVENT_NET_UNAVAILABLE = 1;
    public final static int ISI_EVENT_CONTACT_RECEIVED = 2;
    public final static int ISI_EVENT_CONTACT_SEND_OK = 3;
    public final static int ISI_EVENT_CONTACT_SEND_FAILED = 4;
    public final static int ISI_EVENT_SUB_TO_PRES_RECEIVED = 5;
    public final static int ISI_EVENT_SUB_TO_PRES_SEND_OK = 6;
    public final static int ISI_EVENT_SUB_TO_PRES_SEND_FAILED = 7;
    public final static int ISI_EVENT_SUBSCRIPTION_RESP_RECEIVED = 8;
    public final static int ISI_EVENT_SUBSCRIPTION_RESP_SEND_OK = 9;
    public final static int ISI_EVENT_SUBSCRIPTION_RESP_SEND_FAILED = 10;
    public final static int ISI_EVENT_PRES_RECEIVED = 11;
    public final static int ISI_EVENT_PRES_SEND_OK = 12;
    public final static int ISI_EVENT_PRES_SEND_FAILED = 13;
    public final static int ISI_EVENT_MESSAGE_RECEIVED = 14;
    public final static int ISI_EVENT_MESSAGE_REPORT_RECEIVED = 15;
    public final static int ISI_EVENT_MESSAGE_SEND_OK = 16;
    public final static int ISI_EVENT_MESSAGE_SEND_FAILED = 17;
    public final static int ISI_EVENT_CREDENTIALS_REJECTED = 18;
    public final static int ISI_EVENT_TEL_EVENT_RECEIVED = 19;
    public final static int ISI_EVENT_TEL_EVENT_SEND_OK = 20;
    public final static int ISI_EVENT_TEL_EVENT_SEND_FAILED = 21;
    public final static int ISI_EVENT_SERVICE_ACTIVE = 22;
    public final static int ISI_EVENT_SERVICE_INACTIVE = 23;
    public final static int ISI_EVENT_SERVICE_INIT_OK = 24;
    public final static int ISI_EVENT_SERVICE_INIT_FAILED = 25;
    public final static int ISI_EVENT_SERVICE_HANDOFF = 26;
    public final static int ISI_EVENT_CALL_FAILED = 27;
    public final static int ISI_EVENT_CALL_XFER_PROGRESS = 28;
    public final static int ISI_EVENT_CALL_XFER_REQUEST = 29;
    public final static int ISI_EVENT_CALL_XFER_FAILED = 30;
    public final static int ISI_EVENT_CALL_XFER_COMPLETED = 31;
    public final static int ISI_EVENT_CALL_MODIFY_FAILED = 32;
    public final static int ISI_EVENT_CALL_MODIFY_COMPLETED = 33;
    public final static int ISI_EVENT_CALL_HOLD = 34;
    public final static int ISI_EVENT_CALL_RESUME = 35;
    public final static int ISI_EVENT_CALL_REJECTED = 36;
    public final static int ISI_EVENT_CALL_ACCEPTED = 37;
    public final static int ISI_EVENT_CALL_ACKNOWLEDGED = 38;
    public final static int ISI_EVENT_CALL_DISCONNECTED = 39;
    public final static int ISI_EVENT_CALL_INCOMING = 40;
    public final static int ISI_EVENT_CALL_TRYING = 41;
    public final static int ISI_EVENT_CALL_HANDOFF = 42;
    public final static int ISI_EVENT_PROTOCOL_READY = 43;
    public final static int ISI_EVENT_PROTOCOL_FAILED = 44;
    public final static int ISI_EVENT_CHAT_INCOMING = 45;
    public final static int ISI_EVENT_CHAT_TRYING = 46;
    public final static int ISI_EVENT_CHAT_ACKNOWLEDGED = 47;
    public final static int ISI_EVENT_CHAT_ACCEPTED = 48;
    public final static int ISI_EVENT_CHAT_DISCONNECTED = 49;
    public final static int ISI_EVENT_CHAT_FAILED = 50;
    public final static int ISI_EVENT_GROUP_CHAT_INCOMING = 51;
    public final static int ISI_EVENT_GROUP_CHAT_CONF_INFO_RECEIVED = 52;
    public final static int ISI_EVENT_GROUP_CHAT_NOT_AUTHORIZED = 53;
    public final static int ISI_EVENT_DEFERRED_CHAT_INCOMING = 54;
    public final static int ISI_EVENT_CALL_MODIFY = 55;
    public final static int ISI_EVENT_FILE_SEND_PROGRESS = 56;
    public final static int ISI_EVENT_FILE_SEND_PROGRESS_COMPLETED = 57;
    public final static int ISI_EVENT_FILE_SEND_PROGRESS_FAILED = 58;
    public final static int ISI_EVENT_FILE_RECV_PROGRESS = 59;
    public final static int ISI_EVENT_FILE_RECV_PROGRESS_COMPLETED = 60;
    public final static int ISI_EVENT_FILE_RECV_PROGRESS_FAILED = 61;
    // reserve some space for other chat event
    public final static int ISI_EVENT_CALL_FLASH_HOLD = 68;
    public final static int ISI_EVENT_CALL_FLASH_RESUME = 69;
    public final static int ISI_EVENT_PRES_CAPS_RECEIVED = 70;
    public final static int ISI_EVENT_MESSAGE_COMPOSING_ACTIVE = 71;
    public final static int ISI_EVENT_MESSAGE_COMPOSING_IDLE = 72;
    public final static int ISI_EVENT_FILE_REQUEST = 73;
    public final static int ISI_EVENT_FILE_ACCEPTED = 74;
    public final static int ISI_EVENT_FILE_REJECTED = 75;
    public final static int ISI_EVENT_FILE_PROGRESS = 76;
    public final static int ISI_EVENT_FILE_COMPLETED = 77;
    public final static int ISI_EVENT_FILE_FAILED = 78;
    public final static int ISI_EVENT_FILE_CANCELLED = 79;
    public final static int ISI_EVENT_FILE_ACKNOWLEDGED = 80;
    public final static int ISI_EVENT_FILE_TRYING = 81;
    public final static int ISI_EVENT_AKA_AUTH_REQUIRED = 82;
    public final static int ISI_EVENT_IPSEC_SETUP = 83;
    public final static int ISI_EVENT_IPSEC_RELEASE = 84;
    public final static int ISI_EVENT_USSD_REQUEST = 85;
    public final static int ISI_EVENT_USSD_DISCONNECT = 86;
    public final static int ISI_EVENT_USSD_SEND_OK = 87;
    public final static int ISI_EVENT_USSD_SEND_FAILED = 88;
    public final static int ISI_EVENT_CALL_HANDOFF_START = 89;
    public final static int ISI_EVENT_CALL_HANDOFF_SUCCESS = 90;
    public final static int ISI_EVENT_CALL_HANDOFF_FAILED = 91;
    public final static int ISI_EVENT_CALL_BEING_FORWARDED = 92;
    public final static int ISI_EVENT_RCS_PROVISIONING = 93;
    public final static int ISI_EVENT_CALL_ACCEPT_ACK = 94;
    public final static int ISI_EVENT_REQUEST_TIMER = 95;
    public final static int ISI_EVENT_CANCEL_TIMER = 96;
    public final static int ISI_EVENT_CALL_STATISTICS_UPDATE = 97;
    public final static int ISI_EVENT_CALL_PACKAGE_LOST_HIGH = 98;
    public final static int ISI_EVENT_CALL_PACKAGE_LOST_NORMAL = 99;
    public final static int ISI_EVENT_CALL_CONFERENCE_URI= 100;

    /**
     * One above the highest real event, 100. Like the others, it also has a name entry in
     * ISI_EVENT_TO_STRING.
     */
    public final static int ISI_EVENT_INVALID = 101;


    /**
     * A mutable HashMap from event number to constant name, filled once by the static block that
     * follows. Numbers 62 to 67 have no entry, so get returns null for them, and also for any
     * other number that has no constant.
     */
    public static final Map<Integer, String> ISI_EVENT_TO_STRING = new HashMap<Integer, String>();

    static {
        // The block runs once, when the class is initialised. It uses literal numbers as keys
        // rather than the constants above, so changing a constant's value does not change its key
        // here. For example, ISI_EVENT_TO_STRING.get(40) returns "ISI_EVENT_CALL_INCOMING", while
        // get(65) returns null.
        ISI_EVENT_TO_STRING.put(    0, "ISI_EVENT_NONE");
        ISI_EVENT_TO_STRING.put(    1, "ISI_EVENT_NET_UNAVAILABLE");
        ISI_EVENT_TO_STRING.put(    2, "ISI_EVENT_CONTACT_RECEIVED");
        ISI_EVENT_TO_STRING.put(    3, "ISI_EVENT_CONTACT_SEND_OK");
        ISI_EVENT_TO_STRING.put(    4, "ISI_EVENT_CONTACT_SEND_FAILED");
        ISI_EVENT_TO_STRING.put(    5, "ISI_EVENT_SUB_TO_PRES_RECEIVED");
        ISI_EVENT_TO_STRING.put(    6, "ISI_EVENT_SUB_TO_PRES_SEND_OK");
        ISI_EVENT_TO_STRING.put(    7, "ISI_EVENT_SUB_TO_PRES_SEND_FAILED");
        ISI_EVENT_TO_STRING.put(    8, "ISI_EVENT_SUBSCRIPTION_RESP_RECEIVED");
        ISI_EVENT_TO_STRING.put(    9, "ISI_EVENT_SUBSCRIPTION_RESP_SEND_OK");
        ISI_EVENT_TO_STRING.put(   10, "ISI_EVENT_SUBSCRIPTION_RESP_SEND_FAILED");
        ISI_EVENT_TO_STRING.put(   11, "ISI_EVENT_PRES_RECEIVED");
        ISI_EVENT_TO_STRING.put(   12, "ISI_EVENT_PRES_SEND_OK");
        ISI_EVENT_TO_STRING.put(   13, "ISI_EVENT_PRES_SEND_FAILED");
        ISI_EVENT_TO_STRING.put(   14, "ISI_EVENT_MESSAGE_RECEIVED");
        ISI_EVENT_TO_STRING.put(   15, "ISI_EVENT_MESSAGE_REPORT_RECEIVED");
        ISI_EVENT_TO_STRING.put(   16, "ISI_EVENT_MESSAGE_SEND_OK");
        ISI_EVENT_TO_STRING.put(   17, "ISI_EVENT_MESSAGE_SEND_FAILED");
        ISI_EVENT_TO_STRING.put(   18, "ISI_EVENT_CREDENTIALS_REJECTED");
        ISI_EVENT_TO_STRING.put(   19, "ISI_EVENT_TEL_EVENT_RECEIVED");
        ISI_EVENT_TO_STRING.put(   20, "ISI_EVENT_TEL_EVENT_SEND_OK");
        ISI_EVENT_TO_STRING.put(   21, "ISI_EVENT_TEL_EVENT_SEND_FAILED");
        ISI_EVENT_TO_STRING.put(   22, "ISI_EVENT_SERVICE_ACTIVE");
        ISI_EVENT_TO_STRING.put(   23, "ISI_EVENT_SERVICE_INACTIVE");
        ISI_EVENT_TO_STRING.put(   24, "ISI_EVENT_SERVICE_INIT_OK");
        ISI_EVENT_TO_STRING.put(   25, "ISI_EVENT_SERVICE_INIT_FAILED");
        ISI_EVENT_TO_STRING.put(   26, "ISI_EVENT_SERVICE_HANDOFF");
        ISI_EVENT_TO_STRING.put(   27, "ISI_EVENT_CALL_FAILED");
        ISI_EVENT_TO_STRING.put(   28, "ISI_EVENT_CALL_XFER_PROGRESS");
        ISI_EVENT_TO_STRING.put(   29, "ISI_EVENT_CALL_XFER_REQUEST");
        ISI_EVENT_TO_STRING.put(   30, "ISI_EVENT_CALL_XFER_FAILED");
        ISI_EVENT_TO_STRING.put(   31, "ISI_EVENT_CALL_XFER_COMPLETED");
        ISI_EVENT_TO_STRING.put(   32, "ISI_EVENT_CALL_MODIFY_FAILED");
        ISI_EVENT_TO_STRING.put(   33, "ISI_EVENT_CALL_MODIFY_COMPLETED");
        ISI_EVENT_TO_STRING.put(   34, "ISI_EVENT_CALL_HOLD");
        ISI_EVENT_TO_STRING.put(   35, "ISI_EVENT_CALL_RESUME");
        ISI_EVENT_TO_STRING.put(   36, "ISI_EVENT_CALL_REJECTED");
        ISI_EVENT_TO_STRING.put(   37, "ISI_EVENT_CALL_ACCEPTED");
        ISI_EVENT_TO_STRING.put(   38, "ISI_EVENT_CALL_ACKNOWLEDGED");
        ISI_EVENT_TO_STRING.put(   39, "ISI_EVENT_CALL_DISCONNECTED");
        ISI_EVENT_TO_STRING.put(   40, "ISI_EVENT_CALL_INCOMING");
        ISI_EVENT_TO_STRING.put(   41, "ISI_EVENT_CALL_TRYING");
        ISI_EVENT_TO_STRING.put(   42, "ISI_EVENT_CALL_HANDOFF");
        ISI_EVENT_TO_STRING.put(   43, "ISI_EVENT_PROTOCOL_READY");
        ISI_EVENT_TO_STRING.put(   44, "ISI_EVENT_PROTOCOL_FAILED");
        ISI_EVENT_TO_STRING.put(   45, "ISI_EVENT_CHAT_INCOMING");
        ISI_EVENT_TO_STRING.put(   46, "ISI_EVENT_CHAT_TRYING");
        ISI_EVENT_TO_STRING.put(   47, "ISI_EVENT_CHAT_ACKNOWLEDGED");
        ISI_EVENT_TO_STRING.put(   48, "ISI_EVENT_CHAT_ACCEPTED");
        ISI_EVENT_TO_STRING.put(   49, "ISI_EVENT_CHAT_DISCONNECTED");
        ISI_EVENT_TO_STRING.put(   50, "ISI_EVENT_CHAT_FAILED");
        ISI_EVENT_TO_STRING.put(   51, "ISI_EVENT_GROUP_CHAT_INCOMING");
        ISI_EVENT_TO_STRING.put(   52, "ISI_EVENT_GROUP_CHAT_CONF_INFO_RECEIVED");
        ISI_EVENT_TO_STRING.put(   53, "ISI_EVENT_GROUP_CHAT_NOT_AUTHORIZED");
        ISI_EVENT_TO_STRING.put(   54, "ISI_EVENT_DEFERRED_CHAT_INCOMING");
        ISI_EVENT_TO_STRING.put(   55, "ISI_EVENT_CALL_MODIFY");
        ISI_EVENT_TO_STRING.put(   56, "ISI_EVENT_FILE_SEND_PROGRESS");
        ISI_EVENT_TO_STRING.put(   57, "ISI_EVENT_FILE_SEND_PROGRESS_COMPLETED");
        ISI_EVENT_TO_STRING.put(   58, "ISI_EVENT_FILE_SEND_PROGRESS_FAILED");
        ISI_EVENT_TO_STRING.put(   59, "ISI_EVENT_FILE_RECV_PROGRESS");
        ISI_EVENT_TO_STRING.put(   60, "ISI_EVENT_FILE_RECV_PROGRESS_COMPLETED");
        ISI_EVENT_TO_STRING.put(   61, "ISI_EVENT_FILE_RECV_PROGRESS_FAILED");
        // The keys jump from 61 to 68 here, matching the gap left in the event constants, so no
        // name is registered for 62 through 67.
        ISI_EVENT_TO_STRING.put(   68, "ISI_EVENT_CALL_FLASH_HOLD");
        ISI_EVENT_TO_STRING.put(   69, "ISI_EVENT_CALL_FLASH_RESUME");
        ISI_EVENT_TO_STRING.put(   70, "ISI_EVENT_PRES_CAPS_RECEIVED");
        ISI_EVENT_TO_STRING.put(   71, "ISI_EVENT_MESSAGE_COMPOSING_ACTIVE");
        ISI_EVENT_TO_STRING.put(   72, "ISI_EVENT_MESSAGE_COMPOSING_IDLE");
        ISI_EVENT_TO_STRING.put(   73, "ISI_EVENT_FILE_REQUEST");
        ISI_EVENT_TO_STRING.put(   74, "ISI_EVENT_FILE_ACCEPTED");
        ISI_EVENT_TO_STRING.put(   75, "ISI_EVENT_FILE_REJECTED");
        ISI_EVENT_TO_STRING.put(   76, "ISI_EVENT_FILE_PROGRESS");
        ISI_EVENT_TO_STRING.put(   77, "ISI_EVENT_FILE_COMPLETED");
        ISI_EVENT_TO_STRING.put(   78, "ISI_EVENT_FILE_FAILED");
        ISI_EVENT_TO_STRING.put(   79, "ISI_EVENT_FILE_CANCELLED");
        ISI_EVENT_TO_STRING.put(   80, "ISI_EVENT_FILE_ACKNOWLEDGED");
        ISI_EVENT_TO_STRING.put(   81, "ISI_EVENT_FILE_TRYING");
        ISI_EVENT_TO_STRING.put(   82, "ISI_EVENT_AKA_AUTH_REQUIRED");
        ISI_EVENT_TO_STRING.put(   83, "ISI_EVENT_IPSEC_SETUP");
        ISI_EVENT_TO_STRING.put(   84, "ISI_EVENT_IPSEC_RELEASE");
        ISI_EVENT_TO_STRING.put(   85, "ISI_EVENT_USSD_REQUEST");
        ISI_EVENT_TO_STRING.put(   86, "ISI_EVENT_USSD_DISCONNECT");
        ISI_EVENT_TO_STRING.put(   87, "ISI_EVENT_USSD_SEND_OK");
        ISI_EVENT_TO_STRING.put(   88, "ISI_EVENT_USSD_SEND_FAILED");
        ISI_EVENT_TO_STRING.put(   89, "ISI_EVENT_CALL_HANDOFF_START");
        ISI_EVENT_TO_STRING.put(   90, "ISI_EVENT_CALL_HANDOFF_SUCCESS");
        ISI_EVENT_TO_STRING.put(   91, "ISI_EVENT_CALL_HANDOFF_FAILED");
        ISI_EVENT_TO_STRING.put(   92, "ISI_EVENT_CALL_BEING_FORWARDED");
        ISI_EVENT_TO_STRING.put(   93, "ISI_EVENT_RCS_PROVISIONING");
        ISI_EVENT_TO_STRING.put(   94, "ISI_EVENT_CALL_ACCEPT_ACK");
        ISI_EVENT_TO_STRING.put(   95, "ISI_EVENT_REQUEST_TIMER");
        ISI_EVENT_TO_STRING.put(   96, "ISI_EVENT_CANCEL_TIMER");
        ISI_EVENT_TO_STRING.put(   97, "ISI_EVENT_CALL_STATISTICS_UPDATE");
        ISI_EVENT_TO_STRING.put(   98, "ISI_EVENT_CALL_PACKAGE_LOST_HIGH");
        ISI_EVENT_TO_STRING.put(   99, "ISI_EVENT_CALL_PACKAGE_LOST_NORMAL");
        ISI_EVENT_TO_STRING.put(  100, "ISI_EVENT_CALL_CONFERENCE_URI");
        ISI_EVENT_TO_STRING.put(  101, "ISI_EVENT_INVALID");
    }

    /**
     * Id kinds, numbered consecutively from 0. ISI_ID_TYPE_INVALID, 10, is the value after the
     * last real kind, so the check type < ISI_ID_TYPE_INVALID admits the ten named kinds.
     */
    public final static int ISI_ID_TYPE_NONE = 0;
    public final static int ISI_ID_TYPE_CALL = 1;
    public final static int ISI_ID_TYPE_TEL_EVENT = 2;
    public final static int ISI_ID_TYPE_SERVICE = 3;
    public final static int ISI_ID_TYPE_PRESENCE = 4;
    public final static int ISI_ID_TYPE_MESSAGE = 5;
    public final static int ISI_ID_TYPE_CHAT = 6;
    public final static int ISI_ID_TYPE_FILE = 7;
    public final static int ISI_ID_TYPE_USSD = 8;
    public final static int ISI_ID_TYPE_TIMER = 9;
    public final static int ISI_ID_TYPE_INVALID = 10;

    /**
     * Server kinds, numbered 0 to 6, with ISI_SERVER_TYPE_INVALID set to 7 as the value after the
     * last real one.
     */
    public final static int ISI_SERVER_TYPE_STUN = 0;
    public final static int ISI_SERVER_TYPE_PROXY = 1;
    public final static int ISI_SERVER_TYPE_REGISTRAR = 2;
    public final static int ISI_SERVER_TYPE_OUTBOUND_PROXY = 3;
    public final static int ISI_SERVER_TYPE_RELAY = 4;
    public final static int ISI_SERVER_TYPE_STORAGE = 5;
    public final static int ISI_SERVER_TYPE_CHAT = 6;
    public final static int ISI_SERVER_TYPE_INVALID = 7;

    /**
     * The values 0, 1, 2 and 4 are not consecutive: 3 has no name, and FAILURE is 4. REMOTE_READY
     * and LOCAL_READY are distinct bits, so 1 | 2 = 3 is a value no constant names.
     */
    public final static int ISI_RESOURCE_STATUS_NOT_READY = 0;
    public final static int ISI_RESOURCE_STATUS_REMOTE_READY = 1;
    public final static int ISI_RESOURCE_STATUS_LOCAL_READY = 2;
    public final static int ISI_RESOURCE_STATUS_FAILURE = 4;

    /**
     * Attribute selectors numbered 0 to 4. This group has no INVALID or LAST marker after it.
     */
    public final static int ISI_SERVICE_ATTRIBUTE_PCSCF = 0;
    public final static int ISI_SERVICE_ATTRIBUTE_IMPU = 1;
    public final static int ISI_SERVICE_ATTRIBUTE_IMPI = 2;
    public final static int ISI_SERVICE_ATTRIBUTE_DOMAIN = 3;
    public final static int ISI_SERVICE_ATTRIBUTE_AUTH = 4;

    /**
     * The ten DTMF digit tones use the digit itself as their value, so the tone for '7' is 7.
     * Star, pound and A to D follow as 10 to 15, and ISI_TONE_LAST, 20, sits after the four
     * non-DTMF tones 16 to 19.
     */
    public final static int ISI_TONE_DTMF_0 = 0;
    public final static int ISI_TONE_DTMF_1 = 1;
    public final static int ISI_TONE_DTMF_2 = 2;
    public final static int ISI_TONE_DTMF_3 = 3;
    public final static int ISI_TONE_DTMF_4 = 4;
    public final static int ISI_TONE_DTMF_5 = 5;
    public final static int ISI_TONE_DTMF_6 = 6;
    public final static int ISI_TONE_DTMF_7 = 7;
    public final static int ISI_TONE_DTMF_8 = 8;
    public final static int ISI_TONE_DTMF_9 = 9;
    public final static int ISI_TONE_DTMF_STAR = 10;
    public final static int ISI_TONE_DTMF_POUND = 11;
    public final static int ISI_TONE_DTMF_A = 12;
    public final static int ISI_TONE_DTMF_B = 13;
    public final static int ISI_TONE_DTMF_C = 14;
    public final static int ISI_TONE_DTMF_D = 15;
    public final static int ISI_TONE_CALL_WAITING = 16;
    public final static int ISI_TONE_BUSY = 17;
    public final static int ISI_TONE_RINGBACK = 18;
    public final static int ISI_TONE_ERROR = 19;
    public final static int ISI_TONE_LAST = 20;

    public final static int ISI_MEDIA_CNTRL_SPEAKER       = 0;    /*!< Change speaker state: argument = 0-- turn off speakers, 1-- turn on speakers */
    /**
     * One past the only media command, so the check cmd < ISI_MEDIA_CNTRL_LAST admits just 0.
     */
    public final static int ISI_MEDIA_CNTRL_LAST          = 1;

    /**
     * Tel-event kinds numbered consecutively from 0, with ISI_TEL_EVENT_INVALID, 16, after the
     * last real kind. The names RESERVED_1 to RESERVED_5 hold the values 6 to 10.
     */
    public final static int ISI_TEL_EVENT_DTMF = 0; /* DTMF inband */
    public final static int ISI_TEL_EVENT_DTMF_OOB = 1; /* DTMF outband -- RTP Payload 101 */
    public final static int ISI_TEL_EVENT_VOICEMAIL = 2; /* Voice mail message waiting indicator user part */
    public final static int ISI_TEL_EVENT_CALL_FORWARD = 3; /* Serial profile for USA -- forward calls user part */
    public final static int ISI_TEL_EVENT_FEATURE = 4; /* Custom feature indication -- extension */
    public final static int ISI_TEL_EVENT_FLASHHOOK = 5; /* Flash Hook feature user part */
    public final static int ISI_TEL_EVENT_RESERVED_1 = 6; /* Reserved - Serial (Korea) user part */
    public final static int ISI_TEL_EVENT_RESERVED_2 = 7; /* Reserved - 3-way calling (Korea) user part */
    public final static int ISI_TEL_EVENT_RESERVED_3 = 8; /* Reserved - Call transfer (Korea) user part */
    public final static int ISI_TEL_EVENT_RESERVED_4 = 9; /* Reserved - Call waiting (Korea) user part */
    public final static int ISI_TEL_EVENT_RESERVED_5 = 10; /* Reserved - Caller ID (Korea) user part */
    public final static int ISI_TEL_EVENT_SEND_USSD = 11; /* Send supplementary service message extension */
    public final static int ISI_TEL_EVENT_GET_SERVICE_ATTIBUTE = 12; /* Get supplementary service attribute */
    public final static int ISI_TEL_EVENT_DTMF_STRING = 13; /* DTMF inband string */
    public final static int ISI_TEL_EVENT_STATISTICS_START = 14; /* Start sending statistics */
    public final static int ISI_TEL_EVENT_STATISTICS_STOP = 15; /* Stop sending statistics */
    public final static int ISI_TEL_EVENT_INVALID = 16; /* Invalid tel event */

    /**
     * Call states numbered consecutively from 0, with ISI_CALL_STATE_INVALID, 7, after the last
     * real state.
     */
    public final static int ISI_CALL_STATE_INITIATING = 0;
    public final static int ISI_CALL_STATE_INCOMING = 1;
    public final static int ISI_CALL_STATE_ACTIVE = 2;
    public final static int ISI_CALL_STATE_ONHOLD = 3;
    public final static int ISI_CALL_STATE_XFERING = 4;
    public final static int ISI_CALL_STATE_XFEREE = 5;
    public final static int ISI_CALL_STATE_XFERWAIT = 6;
    public final static int ISI_CALL_STATE_INVALID = 7;


    /**
     * Session directions. SEND_RECV's value 3 equals SEND_ONLY | RECV_ONLY, that is 1 | 2, and
     * INACTIVE is 0. INVALID, 4, comes after the last real direction.
     */
    public final static int ISI_SESSION_DIR_INACTIVE = 0;
    public final static int ISI_SESSION_DIR_SEND_ONLY = 1;
    public final static int ISI_SESSION_DIR_RECV_ONLY = 2;
    public final static int ISI_SESSION_DIR_SEND_RECV = 3;
    public final static int ISI_SESSION_DIR_INVALID = 4;

    /**
     * Message kinds numbered 0 to 3. This group has no INVALID marker.
     */
    public final static int ISI_MSG_TYPE_TEXT = 0;
    public final static int ISI_MSG_TYPE_PDU_3GPP = 1;
    public final static int ISI_MSG_TYPE_PDU_3GPP2 = 2;
    public final static int ISI_MSG_TYPE_EUCR = 3;

    /**
     * Report values are distinct powers of two from 1 to 2048, so several can be ORed into one
     * mask. For example, DELIVERY_SUCCESS | DISPLAY_SUCCESS = 1 | 16 = 17, and a mask can be
     * tested with (mask & ISI_MSG_RPT_DISPLAY_SUCCESS) != 0. NONE, 0, sets no bit.
     */
    public final static int ISI_MSG_RPT_NONE = 0;
    public final static int ISI_MSG_RPT_DELIVERY_SUCCESS = 1;
    public final static int ISI_MSG_RPT_DELIVERY_FAILED = 2;
    public final static int ISI_MSG_RPT_DELIVERY_FORBIDDEN = 4;
    public final static int ISI_MSG_RPT_DELIVERY_ERROR = 8;
    public final static int ISI_MSG_RPT_DISPLAY_SUCCESS = 16;
    public final static int ISI_MSG_RPT_DISPLAY_ERROR = 32;
    public final static int ISI_MSG_RPT_DISPLAY_FORBIDDEN = 64;
    public final static int ISI_MSG_RPT_PROCESSING_SUCCESS = 128;
    public final static int ISI_MSG_RPT_PROCESSING_ERROR = 256;
    public final static int ISI_MSG_RPT_PROCESSING_FORBIDDEN = 512;
    public final static int ISI_MSG_RPT_PROCESSING_STORED = 1024;
    
    /**
     * BURNED continues the power-of-two sequence at 2048. INVALID, 4096, is the next bit, just
     * above every named report bit.
     */
    public final static int ISI_MSG_RPT_BURNED = 2048;
    public final static int ISI_MSG_RPT_INVALID = 4096;

    /**
     * Forwarding conditions numbered consecutively from 0, with ISI_FORWARD_INVALID, 4, after the
     * last real condition.
     */
    public final static int ISI_FORWARD_UNCONDITIONAL = 0;
    public final static int ISI_FORWARD_BUSY = 1;
    public final static int ISI_FORWARD_NO_REPLY = 2;
    public final static int ISI_FORWARD_UNREACHABLE = 3;
    public final static int ISI_FORWARD_INVALID = 4;

    /**
     * File kinds numbered consecutively from 0 to 18, with ISI_FILETYPE_INVALID, 19, after the
     * last real kind. NONE, 0, is a named value in its own right.
     */
    public final static int ISI_FILETYPE_NONE = 0;
    public final static int ISI_FILETYPE_TEXT_PLAIN = 1;
    public final static int ISI_FILETYPE_TEXT_VCARD = 2;
    public final static int ISI_FILETYPE_PHOTO_JPEG = 3;
    public final static int ISI_FILETYPE_PHOTO_GIF = 4;
    public final static int ISI_FILETYPE_PHOTO_BMP = 5;
    public final static int ISI_FILETYPE_PHOTO_PNG = 6;
    public final static int ISI_FILETYPE_VIDEO_3GP = 7;
    public final static int ISI_FILETYPE_VIDEO_MP4 = 8;
    public final static int ISI_FILETYPE_VIDEO_WMV = 9;
    public final static int ISI_FILETYPE_VIDEO_AVC = 10;
    public final static int ISI_FILETYPE_VIDEO_MPEG = 11;
    public final static int ISI_FILETYPE_AUDIO_AMR = 12;
    public final static int ISI_FILETYPE_AUDIO_AAC = 13;
    public final static int ISI_FILETYPE_AUDIO_MP3 = 14;
    public final static int ISI_FILETYPE_AUDIO_WMA = 15;
    public final static int ISI_FILETYPE_AUDIO_M4A = 16;
    public final static int ISI_FILETYPE_AUDIO_3GPP = 17;
    public final static int ISI_FILETYPE_PUSHLOCTION_XML = 18;
    public final static int ISI_FILETYPE_INVALID = 19;

    /**
     * Separate bits, so both attributes can be set at once: RENDER | ATTACHMENT = 0x01 | 0x02 =
     * 0x03.
     */
    public final static int ISI_FILE_ATTR_RENDER = 0x01;
    public final static int ISI_FILE_ATTR_ATTACHMENT = 0x02;

    /**
     * Two mode values, 0 and 1. These are plain choices, not bits.
     */
    public final static int ISI_FILE_TRANSFER_MODE = 0;
    public final static int ISI_FILE_LARGE_MODE = 1;


    /**@enum ISI_FEATURE_TYPE_VOLTE_CALL
     * @brief volte call
     */

    /**@enum ISI_FEATURE_TYPE_VOLTE_SMS
     * @brief volte sms
     */

    /**@enum ISI_FEATURE_TYPE_RCS
     * @brief rcs
     */

    public final static int ISI_FEATURE_TYPE_VOLTE_CALL = 1;
    /**
     * With VOLTE_CALL = 1 just above, the three feature values 1, 2 and 4 are distinct bits, so a
     * combined value such as VOLTE_CALL | RCS is 1 | 4 = 5.
     */
    public final static int ISI_FEATURE_TYPE_VOLTE_SMS = 2;
    public final static int ISI_FEATURE_TYPE_RCS = 4;


    /**
     * Session kinds are single bits from 0x01 to 0x80, and can be combined with OR. For example,
     * AUDIO | VIDEO = 0x03. NONE, 0x00, sets no bit, and INVALID, 0x100, is the next bit above
     * SECURITY_CHAT.
     */
    public final static int ISI_SESSION_TYPE_NONE = 0x00;
    public final static int ISI_SESSION_TYPE_AUDIO = 0x01;
    public final static int ISI_SESSION_TYPE_VIDEO = 0x02;
    public final static int ISI_SESSION_TYPE_CHAT = 0x04;
    public final static int ISI_SESSION_TYPE_EMERGENCY = 0x08;
    public final static int ISI_SESSION_TYPE_SECURITY_AUDIO = 0x10;
    public final static int ISI_SESSION_TYPE_SECURITY_VIDEO = 0x20;
    public final static int ISI_SESSION_TYPE_CONFERENCE = 0x40;
    public final static int ISI_SESSION_TYPE_SECURITY_CHAT = 0x80;
    public final static int ISI_SESSION_TYPE_INVALID = 0x100;

    /**
     * Caller-id privacy values. INVOCATION, 0x01, and SUPPRESSION, 0x02, are separate bits, and
     * NONE is zero.
     */
    public final static int ISI_SESSION_CID_TYPE_NONE = 0x00;
    public final static int ISI_SESSION_CID_TYPE_INVOCATION = 0x01;
    public final static int ISI_SESSION_CID_TYPE_SUPPRESSION = 0x02;


    /**
     * Holds the test double. It stays null until ISI_init runs with isTestMode true. Every test
     * branch below except the two statistics wrappers dereferences it, so those branches need that
     * ISI_init call first.
     */
    private static IsiJniTest mIsiJniTest;
    /**
     * Routing switch read by the wrappers and written only by ISI_init. It defaults to false, so
     * until ISI_init runs, every wrapper goes to IsiJniNative.
     */
    private static boolean mTestMode = false;

    /**
     * Empty private constructor. Because of it, no instance can be created and everything goes
     * through the static members.
     */
    private IsiJni()
    {
    }

    /**
     * Sets the routing mode first, so that every later wrapper follows the same side. In test mode
     * the IsiJniTest instance is stored before its init runs, so it is ready for the calls that
     * follow. The status returned is the chosen side's own init result. Calling this again
     * switches the mode, but in native mode it leaves any earlier test instance in mIsiJniTest
     * unused.
     */
    public static int ISI_init(String name, String path, boolean isTestMode) {
        mTestMode = isTestMode;

        // The branch reads the field just written rather than the parameter. Both hold the same
        // value here.
        if (mTestMode) {
            mIsiJniTest = IsiJniTest.getInstance();
            return mIsiJniTest.init(name, path);
        }
        else {
            return IsiJniNative.ISI_init(name, path);
        }
    }

    /**
     * The version text comes back through the version holder. The int result is only a status
     * code.
     */
    public static int ISI_getVersion(StringPointer version) {
        if (mTestMode) {
            return mIsiJniTest.getVersion(version);
        }
        else {
              return IsiJniNative.ISI_getVersion(version);
        }
    }

    /**
     * Unlike the other wrappers, this one has no test-mode branch and returns nothing, so the log
     * path always goes to IsiJniNative, whatever mode ISI_init chose.
     */
    public static void ISI_logfile(String path) {
        IsiJniNative.ISI_logfile(path);
    }

    /**
     * Forwards shutdown to the active side and returns its status. Neither mTestMode nor
     * mIsiJniTest is changed, so later calls keep the same routing until ISI_init runs again.
     */
    public static int ISI_shutdown() {
        if (mTestMode) {
            return mIsiJniTest.shutdown();
        }
        else {
            return IsiJniNative.ISI_shutdown();
        }
    }

    /**
     * Passes five holders and a timeout through unchanged. Event number, object, type, status and
     * data come back in the holders, not in the return value. A caller can turn the event number
     * into a name with ISI_EVENT_TO_STRING.get(event.get()), which returns null for unnamed
     * numbers such as 62 to 67.
     */
    public static int ISI_getEvent(IntPointer event, IntPointer object, IntPointer type, IntPointer status, StringPointer data, int timeout) {
        // Stores the chosen side's status in a local before one shared return. Unlike the other
        // wrappers, this method has a single exit point.
        int result;
        if (mTestMode) {
            result = mIsiJniTest.getEvent(event, object, type, status, data, timeout);
        }
        else {
            result = IsiJniNative.ISI_getEvent(event, object, type, status, data, timeout);
        }

        return result;
    }

    /**
     * The new service id comes back through the service_id holder. The return value is a status,
     * so a caller should check it against ISI_RETURN_OK before reading the holder.
     */
    public static int ISI_allocService(IntPointer service_id, int type) {
        if (mTestMode) {
            return mIsiJniTest.allocService(service_id, type);
        }
        else {
            return IsiJniNative.ISI_allocService(service_id, type);
        }
    }

    /**
     * Takes the plain id that ISI_allocService placed in its holder. The id is not checked in this
     * layer, so an unknown id reaches the callee as is.
     */
    public static int ISI_freeService(int service_id) {
        if (mTestMode) {
            return mIsiJniTest.freeService(service_id);
        }
        else {
            return IsiJniNative.ISI_freeService(service_id);
        }
    }

    /**
     * Activation is forwarded by id alone. Any setup done beforehand through the serviceSet
     * wrappers applies to whatever that id refers to on the chosen side.
     */
    public static int ISI_activateService(int id) {
        if (mTestMode) {
            return mIsiJniTest.activateService(id);
        }
        else {
            return IsiJniNative.ISI_activateService(id);
        }
    }

    /**
     * Forwards deactivation of the given id to the active side and returns its status unchanged.
     */
    public static int ISI_deactivateService(int id) {
        if (mTestMode) {
            return mIsiJniTest.deactivateService(id);
        }
        else {
            return IsiJniNative.ISI_deactivateService(id);
        }
    }
    
    /**
     * In native mode this goes to IsiJniNative.ISI_localDeactivateService, a separate native entry
     * from the one ISI_deactivateService uses.
     */
    public static int ISI_localDeactivateService(int id) {
        if (mTestMode) {
            return mIsiJniTest.deactivateService(id);
        }
        else {
            return IsiJniNative.ISI_localDeactivateService(id);
        }
    }

    /**
     * Forwards the re-registration request by id and returns the chosen side's status without
     * interpreting it.
     */
    public static int ISI_reRegService(int id) {
        if (mTestMode) {
            return mIsiJniTest.reRegService(id);
        }
        else {
            return IsiJniNative.ISI_reRegService(id);
        }
    }

    /**
     * country and bsid are passed through unchanged. Nothing here checks the bsid string against
     * ISI_COUNTRY_STRING_SZ or any other size.
     */
    public static int ISI_serviceSetBsid(int id, int country, String bsid) {
        if (mTestMode) {
            return mIsiJniTest.serviceSetBsid(id, country, bsid);
        }
        else {
            return IsiJniNative.ISI_serviceSetBsid(id, country, bsid);
        }
    }

    /**
     * Both the address and the port are taken as strings, so this layer does no numeric parsing or
     * range check on the port.
     */
    public static int ISI_serviceSetInterface(int id, String ip, String port) {
        if (mTestMode) {
            return mIsiJniTest.serviceSetInterface(id, port, ip);
        }
        else {
            return IsiJniNative.ISI_serviceSetInterface(id, port, ip);
        }
    }

    /**
     * The uri string is forwarded as given. No length check against ISI_ADDRESS_STRING_SZ happens
     * in this layer.
     */
    public static int ISI_serviceSetUri(int id, String uri) {
        if (mTestMode) {
            return mIsiJniTest.serviceSetUri(id, uri);
        }
        else {
            return IsiJniNative.ISI_serviceSetUri(id, uri);
        }
    }

    /**
     * All three caller-id strings are forwarded in the same order to either side. Since they share
     * one type, swapping two of them at a call site still compiles.
     */
    public static int ISI_serviceSetCallerId(int id, String callerId, String displayName, String callerUri) {
        if (mTestMode) {
            return mIsiJniTest.serviceSetCallerId(id, callerId, displayName, callerUri);
        }
        else {
            return IsiJniNative.ISI_serviceSetCallerId(id, callerId, displayName, callerUri);
        }
    }
    /**
     * Forwards the test name for the given service id. The string is not checked in this layer.
     */
    public static int ISI_serviceSetTestName(int id, String testName) {
        if (mTestMode) {
            return mIsiJniTest.serviceSetTestName(id, testName);
        }
        else {
            return IsiJniNative.ISI_serviceSetTestName(id, testName);
        }
    }
    /**
     * server_type is a plain int forwarded unchanged. The ISI_SERVER_TYPE_* group names values 0
     * to 6, but this wrapper does not check the range.
     */
    public static int ISI_serviceSetServer(int id, String server, int server_type) {
        if (mTestMode) {
            return mIsiJniTest.serviceSetServer(id, server, server_type);
        }
        else {
            return IsiJniNative.ISI_serviceSetServer(id, server, server_type);
        }
    }

    /**
     * username, password and realm are forwarded in that order. They are all Strings, so the
     * compiler cannot catch a swapped order at a call site.
     */
    public static int ISI_serviceSetCredentials(int id, String username, String password, String realm) {
        if (mTestMode) {
            return mIsiJniTest.serviceSetCredentials(id, username, password, realm);
        }
        else {
            return IsiJniNative.ISI_serviceSetCredentials(id, username, password, realm);
        }
    }

    /**
     * cid_type is forwarded unchanged. The ISI_SESSION_CID_TYPE_* values are 0, 1 and 2, but
     * nothing here restricts the argument to them.
     */
    public static int ISI_serviceMakeCidPrivate(int id, int cid_type) {
        if (mTestMode) {
            return mIsiJniTest.serviceMakeCidPrivate(id, cid_type);
        }
        else {
            return IsiJniNative.ISI_serviceMakeCidPrivate(id, cid_type);
        }
    }

    /**
     * Forwards the user id to block for the given service id and returns the status unchanged.
     */
    public static int ISI_serviceBlockUser(int id, String user_id) {
        if (mTestMode) {
            return mIsiJniTest.serviceBlockUser(id, user_id);
        }
        else {
            return IsiJniNative.ISI_serviceBlockUser(id, user_id);
        }
    }

    /**
     * Mirrors ISI_serviceBlockUser with the same argument shape, forwarding to the unblock entry
     * on the chosen side.
     */
    public static int ISI_serviceUnblockUser(int id, String user_id) {
        if (mTestMode) {
            return mIsiJniTest.serviceUnblockUser(id, user_id);
        }
        else {
            return IsiJniNative.ISI_serviceUnblockUser(id, user_id);
        }
    }

    /**
     * The state comes back through the state holder. The ISI_CALL_STATE_* constants name 0 to 7
     * for reading it.
     */
    public static int ISI_getCallState(int call_id, IntPointer state) {
        if (mTestMode) {
            return mIsiJniTest.getCallState(call_id, state);
        }
        else {
            return IsiJniNative.ISI_getCallState(call_id, state);
        }
    }

    /**
     * Eight IntPointer holders are passed so the native side can fill several counters in one
     * call. Their order must match IsiJniNative exactly, because every one has the same type.
     */
    public static int ISI_getActiveCallStatistics(int id, IntPointer tx_packets, IntPointer rx_packets,
            IntPointer packets_lost, IntPointer jitter, IntPointer rtp_rtt, IntPointer tx_bytes, IntPointer rx_bytes, IntPointer rtp_timestamp) {

        // The test branch returns 0, which is ISI_RETURN_OK, without calling mIsiJniTest. The
        // holders therefore keep whatever values the caller put in them, and this branch also
        // works without a test instance.
        if (mTestMode) {
            return 0;
        }
        else {
            return IsiJniNative.ISI_getActiveCallStatistics(id, tx_packets, rx_packets, packets_lost, jitter, rtp_rtt, tx_bytes, rx_bytes, rtp_timestamp);
        }
    }

    /**
     * Adds a coder to a service by name, with its parameter string, both forwarded as given.
     * ISI_CODER_STRING_SZ is not applied here.
     */
    public static int ISI_addCoderToService(int id, String coder_name, String codec_param) {
        if (mTestMode) {
            return mIsiJniTest.addCoderToService(id, coder_name, codec_param);
        }
        else {
            return IsiJniNative.ISI_addCoderToService(id, coder_name, codec_param);
        }
    }

    /**
     * The coder is named by the encoding_name string. This layer keeps no list, so removing a name
     * that was never added is left to the callee.
     */
    public static int ISI_removeCoderFromService(int id, String encoding_name) {
        if (mTestMode) {
            return mIsiJniTest.removeCoderFromService(id, encoding_name);
        }
        else {
            return IsiJniNative.ISI_removeCoderFromService(id, encoding_name);
        }
    }

    /**
     * The new tel-event id comes back through the tel_event_id holder. type, state and duration
     * are plain ints forwarded unchanged, and type corresponds by name to the ISI_TEL_EVENT_*
     * values.
     */
    public static int ISI_sendTelEventToRemote(IntPointer tel_event_id, int call_id, int type, int state, int duration) {
        if (mTestMode) {
            return mIsiJniTest.sendTelEventToRemote(tel_event_id, call_id, type, state, duration);
        }
        else {
            return IsiJniNative.ISI_sendTelEventToRemote(tel_event_id, call_id, type, state, duration);
        }
    }

    /**
     * Same shape as ISI_sendTelEventToRemote, but with a text string in place of the int state.
     * The string is forwarded without any length check.
     */
    public static int ISI_sendTelEventStringToRemote(IntPointer tel_event_id, int call_id, int type, String text, int duration) {
        if (mTestMode) {
            return mIsiJniTest.sendTelEventStringToRemote(tel_event_id, call_id, type, text, duration);
        }
        else {
            return IsiJniNative.ISI_sendTelEventStringToRemote(tel_event_id, call_id, type, text, duration);
        }
    }

    /**
     * In test mode this returns 0, which is ISI_RETURN_OK, without touching mIsiJniTest, so a test
     * run sees success regardless of interval.
     */
    public static int ISI_setInCallStatistics(int id, int interval) {
        if (mTestMode) {
            return 0;
        }
        else {
            return IsiJniNative.ISI_setInCallStatistics(id, interval);
        }
    }

    /**
     * Reads a received tel event by its id into six holders. Each holder is passed by reference,
     * so the callee can write type, state, flag, integer value, string value and reason back to
     * the caller.
     */
    public static int ISI_getTelEventFromRemote(int tel_event_id, IntPointer type, IntPointer state, IntPointer interruptible, IntPointer int_value, StringPointer str_value, StringPointer reason) {
        if (mTestMode) {
            return mIsiJniTest.getTelEventFromRemote(tel_event_id, type, state, interruptible, int_value, str_value, reason);
        }
        else {
            return IsiJniNative.ISI_getTelEventFromRemote(tel_event_id, type, state, interruptible, int_value, str_value, reason);
        }
    }

    @Deprecated
    public static int ISI_getTelEventResponse(int tel_event_id, IntPointer status) {
        if (mTestMode) {
            return mIsiJniTest.getTelEventResponse(tel_event_id, status);
        }
        else {
            return IsiJniNative.ISI_getTelEventResponse(tel_event_id, status);
        }
    }

    /**
     * The new call id comes back through the call_id holder. address and to are separate strings,
     * and the SDP and SIP header strings are forwarded unchanged in both modes.
     */
    public static int ISI_initiateCall(IntPointer call_id, int service_id, String address, String to, int session_type, String sdp_string, String sip_headers) {
        if (mTestMode) {
            return mIsiJniTest.initiateCall(call_id, service_id, address, to, session_type, sdp_string, sip_headers);
        }
        else {
            return IsiJniNative.ISI_initiateCall(call_id, service_id, address, to, session_type, sdp_string, sip_headers);
        }
    }

    /**
     * The forwarding id comes back through the id holder. The three int arguments are forwarded in
     * order, and since they share a type, a swapped pair still compiles.
     */
    public static int ISI_forwardCalls(IntPointer id, int service_id, int forward_type, int condition, String address, int state) {
        if (mTestMode) {
            return mIsiJniTest.forwardCalls(id, service_id, forward_type, condition, address, state);
        }
        else {
            return IsiJniNative.ISI_forwardCalls(id, service_id, forward_type, condition, address, state);
        }
    }

    /**
     * Forwards termination of the call id and returns the chosen side's status without
     * interpreting it.
     */
    public static int ISI_terminateCall(int id) {
        if (mTestMode) {
            return mIsiJniTest.terminateCall(id);
        }
        else {
            return IsiJniNative.ISI_terminateCall(id);
        }
    }

    /**
     * Goes to the separate terminateCallForRecover entry on each side, not to ISI_terminateCall,
     * so the two paths can behave differently on the callee side.
     */
    public static int ISI_terminateCallForRecover(int id) {
        if (mTestMode) {
            return mIsiJniTest.terminateCallForRecover(id);
        }
        else {
            return IsiJniNative.ISI_terminateCallForRecover(id);
        }
    }

    /**
     * The to, from and session-id strings come back through three StringPointer holders. The
     * return value is only a status.
     */
    public static int ISI_getCallHeader(int id, StringPointer to, StringPointer from, StringPointer session_id) {
        if (mTestMode) {
            return mIsiJniTest.getCallHeader(id, to, from, session_id);
        }
        else {
            return IsiJniNative.ISI_getCallHeader(id, to, from, session_id);
        }
    }

    /**
     * Forwards the acknowledgement for the call id and returns the status unchanged.
     */
    public static int ISI_acknowledgeCall(int id) {
        if (mTestMode) {
            return mIsiJniTest.acknowledgeCall(id);
        }
        else {
            return IsiJniNative.ISI_acknowledgeCall(id);
        }
    }

    /**
     * Forwards acceptance of the call id to the active side and returns its status.
     */
    public static int ISI_acceptCall(int id) {
        if (mTestMode) {
            return mIsiJniTest.acceptCall(id);
        }
        else {
            return IsiJniNative.ISI_acceptCall(id);
        }
    }

    /**
     * Forwards rejection of the call id. No reason string is taken here, unlike
     * ISI_rejectCallModify.
     */
    public static int ISI_rejectCall(int id) {
        if (mTestMode) {
            return mIsiJniTest.rejectCall(id);
        }
        else {
            return IsiJniNative.ISI_rejectCall(id);
        }
    }

    /**
     * Forwards the call id to the unavailCall entry on the chosen side and returns its status.
     */
    public static int ISI_unavailCall(int id) {
        if (mTestMode) {
            return mIsiJniTest.unavailCall(id);
        }
        else {
            return IsiJniNative.ISI_unavailCall(id);
        }
    }

    /**
     * Forwards a single call, by id, to an address. It is distinct from ISI_forwardCalls, which
     * works per service and takes a condition.
     */
    public static int ISI_forwardCall(int id, String address) {
        if (mTestMode) {
            return mIsiJniTest.ISI_forwardCall(id, address);
        }
        else {
            return IsiJniNative.ISI_forwardCall(id, address);
        }
    }

    /**
     * Per-call counterpart of ISI_addCoderToService, with the same coder_name and codec_param
     * strings forwarded unchanged.
     */
    public static int ISI_addCoderToCall(int id, String coder_name, String codec_param) {
        if (mTestMode) {
            return mIsiJniTest.addCoderToCall(id, coder_name, codec_param);
        }
        else {
            return IsiJniNative.ISI_addCoderToCall(id, coder_name, codec_param);
        }
    }

    /**
     * Removes a coder from one call by name. It is the per-call counterpart of
     * ISI_removeCoderFromService.
     */
    public static int ISI_removeCoderFromCall(int id, String coder_name) {
        if (mTestMode) {
            return mIsiJniTest.removeCoderFromCall(id, coder_name);
        }
        else {
            return IsiJniNative.ISI_removeCoderFromCall(id, coder_name);
        }
    }

    /**
     * The description text comes back through the coder_desc holder for the named coder on the
     * given id.
     */
    public static int ISI_getCoderDescription(int id, String coder_name, StringPointer coder_desc) {
        if (mTestMode) {
            return mIsiJniTest.getCoderDescription(id, coder_name, coder_desc);
        }
        else {
            return IsiJniNative.ISI_getCoderDescription(id, coder_name, coder_desc);
        }
    }

    /**
     * data and its length are passed separately, and this layer does not compare length with
     * data.length(). mask is an int, and the ISI_MSG_RPT_* bits can be ORed into it, for example 1
     * | 16 = 17 to ask for delivery and display success.
     */
    public static int ISI_sendMessage(IntPointer message_id, int service_id, int type, String to, String from, String data, int length, int mask, String subject, String timestamp) {
        if (mTestMode) {
            return mIsiJniTest.sendMessage(message_id, service_id, type, to, from, data, length, mask, subject, timestamp);
        }
        else {
            return IsiJniNative.ISI_sendMessage(message_id, service_id, type, to, from, data, length, mask, subject, timestamp);
        }
    }

    /**
     * The report's id comes back through the message_id holder. type is an int forwarded
     * unchanged.
     */
    public static int ISI_sendMessageReport(IntPointer message_id, int service_id, String to, int type, String from) {
        if (mTestMode) {
            return mIsiJniTest.sendMessageReport(message_id, service_id, to, type, from);
        }
        else {
            return IsiJniNative.ISI_sendMessageReport(message_id, service_id, to, type, from);
        }
    }

    /**
     * Fills the type, length and five string holders for the message id. In both modes the holders
     * are passed in the same order, so the callee sees them exactly as given.
     */
    public static int ISI_getMessageHeader(int id, IntPointer type, StringPointer to, StringPointer from, StringPointer subject, IntPointer length, StringPointer instance, StringPointer cid) {
        if (mTestMode) {
            return mIsiJniTest.getMessageHeader(id, type, to, from, subject, length, instance, cid);
        }
        else {
            return IsiJniNative.ISI_getMessageHeader(id, type, to, from, subject, length, instance, cid);
        }
    }

    /**
     * The native branch passes the data_length holder itself. The test branch passes only the int
     * read from it with get(), so in test mode the length value cannot come back through
     * data_length.
     */
    public static int ISI_readMessage(int id, IntPointer message_type, StringPointer message_data, IntPointer data_length) {
        if (mTestMode) {
            return mIsiJniTest.readMessage(id, message_type, message_data, data_length.get());
        }
        else {
            return IsiJniNative.ISI_readMessage(id, message_type, message_data, data_length);
        }
    }

    /**
     * Error text, addresses, type and length come back through holders for the report id. Both
     * branches pass them in the same order.
     */
    public static int ISI_readMessageReport(int id, IntPointer type, StringPointer to, StringPointer from, IntPointer length, StringPointer error_text) {
        if (mTestMode) {
            return mIsiJniTest.readMessageReport(id, type, to, from, length, error_text);

        }
        else {
            return IsiJniNative.ISI_readMessageReport(id, type, to, from, length, error_text);

        }
    }

    /**
     * Eleven arguments, of which ten are holders, are forwarded in one fixed order. Several
     * neighbours share a type, so the order must match the callee's signature exactly.
     */
    public static int ISI_getFileTransferHeader(int id, IntPointer type, StringPointer to, StringPointer from, StringPointer instance, IntPointer attribute, StringPointer cid, StringPointer subject, IntPointer length, IntPointer stream_type, StringPointer extra) {
        if (mTestMode) {
            return mIsiJniTest.getFileTransferHeader(id, type, to, from, instance, attribute, cid, subject, length, stream_type, extra);
        }
        else {
            return IsiJniNative.ISI_getFileTransferHeader(id, type, to, from, instance, attribute, cid, subject, length, stream_type, extra);
        }
    }

    /**
     * subject is an int in this signature, unlike the String subject of ISI_sendFile. The id of
     * the large message comes back through large_message_id.
     */
    public static int ISI_sendLargeMessage(IntPointer large_message_id, int service_id, String to, String from, String encoding, int max_part_size, int mask, int ms_lifetime, int subject, int format, String path, int byte_size, String data) {
        if (mTestMode) {
            return mIsiJniTest.sendLargeMessage(large_message_id, service_id, to, from, encoding, max_part_size, mask, ms_lifetime, subject, format, path, byte_size, data);
        }
        else {
            return IsiJniNative.ISI_sendLargeMessage(large_message_id, service_id, to, from, encoding, max_part_size, mask, ms_lifetime, subject, format, path, byte_size, data);
        }
    }

    /**
     * Seventeen arguments pass straight through. The five adjacent ints max_part_size, format,
     * stream_type, ms_lifetime and mask share a type, so a reordering error at any call site still
     * compiles.
     */
    public static int ISI_sendFile(IntPointer large_message_id, int service_id, String to, String from, String encoding, String path, int max_part_size, int format, int stream_type, int ms_lifetime, int mask, String extra, String subject, int byte_size, int duration, int sm_id, String cid) {
        if (mTestMode) {
            return mIsiJniTest.sendFile(large_message_id, service_id, to, from, encoding, path, max_part_size, format, stream_type, ms_lifetime, mask, extra, subject, byte_size, duration, sm_id, cid);
        }
        else {
            return IsiJniNative.ISI_sendFile(large_message_id, service_id, to, from, encoding, path, max_part_size, format, stream_type, ms_lifetime, mask, extra, subject, byte_size, duration, sm_id, cid);
        }
    }

    /**
     * Same argument layout as ISI_sendFile without extra and sm_id, so the positions from path
     * onward differ from ISI_sendFile's. Compare both lists when editing either one.
     */
    public static int ISI_retrieveFile(IntPointer large_message_id, int service_id, String to, String from, String encoding, String path, int max_part_size, int format, int stream_type, int ms_lifetime, int mask, String subject, int byte_size, int duration, String cid) {
        if (mTestMode) {
            return mIsiJniTest.retrieveFile(large_message_id, service_id, to, from, encoding, path, max_part_size, format, stream_type, ms_lifetime, mask, subject, byte_size, duration, cid);
        }
        else {
            return IsiJniNative.ISI_retrieveFile(large_message_id, service_id, to, from, encoding, path, max_part_size, format, stream_type, ms_lifetime, mask, subject, byte_size, duration, cid);
        }
    }

    /**
     * The path and instance strings come back through holders, and timeout through an IntPointer.
     * Here timeout is an output, not a limit given by the caller.
     */
    public static int ISI_getFileHeader(int id, StringPointer path, StringPointer instance, IntPointer timeout) {
        if (mTestMode) {
            return mIsiJniTest.getFileHeader(id, path, instance, timeout);
        }
        else {
            return IsiJniNative.ISI_getFileHeader(id, path, instance, timeout);
        }
    }

    /**
     * Reads the progress of a transfer into nine holders. The byte counts can give a fraction:
     * with total_byte_size 2000 and progress_byte_size 500, a caller computes 500 / 2000 = 25
     * percent.
     */
    public static int ISI_readFileProgress(int id, StringPointer instance, IntPointer total_byte_size, IntPointer progress_byte_size, IntPointer cause, StringPointer cid, IntPointer status, IntPointer flags, StringPointer reason) {
        if (mTestMode) {
            return mIsiJniTest.readFileProgress(id, instance, total_byte_size, progress_byte_size, cause, cid, status, flags, reason);
        }
        else {
            return IsiJniNative.ISI_readFileProgress(id, instance, total_byte_size, progress_byte_size, cause, cid, status, flags, reason);
        }
    }

    /**
     * Forwards the acknowledgement for the file id and returns the chosen side's status.
     */
    public static int ISI_acknowledgeFile(int id) {
        if (mTestMode) {
            return mIsiJniTest.acknowledgeFile(id);
        }
        else {
            return IsiJniNative.ISI_acknowledgeFile(id);
        }
    }

    /**
     * successful_instances is a string while failed_instances is an int, and both are forwarded
     * unchanged in that order.
     */
    public static int ISI_updateFile(int id, String successful_instances, int failed_instances) {
        if (mTestMode) {
            return mIsiJniTest.updateFile(id, successful_instances, failed_instances);
        }
        else {
            return IsiJniNative.ISI_updateFile(id, successful_instances, failed_instances);
        }
    }

    /**
     * Forwards acceptance of the file id and returns the status unchanged.
     */
    public static int ISI_acceptFile(int id) {
        if (mTestMode) {
            return mIsiJniTest.acceptFile(id);
        }
        else {
            return IsiJniNative.ISI_acceptFile(id);
        }
    }

    /**
     * Takes a subject string with the rejection, unlike ISI_acceptFile, and forwards it unchanged.
     */
    public static int ISI_rejectFile(int id, String subject) {
        if (mTestMode) {
            return mIsiJniTest.rejectFile(id, subject);
        }
        else {
            return IsiJniNative.ISI_rejectFile(id, subject);
        }
    }

    /**
     * instances is one string forwarded as given. No splitting or parsing happens in this layer.
     */
    public static int ISI_cancelFile(int id, String instances) {
        if (mTestMode) {
            return mIsiJniTest.cancelFile(id, instances);
        }
        else {
            return IsiJniNative.ISI_cancelFile(id, instances);
        }
    }

    /**
     * Four StringPointer holders receive the contact's fields. service_id comes last here, after
     * the holders, unlike most wrappers.
     */
    public static int ISI_readContact(int address_id, StringPointer address, StringPointer user_name, StringPointer user_id, StringPointer note, int service_id) {
        if (mTestMode) {
            return mIsiJniTest.readContact(address_id, address, user_name, user_id, note, service_id);
        }
        else {
            return IsiJniNative.ISI_readContact(address_id, address, user_name, user_id, note, service_id);
        }
    }

    /**
     * The contact id comes back through the contact_id holder. address, subject and body are
     * forwarded in that order.
     */
    public static int ISI_addContact(IntPointer contact_id, int service_id, String address, String subject, String body) {
        if (mTestMode) {
            return mIsiJniTest.addContact(contact_id, service_id, address, subject, body);
        }
        else {
            return IsiJniNative.ISI_addContact(contact_id, service_id, address, subject, body);
        }
    }

    /**
     * One of two ISI_removeContact overloads. Java picks this one when five arguments are given,
     * the other when four are. Each overload forwards to the matching overload on the chosen side.
     */
    public static int ISI_removeContact(IntPointer contact_id, int service_id, String address, String subject, String body) {
        if (mTestMode) {
            return mIsiJniTest.removeContact(contact_id, service_id, address, subject, body);
        }
        else {
            return IsiJniNative.ISI_removeContact(contact_id, service_id, address, subject, body);
        }
    }

    /**
     * The presence id comes back through the presence_id holder. to and from are forwarded in that
     * order.
     */
    public static int ISI_sendPresence(IntPointer presence_id, int service_id, String to, String from) {
        if (mTestMode) {
            return mIsiJniTest.sendPresence(presence_id, service_id, to, from);
        }
        else {
            return IsiJniNative.ISI_sendPresence(presence_id, service_id, to, from);
        }
    }

    /**
     * Reads the address id into a holder and the note and user name into string holders.
     * service_id is a plain input passed last.
     */
    public static int ISI_readPresence(int presence_id, IntPointer address_id, StringPointer note, StringPointer user_name, int service_id) {
        if (mTestMode) {
            return mIsiJniTest.readPresence(presence_id, address_id, note, user_name, service_id);
        }
        else {
            return IsiJniNative.ISI_readPresence(presence_id, address_id, note, user_name, service_id);
        }
    }

    /**
     * Forwards to the requestCapabilities entry on each side, so the Java name differs from the
     * native method it reaches. The capabilities id comes back through caps_id.
     */
    public static int ISI_sendCapabilities(IntPointer caps_id, int service_id, String to, String where, int how) {
        if (mTestMode) {
            return mIsiJniTest.requestCapabilites(caps_id, service_id, to, where, how);
        }
        else {
            return IsiJniNative.ISI_requestCapabilities(caps_id, service_id, to, where, how);
        }
    }

    /**
     * status is a plain int input, not a holder, so no status value comes back through it. Only
     * id, ip and port are returned by reference.
     */
    public static int ISI_readCapabilities(int caps_id, IntPointer id, StringPointer ip, StringPointer port, int status) {
        if (mTestMode) {
            return mIsiJniTest.readCapabilities(caps_id, id, ip, port, status);
        }
        else {
            return IsiJniNative.ISI_readCapabilities(caps_id, id, ip, port, status);
        }
    }

    /**
     * The capability list is one string forwarded unchanged. Any separator format is left to the
     * callee.
     */
    public static int ISI_serviceSetCapabilities(int id, String caps_list) {
        if (mTestMode) {
            return mIsiJniTest.serviceSetCapabilites(id, caps_list);
        }
        else {
            return IsiJniNative.ISI_serviceSetCapabilities(id, caps_list);
        }
    }

    /**
     * The handoff state comes back as text through the handoff_state holder, not as an int code.
     */
    public static int ISI_getCallHandoff(int call_id, StringPointer handoff_state) {
        if (mTestMode) {
            return mIsiJniTest.getCallHandoff(call_id, handoff_state);
        }
        else {
            return IsiJniNative.ISI_getCallHandoff(call_id, handoff_state);
        }
    }

    /**
     * Forwards the hold request for the call id and returns the chosen side's status.
     */
    public static int ISI_holdCall(int id) {
        if (mTestMode) {
            return mIsiJniTest.holdCall(id);
        }
        else {
            return IsiJniNative.ISI_holdCall(id);
        }
    }

    /**
     * Counterpart of ISI_holdCall, forwarding resume for the same call id.
     */
    public static int ISI_resumeCall(int id) {
        if (mTestMode) {
            return mIsiJniTest.resumeCall(id);
        }
        else {
            return IsiJniNative.ISI_resumeCall(id);
        }
    }

    /**
     * Forwards the call id and the target address to the blind-transfer entry and returns the
     * status unchanged.
     */
    public static int ISI_blindTransferCall(int call_id,String address) {
        if (mTestMode) {
            return mIsiJniTest.blindTransferCall(call_id, address);
        }
        else {
            return IsiJniNative.ISI_blindTransferCall(call_id, address);
        }
    }

    /**
     * Takes a second call id rather than an address, unlike the blind and attended transfer
     * wrappers.
     */
    public static int ISI_consultativeTransferCall(int id, int consultative_call_id) {
        if (mTestMode) {
            return mIsiJniTest.consultativeTransferCall(id, consultative_call_id);
        }
        else {
            return IsiJniNative.ISI_consultativeTransferCall(id, consultative_call_id);
        }
    }

    /**
     * Same argument shape as ISI_blindTransferCall, but it goes to the separate
     * attendedTransferCall entry on each side.
     */
    public static int ISI_attendedTransferCall(int call_id,String address) {
        if (mTestMode) {
            return mIsiJniTest.attendedTransferCall(call_id, address);
        }
        else {
            return IsiJniNative.ISI_attendedTransferCall(call_id, address);
        }
    }

    /**
     * The conference id comes back through conf_id. The two call ids are forwarded in the order
     * host, then local.
     */
    public static int ISI_startConfCall(IntPointer conf_id, int confhost_call_id, int local_call_id) {
        if (mTestMode) {
            return mIsiJniTest.startConfCall(conf_id, confhost_call_id, local_call_id);
        }
        else {
            return IsiJniNative.ISI_startConfCall(conf_id, confhost_call_id, local_call_id);
        }
    }

    /**
     * Forwards the conference id and the other call's id to the removal entry and returns its
     * status.
     */
    public static int ISI_removeCallFromConf(int id, int other_call_id) {
        if (mTestMode) {
            return mIsiJniTest.removeCallFromConf(id, other_call_id);
        }
        else {
            return IsiJniNative.ISI_removeCallFromConf(id, other_call_id);
        }
    }

    /**
     * Same argument shape as ISI_removeCallFromConf, going to the add entry instead.
     */
    public static int ISI_addCallToConf(int id, int other_call_id) {
        if (mTestMode) {
            return mIsiJniTest.addCallToConf(id, other_call_id);
        }
        else {
            return IsiJniNative.ISI_addCallToConf(id, other_call_id);
        }
    }

    /**
     * The subscription id comes back through the subscription_id holder. The presence text is
     * forwarded unchanged.
     */
    public static int ISI_subscribeToPresence(IntPointer subscription_id, int service_id, String presence_info) {
        if (mTestMode) {
            return mIsiJniTest.subscribeToPresence(subscription_id, service_id, presence_info);
        }
        else {
            return IsiJniNative.ISI_subscribeToPresence(subscription_id, service_id, presence_info);
        }
    }

    /**
     * Uses the same holder-plus-text shape as ISI_subscribeToPresence and routes to the
     * unsubscribe entry.
     */
    public static int ISI_unsubscribeFromPresence(IntPointer subscription_id, int service_id, String presence_info) {
        if (mTestMode) {
            return mIsiJniTest.unsubscribeFromPresence(subscription_id, service_id, presence_info);
        }
        else {
            return IsiJniNative.ISI_unsubscribeFromPresence(subscription_id, service_id, presence_info);
        }
    }

    /**
     * Forwards a grant for the subscription, with the same argument shape as the subscribe calls.
     */
    public static int ISI_allowSubscriptionToPresence(IntPointer subscription_id, int service_id, String presence_info) {
        if (mTestMode) {
            return mIsiJniTest.allowSubscriptionToPresence(subscription_id, service_id, presence_info);
        }
        else {
            return IsiJniNative.ISI_allowSubscriptionToPresence(subscription_id, service_id, presence_info);
        }
    }

    /**
     * Counterpart of ISI_allowSubscriptionToPresence, forwarding a denial with the same arguments.
     */
    public static int ISI_denySubscriptionToPresence(IntPointer subscription_id, int service_id, String presence_info) {
        if (mTestMode) {
            return mIsiJniTest.denySubscriptionToPresence(subscription_id, service_id, presence_info);
        }
        else {
            return IsiJniNative.ISI_denySubscriptionToPresence(subscription_id, service_id, presence_info);
        }
    }

    /**
     * Reads the presence text of a received request into the presence_info holder, by the
     * subscription's plain int id.
     */
    public static int ISI_readSubscribeToPresenceRequest(int subscription_id, StringPointer presence_info) {
        if (mTestMode) {
            return mIsiJniTest.readSubscribeToPresenceRequest(subscription_id, presence_info);
        }
        else {
            return IsiJniNative.ISI_readSubscribeToPresenceRequest(subscription_id, presence_info);
        }
    }

    /**
     * Returns both the presence text and an int response code through holders.
     */
    public static int ISI_readSubscriptionToPresenceResponse(int subscription_id, StringPointer presence_info, IntPointer response) {
        if (mTestMode) {
            return mIsiJniTest.readSubscriptionToPresenceResponse(subscription_id, presence_info, response);
        }
        else {
            return IsiJniNative.ISI_readSubscriptionToPresenceResponse(subscription_id, presence_info, response);
        }
    }

    /**
     * The session type comes back through the type holder. The ISI_SESSION_TYPE_* values are bit
     * flags, so test one with (type.get() & ISI_SESSION_TYPE_VIDEO) != 0 rather than with
     * equality.
     */
    public static int ISI_getCallSessionType(int id, IntPointer type) {
        if (mTestMode) {
            return mIsiJniTest.getCallSessionType(id, type);
        }
        else {
            return IsiJniNative.ISI_getCallSessionType(id, type);
        }
    }

    /**
     * type is a String here, not an int flag value, and it is forwarded unchanged.
     */
    public static int ISI_updateCallSession(int id, String type) {
        if (mTestMode) {
            return mIsiJniTest.updateCallSession(id, type);
        }
        else {
            return IsiJniNative.ISI_updateCallSession(id, type);
        }
    }

    /**
     * Forwards the modify request for the call id and returns the status unchanged.
     */
    public static int ISI_modifyCall(int id) {
        if (mTestMode) {
            return mIsiJniTest.modifyCall(id);
        }
        else {
            return IsiJniNative.ISI_modifyCall(id);
        }
    }

    /**
     * Forwards acceptance of a pending modification for the call id.
     */
    public static int ISI_acceptCallModify(int id) {
        if (mTestMode) {
            return mIsiJniTest.acceptCallModify(id);
        }
        else {
            return IsiJniNative.ISI_acceptCallModify(id);
        }
    }

    /**
     * Unlike ISI_acceptCallModify, it takes a reason string, forwarded unchanged.
     */
    public static int ISI_rejectCallModify(int id, String reason) {
        if (mTestMode) {
            return mIsiJniTest.rejectCallModify(id, reason);
        }
        else {
            return IsiJniNative.ISI_rejectCallModify(id, reason);
        }
    }

    /**
     * Service-level forwarding. The forward id comes back through forward_id, and time_seconds is
     * a plain int forwarded as given.
     */
    public static int ISI_serviceForwardCalls(IntPointer forward_id, int service_id, int forward_type, int condition, String address_of_forwarded, int time_seconds) {
        if (mTestMode) {
            return mIsiJniTest.serviceForwardCalls(forward_id, service_id, forward_type, condition, address_of_forwarded, time_seconds);
        }
        else {
            return IsiJniNative.ISI_serviceForwardCalls(forward_id, service_id, forward_type, condition, address_of_forwarded, time_seconds);
        }
    }

    /**
     * The new call id comes back through call_id. fmc_src_id and fmc_src_addr are both ints, so
     * swapping them still compiles.
     */
    public static int ISI_fmcInitiateCall(IntPointer call_id,int service_id, String to, String url, int session_type, int fmc_src_id, int fmc_src_addr) {
        if (mTestMode) {
            return mIsiJniTest.fmcInitiateCall(call_id, service_id, to, url, session_type, fmc_src_id, fmc_src_addr);
        }
        else {
            return IsiJniNative.ISI_fmcInitiateCall(call_id, service_id, to, url, session_type, fmc_src_id, fmc_src_addr);
        }
    }

    /**
     * The direction comes back through the direction holder. ISI_SESSION_DIR_* names 0 to 4 for
     * reading it, for example 3 for send-and-receive.
     */
    public static int ISI_getCallSessionDirection(int id, int coder_type, IntPointer direction) {
        if (mTestMode) {
            return mIsiJniTest.getCallSessionDirection(id, coder_type, direction);
        }
        else {
            return IsiJniNative.ISI_getCallSessionDirection(id, coder_type, direction);
        }
    }

    /**
     * tone and duration are plain ints forwarded unchanged. For example, DTMF '5' is
     * ISI_TONE_DTMF_5, whose value is 5.
     */
    public static int ISI_generateTone(int id, int tone, int duration) {
        if (mTestMode) {
            return mIsiJniTest.generateTone(id, tone, duration);
        }
        else {
            return IsiJniNative.ISI_generateTone(id, tone, duration);
        }
    }

    /**
     * Forwards the stop request for the id and returns the status unchanged.
     */
    public static int ISI_stopTone(int id) {
        if (mTestMode) {
            return mIsiJniTest.stopTone(id);
        }
        else {
            return IsiJniNative.ISI_stopTone(id);
        }
    }

    /**
     * Four-argument overload of ISI_removeContact. Its second int is named color, not service_id,
     * and it forwards to the four-argument method on each side.
     */
    public static int ISI_removeContact(IntPointer contact_id, int color, String address, String nick) {
        if (mTestMode) {
            return mIsiJniTest.removeContact(contact_id, color, address, nick);
        }
        else {
            return IsiJniNative.ISI_removeContact(contact_id, color, address, nick);
        }
    }

    /**
     * Forwards the nickname string for the chat id and returns the chosen side's status.
     */
    public static int ISI_setChatNickname(int id, String nick) {
        if (mTestMode) {
            return mIsiJniTest.setChatNickname(id, nick);
        }
        else {
            return IsiJniNative.ISI_setChatNickname(id, nick);
        }
    }

    /**
     * The chat id comes back through chat_id. max_users is a plain int and users_list a single
     * string, both forwarded unchanged.
     */
    public static int ISI_initiateGroupChat(IntPointer chat_id, int service_id, String to, String from, String topic, int max_users, String users_list) {
        if (mTestMode) {
            return mIsiJniTest.initiateGroupChat(chat_id, service_id, to, from, topic, max_users, users_list);
        }
        else {
            return IsiJniNative.ISI_initiateGroupChat(chat_id, service_id, to, from, topic, max_users, users_list);
        }
    }

    /**
     * Same argument shape as ISI_initiateGroupChat, but it goes to the separate Adhoc entry on
     * each side.
     */
    public static int ISI_initiateGroupChatAdhoc(IntPointer chat_id, int service_id, String to, String from, String topic, int max_users, String users_list) {
        if (mTestMode) {
            return mIsiJniTest.initiateGroupChatAdhoc(chat_id, service_id, to, from, topic, max_users, users_list);
        }
        else {
            return IsiJniNative.ISI_initiateGroupChatAdhoc(chat_id, service_id, to, from, topic, max_users, users_list);
        }
    }

    /**
     * Five-argument overload of ISI_joinGroupChat. It fills the subject slot with an empty string
     * and passes the rest in order, so both sides get the same six-argument shape as the overload
     * further below.
     */
    public static int ISI_joinGroupChat(IntPointer chat_id, int service_id, String group_id, int max_users, String users_list) {
        if (mTestMode) {
        return mIsiJniTest.joinGroupChat(chat_id, service_id, group_id, "", max_users, users_list);
        }
        else {
            return IsiJniNative.ISI_joinGroupChat(chat_id, service_id, group_id, "", max_users, users_list);
        }
    }

    /* 1v1 chat functions */

    public static int ISI_initiateChat(IntPointer chat_id, int service_id, String to, String from, String topic, int max_users, String users_list, int report_mask, String text) {
        // One-to-one chat start. The report_mask and text arguments come after the group-style
        // fields, all forwarded in order, and the chat id comes back through chat_id.
        if (mTestMode) {
            return mIsiJniTest.initiateChat(chat_id, service_id, to, from, topic, max_users, users_list, report_mask, text);
        }
        else {
            return IsiJniNative.ISI_initiateChat(chat_id, service_id, to, from, topic, max_users, users_list, report_mask, text);
        }
    }

    /**
     * Forwards acceptance of the chat id and returns the status unchanged.
     */
    public static int ISI_acceptChat(int id) {
        if (mTestMode) {
            return mIsiJniTest.acceptChat(id);
        }
        else {
            return IsiJniNative.ISI_acceptChat(id);
        }
    }

    /**
     * Forwards the rejection with a from string. It is not a reason, unlike ISI_closeGroupChat.
     */
    public static int ISI_rejectChat(int id, String from) {
        if (mTestMode) {
            return mIsiJniTest.rejectChat(id, from);
        }
        else {
            return IsiJniNative.ISI_rejectChat(id, from);
        }
    }

    /**
     * Forwards the acknowledgement for the chat id and returns the chosen side's status.
     */
    public static int ISI_acknowledgeChat(int id) {
        if (mTestMode) {
            return mIsiJniTest.acknowledgeChat(id);
        }
        else {
            return IsiJniNative.ISI_acknowledgeChat(id);
        }
    }

    /**
     * Forwards the disconnect for the chat id. Group chats have separate close and destroy entries
     * below.
     */
    public static int ISI_disconnectChat(int id) {
        if (mTestMode) {
        return mIsiJniTest.disconnectChat(id);
        }
        else {
            return IsiJniNative.ISI_disconnectChat(id);
        }
    }

    /**
     * Forwards the close request for the id with a reason string and returns the status.
     */
    public static int ISI_closeGroupChat(int id, String reason) {
        if (mTestMode) {
            return mIsiJniTest.closeGroupChat(id, reason);
        }
        else {
            return IsiJniNative.ISI_closeGroupChat(id, reason);
        }
    }

    /**
     * Fills the to, from and topic strings and the int type holder for a chat id.
     */
    public static int ISI_getChatHeader(int chat_id, StringPointer to, StringPointer from, IntPointer type, StringPointer topic) {
        if (mTestMode) {
            return mIsiJniTest.getChatHeader(chat_id, to, from, type, topic);
        }
        else {
            return IsiJniNative.ISI_getChatHeader(chat_id, to, from, type, topic);
        }
    }

    /* group chat functions */

    public static int ISI_getGroupChatHeader(int chat_id, StringPointer group_id, StringPointer topic, StringPointer owner, StringPointer users) {
        // group_id, topic, owner and users all come back as strings. The users list arrives as one
        // string, not as an array.
        if (mTestMode) {
            return mIsiJniTest.getGroupChatHeader(chat_id, group_id, topic, owner, users);
        }
        else {
            return IsiJniNative.ISI_getGroupChatHeader(chat_id, group_id, topic, owner, users);
        }
    }

    public static int ISI_readGroupChatPresence(int chat_id, IntPointer presence_id, StringPointer group_id, StringPointer subject, int owner_user) {
        // The presence id comes back through a holder. owner_user is a plain int input.
        if (mTestMode) {
            return mIsiJniTest.readGroupChatPresence(chat_id, presence_id, group_id, subject, owner_user);
        }
        else {
            return IsiJniNative.ISI_readGroupChatPresence(chat_id, presence_id, group_id, subject, owner_user);
        }
    }

    public static int ISI_inviteGroupChat(int chat_id, String group_id, String subject) {
        // Forwards the chat id with group_id and subject strings to the invite entry and returns
        // the status.
        if (mTestMode) {
            return mIsiJniTest.inviteGroupChat(chat_id, group_id, subject);
        }
        else {
            return IsiJniNative.ISI_inviteGroupChat(chat_id, group_id, subject);
        }
    }

    //
    // Get a session by subscription
    //
    public static int ISI_joinGroupChat(IntPointer chat_id, int service_id, String group_id, String subject, int owner_user, String users) {
        // Six-argument overload of ISI_joinGroupChat. The five-argument form above forwards into
        // this same shape on each side.
        if (mTestMode) {
            return mIsiJniTest.joinGroupChat(chat_id, service_id, group_id, subject, owner_user, users);
        }
        else {
            return IsiJniNative.ISI_joinGroupChat(chat_id, service_id, group_id, subject, owner_user, users);
        }
    }

    public static int ISI_kickGroupChat(int chat_id, String group_id, String subject) {
        // Same argument shape as ISI_inviteGroupChat, routed to the kick entry.
        if (mTestMode) {
            return mIsiJniTest.kickGroupChat(chat_id, group_id, subject);
        }
        else {
            return IsiJniNative.ISI_kickGroupChat(chat_id, group_id, subject);
        }
    }

    public static int ISI_destroyGroupChat(int id, String reason) {
        // Forwards the id and reason to destroyGroupChat, a separate entry from ISI_closeGroupChat
        // with the same arguments.
        if (mTestMode) {
            return mIsiJniTest.destroyGroupChat(id, reason);
        }
        else {
            return IsiJniNative.ISI_destroyGroupChat(id, reason);
        }
    }

    public static int ISI_sendChatMessage(IntPointer message_id, int chat_id, String from, int type, String text) {
        // The message id comes back through message_id. type and text are forwarded unchanged.
        if (mTestMode) {
            return mIsiJniTest.sendChatMessage(message_id, chat_id, from, type, text);
        }
        else {
            return IsiJniNative.ISI_sendChatMessage(message_id, chat_id, from, type, text);
        }
    }

    public static int ISI_sendChatMessageReport(IntPointer handle,int chat_id, int type, String message_id) {
        // Here message_id is a String that names the message being reported, and the new report's
        // id comes back through the handle holder.
        if (mTestMode) {
            return mIsiJniTest.sendChatMessageReport(handle, chat_id, type, message_id);
        }
        else {
            return IsiJniNative.ISI_sendChatMessageReport(handle, chat_id, type, message_id);
        }
    }

    public static int ISI_sendChatFile(IntPointer file_id, int chat_id,String path,String name,int type) {
        // The file id comes back through file_id. path and name are separate strings, and type is
        // forwarded as an int.
        if (mTestMode) {
            return mIsiJniTest.sendChatFile(file_id, chat_id, path, name, type);
        }
        else {
            return IsiJniNative.ISI_sendChatFile(file_id, chat_id, path, name, type);
        }
    }

    public static int ISI_sendPrivateGroupChatMessage(IntPointer message_id, int group_id, String name, String data) {
        // group_id is an int in this signature, unlike the String group_id of the invite and kick
        // calls.
        if (mTestMode) {
            return mIsiJniTest.sendPrivateGroupChatMessage(message_id, group_id, name, data);
        }
        else {
            return IsiJniNative.ISI_sendPrivateGroupChatMessage(message_id, group_id, name, data);
        }
    }

    public static int ISI_sendGroupChatPresence(IntPointer presence_id, int group_id, String nickname) {
        // The presence id comes back through presence_id, and the nickname is forwarded unchanged.
        if (mTestMode) {
            return mIsiJniTest.sendGroupChatPresence(presence_id, group_id, nickname);
        }
        else {
            return IsiJniNative.ISI_sendGroupChatPresence(presence_id, group_id, nickname);
        }
    }

    public static int ISI_getChatState(int id, IntPointer state) {
        // The state comes back through the state holder for the chat id.
        if (mTestMode) {
            return mIsiJniTest.getChatState(id, state);
        }
        else {
            return IsiJniNative.ISI_getChatState(id, state);
        }
    }

    public static int ISI_mediaControl(int id, int cmd) {
        // cmd is forwarded unchanged. ISI_MEDIA_CNTRL_SPEAKER, 0, is the only command value below
        // ISI_MEDIA_CNTRL_LAST.
        if (mTestMode) {
            return mIsiJniTest.mediaControl(id, cmd);
        }
        else {
            return IsiJniNative.ISI_mediaControl(id, cmd);
        }
    }

    public static int ISI_sendUSSD(IntPointer call_id,int service_id,String to) {
        // The session id comes back through the holder named call_id, and to is forwarded as
        // given.
        if (mTestMode) {
            return mIsiJniTest.sendUSSD(call_id, service_id, to);
        }
        else {
            return IsiJniNative.ISI_sendUSSD(call_id, service_id, to);
        }
    }

    public static int ISI_serviceSetFilePath(int id,String root,String temp) {
        // Forwards the root and temp path strings in that order for the service id.
        if (mTestMode) {
            return mIsiJniTest.serviceSetFilePath(id, root, temp);
        }
        else {
            return IsiJniNative.ISI_serviceSetFilePath(id, root, temp);
        }
    }

    public static int ISI_getServiceAtribute(IntPointer id,int service_id,int call_id,String address,String attribute) {
        // The result id comes back through the id holder. attribute is a String here, while the
        // ISI_SERVICE_ATTRIBUTE_* constants are ints.
        if (mTestMode) {
            return mIsiJniTest.getServiceAtribute(id, service_id, call_id, address, attribute);
        }
        else {
            return IsiJniNative.ISI_getServiceAtribute(id, service_id, call_id, address, attribute);
        }
    }

    public static int ISI_getAkaAuthChallenge(int id,byte[] rand,byte[] autn) {
        // Java arrays are passed by reference, so the callee can write into rand and autn. Their
        // sizes are whatever the caller allocated, and nothing is checked in this layer.
        if (mTestMode) {
            return mIsiJniTest.getAkaAuthChallenge(id, rand, autn);
        }
        else {
            return IsiJniNative.ISI_getAkaAuthChallenge(id, rand, autn);
        }
    }

    public static int ISI_setAkaAuthResp(int id,int status,byte[] response,int response_len,byte[] ik,byte[] ck,byte[] auts) {
        // The test branch forwards only id, response, ck and auts, so status, response_len and ik
        // reach only the native side.
        if (mTestMode) {
            return mIsiJniTest.setAkaAuthResp(id, response, ck, auts);
        }
        else {
            return IsiJniNative.ISI_setAkaAuthResp(id, status, response, response_len, ik, ck, auts);
        }
    }

    public static int ISI_diagAudioRecord(String path) {
        // Forwards the recording path unchanged and returns the chosen side's status.
        if (mTestMode) {
            return mIsiJniTest.diagAudioRecord(path);
        }
        else {
            return IsiJniNative.ISI_diagAudioRecord(path);
        }
    }

    public static int ISI_diagAudioPlay(String path) {
        // Playback counterpart of ISI_diagAudioRecord, with the same single-path argument.
        if (mTestMode) {
            return mIsiJniTest.diagAudioPlay(path);
        }
        else {
            return IsiJniNative.ISI_diagAudioPlay(path);
        }
    }

    public static int ISI_composingChatMessage(int id) {
        // Forwards the composing notice for the chat id and returns the status unchanged.
        if (mTestMode) {
            return mIsiJniTest.composingChatMessage(id);
        }
        else {
            return IsiJniNative.ISI_composingChatMessage(id);
        }
    }

    public static int ISI_getNextService(IntPointer id, IntPointer type, IntPointer status, IntPointer event, IntPointer flag) {
        // Five holders receive the next service's id, type, status, event and flag. The test side
        // is reached through its ISI_-prefixed method name.
        if (mTestMode) {
            return mIsiJniTest.ISI_getNextService(id, type, status, event, flag);
        }
        else {
            return IsiJniNative.ISI_getNextService(id, type, status, event, flag);
        }
    }
    public static int ISI_setFeature(int feature_type) {
        // feature_type is a plain int. The ISI_FEATURE_TYPE_* values are bits, for example 1 | 2 =
        // 3 for call plus SMS, but this wrapper does not check the range.
        if (mTestMode) {
            return mIsiJniTest.ISI_setFeature(feature_type);
        }
        else {
            return IsiJniNative.ISI_setFeature(feature_type);
        }
    }
    public static int ISI_serviceGetFeature(int id, IntPointer feature) {
        // The feature value comes back through the feature holder for the service id.
        if (mTestMode) {
            return mIsiJniTest.ISI_serviceGetFeature(id, feature);
        }
        else {
            return IsiJniNative.ISI_serviceGetFeature(id, feature);
        }
    }
    public static int ISI_setCallResourceStatus(int id,int status) {
        // status is forwarded unchanged. ISI_RESOURCE_STATUS_* names 0, 1, 2 and 4.
        if (mTestMode) {
            return mIsiJniTest.ISI_setCallResourceStatus(id, status);
        }
        else {
            return IsiJniNative.ISI_setCallResourceStatus(id, status);
        }
    }

    public static int ISI_getCallResourceStatus(int id,IntPointer status) {
        // The status comes back through the status holder for the call id.
        if (mTestMode) {
            return mIsiJniTest.ISI_getCallResourceStatus(id, status);
        }
        else {
            return IsiJniNative.ISI_getCallResourceStatus(id, status);
        }
    }
    public static int ISI_getSupsrvHeader(int id, IntPointer type, StringPointer data) {
        // The type comes back through an IntPointer and the data through a StringPointer.
        if (mTestMode) {
            return mIsiJniTest.ISI_getSupsrvHeader(id, type, data);
        }
        else {
            return IsiJniNative.ISI_getSupsrvHeader(id, type, data);
        }
    }
    public static int ISI_setProvisioningData(int service_id, String provisioning_data) {
        // The provisioning string is forwarded unchanged, and ISI_PROVISIONING_DATA_STRING_SZ is
        // not applied in this layer.
        if (mTestMode) {
            return mIsiJniTest.ISI_setProvisioningData(service_id, provisioning_data);
        }
        else {
            return IsiJniNative.ISI_setProvisioningData(service_id, provisioning_data);
        }
    }
    public static int ISI_serviceSetInstanceId(int service_id, String instance_id) {
        // Forwards the instance id string for the service id, with no check against
        // ISI_INSTANCE_STRING_SZ.
        if (mTestMode) {
            return mIsiJniTest.ISI_serviceSetInstanceId(service_id, instance_id);
        }
        else {
            return IsiJniNative.ISI_serviceSetInstanceId(service_id, instance_id);
        }
    }

    public static int ISI_changeGroupChatSubject(int id,String subject) {
        // Forwards the id and the new subject string to the chosen side and returns its status.
        if (mTestMode) {
            return mIsiJniTest.ISI_changeGroupChatSubject(id,subject);
        }
        else {
            return IsiJniNative.ISI_changeGroupChatSubject(id,subject);
        }
    }

    public static int ISI_changeGroupChatHost(int id,String address) {
        // Forwards the id and the new host address string and returns the status unchanged.
        if (mTestMode) {
            return mIsiJniTest.changeGroupChatHost(id,address);
        }
        else {
            return IsiJniNative.ISI_changeGroupChatHost(id,address);
        }
    }

    public static int ISI_readTimer(int timer_id,IntPointer timer_value) {
        // The native branch passes the timer_value holder itself. The test branch passes only its
        // current int via get(), so in test mode no value can come back through timer_value.
        if (mTestMode) {
            return mIsiJniTest.readTimer(timer_id,timer_value.get());
        }
        else {
            return IsiJniNative.ISI_readTimer(timer_id,timer_value);
        }
    }

    public static int ISI_timerTimeout(int timer_id) {
        // Forwards the timeout notice for the timer id and returns the chosen side's status.
        if (mTestMode) {
            return mIsiJniTest.timerTimeout(timer_id);
        }
        else {
            return IsiJniNative.ISI_timerTimeout(timer_id);
        }
    }

}

/*
 * Reads error descriptions from the CSI layer, which embed a numeric code after CODE: and a
 * message after REASON:, and maps codes to client codes and texts. getCode parses the number; when
 * no code is present it uses getDescription to check the reason for a SIP cause 200 marker.
 * getClientErrorCode and getClientErrorDescription pass values in the SIP range 100 to 699 through
 * unchanged. They translate only three client codes and map the rest to NO_ERROR or an empty
 * string.
 */
package com.talvono.csi.shared.util;

/**
 * Useful class for interpreting error messages from CSI stack.
 * <p/>
 * Error codes are encoded into the description error
 * strings as "CODE:errorcode" or "REASON:reason"
 */
public final class CsiErrorCodes {
    private CsiErrorCodes() {}

    public static final String CODE_STR = "CODE:";
    public static final String REASON_STR = "REASON:";


    /**
     * Extracts the error code from the CSI level error description
     *
     * @param errorDescription Error description from CSI layer
     * @return The error code
     */
    public static int getCode(final String errorDescription) {
        // The code runs from just after CODE: up to the next space, so the number must be followed
        // by a space. For CODE:480 REASON:Temporarily Unavailable, begin is 5 and end is 8, giving
        // 480. With no space after the number, a space right after the colon, or non-numeric text,
        // the result is NO_ERROR.
        final int codeIndex = errorDescription.indexOf(CODE_STR);

        // check the code minus the reason to see if it exists
        if (-1 < codeIndex) {

            int codeBegIdx = codeIndex + CODE_STR.length();
            final int codeEndIdx = errorDescription.indexOf(' ', codeBegIdx);

            if (codeBegIdx < codeEndIdx) {

                try {
                    final String codeStr = errorDescription.substring(codeBegIdx, codeEndIdx);
                    return Integer.parseInt(codeStr);
                }
                catch (final NumberFormatException e) {
                    // do nothing
                }
            }
        }
        else {
            // Reached only when CODE: is absent; a reason containing SIP;cause= 200; maps to
            // GROUP_CHAT_CLOSED_CAUSE_200 (18).
            final String tempDescription = getDescription(errorDescription);
            final int respCode200Idx = tempDescription.indexOf(GROUP_CHAT_CLOSED_CAUSE_200_STR);
            if (-1 != respCode200Idx) {
                return GROUP_CHAT_CLOSED_CAUSE_200;
            }
        }
        return NO_ERROR;
    }

    /**
     * Retrieves and returns the reason information in the provided error description
     *
     * @param errorDescription Error description from the CSI layer
     * @return The description message
     */
    public static String getDescription(final String errorDescription) {

        // Returns everything after the first REASON: to the end of the string, so CODE:6
        // REASON:Not allowed gives Not allowed; without the marker the whole description comes
        // back unchanged.
        final int reasonIndex = errorDescription.indexOf(REASON_STR);
        if (-1 < reasonIndex) {
            return errorDescription.substring(reasonIndex + REASON_STR.length());
        }
        else {
            return errorDescription;
        }
    }


    public static final String NO_ERROR_STR = "";
    public static final String NO_NETWORK_AVAILABLE_STR ="No Network is available";
    public static final String IMS_NETWORK_NOT_REACHABLE_STR = "IMS network is not reachable";
    public static final String INVALID_ADDRESS_STR = "Invalid address";
    public static final String UNAUTHORIZED_STR = "You are not authorized to access this resource";
    public static final String ACCOUNT_DESTROYED_STR = "The Account was destroyed";
    public static final String PROTOCOL_DEAD_STR = "The protocol is dead";
    public static final String NOT_ALLOWED_STR = "Not allowed at this time";
    public static final String BROKEN_MEDIA_CONNECTION_STR = "Media Connection Broke";
    public static final String NO_AVAILABLE_RESOURCES_STR = "No resources available to complete operation";
    public static final String SEND_CONTENT_SHARE_BUSY_STR = "Can not send Content Share at this time";
    public static final String HOST_CLOSE_GROUP_CHAT_STR = "Host Close Group Chat";
    public static final String CALL_REJECTED_STR = "Call rejected";
    public static final String PIPE_REJECTED_STR = "Call rejected";

    /**
     * Marker that getCode searches for in the reason text when the description holds no CODE:
     * part.
     */
    public static final String GROUP_CHAT_CLOSED_CAUSE_200_STR = "SIP;cause= 200;";

    /**
     * NO_ERROR is -1, so it cannot clash with NO_NETWORK_AVAILABLE, which is 0.
     */
    public static final int NO_ERROR                        = -1;
    public static final int NO_NETWORK_AVAILABLE            = 0;
    public static final int IMS_NETWORK_NOT_REACHABLE       = 2;
    public static final int INVALID_ADDRESS                 = 10;
    public static final int UNAUTHORIZED                    = 9;
    public static final int ACCOUNT_DESTROYED               = 5;
    public static final int PROTOCOL_DEAD                   = 4;
    public static final int NOT_ALLOWED                     = 6;
    public static final int BROKEN_MEDIA_CONNECTION         = 12;
    public static final int NO_AVAILABLE_RESOURCES          = 13;
    public static final int SEND_CONTENT_SHARE_BUSY           = 14;
    public static final int HOST_CLOSE_GROUP_CHAT             = 15;
    public static final int CALL_REJECTED                     = 16;
    public static final int PIPE_REJECTED                     = 16;
    public static final int GROUP_CHAT_CLOSED_CAUSE_200       = 18;

    /**
     * These values lie in the SIP range, so getClientErrorCode and getClientErrorDescription pass
     * them through rather than translating them.
     */
    public static final int GROUP_CHAT_KICKED_BY_HOST_REJOIN_FAIL = 403;
    public static final int GROUP_CHAT_CLOSED_BY_HOST_REJOIN_FAIL = 410;

    public static final int TEMP_UNAVAIL = 480;

    /**
     * Bounds of the SIP code range: MIN is inclusive and MAX exclusive, so 100 through 699 are
     * treated as SIP codes.
     */
    private static final int MIN_SIP_ERROR_CODE = 100;
    private static final int MAX_SIP_ERROR_CODE = 700;

    /**
     * For code 480 the given description is returned and for 10 the result is Invalid address. For
     * 12, which is outside the range and not one of the three translated codes, the result is an
     * empty string.
     */
    public static String getClientErrorDescription(final int code, final String tempDescription) {
        // SIP codes keep the given description; client codes are translated
        if (code >= MIN_SIP_ERROR_CODE && code < MAX_SIP_ERROR_CODE) {
            return tempDescription;
        }
        switch (code) {
        case NO_NETWORK_AVAILABLE:
            return NO_NETWORK_AVAILABLE_STR;

        case IMS_NETWORK_NOT_REACHABLE:
            return IMS_NETWORK_NOT_REACHABLE_STR;

        case INVALID_ADDRESS:
            return INVALID_ADDRESS_STR;

        default:
            return "";
        }
    }

    /**
     * Codes 0, 2 and 10 map to themselves, as does anything from 100 to 699; every other code,
     * such as 13 or 18, becomes NO_ERROR (-1).
     */
    public static int getClientErrorCode(final int code) {
        // SIP codes pass through unchanged; client codes are translated
        if (code >= MIN_SIP_ERROR_CODE && code < MAX_SIP_ERROR_CODE) {
            return code;
        }

        switch (code) {
        case NO_NETWORK_AVAILABLE:
            return NO_NETWORK_AVAILABLE;

        case IMS_NETWORK_NOT_REACHABLE:
            return IMS_NETWORK_NOT_REACHABLE;

        case INVALID_ADDRESS:
            return INVALID_ADDRESS;

        default:
            return NO_ERROR;
        }
    }

}

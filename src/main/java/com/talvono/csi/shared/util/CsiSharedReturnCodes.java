package com.talvono.csi.shared.util;

/**
 * Constants that indicate status codes returned from various csi apis.
 */
public final class CsiSharedReturnCodes {
    private CsiSharedReturnCodes() {}

    // If the operation completed without error
    public static final int CSI_OK = 0;

    // The request was in valid and has yet to have a return set or some other error occurred
    // during the processing of the request
    public static final int CSI_ERR = -11;

    // We have rez for the account ,but could not find the account
    public static final int CSI_ERR_ACCOUNT_UID_UNKNOWN = -4;

    // We have rez for the pipe, but could not find the pipe
    public static final int CSI_ERR_PIPE_UID_UNKNOWN = -5;

    // We fail to queue up a request because the pipe session data is not there
    public static final int CSI_ERR_PIPE_INVALID_MEDIA = -7;

    // We fail to queue up a request because the pipe does not have a valid remote
    // participant
    public static final int CSI_ERR_PIPE_INVALID_PARTICIPANT = -9;

    // File transfer media is invalid
    public static final int CSI_ERR_BAD_FILE_MEDIA = -10;

    // No resources available
    public static final int CSI_ERR_NO_RESOURCES = -1;
}

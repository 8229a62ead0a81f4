/*
 * Holds generic error constants: message strings paired with integer codes for network errors,
 * plus one rejection reason. It has no methods, and its private constructor prevents instances.
 */
package com.talvono.csi.shared.util;

/**
 * Useful class for interpreting GENERIC error messages
 */
public final class ErrorCodes {
    private ErrorCodes() {}

    /**
     * The empty NO_ERROR_STR pairs with the code NO_ERROR of -1, which is kept apart from 0, the
     * code for no network.
     */
    public static final String NO_ERROR_STR = "";

    //Network errors
    public static final String NO_NETWORK_AVAILABLE_STR ="No Network is available";
    public static final String IMS_NETWORK_NOT_REACHABLE_STR = "IMS network is not reachable";
    public static final String INVALID_ADDRESS_STR = "Invalid address";
    public static final String EARLY_TERMINATION_STR = "Transaction was prematurely terminated";

    // Error REASONS.
    public static final String REASON_REJECTED = "Rejected";


    // Error CODE
    public static final int NO_ERROR                  = -1;

    //Network errors
    public static final int NO_NETWORK_AVAILABLE      = 0;
    public static final int IMS_NETWORK_NOT_REACHABLE = 2;
    public static final int INVALID_ADDRESS           = 10;
    public static final int EARLY_TERMINATION         = 11;
}

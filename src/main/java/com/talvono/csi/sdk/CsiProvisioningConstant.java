/*
 * Collects string keys for provisioning messages: a target service class name,
 * confirmation-request field keys and extra keys under the com.talvono.csi.sdk prefix, and one
 * unprefixed scheme key.
 */
package com.talvono.csi.sdk;

public final class CsiProvisioningConstant {
    private CsiProvisioningConstant() {
        // prevent instantiation
    }

    /**
     * The compiler cannot check this class name, so moving or renaming that service class must be
     * matched here by hand.
     */
    public static final String INTENT_COMPONENT_CLASS = "com.talvono.csi.service.CsiService";

    // EUCR information
    public static final String EUCR_ID = "com.talvono.csi.sdk.EUCR_ID";
    public static final String EUCR_MESSAGE = "com.talvono.csi.sdk.EUCR_MESSAGE";
    public static final String EUCR_PIN_STRING = "com.talvono.csi.sdk.EUCR_PIN_STRING";
    public static final String EUCR_PIN_VALID = "com.talvono.csi.sdk.EUCR_PIN_VALID";
    public static final String EUCR_REJECT_VALUE = "com.talvono.csi.sdk.EUCR_REJECT_VALUE";
    public static final String EUCR_REMOTE_ADDR = "com.talvono.csi.sdk.EUCR_REMOTE_ADDR";

    public static final String EXTRA_EUCR_MESSAGE = "com.talvono.csi.sdk.EXTRA_EUCR_MESSAGE";
    public static final String EXTRA_SMS_OTP = "com.talvono.csi.sdk.EXTRA_SMS_OTP";

    public static final String SCHEME_ACCOUNT_TYPE = "accountType";
}

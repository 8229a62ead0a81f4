/*
 * Holds string keys for login values such as customer id, error details, phone numbers and the
 * verification code. ProvisioningManager stores its pending requests in a Bundle under
 * PHONE_NUMBER and VERIFY_CODE.
 */
package com.talvono.gc.app.provision.shared;

/**
 * Login constants
 */
public final class LoginConstants {
    /**
     * The private constructor prevents instances; only the static keys are used.
     */
    private LoginConstants() {}

    // Login
    public static final String CUSTOMER_ID = "customer_id";
    public static final String ERROR_ID = "error_id";
    public static final String ERROR_REASON = "error_reason";
    public static final String PHONE_NUMBER = "phone_number";
    public static final String DETECTED_PHONE_NUMBER = "detected_phone_number";
    public static final String VERIFY_CODE = "verify_code";
    public static final String IS_MIGRATE = "is_migrate";
    public static final String REMOTE_ACCOUNT_REMOVED = "remote_account_removed";

}

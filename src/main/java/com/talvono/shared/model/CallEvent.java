package com.talvono.shared.model;

/**
 * Analytics event names for calls and the keys of their parameters.
 */
public final class CallEvent {
    public static final String CALL_FAILED = "call_failed";
    public static final String PICKUP_CALL_FAILED = "pickup_call_failed";
    public static final String RECOVER_CALL_FAILED = "recover_call_failed";
    public static final String CALL_QUALITY = "call_quality";
    public static final String CALL_QUALITY_RESULT = "call_quality_result";
    public static final String PUSH_NOTIFICATION_DELAY = "push_notification_delay";

    public static final String KEY_PUSH_ID = "push_id";
    public static final String KEY_LATENCY = "latency";
    public static final String KEY_CALL_TYPE = "call_type";

    private CallEvent() {
    }
}

package com.talvono.shared.model;

/**
 * Analytics event names for user actions; Call also holds the values of its "type" parameter.
 */
public final class UserAction {

    public static final class Call {
        public static final String ACTION = "call";
        public static final String ADD_A_CALL = "add_a_call";
        public static final String PICKUP_CALL = "pickup_call";
        public static final String TRANSFER_CALL_ATTENDED = "transfer_call_attended";
        public static final String TRANSFER_CALL_CONSULTATIVE = "transfer_call_consultative";

        private Call() {
        }
    }

    public static final class Login {
        public static final String ACTION = "login";

        private Login() {
        }
    }

    public static final class RegisterPush {
        public static final String ACTION = "register_push";

        private RegisterPush() {
        }
    }

    private UserAction() {
    }
}

/*
 * Defines int bit masks that callers combine with | to choose which listener events they want,
 * grouped into nested holder classes per event family, plus static validators that test a caller's
 * mask. Each validator ORs the input into the union of its family's bits and compares the result
 * with that union. The input therefore passes only when it sets no bit outside the family. Private
 * constructors stop the outer and nested classes from being instantiated, and nothing here holds
 * state.
 */
package com.talvono.csi.util;

/**
 * Listener event masks
 */
public final class ListenerEvents {

    private ListenerEvents() {
    }

    /**
     * Zero sets no bit, so it passes every validator below, and ORing it into any mask leaves that
     * mask unchanged.
     */
    public static final int LISTEN_NONE = 0;

    /**
     * Listen Events that allow listening to various unique events within a CSI Comm Pipe
     */
    public static final class PipeEvents {

        /**
         * As a Java int, 0xFFFFFFFF is -1. It equals the OR of the 32 single-bit PipeEvents
         * constants below, which between them occupy bits 0 through 31.
         */
        public static final int LISTEN_ALL_EVENTS = 0xFFFFFFFF;
        public static final int LISTEN_PIPE_STATUS = 0x00000001;
        public static final int LISTEN_SHARE_CONTENT_ACCEPTED = 0x00000002;
        public static final int LISTEN_SHARE_CONTENT_OFFERED = 0x00000004;
        public static final int LISTEN_SHARE_CONTENT_STOPPED = 0x00000008;
        public static final int LISTEN_SHARE_CONTENT_REJECTED = 0x00000010;
        public static final int LISTEN_PARTICIPANT_ADDED = 0x00000020;
        public static final int LISTEN_PARTICIPANT_REMOVED = 0x00000040;
        public static final int LISTEN_PARTICIPANT_FAILED = 0x00000080;
        /**
         * Values are not declared in bit order. This is bit 9, while LISTEN_PRESENCE_UPDATES below
         * is bit 8, and LISTEN_VIDEO_REJECTED (bit 20) comes before LISTEN_VIDEO_CANCELED (bit
         * 19).
         */
        public static final int LISTEN_MESSAGE_RECEIVED = 0x00000200;
        public static final int LISTEN_PRESENCE_UPDATES = 0x00000100;
        public static final int LISTEN_FILE_RECEIVED_PROGRESS = 0x00000400;
        public static final int LISTEN_FILE_RECEIVED_SUCCESS = 0x00000800;
        public static final int LISTEN_FILE_RECEIVED_ERROR = 0x00001000;
        public static final int LISTEN_DELIVERY_ERROR = 0x00002000;
        public static final int LISTEN_DELIVERY_SUCCESS = 0x00004000;
        public static final int LISTEN_CAPABILITIES_RECEIVED = 0x00008000;
        public static final int LISTEN_VIDEO_OFFERED = 0x00010000;
        public static final int LISTEN_VIDEO_MODIFIED = 0x00020000;
        public static final int LISTEN_VIDEO_ACCEPTED = 0x00040000;
        public static final int LISTEN_VIDEO_REJECTED = 0x00100000;
        public static final int LISTEN_VIDEO_CANCELED = 0x00080000;
        public static final int LISTEN_MESSAGE_COMPOSING_ON = 0x08000000;
        public static final int LISTEN_MESSAGE_COMPOSING_OFF = 0x10000000;
        public static final int LISTEN_MESSAGE_DELIVERED = 0x01000000;
        public static final int LISTEN_MESSAGE_DELIVERY_ERROR = 0x02000000;
        public static final int LISTEN_MESSAGE_DISPLAYED = 0x04000000;
        public static final int LISTEN_MESSAGE_FAILED = 0x00400000;
        public static final int LISTEN_MESSAGE_SENT = 0x00800000;
        public static final int LISTEN_SHARE_CONTENT_ACKNOWLEDGED = 0x00200000;

        /**
         * With bits 29, 30 and 31 taken by these last three constants, every bit of the int is
         * assigned, so another pipe event cannot get a bit of its own.
         */
        public static final int LISTEN_SUBJECT_CHANGED = 1 << 30; // 0x40000000;
        public static final int LISTEN_FILE_SEND_PROGRESS = 1 << 29; // 0x20000000;

        /**
         * 1 << 31 is the sign bit, so this constant is negative (Integer.MIN_VALUE). A test such
         * as (mask & LISTEN_HOST_CHANGED) > 0 is never true, while != 0 works.
         */
        public static final int LISTEN_HOST_CHANGED = 1 << 31; // 0x80000000;

        private PipeEvents() {
        }

    }


    /**
     * NewPipeEvents listener mask
     */
    public static final class NewPipeEvents {

        /**
         * validateNewPipeEvents accepts only masks built from these two bits, so the valid values
         * are 0, 1, 2 and 3.
         */
        public static final int LISTEN_NEW_INCOMING_PIPE = 1 << 0;
        public static final int LISTEN_NEW_OUTBOUND_PIPE = 1 << 1;

        private NewPipeEvents() {
        }

    }

    /**
     * Presence Events listener mask
     */
    public static final class PresenceEvents {

        public static final int PRESENCE_LISTENER_PRESENTITY_NONE = 0;
        public static final int PRESENCE_LISTENER_PRESENCE_RECEIVED = 1 << 0;
        public static final int PRESENCE_LISTENER_SUBSCRIPTION_REQUEST = 1 << 1;
        public static final int PRESENCE_LISTENER_UNSUBSCRIBE_REQUEST = 1 << 2;
        public static final int PRESENCE_LISTENER_SUBSCRIPTION_ALLOWED = 1 << 3;
        public static final int PRESENCE_LISTENER_SUBSCRIPTION_DENIED = 1 << 4;
        public static final int PRESENCE_LISTENER_CAPABILITIES_UPDATED = 1 << 5;

        private PresenceEvents() {
        }

    }

    /**
     * Standalone Events listener mask
     */
    public static final class StandaloneEvents {

        public static final int LISTEN_STANDALONE_IM_RECEIVED = 1 << 0;
        public static final int LISTEN_STANDALONE_IM_DELIVERY_RPT_ERROR = 1 << 1;
        public static final int LISTEN_STANDALONE_IM_DELIVERY_RPT_SUCCESS = 1 << 2;
        public static final int LISTEN_STANDALONE_IM_READ_RPT_SUCCESS = 1 << 3;
        /**
         * 0x0F is the OR of the four bits 0 through 3 above, so it selects every standalone event.
         * A new bit such as 1 << 4 would not be covered by it.
         */
        public static final int LISTEN_STANDALONE_ALL = 0x0F;

        private StandaloneEvents() {
        }

    }

    /**
     * MMS Events Listener Mask
     */
    public static final class MmsEvents {

        /**
         * This family has no all-events constant and no validator in this class.
         */
        public static final int LISTEN_MMS_REQUEST = 1 << 0;
        public static final int LISTEN_MMS_DELIVERY_RPT_ERROR = 1 << 1;
        public static final int LISTEN_MMS_DELIVERY_RPT_SUCCESS = 1 << 2;
        public static final int LISTEN_MMS_READ_RPT_SUCCESS = 1 << 3;

        private MmsEvents() {
        }

    }


    /**
     * Validate that the input corresponds to a valid event handler
     *
     * @return bool
     */
    public static boolean validateNewPipeEvents(final int events) {
        // (events | 1 | 2) equals 3 only when events has no bit outside bits 0 and 1. For example,
        // events = 2 gives 3, true; events = 4 gives 7, false; events = -1 gives -1, false.
        return ((events | NewPipeEvents.LISTEN_NEW_INCOMING_PIPE | NewPipeEvents.LISTEN_NEW_OUTBOUND_PIPE) == (NewPipeEvents.LISTEN_NEW_INCOMING_PIPE | NewPipeEvents.LISTEN_NEW_OUTBOUND_PIPE));
    }

    /**
     * Validate that the input corresponds to a a valid event handler
     *
     * @return bool
     */
    public static boolean validatePipeEvents(final int pipeEventsSet) {
        // An all-bits mask is accepted up front, as the catch-all value.
        if (ListenerEvents.PipeEvents.LISTEN_ALL_EVENTS == pipeEventsSet) {
            return true;
        }
        // events collects the OR of every single-bit PipeEvents constant. Those 32 bits fill the
        // int, so the finished value is 0xFFFFFFFF.
        int events = ListenerEvents.PipeEvents.LISTEN_PIPE_STATUS;
        events |= ListenerEvents.PipeEvents.LISTEN_SHARE_CONTENT_ACCEPTED;
        events |= ListenerEvents.PipeEvents.LISTEN_SHARE_CONTENT_OFFERED;
        events |= ListenerEvents.PipeEvents.LISTEN_SHARE_CONTENT_STOPPED;
        events |= ListenerEvents.PipeEvents.LISTEN_SHARE_CONTENT_REJECTED;
        events |= ListenerEvents.PipeEvents.LISTEN_PARTICIPANT_ADDED;
        events |= ListenerEvents.PipeEvents.LISTEN_PARTICIPANT_REMOVED;
        events |= ListenerEvents.PipeEvents.LISTEN_PARTICIPANT_FAILED;
        events |= ListenerEvents.PipeEvents.LISTEN_MESSAGE_RECEIVED;
        events |= ListenerEvents.PipeEvents.LISTEN_PRESENCE_UPDATES;
        events |= ListenerEvents.PipeEvents.LISTEN_FILE_RECEIVED_PROGRESS;
        events |= ListenerEvents.PipeEvents.LISTEN_FILE_RECEIVED_SUCCESS;
        events |= ListenerEvents.PipeEvents.LISTEN_FILE_RECEIVED_ERROR;
        events |= ListenerEvents.PipeEvents.LISTEN_DELIVERY_ERROR;
        events |= ListenerEvents.PipeEvents.LISTEN_DELIVERY_SUCCESS;
        events |= ListenerEvents.PipeEvents.LISTEN_CAPABILITIES_RECEIVED;
        events |= ListenerEvents.PipeEvents.LISTEN_VIDEO_OFFERED;
        events |= ListenerEvents.PipeEvents.LISTEN_VIDEO_MODIFIED;
        events |= ListenerEvents.PipeEvents.LISTEN_VIDEO_ACCEPTED;
        events |= ListenerEvents.PipeEvents.LISTEN_VIDEO_REJECTED;
        events |= ListenerEvents.PipeEvents.LISTEN_VIDEO_CANCELED;
        events |= ListenerEvents.PipeEvents.LISTEN_MESSAGE_FAILED;
        events |= ListenerEvents.PipeEvents.LISTEN_MESSAGE_SENT;
        events |= ListenerEvents.PipeEvents.LISTEN_SHARE_CONTENT_ACKNOWLEDGED;
        events |= ListenerEvents.PipeEvents.LISTEN_MESSAGE_COMPOSING_ON;
        events |= ListenerEvents.PipeEvents.LISTEN_MESSAGE_COMPOSING_OFF;
        events |= ListenerEvents.PipeEvents.LISTEN_MESSAGE_DELIVERED;
        events |= ListenerEvents.PipeEvents.LISTEN_MESSAGE_DELIVERY_ERROR;
        events |= ListenerEvents.PipeEvents.LISTEN_MESSAGE_DISPLAYED;
        events |= ListenerEvents.PipeEvents.LISTEN_SUBJECT_CHANGED;
        events |= ListenerEvents.PipeEvents.LISTEN_FILE_SEND_PROGRESS;
        events |= ListenerEvents.PipeEvents.LISTEN_HOST_CHANGED;

        // Since events has every bit set, pipeEventsSet | events always equals events, so this
        // returns true for any input. That is the same result the early return gives for -1.
        return ((pipeEventsSet | events) == events);
    }

    /**
     * Validate that the input corresponds to a a valid event handler
     *
     * @return bool
     */
    public static boolean validatePresenceEvents(final int presenceEvents) {
        // The union built here covers bits 0 through 5, which is 0x3F. PRESENTITY_NONE is zero and
        // adds nothing.
        int events = ListenerEvents.PresenceEvents.PRESENCE_LISTENER_PRESENCE_RECEIVED;
        events |= ListenerEvents.PresenceEvents.PRESENCE_LISTENER_SUBSCRIPTION_REQUEST;
        events |= ListenerEvents.PresenceEvents.PRESENCE_LISTENER_UNSUBSCRIBE_REQUEST;
        events |= ListenerEvents.PresenceEvents.PRESENCE_LISTENER_SUBSCRIPTION_ALLOWED;
        events |= ListenerEvents.PresenceEvents.PRESENCE_LISTENER_SUBSCRIPTION_DENIED;
        events |= ListenerEvents.PresenceEvents.PRESENCE_LISTENER_CAPABILITIES_UPDATED;
        // For example, 0x21 gives 0x3F, true; 0x40 gives 0x7F, false; any negative input sets high
        // bits and fails.
        return ((presenceEvents | events) == events);
    }

}

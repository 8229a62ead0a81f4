/*
 * Builds event records through a nested Builder. The Builder fixes the target and type when it is
 * constructed. Callers then append payload objects in order, and build() passes all three fields
 * to the private WorkerEvent constructor. Consumers read the first payload through
 * getDefaultEventData().
 */
package com.talvono.shared.service.model;

import java.util.ArrayList;
import java.util.List;

public final class WorkerEvent {

    /**
     * Implementing BaseEventType lets these constants be stored in mEventType.
     */
    public enum GenericEvent
            implements BaseEventType {
        ACCOUNT_REGISTERED,
        ACCOUNT_UNREGISTERED,
        PROVISIONG_PARAM_CHANGED,
        REMOTE_CAPABILITIES_RECEIVED,
        LOCAL_CAPABILITIES_CHANGED,
        CAPABILITIES_REQUEST_SUCCESS,
        CAPABILITIES_REQUEST_FAIL,
        CSI_SERVICE_CONNECTED,
        CSI_SERVICE_DISCONNECTED,
        BILL_BALANCE_AMOUNT_CHANGED,
        BILL_CALL_RATE_CHANGED,
        BILL_RECHARGE_FAILED,
        BILL_RECHARGE_SUCCESS,
        BILL_BALANCE_QUERY_FAILED,
        VOICEMAIL_UPDATE,
        SERVICE_STATUS,
    }

    public enum EventTarget {
        GENERIC,
        SERVICE_MANAGER,
        IM_APP,
        IN_CALL_APP,
    }

    public final EventTarget mEventTarget;
    public final BaseEventType mEventType;
    public final List<Object> mEventDataList;

    private WorkerEvent(Builder builder) {
        mEventTarget = builder.mEventTarget;
        mEventType = builder.mEventType;
        // The builder's list is taken by reference, not copied, so data added to the same Builder
        // after build() also appears in the event.
        mEventDataList = builder.mEventDataList;
    }

    /**
     * Returns the first payload added, or null when none was added; after
     * addEventData(a).addEventData(b) it returns a.
     */
    public Object getDefaultEventData() {
        return !mEventDataList.isEmpty() ? mEventDataList.get(0) : null;
    }

    public static final class Builder {
        public final EventTarget mEventTarget;
        public final BaseEventType mEventType;
        public final List<Object> mEventDataList = new ArrayList<Object>();

        public Builder(EventTarget eventTarget, BaseEventType eventType) {
            mEventType = eventType;
            mEventTarget = eventTarget;
        }

        /**
         * Appends in call order and returns the builder for chaining. A null argument is stored
         * like any other element.
         */
        public Builder addEventData(Object eventData) {
            mEventDataList.add(eventData);
            return this;
        }

        public WorkerEvent build() {
            return new WorkerEvent(this);
        }
    }
}

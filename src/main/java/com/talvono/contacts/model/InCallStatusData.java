/*
 * Carries a single flag telling whether a call is active.
 */
package com.talvono.contacts.model;

public class InCallStatusData {
    public boolean isInCall;

    public InCallStatusData(boolean isInCall) {
        this.isInCall = isInCall;
    }
}

/*
 * Lists the three events the service state machine reacts to; processEvent also derives LOGIN and
 * LOGOUT from generic account events.
 */
package com.talvono.gc.app.service.model;

import com.talvono.shared.service.model.BaseEventType;

public enum ServiceManagerEvents implements BaseEventType {
    START,
    LOGIN,
    LOGOUT;
}

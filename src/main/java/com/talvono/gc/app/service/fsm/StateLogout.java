/*
 * Logged-out state: a LOGIN event moves the machine to S_LOGON, while START and repeated LOGOUT
 * events are ignored.
 */
package com.talvono.gc.app.service.fsm;

import com.talvono.gc.app.service.model.ServiceManagerEvents;

public class StateLogout extends AbstractServiceState {
    protected StateLogout(final String s) {
        super(s);
    }

    @Override
    protected final void stateProcessEvent(final ServiceStateContext context, final ServiceManagerEvents event) {
        if (event.equals(ServiceManagerEvents.LOGIN)) {
            context.setState(STATE_LOGON);
        }
    }
}

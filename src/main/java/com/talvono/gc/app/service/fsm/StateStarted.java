/*
 * State reached after START: a LOGIN moves the machine to S_LOGON, a LOGOUT to S_LOGOUT, and a
 * further START is ignored.
 */
package com.talvono.gc.app.service.fsm;

import com.talvono.gc.app.service.model.ServiceManagerEvents;

public class StateStarted extends AbstractServiceState {
    protected StateStarted(final String s) {
        super(s);
    }

    @Override
    protected final void stateProcessEvent(final ServiceStateContext context, final ServiceManagerEvents event) {
        if (event.equals(ServiceManagerEvents.LOGIN)) {
            context.setState(STATE_LOGON);
        } else if (event.equals(ServiceManagerEvents.LOGOUT)) {
            context.setState(STATE_LOGOUT);
        }
    }
}

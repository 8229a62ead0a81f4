/*
 * Logged-on state: a LOGOUT event moves the machine to S_LOGOUT and other events are ignored; its
 * entry and exit hooks only call the base no-ops.
 */
package com.talvono.gc.app.service.fsm;

import com.talvono.gc.app.service.model.ServiceManagerEvents;

public class StateLogon extends AbstractServiceState {
    protected StateLogon(final String s) {
        super(s);
    }

    @Override
    protected final void stateEnterAction(final ServiceStateContext context) {
        super.stateEnterAction(context);
    }

    @Override
    protected final void stateExitAction(final ServiceStateContext context) {
        super.stateExitAction(context);
    }

    @Override
    protected final void stateProcessEvent(final ServiceStateContext context, final ServiceManagerEvents event) {
        // A repeated LOGIN or a START arriving here leaves the state unchanged.
        if (event.equals(ServiceManagerEvents.LOGOUT)) {
            context.setState(STATE_LOGOUT);
        }
    }
}

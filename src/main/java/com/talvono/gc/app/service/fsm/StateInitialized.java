/*
 * Initial state of the service machine: a START event moves it to S_START and every other event is
 * ignored.
 */
package com.talvono.gc.app.service.fsm;

import com.talvono.gc.app.service.model.ServiceManagerEvents;

public class StateInitialized extends AbstractServiceState {
    protected StateInitialized(final String s) {
        super(s);
    }

    @Override
    protected final void stateEnterAction(final ServiceStateContext context) {
        super.stateEnterAction(context);
    }

    @Override
    protected final void stateProcessEvent(final ServiceStateContext context, final ServiceManagerEvents event) {
        if (event.equals(ServiceManagerEvents.START)) {
            context.setState(STATE_START);
        }
    }
}

/*
 * Implements a small state machine for the service manager: four shared state objects, each a
 * subclass that reacts to ServiceManagerEvents, and a ServiceStateContext that holds the current
 * one. Callers pass WorkerEvents to processEvent, which turns them into ServiceManagerEvents and
 * hands each to the current state's stateProcessEvent. A state changes the machine only by calling
 * setState on the context, which runs the old state's exit hook and then the new state's entry
 * hook. States are compared and ordered by a sequence number given to each one when it is
 * constructed.
 */
package com.talvono.gc.app.service.fsm;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.talvono.gc.app.service.model.ServiceManagerEvents;
import com.talvono.logutil.D2Log;
import com.talvono.shared.service.model.WorkerEvent;
import com.talvono.shared.utils.ServiceUtils;

import java.util.List;
import java.util.Observable;

public abstract class AbstractServiceState implements Comparable<AbstractServiceState> {
    private static final String LOG_TAG = "AbstractServiceState";

    /**
     * The four states are built in this order during class initialisation while the counter starts
     * at its default 0, so they get sequence numbers 0, 1, 2 and 3 and compareTo orders them that
     * way.
     */
    protected static final AbstractServiceState STATE_INITIALIZED = new StateInitialized("S_INIT");
    protected static final AbstractServiceState STATE_LOGON = new StateLogon("S_LOGON");
    protected static final AbstractServiceState STATE_LOGOUT= new StateLogout("S_LOGOUT");
    protected static final AbstractServiceState STATE_START = new StateStarted("S_START");

    private final String mLabel;
    private final Integer mValue;

    private static int mNextValue = 0;

    protected AbstractServiceState(final String label) {
        this.mValue = mNextValue++;
        this.mLabel = label;
    }

    @Override
    public final int compareTo(final AbstractServiceState an_item) {
        // Subtraction gives a negative, zero or positive result as compareTo requires; for example
        // S_LOGON (1) against S_START (3) gives -2.
        return this.mValue - an_item.mValue;
    }

    @Override
    public final boolean equals(final Object an_item) {
        if (an_item instanceof AbstractServiceState) {
            final AbstractServiceState item = (AbstractServiceState) an_item;
            // Two states are equal when their sequence numbers match; the label plays no part.
            return this.mValue.equals(item.mValue);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return super.hashCode();
    }

    @Override
    public final String toString() {
        return this.mLabel;
    }

    /**
     * Private and reached only from setState in the nested context class, so an entry hook runs
     * only as part of a transition; it logs the label, then runs the subclass hook.
     */
    private void stateEnter(final ServiceStateContext context) {
        D2Log.e(LOG_TAG,"stateEnter " + this.mLabel);
        this.stateEnterAction(context);
    }

    /**
     * Final, so subclasses change exit behaviour only through stateExitAction.
     */
    protected final void stateExit(final ServiceStateContext context) {
        D2Log.e(LOG_TAG,"stateExit " + this.mLabel);
        this.stateExitAction(context);
    }

    protected void stateEnterAction(final ServiceStateContext context) {
        // To be over-ridden by sub_states
    }

    protected void stateExitAction(final ServiceStateContext context) {
        // To be over-ridden by sub_states
    }

    /**
     * Each state picks the events it reacts to and moves the machine by calling setState on the
     * given context; the shown states ignore every other event.
     */
    protected abstract void stateProcessEvent(final ServiceStateContext p_context, final ServiceManagerEvents p_event);

    /**
     * Extends Observable so observers can be registered on the context; cleanup removes them.
     */
    public static class ServiceStateContext extends Observable {

        // Instances of this class represent the state machine context

        protected AbstractServiceState mCurrentState;
        /**
         * Set to the application context in the constructor, used to start the provisioning
         * service, and cleared by cleanup.
         */
        protected Context mApplicationContext;

        /**
         * Starts in S_INIT by direct assignment rather than setState, so no entry hook runs for
         * the first state.
         */
        public ServiceStateContext(final Context context) {
            // Constructor

            this.mCurrentState = STATE_INITIALIZED;
            this.mApplicationContext = context.getApplicationContext();
        }

        public final void processEvent(final WorkerEvent p_event) {
            // This is the external interface to the state machine

            ServiceManagerEvents event = null;
            // Only SERVICE_MANAGER and GENERIC targets are handled; for any other target, or a
            // generic event other than the two below, event stays null and nothing is dispatched.
            if (p_event.mEventTarget == WorkerEvent.EventTarget.SERVICE_MANAGER) {
                // The cast assumes a SERVICE_MANAGER event carries a ServiceManagerEvents value as
                // its type.
                event = (ServiceManagerEvents) p_event.mEventType;
            } else if (p_event.mEventTarget == WorkerEvent.EventTarget.GENERIC) {
                final WorkerEvent.GenericEvent generic_event = (WorkerEvent.GenericEvent) p_event.mEventType;
                switch (generic_event) {
                    case ACCOUNT_REGISTERED:
                        event = ServiceManagerEvents.LOGIN;
                        break;
                    case ACCOUNT_UNREGISTERED:
                        event = ServiceManagerEvents.LOGOUT;

                        // A 401 or 404 registration code starts the provision agent
                        List<Object> dataList = p_event.mEventDataList;
                        // The message is read from the second data element, so a list with fewer
                        // than two entries skips the code check and only LOGOUT is dispatched.
                        if (dataList.size() > 1) {
                            String msg = String.valueOf(dataList.get(1));
                            if (!TextUtils.isEmpty(msg)) {
                                int index = msg.indexOf("CODE:");
                                if (index != -1) {
                                    // The code starts just past the five characters of "CODE:";
                                    // for "fail CODE:404", index is 5, end is 10, no space
                                    // follows, so the code is "404".
                                    int end = index + 5;
                                    // Takes the text after "CODE:" up to the next space, e.g.
                                    // "CODE:401 x" gives "401"; with no space after it, the text
                                    // runs to the end of the message.
                                    int space = msg.indexOf(' ', index);
                                    // Searching for the space from index rather than end finds the
                                    // same space, because "CODE:" holds none; a space right after
                                    // the colon gives an empty code, which matches neither value.
                                    final String registerCode = msg.substring(end, space == -1 ? msg.length() : space);
                                    if (registerCode.equals("401") || registerCode.equals("404")) {

                                        //Start provision agent
                                        Intent serviceIntent = new Intent("com.talvono.gc.fairlady1.provisioning.ACTION_PROVISION");
                                        // When the intent cannot be made explicit the result is
                                        // null, and the error branch logs instead of starting the
                                        // service.
                                        serviceIntent = ServiceUtils.createExplicitServiceIntent(mApplicationContext, serviceIntent, PackageManager.MATCH_DEFAULT_ONLY);
                                        if (serviceIntent != null) {
                                            // The provisioning service is started before the
                                            // LOGOUT event reaches the current state below.
                                            mApplicationContext.startService(serviceIntent);
                                        } else {
                                            D2Log.e(LOG_TAG, "cannot start provision");
                                        }
                                    }
                                }
                            }
                        }

                        break;
                }
            }

            if (event != null) {
                D2Log.d(LOG_TAG, "Process Event " + event.toString());
                // The current state may call setState during this call, so mCurrentState can
                // differ once it returns.
                this.mCurrentState.stateProcessEvent(this, event);
            }
        }

        protected final void setState(final AbstractServiceState newState) {
            // Encapsulate state transition

            final AbstractServiceState currentState = this.mCurrentState;

            // A reference check is enough because each state exists once as a shared constant;
            // asking for the current state does nothing and runs neither hook.
            if (currentState != newState) {
                // Exit runs before the field changes and entry after it, so during each hook the
                // context's current state is the state whose hook is running.
                currentState.stateExit(this);
                this.mCurrentState = newState;
                this.mCurrentState.stateEnter(this);
            }
        }

        public final void cleanup() {
            // Leaves the current state null, so processEvent and setState are meant for use only
            // before cleanup.
            this.deleteObservers();
            this.mCurrentState = null;
            this.mApplicationContext = null;
        }
    }
}

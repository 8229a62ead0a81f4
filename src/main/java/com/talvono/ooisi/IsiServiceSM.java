/*
 * Drives one IsiService through its life cycle on the ISI stack. Callers feed commands (CMD_
 * values under STATE_COMMAND) and stack events (IsiJni ISI_EVENT_ codes under STATE_EVENT) into
 * entryPoint, which picks a handler for the current mState. Each handler may call IsiJni to
 * allocate, activate, deactivate, re-register or free the service, and then calls setState to move
 * on. All handlers share the state, its description, the last event description and a failure
 * counter, and entryPoint is synchronized so one input is handled at a time. After a handler
 * returns, observers added through addObserver are told only if the state number changed.
 */
package com.talvono.ooisi;

import com.talvono.isi.IsiJni;
import com.talvono.logutil.D2Log;
import com.talvono.util.Observable;
import com.talvono.util.WeakObservable;

import java.util.HashMap;
import java.util.Map;

/**
 * State machine for an ISI service
 */
public class IsiServiceSM implements Observable {

    /** Name used in log output */
    public static final String TAG = IsiServiceSM.class.getSimpleName();

    /**
     * these are event definitions that this SM framework uses
     */
    public static final int CMD_CREATE = 1;
    public static final int CMD_DESTROY = 2;
    public static final int CMD_DEACTIVATE = 3;
    public static final int CMD_ACTIVATE = 4;
    public static final int CMD_LOCAL_DEACTIVATE = 5;
    public static final int CMD_RE_REGISTER = 6;

    /**
     * State values
     */
    public static final int STATE_COMMAND = 1;
    /**
     * Each handler switches on the stateEvent first, then reads the event number as a CMD_ value
     * under STATE_COMMAND or as an IsiJni ISI_EVENT_ code under STATE_EVENT; every state handler
     * ignores any other stateEvent value.
     */
    public static final int STATE_EVENT = 2;

    /** Map of Events to Strings */
    public static final Map<Integer, String> EVENT_TO_STRING = new HashMap<Integer, String>();
    static {
        // entryPoint looks command numbers up here only to name them in its log line; a missing
        // key gives null, which simply prints as null.
        EVENT_TO_STRING.put(IsiServiceSM.CMD_CREATE, "CMD_CREATE");
        EVENT_TO_STRING.put(IsiServiceSM.CMD_DESTROY, "CMD_DESTROY");
        EVENT_TO_STRING.put(IsiServiceSM.CMD_DEACTIVATE, "CMD_DEACTIVATE");
        EVENT_TO_STRING.put(IsiServiceSM.CMD_ACTIVATE, "CMD_ACTIVATE");
        EVENT_TO_STRING.put(IsiServiceSM.CMD_LOCAL_DEACTIVATE, "CMD_LOCAL_DEACTIVATE");
        EVENT_TO_STRING.put(IsiServiceSM.CMD_RE_REGISTER, "CMD_RE_REGISTER");
    }

    /** The ISI service that we are operating on */
    protected final IsiService mService;
    /** The state of the state machine */
    protected int mState;
    /** The description of the state */
    protected String mStateDesc;
    /** The observable list */
    protected final WeakObservable obs = new WeakObservable();
    /** The describtion of the event that occured */
    protected String eventDescription = "";

    /**
     * Return the Event Description
     */
    public final String eventDescription() {
        // Holds the description passed to the latest entryPoint call. It is stored before
        // dispatch, so an observer that reads it during the state-change notification sees the
        // description of the event that caused the change.
        return eventDescription;
    }
    /**
     * Counts failures reported while in the no-network state
     */
    private int mCounter;
    
    /**
     * Starts in STATE_NONE with an empty description, so the first input that does anything is
     * CMD_CREATE; every other command and every stack event is ignored in that state.
     */
    public IsiServiceSM(IsiService service) {
        D2Log.d(TAG, "IsiServiceSM constructor");
        mService = service;
        mState = IsiService.STATE_NONE;
        mStateDesc = "";

    }
    
    /**
     * Return the state
     */
    public final int getState() {
        return mState;
    }

    /**
     * Get the description of the state
     */
    public final String getStateDesc() {
        return mStateDesc;
    }
    
    /**
     * Set our current state
     */
    protected final void setState(int state, String stateDesc) {
        // Only records the new state and sends no notification itself; entryPoint compares the
        // state before and after the handler and notifies once.
        mState = state;
        mStateDesc = stateDesc;
    }

    /**
     * Add an observable
     * @param observer the observable to add
     */
    public final void addObserver(Observer observer) {
        // Hands the shared list both the observer and this machine.
        obs.addObserver(observer, this);
    }
    
    /**
     * Detete an observable
     * @param observer the observable to delete
     */
    public final void deleteObserver(Observer observer) {
        obs.deleteObserver(observer);
    }
 
    /**
     * Here serviceId carries the protocol id, because entryPoint passes getProtocolId() while in
     * STATE_NONE. CMD_CREATE asks the stack to allocate a service for mService.isiId and that
     * protocol and moves to STATE_INIT on success; other commands and all stack events are
     * ignored.
     */
    private void serviceNoneState(int serviceId, int stateEvent, int event) {
        D2Log.d(TAG, "STATE_NONE: Processing stateEvent=" + stateEvent + " event=" + event);
        switch (stateEvent) {
            case STATE_COMMAND:
                switch (event) {
                    case CMD_DESTROY:
                    case CMD_DEACTIVATE:
                    case CMD_ACTIVATE:
                    case CMD_LOCAL_DEACTIVATE:
                    case CMD_RE_REGISTER:
                        // do notthing
                        break;
                        
                    case CMD_CREATE:
                        // A zero protocol id fails at once with a RuntimeException, and the state
                        // stays STATE_NONE.
                        if (serviceId == 0) {
                            D2Log.e(TAG, "STATE_NONE: serviceId:0");
                            throw new RuntimeException("Could not create a service for "
                                    + mService.getProtocol() + ".  It does not exist");
                        } else {
                            // A zero return means success. Any other return throws, so the state
                            // stays STATE_NONE and no observer is told.
                            if (IsiJni.ISI_allocService(mService.isiId, serviceId) == 0) {
                                // allocated correctly, now transition to INIT state
                                setState(IsiService.STATE_INIT, "Initializing");
                            } else {
                                D2Log.e(TAG, "STATE_NONE: ISI_allocService failed");
                                throw new RuntimeException("A Service could not be allocated");
                            }
                        }
                        break;
                }
        }
    }

    /**
     * Waits for the stack to report how initialisation went. INIT_OK leads to STATE_INACTIVE, and
     * INIT_FAILED goes back to STATE_NONE so that CMD_CREATE can be sent again. Every command
     * throws.
     */
    private void serviceInitState(int serviceId, int stateEvent, int event) {
        D2Log.d(TAG, "STATE_INIT: Processing stateEvent=" + stateEvent + " event=" + event + "serviceId=" + serviceId);
        switch (stateEvent) {
            case STATE_COMMAND:
                // we don't go anywhere from here
                throw new IllegalStateException("Invalid ISI Service State");

            case STATE_EVENT:
                switch (event) {
                    case IsiJni.ISI_EVENT_SERVICE_INIT_OK:
                        setState(IsiService.STATE_INACTIVE, "Logged out");
                        break;

                    case IsiJni.ISI_EVENT_SERVICE_INIT_FAILED:
                        setState(IsiService.STATE_NONE, "");
                        break;

                    default:
                        break;
                }
        }
    }
    
    /**
     * Sign-in is in progress, and stack events decide the outcome: ACTIVE, CREDENTIALS_REJECTED,
     * NET_UNAVAILABLE and SERVICE_INACTIVE lead to STATE_ACTIVE, STATE_AUTH_FAILED,
     * STATE_NO_NETWORK and STATE_FAILED. Deactivation commands only change the state here and make
     * no IsiJni call.
     */
    private void serviceActivatingState(int serviceId, int stateEvent, int event) {
        D2Log.d(TAG, "STATE_ACTIVATING: Processing stateEvent=" + stateEvent + " event=" + event + " serviceId=" + serviceId);
        switch ( stateEvent ) {
            case STATE_COMMAND:
                switch ( event ) {
                    case CMD_CREATE:
                    case CMD_DESTROY:
                        throw new IllegalStateException("Invalid ISI Service State");

                    case CMD_RE_REGISTER:
                        break;

                    case CMD_DEACTIVATE:
                    case CMD_LOCAL_DEACTIVATE:
                        // the user has signed out
                        setState(IsiService.STATE_INACTIVE, "Logged out");
                        break;
                        
                    // A second activate while signing in moves to STATE_DEACTIVATING without any
                    // IsiJni call; a later SERVICE_INACTIVE event in that state starts activation
                    // again.
                    case CMD_ACTIVATE:
                        setState(IsiService.STATE_DEACTIVATING, "Signing Out...");
                        break;
                }
                break;

            case STATE_EVENT:
                switch (event) {
                    case IsiJni.ISI_EVENT_SERVICE_ACTIVE:
                        setState(IsiService.STATE_ACTIVE, "Logged in");
                        break;
                    case IsiJni.ISI_EVENT_CREDENTIALS_REJECTED:
                        setState(IsiService.STATE_AUTH_FAILED, "Authentication Failed");
                        break;
                    case IsiJni.ISI_EVENT_NET_UNAVAILABLE:
                        // Every path into STATE_NO_NETWORK resets the counter, so
                        // serviceNoNetworkState counts SERVICE_INACTIVE events from zero for each
                        // outage.
                        mCounter = 0;
                        setState(IsiService.STATE_NO_NETWORK, "No Network Available");
                        break;
                    case IsiJni.ISI_EVENT_SERVICE_INACTIVE:
                        setState(IsiService.STATE_FAILED, "Connection Failed");
                        break;
                }
                break;
        }
    }

    /**
     * Logged in. Deactivation commands call the stack first and then set STATE_INACTIVE, and
     * CMD_RE_REGISTER keeps the state while the stack re-registers. Stack events that end the
     * session lead to STATE_FAILED, STATE_AUTH_FAILED or STATE_NO_NETWORK.
     */
    private void serviceActiveState(int serviceId, int stateEvent, int event) {
        D2Log.d(TAG, "STATE_ACTIVE: Processing stateEvent=" + stateEvent + " event=" + event + " serviceId=" + serviceId);
        
        switch ( stateEvent ) {
            case STATE_COMMAND:
                switch (event) {
                    case CMD_CREATE:
                    case CMD_DESTROY:
                        throw new IllegalStateException("Invalid ISI Service State");

                    case CMD_DEACTIVATE:
                        // Full deactivation goes through the stack, while CMD_LOCAL_DEACTIVATE
                        // below uses the local call. Both set STATE_INACTIVE at once, without
                        // waiting for a stack event.
                        IsiJni.ISI_deactivateService(serviceId);
                        setState(IsiService.STATE_INACTIVE, "Logged out");
                        break;
                        
                    // we like to keep this state
                    case CMD_RE_REGISTER:
                        // service shall deregister then register
                        IsiJni.ISI_reRegService(serviceId);
                        break;

                    case CMD_LOCAL_DEACTIVATE:
                        // service shall deactivate locally
                        IsiJni.ISI_localDeactivateService(serviceId);
                        setState(IsiService.STATE_INACTIVE, "Logged out");
                        break;

                    // Activate while already active restarts the session. It deactivates locally
                    // and enters STATE_DEACTIVATING, whose SERVICE_INACTIVE handler then sets the
                    // interface and activates again: ACTIVE, then DEACTIVATING, then ACTIVATING.
                    case CMD_ACTIVATE:
                        IsiJni.ISI_localDeactivateService(serviceId);
                        setState(IsiService.STATE_DEACTIVATING, "Signing Out...");
                        break;
                }
                break;

            case STATE_EVENT:
                switch (event) {
                    // we move out of this state
                    case IsiJni.ISI_EVENT_SERVICE_INACTIVE:
                        setState(IsiService.STATE_FAILED, "Connection Failed");
                        break;
                    case IsiJni.ISI_EVENT_CREDENTIALS_REJECTED:
                        setState(IsiService.STATE_AUTH_FAILED, "Authentication Failed");
                        break;
                    case IsiJni.ISI_EVENT_NET_UNAVAILABLE:
                        mCounter = 0;
                        setState(IsiService.STATE_NO_NETWORK, "No Network Available");
                        break;
                }
                break;
        }
    }
    
    /**
     * Waits for the stack to report the service inactive so it can be brought up again. A
     * SERVICE_INACTIVE event reactivates it, a SERVICE_ACTIVE event asks the stack to deactivate
     * it and keeps waiting, and deactivation commands give up and go to STATE_INACTIVE.
     */
    private void serviceDeactivatingState(int serviceId, int stateEvent, int event) {
        D2Log.w(TAG, "STATE_DEACTIVATING: Processing stateEvent=" + stateEvent + " event="
                + event + " serviceId:" + serviceId);
        
        switch ( stateEvent ) {
            case STATE_COMMAND:
                switch (event) {
                    case CMD_CREATE:
                    case CMD_DESTROY:
                        throw new IllegalStateException("Invalid ISI Service State");

                    case CMD_RE_REGISTER:
                        break;

                    case CMD_LOCAL_DEACTIVATE:
                    case CMD_DEACTIVATE:
                        setState(IsiService.STATE_INACTIVE, "Logged out");
                        break;
                        
                    case CMD_ACTIVATE:
                        // The interface, built from the service's IP address and radio type, is
                        // set before every ISI_activateService call in this class.
                        IsiJni.ISI_serviceSetInterface(serviceId, mService.mIpAddress, mService.radioType);

                        // A nonzero result leaves the state at STATE_DEACTIVATING, so no change is
                        // reported.
                        if (IsiJni.ISI_activateService(serviceId) == 0) {
                            setState(IsiService.STATE_ACTIVATING, "Signing In...");
                        }
                        break;
                }
                break;
                
            case STATE_EVENT:
                switch ( event ) {
                    case IsiJni.ISI_EVENT_SERVICE_INACTIVE:
                        IsiJni.ISI_serviceSetInterface(serviceId, mService.mIpAddress,
                                mService.radioType);
                        // Unlike the CMD_ACTIVATE case above, a failed activation here moves to
                        // STATE_FAILED instead of staying put.
                        if (IsiJni.ISI_activateService(serviceId) == 0) {
                            // success!
                            setState(IsiService.STATE_ACTIVATING, "Signing In...");
                        } else {
                            setState(IsiService.STATE_FAILED, "Connection Failed");
                        }
                        break;
            
                    case IsiJni.ISI_EVENT_SERVICE_ACTIVE:
                        // The state stays STATE_DEACTIVATING; the SERVICE_INACTIVE event that
                        // follows the deactivation triggers the reactivation above.
                        IsiJni.ISI_deactivateService(serviceId);
                        break;
                        
                    default:
                        break;
                }
                break;
        }
    }
    
    /**
     * Logged out while a service is still allocated. CMD_DESTROY frees it and returns to
     * STATE_NONE, CMD_ACTIVATE starts sign-in, repeated deactivation commands are ignored, and
     * CMD_CREATE throws.
     */
    private void serviceInactiveState(int serviceId, int stateEvent, int event) {
        D2Log.w(TAG, "STATE_INACTIVE: Processing stateEvent=" + stateEvent + " event=" + event);
        
        switch ( stateEvent ) {
            case STATE_COMMAND:
                switch (event) {
                    case CMD_CREATE:
                        throw new IllegalStateException("Invalid ISI Service State");

                    case CMD_DESTROY:
                        // The stack service is freed before the state goes back to STATE_NONE,
                        // where CMD_CREATE allocates a new one.
                        IsiJni.ISI_freeService(serviceId);
                        setState(IsiService.STATE_NONE, "");
                        break;

                    case CMD_DEACTIVATE:
                    case CMD_RE_REGISTER:
                    case CMD_LOCAL_DEACTIVATE:
                        break;

                    case CMD_ACTIVATE:
                        IsiJni.ISI_serviceSetInterface(serviceId, mService.mIpAddress, mService.radioType);

                        // A zero result means the request was accepted, so the state becomes
                        // STATE_ACTIVATING and waits for the stack's events; any other result goes
                        // straight to STATE_FAILED.
                        if (IsiJni.ISI_activateService(serviceId) == 0) {
                            setState(IsiService.STATE_ACTIVATING, "Signing In...");
                        } else {
                            setState(IsiService.STATE_FAILED, "Connection Failed");
                        }
                        break;
                }
                break;

            case STATE_EVENT:
                switch (event) {
                    case IsiJni.ISI_EVENT_SERVICE_ACTIVE:
                        // the service must not stay active while logged out
                        IsiJni.ISI_deactivateService(serviceId);
                        break;

                    default:
                        break;
                }
                break;
            
        }
    }
    
    /**
     * Credentials were rejected. The state is left by a deactivation command, by a CMD_ACTIVATE
     * whose activation returns zero (a nonzero result keeps this state), or by stack events
     * reporting the service active or the network gone. The returned value is always 0.
     */
    private int serviceAuthFailedState(int serviceId, int stateEvent, int event) {
        switch ( stateEvent ) {
            case STATE_COMMAND:
                switch (event) {
                    case CMD_CREATE:
                    case CMD_DESTROY:
                        throw new IllegalStateException("Invalid ISI Service State");

                    case CMD_DEACTIVATE:
                    case CMD_LOCAL_DEACTIVATE:
                        setState(IsiService.STATE_INACTIVE, "Logged out");
                        break;

                    case CMD_ACTIVATE:
                        IsiJni.ISI_serviceSetInterface(serviceId, mService.mIpAddress, mService.radioType);
                        if (IsiJni.ISI_activateService(serviceId) == 0) {
                            // success!
                            setState(IsiService.STATE_ACTIVATING, "Signing In...");
                        }
                        break;

                    case CMD_RE_REGISTER:
                        // we like to keep this state, do nothing
                        break;
                }
                break;

            case STATE_EVENT:
                switch (event) {
                    case IsiJni.ISI_EVENT_SERVICE_ACTIVE:
                        setState(IsiService.STATE_ACTIVE, "Logged in");
                        break;
                    case IsiJni.ISI_EVENT_NET_UNAVAILABLE: 
                        mCounter = 0;
                        setState(IsiService.STATE_NO_NETWORK, "No Network Available");
                        break;
                    default:
                        break;
                }
                break;
        }
        return 0;
    }
    
    /**
     * A connection has failed, and handling matches serviceAuthFailedState. Deactivation commands
     * lead to STATE_INACTIVE, CMD_ACTIVATE retries and stays here if the stack refuses, and
     * SERVICE_ACTIVE or NET_UNAVAILABLE events move to STATE_ACTIVE or STATE_NO_NETWORK.
     */
    private void serviceFailedState(int serviceId, int stateEvent, int event) {

        switch ( stateEvent) {
            case STATE_COMMAND:
                switch (event) {
                    case CMD_CREATE:
                    case CMD_DESTROY:
                        throw new IllegalStateException("Invalid ISI Service State");

                    case CMD_DEACTIVATE:
                    case CMD_LOCAL_DEACTIVATE:
                        setState(IsiService.STATE_INACTIVE, "Logged out");
                        break;

                    case CMD_ACTIVATE:
                        IsiJni.ISI_serviceSetInterface(serviceId, mService.mIpAddress, mService.radioType);
                        if (IsiJni.ISI_activateService(serviceId) == 0) {
                            // success!
                            setState(IsiService.STATE_ACTIVATING, "Signing In...");
                        }
                        break;

                    case CMD_RE_REGISTER:
                        // we like to keep this state, do nothing
                        break;
                }
                break;
            
            case STATE_EVENT:
                switch (event) {
                    case IsiJni.ISI_EVENT_NET_UNAVAILABLE:
                        mCounter = 0;
                        setState(IsiService.STATE_NO_NETWORK, "No Network Available");
                        break;
                    case IsiJni.ISI_EVENT_SERVICE_ACTIVE:
                        setState(IsiService.STATE_ACTIVE, "Logged in");
                        break;
                }
                break;
        }
    }
    
    /**
     * No network. Deactivation goes through the stack as it does in STATE_ACTIVE, CMD_ACTIVATE
     * retries sign-in, SERVICE_ACTIVE leads to STATE_ACTIVE, and SERVICE_INACTIVE events are
     * counted before the state fails.
     */
    private void serviceNoNetworkState(int serviceId, int stateEvent, int event) {
        D2Log.w(TAG, "STATE_NO_NETWORK: Processing stateEvent=" + stateEvent + " event=" + event);
        
        switch ( stateEvent ) {
            case STATE_COMMAND:
                switch (event) {
                    case CMD_CREATE:
                    case CMD_DESTROY:
                        throw new IllegalStateException("Invalid ISI Service State");

                    case CMD_DEACTIVATE:
                        IsiJni.ISI_deactivateService(serviceId);
                        setState(IsiService.STATE_INACTIVE, "Logged out");
                        break;

                    case CMD_RE_REGISTER:
                        break;
                        
                    case CMD_LOCAL_DEACTIVATE:
                        IsiJni.ISI_localDeactivateService(serviceId);
                        setState(IsiService.STATE_INACTIVE, "Logged out");
                        break;

                    case CMD_ACTIVATE:
                        IsiJni.ISI_serviceSetInterface(serviceId, mService.mIpAddress, mService.radioType);
                        if (IsiJni.ISI_activateService(serviceId) == 0) {
                            // success!
                            setState(IsiService.STATE_ACTIVATING, "Signing In...");
                        }
                        break;
                }
                break;

            case STATE_EVENT:
                switch (event) {
                    // For example, after NET_UNAVAILABLE sets mCounter to 0, the first
                    // SERVICE_INACTIVE raises it to 1 and the state stays. The second raises it to
                    // 2, so 1 < 2 holds and the state becomes STATE_FAILED.
                    case IsiJni.ISI_EVENT_SERVICE_INACTIVE:
                        // give up only after repeated failures
                        if (1 < ++mCounter) {
                            setState(IsiService.STATE_FAILED, "Connection Failed");
                        }
                        break;
                    case IsiJni.ISI_EVENT_SERVICE_ACTIVE:
                        setState(IsiService.STATE_ACTIVE, "Logged in");
                        break;
                }
                break;
        }
    }
    
    /**
     * Single entry for both commands and stack events; being synchronized, handlers never
     * interleave on one machine. When a handler throws, it has not yet called setState, so the
     * state is unchanged and no observer is told.
     */
    synchronized void entryPoint(int stateEvent, int event, String eventDescription) {

        // Commands are named from EVENT_TO_STRING and stack events from
        // IsiJni.ISI_EVENT_TO_STRING; the name is used only in the log line.
        String evn = (stateEvent == STATE_COMMAND) ? EVENT_TO_STRING.get(event)
                : IsiJni.ISI_EVENT_TO_STRING.get(event);
        D2Log.w(TAG, "Got a Service State:"
                + IsiService.STATE_TO_STRING.get(mState) + "  stateEvent=" + stateEvent + " event=" + evn + " evtDesc:"
                + eventDescription);
        // Stored before dispatch so that eventDescription() already returns it when observers are
        // notified below.
        this.eventDescription = eventDescription;

        // The state before dispatch, compared after the handler to decide whether to notify.
        int currentState = mState;
        // an unknown state throws an exception so it can be observed on the terminal
        switch (mState) {
            case IsiService.STATE_NONE:
                // Only STATE_NONE passes the protocol id; every later state passes the service id
                // of the allocated service.
                serviceNoneState(mService.getProtocolId(), stateEvent, event);
                break;

            case IsiService.STATE_INIT:
                serviceInitState(mService.getServiceId(), stateEvent, event);
                break;

            case IsiService.STATE_INACTIVE:
                serviceInactiveState(mService.getServiceId(), stateEvent, event);
                break;

            case IsiService.STATE_ACTIVATING:
                serviceActivatingState(mService.getServiceId(), stateEvent , event);
                break;

            case IsiService.STATE_DEACTIVATING:
                serviceDeactivatingState(mService.getServiceId(), stateEvent, event);
                break;

            case IsiService.STATE_ACTIVE:
                serviceActiveState(mService.getServiceId(), stateEvent, event);
                break;

            case IsiService.STATE_FAILED:
                serviceFailedState(mService.getServiceId(), stateEvent, event);
                break;

            case IsiService.STATE_NO_NETWORK:
                serviceNoNetworkState(mService.getServiceId(), stateEvent, event);
                break;

            case IsiService.STATE_AUTH_FAILED:
                serviceAuthFailedState(mService.getServiceId(), stateEvent, event);
                break;

            default:
                D2Log.e(TAG, " in invalid state!!!");
                throw new IllegalStateException("Invalid ISI Service State");
        }
        
        // notify observers when the state changed
        if (currentState != mState) {
            // Fires at most once per call, and only when the state number differs; a call that
            // keeps the same state number notifies no one, even if setState was called.
            obs.registerChange("com.talvono.ooisi.IsiService.statechange", this);
        }
        
    }


}

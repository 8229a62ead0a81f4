/*
 * Runs a smaller machine for a 4G RCS service, using only STATE_NONE, STATE_INIT, STATE_INACTIVE
 * and STATE_ACTIVE. Its own entryPoint overrides the base one and dispatches to this class's
 * private handlers, which are separate from the base class's private handlers of the same names.
 * CMD_CREATE walks the stack's services with ISI_getNextService, looking for a match, instead of
 * allocating one. After that the state follows the stack's SERVICE_ACTIVE and SERVICE_INACTIVE
 * events, and activation commands make no IsiJni calls. State, description, event description and
 * observers come from IsiServiceSM.
 */
package com.talvono.ooisi;

import com.talvono.isi.IntPointer;
import com.talvono.isi.IsiJni;
import com.talvono.logutil.D2Log;

/**
 * State machine for the 4G RCS service
 */
public class IsiServiceSM4G extends IsiServiceSM {

    /** Name used in log output */
    public static final String TAG = IsiServiceSM4G.class.getSimpleName();
    
    /** Value used for sip RCS protocol ID */
    private static final int SIP_RCS_PROTOCOL_ID = 6;
    /** Maximum number of services to try */
    private static final int MAX_SERVICES = 10;
    /** Sleep timeout for 1 second */
    private static final int SLEEP_MILLISECOND = 1000;

    public IsiServiceSM4G(IsiService service) {
        super(service);
        D2Log.d(TAG, "IsiServiceSM4G Construcotor");
        
    }
    
    /**
     * The four IntPointers receive the protocol, 3G flag, type and activation flag reported for
     * each service. Any command but CMD_CREATE throws, and stack events are ignored in this state.
     */
    private void serviceNoneState(int serviceId, int stateEvent, int event) {
        D2Log.w(TAG, "STATE_NONE: Processing stateEvent=" + stateEvent + " event=" + event);
        IntPointer protocolId = new IntPointer();
        IntPointer is_3g = new IntPointer();
        IntPointer serviceType = new IntPointer();
        IntPointer serviceIsActivated = new IntPointer();
        switch (stateEvent) {
            case STATE_COMMAND:
                switch (event) {
                    case CMD_CREATE:
                        // Each scan begins with mService.isiId set to 0, the same value restored
                        // after every failed call below.
                        mService.isiId.set(0);
                        // The loop runs at most MAX_SERVICES times, counting both services
                        // inspected and failed calls, and ends early at the first match. If
                        // nothing matches, the state stays STATE_NONE with no exception and no
                        // notification.
                        for (int i = 0; i < MAX_SERVICES; i++) {
                            D2Log.w(TAG, "service id is=" + mService.isiId.get());
                            int result = IsiJni.ISI_getNextService(mService.isiId, protocolId, is_3g, serviceType, serviceIsActivated);
                            if (result == 0) {

                                // found one of our services
                                D2Log.w(TAG, "service id is OK=" + mService.isiId.get() + " protocol id="
                                        + protocolId.get() + " active=" + serviceIsActivated.get());

                                // Only a service with protocol id SIP_RCS_PROTOCOL_ID and a zero
                                // 3G flag is taken. The state goes straight to STATE_INACTIVE,
                                // skipping STATE_INIT because no allocation is made here.
                                if (protocolId.get() == SIP_RCS_PROTOCOL_ID && is_3g.get() == 0) {
                                    setState(IsiService.STATE_INACTIVE, "Logged out");

                                    // enable the feature for this service
                                    IsiJni.ISI_setFeature(7);
                                    // This break leaves the for loop, not the switch, so the scan
                                    // stops at the first match.
                                    break;
                                }
                            } else {
                                // On failure the loop sleeps for one second and restarts the scan
                                // from id 0, retrying no more than MAX_SERVICES times in total.
                                D2Log.w(TAG, "service id is FAILED=" + mService.isiId.get());

                                // #### sleep 1 second   ####
                                try {
                                    // Each failure costs one SLEEP_MILLISECOND pause while the
                                    // synchronized entryPoint holds the lock. With 10 failures, a
                                    // CMD_CREATE can block other calls for about 10 seconds.
                                    Thread.sleep(SLEEP_MILLISECOND);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }

                                // start all over again
                                mService.isiId.set(0);
                            }
                        }
                        break;

                    default:
                        throw new IllegalStateException("Invalid ISI Service State");
                }
        }
    }
    
    /**
     * Matches the base INIT handling; nothing in this class sets STATE_INIT, because CMD_CREATE
     * goes straight to STATE_INACTIVE.
     */
    private void serviceInitState(int serviceId, int stateEvent, int event) {
        D2Log.w(TAG, "STATE_INIT: Processing stateEvent=" + stateEvent + " event=" + event + "serviceId=" + serviceId);
        
        switch ( stateEvent ) {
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
     * Only CMD_DESTROY is rejected while active. Other commands, deactivation included, are
     * ignored, and only a SERVICE_INACTIVE event leads back to STATE_INACTIVE.
     */
    private void serviceActiveState(int serviceId, int stateEvent, int event) {
        D2Log.w(TAG, "STATE_ACTIVE: Processing stateEvent=" + stateEvent + " event=" + event + " serviceId=" + serviceId);
        
        switch ( stateEvent ) {
            case STATE_COMMAND:
                switch (event) {
                    case CMD_DESTROY:
                        throw new IllegalStateException("Invalid ISI Service State");

                    default:
                        break;
                }
                break;

            case STATE_EVENT:
                switch (event) {
                    case IsiJni.ISI_EVENT_SERVICE_INACTIVE:
                        setState(IsiService.STATE_INACTIVE, "Logged out");
                        break;
                    default:
                        break;
                }
                break;
        }
    }

    /**
     * Stack events, not commands, move this state: SERVICE_ACTIVE leads to STATE_ACTIVE, while
     * CMD_ACTIVATE and the deactivation commands do nothing. CMD_DESTROY frees the service and
     * returns to STATE_NONE.
     */
    private void serviceInactiveState(int serviceId, int stateEvent, int event) {
        D2Log.w(TAG, "STATE_INACTIVE: Processing stateEvent=" + stateEvent + " event=" + event);
        
        switch ( stateEvent ) {
            case STATE_COMMAND:
                switch (event) {
                    case CMD_CREATE:
                        throw new IllegalStateException("Invalid ISI Service State");

                    case CMD_DESTROY:
                        IsiJni.ISI_freeService(serviceId);
                        setState(IsiService.STATE_NONE, "");
                        break;

                    case CMD_DEACTIVATE:
                    case CMD_RE_REGISTER:
                    case CMD_LOCAL_DEACTIVATE:
                    case CMD_ACTIVATE:
                        break;
                }
                break;

            case STATE_EVENT:
                switch (event) {
                    case IsiJni.ISI_EVENT_SERVICE_ACTIVE:
                        setState(IsiService.STATE_ACTIVE, "Logged in");
                        break;

                    default:
                        break;
                }
                break;
            
        }
    }
    
    /**
     * Being final, it cannot be replaced again. It logs raw numbers rather than names and throws
     * for any state other than the four handled here.
     */
    final synchronized void entryPoint(int stateEvent, int event, String eventDescription) {

        D2Log.w(TAG, "Got a Service State Event=" + stateEvent + " event=" + event);
        this.eventDescription = eventDescription;

        int currentState = mState;
        switch (mState) {
            case IsiService.STATE_NONE:
                D2Log.w(TAG, " rcvd event in STATE_NONE state");
                serviceNoneState(mService.getProtocolId(), stateEvent, event);
                break;

            case IsiService.STATE_INIT:
                D2Log.w(TAG, " rcvd event in STATE_INIT state");
                serviceInitState(mService.getServiceId(), stateEvent, event);
                break;

            case IsiService.STATE_INACTIVE:
                D2Log.w(TAG, " rcvd event in STATE_INACTIVE state");
                serviceInactiveState(mService.getServiceId(), stateEvent, event);
                break;

            case IsiService.STATE_ACTIVE:
                D2Log.w(TAG, " rcvd event in STATE_ACTIVE state");
                serviceActiveState(mService.getServiceId(), stateEvent, event);
                break;
                
            default:
                D2Log.e(TAG, " in invalid state!!! " + mState);
                throw new IllegalStateException("Invalid ISI Service State");
        }

        // Same rule as the base class: at most one notification per call, and only when the state
        // number changed.
        if (currentState != mState) {
            obs.registerChange("com.talvono.ooisi.IsiService.statechange", this);
        }
    }
}

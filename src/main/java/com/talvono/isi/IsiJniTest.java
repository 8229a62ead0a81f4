/*
 * Stands in for the native ISI interface in tests: each ISI call becomes a Bundle sent to
 * java.util.Observable observers, and replies come back through single-slot handoff locks. A
 * blocking call puts an IsiMethodType id under METHOD_TYPE and its arguments under ARG keys,
 * notifies observers, then waits on the command lock until test code passes a reply bundle to one
 * of the set methods. Output pointers are then filled from that reply. Events flow the other way:
 * setEvent fills the event lock, and getEvent drains it and reports GET_EVENT to observers. One
 * shared instance owns both locks; clear releases them and drops it.
 */
package com.talvono.isi;

import android.os.Bundle;

import com.talvono.logutil.D2Log;

import java.util.HashMap;
import java.util.Observable;

/**
 * Observable.notifyObservers calls each observer's update on the thread that made the ISI call. A
 * reply can therefore be put from inside update, before the call reaches its wait, because the
 * lock's slot keeps the bundle until the call takes it.
 */
public final class IsiJniTest extends Observable {

    /**
     * Key for the IsiMethodType.mId of the call a bundle describes; observers turn the number back
     * into a constant with IsiMethodType.getIsiMethodType.
     */
    public static final String METHOD_TYPE  = "method_type";
    /**
     * Argument keys are positional for each method, so one key holds different data in different
     * calls. In replies ARG0 usually carries an id for the call's first output pointer:
     * initiateCall sends the current call id under ARG0 and stores the reply's ARG0 back into
     * ISI_callId.
     */
    public static final String ARG0         = "arg0";
    public static final String ARG1         = "arg1";
    public static final String ARG2         = "arg2";
    public static final String ARG3         = "arg3";
    public static final String ARG4         = "arg4";
    public static final String ARG5         = "arg5";
    public static final String ARG6         = "arg6";
    public static final String ARG7         = "arg7";
    public static final String ARG8         = "arg8";
    public static final String ARG9         = "arg9";
    public static final String ARG10        = "arg10";
    public static final String ARG11        = "arg11";
    public static final String ARG12        = "arg12";
    public static final String ARG13        = "arg13";
    public static final String ARG14        = "arg14";
    public static final String ARG15        = "arg15";
    public static final String ARG16        = "arg16";
    public static final String ARG17        = "arg17";
    public static final String ARG18        = "arg18";
    public static final String ARG19        = "arg19";
    /**
     * Key a reply or observer may set to choose the int an ISI call returns. Only getEvent,
     * initiateCall, sendLargeMessage, sendFile and retrieveFile read it, and each uses 0 when it
     * is absent.
     */
    public static final String RETURN_VALUE = "ret";

    private static final String TAG = "IsiJniTest";

    /**
     * Read and written only inside the class-synchronized getInstance and clear; null until first
     * use and again after clear.
     */
    private static IsiJniTest sInstance;
    /**
     * Carries events from setEvent and shutdown to getEvent. It is kept apart from the command
     * lock so a pending event is never taken as a command reply, and a reply is never taken as an
     * event.
     */
    private IsiTestLock mEventLock;
    /**
     * Shared by every blocking ISI call and every set method, so any set method releases whichever
     * ISI call is waiting. The set methods differ only in their log text.
     */
    private IsiTestLock mCommandLock;

    /**
     * Releases both locks, which wakes a thread blocked in get or put on either of them. The locks
     * stay released, so later ISI calls on this instance return at once with empty replies instead
     * of waiting, though they still notify any remaining observers.
     */
    public void cleanup() {
        D2Log.d(TAG, "---- cleanup()");
        mEventLock.unlock();
        mCommandLock.unlock();
    }

    /**
     * Cleanup runs before the reference is dropped so threads still blocked on the old locks are
     * woken. The next getInstance then builds an instance with fresh, unreleased locks. Does
     * nothing when no instance exists.
     */
    public static synchronized void clear() {
        if (sInstance != null) {
            sInstance.cleanup();
            sInstance = null;
        }
    }

    /**
     * Private so that getInstance is the only way to get an instance and its pair of locks.
     */
    private IsiJniTest() {
        D2Log.d(TAG, "Create Locks");
        mEventLock = new IsiTestLock("eventLock");
        mCommandLock = new IsiTestLock("commandLock");
    }

    /**
     * Creates the single instance lazily. It is synchronized on the class, like clear, so two
     * threads cannot each create one, and a clear cannot interleave with creation.
     */
    public static synchronized IsiJniTest getInstance() {
        if (sInstance == null) {
            sInstance = new IsiJniTest();
        }
        return sInstance;
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException();
    }

    /**
     * The changed flag is left set. Every notify in this class follows its own setChanged, and a
     * flag cleared by one thread's notify would let another thread's notify, made at the same
     * time, reach nobody while that thread then waits for a reply.
     */
    @Override
    protected synchronized void clearChanged() {
    }

    /**
     * Leaves the version pointer untouched and returns 1 without consulting observers.
     */
    public int getVersion(StringPointer version) {
        D2Log.e(TAG, "Unsupported getVersion Method");
        return 1;
    }

    /**
     * Wakes a getEvent that may be waiting, reports the same zeroed event to observers, then
     * removes all observers so notifications from later calls reach nobody. Always returns 0.
     */
    public int shutdown() {

        // Hand an empty event to the event waiter and tell the test to shut down
        final Bundle bundle = new Bundle();
        // Every field is zeroed, so a getEvent that takes this event writes 0 to each int output
        // and an empty description.
        bundle.putInt(ARG0, 0 /* service id */);
        bundle.putInt(ARG1, 0 /* id */);
        bundle.putInt(ARG2, 0 /* id_type */);
        bundle.putInt(ARG3, 0 /* event */);
        bundle.putString(ARG4, "" /* event description */);
        bundle.putInt(ARG5, 0);

        // This blocks if an earlier event has not yet been taken by getEvent. The waiter gets its
        // own copy, because getEvent marks what it takes as GET_EVENT and notifies with it.
        setEvent(new Bundle(bundle));

        // The notify comes after setEvent has stored the event, so observers hear of shutdown only
        // after the waiter can proceed. deleteObservers comes after the notify so this last bundle
        // still reaches them.
        setChanged();
        notifyObservers(bundle);

        deleteObservers();
        return 0;
    }

    /**
     * Passes one event bundle to getEvent. The lock holds one bundle at a time, so this blocks
     * while an earlier event is untaken; after cleanup it returns at once and stores nothing.
     */
    public void setEvent(final Bundle bundle) {

        D2Log.d(TAG, "Setting event (mEventLock ready)");

        mEventLock.put(bundle);
    }

    /**
     * Blocks until setEvent or shutdown supplies an event, then copies it into the output
     * pointers. A bundle from a released lock has no string under ARG4, and the description is
     * then empty. timeoutUsec is not read, and the wait has no limit.
     */
    public int getEvent(IntPointer ISI_serviceId,
                               IntPointer ISI_id,
                               IntPointer ISI_idType,
                               IntPointer ISI_event,
                               StringPointer ISI_eventDesc,
                               int timeoutUsec) {

        D2Log.d(TAG, "getEvent() is waiting for an event (waiting for mEventLock)");

        // mEventLock.get() blocks
        final Bundle bundle = mEventLock.get();

        // set ISI parameters from Bundle
        ISI_serviceId.set(bundle.getInt(ARG0));
        // These outputs come from the event as setEvent supplied it, since observers see the
        // bundle only afterwards; anything they add to it does not reach these pointers.
        ISI_id.set(bundle.getInt(ARG1));
        ISI_idType.set(bundle.getInt(ARG2));
        ISI_event.set(bundle.getInt(ARG3));
        // String.getBytes without a charset encodes the description with the platform default
        // charset.
        ISI_eventDesc.set(bundle.getString(ARG4, "").getBytes());

        D2Log.d(TAG, "getEvent() received an event.");
        D2Log.d(TAG, "--> Service Id:        " + ISI_serviceId.get());
        D2Log.d(TAG, "--> Id:                " + ISI_id.get());
        D2Log.d(TAG, "--> Id Type:           " + ISI_idType.get());
        D2Log.d(TAG, "--> Event:             " + ISI_event.get());
        D2Log.d(TAG, "--> Event Description: " + ISI_eventDesc.get());

        D2Log.d(TAG, "Notifying test that we received the event");

        // Writes into the bundle that was taken, overwriting any METHOD_TYPE it carried, so
        // observers always see GET_EVENT for a delivered event.
        bundle.putInt(METHOD_TYPE, IsiMethodType.GET_EVENT.mId);
        setChanged();
        // Observers run synchronously inside this call, so a RETURN_VALUE they put into the bundle
        // is already there when the next line reads it.
        notifyObservers(bundle);

        // the test code may have stored the value we should return in the bundle
        int ret = bundle.getInt(RETURN_VALUE, 0);

        D2Log.d(TAG, "getEvent() returning " + ret);

        return ret;
    }

    /**
     * Sends the current value of ISI_serviceId as ARG0 and the service type as ARG1, then blocks
     * until a set method supplies a reply. The reply's ARG0 becomes the service id; a reply
     * without ARG0, such as the empty bundle from a released lock, yields 0. Returns 0 whatever
     * the reply holds.
     */
    public int allocService(IntPointer ISI_serviceId, int ISI_serviceType) {

        D2Log.d(TAG, "Waiting to allocate service");

        final Bundle bundle = new Bundle();
        bundle.putInt(METHOD_TYPE, IsiMethodType.ALLOCATE_SERVICE.mId);
        bundle.putInt(ARG0, ISI_serviceId.get());
        bundle.putInt(ARG1, ISI_serviceType);

        setChanged();
        notifyObservers(bundle);

        // We block until test code tells us what to do
        Bundle returnBundle = mCommandLock.get();

        ISI_serviceId.set(returnBundle.getInt(ARG0));

        D2Log.d(TAG, "allocService Done");

        return 0;
    }

    /**
     * Notifies observers with FREE_SERVICE and the id, then waits for any reply bundle and ignores
     * its contents.
     */
    public int freeService(int ISI_serviceId) {
        D2Log.e(TAG, "freeService");
        final Bundle bundle = new Bundle();
        bundle.putInt(METHOD_TYPE, IsiMethodType.FREE_SERVICE.mId);
        bundle.putInt(ARG0, ISI_serviceId);

        setChanged();
        notifyObservers(bundle);

        // We block until test code tells us what to do
        mCommandLock.get();
        return 0;
    }

    /**
     * Same request-and-wait pattern as freeService but with ACTIVATE_SERVICE; the reply is only a
     * signal to continue.
     */
    public int activateService(int ISI_serviceId) {
        final Bundle bundle = new Bundle();
        bundle.putInt(METHOD_TYPE, IsiMethodType.ACTIVATE_SERVICE.mId);
        bundle.putInt(ARG0, ISI_serviceId);

        D2Log.d(TAG, "Waiting for service activate");

        setChanged();
        notifyObservers(bundle);

        // We block until test code tells us what to do
        mCommandLock.get();

        D2Log.d(TAG, "activateService Done");
        return 0;
    }

    /**
     * Returns 0 without notifying observers or touching the command lock, so a test sees no
     * request for this call and needs to supply no reply.
     */
    public int deactivateService(int ISI_serviceId) {
        D2Log.d(TAG, "deactivateService Done");
        return 0;
    }

    /**
     * Like deactivateService, completes at once with 0 and sends nothing to observers.
     */
    public int reRegService(int ISI_serviceId) {
        D2Log.d(TAG, "reRegService Done");
        return 0;
    }

    /**
     * Logs and returns 0; the bsid arguments are neither recorded nor passed to observers.
     */
    public int serviceSetBsid(int ISI_serviceId, int ISI_bsId, String ISI_bsidValue) {
        D2Log.e(TAG, "serviceSetBsid Done");
        return 0;
    }

    /**
     * Returns 0 with no notification; the name and interface are not recorded anywhere.
     */
    public int serviceSetInterface(int ISI_serviceId, String ISI_name, String ISI_interface) {
        D2Log.e(TAG, "Setting the interface to use for this service");
        return 0;
    }

    /**
     * Forwards the id under ARG0 and the URI under ARG1. It waits for a reply so the ISI caller is
     * held until the test acknowledges the setting; the reply's contents are not read.
     */
    public int serviceSetUri(int ISI_serviceId, String ISI_serviceUri) {

        final Bundle bundle = new Bundle();
        bundle.putInt(METHOD_TYPE, IsiMethodType.SERVICE_SET_URI.mId);
        bundle.putInt(ARG0, ISI_serviceId);
        bundle.putString(ARG1, ISI_serviceUri);

        setChanged();
        notifyObservers(bundle);

        // Block until lock released before returning from ISI method
        mCommandLock.get();

        return 0;
    }

    /**
     * Puts the three caller strings under ARG1 to ARG3 in parameter order. The reply only releases
     * the wait and carries nothing back.
     */
    public int serviceSetCallerId(int ISI_serviceId,
                                  String ISI_callerId,
                                  String ISI_callerName,
                                  String ISI_callerUri) {

        final Bundle bundle = new Bundle();
        bundle.putInt(METHOD_TYPE, IsiMethodType.SERVICE_SET_CALLER_ID.mId);
        bundle.putInt(ARG0, ISI_serviceId);
        bundle.putString(ARG1, ISI_callerId);
        bundle.putString(ARG2, ISI_callerName);
        bundle.putString(ARG3, ISI_callerUri);

        setChanged();
        notifyObservers(bundle);

        // Block until lock released before returning from ISI method
        mCommandLock.get();

        return 0;
    }

    public int serviceSetTestName(int ISI_serviceId,
                                  String ISI_callerUri) {

        final Bundle bundle = new Bundle();
        bundle.putInt(METHOD_TYPE, IsiMethodType.SERVICE_SET_CALLER_ID.mId);
        bundle.putInt(ARG0, ISI_serviceId);
        bundle.putString(ARG1, ISI_callerUri);

        setChanged();
        notifyObservers(bundle);

        // Block until lock released before returning from ISI method
        mCommandLock.get();

        return 0;
    }

    /**
     * The server type is a string under ARG1 but the port is an int under ARG2, so observers must
     * read ARG2 with getInt.
     */
    public int serviceSetServer(int ISI_serviceId, String ISI_serverType, int ISI_serverPort) {
        final Bundle bundle = new Bundle();
        bundle.putInt(METHOD_TYPE, IsiMethodType.SERVICE_SET_SERVER.mId);
        bundle.putInt(ARG0, ISI_serviceId);
        bundle.putString(ARG1, ISI_serverType);
        bundle.putInt(ARG2, ISI_serverPort);

        setChanged();
        notifyObservers(bundle);

        // Block until lock released before returning from ISI method
        mCommandLock.get();

        return 0;
    }

    /**
     * Account, password and user name go under ARG1, ARG2 and ARG3, following the parameter order.
     */
    public int serviceSetCredentials(int ISI_serviceId, String ISI_account, String ISI_userPwd, String ISI_userName) {
        final Bundle bundle = new Bundle();
        bundle.putInt(METHOD_TYPE, IsiMethodType.SERVICE_SET_CREDENTIALS.mId);
        bundle.putInt(ARG0, ISI_serviceId);
        bundle.putString(ARG1, ISI_account);
        bundle.putString(ARG2, ISI_userPwd);
        bundle.putString(ARG3, ISI_userName);

        setChanged();
        notifyObservers(bundle);

        // Block until lock released before returning from ISI method
        mCommandLock.get();

        return 0;
    }

    /**
     * Unsupported calls like this one log at error level and return 1 without notifying observers.
     * A test sees no request for them, and output pointers keep whatever the caller passed in.
     */
    public int serviceMakeCidPrivate(int ISI_serviceId, int ISI_cidPrivacy) {
        D2Log.e(TAG, "Unsupported Method: " + "serviceMakeCidPrivate");
        return 1;
    }

    public int serviceBlockUser(int ISI_serviceId, String ISI_userUri) {
        D2Log.e(TAG, "Unsupported Method: " + "serviceBlockUser");
        return 1;
    }

    public int serviceUnblockUser(int ISI_serviceId, String ISI_userUri) {
        D2Log.e(TAG, "Unsupported Method: " + "serviceUnblockUser");
        return 1;
    }


    /**
     * The request carries the id, coder name and coder parameter under ARG0 to ARG2; any reply
     * bundle releases the wait.
     */
    public int addCoderToService(int ISI_serviceId, String ISI_coderName, String ISI_coderParam) {
        final Bundle bundle = new Bundle();
        bundle.putInt(METHOD_TYPE, IsiMethodType.ADD_CODER_TO_SERVICE.mId);
        bundle.putInt(ARG0, ISI_serviceId);
        bundle.putString(ARG1, ISI_coderName);
        bundle.putString(ARG2, ISI_coderParam);

        setChanged();
        notifyObservers(bundle);

        // Block until lock released before returning from ISI method
        mCommandLock.get();

        return 0;
    }

    /**
     * Counterpart of addCoderToService without the parameter; the reply's contents are not read.
     */
    public int removeCoderFromService(int ISI_serviceId, String ISI_coderName) {
        final Bundle bundle = new Bundle();
        bundle.putInt(METHOD_TYPE, IsiMethodType.REMOVE_CODER_FROM_SERVICE.mId);
        bundle.putInt(ARG0, ISI_serviceId);
        bundle.putString(ARG1, ISI_coderName);

        setChanged();
        notifyObservers(bundle);

        // Block until lock released before returning from ISI method
        mCommandLock.get();

        return 0;
    }

    /**
     * The id pointer is not written, so the caller keeps the value it passed.
     */
    public int sendTelEventToRemote(IntPointer ISI_telEventId, int ISI_serviceId, int ISI_telEventType, int ISI_telEventCode, int ISI_telEventValue) {
        D2Log.e(TAG, "Unsupported Method: " + "sendTelEventToRemote");
        return 1;
    }

    public int sendTelEventStringToRemote(IntPointer ISI_telEventId, int ISI_serviceId, int telEventType, String ISI_telEventCode, int ISI_telEventValue) {
        D2Log.e(TAG, "Unsupported Method: " + "sendTelEventStringToRemote");
        return 1;
    }

    /**
     * None of the seven output pointers are written before this returns 1.
     */
    public int getTelEventFromRemote(int ISI_serviceId, IntPointer ISI_telEventId, IntPointer ISI_telEventType, IntPointer ISI_telEventCode, IntPointer ISI_telEventValue, StringPointer ISI_telEventString, StringPointer ISI_eventData) {
        D2Log.e(TAG, "Unsupported Method: " + "getTelEventFromRemote");
        return 1;
    }

    /**
     * Deprecated; behaves like the other stubs.
     */
    @Deprecated
    public int getTelEventResponse(int ISI_telEventId, IntPointer ISI_telEventType) {
        D2Log.e(TAG, "Unsupported Method: " + "getTelEventResponse");
        return 1;
    }

    /**
     * Sends the caller's current call id as ARG0 along with the call details, blocks for a reply,
     * copies the reply's ARG0 into ISI_callId and returns the reply's RETURN_VALUE. A test can
     * thus assign an id and also choose a nonzero return code.
     */
    public int initiateCall(IntPointer ISI_callId, int ISI_serviceId, String ISI_callerId, String ISI_toUri, int ISI_quality, String ISI_toId, String ISI_callOptions) {
        final Bundle bundle = new Bundle();
        bundle.putInt(METHOD_TYPE, IsiMethodType.INITIATE_CALL.mId);
        bundle.putInt(ARG0, ISI_callId.get());
        bundle.putInt(ARG1, ISI_serviceId);
        bundle.putString(ARG2, ISI_callerId);
        bundle.putString(ARG3, ISI_toUri);
        // ARG4 holds an int here, while the keys around it hold strings.
        bundle.putInt(ARG4, ISI_quality);
        bundle.putString(ARG5, ISI_toId);
        bundle.putString(ARG6, ISI_callOptions);

        setChanged();
        notifyObservers(bundle);

        // Block until lock released before ISI method returns.
        Bundle returnBundle = mCommandLock.get();

        // An empty reply, for instance from a released lock, sets the call id to 0 and makes the
        // method return 0.
        ISI_callId.set(returnBundle.getInt(ARG0));

        int ret  = returnBundle.getInt(RETURN_VALUE, 0);

        D2Log.i(TAG, "initiateCall returning " + ret);

        return ret;
    }

    /**
     * Supplies the reply for initiateCall. A reply put before initiateCall reaches its wait stays
     * in the slot and is taken when it gets there. A second put blocks until the first reply is
     * taken.
     */
    public void setInitiateCall(final Bundle bundle) {
        D2Log.d(TAG, "setInitiateCall - releasing waiter");
        // Release waiter
        mCommandLock.put(bundle);
    }

    /**
     * Stub; serviceForwardCalls further down has the same parameters and behaves the same way.
     */
    public int forwardCalls(IntPointer ISI_serviceId, int ISI_MessageId, int ISI_forwardType, int ISI_reason, String ISI_forwardTo, int ISI_timeout) {
        D2Log.e(TAG, "Unsupported Method: " + "forwardCalls");
        return 1;
    }

    /**
     * Same put as setInitiateCall. Every set method feeds the one command lock, so the method name
     * does not have to match the call that is waiting.
     */
    public void setTerminateCall(final Bundle bundle) {
        D2Log.d(TAG, "setSetTerminateCall - releasing waiter");
        // Release waiter
        mCommandLock.put(bundle);
    }

    /**
     * Sends TERMINATE_CALL with the id, blocks until a reply arrives, ignores it and returns 0.
     */
    public int terminateCall(int ISI_callId) {
        D2Log.d(TAG, "Terminating Call with CallId " + ISI_callId);
        final Bundle bundle = new Bundle();
        bundle.putInt(METHOD_TYPE, IsiMethodType.TERMINATE_CALL.mId);
        bundle.putInt(ARG0, ISI_callId);

        setChanged();
        notifyObservers(bundle);

        mCommandLock.get();

        D2Log.d(TAG, "terminateCall Done");

        return 0;
    }

    /**
     * Differs from terminateCall only in the method type it sends, which lets observers tell the
     * two apart.
     */
    public int terminateCallForRecover(int ISI_callId) {
        D2Log.d(TAG, "Terminating Call with CallId for recover " + ISI_callId);
        final Bundle bundle = new Bundle();
        bundle.putInt(METHOD_TYPE, IsiMethodType.TERMINATE_CALL_FOR_RECOVER.mId);
        bundle.putInt(ARG0, ISI_callId);

        setChanged();
        notifyObservers(bundle);

        mCommandLock.get();

        D2Log.d(TAG, "terminateCallForRecover Done");

        return 0;
    }

    /**
     * Sends the current contents of the three string pointers as ARG1 to ARG3, with the call id
     * under ARG0, so the test sees what the caller already holds and can decide which fields to
     * replace.
     */
    public int getCallHeader(int ISI_callId, StringPointer ISI_from, StringPointer ISI_to, StringPointer ISI_extra) {

        D2Log.d(TAG, "getCallHeader");

        final Bundle bundle = new Bundle();
        bundle.putInt(METHOD_TYPE, IsiMethodType.GET_CALL_HEADER.mId);
        bundle.putInt(ARG0, ISI_callId);
        bundle.putString(ARG1, ISI_from.get());
        bundle.putString(ARG2, ISI_to.get());
        bundle.putString(ARG3, ISI_extra.get());

        setChanged();
        notifyObservers(bundle);

        Bundle returnBundle = mCommandLock.get();

        // Only overwrite the output parameters the test returned a value for

        if (returnBundle.getString(ARG1) != null)
            ISI_from.set(returnBundle.getString(ARG1).getBytes());

        // ARG2 and ARG3 follow the same rule as ARG1: a missing string leaves the pointer
        // unchanged, so an empty reply changes none of them.
        if (returnBundle.getString(ARG2) != null)
            ISI_to.set(returnBundle.getString(ARG2).getBytes());

        if (returnBundle.getString(ARG3) != null)
            ISI_extra.set(returnBundle.getString(ARG3).getBytes());

        D2Log.d(TAG, "getCallHeader Done");

        return 0;
    }

    /**
     * The reply's ARG1 becomes the call state; an empty reply writes 0.
     */
    public int getCallState(int ISI_callId, IntPointer ISI_callState) {
        final Bundle bundle = new Bundle();
        bundle.putInt(METHOD_TYPE, IsiMethodType.GET_CALL_STATE.mId);
        bundle.putInt(ARG0, ISI_callId);

        setChanged();
        notifyObservers(bundle);

        // We block until test code tells us what to do
        Bundle returnBundle = mCommandLock.get();

        ISI_callState.set(returnBundle.getInt(ARG1));

        return 0;
    }

    /**
     * Reply for getCallHeader: strings under ARG1 to ARG3 replace the header fields, and absent
     * ones leave them as they were.
     */
    public void setGetCallHeader(final Bundle bundle) {
        D2Log.d(TAG, "setGetCallHeader - releasing waiter");
        // Release waiter
        mCommandLock.put(bundle);
    }

    /**
     * Sends ACKNOWLEDGE_CALL and waits for a reply that acts only as a go-ahead; returns 0
     * regardless of its contents.
     */
    public int acknowledgeCall(int ISI_callId) {

        D2Log.d(TAG, "acknowledgeCall");

        final Bundle bundle = new Bundle();
        bundle.putInt(METHOD_TYPE, IsiMethodType.ACKNOWLEDGE_CALL.mId);
        bundle.putInt(ARG0, ISI_callId);

        setChanged();
        notifyObservers(bundle);

        mCommandLock.get();

        D2Log.d(TAG, "acknowledgeCall Done");

        return 0;
    }

    /**
     * Same command-lock put as the other set methods; it releases any waiting call, not only
     * acknowledgeCall.
     */
    public void setAcknowledgeCall(final Bundle bundle) {
        D2Log.d(TAG, "setAcknowledgeCall - releasing waiter");
        // Release waiter
        mCommandLock.put(bundle);
    }

    /**
     * Blocks on the command lock after telling observers; the reply's contents are ignored and 0
     * is returned.
     */
    public int acceptCall(int ISI_callId) {

        D2Log.d(TAG, "acceptCall");

        final Bundle bundle = new Bundle();
        bundle.putInt(METHOD_TYPE, IsiMethodType.ACCEPT_CALL.mId);
        bundle.putInt(ARG0, ISI_callId);

        setChanged();
        notifyObservers(bundle);

        mCommandLock.get();


        D2Log.d(TAG, "acceptCall Done");

        return 0;
    }

    /**
     * Generic reply entry with no log line. It releases whatever blocking call is waiting on the
     * command lock, or leaves the bundle for the next call if none is waiting yet.
     */
    public void set(final Bundle bundle) {
        // Release waiter
        mCommandLock.put(bundle);
    }

    /**
     * Identical in effect to set apart from the log line.
     */
    public void setAcceptCall(final Bundle bundle) {
        D2Log.d(TAG, "setAcceptCall - releasing waiter");
        // Release waiter
        mCommandLock.put(bundle);
    }

    /**
     * Sends HOLD_CALL with the id and waits for any reply; always returns 0.
     */
    public int holdCall(int ISI_callId) {

        D2Log.d(TAG, "holdCall");

        final Bundle bundle = new Bundle();
        bundle.putInt(METHOD_TYPE, IsiMethodType.HOLD_CALL.mId);
        bundle.putInt(ARG0, ISI_callId);

        setChanged();
        notifyObservers(bundle);

        mCommandLock.get();

        D2Log.d(TAG, "holdCall Done");

        return 0;
    }

    /**
     * Releases a waiting holdCall, or any other call blocked on the command lock at that moment.
     */
    public void setHoldCall(final Bundle bundle) {
        D2Log.d(TAG, "setHoldCall - releasing waiter");
        // Release waiter
        mCommandLock.put(bundle);
    }

    /**
     * Mirror of holdCall with RESUME_CALL; the reply is not inspected.
     */
    public int resumeCall(int ISI_callId) {

        D2Log.d(TAG, "resumeCall");

        final Bundle bundle = new Bundle();
        bundle.putInt(METHOD_TYPE, IsiMethodType.RESUME_CALL.mId);
        bundle.putInt(ARG0, ISI_callId);

        setChanged();
        notifyObservers(bundle);

        mCommandLock.get();

        D2Log.d(TAG, "resumeCall Done");

        return 0;
    }

    /**
     * Same put as the other set methods; only the log text differs.
     */
    public void setResumeCall(final Bundle bundle) {
        D2Log.d(TAG, "setResumeCall - releasing waiter");
        // Release waiter
        mCommandLock.put(bundle);
    }

    /**
     * Sends REJECT_CALL with the id and blocks until any reply arrives.
     */
    public int rejectCall(int ISI_callId) {
        D2Log.d(TAG, "rejectCall");

        final Bundle bundle = new Bundle();
        bundle.putInt(METHOD_TYPE, IsiMethodType.REJECT_CALL.mId);
        bundle.putInt(ARG0, ISI_callId);

        setChanged();
        notifyObservers(bundle);

        mCommandLock.get();

        D2Log.d(TAG, "rejectCall Done");

        return 0;
    }

    public int unavailCall(int ISI_callId) {
        D2Log.d(TAG, "unavailCall");

        final Bundle bundle = new Bundle();
        bundle.putInt(METHOD_TYPE, IsiMethodType.REJECT_CALL.mId);
        bundle.putInt(ARG0, ISI_callId);

        setChanged();
        notifyObservers(bundle);

        mCommandLock.get();

        D2Log.d(TAG, "unavailCall Done");

        return 0;
    }

    /**
     * Sends FORWARD_CALL with the target under ARG1 and blocks for a reply; forwardCall further
     * down is a separate stub that returns 1 instead.
     */
    public int ISI_forwardCall(int ISI_callId, String ISI_forwardTo) {
        D2Log.d(TAG, "forwardCall");

        final Bundle bundle = new Bundle();
        bundle.putInt(METHOD_TYPE, IsiMethodType.FORWARD_CALL.mId);
        bundle.putInt(ARG0, ISI_callId);
        bundle.putString(ARG1, ISI_forwardTo);

        setChanged();
        notifyObservers(bundle);

        mCommandLock.get();

        D2Log.d(TAG, "forwardCall Done");

        return 0;
    }

    /**
     * Releases a waiting rejectCall or any other blocked command call.
     */
    public void setRejectCall(final Bundle bundle) {
        D2Log.d(TAG, "setRejectCall - releasing waiter");
        // Release waiter
        mCommandLock.put(bundle);
    }

    /**
     * Call-level coder changes are not supported; the call's coders are left as they were.
     */
    public int addCoderToCall(int ISI_callId, String ISI_coderName, String ISI_param) {
        D2Log.e(TAG, "Unsupported Method: " + "addCoderToCall");
        return 1;
    }

    public int removeCoderFromCall(int ISI_callId, String ISI_coderName) {
        D2Log.e(TAG, "Unsupported Method: " + "removeCoderFromCall");
        return 1;
    }

    /**
     * The description pointer is not written.
     */
    public int getCoderDescription(int ISI_serviceId, String ISI_coderName, StringPointer ISI_description) {
        D2Log.e(TAG, "Unsupported Method: " + "getCoderDescription");
        return 1;
    }

    /**
     * Stub; ISI_forwardCall above is the variant that reaches observers.
     */
    public int forwardCall(int ISI_callId, String ISI_forwardDest) {
        D2Log.e(TAG, "Unsupported Method: " + "forwardCall");
        return 1;
    }

    /**
     * Sends the caller's current message id and the message fields under ARG0 to ARG8, blocks for
     * a reply, and writes the reply's ARG0 back as the message id. Returns 0 whatever the reply
     * holds.
     */
    public int sendMessage(IntPointer ISI_msgId, int ISI_serviceId, int ISI_priority, String ISI_from, String ISI_to, String ISI_contentType,
                           int ISI_bodyType, int ISI_bodyLength, String ISI_body, String ISI_extra) {
        D2Log.d(TAG, "sendMessage - Waiting to send message");
        final Bundle bundle = new Bundle();
        bundle.putInt(METHOD_TYPE, IsiMethodType.SEND_MESSAGE.mId);
        // Sending the incoming id lets a test echo it unchanged in ARG0 or assign a new one.
        bundle.putInt(ARG0, ISI_msgId.get());
        bundle.putInt(ARG1, ISI_serviceId);
        bundle.putInt(ARG2, ISI_priority);
        bundle.putString(ARG3, ISI_from);
        bundle.putString(ARG4, ISI_to);
        bundle.putString(ARG5, ISI_contentType);
        bundle.putInt(ARG6, ISI_bodyType);
        bundle.putInt(ARG7, ISI_bodyLength);
        bundle.putString(ARG8, ISI_body);

        setChanged();
        notifyObservers(bundle);

        Bundle returnBundle = mCommandLock.get();
        ISI_msgId.set(returnBundle.getInt(ARG0));

        D2Log.d(TAG, "sendMessage Done");

        return 0;
    }

    /**
     * Like sendMessage, ARG0 carries the report id both ways and the reply's ARG0 replaces it, so
     * a reply without ARG0 sets it to 0.
     */
    public int sendMessageReport(IntPointer ISI_msgId, int ISI_priority, String ISI_to, int ISI_code, String ISI_cause) {
        final Bundle bundle = new Bundle();
        bundle.putInt(METHOD_TYPE, IsiMethodType.SEND_MESSAGE_REPORT.mId);
        bundle.putInt(ARG0, ISI_msgId.get());
        bundle.putInt(ARG1, ISI_priority);
        bundle.putString(ARG2, ISI_to);
        bundle.putInt(ARG3, ISI_code);
        bundle.putString(ARG4, ISI_cause);

        setChanged();
        notifyObservers(bundle);

        Bundle returnBundle = mCommandLock.get();
        ISI_msgId.set(returnBundle.getInt(ARG0));

        return 0;
    }

    /**
     * Only the message id is sent. The reply must carry every field copied out: type under ARG1,
     * from ARG2, to ARG3, content type ARG4, body length ARG5 and body ARG6.
     */
    public int getMessageHeader(int ISI_msgId, IntPointer ISI_type, StringPointer ISI_from, StringPointer ISI_to, StringPointer ISI_contentType, IntPointer ISI_bodyLength, StringPointer ISI_body, StringPointer ISI_extra) {
        D2Log.i(TAG, "ISI_getMessageHeader() called");

        final Bundle bundle = new Bundle();
        bundle.putInt(METHOD_TYPE, IsiMethodType.GET_MESSAGE_HEADER.mId);
        bundle.putInt(ARG0, ISI_msgId);

        setChanged();
        notifyObservers(bundle);

        Bundle returnBundle = mCommandLock.get();

        D2Log.i(TAG, "ISI_getMessageHeader() released");

        ISI_type.set(returnBundle.getInt(ARG1));
        // String outputs are encoded with the platform default charset by getBytes.
        ISI_from.set(returnBundle.getString(ARG2).getBytes());
        ISI_to.set(returnBundle.getString(ARG3).getBytes());
        ISI_contentType.set(returnBundle.getString(ARG4).getBytes());
        ISI_bodyLength.set(returnBundle.getInt(ARG5));
        ISI_body.set(returnBundle.getString(ARG6).getBytes());

        D2Log.i(TAG, "ISI_getMessageHeader() returning RETURN_OK");

        return 0;
    }

    /**
     * The requested body length goes under ARG3, which leaves ARG1 and ARG2 free for the reply's
     * body type and body.
     */
    public int readMessage(int ISI_msgId, IntPointer ISI_bodyType, StringPointer ISI_body, int ISI_bodyLength) {
        final Bundle bundle = new Bundle();
        bundle.putInt(METHOD_TYPE, IsiMethodType.READ_MESSAGE.mId);
        bundle.putInt(ARG0, ISI_msgId);
        bundle.putInt(ARG3, ISI_bodyLength);

        setChanged();
        notifyObservers(bundle);

        // We block until test code tells us what to do
        Bundle returnBundle = mCommandLock.get();

        ISI_bodyType.set(returnBundle.getInt(ARG1));
        ISI_body.set(returnBundle.getString(ARG2).getBytes());


        // Returns 18 rather than the 0 most blocking calls return. readPresence,
        // readGroupChatPresence and readCapabilities do the same, and readTimer and timerTimeout
        // return 18 without waiting.
        return 18;
    }

    /**
     * Each output pointer's current value is sent under the key its reply value is read from, ARG1
     * to ARG5. A test can echo fields unchanged and alter only some, but the reply must still hold
     * strings under ARG2, ARG3 and ARG5.
     */
    public int readMessageReport(int ISI_msgId, IntPointer ISI_priority, StringPointer ISI_to, StringPointer ISI_extra, IntPointer ISI_code, StringPointer ISI_cause) {
        final Bundle bundle = new Bundle();
        bundle.putInt(METHOD_TYPE, IsiMethodType.READ_MESSAGE_REPORT.mId);
        bundle.putInt(ARG0, ISI_msgId);
        bundle.putInt(ARG1, ISI_priority.get());
        bundle.putString(ARG2, ISI_to.get());
        bundle.putString(ARG3, ISI_extra.get());
        bundle.putInt(ARG4, ISI_code.get());
        bundle.putString(ARG5, ISI_cause.get());

        setChanged();
        notifyObservers(bundle);

        // We block until test code tells us what to do
        Bundle returnBundle = mCommandLock.get();

        ISI_priority.set(returnBundle.getInt(ARG1));
        ISI_to.set(returnBundle.getString(ARG2).getBytes());
        ISI_extra.set(returnBundle.getString(ARG3).getBytes());
        ISI_code.set(returnBundle.getInt(ARG4));
        ISI_cause.set(returnBundle.getString(ARG5).getBytes());

        return 0;
    }

    /**
     * Sends GET_LARGE_MESSAGE_HEADER, whose label names this method, and maps reply keys ARG1 to
     * ARG9 onto the outputs in parameter order. For example the file size comes from ARG5 and the
     * range bounds from ARG8 and ARG9.
     */
    public int getFileTransferHeader(int ISI_fileTransId, IntPointer ISI_type, StringPointer ISI_from, StringPointer ISI_to, StringPointer ISI_filename, IntPointer ISI_fileSize, StringPointer ISI_contentType, StringPointer ISI_description, IntPointer ISI_rangeStart, IntPointer ISI_rangeEnd, StringPointer ISI_extra) {
        D2Log.i(TAG, "ISI_getFileTransferHeader() called");

        final Bundle bundle = new Bundle();
        bundle.putInt(METHOD_TYPE, IsiMethodType.GET_LARGE_MESSAGE_HEADER.mId);
        bundle.putInt(ARG0, ISI_fileTransId);

        setChanged();
        notifyObservers(bundle);

        // wait for test to return
        Bundle returnBundle = mCommandLock.get();

        D2Log.i(TAG, "ISI_getFileTransferHeader() released");

        ISI_type.set(returnBundle.getInt(ARG1));
        ISI_from.set(returnBundle.getString(ARG2).getBytes());
        ISI_to.set(returnBundle.getString(ARG3).getBytes());
        ISI_filename.set(returnBundle.getString(ARG4).getBytes());
        ISI_fileSize.set(returnBundle.getInt(ARG5));
        ISI_contentType.set(returnBundle.getString(ARG6).getBytes());
        ISI_description.set(returnBundle.getString(ARG7).getBytes());
        ISI_rangeStart.set(returnBundle.getInt(ARG8));
        ISI_rangeEnd.set(returnBundle.getInt(ARG9));

        D2Log.i(TAG, "ISI_getFileTransferHeader() returning RETURN_OK");

        return 0;
    }

    /**
     * ARG0 is left out of the request; the reply fills it with the new transfer id. ARG1 to ARG11
     * hold the service and file details. The reply's RETURN_VALUE becomes the return code, or 0
     * when it is absent.
     */
    public int sendLargeMessage(IntPointer ISI_fileTransId, int ISI_service, String ISI_from, String ISI_to, String ISI_fileName, int ISI_fileSize, int ISI_mimeChunkSize, int ISI_maxBodySize, int ISI_mimePriority, int ISI_transferMode, String ISI_contentType, int ISI_userCoding, String ISI_extra) {
        D2Log.i(TAG, "ISI_sendLargeMessage");


        final Bundle bundle = new Bundle();
        bundle.putInt(METHOD_TYPE, IsiMethodType.SEND_LARGE_MESSAGE.mId);
        bundle.putInt(ARG1, ISI_service);
        bundle.putString(ARG2, ISI_from);
        bundle.putString(ARG3, ISI_to);
        bundle.putString(ARG4, ISI_fileName);
        bundle.putInt(ARG5, ISI_fileSize);
        bundle.putInt(ARG6, ISI_mimeChunkSize);
        bundle.putInt(ARG7, ISI_maxBodySize);
        bundle.putInt(ARG8, ISI_mimePriority);
        bundle.putInt(ARG9, ISI_transferMode);
        bundle.putString(ARG10, ISI_contentType);
        bundle.putInt(ARG11, ISI_userCoding);

        setChanged();
        notifyObservers(bundle);

        Bundle returnBundle = mCommandLock.get();

        ISI_fileTransId.set(returnBundle.getInt(ARG0));

        int ret = returnBundle.getInt(RETURN_VALUE, 0);

        D2Log.i(TAG, "ISI_sendLargeMessage returning " + ret);

        return ret;
    }

    /**
     * Same layout as sendLargeMessage with more fields under ARG1 to ARG15; the id comes back
     * under ARG0 and the return code under RETURN_VALUE.
     */
    public int sendFile(IntPointer ISI_fileTransId, int ISI_service, String ISI_from, String ISI_to, String ISI_fileUri, String ISI_contentType, int ISI_fileSize, int ISI_mimeChunkSize, int ISI_maxBodySize, int ISI_mimePriority, int ISI_transferMode, String ISI_description, String ISI_disposition, int ISI_retryCount, int ISI_rangeStart, int ISI_rangeEnd, String ISI_extra) {
        D2Log.i(TAG, "ISI_sendFile");


        final Bundle bundle = new Bundle();
        bundle.putInt(METHOD_TYPE, IsiMethodType.SEND_FILE.mId);
        bundle.putInt(ARG1, ISI_service);
        bundle.putString(ARG2, ISI_from);
        bundle.putString(ARG3, ISI_to);
        bundle.putString(ARG4, ISI_fileUri);
        bundle.putString(ARG5, ISI_contentType);
        bundle.putInt(ARG6, ISI_fileSize);
        bundle.putInt(ARG7, ISI_mimeChunkSize);
        bundle.putInt(ARG8, ISI_maxBodySize);
        bundle.putInt(ARG9, ISI_mimePriority);
        bundle.putInt(ARG10, ISI_transferMode);
        bundle.putString(ARG11, ISI_description);
        bundle.putString(ARG12, ISI_disposition);
        bundle.putInt(ARG13, ISI_retryCount);
        bundle.putInt(ARG14, ISI_rangeStart);
        bundle.putInt(ARG15, ISI_rangeEnd);

        setChanged();
        notifyObservers(bundle);

        Bundle returnBundle = mCommandLock.get();

        ISI_fileTransId.set(returnBundle.getInt(ARG0));

        int ret = returnBundle.getInt(RETURN_VALUE, 0);

        D2Log.i(TAG, "ISI_sendFile returning " + ret);

        return ret;
    }

    /**
     * Follows sendFile's pattern with ARG1 to ARG13, but the keys are shifted: content type is
     * ARG11 here and ARG5 in sendFile, so observers must switch on the method type before reading.
     */
    public int retrieveFile(IntPointer ISI_fileTransId, int ISI_service, String ISI_from, String ISI_to, String ISI_fileUri, String ISI_fileName, int ISI_fileSize, int ISI_mimeChunkSize, int ISI_maxBodySize, int ISI_mimePriority, int ISI_transferMode, String ISI_contentType, int ISI_userCoding, int ISI_rangeStart, String ISI_extra) {
        D2Log.i(TAG, "ISI_retrieveFile");


        final Bundle bundle = new Bundle();
        bundle.putInt(METHOD_TYPE, IsiMethodType.RETRIEVE_FILE.mId);
        bundle.putInt(ARG1, ISI_service);
        bundle.putString(ARG2, ISI_from);
        bundle.putString(ARG3, ISI_to);
        bundle.putString(ARG4, ISI_fileUri);
        bundle.putString(ARG5, ISI_fileName);
        bundle.putInt(ARG6, ISI_fileSize);
        bundle.putInt(ARG7, ISI_mimeChunkSize);
        bundle.putInt(ARG8, ISI_maxBodySize);
        bundle.putInt(ARG9, ISI_mimePriority);
        bundle.putInt(ARG10, ISI_transferMode);
        bundle.putString(ARG11, ISI_contentType);
        bundle.putInt(ARG12, ISI_userCoding);
        bundle.putInt(ARG13, ISI_rangeStart);

        setChanged();
        notifyObservers(bundle);

        Bundle returnBundle = mCommandLock.get();

        ISI_fileTransId.set(returnBundle.getInt(ARG0));

        int ret = returnBundle.getInt(RETURN_VALUE, 0);

        D2Log.i(TAG, "ISI_retrieveFile returning " + ret);

        return ret;
    }


    /**
     * The reply supplies the name as a string under ARG1, the path under ARG2 and the type as an
     * int under ARG3.
     */
    public int getFileHeader(int ISI_fileId, StringPointer ISI_filename, StringPointer ISI_filePath, IntPointer ISI_filetype) {
        D2Log.i(TAG, "ISI_getFileHeader");


        final Bundle bundle = new Bundle();
        bundle.putInt(METHOD_TYPE, IsiMethodType.GET_FILE_HEADER.mId);
        bundle.putInt(ARG0, ISI_fileId);

        setChanged();
        notifyObservers(bundle);

        Bundle returnBundle = mCommandLock.get();

        ISI_filename.set(returnBundle.getString(ARG1).getBytes());
        ISI_filePath.set(returnBundle.getString(ARG2).getBytes());
        ISI_filetype.set(returnBundle.getInt(ARG3));

        D2Log.i(TAG, "ISI_getFileHeader Done");

        return 0;
    }

    /**
     * Copies seven values from reply keys ARG1 to ARG7. The name and description are strings; the
     * transfer counts, status, speed and time estimate are ints.
     */
    public int readFileProgress(int ISI_fileId, StringPointer ISI_filename, IntPointer ISI_transferred, IntPointer ISI_total, IntPointer ISI_status, StringPointer ISI_description, IntPointer ISI_speed, IntPointer ISI_etaSec, StringPointer ISI_extra) {
        D2Log.i(TAG, "ISI_readFileProgress");


        final Bundle bundle = new Bundle();
        bundle.putInt(METHOD_TYPE, IsiMethodType.READ_FILE_PROGRESS.mId);
        bundle.putInt(ARG0, ISI_fileId);

        setChanged();
        notifyObservers(bundle);

        Bundle returnBundle = mCommandLock.get();

        ISI_filename.set(returnBundle.getString(ARG1).getBytes());
        ISI_transferred.set(returnBundle.getInt(ARG2));
        ISI_total.set(returnBundle.getInt(ARG3));
        ISI_status.set(returnBundle.getInt(ARG4));
        ISI_description.set(returnBundle.getString(ARG5).getBytes());
        ISI_speed.set(returnBundle.getInt(ARG6));
        ISI_etaSec.set(returnBundle.getInt(ARG7));

        D2Log.i(TAG, "ISI_readFileProgress Done");

        return 0;
    }

    /**
     * Sends ACKNOWLEDGE_FILE and waits for a reply that is only a release signal; returns 0.
     */
    public int acknowledgeFile(int ISI_fileId) {
        D2Log.i(TAG, "ISI_acknowledgeFile");


        final Bundle bundle = new Bundle();
        bundle.putInt(METHOD_TYPE, IsiMethodType.ACKNOWLEDGE_FILE.mId);
        bundle.putInt(ARG0, ISI_fileId);

        setChanged();
        notifyObservers(bundle);

        mCommandLock.get();


        D2Log.i(TAG, "ISI_acknowledgeFile Done");

        return 0;
    }

    /**
     * Forwards the new file URI and coding under ARG1 and ARG2 and waits; the reply is not read.
     */
    public int updateFile(int ISI_fileId, String ISI_fileUri, int ISI_userCoding) {
        D2Log.i(TAG, "ISI_updateFile");


        final Bundle bundle = new Bundle();
        bundle.putInt(METHOD_TYPE, IsiMethodType.UPDATE_FILE.mId);
        bundle.putInt(ARG0, ISI_fileId);
        bundle.putString(ARG1, ISI_fileUri);
        bundle.putInt(ARG2, ISI_userCoding);

        setChanged();
        notifyObservers(bundle);

        mCommandLock.get();


        D2Log.i(TAG, "ISI_updateFile Done");

        return 0;
    }

    /**
     * Same request-and-wait shape as acknowledgeFile, with ACCEPT_FILE.
     */
    public int acceptFile(int ISI_fileId) {
        D2Log.i(TAG, "ISI_acceptFile");


        final Bundle bundle = new Bundle();
        bundle.putInt(METHOD_TYPE, IsiMethodType.ACCEPT_FILE.mId);
        bundle.putInt(ARG0, ISI_fileId);

        setChanged();
        notifyObservers(bundle);

        mCommandLock.get();


        D2Log.i(TAG, "ISI_acceptFile Done");

        return 0;
    }

    /**
     * The reason string travels under ARG1; nothing from the reply is used.
     */
    public int rejectFile(int ISI_fileId, String ISI_reason) {
        D2Log.i(TAG, "ISI_rejectFile");


        final Bundle bundle = new Bundle();
        bundle.putInt(METHOD_TYPE, IsiMethodType.REJECT_FILE.mId);
        bundle.putInt(ARG0, ISI_fileId);
        bundle.putString(ARG1, ISI_reason);

        setChanged();
        notifyObservers(bundle);

        mCommandLock.get();


        D2Log.i(TAG, "ISI_rejectFile Done");

        return 0;
    }

    /**
     * Mirrors rejectFile with CANCEL_FILE; it logs the id at debug level on entry.
     */
    public int cancelFile(int ISI_fileId, String ISI_reason) {
	    D2Log.d(TAG, "ISI_cancelFile " + ISI_fileId);


        final Bundle bundle = new Bundle();
        bundle.putInt(METHOD_TYPE, IsiMethodType.CANCEL_FILE.mId);
        bundle.putInt(ARG0, ISI_fileId);
        bundle.putString(ARG1, ISI_reason);

        setChanged();
        notifyObservers(bundle);

        mCommandLock.get();


        D2Log.i(TAG, "ISI_cancelFile Done");

        return 0;
    }

    /**
     * None of the four string outputs are written before this returns 1.
     */
    public int readContact(int ISI_contactId, StringPointer ISI_name, StringPointer ISI_address, StringPointer ISI_type, StringPointer ISI_category, int ISI_action) {
        D2Log.e(TAG, "Unsupported Method: " + "readContact");
        return 1;
    }

    public int addContact(IntPointer ISI_contactId, int ISI_serviceId, String ISI_name, String ISI_address, String ISI_category) {
        D2Log.e(TAG, "Unsupported Method: " + "addContact");
        return 1;
    }

    /**
     * The first of two removeContact overloads; the four-argument one further down is also a stub.
     */
    public int removeContact(IntPointer ISI_contactId, int ISI_serviceId, String ISI_name, String ISI_address, String ISI_category) {
        D2Log.e(TAG, "Unsupported Method: " + "removeContact");
        return 1;
    }

    /**
     * The subscription id pointer is left unchanged.
     */
    public int sendPresence(IntPointer ISI_subscriptionId, int ISI_serviceId, String ISI_presenceInfo, String ISI_presenceDetails) {
        D2Log.e(TAG, "Unsupported Method: " + "sendPresence");
        return 1;
    }

    /**
     * The request holds the service id under ARG0 and the action under ARG4, so the reply can use
     * ARG1 to ARG3 for id, address and presence. Returns 18.
     */
    public int readPresence(int ISI_serviceId, IntPointer ISI_id, StringPointer ISI_address, StringPointer ISI_presense, int ISI_action) {
        D2Log.d(TAG, "readPresence");

        final Bundle bundle = new Bundle();
        bundle.putInt(METHOD_TYPE, IsiMethodType.READ_PRESENCE.mId);
        bundle.putInt(ARG0, ISI_serviceId);
        bundle.putInt(ARG4, ISI_action);

        setChanged();
        notifyObservers(bundle);
        Bundle returnBundle = mCommandLock.get();

        ISI_id.set(returnBundle.getInt(ARG1));
        ISI_address.set(returnBundle.getString(ARG2).getBytes());
        ISI_presense.set(returnBundle.getString(ARG3).getBytes());


        D2Log.d(TAG, "readPresence Done");

        return 18;
    }

    /**
     * Sends SEND_CAPABILITIES with service, target and source under ARG1 to ARG3. The reply's ARG0
     * becomes the capability request id.
     */
    public int requestCapabilites(IntPointer ISI_capRequestId, int ISI_serviceId, String ISI_toUri, String ISI_fromUri, int ISI_action) {
        D2Log.d(TAG, "sendCapabilities() " + ISI_fromUri);

        final Bundle bundle = new Bundle();
        bundle.putInt(METHOD_TYPE, IsiMethodType.SEND_CAPABILITIES.mId);
        bundle.putInt(ARG1, ISI_serviceId);
        bundle.putString(ARG2, ISI_toUri);
        bundle.putString(ARG3, ISI_fromUri);


        setChanged();
        notifyObservers(bundle);

        D2Log.d(TAG, "sendCapabilites done notifying - will wait until lock is obtained which is provided by sendCapabilitesWait call");

        // Wait until the test framework releases the lock
        final Bundle returnBundle =  mCommandLock.get();
        ISI_capRequestId.set(returnBundle.getInt(ARG0));

        D2Log.d(TAG, "sendCapabilites() returning RETURN_OK");

        return 0;
    }

    /**
     * Echoes revision, description and feature tag under the keys the reply is read from. The
     * reply must hold strings under ARG2 and ARG3, and its ARG1 replaces the revision id.
     */
    public int readCapabilities(int ISI_capRequestId, IntPointer ISI_capRevisionId, StringPointer ISI_serviceDescription, StringPointer ISI_featureTag, int ISI_disposition) {
        D2Log.d(TAG, "readCapabilities()");

        final Bundle bundle = new Bundle();
        bundle.putInt(METHOD_TYPE, IsiMethodType.READ_CAPABILITIES.mId);
        bundle.putInt(ARG0, ISI_capRequestId);
        bundle.putInt(ARG1, ISI_capRevisionId.get());
        bundle.putString(ARG2, ISI_serviceDescription.get());
        bundle.putString(ARG3, ISI_featureTag.get());
        bundle.putInt(ARG4, ISI_disposition);

        setChanged();
        notifyObservers(bundle);
        D2Log.d(TAG, "readCapabilities done notifying - waiting...");

        // Wait for the lock from the test framework
        final Bundle bundleAfterWait =  mCommandLock.get();

        D2Log.d(TAG, "readCapabilities obtained the lock and is free to continue...");

        ISI_capRevisionId.set(bundleAfterWait.getInt(ARG1));
        ISI_serviceDescription.set(bundleAfterWait.getString(ARG2).getBytes());
        ISI_featureTag.set(bundleAfterWait.getString(ARG3).getBytes());

        D2Log.d(TAG, "readCapabilities() returning RETURN_DONE (" + ISI_capRequestId + ":" + ISI_capRevisionId.get() + ":" + ISI_serviceDescription.get() + ":" + ISI_featureTag.get() + ")");

        return 18;
    }

    /**
     * Sends SET_CAPABILITIES with the capabilities string under ARG1 and blocks until any reply;
     * returns 0.
     */
    public int serviceSetCapabilites(int ISI_serviceId, String ISI_capabilities) {
        D2Log.d(TAG, "setCapabilities()");
        final Bundle bundle = new Bundle();
        bundle.putInt(METHOD_TYPE, IsiMethodType.SET_CAPABILITIES.mId);
        bundle.putInt(ARG0, ISI_serviceId);
        bundle.putString(ARG1, ISI_capabilities);

        setChanged();
        notifyObservers(bundle);

        mCommandLock.get();
        return 0;
    }

    /**
     * The handoff info pointer is not written.
     */
    public int getCallHandoff(int ISI_callId, StringPointer ISI_handoffInfo) {
        D2Log.e(TAG, "Unsupported Method: " + "getCallHandoff");
        return 1;
    }

    /**
     * Sends the source call id and target address as ARG0 and ARG1 and waits; the reply's contents
     * are ignored.
     */
    public int blindTransferCall(int ISI_fromCallId, String ISI_toAddr) {
        D2Log.d(TAG, "blindTransferCall");

        final Bundle bundle = new Bundle();
        bundle.putInt(METHOD_TYPE, IsiMethodType.BLIND_TRANSFER_CALL.mId);
        bundle.putInt(ARG0, ISI_fromCallId);
        bundle.putString(ARG1, ISI_toAddr);

        setChanged();
        notifyObservers(bundle);

        mCommandLock.get();

        D2Log.d(TAG,"blindTransferCall Done");

        return 0;
    }

    /**
     * Both call ids are ints here, under ARG0 and ARG1, unlike the blind and attended transfers,
     * which send an address string under ARG1.
     */
    public int consultativeTransferCall(int ISI_fromCallId, int ISI_toCallId) {
        D2Log.d(TAG, "consultativeTransferCall");

        final Bundle bundle = new Bundle();
        bundle.putInt(METHOD_TYPE, IsiMethodType.CONSULTATIVE_TRANSFER_CALL.mId);
        bundle.putInt(ARG0, ISI_fromCallId);
        bundle.putInt(ARG1, ISI_toCallId);

        setChanged();
        notifyObservers(bundle);

        mCommandLock.get();

        D2Log.d(TAG,"consultativeTransferCall Done");

        return 0;
    }


    /**
     * Releases a waiting consultativeTransferCall, or whichever call holds the command lock wait.
     */
    public void setConsultativeTransferCall(final Bundle bundle) {
        D2Log.d(TAG, "setConsultativeTransferCall - releasing waiter");
        // Release waiter
        mCommandLock.put(bundle);
    }

    /**
     * Same key layout as blindTransferCall but with ATTENDED_TRANSFER_CALL, so observers can tell
     * the two transfer kinds apart.
     */
    public int attendedTransferCall(int ISI_fromCallId, String ISI_toAddr) {
        D2Log.d(TAG, "attendedTransferCall");

        final Bundle bundle = new Bundle();
        bundle.putInt(METHOD_TYPE, IsiMethodType.ATTENDED_TRANSFER_CALL.mId);
        bundle.putInt(ARG0, ISI_fromCallId);
        bundle.putString(ARG1, ISI_toAddr);

        setChanged();
        notifyObservers(bundle);

        mCommandLock.get();

        D2Log.d(TAG,"attendedTransferCall Done");

        return 0;
    }

    /**
     * The conference and presence-subscription calls that follow are stubs: they log, leave output
     * pointers untouched and return 1.
     */
    public int startConfCall(IntPointer ISI_confCallId, int ISI_callId1, int ISI_callId2) {
        D2Log.e(TAG, "Unsupported Method: " + "startConfCall");
        return 1;
    }

    public int removeCallFromConf(int ISI_confCallId, int ISI_callId) {
        D2Log.e(TAG, "Unsupported Method: " + "removeCallFromConf");
        return 1;
    }

    public int addCallToConf(int ISI_confCallId, int ISI_callId) {
        D2Log.e(TAG, "Unsupported Method: " + "addCallToConf");
        return 1;

    }

    public int subscribeToPresence(IntPointer ISI_subscriptionId, int ISI_serviceId, String ISI_presenceProvider) {
        D2Log.e(TAG, "Unsupported Method: " + "subscribeToPresence");
        return 1;
    }

    public int unsubscribeFromPresence(IntPointer ISI_subscriptionId, int ISI_serviceId, String ISI_presenceProvider) {
        D2Log.e(TAG, "Unsupported Method: " + "unsubscribeFromPresence");
        return 1;
    }

    public int allowSubscriptionToPresence(IntPointer ISI_subscriptionId, int ISI_serviceId, String ISI_presenceProvider) {
        D2Log.e(TAG, "Unsupported Method: " + "allowSubscriptionToPresence");
        return 1;
    }

    public int denySubscriptionToPresence(IntPointer ISI_subscriptionId, int ISI_serviceId, String ISI_presenceProvider) {
        D2Log.e(TAG, "Unsupported Method: " + "denySubscriptionToPresence");
        return 1;
    }

    public int readSubscribeToPresenceRequest(int ISI_serviceId, StringPointer ISI_presenceProvider) {
        D2Log.e(TAG, "Unsupported Method: " + "readSubscribeToPresenceRequest");
        return 1;
    }

    public int readSubscriptionToPresenceResponse(int ISI_serviceId, StringPointer ISI_presenceProvider, IntPointer ISI_subscriptionStatus) {
        D2Log.e(TAG, "Unsupported Method: " + "readSubscriptionToPresenceResponse");
        return 1;
    }

    /**
     * Sends the current session type under ARG1 and replaces it with the reply's ARG1, so a reply
     * without ARG1 resets it to 0.
     */
    public int getCallSessionType(int ISI_callId, IntPointer ISI_sessionType) {
        D2Log.d(TAG, "ISI_getCallSessionType" );

        final Bundle bundle = new Bundle();
        bundle.putInt(METHOD_TYPE, IsiMethodType.GET_CALL_SESSION_TYPE.mId);
        bundle.putInt(ARG0, ISI_callId);
        bundle.putInt(ARG1, ISI_sessionType.get());

        setChanged();
        notifyObservers(bundle);

        Bundle returnBundle = mCommandLock.get();

        ISI_sessionType.set(returnBundle.getInt(ARG1));

        D2Log.d(TAG, "ISI_getCallSessionType Done");

        return 0;
    }

    /**
     * Reply for getCallSessionType; put ARG1 in the bundle to set the session type.
     */
    public void setGetCallSessionType(final Bundle bundle) {
        D2Log.d(TAG, "setCallSessionType - releasing waiter");
        // Release waiter
        mCommandLock.put(bundle);
    }

    /**
     * Forwards the new call type string under ARG1 and blocks until any reply.
     */
    public int updateCallSession(int ISI_callId, String ISI_callType) {
        final Bundle bundle = new Bundle();
        bundle.putInt(METHOD_TYPE, IsiMethodType.UPDATE_CALL_SESSION.mId);
        bundle.putInt(ARG0, ISI_callId);
        bundle.putString(ARG1, ISI_callType);

        setChanged();
        notifyObservers(bundle);

        mCommandLock.get();
        return 0;
    }

    /**
     * Sends MODIFY_CALL with only the call id and waits for a release.
     */
    public int modifyCall(int ISI_callId) {
        final Bundle bundle = new Bundle();
        bundle.putInt(METHOD_TYPE, IsiMethodType.MODIFY_CALL.mId);
        bundle.putInt(ARG0, ISI_callId);

        setChanged();
        notifyObservers(bundle);

        mCommandLock.get();
        return 0;
    }

    /**
     * Same shape as modifyCall with ACCEPT_CALL_MODIFY.
     */
    public int acceptCallModify(int ISI_callId) {
        final Bundle bundle = new Bundle();
        bundle.putInt(METHOD_TYPE, IsiMethodType.ACCEPT_CALL_MODIFY.mId);
        bundle.putInt(ARG0, ISI_callId);

        setChanged();
        notifyObservers(bundle);

        mCommandLock.get();
        return 0;
    }

    /**
     * Adds the reason under ARG1 to the REJECT_CALL_MODIFY request; the reply is not read.
     */
    public int rejectCallModify(int ISI_callId, String ISI_reason) {
        final Bundle bundle = new Bundle();
        bundle.putInt(METHOD_TYPE, IsiMethodType.REJECT_CALL_MODIFY.mId);
        bundle.putInt(ARG0, ISI_callId);
        bundle.putString(ARG1, ISI_reason);

        setChanged();
        notifyObservers(bundle);

        mCommandLock.get();
        return 0;
    }

    public int serviceForwardCalls(IntPointer ISI_serviceId, int ISI_MessageId, int ISI_forwardType, int ISI_reason, String ISI_forwardTo, int ISI_timeout) {
        D2Log.e(TAG, "Unsupported Method: " + "serviceForwardCalls");
        return 1;
    }

    public int fmcInitiateCall(IntPointer ISI_callId, int ISI_serviceId, String ISI_callerId, String ISI_toUri, int ISI_quality, int ISI_privacy, int ISI_timeout) {
        D2Log.e(TAG, "Unsupported Method: " + "fmcInitiateCall");
        return 1;
    }

    /**
     * Direction goes out under ARG1 and the current session id under ARG2. Only ARG2 of the reply
     * is read back, into ISI_sessionId.
     */
    public int getCallSessionDirection(int ISI_callId, int ISI_sessionDirection, IntPointer ISI_sessionId) {
        D2Log.i(TAG, "ISI_getCallSessionDirection");
        final Bundle bundle = new Bundle();
        bundle.putInt(METHOD_TYPE, IsiMethodType.GET_CALL_SESSION_DIRECTION.mId);
        bundle.putInt(ARG0, ISI_callId);
        bundle.putInt(ARG1, ISI_sessionDirection);
        bundle.putInt(ARG2, ISI_sessionId.get());

        setChanged();
        notifyObservers(bundle);
        D2Log.i(TAG, "ISI_getCallSessionDirection notification complete");

        Bundle returnBundle = mCommandLock.get();

        ISI_sessionId.set(returnBundle.getInt(ARG2));

        D2Log.e(TAG, "ISI_getCallSessionDirection Done");

        return 0;
    }

    /**
     * Reply for getCallSessionDirection; its ARG2 becomes the session id.
     */
    public void setGetCallSessionDirection(final Bundle bundle) {
        D2Log.d(TAG, "setGetCallSessionDirection - releasing waiter");
        // Release waiter
        mCommandLock.put(bundle);
    }

    /**
     * Tone generation and stopping are not supported and return 1.
     */
    public int generateTone(int ISI_callId, int ISI_tone, int duration) {
        D2Log.e(TAG, "Unsupported Method: " + "generateTone");
        return 1;
    }

    public int stopTone(int ISI_callId) {
        D2Log.e(TAG, "Unsupported Method: " + "stopTone");
        return 1;
    }

    /**
     * Four-argument removeContact overload; like the other overload it only logs and returns 1.
     */
    public int removeContact(IntPointer ISI_contactId, int ISI_serviceId, String ISI_name, String ISI_handle) {
        D2Log.e(TAG, "Unsupported Method: " + "removeContact");
        return 1;
    }

    /**
     * Returns 0, but observers are not told and the nickname is not stored.
     */
    public int setChatNickname(int ISI_serviceId, String ISI_newChatNick) {
        D2Log.i(TAG, "service("+ISI_serviceId+") has set the chat nickname to " + ISI_newChatNick);
        D2Log.e(TAG, "HOWEVER, there is no notifaction to the test framework about this.");
        return 0;
    }

    public int initiateGroupChat(IntPointer ISI_groupChatId, int ISI_serviceId, String ISI_chatroomName, String ISI_chatroomSubject, String ISI_participants, int ISI_capabilities, String ISI_serverAddr) {
        D2Log.e(TAG, "Unsupported Method: " + "initiateGroupChat");
        return 1;
    }

    /**
     * ARG0 is left for the reply, which returns the group chat id. Service, subject, participants,
     * access point and capabilities take ARG1 to ARG5.
     */
    public int initiateGroupChatAdhoc(IntPointer ISI_groupChatId, int ISI_serviceId, String ISI_subject, String ISI_participants, String ISI_accessPoint, int ISI_capabilities, String ISI_serverAddr) {
        D2Log.i(TAG, "ISI_initiateGroupChatAdhoc called");
        final Bundle bundle = new Bundle();
        bundle.putInt(METHOD_TYPE, IsiMethodType.INITIATE_GROUP_CHAT_ADHOC.mId);
        bundle.putInt(ARG1, ISI_serviceId);
        bundle.putString(ARG2, ISI_subject);
        bundle.putString(ARG3, ISI_participants);
        bundle.putString(ARG4, ISI_accessPoint);
        bundle.putInt(ARG5, ISI_capabilities);

        setChanged();
        notifyObservers(bundle);
        Bundle returnBundle = mCommandLock.get();
        ISI_groupChatId.set(returnBundle.getInt(ARG0));

        D2Log.e(TAG, "ISI_initiateGroupChatAdhoc Done");

        return 0;
    }

    /**
     * Same reply contract as initiateGroupChatAdhoc: the new chat id comes back under ARG0, and 0
     * is returned whatever the reply holds.
     */
    public int initiateChat(IntPointer ISI_chatId, int ISI_serviceId, String ISI_from, String ISI_to, String ISI_subject, int ISI_capabilities, String ISI_extra, int ISI_bodyType, String ISI_body) {
        D2Log.i(TAG, "ISI_initateChat called");

        final Bundle bundle = new Bundle();
        bundle.putInt(METHOD_TYPE, IsiMethodType.INITIATE_CHAT.mId);
        bundle.putInt(ARG1, ISI_serviceId);
        bundle.putString(ARG2, ISI_from);
        bundle.putString(ARG3, ISI_to);
        bundle.putString(ARG4, ISI_subject);
        bundle.putInt(ARG5, ISI_capabilities);
        bundle.putString(ARG6, ISI_extra);
        bundle.putInt(ARG7, ISI_bodyType);

        setChanged();
        notifyObservers(bundle);

        Bundle returnBundle = mCommandLock.get();

        ISI_chatId.set(returnBundle.getInt(ARG0));

        D2Log.e(TAG, "ISI_initateChat Done");

        return 0;
    }

    /**
     * Sends ACCEPT_CHAT with the id and waits for a release; returns 0.
     */
    public int acceptChat(int ISI_chatId) {
        D2Log.i(TAG, "ISI_acceptChat called");

        final Bundle bundle = new Bundle();
        bundle.putInt(METHOD_TYPE, IsiMethodType.ACCEPT_CHAT.mId);
        bundle.putInt(ARG0, ISI_chatId);

        setChanged();
        notifyObservers(bundle);

        mCommandLock.get();

        return 0;
    }

    /**
     * Adds the reason under ARG1; the reply only releases the wait.
     */
    public int rejectChat(int ISI_chatId, String ISI_reason) {
        D2Log.i(TAG, "ISI_rejectChat");

        final Bundle bundle = new Bundle();
        bundle.putInt(METHOD_TYPE, IsiMethodType.REJECT_CHAT.mId);
        bundle.putInt(ARG0, ISI_chatId);
        bundle.putString(ARG1, ISI_reason);

        setChanged();
        notifyObservers(bundle);

        mCommandLock.get();

        return 0;
    }

    /**
     * Sends ACKNOWLEDGE_CHAT and waits; the reply's contents are not read.
     */
    public int acknowledgeChat(int ISI_chatId) {
        D2Log.i(TAG, "ISI_acknowledgeChat");

        final Bundle bundle = new Bundle();
        bundle.putInt(METHOD_TYPE, IsiMethodType.ACKNOWLEDGE_CHAT.mId);
        bundle.putInt(ARG0, ISI_chatId);

        setChanged();
        notifyObservers(bundle);

        mCommandLock.get();

        return 0;
    }

    /**
     * Sends DISCONNECT_CHAT and blocks until any reply.
     */
    public int disconnectChat(int ISI_chatId) {
        D2Log.i(TAG, "ISI_disconnectChat");

        final Bundle bundle = new Bundle();
        bundle.putInt(METHOD_TYPE, IsiMethodType.DISCONNECT_CHAT.mId);
        bundle.putInt(ARG0, ISI_chatId);

        setChanged();
        notifyObservers(bundle);

        mCommandLock.get();

        return 0;
    }

    /**
     * The reply gives from under ARG1, to under ARG2 and the type as an int under ARG3.
     */
    public int getChatHeader(int ISI_chatId, StringPointer ISI_from, StringPointer ISI_to, IntPointer ISI_type, StringPointer ISI_extra) {
        D2Log.i(TAG, "ISI_getChatHeader");

        final Bundle bundle = new Bundle();
        bundle.putInt(METHOD_TYPE, IsiMethodType.GET_CHAT_HEADER.mId);
        bundle.putInt(ARG0, ISI_chatId);

        setChanged();
        notifyObservers(bundle);

        // Wait for the lock from the test framework
        Bundle returnBundle =  mCommandLock.get();
        D2Log.i(TAG, "ISI_getChatHeader obtained the lock and is free to continue...");

        ISI_from.set(returnBundle.getString(ARG1).getBytes());
        ISI_to.set(returnBundle.getString(ARG2).getBytes());
        ISI_type.set(returnBundle.getInt(ARG3));

        D2Log.i(TAG, "ISI_getChatHeader() returning RETURN_OK");

        return 0;
    }

    /**
     * The reply's ARG1 to ARG3 become name, access point and server address, all read as strings.
     */
    public int getGroupChatHeader(int ISI_groupChatId, StringPointer ISI_groupChatName, StringPointer ISI_groupChatAccessPoint, StringPointer ISI_serverAddr, StringPointer ISI_extra) {
        D2Log.i(TAG, "ISI_getGroupChatHeader");

        final Bundle bundle = new Bundle();
        bundle.putInt(METHOD_TYPE, IsiMethodType.GET_GROUP_CHAT_HEADER.mId);
        bundle.putInt(ARG0, ISI_groupChatId);

        setChanged();
        notifyObservers(bundle);

        // Wait for the lock from the test framework
        final Bundle returnBundle =  mCommandLock.get();
        D2Log.i(TAG, "ISI_getGroupChatHeader obtained the lock and is free to continue...");

        ISI_groupChatName.set(returnBundle.getString(ARG1).getBytes());
        ISI_groupChatAccessPoint.set(returnBundle.getString(ARG2).getBytes());
        ISI_serverAddr.set(returnBundle.getString(ARG3).getBytes());

        D2Log.i(TAG, "ISI_getGroupChatHeader() returning RETURN_OK");

        return 0;
    }

    /**
     * Same key layout as readPresence: the request uses ARG0 and ARG4 and the reply ARG1 to ARG3.
     * Returns 18.
     */
    public int readGroupChatPresence(int ISI_serviceId, IntPointer ISI_id, StringPointer ISI_address, StringPointer ISI_presense, int ISI_action) {
        D2Log.i(TAG, "ISI_readGroupChatPresence");

        final Bundle bundle = new Bundle();
        bundle.putInt(METHOD_TYPE, IsiMethodType.READ_GROUP_CHAT_PRESENCE.mId);
        bundle.putInt(ARG0, ISI_serviceId);
        bundle.putInt(ARG4, ISI_action);

        setChanged();
        notifyObservers(bundle);

        // Wait for the lock from the test framework
        Bundle returnBundle =  mCommandLock.get();
        D2Log.i(TAG, "ISI_readGroupChatPresence obtained the lock and is free to continue...");

        ISI_id.set(returnBundle.getInt(ARG1));
        ISI_address.set(returnBundle.getString(ARG2).getBytes());
        ISI_presense.set(returnBundle.getString(ARG3).getBytes());

        D2Log.i(TAG, "ISI_readGroupChatPresence() returning RETURN_OK");

        return 18;
    }

    /**
     * Participant and note go under ARG1 and ARG2; the reply is not read.
     */
    public int inviteGroupChat(int ISI_groupChatId, String ISI_participant, String ISI_invitationNote) {
        D2Log.i(TAG, "ISI_inviteGroupChat");

        final Bundle bundle = new Bundle();
        bundle.putInt(METHOD_TYPE, IsiMethodType.INVITE_GROUP_CHAT.mId);
        bundle.putInt(ARG0, ISI_groupChatId);
        bundle.putString(ARG1, ISI_participant);
        bundle.putString(ARG2, ISI_invitationNote);

        setChanged();
        notifyObservers(bundle);

        mCommandLock.get();

        return 0;
    }

    /**
     * Service, access point, server and capabilities go under ARG1 to ARG4, and the joined group
     * chat id comes back under ARG0.
     */
    public int joinGroupChat(IntPointer ISI_groupChatId, int ISI_serviceId, String ISI_accessPoint, String ISI_serverAddr, int ISI_capabilities, String ISI_extra) {
        D2Log.i(TAG, "ISI_joinGroupChat");

        final Bundle bundle = new Bundle();
        bundle.putInt(METHOD_TYPE, IsiMethodType.JOIN_GROUP_CHAT.mId);
        bundle.putInt(ARG1, ISI_serviceId);
        bundle.putString(ARG2, ISI_accessPoint);
        bundle.putString(ARG3, ISI_serverAddr);
        bundle.putInt(ARG4, ISI_capabilities);

        setChanged();
        notifyObservers(bundle);

        // Block waiting for bundle to be set by test framework
        Bundle returnBundle = mCommandLock.get();
        D2Log.i(TAG, "ISI_joinGroupChat obtained the lock and is free to continue...");

        ISI_groupChatId.set(returnBundle.getInt(ARG0));

        D2Log.i(TAG, "ISI_joinGroupChat() returning RETURN_OK");


        return 0;
    }

    /**
     * Same key layout as inviteGroupChat, with KICK_GROUP_CHAT.
     */
    public int kickGroupChat(int ISI_groupChatId, String ISI_targetAccessPoint, String ISI_invitationNote) {
        D2Log.i(TAG, "ISI_kickGroupChat");

        final Bundle bundle = new Bundle();
        bundle.putInt(METHOD_TYPE, IsiMethodType.KICK_GROUP_CHAT.mId);
        bundle.putInt(ARG0, ISI_groupChatId);
        bundle.putString(ARG1, ISI_targetAccessPoint);
        bundle.putString(ARG2, ISI_invitationNote);

        setChanged();
        notifyObservers(bundle);

        mCommandLock.get();

        return 0;
    }

    /**
     * Not supported; returns 1 without notifying observers.
     */
    public int destroyGroupChat(int ISI_groupChatId, String ISI_invitationNote) {
        D2Log.e(TAG, "Unsupported Method: " + "destroyGroupChat");
        return 1;
    }

    /**
     * Sends the new host under ARG1 and waits for any reply.
     */
    public int changeGroupChatHost(int ISI_groupChatId, String ISI_newHost) {
        D2Log.i(TAG, "ISI_changeGroupChatHost");

        final Bundle bundle = new Bundle();
        bundle.putInt(METHOD_TYPE, IsiMethodType.CHANGE_GROUP_CHAT_HOST.mId);
        bundle.putInt(ARG0, ISI_groupChatId);
        bundle.putString(ARG1, ISI_newHost);

        setChanged();
        notifyObservers(bundle);

        mCommandLock.get();

        return 0;
    }

    /**
     * Sends CLOSE_GROUP_CHAT with the reason under ARG1 and blocks until released.
     */
    public int closeGroupChat(int ISI_groupChatId, String ISI_reason) {
        D2Log.i(TAG, "ISI_closeGroupChat");

        final Bundle bundle = new Bundle();
        bundle.putInt(METHOD_TYPE, IsiMethodType.CLOSE_GROUP_CHAT.mId);
        bundle.putInt(ARG0, ISI_groupChatId);
        bundle.putString(ARG1, ISI_reason);

        setChanged();
        notifyObservers(bundle);

        mCommandLock.get();

        return 0;
    }

    /**
     * The new message id comes from the reply's ARG0, so an empty reply gives 0.
     */
    public int sendChatMessage(IntPointer ISI_chatMessageId, int ISI_chatId, String ISI_extra, int ISI_bodyType, String ISI_body) {
        D2Log.i(TAG, "ISI_sendChatMessage");

        final Bundle bundle = new Bundle();
        bundle.putInt(METHOD_TYPE, IsiMethodType.SEND_CHAT_MESSAGE.mId);
        bundle.putInt(ARG1, ISI_chatId);
        bundle.putString(ARG2, ISI_extra);
        bundle.putInt(ARG3, ISI_bodyType);
        bundle.putString(ARG4, ISI_body);

        setChanged();
        notifyObservers(bundle);

        // Block util test framework has sent a chat message
        Bundle returnBundle = mCommandLock.get();
        D2Log.i(TAG, "ISI_sendChatMessage obtained the lock and is free to continue...");

        // Return message id
        ISI_chatMessageId.set(returnBundle.getInt(ARG0));

        D2Log.i(TAG, "ISI_sendChatMessage() returning RETURN_OK");

        return 0;
    }

    /**
     * Code and reason go under ARG2 and ARG3; the reply's ARG0 becomes the report id.
     */
    public int sendChatMessageReport(IntPointer ISI_chatMessageId, int ISI_chatId, int ISI_code, String ISI_reason) {
        D2Log.i(TAG, "ISI_sendChatMessageReport");

        final Bundle bundle = new Bundle();
        bundle.putInt(METHOD_TYPE, IsiMethodType.SEND_CHAT_MESSAGE_REPORT.mId);
        bundle.putInt(ARG1, ISI_chatId);
        bundle.putInt(ARG2, ISI_code);
        bundle.putString(ARG3, ISI_reason);

        setChanged();
        notifyObservers(bundle);

        // Block util test framework has sent a chat message report
        Bundle returnBundle = mCommandLock.get();
        D2Log.i(TAG, "ISI_sendChatMessageReport obtained the lock and is free to continue...");

        // Return message id
        ISI_chatMessageId.set(returnBundle.getInt(ARG0));

        D2Log.i(TAG, "ISI_sendChatMessageReport() returning RETURN_OK");

        return 0;
    }

    /**
     * File sending within a chat is not supported; the message id pointer is left unchanged.
     */
    public int sendChatFile(IntPointer ISI_chatMessageId, int ISI_chatId, String ISI_filepath, String ISI_extra, int ISI_capabilities) {
        D2Log.e(TAG, "Unsupported Method: " + "sendChatFile");
        return 1;
    }

    public int sendPrivateGroupChatMessage(IntPointer ISI_chatMessageId, int ISI_chatId, String ISI_targetAccessPoint, String ISI_extra) {
        D2Log.e(TAG, "Unsupported Method: " + "sendPrivateGroupChatMessage");
        return 1;
    }

    public int sendGroupChatPresence(IntPointer ISI_chatMessageId, int ISI_chatId, String ISI_presenceNote) {
        D2Log.e(TAG, "Unsupported Method: " + "sendGroupChatPresence");
        return 1;
    }

    /**
     * The reply's ARG1 becomes the chat state; an empty reply writes 0.
     */
    public int getChatState(int ISI_chatId, IntPointer ISI_chatState) {
        D2Log.i(TAG, "ISI_getChatState");

        final Bundle bundle = new Bundle();
        bundle.putInt(METHOD_TYPE, IsiMethodType.GET_CHAT_STATE.mId);
        bundle.putInt(ARG0, ISI_chatId);

        setChanged();
        notifyObservers(bundle);

        // Wait for the lock from the test framework
        Bundle returnBundle =  mCommandLock.get();
        D2Log.i(TAG, "ISI_getChatState obtained the lock and is free to continue...");

        ISI_chatState.set(returnBundle.getInt(ARG1));

        D2Log.i(TAG, "ISI_getChatState() returning RETURN_OK");

        return 0;
    }

    /**
     * Media control is not supported and returns 1.
     */
    public int mediaControl(int ISI_callId, int ISI_mediaAction) {
        D2Log.e(TAG, "Unsupported Method: " + "mediaControl");
        return 1;
    }

    /**
     * The USSD message id pointer is not written.
     */
    public int sendUSSD(IntPointer ISI_ussdMessageId, int ISI_serviceId, String ISI_ussdString) {
        D2Log.e(TAG, "Unsupported Method: " + "sendUSSD");
        return 1;
    }

    /**
     * The log joins the temporary path directly in front of the file path, while the request keeps
     * them apart under ARG1 and ARG2.
     */
    public int serviceSetFilePath(int ISI_serviceId, String ISI_filePath, String ISI_tempFilePath) {
        D2Log.i(TAG, "service("+ISI_serviceId+") file path has been set to " + ISI_tempFilePath + ISI_filePath);

        final Bundle bundle = new Bundle();
        bundle.putInt(METHOD_TYPE, IsiMethodType.SERVICE_SET_FILE_PATH.mId);
        bundle.putInt(ARG0, ISI_serviceId);
        bundle.putString(ARG1, ISI_filePath);
        bundle.putString(ARG2, ISI_tempFilePath);

        setChanged();
        notifyObservers(bundle);

        mCommandLock.get();

        return 0;

    }

    /**
     * Unsupported; the service id pointer keeps its value.
     */
    public int getServiceAtribute(IntPointer ISI_serviceId, int ISI_serviceType, int ISI_featureType, String ISI_featureTag, String ISI_serviceDescription) {
        D2Log.e(TAG, "Unsupported Method: " + "getServiceAtribute");
        return 1;
    }

    /**
     * The challenge byte arrays are left unchanged.
     */
    public int getAkaAuthChallenge(int ISI_serviceId, byte[] ISI_rand, byte[] ISI_autn) {
        D2Log.e(TAG, "Unsupported Method: " + "getAkaAuthChallenge");
        return 1;
    }

    public int setAkaAuthResp(int ISI_serviceId, byte[] ISI_todoResp, byte[] ISI_ckResp, byte[] ISI_ikResp) {
        D2Log.e(TAG, "Unsupported Method: " + "setAkaAuthResp");
        return 1;
    }

    /**
     * Audio diagnostics are not supported and return 1.
     */
    public int diagAudioRecord(String ISI_filePath) {
        D2Log.e(TAG, "Unsupported Method: " + "diagAudioRecord");
        return 1;
    }

    public int diagAudioPlay(String ISI_filePath) {
        D2Log.e(TAG, "Unsupported Method: " + "diagAudioPlay");
        return 1;
    }

    /**
     * Sends COMPOSING_CHAT and waits; the reply is only a release signal.
     */
    public int composingChatMessage(int ISI_chatId) {
        final Bundle bundle = new Bundle();
        bundle.putInt(METHOD_TYPE, IsiMethodType.COMPOSING_CHAT.mId);
        bundle.putInt(ARG0, ISI_chatId);

        setChanged();
        notifyObservers(bundle);

        mCommandLock.get();

        return 0;
    }

    /**
     * Unsupported; none of the five pointers are written.
     */
    public int ISI_getNextService(IntPointer ISI_serviceId, IntPointer ISI_nextServiceId, IntPointer ISI_serviceType, IntPointer ISI_serviceState, IntPointer ISI_serviceFlags) {
        D2Log.e(TAG, "Unsupported Method: " + "ISI_getNextService");
        return 1;
    }
    public int ISI_setFeature(int feature) {
        D2Log.e(TAG, "Unsupported Method: " + "ISI_setFeature");
        return 1;
    }

    public int ISI_serviceGetFeature(int ISI_serviceId, IntPointer ISI_feature) {
        D2Log.e(TAG, "Unsupported Method: " + "ISI_serviceGetFeature");
        return 1;
    }


    public int ISI_setCallResourceStatus(int ISI_callId, int ISI_status) {
        D2Log.e(TAG, "Unsupported Method: " + "ISI_setCallResourceStatus");
        return 1;
    }

    public int ISI_getCallResourceStatus(int ISI_callId, IntPointer ISI_status) {
        D2Log.e(TAG, "Unsupported Method: " + "ISI_getCallResourceStatus");
        return 1;
    }


    public int ISI_getSupsrvHeader(int ISI_callId, IntPointer ISI_supsrvId, StringPointer ISI_supsrvHeader) {
        D2Log.e(TAG, "Unsupported Method: " + "ISI_getCallResourceStatus");
        return 1;
    }

    /**
     * Ignores its arguments and returns 0; getInstance, not this method, sets up the locks.
     */
    public int init(String path, String config) {
        return 0;
    }

    /**
     * Returns 0 even though nothing is stored, unlike the stubs that return 1.
     */
    public int ISI_setProvisioningData(int ISI_serviceId, String ISI_prov) {
        D2Log.e(TAG, "Unsupported Method: " + "ISI_setProvisioningData will return OK but does not set values");
        return 0;
    }


    /**
     * Logged as unsupported, yet it returns 0.
     */
    public int ISI_serviceSetInstanceId(int ISI_serviceId, String ISI_prov) {
        D2Log.e(TAG, "Unsupported Method: ISI_serviceSetInstanceId");
        return 0;
    }

    /**
     * Sends the new subject under ARG1 and blocks for any reply.
     */
    public int ISI_changeGroupChatSubject(int ISI_groupChatId, String ISI_groupChatSubject) {
        D2Log.i(TAG, "ISI_changeGroupChatSubject");

        final Bundle bundle = new Bundle();
        bundle.putInt(METHOD_TYPE, IsiMethodType.CHANGE_GROUP_CHAT_SUBJECT.mId);
        bundle.putInt(ARG0, ISI_groupChatId);
        bundle.putString(ARG1, ISI_groupChatSubject);

        setChanged();
        notifyObservers(bundle);

        mCommandLock.get();

        return 0;
    }

    /**
     * Notifies observers and returns 18 at once without waiting on the command lock, so no reply
     * is expected. A reply given anyway stays in the slot and is taken by the next blocking call.
     */
    public int readTimer(int ISI_timerId, int ISI_remainder) {
        final Bundle bundle = new Bundle();
        bundle.putInt(METHOD_TYPE, IsiMethodType.READ_TIMER.mId);
        bundle.putInt(ARG0, ISI_timerId);
        bundle.putInt(ARG1, ISI_remainder);

        setChanged();
        notifyObservers(bundle);

        return 18;
    }

    /**
     * Same notify-and-return pattern as readTimer; nothing waits for a reply.
     */
    public int timerTimeout(int ISI_timerId) {
        final Bundle bundle = new Bundle();
        bundle.putInt(METHOD_TYPE, IsiMethodType.TIMER_TIMEOUT.mId);
        bundle.putInt(ARG0, ISI_timerId);

        setChanged();
        notifyObservers(bundle);

        return 18;
    }

    /**
     * Java implementation of a lock which is used to facilitate
     * communication between two threads. At any given time one of
     * these threads will be waiting for a value to be set by the other.
     */
    private static class IsiTestLock {
        /**
         * Holds the bundle from put until get takes it.
         */
        private Bundle mBundle;
        /**
         * True from put until the matching get. put waits while it is set and get waits while it
         * is clear, so at most one bundle is pending.
         */
        private boolean mValueSet;

        /**
         * Set by unlock and never cleared, which makes get and put non-blocking for the rest of
         * the lock's life.
         */
        private boolean mReleased;

        public IsiTestLock(String name) {
            mValueSet = false;
            mReleased = false;
        }

        /**
         * Returns the pending bundle and empties the slot, waking a put waiting for room. wait
         * gives up this object's monitor while blocked, so put can enter.
         */
        synchronized Bundle get() {

            // If the lock has been released then return an empty bundle to
            // avoid deadlock - this could happen if a method type
            // is called and then the framework is asked to exit before returning
            // control to the ISI code

            if (mReleased) {
                // A new empty bundle each time, so int reads give 0 and callers such as getEvent
                // can write into it without touching shared state.
                return new Bundle();
            }

            while (!mValueSet) {
                try {
                    // An interrupt is logged and the loop checks the flag again, so the wait goes
                    // on; only a put or unlock ends it.
                    wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // Cleared before returning so the next get waits for a new put instead of returning
            // this bundle again.
            mValueSet = false;
            // Wakes one thread waiting on this monitor, such as a put waiting for the slot to
            // empty.
            notify();
            return mBundle;
        }

        /**
         * Stores one bundle for the next get, blocking while an earlier one is still pending;
         * after unlock the bundle is dropped.
         */
        synchronized void put(final Bundle bundle) {

            // Same as above, return immediately to ensure that if the lock has been unlocked
            // we're not at risk of deadlock.
            if (mReleased) {
                return;
            }

            while (mValueSet) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            mBundle = bundle;
            mValueSet = true;

            // Wakes a get blocked on the empty slot.
            notify();
        }

        /**
         * Never blocks: it only takes a value already pending or puts into an empty slot. Java
         * monitors are re-entrant, so it can call the synchronized get and put while holding the
         * lock. A second call has no further effect because get and put return at once.
         */
        synchronized void unlock() {

            // A value is pending: consume it so a blocked setter is released
            if (mValueSet) {
                get();
            } else {
                // Unblock getter
                put(new Bundle());
            }

            // Set only after the get or put above has woken the blocked thread. From then on, get
            // and put return without blocking, so ISI calls made after cleanup get empty replies.
            mReleased = true;
        }
    }

    // enumerated type for mapping of int to info about a given event in
    // the IsiJniTest takeover
    public static final class IsiMethodType implements Comparable<IsiMethodType> {
        /**
         * Next id to hand out. Having no initializer, it starts at the default 0, so
         * ALLOCATE_SERVICE gets 0, GET_EVENT 1, SERVICE_SET_SERVER 2, and so on in declaration
         * order.
         */
        private static int mNextId;
        /**
         * Must stay above the constants: static initializers run in textual order, and each
         * constant's constructor adds itself to this map, which would not yet exist if it were
         * declared after them.
         */
        private static HashMap<Integer, IsiMethodType> mEventMap = new HashMap<>();
        /**
         * Ids follow declaration order, so inserting or moving a constant renumbers every later
         * one. Bundles carry only the number, so sender and observer must use this same class.
         */
        public static final IsiMethodType ALLOCATE_SERVICE = new IsiMethodType("allocateService");
        public static final IsiMethodType GET_EVENT = new IsiMethodType("getEvent");
        public static final IsiMethodType SERVICE_SET_SERVER = new IsiMethodType("serviceSetServer");
        public static final IsiMethodType SERVICE_SET_URI = new IsiMethodType("serviceSetUri");
        public static final IsiMethodType SERVICE_SET_CALLER_ID = new IsiMethodType("serviceSetCallerId");
        public static final IsiMethodType SERVICE_SET_CREDENTIALS = new IsiMethodType("serviceSetCredentials");
        public static final IsiMethodType SERVICE_SET_FILE_PATH = new IsiMethodType("serviceSetFilePath");
        public static final IsiMethodType ADD_CODER_TO_SERVICE = new IsiMethodType("addCoderToService");
        public static final IsiMethodType REMOVE_CODER_FROM_SERVICE = new IsiMethodType("removeCoderFromService");
        public static final IsiMethodType UPDATE_CALL_SESSION = new IsiMethodType("updateCallSession");
        public static final IsiMethodType FREE_SERVICE = new IsiMethodType("freeService");
        public static final IsiMethodType ACTIVATE_SERVICE = new IsiMethodType("activateService");
        public static final IsiMethodType INITIATE_CALL = new IsiMethodType("initiateCall");
        public static final IsiMethodType INITIATE_CHAT = new IsiMethodType("initiateChat");
        public static final IsiMethodType COMPOSING_CHAT = new IsiMethodType("composingChatMessage");
        public static final IsiMethodType INITIATE_GROUP_CHAT_ADHOC = new IsiMethodType("initiateGroupChatAdhoc");
        public static final IsiMethodType INVITE_GROUP_CHAT = new IsiMethodType("inviteGroupChat");
        public static final IsiMethodType JOIN_GROUP_CHAT = new IsiMethodType("joinGroupChat");
        public static final IsiMethodType KICK_GROUP_CHAT = new IsiMethodType("kickGroupChat");
        public static final IsiMethodType CLOSE_GROUP_CHAT = new IsiMethodType("closeGroupChat");
        public static final IsiMethodType CHANGE_GROUP_CHAT_SUBJECT = new IsiMethodType("changeGroupChatSubject");
        public static final IsiMethodType CHANGE_GROUP_CHAT_HOST = new IsiMethodType("changeGroupChatHost");
        public static final IsiMethodType REJECT_CHAT = new IsiMethodType("rejectChat");
        public static final IsiMethodType DISCONNECT_CHAT = new IsiMethodType("disconnectChat");
        public static final IsiMethodType MODIFY_CALL = new IsiMethodType("modifyCall");
        public static final IsiMethodType ACCEPT_CALL_MODIFY = new IsiMethodType("acceptCallModify");
        public static final IsiMethodType REJECT_CALL_MODIFY = new IsiMethodType("rejectCallModify");
        public static final IsiMethodType TERMINATE_CALL = new IsiMethodType("terminateCall");
        public static final IsiMethodType TERMINATE_CALL_FOR_RECOVER = new IsiMethodType("terminateCallForRecover");
        public static final IsiMethodType GET_CALL_HEADER = new IsiMethodType("getCallHeader");
        public static final IsiMethodType GET_CALL_STATE = new IsiMethodType("getCallState");
        public static final IsiMethodType GET_CALL_SESSION_TYPE = new IsiMethodType("getCallSessionType");
        public static final IsiMethodType GET_CALL_SESSION_DIRECTION = new IsiMethodType("getCallSessionDirection");
        public static final IsiMethodType ACKNOWLEDGE_CHAT = new IsiMethodType("acknowledgeChat");
        public static final IsiMethodType ACCEPT_CHAT = new IsiMethodType("acceptChat");
        public static final IsiMethodType ACKNOWLEDGE_CALL = new IsiMethodType("acknowledgeCall");
        public static final IsiMethodType ACKNOWLEDGE_FILE = new IsiMethodType("acknowledgeFile");
        public static final IsiMethodType UPDATE_FILE = new IsiMethodType("updateFile");
        public static final IsiMethodType ACCEPT_FILE = new IsiMethodType("acceptFile");
        public static final IsiMethodType ACCEPT_CALL = new IsiMethodType("acceptCall");
        public static final IsiMethodType HOLD_CALL = new IsiMethodType("holdCall");
        public static final IsiMethodType RESUME_CALL = new IsiMethodType("resumeCall");
        public static final IsiMethodType REJECT_CALL = new IsiMethodType("rejectCall");
        public static final IsiMethodType FORWARD_CALL = new IsiMethodType("forwardCall");
        public static final IsiMethodType UNAVAIL_CALL = new IsiMethodType("unavailCall");
        public static final IsiMethodType REJECT_FILE = new IsiMethodType("rejectFile");
        public static final IsiMethodType CANCEL_FILE = new IsiMethodType("cancelFile");
        public static final IsiMethodType DEACTIVATE_SERVICE = new IsiMethodType("deactivateService");
        public static final IsiMethodType CONSULTATIVE_TRANSFER_CALL = new IsiMethodType("consultativeTransferCall");
        public static final IsiMethodType ATTENDED_TRANSFER_CALL = new IsiMethodType("attendedTransferCall");
        public static final IsiMethodType BLIND_TRANSFER_CALL = new IsiMethodType("blindTransferCall");
        public static final IsiMethodType READ_PRESENCE = new IsiMethodType("readPresence");
        public static final IsiMethodType READ_GROUP_CHAT_PRESENCE = new IsiMethodType("readGroupChatPresence");
        public static final IsiMethodType GET_LARGE_MESSAGE_HEADER = new IsiMethodType("getFileTransferHeader");
        public static final IsiMethodType SEND_LARGE_MESSAGE = new IsiMethodType("sendLargeMessage");
        public static final IsiMethodType SEND_FILE = new IsiMethodType("sendFile");
        public static final IsiMethodType RETRIEVE_FILE = new IsiMethodType("retrieveFile");
        public static final IsiMethodType SEND_MESSAGE = new IsiMethodType("sendMessage");
        public static final IsiMethodType SEND_CHAT_MESSAGE = new IsiMethodType("sendChatMessage");
        public static final IsiMethodType SEND_CHAT_MESSAGE_REPORT = new IsiMethodType("sendChatMessageReport");
        public static final IsiMethodType SEND_MESSAGE_REPORT = new IsiMethodType("sendMessageReport");
        public static final IsiMethodType READ_FILE_PROGRESS = new IsiMethodType("readFileProgress");
        public static final IsiMethodType READ_MESSAGE_REPORT = new IsiMethodType("readMessageReport");
        public static final IsiMethodType GET_MESSAGE_HEADER = new IsiMethodType("getMessageHeader");
        public static final IsiMethodType GET_CHAT_HEADER = new IsiMethodType("getChatHeader");
        public static final IsiMethodType GET_GROUP_CHAT_HEADER = new IsiMethodType("getGroupChatHeader");
        public static final IsiMethodType GET_CHAT_STATE = new IsiMethodType("getChatState");
        public static final IsiMethodType GET_FILE_HEADER= new IsiMethodType("ISI_getFileHeader");
        public static final IsiMethodType READ_MESSAGE = new IsiMethodType("readMessage");
        public static final IsiMethodType SET_CAPABILITIES = new IsiMethodType("serviceSetCapabilities");
        public static final IsiMethodType SEND_CAPABILITIES = new IsiMethodType("sendCapabilities");
        public static final IsiMethodType READ_CAPABILITIES = new IsiMethodType("readCapabilities");
        public static final IsiMethodType READ_TIMER = new IsiMethodType("readTimer");
        public static final IsiMethodType TIMER_TIMEOUT = new IsiMethodType("timerTimeout");
        /**
         * Position in declaration order, starting at 0; this is the value sent under METHOD_TYPE.
         */
        public final int mId;
        /**
         * Text returned by toString, used in logs.
         */
        private final String mLabel;

        /**
         * Private and called only from the constants above, so each id is created exactly once and
         * the map holds one constant per id.
         */
        private IsiMethodType(String label) {
            mId = mNextId++;
	        mLabel = label;
            mEventMap.put(mId, this);
        }

        @Override
        public int compareTo(IsiMethodType isiMethodType) {
	        // Orders constants by declaration. Ids are small and non-negative, so the subtraction
	        // cannot overflow.
	        return mId - isiMethodType.mId;
        }

        @Override
        public boolean equals(Object object) {
            // Compares by id; since each id belongs to a single instance, this amounts to
            // identity.
            if (object instanceof IsiMethodType) {
                IsiMethodType event = (IsiMethodType) object;
                if(mId == event.mId) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public int hashCode() {
            // Identity hash; it agrees with equals because two constants with equal ids are the
            // same object.
            return super.hashCode();
        }

        @Override
        public String toString() {
	        return mLabel;
        }

        /**
         * Maps a METHOD_TYPE value back to its constant. Calling it first initializes the class,
         * so the map is complete. Returns null for an id no constant received, such as -1 or any
         * value past the last constant.
         */
        public static IsiMethodType getIsiMethodType(int id) {
            if (mEventMap.containsKey(id)) {
                return mEventMap.get(id);
            }
            return null;
        }
    }
}

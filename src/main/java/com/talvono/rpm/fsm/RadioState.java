/*
 * Implements a finite state machine that tracks which radio link is in use: none, 2G, 3G, 4G or
 * WiFi. Each state is one shared singleton held in a static field. RadioStateContext holds all
 * per-machine data, such as link flags, per-link IP addresses, the active address and account
 * details. processEvent handles account login and logout itself and hands link events to the
 * current state, which picks the next state and calls setState. setState runs exit, copies data
 * from the event and runs enter, and entering any state reports the current radio interface and
 * account to RadioStateRegistry.
 */
package com.talvono.rpm.fsm;

import android.content.Context;

import com.talvono.csi.rpm.RpmRadioInterface;
import com.talvono.logutil.D2Log;
import com.talvono.rpm.RadioStateRegistry;
import com.talvono.rpm.model.Event;
import com.talvono.rpm.model.EventType;
import com.talvono.rpm.util.RadioStateUtility;

public abstract class RadioState implements Comparable<RadioState> {

	private static final String TAG = "RadioState";

	/**
	 * Counts constructed states, and each constructor takes the next value. The five static states
	 * below therefore get ids 0 to 4 in declaration order, and size returns that count.
	 */
	private static int mNextId = 0;
	private final String mLabel;
	private final Integer mId;

    /**
    * The class that maintains the states of this Finite State Machine;
    */
	public static final class RadioStateContext {

        public Context mContext;

        public String mNetworkDescription = "";
        public String mActiveIpAddr = "";

        public String mAccountUid = null;
        /**
         * Set only by the login and logout events. While it is false, setState re-runs exit and
         * enter even when the next state equals the current one, unless the next state is
         * STATE_NO_RADIO.
         */
        protected boolean mIsAccountLogin = false;
        public String mAccountDomain = null;
        public boolean mForceUseOfSipUri = false;

        public boolean mIsWifiOn = false;
        public boolean mIs4gOn = false;
        public boolean mIs3gOn = false;
        public String m3gIpAddr = "";
        public String m4gIpAddr = "";
        public String mWifiIpAddr = "";

        /**
         * Starts at STATE_NO_RADIO and changes only through setState, which the states call from
         * stateProcessEvent.
         */
        protected RadioState mCurState = STATE_NO_RADIO;
        protected String mPrevStateName;

        public RadioStateContext(Context context) {
            this.mContext = context;
            // Entering the initial state reports a "none" interface to the registry, with a null
            // account since no login has been seen yet.
            mPrevStateName = mCurState.stateGetRadioTypeName();
            mCurState.stateEnter(this);
        }

		public void processEvent(Event event) {
            D2Log.d(TAG, "RPM processEvent mIsWifiOn:"+mIsWifiOn+" mIs4gOn:"+mIs4gOn+" mIs3gOn:"+mIs3gOn);

            final EventType eventType = event.getEventType();

            // Account events never reach the state, so by themselves they cause no transition and
            // no registry notification; the new account is reported at the next state entry.
            if (EventType.IMS_ACCOUNT_LOGIN == eventType) {
                mAccountUid = event.mAccountUid;
                mAccountDomain = event.mAccountDomain;
                mForceUseOfSipUri = event.mForceUseOfSipUri;
                mIsAccountLogin = true;
                return;
            } else if (EventType.IMS_ACCOUNT_LOGOUT == eventType ) {
                mAccountUid = event.mAccountUid;
                mAccountDomain = event.mAccountDomain;
                mIsAccountLogin = false;
                return;
            }

            mCurState.stateProcessEvent(this, event);
        }

        protected void setState(RadioState nextState, Event event) {
            // Skips the transition only when the state is unchanged and either the account is
            // logged in or the target is STATE_NO_RADIO. For example, when logged out in
            // STATE_WIFI, a second LINK_WIFI_UP runs exit and enter again and notifies the
            // registry again; when logged in, it does nothing.
            if (!(nextState != STATE_NO_RADIO && !mIsAccountLogin) && (mCurState == nextState)) {
                return;
            }

            mCurState.stateExit(this);

            // Overwrites the active address with the event's address, mapping null to an empty
            // string, so any address a state put on the context before calling here is replaced.
            mNetworkDescription = (event.mNetworkDescription == null) ? "" : event.mNetworkDescription;
            mActiveIpAddr = (event.mIpAddress == null) ? "" : event.mIpAddress;

            // The new state must be set before stateEnter, because entry reads the context's
            // current state to build the reported interface.
            mCurState = nextState;
            D2Log.d(TAG,"RadioState nextState:" + nextState);
            mCurState.stateEnter(this);
        }

		public RpmRadioInterface getRadioInterfaceByFeature(int bitMask) {

            D2Log.d(TAG,"RadioState getRadioInterfaceByFeature("+bitMask+") accountUid:"+mAccountUid+ " mCurState:"+mCurState+ " mActiveIpAddr:"+mActiveIpAddr);

			String type = mCurState.stateGetRadioTypeName();
			int state = mCurState.stateGetRadioState();
			// The mask is passed to the state unchanged; every state in these files returns 0 for
			// any mask.
			int capacity = mCurState.stateGetRadioMaxCapacity(bitMask);

            D2Log.d(TAG,"capacity="+capacity);

			return new RpmRadioInterface(type, mActiveIpAddr, state, capacity, mNetworkDescription);
		}

        public String getStateName() {
            return mCurState.stateGetRadioTypeName();
        }

        public RadioState getCurrentState() {
            return mCurState;
        }
	}

    public static final RadioState STATE_NO_RADIO = new StateNoRadio ("No Radio is available");
    public static final RadioState STATE_2G_DATA = new State2g ("2G is High Priority");
    public static final RadioState STATE_3G_DATA = new State3g ("3G is High Priority");
    public static final RadioState STATE_4G_DATA = new State4g ("4G is High Priority");
    public static final RadioState STATE_WIFI    = new StateWifi ("WiFi is High Priority");
    
	protected RadioState(String label) {
		this.mLabel = label;
		this.mId = mNextId++;
	}

	public final int compareTo(RadioState another) {
		// Orders states by creation id; for example, STATE_NO_RADIO (0) compared with STATE_WIFI
		// (4) gives -4.
		return mId - another.mId;
	}

	public final boolean equals(Object obj) {
		if (obj instanceof RadioState) {
			RadioState another = (RadioState)obj;
			return (mId.equals(another.mId));
		}
		return false;
	}

	public final int hashCode() {
		// Uses the identity hash, which agrees with equals as long as each id belongs to a single
		// instance, as it does for the static states.
		int h = super.hashCode();
		return h;
	}

	public final String toString() {
		return mLabel;
	}

	public static int size() {
		return mNextId;
	}

	protected final void stateEnter(RadioStateContext context) {

        RadioStateUtility.printRadioState(context);

        // Register the account and the current radio interface with the registry
        final RadioStateRegistry registry = RadioStateRegistry.getInstance ();
        final RpmRadioInterface radio = context.getRadioInterfaceByFeature(0);
        registry.notifyAccountToIp(radio, context.mAccountUid);
	}	

	protected final void stateExit(RadioStateContext context) {
        // Stores the name of the state being left; setState calls this before it changes
        // mCurState.
        context.mPrevStateName = stateGetRadioTypeName();
	}	

	/**
	 * Each state in these files ends by calling context.setState, even when the next state is
	 * unchanged.
	 */
	protected abstract void stateProcessEvent(RadioStateContext context, Event event);
	protected abstract String stateGetRadioTypeName();
	protected abstract int stateGetRadioMaxCapacity(int capacityMask);
	/**
	 * Returns 0 for STATE_NO_RADIO and 2 for every other state in these files.
	 */
	protected abstract int stateGetRadioState();
}

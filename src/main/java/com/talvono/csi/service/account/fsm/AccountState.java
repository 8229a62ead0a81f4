/*
 * Provides the shared frame of the account state machine: one static instance per concrete state,
 * the AccountStateInput carrying a command or ISI status event, and the AccountStateContext
 * holding an account's current state. processInput stores the input and asks the current state's
 * stateExit for the next state. It then calls stateEnter on that next state. States read the input
 * through the context. They are identified and compared by an id assigned in construction order.
 */
package com.talvono.csi.service.account.fsm;

import com.talvono.csi.service.account.CsiAcct;
import com.talvono.logutil.D2Log;

public abstract class AccountState implements Comparable<AccountState> {
    private final String mLabel;
    /**
     * Static fields initialize in textual order, so these seven constants get ids 0 through 6 as
     * listed, from NoState as 0 to ActiveState as 6; NoState, built first, becomes mInitialState.
     */
    protected static final AccountState ACCOUNT_STATE_NONE = new NoState("No State");
    protected static final AccountState ACCOUNT_STATE_INIT_ENABLE = new InitEnableState("InitEnable");
    protected static final AccountState ACCOUNT_STATE_INIT_DISABLE = new InitDisableState("InitDisable");
    protected static final AccountState ACCOUNT_STATE_DISABLED = new DisabledState("Disabled");
    protected static final AccountState ACCOUNT_STATE_ENABLED = new EnabledState("Enabled");
    protected static final AccountState ACCOUNT_STATE_FAILED_RETRY = new FailedRetryState("Failed Retrying");
    protected static final AccountState ACCOUNT_STATE_ACTIVE = new ActiveState("Active");

    public static final class AccountStateInput {
        public static final int INPUT_NONE = 0;
        public static final int INPUT_EVT_ISI_STATE_CHANGE = 1;
        public static final int INPUT_CMD_INIT = 2;
        public static final int INPUT_CMD_LOGIN = 3;
        public static final int INPUT_CMD_LOGOUT = 4;
        public static final int INPUT_CMD_RETRY = 5;
        public static final int INPUT_CMD_QUIET = 6;
        public static final int INPUT_RE_REG = 7;

        final int mInputType;
        final int mStatus;
        final String mStatusDescription;
        final String mError;

        public AccountStateInput(int inputType, int status, String statusDescription, String error) {
            mInputType = inputType;
            mStatus = status;
            mStatusDescription = statusDescription;
            mError = error;
        }

        public AccountStateInput(int inputType) {
            mInputType = inputType;
            // A bare command input has status 0 and empty description and error, so
            // INPUT_CMD_LOGIN prints as "3 0" followed by two trailing spaces.
            mStatusDescription = "";
            mStatus = 0;
            mError = "";
        }

        @Override
        public String toString() {
            return mInputType + " " + mStatus + " " + mStatusDescription + " " + mError;
        }

    }

    public static final class AccountStateContext {
        private static final String TAG = AccountStateContext.class.getSimpleName();
        public final CsiAcct mAccount;
        /**
         * Every new context starts in mInitialState, the NoState constant.
         */
        private AccountState mCurrState = mInitialState;
        public AccountStateInput mInput;
        public int mResetCounter = 0;

        public AccountStateContext(CsiAcct account) {
            mAccount = account;
        }

        public boolean isEnabled() {
            // FailedRetry counts as enabled here, but Active does not.
            return ACCOUNT_STATE_ENABLED == mCurrState || ACCOUNT_STATE_FAILED_RETRY == mCurrState;
        }

        public boolean isActive() {
            return ACCOUNT_STATE_ACTIVE == mCurrState;
        }

        public void processInput(AccountStateInput input) {
            // mInput is set first because the states read the triggering input from the context,
            // not from an argument.
            mInput = input;
            // If stateExit throws, this assignment is skipped and the context keeps its old state
            // while already holding the new input.
            mCurrState = mCurrState.stateExit(this);
            // stateEnter runs even when stateExit returns the same state, so enter actions repeat
            // for every input that causes no transition.
            mCurrState.stateEnter(this);
            D2Log.d(TAG, this.toString());
        }

        @Override
        public String toString() {
            return mAccount.toString() + " " + mCurrState.toString() + " " + mInput.toString();
        }

    }

    public static final int STATE_INIT_ENABLE = 1;
    public static final int STATE_INIT_DISABLE = 2;
    public static final int STATE_DISABLED = 3;
    public static final int STATE_ENABLED = 4;
    public static final int STATE_FAILED_RETRY = 4;
    public static final int STATE_NONE = 0;
    // No initializers here: the state constants above are created first and set these
    private static int mNextId;
    protected final Integer mId;

    public static AccountState mInitialState;

    protected AccountState(String label) {
        mLabel = label;
        // Each constructed state takes the next id, so size() equals the number of states built so
        // far.
        mId = mNextId++;
        if (mInitialState == null) {
            mInitialState = this;
        }
    }

    public final int getState() {
        return mId;
    }

    public abstract void stateEnter(AccountStateContext context);

    public abstract AccountState stateExit(AccountStateContext context);

    @Override
    public final int compareTo(AccountState rhs) {
        // Ids are small non-negative counts, so the subtraction cannot overflow.
        return mId - rhs.mId;
    }

    @Override
    public final boolean equals(Object rhs) {
        if (rhs instanceof AccountState) {
            AccountState other = (AccountState) rhs;
            // Equality depends only on the id, not on the subclass.
            return mId.equals(other.mId);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return super.hashCode();
    }

    @Override
    public final String toString() {
        return mLabel;
    }

    public static int size() {
        return mNextId;
    }

}

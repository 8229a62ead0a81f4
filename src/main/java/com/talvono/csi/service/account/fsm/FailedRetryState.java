/*
 * Handles an account in the failed-retry state: stateExit turns the context's input type and
 * status into the next state, driving the account's ISI service and zeroing the context's reset
 * counter on some paths, while stateEnter reports type 1 statuses to the Rpm. An input that
 * matches no branch returns this, so the account stays here.
 */
package com.talvono.csi.service.account.fsm;

import com.talvono.csi.service.CsiService;
import com.talvono.csi.service.account.CsiAcct;
import com.talvono.logutil.D2Log;

public final class FailedRetryState extends AccountState {

    private static final String TAG = "FailedRetryState";

    private static final int RESET_COUNTER_NUMBER       = 1;

    private static final String NETWORK_HOST_CHECK      = "www.network-check.example";
    private static final int    NETWORK_CHECK_TIMEOUT   = 1000;

    protected FailedRetryState(String id) {
        super(id);
    }

    @Override
    public AccountState stateExit(AccountStateContext c) {

        CsiAcct acct = c.mAccount;
        AccountStateInput input = c.mInput;
        AccountState nextState = this;

        D2Log.d(TAG, "Exiting " + this.toString() + " input.mInputType: " + input.mInputType + " input.mStatus:" + input.mStatus);

        // Input type 1 carries a registration status update
        if (1 == input.mInputType) {

            // Only statuses 5 and 8 leave on a type 1 input, each zeroing the counter; any other
            // status stays here with the counter untouched.
            if(5 == input.mStatus){
                nextState = ACCOUNT_STATE_ACTIVE;
                c.mResetCounter = 0;

            }else if(8 == input.mStatus){

                nextState = ACCOUNT_STATE_ENABLED;
                c.mResetCounter = 0;
            }

        }else if (2 == input.mInputType) {

            try {
                // Zeroed before teardown so it is cleared even if deactivate or destroy throws
                // IllegalStateException, and the move to none happens either way.
                c.mResetCounter = 0;
                acct.getIsiService().deactivate();
                acct.getIsiService().destroy();

            } catch (IllegalStateException e) {

                D2Log.e(TAG, "Failed to destroy ISI service");
            }

            nextState = ACCOUNT_STATE_NONE;

        }else if(3 == input.mInputType || 5 == input.mInputType){

            D2Log.d(TAG, "INPUT_CMD_LOGIN");

            // Activation comes only after radio interface 0, codecs and settings are configured;
            // the counter is not reset on this path or on the type 6 path.
            nextState = ACCOUNT_STATE_ENABLED;

            acct.configureRadioInterface(CsiService.getRpm().getRadioInterface(0));
            acct.configureCodecs();
            acct.configureSettings();
            acct.getIsiService().activate();

        }else if (4 == input.mInputType){

            c.mResetCounter = 0;
            nextState = ACCOUNT_STATE_DISABLED;
            acct.getIsiService().deactivate();

        }else if (6 == input.mInputType){

            nextState = ACCOUNT_STATE_ENABLED;
            acct.getIsiService().deactivate();
        }

        return nextState;
    }

    @Override
    public void stateEnter(AccountStateContext c) {

        CsiAcct acct = c.mAccount;
        AccountStateInput input = c.mInput;

        D2Log.d(TAG, "Entering " + this.toString() + ", reset count : " + c.mResetCounter);

        if (1 == input.mInputType) {
            CsiService.getRpm().notifyAccountStatusUpdate(acct.getUid(), input.mStatus, input.mStatusDescription);
        }
    }
}

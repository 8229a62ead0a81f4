/*
 * From the initial disabled state, stateExit picks the next state: a type 1 status of 0 leads to
 * none and 2 to disabled, a type 2 input destroys the ISI service and goes to none, and anything
 * else stays here. stateEnter forwards type 1 statuses to the Rpm.
 */
package com.talvono.csi.service.account.fsm;

import com.talvono.csi.service.CsiService;
import com.talvono.csi.service.account.CsiAcct;
import com.talvono.logutil.D2Log;

public final class InitDisableState extends AccountState {

    private static final String TAG = "InitDisableState";

    protected InitDisableState(String id) {
        super(id);
    }

    @Override
    public AccountState stateExit(AccountStateContext c) {

        CsiAcct acct = c.mAccount;
        AccountStateInput input = c.mInput;
        AccountState nextState = this;

        D2Log.d(TAG, "Exiting " + this.toString());

        // Input type 1 carries a registration status update
        if (1 == input.mInputType) {

            if(0 == input.mStatus){
                nextState = ACCOUNT_STATE_NONE;

            }else if(2 == input.mStatus){
                nextState = ACCOUNT_STATE_DISABLED;
            }


        }else if (2 == input.mInputType){

            try {
                // Only destroy is called, with no deactivate; nextState is set after the try, so a
                // destroy that throws IllegalStateException still ends in none.
                acct.getIsiService().destroy();

            } catch (IllegalStateException e) {

                D2Log.e(TAG, "Failed to destroy ISI service");
            }

            nextState = ACCOUNT_STATE_NONE;
        }

        return nextState;
    }

    @Override
    public void stateEnter(AccountStateContext c) {

        CsiAcct acct = c.mAccount;
        AccountStateInput input = c.mInput;

        D2Log.d(TAG, "Entering " + this.toString());

        if (1 == input.mInputType) {
            CsiService.getRpm().notifyAccountStatusUpdate(acct.getUid(), input.mStatus, input.mStatusDescription);
        }
    }
}

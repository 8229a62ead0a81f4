/*
 * Starting point for an account: a type 3 input initialises the ISI service and moves to the
 * initial enabled state, type 4 does the same toward the initial disabled state, and other inputs
 * stay here. On entry it reports a status to the Rpm for every input.
 */
package com.talvono.csi.service.account.fsm;

import com.talvono.csi.service.CsiService;
import com.talvono.csi.service.account.CsiAcct;
import com.talvono.logutil.D2Log;

public final class NoState extends AccountState {

    private static final String TAG = "NoState";

    protected NoState(String id) {
        super(id);
    }

    @Override
    public AccountState stateExit(AccountStateContext c) {

        CsiAcct acct = c.mAccount;
        AccountStateInput input = c.mInput;
        AccountState nextState = this;

        if (3 == input.mInputType) {

            nextState = ACCOUNT_STATE_INIT_ENABLE;

            try {
                acct.getIsiService().init();

            } catch (RuntimeException e) {

                // Any RuntimeException from init keeps the account in none instead of moving on.
                nextState = ACCOUNT_STATE_NONE;
            }

        }else if (4 == input.mInputType) {

            nextState = ACCOUNT_STATE_INIT_DISABLE;

            try {
                acct.getIsiService().init();

            } catch (RuntimeException e) {

                nextState = ACCOUNT_STATE_NONE;
            }
        }

        // Logged after the choice, so it shows the state actually returned.
        D2Log.d(TAG, "Exiting " + this.toString() + " mInputType:" + input.mInputType + " nextState:" + nextState);

        return nextState;
    }

    @Override
    public void stateEnter(AccountStateContext c) {

        CsiAcct acct = c.mAccount;
        AccountStateInput input = c.mInput;

        D2Log.d(TAG, "Entering " + this.toString());

        if (1 == input.mInputType) {

            CsiService.getRpm().notifyAccountStatusUpdate(acct.getUid(), input.mStatus, input.mStatusDescription);
        } else {

            // Inputs without a status, such as the type 2 teardown that other states answer by
            // moving here, are still reported, as status 0 with a fixed text.
            CsiService.getRpm().notifyAccountStatusUpdate(acct.getUid(), 0, "The protocol is dead");
        }
    }
}

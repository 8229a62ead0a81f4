/*
 * From the initial enabled state, a type 1 status of 2 starts the account: it initialises the
 * radio interface, configures codecs and settings, activates the ISI service and moves to enabled.
 * Status 0 or a type 2 input leads to none, any other input stays here, and stateEnter reports
 * type 1 statuses to the Rpm.
 */
package com.talvono.csi.service.account.fsm;

import com.talvono.csi.service.CsiService;
import com.talvono.csi.service.account.CsiAcct;
import com.talvono.logutil.D2Log;

public final class InitEnableState extends AccountState {

    private static final String TAG = "InitEnableState";

    protected InitEnableState(String id) {
        super(id);
    }

    @Override
    public AccountState stateExit(AccountStateContext c) {

        CsiAcct         acct = c.mAccount;
        AccountStateInput input = c.mInput;
        AccountState    nextState = this;

        D2Log.d(TAG, "Exiting " + this.toString() + " mInputType:" + input.mInputType + " mStatus:" + input.mStatus);

        // Input type 1 carries a registration status update
        if (1 == input.mInputType) {

            if(0 == input.mStatus){
                nextState = ACCOUNT_STATE_NONE;

            }else if(2 == input.mStatus){

                D2Log.d(TAG, "INPUT_CMD_LOGIN");

                // nextState is set before the setup calls, but if any of them throws the exception
                // leaves the method and no state is returned; activate runs only after radio,
                // codecs and settings are configured.
                nextState = ACCOUNT_STATE_ENABLED;

                acct.initRadioInterface();
                acct.configureCodecs();
                acct.configureSettings();

                acct.getIsiService().activate();
            }

        }else if (2 == input.mInputType){

            try {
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

        CsiAcct         acct = c.mAccount;
        AccountStateInput input = c.mInput;

        D2Log.d(TAG, "Entering " +this.toString());

        if (1 == input.mInputType) {
            CsiService.getRpm().notifyAccountStatusUpdate(acct.getUid(), input.mStatus, input.mStatusDescription);
        }
    }
}

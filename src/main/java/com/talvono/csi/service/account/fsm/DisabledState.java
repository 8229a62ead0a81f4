/*
 * Handles inputs while the account is logged out. A login command reconfigures and activates the
 * ISI service and moves to Enabled. An init command destroys the service and an ISI status event
 * with status 0 returns to NoState. Every other input leaves the state unchanged. stateEnter only
 * forwards ISI status events to getRpm() as a status update.
 */
package com.talvono.csi.service.account.fsm;

import com.talvono.csi.service.CsiService;
import com.talvono.csi.service.account.CsiAcct;
import com.talvono.logutil.D2Log;

public final class DisabledState extends AccountState {
    private static final String TAG = DisabledState.class.getSimpleName();

    protected DisabledState(String label) {
        super(label);
    }

    @Override
    public AccountState stateExit(AccountStateContext context) {
        AccountState next = this;
        CsiAcct account = context.mAccount;
        AccountStateInput input = context.mInput;
        D2Log.d(TAG, "Exiting " + toString());

        if (AccountStateInput.INPUT_EVT_ISI_STATE_CHANGE == input.mInputType) {
            // Any other status keeps the account Disabled but still reaches stateEnter, which
            // reports it.
            if (input.mStatus == 0) {
                next = ACCOUNT_STATE_NONE;
            }
        } else if (AccountStateInput.INPUT_CMD_LOGIN == input.mInputType) {
            D2Log.d(TAG, "INPUT_CMD_LOGIN");
            // The next state is set before the ISI calls, but processInput stores it only if none
            // of them throws.
            next = ACCOUNT_STATE_ENABLED;
            account.configureRadioInterface(CsiService.getRpm().getRadioInterface(0));
            account.configureCodecs();
            account.configureSettings();
            account.getIsiService().activate();
        } else if (AccountStateInput.INPUT_CMD_INIT == input.mInputType) {
            try {
                // Unlike the Enabled and Active states, init here destroys the service without
                // deactivating it first.
                account.getIsiService().destroy();
            } catch (IllegalStateException e) {
                D2Log.e(TAG, "Failed to destroy ISI service");
            }
            next = ACCOUNT_STATE_NONE;
        }
        return next;
    }

    @Override
    public void stateEnter(AccountStateContext context) {
        CsiAcct account = context.mAccount;
        AccountStateInput input = context.mInput;
        D2Log.d(TAG, "Entering " + toString());
        if (AccountStateInput.INPUT_EVT_ISI_STATE_CHANGE == input.mInputType) {
            // notify account status update
            CsiService.getRpm().notifyAccountStatusUpdate(account.getUid(), input.mStatus, input.mStatusDescription);
        }
    }
}

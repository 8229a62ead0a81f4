/*
 * Handles inputs while the account is registered. stateExit maps ISI status events and commands to
 * the next state, doing ISI service work and listener notifications along the way. stateEnter runs
 * after every input that lands here, including ones that cause no transition. It reports ISI
 * status updates through getRpm() and announces registration when the status is 5.
 */
package com.talvono.csi.service.account.fsm;

import com.talvono.csi.service.CsiService;
import com.talvono.csi.service.account.CsiAcct;
import com.talvono.csi.service.account.CsiAcctManager;
import com.talvono.csi.service.account.CsiAcctMessageCreator;
import com.talvono.logutil.D2Log;

public final class ActiveState extends AccountState {
    private static final String TAG = ActiveState.class.getSimpleName();

    protected ActiveState(String label) {
        super(label);
    }

    @Override
    public AccountState stateExit(AccountStateContext context) {
        CsiAcct account = context.mAccount;
        AccountStateInput input = context.mInput;
        D2Log.d(TAG, "Exiting " + toString());

        // Statuses 0 to 4 and 8 return to Enabled, 7 goes to FailedRetry with a watchdog, and 6
        // returns to Enabled with the reason forwarded; any other status, such as 5 again, falls
        // out of the switch and stays Active.
        if (AccountStateInput.INPUT_EVT_ISI_STATE_CHANGE == input.mInputType) {
            switch (input.mStatus) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 8:
                    CsiAcctManager.getInstance().notifyAccountUnregistered(account.getUid());
                    return ACCOUNT_STATE_ENABLED;
                case 7:
                    D2Log.e(TAG, "Failed:" + input.mError);
                    CsiAcctManager.getInstance().notifyAccountUnregistered(account.getUid());
                    /* Wait three seconds before retry */
                    AccountState next = ACCOUNT_STATE_FAILED_RETRY;
                    /* Ensure that next settings updated before retry */
                    if (CsiAcctManager.getInstance().isActiveNetwork()) {
                        // The radio interface is reinitialized only when the manager reports an
                        // active network; otherwise the old settings stay in place for the retry.
                        account.initRadioInterface();
                    }
                    // The watchdog is scheduled with a 3000 ms delay while the state is already
                    // FailedRetry.
                    CsiAcctMessageCreator.getInstance().launchWatchDog(account, 3000);
                    return next;
                case 6:
                    CsiAcctManager.getInstance()
                            .notifyAccountUnregistered(account.getUid(), input.mStatusDescription, input.mError);
                    return ACCOUNT_STATE_ENABLED;
            }
        } else if (AccountStateInput.INPUT_CMD_INIT == input.mInputType) {
            // An IllegalStateException from teardown is logged, and the unregistered notification
            // and move to NoState still happen.
            try {
                account.getIsiService().deactivate();
                account.getIsiService().destroy();
            } catch (IllegalStateException e) {
                D2Log.e(TAG, "Failed to destroy ISI service");
            }
            CsiAcctManager.getInstance().notifyAccountUnregistered(account.getUid());
            return ACCOUNT_STATE_NONE;
        } else if (AccountStateInput.INPUT_CMD_LOGIN == input.mInputType) {
            D2Log.d(TAG, "INPUT_CMD_LOGIN");
            // Login while active reconfigures radio interface 0, codecs and settings and activates
            // again without leaving Active.
            account.configureRadioInterface(CsiService.getRpm().getRadioInterface(0));
            account.configureCodecs();
            account.configureSettings();
            account.getIsiService().activate();
            return this;
        } else if (AccountStateInput.INPUT_CMD_LOGOUT == input.mInputType) {
            account.getIsiService().deactivate();
            return ACCOUNT_STATE_DISABLED;
        } else if (AccountStateInput.INPUT_CMD_QUIET == input.mInputType) {
            // Quiet uses localDeactivate rather than deactivate, notifies listeners and drops to
            // Enabled.
            account.getIsiService().localDeactivate();
            CsiAcctManager.getInstance().notifyAccountUnregistered(account.getUid());
            return ACCOUNT_STATE_ENABLED;
        } else if (AccountStateInput.INPUT_RE_REG == input.mInputType) {
            // Re-registration is requested but the state stays Active.
            account.getIsiService().reRegister();
        }
        /* Valid input but no state change */
        return this;
    }

    @Override
    public void stateEnter(AccountStateContext context) {
        CsiAcct account = context.mAccount;
        AccountStateInput input = context.mInput;
        D2Log.d(TAG, "Entering " + toString());
        if (AccountStateInput.INPUT_EVT_ISI_STATE_CHANGE == input.mInputType) {
            // Entered with status 5 from EnabledState, this path sends the registered
            // notification; a status 5 input received while already Active also stays here and
            // sends it again.
            account.initDownloadFolder();

            // notify account status update
            CsiService.getRpm().notifyAccountStatusUpdate(account.getUid(), input.mStatus, input.mStatusDescription);

            if (input.mStatus == 5) {
                CsiAcctManager.getInstance().notifyAccountRegistered(account.getUid());
            }
        }
    }
}

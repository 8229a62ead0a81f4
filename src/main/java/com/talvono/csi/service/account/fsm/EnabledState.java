/*
 * Handles inputs while logged in but not yet registered. stateExit reads ISI status events: 5
 * moves to Active, 7 moves to FailedRetry with a 3000 ms watchdog, and 6 and 8 notify listeners
 * while staying Enabled. Commands tear down to NoState on init, log out to Disabled, or
 * reconfigure or deactivate the ISI service in place. stateEnter reports each ISI status event
 * through getRpm().
 */
package com.talvono.csi.service.account.fsm;

import com.talvono.csi.service.CsiService;
import com.talvono.csi.service.account.CsiAcct;
import com.talvono.csi.service.account.CsiAcctManager;
import com.talvono.csi.service.account.CsiAcctMessageCreator;
import com.talvono.logutil.D2Log;

public final class EnabledState extends AccountState {
    private static final String TAG = EnabledState.class.getSimpleName();

    protected EnabledState(String label) {
        super(label);
    }

    @Override
    public AccountState stateExit(AccountStateContext context) {
        AccountState next = this;
        CsiAcct account = context.mAccount;
        AccountStateInput input = context.mInput;
        D2Log.d(TAG, "Exiting " + toString());

        if (AccountStateInput.INPUT_EVT_ISI_STATE_CHANGE == input.mInputType) {
            // No notification is sent here for status 5; ActiveState.stateEnter sends the
            // registered one after the transition.
            if (5 == input.mStatus) {
                next = ACCOUNT_STATE_ACTIVE;
            } else if (6 == input.mStatus) {
                D2Log.e(TAG, "AuthFailed:" + input.mError);
                // Status 6 keeps the state Enabled, so only a later input moves it on.
                CsiAcctManager.getInstance().notifyAccountUnregistered(account.getUid(), input.mStatusDescription,
                        input.mError);
            } else if (7 == input.mStatus) {
                D2Log.e(TAG, "Failed:" + input.mError);
                CsiAcctManager.getInstance().notifyAccountUnregistered(account.getUid(), input.mStatusDescription,
                        input.mError);
                /* Wait three seconds before retry */
                next = ACCOUNT_STATE_FAILED_RETRY;
                /* Ensure that next settings updated before retry */
                if (CsiAcctManager.getInstance().isActiveNetwork()) {
                    account.initRadioInterface();
                }
                CsiAcctMessageCreator.getInstance().launchWatchDog(account, 3000);
            } else if (8 == input.mStatus) {
                D2Log.e(TAG, "No network available");
                CsiAcctManager.getInstance().notifyAccountUnregistered(account.getUid());

                /* If current network state says it is active, try to config ISI again.
                 * This is a workaround in case ISI has incorrect network status from vPort.
                 */
                boolean isActiveNetwork = CsiAcctManager.getInstance().isActiveNetwork();
                // Reconfiguration is skipped when the test ISI is in use or no network is active,
                // leaving the account Enabled and unregistered.
                if (isActiveNetwork && !CsiService.mUseTestIsi) {
                    D2Log.e(TAG, "Incorrect network state from vPort, config ip address again.");
                    // This path calls initRadioInterface, whereas the login path calls
                    // configureRadioInterface with radio interface 0.
                    account.initRadioInterface();
                    account.configureCodecs();
                    account.configureSettings();
                    account.getIsiService().activate();
                }
            }
        } else if (AccountStateInput.INPUT_CMD_INIT == input.mInputType) {
            try {
                // An IllegalStateException from teardown is logged and the move to NoState still
                // happens.
                account.getIsiService().deactivate();
                account.getIsiService().destroy();
            } catch (IllegalStateException e) {
                D2Log.e(TAG, "Failed to destroy ISI service");
            }
            next = ACCOUNT_STATE_NONE;
        } else if (AccountStateInput.INPUT_CMD_LOGOUT == input.mInputType) {
            // If deactivate below throws, processInput never stores this next state and the
            // account stays Enabled.
            next = ACCOUNT_STATE_DISABLED;
            account.getIsiService().deactivate();
        } else if (AccountStateInput.INPUT_CMD_LOGIN == input.mInputType) {
            D2Log.d(TAG, "INPUT_CMD_LOGIN");
            account.configureRadioInterface(CsiService.getRpm().getRadioInterface(0));
            account.configureCodecs();
            account.configureSettings();
            account.getIsiService().activate();
        } else if (AccountStateInput.INPUT_CMD_QUIET == input.mInputType) {
            // Quiet deactivates the service but leaves the state Enabled.
            account.getIsiService().deactivate();
        }
        // Retry, re-register and other unmatched inputs return this state unchanged.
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

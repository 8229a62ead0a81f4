/*
 * Dispatches queued account messages. process casts the payload to the service's message base type
 * and uses its isCmd flag to pick the command handler or the event handler, passing the message's
 * what value as the selector. Both handlers take the target account from the message. They then
 * either feed an AccountState input into that account's state machine or call into the
 * CsiAcctManager singleton. A what value that no case matches is logged and otherwise ignored.
 */
package com.talvono.csi.service.account;

import com.talvono.csi.service.CsiService;
import com.talvono.csi.service.account.fsm.AccountState;
import com.talvono.logutil.D2Log;

public final class CsiAcctMessageProcessor {
    private static final String TAG = CsiAcctMessageProcessor.class.getSimpleName();

    private CsiAcctMessageProcessor() {
    }

    public static void process(Object cmd) {
        // Any object that is not a CsiMessageBase makes this cast throw ClassCastException; the
        // casts below also require commands to be AccountCmd and events to be AccountEvt.
        CsiService.CsiMessageBase obj = (CsiService.CsiMessageBase) cmd;
        int cmdType = obj.what;
        if (obj.isCmd) {
            processAccountCommand(cmdType, (CsiAcctMessageCreator.AccountCmd) obj);
        } else {
            processAccountEvent(cmdType, (CsiAcctMessageCreator.AccountEvt) obj);
        }
    }

    /*
     * Process account event
     */
    static public void processAccountEvent(int msg, CsiAcctMessageCreator.AccountEvt accountEvt) {
        final CsiAcct account = accountEvt.mAccount;
        D2Log.i(TAG, "processAccountEvent:" + msg + " accountEvt:" + accountEvt.mAccountStateInput);
        switch (msg) {
            // The event's prepared input is passed unchanged, so the current state's stateExit and
            // stateEnter decide the transition.
            case CsiAcctMessageCreator.ACCOUNT_WHAT_STATE_MACHINE_EVT:
                account.mStateMachine.processInput(accountEvt.mAccountStateInput);
                break;
            case CsiAcctMessageCreator.ACCOUNT_WHAT_PRESENCE_EVT:
                D2Log.d(TAG, "Not supported here");
                break;
            case CsiAcctMessageCreator.ACCOUNT_WHAT_MWI_EVT:
                CsiMwi mwi = accountEvt.mMwi;
                // An MWI event without a CsiMwi payload sends no voicemail notification.
                if (mwi != null) {
                    CsiAcctManager.getInstance().notifyVoicemailUpdate(mwi.getUnreadCount(), mwi.getReadCount());
                }
                break;
            case CsiAcctMessageCreator.ACCOUNT_WHAT_SERVICE_STAUTS_EVT:
                CsiAcctManager.getInstance().notifyServiceStatus(accountEvt.mServiceStatusValue);
                break;
        }
    }

    static public void processAccountCommand(int msg, CsiAcctMessageCreator.AccountCmd cmd) {
        final CsiAcct account = cmd.mAccount;
        D2Log.i(TAG, "processAccountCommand:" + msg + " mAccountStateInput:" + cmd.mAccountStateInput);
        switch (msg) {
            case CsiAcctMessageCreator.ACCOUNT_WHAT_ADD_LISTENER_CMD:
                CsiAcctManager.getInstance().registerListener(cmd.mListener);
                break;
            case CsiAcctMessageCreator.ACCOUNT_WHAT_REMOVE_LISTENER_CMD:
                CsiAcctManager.getInstance().unregisterListener(cmd.mListener);
                break;
            case CsiAcctMessageCreator.ACCOUNT_WHAT_REPROVISION_CMD:
                // Reprovisioning is skipped without logging when the command carries no account.
                if (account == null) {
                    break;
                }
                account.signalProvisioningService();
                break;
            case CsiAcctMessageCreator.ACCOUNT_WHAT_UPDATE_CMD:
                // This case dereferences the account directly, so the command must carry one.
                CsiAcctManager.getInstance().updateAccount(account.getUid(), true);
                break;
            case CsiAcctMessageCreator.ACCOUNT_WHAT_RESET_CMD:
                if (account == null) {
                    break;
                }
                // Reset ignores the command's own input and builds one from the stored enabled
                // setting. An enabled account gets INPUT_CMD_LOGIN, which moves Disabled to
                // Enabled; otherwise it gets INPUT_CMD_LOGOUT, which moves Enabled or Active to
                // Disabled.
                if (CsiAcctUtils.isAccountEnabled(account.getUid())) {
                    D2Log.i(TAG, "Resetting...Enabling Account");
                    account.mStateMachine.processInput(
                            new AccountState.AccountStateInput(AccountState.AccountStateInput.INPUT_CMD_LOGIN));
                } else {
                    D2Log.i(TAG, "Resetting...Disabling Account");
                    account.mStateMachine.processInput(
                            new AccountState.AccountStateInput(AccountState.AccountStateInput.INPUT_CMD_LOGOUT));
                }
                break;
            case CsiAcctMessageCreator.ACCOUNT_WHAT_DESTROY_CMD:
                // The state machine gets the input before the manager destroys the account, so the
                // current state's exit work runs while the account still exists.
                account.mStateMachine.processInput(cmd.mAccountStateInput);
                CsiAcctManager.getInstance().destroy(account.getUid());
                break;
            // Commands forwarded as-is to the account state machine
            case CsiAcctMessageCreator.ACCOUNT_WHAT_LOGIN_CMD:
            case CsiAcctMessageCreator.ACCOUNT_WHAT_LOGOUT_CMD:
            case CsiAcctMessageCreator.ACCOUNT_WHAT_INIT_CMD:
            case CsiAcctMessageCreator.ACCOUNT_WHAT_RETRY_CMD:
            case CsiAcctMessageCreator.ACCOUNT_WHAT_QUIET_CMD:
            case CsiAcctMessageCreator.ACCOUNT_WHAT_REREG_CMD:
                account.mStateMachine.processInput(cmd.mAccountStateInput);
                break;
            default:
                // Unknown command values are dropped here without any state change.
                break;
        }
    }

}

/*
 * Android account authenticator that answers an add request by handing AccountManager an intent
 * for the activity named by Emx_ACCOUNT_ACTIVITY, and logs the request. Removal is logged and then
 * left to the base class, which allows it. Token requests return null, and the other account
 * operations throw UnsupportedOperationException.
 */
package com.talvono.authenticators;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.talvono.logutil.D2Log;

/**
 * An {@link AbstractAccountAuthenticator} that rejects unsupported Account
 * management operations.
 */
public class EvoxAccountAuthenticator extends AbstractAccountAuthenticator {
    /**
     * Taken from AccountAuthenticator's class name, so log lines here carry that class's tag.
     */
    public static final String TAG = AccountAuthenticator.class.getSimpleName();
    /**
     * Used as the intent action, so the target activity must declare an intent filter for this
     * exact string.
     */
    public static final String Emx_ACCOUNT_ACTIVITY = "com.talvono.authenticator.EmxAuthenticatorActivity";

    private final Context mContext;

    /**
     * Default Constructor.
     *
     * @param context to use
     */
    public EvoxAccountAuthenticator(final Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public final Bundle addAccount(final AccountAuthenticatorResponse response,
            final String accountType, final String authTokenType,
            final String[] requiredFeatures, final Bundle options) {
        // Redirect to the authenticator activity.
        D2Log.d(TAG, "addAccount:" + Emx_ACCOUNT_ACTIVITY);
        final Intent intent = new Intent(Emx_ACCOUNT_ACTIVITY);
        // Passes the response so the launched activity can return the new account or an error to
        // the AccountManager caller.
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        intent.putExtra(AccountManager.KEY_ACCOUNT_TYPE, accountType);

        final Bundle responseBundle = new Bundle();
        // A KEY_INTENT result tells AccountManager to start this activity rather than treat the
        // request as finished.
        responseBundle.putParcelable(AccountManager.KEY_INTENT, intent);
        return responseBundle;
    }

    @Override
    public final Bundle confirmCredentials(final AccountAuthenticatorResponse response,
            final Account account, final Bundle options) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final Bundle editProperties(
            final AccountAuthenticatorResponse response, final String accountType) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final Bundle getAccountRemovalAllowed(
            AccountAuthenticatorResponse response, Account account)
            throws NetworkErrorException {
        D2Log.d(TAG, "remove account:");
        // The base class answers with KEY_BOOLEAN_RESULT true, so every removal is allowed; unlike
        // AccountAuthenticator, nothing else is done first.
        return super.getAccountRemovalAllowed(response, account);
    }

    @Override
    public final String getAuthTokenLabel(final String authTokenType) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final Bundle getAuthToken(final AccountAuthenticatorResponse response,
            final Account account, final String authTokenType,
            final Bundle options) {
        // Returns null and never touches the response, so no auth token is produced here.
        return null;
    }

    @Override
    public final Bundle hasFeatures(final AccountAuthenticatorResponse response,
            final Account account, final String[] features) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final Bundle updateCredentials(final AccountAuthenticatorResponse response,
            final Account account, final String authTokenType, final Bundle options) {
        throw new UnsupportedOperationException();
    }
}

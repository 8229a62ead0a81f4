/*
 * Android account authenticator that lets the system add accounts by launching an activity named
 * by an intent action. When an account is being removed, it first disables and signals that
 * account through AccountUtils. Confirming credentials, editing properties, token labels, feature
 * queries and credential updates throw UnsupportedOperationException, and token requests return
 * null.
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

import com.talvono.csi.sdk.AccountUtils;

/**
 * An {@link AbstractAccountAuthenticator} that rejects unsupported Account
 * management operations.
 */
public class AccountAuthenticator extends AbstractAccountAuthenticator {
    public static final String TAG = AccountAuthenticator.class.getSimpleName();
    
    /**
     * Kept so getAccountRemovalAllowed can reach the content resolver and hand a Context to
     * AccountUtils.
     */
    private final Context mContext;

    /**
     * Default Constructor.
     *
     * @param context
     *            to use
     */
    public AccountAuthenticator(final Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public final Bundle addAccount(final AccountAuthenticatorResponse response,
            final String accountType, final String authTokenType,
            final String[] requiredFeatures, final Bundle options) {
        // Redirect to the authenticator activity.
        final Intent intent = new Intent("com.talvono.gc.fairlady1.authenticator.ADD");
        // The response goes along so the launched activity can report the new account, or a
        // cancellation, back to the AccountManager caller.
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE,
                response);
        intent.putExtra(AccountManager.KEY_ACCOUNT_TYPE, accountType);

        final Bundle responseBundle = new Bundle();
        // Returning the intent under KEY_INTENT makes AccountManager start that activity instead
        // of treating the request as finished here.
        responseBundle.putParcelable(AccountManager.KEY_INTENT, intent);
        return responseBundle;
    }

    @Override
    public final Bundle confirmCredentials(
            final AccountAuthenticatorResponse response, final Account account,
            final Bundle options) {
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
        // The id is built from both name and type, and the same id is used by the two calls below.
        String accountId = AccountUtils.buildAccountName(account.name, account.type);
        AccountUtils.disableAccount(mContext.getContentResolver(), accountId);
        // These calls run before removal is granted, so if either throws, the base answer below is
        // never returned.
        AccountUtils.signalRemoved(mContext, accountId);
        // The base class returns KEY_BOOLEAN_RESULT true, so removal is allowed once the calls
        // above return.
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
        // Returns null without touching the response, so this authenticator produces no auth
        // token.
        return null;
    }

    @Override
    public final Bundle hasFeatures(final AccountAuthenticatorResponse response,
            final Account account, final String[] features) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final Bundle updateCredentials(
            final AccountAuthenticatorResponse response, final Account account,
            final String authTokenType, final Bundle options) {
        throw new UnsupportedOperationException();
    }
}

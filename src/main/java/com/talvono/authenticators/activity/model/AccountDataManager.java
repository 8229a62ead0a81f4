package com.talvono.authenticators.activity.model;

import android.content.Context;
import android.os.Bundle;

import com.talvono.authenticators.R;

/**
 * Manages Account data Bundle creation and updates.
 */
public final class AccountDataManager {
    /**
     * One instance per process; it holds the first Context it is given until destroy() is called.
     */
    static private AccountDataManager sInstance;

    private Context mContext;

    /**
     * Retrieve the singleton instance of {@link AccountDataManager}.
     *
     * @param context
     *            which holds the Application Context
     * @return the singleton instance
     */
    public static synchronized AccountDataManager getInstance(
            final Context context) {
        // A null context only fails on the first call. Later calls return the existing instance
        // and ignore the argument.
        if (null == sInstance) {
            if (null == context) {
                throw new NullPointerException();
            }
            // The Context is stored as passed; if it is an Activity rather than the Application
            // Context, the singleton keeps it alive.
            sInstance = new AccountDataManager(context);
        }
        return sInstance;
    }

    private AccountDataManager(final Context context) {
        mContext = context;
    }

    /**
     * Singleton cleanup - when the application is exiting.
     */
    public static synchronized void destroy() {
        // After destroy, the next getInstance call builds a new instance with a new Context.
        if (null != sInstance) {
            sInstance.cleanup();
            sInstance = null;
        }
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        // Blocks cloning so the singleton cannot be copied.
        throw new CloneNotSupportedException();
    }

    private void cleanup() {
    }

    /**
     * Create a Bundle of account configuration data for the specified service
     * provider.
     *
     * @param accountType
     *            the type of service provider account
     * @param username
     *            the authentication username
     * @param password
     *            the authentication password
     * @param displayName
     *            the display name
     * @return a Bundle to match the specified account type
     */
    public Bundle getAccountBundle(final String accountType, final String username,
            final String password, final String displayName) {
        // Stays null when accountType matches none of the known types, or when accountType is
        // null; callers must handle null.
        Bundle accountBundle = null;
        // The order of these checks only matters if two resource strings are equal, in which case
        // the first match wins.
        if (mContext.getString(R.string.aluAccountType).equals(accountType)) {
            accountBundle = AluBundle.createBundle(username, password, displayName);
        } else if (mContext.getString(R.string.kylinkGx32AccountType).equals(accountType)) {
            accountBundle = KylinkGx32Bundle.createBundle(username, password, displayName);
        } else if (mContext.getString(R.string.interopAccountType).equals(accountType)) {
            accountBundle = InteropBundle.createBundle(username, password, displayName);
        } else if (mContext.getString(R.string.newpaceDemoAccountType).equals(accountType)) {
            accountBundle = NewpaceDemoBundle.createBundle(username, password, displayName);
        } else if (mContext.getString(R.string.d2npAccountType).equals(accountType)) {
            accountBundle = D2npBundle.createBundle(username, password, displayName);
        } else if (mContext.getString(R.string.customImsAccountType).equals(accountType)) {
            accountBundle = CustomImsBundle.createBundle(username, password, displayName);
        } else if (mContext.getString(R.string.chinaUnicomAccountType).equals(accountType)) {
            accountBundle = ChinaUnicomBundle.createBundle(username, password, displayName);
        } else if (mContext.getString(R.string.abdiAccountType).equals(accountType)) {
            accountBundle = AbdiBundle.createBundle(username, password, displayName);
        }

        return accountBundle;
    }

    /**
     * Update the Bundle of account configuration data for the specified service
     * provider. The username, password and display name may be
     * replaced with the specified entries.
     *
     * @param accountType
     *            the type of service provider account
     * @param username
     *            the authentication username
     * @param password
     *            the authentication password
     * @param displayName
     *            the display name
     * @param inData
     *            A Bundle which may hold service-specific account data
     * @param serialData
     *            currently unused
     * @return a Bundle
     */
    public Bundle updateAccountBundle(final String accountType,
            final String username, final String password,
            final String displayName, final Bundle inData,
            final String serialData) {
        // A null Bundle is rejected before the type lookup. An unknown type still returns null,
        // and inData is left unchanged.
        if (null == inData) {
            throw new IllegalArgumentException("Null Bundle");
        }

        Bundle outData = null;
        if (mContext.getString(R.string.aluAccountType).equals(accountType)) {
            // The builders change inData in place and return it, so outData and inData are the
            // same object.
            outData = AluBundle.updateBundle(inData, username, password, displayName);
        } else if (mContext.getString(R.string.kylinkGx32AccountType).equals(accountType)) {
            outData = KylinkGx32Bundle.updateBundle(inData, username, password, displayName);
        } else if (mContext.getString(R.string.interopAccountType)
                .equals(accountType)) {
            outData = InteropBundle.updateBundle(inData, username, password, displayName);
        } else if (mContext.getString(R.string.newpaceDemoAccountType)
                .equals(accountType)) {
            outData = NewpaceDemoBundle.updateBundle(inData, username, password, displayName);
        } else if (mContext.getString(R.string.d2npAccountType).equals(accountType)) {
            outData = D2npBundle.updateBundle(inData, username, password, displayName);
        } else if (mContext.getString(R.string.customImsAccountType).equals(accountType)) {
            outData = CustomImsBundle.updateBundle(inData, username, password, displayName);
        } else if (mContext.getString(R.string.chinaUnicomAccountType).equals(accountType)) {
            outData = ChinaUnicomBundle.updateBundle(inData, username, password, displayName);
        } else if (mContext.getString(R.string.abdiAccountType).equals(accountType)) {
            outData = AbdiBundle.updateBundle(inData, username, password, displayName);
        }

        return outData;
    }
}

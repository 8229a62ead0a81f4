package com.talvono.authenticators.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talvono.logutil.D2Log;

/**
 * Receives Account Authenticator Intents.
 */
public class AccountIntentReceiver extends BroadcastReceiver {
    private static final String TAG = AccountIntentReceiver.class.getSimpleName();

    /**
     * The flag is static, so one call to forwardIntentsToApplication affects every instance of
     * this receiver in the process.
     */
    private static boolean mEnableRedirects = true;

    @Override
    public final void onReceive(final Context context, final Intent intent) {
        // While disabled, received intents are dropped without being logged.
        if (!mEnableRedirects) {
            return;
        }

        D2Log.d(TAG, "onReceive:" + intent);
    }

    /**
     * Enable or disable handling of received Account Intents.
     *
     * @param enable
     *            Flag to enable intent forwarding
     */
    public static void forwardIntentsToApplication(final boolean enable) {
        // Writes are not synchronized; a receiver on another thread may not see the new value at
        // once.
        mEnableRedirects = enable;
    }
}

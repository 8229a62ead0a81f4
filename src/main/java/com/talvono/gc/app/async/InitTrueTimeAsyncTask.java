/*
 * Runs in the background and tries each NTP host in order until TrueTime initialises, so the first
 * server that answers wins and the rest are skipped.
 */
package com.talvono.gc.app.async;

import android.content.Context;
import android.os.AsyncTask;

import com.instacart.library.truetime.TrueTime;
import com.talvono.csi.sdk.AdkConstant;
import com.talvono.logutil.D2Log;
import com.talvono.shared.utils.SharedConstant;

/**
 * Re-initialises TrueTime in the background after a failed NTP lookup, trying the TW pool first
 * and Google's time server next.
 */
public class InitTrueTimeAsyncTask extends AsyncTask<Void, Void, Void> {
    private static final String TAG = InitTrueTimeAsyncTask.class.getSimpleName();

    private final Context mContext;

    public InitTrueTimeAsyncTask(Context context) {
        mContext = context;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // The order sets priority; if both hosts throw, the task ends quietly with TrueTime still
        // not initialised, and only the log shows why.
        for (String ntpServer : new String[] {SharedConstant.NTP_TW, SharedConstant.NTP_GOOGLE}) {
            try {
                D2Log.d(TAG, "init TrueTime with ntpServer:" + ntpServer);
                TrueTime.build().withNtpHost(ntpServer).withLoggingEnabled(false)
                        .withConnectionTimeout(AdkConstant.NTP_CONNECTION_TIMEOUT).initialize();
                D2Log.d(TAG, "TrueTime initialized");
                return null;
            } catch (Exception e) {
                // Any exception, such as a timeout after NTP_CONNECTION_TIMEOUT, falls through to
                // the next host instead of ending the task.
                D2Log.d(TAG, "Exception when trying to initialize TrueTime:" + ntpServer, e);
            }
        }
        return null;
    }
}

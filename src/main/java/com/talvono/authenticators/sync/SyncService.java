package com.talvono.authenticators.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.talvono.logutil.D2Log;

public class SyncService extends Service {
  private static final String TAG = "SyncService";

  // Storage for an instance of the sync adapter
  private SyncAdapter mSyncAdapter = null;
  /**
   * Static lock shared by every instance, so the null check and the creation of the adapter happen
   * as one step.
   */
  private static Object mLock = new Object();

  @Override
  public final void onCreate() {
    super.onCreate();
    D2Log.d(TAG, "SyncService is created");

    synchronized (mLock) {
      if (mSyncAdapter == null) {
        // The application context is used so the adapter does not hold on to the service instance.
        mSyncAdapter = new SyncAdapter(getApplicationContext(), true);
      }
    }
  }

  @Override
  public final void onDestroy() {
    super.onDestroy();
    D2Log.d(TAG, "SyncService is destroyed");
  }

  @Override
  public final IBinder onBind(Intent intent) {
    /*
     * Get the object that allows external processes
     * to call onPerformSync(). The object is created
     * in the base class code when the SyncAdapter
     * constructors call super()
     */
    return mSyncAdapter.getSyncAdapterBinder();
  }
}

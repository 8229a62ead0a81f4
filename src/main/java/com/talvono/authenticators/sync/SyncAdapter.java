/*
 * Sync adapter whose sync pass mainly logs its start and end for the given account. It keeps an
 * application context and an AccountManager. When the location-testing flag is set, it checks
 * location permission and asks the fused location provider for the last known position. That
 * position is logged asynchronously and may arrive after the sync pass has finished.
 */
package com.talvono.authenticators.sync;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;

import com.talvono.logutil.D2Log;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;

/** This class represents a sync adapter. */
public class SyncAdapter extends AbstractThreadedSyncAdapter {
  private static final String TAG = "SyncAdapter";
  private Context mContext;
  private AccountManager accountManager;
  private boolean mTestingLocation = false;

  /**
   * Both constructors keep the context for location lookups and fetch the AccountManager bound to
   * it.
   */
  public SyncAdapter(Context context, boolean autoInitialize) {
    super(context, autoInitialize);
    mContext = context;
    accountManager = AccountManager.get(context);
  }

  public SyncAdapter(Context context, boolean autoInitialize, boolean allowParallelSyncs) {
    super(context, autoInitialize, allowParallelSyncs);
    mContext = context;
    accountManager = AccountManager.get(context);
  }

  @Override
  public final void onPerformSync(
      Account account, Bundle extras, String authority, ContentProviderClient client, SyncResult syncResult) {
    D2Log.d(TAG, "onPerformSync begins:" + account.name);

    // Location logging runs only when this flag is true, and it starts out false.
    if (mTestingLocation) {
      FusedLocationProviderClient fusedLocationClient = LocationServices.getFusedLocationProviderClient(mContext);

      // Continues when either fine or coarse permission is granted. If neither is granted it
      // returns early, so the "ends" log line is skipped.
      if (ActivityCompat.checkSelfPermission(mContext,
              Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
              && ActivityCompat.checkSelfPermission(mContext,
              Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
        D2Log.d(TAG, "onPerformSync permission not granted");
        return;
      }

      // getLastLocation is asynchronous, so onPerformSync does not wait for it. The listener may
      // fire after "ends" is logged, and it logs nothing when the provider reports a null
      // location.
      fusedLocationClient.getLastLocation()
              .addOnSuccessListener(new OnSuccessListener<Location>() {
                @Override
                public void onSuccess(Location location) {
                  // Got last known location. In some rare situations this can be null.
                  if (location != null) {
                    double latitude = location.getLatitude();
                    double longitude = location.getLongitude();

                    D2Log.d(TAG, "onPerformSync  Latitude: " + latitude + ", Longitude: " + longitude);
                  }
                }
              });
    }

    D2Log.d(TAG, "onPerformSync ends.");
  }
}

package com.talvono.ica.ui;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.provider.CallLog;

import com.talvono.logutil.D2Log;

/**
 * This class is responsible for listening to call log changes. Whenever the call log changes,
 * missed calls are checked and the badge is updated.
 */
public final class CallLogObserver extends ContentObserver {

  private static final String TAG = CallLogObserver.class.getSimpleName();

  private Context mContext;
  private static final String[] CALL_LOG_PROJECTION = new String[] {
      CallLog.Calls.NUMBER
  };

  public CallLogObserver(Context context) {
    // With a null handler, onChange runs on the thread that delivers the notification, not on the
    // main thread.
    super(null);
    mContext = context;
  }

  @Override
  public void onChange(boolean selfChange) {
    // Forwards with a null URI so both callback variants share one handler; the URI is not used
    // there.
    onChange(selfChange, null);
  }

  /**
   * Call log changes are received via callback function. The function triggers a check for
   * missed calls and an update of the badge.
   * @param selfChange  True if this is a self-change notification.
   * @param uri         The URI of the changed content.
   */
  @Override
  public void onChange(boolean selfChange, Uri uri) {
    D2Log.e(TAG, "onChange: " + selfChange);

    // If this is not a self-change notification, trigger a call log fetch.
    if (!selfChange) {
      // Self-change notifications are ignored, so only changes made elsewhere trigger the check
      // and the badge update.
      StatusBarUpdater.getInstance(mContext).checkForMissedCalls();
      StatusBarUpdater.getInstance(mContext).updateLegacyBadge();
    }
  }
}

/*
 * Works out how urgent an app update is by comparing a local and a store version string, and shows
 * a prompt whose title, message and buttons depend on that level. The usual path is to call
 * getUpdateLevel, pass the result into the constructor as alertType, then call show(). show()
 * builds and displays the dialog, then setupDialog wires the buttons. The user's choice reaches
 * IActionsListener as one of the ACTION_ constants. The Activity is held weakly, so show() does
 * nothing once it has been collected or destroyed.
 */
package com.talvono.shared.ui.Dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talvono.logutil.D2Log;
import com.talvono.shared.R;

import java.lang.ref.WeakReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UpdateAlertDialog {

  // update levels
  public static final int NONE = 0;
  public static final int SKIP = 1;
  public static final int OPTION = 2;
  public static final int FORCE = 3;

  // actions
  public static final int ACTION_CANCEL = 0;
  public static final int ACTION_SKIP = 1;
  public static final int ACTION_UPDATE = 2;

  private static final String TAG = "UpdateAlertDialog";
  private final WeakReference<Activity> mActivityRef;
  private final String mPlayStoreAppVersion;
  /**
   * Set by show() to the dialog it displayed; null before then.
   */
  public AlertDialog mAlertDialog;
  private IActionsListener mListener;
  /**
   * One of the level constants. For NONE, no button listeners are attached.
   */
  private int mAlertType;

  /**
   * Both strings must match exactly three dot-separated digit groups (so "1.2" or "1.2.3-beta"
   * give NONE). For local "1.2.3": store "2.0.0" gives FORCE, "1.3.0" gives OPTION, "1.2.4" gives
   * SKIP, and "1.2.3" or any older store version gives NONE.
   */
  public static int getUpdateLevel(String localAppVersion, String storeAppVersion) {
    D2Log.d(TAG, "getUpdateLevel localVersion:" + localAppVersion + " storeVersion:" + storeAppVersion);
    int[] currentVersion = new int[3];
    int[] storeVersion = new int[3];

    String regex = "(\\d+)\\.(\\d+)\\.(\\d+)";
    Pattern pattern = Pattern.compile(regex);
    Matcher currentMatcher = pattern.matcher(localAppVersion);
    Matcher storeMatcher = pattern.matcher(storeAppVersion);

    if (currentMatcher.matches() && storeMatcher.matches()) {
      D2Log.d(TAG, "getUpdateLevel matches");

      try {
        currentVersion[0] = Integer.parseInt(currentMatcher.group(1));
        currentVersion[1] = Integer.parseInt(currentMatcher.group(2));
        currentVersion[2] = Integer.parseInt(currentMatcher.group(3));
        storeVersion[0] = Integer.parseInt(storeMatcher.group(1));
        storeVersion[1] = Integer.parseInt(storeMatcher.group(2));
        storeVersion[2] = Integer.parseInt(storeMatcher.group(3));

        // A part is compared only when all earlier parts are equal, so store "1.1.9" against local
        // "1.2.0" falls through to NONE.
        if (storeVersion[0] > currentVersion[0]) {
          D2Log.d(TAG, "FORCE update");
          return FORCE;
        }
        else if ((storeVersion[0] == currentVersion[0]) && (storeVersion[1] > currentVersion[1])) {
            D2Log.d(TAG, "OPTION update");
            return OPTION;
        } else if (storeVersion[0] == currentVersion[0] && storeVersion[1] == currentVersion[1] && storeVersion[2] > currentVersion[2]) {
          D2Log.d(TAG, "SKIP update");
          return SKIP;
        }
      } catch (NumberFormatException e) {
      }
    }

    // Also reached when a digit group overflows int, for example "99999999999.0.0", because
    // NumberFormatException is caught above.
    return NONE;
  }

  public interface IActionsListener {
    void onClick(int action);
  }

  public UpdateAlertDialog(Activity activity, int alertType, String playStoreAppVersion, IActionsListener listener) {
    mPlayStoreAppVersion = playStoreAppVersion;
    mAlertType = alertType;
    mActivityRef = new WeakReference<>(activity);
    mListener = listener;
  }

  /**
   * The destroyed check prevents showing a window on a finished Activity. The dialog must be shown
   * before setupDialog, which looks up its views.
   */
  public void show() {
    Activity activity = mActivityRef.get();
    if (activity != null) {
      if (activity.isDestroyed()) {
        return;
      }

      AlertDialog dialog = initDialog(activity);
      mAlertDialog = dialog;
      setupDialog(dialog);
    }
  }

  /**
   * FORCE gets the "required" title and no cancel listener. Other levels report ACTION_CANCEL on
   * cancel. setCancelable(false) applies to every level, so back presses and outside touches do
   * not cancel, and the listener runs only if something calls cancel() on the dialog. The dialog
   * is shown here because android.app.Dialog installs its content only on show(), and findViewById
   * would find nothing before that.
   */
  private AlertDialog initDialog(Activity activity) {
    AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity, R.style.Theme_D2Dialog_UpdateAlert);
    if (mAlertType == FORCE) {
      alertDialog.setTitle(activity.getString(R.string.update_required));
    } else {
      alertDialog.setTitle(activity.getString(R.string.update_available));

      alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
          D2Log.d(TAG, "onCancel");

          if (mListener != null) {
              mListener.onClick(ACTION_CANCEL);
          }
        }
      });
    }
    alertDialog.setCancelable(false);

    // set layout
    LayoutInflater inflater = LayoutInflater.from(activity);
    View dialogLayout = inflater.inflate(R.layout.update_dialog, null);
    alertDialog.setView(dialogLayout);

    AlertDialog d = alertDialog.create();
    d.show();
    return d;
  }

  /**
   * Reads the Activity again through the weak reference; it is still set here because show()
   * checked it just before.
   */
  private void setupDialog(AlertDialog dialog) {
    TextView dialogMessage = dialog.findViewById(R.id.dialog_message);

    Button btnUpdate = dialog.findViewById(R.id.btnUpdate);
    Button btnSkipNextTime = dialog.findViewById(R.id.btnNextTime);
    Button btnSkip = dialog.findViewById(R.id.btnSkip);
    btnUpdate.setText(mActivityRef.get().getString(R.string.update));
    btnSkipNextTime.setText(mActivityRef.get().getString(R.string.next_time));
    btnSkip.setText(mActivityRef.get().getString(R.string.skip_this_version));

    if (mAlertType == FORCE) {
      dialogMessage.setText(mActivityRef.get().getString(R.string.update_required_alert_message, mPlayStoreAppVersion));
    } else {
      dialogMessage.setText(mActivityRef.get().getString(R.string.update_avail_alert_message, mPlayStoreAppVersion));
    }

    // Update reports ACTION_UPDATE before dismissing, so the listener runs while the dialog is
    // still on screen.
    if (mAlertType == FORCE || mAlertType == OPTION || mAlertType == SKIP) {
      btnUpdate.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (mListener != null) {
            mListener.onClick(ACTION_UPDATE);
          }
          dialog.dismiss();
        }
      });
    }

    // Next time only dismisses and never calls the listener, so the caller gets no action for this
    // choice.
    if (mAlertType == FORCE || mAlertType == OPTION || mAlertType == SKIP) {
      btnSkipNextTime.setVisibility(View.VISIBLE);
      btnSkipNextTime.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          dialog.dismiss();
        }
      });
    }

    // Skip is the only button that reports ACTION_SKIP, and it is made visible only for the SKIP
    // level.
    if (mAlertType == SKIP) {
      btnSkip.setVisibility(View.VISIBLE);
      btnSkip.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (mListener != null) {
            mListener.onClick(ACTION_SKIP);
          }
          dialog.dismiss();
        }
      });
    }
  }
}

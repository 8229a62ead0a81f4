/*
 * Shows one D2AlertDialog built from the launching intent's extras and finishes the activity when
 * that dialog closes. The "force" extra decides whether the dialog can be cancelled and whether it
 * times out. An optional "launch_target" action is started when the image view is clicked,
 * replacing the dialog.
 */
package com.talvono.shared.ui.Dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.talvono.shared.R;

public class AlertDialogActivity extends Activity implements DialogInterface.OnClickListener, View.OnClickListener {
	
	private D2AlertDialog mAlertDialog;
	
	private String mLaunchTargetIntent;
	private boolean mForce;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		String title = intent.getStringExtra("title");
		String message = intent.getStringExtra("message");
		int imageId = intent.getIntExtra("image", 0);
		mLaunchTargetIntent = intent.getStringExtra("launch_target");
		// Only an extra equal to 1 forces; a missing extra reads as 0, which gives a cancelable
		// dialog with a timeout.
		mForce = (intent.getIntExtra("force", 0) == 1);
		
		// Check for image display override value
		if (imageId != 0) {
			displayDialog(title, message, imageId);
		} else {
			displayDialog(title, message);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}


	private void displayDialog(String title, String message) {
		String ok = getResources().getString(android.R.string.ok);
		
        // Both the OK click and the dismiss listener call finish, so the activity ends however the
        // dialog closes, including the timed dismissal.
        mAlertDialog = new D2AlertDialog.Builder(this)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(ok, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				})
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					
					@Override
					public void onDismiss(DialogInterface dialog) {
						finish();
					}
				})
                .setCancelable(!mForce)
                .create();

        // A forced dialog ignores the back key and gets no timer, so it stays up until a button or
        // tap closes it.
        if (!mForce) {
            // dismiss the dialog automatically after 10 seconds
            mAlertDialog.show(10000);
        } else {
            // Dialog must not be cancelled
            mAlertDialog.show();
        }
	}

	private void displayDialog(String title, String message, int imageId) {
	}


	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		finish();
	}

	@Override
	public void onClick(View v) {
		// Clicks on any other view, or with no launch target, fall through and do nothing.
		if(!TextUtils.isEmpty(mLaunchTargetIntent) // If this dialog is opened with mLaunchTargetIntent,
					&& v.getId() == R.id.alert_image_view // user clicks the image -> open the specified intent
			) {
			// Dismissing also runs the dismiss listener, which calls finish; the field is cleared
			// so the dialog is not dismissed twice.
			if (mAlertDialog != null) {
				mAlertDialog.dismiss();
				mAlertDialog = null;
			}
			Intent intent = new Intent(mLaunchTargetIntent);

			// For this one action the intent is pinned to an explicit component in another
			// package.
			if("com.talvono.gc.fairlady1.contacts.ui.billing.RECHARGE".equals(mLaunchTargetIntent)) {
				intent.setClassName("com.talvono.gc.fairlady1","com.talvono.gc.ui.McueTabsActivity");
			}
			startActivity(intent);

			finish();
		}
	}

}

package com.talvono.gc.app.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talvono.logutil.D2Log;
import com.talvono.shared.dbUtils.CallLogDbHelper;
import com.talvono.shared.dbUtils.EvoxNotificationDbHelper;

/**
 *  Receiver to receive notification intent on status bar and reset badge.
 */
public class NotificationIntentReceiver extends BroadcastReceiver {
    private static final String TAG = "NotificationIntentReceiver";
    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        D2Log.d(TAG, "action:" + action);

        // Set to 0 of call history badge
        if ("com.talvono.gc.fairlady1.contacts.ui.RECENT_CALLS_READ".equals(action)) {
            CallLogDbHelper.missCallLogSetRead(context.getContentResolver());
        }
        // Mark the voice mail as read
        else if("com.talvono.gc.fairlady1.contacts.ui.NOTIFICATIONS_READ".equals(action)) {
            // The defaults of -1 and 0 fail the check below, so an intent that lacks either extra
            // changes nothing.
            int type = intent.getIntExtra("intent_extra_key_notification_type", -1);
            int id = intent.getIntExtra("intent_extra_key_notification_id", 0);
            // type 1 is a voice mail notification
            if (id > 0 && type == 1) {
                EvoxNotificationDbHelper.setVoiceMailRead(context, id);
            }
            D2Log.d(TAG, "type:" + type + "id:" + id);
        }
    }
}

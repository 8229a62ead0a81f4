/*
 * Keeps a list of calls that can be picked up, keyed by call activity id, and mirrors it in an
 * overlay window and a status-bar notification. onStartCommand first removes any entry with the
 * incoming id, then adds it again unless its state means the call is answered or over, so a
 * repeated offer replaces the old one and moves to the top. The overlay is added to the
 * WindowManager once and afterwards only refreshed through the adapter, which shares
 * mPickupDataList. onDestroy removes both the overlay and the notification. mPickupServiceRunning
 * is public so the running state can be read from outside.
 */
package com.talvono.ica.pickup;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.talvono.contacts.R;
import com.talvono.logutil.D2Log;
import com.talvono.shared.dbUtils.EvoxContactDetailDbHelper;
import com.talvono.shared.model.CloudDirectoryInfo;
import com.talvono.shared.model.ContactInfo;
import com.talvono.shared.statusbar.StatusBarNotificationType;
import com.talvono.ica.ui.StatusBarUpdater;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Shows the colleagues' ringing calls the user can pick up, as a list floating over other apps
 * (the push service checks the draw-overlay permission before starting it). Each start with the
 * pickup extras adds the call, or removes it once its state is active or ended. A start without
 * extras (sent after a call is made) clears the list and stops the service.
 */
public class PickupService extends Service {
    private static final String TAG = PickupService.class.getSimpleName();

    /**
     * True from onCreate until onDestroy; being static, it describes the service in this process,
     * not one object.
     */
    public static boolean mPickupServiceRunning = false;

    /**
     * Newest first; the adapter holds this same list, so it must be changed in place and followed
     * by notifyDataSetChanged, never replaced.
     */
    private final List<PickupData> mPickupDataList = new ArrayList<PickupData>();
    public View mPickupView;
    private PickupRecyclerAdapter mAdapter;

    @Override
    public void onCreate() {
        super.onCreate();
        mPickupServiceRunning = true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent is treated like a start without extras.
        String activityId = (intent != null) ? intent.getStringExtra("pickup_call_activity_id") : null;
        D2Log.d(TAG, "onStartCommand activityId:" + activityId);
        if (TextUtils.isEmpty(activityId)) {
            // CLEAR_PICKUP_DATA: a call was made, the offers are no longer wanted.
            mPickupDataList.clear();
            stopSelf();
            return START_NOT_STICKY;
        }

        String state = intent.getStringExtra("pickup_call_state");
        // Removing first keeps one entry per activity id, so an update for a known call replaces
        // it.
        removePickup(activityId);
        if ("active".equals(state) || "call_end".equals(state) || "in_voicemail".equals(state)) {
            // Answered or gone: nothing left to pick up.
            if (mPickupDataList.isEmpty()) {
                stopSelf();
                return START_NOT_STICKY;
            }
        } else {
            addPickup(intent, activityId);
        }
        showPickupList();
        return START_NOT_STICKY;
    }

    private void addPickup(Intent intent, String activityId) {
        String callerNumber = intent.getStringExtra("pickup_caller_number");
        String calleeNumber = intent.getStringExtra("pickup_callee_number");
        // The callee's extension is shown unless the directory has a display name for it in that
        // branch.
        String calleeName = calleeNumber;
        CloudDirectoryInfo callee = EvoxContactDetailDbHelper.getContactByExtension(this, calleeNumber,
                intent.getStringExtra("pickup_callee_branch_id"), false);
        if (callee != null && !TextUtils.isEmpty(callee.mDisplayName)) {
            calleeName = callee.mDisplayName;
        }

        PickupData data = new PickupData.Builder()
                .setCallerNumber(callerNumber)
                .setCalleeName(calleeName)
                .setCalleeExtension(calleeNumber)
                .setCallActivityId(activityId)
                .build();
        data.setUnmaskCallerNumber(callerNumber);
        // Index 0 puts the latest offer at the top of the list.
        mPickupDataList.add(0, data);

        ContactInfo pickupContact = new ContactInfo();
        pickupContact.mDisplayName = calleeName;
        pickupContact.mAddress = calleeNumber;
        ContactInfo callerContact = new ContactInfo();
        callerContact.mDisplayName = callerNumber;
        callerContact.mAddress = callerNumber;
        // Each added call refreshes the pickup notification with this callee and the caller, named
        // by its number since no lookup is done for it.
        StatusBarUpdater.getInstance(this).updatePickupCallNotification(pickupContact, callerContact);
    }

    private void removePickup(String activityId) {
        // Iterator.remove avoids a ConcurrentModificationException and drops every match, not just
        // the first.
        Iterator<PickupData> it = mPickupDataList.iterator();
        while (it.hasNext()) {
            if (activityId.equals(it.next().getCallActivityId())) {
                it.remove();
            }
        }
    }

    private void showPickupList() {
        if (mPickupView == null) {
            mPickupView = LayoutInflater.from(this).inflate(R.layout.pickup_list_layout, null);
            PickupRecyclerView list = (PickupRecyclerView) mPickupView.findViewById(R.id.pickup_recycler_view);
            list.setLayoutManager(new LinearLayoutManager(this));
            mAdapter = new PickupRecyclerAdapter(this, mPickupDataList);
            list.setAdapter(mAdapter);

            // TYPE_APPLICATION_OVERLAY needs the draw-over-apps permission; FLAG_NOT_FOCUSABLE
            // keeps key input with the app below, and the list spans the screen width at the top,
            // only as tall as its rows.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
            params.gravity = Gravity.TOP;
            ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).addView(mPickupView, params);
        } else {
            // Later starts only refresh the adapter over the shared list.
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        // The view must be removed from the WindowManager here, or the window would outlive the
        // service.
        if (mPickupView != null) {
            ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).removeView(mPickupView);
            mPickupView = null;
        }
        StatusBarUpdater.getInstance(this).removeNotification(StatusBarNotificationType.PICKUP_CALL_NOTIFICATION.mId);
        mPickupServiceRunning = false;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }
}

/*
 * A foreground service that, when created, registers two non-exported broadcast receivers and
 * builds a status-bar notification with the company name and direct line. It goes into the
 * foreground only when RECORD_AUDIO is granted and otherwise stops itself. Once in the foreground
 * it refreshes the missed-call, voicemail and legacy badges and schedules a one-shot re-provision
 * ten seconds later. Each re-provision starts the provisioning service and then sets a wake-up
 * alarm for a random minute between 00:00 and 02:59 the next day. That alarm's broadcast comes
 * back to mMcueBroadcastReceiver, which re-provisions again, giving a daily cycle. CSI binding
 * state lives in mBinder, which the connection callbacks set and unbind clears.
 */
package com.talvono.gc.app.service;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;

import androidx.core.content.PermissionChecker;

import com.talvono.csi.service.CsiService;
import com.talvono.database.model.account.EvoxAccount;
import com.talvono.ica.ui.StatusBarUpdater;
import com.talvono.logutil.D2Log;
import com.talvono.shared.dbUtils.EvoxAccountDbHelper;
import com.talvono.shared.service.model.WorkerEvent;
import com.talvono.shared.statusbar.StatusBarNotification;
import com.talvono.shared.statusbar.StatusBarNotificationType;
import com.talvono.shared.utils.PermUtils;
import com.talvono.shared.utils.PhoneNumberUtils;
import com.talvono.shared.utils.ServiceUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Observable;
import java.util.Observer;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public final class McueAppService extends Service implements Observer {
    private static final String TAG = "McueAppService";
    private static final boolean SHOULD_BIND_CSI_SERVICE = false;
    /**
     * Handles both the shutdown action and the daily re-provision alarm. It runs on the main
     * thread, unlike the first re-provision, which runs on a Timer thread.
     */
    private BroadcastReceiver mMcueBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            D2Log.d(TAG, "Broadcast Intent Received: " + intent);
            String action = intent.getAction();
            if (action.equals("com.talvono.gc.fairlady1.app.SHUTDOWN_MCUE")) {
                // Removes the notification and leaves foreground state, but the service itself
                // keeps running.
                stopForeground(true);
            }else if(action.equals("com.talvono.gc.fairlady1.app.ACTION_REPROVISION_ALARM_TRIGGER")){
                reProvision(context);
            }
        }
    };
    private NotificationIntentReceiver mNotificationIntentReceiver = null;
    /**
     * Non-null only between onServiceConnected and a disconnect or unbind; unbind treats it as the
     * bound flag.
     */
    private IBinder mBinder = null;
    private ServiceConnection mCsi3Connection =  new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            D2Log.d(TAG, "onServiceConnected");
            mBinder = service;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            D2Log.d(TAG, "onServiceDisconnected");
            mBinder = null;
        }
    };

    public McueAppService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        D2Log.d(TAG,"onCreate");

        Context context = getApplicationContext();

        // The channel is created before the notification is built, since on Android 8 and later a
        // notification posted to a missing channel is not shown.
        PermUtils.buildNotificationChannel(context);

        //Register broadcast receiver for shutdown service
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.talvono.gc.fairlady1.app.SHUTDOWN_MCUE");
        intentFilter.addAction("com.talvono.gc.fairlady1.app.ACTION_REPROVISION_ALARM_TRIGGER");
        // Not exported, so only broadcasts sent from this app's own process or package arrive,
        // including the alarm's PendingIntent.
        registerReceiver(mMcueBroadcastReceiver, intentFilter,Context.RECEIVER_NOT_EXPORTED);

        //Register Notification Receiver and set badge values for call record and voice mails
        mNotificationIntentReceiver = new NotificationIntentReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.talvono.gc.fairlady1.contacts.ui.RECENT_CALLS_READ");
        filter.addAction("com.talvono.gc.fairlady1.contacts.ui.NOTIFICATIONS_READ");
        registerReceiver(mNotificationIntentReceiver, filter,Context.RECEIVER_NOT_EXPORTED);

        //Initialize the status Bar notification
        String account = "";
        String directLine = "";
        String companyName ="";
        EvoxAccount evoxAccount = EvoxAccountDbHelper.getEvoxAccount(context, account);
        // With no account found, the notification is built with empty company and direct-line
        // text.
        if(evoxAccount!=null){
            companyName = StatusBarUpdater.getInstance(context).getDisplayName();
            directLine = PhoneNumberUtils.getNationalNumber(evoxAccount.branchDirectLine);
        }

        StatusBarNotification sbn = new StatusBarNotification(true);
        sbn.setCompanyName(companyName);
        sbn.setDirectNum(directLine);

        Notification notification = sbn.build(context);

        // start foreground
        if (PermissionChecker.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED) {
            D2Log.d(TAG, "try startForeground");
            try {
                // API 35 and later use the microphone type only, API 30 to 34 combine microphone
                // with data sync, and older levels use data sync alone.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                    startForeground(StatusBarNotificationType.STATUS_NOTIFICATION.mId,
                            notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    startForeground(StatusBarNotificationType.STATUS_NOTIFICATION.mId,
                            notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE
                                    | ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
                } else {
                    startForeground(StatusBarNotificationType.STATUS_NOTIFICATION.mId,
                            notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
                }
            }catch (Exception e){
                // A failure is only logged: onCreate carries on to the badge checks and the
                // re-provision timer.
                D2Log.e(TAG, "startForeground error:" + e.getMessage());
            }
        } else {
            D2Log.e(TAG, "No Audio Permission");
            // Without audio permission the service stops itself and returns early, so the badges
            // are not refreshed and no re-provision is ever scheduled.
            stopSelf();
            return;
        }
        //Check status bar call badge and voice mail badge
        StatusBarUpdater.getInstance(context).checkForMissedCalls();
        StatusBarUpdater.getInstance(context).checkForUnreadVoiceMails();
        StatusBarUpdater.getInstance(context).updateLegacyBadge();
        //Start re-provision function
        Timer timer = new Timer();
        // The task runs on the Timer's own background thread, so the first reProvision call does
        // not run on the main thread.
        timer.schedule(initReProvisionTimerTask(), 10000); // 10s
    }

    @Override
    public void onDestroy() {
        D2Log.d(TAG,"onDestroy");
        stopForeground(true);
        // Fields are nulled after unregistering so a second onDestroy does not unregister the same
        // receiver twice.
        if (mMcueBroadcastReceiver != null) {
            unregisterReceiver(mMcueBroadcastReceiver);
            mMcueBroadcastReceiver = null;
        }
        if (mNotificationIntentReceiver != null) {
            unregisterReceiver(mNotificationIntentReceiver);
            mNotificationIntentReceiver = null;
        }

        D2Log.e(TAG,"mcue app service destroyed");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int startMode = super.onStartCommand(intent, flags, startId);
        D2Log.d(TAG,"onStartCommand:" + startMode);
        return startMode;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported: every bind request receives null.
        intent.getAction();
        return null;
    }

    @Override
    public void update(Observable o, Object arg) {
        // Events are only logged; no state changes.
        if (arg instanceof WorkerEvent) {
            WorkerEvent event = ((WorkerEvent) arg);
            D2Log.e(TAG," target: " + event.mEventTarget + " eventType:" +event.mEventType);
        }
    }

    /********************************* Helper function ***********************************/

    private void setNextDayBgQueryAlarm() {
        Context context = getApplicationContext();
        AlarmManager am = (AlarmManager) context.getSystemService(ALARM_SERVICE);
        // The fixed request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so each new
        // alarm replaces the previous one instead of adding another.
        PendingIntent pi = PendingIntent.getBroadcast(
                context, 0, new Intent("com.talvono.gc.fairlady1.app.ACTION_REPROVISION_ALARM_TRIGGER"),
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        Random random = new Random();
        int randomMin = random.nextInt(180);
        // Picks a minute in the first three hours of the day: for example 137 gives hour 2 and
        // minute 17, so the alarm is set for 02:17 tomorrow. Seconds and milliseconds are kept
        // from the current time.
        int randomHour = randomMin / 60;
        randomMin %= 60;
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, randomHour);
        calendar.set(Calendar.MINUTE, randomMin);

        // RTC_WAKEUP wakes the device at the wall-clock time, but set is inexact on current
        // Android, so delivery may be deferred.
        am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pi);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        String date = sdf.format(calendar.getTime());
        D2Log.d(TAG, "Next alarm date: " + date);
    }

    private void reProvision(Context context){
        Intent intent = new Intent("com.talvono.gc.fairlady1.provisioning.ACTION_PROVISION");
        intent = ServiceUtils.createExplicitServiceIntent(
                context, intent, PackageManager.MATCH_DEFAULT_ONLY);
        // A null intent means no matching provisioning service was resolved, and the start is
        // skipped.
        if (intent != null) {
            try {
                context.startService(intent);
            } catch (Exception e) {
                D2Log.e(TAG, "reProvision Cannot startService" + e.getMessage());
            }
        } else { 
            D2Log.e(TAG, "Cannot start to do recheck validity");
        }
        // The next alarm is set whether or not the start succeeded, so the daily cycle continues
        // after a failure.
        setNextDayBgQueryAlarm();
    }

    public TimerTask initReProvisionTimerTask() {
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // Uses the application context because the task runs on the Timer thread, outside
                // any receiver call.
                reProvision(getApplicationContext());
                D2Log.d(TAG, "reProvision start.");
            }
        };

        return timerTask;
    }

    public final void bind(Context context) {
        D2Log.d(TAG,"Attempting to bind to CSI Android Service.");
        Intent intent = new Intent("com.talvono.gc.fairlady1.csi.service.ANDROID_SERVICE3");
        intent.setClass(context, CsiService.class);
        // BIND_AUTO_CREATE creates CsiService if needed. A true result only means the request was
        // accepted; mBinder is filled in later by onServiceConnected.
        boolean result = context.bindService(intent,
                mCsi3Connection,
                Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
        if(result){
            D2Log.d(TAG, "Bind good");
        }else{
            D2Log.e(TAG, "Error binding");
        }
    }

    public final void unbind(Context context) {
        D2Log.d(TAG, "Unbinding from CSI 3.0 Service.");
        // A bind that was accepted but has not connected yet leaves mBinder null, so this path
        // returns without unbinding.
        if (mBinder == null || mCsi3Connection == null) {
            D2Log.e(TAG,"Ignoring unbind request because ClientBind is not currently bound.");
            return;
        }
        mBinder = null;
        context.unbindService(mCsi3Connection);
    }

    private void downloadAvatar(Context context) {

    }

}

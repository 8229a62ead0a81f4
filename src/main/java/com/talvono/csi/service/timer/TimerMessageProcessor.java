/*
 * Carries out the timer messages posted by TimerMessageCreator and backs each IsiTimer with an
 * Android alarm. processEvent dispatches on the message's what code: a request schedules an exact
 * wake-up alarm, a cancel removes it, and a timeout broadcasts a notice and calls back into the
 * timer. Launch and cancel build the same broadcast PendingIntent, keyed by the timer's ISI id as
 * request code. That shared key lets a cancel find the alarm its launch set, and relaunching an id
 * replaces the earlier alarm. All methods are static and rely on CsiService.mContext being set.
 */
package com.talvono.csi.service.timer;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.talvono.csi.sdk.AdkConstant;
import com.talvono.csi.service.CsiService;
import com.talvono.logutil.D2Log;
import com.talvono.ooisi.IsiStateException;
import com.talvono.ooisi.IsiTimer;

import java.util.Calendar;

public final class TimerMessageProcessor {
    private static final String TAG = TimerMessageProcessor.class.getSimpleName();

    private TimerMessageProcessor() {
    }

    /**
     * The argument must be a TimerEvt, because it is cast to one; its what field selects the
     * action.
     */
    public static void process(Object arg) {
        CsiService.CsiMessageBase v = (CsiService.CsiMessageBase) arg;
        int event = v.what;
        boolean flag = v.isCmd;
        TimerMessageCreator.TimerEvt mevt = (TimerMessageCreator.TimerEvt) arg;
        processEvent(event, mevt);
    }

    public static void processEvent(int eventType, TimerMessageCreator.TimerEvt timerEvt) {
        // Codes other than the three handled here, such as TIMER_INVALID_EVENT, match no case and
        // do nothing.
        switch (eventType) {
            case TimerMessageCreator.TIMER_REQUEST_EVENT:
                // request timer
                launchTimer(timerEvt.mIsiTimer);
                break;
            case TimerMessageCreator.TIMER_TIMEOUT_EVENT:
                // send intent
                timeoutTimer(timerEvt.mIsiTimer);
                // Notify ISI that timer timed out.
                break;
            case TimerMessageCreator.TIMER_CANCEL_EVENT:
                cancelTimer(timerEvt.mIsiTimer);
                break;
        }
    }


    public static void launchTimer(IsiTimer isiTimer) {
        D2Log.d(TAG, "launchTimer id:" + isiTimer.getIsiId()
                + " ms seconds:" + isiTimer.getMsTimeout());
        AlarmManager alarmManager = (AlarmManager) CsiService.mContext.getSystemService(Context.ALARM_SERVICE);
        Intent timer_intent = new Intent();
        timer_intent.setAction("com.talvono.gc.fairlady1.csi.service.CsiService.ACTION_TIMER_TIMED_OUT");
        timer_intent.putExtra(TimerMessageCreator.KEY_TIMER_ID, isiTimer.getIsiId());
        // The timer id serves as request code, so PendingIntents for different timers stay
        // distinct even though their intents share one action. FLAG_UPDATE_CURRENT refreshes the
        // id extra on an existing match.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(CsiService.mContext,
                isiTimer.getIsiId(),
                timer_intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // Trigger time is wall-clock now plus the timeout. For example, a 3000 ms timeout set at
        // time T fires at T+3000 under RTC_WAKEUP, which wakes the device.
        int interval = isiTimer.getMsTimeout();
        calendar.add(Calendar.MILLISECOND, interval);
        // Any exception from scheduling is only logged, so the alarm is then not set and no
        // timeout for this timer follows from it.
        try {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                    pendingIntent);
        } catch (Exception e){
            D2Log.e(TAG, "setExact:" + e.getMessage());
        }
    }

    public static void timeoutTimer(IsiTimer isiTimer) {
        D2Log.d(TAG, "timeoutTimer id:" + isiTimer.getIsiId());
        // The broadcast is skipped when Build.MANUFACTURER equals the maker constant from
        // AdkConstant; the ISI timeout call below runs either way.
        if (!Build.MANUFACTURER.equals(AdkConstant.MAKER_OPPO)) {
            Intent timer_intent = new Intent("com.talvono.gc.fairlady1.csi.sdk.ACTION_VPORT_TIMER_TIMEOUT");
            CsiService.mContext.sendBroadcast(timer_intent);
        }
        // A state exception from ISI is logged and dropped rather than propagated to the worker.
        try {
            isiTimer.timeout();
        } catch (IsiStateException e1) {
            D2Log.d(TAG, "IsiStateException:" + e1.toString());
        }
    }

    public static void cancelTimer(IsiTimer isiTimer) {
        D2Log.d(TAG, "cancelTimer id:" + isiTimer.getIsiId());
        AlarmManager alarmManager = (AlarmManager) CsiService.mContext.getSystemService(Context.ALARM_SERVICE);
        Intent timer_intent = new Intent();
        timer_intent.setAction("com.talvono.gc.fairlady1.csi.service.CsiService.ACTION_TIMER_TIMED_OUT");
        timer_intent.putExtra(TimerMessageCreator.KEY_TIMER_ID, isiTimer.getIsiId());
        // This must match launchTimer's PendingIntent in action and request code for
        // AlarmManager.cancel to find the scheduled alarm; if no alarm was set, cancel has nothing
        // to remove.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(CsiService.mContext, isiTimer.getIsiId(),
                timer_intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        alarmManager.cancel(pendingIntent);
    }
}

/*
 * Runs the idle state, from which a dial intent, an incoming call or outgoing progress moves to a
 * call screen. stateEnter removes the in-call notification, resets the context, installs an idle
 * ScreenData and releases the Wi-Fi lock if held. stateExit calls createScreen and acquires a new
 * high-performance Wi-Fi lock. The lock taken when leaving idle is therefore the one released on
 * the next return.
 */
package com.talvono.ica.ui.fsm.screen;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.talvono.ica.service.fsm.CallData;
import com.talvono.ica.service.model.event.IcaAppEvent;
import com.talvono.ica.service.model.event.IcaUiFsmEvent;
import com.talvono.ica.ui.model.screen.ScreenData;
import com.talvono.ica.ui.model.types.ScreenType;
import com.talvono.logutil.D2Log;
import com.talvono.shared.statusbar.StatusBarNotificationType;
import com.talvono.shared.utils.SharedVariables;

final class Idle extends ScreenState {
    private static final String TAG = Idle.class.getSimpleName();

    /**
     * Created on each exit from idle and released on entry; it is null until the first exit.
     */
    private WifiManager.WifiLock mWifiLock = null;

    protected Idle(String state) {
        super(state);
    }

    @Override
    protected void stateProcessEvent(ScreenStateContext context, IcaUiFsmEvent event) {
        ScreenState curState = context.mCurState;
        IcaAppEvent eventType = event.getEventType();
        CallData callData = context.mCallData;

        D2Log.d(TAG, "eventType:" + eventType);

        // A failure reported while no calls exist returns early, so mNextState is not written for
        // that event.
        if (!callData.doAnyCallsExist()) {
            if (eventType.equals(IcaAppEvent.CALL_FAILED)) {
                D2Log.d(TAG, "no existing call");
                return;
            }
        }

        switch (eventType) {
            case CMD_DIAL_INTENT_AUDIO:
                curState = STATE_OUTGOING_SINGLE_CALL;
                break;
            case NEW_INCOMING_CALL:
                // The field is null-checked directly before the getter is used to test for video.
                if ((callData.mFgCallDetails != null) && (callData.getFgCallDetails().isCallVideo())) {
                    curState = STATE_INCOMING_VIDEO_CALL;
                } else {
                    curState = STATE_INCOMING_CALL;
                }
                break;
            case CALL_PROGRESS_TRYING:
            case CALL_PROGRESS_INITIATING:
                // Trying and initiating both open the outgoing screen, as video only when a
                // foreground call exists and is video.
                curState = ((callData.mFgCallDetails != null) && callData.getFgCallDetails().isCallVideo())
                        ? STATE_OUTGOING_VIDEO_CALL
                        : STATE_OUTGOING_SINGLE_CALL;
                break;
            case CALL_FAILED:
                // A failure picks the video or audio failed screen by the same foreground video
                // test.
                curState = ((callData.mFgCallDetails != null) && callData.getFgCallDetails().isCallVideo())
                        ? STATE_VIDEO_CALL_FAILED
                        : STATE_CALL_FAILED;
                break;
            default:
                D2Log.d(TAG, "Unhandled event type:" + eventType);
                break;
        }

        context.mNextState = curState;
        context.mCallData = callData;
        D2Log.d(TAG, "callData:" + callData);
    }

    @Override
    public void stateEnter(ScreenStateContext context) {
        super.stateEnter(context);

        removeStatusBarNotification(context.mContext, StatusBarNotificationType.IN_CALL_NOTIFICATION);
        context.reset();
        context.mScreenData = new ScreenData(ScreenType.IDLE);

        // The isHeld check skips the release when this lock was already released or never
        // acquired.
        if ((mWifiLock != null) && (mWifiLock.isHeld())) {
            mWifiLock.release();
        }
    }

    @Override
    protected void stateExit(ScreenStateContext context) {
        super.stateExit(context);
        createScreen(context.mContext);

        WifiManager wifiManager = (WifiManager) context.mContext.getSystemService(Context.WIFI_SERVICE);
        // A fresh lock is created on each exit and tagged with the class name.
        mWifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, TAG);
        mWifiLock.acquire();
    }

    /**
     * Sets SharedVariables.isVoteRequired for a random share of long calls that reached the
     * call-ended screen.
     */
    private void collectCallQualityFeedback(ScreenStateContext context) {
        // Small number of calls will collect quality feedback
        int RANDOM_PERCENTAGE = 100;
        int ALLOWED_PERCENTAGE = 10;
        int MSEC_APP_PROMOTION_TIME = 30 * 1000;

        // Only a CALL_ENDED screen whose call lasted more than 30,000 ms qualifies.
        if ((context.mScreenData.getScreenType() == ScreenType.CALL_ENDED)
                && (context.mScreenData.getCallDurationMs() > MSEC_APP_PROMOTION_TIME)) {
            // Math.random() is in [0,1), so the truncated value is 0..99; only 0..9 pass, which
            // gives about a one-in-ten chance.
            int percentage = (int) (Math.random() * RANDOM_PERCENTAGE);
            if (percentage < ALLOWED_PERCENTAGE) {
                SharedVariables.isVoteRequired = true;
            }
        }
    }
}

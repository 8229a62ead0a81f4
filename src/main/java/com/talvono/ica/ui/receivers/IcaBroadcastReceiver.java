/*
 * Turns system broadcasts (configuration change, headset plug, new outgoing call, phone state
 * change and media button) into app events for the singleton UiIcaServiceConnector. onReceive
 * matches the intent's action against each known action in turn and ignores any action it doesn't
 * list. Every event it sends carries an empty string as its payload, and media keys call
 * handleMediaButton instead of sendEvent. Nothing is kept between broadcasts: each call reads what
 * it needs from the intent, the resources or a system service.
 */
package com.talvono.ica.ui.receivers;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import com.talvono.ica.service.model.event.IcaAppEvent;
import com.talvono.ica.ui.UiIcaServiceConnector;
import com.talvono.logutil.D2Log;
import com.talvono.shared.utils.PermUtils;

public class IcaBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = IcaBroadcastReceiver.class.getSimpleName();

    private static final String SONUS_PREFIX = "33";
    private static final String IP_TO_TP_PREFIX = "77";
    private static final String SAVECOM_PREFIX = "66";

    @Override
    public final void onReceive(Context context, Intent intent) {
        // The constants are compared against action, not the other way round, so a null action
        // simply matches no branch and nothing is sent.
        String action = intent.getAction();
        if (Intent.ACTION_CONFIGURATION_CHANGED.equals(action)) {
            D2Log.d(TAG, "mReceiver: ACTION_CONFIGURATION_CHANGED");
            // The configuration comes from the context's resources, not the intent, and both
            // checks below always run, so one change sends two events; e.g. rotating to landscape
            // with no hard keyboard sends UI_HARD_KEYBOARD_HIDDEN and then
            // UI_ORIENTATION_LANDSCAPE.
            Configuration config = context.getResources().getConfiguration();
            // Only HARDKEYBOARDHIDDEN_NO counts as shown; both YES and UNDEFINED fall to the
            // hidden event.
            if (config.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO) {
                D2Log.i(TAG, "Hard keyboard not hidden");
                UiIcaServiceConnector.getInstance().sendEvent(IcaAppEvent.UI_HARD_KEYBOARD_SHOWN,
                        "");
            } else {
                D2Log.i(TAG, "Hard keyboard hidden");
                UiIcaServiceConnector.getInstance().sendEvent(IcaAppEvent.UI_HARD_KEYBOARD_HIDDEN,
                        "");
            }
            // Portrait, undefined and any other non-landscape orientation all send
            // UI_ORIENTATION_NOT_LANDSCAPE.
            if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                D2Log.i(TAG, "Screen orientation landscape");
                UiIcaServiceConnector.getInstance().sendEvent(IcaAppEvent.UI_ORIENTATION_LANDSCAPE,
                        "");
            } else {
                D2Log.i(TAG, "Screen orientation not landscape");
                UiIcaServiceConnector.getInstance().sendEvent(
                        IcaAppEvent.UI_ORIENTATION_NOT_LANDSCAPE, "");
            }
        } else if (Intent.ACTION_HEADSET_PLUG.equals(action)) {
            D2Log.d(TAG, "mReceiver: ACTION_HEADSET_PLUG");
            // A missing "state" extra defaults to 0 and is reported as plug out; only the value 1
            // counts as plug in.
            int state = intent.getIntExtra("state", 0);
            if (state == 1) {
                D2Log.i(TAG, "Headset plug in");
                UiIcaServiceConnector.getInstance().sendEvent(IcaAppEvent.UI_HEADSET_PLUG_IN, "");
            } else {
                D2Log.i(TAG, "Headset plug out");
                UiIcaServiceConnector.getInstance().sendEvent(IcaAppEvent.UI_HEADSET_PLUG_OUT, "");
            }
        } else if (Intent.ACTION_NEW_OUTGOING_CALL.equals(action)) {
            // phone call / dial when in a call
            D2Log.d(TAG, "Outgoing Cs Call");
            AudioManager audiomanager =
                    (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            // The audio mode tells whether a call is already running: MODE_NORMAL or MODE_INVALID
            // sends nothing, while e.g. MODE_IN_CALL or MODE_IN_COMMUNICATION sends
            // CMD_NEW_OUTGOING_CS_CALL.
            int inCall = audiomanager.getMode();
            D2Log.d(TAG, "In call:" + inCall);

            if (!(inCall == AudioManager.MODE_NORMAL
                    || inCall == AudioManager.MODE_INVALID)) {
                UiIcaServiceConnector.getInstance().sendEvent(
                        IcaAppEvent.CMD_NEW_OUTGOING_CS_CALL, "");
            }
        } else if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(action)) {
            String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
            D2Log.d(TAG, "ACTION_PHONE_STATE_CHANGED:" + state);
            // The state is logged first, but without READ_PHONE_STATE the method returns before
            // any event is sent.
            if (!PermUtils.isGranted(context, Manifest.permission.READ_PHONE_STATE)) {
                return;
            }
            // A null state or any value other than ringing, offhook or idle sends no event.
            if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
                D2Log.d(TAG, "Extra state ringing");
                UiIcaServiceConnector.getInstance().sendEvent(
                        IcaAppEvent.CMD_NEW_INCOMING_CS_CALL_RINGING, "");
            } else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
                D2Log.d(TAG, "Extra state offhook");
                UiIcaServiceConnector.getInstance().sendEvent(
                        IcaAppEvent.CMD_CS_CALL_OFFHOOK, "");
            } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
                D2Log.d(TAG, "Extra state idle");
                UiIcaServiceConnector.getInstance().sendEvent(IcaAppEvent.CMD_CS_CALL_IDLE, "");
            }
        } else if (Intent.ACTION_MEDIA_BUTTON.equals(action)) { // for bluetooth headset
            // The key event extra may be absent, which is why it is null-checked before use.
            KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            D2Log.d(TAG, "action:" + action);
            if (event != null) {
                D2Log.d(TAG, " code:" + event.getKeyCode() + " " + event.getAction());
                // Only ACTION_DOWN is handled, so one press and release of a key triggers a single
                // call, not two.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (event.getKeyCode()) {
                        // Play/pause, stop, play and pause all call handleMediaButton(false); only
                        // the next key passes true.
                        case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                        case KeyEvent.KEYCODE_MEDIA_STOP:
                        case KeyEvent.KEYCODE_MEDIA_PLAY:
                        case KeyEvent.KEYCODE_MEDIA_PAUSE:
                            // Any exception from the connector is swallowed so a failing media key
                            // never escapes onReceive.
                            try {
                                UiIcaServiceConnector.getInstance().handleMediaButton(false);
                            } catch (Exception ex) {
                                // ignored
                            }

                            break;

                        case KeyEvent.KEYCODE_MEDIA_NEXT:
                            try {
                                UiIcaServiceConnector.getInstance().handleMediaButton(true);
                            } catch (Exception ex) {
                                // ignored
                            }

                            break;
                        // Other key codes, such as previous, are ignored.
                        default:
                            break;
                    }
                }
            }
        }
    }
}

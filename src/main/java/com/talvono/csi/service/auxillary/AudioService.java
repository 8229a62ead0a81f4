/*
 * Runs call audio for the app: it tracks which route (default, speaker or Bluetooth SCO) is in
 * use, works out whether Bluetooth audio is available, and reports both to listeners through
 * AudioCallbackRegistry. It also saves audio-processing settings and pushes them to
 * PlayRecordFactory for the native layer started in startVhw. Clients drive it through the
 * IAudioService binder (call count, route, mute, settings), and system broadcasts about SCO and
 * headset state feed the receiver. Slower or repeated work goes to a worker thread as coded
 * messages, and a message is dropped while one with the same code is still pending. Route,
 * availability, call count and the automatic-routing flag are shared by binder threads, the
 * receiver and the worker, and onCreate must run first because it starts the worker and creates
 * the AudioManager.
 */
package com.talvono.csi.service.auxillary;

import android.Manifest;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.AudioAttributes;
import android.media.AudioDeviceInfo;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;
import android.os.IBinder;
import android.os.Message;
import android.os.Process;
import android.os.RemoteException;
import android.preference.PreferenceManager;

import com.talvono.csi.client.designpatterns.AbstractWorkerThread;
import com.talvono.csi.service.vhw.IVhwCallback;
import com.talvono.csi.service.vhw.PlayRecordFactory;
import com.talvono.csi.service.vhw.VhwEventManager;
import com.talvono.csi.shared.listeners.IAudioListener;
import com.talvono.csi.shared.model.AudioDeviceEvent;
import com.talvono.csi.shared.model.AudioRoute;
import com.talvono.logutil.D2Log;
import com.talvono.protocols.jvhw.Jvhw;
import com.talvono.protocols.jvhw.JvhwJNI;
import com.talvono.shared.utils.PrefSettingUtils;
import com.talvono.shared.utils.SharedConstant;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class AudioService extends Service {
    private static final String TAG = AudioService.class.getSimpleName();
    /**
     * Worker message codes; besides choosing the branch in processMessage, each code is the key
     * used by hasMessages, so only one message per code can be pending at a time.
     */
    private static final int RESET_AUDIO_VIDEO_DEFAULTS = 1001;
    private static final int TRY_AUTOMATIC_BT_ROUTING = 1002;
    private static final int UPDATE_BT_AVAILABILITY = 1003;
    private static final int BT_BUTTON_END_CALL = 1004;
    /**
     * Delay in milliseconds (1500) before a possible headset-button press from an SCO drop is
     * passed on to listeners.
     */
    private static final int BT_END_CALL_DELAY = 1500; // 1.5 secs
    private static final String GALAXY_WATCH = "Galaxy Watch";
    /**
     * Set to the app's data directory in onCreate just before startVhw hands it to JVHW_init, so
     * that order must be kept.
     */
    private static String mOsalPath;
    /**
     * Delay in milliseconds (3000) for the availability refresh and automatic routing that follow
     * a headset connection change.
     */
    private static final long DELAY_IN_MILLIS = 3000;
    private final VhwCallback mCallback = new VhwCallback();
    private AudioManager mAudioManager;
    private AudioCallbackRegistry mCallbackRegistry;
    /**
     * The route as this service last set it; it is not read back from AudioManager, and it stays
     * null until the worker handles the reset message queued in onCreate, which sets DEFAULT.
     */
    private AudioRoute mAudioRoute;
    /**
     * Route to restore if an automatically started SCO link drops during a call.
     */
    private AudioRoute mAudioRoutePriorToAutoBtRouting;
    /**
     * Whether Bluetooth audio counts as available; logAudioDevices, checkBluetoothDevices and
     * updateBtAudioAvailability all overwrite it.
     */
    private boolean mIsBtAudioAvailable = false;
    /**
     * Only ever incremented by setAtleastOneActiveCall and set to zero by setNoMoreCalls; nothing
     * decrements it per call.
     */
    private int mNumActiveCalls = 0;
    /**
     * True while the service has started SCO itself and is waiting for the CONNECTED or
     * DISCONNECTED broadcast that settles it.
     */
    private boolean mAutomaticBluetoothRouting = false;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothHeadset mBluetoothHeadset;
    private VhwEventManager mEventManager;
    /**
     * When listeners were last sent a headset-button event, or when auto-routed SCO last
     * connected; it opens a 3-second window in which SCO drops are not reported as button presses.
     */
    private Date lastBtButtonEventTime = null;


    /**
     * Logs audio focus changes.
     */
    private final AudioManager.OnAudioFocusChangeListener mAudioFocusChangeListener =
            new AudioManager.OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(int focusChange) {
                    // Focus changes are only logged and never change the route;
                    // AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK shares the default branch and is logged
                    // as an error.
                    D2Log.d(TAG, "focusChange " + focusChange);
                    switch (focusChange) {
                        case AudioManager.AUDIOFOCUS_GAIN:
                            D2Log.d(TAG, "Audio focus granted.");
                            break;
                        case AudioManager.AUDIOFOCUS_LOSS:
                            D2Log.d(TAG, "Audio focus loss.");
                            break;
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                            D2Log.d(TAG, "Audio focus loss transient.");
                            break;
                        case AudioManager.AUDIOFOCUS_REQUEST_FAILED:
                            D2Log.d(TAG, "Audio focus failed.");
                            break;
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                        default:
                            D2Log.d(TAG, "Audio focus error!.");
                            break;
                    }
                }
            };


    /**
     * Handles SCO link state changes and headset profile connection changes, both registered in
     * onCreate; it runs on the main thread and hands slower work to the worker.
     */
    private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            D2Log.d(TAG, "onReceive action:" + action);
            if (AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED.equals(action)) {
                // -1 is the default when the extra is missing and falls through to the
                // unexpected-event branch.
                int state = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -1);
                D2Log.d(TAG, "Bluetooth ACTION_SCO_AUDIO_STATE_UPDATED:" + state);

                switch (state) {
                    case AudioManager.SCO_AUDIO_STATE_CONNECTED:
                        D2Log.d(TAG, "Bluetooth SCO_AUDIO_STATE_CONNECTED mAutomaticBluetoothRouting:" + mAutomaticBluetoothRouting);
                        // CONNECTED triggers a notification only when the service started SCO
                        // itself; clearing the flag means a later drop is handled as an outside
                        // disconnection.
                        if((mAutomaticBluetoothRouting)) {
                            mCallbackRegistry.notifyAudioStatusChanged(mAudioRoute, mIsBtAudioAvailable);
                            mAutomaticBluetoothRouting = false;
                            // Stamping the time here means an SCO drop within 3 seconds of
                            // connecting is not mistaken for a headset-button press.
                            if(mIsBtAudioAvailable) {
                                lastBtButtonEventTime = new Date();
                                D2Log.d(TAG, "reset lastBtButtonEventTime:" + lastBtButtonEventTime);
                            }
                        }
                        break;
                    case AudioManager.SCO_AUDIO_STATE_DISCONNECTED:
                        D2Log.d(TAG, "Bluetooth SCO_AUDIO_STATE_DISCONNECTED");
                        // With no call active, a drop only clears the automatic-routing flag.
                        if (mNumActiveCalls != 0) {
                            // The link the service started itself has dropped, so the earlier
                            // route is restored and availability is refreshed without its own
                            // callback (false) before one combined notification is sent.
                            if(mAutomaticBluetoothRouting) {
                                D2Log.d(TAG, "BT SCO disconnection. at least one active call when auto BT routing");
                                changeAudioRoute(mAudioRoutePriorToAutoBtRouting);
                                checkAndSendMessageToWorker(UPDATE_BT_AVAILABILITY, false);
                                mCallbackRegistry.notifyAudioStatusChanged(mAudioRoute, mIsBtAudioAvailable);
                                mAutomaticBluetoothRouting = false;
                            } else {
                                D2Log.d(TAG, "BT SCO disconnection. at least one active call");
                                // The user's chosen Bluetooth route lost its link during a call;
                                // if SCO can still be used, the link is restarted and the drop may
                                // be reported as a headset-button press.
                                if(mAudioRoute==AudioRoute.BLUETOOTH) {
                                    if (mAudioManager.isBluetoothScoAvailableOffCall() && mIsBtAudioAvailable) {
                                        D2Log.d(TAG, "isBluetoothScoAvailableOffCall :startBluetoothSco");
                                        // DEFAULT is recorded as the fallback, so if the restarted
                                        // link also drops, the auto-routing branch above puts the
                                        // route back to DEFAULT.
                                        mAudioRoutePriorToAutoBtRouting = AudioRoute.DEFAULT;
                                        mAutomaticBluetoothRouting = true;
                                        mAudioRoute = AudioRoute.BLUETOOTH;
                                        mAudioManager.setBluetoothScoOn(true);
                                        mAudioManager.startBluetoothSco();
                                        // Confirm that sufficient delay has elapsed from last BLUETOOTH_BUTTON SEND event
                                        if(lastBtButtonEventTime != null) {
                                            Calendar c = Calendar.getInstance();
                                            c.setTime(lastBtButtonEventTime);
                                            c.add(Calendar.SECOND, 3);
                                            Date now = new Date();
                                            Date lastBtPlusDelay = c.getTime();
                                            if (now.before(lastBtPlusDelay)) {
                                                // Last button event is too recent, skip the notification
                                                break;
                                            }
                                        }
                                        D2Log.d(TAG, "decide to notify  BT_BUTTON later");
                                        // After 1500 ms the worker refreshes availability first,
                                        // so if the headset is gone by then the button event is
                                        // not sent.
                                        checkAndSendDelayedMessageToWorker(BT_BUTTON_END_CALL, null, BT_END_CALL_DELAY);
                                    } else {
                                        // SCO cannot be restored, so the route falls back to
                                        // DEFAULT and listeners get the new route and
                                        // availability.
                                        changeAudioRoute(AudioRoute.DEFAULT);
                                        checkAndSendMessageToWorker(UPDATE_BT_AVAILABILITY, false);
                                        mCallbackRegistry.notifyAudioStatusChanged(mAudioRoute, mIsBtAudioAvailable);
                                    }
                                } else {
                                    // The route was not Bluetooth, so only availability is
                                    // refreshed, and listeners hear of it only if it changed.
                                    checkAndSendMessageToWorker(UPDATE_BT_AVAILABILITY, true);
                                }
                            }
                        } else {
                            D2Log.d(TAG, "BT SCO disconnection. No active calls.");
                            if(mAutomaticBluetoothRouting)
                                mAutomaticBluetoothRouting = false;
                        }
                        break;
                    case AudioManager.SCO_AUDIO_STATE_CONNECTING:
                        D2Log.d(TAG, "Bluetooth SCO_AUDIO_STATE_CONNECTING");
                        break;
                    case AudioManager.SCO_AUDIO_STATE_ERROR:
                        D2Log.d(TAG, "Bluetooth SCO_AUDIO_STATE_ERROR");
                        break;
                    default:
                        D2Log.d(TAG, "Bluetooth audio state received unexpected event.");
                        break;
                }
            } else if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
                // Both states default to STATE_DISCONNECTED when the extras are missing.
                int currentState = intent.getIntExtra(BluetoothHeadset.EXTRA_STATE, BluetoothHeadset.STATE_DISCONNECTED);
                int prevState = intent.getIntExtra(BluetoothHeadset.EXTRA_PREVIOUS_STATE, BluetoothHeadset.STATE_DISCONNECTED);
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                D2Log.d(TAG, "headset profile currentState:" + currentState + " prevState:" + prevState);
                // The device name is read only when BLUETOOTH_CONNECT is granted, because getName
                // needs that permission on recent platform versions.
                if (PackageManager.PERMISSION_GRANTED == checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT)) {
                    D2Log.d(TAG, "headset device name:" + (device == null ? null : device.getName()));
                }
                // Every change queues a refresh 3 s later; because of the pending-message check,
                // several quick changes collapse into the first queued refresh.
                checkAndSendDelayedMessageToWorker(UPDATE_BT_AVAILABILITY, true, DELAY_IN_MILLIS);
                if (currentState == BluetoothHeadset.STATE_CONNECTED) {
                    D2Log.d(TAG, "BluetoothHeadset.STATE_CONNECTED");
                    // Automatic routing is tried only during a call, after the same delay, so the
                    // headset profile has time to list the new device.
                    if (mNumActiveCalls > 0) {
                        checkAndSendDelayedMessageToWorker(TRY_AUTOMATIC_BT_ROUTING, null, DELAY_IN_MILLIS);
                    }
                } else if (currentState == BluetoothHeadset.STATE_DISCONNECTED) {
                    D2Log.d(TAG, "BluetoothHeadset.STATE_DISCONNECTED");
                    // Immediate rescan that updates availability without notifying listeners; the
                    // delayed refresh above sends any notification.
                    checkBluetoothDevices();
                }
            }
        }
    };


    /**
     * Keeps the headset profile proxy that updateBtAudioAvailability and checkBluetoothDevices
     * query for connected devices.
     */
    private final BluetoothProfile.ServiceListener mProfileListener = new BluetoothProfile.ServiceListener() {
        @Override
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            D2Log.d(TAG, "mProfileListener onServiceConnected profile:" + profile);
            // Only the HEADSET proxy is stored; the A2DP proxy requested in
            // updateBtAudioAvailability reaches this listener but is only logged.
            if (profile == BluetoothProfile.HEADSET) {
                mBluetoothHeadset = (BluetoothHeadset) proxy;
                checkAndSendMessageToWorker(UPDATE_BT_AVAILABILITY, true);
            }
        }

        @Override
        public void onServiceDisconnected(int profile) {
            D2Log.d(TAG, "mProfileListener onServiceDisconnected profile:" + profile);
            if (profile == BluetoothProfile.HEADSET) {
                mBluetoothHeadset = null;
                checkAndSendMessageToWorker(UPDATE_BT_AVAILABILITY, true);
            }
        }
    };

    private void checkAndSendMessageToWorker(int cmd, Object obj) {
        checkAndSendDelayedMessageToWorker(cmd, obj, 0);
    }

    /**
     * If a message with the same code is already pending, the new one is dropped along with its
     * obj. For example, a pending UPDATE_BT_AVAILABILITY carrying false causes a later one
     * carrying true to be discarded, so that refresh sends no callback.
     */
    private void checkAndSendDelayedMessageToWorker(int cmd, Object obj, long delay) {
        if (!mWorkerThread.hasMessages(cmd)) {
            mWorkerThread.sendMessageDelayed(cmd, obj, delay);
        } else {
            D2Log.d(TAG, "Pending message exist. Not sending to Worker.");
        }
    }

    /**
     * Runs AudioManager and Bluetooth queries off the binder and main threads; each message is
     * handled in queue order and every case reports it as handled.
     */
    private AbstractWorkerThread mWorkerThread = new AbstractWorkerThread() {
        @Override
        public String getThreadName() {
            return TAG + ":WorkerThread";
        }

        @Override
        public boolean processMessage(Message msg) {
            D2Log.d(TAG, "WorkerThread processMessage - cmd:" + msg.what);
            switch (msg.what) {
                case RESET_AUDIO_VIDEO_DEFAULTS:
                    // obj is a Boolean: true from onCreate and false from setNoMoreCalls.
                    resetAudioVideoDefaults((Boolean) msg.obj);
                    break;
                case TRY_AUTOMATIC_BT_ROUTING:
                    tryAutomaticBluetoothRouting();
                    break;
                case UPDATE_BT_AVAILABILITY:
                    updateBtAudioAvailability((Boolean) msg.obj);
                    break;
                case BT_BUTTON_END_CALL:
                    // Availability is refreshed, with callbacks, before deciding whether the
                    // button event still applies.
                    updateBtAudioAvailability(true);
                    if(mIsBtAudioAvailable) {
                        D2Log.d(TAG, "BT_BUTTON_END_CALL:");
                        mCallbackRegistry.notifyAudioEvent(AudioDeviceEvent.BT_BUTTON,"");
                        lastBtButtonEventTime = new Date();
                    }
                    break;
                default:
                    break;
            }
            return true;
        }

        // Focus is abandoned only when releaseFocus is false, which is the case for the
        // setNoMoreCalls reset; the startup reset from onCreate leaves it alone.
        private void resetAudioVideoDefaults(boolean releaseFocus) {
            try {
                mAudioManager.setMode(AudioManager.MODE_NORMAL);

                if (!releaseFocus) {
                    mAudioManager.abandonAudioFocus(mAudioFocusChangeListener);
                }

                // SCO is stopped only when the tracked route is BLUETOOTH, because the service
                // does not read the actual route back.
                if (mAudioRoute == AudioRoute.BLUETOOTH) {
                    mAudioManager.stopBluetoothSco();
                    mAudioManager.setBluetoothScoOn(false);
                }
                mAudioManager.setSpeakerphoneOn(false);
                mAudioManager.setMicrophoneMute(false);
                // The route is reset without notifying listeners; if an AudioManager call throws,
                // the later steps, including this assignment, are skipped and the error is only
                // logged.
                mAudioRoute = AudioRoute.DEFAULT;
            } catch (Exception e) {
                D2Log.e(TAG, "resetAudioVideoDefaults error:" + e.getMessage());
            }
        }

        private void tryAutomaticBluetoothRouting() {
            D2Log.d(TAG, "tryAutomaticBluetoothRouting: " + mIsBtAudioAvailable + " ScoAvailableOffCall:" + mAudioManager.isBluetoothScoAvailableOffCall());
            // Needs both a usable SCO link and an available Bluetooth device; otherwise the call
            // stays on its current route.
            if (mAudioManager.isBluetoothScoAvailableOffCall() && mIsBtAudioAvailable) {
                mAutomaticBluetoothRouting = true;
                // Remember the route to restore once BT is un-routed
                mAudioRoutePriorToAutoBtRouting = mAudioRoute;
                D2Log.d(TAG, "set mAutomaticBluetoothRouting: BLUETOOTH");
                changeAudioRoute(AudioRoute.BLUETOOTH);
            }
        }

        // Works out availability from the headset profile's connected devices and notifies
        // listeners only when the value differs from the one before the call and sendCallback is
        // true.
        private void updateBtAudioAvailability(boolean sendCallback) {
            boolean btAudioAvailable = false;

            // This also writes mIsBtAudioAvailable from the device list, so the value before this
            // call is kept for the change check below.
            boolean wasBtAudioAvailable = mIsBtAudioAvailable;
            logAudioDevices();

            // On the first call without an adapter, the adapter and its proxies are requested and
            // availability stays false for this pass; the profile listener then queues another
            // refresh once the proxy connects.
            if (mBluetoothAdapter == null) {
                try {
                    mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    if (mBluetoothAdapter != null) {
                        mBluetoothAdapter.getProfileProxy(AudioService.this.getApplicationContext(), mProfileListener, BluetoothProfile.HEADSET);
                        mBluetoothAdapter.getProfileProxy(AudioService.this.getApplicationContext(), mProfileListener, BluetoothProfile.A2DP);
                    } else {
                        D2Log.e(TAG, "BluetoothAdapter not available");
                    }
                } catch (Exception e) {
                    D2Log.e(TAG, "getDefaultAdapter Exception:" + e.getMessage());
                }
            } else if (mBluetoothAdapter.isEnabled() && mBluetoothHeadset != null) {
                try {
                    List<BluetoothDevice> headsetDevices = mBluetoothHeadset.getConnectedDevices();
                    D2Log.d(TAG, "BLUETOOTH_CONNECT headset profile connected devices: " + headsetDevices.size());
                    if (!headsetDevices.isEmpty()) {
                        btAudioAvailable = true;
                    }

                } catch (SecurityException e) {
                    D2Log.e(TAG, "BLUETOOTH_CONNECT SecurityException:" + e.getMessage());
                }
            } else {
                btAudioAvailable = false;
            }
            D2Log.d(TAG, "updateBtAudioAvailability mAudioRoute:" + mAudioRoute + " mIsBtAudioAvailable:" + mIsBtAudioAvailable + " isBluetoothAudioAvailable: " + btAudioAvailable);

            // The headset-profile result replaces what logAudioDevices wrote from the device list,
            // so an A2DP-only device listed there does not count here.
            mIsBtAudioAvailable = btAudioAvailable;
            // Example: true before the call and an empty headset list now gives false, so
            // listeners are told if sendCallback is true.
            if (btAudioAvailable != wasBtAudioAvailable) {
                if (sendCallback) {
                    mCallbackRegistry.notifyAudioStatusChanged(mAudioRoute, mIsBtAudioAvailable);
                }
            }
        }
    };

    /**
     * Undoes whatever the current route turned on (speaker or SCO), applies the new one and
     * records it; it does not notify listeners, so callers that need that must do it.
     */
    private void changeAudioRoute(AudioRoute route) {

        D2Log.d(TAG, "changeAudioRoute :" + route);

        switch (route) {
            case DEFAULT:
                // Going to DEFAULT turns off whichever of speaker or SCO the tracked route had
                // enabled.
                if (mAudioRoute == AudioRoute.SPEAKER) {
                    mAudioManager.setSpeakerphoneOn(false);
                }
                if (mAudioRoute == AudioRoute.BLUETOOTH) {
                    mAudioManager.stopBluetoothSco();
                    mAudioManager.setBluetoothScoOn(false);
                }
                mAudioRoute = route;
                break;
            case SPEAKER:
                if (mAudioRoute == AudioRoute.BLUETOOTH) {
                    mAudioManager.stopBluetoothSco();
                    mAudioManager.setBluetoothScoOn(false);
                }
                mAudioManager.setSpeakerphoneOn(true);
                mAudioRoute = route;
                break;
            case BLUETOOTH:
                if (mAudioRoute == AudioRoute.SPEAKER) {
                    mAudioManager.setSpeakerphoneOn(false);
                }
                // SCO is started before being marked on here, while the receiver's restart path
                // does these two calls in the reverse order.
                mAudioManager.startBluetoothSco();
                mAudioManager.setBluetoothScoOn(true);
                mAudioRoute = route;
                break;
            default:
                break;
        }

        // Only during a call (communication mode) is the mode set again and, if the stored option
        // is on, the native audio restarted so echo cancellation adapts to the new route.
        if (mAudioManager.getMode() == AudioManager.MODE_IN_COMMUNICATION) {
            mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            if(getVhwConfgRestartAudioForAEC()) {
                D2Log.e(TAG, "restart() for AEC");
                mCallback.restart();
            }
        }
    }

    /**
     * The native library must be loaded before JVHW_init; a failed init is only logged, and the
     * event manager is created anyway so its callbacks can drive PlayRecordFactory.
     */
    private void startVhw() {
        JvhwJNI.loadLibrary("jvhw");

        if (Jvhw.JVHW_init(mOsalPath) != 0) {
            D2Log.e(TAG, "Unable to initialize JVHW");
        }

        mEventManager = new VhwEventManager();
        mEventManager.registerCallback(mCallback);
    }

    /**
     * Order matters: the worker starts first because the reset message, the receiver and the
     * profile listener all post to it; mOsalPath is set before startVhw uses it.
     */
    @Override
    public final void onCreate() {
        D2Log.d(TAG, "onCreate()");

        // Start worker thread
        if (!mWorkerThread.startWorker(1, TimeUnit.SECONDS)) {
            D2Log.d(TAG, "Failed to start worker thread");
        }

        mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        mCallbackRegistry = AudioCallbackRegistry.getInstance();

        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter != null) {
            mBluetoothAdapter.getProfileProxy(this, mProfileListener, BluetoothProfile.HEADSET);
        }
        // The headset proxy has usually not connected yet, so this first scan relies on the audio
        // device lists.
        checkBluetoothDevices();

        IntentFilter audioStateFilter = new IntentFilter();
        audioStateFilter.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);
        audioStateFilter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        // RECEIVER_NOT_EXPORTED keeps other apps from sending these actions to the receiver;
        // system broadcasts still arrive.
        registerReceiver(mBroadcastReceiver, audioStateFilter, Context.RECEIVER_NOT_EXPORTED);

        Thread.currentThread().setName("AudioService");

        ApplicationInfo appInfo = getApplicationInfo();
        mOsalPath = appInfo.dataDir;

        // true keeps audio focus at startup while still resetting mode, SCO, speaker, mute and the
        // route.
        checkAndSendMessageToWorker(RESET_AUDIO_VIDEO_DEFAULTS, true);

        startVhw();

        // Runs last, so log calls before this point use D2Log's existing flags.
        initD2Log();
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        D2Log.d(TAG, "onStartCommand");
        super.onStartCommand(intent, flags, startId);
        // START_STICKY asks the system to recreate the service if its process is killed.
        return Service.START_STICKY;
    }

    @Override
    public final void onDestroy() {
        D2Log.d(TAG, "onDestroy()");

        // Unregister broadcast receivers
        unregisterReceiver(mBroadcastReceiver);

        mAudioManager.abandonAudioFocus(mAudioFocusChangeListener);
        mAudioManager = null;

        // Cleanup listeners
        mCallbackRegistry.unregisterAllListeners();
        mCallbackRegistry = null;

        if (mBluetoothAdapter != null) {
            if (mBluetoothHeadset != null) {
                D2Log.d(TAG, "onDestroy() closeProfileProxy BluetoothProfile.HEADSET");
                mBluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, mBluetoothHeadset);
            }
            mBluetoothAdapter = null;
        }


        // Stop worker thread
        if (mWorkerThread != null) {
            // Waits up to two seconds for the worker to stop before the reference is dropped.
            mWorkerThread.stopWorkerWithClear(2, TimeUnit.SECONDS);
            mWorkerThread = null;
        }

        if (mEventManager != null) {
            mEventManager.unregisterCallback(mCallback);
            mEventManager.destroy();
        }

        mIAudioServiceCommands = null;

        // Kill the process
        Process.killProcess(Process.myPid());
    }

    @Override
    public final IBinder onBind(Intent intent) {
        // Only a bind intent with this exact action gets the command binder; any other action gets
        // null.
        if ("com.talvono.gc.fairlady1.csi.CONTROL_SERVICE".equals(intent.getAction())) {
            return mIAudioServiceCommands.asBinder();
        }
        return null;
    }

    /**
     * Both getters return the fields without synchronisation, so a value written on another thread
     * may be read mid-update.
     */
    public AudioRoute getAudioRoute() {
        return mAudioRoute;
    }

    public boolean isBtAudioAvailable() {
        return mIsBtAudioAvailable;
    }

    /**
     * Turns the file and console log flags on from the saved preferences; it never turns them off,
     * so flags already on stay on.
     */
    private void initD2Log() {
        /** Initialize D2Log */
        D2Log.setContext(getApplicationContext());

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        if (prefs.getBoolean("app_enable_log_to_file", SharedConstant.SP_DEFAULT_ENABLE_LOG_TO_FILE)) {
            D2Log.mWriteToFile = true;
        }
        if (prefs.getBoolean("app_enable_log_to_console", false)) {
            D2Log.mEnabled = true;
        }

        D2Log.d(TAG, "mWriteToFile:" + D2Log.mWriteToFile + " getLogFilePath:" + D2Log.getLogFilePath());
    }

    /**
     * Saves both flags synchronously with commit before applying them; unlike initD2Log this can
     * switch logging off.
     */
    private void updateLocalD2Log(boolean writeToFile, boolean enabled) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();

        editor.putBoolean("app_enable_log_to_file", writeToFile);
        editor.putBoolean("app_enable_log_to_console", enabled);
        editor.commit();

        D2Log.mWriteToFile = writeToFile;
        D2Log.mEnabled = enabled;

        D2Log.d(TAG, "mWriteToFile:" + D2Log.mWriteToFile + " getLogFilePath:" + D2Log.getLogFilePath());
    }

    /**
     * The setting is saved even if PlayRecordFactory throws; the exception is only logged, and
     * attach or restart apply the saved value later.
     */
    private void updateLocalVhwConfigAdjustRecordingVolume(boolean adjustRecordingVolumn) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();

        editor.putBoolean("app_vhw_adjust_recording_volume", adjustRecordingVolumn);
        editor.commit();

        try {
            PlayRecordFactory.getInstance().setAdjustRecordingVolumn(adjustRecordingVolumn);
        } catch (Exception e) {
            D2Log.d(TAG, "updateLocalVhwConfigAdjustRecordingVolume Exception:" + e.getMessage());
        }

        D2Log.d(TAG, "updateLocalVhwConfigAdjustRecordingVolume:" + adjustRecordingVolumn);
    }

    /**
     * Gain is saved and applied at once; getVhwConfgRecordGain returns 1.0f when nothing is saved.
     */
    private void updateLocalVhwConfig(float recordGain) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();

        editor.putFloat("app_vhw_record_gain", recordGain);
        editor.commit();

        try {
            PlayRecordFactory.getInstance().setRecordGain(recordGain);
        } catch (Exception e) {
            D2Log.d(TAG, "updateLocalVhwConfig Exception:" + e.getMessage());
        }

        D2Log.d(TAG, "updateLocalVhwConfig:" + recordGain);
    }

    /**
     * Only saved; it is read again on each route change in communication mode and in
     * checkAudioRoute.
     */
    private void updateLocalVhwConfig(boolean restartAudioForAEC) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();

        editor.putBoolean("app_vhw_restart_audio_for_aec", restartAudioForAEC);
        editor.commit();

        D2Log.d(TAG, "updateLocalVhwConfig restartAudioForAEC:" + restartAudioForAEC);
    }

    /**
     * Each argument is three-state: 1 saves true, -1 saves false, and any other value leaves the
     * saved preference as it was but is still passed to setAEC2. Example: (1, 0, -1) saves echo
     * canceler on, keeps the noise-suppressor preference and saves loudness enhancer off.
     */
    private void updateLocalVhwConfig(int echoCanceler, int noiseSuppressor, int loudnessEnhancer) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();

        if (echoCanceler == 1) {
            editor.putBoolean("app_vhw_echo_canceler", true);
        } else if (echoCanceler == -1) {
            editor.putBoolean("app_vhw_echo_canceler", false);
        }

        if (noiseSuppressor == 1) {
            editor.putBoolean("app_vhw_noise_suppressor", true);
        } else if (noiseSuppressor == -1) {
            editor.putBoolean("app_vhw_noise_suppressor", false);
        }

        if (loudnessEnhancer == 1) {
            editor.putBoolean("app_vhw_loudness_enhancer", true);
        } else if (loudnessEnhancer == -1) {
            editor.putBoolean("app_vhw_loudness_enhancer", false);
        }
        editor.commit();

        try {
            PlayRecordFactory.getInstance().setAEC2(echoCanceler, noiseSuppressor, loudnessEnhancer);
        } catch (Exception e) {
            D2Log.d(TAG, "updateLocalVhwConfig Exception:" + e.getMessage());
        }

        D2Log.d(TAG, "updateLocalVhwConfig echoCanceler:" + echoCanceler + " noiseSuppressor:" + noiseSuppressor);
    }

    private boolean getVhwConfgAdjustRecordingVolume() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        boolean adjustRecordingVolume = prefs.getBoolean("app_vhw_adjust_recording_volume", false);
        return adjustRecordingVolume;
    }

    /**
     * Returns 1.0f when no gain has been saved.
     */
    private float getVhwConfgRecordGain() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        float recordGain = prefs.getFloat("app_vhw_record_gain", 1.0f);
        return recordGain;
    }

    private boolean getVhwConfgRestartAudioForAEC() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        return prefs.getBoolean("app_vhw_restart_audio_for_aec", false);
    }

    /**
     * Without a saved value, the echo canceler and noise suppressor fall back to PrefSettingUtils
     * defaults, while the loudness enhancer defaults to off.
     */
    private boolean getVhwConfigForEchoCanceler() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        return prefs.getBoolean("app_vhw_echo_canceler",
                PrefSettingUtils.getDefaultVhwConfigForEchoCanceler());
    }

    private boolean getVhwConfigForNoiseSuppressor() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        return prefs.getBoolean("app_vhw_noise_suppressor",
                PrefSettingUtils.getDefaultVhwConfigForNoiseSuppressor());
    }

    private boolean getVhwConfigForLoudnessEnhancer() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        return prefs.getBoolean("app_vhw_loudness_enhancer", false);
    }

    /**
     * Called by VhwEventManager; attach and restart apply every saved setting to PlayRecordFactory
     * before starting or restarting it, and start and stop only log.
     */
    private class VhwCallback implements IVhwCallback {
        @Override
        public void attach() {
            D2Log.d(TAG, "attach()");
            PlayRecordFactory.getInstance().setAdjustRecordingVolumn(getVhwConfgAdjustRecordingVolume());
            PlayRecordFactory.getInstance().setRecordGain(getVhwConfgRecordGain());
            // Saved booleans become 1 or -1, the same encoding updateLocalVhwConfig accepts.
            PlayRecordFactory.getInstance().setAEC2(getVhwConfigForEchoCanceler() ? 1 : -1,
                    getVhwConfigForNoiseSuppressor() ? 1 : -1,
                    getVhwConfigForLoudnessEnhancer() ? 1 : -1);
            PlayRecordFactory.getInstance().start();
        }

        @Override
        public void detach() {
            D2Log.d(TAG, "detach()");
            PlayRecordFactory.getInstance().stop();
        }

        @Override
        public void start() {
            D2Log.d(TAG, "start()");
        }

        @Override
        public void stop() {
            D2Log.d(TAG, "stop()");
        }

        @Override
        public void destroy() {
            D2Log.d(TAG, "destroy()");
            PlayRecordFactory.getInstance().destroy();
        }

        @Override
        public void restart() {
            D2Log.d(TAG, "restart()");
            PlayRecordFactory.getInstance().setAdjustRecordingVolumn(getVhwConfgAdjustRecordingVolume());
            PlayRecordFactory.getInstance().setRecordGain(getVhwConfgRecordGain());
            PlayRecordFactory.getInstance().setAEC2(getVhwConfigForEchoCanceler() ? 1 : -1,
                    getVhwConfigForNoiseSuppressor() ? 1 : -1,
                    getVhwConfigForLoudnessEnhancer() ? 1 : -1);
            PlayRecordFactory.getInstance().restart();
        }
    }

    /**
     * Logs every audio device and sets availability to true if any A2DP or SCO device is listed,
     * skipping devices whose product name contains GALAXY_WATCH.
     */
    private void logAudioDevices() {
        D2Log.d(TAG, "logAudioDevices");
        D2Log.d(TAG, "SDK_INT: " + Build.VERSION.SDK_INT + "Android M API level:" + Build.VERSION_CODES.M);

        AudioDeviceInfo[] adis = mAudioManager.getDevices(AudioManager.GET_DEVICES_ALL);

        D2Log.d(TAG, "checkBluetoothDevices adis length: " + adis.length);

        boolean btAudioAvailable = false;
        for (AudioDeviceInfo audioDeviceInfo : adis) {
            D2Log.d(TAG, "device id: " + audioDeviceInfo.getId() +
                    " product name:" + audioDeviceInfo.getProductName() +
                    " type:" + audioDeviceInfo.getType() +
                    " type name:" + AudioDeviceTypeMap.getTypeString(audioDeviceInfo.getType()) +
                    " address:" + audioDeviceInfo.getAddress() +
                    " isSink:" + audioDeviceInfo.isSink() +
                    " isSource:" + audioDeviceInfo.isSource());

            // getProductName returns a CharSequence, hence the toString before the substring
            // check.
            if ((audioDeviceInfo.getProductName().toString()).contains(GALAXY_WATCH)) {
                D2Log.d(TAG, "ignore this device:" + audioDeviceInfo.getId());
                continue;
            }

            if (audioDeviceInfo.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP
                    || audioDeviceInfo.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_SCO) {
                btAudioAvailable = true;
            }
        }

        mIsBtAudioAvailable = btAudioAvailable;
    }

    /**
     * Updates availability from the input and output device lists, falls back to the headset
     * profile if none qualify, and never notifies listeners.
     */
    private void checkBluetoothDevices() {

        // logAudioDevices already writes availability; the scan below overwrites it with the same
        // rule applied to inputs and outputs.
        logAudioDevices();

        AudioDeviceInfo[] inputs = mAudioManager.getDevices(AudioManager.GET_DEVICES_INPUTS);
        AudioDeviceInfo[] outputs = mAudioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);

        // A device that is both input and output appears twice, which does not matter because only
        // the presence of a Bluetooth type counts.
        List<AudioDeviceInfo> allDevices = new ArrayList<AudioDeviceInfo>(inputs.length + outputs.length);
        Collections.addAll(allDevices, inputs);
        Collections.addAll(allDevices, outputs);

        // The zero-length typed array lets toArray allocate an AudioDeviceInfo array of the right
        // size.
        AudioDeviceInfo[] adis = (AudioDeviceInfo[]) Array.newInstance(AudioDeviceInfo.class, 0);
        adis = allDevices.toArray(adis);

        boolean btAudioAvailable = false;
        for (AudioDeviceInfo audioDeviceInfo : adis) {
            D2Log.d(TAG, "device id: " + audioDeviceInfo.getId() +
                    " product name:" + audioDeviceInfo.getProductName() +
                    " type:" + audioDeviceInfo.getType());

            if ((audioDeviceInfo.getProductName().toString()).contains(GALAXY_WATCH)) {
                D2Log.d(TAG, "ignore this device:" + audioDeviceInfo.getId());
                continue;
            }

            if (audioDeviceInfo.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP
                    || audioDeviceInfo.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_SCO) {
                btAudioAvailable = true;
            }
        }

        mIsBtAudioAvailable = btAudioAvailable;

        // Fall back to the headset profile when no BT audio device was listed
         if (!mIsBtAudioAvailable && mBluetoothAdapter != null && mBluetoothAdapter.isEnabled() && mBluetoothHeadset != null) {
                try {
                    // Any connected headset-profile device makes audio available; a
                    // SecurityException leaves the value from the device scan.
                    List<BluetoothDevice> headsetDevices = mBluetoothHeadset.getConnectedDevices();
                    D2Log.d(TAG, "BLUETOOTH_CONNECT headset profile connected devices: " + headsetDevices.size());
                    if (!headsetDevices.isEmpty()) {
                        mIsBtAudioAvailable = true;
                    }
                    for (BluetoothDevice headsetDevice : headsetDevices) {
                        D2Log.d(TAG, "mBluetoothHeadset device: " + headsetDevice.getName() + " type:" + headsetDevice.getType());
                    }
                } catch (SecurityException e) {
                    D2Log.e(TAG, "BLUETOOTH_CONNECT SecurityException:" + e.getMessage());
                }
             }


        D2Log.d(TAG, "checkBluetoothDevices mIsBtAudioAvailable:" + mIsBtAudioAvailable + " ScoAvailableOffCall:" + mAudioManager.isBluetoothScoAvailableOffCall());

    }

    /**
     * Requests audio focus for the call, switches to communication mode, refreshes the
     * Bluetooth state, notifies listeners and then tries automatic Bluetooth routing.
     */
    private void checkAudioRoute() {
        // Starts call audio when the first call becomes active: voice-communication focus,
        // communication mode, a Bluetooth rescan, an optional native restart, a listener
        // notification and a queued automatic routing attempt.
        AudioAttributes playbackAttributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                .build();

        AudioFocusRequest focusRequest =
                new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                        .setAudioAttributes(playbackAttributes)
                        .setOnAudioFocusChangeListener(mAudioFocusChangeListener)
                        .build();

        // The focus result is only logged; setup continues even if focus is denied.
        int res = mAudioManager.requestAudioFocus(focusRequest);
        D2Log.d(TAG, "requestAudioFocus: " + res);

        // Set before the rescan and routing attempt so that changeAudioRoute, called later from
        // the worker, sees communication mode and can trigger its restart.
        mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);

        checkBluetoothDevices();
        if(getVhwConfgRestartAudioForAEC()) {
            D2Log.e(TAG, "restart() for MODE_IN_COMMUNICATION");
            mCallback.restart();
        }
        // Listeners hear the current route before routing is tried; a successful automatic switch
        // is reported later by the receiver when SCO connects.
        mCallbackRegistry.notifyAudioStatusChanged(mAudioRoute, mIsBtAudioAvailable);
        checkAndSendMessageToWorker(TRY_AUTOMATIC_BT_ROUTING, null);
    }

    /**
     * Binder entry points, run on binder threads; except for the route and reset work, they read
     * and change the service's fields directly.
     */
    private IAudioService mIAudioServiceCommands = new IAudioService.Stub() {

        @Override
        public void stopService() throws RemoteException {
            stopSelf();
        }

        @Override
        public void updateD2Log(boolean writeToFile, boolean enabled) throws RemoteException {
            updateLocalD2Log(writeToFile, enabled);
        }

        @Override
        public void updateVhwConfigAdjustRecordingVolume(boolean adjustRecordingVolumn) throws RemoteException {
            updateLocalVhwConfigAdjustRecordingVolume(adjustRecordingVolumn);
        }

        @Override
        public void updateVhwConfig(float recordGain) throws RemoteException {
            updateLocalVhwConfig(recordGain);
        }

        @Override
        public void updateVhwConfigAEC(boolean restartAudioForAEC) throws RemoteException {
            updateLocalVhwConfig(restartAudioForAEC);
        }

        @Override
        public void updateVhwConfigAEC2(int echoCanceler, int noiseSuppressor, int loudnessEnhancer) throws RemoteException {
            updateLocalVhwConfig(echoCanceler, noiseSuppressor, loudnessEnhancer);
        }

        @Override
        public void setAudioMute(boolean muted) throws RemoteException {
            // Mute is applied straight to AudioManager and not tracked; the worker's reset clears
            // it.
            mAudioManager.setMicrophoneMute(muted);
        }

        @Override
        public void setAudioRoute(int audioRouteId) throws RemoteException {
            // The id is an AudioRoute ordinal, the same mapping getAudioRoute returns; an id
            // outside the enum range throws ArrayIndexOutOfBoundsException.
            AudioRoute route = AudioRoute.values()[audioRouteId];
            // Runs on the binder thread and does not notify listeners of the new route.
            changeAudioRoute(route);
        }

        @Override
        public void setNoMoreCalls() throws RemoteException {
            D2Log.d(TAG, "setNoMoreCalls");
            // The count goes to zero however many calls were counted; false makes the reset also
            // abandon audio focus.
            mNumActiveCalls = 0;
            checkAndSendMessageToWorker(RESET_AUDIO_VIDEO_DEFAULTS, false);
        }

        @Override
        public void setAtleastOneActiveCall() throws RemoteException {
            mNumActiveCalls++;
            D2Log.d(TAG, "setAtleastOneActiveCall: " + mNumActiveCalls);

            // Only the transition from zero to one call sets up call audio; later calls just raise
            // the count.
            if (mNumActiveCalls == 1) {
                checkAudioRoute();
            }
        }

        @Override
        public void registerAudioListener(IAudioListener listener) throws RemoteException {
            mCallbackRegistry.registerCallback(listener);
        }

        @Override
        public void unregisterAudioListener(IAudioListener listener) throws RemoteException {
            mCallbackRegistry.unregisterCallback(listener);
        }

        @Override
        public int getAudioRoute() throws RemoteException {
            // Returns the ordinal, the inverse of the mapping setAudioRoute uses.
            return mAudioRoute.ordinal();
        }

        @Override
        public boolean isBtAudioAvailable() throws RemoteException {
            return mIsBtAudioAvailable;
        }
    };
}

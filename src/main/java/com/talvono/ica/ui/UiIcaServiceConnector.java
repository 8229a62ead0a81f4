/*
 * Connects the call UI to the ICA call service through a single shared instance created by
 * initializeInstance. UI FSM events arrive over an AIDL callback and pass through the screen,
 * share and proximity state holders. The resulting screen, dialog, status and DTMF data is then
 * republished to attached Observers such as ScreenManagerActivity. User actions go the other way
 * through sendEvent and sendCsiEvent into the IP call state FSM, and that FSM's status objects
 * come back through update() to be re-broadcast. The activity lifecycle callbacks set the
 * foreground flags, which decide whether screen data is pushed at once or held in mScreenData
 * until an observer attaches. Incoming calls delivered by push are cached until the service
 * reports SERVICE_CONNECTED, and are then replayed with any cached answer or reject decision.
 */
package com.talvono.ica.ui;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcel;
import android.os.PowerManager;
import android.os.RemoteException;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.talvono.contacts.R;
import com.talvono.contacts.model.ContactCallInfo;
import com.talvono.contacts.model.InCallStatusData;
import com.talvono.contacts.model.ServiceStatusData;
import com.talvono.contacts.util.ContactUtils;
import com.talvono.csi.client.Csi3Connector;
import com.talvono.csi.client.Csi3Event;
import com.talvono.csi.client.call.Csi3CallParam;
import com.talvono.csi.client.participant.Participant;
import com.talvono.ica.pickup.PickupService;
import com.talvono.ica.service.IcaCallbackRegistry;
import com.talvono.ica.service.IcaUiCallback;
import com.talvono.ica.service.fsm.AudioVideoDetails;
import com.talvono.ica.service.fsm.CallData;
import com.talvono.ica.service.model.event.IcaAppAudioParam;
import com.talvono.ica.service.model.event.IcaAppEvent;
import com.talvono.ica.service.model.event.IcaAppParam;
import com.talvono.ica.service.model.event.IcaUiFsmEvent;
import com.talvono.ica.ui.fsm.call.IpCallStateFsm;
import com.talvono.ica.ui.fsm.screen.ScreenState;
import com.talvono.ica.ui.fsm.share.ShareState;
import com.talvono.ica.ui.model.screen.DialogData;
import com.talvono.ica.ui.model.screen.DtmfData;
import com.talvono.ica.ui.model.screen.ScreenData;
import com.talvono.ica.ui.model.screen.ShareData;
import com.talvono.ica.ui.model.types.DialogType;
import com.talvono.ica.ui.model.types.ScreenType;
import com.talvono.ica.ui.model.types.SupervisorEvent;
import com.talvono.ica.ui.receivers.IcaBroadcastReceiver;
import com.talvono.ica.ui.util.ScreenDataUtils;
import com.talvono.logutil.D2Log;
import com.talvono.shared.model.UserAction;
import com.talvono.shared.ui.Dialog.AlertDialogActivity;
import com.talvono.shared.utils.AnalyticsUtils;
import com.talvono.shared.utils.PrefSettingUtils;
import com.talvono.shared.utils.ServiceUtils;
import com.talvono.ui.util.UserEventMap;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Acts both as an Observable for the UI and as an Observer of the IP call state FSM.
 * notifyObservers carries several payload types: ScreenData, DialogData, DtmfData,
 * ServiceStatusData, InCallStatusData, a billing IcaAppEvent, or null to tell observers that the
 * activity has gone.
 */
public final class UiIcaServiceConnector extends Observable implements Observer
{
    private static final String TAG = UiIcaServiceConnector.class.getSimpleName();

    /**
     * Screen state machine. onEventUpdate feeds every non-connection event to it, and its
     * mScreenData is the live object that updateScreen copies out.
     */
    private final ScreenState.ScreenStateContext mScreenState;
    /**
     * Share state machine. It receives each event after the screen state has processed it,
     * together with that state's screen and call data.
     */
    private final ShareState.ShareStateContext mShareState;

    /**
     * Public static flag that is only read through isDiagnosticMode.
     */
    public static boolean mDiagnosticMode = false;

    /**
     * Read and cleared by unmuteAfterAddCall, which sends a mute-off command only while this is
     * true.
     */
    private boolean mForcedMuteWhenAddCall = false;

    /**
     * Plain flag for callers, exposed through setPendingMerge and getPendingMerge.
     */
    private boolean mPendingMerge = false;
    private boolean mAudioDebug = false;

    /**
     * The singleton. initializeInstance and getInstance read and write it under mLock, and
     * cleanInstance resets it to null.
     */
    private static UiIcaServiceConnector sInstance;
    private static boolean mServiceBound;
    private static Object mLock = new Object();

    /**
     * Latch of the most recently started wait timer. Counting it down stops that timer before it
     * sends UI_TIMER_EXPIRED.
     */
    public CountDownLatch mTimerLatch;

    /**
     * Wait before UI_TIMER_EXPIRED on the HANGING_UP and INCOMING_CALL_DECLINE screens.
     */
    public static final long HANGUP_TIMER_VALUE_MS = 500;
    /**
     * Wait before UI_TIMER_EXPIRED on the CALL_ENDED screen, used when the activity is not both
     * created and backgrounded.
     */
    public static final long CALL_ENDED_TIMER_VALUE_MS = 1000;


    // ------- ICA service related ------------------
    private ScreenData mScreenData;
    /**
     * Dialog waiting for an activity observer. addObserver delivers it and then clears it, so it
     * is shown only once.
     */
    private DialogData mDialogData;
    private StatusBarUpdater mStatusBarUpdater;

    /**
     * Weak reference, so this long-lived singleton does not keep a destroyed activity from being
     * garbage collected. checkAndFinish tolerates both a null reference and a cleared one.
     */
    private WeakReference<ScreenManagerActivity> mActivity;
    private Context mContext;

    private final ProximitySensorManager mProximityManager;
    /**
     * Wake lock that turns the screen off while the proximity sensor reports something near,
     * driven by onProximitySensorUpdate.
     */
    private PowerManager.WakeLock mProximityWakeLock;

    /**
     * Starts as true, so screen data is only queued until screenManagerActivityResumed reports the
     * activity is in the foreground.
     */
    private boolean mScreenManagerActivityBackgrounded;
    private boolean mScreenManagerActivityCreated;
    /**
     * Set to null by cleanInstance, which is why the query and send methods check it for null
     * first.
     */
    private IpCallStateFsm.IpCallStateContext mIpCallStateContext;

    // For Push Incoming call
    private IcaAppEvent mCachedPushIncomingCallDecision = null;
    /**
     * Non-null and non-empty only between initPushIncomingCall and the next SERVICE_CONNECTED
     * event. Only its first entry is replayed.
     */
    private ArrayList<Participant> mCachedPushIncomingCallParticipants = null;
    private ContactCallInfo mCachedPushIncomingCallInfo = null;
    /**
     * Stored by setRequestRegister and not read elsewhere in this class.
     */
    private boolean mCachedRequestForRegister = false;

    private BroadcastReceiver mIcaBroadcastReceiver;
    /**
     * Media button component kept so the unregister path can pass the same component back to
     * AudioManager.
     */
    private ComponentName mReceiverComponentName;
    private String mFolderPath;

    /**
     * Latest audio route information. It stays null until setAudioParam receives a non-null value,
     * and until then isBtAudioAvailable reports false.
     */
    private IcaAppAudioParam audioParam = null;


    /**
     * Called only from initializeInstance while mLock is held. The state holders are built before
     * the AIDL callback is registered, so an event that arrives right away finds them ready.
     */
    private UiIcaServiceConnector(Context context)
    {

        D2Log.w(TAG, "UiIcaServiceConnector() context:" + context);

        mContext = context;

        // Register to be notified when mCUE needs to be shut down
        IntentFilter shutdownMcueFilter = new IntentFilter("com.talvono.gc.fairlady1.app.SHUTDOWN_MCUE");
        // Lets the app request a full teardown by broadcast. The receiver is not exported, so only
        // broadcasts from within the app reach it, and cleanInstance unregisters it.
        mContext.registerReceiver(mShutdownMcueReceiver, shutdownMcueFilter, Context.RECEIVER_NOT_EXPORTED);

        mStatusBarUpdater = StatusBarUpdater.getInstance(mContext);

        mScreenManagerActivityBackgrounded = true;
        mScreenManagerActivityCreated = false;

        PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        // This wake lock type turns the screen off while it is held and the sensor reports
        // proximity.
        mProximityWakeLock = pm.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, TAG);
        mScreenState = new ScreenState.ScreenStateContext(mContext);
        mShareState = new ShareState.ShareStateContext(mContext);
        mProximityManager = new ProximitySensorManager(mContext);

        // Register AIDL callback listener
        IcaCallbackRegistry.getInstance().registerCallback(mIcaUiCallbackListener);

        mIpCallStateContext = new IpCallStateFsm.IpCallStateContext(mContext);
        // Subscribes to the FSM's status updates, which arrive in update() below and are forwarded
        // to this class's own observers.
        mIpCallStateContext.addObserver(this);

        // The path ends with a trailing slash so that callers can append a file name directly.
        mFolderPath = Environment.getExternalStoragePublicDirectory("joyn").getAbsolutePath()
                + "/";

        registerIcaBroadcastReceiver();
    }

    /**
     * Synchronized on the class and also on mLock. After cleanInstance runs, sInstance is null,
     * and the next initializeInstance builds a fresh connector.
     */
    public static synchronized void clear()
    {

        synchronized (mLock)
        {
            D2Log.w(TAG, "clear");
            if (null != sInstance)
            {
                sInstance.cleanInstance();
            }
        }
    }

    /**
     * Safe to call more than once, because a receiver that already exists is not registered again.
     * A null context leaves no receiver at all.
     */
    private synchronized void registerIcaBroadcastReceiver()
    {

        if (mContext == null)
        {
            mIcaBroadcastReceiver = null;
            return;
        }
        if (mIcaBroadcastReceiver == null)
        {
            // Register my receiver
            mIcaBroadcastReceiver = new IcaBroadcastReceiver();
            // Register to receive audio route and phone state changes
            IntentFilter filter = new IntentFilter();
            // One receiver handles configuration changes, headset plug events, telephony state,
            // new outgoing calls and media buttons.
            filter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
            filter.addAction(Intent.ACTION_HEADSET_PLUG);
            filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
            filter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
            filter.addAction(Intent.ACTION_MEDIA_BUTTON);
            mContext.registerReceiver(mIcaBroadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);

            // We need the listen to media button
            AudioManager amanager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);

            // Stores the component while registering it, so the unregister path can hand the same
            // ComponentName back.
            amanager.registerMediaButtonEventReceiver(mReceiverComponentName = new ComponentName(mContext,
                    IcaBroadcastReceiver.class));
        }
    }

    /**
     * Does nothing when no receiver is registered, so calling it twice has no further effect.
     */
    private synchronized void unregisterIcaBroadcastReceiver()
    {

        if (mContext == null)
        {
            mIcaBroadcastReceiver = null;
            return;
        }
        if (mIcaBroadcastReceiver != null)
        {
            // Unregister my receiver
            mContext.unregisterReceiver(mIcaBroadcastReceiver);
            mIcaBroadcastReceiver = null;

            AudioManager amanager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
            amanager.registerMediaButtonEventReceiver(new ComponentName(mContext, IcaBroadcastReceiver.class));
            amanager.unregisterMediaButtonEventReceiver(mReceiverComponentName);
        }
    }

    /**
     * AIDL callback receiving UI FSM events from the ICA service.
     */
    private IcaUiCallback mIcaUiCallbackListener = new IcaUiCallback.Stub()
    {
        @Override
        public void onEventUpdate(IcaUiFsmEvent event) throws RemoteException
        {
            try
            {
                IcaAppEvent eventType = event.getEventType();

                D2Log.d(TAG, "onEventUpdate  Event:" + eventType + " mCallData:" + event.getCallData());

                // Replays a cached push call once the service is up. The order is APP_RESUME, then
                // INSERT_PUSH_INCOMING_CALL, then the cached answer or reject, so the FSM already
                // knows the call when the decision arrives.
                if (eventType == IcaAppEvent.SERVICE_CONNECTED)
                {
                    if ((mCachedPushIncomingCallParticipants != null) && (mCachedPushIncomingCallParticipants.size() > 0))
                    {
                        com.talvono.csi.client.Csi3Connector.getInstance().sendEvent(Csi3Event.APP_RESUME,
                                new Gson().toJson(new Csi3CallParam()));

                        IcaAppParam icaAppParam = new IcaAppParam();
                        icaAppParam.callInfo = mCachedPushIncomingCallInfo;
                        // Only the first cached participant supplies the address, extensions and
                        // bridged flag, even if more were added.
                        Participant participant = mCachedPushIncomingCallParticipants.get(0);
                        icaAppParam.address = participant.getCompareAddress();
                        icaAppParam.pushCall = true;
                        icaAppParam.groupExtension = participant.getGroupExtension();
                        icaAppParam.branchGroupExtension = participant.getBranchGroupExtension();
                        icaAppParam.bridged = participant.isBridged();
                        sendCsiEvent(IcaAppEvent.INSERT_PUSH_INCOMING_CALL, icaAppParam);
                        if (mCachedPushIncomingCallDecision == IcaAppEvent.CMD_BUTTON_ANSWER)
                        {
                            sendCsiEvent(IcaAppEvent.CMD_BUTTON_ANSWER, icaAppParam);
                            mCachedPushIncomingCallDecision = null;
                        }
                        else if (mCachedPushIncomingCallDecision == IcaAppEvent.CMD_BUTTON_REJECT)
                        {
                            sendCsiEvent(IcaAppEvent.CMD_BUTTON_REJECT, icaAppParam);
                            mCachedPushIncomingCallDecision = null;
                        }
                        // The cache is cleared after the replay, so a later SERVICE_CONNECTED does
                        // not insert the same call again.
                        mCachedPushIncomingCallInfo = null;
                        mCachedPushIncomingCallParticipants = null;
                        mScreenState.clearPushIncomingCallState();
                    }

                    // Connection events return here and never reach the screen state or
                    // updateScreen.
                    return;

                }
                else if (eventType == IcaAppEvent.SERVICE_DISCONNECTED)
                {
                    return;
                }
                else if (eventType == IcaAppEvent.CLEAR_PICKUP_DATA)
                {
                    // The pickup service is started only if it is already running, so this
                    // refreshes an existing instance rather than starting a new one.
                    if (PickupService.mPickupServiceRunning)
                    {
                        Intent eventIntent = new Intent("com.talvono.gc.fairlady1.ica.pickup.PICKUP_SERVICE");

                        // createExplicitServiceIntent may return null, for example when no service
                        // matches. In that case nothing is started.
                        if (null != (eventIntent = ServiceUtils.createExplicitServiceIntent(mContext,
                                eventIntent,
                                PackageManager.MATCH_DEFAULT_ONLY)))
                        {
                            mContext.startService(eventIntent);
                        }
                    }
                    return;
                }

                // Reject incoming calls while the user is not available
                if (eventType == IcaAppEvent.NEW_INCOMING_CALL)
                {
                    // When the availability setting is off, the call is rejected through the IP
                    // call FSM. The event also returns before the screen state sees it, so no
                    // incoming screen is shown.
                    if (!PrefSettingUtils.isAvailableEnabled(mContext))
                    {
                        sendEvent(IcaAppEvent.CMD_BUTTON_REJECT, "");
                        return;
                    }
                }

                // The screen state must process the event first, because the share state reads
                // that state's mScreenData and mCallData.
                mScreenState.processEvent(event);
                mShareState.processEvent(event, mScreenState.mScreenData, mScreenState.mCallData);

                // notifyBillingChanged always runs first. Billing events and activity resume or
                // pause events skip updateScreen, because they change no screen content.
                boolean notifyBilling = notifyBillingChanged(event); // Check status
                if (!notifyBilling && !UI_Resume_Pause(event))
                {
                    updateScreen();
                }

                // Display the suitable dialog by CallFailedReason.
                if (eventType == IcaAppEvent.CALL_FAILED && mScreenData.getScreenType() == ScreenType.IDLE)
                {
                    CallData callData = event.getCallData();
                    if (null != callData)
                    {
                        String callFailedReason = callData.getCallFailedReason();
                        if (!TextUtils.isEmpty(callFailedReason))
                        {
                            // The code before the first colon is parsed. For example, "10:..."
                            // gives errorCode "10" and the invalid-number dialog, "0:..." gives
                            // the no-network dialog, and "1001:..." gives the server-busy dialog.
                            // A reason with no colon, or one that starts with a colon, shows no
                            // dialog. A non-numeric prefix throws NumberFormatException, which the
                            // catch below logs.
                            int colonPosition = callFailedReason.indexOf(":");
                            if (colonPosition > 0)
                            {
                                String errorCode = callFailedReason.substring(0, colonPosition);
                                if (Integer.parseInt(errorCode) == 0)
                                {
                                    onDialogShow(new DialogData(DialogType.DIALOG_NO_NETWORK,
                                            mContext.getString(R.string.call_error_notification_no_network_connection)));
                                }
                                else if (10 == Integer.parseInt(errorCode))
                                {
                                    onDialogShow(new DialogData(DialogType.DIALOG_CALL_NUMBER_INVALID,
                                            mContext.getString(R.string.call_error_notification_call_number_invalid)));
                                }
                                else if (Integer.parseInt(errorCode) == 1001)
                                {
                                    onDialogShow(new DialogData(DialogType.DIALOG_BILL_SERVER_ERROR,
                                            mContext.getString(R.string.call_error_notification_server_busy)));
                                }
                            }
                        }
                    }
                } // (eventType == IcaAppEvent.CALL_FAILED)

                // Runs after the screen state has been updated, so the proximity manager sees the
                // state this event produced.
                mProximityManager.processEvent(event, mScreenState);
            }
            catch (Exception e)
            {
                D2Log.e(TAG, "uncaught exception", e);
                e.printStackTrace();
            }
        }
    }; // IcaUiCallback Listener


    /**
     * Handles the shutdown broadcast registered in the constructor by tearing down the whole
     * singleton through clear().
     */
    private BroadcastReceiver mShutdownMcueReceiver = new BroadcastReceiver()
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            D2Log.e(TAG, "Received Shutdown mCUE intent");
            UiIcaServiceConnector.clear();
        }
    }; // mShutdownMcueReceiver


    /**
     * Created with the Looper of the thread that builds the singleton. The delayed idle check in
     * addObserver runs on that thread.
     */
    private Handler mHandler = new Handler();

    /**
     * Sends pending screen and dialog data to a ScreenManagerActivity observer as soon as it attaches.
     */
    @Override
    public void addObserver(Observer observer)
    {
        super.addObserver(observer);

        if ((mScreenData != null) && (mScreenManagerActivityBackgrounded == false)
                && (observer instanceof ScreenManagerActivity))
        {
            D2Log.d(TAG, "mScreenData: :" + mScreenData.toString());
            // An IDLE screen is not pushed at once. Instead the check is repeated after 1000 ms.
            if (mScreenData.getScreenType() == ScreenType.IDLE)
            {
                // SMA could be notification, only send screen data if it remains idle
                // in 1 seconds so at least notification display won't be broken
                D2Log.w(TAG, "SMA in foreground but screen is IDLE, wait for the late updateScreen()");
                mHandler.postDelayed(new Runnable()
                {
                    public void run()
                    {
                        // No update after 1 seconds means SMA is running in background
                        if (mScreenManagerActivityCreated && (mScreenData.getScreenType() == ScreenType.IDLE))
                        {
                            D2Log.w(TAG, "SMA timeout for no screen event update");
                            checkAndFinish(mScreenData); // Finished if no Task.
                        }
                    }
                }, 1000); // Delay
            }
            else
            {
                // For a non-IDLE screen, the held data is pushed to every observer.
                // handleWaitTimer then starts or stops the hang-up and call-ended timers for that
                // screen.
                setChanged();
                D2Log.d(TAG, "notifyObservers mScreenData:" + mScreenData.toString());
                notifyObservers(mScreenData);
                handleWaitTimer();
            }
        }
        else if (mScreenData == null)
        {
            D2Log.d(TAG, "no screen data to send");
        }
        else if (!(observer instanceof ScreenManagerActivity))
        {
            D2Log.d(TAG, "observer is not an instanceof ScreenManagerActivity");
        }
        else if (mScreenManagerActivityBackgrounded == true)
        {
            D2Log.d(TAG, "activity background boolean not properly set");
        }

        // A held dialog is delivered once and cleared, so attaching another activity later does
        // not show it again.
        if ((mDialogData != null) && (mScreenManagerActivityBackgrounded == false)
                && (observer instanceof ScreenManagerActivity))
        {
            setChanged();
            D2Log.d(TAG, "notifyObservers mDialogData:" + mDialogData.toString());
            notifyObservers(mDialogData);
            mDialogData = null;
        }
        else if (mDialogData == null)
        {
            D2Log.d(TAG, "no dialog to send");
        }
        else if (mScreenManagerActivityBackgrounded == true)
        {
            D2Log.d(TAG, "activity background boolean not properly set");
        }
        else if (!(observer instanceof ScreenManagerActivity))
        {
            D2Log.d(TAG, "observer is not an instanceof ScreenManagerActivity");
        }
    }

    /**
     * Returns the existing instance and ignores the context if one is already built. The context
     * is only required, and checked for null, on the first call.
     */
    public static synchronized UiIcaServiceConnector initializeInstance(Context context)
    {

        D2Log.d(TAG, "initializeInstance");
        synchronized (mLock)
        {
            if (null != sInstance)
            {
                return sInstance;
            }
            if (null == context)
            {
                throw new NullPointerException();
            }

            // A NullPointerException from Csi3Connector.getInstance is treated as "not yet
            // created", so the connector is then initialized and bound here.
            try {
                com.talvono.csi.client.Csi3Connector.getInstance();
            } catch (NullPointerException e) {
                com.talvono.csi.client.Csi3Connector.initializeInstance(context);
                com.talvono.csi.client.Csi3Connector.getInstance().bind(context);
            }

            // The contact cache is set up before the connector, because cleanInstance later calls
            // IcaContactInfoCache.getInstance().cleanup().
            IcaContactInfoCache.initializeInstance(context);

            sInstance = new UiIcaServiceConnector(context);
        }

        return sInstance;
    }

    /**
     * Throws NullPointerException until initializeInstance has run, and again after clear().
     */
    public static synchronized UiIcaServiceConnector getInstance()
    {

        synchronized (mLock)
        {
            if (sInstance == null)
            {
                throw (new NullPointerException("UiUpdater has not been initialized"));
            }

            return sInstance;
        }
    }


    /**
     * Undoes the constructor's registrations: the contact cache, the shutdown receiver, the AIDL
     * callback, the status bar, the FSM observer and the broadcast receiver. sInstance is set to
     * null last, so getInstance keeps returning this object until teardown is complete.
     */
    private void cleanInstance()
    {

        D2Log.w(TAG, "cleanInstance");

        IcaContactInfoCache.getInstance().cleanup();

        mContext.unregisterReceiver(mShutdownMcueReceiver);

        IcaCallbackRegistry.getInstance().unregisterCallback(mIcaUiCallbackListener);

        if (null != mStatusBarUpdater)
        {
            StatusBarUpdater.destroy();
            mStatusBarUpdater = null;
        }

        if (null != mIpCallStateContext)
        {
            mIpCallStateContext.deleteObserver(this);
            mIpCallStateContext.cleanup();
            mIpCallStateContext = null;
        }

        unregisterIcaBroadcastReceiver();

        D2Log.d(TAG, "cleanInstance");

        sInstance = null;
    }

    /**
     * Always throws, so the singleton cannot be copied through clone().
     */
    @Override
    protected Object clone() throws CloneNotSupportedException
    {

        throw new CloneNotSupportedException();
    }


    /**
     * Records the user action mapped to the given event in analytics, if there is one.
     */
    private void traceUserAction(IcaAppEvent appEvent)
    {

        String actionStr = UserEventMap.ICA_TO_USER_ACTION.get(appEvent);
        // Events with no mapping, or an empty one, are not recorded.
        if (TextUtils.isEmpty(actionStr))
        {
            // Only mapped events are traced.
            return;
        }

        Map<String, Object> dataMap = new HashMap<String, Object>();
        dataMap.put("type", actionStr);

        AnalyticsUtils.addEvent(mContext, UserAction.Call.ACTION, dataMap);
    }

    /**
     * Forwards only CMD_DIAL_INTENT_AUDIO, with the caller's param as is. Any other event passed
     * to this overload is dropped, and no analytics are recorded for it.
     */
    public void sendEvent(IcaAppEvent event, IcaAppParam data)
    {

        switch (event)
        {
            case CMD_DIAL_INTENT_AUDIO:
            {
                sendCsiEvent(event, data);
                break;
            }
            default:
            {
                break;
            }
        }
    }

    /**
     * Every event is first traced for analytics, then wrapped in a new IcaAppParam whose eventData
     * is the given string. The listed events and the default branch forward in the same way. Only
     * the default branch also logs the event as legacy.
     */
    public void sendEvent(IcaAppEvent event, String data)
    {

        D2Log.d(TAG, "send Event= " + event + ", parameter: " + data);

        traceUserAction(event);

        switch (event)
        {
            case CMD_DIAL_INTENT_AUDIO:
            case CMD_DIAL_INTENT_VIDEO:
            case CMD_BUTTON_END:
            case CMD_BUTTON_ANSWER:
            case CMD_BUTTON_REJECT:
            case UI_BUTTON_CANCEL:
            case CMD_BUTTON_HANDSET:
            case CMD_BUTTON_SPEAKER:
            case CMD_BUTTON_BLUETOOTH:
            case CMD_BUTTON_MUTE_ON:
            case CMD_BUTTON_MUTE_OFF:
            case CMD_BUTTON_HOLD:
            case CMD_BUTTON_RESUME:
            case UI_BUTTON_DIALPAD_SHOW:
            case UI_BUTTON_DIALPAD_HIDE:

            case CMD_BUTTON_DTMF:

            case UI_BUTTON_TRANSFER_CALL_DIALER_SHOW:
            case UI_BUTTON_TRANSFER_CALL_DIALER_HIDE:
            case UI_BUTTON_ADD_CALL_DIALER_SHOW:
            case UI_BUTTON_ADD_CALL_DIALER_HIDE:

            case UI_BUTTON_CONFIRM_TRANSFER:
            case CMD_BUTTON_CONSULTATIVE_TRANSFER:
            case CMD_BUTTON_ATTENDED_TRANSFER:
            case CMD_BUTTON_SWAP_CALL:
            case CMD_BUTTON_MERGE_CALL:
            case UI_TIMER_EXPIRED:

            case CMD_IN_CALL_STATISTICS_START:
            case CMD_IN_CALL_STATISTICS_STOP:

            case UI_HEADSET_PLUG_IN:
            case UI_HEADSET_PLUG_OUT:
            {

                IcaAppParam param = new IcaAppParam();
                param.eventData = data;
                sendCsiEvent(event, param);
                break;
            }
            default:
            {
                D2Log.e(TAG, "legacy send Event= " + event + ", parameter: " + data);
                IcaAppParam param = new IcaAppParam();
                param.eventData = data;
                sendCsiEvent(event, param);
                break;
            }
        }
    }

    /**
     * param must not be null, because its fields are read for the log line. After cleanInstance
     * the FSM is null and the event is dropped without notice.
     */
    public void sendCsiEvent(IcaAppEvent event, IcaAppParam param)
    {
        D2Log.i(TAG, "send IcaAppEvent = " + event + ", IcaAppParam: " + param.eventData + " callInfo:"
                + param.callInfo);
        if (null != mIpCallStateContext)
        {
            mIpCallStateContext.processEvent(event, param);
        }
    }


    /**
     * Sends mute-off only once per forced mute, because the flag is cleared right after.
     */
    public void unmuteAfterAddCall()
    {
        if (mForcedMuteWhenAddCall)
        {
            sendEvent(IcaAppEvent.CMD_BUTTON_MUTE_OFF, "");
            mForcedMuteWhenAddCall = false;
        }
    }

    public void setPendingMerge(boolean pendingMerge)
    {
        mPendingMerge = pendingMerge;
    }

    public boolean getPendingMerge()
    {
        return mPendingMerge;
    }

    public void setAudioDebug(boolean audioDebug)
    {
        mAudioDebug = audioDebug;
    }

    /**
     * get debug flag
     * 
     * @return debug flag boolean
     */
    public boolean getAudioDebug()
    {
        return mAudioDebug;
    }


    /**
     * The backgrounded flag is set before UI_ACTIVITY_BACKGROUNDED is sent. Removing the observer
     * afterwards stops screen pushes to the paused activity until it resumes.
     */
    public void screenManagerActivityPaused(Observer observer)
    {
        mScreenManagerActivityBackgrounded = true;

        sendEvent(IcaAppEvent.UI_ACTIVITY_BACKGROUNDED, "");

        if (null != mStatusBarUpdater)
        {
            mStatusBarUpdater.reenableStatusBar();
        }

        D2Log.d(TAG, "deleteObserver");
        deleteObserver(observer);
    }

    /**
     * The flag is cleared before addObserver runs, so addObserver treats the activity as
     * foreground and pushes any screen or dialog data held for it.
     */
    public void screenManagerActivityResumed(Observer observer)
    {
        mScreenManagerActivityBackgrounded = false;

        D2Log.d(TAG, "addObserver");
        addObserver(observer);

        sendEvent(IcaAppEvent.UI_ACTIVITY_FOREGROUNDED, "");
        // Restores the microphone if it was forced to mute while a call was being added.
        unmuteAfterAddCall();

        if (null != mStatusBarUpdater)
        {
            mStatusBarUpdater.disableStatusBar();
        }
    }

    public boolean isBackgrounded()
    {
        return mScreenManagerActivityBackgrounded;
    }

    public boolean isForegrounded()
    {
        // True only between screenManagerActivityCreated and screenManagerActivityDestroyed, and
        // only while the activity is not paused.
        return mScreenManagerActivityCreated && !mScreenManagerActivityBackgrounded;
    }

    public boolean isHeadsetPluggedIn()
    {

        return mScreenState.mIsHeadsetPluggedIn;
    }

    public boolean getScreenManagerActivityCreated()
    {

        return mScreenManagerActivityCreated;
    }

    /**
     * Only a weak reference to the activity is kept. checkAndFinish uses it to ask the activity to
     * finish.
     */
    public void screenManagerActivityCreated(ScreenManagerActivity activity)
    {

        mScreenManagerActivityCreated = true;

        D2Log.d(TAG, "Activity Created");
        mActivity = new WeakReference<ScreenManagerActivity>(activity);
    }

    /**
     * Notifying with null is the signal for observers to remove the entries that belong to the
     * destroyed activity.
     */
    public void screenManagerActivityDestroyed()
    {

        mScreenManagerActivityCreated = false;
        mActivity = null;

        D2Log.d(TAG, "Activity Destroyed");

        // Notify observers to let them know the activity has been destroyed and they should delete
        // the observer(s) belonging to the activity
        setChanged();
        notifyObservers(null);
    }


    public void updateStatusBarDisplayName(String displayName)
    {

        mStatusBarUpdater.updateStatusBarDisplayName(displayName);
    }

    // Starts a timer that sends UI_TIMER_EXPIRED unless the latch is counted down first
    public void startWaitTimerThread(final CountDownLatch latch, final long timerValueMs)
    {

        new Thread(new Runnable()
        {
            public void run()
            {

                try
                {

                    if (latch.await(timerValueMs, TimeUnit.MILLISECONDS))
                    {
                        D2Log.i(TAG, "Hanging up timer Interrupted by a different event");
                    }
                    else
                    {
                        D2Log.e(TAG, "Timer Ended");
                        sendEvent(IcaAppEvent.UI_TIMER_EXPIRED, "");
                    }

                }
                catch (InterruptedException ex)
                {
                    D2Log.e(TAG, "CountDownLatch Broken", ex);
                }

            }
        }).start();

    }

    /**
     * Called after each screen push. HANGING_UP and INCOMING_CALL_DECLINE start a 500 ms timer.
     * CALL_ENDED starts a 1000 ms timer unless the activity exists but is backgrounded. Any other
     * screen counts down the current latch, which cancels its pending timer.
     */
    private void handleWaitTimer()
    {

        if (ScreenType.HANGING_UP == mScreenData.getScreenType()
                || ScreenType.INCOMING_CALL_DECLINE == mScreenData.getScreenType())
        {
            mTimerLatch = new CountDownLatch(1);
            startWaitTimerThread(mTimerLatch, HANGUP_TIMER_VALUE_MS);
        }
        else if (ScreenType.CALL_ENDED == mScreenData.getScreenType())
        {
            // If ScreenManagerActivity exists but is in the background, bring it to the front instead of timing out.
            if (mScreenManagerActivityCreated && mScreenManagerActivityBackgrounded)
            {
                // Notify ScreenManagerActivity to delete this observer for IPC
                setChanged();
                notifyObservers(null);
                // make the screen-manager-activity on the top
                Intent intent = new Intent("com.talvono.gc.fairlady1.ica.ui.SCREEN_MANAGER");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }
            else
            {
                mTimerLatch = new CountDownLatch(1);
                startWaitTimerThread(mTimerLatch, CALL_ENDED_TIMER_VALUE_MS);
            }
        }
        else if (mTimerLatch != null)
        {
            mTimerLatch.countDown();

        }
    }

    /**
     * Does nothing unless the screen state has pending updates. Both the screen data and the share
     * data are then marked processed, so the same changes are not pushed twice.
     */
    private void updateScreen()
    {

        if (mScreenState.mScreenData.hasPendingUpdates())
        {
            D2Log.e(TAG, "updateScreen:" + mScreenState.mScreenData.toString() + " mScreenManagerActivityCreated:"
                    + mScreenManagerActivityCreated);

            onScreenUpdate(mScreenState.mScreenData);

            mScreenState.mScreenData.setUpdatesProcessed();
            mShareState.mShareData.setUpdatesProcessed();

        }
    }

    /**
     * Copies the screen data and hands it to the observers, or queues it while the activity is not in the foreground.
     * 
     * @param screenData
     */
    private void onScreenUpdate(ScreenData screenData)
    {

        D2Log.d(TAG,
                "onScreenUpdate: activity:" + mScreenManagerActivityCreated + " getAudioRoute:"
                        + screenData.getAudioRoute());

        ShareData share = screenData.getShareData();

        String msg = "onScreenUpdate: " + screenData.getScreenType().toString() + " | ";

        if (null != share)
        {
            msg += share.getShareType().toString();
        }

        // Stamps the data with the current time before copying, so the timestamp travels with the
        // snapshot.
        screenData.setDateString((new Date()).toString());

        D2Log.d(TAG, msg + " Date:" + screenData.getDateString());

        // this creates a new object to work with, to help us identify problems
        // made updating an object on the fly intractable
        // so we can see if something spat out the same object twice in different callback loops
        Parcel parcelData = Parcel.obtain();
        screenData.writeToParcel(parcelData, 0);
        parcelData.setDataPosition(0);
        ScreenData dataInstance = new ScreenData(parcelData);

        // The snapshot is stored in both branches. It is notified only when the activity is
        // created and in the foreground. Otherwise it waits for addObserver, and an IDLE snapshot
        // also asks an existing activity to finish.
        if ((mScreenManagerActivityCreated == true) && (mScreenManagerActivityBackgrounded == false))
        {
            mScreenData = dataInstance;
            setChanged();
            notifyObservers(dataInstance);
        }
        else
        {
            mScreenData = dataInstance;
            // FIXME: guarantee screen updated later
            D2Log.i(TAG, "activity mScreenManagerActivityCreated:" + mScreenManagerActivityCreated
                    + " , screenData queued:" + mScreenData.toString());

            if (dataInstance.getScreenType() == ScreenType.IDLE)
            {
                checkAndFinish(mScreenData); // Finished if no Task.
            }
        }

        // The Parcel is returned to the pool after the copy has been made from it.
        parcelData.recycle();
        handleWaitTimer();
    }

    /**
     * Does nothing when no activity has been created or the weak reference has been cleared.
     */
    private void checkAndFinish(ScreenData data)
    {

        if (null != mActivity)
        {
            ScreenManagerActivity activity = mActivity.get();
            if (activity != null)
            {
                activity.checkAndFinish(data);
            }
        }
    }

    /**
     * Returns true for the three billing events whether or not anything was notified, so
     * onEventUpdate skips updateScreen for them. Observers are notified only while the activity is
     * backgrounded and at least one observer is attached.
     */
    private boolean notifyBillingChanged(IcaUiFsmEvent event)
    {

        IcaAppEvent eventType = event.getEventType();

        if (IcaAppEvent.BILL_BALANCE_AMOUNT_UPDATE == eventType || IcaAppEvent.BILL_CALL_RATE_UPDATE == eventType
                || IcaAppEvent.BILL_RECHARGE_FAILED == eventType)
        {
            if (mScreenManagerActivityBackgrounded && countObservers() >= 1)
            {
                setChanged();
                notifyObservers(eventType);
            }

            return true;
        }

        return false;
    }

    /**
     * True for the activity foreground and background events, which carry no screen change, so
     * onEventUpdate skips updateScreen for them.
     */
    private boolean UI_Resume_Pause(IcaUiFsmEvent event)
    {
        IcaAppEvent eventType = event.getEventType();

        if (IcaAppEvent.UI_ACTIVITY_FOREGROUNDED == eventType || IcaAppEvent.UI_ACTIVITY_BACKGROUNDED == eventType)
        {
            return true;
        }

        return false;
    }

    /**
     * Acquires the wake lock once when something is near and releases it once when nothing is. For
     * example, if the sensor reports far and screenOnImmediately is false, the release uses
     * RELEASE_FLAG_WAIT_FOR_NO_PROXIMITY. If screenOnImmediately is true, flags stays 0 and the
     * screen can turn on at once.
     */
    public void onProximitySensorUpdate(boolean isNear, boolean screenOnImmediately)
    {

        D2Log.d(TAG, "onProximitySensorUpdate()");
        if (isNear)
        {
            if (!mProximityWakeLock.isHeld())
            {
                D2Log.d(TAG, "onProximitySensorUpdate: acquiring...");
                mProximityWakeLock.acquire();
            }
            else
            {
                D2Log.d(TAG, "onProximitySensorUpdate: lock already held.");
            }
        }
        else
        {
            if (mProximityWakeLock.isHeld())
            {
                D2Log.d(TAG, "onProximitySensorUpdate: releasing...");
                int flags = 0;
                if (!screenOnImmediately)
                {
                    flags |= PowerManager.RELEASE_FLAG_WAIT_FOR_NO_PROXIMITY;
                }
                mProximityWakeLock.release(flags);
            }
            else
            {
                D2Log.d(TAG, "onProximitySensorUpdate: lock already released.");
            }
        }
    }

    /**
     * Shows known dialog types through AlertDialogActivity, with a title taken from resources and
     * the dialog's string as the message. A null dialog is ignored.
     */
    public void onDialogShow(DialogData dialog)
    {
        D2Log.d(TAG, "onDialogShow() "
                + (dialog != null ? dialog.getDialogType() + " :" + dialog.getStringData() : null));

        if (dialog != null)
        {
            Intent AlertDialogIntent = new Intent(mContext, AlertDialogActivity.class);

            if (dialog.getDialogType() == DialogType.DIALOG_CALL_NOT_SENT)
            {
                AlertDialogIntent.putExtra("title", mContext.getString(R.string.call_error_call_not_allowed_title));
                AlertDialogIntent.putExtra("message", dialog.getStringData());
            }
            else if (dialog.getDialogType() == DialogType.DIALOG_NO_NETWORK)
            {
                AlertDialogIntent.putExtra("title", mContext.getString(R.string.call_error_no_network_title));
                AlertDialogIntent.putExtra("message", dialog.getStringData());
            }
            else if (dialog.getDialogType() == DialogType.DIALOG_CALL_NUMBER_INVALID)
            {
                AlertDialogIntent.putExtra("title", mContext.getString(R.string.call_error_invalid_number_title));
                // Only the invalid-number dialog passes a launch target for the alert activity to
                // use.
                AlertDialogIntent.putExtra("launch_target",
                        "com.talvono.gc.fairlady1.contacts.ui.dialer.CALL_EXAMPLE");
                AlertDialogIntent.putExtra("message", dialog.getStringData());
            }
            else if (dialog.getDialogType() == DialogType.DIALOG_NO_CALL_ON_2G)
            {
                AlertDialogIntent.putExtra("title", mContext.getString(R.string.call_error_call_not_allowed_title));
                AlertDialogIntent.putExtra("message", dialog.getStringData());
            }
            else if (dialog.getDialogType() == DialogType.DIALOG_BILL_SERVER_ERROR)
            {
                AlertDialogIntent.putExtra("title", mContext.getString(R.string.call_error_server_busy_title));
                AlertDialogIntent.putExtra("message", dialog.getStringData());
            }
            /**
             * Single call transfer completed
             */
            else if (dialog.getDialogType() == DialogType.DIALOG_CALL_XFER_COMPLETED)
            {
                // When the activity is in the foreground, a transfer-completed dialog goes to the
                // observers instead of opening a separate alert activity. mDialogData is cleared
                // right after, so addObserver does not deliver it again.
                if (mScreenManagerActivityCreated && mScreenManagerActivityBackgrounded == false)
                {
                    mDialogData = dialog;
                    setChanged();
                    notifyObservers(mDialogData);
                    mDialogData = null;
                    return;
                }
                else
                {
                    AlertDialogIntent.putExtra("title", mContext.getString(R.string.call_transferred_title));
                    AlertDialogIntent.putExtra("message", dialog.getStringData());
                }
            }
            /**
             * Multiple call transfer completed
             */
            else if (dialog.getDialogType() == DialogType.DIALOG_MULTIPLE_CALL_XFER_COMPLETED)
            {
                if (mScreenManagerActivityCreated && mScreenManagerActivityBackgrounded == false)
                {
                    mDialogData = dialog;
                    setChanged();
                    notifyObservers(mDialogData);
                    mDialogData = null;
                    return;
                }
                else
                {
                    AlertDialogIntent.putExtra("title", mContext.getString(R.string.call_transferred_title));
                    AlertDialogIntent.putExtra("message", dialog.getStringData());
                }

            }
            else
            {
                // Any dialog type not listed above is dropped without showing anything.
                return;
            }

            // A new-task flag is needed because mContext may not be an activity context.
            AlertDialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(AlertDialogIntent);
        }
    }

    public static boolean isDiagnosticMode()
    {
        return mDiagnosticMode;
    }

    /**
     * This and the following query methods return false once cleanInstance has set the FSM to
     * null.
     */
    public boolean isCallInProgress()
    {
        if (null == mIpCallStateContext)
        {
            return false;
        }

        return mIpCallStateContext.isCallInProgress();
    }

    public boolean isIncomingCallInProgress()
    {
        if (null == mIpCallStateContext)
        {
            return false;
        }
        return mIpCallStateContext.isIncomingCallInProgress();
    }

    public boolean isOutgoingCallInProgress()
    {
        if (null == mIpCallStateContext)
        {
            return false;
        }
        return mIpCallStateContext.isOutgoingCallInProgress();
    }

    public boolean isActiveCallInProgress()
    {
        if (null == mIpCallStateContext)
        {
            return false;
        }
        return mIpCallStateContext.isActiveCallInProgress();
    }

    public boolean isCallInProgress(String msisdn)
    {
        if (null == mIpCallStateContext)
        {
            return false;
        }
        return mIpCallStateContext.isCallInProgress(msisdn);
    }

    public boolean hasActiveCsCall()
    {
        if (null == mIpCallStateContext)
        {
            return false;
        }
        return mIpCallStateContext.hasActiveCsCall();
    }

    public void setRequestRegister(boolean bRegister)
    {
        mCachedRequestForRegister = bRegister;
    }

    /**
     * Caches the push call so the SERVICE_CONNECTED handler can replay it. Any earlier cached
     * decision is reset, so a decision from a previous push does not carry over.
     */
    public void initPushIncomingCall(String compareAddress, String groupExtension, String branchGroupExtension,
            boolean isBridgedCall, ContactCallInfo callInfo)
    {

        Participant remoteParticipant = new Participant(compareAddress);
        remoteParticipant.setGroupExtension(groupExtension);
        remoteParticipant.setBranchGroupExtension(branchGroupExtension);
        remoteParticipant.setBridged(isBridgedCall);
        ContactUtils.setCallInfo(callInfo, remoteParticipant);
        D2Log.d(TAG, "initPushIncomingCall:" + callInfo);

        mCachedPushIncomingCallInfo = callInfo;
        mCachedPushIncomingCallParticipants = new ArrayList<Participant>();
        mCachedPushIncomingCallParticipants.add(remoteParticipant);
        mCachedPushIncomingCallDecision = null;

        // Only a bridged call places an incoming-call screen in the screen state before the
        // service connects.
        if (isBridgedCall)
        {
            ScreenData screenData = ScreenDataUtils.buildIncomingCall(mCachedPushIncomingCallParticipants, null);
            screenData.setPushIncomingCall(true);
            mScreenState.setPushIncomingCallState(screenData);
        }
    }

    /**
     * Builds a single-participant screen for a decision taken before the service connected. Answer
     * gives a connecting screen, reject gives a decline screen, and any other decision gives null.
     */
    public ScreenData buildPushIncomingCallScreenData(String compareAddress, IcaAppEvent decision)
    {
        Participant remoteParticipant = new Participant(compareAddress);
        ArrayList<Participant> originalParticipants = new ArrayList<Participant>();
        originalParticipants.add(remoteParticipant);
        if (decision == IcaAppEvent.CMD_BUTTON_ANSWER)
        {
            return ScreenDataUtils.buildConnectingCall(originalParticipants, null);
        }
        else if (decision == IcaAppEvent.CMD_BUTTON_REJECT)
        {
            return ScreenDataUtils.buildIncomingCallDecline(originalParticipants, 0, new AudioVideoDetails());
        }
        else
        {
            return null;
        }
    }

    /**
     * Read by the SERVICE_CONNECTED handler. Values other than answer or reject are stored but not
     * replayed.
     */
    public void cachePushIncomingCallDecision(IcaAppEvent decision)
    {
        mCachedPushIncomingCallDecision = decision;
    }

    /**
     * An uninitialized connector throws NullPointerException from getInstance, and that case is
     * reported as not bound.
     */
    public boolean isServiceBound()
    {
        try
        {
            return com.talvono.csi.client.Csi3Connector.getInstance().isBound();
        }
        catch (NullPointerException e)
        {
            return false;
        }
    }

    public String getJoynFolderPath()
    {
        return mFolderPath;
    }

    /**
     * Sends REREG_ACCOUNT, trying three ways in turn. If the connector is bound, it sends
     * directly. If not, it binds first and then sends. If the connector is missing, the outer
     * catch initializes it, binds it and sends, and this needs a context. Each failure only logs.
     */
    public void sendReRegEvent()
    {
        try
        {
            D2Log.d(TAG, "sendReRegEvent");
            if (com.talvono.csi.client.Csi3Connector.getInstance().isBound()) {
                com.talvono.csi.client.Csi3Connector.getInstance().sendEvent(Csi3Event.REREG_ACCOUNT,
                        new Gson().toJson(new Csi3CallParam()));
            } else {
                try {
                    D2Log.d(TAG, "sendReRegEvent try to bind service for Csi3Connector");
                    com.talvono.csi.client.Csi3Connector.getInstance().bind(mContext);

                    com.talvono.csi.client.Csi3Connector.getInstance().sendEvent(Csi3Event.REREG_ACCOUNT,
                            new Gson().toJson(new Csi3CallParam()));
                } catch (Exception e) {
                    D2Log.e(TAG, "Failed to bind service for Csi3Connector");
                }
            }
        }
        catch (Exception e)
        {
            D2Log.e(TAG, "sendReRegEvent error:" + e.getMessage());
            if (mContext != null) {
                D2Log.e(TAG, "sendReRegEvent try to initializeInstance for Csi3Connector");
                try {
                    com.talvono.csi.client.Csi3Connector.initializeInstance(mContext);

                    com.talvono.csi.client.Csi3Connector.getInstance().bind(mContext);

                    com.talvono.csi.client.Csi3Connector.getInstance().sendEvent(Csi3Event.REREG_ACCOUNT,
                            new Gson().toJson(new Csi3CallParam()));
                } catch (Exception e2) {
                    D2Log.e(TAG, "Failed to initializeInstance for Csi3Connector");
                }
            } else {
                D2Log.e(TAG, "Failed to initializeInstance for Csi3Connector because of no Context");
            }
        }
    }

    /**
     * Sends APP_RESUME when isResume is true, otherwise APP_SUSPEND. If the send fails, the
     * connector is initialized and bound again, and the same event is sent once more.
     */
    public void sendAppResumePauseEvent(boolean isResume)
    {
        D2Log.d(TAG, "sendAppResumePauseEvent:" + isResume);
        int event = Csi3Event.APP_SUSPEND;
        if (isResume)
        {
            event = Csi3Event.APP_RESUME;
        }
        try
        {
            Csi3Connector.getInstance().sendEvent(event, new Gson().toJson(new Csi3CallParam()));
        }
        catch (Exception e)
        {
            D2Log.e(TAG, "sendEvent error:" + e.getMessage());
            D2Log.e(TAG, "sendAppResumePauseEvent try to initializeInstance for Csi3Connector");
            try {
                Csi3Connector.initializeInstance(mContext);
                Csi3Connector.getInstance().bind(mContext);
                Csi3Connector.getInstance().sendEvent(event, new Gson().toJson(new Csi3CallParam()));
            } catch (Exception e2) {
                D2Log.e(TAG, "Failed to initializeInstance for Csi3Connector");
            }
        }
    }

    /**
     * Marks the parameters as a debug update, so the receiver applies both the file flag and the
     * console flag. A send failure is logged only.
     */
    public void sendAppDebugEvent(boolean saveToFile, boolean enableDebug) {
        Csi3CallParam callParam = new Csi3CallParam();
        callParam.debugUpdate = true;
        callParam.debugToFile = saveToFile;
        callParam.debugToConsole = enableDebug;
        try {
            Csi3Connector.getInstance().sendEvent(Csi3Event.APP_DEBUG, new Gson().toJson(callParam));
        } catch (Exception e) {
            D2Log.e(TAG, "sendEvent error:" + e.getMessage());
        }
    }

    /**
     * Each APP_VHW overload fills in a different field of a fresh Csi3CallParam and sends it as
     * JSON. This one sets only the recording gain.
     */
    public void sendAppVhwEvent(float recordingGain) {
        Csi3CallParam callParam = new Csi3CallParam();
        callParam.recordGain = recordingGain;

        try {
            Csi3Connector.getInstance().sendEvent(Csi3Event.APP_VHW, new Gson().toJson(callParam));
        } catch (Exception e) {
            D2Log.e(TAG, "sendAppVhwEvent error:" + e.getMessage());
        }
    }

    public void sendAppVhwEvent(boolean enableAEC) {
        Csi3CallParam callParam = new Csi3CallParam();
        // The flag is sent as 1 to enable and -1 to disable.
        if (enableAEC) {
            callParam.restartAudioForAEC = 1;
        } else {
            callParam.restartAudioForAEC = -1;
        }

        try {
            Csi3Connector.getInstance().sendEvent(Csi3Event.APP_VHW, new Gson().toJson(callParam));
        } catch (Exception e) {
            D2Log.e(TAG, "sendAppVhwEvent error:" + e.getMessage());
        }
    }

    /**
     * Sends the echo canceller, noise suppressor and loudness enhancer settings together in one
     * APP_VHW event.
     */
    public void sendAppVhwEvent(int echoCanceler, int noiseSuppressor, int loudnessEnhancer) {
        Csi3CallParam callParam = new Csi3CallParam();
        callParam.echoCanceler = echoCanceler;
        callParam.noiseSuppressor = noiseSuppressor;
        callParam.loudnessEnhancer = loudnessEnhancer;

        try {
            Csi3Connector.getInstance().sendEvent(Csi3Event.APP_VHW, new Gson().toJson(callParam));
        } catch (Exception e) {
            D2Log.e(TAG, "sendAppVhwEvent error:" + e.getMessage());
        }
    }

    public void sendAppVhwEventAdjustRecordingVolume(int level) {
        Csi3CallParam callParam = new Csi3CallParam();
        callParam.adjustRecordingVolume = level;

        try {
            Csi3Connector.getInstance().sendEvent(Csi3Event.APP_VHW, new Gson().toJson(callParam));
        } catch (Exception e) {
            D2Log.e(TAG, "sendAppVhwEvent error:" + e.getMessage());
        }
    }

    /**
     * Notifies all observers with the digits, whether or not the activity is in the foreground.
     */
    public void playDtmfTone(String dtmf) {
        DtmfData data = new DtmfData(dtmf);
        setChanged();
        notifyObservers(data);
    }

    /**
     * Sends UPDATE_CALL_INFO only when the FSM reports that it changed the call info, so unchanged
     * data causes no event.
     */
    public void updateOutgoingCallInfo(String msisdn, ContactCallInfo callInfo) {
        D2Log.d(TAG, "updateOutgoingCallInfo remoteNumber:" + msisdn + " callInfo:" + callInfo);
        boolean updated = mIpCallStateContext.updateOutgoingCallInfo(msisdn, callInfo);

        if (updated) {
            sendCsiEvent(IcaAppEvent.UPDATE_CALL_INFO, new IcaAppParam());
        }
    }

    public void notifySupervisorData(String callId, List<String> participants, SupervisorEvent data) {
        boolean involved = true;
        D2Log.d(TAG, "notifySupervisorData activityId:" + callId + " joinUserIdList:" + participants + " action:" + data);

        // Involvement is derived only from whether the list is empty. For example, an empty list
        // gives false and two users give true. The SupervisorEvent is only logged.
        if (participants.size() == 0)
        {
            involved = false;
        }
        boolean updated = mIpCallStateContext.updateSupervisorInvolved(callId, involved);

        if (updated) {
            sendCsiEvent(IcaAppEvent.UPDATE_SUPERVISOR_DATA, new IcaAppParam());
        }
    }

    public boolean getInCallStatus() {
        return isCallInProgress();
    }

    public ServiceStatusData getAccountStatus() {
        return mIpCallStateContext.getAccountStatus();
    }

    /**
     * Re-broadcasts only ServiceStatusData and InCallStatusData from the FSM. A null payload or
     * any other type is ignored.
     */
    @Override
    public void update(Observable observable, Object data)
    {
        if (data != null)
        {
            if (data instanceof ServiceStatusData)
            {
                ServiceStatusData status = (ServiceStatusData) data;
                setChanged();
                notifyObservers(status);
            }
            else if (data instanceof InCallStatusData)
            {
                InCallStatusData status = (InCallStatusData) data;
                setChanged();
                notifyObservers(status);
            }
        }
    }

    /**
     * A null parameter leaves the previous route information in place.
     */
    public void setAudioParam(IcaAppAudioParam audioParam)
    {
        if (null != audioParam)
        {
            this.audioParam = audioParam;

            D2Log.d(TAG, "setAudioParam currentRoute:" + audioParam.currentRoute + " isBtAudioAvailable:"
                    + audioParam.isBtAudioAvailable);
        }
    }

    public boolean isBtAudioAvailable()
    {
        if (null != audioParam)
        {
            return audioParam.isBtAudioAvailable;
        }
        return false;
    }

    /**
     * Ignored when no IP call is in progress or while a cellular call is active. The first match
     * wins. During an incoming call, a long press rejects and a short press answers. An outgoing
     * or active call is ended.
     */
    public void handleMediaButton(boolean longKeyUP)
    {
       if (!isCallInProgress())
       {
           return;
       }

       D2Log.d(TAG, "handleMediaButton:" + longKeyUP + " hasActiveCsCall:" + hasActiveCsCall());
       if (hasActiveCsCall())
       {
           return;
       }

       if (isIncomingCallInProgress())
       {
           if (longKeyUP)
           {
               sendEvent(IcaAppEvent.CMD_BUTTON_REJECT, "");
           }
           else
           {
               sendEvent(IcaAppEvent.CMD_BUTTON_ANSWER, "");
           }
           return;
       }

       if (isOutgoingCallInProgress())
       {
           sendEvent(IcaAppEvent.CMD_BUTTON_END, "");
           return;
       }

       if (isActiveCallInProgress())
       {
           sendEvent(IcaAppEvent.CMD_BUTTON_END, "");
           return;
       }
    }


    /**
     * Plays the call ended tone on the voice call stream.
     */
    public void playCallEndedTone()
    {
        if (null == mContext)
        {
            return;
        }

        AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        if (null == audioManager)
        {
            return;
        }

        // Play sound
        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                .build();
        audioManager.requestAudioFocus(new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                .setAudioAttributes(audioAttributes)
                .build());

        try
        {
            D2Log.d(TAG, "CallEndedTone:");
            MediaPlayer player = new MediaPlayer();
            player.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
            player.setLooping(false);
            AssetFileDescriptor afd = mContext.getAssets().openFd("call-ended-tone.wav");
            player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            player.setVolume(1.0f, 1.0f);
            player.prepare();
            // The completion listener releases the player, so each call creates and frees its own
            // MediaPlayer.
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
            {
                public void onCompletion(MediaPlayer mp)
                {
                    D2Log.d(TAG, "playCallEndedTone onCompletion.");
                    mp.release();
                }
            });
            // The player is released after completion, and any failure is printed and ignored.
            player.start();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}

/*
 * Wraps the native ISI library in one shared instance that turns its blocking event queue into
 * Java callbacks and observer notifications. init sets up the native side through IsiJni and
 * starts a background thread that waits on ISI_getEvent and routes each event by its id type,
 * either to protocol bookkeeping or to the IsiService registered under the event's service id.
 * Services add and remove themselves through addService and removeService, and protocol events
 * keep the shared name list and name-to-number map up to date. clear shuts the native side down,
 * waits up to a second for the event thread to leave its loop, and then empties all lists.
 */
package com.talvono.ooisi;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.talvono.csi.shared.model.CsiCallStatistics;
import com.talvono.csi.util.ThreadInfo;
import com.talvono.isi.IntPointer;
import com.talvono.isi.IsiJni;
import com.talvono.isi.StringPointer;
import com.talvono.logutil.D2Log;
import com.talvono.util.Observable;
import com.talvono.util.WeakObservable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public final class Isi implements Observable {
    private static final String TAG = Isi.class.getSimpleName();

    private static Isi uniqueInstance;
    private static final int MAX_MSG_SZ = 1024;
    private static final int PRES_BUFF_SZ = 256;

    // list the protocols supported by ISI
    public static final String SIP_PROTOCOL_STR = "sip";
    public static final String XMPP_PROTOCOL_STR = "xmpp";
    public static final String GSM_PROTOCOL_STR = "gsm";
    public static final String YAHOO_PROTOCOL_STR = "yahoo";
    public static final String SAMETIME_PROTOCOL_STR = "sametime";
    public static final String SIP_RCS_PROTOCOL_STR = "sip-rcs";
    // protocol numbers as reported by the native layer
    private static final int SIP_PROTOCOL = 1;
    private static final int XMPP_PROTOCOL = 2;
    private static final int GSM_PROTOCOL = 3;
    private static final int YAHOO_PROTOCOL = 4;
    private static final int SAMETIME_PROTOCOL = 5;
    private static final int SIP_RCS_PROTOCOL = 6;

    /**
     * Maps each protocol name to its native number; it is static, is filled and emptied together
     * with protocolList, and is read by getProtocol.
     */
    private static Map<String, Integer> protocols = new HashMap<>();

    /**
     * Loop condition of the event thread: kill sets it false, so the loop exits once the current
     * ISI_getEvent call returns.
     */
    private static boolean initialized = false;
    private static Thread isiThead = null;
    /**
     * Set only by init, when ISI_init returns 27, and reported by is4GPlus.
     */
    private static boolean mIs4GPlus = false;

    // names of the protocols currently available
    private final List<String> protocolList = new ArrayList<>();
    // services registered with this object
    private final List<IsiService> serviceList = new ArrayList<>();

    /**
     * Delivers EVT_PROTOCOL_ADDED and EVT_PROTOCOL_REMOVED, each with the protocol name as data,
     * to registered observers.
     */
    private final WeakObservable obs = new WeakObservable();

    public static final String EVT_PROTOCOL_ADDED = "com.talvono.ooisi.protocol.added";
    public static final String EVT_PROTOCOL_REMOVED = "com.talvono.ooisi.protocol.removed";

    /**
     * Created by kill and counted down by the event thread when its loop ends, so kill can wait
     * for the thread to finish.
     */
    private CountDownLatch mLatch;

    /**
     * Returns null whenever the native call reports a nonzero result.
     */
    public String getVersion() {
        StringPointer version = new StringPointer();
        return (0 != IsiJni.ISI_getVersion(version)) ? null : version.get();
    }

    private Isi() {
    }

    /**
     * Returns a copy, so callers can neither change the internal list nor see later additions.
     */
    public List<String> getProtocols() {
        return new ArrayList<>(protocolList);
    }

    public static Isi getInstance() {
        if (uniqueInstance == null) {
            //Check for null instance before entering the synchronized block.
            synchronized (Isi.class) {
                //we check to make sure it's not null. If it is, THEN we go ahead and create a new instance.
                if (uniqueInstance == null) {
                    D2Log.d(TAG, "new Isi");
                    uniqueInstance = new Isi();
                }
            }
        }
        return uniqueInstance;
    }

    public static boolean isInstantiated() {
        return uniqueInstance != null;
    }

    /**
     * Points D2Log at the context, sends native logging to the same log file when file logging is
     * on (ignoring any failure, including a missing native library), then initialises the native
     * layer with a fixed "USA" country argument. Any nonzero result other than 27 throws, and the
     * event thread only starts after a successful init.
     */
    public void init(String preference, boolean _4gplus, Context appContext) {
        if (D2Log.mContext == null) D2Log.setContext(appContext);
        if (D2Log.mWriteToFile) {
            try {
                IsiJni.ISI_logfile(D2Log.getLogFilePath());
            } catch (UnsatisfiedLinkError | Exception unused) {
            }
        }
        int rc = IsiJni.ISI_init("USA", preference, _4gplus);
        if (0 != rc) {
            // a return code of 27 marks 4G+ mode rather than a failure
            if (27 == rc) {
                mIs4GPlus = true;
            } else {
                throw new RuntimeException("Can't Init ISI.  Ret is: " + rc);
            }
        }
        launch();
    }

    /**
     * initialized is set before the thread starts so that the thread's first loop check passes.
     */
    private void launch() {
        initialized = true;
        isiThead = new Thread(new IsiThread());
        isiThead.setName("Isi");
        isiThead.start();
    }

    /**
     * Also drops the instance, so the next getInstance call builds a fresh one that needs init
     * again.
     */
    public static void clear() {
        if (uniqueInstance != null) {
            uniqueInstance.kill();
            uniqueInstance = null;
        }
    }

    private void kill() {
        // The latch must exist before initialized turns false, because the event thread counts it
        // down as soon as its loop ends.
        mLatch = new CountDownLatch(1);
        if (initialized) {
            initialized = false;
            int rc = IsiJni.ISI_shutdown();
            if (0 != rc) {
                throw new RuntimeException("Can't shutdown ISI");
            }
        }

        try {
            // Waits at most one second; on a timeout or an interrupt, teardown simply goes on.
            mLatch.await(1, TimeUnit.SECONDS);
        } catch (InterruptedException unused) {
        }
        // Cleared only after the wait, so the event thread has normally stopped dispatching into
        // these lists by then.
        protocolList.clear();
        protocols.clear();
        serviceList.clear();
        if (isiThead != null) {
            // Wakes the thread if it is sleeping in its two-second retry pause after a failed
            // ISI_getEvent.
            isiThead.interrupt();
        }
    }

    @Override
    public void addObserver(Observer o) {
        obs.addObserver(o, this);
    }

    @Override
    public void deleteObserver(Observer o) {
        obs.deleteObserver(o);
    }

    // Private APIs
    // Allows a service to register itself with this object
    void addService(IsiService service) {
        // serviceList is locked on itself because the event thread searches it through getService.
        synchronized (serviceList) {
            serviceList.add(service);
        }
        D2Log.d(TAG, "addService:" + service.getServiceId());
    }

    // Allows a service to deregister itself with this object
    void removeService(IsiService service) {
        synchronized (serviceList) {
            serviceList.remove(service);
        }
        D2Log.d(TAG, "removeService:" + service.getServiceId());
    }

    /**
     * Linear search that returns the first service with a matching id, or null when none matches.
     */
    private IsiService getService(int serviceId) {
        synchronized (serviceList) {
            for (IsiService s : serviceList) {
                if (serviceId == s.getServiceId()) {
                    return s;
                }
            }
        }
        return null;
    }

    /**
     * Returns null when the call state can't be read, when the state is anything but 2, or when
     * the native statistics call fails. Otherwise it fills the eight out-values in one native call
     * and wraps them.
     */
    public CsiCallStatistics getActiveCallStatistics(int isiId) {
        IntPointer codec = new IntPointer();
        IntPointer bitrate = new IntPointer();
        IntPointer txPackets = new IntPointer();
        IntPointer txLoss = new IntPointer();
        IntPointer txJitter = new IntPointer();
        IntPointer rxPackets = new IntPointer();
        IntPointer rxLoss = new IntPointer();
        IntPointer rxJitter = new IntPointer();
        IntPointer callstate = new IntPointer();
        if (0 != IsiJni.ISI_getCallState(isiId, callstate)) {
            // Fail to get callstate
            return null;
        }
        if (2 != callstate.get()) {
            // Not in connected state yet
            return null;
        }
        if (0 == IsiJni.ISI_getActiveCallStatistics(isiId, codec, bitrate, txPackets, txLoss, txJitter, rxPackets, rxLoss, rxJitter)) {
            return new CsiCallStatistics(codec.get(), txPackets.get(), bitrate.get(), txLoss.get(), txJitter.get(), rxPackets.get(), rxLoss.get(), rxJitter.get());
        } else {
            D2Log.d(TAG, "getActiveCallStatistics failed");
        }
        return null;
    }

    /**
     * Turns a native protocol number into its public name; numbers outside 1 to 6 give null and
     * are then ignored by the callers.
     */
    private String getProtocolName(int protocol) {
        switch (protocol) {
            case SIP_PROTOCOL:
                return SIP_PROTOCOL_STR;
            case XMPP_PROTOCOL:
                return XMPP_PROTOCOL_STR;
            case GSM_PROTOCOL:
                return GSM_PROTOCOL_STR;
            case YAHOO_PROTOCOL:
                return YAHOO_PROTOCOL_STR;
            case SAMETIME_PROTOCOL:
                return SAMETIME_PROTOCOL_STR;
            case SIP_RCS_PROTOCOL:
                return SIP_RCS_PROTOCOL_STR;
        }
        return null;
    }

    /**
     * Gives 0 for a name that isn't currently registered, for example before its protocol-added
     * event or after clear.
     */
    public int getProtocol(String protocol) {
        Integer result = protocols.get(protocol);
        return result != null ? result : 0;
    }

    /**
     * ArrayList.add always returns true, so a repeated add event appends the name a second time,
     * writes the map entry again and notifies again. Observers are notified outside the lock.
     */
    private void addProtocol(String name, int type) {
        boolean added;
        synchronized (protocolList) {
            added = protocolList.add(name);
            if (added) {
                Integer protocolId;
                protocolId = new Integer(type);
                protocols.put(name, protocolId);
            }
        }
        if (added) {
            obs.registerChange(EVT_PROTOCOL_ADDED, name);
        }
    }

    /**
     * Removes only the first matching name from the list but drops the map entry in every case,
     * and notifies only when the name was present.
     */
    private void removeProtocol(String name) {
        boolean removed;
        synchronized (protocolList) {
            removed = protocolList.remove(name);
            if (removed) {
                protocols.remove(name);
            }
        }
        if (removed) {
            obs.registerChange(EVT_PROTOCOL_REMOVED, name);
        }
    }

    // events not tied to a particular id type (protocol init / term)
    private final void noneTypeEventHandler(int eventType, int protocolType) {
        // Event 43 registers the protocol and event 44 removes it; any other event number has no
        // effect.
        if (43 == eventType) {
            String protocol = getProtocolName(protocolType);
            if (protocol != null) {
                addProtocol(protocol, protocolType);
            }
        } else if (44 == eventType) {
            String protocol = getProtocolName(protocolType);

            if (protocol != null) {
                removeProtocol(protocol);
            }
        }
    }

    private final void serviceTypeEventHandler(IsiService service, int eventType, String data) {
        service.eventHandler(eventType, data);
    }

    /**
     * For event 40, reads the call header and drops the event if that fails; otherwise it reads
     * the session type and reports an incoming call. Every other event is passed to
     * IsiInterface.onEvent with 1 as its second argument.
     */
    private final void callTypeEventHandler(IsiService service, int eventType, String data, int isiId) {
        StringPointer callee = new StringPointer();
        StringPointer alias = new StringPointer();
        IntPointer rich = new IntPointer();
        StringPointer callUUID = new StringPointer();
        boolean isVideo;

        // 40: incoming call
        if (40 == eventType) {
            int rc = IsiJni.ISI_getCallHeader(isiId, callee, alias, callUUID);
            D2Log.d(TAG, "ISI_EVENT_CALL_INCOMING " + " isiId:" + isiId + " event:" + eventType + " eventDesc:" + data + " callUUID:" + callUUID.get());

            if (0 != rc) {
                return;
            }
            IntPointer callType = new IntPointer();
            rc = IsiJni.ISI_getCallSessionType(isiId, callType);

            if (0 == rc) {
                // The bit with value 2 marks video: a session type of 3 gives 3 & 2 = 2, so video,
                // while 1 gives 0, so audio. If the session type can't be read, the call is
                // treated as audio.
                if (0 == (2 & callType.get()))
                    isVideo = false;
                else {
                    isVideo = true;
                }
            } else {
                isVideo = false;
            }

            IsiInterface.onIncomingCall(service, isiId, alias.get(), isVideo, callUUID.get());
        } else {
            D2Log.d(TAG, "onEvent " + " isiId:" + isiId + " event:" + eventType + " eventDesc:" + data);
            IsiInterface.onEvent(service, 1, isiId, eventType, data);
        }

    }

    /**
     * Event 19 reads the remote telephone event and publishes it on the service under a class-name
     * key: teltype 2 becomes a message-waiting object, built with value2 before value1, and
     * teltype 7 becomes an account-settings object, built with value1, value2 and the event text.
     * Events 20 and 21 go to IsiInterface.onEvent with 2 as the second argument.
     */
    private final void telEvtTypeEventHandler(IsiService service, int eventType, String data, int isiId) {
        int value;
        IsiTransAcctSettingImpl settings;
        IsiTransMwiImpl mwi;
        StringPointer addr = new StringPointer();
        StringPointer displayName = new StringPointer();
        IntPointer events = new IntPointer();
        IntPointer value1 = new IntPointer();
        IntPointer value2 = new IntPointer();
        IntPointer teltype = new IntPointer();
        switch (eventType) {
            case 19: // telephone event from remote
                value = IsiJni.ISI_getTelEventFromRemote(isiId, events, teltype, value1, value2, addr, displayName);
                // When the native read fails, nothing is published for this event.
                if (0 != value) {
                    break;
                }
                int arg2 = teltype.get();
                switch (arg2) {
                    case 2: // message waiting indication
                        mwi = new IsiTransMwiImpl(service, value2.get(), value1.get());
                        service.registerChange(service, "com.talvono.ooisi.IsiTransMwi", mwi);
                        break;
                    case 7: // account settings
                        settings = new IsiTransAcctSettingImpl(service, value1.get(), value2.get(), data);

                        service.registerChange(service, "com.talvono.ooisi.IsiTransAcctSetting", settings);
                    default:
                        break;
                }
                break;

            case 20:
            case 21:
                IsiInterface.onEvent(service, 2, isiId, eventType, data);
                break;

            default:
                break;


        }
    }

    /**
     * Event 95 reads the requested timeout and publishes a timer request, but only if the read
     * succeeds. Event 96 publishes a cancel with timeout 0, and all other events are ignored.
     */
    private final void timerTypeEventHandler(IsiService service, int eventType, String data, int isiId)
    {
        IntPointer timeout = new IntPointer();
        switch(eventType)
        {
            case 95: // request timer
                int rc = IsiJni.ISI_readTimer(isiId, timeout);
                if (0 == rc) {
                    D2Log.d(TAG, "ISI_EVENT_REQUEST_TIMER : id:" + isiId + " timeout:" + timeout.get());
                    IsiTimer timer = new IsiTimer("Timer Request", isiId, timeout.get());
                    service.registerChange(service, "com.talvono.ooisi.IsiTimer", timer);
                }
                break;
            case 96: // cancel timer
                D2Log.d(TAG, "ISI_EVENT_CANCEL_TIMER : " + isiId);
                IsiTimer timer = new IsiTimer("Timer Cancel", isiId, 0);
                service.registerChange(service, "com.talvono.ooisi.IsiTimer", timer);
                break;
        }
    }


    /**
     * Throws instead of returning a code when the native lookup fails, so callers get a value only
     * on success.
     */
    public int getServiceAttribute(int serviceId, int property, String containerName, String attribName)
    {
        IntPointer ans = new IntPointer();
        int rc = IsiJni.ISI_getServiceAtribute(ans, serviceId, property, containerName, attribName);

        if (0 != rc) {
            throw new RuntimeException("Can't getServiceAttribute serviceId="+serviceId);
        }
        return ans.get();
    }

    /**
     * Runs until initialized turns false, taking one event per pass and routing it by its id type.
     * Handlers run on this thread, so a slow handler delays every later event.
     */
    private class IsiThread implements Runnable {
        @Override
        public void run() {
            IntPointer serviceId = new IntPointer();
            IntPointer id = new IntPointer();
            IntPointer type = new IntPointer();
            IntPointer event = new IntPointer();
            StringPointer eventDescrep = new StringPointer();
            ThreadInfo.logThreadInfo();
            while (true == initialized) {
                int rc = IsiJni.ISI_getEvent(serviceId, id, type, event, eventDescrep, -1);
                D2Log.d(TAG,"Event=" + event.get() + " type：" + type.get() + " " + eventDescrep.get() + " id = " + id.get() + " svc id = " + serviceId.get());
                // On a native failure, sleeps two seconds before retrying so the loop doesn't
                // spin; an interrupt during the sleep is only logged, and the loop then checks
                // initialized again.
                if (0 != rc) {
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException unused) {
                        D2Log.d(TAG, "InterruptedException:", unused);
                    }
                    continue;
                }

                switch (type.get()) {
                    case 4:
                        if (getService(serviceId.get()) != null) {
                            event.get();
                        }
                        break;
                    case 0: // no id type
                        noneTypeEventHandler(event.get(), id.get());
                        break;

                    case 1: // call
                        IsiService serviceObj = getService(serviceId.get());
                        if (serviceObj != null) {
                            callTypeEventHandler(serviceObj, event.get(), eventDescrep.get(), id.get());
                        } else {
                            // With no matching service, logs the ids that are registered and still
                            // runs the handler with a null service, ignoring any exception it
                            // throws.
                            D2Log.e(TAG, "ISI_ID_TYPE_CALL getService not found:" + serviceList.size());
                            for (IsiService s : serviceList) {
                                D2Log.e(TAG, "Service :" + s.getServiceId());
                            }
                            try {
                                callTypeEventHandler(null, event.get(), eventDescrep.get(), id.get());
                            } catch (Exception unused) {
                            }
                        }
                        break;

                    case 7: // file
                        D2Log.d(TAG, "getEvent() returned a type of ISI_ID_TYPE_FILE");
                        break;

                    case 3: // service
                        serviceObj = getService(serviceId.get());
                        if (serviceObj != null) {
                            serviceTypeEventHandler(serviceObj, event.get(), eventDescrep.get());
                        } else {
                            D2Log.e(TAG, "ISI_ID_TYPE_SERVICE getService not found:" + serviceList.size());
                        }
                        break;

                    case 9: // timer
                        D2Log.d(TAG, "getEvent() returned a type of ISI_ID_TYPE_TIMER");
                        serviceObj = getService(serviceId.get());
                        if (serviceObj != null) {
                            timerTypeEventHandler(serviceObj, event.get(), eventDescrep.get(), id.get());
                        }
                        break;
                    case 2: // telephone event
                        serviceObj = getService(serviceId.get());
                        if (serviceObj != null) {
                            telEvtTypeEventHandler(serviceObj, event.get(), eventDescrep.get(), id.get());
                        }
                }

            }
            // Releases kill from its wait; this runs only after the loop condition is false.
            mLatch.countDown();
            D2Log.d(TAG, "Isi ended");
        }
    }

    public boolean is4GPlus() {
        D2Log.d(TAG, "mIs4GPlus=" + mIs4GPlus);
        return mIs4GPlus;
    }

    /**
     * Saves both logging flags to the default shared preferences with commit, which writes them
     * before returning, then updates D2Log's static state. The native log goes to the same file
     * when file logging is on, or is given an empty path otherwise, and any native failure is
     * ignored.
     */
    public void updateLocalD2Log(boolean writeToFile, boolean enabled, Context context) {
        //Store setting into preference immediately.
        SharedPreferences.Editor prefEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        prefEditor.putBoolean("app_enable_log_to_file", writeToFile);
        prefEditor.putBoolean("app_enable_log_to_console", enabled);
        prefEditor.commit();
        //Update class variables.
        D2Log.mWriteToFile = writeToFile;
        D2Log.mEnabled = enabled;
        if (D2Log.mContext == null) D2Log.mContext = context;
        //getLogPath for debug purpose.
        String path = D2Log.getLogFilePath();

        D2Log.d(TAG, "mWriteToFile:" + D2Log.mWriteToFile + " getLogFilePath:" + path);
        try {
            if (D2Log.mWriteToFile) {
                IsiJni.ISI_logfile(D2Log.getLogFilePath());
            }else {
                IsiJni.ISI_logfile("");
            }
        } catch (UnsatisfiedLinkError | Exception unused) {
        }
    }
}

/*
 * Turns Android connectivity broadcasts into link up and down events and delivers them one at a
 * time to observers of NetworkEventUpdater. processConnectivity and processNetworkInfo map the
 * active network's type, subtype and connected flag to an EventType. processConnectivity also
 * emits a down event for the current radio state when the active network no longer fits it. Every
 * event is posted to a looper thread started in the constructor. Its handler drops repeats of the
 * last event and retries up events until an IP address appears, and only then notifies observers.
 * The last event type is static and so shared by all receiver instances, while the last IP address
 * belongs to each worker thread.
 */
package com.talvono.rpm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.talvono.logutil.D2Log;
import com.talvono.rpm.fsm.RadioState;
import com.talvono.rpm.model.Event;
import com.talvono.rpm.model.EventType;
import com.talvono.rpm.util.NetworkUtils;

import java.lang.ref.WeakReference;
import java.util.Observable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class NetworkReceiver extends BroadcastReceiver
{
	private final static String TAG = NetworkReceiver.class.getSimpleName();

	/**
	 * Static, so it is shared by every receiver instance and its worker thread. It holds the type
	 * of the last event passed to observers and drives duplicate suppression.
	 */
	private static EventType mLastEventType;
	  
	
    // we pair one bundle to one event
    private static String PARAM_EVENT_TYPE = "event_type";

    /**
     * Compared with NetworkInfo.getType(); these values equal ConnectivityManager.TYPE_MOBILE (0)
     * and TYPE_WIFI (1).
     */
    public static final int TYPE_MOBILE = 0;
    public static final int TYPE_WIFI = 1;
	/**
	 * processConnectivity never puts this key, so its events start with a null address until the
	 * worker fills one in.
	 */
	private static String PARAM_IP_ADDR = "ip_address";
	
    private NetworkWorkerThread mWorkerThread;
	/**
	 * Observers added here are notified on the worker thread, not on the thread that delivered the
	 * broadcast.
	 */
	public NetworkEventUpdater mNetUpdater;
	
	// for unit testing only
	public static String testOnlyIntentFilter;

    /* must have no parameters constructor, otherwise runtime error */
    public NetworkReceiver()
    {
        super();
        mNetUpdater = new NetworkEventUpdater();
        mWorkerThread = new NetworkWorkerThread(mNetUpdater);
        // Waits up to one second for the worker's handler to exist. sendMessage silently drops
        // anything sent while that handler is still null.
        mWorkerThread.startWorker(1,TimeUnit.SECONDS);
    }

    @Override
    public final void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        // for unit testing purpose
        if (testOnlyIntentFilter != null && intent.getBooleanExtra(testOnlyIntentFilter, true))
        {
            D2Log.v(TAG, "skip for unit test");
            return;
        }

        // Only connectivity-change broadcasts are handled. Exceptions from processing are
        // swallowed so they do not propagate out of onReceive.
        if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)){
            try{
                processConnectivity(context);
            } catch (Exception e){
            }
        }
    }
    
    private void processConnectivity(Context context){
        ConnectivityManager connectivityManager = (ConnectivityManager) context
            .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        // A mismatch first emits a down event for the state's own link. For example, state
        // STATE_WIFI with a mobile network active sends LINK_WIFI_DOWN before the mobile event
        // below. A null info also counts as a mismatch, so losing every network while in a data
        // state still sends that down event before the early return.
        if (!isActiveNetworkMatchCurrentState(context, info)) {
            EventType eventType = null;

            RadioState state = RadioPolicyManager.getInstance(context).getRadioState();
            if (state == RadioState.STATE_3G_DATA) eventType = EventType.LINK_3G_DOWN;
            else if (state == RadioState.STATE_4G_DATA) eventType = EventType.LINK_4G_DOWN;
            else if (state == RadioState.STATE_WIFI) eventType = EventType.LINK_WIFI_DOWN;
            if (eventType != null) {
                D2Log.d(TAG, "network status out of sync");
                Bundle d = new Bundle();
                d.putParcelable(NetworkReceiver.PARAM_EVENT_TYPE, eventType);
                sendWorkerMsg(d,-1);
            }

        }

        if (info == null)
        {
            D2Log.e(TAG, "null network info.. skip this event");
            return;
        }
        
        // Wi-Fi maps on the connected flag alone. Mobile subtypes go through NetworkUtils, where
        // LINK_NONE marks an unknown subtype and nothing is sent. Any other interface type is
        // ignored.
        int infcType = info.getType();
        int subtype = info.getSubtype();
        boolean isConnected = info.isConnected();
        EventType eventType = null;

        D2Log.d(TAG, "processConnectivity infcType:" + infcType + " subtype:" + subtype + " isConnected:" + isConnected);

        if (TYPE_WIFI == infcType)
        {
            if(isConnected)
                eventType = EventType.LINK_WIFI_UP;
            else
                eventType = EventType.LINK_WIFI_DOWN;
        }
        else if (TYPE_MOBILE == infcType){
            if(isConnected){
                eventType = NetworkUtils.getMobileLinkUpType(subtype);

                if(eventType == EventType.LINK_NONE){
                    // skip because we don't know what this link type is.
                    return;
                }
            }
            else{
                eventType = NetworkUtils.getMobileLinkDownType(subtype);

                if(eventType == EventType.LINK_NONE){
                    // skip because we don't know what this link type is.
                    return;
                }
            }


        } else {
            // we are only interested in mobile and WIFI event.
            return;
        }
        
        D2Log.d(TAG, "sendWorkerMsg eventType:" + eventType);
        
        Bundle d = new Bundle();
        d.putParcelable(PARAM_EVENT_TYPE, eventType);
        // A timeout of -1 posts the event at once rather than delayed.
        sendWorkerMsg(d,-1);       
    }
    
    // a negative timeout sends the message without delay
    private void sendWorkerMsg(Bundle d, long timeout)
    {
        // A bundle without an event type sends nothing.
        EventType eventType = d.getParcelable(PARAM_EVENT_TYPE);
        String mIpAddress = d.getString(PARAM_IP_ADDR);
        if(eventType != null){
            Event event = new Event(eventType, mIpAddress);
            mWorkerThread.sendMessage(NetworkWorkerThread.RPM_MSG_LINKEVENT_REQ, event, timeout);
        }

    }

	/**
	 * Returns true when the active network fits the current radio state, or when the state is none
	 * of Wi-Fi, 3G or 4G. In the 4G and 3G states a non-mobile network still counts as a match.
	 * Only a mobile network whose getMobileNetworkType code differs fails: the 4G state requires
	 * 10 and the 3G state 20. For example, STATE_4G_DATA with a mobile code of 20 returns false.
	 */
	private boolean isActiveNetworkMatchCurrentState(Context context, NetworkInfo info)
    {
        if (info == null)
        {
            return false;
        }
        RadioState currState = RadioPolicyManager.getInstance(context).getRadioState();

        D2Log.d(TAG, "isActiveNetworkMatchCurrentState currentState: " + currState + " info.getType():" + info.getType());
        
        if (currState == RadioState.STATE_WIFI)
        {
            // wifi, check for wifi      
            if (info.getType() != ConnectivityManager.TYPE_WIFI) return false;
            
        }
        else if (currState == RadioState.STATE_4G_DATA)
        {
            // check for 4g
            if (info.getType() == TYPE_MOBILE)
            {
                if (NetworkUtils.getMobileNetworkType(info.getSubtype()) != 10) return false;
            }
        } 
        else if (currState == RadioState.STATE_3G_DATA)
        {
            // check for 3g
            if (info.getType() == TYPE_MOBILE)
            {
                if (NetworkUtils.getMobileNetworkType(info.getSubtype()) != 20) return false;
            }           
        }
        return true;

    }

    public void cancelAlarm(Context context)
	{
	    // cancel existing alarm
        Intent msgIntent = new Intent(context, NetworkReceiver.class);
        // Cancels any alarm whose PendingIntent matches an explicit broadcast to this receiver
        // with request code 0. Intent extras take no part in that match.
        PendingIntent msgPi = PendingIntent.getBroadcast(context,0,msgIntent,PendingIntent.FLAG_IMMUTABLE);
        AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(msgPi);
	}

    /**
     * Same mapping as processConnectivity but without the state-mismatch check. Its events carry
     * an empty address string instead of null.
     */
    public final void processNetworkInfo(Context context, NetworkInfo info)
	{
		if (info == null)
		{
			D2Log.e(TAG, "null network info.. skip this event");
			return;
		}

		int networktype = info.getType();
		int mSubtype = info.getSubtype();
		boolean isUp = info.isConnected();
		EventType eventType = null;

		if (TYPE_WIFI == networktype)
		{
			if(isUp) eventType = EventType.LINK_WIFI_UP;
			else eventType = EventType.LINK_WIFI_DOWN;
		}
		else if (TYPE_MOBILE == networktype)
		{
			D2Log.i(TAG, "mobile network subtype is " + info.getSubtypeName() + " ("+mSubtype+")");
			if (isUp)
			{
				eventType = NetworkUtils.getMobileLinkUpType(mSubtype);
				if (eventType == EventType.LINK_NONE)
				{
					return;
				}
			}
			else
			{
				eventType = NetworkUtils.getMobileLinkDownType(mSubtype);
				if (eventType == EventType.LINK_NONE)
				{
					return;
				}
			}
		} else {
			// we are only interested in mobile and WIFI event.
			return;
		}
		Event event = new Event(eventType,"");
		mWorkerThread.sendMessage(NetworkWorkerThread.RPM_MSG_LINKEVENT_REQ, event, -1);
	}
	
	class NetworkEventUpdater extends Observable
    {

        public NetworkEventUpdater()
        {
        }
        
        public void updateNetEvent(Event e)
        {
            // Observable only notifies after setChanged, so every event reaches the observers.
            setChanged();
            notifyObservers(e);         
        }
    }
    
	/** Ends the worker thread; the service calls this when it unregisters the receiver. */
	public final void stopWorker()
	{
	    // Only quits while the handler exists. run() clears the handler after the loop ends, so a
	    // later call does nothing.
	    if (mWorkerThread.mHandler != null)
	    {
	        mWorkerThread.quitLooper();
	    }
	}

	private class NetworkWorkerThread extends Thread
    {
	    /**
	     * The sole message type; handleMessage hands every message to processMessage whatever its
	     * what field holds.
	     */
	    final static int RPM_MSG_LINKEVENT_REQ = 0;
	    private NetworkHandler mHandler = null;
	    private boolean mHandlerInitialized = false;

        private NetworkEventUpdater mNetUpdater;
        private String mIpAddress;
        
	    /**
	     * An up event with no address is re-posted while its retry count is at most this value.
	     * Each retry adds one and waits 1.5 seconds.
	     */
	    private int MAX_RETRY_COUNT = 2;

	    /**
	     * Released once run() has built the handler, which lets startWorker return. The destroy
	     * latch is counted down after the loop exits.
	     */
	    private CountDownLatch mHandlerCreatedLatch;
	    private CountDownLatch mDestroyLatch;

	    public NetworkWorkerThread(NetworkEventUpdater notifier)
	    {
	        setName(TAG);
	        mHandlerCreatedLatch = new CountDownLatch(1);
	        mDestroyLatch = new CountDownLatch(1);
	        mNetUpdater = notifier;
	    }

	    /**
	     * Returns true to keep the loop running. It returns false only when there is no updater,
	     * which makes the handler clear the queue and quit.
	     */
	    public final boolean processMessage(Message msg)
	    {
	        boolean keepRunning = true;
            if(mNetUpdater != null){
                Event event = (Event)msg.obj;

                D2Log.d(TAG,"processMessage type: "+ event.getEventType());

                // A repeat of the last delivered type is dropped outright for down events. For up
                // events it is dropped only when the current IP equals the last delivered address,
                // so two Wi-Fi up events on one address deliver once.
                if(event.getEventType() == mLastEventType)
                {
                    if(event.isDownEvent())
                    {
                        // latest event has no status change in view of entire system, don't send to RPM
                        D2Log.d(TAG,"NetworkWorkerThread skip Net event type: "+ String.valueOf(mLastEventType));
                        return keepRunning;
                    }
                    else{
                        event.mIpAddress = NetworkUtils.getActiveIpAddress();

                        if(mIpAddress != null && event.mIpAddress!= null && event.mIpAddress.equals(mIpAddress)){
                            D2Log.d(TAG,"Double up event for same address: "+mIpAddress);
                            return keepRunning;
                        }
                    }
                }

                // Even for up event, there're still some cases, which need not send event.
                if(!event.isDownEvent()){
                    event.mIpAddress = NetworkUtils.getActiveIpAddress();

                    if(event.mIpAddress == null){
                        if(event.mRetryForActiveIpAddress <= MAX_RETRY_COUNT){
                            D2Log.d(TAG,"NetworkWorkerThread retry LINK UP event:" + event.mRetryForActiveIpAddress);
                            ++event.mRetryForActiveIpAddress;
                            sendMessage(RPM_MSG_LINKEVENT_REQ, event, 1500);
                            return keepRunning;
                        }
                        else{
                            // Exceeds max retry count
                            mIpAddress = null;
                            return keepRunning;
                        }
                    }
                }

                // process message
                mNetUpdater.updateNetEvent(event);

                // update last message
                mLastEventType = event.getEventType();
                // The type and address recorded here are what the next message is compared
                // against.
                mIpAddress = event.mIpAddress;
                D2Log.d(TAG,"NetworkWorkerThread Update Net event type to rpm: "+ String.valueOf(mLastEventType) + " mIpAddress:" + mIpAddress);
            }
            else
                return false;

            return keepRunning;
	    }

	    @Override
	    public final void run()
	    {
	        // The looper must be prepared on this thread before the handler is built, so the
	        // handler binds to this thread's queue.
	        Looper.prepare();
	        mHandler = new NetworkHandler(this);
	        if (!mHandlerInitialized)
	        {
	            mHandlerCreatedLatch.countDown();
	            mHandlerInitialized = true;
	        }
	        // Blocks until quitLooper. Afterwards the handler is cleared, so sendMessage and
	        // stopWorker become no-ops.
	        Looper.loop();
	        if (mDestroyLatch!=null) mDestroyLatch.countDown();
	        mHandler = null;
	    }

	    private void removeAllMessages()
	    {
	        if (mHandler!=null)
	            mHandler.removeCallbacksAndMessages(null);
	    }

	    public final void sendMessage(int messageType, Object packet, long timeout)
	    {
	        if (mHandler!=null)
	        {
	            // A timeout of zero or more is a delay in milliseconds, and a negative one sends
	            // at once. Nothing is queued while no handler exists.
	            if (timeout>=0)
	                mHandler.sendMessageDelayed(mHandler.obtainMessage(messageType, packet), timeout);
	            else
	                mHandler.sendMessage(mHandler.obtainMessage(messageType, packet));
	        }
	    }

	    private boolean startWorker(long timeout, TimeUnit tu)
	    {
	        boolean ok;
	        this.start();
	        try
	        {
	            // Returns false if the handler is not ready within the timeout or the wait is
	            // interrupted; the thread has started either way.
	            ok = mHandlerCreatedLatch.await(timeout, tu);
	        }
	        catch (InterruptedException e)
	        {
	            return false;
	        }
	        if (!ok)
	        {
	            return false;
	        }
	        return true;
	    }
	    
	    public final void quitLooper()
	    {
	        // Messages still queued, such as pending retries, are not processed after the looper
	        // quits.
	        mHandler.getLooper().quit();
	    }

	    private class NetworkHandler extends Handler
	    {
	        private final WeakReference<NetworkWorkerThread> mThreadReference;

	        public NetworkHandler(NetworkWorkerThread worker)
	        {
	            mThreadReference = new WeakReference<NetworkWorkerThread>(worker);
	        }

	        @Override
	        public void handleMessage(Message msg)
	        {
	            NetworkWorkerThread worker = mThreadReference.get();
	            // Does nothing once the worker is gone. A false result from processMessage empties
	            // the queue and stops the loop.
	            if (worker != null && !worker.processMessage(msg))
	            {
	                worker.removeAllMessages();
	                worker.quitLooper();
	                return;
	            }

	        }
	    }
	}
}

/*
 * Receives push messages and token refreshes from Firebase Cloud Messaging and turns each data
 * payload into local work for the calling app. A payload is parsed with Gson into a
 * NotificationData whose type picks a branch in processFcmRemoteMessage: incoming, pickup and
 * end-of-call pushes are checked against the server call list and then shown through intents or
 * the UiIcaServiceConnector singleton, voicemail and broadcast pushes become database rows and
 * downloaded files, and account pushes can kick out the user or trigger provisioning.
 * Incoming-call details are cached in a static map by activity id so that a later missed-call push
 * can reuse them. onMessageReceived may hold a wake lock for exactly the span of that synchronous
 * processing.
 */
package com.talvono.contacts.service.fcm;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.talvono.contacts.model.ContactCallInfo;
import com.talvono.contacts.util.ContactUtils;
import com.talvono.csi.sdk.AccountUtils;
import com.talvono.csi.sdk.AdkConstant;
import com.talvono.database.model.EvoxNotification;
import com.talvono.database.model.account.EvoxAccount;
import com.talvono.gc.app.async.InitTrueTimeAsyncTask;
import com.talvono.ica.service.model.event.IcaAppEvent;
import com.talvono.ica.service.model.event.IcaAppParam;
import com.talvono.ica.ui.StatusBarUpdater;
import com.talvono.ica.ui.UiIcaServiceConnector;
import com.talvono.ica.ui.model.types.SupervisorEvent;
import com.talvono.logutil.D2Log;
import com.talvono.restful.ResponseListener;
import com.talvono.restful.RestfulManager;
import com.talvono.restful.model.Response;
import com.talvono.restful.model.RestfulError;
import com.talvono.restful.model.cx.ActivityItem;
import com.talvono.restful.model.cx.ActivityResponse;
import com.talvono.restful.model.cx.GetActivityResponse;
import com.talvono.restful.model.d2fs.Call;
import com.talvono.restful.model.d2fs.GetCallListResponse;
import com.talvono.shared.dbUtils.CallLogDbHelper;
import com.talvono.shared.dbUtils.EvoxAccountDbHelper;
import com.talvono.shared.dbUtils.EvoxBranchDbHelper;
import com.talvono.shared.dbUtils.EvoxBranchGroupDbHelper;
import com.talvono.shared.dbUtils.EvoxContactDetailDbHelper;
import com.talvono.shared.dbUtils.EvoxDbHelper;
import com.talvono.shared.dbUtils.EvoxGroupDbHelper;
import com.talvono.shared.dbUtils.EvoxNotificationDbHelper;
import com.talvono.shared.model.BranchGroupInfo;
import com.talvono.shared.model.BranchInfo;
import com.talvono.shared.model.CallEvent;
import com.talvono.shared.model.CloudDirectoryInfo;
import com.talvono.shared.model.GroupInfo;
import com.talvono.shared.model.NotificationData;
import com.talvono.shared.sync.SyncManager;
import com.talvono.shared.utils.AnalyticsUtils;
import com.talvono.shared.utils.AppUtils;
import com.talvono.shared.utils.PermUtils;
import com.talvono.shared.utils.PrefSettingUtils;
import com.talvono.shared.utils.ServiceUtils;
import com.talvono.shared.utils.SharedConstant;
import com.talvono.shared.utils.SharedVariables;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.instacart.library.truetime.TrueTime;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class EvoxFirebaseMessagingService extends FirebaseMessagingService {
	/**
	 * Log tag shared by every log call and also used as the wake lock tag.
	 */
	private static final String TAG = EvoxFirebaseMessagingService.class.getSimpleName();

	/**
	 * The three Chinese locale codes are used only as strings to search in: the device's bare
	 * language code such as "zh" is found inside each of them, which selects the Chinese broadcast
	 * text.
	 */
	private static final String LANGUAGE_DISPLAYNAME_CHINA = "zh_CN";
	private static final String LANGUAGE_DISPLAYNAME_HONGKONG = "zh_HK";
	private static final String LANGUAGE_DISPLAYNAME_TAIWAN = "zh_TW";
	/**
	 * Static, so it outlives any single service instance: incoming-call pushes store their
	 * BasicCallInfo here under the activity id, and missed-call pushes read it back by the same id
	 * to recover the spam and business fields that the missed-call body does not carry.
	 */
	private static final Map<String, NotificationData.BasicCallInfo> mCallMap = new HashMap<String, NotificationData.BasicCallInfo>();

	/**
	 * Held at most once per instance: a new acquisition first releases any lock still stored here,
	 * and it is released again right after the payload has been processed.
	 */
	private PowerManager.WakeLock mWakeLock = null;

	// use to debugging
	public static final Map<Integer, String> NOTIFICATION_TYPE_TO_STRING = new HashMap<Integer, String>();
	static {
		NOTIFICATION_TYPE_TO_STRING.put(NotificationData.TYPE_UNKNOWN, "TYPE_UNKNOWN");
		NOTIFICATION_TYPE_TO_STRING.put(NotificationData.TYPE_VOICEMAIL, "TYPE_VOICEMAIL");
		NOTIFICATION_TYPE_TO_STRING.put(NotificationData.TYPE_SERVER_BROADCAST, "TYPE_SERVER_BROADCAST");
		NOTIFICATION_TYPE_TO_STRING.put(NotificationData.TYPE_MISSING_CALL, "TYPE_MISSING_CALL");
		NOTIFICATION_TYPE_TO_STRING.put(NotificationData.TYPE_CALL_PICKUP, "TYPE_CALL_PICKUP");
		NOTIFICATION_TYPE_TO_STRING.put(NotificationData.TYPE_INCOMING_CALL, "TYPE_INCOMING_CALL");
		NOTIFICATION_TYPE_TO_STRING.put(NotificationData.TYPE_USER_SETTINGS, "TYPE_USER_SETTINGS");
		NOTIFICATION_TYPE_TO_STRING.put(NotificationData.TYPE_CLOUD_DIRECTORY, "TYPE_CLOUD_DIRECTORY");
		NOTIFICATION_TYPE_TO_STRING.put(NotificationData.TYPE_USER_AGENT_EXPIRED, "TYPE_USER_AGENT_EXPIRED");
		NOTIFICATION_TYPE_TO_STRING.put(NotificationData.TYPE_DEVICE_LOGIN, "TYPE_DEVICE_LOGIN");
		NOTIFICATION_TYPE_TO_STRING.put(NotificationData.TYPE_USER_AGENT_DELETED, "TYPE_USER_AGENT_DELETED");
		NOTIFICATION_TYPE_TO_STRING.put(NotificationData.TYPE_APP_VERSION_UPDATE, "TYPE_APP_VERSION_UPDATE");
		NOTIFICATION_TYPE_TO_STRING.put(NotificationData.TYPE_INCOMING_CALL_END, "TYPE_INCOMING_CALL_END");
		NOTIFICATION_TYPE_TO_STRING.put(NotificationData.TYPE_GROUP_INCOMING_CALL, "TYPE_GROUP_INCOMING_CALL");
		NOTIFICATION_TYPE_TO_STRING.put(NotificationData.TYPE_GROUP_INCOMING_CALL_END, "TYPE_GROUP_INCOMING_CALL_END");
		NOTIFICATION_TYPE_TO_STRING.put(NotificationData.TYPE_TEAM_INCOMING_CALL, "TYPE_TEAM_INCOMING_CALL");
		NOTIFICATION_TYPE_TO_STRING.put(NotificationData.TYPE_TEAM_INCOMING_CALL_END, "TYPE_TEAM_INCOMING_CALL_END");
		NOTIFICATION_TYPE_TO_STRING.put(NotificationData.TYPE_JOIN_CALL, "TYPE_JOIN_CALL");
		NOTIFICATION_TYPE_TO_STRING.put(NotificationData.TYPE_JOIN_CALL_RESULT, "TYPE_JOIN_CALL_RESULT");
		NOTIFICATION_TYPE_TO_STRING.put(NotificationData.TYPE_TAKEOVER_CALL, "TYPE_TAKEOVER_CALL");
		NOTIFICATION_TYPE_TO_STRING.put(NotificationData.TYPE_TAKEOVER_CALL_RESULT, "TYPE_TAKEOVER_CALL_RESULT");
		NOTIFICATION_TYPE_TO_STRING.put(NotificationData.TYPE_CALL_JOINED_PARTICIPANT_UPDATE, "TYPE_CALL_JOINED_PARTICIPANT_UPDATE");
		NOTIFICATION_TYPE_TO_STRING.put(NotificationData.TYPE_OUTGOING_CALL, "TYPE_OUTGOING_CALL");
		NOTIFICATION_TYPE_TO_STRING.put(NotificationData.TYPE_ATTENDED_CALL_TRANSFER, "TYPE_ATTENDED_CALL_TRANSFER");
		NOTIFICATION_TYPE_TO_STRING.put(NotificationData.TYPE_RECORDING_INFO, "TYPE_RECORDING_INFO");
	}

	/**
	 * Stores the refreshed token under "device_push_token" in the default preferences, where the
	 * call branches later read it back as the push id for delay analytics, and hands it to
	 * SyncManager when an account is already stored so that the server side can be updated.
	 */
	@Override
	public void onNewToken(String token) {
		super.onNewToken(token);
		D2Log.d( TAG, "onNewToken:" );
		PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
				.edit()
				.putString( "device_push_token", token)
				.apply();

		// With no stored account the token is only saved locally; it reaches the server through
		// SyncManager on a later refresh or from code outside this class.
		EvoxAccount account = EvoxAccountDbHelper.getEvoxAccount(getApplicationContext(), "");
		if (account != null) {
			SyncManager syncManager = new SyncManager(getApplicationContext(), account, false);
			syncManager.checkPushNotification(token);
		}
	}

	/**
	 * Handles only messages that carry a data map; notification-only messages fall through with
	 * nothing done.
	 */
	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		D2Log.d(TAG, "From: " + remoteMessage.getFrom());
		if (remoteMessage.getData().size() > 0) {
			D2Log.d(TAG, "Message data payload: " + remoteMessage.getData());
			D2Log.d( TAG, "MANUFACTURER:" + Build.MANUFACTURER );
			// The wake lock is first considered for one device manufacturer, matched
			// case-insensitively, or for any device when the
			// "app_enable_push_notification_wake_lock" preference is on; the per-type check below
			// can still veto it.
			boolean shouldAcquireWakeLock = Build.MANUFACTURER.toUpperCase().contains("XIAOMI");
			if ( PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
					.getBoolean( "app_enable_push_notification_wake_lock", false)) {
				shouldAcquireWakeLock = true;
			}
			if ( shouldAcquireWakeLock ) {
				// Narrows the candidate to incoming, group, team and pickup calls that the user is
				// available for, so other push types never wake the screen.
				shouldAcquireWakeLock = shouldAcquireWakeLockForNotification(this, remoteMessage.getData());
			}
			if ( shouldAcquireWakeLock ) {
				D2Log.d(TAG, "shouldAcquireWakeLock");
				try {
					// Releasing a lock left over from an earlier message keeps the count at one,
					// so the release after processing really turns the screen lock off.
					if (mWakeLock != null) {
						mWakeLock.release();
						mWakeLock = null;
					}
					// FULL_WAKE_LOCK with ACQUIRE_CAUSES_WAKEUP turns the screen on while the call
					// UI is launched; any failure here is swallowed and processing continues
					// without a lock.
					mWakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(
							PowerManager.FULL_WAKE_LOCK |
							PowerManager.SCREEN_BRIGHT_WAKE_LOCK |
							PowerManager.ACQUIRE_CAUSES_WAKEUP, TAG);
					mWakeLock.acquire();
				} catch (Exception e) {
						/* nop */
				}
			}

			// Runs synchronously, so the lock below is released only after every step of the
			// chosen branch that runs on this thread has finished.
			processFcmRemoteMessage(this, remoteMessage.getData());

			if ( shouldAcquireWakeLock ) {
				try {
					if (mWakeLock != null) {
						mWakeLock.release();
						mWakeLock = null;
					}
				} catch (Exception e) {
						/* nop */
				}
			}
		}
	}

	private void sendNotification(String messageBody) {
	}

	/**
	 * Starts the provisioning service through an explicit intent resolved by ServiceUtils; when no
	 * matching service is found it only logs, and an IllegalStateException from startService,
	 * which Android throws for some background starts, is dropped.
	 */
	private void reProvision(Context context) {
		Intent intent = ServiceUtils.createExplicitServiceIntent(context,
				new Intent("com.talvono.gc.fairlady1.provisioning.ACTION_PROVISION"), PackageManager.MATCH_DEFAULT_ONLY);
		if (intent != null) {
			try {
				context.startService(intent);
			} catch ( IllegalStateException e ) {
			}
		} else {
			D2Log.e( TAG, "Cannot start to do recheck validity");
		}
	}

	/**
	 * Parses the payload the same way processFcmRemoteMessage does and returns true only for call
	 * types the user would answer: incoming, group and team calls need the available setting,
	 * while pickup also needs the pickup setting. The group-pickup setting is not consulted here.
	 */
	private boolean shouldAcquireWakeLockForNotification(Context context, Map<String, String> dataMap) {
		boolean ret = false;
		// The data map is turned into JSON first so Gson can bind it; the date format lets date
		// fields in the payload parse into Date values.
		JSONObject jObject = new JSONObject(dataMap);
		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
		NotificationData notificationData = gson.fromJson(jObject.toString(), NotificationData.class);
		int notificationType = notificationData.getType();
		switch ( notificationType ) {
			case NotificationData.TYPE_TEAM_INCOMING_CALL: // TYPE_TEAM_INCOMING_CALL
			case NotificationData.TYPE_GROUP_INCOMING_CALL: // TYPE_GROUP_INCOMING_CALL
			case NotificationData.TYPE_INCOMING_CALL: { // TYPE_INCOMING_CALL
				if ( PrefSettingUtils.isAvailableEnabled(context) ) {
					ret = true;
				}
				break;
			}
			case NotificationData.TYPE_CALL_PICKUP: { // TYPE_CALL_PICKUP
				if ( PrefSettingUtils.isAvailableEnabled(context) && PrefSettingUtils.isPickupEnabled(context) ) {
					ret = true;
				}
				break;
			}
			default:
				break;
		}
		return ret;
	}

	/**
	 * Dispatches one push payload by its type and returns that type, or 0 when the map is empty.
	 * Types not listed in the switch are parsed and logged but otherwise ignored.
	 */
	private int processFcmRemoteMessage(Context context, Map<String, String> dataMap) {

		if ( dataMap.size() > 0 ) {
			// Falls back to the global server address when no account is stored; with an account,
			// the URL is derived from its subdomain.
			String serverURL = SharedVariables.mServerAddress;
			String myNumber = "";
			EvoxAccount account = EvoxAccountDbHelper.getEvoxAccount(context, "");
			boolean isAccountNull = account == null;
			if ( !isAccountNull ) {
				serverURL = SharedVariables.getServerURL(account.subDomain);
			}
			JSONObject jObject = new JSONObject(dataMap);
			Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
			// The top-level object holds type, date and a body that is itself a JSON string; each
			// case below parses that body again into its own NotificationData inner type.
			NotificationData notificationData = gson.fromJson(jObject.toString(), NotificationData.class);
			int notificationType = notificationData.getType();
			D2Log.d(TAG, "notificationType:" + notificationType + " " + NOTIFICATION_TYPE_TO_STRING.get(notificationType));
			switch ( notificationType ) {
				case NotificationData.TYPE_CALL_PICKUP: { // TYPE_CALL_PICKUP
					// Pickup is skipped entirely without an account, without the available
					// setting, or without the draw-over-apps permission, since the pickup UI
					// depends on that permission.
					if ( !isAccountNull ) {
						if ( !PrefSettingUtils.isAvailableEnabled(context) ) {
							D2Log.d(TAG, "Not Available for the pickup call");
							break;
						}
						if ( !PermUtils.checkDrawOverlayPermission(context) ) {
							break;
						}
						NotificationData.PickupCall pickupCall = gson.fromJson(notificationData.getBody(), NotificationData.PickupCall.class);
						if ( pickupCall != null ) {
							// A non-zero delay means both clocks agree the push is too old; unlike
							// incoming calls, a late pickup push is reported and then dropped.
							long timeDelay = checkPushTimestamp(context, new Date(notificationData.getDateLong()));
							if ( timeDelay > 0 ) {
								// The analytics event is always sent, but its parameters are
								// filled only when a push token has been stored; otherwise the map
								// stays empty.
								Map<String, Object> params = new HashMap<>();
								String pushId = PreferenceManager.getDefaultSharedPreferences(context).getString("device_push_token", "");
								if ( !TextUtils.isEmpty(pushId) ) {
									params.put(CallEvent.KEY_PUSH_ID, pushId);
									params.put(CallEvent.KEY_LATENCY, timeDelay);
									params.put(CallEvent.KEY_CALL_TYPE, notificationType);
								}
								AnalyticsUtils.addEvent(context, CallEvent.PUSH_NOTIFICATION_DELAY, params);
								D2Log.d( TAG, "push delay");
								break;
							}
							String calleeExt = pickupCall.getCalleeNumber();
							// Looks up the user's own extension so pickups are offered only for
							// calls ringing someone else in the same branch; myNumber stays ""
							// when no contact row is found.
							EvoxAccount evoxAccount = EvoxAccountDbHelper.getEvoxAccount(context, "");
							if ( evoxAccount != null ) {
								CloudDirectoryInfo info = EvoxContactDetailDbHelper.getContact(context, evoxAccount.userId, false);
								if ( info != null ) {
									myNumber = info.mExtension;
								}
							}
							if ( !calleeExt.equals(myNumber) && evoxAccount.branchId.equals(pickupCall.getCalleeBranchId())) {
								boolean isGroupPickup = false;
								// Group pickup is allowed when the ringing colleague, found by
								// extension in the user's branch, is a member of any group the
								// user belongs to; the loop stops at the first shared group.
								if ( PrefSettingUtils.isGroupPickupEnabled(context) ) {
									CloudDirectoryInfo info = EvoxContactDetailDbHelper.getContactByExtension(context, calleeExt, evoxAccount.branchId, false);
									if ( info != null ) {
										//group members
										for (String groupId: EvoxGroupDbHelper.getUserBelongsGroups(context, evoxAccount, evoxAccount.userId)) {
											if ( EvoxGroupDbHelper.isUserIdInGroup(context, evoxAccount, String.valueOf(info.mUserId), groupId) ) {
												D2Log.d(TAG, "group pick up");
												isGroupPickup = true;
												break;
											}
										}
									}
								}
								// Either the plain pickup setting or a shared group is enough to
								// show the pickup UI.
								if ( PrefSettingUtils.isPickupEnabled(context) || isGroupPickup ) {
									try {
										// The first getInstance call is a probe: the catch treats
										// a NullPointerException as the connector not existing
										// yet, and then creates it with a register request so the
										// app re-registers on start.
										UiIcaServiceConnector.getInstance();
										UiIcaServiceConnector.getInstance().sendAppResumePauseEvent(true);
									} catch (NullPointerException e) {
										// A thread without a Looper is given one before
										// initializeInstance runs; the nested catch ignores a
										// failure from prepare.
										if (Looper.myLooper() == null) {
											try {
												Looper.prepare();
											} catch ( Exception ee ) {}
										}
										UiIcaServiceConnector uiIcaConnector = UiIcaServiceConnector.initializeInstance(getApplicationContext());
										D2Log.d( TAG, "setRequestRegister");
										uiIcaConnector.setRequestRegister(true);
									}
									// The pickup service receives the call state, both parties and
									// the activity id as extras; the callee number passed is the
									// one taken from the push body.
									Intent pickupIntent = ServiceUtils.createExplicitServiceIntent(context,
											new Intent("com.talvono.gc.fairlady1.ica.pickup.PICKUP_SERVICE"),
											PackageManager.MATCH_DEFAULT_ONLY);
									pickupCall.getCallInfo(isWhosCallEnabled(context));
									if ( pickupIntent != null ) {
										pickupIntent.putExtra("pickup_call_state", pickupCall.getCallState());
										pickupIntent.putExtra("pickup_caller_number", pickupCall.getCallerNumber());
										pickupIntent.putExtra("pickup_callee_number", calleeExt);
										pickupIntent.putExtra("pickup_callee_user_id", pickupCall.getCalleeUserId());
										pickupIntent.putExtra("pickup_callee_branch_id", pickupCall.getCalleeBranchId());
										pickupIntent.putExtra("pickup_call_activity_id", pickupCall.getActivityId());
										try {
											context.startService(pickupIntent);
										} catch (IllegalStateException e) {
										}
									} else {
										D2Log.i(TAG, "intent is null");
									}
								}
							}
						}
					}
					break;
				}
				case NotificationData.TYPE_TEAM_INCOMING_CALL: // TYPE_TEAM_INCOMING_CALL
				case NotificationData.TYPE_GROUP_INCOMING_CALL: // TYPE_GROUP_INCOMING_CALL
				case NotificationData.TYPE_INCOMING_CALL: { // TYPE_INCOMING_CALL
					// Incoming-call handling needs a stored account, because the server lookup
					// below uses its access token and branch.
					if ( !isAccountNull ) {
						if ( !PrefSettingUtils.isAvailableEnabled(context) ) {
							D2Log.d(TAG, "Not Available to the incoming call");
							break;
						}
						// Lateness is measured against the push's own date field, converted from
						// milliseconds.
						long timeDelay = checkPushTimestamp(context, new Date(notificationData.getDateLong()));
						if ( timeDelay > 0 ) {
							Map<String, Object> params = new HashMap<>();
							String pushId = PreferenceManager.getDefaultSharedPreferences(context).getString("device_push_token", "");
							if ( !TextUtils.isEmpty(pushId) ) {
								params.put(CallEvent.KEY_PUSH_ID, pushId);
								params.put(CallEvent.KEY_LATENCY, timeDelay);
								params.put(CallEvent.KEY_CALL_TYPE, notificationType);
							}
							AnalyticsUtils.addEvent(context, CallEvent.PUSH_NOTIFICATION_DELAY, params);
							// Late push is only reported, the call is still processed
						}
						NotificationData.IncomingCall incomingCall = gson.fromJson(notificationData.getBody(), NotificationData.IncomingCall.class);
						if ( incomingCall != null ) {
							// A test preference replaces the caller with a private number so the
							// private-caller path can be exercised on demand.
							if (PrefSettingUtils.isTestPrivateNumberEnabled(context)) {
								incomingCall.setCallerNumber("Private number");
								incomingCall.setCallerUserId(null);
							}
							// Any caller containing "private" in any case, such as "Private
							// Number", is normalised to "privatenumber", which the lower-case
							// contains checks below then recognise.
							if (incomingCall.getCallerNumber().toLowerCase().contains("private")) {
								incomingCall.setCallerNumber("privatenumber");
							}
							NotificationData.BasicCallInfo callInfo = incomingCall.getCallInfo(isWhosCallEnabled(context));
							// Cached before any filtering so a later missed-call push for the same
							// activity id can find it, even when the call is ignored below.
							mCallMap.put(callInfo.mActivityId, callInfo);
							// An empty callee number is filled with the user's own extension when
							// the call is not aimed at another branch, that is when the callee
							// branch is empty or equals the account's branch.
							if(TextUtils.isEmpty(callInfo.mCalleeNumber) &&
									(TextUtils.isEmpty(callInfo.mCalleeBranchId) || TextUtils.equals(callInfo.mCalleeBranchId, account.branchId))){
								CloudDirectoryInfo info = EvoxContactDetailDbHelper.getContact(context, account.userId, false);
								if ( info != null ) {
									callInfo.mCalleeNumber = info.mExtension;
								}
							}
							// Ignore the push call from myself.
							if ( account != null ) {
								CloudDirectoryInfo myInfo = EvoxContactDetailDbHelper.getContact(getApplicationContext(), account.userId, false);
								if (myInfo != null && myInfo.mExtension.equals(callInfo.mCallerNumber) && TextUtils.isEmpty(account.branchId) && TextUtils.equals(account.branchId, callInfo.mCallerBranchId)) {
									D2Log.d(TAG, "Ignore call from my self");
									break;
								}
							}
							// Direct and group calls from a known number are checked against the
							// server call list first, and the listener decides whether and how to
							// ring; private callers cannot be looked up, so they ring at once as
							// not bridged.
							if (notificationType == NotificationData.TYPE_INCOMING_CALL) {
								if (!callInfo.mCallerNumber.contains("private")) {
									D2Log.d(TAG, "TYPE_INCOMING_CALL getCallList:");
									RestfulManager.getInstance(context).getCallList(createCallListener(callInfo, false), serverURL, account.accessToken,
											callInfo.mCallerNumber, callInfo.mCalleeNumber, callInfo.mCallerBranchId);
								} else {
									UiIcaServiceConnector mUiIcaConnector = null;
									try {
										mUiIcaConnector = UiIcaServiceConnector.getInstance();
									} catch (NullPointerException e) {
									}
									// The fourth argument tells notifyIncomingCall whether a
									// connector instance already exists, which selects between
									// starting the UI and routing the call through the running
									// app.
									notifyIncomingCall(getApplicationContext(), callInfo, false, mUiIcaConnector != null, false);
								}
							} else if (notificationType == NotificationData.TYPE_GROUP_INCOMING_CALL){
								if (!callInfo.mCallerNumber.contains("private")) {
									D2Log.d(TAG, "TYPE_GROUP_INCOMING_CALL getCallList:");
									RestfulManager.getInstance(context).getCallList(createCallListener(callInfo, true), serverURL, account.accessToken,
											callInfo.mCallerNumber, callInfo.mCalleeNumber, callInfo.mCallerBranchId);
								} else {
									UiIcaServiceConnector mUiIcaConnector = null;
									try {
										mUiIcaConnector = UiIcaServiceConnector.getInstance();
									} catch (NullPointerException e) {
									}
									notifyIncomingCall(getApplicationContext(), callInfo, false, mUiIcaConnector != null, true);
								}
							} else if (notificationType == NotificationData.TYPE_TEAM_INCOMING_CALL) {
								// Team calls skip the server lookup and ring directly.
								notifyTeamIncomingCall(callInfo);
							}

						}
					}
					break;
				}
				case NotificationData.TYPE_INCOMING_CALL_END: // TYPE_INCOMING_CALL_END
				case NotificationData.TYPE_GROUP_INCOMING_CALL_END: { // TYPE_GROUP_INCOMING_CALL_END
					// Call-end pushes go through the same caller normalisation as incoming calls,
					// then ask the server for the current call; the end listener dismisses the
					// ringing UI only when that call is no longer pending or bridged.
					if ( !isAccountNull ) {
						if ( !PrefSettingUtils.isAvailableEnabled(context) ) {
							D2Log.d(TAG, "Not Available to the incoming call end");
							break;
						}
						NotificationData.IncomingCall incomingCall = gson.fromJson(notificationData.getBody(), NotificationData.IncomingCall.class);
						if (incomingCall != null) {
							if (PrefSettingUtils.isTestPrivateNumberEnabled(context)) {
								incomingCall.setCallerNumber("Private number");
								incomingCall.setCallerUserId(null);
							}
							if (incomingCall.getCallerNumber().toLowerCase().contains("private")) {
								incomingCall.setCallerNumber("privatenumber");
							}
							NotificationData.BasicCallInfo callInfo = incomingCall.getCallInfo(isWhosCallEnabled(context));
							RestfulManager.getInstance(context).getCallList(createCallEndListener(callInfo), serverURL, account.accessToken,
									callInfo.mCallerNumber, callInfo.mCalleeNumber, callInfo.mCallerBranchId);
						}

					}
					break;
				}
				// Join and participant pushes only forward the activity id and user ids to the
				// connector with a SupervisorEvent kind; when no connector exists, the
				// NullPointerException is swallowed and the push is dropped.
				case NotificationData.TYPE_JOIN_CALL_RESULT: { // TYPE_JOIN_CALL_RESULT
					NotificationData.JoinCallResult joinCallResult = gson.fromJson(notificationData.getBody(), NotificationData.JoinCallResult.class);
					if ( joinCallResult != null  && !TextUtils.isEmpty(joinCallResult.getActivityId())) {
						try {
							UiIcaServiceConnector.getInstance().notifySupervisorData(joinCallResult.getActivityId(), joinCallResult.getJoinUserIdList(), SupervisorEvent.JOIN_RESULT);
						} catch (NullPointerException e) {}
					}
					break;
				}
				case NotificationData.TYPE_JOIN_CALL: { // TYPE_JOIN_CALL
					NotificationData.JoinCall joinCall = gson.fromJson(notificationData.getBody(), NotificationData.JoinCall.class);
					if ( joinCall != null && !TextUtils.isEmpty(joinCall.getActivityId())) {
						try {
							// A single joining user id is wrapped into a one-element list so every
							// supervisor event has the same shape.
							UiIcaServiceConnector.getInstance().notifySupervisorData(joinCall.getActivityId(), new ArrayList<String>(Arrays.asList(joinCall.getUserId())), SupervisorEvent.JOIN);
						} catch (NullPointerException e) {}
					}
					break;
				}
				case NotificationData.TYPE_CALL_JOINED_PARTICIPANT_UPDATE: { // TYPE_CALL_JOINED_PARTICIPANT_UPDATE
					NotificationData.CallJoinedParticipants callJoinedParticipants = gson.fromJson(
							notificationData.getBody(), NotificationData.CallJoinedParticipants.class);
					if ( callJoinedParticipants != null  && !TextUtils.isEmpty(callJoinedParticipants.getActivityId())) {
						try {
							UiIcaServiceConnector.getInstance().notifySupervisorData(
									callJoinedParticipants.getActivityId(),
									callJoinedParticipants.getJoinUserIdList(),
									SupervisorEvent.PARTICIPANTS_UPDATE);
						} catch (NullPointerException e) {}
					}
					break;
				}
				case NotificationData.TYPE_USER_SETTINGS: { // TYPE_USER_SETTINGS
					// Settings pushes carry no body that is read here; they only restart
					// provisioning.
					reProvision(context);
					break;
				}
				case NotificationData.TYPE_VOICEMAIL: { // TYPE_VOICEMAIL
					NotificationData.VoiceMail voicemail  = gson.fromJson(notificationData.getBody(), NotificationData.VoiceMail.class);
					if ( voicemail != null ) {
						if (PrefSettingUtils.isTestPrivateNumberEnabled(context)) {
							voicemail.setCallerNumber("Private number");
							voicemail.setCallerUserId(null);
						}
						if (voicemail.getCallerNumber().toLowerCase().contains("private")) {
							voicemail.setCallerNumber("privatenumber");
						}
						// The voicemail row is inserted before any audio is fetched, so the row
						// exists even when the download later fails.
						EvoxNotification.Builder builder = EvoxNotificationDbHelper.insertVoicemailMessage(context, notificationType, notificationData.getDateLong(), voicemail);

						// If inserted successfully, download voicemail' audio content
						if ( builder.rowId != 0 ) {
							// Accounts on the newer back end download through SyncManager; others
							// fetch the file here, synchronously on the current thread, and store
							// its file name and duration in the row.
							if ( AccountUtils.isUsingEVOX2(context) ) {
								EvoxAccount evoxAccount = EvoxAccountDbHelper.getEvoxAccount(getApplicationContext(), "");
								if ( evoxAccount != null ) {
									SyncManager syncManager = new SyncManager(getApplicationContext(), evoxAccount, false);
									syncManager.downloadVoiceMail((int)builder.rowId, voicemail.getVoiceUrl());
								}
							} else {
                                downloadVoiceMessage((int)builder.rowId, voicemail.getVoiceUrl(), context);
                            }
                            // Runs after each successful insert so only the newest three voice
                            // messages keep their local audio files.
                            clearOldVoiceMessagesLink();

                            // The status bar notification and badge are refreshed from the
                            // inserted row, whether or not the audio download succeeded.
                            StatusBarUpdater.getInstance(context).notify(builder);
                            StatusBarUpdater.getInstance(context).updateLegacyBadge();
                        }
                    }
                    break;
                }
                case NotificationData.TYPE_USER_AGENT_EXPIRED: { // TYPE_USER_AGENT_EXPIRED
                    NotificationData.UserAgentExpired userAgentExpired = gson.fromJson(notificationData.getBody(), NotificationData.UserAgentExpired.class);
                    break;
                }
                case NotificationData.TYPE_SERVER_BROADCAST: { // TYPE_SERVER_BROADCAST
					NotificationData.BroadcastMessage broadcastMessageData = gson.fromJson(notificationData.getBody(), NotificationData.BroadcastMessage.class);
					// Broadcasts are stored only when an account exists; the HTML page is chosen
					// by device language and fetched on a background thread.
					if ( broadcastMessageData != null && !isAccountNull ) {
						String lang = Locale.getDefault().getLanguage();
						String messagePath;
						if ( LANGUAGE_DISPLAYNAME_TAIWAN.contains(lang) || LANGUAGE_DISPLAYNAME_HONGKONG.contains(lang) || LANGUAGE_DISPLAYNAME_CHINA.contains(lang)) {
							// Use ZH message
							messagePath = broadcastMessageData.getMessagePath().getZhPath();
						} else {
							// Use EN message
							messagePath = broadcastMessageData.getMessagePath().getEnPath();
						}
						downloadBroadcastMessage(context, notificationType, notificationData.getDateLong(), messagePath);
					}
					break;
				}
				case NotificationData.TYPE_MISSING_CALL: { // TYPE_MISSING_CALL
					NotificationData.MissingCall missingCall = gson.fromJson(notificationData.getBody(), NotificationData.MissingCall.class);
					if (missingCall != null) {
						if (PrefSettingUtils.isTestPrivateNumberEnabled(context)) {
							missingCall.setCallerNumber("Private number");
							missingCall.setCallerUserId(null);
						}
						if (missingCall.getCallerNumber().toLowerCase().contains("private")) {
							missingCall.setCallerNumber("privatenumber");
						}
					}
					// hasLog is negative when no matching missed-call row is found; the lookup is
					// given the caller, the push date and 60000L, and a value of 0 is used when
					// the body could not be parsed.
					long hasLog = missingCall != null ? CallLogDbHelper.hasInsertedMissedCallLog(context, missingCall.getCallerNumber(), notificationData.getDateLong(), missingCall.getCallerBranchId(), missingCall.getCallerUserId(), null, 60000L) : 0;
					if (missingCall != null && hasLog < 0) {
						// Only missed calls whose incoming push was cached in this process are
						// logged, because the cached activity id is needed for the server check
						// below.
						NotificationData.BasicCallInfo callInfo = mCallMap.get(missingCall.getActivityId());
						String whosCallName = null;
						String whosCallCat = null;
						String whosCallSpamLevel = null;
						String whosCallNameSource = null;
						if ( callInfo != null && isWhosCallEnabled(getApplicationContext())) {
							D2Log.d(TAG, "populate whoscall info:" + callInfo);
							whosCallName = callInfo.mBizName;
							whosCallCat = callInfo.mBizCat;
							whosCallSpamLevel = callInfo.mSpamLevel;
							whosCallNameSource = callInfo.mNameSourceHit;
							// When a spam level other than "spam_non" is present, the spam
							// category replaces the business category in the stored log.
							if ( whosCallSpamLevel != null && !whosCallSpamLevel.equals("spam_non") ) {
								whosCallCat = callInfo.mSpamCat;
							}
						}
						if ( callInfo != null ) {
							final String _whosCallName = whosCallName;
							final String _whosCallCat = whosCallCat;
							final String _whosCallSpamLevel = whosCallSpamLevel;
							final String _whosCallNameSource = whosCallNameSource;
							ResponseListener<ActivityResponse> listener =
									new ResponseListener<ActivityResponse>() {
										@Override
										public void onResponse(Response<ActivityResponse> response) {
											// The activity is inserted as a missed-call log only
											// when it has no team id and its first detail record
											// has no group extension; team and group misses are
											// logged and skipped, as are activities missing their
											// call log or record list.
											ActivityItem activityItem = ((GetActivityResponse) response.getBody()).activity;

											if ( activityItem != null && activityItem.call_log != null && activityItem.call_log.call_detail_record_list != null  ) {

												if ( TextUtils.isEmpty(activityItem.call_log.cx_team_id) && activityItem.call_log.call_detail_record_list.size() > 0 &&
														TextUtils.isEmpty(activityItem.call_log.call_detail_record_list.get(0).group_ext)) {
														CallLogDbHelper.insertMissCallLog(context, missingCall.getCallerNumber(), notificationData.getDateLong(),
																missingCall.getCallerBranchId(), missingCall.getCallerUserId(), null,
																_whosCallName, _whosCallCat, _whosCallSpamLevel, _whosCallNameSource);
												} else {
													D2Log.d( TAG, "It's team/group missed call.");
												}
											} else {
												D2Log.d(TAG, "Incomplete activity");
											}
										}

										@Override
										public void onError(RestfulError error) {

										}
									};
							// Errors from this request are ignored, so no log row is written when
							// the activity cannot be fetched.
							RestfulManager.getInstance(context).
									getActivity(listener, SharedVariables.mServerAddress, account.accessToken, account.ouId, callInfo.mActivityId);
						}
					}
					break;
				}
				case NotificationData.TYPE_DEVICE_LOGIN: { // TYPE_DEVICE_LOGIN
					NotificationData.DeviceLogin deviceLogin = gson.fromJson(notificationData.getBody(), NotificationData.DeviceLogin.class);
					if (deviceLogin != null) {
						D2Log.d(TAG, "DeviceLogin:" + deviceLogin.getClientId() + " num: " + deviceLogin.getDeviceNumber()
								+ " date:" + notificationData.getDateLong());
						EvoxAccount evoxAccount = EvoxAccountDbHelper.getEvoxAccount(getApplicationContext(), "");
						// Another device logging in kicks this one out only when the push names a
						// different client id but the same device number as the stored account
						// name.
						if (evoxAccount != null && !TextUtils.isEmpty(evoxAccount.clientId) && !evoxAccount.clientId.equals(deviceLogin.getClientId())) {
							D2Log.d(TAG, "DeviceLogin: other device logged-in, kick out the current account:" + evoxAccount.accountName);
							if (!TextUtils.isEmpty(evoxAccount.accountName) && evoxAccount.accountName.equals(deviceLogin.getDeviceNumber())) {
								AppUtils.kickOutAccount(getApplicationContext(), true);
							}
						}
					}
					break;
				}
				case NotificationData.TYPE_USER_AGENT_DELETED: { // TYPE_USER_AGENT_DELETED
					NotificationData.UserAgentDeleted userAgentDeleted = gson.fromJson(notificationData.getBody(), NotificationData.UserAgentDeleted.class);
					if (userAgentDeleted != null) {
						D2Log.d(TAG, "userAgentDeleted:" + userAgentDeleted.getClientId() + " num: " + userAgentDeleted.getDeviceNumber()
								+ " date:" + notificationData.getDateLong());
						EvoxAccount evoxAccount = EvoxAccountDbHelper.getEvoxAccount(getApplicationContext(), "");
						// Here the client id must match this installation, and the device number
						// must again equal the account name, before the account is kicked out.
						if (evoxAccount != null && !TextUtils.isEmpty(evoxAccount.clientId) && evoxAccount.clientId.equals(userAgentDeleted.getClientId())) {
							D2Log.d(TAG, "userAgentDeleted: this user agent was deleted:" + evoxAccount.accountName );
							if (!TextUtils.isEmpty(evoxAccount.accountName) && evoxAccount.accountName.equals(userAgentDeleted.getDeviceNumber())) {
								AppUtils.kickOutAccount(getApplicationContext(), true);
							}
						}
					}
					break;
				}
				case NotificationData.TYPE_APP_VERSION_UPDATE: { // TYPE_APP_VERSION_UPDATE
					NotificationData.AppVersionUpdate upgrade = gson.fromJson(notificationData.getBody(), NotificationData.AppVersionUpdate.class);
					if (upgrade != null) {
						EvoxAccount evoxAccount = EvoxAccountDbHelper.getEvoxAccount(getApplicationContext(), "");
						if (evoxAccount != null) {
							D2Log.d(TAG, "appVersionUpdate:" + upgrade.getClientId() + " version: " + upgrade.getLynxVersion() + " clientId:" + evoxAccount.clientId);
							// A version push applies only to this installation's client id and
							// only when it names a version, which is then passed to the forced
							// version check.
							if ( !TextUtils.isEmpty(evoxAccount.clientId) && evoxAccount.clientId.equals(upgrade.getClientId())) {
								if ( !TextUtils.isEmpty(upgrade.getLynxVersion())) {
									AppUtils.forceCheckAppVersion(getApplicationContext(), upgrade.getLynxVersion());
								}
							}
						}
					}
					break;
				}
				case NotificationData.TYPE_ATTENDED_CALL_TRANSFER: { // TYPE_ATTENDED_CALL_TRANSFER
					NotificationData.AttendedCallTransfer attendedCallTransfer = gson.fromJson(notificationData.getBody(), NotificationData.AttendedCallTransfer.class);
					if (attendedCallTransfer != null) {
						D2Log.d(TAG, "TYPE_ATTENDED_CALL_TRANSFER");
						notifyAttendedCallTransfer(getApplicationContext(), attendedCallTransfer);
					}
					break;
				}
				case NotificationData.TYPE_OUTGOING_CALL_ACCEPT: { // TYPE_OUTGOING_CALL_ACCEPT
					NotificationData.OutgoingCallAcceptInfo outgoingCallAcceptInfo = gson.fromJson(notificationData.getBody(), NotificationData.OutgoingCallAcceptInfo.class);
					if (outgoingCallAcceptInfo != null) {
						D2Log.d(TAG, "TYPE_OUTGOING_CALL_ACCEPT");
						notifyOutgoingCallAccept(getApplicationContext(), outgoingCallAcceptInfo);
					}
					break;
				}
				case NotificationData.TYPE_OUTGOING_CALL: { // TYPE_OUTGOING_CALL
					NotificationData.OutgoingCall outgoingCall = gson.fromJson(notificationData.getBody(), NotificationData.OutgoingCall.class);
					if (outgoingCall != null) {
						try {
							// Builds the number shown in the UI for an outgoing call: for a callee
							// in another branch with a user or group id, the branch extension is
							// prefixed, so branch extension "12" and callee "305" give "12305".
							String numberToHintUi = outgoingCall.getCalleeNumber();
							if ( account != null ) {
								if ( outgoingCall.getCalleeBranchId() != null &&
										!outgoingCall.getCalleeBranchId().equals(outgoingCall.getCallerBranchId()) &&
										(!TextUtils.isEmpty(outgoingCall.getCalleeUserId()) || !TextUtils.isEmpty(outgoingCall.getCalleeGroupId())) ) {
									BranchInfo branchInfo = EvoxBranchDbHelper.getBranchInfo(getApplicationContext(), account, outgoingCall.getCalleeBranchId());
									if ( branchInfo != null && !TextUtils.isEmpty(branchInfo.extension) ) {
										numberToHintUi = branchInfo.extension + outgoingCall.getCalleeNumber();
									}
								}
								// A callee number of "*85" with a branch id is replaced by that
								// branch's extension alone, both in the hint and in the call info
								// passed on.
								if ( outgoingCall.getCalleeBranchId() != null && "*85".equals(outgoingCall.getCalleeNumber())) {
									BranchInfo branchInfo = EvoxBranchDbHelper.getBranchInfo(getApplicationContext(), account, outgoingCall.getCalleeBranchId());
									if ( branchInfo != null && !TextUtils.isEmpty(branchInfo.extension) ) {
										numberToHintUi = branchInfo.extension;
										outgoingCall.setCalleeNumber(numberToHintUi);
									}
								}
							}
							// A NullPointerException from a missing connector or absent fields
							// drops the update silently.
							UiIcaServiceConnector.getInstance().updateOutgoingCallInfo(numberToHintUi,
									ContactUtils.getContactCallInfo(outgoingCall.getCallInfo()));
						} catch (NullPointerException e) {
						}
					}
					break;
				}
				case NotificationData.TYPE_RECORDING_INFO: { // TYPE_RECORDING_INFO
					NotificationData.RecordingInfo info = gson.fromJson(notificationData.getBody(), NotificationData.RecordingInfo.class);
					if (info != null) {
						notifyRecordingInfo(getApplicationContext(), info);
					}
					break;
				}
				case NotificationData.TYPE_ACTIVE_CALL_END: { // TYPE_ACTIVE_CALL_END
					NotificationData.ActiveCallEndInfo activeCallEndInfo = gson.fromJson(notificationData.getBody(), NotificationData.ActiveCallEndInfo.class);
					if (activeCallEndInfo != null) {
						notifyActiveCallEnd(getApplicationContext(), activeCallEndInfo);
					}
					break;
				}
				case NotificationData.TYPE_CALL_RECORDING_START: // recording started
				case NotificationData.TYPE_CALL_RECORDING_STOP: { // recording stopped
					NotificationData.CallRecording callRecording = gson.fromJson(notificationData.getBody(), NotificationData.CallRecording.class);
					// Both recording start and stop share one handler; the boolean passed on is
					// true only for start.
					D2Log.d(TAG, "recording:" + notificationType + " acd_id:" + (callRecording != null ? callRecording.getAcdId() : null));
					if (callRecording != null) {
						notifyCallRecording(getApplicationContext(), callRecording, NotificationData.TYPE_CALL_RECORDING_START == notificationType);
					}
					break;
				}
				default:
					break;
			}
			return notificationType;
		}
		return 0;
	}

	/**
	 * Shows an incoming call either by starting the UI when no connector exists, or by feeding the
	 * running app; bridged marks a call the server already reports as bridged, and isGroupCall
	 * decides which extension labels the call.
	 */
	private void notifyIncomingCall(Context context, NotificationData.BasicCallInfo callInfo, boolean bridged, boolean hasConnector, boolean isGroupCall) {
		String incomingNumber = callInfo.mCallerNumber;
		D2Log.d(TAG, "incomingNumber:" + incomingNumber + " callInfo:" + callInfo);
		// An empty or null caller number is replaced by "" so the regular expression match and
		// "tel:" URI below never see null.
		if ( TextUtils.isEmpty(incomingNumber) ) {
			callInfo.mCallerNumber = "";
		}
		EvoxAccount account = EvoxAccountDbHelper.getEvoxAccount(context, "");

		if ( TextUtils.isEmpty(callInfo.mCalleeBranchId) ) {
			// check if this call is to group extension
			EvoxGroupDbHelper.getGroupInfoByExtension(context, account, callInfo.mCalleeNumber, false, null);
		}
		// A branch group found by the callee extension takes priority for the branch-group label;
		// otherwise group calls fall back to the raw callee number.
		BranchGroupInfo branchGroupInfo = EvoxBranchGroupDbHelper.getBranchGroupInfoByExtension(context, account, callInfo.mCalleeNumber, false, null);
		boolean isWebCall = false;
		// matches needs the whole number to fit, so "web_abc123" is a web call while "x_web_1" is
		// not; web calls carry extra display, id, phone and email extras on the screen-manager
		// path.
		if (callInfo.mCallerNumber.matches("web_[\\w]*") || callInfo.mCalleeNumber.matches("web_[\\w]*")) {
			isWebCall = true;
		}

		String groupExtension = null;
		// The group label is the callee number for group calls, or "team-" plus the team id for
		// team calls, for example "team-42"; plain calls carry no group label.
		if ( isGroupCall ) {
			groupExtension = callInfo.mCalleeNumber;
		} else if ( !TextUtils.isEmpty(callInfo.mCalleeTeamId) ) {
			groupExtension = "team-" + callInfo.mCalleeTeamId;
		}
		String branchGroupExtension = null;
		if (branchGroupInfo != null) {
			branchGroupExtension = branchGroupInfo.extension;
		} else if ( isGroupCall ) {
			branchGroupExtension = callInfo.mCalleeNumber;
		}

		if (!hasConnector) {
			D2Log.d( TAG, "push incoming call bring up SMA");
			// Bridged calls without a connector open the screen-manager activity directly with all
			// call extras, while non-bridged calls create the connector and start the push call
			// through it.
			if ( bridged ) {
				Intent incomingIntent;
				String act = "com.talvono.gc.fairlady1.ica.ui.SCREEN_MANAGER";
				incomingIntent = new Intent(act);
				populateCallInfo(incomingIntent, callInfo);
				incomingIntent.putExtra("com.talvono.gc.fairlady1.intent.action.PUSH_CALL", callInfo.mCallerNumber);
				incomingIntent.putExtra("com.talvono.gc.fairlady1.intent.action.PUSH_CALL_BRIDGED", bridged);
				if (groupExtension != null) {
					incomingIntent.putExtra("com.talvono.gc.fairlady1.intent.action.PUSH_CALL_GROUP_EXT", groupExtension);
				}
				if (branchGroupExtension != null) {
					incomingIntent.putExtra("com.talvono.gc.fairlady1.intent.action.PUSH_CALL_BRANCH_GROUP_EXT", branchGroupExtension);
				}
				if ( isWebCall ) {
					incomingIntent.putExtra("com.talvono.gc.fairlady1.intent.action.PUSH_CALL_AWC_INFO_DISPLAY_NAME", callInfo.mAwcInfoDisplayName);
					incomingIntent.putExtra("com.talvono.gc.fairlady1.intent.action.PUSH_CALL_AWC_INFO_CUSTOM_ID", callInfo.mAwcInfoCustomId);
					incomingIntent.putExtra("com.talvono.gc.fairlady1.intent.action.PUSH_CALL_AWC_INFO_PHONE_NUMBER", callInfo.mAwcInfoPhoneNumber);
					incomingIntent.putExtra("com.talvono.gc.fairlady1.intent.action.PUSH_CALL_AWC_INFO_EMAIL_ADDR", callInfo.mAwcInfoEmailAddr);
				}
				incomingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try {
					context.startActivity(incomingIntent);
				} catch (Exception e) {

				}
            } else {
				// The connector is created on this thread, so a Looper is prepared first when the
				// thread has none; a failure of prepare is ignored.
				if (Looper.myLooper() == null) {
					D2Log.d(TAG, "try Looper.prepare");
					try {
						Looper.prepare();
					} catch ( Exception e ) {};
				}
				D2Log.d(TAG, "UiIcaServiceConnector.initializeInstance");
				UiIcaServiceConnector uiIcaConnector = UiIcaServiceConnector.initializeInstance(getApplicationContext());
				uiIcaConnector.initPushIncomingCall(callInfo.mCallerNumber, groupExtension, branchGroupExtension, bridged,
						new ContactCallInfo(callInfo));
			}
		} else if ( AccountUtils.isGcAccountAvailable( getApplicationContext().getContentResolver() )) {
			// With a connector and an available account, the call is described by a PUSH_CALL
			// intent whose data is a "tel:" URI of the caller; the same intent is either started
			// or read back into event parameters.
			Uri incomingCallUri = Uri.parse("tel:" + callInfo.mCallerNumber);
			Intent intent = new Intent("com.talvono.gc.fairlady1.intent.action.PUSH_CALL", incomingCallUri);
			populateCallInfo(intent, callInfo);
			D2Log.d( TAG, "push incoming call bring up IntentReceiverActivity:" + incomingCallUri +
					" callInfo:" + callInfo + " groupExtension:" + groupExtension + " branchGroupExtension:" + branchGroupExtension);
			intent.putExtra("com.talvono.gc.fairlady1.intent.action.PUSH_CALL_BRIDGED", bridged);
			if (groupExtension != null) {
				intent.putExtra("com.talvono.gc.fairlady1.intent.action.PUSH_CALL_GROUP_EXT", groupExtension);
			}
			if (branchGroupExtension != null) {
				intent.putExtra("com.talvono.gc.fairlady1.intent.action.PUSH_CALL_BRANCH_GROUP_EXT", branchGroupExtension);
			}
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			UiIcaServiceConnector uiIcaConnector = null;
			try {
				uiIcaConnector = UiIcaServiceConnector.getInstance();
			} catch (NullPointerException e) {
				D2Log.e(TAG, "UiIcaServiceConnector not initialized");
			}
			// A foregrounded app receives the call as a NEW_INCOMING_CALL event after a
			// re-registration event, unless it is bridged and already in progress with that
			// caller; otherwise the intent is started as an activity.
			if ( uiIcaConnector != null && uiIcaConnector.isForegrounded() && AccountUtils.isGcAccountAvailable(getApplicationContext().getContentResolver())) {
				if ( bridged && uiIcaConnector.isCallInProgress(callInfo.mCallerNumber)) {
					// Bridged call is already in progress, do not notify.
				} else {
					uiIcaConnector.sendReRegEvent();
					IcaAppParam params = new IcaAppParam();
					// Call details are read back from the intent extras filled by
					// populateCallInfo, so both delivery routes carry the same fields.
					params.callInfo = ContactUtils.readCallInfo(intent);
					params.callInfo.mIncoming = true;
					params.address = callInfo.mCallerNumber;
					params.pushCall = true;
					params.groupExtension = groupExtension;
					params.branchGroupExtension = branchGroupExtension;
					params.bridged = bridged;
					uiIcaConnector.sendCsiEvent(IcaAppEvent.NEW_INCOMING_CALL, params);
					D2Log.d(TAG, "notify INTENT_AUDIO_PUSH_CALL " + params.address + " " + params.callInfo);
				}
			} else {
				try {
					D2Log.d( TAG, "startActivity for INTENT_AUDIO_PUSH_CALL:" + intent);
					startActivity(intent);
					D2Log.d( TAG, "after startActivity for INTENT_AUDIO_PUSH_CALL:" + intent);
				} catch (Exception e) {
					D2Log.e(TAG, "startActivity INTENT_AUDIO_PUSH_CALL failed." + e.getMessage());
				}
			}
		}
	}

	/**
	 * Forwards a recording start or stop to the running app only while a call is in progress;
	 * my_recording is true when the stored account's user id equals the user who triggered the
	 * recording.
	 */
	private void notifyCallRecording(Context context, NotificationData.CallRecording callRecording, Boolean recording) {
		D2Log.d( TAG, "call recording activity id:" + callRecording.getActivityId());
		if ( AccountUtils.isGcAccountAvailable( getApplicationContext().getContentResolver() )) {
			UiIcaServiceConnector uiIcaConnector = null;
			try {
				uiIcaConnector = UiIcaServiceConnector.getInstance();
			} catch (NullPointerException e) {
				D2Log.e(TAG, "UiIcaServiceConnector not initialized");
				return;
			}
			if ( uiIcaConnector != null && uiIcaConnector.isCallInProgress()) {
				boolean my_recording = false;
				EvoxAccount account = EvoxAccountDbHelper.getEvoxAccount(getApplicationContext(), "");
				if ( account != null ) {
					if (!TextUtils.isEmpty(account.userId) && account.userId.equals(callRecording.getTriggerUserId())) {
						my_recording = true;
					}
				}
				IcaAppParam params = new IcaAppParam();
				params.recording = recording;
				params.my_recording = my_recording;
				params.callInfo = new ContactCallInfo(callRecording.getActivityId(), callRecording.getCallerNumber(), callRecording.getCallerBranchId(), callRecording.getCallerUserId(),
						callRecording.getCalleeNumber(), callRecording.getCalleeBranchId(), callRecording.getCalleeUserId(), null);
				D2Log.d(TAG, "notify CALL_RECORDING_UPDATE " + params.recording + " my_recording:" + params.my_recording + " callinfo:" + params.callInfo);
				uiIcaConnector.sendCsiEvent(IcaAppEvent.CALL_RECORDING_UPDATE, params);
			}
		}

	}

	/**
	 * Sends recording details for an in-progress call: internal is set for the "internal"
	 * direction, and manual_recording is set when the internal-recording setting is on and neither
	 * party's trigger is "auto_start".
	 */
	private void notifyRecordingInfo(Context context, NotificationData.RecordingInfo recordingInfo) {
		D2Log.d( TAG, "recording info activity id:" + recordingInfo.mActivityId);
		if ( AccountUtils.isGcAccountAvailable( getApplicationContext().getContentResolver() )) {
			UiIcaServiceConnector uiIcaConnector = null;
			try {
				uiIcaConnector = UiIcaServiceConnector.getInstance();
			} catch (NullPointerException e) {
				D2Log.e(TAG, "UiIcaServiceConnector not initialized");
				return;
			}
			if ( uiIcaConnector != null && uiIcaConnector.isCallInProgress()) {
				IcaAppParam params = new IcaAppParam();
				if ("internal".equals(recordingInfo.mCallDirection )) {
					params.internal = true;
				}
				if (PrefSettingUtils.isInternalCallRecordingEnabled(getApplicationContext())
						&& !"auto_start".equals(recordingInfo.mCallerRecordingTrigger)
						&& !"auto_start".equals(recordingInfo.mCalleeRecordingTrigger) ) {
					params.manual_recording = true;
				}
				params.callInfo = new ContactCallInfo(recordingInfo.mActivityId, recordingInfo.mCallerNumber, recordingInfo.mCallerBranchId, recordingInfo.mCallerUserId,
						recordingInfo.mCalleeNumber, recordingInfo.mCalleeBranchId, recordingInfo.mCalleeUserId, null);
				D2Log.d(TAG, "notify CALL_RECORDING_INFO internal:" + params.internal + " manual_recording:" + params.manual_recording + " callInfo:" + params.callInfo);
				uiIcaConnector.sendCsiEvent(IcaAppEvent.CALL_RECORDING_INFO, params);
			}
		}
	}

	/**
	 * For an ending call, sends both a recording update and a recording info event with
	 * force_no_recording set, each with its own parameter object built from the same parties.
	 */
	private void notifyActiveCallEnd(Context context, NotificationData.ActiveCallEndInfo activeCallEndInfo) {
		D2Log.d( TAG, "active call end activity id:" + activeCallEndInfo.mActivityId);
		if ( AccountUtils.isGcAccountAvailable( getApplicationContext().getContentResolver() )) {
			UiIcaServiceConnector uiIcaConnector = null;
			try {
				uiIcaConnector = UiIcaServiceConnector.getInstance();
			} catch (NullPointerException e) {
				D2Log.e(TAG, "UiIcaServiceConnector not initialized");
				return;
			}
			if ( uiIcaConnector != null && uiIcaConnector.isCallInProgress()) {
				IcaAppParam params = new IcaAppParam();
				params.force_no_recording = true;
				params.callInfo = new ContactCallInfo(activeCallEndInfo.mActivityId, activeCallEndInfo.mCallerNumber, activeCallEndInfo.mCallerBranchId, activeCallEndInfo.mCallerUserId,
						activeCallEndInfo.mCalleeNumber, activeCallEndInfo.mCalleeBranchId, activeCallEndInfo.mCalleeUserId, null);
				IcaAppParam params_recording = new IcaAppParam();
				params_recording.force_no_recording = true;
				params_recording.callInfo = new ContactCallInfo(activeCallEndInfo.mActivityId, activeCallEndInfo.mCallerNumber, activeCallEndInfo.mCallerBranchId, activeCallEndInfo.mCallerUserId,
						activeCallEndInfo.mCalleeNumber, activeCallEndInfo.mCalleeBranchId, activeCallEndInfo.mCalleeUserId, null);

				D2Log.d(TAG, "notify an active call end CALL_RECORDING_UPDATE and CALL_RECORDING_INFO " + params.recording + " my_recording:" + params.my_recording + " callinfo:" + params.callInfo);
				uiIcaConnector.sendCsiEvent(IcaAppEvent.CALL_RECORDING_UPDATE, params);
				uiIcaConnector.sendCsiEvent(IcaAppEvent.CALL_RECORDING_INFO, params_recording);
			}
		}
	}

	/**
	 * Turns a completed attended transfer into a CALL_ATTENDED_TRANSFERRED event for the user's
	 * new call. It applies only while a call is in progress, when the user is the transfer target,
	 * caller or callee, and when the transferring user is known.
	 */
	private void notifyAttendedCallTransfer(Context context, NotificationData.AttendedCallTransfer attendedCallTransfer) {
		UiIcaServiceConnector uiIcaConnector = null;
		try {
			uiIcaConnector = UiIcaServiceConnector.getInstance();
		} catch (NullPointerException e) {
			D2Log.e(TAG, "UiIcaServiceConnector not initialized");
			return;
		}
		if ( uiIcaConnector != null && uiIcaConnector.isCallInProgress() ) {
			EvoxAccount account = EvoxAccountDbHelper.getEvoxAccount(getApplicationContext(), "");
			if ( account != null ) {
				IcaAppParam params = new IcaAppParam();
				String userId = account.userId;
				String branchId = account.branchId;
				D2Log.d(TAG, "CALL_ATTENDED_TRANSFERRED mTransferToUserId:" + attendedCallTransfer.mTransferToUserId
						+ " mTransferFromUserId:" + attendedCallTransfer.mTransferFromUserId + " mCallerUserId:" + attendedCallTransfer.mCallerUserId + " mCalleeUserId:" + attendedCallTransfer.mCalleeUserId
						+ " mActivityId:" + attendedCallTransfer.mActivityId + " mTransferFromActivityId:" + attendedCallTransfer.mTransferFromActivityId);
				if (!TextUtils.isEmpty(userId) && (userId.equals(attendedCallTransfer.mTransferToUserId) || userId.equals(attendedCallTransfer.mCallerUserId) || userId.equals(attendedCallTransfer.mCalleeUserId))) {
					if ( !TextUtils.isEmpty(attendedCallTransfer.mTransferFromUserId) ) {
						params.attendedTransferActivityId = attendedCallTransfer.mActivityId;

						// When the caller transferred, the user's new call is outgoing: the
						// transfer target now talks to the original callee, and the original
						// callee now talks to the transfer target.
						if ( attendedCallTransfer.mTransferFromUserId.equals(attendedCallTransfer.mCallerUserId) ) {
							// Transfer completed by the caller: the new call is outgoing in my view
							D2Log.d(TAG, "CALL_ATTENDED_TRANSFERRED by caller");
							if ( userId.equals(attendedCallTransfer.mTransferToUserId) ) {
								// Numbers of at most 7 characters are treated as extensions, and
								// those in another, non-empty branch get that branch's extension
								// prefixed. For example, callee "1234" in a branch whose extension
								// is "88" becomes "881234". When no branch extension is found on
								// that path, address stays unset.
								if ( attendedCallTransfer.mCalleeNumber.length() <= 7 && !TextUtils.isEmpty(branchId) &&
										!TextUtils.isEmpty(attendedCallTransfer.mCalleeBranchId) && !branchId.equals(attendedCallTransfer.mCalleeBranchId)) {
									BranchInfo branchInfo = EvoxBranchDbHelper.getBranchInfo(getApplicationContext(), account, attendedCallTransfer.mCalleeBranchId);
									if ( branchInfo != null && !TextUtils.isEmpty(branchInfo.extension)) {
										params.address = branchInfo.extension + attendedCallTransfer.mCalleeNumber;
									}
								} else {
									params.address = attendedCallTransfer.mCalleeNumber;
								}
								// caller in my view
								params.callInfo = new ContactCallInfo(attendedCallTransfer.mTransferFromActivityId, null, branchId, userId,
										params.address, attendedCallTransfer.mCalleeNumber.length() <= 7 ? attendedCallTransfer.mCalleeBranchId : null,
										attendedCallTransfer.mCalleeUserId, null);
								params.callInfo.mIncoming = false;
							} else if ( userId.equals(attendedCallTransfer.mCalleeUserId) ) {
								if ( attendedCallTransfer.mTransferTo.length() <= 7 && !TextUtils.isEmpty(branchId)
										&& !TextUtils.isEmpty(attendedCallTransfer.mTransferToBranchId) && !branchId.equals(attendedCallTransfer.mTransferToBranchId)) {
									BranchInfo branchInfo = EvoxBranchDbHelper.getBranchInfo(getApplicationContext(), account, attendedCallTransfer.mTransferToBranchId);
									if ( branchInfo != null && !TextUtils.isEmpty(branchInfo.extension)) {
										params.address = branchInfo.extension + attendedCallTransfer.mTransferTo;
									}
								} else {
									params.address = attendedCallTransfer.mTransferTo;
								}
								params.callInfo = new ContactCallInfo(attendedCallTransfer.mTransferFromActivityId, null, branchId, userId,
										params.address, attendedCallTransfer.mTransferTo.length() <= 7 ? attendedCallTransfer.mTransferToBranchId : null,
										attendedCallTransfer.mTransferToUserId, null);
								params.callInfo.mIncoming = false;
							}
						} else if ( attendedCallTransfer.mTransferFromUserId.equals(attendedCallTransfer.mCalleeUserId) ) {
							// Transfer completed by the callee: the new call is incoming in my view
							D2Log.d(TAG, "CALL_ATTENDED_TRANSFERRED by callee");
							if ( userId.equals(attendedCallTransfer.mTransferToUserId) ) {
								if ( attendedCallTransfer.mCallerNumber.length() <= 7 && !TextUtils.isEmpty(branchId) &&
										!TextUtils.isEmpty(attendedCallTransfer.mCallerBranchId) && !branchId.equals(attendedCallTransfer.mCallerBranchId)) {
									BranchInfo branchInfo = EvoxBranchDbHelper.getBranchInfo(getApplicationContext(), account, attendedCallTransfer.mCallerBranchId);
									if ( branchInfo != null && !TextUtils.isEmpty(branchInfo.extension)) {
										params.address = branchInfo.extension + attendedCallTransfer.mCallerNumber;
									}
								} else {
									params.address = attendedCallTransfer.mCallerNumber;
								}
								params.callInfo = new ContactCallInfo(attendedCallTransfer.mTransferFromActivityId, params.address,
										attendedCallTransfer.mCallerNumber.length() <= 7 ? attendedCallTransfer.mCallerBranchId : null, attendedCallTransfer.mCallerUserId, null,
										branchId, userId, null);
								params.callInfo.mIncoming = true;
							} else if ( userId.equals(attendedCallTransfer.mCallerUserId)  ) {
								if ( attendedCallTransfer.mTransferTo.length() <= 7 && !TextUtils.isEmpty(branchId)
										&& !TextUtils.isEmpty(attendedCallTransfer.mTransferToBranchId) && !branchId.equals(attendedCallTransfer.mTransferToBranchId)) {
									BranchInfo branchInfo = EvoxBranchDbHelper.getBranchInfo(getApplicationContext(), account, attendedCallTransfer.mTransferToBranchId);
									if ( branchInfo != null && !TextUtils.isEmpty(branchInfo.extension)) {
										params.address = branchInfo.extension + attendedCallTransfer.mTransferTo;
									}
								} else {
									params.address = attendedCallTransfer.mTransferTo;
								}
								params.callInfo = new ContactCallInfo(attendedCallTransfer.mTransferFromActivityId, params.address,
										attendedCallTransfer.mTransferTo.length() <= 7 ? attendedCallTransfer.mTransferToBranchId : null, attendedCallTransfer.mTransferToUserId, null,
										branchId, userId, null);
								params.callInfo.mIncoming = true;
							}
						} else {
							// A transfer made by someone who is neither caller nor callee produces
							// no event.
							return;
						}

						uiIcaConnector.sendCsiEvent(IcaAppEvent.CALL_ATTENDED_TRANSFERRED, params);

					}
				}
			}
		}
	}

	/**
	 * Reports an accepted outgoing call only for calls the user placed, matched by the stored
	 * account's user id; this method reads userId without a null check.
	 */
	private void notifyOutgoingCallAccept(Context context, NotificationData.OutgoingCallAcceptInfo outgoingCallAcceptInfo) {
		UiIcaServiceConnector uiIcaConnector = null;
		try {
			uiIcaConnector = UiIcaServiceConnector.getInstance();
		} catch (NullPointerException e) {
			D2Log.e(TAG, "UiIcaServiceConnector not initialized");
			return;
		}
		if ( uiIcaConnector != null && uiIcaConnector.isCallInProgress() ) {
			EvoxAccount account = EvoxAccountDbHelper.getEvoxAccount(getApplicationContext(), "");
			if ( account != null ) {
				String userId = account.userId;
				String branchId = account.branchId;
				IcaAppParam params = new IcaAppParam();
				D2Log.d(TAG, "notifyOutgoingCallAccept:" + outgoingCallAcceptInfo.mCallerNumber + " to " + outgoingCallAcceptInfo.mCalleeNumber);
				if ( userId.equals(outgoingCallAcceptInfo.mCallerUserId) ) {
					// An empty callee branch means a number inside the user's own branch, so it is
					// shown as dialled and no group id is passed on.
					if ( TextUtils.isEmpty(outgoingCallAcceptInfo.mCalleeBranchId) ) {
						// internal branch number only
						D2Log.d(TAG, "notifyOutgoingCallAccept callee branch id empty");
						params.address = outgoingCallAcceptInfo.mCalleeNumber;
						params.callInfo = new ContactCallInfo(outgoingCallAcceptInfo.mActivityId, outgoingCallAcceptInfo.mCallerNumber, outgoingCallAcceptInfo.mCallerBranchId, outgoingCallAcceptInfo.mCallerUserId,
								outgoingCallAcceptInfo.mCalleeNumber, outgoingCallAcceptInfo.mCalleeBranchId, outgoingCallAcceptInfo.mCalleeUserId, null);
						uiIcaConnector.sendCsiEvent(IcaAppEvent.CALL_OUTGOING_ACCEPT, params);
						return;
					}
					// With a callee branch, the event is sent only when a callee user or group id
					// exists; a callee in another branch gets that branch's extension prefixed
					// when one is stored, and otherwise no event is sent.
					if ( !TextUtils.isEmpty(outgoingCallAcceptInfo.mCalleeUserId) || !TextUtils.isEmpty(outgoingCallAcceptInfo.mCalleeGroupId) ) {
						D2Log.d(TAG, "notifyOutgoingCallAccept callee user/group id exist");
						// branch number is available
						params.address = outgoingCallAcceptInfo.mCalleeNumber;
						if ( !TextUtils.isEmpty(branchId) && !branchId.equals(outgoingCallAcceptInfo.mCalleeBranchId) ) {
							BranchInfo branchInfo = EvoxBranchDbHelper.getBranchInfo(getApplicationContext(), account, outgoingCallAcceptInfo.mCalleeBranchId);
							if ( branchInfo != null && !TextUtils.isEmpty(branchInfo.extension)) {
								// prefix the callee's branch extension
								params.address = branchInfo.extension + outgoingCallAcceptInfo.mCalleeNumber;
							}
						}
						params.callInfo = new ContactCallInfo(outgoingCallAcceptInfo.mActivityId, outgoingCallAcceptInfo.mCallerNumber, outgoingCallAcceptInfo.mCallerBranchId, outgoingCallAcceptInfo.mCallerUserId,
								outgoingCallAcceptInfo.mCalleeNumber, outgoingCallAcceptInfo.mCalleeBranchId, outgoingCallAcceptInfo.mCalleeUserId, outgoingCallAcceptInfo.mCalleeGroupId);
						uiIcaConnector.sendCsiEvent(IcaAppEvent.CALL_OUTGOING_ACCEPT, params);
					}
				}
			}
		}
	}

	/**
	 * Copies every BasicCallInfo field into intent extras that ContactUtils.readCallInfo and the
	 * activities read back. Spam and business fields are added only when isWhosCallEnabled is
	 * true; the name source, profile image and web-call fields are always added.
	 */
	private void populateCallInfo(Intent intent, NotificationData.BasicCallInfo callInfo) {
		intent.putExtra("com.talvono.gc.fairlady1.intent.action.PUSH_CALL_ACTIVITY_ID", callInfo.mActivityId);
		intent.putExtra("com.talvono.gc.fairlady1.intent.action.PUSH_CALL_CALLEE_ACD_ID", callInfo.mCalleeAcdId);
		intent.putExtra("com.talvono.gc.fairlady1.intent.action.PUSH_CALL_CALLER_NUMBER", callInfo.mCallerNumber);
		intent.putExtra("com.talvono.gc.fairlady1.intent.action.PUSH_CALL_CALLER_BRANCH_ID", callInfo.mCallerBranchId);
		intent.putExtra("com.talvono.gc.fairlady1.intent.action.PUSH_CALL_CALLER_USER_ID", callInfo.mCallerUserId);
		intent.putExtra("com.talvono.gc.fairlady1.intent.action.PUSH_CALL_CALLEE_NUMBER", callInfo.mCalleeNumber);
		intent.putExtra("com.talvono.gc.fairlady1.intent.action.PUSH_CALL_CALLEE_BRANCH_ID", callInfo.mCalleeBranchId);
		intent.putExtra("com.talvono.gc.fairlady1.intent.action.PUSH_CALL_CALLEE_USER_ID", callInfo.mCalleeUserId);
		intent.putExtra("com.talvono.gc.fairlady1.intent.action.PUSH_CALL_CALLEE_GROUP_ID", callInfo.mCalleeGroupId);
		intent.putExtra("com.talvono.gc.fairlady1.intent.action.PUSH_CALL_CALLEE_TEAM_ID", callInfo.mCalleeTeamId);

		// Who's Call info
		if ( isWhosCallEnabled(getApplicationContext())) {
			intent.putExtra("com.talvono.gc.fairlady1.intent.action.PUSH_CALL_SPAM_LEVEL", callInfo.mSpamLevel);
			intent.putExtra("com.talvono.gc.fairlady1.intent.action.PUSH_CALL_SPAM_CAT", callInfo.mSpamCat);
			intent.putExtra("com.talvono.gc.fairlady1.intent.action.PUSH_CALL_SPAM_ACTION", callInfo.mSpamAction);
			intent.putExtra("com.talvono.gc.fairlady1.intent.action.PUSH_CALL_BIZ_NAME", callInfo.mBizName);
			intent.putExtra("com.talvono.gc.fairlady1.intent.action.PUSH_CALL_BIZ_CAT", callInfo.mBizCat);
			intent.putExtra("com.talvono.gc.fairlady1.intent.action.PUSH_CALL_BIZ_DESC", callInfo.mBizDesc);
		}
		intent.putExtra("com.talvono.gc.fairlady1.intent.action.PUSH_CALL_NAME_SOURCE_HIT", callInfo.mNameSourceHit);

		// Outside caller' picture URL
		intent.putExtra("com.talvono.gc.fairlady1.intent.action.PUSH_CALL_PROFILE_IMAGE", callInfo.mProfileImage);

		intent.putExtra("com.talvono.gc.fairlady1.intent.action.PUSH_CALL_AWC_INFO_DISPLAY_NAME", callInfo.mAwcInfoDisplayName);
		intent.putExtra("com.talvono.gc.fairlady1.intent.action.PUSH_CALL_AWC_INFO_CUSTOM_ID", callInfo.mAwcInfoCustomId);
		intent.putExtra("com.talvono.gc.fairlady1.intent.action.PUSH_CALL_AWC_INFO_PHONE_NUMBER", callInfo.mAwcInfoPhoneNumber);
		intent.putExtra("com.talvono.gc.fairlady1.intent.action.PUSH_CALL_AWC_INFO_EMAIL_ADDR", callInfo.mAwcInfoEmailAddr);
	}

	/**
	 * Team calls always ring as not bridged and not group, and whether a connector exists picks
	 * the delivery route in notifyIncomingCall.
	 */
	private void notifyTeamIncomingCall(NotificationData.BasicCallInfo callInfo) {
		UiIcaServiceConnector uiIcaConnector = null;
		try {
			uiIcaConnector = UiIcaServiceConnector.getInstance();
		} catch (NullPointerException e) {
		}
		notifyIncomingCall(getApplicationContext(), callInfo, false, uiIcaConnector != null, false);
	}

	/**
	 * Builds a PUSH_CALL_END intent with the same extras as the incoming call, so the receiving
	 * activity can match and dismiss it; group and branch-group labels come from database lookups
	 * by the callee extension.
	 */
	private void dismissIncomingCall(Context context, NotificationData.BasicCallInfo callInfo) {
		String incomingNumber = callInfo.mCallerNumber;
		D2Log.d(TAG, "dismissIncomingCall incomingNumber:" + incomingNumber);

		EvoxAccount account = EvoxAccountDbHelper.getEvoxAccount(context, "");
		GroupInfo groupInfo = EvoxGroupDbHelper.getGroupInfoByExtension(context, account, callInfo.mCalleeNumber, false, null);
		BranchGroupInfo branchGroupInfo = EvoxBranchGroupDbHelper.getBranchGroupInfoByExtension(context, account, callInfo.mCalleeNumber, false, null);
		String groupExtension = null;
		String branchGroupExtension = null;
		if (groupInfo != null) {
			groupExtension = groupInfo.extension;
		}
		if (branchGroupInfo != null) {
			branchGroupExtension = branchGroupInfo.extension;
		}

		// Nothing is dismissed unless an account is available to the app.
		if ( AccountUtils.isGcAccountAvailable( getApplicationContext().getContentResolver() )) {
			Uri callEndUri = Uri.parse("tel:" + callInfo.mCallerNumber);
			D2Log.d( TAG, "push incoming call end bring up IntentReceiverActivity:" + callEndUri);
			Intent intent = new Intent("com.talvono.gc.fairlady1.intent.action.PUSH_CALL_END", callEndUri);
			populateCallInfo(intent, callInfo);
			if (groupExtension != null) {
				intent.putExtra("com.talvono.gc.fairlady1.intent.action.PUSH_CALL_GROUP_EXT", groupExtension);
			}
			if (branchGroupExtension != null) {
				intent.putExtra("com.talvono.gc.fairlady1.intent.action.PUSH_CALL_BRANCH_GROUP_EXT", branchGroupExtension);
			}

			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				startActivity(intent);
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		D2Log.d( TAG, "onCreate " + Build.MANUFACTURER );

		// Logging is configured as soon as the service is created, before any message handler
		// logs.
		initD2Log();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Reads the log preferences; each flag is only switched on here, so a false preference leaves
	 * D2Log's existing setting unchanged.
	 */
	private void initD2Log() {
		D2Log.setContext(this.getApplicationContext());
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		if ( sp.getBoolean("app_enable_log_to_file", SharedConstant.SP_DEFAULT_ENABLE_LOG_TO_FILE) ) {
			D2Log.mWriteToFile = true;
		}
		if ( sp.getBoolean("app_enable_log_to_console", false)) {
			D2Log.mEnabled = true;
		}
		D2Log.d( TAG, "mWriteToFile:" + D2Log.mWriteToFile + " getLogFilePath:" + D2Log.getLogFilePath());
	}

	/**
	 * Files live directly under the app's files directory, which is where downloadVoiceMessage
	 * writes them; a missing file is skipped.
	 */
	private void deleteVoicemailFile(String filename) {
		String dirPath = getFilesDir().getAbsolutePath() + "/" + filename;

		File outputFile = new File(dirPath);
		if (outputFile.exists()) {
            D2Log.d(TAG, "deleteVoicemailFile:" + outputFile.getPath());
            outputFile.delete();
		}
	}

	/**
	 * Fetches the broadcast's HTML off the main thread and stores it as a broadcast row of the
	 * notifications list.
	 */
	private void downloadBroadcastMessage(final Context context, final int notificationType, final long date,
										  final String messageUrl) {
		// Runs on a new thread so the network read does not block message handling; the whole body
		// is buffered in memory and decoded as UTF-8 before the row is inserted.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection urlConnection = (HttpURLConnection) new URL(messageUrl).openConnection();
					urlConnection.setConnectTimeout(15000);
					urlConnection.setReadTimeout(15000);
					InputStream in = urlConnection.getInputStream();
					ByteArrayOutputStream message = new ByteArrayOutputStream();
					byte data[] = new byte[1024];
					int byteCount;
					while ((byteCount = in.read(data)) != -1) {
						message.write(data, 0, byteCount);
					}
					in.close();
					EvoxNotificationDbHelper.insertBroadcastMessage(context, notificationType, date, message.toString("UTF-8"));
				} catch (IOException e) {
					D2Log.e(TAG, "broadcast message download failed:" + e.getMessage());
				}
			}
		}).start();
	}

	/**
	 * Downloads a voicemail's audio into the app's files directory and records the stored file
	 * name and duration in the notification row notificationId. All failures are printed and leave
	 * the row without audio.
	 */
	private void downloadVoiceMessage(int notificationId, String voiceUrl, Context context) {
		try {
			D2Log.d(TAG, "voicemailUrl:" + voiceUrl);
			if (TextUtils.isEmpty(voiceUrl)) {
				return;
			}

			String redirectUrl;
			String url = voiceUrl;
			// The extension used when neither the Content-Disposition header nor the URL gives a
			// file name containing a dot.
			String fileExt = ".wav";
			
			String apiKey = EvoxDbHelper.getEvoxServerApiKey(context);
			// The first URL fixes the origin that may receive the API key; it never changes while
			// redirects are followed.
			URL initialUrl = new URL(voiceUrl);
			
			while(true) {
				URL downloadUrl = new URL(voiceUrl);
				HttpURLConnection urlConnection = (HttpURLConnection) downloadUrl.openConnection();
				// Set timeout for this, 15 seconds
				urlConnection.setConnectTimeout(15000);
				urlConnection.setReadTimeout(15000);
				
				// Redirects are followed manually below
				urlConnection.setInstanceFollowRedirects(false);
				
				// The auth token is only sent to the origin of the voicemail URL
				if (isSameOrigin(downloadUrl, initialUrl)) {
					urlConnection.addRequestProperty("X-Evox-Auth-Token", apiKey);
				}
				
				int responseCode = urlConnection.getResponseCode();

				// Only 301 and 302 are followed; any other code falls through to reading the body.
				if(responseCode == HttpURLConnection.HTTP_MOVED_PERM
						|| responseCode == HttpURLConnection.HTTP_MOVED_TEMP) {
					redirectUrl = urlConnection.getHeaderField("Location");
					// The Location value is URL-decoded and kept in url for file-name extraction,
					// then resolved against the current URL, so a relative location such as
					// "/files/v.mp3" inherits the scheme and host.
					redirectUrl = URLDecoder.decode(redirectUrl, "UTF-8");
					url = redirectUrl;
					
					// Resolve the redirect against the current URL
					downloadUrl = new URL(voiceUrl);
					voiceUrl = new URL(downloadUrl, redirectUrl).toExternalForm();

					continue;
				}
				
				String disposition = urlConnection.getHeaderField("Content-Disposition");
				String fileName = null;
				if(disposition != null) {
					
					// Assumes a quoted name ending the header: for "attachment;
					// filename=\"msg.wav\"", "filename=" starts at 12, adding the 10 characters of
					// filename=" gives 22, and cutting the last character drops the closing quote,
					// giving msg.wav. A header starting with "filename=" at index 0 yields no
					// name.
					int startPosition = disposition.indexOf("filename=");
	                if (startPosition > 0) {
	                    startPosition += "filename=\"".length();
	                    fileName = disposition.substring(startPosition, disposition.length() - 1);
	                }
				} else {
				     // Extract file name from URL
					fileName = url.substring(url.lastIndexOf("/") + 1, url.length());
				}

				if(!TextUtils.isEmpty(fileName)) {
					int fileExtDotIndex = fileName.lastIndexOf(".");
					
					// A dot at index 0, as in ".wav", is not taken as an extension, so the default
					// is kept.
					if(fileExtDotIndex > 0) {
						fileExt = fileName.substring(fileExtDotIndex);
					}
				} 

				// Construct output file, use current time as filename
				String outputFileName = System.currentTimeMillis() + fileExt;
				InputStream in = urlConnection.getInputStream();
				BufferedInputStream buffer = new BufferedInputStream(in, 10 * 1024);
				
				String dirPath = getFilesDir().getAbsolutePath() + File.separator + outputFileName;
				
				OutputStream outputFileStream = new FileOutputStream(dirPath);

				byte data[] = new byte[1024];
				int byteCount = 0;

				while ((byteCount = buffer.read(data)) != -1) {
					outputFileStream.write(data, 0, byteCount);
				}
				
				outputFileStream.flush();
				outputFileStream.close();
				buffer.close();
				
				// Extract duration, need to convert to seconds
				MediaMetadataRetriever metaDataRetriever = new MediaMetadataRetriever();
				// The duration is read from the saved file, so the file must be fully written and
				// closed first.
				metaDataRetriever.setDataSource(dirPath);
				String durationInMilliSec = metaDataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
				metaDataRetriever.release();

				// Update notification data item with downloaded audio file name and duration
				ContentValues contentValues = new ContentValues();
				contentValues.put("paramseven", outputFileName);
				// Milliseconds are rounded to whole seconds: "61500" gives 61.5 and then 62. A
				// null duration makes Double.valueOf throw, which the RuntimeException catch below
				// absorbs, so the row is not updated.
				contentValues.put("paramthree", Math.round(Double.valueOf(durationInMilliSec) / 1000.0));

				// Save filename and duration to database
				EvoxNotificationDbHelper.updateNotificationData(getApplicationContext(), notificationId, contentValues);
				
				D2Log.d(TAG, "voicemail download complete");
				
				break;
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}

	private static boolean isSameOrigin(URL a, URL b) {
		int portA = a.getPort() != -1 ? a.getPort() : a.getDefaultPort();
		int portB = b.getPort() != -1 ? b.getPort() : b.getDefaultPort();
		return a.getProtocol().equalsIgnoreCase(b.getProtocol())
				&& a.getHost().equalsIgnoreCase(b.getHost())
				&& portA == portB;
	}

	/**
	 * Clear the local audio content of all but the newest three messages
	 */
	private void clearOldVoiceMessagesLink() {
        String[] projection = { "_id", "paramone", "paramtwo", "paramfour", "paramseven" };
        // Selects rows with a non-empty paramfour or paramseven, newest first by _id; SQL
        // comparisons with NULL are never true, so rows holding NULL in both columns are not
        // selected.
        String selection = "paramfour" + " !=?" + " OR "
                + "paramseven" + " !=? ";
        String[] selectionArgs = {"", ""};

        String sortOrder = "_id" + " DESC";

        Cursor cursor = getContentResolver().query(EvoxNotification.CONTENT_URI, projection, selection, selectionArgs, sortOrder);

        if (cursor != null) {

            int messageCount = cursor.getCount();
            // With five matching rows, the first three are skipped and only the fourth and fifth
            // are updated; three or fewer rows leave everything untouched.
            if (messageCount > 3 && cursor.moveToFirst()) {

                int count = 0;
                // Get total messages than 3, clean audio file content after 3rd message
                do {
                    count++;
                    if (count > 3) {
					    try {
                            int notificationId = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
                            int messageType = cursor.getInt(cursor.getColumnIndexOrThrow("paramone"));

                            ContentValues contentValues = new ContentValues();
                            // For voice messages (paramone 0) the local audio file is deleted and
                            // its name cleared, and a positive paramtwo is reset to 0; other
                            // message types get paramtwo set to 1.
                            if (messageType == 0) {
                                // Delete local audio content for voice messages
                                String saveFileName = cursor.getString(cursor.getColumnIndexOrThrow("paramseven"));
                                if (!TextUtils.isEmpty(saveFileName)) {
                                    deleteVoicemailFile(saveFileName);
                                    contentValues.put("paramseven", "");
                                }

                                int state = cursor.getInt(cursor.getColumnIndexOrThrow("paramtwo"));
                                if (state > 0) {
                                    contentValues.put("paramtwo", 0);
                                }
                            } else {
                                contentValues.put("paramtwo", 1);
                            }
                            // An update is written only when something changed; errors on a single
                            // row are ignored so the rest of the cursor is still processed.
                            if (!contentValues.keySet().isEmpty()) {
                                EvoxNotificationDbHelper.updateNotificationData(getApplicationContext(), notificationId, contentValues);
                            }
                        } catch (Exception ignore) {
                        }
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
    }

    /**
     * Play notification sound
     */
    private void playNotificationSound() {
        // Any failure, including getRingtone returning null when no ringtone is available, is
        // caught and only logged.
        try {
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            RingtoneManager.getRingtone(getApplicationContext(), notification).play();
        } catch (Exception e) {
            D2Log.e(TAG, "Can not play notification sound");
        }
    }

	/**
	 * Returns how many milliseconds late the push arrived, or 0 when it is on time or lateness
	 * cannot be decided. A positive value requires both the NTP time from TrueTime and the system
	 * clock to exceed PUSH_INCOMING_CALL_MAX_DELAY.
	 */
	private long checkPushTimestamp(Context context, Date pushDate) {
		String ntpServer = getDefaultNtpServer(context);
		// TrueTime is initialized on demand against the device's configured NTP server; a failure
		// is only logged and the TrueTime.now() call below then falls into the catch.
		if ( !TrueTime.isInitialized() ) {
			try {
				D2Log.d( TAG, "trying default ntpServer:" +  ntpServer);
				TrueTime.build().withNtpHost(ntpServer).withLoggingEnabled(false)
						.withConnectionTimeout(AdkConstant.NTP_CONNECTION_TIMEOUT).initialize();
				D2Log.d( TAG, "TrueTime initialized");
			} catch (Exception e) {
				e.printStackTrace();
				D2Log.d( TAG, "Exception when trying to initialize TrueTime", e);
			}
		}
		try {
			Date systemDate = new Date(System.currentTimeMillis());
			Date trueDate = TrueTime.now();

			D2Log.d(TAG, "push  trueDate:" + trueDate + " pushDate:" + pushDate + " System:" + systemDate);
			if ( trueDate != null && pushDate != null && ((trueDate.getTime() - pushDate.getTime()) > AdkConstant.PUSH_INCOMING_CALL_MAX_DELAY)) {
				D2Log.d(TAG, "trueDate decides it's late notification");
				if ( (systemDate.getTime() - pushDate.getTime()) > AdkConstant.PUSH_INCOMING_CALL_MAX_DELAY) {
					D2Log.d( TAG, "system date also decides it's late notification");
					// The returned delay is measured with the system clock, even though TrueTime
					// was asked first.
					return systemDate.getTime() - pushDate.getTime();
				}
			}
		} catch ( Exception e ) {
			// TrueTime.isInitialized() returns true, but when operation failed, may throw exception
			D2Log.d( TAG, "Exception when TrueTime.now()", e);
			e.printStackTrace();
			D2Log.d( TAG, "Exception when trying to get TrueTime:" +  ntpServer, e);
			// Starts an asynchronous TrueTime initialization for later pushes and, meanwhile,
			// judges lateness with the system clock alone but with four times the usual limit: a
			// push 2.5 times the limit old counts as late when TrueTime works, but not in this
			// fallback.
			InitTrueTimeAsyncTask initTrueTimeAsyncTask = new InitTrueTimeAsyncTask(getApplicationContext());
			initTrueTimeAsyncTask.execute();
			if ( pushDate != null ) {
				// get system date
				if ( (System.currentTimeMillis() - pushDate.getTime()) > AdkConstant.PUSH_INCOMING_CALL_MAX_DELAY*4) {
					D2Log.d( TAG, "system time decides it's late notification");
					return System.currentTimeMillis() - pushDate.getTime();
				}
			}
		}
		return 0;
	}

	/**
	 * The listener rings only when the server list still shows the first call as "pending" or
	 * "bridged", passing bridged through. An empty or missing list and any request error ring as
	 * not bridged, so a failed check never suppresses the call; other states ring nothing.
	 */
	private ResponseListener<GetCallListResponse> createCallListener(final NotificationData.BasicCallInfo callInfo, final boolean isGroupCall){
		return new ResponseListener<GetCallListResponse>() {
			@Override
			public void onResponse(Response<GetCallListResponse> response) {
				UiIcaServiceConnector mUiIcaConnector = null;
				// Check the current call list
				if (response != null && response.getBody() != null && response.getBody().call_list != null
						&& response.getBody().call_list.call.size() > 0) {
					Call call = response.getBody().call_list.call.get(0);
					D2Log.d(TAG, "mGetCallListener groupCall:" + isGroupCall + " caller: " + call.caller + " state:" + call.call_state);
					// Only the first call of the list is inspected; it is assumed to be the one
					// this push is about.
					if (call.call_state.equals("pending") || call.call_state.equals("bridged")) {
						try {
							mUiIcaConnector = UiIcaServiceConnector.getInstance();
						} catch (NullPointerException e) {
						}
						notifyIncomingCall(getApplicationContext(), callInfo, call.call_state.equals("bridged"), mUiIcaConnector != null, isGroupCall);
					}
				} else {
					D2Log.d(TAG, "mGetCallListener no calls at all:");
					try {
						mUiIcaConnector = UiIcaServiceConnector.getInstance();
					} catch (NullPointerException e) {
					}
					notifyIncomingCall(getApplicationContext(), callInfo, false, mUiIcaConnector != null, isGroupCall);
				}
			}

			@Override
			public void onError(RestfulError restfulError) {
				D2Log.e(TAG, "mGetCallListener error code:" + restfulError.getResultCode());
				UiIcaServiceConnector mUiIcaConnector = null;
				try {
					mUiIcaConnector = UiIcaServiceConnector.getInstance();
				} catch (NullPointerException e) {
				}
				notifyIncomingCall(getApplicationContext(), callInfo, false, mUiIcaConnector != null, isGroupCall);
			}
		};
	}

	/**
	 * Dismisses the incoming-call UI only when the first listed call is neither pending nor
	 * bridged and a connector exists; an empty list or a request error leaves the UI as it is.
	 */
	private ResponseListener<GetCallListResponse> createCallEndListener(final NotificationData.BasicCallInfo callInfo){
		return new ResponseListener<GetCallListResponse>() {
			@Override
			public void onResponse(Response<GetCallListResponse> response) {
				// Check the current call list
				if (response != null && response.getBody() != null && response.getBody().call_list != null
						&& response.getBody().call_list.call.size() > 0) {
					Call call = response.getBody().call_list.call.get(0);
					D2Log.d(TAG, "mGetEndCallListener:" + call.caller + " state:" + call.call_state);
					// If the call is pending or bridged, do not dismiss the call
					if (!call.call_state.equals("pending") && !call.call_state.equals("bridged")) {
						UiIcaServiceConnector mUiIcaConnector = null;
						try {
							mUiIcaConnector = UiIcaServiceConnector.getInstance();
						} catch (NullPointerException e) {
						}
						if (mUiIcaConnector != null) {
							dismissIncomingCall(getApplicationContext(), callInfo);
						}
					}
				}
			}

			@Override
			public void onError(RestfulError restfulError) {
				D2Log.e(TAG, "mGetEndCallListener error:" + restfulError.getMessage());
			}

		};
	}

	/**
	 * The Who's Call extras and caches depend on the call-blocking preference, not on a setting of
	 * their own.
	 */
	private boolean isWhosCallEnabled(Context context) {
		return PrefSettingUtils.isCallBlockingEnabled(context);
	}
	
	/**
	 * Looks up the framework's "config_ntpServer" string by name through the system resources; any
	 * lookup failure returns null.
	 */
	private String getDefaultNtpServer(Context context) {
		String ntpServer = null;
		try {
			ntpServer = context.getResources().getString(Resources.getSystem().getIdentifier("config_ntpServer", "string", "android"));
		} catch (Exception e) {}
		return ntpServer;
	}
}

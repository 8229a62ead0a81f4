/*
 * Server side of the ICsi3Interface binder stub. A client call arrives as an integer event code
 * plus a JSON string, which Gson parses into Csi3CallParam. The call is then turned into a
 * transaction event on the default account through TransactionMessageCreator, some of them delayed
 * by AdkConstant timeouts, or into account login, re-registration and logout commands. Each call
 * answers with a Csi3Return serialized back to JSON, filled only for events that return data, such
 * as new call ids, account status or stored audio settings. Debug-log and audio (VHW) settings are
 * committed to default SharedPreferences and then pushed to the auxiliary services. Listener
 * registration goes to the Csi3ListenerRegistry singleton, which also carries the CALL_ENDED
 * notice sent on END_CALL.
 */
package com.talvono.csi.service;

import android.content.SharedPreferences;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.talvono.csi.client.Csi3Event;
import com.talvono.csi.client.Csi3Return;
import com.talvono.csi.client.ICsi3Interface;
import com.talvono.csi.client.ICsi3Listener;
import com.talvono.csi.client.account.Csi3AcctParam;
import com.talvono.csi.client.call.Csi3CallParam;
import com.talvono.csi.sdk.AdkConstant;
import com.talvono.csi.service.account.CsiAcct;
import com.talvono.csi.service.account.CsiAcctManager;
import com.talvono.csi.service.account.CsiAcctMessageCreator;
import com.talvono.csi.service.account.CsiAcctUtils;
import com.talvono.csi.service.auxillary.AuxiliaryServiceManager;
import com.talvono.csi.service.trans.TransactionMessageCreator;
import com.talvono.logutil.D2Log;
import com.talvono.ooisi.Isi;
import com.talvono.shared.utils.PrefSettingUtils;
import com.google.gson.Gson;

public final class Csi3Interface extends ICsi3Interface.Stub {

	private static final String TAG = Csi3Interface.class.getSimpleName();

	/**
	 * Constructor; schedules the idle timeout event for the default account.
	 */
	public Csi3Interface() {
		D2Log.e(TAG, "Csi3Interface send APP_SUSPEND");
		// Queues APP_SUSPEND, with an empty call id and an empty param, delayed by
		// APP_IDLE_TIMEOUT_MS as soon as the binder object is built, so a pending suspend exists
		// from the start. The APP_RESUME case below cancels it with cancelEvent.
		TransactionMessageCreator.getInstance().sendEvent(CsiAcctManager.getInstance().getDefaultAccount(),
				"", Csi3Event.APP_SUSPEND, new Csi3CallParam(), AdkConstant.APP_IDLE_TIMEOUT_MS);
	}

	/* (non-Javadoc)
	 * @see com.talvono.csi.client.ICsi3Interface#sendEvent(int, java.lang.String)
	 */
	@Override
	public String sendEvent(int event, String json_object) {
		Csi3Return callRet = new Csi3Return();

		// No case in this method sets ret, so every reply carries an empty ret and differs only in
		// whether callParam or acctParam is filled.
		callRet.ret = "";

		D2Log.d(TAG, "sendEvent:"+Csi3Event.EVENT_TO_STRING.get(event));

        // An event code with no case here passes through the switch untouched and still gets the
        // serialized empty Csi3Return.
        switch(event) {
            case Csi3Event.INCOMING_CALL: {
                // check for call and INVITE with VoIP push case
                Csi3CallParam callParam = new Gson().fromJson(json_object, Csi3CallParam.class);
                // Only push-triggered incoming calls are handled; a plain INCOMING_CALL leaves
                // callParam unset, so the reply holds no call id. json_object must hold a JSON
                // object, since Gson yields null for a null or empty string and callParam is read
                // right away.
                if (callParam.voipPush) {
                    CsiAcct csiacct = CsiAcctManager.getInstance().getDefaultAccount();
                    callRet.callParam = new Csi3CallParam();

                    D2Log.d(TAG, "voipPush "+"INCOMING_CALL address:"+callParam.address);

                    // The event is created before it is sent so that its generated id can be
                    // copied into the reply and reused for the timeout event below.
                    TransactionMessageCreator.TransEvent newCallEvent = TransactionMessageCreator.getInstance().
                            createIncomingCallEvent(csiacct, event, callParam, -1);

                    callRet.callParam.id =  newCallEvent.id;
                    TransactionMessageCreator.getInstance().sendIncomingCallEvent(newCallEvent);

                    // A second parse of the same JSON gives the delayed CALL_ENDED_REMOTE its own
                    // param object, not the one already handed to the incoming-call event. It is
                    // tagged with the new id and fires after PUSH_INCOMING_CALL_TIMEOUT; nothing
                    // in this method cancels it.
                    Csi3CallParam timeoutRinging = new Gson().fromJson(json_object, Csi3CallParam.class);
                    timeoutRinging.id = callRet.callParam.id;
                    TransactionMessageCreator.getInstance().sendEvent(
                            CsiAcctManager.getInstance().getDefaultAccount(), callRet.callParam.id, Csi3Event.CALL_ENDED_REMOTE,
                            timeoutRinging, AdkConstant.PUSH_INCOMING_CALL_TIMEOUT);
                }

                break;
            }
            case Csi3Event.INITIATE_CALL: {
                Csi3CallParam callParam = new Gson().fromJson(json_object, Csi3CallParam.class);
                CsiAcct acct = CsiAcctManager.getInstance().getDefaultAccount();
                callRet.callParam = new Csi3CallParam();

				// The id returned here is the caller's handle for the call. Later events such as
				// HOLD_CALL or END_CALL carry it back in callParam.id, which is the key they are
				// sent with.
				callRet.callParam.id = TransactionMessageCreator.getInstance()
						.sendOutgoingCallEvent(acct, event, callParam);
				D2Log.d(TAG, "INITIATE_CALL: address:" + callParam.address + " video:"+callParam.video);
				break;
			}
			case Csi3Event.MERGE_CALL: {
				Csi3CallParam callParam = new Gson().fromJson(json_object, Csi3CallParam.class);
				// This case reads acct.getUid() without a null check, so it needs a default
				// account, unlike END_CALL.
				CsiAcct acct = CsiAcctManager.getInstance().getDefaultAccount();

				// route to the conference server when one is configured
				callParam.address = "Unknown";
				// The address defaults to "Unknown", and only a non-empty conf_server_uri account
				// setting replaces it and sets conference to true. Example: with the setting
				// empty, the merge goes out to "Unknown" with conference left at whatever the
				// client sent.
				String valueStr = CsiAcctUtils.getStringParameter(acct.getUid(), "conf_server_uri");
				if(!TextUtils.isEmpty(valueStr)){
					callParam.address = valueStr;
					callParam.conference = true;
				}

				callRet.callParam = new Csi3CallParam();

				callRet.callParam.id = TransactionMessageCreator.getInstance()
						.sendOutgoingCallEvent(acct, event, callParam);
				D2Log.d(TAG, "MERGE_CALL fg:" + callParam.id + " bg:" + callParam.bgCallId + " address:" + callParam.address);
				break;
			}
			case Csi3Event.END_CALL: {
				// With no default account, END_CALL does nothing and returns the empty reply, so
				// listeners get no CALL_ENDED either.
				if (CsiAcctManager.getInstance().getDefaultAccount() == null) {
					break;
				}

				Csi3CallParam callParam = new Gson().fromJson(json_object, Csi3CallParam.class);
				// Listeners get CALL_ENDED before the END_CALL transaction is queued. The payload
				// is the param re-serialized by Gson, so JSON fields the caller sent that
				// Csi3CallParam lacks are dropped.
				Csi3ListenerRegistry.getInstance().notifyEvent(Csi3Event.CALL_ENDED, new Gson().toJson(callParam));
				TransactionMessageCreator.getInstance().sendEvent(
						CsiAcctManager.getInstance().getDefaultAccount(), callParam.id, event, callParam);

				break;
			}
			case Csi3Event.INCOMING_CALL_END:
			case Csi3Event.HOLD_CALL:
			case Csi3Event.RESUME_CALL:
			case Csi3Event.ANSWER_CALL:
			case Csi3Event.REJECT_CALL: {
				// These events are forwarded as-is, keyed by callParam.id, with whatever
				// getDefaultAccount returns, including null; the reply stays empty.
				Csi3CallParam callParam = new Gson().fromJson(json_object, Csi3CallParam.class);
				TransactionMessageCreator.getInstance().sendEvent(
						CsiAcctManager.getInstance().getDefaultAccount(), callParam.id, event, callParam);
				break;
			}
			case Csi3Event.CALL_STAT_START:
			case Csi3Event.CALL_STAT_STOP: {
				Csi3CallParam callParam = new Gson().fromJson(json_object, Csi3CallParam.class);
				TransactionMessageCreator.getInstance().sendEvent(
						CsiAcctManager.getInstance().getDefaultAccount(), callParam.id, event, callParam);
				// also schedule the periodic call statistics pull
				if (event == Csi3Event.CALL_STAT_START) {
					// CALL_STAT_START also queues PULL_CALL_STAT after PULL_CALL_STAT_INTERVAL.
					// CALL_STAT_STOP only forwards the stop event and cancels nothing here.
					TransactionMessageCreator.getInstance().sendEvent(
							CsiAcctManager.getInstance().getDefaultAccount(), callParam.id, Csi3Event.PULL_CALL_STAT, callParam,
							AdkConstant.PULL_CALL_STAT_INTERVAL);
				}
				break;
			}
			case Csi3Event.GET_ACCOUNT_STATUS: {
				CsiAcct acct = CsiAcctManager.getInstance().getDefaultAccount();
				// Without a default account, the reply still reports the network state, but
				// registered is false and acctParam is built without a uid.
				if (acct != null) {
					D2Log.d(TAG, "GET_ACCOUNT_STATUS account state:" + acct.getStateString() +
						" rpm radio state:" + CsiService.getRpm().getCurrentRadioState() +
						" active network:" + CsiAcctManager.getInstance().isActiveNetwork());
					callRet.acctParam = new Csi3AcctParam(acct.getUid());
					// Registered mirrors isActive, so an account that is still activating reports
					// false.
					callRet.acctParam.registered = acct.isActive();
					callRet.acctParam.activeNetwork = CsiAcctManager.getInstance().isActiveNetwork();
				} else {
					callRet.acctParam = new Csi3AcctParam();
					callRet.acctParam.registered = false;
					callRet.acctParam.activeNetwork = CsiAcctManager.getInstance().isActiveNetwork();
				}
				break;
			}
			case Csi3Event.REREG_ACCOUNT: {
				CsiAcct acct = CsiAcctManager.getInstance().getDefaultAccount();
				// Re-registration runs only for an already active account. The app-suspended flag
				// is cleared first, which also means a later APP_RESUME will not trigger its login
				// branch.
				if (acct != null && acct.isActive()) {
					CsiService.getRpm().setAppSuspended(false);
					D2Log.e(TAG, "REREG_ACCOUNT Try accountReRegCommand");
					CsiAcctMessageCreator.getInstance().accountReRegCommand(acct);
				}
				break;
			}
			case Csi3Event.DEREG_ACCOUNT: {
				CsiAcct acct = CsiAcctManager.getInstance().getDefaultAccount();
				// Logout is sent only for an active account; DEREG of an inactive or missing
				// account is a silent no-op.
				if (acct != null && acct.isActive()) {
					D2Log.e(TAG, "DEREG_ACCOUNT Try logout accountReRegCommand");
					CsiAcctMessageCreator.getInstance().accountLogoutCommand(acct);
				}
				break;
			}
			case Csi3Event.APP_SUSPEND:{
				D2Log.d(TAG, "Try idle timeout to suspend sip account");

				Csi3CallParam callParam = new Gson().fromJson(json_object, Csi3CallParam.class);
				// The suspend is delayed by APP_IDLE_TIMEOUT_MS rather than sent at once, which
				// leaves APP_RESUME a window to cancel it.
				TransactionMessageCreator.getInstance().sendEvent(
						CsiAcctManager.getInstance().getDefaultAccount(), callParam.id, event, callParam, AdkConstant.APP_IDLE_TIMEOUT_MS);
				break;
			}
			case Csi3Event.APP_RESUME:{
				Csi3CallParam callParam = new Gson().fromJson(json_object, Csi3CallParam.class);
				// Cancelling the pending APP_SUSPEND before forwarding APP_RESUME means a resume
				// inside the idle window keeps that suspend from firing.
				TransactionMessageCreator.getInstance().cancelEvent(CsiAcctManager.getInstance().getDefaultAccount(), Csi3Event.APP_SUSPEND);
				TransactionMessageCreator.getInstance().sendEvent(
						CsiAcctManager.getInstance().getDefaultAccount(), callParam.id, event, callParam);

				CsiAcct acct = CsiAcctManager.getInstance().getDefaultAccount();
				if(acct != null) {
					D2Log.d(TAG, "acct state:" + acct.getStateString() +
							" isAppSuspended:" + CsiService.getRpm().isAppSuspended());
					// Login needs all four conditions: an active network, an account neither
					// active nor activating, and the suspended flag set. Example: network up, idle
					// account, flag true gives a login; an account mid-activation is left alone,
					// so no second login is started.
					if (CsiAcctManager.getInstance().isActiveNetwork() && !acct.isActive() &&
							!acct.isActivating() && CsiService.getRpm().isAppSuspended()) {
						D2Log.e(TAG, "Try accountLoginCommand");
						CsiAcctMessageCreator.getInstance().accountLoginCommand(acct);

						// Invoked by push
						if (!TextUtils.isEmpty(callParam.address)) {
							D2Log.e(TAG, "REG for a push incoming call, " +
									"try suspend if no incoming call INVITE bring up later.");
							// A non-empty address marks a resume caused by a push. APP_SUSPEND is
							// requeued with PUSH_INCOMING_CALL_TIMEOUT, so the registration just
							// started is followed by a suspend if no INVITE turns up in that time.
							TransactionMessageCreator.getInstance().sendEvent(
									CsiAcctManager.getInstance().getDefaultAccount(), callParam.id, Csi3Event.APP_SUSPEND,
									callParam, AdkConstant.PUSH_INCOMING_CALL_TIMEOUT);
						}
					}
				}
				// The flag is cleared on every APP_RESUME, but only after the login check above
				// has read it; clearing it earlier would make that check always fail.
				CsiService.getRpm().setAppSuspended(false);
				break;
			}
			case Csi3Event.APP_DEBUG: {
				Csi3CallParam param = new Gson().fromJson(json_object, Csi3CallParam.class);
				// These are D2Log's static switches, so the change takes effect for the whole
				// process at once. The context is filled only if D2Log has none yet.
				D2Log.mWriteToFile = param.debugToFile;
				D2Log.mEnabled = param.debugToConsole;
				if(D2Log.mContext==null){
					D2Log.mContext = CsiService.mContext;
				}

				D2Log.d(TAG, "APP_DEBUG D2Log mWriteToFile:" + D2Log.mWriteToFile + " mEnabled:" + D2Log.mEnabled);
				saveD2LogConfig(D2Log.mWriteToFile, D2Log.mEnabled);
				break;
			}

			case Csi3Event.APP_VHW: {
				Csi3CallParam param = new Gson().fromJson(json_object, Csi3CallParam.class);

				D2Log.d(TAG, "APP_VHW record gain:" + param.recordGain);
				// Only the first matching setting is applied per call, in this order: recordGain
				// above 0, then restartAudioForAEC, then the three effect codes together, then
				// adjustRecordingVolume. Example: recordGain 2.0 sent with echoCanceler 1 saves
				// only the gain, so the echo setting needs a separate call with recordGain 0.
				if(param.recordGain > 0){
					saveVhwConfig(param.recordGain);
				}else if(param.restartAudioForAEC!=0){
					// A code of 1 means true and any other non-zero code, such as -1, means false;
					// 0 counts as "not set" and skips this branch.
					boolean restartAudioForAEC = param.restartAudioForAEC==1?true:false;
					saveVhwConfig(restartAudioForAEC);
				}else if(param.echoCanceler!=0 || param.noiseSuppressor!=0 || param.loudnessEnhancer!=0){
					saveVhwConfig(param.echoCanceler, param.noiseSuppressor, param.loudnessEnhancer);
				}else if(param.adjustRecordingVolume!=0){
					boolean adjustRecordingVolume = param.adjustRecordingVolume==1?true:false;
					saveVhwAdjustRecordingVolume(adjustRecordingVolume);
				}
				break;
			}

			case Csi3Event.GET_APP_VHW: {
				callRet.callParam = new Csi3CallParam();
				//-1:disable, 0:unspecified, 1:enable
				callRet.callParam.echoCanceler = PrefSettingUtils.
						isEchoCancellerEnabled(CsiService.mContext)?1:-1;
				callRet.callParam.noiseSuppressor =  PrefSettingUtils.
						isNoiseSuppressorEnabled(CsiService.mContext)?1:-1;
				callRet.callParam.loudnessEnhancer =  PrefSettingUtils.
						isLoudnessEnhancerEnabled(CsiService.mContext)?1:-1;
				callRet.callParam.adjustRecordingVolume =  PrefSettingUtils.
                        isIncreasingMicrophoneRecordingVolumeEnabled(CsiService.mContext)?1:-1;
				callRet.callParam.recordGain =  PrefSettingUtils.
                        getMicrophoneRecordingGain(CsiService.mContext);
				break;
			}

			case Csi3Event.HANDSET:
			case Csi3Event.SPEAKER:
			case Csi3Event.BLUETOOTH:
			case Csi3Event.MUTE_ON:
			case Csi3Event.MUTE_OFF:
			case Csi3Event.DTMF:
			case Csi3Event.TRANSFER_ATTENDED:
			case Csi3Event.TRANSFER_CONSULTATIVE: {
				Csi3CallParam callParam = new Gson().fromJson(json_object, Csi3CallParam.class);
				TransactionMessageCreator.getInstance().sendEvent(
						CsiAcctManager.getInstance().getDefaultAccount(), callParam.id, event, callParam);
				break;
			}
		}
		// The reply is serialized with a default Gson, which omits null fields, so unfilled
		// callParam and acctParam do not appear in the JSON.
		return new Gson().toJson(callRet);
	}

	@Override
	public void registerListener(ICsi3Listener listener) throws RemoteException {
		D2Log.d(TAG, "registerListener");
		Csi3ListenerRegistry fl = Csi3ListenerRegistry.getInstance();
		// Listeners live in the process-wide registry, so they are shared by every Csi3Interface
		// instance and also receive notifyEvent calls made outside this class.
		fl.registerCallback(listener);
	}

	@Override
	public void unregisterListener(ICsi3Listener listener) throws RemoteException {
		D2Log.d(TAG, "unregisterListener");
		Csi3ListenerRegistry fl = Csi3ListenerRegistry.getInstance();
		fl.unregisterCallback(listener);
	}

	@Override
	public void unregisterAllListener() throws RemoteException {
		D2Log.d(TAG, "unregisterAllListener");
		Csi3ListenerRegistry fl = Csi3ListenerRegistry.getInstance();
		fl.unregisterAllListeners();
	}

	/**
	 * Commits both switches synchronously, then pushes them to the local Isi instance and to the
	 * protocol, MC and audio services. One try block covers all four calls, so an exception is
	 * logged and swallowed, and it stops the services after the failing one from being updated;
	 * the preferences stay saved.
	 */
	private void saveD2LogConfig(boolean logToFile, boolean logToConsole){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(CsiService.mContext);
		SharedPreferences.Editor prefEditor = prefs.edit();

		prefEditor.putBoolean("app_enable_log_to_file", logToFile);
		prefEditor.putBoolean("app_enable_log_to_console", logToConsole);
		prefEditor.commit();

		try {
			Isi.getInstance().updateLocalD2Log(logToFile, logToConsole, CsiService.mContext);
			AuxiliaryServiceManager.getInstance().getProtocolServiceInterface().updateD2Log(logToFile, logToConsole);
			AuxiliaryServiceManager.getInstance().getMcServiceInterface().updateD2Log(logToFile, logToConsole);
			AuxiliaryServiceManager.getInstance().getAudioServiceInterface().updateD2Log(logToFile, logToConsole);
		} catch (Exception ex) {
			D2Log.d(TAG, "Exception encountered");
		}
	}

	/**
	 * Saves the record gain, then forwards it to the audio service. A forwarding exception is only
	 * logged, leaving the stored value in place.
	 */
	private void saveVhwConfig(float gain){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(CsiService.mContext);

		SharedPreferences.Editor prefEditor = prefs.edit();

		prefEditor.putFloat("app_vhw_record_gain", gain);
		prefEditor.commit();

		try {
			AuxiliaryServiceManager.getInstance().getAudioServiceInterface().updateVhwConfig(gain);
		} catch (Exception ex) {
			D2Log.d(TAG, "Exception encountered");
		}
	}

	/**
	 * Stores the restart-audio-for-AEC flag and forwards it to the audio service; a forwarding
	 * exception is only logged.
	 */
	private void saveVhwConfig(boolean restartAudioForAEC){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(CsiService.mContext);

		SharedPreferences.Editor prefEditor = prefs.edit();

		prefEditor.putBoolean("app_vhw_restart_audio_for_aec", restartAudioForAEC);
		prefEditor.commit();

		try {
			AuxiliaryServiceManager.getInstance().getAudioServiceInterface().
					updateVhwConfigAEC(restartAudioForAEC);
		} catch (Exception ex) {
			D2Log.d(TAG, "Exception encountered");
		}
	}

	/**
	 * Stores the adjust-recording-volume flag and forwards it to the audio service; a forwarding
	 * exception is only logged.
	 */
	private void saveVhwAdjustRecordingVolume(boolean adjustRecordingVolume){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(CsiService.mContext);

		SharedPreferences.Editor prefEditor = prefs.edit();

		prefEditor.putBoolean("app_vhw_adjust_recording_volume", adjustRecordingVolume);
		prefEditor.commit();

		try {
			AuxiliaryServiceManager.getInstance().getAudioServiceInterface().
					updateVhwConfigAdjustRecordingVolume(adjustRecordingVolume);
		} catch (Exception ex) {
			D2Log.d(TAG, "Exception encountered");
		}
	}

	/**
	 * Each code works the same way as echoCanceler, while all three codes, zeros included, are
	 * forwarded to the audio service unchanged. Example: (1, 0, -1) writes echo canceler true and
	 * loudness enhancer false and leaves noise suppressor as stored.
	 */
	private void saveVhwConfig(int echoCanceler, int noiseSuppressor, int loudnessEnhancer){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(CsiService.mContext);

		SharedPreferences.Editor prefEditor = prefs.edit();
		D2Log.d(TAG, "echoCanceler:" + echoCanceler);

		if(echoCanceler==1) {
			prefEditor.putBoolean("app_vhw_echo_canceler", true);
		}else if(echoCanceler==-1){
			prefEditor.putBoolean("app_vhw_echo_canceler", false);
		}
		//else echoCanceler==0 which means not change

		if(noiseSuppressor==1) {
			prefEditor.putBoolean("app_vhw_noise_suppressor", true);
		}else if(noiseSuppressor==-1){
			prefEditor.putBoolean("app_vhw_noise_suppressor", false);
		}

		if(loudnessEnhancer==1) {
			prefEditor.putBoolean("app_vhw_loudness_enhancer", true);
		}else if(loudnessEnhancer==-1){
			prefEditor.putBoolean("app_vhw_loudness_enhancer", false);
		}
		// A single commit writes whichever of the three keys were set together.
		prefEditor.commit();

		try {
			AuxiliaryServiceManager.getInstance().getAudioServiceInterface().
					updateVhwConfigAEC2(echoCanceler, noiseSuppressor, loudnessEnhancer);
		} catch (Exception ex) {
			D2Log.d(TAG, "Exception encountered");
		}
	}
}

/*
 * Handles a call intent without showing a screen. It reads a number from the intent's data URI,
 * turns the intent action into an event for the call service, sends that event through a shared
 * service connector, and then finishes. A number is taken only from tel, sip or evox URIs. When no
 * number results, the activity finishes without sending anything. Push-call and push-call-end
 * actions lead to incoming-call or removal events, but only when an account is available and the
 * connector exists.
 */
package com.talvono.ica.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.talvono.contacts.model.ContactCallInfo;
import com.talvono.contacts.ui.dialer.Address;
import com.talvono.contacts.util.ContactUtils;
import com.talvono.csi.sdk.AccountUtils;
import com.talvono.ica.service.model.event.IcaAppEvent;
import com.talvono.ica.service.model.event.IcaAppParam;
import com.talvono.logutil.D2Log;
import com.talvono.shared.utils.PhoneNumberUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class IntentReceiverActivity extends Activity {
  private static final String TAG = IntentReceiverActivity.class.getSimpleName();
  /**
   * Static, so a connector set up by one launch of this activity is reused by later launches.
   */
  private static UiIcaServiceConnector mServiceConnector;

  public static final String VOICEMAIL_PREFIX = "voicemail:";

  public static final String ACTION_CALL_VIDEO = "android.intent.action.CALL_VIDEO";
  public static final String ACTION_CALL_PRIVILEGED = "android.intent.action.CALL_PRIVILEGED";
  public static final String ACTION_CALL_EMERGENCY = "android.intent.action.CALL_EMERGENCY";

  /**
   * Prefixes checked in list order by removeInternationalAccessCode; the first match is the one
   * stripped.
   */
  private static final List<String> mInternationalAccessCodeList = new ArrayList<String>(Arrays.asList("015", "016", "017", "019"));

  @Override
  protected final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // If getInstance throws NullPointerException, the connector is created with the application
    // context, which outlives this short-lived activity.
    try {
      mServiceConnector = UiIcaServiceConnector.getInstance();
    } catch (NullPointerException e) {
      mServiceConnector = UiIcaServiceConnector.initializeInstance(getApplicationContext());
    }

    final Intent intent = getIntent();
    String action = intent.getAction();
    ContactCallInfo callInfo = ContactUtils.readCallInfo(intent);
    D2Log.d(TAG, "intent data string:" + intent.getDataString() + " callInfo:" + callInfo);

    String number = null;
    String groupExt = null;
    String branchGrpExt = null;
    boolean isBridged = false;
    final Uri contactUri = intent.getData();
    if (contactUri != null &&
        (  "tel".equals(contactUri.getScheme())
        || "sip".equals(contactUri.getScheme())
        || "sip".equals(contactUri.getScheme())
        || "evox".equals(contactUri.getScheme()))) {
      // For "tel:12345" the scheme-specific part is "12345"; for a sip URI it is everything after
      // "sip:".
      number = contactUri.getSchemeSpecificPart();
      // Numbers that start with "web_" or, ignoring case, "private" are kept unchanged. All other
      // numbers are reduced to their user part and stripped.
      if (!number.startsWith("web_") && !number.toLowerCase().startsWith("private")) {
        // strip for -, spaces, () after the user part of a sip: address is taken
        number = PhoneNumberUtils.stripNonDialpadChar(Address.getUsernameInAddress(number));
      }

      groupExt = intent.getStringExtra("com.talvono.gc.fairlady1.intent.action.PUSH_CALL_GROUP_EXT");
      branchGrpExt = intent.getStringExtra("com.talvono.gc.fairlady1.intent.action.PUSH_CALL_BRANCH_GROUP_EXT");
      isBridged = intent.getBooleanExtra("com.talvono.gc.fairlady1.intent.action.PUSH_CALL_BRIDGED", false);
      D2Log.w(TAG, "getNumberFromIntent:" + number);
      // Marks the call as incoming for both push actions before the action branches run.
      if ("com.talvono.gc.fairlady1.intent.action.PUSH_CALL".equals(action)
          || "com.talvono.gc.fairlady1.intent.action.PUSH_CALL_END".equals(action)) {
        callInfo.mIncoming = true;
      }
    }

    // Covers a missing data URI, an unsupported scheme and an empty number alike; none of them
    // sends an event.
    if (TextUtils.isEmpty(number)) {
      D2Log.w(TAG, "number = null");
      finish();
      return;
    }

    // A privileged call is rewritten to ACTION_CALL so that the next branch handles it as an
    // ordinary audio dial.
    if (ACTION_CALL_PRIVILEGED.equals(action)) {
      D2Log.i(TAG, "action call privileged");
      action = Intent.ACTION_CALL;
    }

    if (Intent.ACTION_CALL.equals(action) || "com.talvono.gc.fairlady1.intent.action.CALL".equals(action)) {

      IcaAppParam params = new IcaAppParam();
      params.eventData = number;
      params.callInfo = callInfo;
      mServiceConnector.sendEvent(IcaAppEvent.CMD_DIAL_INTENT_AUDIO, params);

    } else if ("com.talvono.gc.fairlady1.intent.action.PUSH_CALL".equals(action)) {
      // voip push incoming call.
      callInfo.mIncoming = true;
      D2Log.d(TAG, "INTENT_AUDIO_PUSH_CALL callInfo:" + callInfo);
      // Without an available account or a connector, the push is dropped and the activity still
      // finishes below.
      if (AccountUtils.isGcAccountAvailable(getApplicationContext().getContentResolver()) && mServiceConnector != null) {
        // a bridged call that is already in progress is not reported again.
        if (!isBridged || !mServiceConnector.isCallInProgress(number)) {
          // send a re-registration event.
          mServiceConnector.sendReRegEvent();
          // A non-bridged push is always reported. A bridged push is reported only when the
          // connector has no call in progress for the same number.
          IcaAppParam params = new IcaAppParam();
          params.callInfo = callInfo;
          params.address = number;
          params.pushCall = true;
          params.groupExtension = groupExt;
          params.branchGroupExtension = branchGrpExt;
          params.bridged = isBridged;
          mServiceConnector.sendCsiEvent(IcaAppEvent.NEW_INCOMING_CALL, params);
        }
      }
    } else if ("com.talvono.gc.fairlady1.intent.action.PUSH_CALL_END".equals(action)) {
      D2Log.d(TAG, "INTENT_AUDIO_PUSH_CALL_END:" + number);
      if (AccountUtils.isGcAccountAvailable(getApplicationContext().getContentResolver()) && mServiceConnector != null) {

        // Only callInfo, the address and the push flag are set; the group extensions and bridged
        // flag read from the intent are not passed on.
        IcaAppParam params = new IcaAppParam();
        params.callInfo = callInfo;
        params.address = number;
        params.pushCall = true;
        mServiceConnector.sendCsiEvent(IcaAppEvent.REMOVE_PUSH_INCOMING_CALL, params);
      }

    } else if (ACTION_CALL_EMERGENCY.equals(action)) {
      // The emergency action is only logged; no event is sent for it.
      D2Log.w(TAG, "Cannot call non-emergency number " + number + " with EMERGENCY_CALL Intent"
            + intent + ".");
    } else if (ACTION_CALL_VIDEO.equals(action)) {
      D2Log.i(TAG, "Video call event " + number + ".");
      // The video dial sends the bare number, without the callInfo that the audio dial sends.
      mServiceConnector.sendEvent(IcaAppEvent.CMD_DIAL_INTENT_VIDEO, number);
    } else {
      D2Log.e(TAG, "Unhandled Intent " + intent + ".");
    }

    // Reached for every handled and unhandled action, so the activity never stays open.
    finish();
  }

  /**
   * For example, "01512345" starts with "015" and becomes "12345"; a number with no listed prefix
   * is returned unchanged.
   */
  private String removeInternationalAccessCode(String num) {
    for (String code : mInternationalAccessCodeList) {
      if (num.startsWith(code)) {
        return num.substring(code.length());
      }
    }

    return num;
  }

  /**
   * For example, "0301234" and "9997712" return true, while "12345" returns false.
   */
  private boolean isSupportedCountry(String num) {
    if (num.startsWith("0")) {
      return true;
    } else if (num.startsWith("99977") || num.startsWith("99966") || num.startsWith("99988") || num.startsWith("99933")) {
      return true;
    }

    return false;
  }

}

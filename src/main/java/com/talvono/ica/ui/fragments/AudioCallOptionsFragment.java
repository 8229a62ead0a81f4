/*
 * Builds the in-call audio controls from the current screen data. It shows either a DTMF dialpad
 * or the regular buttons, fills in the foreground caller's details, and sets each button's
 * enabled, selected and tag state. onClick reads the tag, swaps in a handset or speaker event for
 * the route button, disables the pressed button and the exclusive buttons, then sends the event to
 * the service. Touches on dialpad keys start a tone on press and stop it on release or cancel,
 * using a static table from view id to character.
 */
package com.talvono.ica.ui.fragments;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.talvono.contacts.R;
import com.talvono.contacts.model.ContactCallInfo;
import com.talvono.contacts.util.ContactUtils;
import com.talvono.csi.shared.model.AudioRoute;
import com.talvono.ica.service.model.event.IcaAppEvent;
import com.talvono.ica.ui.model.types.ScreenElementType;
import com.talvono.ica.ui.model.types.ScreenType;
import com.talvono.ica.ui.util.UiUtils;
import com.talvono.logutil.D2Log;

import java.util.HashMap;
import java.util.Iterator;

public final class AudioCallOptionsFragment extends BaseFragment implements
        android.view.View.OnClickListener, android.view.View.OnTouchListener {
    private static final String TAG = AudioCallOptionsFragment.class.getSimpleName();

    /**
     * Set only when the dialpad is shown. Otherwise it stays null, and getDialpadEditText hands
     * that null on.
     */
    private EditText mDialpadDigits;

    /**
     * Maps each dialpad key's view id to the character it sends. Its key set is also the list of
     * views that get a touch listener, so a key left out here gets no tone handling.
     */
    private static final HashMap<Integer, Character> DISPLAY_MAP =
            new HashMap<Integer, Character>();

    static {
        DISPLAY_MAP.put(R.id.dialpadButtonOne, '1');
        DISPLAY_MAP.put(R.id.dialpadButtonTwo, '2');
        DISPLAY_MAP.put(R.id.dialpadButtonThree, '3');
        DISPLAY_MAP.put(R.id.dialpadButtonFour, '4');
        DISPLAY_MAP.put(R.id.dialpadButtonFive, '5');
        DISPLAY_MAP.put(R.id.dialpadButtonSix, '6');
        DISPLAY_MAP.put(R.id.dialpadButtonSeven, '7');
        DISPLAY_MAP.put(R.id.dialpadButtonEight, '8');
        DISPLAY_MAP.put(R.id.dialpadButtonNine, '9');
        DISPLAY_MAP.put(R.id.dialpadButtonZero, '0');
        DISPLAY_MAP.put(R.id.dialpadButtonPound, '#');
        DISPLAY_MAP.put(R.id.dialpadButtonStar, '*');
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        // Inflate the UI
        return inflater.inflate(R.layout.audio_call_options, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        D2Log.i(TAG, "onViewCreated");

        final ScreenType aCurrentScreenType = mScreenData.getScreenType();

        // Get UI resources
        final Button aAudioRouteButton = view.findViewById(R.id.audioRouteButton);
        final Button aAudioMuteButton = view.findViewById(R.id.audioMuteButton);
        final Button aHoldButton = view.findViewById(R.id.holdButton);
        final ImageButton aEndCallButton = view.findViewById(R.id.endButton);
        if (UiUtils.isElementOn(mScreenData, ScreenElementType.DIALPAD)) {
            // hide the regular buttons
            view.findViewById(R.id.audioCallButtons).setVisibility(View.GONE);
            mDialpadDigits = view.findViewById(R.id.digits);
            // Digits dialed so far are kept by the activity, so a recreated view shows them again.
            mDialpadDigits.getText().append(mActivity.getDialedDtmfDigits());
            mDialpadDigits.setLongClickable(false);
            // TYPE_NULL and disabling long-click keep the soft keyboard and text editing away, so
            // the field only shows digits entered through the keys.
            mDialpadDigits.setInputType(InputType.TYPE_NULL);

            Iterator<Integer> iterator = DISPLAY_MAP.keySet().iterator();
            while (iterator.hasNext()) {
                View dialpadButton = view.findViewById(iterator.next());
                // Keys use touch instead of click so the tone can start on press and stop on
                // release.
                dialpadButton.setOnTouchListener(this);
                dialpadButton.setClickable(true);
            }
        } else {
            // show the regular buttons
            view.findViewById(R.id.audioCallButtons).setVisibility(View.VISIBLE);
        }
        final View aForeGroundCallerInfo = view.findViewById(R.id.foreGroundCallerInfo);
        final TextView aForeGroundContactName =
                aForeGroundCallerInfo.findViewById(R.id.contactName);
        // set the caller name
        aForeGroundContactName.setText(mScreenData.getDefaultForegroundRemoteAddress());
        aForeGroundCallerInfo.findViewById(R.id.contactTypeAndNumber).setVisibility(View.GONE);
        ContactCallInfo aContactInfo =
                ContactUtils.readCallInfo(mScreenData.getDefaultForegroundParticipant());
        // The who's-calling view is hidden first and shown again only for INCOMING_CALL, so every
        // other screen type leaves it hidden.
        mActivity.mContactInfoCache.setWhosCallViewVisibility(aForeGroundCallerInfo, false);
        if (ScreenType.INCOMING_CALL == aCurrentScreenType) {
            mActivity.mContactInfoCache.setWhosCallViewVisibility(aForeGroundCallerInfo, true);
        }
        mActivity.mContactInfoCache.loadContactDetails(aForeGroundCallerInfo, aContactInfo);

        final int aCurrentCallDuration = mScreenData.getCallDurationMs();

        // update the duration timer only if required
        if (mActivity.shouldUpdateDuration(aCurrentCallDuration)) {
            mActivity.updatePreviousDuration(aCurrentCallDuration);
        }

        // Set audio route button state
        updateAudioRouteButton(view, aAudioRouteButton);
        // When the route element isn't enabled, this method neither enables the button nor
        // attaches a listener.
        if (UiUtils.isElementEnabled(mScreenData, ScreenElementType.AUDIO_ROUTE)) {
            aAudioRouteButton.setEnabled(true);
            aAudioRouteButton.setOnClickListener(this);
        }

        aAudioMuteButton.setEnabled(true);
        // The tag holds the opposite command, so the next tap flips the current state. Mute on is
        // tagged MUTE_OFF, and mute off is tagged MUTE_ON. The enable at 191 is replaced by the
        // real enabled state at 200.
        if (UiUtils.isElementOn(mScreenData, ScreenElementType.MUTE)) {
            aAudioMuteButton.setSelected(true);
            aAudioMuteButton.setTag(IcaAppEvent.CMD_BUTTON_MUTE_OFF);

        } else {
            aAudioMuteButton.setSelected(false);
            aAudioMuteButton.setTag(IcaAppEvent.CMD_BUTTON_MUTE_ON);
        }
        aAudioMuteButton.setEnabled(UiUtils.isElementEnabled(mScreenData, ScreenElementType.MUTE));
        aAudioMuteButton.setOnClickListener(this);


        // configure the hold button; hide it when only swap is available
        if (UiUtils.isElementValid(mScreenData, ScreenElementType.HOLD)) {
            aHoldButton.setVisibility(View.VISIBLE);
            // Same toggle pattern as mute: while on hold the button reads Resume and sends
            // CMD_BUTTON_RESUME, otherwise it reads Hold and sends CMD_BUTTON_HOLD.
            if (UiUtils.isElementOn(mScreenData, ScreenElementType.HOLD)) {
                aHoldButton.setSelected(true);
                aHoldButton.setText(R.string.onscreenResumeText);
                aHoldButton.setTag(IcaAppEvent.CMD_BUTTON_RESUME);
            } else {
                aHoldButton.setSelected(false);
                aHoldButton.setText(R.string.onscreenHoldText);
                aHoldButton.setTag(IcaAppEvent.CMD_BUTTON_HOLD);
            }
            aHoldButton.setEnabled(UiUtils.isElementEnabled(mScreenData, ScreenElementType.HOLD));
            aHoldButton.setOnClickListener(this);
        } else if (UiUtils.isElementValid(mScreenData, ScreenElementType.SWAP)) {
            aHoldButton.setVisibility(View.GONE);
        }

        if (UiUtils.isElementEnabled(mScreenData, ScreenElementType.END_CALL)) {
            aEndCallButton.setEnabled(true);
            aEndCallButton.setTag(IcaAppEvent.CMD_BUTTON_END);
            aEndCallButton.setOnClickListener(this);
        } else {
            aEndCallButton.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        IcaAppEvent eventType = (IcaAppEvent) v.getTag();
        D2Log.i(TAG, "onClick " + eventType);

        // For the route button the tag only matters when Bluetooth is available: the popup is
        // shown and eventType keeps whatever the tag holds. Without Bluetooth the route toggles:
        // SPEAKER gives HANDSET, and any other route gives SPEAKER.
        if (v.getId() == R.id.audioRouteButton) {
            if (mScreenData.isBluetoothAvailable()) {
                showAudioModePopup(v);
            } else {
                if (mScreenData.getAudioRoute() == AudioRoute.SPEAKER) {
                    eventType = IcaAppEvent.CMD_BUTTON_HANDSET;
                } else {
                    eventType = IcaAppEvent.CMD_BUTTON_SPEAKER;
                }
            }
        }

        // This check comes after the route-button step, so a route button without a tag still
        // sends its handset or speaker event.
        if (eventType == null) {
            D2Log.i(TAG, "invalid eventType");
            return;
        }

        // Contacts and dialpad-show do their local work first. They still fall through, so the
        // button is disabled and the event is sent to the service.
        if (eventType == IcaAppEvent.UI_BUTTON_CONTACTS) {
            startActivity(new Intent(Intent.ACTION_VIEW, ContactsContract.Contacts.CONTENT_URI));
        } else if (eventType == IcaAppEvent.UI_BUTTON_DIALPAD_SHOW) {
            // reset the dialed digits
            mActivity.resetDialedDtmfDigits();
        }

        // disable the button before processing it
        v.setEnabled(false);
        // The activity disables the other buttons that must not act at the same time as this
        // event.
        mActivity.disableMutuallyExclusiveSingleCallButtons(eventType);

        mServiceConnector.sendEvent(eventType, "");
    }

    @Override
    public boolean onTouch(View v, MotionEvent e) {
        final int aViewId = v.getId();
        // The dialpad toggle button clears the stored digits and sends the hide event before the
        // key lookup below.
        if (aViewId == R.id.dialpad_btn) {
            mActivity.resetDialedDtmfDigits();
            mServiceConnector.sendEvent(IcaAppEvent.UI_BUTTON_DIALPAD_HIDE, "");
        }

        if (DISPLAY_MAP.containsKey(aViewId)) {
            switch (e.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // start playing the tone
                    D2Log.i(TAG, "onTouch");
                    // Example: pressing the view dialpadButtonFive sends '5' to the activity's
                    // DTMF handling.
                    mActivity.processDtmf(
                            DISPLAY_MAP.get(aViewId),
                            AudioManager.ERROR);
                    break;

                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // stop playing the tone
                    mActivity.stopDtmfTone(); // Stop tone immediately
                    break;

                default:
                    break;
            }
        }

        // Returning false leaves the event unconsumed, so the view's normal press and click
        // handling still runs.
        return false;
    }

    /**
     * Returns null when the last onViewCreated didn't show the dialpad.
     */
    public EditText getDialpadEditText() {
        return mDialpadDigits;
    }
}

/*
 * Footer shown for a call screen that is not active. It wires an audio-route button, optionally
 * shows the background participant's contact details, and shows either an end-call button or a
 * retry/cancel pair. The choice depends on the element flags in the inherited mScreenData. Each
 * button that sends a fixed command carries its IcaAppEvent as the view tag. onClick reads that
 * tag, works out the audio-route event from the current route, disables the pressed view, and
 * sends the event through the inherited mServiceConnector.
 */
package com.talvono.ica.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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

/**
 * Fragment showing the call options when there is no active call.
 */
public final class InactiveVideoCallFooterFragment extends BaseFragment implements
        View.OnClickListener {

    private static final String TAG = InactiveVideoCallFooterFragment.class
            .getSimpleName();

    @Override
    public View onCreateView(
            final LayoutInflater layoutInflater,
            final ViewGroup container,
            final Bundle savedInstanceState) {
        // The view is not attached here; it is returned for the fragment framework to add to the
        // container.
        View view = layoutInflater.inflate(R.layout.audio_call_options_not_active_call, container,
                false);
        return view;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        D2Log.i(
                TAG, "onViewCreated");

        // The button is always refreshed from the screen data, but it gets a click listener only
        // when the AUDIO_ROUTE element is enabled. Otherwise taps on it do nothing.
        final Button audioRouteButton = (Button) view.findViewById(R.id.audioRouteButton);
        updateAudioRouteButton(view, audioRouteButton);
        if (UiUtils.isElementEnabled(mScreenData, ScreenElementType.AUDIO_ROUTE)) {
            audioRouteButton.setEnabled(true);
            audioRouteButton.setOnClickListener(this);
        }

        // set background contact information
        if (mScreenData.getScreenType() == ScreenType.OUTGOING_MULTIPLE_CALL) {
            // Only for an outgoing multiple call. The name comes from the background remote
            // address and the type/number row is hidden. The remaining details are filled in
            // through the activity's mContactInfoCache.
            final View bgContactDetails = view.findViewById(R.id.bgContactDetails);
            bgContactDetails.setVisibility(View.VISIBLE);

            final TextView contactName = (TextView) bgContactDetails
                    .findViewById(R.id.contactName);
            contactName.setText(mScreenData.getDefaultBackgroundRemoteAddress());

            final View communicationType = bgContactDetails
                    .findViewById(R.id.contactTypeAndNumber);
            communicationType.setVisibility(View.GONE);

            final ContactCallInfo callInfo = ContactUtils
                    .readCallInfo(mScreenData.getDefaultBackgroundParticipant());
            mActivity.mContactInfoCache.loadContactDetails(bgContactDetails,
                    callInfo);
        }

        // A valid END_CALL element shows the end button. It is clickable only when the element is
        // also enabled, and otherwise it is greyed with no listener. When END_CALL is not valid,
        // the retry and cancel buttons are wired instead.
        if (UiUtils.isElementValid(mScreenData,
                ScreenElementType.END_CALL)) {
            final ImageButton endButton = (ImageButton) view
                    .findViewById(R.id.endButton);

            endButton.setVisibility(View.VISIBLE);

            if (UiUtils.isElementEnabled(mScreenData,
                    ScreenElementType.END_CALL)) {
                endButton.setEnabled(true);
                endButton.setTag(IcaAppEvent.CMD_BUTTON_END);
                endButton.setOnClickListener(this);
            } else {
                endButton.setBackgroundResource(R.drawable.hash_background_layered_gray);
            }
        } else { // Show retry and cancel buttons
            // The retry tag is not sent as-is; onClick turns it into a new video dial.
            final Button retryButton = (Button) view
                    .findViewById(R.id.retryButton);
            retryButton.setEnabled(true);
            retryButton.setTag(IcaAppEvent.UI_BUTTON_RETRY);
            retryButton.setOnClickListener(this);

            final Button cancelButton = (Button) view
                    .findViewById(R.id.cancelButton);
            cancelButton.setEnabled(true);
            cancelButton.setTag(IcaAppEvent.UI_BUTTON_CANCEL);
            cancelButton.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(final View view) {
        // The audio-route button's event does not come from this tag; the branch below decides it.
        IcaAppEvent eventType = (IcaAppEvent) view.getTag();

        D2Log.i(TAG, "onClick " + eventType);
        // When Bluetooth is available, a route popup is shown and the tag value is kept, so an
        // untagged button stops at the null check. Otherwise the route toggles: SPEAKER becomes
        // CMD_BUTTON_HANDSET, and any other route becomes CMD_BUTTON_SPEAKER.
        if (view.getId() == R.id.audioRouteButton) {
            if (mScreenData.isBluetoothAvailable()) {
                showAudioModePopup(view);
            } else {
                if (mScreenData.getAudioRoute() == AudioRoute.SPEAKER) {
                    eventType = IcaAppEvent.CMD_BUTTON_HANDSET;
                } else {
                    eventType = IcaAppEvent.CMD_BUTTON_SPEAKER;
                }
            }
        }

        if (eventType == null) {
            D2Log.i(TAG, "invalid eventType");
            // Invalid event type, do nothing
            return;
        }

        // Retry re-dials a video call to the default foreground remote address.
        if (IcaAppEvent.UI_BUTTON_RETRY == eventType) {
            view.setEnabled(false);
            mServiceConnector.sendEvent(IcaAppEvent.CMD_DIAL_INTENT_VIDEO,
                    mScreenData.getDefaultForegroundRemoteAddress());
        } else {
            // Every handled press disables its button, and nothing here enables it again, so each
            // button sends at most one event.
            view.setEnabled(false);
            mServiceConnector.sendEvent(eventType, "");
        }
    }
}

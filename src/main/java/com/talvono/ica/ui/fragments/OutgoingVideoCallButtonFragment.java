/*
 * Shows the buttons for an outgoing video call. The decline button is tagged CMD_BUTTON_END and
 * handled by onClick, which sends that command. The switch button has its own listener that asks
 * the activity to switch cameras and sends no event.
 */
package com.talvono.ica.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;

import com.talvono.contacts.R;
import com.talvono.ica.service.model.event.IcaAppEvent;
import com.talvono.logutil.D2Log;

/**
 * Video options fragment for an outgoing video call.
 *
 */
public final class OutgoingVideoCallButtonFragment extends BaseFragment implements
        View.OnClickListener {

    private static final String TAG = OutgoingVideoCallButtonFragment.class
            .getSimpleName();

    protected static final int AUDIO_BUTTON_WIDTH = 320;

    @Override
    public View onCreateView(
            final LayoutInflater layoutInflater,
            final ViewGroup container,
            final Bundle savedInstanceState) {
        View view = layoutInflater.inflate(R.layout.outgoing_video_call_option_button, container,
                false);
        return view;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        D2Log.i(
                TAG, "onViewCreated");

        final Button declineButton = (Button) view
                .findViewById(R.id.declineButton);
        final Button switchButton = (Button) view
                .findViewById(R.id.switchButton);

        // Only the decline button gets a tag. The switch button's anonymous listener means its
        // presses never reach onClick.
        declineButton.setTag(IcaAppEvent.CMD_BUTTON_END);
        declineButton.setOnClickListener(this);
        switchButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                mActivity.switchCamera();
            }
        });
    }

    @Override
    public void onClick(final View view) {
        IcaAppEvent eventType = (IcaAppEvent) view.getTag();

        D2Log.i(TAG, "onClick " + eventType);
        if (eventType == null) {
            D2Log.i(TAG, "invalid eventType");
            // Invalid event type, do nothing
            return;
        }

        // Ending the call also adds FLAG_DISMISS_KEYGUARD to the activity window, and the button
        // is left enabled. Any other tagged button is disabled before its event is sent.
        if (IcaAppEvent.CMD_BUTTON_END == eventType) {
            mServiceConnector.sendEvent(IcaAppEvent.CMD_BUTTON_END, "");
            mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        } else {
            view.setEnabled(false);
            mServiceConnector.sendEvent(eventType, "");
        }

    }
}

/*
 * Inflates a two-button call footer and turns taps into service events. The right button always
 * sends the end command. The left button toggles between speaker and handset: when the screen data
 * shows the speaker element on, the button is selected and tagged to send the handset command;
 * otherwise it is unselected and tagged to send the speaker command. onClick reads the tag of the
 * pressed button and passes it to the service connector, so the tag set in onViewCreated decides
 * which event goes out.
 */
package com.talvono.ica.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.core.content.res.ResourcesCompat;

import com.talvono.contacts.R;
import com.talvono.ica.service.model.event.IcaAppEvent;
import com.talvono.ica.ui.model.types.ScreenElementType;
import com.talvono.ica.ui.util.UiUtils;
import com.talvono.logutil.D2Log;

public final class TransferringFooterFragment extends BaseFragment
        implements View.OnClickListener {
    private final static String TAG = "TransferringFooterFragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.audio_call_notifier_options, container,
                false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        Button rightButton = view.findViewById(R.id.rightButton);
        rightButton.setCompoundDrawablesWithIntrinsicBounds(
                null,
                ResourcesCompat
                        .getDrawable(getResources(), R.drawable.btn_76dp_decline,
                                null),
                null,
                null);
        // onClick reads this tag back as the event to send.
        rightButton.setTag(IcaAppEvent.CMD_BUTTON_END);
        rightButton.setOnClickListener(this);

        // left button setup
        Button leftButton = view.findViewById(R.id.leftButton);
        leftButton.setEnabled(true);
        // The tag is the opposite of the current state, so a tap asks for the other audio route.
        if (UiUtils.isElementOn(mScreenData, ScreenElementType.SPEAKER)) {
            leftButton.setSelected(true);
            leftButton.setTag(IcaAppEvent.CMD_BUTTON_HANDSET);
        } else {
            leftButton.setSelected(false);
            leftButton.setTag(IcaAppEvent.CMD_BUTTON_SPEAKER);
        }
        leftButton.setCompoundDrawablesWithIntrinsicBounds(
                null,
                ResourcesCompat.getDrawable(
                        getResources(),
                        R.drawable.btn_compound_speaker_circle,
                        null),
                null,
                null);
        // This call decides the final enabled state, replacing the setEnabled(true) above.
        leftButton.setEnabled(UiUtils
                .isElementEnabled(mScreenData, ScreenElementType.SPEAKER));
        leftButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        D2Log.i(TAG, "onClick");
        final IcaAppEvent eventType = (IcaAppEvent) view.getTag();
        // The payload string is always empty; only the event type carries meaning.
        mServiceConnector.sendEvent(eventType, "");
    }
}

package com.talvono.ica.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;

import com.talvono.contacts.R;
import com.talvono.ica.service.model.event.IcaAppEvent;
import com.talvono.ica.ui.model.types.ScreenElementType;
import com.talvono.ica.ui.util.UiUtils;
import com.talvono.logutil.D2Log;

/**
 * Footer for outgoing calls: the right button ends the call, the left one toggles the speaker.
 */
public final class CallOutgoingFooterFragment extends BaseFragment
        implements View.OnClickListener {
    private static final String TAG = CallOutgoingFooterFragment.class.getSimpleName();

    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState
    ) {
        return inflater.inflate(R.layout.audio_call_notifier_options, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        D2Log.i(TAG, "onViewCreated");
        Button button = view.findViewById(R.id.rightButton);
        button.setCompoundDrawablesWithIntrinsicBounds(null, ResourcesCompat.getDrawable(
                getResources(), R.drawable.btn_76dp_decline, null), null, null);
        button.setTag(IcaAppEvent.CMD_BUTTON_END);
        button.setOnClickListener(this);

        button = view.findViewById(R.id.leftButton);
        button.setEnabled(true);
        // The tag holds the opposite of the current state, so a tap switches speaker on or off.
        if (UiUtils.isElementOn(mScreenData, ScreenElementType.SPEAKER)) {
            button.setSelected(true);
            button.setTag(IcaAppEvent.CMD_BUTTON_HANDSET);
        } else {
            button.setSelected(false);
            button.setTag(IcaAppEvent.CMD_BUTTON_SPEAKER);
        }

        button.setCompoundDrawablesWithIntrinsicBounds(null, ResourcesCompat.getDrawable(
                getResources(),
                R.drawable.btn_compound_speaker_circle,
                null
        ), null, null);
        // Overrides the earlier setEnabled(true) from the screen data's enabled state.
        button.setEnabled(UiUtils.isElementEnabled(mScreenData, ScreenElementType.SPEAKER));
        button.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        D2Log.i(TAG, "onClick");
        IcaAppEvent eventType = (IcaAppEvent) view.getTag();
        // Relies on both buttons being tagged in onViewCreated; the tag is not checked for null.
        mServiceConnector.sendEvent(eventType, "");
    }
}

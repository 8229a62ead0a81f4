package com.talvono.ica.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.core.content.res.ResourcesCompat;

import com.talvono.contacts.R;
import com.talvono.ica.service.model.event.IcaAppEvent;
import com.talvono.logutil.D2Log;

/**
 * Footer for a failed call: the right button retries the call, the left one cancels.
 */
public class CallFailedFooterFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = CallFailedFooterFragment.class.getSimpleName();

    @Override
    public final View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        return inflater.inflate(R.layout.audio_call_notifier_options, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Button button = view.findViewById(R.id.rightButton);
        button.setCompoundDrawablesWithIntrinsicBounds(null, ResourcesCompat.getDrawable(
                getResources(),
                R.drawable.btn_76dp_answer,
                null
        ), null, null);
        // The tag carries the event that onClick reads back, so every clickable button needs one.
        button.setTag(IcaAppEvent.UI_BUTTON_RETRY);
        button.setOnClickListener(this);

        button = view.findViewById(R.id.leftButton);
        button.setCompoundDrawablesWithIntrinsicBounds(null, ResourcesCompat.getDrawable(
                getResources(),
                R.drawable.btn_76dp_cancel,
                null
        ), null, null);
        button.setTag(IcaAppEvent.UI_BUTTON_CANCEL);
        button.setOnClickListener(this);
    }

    @Override
    public final void onClick(View view) {
        // Disabling the view blocks repeated taps from sending the same command twice.
        IcaAppEvent event = (IcaAppEvent) view.getTag();
        D2Log.i(TAG, "onClick " + event);

        if (IcaAppEvent.UI_BUTTON_RETRY == event) {
            view.setEnabled(false);
            // Retry redials as an audio call to the default foreground remote address taken from
            // the screen data.
            mServiceConnector.sendEvent(
                    IcaAppEvent.CMD_DIAL_INTENT_AUDIO,
                    mScreenData.getDefaultForegroundRemoteAddress()
            );
        } else {
            view.setEnabled(false);
            mServiceConnector.sendEvent(event, "");
        }
    }
}

package com.talvono.ica.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;

import com.talvono.contacts.R;
import com.talvono.ica.service.model.event.IcaAppEvent;
import com.talvono.ica.ui.model.types.ScreenType;
import com.talvono.logutil.D2Log;

/**
 * Footer for incoming calls: reject is always offered, answer only on the INCOMING_CALL screen.
 */
public final class CallIncomingFooterFragment extends BaseFragment
        implements View.OnClickListener {
    private static final String TAG = CallIncomingFooterFragment.class.getSimpleName();

    protected static final int AUDIO_BUTTON_WIDTH = 320;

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
        ScreenType screenType = mScreenData.getScreenType();
        Button button = view.findViewById(R.id.leftButton);
        Button rightButton = view.findViewById(R.id.rightButton);
        if (screenType == ScreenType.INCOMING_CALL) {
            rightButton.setText(R.string.slide_to_answer_hint);
            rightButton.setCompoundDrawablesWithIntrinsicBounds(null, ResourcesCompat.getDrawable(
                    getResources(), R.drawable.btn_76dp_answer, null), null, null);
            rightButton.setTag(IcaAppEvent.CMD_BUTTON_ANSWER);
            rightButton.setOnClickListener(this);
        } else {
            rightButton.setVisibility(View.GONE);
        }

        button.setText(R.string.slide_to_decline_hint);
        button.setCompoundDrawablesWithIntrinsicBounds(null, ResourcesCompat.getDrawable(
                getResources(), R.drawable.btn_76dp_decline, null), null, null);
        button.setTag(IcaAppEvent.CMD_BUTTON_REJECT);
        button.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // get eventType
        IcaAppEvent eventType = (IcaAppEvent) view.getTag();

        D2Log.i(TAG, "onClick " + eventType);

        if (eventType == null) {
            D2Log.i(TAG, "invalid eventType");
            return;
        }

        if (IcaAppEvent.CMD_BUTTON_ANSWER == eventType) {
            // While the service is unbound the answer or reject choice is stored on the activity
            // instead of being lost.
            if (mServiceConnector == null || !mServiceConnector.isServiceBound()) {
                // queue action until the service is bound
                mActivity.cacheDecisionForCall(true);
            } else {
                // proceed to ICA event
                mServiceConnector.sendEvent(IcaAppEvent.CMD_BUTTON_ANSWER, "");
            }
            // To prevent lockscreen from coming up automatically
            mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        } else if (IcaAppEvent.CMD_BUTTON_REJECT == eventType) {
            if (mServiceConnector == null || !mServiceConnector.isServiceBound()) {
                // queue action until the service is bound
                mActivity.cacheDecisionForCall(false);
            } else {
                // proceed to ICA event
                mServiceConnector.sendEvent(IcaAppEvent.CMD_BUTTON_REJECT, "");
            }
        } else {
            // Any other tagged event disables the button and is sent directly, with no bound
            // check.
            view.setEnabled(false);
            mServiceConnector.sendEvent(eventType, "");
        }
    }

}

package com.talvono.ica.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.talvono.contacts.R;
import com.talvono.ica.service.model.event.IcaAppEvent;
import com.talvono.ica.ui.widget.glowpadview.GlowPadView;
import com.talvono.logutil.D2Log;

/**
 * Incoming-call glow pad: each target index maps to answer, answer as audio, or decline.
 */
public final class GlowPadViewFragment extends BaseFragment
        implements GlowPadView.OnTriggerListener {
    private static final String TAG = GlowPadViewFragment.class.getSimpleName();

    /* For the GlowPadView widget:
     *  0 - Answer call
     *  1 - Answer as audio call
     *  2 - Decline call
     */
    private static final int ANSWER_CALL_ID          = 0;
    private static final int ANSWER_AS_AUDIO_CALL_ID = 1;
    private static final int DECLINE_CALL_ID         = 2;
    private int mGlowPadViewHeight;

    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState
    ) {
        return inflater.inflate(R.layout.incoming_widget, container, false);
    }

    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        D2Log.i(TAG, "onViewCreated");
        GlowPadView glowPadView = view.findViewById(R.id.incomingCallWidget);
        glowPadView.setOnTriggerListener(this);
        // Taken right after inflation, before layout, so the view may not have been measured yet
        // and the value can be 0.
        mGlowPadViewHeight = glowPadView.getHeight();
        glowPadView.setShowTargetsOnIdle(true);
    }

    /**
     * Returns the GlowPadView height captured when the view was created.
     */
    public int getHeight() {
        return mGlowPadViewHeight;
    }

    @Override
    public void onGrabbed(View v, int handle) {
    }

    @Override
    public void onReleased(View v, int handle) {
    }

    @Override
    public void onGrabbedStateChange(View v, int handle) {
    }

    /**
     * Called when the user finishes triggering a GlowPadView target.  At this
     * point, GlowPadView has already done its UI transition (collapsing
     * the selected target, and letting the others fade away) and the host app
     * should now take the appropriate action.
     */
    @Override
    public void onTrigger(View v, final int target) {

        // Target indices must match the order of targets in the widget's layout; any other index
        // is only logged.
        switch (target) {
            case ANSWER_CALL_ID:
                D2Log.d(TAG, "onTrigger(): ANSWER_CALL_ID");
                mServiceConnector.sendEvent(IcaAppEvent.CMD_BUTTON_ANSWER, "");
                break;
            case ANSWER_AS_AUDIO_CALL_ID:
                D2Log.d(TAG, "onTrigger(): ANSWER_AS_AUDIO_CALL_ID");
                mServiceConnector.sendEvent(IcaAppEvent.CMD_BUTTON_ANSWER_AUDIO, "");
                break;
            case DECLINE_CALL_ID:
                D2Log.d(TAG, "onTrigger(): DECLINE_CALL_ID");
                mServiceConnector.sendEvent(IcaAppEvent.CMD_BUTTON_REJECT, "");
                break;
            default:
                D2Log.e(TAG, "onDialTrigger: unexpected whichHandle value: " + target);
                break;
        }
    }

    @Override
    public void onFinishFinalAnimation() {
    }

}

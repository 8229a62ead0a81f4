/*
 * Incoming-call slider: dragging the left handle answers and the right handle rejects. Each result
 * is sent as an IcaAppEvent through the inherited mServiceConnector. While a handle is held, the
 * hint text and its colour follow which side is grabbed. After either trigger, the widget fades
 * out over one second and is then removed from the layout. The left handle's icon depends on
 * whether the screen is an incoming video call.
 */
package com.talvono.ica.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import com.talvono.contacts.R;
import com.talvono.ica.service.model.event.IcaAppEvent;
import com.talvono.ica.ui.model.types.ScreenType;
import com.talvono.ica.ui.widget.SlidingTab;
import com.talvono.logutil.D2Log;

public final class SlidingTabFragment extends BaseFragment implements SlidingTab.OnTriggerListener {

    private static final String TAG = SlidingTabFragment.class.getSimpleName();

    /** Duration in ms of the alpha animation. */
    private static final int IN_CALL_WIDGET_TRANSITION_TIME = 1000;

    /**
     * Set in onViewCreated; the trigger, grab and hide code all use this reference.
     */
    private SlidingTab mSlidingTab;

    private TextView mSlidingTabHint;

    @Override
    public View onCreateView(final LayoutInflater layoutInflater,
            final ViewGroup container,
            final Bundle savedInstanceState) {

        View view = layoutInflater.inflate(R.layout.sliding_tab_fragment, container, false);
        return view;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        D2Log.i(TAG, "onViewCreated");

        // Audio answer icon by default, and a video icon only for INCOMING_VIDEO_CALL.
        int slidingTabBGResource = R.drawable.ic_jog_dial_answer;
        if (mScreenData.getScreenType() == ScreenType.INCOMING_VIDEO_CALL){
            slidingTabBGResource = R.drawable.joyn_video_call_enabled;
        }

        mSlidingTabHint = view.findViewById(R.id.hint);
        mSlidingTab = view.findViewById(R.id.incomingCallWidget);
        // Left side is answer and right side is decline, matching the events sent in onTrigger.
        mSlidingTab.setLeftTabResources(
                slidingTabBGResource,
                R.drawable.jog_tab_target_green,
                R.drawable.jog_tab_bar_left_answer,
                R.drawable.jog_tab_left_answer);
        mSlidingTab.setRightTabResources(
                R.drawable.ic_jog_dial_decline,
                R.drawable.jog_tab_target_red,
                R.drawable.jog_tab_bar_right_decline,
                R.drawable.jog_tab_right_decline);
        mSlidingTab.setOnTriggerListener(this);
        mSlidingTab.setLeftHintText(R.string.slide_to_answer_hint);
        mSlidingTab.setRightHintText(R.string.slide_to_decline_hint);
    }

    @Override
    public void onTrigger(final View v, final int whichHandle) {
        // Answering also adds FLAG_DISMISS_KEYGUARD to the window, which rejecting does not. Any
        // other handle value is ignored.
        switch (whichHandle) {
            case SlidingTab.LEFT_HANDLE: // left handle
                mServiceConnector.sendEvent(IcaAppEvent.CMD_BUTTON_ANSWER, "");
                mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
                hideIncomingCallWidget();
                break;
            case SlidingTab.RIGHT_HANDLE: // right handle
                mServiceConnector.sendEvent(IcaAppEvent.CMD_BUTTON_REJECT, "");
                hideIncomingCallWidget();
                break;
            default:
                break;
        }
    }

    @Override
    public void onGrabbedStateChange(final View v, final int grabbedState) {
        // Releasing all handles hides the hint but keeps its layout space, because it uses
        // INVISIBLE rather than GONE.
        switch (grabbedState) {
            case SlidingTab.NO_HANDLE: { // no handle
                mSlidingTabHint.setVisibility(View.INVISIBLE);
                break;
            }
            case SlidingTab.LEFT_HANDLE: { // left handle
                mSlidingTabHint.setText(getString(R.string.slide_to_answer));
                mSlidingTabHint.setTextColor(getResources().getColor(R.color.incall_textConnected));
                mSlidingTabHint.setVisibility(View.VISIBLE);
                break;
            }
            case SlidingTab.RIGHT_HANDLE: { // right handle
                mSlidingTabHint.setText(getString(R.string.slide_to_decline));
                mSlidingTabHint.setTextColor(getResources().getColor(R.color.incall_textEnded));
                mSlidingTabHint.setVisibility(View.VISIBLE);
                break;
            }
            default:
                break;
        }
    }

    /** Kicks off alpha animation to hide the incoming-call widget. */
    private void hideIncomingCallWidget() {
        // Makes repeated triggers harmless. A second trigger during the fade returns here because
        // an animation is set. After the fade, the widget is GONE and no longer VISIBLE, so later
        // triggers return here too.
        if (mSlidingTab.getVisibility() != View.VISIBLE || mSlidingTab.getAnimation() != null) {
            // Widget has already been hidden, or animation has already begun.
            return;
        }

        // Fades the widget from fully opaque to fully transparent over
        // IN_CALL_WIDGET_TRANSITION_TIME, which is 1000 ms.
        Animation alphaAnimation = new AlphaAnimation(1.0f, 0f);
        alphaAnimation.setDuration(IN_CALL_WIDGET_TRANSITION_TIME);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(final Animation animation) {
            }

            @Override
            public void onAnimationEnd(final Animation animation) {
                // The animation is cleared first and then the widget is set to GONE, so the faded
                // widget no longer takes layout space.
                mSlidingTab.clearAnimation();
                mSlidingTab.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(final Animation animation) {
            }
        });
        mSlidingTab.startAnimation(alphaAnimation);
    }

}

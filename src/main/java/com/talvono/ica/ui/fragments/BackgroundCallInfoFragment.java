/*
 * Shows the call on hold behind the current call on multi-call and consultative-transfer screens.
 * It pulses the card's opacity between 0.4 and 1.0 every 3000 ms, with no end. It also loads the
 * background participant's contact details through the activity's cache. On ACTIVE_MULTIPLE_CALL,
 * a tap anywhere on the card sends the swap-call event to the service. The root view kept from
 * onCreateView is animated there and cleared in onDestroyView.
 */
package com.talvono.ica.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;

import com.talvono.contacts.R;
import com.talvono.contacts.model.ContactCallInfo;
import com.talvono.contacts.util.ContactUtils;
import com.talvono.ica.service.model.event.IcaAppEvent;
import com.talvono.ica.ui.model.types.ScreenType;
import com.talvono.logutil.D2Log;

public final class BackgroundCallInfoFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = BackgroundCallInfoFragment.class.getSimpleName();

	private static final int MULTICALL_HOLD_ALPHAANIMATION_DURATION = 3000; // milliseconds
	private static final float MULTICALL_HOLD_ALPHAANIMATION_START = 0.4f;
	private static final float MULTICALL_HOLD_ALPHAANIMATION_END = 1.0f;

    /**
     * Kept from onCreateView so onDestroyView can stop the animation started on it.
     */
    private View mRootView;

    public BackgroundCallInfoFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.includable_background_call_info, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        D2Log.i(TAG, "onViewCreated");

        if ((mScreenData.getScreenType() == ScreenType.OUTGOING_MULTIPLE_CALL) ||
                (mScreenData.getScreenType() == ScreenType.ACTIVE_MULTIPLE_CALL) ||
                (mScreenData.getScreenType() == ScreenType.OUTGOING_CONSULTATIVE_TRANSFERRING_CALL) ||
                (mScreenData.getScreenType() == ScreenType.CONSULTATIVE_CONFIRM_TRANSFER) ||
                (mScreenData.getScreenType() == ScreenType.DIALPAD_CONSULTATIVE_CONFIRM_TRANSFER) ||
                (mScreenData.getScreenType() == ScreenType.DIALPAD_MULTIPLE_CALL)) {

            AlphaAnimation anim = new AlphaAnimation(MULTICALL_HOLD_ALPHAANIMATION_START,
                    MULTICALL_HOLD_ALPHAANIMATION_END);
            anim.setDuration(MULTICALL_HOLD_ALPHAANIMATION_DURATION);
            anim.setRepeatCount(AlphaAnimation.INFINITE);
            mRootView.startAnimation(anim);

            ContactCallInfo contactCallInfo = ContactUtils.readCallInfo(mScreenData.getDefaultBackgroundParticipant());
            mActivity.mContactInfoCache.loadContactDetails(view, contactCallInfo);
        }

        // Only this screen type makes the card clickable; its tag is the event that onClick
        // forwards.
        if (mScreenData.getScreenType() == ScreenType.ACTIVE_MULTIPLE_CALL) {
            view.setOnClickListener(this);
            view.setTag(IcaAppEvent.CMD_BUTTON_SWAP_CALL);
        }
    }

    @Override
    public void onClick(final View view) {
        final Object tag = view.getTag();
        // On this card the tag is the swap-call event set in onViewCreated.
        final IcaAppEvent eventType = (IcaAppEvent) tag;

        D2Log.i(TAG, "onClick " + eventType);

        view.setEnabled(false); // ignore further clicks on this view

        // this is being used to send events to the service
        mServiceConnector.sendEvent(eventType, "");
    }

    @Override
    public void onDestroyView() {
        D2Log.v(TAG, "onDestroyView");
        // Stops the endless pulse before the view is torn down.
        mRootView.clearAnimation();
        super.onDestroyView();
    }
}

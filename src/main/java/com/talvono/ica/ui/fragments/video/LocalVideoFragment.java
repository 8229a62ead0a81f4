/*
 * Base class for local video fragments. It declares update, switchCamera and muteVideo for
 * subclasses, and fixes the click and orientation behaviour. onClick sends the clicked view's
 * IcaAppEvent tag to the service and disables that view first, so repeated taps send nothing until
 * something re-enables it. Starting lets the activity follow the sensor, and stopping turns that
 * off.
 */
package com.talvono.ica.ui.fragments.video;

import android.content.pm.ActivityInfo;
import android.view.View;

import com.talvono.ica.service.model.event.IcaAppEvent;
import com.talvono.ica.ui.fragments.BaseFragment;
import com.talvono.ica.ui.model.screen.ScreenData;
import com.talvono.logutil.D2Log;

public abstract class LocalVideoFragment extends BaseFragment
        implements View.OnClickListener {
    private static final String TAG = "LocalVideoFragment";

    // Interface
    public abstract void update(ScreenData screenData);
    public abstract void switchCamera();
    public abstract void muteVideo(boolean shouldMute);

    @Override
    public final void onClick(View view) {
        final IcaAppEvent eventType = (IcaAppEvent) view.getTag();
        D2Log.i(TAG, "onClick " + eventType);
        // A view without a tag is ignored and stays enabled.
        if (eventType == null) {
            D2Log.i(TAG, "invalid eventType");
            return;
        }
        view.setEnabled(false);
        mServiceConnector.sendEvent(eventType, "");
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Follow the sensor in all four orientations while the local video is shown
        mActivity.setRequestedOrientation(
                ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
    }

    @Override
    public final void onStop() {
        super.onStop();
        // Stop following the sensor once the local video is hidden
        mActivity.setRequestedOrientation(
                ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
    }
}

/*
 * Shared base for remote video screens that sets the end-share button and mute icons from
 * mScreenData and turns clicks into service events read from the view tags. onStart lets the
 * screen follow the sensor and onStop fixes it. update swaps in new screen data and reapplies the
 * buttons and icons while the view exists.
 */
package com.talvono.ica.ui.fragments.video;

import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.talvono.contacts.R;
import com.talvono.ica.service.model.event.IcaAppEvent;
import com.talvono.ica.ui.fragments.BaseFragment;
import com.talvono.ica.ui.model.screen.ScreenData;
import com.talvono.ica.ui.model.types.ScreenElementType;
import com.talvono.ica.ui.model.types.ShareElementType;
import com.talvono.ica.ui.util.UiUtils;
import com.talvono.logutil.D2Log;

public abstract class RemoteVideoFragment extends BaseFragment implements View.OnClickListener {

    private final static String TAG = RemoteVideoFragment.class.getSimpleName();

    protected void setupEndButton(View view) {
        // share end button
        ImageButton endShareButton = (ImageButton) view.findViewById(R.id.videoShareEnd);
        // The button is shown and made clickable only when REMOTE_VIDEO_CANCEL is enabled;
        // otherwise it is removed from the layout.
        if (UiUtils.isElementEnabled(mScreenData, ShareElementType.REMOTE_VIDEO_CANCEL)) {
            endShareButton.setVisibility(View.VISIBLE);
            endShareButton.setTag(IcaAppEvent.CMD_BUTTON_REMOTE_VIDEO_SHARE_CANCEL);
            endShareButton.setOnClickListener(this);
        } else {
            endShareButton.setVisibility(View.GONE);
        }
    }

    protected void setAudioVideoMuteIcon(View view) {
        // audio mute
        ImageView imageAudioMute = (ImageView) view.findViewById(R.id.audioMuteImage);
        // Each icon is shown only while its element is on and is hidden otherwise.
        if (UiUtils.isElementOn(mScreenData, ScreenElementType.MUTE)) {
            imageAudioMute.setVisibility(View.VISIBLE);
        } else {
            imageAudioMute.setVisibility(View.GONE);
        }

        // video mute
        ImageView imageVideoMute = (ImageView) view.findViewById(R.id.videoMuteImage);
        if (UiUtils.isElementOn(mScreenData, ScreenElementType.MUTE_VIDEO)) {
            imageVideoMute.setVisibility(View.VISIBLE);
        } else {
            imageVideoMute.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        // Views without a tag give null here and are only logged.
        IcaAppEvent eventType = (IcaAppEvent) view.getTag();

        D2Log.i(TAG, "onClick " + eventType);

        if (null == eventType) {
            D2Log.i(TAG, "invalid eventType");
            return;
        }

        // Disabled to block repeat clicks; update re-enables the remote video view when new screen
        // data arrives.
        view.setEnabled(false);
        mServiceConnector.sendEvent(eventType, "");
    }

    @Override
    public void onStart() {
        super.onStart();
        // Lets the screen rotate with the sensor while the fragment is started, and onStop turns
        // this off again.
        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
    }

    @Override
    public void onStop() {
        super.onStop();
        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
    }

    public void update(ScreenData screenData) {
        mScreenData = screenData;
        // getView is null before the view is created or after it is gone, and then only the new
        // data is stored.
        View view = getView();
        if (view != null) {
            setupEndButton(view);
            setAudioVideoMuteIcon(view);
            // re-enable view
            View v = view.findViewById(R.id.remoteVideo);
            if (v != null) {
                v.setEnabled(true);
            }
        }
    }
}

/*
 * Shows remote video across the full screen width in a 4:3 SurfaceView and hands its Surface to
 * the shared VideoDriver. onCreateView gets the driver. onViewCreated tags the view for clicks,
 * sets its height and registers the surface callback, then uses RemoteVideoFragment to set up the
 * end button and mute icons. When the surface is created it is attached to the driver at index 0
 * with a fixed rotation, and when it is destroyed it is detached from that same index.
 */
package com.talvono.ica.ui.fragments.video;

import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.talvono.contacts.R;
import com.talvono.ica.service.model.event.IcaAppEvent;
import com.talvono.ica.ui.util.VideoDriver;
import com.talvono.logutil.D2Log;

// Full screen remote video view
public final class PreJellyBeanRemoteVideoFragment extends RemoteVideoFragment implements View.OnClickListener {

    private final static String TAG = PreJellyBeanRemoteVideoFragment.class.getSimpleName();

    /**
     * Rotation handed to the driver along with the surface.
     */
    private static final int ROTATION_DEGREES = 90;
    /**
     * Added before the int cast so the height rounds to the nearest pixel instead of truncating.
     */
    private static final float ASPECT_RATIO_ROUND_UP = 0.5f;
    private static final float ASPECT_RATIO_VGA = 0.75f;
    private Surface mRemoteVideoSurface;
    private SurfaceView mRemoteVideo;
    private VideoDriver mVideoDriver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);

        mVideoDriver = VideoDriver.getInstance(null);
        return inflater.inflate(R.layout.remote_video_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        D2Log.i(TAG, "onViewCreated");

        mRemoteVideo = (SurfaceView) view.findViewById(R.id.remoteVideo);
        mRemoteVideo.setTag(IcaAppEvent.UI_REMOTE_VIDEO_CLICK);
        // The tag is what RemoteVideoFragment.onClick reads to choose the event it sends.
        mRemoteVideo.setOnClickListener(this);

        // Runs after mRemoteVideo is assigned, because it reads and replaces that view's layout
        // params.
        setVideoSurfaceOrientation();

        if (mRemoteVideo != null) {
            SurfaceHolder sh = mRemoteVideo.getHolder();
            sh.addCallback(mRemoteSurfaceCallback);
        } else {
            D2Log.e(TAG, "ERROR mRemoteVideo NULL");
        }

        setupEndButton(view);
        setAudioVideoMuteIcon(view);
    }

    private SurfaceHolder.Callback mRemoteSurfaceCallback = new SurfaceHolder.Callback() {
        public void surfaceCreated(SurfaceHolder holder) {
            D2Log.d(TAG, "Remote Video: surfaceCreated-------------\n");
            mRemoteVideoSurface = holder.getSurface();

            // Index 0 is the same one passed to unSetVideoSurface, so attach and detach refer to
            // one slot.
            mVideoDriver.setVideoSurface(mRemoteVideoSurface, 0, ROTATION_DEGREES);
        }

        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            D2Log.d(TAG, "Remote Video: surfaceChanged-------------\n");
            mRemoteVideoSurface = holder.getSurface();
        }

        public void surfaceDestroyed(SurfaceHolder holder) {
            D2Log.d(TAG, "Remote Video: surfaceDone-------------\n");
            // Detached while the surface is still valid, since it cannot be drawn to after this
            // callback returns.
            mVideoDriver.unSetVideoSurface(0);
            mRemoteVideoSurface = null;
        }
    };

    /**
     * Only the height is changed and the width stays as the layout gives it. For a 720 px wide
     * screen the height is 720 / 0.75 = 960, plus 0.5, giving 960.
     */
    private void setVideoSurfaceOrientation() {
        Resources r = getResources();
        DisplayMetrics metrics = r.getDisplayMetrics();
        float width = metrics.widthPixels;
        float height = width / ASPECT_RATIO_VGA;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mRemoteVideo.getLayoutParams();
        // round to the nearest pixel
        params.height = (int) (height + ASPECT_RATIO_ROUND_UP);
        mRemoteVideo.setLayoutParams(params);
    }
}

/*
 * Shows the remote party's video in a TextureView and keeps it rotated and stretched to match both
 * the remote video orientation and the phone's rotation. On view creation, it passes itself to the
 * engine in the created event; it also implements RemoteVideoOrientationListener to receive
 * rotation updates. Each rotation update is stored in mRemoteVideoRotation and applied on the UI
 * thread. setRemoteVideoRotationAndScale is the single place that sets rotation and scale, and it
 * runs on view creation, on configuration change and on every rotation update. Surface
 * availability and destruction are forwarded to the engine; size changes are only logged.
 */
package com.talvono.ica.ui.fragments.video;

import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.talvono.contacts.R;
import com.talvono.ica.ui.videocodecengine.RemoteVideoOrientationListener;
import com.talvono.ica.ui.videocodecengine.VideoCodecEngine;
import com.talvono.ica.ui.videocodecengine.model.VideoEvent;
import com.talvono.ica.ui.videocodecengine.model.VideoEventType;
import com.talvono.ica.ui.videocodecengine.model.VideoSettings;
import com.talvono.logutil.D2Log;

public final class JellyBeanRemoteVideoFragment extends RemoteVideoFragment
        implements View.OnClickListener, RemoteVideoOrientationListener {
    private static final String TAG = "JellyBeanRemoteVideoFragment";
    private TextureView mRemoteVideo;

    /**
     * Fixed stretch factors applied to the whole view, one pair for portrait and one for
     * landscape.
     */
    private static final float REMOTE_PORTRAIT_Y_SCALE = 0.75f;
    private static final float REMOTE_PORTRAIT_X_SCALE = 1.6f;
    private static final float REMOTE_LAND_X_SCALE = 1.0f;
    private static final float REMOTE_LAND_Y_SCALE = 1.4f;

    private VideoCodecEngine mVideoCodecEngine;
    /**
     * The default of 90 until the engine reports a rotation gives a view rotation of 270 degrees.
     */
    private int mRemoteVideoRotation = 90;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        mVideoCodecEngine = VideoCodecEngine.getInstance();
        return inflater
                .inflate(R.layout.remote_video_fragment_jelllybean, container,
                        false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        D2Log.i(TAG, "onViewCreated");
        this.mRemoteVideo = view.findViewById(R.id.remoteVideo);
        // The fragment itself is attached as the event object.
        final VideoEvent videoEvent = new VideoEvent.Builder(
                VideoEventType.UI_REMOTE_TEXTURE_VIEW_CREATED)
                .setObject(this)
                .build();
        mVideoCodecEngine.sendEvent(videoEvent);

        if (null != mRemoteVideo) {
            mRemoteVideo.setSurfaceTextureListener(
                    mRemoteSurfaceTextureListener);
        } else {
            D2Log.e(TAG, "ERROR mRemoteVideo NULL");
        }
        setupEndButton(view);
        setRemoteVideoRotationAndScale();

        setAudioVideoMuteIcon(view);
    }

    @Override
    public void onDestroy() {
        D2Log.w(TAG, "onDestroy()");
        super.onDestroy();
        final VideoEvent videoEvent = new VideoEvent.Builder(
                VideoEventType.UI_REMOTE_TEXTURE_VIEW_DESTROYED)
                .build();
        mVideoCodecEngine.sendEvent(videoEvent);

        mRemoteVideo = null;
        mVideoCodecEngine = null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        D2Log.w(TAG, "onConfigurationChanged: " + newConfig.orientation);
        super.onConfigurationChanged(newConfig);
        // The rotation step reads mActivity for the phone rotation, so it is skipped while no
        // activity is attached.
        if (mActivity != null) {
            setRemoteVideoRotationAndScale();
        }
    }

    /**
     * The rotation is stored at once, so a later configuration change uses it even if the posted
     * update never runs. View changes are posted to the UI thread, and the null check inside
     * covers a fragment destroyed before the runnable runs.
     */
    @Override
    public void onRemoteVideoOrientationChanged(int rotation) {
        D2Log.w(TAG, "onRemoteVideoOrientationChanged: " + rotation);
        mRemoteVideoRotation = rotation;
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mRemoteVideo != null) {
                        setRemoteVideoRotationAndScale();
                    }
                }
            });
        }
    }

    private void setRemoteVideoRotationAndScale() {
        // Counter-rotates the remote rotation: 90 gives 270, and 0 gives 0 because of the modulo.
        int rotation = (360 - mRemoteVideoRotation) % 360;
        mRemoteVideo.setRotation(rotation);
        int phoneRotation = VideoSettings.getPhoneRotation(mActivity);

        float xScale;
        float yScale;

        // Phone rotations of 90 and 270 degrees count as landscape; every other value uses the
        // portrait factors.
        if (phoneRotation == 90 || phoneRotation == 270) { // Landscape
            xScale = REMOTE_LAND_X_SCALE;
            yScale = REMOTE_LAND_Y_SCALE;
        } else { // Portrait.
            yScale = REMOTE_PORTRAIT_Y_SCALE;
            xScale = REMOTE_PORTRAIT_X_SCALE;
        }
        mRemoteVideo.setScaleY(yScale);
        mRemoteVideo.setScaleX(xScale);
    }

    private TextureView.SurfaceTextureListener mRemoteSurfaceTextureListener =
            new TextureView.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture surface,
                                                      int width, int height) {
                    D2Log.w(TAG,
                            "-----------Remote Video: onSurfaceTextureAvailable()"
                                    + "-------------");

                    final VideoEvent videoEvent = new VideoEvent.Builder(
                            VideoEventType.UI_REMOTE_SURFACE_TEXTURE_AVAILABLE)
                            .setObject(surface).build();
                    mVideoCodecEngine.sendEvent(videoEvent);
                }

                @Override
                public boolean onSurfaceTextureDestroyed(
                        SurfaceTexture surface) {
                    D2Log.w(TAG,
                            "-----------Remote Video: onSurfaceTextureDestroyed"
                                    + "()-------------");
                    final VideoEvent videoEvent = new VideoEvent.Builder(
                            VideoEventType.UI_REMOTE_SURFACE_TEXTURE_DESTROYED)
                            .setObject(surface).build();
                    mVideoCodecEngine.sendEvent(videoEvent);
                    // Returning false leaves the release of the SurfaceTexture to the code that
                    // received the destroyed event.
                    return false;
                }

                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture surface,
                                                        int width, int height) {
                    D2Log.w(TAG,
                            "----------Remote Video: "
                                    + "onSurfaceTextureSizeChanged()"
                                    + "-------------\n");
                    D2Log.w(TAG,
                            "onSurfaceTextureSizeChanged() width:" + width
                                    + " height:" + height);
                }

                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                }
            };
}

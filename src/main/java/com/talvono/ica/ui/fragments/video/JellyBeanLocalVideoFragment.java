/*
 * Shows the local camera preview in a TextureView and reports its life cycle to the
 * VideoCodecEngine singleton as VideoEvents: view created, surface available and destroyed,
 * configuration change, view destroyed, camera switch and mute. Sizing happens in two steps.
 * resizeLocalVideo sets the view's layout size from the display size and a scale, remembered in
 * mScale so a configuration change can reapply it. applyLocalVideoScale sets a transform matrix
 * that stretches one axis of the surface toward a 1.33 aspect ratio. The engine reference is taken
 * in onCreateView and cleared in onDestroy, and every event sender depends on it.
 */
package com.talvono.ica.ui.fragments.video;

import android.content.res.Configuration;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.talvono.contacts.R;
import com.talvono.ica.service.model.event.IcaAppEvent;
import com.talvono.ica.ui.model.screen.ScreenData;
import com.talvono.ica.ui.model.types.ScreenElementType;
import com.talvono.ica.ui.model.types.ShareElementType;
import com.talvono.ica.ui.util.UiUtils;
import com.talvono.ica.ui.videocodecengine.VideoCodecEngine;
import com.talvono.ica.ui.videocodecengine.model.VideoEvent;
import com.talvono.ica.ui.videocodecengine.model.VideoEventType;
import com.talvono.ica.ui.videocodecengine.model.VideoSettings;
import com.talvono.logutil.D2Log;

public final class JellyBeanLocalVideoFragment extends LocalVideoFragment
        implements View.OnClickListener {
    private static final String TAG = "JellyBeanLocalVideoFragment";

    private static final int LOCAL_VIDEO_TOP_MARGIN = 30;
    private static final int LOCAL_VIDEO_RIGHT_MARGIN = 14;
    /**
     * Width-to-height ratio of 1.33, close to 4:3, used both for the preview box and for the
     * content stretch.
     */
    private static final float VGA_ASPECT_RATIO = 1.33f;
    /**
     * Scale passed to resizeLocalVideo; PREVIEW_LARGE keeps the full display size, and
     * PREVIEW_SMALL shrinks one side to 23% of the display.
     */
    public static final float PREVIEW_LARGE = 1.0f;
    public static final float PREVIEW_SMALL = 0.23f;

    private TextureView mLocalVideo;
    private VideoCodecEngine mVideoCodecEngine;
    /**
     * Last scale applied, kept so that onConfigurationChanged can resize with the same value.
     */
    private float mScale = 0.23f;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The engine is fetched here because onViewCreated sends its first event right after
        // inflation.
        mVideoCodecEngine = VideoCodecEngine.getInstance();
        return inflater
                .inflate(R.layout.local_video_fragment_jellybean, container,
                        false);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        D2Log.w(TAG, "onConfigurationChanged: " + newConfig.orientation);
        super.onConfigurationChanged(newConfig);
        // Display metrics change with rotation, so the box is recomputed with the stored scale.
        resizeLocalVideo(mScale);
        final VideoEvent videoEvent = new VideoEvent.Builder(
                VideoEventType.UI_LOCAL_CONFIGURATION_CHANGED)
                .build();
        mVideoCodecEngine.sendEvent(videoEvent);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        D2Log.i(TAG, "onViewCreated");
        view.bringToFront();
        this.mLocalVideo = view.findViewById(R.id.localVideo);
        // The base class onClick disables the view and sends this tag; update re-enables the view.
        this.mLocalVideo.setTag(IcaAppEvent.UI_LOCAL_VIDEO_CLICK);
        this.mLocalVideo.setOnClickListener(this);
        final VideoEvent videoEvent = new VideoEvent.Builder(
                VideoEventType.UI_LOCAL_TEXTURE_VIEW_CREATED)
                .build();
        mVideoCodecEngine.sendEvent(videoEvent);

        if (null != this.mLocalVideo) {
            this.mLocalVideo.setSurfaceTextureListener(
                    this.mLocalSurfaceTextureListener);
        } else {
            D2Log.e(TAG, "Error mLocalVideo NULL");
        }

        ImageButton imgButton = view.findViewById(R.id.videoShareEnd);

        // The cancel button appears only when the screen data enables the share cancel element.
        if (UiUtils.isElementEnabled(mScreenData,
                ShareElementType.LOCAL_VIDEO_CANCEL)) {
            imgButton.setVisibility(View.VISIBLE);
            imgButton.setTag(IcaAppEvent.CMD_BUTTON_LOCAL_VIDEO_SHARE_CANCEL);
            imgButton.setOnClickListener(this);
        } else {
            imgButton.setVisibility(View.GONE);
        }

        boolean isLocalVideoPreviewOnShare = UiUtils.isElementEnabled(
                mScreenData, ShareElementType.LOCAL_VIDEO_PREVIEW);
        // Either preview flag gives the small box; otherwise the size from the layout file is kept
        // until update runs.
        if (UiUtils.isElementEnabled(mScreenData,
                ScreenElementType.LOCAL_VIDEO_PREVIEW)
                || isLocalVideoPreviewOnShare) {
            resizeLocalVideo(PREVIEW_SMALL);
        }
    }

    /**
     * Takes the surface size and forms a ratio of the long side over the short side, so it is at
     * least 1 whatever the orientation. The orientation used for the choice is the configuration's
     * on naturally tall devices and the inverse on others. In portrait, 720x1280 gives a ratio of
     * 1.78, which is not below 1.33, so tw = (int)(1280 / 1.33) = 962, and 962 / 720 is about
     * 1.336 while th stays 1.
     */
    private void applyLocalVideoScale(int width, int height) {
        float ratio;
        float sw = width, sh = height;

        // Swap so that sw is the shorter side and sh the longer one.
        if (width > height) {
            sw = height;
            sh = width;
        }
        ratio = sh / sw;
        final int rt = getResources().getConfiguration().orientation;

        int oriantation;
        boolean isNaturallyTall = VideoSettings.isDeviceScreenNaturallyTall();
        if (isNaturallyTall) {
            oriantation = rt;
        } else {
            if (rt == Configuration.ORIENTATION_LANDSCAPE) {
                oriantation = Configuration.ORIENTATION_PORTRAIT;
            } else {
                oriantation = Configuration.ORIENTATION_LANDSCAPE;
            }
        }

        // A factor left at 1 leaves that axis unscaled; each branch below changes only one of the
        // two.
        float tw = 1.0f, th = 1.0f;

        if (Configuration.ORIENTATION_LANDSCAPE == oriantation) {
            if (ratio < VGA_ASPECT_RATIO) {
                // The int cast drops the fraction before the ratio is taken; for example, height
                // 300 gives 399, and tw is 399 divided by width.
                tw = (int) (height * VGA_ASPECT_RATIO);
                tw = tw / width;
            } else {
                // For example, in landscape with width 400 and height 300, the ratio is 1.333.
                // That is not below 1.33, so th = (int)(400 / 1.33) = 300, and 300 / 300 = 1,
                // leaving the content unchanged.
                float temp = width / VGA_ASPECT_RATIO;
                th = (int) temp;
                th = th / height;
            }
        } else {
            if (ratio < VGA_ASPECT_RATIO) {
                float temp = width * VGA_ASPECT_RATIO;
                th = (int) temp;
                th = th / height;
            } else {
                tw = (int) (height / VGA_ASPECT_RATIO);
                tw = tw / width;
            }
        }
        // setScale scales about the origin, so the stretched content grows toward the right or
        // bottom edge of the view.
        Matrix matrix = new Matrix();
        matrix.setScale(tw, th);
        mLocalVideo.setTransform(matrix);
    }

    /**
     * Sets the view's layout size from the display size, and stores scale in mScale first. The
     * isAdded check is needed because getResources requires an attached fragment. On a naturally
     * tall device in portrait, with a 1080-pixel-wide display and a scale of 0.23, newW = 248.4
     * and newH = 248.4 × 1.33 = 330.4, rounded to 248x330. On devices that are not naturally tall,
     * the other side is divided by 1.33 instead of multiplied.
     */
    private void resizeLocalVideo(float scale) {
        if (!isAdded()) {
            return;
        }
        mScale = scale;
        int deviceOrientation =
                getResources().getConfiguration().orientation;
        float newW = getResources().getDisplayMetrics().widthPixels;
        float newH = getResources().getDisplayMetrics().heightPixels;

        boolean isNaturallyTall = VideoSettings.isDeviceScreenNaturallyTall();

        if (isNaturallyTall) {
            if (Configuration.ORIENTATION_LANDSCAPE == deviceOrientation) {
                // The exact float comparison works because mScale only ever takes one of the two
                // constants here.
                if (mScale != PREVIEW_LARGE) {
                    newH = newH * scale;
                    newW = newH * VGA_ASPECT_RATIO;
                }
            } else {
                if (mScale != PREVIEW_LARGE) {
                    newW = newW * scale;
                    newH = newW * VGA_ASPECT_RATIO;
                }
            }
        } else {
            if (Configuration.ORIENTATION_LANDSCAPE == deviceOrientation) {
                if (mScale != PREVIEW_LARGE) {
                    newH = newH * scale;
                    newW = newH / VGA_ASPECT_RATIO;
                }
            } else {
                if (mScale != PREVIEW_LARGE) {
                    newW = newW * scale;
                    newH = newW / VGA_ASPECT_RATIO;
                }
            }
        }

        D2Log.e(TAG, "resizeLocalVideo: "
                + newH + "|" + newW + "|" + mScale);
        // The cast requires the TextureView's parent in the layout to be a RelativeLayout.
        RelativeLayout.LayoutParams relParams =
                (RelativeLayout.LayoutParams) this.mLocalVideo
                        .getLayoutParams();
        relParams.height = Math.round(newH);
        relParams.width = Math.round(newW);
        this.mLocalVideo.setLayoutParams(relParams);
    }

    @Override
    public void onDestroy() {
        D2Log.w(TAG, "onDestroy()");
        super.onDestroy();
        // The destroyed event is sent while the engine reference is still set; it is cleared just
        // below.
        final VideoEvent videoEvent = new VideoEvent.Builder(
                VideoEventType.UI_LOCAL_TEXTURE_VIEW_DESTROYED)
                .build();
        mVideoCodecEngine.sendEvent(videoEvent);

        mLocalVideo = null;
        mVideoCodecEngine = null;
    }

    /**
     * Stores the new screen data, then picks the small box if either preview flag is on and the
     * large box otherwise. It also re-enables the view that onClick disabled.
     */
    @Override
    public void update(ScreenData screenData) {
        this.mScreenData = screenData;
        boolean isLocalVideoPreviewOnShare =
                UiUtils.isElementEnabled(mScreenData,
                        ShareElementType.LOCAL_VIDEO_PREVIEW);
        if (UiUtils.isElementEnabled(mScreenData,
                ScreenElementType.LOCAL_VIDEO_PREVIEW)
                || isLocalVideoPreviewOnShare) {
            resizeLocalVideo(PREVIEW_SMALL);
        } else {
            resizeLocalVideo(PREVIEW_LARGE);
        }
        if (null != this.mLocalVideo) {
            this.mLocalVideo.setEnabled(true);
        }
    }

    @Override
    public void switchCamera() {
        // The switch is sent only once the surface exists, because the event carries the view's
        // SurfaceTexture for the engine to draw into.
        if (this.mLocalVideo.isAvailable()) {
            final VideoEvent videoEvent = new VideoEvent.Builder(
                    VideoEventType.UI_SWITH_CAMERA)
                    .setObject(this.mLocalVideo.getSurfaceTexture())
                    .build();
            mVideoCodecEngine.sendEvent(videoEvent);
        }
    }

    /**
     * Sends only the mute or unmute event type, with no object attached.
     */
    @Override
    public void muteVideo(boolean mute) {
        D2Log.d(TAG, "muteVideo: shouldMute:" + mute);
        VideoEventType type;
        if (mute) {
            type = VideoEventType.UI_MUTE_VIDEO;
        } else {
            type = VideoEventType.UI_UNMUTE_VIDEO;
        }
        final VideoEvent videoEvent = new VideoEvent.Builder(type)
                .build();
        mVideoCodecEngine.sendEvent(videoEvent);
    }

    /**
     * Forwards surface life cycle to the engine. On availability and on every size change, the
     * content transform is reapplied for the new surface size before the engine gets the surface.
     */
    private TextureView.SurfaceTextureListener mLocalSurfaceTextureListener =
            new TextureView.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture surface,
                                                      int width, int height) {
                    D2Log.w(TAG,
                            "-----------Local Video: onSurfaceTextureAvailable()"
                                    + "-------------");
                    applyLocalVideoScale(width, height);
                    final VideoEvent videoEvent = new VideoEvent.Builder(
                            VideoEventType.UI_LOCAL_SURFACE_TEXTURE_AVAILABLE)
                            .setObject(surface).build();
                    mVideoCodecEngine.sendEvent(videoEvent);
                }

                @Override
                public boolean onSurfaceTextureDestroyed(
                        SurfaceTexture surface) {
                    D2Log.w(TAG,
                            "-----------Local Video: onSurfaceTextureDestroyed"
                                    + "()-------------");
                    final VideoEvent videoEvent = new VideoEvent.Builder(
                            VideoEventType.UI_LOCAL_SURFACE_TEXTURE_DESTROYED)
                            .setObject(surface).build();
                    mVideoCodecEngine.sendEvent(videoEvent);
                    // Returning false tells TextureView not to release the SurfaceTexture itself,
                    // leaving its release to whoever holds it after the destroyed event.
                    return false;
                }

                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture surface,
                                                        int width, int height) {
                    D2Log.w(TAG,
                            "----------Local Video: "
                                    + "onSurfaceTextureSizeChanged()"
                                    + "-------------\n");
                    D2Log.w(TAG,
                            "onSurfaceTextureSizeChanged() width:" + width
                                    + " height:" + height);
                    applyLocalVideoScale(width, height);
                }

                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                }
            };
}

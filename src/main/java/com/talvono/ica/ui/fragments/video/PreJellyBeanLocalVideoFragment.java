/*
 * Shows the camera preview in a SurfaceView and drives the shared VideoDriver from that surface's
 * lifecycle. onCreateView fetches the driver, and onViewCreated reads the bitrate and camera id
 * from preferences, wires the view and sizes it from the screen data. The SurfaceHolder callback
 * starts or restarts the preview when the surface appears and stops it when the surface goes away,
 * with mCameraStarted and mResumeCameraPreview choosing between the two start calls. update
 * resizes the preview for new screen data, and switchCamera flips between the front and back
 * cameras and restarts the preview on the current surface.
 */
package com.talvono.ica.ui.fragments.video;

import android.content.res.Resources;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;

import com.talvono.contacts.R;
import com.talvono.ica.service.model.event.IcaAppEvent;
import com.talvono.ica.ui.model.screen.ScreenData;
import com.talvono.ica.ui.model.screen.ShareData;
import com.talvono.ica.ui.model.types.ScreenElementType;
import com.talvono.ica.ui.model.types.ShareElementType;
import com.talvono.ica.ui.model.types.ShareType;
import com.talvono.ica.ui.util.UiUtils;
import com.talvono.ica.ui.util.VideoConstants;
import com.talvono.ica.ui.util.VideoDriver;
import com.talvono.logutil.D2Log;
import com.talvono.shared.utils.VideoPreferenceUtils;

// Local video view
public class PreJellyBeanLocalVideoFragment extends LocalVideoFragment implements View.OnClickListener {

    private final static String TAG = PreJellyBeanLocalVideoFragment.class.getSimpleName();

    private Surface mLocalVideoSurface;
    /**
     * Passed as the rotation on every startPreview and restartPreview call.
     */
    private int mRotationDegrees = 90;
    private VideoDriver mVideoDriver;
    private SurfaceView mLocalVideo;
    /**
     * Resolution key that VideoConstants turns into the preview width and height; set in
     * onViewCreated.
     */
    private int mResolution;

    // To avoid unnecessary layout phase
    private float mScale = 0.0f;

    /**
     * Width-to-height ratio of the preview, so the height is the width divided by 0.75 (4:3).
     */
    private static final float VGA_ASPECT_RATIO = 0.75f;

    /**
     * Fraction of the screen width the preview takes when shrunk; SHARE_FULL_SCALE gives the full
     * width.
     */
    private static final float SHARE_PREVIEW_FRACTION = 0.25f;
    private static final float SHARE_FULL_SCALE = 1.0f;
    private static final float HALF = 0.5f;

    // When set, surfaceCreated restarts the camera preview instead of starting it
    private boolean mResumeCameraPreview = false;
    /**
     * Set after the first preview start and never cleared here, so a surface recreated later goes
     * through restartPreview.
     */
    private boolean mCameraStarted = false;

    private int mBitrate;
    /**
     * Compared against the CameraInfo facing constants in switchCamera, so it holds a facing value
     * rather than a device index.
     */
    private int mCameraId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Fetched before the view exists so the surface callbacks registered in onViewCreated can
        // use it.
        mVideoDriver = VideoDriver.getInstance(null);

        return inflater.inflate(R.layout.local_video_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        D2Log.i(TAG, "onViewCreated");

        FragmentActivity context = getActivity();

        // Only the key is set here; the pixel size comes from VideoConstants when the surface is
        // created.
        mResolution = 8;
        mBitrate = VideoPreferenceUtils.getVideoMaxSendBitrate(context);
        mCameraId = VideoPreferenceUtils.getDefaultCameraId(context);

        setupLocalVideoView(view);

        ImageButton endShareButton = (ImageButton) view.findViewById(R.id.videoShareEnd);
        ShareData shareData = mScreenData.getShareData();
        // A share counts as active only when share data exists and its type is not IDLE; a null
        // getShareData() takes the no-share branch.
        if ((shareData != null) && (ShareType.IDLE != shareData.getShareType())) {
            endShareButton.setVisibility(View.VISIBLE);
            endShareButton.setTag(IcaAppEvent.CMD_BUTTON_LOCAL_VIDEO_SHARE_CANCEL);
            endShareButton.setOnClickListener(this);

            // local video preview shrunk
            if (UiUtils.isElementEnabled(mScreenData, ShareElementType.LOCAL_VIDEO_PREVIEW)) {
                setVideoSurfaceScale(SHARE_PREVIEW_FRACTION);
            } else { // local video preview full screen
                setVideoSurfaceScale(SHARE_FULL_SCALE);
            }

            // Clicks on the preview are turned off while a share is active.
            mLocalVideo.setOnClickListener(null);
        } else {
            endShareButton.setVisibility(View.GONE);

            // local video preview shrunk
            if (UiUtils.isElementEnabled(mScreenData, ScreenElementType.LOCAL_VIDEO_PREVIEW)) {
                setVideoSurfaceScale(SHARE_PREVIEW_FRACTION);
            } else { // local video preview full screen
                setVideoSurfaceScale(SHARE_FULL_SCALE);
            }
        }
    }

    private void setupLocalVideoView(View view) {
        D2Log.w(TAG, "setupLocalVideoView");

        mLocalVideo = (SurfaceView) view.findViewById(R.id.localVideo);
        // Places this surface above other media surfaces in the window, such as the remote video,
        // so the preview stays visible on top.
        mLocalVideo.setZOrderMediaOverlay(true);
        mLocalVideo.setTag(IcaAppEvent.UI_LOCAL_VIDEO_CLICK);
        mLocalVideo.setOnClickListener(this);
        // mLocalVideo has already been used above, so this check only chooses between registering
        // the callback and logging.
        if (mLocalVideo != null) {
            SurfaceHolder holder = mLocalVideo.getHolder();
            // Push buffers are what camera preview needs on older platform versions; newer
            // versions ignore this setting.
            holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            // From here on the preview's start and stop follow the surface, not the fragment
            // lifecycle.
            holder.addCallback(mLocalSurfaceCallback);
        } else {
            D2Log.e(TAG, "Error mLocalVideo NULL");
        }
    }

    @Override
    public void onDestroy() {
        D2Log.w(TAG, "onDestroy()");
        super.onDestroy();
    }

    /**
     * Keeps mLocalVideoSurface in step with the holder and starts or stops the preview as the
     * surface appears and goes away.
     */
    private SurfaceHolder.Callback mLocalSurfaceCallback = new SurfaceHolder.Callback() {
        public void surfaceCreated(SurfaceHolder holder) {
            D2Log.w(TAG, "-----------surfaceCreated()-------------");

            mLocalVideoSurface = holder.getSurface();
            int width = VideoConstants.getResolutionWidth(mResolution);
            int height = VideoConstants.getResolutionHeight(mResolution);

            // Both branches mark the camera as started, and this one also clears the resume flag,
            // so one restart request is used only once.
            if (mResumeCameraPreview || mCameraStarted) {
                D2Log.w(TAG, "resumePreview\n");
                mVideoDriver.restartPreview(mCameraId, mLocalVideoSurface, width, height, mRotationDegrees, mBitrate);
                mResumeCameraPreview = false;
                mCameraStarted = true;
            } else {
                D2Log.w(TAG, "startPreview\n");
                mVideoDriver.startPreview(mCameraId, mLocalVideoSurface, width, height, mRotationDegrees, mBitrate);
                mCameraStarted = true;
            }
        }

        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            D2Log.w(TAG, "----------surfaceChanged()-------------\n");
            D2Log.w(TAG, "surfaceChanged() format:" + format + " width:" + width + " height:" + height);
            // Only the surface reference is refreshed; the preview keeps the size it was started
            // with.
            mLocalVideoSurface = holder.getSurface();

        }

        public void surfaceDestroyed(SurfaceHolder holder) {
            D2Log.w(TAG, "------------surfaceDestroyed()-------------\n");
            // The preview is stopped here while the surface is still valid, since the surface
            // cannot be used after this callback returns.
            mVideoDriver.stopPreview();
            mLocalVideoSurface = null;
        }
    };

    @Override
    public void switchCamera() {
        D2Log.w(TAG, "switchCamera");

        // Any id other than front becomes front, so front (1) goes to back (0) and back (0) goes
        // to front (1).
        if(mCameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            mCameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
        }else {
            mCameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
        }

        int width = VideoConstants.getResolutionWidth(mResolution);
        int height = VideoConstants.getResolutionHeight(mResolution);
        // The preview is restarted on whatever surface is current, using the same size, rotation
        // and bitrate as surfaceCreated.
        mVideoDriver.restartPreview(mCameraId, mLocalVideoSurface, width, height, mRotationDegrees, mBitrate);
    }

    /**
     * Sizes the preview to a fraction of the screen width at 4:3. mScale starts at 0, so the first
     * call with 0.25 or 1.0 always lays out, and repeating the same scale returns early. It also
     * returns early when the fragment is not added, because getResources needs an attached
     * fragment.
     */
    private void setVideoSurfaceScale(float scale) {
        // check if UI update needed
        if ((mScale == scale) || (false == isAdded())) {
            return;
        }

        mScale = scale;

        Resources resource = getResources();
        DisplayMetrics metrics = resource.getDisplayMetrics();
        // For a 1080 px wide screen at 0.25 this gives 270 px; at 1.0 it gives 1080 px.
        float width = metrics.widthPixels * scale;

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mLocalVideo.getLayoutParams();
        // Adding 0.5 before the int cast rounds to the nearest pixel: 270 / 0.75 = 360.0, so 360;
        // 1080 / 0.75 = 1440.0, so 1440.
        params.height = (int) (width / VGA_ASPECT_RATIO + HALF);
        params.width = Math.round(width);
        mLocalVideo.setLayoutParams(params);
    }

    @Override
    public void update(ScreenData screenData) {
        // Same size rules as onViewCreated, but the end-share button and click listener are left
        // as they were.
        mScreenData = screenData;
        // As in onViewCreated, a null getShareData() is treated as no active share.
        ShareData shareData = mScreenData.getShareData();
        if ((shareData != null) && (ShareType.IDLE != shareData.getShareType())) {
            // local video preview shrunk
            if (UiUtils.isElementEnabled(mScreenData, ShareElementType.LOCAL_VIDEO_PREVIEW)) {
                setVideoSurfaceScale(SHARE_PREVIEW_FRACTION);
            } else { // local video preview full screen
                setVideoSurfaceScale(SHARE_FULL_SCALE);
            }
        } else {
            // local video preview shrunk
            if (UiUtils.isElementEnabled(mScreenData, ScreenElementType.LOCAL_VIDEO_PREVIEW)) {
                setVideoSurfaceScale(SHARE_PREVIEW_FRACTION);
            } else { // local video preview full screen
                setVideoSurfaceScale(SHARE_FULL_SCALE);
            }
        }

        // The preview view is switched back on whenever new screen data arrives.
        if (mLocalVideo != null) {
            mLocalVideo.setEnabled(true);
        }
    }

    @Override
    public void muteVideo(boolean mute) {
    }
}

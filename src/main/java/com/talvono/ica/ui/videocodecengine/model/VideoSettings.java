/*
 * Builds the video configuration from stored video preferences and device model checks.
 * getVideoSettings is the only way to get an instance: the private constructor fixes the camera
 * preview format and picks an encoder color format, then the factory fills bitrates, camera
 * support and frame rates, camera choice, resolution and I-frame interval from the preference
 * Bundle. Class-wide defaults such as bytes per pixel, frame rate and MIME type live in public
 * static fields shared by all instances. Static helpers map the device model and display rotation
 * to values the codec code uses.
 */
package com.talvono.ica.ui.videocodecengine.model;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.Surface;
import android.view.WindowManager;

import com.talvono.contacts.R;
import com.talvono.shared.utils.VideoPreferenceUtils;

public final class VideoSettings {
    public static final String TAG = VideoSettings.class.getSimpleName();

    public static final int ENCODER_PRIORITY = -8;
    public static final int DECODER_PRIORITY = -19;

    public static final int ONE_THOUSAND = 1000;
    private static final String H264_MIME_TYPE = "video/avc";
    private static final float DEFAULT_BYTES_PER_PIXEL = 1.5f;
    private static final int DEFAULT_ENCODER_FRAME_RATE = 10;

    /**
     * These are mutable statics, so a change applies to every VideoSettings, including
     * getCameraBufferSize on instances that already exist.
     */
    public static float bytesPerPixel = DEFAULT_BYTES_PER_PIXEL;
    public static int encoderFrameRate = DEFAULT_ENCODER_FRAME_RATE;
    public static String codecMimeType = H264_MIME_TYPE;
    public static int decoderVideoScaleMode = MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING;

    private static final int VGA_WIDTH = 640;
    private static final int VGA_HEIGHT = 480;
    private static final int QCIF_WIDTH = 176;
    private static final int QCIF_HEIGHT = 144;

    public boolean frontCameraSupported;
    public boolean backCameraSupported;

    public int resolutionWidth;
    public int resolutionHeight;
    public int[] backCameraFps;
    public int[] frontCameraFps;
    public int maxSendBitrateBps;
    public int maxReceiveBitrateBps;
    public int encoderIFrameInterval;
    public int cameraId;
    public int encoderColorFormat;
    public int cameraPreviewFormat;

    public static final int ROTATION_0 = 0;
    public static final int ROTATION_90 = 90;
    public static final int ROTATION_180 = 180;
    public static final int ROTATION_270 = 270;
    public static final int ROTATION_360 = 360;

    private VideoSettings() {
        cameraPreviewFormat = ImageFormat.NV21;
        encoderColorFormat = getEncoderColorFormatForPhoneModel();
    }

    public static int getEncoderColorFormatForPhoneModel() {
        // Picks the format by exact match of Build.MODEL against fixed model strings; any model
        // not listed gets the semi-planar YUV 4:2:0 format.
        if ((Build.MODEL).equals("Galaxy Nexus")) {
            return MediaCodecInfo.CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar;
        } else if ((Build.MODEL).equals("ceres") || (Build.MODEL).equals("ardbeg")) {
            return MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar;
        } else {
            return MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
        }
    }
    public static boolean isDeviceScreenNaturallyTall() {
        // Only one model string is treated as naturally wide; every other device is taken to be
        // tall.
        if ((Build.MODEL).equals("ardbeg")) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Maps the display rotation to degrees, taking the device's natural orientation into account.
     */
    public static int getPhoneRotation(Context context) {
        int rotation = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getRotation();
        // On the naturally wide model the values swap in pairs: Surface.ROTATION_0 gives 90 and
        // ROTATION_90 gives 0, while ROTATION_180 gives 270 and ROTATION_270 gives 180.
        if (isDeviceScreenNaturallyTall()) {
            switch (rotation) {
                case Surface.ROTATION_0:
                    return ROTATION_0; // 0
                case Surface.ROTATION_90:
                    return ROTATION_90; // 90
                case Surface.ROTATION_180:
                    return ROTATION_180;// 180
                case Surface.ROTATION_270:
                    return ROTATION_270;// 270
            }
        } else {
            switch (rotation) {
                case Surface.ROTATION_0:
                    return ROTATION_90; // 90
                case Surface.ROTATION_90:
                    return ROTATION_0; // 0
                case Surface.ROTATION_180:
                    return ROTATION_270;// 270
                case Surface.ROTATION_270:
                    return ROTATION_180;// 180
            }
        }
        // Unknown rotation: default to ROTATION_0
        return ROTATION_0;
    }

    public int[] getCameraFps() {
        // Returns null when neither frame rate key was present, because cameraId then falls back
        // to the back camera, whose array was never set.
        return cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT ? frontCameraFps : backCameraFps;
    }

    public int getCameraBufferSize() {
        // Matches the 12 bits per pixel of NV21 at the default 1.5: for VGA, 640 * 480 * 1.5 gives
        // 460800 bytes, truncated to int.
        return (int) (resolutionHeight * resolutionWidth * bytesPerPixel);
    }

    public static VideoSettings getVideoSettings(Context context) {
        VideoSettings videoSettings = new VideoSettings();

        Bundle videoConfig = VideoPreferenceUtils.getVideoPreferences(context);

        // Bundle.getInt returns 0 for a missing key, so absent bitrate or I-frame interval
        // preferences become 0.
        videoSettings.maxSendBitrateBps = videoConfig
                .getInt(context.getString(R.string.video_pref_key_send_bitrate));
        videoSettings.maxReceiveBitrateBps = videoConfig
                .getInt(context.getString(R.string.video_pref_key_receive_bitrate));

        String frontCameraFpsKey = context.getString(R.string.video_pref_key_front_camera_fps);
        // A camera counts as supported only when its frame rate key is present in the preferences.
        if (videoConfig.containsKey(frontCameraFpsKey)) {
            videoSettings.frontCameraSupported = true;
            videoSettings.frontCameraFps = videoConfig.getIntArray(frontCameraFpsKey);
        } else {
            videoSettings.frontCameraSupported = false;
        }

        String backCameraFpsKey = context.getString(R.string.video_pref_key_back_camera_fps);
        if (videoConfig.containsKey(backCameraFpsKey)) {
            videoSettings.backCameraSupported = true;
            videoSettings.backCameraFps = videoConfig.getIntArray(backCameraFpsKey);
        } else {
            videoSettings.backCameraSupported = false;
        }

        // The front camera is chosen whenever it is supported.
        videoSettings.cameraId =
                videoSettings.frontCameraSupported ? Camera.CameraInfo.CAMERA_FACING_FRONT
                        : Camera.CameraInfo.CAMERA_FACING_BACK;

        String resolution =
                videoConfig.getString(context.getString(R.string.video_pref_key_resolution));

        // Any unrecognized or missing resolution string falls through to VGA, 640x480.
        if (context.getString(R.string.video_pref_lp_resolution_qcif).equals(resolution)) {
            videoSettings.resolutionWidth = QCIF_WIDTH;
            videoSettings.resolutionHeight = QCIF_HEIGHT;
        } else if (context.getString(R.string.video_pref_lp_resolution_qvga).equals(resolution)) {
            videoSettings.resolutionWidth = 320;
            videoSettings.resolutionHeight = 240;
        } else {
            videoSettings.resolutionWidth = VGA_WIDTH;
            videoSettings.resolutionHeight = VGA_HEIGHT;
        }

        videoSettings.encoderIFrameInterval =
                videoConfig.getInt(context.getString(R.string.video_pref_key_i_frame_interval));

        return videoSettings;
    }
}

/*
 * Reads and writes video call settings kept in one SharedPreferences file, combining stored values
 * with defaults from string resources. initVideoPreference seeds the file on first use, including
 * per-camera frame-rate ranges that it reads by briefly opening the camera. The getters read the
 * same keys back, turning stored strings into numbers, and fall back to the resource defaults when
 * a key is absent. getAvpfOptions and shouldToastUponTMMBRReceive depend on the feedback flag read
 * by shouldUseRtpAvpf. getDefaultCameraId depends on which fps key the initialiser wrote.
 */
package com.talvono.shared.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.Bundle;
import android.text.TextUtils;

import com.talvono.shared.R;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Handle video preference stuff, some in shared pref others are hard coded
 */
public final class VideoPreferenceUtils {

    private VideoPreferenceUtils() {
    }

    private static final int ONE_KILO_BIT = 1000;

    /**
     * Seeding runs only when the feedback-enable key is absent. If that key exists but others are
     * missing, nothing is written and the getters fall back to resource defaults instead.
     */
    public static void initVideoPreference(Context context) {
        SharedPreferences preferences =
                context.getSharedPreferences(context.getString(R.string.video_preferences_file),
                        Context.MODE_MULTI_PROCESS);
        if (!preferences.contains(context.getString(R.string.video_pref_key_enable_rtcp_feedback))) {
            SharedPreferences.Editor editor = preferences.edit();

            editor.putBoolean(context.getString(R.string.video_pref_key_enable_rtcp_feedback),
                    Boolean.parseBoolean(
                            context.getString(R.string.video_pref_cbp_enable_rtcp_feedback_default)));

            // These five defaults must match the set built in getAvpfOptions, which serves as the
            // fallback when the stored set is missing.
            Set<String> avpfDefaultValues = new HashSet<>();
            avpfDefaultValues.add(context.getString(R.string.video_pref_mslp_avpf_gnack_value));
            avpfDefaultValues.add(context.getString(R.string.video_pref_mslp_avpf_pli_value));
            avpfDefaultValues.add(context.getString(R.string.video_pref_mslp_avpf_fir_value));
            avpfDefaultValues.add(context.getString(R.string.video_pref_mslp_avpf_tmmbr_value));
            avpfDefaultValues.add(
                    context.getString(R.string.video_pref_mslp_avpf_tmmbr_toast_value));
            editor.putStringSet(context.getString(R.string.video_pref_key_avpf_options),
                    avpfDefaultValues);

            // Bitrates and interval are stored as strings and later parsed with Integer.parseInt,
            // so the resource defaults must be plain integers.
            editor.putString(context.getString(R.string.video_pref_key_send_bitrate),
                    context.getString(R.string.video_pref_etp_send_bitrate_default));

            editor.putString(context.getString(R.string.video_pref_key_receive_bitrate),
                    context.getString(R.string.video_pref_etp_receive_bitrate_default));

            editor.putString(context.getString(R.string.video_pref_key_i_frame_interval),
                    context.getString(R.string.video_pref_etp_i_frame_interval_default));

            editor.putString(context.getString(R.string.video_pref_key_resolution),
                    context.getString(R.string.video_pref_lp_resolution_default));

            // With zero cameras, no fps key is written, and getDefaultCameraId then returns the
            // back-facing value.
            int cameraNum = Camera.getNumberOfCameras();
            // For a single camera, id 0 is probed and its facing picks the key. A lone front
            // camera is therefore stored under the front key.
            if (1 == cameraNum) {
                Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                Camera.getCameraInfo(0, cameraInfo);
                String key = context.getString(
                        Camera.CameraInfo.CAMERA_FACING_FRONT == cameraInfo.facing
                                ? R.string.video_pref_key_front_camera_fps
                                : R.string.video_pref_key_back_camera_fps);
                editor.putString(key, getSupportedCameraFpsRangeById(0)[0].toString());
            } else if (1 < cameraNum) {
                // The facing constants are passed as ids, so id 0 is written under the back key
                // and id 1 under the front key.
                initCameraFpsPreferenceById(editor, context, Camera.CameraInfo.CAMERA_FACING_BACK);
                initCameraFpsPreferenceById(editor, context, Camera.CameraInfo.CAMERA_FACING_FRONT);
            }

            // commit writes synchronously, so the seeded values are in place before this method
            // returns.
            editor.commit();
        }
    }

    private static void initCameraFpsPreferenceById(SharedPreferences.Editor editor,
            Context context, int cameraId) {
        String key;

        if (Camera.CameraInfo.CAMERA_FACING_FRONT == cameraId) {
            key = context.getString(R.string.video_pref_key_front_camera_fps);
        } else {
            key = context.getString(R.string.video_pref_key_back_camera_fps);
        }

        // Only the first range the camera reports is stored. An empty list makes index 0 throw.
        CharSequence fpsRange = getSupportedCameraFpsRangeById(cameraId)[0];

        editor.putString(key, fpsRange.toString());
    }

    /**
     * Each range is rendered with Arrays.toString, e.g. {15000, 30000} becomes "[15000, 30000]",
     * in the order the camera reports them. intArayFromString reverses this format.
     */
    public static CharSequence[] getSupportedCameraFpsRangeById(int cameraId) {
        List<int[]> listSupportedFpsRange = getSupportedNumericCameraFpsRangeById(cameraId);

        CharSequence[] cs = new CharSequence[listSupportedFpsRange.size()];
        for (int i = 0; i < listSupportedFpsRange.size(); ++i) {
            cs[i] = Arrays.toString(listSupportedFpsRange.get(i));
        }

        return cs;
    }

    private static List<int[]> getSupportedNumericCameraFpsRangeById(int cameraId) {
        // Camera.open throws if the camera is in use, so this must not run while another part of
        // the app holds it. The camera is released before the list is returned.
        Camera camera = Camera.open(cameraId);
        Camera.Parameters parameters = camera.getParameters();

        //List[int[0] : FpsMin, int[1]: FpsMax, ...]
        List<int[]> listSupportedFpsRange = parameters.getSupportedPreviewFpsRange();
        camera.release();
        return listSupportedFpsRange;
    }

    /**
     * Builds a Bundle keyed by the preference keys themselves. Both bitrates are multiplied by
     * 1000 (stored "512" gives 512000), while the interval and resolution are passed through
     * unchanged.
     */
    public static Bundle getVideoPreferences(Context context) {
        Bundle preferences = new Bundle();
        SharedPreferences videoSharedPreference =
                context.getSharedPreferences(context.getString(R.string.video_preferences_file),
                        Context.MODE_MULTI_PROCESS);

        String key = context.getString(R.string.video_pref_key_send_bitrate);
        int maxSndBitRate = 1000 * Integer.parseInt(videoSharedPreference.getString(key,
                context.getString(R.string.video_pref_etp_send_bitrate_default)));
        preferences.putInt(key, maxSndBitRate);

        key = context.getString(R.string.video_pref_key_receive_bitrate);
        int maxRecvBitRate = 1000 * Integer.parseInt(videoSharedPreference.getString(key,
                context.getString(R.string.video_pref_etp_receive_bitrate_default)));
        preferences.putInt(key, maxRecvBitRate);

        key = context.getString(R.string.video_pref_key_i_frame_interval);
        int iFrameInterval = Integer.parseInt(videoSharedPreference.getString(key,
                context.getString(R.string.video_pref_etp_i_frame_interval_default)));
        preferences.putInt(key, iFrameInterval);

        key = context.getString(R.string.video_pref_key_resolution);
        String resolution = videoSharedPreference.getString(key,
                context.getString(R.string.video_pref_lp_resolution_default));
        preferences.putString(key, resolution);

        key = context.getString(R.string.video_pref_key_front_camera_fps);
        if (videoSharedPreference.contains(key)) {
            // An fps key that is present but empty is skipped, so the Bundle holds no array for
            // it.
            String fpsRange = videoSharedPreference.getString(key, "");
            if (!TextUtils.isEmpty(fpsRange)) {
                preferences.putIntArray(key, intArayFromString(fpsRange));
            }
        }

        key = context.getString(R.string.video_pref_key_back_camera_fps);
        if (videoSharedPreference.contains(key)) {
            String fpsRange = videoSharedPreference.getString(key, "");
            if (!TextUtils.isEmpty(fpsRange)) {
                preferences.putIntArray(key, intArayFromString(fpsRange));
            }
        }

        return preferences;
    }

    /**
     * Expects the exact Arrays.toString layout: "[15000, 30000]" loses its brackets, splits on
     * comma-space into "15000" and "30000", and parses to {15000, 30000}. Any other separator
     * makes parseInt throw.
     */
    private static int[] intArayFromString(String fpsRange) {
        fpsRange = fpsRange.replace("[", "");
        fpsRange = fpsRange.replace("]", "");
        String[] stringSeperate = fpsRange.split(", ");
        int[] intSeperate = new int[stringSeperate.length];
        for (int i = 0; i < intSeperate.length; ++i) {
            intSeperate[i] = Integer.parseInt(stringSeperate[i]);
        }
        return intSeperate;
    }

    /**
     * Boolean.parseBoolean yields true only for "true", ignoring case, so any other resource text
     * makes the default false.
     */
    public static boolean shouldUseRtpAvpf(Context context) {
        SharedPreferences videoSharedPreference =
                context.getSharedPreferences(context.getString(R.string.video_preferences_file),
                        Context.MODE_MULTI_PROCESS);
        return videoSharedPreference.getBoolean(
                context.getString(R.string.video_pref_key_enable_rtcp_feedback), Boolean.parseBoolean(
                        context.getString(R.string.video_pref_cbp_enable_rtcp_feedback_default)));
    }

    /**
     * Always false when feedback is disabled, because getAvpfOptions then returns an empty set.
     */
    public static boolean shouldToastUponTMMBRReceive(Context context) {
        return getAvpfOptions(context).contains(
                context.getString(R.string.video_pref_mslp_avpf_tmmbr_toast_value));
    }

    /**
     * When feedback is off, returns a fresh empty set. Otherwise it returns the stored set, or the
     * five defaults if none is stored. Per Android's rules, a set returned by getStringSet must
     * not be modified.
     */
    public static Set<String> getAvpfOptions(Context context) {
        Set<String> defaultAvpfOptions = new HashSet<>();
        if (shouldUseRtpAvpf(context)) {
            SharedPreferences videoSharedPreference =
                    context.getSharedPreferences(context.getString(R.string.video_preferences_file),
                            Context.MODE_MULTI_PROCESS);
            String key = context.getString(R.string.video_pref_key_avpf_options);

            Set<String> avpfDefaultValues = new HashSet<>();
            avpfDefaultValues.add(context.getString(R.string.video_pref_mslp_avpf_gnack_value));
            avpfDefaultValues.add(context.getString(R.string.video_pref_mslp_avpf_pli_value));
            avpfDefaultValues.add(context.getString(R.string.video_pref_mslp_avpf_fir_value));
            avpfDefaultValues.add(context.getString(R.string.video_pref_mslp_avpf_tmmbr_value));
            avpfDefaultValues.add(
                    context.getString(R.string.video_pref_mslp_avpf_tmmbr_toast_value));

            defaultAvpfOptions = videoSharedPreference.getStringSet(key, avpfDefaultValues);
        }
        return defaultAvpfOptions;
    }

    /**
     * Maximum send bitrate in bits per second.
     */
    public static int getVideoMaxSendBitrate(Context context) {
        // A stored value of "768" returns 768000.
        SharedPreferences videoSharedPreference =
                context.getSharedPreferences(context.getString(R.string.video_preferences_file),
                        Context.MODE_MULTI_PROCESS);

        String key = context.getString(R.string.video_pref_key_send_bitrate);
        int maxSndBitRate = 1000 * Integer.parseInt(videoSharedPreference.getString(key,
                context.getString(R.string.video_pref_etp_send_bitrate_default)));

        return maxSndBitRate;
    }

    /**
     * Maximum receive bitrate in kbps.
     */
    public static int getVideoMaxRecvBitrateInKbps(Context context) {
        // Unlike getVideoPreferences, this value is not multiplied, so a stored "768" returns 768.
        SharedPreferences videoSharedPreference =
                context.getSharedPreferences(context.getString(R.string.video_preferences_file),
                        Context.MODE_MULTI_PROCESS);

        String key = context.getString(R.string.video_pref_key_receive_bitrate);
        int maxRecvBitRate = Integer.parseInt(videoSharedPreference.getString(key,
                context.getString(R.string.video_pref_etp_receive_bitrate_default)));

        return maxRecvBitRate;
    }

    /**
     * Get default camera id: front if a front camera fps preference exists, otherwise back.
     */
    public static int getDefaultCameraId(Context context) {
        SharedPreferences videoSharedPreference =
                context.getSharedPreferences(context.getString(R.string.video_preferences_file),
                        Context.MODE_MULTI_PROCESS);
        // Only the presence of the front fps key counts, not its value. The initialiser writes
        // that key for a lone front camera or whenever two or more cameras exist.
        boolean isFrontend = videoSharedPreference.contains(
                context.getString(R.string.video_pref_key_front_camera_fps));
        return isFrontend ? Camera.CameraInfo.CAMERA_FACING_FRONT :
                Camera.CameraInfo.CAMERA_FACING_BACK;
    }
}

/*
 * Picks a video encoder from MediaCodecList and a YUV420 input color format for it, then rewrites
 * camera preview frames in place into the layout that format expects. findSuitableEncoder runs
 * checkCoderSupport on each codec, and findSupportedYuv420ColorFormat is then called on the codec
 * it returns. doColorConversion reads the preview format and encoder color format from
 * VideoSettings and sends each frame to one of four private converters. All members are static and
 * keep no state beyond constants.
 */
package com.talvono.ica.ui.videocodecengine.util;

import android.graphics.ImageFormat;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;

import com.talvono.ica.ui.videocodecengine.model.VideoSettings;
import com.talvono.logutil.D2Log;

import java.util.Arrays;

public final class CodecUtils {

    private static final String TAG = "CodecUtils";

    private static final int FOUR = 4;

    private CodecUtils() {

    }

    /**
     * Check whether the given codec supports the requested type.
     *
     * @return true if the requested type is supported, false otherwise
     */
    private static boolean checkCoderSupport(MediaCodecInfo codecInfo, String requestedCodec) {
        boolean isCodecFound = false;

        String[] supportedTypes = codecInfo.getSupportedTypes();
        D2Log.i(TAG, codecInfo.getName() + " coder supports - " + Arrays.toString(supportedTypes));
        // This is an exact, case-sensitive match on the type string, and the loop stops at the
        // first hit, so the caller must pass the type in the same form the codec reports it.
        for (int j = 0; j < supportedTypes.length && !isCodecFound; j++) {
            if (supportedTypes[j].equals(requestedCodec)) {
                isCodecFound = true;
            }
        }
        if (!isCodecFound) {
            return false;
        }

        // Capabilities are fetched only to log the color formats; the return value does not depend
        // on them.
        MediaCodecInfo.CodecCapabilities capabilities =
                codecInfo.getCapabilitiesForType(requestedCodec);

        D2Log.i(TAG, codecInfo.getName() + " supports these color formats "
                + Arrays.toString(capabilities.colorFormats));

        return true;
    }

    /**
     * Returns the first encoder in MediaCodecList order whose types include requestedCodec, or
     * null when none does; the loop ends as soon as result is set.
     */
    public static MediaCodecInfo findSuitableEncoder(String requestedCodec) {
        int numCodecs = MediaCodecList.getCodecCount();
        D2Log.i(TAG, "CodecCount: " + numCodecs + " requestedCodec: " + requestedCodec);

        boolean isCodecFound = false;
        MediaCodecInfo result = null;
        for (int i = 0; i < numCodecs && result == null; i++) {
            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
            // This runs for decoders as well, so every codec scanned before the match is logged,
            // not only encoders.
            isCodecFound = checkCoderSupport(codecInfo, requestedCodec);

            if (codecInfo.isEncoder()) {
                if (isCodecFound) {
                    result = codecInfo;
                }
            }
        }
        return result;
    }

    /**
     * Returns the first entry of the codec's colorFormats that is one of six YUV420 variants, in
     * the codec's own order. A result of 0 means none matched, and the loop condition treats 0 as
     * not yet found.
     */
    public static int findSupportedYuv420ColorFormat(MediaCodecInfo codecInfo, String requestedCodec) {
        MediaCodecInfo.CodecCapabilities capabilities = codecInfo.getCapabilitiesForType(requestedCodec);
        int supportedColorFormat = 0;
        for (int i = 0; i < capabilities.colorFormats.length && supportedColorFormat == 0; i++) {
            int colorFormat = capabilities.colorFormats[i];
            switch (colorFormat) {
                case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar:
                case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar:
                case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar:
                case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar:
                case MediaCodecInfo.CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar:
                case MediaCodecInfo.CodecCapabilities.COLOR_QCOM_FormatYUV420SemiPlanar:
                    supportedColorFormat = colorFormat;
                    break;

                default:
                    D2Log.d(TAG, "Skipping unsupported color format " + colorFormat);
                    break;
            }
        }
        return supportedColorFormat;
    }

    /**
     * Debug label for a color format; any code outside the six YUV420 variants comes back as
     * Unknown with its number.
     */
    public static String getColorFormatToString(int colorFormat) {
        switch (colorFormat) {
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar:
                return "COLOR_FormatYUV420SemiPlanar: " + colorFormat;

            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar:
                return "COLOR_FormatYUV420Planar: " + colorFormat;

            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar:
                return "COLOR_FormatYUV420PackedPlanar: " + colorFormat;

            case MediaCodecInfo.CodecCapabilities.COLOR_QCOM_FormatYUV420SemiPlanar:
                return "COLOR_QCOM_FormatYUV420SemiPlanar: " + colorFormat;

            case MediaCodecInfo.CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar:
                return "COLOR_TI_FormatYUV420PackedSemiPlanar: " + colorFormat;

            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar:
                return "COLOR_FormatYUV420PackedSemiPlanar: " + colorFormat;

            default:
                return "Unknown color format: " + colorFormat;
        }
    }

    /**
     * Converts the frame in place to YUV420SemiPlanar or YUV420Planar.
     *
     * @param dataGotByGetFrame - YV12 or NV21 by default.
     */
    public static void doColorConversion(byte[] dataGotByGetFrame, VideoSettings settings) {
        // Any preview format other than NV21 is treated as YV12. Only Planar and PackedPlanar
        // encoder formats get a planar layout; every other value, including 0 from a failed format
        // search, gets semi-planar. The array must hold at least width * height * 3 / 2 bytes.
        switch (settings.cameraPreviewFormat) {
            case ImageFormat.NV21:
                if (settings.encoderColorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar ||
                        settings.encoderColorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar) {
                    nv21toYuv420Planar(dataGotByGetFrame, settings.resolutionWidth, settings.resolutionHeight);
                } else {
                    nv21toYuv420SemiPlanar(dataGotByGetFrame, settings.resolutionWidth, settings.resolutionHeight);
                }
                break;
            default:
                if (settings.encoderColorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar ||
                        settings.encoderColorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar) {
                    yv12toYuv420Planar(dataGotByGetFrame, settings.resolutionWidth, settings.resolutionHeight);
                } else {
                    yv12toYuv420SemiPlanar(dataGotByGetFrame, settings.resolutionWidth, settings.resolutionHeight);
                }
                break;
        }
    }

    /**
     * NV21 to I420 conversion
     */
    private static void nv21toYuv420Planar(byte[] data, int width, int height) {
        byte[] result = data;

        int frameSize = width * height;
        int quarterFrameSize = frameSize >> 2;
        int halfFrameSize = frameSize >> 1;

        // NV21 chroma is interleaved V,U pairs, and it is copied out first because the loop
        // overwrites that same region. For a 4x4 frame, frameSize is 16 and quarterFrameSize is 4,
        // so temp[1] (first U) goes to index 16 and temp[0] (first V) goes to index 20.
        byte[] temp = new byte[halfFrameSize];
        System.arraycopy(result, frameSize, temp, 0, halfFrameSize); // Y, Cr, Cb

        for (int i = 0; i < quarterFrameSize; i++) {
            result[i + frameSize] = temp[i * 2 + 1]; // Cb (U)
            result[i + frameSize + quarterFrameSize] = temp[i * 2]; // Cr (V)
        }
    }

    /**
     * NV21 to NV12 conversion, Here we do only color swap, which works fast.
     */
    private static void nv21toYuv420SemiPlanar(byte[] data, int width, int height) {
        //Swap first byte in the pair - makes Cr(V) to Cb(U)
        int frameSize = width * height;
        // Each pass swaps four V,U pairs (8 bytes) while i advances by 4, so step / 4 passes cover
        // step * 2 = frameSize / 2 bytes, the whole chroma plane. For 640x480, step is 76800,
        // giving 19200 passes and 153600 bytes.
        int step = frameSize >> 2;
        // Offset sits one byte before the current group of 8 chroma bytes
        int offset = frameSize - 1;
        // this code does not work for Huawei Ascend D2
        // because of its strange internal logic in color conversion
        if (!Build.MODEL.equals("HUAWEI D2-6070")) {
            for (int i = 0; i < step; i += 4) {
                byte tmp = data[offset + 1];
                data[offset + 1] = data[offset + 2];
                data[offset + 2] = tmp;

                tmp = data[offset + 3];
                data[offset + 3] = data[offset + 4];
                data[offset + 4] = tmp;

                tmp = data[offset + 5];
                data[offset + 5] = data[offset + 6];
                data[offset + 6] = tmp;

                tmp = data[offset + 7];
                data[offset + 7] = data[offset + 8];
                data[offset + 8] = tmp;

                offset += 8;
            }
        }
    }

    /**
     * YV12 to I420 conversion
     */
    private static void yv12toYuv420Planar(byte[] data, int width, int height) {
        byte[] result = data;

        int frameSize = width * height;
        int quarterFrameSize = frameSize >> 2;

        // YV12 holds the V plane before the U plane, each width * height / 4 bytes, and swapping
        // the two quarter planes through temp gives I420's U-then-V order. The offsets assume
        // planes with no row padding.
        byte[] temp = new byte[quarterFrameSize];

        // Swap Cr and Cb
        System.arraycopy(result, frameSize, temp, 0, quarterFrameSize);
        System.arraycopy(result, frameSize + quarterFrameSize, result, frameSize, quarterFrameSize);
        System.arraycopy(temp, 0, result, frameSize + quarterFrameSize, quarterFrameSize);
    }

    /**
     * YV12 to NV12 conversion
     */
    private static void yv12toYuv420SemiPlanar(byte[] data, int width, int height) {
        byte[] result = data;

        int frameSize = width * height;
        int quarterFrameSize = frameSize >> 2;
        int halfFrameSize = frameSize >> 1;

        // temp holds the V plane followed by the U plane, and the loop interleaves them as U at
        // even offsets and V at odd offsets. At i = 0, index frameSize gets temp[quarterFrameSize]
        // (the first U) and frameSize + 1 gets temp[0] (the first V).
        byte[] temp = new byte[halfFrameSize];
        System.arraycopy(result, frameSize, temp, 0, halfFrameSize); // Y, Cr, Cb

        for (int i = 0; i < quarterFrameSize; i++) {
            result[i * 2 + frameSize] = temp[i + quarterFrameSize]; // Cb (U)
            result[i * 2 + 1 + frameSize] = temp[i]; // Cr (V)
        }
    }
}

package com.talvono.ica.ui.util;

/**
 * Resolution ids used by the video code; the values are plain ints, not bitmask flags.
 */
public final class VideoConstants {
    public static final String TAG = "VideoConstants";

    /** Constant used to configure CIF video resolution, 352 x 288 */
    public static final int VIDEO_RESOLUTION_CIF = 1;

    /** Constant used to configure QCIF video resolution, 176 x 144 */
    public static final int VIDEO_RESOLUTION_QCIF = 2;

    /** Constant used to configure SQCIF video resolution, 128 x 96 */
    public static final int VIDEO_RESOLUTION_SQCIF = 3;

    /** Constant used to configure CIF 4 times video resolution, 704 x 480 */
    public static final int VIDEO_RESOLUTION_CIF4 = 4;

    /** Constant used to configure CIF 16 times video resolution, 1408 x 1152 */
    public static final int VIDEO_RESOLUTION_CIF16 = 5;

    /** Constant used to configure QQVGA video resolution, 160 x 120 */
    public static final int VIDEO_RESOLUTION_QQVGA = 6;

    /** Constant used to configure QVGA video resolution, 320 x 240 */
    public static final int VIDEO_RESOLUTION_QVGA = 7;

    /** Constant used to configure VGA video resolution, 640 x 480 */
    public static final int VIDEO_RESOLUTION_VGA = 8;

    /** Constant used to configure 720p video resolution, 1280 x 720 */
    public static final int VIDEO_RESOLUTION_720P = 9;

    /** Constant used to configure 1080p video resolution, 1920 x 1080 */
    public static final int VIDEO_RESOLUTION_1080P = 10;

    /** Constant used to configure QHD video resolution, 960 x 540 */
    public static final int VIDEO_RESOLUTION_QHD = 11;

    private VideoConstants() {
        /* intentionally blank */
    }

    /**
     * Unknown ids fall to the default and give the CIF height of 288, so a bad id never fails.
     */
    public static int getResolutionHeight(final int resolution) {
        int height;

        switch (resolution) {
            case VIDEO_RESOLUTION_QVGA:
                height = 240;
                break;
            case VIDEO_RESOLUTION_VGA:
                height = 480;
                break;
            case VIDEO_RESOLUTION_CIF16:
                height = 1152;
                break;
            // CIF4 shares the 480 height with VGA even though its width is 704.
            case VIDEO_RESOLUTION_CIF4:
                height = 480;
                break;
            case VIDEO_RESOLUTION_720P:
                height = 720;
                break;
            case VIDEO_RESOLUTION_1080P:
                height = 1080;
                break;
            case VIDEO_RESOLUTION_QHD:
                height = 540;
                break;
            case VIDEO_RESOLUTION_SQCIF:
                height = 96;
                break;
            case VIDEO_RESOLUTION_QCIF:
                height = 144;
                break;
            case VIDEO_RESOLUTION_QQVGA:
                height = 120;
                break;
            case VIDEO_RESOLUTION_CIF:
            default:
                height = 288;
        }

        return height;
    }

    /**
     * Must keep the same cases as getResolutionHeight; unknown ids give the CIF width of 352, so a
     * bad id yields 352x288.
     */
    public static int getResolutionWidth(final int resolution) {
        int width;

        switch (resolution) {
            case VIDEO_RESOLUTION_QVGA:
                width = 320;
                break;
            case VIDEO_RESOLUTION_VGA:
                width = 640;
                break;
            case VIDEO_RESOLUTION_CIF16:
                width = 1408;
                break;
            case VIDEO_RESOLUTION_CIF4:
                width = 704;
                break;
            case VIDEO_RESOLUTION_720P:
                width = 1280;
                break;
            case VIDEO_RESOLUTION_1080P:
                width = 1920;
                break;
            case VIDEO_RESOLUTION_QHD:
                width = 960;
                break;
            case VIDEO_RESOLUTION_SQCIF:
                width = 128;
                break;
            case VIDEO_RESOLUTION_QCIF:
                width = 176;
                break;
            case VIDEO_RESOLUTION_QQVGA:
                width = 160;
                break;
            case VIDEO_RESOLUTION_CIF:
            default:
                width = 352;
        }

        return width;
    }
}

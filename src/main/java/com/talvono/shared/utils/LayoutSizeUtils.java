package com.talvono.shared.utils;

import android.content.Context;

/**
 * Sizes of the in-call screen parts, chosen by the height of the screen so that short phones
 * still fit the call buttons and the dialpad.
 */
public final class LayoutSizeUtils {
    /** Screen heights (dp) from which the in-call layout gets the larger sizes. */
    private static final int TALL_SCREEN_DP = 700;
    /**
     * Heights from 600 up to 699 dp get the medium sizes; below 600 dp, the short ones.
     */
    private static final int MEDIUM_SCREEN_DP = 600;

    private LayoutSizeUtils() {
    }

    public static int convertDpToPx(Context context, int dp) {
        // 64 dp at density 2.75 gives 176 px; results are rounded to the nearest pixel.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** Height of a row of in-call buttons. */
    public static int getCallButtonHeightInPixel(Context context) {
        return convertDpToPx(context, bySize(context, 96, 80, 64));
    }

    /** Space above the icon of an in-call button. */
    public static int getCallButtonPaddingTopInPixel(Context context) {
        return convertDpToPx(context, bySize(context, 24, 16, 8));
    }

    /** Space above the snackbar under the in-call dialpad. */
    public static int getIncallDialpadSnackbarFlexibleInPixel(Context context) {
        // Short screens get no space at all (0 dp).
        return convertDpToPx(context, bySize(context, 16, 8, 0));
    }

    private static int bySize(Context context, int tallDp, int mediumDp, int shortDp) {
        // screenHeightDp is the current window height, so it changes with orientation and
        // multi-window.
        int heightDp = context.getResources().getConfiguration().screenHeightDp;
        if (heightDp >= TALL_SCREEN_DP) {
            return tallDp;
        }
        return heightDp >= MEDIUM_SCREEN_DP ? mediumDp : shortDp;
    }
}

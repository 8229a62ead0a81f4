/*
 * Starts pages with paired slide transitions. Each launcher builds or takes an Intent and stores
 * the page's closing animation pair under PAGE_FINISH_ANIMATION. It then calls startActivity,
 * followed by overridePendingTransition with the opening pair, which takes effect only when called
 * right after startActivity. The started page later calls applyFinishAnimation to read the stored
 * pair back, so opening and closing directions stay matched. The restart variants add
 * FLAG_ACTIVITY_CLEAR_TOP, and the transfer variants add an int transfer type.
 */
package com.talvono.contacts.ui.shared.utils;

import android.app.Activity;
import android.content.Intent;

import com.talvono.contacts.R;
import com.talvono.contacts.ui.main.SubActivity;
import com.talvono.ica.ui.ScreenManagerActivity;

public final class LaunchUtils {

    public static void launchSubActivityFromRightToLeft(final Activity activity, final String action) {
        // In the right-to-left family, slide_in_* opens the page and slide_out_* is stored for
        // closing. Index 0 is the enter animation and index 1 the exit animation, the order
        // overridePendingTransition expects.
        int[] finish_animation = new int[]{
                R.anim.slide_out_enter,
                R.anim.slide_out_exit
        };

        Intent intent = new Intent(activity, SubActivity.class);
        intent.setAction(action);
        intent.putExtra(Constants.PAGE_FINISH_ANIMATION, finish_animation);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_in_enter, R.anim.slide_in_exit);
    }

    public static void launchSubActivityFromBottomToTop(final Activity activity, final String action) {
        // The bottom-to-top family is used by every launcher below except
        // launchActivityFromRightToLeft. up_slide_in_* opens the page and up_slide_out_* is stored
        // for closing.
        int[] finish_animation = new int[]{
                R.anim.up_slide_out_enter,
                R.anim.up_slide_out_exit
        };

        Intent intent = new Intent(activity, SubActivity.class);
        intent.setAction(action);
        intent.putExtra(Constants.PAGE_FINISH_ANIMATION, finish_animation);

        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.up_slide_in_enter, R.anim.up_slide_in_exit);
    }

    public static void launchSubActivityForTransfer(final Activity activity, int transferType) {
        int[] finish_animation = new int[]{
                R.anim.up_slide_out_enter,
                R.anim.up_slide_out_exit
        };

        Intent intent = new Intent(activity, SubActivity.class);

        // launcher for transfer give action always fix
        intent.setAction(Constants.LAUNCH_SELECT_CONTACT_FOR_TRANSFER_CALL);
        // transferType is stored unchanged, and the receiving page must read it back as an int
        // under the same key.
        intent.putExtra(Constants.INTENT_EXTRA_TRANSFER_TYPE, transferType);
        intent.putExtra(Constants.PAGE_FINISH_ANIMATION, finish_animation);

        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.up_slide_in_enter, R.anim.up_slide_in_exit);
    }

    public static void restartSubActivityFromBottomToTop(final Activity activity, final String action) {
        int[] finish_animation = new int[]{
                R.anim.up_slide_out_enter,
                R.anim.up_slide_out_exit
        };

        Intent intent = new Intent(activity, SubActivity.class);
        intent.setAction(action);
        intent.putExtra(Constants.PAGE_FINISH_ANIMATION, finish_animation);
        // setFlags leaves FLAG_ACTIVITY_CLEAR_TOP as the only flag on this new Intent. If a
        // SubActivity is already in the task, the activities above it are cleared instead of
        // another page being stacked on them.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.up_slide_in_enter, R.anim.up_slide_in_exit);
    }

    /**
     * This is the same clearing launch as restartSubActivityFromBottomToTop plus the transfer
     * extra. Unlike launchSubActivityForTransfer, the action here comes from the caller.
     */
    public static void restartSubActivityForTransfer(final Activity activity, final String action,
                                                     int transferType) {
        int[] finish_animation = new int[]{
                R.anim.up_slide_out_enter,
                R.anim.up_slide_out_exit
        };

        Intent intent = new Intent(activity, SubActivity.class);
        intent.setAction(action);
        intent.putExtra(Constants.INTENT_EXTRA_TRANSFER_TYPE, transferType);
        intent.putExtra(Constants.PAGE_FINISH_ANIMATION, finish_animation);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.up_slide_in_enter, R.anim.up_slide_in_exit);
    }

    public static void launchActivityFromRightToLeft(final Activity activity, Intent intent) {
        int[] finish_animation = new int[]{
                R.anim.slide_out_enter,
                R.anim.slide_out_exit
        };

        // This changes the caller's own Intent object, replacing any earlier value under
        // PAGE_FINISH_ANIMATION. The target class and action stay whatever the caller set.
        intent.putExtra(Constants.PAGE_FINISH_ANIMATION, finish_animation);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_in_enter, R.anim.slide_in_exit);
    }

    public static void launchInCallActivity(final Activity activity) {
        int[] finish_animation = new int[]{
                R.anim.up_slide_out_enter,
                R.anim.up_slide_out_exit
        };

        Intent intent = new Intent(activity, ScreenManagerActivity.class);
        intent.putExtra(Constants.PAGE_FINISH_ANIMATION, finish_animation);

        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.up_slide_in_enter, R.anim.up_slide_in_exit);
    }

    /**
     * Plays the closing pair a page was started with (PAGE_FINISH_ANIMATION); the page calls it
     * from finish().
     */
    public static void applyFinishAnimation(final Activity activity) {
        int[] animation = activity.getIntent().getIntArrayExtra(Constants.PAGE_FINISH_ANIMATION);
        // A missing extra (null) or an array that is not exactly two ids leaves the platform's
        // default closing transition in place. overridePendingTransition applies only right after
        // finish(), so the call belongs after super.finish().
        if (animation != null && animation.length == 2) {
            activity.overridePendingTransition(animation[0], animation[1]);
        }
    }
}

/*
 * Chooses the fragment for each UI slot (header, overlay header, network status overlay and
 * footer) from a screen's ScreenType. Each method builds a new fragment on every call, and apart
 * from the network status method it returns null when the type has no fragment for that slot. None
 * of the methods reads the FragmentTransaction argument. One type can fill several slots; e.g.
 * ACTIVE_MULTIPLE_CALL yields an AvatarFragment header, a BackgroundCallInfoFragment overlay and a
 * CallActiveFooterFragment footer.
 */
package com.talvono.ica.ui.util;

import androidx.fragment.app.FragmentTransaction;

import com.talvono.ica.ui.fragments.AvatarFragment;
import com.talvono.ica.ui.fragments.BackgroundCallInfoFragment;
import com.talvono.ica.ui.fragments.BaseFragment;
import com.talvono.ica.ui.fragments.CallActiveFooterFragment;
import com.talvono.ica.ui.fragments.CallEndedFooterFragment;
import com.talvono.ica.ui.fragments.CallFailedFooterFragment;
import com.talvono.ica.ui.fragments.CallIncomingFooterFragment;
import com.talvono.ica.ui.fragments.CallOutgoingFooterFragment;
import com.talvono.ica.ui.fragments.NetStatusFragment;
import com.talvono.ica.ui.fragments.TransferringFooterFragment;
import com.talvono.ica.ui.model.screen.ScreenData;
import com.talvono.ica.ui.model.types.ScreenType;

public final class FragmentUtils {

    private static final String TAG = FragmentUtils.class.getSimpleName();

    private FragmentUtils() {
    }

    /**
     * Every listed call-screen type gets an AvatarFragment; INCOMING_VIDEO_CALL and
     * VIDEO_CALL_FAILED are not listed and get no header, even though the footer method gives them
     * footers.
     */
    public static BaseFragment getHeaderFromScreenData(FragmentTransaction transaction,
                                                       ScreenData screenData) {
        // screenData must be non-null, since getScreenType is called on it directly.
        ScreenType type = screenData.getScreenType();
        if (ScreenType.OUTGOING_SINGLE_CALL == type || ScreenType.HANGING_UP == type
                || ScreenType.INCOMING_CALL_DECLINE == type || ScreenType.CALL_ENDED == type
                || ScreenType.CALL_FAILED == type
                || ScreenType.INCOMING_CALL == type
                || ScreenType.CONNECTING_CALL == type
                || ScreenType.DIALPAD_SINGLE_CALL == type
                || ScreenType.ACTIVE_SINGLE_CALL == type
                || ScreenType.OUTGOING_MULTIPLE_CALL == type
                || ScreenType.TRANSFERRING_CALL == type
                || ScreenType.DIALPAD_TRANSFER_CALL == type
                || ScreenType.ACTIVE_MULTIPLE_CALL == type
                || ScreenType.DIALER_TRANSFER_CALL_MULTPLE == type
                || ScreenType.DIALPAD_MULTIPLE_CALL == type
                || ScreenType.TRANSFERRING_CALL_MULTIPLE == type
                || ScreenType.THREE_WAY_CALL == type
                || ScreenType.CONSULTATIVE_CONFIRM_TRANSFER == type
                || ScreenType.DIALPAD_THREE_WAY_CALL == type
                || ScreenType.DIALPAD_CONSULTATIVE_CONFIRM_TRANSFER == type
                || ScreenType.DIALER_SINGLE_CALL == type
                || ScreenType.OUTGOING_CONSULTATIVE_TRANSFERRING_CALL == type) {
            return new AvatarFragment();
        } else {
            // null tells the caller that this screen type has no header fragment.
            return null;
        }
    }

    public static BaseFragment getOverlayHeaderFromScreenData(FragmentTransaction transaction,
                                                       ScreenData screenData) {
        ScreenType type = screenData.getScreenType();

        // Only these four types get a BackgroundCallInfoFragment, and each of them also gets an
        // avatar header and a CallActiveFooterFragment footer.
        if (type == ScreenType.CONSULTATIVE_CONFIRM_TRANSFER
            || type == ScreenType.DIALPAD_CONSULTATIVE_CONFIRM_TRANSFER
            || type == ScreenType.DIALPAD_MULTIPLE_CALL
            || type == ScreenType.ACTIVE_MULTIPLE_CALL) {
            return new BackgroundCallInfoFragment();
        } else {
            return null;
        }
    }

    public static BaseFragment getOverlayNetStatusHeaderFromScreenData(FragmentTransaction transaction,
                                                       ScreenData screenData) {

            // Unlike the other methods, this one ignores the screen data and never returns null,
            // so every screen type gets a fresh NetStatusFragment.
            return new NetStatusFragment();
    }

    /**
     * No type appears in more than one branch, so the order of the checks doesn't change the
     * result; e.g. CONNECTING_CALL always gets the incoming footer, even though its header is the
     * same avatar that active calls use.
     */
    public static BaseFragment getFooterFromScreenData(FragmentTransaction transaction,
                                                       ScreenData screenData) {
        ScreenType type = screenData.getScreenType();
        if (ScreenType.OUTGOING_SINGLE_CALL == type
                || ScreenType.OUTGOING_MULTIPLE_CALL == type) {
            return new CallOutgoingFooterFragment();
        } else if (ScreenType.TRANSFERRING_CALL == type
                || ScreenType.TRANSFERRING_CALL_MULTIPLE == type
                || ScreenType.OUTGOING_CONSULTATIVE_TRANSFERRING_CALL == type) {
            return new TransferringFooterFragment();
        } else if (ScreenType.HANGING_UP == type
                || ScreenType.CALL_ENDED == type) {
            return new CallEndedFooterFragment();
        } else if (ScreenType.INCOMING_CALL == type
                || ScreenType.INCOMING_CALL_DECLINE == type
                || ScreenType.INCOMING_VIDEO_CALL == type
                || ScreenType.CONNECTING_CALL == type) {
            return new CallIncomingFooterFragment();
        } else if (ScreenType.DIALPAD_SINGLE_CALL == type
                || ScreenType.DIALPAD_TRANSFER_CALL == type
                || ScreenType.DIALPAD_MULTIPLE_CALL == type
                || ScreenType.ACTIVE_MULTIPLE_CALL == type
                || ScreenType.CONSULTATIVE_CONFIRM_TRANSFER == type
                || ScreenType.DIALPAD_CONSULTATIVE_CONFIRM_TRANSFER == type
                || ScreenType.DIALER_SINGLE_CALL == type
                || ScreenType.THREE_WAY_CALL == type
                || ScreenType.DIALPAD_THREE_WAY_CALL == type
                || ScreenType.DIALER_TRANSFER_CALL_MULTPLE == type
                || ScreenType.ACTIVE_SINGLE_CALL == type) {
            return new CallActiveFooterFragment();
        } else if (ScreenType.CALL_FAILED == type
                || ScreenType.VIDEO_CALL_FAILED == type) {
            return new CallFailedFooterFragment();
        } else {
            // Types that no branch lists get no footer, and the caller receives null.
            return null;
        }
    }
}

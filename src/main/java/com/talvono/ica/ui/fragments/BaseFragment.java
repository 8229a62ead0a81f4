package com.talvono.ica.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.talvono.contacts.R;
import com.talvono.csi.shared.model.AudioRoute;
import com.talvono.ica.service.model.event.IcaAppEvent;
import com.talvono.ica.ui.ScreenManagerActivity;
import com.talvono.ica.ui.UiIcaServiceConnector;
import com.talvono.ica.ui.model.screen.ScreenData;
import com.talvono.logutil.D2Log;
import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * Base for the in-call fragments: holds the screen data and call direction, keeps them across
 * recreation, and drives the audio-route popup and bottom sheet.
 */
public abstract class BaseFragment extends Fragment implements
        PopupMenu.OnMenuItemClickListener,
        PopupMenu.OnDismissListener {
    private static final String TAG = BaseFragment.class.getSimpleName();

    private static final String SAVE_SCREEN_DATA = "ScreenData";
    private static final String SAVE_IS_OUTGOING = "isOutgoing";
    protected ScreenManagerActivity mActivity;
    protected ScreenData mScreenData;
    protected boolean mIsOutgoing;
    protected UiIcaServiceConnector mServiceConnector;

    private PopupMenu mAudioModePopup;
    private boolean mAudioModePopupVisible;

    static final int VISIBLE = 255;
    static final int HIDDEN = 0;

    BottomSheetDialog mBottomSheetDialog;
    LinearLayout mDefaultItem;
    ImageView mSelectedDefault;
    LinearLayout mSpeakerItem;
    ImageView mSelectedSpeaker;
    LinearLayout mBlueToothItem;
    ImageView mSelectedBlueTooth;
    ImageView mAudioDefaultImg;
    TextView mAudioDefaultText;

    /**
     * Must be called before the fragment is added; subclasses read mScreenData in onViewCreated
     * and would hit a null without it.
     */
    public final void init(ScreenData screenData) {
        mScreenData = screenData;
    }

    public final void initwithDirection(ScreenData screenData, boolean isOutgoing) {
        mScreenData = screenData;
        mIsOutgoing = isOutgoing;
    }

    /**
     * Final, so subclasses cannot skip restoring state or fetching the service connector.
     */
    @CallSuper
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // After recreation init() is not called again, so the saved bundle is the only source of
        // the screen data and direction.
        if (savedInstanceState != null) {
            mScreenData = savedInstanceState.getParcelable(SAVE_SCREEN_DATA);
            mIsOutgoing = savedInstanceState.getBoolean(SAVE_IS_OUTGOING);
        }

        // getInstance() is taken to throw NullPointerException before setup; mServiceConnector
        // then stays null, and several subclass click handlers call it unguarded.
        if (mServiceConnector == null) {
            try {
                mServiceConnector = UiIcaServiceConnector.getInstance();
            } catch (NullPointerException e) {
                D2Log.e(TAG, "UiUpdater has not been initialized");
            }
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        // Leaves mActivity null when the host is not a ScreenManagerActivity; callers that use
        // mActivity assume it is.
        if (context instanceof Activity && context instanceof ScreenManagerActivity) {
            mActivity = (ScreenManagerActivity) context;
        }
        super.onAttach(context);
    }

    @Override
    public void onAttach(@NonNull Activity activity) {
        if (activity instanceof ScreenManagerActivity) {
            mActivity = (ScreenManagerActivity) activity;
        }
        super.onAttach(activity);
    }

    /**
     * Clears the activity reference so a detached fragment does not hold on to it.
     */
    @Override
    public final void onDetach() {
        mActivity = null;
        super.onDetach();
    }

    @CallSuper
    @Override
    public final void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(SAVE_IS_OUTGOING, mIsOutgoing);
        outState.putParcelable(SAVE_SCREEN_DATA, mScreenData);
    }

    /**
     * Tracks visibility so refreshAudioModePopup only rebuilds a popup the user can still see.
     */
    @Override
    public final void onDismiss(PopupMenu popupMenu) {
        mAudioModePopupVisible = false;
    }

    /**
     * Handles clicks on the menu items in the "Audio mode" popup.
     */
    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        // Handset is the fallback, so any unrecognised item, including the wired headset item,
        // sends the handset command.
        IcaAppEvent command = IcaAppEvent.CMD_BUTTON_HANDSET;

        int itemId = item.getItemId();
        if (itemId == R.id.audio_mode_speaker) {
            command = IcaAppEvent.CMD_BUTTON_SPEAKER;
        } else if (itemId == R.id.audio_mode_handset) {
            command = IcaAppEvent.CMD_BUTTON_HANDSET;
        } else if (itemId == R.id.audio_mode_bluetooth) {
            command = IcaAppEvent.CMD_BUTTON_BLUETOOTH;
        }

        if (mServiceConnector != null) {
            mServiceConnector.sendEvent(command, "");
        }

        return true; // indicate that we handled this menu click
    }


    /**
     * Needs the fragment view to exist, since getView() is dereferenced; every call builds a new
     * popup.
     */
    final void showAudioModePopup(View popupAnchorView) {
        mAudioModePopup = new PopupMenu(getView().getContext(), popupAnchorView);
        mAudioModePopup.getMenuInflater().inflate(R.menu.incall_audio_mode_menu,
                mAudioModePopup.getMenu());
        mAudioModePopup.setOnMenuItemClickListener(this);
        mAudioModePopup.setOnDismissListener(this);

        Menu popupMenu = mAudioModePopup.getMenu();
        popupMenu.findItem(R.id.audio_mode_speaker).setEnabled(true);
        popupMenu.findItem(R.id.audio_mode_bluetooth).setEnabled(true);

        // Reads the singleton directly, not mServiceConnector, so it does not rely on onCreate
        // having succeeded.
        UiIcaServiceConnector iUiController = UiIcaServiceConnector.getInstance();

        // Update the "handset" or "wired headset" menu item.
        boolean isHeadsetPlugged = iUiController.isHeadsetPluggedIn();
        MenuItem handsetMenuItem = popupMenu.findItem(R.id.audio_mode_handset);
        // Handset and wired headset are mutually exclusive: exactly one of the two items is shown
        // and enabled.
        handsetMenuItem.setVisible(!isHeadsetPlugged);
        handsetMenuItem.setEnabled(!isHeadsetPlugged);
        MenuItem wiredHeadsetMenuItem = popupMenu.findItem(R.id.audio_mode_wired_headset);
        wiredHeadsetMenuItem.setVisible(isHeadsetPlugged);
        wiredHeadsetMenuItem.setEnabled(isHeadsetPlugged);

        mAudioModePopup.show();

        // Set only after show(), and cleared again by onDismiss.
        mAudioModePopupVisible = true;
    }

    /**
     * Does nothing until the bottom sheet exists. If the connector is null the default row keeps
     * its previous label and icon but the checkmarks are still updated.
     */
    public void updateAudioMenuSheet(@NonNull ScreenData screenData){
        if (mBottomSheetDialog != null) {
            if (mServiceConnector != null) {
                UiIcaServiceConnector iUiController = mServiceConnector;
                if(iUiController.isHeadsetPluggedIn()){
                    mAudioDefaultText.setText(R.string.audio_mode_wired_headset);
                    mAudioDefaultImg.setImageDrawable(getResources().getDrawable(R.drawable.headset_black_96x96));
                }else {
                    mAudioDefaultText.setText(R.string.audio_mode_earpiece);
                    mAudioDefaultImg.setImageDrawable(getResources().getDrawable(R.drawable.phone_black_96x96));
                }
            }
        }else{
            return;
        }

        D2Log.e(TAG,"updateAudioMenuSheet:" + screenData.getAudioRoute());

        // Only DEFAULT, BLUETOOTH and SPEAKER are handled; any other route leaves the checkmarks
        // as they were.
        switch (screenData.getAudioRoute()){
            case DEFAULT:
                mSelectedDefault.setVisibility(View.VISIBLE);
                mSelectedBlueTooth.setVisibility(View.GONE);
                mSelectedSpeaker.setVisibility(View.GONE);
                break;
            case BLUETOOTH:
                mSelectedBlueTooth.setVisibility(View.VISIBLE);
                mSelectedSpeaker.setVisibility(View.GONE);
                mSelectedDefault.setVisibility(View.GONE);
                break;

            case SPEAKER:
                mSelectedSpeaker.setVisibility(View.VISIBLE);
                mSelectedBlueTooth.setVisibility(View.GONE);
                mSelectedDefault.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Updates the layout and text of Button to reflect the new or
     * updated audio route (handset, wired headset, speaker, or Bluetooth).
     *
     * @param button Button to update.
     */
    final void updateAudioRouteButton(View buttonView, Button button) {
        // Speaker and Bluetooth mark the button selected; every other route shows the speaker look
        // unselected.
        D2Log.d(TAG, "getAudioRoute:" + mScreenData.getAudioRoute()
                + " isBluetoothAvailable:" + mScreenData.isBluetoothAvailable());
        boolean isSelected = false;
        if (mScreenData.getAudioRoute() == AudioRoute.SPEAKER) {
            button.setCompoundDrawablesWithIntrinsicBounds(null,
                    getResources().getDrawable(R.drawable.btn_compound_audio), null, null);
            button.setText(getResources().getString(R.string.onscreenSpeakerText));
            isSelected = true;
        } else if (mScreenData.getAudioRoute() == AudioRoute.BLUETOOTH) {
            button.setCompoundDrawablesWithIntrinsicBounds(null,
                    getResources().getDrawable(R.drawable.btn_compound_bluetooth), null, null);
            button.setText(getResources().getString(R.string.onscreenBluetoothText));
            isSelected = true;
        } else {
            button.setCompoundDrawablesWithIntrinsicBounds(null,
                    getResources().getDrawable(R.drawable.btn_compound_audio), null, null);
            button.setText(getResources().getString(R.string.onscreenSpeakerText));
        }
        button.setSelected(isSelected);
        //update each menu item visibility
        updateAudioMenuSheet(mScreenData);
    }

    /**
     * Refresh the audio mode popup, if it's visible.  This is useful
     * (for example) when a wired headset is plugged or unplugged,
     * since we need to switch back and forth between the "handset"
     * and "wired headset" items.
     */
    final void refreshAudioModePopup(View audioButton) {
        // Dismissing triggers onDismiss and clears the flag; showAudioModePopup sets it again.
        if ((mAudioModePopup != null) && mAudioModePopupVisible) {
            mAudioModePopup.dismiss();
            showAudioModePopup(audioButton);
        }
    }

    /**
     * Maps to a full 0-255 alpha, for example true gives 255 and false gives 0.
     */
    final int getAlpha( boolean isVisible ) {
        return isVisible ? VISIBLE : HIDDEN;
    }
}

/*
 * Builds and drives the footer of the active-call screen: either a dialpad that sends DTMF tones,
 * a dialpad for picking a number to add or transfer a call to, or a grid of call-control buttons,
 * chosen from the element states in mScreenData. onViewCreated reads mScreenData once and tags
 * each control button with the IcaAppEvent it should send. onClick later reads that tag, may
 * replace it based on the view id and screen type, disables the button and forwards the event
 * through mServiceConnector. Dialpad keys are routed through onTouch or onClick depending on
 * mDialerIdentity, which onViewCreated sets and onTouch, onClick and the cancel and dial handlers
 * read. The audio-route bottom sheet is built in onCreateView, so it exists before onClick can
 * show it.
 */
package com.talvono.ica.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvono.contacts.R;
import com.talvono.contacts.ui.shared.utils.LaunchUtils;
import com.talvono.csi.sdk.AccountUtils;
import com.talvono.csi.shared.model.AudioRoute;
import com.talvono.database.model.account.EvoxAccount;
import com.talvono.ica.service.model.event.IcaAppEvent;
import com.talvono.ica.ui.model.types.ScreenElementType;
import com.talvono.ica.ui.model.types.ScreenType;
import com.talvono.ica.ui.util.UiUtils;
import com.talvono.logutil.D2Log;
import com.talvono.shared.dbUtils.EvoxAccountDbHelper;
import com.talvono.shared.dbUtils.EvoxContactDetailDbHelper;
import com.talvono.shared.dbUtils.EvoxDbHelper;
import com.talvono.shared.model.CloudDirectoryInfo;
import com.talvono.shared.model.UserAction;
import com.talvono.shared.ui.Dialog.D2ListAlertDialog;
import com.talvono.shared.utils.AnalyticsUtils;
import com.talvono.shared.utils.LayoutSizeUtils;
import com.talvono.shared.utils.PrefSettingUtils;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * One instance serves as the click, long-click and touch listener for every button it wires up, so
 * each handler tells buttons apart by view id rather than by listener object.
 */
public final class CallActiveFooterFragment extends BaseFragment
        implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener {

    private static final String TAG = "CallActiveFooterFragment";

    // ADD_CALL_DIALER means we can choose target to add call,
    // TRANSFER_CALL_DIALER means we can choose target to transfer call,
    // DTMF_TONE_DIALER means the dialpad sends DTMF tones.
    private static final int ADD_CALL_DIALER_ID = 1;
    private static final int TRANSFER_CALL_DIALER_ID = 2;
    private static final int DTMF_TONE_DIALER_ID = 3;
    /**
     * Stays 0 when the control-button grid is shown, in which case none of the mode-specific
     * branches in onTouch and onClick match.
     */
    private int mDialerIdentity = 0;

    // For call recording
    private Button mButtonCallRecording;

    /**
     * Maps each dialpad key's view id to the character it enters; containsKey on this map is how
     * onTouch and onClick recognise a dialpad key, and onViewCreated walks its keys to attach
     * listeners.
     */
    private static final HashMap<Integer, Character> EXTENDED_DIALER_MAP = new HashMap<>();

    private boolean mIsMultipleCall = false;

    static {
        // Twelve keys in all; zero, star and pound also have long-press alternates in onLongClick.
        EXTENDED_DIALER_MAP.put(R.id.incall_dialpad_one, '1');
        EXTENDED_DIALER_MAP.put(R.id.incall_dialpad_two, '2');
        EXTENDED_DIALER_MAP.put(R.id.incall_dialpad_three, '3');
        EXTENDED_DIALER_MAP.put(R.id.incall_dialpad_four, '4');
        EXTENDED_DIALER_MAP.put(R.id.incall_dialpad_five, '5');
        EXTENDED_DIALER_MAP.put(R.id.incall_dialpad_six, '6');
        EXTENDED_DIALER_MAP.put(R.id.incall_dialpad_seven, '7');
        EXTENDED_DIALER_MAP.put(R.id.incall_dialpad_eight, '8');
        EXTENDED_DIALER_MAP.put(R.id.incall_dialpad_nine, '9');
        EXTENDED_DIALER_MAP.put(R.id.incall_dialpad_zero, '0');
        EXTENDED_DIALER_MAP.put(R.id.incall_dialpad_pound, '#');
        EXTENDED_DIALER_MAP.put(R.id.incall_dialpad_star, '*');
    }
    
    /**
     * Assigned only in the two dialpad branches of onViewCreated, so it stays null while the
     * control grid is shown.
     */
    private TextView mDialpadDigits;


    /**
     * Inflates the footer, stretches both button rows to the device-specific height, and builds
     * the audio-route bottom sheet whose items send route commands.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        final View rootView = inflater.inflate(R.layout.audio_call_options, container, false);

        // Dynamically expand the call button height according to the form factor
        int height = LayoutSizeUtils.getCallButtonHeightInPixel(getContext());

        // Both rows receive the same pixel height so the button grid scales evenly with the form
        // factor.
        LinearLayout tablerow = (LinearLayout) rootView.findViewById(R.id.InCallTableRowOne);
        ViewGroup.LayoutParams params = tablerow.getLayoutParams();
        params.height = height;
        tablerow.setLayoutParams(params);

        tablerow = (LinearLayout) rootView.findViewById(R.id.InCallTableRowTwo);
        params = tablerow.getLayoutParams();
        params.height = height;
        tablerow.setLayoutParams(params);

        // The sheet is rebuilt each time the view is created; its three items each send a route
        // command only when that route is not already active. For example, with the route at
        // SPEAKER, tapping the speaker item sends nothing and just closes the sheet.
        mBottomSheetDialog = new BottomSheetDialog(getActivity());
        View selectAudioDeviceSheet = getActivity().getLayoutInflater().inflate(R.layout.audio_device_bottom_sheet, null);
        // These check-mark images are kept in fields so updateAudioMenuSheet can mark the current
        // route before the sheet is shown.
        mSelectedBlueTooth = selectAudioDeviceSheet.findViewById(R.id.selected_bluetooth_img);

        mSelectedSpeaker = selectAudioDeviceSheet.findViewById(R.id.selected_speaker_img);
        mSelectedDefault = selectAudioDeviceSheet.findViewById(R.id.selected_handset_img);
        mBlueToothItem = selectAudioDeviceSheet.findViewById(R.id.audio_bluetooth);
        mBlueToothItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mScreenData.getAudioRoute() != AudioRoute.BLUETOOTH && mServiceConnector != null) {
                    mServiceConnector.sendEvent(IcaAppEvent.CMD_BUTTON_BLUETOOTH, "");
                }
                // hide keeps the dialog object alive, so onClick can show the same sheet again
                // later.
                mBottomSheetDialog.hide();
            }
        });
        mSpeakerItem = selectAudioDeviceSheet.findViewById(R.id.audio_speaker);
        mSpeakerItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mScreenData.getAudioRoute() != AudioRoute.SPEAKER && mServiceConnector != null) {
                    mServiceConnector.sendEvent(IcaAppEvent.CMD_BUTTON_SPEAKER, "");
                }
                mBottomSheetDialog.hide();
            }
        });
        mDefaultItem = selectAudioDeviceSheet.findViewById(R.id.audio_default);
        mDefaultItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mScreenData.getAudioRoute() != AudioRoute.DEFAULT && mServiceConnector != null) {
                    mServiceConnector.sendEvent(IcaAppEvent.CMD_BUTTON_HANDSET, "");
                }
                mBottomSheetDialog.hide();
            }
        });
        mAudioDefaultText = selectAudioDeviceSheet.findViewById(R.id.audio_default_text);
        mAudioDefaultImg = selectAudioDeviceSheet.findViewById(R.id.audio_default_img);
        // Whether a wired headset is plugged in is checked only while the view is being created.
        // If one is, the default entry is relabelled as the headset, with the headset icon,
        // instead of the handset.
        if (mServiceConnector != null && mServiceConnector.isHeadsetPluggedIn()) {
            mAudioDefaultText.setText(R.string.audio_mode_wired_headset);
            mAudioDefaultImg.setImageDrawable(getResources().getDrawable(R.drawable.headset_black_96x96));
        }
        // Cancelling by touching outside only logs; it sends no command, so the route stays
        // unchanged.
        mBottomSheetDialog.setContentView(selectAudioDeviceSheet);
        mBottomSheetDialog.setCancelable(true);
        mBottomSheetDialog.setCanceledOnTouchOutside(true);

        mBottomSheetDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                D2Log.i(TAG, "mBottomSheetDialog onCancel " + mScreenData.getAudioRoute());
            }
        });

        return rootView;
    }

    /**
     * Chooses one of three layouts from mScreenData (DTMF dialpad, add/transfer dialpad, or
     * control grid), then configures each control button's enabled state, tag and listener from
     * the same snapshot.
     */
    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        D2Log.i(TAG, "onViewCreated " + mScreenData.getAudioRoute());

        // Dynamically adjust the call button top padding according to the form factor
        int height = LayoutSizeUtils.getCallButtonPaddingTopInPixel(getContext());

        // The top padding pushes each grid button's label down by an amount that depends on the
        // form factor; the end-call, wait-dial and recording buttons do not receive it.
        final Button buttonDTMF = (Button) view.findViewById(R.id.dtmfDialpadButton);
        buttonDTMF.setPadding(0, height, 0, 0);

        final Button audioRouteButton = (Button) view.findViewById(R.id.audioRouteButton);
        audioRouteButton.setPadding(0, height, 0, 0);

        final Button buttonAddCall = (Button) view.findViewById(R.id.addCallButton);
        buttonAddCall.setPadding(0, height, 0, 0);

        final Button buttonMute = (Button) view.findViewById(R.id.audioMuteButton);
        buttonMute.setPadding(0, height, 0, 0);

        final Button buttonHold = (Button) view.findViewById(R.id.holdButton);
        buttonHold.setPadding(0, height, 0, 0);

        final Button buttonEnd = (Button) view.findViewById(R.id.btn_end_call);

        final Button buttonTransfer = (Button) view.findViewById(R.id.transferButton);
        buttonTransfer.setPadding(0, height, 0, 0);

        final Button waitDialStrings = (Button) view.findViewById(R.id.waitDtmfsButton);

        mButtonCallRecording = (Button) view.findViewById(R.id.callRecordButton);

        // The DIALPAD element takes precedence over the add/transfer dialers. In this mode the
        // keys get touch listeners only, so a tone can start on press and stop on release.
        if (UiUtils.isElementOn(mScreenData, ScreenElementType.DIALPAD)) {

            mDialerIdentity = DTMF_TONE_DIALER_ID;

            final View dialerRootView = view.findViewById(R.id.audioCallDialer);
            dialerRootView.setVisibility(View.VISIBLE);

            final View audioCallFrgmentRootView = view.findViewById(R.id.audioCallButtons);
            audioCallFrgmentRootView.setVisibility(View.GONE);

            final View footerView = view.findViewById(R.id.endCallButton);
            footerView.setVisibility(View.GONE);

            final View inputAreaView = dialerRootView.findViewById(R.id.incall_dialpad_input_area);
            inputAreaView.setVisibility(View.VISIBLE);

            final View buttonsAreaView = dialerRootView.findViewById(R.id.incall_dialpad_buttons_area);
            buttonsAreaView.setVisibility(View.VISIBLE);

            // The snackbar holding Back and Dial gets a flexible top margin and a fixed 48dp
            // height, converted to pixels for the layout params.
            final View extendedSnackbarRootView = view.findViewById(R.id.incall_dialpad_snackbar_area);

            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) extendedSnackbarRootView.getLayoutParams();

            marginLayoutParams.setMargins(0, LayoutSizeUtils.getIncallDialpadSnackbarFlexibleInPixel(getContext()), 0, 0);

            marginLayoutParams.height = LayoutSizeUtils.convertDpToPx(getContext(), 48);


            extendedSnackbarRootView.setLayoutParams(marginLayoutParams);

            extendedSnackbarRootView.setVisibility(View.VISIBLE);

            mDialpadDigits = (TextView) inputAreaView.findViewById(R.id.incall_digits_input);

            mDialpadDigits = (TextView) inputAreaView.findViewById(R.id.incall_digits_input);

            // Appends the activity's pending digits to the field, so digits entered before the
            // view was recreated reappear.
            mDialpadDigits.setText(mDialpadDigits.getText() + mActivity.getExtendedDialerDigits());

            final ImageButton deleteButton = (ImageButton) dialerRootView.findViewById(R.id.incall_dialpad_delete_btn);
            deleteButton.setOnTouchListener(this);
            deleteButton.setOnLongClickListener(this);

            final Button cancelButton = (Button) extendedSnackbarRootView.findViewById(R.id.incall_snackbar_cancel);
            cancelButton.setOnTouchListener(this);


            // With no dial action in DTMF mode, Cancel is pinned to the right, relabelled Back,
            // and the Dial button is hidden, because tones are sent as each key is pressed.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) cancelButton.getLayoutParams();
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            cancelButton.setLayoutParams(lp);
            cancelButton.setText(R.string.string_back);

            final Button dialButton = (Button) extendedSnackbarRootView.findViewById(R.id.incall_snackbar_dial);
            dialButton.setVisibility(View.GONE);

            // setClickable matters because onTouch returns false. A non-clickable view that
            // declines ACTION_DOWN would not receive the matching ACTION_UP, and stopDtmfTone
            // would then never run.
            for (Integer id : EXTENDED_DIALER_MAP.keySet()) {
                final View buttonView = view.findViewById(id);
                buttonView.setOnTouchListener(this);
                buttonView.setClickable(true);
            }

        // Showing Dialer view if we can make a call to add or transfer
        } else if (UiUtils.isElementOn(mScreenData, ScreenElementType.TRANSFER_CALL_DIALER) || UiUtils.isElementOn(mScreenData,
                ScreenElementType.ADD_CALL_DIALER)) {

            // When both dialer elements are on, the transfer dialer wins.
            if (UiUtils.isElementOn(mScreenData, ScreenElementType.TRANSFER_CALL_DIALER)) {
                mDialerIdentity = TRANSFER_CALL_DIALER_ID;
            } else {
                mDialerIdentity = ADD_CALL_DIALER_ID;
            }
            // Clears pending digits so that each add or transfer dialer starts empty; the append
            // two steps later then adds nothing.
            if (mActivity != null) {
                mActivity.resetExtendedDialerDigits();
            }

            final View extendedSnackbarRootView = view.findViewById(R.id.incall_dialpad_snackbar_area);

            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) extendedSnackbarRootView
                    .getLayoutParams();

            marginLayoutParams.setMargins(0, LayoutSizeUtils.getIncallDialpadSnackbarFlexibleInPixel(getContext()), 0, 0);

            marginLayoutParams.height = LayoutSizeUtils.convertDpToPx(getContext(), 48);

            extendedSnackbarRootView.setLayoutParams(marginLayoutParams);
            extendedSnackbarRootView.setVisibility(View.VISIBLE);


            final View audioCallFrgmentRootView = view.findViewById(R.id.audioCallButtons);
            audioCallFrgmentRootView.setVisibility(View.GONE);

            final View footerView = view.findViewById(R.id.endCallButton);
            footerView.setVisibility(View.GONE);

            final View dialerRootView = view.findViewById(R.id.audioCallDialer);
            dialerRootView.setVisibility(View.VISIBLE);

            final View inputAreaView = dialerRootView.findViewById(R.id.incall_dialpad_input_area);
            inputAreaView.setVisibility(View.VISIBLE);

            final View buttonsAreaView = dialerRootView.findViewById(R.id.incall_dialpad_buttons_area);
            buttonsAreaView.setVisibility(View.VISIBLE);


            mDialpadDigits = (TextView) inputAreaView.findViewById(R.id.incall_digits_input);

            mDialpadDigits.setText(mDialpadDigits.getText() + mActivity.getExtendedDialerDigits());

            final ImageButton deleteButton = (ImageButton) dialerRootView.findViewById(R.id.incall_dialpad_delete_btn);
            deleteButton.setOnTouchListener(this);
            deleteButton.setOnLongClickListener(this);


            final Button cancelButton = (Button) extendedSnackbarRootView.findViewById(R.id.incall_snackbar_cancel);
            cancelButton.setOnTouchListener(this);

            final Button dialButton = (Button) extendedSnackbarRootView.findViewById(R.id.incall_snackbar_dial);
            dialButton.setOnTouchListener(this);

            // In this mode keys use click and long-click listeners instead of touch, so a digit is
            // entered on release and a long press can enter an alternate character without the
            // plain digit.
            for (Integer id : EXTENDED_DIALER_MAP.keySet()) {
                final View buttonView = view.findViewById(id);
                buttonView.setOnClickListener(this);
                buttonView.setOnLongClickListener(this);
            }

        } else {

            // Control-grid mode: the dialpad button carries UI_BUTTON_DIALPAD_SHOW, which onClick
            // forwards to the service.
            final View dialerRootView = view.findViewById(R.id.audioCallDialer);
            dialerRootView.setVisibility(View.GONE);

            final View audioCallFrgmentRootView = view.findViewById(R.id.audioCallButtons);
            audioCallFrgmentRootView.setVisibility(View.VISIBLE);

            buttonDTMF.setSelected(false);
            buttonDTMF.setTag(IcaAppEvent.UI_BUTTON_DIALPAD_SHOW);

            // Make sure the button can be grayed out as disabled.
            buttonDTMF.setEnabled(UiUtils.isElementEnabled(mScreenData, ScreenElementType.DIALPAD));
            buttonDTMF.setOnClickListener(this);
        }

        // The shared add/merge button follows a precedence: ADD_CALL, then MERGE_CALLS, then SWAP,
        // then a disabled merge label. If both ADD_CALL and MERGE_CALLS are enabled, it acts as
        // Add Call. The SWAP branch sets no tag or listener.
        if (UiUtils.isElementEnabled(mScreenData, ScreenElementType.ADD_CALL)) {

            buttonAddCall.setEnabled(true);
            buttonAddCall.setTag(IcaAppEvent.UI_BUTTON_ADD_CALL_DIALER_SHOW);
            buttonAddCall.setText(R.string.onscreenAddCallText);
            buttonAddCall.setOnClickListener(this);
        } else if (UiUtils.isElementEnabled(mScreenData, ScreenElementType.MERGE_CALLS)) {

            buttonAddCall.setEnabled(true);
            buttonAddCall.setTag(IcaAppEvent.CMD_BUTTON_MERGE_CALL);
            buttonAddCall.setText(R.string.onscreen3WayText);
            buttonAddCall.setOnClickListener(this);
        } else if (UiUtils.isElementEnabled(mScreenData, ScreenElementType.SWAP)) {

            buttonAddCall.setEnabled(false);
            buttonAddCall.setText(R.string.onscreen3WayText);
        } else {

            buttonAddCall.setEnabled(false);
            buttonAddCall.setTag(IcaAppEvent.CMD_BUTTON_MERGE_CALL);
            buttonAddCall.setText(R.string.onscreen3WayText);
        }

        //Config Audio route button
        updateAudioRouteButton(view, audioRouteButton);

        // The listener is attached only when AUDIO_ROUTE is enabled; otherwise the button keeps
        // the state updateAudioRouteButton and the layout gave it.
        if (UiUtils.isElementEnabled(mScreenData, ScreenElementType.AUDIO_ROUTE)) {
            audioRouteButton.setEnabled(true);
            audioRouteButton.setOnClickListener(this);
        }

        // The tag holds the opposite of the current state, so a click toggles it: muted gives
        // CMD_BUTTON_MUTE_OFF and unmuted gives CMD_BUTTON_MUTE_ON. The enabled value set here is
        // overridden by the element's enabled state below.
        buttonMute.setEnabled(true);
        if (UiUtils.isElementOn(mScreenData, ScreenElementType.MUTE)) {
            buttonMute.setSelected(true);
            buttonMute.setTag(IcaAppEvent.CMD_BUTTON_MUTE_OFF);
        } else {
            buttonMute.setSelected(false);
            buttonMute.setTag(IcaAppEvent.CMD_BUTTON_MUTE_ON);
        }
        buttonMute.setEnabled(UiUtils.isElementEnabled(mScreenData, ScreenElementType.MUTE));
        buttonMute.setOnClickListener(this);

        // Hold follows the same toggle pattern as mute, but the button is touched only when the
        // HOLD element is valid; otherwise it keeps its layout visibility.
        if (UiUtils.isElementValid(mScreenData, ScreenElementType.HOLD)) {
            buttonHold.setVisibility(View.VISIBLE);

            if (UiUtils.isElementOn(mScreenData, ScreenElementType.HOLD)) {
                buttonHold.setSelected(true);
                buttonHold.setText(R.string.onscreenResumeText);
                buttonHold.setTag(IcaAppEvent.CMD_BUTTON_RESUME);

            } else {
                buttonHold.setSelected(false);
                buttonHold.setText(R.string.onscreenHoldText);
                buttonHold.setTag(IcaAppEvent.CMD_BUTTON_HOLD);

            }
            buttonHold.setEnabled(UiUtils.isElementEnabled(mScreenData, ScreenElementType.HOLD));
            buttonHold.setOnClickListener(this);

        }


        //transfer button
        if (UiUtils.isElementEnabled(mScreenData, ScreenElementType.TRANSFER)) {

            // In the consultative confirm screen no tag is set; onClick supplies
            // CMD_BUTTON_CONSULTATIVE_TRANSFER from the view id and screen type instead.
            if (mScreenData.getScreenType() == ScreenType.CONSULTATIVE_CONFIRM_TRANSFER) {
                buttonTransfer.setEnabled(true);
                buttonTransfer.setOnClickListener(this);
                buttonTransfer.setText(R.string.onscreenCompleteTransferText);

            } else {

                buttonTransfer.setEnabled(true);
                buttonTransfer.setTag(IcaAppEvent.UI_BUTTON_TRANSFER_CALL_DIALER_SHOW);
                buttonTransfer.setOnClickListener(this);

            }
        } else {
            buttonTransfer.setEnabled(false);
        }


        if (UiUtils.isElementEnabled(mScreenData, ScreenElementType.END_CALL)) {
            buttonEnd.setEnabled(true);
            buttonEnd.setTag(IcaAppEvent.CMD_BUTTON_END);
            buttonEnd.setOnClickListener(this);
        } else {
            buttonEnd.setEnabled(false);
        }


        // A pending wait-dial string shows a button labelled with the dial text followed by the
        // digits. INVISIBLE rather than GONE keeps its space in the layout when there is none.
        String waitDialStrings1 = mScreenData.getWaitDialString();
        if (!TextUtils.isEmpty(waitDialStrings1)) {
            waitDialStrings.setEnabled(true);
            waitDialStrings.setOnClickListener(this);
            waitDialStrings.setVisibility(View.VISIBLE);
            waitDialStrings.setText(getString(R.string.onscreenDialText) + " " + waitDialStrings1);
        } else {
            waitDialStrings.setEnabled(false);
            waitDialStrings.setVisibility(View.INVISIBLE);
        }

        // Runs last so the recording button is derived from the same mScreenData snapshot as the
        // other buttons.
        handleRecordingButton();
    }

    /**
     * Works out the recording button's label, look and listener from the screen flags and the
     * user's recording preferences. A hidden button keeps its layout slot (alpha 0 and disabled,
     * not GONE). A dimmed button (alpha 0.4, null listener) shows that a recording is running but
     * that the user cannot stop it.
     */
    private void handleRecordingButton() {

        Boolean mRecording = mScreenData.isRecording();
        Boolean mInternalCall = mScreenData.isInternal();
        // A foreground participant whose address is at most 7 characters and does not start with
        // "*88" is treated as internal even when isInternal is false. For example, "1234" counts
        // as internal; a 7-character address starting with "*88" does not.
        if (mScreenData.getDefaultForegroundParticipant() != null && mScreenData.getDefaultForegroundParticipant().getAddress().length() <= 7 && !mScreenData.getDefaultForegroundParticipant().getAddress().startsWith("*88")) {
            mInternalCall = true;
        }
        Boolean mRecAutoStart = mScreenData.isRecordingAutoStart();
        Boolean mRecManualStart = mScreenData.isManualRecording();
        Boolean mLocalRecord = mScreenData.isMyRecording();
        Boolean mForbidenRecording = mScreenData.isForceNoRecording();

        // The flags above are read first; a null button, as before onViewCreated has found it,
        // ends the method with nothing changed.
        if(mButtonCallRecording == null) {
            return;
        }
        if (mRecording) {
            mButtonCallRecording.setText(
                    getResources().getString(R.string.onscreenStopRecordingText));
        } else {
            mButtonCallRecording.setText(
                    getResources().getString(R.string.onscreenStartRecordingText));
        }

        // A call with ACD recording enabled that is not yet recording always gets an enabled
        // button, ahead of the forbidden-recording and three-way checks.
        if (mRecording == false && mScreenData.isRecordingAcdEnabled()) {
            D2Log.i(TAG, "recording enabled for acd");
            mButtonCallRecording.setSelected(false);
            mButtonCallRecording.setVisibility(View.VISIBLE);
            mButtonCallRecording.setAlpha(1.0f);
            mButtonCallRecording.setEnabled(true);
            mButtonCallRecording.setOnClickListener(this);
        } else if (mForbidenRecording || mScreenData.getScreenType() == ScreenType.THREE_WAY_CALL) {
            D2Log.i(TAG, "isForceNoRecording 3-way call no show recording button");
            mButtonCallRecording.setEnabled(false);
            mButtonCallRecording.setAlpha(0.0f);
        } else {
            // Internal calls consult only the internal-recording preference. External calls
            // consult the general preference, the ACD flag, and the inbound or outbound
            // preferences.
            if (mInternalCall) {
                if (mRecording) {
                    if (!PrefSettingUtils.isInternalCallRecordingEnabled(getContext())) {
                        D2Log.i(TAG, "internal recording disabled, no show recording button");
                        mButtonCallRecording.setEnabled(false);
                        mButtonCallRecording.setAlpha(0.0f);
                        mButtonCallRecording.setOnClickListener(null);
                    } else {
                        mButtonCallRecording.setSelected(true);
                        mButtonCallRecording.setVisibility(View.VISIBLE);
                        mButtonCallRecording.setAlpha(1.0f);
                        // A recording that started automatically, or that the other party started
                        // (manual but not ours), is shown dimmed with no listener, so it cannot be
                        // stopped from here.
                        if (mRecAutoStart) {
                            D2Log.i(TAG, "internal recording auto start");
                            mButtonCallRecording.setEnabled(true);
                            mButtonCallRecording.setAlpha(0.4f);
                            mButtonCallRecording.setOnClickListener(null);
                        } else if (mRecManualStart && !mLocalRecord) {
                            D2Log.i(TAG, "internal recording the remote party started");
                            mButtonCallRecording.setEnabled(true);
                            mButtonCallRecording.setAlpha(0.4f);
                            mButtonCallRecording.setOnClickListener(null);
                        } else {
                            D2Log.i(TAG, "internal recording enabled");
                            mButtonCallRecording.setEnabled(true);
                            mButtonCallRecording.setOnClickListener(this);
                        }
                    }
                } else {//recording not started
                    if (!PrefSettingUtils.isInternalCallRecordingEnabled(getContext())) {
                        D2Log.i(TAG, "internal call recording disabled no show recording button");
                        mButtonCallRecording.setEnabled(false);
                        mButtonCallRecording.setAlpha(0.0f);
                    } else if (mRecManualStart) {
                        D2Log.i(TAG, "manual start internal recording,show enabled recording button");
                        mButtonCallRecording.setSelected(false);
                        mButtonCallRecording.setVisibility(View.VISIBLE);
                        mButtonCallRecording.setAlpha(1.0f);
                        mButtonCallRecording.setEnabled(true);
                        mButtonCallRecording.setOnClickListener(this);
                    } else {
                        D2Log.i(TAG, "disable manual start internal recording,no show recording button");
                        mButtonCallRecording.setAlpha(0.0f);
                        mButtonCallRecording.setEnabled(false);
                        mButtonCallRecording.setOnClickListener(this);
                    }
                }
            } else {
                if (mRecording) {
                    mButtonCallRecording.setSelected(true);
                    mButtonCallRecording.setVisibility(View.VISIBLE);
                    mButtonCallRecording.setAlpha(1.0f);

                    // The recording is running, but the user preference is off and ACD is not
                    // enabled: the button is shown dimmed and cannot stop it.
                    if (!PrefSettingUtils.isCallRecordingEnabled(getContext()) && !mScreenData.isRecordingAcdEnabled()) {
                        D2Log.i(TAG, "recording disabled");
                        mButtonCallRecording.setEnabled(true);
                        mButtonCallRecording.setAlpha(0.4f);
                        mButtonCallRecording.setOnClickListener(null);
                    } else if (mScreenData.isInboundCall()) {
                        if (mScreenData.isRecordingAcdEnabled()) {
                            D2Log.i(TAG, "buttonCallRecording inbound enabled for acd");
                            mButtonCallRecording.setEnabled(true);
                            mButtonCallRecording.setOnClickListener(this);
                        } else if (mRecAutoStart  || PrefSettingUtils.isInboundCallRecordingAutoStart(getContext())) {
                            D2Log.i(TAG, "buttonCallRecording inbound auto start");
                            mButtonCallRecording.setEnabled(true);
                            mButtonCallRecording.setAlpha(0.4f);
                            mButtonCallRecording.setOnClickListener(null);
                        } else {
                            D2Log.i(TAG, "buttonCallRecording inbound enabled");
                            mButtonCallRecording.setEnabled(true);
                            mButtonCallRecording.setOnClickListener(this);
                        }
                    } else {
                        if (mRecAutoStart || PrefSettingUtils.isOutboundCallRecordingAutoStart(getContext())) {
                            D2Log.i(TAG, "buttonCallRecording outbound auto start");
                            mButtonCallRecording.setEnabled(true);
                            mButtonCallRecording.setAlpha(0.4f);
                            mButtonCallRecording.setOnClickListener(null);
                        } else {
                            D2Log.i(TAG, "buttonCallRecording outbound enabled");
                            mButtonCallRecording.setEnabled(true);
                            mButtonCallRecording.setOnClickListener(this);
                        }
                    }
                } else {//recording not started
                    // Not yet recording: the button is hidden unless the user preference or the
                    // ACD flag allows recording.
                    if (!PrefSettingUtils.isCallRecordingEnabled(getContext()) && !mScreenData.isRecordingAcdEnabled()) {
                        D2Log.i(TAG, "neither user nor acd enabled recording, no show recording button");
                        mButtonCallRecording.setEnabled(false);
                        mButtonCallRecording.setAlpha(0.0f);
                    } else if (mScreenData.isInboundCall()) {
                        // Inbound calls may start recording when the inbound preference or the ACD
                        // flag is on.
                        if (PrefSettingUtils.isInboundCallRecordingEnabled(getContext()) || mScreenData.isRecordingAcdEnabled()) {
                            D2Log.i(TAG, "user or acd enabled inbound recording,show enabled recording button");
                            mButtonCallRecording.setSelected(false);
                            mButtonCallRecording.setVisibility(View.VISIBLE);
                            mButtonCallRecording.setAlpha(1.0f);

                            D2Log.i(TAG, "buttonCallRecording inbound enabled");
                            mButtonCallRecording.setEnabled(true);
                            mButtonCallRecording.setOnClickListener(this);
                        } else {
                            D2Log.i(TAG, "neither user nor acd enabled inbound recording,no show recording button");
                            mButtonCallRecording.setAlpha(0.0f);
                            mButtonCallRecording.setEnabled(false);
                            mButtonCallRecording.setOnClickListener(this);
                        }
                    } else {
                        // Outbound calls consult only the outbound preference here. With the
                        // general preference off but ACD on, an outbound call still depends on
                        // that outbound setting.
                        if (PrefSettingUtils.isOutboundCallRecordingEnabled(getContext())) {
                            D2Log.i(TAG, "user enabled outbound recording,show enabled recording button");
                            mButtonCallRecording.setSelected(false);
                            mButtonCallRecording.setVisibility(View.VISIBLE);
                            mButtonCallRecording.setAlpha(1.0f);
                            mButtonCallRecording.setEnabled(true);
                            mButtonCallRecording.setOnClickListener(this);
                        } else {
                            D2Log.i(TAG, "user disabled outbound recording,no show recording button");
                            mButtonCallRecording.setAlpha(0.0f);
                            mButtonCallRecording.setEnabled(false);
                            mButtonCallRecording.setOnClickListener(this);
                        }
                    }
                }
            }


        }
    }

    @Override
    public void onStop() {
        super.onStop();

        D2Log.i(TAG, "onStop AudioRoute" + mScreenData.getAudioRoute());

    }

    /**
     * Reads the IcaAppEvent from the button's tag, lets certain view ids replace it or handle the
     * click themselves, then disables the view, lets the activity disable conflicting buttons, and
     * sends the event with dialDigit as its payload.
     */
    @Override
    public void onClick(final View view) {

        final int viewId = view.getId();
        final Object tag = view.getTag();

        // Every tag set in onViewCreated is an IcaAppEvent; a view with no tag yields null here
        // and is handled by the null check below.
        IcaAppEvent eventType = (IcaAppEvent) tag;

        D2Log.i(TAG, "onClick " + eventType);

        String dialDigit = "";

        // With Bluetooth available the route sheet is shown. Otherwise the click toggles the
        // route: SPEAKER becomes CMD_BUTTON_HANDSET, and any other route becomes
        // CMD_BUTTON_SPEAKER.
        if (viewId == R.id.audioRouteButton) {
            if(mScreenData.isBluetoothAvailable()) {
                updateAudioMenuSheet(mScreenData);
                mBottomSheetDialog.show();
            }else{
                if (mScreenData.getAudioRoute() == AudioRoute.SPEAKER) {
                    eventType = IcaAppEvent.CMD_BUTTON_HANDSET;
                } else {
                    eventType = IcaAppEvent.CMD_BUTTON_SPEAKER;
                }
            }
        } else if (viewId == R.id.transferButton) {
            // In the consultative confirm screen, Transfer completes the transfer and the
            // Add/Merge button merges the calls, regardless of their tags.
            if (mScreenData.getScreenType() == ScreenType.CONSULTATIVE_CONFIRM_TRANSFER) {
                eventType = IcaAppEvent.CMD_BUTTON_CONSULTATIVE_TRANSFER;
            }
        } else if (viewId == R.id.addCallButton) {
            if (mScreenData.getScreenType() == ScreenType.CONSULTATIVE_CONFIRM_TRANSFER) {
                eventType = IcaAppEvent.CMD_BUTTON_MERGE_CALL;
            }
        } else if (viewId == R.id.waitDtmfsButton) {
            D2Log.i(TAG, "waitDtmfsButton onTouch");
            eventType = IcaAppEvent.CMD_BUTTON_DTMF;
            dialDigit = mScreenData.getWaitDialString();
            mScreenData.setWaitDialString("");
            view.setVisibility(View.INVISIBLE);

            mActivity.playDtmfString(dialDigit);

        } else if (viewId == R.id.callRecordButton) {
            D2Log.i(TAG, "callRecordButton onTouch");
            if (mScreenData.isRecording()) {
                mActivity.sendDtmfString("*9");
            } else {
                mActivity.sendDtmfString("*1");
            }
            mScreenData.setRecording(!mScreenData.isRecording());
            handleRecordingButton();
            mButtonCallRecording.setEnabled(false);
            return;
        } else if (EXTENDED_DIALER_MAP.containsKey(viewId)) {
            D2Log.i(TAG, "Extender dialer onTouch");

            if (mDialerIdentity == DTMF_TONE_DIALER_ID && EXTENDED_DIALER_MAP.get(viewId) != null) {
                mActivity.processDtmf(EXTENDED_DIALER_MAP.get(viewId), -1);
            }

            if (EXTENDED_DIALER_MAP.get(viewId) != null) {
                mActivity.processDialerNumberInput(EXTENDED_DIALER_MAP.get(viewId));
            }

            return;
        }

        // An untagged view that no id branch handled is ignored without being disabled.
        if (eventType == null) {

            D2Log.i(TAG, "invalid eventType");
            return;
        }

        if (eventType == IcaAppEvent.UI_BUTTON_CONTACTS) {
            final Intent searchIntent = new Intent(Intent.ACTION_VIEW, ContactsContract.Contacts.CONTENT_URI);
            startActivity(searchIntent);
        }

        // Holds the current call, records in default preferences that an add-call is in progress,
        // logs the analytics event and opens the contact picker. The shared tail below then also
        // sends UI_BUTTON_ADD_CALL_DIALER_SHOW.
        if (eventType == IcaAppEvent.UI_BUTTON_ADD_CALL_DIALER_SHOW) {
            mServiceConnector.sendEvent(IcaAppEvent.CMD_BUTTON_HOLD, dialDigit);

            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getContext());
            pref.edit().putBoolean("phone_in_call_to_add_call", true).apply();

            Map<String, Object> segmentIOEvents = new HashMap<>();
            segmentIOEvents.put("type", UserAction.Call.ADD_A_CALL);
            AnalyticsUtils.addEvent(getContext(), UserAction.Call.ACTION, segmentIOEvents);
            LaunchUtils.launchSubActivityFromBottomToTop(mActivity, "launch_select_contact_for_add_call");
        } else if (eventType == IcaAppEvent.UI_BUTTON_TRANSFER_CALL_DIALER_SHOW) {
            Context context = getContext();
            Activity activity = getActivity();
            final D2ListAlertDialog.Builder builder = new D2ListAlertDialog.Builder(getActivity());
            builder.setTitle(getString(R.string.call_transfer_how_to))
                    .setItems(R.array.transfer_single_to_do_array, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // Items 0 and 1 both hold the call and set the transfer flag. `which`
                            // selects the analytics type (0 attended, 1 consultative) and is
                            // passed to the transfer launcher; any other index does nothing.
                            switch (which) {
                                case 0:
                                case 1:
                                    mServiceConnector.sendEvent(IcaAppEvent.CMD_BUTTON_HOLD, "");

                                    SharedPreferences pref1 = PreferenceManager.getDefaultSharedPreferences(context);
                                    pref1.edit().putBoolean("phone_in_call_to_transfer_call", true).apply();

                                    Map<String, Object> segmentIOEvents = new HashMap<>();
                                    if (which == 0) {
                                        segmentIOEvents.put("type", UserAction.Call.TRANSFER_CALL_ATTENDED);
                                    } else {
                                        segmentIOEvents.put("type", UserAction.Call.TRANSFER_CALL_CONSULTATIVE);
                                    }

                                    Context c = activity.getApplicationContext();
                                    if (c != null) {
                                        AnalyticsUtils.addEvent(c, UserAction.Call.ACTION, segmentIOEvents);
                                    }
                                    LaunchUtils.launchSubActivityForTransfer(activity, which);
                                    break;
                                default:
                            }
                        }
                    })
                    .show();

        }

        // The view stays disabled until the screen is rebuilt from new screen data, which blocks a
        // repeated send of the same command.
        view.setEnabled(false);
        mActivity.disableMutuallyExclusiveSingleCallButtons(eventType);
        mServiceConnector.sendEvent(eventType, dialDigit);

    }

    /**
     * Acts on ACTION_DOWN for buttons and on release only to stop tones. It always returns false,
     * so the view's own handling, including press state and the delete button's long click, still
     * runs.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {

        final int viewId = view.getId();

        if (viewId == R.id.incall_snackbar_cancel) {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                // Leaving the add or transfer dialer clears digits, resumes the call held on
                // entry, and asks the service to hide the dialer. Leaving DTMF mode only hides the
                // dialpad and keeps the digits, which are appended again when it is reopened.
                if (mDialerIdentity == ADD_CALL_DIALER_ID) {
                    mActivity.resetExtendedDialerDigits();
                    mServiceConnector.sendEvent(IcaAppEvent.CMD_BUTTON_RESUME, "");
                    mServiceConnector.sendEvent(IcaAppEvent.UI_BUTTON_ADD_CALL_DIALER_HIDE, "");
                } else if (mDialerIdentity == TRANSFER_CALL_DIALER_ID) {
                    mActivity.resetExtendedDialerDigits();
                    mServiceConnector.sendEvent(IcaAppEvent.CMD_BUTTON_RESUME, "");
                    mServiceConnector.sendEvent(IcaAppEvent.UI_BUTTON_TRANSFER_CALL_DIALER_HIDE, "");
                } else if (mDialerIdentity == DTMF_TONE_DIALER_ID) {

                    mServiceConnector.sendEvent(IcaAppEvent.UI_BUTTON_DIALPAD_HIDE, "");
                }
            }

        } else if (viewId == R.id.incall_dialpad_delete_btn) {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                mActivity.processDialerNumberDelete();
            }
        } else if (viewId == R.id.incall_snackbar_dial) {

            // Looks up the user's own extension from the account database that AccountUtils
            // selects. If the entered digits equal it, for example extension "201" and digits
            // "201", the entry is cleared and nothing is dialled.
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                String extension;
                if(AccountUtils.isUsingEVOX2(getContext())) {
                    EvoxAccount account = EvoxAccountDbHelper.getEvoxAccount(getContext(), "");
                    if (account != null) {
                        CloudDirectoryInfo userProfile = EvoxContactDetailDbHelper.getContact(getContext(), account.userId, false);
                        extension = (userProfile != null) ? userProfile.mExtension : "";
                    } else {
                        extension = "";
                    }
                } else {
                    extension = EvoxDbHelper.getUserProfileExtension(mActivity);
                }

                if (extension.equals(mActivity.getExtendedDialerDigits())) {
                    mActivity.resetExtendedDialerDigits();
                    getDialpadTextView().setText("");
                    return false;
                }
                // Dial places a call in add mode. In transfer mode it transfers only on the
                // DIALER_TRANSFER_CALL_MULTPLE screen and does nothing otherwise.
                if (mDialerIdentity == ADD_CALL_DIALER_ID) {
                    mActivity.processDialerMakeCall();
                } else if (mDialerIdentity == TRANSFER_CALL_DIALER_ID && mScreenData.getScreenType() == ScreenType.DIALER_TRANSFER_CALL_MULTPLE) {
                    mActivity.processDialerTransferCall();
                }
            }

        } else if (EXTENDED_DIALER_MAP.containsKey(viewId)) {

            // Only DTMF-mode keys have touch listeners: press starts the tone and enters the
            // digit, and release or cancel stops the tone.
            int action = motionEvent.getAction();

            if (action == MotionEvent.ACTION_DOWN) {
                D2Log.i(TAG, "Extender dialer onTouch");

                if (mDialerIdentity == DTMF_TONE_DIALER_ID && EXTENDED_DIALER_MAP.get(viewId) != null) {
                    mActivity.processDtmf(EXTENDED_DIALER_MAP.get(viewId), -1);
                }

                if (EXTENDED_DIALER_MAP.get(viewId) != null) {
                    mActivity.processDialerNumberInput(EXTENDED_DIALER_MAP.get(viewId));
                }

            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {

                if (mDialerIdentity == DTMF_TONE_DIALER_ID) {
                    mActivity.stopDtmfTone();
                }
            }
        }
        return false;
    }

    /**
     * Returns null while the control grid is shown, since the field is set only in the dialpad
     * branches.
     */
    public TextView getDialpadTextView() {
        return mDialpadDigits;
    }

    /**
     * Long press clears the whole entry on delete, and enters '+', ',' or ';' on zero, star or
     * pound. Returning true for the keys consumes the press, so no click follows; a long press on
     * zero enters "+" alone, not "0+". Only add/transfer-mode keys get this listener.
     */
    @Override
    public boolean onLongClick(View view) {

        final int viewId = view.getId();

        if (viewId == R.id.incall_dialpad_delete_btn) {
            mActivity.processDialerNumberCleanUp();
        } else if (viewId == R.id.incall_dialpad_zero) {
            mActivity.processDialerNumberInput('+');
            return true;
        } else if (viewId == R.id.incall_dialpad_star) {
            mActivity.processDialerNumberInput(',');
            return true;
        } else if (viewId == R.id.incall_dialpad_pound) {
            mActivity.processDialerNumberInput(';');
            return true;
        }
        return false;
    }

    public void cleanup() {
    }

}

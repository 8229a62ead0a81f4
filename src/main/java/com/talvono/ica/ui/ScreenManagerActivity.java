package com.talvono.ica.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.talvono.contacts.R;
import com.talvono.contacts.ui.shared.utils.LaunchUtils;
import com.talvono.contacts.util.ContactUtils;
import com.talvono.ica.service.model.event.IcaAppEvent;
import com.talvono.ica.ui.fragments.AvatarFragment;
import com.talvono.ica.ui.fragments.BaseFragment;
import com.talvono.ica.ui.fragments.CallActiveFooterFragment;
import com.talvono.ica.ui.fragments.IcaDialogFragment;
import com.talvono.ica.ui.model.screen.DialogData;
import com.talvono.ica.ui.model.screen.DtmfData;
import com.talvono.ica.ui.model.screen.ScreenData;
import com.talvono.ica.ui.model.types.ScreenType;
import com.talvono.ica.ui.util.FragmentUtils;
import com.talvono.logutil.D2Log;
import com.talvono.shared.utils.PrefSettingUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * Hosts the in-call screens. It observes UiIcaServiceConnector, which it tells about its
 * lifecycle, and swaps the header, overlay, network status and footer fragments that
 * FragmentUtils picks for each ScreenData. It also keeps the digits typed on the in-call
 * keypads and plays the local DTMF tones.
 */
public class ScreenManagerActivity extends FragmentActivity implements Observer {
    private static final String TAG = ScreenManagerActivity.class.getSimpleName();

    /**
     * Extra name of the pushed number. It is also the prefix of the other push-call extra names
     * read in initPushIncomingCall.
     */
    private static final String PUSH_CALL = "com.talvono.gc.fairlady1.intent.action.PUSH_CALL";
    /**
     * ToneGenerator volume, on its 0 to 100 scale.
     */
    private static final int DTMF_TONE_VOLUME = 80;
    /**
     * In playDtmfString each tone lasts 150 ms and starts 200 ms after the previous slot, leaving
     * 50 ms of silence. For example, "123" starts its tones at 0, 200 and 400 ms.
     */
    private static final int DTMF_TONE_PLAY_MS = 150;
    private static final int DTMF_TONE_GAP_MS = 200;

    /**
     * Only these twelve keys have tones. Any other character is still appended and sent by
     * processDtmf but plays nothing.
     */
    private static final Map<Character, Integer> DTMF_TONES = new HashMap<Character, Integer>();

    static {
        DTMF_TONES.put('0', ToneGenerator.TONE_DTMF_0);
        DTMF_TONES.put('1', ToneGenerator.TONE_DTMF_1);
        DTMF_TONES.put('2', ToneGenerator.TONE_DTMF_2);
        DTMF_TONES.put('3', ToneGenerator.TONE_DTMF_3);
        DTMF_TONES.put('4', ToneGenerator.TONE_DTMF_4);
        DTMF_TONES.put('5', ToneGenerator.TONE_DTMF_5);
        DTMF_TONES.put('6', ToneGenerator.TONE_DTMF_6);
        DTMF_TONES.put('7', ToneGenerator.TONE_DTMF_7);
        DTMF_TONES.put('8', ToneGenerator.TONE_DTMF_8);
        DTMF_TONES.put('9', ToneGenerator.TONE_DTMF_9);
        // S and P are the star and pound tones.
        DTMF_TONES.put('*', ToneGenerator.TONE_DTMF_S);
        DTMF_TONES.put('#', ToneGenerator.TONE_DTMF_P);
    }

    /** Read by the fragments to fill the caller views; null until onCreate. */
    public IcaContactInfoCache mContactInfoCache;

    private UiIcaServiceConnector mServiceConnector;
    private ScreenData mScreenData;
    private final StringBuilder mDialedDtmfDigits = new StringBuilder();
    private final StringBuilder mExtendedDialerDigits = new StringBuilder();
    private int mPreviousDurationMs = -1;
    private ToneGenerator mToneGenerator;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_manager_activity);
        // Shows the call screen over the lock screen, wakes the display and keeps it on while this
        // activity is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        mServiceConnector = UiIcaServiceConnector.initializeInstance(getApplicationContext());
        mContactInfoCache = IcaContactInfoCache.getInstance();
        // The constructor throws when no tone generator can be made. mToneGenerator then stays
        // null, every tone is skipped, and digits are still sent.
        try {
            mToneGenerator = new ToneGenerator(AudioManager.STREAM_DTMF, DTMF_TONE_VOLUME);
        } catch (RuntimeException e) {
            D2Log.e(TAG, "no tone generator", e);
        }

        // Runs before screenManagerActivityCreated, so a pushed call is already handed to the
        // connector when it learns of the activity.
        initPushIncomingCall(getIntent());
        mServiceConnector.screenManagerActivityCreated(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Makes later getIntent calls return this newest intent rather than the one that started
        // the activity.
        setIntent(intent);
        initPushIncomingCall(intent);
    }

    /**
     * A bridged push incoming call starts this activity directly (the call service is not bound
     * yet); the connector caches the call and prebuilds its incoming screen.
     */
    private void initPushIncomingCall(Intent intent) {
        // Only intents carrying a non-empty number are push calls. An ordinary launch returns
        // here.
        String number = (intent != null) ? intent.getStringExtra(PUSH_CALL) : null;
        if (TextUtils.isEmpty(number)) {
            return;
        }
        D2Log.d(TAG, "initPushIncomingCall:" + number);
        UiIcaServiceConnector.initializeInstance(getApplicationContext()).initPushIncomingCall(number,
                intent.getStringExtra(PUSH_CALL + "_GROUP_EXT"),
                intent.getStringExtra(PUSH_CALL + "_BRANCH_GROUP_EXT"),
                intent.getBooleanExtra(PUSH_CALL + "_BRIDGED", false),
                ContactUtils.readCallInfo(intent));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The connector learns of the resume before any transfer or resume event below is sent.
        mServiceConnector.screenManagerActivityResumed(this);
        processTransferSelection();
    }

    /**
     * Back from the contact picker opened by the transfer button: transfer to the picked number
     * (attended or consultative, as chosen in the transfer dialog). Back from either picker
     * without a pick: take the call off hold again.
     */
    private void processTransferSelection() {
        // These preference keys must match the ones written by the picker flow.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String target = prefs.getString("phone_selected_contact_number_for_transfer_call", "");
        if (!TextUtils.isEmpty(target)) {
            // Only 1 means consultative. Any other value, including the default 0 when unset,
            // gives an attended transfer.
            int transferType = prefs.getInt("phone_selected_transfer_type", 0);
            // Cleared before sending, so a later onResume does not transfer a second time.
            PrefSettingUtils.clearTransferSelectionPreferences(this);
            D2Log.d(TAG, "transfer to:" + target + " type:" + transferType);
            if (transferType == 1) {
                // A consultative transfer first calls the target; its screen shows both calls.
                mServiceConnector.sendEvent(IcaAppEvent.CMD_DIAL_INTENT_AUDIO, target);
            }
            // For a consultative transfer this confirm follows the dial sent just above. The order
            // matters.
            mServiceConnector.sendEvent(transferType == 1 ? IcaAppEvent.UI_BUTTON_CONFIRM_CONSULTATIVE_TRANSFER
                    : IcaAppEvent.UI_BUTTON_CONFIRM_TRANSFER, target);
        } else if (prefs.getBoolean("phone_in_call_to_transfer_call", false)
                || prefs.getBoolean("phone_in_call_to_add_call", false)) {
            // Both flags are cleared first, so CMD_BUTTON_RESUME is sent once per return from a
            // picker.
            prefs.edit().putBoolean("phone_in_call_to_transfer_call", false)
                    .putBoolean("phone_in_call_to_add_call", false).apply();
            mServiceConnector.sendEvent(IcaAppEvent.CMD_BUTTON_RESUME, "");
        }
    }

    @Override
    protected void onPause() {
        mServiceConnector.screenManagerActivityPaused(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Observing stops first so no new screens are posted. Removing the handler messages then
        // drops pending screens and queued DTMF tones before the generator is released.
        mServiceConnector.deleteObserver(this);
        mServiceConnector.screenManagerActivityDestroyed();
        mHandler.removeCallbacksAndMessages(null);
        if (mToneGenerator != null) {
            mToneGenerator.release();
            mToneGenerator = null;
        }
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        // Must follow super.finish so the finish animation replaces the default transition.
        LaunchUtils.applyFinishAnimation(this);
    }

    /**
     * Called by the connector on the main thread (often from inside a fragment's click handler),
     * a timer thread or a REST thread; the screens are swapped later on the main thread, never
     * under the fragment that sent the event.
     */
    @Override
    public void update(Observable observable, final Object data) {
        // Null data is the connector's signal that this activity no longer observes it.
        if (data == null) {
            // The connector dropped this activity (destroyed, or brought back to the front).
            observable.deleteObserver(this);
        } else if (data instanceof ScreenData) {
            // Posted even when already on the main thread, so the fragment that sent the event is
            // not replaced during its own click handler.
            mHandler.post(new Runnable() {
                public void run() {
                    showScreen((ScreenData) data);
                }
            });
        } else if (data instanceof DialogData) {
            mHandler.post(new Runnable() {
                public void run() {
                    showDialog((DialogData) data);
                }
            });
        } else if (data instanceof DtmfData) {
            // Not wrapped in a post, because playDtmfString only schedules tones on the main
            // handler.
            playDtmfString(((DtmfData) data).mDtmfString);
        }
    }

    private void showScreen(ScreenData screenData) {
        D2Log.d(TAG, "showScreen:" + screenData.getScreenType());
        // A posted screen can run after finish was called. Nothing is committed then.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        // Kept even for IDLE, so cacheDecisionForCall can still read the last remote address.
        mScreenData = screenData;
        if (screenData.getScreenType() == ScreenType.IDLE) {
            checkAndFinish(screenData);
            return;
        }

        // All four slots change in one transaction, so no frame mixes fragments of the old and new
        // screen.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        setSlot(transaction, R.id.ica_header_container,
                FragmentUtils.getHeaderFromScreenData(transaction, screenData), screenData);
        setSlot(transaction, R.id.ica_overlay_header_container,
                FragmentUtils.getOverlayHeaderFromScreenData(transaction, screenData), screenData);
        setSlot(transaction, R.id.ica_netstatus_container,
                FragmentUtils.getOverlayNetStatusHeaderFromScreenData(transaction, screenData), screenData);
        setSlot(transaction, R.id.ica_footer_container,
                FragmentUtils.getFooterFromScreenData(transaction, screenData), screenData);
        // Commits synchronously. After onSaveInstanceState the screen is still shown instead of
        // the commit throwing.
        transaction.commitNowAllowingStateLoss();
    }

    private void setSlot(FragmentTransaction transaction, int containerId, BaseFragment fragment,
                         ScreenData screenData) {
        if (fragment != null) {
            // init runs before replace, so the fragment holds its data before its views are
            // created.
            fragment.init(screenData);
            transaction.replace(containerId, fragment);
        } else {
            // A null fragment means the screen has nothing in this slot. Whatever is there is
            // removed.
            Fragment current = getSupportFragmentManager().findFragmentById(containerId);
            if (current != null) {
                transaction.remove(current);
            }
        }
    }

    private void showDialog(DialogData dialogData) {
        FragmentManager fm = getSupportFragmentManager();
        // After onSaveInstanceState a show would throw, so the dialog is dropped, not queued.
        if (!fm.isStateSaved()) {
            IcaDialogFragment.newInstance(dialogData).show(fm, IcaDialogFragment.DIALOG_DATA);
        }
    }

    /**
     * Finishes once there is no call left to show, clearing what the screens keep between calls.
     */
    public void checkAndFinish(ScreenData data) {
        // Null counts as idle and finishes too.
        if (data != null && data.getScreenType() != ScreenType.IDLE) {
            return;
        }
        D2Log.d(TAG, "checkAndFinish: idle");
        Fragment header = getSupportFragmentManager().findFragmentById(R.id.ica_header_container);
        if (header instanceof AvatarFragment) {
            ((AvatarFragment) header).cleanup();
        }
        Fragment footer = getSupportFragmentManager().findFragmentById(R.id.ica_footer_container);
        if (footer instanceof CallActiveFooterFragment) {
            ((CallActiveFooterFragment) footer).cleanup();
        }
        resetDialedDtmfDigits();
        resetExtendedDialerDigits();
        // Resets to -1, so the first duration reported for the next call always counts as changed.
        mPreviousDurationMs = -1;
        // Guards against a second finish and a second finish animation.
        if (!isFinishing()) {
            finish();
        }
    }

    /**
     * Answer or decline chosen while the call service is not bound yet: the connector applies the
     * decision once it connects, and the screen moves on at once.
     */
    public void cacheDecisionForCall(boolean answer) {
        IcaAppEvent decision = answer ? IcaAppEvent.CMD_BUTTON_ANSWER : IcaAppEvent.CMD_BUTTON_REJECT;
        mServiceConnector.cachePushIncomingCallDecision(decision);
        // With no screen shown yet, only the decision is cached.
        if (mScreenData != null) {
            ScreenData screenData = mServiceConnector.buildPushIncomingCallScreenData(
                    mScreenData.getDefaultForegroundRemoteAddress(), decision);
            if (screenData != null) {
                showScreen(screenData);
            }
        }
    }

    /** True when the duration reported by the call differs from the one the timer was set to. */
    public boolean shouldUpdateDuration(int durationMs) {
        // Starting from -1, even a first report of 0 ms counts as a change.
        return durationMs != mPreviousDurationMs;
    }

    public void updatePreviousDuration(int durationMs) {
        mPreviousDurationMs = durationMs;
    }

    // ------- DTMF keypad ------------------

    public String getDialedDtmfDigits() {
        return mDialedDtmfDigits.toString();
    }

    public void resetDialedDtmfDigits() {
        mDialedDtmfDigits.setLength(0);
    }

    /**
     * A key went down on the DTMF keypad: the tone plays until stopDtmfTone and the digit goes to
     * the call.
     */
    public void processDtmf(Character digit, int toneDurationMs) {
        // A null digit is ignored: nothing is appended, played or sent.
        if (digit == null) {
            return;
        }
        // The digit is recorded and sent even when it has no tone or there is no generator.
        mDialedDtmfDigits.append(digit);
        Integer tone = DTMF_TONES.get(digit);
        if (mToneGenerator != null && tone != null) {
            mToneGenerator.startTone(tone, toneDurationMs);
        }
        mServiceConnector.sendEvent(IcaAppEvent.CMD_BUTTON_DTMF, String.valueOf(digit));
    }

    public void stopDtmfTone() {
        if (mToneGenerator != null) {
            mToneGenerator.stopTone();
        }
    }

    /** Plays the tones of the digits locally, one after the other; nothing is sent. */
    public void playDtmfString(String digits) {
        if (TextUtils.isEmpty(digits)) {
            return;
        }
        // i counts every character, skipped ones included, so they leave a gap. For example, "1x2"
        // plays 1 at 0 ms and 2 at 400 ms.
        for (int i = 0; i < digits.length(); i++) {
            final Integer tone = DTMF_TONES.get(digits.charAt(i));
            if (tone == null) {
                continue;
            }
            mHandler.postDelayed(new Runnable() {
                public void run() {
                    // onDestroy removes queued tones and nulls the generator, so a tone that still
                    // runs does nothing.
                    if (mToneGenerator != null) {
                        mToneGenerator.startTone(tone, DTMF_TONE_PLAY_MS);
                    }
                }
            }, (long) i * DTMF_TONE_GAP_MS);
        }
    }

    /** Sends the digits to the call as DTMF (e.g. the recording codes) without playing them. */
    public void sendDtmfString(String digits) {
        // All digits go in one event. Nothing is played or added to mDialedDtmfDigits.
        mServiceConnector.sendEvent(IcaAppEvent.CMD_BUTTON_DTMF, digits);
    }

    /**
     * Disables the footer buttons that must not be pressed while the given command is under way.
     */
    public void disableMutuallyExclusiveSingleCallButtons(IcaAppEvent event) {
        int[] ids;
        // Hold and resume block add-call and transfer. Each dialer blocks the other two buttons.
        // Nothing here enables them again.
        if (event == IcaAppEvent.CMD_BUTTON_HOLD || event == IcaAppEvent.CMD_BUTTON_RESUME) {
            ids = new int[] {R.id.addCallButton, R.id.transferButton};
        } else if (event == IcaAppEvent.UI_BUTTON_ADD_CALL_DIALER_SHOW) {
            ids = new int[] {R.id.holdButton, R.id.transferButton};
        } else if (event == IcaAppEvent.UI_BUTTON_TRANSFER_CALL_DIALER_SHOW) {
            ids = new int[] {R.id.holdButton, R.id.addCallButton};
        } else {
            return;
        }
        for (int id : ids) {
            View button = findViewById(id);
            // A button is missing when the current footer does not show it.
            if (button != null) {
                button.setEnabled(false);
            }
        }
    }

    // ------- add call / transfer dialer ------------------

    public String getExtendedDialerDigits() {
        return mExtendedDialerDigits.toString();
    }

    public void resetExtendedDialerDigits() {
        mExtendedDialerDigits.setLength(0);
    }

    public void processDialerNumberInput(char digit) {
        // Any character is taken as typed.
        mExtendedDialerDigits.append(digit);
        showExtendedDialerDigits();
    }

    public void processDialerNumberDelete() {
        // Deleting from an empty number does nothing, but the view is still refreshed.
        if (mExtendedDialerDigits.length() > 0) {
            mExtendedDialerDigits.setLength(mExtendedDialerDigits.length() - 1);
        }
        showExtendedDialerDigits();
    }

    public void processDialerNumberCleanUp() {
        resetExtendedDialerDigits();
        showExtendedDialerDigits();
    }

    /** Dials the number typed on the add-call dialer as a second call. */
    public void processDialerMakeCall() {
        String number = getExtendedDialerDigits();
        // An empty number does nothing, and the dialer stays as it is.
        if (TextUtils.isEmpty(number)) {
            return;
        }
        // Cleared before sending, so the dialer starts empty next time.
        resetExtendedDialerDigits();
        mServiceConnector.sendEvent(IcaAppEvent.CMD_DIAL_INTENT_AUDIO, number);
    }

    /** Transfers to the number typed on the transfer dialer. */
    public void processDialerTransferCall() {
        String number = getExtendedDialerDigits();
        if (TextUtils.isEmpty(number)) {
            return;
        }
        resetExtendedDialerDigits();
        // The typed-number path always sends an attended transfer.
        mServiceConnector.sendEvent(IcaAppEvent.UI_BUTTON_CONFIRM_TRANSFER, number);
    }

    private void showExtendedDialerDigits() {
        Fragment footer = getSupportFragmentManager().findFragmentById(R.id.ica_footer_container);
        // Only the active-call footer shows the digits. Elsewhere they are kept but not shown.
        if (footer instanceof CallActiveFooterFragment
                && ((CallActiveFooterFragment) footer).getDialpadTextView() != null) {
            ((CallActiveFooterFragment) footer).getDialpadTextView().setText(mExtendedDialerDigits);
        }
    }

    /** Video calls are not offered (no video engine); the camera stays as it is. */
    public void switchCamera() {
        D2Log.d(TAG, "switchCamera: no video engine");
    }
}

/*
 * Drives a phone dial pad screen: keypad presses play a short DTMF tone and type into a digit
 * field, and each pause in typing starts a background lookup that shows the best matching contact,
 * group, branch group or branch in an info bar above the pad. When the field is empty, the info
 * bar shows the signed-in user's own name and extension instead. The dial button either redials,
 * runs one of a fixed set of exact-match service codes, or hands the number to placeCall, which
 * dials or returns it to a caller that opened the pad to add or transfer a call. Text changes are
 * debounced by a Timer, searched on a QueryThread under the fragment's monitor, and published back
 * on the UI thread.
 */
package com.talvono.contacts.ui.dialer;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.talvono.contacts.R;
import com.talvono.contacts.model.ContactCallInfo;
import com.talvono.contacts.ui.shared.utils.LaunchUtils;
import com.talvono.contacts.util.ContactUtils;
import com.talvono.database.model.account.EvoxAccount;
import com.talvono.ica.ui.UiIcaServiceConnector;
import com.talvono.logutil.D2Log;
import com.talvono.shared.dbUtils.CallLogDbHelper;
import com.talvono.shared.dbUtils.ContactDbHelper;
import com.talvono.shared.dbUtils.EvoxAccountDbHelper;
import com.talvono.shared.dbUtils.EvoxBranchDbHelper;
import com.talvono.shared.dbUtils.EvoxBranchGroupDbHelper;
import com.talvono.shared.dbUtils.EvoxContactDetailDbHelper;
import com.talvono.shared.dbUtils.EvoxGroupDbHelper;
import com.talvono.shared.dbUtils.EvoxSettingDbHelper;
import com.talvono.shared.model.BranchGroupInfo;
import com.talvono.shared.model.BranchInfo;
import com.talvono.shared.model.CloudDirectoryInfo;
import com.talvono.shared.model.ContactInfo;
import com.talvono.shared.model.GroupInfo;
import com.talvono.shared.model.NameInfo;
import com.talvono.shared.setting.SettingManager;
import com.talvono.shared.ui.widget.AvatarView;
import com.talvono.shared.utils.AppUtils;
import com.talvono.shared.utils.DateConvertUtils;
import com.talvono.shared.utils.PhoneNumberUtils;
import com.talvono.shared.utils.PrefSettingUtils;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as its own click, long-click, touch and text listener, so every keypad button, the info bar
 * and the digit field route through the handler methods below.
 */
public class DialerFragment extends Fragment
        implements View.OnClickListener, View.OnLongClickListener, TextWatcher, View.OnTouchListener {
    private static final String TAG = "DialerFragment";
    /**
     * How long each keypad tone sounds before mToneStopper stops it.
     */
    private static final int TONE_LENGTH_MS = 150;
    /**
     * Message code posted to mToneStopper to end the current tone.
     */
    private static final int STOP_TONE = 1;


    private static final int CLOUD_DIRECTORY_CHECK_PERIOD = 5 * 60 * 1000;

    /**
     * Created once in onCreateView and read by both playTone and mToneStopper, which is why both
     * take mToneGeneratorLock; it stays null if construction throws, and both paths then just log.
     */
    private ToneGenerator mToneGenerator;
    private final Object mToneGeneratorLock = new Object();
    /**
     * Checked in onCreateView, which creates the tone generator and mutes keypad click sounds only
     * when this is true, and in playTone, which returns early when it is false.
     */
    private boolean mDTMFToneEnabled = true;

    /**
     * The digit field; every digit, delete and long-press symbol reaches it as a key event, and
     * each change to its text triggers the debounce in afterTextChanged.
     */
    private EditText mDigits;

    private EvoxAccount mAccount;

    private SettingManager mSettingManager;

    private LinearLayout mTextContainer;
    private TextView mNameView;
    private TextView mNumberView;
    private AvatarView mAvatarView;
    private ImageView mDnDAlertView;
    private View mInfoBar;
    private View mDndDialog;

    /**
     * Remembers which info bar layout is showing so onResume can redraw the same layout after the
     * user's name or extension changes.
     */
    private boolean mIsInfoBarSearchMode = false;
    /**
     * Own extension, display name and DID shown in the info bar when not searching; loaded in
     * onCreateView and refreshed in onResume.
     */
    private String mExtensionNumber = "";
    private String mUserName = "";
    private String mDidNumber = "";


    /**
     * Name and number of the last match, written on the UI thread by the runnable posted from
     * searchContact and read by switchInfobarMode and the info bar tap.
     */
    private String mContactName = "";
    private String mContactNumber = "";
    /**
     * Cleared at the start of each search and set again only when something matches; while false,
     * search mode hides the avatar and text instead of showing stale match data.
     */
    private boolean mIsMatched = false;

    /**
     * Set just before the info bar tap copies the matched number into the field, so
     * textChangedHandler skips the one search that change would start and then clears the flag.
     */
    private boolean mIsNonUserChange = false;

    /**
     * At most one reference is kept; stopQueryThread drops it, so a later start always creates a
     * fresh thread.
     */
    private QueryThread mQueryThread;
    /**
     * Replaced on every text change because a cancelled Timer cannot schedule again.
     */
    private Timer timer = new Timer();
    /**
     * Debounce delay in milliseconds: a search starts only after typing pauses this long.
     */
    private final long DELAY = 300;
    /**
     * The latest text to search for; a running search compares its own argument against this and
     * gives up once they differ.
     */
    private String mQueryNumber;

    private long mPreviousCloudDirectoryCheckTime = 0;

    /**
     * Read from the "dialer_mode" argument: 0 dials normally, 1 picks a number for an added call,
     * 2 picks a transfer target.
     */
    private int mSelectorMode = 0;
    /**
     * Transfer type from the "transfer_type" argument, saved with the chosen number in mode 2.
     */
    private int mTransferType = 0;

    /**
     * False in modes 1 and 2, where the idle info bar stays hidden instead of showing the user's
     * own details.
     */
    private boolean mShouldShowMyContact = true;

    /**
     * Redraws the info bar. In search mode it shows the last match with the typed digits
     * highlighted in its number and enables the bar so a tap can copy the number; with no match it
     * hides the bar's content. Outside search mode it shows the user's own name and numbers, or
     * nothing when mShouldShowMyContact is false, and keeps the bar disabled.
     */
    private void switchInfobarMode(boolean isSearchMode) {
        mIsInfoBarSearchMode = isSearchMode;
        if (isSearchMode) {
            mDnDAlertView.setVisibility(View.GONE);
            if (mIsMatched) {
                mNameView.setText(mContactName);
                if (mContactNumber != null) {
                    // Falls back to 0x000000 if the color lookup throws.
                    int digitColor = 0x000000;
                    try {
                        digitColor = ContextCompat.getColor(getActivity(), R.color.dialer_digit);
                    } catch (Exception e) {
                    }

                    // Highlights the typed digits within the matched number, e.g. typing "101"
                    // against a matched number that contains "101".
                    Spannable highlightedText =
                            PhoneNumberUtils.highlightNumber(mContactNumber, mDigits.getText().toString(), digitColor);
                    mNumberView.setText(highlightedText, TextView.BufferType.SPANNABLE);
                } else {
                    mNumberView.setText("");
                }

                mAvatarView.setVisibility(View.VISIBLE);
                mTextContainer.setVisibility(View.VISIBLE);
                // A match is shown left aligned next to the avatar, while the user's own details
                // use centered text with no avatar.
                mTextContainer.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                mInfoBar.setEnabled(true);
            } else {
                mAvatarView.setVisibility(View.GONE);
                mTextContainer.setVisibility(View.GONE);
                mInfoBar.setEnabled(false);
            }
        } else {
            if (!mShouldShowMyContact) {
                mDnDAlertView.setVisibility(View.GONE);
                mAvatarView.setVisibility(View.GONE);
                mTextContainer.setVisibility(View.GONE);
                mInfoBar.setEnabled(false);
            } else {
                mNameView.setText(mUserName);
                // A DID stored as the literal text "null" is treated like an absent one.
                if (mDidNumber != null && !mDidNumber.isEmpty() && !mDidNumber.equalsIgnoreCase("null")) {
                    // With DID "5551234" and extension "101" this reads "5551234 / <extension
                    // label>: 101"; without a DID only "<extension label>: 101" is shown.
                    mNumberView.setText(String.format("%s / %s: %s", mDidNumber,
                            getString(R.string.contact_detail_type_extension), mExtensionNumber));
                } else {
                    mNumberView.setText(String.format("%s: %s", getString(R.string.contact_detail_type_extension),
                            mExtensionNumber));
                }

                // The DND icon is only ever made visible here, not hidden, so it relies on earlier
                // state such as the onResume check.
                if (!PrefSettingUtils.isAvailableEnabled(getContext())) {
                    mDnDAlertView.setVisibility(View.VISIBLE);
                }

                mAvatarView.setVisibility(View.GONE);
                mTextContainer.setVisibility(View.VISIBLE);
                mTextContainer.setGravity(Gravity.CENTER);
                mInfoBar.setEnabled(false);
            }

        }
    }


    /**
     * Runs on a QueryThread. The monitor on the fragment lets only one search run at a time, so a
     * newer thread waits while an older one finishes or bails out. The lookup result picks at most
     * one of native contact, user contact, group or branch group, in that order of precedence,
     * plus an optional branch; the UI fields are then filled on the UI thread.
     */
    private void searchContact(String phoneNumber) {
        synchronized (DialerFragment.this) {
            D2Log.d(TAG, "searchContact:" + phoneNumber);

            // exit the thread if the user keep inputting without waiting query complete
            if (!mQueryNumber.equals(phoneNumber)) return;

            // The fragment may have been detached while the thread waited for the monitor.
            if (getContext() == null) return;
            // Cleared before the lookup, so a failed search leaves the info bar in its no-match
            // layout.
            mIsMatched = false;

            // Consults the internal directory first, limited to the branches that custom address
            // book permissions allow for this account.
            ContactCallInfo callInfo = ContactUtils.findContactInfoForDialFromInternalFirst(mAccount, getContext(), phoneNumber, true,
                    EvoxSettingDbHelper.getCustomBranchAddressBookPermissionBranchIdList(getContext(), mAccount));
            D2Log.d(TAG, "searchContact partialNumber:" + phoneNumber + " callInfo:" + callInfo);
            // Group, branch group and branch lookups are resolved against this account, read again
            // here rather than taken from mAccount.
            EvoxAccount account = EvoxAccountDbHelper.getEvoxAccount(getContext(), "");
            // The lookup may be slow, so attachment is checked again before more database reads.
            if (getContext() == null) return;

            ContactInfo contactInfo = null;
            // The match may also be a group or a branch group instead of a contact
            GroupInfo groupInfo = null;
            BranchGroupInfo branchGroupInfo = null;
            // Only the first non-empty id is used, so a result that carries both a native contact
            // id and a group id resolves to the contact.
            if (!TextUtils.isEmpty(callInfo.mNativeContactId)) {
                contactInfo = ContactDbHelper.getNativeContactByContactId(getContext(),
                        callInfo.mNativeContactId);
                if (contactInfo != null) {
                    if (!TextUtils.isEmpty(callInfo.mCalleeNumber)) {
                        // Shows the number that was actually matched rather than the contact's
                        // stored address.
                        contactInfo.mAddress = callInfo.mCalleeNumber;
                    }
                }
            } else if (!TextUtils.isEmpty(callInfo.mCalleeUserId)) {
                contactInfo = ContactDbHelper.getEvoxContactByUserId(getContext(),
                        callInfo.mCalleeUserId);
            } else if (!TextUtils.isEmpty(callInfo.mCalleeGroupId)) {
                groupInfo = EvoxGroupDbHelper.getGroupInfo(
                        getContext(), account, callInfo.mCalleeGroupId);
            } else if (!TextUtils.isEmpty(callInfo.mCalleeBranchGroupId)) {
                branchGroupInfo = EvoxBranchGroupDbHelper.getBranchGroupInfo(
                        getContext(), account, callInfo.mCalleeBranchGroupId);
            }
            // The branch extension is prefixed to contact and group numbers of remote branches
            BranchInfo branchInfo = null;
            boolean isRemoteBranch = false;
            // The branch is looked up regardless of which kind of match came first; on its own it
            // becomes the match only when no contact, group or branch group was found.
            if (!TextUtils.isEmpty(callInfo.mCalleeBranchId)) {
                branchInfo = EvoxBranchDbHelper.getBranchInfo(
                        getContext(), account, callInfo.mCalleeBranchId);
                // Only a branch other than your own branch is remote
                if (account != null && !TextUtils.equals(callInfo.mCalleeBranchId, account.branchId)) {
                    isRemoteBranch = true;
                }
            }

            // Effectively final copies so the UI runnable can capture them.
            ContactInfo finalContactInfo = contactInfo;
            GroupInfo finalGroupInfo = groupInfo;
            BranchGroupInfo finalBranchGroupInfo = branchGroupInfo;
            BranchInfo finalBranchInfo = branchInfo;
            boolean finalIsRemoteBranch = isRemoteBranch;

            // Results are published on the UI thread because views may only be touched there.
            if (getActivity() == null) return;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (finalContactInfo != null) {
                        mContactName = finalContactInfo.mDisplayName;
                        mContactNumber = finalContactInfo.mAddress;
                        if (finalIsRemoteBranch && finalBranchInfo != null) {
                            // For a contact in a remote branch the number is prefixed with the
                            // branch extension, e.g. branch "8" and contact "101" give "8101".
                            mContactNumber = finalBranchInfo.extension + finalContactInfo.mAddress;
                        }
                        String fullname = CloudDirectoryInfo.generateFullName(
                                finalContactInfo.mFirstName,
                                finalContactInfo.mLastName);
                        if (TextUtils.isEmpty(fullname)) {
                            fullname = finalContactInfo.mDisplayName;
                        }
                        NameInfo nameInfo = new NameInfo(fullname);
                        mAvatarView.setText(nameInfo);

                        if (!TextUtils.isEmpty(finalContactInfo.mPhotoUri)) {
                            // Contact type 2 stores its photo as a file path
                            if (finalContactInfo.mContactType == 2) {
                                mAvatarView.setImageUri(Uri.fromFile(new File(finalContactInfo.mPhotoUri)));
                            } else {
                                mAvatarView.setImageUri(Uri.parse(finalContactInfo.mPhotoUri));
                            }
                        } else if (finalContactInfo.mPhotoBitmap != null) {
                            mAvatarView.setImageBitmap(finalContactInfo.mPhotoBitmap);
                        } else if (mContactName.equals(mContactNumber)) {
                            mAvatarView.setImageResource(R.drawable.person_avatar);
                        }
                        mIsMatched = true;
                    } else if (finalGroupInfo != null) {
                        mContactName = finalGroupInfo.name;
                        mContactNumber = finalGroupInfo.extension;
                        if (finalIsRemoteBranch && finalBranchInfo != null) {
                            // Remote group numbers get the same branch prefix as contacts; branch
                            // group and branch numbers are shown as stored.
                            mContactNumber = finalBranchInfo.extension + finalGroupInfo.extension;
                        }
                        mAvatarView.setImageResource(R.drawable.group_avatar);
                        mIsMatched = true;
                    } else if (finalBranchGroupInfo != null) {
                        mContactName = finalBranchGroupInfo.name;
                        mContactNumber = finalBranchGroupInfo.extension;
                        mAvatarView.setImageResource(R.drawable.branch_avatar);
                        mIsMatched = true;
                    } else if (finalBranchInfo != null) {
                        mContactName = finalBranchInfo.name;
                        mContactNumber = finalBranchInfo.extension;
                        mAvatarView.setImageResource(R.drawable.branch_avatar);
                        mIsMatched = true;
                    }

                    // Skips switching to search mode if the field was cleared while the search
                    // ran, so the idle layout is not overwritten.
                    if (mDigits.length() != 0) {
                        switchInfobarMode(true);
                    }
                }
            });
        }
    }

    /**
     * Acts on the dial button. An empty field is filled with the last outgoing number and left for
     * the user to confirm; any other text is checked against a fixed list of exact strings that
     * toggle settings or send events instead of calling, and everything else goes to placeCall.
     * Apart from the redial case, the field is then cleared and any search is stopped.
     */
    private void dial() {

        String number = mDigits.getText().toString();

        // if the mDigits field is empty, don't call anyone; instead, simply redial the last called
        // number, if there is one.
        if (TextUtils.isEmpty(number)) {
            // Returns before the field is cleared and the search stopped below, so the redial
            // number stays in the field and its own debounced search runs.
            String mostRecentCall = CallLogDbHelper.getLastOutgoingCall(getActivity());
            if (!TextUtils.isEmpty(mostRecentCall)) {
                mDigits.setText(mostRecentCall);
                if (mDigits.getText().toString().length() > 0) {
                    mDigits.setSelection(mDigits.getText().toString().length());
                }
            }
            return;
        } else {
            // Each branch below fires only on an exact, whole-string match, so a number that
            // merely contains one of these strings is dialed normally.
            if ("+26579490+".equals(number)) {
                LaunchUtils.launchSubActivityFromRightToLeft(getActivity(), "launch_select_server_page");
            } else if ("##**9958**##".equals(number)) {
                // The returned value is not used.
                DateConvertUtils.getCurrentUtcLongTime();
                // Store to global parameter in order to write live log
                PrefSettingUtils.setEnabled(getContext(), "app_enable_log_to_file", true);
                // The preference keeps logging to file across restarts, and the static flag
                // switches it on in this process right away.
                D2Log.mWriteToFile = true;

                // Also need to trigger subprocess, in case the ica subprocess starts after UI main process
                try {
                    // Failures while reaching the other process are swallowed, so the code still
                    // counts as handled and the field is cleared.
                    UiIcaServiceConnector.getInstance().sendAppDebugEvent(true, D2Log.mEnabled);
                } catch (Exception e) {
                }
            } else if ("##**9957**##".equals(number)) {
                // Also need to trigger subprocess, in case the ica subprocess starts after UI main process
                PrefSettingUtils.setEnabled(getContext(), "app_enable_log_to_file", false);
                D2Log.mWriteToFile = false;
                try {
                    UiIcaServiceConnector.getInstance().sendAppDebugEvent(false, D2Log.mEnabled);
                } catch (Exception e) {
                }
            } else if ("##**9959**##".equals(number)) {
                AppUtils.captureLogcat(getContext());
            } else if ("##**9960**##".equals(number)) {
                D2Log.d(TAG, "SP_KEY_ENABLE_LOG_TO_FILE:" + PrefSettingUtils.isEnabled(getContext(),
                        "app_enable_log_to_file"));
                AppUtils.captureLogcat(getContext());
            } else if ("##**9966**##".equals(number) ) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
                // Writes straight to default shared preferences; nothing here reads the value
                // back.
                prefs.edit().putBoolean("app_enable_bt_ring_ring_tone", true).apply();
            } else if ("##**9967**##".equals(number) ) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
                prefs.edit().putBoolean("app_enable_bt_ring_ring_tone", false).apply();
            } else if (number.equals("##**9910**##") ||
                    number.equals("##**9908**##") ||
                    number.equals("##**9905**##") ||
                    number.equals("##**9911**##") ||
                    number.equals("##**9915**##")) {
                // Maps each code to a factor: 9910 gives 1.0, 9908 gives 0.8, 9905 gives 0.5, 9911
                // gives 1.1 and 9915 gives 1.5, sent through the float overload.
                float value = 1.0f;
                if (number.equals("##**9908**##")) {
                    value = 0.8f;
                } else if (number.equals("##**9905**##")) {
                    value = 0.5f;
                } else if (number.equals("##**9911**##")) {
                    value = 1.1f;
                } else if (number.equals("##**9915**##")) {
                    value = 1.5f;
                }

                try {
                    UiIcaServiceConnector.getInstance().sendAppVhwEvent(value);
                } catch (Exception e) {
                }
            } else if (number.equals("##**9920**##") ||
                    number.equals("##**9921**##")) {
                // 9920 sends false and 9921 sends true through the boolean overload.
                boolean value = false;
                if (number.equals("##**9921**##")) {
                    value = true;
                }
                try {
                    UiIcaServiceConnector.getInstance().sendAppVhwEvent(value);
                } catch (Exception e) {
                }
            }  else if (number.equals("##**9932**##") ||
                        number.equals("##**9933**##")) {
                // Sends +1 or -1 in the second of the three int arguments, with the other two at
                // 0; the following blocks use the first and third arguments the same way.
                int cameraIndex = 1;
                if (number.equals("##**9933**##")) {
                    cameraIndex = -1;
                }

                try {
                    UiIcaServiceConnector.getInstance().sendAppVhwEvent(0, cameraIndex, 0);
                } catch (Exception e) {
                }
            } else if (number.equals("##**9930**##") ||
                    number.equals("##**9931**##")) {
                int rotationIndex = 1;
                if (number.equals("##**9931**##")) {
                    rotationIndex = -1;
                }

                try {
                    UiIcaServiceConnector.getInstance().sendAppVhwEvent(rotationIndex, 0, 0);
                } catch (Exception e) {
                }
            } else if (number.equals("##**9934**##") ||
                    number.equals("##**9935**##")) {
                int flashIndex = 1;
                if (number.equals("##**9935**##")) {
                    flashIndex = -1;
                }

                try {
                    UiIcaServiceConnector.getInstance().sendAppVhwEvent(0, 0, flashIndex);
                } catch (Exception e) {
                }
            } else if (number.equals("##**9936**##") ||
                    number.equals("##**9937**##")) {
                // adjust recording volume
                int gainIndex = 1;
                if (number.equals("##**9937**##")) {
                    gainIndex = -1;
                }

                try {
                    // Steps recording gain by +1 for 9936 and -1 for 9937.
                    UiIcaServiceConnector.getInstance().sendAppVhwEventAdjustRecordingVolume(gainIndex);
                } catch (Exception e) {
                }
            } else if ("##**9970**##".equals(number)) {
                // Store to global parameter
                PrefSettingUtils.setEnabled(getContext(), "app_enable_separate_native_from_evox", false);

                // Close the activity after changing contact configuration
                getActivity().finish();
            } else if ("##**9971**##".equals(number)) {
                // Store to global parameter
                PrefSettingUtils.setEnabled(getContext(), "app_enable_separate_native_from_evox", true);

                // Close the activity after changing contact configuration
                getActivity().finish();
            } else if ("##**9972**##".equals(number)) {
                // Store to global parameter
                PrefSettingUtils.setEnabled(getContext(), "app_disable_duplicated_contact_filter", false);

                // Close the activity after changing contact configuration
                getActivity().finish();
            } else if ("##**9973**##".equals(number)) {
                // Store to global parameter
                PrefSettingUtils.setEnabled(getContext(), "app_disable_duplicated_contact_filter", true);

                // Close the activity after changing contact configuration
                getActivity().finish();
            } else if ("##**9990**##".equals(number)) {
                // Logs only whether an access token exists, never the token.
                D2Log.d(TAG, "access token available:"
                        + (mAccount != null && !TextUtils.isEmpty(mAccount.accessToken)));
            } else if ("##**9940**##".equals(number) ) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
                prefs.edit().putBoolean("app_enable_push_notification_wake_lock", true).apply();
            } else if ("##**9941**##".equals(number) ) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
                prefs.edit().putBoolean("app_enable_push_notification_wake_lock", false).apply();
            } else if ("##**328001**##".equals(number)) {
                D2Log.d(TAG, "Remove call waiting setting support");
                // mSettingManager exists only when an account was found in onCreateView.
                if (mSettingManager != null) {
                    mSettingManager.removeUserCallWaitingUISupport();
                }
            } else if ("##**328002**##".equals(number)) {
                D2Log.d(TAG, "Decrease user setting data version");
                // Resets the stored user setting data version to 0.
                PrefSettingUtils.setUserSettingDataVersion(getContext(), 0);
            } else {
                // Anything that is not one of the listed codes is treated as a number to call.
                placeCall(number);
            }
        }

        // Clear numbers in the mDigits field after for further input.
        mDigits.setText("");

        D2Log.d(TAG, "dial so stopQueryThread()");
        // Ends any search so a late result does not redraw the info bar for the cleared number.
        stopQueryThread();
    }

    /**
     * Routes a number by mSelectorMode. Mode 1 clears the pending add-call flag and dials. Mode 2
     * clears the transfer flag, stores the transfer type and number in default shared preferences
     * for the caller to read, and leaves the screen with a back press. Mode 0 and any other value
     * dial directly.
     */
    private void placeCall(String number) {
        // In selection mode (pick a call to add or a transfer target) the number is handed on
        if (mSelectorMode == 1) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
            prefs.edit().putBoolean("phone_in_call_to_add_call", false).apply();

            DialManager.getInstance().dial(getActivity(), number, false);
        } else if (mSelectorMode == 2) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
            // Each preference goes through its own edit and apply, so the three values are written
            // as separate commits.
            prefs.edit().putBoolean("phone_in_call_to_transfer_call", false).apply();
            prefs.edit().putInt("phone_selected_transfer_type", mTransferType).apply();
            prefs.edit().putString("phone_selected_contact_number_for_transfer_call", number).apply();

            getActivity().onBackPressed();
        } else {
            DialManager.getInstance().dial(getActivity(), number, false);
        }
    }

    /*
     * -------------------------------------------------------------------
     * Overwrite Android lifecycle methods
     * -------------------------------------------------------------------
     */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle state) {
        // Builds the pad: looks up the account, binds views and listeners, sets up tone playback,
        // applies the selector mode from the arguments and shows the user's own details. Setting
        // listeners here relies on the layout containing every referenced view id.
        View view = inflater.inflate(R.layout.dialer_layout, parent, false);

        mAccount = EvoxAccountDbHelper.getEvoxAccount(getContext(), "");
        if (mAccount != null) {
            mSettingManager = new SettingManager(getContext(), mAccount);
        }

        mNameView = (TextView) view.findViewById(R.id.text_name);
        mNumberView = (TextView) view.findViewById(R.id.text_number);
        mAvatarView = (AvatarView) view.findViewById(R.id.avatar);
        mDnDAlertView = (ImageView) view.findViewById(R.id.dnd_alert);
        mTextContainer = (LinearLayout) view.findViewById(R.id.textContainer);
        mInfoBar = view.findViewById(R.id.infoBar);
        mInfoBar.setOnClickListener(this);

        mDigits = (EditText) view.findViewById(R.id.digits);
        // The field takes input only from the on-screen pad, so the soft keyboard is suppressed
        // and the cursor stays hidden until there is text or a touch.
        mDigits.setShowSoftInputOnFocus(false);
        mDigits.setCursorVisible(false);
        mDigits.addTextChangedListener(this);
        mDigits.setOnTouchListener(this);

        if (mDTMFToneEnabled) {
            try {
                // Tones play on the music stream at volume 40 out of ToneGenerator's 0 to 100
                // range.
                mToneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, 40);
            } catch (Exception e) {
            }
        }

        int[] buttonIds = new int[]{R.id.one, R.id.two, R.id.three, R.id.four,
                R.id.five, R.id.six, R.id.seven, R.id.eight, R.id.nine,
                R.id.star, R.id.zero, R.id.pound};

        for (int i = 0; i < buttonIds.length; i++) {
            View button = view.findViewById(buttonIds[i]);
            button.setOnClickListener(this);
            button.setOnLongClickListener(this);
            // With DTMF tones on, the system click sound is turned off so each press gives only
            // one sound.
            button.setSoundEffectsEnabled(!mDTMFToneEnabled);
        }
        view.findViewById(R.id.dialButton).setOnClickListener(this);

        View deleteButton = view.findViewById(R.id.deleteButton);
        deleteButton.setOnClickListener(this);
        deleteButton.setOnLongClickListener(this);

        mDndDialog = view.findViewById(R.id.dnd_dialog);
        mDndDialog.setOnClickListener(this);

        // Check if a valid bundle is present
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Check what mode is enabled (if any)
            mSelectorMode = bundle.getInt("dialer_mode", 0);

            // Configure dialer if required
            if (mSelectorMode == 1) {
                mShouldShowMyContact = false;
                View contactButton = view.findViewById(R.id.contactButton);
                contactButton.setVisibility(View.VISIBLE);
                contactButton.setClickable(true);
                contactButton.setOnClickListener(this);
            } else if (mSelectorMode == 2) {
                mShouldShowMyContact = false;
                mTransferType = bundle.getInt("transfer_type", 0);
                // Clears earlier transfer choices so a stale number is not read back when this
                // screen returns.
                PrefSettingUtils.clearTransferSelectionPreferences(getContext());

                View contactButton = view.findViewById(R.id.contactButton);
                contactButton.setVisibility(View.VISIBLE);
                contactButton.setClickable(true);
                contactButton.setOnClickListener(this);

                ImageView callButtonImage = (ImageView) view.findViewById(R.id.callButtonImage);
                // Mode 2 swaps the call icon for a forwarding icon.
                callButtonImage.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_phone_forwarded_24px));
            }
        }

        // Hardware volume keys then control the music stream the tones play on.
        getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);

        D2Log.d(TAG, "try syncContacts");
        // Reads the account again from the database instead of reusing mAccount.
        EvoxAccount account = EvoxAccountDbHelper.getEvoxAccount(getContext(), "");
        if (account != null) {
            CloudDirectoryInfo selfInfo = EvoxContactDetailDbHelper.getContact(
                    getContext(), account.userId, false);
            if (selfInfo != null) {
                mUserName = CloudDirectoryInfo.generateDisplayName(
                        selfInfo.mFirstName, selfInfo.mLastName);
                selfInfo.mDisplayName = mUserName;
                mExtensionNumber = selfInfo.mExtension;
                // Draws the idle info bar only when the user's own contact record exists;
                // otherwise the bar keeps its layout defaults.
                switchInfobarMode(false);
            }
        }
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        D2Log.d(TAG, "onAttach");
    }

    @Override
    public void onResume() {
        // Fills the field from a dial or view intent with a tel, sip or evox URI, sets the DND
        // warning for the current mode and availability, and redraws the info bar if the user's
        // own name or extension changed.
        super.onResume();

        // Check if there is a number to be filled to the dial bar
        Intent intent = getActivity().getIntent();
        if (intent != null) {

            D2Log.d(TAG, "intent action:" + intent.getAction() + " data string:" + intent.getDataString());
            // if activity is started to dial a number
            if ("com.talvono.gc.fairlady1.intent.action.DIAL".equals(intent.getAction()) ||
                Intent.ACTION_DIAL.equals(intent.getAction()) ||
                Intent.ACTION_VIEW.equals(intent.getAction())) {
                Uri dialUri = intent.getData();
                if (dialUri != null) {
                    if ("tel".equals(dialUri.getScheme()) ||
                        "sip".equals(dialUri.getScheme()) ||
                            "sip".equals(dialUri.getScheme()) ||
                            "evox".equals(dialUri.getScheme())) {
                        // Keep only dial pad characters
                        String dialNumber = dialUri.getSchemeSpecificPart();

                        // Keeps only the user part of the address and then drops any character the
                        // pad cannot type.
                        String username = PhoneNumberUtils.stripNonDialpadChar(Address.getUsernameInAddress(dialNumber));
                        mDigits.setText(username);
                        if (mDigits.getText().toString().length() > 0) {
                            mDigits.setSelection(mDigits.getText().toString().length());
                        }

                        // Only the evox scheme dials at once; tel and sip numbers are left in the
                        // field for the user to confirm.
                        if ("evox".equals(dialUri.getScheme())) {
                            String number = mDigits.getText().toString();
                            if (TextUtils.isEmpty(number)) {
                                // With nothing left after stripping, dial() fills the field with
                                // the last outgoing number instead of calling.
                                dial();
                            } else {
                                placeCall(number);

                                // Clear numbers in the mDigits field after for further input.
                                mDigits.setText("");
                                stopQueryThread();
                            }
                        }
                    }


                    // clear the intent, to avoid setting the number
                    // several times
                    intent.setData(null);
                }
            }
        }

        // The warning and dialog appear only in mode 0 while the user is not available; both are
        // hidden otherwise, including when availability comes back.
        if (mSelectorMode == 0 && !PrefSettingUtils.isAvailableEnabled(getContext())) {
            mDnDAlertView.setVisibility(View.VISIBLE);
            mDndDialog.setVisibility(View.VISIBLE);
        } else {
            mDnDAlertView.setVisibility(View.GONE);
            mDndDialog.setVisibility(View.GONE);
        }

        D2Log.d(TAG, "check user's name and extension");
        EvoxAccount account = EvoxAccountDbHelper.getEvoxAccount(getContext(), "");
        if (account != null) {
            CloudDirectoryInfo selfInfo = EvoxContactDetailDbHelper.getContact(
                    getContext(), account.userId, false);
            if (selfInfo != null) {
                selfInfo.mDisplayName = CloudDirectoryInfo.generateDisplayName(
                        selfInfo.mFirstName, selfInfo.mLastName);
                // Redraws only when the name or extension differs from what is shown, keeping the
                // current search or idle layout.
                if (!mUserName.equals(selfInfo.mDisplayName) || !mExtensionNumber.equals(selfInfo.mExtension)) {
                    mUserName = selfInfo.mDisplayName;
                    mExtensionNumber = selfInfo.mExtension;
                    switchInfobarMode(mIsInfoBarSearchMode);
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the search so no result is posted while the screen is in the background.
        stopQueryThread();
    }

    /*
     * -------------------------------------------------------------------
     * Overwrite View.OnLongClickListener methods
     * -------------------------------------------------------------------
     */

    @Override
    public final boolean onLongClick(View view) {
        // Returning true consumes the long press so the short-press click does not also type a
        // digit. Delete clears the field; zero types '+', star types ',' and pound types ';'.
        int id = view.getId();
        if (id == R.id.deleteButton) {
            mDigits.setText("");
            return true;
        } else if (id == R.id.zero) {
            mDigits.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_PLUS));
            mDigits.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_PLUS));
            return true;
        } else if (id == R.id.star) {
            mDigits.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_COMMA));
            mDigits.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_COMMA));
            return true;
        } else if (id == R.id.pound) {
            mDigits.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SEMICOLON));
            mDigits.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_SEMICOLON));
            return true;
        }
        return false;
    }


    /*
     * -------------------------------------------------------------------
     * Overwrite View.OnClickListener methods
     * -------------------------------------------------------------------
     */

    @Override
    public final void onClick(View view) {
        // Digit buttons play their DTMF tone and then type the digit through a key event; other
        // buttons act on their own and leave keyCode at -1 so nothing is typed.
        int viewId = view.getId();
        int keyCode = -1;

        if (viewId == R.id.one) {
            playTone(ToneGenerator.TONE_DTMF_1);
            keyCode = KeyEvent.KEYCODE_1;
        } else if (viewId == R.id.two) {
            playTone(ToneGenerator.TONE_DTMF_2);
            keyCode = KeyEvent.KEYCODE_2;
        } else if (viewId == R.id.three) {
            playTone(ToneGenerator.TONE_DTMF_3);
            keyCode = KeyEvent.KEYCODE_3;
        } else if (viewId == R.id.four) {
            playTone(ToneGenerator.TONE_DTMF_4);
            keyCode = KeyEvent.KEYCODE_4;
        } else if (viewId == R.id.five) {
            playTone(ToneGenerator.TONE_DTMF_5);
            keyCode = KeyEvent.KEYCODE_5;
        } else if (viewId == R.id.six) {
            playTone(ToneGenerator.TONE_DTMF_6);
            keyCode = KeyEvent.KEYCODE_6;
        } else if (viewId == R.id.seven) {
            playTone(ToneGenerator.TONE_DTMF_7);
            keyCode = KeyEvent.KEYCODE_7;
        } else if (viewId == R.id.eight) {
            playTone(ToneGenerator.TONE_DTMF_8);
            keyCode = KeyEvent.KEYCODE_8;
        } else if (viewId == R.id.nine) {
            playTone(ToneGenerator.TONE_DTMF_9);
            keyCode = KeyEvent.KEYCODE_9;
        } else if (viewId == R.id.zero) {
            playTone(ToneGenerator.TONE_DTMF_0);
            keyCode = KeyEvent.KEYCODE_0;
        } else if (viewId == R.id.pound) {
            playTone(ToneGenerator.TONE_DTMF_P);
            keyCode = KeyEvent.KEYCODE_POUND;
        } else if (viewId == R.id.star) {
            playTone(ToneGenerator.TONE_DTMF_S);
            keyCode = KeyEvent.KEYCODE_STAR;
        } else if (viewId == R.id.dialButton) {
            dial();
        } else if (viewId == R.id.deleteButton) {
            mDigits.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
            mDigits.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
        } else if (viewId == R.id.contactButton) {
            // Redirect
            if (mSelectorMode == 1) {
                LaunchUtils.restartSubActivityFromBottomToTop(getActivity(), "launch_select_contact_for_add_call");
            } else if (mSelectorMode == 2) {
                LaunchUtils.restartSubActivityForTransfer(getActivity(), "launch_select_contact_for_transfer_call", mTransferType);
            }
        } else if (viewId == R.id.infoBar) {
            // The next text change is not typed by the user, so no new search is started
            mIsNonUserChange = true;
            // Copies the matched number with non-pad characters removed, moves the cursor to the
            // end and highlights the whole number as matched.
            if (mContactNumber != null) {
                mDigits.setText(PhoneNumberUtils.stripNonDialpadChar(mContactNumber));
                if (mDigits.getText().toString().length() > 0) {
                    mDigits.setSelection(mDigits.getText().toString().length());
                }

                int digitColor = ContextCompat.getColor(getActivity(), R.color.dialer_digit);
                Spannable highlightedText = PhoneNumberUtils.highlightNumber(mContactNumber, mContactNumber, digitColor);
                mNumberView.setText(highlightedText, TextView.BufferType.SPANNABLE);
            }
        } else if (viewId == R.id.dnd_dialog) {
            mDndDialog.setVisibility(View.GONE);
        }

        // Only digit, star and pound buttons set a positive key code.
        if (keyCode > 0) {
            mDigits.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
            mDigits.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        }
    }

    /*
     * -------------------------------------------------------------------
     * DTMF tones
     * -------------------------------------------------------------------
     */
    final void playTone(int tone) {
        if (!mDTMFToneEnabled) {
            return;
        }

        synchronized (mToneGeneratorLock) {
            if (mToneGenerator == null) {
                D2Log.w(TAG, "playTone: mToneGenerator == null, tone: " + tone);
                return;
            }

            // Remove pending STOP_TONE messages
            mToneStopper.removeMessages(STOP_TONE);

            // Start the new tone (will stop any playing tone)
            mToneGenerator.startTone(tone);
            mToneStopper.sendEmptyMessageDelayed(STOP_TONE, TONE_LENGTH_MS);
        }
    }

    /**
     * Created on the thread that builds the fragment, so STOP_TONE messages run there. It takes
     * the same lock as playTone so the generator is not started and stopped at once.
     */
    Handler mToneStopper = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case STOP_TONE:
                    synchronized (mToneGeneratorLock) {
                        if (mToneGenerator == null) {
                            D2Log.w(TAG, "mToneStopper: mToneGenerator == null");
                        } else {
                            mToneGenerator.stopTone();
                        }
                    }
                    break;
            }
        }
    };

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        D2Log.d(TAG, "afterTextChanged:" + mDigits.getText().toString());
        timer.cancel();
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The timer fires on its own thread and the fragment may be detached by then; the
                // handler runs on the UI thread because it reads and changes views.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        textChangedHandler();
                                                    }
                                                }
                    );
                }
            }
        }, DELAY);
    }

    /**
     * Starts a search for the current text after a pause in typing, skipping the one change marked
     * as not typed by the user. An empty field hides the cursor and returns the info bar to the
     * user's own details.
     */
    private void textChangedHandler() {
        if (getActivity() == null) return;
        if (mDigits.length() != 0) {
            mDigits.setCursorVisible(true);
            // Only reset query match under manual inputs
            if (!mIsNonUserChange) {
                D2Log.d(TAG, "textChangedHandler:" + mDigits.getText().toString());
                if (mQueryThread == null) {
                    mQueryNumber = mDigits.getText().toString();
                    startQueryThread();
                } else {
                    // Stores the new text first so a search still running for older text sees the
                    // mismatch and returns; then a fresh thread is started because stopQueryThread
                    // discards the old reference.
                    mQueryNumber = mDigits.getText().toString();
                    // reset thread
                    stopQueryThread();
                    startQueryThread();
                }
            } else {
                mIsNonUserChange = false;
            }
        } else {
            mDigits.setCursorVisible(false);
            switchInfobarMode(false);
        }
    }

    /**
     * Does nothing while a thread is referenced, so callers that want a new search must call
     * stopQueryThread first.
     */
    private void startQueryThread() {
        if (mQueryThread == null) {
            mQueryThread = new QueryThread();
            mQueryThread.start();
        }
    }

    private void stopQueryThread() {
        if (mQueryThread != null) {
            // searchContact does not check the interrupt flag; an older search is superseded
            // through the mQueryNumber comparison instead.
            mQueryThread.interrupt();
            mQueryThread = null;
        }
    }

    private class QueryThread extends Thread {

        @Override
        public void run() {
            // Reads the query once at start; a later change to mQueryNumber makes searchContact
            // return early instead of searching again.
            String number = mQueryNumber;
            D2Log.i(TAG, "searchContact mQueryNumber:" + mQueryNumber);
            searchContact(number);
            D2Log.i(TAG, "query thread finished");
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // A touch shows the cursor even when the field is empty; returning false lets the field
        // still handle the touch itself.
        if (v.getId() == R.id.digits) {
            mDigits.setCursorVisible(true);
        }
        return false;
    }
}

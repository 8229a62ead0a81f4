/*
 * Shows and edits the user's phone settings: availability and call pickup come from stored
 * preferences, while call forwarding and call waiting come from a SettingManager built only when
 * an account is stored. onCreateView inflates the layout, caches the views and sets the first
 * switch states. onResume runs after it, and again on each return to the screen, to refresh the
 * pickup, forward and waiting rows. Row taps open sub-pages through LaunchUtils. The two switches
 * send the new value to the server through SettingManager and write it to preferences only when
 * the request succeeds.
 */
package com.talvono.contacts.ui.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.talvono.contacts.R;
import com.talvono.contacts.model.ContactCallInfo;
import com.talvono.contacts.ui.shared.utils.LaunchUtils;
import com.talvono.contacts.util.ContactUtils;
import com.talvono.database.model.account.EvoxAccount;
import com.talvono.logutil.D2Log;
import com.talvono.restful.ResponseListener;
import com.talvono.restful.model.Response;
import com.talvono.restful.model.RestfulError;
import com.talvono.restful.model.acs.AcsResponse;
import com.talvono.restful.model.acs.AcsSetting;
import com.talvono.shared.dbUtils.EvoxAccountDbHelper;
import com.talvono.shared.dbUtils.EvoxSettingDbHelper;
import com.talvono.shared.setting.SettingManager;
import com.talvono.shared.ui.Dialog.D2AlertDialog;
import com.talvono.shared.utils.PermUtils;
import com.talvono.shared.utils.PhoneNumberUtils;
import com.talvono.shared.utils.PrefSettingUtils;

/**
 * The fragment is its own click listener for the five navigation rows and its own checked-change
 * listener for the two switches, so both handlers branch on the view id.
 */
public class SettingsFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private static String TAG = SettingsFragment.class.getSimpleName();
    /**
     * Matched as a substring of the error data from a failed availability request; a match adds an
     * explanatory dialog before the switch is reverted.
     */
    private static String ERR_DESC_LAST_DEVICE = "This is the last available device";

    /**
     * Views cached in onCreateView and updated later from onResume and from the server callbacks,
     * so they must be set before either runs.
     */
    private TextView mAvailabilityTitleText, mAvailabilityDescText, mPickupDescText, mCallForwardDescText;
    private TextView mCallWaitingEnableText;
    private SwitchCompat mAvailabilitySwitch, mCallWaitingSwitch;
    private ImageView mAvailabilityAlert;
    private RelativeLayout mCallPickupLayout, mCallForwardLayout, mCallWaitingLayout;
    private View mCallForwardDivider;
    private View mCallWaitingDivider;

    /**
     * Null when no account is stored; each use either checks for null or is reached only after a
     * non-empty forward type, which needs a manager.
     */
    private SettingManager mSettingManager;
    /**
     * Also passed to the contact lookups in onResume so that forward targets resolve against this
     * account.
     */
    private EvoxAccount mAccount = null;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.settings_layout, container, false);

        // These five rows all go to onClick, which opens a sub-page for each of them.
        view.findViewById(R.id.setting_profile_button).setOnClickListener(this);
        view.findViewById(R.id.setting_callpickup_layout).setOnClickListener(this);
        view.findViewById(R.id.setting_callforward_layout).setOnClickListener(this);
        view.findViewById(R.id.setting_voicemail_button).setOnClickListener(this);
        view.findViewById(R.id.setting_audio_button).setOnClickListener(this);

        mAvailabilityTitleText = (TextView) view.findViewById(R.id.setting_availability_title);
        mAvailabilityDescText = (TextView) view.findViewById(R.id.setting_availability_desc);
        mAvailabilityAlert = (ImageView) view.findViewById(R.id.setting_availability_alert);
        mAvailabilitySwitch = (SwitchCompat) view.findViewById(R.id.setting_availability_switch);
        mCallWaitingSwitch = (SwitchCompat) view.findViewById(R.id.call_waiting_enable_switch);
        mCallWaitingEnableText = (TextView) view.findViewById(R.id.call_waiting_enable);
        // Its checked state is set later, in onResume, from the server's call-waiting value.
        mCallWaitingSwitch.setOnCheckedChangeListener(this);
        mCallWaitingLayout = (RelativeLayout) view.findViewById(R.id.call_waiting_layout);
        mCallWaitingDivider = view.findViewById(R.id.call_waiting_divider);

        boolean availableEnabled = PrefSettingUtils.isAvailableEnabled(getContext());

        // The saved state is applied before the listener is attached two lines below, so restoring
        // it does not send a request to the server.
        mAvailabilitySwitch.setChecked(availableEnabled);
        mAvailabilityDescText.setText(availableEnabled ? R.string.setting_availability_on_sub_title : R.string.setting_availability_off_sub_title);
        mAvailabilitySwitch.setOnCheckedChangeListener(this);

        // The alert icon marks the unavailable state; after this first setting, onCheckedChanged
        // shows or hides it as the switch changes.
        if (!availableEnabled) {
            mAvailabilityAlert.setVisibility(View.VISIBLE);
        }

        // Pickup for everyone wins over group pickup: if both flags are stored, the group flag is
        // cleared so only one mode stays on. For example, pickup true and group true gives group
        // false and the "all" label; pickup false and group true gives the group label; both false
        // gives the disabled label.
        int pickupDescResId = R.string.setting_disable_text;
        boolean vBridgePickupEnabled = PrefSettingUtils.isPickupEnabled(getContext());
        boolean isGroupPickupEnabled = PrefSettingUtils.isGroupPickupEnabled(getContext());

        if (vBridgePickupEnabled) {
            PrefSettingUtils.setGroupPickupEnabled(getContext(), false);
            pickupDescResId = R.string.setting_call_pickup_menu_all_button;
        } else if (isGroupPickupEnabled) {
            pickupDescResId = R.string.setting_call_pickup_menu_group_mate_button;
        }

        mPickupDescText = (TextView) view.findViewById(R.id.setting_pickup_desc);
        mPickupDescText.setText(pickupDescResId);
        mCallPickupLayout = (RelativeLayout) view.findViewById(R.id.setting_callpickup_layout);

        mCallForwardLayout = (RelativeLayout) view.findViewById(R.id.setting_callforward_layout);
        mCallForwardDivider = view.findViewById(R.id.setting_callforward_button_divider);
        mCallForwardDescText = (TextView) view.findViewById(R.id.setting_callforward_desc);

        // With no stored account the setting manager stays null: the availability and call-waiting
        // switches then change only the local UI, and onResume hides the forward and waiting rows.
        mAccount = EvoxAccountDbHelper.getEvoxAccount(getContext(), "");
        if (mAccount != null)
            mSettingManager = new SettingManager(getContext(), mAccount);

        return view;
    }

    @Override
    public void onClick(View view) {
        // Each row id maps to a page key passed to LaunchUtils; any other id does nothing.
        if (view.getId() == R.id.setting_profile_button) {
            LaunchUtils.launchSubActivityFromRightToLeft(getActivity(), "launch_setting_profile_page");
        } else if (view.getId() == R.id.setting_voicemail_button) {
            LaunchUtils.launchSubActivityFromRightToLeft(getActivity(), "launch_setting_greeting_page");
        } else if (view.getId() == R.id.setting_callpickup_layout) {
            LaunchUtils.launchSubActivityFromRightToLeft(getActivity(), "launch_setting_callpickup_page");
        } else if (view.getId() == R.id.setting_callforward_layout) {
            LaunchUtils.launchSubActivityFromRightToLeft(getActivity(), "launch_setting_callforward_page");
        } else if (view.getId() == R.id.setting_audio_button) {
            LaunchUtils.launchSubActivityFromRightToLeft(getActivity(), "launch_setting_audio_page");
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, final boolean isChecked) {
        int buttonId = compoundButton.getId();
        // The answers below may come after the user has left this screen, when getContext is null.
        final Context context = getContext();
        // The description and alert change at once, before the server answers, and onError below
        // puts them back if the request fails.
        if (buttonId == R.id.setting_availability_switch) {
            mAvailabilityDescText.setText(isChecked ? R.string.setting_availability_on_sub_title : R.string.setting_availability_off_sub_title);
            if (isChecked) {
                mAvailabilityAlert.setVisibility(View.GONE);
            } else {
                mAvailabilityAlert.setEnabled(true);
                mAvailabilityAlert.setVisibility(View.VISIBLE);
            }

            if (mSettingManager != null) {
                // fallBack is the state to return to on failure, the opposite of the request:
                // turning the switch off gives fallBack true.
                final boolean fallBack = !isChecked;
                mSettingManager.setDeviceAvailability(new ResponseListener<AcsResponse>() {
                    @Override
                    public void onResponse(Response<AcsResponse> response) {
                        D2Log.d(TAG, "set availability completed:" + !fallBack);
                        // Preferences are written only here, on success, so a failed request
                        // leaves the stored availability as it was.
                        PrefSettingUtils.setSyncAvailability(context, true);
                        PrefSettingUtils.setAvailableEnabled(context, isChecked);
                    }

                    @Override
                    public void onError(RestfulError error) {
                        D2Log.e(TAG, " fallBack: " + fallBack + " set availability error data:" + error.getData() + " msg:" + error.getMessage());
                        // The error handler touches views, so this work is posted to the UI
                        // thread. A screen that has been left has nothing to revert.
                        if (getActivity() == null) {
                            return;
                        }
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The dialog appears only for the last-device error, but the
                                // revert below runs for every error.
                                if (error.getData() != null && error.getData().contains(ERR_DESC_LAST_DEVICE)) {
                                    new D2AlertDialog.Builder(getContext())
                                            .setTitle(R.string.setting_availability_error_title)
                                            .setMessage(R.string.setting_availability_error_msg_last_device)
                                            .setPositiveButton(R.string.dialog_ok_text, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    dialogInterface.dismiss();
                                                }
                                            }).show();
                                }

                                // Revert the switch and its description to the previous state
                                mAvailabilitySwitch.setChecked(fallBack);
                                // Applies the same description and alert rule as onCreateView,
                                // using the reverted value.
                                mAvailabilityDescText.setText(fallBack ? R.string.setting_availability_on_sub_title : R.string.setting_availability_off_sub_title);
                                if (fallBack) {
                                    mAvailabilityAlert.setVisibility(View.GONE);
                                } else {
                                    mAvailabilityAlert.setEnabled(true);
                                    mAvailabilityAlert.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                    }
                }, isChecked);
            }
        } else if (buttonId == R.id.call_waiting_enable_switch && mSettingManager != null) {
            mSettingManager.setCallWaitingEnable(new ResponseListener<AcsResponse>() {
                @Override
                public void onResponse(Response<AcsResponse> response) {
                    D2Log.d(TAG, "setCallWaitingEnable:" + isChecked);
                    // On success the preference, the switch and the label all follow the requested
                    // value. Setting the switch to the state it already has does not call this
                    // listener again.
                    if (!isChecked) {
                        PrefSettingUtils.setCallWaitingEnabled(context, false);
                        mCallWaitingSwitch.setChecked(false);
                        mCallWaitingEnableText.setText(context.getResources().getString(R.string.setting_disable_text));
                    } else {
                        PrefSettingUtils.setCallWaitingEnabled(context, true);
                        mCallWaitingSwitch.setChecked(true);
                        mCallWaitingEnableText.setText(context.getResources().getString(R.string.setting_enable_text));
                    }
                }

                @Override
                public void onError(RestfulError e) {
                    // On failure only a log line is written; the switch keeps the value the user
                    // chose.
                    D2Log.e(TAG, "setCallWaitingEnable:" + isChecked + " " + e.getResultCode());
                }
            }, isChecked);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        D2Log.d(TAG, "onResume");
        String userCallForwardType;
        String userCallForwardNumber;
        String userCallForwardAutoAttendant;

        // Either pickup mode needs the draw-over-other-apps permission; without it a long toast
        // asks for it on every resume until it is granted.
        if (PrefSettingUtils.isPickupEnabled(getContext()) || PrefSettingUtils.isGroupPickupEnabled(getContext())) {
            if (!PermUtils.checkDrawOverlayPermission(getContext())) {
                D2Log.d(TAG, "cannot draw overlay");
                Toast.makeText(getContext(), getString(R.string.dialog_ask_draw_over_apps_permission), Toast.LENGTH_LONG).show();
            }
        }

        // Same pickup rule as in onCreateView, repeated so that a change made on the pickup
        // sub-page shows on return.
        int pickupDescResId = R.string.setting_disable_text;
        boolean vBridgePickupEnabled = PrefSettingUtils.isPickupEnabled(getContext());
        boolean isGroupPickupEnabled = PrefSettingUtils.isGroupPickupEnabled(getContext());

        if (vBridgePickupEnabled) {
            PrefSettingUtils.setGroupPickupEnabled(getContext(), false);
            pickupDescResId = R.string.setting_call_pickup_menu_all_button;
        } else if (isGroupPickupEnabled) {
            pickupDescResId = R.string.setting_call_pickup_menu_group_mate_button;
        }
        mPickupDescText.setText(pickupDescResId);

        // A null manager or an empty forward type hides the forward row and its divider; otherwise
        // the row is shown and filled in below.
        userCallForwardType = mSettingManager == null ? null : mSettingManager.getUserCallForwardType();
        D2Log.d(TAG, "callForwardType:" + userCallForwardType);

        if (TextUtils.isEmpty(userCallForwardType)) {
            mCallForwardLayout.setVisibility(View.GONE);
            mCallForwardDivider.setVisibility(View.GONE);
        } else {
            mCallForwardLayout.setVisibility(View.VISIBLE);
            mCallForwardDivider.setVisibility(View.VISIBLE);
            // The raw forward number is the fallback text; the steps below may replace it with a
            // contact name, a callee number, the auto-attendant label or a national number.
            userCallForwardNumber = mSettingManager.getUserCallForwardNumber();

            // When the target is stored as an id, the type's suffix picks which one of user, group
            // or branch id is looked up, and the other two stay null. For example, a type ending
            // in call_forwarding_group_id puts the value in groupId.
            AcsSetting settingId = mSettingManager.getCallForwardIdSetting();
            if (settingId != null && !TextUtils.isEmpty(settingId.value)) {
                D2Log.d(TAG, "callForwardSettingId type:" + settingId.type + " value:" + settingId.value + " number:" + userCallForwardNumber);
                if (settingId != null) {
                    String userId = null;
                    String groupId = null;
                    String branchId = null;
                    if (settingId.type.endsWith("call_forwarding_user_id")) {
                        userId = settingId.value;
                    } else if (settingId.type.endsWith("call_forwarding_group_id")) {
                        groupId = settingId.value;
                    } else if (settingId.type.endsWith("call_forwarding_branch_id")) {
                        branchId = settingId.value;
                    }
                    // The branch list from the settings database is passed so the lookup can also
                    // search the custom branch address books; a display name is preferred over a
                    // callee number, and if both are empty the number is left as it was.
                    ContactCallInfo contactCallInfo = ContactUtils.findContactInfoFromId(getContext(), mAccount, userId, groupId, branchId, EvoxSettingDbHelper.getCustomBranchAddressBookPermissionBranchIdList(getContext(), mAccount));
                    if (!TextUtils.isEmpty(contactCallInfo.mDisplayName))
                        userCallForwardNumber = contactCallInfo.mDisplayName;
                    else if (!TextUtils.isEmpty(contactCallInfo.mCalleeNumber)) {
                        userCallForwardNumber = contactCallInfo.mCalleeNumber;
                    }
                }
            }

            userCallForwardAutoAttendant = mSettingManager.getUserCallForwardAutoAttendant();
            // The auto attendant set to "on" overrides every name or number found above.
            if (userCallForwardAutoAttendant != null && userCallForwardAutoAttendant.equals("on")) {
                userCallForwardNumber = getContext().getResources().getString(R.string.setting_callforward_to_auto_attendant);
            } else if (!TextUtils.isEmpty(userCallForwardNumber) && userCallForwardNumber.length() > 6 && PhoneNumberUtils.getCountryCode(userCallForwardNumber) > 0) {
                userCallForwardNumber = PhoneNumberUtils.getNationalNumber(userCallForwardNumber);
                if (!TextUtils.isEmpty(userCallForwardNumber)) {
                    ContactCallInfo contactCallInfo = ContactUtils.findContactInfoForDial(getContext(), userCallForwardNumber, false, null, false);
                    if (contactCallInfo.mSourceType == 1) {
                        userCallForwardNumber = contactCallInfo.mDisplayName;
                    }
                }
            }
            // Only off, unconditional and on_busy set the description, so any other non-empty type
            // leaves the earlier text. The two forwarding cases join the mode label, the "to"
            // label and the number with single spaces.
            if (userCallForwardType.equals("off")) {
                mCallForwardDescText.setText(getContext().getResources().getString(R.string.setting_callforward_never));
            } else if (userCallForwardType.equals("unconditional")) {
                mCallForwardDescText.setText(getContext().getResources().getString(R.string.setting_callforward_always) + " "
                        + getContext().getResources().getString(R.string.setting_callforwarding_to)+ " " + userCallForwardNumber);
            } else if (userCallForwardType.equals("on_busy")) {
                mCallForwardDescText.setText(getContext().getResources().getString(R.string.setting_callforward_onbusy) + " "
                        +  getContext().getResources().getString(R.string.setting_callforwarding_to) + " " + userCallForwardNumber);
            }
        }

        // Only the exact value "off" turns call waiting off; any other value, including null, is
        // stored as enabled.
        String callWaitingEnable = mSettingManager == null ? null : mSettingManager.getUserCallWaitingEnable();
        D2Log.d(TAG, "callWaitingEnable:" + callWaitingEnable);
        if ("off".equals(callWaitingEnable)) {
            PrefSettingUtils.setCallWaitingEnabled(getContext(), false);
            mCallWaitingSwitch.setChecked(false);
            mCallWaitingEnableText.setText(getContext().getResources().getString(R.string.setting_disable_text));
        } else {
            PrefSettingUtils.setCallWaitingEnabled(getContext(), true);
            // A null or empty value, which is also what a missing account gives, hides the row and
            // its divider, while the preference and the switch still show call waiting as enabled.
            if (TextUtils.isEmpty(callWaitingEnable)) {
                mCallWaitingLayout.setVisibility(View.GONE);
                mCallWaitingDivider.setVisibility(View.GONE);
            }
            mCallWaitingSwitch.setChecked(true);
            mCallWaitingEnableText.setText(getContext().getResources().getString(R.string.setting_enable_text));
        }
    }
}

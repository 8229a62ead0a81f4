/*
 * Shows and edits the user's call-forwarding settings: when calls are forwarded (off, on busy,
 * unconditional) and where they go (an extension, an outside phone number, or the auto attendant).
 * onCreateView loads the stored values through SettingManager, resolves any stored
 * forwarding-target id to a contact, and fills the number field, the one-item country spinners and
 * the check marks. onResume applies a country or contact chosen on a separate picker screen, which
 * hands its result back through default shared preferences. The nested PhoneNumberTextWatcher
 * reformats typed numbers for the current region after a pause and calls checkNumber, which
 * enables Save only when something differs from the loaded values. Saving validates the input,
 * asks for confirmation, sends three server requests in a chain, syncs settings and then leaves
 * the screen, with numbers of seven characters or fewer treated as extensions throughout.
 */
package com.talvono.contacts.ui.greeting;

import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.talvono.contacts.R;
import com.talvono.contacts.model.ContactCallInfo;
import com.talvono.contacts.ui.shared.utils.LaunchUtils;
import com.talvono.contacts.ui.widgets.ButtonWithProgress;
import com.talvono.contacts.util.ContactUtils;
import com.talvono.database.model.account.EvoxAccount;
import com.talvono.logutil.D2Log;
import com.talvono.restful.ResponseListener;
import com.talvono.restful.SyncProcQ;
import com.talvono.restful.model.Response;
import com.talvono.restful.model.RestfulError;
import com.talvono.restful.model.acs.AcsResponse;
import com.talvono.restful.model.acs.AcsSetting;
import com.talvono.shared.dbUtils.EvoxAccountDbHelper;
import com.talvono.shared.dbUtils.EvoxContactDetailDbHelper;
import com.talvono.shared.dbUtils.EvoxSettingDbHelper;
import com.talvono.shared.model.CloudDirectoryInfo;
import com.talvono.shared.model.CountryInfo;
import com.talvono.shared.setting.SettingManager;
import com.talvono.shared.sync.SyncManager;
import com.talvono.shared.ui.Dialog.D2AlertDialog;
import com.talvono.shared.utils.PhoneNumberUtils;
import com.talvono.shared.utils.PrefSettingUtils;
import com.google.i18n.phonenumbers.AsYouTypeFormatter;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as the click listener for the six option rows, the save button and the contacts button, and
 * as the touch listener for the contact name and both spinners, so onClick and onTouch both
 * dispatch on the view id.
 */
public class CallForwardFragment extends Fragment implements View.OnClickListener, View.OnTouchListener {
    private static String TAG = CallForwardFragment.class.getSimpleName();

    // num pad view
    private EditText mPhoneNumberEditText;
    /**
     * The watcher currently attached to the number field; updateTextWatcher removes it and
     * installs a new one whenever the region changes, so only one formatter works on the text at a
     * time.
     */
    private PhoneNumberTextWatcher mPhoneNumberTextWatcher;
    /**
     * Shows the display name of the resolved or picked forwarding target; when it is non-empty,
     * touching it opens the contact picker.
     */
    private TextView mForwardContactName;
    /**
     * Caption shown in place of the country-code spinner while the destination is an extension.
     */
    private TextView mExtCaption;

    /**
     * The two spinners never show their own list: onTouch consumes the touch and opens a country
     * picker, and each adapter holds a single item that changeSpinner swaps.
     */
    private Spinner mCountrySpinner;
    private Spinner mCountryCodeSpinner;
    private ArrayAdapter<String> mCountryAdapter;
    private ArrayAdapter<String> mCountryCodeAdapter;
    /**
     * One entry per region that libphonenumber supports, built by setupCountryInfoRegion;
     * determineCountryInfo searches it and falls back to its first entry.
     */
    private ArrayList<CountryInfo> countryInfoList = new ArrayList<>();

    /**
     * Region used to format, normalise and validate typed numbers; setupCountryInfoRegion replaces
     * it with the device region, and determineCountryInfo and changeCountryRegion overwrite it
     * when a country is chosen.
     */
    private String mRegion = "TW"; // make sure default does not match with EXT
    /**
     * The device-locale region, kept apart from mRegion so that choosing the phone destination, or
     * a picked contact without a country code, can fall back to it.
     */
    private String mLocaleRegion = mRegion;

    /**
     * The visibility of these check-mark views is the selection state itself;
     * getSelectedCallForwardType and getCallForwardAutoAttendantSelection read it back, selectMenu
     * keeps one of the first three visible and selectForwardToMenu handles the other three.
     */
    View mNeverCheckedView;
    View mOnBusyCheckedView;
    View mAlwaysCheckedView;
    View mForwardToExtensionCheckedView;
    View mForwardToPhoneCheckedView;
    View mForwardToAutoAttendantCheckedView;

    /**
     * The three init values hold what was loaded from the stored settings and are the baseline for
     * deciding whether Save is enabled; they are not updated after a save because the screen
     * closes.
     */
    private String initCallForwardType = "off";
    private String initCallForwardAutoAttendant = "on";
    private String initCallForwardNumber = "";
    /**
     * The last text checkNumber handled; a repeat call with the same text returns at once, which
     * skips the contact lookup when the watcher fires again on unchanged text.
     */
    private String cacheCallForwardNumber = "";
    private SettingManager mSettingManager;

    /**
     * mForwardToBlock holds the destination choices (extension, phone, auto attendant);
     * mForwardNumBlock holds the number entry row and is hidden for the auto attendant and when
     * forwarding is off.
     */
    private LinearLayout mForwardToBlock;
    private LinearLayout mForwardNumBlock;

    /**
     * Set while the confirmation dialog is shown and cleared by either of its buttons.
     */
    private D2AlertDialog mDialog = null;

    private ImageButton mOpenContactButton;
    private ButtonWithProgress mConfirmButton;
    private EvoxAccount mAccount;

    /**
     * mErrorView is made visible by isInputValid with a message in mErrorTextView, and hidden
     * again by checkNumber on the next edit.
     */
    private View mErrorView;
    private TextView mErrorTextView;
    /**
     * The user's own contact record; isInputValid compares the entered number with its extension
     * to stop forwarding calls back to the user.
     */
    private CloudDirectoryInfo mContact;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Wires listeners for every row and control before any state is loaded, because the
        // loading steps below call helpers that toggle these views.
        View view = inflater.inflate(R.layout.callforward_layout, container, false);
        view.findViewById(R.id.setting_callforward_never).setOnClickListener(this);
        view.findViewById(R.id.setting_callforward_onbusy).setOnClickListener(this);
        view.findViewById(R.id.setting_callforward_always).setOnClickListener(this);
        view.findViewById(R.id.setting_callforward_to_ext).setOnClickListener(this);
        view.findViewById(R.id.setting_callforward_to_phone).setOnClickListener(this);
        view.findViewById(R.id.setting_callforward_to_auto_attendant).setOnClickListener(this);

        mForwardToBlock = (LinearLayout) view.findViewById(R.id.forwarding_to_block);
        mForwardNumBlock = (LinearLayout) view.findViewById(R.id.forwarding_num_block);


        mNeverCheckedView = view.findViewById(R.id.setting_callforward_never_img);
        mOnBusyCheckedView = view.findViewById(R.id.setting_callforward_onbusy_img);
        mAlwaysCheckedView = view.findViewById(R.id.setting_callforward_always_img);
        mForwardToExtensionCheckedView = view.findViewById(R.id.setting_callforward_to_ext_img);
        mForwardToPhoneCheckedView = view.findViewById(R.id.setting_callforward_to_phone_img);
        mForwardToAutoAttendantCheckedView =
                view.findViewById(R.id.setting_callforward_to_auto_attendant_img);

        mPhoneNumberEditText = (EditText) view.findViewById(R.id.phone_number_input_edit_text);
        mForwardContactName = (TextView) view.findViewById(R.id.callforward_contact_name);
        mForwardContactName.setOnTouchListener(this);

        mCountrySpinner = (Spinner) view.findViewById(R.id.countries_spinner);
        mCountrySpinner.setOnTouchListener(this);
        mExtCaption = view.findViewById(R.id.ext_caption);
        mCountryCodeSpinner = (Spinner) view.findViewById(R.id.country_code_spinner);
        mCountryCodeSpinner.setOnTouchListener(this);

        mConfirmButton = (ButtonWithProgress) view.findViewById(R.id.save_button);
        mConfirmButton.setOnClickListener(this);

        mOpenContactButton = (ImageButton) view.findViewById(R.id.open_contacts);
        mOpenContactButton.setOnClickListener(this);

        mErrorView = view.findViewById(R.id.input_number_error_message_layout);
        mErrorTextView = (TextView) view.findViewById(R.id.input_number_error_text_view);

        // Everything after this needs an account; without one the fields keep their defaults,
        // mSettingManager stays null, so determineCallForwardType does nothing and the save flow
        // sends no request.
        mAccount = EvoxAccountDbHelper.getEvoxAccount(getContext(), "");

        if (mAccount != null) {
            mSettingManager = new SettingManager(getContext(), mAccount);
            initCallForwardType = mSettingManager.getUserCallForwardType();
            initCallForwardAutoAttendant = mSettingManager.getUserCallForwardAutoAttendant();
            initCallForwardNumber = mSettingManager.getUserCallForwardNumber();

            // The id setting names a stored forwarding target; the suffix of its type says whether
            // its value is a user id, a group id or a branch id, so at most one of the three
            // locals below gets the value and the rest stay null.
            AcsSetting initCallForwardIdSetting = mSettingManager.getCallForwardIdSetting();
            ContactCallInfo initCallInfo = null;

            // The id lookup runs only when the account has a branch id and the setting carries a
            // value; otherwise initCallInfo stays null and initializeWithCallForwardNumber looks
            // the contact up by number instead.
            if (!TextUtils.isEmpty(mAccount.branchId) && initCallForwardIdSetting != null
                    && !TextUtils.isEmpty(initCallForwardIdSetting.value)) {
                String calleeId = null;
                String calleeGroupId = null;
                String branchId = null;
                if (initCallForwardIdSetting != null
                        && initCallForwardIdSetting.type.endsWith("call_forwarding_user_id")) {
                    calleeId = initCallForwardIdSetting.value;
                } else if (initCallForwardIdSetting != null
                        && initCallForwardIdSetting.type.endsWith(
                        "call_forwarding_group_id")) {
                    calleeGroupId = initCallForwardIdSetting.value;
                } else if (initCallForwardIdSetting != null
                        && initCallForwardIdSetting.type.endsWith(
                        "call_forwarding_branch_id")) {
                    branchId = initCallForwardIdSetting.value;
                }

                // The account's custom branch address-book permission list is passed along so the
                // id lookup covers those branch ids too.
                ArrayList<String> subBranchList = EvoxSettingDbHelper.getCustomBranchAddressBookPermissionBranchIdList(
                        getContext(), mAccount);
                initCallInfo =
                        ContactUtils.findContactInfoFromId(getContext(), mAccount, calleeId,
                                calleeGroupId,
                                branchId, subBranchList);
                // When the resolved target has a callee number, it replaces the stored forward
                // number, so the field and the Save baseline both use the target's number.
                if (!TextUtils.isEmpty(initCallInfo.mCalleeNumber)) {
                    initCallForwardNumber = initCallInfo.mCalleeNumber;
                }
            }

            // Must run before determineCallForwardType: it fills the number field that the later
            // dirty check reads through getCallForwardNumberInput, and it sets up the spinners
            // that the check marks enable or disable.
            initializeWithCallForwardNumber(initCallForwardNumber, initCallInfo);
            determineCallForwardType(initCallForwardType, initCallForwardAutoAttendant,
                    initCallForwardNumber);
            // Loaded after the other settings; it is read only by isInputValid, so it only needs
            // to be ready before the user presses Save.
            mContact = EvoxContactDetailDbHelper.getContact(getContext(), mAccount.userId, false);
        }
        // Clears any earlier picker result so that onResume, which runs after this, does not apply
        // a contact or country chosen on a previous visit to the screen.
        PrefSettingUtils.clearCallForwardSelectionPreferences(getContext());

        return view;
    }

    // setup the country or ext information
    private void setupCountryInfoRegion() {

        // Builds one CountryInfo per supported region: its name in the default locale, "+"
        // followed by its calling code, and the region code; for region "FR" the calling code 33
        // gives the code "+33".
        Set<String> supportedRegions = PhoneNumberUtil.getInstance().getSupportedRegions();
        String[] regionCodes = supportedRegions.toArray(new String[supportedRegions.size()]);
        for (int i = 0; i < regionCodes.length; i++) {
            Locale l = new Locale("", regionCodes[i]);
            try {
                CountryInfo countryInfo = new CountryInfo(l.getDisplayCountry(),
                        "+" + String.valueOf(PhoneNumberUtil.getInstance().getCountryCodeForRegion(regionCodes[i])),
                        regionCodes[i]);

                countryInfoList.add(countryInfo);
            } catch (Exception e) {
                D2Log.e(TAG, "getCountryCodeForRegion:" + e.getMessage());
            }
        }

        // The device configuration's country replaces the default region, and mLocaleRegion is set
        // to the same value so later fallbacks use the device region.
        if (getContext().getResources().getConfiguration().locale.getCountry() != null) {
            mRegion =
                    getContext().getResources().getConfiguration().locale.getCountry();
            mLocaleRegion = mRegion;
            D2Log.d(TAG, "locale country region:" + mRegion);

        }
    }

    private void setupSpinners() {
        // Each adapter starts with exactly one placeholder item for the extension case;
        // changeSpinner later removes item 0 and adds one label, so the one-item invariant must
        // hold from here on.
        ArrayList<String> countryList = new ArrayList<String>();
        ArrayList<String> countryCodeList = new ArrayList<>();
        countryList.add(getContext().getResources().getString(R.string.country_selector_extension));
        countryCodeList.add(
                getContext().getResources().getString(R.string.country_code_selector_extension));

        mCountryAdapter = new ArrayAdapter<>(getContext(),
                R.layout.country_or_extension_selector_spinner_item, countryList);
        mCountrySpinner.setAdapter(mCountryAdapter);
        mCountrySpinner.setSelection(0);

        mCountryCodeAdapter = new ArrayAdapter<>(getContext(),
                R.layout.country_code_or_extension_spinner_item, countryCodeList);
        mCountryCodeSpinner.setAdapter(mCountryCodeAdapter);
        mCountryCodeSpinner.setSelection(0);
    }

    /**
     * Turns the loaded strings into check marks and visible blocks; a type other than "on_busy" or
     * "unconditional" is shown as "off" with both blocks hidden.
     */
    private void determineCallForwardType(String initCallForwardType,
                                          String initCallForwardAutoAttendant, String initCallForwardNumber) {
        if (mSettingManager != null) {

            switch (initCallForwardType) {
                case "off":
                    selectMenu(R.id.setting_callforward_never_img);
                    mForwardToBlock.setVisibility(View.GONE);
                    mForwardNumBlock.setVisibility(View.GONE); // default to disabled
                    break;
                case "on_busy":
                    selectMenu(R.id.setting_callforward_onbusy_img);
                    mForwardToBlock.setVisibility(View.VISIBLE);
                    mForwardNumBlock.setVisibility(View.VISIBLE);
                    break;
                case "unconditional":
                    selectMenu(R.id.setting_callforward_always_img);
                    mForwardToBlock.setVisibility(View.VISIBLE);
                    mForwardNumBlock.setVisibility(View.VISIBLE);
                    break;
                default:
                    selectMenu(R.id.setting_callforward_never_img);
                    mForwardToBlock.setVisibility(View.GONE);
                    mForwardNumBlock.setVisibility(View.GONE); // default to disabled
                    break;
            }
            // Auto attendant "off" means the destination is a number: four characters such as
            // "1234" pick the extension mark, while a longer value such as "+4930123456" (eleven
            // characters) picks the phone mark; a null number leaves no destination mark set.
            if (initCallForwardAutoAttendant.equals("off")) {
                mForwardNumBlock.setVisibility(View.VISIBLE);
                if (initCallForwardNumber != null) {
                    if (initCallForwardNumber.length() <= 7) {
                        D2Log.d(TAG, "selectForwardToMenu: EXT");
                        selectForwardToMenu(R.id.setting_callforward_to_ext_img);
                    } else {
                        selectForwardToMenu(R.id.setting_callforward_to_phone_img);
                        D2Log.d(TAG, "selectForwardToMenu: PHONE");
                    }
                }
            } else {
                // Any auto-attendant value other than "off" hides the number row and marks the
                // auto-attendant destination.
                mForwardNumBlock.setVisibility(View.GONE);
                selectForwardToMenu(R.id.setting_callforward_to_auto_attendant_img);
                D2Log.d(TAG, "selectForwardToMenu: AUTO ATT");
            }
            // Applied last because, for type "off", it hides both blocks again and dims the
            // inputs, overriding the visibility set above, and it also sets the Save button's
            // initial state.
            enableForwardNumberFields(initCallForwardType, initCallForwardAutoAttendant);
        }
    }

    /**
     * Fills the number field, contact name and spinners from the loaded number, choosing between
     * the extension layout and the phone layout by the number's length.
     */
    private void initializeWithCallForwardNumber(String initCallForwardNumber,
                                                 ContactCallInfo initCallInfo) {
        D2Log.d(TAG, "initializeWithCallForwardNumber:" + initCallForwardNumber + " initCallInfo:"
                + initCallInfo);
        // Spinners are set up first so changeSpinner has its single item to replace, and the
        // country list is built before determineCountryInfo searches it.
        setupSpinners();
        setupCountryInfoRegion();
        int countryCode = 0;
        boolean isEXT = true;
        // Empty or at most seven characters counts as an extension; only longer numbers go through
        // the country-code split below.
        if (TextUtils.isEmpty(initCallForwardNumber) || initCallForwardNumber.length() <= 7) {
            // the number is EXT
            isEXT = true;
        } else {
            isEXT = false;
        }
        if (!isEXT) {
            // When the helper reports a positive country code, the field is given the national
            // part from getNationalNumber instead of the full stored number; a code of zero or
            // less leaves the number as stored.
            countryCode = PhoneNumberUtils.getCountryCode(initCallForwardNumber);
            D2Log.d(TAG, "countryCode:" + countryCode);
            if (countryCode > 0) {
                initCallForwardNumber = PhoneNumberUtils.getNationalNumber(initCallForwardNumber);
            }
        }
        // Without a contact from the id setting, the name is found by looking up the (possibly
        // national) number as a dialled number.
        if (initCallInfo == null) {
            initCallInfo =
                    ContactUtils.findContactInfoForDial(getContext(), initCallForwardNumber, false, null,
                            false);
        }
        if (initCallInfo != null && !TextUtils.isEmpty(initCallInfo.mDisplayName)) {
            mForwardContactName.setText(initCallInfo.mDisplayName);
        }

        mPhoneNumberEditText.setText(initCallForwardNumber);

        // Extension layout: limits input to seven characters, and changeCountryRegion("EXT")
        // installs a watcher with no formatter and clears the stored callforward region
        // preference.
        if (isEXT) {
            changeSpinner(null); // EXT
            mPhoneNumberEditText.setFilters(
                    new InputFilter[]{new InputFilter.LengthFilter(7)});
            changeCountryRegion("EXT");
        } else {
            // Phone layout: determineCountryInfo may set mRegion to the region that owns the
            // country code, changeCountryRegion then installs a formatter for that region, and the
            // spinner shows the chosen country.
            CountryInfo determinedTargetCountry = determineCountryInfo(countryCode, mRegion);
            D2Log.d(TAG, "update the determined country:" + mRegion);
            changeCountryRegion(mRegion);
            changeSpinner(determinedTargetCountry);
        }
    }

    /**
     * Finds the CountryInfo to show for a calling code, preferring the region saved in the
     * "phone_selected_country_region" preference and then serverRegion; it sets mRegion when it
     * matches by code.
     */
    private CountryInfo determineCountryInfo(int countryCode, String serverRegion) {
        String regionFromPref =
                PreferenceManager.getDefaultSharedPreferences(getContext()).getString(
                        "phone_selected_country_region", "");
        if (TextUtils.isEmpty(regionFromPref) && !TextUtils.isEmpty(serverRegion)) {
            regionFromPref = serverRegion;
        }
        // First pass, used only with a positive code: region and code must both match, which
        // settles codes shared by several regions; with a preferred region of "CA" and code 1, it
        // returns the Canadian entry rather than whichever "+1" entry comes first.
        if (!TextUtils.isEmpty(regionFromPref) && countryCode > 0) {
            for (int i = 0; i < countryInfoList.size(); i++) {
                CountryInfo curCountryInfo = countryInfoList.get(i);
                if (regionFromPref.equals(curCountryInfo.region) && ("+"
                        + String.valueOf((countryCode))).equals(curCountryInfo.code)) {
                    mRegion = curCountryInfo.region;
                    return curCountryInfo;
                }
            }
        }
        // Second pass: a positive code returns the first entry with that code; a code of zero or
        // less returns the entry whose region equals mRegion.
        for (int i = 0; i < countryInfoList.size(); i++) {
            CountryInfo curCountryInfo = countryInfoList.get(i);
            if (countryCode > 0) {
                if (("+" + String.valueOf((countryCode))).equals(curCountryInfo.code)) {

                    mRegion = curCountryInfo.region;

                    return curCountryInfo;
                }
            } else {
                if (mRegion.equals(curCountryInfo.region)) {
                    return curCountryInfo;
                }
            }
        }
        // With no match, the first list entry is returned and mRegion is left unchanged.
        return countryInfoList.get(0);
    }


    /**
     * Swaps the single item in each adapter: null shows the extension placeholders with the
     * caption instead of the code spinner, and a country shows its name and "+code" with the code
     * spinner visible.
     */
    private void changeSpinner(CountryInfo countryInfo) {
        if (countryInfo == null) {
            mCountryAdapter.remove(mCountryAdapter.getItem(0));
            mCountryAdapter.add(getContext().getResources().getString(
                    R.string.country_selector_extension));
            mCountryCodeAdapter.remove(mCountryCodeAdapter.getItem(0));
            mCountryCodeAdapter.add(getContext().getResources().getString(
                    R.string.country_code_selector_extension));

            mExtCaption.setVisibility(View.VISIBLE);
            mCountryCodeSpinner.setVisibility(View.GONE);
        } else {
            mCountryAdapter.remove(mCountryAdapter.getItem(0));
            mCountryAdapter.add(countryInfo.name);
            mCountryCodeAdapter.remove(mCountryCodeAdapter.getItem(0));
            mCountryCodeAdapter.add(countryInfo.code);

            mExtCaption.setVisibility(View.GONE);
            mCountryCodeSpinner.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Applies a contact chosen on the picker screen, which stores its name, number and source
     * details in default shared preferences under the keys read below.
     */
    private void readSelectedContactFromPref() {
        String selectedContactName =
                PreferenceManager.getDefaultSharedPreferences(getContext()).getString(
                        "phone_selected_contact_name_for_callforward", "");
        String selectedContactNumber =
                PreferenceManager.getDefaultSharedPreferences(getContext()).getString(
                        "phone_selected_contact_number_for_callforward", "");
        D2Log.d(TAG, "readSelectedContactFromPref number:" + selectedContactNumber);
        // -1 is the default when no source type was stored; checkNumber treats a negative type as
        // manual input.
        int selectedContactSourceType =
                PreferenceManager.getDefaultSharedPreferences(getContext()).getInt(
                        "phone_selected_contact_source_type_for_callforward", -1);
        String selectedContactSourceBranchId =
                PreferenceManager.getDefaultSharedPreferences(getContext()).getString(
                        "phone_selected_contact_branch_id_for_callforward", "");
        String selectedContactSourceBranchGroupId =
                PreferenceManager.getDefaultSharedPreferences(getContext()).getString(
                        "phone_selected_contact_branch_group_id_for_callforward", "");
        String selectedContactSourceGroupId =
                PreferenceManager.getDefaultSharedPreferences(getContext()).getString(
                        "phone_selected_contact_group_id_for_callforward", "");
        String selectedContactSourceUserId =
                PreferenceManager.getDefaultSharedPreferences(getContext()).getString(
                        "phone_selected_contact_user_id_for_callforward", "");

        // No stored number means nothing was picked, or onCreateView cleared the preferences, so
        // the current fields stay as they are.
        if (TextUtils.isEmpty(selectedContactNumber)) {
            return;
        }

        mForwardNumBlock.setVisibility(View.VISIBLE);
        boolean isEXT = true;

        if (TextUtils.isEmpty(selectedContactNumber) || selectedContactNumber.length() <= 7) {
            // the number is EXT
            isEXT = true;
        } else {
            isEXT = false;
        }
        // A picked phone number with a country code is cut to its national part and the region
        // follows that code; without a code the device region is used; in both cases the phone
        // mark is set and input is limited to sixteen characters.
        if (!isEXT) {
            int countryCode = PhoneNumberUtils.getCountryCode(selectedContactNumber);
            if (countryCode > 0) {
                selectedContactNumber =
                        PhoneNumberUtils.getNationalNumber(selectedContactNumber);
                determineCountryInfo(countryCode, mRegion);
                D2Log.d(TAG, "update the determined country:" + mRegion);
                changeCountryRegion(mRegion);
            } else {
                D2Log.d(TAG, "selectedContact without country code, default to " + mLocaleRegion);
                changeCountryRegion(mLocaleRegion);
            }
            selectForwardToMenu(R.id.setting_callforward_to_phone_img);
            mPhoneNumberEditText.setFilters(
                    new InputFilter[]{new InputFilter.LengthFilter(16)});
        } else {
            // A picked number of seven characters or fewer is handled as an extension with a
            // seven-character limit.
            selectForwardToMenu(R.id.setting_callforward_to_ext_img);
            changeCountryRegion("EXT");
            mPhoneNumberEditText.setFilters(
                    new InputFilter[]{new InputFilter.LengthFilter(7)});
        }

        // Setting the text fires the attached watcher, which may reformat the text later and calls
        // checkNumber with its own arguments.
        mPhoneNumberEditText.setText(selectedContactNumber);
        mForwardContactName.setText(selectedContactName);

        // Passes the picked contact's source details; a source type of zero or more makes
        // checkNumber skip the manual lookup, so the name set just above is kept.
        checkNumber(selectedContactNumber, selectedContactSourceType,
                selectedContactSourceBranchId, selectedContactSourceBranchGroupId,
                selectedContactSourceGroupId, selectedContactSourceUserId);
    }

    /**
     * An empty region, as onResume passes when no country was picked, changes nothing.
     */
    private void changeCountryRegion(String region) {
        if (TextUtils.isEmpty(region)) {
            return;
        }
        D2Log.d(TAG, "changeCountryRegion  " + region);
        // "EXT" switches to the extension placeholders and a watcher without a formatter, and
        // clears the stored callforward region so a later resume does not bring a country back.
        if (region.equals("EXT")) {
            changeSpinner(null); // EXT
            updateTextWatcher(null);

            PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putString(
                    "phone_selected_country_region_for_callforward", "").apply();
        } else {
            // For a country, mRegion is set first because determineCountryInfo(0, "") skips its
            // code-matching pass and picks the entry whose region equals mRegion, falling back to
            // the first entry.
            mRegion = region;
            CountryInfo determinedTargetCountry = determineCountryInfo(0, "");
            changeSpinner(determinedTargetCountry);
            updateTextWatcher(mRegion);
        }
    }

    /**
     * The parameter hides the mRegion field; null or empty gives a watcher with no formatter,
     * which only strips characters that are not dial-pad characters.
     */
    private void updateTextWatcher(String mRegion) {
        if (mPhoneNumberTextWatcher != null) {
            // remove current text watcher for change formatting
            mPhoneNumberEditText.removeTextChangedListener(mPhoneNumberTextWatcher);
            mPhoneNumberTextWatcher = null;
        }
        // The override runs checkNumber right away on every edit, while the super call only
        // schedules the delayed reformatting.
        mPhoneNumberTextWatcher = new PhoneNumberTextWatcher(mRegion) {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                checkNumber(s, -1, null, null, null, null);
            }
        };
        // reformat uses mFormatter without a null check, so forceFormat is called only for a
        // non-empty region, and it runs before the watcher is attached so this replacement does
        // not trigger checkNumber.
        if (!TextUtils.isEmpty(mRegion)) {
            mPhoneNumberTextWatcher.forceFormat(mPhoneNumberEditText.getEditableText());
        }
        mPhoneNumberEditText.addTextChangedListener(mPhoneNumberTextWatcher);
    }

    /**
     * Reads the selection back from the check marks; if none is visible, the result is "off".
     */
    private String getSelectedCallForwardType() {
        if (mNeverCheckedView.getVisibility() == View.VISIBLE) {
            return "off";
        } else if (mOnBusyCheckedView.getVisibility() == View.VISIBLE) {
            return "on_busy";
        } else if (mAlwaysCheckedView.getVisibility() == View.VISIBLE) {
            return "unconditional";
        }
        return "off";
    }

    /**
     * Returns the number as it would be saved: separators are stripped, and anything longer than
     * seven characters is reformatted internationally for mRegion and stripped again, so a helper
     * result of "+49 30 123456" becomes "+4930123456".
     */
    private String getCallForwardNumberInput() {
        String callForwardNumber =
                android.telephony.PhoneNumberUtils.stripSeparators(mPhoneNumberEditText.getText().toString());
        if (callForwardNumber.length() > 7) {
            // handle the international
            String indicatedFormattedNumber =
                    PhoneNumberUtils.getFormattedPhoneNumber(mRegion, callForwardNumber,
                            PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
            // If the number cannot be formatted for the region, the stripped text as typed is
            // used.
            if (TextUtils.isEmpty(indicatedFormattedNumber)) {
                callForwardNumber =
                        android.telephony.PhoneNumberUtils.stripSeparators(mPhoneNumberEditText.getText().toString());
            } else {
                callForwardNumber =
                        android.telephony.PhoneNumberUtils.stripSeparators(indicatedFormattedNumber);
            }
        }
        return callForwardNumber;
    }

    /**
     * "on" only while the auto-attendant mark is visible, otherwise "off"; these strings are
     * compared with the loaded auto-attendant value and sent to the server.
     */
    private String getCallForwardAutoAttendantSelection() {
        if (mForwardToAutoAttendantCheckedView.getVisibility() == View.VISIBLE) {
            return "on";
        } else {
            return "off";
        }
    }

    /**
     * Returns "on" only while the auto-attendant mark is visible.
     */
    private String getCallForwardToSelection() {
        if (mForwardToAutoAttendantCheckedView.getVisibility() == View.VISIBLE) {
            return "on";
        } else {
            return "off";
        }
    }

    /**
     * Runs on each edit and after a contact is picked; it updates the shown contact name for typed
     * input and enables Save when the screen differs from the loaded settings.
     */
    private void checkNumber(CharSequence s, int selectedContactSourceType,
                             String selectedContactSourceBranchId, String branchGroupId, String groupId,
                             String userId) {
        if (cacheCallForwardNumber.equals(s.toString())) {
            return;
        }
        cacheCallForwardNumber = s.toString();
        ContactCallInfo initCallInfo = null;

        // Only typed input (negative source type) is looked up; the length test here counts the
        // raw text, formatting characters included, to decide whether to search as an extension.
        if (selectedContactSourceType < 0) {
            // from manual input
            boolean isEXT = true;

            if (s.length() <= 7) {
                // the number is EXT
                isEXT = true;
            } else {
                isEXT = false;
            }
            ArrayList<String> subBranchList = EvoxSettingDbHelper.getCustomBranchAddressBookPermissionBranchIdList(
                    getContext(), mAccount);
            initCallInfo = ContactUtils.findContactInfoForDial(getContext(),
                            s.toString(), false, subBranchList, isEXT);
            // The name is replaced only when the lookup finds one, so a name shown earlier stays
            // when the new text matches nobody.
            if (!TextUtils.isEmpty(initCallInfo.mDisplayName)) {
                mForwardContactName.setText(initCallInfo.mDisplayName);
            }
            D2Log.d(TAG, "checkNumber :" + s + " callInfo:" + initCallInfo);
        }
        // Save is enabled if the normalised number, the forwarding type or the auto-attendant
        // choice differs from its loaded value, checked in that order, and disabled when all three
        // match.
        if (!initCallForwardNumber.equals(getCallForwardNumberInput())) {
            mConfirmButton.setEnabled(true);
        } else if (!initCallForwardType.equals(getSelectedCallForwardType())) {
            mConfirmButton.setEnabled(true);
        } else if (!initCallForwardAutoAttendant.equals(getCallForwardAutoAttendantSelection())) {
            mConfirmButton.setEnabled(true);
        } else {
            mConfirmButton.setEnabled(false);
        }
        // Any error from a previous Save attempt is hidden once the text changes.
        mErrorView.setVisibility(View.INVISIBLE);
    }

    /**
     * Validates before the confirmation dialog; on failure it shows a matching message in the
     * error view and returns false.
     */
    private boolean isInputValid() {
        String forwardNumber = getCallForwardNumberInput();

        // Number checks apply only when forwarding is on and the destination is a number rather
        // than the auto attendant.
        if (!getSelectedCallForwardType().equals("off") && getCallForwardAutoAttendantSelection().equals("off")) {
            if (!TextUtils.isEmpty(forwardNumber)) {
                if (mContact != null) {
                    // Entering the user's own extension is rejected as a self-forward.
                    if (forwardNumber.equals(mContact.mExtension)) {
                        mErrorTextView.setText(getContext().getResources().getString(
                                R.string.input_number_self_number_error_text));
                        mErrorView.setVisibility(View.VISIBLE);
                        return false;
                    }
                }
            }
            // An unchanged number is not checked again, so a stored number passes even if it would
            // fail these checks; for example, with type "on_busy" and the loaded "+4930123456"
            // left as is, only the empty check below runs.
            if (!forwardNumber.equals(initCallForwardNumber)) { // number changed

                // Numbers over seven characters must pass isInputDataValid and, unless they start
                // with "0080", must be formattable for mRegion.
                if (forwardNumber.length() > 7) {

                    boolean validNumber = PhoneNumberUtils.isInputDataValid(forwardNumber);
                    if (validNumber) {
                        // numbers starting with 0080 skip the format check
                        if (forwardNumber.startsWith("0080")) {
                            return true;
                        }

                        // the number must be formattable for the selected region
                        String compareNumber = android.telephony.PhoneNumberUtils.stripSeparators(
                                mPhoneNumberEditText.getText().toString());

                        String formatNumber =
                                PhoneNumberUtils.getFormattedPhoneNumber(mRegion,
                                        compareNumber, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);


                        if (TextUtils.isEmpty(formatNumber)) {
                            //not valid number
                            mErrorTextView.setText(getContext().getResources().getString(
                                    R.string.input_number_invalid_number_error_text));
                            mErrorView.setVisibility(View.VISIBLE);
                            return false;
                        }
                    } else {
                        // not valid number
                        mErrorTextView.setText(getContext().getResources().getString(
                                R.string.input_number_invalid_number_error_text));
                        mErrorView.setVisibility(View.VISIBLE);
                        return false;
                    }
                } else {
                    // an empty number gets the empty-number error below
                    if (!TextUtils.isEmpty(forwardNumber)) {
                        // For the extension, need check the number is correct or not
                        ContactCallInfo initCallInfo =
                                ContactUtils.findContactInfoForDial(getContext(), forwardNumber, false, null,
                                        true);
                        // A short number must resolve to a contact whose source type is 2, 3, 4 or
                        // 5; any other source type is reported as not an extension.
                        if (initCallInfo.mSourceType != 2
                                && initCallInfo.mSourceType != 3
                                && initCallInfo.mSourceType != 4
                                && initCallInfo.mSourceType != 5) {
                            D2Log.d(TAG, "invalid extension callInfo:" + initCallInfo.toString());
                            mErrorTextView.setText(getContext().getResources().getString(
                                    R.string.input_number_not_extension_error_text));
                            mErrorView.setVisibility(View.VISIBLE);
                            return false;
                        }
                    }
                }
            }
        }
        // Forwarding to a number with an empty field is rejected whether or not the number
        // changed.
        if (!getSelectedCallForwardType().equals("off")) {
            if (getCallForwardAutoAttendantSelection().equals("off")) {
                if (TextUtils.isEmpty(forwardNumber)) {
                    // empty number
                    mErrorTextView.setText(getContext().getResources().getString(
                            R.string.input_number_empty_error_text));
                    mErrorView.setVisibility(View.VISIBLE);
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Returning from a picker lands here; the country is applied first and the contact second, so
     * a picked contact's own country code decides the final region.
     */
    @Override
    public void onResume() {
        super.onResume();

        String region =
                PreferenceManager.getDefaultSharedPreferences(getContext()).getString(
                        "phone_selected_country_region_for_callforward", "");
        D2Log.d(TAG, "onResume region:" + region);
        changeCountryRegion(region);

        readSelectedContactFromPref();
    }

    /**
     * Shows the mark whose id matches and hides the other two; an id that matches none hides all
     * three.
     */
    private void selectMenu(int selectedView) {
        mNeverCheckedView.setVisibility(
                selectedView == R.id.setting_callforward_never_img ? View.VISIBLE : View.GONE);
        mOnBusyCheckedView.setVisibility(
                selectedView == R.id.setting_callforward_onbusy_img ? View.VISIBLE : View.GONE);
        mAlwaysCheckedView.setVisibility(
                selectedView == R.id.setting_callforward_always_img ? View.VISIBLE : View.GONE);
    }

    /**
     * Extension disables both spinners and phone enables them; the auto-attendant choice leaves
     * their enabled state as it was.
     */
    private void selectForwardToMenu(int selectedView) {
        mForwardToExtensionCheckedView.setVisibility(
                selectedView == R.id.setting_callforward_to_ext_img ? View.VISIBLE : View.GONE);
        mForwardToPhoneCheckedView.setVisibility(
                selectedView == R.id.setting_callforward_to_phone_img ? View.VISIBLE : View.GONE);
        mForwardToAutoAttendantCheckedView.setVisibility(
                selectedView == R.id.setting_callforward_to_auto_attendant_img ? View.VISIBLE : View.GONE);

        if (selectedView == R.id.setting_callforward_to_ext_img) {
            mCountrySpinner.setEnabled(false);
            mCountryCodeSpinner.setEnabled(false);
        } else if (selectedView == R.id.setting_callforward_to_phone_img) {
            mCountrySpinner.setEnabled(true);
            mCountryCodeSpinner.setEnabled(true);
        }
    }

    /**
     * A null type skips the enable and visibility part and only recomputes the Save state; a null
     * isAutoAtt makes the number row follow the auto-attendant mark.
     */
    private void enableForwardNumberFields(String type, String isAutoAtt) {
        if (type != null) {
            // While forwarding is on, the inputs are enabled at full opacity, but the spinners
            // stay disabled for the extension destination because extensions have no country.
            if ("unconditional".equals(type) || "on_busy".equals(type)) {
                mPhoneNumberEditText.setEnabled(true);
                mPhoneNumberEditText.setAlpha(1.0f);
                if (mForwardToExtensionCheckedView.getVisibility() == View.VISIBLE) {
                    mCountrySpinner.setEnabled(false);
                    mCountrySpinner.setAlpha(1.0f);
                    mCountryCodeSpinner.setEnabled(false);
                    mCountryCodeSpinner.setAlpha(1.0f);
                } else {
                    mCountrySpinner.setEnabled(true);
                    mCountrySpinner.setAlpha(1.0f);
                    mCountryCodeSpinner.setEnabled(true);
                    mCountryCodeSpinner.setAlpha(1.0f);
                }
                mOpenContactButton.setEnabled(true);
                mOpenContactButton.setAlpha(1.0f);
                mForwardToBlock.setVisibility(View.VISIBLE);
                if (isAutoAtt != null) {
                    if (isAutoAtt.equals("off")) {
                        mForwardNumBlock.setVisibility(View.VISIBLE);
                    } else {
                        mForwardNumBlock.setVisibility(View.GONE);
                    }
                } else {
                    if (mForwardToAutoAttendantCheckedView.getVisibility() == View.GONE) {
                        mForwardNumBlock.setVisibility(View.VISIBLE);
                    } else {
                        mForwardNumBlock.setVisibility(View.GONE);
                    }
                }
            } else {
                // Forwarding off dims every input to 0.3 alpha, disables it, and hides both
                // blocks.
                mPhoneNumberEditText.setEnabled(false);
                mPhoneNumberEditText.setAlpha(0.3f);

                mCountrySpinner.setEnabled(false);
                mCountrySpinner.setAlpha(0.3f);
                mCountryCodeSpinner.setEnabled(false);
                mCountryCodeSpinner.setAlpha(0.3f);
                mOpenContactButton.setEnabled(false);
                mOpenContactButton.setAlpha(0.3f);
                mForwardToBlock.setVisibility(View.GONE);
                mForwardNumBlock.setVisibility(View.GONE);
            }
        }
        // Save state is checked in the order type, number, auto attendant; the type and
        // auto-attendant checks apply only when the caller passed those values.
        if (type != null && !type.equals(initCallForwardType)) {
            D2Log.d(TAG, "change:" + type + " " + initCallForwardType);
            // type changed
            mConfirmButton.setEnabled(true);
        } else if (!getCallForwardNumberInput().equals(initCallForwardNumber)) {
            D2Log.d(TAG, "change:" + getCallForwardNumberInput() + " " + initCallForwardNumber);
            mConfirmButton.setEnabled(true);
        } else if (isAutoAtt != null && !isAutoAtt.equals(initCallForwardAutoAttendant)) {
            D2Log.d(TAG, "change:" + isAutoAtt + " " + initCallForwardAutoAttendant);
            mConfirmButton.setEnabled(true);
        } else {
            mConfirmButton.setEnabled(false);
        }
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The three "when" rows change only the type; the destination and number entered so far
        // are kept.
        if (id == R.id.setting_callforward_never) {
            selectMenu(R.id.setting_callforward_never_img);
            enableForwardNumberFields("off", null);
            // hide all dial pad, enable save button
        } else if (id == R.id.setting_callforward_onbusy) {
            selectMenu(R.id.setting_callforward_onbusy_img);
            // show all dial pad, enable save button
            enableForwardNumberFields("on_busy", null);

        } else if (id == R.id.setting_callforward_always) {
            selectMenu(R.id.setting_callforward_always_img);
            // show all dial pad, enable save button
            enableForwardNumberFields("unconditional", null);
        } else if (id == R.id.setting_callforward_to_ext) {
            // Switching destination clears the number and name, sets the length limit (seven for
            // an extension, sixteen for a phone), and resets the region; the field is cleared
            // before the new watcher is installed.
            selectForwardToMenu(R.id.setting_callforward_to_ext_img);
            mForwardNumBlock.setVisibility(View.VISIBLE);
            mPhoneNumberEditText.setText("");
            mPhoneNumberEditText.setFilters(
                    new InputFilter[]{new InputFilter.LengthFilter(7)});
            mForwardContactName.setText("");

            changeCountryRegion("EXT");
            enableForwardNumberFields(null,"off");
        } else if (id == R.id.setting_callforward_to_phone) {
            selectForwardToMenu(R.id.setting_callforward_to_phone_img);
            mForwardNumBlock.setVisibility(View.VISIBLE);
            mPhoneNumberEditText.setText("");
            mPhoneNumberEditText.setFilters(
                    new InputFilter[]{new InputFilter.LengthFilter(16)});
            mForwardContactName.setText("");
            changeCountryRegion(mLocaleRegion);

            enableForwardNumberFields(null,"off");
        } else if (id == R.id.setting_callforward_to_auto_attendant) {
            // The auto attendant needs no number, so only the row is hidden and the Save state
            // recomputed.
            selectForwardToMenu(R.id.setting_callforward_to_auto_attendant_img);
            mForwardNumBlock.setVisibility(View.GONE);
            enableForwardNumberFields(null,"on");
        } else if (id == R.id.open_contacts) {
            // The picker returns its choice through shared preferences, which onResume reads when
            // this screen comes back.
            LaunchUtils.launchSubActivityFromBottomToTop(getActivity(),
                    "launch_select_contact_for_callforward");

        } else if (id == R.id.save_button) {
            // On failure isInputValid has already shown the error, so only a log entry is added
            // here.
            if (!isInputValid()) {
                D2Log.e(TAG, "not valid number:" + getCallForwardNumberInput());
            } else {
                showConfirmDialog();
            }

        }

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only ACTION_DOWN is handled; returning true consumes it, so the spinners never open
        // their own list and the picker opens instead.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (v.getId() == R.id.callforward_contact_name) {
                // An empty name falls through and returns false, leaving the touch to the view.
                if (!TextUtils.isEmpty(mForwardContactName.getText())) {
                    LaunchUtils.launchSubActivityFromBottomToTop(getActivity(),
                            "launch_select_contact_for_callforward");
                    return true;
                }
            } else if (v.getId() == R.id.countries_spinner || v.getId() == R.id.country_code_spinner) {
                LaunchUtils.launchSubActivityFromBottomToTop(getActivity(),
                        "launch_select_country_for_callforward");
                return true;
            }
        }
        return false;
    }

    /**
     * Formats typed numbers with libphonenumber's AsYouTypeFormatter after a 300 ms pause and
     * stops formatting once the user types or deletes a separator, resuming only after the field
     * is emptied.
     */
    public class PhoneNumberTextWatcher implements TextWatcher {
        /**
         * Debounce delay in milliseconds between the last edit and the reformat.
         */
        private final long DELAY = 300;
        private Timer timer = new Timer();
        /**
         * Null when the watcher was built without a region; then textChangedHandler only strips
         * non-dial-pad characters.
         */
        private AsYouTypeFormatter mFormatter;
        /**
         * Set around each replace this watcher makes to the text, so the callbacks ignore the
         * edits it causes itself.
         */
        private boolean mSelfChange = false;
        private boolean mStopFormatting;

        public PhoneNumberTextWatcher(String defaultCountryIso) {
            D2Log.d(TAG, "PhoneNumberTextWatcher:" + defaultCountryIso);
            if (!TextUtils.isEmpty(defaultCountryIso)) {
                mFormatter =
                        PhoneNumberUtil.getInstance()
                                .getAsYouTypeFormatter(defaultCountryIso);
            } else {
                mFormatter = null;
            }
        }


        /**
         * count > 0 means existing characters are about to be replaced; if any is a separator, the
         * user is deleting formatting, so formatting stops.
         */
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Stop formatting once a separator is removed by the user
            if (mSelfChange) {
                return;
            }
            if (mStopFormatting) {
                return;
            }
            if (count > 0 && hasSeparator(s, start, count)) {
                stopFormatting();
            }
        }

        /**
         * Here count is the number of newly inserted characters; typing a separator such as "-"
         * stops formatting.
         */
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            if (mSelfChange) {
                return;
            }
            if (mStopFormatting) {
                return;
            }
            if (count > 0 && hasSeparator(s, start, count)) {
                stopFormatting();
            }
        }

        /**
         * Each edit cancels the pending timer and schedules a new one, so only a pause of DELAY ms
         * reformats; a cancelled Timer cannot take new tasks, hence the new instance.
         */
        public synchronized void afterTextChanged(final Editable editable) {
            if (mSelfChange) {
                // Ignore the change caused by s.replace().
                return;
            }
            timer.cancel();
            timer = new Timer();
            timer.schedule(
                    new TimerTask() {
                        @Override
                        public void run() {
                            // The task runs on the timer thread, so the work is posted to the UI
                            // thread, and it is dropped when the fragment is no longer attached.
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        textChangedHandler(editable);
                                    }
                                });
                            }
                        }
                    },
                    DELAY
            );
        }

        private void textChangedHandler(Editable s) {
            // While stopped, the handler does nothing except clear the flag once the text is
            // empty.
            if (mStopFormatting) {
                // Resume formatting once the text is cleared
                mStopFormatting = s.length() == 0 ? false : true;
                return;
            }
            if (mSelfChange) {
                // Ignore the change caused by s.replace().
                return;
            }
            // Short inputs (seven characters or fewer after stripping) and region-less watchers
            // get no grouping; the text is only replaced by the stripped string with the cursor at
            // the end.
            String numStr = PhoneNumberUtils.stripNonDialpadChar(s.toString());

            if (numStr.length() <= 7 || mFormatter == null) {
                if (!s.toString().equals(numStr)) {
                    mSelfChange = true;
                    // Replace the string.
                    s.replace(0, s.length(), numStr);
                    Selection.setSelection(s, s.length());
                    mSelfChange = false;
                }
                return;
            }

            // Should only runs when numStr.length() > 7

            String formatted = reformat(s, Selection.getSelectionEnd(s));

            if (formatted != null) {
                // The remembered position is the place in the formatted text that corresponds to
                // the cursor before formatting, so the cursor stays next to the same digit.
                int rememberedPos = mFormatter.getRememberedPosition();
                mSelfChange = true;
                s.replace(0, s.length(), formatted, 0, formatted.length());
                // The text could be changed by other TextWatcher after we change it. If we found the
                // text is not the one we were expecting, just give up calling setSelection().
                if (formatted.equals(s.toString())) {
                    Selection.setSelection(s, rememberedPos);
                }
                mSelfChange = false;
            }

        }

        /**
         * Formats existing text at once, without the debounce, the stop flag or the
         * seven-character threshold; used when a new region's watcher is installed.
         */
        public void forceFormat(Editable s) {
            String formatted = reformat(s, Selection.getSelectionEnd(s));
            if (formatted != null && mFormatter != null) {
                int rememberedPos = mFormatter.getRememberedPosition();
                mSelfChange = true;
                s.replace(0, s.length(), formatted, 0, formatted.length());
                // The text could be changed by other TextWatcher after we change it. If we found the
                // text is not the one we were expecting, just give up calling setSelection().
                if (formatted.equals(s.toString())) {
                    Selection.setSelection(s, rememberedPos);
                }
                mSelfChange = false;
            }
        }

        // build the formatted string, remembering the cursor position
        private String reformat(CharSequence s, int cursor) {
            int curIndex = cursor - 1;
            String formatted = null;

            mFormatter.clear();
            char lastNonSeparator = 0;
            boolean hasCursor = false;
            int len = s.length();

            for (int i = 0; i < len; i++) {
                char c = s.charAt(i);

                if (android.telephony.PhoneNumberUtils.isNonSeparator(c)) {
                    // The 0 sentinel means no character is pending yet; it is never a dial
                    // character.
                    if (lastNonSeparator != 0) {
                        formatted = getFormattedNumber(lastNonSeparator, hasCursor);
                        hasCursor = false;
                    }
                    lastNonSeparator = c;
                }

                // For "12345678" with the cursor at 8, curIndex is 7, so the final '8' is fed with
                // inputDigitAndRememberPosition and the remembered position lands after the last
                // formatted digit.
                if (i == curIndex) {
                    hasCursor = true;
                }
            }

            if (lastNonSeparator != 0) {
                formatted = getFormattedNumber(lastNonSeparator, hasCursor);
            }

            // Holds the formatter output after the last character, or null when the text has no
            // dial characters, such as an empty field.
            return formatted;
        }

        /**
         * Only the digit at the cursor is fed with position tracking, so getRememberedPosition
         * refers to it.
         */
        private String getFormattedNumber(char lastNonSeparator, boolean hasCursor) {
            return hasCursor ? mFormatter.inputDigitAndRememberPosition(lastNonSeparator)
                    : mFormatter.inputDigit(lastNonSeparator);
        }

        /**
         * Clearing the formatter drops its partial state so a later reformat starts from the
         * beginning.
         */
        private void stopFormatting() {
            mStopFormatting = true;
            if (mFormatter != null) {
                mFormatter.clear();
            }
        }

        // If there is any separator in start~start+count, return true, otherwise false
        private boolean hasSeparator(CharSequence s, int start, int count) {
            for (int i = start; i < start + count; i++) {
                char c = s.charAt(i);
                if (!android.telephony.PhoneNumberUtils.isNonSeparator(c)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Asks for confirmation and, on confirm, saves the settings as three chained requests; the
     * dialog cannot be dismissed except through its buttons.
     */
    private void showConfirmDialog() {
        mDialog = new D2AlertDialog
                .Builder(getActivity())
                .setTitle(getResources().getString(R.string.setting_callforward_change_dialog_text))
                .setNegativeButton(R.string.dialog_cancel_text,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                mDialog = null;
                                dialog.dismiss();
                            }
                        })
                .setPositiveButton(R.string.dialog_confirm_text,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, int which) {
                                // The button shows progress until a request fails or the screen
                                // closes after the sync.
                                mConfirmButton.startProgress();

                                mDialog = null;
                                dialog.dismiss();

                                // Type, number, matching contact and auto-attendant choice are
                                // captured once here, so edits made while the requests run do not
                                // change what is sent.
                                final String type = getSelectedCallForwardType();
                                final String number = getCallForwardNumberInput();
                                final ContactCallInfo callInfo =
                                        ContactUtils.findContactInfoForDial(getContext(), number, false,
                                                null, false);
                                final String forwardAutoAttendant =
                                        getCallForwardAutoAttendantSelection();
                                if (mSettingManager != null) {
                                    D2Log.d(TAG, "showConfirmDialog:" + type + " " + number);
                                    // The requests run strictly in order: type, then the target id
                                    // with the number and the contact's user, group and branch
                                    // ids, then the auto-attendant flag; each next step starts
                                    // only from the previous step's onResponse.
                                    mSettingManager.setCallForwardType(
                                            new ResponseListener<AcsResponse>() {
                                                @Override
                                                public void onResponse(
                                                        Response<AcsResponse> response) {
                                                    D2Log.d(TAG, "setCallForwardType:" + type
                                                            + " number:" +
                                                            number + " callInfo:" + callInfo);
                                                    mSettingManager.setCallForwardId(
                                                            new ResponseListener<AcsResponse>() {
                                                                @Override
                                                                public void onResponse(
                                                                        Response<AcsResponse> response) {
                                                                    D2Log.d(TAG, "setCallForwardId:" +
                                                                            number + " callInfo:" +
                                                                            callInfo);
                                                                    // setCallForwardAutoAttendant
                                                                    mSettingManager.setCallForwardAutoAttendant(
                                                                            new ResponseListener<AcsResponse>() {
                                                                                @Override
                                                                                public void onResponse(
                                                                                        Response<AcsResponse> response) {
                                                                                    D2Log.d(TAG,
                                                                                            "setCallForwardAutoAttendant:" +
                                                                                                  forwardAutoAttendant);
                                                                                    // All three succeeded, so the local settings are
                                                                                    // synced before leaving the screen.
                                                                                    catchUpSettingsAndGoBack();
                                                                                }

                                                                                @Override
                                                                                public void onError(
                                                                                        RestfulError error) {
                                                                                    D2Log.e(TAG,
                                                                                            "setCallForwardAutoAttendant:" +
                                                                                                    type +
                                                                                                    " " +
                                                                                                    error.getResultCode());
                                                                                    // A failure at any step stops the progress and shows
                                                                                    // the failure dialog; steps already completed are
                                                                                    // not undone here.
                                                                                    mConfirmButton.stopProgress();
                                                                                    showFailureDialog();

                                                                                }
                                                                             }, forwardAutoAttendant);
                                                                }

                                                                @Override
                                                                public void onError(RestfulError error) {
                                                                    D2Log.e(TAG, "setCallForwardId:" +
                                                                            number + " type: " +
                                                                            type + " " + error.getResultCode());
                                                                    mConfirmButton.stopProgress();
                                                                    showFailureDialog();
                                                                }
                                                            }, number, callInfo.mCalleeUserId,
                                                            callInfo.mCalleeGroupId,
                                                            callInfo.mCalleeBranchId);
                                                }

                                                @Override
                                                public void onError(RestfulError error) {
                                                    D2Log.e(TAG, "setCallForwardType:" +
                                                            type + " " + error.getResultCode());
                                                    mConfirmButton.stopProgress();
                                                    showFailureDialog();
                                                }
                                            }, type);

                                }
                            }
                        }).setCancelable(false)
                .show();
    }

    /**
     * Reports a failed save; OK leaves the screen through a back press when the fragment is still
     * attached.
     */
    private void showFailureDialog() {
        new D2AlertDialog
                .Builder(getActivity())
                .setTitle(R.string.setting_failure_title)
                .setMessage(R.string.setting_failure_msg)
                .setPositiveButton(R.string.dialog_ok_text,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                if (getActivity() != null) {
                                    getActivity().onBackPressed();

                                }
                            }
                        })
                .setCancelable(false)
                .show();
    }

    /**
     * Syncs settings after a successful save and leaves the screen whether the sync succeeds or
     * fails.
     */
    private void catchUpSettingsAndGoBack() {
        SyncManager syncManager = new SyncManager(getContext(), mAccount, false);
        SyncProcQ procQ = new SyncProcQ("syncSettings");
        ResponseListener<String> callback = new ResponseListener<String>() {
            @Override
            public void onResponse(Response<String> response) {
                D2Log.d(TAG, "catchUpSettings completed.");
                if (getActivity() != null) {
                    getActivity().onBackPressed();

                }
            }

            @Override
            public void onError(RestfulError error) {
                D2Log.d(TAG, "catchUpSettings failed:" + error.getMessage());
                if (getActivity() != null) {
                    getActivity().onBackPressed();

                }
            }
        };
        // The sync work is queued on procQ first, and the callback is then registered to get that
        // queue's result.
        syncManager.syncSettings(procQ);
        procQ.startToObserveResult(callback);
    }
}

/*
 * Collects the phone number a user signs in with, plus the country region that drives number
 * formatting and the two country spinners. The region starts from the device locale. It may be
 * replaced by a location-derived country when fine location is granted, and onResume reconciles it
 * with a stored preference, a detected number or a migration request. A nested text watcher
 * reformats the number as it is typed for the current region, and every region change rebuilds
 * that watcher. On continue, certain fixed strings toggle debug settings; any other input is
 * formatted, length-checked and handed to the hosting activity for privacy agreement or
 * authentication.
 */
package com.talvono.gc.app.provision.ui.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.talvono.contacts.R;
import com.talvono.contacts.ui.shared.utils.LaunchUtils;
import com.talvono.csi.sdk.AccountUtils;
import com.talvono.csi.sdk.AdkConstant;
import com.talvono.gc.app.provision.ui.LoginCallbackListener;
import com.talvono.ica.ui.UiIcaServiceConnector;
import com.talvono.logutil.D2Log;
import com.talvono.shared.model.CountryInfo;
import com.talvono.shared.service.ILocationListener;
import com.talvono.shared.service.LocationTracker;
import com.talvono.shared.ui.Dialog.D2AlertDialog;
import com.talvono.shared.utils.AppUtils;
import com.talvono.shared.utils.DateConvertUtils;
import com.talvono.shared.utils.PermUtils;
import com.talvono.shared.utils.PhoneNumberUtils;
import com.talvono.shared.utils.PrefSettingUtils;
import com.google.i18n.phonenumbers.AsYouTypeFormatter;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Set;

/**
 * Fragment for the phone-number sign-in step. The hosting activity must implement
 * LoginCallbackListener, which receives the normalized number for privacy agreement and
 * authentication requests.
 */
public class InputAccountFragment extends Fragment
        implements View.OnClickListener, TextWatcher, AdapterView.OnItemSelectedListener, View.OnTouchListener {

    /**
     * Used as the log tag and also handed to the host as this fragment's tag in onAttach(Context).
     */
    private static final String TAG = InputAccountFragment.class.getSimpleName();

    /**
     * Set in onCreate and onCreateView and cleared in onDestroyView. updateLocation checks it for
     * null, so a location callback that arrives after the view is gone leaves the shared
     * preferences untouched.
     */
    private Context mContext;

    private View mErrorView;
    private TextView mErrorTextView;

    private EditText mPhoneNumberEditText;
    private Button mContinueButton;

    /**
     * Number passed to newInstance(String, boolean). It prefills the field and is the number
     * authenticated on resume when isMigrate is set.
     */
    private String mPhoneNumber;
    /**
     * Number passed to newInstance(String). onResume consumes it once and then sets it to empty.
     */
    private String mDetectedPhoneNumber;
    private boolean isAccountDelete;
    private boolean isMigrate;

    /**
     * Each spinner only ever holds one entry: the current country's name or its dialing code.
     * Touching either one opens a separate country page through onTouch.
     */
    private Spinner mCountrySpinner, mCountryCodeSpinner;

    /**
     * Filled once per prepareSupportedRegions call from libphonenumber's supported regions. A
     * region whose entry cannot be built is skipped, so list indexes do not line up with the
     * region array.
     */
    private ArrayList<CountryInfo> countryInfoList = new ArrayList<>();

    private PhoneNumberTextWatcher mPhoneNumberTextWatcher;

    private LoginCallbackListener mCallback;

    /**
     * ISO region code used for formatting and validation. "TW" is only the initial value;
     * prepareSupportedRegions overwrites it from the locale and then clamps it to a list entry.
     */
    private String mRegion = "TW";
    /**
     * Stays null unless fine location permission was granted. After the first usable country fix,
     * its listener is removed and tracking is stopped.
     */
    private LocationTracker tracker;

    /**
     * With migrate true, onResume requests authentication for phoneNumber right away, without the
     * user pressing continue.
     */
    public static InputAccountFragment newInstance(String phoneNumber, boolean migrate) {
        InputAccountFragment fragment = new InputAccountFragment();
        Bundle args = new Bundle();
        args.putString("phone_number", phoneNumber);
        args.putBoolean("is_migrate", migrate);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * onResume parses this number and fills the field, then runs processContinue once as if the
     * user had pressed continue.
     */
    public static InputAccountFragment newInstance(String detectedPhoneNumber) {
        InputAccountFragment fragment = new InputAccountFragment();
        Bundle args = new Bundle();
        args.putString("detected_phone_number", detectedPhoneNumber);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * When true, onResume shows the account-removed dialog once.
     */
    public static InputAccountFragment newInstance(boolean isAccountDelete) {
        InputAccountFragment fragment = new InputAccountFragment();
        Bundle args = new Bundle();
        args.putBoolean("remote_account_removed", isAccountDelete);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host does not implement LoginCallbackListener.
        mCallback = (LoginCallbackListener) context;
        mCallback.onAttachFragmentTag(TAG);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Older overload of onAttach. It only stores the callback and does not report the tag.
        mCallback = (LoginCallbackListener) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        D2Log.d(TAG, "onCreate");

        mContext = getContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        D2Log.d(TAG, "onCreateView");
        mContext = getContext();
        // Arguments are read again every time the view is created, so they reflect the original
        // factory call.
        Bundle bundle = getArguments();
        if (bundle != null) {
            mPhoneNumber = bundle.getString("phone_number");
            mDetectedPhoneNumber = bundle.getString("detected_phone_number");
            isMigrate = bundle.getBoolean("is_migrate", false);
            isAccountDelete = bundle.getBoolean("remote_account_removed", false);
        }

        View view = inflater.inflate(R.layout.provision_input_account, container, false);

        // Must run first: it finds the phone EditText and attaches the formatting watcher that the
        // setText below relies on.
        prepareSupportedRegions(view);

        // The button and the error view have to be found before the prefill setText. That call
        // fires the watcher, whose afterTextChanged calls checkToEnableButtons, which uses both
        // views.
        mContinueButton = view.findViewById(R.id.input_account_continue_button);
        mContinueButton.setOnClickListener(this);
        mErrorView = view.findViewById(R.id.input_account_error_message_layout);
        mErrorTextView = view.findViewById(R.id.input_account_error_text_view);

        if (!TextUtils.isEmpty(mPhoneNumber)) {
            // Going through setText lets the attached watcher format the prefilled number and
            // enable the continue button.
            mPhoneNumberEditText.setText(mPhoneNumber);
        }

        return view;
    }

    /**
     * Stops location updates so that mLocationListener is not called after the view is destroyed.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mContext = null;
        if (tracker != null) {
            tracker.unregisterListener(mLocationListener);
            tracker.stopUsingLocation();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.input_account_continue_button:
                processContinue();
                break;
        }
    }

    /**
     * Compares the raw field text against fixed command strings before treating it as a number.
     * Each match clears the field and returns without logging in.
     */
    private void processContinue() {
        String input_phone_number = mPhoneNumberEditText.getText().toString();
        // Either of these two exact inputs opens the server selection page.
        if (input_phone_number.equals("+26579490+") || input_phone_number.equals("002657949000")) {
            mPhoneNumberEditText.setText("");
            LaunchUtils.launchSubActivityFromRightToLeft(getActivity(), "launch_select_server_page");
            return;
        } else if (input_phone_number.equals("##**9958**##")) {
            mPhoneNumberEditText.setText("");
            DateConvertUtils.getCurrentUtcLongTime();

            PrefSettingUtils.setEnabled(getContext(), "app_enable_log_to_file", true);
            D2Log.mWriteToFile = true;

            try {
                UiIcaServiceConnector.getInstance().sendAppDebugEvent(true, D2Log.mEnabled);
            } catch (Exception e) {
                // ignored
            }
            return;
        } else if (input_phone_number.equals("##**9957**##")) {
            mPhoneNumberEditText.setText("");
            PrefSettingUtils.setEnabled(getContext(), "app_enable_log_to_file", false);
            D2Log.mWriteToFile = false;
            try {
                UiIcaServiceConnector.getInstance().sendAppDebugEvent(true, D2Log.mEnabled);
            } catch (Exception e) {
                // ignored
            }
            return;
        } else if (input_phone_number.equals("##**9959**##")) {
            // Captures logcat without changing any setting.
            mPhoneNumberEditText.setText("");
            AppUtils.captureLogcat(getContext());
            return;
        } else if (input_phone_number.equals("##**9960**##")) {
            mPhoneNumberEditText.setText("");
            D2Log.d(TAG, "SP_KEY_ENABLE_LOG_TO_FILE:" + PrefSettingUtils.isEnabled(getContext(), "app_enable_log_to_file"));
            AppUtils.captureLogcat(getContext());
            return;
        } else if (input_phone_number.equals("##**9970**##")) {
            mPhoneNumberEditText.setText("");
            PrefSettingUtils.setEnabled(getContext(), "app_enable_separate_native_from_evox", false);
            return;
        } else if (input_phone_number.equals("##**9971**##")) {
            mPhoneNumberEditText.setText("");
            PrefSettingUtils.setEnabled(getContext(), "app_enable_separate_native_from_evox", true);
            return;
        } else if (input_phone_number.equals("##**9972**##")) {
            mPhoneNumberEditText.setText("");
            PrefSettingUtils.setEnabled(getContext(), "app_disable_duplicated_contact_filter", false);
            return;
        } else if (input_phone_number.equals("##**9973**##")) {
            mPhoneNumberEditText.setText("");
            PrefSettingUtils.setEnabled(getContext(), "app_disable_duplicated_contact_filter", true);
            return;
        }


        // Below API 33, login requires write-external-storage permission. The dialog requests it,
        // and grantedStoragePerm continues the login once it is granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            if (!PermUtils.isGranted(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showStoragePermDialog();
                return;
            }
        }
        proceedLogin();
    }

    /**
     * Continues the login only if the permission is now granted. On denial nothing happens until
     * the user presses continue again.
     */
    public void grantedStoragePerm(int requestCode) {
        if (PermUtils.isGranted(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            proceedLogin();
        }
    }

    /**
     * Continues the login regardless of the outcome of the notification request.
     */
    public void grantedNotificationPerm(int requestCode) {
        proceedLogin();
    }

    /**
     * Restarts tracking with a fresh tracker. Passing true to updateLocation makes the located
     * country override the current region and be stored as the preference.
     */
    public void grantedLocationPerm(int requestCode) {
        if (PermUtils.isGranted(getContext(), Manifest.permission.ACCESS_FINE_LOCATION)) {
            if (tracker != null) {
                tracker.unregisterListener(mLocationListener);
                tracker.stopUsingLocation();
            }
            tracker = new LocationTracker(getActivity());
            tracker.registerListener(mLocationListener);
            updateLocation(true);
        }
    }

    /**
     * Normalizes the typed text for the current region, strips separators and validates the
     * result, then chooses between the confirmation dialog and the privacy page.
     */
    private void proceedLogin() {
        String input_phoneNumber = mPhoneNumberEditText.getText().toString();
        String phoneNumber;

        // evox1 accounts in TW region use national format, unless EVOX2 is enabled without auto migration.
        if (AccountUtils.isUsingEVOX2(getContext()) || !mRegion.equals("TW")) {
            phoneNumber = PhoneNumberUtils.getFormattedPhoneNumber(mRegion, input_phoneNumber, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
        } else {
            if (AdkConstant.ENABLE_EVOX2 && !AdkConstant.AUTO_MIGRATE) {
                phoneNumber = PhoneNumberUtils.getFormattedPhoneNumber(mRegion, input_phoneNumber, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
            } else {
                phoneNumber = PhoneNumberUtils.getFormattedPhoneNumber(mRegion, input_phoneNumber, PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
            }
        }
        // stripSeparators keeps digits and dialable symbols such as '+' and drops spaces and
        // dashes. If the helper returns "+886 912 345 678", this gives "+886912345678".
        phoneNumber = android.telephony.PhoneNumberUtils.stripSeparators(phoneNumber);

        D2Log.d(TAG, "phoneNumber:" + phoneNumber);
        // The 10 to 15 bound counts the stripped string, including any leading '+'.
        // "+886912345678" is 13 characters and passes. On failure the button stays disabled until
        // the next edit re-runs checkToEnableButtons.
        if (!PhoneNumberUtils.isInputDataValid(phoneNumber) || phoneNumber.length() < 10 || phoneNumber.length() > 15) {
            mErrorView.setVisibility(View.VISIBLE);
            mContinueButton.setEnabled(false);
            return;
        }

        // Agreement is recorded per normalized number, so switching to a different number shows
        // the privacy page again.
        if (PrefSettingUtils.isPrivacyAndTermsAgreed(getContext(), phoneNumber)) {
            showConfirmDialog(phoneNumber);
        } else {
            showPrivacyTermPage(phoneNumber);
        }
    }


    /**
     * isMigrate is forwarded so that the host can tell a migration login from a normal one.
     */
    private void requestAuthentication(String phoneNumber, String input_phoneNumber) {
        mCallback.requestAuthentication(phoneNumber, input_phoneNumber, isMigrate);
    }

    @Override
    public void afterTextChanged(Editable s) {}

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        checkToEnableButtons(s);
    }

    /**
     * Enables continue only for non-empty text. Any edit also hides a visible validation error.
     */
    private void checkToEnableButtons(CharSequence s) {
        if (s.length() != 0) {
            mContinueButton.setEnabled(true);
        } else {
            mContinueButton.setEnabled(false);
        }

        if (mErrorView.getVisibility() == View.VISIBLE) {
            mErrorView.setVisibility(View.INVISIBLE);
        }
    }

    private void showPrivacyTermPage(String phoneNumber) {
        String input_phoneNumber = mPhoneNumberEditText.getText().toString();
        // The host receives both forms: the normalized number to authenticate and the raw field
        // text for display.
        mCallback.showPrivacyAndTermAgreement(phoneNumber, input_phoneNumber);
    }

    private void showConfirmDialog(final String phoneNumber) {
        // The raw text is captured when the dialog is built, so the title and callbacks use the
        // number as it was shown.
        final String input_phoneNumber = mPhoneNumberEditText.getText().toString();
        new D2AlertDialog.Builder(getActivity())
                .setTitle(getResources().getString(R.string.dialog_send_authentication_confirm_text, input_phoneNumber))
                .setNegativeButton(R.string.dialog_cancel_text, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        return;
                    }
                })
                .setPositiveButton(R.string.dialog_confirm_text, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // App config is initialized before authentication. Agreement is checked
                        // again when the user confirms, and if it is not recorded the host's
                        // agreement page is shown instead.
                        AppUtils.initAppConfig(getContext());
                        if (PrefSettingUtils.isPrivacyAndTermsAgreed(getContext(), phoneNumber)) {
                            requestAuthentication(phoneNumber, input_phoneNumber);
                        } else {
                            mCallback.showPrivacyAndTermAgreement(phoneNumber, input_phoneNumber);
                        }
                    }
                })
                .setCancelable(false)
                .show();
    }

    /**
     * On ACTION_DOWN this opens the country page and consumes the touch, so the spinner never
     * shows its own dropdown. All other actions are passed through.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            LaunchUtils.launchSubActivityFromBottomToTop(getActivity(), "launch_select_country_page");
            return true;
        }
        return false;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Called after a region change. It detaches the old watcher so that only one formatter, built
     * for the new mRegion, acts on the field.
     */
    private void updateTextWatcher() {
        if (mPhoneNumberTextWatcher != null) {
            mPhoneNumberEditText.removeTextChangedListener(mPhoneNumberTextWatcher);
            mPhoneNumberTextWatcher = null;
        }

        mPhoneNumberTextWatcher = new PhoneNumberTextWatcher(mRegion) {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                checkToEnableButtons(s);
            }
        };

        mPhoneNumberEditText.addTextChangedListener(mPhoneNumberTextWatcher);
        // Reformats the existing text at once for the new region, even if formatting had been
        // stopped by a manual separator edit.
        mPhoneNumberTextWatcher.forceFormat(mPhoneNumberEditText.getEditableText());
    }


    /**
     * Binder-style location callback. It passes false, so a located country only replaces the
     * region when no region has been stored.
     */
    private ILocationListener mLocationListener = new ILocationListener.Stub() {
        @Override
        public void onLocationChanged() throws RemoteException {
            updateLocation(false);
        }
    };

    /**
     * When isGranted is true, the located country becomes the region and is saved. When it is
     * false, the country is applied only if nothing is stored. Both paths stop tracking after the
     * first non-null country. While location is disabled, the listener stays registered.
     */
    private void updateLocation(boolean isGranted) {
        if (tracker != null) {
            if (tracker.isLocationEnabled()) {
                D2Log.d(TAG, "updateLocation country is  " + tracker.getCountryRegion());
                if (mContext != null && tracker.getCountryRegion() != null) {
                    String storedRegion = PreferenceManager.getDefaultSharedPreferences(mContext)
                                                      .getString("phone_selected_country_region", "");

                    D2Log.d(TAG, "storedRegion:" + storedRegion
                            + " getCountryRegion:" + tracker.getCountryRegion());

                    if (isGranted || TextUtils.isEmpty(storedRegion)) {
                        changeCountryRegion(tracker.getCountryRegion());
                    }

                    if (isGranted) {
                        PreferenceManager.getDefaultSharedPreferences(mContext)
                                .edit()
                                .putString("phone_selected_country_region", mRegion)
                                .apply();
                    }

                    tracker.unregisterListener(mLocationListener);
                    tracker.stopUsingLocation();
                }
            } else {
                D2Log.d(TAG, "updateLocation is disabled");
            }
        }
    }


    /**
     * Ignores an empty region or one equal to the current region. Otherwise it sets mRegion and
     * shows the matching list entry in both spinners. If no entry matches, the spinners keep their
     * old text, but mRegion and the watcher still change.
     */
    private void changeCountryRegion(String getCountry) {
        if (!TextUtils.isEmpty(getCountry)) {
            D2Log.d(TAG, "changeCountryRegion  " + getCountry);
            if (!getCountry.equals(mRegion)) {
                mRegion = getCountry;
                for (int index = 0; index < countryInfoList.size(); index++) {
                    if (countryInfoList.get(index).region.equals(mRegion)) {
                        ArrayList<String> myList = new ArrayList<String>();
                        ArrayList<String> myCodeList = new ArrayList<String>();
                        myList.add(countryInfoList.get(index).name);
                        myCodeList.add(countryInfoList.get(index).code);

                        ArrayAdapter dataAdapter = new ArrayAdapter<String>(getContext(), R.layout.country_selector_spinner_item, myList);
                        mCountrySpinner.setAdapter(dataAdapter);
                        ArrayAdapter dataCodeAdapter = new ArrayAdapter<String>(getContext(), R.layout.country_code_spinner_item, myCodeList);
                        mCountryCodeSpinner.setAdapter(dataCodeAdapter);
                        mCountrySpinner.setSelection(0);
                        mCountryCodeSpinner.setSelection(0);
                        break;
                    }
                }
                // Rebuilds the watcher for the new mRegion, whether or not a list entry was found.
                updateTextWatcher();
            }
        }
    }

    /**
     * Matches a calling code with or without '+', so "886" matches the stored "+886". Several
     * regions can share one code, for example +1; the first matching entry in list order wins.
     */
    private void changeCountryCode(String getCode) {
        D2Log.d(TAG, "changeCountryCode  " + getCode);
        for (int index = 0; index < countryInfoList.size(); index++) {
            if (countryInfoList.get(index).code.equals(getCode)
                    || countryInfoList.get(index).code.equals("+" + getCode)) {
                mRegion = countryInfoList.get(index).region;
                ArrayList<String> myList = new ArrayList<String>();
                ArrayList<String> myCodeList = new ArrayList<String>();
                myList.add(countryInfoList.get(index).name);
                myCodeList.add(countryInfoList.get(index).code);

                ArrayAdapter dataAdapter = new ArrayAdapter<String>(getContext(), R.layout.country_selector_spinner_item, myList);
                mCountrySpinner.setAdapter(dataAdapter);
                ArrayAdapter dataCodeAdapter = new ArrayAdapter<String>(getContext(), R.layout.country_code_spinner_item, myCodeList);
                mCountryCodeSpinner.setAdapter(dataCodeAdapter);
                mCountrySpinner.setSelection(0);
                mCountryCodeSpinner.setSelection(0);
                break;
            }
        }
    }

    /**
     * Resolves the starting region in this order: device locale, then the location country when
     * fine location is granted and enabled, then a clamp to an existing list entry. It also builds
     * the country list and wires the spinners and the formatting watcher.
     */
    private void prepareSupportedRegions(View view) {
        String localCountry = getContext().getResources().getConfiguration().locale.getCountry();

        if (localCountry != null) {
            mRegion = getContext().getResources().getConfiguration().locale.getCountry();
            D2Log.d(TAG, "locale country region:" + mRegion);
        }

        // Creating the tracker here also registers the listener, so a later fix can still change
        // the region through updateLocation.
        if (PermUtils.isGranted(getContext(), Manifest.permission.ACCESS_FINE_LOCATION)) {
            tracker = new LocationTracker(getActivity());
            tracker.registerListener(mLocationListener);

            if (tracker.isLocationEnabled()) {
                D2Log.d(TAG, "location enabled:" + tracker.getCountryRegion());
                if (!TextUtils.isEmpty(tracker.getCountryRegion())) {
                    mRegion = tracker.getCountryRegion();
                    D2Log.d(TAG, "location region is  " + mRegion);
                }
            } else {
                D2Log.d(TAG, "location is disabled");
            }
        }

        mPhoneNumberEditText = view.findViewById(R.id.phone_number_input_edit_text);
        mCountrySpinner = view.findViewById(R.id.countries_spinner);
        mCountryCodeSpinner = view.findViewById(R.id.country_code_spinner);

        // Region order comes from the Set's iteration order, which also decides the fallback
        // default at index 0.
        Set<String> supportedRegions = PhoneNumberUtil.getInstance().getSupportedRegions();
        String[] regions = supportedRegions.toArray(new String[supportedRegions.size()]);

        // Stays 0 when mRegion is not a supported region, so the first list entry becomes the
        // default.
        int defaultPosition = 0;
        for (int index = 0; index < regions.length; index++) {
            Locale tempLocale = new Locale("", regions[index]);
            if (regions[index].equals(mRegion)) {
                // Recorded before the add, so the value is the index the entry for this region is
                // about to take in countryInfoList.
                defaultPosition = countryInfoList.size();
                D2Log.d(TAG, "regionArray:" + index + " defaultPosition:" + defaultPosition);
            }

            try {
                // Name is the region's display country in the default locale. Code is '+' plus the
                // calling code, for example "TW" gives "+886".
                CountryInfo countryInfo = new CountryInfo(
                        tempLocale.getDisplayCountry(),
                        "+" + String.valueOf(PhoneNumberUtil.getInstance().getCountryCodeForRegion(regions[index])),
                        regions[index]
                );
                countryInfoList.add(countryInfo);
            } catch (Exception e) {
                D2Log.e(TAG, "getCountryCodeForRegion:" + e.getMessage());
            }
        }

        D2Log.d(TAG, "default local Position:" + countryInfoList.get(defaultPosition).name
                + " code:" + countryInfoList.get(defaultPosition).code);

        ArrayList<String> myList = new ArrayList<String>();
        ArrayList<String> myCodeList = new ArrayList<String>();
        myList.add(countryInfoList.get(defaultPosition).name);
        myCodeList.add(countryInfoList.get(defaultPosition).code);

        ArrayAdapter dataAdapter = new ArrayAdapter<String>(getContext(), R.layout.country_selector_spinner_item, myList);
        mCountrySpinner.setAdapter(dataAdapter);
        mCountrySpinner.setOnTouchListener(this);
        mCountrySpinner.setSelection(0);
        ArrayAdapter dataCodeAdapter = new ArrayAdapter<String>(getContext(), R.layout.country_code_spinner_item, myCodeList);
        mCountryCodeSpinner.setAdapter(dataCodeAdapter);
        mCountryCodeSpinner.setOnTouchListener(this);
        mCountryCodeSpinner.setSelection(0);

        // Clamps mRegion to the chosen entry, so later formatting always uses a region that is in
        // the list.
        mRegion = countryInfoList.get(defaultPosition).region;

        // The field is still empty at this point, so no forced format is needed. A prefilled
        // number set later in onCreateView is formatted through afterTextChanged.
        mPhoneNumberTextWatcher = new PhoneNumberTextWatcher(countryInfoList.get(defaultPosition).region) {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                checkToEnableButtons(s);
            }
        };
        mPhoneNumberEditText.addTextChangedListener(mPhoneNumberTextWatcher);
    }

    @Override
    public void onResume() {
        super.onResume();
        D2Log.d(TAG, "onResume:");

        // A detected number takes priority over every other step. It is handled once and then the
        // method returns early, which skips the region reconciliation and dialogs below.
        if (!TextUtils.isEmpty(mDetectedPhoneNumber)) {
            try {
                // With an empty default region, only numbers in international '+' form parse. For
                // example, "+886912345678" gives code 886 and national number 912345678. Anything
                // else throws and falls through.
                Phonenumber.PhoneNumber phoneNumber = PhoneNumberUtil.getInstance().parse(mDetectedPhoneNumber, "");
                D2Log.d(TAG, "getDefaultPhoneNumber:" + phoneNumber.getCountryCode() + " " + phoneNumber.getNationalNumber());

                // change code before change the number
                changeCountryCode(String.valueOf(phoneNumber.getCountryCode()));

                mPhoneNumberEditText.setText(String.valueOf(phoneNumber.getNationalNumber()));

                // Behaves as if the user had pressed continue, including the command-string checks
                // and the permission checks.
                processContinue();
                mDetectedPhoneNumber = "";
                return;
            } catch (NumberParseException e) {
                // not parseable, fall back to the region settings below
            }
        }

        // A stored region beats the current one. With nothing stored, the tracker's country is
        // applied if location is enabled and the country differs.
        String storedRegion = PreferenceManager.getDefaultSharedPreferences(mContext)
                                      .getString("phone_selected_country_region", "");

        D2Log.d(TAG, "storedRegion:" + storedRegion + " isAccountDelete:" + isAccountDelete + " isMigrate: " + isMigrate);
        if (TextUtils.isEmpty(storedRegion)) {
            if(tracker != null && tracker.isLocationEnabled()) {
                if (tracker.getCountryRegion() != null) {
                    D2Log.d(TAG, "getCountryRegion:" + tracker.getCountryRegion());
                    if (!mRegion.equals(tracker.getCountryRegion())) {
                        changeCountryRegion(tracker.getCountryRegion());
                    }
                }
            }
        } else {
            if (!storedRegion.equals(mRegion)) {
                changeCountryRegion(storedRegion);
            }
        }

        // The flag is cleared so that the dialog appears only once across resumes of this
        // instance.
        if (isAccountDelete) {
            showAccountDeleteDialog(getContext(), getActivity());
            isAccountDelete = false;
        }

        // Authenticates the argument number in INTERNATIONAL form with separators stripped, on
        // each resume while isMigrate is set.
        if (isMigrate) {
            String formatedPhoneNumber = PhoneNumberUtils.getFormattedPhoneNumber(mRegion, mPhoneNumber, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
            formatedPhoneNumber = android.telephony.PhoneNumberUtils.stripSeparators(formatedPhoneNumber);
            requestAuthentication(formatedPhoneNumber, mPhoneNumber);
        }
    }

    /**
     * As-you-type formatter. It feeds only dialable characters to libphonenumber, replaces the
     * text with the result and puts the cursor back. Formatting pauses once the user types or
     * deletes a separator, and resumes when the field becomes empty.
     */
    public class PhoneNumberTextWatcher implements TextWatcher {
        /**
         * Holds per-region state. It is cleared before each full reformat and whenever formatting
         * stops.
         */
        private AsYouTypeFormatter mFormatter;

        /**
         * Set when a user edit touches a separator. It is cleared only by afterTextChanged once
         * the text is empty.
         */
        private boolean mStopFormatting;
        /**
         * True while this watcher is replacing the text itself, so the nested callbacks that
         * replace fires return early.
         */
        private boolean mSelfChange = false;

        /**
         * Expects a region code such as mRegion. A null value throws IllegalArgumentException.
         */
        public PhoneNumberTextWatcher(String countryCode) {
            D2Log.d(TAG, "PhoneNumberTextWatcher:" + countryCode);
            if (countryCode == null) throw new IllegalArgumentException();
            mFormatter = PhoneNumberUtil.getInstance().getAsYouTypeFormatter(countryCode);
        }



        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // count is the number of characters about to be removed, starting at start.
            if (mSelfChange || mStopFormatting) {
                return;
            }

            // If the user manually deletes any non-dialable characters, stop formatting
            if (count > 0 && hasSeparator(s, start, count)) {
                stopFormatting();
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // count is the number of characters just inserted, starting at start.
            if (mSelfChange || mStopFormatting) {
                return;
            }
            // If the user inserts any non-dialable characters, stop formatting
            if (count > 0 && hasSeparator(s, start, count)) {
                stopFormatting();
            }
        }

        @Override
        public synchronized void afterTextChanged(Editable s) {
            if (mStopFormatting) {
                mStopFormatting = s.length() != 0;
                return;
            }
            if (mSelfChange) {
                return;
            }

            // Rebuilds the whole string from scratch using the cursor's current end position.
            String formatted = reformat(s, Selection.getSelectionEnd(s));
            if (formatted != null) {
                // Read before the replace so that it reflects this reformat. It gives the cursor's
                // index inside the formatted string.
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
         * Same replace sequence as afterTextChanged, but it ignores mStopFormatting.
         */
        public void forceFormat(Editable s) {
            String formatted = reformat(s, Selection.getSelectionEnd(s));
            if (formatted != null) {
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
         * Generate the formatted number by ignoring all non-dialable chars and stick the cursor
         * to the nearest dialable char to the left.
         */
        private String reformat(CharSequence s, int cursor) {
            // The index of char to the leftward of the cursor.
            int curIndex = cursor - 1;
            // Stays null when the text has no dialable characters, so empty or separator-only text
            // is never replaced.
            String formatted = null;
            mFormatter.clear();
            char lastNonSeparator = 0;
            boolean hasCursor = false;
            int len = s.length();
            // Each dialable character is fed one step late, when the next one is found or after
            // the loop. hasCursor notes whether the cursor fell on or after the held character.
            // For "12 3" with the cursor after the space, curIndex 2 sets hasCursor and '2' is fed
            // with remember, so the cursor sticks after '2'.
            for (int i = 0; i < len; i++) {
                char c = s.charAt(i);
                if (android.telephony.PhoneNumberUtils.isNonSeparator(c)) {
                    if (lastNonSeparator != 0) {
                        formatted = getFormattedNumber(lastNonSeparator, hasCursor);
                        hasCursor = false;
                    }
                    lastNonSeparator = c;
                }
                if (i == curIndex) {
                    hasCursor = true;
                }
            }
            if (lastNonSeparator != 0) {
                formatted = getFormattedNumber(lastNonSeparator, hasCursor);
            }
            return formatted;
        }

        /**
         * Only the remembering variant lets getRememberedPosition report where the cursor belongs
         * in the output.
         */
        private String getFormattedNumber(char lastNonSeparator, boolean hasCursor) {
            return hasCursor ? mFormatter.inputDigitAndRememberPosition(lastNonSeparator)
                    : mFormatter.inputDigit(lastNonSeparator);
        }

        /**
         * Clearing also drops the formatter's partial state, so a later forced format starts
         * clean.
         */
        private void stopFormatting() {
            mStopFormatting = true;
            mFormatter.clear();
        }

        /**
         * Returns true if any character in [start, start + count) is a separator, such as a space,
         * '-' or '(', which isNonSeparator rejects.
         */
        private boolean hasSeparator(final CharSequence s, final int start, final int count) {
            for (int i = start; i < start + count; i++) {
                char c = s.charAt(i);
                if (!android.telephony.PhoneNumberUtils.isNonSeparator(c)) {
                    return true;
                }
            }
            return false;
        }
    };

    /**
     * Non-cancelable with a single OK button that starts the permission request.
     * grantedStoragePerm is the entry point for continuing once the permission is granted.
     */
    private void showStoragePermDialog() {
        new D2AlertDialog.Builder(getActivity())
                .setTitle(getResources().getString(R.string.dialog_ask_storage_permission))
                .setPositiveButton(R.string.dialog_ok_text, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PermUtils.requestLoginPerm(getActivity());
                    }
                })
                .setCancelable(false)
                .show();
    }

    /**
     * Requests notification permission through PermUtils. grantedNotificationPerm then continues
     * the login whatever the result.
     */
    private void showNotificationPermDialog() {
        new D2AlertDialog.Builder(getActivity())
                .setTitle(getResources().getString(R.string.dialog_ask_notification_permission))
                .setPositiveButton(R.string.dialog_ok_text, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PermUtils.requestNotificationPerm(getActivity());
                    }
                })
                .setCancelable(false)
                .show();
    }

    /**
     * The context and activity passed in are kept for the version check that runs when OK is
     * pressed. The dialog cannot be cancelled, so OK is the only way out.
     */
    private void showAccountDeleteDialog(Context context, Activity activity) {
        new D2AlertDialog.Builder(getActivity())
                .setTitle(R.string.provision_error_login_failed_title_text)
                .setMessage(R.string.provision_error_access_key_invalid)
                .setPositiveButton(R.string.dialog_ok_text, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        AppUtils.checkAppVersion(context, activity);
                    }
                })
                .setCancelable(false)
                .show();
    }
}

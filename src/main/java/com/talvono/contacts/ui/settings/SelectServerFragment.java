/*
 * A developer settings screen for choosing which backend the app talks to: one of four preset
 * server types, or a local address with an optional SSL hostname. It also edits a local app
 * version, a legacy call-forwarding number and a test name, and toggles several debug switches.
 * onCreateView fills every widget from SharedVariables and stored preferences before attaching
 * listeners. The switches save themselves as soon as they are toggled. The server choice and text
 * fields are saved only when OK is pressed, which writes preferences, re-initialises app config,
 * and then restarts the launcher, resets the account first, or asks the user to restart.
 */
package com.talvono.contacts.ui.settings;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Switch;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.fragment.app.Fragment;

import com.talvono.contacts.R;
import com.talvono.csi.sdk.AccountUtils;
import com.talvono.database.model.account.EvoxAccount;
import com.talvono.ica.ui.UiIcaServiceConnector;
import com.talvono.logutil.D2Log;
import com.talvono.provisioning.libs.oauth2.OAuth2;
import com.talvono.restful.ResponseListener;
import com.talvono.restful.model.Response;
import com.talvono.restful.model.RestfulError;
import com.talvono.restful.model.auth.OAuthResponse;
import com.talvono.shared.dbUtils.EvoxAccountDbHelper;
import com.talvono.shared.ui.Dialog.D2AlertDialog;
import com.talvono.shared.utils.AppUtils;
import com.talvono.shared.utils.PrefSettingUtils;
import com.talvono.shared.utils.SharedConstant;
import com.talvono.shared.utils.SharedVariables;

import java.io.File;
import java.net.URI;

public class SelectServerFragment extends Fragment
        implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, DialogInterface.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    private static String TAG = SelectServerFragment.class.getSimpleName();

    private RadioGroup mServersRadioGroup;

    private AppCompatRadioButton mProdButton;
    private AppCompatRadioButton mStageButton;
    private AppCompatRadioButton mPreButton;
    private AppCompatRadioButton mPocButton;

    /**
     * Container for the local address and SSL hostname fields. It is visible only while the local
     * server option is checked.
     */
    private View mAddressLayout;

    private EditText mLocalAddressEditText;
    private EditText mVportTestNameEditText;

    private EditText mSslHostnameEditText;
    /**
     * This switch has no listener, so its state is never stored. It is read only when OK is
     * pressed, to decide whether the signed-in account is wiped before restarting.
     */
    private Switch mResetAccountSwitch;
    private Switch mCallStatSwitch;
    private Switch mDebugAnalyticsSwitch;
    private Switch mPrintDebugLogSwitch;
    private Switch mTestAnonymousCallSwitch;
    private EditText mLocalAppVersionEditText;
    private EditText mLegacyCallForwardingNumberEditText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.select_server_layout, container, false);
        mAddressLayout = view.findViewById(R.id.local_address_layout);
        mLocalAddressEditText = view.findViewById(R.id.local_server_address_edit_text);
        mSslHostnameEditText = view.findViewById(R.id.local_server_ssl_hostname_edit_text);
        mLocalAppVersionEditText = view.findViewById(R.id.local_app_version_edit_text);

        SharedPreferences defaultPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        // The default is an empty string, so the field starts blank when no local version has been
        // saved.
        String localVersion = defaultPreferences.getString("app_hack_local_version", "");
        mLocalAppVersionEditText.setText(localVersion);

        mLegacyCallForwardingNumberEditText = view.findViewById(R.id.legacy_callforwarding_number);
        mLegacyCallForwardingNumberEditText.setText(PrefSettingUtils.getLegacyCallForwardingNumber(getContext()));

        mVportTestNameEditText = view.findViewById(R.id.vport_test_name_header);
        mVportTestNameEditText.setText(PrefSettingUtils.getVportTestName(getContext()));

        Button cancelButton = view.findViewById(R.id.select_server_cancel_button);
        cancelButton.setOnClickListener(this);

        Button okButton = view.findViewById(R.id.select_server_ok_button);
        okButton.setOnClickListener(this);

        mProdButton = view.findViewById(R.id.production_server);
        mStageButton = view.findViewById(R.id.stage_server);
        mPreButton = view.findViewById(R.id.pre_server);
        mPocButton = view.findViewById(R.id.poc_server);

        mServersRadioGroup = view.findViewById(R.id.server_radio_group);
        // Checks the radio matching the server type in SharedVariables. If the type matches none
        // of these five, nothing is checked, and getCheckedRadioButtonId later returns -1, which
        // onClick treats as the local server.
        if (SharedVariables.mSelectedServerType == SharedConstant.SERVER_TYPE.PRODUCTION) {
            mServersRadioGroup.check(R.id.production_server);
        } else if (SharedVariables.mSelectedServerType == SharedConstant.SERVER_TYPE.STAGE) {
            mServersRadioGroup.check(R.id.stage_server);
        } else if (SharedVariables.mSelectedServerType == SharedConstant.SERVER_TYPE.PRE) {
            mServersRadioGroup.check(R.id.pre_server);
        } else if (SharedVariables.mSelectedServerType == SharedConstant.SERVER_TYPE.POC) {
            mServersRadioGroup.check(R.id.poc_server);
        } else if (SharedVariables.mSelectedServerType == SharedConstant.SERVER_TYPE.LOCAL) {
            // Only the local type reveals the address fields and fills them from SharedVariables.
            // For preset types the layout keeps the visibility it was inflated with.
            mServersRadioGroup.check(R.id.local_server);
            mAddressLayout.setVisibility(View.VISIBLE);
            mLocalAddressEditText.setText(SharedVariables.mServerAddress);
            mSslHostnameEditText.setText(SharedVariables.mSslHostname);
        }

        mResetAccountSwitch = view.findViewById(R.id.reset_account);

        mCallStatSwitch = view.findViewById(R.id.call_stat);
        // The switch is checked only when the stored value is true. The listener is attached
        // afterwards, so this initial setChecked does not call onCheckedChanged and write the same
        // value back.
        boolean showsCallStat = Boolean.valueOf(PrefSettingUtils.isShowingCallStat(getContext()));
        if (showsCallStat) mCallStatSwitch.setChecked(true);
        mCallStatSwitch.setOnCheckedChangeListener(this);

        mDebugAnalyticsSwitch = view.findViewById(R.id.analytics_debug);
        boolean isDebugAnalytics = Boolean.valueOf(PrefSettingUtils.isEnabled(getContext(), "debug_analytics"));
        if (isDebugAnalytics) mDebugAnalyticsSwitch.setChecked(true);
        mDebugAnalyticsSwitch.setOnCheckedChangeListener(this);

        mPrintDebugLogSwitch = view.findViewById(R.id.print_debug);
        boolean printDebugLog = Boolean.valueOf(PrefSettingUtils.isEnabled(getContext(), "app_enable_log_to_console"));
        if (printDebugLog) mPrintDebugLogSwitch.setChecked(true);
        mPrintDebugLogSwitch.setOnCheckedChangeListener(this);

        mTestAnonymousCallSwitch = view.findViewById(R.id.test_anonymous_call);
        boolean testAnonymousCall = Boolean.valueOf(PrefSettingUtils.isTestPrivateNumberEnabled(getContext()));
        if (testAnonymousCall) mTestAnonymousCallSwitch.setChecked(true);
        mTestAnonymousCallSwitch.setOnCheckedChangeListener(this);

        // Attached after the initial check() above, so seeding the selection does not fire
        // onCheckedChanged. That is why the local branch sets the address layout visibility
        // directly.
        mServersRadioGroup.setOnCheckedChangeListener(this);

        // Appends each preset's URL to its localised label.
        updateRadioGroup();

        return view;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.select_server_cancel_button) {
            // Cancel leaves without saving the server choice or text fields. Switch changes were
            // already saved when toggled.
            getActivity().onBackPressed();
        } else if (id == R.id.select_server_ok_button) {
            int selectedId = mServersRadioGroup.getCheckedRadioButtonId();

            int serverValue;
            // Preset servers write these empty strings, which overwrites any local address and
            // hostname saved earlier.
            String serverAddress = "";
            String sslHostname = "";
            if (selectedId == R.id.production_server) {
                serverValue = SharedConstant.SERVER_TYPE.PRODUCTION.getValue();
            } else if (selectedId == R.id.stage_server) {
                serverValue = SharedConstant.SERVER_TYPE.STAGE.getValue();
            } else if (selectedId == R.id.pre_server) {
                serverValue = SharedConstant.SERVER_TYPE.PRE.getValue();
            } else if (selectedId == R.id.poc_server) {
                serverValue = SharedConstant.SERVER_TYPE.POC.getValue();
            } else {
                serverValue = SharedConstant.SERVER_TYPE.LOCAL.getValue();
                // An empty address shows an error and returns before any preference is written.
                if (TextUtils.isEmpty(mLocalAddressEditText.getText())) {
                    mLocalAddressEditText.setError("Please input your server url");
                    return;
                }

                try {
                    new URI(mLocalAddressEditText.getText().toString());
                } catch (Exception e) {
                    mLocalAddressEditText.setError("Please check your server url");
                    return;
                }

                // An address that fails URI parsing returns above, before any preference is
                // written.
                serverAddress = mLocalAddressEditText.getText().toString();
                sslHostname = mSslHostnameEditText.getText().toString();
            }

            SharedPreferences defaultPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
            SharedPreferences.Editor editor = defaultPreferences.edit();
            // The server type is stored as the enum's integer value, not its name.
            editor.putInt("server_type", serverValue);
            editor.putString("server_address", serverAddress);

            editor.putString("ssl_hostname", sslHostname);

            // Always enabled EVOX2
            editor.putBoolean("is_enabled_evox2_api", true);

            // Always enabled EVOX2 Auto Migrate
            editor.putBoolean("is_enabled_evox2_auto_migrate", true);

            // Local version [Begin]
            String localAppVersion = mLocalAppVersionEditText.getText().toString();
            // A version matching AppUtils.PLAY_STORE_VERSION is stored, and the update-check
            // timestamp is reset to 0. Anything else, including an empty field, removes the key,
            // so a non-matching value is never kept.
            if (AppUtils.PLAY_STORE_VERSION.matcher(localAppVersion).matches()) {
                editor.putString("app_hack_local_version", localAppVersion);
                editor.putLong("check_update_time_long", 0L); // Reset check update time, to ensure check update status
            } else {
                editor.remove("app_hack_local_version");
            }
            // Local version [End]

            // Set legacy forward number
            String legacyCFNumber = mLegacyCallForwardingNumberEditText.getText().toString();
            // These two values go through PrefSettingUtils rather than this editor, so they are
            // saved independently of the commit below.
            PrefSettingUtils.setLegacyCallForwardingNumber(getContext(), legacyCFNumber);

            // Set vport test name
            String vportTestName = mVportTestNameEditText.getText().toString();
            PrefSettingUtils.setVportTestName(getContext(), vportTestName);

            // commit writes synchronously, so the new values are stored before app config is
            // re-initialised on the next line.
            editor.commit();

            AppUtils.initAppConfig(getContext());

            String accountName = AccountUtils.getAccountName(getContext().getContentResolver());
            // An empty account name means no signed-in account, so the app is simply restarted
            // into the launcher.
            if (!TextUtils.isEmpty(accountName)) {
                if (mResetAccountSwitch.isChecked()) {
                    // Log out to clear the stored OAuth2 access token.
                    final EvoxAccount account = EvoxAccountDbHelper.getEvoxAccount(getContext(), "");
                    // A null account skips the logout call. Both logout callbacks are empty, so
                    // nothing below depends on the logout outcome, and local data removal and the
                    // restart run right after the call returns.
                    if (account != null) {
                        OAuth2.getInstance(getContext()).logout(account.accessToken, new ResponseListener<OAuthResponse>() {
                            @Override
                            public void onError(RestfulError error) {}

                            @Override
                            public void onResponse(Response<OAuthResponse> response) {}
                        });
                    }
                    AppUtils.removeAppAccountData(getContext(), false, accountName);
                    // makeRestartActivityTask clears the current task and starts the named
                    // launcher activity as its new root.
                    startActivity(Intent.makeRestartActivityTask(
                            new ComponentName(getContext().getPackageName(), "com.talvono.gc.app.provision.ui.D2LauncherActivity")));
                } else {
                    // When an account exists and reset is off, the settings stay saved and the
                    // user is asked to restart instead.
                    showDialog();
                }
            } else {
                startActivity(Intent.makeRestartActivityTask(
                        new ComponentName(getContext().getPackageName(), "com.talvono.gc.app.provision.ui.D2LauncherActivity")));
            }
        }
    }

    /**
     * Each label is the localised server name followed by " : " and the URL. setText replaces the
     * text, so calling this again after every selection change never duplicates the suffix.
     */
    private void updateRadioGroup() {
        mProdButton.setText(String.format("%s%s", getString(R.string.setting_production_server_text), " : https://account.production.example"));
        mStageButton.setText(String.format("%s%s", getString(R.string.setting_stage_server_text), " : https://account.staging.example"));
        mPreButton.setText(String.format("%s%s", getString(R.string.setting_pre_server_text), " : https://account.preprod.example"));
        mPocButton.setText(String.format("%s%s", getString(R.string.setting_poc_server_text), " : https://account.poc.example"));
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // Any preset hides the local address fields and the local option shows them. An id
        // matching none of these, such as -1, leaves visibility unchanged.
        if (checkedId == R.id.production_server) {
            mAddressLayout.setVisibility(View.GONE);
        } else if (checkedId == R.id.stage_server) {
            mAddressLayout.setVisibility(View.GONE);
        } else if (checkedId == R.id.pre_server) {
            mAddressLayout.setVisibility(View.GONE);
        } else if (checkedId == R.id.poc_server) {
            mAddressLayout.setVisibility(View.GONE);
        } else if (checkedId == R.id.local_server) {
            mAddressLayout.setVisibility(View.VISIBLE);
        }

        updateRadioGroup();
    }

    private void clearDataAndCache() {
        File curCacheDir = getActivity().getCacheDir();
        File root = new File(curCacheDir.getParent());
        if (root.exists()) {
            for (String path : root.list()) {
                if (!"lib".equals(path)) {
                    deleteDir(new File(root, path));
                }
            }
        }
    }

    private boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return dir.delete();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }

    /**
     * The dialog cannot be dismissed by back or outside taps. Its only button reports to this
     * fragment's DialogInterface onClick.
     */
    private void showDialog() {
        D2AlertDialog.Builder builder = new D2AlertDialog.Builder(getContext());
        builder.setMessage(R.string.setting_restart_app_text)
                .setPositiveButton(R.string.setting_ok_text, this)
                .setCancelable(false)
                .show();
    }

    /**
     * Each switch saves its own preference the moment it is toggled, independently of OK and
     * Cancel, so Cancel does not undo these changes.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getId() == R.id.call_stat) {
            PrefSettingUtils.setShowingCallStat(getContext(), isChecked);
        } else if (buttonView.getId() == R.id.analytics_debug) {
            PrefSettingUtils.setEnabled(getContext(), "debug_analytics", isChecked);
        } else if (buttonView.getId() == R.id.print_debug) {
            PrefSettingUtils.setEnabled(getContext(), "app_enable_log_to_console", isChecked);
            // Besides the preference, console logging flips D2Log.mEnabled for this process and
            // tells the service connector, passing along the current write-to-file flag. Any
            // exception from the connector is swallowed, so the preference and the in-process flag
            // stay changed either way.
            D2Log.mEnabled = isChecked;
            try {
                UiIcaServiceConnector.getInstance().sendAppDebugEvent(D2Log.mWriteToFile, isChecked);
            } catch (Exception e) {
                // do nothing.
            }
        } else if (buttonView.getId() == R.id.test_anonymous_call) {
            // This stores the flag behind the anonymous-call test option, the same value read when
            // the screen opens.
            PrefSettingUtils.setTestPrivateNumberEnabled(getContext(), isChecked);
        }
    }
}

/*
 * Shows the privacy-policy and terms-of-use agreement step of sign-in and passes the user's choice
 * to the host activity through LoginCallbackListener. The host is cast to LoginCallbackListener in
 * onAttach. Both link views open their page in a browser, in a version picked from the device
 * language. Continue stores the agreement flag under phoneNumber and opens a confirm dialog.
 * Confirming that dialog asks the host to request authentication, or to show the agreement again
 * if the flag is not found. Cancel hands input_phoneNumber back to the host.
 */
package com.talvono.gc.app.provision.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.talvono.contacts.R;
import com.talvono.gc.app.provision.ui.LoginCallbackListener;
import com.talvono.logutil.D2Log;
import com.talvono.shared.ui.Dialog.D2AlertDialog;
import com.talvono.shared.utils.AppUtils;
import com.talvono.shared.utils.PrefSettingUtils;

import java.util.Locale;

public class PrivacyTermFragment extends Fragment implements View.OnClickListener{
    private static final String TAG = PrivacyTermFragment.class.getSimpleName();
    private static final String ARG_PHONE_NUMBER = "phoneNumber";
    private static final String ARG_INPUT_PHONE_NUMBER = "input_phoneNumber";

    // Container Activity must implement this interface
    private LoginCallbackListener mCallback;
    /**
     * phoneNumber is the key for the stored agreement flag, while input_phoneNumber appears in the
     * dialog title and is returned on cancel.
     */
    private String phoneNumber;
    private String input_phoneNumber;

    /**
     * Both numbers are kept in fields and in the arguments Bundle, so a fragment recreated
     * by the system restores them from its arguments.
     */
    public static PrivacyTermFragment newInstance(String phoneNumber, String input_phoneNumber) {
        PrivacyTermFragment fragment = new PrivacyTermFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PHONE_NUMBER, phoneNumber);
        args.putString(ARG_INPUT_PHONE_NUMBER, input_phoneNumber);
        fragment.setArguments(args);
        fragment.phoneNumber = phoneNumber;
        fragment.input_phoneNumber = input_phoneNumber;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        D2Log.d(TAG, "onCreateView");
        Bundle args = getArguments();
        // A fragment recreated by the system has empty fields but keeps its arguments, so the
        // numbers are read back here; with no arguments the values set by newInstance stay.
        if (args != null) {
            phoneNumber = args.getString(ARG_PHONE_NUMBER);
            input_phoneNumber = args.getString(ARG_INPUT_PHONE_NUMBER);
        }

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.privacy_and_term_layout, container, false);

        String privacyUrl = "https://www.provider.example/en/privacy-policy";
        Locale locale = getResources().getConfiguration().locale;
        // The language code is checked once per link, and any code containing "zh" switches both
        // pages to the other site section.
        if(locale.getLanguage().contains("zh")) {
            privacyUrl = "https://www.provider.example/tw/privacy-policy";
        }
        // The anonymous listener can only capture an effectively final variable, hence the copy.
        String finalPrivacyUrl = privacyUrl;
        TextView privacyLink = rootView.findViewById(R.id.privacy_policy_link);
        privacyLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_VIEW lets the system choose an app for the link; startActivity throws
                // ActivityNotFoundException when no app can handle it.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(finalPrivacyUrl));
                startActivity(browserIntent);
            }
        });

        String termsUrl = "https://www.provider.example/en/terms-of-use";
        if(locale.getLanguage().contains("zh")) {
            termsUrl = "https://www.provider.example/tw/terms-of-use";
        }
        String finalTermsUrl = termsUrl;
        TextView termsLink = rootView.findViewById(R.id.terms_of_use_link);
        termsLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(finalTermsUrl));
                startActivity(browserIntent);
            }
        });

        Button continue_button = (Button) rootView.findViewById(R.id.privacy_term_continue_button);
        continue_button.setOnClickListener(this);

        Button cancel_button = (Button) rootView.findViewById(R.id.privacy_term_cancel_button);
        cancel_button.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host does not implement LoginCallbackListener; the host
        // is also told the tag, e.g. "PrivacyTermFragment".
        mCallback = (LoginCallbackListener) context;
        mCallback.onAttachFragmentTag(TAG);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Assigns the same callback through the older Activity overload, without the tag
        // notification.
        mCallback = (LoginCallbackListener) activity;
    }

    @Override
    public void onResume() {
        super.onResume();
        D2Log.d(TAG, "onResume");
        // Runs on every resume, so a keyboard left open by a focused view is closed when this
        // screen shows.
        hideKeyboard();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if(id == R.id.privacy_term_continue_button) {
            // The flag is saved before the dialog appears, so it stays stored even when the user
            // picks the dialog's cancel button.
            PrefSettingUtils.setPrivacyAndTermsAgreed(getContext(), phoneNumber);
            showConfirmDialog();
            return;
        }
        if(id == R.id.privacy_term_cancel_button) {
            mCallback.onCancelPrivacyAndTermAgreement(input_phoneNumber);

        }

    }

    private void requestAuthentication(final String phoneNumber, final String inputPhoneNumber) {
        mCallback.requestAuthentication(phoneNumber, inputPhoneNumber, false);
    }

    private void showConfirmDialog() {
        // The title string resource is formatted with input_phoneNumber, the number as the user
        // typed it.
        new D2AlertDialog.Builder(getActivity())
                .setTitle(getResources().getString(R.string.dialog_send_authentication_confirm_text, input_phoneNumber))
                .setNegativeButton(R.string.dialog_cancel_text, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.dialog_confirm_text, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppUtils.initAppConfig(getContext());
                        // Right after Continue this is normally true, because the flag was just
                        // stored; the else branch sends the user back to the agreement.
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
     * requireActivity throws IllegalStateException when the fragment is not attached.
     */
    public void hideKeyboard() {
        // Only hide the keyboard when some view has focus
        View view = requireActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}

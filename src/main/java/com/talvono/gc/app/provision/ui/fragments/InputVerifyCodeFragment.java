/*
 * Runs the phone-number verification step of sign-in: the user types, or receives by SMS, a
 * four-digit code, and the fragment submits it. On creation it registers mProvisioningListener
 * with the manager from ProvisioningManager.getInstance(), starts the Play services SMS Retriever
 * and asks the manager to send a code. Every manager callback hops onto the UI thread before
 * touching views or the host's LoginCallbackListener. Typed digits move focus field to field and
 * the last one enables the send button, while a received SMS fills all four fields and submits at
 * once. Failures go through handleError, whose dialog may re-enable sending or return to the
 * account screen.
 */
package com.talvono.gc.app.provision.ui.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.fragment.app.Fragment;

import com.talvono.contacts.R;
import com.talvono.gc.app.provision.ProvisioningListener;
import com.talvono.gc.app.provision.ProvisioningManager;
import com.talvono.gc.app.provision.ui.LoginCallbackListener;
import com.talvono.gc.app.provision.ui.widgets.SignInRoundedButtonPulse;
import com.talvono.gc.app.provision.ui.widgets.VerifyCodeEditText;
import com.talvono.logutil.D2Log;
import com.talvono.provisioning.data.ProvisionConstant;
import com.talvono.shared.model.UserAction;
import com.talvono.shared.ui.Dialog.D2AlertDialog;
import com.talvono.shared.ui.widget.LoadingView;
import com.talvono.shared.utils.AnalyticsUtils;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Acts as the click listener for its own send, resend and back buttons, dispatching on view id in
 * onClick.
 */
public class InputVerifyCodeFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = InputVerifyCodeFragment.class.getSimpleName();

    /**
     * Argument keys written by newInstance and read back in onCreate; keeping them in the
     * arguments bundle lets the values survive fragment recreation.
     */
    private static final String PHONE_NUMBER_KEY = "phone_number";
    private static final String FROM_MIGRATION = "is_migrate";

    private AppCompatImageButton mBackButton;
    private SignInRoundedButtonPulse mResendButton;
    private SignInRoundedButtonPulse mSendButton;
    private VerifyCodeEditText mFirstCodeEditText;
    private VerifyCodeEditText mSecondCodeEditText;
    private VerifyCodeEditText mThirdCodeEditText;
    private VerifyCodeEditText mFourthCodeEditText;
    private TextView mDescTextView;
    private LoadingView mLoadingView;

    private LoginCallbackListener mCallback;
    private ProvisioningManager mProvisionManager;

    /**
     * Set by handleError only for a wrong code, then read and cleared when the error dialog's OK
     * button is pressed, which turns the send button back on.
     */
    private boolean mReEnabledSendButton = false;
    /**
     * Set by handleError for errors that cannot be fixed on this screen; the dialog's OK button
     * clears it and calls onBackClick on the host.
     */
    private boolean mBackToInputAccount = false;
    /**
     * Lets onRequestSentSuccess and onRequestSentFailed tell a user-pressed resend apart from the
     * first request made in onCreate, so the right button's progress is stopped.
     */
    private boolean bUserClickResend = false;

    /**
     * Filled as a side effect of isInputDataValid, so it must be called just before mAuthCode is
     * sent.
     */
    private String mAuthCode;
    private String mPhoneNumber;
    private boolean isMigrate;

    /**
     * Set in onCreate and cleared in onDestroy; the SMS Retriever success callback checks it so a
     * callback arriving after destruction registers no receiver.
     */
    private Context mContext;

    /**
     * Resend cooldown passed to startCountDown: 30000 ms with 1000 ms ticks, i.e. 30 one-second
     * steps.
     */
    private final int mCountDownDuration = 30000;
    private final int mCountDownInterval = 1000;

    /**
     * Stays null unless the SMS Retriever started successfully, so onDestroy only unregisters a
     * receiver that was really registered.
     */
    private SmsReceiver mSMSReceiver = null;

    public InputVerifyCodeFragment() {
    }

    /**
     * The only way shown to supply the phone number and migration flag; onCreate reads the
     * arguments without a null check, so other construction paths lack them.
     */
    public static InputVerifyCodeFragment newInstance(String phoneNumber, boolean isMigrate) {
        InputVerifyCodeFragment inputVerifyCodeFragment = new InputVerifyCodeFragment();
        Bundle bundle = new Bundle();
        bundle.putString(PHONE_NUMBER_KEY, phoneNumber);
        bundle.putBoolean(FROM_MIGRATION, isMigrate);
        inputVerifyCodeFragment.setArguments(bundle);
        return inputVerifyCodeFragment;
    }

    @Override
    public void onAttach(android.content.Context context) {
        super.onAttach(context);
        // The host must implement LoginCallbackListener, otherwise this cast throws
        // ClassCastException during attach; the tag report tells the host which step is showing.
        mCallback = (LoginCallbackListener) context;
        mCallback.onAttachFragmentTag(TAG);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mCallback = (LoginCallbackListener) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = getContext();

        Bundle bundle = getArguments();
        mPhoneNumber = bundle.getString(PHONE_NUMBER_KEY);
        isMigrate = bundle.getBoolean(FROM_MIGRATION, false);
        // With an empty number no listener, retriever or code request is set up, and
        // mProvisionManager stays null, which the resend branch and the SMS path check for.
        if (!TextUtils.isEmpty(mPhoneNumber)) {
            mProvisionManager = ProvisioningManager.getInstance();
            mProvisionManager.registerListener(mProvisioningListener);

            // Starts Play services listening for an incoming SMS meant for this app; a match
            // arrives later as an SMS_RETRIEVED_ACTION broadcast handled by SmsReceiver.
            Task<Void> task = SmsRetriever.getClient(getContext()).startSmsRetriever();
            task.addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    // Successfully started retriever, expect broadcast intent
                    D2Log.d(TAG, "SmsRetrieverClient onSuccess");
                    if (mContext != null) {
                        // register sms client
                        IntentFilter filter = new IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION);
                        mSMSReceiver = new SmsReceiver();
                        // The Handler is created inside the Task success callback, which Play
                        // services runs on the main thread by default, so posts from onReceive
                        // update the digit fields on the UI thread.
                        mSMSReceiver.setHandler(new Handler());
                        // The receiver is exported so the services app can deliver to it, and
                        // only senders holding the retriever send permission can reach it.
                        int flag = Context.RECEIVER_EXPORTED;
                        // Registration uses the permission overload, so the system only delivers
                        // broadcasts from senders holding SmsRetriever.SEND_PERMISSION; a null
                        // scheduler means onReceive runs on the main thread.
                        getContext().registerReceiver(mSMSReceiver, filter,
                                SmsRetriever.SEND_PERMISSION, null, flag);
                    }

                }
            });

            task.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                   // Failure to start the retriever is ignored; the code can still be typed in
                }
            });

            AnalyticsUtils.addEvent(getContext(), UserAction.Login.ACTION);
            // Asks the server to send the code; the outcome comes back through
            // onRequestSentSuccess or onRequestSentFailed, which also start the resend countdown.
            mProvisionManager.requestAuthentication(mPhoneNumber);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        D2Log.i(TAG, "onCreateView:" + isMigrate);
        View view = inflater.inflate(R.layout.provision_input_verify_code, container, false);

        mFirstCodeEditText = view.findViewById(R.id.first_digit_code);
        mSecondCodeEditText = view.findViewById(R.id.second_digit_code);
        mThirdCodeEditText = view.findViewById(R.id.third_digit_code);
        mFourthCodeEditText = view.findViewById(R.id.fourth_digit_code);
        mDescTextView = view.findViewById(R.id.verify_code_description_text_view);
        mLoadingView = view.findViewById(R.id.provision_loading_view);

        // Register to listen for code changes
        mFirstCodeEditText.setOnTextListener(FirstCodeEditTextListener);
        mSecondCodeEditText.setOnTextListener(SecondCodeEditTextListener);
        mThirdCodeEditText.setOnTextListener(ThirdCodeEditTextListener);
        mFourthCodeEditText. setOnTextListener(FourthCodeEditTextListener);

        mSendButton = view.findViewById(R.id.verify_code_complete_button);
        mResendButton = view.findViewById(R.id.verify_code_resend_button);
        mBackButton = view.findViewById(R.id.verify_code_back_button);

        mSendButton.setOnClickListener(this);
        // Sending stays off until the fourth digit is entered or the code request succeeds, and
        // onClick only sends when all four characters are present.
        mSendButton.setEnabled(false);
        mResendButton.setOnClickListener(this);
        mBackButton.setOnClickListener(this);

        // On the migration path a spinner shows while the SMS is expected; focus is not given to
        // the first field until stopSmsWaiting runs 5000 ms later.
        if (mDescTextView != null && isMigrate) {
            mDescTextView.setText(getString(R.string.verify_code_migration_text));
            mLoadingView.setVisibility(View.VISIBLE);
            mLoadingView.startAnimate();

            // timeout for 5 seconds and then stop the animation
            Handler handler = new Handler();
            // The delayed runnable is not cancelled when the fragment goes away, so stopSmsWaiting
            // returns early when getActivity() is null.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    stopSmsWaiting();
                }
            }, 5000);
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Brings up input on the first field only when it is empty and not migrating; on the
        // migration path stopSmsWaiting does this after the wait.
        if (TextUtils.isEmpty(mFirstCodeEditText.getText().toString()) && !isMigrate) {
            mFirstCodeEditText.setFocusableInTouchMode(true);
            mFirstCodeEditText.setFocusable(true);
            mFirstCodeEditText.requestFocus();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared first so a late retriever success callback sees null and skips registering a
        // receiver.
        mContext = null;
        // unregisterReceiver throws if the receiver is no longer registered; the exception is
        // logged so destruction continues.
        try {
            if (mSMSReceiver != null) {
                getContext().unregisterReceiver(mSMSReceiver);
            }
        } catch (Exception e) {
            D2Log.e(TAG, "unregisterReceiver Exception:" + e.getMessage());
        }

        if (mProvisionManager != null) {
            mProvisionManager.unregisterListener(mProvisioningListener);
        }

        // Stops the resend countdown and spinner animation so neither keeps running after
        // destruction.
        mResendButton.stopCountDown();
        mLoadingView.stopAnimate();
    }

    /**
     * Concatenates the four fields and checks only the total length, not that the characters are
     * digits; for example "1", "2", "", "4" gives "124", length 3, so false.
     */
    private Boolean isInputDataValid() {
        mAuthCode = mFirstCodeEditText.getText().toString()
                + mSecondCodeEditText.getText().toString()
                + mThirdCodeEditText.getText().toString()
                + mFourthCodeEditText.getText().toString();
        if (mAuthCode.length() != 4) {
            return false;
        }

        return true;
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        // Sends the assembled code; resend is disabled while the request runs, and the
        // onAuthentication callbacks stop the progress and re-enable controls.
        if (id == R.id.verify_code_complete_button) {
            // if the access code is complete, send the verification request to the server
            if (isInputDataValid()) {
                mProvisionManager.verifyAuthentication(mPhoneNumber, mAuthCode);
                mSendButton.startProgress();
                mResendButton.setEnabled(false);
            }
        } else if (id == R.id.verify_code_resend_button) {
            if (mProvisionManager != null) {
                // The flag must be set before requestAuthentication, since the request callbacks
                // read it to decide which button's progress to stop and whether to show the
                // code-sent dialog.
                bUserClickResend = true;
                mSendButton.setEnabled(false);
                mProvisionManager.requestAuthentication(mPhoneNumber);
                mResendButton.startProgress();
            }
        } else if (id == R.id.verify_code_back_button) {
            mCallback.onBackClick();
        }
    }

    /**
     * The first field has nothing before it, so its backward move does nothing.
     */
    private VerifyCodeEditText.OnTextListener FirstCodeEditTextListener = new VerifyCodeEditText.OnTextListener() {
        @Override
        public void onMoveNext() {
            mSecondCodeEditText.requestFocus();
        }

        @Override
        public void onMovePrevious() {

        }
    };

    private VerifyCodeEditText.OnTextListener SecondCodeEditTextListener = new VerifyCodeEditText.OnTextListener() {
        @Override
        public void onMoveNext() {
            mThirdCodeEditText.requestFocus();
        }

        @Override
        public void onMovePrevious() {
            // Moving back from a field erases the previous field's digit and focuses it, so
            // stepping back overwrites one digit at a time.
            mFirstCodeEditText.setText("");
            mFirstCodeEditText.requestFocus();
        }
    };

    private VerifyCodeEditText.OnTextListener ThirdCodeEditTextListener = new VerifyCodeEditText.OnTextListener() {
        @Override
        public void onMoveNext() {
            mFourthCodeEditText.requestFocus();
        }

        @Override
        public void onMovePrevious() {
            mSecondCodeEditText.setText("");
            mSecondCodeEditText.requestFocus();
        }
    };

    private VerifyCodeEditText.OnTextListener FourthCodeEditTextListener = new VerifyCodeEditText.OnTextListener() {
        @Override
        public void onMoveNext() {
            // Entering the fourth digit ends typing: focus and keyboard are dropped and sending is
            // allowed.
            mFourthCodeEditText.clearFocus();
            hideSoftKeyboard(mFourthCodeEditText);
            mSendButton.setEnabled(true);
        }

        @Override
        public void onMovePrevious() {
            mThirdCodeEditText.setText("");
            mThirdCodeEditText.requestFocus();
        }
    };


    /**
     * Hides the keyboard using the given field's window token; the manager lookup is null-checked
     * before use.
     */
    private void hideSoftKeyboard(EditText editText) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) getContext().getSystemService(
                        Activity.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    /**
     * Maps a provisioning error id to a dialog title and message, and picks the action for OK:
     * AUTH_CODE_ERROR re-enables send; USER_NOT_FOUND, ACCESS_KEY_INVALID, AUTH_NETWORK and
     * SYNC_FAILED return to the account screen. Other ids only show the dialog.
     */
    private void handleError(int errorId, String reason) {
        String title = "";
        String error = "";
        // Only the re-enable flag is reset here, so a wrong-code error never inherits it from an
        // earlier error.
        mReEnabledSendButton = false;
        D2Log.e(TAG, "errorId:" + errorId);
        switch (errorId) {
            case ProvisionConstant.PROVISION_ERROR_URL_EMPTY_ERROR:
                title = getString(R.string.provision_error_auth_failed_title_text);
                error = getString(R.string.provision_error_url_empty);
                break;
            case ProvisionConstant.PROVISION_ERROR_NO_CUSTOMERS_ERROR:
                title = getString(R.string.provision_error_auth_failed_title_text);
                error = getString(R.string.provision_error_no_capacity_error,
                        getString(R.string.provision_error_support_contact_text));
                break;
            case ProvisionConstant.PROVISION_ERROR_GENERIC_IO_ERROR:
                title = getString(R.string.provision_error_network_title_text);
                error = getString(R.string.provision_error_io_error_string,
                        getString(R.string.provision_error_support_contact_text));
                break;
            case ProvisionConstant.PROVISION_ERROR_JSON_PARSE_ERROR:
                title = getString(R.string.provision_error_auth_failed_title_text);
                error = getString(R.string.provision_error_data_parse_error);
                break;
            case ProvisionConstant.PROVISION_ERROR_USER_NOT_FOUND:
                title = getString(R.string.provision_error_auth_failed_title_text);
                error = getString(R.string.provision_error_user_not_found,
                        getString(R.string.provision_error_admin_contact_text));
                mBackToInputAccount = true;
                break;
            case ProvisionConstant.PROVISION_ERROR_SERVER_AUTHORIZATION:
                title = getString(R.string.provision_error_auth_failed_title_text);
                error = getString(R.string.provision_error_server_authorization);
                break;
            case ProvisionConstant.PROVISION_ERROR_AUTH_CODE_ERROR:
                title = getString(R.string.provision_error_auth_failed_title_text);
                error = getString(R.string.provision_error_auth_code_wrong);
                mReEnabledSendButton = true;
                break;
            case ProvisionConstant.PROVISION_ERROR_ACCESS_KEY_INVALID:
                title = getString(R.string.provision_error_login_failed_title_text);
                error = getString(R.string.provision_error_access_key_invalid);
                mBackToInputAccount = true;
                break;
            case ProvisionConstant.PROVISION_ERROR_AUTH_NETWORK:
                title = getString(R.string.provision_error_network_title_text);
                // A network failure whose reason text contains SSLHandshakeException gets the SSL
                // message; an empty or other reason falls back to the generic I/O message.
                if (!TextUtils.isEmpty(reason) && reason.contains("SSLHandshakeException")) {
                    error = getString(R.string.provision_error_ssl_error,
                            getString(R.string.provision_error_support_contact_text));
                } else {
                    error = getString(R.string.provision_error_io_error_string,
                            getString(R.string.provision_error_support_contact_text));
                }
                mBackToInputAccount = true;
                break;
            case ProvisionConstant.PROVISION_ERROR_ACCOUNT_CREATE_FAILED:
                title = getString(R.string.provision_error_login_failed_title_text);
                error = getString(R.string.provision_error_account_create_failed);
                break;
            case ProvisionConstant.PROVISION_ERROR_SYNC_FAILED:
                title = getString(R.string.provision_error_network_title_text);
                error = getString(R.string.provision_error_sync_failed,
                        getString(R.string.provision_error_support_contact_text));
                mBackToInputAccount = true;
                break;
            // Unknown ids get a generic message, and the raw reason is logged only here.
            default:
                title = getString(R.string.provision_error_login_failed_title_text);
                error = getString(R.string.provision_error_exception_error,
                        getString(R.string.provision_error_support_contact_text));
                D2Log.e(TAG, "unhandled error:" + reason + " errorId:" + errorId);
        }

        // The dialog cannot be cancelled, so pressing OK is the only way out and the pending flags
        // are always acted on.
        new D2AlertDialog.Builder(getContext())
                .setTitle(title)
                .setMessage(error)
                .setPositiveButton(R.string.dialog_ok_text, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Each flag is cleared before acting, so a later dialog does not repeat an
                        // earlier action.
                        if (mReEnabledSendButton) {
                            mReEnabledSendButton = false;
                            mSendButton.setEnabled(true);
                        }
                        if (mBackToInputAccount) {
                            mBackToInputAccount = false;
                            mCallback.onBackClick();
                        }
                    }
                })
                .setCancelable(false)
                .show();
    }

    /**
     * Ends the migration wait: hides and stops the spinner and gives the first field focus. Posted
     * through runOnUiThread and skipped when the fragment has no activity.
     */
    private void stopSmsWaiting() {
        if (getActivity() == null) {
            return;
        }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mLoadingView.setVisibility(View.GONE);
                mLoadingView.stopAnimate();
                // The SMS may already have filled the fields during the wait, so focus is moved
                // only if the first field is still empty.
                if (TextUtils.isEmpty(mFirstCodeEditText.getText().toString())) {
                    mFirstCodeEditText.setFocusableInTouchMode(true);
                    mFirstCodeEditText.setFocusable(true);
                    mFirstCodeEditText.requestFocus();
                }
            }
        });
    }

    /**
     * Receives the manager's results; each callback runs its work through
     * getActivity().runOnUiThread before touching views, dialogs or the host callback.
     */
    private ProvisioningListener mProvisioningListener = new ProvisioningListener() {

        @Override
        public void onRequestSentSuccess(String phoneNumber) {
            D2Log.i(TAG, "onRequestSentSuccess");
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A sent code enables the send button. After a user resend, progress stops and
                    // the 30 s countdown starts only once the code-sent dialog is dismissed; for
                    // the first request it starts at once.
                    mSendButton.setEnabled(true);
                    if (bUserClickResend) {
                        bUserClickResend = false;
                        mResendButton.stopProgress();
                        new D2AlertDialog.Builder(getActivity())
                                .setTitle(R.string.dialog_authentication_sent_title_text)
                                .setMessage(R.string.dialog_authentication_sent_message_text)
                                .setPositiveButton(R.string.dialog_ok_text,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                mResendButton.startCountDown(mCountDownDuration, mCountDownInterval);
                                            }
                                        }
                                ).setCancelable(false)
                                .show();
                    } else {
                        mResendButton.startCountDown(mCountDownDuration, mCountDownInterval);
                    }
                }
            });
        }

        @Override
        public void onRequestSentFailed(final int errorId, final String reason) {
            D2Log.e(TAG, "onRequestSentFailed");
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Sending is disabled since no code went out. A failed resend stops the resend
                    // spinner; otherwise the send spinner stops and resend is enabled for a retry.
                    mSendButton.setEnabled(false);
                    if (bUserClickResend) {
                        bUserClickResend = false;
                        D2Log.i(TAG, "stopProgress");
                        mResendButton.stopProgress();
                    } else {
                        mSendButton.stopProgress();
                        mResendButton.setEnabled(true);
                    }
                    handleError(errorId, reason);
                }
            });
        }

        @Override
        public void onAuthenticationSuccess(final boolean bAccountReady, final boolean isAccountHasAvatar) {
            D2Log.d(TAG, "onAuthenticationSuccess: accountReady:" + bAccountReady);
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mSendButton.stopProgress();
                    // Ends this step; the host decides where to go using whether the account is
                    // ready and has an avatar.
                    mCallback.onAuthenticationSuccess(bAccountReady, isAccountHasAvatar);
                }
            });
        }

        @Override
        public void onAuthenticationFailed(final int errorId, final String reason) {
            D2Log.e(TAG, "onAuthenticationFailed: id:" + errorId + ", reason:" + reason);
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mSendButton.stopProgress();
                    // Re-enables resend so a new code can be requested after a failed check.
                    mResendButton.setEnabled(true);
                    handleError(errorId, reason);
                }
            });
        }

        @Override
        public void onAuthenticationInvalid(final int errorId, final String reason) {
            D2Log.e(TAG, "onAuthenticationInvalid: id:" + errorId + ", reason:" + reason);
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Unlike onAuthenticationFailed, resend is left as it is; handleError then
                    // decides via the dialog.
                    mSendButton.stopProgress();
                    handleError(errorId, reason);
                }
            });
        }
    };

    /**
     * Non-static inner class so it can fill this fragment's digit fields and reach its manager and
     * phone number.
     */
    public class SmsReceiver extends BroadcastReceiver {

        /**
         * Posts field updates to the thread it was made on; while null, a received code is
         * ignored.
         */
        private Handler handler = null;

        public void setHandler(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void onReceive(Context context, Intent intent) {

            D2Log.d(TAG, "onReceive: " + intent.getAction());

            if (SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
                Bundle extras = intent.getExtras();
                // The Status travels in the broadcast extras; only SUCCESS is handled, so timeouts
                // and other codes do nothing.
                Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);
                D2Log.d(TAG, "status: " + status.getStatusCode());

                switch (status.getStatusCode()) {
                    case CommonStatusCodes.SUCCESS:
                        // Get SMS message contents
                        String msg = (String) extras.get(SmsRetriever.EXTRA_SMS_MESSAGE);
                        D2Log.d(TAG, "msg_body received");
                        // get number pass code from message
                        Pattern pattern = Pattern.compile("(.*)(\\d{4})([\n\r])?(.*)");
                        Matcher matcher = pattern.matcher(msg);

                        // With no handler or no matching message, the code is ignored and must be
                        // typed.
                        if (handler != null && matcher.matches()) {
                            final String smsCode = matcher.group(2);
                            D2Log.d(TAG, "code received");
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // set verify code and validate
                                    mFirstCodeEditText.setText(smsCode.subSequence(0, 1));
                                    mSecondCodeEditText.setText(smsCode.subSequence(1, 2));
                                    mThirdCodeEditText.setText(smsCode.subSequence(2, 3));
                                    mFourthCodeEditText.setText(smsCode.subSequence(3, 4));

                                    // The manager check covers an empty phone number, where
                                    // onCreate never obtained a manager.
                                    if (isInputDataValid() && mProvisionManager != null) {
                                        mProvisionManager.verifyAuthentication(mPhoneNumber, mAuthCode);
                                        mSendButton.startProgress();
                                        mResendButton.setEnabled(false);
                                    }
                                }
                            });
                        }
                        break;
                }
            }
        }
    }
}

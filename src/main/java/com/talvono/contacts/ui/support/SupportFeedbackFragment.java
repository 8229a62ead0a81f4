/*
 * Support feedback page with two states in one layout: a display page showing the message and a
 * Send button, and an input page for editing it. Tapping the message copies it into the input area
 * and shows the input page with the keyboard. Done copies the edit back and Cancel drops it, and
 * both return to the display page. Send writes the displayed text to a temporary cache file and
 * uploads it to Amazon S3 through TransferUtility. The upload listener deletes that file when the
 * upload completes or fails.
 */
package com.talvono.contacts.ui.support;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;
import com.talvono.contacts.R;
import com.talvono.contacts.ui.main.HomeupCallbackListener;
import com.talvono.logutil.D2Log;
import com.talvono.shared.ui.Dialog.D2AlertDialog;
import com.talvono.shared.ui.widget.MultilineInputDisplayField;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;
import java.util.Locale;

public class SupportFeedbackFragment
        extends Fragment
        implements View.OnClickListener, TextWatcher {

    private static final String TAG = "SupportFeedbackFragment";

    // UI: callback listener of home-up action.
    private HomeupCallbackListener mCallback;

    // UI: button
    private Button mDoneButton, mCancelButton, mSendButton;

    // UI: display field for feedback message
    private MultilineInputDisplayField mDisplayField;
    private EditText mDisplayText;

    // UI: input field for feedback message
    private EditText mInputArea;

    // AWS S3 service
    private AmazonS3Client mS3Client;
    private TransferUtility mTransferUtility;
    /**
     * mReport holds the absolute path of the temporary report file from Send until its upload
     * ends, and mReportKey holds the S3 object key built alongside it. cleanupReport resets
     * mReport to null.
     */
    private String mReport, mReportKey;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The cast throws ClassCastException if the host does not implement
        // HomeupCallbackListener. Both onAttach overloads set the same field, so whichever the
        // platform calls leaves mCallback set.
        mCallback = (HomeupCallbackListener) context;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        mCallback = (HomeupCallbackListener) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.support_feedback_layout, container, false);

        // This must run before any Send click reaches setFileToUpload, which needs
        // mTransferUtility. It is rebuilt each time the view is created.
        initAwsS3();

        mDisplayField = view.findViewById(R.id.support_feedback_display_text);
        // The fragment watches both the display field and the input area, and mEditWatcher also
        // watches the input area. As a result, each edit in the input area both refreshes the
        // title count and re-checks the Send button.
        mDisplayField.addTextChangedListener(this);
        mDisplayText = view.findViewById(R.id.multiline_display_field_text);
        mDisplayText.setOnClickListener(this);

        mInputArea = view.findViewById(R.id.multiline_input_field_text);
        mInputArea.setHint(getString(R.string.support_feedback_hint));
        mInputArea.addTextChangedListener(mEditWatcher);
        mInputArea.addTextChangedListener(this);
        mDoneButton = view.findViewById(R.id.input_text_done);
        mCancelButton = view.findViewById(R.id.input_text_cancel);
        mDoneButton.setOnClickListener(this);
        mCancelButton.setOnClickListener(this);
        mSendButton = view.findViewById(R.id.support_feedback_send_button);
        mSendButton.setOnClickListener(this);

        // set window soft mode
        getActivity().getWindow()
                .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        Editable e = mDisplayField.getText();
        // Send is enabled only while the display field has text. Typing in the input area also
        // lands here, but the display text changes only on Done, so Send follows the last
        // confirmed message. For example, clearing the input and pressing Done disables it.
        mSendButton.setEnabled(!TextUtils.isEmpty(e));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.support_feedback_send_button) {
            // On a null path no upload starts. The dialog below is shown either way, because the
            // upload runs in the background and its outcome goes only to the log.
            mReport = prepareReport();
            if (mReport != null) {
                setFileToUpload(mReportKey, new File(mReport));
            }

            // Prompt the user the feedback is finished.
            D2AlertDialog alertDialog = new D2AlertDialog(getActivity());
            alertDialog.setMessage(R.string.support_feedback_send_done);
            alertDialog.setOnDismissListener(
                    new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            getActivity().onBackPressed();
                        }
                    });
            alertDialog.show();
        } else if (id == R.id.input_text_cancel) {
            // cancel -> display page
            getView().findViewById(R.id.feedback_input_page).setVisibility(View.GONE);
            getView().findViewById(R.id.feedback_display_page).setVisibility(View.VISIBLE);

            // Nothing is copied back on Cancel, so the edit is discarded; the next tap on the
            // message reloads the input area from mDisplayText.
            setToolbarTitle(R.string.toolbar_support_feedback_title_text);
            hideSoftKeyboard();
            mCallback.setHomeAsUpEnabled(true);
        } else if (id == R.id.input_text_done) {
            // done -> display page
            mDisplayText.setText(mInputArea.getText());

            getView().findViewById(R.id.feedback_input_page).setVisibility(View.GONE);
            getView().findViewById(R.id.feedback_display_page).setVisibility(View.VISIBLE);

            setToolbarTitle(R.string.toolbar_support_feedback_title_text);
            hideSoftKeyboard();
            mCallback.setHomeAsUpEnabled(true);
        } else if (id == R.id.multiline_display_field_text) {
            // click on display field
            // enter input mode, show keyboard
            mInputArea.setText(mDisplayText.getText());
            // This places the cursor after the copied text, for example at 12 for a 12-character
            // message.
            mInputArea.setSelection(mDisplayText.getText().length());

            getView().findViewById(R.id.feedback_input_page).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.feedback_display_page).setVisibility(View.GONE);

            // should focus on text input area
            mInputArea.requestFocus();

            setToolbarTitle(R.string.toolbar_support_feedback_edit_title_text);
            showSoftkeyboard();
            // Home-up stays hidden while editing, and both Done and Cancel turn it back on.
            mCallback.setHomeAsUpEnabled(false);
        }
    }

    private TextWatcher mEditWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Every edit in the input area rewrites the toolbar title, keeping its character count
            // current.
            setToolbarTitle(R.string.toolbar_support_feedback_edit_title_text);
        }
    };

    /* AWS S3 file upload */

    private void cleanupReport() {
        // This does nothing when no report is pending, so a second call after cleanup has no
        // effect. mReport is cleared whether or not the delete succeeds, and a failed delete is
        // only logged.
        if (mReport != null) {
            File report = new File(mReport);
            if (report.delete()) {
                D2Log.d(TAG, "cleaned up: " + mReport);
            } else {
                D2Log.e(TAG, "Failed to clean up " + mReport);
            }
            mReport = null;
        }
    }

    // Store the message to a temporary file,
    // which will be uploaded to S3 server, then deleted after job is done.
    private String prepareReport() {
        try {
            // The current time in milliseconds names both the temp file prefix and the S3 key.
            // createTempFile adds its own random part, plus a .tmp suffix because the suffix is
            // null.
            String name = String.valueOf(new Date().getTime()).trim();
            File temp = File.createTempFile(name, null, getActivity().getCacheDir());
            BufferedWriter writer = new BufferedWriter(new FileWriter(temp));
            writer.write(mDisplayText.getText().toString());
            writer.flush();
            writer.close();
            // The key has the form <product name>/<millis><n>.log, where n is Build.SERIAL's hash
            // code modulo 1000, padded to three digits. For example, a hash of 123456 gives 456
            // and a hash of 7 gives 007.
            mReportKey = String.format(Locale.US,
                    "%s/%s%03d.log",
                    getResources().getString(R.string.about_product_name),
                    name,
                    Build.SERIAL.hashCode() % 1000);
            return temp.getAbsolutePath();
        } catch (IOException e) {
            // Any IOException from creating or writing the file ends here, so the caller gets null
            // and mReportKey keeps its earlier value.
            D2Log.e(TAG, e.getMessage());
            return null;
        }
    }

    private void setFileToUpload(String key, File file) {
        // This starts an asynchronous upload of the file under the given key. The returned
        // observer is used only to attach the listener that logs progress and deletes the file.
        TransferObserver observer = mTransferUtility.upload(
                "gc-client-log",     /* The bucket to upload to */
                key,    /* The key for the uploaded object */
                file    /* The file where the data to upload exists */
        );
        transferObserverListener(observer);
    }

    /**
     * This is listener method of the TransferObserver
     * Within the listener method, we get status updates of the upload.
     * We can see whether the upload is in progress, paused, completed or failed.
     *
     * @param transferObserver observer of the upload to listen to
     */
    private final void transferObserverListener(TransferObserver transferObserver) {

        transferObserver.setTransferListener(new TransferListener() {

            @Override
            public void onStateChanged(int id, TransferState state) {
                D2Log.d(TAG, "TransferState: " + state);
                // Of all transfer states, only COMPLETED deletes the temporary file here; onError
                // below deletes it as well.
                if (state == TransferState.COMPLETED) {
                    cleanupReport();
                }
            }

            @Override
            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                // The check guards against a zero total. The multiply happens in long before
                // dividing, so 512 of 2048 bytes gives 51200 / 2048 = 25.
                int percentage = bytesTotal > 0 ? (int) (bytesCurrent * 100 / bytesTotal) : 0;
                D2Log.d(TAG, "Uploaded(%): " + percentage);
            }

            @Override
            public void onError(int id, Exception ex) {
                D2Log.e(TAG, "Error ID " + id + ":" + ex.getMessage());
                cleanupReport();
            }
        });
    }

    /**
     * Initialize the AWS S3 instance.
     */
    private void initAwsS3() {
        // Initialize the Amazon Cognito credentials provider
        CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(
                getActivity().getApplicationContext(),
                "ap-northeast-1:00000000-0000-0000-0000-000000000000", // Identity Pool ID
                Regions.AP_NORTHEAST_1 // Region
        );

        // Credentials come from a Cognito identity pool in AP_NORTHEAST_1, and the client is set
        // to that same region. TransferUtility is given the application context rather than the
        // activity.
        mS3Client = new AmazonS3Client(credentialsProvider);
        mS3Client.setRegion(Region.getRegion(Regions.AP_NORTHEAST_1));

        mTransferUtility = new TransferUtility(mS3Client, getActivity().getApplicationContext());
    }

    /**
     * Set toolbar title for feedback page
     *
     * @param id toolbar title string resource ID
     */
    private void setToolbarTitle(int id) {
        TextView toolbarTitle = getActivity().findViewById(R.id.app_toolbar_title);

        String titleString;
        if (id == R.string.toolbar_support_feedback_edit_title_text) {
            // For text editing, append number of text length (200 max)
            int count = mInputArea.length();
            // Editing titles append the typed length out of 200, so 37 characters show as
            // "(37/200)" after the title. This method only displays the number and enforces no
            // limit.
            titleString = String.format("%s (%d/%d)", getString(id), count, 200);
        } else {
            titleString = getString(id);
        }

        toolbarTitle.setText(titleString);
        toolbarTitle.invalidate();
    }

    private void showSoftkeyboard() {
        // Delay to show the soft keyboard
        mInputArea.postDelayed(new Runnable() {
            @Override
            public void run() {
                //pop up the soft keyboard
                InputMethodManager inputMgr = (InputMethodManager) getActivity().
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMgr.showSoftInput(mInputArea, 0);
            }
        }, 50);
    }

    private void hideSoftKeyboard() {
        View view = getActivity().getCurrentFocus();
        // When nothing is focused, the root view supplies the window token needed to hide the
        // keyboard.
        if (view == null) {
            view = getView().getRootView();
        }

        InputMethodManager inputMgr = (InputMethodManager) getActivity().
                getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMgr.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}

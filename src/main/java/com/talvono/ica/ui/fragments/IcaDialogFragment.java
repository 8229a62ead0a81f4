/*
 * Shows one AlertDialog whose look and buttons depend on the DialogType in the DialogData passed
 * to newInstance, and turns the user's answer into IcaAppEvent commands sent through the
 * UiIcaServiceConnector singleton. newInstance stores the data in the fragment arguments, and
 * onCreateDialog, onClick, onCancel and TimeoutTask each read it back from there instead of
 * keeping a copy. The host must be a ScreenManagerActivity, which serves as the dialog builder's
 * context, and onCreate must run before any click or cancel so that the connector is set. A
 * per-instance flag makes onClick act on the first button press only.
 */
package com.talvono.ica.ui.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.talvono.contacts.R;
import com.talvono.ica.service.model.event.IcaAppEvent;
import com.talvono.ica.ui.ScreenManagerActivity;
import com.talvono.ica.ui.UiIcaServiceConnector;
import com.talvono.ica.ui.model.screen.DialogData;
import com.talvono.ica.ui.model.types.DialogType;
import com.talvono.logutil.D2Log;

import java.util.Timer;
import java.util.TimerTask;

public final class IcaDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {

    /**
     * Log tag passed to every D2Log call in this class.
     */
    private static final String TAG = IcaDialogFragment.class.getSimpleName();

    /**
     * Argument key for the DialogData; every reader in this class fetches the parcelable under
     * this key.
     */
    public static final String DIALOG_DATA = "dialog_data";
    /**
     * 20 * 1000 = 20000 milliseconds, i.e. 20 seconds.
     */
    private static final int TIMEOUT_MILLISECONDS = 20 * 1000;

    /**
     * Set in onAttach and cleared in onDetach, so it is non-null only while the fragment is
     * attached.
     */
    protected ScreenManagerActivity mActivity;
    /**
     * Fetched in onCreate; onClick, onCancel and TimeoutTask send their events through it.
     */
    private UiIcaServiceConnector mServiceConector;
    /**
     * Timer for a video-add request; whichever of onClick or TimeoutTask handles the request first
     * sets this field back to null.
     */
    private Timer mTimeoutTimer;
    /**
     * Name of the dialog type, set on the first click and returned by getLabel.
     */
    private String mLabel;
    /**
     * Sent as the payload of CMD_BUTTON_SHARE_CONTENT_IMAGE when a file-size warning is accepted.
     */
    private String mFileAbsPath;
    /**
     * Text of the message and transfer dialogs, stored when onCreateDialog builds them.
     */
    private String mMessage;

    /**
     * Becomes true on the first onClick and is never reset, so each instance handles at most one
     * button press.
     */
    private boolean mFirstClickHappened = false;

    /**
     * Starts every dialog as non-cancelable; onCreateDialog turns cancel back on for the types
     * that allow it.
     */
    public static IcaDialogFragment newInstance(final DialogData data) {
        final IcaDialogFragment icaDialogFragment = new IcaDialogFragment();

        /* Do not allow the user to cancel the dialog from outside of the provided buttons. */
        icaDialogFragment.setCancelable(false);

        // Storing the data in the arguments lets the same DialogData be read again when the
        // framework recreates the fragment.
        final Bundle bundle = new Bundle();
        bundle.putParcelable(DIALOG_DATA, data);
        icaDialogFragment.setArguments(bundle);

        return icaDialogFragment;
    }

    @Override
    public void onAttach(final Activity activity) {
        // Throws ClassCastException if the host activity is not a ScreenManagerActivity.
        mActivity = (ScreenManagerActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        // Drops the activity reference so a detached fragment does not keep the activity alive.
        mActivity = null;
        super.onDetach();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        D2Log.i(
                TAG, "onCreate");

        // The singleton is looked up only once per instance.
        if (mServiceConector == null) {
            mServiceConector = UiIcaServiceConnector.getInstance();
        }

    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        D2Log.i(
                TAG, "onViewCreated");
    }

    @Override
    public void onCancel(final DialogInterface dialogInterface) {

        // Only the wait-pending dialog reports a cancel to the service. Every other type just lets
        // the framework cancel the dialog.
        final DialogData icaDialogData = getArguments().getParcelable(
                DIALOG_DATA);
        final DialogType dialogType = icaDialogData.getDialogType();

        if (DialogType.DIALOG_WAIT_PENDING == dialogType) {
            mServiceConector.sendEvent(IcaAppEvent.CMD_BUTTON_CANCEL_WAIT_CHARS, "");
        }

        super.onCancel(dialogInterface);
    }

    @Override
    public void onClick(final DialogInterface dialogInterface, final int which) {
        D2Log.i(TAG, "onClick, which: " + which);

        // A second press, even on a different button, is only logged. This stops one dialog from
        // sending two answers.
        if (mFirstClickHappened) {
            D2Log.i(TAG, "ignoring second click");
            return;
        }
        mFirstClickHappened = true;

        DialogData icaDialogData =
                getArguments().getParcelable(DIALOG_DATA);

        mLabel = icaDialogData.getDialogType().toString();
        final DialogType dialogType = icaDialogData.getDialogType();

        // Maps the dialog type, and for two-button dialogs the button, to one event. For example,
        // a positive press on an image share request sends CMD_BUTTON_FILE_TRANSFER_ACCEPT.
        if (DialogType.DIALOG_WAIT_PENDING == dialogType) {
            mServiceConector.sendEvent(IcaAppEvent.CMD_BUTTON_SEND_WAIT_CHARS, "");
        } else if (DialogType.DIALOG_NO_SERVICE == dialogType) {
            mServiceConector.sendEvent(IcaAppEvent.UI_BUTTON_CANCEL, "");
        } else if (DialogType.DIALOG_IMAGE_SHARE_REQUEST == dialogType) {
            // In the two-button branches, a `which` value other than positive or negative sends
            // nothing.
            if (which == DialogInterface.BUTTON_POSITIVE) {
                mServiceConector.sendEvent(IcaAppEvent.CMD_BUTTON_FILE_TRANSFER_ACCEPT, "");
            } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                mServiceConector.sendEvent(IcaAppEvent.CMD_BUTTON_REMOTE_FILE_TRANSFER_REJECT, "");
            }
        } else if (DialogType.DIALOG_VIDEO_SHARE_REQUEST == dialogType) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                mServiceConector.sendEvent(IcaAppEvent.CMD_BUTTON_VIDEO_SHARE_ACCEPT, "");
            } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                mServiceConector.sendEvent(IcaAppEvent.CMD_BUTTON_REMOTE_VIDEO_SHARE_REJECT, "");
            }
        } else if (DialogType.DIALOG_FILE_SIZE_WARN == dialogType) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                // Accepting sends the share command with the file path. Declining sends no event
                // and only closes the dialog.
                mServiceConector.sendEvent(IcaAppEvent.CMD_BUTTON_SHARE_CONTENT_IMAGE, mFileAbsPath);
            } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                dismiss();
            }
        } else if (DialogType.DIALOG_VIDEO_ADD_REQUEST == dialogType) {
            // The timer is stopped before the reply is sent, so TimeoutTask cannot later send a
            // second, automatic reject for the same request.
            if (mTimeoutTimer != null) {
                mTimeoutTimer.cancel();
                mTimeoutTimer = null;
            }
            if (which == DialogInterface.BUTTON_POSITIVE) {
                mServiceConector.sendEvent(IcaAppEvent.CMD_BUTTON_REMOTE_ADD_VIDEO_ACCEPT, "");
            } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                mServiceConector.sendEvent(IcaAppEvent.CMD_BUTTON_REMOTE_ADD_VIDEO_REJECT, "");
            }
        } else if (DialogType.DIALOG_CALL_XFER_COMPLETED == dialogType) {
            // Both transfer-result dialogs report their dismissal to the service before closing.
            mServiceConector.sendEvent(IcaAppEvent.UI_BUTTON_DIALOG_TRANSFER_COMPLETED, "");
            dismiss();
        } else if (DialogType.DIALOG_CALL_XFER_FAILED == dialogType) {
            mServiceConector.sendEvent(IcaAppEvent.UI_BUTTON_DIALOG_TRANSFER_FAILED, "");
            dismiss();
        } else {
            // Reached by MESSAGE, DIALOG_CALL_NOT_SENT, DIALOG_MULTIPLE_CALL_XFER_COMPLETED and
            // any other type; the dialog closes and no event is sent.
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        // Each branch builds a dialog with this fragment as its button listener, so every press
        // lands in onClick.
        final DialogData icaDialogData = getArguments().getParcelable(
                DIALOG_DATA);
        final DialogType dialogType = icaDialogData.getDialogType();

        // Cancelable error dialog whose body is the string from DialogData, with a single OK
        // button.
        if (DialogType.DIALOG_CALL_NOT_SENT == dialogType) {
            setCancelable(true);
            return new AlertDialog.Builder(mActivity)
                    .setTitle(R.string.incall_error_call_failed)
                    .setMessage(icaDialogData.getStringData())
                    .setOnCancelListener(this)
                    .setPositiveButton(android.R.string.ok, this)
                    .create();
        } else if (DialogType.DIALOG_WAIT_PENDING == dialogType) {
            // The prompt text and the pending characters are joined with nothing between them. If
            // getStringData() returns "12", the message is the prompt immediately followed by
            // "12".
            setCancelable(true);
            final StringBuilder message = new StringBuilder();
            message.append(getResources().getText(R.string.wait_prompt_str));
            message.append(icaDialogData.getStringData());

            return new AlertDialog.Builder(mActivity)
                    .setMessage(message.toString())
                    .setOnCancelListener(this)
                    .setPositiveButton(R.string.send_button, this)
                    .create();
        } else if (DialogType.DIALOG_NO_SERVICE == dialogType) {
            // Fixed out-of-service message with one OK button; a cancel here sends no event
            // because onCancel only acts for wait-pending.
            setCancelable(true);
            return new AlertDialog.Builder(mActivity)
                    .setMessage(R.string.incall_error_out_of_service)
                    .setOnCancelListener(this)
                    .setPositiveButton(android.R.string.ok, this)
                    .create();
        } else if (DialogType.MESSAGE == dialogType
                || DialogType.DIALOG_CALL_XFER_COMPLETED == dialogType
                || DialogType.DIALOG_CALL_XFER_FAILED == dialogType
                || DialogType.DIALOG_MULTIPLE_CALL_XFER_COMPLETED == dialogType) {
            // Only MESSAGE can be cancelled. The transfer dialogs must be closed with the neutral
            // button, which onClick turns into an event for the completed and failed types.
            setCancelable(dialogType == DialogType.MESSAGE);
            mMessage = icaDialogData.getStringData();
            return new AlertDialog.Builder(mActivity)
                    .setMessage(mMessage)
                    .setNeutralButton(R.string.dismiss_notification_dialog, this)
                    .create();
        } else if (DialogType.DIALOG_IMAGE_SHARE_REQUEST == dialogType
                || DialogType.DIALOG_VIDEO_SHARE_REQUEST == dialogType
                || DialogType.DIALOG_FILE_SIZE_WARN == dialogType
                || DialogType.DIALOG_VIDEO_ADD_REQUEST == dialogType) {
            // onClick answers these with the positive and negative buttons.
            return new AlertDialog.Builder(mActivity)
                    .setMessage(icaDialogData.getStringData())
                    .setPositiveButton(android.R.string.ok, this)
                    .setNegativeButton(android.R.string.cancel, this)
                    .create();
        } else {
            // Returning null means no dialog for unknown types.
            return null;
        }
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    /**
     * When run, closes a video-add request that is still on screen and answers it with a reject,
     * exactly as a negative press would. Other dialog types are left open.
     */
    private class TimeoutTask extends TimerTask {
        @Override
        public void run() {
            final Dialog dialog = IcaDialogFragment.this.getDialog();
            if (dialog != null) {
                final DialogData icaDialogData = getArguments().getParcelable(
                        DIALOG_DATA);
                final DialogType dialogType = icaDialogData.getDialogType();

                if (DialogType.DIALOG_VIDEO_ADD_REQUEST == dialogType) {
                    dialog.dismiss();
                    mServiceConector.sendEvent(
                            IcaAppEvent.CMD_BUTTON_REMOTE_ADD_VIDEO_REJECT, "");
                }
            }
            // The field is cleared even when no dialog was present or the type did not match.
            mTimeoutTimer = null;
        }
    }

    /**
     * Returns null until a button has been pressed.
     */
    public String getLabel() {
        return mLabel;
    }
}

/*
 * Wraps a platform AlertDialog whose content is swapped for a custom layout each time it is shown.
 * Title, message, up to three buttons, cancel and dismiss listeners and cancelability are stored
 * through the nested Builder, which copies them into a new instance on create(), or through the
 * instance setters; nothing reaches the platform dialog until show(). show() installs an
 * OnShowListener that inflates a footer-button layout when a title or any button is set and a
 * plain tap-to-dismiss message layout otherwise, and show(int) adds a timer that dismisses after
 * the given milliseconds.
 */
package com.talvono.shared.ui.Dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talvono.shared.R;

@SuppressWarnings("unused")
public class D2AlertDialog {

    /**
     * Passed to button listeners as the which argument; they equal DialogInterface's
     * BUTTON_POSITIVE, BUTTON_NEGATIVE and BUTTON_NEUTRAL.
     */
    public static final int BUTTON_POSITIVE = -1;
    public static final int BUTTON_NEGATIVE = -2;
    public static final int BUTTON_NEUTRAL = -3;

    /**
     * Fluent collector of dialog settings; each setter returns this so calls chain, and create()
     * copies the current values into a new D2AlertDialog, so one builder can produce several
     * dialogs.
     */
    public static class Builder {
        private Context mContext;

        /**
         * Set by setTitle even for a null title; this flag, not the text, takes part in choosing
         * the button layout in show().
         */
        private boolean mIsTitleUsed = false;
        private String mTitle;
        /**
         * The message has no flag, so a dialog with only a message gets the plain layout.
         */
        private String mMessage;

        private boolean mIsOkButtonUsed = false;
        private String mLabelOk;
        private DialogInterface.OnClickListener mListenerOk;

        private boolean mIsCancelButtonUsed = false;
        private String mLabelCancel;
        private DialogInterface.OnClickListener mListenerCancel;

        private boolean mIsNeutralButtonUsed = false;
        private String mLabelNeutral;
        private DialogInterface.OnClickListener mListenerNeutral;

		private DialogInterface.OnCancelListener mOnCancelListener;
		private DialogInterface.OnDismissListener mOnDismissListener;
        /**
         * Defaults to true, so the back key cancels unless setCancelable(false) is called.
         */
        private boolean mIsCancelable = true;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setTitle(String title) {
            mTitle = title;
            mIsTitleUsed = true;
            return this;
        }

        public Builder setMessage(String message) {
            mMessage = message;
            return this;
        }

        public Builder setPositiveButton(String label, DialogInterface.OnClickListener listener) {
            mLabelOk = label;
            mListenerOk = listener;
            mIsOkButtonUsed = true;
            return this;
        }

        public Builder setNegativeButton(String label, DialogInterface.OnClickListener listener) {
            mLabelCancel = label;
            mListenerCancel = listener;
            mIsCancelButtonUsed = true;
            return this;
        }

        public Builder setNeutralButton(String label, DialogInterface.OnClickListener listener) {
            mLabelNeutral = label;
            mListenerNeutral = listener;
            mIsNeutralButtonUsed = true;
            return this;
        }

        /**
         * Resource ids are resolved through the context right away, not when the dialog is shown.
         */
        public Builder setTitle(int titleId) {
            return setTitle(mContext.getString(titleId));
        }

        public Builder setMessage(int messageId) {
            return setMessage(mContext.getString(messageId));
        }

        public Builder setPositiveButton(int labelId, DialogInterface.OnClickListener listener) {
            return setPositiveButton(mContext.getString(labelId), listener);
        }

        public Builder setNegativeButton(int labelId, DialogInterface.OnClickListener listener) {
            return setNegativeButton(mContext.getString(labelId), listener);
        }

        public Builder setNeutralButton(int labelId, DialogInterface.OnClickListener listener) {
            return setNeutralButton(mContext.getString(labelId), listener);
        }

		public Builder setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
			mOnCancelListener = onCancelListener;
			return this;
		}

		public Builder setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
			mOnDismissListener = onDismissListener;
			return this;
		}

        public Builder setCancelable(boolean cancelable) {
            mIsCancelable = cancelable;
            return this;
        }

        public D2AlertDialog create() {
            return new D2AlertDialog(this);
        }

        /**
         * Shortcut for create() followed by show(); the dialog is returned so the caller can
         * dismiss it later.
         */
        public D2AlertDialog show() {
            D2AlertDialog dialog = create();
            dialog.show();
            return dialog;
        }

        /**
         * Same as show(), but the dialog dismisses itself after timeout milliseconds; 0 or less
         * means no timer.
         */
        public D2AlertDialog show(int timeout) {
            D2AlertDialog dialog = create();
            dialog.show(timeout);
            return dialog;
        }
    }

    /**
     * Mirrors of the builder fields; they are read only inside show() and its OnShowListener, so
     * setter calls made before show() take effect.
     */
    private boolean mIsTitleUsed = false;
    private String mTitle;
    private String mMessage;

    private boolean mIsOkButtonUsed = false;
    private String mLabelOk;
    private DialogInterface.OnClickListener mListenerOk;

    private boolean mIsCancelButtonUsed = false;
    private String mLabelCancel;
    private DialogInterface.OnClickListener mListenerCancel;

    private boolean mIsNeutralButtonUsed = false;
    private String mLabelNeutral;
    private DialogInterface.OnClickListener mListenerNeutral;

    private DialogInterface.OnCancelListener mOnCancelListener;
    private DialogInterface.OnDismissListener mOnDismissListener;
    private boolean mIsCancelable = true;

    private Context mContext;
    /**
     * The platform dialog; it is created empty and only receives settings and content in show().
     */
    private AlertDialog mDialog;

    /**
     * A dialog made here starts with no title, message or buttons, so show() without setters
     * yields the plain layout with no text.
     */
    public D2AlertDialog(Context context) {
        mContext = context;
        mDialog = new AlertDialog.Builder(mContext, R.style.Theme_D2Dialog_Alert).create();
    }

    /**
     * Copies every setting once; later builder changes do not reach this dialog.
     */
    private D2AlertDialog(Builder builder) {
        mContext = builder.mContext;

        mIsTitleUsed = builder.mIsTitleUsed;
        mTitle = builder.mTitle;
        mMessage = builder.mMessage;

        mIsOkButtonUsed = builder.mIsOkButtonUsed;
        mLabelOk = builder.mLabelOk;
        mListenerOk = builder.mListenerOk;

        mIsCancelButtonUsed = builder.mIsCancelButtonUsed;
        mLabelCancel = builder.mLabelCancel;
        mListenerCancel = builder.mListenerCancel;

        mIsNeutralButtonUsed = builder.mIsNeutralButtonUsed;
        mLabelNeutral = builder.mLabelNeutral;
        mListenerNeutral = builder.mListenerNeutral;

        mOnCancelListener = builder.mOnCancelListener;
		mOnDismissListener = builder.mOnDismissListener;
        mIsCancelable = builder.mIsCancelable;

        mDialog = new AlertDialog.Builder(mContext, R.style.Theme_D2Dialog_Alert).create();
    }

    /**
     * Marks the title as used even when it is null, which switches show() to the button layout.
     */
    public void setTitle(String title) {
		mTitle = title;
		mIsTitleUsed = true;
	}

    /**
     * Changes only the text; a message alone does not select the button layout.
     */
    public void setMessage(String message) {
		mMessage = message;
	}

    public void setPositiveButton(String label, DialogInterface.OnClickListener listener) {
        mLabelOk = label;
        mListenerOk = listener;
        mIsOkButtonUsed = true;
    }

    public void setNegativeButton(String label, DialogInterface.OnClickListener listener) {
        mLabelCancel = label;
        mListenerCancel = listener;
        mIsCancelButtonUsed = true;
    }

    public void setNeutralButton(String label, DialogInterface.OnClickListener listener) {
        mLabelNeutral = label;
        mListenerNeutral = listener;
        mIsNeutralButtonUsed = true;
    }

    /**
     * Same eager resource lookup as the builder's int overloads.
     */
    public void setTitle(int titleId) {
        setTitle(mContext.getString(titleId));
    }

    public void setMessage(int messageId) {
        setMessage(mContext.getString(messageId));
    }

    public void setPositiveButton(int labelId, DialogInterface.OnClickListener listener) {
        setPositiveButton(mContext.getString(labelId), listener);
    }

    public void setNegativeButton(int labelId, DialogInterface.OnClickListener listener) {
        setNegativeButton(mContext.getString(labelId), listener);
    }

    public void setNeutralButton(int labelId, DialogInterface.OnClickListener listener) {
        setNeutralButton(mContext.getString(labelId), listener);
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
        mOnCancelListener = onCancelListener;
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        mOnDismissListener = onDismissListener;
    }

    public void setCancelable(boolean cancelable) {
        mIsCancelable = cancelable;
    }

    /**
     * Applies cancelability and listeners to the platform dialog, installs the layout-building
     * OnShowListener, then shows it; the layout is rebuilt on each show.
     */
    public void show() {
        mDialog.setCancelable(mIsCancelable);
        // Listeners are passed on only when non-null, so a null here leaves whatever the platform
        // dialog already holds.
        if (mOnCancelListener != null) {
            mDialog.setOnCancelListener(mOnCancelListener);
        }
        if (mOnDismissListener != null) {
            mDialog.setOnDismissListener(mOnDismissListener);
        }

        // Chooses the layout: any title or button flag means the footer-button layout, e.g. a
        // title plus OK shows title, message and only the OK button; a message with no flags means
        // the plain layout.
        if (mIsTitleUsed || mIsOkButtonUsed || mIsCancelButtonUsed || mIsNeutralButtonUsed) {

            mDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    final AlertDialog alertDialog = (AlertDialog)dialog;

                    // Runs once the platform dialog is on screen and replaces its whole content,
                    // so the findViewById calls below must follow this line to find the inflated
                    // views.
                    alertDialog.setContentView(LayoutInflater.from(mContext).inflate(R.layout.dialog_footer_buttons, null));

                    TextView titleText = (TextView)alertDialog.findViewById(R.id.dialog_title);
                    // A null title or message keeps the layout's own text.
                    if (mTitle != null) {
                        titleText.setText(mTitle);
                    }

                    TextView messageText = (TextView)alertDialog.findViewById(R.id.dialog_message);
                    if (mMessage != null) {
                        messageText.setText(mMessage);
                    }

                    // Each button is shown only if its setter was called; unused ones are set GONE
                    // so they take no space.
                    Button okButton = (Button)alertDialog.findViewById(R.id.dialog_ok);
                    if (mIsOkButtonUsed) {
                        okButton.setText(mLabelOk);
                        okButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The listener runs before dismiss, so it sees the dialog still
                                // open and the dismiss listener fires after it; with a null
                                // listener the button just closes the dialog.
                                if (mListenerOk != null) {
                                    mListenerOk.onClick(alertDialog, BUTTON_POSITIVE);
                                }
                                alertDialog.dismiss();
                            }
                        });
                    } else {
                        okButton.setVisibility(View.GONE);
                    }

                    Button cancelButton = (Button)alertDialog.findViewById(R.id.dialog_cancel);
                    if (mIsCancelButtonUsed) {
                        cancelButton.setText(mLabelCancel);
                        cancelButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (mListenerCancel != null) {
                                    // Reports BUTTON_NEGATIVE (-2) as which, so one listener
                                    // shared between buttons can tell them apart.
                                    mListenerCancel.onClick(alertDialog, BUTTON_NEGATIVE);
                                }
                                alertDialog.dismiss();
                            }
                        });
                    } else {
                        cancelButton.setVisibility(View.GONE);
                    }

                    Button neutralButton = (Button)alertDialog.findViewById(R.id.dialog_neutral);
                    if (mIsNeutralButtonUsed) {
                        neutralButton.setText(mLabelNeutral);
                        neutralButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (mListenerNeutral != null) {
                                    mListenerNeutral.onClick(alertDialog, BUTTON_NEUTRAL);
                                }
                                alertDialog.dismiss();
                            }
                        });
                    } else {
                        neutralButton.setVisibility(View.GONE);
                    }
                }
            });

        } else { // no title and no buttons: plain message only

            mDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    final AlertDialog alertDialog = (AlertDialog)dialog;

                    // The plain layout reuses the dialog_title view to show the message text.
                    alertDialog.setContentView(LayoutInflater.from(mContext).inflate(R.layout.dialog_plain_message, null));

                    TextView titleText = (TextView)alertDialog.findViewById(R.id.dialog_title);
                    if (mMessage != null) {
                        titleText.setText(mMessage);
                    }

                    // Click on anywhere to dismiss the dialog
                    View wholeArea = alertDialog.findViewById(R.id.dialog_whole_area);
                    // Calls dismiss directly, so a tap closes the dialog even when it was made
                    // non-cancelable, and the cancel listener is not called.
                    wholeArea.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.dismiss();
                        }
                    });
                }
            });
        }

        // Showing triggers the OnShowListener installed above.
        mDialog.show();
    }

    /**
     * Shows immediately, then for a positive duration starts a CountDownTimer whose tick interval
     * equals the duration and whose onTick does nothing; e.g. 10000 closes the dialog about ten
     * seconds later.
     */
    public void show(int duration) {
        show();
        if (duration > 0) {
            new CountDownTimer(duration, duration) {
                @Override
                public void onTick(long l) {
                }
    
                @Override
                public void onFinish() {
                    // Dismisses only if the dialog is still on screen, so one the user already
                    // closed is left alone.
                    if (mDialog.isShowing()) {
                        mDialog.dismiss();
                    }
                }
            }.start();
        }
    }

    public void dismiss() {
        mDialog.dismiss();
    }

    /**
     * Unlike dismiss, cancel runs the cancel listener first and then dismisses, which also runs
     * the dismiss listener.
     */
    public void cancel() {
        mDialog.cancel();
    }

    public boolean isShowing() {
        return mDialog.isShowing();
    }
}

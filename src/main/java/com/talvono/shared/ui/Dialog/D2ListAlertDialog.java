/*
 * List-picker counterpart of D2AlertDialog: a title and string items are stored through the
 * Builder or setters, and show() installs an OnShowListener that inflates a full-width layout,
 * fills one fixed slot per item and hides the unused slots. Tapping an item reports its slot index
 * to the listener and dismisses the dialog. show(int) adds a timed dismiss.
 */
package com.talvono.shared.ui.Dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.talvono.shared.R;

import java.util.Arrays;

public class D2ListAlertDialog {

    public static class Builder {
        private Context mContext;

        private String mTitle;
        private DialogInterface.OnClickListener mListener;
        private String[] mItems;

        private DialogInterface.OnCancelListener mOnCancelListener;
        private DialogInterface.OnDismissListener mOnDismissListener;
        private boolean mIsCancelable = true;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setTitle(String title) {
            mTitle = title;

            return this;
        }

        public Builder setTitle(int titleId) {
            return setTitle(mContext.getString(titleId));
        }

        /**
         * Stores a copy, so later changes to the caller's array do not show up; a null array keeps
         * the earlier items while the listener is still replaced.
         */
        public Builder setItems(String[] items, DialogInterface.OnClickListener listener) {
            if (items != null) {
                mItems = Arrays.copyOf(items, items.length);
            }
            mListener = listener;

            return this;
        }

        /**
         * The resource array is copied the same way, and the listener is replaced even when it is
         * null.
         */
        public Builder setItems(int arrayId, DialogInterface.OnClickListener listener) {
            String[] items = mContext.getResources().getStringArray(arrayId);
            mItems = Arrays.copyOf(items, items.length);
            mListener = listener;

            return this;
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


        public D2ListAlertDialog create() {
            return new D2ListAlertDialog(this);
        }

        public D2ListAlertDialog show() {
            D2ListAlertDialog dialog = create();
            dialog.show();
            return dialog;
        }

        public D2ListAlertDialog show(int timeout) {
            D2ListAlertDialog dialog = create();
            dialog.show(timeout);
            return dialog;
        }
    }

    /**
     * The five item slots in the layout; item i goes into slot i and the position in this array is
     * the index sent to the listener, so only the first five items can ever appear.
     */
    private final int itemIds[] = new int[] {
        R.id.dialog_item0, R.id.dialog_item1, R.id.dialog_item2, R.id.dialog_item3, R.id.dialog_item4
    };

    private String mTitle;
    private DialogInterface.OnClickListener mListener;
    private String[] mItems;

    private DialogInterface.OnCancelListener mOnCancelListener;
	private DialogInterface.OnDismissListener mOnDismissListener;
    private boolean mIsCancelable = true;

    private Context mContext;
    private AlertDialog mDialog;


    public D2ListAlertDialog(Context context) {
        mContext = context;
        mDialog = new AlertDialog.Builder(mContext, R.style.Theme_D2Dialog_Alert).create();
    }


    /**
     * Takes its own copy of the builder's array, so the builder can be changed or reused without
     * affecting this dialog.
     */
    private D2ListAlertDialog(Builder builder) {
        mContext = builder.mContext;

        mTitle = builder.mTitle;
        if (builder.mItems != null) {
            mItems = Arrays.copyOf(builder.mItems, builder.mItems.length);
        }
        mListener = builder.mListener;

        mOnCancelListener = builder.mOnCancelListener;
		mOnDismissListener = builder.mOnDismissListener;
        mIsCancelable = builder.mIsCancelable;

        mDialog = new AlertDialog.Builder(mContext, R.style.Theme_D2Dialog_Alert).create();
    }


    public void setTitle(String title) {
		mTitle = title;
	}

    public void setTitle(int titleId) {
        setTitle(mContext.getString(titleId));
    }

    public void setItems(String[] items, DialogInterface.OnClickListener listener) {
        if (items != null) {
            mItems = Arrays.copyOf(items, items.length);
        }
        mListener = listener;
    }

    public void setItems(int arrayId, DialogInterface.OnClickListener listener) {
        String[] items = mContext.getResources().getStringArray(arrayId);
        mItems = Arrays.copyOf(items, items.length);
        mListener = listener;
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
     * Applies cancelability and any non-null listeners, then installs the layout-building
     * OnShowListener and shows the dialog.
     */
    public void show() {
        mDialog.setCancelable(mIsCancelable);
        if (mOnCancelListener != null) {
            mDialog.setOnCancelListener(mOnCancelListener);
        }
        if (mOnDismissListener != null) {
            mDialog.setOnDismissListener(mOnDismissListener);
        }

        mDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                final AlertDialog alertDialog = (AlertDialog)dialog;

                // Replaces the shown dialog's content, so the view lookups below must come after
                // it.
                alertDialog.setContentView(LayoutInflater.from(mContext).inflate(R.layout.dialog_full_width_buttons, null));

                TextView titleText = (TextView)alertDialog.findViewById(R.id.dialog_title);
                if (mTitle != null) {
                    titleText.setText(mTitle);
                }

                // Set OnClickListener on all item. Make it invisible when the item is absent.
                View.OnClickListener onClickItem = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Finds the tapped view's slot by id and passes that slot index, e.g. a
                        // tap on the third item gives which 2; the dialog is dismissed whether or
                        // not a listener is set.
                        if (mListener != null) {
                            for (int i = 0; i < itemIds.length; i++) {
                                if (v.getId() == itemIds[i]) {
                                    mListener.onClick(alertDialog, i);
                                    break;
                                }
                            }
                        }
                        alertDialog.dismiss();
                    }
                };
                // Walks all five slots: with three items, slots 0 to 2 get text and the click
                // handler and slots 3 and 4 are hidden; with seven items the last two never show;
                // with no items every slot is hidden.
                for (int i = 0; i < itemIds.length; i++) {
                    TextView item = (TextView)alertDialog.findViewById(itemIds[i]);
                    if (mItems != null && i < mItems.length) {
                        item.setOnClickListener(onClickItem);
                        item.setText(mItems[i]);
                    } else {
                        item.setVisibility(View.GONE);
                    }
                }
            }
        });

        mDialog.show();
    }


    /**
     * A positive duration starts a timer that dismisses the dialog after that many milliseconds if
     * it is still showing; 0 or less shows it with no timeout.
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
     * Unlike dismiss, cancel runs the cancel listener before dismissing.
     */
    public void cancel() {
        mDialog.cancel();
    }


    public boolean isShowing() {
        return mDialog.isShowing();
    }

}

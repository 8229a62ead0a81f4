/*
 * Shows a list of strings in an AppCompat AlertDialog and reports item taps to a
 * DialogInterface.OnClickListener. The nested Builder writes straight into one SimpleListDialog
 * instance and returns that same instance from both create() and show(), so every setting must be
 * made before show(). A fresh AlertDialog is built on each show() and kept in mDialog. dismiss(),
 * onCancel and onDismiss all clear mDialog, so a later dismiss() does nothing.
 */
package com.talvono.shared.ui.Dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.talvono.shared.R;

import java.util.List;

/**
 * A simple list dialog to let user select only one at a time.
 * The selected item is highlighted.
 *
 */

public final class SimpleListDialog implements DialogInterface.OnCancelListener, DialogInterface.OnDismissListener{

    private Context mContext;
    private DialogInterface.OnClickListener mListener;
    /**
     * Live dialog from the last show(), or null once it has been dismissed or cancelled.
     */
    private AlertDialog mDialog;
    private boolean mCancelable;
    private List<String> mSelectList;

    private SimpleListDialog(Context context) {
        mContext = context;
    }

    /**
     * The adapter uses mSelectList as given, and taps go to mListener with the tapped position.
     * The selector and choice mode are set after create() because the ListView only exists on the
     * created dialog. Registering this class for cancel and dismiss keeps mDialog in step when the
     * user closes the dialog.
     */
    private AlertDialog create()  {
        ArrayAdapter<String> mListAdapter = new ArrayAdapter<String>(mContext, R.layout.avatar_source_select_layout, mSelectList);
        AlertDialog alertDialog = new AlertDialog.Builder(mContext, R.style.SimpleListDialogTheme)
                .setAdapter(mListAdapter, mListener)
                .setCancelable(mCancelable)
                .create();

        ListView listView = alertDialog.getListView();
        listView.setSelector(R.color.colorAccent);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        alertDialog.setOnCancelListener(this);
        alertDialog.setOnDismissListener(this);
        return alertDialog;
    }

    public void show() {
        // Each call builds a new dialog, so setter changes made on the Builder after an earlier
        // show() take effect here.
        mDialog = create();
        mDialog.show();
    }

    public void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
            // mDialog.dismiss() also calls onDismiss, which would clear the field too; clearing it
            // here as well does no harm.
            mDialog = null;
        }
    }


    @Override
    public void onCancel(DialogInterface dialogInterface) {
        if (mDialog != null) {
            mDialog = null;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        if (mDialog != null) {
            mDialog = null;
        }
    }

    public static class Builder {

        private SimpleListDialog mListDialog;

        public Builder(Context context) {
            mListDialog = new SimpleListDialog(context);
        }

        public Builder setList(List<String> list) {
            mListDialog.mSelectList = list;
            return this;
        }

        public Builder setListOnClickListener(DialogInterface.OnClickListener listener) {
            mListDialog.mListener = listener;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            mListDialog.mCancelable = cancelable;
            return this;
        }

        /**
         * Returns the shared instance without building any dialog; building happens only in
         * show().
         */
        public SimpleListDialog create() {
            return mListDialog;
        }

        public SimpleListDialog show() {
            mListDialog.show();
            return mListDialog;
        }
    }

}

/*
 * Toolbar action view holding a title and a delete checkbox, which the constructor inflates into
 * this layout. A user click on the checkbox is passed to the registered listener along with the
 * state the box has just taken. State set from code goes through setChecked, which fires no click,
 * so the listener never hears of it. This covers both onUpdateCheckedStatus and the reset on
 * collapse.
 */
package com.talvono.contacts.ui.shared.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.view.CollapsibleActionView;
import androidx.appcompat.widget.AppCompatCheckBox;

import com.talvono.contacts.R;

public class CheckBoxDeleteView extends LinearLayout
        implements CollapsibleActionView, View.OnClickListener {

    // collapse/expanded action view
    private AppCompatCheckBox mCheckBox;
    private TextView mTitleTextView;

    // Callback
    private OnCheckedChangeListener mCheckedChangeListener;

    public CheckBoxDeleteView(Context context) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.toolbar_delete_view, this, true);

        mTitleTextView = findViewById(R.id.toolbar_title);

        mCheckBox = findViewById(R.id.delete_checkbox);
        mCheckBox.setOnClickListener(this);
    }

    @Override
    public void onActionViewExpanded() {

    }

    @Override
    public void onActionViewCollapsed() {
        // clear action toolbar state
        if (mCheckBox != null) {
            // Collapsing always leaves the box unchecked, so the next expand starts clear.
            mCheckBox.setChecked(false);
        }
    }

    public void setTitle(String title) {
        mTitleTextView.setText(title);
    }

    public void setTitle(int resId) {
        mTitleTextView.setText(resId);
    }

    public interface OnCheckedChangeListener {
        void onClickCheckedChanged(boolean isChecked);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mCheckedChangeListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() != R.id.delete_checkbox) {
            return;
        }

        if (mCheckedChangeListener != null) {
            // The cast holds because only R.id.delete_checkbox passes the check above. isChecked
            // already reflects the toggle when the click is reported.
            boolean isChecked = ((AppCompatCheckBox) v).isChecked();

            mCheckedChangeListener.onClickCheckedChanged(isChecked);
        }
    }

    public void onUpdateCheckedStatus(boolean checked) {
        mCheckBox.setChecked(checked);
    }
}

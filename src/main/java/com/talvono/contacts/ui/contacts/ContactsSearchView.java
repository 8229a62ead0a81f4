package com.talvono.contacts.ui.contacts;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.view.CollapsibleActionView;
import androidx.appcompat.widget.AppCompatEditText;

import com.talvono.contacts.R;

public class ContactsSearchView extends LinearLayout implements CollapsibleActionView,
        View.OnClickListener,
        TextWatcher {

    public interface OnQueryTextListener {

        /**
         * Called when the user submits a non-blank query from the keyboard.
         *
         * @param query the query text that is to be submitted
         *
         * @return true if the query has been handled by the listener.
         */
        boolean onQueryTextSubmit(String query);

        /**
         * Called when the query text is changed by the user.
         *
         * @param newText the new content of the query text field.
         *
         * @return true if the change was handled by the listener.
         */
        boolean onQueryTextChange(String newText);
    }

    private final AppCompatEditText mQueryEditText;
    private final ImageButton mClearButton;

    private Runnable mShowImeRunnable = new Runnable() {
        @Override
        public void run() {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(mQueryEditText, 0);
            }
        }
    };

    private final TextView.OnEditorActionListener mOnEditorActionListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Only the search action is consumed; other editor actions fall through to default
            // handling.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                onSubmitQuery();
                setImeVisibility(false);
                return true;
            }
            return false;
        }
    };

    private OnQueryTextListener mOnQueryChangeListener;

    /**
     * The last query text seen, so the listener is only notified of real changes.
     */
    private CharSequence mOldQueryText;

    public ContactsSearchView(Context context) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.toolbar_search_view, this, true);

        mQueryEditText = (AppCompatEditText) findViewById(R.id.query_edit_text);
        mQueryEditText.addTextChangedListener(this);
        mQueryEditText.setOnEditorActionListener(mOnEditorActionListener);

        mClearButton = (ImageButton) findViewById(R.id.clear_text_button);
        mClearButton.setOnClickListener(this);
    }

    @Override
    public void onActionViewExpanded() {
        if (mQueryEditText != null) {
            mQueryEditText.requestFocus();
            setImeVisibility(true);
            updateClearButton();
        }
    }

    /**
     * Collapsing clears the text, which sends one change to "" if the text was non-empty, then
     * hides the keyboard, which also drops the show that clearing posts.
     */
    @Override
    public void onActionViewCollapsed() {
        if (mQueryEditText != null) {
            clearSearchText();
            setImeVisibility(false);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.clear_text_button) {
            if (mQueryEditText != null) {
                clearSearchText();
            }
        }
    }

    /**
     * Showing the keyboard is posted so it runs after focus settles. Hiding removes any pending
     * show first, otherwise a queued show could reopen it.
     */
    private void setImeVisibility(boolean visible) {
        if (visible) {
            post(mShowImeRunnable);
        } else {
            removeCallbacks(mShowImeRunnable);
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(mQueryEditText.getWindowToken(), 0);
            }
        }
    }

    private void updateClearButton() {
        boolean hasText = !TextUtils.isEmpty(mQueryEditText.getText());
        mClearButton.setVisibility(hasText ? View.VISIBLE : View.INVISIBLE);
    }

    private void clearSearchText() {
        mQueryEditText.setText("");
        updateClearButton();
        // After clearing, the keyboard is reopened so typing can continue at once.
        setImeVisibility(true);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int before, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        updateClearButton();
        // The listener hears only real changes, so setting the same text twice reports once. The
        // clear button is refreshed on every change.
        if (mOnQueryChangeListener != null && !TextUtils.equals(s, mOldQueryText)) {
            mOnQueryChangeListener.onQueryTextChange(s.toString());
        }
        mOldQueryText = s.toString();
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    public void setOnQueryTextListener(OnQueryTextListener listener) {
        mOnQueryChangeListener = listener;
    }

    private void onSubmitQuery() {
        final Editable query = mQueryEditText.getText();
        // Blank or whitespace-only queries are not submitted; the keyboard is still hidden by the
        // caller.
        if (query != null && TextUtils.getTrimmedLength(query) > 0) {
            if (mOnQueryChangeListener != null) {
                mOnQueryChangeListener.onQueryTextSubmit(query.toString());
            }
        }
    }
}

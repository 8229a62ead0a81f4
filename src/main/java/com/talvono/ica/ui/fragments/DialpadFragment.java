package com.talvono.ica.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.talvono.contacts.R;
import com.talvono.ica.service.model.event.IcaAppEvent;
import com.talvono.logutil.D2Log;

import java.util.HashMap;

/**
 * Dialpad during a call: pressing a key plays and sends its DTMF digit, releasing it stops the
 * tone.
 */
public final class DialpadFragment extends BaseFragment implements View.OnTouchListener {
    private static final String TAG = DialpadFragment.class.getSimpleName();
    /**
     * Maps each button id to the DTMF character it sends; the keys also decide which buttons get
     * touch listeners.
     */
    private static final HashMap<Integer, Character> DISPLAY_MAP = new HashMap<>();


    static {
        DISPLAY_MAP.put(R.id.dialpadButtonOne, '1');
        DISPLAY_MAP.put(R.id.dialpadButtonTwo, '2');
        DISPLAY_MAP.put(R.id.dialpadButtonThree, '3');
        DISPLAY_MAP.put(R.id.dialpadButtonFour, '4');
        DISPLAY_MAP.put(R.id.dialpadButtonFive, '5');
        DISPLAY_MAP.put(R.id.dialpadButtonSix, '6');
        DISPLAY_MAP.put(R.id.dialpadButtonSeven, '7');
        DISPLAY_MAP.put(R.id.dialpadButtonEight, '8');
        DISPLAY_MAP.put(R.id.dialpadButtonNine, '9');
        DISPLAY_MAP.put(R.id.dialpadButtonZero, '0');
        DISPLAY_MAP.put(R.id.dialpadButtonPound, '#');
        DISPLAY_MAP.put(R.id.dialpadButtonStar, '*');

    }

    private EditText mDialpadDigits;

    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState
    ) {
        return inflater.inflate(R.layout.dialpad_fragment, container, false);
    }

    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        D2Log.i(TAG, "onViewCreated");
        ImageButton dialpadToggle = view.findViewById(R.id.dialpad_btn);

        mDialpadDigits = view.findViewById(R.id.digits);
        // Shows digits already dialed in this call again, so recreating the view keeps them.
        mDialpadDigits.getText().append(mActivity.getDialedDtmfDigits());
        mDialpadDigits.setLongClickable(false);
        //Disable long click on digits.

        dialpadToggle.setOnTouchListener(this);

        // Every mapped id must exist in the layout, or findViewById returns null and this loop
        // fails.
        for ( int id : DISPLAY_MAP.keySet() ) {
            View dialBtn = view.findViewById(id);
            dialBtn.setOnTouchListener(this);
            dialBtn.setClickable(true);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int viewId = v.getId();
        // Fires on every touch event of the toggle, so one tap can send the hide event more than
        // once.
        if (viewId == R.id.dialpad_btn) {
            mServiceConnector.sendEvent(IcaAppEvent.UI_BUTTON_DIALPAD_HIDE, "");
        }

        if (DISPLAY_MAP.containsKey(viewId)) {
            switch (event.getAction()) {
                // Tone starts on press and stops on release or cancel; CANCEL must stop it too or
                // the tone keeps playing.
                case MotionEvent.ACTION_DOWN:
                    D2Log.i(TAG, "onTouch");
                    mActivity.processDtmf(DISPLAY_MAP.get(viewId), -1);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    mActivity.stopDtmfTone();
                    break;
            }
        }
        // Returning false lets the normal click and pressed-state handling still run.
        return false;
    }

    // Adding methods to get access to our EditText
    public EditText getDialpadEditText() {
        return mDialpadDigits;
    }
}

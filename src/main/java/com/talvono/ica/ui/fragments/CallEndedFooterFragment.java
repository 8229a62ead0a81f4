package com.talvono.ica.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.talvono.contacts.R;
import com.talvono.logutil.D2Log;

/**
 * Footer for an ended call: both buttons stay INVISIBLE so the layout keeps its space but accepts
 * no taps.
 */
public final class CallEndedFooterFragment extends BaseFragment {
    private static final String TAG = CallEndedFooterFragment.class.getSimpleName();

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        return inflater.inflate(R.layout.audio_call_notifier_options, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        D2Log.i(TAG, "onViewCreated");

        Button leftButton = view.findViewById(R.id.leftButton);
        leftButton.setVisibility(View.INVISIBLE);

        Button rightButton = view.findViewById(R.id.rightButton);
        rightButton.setVisibility(View.INVISIBLE);
    }
}

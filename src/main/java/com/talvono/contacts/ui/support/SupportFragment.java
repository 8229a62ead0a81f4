/*
 * Support page whose two buttons are handled in onClick. The call button starts a dial Intent for
 * the support number. The feedback button opens the feedback page in SubActivity, sliding in from
 * the right.
 */
package com.talvono.contacts.ui.support;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telecom.PhoneAccount;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.talvono.contacts.R;
import com.talvono.contacts.ui.shared.utils.Constants;
import com.talvono.contacts.ui.shared.utils.LaunchUtils;
import com.talvono.shared.utils.IntentUtils;
import com.talvono.shared.utils.PhoneNumberUtils;

public class SupportFragment extends Fragment implements View.OnClickListener {

    private static String TAG = "SupportFragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.support_layout, container, false);

        // Handle page specific action
        view.findViewById(R.id.support_call_button).setOnClickListener(this);
        view.findViewById(R.id.support_feedback_button).setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(final View v) {
        int id = v.getId();
        if (id == R.id.support_call_button) {
            // The number passes through PhoneNumberUtils.stripNonDialpadChar and is wrapped in a
            // tel: Uri by Uri.fromParts, which encodes it as the scheme-specific part. The Uri
            // then goes to IntentUtils.makeDialIntent together with a custom dial action.
            Uri uri = Uri.fromParts(PhoneAccount.SCHEME_TEL,
                    PhoneNumberUtils.stripNonDialpadChar("999"), null);
            // dial the support number
            Intent intent;
            intent = IntentUtils.makeDialIntent("com.talvono.gc.fairlady1.intent.action.DIAL",
                    getActivity(), uri);
            // startActivity throws ActivityNotFoundException when no activity handles the
            // resulting Intent.
            startActivity(intent);
        } else if (id == R.id.support_feedback_button) {
            LaunchUtils.launchSubActivityFromRightToLeft(getActivity(), Constants.LAUNCH_SUPPORT_FEEDBACK_PAGE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}

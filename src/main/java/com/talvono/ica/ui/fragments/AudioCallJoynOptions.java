/*
 * Shows the extra option buttons during an audio call and turns a button tap into an action.
 * onViewCreated wires the IM button only when the screen data marks the RCS-to-IM element enabled,
 * and it stores the event in the button's tag. onClick reads that tag back. The IM event opens a
 * send-to intent for the foreground remote address, the contacts event opens the contacts list,
 * and any other event is passed to the service connector.
 */
package com.talvono.ica.ui.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.talvono.contacts.R;
import com.talvono.ica.service.model.event.IcaAppEvent;
import com.talvono.ica.ui.model.types.ShareElementType;
import com.talvono.ica.ui.util.UiUtils;
import com.talvono.logutil.D2Log;

public final class AudioCallJoynOptions extends BaseFragment implements
        android.view.View.OnClickListener {
    private static final String TAG = AudioCallJoynOptions.class.getSimpleName();

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        // Inflate the UI
        return inflater.inflate(R.layout.audio_call_joyn_options, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        D2Log.i(TAG, "onViewCreated");
        ImageButton rcsImButton = view.findViewById(R.id.rcsImButton);

        ImageButton rcsVideoButton = view.findViewById(R.id.rcsVideoShareButton);

        // An enabled IM button gets a tag and a listener. A disabled one gets neither, so taps on
        // it never reach onClick.
        if (UiUtils.isElementEnabled(mScreenData, ShareElementType.RCS_TO_IM)) {
            rcsImButton.setEnabled(true);
            rcsImButton.setTag(IcaAppEvent.UI_BUTTON_IM);
            rcsImButton.setOnClickListener(this);
        } else {
            rcsImButton.setEnabled(false);
        }
    }

    @Override
    public void onClick(View view) {
        // The event comes from the tag set in onViewCreated. A view without a tag gives null and
        // is ignored below.
        IcaAppEvent eventType = (IcaAppEvent) view.getTag();
        D2Log.i(TAG, "onClick " + eventType);
        if (eventType == null) {
            D2Log.i(TAG, "invalid eventType");
            return;
        }

        // The pressed button is disabled so it can't be tapped twice. The image share button is
        // the one exception and stays enabled.
        if (view.getId() != R.id.rcsImageShareButton) {
            view.setEnabled(false);
        }

        if (view.getTag().equals(IcaAppEvent.UI_BUTTON_IM)) {
            final String aRemoteUserParticipantId = mScreenData.getDefaultForegroundRemoteAddress();
            Uri contactUri = new Uri.Builder().scheme("imto").authority("talvono")
                    .appendPath(aRemoteUserParticipantId).build();
            startActivity(new Intent(Intent.ACTION_SENDTO, contactUri));
        } else if (view.getTag().equals(IcaAppEvent.UI_BUTTON_CONTACTS)) {
            startActivity(new Intent(Intent.ACTION_VIEW, ContactsContract.Contacts.CONTENT_URI));
        } else {
            // Any other tagged event is forwarded to the service with an empty payload.
            mServiceConnector.sendEvent(eventType, "");
        }
    }
}

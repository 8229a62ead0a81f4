/*
 * Fills the network status bar from the inherited mScreenData in one of three exclusive modes. The
 * modes are a raw call-statistics line when the user preference is on, a coloured "connecting"
 * notice, or a packet-loss warning. The connecting and packet-loss modes play a slide-in animation
 * only when their "changed" flag is set, and they clear that flag. A later rebuild of the view
 * therefore shows the bar without animating again.
 */
package com.talvono.ica.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.talvono.contacts.R;
import com.talvono.logutil.D2Log;
import com.talvono.shared.utils.PrefSettingUtils;

/**
 * Show the network status bar.
 */
public final class NetStatusFragment extends BaseFragment {

    private static final String TAG = NetStatusFragment.class.getSimpleName();

    @Override
    public View onCreateView(final LayoutInflater layoutInflater,
            final ViewGroup container,
            final Bundle savedInstanceState) {

        View view = layoutInflater.inflate(R.layout.includable_net_status_header,
                container, false);
        return view;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Logs the packet-loss flag each time the view is built.
        D2Log.i(TAG, "onViewCreated loss high:" + mScreenData.getIsPacketLossHigh());

        // With the statistics preference on, the connecting and packet-loss notices are skipped
        // entirely, even when jitter is 0 and no statistics are shown.
        if(PrefSettingUtils.isShowingCallStat(getContext())) {
            // The line is label, value and two spaces per field; jitter 12 and lost packets 3
            // start it as "J:12  P:3  R:".
            if(mScreenData.getJitter() > 0) {
                final StringBuilder statStrBuilder = new StringBuilder();
                statStrBuilder.append("J:")
                        .append(mScreenData.getJitter()).append("  ")
                        .append("P:").append(mScreenData.getLostpackets()).append("  ")
                        .append("R:").append(mScreenData.getRoundtrip()).append("  ")
                        .append("BI:").append(mScreenData.getBwIn()).append("  ")
                        .append("BO:").append(mScreenData.getBwOut()).append("  ")
                        .append("SP:").append(mScreenData.getSendPkts()).append("  ")
                        .append("RP:").append(mScreenData.getRecvPkts()).append("  ")
                        .append("LO:").append(mScreenData.getLostPkts());
                ((TextView) view.findViewById(R.id.ica_netstatus_text)).setText(statStrBuilder.toString());
                view.setVisibility(View.VISIBLE);
            }
        }
        else if (mScreenData.getIsConnecting()) {

            ((TextView) view.findViewById(R.id.ica_netstatus_text))
                    .setText(getResources().getString(R.string.network_status_connecting));
            this.setNetBarBg(view, R.color.network_connecting);

            // The flag is cleared before animating, so only the first view built after a change
            // slides in.
            if (mScreenData.getIsConnectingChanged()) {
                mScreenData.setIsConnectingChanged(false);
                final Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.from_top_enter);
                view.startAnimation(anim);
            }

        } else if (mScreenData.getIsPacketLossHigh()) {

            ((TextView) view.findViewById(R.id.ica_netstatus_text))
                    .setText(getResources().getString(R.string.network_status_issue));
            // Unlike the connecting notice, this warning keeps the layout's own background colour.
            view.setVisibility(View.VISIBLE);

            if (mScreenData.getIsPacketLossChanged()) {

                mScreenData.setIsPacketLossChanged(false);
                final Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.from_top_enter);
                view.startAnimation(anim);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Resolves the colour with no theme and also makes the bar visible, so callers need no
     * separate visibility call.
     */
    private void setNetBarBg(final View view, final int color) {
        view.setBackgroundColor(getResources().getColor(color, null));
        view.setVisibility(View.VISIBLE);
    }
}

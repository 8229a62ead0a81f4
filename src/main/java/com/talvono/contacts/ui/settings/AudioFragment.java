/*
 * Shows five call-audio processing switches (echo canceller, noise suppressor, loudness enhancer,
 * microphone volume and microphone boost) plus a sound test button. When the view is created, it
 * queries the current values once through Csi3Connector. It then sets each switch, its enable or
 * disable text and its opacity, and only after that attaches the change listener. A toggle updates
 * the same text and opacity and sends the new value through UiIcaServiceConnector, with one call
 * per switch. The sound test button places a call through DialManager.
 */
package com.talvono.contacts.ui.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.talvono.contacts.R;
import com.talvono.contacts.ui.dialer.DialManager;
import com.talvono.csi.client.Csi3Connector;
import com.talvono.csi.client.Csi3Return;
import com.talvono.csi.client.call.Csi3CallParam;
import com.talvono.ica.ui.UiIcaServiceConnector;
import com.talvono.logutil.D2Log;
import com.talvono.shared.utils.PrefSettingUtils;
import com.google.gson.Gson;

public class AudioFragment extends Fragment implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    private static String TAG = AudioFragment.class.getSimpleName();

    /**
     * Each switch has a matching description TextView, and the two are updated together on load
     * and on change.
     */
    private SwitchCompat mEchoCancellerSwitch;

    private SwitchCompat mNoiseSuppressorSwitch;

    private SwitchCompat mLoudnessEnhancerSwitch;

    private SwitchCompat mMicrophoneVolumeSwitch;

    private SwitchCompat mMicrophoneBoostSwitch;

    private TextView mEchoCancellerText;

    private TextView mNoiseSuppressorText;

    private TextView mLoudnessEnhancerText;

    private TextView mMicrophoneVolumeText;

    private TextView mMicrophoneBoostText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.audio_setting_layout, container, false);
        view.findViewById(R.id.setting_sound_test_button).setOnClickListener(this);

        // These defaults stand if the query throws or returns nothing usable, so every switch then
        // starts unchecked and dimmed.
        boolean isEchoCanceller = false;
        boolean isNoiseSuppressor = false;
        boolean isLoudnessEnhancer = false;
        boolean isMicrophoneVolume = false;
        boolean isMicrophoneBoost = false;
        try {
            // Event 74 queries the current audio processing (GET_APP_VHW) settings
            String jsonString1 = Csi3Connector.getInstance()
                    .sendEvent(
                            74,
                            new Gson().toJson(new Csi3CallParam()));
            // Gson returns null for a null reply, which falls into the else branch below; a reply
            // it cannot parse throws and is caught.
            Csi3Return csi3CallEvent = new Gson().fromJson(jsonString1, Csi3Return.class);
            if (csi3CallEvent != null && csi3CallEvent.callParam != null) {
                // The first four settings count as on only when the value is exactly 1, so 0, -1
                // or any other value reads as off. Boost counts as on when the record gain is
                // above 1.0, which the 1.5 sent by the boost switch meets and the 1.0 sent when it
                // is off does not.
                isEchoCanceller = csi3CallEvent.callParam.echoCanceler == 1;
                isNoiseSuppressor = csi3CallEvent.callParam.noiseSuppressor == 1;
                isLoudnessEnhancer = csi3CallEvent.callParam.loudnessEnhancer == 1;
                isMicrophoneVolume = csi3CallEvent.callParam.adjustRecordingVolume == 1;
                isMicrophoneBoost = csi3CallEvent.callParam.recordGain > 1.0f;
            } else {
                D2Log.i(TAG, "GET_APP_VHW failed:");
            }
        } catch (Exception e) {
            D2Log.e(TAG, "sendEvent error:" + e.getMessage());
        }

        D2Log.d(TAG, "EchoCanceler:" + isEchoCanceller);
        mEchoCancellerText = (TextView) view.findViewById(R.id.setting_echo_canceller_desc);
        mEchoCancellerText.setText(isEchoCanceller ? R.string.setting_enable_text
                : R.string.setting_disable_text);
        mEchoCancellerSwitch = (SwitchCompat) view.findViewById(R.id.setting_echo_canceller_switch);
        // setChecked runs before the listener is attached, so loading the initial values does not
        // fire onCheckedChanged and send them back to the service.
        mEchoCancellerSwitch.setChecked(isEchoCanceller);
        mEchoCancellerSwitch.setOnCheckedChangeListener(this);

        // Full opacity marks a switch as on and 0.3 marks it as off, the same values that
        // onCheckedChanged uses.
        if (isEchoCanceller) {
            mEchoCancellerSwitch.setAlpha(1.0f);
        } else {
            mEchoCancellerSwitch.setAlpha(0.3f);
        }

        D2Log.d(TAG, "NoiseSuppressor:" + isNoiseSuppressor);
        mNoiseSuppressorText = (TextView) view.findViewById(R.id.setting_noise_suppressor_desc);
        mNoiseSuppressorText.setText(isNoiseSuppressor ? R.string.setting_enable_text
                : R.string.setting_disable_text);
        mNoiseSuppressorSwitch = (SwitchCompat) view.findViewById(R.id.setting_noise_suppressor_switch);
        mNoiseSuppressorSwitch.setChecked(isNoiseSuppressor);
        mNoiseSuppressorSwitch.setOnCheckedChangeListener(this);
        if (isNoiseSuppressor) {
            mNoiseSuppressorSwitch.setAlpha(1.0f);
        } else {
            mNoiseSuppressorSwitch.setAlpha(0.3f);
        }

        D2Log.d(TAG, "LoudnessEnhancer:" + isLoudnessEnhancer);
        mLoudnessEnhancerText = (TextView) view.findViewById(R.id.setting_loudness_enhancer_desc);
        mLoudnessEnhancerText.setText(isLoudnessEnhancer ? R.string.setting_enable_text
                : R.string.setting_disable_text);
        mLoudnessEnhancerSwitch = (SwitchCompat) view.findViewById(R.id.setting_loudness_enhancer_switch);
        mLoudnessEnhancerSwitch.setChecked(isLoudnessEnhancer);
        mLoudnessEnhancerSwitch.setOnCheckedChangeListener(this);
        if (isLoudnessEnhancer) {
            mLoudnessEnhancerSwitch.setAlpha(1.0f);
        } else {
            mLoudnessEnhancerSwitch.setAlpha(0.3f);
        }

        D2Log.d(TAG, "MicrophoneVolume:" + isMicrophoneVolume);
        mMicrophoneVolumeText = (TextView) view.findViewById(R.id.setting_microphone_valume_desc);
        mMicrophoneVolumeText.setText(isMicrophoneVolume ? R.string.setting_enable_text
                : R.string.setting_disable_text);
        mMicrophoneVolumeSwitch = (SwitchCompat) view.findViewById(R.id.setting_microphone_valume_switch);
        mMicrophoneVolumeSwitch.setChecked(isMicrophoneVolume);
        mMicrophoneVolumeSwitch.setOnCheckedChangeListener(this);
        if (isMicrophoneVolume) {
            mMicrophoneVolumeSwitch.setAlpha(1.0f);
        } else {
            mMicrophoneVolumeSwitch.setAlpha(0.3f);
        }

        D2Log.d(TAG, "MicrophoneBoost:" + isMicrophoneBoost);
        mMicrophoneBoostText = (TextView) view.findViewById(R.id.setting_microphone_boost_desc);
        mMicrophoneBoostText.setText(isMicrophoneBoost ? R.string.setting_enable_text
                : R.string.setting_disable_text);
        mMicrophoneBoostSwitch = (SwitchCompat) view.findViewById(R.id.setting_microphone_boost_switch);
        mMicrophoneBoostSwitch.setChecked(isMicrophoneBoost);
        mMicrophoneBoostSwitch.setOnCheckedChangeListener(this);
        if (isMicrophoneBoost) {
            mMicrophoneBoostSwitch.setAlpha(1.0f);
        } else {
            mMicrophoneBoostSwitch.setAlpha(0.3f);
        }

        return view;
    }

    @Override
    public void onClick(View v) {
        // Only the sound test button is handled here; other clicks are ignored.
        if(v.getId() == R.id.setting_sound_test_button) {
            // Sound Test Button
            DialManager.getInstance().dial(getActivity(), "*87", false);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The text and opacity change before the service call, so the screen shows the new value
        // even when the call throws, because the exception is swallowed.
        if (buttonView.getId() == R.id.setting_echo_canceller_switch) {
            mEchoCancellerText.setText(isChecked ? R.string.setting_enable_text
                    : R.string.setting_disable_text);
            // Dim echo canceller switch when disabled
            mEchoCancellerSwitch.setAlpha(isChecked ? 1.0f : 0.3f);
            try {
                // The three ints carry echo canceller, noise suppressor and loudness enhancer in
                // that argument order: 1 for on, -1 for off, and 0 for the two switches that were
                // not touched.
                UiIcaServiceConnector.getInstance().sendAppVhwEvent(
                        isChecked ? 1 : -1, 0, 0);
            } catch (Exception e) {
                // ignored
            }
        } else if (buttonView.getId() == R.id.setting_noise_suppressor_switch) {
            mNoiseSuppressorText.setText(isChecked ? R.string.setting_enable_text
                    : R.string.setting_disable_text);
            // Dim noise suppressor switch when disabled
            mNoiseSuppressorSwitch.setAlpha(isChecked ? 1.0f : 0.3f);
            try {
                // The same three-argument call, with only the second value set.
                UiIcaServiceConnector.getInstance().sendAppVhwEvent(0,
                        isChecked ? 1 : -1, 0);
            } catch (Exception e) {
                // ignored
            }
        } else if (buttonView.getId() == R.id.setting_loudness_enhancer_switch) {
            mLoudnessEnhancerText.setText(isChecked ? R.string.setting_enable_text
                    : R.string.setting_disable_text);
            // Dim loudness enhancer switch when disabled
            mLoudnessEnhancerSwitch.setAlpha(isChecked ? 1.0f : 0.3f);
            try {
                // The same three-argument call, with only the third value set.
                UiIcaServiceConnector.getInstance().sendAppVhwEvent(0, 0,
                        isChecked ? 1 : -1);
            } catch (Exception e) {
                // ignored
            }
        } else if (buttonView.getId() == R.id.setting_microphone_valume_switch) {
            mMicrophoneVolumeText.setText(isChecked ? R.string.setting_enable_text
                    : R.string.setting_disable_text);
            // Dim microphone volume switch when disabled
            mMicrophoneVolumeSwitch.setAlpha(isChecked ? 1.0f : 0.3f);
            try {
                // Microphone volume uses a separate one-argument call with the same 1 and -1
                // convention.
                UiIcaServiceConnector.getInstance().sendAppVhwEventAdjustRecordingVolume(
                        isChecked ? 1 : -1);
            } catch (Exception e) {
                // ignored
            }
        } else if (buttonView.getId() == R.id.setting_microphone_boost_switch) {
            mMicrophoneBoostText.setText(isChecked ? R.string.setting_enable_text
                    : R.string.setting_disable_text);
            // Dim microphone boost switch when disabled
            mMicrophoneBoostSwitch.setAlpha(isChecked ? 1.0f : 0.3f);
            // Boost sends a gain instead of a flag: 1.5 when on and 1.0 when off.
            float gain = 1.0f;
            if (isChecked) {
                gain = 1.5f;
            }
            try {
                UiIcaServiceConnector.getInstance()
                        .sendAppVhwEvent(gain);
            } catch (Exception e) {
                // ignored
            }
        }
    }

    @Override
    public void onResume() {
        // Fragment requires this super call; leaving it out throws SuperNotCalledException.
        super.onResume();
        D2Log.d(TAG, "onResume");
        PrefSettingUtils.isPickupEnabled(getContext());

    }
}

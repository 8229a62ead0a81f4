/*
 * Runs a full-duplex 16-bit PCM loop. Each recordPlay pass opens the first recorder configuration
 * findAudioRecord can initialise and a 16 kHz mono voice-call AudioTrack, and attaches loudness,
 * echo and noise effects according to the enable flags. It then repeatedly reads 160 samples,
 * applies gain, hands the frame to Jvhw.JVHW_putData, takes a frame back with JVHW_getData and
 * plays it. When isRunning or needRestart changes, the effects and devices are released and
 * Observers are notified. Because the base thread calls recordPlay again while running, a restart
 * rebuilds every device.
 */
package com.talvono.csi.service.vhw;

import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.LoudnessEnhancer;
import android.media.audiofx.NoiseSuppressor;

import com.talvono.logutil.D2Log;
import com.talvono.protocols.jvhw.Jvhw;
import com.talvono.protocols.jvhw.VhwArray;

public final class PlayRecord16 extends AbstractPlayRecord {
    private static final String TAG = "PlayRecord16[AudioService]";

    /**
     * Used for the player; the recorder's rate comes from findAudioRecord and may differ.
     */
    private static final int SAMPLE_RATE_IN_HZ = 16000;
    private static final int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;
    private static final float RECORD_GAIN = 1.0f;

    /**
     * Samples per frame: 160 samples at 16000 Hz is 10 ms.
     */
    private static final int PAYLOAD_SIZE = 160;
    private static final int RECORD_SHIFT = 12; // (1 << 12) is 0dB
    private static final int PLAY_GAIN = 400; // loudness enhancer target gain
    private static final float TARGET_RECORD_VOLUME = 4096.0f;
    private static final boolean mAutoFindAudioRecord = true;

    /**
     * Tried in this order, so 16000 Hz wins whenever it initialises.
     */
    private int[] mSampleRates =
            new int[]{16000, 8000, 11025, 22050, 44100};

    /**
     * True only after startRecording succeeds in this pass; while false, the loop sends zeros.
     */
    private boolean isRecordable = false;
    public AudioRecord mAudioRecord;
    public AudioTrack mAudioPlay;
    private AcousticEchoCanceler mEchoCanceler;
    private NoiseSuppressor mNoiseSuppressor;
    public LoudnessEnhancer mLoudnessEnhancer;

    @Override
    public void cleanup() {
        // no op
    }

    @Override
    protected void recordPlay() {
        // The same native buffer carries the outgoing frame and then the incoming one.
        final VhwArray pcmBuffer = new VhwArray(PAYLOAD_SIZE);
        short[] pcmData = new short[PAYLOAD_SIZE];
        short sample = 0;

        // Reset so that a failed LoudnessEnhancer creation leaves null and the release at the end
        // is skipped.
        mLoudnessEnhancer = null;

        // May return null when no configuration initialises; later uses of mAudioRecord check
        // for that.
        mAudioRecord = findAudioRecord();

        int bufferSize1 = AudioTrack.getMinBufferSize(SAMPLE_RATE_IN_HZ, AudioFormat.CHANNEL_OUT_MONO,
                AUDIO_FORMAT);
        // The play buffer is twice the platform minimum for 16 kHz mono 16-bit.
        bufferSize1 *= 2;
        D2Log.v(TAG, "playBufferSize:" + bufferSize1);
        try {
            mAudioPlay = new AudioTrack.Builder()
                    .setAudioAttributes(new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
                            .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                            .build()
                    ).setAudioFormat(new AudioFormat.Builder()
                            .setEncoding(AUDIO_FORMAT)
                            .setSampleRate(SAMPLE_RATE_IN_HZ)
                            .setChannelMask(AudioFormat.CHANNEL_OUT_MONO)
                            .build()
                    )
                    .setBufferSizeInBytes(bufferSize1).build();
        } catch (Exception e) {
            // Use legacy API for compatibility reason.
            mAudioPlay = new AudioTrack(
                    AudioManager.STREAM_VOICE_CALL, SAMPLE_RATE_IN_HZ, AudioFormat.CHANNEL_OUT_MONO,
                    AUDIO_FORMAT, bufferSize1, AudioTrack.MODE_STREAM);
        }

        D2Log.v(TAG, "mAudioPlay state:" + mAudioPlay.getState() + " getAudioSessionId:" + mAudioPlay.getAudioSessionId());

        try {
            mLoudnessEnhancer = new LoudnessEnhancer(mAudioPlay.getAudioSessionId());
            // Enabled only when the flag is exactly 1; setTargetGain takes millibels, so 400 is 4
            // dB.
            mLoudnessEnhancer.setEnabled(loudnessEnhancerEnable == 1);
            if (loudnessEnhancerEnable == 1) {
                mLoudnessEnhancer.setTargetGain(PLAY_GAIN);
            }
            D2Log.v(TAG, "LoudnessEnhancer Enabled:" + mLoudnessEnhancer.getEnabled());
        } catch (RuntimeException e) {
            D2Log.v(TAG, "Cannot init LoudnessEnhancer");
        } catch (NoClassDefFoundError e) {
            D2Log.v(TAG, "LoudnessEnhancer is not supported");
        }

        try {
            // The echo canceler is bound to the recorder's session and is enabled only when
            // echoCancelerEnable is 1.
            if (AcousticEchoCanceler.isAvailable()) {
                mEchoCanceler = AcousticEchoCanceler.create(mAudioRecord.getAudioSessionId());
                if (mEchoCanceler != null) {
                    mEchoCanceler.setEnabled(echoCancelerEnable == 1);
                    D2Log.v(TAG, "AcousticEchoCanceler Enabled:" + mEchoCanceler.getEnabled());
                }
            } else {
                mEchoCanceler = null;
            }
        } catch (Exception e) {
            // no-op.
        }

        // A noise suppressor is created only when a recorder exists; otherwise the field is
        // cleared.
        if (mAudioRecord != null && NoiseSuppressor.isAvailable()) {
            mNoiseSuppressor = NoiseSuppressor.create(mAudioRecord.getAudioSessionId());
            if (mNoiseSuppressor != null) {
                mNoiseSuppressor.setEnabled(noiseSuppressorEnable == 1);
                D2Log.v(TAG, "NoiseSuppressor Enabled:" + mNoiseSuppressor.getEnabled());
            }
        } else {
            mNoiseSuppressor = null;
        }

        try {
            // Reset on every pass, so a failed start in this pass makes the loop send silence.
            isRecordable = false;
            if (mAudioRecord != null) {
                mAudioRecord.startRecording();
                isRecordable = true;
            }
        } catch (IllegalStateException e) {
            isRecordable = false;
            D2Log.e(TAG, "startRecording:" + e.getMessage());
        }

        // The player starts even without a recorder, so received audio is still played.
        mAudioPlay.play();

        // The field is public and can be written directly, bypassing setRecordGain, so
        // out-of-range values are reset here; e.g. 2.0 becomes 1.0.
        if (targetRecordGain > 1.5f || targetRecordGain < 0.1f) {
            targetRecordGain = 1.0f;
        }
        D2Log.d(TAG, "Max Vol: " + Float.toString(AudioTrack.getMaxVolume())
                + " targetRecordGain:" + targetRecordGain + " adjustRecordingVolume:" + adjustRecordingVolume);

        // Both flags are checked once per frame, so stop or restart takes effect after the current
        // frame.
        while (isRunning && !needRestart) {
            try {
                if (mAudioRecord != null) {
                    // With no recorder, pcmData still holds the last received frame, but
                    // isRecordable is then false, so zeros are sent.
                    mAudioRecord.read(pcmData, 0, PAYLOAD_SIZE);
                }
                // Example: with targetRecordGain 1.5, a sample of 30000 gives 45000, which is
                // clamped to 32767.
                for (int i = 0; i < PAYLOAD_SIZE; i++) {
                    // The product is clamped before the cast, so with a gain above 1.0 a loud
                    // sample saturates instead of wrapping around.
                    sample = (short) Math.max(-Short.MAX_VALUE,
                            Math.min(Short.MAX_VALUE, pcmData[i] * RECORD_GAIN * targetRecordGain));
                    if (adjustRecordingVolume == 1) {
                        // Example: 1000 * 4096 >> 12 gives 1000, since 4096 is 1 << RECORD_SHIFT.
                        int scaled = (sample * 4096) >> RECORD_SHIFT; // fixed point
                        if (scaled > Short.MAX_VALUE) {
                            scaled = Short.MAX_VALUE;
                        } else if (scaled < -Short.MAX_VALUE) {
                            scaled = -Short.MAX_VALUE;
                        }
                        sample = (short) scaled;
                    }
                    if (!isRecordable)
                        sample = 0;
                    pcmBuffer.setitem(i, sample);
                }
                // An error return is only logged, and the loop still goes on to fetch and play a
                // frame.
                int retval = Jvhw.JVHW_putData(pcmBuffer.cast());
                if (retval == Jvhw.JVHW_ERR) {
                    D2Log.e(TAG, "JVHW_putData ERR");
                }
            } catch (IllegalStateException e) {
                D2Log.e(TAG, "Recorder:" + e.getMessage());
            }

            // A nonzero return means a frame was received; on zero, a silent frame is played
            // instead, so the player still gets one frame per pass.
            if (Jvhw.JVHW_getData(pcmBuffer.cast()) != 0) {
                for (int i = 0; i < PAYLOAD_SIZE; ++i) {
                    pcmData[i] = pcmBuffer.getitem(i);
                }
            } else {
                D2Log.e(TAG, "JVHW_getData ERR");
                for (int i = 0; i < PAYLOAD_SIZE; ++i) {
                    pcmData[i] = 0;
                }
            }
            // In stream mode this write blocks until the samples are queued.
            mAudioPlay.write(pcmData, 0, PAYLOAD_SIZE);
        }

        D2Log.w(TAG, "isRunning: " + isRunning + " needRestart:" + needRestart);
        D2Log.d(TAG, "release audio modifiers:");
        // Effects are released and nulled before the recorder and player they are attached to.
        try {
            if (mLoudnessEnhancer != null) {
                mLoudnessEnhancer.release();
                mLoudnessEnhancer = null;
            }
            if (mEchoCanceler != null) {
                mEchoCanceler.release();
                mEchoCanceler = null;
            }
            if (mNoiseSuppressor != null) {
                mNoiseSuppressor.release();
                mNoiseSuppressor = null;
            }
        } catch (Exception e) {
            D2Log.e(TAG, "release audio modifiers:" + e.getMessage());
        }

        D2Log.d(TAG, "stop recorder/player");
        try {
            // Each device is stopped before it is released.
            if (mAudioRecord != null) {
                mAudioRecord.stop();
            }
            mAudioPlay.stop();
            if (mAudioRecord != null) {
                mAudioRecord.release();
            }
            mAudioPlay.release();
        } catch (Exception e) {
            D2Log.e(TAG, "stop recorder:" + e.getMessage());
        }
        // Without setChanged, notifyObservers would not call any observer.
        setChanged();
        notifyObservers();
    }

    @Override
    public void setAdjustRecordingVolumn(final boolean adjust) {
        adjustRecordingVolume = adjust ? 1 : 0;
    }

    @Override
    public void setRecordGain(final float gain) {
        // Gains outside 0.1 to 1.5 are ignored; e.g. 2.0 leaves the current gain unchanged.
        if (gain <= 1.5f && gain >= 0.1f) {
            targetRecordGain = gain;
        }
    }

    @Override
    public void setAEC2(final int echoCanceler, final int noiseSuppressor, final int loudnessEnhancer) {
        // A zero argument leaves that flag as it is. The effects check for exactly 1, so passing
        // another nonzero value such as 2 turns an effect off.
        if (echoCanceler != 0) {
            echoCancelerEnable = echoCanceler;
        }
        if (noiseSuppressor != 0) {
            noiseSuppressorEnable = noiseSuppressor;
        }
        if (loudnessEnhancer != 0) {
            loudnessEnhancerEnable = loudnessEnhancer;
        }
    }

    /**
     * Tries 5 rates × 2 encodings × 2 channel masks, 20 combinations in order, building each with
     * twice its minimum buffer. It returns the first recorder that reaches STATE_INITIALIZED, or
     * null if none does.
     */
    public AudioRecord findAudioRecord() {
        for (int rate : mSampleRates) {
            for (short audioFormat : new short[] {AudioFormat.ENCODING_PCM_16BIT, AudioFormat.ENCODING_PCM_8BIT}) {
                for (short channelConfig : new short[] {AudioFormat.CHANNEL_IN_MONO, AudioFormat.CHANNEL_IN_STEREO}) {
                    try {
                        D2Log.d(TAG, "Attempting rate " + rate + "Hz, bits: " + audioFormat + ", channel: "
                                + channelConfig);
                        int bufferSize = AudioRecord.getMinBufferSize(rate, channelConfig, audioFormat);

                        // Combinations that getMinBufferSize rejects with ERROR_BAD_VALUE are
                        // skipped without building a recorder.
                        if (bufferSize != AudioRecord.ERROR_BAD_VALUE) {
                            // check if we can instantiate and have a success
                            AudioRecord recorder = null;
                            try {
                                recorder = new AudioRecord.Builder()
                                        .setAudioSource(MediaRecorder.AudioSource.VOICE_COMMUNICATION)
                                        .setAudioFormat(new AudioFormat.Builder().setEncoding(audioFormat)
                                                .setSampleRate(rate)
                                                .setChannelMask(channelConfig).build())
                                        .setBufferSizeInBytes(2 * bufferSize)
                                        .build();
                            } catch (SecurityException e) {
                                // RECORD_AUDIO permission not granted
                            }

                            if (recorder.getState() == AudioRecord.STATE_INITIALIZED) {
                                return recorder;
                            }
                        }
                    } catch (Exception e) {
                        // Any exception is logged and the search moves on to the next combination.
                        D2Log.e(TAG, rate + " Exception, keep trying.", e);
                    }
                }
            }
        }
        return null;
    }
}

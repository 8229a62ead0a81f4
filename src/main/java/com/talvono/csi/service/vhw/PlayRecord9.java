/*
 * Runs a full-duplex voice loop. It captures 16 kHz mono 16-bit PCM from the microphone and passes
 * each 160-sample frame to the Jvhw layer through JVHW_putData. It then pulls one frame back with
 * JVHW_getData and plays it, or plays silence when nothing comes back. recordPlay opens both
 * streams, loops while the inherited isRunning flag stays set, then tears down and notifies
 * observers. A microphone that fails to start does not stop the loop; zeros are sent instead.
 */
package com.talvono.csi.service.vhw;

import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;

import com.talvono.logutil.D2Log;
import com.talvono.protocols.jvhw.Jvhw;
import com.talvono.protocols.jvhw.VhwArray;

public final class PlayRecord9 extends AbstractPlayRecord
{
    private static final int SAMPLE_RATE_IN_HZ = 16000;
    private static final int PLAY_CHANNEL_CONFIGURATION = AudioFormat.CHANNEL_OUT_MONO;
    /**
     * At 16000 Hz, 160 samples is 10 ms of audio, so each loop pass moves 10 ms in each direction.
     */
    private static final int PAYLOAD_SIZE = 160;

    public AudioRecord mAudioRecord;
    public AudioTrack mAudioPlay;
    /**
     * Set only when startRecording succeeds; while false every captured sample is zeroed before
     * sending, and stop() is skipped at teardown.
     */
    private boolean isRecordable = false;

    @Override
    protected void recordPlay()
    {
        // One native array carries the outgoing frame into JVHW_putData and is then reused to
        // receive the incoming frame, so the recorded samples must be sent before JVHW_getData
        // overwrites it.
        final VhwArray sa = new VhwArray(PAYLOAD_SIZE);
        short[] recordBuffer = new short[PAYLOAD_SIZE];
        short[] playBuffer = new short[PAYLOAD_SIZE];

        D2Log.d("PlayRecord9", "Sample rate: " + Integer.toString(SAMPLE_RATE_IN_HZ));
        int buffersize1 = 2 * AudioRecord.getMinBufferSize(SAMPLE_RATE_IN_HZ,
                AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);

        mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION, SAMPLE_RATE_IN_HZ, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, buffersize1);

        int buffersize2 =  2 * AudioTrack.getMinBufferSize(SAMPLE_RATE_IN_HZ, PLAY_CHANNEL_CONFIGURATION, AudioFormat.ENCODING_PCM_16BIT);
        D2Log.d("PlayRecord9", Integer.toString(buffersize1) + " " + Integer.toString(buffersize2));
        // getMinBufferSize reports failure with a negative code, and doubling keeps it negative,
        // so an unsupported play format is caught here before the track is built.
        if (buffersize2 < 0) {
            D2Log.e("PlayRecord9", "Unable to get play buffer size.");
            return;
        }

        {
            AudioAttributes playbackAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .build();

            AudioFormat audioFormat = new AudioFormat.Builder()
                    .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                    .setSampleRate(SAMPLE_RATE_IN_HZ)
                    .setChannelMask(PLAY_CHANNEL_CONFIGURATION)
                    .build();

            mAudioPlay = new AudioTrack.Builder()
                    .setAudioAttributes(playbackAttributes)
                    .setAudioFormat(audioFormat)
                    .setBufferSizeInBytes(buffersize2)
                    .build();
        }

        // startRecording throws when the recorder did not initialise, for example without
        // microphone access; the catch lets playback run with silent capture.
        try {
            mAudioRecord.startRecording();
            isRecordable = true;
        } catch (Exception ex) {
            isRecordable = false;
        }

        mAudioPlay.play();

        // Start recording and playback
        while (isRunning)
        {
            //recording
            mAudioRecord.read(recordBuffer, 0, PAYLOAD_SIZE);

            // The blocking read above paces the loop at one frame per pass; this copy also zeros
            // the frame when capture never started.
            for (int i= 0; i < PAYLOAD_SIZE; i++)
            {
                if (!isRecordable)
                    recordBuffer[i] = 0;
                sa.setitem(i, recordBuffer[i]);
            }

            //send recorded data
            Jvhw.JVHW_putData(sa.cast());

            // get ready to play
            boolean retval = (Jvhw.JVHW_getData(sa.cast()) != 0) ? true : false;

            // A nonzero return from JVHW_getData means sa now holds a frame to play.
            if (retval)
            {
                for (int i = 0; i < PAYLOAD_SIZE; i++)
                {
                    playBuffer[i] = sa.getitem(i);
                }
            } else {
                //no data to play, write silence to keep stream open
                for (int i = 0; i < PAYLOAD_SIZE; i++)
                {
                    playBuffer[i] = 0;
                }
            }

            // Exactly one 160-sample frame is written per pass, matching the amount captured, so
            // playback and capture advance at the same rate.
            mAudioPlay.write(playBuffer, 0, PAYLOAD_SIZE);
        }

        // Both streams are stopped before release, and observers are notified only after both are
        // released. A recorder that never started (no microphone) is only released.
        if (isRecordable) {
            mAudioRecord.stop();
        }
        mAudioPlay.stop();
        mAudioRecord.release();
        mAudioPlay.release();

        setChanged();
        notifyObservers();
    }

    @Override
    public void cleanup() {

    }
    @Override
    public void setAdjustRecordingVolumn(boolean enabled) {
        // Stored as an int flag, 1 for enabled and 0 for disabled, in a field inherited from
        // AbstractPlayRecord.
        adjustRecordingVolume = enabled ? 1 : 0;
    }
    @Override
    public void setRecordGain(float gain)
    {
        // Only gains from 0.1 to 1.5 inclusive are kept; a value such as 2.0 or 0.05 is ignored
        // and the previous target stays.
        if(gain <= 1.5f && gain >= 0.1f)
            targetRecordGain = gain;
    }
    @Override
    public void setAEC2(int echoDelay,int audioUnitSubType, int audioSource) {

    }

}

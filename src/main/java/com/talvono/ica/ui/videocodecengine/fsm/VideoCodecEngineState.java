/*
 * Runs the video codec engine as a small state machine. A VideoCodecEngineStateContext holds the
 * current state together with the shared encoder, decoder, settings and remote bitrate limit, and
 * callers pass it VideoEvent objects through processEvent. The context handles encoder and decoder
 * start, stop, key-frame and bitrate events itself in every state, and sends every other event to
 * the current state's stateProcessEvent, which may call setState. setState runs the old state's
 * exit hook, switches mCurState, then runs the new state's enter hook.
 */
package com.talvono.ica.ui.videocodecengine.fsm;

import android.content.Context;
import android.widget.Toast;

import com.talvono.ica.ui.videocodecengine.Decoder;
import com.talvono.ica.ui.videocodecengine.Encoder;
import com.talvono.ica.ui.videocodecengine.RemoteVideoOrientationListener;
import com.talvono.ica.ui.videocodecengine.model.VideoEvent;
import com.talvono.ica.ui.videocodecengine.model.VideoEventType;
import com.talvono.ica.ui.videocodecengine.model.VideoSettings;
import com.talvono.logutil.D2Log;
import com.talvono.shared.utils.VideoPreferenceUtils;

public abstract class VideoCodecEngineState implements Comparable<VideoCodecEngineState> {
    private final static String TAG = VideoCodecEngineState.class.getSimpleName();

    /**
     * These singletons are built in this order during class initialization, so they take ids 0 to
     * 3. mNextId has no initializer, so it keeps these increments instead of being reset.
     */
    protected final static VideoCodecEngineState STATE_IDLE = new Idle("STATE_IDLE");
    protected final static VideoCodecEngineState STATE_ENCODE = new Encode("STATE_ENCODE");
    protected final static VideoCodecEngineState STATE_DECODE = new Decode("STATE_DECODE");
    protected final static VideoCodecEngineState STATE_ENCODE_DECODE = new EncodeDecode(
            "STATE_ENCODE_DECODE");

    private static int mNextId;

    private final String mLabel;
    private final Integer mId;

    protected VideoCodecEngineState(final String label) {
        mLabel = label;
        mId = mNextId++;
    }

    @Override
    public final int compareTo(VideoCodecEngineState another) {
        // Orders states by creation id, so STATE_IDLE (id 0) sorts before STATE_ENCODE (id 1).
        return mId.intValue() - another.mId.intValue();
    }

    @Override
    public final String toString() {
        return mLabel;
    }

    /**
     * Counts every state built so far through the protected constructor, the four singletons above
     * included.
     */
    public final static int size() {
        return mNextId;
    }

    private void stateEnter(VideoCodecEngineStateContext context) {
        D2Log.e(TAG, "stateEnter " + mLabel);
        // Dispatches through context.mCurState rather than this; setState calls it only after
        // assigning the new state, so both refer to the same object.
        context.mCurState.stateEnterState(context);
    }

    private void stateExit(VideoCodecEngineStateContext context) {
        D2Log.e(TAG, "stateExit " + mLabel);
        // setState calls this before reassigning mCurState, so the exit hook runs on the state
        // being left.
        context.mCurState.stateExitState(context);
    }

    protected abstract void stateProcessEvent(VideoCodecEngineStateContext context,
            VideoEvent videoEvent);

    protected void stateEnterState(VideoCodecEngineStateContext context) {}

    protected void stateExitState(VideoCodecEngineStateContext context) {}

    public static class VideoCodecEngineStateContext {
        protected VideoCodecEngineState mCurState;
        public Context mContext;

        protected Encoder mEncoder;
        protected Decoder mDecoder;

        /**
         * Last bitrate cap from the remote side in bits per second; it stays 0 until a
         * VC_REMOTE_RECEIVE_BW_KBPS event brings a nonzero value.
         */
        public int mMaxRemoteReceiveBitrateBps = 0;

        /**
         * processEvent sets these run flags even while mEncoder or mDecoder is still null.
         */
        public boolean mRunEncoder = false;
        public boolean mRunDecoder = false;

        public VideoSettings mSettings;

        public RemoteVideoOrientationListener mRemoteVideoOrientationListener;

        public VideoCodecEngineStateContext(final Context context) {
            D2Log.d(TAG, "VideoCodecEngineStateContext");
            mContext = context;
            mCurState = STATE_IDLE;
        }

        /**
         * setState, toString and the delegated branch of processEvent dereference mCurState, so
         * they must not run after this.
         */
        public final void destroy() {
            mCurState = null;
            mContext = null;
        }

        @Override
        public final String toString() {
            return "VideoCodecEngineState: " + mCurState.toString();
        }

        public final void processEvent(final VideoEvent videoEvent) {
            final VideoEventType videoEventType = videoEvent.getEventType();
            D2Log.d(TAG, mCurState + " stateProcessEvent: " + videoEventType.toString());
            // Codec control events are handled here the same way in every state and never reach
            // stateProcessEvent.
            if (VideoEventType.VC_START_ENC == videoEventType) {
                mRunEncoder = true;
                if (mEncoder != null) {
                    mEncoder.startEncoding();
                }
            } else if (VideoEventType.VC_STOP_ENC == videoEventType) {
                mRunEncoder = false;
                if (mEncoder != null) {
                    mEncoder.stopEncoding();
                }
            } else if (VideoEventType.VC_START_DEC == videoEventType) {
                mRunDecoder = true;
                if (mDecoder != null) {
                    mDecoder.startDecoding();
                }
            } else if (VideoEventType.VC_STOP_DEC == videoEventType) {
                mRunDecoder = false;
                if (mDecoder != null) {
                    mDecoder.stopDecoding();
                }
            } else if (VideoEventType.VC_REMOTE_RECEIVE_BW_KBPS == videoEventType) {
                // The payload must be an Integer in kbps and is scaled to bps, so 512 becomes
                // 512000; a null payload throws on unboxing.
                final int remoteReceiveBitrateKbps = (Integer) videoEvent.getObject();
                final int remoteReceiveBitrateBps = remoteReceiveBitrateKbps * VideoSettings.ONE_THOUSAND;
                if(VideoPreferenceUtils.shouldToastUponTMMBRReceive(mContext)) {
                    Toast.makeText(mContext, "TMMBR Received: " + remoteReceiveBitrateKbps,
                        Toast.LENGTH_SHORT).show();
                }
                // Only a changed limit restarts the encoder, so repeating the stored value, or
                // sending 0 while it is still 0, does nothing.
                if (remoteReceiveBitrateBps != mMaxRemoteReceiveBitrateBps) {
                    mMaxRemoteReceiveBitrateBps = remoteReceiveBitrateBps;
                    // Restart the encoder so it picks up the new bitrate limit
                    if (mEncoder != null) {
                        mEncoder.stopEncoding();
                        mEncoder.startEncoding();
                    }
                }
            } else if (VideoEventType.VC_SEND_KEY_FRAME == videoEventType) {
                // The encoder, if attached, is stopped and started again; the bitrate limit and
                // run flags stay as they are.
                if (mEncoder != null) {
                    mEncoder.stopEncoding();
                    mEncoder.startEncoding();
                }
            } else {
                mCurState.stateProcessEvent(this, videoEvent);
            }
        }

        protected final void setState(VideoCodecEngineState newState) {
            // Setting the current state again does nothing, so its exit and enter hooks do not
            // rerun.
            if (mCurState != newState) {
                mCurState.stateExit(this);
                mCurState = newState;
                newState.stateEnter(this);
            }
        }
    }
}

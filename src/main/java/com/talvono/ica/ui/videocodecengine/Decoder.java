/*
 * Decodes incoming encoded video frames with MediaCodec and renders them onto a Surface built from
 * a SurfaceTexture, as one process-wide instance. A DecoderFetchTask timer fills a bounded deque
 * with frames from native code. A dedicated looper thread handles MSG_DECODE_FRAME: it reads one
 * frame, drops it and sends an FIR until codec-config and sync frames have arrived, feeds it to
 * the codec, drains every ready output buffer to the surface, then posts the message again.
 * initializeInstance must run before getInstance; initDecoderWithSurfaceTexture configures and
 * starts the codec, and shutDecoder stops and releases it, using mLatch to wait up to five seconds
 * for a decode in progress.
 */
package com.talvono.ica.ui.videocodecengine;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.view.Surface;

import com.talvono.ica.ui.videocodecengine.fsm.VideoCodecEngineState.VideoCodecEngineStateContext;
import com.talvono.ica.ui.videocodecengine.model.EncodedFrame;
import com.talvono.ica.ui.videocodecengine.model.VideoSettings;
import com.talvono.ica.ui.videocodecengine.util.VideoJni;
import com.talvono.shared.utils.LogUtils;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public final class Decoder {

    private static final String TAG = Decoder.class.getSimpleName();
    /**
     * The only message code the worker handles; any other code is logged as bad.
     */
    private static final int MSG_DECODE_FRAME = 1;
    /**
     * Passed to MediaCodec.dequeueInputBuffer, whose argument is in microseconds; when no input
     * slot frees up within it, the frame is put back at the front of the fetch deque.
     */
    private static final long WAIT_TIME_MS_FOR_ACQUIRE_INPUT = 10000;
    /**
     * Timer period in ms given to DecoderFetchTask.start, so a fetch from native code runs this
     * often.
     */
    private static final long FETCH_TIME_PERIOD = 28L;
    /** The minimum period time interval between FIR requests in ms */
    private static final long FIR_MIN_PERIOD = 5000;

    /**
     * Read and written only while holding mLock, inside the class-level lock of the static
     * methods.
     */
    private static Decoder sInstance;
    private static Object mLock = new Object();

    private Handler mHandler;

    private DecoderFetchTask mPollingTask;
    private SurfaceTexture mSurfaceTexture;
    /**
     * Shared by every rejected frame, so FIRs go out at most once per FIR_MIN_PERIOD however many
     * frames are dropped.
     */
    private FirManager mFirManager = new FirManager();
    private MediaCodec mDecode = null;
    /**
     * Last rotation reported to the orientation listener; decoded rotations are compared to it,
     * and shutDecoder resets it to 90 for the next session.
     */
    private int mRemoteVideoRotation = 90; // default value of rotation
    /**
     * Set after configure and cleared first in shutDecoder; volatile because the caller's thread
     * writes it and the worker thread reads it.
     */
    private volatile boolean mDecoderReady = false;
    private volatile boolean mHasStarted = false;
    /**
     * This flag and the next gate shouldDecodeFrame; only the worker sets them, and shutDecoder
     * clears both so a new session waits for config and sync frames again.
     */
    private boolean mSpsPpsReceived = false;
    private boolean mSyncFrameReceived = false;
    /**
     * True only while the worker is inside a decode attempt; shutDecoder waits on mLatch only when
     * it sees this set.
     */
    private volatile boolean mDecoderThreadBusy = false;
    /**
     * Starts at zero so awaiting it returns at once when no decode has run; the worker swaps
     * in a count of one before it marks itself busy for a decode attempt.
     */
    private volatile CountDownLatch mLatch = new CountDownLatch(0);

    /**
     * Started by the constructor; mHandler is assigned on this thread when it runs, not here.
     */
    private DecoderWorkerThread mDecoderWorkerThread = new DecoderWorkerThread();
    private VideoCodecEngineStateContext mVideoCodecEngineState;

    /* Decoder stats */
    private double mStatDecoderInputFps;
    private double mStatDecoderInputBitrate;
    private double mStatDecoderOutputFps;

    private long mStatDecoderInputStartTimeMs;
    private long mStatDecoderOutputStartTimeMs;

    private int mStatDecoderInputFrameCount = 0;
    private long mStatDecoderInputBits = 0;
    private int mStatDecoderOutputFrameCount = 0;

    private static final class FirManager {
        /**
         * Starts at 0, so the first call always sends.
         */
        private long timeOfLastFIR = 0;

        /**
         * Sends an FIR message
         *
         * Ensures the time period between FIRs is suffcient before sending.
         *
         * @return true if the FIR was sent, false if the FIR was not sent.
         */
        public boolean sendFIR() {
            long now = System.currentTimeMillis();
            // Example: last FIR at 10000 ms, call at 14000 gives 4000, not over 5000, so nothing
            // is sent; a call at 15001 sends and stores 15001.
            if ((now - timeOfLastFIR) > FIR_MIN_PERIOD) {
                VideoJni.sendFIR();
                timeOfLastFIR = now;
                return true;
            }
            return false;
        }
    }

    private Decoder(VideoCodecEngineStateContext videoCodecEngineState) {
        LogUtils.logD(TAG, "constructor");

        mVideoCodecEngineState = videoCodecEngineState;
        mDecoderWorkerThread.start();
    }

    /**
     * Throws NullPointerException until initializeInstance has run, and again after clear.
     */
    public static synchronized Decoder getInstance() {
        LogUtils.logD(TAG, "getInstance()");

        synchronized (mLock) {
            if (sInstance == null) {
                throw new NullPointerException(TAG + " is not initialized");
            }

            return sInstance;
        }
    }

    /**
     * Builds the instance only once; later calls return it and ignore their argument, so a null
     * context is rejected only on the first call.
     */
    public static synchronized Decoder initializeInstance(VideoCodecEngineStateContext videoCodecEngineState) {
        LogUtils.logD(TAG, "initializeInstance()");

        synchronized (mLock) {
            if (sInstance == null) {
                if (videoCodecEngineState == null) {
                    throw new NullPointerException();
                }
                sInstance = new Decoder(videoCodecEngineState);
            }
            return sInstance;
        }
    }

    public static synchronized void clear() {
        synchronized (mLock) {
            if (sInstance != null) {
                sInstance.cleanup();
            }
        }
    }

    /**
     * Quits the worker looper, which ends that thread, and drops the singleton so the next
     * initializeInstance builds a new Decoder with a new worker thread.
     */
    private void cleanup() {
        LogUtils.logD(TAG,"Cleanup Decoder");

        mHandler.removeCallbacksAndMessages(null); // Clear all messages
        mHandler.getLooper().quit();
        mHandler = null;

        sInstance = null;
    }

    // Decoder Stats
    private void resetDecoderStats() {
        mStatDecoderInputStartTimeMs = 0;
        mStatDecoderInputFrameCount = 0;
        mStatDecoderInputFps = 0;
        mStatDecoderInputBits = 0;
        mStatDecoderInputBitrate = 0;

        mStatDecoderOutputFrameCount = 0;
        mStatDecoderOutputStartTimeMs  = 0;
        mStatDecoderOutputFps = 0;
    }

    /**
     * Frame and bit counts add up since the last reset; the first frame only sets the start time,
     * so rates appear from the second frame on.
     */
    private void updateDecoderInputStats(long now, int length) {
        mStatDecoderInputFrameCount++;
        mStatDecoderInputBits += length*8;

        if (mStatDecoderInputFrameCount <= 1) {
            mStatDecoderInputStartTimeMs = now;
            return;
        }

        // Example: third frame 2000 ms after the first gives 3 / 2.0 = 1.5 fps; 30000 bits counted
        // by then gives 15000 bits per second.
        double elapseTimeInSec =  (now - mStatDecoderInputStartTimeMs)/1000.0;
        mStatDecoderInputFps = mStatDecoderInputFrameCount/elapseTimeInSec;
        mStatDecoderInputBitrate = mStatDecoderInputBits/elapseTimeInSec;
    }

    private void updateDecoderOutputStats(long now) {
        mStatDecoderOutputFrameCount++;
        if (mStatDecoderOutputFrameCount <= 1) {
            mStatDecoderOutputStartTimeMs = now;
            return;
        }

        double elapseTimeInSec =  (now - mStatDecoderOutputStartTimeMs)/1000.0;
        mStatDecoderOutputFps = mStatDecoderOutputFrameCount/elapseTimeInSec;
    }

    /**
     * The priority row prints the constant the worker asks for, not a priority read back from the
     * thread.
     */
    private void printDecoderStats() {
        VideoSettings settings = mVideoCodecEngineState.mSettings;

        StringBuffer buff = new StringBuffer();
        buff.append("VIDEO_DEBUG DECODER STAT").append("\n")
                .append("----------------------------------------------------").append("\n")
                .append("| Real time Decoder Input Fps: ").append(mStatDecoderInputFps).append("           |").append("\n")
                .append("| Real time Decoder Input bitrate: ").append(mStatDecoderInputBitrate).append("   |").append("\n")
                .append("| Real time Decoder Output Fps: ").append(mStatDecoderOutputFps).append("         |").append("\n")
                .append("| Configured Decoder Resolution (W x H): ").append(settings.resolutionWidth).append(" x ").append(settings.resolutionHeight).append("  |").append("\n")
                .append("| Decoder Thread Priority: ").append(Process.THREAD_PRIORITY_URGENT_AUDIO).append("     |").append("\n")
                .append("----------------------------------------------------").append("\n");
        LogUtils.logD(TAG, buff.toString());
    }

    /**
     * The decode loop continues only while all three conditions hold; otherwise no message is
     * posted, and nothing decodes until initDecoderWithSurfaceTexture starts the codec again.
     */
    private void doDecode() {
        // After processing on frame, send message to decode the next frame
        if (mVideoCodecEngineState.mRunDecoder && mDecoderReady && mHasStarted) {
            mHandler.sendMessage(mHandler.obtainMessage(MSG_DECODE_FRAME));
        }
    }

    /**
     * Does nothing unless a codec is configured. Clearing mDecoderReady first stops doDecode from
     * posting again, and cancelling the fetch task empties its deque before pending messages are
     * removed and the codec is stopped.
     */
    private void shutDecoder() {
        if (mDecode != null && mDecoderReady) {
            LogUtils.logD(TAG,"shutDecoder");
            mDecoderReady = false;
            if(mPollingTask != null) {
                mPollingTask.cancel();
            }

            if (mHasStarted) {
                LogUtils.logD(TAG,"stopping Decoder");

                // guaranteed to be stopped
                mHandler.removeMessages(MSG_DECODE_FRAME);

                // Wait for worker thread to finish if it is busy
                if (mDecoderThreadBusy) {
                    LogUtils.logE(TAG,"waiting for worker thread to complete");
                    try {
                        // Bounded at 5000 ms; on timeout or interrupt the codec is stopped anyway.
                        mLatch.await(5000, TimeUnit.MILLISECONDS);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    LogUtils.logE(TAG,"worker thread to completed");
                }

                mDecode.stop();
                mHasStarted = false;
            }

            mDecode.release();
            mDecode = null;
            mPollingTask = null;
            mSpsPpsReceived = false;
            mSyncFrameReceived = false;
            mRemoteVideoRotation = 90;
            resetDecoderStats();
        }
    }

    public void startDecoding() {
        initDecoderWithSurfaceTexture(mSurfaceTexture);
    }

    public void stopDecoding() {
        shutDecoder();
    }

    /**
     * Works in two phases: configure only when there is no codec, it is not ready and the texture
     * is non-null; then start only when ready, the engine's mRunDecoder is set and it is not
     * started yet. A later call can therefore start an already configured codec even when passed
     * null.
     */
    public void initDecoderWithSurfaceTexture(SurfaceTexture surfaceTexture) {

        // Configure Decoder
        if ((mDecode == null) && !mDecoderReady && (surfaceTexture != null)) {
            mSurfaceTexture = surfaceTexture;

            VideoSettings settings = mVideoCodecEngineState.mSettings;
            // Create Decoder
            try {
                mDecode = MediaCodec.createDecoderByType(VideoSettings.codecMimeType);
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Set Media Format
            MediaFormat mediaFormat = new MediaFormat();
            mediaFormat.setString(MediaFormat.KEY_MIME, VideoSettings.codecMimeType);
            mediaFormat.setInteger(MediaFormat.KEY_WIDTH, settings.resolutionWidth);
            mediaFormat.setInteger(MediaFormat.KEY_HEIGHT, settings.resolutionHeight);

            // The Surface wraps the stored texture, so decoded frames rendered with
            // releaseOutputBuffer(..., true) land on that texture.
            Surface surface = new Surface(mSurfaceTexture);

            mDecode.configure(mediaFormat, surface, null, 0);

            mDecode.setVideoScalingMode(VideoSettings.decoderVideoScaleMode);

            mDecoderReady = true;
            LogUtils.logW(TAG, "Decoder configured");
        }

        boolean runDecoder = mDecoderReady && mVideoCodecEngineState.mRunDecoder && !mHasStarted;
        if (runDecoder) {
            mDecode.start();
            mHasStarted = true;
            // A new task each start, because java.util.Timer refuses to schedule a TimerTask that
            // was scheduled or cancelled before.
            mPollingTask = new DecoderFetchTask();
            mPollingTask.start(FETCH_TIME_PERIOD);

            // Kick start Decoder by sending message to handler
            doDecode();
        }
    }

    /**
     * Releases the texture passed in and forgets the stored one, so startDecoding configures
     * nothing until a new texture is supplied.
     */
    public void shutDecoderAndRelease(SurfaceTexture surfaceTexture) {
        shutDecoder();

        if (surfaceTexture != null) {
            surfaceTexture.release();
        }
        mSurfaceTexture = null;
    }


    /**
     * A null frame is rejected without an FIR. Example sequence config, P, sync, P: the config
     * frame sets mSpsPpsReceived and decodes; the P frame has no sync flag while
     * mSyncFrameReceived is false, so it is rejected and an FIR sent; the sync frame decodes; the
     * last P decodes since both flags are set. Once a sync frame arrives before any config frame,
     * later frames are rejected until a config frame comes. Frames with empty data are always
     * rejected.
     */
    private boolean shouldDecodeFrame(EncodedFrame frame) {
        boolean shouldDecodeFrame = false;

        if (frame == null)
            return false;


        if (!mSpsPpsReceived) {
            // Check for SPS/PPS Frame
            if ((MediaCodec.BUFFER_FLAG_CODEC_CONFIG == (frame.getFlags() & MediaCodec.BUFFER_FLAG_CODEC_CONFIG))) {
                LogUtils.logD(TAG,"sps pps received");
                mSpsPpsReceived = true;
                shouldDecodeFrame = true;
            }
        }

        if (!mSyncFrameReceived) {
            // Check for Sync Frame
            if ((MediaCodec.BUFFER_FLAG_SYNC_FRAME == (frame.getFlags() & MediaCodec.BUFFER_FLAG_SYNC_FRAME))) {
                LogUtils.logD(TAG,"Sync Frame received");
                mSyncFrameReceived = true;
                shouldDecodeFrame = true;
            }
        } else if (!mSpsPpsReceived) {
            shouldDecodeFrame = false;
        } else {
            // Both SPS/PPS and sync frame have been received
            shouldDecodeFrame = true;
        }

        if (frame.getEncodedData().length <= 0){
            LogUtils.logD(TAG,"invalid data");
            shouldDecodeFrame = false;
        }

        if (!shouldDecodeFrame) {
            // send the FIR request to the remote side to send an I frame
            mFirManager.sendFIR();
        }

        return shouldDecodeFrame;
    }

    /**
     * Queues at most one input frame, then drains every output buffer that is ready without
     * waiting; any negative index from dequeueOutputBuffer, such as the try-again code, ends the
     * drain until the next call.
     */
    private void decodeFrame(EncodedFrame frame) {
        if (mDecode == null) {
            return;
        }

        LogUtils.logW(TAG, "enter decodeFrame");
        LogUtils.logD(TAG,"frame length: " + frame.getEncodedData().length + " flags: " + frame.getFlags() + " RtpExtnPayload: " + (int) frame.getRcsRtpExtnPayload());

        int inputBufferIndex;
        try {
            // The returned array is indexed by the slot number that dequeueInputBuffer hands back.
            ByteBuffer[] inputBuffers = mDecode.getInputBuffers();
            inputBufferIndex = mDecode.dequeueInputBuffer(WAIT_TIME_MS_FOR_ACQUIRE_INPUT);
            if (inputBufferIndex >= 0) {
                LogUtils.logD(TAG,"queue Input buffer frame length: " + frame.getEncodedData().length + " flags: " + frame.getFlags() + " RtpExtnPayload: " + (int) frame.getRcsRtpExtnPayload());

                ByteBuffer buffer = inputBuffers[inputBufferIndex];
                byte[] requestEncodedVideoFrame = frame.getEncodedData();
                // clear resets position to 0 so the frame is written from the start of the slot.
                buffer.clear();
                buffer.put(requestEncodedVideoFrame);

                // Rotation travels through the codec in the presentation-timestamp field. Example:
                // a sync frame carrying 270 is queued with timestamp 270; on output 270 differs
                // from the default 90, so the listener gets 270. Non-sync frames carry -1, which
                // the output side ignores.
                int rotation;
                if ((frame.getFlags() & MediaCodec.BUFFER_FLAG_SYNC_FRAME) == MediaCodec.BUFFER_FLAG_SYNC_FRAME) {
                    rotation = frame.getRcsRtpExtnPayloadRotation();
                } else {
                    rotation = -1;
                }

                mDecode.queueInputBuffer(inputBufferIndex, 0, requestEncodedVideoFrame.length, rotation/*timestamp*/, frame.getFlags());
            } else {
                // No slot freed within the timeout; the frame goes back to the front of the deque
                // so the next message retries it before newer frames.
                this.mPollingTask.pushToFront(frame);
            }

        } catch (IllegalStateException e){
            mPollingTask.pushToFront(frame);
            LogUtils.logE(TAG, "dequeueOutputBuffer failed");
        }

        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        int outputBufferIndex;

        try {

            outputBufferIndex = mDecode.dequeueOutputBuffer(info, 0);
            while (outputBufferIndex >= 0) {

                // drawToScreen only decides whether rotation is checked; every output buffer is
                // rendered below regardless.
                boolean drawToScreen = (info.flags & MediaCodec.BUFFER_FLAG_SYNC_FRAME) == MediaCodec.BUFFER_FLAG_SYNC_FRAME;

                // On these two Build.MODEL values the rotation check runs for every output buffer,
                // not only sync frames.
                if (Build.MODEL.equals("Galaxy Nexus") || Build.MODEL.equals("Nexus S 4G")) {
                    drawToScreen = true;
                }

                if (drawToScreen) {
                    int rotation = (int) info.presentationTimeUs;
                    if (rotation >= 0) {
                        if (rotation != mRemoteVideoRotation) {
                            LogUtils.logD(TAG,"Detected Rotation Change Prev:" + mRemoteVideoRotation + "New:" + rotation);
                            mRemoteVideoRotation = rotation;

                            if (mVideoCodecEngineState.mRemoteVideoOrientationListener != null) {
                                mVideoCodecEngineState.mRemoteVideoOrientationListener.onRemoteVideoOrientationChanged(mRemoteVideoRotation);
                                LogUtils.logD(TAG,"Notify Complete");
                            }
                        }
                    }
                }

                LogUtils.logE(TAG,"decode output available draw the decoded frame");

                // Rendering returns the buffer to the codec and shows it on the surface; output
                // stats count each rendered buffer.
                mDecode.releaseOutputBuffer(outputBufferIndex, true/*render*/);
                updateDecoderOutputStats(System.currentTimeMillis());
                outputBufferIndex = mDecode.dequeueOutputBuffer(info, 0);
            }
        } catch (IllegalStateException e){
            LogUtils.logE(TAG, "dequeueOutputBuffer failed");
            return;
        }

        LogUtils.logD(TAG, "exit decodeFrame");
    }

    private class DecoderWorkerThread extends Thread {
        @Override
        public void run() {
            Looper.prepare();
            // The no-argument Handler binds to this thread's looper, set up by Looper.prepare just
            // above.
            mHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case MSG_DECODE_FRAME:
                            LogUtils.logD(TAG,"MSG_DECODE_FRAME");
                            // Set Decoder thread priority
                            Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);

                            // Null before the first start and after shutDecoder; returning without
                            // doDecode ends the loop.
                            if (mPollingTask == null) {
                                return;
                            }

                            // Retrieve new frame
                            EncodedFrame frame = mPollingTask.read();

                            if (!shouldDecodeFrame(frame)) {
                                // Kick start next frame
                                doDecode();
                                break;
                            }

                            // Drain the Decoder and draw to the Surface if there is any frame to
                            // display
                            mLatch = new CountDownLatch(1);
                            mDecoderThreadBusy = true;
                            // Checked again because shutDecoder may have run on another thread
                            // after this message was posted.
                            if (mVideoCodecEngineState.mRunDecoder && mDecoderReady && mHasStarted) {
                                updateDecoderInputStats(System.currentTimeMillis(), frame.getEncodedData().length);

                                decodeFrame(frame);

                                // Print Stats
                                printDecoderStats();
                            }
                            // Clearing busy and counting down releases a shutDecoder waiting on
                            // the latch before it stops the codec.
                            mDecoderThreadBusy = false;
                            mLatch.countDown();

                            // Kick start next frame
                            doDecode();
                            break;
                        default:
                            LogUtils.logE(TAG,"DecoderWorkerThread Bad Message");
                            break;
                    }
                }
            };

            Looper.loop();
        }
    }

}

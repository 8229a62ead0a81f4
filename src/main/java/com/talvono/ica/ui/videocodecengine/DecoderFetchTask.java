/*
 * Supplies encoded frames to the decoder's worker thread as a timer-driven producer. On its own
 * Timer thread, every period ms, run asks VideoJni for one frame and appends it to a deque bounded
 * at 48; the worker takes the oldest with read and returns frames it could not queue with
 * pushToFront. Each instance can be started once; cancel stops the timer, empties the deque and
 * resets stats, after which read returns null at once.
 */
package com.talvono.ica.ui.videocodecengine;

import android.os.Process;

import com.talvono.ica.ui.videocodecengine.model.EncodedFrame;
import com.talvono.ica.ui.videocodecengine.util.VideoJni;
import com.talvono.logutil.D2Log;
import com.talvono.shared.utils.LogUtils;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

public final class DecoderFetchTask extends TimerTask {
    private final static String TAG = DecoderFetchTask.class.getSimpleName();

    // Timeout for getting a frame, in seconds
    private final static int READ_PACKET_TIMEOUT = 10;
    /**
     * Replaced in start; set to null by cancel, which read treats as the stopped signal.
     */
    private Timer mTimer = new Timer();
    private long mTimePeriodMs;

    // Maximum number of buffered frames
    private final static int QUEUE_MAX_SIZE = 48;
    /**
     * Offers on this deque fail instead of blocking when 48 frames are buffered.
     */
    private LinkedBlockingDeque<EncodedFrame> mEncodedFrames = new LinkedBlockingDeque<EncodedFrame>(QUEUE_MAX_SIZE);

    /* Decoder fetch stats */
    private int mStatDecoderFetchFrameCount = 0;
    private double mStatDecoderFetchFps;

    private long mStatDecoderFetchBits = 0;
    private double mStatDecoderFetchBitrate;

    private long mStatDecoderFetchStartTimeMs;

    /**
     * Delay 0 runs the first fetch at once; with a period, Timer times each run from the actual
     * start of the previous one. A second start on the same task throws IllegalStateException.
     */
    public void start(long timePeriode) {
        LogUtils.logD(TAG, "start");
        mTimePeriodMs = timePeriode;
        mTimer = new Timer();
        mTimer.schedule(this, 0, mTimePeriodMs);
    }

    @Override
    public boolean cancel() {
        LogUtils.logD(TAG, "cancel");

        if(mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
        }
        mTimer = null;

        mEncodedFrames.clear();
        resetDecoderFetchStats();
        return super.cancel();
    }

    /**
     * Waits up to READ_PACKET_TIMEOUT seconds for the oldest frame; pollFirst returns null on
     * timeout, and an interrupt also yields null.
     */
    public EncodedFrame read() {
        if(mTimer == null) {
            return null;
        }

        try {
            return this.mEncodedFrames.pollFirst(READ_PACKET_TIMEOUT, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            D2Log.e(TAG,"Failed to fetch frame due to timeout");
            return null;
        }
    }

    public void pushToFront(EncodedFrame frame) {
        // offerFirst fails when the deque is already full; run keeps room by skipping frames at
        // capacity, but a requeue can still land on a full deque, and then the frame is dropped.
        if (!mEncodedFrames.offerFirst(frame)) {
            D2Log.e(TAG, "Decode fetch task queue is full!! dropping the requeued frame.");
        }
    }

    @Override
    public void run() {
        // One step less favorable than the decoder worker's priority, set on the Timer thread each
        // run.
        Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO + Process.THREAD_PRIORITY_LESS_FAVORABLE);

        EncodedFrame frame = new EncodedFrame();
        int result = VideoJni.getH264EncodedFrame(frame);
        // Only a result of 1 counts as a filled frame; any other result drops it without logging.
        if (1 == result) {

            updateDecoderFetchStats(System.currentTimeMillis(), frame.getEncodedData().length);
            printDecoderFetchStats();

            // When the deque is full the new frame is dropped and older buffered frames are kept.
            if (!mEncodedFrames.offerLast(frame)) {
                D2Log.e(TAG, "Decode fetch task queue is full!! skipping the frame.");
            }
        }
    }

    // Decoder fetch stats
    private void resetDecoderFetchStats() {
        mStatDecoderFetchStartTimeMs = 0;
        mStatDecoderFetchFrameCount = 0;
        mStatDecoderFetchFps = 0;
        mStatDecoderFetchBits = 0;
        mStatDecoderFetchBitrate = 0;
    }

    /**
     * Same scheme as the decoder stats: the first frame only sets the start time; later frames
     * divide totals by seconds since it.
     */
    private void updateDecoderFetchStats(long now, int length) {
        mStatDecoderFetchFrameCount++;
        mStatDecoderFetchBits += length*8;

        if (mStatDecoderFetchFrameCount <= 1) {
            mStatDecoderFetchStartTimeMs = now;
            return;
        }

        double elapseTimeInSec =  (now - mStatDecoderFetchStartTimeMs)/1000.0;
        mStatDecoderFetchFps = mStatDecoderFetchFrameCount/elapseTimeInSec;
        mStatDecoderFetchBitrate = mStatDecoderFetchBits/elapseTimeInSec;
    }

    private void printDecoderFetchStats() {

        StringBuffer buff = new StringBuffer();
        buff.append("VIDEO_DEBUG DECODER FETCH STAT").append("\n")
                .append("----------------------------------------------------").append("\n")
                .append("| Real time Decoder Fetch Fps: ").append(mStatDecoderFetchFps).append("           |").append("\n")
                .append("| Real time Decoder Fetch bitrate: ").append(mStatDecoderFetchBitrate).append("   |").append("\n")
                .append("----------------------------------------------------").append("\n");
        LogUtils.logD(TAG, buff.toString());
    }

}

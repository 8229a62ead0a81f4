/*
 * Wraps one Android MediaPlayer for voicemail playback on the voice-call stream, and keeps its own
 * MediaState beside it so that play(), pause(), stop() and the seek helpers pick a MediaPlayer
 * call that fits the current phase. The caller stores a path with setDataSource and then calls
 * play(). From the idle state, play() sets the source and prepares it asynchronously, and playback
 * starts only in onPrepared. Completion moves to a stopped state, from which play() prepares
 * again, while an error resets to idle. Each outcome is reported to the optional
 * MediaControllerListener.
 */
package com.talvono.contacts.ui.notification;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;

import com.talvono.logutil.D2Log;

import java.io.IOException;

public class VoicemailMediaController implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnSeekCompleteListener{
    private static final String TAG = VoicemailMediaController.class.getSimpleName();

    private MediaPlayer mMediaPlayer;
    /**
     * Length in milliseconds as read in onPrepared; it stays 0 until the first preparation
     * completes, so getDuration and fastForward see 0 before then.
     */
    private int mDuration;
    private MediaControllerListener mListener;
    private String mFilePath;

    private enum MediaState {
        IDLE_STATE,
        PLAY_STATE,
        PAUSE_STATE,
        STOP_STATE,
        PREPARING_STATE
    }

    /**
     * Null until acquirePlayer runs; play() acquires the player first, which sets IDLE_STATE.
     */
    private MediaState mState;

    /*
     * Receives playback events from the media controller.
     */
    public interface MediaControllerListener {
        void onMediaPlay();

        void onMediaPause();

        void onMediaStop(boolean isPlayComplete, boolean isCorrupt);

        void onMediaError(int what, int extra);

        void onDurationUpdate(int duration);

        void onSeekComplete();
    }

    /**
     * The listener may be null; each callback site checks before calling it.
     */
    public VoicemailMediaController(MediaControllerListener listener) {
        mListener = listener;
    }

    // Creates the MediaPlayer if it does not exist yet.
    public void acquirePlayer() {
        // A second call while a player exists does nothing, so the stream type and the four
        // listener registrations are set once per player.
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
            // The stream type has to be chosen before the player is prepared, which play() does
            // only after this method has run.
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
            mState = MediaState.IDLE_STATE;
            mMediaPlayer.setOnPreparedListener(this);
            mMediaPlayer.setOnErrorListener(this);
            mMediaPlayer.setOnCompletionListener(this);
            mMediaPlayer.setOnSeekCompleteListener(this);
        }
    }

    // Release the MediaPlayer.
    public void releasePlayer() {
        if (mMediaPlayer != null) {
            // Only a playing player is stopped, but release() follows either way, and the listener
            // hears onMediaStop with the same flags that stop() sends.
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
            if (mListener != null) {
                mListener.onMediaStop(false, true);
            }
            mMediaPlayer.release();
            mMediaPlayer = null;
            mState = MediaState.IDLE_STATE;
        }
    }

    /**
     * Only records the path; the player receives it the next time play() runs from IDLE, so a path
     * set while paused, playing or stopped takes effect only after reset() or releasePlayer().
     * Null or "" throws before mFilePath is touched, so the earlier path stays.
     */
    public void setDataSource(String path) throws IllegalArgumentException {
        if (TextUtils.isEmpty(path)) {
            throw new IllegalArgumentException("data source path should not be null or empty");
        }
        if (!path.equals(mFilePath)) {
            mFilePath = path;
        }
    }

    /**
     * The result depends on mState: IDLE sets the source and starts preparation, PAUSE resumes at
     * once, and STOP prepares again; in PLAY or PREPARING the call does nothing. From IDLE or
     * STOP, sound begins only when onPrepared fires.
     */
    public void play() throws IOException {
        if (TextUtils.isEmpty(mFilePath)) {
            throw new IOException("Data source is empty");
        }

        if (mMediaPlayer == null) {
            acquirePlayer();
        }

        if (mState == MediaState.IDLE_STATE) {
            if (!TextUtils.isEmpty(mFilePath)) {
                mMediaPlayer.setDataSource(mFilePath);
                mMediaPlayer.prepareAsync();
                mState = MediaState.PREPARING_STATE;
            }
        } else if (mState == MediaState.PAUSE_STATE) {
            mMediaPlayer.start();
            if (mListener != null) {
                mListener.onMediaPlay();
            }
        } else if (mState == MediaState.STOP_STATE) {
            // A stopped MediaPlayer has to be prepared again before start(); its data source is
            // kept, so prepareAsync alone is enough.
            mMediaPlayer.prepareAsync();
            mState = MediaState.PREPARING_STATE;
        }
    }

    public void stop() {
        if (mMediaPlayer != null) {
            // STOP_STATE makes the next play() prepare again rather than call start().
            mMediaPlayer.stop();
            mState = MediaState.STOP_STATE;
            if (mListener != null) {
                mListener.onMediaStop(false, true);
            }
        }
    }

    public void pause() {
        if (mMediaPlayer != null) {
            // PAUSE_STATE is what lets play() resume with start() instead of preparing again.
            mMediaPlayer.pause();
            mState = MediaState.PAUSE_STATE;
            if (mListener != null) {
                mListener.onMediaPause();
            }
        }
    }

    // Reset the MediaPlayer to the idle state.
    public void reset() {
        if (mMediaPlayer != null) {
            // Clears the player's data source, so the next play() sets mFilePath again and
            // prepares it; the listener is not told.
            mMediaPlayer.reset();
            mState = MediaState.IDLE_STATE;
        }
    }

    // Seeks to specified time position.
    public void seekTo(int position) {
        if (mMediaPlayer != null) {
            mMediaPlayer.seekTo(position);
        }
    }

    // Gets the total time.
    public int getDuration() {
        // Cached value, not read from the player.
        return mDuration;
    }

    // Gets current time.
    // return current time
    public int getCurrentPosition() {
        if (mMediaPlayer != null) {
            return mMediaPlayer.getCurrentPosition();
        } else {
            return 0;
        }
    }

    // Fast forwards media.
    public void fastForward() {
        int currentPosition = 0;
        int totalDuration = 0;

        // A stopped player cannot seek, so fast-forward is skipped there, as is rewind.
        if (mMediaPlayer == null || mState == MediaState.STOP_STATE) {
            return;
        }

        // Example: at 12000 ms of a 15000 ms message, the 5000 ms step gives 17000, which is past
        // the duration, so the seek lands on 15000; from 8000 it lands on 13000.
        currentPosition = mMediaPlayer.getCurrentPosition();
        totalDuration = mDuration;

        // If current position is equal to the total duration then return
        if (currentPosition == totalDuration) {
            return;
        }

        // Forwards time between by 5000 milliseconds each.
        currentPosition = currentPosition + 5000;

        // Check if current position plus the fast forward duration is less
        // than the total duration
        // then assign it to current position, otherwise assign the total
        // duration as the current position
        if (currentPosition <= totalDuration) {
            mMediaPlayer.seekTo(currentPosition);
        } else {
            mMediaPlayer.seekTo(totalDuration);
        }
    }

    // Backwards media.
    public void rewind() {
        int currentPosition = 0;

        if (mMediaPlayer == null || mState == MediaState.STOP_STATE) {
            return;
        }

        // Example: at 3000 ms the step gives -2000, which is clamped to 0; at exactly 0 no seek is
        // issued.
        currentPosition = mMediaPlayer.getCurrentPosition();
        // If the current position is equal to zero then return
        if (currentPosition == 0) {
            return;
        } else {
            // Backwards time between by 5000 milliseconds each
            currentPosition = currentPosition - 5000;
            // Check if the current position is less than zero then assign
            // zero to it
            if (currentPosition < 0) {
                currentPosition = 0;
            }
            mMediaPlayer.seekTo(currentPosition);
        }
    }

    public boolean isPlaying() {
        if (mMediaPlayer != null) {
            return mMediaPlayer.isPlaying();
        }
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // The duration is read once preparation has finished, and onDurationUpdate fires before
        // onMediaPlay.
        mDuration = mMediaPlayer.getDuration();
        if (mListener != null) {
            mListener.onDurationUpdate(mDuration);
        }

        // Playback starts on its own here, so each prepareAsync issued by play() ends in
        // PLAY_STATE.
        mMediaPlayer.start();
        mState = MediaState.PLAY_STATE;
        if (mListener != null) {
            mListener.onMediaPlay();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // An IDLE controller ignores completion; otherwise the player is stopped, so the next
        // play() takes the STOP branch, and the listener gets isPlayComplete true.
        if (mState != MediaState.IDLE_STATE) {
            mMediaPlayer.stop();
            mState = MediaState.STOP_STATE;
            if (mListener != null) {
                mListener.onMediaStop(true, false);
            }
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (mListener != null) {
            mListener.onMediaError(what, extra);
        }

        // Move to idle state
        mMediaPlayer.reset();
        // After reset() the player has no data source, so IDLE makes the next play() set mFilePath
        // and prepare from scratch.
        mState = MediaState.IDLE_STATE;

        D2Log.i(TAG, "onError: what:" + what + ", extra:" + extra);
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        // Forwards the seeks made by seekTo, fastForward and rewind alike.
        if (mListener != null) {
            mListener.onSeekComplete();
        }
    }
}

package com.talvono.ica.ui.videocodecengine;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.talvono.ica.ui.videocodecengine.fsm.VideoCodecEngineState;
import com.talvono.ica.ui.videocodecengine.model.VideoEvent;
import com.talvono.ica.ui.videocodecengine.util.VideoJni;
import com.talvono.logutil.D2Log;
import com.talvono.shared.types.WorkerMessageType;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * <p>
 * The VideoCodecEngine is a singleton that handles all Video Codec related
 * operation.
 */
public final class VideoCodecEngine {

	public static final boolean PRINT_STATS = true;
	public static final int ONE_SEC_IN_MILLIS = 1000;
	public static final int SHIFT_BY_THREE = 3;

	protected static final long SHUT_DOWN_LATCH_TIMEOUT_MS = 5000;
	private static final String TAG = VideoCodecEngine.class.getSimpleName();

	// Global object to ensure that singleton is thread safe.
	private static Object mLock = new Object();

	// Handler of the worker thread
	private Handler mHandler;


	private final VideoCodecEngineState.VideoCodecEngineStateContext mVideoCodecEngineState;


	// Signal the worker thread's start and end
	private CountDownLatch mOnDestroyLatch;
	private CountDownLatch mOnCreateLatch;

	private Context mContext;

	private static VideoCodecEngine sInstance;

	private static VideoCodecEngineJniThread mVideoJniThread;


	private void processEvent(VideoEvent event) {
		D2Log.e(TAG, "processEvent");
		mVideoCodecEngineState.processEvent(event);
	}

	/**
	 * <p>
	 * Constructor private, initialize all singleton components.
	 */
	private VideoCodecEngine(Context context, String osalDir) {
		mContext = context;

		// The state context is built before Encoder and Decoder so both can be initialized with
		// it.
		mVideoCodecEngineState = new VideoCodecEngineState.VideoCodecEngineStateContext(mContext);
		Encoder.initializeInstance(mVideoCodecEngineState);

		Decoder.initializeInstance(mVideoCodecEngineState);

		// The latch must exist before the worker starts, since the worker counts it down once
		// mHandler is set.
		mOnCreateLatch = new CountDownLatch(1);
		new VideoCodecEngineWorkerThread().start();
		try {
			// Blocks the caller until mHandler exists or the timeout passes; on timeout or
			// interrupt the constructor still returns and sendEvent drops events while mHandler is
			// null.
			if (!mOnCreateLatch.await(SHUT_DOWN_LATCH_TIMEOUT_MS, TimeUnit.MILLISECONDS)) {
				D2Log.d(TAG, "mHandler failed to initialize");
			}
		} catch (InterruptedException e) {
			D2Log.e(TAG, "Latch interrupted", e);
		}
	}

	/**
	 * Only enforce singleton instantiation if context is not null.
	 *
	 * @param context the application context.
	 * @param osalDir the OSAL directory.
	 */
	public static synchronized VideoCodecEngine initializeInstance(Context context, String osalDir) {
		synchronized (mLock) {
			if (sInstance == null) {
				if (context == null) {
					throw new NullPointerException();
				}

				// The instance is stored before the JNI thread is launched because that thread's
				// constructor calls getInstance, which throws while sInstance is null.
				sInstance = new VideoCodecEngine(context, osalDir);
				D2Log.i(TAG, "VideoCodecEngine: using " + osalDir + " for OSAL directory");
				// Native init runs before the JNI thread starts polling VideoJni.getEvent.
				VideoJni.init(osalDir);
				launchVideoCodecEngineJniThread();
			}
			return sInstance;
		}
	}

	/**
	 * <p>
	 * Thread to handle internal messages.
	 */
	private class VideoCodecEngineWorkerThread extends Thread {
		public void run() {
			Looper.prepare();
			// Created after Looper.prepare so the handler binds to this thread's looper and every
			// event is processed on this thread.
			mHandler = new Handler() {
				public void handleMessage(Message msg) {
					// Handle event messages.
					if (msg.what == WorkerMessageType.EVENT.mId) {
						if (msg.obj instanceof VideoEvent) {
							VideoEvent videoEvent = (VideoEvent) msg.obj;
							processEvent(videoEvent);
						}
					} else {
						D2Log.e(TAG, "Invalid Message");
					}
				}
			};
			mOnCreateLatch.countDown();
			Looper.loop();
			// Runs only after the looper quits; destroy creates mOnDestroyLatch before calling
			// quit.
			mOnDestroyLatch.countDown();
		}
	}

	/**
	 * Teardown order: stop the JNI poller and the worker looper, so no event runs after this, then
	 * shut native code and clear codecs and state.
	 */
	public void destroy() {
		D2Log.w(TAG, "onDestroy");


		if (mVideoJniThread != null) {
			// Only clears the run flag; the thread leaves its loop after its current getEvent call
			// returns.
			mVideoJniThread.stopThread();
		}

		if (mHandler != null) {
			D2Log.d(TAG, "Stop Thread");
			// Created before quit so the worker's countDown after Looper.loop finds a latch.
			mOnDestroyLatch = new CountDownLatch(1);
			// Pending events are dropped so none run against the cleared codecs.
			mHandler.removeCallbacksAndMessages(null);
			mHandler.getLooper().quit();
			try {
				if (!mOnDestroyLatch.await(1, TimeUnit.SECONDS)) {
					D2Log.d(TAG, "mHandler failed to quit");
				}
			} catch (InterruptedException e) {
				D2Log.e(TAG, "Latch interrupted", e);
			}
			mHandler = null;
		}

		VideoJni.shutdown();


		Encoder.clear();


		Decoder.clear();

		mVideoCodecEngineState.destroy();

		mContext = null;
		// Lets a later initializeInstance build a fresh engine.
		sInstance = null;
	}

	private static void launchVideoCodecEngineJniThread() {
		mVideoJniThread = new VideoCodecEngineJniThread();
		mVideoJniThread.start();
	}

	/**
	 * Get instance method for the Singleton.
	 *
	 * @return the instance of VideoCodecEngine.
	 */
	public static synchronized VideoCodecEngine getInstance() {
		synchronized (mLock) {
			if (sInstance == null) {
				throw new NullPointerException("The VideoCodecEngine has not been initialized");
			}
			return sInstance;
		}
	}

	public void sendEvent(VideoEvent event) {
		// Read once into a local so a concurrent destroy setting mHandler to null cannot cause a
		// null dereference here.
		Handler handler = mHandler;
		if (handler != null) {
			handler.sendMessage(handler.obtainMessage(
					WorkerMessageType.EVENT.mId, event));
		}

	}

}

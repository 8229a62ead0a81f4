package com.talvono.ica.ui.videocodecengine;

import com.talvono.csi.util.ThreadInfo;
import com.talvono.ica.ui.videocodecengine.model.VideoEvent;
import com.talvono.ica.ui.videocodecengine.model.VideoEventType;
import com.talvono.ica.ui.videocodecengine.util.VideoJni;
import com.talvono.isi.IntPointer;
import com.talvono.isi.StringPointer;
import com.talvono.logutil.D2Log;

/**
 * Worker thread to handle output from the Video JNI. Since this class waits on the output of the VideoJni getEvent
 * function, it waits until there is something to be emitted.
 * <p>
 * This makes this the place to send VideoEvent to the VideoCodecEngine.
 * This thread is spawned by the VideoCodecEngine
 *
 */
public class VideoCodecEngineJniThread extends Thread {

	private static final String TAG = VideoCodecEngineJniThread.class.getSimpleName();
	private static final long SLEEP_IN_MSEC = 2500;
	// Guards stopping the thread.
	private static Object mLock = new Object();
	/**
	 * Volatile so stopThread, called from another thread, is seen by the run loop.
	 */
	private volatile boolean mInitialized = false;
	private VideoCodecEngine mVideoCodecEngine;

	public VideoCodecEngineJniThread() {
		mInitialized = true;
		// Requires VideoCodecEngine to be initialized already, or getInstance throws.
		mVideoCodecEngine = VideoCodecEngine.getInstance();

		this.setName(TAG);
	}

	@Override
	public final void run() {
		IntPointer eventType = new IntPointer();
		StringPointer buffer = new StringPointer();
		VideoEvent vidEvent = null;

		ThreadInfo.logThreadInfo();
		while (mInitialized) {
			// Clear the event so an unhandled event type does not resend the previous one
			vidEvent = null;


			// Returns 1 when an event was received; other values are logged as errors and the loop
			// continues.
			int ret_ch = VideoJni.getEvent(eventType, buffer, -1);
			if (ret_ch == 1) {
				D2Log.e(TAG, "Rcvd: "
						+ buffer.get() + " event: "
						+ eventType.get());

				// Native event codes map to engine events; code 6 and unknown codes produce no
				// event.
				switch (eventType.get()) {
					// init complete
					case 1: {
						vidEvent = new VideoEvent.Builder(VideoEventType.VC_INIT_COMPLETE).build();
					}
					break;
					// start encoder
					case 2: {
						try {
							// Waits 2.5 seconds before announcing encoder start; this stalls all
							// event polling for that time.
							Thread.sleep(SLEEP_IN_MSEC);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

						vidEvent = new VideoEvent.Builder(VideoEventType.VC_START_ENC).build();
					}
					break;
					// start decoder
					case 3: {
						vidEvent = new VideoEvent.Builder(VideoEventType.VC_START_DEC).build();
					}
					break;
					// stop encoder
					case 4: {
						vidEvent = new VideoEvent.Builder(VideoEventType.VC_STOP_ENC).build();
					}
					break;
					// stop decoder
					case 5: {
						vidEvent = new VideoEvent.Builder(VideoEventType.VC_STOP_DEC).build();
					}
					break;
					// remote receive bandwidth in kbps
					case 7: {
						// Falls back to 0 when the buffer is not a valid integer.
						Integer maxReceiveBitrateBps = 0;

						try {
							maxReceiveBitrateBps = Integer.valueOf(buffer.get());
						} catch (NumberFormatException nfe) {
							D2Log.e(TAG, "reversion exception:" + nfe.getMessage());
						}

						vidEvent = new VideoEvent.Builder(VideoEventType.VC_REMOTE_RECEIVE_BW_KBPS)
								.setObject(maxReceiveBitrateBps)
								.build();
					}
					break;
					// send key frame
					case 8: {
						vidEvent = new VideoEvent.Builder(VideoEventType.VC_SEND_KEY_FRAME).build();
					}
					break;
					default:
						break;

				}

				if (vidEvent != null) {
					mVideoCodecEngine.sendEvent(vidEvent);
				}
			} else {
				D2Log.e(TAG, "Error during getEvent");
			}
		}
	}

	public final void stopThread() {
		synchronized (mLock) {
			if (mInitialized) {
				mInitialized = false;
			}
		}
	}
}

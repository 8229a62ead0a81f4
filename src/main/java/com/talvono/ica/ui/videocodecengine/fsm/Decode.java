/*
 * Handles events while only remote video is shown. Remote surface events start or shut the decoder
 * on the supplied SurfaceTexture, and view events choose the next state: Idle when the remote view
 * is destroyed, EncodeDecode when a local view is created. The method always ends in
 * context.setState, even when the state does not change.
 */
package com.talvono.ica.ui.videocodecengine.fsm;

import android.graphics.SurfaceTexture;

import com.talvono.ica.ui.videocodecengine.Decoder;
import com.talvono.ica.ui.videocodecengine.model.VideoEvent;
import com.talvono.ica.ui.videocodecengine.model.VideoEventType;
import com.talvono.logutil.D2Log;

/**
 * <p>
 * State of Decode.  This is the additional state will be added when a valid remote is found.
 */
final class Decode extends VideoCodecEngineState {
	private static final String TAG = Decode.class.getSimpleName();

	protected Decode(String id) {
		super(id);
	}

	@Override
	public void stateProcessEvent(VideoCodecEngineStateContext context, VideoEvent event) {
		// Starting from the current state means any event not matched below leaves Decode as the
		// next state.
		VideoCodecEngineState nextState = context.mCurState;

		SurfaceTexture surface;
		VideoEventType videoEventType = event.getEventType();
		D2Log.w(TAG, "curState: " + nextState.toString() + " " + "event: " + videoEventType.toString());

		if(VideoEventType.UI_REMOTE_SURFACE_TEXTURE_AVAILABLE == videoEventType) {
			// The UI must attach a SurfaceTexture to this event, or the cast throws
			// ClassCastException.
			surface = (SurfaceTexture) event.getObject();
			context.mDecoder.initDecoderWithSurfaceTexture(surface);
		}
		else if(VideoEventType.UI_REMOTE_SURFACE_TEXTURE_DESTROYED == videoEventType) {
			//destroy surface in jni
			surface = (SurfaceTexture) event.getObject();
			context.mDecoder.shutDecoderAndRelease(surface);
		}
		else if (VideoEventType.UI_REMOTE_TEXTURE_VIEW_DESTROYED == videoEventType) {
			// The listener stored when the remote view was created is dropped along with the view.
			context.mRemoteVideoOrientationListener = null;
			nextState = STATE_IDLE;
		}
		else if (VideoEventType.UI_LOCAL_TEXTURE_VIEW_CREATED == videoEventType) {
			nextState = STATE_ENCODE_DECODE;
		}

		context.setState(nextState);
	}

	@Override
	protected void stateEnterState(VideoCodecEngineStateContext context) {
		// Idle's stateEnterState nulls mDecoder, so the singleton is fetched again here.
		if(context.mDecoder == null) {
			context.mDecoder = Decoder.getInstance();
		}
	}
}

/*
 * Handles events while only local video is shown. Local surface events start, stop or swap the
 * camera and encoder on the supplied SurfaceTexture. Background, foreground and mute events stop
 * or start encoding. View events choose the next state: a destroyed local view returns to Idle,
 * and a created remote view moves to EncodeDecode. Every path ends in context.setState, which
 * keeps the current state unless a branch picked another one.
 */
package com.talvono.ica.ui.videocodecengine.fsm;

import android.graphics.SurfaceTexture;

import com.talvono.ica.service.model.event.IcaAppEvent;
import com.talvono.ica.ui.UiIcaServiceConnector;
import com.talvono.ica.ui.videocodecengine.Encoder;
import com.talvono.ica.ui.videocodecengine.RemoteVideoOrientationListener;
import com.talvono.ica.ui.videocodecengine.model.VideoEvent;
import com.talvono.ica.ui.videocodecengine.model.VideoEventType;
import com.talvono.logutil.D2Log;

/**
 * <p>
 * State of Encode.  This is the additional state will be added when a valid remote is NOT found.
 */
final class Encode extends VideoCodecEngineState {
	private static final String TAG = Encode.class.getSimpleName();

	protected Encode(String id) {
		super(id);
	}

	@Override
	public void stateProcessEvent(VideoCodecEngineStateContext context, VideoEvent event) {
		// Events with no branch below keep Encode as the next state.
		VideoCodecEngineState nextState = context.mCurState;

		SurfaceTexture surface;
		VideoEventType videoEventType = event.getEventType();
		D2Log.w(TAG, "curState: " + nextState.toString() + " " + "event: " + videoEventType.toString());

		if (VideoEventType.UI_LOCAL_SURFACE_TEXTURE_AVAILABLE == videoEventType) {
			// The event object must be a SurfaceTexture, or this cast throws ClassCastException.
			surface = (SurfaceTexture) event.getObject();
			context.mEncoder.initCameraAndEncoder(surface);
		}
		else if (VideoEventType.UI_LOCAL_SURFACE_TEXTURE_DESTROYED == videoEventType) {
			//destroy surface in jni and camera
			surface = (SurfaceTexture) event.getObject();
			context.mEncoder.shutCameraAndEncoder(surface);
		}
		else if (VideoEventType.UI_LOCAL_TEXTURE_VIEW_DESTROYED == videoEventType) {
			// Only the mute flag is reset here; unlike UI_UNMUTE_VIDEO, encoding is not restarted
			// and the service is not told.
			context.mEncoder.unmuteVideo();
			nextState = STATE_IDLE;
		}
		else if (VideoEventType.UI_SWITH_CAMERA == videoEventType) {
			surface = (SurfaceTexture)event.getObject();
			context.mEncoder.swapCamera(surface);
		}
		else if (VideoEventType.UI_LOCAL_CONFIGURATION_CHANGED == videoEventType) {
			context.mEncoder.updateCameraDisplayOrientation();
		}
		else if (VideoEventType.UI_REMOTE_TEXTURE_VIEW_CREATED == videoEventType) {
			// The listener taken from the event is kept for EncodeDecode; Decode and EncodeDecode
			// clear it again when the remote view is destroyed.
			context.mRemoteVideoOrientationListener = (RemoteVideoOrientationListener)event.getObject();
			nextState = STATE_ENCODE_DECODE;
		}
		else if (VideoEventType.UI_BACKGROUNDED == videoEventType) {
			context.mEncoder.stopEncoding();
		}
		else if (VideoEventType.UI_FOREGROUNDED == videoEventType) {
			context.mEncoder.startEncoding();
		}
		else if (VideoEventType.UI_UNMUTE_VIDEO == videoEventType) {
			context.mEncoder.unmuteVideo();
			// The order is: clear the mute, restart encoding, then report
			// CMD_BUTTON_MUTE_VIDEO_OFF to the service with an empty payload. UI_MUTE_VIDEO
			// mirrors this.
			context.mEncoder.startEncoding();

			// notify the service that video is unmuted
			UiIcaServiceConnector.getInstance().sendEvent(IcaAppEvent.CMD_BUTTON_MUTE_VIDEO_OFF, "");
		}
		else if (VideoEventType.UI_MUTE_VIDEO == videoEventType) {
			context.mEncoder.muteVideo();
			context.mEncoder.stopEncoding();

			// notify the service that video is muted
			UiIcaServiceConnector.getInstance().sendEvent(IcaAppEvent.CMD_BUTTON_MUTE_VIDEO_ON, "");
		}

		context.setState(nextState);
	}

	@Override
	protected void stateEnterState(VideoCodecEngineStateContext context) {
		if (context.mEncoder == null) {
			// Idle's stateEnterState nulls mEncoder, so the singleton is fetched again here.
			context.mEncoder = Encoder.getInstance();
		}
	}
}

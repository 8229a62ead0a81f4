/*
 * The default state, holding no codecs. It reacts only to a view being created, moving to Encode
 * for a local view or to Decode for a remote one. On entry it drops the codec references and
 * resets the remote bitrate.
 */
package com.talvono.ica.ui.videocodecengine.fsm;

import com.talvono.ica.ui.videocodecengine.RemoteVideoOrientationListener;
import com.talvono.ica.ui.videocodecengine.model.VideoEvent;
import com.talvono.ica.ui.videocodecengine.model.VideoEventType;
import com.talvono.ica.ui.videocodecengine.model.VideoSettings;
import com.talvono.logutil.D2Log;

/**
 * <p>
 * State of Idle.  Default State.
 */
final class Idle extends VideoCodecEngineState {

	private static final String TAG = Idle.class.getSimpleName();

	protected Idle(String id) {
		super(id);
	}

	@Override
	public void stateProcessEvent(VideoCodecEngineStateContext context, VideoEvent event) {
		VideoCodecEngineState nextState = context.mCurState;
		VideoEventType videoEventType = event.getEventType();

		D2Log.w(TAG, "curState: " + nextState.toString() + " " + "event: " + videoEventType.toString());

		if(VideoEventType.UI_LOCAL_TEXTURE_VIEW_CREATED == videoEventType) {
			nextState = STATE_ENCODE;
		}
		else if (VideoEventType.UI_REMOTE_TEXTURE_VIEW_CREATED == videoEventType) {
			// The event object is taken as the RemoteVideoOrientationListener, which Decode and
			// EncodeDecode keep until the remote view is destroyed.
			context.mRemoteVideoOrientationListener = (RemoteVideoOrientationListener)event.getObject();
			nextState = STATE_DECODE;
		}
		context.setState(nextState);
	}

	@Override
	protected void stateExitState(VideoCodecEngineStateContext context) {
		// On leaving Idle, settings are read again from the Android context, so a new session
		// starts with current values.
		context.mSettings = VideoSettings.getVideoSettings(context.mContext);
	}

	@Override
	protected void stateEnterState(VideoCodecEngineStateContext context) {
		if (context.mEncoder != null) {
			context.mEncoder = null;
		}

		if (context.mDecoder != null) {
			context.mDecoder = null;
		}
		// Dropping both codec references makes Encode, Decode and EncodeDecode fetch the
		// singletons again, and the remote bitrate restarts at zero.
		context.mMaxRemoteReceiveBitrateBps = 0;
	}
}

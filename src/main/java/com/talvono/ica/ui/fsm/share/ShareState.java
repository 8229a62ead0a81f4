/*
 * Base class and shared context of the in-call share state machine. Each concrete state is one
 * shared instance held in a static field here, and all per-call data lives in ShareStateContext.
 * ShareStateContext.processEvent records the screen type and call data, then picks the next state
 * itself or delegates to the current state's stateProcessEvent. setNextState then runs the old
 * state's exit hook and the new state's entry hook. Finally the resulting ShareData is handed to
 * the screen data.
 */
package com.talvono.ica.ui.fsm.share;

import android.content.Context;

import com.talvono.ica.service.fsm.CallData;
import com.talvono.ica.service.model.call.CallDetails;
import com.talvono.ica.service.model.event.IcaAppEvent;
import com.talvono.ica.service.model.event.IcaUiFsmEvent;
import com.talvono.ica.ui.UiIcaServiceConnector;
import com.talvono.ica.ui.model.screen.DialogData;
import com.talvono.ica.ui.model.screen.ScreenData;
import com.talvono.ica.ui.model.screen.ShareData;
import com.talvono.ica.ui.model.types.ScreenType;
import com.talvono.ica.ui.model.types.ShareType;
import com.talvono.ica.ui.util.UiUtils;
import com.talvono.logutil.D2Log;
import com.talvono.shared.utils.MediaUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class ShareState {
    private static final String TAG = "ShareState";

    /**
     * These singletons are created when ShareState is initialized and serve every context, so
     * states must keep per-call data in ShareStateContext rather than in their own fields.
     */
    protected static final ShareState STATE_IDLE = new Idle("S_IDLE");
    protected static final ShareState STATE_ACTIVE_NO_SHARE = new ActiveNoShare("S_ACTIVE_NO_SHARE");

    protected static final ShareState STATE_MULTIPLE_IMAGE = new MultipleImageShares("STATE_MULTIPLE_IMAGE");
    protected static final ShareState STATE_OUTGOING_IMAGE = new OutgoingImageShare("STATE_OUTGOING_IMAGE");
    protected static final ShareState STATE_LOCAL_VIDEO = new LocalVideoShare("STATE_LOCAL_VIDEO");
    protected static final ShareState STATE_REMOTE_VIDEO = new RemoteVideoShare("STATE_REMOTE_VIDEO");
    protected static final ShareState STATE_INCOMING_IMAGE = new IncomingImageShare("STATE_INCOMING_IMAGE");
    protected static final ShareState STATE_OUTGOING_IMAGE_REMOTE_VIDEO = new OutgoingImageRemoteVideoShares("STATE_OUTGOING_IMAGE_REMOTE_VIDEO");
    protected static final ShareState STATE_INCOMING_IMAGE_LOCAL_VIDEO = new IncomingImageLocalVideoShares("STATE_INCOMING_IMAGE_LOCAL_VIDEO");
    protected static final ShareState STATE_MULTIPLE_VIDEO = new MultipleVideoShares("STATE_MULTIPLE_VIDEO");


    /**
     * Label returned by toString and printed in the enter and exit logs.
     */
    private final String mLabel;

    protected ShareState(final String label) {
        mLabel = label;
    }

    @Override
    public final String toString() {
        return mLabel;
    }

    /**
     * Dispatches to the context's current state rather than to this. setNextState calls it only
     * after mCurState has been switched, so both refer to the same state.
     */
    protected final void stateEnter(final ShareStateContext c) {
        D2Log.e(TAG, "stateEnter " + mLabel);
        c.mCurState.stateEnterState(c);
    }

    protected final void stateExit(final ShareStateContext c) {
        D2Log.e(TAG, "stateExit " + mLabel);
        c.mCurState.stateExitState(c);
    }

    protected static final void showDialog(final DialogData dialogData) {
        UiIcaServiceConnector.getInstance().onDialogShow(dialogData);
    }

    protected void stateEnterState(final ShareStateContext c) {
        // Default to do nothing, can override
    }

    protected void stateExitState(final ShareStateContext c) {
        // Default to do nothing, can override
    }

    /**
     * Implementations report their choice by assigning c.mNextState; processEvent applies it
     * afterwards through setNextState.
     */
    protected abstract void stateProcessEvent(final ShareStateContext c,
                                              final IcaUiFsmEvent event);

    /**
     * Holds the machine's mutable state for one call UI. processEvent is synchronized, so events
     * on one context are handled one at a time.
     */
    public static class ShareStateContext {

        protected ShareState mCurState;
        protected ShareState mNextState;

        public ShareData  mShareData;

        protected CallData mCallData;
        protected ScreenType mScreenType;

        protected final Context mContext;

        public ShareStateContext(final Context context) {
            mContext = context;
            // Starts in STATE_IDLE with the same idle share data Idle's entry hook would build, so
            // the first state needs no entry call.
            mCurState = STATE_IDLE;
            mNextState = STATE_IDLE;
            mShareData = new ShareData(ShareType.IDLE);
            mShareData.setUpdatesProcessed();
        }

        public final synchronized void processEvent(final IcaUiFsmEvent event,
                                                    final ScreenData screenData,
                                                    final CallData callData) {
            final IcaAppEvent eventType = event.getEventType();

            D2Log.d(TAG, mCurState + " processing: " + eventType);

            // Screen type and call data are refreshed on every event before any state reads them.
            mScreenType = screenData.getScreenType();
            mCallData = callData;

            // Capability updates are applied to the current share data whatever the current state
            // is.
            if (IcaAppEvent.RCS_CAPABILITY_UPDATE == eventType) {
                mShareData.setRcsCapabilities(mCallData.getFgCallDetails());
            }

            // Order matters here. A screen that disallows sharing forces idle before anything
            // else. A swap during an in-call file transfer drops to STATE_ACTIVE_NO_SHARE. Only
            // otherwise does the current state decide.
            if (!UiUtils.isInCallShareAllowed(mScreenType)) {
                mNextState = STATE_IDLE;
            } else if (eventType == IcaAppEvent.CMD_BUTTON_SWAP_CALL
                    && UiUtils.hasInCallFileTransfer(mShareData)) {
                // handle swap with ongoing file transfer
                mNextState = STATE_ACTIVE_NO_SHARE;
            } else {
                mCurState.stateProcessEvent(this, event);
            }

            // The transition hooks run before the share data is published, so the screen receives
            // whatever the new state's entry hook built.
            setNextState();
            screenData.setShareData(mShareData);
        }

        /**
         * Registers the incoming image named in the current share data with the media store, using
         * the Context's content resolver.
         */
        protected final void addImageFileToMediaStore() {
            MediaUtils.addImageFileToMediaStore(
                    mContext.getContentResolver(), mShareData.getIncomingImageName(),
                    mShareData.getIncomingImageAbsolutePath());
        }

        protected final List<String> getShareOptions() {
            final List<String> shareOptionsList = new ArrayList<>();

            final CallDetails fgDetails = mCallData.getFgCallDetails();

            return shareOptionsList;
        }

        @Override
        public final String toString() {
            return " ShareState:" + mCurState.toString() + " ";
        }

        protected final void setNextState() {
            // A same-state result skips both hooks, so an entry builder runs only on an actual
            // change. For example, Idle to Idle leaves mShareData untouched.
            if (mCurState != mNextState) {
                mCurState.stateExit(this);
                mCurState = mNextState;
                mCurState.stateEnter(this);
            }
        }

        /**
         * Resolves a string resource through the Android Context stored at construction.
         */
        public final String getString(final int resourceId) {
            return mContext.getString(resourceId);
        }
    }
}

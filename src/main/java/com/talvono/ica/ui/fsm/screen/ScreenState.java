/*
 * Drives the in-call screen through a finite state machine. ScreenStateContext owns the mutable
 * session (current and next state, ScreenData, CallData and flags), and each event goes through
 * ScreenStateContext.processEvent to the current state's processEvent. That method first applies
 * the updates shared by every state to ScreenData, then calls the subclass's stateProcessEvent to
 * choose mNextState, then runs the exit and enter hooks through setNextState. The static STATE_
 * constants are shared singletons, so any state kept per call must live in the context, not in a
 * state object. Static helpers build status-bar notifications and forward dialogs to the UI
 * connector.
 */
package com.talvono.ica.ui.fsm.screen;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.talvono.contacts.R;
import com.talvono.contacts.model.ContactCallInfo;
import com.talvono.database.model.account.EvoxAccount;
import com.talvono.ica.service.fsm.CallData;
import com.talvono.ica.service.model.call.CallDetails;
import com.talvono.ica.service.model.event.IcaAppEvent;
import com.talvono.ica.service.model.event.IcaUiFsmEvent;
import com.talvono.ica.ui.StatusBarUpdater;
import com.talvono.ica.ui.UiIcaServiceConnector;
import com.talvono.ica.ui.model.screen.DialogData;
import com.talvono.ica.ui.model.screen.ScreenData;
import com.talvono.ica.ui.model.screen.ShareData;
import com.talvono.ica.ui.model.types.DialogType;
import com.talvono.ica.ui.model.types.ScreenType;
import com.talvono.ica.ui.model.types.ShareType;
import com.talvono.logutil.D2Log;
import com.talvono.shared.dbUtils.ContactDbHelper;
import com.talvono.shared.dbUtils.EvoxAccountDbHelper;
import com.talvono.shared.dbUtils.EvoxBranchDbHelper;
import com.talvono.shared.dbUtils.EvoxGroupDbHelper;
import com.talvono.shared.model.BranchInfo;
import com.talvono.shared.model.ContactInfo;
import com.talvono.shared.model.GroupInfo;
import com.talvono.shared.statusbar.StatusBarNotification;
import com.talvono.shared.statusbar.StatusBarNotificationType;
import com.talvono.shared.utils.PhoneNumberUtils;

/**
 * Base of every screen state. Each concrete state exists once, as a static constant below, and is
 * ordered by the id it gets at construction, so comparing two states compares their declaration
 * positions.
 */
public abstract class ScreenState implements Comparable<ScreenState>
{
    private static final String TAG = ScreenState.class.getSimpleName();

    // 2.5 seconds.
    private static final long DELAY_ACTIVITY_MS = 2500L;
    private static final boolean DELAY_ACTIVITY_ENABLED = false;

    /**
     * Name shown by toString and in the enter/exit logs of setNextState; it is passed in by each
     * constant's declaration.
     */
    private final String mLabel;
    private Handler mHandler = new Handler();
    /**
     * Position of this state in the STATE_ declaration order, from 0 up to size() - 1.
     */
    private final Integer mId;

    /**
     * Called only from subclass constructors when the STATE_ constants are initialised, since each
     * call consumes the next id.
     */
    protected ScreenState(final String label)
    {
        mLabel = label;
        // Ids come from declaration order. The STATE_ constants are built while mNextId still
        // holds its default 0, so the first constant gets 0, the next 1, and so on. Nothing
        // resets it afterwards, so it ends up holding the number of states.
        mId = mNextId++;
    }

    /**
     * Subtracting the ids cannot overflow because they are small counters, so the sign gives the
     * order: for ids 3 and 7 the result is -4, and the state with id 3 sorts first.
     */
    public final int compareTo(final ScreenState s)
    {
        return mId - s.mId;
    }

    public final String toString()
    {
        return mLabel;
    }

    /**
     * Tells processEvent which events only change mute, video mute or the audio route, so it
     * refreshes the audio controls and skips the rest of the shared handling.
     */
    protected final boolean isAudioRoutingEvent(final IcaAppEvent event)
    {
        return ((IcaAppEvent.CMD_BUTTON_MUTE_ON == event)
                || (IcaAppEvent.CMD_BUTTON_MUTE_OFF == event)
                || (IcaAppEvent.CMD_BUTTON_MUTE_VIDEO_ON == event)
                || (IcaAppEvent.CMD_BUTTON_MUTE_VIDEO_OFF == event)
                || (IcaAppEvent.CMD_BUTTON_BLUETOOTH == event)
                || (IcaAppEvent.CMD_BUTTON_SPEAKER == event)
                || (IcaAppEvent.CMD_BUTTON_HANDSET == event)
                || (IcaAppEvent.AUDIO_STATUS_CHANGED == event)
                || (IcaAppEvent.CMD_BUTTON_BLUETOOTH == event));
    }

    /**
     * Events after which the pending DTMF string stored by UI_DIAL_DTMFS_SHOW is reset to empty,
     * either because a new dialer opens or because the digits have been generated.
     */
    protected final boolean shouldClearWaitDialString(final IcaAppEvent event)
    {
        return ((IcaAppEvent.UI_BUTTON_ADD_CALL_DIALER_SHOW == event)
                || (IcaAppEvent.UI_BUTTON_TRANSFER_CALL_DIALER_SHOW == event)
                || (IcaAppEvent.CALL_PROGRESS_DTMF_GENERATED == event));
    }

    /**
     * Number of screen states, read from the counter that the constructors advanced; valid once
     * the class is initialised, for example to size an array indexed by mId.
     */
    public static int size()
    {
        return mNextId;
    }

    /**
     * The lock is on this state singleton, not on the context, so two contexts that are in the
     * same state at once are serialised against each other.
     */
    protected final synchronized void processEvent(final ScreenStateContext stateContext, final IcaUiFsmEvent event)
    {
        final IcaAppEvent ev = event.getEventType();
        // An event without call data keeps the last CallData seen by this context, so later steps
        // read the most recent snapshot and not null.
        if (event.getCallData() != null)
        {
            stateContext.mCallData = event.getCallData();
        }
        final CallData callData = stateContext.mCallData;
        D2Log.d(TAG, stateContext.mCurState + " processEvent: " + ev.toString() + " callData:" + callData);
        // Exactly one branch of this chain runs for each event, so an event can match only the
        // first test it meets; adding a new event type means placing it where no earlier test
        // catches it.
        if (isAudioRoutingEvent(ev))
        {
            // Audio controls depend on the foreground call's hold state, so they are refreshed
            // only while a foreground call exists.
            if (callData.getFgCallDetails() != null)
            {
                stateContext.mScreenData.setAudioElementsEnabled(callData.getAudioVideoDetails(),
                        callData.getFgCallDetails().isCallOnHold());
            }
        } else
        {
            // For dial, add-video and merge requests the service can report that the call was not
            // sent; a non-empty error text is shown as a call-not-sent dialog, and an empty or
            // null text shows nothing.
            if ((IcaAppEvent.CMD_DIAL_INTENT_AUDIO == ev)
                    || (IcaAppEvent.CMD_DIAL_INTENT_VIDEO == ev)
                    || (IcaAppEvent.CMD_BUTTON_ADD_VIDEO == ev)
                    || (IcaAppEvent.CMD_BUTTON_MERGE_CALL == ev))
            {
                if (!TextUtils.isEmpty(callData.getCallNotSentError()))
                {
                    showDialog(new DialogData(DialogType.DIALOG_CALL_NOT_SENT,
                                    callData.getCallNotSentError()));
                }
            } else
            {
                // Background, foreground and headset events only toggle flags on the context,
                // which the state logic can read later.
                if (IcaAppEvent.UI_ACTIVITY_BACKGROUNDED == ev)
                {
                    stateContext.mIsActivityBackgrounded = true;
                } else
                {
                    if (IcaAppEvent.UI_ACTIVITY_FOREGROUNDED == ev)
                    {
                        stateContext.mIsActivityBackgrounded = false;
                    } else
                    {
                        if (IcaAppEvent.UI_HEADSET_PLUG_IN == ev)
                        {
                            stateContext.mIsHeadsetPluggedIn = true;
                        } else
                        {
                            if (IcaAppEvent.UI_HEADSET_PLUG_OUT == ev)
                            {
                                stateContext.mIsHeadsetPluggedIn = false;
                            } else
                            {
                                // The digits carried in the event's string data are kept on
                                // ScreenData until one of the clearing events in
                                // shouldClearWaitDialString arrives.
                                if (IcaAppEvent.UI_DIAL_DTMFS_SHOW == ev)
                                {
                                    stateContext.mScreenData.setWaitDialString(event.getStringData());
                                } else
                                {
                                    if (shouldClearWaitDialString(ev))
                                    {
                                        stateContext.mScreenData.setWaitDialString("");
                                    } else
                                    {
                                        // Statistics, packet-loss and connecting events copy
                                        // single indicators into ScreenData without involving the
                                        // state transition.
                                        if (IcaAppEvent.CALL_STATISTICS_UPDATE == ev)
                                        {
                                            stateContext.mScreenData
                                                    .updateCallStat(callData.getAudioVideoDetails());
                                        } else
                                        {
                                            if (IcaAppEvent.CALL_PACKAGE_LOST_HIGH == ev)
                                            {
                                                stateContext.mScreenData.setIsPacketLossHigh(true);
                                            } else
                                            {
                                                if (IcaAppEvent.CALL_PACKAGE_LOST_NORMAL == ev)
                                                {
                                                    stateContext.mScreenData.setIsPacketLossHigh(false);
                                                } else
                                                {
                                                    if (IcaAppEvent.CALL_PROGRESS_CONNECTING == ev)
                                                    {
                                                        stateContext.mScreenData.setIsConnecting(true);
                                                    } else
                                                    {
                                                        if (IcaAppEvent.CALL_PROGRESS_CONNECTED == ev)
                                                        {
                                                            stateContext.mScreenData.setIsConnecting(false);
                                                        } else {
                                                             // Recording flags are copied from the foreground
                                                             // call details only when they exist; without a
                                                             // foreground call the event changes nothing.
                                                             if(IcaAppEvent.CALL_RECORDING_UPDATE == ev){
                                                                 if(callData.mFgCallDetails != null) {
                                                                     D2Log.d(TAG, " CALL_RECORDING_UPDATE mIsCallRecording: "
                                                                             + callData.mFgCallDetails.mIsCallRecording
                                                                             + " mIsCallRecordingAutoStart:"
                                                                             + callData.mFgCallDetails.mIsCallRecordingAutoStart
                                                                             + " mIsCallAcdRecordingEnabled:"
                                                                             + callData.mFgCallDetails.mIsCallAcdRecordingEnabled);
                                                                     stateContext.mScreenData.setRecording(callData.mFgCallDetails.mIsCallRecording);
                                                                     stateContext.mScreenData.setRecordingAutoStart(callData.mFgCallDetails.mIsCallRecordingAutoStart);
                                                                     stateContext.mScreenData.setRecordingAcdEnable(callData.mFgCallDetails.mIsCallAcdRecordingEnabled);
                                                                     // set user own recording flag
                                                                     stateContext.mScreenData.setMyRecording(callData.mFgCallDetails.mIsMyRecording);
                                                                 }
                                                             }else if( IcaAppEvent.CALL_RECORDING_INFO == ev){
                                                                 // The info event can override the recording flag set
                                                                 // by an earlier update event: when both manual
                                                                 // recording and recording are true, the screen shows
                                                                 // recording as off.
                                                                 if(callData.mFgCallDetails != null) {
                                                                     D2Log.d(TAG, " CALL_RECORDING_INFO mIsInternal: "
                                                                             + callData.mFgCallDetails.mIsInternal
                                                                             + " mIsManualRecording:"
                                                                             + callData.mFgCallDetails.mIsManualRecording);
                                                                     stateContext.mScreenData.setInternal(callData.mFgCallDetails.mIsInternal);
                                                                     stateContext.mScreenData.setManualRecording(callData.mFgCallDetails.mIsManualRecording);
                                                                     // forceNoRecording
                                                                     stateContext.mScreenData.setForceNoRecording(callData.mFgCallDetails.mForceNoRecording);
                                                                     if(callData.mFgCallDetails.mIsManualRecording && callData.mFgCallDetails.mIsCallRecording){
                                                                         // with manual recording, recording is shown as off
                                                                         stateContext.mScreenData.setRecording(false);
                                                                     }
                                                                 }
                                                             }
                                                             else if( IcaAppEvent.CALL_ATTENDED_TRANSFERRED == ev){
                                                                                                                              // After an attended transfer the foreground
                                                                                                                              // participant shown on screen is replaced by the
                                                                                                                              // call's current default participant.
                                                                                                                              if(callData.mFgCallDetails != null) {
                                                                                                                                  D2Log.d(TAG, " CALL_ATTENDED_TRANSFERRED: "
                                                                                                                                          + callData.mFgCallDetails.getDefaultRemoteAddress());
                                                                                                                                  stateContext.mScreenData.setDefaultForegroundParticipant(callData.mFgCallDetails.getDefaultParticipant());
                                                                                                                              }
                                                                           }else if( IcaAppEvent.CALL_OUTGOING_ACCEPT == ev){
                                                                                                                                 // On acceptance of an outgoing call the participant,
                                                                                                                                 // the internal flag and the force-no-recording flag
                                                                                                                                 // are refreshed together, the same fields the info
                                                                                                                                 // event sets.
                                                                                                                                 if(callData.mFgCallDetails != null) {
                                                                                                                                     D2Log.d(TAG, " CALL_OUTGOING_ACCEPT: "
                                                                                                                                             + callData.mFgCallDetails.getDefaultRemoteAddress());
                                                                                                                                     stateContext.mScreenData.setDefaultForegroundParticipant(callData.mFgCallDetails.getDefaultParticipant());
                                                                                                                                     stateContext.mScreenData.setInternal(callData.mFgCallDetails.mIsInternal);
                                                                                                                                     stateContext.mScreenData.setForceNoRecording(callData.mFgCallDetails.mForceNoRecording);
                                                                                                                                 }
                                                                           }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Runs for every event, including audio-routing ones, so duration and direction stay
        // current whatever branch ran above.
        if (callData.getFgCallDetails() != null)
        {
            stateContext.mScreenData.setCallDurationMs(
                    callData.getFgCallDetails().getCallDurationMs());
            // The inbound flag is true only when the direction field equals 3; any other value
            // marks the call as not inbound.
            stateContext.mScreenData.setInboundCall(
                    callData.mFgCallDetails.direction == 3);
            D2Log.d(TAG, "mFgCallDetails.direction:" + callData.mFgCallDetails.direction);
        }

        // The subclass sees ScreenData already updated by the shared handling above and sets
        // stateContext.mNextState to request a transition.
        stateProcessEvent(stateContext, event);

        D2Log.d(TAG, " mNextState: " + stateContext.mNextState);
        // The transition happens before the balance and service-status updates below, so stateExit
        // and stateEnter see the registration and network flags from before this event.
        stateContext.setNextState();
        stateContext.mScreenData.setBalanceAmount(callData.getBalanceAmount());

        // Registration and network events are also handed to stateProcessEvent first; only
        // afterwards are their flags stored on ScreenData.
        if(isServiseStatusEvent(event)){
            processServiceStatusEvent(stateContext, event);
        }
    }

    /**
     * True only for the four registration and network up/down events that
     * processServiceStatusEvent handles.
     */
    private boolean isServiseStatusEvent(IcaUiFsmEvent event){
        final IcaAppEvent ev = event.getEventType();
        return (IcaAppEvent.SIP_REGISTRATION_OFF == ev
                || IcaAppEvent.SIP_REGISTRATION_ON == ev
                || IcaAppEvent.NETWORK_CONNECTION_DOWN == ev
                || IcaAppEvent.NETWORK_CONNECTION_UP == ev);
    }

    /**
     * Maps each service-status event to one ScreenData flag; any other event leaves ScreenData
     * unchanged.
     */
    private void processServiceStatusEvent(ScreenStateContext stateContext, final IcaUiFsmEvent event){
        final IcaAppEvent ev = event.getEventType();
        if( IcaAppEvent.SIP_REGISTRATION_OFF == ev){
            stateContext.mScreenData.setRegistered(false);
        }else if( IcaAppEvent.SIP_REGISTRATION_ON == ev){
            stateContext.mScreenData.setRegistered(true);
        }else if(IcaAppEvent.NETWORK_CONNECTION_DOWN == ev){
            stateContext.mScreenData.setNetworkUp(false);
        }else if(IcaAppEvent.NETWORK_CONNECTION_UP == ev){
            stateContext.mScreenData.setNetworkUp(true);
        }

    }
    /**
     * Starts the screen activity by intent action rather than by class.
     */
    protected final void createScreen(final Context context)
    {
        D2Log.d(TAG, "launch SMA");

        final Intent i = new Intent("com.talvono.gc.fairlady1.ica.ui.SCREEN_MANAGER");
        // A new task is needed because the context passed here may not be an Activity, and Android
        // refuses to start an activity from a non-Activity context without this flag.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    /**
     * Implemented by each state to react to the event and pick the next state; to stay put it can
     * leave mNextState equal to mCurState.
     */
    protected abstract void stateProcessEvent(ScreenStateContext stateContext,
            IcaUiFsmEvent event);

    /**
     * Hook run by setNextState right after this state becomes current; by default it does nothing.
     */
    protected void stateEnter(ScreenStateContext stateContext)
    {
    }

    /**
     * Hook run by setNextState just before another state replaces this one; by default it does
     * nothing.
     */
    protected void stateExit(ScreenStateContext stateContext)
    {
    }

    /**
     * Builds the in-call notification for the foreground call in two steps: resolve a ContactInfo
     * for the caller, then set the title, hold flag and duration from the screen type.
     */
    protected static final void updateStatusBarNotification(Context context, CallData callData,
            ScreenType screenType)
    {
        final CallDetails callDetails = callData.getFgCallDetails();
        // With no foreground call there is nothing to show, and an existing notification is left
        // as it is.
        if (callDetails == null)
        {
            return;
        }
        // The foreground call's default remote address, passed through replacePickupNumber, is
        // both the lookup key and the fallback display text.
        final String callerAddress = PhoneNumberUtils.replacePickupNumber(context, callDetails.getDefaultRemoteAddress());
        ContactCallInfo contactCallInfo = callDetails.callInfo;
        D2Log.d(TAG, "updateStatusBarNotification callInfo: " + callerAddress + " :" + contactCallInfo);
        ContactInfo ci = null;
        String callerId = null;
        // Directory ids from the call info take priority over an address lookup; without call info
        // the address lookup below is used with no caller id.
        if (contactCallInfo != null)
        {
            String realName;
            String alias;
            String selection;
            // The incoming case uses the caller's branch and user ids, and only the outgoing case
            // can name a group, through the callee group id.
            if (contactCallInfo.mIncoming)
            {
                realName = contactCallInfo.mCallerBranchId;
                selection = contactCallInfo.mCallerUserId;
                alias = null;
            } else
            {
                realName = contactCallInfo.mCalleeBranchId;
                selection = contactCallInfo.mCalleeUserId;
                alias = contactCallInfo.mCalleeGroupId;
            }
            final ContactInfo newInfo = new ContactInfo();
            // With a branch id, the user id is tried first, then the group alias, then the branch
            // itself; only a group or branch that is found fills the new ContactInfo.
            if (realName != null)
            {
                callerId = realName;
                EvoxAccount account = EvoxAccountDbHelper.getEvoxAccount(context, "");
                if (selection != null)
                {
                    ci = ContactDbHelper.getEvoxContactByUserId(context, selection);
                } else if (alias != null)
                {
                    GroupInfo groupInfo = EvoxGroupDbHelper.getGroupInfo(
                            context, account, alias);
                    if (groupInfo != null)
                    {
                        newInfo.mAddress = callerAddress;
                        newInfo.mDisplayName = groupInfo.name;
                        ci = newInfo;
                    }
                } else
                {
                    // Example: an outgoing call with branch id B, no user id and no group id looks
                    // up branch B and, if it is found, shows its name with the caller address.
                    BranchInfo branchInfo = EvoxBranchDbHelper.getBranchInfo(
                            context, account, realName);
                    if (branchInfo != null)
                    {
                        newInfo.mAddress = callerAddress;
                        newInfo.mDisplayName = branchInfo.name;
                        ci = newInfo;
                    }
                }
            } else
            {
                ci = newInfo;
            }
            // Addresses starting with "web_" always use the call info's display name, or an empty
            // name, in place of any directory result.
            if (callerAddress.startsWith("web_"))
            {
                if (ci == null)
                {
                    ci = newInfo;
                }
                ci.mAddress = callerAddress;
                if (!TextUtils.isEmpty(contactCallInfo.mAwcInfoDisplayName))
                {
                    ci.mDisplayName = contactCallInfo.mAwcInfoDisplayName;
                } else
                {
                    ci.mDisplayName = "";
                }
            }
        } else
        {
            callerId = null;
        }
        // Address lookup is the fallback when the call info gave no result; the branch id, if any,
        // is passed as the caller id.
        if (ci == null)
        {
            ci = ContactDbHelper.getContactInfoByAddress(context,
                    callerAddress, false, callerId);
        }
        D2Log.d(TAG, "getContactInfoByAddress: " + callerAddress + " :" + ci);
        // The last resort shows the raw address as the name, so the notification never gets a null
        // ContactInfo.
        if (ci == null)
        {
            ci = new ContactInfo();
            ci.mAddress = callerAddress;
            ci.mDisplayName = callerAddress;
        }
        StatusBarNotification notification = new StatusBarNotification(ci);
        // Incoming, dialing and transferring screens show a fixed title with zero duration; any
        // other screen type shows the live call's hold state and its running duration.
        if (ScreenType.INCOMING_CALL == screenType
                || ScreenType.INCOMING_VIDEO_CALL == screenType)
        {
            notification.setInCallTitle(
                    context.getString(R.string.card_title_incoming_call));
            notification.setInCallDuration(0);
        } else
        {
            if (ScreenType.OUTGOING_SINGLE_CALL == screenType
                    || ScreenType.OUTGOING_MULTIPLE_CALL == screenType
                    || ScreenType.OUTGOING_CONSULTATIVE_TRANSFERRING_CALL == screenType
                    || ScreenType.OUTGOING_VIDEO_CALL == screenType)
            {
                notification.setInCallTitle(
                        context.getString(R.string.card_title_dialing));
                notification.setInCallDuration(0);
            } else
            {
                if (ScreenType.TRANSFERRING_CALL == screenType
                        || ScreenType.TRANSFERRING_CALL_MULTIPLE == screenType)
                {
                    notification.setInCallTitle(
                            context.getString(R.string.card_title_transferring));
                    notification.setInCallDuration(0);
                } else
                {
                    if (callData.getFgCallDetails().isCallOnHold())
                    {
                        notification.setInCallOnHold(true);
                    } else
                    {
                        notification.setInCallOnHold(false);
                    }
                    notification.setInCallDuration(callData.getFgCallDetails().getCallDurationMs());
                }
            }
        }
        // The updater keeps its own instance per context and replaces the current in-call
        // notification with this one.
        StatusBarUpdater.getInstance(context).updateInCallNotification(notification);
    }

    /**
     * Removes a notification by the id carried in its type.
     */
    protected static final void removeStatusBarNotification(Context context,
            StatusBarNotificationType in_type)
    {
        StatusBarUpdater.getInstance(context).removeNotification(in_type.mId);
    }

    /**
     * Dialogs are not shown here; the request goes to the connector singleton, which passes it on
     * to the UI.
     */
    protected static final void showDialog(DialogData dialogData)
    {
        UiIcaServiceConnector.getInstance().onDialogShow(dialogData);
    }

    /**
     * Declaration order sets each state's mId and therefore compareTo and size(), so inserting or
     * reordering constants changes the ids.
     */
    protected static final ScreenState STATE_ACTIVE_MULTIPLE_CALL = new ActiveMultipleCall("S_ACTIVE_MULTIPLE_CALL");
    protected static final ScreenState STATE_CONSULTATIVE_CONFIRM_TRANSFER = new ConsultativeConfrimTransfer("S_CONSULTATIVE_CONFIRM_TRANSFER");
    protected static final ScreenState STATE_DIALPAD_CONSULTATIVE_CONFIRM_TRANSFER = new DialpadConsultativeConfrimTransfer("S_DIALPAD_CONSULTATIVE_CONFIRM_TRANSFER");
    protected static final ScreenState STATE_ACTIVE_SINGLE_CALL = new ActiveSingleCall("S_ACTIVE_SINGLE_CALL");
    protected static final ScreenState STATE_CALL_ENDED = new CallEnded("S_CALL_ENDED");
    protected static final ScreenState STATE_CALL_FAILED = new CallFailed("S_CALL_FAILED");
    protected static final ScreenState STATE_DIAL_PAD_MULTIPLE_CALL = new DialpadMultipleCall("S_DIAL_PAD_MULTIPLE_CALL");
    protected static final ScreenState STATE_DIAL_PAD_SINGLE_CALL = new DialpadSingleCall("S_DIAL_PAD_SINGLE_CALL");
    protected static final ScreenState STATE_HANGING_UP = new HangingUp("S_HANGING_UP");
    protected static final ScreenState STATE_IDLE = new Idle("S_IDLE");
    protected static final ScreenState STATE_INCOMING_CALL = new IncomingCall("S_INCOMING_CALL");
    protected static final ScreenState STATE_INCOMING_CALL_DECLINE = new IncomingCallDecline("S_INCOMING_CALL_DECLINE");
    protected static final ScreenState STATE_OUTGOING_MULTIPLE_CALL = new OutgoingMultipleCall("S_OUTGOING_MULTIPLE_CALL");
    protected static final ScreenState STATE_OUTGOING_SINGLE_CALL = new OutgoingSingleCall("S_OUTGOING_SINGLE_CALL");
    protected static final ScreenState STATE_OUTGOING_CONSULTATIVE_TRANSFERRING_CALL = new OutgoingConsultativeTransferCall("S_OUTGOING_CONSULTATIVE_TRANSFERRING_CALL");
    protected static final ScreenState STATE_TRANSFERRING_CALL = new TransferringCall("S_TRANSFERRING_CALL");
    protected static final ScreenState STATE_TRANSFERRING_CALL_MULTIPLE = new TransferringCallMultiple("S_TRANSFERRING_CALL_MULTIPLE");
    protected static final ScreenState STATE_ADD_CALL_DIALER_SINGLE_CALL = new AddCallDialerSingleCall("S__ADD_CALL_DIALER_SINGLE_CALL");
    protected static final ScreenState STATE_DIALER_TRANSFER_CALL_MULTIPLE = new TransferCallDialerMultipleCall("S_DIALER_TRANSFER_CALL_MULTIPLE");
    protected static final ScreenState STATE_ACTIVE_VIDEO_CALL = new ActiveVideoCall("S_ACTIVE_VIDEO_CALL");
    protected static final ScreenState STATE_MANAGE_CONFERENCE_CALL = new ManageConferenceCall("S_MANAGE_CONFERENCE_CALL");
    protected static final ScreenState STATE_THREE_WAY_CALL = new ThreeWayCall("S_THREE_WAY_CALL");
    protected static final ScreenState STATE_DIALPAD_THREE_WAY_CALL = new DialpadThreeWayCall("S_DIALPAD_THREE_WAY_CALL");
    protected static final ScreenState STATE_OUTGOING_VIDEO_CALL = new OutgoingVideoCall("S_OUTGOING_VIDEO_CALL");
    protected static final ScreenState STATE_DIAL_PAD_VIDEO_CALL = new DialpadVideoCall("STATE_DIAL_PAD_VIDEO_CALL");
    protected static final ScreenState STATE_INCOMING_VIDEO_CALL = new IncomingVideoCall("S_INCOMING_VIDEO_CALL");
    protected static final ScreenState STATE_VIDEO_CALL_FAILED = new VideoCallFailed("S_VIDEO_CALL_FAILED");

    // starts at its default 0; the states above take their ids from it and leave the count here
    private static int mNextId;

    /**
     * Mutable state of one FSM run. It is built in the idle state, fed through processEvent, and
     * its fields are read and written by the states during each event.
     */
    public static class ScreenStateContext
    {
        protected final Context mContext;
        /**
         * Only setNextState and setPushIncomingCallState change this; states request changes
         * through mNextState.
         */
        protected ScreenState mCurState;
        protected ScreenState mNextState;
        /**
         * Starts false in the constructor and is not touched by reset().
         */
        protected boolean mIsMergedCall;
        public boolean mIsHeadsetPluggedIn = false;
        /**
         * Starts true, so the activity counts as backgrounded until a UI_ACTIVITY_FOREGROUNDED
         * event arrives.
         */
        protected boolean mIsActivityBackgrounded = true;
        public ScreenData mScreenData;
        /**
         * Last call snapshot received with an event; it stays null until the first event that
         * carries call data.
         */
        public CallData mCallData;
        protected String mTransferTarget;
        protected boolean mIsEmergency;
        protected ShareData mShareData;

        /**
         * Begins idle, with current and next both idle, so the first setNextState does nothing
         * unless a state requests a change.
         */
        public ScreenStateContext(final Context context)
        {
            mContext = context;
            mCurState = ScreenState.STATE_IDLE;
            mNextState = ScreenState.STATE_IDLE;
            mScreenData = new ScreenData(ScreenType.IDLE);
            mScreenData.setUpdatesProcessed();
            mIsMergedCall = false;
            // Only the emergency flag and the transfer target are cleared; the state, screen data
            // and other flags are set above.
            reset();
        }

        /**
         * Delegates to the current state, which applies the shared updates and may switch
         * mCurState before returning.
         */
        public final void processEvent(final IcaUiFsmEvent event)
        {
            mCurState.processEvent(this, event);
        }

        /**
         * Jumps straight to the incoming-call state with the given screen data and does not call
         * stateExit or stateEnter.
         */
        public final void setPushIncomingCallState(ScreenData screenData)
        {
            this.mCurState = STATE_INCOMING_CALL;
            mNextState = STATE_INCOMING_CALL;
            mScreenData = screenData;
        }
        /**
         * True only when the context is in the incoming-call state and the screen data is marked
         * as a push incoming call.
         */
        public final boolean isPushIncomingCallState()
        {
            D2Log.d(TAG,"mCurState="+mCurState+" is push:"+mScreenData.isPushIncomingCall());
            if(mCurState == STATE_INCOMING_CALL && mScreenData.isPushIncomingCall()){
                return true;
            }else{
                return false;
            }
        }

        /**
         * Clears the push flag on the current screen data and returns false in every case,
         * whatever the state was.
         */
        public final boolean clearPushIncomingCallState()
        {
            D2Log.d(TAG,"mCurState="+mCurState+" is push:"+mScreenData.isPushIncomingCall());
            mScreenData.setPushIncomingCall(false);

            return false;
        }

        /**
         * Clears the per-call fields that a new call should not inherit.
         */
        protected final void reset()
        {
            mIsEmergency = false;
            mTransferTarget = null;
        }

        public final String toString()
        {
            return " ScreenState:" + mCurState.toString() + " ";
        }

        /**
         * Runs the hooks only when the state actually changes, so a state that keeps itself gets
         * no exit/enter pair; the new state's stateEnter sees mCurState already pointing at
         * itself.
         */
        protected final void setNextState()
        {
            if (mCurState != mNextState)
            {
                D2Log.d(TAG, "stateExit " + mCurState.mLabel + " mCallData:" + mCallData);
                mCurState.stateExit(this);
                mCurState = mNextState;
                D2Log.d(TAG, "stateEnter " + mCurState.mLabel + " mCallData:" + mCallData);
                mCurState.stateEnter(this);
            }
        }

        public final String getString(final int id)
        {
            return mContext.getString(id);
        }

        /**
         * True for every state except STATE_IDLE.
         */
        public final boolean notIdle()
        {
            return mCurState != STATE_IDLE;
        }

        /**
         * The active video state counts on its own. Any other state needs share data whose type is
         * neither ACTIVE_NO_SHARE nor IDLE.
         */
        public final boolean isVideoOrShare()
        {
            final ShareData s = mScreenData.getShareData();
            // Because && binds tighter than ||, this reads as video state OR (share present AND
            // type is a real share); for example, an active single call with share type
            // ACTIVE_NO_SHARE gives false.
            if ((mCurState == STATE_ACTIVE_VIDEO_CALL)
                    || (s != null)
                    && (s.getShareType() != ShareType.ACTIVE_NO_SHARE)
                    && (s.getShareType() != ShareType.IDLE))
            {
                return true;
            }
            return false;
        }
    }
}

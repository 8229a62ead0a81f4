/*
 * Builds the ScreenData for each call screen. Every static method creates a new ScreenData for one
 * ScreenType and copies in the foreground participants and, where given, the background
 * participants and call duration. It then sets the state of individual screen elements such as
 * END_CALL, HOLD, DIALPAD and MERGE_CALLS. Inputs come as loose participant lists and durations,
 * as one or two CallDetails, or as a CallData that bundles foreground call, background call and
 * AudioVideoDetails. The methods share only the constant MAX_SIZE and need no call order. Several
 * screens apply a sound-test rule to the first participant's address, and the multi-call screens
 * derive MERGE_CALLS from participant counts, the incoming flag and supervisor involvement.
 */
package com.talvono.ica.ui.util;

import com.talvono.csi.client.participant.Participant;
import com.talvono.ica.service.fsm.AudioVideoDetails;
import com.talvono.ica.service.fsm.CallData;
import com.talvono.ica.service.model.call.CallDetails;
import com.talvono.ica.ui.model.screen.ScreenData;
import com.talvono.ica.ui.model.types.ElementStateType;
import com.talvono.ica.ui.model.types.ScreenElementType;
import com.talvono.ica.ui.model.types.ScreenType;

import java.util.ArrayList;

/**
 * Holds only static builders and one constant, so callers use it as ScreenDataUtils.buildXxx(...)
 * and every call is independent of the others.
 */
public final class ScreenDataUtils {
    /**
     * Participant count at which a call counts as full for the merge rule in
     * buildActiveMultipleCall, buildDialpadConsultativeConfirmTransfer and
     * buildDialpadMultipleCall. Merging is disabled by this rule only when both the foreground and
     * background lists reach it. For example, 5 and 5 participants disable merging, while 5 and 4
     * do not.
     */
    private static final int MAX_SIZE = 5;

    /**
     * The private constructor means the class cannot be instantiated outside itself; every member
     * is static.
     */
    private ScreenDataUtils() {}

    ///////////////////////////////////
    // Transferring call
    ///////////////////////////////////
    public static ScreenData buildTransferringCall(ArrayList<Participant> fgCallParticipants,
                                                   AudioVideoDetails audioVideoDetails, String transferText) {
        // Builds the transfer-in-progress screen for one call. Only the foreground participants
        // are stored. DIALPAD and MUTE stay enabled but off, while END_CALL and ADD_CALL are
        // DISABLED for as long as this screen is shown. transferText is stored as the transfer
        // target.
        ScreenData screenData = new ScreenData(ScreenType.TRANSFERRING_CALL);
        screenData.setForegroundCallParticipants(fgCallParticipants);

        // Passes true as the second argument, as do the outgoing and transferring builders. The
        // active-call builders pass the call's hold flag there instead, several others pass false,
        // and some builders never call it.
        screenData.setAudioElementsEnabled(audioVideoDetails, true);
        screenData.setElementValue(ScreenElementType.DIALPAD, ElementStateType.ENABLED_OFF);

        // End/ Cancel button is disabled while transferring
        screenData.setElementValue(ScreenElementType.END_CALL, ElementStateType.DISABLED);
        screenData.setElementValue(ScreenElementType.MUTE, ElementStateType.ENABLED_OFF);

        screenData.setElementValue(ScreenElementType.ADD_CALL, ElementStateType.DISABLED);

        // Only the two transferring builders set a transfer target, so other screens leave it at
        // whatever ScreenData starts with.
        screenData.setTransferTarget(transferText);

        return screenData;
    }

    ///////////////////////////////////
    // Transferring call multiple
    ///////////////////////////////////
    public static ScreenData buildTransferringCallMultiple(ArrayList<Participant> fgCallParticipants,
                                                           ArrayList<Participant> bgCallParticipants, AudioVideoDetails audioVideoDetails, String transferText) {
        // Differs from buildTransferringCall only in its ScreenType and in also storing the
        // background call's participants. The element states are identical, so keep the two
        // builders in step when changing either.
        ScreenData screenData = new ScreenData(ScreenType.TRANSFERRING_CALL_MULTIPLE);
        screenData.setForegroundCallParticipants(fgCallParticipants);
        screenData.setBackgroundCallParticipants(bgCallParticipants);

        screenData.setAudioElementsEnabled(audioVideoDetails, true);
        screenData.setElementValue(ScreenElementType.DIALPAD, ElementStateType.ENABLED_OFF);

        // End/ Cancel button is disabled while transferring
        screenData.setElementValue(ScreenElementType.END_CALL, ElementStateType.DISABLED);
        screenData.setElementValue(ScreenElementType.MUTE, ElementStateType.ENABLED_OFF);

        screenData.setElementValue(ScreenElementType.ADD_CALL, ElementStateType.DISABLED);
        screenData.setTransferTarget(transferText);
        return screenData;
    }

    ///////////////////////////////////
    // Transfer number dialer
    ///////////////////////////////////
    public static ScreenData buildDialpadTransferCall(CallDetails fgCallDetails, AudioVideoDetails audioVideoDetails) {
        // Builds the number-entry screen for a transfer destination during a single call.
        // fgCallDetails must be non-null, since its participants and duration are read without a
        // check. TRANSFER_CALL_DIALER is ENABLED_ON and ADD_CALL_DIALER is DISABLED_OFF, the
        // reverse of buildDialerSingleCall; otherwise the two set the same element states.
        ScreenData screenData = new ScreenData(ScreenType.DIALPAD_TRANSFER_CALL);

        // False is passed here, as in the other dialer and dialpad builders.
        screenData.setAudioElementsEnabled(audioVideoDetails, false);

        // Caller info
        screenData.setElementValue(ScreenElementType.CALLER_INFO_BANNER, ElementStateType.ENABLED);
        screenData.setForegroundCallParticipants(fgCallDetails.getParticipants());
        screenData.setCallDurationMs(fgCallDetails.getCallDurationMs());

        // Screen Buttons
        screenData.setElementValue(ScreenElementType.ADD_CALL, ElementStateType.INVALID);
        screenData.setElementValue(ScreenElementType.SWAP, ElementStateType.INVALID);
        screenData.setElementValue(ScreenElementType.MERGE_CALLS, ElementStateType.INVALID);

        screenData.setElementValue(ScreenElementType.END_CALL, ElementStateType.ENABLED);
        screenData.setElementValue(ScreenElementType.ADD_CALL_DIALER, ElementStateType.DISABLED_OFF);
        screenData.setElementValue(ScreenElementType.TRANSFER_CALL_DIALER, ElementStateType.ENABLED_ON);

        // Both the in-call dialpad and the DTMF pad are INVALID while the transfer dialer is up.
        screenData.setElementValue(ScreenElementType.DIALPAD, ElementStateType.INVALID);
        screenData.setElementValue(ScreenElementType.DTMF_DIALPAD, ElementStateType.INVALID);

        screenData.setElementValue(ScreenElementType.HOLD, ElementStateType.ENABLED_OFF);
        return screenData;
    }

    ///////////////////////////////////
    // Outgoing single call screen
    ///////////////////////////////////
    public static ScreenData buildOutgoingSingleCall(ArrayList<Participant> fgCallParticipants, AudioVideoDetails audioVideoDetails) {
        // Builds the outgoing screen for one call. It is the only builder that sets SPEAKER, which
        // it sets to ENABLED_OFF. DIALPAD is ENABLED_OFF and END_CALL ENABLED whether or not this
        // is a sound-test call.
        ScreenData screenData = new ScreenData(ScreenType.OUTGOING_SINGLE_CALL);
        screenData.setForegroundCallParticipants(fgCallParticipants);

        screenData.setAudioElementsEnabled(audioVideoDetails, true);
        screenData.setElementValue(ScreenElementType.DIALPAD, ElementStateType.ENABLED_OFF);
        screenData.setElementValue(ScreenElementType.END_CALL, ElementStateType.ENABLED);
        screenData.setElementValue(ScreenElementType.SPEAKER, ElementStateType.ENABLED_OFF);

        // Sound test exception
        if (fgCallParticipants != null && fgCallParticipants.size() > 0 &&
                fgCallParticipants.get(0).getAddress().equals("*87")) {
            // Only the first participant is checked, and only when the list is non-null and
            // non-empty. With a null or empty list the else branch runs, so MUTE is ENABLED_OFF
            // and ADD_CALL ENABLED as for a normal call. When the first address equals "*87", the
            // screen is flagged as a sound test and MUTE and ADD_CALL become INVALID.
            screenData.setSoundTestCall(true);
            screenData.setElementValue(ScreenElementType.MUTE, ElementStateType.INVALID);
            screenData.setElementValue(ScreenElementType.ADD_CALL, ElementStateType.INVALID);
        } else {
            screenData.setElementValue(ScreenElementType.MUTE, ElementStateType.ENABLED_OFF);
            screenData.setElementValue(ScreenElementType.ADD_CALL, ElementStateType.ENABLED);
        }

        return screenData;
    }

    ///////////////////////////////////
    // Outgoing multiple call screen
    ///////////////////////////////////
    public static ScreenData buildOutgoingMultipleCall(ArrayList<Participant> fgCallParticipants,
                                                       ArrayList<Participant> bgCallParticipants, AudioVideoDetails audioVideoDetails) {
        // Builds the outgoing screen for a call placed while another call exists. Both participant
        // lists are stored without a null check. MERGE_CALLS and SWAP are DISABLED regardless of
        // participant counts, unlike buildActiveMultipleCall, where they can be ENABLED.
        ScreenData screenData = new ScreenData(ScreenType.OUTGOING_MULTIPLE_CALL);
        screenData.setAudioElementsEnabled(audioVideoDetails, true);
        screenData.setForegroundCallParticipants(fgCallParticipants);
        screenData.setBackgroundCallParticipants(bgCallParticipants);

        screenData.setElementValue(ScreenElementType.MERGE_CALLS, ElementStateType.DISABLED);
        screenData.setElementValue(ScreenElementType.SWAP, ElementStateType.DISABLED);
        screenData.setElementValue(ScreenElementType.END_CALL, ElementStateType.ENABLED);
        screenData.setElementValue(ScreenElementType.DIALPAD, ElementStateType.ENABLED_OFF);

        return screenData;
    }

    ///////////////////////////////////
    // Outgoing Consultative Transferring call screen
    ///////////////////////////////////
    public static ScreenData buildOutgoingConsultativeTransferringCall(ArrayList<Participant> fgCallParticipants,
                                                                       ArrayList<Participant> bgCallParticipants, AudioVideoDetails audioVideoDetails) {
        // Sets the same inputs and element states as buildOutgoingMultipleCall; only the
        // ScreenType differs, so a change to one usually belongs in both.
        ScreenData screenData = new ScreenData(ScreenType.OUTGOING_CONSULTATIVE_TRANSFERRING_CALL);
        screenData.setAudioElementsEnabled(audioVideoDetails, true);
        screenData.setForegroundCallParticipants(fgCallParticipants);
        screenData.setBackgroundCallParticipants(bgCallParticipants);

        screenData.setElementValue(ScreenElementType.MERGE_CALLS, ElementStateType.DISABLED);
        screenData.setElementValue(ScreenElementType.SWAP, ElementStateType.DISABLED);
        screenData.setElementValue(ScreenElementType.END_CALL, ElementStateType.ENABLED);
        screenData.setElementValue(ScreenElementType.DIALPAD, ElementStateType.ENABLED_OFF);

        return screenData;
    }

    ///////////////////////////////////
    // Outgoing Video Call screen
    ///////////////////////////////////
    public static ScreenData buildOutgoingVideoCall(ArrayList<Participant> fgCallParticipants, ArrayList<Participant> bgCallParticipants,
                                                    AudioVideoDetails audioVideoDetails) {
        // Builds the outgoing video screen; END_CALL, LOCAL_VIDEO and VIDEO_INFO are enabled and
        // the audio elements get true.
        ScreenData screenData = new ScreenData(ScreenType.OUTGOING_VIDEO_CALL);
        screenData.setForegroundCallParticipants(fgCallParticipants);

        // Background participants are stored only when non-null, so for a lone video call the
        // background list keeps the value ScreenData starts with.
        if (bgCallParticipants != null) {
            screenData.setBackgroundCallParticipants(bgCallParticipants);
        }

        screenData.setAudioElementsEnabled(audioVideoDetails, true);
        screenData.setElementValue(ScreenElementType.END_CALL, ElementStateType.ENABLED);
        screenData.setElementValue(ScreenElementType.LOCAL_VIDEO, ElementStateType.ENABLED);
        screenData.setElementValue(ScreenElementType.VIDEO_INFO, ElementStateType.ENABLED);
        return screenData;
    }

    ///////////////////////////////////
    // Incoming single call screen
    ///////////////////////////////////
    public static ScreenData buildIncomingCall(ArrayList<Participant> fgCallParticipants, CallDetails callDetails) {
        // Builds the incoming-call screen. Background participants come from callDetails when one
        // is given; a null callDetails leaves them unset. END_CALL is the only element given a
        // state, and setAudioElementsEnabled is not called.
        ScreenData screenData = new ScreenData(ScreenType.INCOMING_CALL);
        screenData.setForegroundCallParticipants(fgCallParticipants);
        if (callDetails != null) {
            screenData.setBackgroundCallParticipants(callDetails.getParticipants());
        }

        screenData.setElementValue(ScreenElementType.END_CALL, ElementStateType.ENABLED);
        return screenData;
    }

    ///////////////////////////////////
    // Connecting call screen
    ///////////////////////////////////
    public static ScreenData buildConnectingCall(ArrayList<Participant> fgCallParticipants, CallDetails callDetails) {
        // Built exactly like buildIncomingCall, with CONNECTING_CALL as the only difference.
        ScreenData screenData = new ScreenData(ScreenType.CONNECTING_CALL);
        screenData.setForegroundCallParticipants(fgCallParticipants);
        if (callDetails != null) {
            screenData.setBackgroundCallParticipants(callDetails.getParticipants());
        }

        screenData.setElementValue(ScreenElementType.END_CALL, ElementStateType.ENABLED);
        return screenData;
    }

    ///////////////////////////////////
    // Incoming video call screen
    ///////////////////////////////////
    public static ScreenData buildIncomingVideoCall(ArrayList<Participant> fgCallParticipants, ArrayList<Participant> bgCallParticipants) {
        // Builds the incoming video screen. The background list is null-guarded as in
        // buildOutgoingVideoCall. Only LOCAL_VIDEO is set; unlike buildIncomingCall, END_CALL gets
        // no state here.
        ScreenData screenData = new ScreenData(ScreenType.INCOMING_VIDEO_CALL);
        screenData.setForegroundCallParticipants(fgCallParticipants);

        if (bgCallParticipants != null) {
            screenData.setBackgroundCallParticipants(bgCallParticipants);
        }
        screenData.setElementValue(ScreenElementType.LOCAL_VIDEO, ElementStateType.ENABLED);
        return screenData;
    }

    ///////////////////////////////////
    // Active Single call screen
    ///////////////////////////////////
    public static ScreenData buildActiveSingleCall(CallDetails callDetails, AudioVideoDetails audioVideoDetails) {
        // Builds the active single-call screen. With a null callDetails it returns a ScreenData
        // carrying only its ScreenType, with no participants, duration, element states or audio
        // setting. Every other path reads participants, the hold flag and the duration from
        // callDetails.
        ScreenData screenData = new ScreenData(ScreenType.ACTIVE_SINGLE_CALL);
        if (callDetails == null) {
            return screenData;
        }

        ArrayList<Participant> participants = callDetails.getParticipants();
        // The hold flag is read once. It drives both the DIALPAD, HOLD and TRANSFER states in the
        // normal branch and the second argument to setAudioElementsEnabled at the end.
        boolean isOnHold = callDetails.isCallOnHold();

        screenData.setForegroundCallParticipants(participants);
        screenData.setCallDurationMs(callDetails.getCallDurationMs());

        screenData.setElementValue(ScreenElementType.SWAP, ElementStateType.INVALID);
        screenData.setElementValue(ScreenElementType.MERGE_CALLS, ElementStateType.INVALID);
        screenData.setElementValue(ScreenElementType.END_CALL, ElementStateType.ENABLED);

        // Sound test exception
        if (participants != null && !participants.isEmpty() && participants.get(0).getAddress().equals("*87")) {
            // This sound-test branch flags the screen and marks ADD_CALL, DIALPAD, HOLD and
            // TRANSFER INVALID, ignoring the hold flag for these elements. The same null and empty
            // guard as in buildOutgoingSingleCall applies to the participant list.
            screenData.setSoundTestCall(true);
            screenData.setElementValue(ScreenElementType.ADD_CALL, ElementStateType.INVALID);
            screenData.setElementValue(ScreenElementType.DIALPAD, ElementStateType.INVALID);
            screenData.setElementValue(ScreenElementType.ADD_CALL, ElementStateType.INVALID);
            screenData.setElementValue(ScreenElementType.HOLD, ElementStateType.INVALID);
            screenData.setElementValue(ScreenElementType.TRANSFER, ElementStateType.INVALID);

        } else {
            screenData.setElementValue(ScreenElementType.ADD_CALL, ElementStateType.ENABLED);

            // For a held call, DIALPAD and TRANSFER become DISABLED_OFF and HOLD becomes
            // ENABLED_ON. For a call not on hold, all three are ENABLED_OFF. ADD_CALL is ENABLED
            // in both cases.
            if (isOnHold) {
                screenData.setElementValue(ScreenElementType.DIALPAD, ElementStateType.DISABLED_OFF);
                screenData.setElementValue(ScreenElementType.HOLD, ElementStateType.ENABLED_ON);
                screenData.setElementValue(ScreenElementType.TRANSFER, ElementStateType.DISABLED_OFF);
            } else {
                screenData.setElementValue(ScreenElementType.DIALPAD, ElementStateType.ENABLED_OFF);
                screenData.setElementValue(ScreenElementType.HOLD, ElementStateType.ENABLED_OFF);
                screenData.setElementValue(ScreenElementType.TRANSFER, ElementStateType.ENABLED_OFF);
            }
        }
        // Runs after the branch on both the sound-test and normal paths, so the hold flag reaches
        // the audio elements even for a sound-test call.
        screenData.setAudioElementsEnabled(audioVideoDetails, isOnHold);
        return screenData;
    }

    ///////////////////////////////////
    // Three way Calling
    ///////////////////////////////////
    public static ScreenData buildThreeWayCall(CallDetails callDetails, AudioVideoDetails audioVideoDetails) {
        // Builds the three-way call screen; callDetails must be non-null. Unlike
        // buildActiveSingleCall, HOLD is always ENABLED_OFF whatever isCallOnHold() returns, and
        // the hold flag only reaches setAudioElementsEnabled. ADD_CALL, MERGE_CALLS and TRANSFER
        // are INVALID.
        ScreenData screenData = new ScreenData(ScreenType.THREE_WAY_CALL);

        screenData.setAudioElementsEnabled(audioVideoDetails, callDetails.isCallOnHold());
        screenData.setForegroundCallParticipants(callDetails.getParticipants());
        screenData.setCallDurationMs(callDetails.getCallDurationMs());
        screenData.setElementValue(ScreenElementType.ADD_CALL, ElementStateType.INVALID);
        screenData.setElementValue(ScreenElementType.MERGE_CALLS, ElementStateType.INVALID);
        screenData.setElementValue(ScreenElementType.TRANSFER, ElementStateType.INVALID);
        screenData.setElementValue(ScreenElementType.HOLD, ElementStateType.ENABLED_OFF);
        screenData.setElementValue(ScreenElementType.DIALPAD, ElementStateType.ENABLED_OFF);
        screenData.setElementValue(ScreenElementType.END_CALL, ElementStateType.ENABLED);

        return screenData;
    }

    ///////////////////////////////////
    // Dialpad Three way Calling
    ///////////////////////////////////
    public static ScreenData buildDialpadThreeWayCall(CallDetails callDetails, AudioVideoDetails audioVideoDetails) {
        // Builds the dialpad version of the three-way screen from the same inputs as
        // buildThreeWayCall. Here HOLD becomes INVALID, DIALPAD switches to ENABLED_ON and
        // DTMF_DIALPAD is enabled. The hold flag again goes only to the audio elements.
        ScreenData screenData = new ScreenData(ScreenType.DIALPAD_THREE_WAY_CALL);

        screenData.setAudioElementsEnabled(audioVideoDetails, callDetails.isCallOnHold());
        screenData.setForegroundCallParticipants(callDetails.getParticipants());
        screenData.setCallDurationMs(callDetails.getCallDurationMs());

        screenData.setElementValue(ScreenElementType.ADD_CALL, ElementStateType.INVALID);
        screenData.setElementValue(ScreenElementType.MERGE_CALLS, ElementStateType.INVALID);
        screenData.setElementValue(ScreenElementType.TRANSFER, ElementStateType.INVALID);
        screenData.setElementValue(ScreenElementType.HOLD, ElementStateType.INVALID);
        screenData.setElementValue(ScreenElementType.DIALPAD, ElementStateType.ENABLED_ON);
        screenData.setElementValue(ScreenElementType.DTMF_DIALPAD, ElementStateType.ENABLED);
        screenData.setElementValue(ScreenElementType.END_CALL, ElementStateType.ENABLED);

        return screenData;
    }

    ///////////////////////////////////
    // Multiple call
    ///////////////////////////////////
    public static ScreenData buildActiveMultipleCall(CallData data) {
        // Builds the screen for two simultaneous calls. data and both of its CallDetails must be
        // non-null, because their participants and the foreground duration are read here without
        // checks. The duration shown is the foreground call's.
        ArrayList<Participant> fgCallParticipants = data.getFgCallDetails().getParticipants();
        ArrayList<Participant> bgCallParticipants = data.getBgCallDetails().getParticipants();
        int durationMs = data.getFgCallDetails().getCallDurationMs();

        // Merging is blocked while a supervisor is involved in either call
        boolean isSupervisorInvolved = false;
        // True when either call has mIsSupervisorInvolved set. The same computation appears in the
        // consultative-confirm and dialpad multiple-call builders and feeds only the MERGE_CALLS
        // decision.
        if ((data.getFgCallDetails() != null && data.getFgCallDetails().mIsSupervisorInvolved)
                || (data.getBgCallDetails() != null && data.getBgCallDetails().mIsSupervisorInvolved)) {
            isSupervisorInvolved = true;
        }

        AudioVideoDetails avd = data.getAudioVideoDetails();
        ScreenData screenData = new ScreenData(ScreenType.ACTIVE_MULTIPLE_CALL);

        // Audio elements get false whatever the hold state of either call.
        screenData.setAudioElementsEnabled(avd, false);
        screenData.setForegroundCallParticipants(fgCallParticipants);
        screenData.setBackgroundCallParticipants(bgCallParticipants);
        screenData.setCallDurationMs(durationMs);

        screenData.setElementValue(ScreenElementType.ADD_CALL, ElementStateType.INVALID);
        screenData.setElementValue(ScreenElementType.SWAP, ElementStateType.ENABLED);
        screenData.setElementValue(ScreenElementType.HOLD, ElementStateType.INVALID);

        // Merge Calls is disabled once both sides have reached MAX_SIZE participants
        if (screenData.getBackgroundCallParticipants().size() >= MAX_SIZE
                && screenData.getForegroundCallParticipants().size() >= MAX_SIZE) {
            // The checks run in order and the first match wins, but every match gives DISABLED.
            // MERGE_CALLS is therefore ENABLED only when no condition holds: the two sides are not
            // both at MAX_SIZE or more, the foreground call is not incoming, and no supervisor is
            // involved. For example, 5 foreground and 2 background participants on an outgoing
            // call with no supervisor give ENABLED, while 5 and 5 give DISABLED. The incoming
            // check exists only in this builder.
            screenData.setElementValue(ScreenElementType.MERGE_CALLS, ElementStateType.DISABLED);
        } else if (data.getFgCallDetails().isCallIncoming()) {
            screenData.setElementValue(ScreenElementType.MERGE_CALLS, ElementStateType.DISABLED);
        } else if (isSupervisorInvolved) {
            screenData.setElementValue(ScreenElementType.MERGE_CALLS, ElementStateType.DISABLED);
        } else {
            screenData.setElementValue(ScreenElementType.MERGE_CALLS, ElementStateType.ENABLED);
        }
        screenData.setElementValue(ScreenElementType.END_CALL, ElementStateType.ENABLED);

        screenData.setElementValue(ScreenElementType.DIALPAD, ElementStateType.ENABLED_OFF);
        // TRANSFER is INVALID on this screen, whereas buildConsultativeConfirmTransfer sets it to
        // ENABLED_ON.
        screenData.setElementValue(ScreenElementType.TRANSFER, ElementStateType.INVALID);

        return screenData;
    }

    ///////////////////////////////////
    // Consultative transfer
    ///////////////////////////////////
    public static ScreenData buildConsultativeConfirmTransfer(CallData data) {
        // Builds the screen for confirming a consultative transfer, with the same non-null
        // preconditions on data and both CallDetails as buildActiveMultipleCall. SWAP is INVALID
        // here, and this is the only builder that sets TRANSFER to ENABLED_ON.
        ArrayList<Participant> fgCallParticipants = data.getFgCallDetails().getParticipants();
        int durationMs = data.getFgCallDetails().getCallDurationMs();

        ArrayList<Participant> bgCallParticipants = data.getBgCallDetails().getParticipants();

        AudioVideoDetails avd = data.getAudioVideoDetails();

        // Merging is blocked while a supervisor is involved in either call
        boolean isSupervisorInvolved = false;
        if ((data.getFgCallDetails() != null && data.getFgCallDetails().mIsSupervisorInvolved)
                || (data.getBgCallDetails() != null && data.getBgCallDetails().mIsSupervisorInvolved)) {
            isSupervisorInvolved = true;
        }

        ScreenData screenData = new ScreenData(ScreenType.CONSULTATIVE_CONFIRM_TRANSFER);

        screenData.setAudioElementsEnabled(avd, false);
        screenData.setForegroundCallParticipants(fgCallParticipants);
        screenData.setBackgroundCallParticipants(bgCallParticipants);
        screenData.setCallDurationMs(durationMs);

        screenData.setElementValue(ScreenElementType.ADD_CALL, ElementStateType.INVALID);
        screenData.setElementValue(ScreenElementType.SWAP, ElementStateType.INVALID);
        screenData.setElementValue(ScreenElementType.HOLD, ElementStateType.INVALID);

        // MERGE_CALLS depends only on supervisor involvement on this screen, with no MAX_SIZE or
        // incoming-call check. Five or more participants on each side still give ENABLED when no
        // supervisor is involved.
        if (isSupervisorInvolved) {
            screenData.setElementValue(ScreenElementType.MERGE_CALLS, ElementStateType.DISABLED);
        } else {
            screenData.setElementValue(ScreenElementType.MERGE_CALLS, ElementStateType.ENABLED);
        }
        screenData.setElementValue(ScreenElementType.END_CALL, ElementStateType.ENABLED);

        screenData.setElementValue(ScreenElementType.DIALPAD, ElementStateType.ENABLED_OFF);
        screenData.setElementValue(ScreenElementType.TRANSFER, ElementStateType.ENABLED_ON);

        return screenData;
    }

    ///////////////////////////////////
    // Dialpad Consultative transfer
    ///////////////////////////////////
    public static ScreenData buildDialpadConsultativeConfirmTransfer(CallData data) {
        // Builds the dialpad version of the consultative-confirm screen. Its element states match
        // buildDialpadMultipleCall rather than buildConsultativeConfirmTransfer: SWAP is ENABLED,
        // MERGE_CALLS uses the size and supervisor rules, and TRANSFER is not set. The
        // AudioVideoDetails are read from the mAudioVideoDetails field of data.
        ArrayList<Participant> fgCallParticipants = data.getFgCallDetails().getParticipants();
        int durationMs = data.getFgCallDetails().getCallDurationMs();

        ArrayList<Participant> bgCallParticipants = data.getBgCallDetails().getParticipants();

        AudioVideoDetails avd = data.mAudioVideoDetails;

        // Merging is blocked while a supervisor is involved in either call
        boolean isSupervisorInvolved = false;
        if ((data.getFgCallDetails() != null && data.getFgCallDetails().mIsSupervisorInvolved)
                || (data.getBgCallDetails() != null && data.getBgCallDetails().mIsSupervisorInvolved)) {
            isSupervisorInvolved = true;
        }

        ScreenData screenData = new ScreenData(ScreenType.DIALPAD_CONSULTATIVE_CONFIRM_TRANSFER);

        screenData.setAudioElementsEnabled(avd, false);
        screenData.setForegroundCallParticipants(fgCallParticipants);
        screenData.setBackgroundCallParticipants(bgCallParticipants);
        screenData.setCallDurationMs(durationMs);

        screenData.setElementValue(ScreenElementType.ADD_CALL, ElementStateType.INVALID);
        screenData.setElementValue(ScreenElementType.SWAP, ElementStateType.ENABLED);
        screenData.setElementValue(ScreenElementType.HOLD, ElementStateType.INVALID);

        // Merge Calls is disabled once both sides have reached MAX_SIZE participants
        if (screenData.getBackgroundCallParticipants().size() >= MAX_SIZE
                && screenData.getForegroundCallParticipants().size() >= MAX_SIZE) {
            // Both sides must reach MAX_SIZE for the size rule to disable merging. For example, 6
            // and 5 participants disable it, while 6 and 4 fall through to the supervisor check.
            screenData.setElementValue(ScreenElementType.MERGE_CALLS, ElementStateType.DISABLED);
        } else if (isSupervisorInvolved) {
            screenData.setElementValue(ScreenElementType.MERGE_CALLS, ElementStateType.DISABLED);
        } else {
            screenData.setElementValue(ScreenElementType.MERGE_CALLS, ElementStateType.ENABLED);
        }
        screenData.setElementValue(ScreenElementType.END_CALL, ElementStateType.ENABLED);

        // Both dialer toggles are DISABLED_OFF while the DTMF dialpad is open, so neither add-call
        // nor transfer entry is offered from this screen.
        screenData.setElementValue(ScreenElementType.ADD_CALL_DIALER, ElementStateType.DISABLED_OFF);
        screenData.setElementValue(ScreenElementType.TRANSFER_CALL_DIALER, ElementStateType.DISABLED_OFF);
        screenData.setElementValue(ScreenElementType.DIALPAD, ElementStateType.ENABLED_ON);
        screenData.setElementValue(ScreenElementType.DTMF_DIALPAD, ElementStateType.ENABLED);

        return screenData;
    }

    ///////////////////////////////////
    // Active video call
    ///////////////////////////////////
    public static ScreenData buildActiveVideoCall(CallDetails callDetails, AudioVideoDetails audioVideoDetails) {
        // Builds the active video-call screen; callDetails must be non-null. DIALPAD and HOLD
        // follow the hold flag exactly as in the normal branch of buildActiveSingleCall, but there
        // is no sound-test check and TRANSFER and ADD_CALL are not set.
        ScreenData screenData = new ScreenData(ScreenType.ACTIVE_VIDEO_CALL);

        boolean isOnHold = callDetails.isCallOnHold();
        screenData.setAudioElementsEnabled(audioVideoDetails, isOnHold);

        if (isOnHold) {
            screenData.setElementValue(ScreenElementType.DIALPAD, ElementStateType.DISABLED_OFF);
            screenData.setElementValue(ScreenElementType.HOLD, ElementStateType.ENABLED_ON);
        } else {
            screenData.setElementValue(ScreenElementType.DIALPAD, ElementStateType.ENABLED_OFF);
            screenData.setElementValue(ScreenElementType.HOLD, ElementStateType.ENABLED_OFF);
        }

        // VIDEO_CALL_OPTIONS is INVALID here, whereas buildDialpadVideoCall enables it.
        // LOCAL_VIDEO_PREVIEW is enabled on both screens.
        screenData.setElementValue(ScreenElementType.VIDEO_CALL_OPTIONS, ElementStateType.INVALID);
        screenData.setElementValue(ScreenElementType.VIDEO_INFO, ElementStateType.ENABLED);
        screenData.setElementValue(ScreenElementType.LOCAL_VIDEO_PREVIEW, ElementStateType.ENABLED);

        screenData.setForegroundCallParticipants(callDetails.getParticipants());
        screenData.setCallDurationMs(callDetails.getCallDurationMs());

        screenData.setElementValue(ScreenElementType.END_CALL, ElementStateType.ENABLED);
        return screenData;
    }

    ///////////////////////////////////
    // Dialpad single call
    ///////////////////////////////////
    public static ScreenData buildDialpadSingleCall(CallDetails callDetails, AudioVideoDetails audioVideoDetails) {
        // Builds the dialpad screen over one call; callDetails must be non-null. DIALPAD is
        // ENABLED_ON and DTMF_DIALPAD enabled, and audio elements get false.
        ScreenData screenData = new ScreenData(ScreenType.DIALPAD_SINGLE_CALL);
        ArrayList<Participant> participants = callDetails.getParticipants();

        screenData.setAudioElementsEnabled(audioVideoDetails, false);
        screenData.setForegroundCallParticipants(participants);
        screenData.setCallDurationMs(callDetails.getCallDurationMs());

        screenData.setElementValue(ScreenElementType.SWAP, ElementStateType.INVALID);
        screenData.setElementValue(ScreenElementType.MERGE_CALLS, ElementStateType.INVALID);
        screenData.setElementValue(ScreenElementType.END_CALL, ElementStateType.ENABLED);
        screenData.setElementValue(ScreenElementType.DIALPAD, ElementStateType.ENABLED_ON);
        screenData.setElementValue(ScreenElementType.DTMF_DIALPAD, ElementStateType.ENABLED);

        // Sound test exception
        if (participants != null && !participants.isEmpty() && participants.get(0).getAddress().equals("*87")) {
            // Here the sound-test match only sets the flag. Unlike buildActiveSingleCall, it
            // changes no element state, so the DTMF pad stays enabled for a "*87" call.
            screenData.setSoundTestCall(true);
        }

        return screenData;
    }

    ///////////////////////////////////
    // Dialpad Multiple call
    ///////////////////////////////////
    public static ScreenData buildDialpadMultipleCall(CallData data) {
        // Sets the same element states as buildDialpadConsultativeConfirmTransfer, including the
        // MAX_SIZE and supervisor merge rules; only the ScreenType differs.
        ArrayList<Participant> fgCallParticipants = data.getFgCallDetails().getParticipants();
        // The foreground call's duration is read from its mCallDurationMs field directly.
        int durationMs = data.getFgCallDetails().mCallDurationMs;

        ArrayList<Participant> bgCallParticipants = data.getBgCallDetails().getParticipants();

        AudioVideoDetails avd = data.getAudioVideoDetails();

        // Merging is blocked while a supervisor is involved in either call
        boolean isSupervisorInvolved = false;
        if ((data.getFgCallDetails() != null && data.getFgCallDetails().mIsSupervisorInvolved)
                || (data.getBgCallDetails() != null && data.getBgCallDetails().mIsSupervisorInvolved)) {
            isSupervisorInvolved = true;
        }

        ScreenData screenData = new ScreenData(ScreenType.DIALPAD_MULTIPLE_CALL);

        screenData.setAudioElementsEnabled(avd, false);
        screenData.setForegroundCallParticipants(fgCallParticipants);
        screenData.setBackgroundCallParticipants(bgCallParticipants);
        screenData.setCallDurationMs(durationMs);

        screenData.setElementValue(ScreenElementType.ADD_CALL, ElementStateType.INVALID);
        screenData.setElementValue(ScreenElementType.SWAP, ElementStateType.ENABLED);
        screenData.setElementValue(ScreenElementType.HOLD, ElementStateType.INVALID);

        // Merge Calls is disabled once both sides have reached MAX_SIZE participants
        if (screenData.getBackgroundCallParticipants().size() >= MAX_SIZE
                && screenData.getForegroundCallParticipants().size() >= MAX_SIZE) {
            // A supervisor on either call disables merging even when both sides are below
            // MAX_SIZE, for example 2 and 1 participants.
            screenData.setElementValue(ScreenElementType.MERGE_CALLS, ElementStateType.DISABLED);
        } else if (isSupervisorInvolved) {
            screenData.setElementValue(ScreenElementType.MERGE_CALLS, ElementStateType.DISABLED);
        } else {
            screenData.setElementValue(ScreenElementType.MERGE_CALLS, ElementStateType.ENABLED);
        }
        screenData.setElementValue(ScreenElementType.END_CALL, ElementStateType.ENABLED);

        screenData.setElementValue(ScreenElementType.ADD_CALL_DIALER, ElementStateType.DISABLED_OFF);
        screenData.setElementValue(ScreenElementType.TRANSFER_CALL_DIALER, ElementStateType.DISABLED_OFF);
        screenData.setElementValue(ScreenElementType.DIALPAD, ElementStateType.ENABLED_ON);
        screenData.setElementValue(ScreenElementType.DTMF_DIALPAD, ElementStateType.ENABLED);

        return screenData;
    }

    ///////////////////////////////////
    // Number dialer
    ///////////////////////////////////
    public static ScreenData buildDialerSingleCall(CallDetails callDetails, AudioVideoDetails audioVideoDetails) {
        // Builds the number-entry screen for adding a call during a single call; callDetails must
        // be non-null. ADD_CALL_DIALER is ENABLED_ON and TRANSFER_CALL_DIALER is DISABLED_OFF.
        // HOLD stays ENABLED_OFF, so the existing call can still be held from this screen.
        ScreenData screenData = new ScreenData(ScreenType.DIALER_SINGLE_CALL);

        screenData.setAudioElementsEnabled(audioVideoDetails, false);

        // Caller info
        screenData.setElementValue(ScreenElementType.CALLER_INFO_BANNER, ElementStateType.ENABLED);
        screenData.setForegroundCallParticipants(callDetails.getParticipants());
        screenData.setCallDurationMs(callDetails.getCallDurationMs());

        // Screen Button
        screenData.setElementValue(ScreenElementType.ADD_CALL, ElementStateType.INVALID);
        screenData.setElementValue(ScreenElementType.SWAP, ElementStateType.INVALID);
        screenData.setElementValue(ScreenElementType.MERGE_CALLS, ElementStateType.INVALID);

        screenData.setElementValue(ScreenElementType.END_CALL, ElementStateType.ENABLED);
        screenData.setElementValue(ScreenElementType.ADD_CALL_DIALER, ElementStateType.ENABLED_ON);
        screenData.setElementValue(ScreenElementType.TRANSFER_CALL_DIALER, ElementStateType.DISABLED_OFF);

        screenData.setElementValue(ScreenElementType.DIALPAD, ElementStateType.INVALID);
        screenData.setElementValue(ScreenElementType.DTMF_DIALPAD, ElementStateType.INVALID);

        screenData.setElementValue(ScreenElementType.HOLD, ElementStateType.ENABLED_OFF);

        return screenData;
    }

    ///////////////////////////////////
    // Transfer call dialer, multiple call
    ///////////////////////////////////
    public static ScreenData buildTransferCallDialerMultipleCall(ArrayList<Participant> fgCallParticipants,
                                                                 int durationMs, ArrayList<Participant> bgCallParticipants, AudioVideoDetails audioVideoDetails) {
        // Builds the transfer dialer shown while two calls exist. The caller passes both
        // participant lists and the duration directly, so which call's duration is shown is
        // decided by the caller. SWAP stays ENABLED while MERGE_CALLS, HOLD, DIALPAD and
        // DTMF_DIALPAD are INVALID. TRANSFER_CALL_DIALER is ENABLED_ON and ADD_CALL_DIALER is not
        // set.
        ScreenData screenData = new ScreenData(ScreenType.DIALER_TRANSFER_CALL_MULTPLE);

        screenData.setAudioElementsEnabled(audioVideoDetails, false);

        // fgCall participants
        screenData.setForegroundCallParticipants(fgCallParticipants);

        // bgCall participants
        screenData.setBackgroundCallParticipants(bgCallParticipants);
        screenData.setCallDurationMs(durationMs);

        // Screen Button
        screenData.setElementValue(ScreenElementType.ADD_CALL, ElementStateType.INVALID);
        screenData.setElementValue(ScreenElementType.SWAP, ElementStateType.ENABLED);
        screenData.setElementValue(ScreenElementType.MERGE_CALLS, ElementStateType.INVALID);

        screenData.setElementValue(ScreenElementType.END_CALL, ElementStateType.ENABLED);
        screenData.setElementValue(ScreenElementType.TRANSFER_CALL_DIALER, ElementStateType.ENABLED_ON);

        screenData.setElementValue(ScreenElementType.DIALPAD, ElementStateType.INVALID);
        screenData.setElementValue(ScreenElementType.DTMF_DIALPAD, ElementStateType.INVALID);

        screenData.setElementValue(ScreenElementType.HOLD, ElementStateType.INVALID);

        return screenData;
    }

    ///////////////////////////////////
    // Dialpad Video call
    ///////////////////////////////////
    public static ScreenData buildDialpadVideoCall(CallDetails fgCallDetails, CallDetails bgCallDetails,
                                                   AudioVideoDetails audioVideoDetails) {
        // Builds the dialpad screen over a video call. fgCallDetails must be non-null, while
        // bgCallDetails may be null. The duration is set from the foreground call first and then
        // set again in the branch below.
        ScreenData screenData = new ScreenData(ScreenType.DIALPAD_VIDEO_CALL);

        screenData.setAudioElementsEnabled(audioVideoDetails, false);
        screenData.setForegroundCallParticipants(fgCallDetails.getParticipants());
        screenData.setCallDurationMs(fgCallDetails.getCallDurationMs());

        // With a background call, the second duration passed is the background call's. For
        // example, a 120000 ms foreground call and a 30000 ms background call pass 30000 last.
        // That branch also enables SWAP and leaves HOLD unset. Without a background call, the
        // foreground duration is passed a second time, HOLD becomes ENABLED_OFF and SWAP stays
        // unset.
        if (bgCallDetails != null) {
            // bgCall participants
            screenData.setBackgroundCallParticipants(bgCallDetails.getParticipants());
            screenData.setCallDurationMs(bgCallDetails.getCallDurationMs());
            screenData.setElementValue(ScreenElementType.SWAP, ElementStateType.ENABLED);
        } else {
            screenData.setCallDurationMs(fgCallDetails.getCallDurationMs());
            screenData.setElementValue(ScreenElementType.HOLD, ElementStateType.ENABLED_OFF);
        }

        screenData.setElementValue(ScreenElementType.VIDEO_INFO, ElementStateType.ENABLED);
        screenData.setElementValue(ScreenElementType.END_CALL, ElementStateType.ENABLED);
        screenData.setElementValue(ScreenElementType.DIALPAD, ElementStateType.ENABLED_ON);
        screenData.setElementValue(ScreenElementType.DTMF_DIALPAD, ElementStateType.ENABLED);
        screenData.setElementValue(ScreenElementType.VIDEO_CALL_OPTIONS, ElementStateType.ENABLED);
        screenData.setElementValue(ScreenElementType.LOCAL_VIDEO_PREVIEW, ElementStateType.ENABLED);

        return screenData;
    }


    ///////////////////////////////////
    // Manage conference Single call
    ///////////////////////////////////
    public static ScreenData buildManageConfSingleCall(int durationMs, ArrayList<Participant> fgCallParticipants,
                                                       boolean isOnHold, AudioVideoDetails audioVideoDetails) {
        // Builds the manage-conference screen for one call, taking the hold state as a boolean. It
        // uses separate HOLD and RESUME elements and is the only builder that sets RESUME. A held
        // call gets HOLD INVALID, RESUME ENABLED and DIALPAD DISABLED_OFF. A call not on hold gets
        // HOLD ENABLED, RESUME INVALID and DIALPAD ENABLED_ON.
        ScreenData screenData = new ScreenData(ScreenType.MANAGE_CONFERENCE_SINGLE_CALL);

        screenData.setAudioElementsEnabled(audioVideoDetails, isOnHold);

        screenData.setForegroundCallParticipants(fgCallParticipants);
        screenData.setCallDurationMs(durationMs);

        if (isOnHold) {
            screenData.setElementValue(ScreenElementType.HOLD, ElementStateType.INVALID);
            screenData.setElementValue(ScreenElementType.RESUME, ElementStateType.ENABLED);
            screenData.setElementValue(ScreenElementType.DIALPAD, ElementStateType.DISABLED_OFF);
        } else {
            screenData.setElementValue(ScreenElementType.HOLD, ElementStateType.ENABLED);
            screenData.setElementValue(ScreenElementType.RESUME, ElementStateType.INVALID);
            screenData.setElementValue(ScreenElementType.DIALPAD, ElementStateType.ENABLED_ON);
        }

        // MANAGE_CONFERENCE is ENABLED only on this screen, while buildManageConfMultipleCall
        // marks it INVALID.
        screenData.setElementValue(ScreenElementType.MANAGE_CONFERENCE, ElementStateType.ENABLED);
        screenData.setElementValue(ScreenElementType.ADD_CALL, ElementStateType.ENABLED);
        screenData.setElementValue(ScreenElementType.END_CALL, ElementStateType.ENABLED);

        return screenData;
    }

    ///////////////////////////////////
    // Manage conference Multiple call
    ///////////////////////////////////
    public static ScreenData buildManageConfMultipleCall(ArrayList<Participant> fgCallParticipants, int durationMs,
                                                         ArrayList<Participant> bgCallParticipants, AudioVideoDetails audioVideoDetails) {
        // Builds the manage-conference screen while a second call exists. The background list is
        // stored only when non-null, and audio elements get false.
        ScreenData screenData = new ScreenData(ScreenType.MANAGE_CONFERENCE_MULTIPLE_CALL);

        screenData.setAudioElementsEnabled(audioVideoDetails, false);

        // fgCall participants
        screenData.setForegroundCallParticipants(fgCallParticipants);

        // bgCall participants
        if (bgCallParticipants != null) {
            screenData.setBackgroundCallParticipants(bgCallParticipants);
        }

        screenData.setCallDurationMs(durationMs);

        // SWAP, MANAGE_CONFERENCE, MERGE_CALLS and DIALPAD are INVALID, leaving END_CALL as the
        // only element this builder sets to ENABLED.
        screenData.setElementValue(ScreenElementType.SWAP, ElementStateType.INVALID);
        screenData.setElementValue(ScreenElementType.MANAGE_CONFERENCE, ElementStateType.INVALID);
        screenData.setElementValue(ScreenElementType.MERGE_CALLS, ElementStateType.INVALID);
        screenData.setElementValue(ScreenElementType.END_CALL, ElementStateType.ENABLED);
        screenData.setElementValue(ScreenElementType.DIALPAD, ElementStateType.INVALID);

        return screenData;
    }

    ///////////////////////////////////
    // Incoming Call Decline UI State
    ///////////////////////////////////
    public static ScreenData buildIncomingCallDecline(ArrayList<Participant> fgCallParticipants, int callDurationMs, AudioVideoDetails audioVideoDetails) {
        // Builds the screen shown after an incoming call is declined. It sets the same things as
        // buildCallEnded: participants, duration, audio elements with false, and END_CALL
        // DISABLED. Only the ScreenType and the order of the setter calls differ.
        ScreenData screenData = new ScreenData(ScreenType.INCOMING_CALL_DECLINE);

        screenData.setForegroundCallParticipants(fgCallParticipants);
        screenData.setCallDurationMs(callDurationMs);
        screenData.setAudioElementsEnabled(audioVideoDetails, false);

        // disable end call
        screenData.setElementValue(ScreenElementType.END_CALL, ElementStateType.DISABLED);

        return screenData;
    }

    ///////////////////////////////////
    // Hanging up UI State
    ///////////////////////////////////
    public static ScreenData buildHangingUp(ArrayList<Participant> fgCallParticipants, int callDurationMs) {
        // Builds the hanging-up screen with participants, duration and END_CALL DISABLED. Unlike
        // buildCallEnded and buildIncomingCallDecline, it does not call setAudioElementsEnabled.
        ScreenData screenData = new ScreenData(ScreenType.HANGING_UP);

        screenData.setForegroundCallParticipants(fgCallParticipants);
        screenData.setCallDurationMs(callDurationMs);

        // disable end call
        screenData.setElementValue(ScreenElementType.END_CALL, ElementStateType.DISABLED);

        return screenData;
    }

    ///////////////////////////////////
    // Call Ended UI State
    ///////////////////////////////////
    public static ScreenData buildCallEnded(ArrayList<Participant> fgCallParticipants, int callDurationMs, AudioVideoDetails audioVideoDetails) {
        // Audio elements are set before the participants here. The builder sets the same values as
        // buildIncomingCallDecline.
        ScreenData screenData = new ScreenData(ScreenType.CALL_ENDED);
        screenData.setAudioElementsEnabled(audioVideoDetails, false);

        screenData.setForegroundCallParticipants(fgCallParticipants);
        screenData.setCallDurationMs(callDurationMs);

        // disable end call
        screenData.setElementValue(ScreenElementType.END_CALL, ElementStateType.DISABLED);
        return screenData;
    }

    ///////////////////////////////////
    // Call Failed UI State
    ///////////////////////////////////
    public static ScreenData buildCallFailed(ArrayList<Participant> fgCallParticipants, int callDurationMs, String sipCause) {
        // Builds the failed-call screen. sipCause is handed to setCallFailedReson as given, with
        // no null check. No element states are set, so END_CALL is not marked DISABLED as it is on
        // the ended and hanging-up screens.
        ScreenData screenData = new ScreenData(ScreenType.CALL_FAILED);

        screenData.setForegroundCallParticipants(fgCallParticipants);
        screenData.setCallDurationMs(callDurationMs);
        screenData.setCallFailedReson(sipCause);
        return screenData;
    }

    public static ScreenData buildVideoCallFailed(ArrayList<Participant> fgCallParticipants, int callDurationMs, String sipCause) {
        // Identical to buildCallFailed except for the VIDEO_CALL_FAILED ScreenType; no video
        // elements are set.
        ScreenData screenData = new ScreenData(ScreenType.VIDEO_CALL_FAILED);

        screenData.setForegroundCallParticipants(fgCallParticipants);
        screenData.setCallDurationMs(callDurationMs);
        screenData.setCallFailedReson(sipCause);
        return screenData;
    }
}

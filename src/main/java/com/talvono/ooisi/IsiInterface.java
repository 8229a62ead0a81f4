package com.talvono.ooisi;

import android.text.TextUtils;

import com.talvono.csi.client.Csi3Event;
import com.talvono.csi.client.call.Csi3CallParam;
import com.talvono.csi.rpm.RpmAddress;
import com.talvono.csi.service.CsiService;
import com.talvono.csi.service.account.CsiAcct;
import com.talvono.csi.service.account.CsiAcctManager;
import com.talvono.csi.service.trans.Csi3Trans;
import com.talvono.csi.service.trans.TransactionManager;
import com.talvono.csi.service.trans.TransactionMessageCreator;
import com.talvono.csi.shared.model.CsiCallStatistics;
import com.talvono.csi.shared.model.CsiMedia;
import com.talvono.csi.shared.util.CsiErrorCodes;
import com.talvono.isi.IntPointer;
import com.talvono.isi.IsiJni;
import com.talvono.isi.StringPointer;
import com.talvono.logutil.D2Log;
import com.talvono.shared.utils.PrefSettingUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Static wrappers around the ISI JNI calls
 */

public class IsiInterface {
    private static final String TAG = "IsiInterface";
    private static final int ISI_FAILED = -1;
    private static final int DIGIT_GEN_TIME_MS = 250;

    // Mapping ISI call events to CSI call events
    private static final Map<Integer, Integer> ISI_TO_CSI = new HashMap<>();
    static {
        // Keys are native event codes and values are transaction-layer event codes. Any code not
        // in this map is logged as unhandled in onEvent and never forwarded.
        ISI_TO_CSI.put(IsiJni.ISI_EVENT_CALL_INCOMING, Csi3Event.INCOMING_CALL);
        ISI_TO_CSI.put(IsiJni.ISI_EVENT_CALL_TRYING, Csi3Event.CALL_TRYING);
        ISI_TO_CSI.put(IsiJni.ISI_EVENT_CALL_ACKNOWLEDGED, Csi3Event.CALL_ACKED);
        ISI_TO_CSI.put(IsiJni.ISI_EVENT_CALL_ACCEPTED, Csi3Event.CALL_ACCEPTED);
        ISI_TO_CSI.put(IsiJni.ISI_EVENT_CALL_REJECTED, Csi3Event.CALL_REJECTED);
        ISI_TO_CSI.put(IsiJni.ISI_EVENT_CALL_HOLD, Csi3Event.CALL_ON_HOLD);
        ISI_TO_CSI.put(IsiJni.ISI_EVENT_CALL_RESUME, Csi3Event.CALL_RESUMED);
        ISI_TO_CSI.put(IsiJni.ISI_EVENT_CALL_DISCONNECTED, Csi3Event.CALL_ENDED_REMOTE);
        // Re-putting an existing key just overwrites it with the same value, so these two lines do
        // not change the map.
        ISI_TO_CSI.put(IsiJni.ISI_EVENT_CALL_HOLD, Csi3Event.CALL_ON_HOLD);
        ISI_TO_CSI.put(IsiJni.ISI_EVENT_CALL_RESUME, Csi3Event.CALL_RESUMED);

        ISI_TO_CSI.put(IsiJni.ISI_EVENT_TEL_EVENT_SEND_OK, Csi3Event.DTMF_SENT);
        ISI_TO_CSI.put(IsiJni.ISI_EVENT_TEL_EVENT_SEND_FAILED, Csi3Event.DTMF_FAILED);

        ISI_TO_CSI.put(IsiJni.ISI_EVENT_CALL_XFER_REQUEST, Csi3Event.CALL_XFER_REQUEST);
        ISI_TO_CSI.put(IsiJni.ISI_EVENT_CALL_XFER_PROGRESS, Csi3Event.CALL_XFER_PROGRESS);
        ISI_TO_CSI.put(IsiJni.ISI_EVENT_CALL_XFER_COMPLETED, Csi3Event.CALL_XFER_COMPLETED);
        ISI_TO_CSI.put(IsiJni.ISI_EVENT_CALL_XFER_FAILED, Csi3Event.CALL_XFER_FAILED);
        ISI_TO_CSI.put(IsiJni.ISI_EVENT_CALL_CONFERENCE_URI, Csi3Event.CONFERENCE_CREATED);

        ISI_TO_CSI.put(IsiJni.ISI_EVENT_CALL_MODIFY, Csi3Event.CALL_MODIFIED);
        ISI_TO_CSI.put(IsiJni.ISI_EVENT_CALL_FAILED, Csi3Event.CALL_FAILED);
        ISI_TO_CSI.put(IsiJni.ISI_EVENT_CALL_STATISTICS_UPDATE, Csi3Event.UPDATE_CALL_STAT);
        ISI_TO_CSI.put(IsiJni.ISI_EVENT_CALL_PACKAGE_LOST_HIGH, Csi3Event.CALL_PACK_LOST_HIGH);
        ISI_TO_CSI.put(IsiJni.ISI_EVENT_CALL_PACKAGE_LOST_NORMAL, Csi3Event.CALL_PACK_LOST_NORMAL);
    }

    /**
     * Initiate a call
     *
     * @param isiHandle identifier for the ISI SIP stack as provided by ISI_create()
     * @param callee the address to call
     * @param video whethere the call is video or not
     * @return unique identifier for the call
     */
    public static int initiateCall(int isiHandle, String callee, boolean video, String uuid) {
        IntPointer isiId = new IntPointer();

        // An address the RPM cannot resolve is sent to the stack as an empty string instead of
        // aborting here, so the native call decides how to fail.
        RpmAddress rpmAddress = CsiService.getRpm().getCallDetails(callee);
        String networkAddress = (rpmAddress != null) ? rpmAddress.mNetworkAddress : "";

        D2Log.d(TAG, "ISI_initiateCall:" + networkAddress);
        // The media XML is rebuilt for every call, so audio is always offered and video is added
        // only when requested.
        int status = IsiJni.ISI_initiateCall(isiId, isiHandle, networkAddress, "", 0,
                createMediaXml(video), uuid);
        // Any non-zero native status turns into ISI_FAILED, so the native error code is lost to
        // the caller.
        if (status != 0) {
            return ISI_FAILED;
        }

        // The call id is only valid once the native call has returned 0.
        return isiId.get();
    }

    /**
     * Terminate a call
     *
     * @param isiId identifier for the call to be terminated
     * @return 0 if successful, ISI_FAILED otherwise
     */
    public static int terminateCall(int isiId) {
        int status = IsiJni.ISI_terminateCall(isiId);
        if (status != 0) {
            D2Log.d(TAG, "ISI_terminateCall failed:" + status);
            status = ISI_FAILED;
        }

        return status;
    }

    /**
     * Terminate a call for recovery
     * @param isiId identifier for the call to be terminated
     * @return 0 if successful, ISI_FAILED otherwise
     */
    public static int terminateCallForRecovery(int isiId) {
        int status = IsiJni.ISI_terminateCallForRecover(isiId);
        if (status != 0) {
            D2Log.d(TAG, "terminateCallForRecovery failed:" + status);
            status = ISI_FAILED;
        }

        return status;
    }

    /**
     * Accept an incoming call
     *
     * @param isiId identifier for the call to be accepted
     * @return 0 if successful, ISI_FAILED otherwise
     */
    public static int acceptCall(int isiId) {
        int status = IsiJni.ISI_acceptCall(isiId);
        if (status != 0) {
            status = ISI_FAILED;
        }

        return status;
    }

    /**
     * Reject an incoming call
     *
     * @param isiId identifier of the pending call
     * @return 0 if successful, ISI_FAILED otherwise
     */
    public static int rejectCall(int isiId) {
        int status = IsiJni.ISI_rejectCall(isiId);
        if (status != 0) {
            status = ISI_FAILED;
        }
        return status;
    }

    /**
     * Set the marker for an incoming call that is unavailable
     *
     * @param isiId identifier of the pending call
     * @return 0 if successful, ISI_FAILED otherwise
     */
    public static int unavailCall(int isiId) {
        int status = IsiJni.ISI_unavailCall(isiId);
        if (status != 0) {
            status = ISI_FAILED;
        }
        return status;
    }

    /**
     * Forward an incoming call
     *
     * @param fwdCallId identifier for the call to be forwarded
     * @param address the address to forward the call to
     * @return 0 if successful, ISI_FAILED otherwise
     */
    public static int forwardCall(int fwdCallId, String address) {
        // An unresolved address becomes an empty string, as in initiateCall.
        RpmAddress rpmAddress = CsiService.getRpm().getCallDetails(address);
        String networkAddress = rpmAddress != null ? rpmAddress.mNetworkAddress : "";
        int status = IsiJni.ISI_forwardCall(fwdCallId, networkAddress);
        if (status != 0) {
            status = ISI_FAILED;
        }
        return status;
    }

    /**
     * Hold a call
     *
     * @param isiId identifier for the call to be held
     * @return 0 if successful, ISI_FAILED otherwise
     */
    public static int holdCall(int isiId) {
        int status = IsiJni.ISI_holdCall(isiId);
        if (status != 0) {
            status = ISI_FAILED;
        }

        return status;
    }

    /**
     * Resume a call
     *
     * @param isiId identifier for the call to be resumed
     * @return 0 if successful, ISI_FAILED otherwise
     */
    public static int resumeCall(int isiId) {
        int status = IsiJni.ISI_resumeCall(isiId);
        if (status != 0) {
            status = ISI_FAILED;
        }

        return status;
    }

    /**
     * Accept a modified call
     *
     * @param isiId identifier for the call
     * @return 0 if successful, ISI_FAILED otherwise
     */
    public static int acceptModifiedCall(int isiId) {
        int status = IsiJni.ISI_acceptCallModify(isiId);
        if (status != 0) {
            status = ISI_FAILED;
        }

        return status;
    }

    /**
     * Send a DTMF to the remote party
     *
     * @param isiId identifier for the call
     * @param digits a string of digits, e.g. "1234567*#"
     * @return the DTMF identifier if successful, ISI_FAILED otherwise
     */
    public static int sendDTMF(int isiId, String digits) {
        // One pointer is reused for every digit, so each send overwrites it.
        IntPointer dtmfId = new IntPointer();

        // Digits go out one at a time, each lasting DIGIT_GEN_TIME_MS. An empty string sends
        // nothing and returns the initial pointer value.
        for (int index = 0; index < digits.length(); index++) {
            int status = IsiJni.ISI_sendTelEventToRemote(dtmfId, isiId, 1, digits.charAt(index),
                    DIGIT_GEN_TIME_MS);
            // A failure partway through still leaves the earlier digits sent, and it stops the
            // rest.
            if (status != 0) {
                return ISI_FAILED;
            }
        }

        // Only the id of the last digit sent is returned. onEvent finds the transaction for a type
        // 2 event by this id.
        return dtmfId.get();
    }

    /**
     * Enable/disable generation of call statistics
     *
     * @param isiId  identifier for the call
     * @param enable true if statistics are to be generated, false otherwise
     */
    public static int enableInCallStat(int isiId, boolean enable) {
        int enableInt = enable ? 1 : 0;
        int status = IsiJni.ISI_setInCallStatistics(isiId, enableInt);
        if (status != 0) {
            status = ISI_FAILED;
        }
        return status;
    }

    /**
     * Get call statistics
     *
     * @param isiId identifier for the call
     * @return an instance of the CsiCallStatistics class containing the statistics,
     *         or null if the call is not active or the statistics are unavailable
     */
    public static CsiCallStatistics getInCallStat(int isiId) {
        IntPointer bytesReceived = new IntPointer();
        IntPointer bytesSent = new IntPointer();
        IntPointer packetsReceived = new IntPointer();
        IntPointer packetsSent = new IntPointer();
        IntPointer fractionLost = new IntPointer();
        IntPointer jitterMs = new IntPointer();
        IntPointer roundTripDelay = new IntPointer();
        IntPointer videoFrames = new IntPointer();
        IntPointer state = new IntPointer();
        // The call state is checked first so statistics are only read for an active call.
        int status = IsiJni.ISI_getCallState(isiId, state);
        // 2 is the active call state
        if (status != 0 || 2 != state.get()) {
            return null;
        }

        status = IsiJni.ISI_getActiveCallStatistics(isiId, bytesReceived, bytesSent, packetsReceived,
                packetsSent, fractionLost, jitterMs,
                roundTripDelay, videoFrames);
        if (status != 0) {
            D2Log.d(TAG, "getActiveCallStatistics failed");
            return null;
        }

        // The order here differs from the native call, with received values before sent ones,
        // which matches the constructor's parameter order.
        return new CsiCallStatistics(bytesReceived.get(), packetsReceived.get(), bytesSent.get(),
                packetsSent.get(), fractionLost.get(),
                jitterMs.get(), roundTripDelay.get(),
                videoFrames.get());
    }

    /**
     * Initiate the attended (consultative) transfer
     *
     * @param callId identifier for the call
     * @param remoteUri the address of the referred party
     * @return 0 if successful, ISI_FAILED otherwise
     */
    public static int attendedTransfer(int callId, String remoteUri) {
        RpmAddress rpmAddress = CsiService.getRpm().getCallDetails(remoteUri);
        String networkAddress = rpmAddress != null ? rpmAddress.mNetworkAddress : "";
        int status = IsiJni.ISI_attendedTransferCall(callId, networkAddress);
        if (status != 0) {
            status = ISI_FAILED;
        }
        return status;
    }

    /**
     * Initiate the blind transfer
     *
     * @param isiId identifier for the call
     * @param transferUri the address of the referred party
     * @return 0 if successful, ISI_FAILED otherwise
     */
    public static int blindTransfer(int isiId, String transferUri) {
        RpmAddress rpmAddress = CsiService.getRpm().getCallDetails(transferUri);
        String networkAddress = rpmAddress != null ? rpmAddress.mNetworkAddress : "";
        int status = IsiJni.ISI_blindTransferCall(isiId, networkAddress);
        if (status != 0) {
            status = ISI_FAILED;
        }
        return status;
    }

    /**
     * Send REFER with Replace to hold party
     *
     * @param isiId1 identifier for the call to be replaced
     * @param isiId2 identifier for the consultative call that will replace isiId1
     * @return 0 if successful, ISI_FAILED otherwise
     */
    public static int consultativeTransfer(int isiId1, int isiId2) {
        int status = IsiJni.ISI_consultativeTransferCall(isiId1, isiId2);
        if (status != 0) {
            status = ISI_FAILED;
        }
        return status;
    }

    /**
     * Create the XML string required to specify what media is carried in the call
     *
     * @param video set to true if video is to be supported in the call
     * @return the XML string
     */
    public static String createMediaXml(boolean video) {
        List<CsiMedia> mediaList = new ArrayList<>();
        // 1 is audio, 2 is video
        mediaList.add(new CsiMedia(1));
        if (video) {
            CsiMedia videoMedia = new CsiMedia(2);
            // Only the video stream gets a bandwidth cap, 2048 kbps. Audio keeps the CsiMedia
            // default.
            videoMedia.mMaxBandwidthKbps = 2048;
            mediaList.add(videoMedia);
        }
        return CsiMedia.constructSessionAttributesXml(mediaList);
    }

    /**
     * Routes a native event to its call transaction and, if the event code is mapped, forwards it
     * as a transaction event. Events with no transaction are dropped silently.
     */
    public static void onEvent(IsiService service, int type, int isiId, int isiEvent,
            String eventDesc) {
        D2Log.d(TAG, "onEvent type:" + type + " isiId:" + isiId + " isiEvent:" +
                IsiJni.ISI_EVENT_TO_STRING.get(isiEvent) + " eventDesc:" + eventDesc);
        Csi3Trans trans = null;
        switch (type) {
            case 1: {
                trans = TransactionManager.getInstance().getCallTransByIsiId(isiId);
                break;
            }

            // DTMF events carry the DTMF id instead of the call id
            case 2: {
                trans = TransactionManager.getInstance().getCallTransByDtmfId(isiId);
                // The DTMF id is removed as soon as its event arrives, so a later event with the
                // same id finds no transaction.
                TransactionManager.getInstance().removeDtmf(isiId);
                break;
            }

            default: {
                trans = TransactionManager.getInstance().getCallTransByIsiId(isiId);
                break;
            }

        }

        if (trans != null) {
            D2Log.d(TAG, "get CallTrans:" + trans.id);
            String subEventDesc = eventDesc;
            String uuid = null;
            //map isi event to csi event
            Integer csiEvent = ISI_TO_CSI.get(isiEvent);

            // The mapped value for 39 and 36 is overridden by the error code in eventDesc: 16
            // gives 15, and 480 gives 14. Any other code keeps the table mapping.
            if (isiEvent == IsiJni.ISI_EVENT_CALL_DISCONNECTED) {
                if (CsiErrorCodes.getCode(eventDesc) == 16) {
                    csiEvent = Csi3Event.CALL_ENDED;
                } else if (CsiErrorCodes.getCode(eventDesc) == 480) {
                    csiEvent = Csi3Event.CALL_FAILED;
                }

            } else if (isiEvent == IsiJni.ISI_EVENT_CALL_REJECTED) {
                if (CsiErrorCodes.getCode(eventDesc) == 480) {
                    csiEvent = Csi3Event.CALL_FAILED;
                }
            } else if (isiEvent == IsiJni.ISI_EVENT_CALL_STATISTICS_UPDATE || isiEvent == IsiJni.ISI_EVENT_CALL_PACKAGE_LOST_HIGH || isiEvent == IsiJni.ISI_EVENT_CALL_PACKAGE_LOST_NORMAL) {
                // srvcc events are mapped as they are
            } else if (isiEvent == IsiJni.ISI_EVENT_CALL_ACCEPTED) {
                StringPointer callGuid = new StringPointer();
                StringPointer replaceCallGuid = new StringPointer();
                IntPointer callId = new IntPointer();
                StringPointer callUUID = new StringPointer();
                // The call UUID is read here only for event 37. On failure the event is still
                // sent, just without a uuid.
                int status = IsiJni.ISI_getCallHeader(isiId, callGuid,
                        replaceCallGuid, callUUID);
                if (status == 0) {
                    uuid = callUUID.get();
                    D2Log.d(TAG, "callUUID:" + uuid);
                } else {
                    D2Log.e(TAG, "ISI_getCallHeader failed");
                }

            } else if (isiEvent == IsiJni.ISI_EVENT_CALL_MODIFY) {
                // The description is resolved twice, first to its network address and then to that
                // address's comparable form. If either lookup fails, the raw description is kept.
                if (!TextUtils.isEmpty(eventDesc)) {
                    RpmAddress address
                            = CsiService.getRpm().getCallDetails(eventDesc);
                    if (address != null) {
                        RpmAddress netAddress
                                = CsiService.getRpm().getCallDetails(address.mNetworkAddress);
                        if (netAddress != null) {
                            subEventDesc = netAddress.mCompareAddress;
                        }

                    }
                }
            }

            if (csiEvent != null) {
                Csi3CallParam param = new Csi3CallParam();
                param.eventDesc = subEventDesc;
                param.id = trans.id;
                param.address = trans.call.address;
                param.video = trans.call.video;
                param.conference = trans.call.conference;
                if (uuid != null) {
                    param.uuid = uuid;
                }

                CsiAcct defaultAcc = CsiAcctManager.getInstance().getDefaultAccount();
                // When service is null the default account is used. Otherwise the account comes
                // from the service lookup, with no fallback to the default.
                CsiAcct account =
                        (service != null) ?
                                CsiAcctManager.getInstance().getAccountByIsiService(service)
                                        : defaultAcc;

                TransactionMessageCreator.getInstance().sendEvent(
                        account,
                        trans.id, csiEvent, param);
            } else {
                D2Log.d(TAG, "unhandle event:" + isiEvent);
            }

        }
    }

    public static void onIncomingCall(IsiService service,
            int isiId, String networkAddress, boolean video, String uuid) {
        Csi3CallParam callParam = new Csi3CallParam();
        String comparableFormat = "";
        // The domain part starts at the '@'. A leading or missing '@' leaves it empty, for example
        // "123@host" gives "@host".
        int pos = networkAddress.indexOf("@");
        if (pos > 0) {
            comparableFormat = networkAddress.substring(pos);
        }

        // Simulate PrivateNumber
        final String privateNumberPrefix = "Private number";
        final String privateNumber = "privatenumber";
        if (PrefSettingUtils.isTestPrivateNumberEnabled(CsiService.mContext)) {
            networkAddress = privateNumberPrefix + comparableFormat;
        }

        // Real PrivateNumber
        if (networkAddress.toLowerCase().contains("private")) {
            networkAddress = privateNumber + comparableFormat;
        }


        RpmAddress rpmAddress = CsiService.getRpm().getCallDetails(networkAddress);
        // If the address cannot be resolved, callParam.address stays at its default and is then
        // used for the new transaction.
        if (rpmAddress != null) {
            callParam.address = rpmAddress.mCompareAddress;
        }

        CsiAcct defAcc = CsiAcctManager.getInstance().getDefaultAccount();
        CsiAcct targetAccount = (service != null) ?
                CsiAcctManager.getInstance().getAccountByIsiService(service) :
                defAcc;
        callParam.video = video;

        D2Log.d(TAG, "onIncomingCall  isiId:" + isiId + " networkAddress:" + networkAddress
                + " address:" + callParam.address
                + " uuid:" + uuid);

        // The call is acknowledged to the stack before the incoming-call event is created and sent
        // upward.
        IsiJni.ISI_acknowledgeCall(isiId);

        TransactionMessageCreator.TransEvent event =
                TransactionMessageCreator.getInstance()
                        .createIncomingCallEvent(
                                targetAccount,
                                Csi3Event.INCOMING_CALL,
                                callParam, isiId);
        // The transaction has to exist before sendIncomingCallEvent, so that events arriving for
        // isiId can already find it.
        Csi3Trans trans = TransactionManager.getInstance()
                .newCallTrans(targetAccount,
                        event.id,
                        callParam.address,
                        callParam.video,
                        isiId, false);
        trans.call.uuid = uuid;
        TransactionMessageCreator.getInstance().sendIncomingCallEvent(event);
    }

    /*
     * The version Id of the ISI stack
     *
     * @return the version string, or null if it could not be read
     */
    public static String getVersion() {
        // Returns null on failure, so callers have to handle a missing version.
        StringPointer versionId = new StringPointer();
        int status = IsiJni.ISI_getVersion(versionId);
        if (status != 0) {
            D2Log.d(TAG, "ISI_getVersion failed:" + status);
            return null;

        }
        return versionId.get();
    }
}

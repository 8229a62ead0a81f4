/*
 * Declares the static native entry points of the ISI library and loads the shared libraries that
 * implement them. Loading happens in the static initializer, which the JVM runs on the first call
 * to any of these static methods, so the libraries are loaded before any native body is looked up.
 * Every method except ISI_logfile returns an int status from native code. Java passes ints and
 * Strings by value, so any other result can only come back through IntPointer and StringPointer
 * holders, or through byte[] arrays whose contents native code can read and write. The only Java
 * state is the log tag.
 */
package com.talvono.isi;

import com.talvono.logutil.D2Log;

final public class IsiJniNative {
    private static String TAG = "IsiJniNative";

    /* Loads the native libraries; falls back to loading them from /data when the system lookup fails. */
    static {
        // If loadLibrary fails, the error is caught and an absolute path is tried. System.load
        // needs a full path, while loadLibrary maps the bare name to the platform file name
        // (libosal.so on Linux and Android) and searches the library path.
        try {
            System.loadLibrary("osal");
            D2Log.d(TAG, "loadLibrary:osal");
        } catch (UnsatisfiedLinkError e) {
            D2Log.e(TAG, "loadLibrary UnsatisfiedLinkError:osal");
            try {
                System.load("/data/libosal.so");
            } catch (UnsatisfiedLinkError e2) {
                // A second failure is only printed, not rethrown, so class initialization still
                // succeeds. A later call to a native method whose implementation was never linked
                // then throws UnsatisfiedLinkError at that call instead of here.
                e2.printStackTrace();
            }
        }

        // The ISILIB system property, if set, replaces the default name. For example, -DISILIB=foo
        // makes the first attempt loadLibrary("foo") and the fallback /data/libfoo.so.
        String lib = System.getProperty("ISILIB");
        if (lib == null) {
            lib = "isi_jni";
        }

        // This runs whether or not osal loaded, because both osal failures were swallowed above.
        try {
            System.loadLibrary(lib);
            D2Log.d(TAG, "loadLibrary:" + lib);
        } catch (UnsatisfiedLinkError e) {
            D2Log.e(TAG, "loadLibrary UnsatisfiedLinkError:" + lib);
            // Rebuilds the platform file name by hand for System.load. With no property set, lib
            // is isi_jni, f becomes libisi_jni.so, and the path tried is /data/libisi_jni.so.
            String f = "lib" + lib + ".so";
            try {
                System.load("/data/" + f);
            } catch (UnsatisfiedLinkError e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * Every member is static, so the private constructor keeps the class from being instantiated
     * elsewhere.
     */
    private IsiJniNative() {
    }

    // basic commands
    public static native int ISI_init(String configFilePath, String mode);

    public static native int ISI_shutdown();

    /**
     * Pass fresh holders on each call, because a holder keeps whatever it last held. An untouched
     * IntPointer reads 0 and an untouched StringPointer reads "", so a caller cannot tell an
     * unwritten holder from a written zero or empty value.
     */
    public static native int ISI_getEvent(IntPointer eventType, IntPointer eventId, IntPointer serviceId, IntPointer callId,
            StringPointer data, int timeout);

    public static native int ISI_setFeature(int feature);

    public static native int ISI_serviceSetFeature(int serviceId, int feature);

    public static native int ISI_serviceSetCallerId(int serviceId, String number, String display_name, String display_number);

    /**
     * The int result is the status, so a newly allocated service id can only reach Java through
     * the serviceId holder. Most later service calls take the id back as a plain int read with
     * get().
     */
    public static native int ISI_allocService(IntPointer serviceId, int type);

    public static native int ISI_freeService(int serviceId);

    /**
     * All five parameters are holders. Any input the native side reads must be stored with set()
     * before the call, and any output replaces those values.
     */
    public static native int ISI_getNextService(IntPointer nextServiceId, IntPointer serviceId, IntPointer type, IntPointer flags, IntPointer index);

    public static native int ISI_reRegService(int serviceId);

    public static native int ISI_activateService(int serviceId);

    public static native int ISI_deactivateService(int serviceId);

    public static native int ISI_localDeactivateService(int serviceId);

    public static native int ISI_setProvisioningData(int serviceId, String provisioningXML);

    /**
     * Arrays are passed as the caller's own objects, so the caller keeps ownership and sees any
     * bytes native code writes into rand or autn.
     */
    public static native int ISI_getAkaAuthChallenge(int serviceId, byte[] rand, byte[] autn);

    /**
     * ik, ck and auts are likewise the caller's arrays. responseLen is passed separately from
     * response.length.
     */
    public static native int ISI_setAkaAuthResp(int serviceId, int challengeId, byte[] response, int responseLen, byte[] ik, byte[] ck, byte[] auts);

    public static native int ISI_getServiceAtribute(IntPointer serviceId, int feature, int index, String name, String value);

    public static native int ISI_timerTimeout(int timerId);

    public static native int ISI_readTimer(int timerId, IntPointer timerKey);

    /**
     * The contact operations take serviceId as an IntPointer holder, unlike most service commands,
     * so the caller passes an object whose current value the native side may read or overwrite.
     */
    public static native int ISI_addContact(IntPointer serviceId, int contactId, String contact, String present_name, String watch_name);

    /**
     * The two ISI_removeContact overloads differ only by the trailing watch_name. JNI binds
     * overloaded natives through names mangled with the argument signature, so each overload needs
     * its own native symbol.
     */
    public static native int ISI_removeContact(IntPointer serviceId, int contactId, String contact, String present_name);

    public static native int ISI_removeContact(IntPointer serviceId, int contactId, String contact, String present_name, String watch_name);

    /**
     * eOldIndex is the only plain input besides serviceId; the other four parameters are
     * StringPointer holders.
     */
    public static native int ISI_readContact(int serviceId, StringPointer contact, StringPointer name,
                                             StringPointer presence, StringPointer deviceType, int eOldIndex);

    public static native int ISI_setInCallStatistics(int serviceId, int value);

    /**
     * Each statistic lands in a 32-bit signed IntPointer, so no counter here can show a value
     * above 2147483647.
     */
    public static native int ISI_getActiveCallStatistics(
            int serviceId,
            IntPointer bytes_sent,
            IntPointer bytes_received,
            IntPointer packets_sent,
            IntPointer packets_received,
            IntPointer packets_lost,
            IntPointer jitter_average,
            IntPointer jitter_max,
            IntPointer rtt_average);

    /**
     * The version text is held as raw bytes and decoded as UTF-8 only when StringPointer.get() is
     * called.
     */
    public static native int ISI_getVersion(StringPointer buf_ptr);

    public static native int ISI_diagAudioPlay(String path);

    // call commands
    public static native int ISI_initiateCall(IntPointer callId, int serviceId, String contactUrl, String suri, int flags,
    String displayName, String headers);

    /**
     * The state comes back in the holder, kept apart from the returned int status.
     */
    public static native int ISI_getCallState(int callId, IntPointer state);

    public static native int ISI_terminateCall(int callId);

    public static native int ISI_terminateCallForRecover(int callId);

    public static native int ISI_acceptCall(int callId);

    public static native int ISI_rejectCall(int callId);

    public static native int ISI_setCallResourceStatus(int callId, int flags);

    public static native int ISI_getCallResourceStatus(int callId, IntPointer flags);

    public static native int ISI_acknowledgeCall(int callId);

    public static native int ISI_modifyCall(int callId);

    public static native int ISI_acceptCallModify(int callId);

    public static native int ISI_rejectCallModify(int callId, String reason);

    public static native int ISI_generateTone(int callId, int tone, int mediafile);

    public static native int ISI_stopTone(int confCallId);

    public static native int ISI_mediaControl(int callId, int mediaControl);

    public static native int ISI_updateCallSession(int callId, String sdp);

    public static native int ISI_getCallSessionDirection(int callId, int sessionId, IntPointer direction);

    public static native int ISI_getCallSessionType(int callId, IntPointer sessiontype);

    public static native int ISI_holdCall(int callId);

    public static native int ISI_resumeCall(int callId);

    public static native int ISI_unavailCall(int confCallId);

    public static native int ISI_blindTransferCall(int callId, String to);

    /**
     * des_callId is a String here, while ISI_consultativeTransferCall takes it as an int, so the
     * two transfer calls need differently typed arguments for the same-named parameter.
     */
    public static native int ISI_attendedTransferCall(int src_callId, String des_callId);

    public static native int ISI_consultativeTransferCall(int src_callId, int des_callId);

    public static native int ISI_getCallHeader(int callId, StringPointer from, StringPointer to, StringPointer date);

    public static native int ISI_getSupsrvHeader(int callId, IntPointer m_neventid, StringPointer from);

    public static native int ISI_getCallHandoff(int callId, StringPointer handoffParams);

    /**
     * serviceId is again a holder, not a plain int.
     */
    public static native int ISI_sendUSSD(IntPointer serviceId, int type, String ussd);

    public static native int ISI_startConfCall(IntPointer callId, int serviceId, int flags);

    public static native int ISI_addCallToConf(int srcCallId, int desCallId);

    public static native int ISI_removeCallFromConf(int srcCallId, int desCallId);

    /**
     * This and ISI_sendTelEventStringToRemote differ only in the fourth argument: an int duration
     * here versus a String event_String there.
     */
    public static native int ISI_sendTelEventToRemote(IntPointer serviceId, int active_call, int tel_event, int duration,
            int volume);

    public static native int ISI_sendTelEventStringToRemote(IntPointer serviceId, int active_call, int tel_event,
            String event_String, int volume);

    @Deprecated
    public static native int ISI_getTelEventResponse(int callId, IntPointer response);

    /**
     * activeCallId is the only plain input; every other parameter is a holder for a value reported
     * back.
     */
    public static native int ISI_getTelEventFromRemote(int activeCallId, IntPointer serviceId, IntPointer telEvent,
            IntPointer duration, IntPointer volume, StringPointer from, StringPointer sipIfUrl);

    public static native int ISI_forwardCall(int callId, String contactUrl);

    /**
     * ISI_forwardCalls and ISI_serviceForwardCalls have identical parameter lists but bind to
     * separate native symbols, so choosing one over the other is decided by name alone.
     */
    public static native int ISI_forwardCalls(IntPointer serviceId, int eventId, int type, int fromBsid, String name,
            int destBsid);

    public static native int ISI_addCoderToCall(int callId, String coderName, String description);

    public static native int ISI_removeCoderFromCall(int callId, String coderName);

    public static native int ISI_acceptFile(int activeFileId);

    /**
     * newCallId is the holder for the call id; the following four parameters are plain inputs,
     * with mediaType, mediaFlags and flags all ints whose order the compiler cannot check.
     */
    public static native int ISI_fmcInitiateCall(IntPointer newCallId, int serviceId, String toUrl, String displayName,
            int mediaType, int mediaFlags, int flags);

    // service commands
    public static native int ISI_serviceSetUri(int serviceId, String sipUri);

    /**
     * user, password and realm are consecutive Strings, so swapping two of them still compiles.
     */
    public static native int ISI_serviceSetCredentials(int serviceId, String user, String password, String realm);

    public static native int ISI_serviceSetServer(int serviceId, String ipAddress, int port);

    public static native int ISI_serviceSetTestName(int serviceId, String testName);

    public static native int ISI_serviceSetFilePath(int serviceId, String filePathRead, String filePathWrite);

    public static native int ISI_serviceSetCapabilities(int serviceId, String capabilitySet);

    public static native int ISI_serviceSetBsid(int serviceId, int bsid, String operatorName);

    public static native int ISI_serviceSetInterface(int serviceId, String pDevice, String pIpAddress);

    public static native int ISI_serviceSetInstanceId(int serviceId, String instanceId);

    public static native int ISI_serviceForwardCalls(IntPointer serviceId, int eventId, int type, int fromBsid, String name,
            int destBsid);

    public static native int ISI_serviceBlockUser(int serviceId, String sipUri);

    public static native int ISI_serviceUnblockUser(int serviceId, String sipUri);

    public static native int ISI_serviceMakeCidPrivate(int serviceId, int onOff);

    /**
     * ISI_setFeature and ISI_serviceSetFeature take the feature as an int, whereas here it arrives
     * through a holder.
     */
    public static native int ISI_serviceGetFeature(int serviceId, IntPointer feature);

    public static native int ISI_addCoderToService(int serviceId, String coderName, String description);

    public static native int ISI_removeCoderFromService(int serviceId, String coderName);

    /**
     * description is an output holder, while coderName is an input String.
     */
    public static native int ISI_getCoderDescription(int serviceId, String coderName, StringPointer description);

    // presence commands
    public static native int ISI_sendPresence(IntPointer serviceId, int flags, String statusString, String noteString);

    /**
     * srcServiceId goes in by value, and desServiceId comes through a holder; length is a plain
     * int input.
     */
    public static native int ISI_readPresence(int srcServiceId, IntPointer desServiceId, StringPointer from,
            StringPointer activation, int length);

    public static native int ISI_subscribeToPresence(IntPointer serviceId, int bsid, String serverUrl);

    public static native int ISI_unsubscribeFromPresence(IntPointer serviceId, int bsid, String serverUrl);

    public static native int ISI_allowSubscriptionToPresence(IntPointer serviceId, int bsid, String sipUri);

    public static native int ISI_denySubscriptionToPresence(IntPointer serviceId, int bsid, String sipUri);

    /**
     * activeService and capabilitySetLength are plain inputs; capabilitySet is a holder alongside
     * the two StringPointer outputs.
     */
    public static native int ISI_readCapabilities(int activeService, IntPointer capabilitySet, StringPointer from,
            StringPointer capabilitySetR, int capabilitySetLength);

    public static native int ISI_requestCapabilities(IntPointer serviceId, int callId, String sipUri, String name, int flags);

    public static native int ISI_readMessage(int activeService, IntPointer messageId, StringPointer from, IntPointer size);

    /**
     * The ten arguments include four consecutive Strings (sipUri, name, type) and several ints in
     * a row, so the argument order must match this declaration exactly.
     */
    public static native int ISI_sendMessage(IntPointer messageId, int serviceId, int callId, String sipUri, String name,
            String type, int requestReport, int size, String body, String result);

    public static native int ISI_readMessageReport(int messageId, IntPointer activeService, StringPointer sipUri,
            StringPointer name, IntPointer type, StringPointer result);

    public static native int ISI_sendMessageReport(IntPointer messageId, int serviceId, String sipUri, int type,
            String message);

    /**
     * Unlike ISI_sendMessage, body comes last, after result and flags. Callers moving between the
     * two must reorder the arguments rather than copy the list.
     */
    public static native int ISI_sendLargeMessage(IntPointer messageId, int serviceId, String sipUri, String name,
            String type, int requestReport, int size, int storeReference, int retrieveReference, int remoteReference,
            String result, int flags, String body);

    public static native int ISI_readSubscribeToPresenceRequest(int activeService, StringPointer from);

    public static native int ISI_readSubscriptionToPresenceResponse(int activeService, StringPointer from, IntPointer state);

    // chat commands
    public static native int ISI_initiateChat(IntPointer chatId, int serviceId, String uri, String to, String username,
            int size, String chatSuri, int messageId, String subject);

    public static native int ISI_rejectChat(int activeChat, String cause);

    public static native int ISI_disconnectChat(int activeChat);

    public static native int ISI_acceptChat(int activeChat);

    public static native int ISI_acknowledgeChat(int activeChat);

    public static native int ISI_composingChatMessage(int activeChat);

    public static native int ISI_getChatState(int activeChat, IntPointer state);

    /**
     * type is the only IntPointer among four StringPointer holders.
     */
    public static native int ISI_getChatHeader(int activeChat, StringPointer from, StringPointer to, IntPointer type,
            StringPointer messageId);

    public static native int ISI_setChatNickname(int activeChat, String nickname);

    public static native int ISI_sendChatFile(IntPointer chatId, int activeChat, String dataStream, String fileName,
            int fileLength);

    /**
     * messageLen is passed separately from messageBody; a Java String length counts chars, which
     * can differ from its UTF-8 byte count.
     */
    public static native int ISI_sendChatMessage(IntPointer messageId, int activeChat, String messageBody, int messageLen,
            String messageNoffinate);

    public static native int ISI_sendChatMessageReport(IntPointer messageId, int activeChat, int messageState,
            String messageNoffinate);

    // File transfer commands
    public static native int ISI_sendFile(IntPointer fileId, int serviceId, String name, String fileName, String to,
            String from, int fileLength, int fileType, int messageId, int offer, int method, String id,
            String calendarId, int localServiceProvider, int targetServiceProvider, int fileTimeout, String fileSetting);

    /**
     * Fifteen parameters, most of them ints, follow the fileId holder, so a misplaced int still
     * compiles.
     */
    public static native int ISI_retrieveFile(IntPointer fileId, int serviceId, String name, String fileName, String to,
            String from, int fileLength, int fileType, int messageId, int offer, int method, String id, int index,
            int tid, String description);

    public static native int ISI_cancelFile(int serviceId, String name);

    public static native int ISI_getFileHeader(int serviceId, StringPointer from, StringPointer to, IntPointer fileLength);

    /**
     * All ten parameters after activeFile are holders, so each must be a distinct object for its
     * value to stay separate.
     */
    public static native int ISI_getFileTransferHeader(
            int activeFile,
            IntPointer fileType,
            StringPointer from,
            StringPointer to,
            StringPointer fileName,
            IntPointer fileSize,
            StringPointer serverUrl,
            StringPointer subject,
            IntPointer dataRef,
            IntPointer state,
            StringPointer calendarId);

    public static native int ISI_rejectFile(int activeFile, String reject);

    public static native int ISI_updateFile(int activeFile, String reject, int to);

    public static native int ISI_acknowledgeFile(int activeFile);

    /**
     * The eight holders after activeFile mix ints and strings. As elsewhere, an unset
     * StringPointer reads as an empty string.
     */
    public static native int ISI_readFileProgress(
            int activeFile,
            StringPointer uri,
            IntPointer fileLength,
            IntPointer fileStream,
            IntPointer fileType,
            StringPointer fileRef,
            IntPointer state,
            IntPointer transferIncoming,
            StringPointer calendarId);

    // GROUP CHAT commands
    public static native int ISI_initiateGroupChat(IntPointer chatId, int serviceId, String uri, String to, String username,
            int flags, String subject);

    /**
     * Same parameter list as ISI_initiateGroupChat, bound to a separate native symbol.
     */
    public static native int ISI_initiateGroupChatAdhoc(IntPointer chatId, int serviceId, String uri, String to, String username,
            int flags, String subject);

    public static native int ISI_changeGroupChatHost(int activeChat, String host);

    public static native int ISI_changeGroupChatSubject(int activeChat, String subject);

    public static native int ISI_readGroupChatPresence(int activeChat, IntPointer presentation_id, StringPointer sipUri,
            StringPointer subject, int activation);

    public static native int ISI_destroyGroupChat(int activeChat, String cause);

    public static native int ISI_closeGroupChat(int activeChat, String cause);

    public static native int ISI_sendGroupChatPresence(IntPointer serviceId, int activeChat, String cause);

    public static native int ISI_joinGroupChat(IntPointer chatId, int serviceId, String sipUri, String username,
            int eventPackageEnabled, String chatRoomType);

    public static native int ISI_sendPrivateGroupChatMessage(IntPointer messageId, int activeChat, String host,
            String subject);

    /**
     * bsid is a String here and in ISI_kickGroupChat, while the service and forwarding calls take
     * bsid as an int.
     */
    public static native int ISI_inviteGroupChat(int serviceId, String bsid, String name);

    public static native int ISI_kickGroupChat(int groupChatId, String bsid, String name);

    public static native int ISI_getGroupChatHeader(int serviceId, StringPointer from, StringPointer to,
            StringPointer user, StringPointer subject);

    /**
     * state and tid are IntPointer holders; the other six parameters after serviceId are
     * StringPointer holders.
     */
    public static native int ISI_getMessageHeader(int serviceId, IntPointer state, StringPointer from, StringPointer to,
            StringPointer name, IntPointer tid, StringPointer result, StringPointer description);

    // debug commands
    public static native void ISI_logfile(String fileName);

    /**
     * Unlike ISI_logfile, which returns void, this debug call reports an int status.
     */
    public static native int ISI_diagAudioRecord(String fileName);
}

package com.talvono.ooisi;

import android.text.TextUtils;

import com.talvono.isi.IntPointer;
import com.talvono.isi.IsiJni;
import com.talvono.logutil.D2Log;
import com.talvono.util.Observable;
import com.talvono.util.WeakObservable;

import java.util.HashMap;
import java.util.Map;

/**
 * The IsiService class is used process ISI service events using a state
 * machine. This class is also used to set and retrieve information from
 * various ISI service objects.
 *
 */
public class IsiService implements Observable, Observable.Observer {
    public static final String EVT_SERVICE_STATE_CHANGE = "com.talvono.ooisi.IsiService.statechange";
    public static final String EVT_SERVICE_CHAT = "com.talvono.ooisi.IsiChat";
    public static final String EVT_SERVICE_CALL = "com.talvono.ooisi.IsiCall";
    public static final String EVT_SERVICE_IM = "com.talvono.ooisi.IsiTransIm";
    public static final String EVT_SERVICE_CONTACT = "com.talvono.ooisi.IsiTransContact";
    @SuppressWarnings("WeakerAccess")
    public static final String EVT_SERVICE_PRESENCE = "com.talvono.ooisi.service.IsiTransPresence";
    public static final String EVT_SERVICE_MWI = "com.talvono.ooisi.IsiTransMwi";
    public static final String EVT_SERVICE_FILE_TRANSFER = "com.talvono.ooisi.IsiTransFileTransfer";
    public static final String EVT_SERVICE_SYNC_ALERT = "com.talvono.ooisi.IsiTransSyncAlert";
    public static final String EVT_SERVICE_ACCT_SETTING = "com.talvono.ooisi.IsiTransAcctSetting";
    public static final String EVT_SERVICE_MCN = "com.talvono.ooisi.IsiTransMcn";
    public static final String EVT_SERVICE_IMDN = "com.talvono.ooisi.IsiTransImdn";
    public static final String EVT_SERVICE_TIMER = "com.talvono.ooisi.IsiTimer";
    public static final String EVT_SERVICE_EUCR = "com.talvono.ooisi.IsiTransEucr";

    public static final int STATE_NONE = 0; // Not in service
    public static final int STATE_INIT = 1; // ISI initialized
    public static final int STATE_INACTIVE = 2; // Not activated
    public static final int STATE_ACTIVATING = 3; // Waiting for activation
    public static final int STATE_DEACTIVATING = 4; // Waiting for deactivation
    public static final int STATE_ACTIVE = 5; // Activated
    public static final int STATE_AUTH_FAILED = 6; // Authentication failed
    public static final int STATE_FAILED = 7; // Connection failed
    public static final int STATE_NO_NETWORK = 8; // No network

    /**
     * The display strings line up one-to-one with the STATE_ values above and should be kept in
     * step with them.
     */
    public static final String STATE_STRING_NONE = ""; // Not in service
    public static final String STATE_STRING_INIT = "Initializing"; // ISI
    // initialized
    public static final String STATE_STRING_INACTIVE = "Logged out"; // Not
    // activated
    public static final String STATE_STRING_ACTIVATING = "Signing In..."; // Waiting
    // for
    // activation
    public static final String STATE_STRING_DEACTIVATING = "Signing Out..."; // Waiting
    // for
    // deactivation
    public static final String STATE_STRING_ACTIVE = "Logged in"; // Activated
    public static final String STATE_STRING_AUTH_FAILED = "Authentication Failed"; // Authentication
    // failed
    public static final String STATE_STRING_FAILED = "Connection Failed"; // Connection
    // failed
    public static final String STATE_STRING_NO_NETWORK = "No Network Available"; // No
    // network

    public static final int SERVER_TYPE_STUN = 0;
    public static final int SERVER_TYPE_PROXY = 1;
    public static final int SERVER_TYPE_REGISTRAR = 2;
    public static final int SERVER_TYPE_OUTBOUND_PROXY = 3;
    public static final int SERVER_TYPE_RELAY = 4;
    public static final int SERVER_TYPE_STORAGE = 5;
    public static final int SERVER_TYPE_CHAT = 6;

    // Maps each state value to the name of its constant
    public static final Map<Integer, String> STATE_TO_STRING = new HashMap<>();

    static {
        STATE_TO_STRING.put(STATE_NONE, "STATE_NONE");
        STATE_TO_STRING.put(STATE_INIT, "STATE_INIT");
        STATE_TO_STRING.put(STATE_INACTIVE, "STATE_INACTIVE");
        STATE_TO_STRING.put(STATE_ACTIVATING, "STATE_ACTIVATING");
        STATE_TO_STRING.put(STATE_DEACTIVATING, "STATE_DEACTIVATING");
        STATE_TO_STRING.put(STATE_ACTIVE, "STATE_ACTIVE");
        STATE_TO_STRING.put(STATE_AUTH_FAILED, "STATE_AUTH_FAILED");
        STATE_TO_STRING.put(STATE_FAILED, "STATE_FAILED");
        STATE_TO_STRING.put(STATE_NO_NETWORK, "STATE_NO_NETWORK");
    }

    // //
    // LOCAL MEMBERS
    // //
    private static final String TAG = "IsiService";

    private final IsiServiceSM sm; // Service State Machine
    private final Observable.ObserverRelay obs = new WeakObservable();
    final IntPointer isiId = new IntPointer();
    private final Isi isi;
    private String alias = "";
    String mIpAddress = "";
    String radioType = "";
    private String mDownloadFilePath = "";
    private String mAppFilePath = "";
    private String mPublicDownloadPath = "";

    private String protocol;

    /**
     * The state machine type is chosen once from the Isi singleton at construction; a later change
     * to is4GPlus does not affect this service. The service registers itself with Isi, which holds
     * a reference until free is called.
     */
    public IsiService(String protocol) {
        this.protocol = protocol;
        isi = Isi.getInstance();
        if (isi.is4GPlus()) {
            sm = new IsiServiceSM4G(this);
        } else {
            sm = new IsiServiceSM(this);
        }
        // Subscribing to the state machine is what lets registerChange relay its events to this
        // service's own observers.
        sm.addObserver(this);
        isi.addService(this);
    }

    /**
     * retrieve the ISI service ID.
     *
     * @return the ISI service ID
     */
    public final int getServiceId() {
        // Reads of the service ID lock the same object as init, so a caller does not see a
        // half-finished creation through this getter. The setters below read isiId without the
        // lock.
        synchronized (isiId) {
            return isiId.get();
        }
    }

    /**
     * initialized the service
     * <p>
     * The initialization causes the ISI service to be created. If the service
     * is already created this method does nothing.
     */
    public final void init() {
        // The call into the state machine happens under the isiId lock so concurrent init calls
        // cannot both create the service.
        synchronized (isiId) {
            // instance event, init
            sm.entryPoint(IsiServiceSM.STATE_COMMAND, IsiServiceSM.CMD_CREATE, "");
        }
    }

    /**
     * setRadioInterface
     *
     * @param ipaddr String
     * @param ifType String
     */
    public final void setRadioInterface(String ipaddr, String ifType) {
        D2Log.d(TAG, "setRadioInterface:" + ipaddr + " type:" + ifType);
        this.mIpAddress = ipaddr;
        this.radioType = ifType;
    }

    /**
     * get the local radio IP address
     *
     * @return String
     */
    public final String getRadioIpAddress() {
        return mIpAddress;
    }

    /**
     * get the local radio interface type.
     *
     * @return String
     */
    public final String getRadioTypeName() {
        return radioType;
    }

    /**
     * destroy the service.
     * <p>
     * This method causes the ISI service to deactivate and then destroy the
     * local ISI service object. Destruction of the ISI service causes any
     * outstanding transactions to terminate immediately without completing
     * process such as unsubscribing or deregistering. The destroyed service
     * won't be able to receive any further transactions. If the service is
     * already destroyed the request is ignored.
     */
    public final void destroy() {
        // instance event, destroy
        sm.entryPoint(IsiServiceSM.STATE_COMMAND, IsiServiceSM.CMD_DESTROY, "");
    }

    /**
     * free the service object.
     * <p>
     * This method destroys the service and removes the obj from list of able
     * interested listeners.
     */
    public final void free() {
        // Destroy runs before the observer and registry links are removed, so any state change
        // raised by the teardown still reaches this object and its listeners.
        destroy();
        sm.deleteObserver(this);
        isi.removeService(this);
    }

    /**
     * activate the service.
     * <p>
     * This method causes the service to perform an activation procedure. For
     * all protocols this typically means causing the service to perform
     * registration.
     * <p>
     * If the service is already activated then this method does nothing.
     */
    public final void activate() {
        // instance event, activate
        sm.entryPoint(IsiServiceSM.STATE_COMMAND, IsiServiceSM.CMD_ACTIVATE, "");
    }

    /**
     * deactivate the service
     * <p>
     * This method causes the service to perform an deactivation procedure. For
     * all protocols this typically means causing the service to perform
     * deregistration.
     * <p>
     * If the service is already deactivated then this method does nothing.
     */
    public final void deactivate() {
        // instance event, deactivate
        sm.entryPoint(IsiServiceSM.STATE_COMMAND, IsiServiceSM.CMD_DEACTIVATE,
                "");
    }

    /**
     * localDeactivate the service.
     *
     */
    public final void localDeactivate() {
        // instance event, local deactivate
        sm.entryPoint(IsiServiceSM.STATE_COMMAND, IsiServiceSM.CMD_LOCAL_DEACTIVATE,
                "");
    }

    /**
     * reRegister the service.
     *
     */
    public final void reRegister() {
        // instance event, re-register
        sm.entryPoint(IsiServiceSM.STATE_COMMAND, IsiServiceSM.CMD_RE_REGISTER, "");
    }


    /**
     * get the current service state
     *
     * @return int
     */
    public final int getState() {
        return sm.getState();
    }

    /**
     * get the current event description
     *
     * @return String
     */
    public final String getEventDescription() {
        return sm.eventDescription();
    }

    /**
     * retrieve the alias
     *
     * @return String
     */
    public final String getAlias() {
        return alias;
    }

    /**
     * retrieve the state description
     *
     * @return String
     */
    public final String getStateDesc() {
        return sm.getStateDesc();
    }

    /**
     * getProtocol
     *
     * @return String
     */
    public final String getProtocol() {
        return protocol;
    }

    /**
     * setServiceProtocol
     *
     * @param protocol String
     */
    public final void setProtocol(String protocol) {
        // The new protocol also changes how checkForScheme treats later setServer and setUri
        // calls.
        this.protocol = protocol;
    }

    /**
     * getProtocolId
     *
     * @return int
     */
    public final int getProtocolId() {
        // The ID is looked up on each call from the current protocol string, so it follows any
        // later setProtocol.
        return isi.getProtocol(protocol);
    }

    /**
     * Codes are the non-zero results of the native calls; only 6, 11, 13 and 16 have specific
     * messages, anything else is logged with its raw value. Errors are logged only and never
     * returned or thrown to callers.
     */
    private void handleError(int error) {
        switch (error) {
            case 6: // Bad service ID
                D2Log.e(TAG, "Bad ISI Service Id: " + isiId.get());
                break;
            case 11: // Invalid credentials
                D2Log.e(TAG, "Invalid credentials for Service Id:" + isiId.get());
                break;
            case 13: // Illegal server type
                D2Log.e(TAG, "Illegal server type for Service Id: " + isiId.get());
                break;
            case 16: // Coder not known
                D2Log.e(TAG, "Coder not known for Service Id:" + isiId.get());
                break;
            default:
                D2Log.e(TAG, "Invalid ISI Service State.  Error=" + error);
                break;
        }
    }

    /**
     * setCidPrivate: Configure CID Privacy
     * <p>
     * For mobility/privacy capable profiles (3G/4G) this piece of opaque data
     * can be added to messages. This opaque data will cause the device's CID
     * (MSISDN in 3G) to be marked private. By default this option is off so the
     * device's CID will be exposed in the normal fashion. If the network has
     * been setup to support CID privacy then enabling this option will enable
     * CID privacy.
     *
     * @param enable enable or disable make CID private
     */
    public final void setCidPrivate(boolean enable) {
        // Native layer takes the flag as an int: 1 enables privacy, 0 disables it.
        int error = IsiJni.ISI_serviceMakeCidPrivate(isiId.get(), enable ? 1 : 0);
        if (error != 0) {
            handleError(error);
        }
    }

    /**
     * Only applies to the "sip" protocol, compared ignoring case. The prefix test is
     * case-sensitive and must be at position 0, so "SIP:a@b" or " sip:a@b" still gets "sip:"
     * added, giving "sip:SIP:a@b". A null uri throws when protocol is sip.
     */
    private String checkForScheme(String uri) {

        if (0 == protocol.compareToIgnoreCase("sip")) {
            if (uri.indexOf("sip:") != 0) {
                return "sip:" + uri;
            }
        }
        return uri;
    }

    /**
     * setServer
     * <p>
     * The listed servers should be setup by a network administrator. The
     * available server types are
     * <OL>
     * <LI><b>SERVER_TYPE_STUN</b> - Network address translation(NAT) discovery
     * <LI><b>SERVER_TYPE_PROXY</b> - SIP proxy. This should be in the form of
     * "name@domain:portno;transport=tcp" for TCP connctions. If the transport
     * is UDP then "name@domain:portno" is sufficient.
     * <LI><b>SERVER_TYPE_REGISTRAR</b> - SIP registrar. This only need to be
     * set if different authentication is needed than for the the proxy. If a
     * registrar is set then the proxy need not be set unless different
     * authentication is needed. Otherwise the registrar defaults to the proxy.
     * The registrar has the same format as a proxy.
     * <LI><b>SERVER_TYPE_OUTBOUND_PROXY</b> - This is currently not used.
     * <LI><b>SERVER_TYPE_RELAY</b> - Outbound proxy server
     * <LI><b>SERVER_TYPE_STORAGE</b> - Storage server. This is server used for
     * IM StoreAndForward, account synchronization, WebDAV, and XCAP
     * <LI><b>SERVER_TYPE_CHAT</b> - This is used for chat servers.
     * </OL>
     *
     * @param serverType the serverType as described above
     * @param server     The server information as a string. The general syntax is
     *                   "serverUri:port". Possible serverUri syntaxes are:
     *                   "scheme:user@domain", which would typically be used for a sip
     *                   proxy, "domain", "ipaddress",...
     */
    public final void setServer(int serverType, String server) {
        String uri = server;

        /* Append known scheme for REGISTRAR and PROXY if not already present */
        if (serverType == SERVER_TYPE_PROXY ||
                serverType == SERVER_TYPE_REGISTRAR) {
            uri = checkForScheme(uri);
        }

        int error = IsiJni.ISI_serviceSetServer(isiId.get(), uri, serverType);
        if (error != 0) {
            handleError(error);
        }
    }

    /**
     * setDownloadFilePath
     *
     * @param filePath   String
     * @param backupPath String
     */
    public final void setDownloadFilePath(String filePath, String backupPath) {
        // The local copy of the download path changes only when the native call succeeds, so
        // getDownloadFilePath keeps the last accepted path after a failure. The backup path is
        // passed through but never stored here.
        int error = IsiJni.ISI_serviceSetFilePath(isiId.get(), filePath, backupPath);
        if (error != 0) {
            handleError(error);
        } else {
            mDownloadFilePath = filePath;
        }
    }

    /**
     * setAppFilePath
     *
     * @param filePath String
     */
    public final void setAppFilePath(String filePath) {
        // Empty or null paths are ignored, so the previous value, initially "", stays in place.
        if (!TextUtils.isEmpty(filePath)) {
            mAppFilePath = filePath;
        }
    }

    /**
     * getDownloadFilePath
     *
     * @return String
     */
    public final String getDownloadFilePath() {
        return mDownloadFilePath;
    }

    /**
     * getAppFilePath
     *
     * @return String
     */
    public final String getAppFilePath() {
        return mAppFilePath;
    }

    /**
     * set PublicDownloadPath for download list
     *
     * @param filePath String
     */
    public final void setPublicDownloadPath(String filePath) {
        // Same rule as the app path: empty or null input leaves the stored path unchanged.
        if (!TextUtils.isEmpty(filePath)) {
            mPublicDownloadPath = filePath;
        }
    }

    /**
     * getPublicDownloadPath
     *
     * @return String
     */
    public final String getPublicDownloadPath() {
        return mPublicDownloadPath;
    }

    /**
     * setBsid
     *
     * @param bsidType int
     * @param bsid     String
     */
    public final void setBsid(int bsidType, String bsid) {
        int error = IsiJni.ISI_serviceSetBsid(isiId.get(), bsidType, bsid);
        if (error != 0) {
            handleError(error);
        }
    }

    /**
     * setUri
     *
     * @param uri String
     */
    public final void setUri(String uri) {
        // The scheme is added for every URI here, not only for proxy or registrar servers.
        String uriScheme = checkForScheme(uri);
        int error = IsiJni.ISI_serviceSetUri(isiId.get(), uriScheme);
        if (error != 0) {
            handleError(error);
        }
    }

    /**
     * setCallerId
     *
     * @param display String
     * @param number  String
     * @param domain  String
     */
    public final void setCallerId(String display, String number, String domain) {
        int error = IsiJni.ISI_serviceSetCallerId(isiId.get(), display, number,
                domain);
        if (error != 0) {
            handleError(error);
        }
    }

    /**
     * setTestName
     *
     * @param testName String
     */
    public final void setTestName(String testName) {
        int error = IsiJni.ISI_serviceSetTestName(isiId.get(), testName);
        if (error != 0) {
            handleError(error);
        }
    }

    /**
     * setChatNickname
     *
     * @param chatNickname String
     */
    public final void setChatNickname(String chatNickname) {
        int error = IsiJni.ISI_setChatNickname(isiId.get(), chatNickname);
        if (error != 0) {
            handleError(error);
        }
    }

    /**
     * setCredentials
     *
     * @param realm    String
     * @param username String
     * @param password String
     */
    public final void setCredentials(String realm, String username, String password) {
        // Argument order differs from this method's signature: the native call takes username,
        // password and then realm.
        int error = IsiJni.ISI_serviceSetCredentials(isiId.get(), username,
                password, realm);
        if (error != 0) {
            handleError(error);
        }
    }

    /**
     * blockUser
     *
     * @param blockUri String
     */
    public final void blockUser(String blockUri) {
        int error = IsiJni.ISI_serviceBlockUser(isiId.get(), blockUri);
        if (error != 0) {
            handleError(error);
        }
    }

    /**
     * unblockUser
     *
     * @param unblockUri String
     */
    public final void unblockUser(String unblockUri) {
        int error = IsiJni.ISI_serviceUnblockUser(isiId.get(), unblockUri);
        if (error != 0) {
            handleError(error);
        }
    }

    /**
     * addCoder
     *
     * @param c IsiCoder
     */
    public final void addCoder(IsiCoder c) {
        int error = IsiJni.ISI_addCoderToService(isiId.get(), c.getName(),
                c.getDesciption());
        if (error != 0) {
            handleError(error);
        }
    }

    /**
     * removeCoder
     *
     * @param codeName String
     */
    public final void removeCoder(String codeName) {
        int error = IsiJni.ISI_removeCoderFromService(isiId.get(), codeName);
        if (error != 0) {
            handleError(error);
        }
    }

    /**
     * setCapabilties
     *
     * @param capabilties String
     */
    public final void setCapabilties(String capabilties) {
        int error = IsiJni.ISI_serviceSetCapabilities(isiId.get(), capabilties);
        if (error != 0) {
            handleError(error);
        }
    }

    /**
     * setProvisioningData
     *
     * @param provisionData String
     */
    public final void setProvisioningData(String provisionData) {
        int error = IsiJni.ISI_setProvisioningData(isiId.get(), provisionData);
        if (error != 0) {
            handleError(error);
        }
    }

    /**
     * serviceSetInstanceId
     *
     * @param instanceId String
     */
    public final void serviceSetInstanceId(String instanceId) {
        int error = IsiJni.ISI_serviceSetInstanceId(isiId.get(), instanceId);
        if (error != 0) {
            handleError(error);
        }
    }

    @Override
    public final void addObserver(Observable.Observer obs) {
        // Observers are held through a WeakObservable, so a listener not referenced elsewhere can
        // be collected and stop getting events; callers must keep their own reference.
        this.obs.addObserver(obs, this);
    }

    @Override
    public final void deleteObserver(Observable.Observer o) {
        obs.deleteObserver(o);
    }

    @Override
    public final void registerChange(Object object,
                                     String event, Object data) {
        // State changes pass this service as the data so observers can read the new state from it;
        // every other listed event forwards the payload as received. Events not in this list are
        // dropped without notice.
        if (event.equals(EVT_SERVICE_STATE_CHANGE)) {
            this.obs.registerChange(event, this);
        } else if (event.equals(EVT_SERVICE_IM)) {
            this.obs.registerChange(event, data);
        } else if (event.equals(EVT_SERVICE_CONTACT)) {
            this.obs.registerChange(event, data);
        } else if (event.equals(EVT_SERVICE_PRESENCE)) {
            this.obs.registerChange(event, data);
        } else if (event.equals(EVT_SERVICE_CALL)) {
            this.obs.registerChange(event, data);
        } else if (event.equals(EVT_SERVICE_MWI)) {
            this.obs.registerChange(event, data);
        } else if (event.equals(EVT_SERVICE_CHAT)) {
            this.obs.registerChange(event, data);
        } else if (event.equals(EVT_SERVICE_FILE_TRANSFER)) {
            this.obs.registerChange(event, data);
        } else if (event.equals(EVT_SERVICE_SYNC_ALERT)) {
            this.obs.registerChange(event, data);
        } else if (event.equals(EVT_SERVICE_ACCT_SETTING)) {
            this.obs.registerChange(event, data);
        } else if (event.equals(EVT_SERVICE_MCN)) {
            this.obs.registerChange(event, data);
        } else if (event.equals(EVT_SERVICE_IMDN)) {
            this.obs.registerChange(event, data);
        } else if (event.equals(EVT_SERVICE_TIMER)) {
            this.obs.registerChange(event, data);
        } else if (event.equals(EVT_SERVICE_EUCR)) {
            this.obs.registerChange(event, data);
        }
    }

    /**
     * service eventHandler
     *
     * @param event The event
     * @param data  The data
     */
    final void eventHandler(final int event, String data) {
        // The alias is whatever follows the first "ALIAS " in the data, matched
        // case-insensitively; for "state ALIAS bob" index lands at 6, moves past the 6-character
        // marker to 12, and alias becomes "bob". The original casing of data is kept because only
        // the search uses the upper-cased copy. A null data throws here before the state machine
        // sees the event.
        int index = data.toUpperCase().indexOf("ALIAS ");
        if (index >= 0) {
            index = index + "ALIAS ".length();
            alias = data.substring(index);
        }
        // application event
        sm.entryPoint(IsiServiceSM.STATE_EVENT, event, data);
    }
}

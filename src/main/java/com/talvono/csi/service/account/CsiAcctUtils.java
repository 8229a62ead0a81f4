/*
 * Reads and writes per-account settings through content providers and pushes them into an
 * account's service object, acct.mService. Many readers go through getProvisioningBundle, which
 * turns key/value rows filtered by account and numeric type into a Bundle. The load methods and
 * constructVportProvisioningXml then map those values onto service setter calls or a provisioning
 * XML string. getStringParameter puts the shared cache from CsiAcctManager in front of single-key
 * lookups, and getBooleanParameter builds on it. Other methods flip the enabled flag, delete an
 * account's rows in one batch, build a time-based UUID for the instance id, and schedule
 * reprovisioning from a stored validity. Every database access except getEvoxAccount uses the
 * static CsiService.mContext, so that context must be set before any of them is called.
 */
package com.talvono.csi.service.account;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Xml;

import com.talvono.csi.sdk.AccountUtils;
import com.talvono.csi.service.CsiService;
import com.talvono.csi.service.util.ParticipantUtils;
import com.talvono.csi.shared.model.CsiParticipant;
import com.talvono.database.model.AccountData;
import com.talvono.database.model.ConfigurationValues;
import com.talvono.database.model.EvoxAccountData;
import com.talvono.database.model.ProvisioningData;
import com.talvono.database.model.account.EvoxAccount;
import com.talvono.logutil.D2Log;
import com.talvono.ooisi.IsiCoder;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import org.xmlpull.v1.XmlSerializer;

/**
 * Has only static members. The shared state it touches is the CsiAcctManager parameter cache and
 * the provider rows.
 */
public final class CsiAcctUtils {
    private static final String LOG_TAG = CsiAcctUtils.class.getSimpleName();

    // Shared provisioning XML keys
    private static final String XML_TAG_PROVISIONING = "provisioning";
    /**
     * The sip element wraps the parm list and the reg-capabilities, exchange-capabilities and
     * presence elements.
     */
    private static final String XML_TAG_SIP = "sip";
    private static final String XML_TAG_SERVICE = "service";

    private static final String XML_ATTR_NAME = "name";
    /**
     * Each parm element written by addParameterAttributeToXml carries these two attributes: the
     * key in name and the setting in value.
     */
    private static final String XML_ATTR_VALUE = "value";

    // RCS provisioning XML key, if VPort or other RCS specific protocol is used.
    private static final String XML_TAG_REG_CAPABILITIES = "reg-capabilities";
    private static final String XML_TAG_EX_CAPABILITIES = "exchange-capabilities";

    private static final String XML_ATTR_IP_VOICE_CALL = "Ip_Voice_Call";
    private static final String XML_ATTR_IP_VIDEO_CALL = "Ip_Video_Call";
    private static final String XML_ATTR_CPM_ENABLED = "Cpm_Enabled";
    private static final String XML_ATTR_IMAGE_SHARE = "Image_Share";
    private static final String XML_ATTR_VIDEO_SHARE = "Video_Share";
    private static final String XML_ATTR_FT = "File_Transfer";
    private static final String XML_ATTR_SMS = "Sms_Over_Ip";
    private static final String XML_ATTR_CPM_CONVERSATION_FT = "File_Transfer_Http";
    private static final String XML_ATTR_CPM_GROUP_FT = "File_Transfer_Store_Forward";
    private static final String XML_ATTR_DP = "Discover_Via_Presence";
    private static final String XML_ATTR_CAPS_MESSAGE = "Messaging";
    private static final String XML_ATTR_CAPS_CHAT = "Chat";
    private static final String XML_ATTR_VIDEO_SHARE_WITHOUT_CALL = "Video_Share_Without_Call";
    /**
     * cap-discovery and common-stack are written as attributes of the exchange-capabilities
     * element, not as parm children.
     */
    private static final String XML_ATTR_CAP_DISC = "cap-discovery";
    private static final String XML_ATTR_COMMON_STACK = "common-stack";
    private static final String XML_ATTR_SP = "Social_Presence";
    private static final String XML_ATTR_GEOLOCATION_PUSH = "Geolocation_Push";
    private static final String XML_ATTR_GEOLOCATION_PULL = "Geolocation_Pull";
    private static final String XML_ATTR_FT_THUMBNAIL = "File_Transfer_Thumbnail";

    private static final String XML_TAG_PRESENCE = "presence";

    /**
     * Element name used for every name/value pair in the document.
     */
    private static final String XML_TAG_PARAM = "parm";

    private static final String XML_ATTR_PUBILSH_TIMER = "PublishTimer";
    private static final String XML_ATTR_PUBILSH_SIZE_MAX = "PublishSizeMax";

    // SIP timers
    private static final String XML_ATTR_SIP_TIMER_T1 = "Timer_T1";
    private static final String XML_ATTR_SIP_TIMER_T2 = "Timer_T2";
    private static final String XML_ATTR_SIP_TIMER_T4 = "Timer_T4";
    private static final String XML_ATTR_SIP_Q_VALUE = "Q-Value";

    private static final String XML_TAG_TRANSPORT_PROTO = "transportProto";
    private static final String XML_ATTR_PS_SIGNALLING = "psSignalling";
    private static final String XML_ATTR_PS_MEDIA = "psMedia";
    private static final String XML_ATTR_WIFI_SIGNALLING = "wifiSignalling";
    private static final String XML_ATTR_WIFI_MEDIA = "wifiMedia";

    // SIP parameters from VPort or other RCS specific protocol's provisioning server
    private static final String XML_ATTR_KEEP_ALIVE_ENABLED = "Keep_Alive_Enabled";
    private static final String XML_ATTR_REG_RETRY_BASE_TIME = "RegRetryBaseTime";
    private static final String XML_ATTR_REG_RETRY_MAX_TIME = "RegRetryMaxTime";
    private static final String XML_ATTR_SESSION_REFRESH_METHOD = "Session_Refresh_Method";

    private static final String XML_ATTR_CAPS_CMCC_GROUP_MANAGEMENT = "CMCC_Group_Management";
    private static final String XML_ATTR_CAPS_CMCC_BURN_AFTER_READ = "CMCC_Burn_After_Read";

    /**
     * getTransportType looks for this marker in the outbound proxy string and compares the three
     * characters right after it.
     */
    private static final String TRANSPORT_STRING = "transport=";
    /**
     * Length of both tcp and udp, which is the span compared after the marker.
     */
    private static final int SRTING_LENGTH_TCP_UDP = 3;

    /**
     * Order in which loadCodecs walks the codec keys. It sets both the order of addCoder calls and
     * which coder takes each dynamic payload number, so reordering changes the numbers sent. The
     * dtmf, security and cn keys have no mapping in loadCodecs and never reach addCoder inside its
     * loop.
     */
    private static final List<String> CODEC_PRIORITY;
    static {
        CODEC_PRIORITY = new ArrayList<>();
        CODEC_PRIORITY.add("amr_wb_be");
        CODEC_PRIORITY.add("amr_wb_oa");
        CODEC_PRIORITY.add("amr_be");
        CODEC_PRIORITY.add("amr_oa");
        CODEC_PRIORITY.add("g722");
        CODEC_PRIORITY.add("g7221");
        CODEC_PRIORITY.add("g711a");
        CODEC_PRIORITY.add("g711u");
        CODEC_PRIORITY.add("g726_32");
        CODEC_PRIORITY.add("g729a");
        CODEC_PRIORITY.add("ilbc");
        CODEC_PRIORITY.add("cn");
        CODEC_PRIORITY.add("dtmf_relay");
        CODEC_PRIORITY.add("dtmf_relay_16k");
        CODEC_PRIORITY.add("security");
        CODEC_PRIORITY.add("redundancy");
        CODEC_PRIORITY.add("h264");
        CODEC_PRIORITY.add("h263");
    }

    /**
     * With CLOCK_MULTIPLIER, this turns the wall clock into the count that genUuidV1 splits into
     * time fields: milliseconds times 10000, plus this offset.
     */
    private static final long CLOCK_OFFSET = 0x01b21dd213814000L;
    private static final long CLOCK_MULTIPLIER = 10000;
    /**
     * Converts the stored provisioning validity from seconds to milliseconds.
     */
    private static final int SEC_TO_MILLISEC = 1000;

    /**
     * Columns requested by getEvoxAccount. Each column it reads by name must be listed here, or
     * getColumnIndex returns -1 for it.
     */
    private static final String[] EVOX_ACCOUNT_PROJECT = {
            "account", "userName", "_id",
            "data_type", "apiKey",
            "data4", "data5",
            "data7", "data1",
            "data6", "data3",
            "data8", "data2",
            "data9", "data10", "pwd"
    };

    private CsiAcctUtils() {
        // Intentionally empty
    }

    /**
     * Resets changed from 1 to 0 for this account and type in the configuration values table.
     * Returns how many rows the provider updated, which is 0 when none were flagged.
     */
    public static int clearChangedFlag(String acctName, int bundleType) {
        String[] whereArgs = {
                acctName,
                String.valueOf(bundleType),
                "1"
        };
        ContentValues cv = new ContentValues();
        cv.put("changed", "0");
        // The filter compares changed with the string 1, the same form getUpdatedParameters uses
        // when it reads flagged rows.
        return CsiService.mContext.getContentResolver().update(ConfigurationValues.CONTENT_URI, cv,
                "account_name = ? AND type = ? AND changed=?", whereArgs);
    }

    /**
     * Returns SIPoTCP or SIPoUDP when the server string names that transport, otherwise the
     * provisioned value unchanged, which may be null. Only the three letters after the marker are
     * compared case-insensitively; the marker itself must be lowercase. For example,
     * "host;transport=UDP" has the marker at 5 and UDP matches udp, giving SIPoUDP, while
     * "transport=tls" keeps the provisioned value.
     */
    private static String getTransportType (String server, String provisionedValue) {

        D2Log.d(LOG_TAG, "getTransportType: " + server + " provisionedValue:" + provisionedValue);

        // A null server, meaning no outbound_proxy row, falls back to the provisioned value.
        int index = server == null ? -1 : server.indexOf(TRANSPORT_STRING);
        // The test is greater than zero, so a string that begins with the marker falls back to the
        // provisioned value.
        if (index > 0) {
            if (server.regionMatches(true, index+TRANSPORT_STRING.length(), "tcp", 0,
                    SRTING_LENGTH_TCP_UDP)) {
                return "SIPoTCP";
            } else if (server.regionMatches(true, index+TRANSPORT_STRING.length(), "udp", 0,
                    SRTING_LENGTH_TCP_UDP)) {
                return "SIPoUDP";
            }
        }

        return provisionedValue;
    }

    /**
     * Writes one parm element with name and value attributes, or nothing when either is null. An
     * empty string is still written, so a caller passing getString(key, "") emits a parm with an
     * empty value for a missing key. Keep_Alive_Enabled is read without a default, so it is left
     * out when absent.
     */
    private static void addParameterAttributeToXml(XmlSerializer serializer, String nanmespace,
            String name, String value) throws IllegalArgumentException, IllegalStateException, IOException {
        if (name != null && value != null) {
            serializer.startTag("", XML_TAG_PARAM);
            serializer.attribute(nanmespace, XML_ATTR_NAME, name);
            serializer.attribute(nanmespace, XML_ATTR_VALUE, value);
            serializer.endTag("", XML_TAG_PARAM);
        }
    }

    /**
     * Build the VPort provisioning XML from the stored provisioning data.
     */
    private static String constructVportProvisioningXml(String uid) {
        // Bundle types 5, 3, 4 and 0 each come from getProvisioningBundle. A type with no rows
        // gives an empty Bundle, and each getString below then falls back to its default instead
        // of failing.
        Bundle mAccountCapabilitiesInfo = CsiAcctUtils
                .getProvisioningBundle(uid, 5);
        Bundle mAccountSipInfo = CsiAcctUtils
                .getProvisioningBundle(uid, 3);
        Bundle mAccountServerDetails = CsiAcctUtils
                .getProvisioningBundle(uid, 4);
        Bundle mAccountTypeInfo = CsiAcctUtils.getProvisioningBundle(uid, 0);

        // The nesting is provisioning, then sip (holding the parm list, reg-capabilities,
        // exchange-capabilities and presence), then service holding transportProto. Each startTag
        // needs its matching endTag in reverse order.
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try {
            serializer.setOutput(writer);
            // Writes the XML declaration with UTF-8 encoding and standalone set to true.
            serializer.startDocument("UTF-8", true);
            serializer.startTag("", XML_TAG_PROVISIONING);

            // Sip
            serializer.startTag("", XML_TAG_SIP);
            addParameterAttributeToXml(serializer, "", XML_ATTR_KEEP_ALIVE_ENABLED, mAccountSipInfo
                    .getString("Keep_Alive_Enabled"));

            // SIP timers
            addParameterAttributeToXml(serializer, "", XML_ATTR_SIP_TIMER_T1, mAccountSipInfo.getString("Timer_T1",""));
            addParameterAttributeToXml(serializer, "", XML_ATTR_SIP_TIMER_T2, mAccountSipInfo.getString("Timer_T2",""));
            addParameterAttributeToXml(serializer, "", XML_ATTR_SIP_TIMER_T4, mAccountSipInfo.getString("Timer_T4",""));

            // create SIP Registration expires
            addParameterAttributeToXml(serializer, "", XML_ATTR_REG_RETRY_BASE_TIME, mAccountSipInfo.getString("RegRetryBaseTime",""));
            addParameterAttributeToXml(serializer, "", XML_ATTR_REG_RETRY_MAX_TIME, mAccountSipInfo.getString("RegRetryMaxTime",""));

            // SIP Q-Value
            addParameterAttributeToXml(serializer, "", XML_ATTR_SIP_Q_VALUE, mAccountSipInfo.getString("Q-Value",""));

            // SIP server refresh method
            addParameterAttributeToXml(serializer, "", XML_ATTR_SESSION_REFRESH_METHOD, mAccountSipInfo.getString("session_refresh_method",""));

            // Using cpm or implifed SIMPLE IM
            addParameterAttributeToXml(serializer, "", XML_ATTR_CPM_ENABLED, mAccountServerDetails.getString("use_oma_cpm",""));

            // Registration Capabilities
            serializer.startTag("", XML_TAG_REG_CAPABILITIES);
            addParameterAttributeToXml(serializer, "", XML_ATTR_IP_VOICE_CALL,
                    mAccountCapabilitiesInfo.getString("ip_voice_call_enabled",""));
            addParameterAttributeToXml(serializer, "", XML_ATTR_IP_VIDEO_CALL,
                    mAccountCapabilitiesInfo.getString("ip_video_call_enabled",""));
            addParameterAttributeToXml(serializer, "", XML_ATTR_CAPS_CHAT,
                    mAccountCapabilitiesInfo.getString("chat_enabled",""));
            addParameterAttributeToXml(serializer, "", XML_ATTR_IMAGE_SHARE,
                    mAccountCapabilitiesInfo.getString("image_share_enabled",""));
            addParameterAttributeToXml(serializer, "", XML_ATTR_VIDEO_SHARE,
                    mAccountCapabilitiesInfo.getString("video_share_enabled",""));
            addParameterAttributeToXml(serializer, "", XML_ATTR_FT,
                    mAccountCapabilitiesInfo.getString("ft_enabled",""));
            addParameterAttributeToXml(serializer, "", XML_ATTR_SMS,
                    mAccountCapabilitiesInfo.getString("sms_enabled",""));
            addParameterAttributeToXml(serializer, "", XML_ATTR_CAPS_MESSAGE,
                    mAccountTypeInfo.getString("standalone_msg_auth",""));
            addParameterAttributeToXml(serializer, "", XML_ATTR_DP,
                    mAccountCapabilitiesInfo.getString("use_presense_capability",""));
            addParameterAttributeToXml(serializer, "", XML_ATTR_VIDEO_SHARE_WITHOUT_CALL,
                    mAccountCapabilitiesInfo.getString("video_share_without_call_enabled",""));
            addParameterAttributeToXml(serializer, "", XML_ATTR_SP,
                    mAccountCapabilitiesInfo.getString("social_presence_enabled",""));
            addParameterAttributeToXml(serializer, "", XML_ATTR_GEOLOCATION_PUSH,
                    mAccountCapabilitiesInfo.getString("geoloc_push_enabled",""));
            addParameterAttributeToXml(serializer, "", XML_ATTR_GEOLOCATION_PULL,
                    mAccountCapabilitiesInfo.getString("geoloc_pull_enabled",""));
            addParameterAttributeToXml(serializer, "", XML_ATTR_CPM_CONVERSATION_FT,
                    mAccountCapabilitiesInfo.getString("http_ft_enabled",""));
            addParameterAttributeToXml(serializer, "", XML_ATTR_FT_THUMBNAIL,
                    mAccountCapabilitiesInfo.getString("ft_thumbnail_enabled",""));
           // Written as 0 whatever the stored data holds, unlike the capabilities around it, which
           // are read from the capabilities bundle.
           addParameterAttributeToXml(serializer, "",
                    XML_ATTR_CPM_GROUP_FT, "0");  // Vport has no this service
            addParameterAttributeToXml(serializer, "", XML_ATTR_CAPS_CMCC_GROUP_MANAGEMENT,
                    mAccountCapabilitiesInfo.getString("cmcc_group_management",""));
            addParameterAttributeToXml(serializer, "", XML_ATTR_CAPS_CMCC_BURN_AFTER_READ,
                    mAccountCapabilitiesInfo.getString("cmcc_burn_after_read",""));
            serializer.endTag("", XML_TAG_REG_CAPABILITIES);

            // Exchange capabilities
            serializer.startTag("", XML_TAG_EX_CAPABILITIES);
            // Set exchange capabilities discovery method
            serializer.attribute(
                    "",
                    XML_ATTR_CAP_DISC,
                    mAccountTypeInfo.getString("capabilities_discovery_mechanism",""));
            // XmlSerializer accepts attributes only right after startTag, so this attribute and
            // cap-discovery must stay before any child or text of exchange-capabilities. They
            // bypass addParameterAttributeToXml, so both are present even when empty.
            serializer.attribute("", XML_ATTR_COMMON_STACK, mAccountTypeInfo
                    .getString("capabilities_discovery_sip_options_fall_back",""));
            serializer.endTag("", XML_TAG_EX_CAPABILITIES);

            // Presence information
            serializer.startTag("", XML_TAG_PRESENCE);
            addParameterAttributeToXml(serializer, "", XML_ATTR_PUBILSH_TIMER, mAccountTypeInfo
                    .getString("default_expiry_publish",""));
            addParameterAttributeToXml(serializer, "", XML_ATTR_PUBILSH_SIZE_MAX, mAccountTypeInfo
                    .getString("max_mime_sz_publish",""));
            serializer.endTag("", XML_TAG_PRESENCE);

            // end of sip
            serializer.endTag("", XML_TAG_SIP);
            // service
            serializer.startTag("", XML_TAG_SERVICE);
            serializer.startTag("", XML_TAG_TRANSPORT_PROTO);

            // psSignalling and wifiSignalling both read the same outbound_proxy. A transport named
            // there overrides both provisioned values; without one, each keeps its own provisioned
            // value, and a null value omits its parm.
            addParameterAttributeToXml(serializer, "", XML_ATTR_PS_SIGNALLING, getTransportType(
                    mAccountServerDetails.getString("outbound_proxy"),
                    mAccountTypeInfo.getString("psSignalling")));
            addParameterAttributeToXml(serializer, "", XML_ATTR_WIFI_SIGNALLING, getTransportType(
                    mAccountServerDetails.getString("outbound_proxy"),
                    mAccountTypeInfo.getString("wifiSignalling")));
            // A missing "msrps" is treated as not enabled, which gives MSRP.
            String msrpProtocol = "1".equals(mAccountTypeInfo.getString("msrps")) ? "MSRPoTLS"
                    : "MSRP";
            // The same MSRP choice is written for both media entries, so they cannot differ.
            addParameterAttributeToXml(serializer, "", XML_ATTR_PS_MEDIA, msrpProtocol);
            addParameterAttributeToXml(serializer, "", XML_ATTR_WIFI_MEDIA, msrpProtocol);
            serializer.endTag("", XML_TAG_TRANSPORT_PROTO);
            serializer.endTag("", XML_TAG_SERVICE);
            serializer.endTag("", XML_TAG_PROVISIONING);
            serializer.endDocument();
            // Returns the whole document as one string. Any failure while writing lands in the
            // catch below instead.
            return writer.toString();
        } catch (Exception e) {
            e.printStackTrace();
            // setRcsProvisioningData passes this null on to setProvisioningData unchanged.
            return null;
        }
    }

    /**
     * Returns the uid of every account row, with enabled accounts first because of the enabled
     * desc sort. Returns an empty list when there are no rows or the query returns null.
     */
    public static List<String> getAccountNameList() {
        List<String> accountList = new ArrayList<String>();
        String[] projection = new String[] {
                "_id", "uid", "enabled"
        };

        ContentResolver cr = CsiService.mContext.getContentResolver();
        Cursor cursor = cr.query(AccountData.CONTENT_URI, projection, null, null,
                "enabled desc");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int uidIdx = cursor.getColumnIndex("uid");
                do {
                    accountList.add(cursor.getString(uidIdx));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        return accountList;
    }

    /**
     * Builds sip:username@domain from the identity (type 1) and server (type 4) bundles,
     * substituting the literal words username and domain when either is missing. For example, with
     * no rows at all it returns sip:username@domain, while loadCredentials builds sip:@ for the
     * same account.
     */
    public static String getAcctUri(CsiAcct acct, Context context) {

        Bundle acctIdentity = getProvisioningBundle(acct.mUid, 1);
        Bundle serverDetails = getProvisioningBundle(acct.mUid, 4);

        String username = acctIdentity.getString("username");
        if (TextUtils.isEmpty(username)) {
            username = "username";
        }

        String domain = serverDetails.getString("domain");
        if (TextUtils.isEmpty(domain)) {
            domain = "domain";
        }

        return "sip:" + username + "@" + domain;
    }

    /**
     * Returns the stored domain as is, or null when the server bundle has none; no placeholder is
     * applied here.
     */
    public static String getAcctDomain(CsiAcct acct, Context context) {

        Bundle serverDetails = getProvisioningBundle(acct.mUid, 4);

        return serverDetails.getString("domain");
    }

    public static String getVccVdn(CsiAcct acct, Context context) {
        return "";
    }

    public static String getVccVdi(CsiAcct acct, Context context) {
        return "";
    }

    /**
     * True only for the exact string 1; values such as true, yes or 0, and a missing key, all give
     * false. An empty uid returns false before any cache or database lookup.
     */
    public static boolean getBooleanParameter(String uid, String key) {
        if (TextUtils.isEmpty(uid)) {
            return false;
        }
        return "1".equals(getStringParameter(uid, key));
    }

    /**
     * Reads joyn_folder_path from the type 4 bundle, makes sure the directory exists and returns
     * its absolute path. A missing key returns null. When mkdirs fails, the path is still returned
     * after logging, so callers cannot assume the directory is there.
     */
    public static String getJoynFolderPath(String uid) {
        String joynPath = getProvisioningBundle(uid, 4).getString("joyn_folder_path");

        if (joynPath == null) {
            D2Log.i(LOG_TAG, "getJoynFolderPath():mAccountTypeInfo is null");
            return null;
        }

        D2Log.i(LOG_TAG, "joynPath:" + joynPath);
        File file = new File(joynPath);

        // A path that already exists, even as a plain file, skips creation and is returned as is.
        if (!file.exists()) {
            if (!file.mkdirs()) {
                D2Log.e(LOG_TAG, "cannot create joyn directory:" + file.getAbsolutePath());
            }
        }

        return file.getAbsolutePath();
    }

    /**
     * Collects every key/value row for the account and type into a new Bundle, and the last row
     * read wins for duplicate keys. No matching rows or a null cursor give an empty Bundle, never
     * null, which is why callers use getString on the result without checking.
     */
    static Bundle getProvisioningBundle(String acctName, int bundleType) {

        Bundle profile = new Bundle();

        // Read profile data from CSI DB.

        String[] projection = new String[] {
                "_id", "key", "value"
        };
        String where = "account_name = ? AND type = ?";
        String[] whereArgs = {
                acctName,
                Integer.toString(bundleType)};

        ContentResolver cr = CsiService.mContext.getContentResolver();
        Cursor cursor = cr.query(ProvisioningData.CONTENT_URI, projection, where, whereArgs, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int keyIdx = cursor.getColumnIndex("key");
                int valueIdx = cursor.getColumnIndex("value");
                do {
                    profile.putString(cursor.getString(keyIdx), cursor.getString(valueIdx));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        return profile;
    }

    /**
     * Same shape as getProvisioningBundle, but limited to rows flagged changed=1. It does not
     * reset the flag; clearChangedFlag writes 0 through the configuration values URI.
     */
    public static Bundle getUpdatedParameters(String acctName, int bundleType) {

        Bundle profile = new Bundle();
        // Read profile data from CSI DB.
        String[] projection = new String[] {
                "_id", "key", "value"
        };
        String where = "account_name = ? AND type = ? AND changed=?";
        String[] whereArgs = {
                acctName,
                Integer.toString(bundleType),
                "1"
        };
        ContentResolver cr = CsiService.mContext.getContentResolver();
        Cursor cursor = cr.query(ProvisioningData.CONTENT_URI, projection, where, whereArgs, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int keyIdx = cursor.getColumnIndex("key");
                int valueIdx = cursor.getColumnIndex("value");
                do {
                    String key = cursor.getString(keyIdx);
                    String value = cursor.getString(valueIdx);

                    profile.putString(key, value);

                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return profile;
    }

    /**
     * Collects rows with scope 1 for the account across every type. A key that appears under
     * several types ends up with whichever row comes last.
     */
    public static Bundle getPublicParameters(String acctName) {

        Bundle profile = new Bundle();
        // Read profile data from CSI DB.
        String[] projection = new String[] {
                "_id", "key", "value"
        };
        String where = "account_name = ? AND scope = ?";
        String[] whereArgs = {
                acctName,
                Integer.toString(1)
        };
        ContentResolver cr = CsiService.mContext.getContentResolver();
        Cursor cursor = cr.query(ProvisioningData.CONTENT_URI, projection, where, whereArgs, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int keyIdx = cursor.getColumnIndex("key");
                int valueIdx = cursor.getColumnIndex("value");
                do {
                    String key = cursor.getString(keyIdx);
                    String value = cursor.getString(valueIdx);

                    profile.putString(key, value);

                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return profile;
    }

    /**
     * Returns null for a null account. Otherwise builds the participant from the stored username,
     * which is null when none is provisioned.
     */
    public static CsiParticipant getSelfParticipant(CsiAcct acct) {
        CsiParticipant self = null;

        if (acct != null) {
            Bundle acctIdentity = getProvisioningBundle(acct.mUid, 1);
            String username = acctIdentity.getString("username");
            self = ParticipantUtils.makeParticipant(username);
        }
        return self;
    }

    /**
     * Checks the shared cache first and, only on a miss, queries the provisioning table across
     * every type of this account, taking the first row. The cache is keyed by parameter name
     * alone, so the account name matters only on a miss. A found row is cached even when its value
     * is null, but a key with no row is not cached and is queried again on each call.
     */
    public static String getStringParameter(String acctName, String paramName) {
        // param search order: 1. param cache, 2. provisioning data
        Bundle paramsCache = CsiAcctManager.getInstance().getParameterCache();

        // containsKey is true for a key stored with a null value, so a cached null short-circuits
        // the database lookup. The account thread and the service's main thread share the cache.
        synchronized (paramsCache) {
            if (paramsCache.containsKey(paramName)) {
                return paramsCache.getString(paramName);
            }
        }

        // Read profile data from CSI DB.
        String[] projection = new String[] {
                "_id", "key", "value"
        };
        String where = "account_name = ? AND key = ?";
        String[] whereArgs = {
                acctName, paramName
        };
        String paramValue = null;
        ContentResolver cr = CsiService.mContext.getContentResolver();
        Cursor cursor = cr.query(ProvisioningData.CONTENT_URI, projection, where, whereArgs, null);
        if (cursor != null) {
            // With several matching rows, for example the same key under two types, only the first
            // row the provider returns is used and cached.
            if (cursor.moveToFirst()) {
                int valueIdx = cursor.getColumnIndex("value");
                paramValue = cursor.getString(valueIdx);
                synchronized (paramsCache) {
                    paramsCache.putString(paramName, paramValue);
                }
            }
            cursor.close();
        }

        return paramValue;
    }

    /**
     * True only when the first row for the uid has enabled equal to the string 1, the value
     * enableAccount writes. An unknown uid or a null cursor gives false.
     */
    public static boolean isAccountEnabled(String uid) {
        boolean enabled = false;
        String[] projection = new String[] {
                "_id", "enabled"
        };
        String where = "uid = ?";
        String[] whereArgs = {
                uid
        };
        ContentResolver cr = CsiService.mContext.getContentResolver();
        Cursor cursor = cr.query(AccountData.CONTENT_URI, projection, where, whereArgs, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                enabled = cursor.getString(cursor.getColumnIndex("enabled")).equals("1");
            }
            cursor.close();
        }
        return enabled;
    }

    /**
     * Syncs the service's coder list with the type 2 bundle. Each priority key present with value
     * 1 is added with its mapped name and parameters, any other value removes it, and keys absent
     * from the bundle are left untouched in the service.
     */
    public static void loadCodecs(CsiAcct acct, Context context, int startEnum) {
        // NOTE: comfort noise (CN) coder is special and must be added to CSI after other coders.
        boolean includeCN = false;
        // Dynamic payload numbers start at startEnum and increase only for coders without a fixed
        // number. PCMU, PCMA and G729 use fixed enums 0, 8 and 18, and h263 uses 34; none of these
        // consume an id. For example, with startEnum 96 and AMR-WB, AMR and G722 enabled, they
        // receive 96, 97 and 98.
        int enumId = startEnum;

        // Read profile data from DB
        Bundle codecs = getProvisioningBundle(acct.mUid, 2);
        // Returning here also skips the comfort noise step, so an empty bundle changes nothing at
        // all.
        if (codecs.isEmpty()) {
            return;
        }

        // With startEnum 96 and every key enabled, the two AMR-WB forms get 96 and 97, the two AMR
        // forms 98 and 99, then G722 100, G7221 101, G726-32 102, ilbc 103, red 104 and h264 105.
        // PCMA, PCMU, G729 and h263 keep their fixed numbers.
        for (String codecId : CODEC_PRIORITY) {
            if (codecs.containsKey(codecId)) {
                // Bundle.getString returns the default for a key stored with a null value, so such
                // a codec reads as 0 and is removed.
                boolean codecEnabled = codecs.getString(codecId,"0").equals("1");

                // Add or remove coder in CSI
                try {
                    if (!codecEnabled) {
                        acct.mService.removeCoder(codecId);
                        // After a removal, the mapping below is skipped, so only enabled coders
                        // are added.
                        continue;
                    }

                    // cn only sets the flag here. Its mapping falls to the null branch, so it is
                    // added after the loop instead of inside it.
                    if (codecId.equals("cn")) {
                        includeCN = codecEnabled;
                    }

                    String csiCoderName = "";
                    String csiCoderParameters = "";

                    if (codecId.equals("g711u")) {
                        csiCoderName = "PCMU";
                        csiCoderParameters = "enum=0;rate=20";
                    } else if (codecId.equals("amr_be")) {
                        csiCoderName = "AMR";
                        csiCoderParameters = "enum=" + enumId + ";rate=20;octet-align=0";
                        enumId++;
                    } else if (codecId.equals("amr_oa")) {
                        csiCoderName = "AMR";
                        csiCoderParameters = "enum=" + enumId + ";rate=20;octet-align=1";
                        enumId++;
                    } else if (codecId.equals("amr_wb_be")) {
                        csiCoderName = "AMR-WB";
                        csiCoderParameters = "enum=" + enumId + ";rate=20;octet-align=0";
                        enumId++;
                    } else if (codecId.equals("amr_wb_oa")) {
                        csiCoderName = "AMR-WB";
                        csiCoderParameters = "enum=" + enumId + ";rate=20;octet-align=1";
                        enumId++;
                    } else if (codecId.equals("g722")) {
                        csiCoderName = "G722";
                        csiCoderParameters = "enum=" + enumId + ";rate=20";
                        enumId++;
                    } else if (codecId.equals("g7221")) {
                        csiCoderName = "G7221";
                        csiCoderParameters = "enum=" + enumId + ";rate=20";
                        enumId++;
                    } else if (codecId.equals("g711a")) {
                        csiCoderName = "PCMA";
                        csiCoderParameters = "enum=8;rate=20";
                    } else if (codecId.equals("g729a")) {
                        csiCoderName = "G729";
                        csiCoderParameters = "enum=18;rate=20;annexb=yes";
                    } else if (codecId.equals("g726_32")) {
                        csiCoderName = "G726-32";
                        csiCoderParameters = "enum=" + enumId + ";rate=20";
                        enumId++;
                    } else if (codecId.equals("ilbc")) {
                        csiCoderName = "ilbc";
                        csiCoderParameters = "enum=" + enumId + ";rate=20;mode=20";
                        enumId++;
                    } else if (codecId.equals("redundancy")) {
                        csiCoderName = "red";
                        csiCoderParameters = "enum=" + enumId + ";rate=20";
                        enumId++;
                    } else if (codecId.equals("h264")) {
                        csiCoderName = "h264";
                        csiCoderParameters = "enum=" + enumId + ";rate=0;"
                                + "profile-level-id=42e020;"
                                + "packetization-mode=1;"
                                + "extmapId=5;"
                                + "extmapUri=urn:3gpp:video-orientation";
                        enumId++;
                    } else if (codecId.equals("h263")) {
                        csiCoderName = "h263";
                        csiCoderParameters = "enum=34;rate=90000;QCIF=1;CIF=1";
                    } else {
                        csiCoderName = null;
                        csiCoderParameters = null;
                         // no coder name mapped to the codecID
                    }

                    if (null != csiCoderParameters) {
                        acct.mService.addCoder(new IsiCoder(csiCoderName,
                                    csiCoderParameters));
                    }

                } catch (IllegalArgumentException ex) {
                    // Coder was not found or coder parameters were malformed. safe to ignore.
                }
            }
        }

        // add comfort noise coder
        if (includeCN) {
            // CN takes fixed enum 13 and is added last, and only when the cn key is present with
            // value 1.
            IsiCoder cnCoder = new IsiCoder("CN", "enum=13;rate=200");
            try {
                acct.mService.addCoder(cnCoder);
            } catch (IllegalArgumentException ex) {
                // coder was not found may be already added or coder parameters were malformed.
            }
        }
    }

    /**
     * Sends the gcUid, the display name and an application string of the form
     * Vendor=...+Model=...+API=...+ClientVersion=... to the service. For example, on API 30 with a
     * failed version lookup, the string ends in +API=30+ClientVersion= with nothing after the
     * equals sign.
     */
    public static void setCallerInfo(Context context, CsiAcct acct, String gcUid,
            String displayName) {
        StringBuilder appName = new StringBuilder();
        appName.append("Vendor=");
        appName.append(android.os.Build.MANUFACTURER).append("+");
        appName.append("Model=");
        appName.append(android.os.Build.MODEL).append("+");
        appName.append("API=");
        appName.append(android.os.Build.VERSION.SDK_INT).append("+");
        appName.append("ClientVersion=");
        appName.append(getVersionName(context));
        acct.mService.setCallerId(gcUid, appName.toString(), displayName);
    }

    public static void setTestName(CsiAcct acct, String testName) {
        D2Log.d(LOG_TAG, "setTestName: " + testName);
        acct.mService.setTestName(testName);
    }

    /**
     * Returns the package's versionName, or an empty string when the package manager cannot find
     * the running package.
     */
    public static String getVersionName(Context context) {
        try {
            PackageInfo pkgInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return pkgInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Pushes credentials, the SIP URI, caller info and the chat nickname into the account's
     * service from the identity (type 1) and server (type 4) bundles. Missing values become empty
     * strings, and the auth user name falls back to the SIP user name.
     */
    public static void loadCredentials(CsiAcct acct, Context context) {

        Bundle acctIdentity = getProvisioningBundle(acct.mUid, 1);
        Bundle serverDetails = getProvisioningBundle(acct.mUid, 4);

        String username = acctIdentity.getString("username");
        if (TextUtils.isEmpty(username)) {
            username = "";
        }

        String domain = serverDetails.getString("domain");
        if (TextUtils.isEmpty(domain)) {
            domain = "";
        }

        // The realm falls back to the domain. For example, domain d with no realm gives
        // credentials for realm d, and when both are missing the realm is empty.
        String realm = serverDetails.getString("realm");
        if (TextUtils.isEmpty(realm)) {
            realm = domain;
        }

        // Authentication credentials; the user name falls back to the SIP user name
        String authUsername = acctIdentity.getString("auth_username");
        if (TextUtils.isEmpty(authUsername)) {
            authUsername = username;
        }
        String authPassword = acctIdentity.getString("password");
        if (TextUtils.isEmpty(authPassword)) {
            authPassword = "";
        }

        acct.mService.setCredentials(realm, authUsername, authPassword);

        // Set uri
        String uri = "sip:" + username + "@" + domain;
        // Unlike getAcctUri, empty parts stay empty here, so a fully unprovisioned account gets
        // sip:@.
        acct.mService.setUri(uri);

        // Set caller information
        String displayName = acctIdentity.getString("display_name");
        String gcUid = AccountUtils.getGcAccountName(context.getContentResolver());
        // A null or empty display name is sent as an empty string.
        if (TextUtils.isEmpty(displayName)) {
            setCallerInfo(context, acct, gcUid, "");
        } else {
            setCallerInfo(context, acct, gcUid, displayName);
        }

        // Set chat nickname
        String nickName = acctIdentity.getString("nickname");
        // The nickname falls back to the display name and then to the user name. For example,
        // username user1 with neither nickname nor display name stored sends user1.
        if (TextUtils.isEmpty(nickName)) {
            nickName = (!TextUtils.isEmpty(displayName)) ? displayName : username;
        }
        acct.mService.setChatNickname(nickName);
    }

    /**
     * Sends server addresses from the type 4 bundle to the service by numeric server type: the
     * proxy under 1 and 2, the outbound proxy with a transport suffix under 3, the xcap root under
     * 5 and the chat server under 6. Missing values are sent as empty strings.
     */
    public static void loadService(CsiAcct acct, Context context) {

        Bundle serverDetails = getProvisioningBundle(acct.mUid, 4);

        // Proxy, also used as domain server
        String proxy = serverDetails.getString("proxy");
        if (TextUtils.isEmpty(proxy)) {
            proxy = "";
        }

        acct.mService.setServer(1, proxy);
        acct.mService.setServer(2, proxy);

        String outboundProxy = serverDetails.getString("outbound_proxy");
        if (TextUtils.isEmpty(outboundProxy)) {
            outboundProxy = "";
        }
        // The suffix depends on wifiSignalling alone. A value containing SIPoUDP adds the UDP
        // suffix, any other non-empty value adds the TCP suffix, and an empty value adds none. The
        // suffix is added even to an empty proxy, so a missing outbound_proxy with SIPoUDP sends
        // just ;transport=UDP.
        String transportType = serverDetails.getString("wifiSignalling");
        if (!TextUtils.isEmpty(transportType) ) {
            if (transportType.contains("SIPoUDP") ) {
                outboundProxy+= ";transport=UDP";
            } else {
                // Default protocol will be TCP
                outboundProxy+= "; transport=TCP";
            }
        }
        D2Log.d(LOG_TAG, "SERVER_TYPE_OUTBOUND_PROXY: " + outboundProxy +" defaultProtocol:" + transportType);
        acct.mService.setServer(3, outboundProxy);

        String chatServer = serverDetails.getString("chat_server");
        if (TextUtils.isEmpty(chatServer)) {
            chatServer = "";
        }

        acct.mService.setServer(6, chatServer);

        // Xcap root
        String xcapRoot = serverDetails.getString("xcap_root");
        if (TextUtils.isEmpty(xcapRoot)) {
            xcapRoot = "";
        }

        acct.mService.setServer(5, xcapRoot);
    }

    /**
     * Packs the byte of each character of the string, not the hex digits it spells, into a long at
     * eight bits per character. Earlier characters are shifted out past 64 bits, so only the last
     * eight bytes survive, and genUuidV1 keeps the last six of those.
     */
    private static long macStr2Long(String mac) {
        byte[] macArray = mac.getBytes();
        long macl = 0;
        for (int i = 0; i < macArray.length; i++) {
            macl = (macl << 8) + (macArray[i] & 0xff);
        }
        return macl;
    }

    /**
     * Builds a version 1 UUID from the current time, a fresh random clock sequence and the Wi-Fi
     * MAC string.
     */
    public static UUID genUuidV1(Context context) {
        // clock_seq is randomly generated, assuming the resolution of the nanosecond counter
        // is at least the same as the clock or the system support a persistent storage to hold
        // clock.
        // according to RFC-4122
        WifiManager wifiMan = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInf = wifiMan.getConnectionInfo();
        String macAddress = wifiInf.getMacAddress();
        D2Log.d(LOG_TAG, "MAC address: " + macAddress);

        //Create random number generator
        Random randomno = new Random();

        long mac_long = macStr2Long(macAddress);
        // The low 60 bits are split into the three time fields below. Two calls in the same
        // millisecond get the same timestamp and differ only by the random clock sequence.
        long timestamp = CLOCK_OFFSET + CLOCK_MULTIPLIER*(System.currentTimeMillis());
        // Only 14 bits of this value are used: bits 0 to 7 and bits 8 to 13.
        int clockSeq = randomno.nextInt();

        // Builds the high 64 bits in the UUID v1 layout: time_low goes in the top 32 bits,
        // time_mid (timestamp bits 32..47) in bits 16..31, and the version nibble 0x1000 is ORed
        // over time_hi (timestamp bits 48..59). The int cast sign-extends, so a time_low with its
        // top bit set also sets the upper bits before the shift drops them.
        long msb = ((long) (int) timestamp) << 32;
        msb |= (timestamp>>48 & 0x0fff) | 0x1000 | (timestamp>>32 & 0xffff) << 16;

        // Low 64 bits: bits 0..7 of the random clock sequence are placed at bits 48..55. Bits
        // 8..13 are shifted down and ORed with 0x80 before being placed at bit 56 and up, so the
        // variant bits are set to 10 whatever the random value is.
        long lsb = (long) (clockSeq & 0x000000ff) << 48;
        lsb |= (long) ((clockSeq & 0x00003f00) >> 8 | 0x80) << 56;
        // The low 48 bits of the packed MAC string go into the node field.
        lsb |= mac_long & 0xffffffffffffL;

        return new UUID(msb, lsb);
    }

    /**
     * Adds a row with key uuid and scope 1. It is an insert, not an update; its only caller here
     * runs it after finding no stored uuid.
     */
    public static void insertInstanceUuid(String acctName, String UUID) {
        ContentValues cv = new ContentValues();
        cv.put("account_name", acctName);
        cv.put("key", "uuid");
        cv.put("value", UUID);
        cv.put("scope", Integer.valueOf(1));

        CsiService.mContext.getContentResolver().insert(ConfigurationValues.CONTENT_URI, cv);
    }

    /**
     * Chooses the instance id in order: the OAuth client id from getEvoxAccount wrapped as
     * urn:uuid:..., otherwise the stored uuid parameter, otherwise a newly generated UUID that is
     * also stored. The stored value is passed on unchanged because the generated string is saved
     * with its urn:uuid: prefix already on it.
     */
    public static void loadInstanceId(CsiAcct acct, Context context) {
        EvoxAccount evoxAccount = getEvoxAccount(context, "");
        if (evoxAccount != null && !TextUtils.isEmpty(evoxAccount.clientId)) {
            String id =  new StringBuilder("urn:uuid:").append(evoxAccount.clientId).toString();
            D2Log.d(LOG_TAG, "loadInstanceId:" + id);
            acct.mService.serviceSetInstanceId(id);
        } else {
            // Goes through the shared cache, so a value already cached under uuid is used without
            // a database read.
            String uuidFromDb = getStringParameter(acct.getUid(), "uuid");

            if (!TextUtils.isEmpty(uuidFromDb)) {
                acct.mService.serviceSetInstanceId(uuidFromDb);
            } else {
                String uuid = "urn:uuid:" + genUuidV1(context).toString();
                D2Log.d(LOG_TAG, uuid);
                acct.mService.serviceSetInstanceId(uuid);
                //write generated UUID into the configuration values
                insertInstanceUuid(acct.getUid(), uuid);
            }
        }
    }

    /**
     * Deletes the account's provisioning rows by account_name and its account row by uid in one
     * applyBatch call on the provider authority.
     */
    public static void removeAccount(String acctName) {
        ArrayList<ContentProviderOperation> opList = new ArrayList<ContentProviderOperation>();
        String[] args = {
                acctName
        };

        opList.add(ContentProviderOperation.newDelete(ProvisioningData.CONTENT_URI)
                .withSelection("account_name=?", args).build());

        opList.add(ContentProviderOperation.newDelete(AccountData.CONTENT_URI)
                .withSelection("uid=?", args).build());

        // A failure is only logged and not rethrown, so callers get no signal that the rows may
        // remain.
        try {
            CsiService.mContext.getContentResolver().applyBatch("com.talvono.gc.fairlady1.evox.providers", opList);
        } catch (RemoteException e) {
            D2Log.e(LOG_TAG, "Unable to remove account", e);
        } catch (OperationApplicationException e) {
            D2Log.e(LOG_TAG, "Unable to remove account", e);
        }
    }

    /**
     * The XML is built straight from the provisioning rows through getProvisioningBundle, so the
     * shared parameter cache is not consulted.
     */
    public static void setRcsProvisioningData(CsiAcct acct) {
        // construct VPort provisioning xml from the database and set to RC service module.
        String xmlString = constructVportProvisioningXml(acct.mUid);
        D2Log.d(LOG_TAG, "constructVportProvisioningXml:" + xmlString);
        acct.mService.setProvisioningData(xmlString);
    }

    /**
     * True only when the type 0 bundle holds both a non-empty provisioning_version and a non-empty
     * provisioning_validity; their values are not checked further.
     */
    public static boolean isAccountAutoProvisioned(String acctName) {
        Bundle profile = getProvisioningBundle(acctName, 0);
        String provisionVersion = profile.getString("provisioning_version");
        String provisionValidity = profile.getString("provisioning_validity");

        D2Log.d(LOG_TAG, "vadility=" + provisionValidity + " version=" + provisionVersion);

        if (!TextUtils.isEmpty(provisionValidity) && !TextUtils.isEmpty(provisionVersion)) {
            return true;
        }

        return false;
    }

    /**
     * Schedules a reprovision command at the stored validity time and reports whether that time is
     * still ahead. Returns false without scheduling when no validity is stored. A non-numeric
     * validity throws NumberFormatException to the caller.
     */
    public static boolean sendDelayedReProvision(CsiAcct acct) {
        // Read profile data from DB
        Bundle profile = getProvisioningBundle(acct.mUid, 0);
        String provision_validity = profile.getString("provisioning_validity");

        D2Log.d(LOG_TAG, "sendDelayedReProvision. Validity=" + provision_validity);
        if (provision_validity == null || provision_validity.isEmpty()) {
            return false;
        }

        // Validity is in seconds; the delay is in milliseconds from now
        long exp_time = (Long.valueOf(provision_validity) * SEC_TO_MILLISEC) - System.currentTimeMillis();
        // Delays above about 24.8 days are capped at the largest int value before the cast. The
        // command is sent even when the delay is zero or negative; the return value
        // only reports whether the delay was positive.
        int delay = (int) Math.min(exp_time, Integer.MAX_VALUE);
        D2Log.d(LOG_TAG, "The account will be expired in " + exp_time + " milliseconds");
        // For example, a validity of 6000 with the clock at 5,000,000 ms gives 6,000,000 minus
        // 5,000,000, a delay of 1,000,000 ms, so true is returned.
        CsiAcctMessageCreator.getInstance().accountReProvisionCommand(acct, delay);
        return delay > 0;
    }

    /**
     * Writes the string 0 to enabled for the uid, so isAccountEnabled then reports false. An
     * unknown uid updates no rows and raises nothing.
     */
    public static void disableAccount(String uid) {
        ContentResolver cr = CsiService.mContext.getContentResolver();
        ContentValues cv = new ContentValues();
        cv.put("enabled", "0");
        String where = "uid=?";
        String[] whereCollection = {
                uid
        };

        cr.update(AccountData.CONTENT_URI, cv, where, whereCollection);
    }

    /**
     * Writes the string 1, the only value isAccountEnabled treats as enabled.
     */
    public static void enableAccount(String uid) {
        ContentResolver cr = CsiService.mContext.getContentResolver();
        ContentValues cv = new ContentValues();
        cv.put("enabled", "1");
        String where = "uid=?";
        String[] whereCollection = {
                uid
        };

        cr.update(AccountData.CONTENT_URI, cv, where, whereCollection);
    }

    /**
     * Returns null when no OAuth row exists or the query gives a null cursor. Columns are read by
     * name, so each one must appear in EVOX_ACCOUNT_PROJECT.
     */
    public static EvoxAccount getEvoxAccount(Context context, String uid) {

        EvoxAccount result = null;
        // The uid argument is not used; the first OAuth entry is returned.
        String where = "data_type=?";
        String[] whereArgs = {
                "vnd.android.cursor.item/oauth"
        };

        Cursor cursor = context.getContentResolver().query(EvoxAccountData.CONTENT_URI,
                EVOX_ACCOUNT_PROJECT, where, whereArgs, null);
        if (cursor != null) {

            if (cursor.moveToFirst()) {
                // Six columns go to the constructor and the rest are set as fields afterwards. The
                // pairing of columns to fields is fixed here and does not follow from the column
                // names.
                result = new EvoxAccount(cursor.getString(cursor.
                        getColumnIndex("account")),
                        cursor.getString(cursor.getColumnIndex("data4")),
                        cursor.getString(cursor.getColumnIndex("data5")),
                        cursor.getString(cursor.getColumnIndex("apiKey")),
                        cursor.getString(cursor.getColumnIndex("data6")),
                        cursor.getString(cursor.getColumnIndex("data7"))
                );

                result.ouId = cursor.getString(cursor.getColumnIndex("data1"));
                result.userId = cursor.getString(cursor.getColumnIndex("data2"));
                result.role = cursor.getString(cursor.getColumnIndex("data3"));
                result.branchId =
                        cursor.getString(cursor.getColumnIndex("data9"));
                result.branchName =
                        cursor.getString(cursor.getColumnIndex("data10"));
                result.branchDirectLine =
                        cursor.getString(cursor.getColumnIndex("pwd"));
                result.devicePushToken =
                        cursor.getString(cursor.getColumnIndex("userName"));
                try {
                    // Long.parseLong throws NumberFormatException for null as well, so a missing
                    // or non-numeric data8 ends in the catch and leaves tokenTimestamp as the
                    // constructor set it.
                    result.tokenTimestamp =
                            Long.parseLong(cursor.getString(
                                    cursor.getColumnIndex(
                                            "data8")));
                } catch (NumberFormatException e) {
                    // Ignore exception.
                }

            }
            cursor.close();
        }

        return result;
    }

}

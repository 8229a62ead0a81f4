/*
 * Models one server notification as three raw strings (type, date and body), each bound to a JSON
 * key through Gson's @SerializedName. The strings are classified or parsed only on demand: getType
 * maps the type string to an int constant, and getDateLong and getDate parse the date by trying
 * two timestamp patterns in turn. Nothing is cached, so every call reads the fields again. The
 * nested classes declare more Gson-mapped payload shapes for calls, pickups, recordings,
 * transfers, joins and account events. Several call-related shapes can condense their fields into
 * a BasicCallInfo through getCallInfo, which copies whatever the fields hold at the moment it is
 * called.
 */
package com.talvono.shared.model;

import android.text.TextUtils;

import com.talvono.logutil.D2Log;
import com.google.gson.annotations.SerializedName;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class NotificationData {
    private static final String TAG = NotificationData.class.getSimpleName();

    /**
     * Integer codes returned by getType. Only getType turns a string into one of these, and 0 is
     * what it returns for any string it does not list, including a missing or null type.
     */
    public final static int TYPE_UNKNOWN = 0;
    public final static int TYPE_VOICEMAIL = 1;
    public final static int TYPE_SERVER_BROADCAST = 2;
    public final static int TYPE_MISSING_CALL = 3;
    public final static int TYPE_CALL_PICKUP = 4;
    public final static int TYPE_INCOMING_CALL = 5;
    public final static int TYPE_USER_SETTINGS = 6;
    public final static int TYPE_CLOUD_DIRECTORY = 7;
    public final static int TYPE_USER_AGENT_EXPIRED = 8;
    public final static int TYPE_DEVICE_LOGIN = 9;
    public final static int TYPE_USER_AGENT_DELETED = 10;
    public final static int TYPE_APP_VERSION_UPDATE = 11;
    public final static int TYPE_INCOMING_CALL_END = 12;
    public final static int TYPE_GROUP_INCOMING_CALL = 13;
    public final static int TYPE_GROUP_INCOMING_CALL_END = 14;
    public final static int TYPE_TEAM_INCOMING_CALL = 15;
    public final static int TYPE_TEAM_INCOMING_CALL_END = 16;
    public final static int TYPE_JOIN_CALL = 17;
    public final static int TYPE_JOIN_CALL_RESULT = 18;
    public final static int TYPE_TAKEOVER_CALL = 19;
    public final static int TYPE_TAKEOVER_CALL_RESULT = 20;
    public final static int TYPE_CALL_JOINED_PARTICIPANT_UPDATE = 21;
    public final static int TYPE_CALL_RECORDING_START = 22;
    public final static int TYPE_CALL_RECORDING_STOP = 23;
    public final static int TYPE_OUTGOING_CALL = 24;
    public final static int TYPE_ATTENDED_CALL_TRANSFER = 25;
    public final static int TYPE_RECORDING_INFO = 26;
    public final static int TYPE_ACTIVE_CALL_END = 27;
    public final static int TYPE_OUTGOING_CALL_ACCEPT = 28;

    /**
     * Kept as the raw string so that any value the server sends survives deserialization
     * unchanged; it is only classified later, when getType runs.
     */
    @SerializedName("type")
    private String mType;

    /**
     * Raw timestamp text. It is parsed again on every getDateLong or getDate call, and the parsed
     * result is never stored.
     */
    @SerializedName("date")
    private String mDate;

    /**
     * Returned untouched by getBody; nothing in this class parses it.
     */
    @SerializedName("body")
    private String mBody;

    public NotificationData() {
    }

    /**
     * Classifies the raw type by exact, case-sensitive string comparison and returns the code of
     * the first matching branch. Calling equals on the literal rather than on mType means a null
     * type never throws and simply falls through to TYPE_UNKNOWN.
     */
    public int getType() {
        // Worked example: a type of "recording_stop" fails every earlier comparison and returns
        // TYPE_CALL_RECORDING_STOP, which is 23, while "Recording_Stop" matches nothing and
        // returns 0.
        if ("voice_mail".equals(mType)) {
            return TYPE_VOICEMAIL;
        } else if ("incoming_call".equals(mType)) {
            return TYPE_INCOMING_CALL;
        } else if ("outgoing_call".equals(mType)) {
            return TYPE_OUTGOING_CALL;
        } else if ("incoming_call_end".equals(mType)) {
            return TYPE_INCOMING_CALL_END;
        } else if ("group_incoming_call".equals(mType)) {
            return TYPE_GROUP_INCOMING_CALL;
        } else if ("group_incoming_call_end".equals(mType)) {
            return TYPE_GROUP_INCOMING_CALL_END;
        } else if ("team_incoming_call".equals(mType)) {
            return TYPE_TEAM_INCOMING_CALL;
        } else if ("team_incoming_call_end".equals(mType)) {
            return TYPE_TEAM_INCOMING_CALL_END;
        } else if ("missing_call".equals(mType)) {
            return TYPE_MISSING_CALL;
        } else if ("call_pickup".equals(mType)) {
            return TYPE_CALL_PICKUP;
        } else if ("user_setting_updated".equals(mType)) {
            return TYPE_USER_SETTINGS;
        } else if ("contacts_updated".equals(mType)) {
            return TYPE_CLOUD_DIRECTORY;
        } else if ("broadcast_message".equals(mType)) {
            return TYPE_SERVER_BROADCAST;
        } else if ("user_agent_expired".equals(mType)) {
            return TYPE_USER_AGENT_EXPIRED;
        } else if ("device_login".equals(mType)) {
            return TYPE_DEVICE_LOGIN;
        } else if ("user_agent_deleted".equals(mType)) {
            return TYPE_USER_AGENT_DELETED;
        } else if ("app_version_update".equals(mType)) {
            return TYPE_APP_VERSION_UPDATE;
        } else if ("app_version_update".equals(mType)) {
            return TYPE_APP_VERSION_UPDATE;
        } else if ("active_call_leg_join_notification".equals(mType)) {
            return TYPE_JOIN_CALL;
        } else if ("active_call_leg_join_action_result".equals(mType)) {
            return TYPE_JOIN_CALL_RESULT;
        } else if ("active_call_leg_takeover_notification".equals(mType)) {
            return TYPE_TAKEOVER_CALL;
        } else if ("active_call_leg_takeover_action_result".equals(mType)) {
            return TYPE_TAKEOVER_CALL_RESULT;
        } else if ("active_call_participant_update".equals(mType)) {
            return TYPE_CALL_JOINED_PARTICIPANT_UPDATE;
        } else if ("recording_start".equals(mType)) {
            return TYPE_CALL_RECORDING_START;
        } else if ("recording_stop".equals(mType)) {
            return TYPE_CALL_RECORDING_STOP;
        } else if ("attended_call_transfer".equals(mType)) {
            return TYPE_ATTENDED_CALL_TRANSFER;
        } else if ("recording_info".equals(mType)) {
            return TYPE_RECORDING_INFO;
        } else if ("active_call_end".equals(mType)) {
            return TYPE_ACTIVE_CALL_END;
        } else if ("outgoing_call_accept".equals(mType)) {
            return TYPE_OUTGOING_CALL_ACCEPT;
        } else {
            // Reached for null, empty or unlisted strings alike, so callers cannot tell a missing
            // type from an unrecognised one.
            return TYPE_UNKNOWN;
        }
    }

    /**
     * Returns the notification time as epoch milliseconds. It tries a pattern with milliseconds
     * first and then one without, and falls back to the current clock when the text is empty or
     * neither pattern parses.
     */
    public long getDateLong() {
        // TextUtils.isEmpty treats both null and "" as empty, so neither reaches the parser.
        if (!TextUtils.isEmpty(mDate)) {
            try {
                // A new SimpleDateFormat is built on every call. SimpleDateFormat is not
                // thread-safe, so sharing one instance between threads could corrupt parses. The
                // trailing Z pattern reads a numeric zone offset such as +0800 from the text, and
                // that offset, not the device zone, fixes the instant.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
                // parse reads from the start of the string and ignores any trailing characters.
                // getTime converts the resulting Date to milliseconds since the epoch in UTC.
                return format.parse(mDate).getTime();
            } catch (Exception e) {
                // A failure here is only logged, and control goes on to the second pattern instead
                // of returning.
                D2Log.e(TAG, "SimpleDateFormat Format2 error:" + mDate);
            }

            // A timestamp without a fraction fails the first pattern at its literal '.' and is
            // retried here against seconds followed directly by the zone offset.
            try {
                // No millisecond
                SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
                return format1.parse(mDate).getTime();
            } catch (Exception e) {
                D2Log.e(TAG, "SimpleDateFormat Format error:" + mDate);
            }
        }
        // Reached when the date is empty or both patterns fail. Because the receipt time is
        // returned in place of an error, callers cannot tell a parse failure from a real
        // timestamp.
        return System.currentTimeMillis();
    }

    /**
     * Uses the same two patterns in the same order as getDateLong, but returns the Date object
     * itself and signals failure with null instead of the current time.
     */
    public Date getDate() {
        if (!TextUtils.isEmpty(mDate)) {
            try {
                // Consider 24-hour format
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
                return format.parse(mDate);
            } catch (Exception e) {
                D2Log.e(TAG, "getDate SimpleDateFormat Format2 error:" + mDate);
            }

            try {
                // Consider 24-hour format, No millisecond
                SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
                return format1.parse(mDate);
            } catch (Exception e) {
                D2Log.e(TAG, "getDate SimpleDateFormat Format error:" + mDate);
            }

        }
        // Returned both when the date text is null or empty and when both parse attempts threw, so
        // every caller must null-check the result.
        return null;
    }

    /**
     * Returns the body exactly as deserialized. It may be null when the JSON had no body key,
     * since Gson leaves absent fields at their default.
     */
    public String getBody() {
        return mBody;
    }

    /**
     * Payload shape holding a single nested object read from the message_path key. It is null when
     * that key is absent.
     */
    public class BroadcastMessage {
        @SerializedName("message_path")
        private MessagePath mMessagePath;

        public MessagePath getMessagePath() {
            return mMessagePath;
        }
    }

    /**
     * Two language-keyed path strings, read from the zh and en keys. Either one may be null
     * independently when its key is missing.
     */
    public class MessagePath {
        @SerializedName("zh")
        private String mZhPath;

        @SerializedName("en")
        private String mEnPath;

        public String getEnPath() {
            return mEnPath;
        }

        public String getZhPath() {
            return mZhPath;
        }
    }

    /**
     * Carries only the caused_by string, which is kept raw with no mapping to constants.
     */
    public class UserAgentExpired {
        @SerializedName("caused_by")
        private String mCausedBy;

        public String getCausedBy() {
            return mCausedBy;
        }
    }

    /**
     * Identifies a device by number and client id. UserAgentDeleted below declares the same two
     * keys with the same accessors.
     */
    public class DeviceLogin {
        @SerializedName("device_number")
        private String mDeviceNumber;

        @SerializedName("client_id")
        private String mClientId;

        public String getClientId() {
            return mClientId;
        }

        public String getDeviceNumber() {
            return mDeviceNumber;
        }
    }

    /**
     * Same two keys as DeviceLogin (device_number and client_id). It is a separate type, so the
     * two payloads cannot be used in place of each other.
     */
    public class UserAgentDeleted {
        @SerializedName("device_number")
        private String mDeviceNumber;

        @SerializedName("client_id")
        private String mClientId;

        public String getClientId() {
            return mClientId;
        }

        public String getDeviceNumber() {
            return mDeviceNumber;
        }
    }

    /**
     * Pairs a version string, read from the JSON key named on the field, with the client id it
     * applies to.
     */
    public class AppVersionUpdate {
        @SerializedName("lynx")
        private String mLynxVersion;

        @SerializedName("client_id")
        private String mClientId;

        public String getClientId() {
            return mClientId;
        }

        public String getLynxVersion() {
            return mLynxVersion;
        }

    }

    /**
     * The richest call payload. It holds caller and callee identity, group, team and ACD routing
     * ids, a pickup extension, spam and business lookup fields, and web-call visitor details. All
     * fields are private, so getCallInfo is the path to a combined snapshot.
     */
    public class IncomingCall {
        @SerializedName("cx_activity_id")
        private String mActivityId;

        @SerializedName("caller_number")
        private String mCallerNumber;

        @SerializedName("caller_branch_id")
        private String mCallerBranchId;

        @SerializedName("caller_user_id")
        private String mCallerUserId;

        @SerializedName("callee_number")
        private String mCalleeNumber;

        @SerializedName("callee_branch_id")
        private String mCalleeBranchId;

        @SerializedName("callee_user_id")
        private String mCalleeUserId;

        @SerializedName("callee_group_id")
        private String mCalleeGroupId;

        @SerializedName("team_id")
        private String mTeamId;

        @SerializedName("acd_id")
        private String mAcdId;

        /**
         * Exposed only through getPickupExt; getCallInfo never copies it into BasicCallInfo.
         */
        @SerializedName("pick_up_ext")
        private String mPickupExt;

        // WHOS_CALL Start
        @SerializedName("spam_level")
        private String mSpamLevel;

        @SerializedName("spam_cat")
        private String mSpamCat;

        @SerializedName("spam_action")
        private String mSpamAction;

        @SerializedName("biz_name")
        private String mBizName;

        @SerializedName("biz_cat")
        private String mBizCat;

        @SerializedName("biz_desc")
        private String mBizDesc;

        @SerializedName("name_source_hit")
        private String mNameSourceHit;

        @SerializedName("profile_image")
        private String mProfileImage;
        // WHOS_CALL End

        // WEB_CALL Start
        @SerializedName("awc_info_display_name")
        private String mAwcInfoDisplayName;

        @SerializedName("awc_info_custom_id")
        private String mAwcInfoCustomId;

        @SerializedName("awc_info_phone_number")
        private String mAwcInfoPhoneNumber;

        @SerializedName("awc_info_email")
        private String mAwcInfoEmailAddr;
        // WEB_CALL End

        public String getCallerNumber() {
            return mCallerNumber;
        }

        /**
         * Setters such as this one change the value that a later getCallInfo copies. A
         * BasicCallInfo built before the call keeps the old value, because the constructor copies
         * the string reference at construction time.
         */
        public void setCallerNumber(String callerNumber) {
            mCallerNumber = callerNumber;
        }

        public String getCalleeNumber() {
            return mCalleeNumber;
        }

        public String getAcdId() {
            return mAcdId;
        }

        public String getTeamId() {
            return mTeamId;
        }

        public String getPickupExt() {
            return mPickupExt;
        }

        public String getCallerBranchId() {
            return mCallerBranchId;
        }

        public String getCallerUserId() {
            return mCallerUserId;
        }

        /**
         * Has the same effect as setCallerUserId(null). After it runs, getCallInfo passes null as
         * the caller user id.
         */
        public void clearCallerUserId() {
            mCallerUserId = null;
        }

        public void setCallerUserId(String callerUserId) {
            mCallerUserId = callerUserId;
        }

        public String getCalleeBranchId() {
            return mCalleeBranchId;
        }

        public String getCalleeUserId() {
            return mCalleeUserId;
        }

        // WHOS_CALL Start
        public void setSpamLevel(String level) {
            mSpamLevel = level;
        }

        public String getSpamLevel() {
            return mSpamLevel;
        }

        public void setSpamCat(String cat) {
            mSpamCat = cat;
        }

        public String getSpamCat() {
            return mSpamCat;
        }

        public String getSpamAction() {
            return mSpamAction;
        }

        public void setBizName(String name) {
            mBizName = name;
        }

        public String getBizName() {
            return mBizName;
        }

        public void setBizCat(String category) {
            mBizCat = category;
        }

        public String getBizCat() {
            return mBizCat;
        }

        public String getBizDesc() {
            return mBizDesc;
        }

        public String getNameSourceHit() {
            return mNameSourceHit;
        }

        public String getProfileImage() {
            return mProfileImage;
        }
        // WHOS_CALL End

        // Spam and business details are filled in only when requested
        public BasicCallInfo getCallInfo(boolean withWhosCallInfo) {
            // With true, the 22-argument constructor copies the spam and business fields as well.
            // With false, the 14-argument constructor is used and those eight fields stay null in
            // the result. Both forms pass the team and ACD ids and the four web-call fields.
            if (withWhosCallInfo) {
                // WHOS_CALL
                return new BasicCallInfo(mActivityId, mCallerNumber, mCallerBranchId, mCallerUserId, mCalleeNumber,
                                         mCalleeBranchId, mCalleeUserId, mCalleeGroupId, mTeamId, mAcdId, mSpamLevel,
                                         mSpamCat, mSpamAction, mBizName, mBizCat, mBizDesc,
                                         mNameSourceHit, mProfileImage, mAwcInfoDisplayName, mAwcInfoCustomId,
                                         mAwcInfoPhoneNumber, mAwcInfoEmailAddr);
            }

            // WEB_CALL
            return new BasicCallInfo(mActivityId, mCallerNumber, mCallerBranchId, mCallerUserId, mCalleeNumber,
                                     mCalleeBranchId, mCalleeUserId, mCalleeGroupId, mTeamId, mAcdId,
                                     mAwcInfoDisplayName, mAwcInfoCustomId, mAwcInfoPhoneNumber, mAwcInfoEmailAddr);
        }
    }

    /**
     * Outgoing-call payload with caller and callee identity and a callee group id. It has no team,
     * ACD, spam or web-call fields.
     */
    public class OutgoingCall {
        @SerializedName("cx_activity_id")
        private String mActivityId;

        @SerializedName("caller_number")
        private String mCallerNumber;

        @SerializedName("callee_number")
        private String mCalleeNumber;

        @SerializedName("caller_branch_id")
        private String mCallerBranchId;

        @SerializedName("caller_user_id")
        private String mCallerUserId;

        @SerializedName("callee_branch_id")
        private String mCalleeBranchId;

        @SerializedName("callee_user_id")
        private String mCalleeUserId;

        @SerializedName("callee_group_id")
        private String mCalleeGroupId;

        public String getCallerNumber() {
            return mCallerNumber;
        }

        public String getCalleeNumber() {
            return mCalleeNumber;
        }

        /**
         * Lets the callee number be replaced before getCallInfo copies it.
         */
        public void setCalleeNumber(String number) {
            mCalleeNumber = number;
        }

        public String getCallerBranchId() {
            return mCallerBranchId;
        }

        public String getCallerUserId() {
            return mCallerUserId;
        }

        public String getCalleeBranchId() {
            return mCalleeBranchId;
        }

        public String getCalleeUserId() {
            return mCalleeUserId;
        }

        public String getCalleeGroupId() {
            return mCalleeGroupId;
        }

        public String getActivityId() {
            return mActivityId;
        }

        /**
         * Uses the 14-argument constructor. Team, ACD and all four web-call values are passed as
         * null, because this payload does not declare them.
         */
        public BasicCallInfo getCallInfo() {
            return new BasicCallInfo(mActivityId, mCallerNumber, mCallerBranchId, mCallerUserId, mCalleeNumber,
                                     mCalleeBranchId, mCalleeUserId, mCalleeGroupId, null, null, null,
                                     null, null, null);
        }


    }

    /**
     * Public fields with no accessors and no getCallInfo. Code using this payload reads the fields
     * directly.
     */
    public class OutgoingCallAcceptInfo {
        @SerializedName("cx_activity_id")
        public String mActivityId;

        @SerializedName("caller_number")
        public String mCallerNumber;

        @SerializedName("callee_number")
        public String mCalleeNumber;

        @SerializedName("caller_branch_id")
        public String mCallerBranchId;

        @SerializedName("caller_user_id")
        public String mCallerUserId;

        @SerializedName("callee_branch_id")
        public String mCalleeBranchId;

        @SerializedName("callee_user_id")
        public String mCalleeUserId;

        @SerializedName("callee_group_id")
        public String mCalleeGroupId;

    }

    /**
     * Same caller and callee keys as OutgoingCallAcceptInfo, minus the callee group id, exposed as
     * public fields.
     */
    public class ActiveCallEndInfo {
        @SerializedName("cx_activity_id")
        public String mActivityId;

        @SerializedName("caller_number")
        public String mCallerNumber;

        @SerializedName("callee_number")
        public String mCalleeNumber;

        @SerializedName("caller_branch_id")
        public String mCallerBranchId;

        @SerializedName("caller_user_id")
        public String mCallerUserId;

        @SerializedName("callee_branch_id")
        public String mCalleeBranchId;

        @SerializedName("callee_user_id")
        public String mCalleeUserId;

    }

    /**
     * Recording start and stop payload. It adds trigger_user_id to the usual caller, callee, team
     * and ACD ids, and has no conversion to BasicCallInfo.
     */
    public class CallRecording {
        @SerializedName("cx_activity_id")
        private String mActivityId;

        @SerializedName("caller_number")
        private String mCallerNumber;

        @SerializedName("callee_number")
        private String mCalleeNumber;

        @SerializedName("caller_branch_id")
        private String mCallerBranchId;

        @SerializedName("caller_user_id")
        private String mCallerUserId;

        @SerializedName("callee_branch_id")
        private String mCalleeBranchId;

        @SerializedName("callee_user_id")
        private String mCalleeUserId;

        @SerializedName("team_id")
        private String mTeamId;

        @SerializedName("callee_group_id")
        private String mCalleeGroupId;

        @SerializedName("acd_id")
        private String mAcdId;

        @SerializedName("trigger_user_id")
        private String mTriggerUserId;

        public String getCallerNumber() {
            return mCallerNumber;
        }

        /**
         * Overwrites the deserialized caller number in place. Any later getCallerNumber call sees
         * the new value.
         */
        public void setCallerNumber(String number) {
            mCallerNumber = number;
        }

        public String getCalleeNumber() {
            return mCalleeNumber;
        }

        public String getAcdId() {
            return mAcdId;
        }

        public String getTeamId() {
            return mTeamId;
        }

        public String getActivityId() {
            return mActivityId;
        }

        public String getCallerBranchId() {
            return mCallerBranchId;
        }

        public String getCallerUserId() {
            return mCallerUserId;
        }

        /**
         * Sets the caller user id to null, so getCallerUserId returns null afterwards.
         */
        public void clearCallerUserId() {
            mCallerUserId = null;
        }

        public void setCallerUserId(String id) {
            mCallerUserId = id;
        }

        public String getCalleeBranchId() {
            return mCalleeBranchId;
        }

        public String getCalleeUserId() {
            return mCalleeUserId;
        }

        /**
         * Returns the raw trigger_user_id string, or null when the key was missing.
         */
        public String getTriggerUserId() {
            return mTriggerUserId;
        }
    }

    /**
     * Describes three parties as public fields: the call itself, the party the transfer came from
     * (including that side's own activity id) and the party it goes to.
     */
    public class AttendedCallTransfer {
        @SerializedName("cx_activity_id")
        public String mActivityId;

        @SerializedName("caller_number")
        public String mCallerNumber;

        @SerializedName("callee_number")
        public String mCalleeNumber;

        @SerializedName("caller_branch_id")
        public String mCallerBranchId;

        @SerializedName("caller_user_id")
        public String mCallerUserId;

        @SerializedName("callee_branch_id")
        public String mCalleeBranchId;

        @SerializedName("callee_user_id")
        public String mCalleeUserId;

        @SerializedName("transfer_from")
        public String mTransferFrom;

        @SerializedName("transfer_from_branch_id")
        public String mTransferFromBranchId;

        @SerializedName("transfer_from_user_id")
        public String mTransferFromUserId;

        @SerializedName("transfer_from_cx_activity_id")
        public String mTransferFromActivityId;

        @SerializedName("transfer_to")
        public String mTransferTo;

        @SerializedName("transfer_to_branch_id")
        public String mTransferToBranchId;

        @SerializedName("transfer_to_user_id")
        public String mTransferToUserId;
    }

    /**
     * Adds the call direction and a recording-trigger string for each side. All three are kept as
     * raw strings with no mapping to constants.
     */
    public class RecordingInfo {
        @SerializedName("cx_activity_id")
        public String mActivityId;

        @SerializedName("caller_number")
        public String mCallerNumber;

        @SerializedName("callee_number")
        public String mCalleeNumber;

        @SerializedName("caller_branch_id")
        public String mCallerBranchId;

        @SerializedName("caller_user_id")
        public String mCallerUserId;

        @SerializedName("callee_branch_id")
        public String mCalleeBranchId;

        @SerializedName("callee_user_id")
        public String mCalleeUserId;

        @SerializedName("call_direction")
        public String mCallDirection;

        @SerializedName("caller_recording_trigger")
        public String mCallerRecordingTrigger;

        @SerializedName("callee_recording_trigger")
        public String mCalleeRecordingTrigger;
    }

    /**
     * Pickup payload. Its fields match IncomingCall except that it adds a raw call_state string
     * and has no team, ACD or pickup-extension fields.
     */
    public class PickupCall {
        @SerializedName("cx_activity_id")
        private String mActivityId;

        @SerializedName("caller_number")
        private String mCallerNumber;

        @SerializedName("caller_branch_id")
        private String mCallerBranchId;

        @SerializedName("caller_user_id")
        private String mCallerUserId;

        @SerializedName("callee_number")
        private String mCalleeNumber;

        @SerializedName("callee_branch_id")
        private String mCalleeBranchId;

        @SerializedName("callee_user_id")
        private String mCalleeUserId;

        @SerializedName("callee_group_id")
        private String mCalleeGroupId;

        @SerializedName("call_state")
        private String mCallState;

        // WHOS_CALL Start
        @SerializedName("spam_level")
        private String mSpamLevel;

        @SerializedName("spam_cat")
        private String mSpamCat;

        @SerializedName("spam_action")
        private String mSpamAction;

        @SerializedName("biz_name")
        private String mBizName;

        @SerializedName("biz_cat")
        private String mBizCat;

        @SerializedName("biz_desc")
        private String mBizDesc;

        @SerializedName("name_source_hit")
        private String mNameSourceHit;

        @SerializedName("profile_image")
        private String mProfileImage;
        // WHOS_CALL End

        // WEB_CALL Start
        @SerializedName("awc_info_display_name")
        private String mAwcInfoDisplayName;

        @SerializedName("awc_info_custom_id")
        private String mAwcInfoCustomId;

        @SerializedName("awc_info_phone_number")
        private String mAwcInfoPhoneNumber;

        @SerializedName("awc_info_email")
        private String mAwcInfoEmailAddr;
        // WEB_CALL End

        public String getCallState() {
            return mCallState;
        }

        public String getCalleeNumber() {
            return mCalleeNumber;
        }

        public String getCalleeBranchId() {
            return mCalleeBranchId;
        }

        public String getCalleeUserId() {
            return mCalleeUserId;
        }

        public String getActivityId() {
            return mActivityId;
        }

        public String getCallerNumber() {
            return mCallerNumber;
        }

        /**
         * Mirrors IncomingCall.getCallInfo, with one difference: team and ACD are always passed as
         * null because this payload has no such fields. Spam and business data are copied only
         * when the flag is true.
         */
        public BasicCallInfo getCallInfo(boolean withWhosCallInfo) {
            if (withWhosCallInfo) {
                // WHOS_CALL
                return new BasicCallInfo(mActivityId, mCallerNumber, mCallerBranchId, mCallerUserId,
                                         mCalleeNumber, mCalleeBranchId, mCalleeUserId, mCalleeGroupId, null, null,
                                         mSpamLevel, mSpamCat, mSpamAction, mBizName, mBizCat, mBizDesc,
                                         mNameSourceHit, mProfileImage, mAwcInfoDisplayName, mAwcInfoCustomId,
                                         mAwcInfoPhoneNumber, mAwcInfoEmailAddr);
            }

            // WEB_CALL
            return new BasicCallInfo(mActivityId, mCallerNumber, mCallerBranchId, mCallerUserId,
                                     mCalleeNumber, mCalleeBranchId, mCalleeUserId, mCalleeGroupId, null, null,
                                     mAwcInfoDisplayName, mAwcInfoCustomId, mAwcInfoPhoneNumber,
                                     mAwcInfoEmailAddr);
        }
    }

    /**
     * Missed-call payload. It declares no callee number key, only the callee branch, user and
     * group ids and a callee email, plus web-call details.
     */
    public class MissingCall {
        @SerializedName("cx_activity_id")
        private String mActivityId;

        @SerializedName("caller_number")
        private String mCallerNumber;

        @SerializedName("caller_branch_id")
        private String mCallerBranchId;

        @SerializedName("caller_user_id")
        private String mCallerUserId;

        @SerializedName("callee_branch_id")
        private String mCalleeBranchId;

        @SerializedName("callee_user_id")
        private String mCalleeUserId;

        @SerializedName("callee_group_id")
        private String mCalleeGroupId;

        @SerializedName("callee_email")
        private String mCalleeEmail;

        // WEB_CALL Start
        @SerializedName("awc_info_display_name")
        private String mAwcInfoDisplayName;

        @SerializedName("awc_info_custom_id")
        private String mAwcInfoCustomId;

        @SerializedName("awc_info_phone_number")
        private String mAwcInfoPhoneNumber;

        @SerializedName("awc_info_email")
        private String mAwcInfoEmailAddr;
        // WEB_CALL End

        public String getCallerNumber() {
            return mCallerNumber;
        }

        public void setCallerNumber(String callerNumber) {
            mCallerNumber = callerNumber;
        }

        public String getActivityId() {
            return mActivityId;
        }

        public String getCalleeEmail() {
            return mCalleeEmail;
        }

        /**
         * Passes null as the callee number, since this payload has no such field, and null for
         * team and ACD, choosing the 14-argument web-call constructor.
         */
        public BasicCallInfo getCallInfo() {
            return new BasicCallInfo(mActivityId, mCallerNumber, mCallerBranchId, mCallerUserId, null,
                                     mCalleeBranchId, mCalleeUserId, mCalleeGroupId, null, null,
                                     mAwcInfoDisplayName, mAwcInfoCustomId, mAwcInfoPhoneNumber,
                                     mAwcInfoEmailAddr);
        }

        public String getCallerBranchId() {
            return mCallerBranchId;
        }

        public String getCallerUserId() {
            return mCallerUserId;
        }

        public void setCallerUserId(String callerUserId) {
            mCallerUserId = callerUserId;
        }
    }

    /**
     * Voicemail payload. It has the same fields as MissingCall plus the voice_url string, returned
     * as-is by getVoiceUrl.
     */
    public class VoiceMail {
        @SerializedName("cx_activity_id")
        private String mActivityId;

        @SerializedName("caller_number")
        private String mCallerNumber;

        @SerializedName("caller_branch_id")
        private String mCallerBranchId;

        @SerializedName("caller_user_id")
        private String mCallerUserId;

        @SerializedName("callee_branch_id")
        private String mCalleeBranchId;

        @SerializedName("callee_user_id")
        private String mCalleeUserId;

        @SerializedName("callee_group_id")
        private String mCalleeGroupId;

        @SerializedName("callee_email")
        private String mCalleeEmail;

        @SerializedName("voice_url")
        private String mVoiceUrl;

        // WEB_CALL Start
        @SerializedName("awc_info_display_name")
        private String mAwcInfoDisplayName;

        @SerializedName("awc_info_custom_id")
        private String mAwcInfoCustomId;

        @SerializedName("awc_info_phone_number")
        private String mAwcInfoPhoneNumber;

        @SerializedName("awc_info_email")
        private String mAwcInfoEmailAddr;
        // WEB_CALL End

        public String getVoiceUrl() {
            return mVoiceUrl;
        }

        public String getCallerNumber() {
            return mCallerNumber;
        }

        public void setCallerNumber(String callerNumber) {
            mCallerNumber = callerNumber;
        }

        /**
         * Only the display name among the web-call fields has its own getter here; the other three
         * are reachable only through getCallInfo.
         */
        public String getAwcDisplayName() {
            return mAwcInfoDisplayName;
        }

        public String getCalleeEmail() {
            return mCalleeEmail;
        }

        /**
         * Builds the same shape as MissingCall.getCallInfo: the callee number, team and ACD are
         * null, and the web-call values are copied.
         */
        public BasicCallInfo getCallInfo() {
            return new BasicCallInfo(mActivityId, mCallerNumber, mCallerBranchId, mCallerUserId, null,
                                     mCalleeBranchId, mCalleeUserId, mCalleeGroupId, null, null,
                                     mAwcInfoDisplayName, mAwcInfoCustomId, mAwcInfoPhoneNumber,
                                     mAwcInfoEmailAddr);
        }

        public String getCallerBranchId() {
            return mCallerBranchId;
        }

        public String getCallerUserId() {
            return mCallerUserId;
        }

        public void setCallerUserId(String callerUserId) {
            mCallerUserId = callerUserId;
        }
    }

    /**
     * Join payload with an activity id and a user id, both with getters, plus active-call and leg
     * ids read from their JSON keys.
     */
    public class JoinCall {
        @SerializedName("cx_activity_id")
        private String mActivityId;

        @SerializedName("user_id")
        private String mUserId;

        @SerializedName("active_call_id")
        private String mActiveCallId;

        @SerializedName("active_call_leg_id")
        private String mActiveCallLegId;

        public String getActivityId() {
            return mActivityId;
        }

        public String getUserId() {
            return mUserId;
        }
    }

    /**
     * Join result. It is JoinCall's shape plus the list of user ids that are in the call after the
     * join.
     */
    public class JoinCallResult {
        @SerializedName("cx_activity_id")
        private String mActivityId;

        @SerializedName("user_id")
        private String mUserId;

        @SerializedName("active_call_id")
        private String mActiveCallId;

        @SerializedName("active_call_leg_id")
        private String mActiveCallLegId;

        @SerializedName("join_user_id_list")
        private List<String> mJoinUserIdList;

        public String getActivityId() {
            return mActivityId;
        }

        public String getUserId() {
            return mUserId;
        }

        /**
         * Returns the list object held by this payload, not a copy, so changes made through the
         * result also change this object. It is null when the key was absent.
         */
        public List<String> getJoinUserIdList() {
            return mJoinUserIdList;
        }
    }

    /**
     * Participant update payload. It holds the host, the take-over user, the active call id and
     * the list of joined user ids.
     */
    public class CallJoinedParticipants {
        @SerializedName("cx_activity_id")
        private String mActivityId;

        @SerializedName("host_user_id")
        private String mHostUserId;

        @SerializedName("take_over_user_id")
        private String mTakeOverUserId;

        @SerializedName("active_call_id")
        private String mActiveCallId;

        @SerializedName("join_user_id_list")
        private List<String> mJoinUserIdList;

        public String getActivityId() {
            return mActivityId;
        }

        /**
         * Despite its name, returns the host_user_id value; the take-over user id has no getter.
         */
        public String getUserId() {
            return mHostUserId;
        }

        public List<String> getJoinUserIdList() {
            return mJoinUserIdList;
        }
    }

    /**
     * Basic call info built from call notifications.
     */
    public class BasicCallInfo {
        /**
         * Public mutable fields, set only by the two constructors. Any field without a matching
         * constructor argument stays null.
         */
        public String mActivityId;
        public String mCallerNumber;
        public String mCallerBranchId;
        public String mCallerUserId;
        public String mCalleeNumber;
        public String mCalleeBranchId;
        public String mCalleeUserId;
        public String mCalleeGroupId;
        /**
         * Filled from team_id and acd_id only by IncomingCall; every other getCallInfo passes null
         * here.
         */
        public String mCalleeTeamId;
        public String mCalleeAcdId;

        // WHOS_CALL
        public String mSpamLevel;
        /**
         * The spam and business group is set only by the 22-argument constructor. Objects built
         * with 14 arguments leave all eight of these null.
         */
        public String mSpamCat;
        public String mSpamAction;
        public String mBizName;
        public String mBizCat;
        public String mBizDesc;
        public String mNameSourceHit;
        public String mProfileImage;

        // WEB_CALL
        public String mAwcInfoDisplayName;
        public String mAwcInfoCustomId;
        public String mAwcInfoPhoneNumber;
        public String mAwcInfoEmailAddr;

        // WEB_CALL
        public BasicCallInfo(String activityId, String callerNumber, String callerBranchId, String callerUserId,
                             String calleeNumber, String calleeBranchId, String calleeUserId, String calleeGroupId,
                             String calleeTeamId, String calleeAcdId,
                             String awcInfoDisplayName, String awcInfoCustomId, String awcInfoPhoneNumber,
                             String awcInfoEmail) {
            // The 14-argument form leaves the spam and business fields null. The two overloads
            // differ in argument count, so literal nulls at a call site never make the choice
            // ambiguous.
            mActivityId = activityId;
            mCallerNumber = callerNumber;
            mCallerBranchId = callerBranchId;
            mCallerUserId = callerUserId;
            mCalleeNumber = calleeNumber;
            mCalleeBranchId = calleeBranchId;
            mCalleeUserId = calleeUserId;
            mCalleeGroupId = calleeGroupId;
            mCalleeTeamId = calleeTeamId;
            mCalleeAcdId = calleeAcdId;
            mAwcInfoDisplayName = awcInfoDisplayName;
            mAwcInfoCustomId = awcInfoCustomId;
            mAwcInfoPhoneNumber = awcInfoPhoneNumber;
            mAwcInfoEmailAddr = awcInfoEmail;
        }

        // WHOS_CALL
        public BasicCallInfo(String activityId, String callerNumber, String callerBranchId, String callerUserId,
                             String calleeNumber, String calleeBranchId, String calleeUserId, String calleeGroupId,
                             String calleeTeamId, String calleeAcdId,
                             String spamLevel, String spamCat, String spamAction,
                             String bizName, String bizCat, String bizDesc, String nameSourceHit, String profileImage,
                             String awcInfoDisplayName, String awcInfoCustomId, String awcInfoPhoneNumber,
                             String awcInfoEmail) {
            // The 22-argument form takes every field. Callers pass null for the groups they lack;
            // for example, PickupCall passes null for team and ACD.
            mActivityId = activityId;
            mCallerNumber = callerNumber;
            mCallerBranchId = callerBranchId;
            mCallerUserId = callerUserId;
            mCalleeNumber = calleeNumber;
            mCalleeBranchId = calleeBranchId;
            mCalleeUserId = calleeUserId;
            mCalleeGroupId = calleeGroupId;
            mCalleeTeamId = calleeTeamId;
            mCalleeAcdId = calleeAcdId;
            mSpamLevel = spamLevel;
            mSpamCat = spamCat;
            mSpamAction = spamAction;
            mBizName = bizName;
            mBizCat = bizCat;
            mBizDesc = bizDesc;
            mNameSourceHit = nameSourceHit;
            mProfileImage = profileImage;
            mAwcInfoDisplayName = awcInfoDisplayName;
            mAwcInfoCustomId = awcInfoCustomId;
            mAwcInfoPhoneNumber = awcInfoPhoneNumber;
            mAwcInfoEmailAddr = awcInfoEmail;
        }

        /**
         * Prints the fields in three labelled groups. The activity id appears after the spam and
         * business fields rather than first, and any null field prints as the text "null".
         */
        @Override
        public String toString() {
            return "[BasicCallInfo] - " +
                    " mCallerNumber:" + mCallerNumber +
                    " mCallerBranchId:" + mCallerBranchId +
                    " mCallerUserId:" + mCallerUserId +
                    " ### " +
                    " mCalleeNumber:" + mCalleeNumber +
                    " mCalleeBranchId:" + mCalleeBranchId +
                    " mCalleeUserId:" + mCalleeUserId +
                    " mCalleeGroupId:" + mCalleeGroupId +
                    " mCalleeTeamId:" + mCalleeTeamId +
                    " mCalleeAcdId:" + mCalleeAcdId +
                    " ##WHOS_CALL## " +
                    " mSpamLevel:" + mSpamLevel +
                    " mSpamCat:" + mSpamCat +
                    " mSpamAction:" + mSpamAction +
                    " mBizName:" + mBizName +
                    " mBizCat:" + mBizCat +
                    " mBizDesc:" + mBizDesc +
                    " mNameSourceHit:" + mNameSourceHit +
                    " mProfileImage:" + mProfileImage +
                    " mActivityId:" + mActivityId +
                    " ##WEB_CALL## " +
                    " mAwcInfoDisplayName:" + mAwcInfoDisplayName +
                    " mAwcInfoCustomId:" + mAwcInfoCustomId +
                    " mAwcInfoPhoneNumber:" + mAwcInfoPhoneNumber +
                    " mAwcInfoEmailAddr:" + mAwcInfoEmailAddr;
        }
    }
}

/*
 * Describes one pipe: its account, uid, subject, group-chat flags, conversation and contribution
 * ids, app tag, media list and participant list. It also holds integer state and progress codes,
 * with lookup tables that turn them into names for logs. Pipes are made through Builder, which
 * sets each media item's security flag from the account's "secure_rtp" parameter and reads
 * group-chat management support from the account. The private constructor copies the builder's
 * lists. Pipes cross processes as a Parcelable, so writeToParcel and the Parcel constructor must
 * keep the same field order. Adding, removing and matching participants lock on the participant
 * list, but the media methods take no lock.
 */
package com.talvono.csi.shared.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.talvono.csi.service.account.CsiAcctUtils;
import com.talvono.csi.util.CsiUid;
import com.talvono.logutil.D2Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CsiPipe implements Parcelable {
    private static final String TAG = CsiPipe.class.getSimpleName();

    /**
     * getStateString has no map entry for 0, so it returns this name for 0 and for any code it
     * does not know.
     */
    public static final int PIPE_STATE_NONE = 0;  // unknown or invalid
    public static final int PIPE_STATE_INITIALIZING_INCOMING = 1;
    public static final int PIPE_STATE_INITIALIZING_OUTGOING = 2;
    /**
     * Its value 6 is higher than TERMINATED's 5 even though it is an initializing state, so a
     * range check such as "below 3" would not catch it.
     */
    public static final int PIPE_STATE_INITIALIZING_RSRC_WAITING = 6; // initializing (waiting for resources)
    public static final int PIPE_STATE_ACTIVE = 3;
    public static final int PIPE_STATE_INACTIVE = 4;
    public static final int PIPE_STATE_TERMINATED = 5;

    public static final int PIPE_PROGRESS_NONE = 0;
    public static final int PIPE_PROGRESS_FAILED = 1;
    public static final int PIPE_PROGRESS_XFER_PROGRESS = 2;
    public static final int PIPE_PROGRESS_XFER_REQUEST = 3;
    public static final int PIPE_PROGRESS_XFER_FAILED = 4;
    public static final int PIPE_PROGRESS_XFER_COMPLETED = 5;
    public static final int PIPE_PROGRESS_CALL_HOLD = 6;
    public static final int PIPE_PROGRESS_CALL_RESUME = 7;
    public static final int PIPE_PROGRESS_REJECTED = 8;
    public static final int PIPE_PROGRESS_ACCEPTED = 9;
    public static final int PIPE_PROGRESS_ACKNOWLEDGED = 10;
    public static final int PIPE_PROGRESS_DISCONNECTED_LOCAL = 11;
    public static final int PIPE_PROGRESS_DISCONNECTED_REMOTE = 12;
    /**
     * No constant has the value 13, so getProgressString(13) returns "PIPE_PROGRESS_UNKNOWN".
     */
    public static final int PIPE_PROGRESS_INCOMING = 14;
    public static final int PIPE_PROGRESS_TRYING = 15;
    public static final int PIPE_PROGRESS_VCC_START = 16;
    public static final int PIPE_PROGRESS_VCC_COMPLETED = 17;
    public static final int PIPE_PROGRESS_VCC_FAILED = 18;
    /**
     * This code has no entry in the name map, and getProgressString(19) still gives the same text
     * through its fallback.
     */
    public static final int PIPE_PROGRESS_UNKNOWN = 19;
    public static final int PIPE_PROGRESS_GENERATE_DTMF = 20;
    public static final int PIPE_PROGRESS_FILE_TRANSFER_STATUS = 21;
    public static final int PIPE_PROGRESS_DISALLOWED = 22;
    public static final int PIPE_PROGRESS_RSRC_WAITING = 23; // resource waiting
    public static final int PIPE_PROGRESS_RSRC_READY = 24; // resource ready
    /**
     * Status and statistics updates share the progress numbering, so they are named by the same
     * getProgressString lookup.
     */
    public static final int PIPE_STATUS_UPDATE = 25; // pipe status update
    public static final int PIPE_STATISTICS_UPDATE = 26; // pipe statistics update
    public static final int PIPE_PROGRESS_INITIATING = 27;

    /**
     * These two statistics codes also share the progress numbering and have entries in
     * PIPE_PROGRESS_STRINGS.
     */
    public static final int PIPE_PACKAGE_LOST_HIGH = 28; // pipe package lost statistics
    public static final int PIPE_PACKAGE_LOST_NORMAL = 29; // pipe package lost statistics

    public static final int PIPE_PROGRESS_MODIFY = 30;
    public static final int PIPE_PROGRESS_GET_CONFERENCE_URI = 31;

    /**
     * Maps each progress code to its constant's name for logging. The static block fills it once
     * when the class loads, and afterwards it is only read, through getProgressString.
     */
    private static final Map<Integer, String> PIPE_PROGRESS_STRINGS = new HashMap<Integer, String>();
    static {
        PIPE_PROGRESS_STRINGS.put(PIPE_PROGRESS_NONE, "PIPE_PROGRESS_NONE");
        PIPE_PROGRESS_STRINGS.put(PIPE_PROGRESS_FAILED, "PIPE_PROGRESS_FAILED");
        PIPE_PROGRESS_STRINGS.put(PIPE_PROGRESS_XFER_PROGRESS, "PIPE_PROGRESS_XFER_PROGRESS");
        PIPE_PROGRESS_STRINGS.put(PIPE_PROGRESS_XFER_REQUEST, "PIPE_PROGRESS_XFER_REQUEST");
        PIPE_PROGRESS_STRINGS.put(PIPE_PROGRESS_XFER_FAILED, "PIPE_PROGRESS_XFER_FAILED");
        PIPE_PROGRESS_STRINGS.put(PIPE_PROGRESS_XFER_COMPLETED, "PIPE_PROGRESS_XFER_COMPLETED");
        PIPE_PROGRESS_STRINGS.put(PIPE_PROGRESS_CALL_HOLD, "PIPE_PROGRESS_CALL_HOLD");
        PIPE_PROGRESS_STRINGS.put(PIPE_PROGRESS_CALL_RESUME, "PIPE_PROGRESS_CALL_RESUME");
        PIPE_PROGRESS_STRINGS.put(PIPE_PROGRESS_GENERATE_DTMF, "PIPE_PROGRESS_GENERATE_DTMF");
        PIPE_PROGRESS_STRINGS.put(PIPE_PROGRESS_REJECTED, "PIPE_PROGRESS_REJECTED");
        PIPE_PROGRESS_STRINGS.put(PIPE_PROGRESS_ACCEPTED, "PIPE_PROGRESS_ACCEPTED");
        PIPE_PROGRESS_STRINGS.put(PIPE_PROGRESS_ACKNOWLEDGED, "PIPE_PROGRESS_ACKNOWLEDGED");
        PIPE_PROGRESS_STRINGS.put(PIPE_PROGRESS_DISCONNECTED_LOCAL, "PIPE_PROGRESS_DISCONNECTED_LOCAL");
        PIPE_PROGRESS_STRINGS.put(PIPE_PROGRESS_DISCONNECTED_REMOTE, "PIPE_PROGRESS_DISCONNECTED_REMOTE");
        PIPE_PROGRESS_STRINGS.put(PIPE_PROGRESS_INCOMING, "PIPE_PROGRESS_INCOMING");
        PIPE_PROGRESS_STRINGS.put(PIPE_PROGRESS_TRYING, "PIPE_PROGRESS_TRYING");
        PIPE_PROGRESS_STRINGS.put(PIPE_PROGRESS_VCC_START, "PIPE_PROGRESS_VCC_START");
        PIPE_PROGRESS_STRINGS.put(PIPE_PROGRESS_VCC_COMPLETED, "PIPE_PROGRESS_VCC_COMPLETED");
        PIPE_PROGRESS_STRINGS.put(PIPE_PROGRESS_VCC_FAILED, "PIPE_PROGRESS_VCC_FAILED");
        PIPE_PROGRESS_STRINGS.put(PIPE_PROGRESS_FILE_TRANSFER_STATUS, "PIPE_PROGRESS_FILE_TRANSFER_STATUS");
        PIPE_PROGRESS_STRINGS.put(PIPE_PROGRESS_DISALLOWED, "PIPE_PROGRESS_DISALLOWED");
        PIPE_PROGRESS_STRINGS.put(PIPE_STATUS_UPDATE, "PIPE_STATUS_UPDATE");
        PIPE_PROGRESS_STRINGS.put(PIPE_STATISTICS_UPDATE, "PIPE_STATISTICS_UPDATE");
        PIPE_PROGRESS_STRINGS.put(PIPE_PROGRESS_INITIATING, "PIPE_PROGRESS_INITIATING");
        PIPE_PROGRESS_STRINGS.put(PIPE_PROGRESS_MODIFY, "PIPE_PROGRESS_MODIFY");

        PIPE_PROGRESS_STRINGS.put(PIPE_PACKAGE_LOST_HIGH, "PIPE_PACKAGE_LOST_HIGH");
        PIPE_PROGRESS_STRINGS.put(PIPE_PACKAGE_LOST_NORMAL, "PIPE_PACKAGE_LOST_NORMAL");

        PIPE_PROGRESS_STRINGS.put(PIPE_PROGRESS_GET_CONFERENCE_URI, "PIPE_PROGRESS_GET_CONFERENCE_URI");
    }

    /**
     * Works like the progress map, but for states; PIPE_STATE_NONE has no entry because
     * getStateString returns that name as its fallback.
     */
    private static final Map<Integer, String> PIPE_STATE_STRINGS = new HashMap<Integer, String>();
    static {
        PIPE_STATE_STRINGS
                .put(PIPE_STATE_INITIALIZING_INCOMING, "PIPE_STATE_INITIALIZING_INCOMING");
        PIPE_STATE_STRINGS
                .put(PIPE_STATE_INITIALIZING_OUTGOING, "PIPE_STATE_INITIALIZING_OUTGOING");
        PIPE_STATE_STRINGS.put(PIPE_STATE_ACTIVE, "PIPE_STATE_ACTIVE");
        PIPE_STATE_STRINGS.put(PIPE_STATE_INACTIVE, "PIPE_STATE_INACTIVE");
        PIPE_STATE_STRINGS.put(PIPE_STATE_TERMINATED, "PIPE_STATE_TERMINATED");
        PIPE_STATE_STRINGS
                .put(PIPE_STATE_INITIALIZING_RSRC_WAITING, "PIPE_STATE_INITIALIZING_RSRC_WAITING");
    }

    /**
     * mUid and mSubject are the only fields that can change after construction; mUid changes
     * through setUid. addMedia and removeMedia log mUid.mUid, so mUid must be non-null when they
     * are called.
     */
    private CsiUid mUid;

    private final String mAccountUid;

    private final boolean mIsDeferred;

    private final boolean mIsGroupChat;

    private final boolean mIsGroupChatManagementSupported;

    /**
     * Changes only through setSubject, and only for group-chat pipes; it defaults to "" from
     * Builder.
     */
    private String mSubject;

    private final String mConversationId;

    private final String mContributionId;

    /**
     * The list object is final, so updateMediaList replaces its contents rather than the
     * reference.
     */
    private final List<CsiMedia> mMediaList = new ArrayList<CsiMedia>();

    private final String mAppTag;

    /**
     * Also the lock object for the synchronized participant methods.
     */
    private final List<CsiParticipant> mParticipantList = new ArrayList<CsiParticipant>();

    /**
     * Copies the builder's lists into this pipe's own ArrayLists, so adding to the builder after
     * build() does not change an existing pipe. The element objects themselves are shared, not
     * copied.
     */
    private CsiPipe(CsiPipe.Builder builder) {
        this.mAccountUid = builder.mAccountUid;
        this.mUid = builder.mUid;
        this.mSubject = builder.mSubject;
        this.mIsDeferred = builder.mIsDeferred;
        this.mIsGroupChat = builder.mIsGroupChat;
        this.mIsGroupChatManagementSupported = builder.mIsGroupChatManagementSupported;
        this.mConversationId = builder.mConversationId;
        this.mContributionId = builder.mContributionId;
        mAppTag = builder.mAppTag;
        mMediaList.addAll(builder.mMediaList);
        mParticipantList.addAll(builder.mParticipantList);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; reordering one side without the
     * other shifts every later field. Each flag becomes true only when the stored int is exactly
     * 1.
     */
    protected CsiPipe(Parcel in) {
        mUid = in.readParcelable(CsiUid.CREATOR.getClass().getClassLoader());
        mAccountUid = in.readString();
        mSubject = in.readString();
        mAppTag = in.readString();
        mIsDeferred = in.readInt() == 1;
        mIsGroupChat = in.readInt() == 1;
        mIsGroupChatManagementSupported = in.readInt() == 1;
        // Fills the final lists that were already created at field initialization.
        in.readTypedList(mMediaList, CsiMedia.CREATOR);
        in.readTypedList(mParticipantList, CsiParticipant.CREATOR);
        mConversationId = in.readString();
        mContributionId = in.readString();
    }

    public final String getAccountUid() {
        return mAccountUid;
    }

    public final CsiUid uid() {
        return mUid;
    }

    public final void setUid(CsiUid uid) {
        this.mUid = uid;
    }

    public final boolean isDeferred() {
        return mIsDeferred;
    }

    public final boolean isGroupChat() {
        return mIsGroupChat;
    }

    public final boolean isGroupChatManagementSupported() {
        return mIsGroupChatManagementSupported;
    }

    public final String subject() {
        return mSubject;
    }

    /**
     * Ignores the change on non-group pipes: on a pipe built without setGroupChat(),
     * setSubject("Team") leaves the subject at "".
     */
    public final void setSubject(String subject) {
        if(mIsGroupChat) {
            this.mSubject = subject;
        }
    }

    public final String conversationId() {
        return mConversationId;
    }

    public final String contributionId() {
        return mContributionId;
    }

    public final String getAppTag() {
        return mAppTag;
    }

    /**
     * Returns a new list, so callers can change it without affecting the pipe, but the participant
     * objects are shared. The copy is made without the lock.
     */
    public final List<CsiParticipant> getParticipantList() {
        List<CsiParticipant> participantList = new ArrayList<CsiParticipant>();
        participantList.addAll(mParticipantList);
        return participantList;
    }

    /**
     * Finds the participant by CsiParticipant equality through indexOf and returns the stored
     * instance, which may be a different object from the argument, or null. Holding the lock
     * across indexOf and get keeps the index valid against the synchronized add and remove
     * methods.
     */
    public final CsiParticipant getMatchingParticipant(CsiParticipant participant) {
        synchronized (mParticipantList) {
            int index = indexOf(participant);
            if(index > -1) {
                return mParticipantList.get(index);
            } else {
                return null;
            }
        }
    }

    /**
     * Only the upper bound is checked: with 2 participants, idx 2 throws IllegalArgumentException,
     * while idx -1 reaches List.get and throws IndexOutOfBoundsException.
     */
    public final CsiParticipant getParticipant(int idx) {
        if(idx >= mParticipantList.size()) {
            throw new IllegalArgumentException("index out of bound");
        }
        return mParticipantList.get(idx);
    }

    /**
     * Duplicates are not filtered out, here or in addParticipantList.
     */
    public final void addParticipant(CsiParticipant participant) {
        synchronized (mParticipantList) {
            mParticipantList.add(participant);
        }
    }

    public final void addParticipantList(List<CsiParticipant> list) {
        synchronized (mParticipantList) {
            mParticipantList.addAll(list);
        }
    }

    /**
     * Removes only the first equal element, and does nothing if none is found.
     */
    public final void removeParticipant(CsiParticipant participant) {
        synchronized (mParticipantList) {
            mParticipantList.remove(participant);
        }
    }

    /**
     * Returns -1 when the participant is absent; it takes no lock of its own.
     */
    public final int indexOf(CsiParticipant participant) {
        return mParticipantList.indexOf(participant);
    }

    public final int getParticipantListSize() {
        return mParticipantList.size();
    }

    /**
     * For example, 3 gives "PIPE_STATE_ACTIVE", while 0 or 99 gives "PIPE_STATE_NONE".
     */
    public static String getStateString(int state) {
        String stateStr = PIPE_STATE_STRINGS.get(state);
        if(stateStr == null) {
            stateStr = "PIPE_STATE_NONE";
        }
        return stateStr;
    }

    /**
     * For example, 9 gives "PIPE_PROGRESS_ACCEPTED", while any code without a map entry gives
     * "PIPE_PROGRESS_UNKNOWN".
     */
    public static String getProgressString(int progress) {
        String progressStr = PIPE_PROGRESS_STRINGS.get(progress);
        if(progressStr == null) {
            progressStr = "PIPE_PROGRESS_UNKNOWN";
        }
        return progressStr;
    }

    /**
     * A null argument throws at the log call before anything is cleared. Media passed here do not
     * get the "secure_rtp" flag that Builder sets.
     */
    public final void updateMediaList(List<CsiMedia> mediaList) {
        D2Log.d(TAG, "updateMediaList() - new mediaList contains " + mediaList.toString());
        mMediaList.clear();
        mMediaList.addAll(mediaList);
    }

    public final List<CsiMedia> getMediaList() {
        return new ArrayList<CsiMedia>(mMediaList);
    }

    public final int getMediaListSize() {
        return mMediaList.size();
    }

    /**
     * Returns null instead of throwing when the list is empty.
     */
    public final CsiMedia getFirstMedia() {
        if(mMediaList.isEmpty()) {
            return null;
        }
        return mMediaList.get(0);
    }

    /**
     * A null media is logged and dropped; otherwise it is appended, even if an equal entry already
     * exists.
     */
    public final void addMedia(CsiMedia media) {
        if(media == null) {
            D2Log.e(TAG, "Media is null and will not be added to the Pipe media list");
            return;
        }
        D2Log.d(TAG, "Added media " + media.toString() + " to pipe " + mUid.mUid);
        mMediaList.add(media);
    }

    /**
     * Matches by equality and removes the first match; if none is found it logs an error and
     * returns without changes.
     */
    public final void removeMedia(CsiMedia media) {
        if(!mMediaList.remove(media)){
            D2Log.e(TAG, "Media not found when attempting to remove Media object m="
                    +media.toString()+" from the Pipe media list");
            return;
        }
        D2Log.d(TAG, "Removed media " + media.toString() + " from pipe " + mUid.mUid);
    }

    /**
     * Returns true as soon as one media item has type 1; an empty list gives false.
     */
    public final boolean hasAudio() {
        for(CsiMedia sdm : mMediaList) {
            // media type 1 is audio
            if(sdm.mMedia == 1) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    /**
     * Writes each boolean as int 1 or 0; the Parcel constructor reads them back in this same
     * order.
     */
    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mUid, 0);
        dest.writeString(mAccountUid);
        dest.writeString(mSubject);
        dest.writeString(mAppTag);
        if(mIsDeferred) {
            dest.writeInt(1);
        } else {
            dest.writeInt(0);
        }

        if(mIsGroupChat) {
            dest.writeInt(1);
        } else {
            dest.writeInt(0);
        }

        if(mIsGroupChatManagementSupported) {
            dest.writeInt(1);
        } else {
            dest.writeInt(0);
        }

        dest.writeTypedList(mMediaList);
        dest.writeTypedList(mParticipantList);
        dest.writeString(mConversationId);
        dest.writeString(mContributionId);
    }

    /**
     * Android's parceling uses this to rebuild pipes through the Parcel constructor.
     */
    public static final Creator<CsiPipe> CREATOR = new Creator<CsiPipe>() {
        @Override
        public CsiPipe createFromParcel(Parcel in) {
            return new CsiPipe(in);
        }

        @Override
        public CsiPipe[] newArray(int size) {
            return new CsiPipe[size];
        }
    };

    /**
     * Only the account uid, the uid and the media list are required; the subject, ids and app tag
     * default to "", and the flags default to false.
     */
    public static class Builder {
        private final String mAccountUid;
        private final CsiUid mUid;
        private final List<CsiMedia> mMediaList = new ArrayList<CsiMedia>();
        private String mSubject = "";
        private List<CsiParticipant> mParticipantList = new ArrayList<CsiParticipant>();
        private boolean mIsDeferred = false;
        private boolean mIsGroupChat = false;
        private boolean mIsGroupChatManagementSupported = false;
        private String mConversationId = "";
        private String mContributionId = "";
        private String mAppTag = "";

        /**
         * Sets the security flag on the caller's own media objects from the account's "secure_rtp"
         * parameter before copying them; mediaList must not be null.
         */
        public Builder(String accountUid,
                CsiUid uid,
                List<CsiMedia> mediaList) {
            this.mAccountUid = accountUid;
            this.mUid = uid;
            for(CsiMedia media : mediaList) {
                media.setMediaSecurity(CsiAcctUtils.getBooleanParameter(accountUid, "secure_rtp"));
            }
            this.mMediaList.addAll(mediaList);
        }

        /**
         * Null or empty text is ignored, so the subject stays "".
         */
        public final Builder setSubject(String subject) {
            if(!TextUtils.isEmpty(subject)) {
                this.mSubject = subject;
            }
            return this;
        }

        public final Builder setDeferred(boolean isDeferred) {
            this.mIsDeferred = isDeferred;
            return this;
        }

        /**
         * Cannot be undone on this builder; management support is read from the account parameter
         * at the moment of this call.
         */
        public final Builder setGroupChat() {
            this.mIsGroupChat = true;
            this.mIsGroupChatManagementSupported =
                    CsiAcctUtils.getBooleanParameter(mAccountUid, "cmcc_group_chat_management");
            return this;
        }

        /**
         * Unlike setSubject and setAppTag, this stores null or empty values as given.
         */
        public final Builder setConversationId(String conversationId) {
            this.mConversationId = conversationId;
            return this;
        }

        public final Builder setContributionId(String contributionId) {
            this.mContributionId = contributionId;
            return this;
        }

        public final Builder addSingleParticipant(CsiParticipant participant) {
            mParticipantList.add(participant);
            return this;
        }

        public final Builder addParticipantList(List<CsiParticipant> list) {
            mParticipantList.addAll(list);
            return this;
        }

        public final Builder setAppTag(String appTag) {
            if(!TextUtils.isEmpty(appTag)) {
                this.mAppTag = appTag;
            }
            return this;
        }

        /**
         * Each call makes a new pipe with its own list copies, so the builder can be reused.
         */
        public final CsiPipe build() {
            return new CsiPipe(this);
        }
    }
}

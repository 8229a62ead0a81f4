package com.talvono.csi.client.participant;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One party of a call as the in-call UI keeps it: its address, the group or branch group it was
 * reached through, whether the call was bridged, and the caller/callee ids and caller-id details
 * copied from the call's ContactCallInfo (see ContactUtils.setCallInfo/readCallInfo). The address
 * given to the constructor is also the address used for comparison.
 */
public class Participant implements Parcelable {

    private final String mAddress;
    private final String mCompareAddress;
    private final String mAlias;
    private String mGroupExtension;
    private String mBranchGroupExtension;
    private boolean mBridged;

    /** 1 when this participant is the remote caller of an incoming call. */
    public int mIsCaller;
    public String mActivityId;
    public String mBranchId;
    public String mUserId;
    public String mGroupId;
    public String mTeamId;
    public String mAcdId;
    public String mSpamLevel;
    public String mSpamCat;
    public String mSpamAction;
    public String mBizName;
    public String mBizCat;
    public String mBizDesc;
    public String mNameSourceHit;
    public String mProfileImage;
    public String mAwcInfoDisplayName;
    public String mAwcInfoCustomId;
    public String mAwcInfoPhoneNumber;
    public String mAwcInfoEmailAddr;
    public String mCxContactId;
    public String mNativeContactId;

    public static final Creator<Participant> CREATOR = new Creator<Participant>() {
        @Override
        public Participant createFromParcel(Parcel in) {
            return new Participant(in);
        }

        @Override
        public Participant[] newArray(int size) {
            return new Participant[size];
        }
    };

    public Participant(String address) {
        mAddress = address;
        mCompareAddress = address;
        mAlias = "";
    }

    /**
     * The read order must stay in step with writeToParcel.
     */
    protected Participant(Parcel in) {
        mAddress = in.readString();
        mCompareAddress = in.readString();
        mAlias = in.readString();
        mGroupExtension = in.readString();
        mBranchGroupExtension = in.readString();
        mBridged = in.readInt() != 0;
        mIsCaller = in.readInt();
        mActivityId = in.readString();
        mBranchId = in.readString();
        mUserId = in.readString();
        mGroupId = in.readString();
        mTeamId = in.readString();
        mAcdId = in.readString();
        mSpamLevel = in.readString();
        mSpamCat = in.readString();
        mSpamAction = in.readString();
        mBizName = in.readString();
        mBizCat = in.readString();
        mBizDesc = in.readString();
        mNameSourceHit = in.readString();
        mProfileImage = in.readString();
        mAwcInfoDisplayName = in.readString();
        mAwcInfoCustomId = in.readString();
        mAwcInfoPhoneNumber = in.readString();
        mAwcInfoEmailAddr = in.readString();
        mCxContactId = in.readString();
        mNativeContactId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mAddress);
        dest.writeString(mCompareAddress);
        dest.writeString(mAlias);
        dest.writeString(mGroupExtension);
        dest.writeString(mBranchGroupExtension);
        dest.writeInt(mBridged ? 1 : 0);
        dest.writeInt(mIsCaller);
        dest.writeString(mActivityId);
        dest.writeString(mBranchId);
        dest.writeString(mUserId);
        dest.writeString(mGroupId);
        dest.writeString(mTeamId);
        dest.writeString(mAcdId);
        dest.writeString(mSpamLevel);
        dest.writeString(mSpamCat);
        dest.writeString(mSpamAction);
        dest.writeString(mBizName);
        dest.writeString(mBizCat);
        dest.writeString(mBizDesc);
        dest.writeString(mNameSourceHit);
        dest.writeString(mProfileImage);
        dest.writeString(mAwcInfoDisplayName);
        dest.writeString(mAwcInfoCustomId);
        dest.writeString(mAwcInfoPhoneNumber);
        dest.writeString(mAwcInfoEmailAddr);
        dest.writeString(mCxContactId);
        dest.writeString(mNativeContactId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getAddress() {
        return mAddress;
    }

    public String getCompareAddress() {
        return mCompareAddress;
    }

    public String getAlias() {
        return mAlias;
    }

    public String getGroupExtension() {
        return mGroupExtension;
    }

    public void setGroupExtension(String groupExtension) {
        mGroupExtension = groupExtension;
    }

    public String getBranchGroupExtension() {
        return mBranchGroupExtension;
    }

    public void setBranchGroupExtension(String branchGroupExtension) {
        mBranchGroupExtension = branchGroupExtension;
    }

    public boolean isBridged() {
        return mBridged;
    }

    public void setBridged(boolean bridged) {
        mBridged = bridged;
    }

    @Override
    public String toString() {
        return "Participant{address=" + mAddress + ", groupExt=" + mGroupExtension
                + ", branchGroupExt=" + mBranchGroupExtension + ", bridged=" + mBridged + "}";
    }
}

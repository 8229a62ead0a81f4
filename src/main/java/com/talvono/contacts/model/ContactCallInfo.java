/*
 * Parcelable record of one call's parties: caller and callee numbers plus branch, user, group and
 * team ids, web-call visitor details, and caller-lookup data such as spam level and business name.
 * Three constructors fill it from raw values or from a notification's basic call info, and each
 * derives the web-call flag from the numbers. getSourceType and foundContact classify the callee
 * from whichever ids are non-empty. Only a subset of fields survives a trip through a Parcel.
 */
package com.talvono.contacts.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.talvono.shared.model.BranchGroupInfo;
import com.talvono.shared.model.BranchInfo;
import com.talvono.shared.model.CloudDirectoryInfo;
import com.talvono.shared.model.ContactInfo;
import com.talvono.shared.model.GroupInfo;
import com.talvono.shared.model.NotificationData;

public class ContactCallInfo implements Parcelable {

  /**
   * Stored and parceled as given. It is separate from getSourceType(), which recomputes a type
   * from the ids, and toString prints that computed value instead.
   */
  public int mSourceType = 0; // 1 for native, 2 for evox dir, 3 for evox dir group
  public String mDisplayName;
  /**
   * These object references are never written to a Parcel, so an unparceled copy has them all
   * null.
   */
  public ContactInfo nativeContact = null;
  public CloudDirectoryInfo evoxUser = null;
  public GroupInfo evoxGroup = null;
  public BranchGroupInfo evoxBranchGroup = null;
  public BranchInfo evoxBranch = null;

  public String mNativeContactId;
  public String mCxContactId;
  public String mActivityId;
  public String mCallerNumber;
  public String mCallerBranchId;
  public String mCallerUserId;
  public String mCalleeNumber;
  public String mCalleeBranchId;
  public String mCalleeUserId;
  public String mCalleeGroupId;
  public String mCalleeBranchGroupId;
  public String mCalleeTeamId;
  public String mCalleeAcdId;
  public boolean mIncoming;
  public boolean mWebcall;

  public String mAwcInfoDisplayName;
  public String mAwcInfoCustomId;
  public String mAwcInfoPhoneNumber;
  public String mAwcInfoEmailAddr;

  /********** data for call blocking **********/
  public String mSpamLevel;
  public String mSpamCat;
  public String mSpamAction;
  public String mBizName;
  public String mBizCat;
  public String mBizDesc;
  public String mNameSourceHit;
  public String mProfileImage;

  /********** additional data for attended transfer **********/
  public String mAttendedTransferActivityId;

  /**
   * Reads values in exactly the order writeToParcel writes them, so both methods must change
   * together. mCalleeAcdId, the call-blocking fields and mAttendedTransferActivityId are not
   * parceled and stay null.
   */
  private ContactCallInfo(Parcel in) {
    mDisplayName = in.readString();
    mNativeContactId = in.readString();
    mCxContactId = in.readString();
    mActivityId = in.readString();
    mCallerNumber = in.readString();
    mCallerBranchId = in.readString();
    mCallerUserId = in.readString();
    mCalleeNumber = in.readString();
    mCalleeBranchId = in.readString();
    mCalleeUserId = in.readString();
    mCalleeGroupId = in.readString();
    mCalleeBranchGroupId = in.readString();
    mCalleeTeamId = in.readString();

    mAwcInfoDisplayName = in.readString();
    mAwcInfoCustomId = in.readString();
    mAwcInfoPhoneNumber = in.readString();
    mAwcInfoEmailAddr = in.readString();

    // Booleans travel as ints, with 1 meaning true and anything else false.
    mWebcall = (in.readInt() == 1);
    mSourceType = in.readInt();
    mIncoming = (in.readInt() == 1);
  }

  /**
   * Leaves the team, ACD, call-blocking and web-visitor fields null and mIncoming false.
   */
  public ContactCallInfo(String activityId, String callerNumber, String callerBranchId,
                         String callerUserId, String calleeNumber, String calleeBranchId,
                         String calleeUserId, String calleeGroupId) {
    mActivityId = activityId;
    mCallerNumber = callerNumber;
    mCallerBranchId = callerBranchId;
    mCallerUserId = callerUserId;
    mCalleeNumber = calleeNumber;
    mCalleeBranchId = calleeBranchId;
    mCalleeUserId = calleeUserId;
    mCalleeGroupId = calleeGroupId;

    // matches() needs the whole number to be "web_" followed only by word characters. The callee
    // check runs second and overwrites the caller result when the callee is non-null. For example,
    // caller "web_guest1" with callee "5001" gives true and then false. With both numbers null the
    // flag stays false.
    if (mCallerNumber != null) {
      mWebcall = mCallerNumber.matches("web_" + "[\\w]*");
    }
    if (mCalleeNumber != null) {
      mWebcall = mCalleeNumber.matches("web_" + "[\\w]*");
    }
  }

  public ContactCallInfo(String activityId, String callerNumber, String callerBranchId,
                         String callerUserId, String calleeNumber, String calleeBranchId,
                         String calleeUserId, String calleeGroupId, String calleeTeamId,
                         String calleeAcdId, String spamLevel, String spamCat, String spamAction,
                         String bizName, String bizCat, String bizDesc, String nameSourceHit,
                         String profileImage,
                         String awcDisplayName, String awcCustomId, String awcPhoneNumber,
                         String awcEmailAddr) {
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

    /********** data for call blocking **********/
    mSpamLevel = spamLevel;
    mSpamCat = spamCat;
    mSpamAction = spamAction;
    mBizName = bizName;
    mBizCat = bizCat;
    mBizDesc = bizDesc;
    mNameSourceHit = nameSourceHit;
    mProfileImage = profileImage;

    mAwcInfoDisplayName = awcDisplayName;
    mAwcInfoCustomId = awcCustomId;
    mAwcInfoPhoneNumber = awcPhoneNumber;
    mAwcInfoEmailAddr = awcEmailAddr;

    // Uses the same web-call rule as the short constructor, with the callee result taking
    // precedence.
    if (mCallerNumber != null) {
      mWebcall = mCallerNumber.matches("web_" + "[\\w]*");
    }
    if (mCalleeNumber != null) {
      mWebcall = mCalleeNumber.matches("web_" + "[\\w]*");
    }
  }

  /**
   * Always marks the call incoming. It does not copy a branch-group id, an ACD id or call-blocking
   * data, so those stay null.
   */
  public ContactCallInfo(NotificationData.BasicCallInfo notiBasicCallInfo) {
    mActivityId = notiBasicCallInfo.mActivityId;
    mCallerNumber = notiBasicCallInfo.mCallerNumber;
    mCallerBranchId = notiBasicCallInfo.mCallerBranchId;
    mCallerUserId = notiBasicCallInfo.mCallerUserId;
    mCalleeNumber = notiBasicCallInfo.mCalleeNumber;
    mCalleeBranchId = notiBasicCallInfo.mCalleeBranchId;
    mCalleeUserId = notiBasicCallInfo.mCalleeUserId;
    mCalleeGroupId = notiBasicCallInfo.mCalleeGroupId;
    mCalleeTeamId = notiBasicCallInfo.mCalleeTeamId;
    mIncoming = true;
    mAwcInfoDisplayName = notiBasicCallInfo.mAwcInfoDisplayName;
    mAwcInfoCustomId = notiBasicCallInfo.mAwcInfoCustomId;
    mAwcInfoPhoneNumber = notiBasicCallInfo.mAwcInfoPhoneNumber;
    mAwcInfoEmailAddr = notiBasicCallInfo.mAwcInfoEmailAddr;
    if (mCallerNumber != null) {
      mWebcall = mCallerNumber.matches("web_" + "[\\w]*");
    }
    if (mCalleeNumber != null) {
      mWebcall = mCalleeNumber.matches("web_" + "[\\w]*");
    }
  }

  /**
   * Reports the computed source type rather than mSourceType. Null fields print as "null".
   */
  public String toString() {
    return "[SourceType]: " + getSourceType() + " mIncoming:" + mIncoming + " mCallerNumber:" +
            mCallerNumber + " mCallerBranchId:" + mCallerBranchId + " mCallerUserId:" +
            mCallerUserId + " ###  mCalleeNumber:" + mCalleeNumber + " mCalleeBranchId:" +
            mCalleeBranchId + " mCalleeUserId:" + mCalleeUserId + " mCalleeGroupId:" +
            mCalleeGroupId + " ###  mCalleeTeamId:" + mCalleeTeamId + " mCalleeAcdId:" +
            mCalleeAcdId + " ##WHOS_CALL##  mSpamLevel:" + mSpamLevel + " mSpamCat:" + mSpamCat +
            " mSpamAction:" + mSpamAction + " mBizName:" + mBizName + " mBizCat:" + mBizCat +
            " mBizDesc:" + mBizDesc + " mNameSourceHit:" + mNameSourceHit + " mProfileImage:" +
            mProfileImage +
            " ### mNativeContactId:" + mNativeContactId + " ##WEB_CALL##  mAwcInfoDisplayName:" +
            mAwcInfoDisplayName + " mAwcInfoCustomId:" + mAwcInfoCustomId +
            " mAwcInfoPhoneNumber:" + mAwcInfoPhoneNumber + " mAwcInfoEmailAddr:" +
            mAwcInfoEmailAddr + " mActivityId:" + mActivityId;
  }

  public boolean foundContact() {
    // TextUtils.isEmpty treats null and "" alike. A branch-group id alone does not count here, so
    // getSourceType can return 4 while this returns false.
    return (!TextUtils.isEmpty(mNativeContactId)
            || !TextUtils.isEmpty(mCalleeBranchId) || !TextUtils.isEmpty(mCalleeUserId)
            || !TextUtils.isEmpty(mCalleeGroupId));
  }

  // 1 native, 2 user, 3 group, 4 branch group, 5 branch without web call info, -1 unknown
  public int getSourceType() {
    // A native contact id takes precedence over every callee id.
    if (!TextUtils.isEmpty(mNativeContactId)) {
      return 1;
    } else if (!TextUtils.isEmpty(mCalleeBranchId)) {
      if (!TextUtils.isEmpty(mCalleeUserId)) {
        return 2;
      } else if (!TextUtils.isEmpty(mCalleeGroupId)) {
        return 3;
      } else if (!TextUtils.isEmpty(mCalleeBranchGroupId)) {
        return 4;
      } else if (TextUtils.isEmpty(mAwcInfoDisplayName) && (TextUtils.isEmpty(mCallerNumber)
              || !mCallerNumber.startsWith("web_"))) {
        return 5;
      }
    } else if (!TextUtils.isEmpty(mCalleeUserId)) {
      return 2;
    } else if (!TextUtils.isEmpty(mCalleeGroupId)) {
      return 3;
    } else if (!TextUtils.isEmpty(mCalleeBranchGroupId)) {
      return 4;
    }

    return -1;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * The write order defines the wire layout read by the private constructor. The flags argument is
   * ignored.
   */
  @Override
  public void writeToParcel(Parcel parcel, int i) {
    parcel.writeString(mDisplayName);
    parcel.writeString(mNativeContactId);
    parcel.writeString(mCxContactId);
    parcel.writeString(mActivityId);
    parcel.writeString(mCallerNumber);
    parcel.writeString(mCallerBranchId);
    parcel.writeString(mCallerUserId);
    parcel.writeString(mCalleeNumber);
    parcel.writeString(mCalleeBranchId);
    parcel.writeString(mCalleeUserId);
    parcel.writeString(mCalleeGroupId);
    parcel.writeString(mCalleeBranchGroupId);
    parcel.writeString(mCalleeTeamId);

    parcel.writeString(mAwcInfoDisplayName);
    parcel.writeString(mAwcInfoCustomId);
    parcel.writeString(mAwcInfoPhoneNumber);
    parcel.writeString(mAwcInfoEmailAddr);

    parcel.writeInt((mWebcall) ? 1 : 0);

    parcel.writeInt(mSourceType);
    parcel.writeInt((mIncoming) ? 1 : 0);
  }

  /**
   * Nulls only the eight call-blocking fields; the ids, numbers and web-visitor data are kept.
   */
  public void clearCallBlockingInfo() {
    mSpamLevel = null;
    mSpamCat = null;
    mSpamAction = null;
    mBizName = null;
    mBizCat = null;
    mBizDesc = null;
    mNameSourceHit = null;
    mProfileImage = null;
  }

  /**
   * Required by Parcelable; rebuilds instances through the private Parcel constructor.
   */
  public static final Creator<ContactCallInfo> CREATOR = new Creator<ContactCallInfo>() {
    @Override
    public ContactCallInfo createFromParcel(Parcel in) {
      return new ContactCallInfo(in);
    }

    @Override
    public ContactCallInfo[] newArray(int size) {
      return new ContactCallInfo[size];
    }
  };
}

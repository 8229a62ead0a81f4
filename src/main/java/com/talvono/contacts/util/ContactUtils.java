/*
 * Converts call details between Android intents, call participants and push notification data, all
 * held as ContactCallInfo, and resolves a dialed number or a set of callee ids to a display name
 * through native contacts and the directory tables. The dial lookups share one pattern: a
 * ContactCallInfo is created with the number in the callee slot, and each helper fills the callee
 * ids, display name, mSourceType and the matched record, returning true on its first hit.
 * findContactInfoForDialFromInternalFirst and findContactInfoForDial chain these helpers in
 * opposite orders, while findContactInfoFromId works from ids instead of a number. Every method is
 * static and keeps no state besides the log tag.
 */
package com.talvono.contacts.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.talvono.contacts.model.ContactCallInfo;
import com.talvono.csi.client.participant.Participant;
import com.talvono.database.model.account.EvoxAccount;
import com.talvono.logutil.D2Log;
import com.talvono.shared.dbUtils.ContactDbHelper;
import com.talvono.shared.dbUtils.EvoxAccountDbHelper;
import com.talvono.shared.dbUtils.EvoxBranchDbHelper;
import com.talvono.shared.dbUtils.EvoxBranchGroupDbHelper;
import com.talvono.shared.dbUtils.EvoxContactDetailDbHelper;
import com.talvono.shared.dbUtils.EvoxGroupDbHelper;
import com.talvono.shared.model.BranchGroupInfo;
import com.talvono.shared.model.BranchInfo;
import com.talvono.shared.model.CloudDirectoryInfo;
import com.talvono.shared.model.ContactInfo;
import com.talvono.shared.model.GroupInfo;
import com.talvono.shared.model.NotificationData;

import java.util.ArrayList;

public final class ContactUtils {
    private static String TAG = "ContactUtils";

    /**
     * Builds a ContactCallInfo from the push call extras of an intent; an absent extra comes back
     * null from getStringExtra, so the matching field stays null. The pickup extras are read
     * afterwards so that, when present and non-empty, they replace the caller number and activity
     * id taken from the push extras.
     */
    public static ContactCallInfo readCallInfo(Intent intent) {
        ContactCallInfo ci = new ContactCallInfo(
                intent.getStringExtra("com.talvono.gc.fairlady1.intent.action.PUSH_CALL_ACTIVITY_ID"),
                intent.getStringExtra("com.talvono.gc.fairlady1.intent.action.PUSH_CALL_CALLER_NUMBER"),
                intent.getStringExtra("com.talvono.gc.fairlady1.intent.action.PUSH_CALL_CALLER_BRANCH_ID"),
                intent.getStringExtra("com.talvono.gc.fairlady1.intent.action.PUSH_CALL_CALLER_USER_ID"),
                intent.getStringExtra("com.talvono.gc.fairlady1.intent.action.PUSH_CALL_CALLEE_NUMBER"),
                intent.getStringExtra("com.talvono.gc.fairlady1.intent.action.PUSH_CALL_CALLEE_BRANCH_ID"),
                intent.getStringExtra("com.talvono.gc.fairlady1.intent.action.PUSH_CALL_CALLEE_USER_ID"),
                intent.getStringExtra("com.talvono.gc.fairlady1.intent.action.PUSH_CALL_CALLEE_GROUP_ID"),
                intent.getStringExtra("com.talvono.gc.fairlady1.intent.action.PUSH_CALL_CALLEE_TEAM_ID"),
                intent.getStringExtra("com.talvono.gc.fairlady1.intent.action.PUSH_CALL_CALLEE_ACD_ID"),
                intent.getStringExtra("com.talvono.gc.fairlady1.intent.action.PUSH_CALL_SPAM_LEVEL"),
                intent.getStringExtra("com.talvono.gc.fairlady1.intent.action.PUSH_CALL_SPAM_CAT"),
                intent.getStringExtra("com.talvono.gc.fairlady1.intent.action.PUSH_CALL_SPAM_ACTION"),
                intent.getStringExtra("com.talvono.gc.fairlady1.intent.action.PUSH_CALL_BIZ_NAME"),
                intent.getStringExtra("com.talvono.gc.fairlady1.intent.action.PUSH_CALL_BIZ_CAT"),
                intent.getStringExtra("com.talvono.gc.fairlady1.intent.action.PUSH_CALL_BIZ_DESC"),
                intent.getStringExtra("com.talvono.gc.fairlady1.intent.action.PUSH_CALL_NAME_SOURCE_HIT"),
                intent.getStringExtra("com.talvono.gc.fairlady1.intent.action.PUSH_CALL_PROFILE_IMAGE"),
                intent.getStringExtra("com.talvono.gc.fairlady1.intent.action.PUSH_CALL_AWC_INFO_DISPLAY_NAME"),
                intent.getStringExtra("com.talvono.gc.fairlady1.intent.action.PUSH_CALL_AWC_INFO_CUSTOM_ID"),
                intent.getStringExtra("com.talvono.gc.fairlady1.intent.action.PUSH_CALL_AWC_INFO_PHONE_NUMBER"),
                intent.getStringExtra("com.talvono.gc.fairlady1.intent.action.PUSH_CALL_AWC_INFO_EMAIL_ADDR"));
        // TextUtils.isEmpty treats null and "" alike, so a blank pickup value never overwrites the
        // pushed one.
        if (!TextUtils.isEmpty(intent.getStringExtra("pickup_caller_number"))) {
            ci.mCallerNumber = intent.getStringExtra("pickup_caller_number");
        }
        if (!TextUtils.isEmpty(intent.getStringExtra("pickup_call_activity_id"))) {
            ci.mActivityId = intent.getStringExtra("pickup_call_activity_id");
        }
        return ci;
    }

    /**
     * Places the participant's address, branch and user id on the caller side when mIsCaller is 1
     * and on the callee side otherwise, using the same argument order as readCallInfo(Intent).
     * Only the caller case carries the team, ACD, spam, business, profile and AWC fields and sets
     * mIncoming, which setCallInfo later reads to decide which side to copy back.
     */
    public static ContactCallInfo readCallInfo(Participant me) {
        ContactCallInfo ci;
        if (me.mIsCaller == 1) {
            ci = new ContactCallInfo(
                    me.mActivityId, me.getAddress(), me.mBranchId, me.mUserId, null, null, null,
                    me.mGroupId,
                    me.mTeamId, me.mAcdId, me.mSpamLevel, me.mSpamCat, me.mSpamAction,
                    me.mBizName, me.mBizCat, me.mBizDesc, me.mNameSourceHit, me.mProfileImage,
                    me.mAwcInfoDisplayName,
                    me.mAwcInfoCustomId, me.mAwcInfoPhoneNumber, me.mAwcInfoEmailAddr);
            ci.mIncoming = true;
        } else {
            ci = new ContactCallInfo(me.mActivityId, null, null, null,
                    me.getAddress(), me.mBranchId, me.mUserId, me.mGroupId);
        }
        // mCxContactId is not a constructor argument, so it is copied here for both cases.
        ci.mCxContactId = me.mCxContactId;
        D2Log.d(TAG, "ContactCallInfo readCallInfo: " + ci);
        return ci;
    }

    /**
     * Maps each BasicCallInfo field one to one onto the constructor slots, giving the same shape
     * as readCallInfo(Intent); mIncoming and mCxContactId are not set here.
     */
    public static ContactCallInfo getContactCallInfo(NotificationData.BasicCallInfo basicCallInfo) {
        return new ContactCallInfo(
                basicCallInfo.mActivityId, basicCallInfo.mCallerNumber, basicCallInfo.mCallerBranchId, basicCallInfo.mCallerUserId,
                basicCallInfo.mCalleeNumber, basicCallInfo.mCalleeBranchId, basicCallInfo.mCalleeUserId, basicCallInfo.mCalleeGroupId,
                basicCallInfo.mCalleeTeamId, basicCallInfo.mCalleeAcdId, basicCallInfo.mSpamLevel, basicCallInfo.mSpamCat, basicCallInfo.mSpamAction,
                basicCallInfo.mBizName, basicCallInfo.mBizCat, basicCallInfo.mBizDesc, basicCallInfo.mNameSourceHit, basicCallInfo.mProfileImage,
                basicCallInfo.mAwcInfoDisplayName, basicCallInfo.mAwcInfoCustomId, basicCallInfo.mAwcInfoPhoneNumber, basicCallInfo.mAwcInfoEmailAddr);
    }

    /**
     * Reverse of readCallInfo(Participant); a null ci leaves the participant untouched. mIncoming
     * picks the side: true sets mIsCaller to 1 and takes the caller branch and user ids plus the
     * spam, business and profile fields, while false takes the callee ids and leaves mIsCaller as
     * it was. The native and CX contact ids, activity id and AWC fields are copied in both cases.
     */
    public static void setCallInfo(ContactCallInfo ci, Participant me) {
        if (ci != null) {
            me.mNativeContactId = ci.mNativeContactId;
            me.mCxContactId = ci.mCxContactId;
            me.mActivityId = ci.mActivityId;
            if (ci.mIncoming) {
                me.mIsCaller = 1;
                me.mBranchId = ci.mCallerBranchId;
                me.mUserId = ci.mCallerUserId;
                // Group, team and ACD ids come from the callee fields even on the incoming side,
                // matching where readCallInfo(Participant) stores them for a caller.
                me.mGroupId = ci.mCalleeGroupId;
                me.mTeamId = ci.mCalleeTeamId;
                me.mAcdId = ci.mCalleeAcdId;
                me.mSpamLevel = ci.mSpamLevel;
                me.mSpamCat = ci.mSpamCat;
                me.mSpamAction = ci.mSpamAction;
                me.mBizName = ci.mBizName;
                me.mBizCat = ci.mBizCat;
                me.mBizDesc = ci.mBizDesc;
                me.mNameSourceHit = ci.mNameSourceHit;
                me.mProfileImage = ci.mProfileImage;
            } else {
                me.mBranchId = ci.mCalleeBranchId;
                me.mUserId = ci.mCalleeUserId;
                me.mGroupId = ci.mCalleeGroupId;
                me.mTeamId = ci.mCalleeTeamId;
            }
            me.mAwcInfoDisplayName = ci.mAwcInfoDisplayName;
            me.mAwcInfoCustomId = ci.mAwcInfoCustomId;
            me.mAwcInfoPhoneNumber = ci.mAwcInfoPhoneNumber;
            me.mAwcInfoEmailAddr = ci.mAwcInfoEmailAddr;
        }
    }

    /**
     * Writes the ids of ci under the same keys readCallInfo(Intent) reads, so a receiver can
     * rebuild the call; the spam, business, profile and AWC fields are not written, so on that
     * side they come back null unless the intent already holds them.
     */
    public static void populateCallInfo(Intent intent, ContactCallInfo ci) {
        intent.putExtra("com.talvono.gc.fairlady1.intent.action.PUSH_CALL_ACTIVITY_ID", ci.mActivityId);
        intent.putExtra("com.talvono.gc.fairlady1.intent.action.PUSH_CALL_CALLEE_ACD_ID", ci.mCalleeAcdId);
        intent.putExtra("com.talvono.gc.fairlady1.intent.action.PUSH_CALL_CALLER_NUMBER", ci.mCallerNumber);
        intent.putExtra("com.talvono.gc.fairlady1.intent.action.PUSH_CALL_CALLER_BRANCH_ID", ci.mCallerBranchId);
        intent.putExtra("com.talvono.gc.fairlady1.intent.action.PUSH_CALL_CALLER_USER_ID", ci.mCallerUserId);
        intent.putExtra("com.talvono.gc.fairlady1.intent.action.PUSH_CALL_CALLEE_NUMBER", ci.mCalleeNumber);
        intent.putExtra("com.talvono.gc.fairlady1.intent.action.PUSH_CALL_CALLEE_BRANCH_ID", ci.mCalleeBranchId);
        intent.putExtra("com.talvono.gc.fairlady1.intent.action.PUSH_CALL_CALLEE_USER_ID", ci.mCalleeUserId);
        intent.putExtra("com.talvono.gc.fairlady1.intent.action.PUSH_CALL_CALLEE_GROUP_ID", ci.mCalleeGroupId);
        intent.putExtra("com.talvono.gc.fairlady1.intent.action.PUSH_CALL_CALLEE_TEAM_ID", ci.mCalleeTeamId);
        intent.putExtra("com.talvono.gc.fairlady1.intent.action.PUSH_CALL_CX_CONTACT_ID", ci.mCxContactId);
    }

    /**
     * Resolves a dialed number directory-first: the account's own branch with a non-exact match,
     * then the connected remote branches, and only when neither hits, the native contacts.
     * exactMode is passed on only to findContactInfoForDial.
     */
    public static ContactCallInfo findContactInfoForDialFromInternalFirst(EvoxAccount evoxAccount, Context context,
                                                                          String number, boolean exactMode,
                                                                          ArrayList<String> connectedBranchList) {
        // Records whether either directory lookup filled ci.
        boolean internal = false;
        // First, try the internal directory (local branch, then remote branches)
        ContactCallInfo ci = new ContactCallInfo(null, null, null, null, number, null, null, null);
        // evoxAccount must be non-null, since its branchId is read before any check.
        if (findLocalContactInfoForDial(context, evoxAccount, number, ci, evoxAccount.branchId, false)) {
            internal = true;
            D2Log.d(TAG, "findContactInfoForDialFromInternalFirst findLocalContactInfoForDial: " + ci);
        } else if (findRemoteBranchContactInfoForDial(context, evoxAccount, number, ci, false, connectedBranchList)) {
            internal = true;
            D2Log.d(TAG, "findContactInfoForDialFromInternalFirst findRemoteBranchContactInfoForDial: " + ci);
        }
        // A null or empty number skips the native lookup and returns ci holding only the number.
        if (!internal) {
            D2Log.d(TAG, "findContactInfoForDialFromInternalFirst: Not internal");
            if (!TextUtils.isEmpty(number)) {
                // This native lookup is always non-exact; on a miss, findContactInfoForDial starts
                // over with a fresh ContactCallInfo, runs its own native lookup with exactMode,
                // and its result replaces ci.
                ContactInfo bestMatch = ContactDbHelper.getNativeContactBestMatchNumber(context, number, false);
                if (bestMatch != null) {
                    ci.mNativeContactId = String.valueOf(bestMatch.mContactId);
                    ci.mCalleeNumber = bestMatch.mAddress;
                    ci.mDisplayName = bestMatch.mDisplayName;
                    ci.mSourceType = 1;
                    ci.nativeContact = bestMatch;
                } else {
                    ci = findContactInfoForDial(context, number, exactMode, connectedBranchList, false);
                }
            }
        }
        return ci;
    }

    /**
     * Resolves a dialed number native-contacts first, the reverse of
     * findContactInfoForDialFromInternalFirst. The directory tables are consulted only when the
     * native lookup is skipped or misses and the number has at most 9 characters, e.g. "1234" is
     * looked up locally, while an 11-character number returns ci with just the number in it.
     */
    public static ContactCallInfo findContactInfoForDial(Context context, String number, boolean exactMode,
                                                         ArrayList<String> connectedBranchList,
                                                         boolean excludeNativeContacts) {
        // First, try getting native contact
        ContactCallInfo ci = new ContactCallInfo(null, null, null, null, number, null, null, null);
        if (!TextUtils.isEmpty(number)) {
            ContactInfo bestMatch = null;
            // With excludeNativeContacts set, bestMatch stays null and the number goes straight to
            // the length check.
            if (!excludeNativeContacts) {
                bestMatch = ContactDbHelper.getNativeContactBestMatchNumber(context, number, exactMode);
            }
            if (bestMatch != null) {
                ci.mNativeContactId = String.valueOf(bestMatch.mContactId);
                ci.mCalleeNumber = bestMatch.mAddress;
                D2Log.d(TAG, "getNativeContactBestMatchNumber mNativeContactId:" + ci.mNativeContactId + " mAddress: " + bestMatch.mAddress + " " + bestMatch.mDisplayName);
                ci.mDisplayName = bestMatch.mDisplayName;
                ci.mSourceType = 1;
                ci.nativeContact = bestMatch;
            } else if (number.length() <= 9) {
                // Otherwise, try getting a local entry, then a remote branch entry
                EvoxAccount evoxAccount = EvoxAccountDbHelper.getEvoxAccount(context, "");
                // The empty body means a null account or a local hit ends the search; only a local
                // miss falls through to the remote branches, whose boolean result is not needed
                // because ci is filled in place.
                if (evoxAccount == null || findLocalContactInfoForDial(context, evoxAccount, number, ci, evoxAccount.branchId, exactMode)) {
                } else {
                    findRemoteBranchContactInfoForDial(context, evoxAccount, number, ci, exactMode, connectedBranchList);
                }

            }
        }
        return ci;
    }

    /**
     * Looks up number in the given branch, trying a directory user by extension, then a group,
     * then a branch group, and fills ci from the first hit with mSourceType 2, 3 or 4
     * respectively. Returns false without touching ci when nothing matches.
     */
    public static boolean findLocalContactInfoForDial(Context context, EvoxAccount evoxAccount, String number,
                                                      ContactCallInfo ci, String branchId, boolean exactMode) {
        CloudDirectoryInfo cloudDirectoryInfo = EvoxContactDetailDbHelper.getContactByExtension(context,
                number, branchId, exactMode);
        if (cloudDirectoryInfo != null) {
            ci.mCalleeBranchId = cloudDirectoryInfo.mBranchId;
            ci.mCalleeUserId = String.valueOf(cloudDirectoryInfo.mUserId);
            ci.mDisplayName = cloudDirectoryInfo.mDisplayName;
            ci.mSourceType = 2;
            ci.evoxUser = cloudDirectoryInfo;
            return true;
        }
        // Both queries run before either result is checked; a group hit takes priority over a
        // branch group hit for the same number.
        GroupInfo groupInfo = EvoxGroupDbHelper.getGroupInfoByExtension(context, evoxAccount, number, exactMode, branchId);
        BranchGroupInfo branchGroupInfo = EvoxBranchGroupDbHelper.getBranchGroupInfoByExtension(context, evoxAccount, number, exactMode, branchId);
        if (groupInfo != null) {
            ci.mCalleeBranchId = groupInfo.branch_id;
            ci.mCalleeGroupId = groupInfo.group_id;
            ci.mDisplayName = groupInfo.name;
            ci.mSourceType = 3;
            ci.evoxGroup = groupInfo;
            return true;
        }
        if (branchGroupInfo != null) {
            ci.mCalleeBranchId = branchGroupInfo.branch_id;
            ci.mCalleeBranchGroupId = branchGroupInfo.branch_group_id;
            ci.mDisplayName = branchGroupInfo.name;
            ci.mSourceType = 4;
            ci.evoxBranchGroup = branchGroupInfo;
            return true;
        }

        return false;
    }

    /**
     * Searches the connected branches for a branch by extension, then a directory user and a group
     * by full extension, setting mSourceType 5, 2 or 3 on the first hit. The user and group cases
     * fill the same fields as findLocalContactInfoForDial, so callers read ci the same way
     * whichever helper matched.
     */
    public static boolean findRemoteBranchContactInfoForDial(Context context, EvoxAccount evoxAccount, String number,
                                                            ContactCallInfo ci, boolean exactMode,
                                                            ArrayList<String> connectedBranchList) {

        BranchInfo branchInfo = EvoxBranchDbHelper.getBranchInfoByExtension(context, evoxAccount, number,
                exactMode, connectedBranchList);
        if (branchInfo != null) {
            ci.mCalleeBranchId = branchInfo.branch_id;
            ci.mDisplayName = branchInfo.name;
            ci.mSourceType = 5;
            ci.evoxBranch = branchInfo;
            return true;
        }
        CloudDirectoryInfo cloudDirectoryInfo = EvoxContactDetailDbHelper.getContactByFullExtension(context, number, exactMode, connectedBranchList);
        if (cloudDirectoryInfo != null) {
            ci.mCalleeBranchId = cloudDirectoryInfo.mBranchId;
            ci.mCalleeUserId = String.valueOf(cloudDirectoryInfo.mUserId);
            ci.mDisplayName = cloudDirectoryInfo.mDisplayName;
            ci.mSourceType = 2;
            ci.evoxUser = cloudDirectoryInfo;
            return true;
        }
        GroupInfo groupInfo = EvoxGroupDbHelper.getGroupInfoByFullExtension(context, evoxAccount, number, exactMode, connectedBranchList);
        if (groupInfo != null) {
            ci.mCalleeBranchId = groupInfo.branch_id;
            ci.mCalleeGroupId = groupInfo.group_id;
            ci.mDisplayName = groupInfo.name;
            ci.mSourceType = 3;
            ci.evoxGroup = groupInfo;
            return true;
        }
        return false;
    }

    /**
     * Resolves a callee from ids: a user id takes precedence over a group id, which takes
     * precedence over a branch id alone, and ci keeps the passed ids in its callee slots. For a
     * callee in another branch the number becomes the branch extension followed by the callee
     * extension, e.g. "8" and "101" give "8101", also stored on the matched record. When that
     * branch is not connected the display name is blanked; a null connectedBranchList counts every
     * branch as connected.
     */
    public static ContactCallInfo findContactInfoFromId(Context context, EvoxAccount evoxAccount,
                                                        String calleeUserId, String calleeGroupId, String calleeBranchId,
                                                        ArrayList<String> connectedBranchList) {
        ContactCallInfo ci = new ContactCallInfo(null, null, null, null,
                null, calleeBranchId, calleeUserId, calleeGroupId);

        BranchInfo calleeBranchInfo = null;
        boolean isConnectedBranch = false;
        boolean foundBranch = false;
        // An empty branch id or the account's own branch counts as connected without any lookup.
        if (TextUtils.isEmpty(calleeBranchId) || TextUtils.equals(calleeBranchId, evoxAccount.branchId)) {
            isConnectedBranch = true;
        } else {
            calleeBranchInfo = EvoxBranchDbHelper.getBranchInfo(context, evoxAccount, calleeBranchId);
            // calleeBranchInfo is kept so the branch-only case below can reuse it without a second
            // query.
            isConnectedBranch = connectedBranchList == null || connectedBranchList.indexOf(calleeBranchId) >= 0;
            if (calleeBranchInfo != null) {
                ci.evoxBranch = calleeBranchInfo;
                foundBranch = true;
            }
        }
        if (!TextUtils.isEmpty(calleeUserId)) {
            CloudDirectoryInfo calleeUserInfo = EvoxContactDetailDbHelper.getContact(context, calleeUserId, true);
            if (calleeUserInfo != null) {
                ci.mDisplayName = calleeUserInfo.mDisplayName;
                ci.mCalleeNumber = calleeUserInfo.mExtension;
                if (!TextUtils.isEmpty(calleeUserInfo.mBranchId) && !TextUtils.equals(calleeUserInfo.mBranchId, evoxAccount.branchId)) {
                    // ANDed with the earlier result, so both the passed branch id and the user's
                    // own branch must be connected for the name to survive.
                    isConnectedBranch = isConnectedBranch
                            && (connectedBranchList == null || connectedBranchList.indexOf(calleeUserInfo.mBranchId) >= 0);
                    BranchInfo branchInfo = EvoxBranchDbHelper.getBranchInfo(context, evoxAccount, calleeUserInfo.mBranchId);
                    if (branchInfo != null) {
                        // If the branch record is missing, the number stays the bare extension and
                        // the display name is kept even for an unconnected branch.
                        ci.mCalleeNumber = branchInfo.extension + calleeUserInfo.mExtension;
                        calleeUserInfo.mFullExtension = ci.mCalleeNumber;
                        if (!isConnectedBranch) {
                            ci.mDisplayName = "";
                        }
                    }
                }
                ci.mSourceType = 2;
                ci.evoxUser = calleeUserInfo;
                // A user id that finds no record skips the group and branch cases and reaches the
                // final return with only the ids set and mSourceType not assigned.
                return ci;
            }
        } else if (!TextUtils.isEmpty(calleeGroupId)) {
            GroupInfo evoxGroup = EvoxGroupDbHelper.getGroupInfo(context, evoxAccount, calleeGroupId);
            if (evoxGroup != null) {
                ci.mDisplayName = evoxGroup.name;
                ci.mCalleeNumber = evoxGroup.extension;
                // Same branch handling as for a user: a group outside the account's branch gets
                // the prefixed number and may lose its name.
                if (!TextUtils.isEmpty(evoxGroup.branch_id) && !TextUtils.equals(evoxGroup.branch_id, evoxAccount.branchId)) {
                    isConnectedBranch = isConnectedBranch
                            && (connectedBranchList == null || connectedBranchList.indexOf(evoxGroup.branch_id) >= 0);
                    BranchInfo branchInfo = EvoxBranchDbHelper.getBranchInfo(context, evoxAccount, evoxGroup.branch_id);
                    if (branchInfo != null) {
                        ci.mCalleeNumber = branchInfo.extension + evoxGroup.extension;
                        evoxGroup.fullExtension = ci.mCalleeNumber;
                        if (!isConnectedBranch) {
                            ci.mDisplayName = "";
                        }
                    }
                }
                ci.mSourceType = 3;
                ci.evoxGroup = evoxGroup;
                return ci;
            }
        } else if (!TextUtils.isEmpty(calleeBranchId)) {
            // Reuses the branch loaded above when calleeBranchId differed from the account's own;
            // for the account's own branch it is loaded here.
            if (calleeBranchInfo == null) {
                calleeBranchInfo = EvoxBranchDbHelper.getBranchInfo(context, evoxAccount, calleeBranchId);
            }
            if (calleeBranchInfo != null) {
                ci.mDisplayName = calleeBranchInfo.name;
                ci.mCalleeNumber = calleeBranchInfo.extension;
            }
            // foundBranch is only set for a branch other than the account's own, so the account's
            // branch always keeps its name.
            if (foundBranch && !isConnectedBranch) {
                ci.mDisplayName = "";
            }
            // mSourceType 5 and evoxBranch are set even when no branch record was found, in which
            // case evoxBranch is null and the number stays unset.
            ci.mSourceType = 5;
            ci.evoxBranch = calleeBranchInfo;
        }
        return ci;
    }


}

/*
 * Keeps one shared instance that posts and cancels Android status-bar notifications for missed
 * calls, call pickup, the ongoing status or in-call state, and unread voicemails. getInstance
 * builds the instance once and registers a CallLogObserver on the call log URI; destroy cancels
 * the status and in-call notifications, unregisters the observer and drops the instance.
 * checkForMissedCalls reads missed calls from the database, picks the text to show, and posts it
 * through updateMissedCallNotification, which skips reposting while the count is unchanged.
 * mNotificationData holds the last in-call notification so that updateStatusBarDisplayName can
 * retitle and repost it.
 */
package com.talvono.ica.ui;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.text.TextUtils;

import com.talvono.contacts.R;
import com.talvono.contacts.model.ContactCallInfo;
import com.talvono.contacts.util.ContactUtils;
import com.talvono.database.model.EvoxCallLog;
import com.talvono.database.model.EvoxNotification;
import com.talvono.database.model.account.EvoxAccount;
import com.talvono.logutil.D2Log;
import com.talvono.shared.dbUtils.CallLogDbHelper;
import com.talvono.shared.dbUtils.ContactDbHelper;
import com.talvono.shared.dbUtils.EvoxAccountDbHelper;
import com.talvono.shared.dbUtils.EvoxBranchDbHelper;
import com.talvono.shared.dbUtils.EvoxContactDetailDbHelper;
import com.talvono.shared.dbUtils.EvoxNotificationDbHelper;
import com.talvono.shared.dbUtils.EvoxSettingDbHelper;
import com.talvono.shared.model.BranchInfo;
import com.talvono.shared.model.CloudDirectoryInfo;
import com.talvono.shared.model.ContactInfo;
import com.talvono.shared.statusbar.StatusBarNotification;
import com.talvono.shared.statusbar.StatusBarNotificationType;
import com.talvono.shared.utils.PhoneNumberUtils;
import com.talvono.shared.utils.PrefSettingUtils;

import java.util.ArrayList;

import me.leolin.shortcutbadger.ShortcutBadger;

public final class StatusBarUpdater {
    private static final String TAG = StatusBarUpdater.class.getSimpleName();

    private int numOfVoiceMails;
    private NotificationManager mNotificationManager;
    /**
     * Last notification passed to updateInCallNotification. removeNotification and cleanInstance
     * set it to null, and while it is null updateStatusBarDisplayName does nothing.
     */
    private StatusBarNotification mNotificationData;

    /**
     * Missed-call count last posted. It is compared with each new count to skip a repost, and it
     * is reset to 0 when the missed-call notification is removed, so the next nonzero count is
     * posted again.
     */
    private int numOfMissedCalls = 0;
    private static StatusBarUpdater sInstance;

    private Context mContext;
    private static Object mLock = new Object();

    /**
     * Nesting counter for disableStatusBar and reenableStatusBar. It only decides when the
     * transition messages are logged.
     */
    private int mStatusBarDisableCount;

    private CallLogObserver mCallLogObserver;

    /**
     * After this runs, the next getInstance call builds a new instance with its own context and
     * observer.
     */
    public static synchronized void destroy() {
        D2Log.e(TAG, "destroy");
        synchronized (mLock) {
            if (sInstance != null) {
                sInstance.cleanInstance();
                sInstance = null;
            }
        }
    }

    /**
     * Only the status and in-call notifications are cancelled here, so missed-call, pickup and
     * voicemail notifications stay visible. mContext and mNotificationManager become null, so a
     * caller must not keep using an old reference after destroy.
     */
    private void cleanInstance() {
        mNotificationManager
            .cancel(StatusBarNotificationType.STATUS_NOTIFICATION.mId);
        mNotificationManager
            .cancel(StatusBarNotificationType.IN_CALL_NOTIFICATION.mId);
        mContext.getContentResolver().unregisterContentObserver(mCallLogObserver);
        mNotificationManager = null;
        mNotificationData = null;
        mContext = null;
    }

    private StatusBarUpdater(Context context) {
        mContext = context;
        mNotificationManager = (NotificationManager) mContext
                .getSystemService(Context.NOTIFICATION_SERVICE);
        mCallLogObserver = new CallLogObserver(context);
        // Passing true for notifyForDescendants means changes to URIs below the call log URI also
        // reach the observer.
        mContext.getContentResolver().registerContentObserver(EvoxCallLog.Calls.CONTENT_URI,
                true, mCallLogObserver);
    }

    /**
     * The context from the first call is kept for the instance's lifetime, and contexts passed
     * later are ignored until destroy runs.
     */
    public static synchronized StatusBarUpdater getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new StatusBarUpdater(context);
        }
        return sInstance;
    }


    public void updateMissedCallNotification(String keyValues, int missedCalls) {
        // Only the count is compared, so a new call text with the same count is dropped. For
        // example, if one missed call replaces another and the count stays at 1, the shown name
        // does not change.
        if (numOfMissedCalls == missedCalls) {
            return;
        }

        // The count is stored before build runs. If build returns null, nothing is posted, but a
        // later call with the same count still returns early.
        numOfMissedCalls = missedCalls;

        StatusBarNotification notificationData = new StatusBarNotification(
                StatusBarNotificationType.MISSED_CALL_NOTIFICATION.mId, keyValues,
                missedCalls);

        Notification notification = notificationData.build(mContext);
        if (notification != null) {
            mNotificationManager.notify(
                    StatusBarNotificationType.MISSED_CALL_NOTIFICATION.mId, notification);
        }
    }

    public void updatePickupCallNotification(ContactInfo pickupContact, ContactInfo callerContact) {

        // Always posted under the pickup id, so a new pickup replaces any earlier pickup
        // notification.
        StatusBarNotification pickupInfo = new StatusBarNotification(pickupContact, callerContact);
        Notification notification = pickupInfo.build(mContext);

        if (notification != null) {
            mNotificationManager.notify(StatusBarNotificationType.PICKUP_CALL_NOTIFICATION
                    .mId, notification);
        }

    }

    public void updateInCallNotification(StatusBarNotification CallNotification) {
        // Stored before building so a later display-name change can reuse this same object.
        mNotificationData = CallNotification; // what updateStatusBarDisplayName retitles
        Notification notification = CallNotification
                .build(mContext);

        if (notification != null) {
            mNotificationManager
                    .notify(StatusBarNotificationType.STATUS_NOTIFICATION.mId, notification);
        }
    }

    public void removeNotification(int key) {
        // key must be the id of a registered type, because the log line below calls toString on
        // the looked-up type.
        StatusBarNotificationType notificationType = StatusBarNotificationType.mNotificationTypes
                .get(key);

        D2Log.d(TAG, "removeNotification: " + notificationType.toString());

        // Removing the in-call notification does not cancel anything. Instead it reposts the
        // status notification in its idle form, with the company name and the national direct
        // number. With no account, both values are empty strings.
        if (StatusBarNotificationType.IN_CALL_NOTIFICATION.equals(notificationType)) {
            String companyName = "";
            String directNum = "";
            EvoxAccount account = EvoxAccountDbHelper.getEvoxAccount(mContext, "");
            if (account != null) {
                companyName = getDisplayName();
                directNum = PhoneNumberUtils.getNationalNumber(account.branchDirectLine);
            }

            StatusBarNotification CallNotification = new StatusBarNotification(true);
            CallNotification.setCompanyName(companyName);
            CallNotification.setDirectNum(directNum);

            Notification notification = CallNotification.build(mContext);
            if (notification != null) {
                mNotificationManager.notify(StatusBarNotificationType.STATUS_NOTIFICATION
                        .mId, notification);
            }
        } else {

            if (StatusBarNotificationType.MISSED_CALL_NOTIFICATION.equals(notificationType)) {
                // Resetting the count here lets checkForMissedCalls post a fresh notification when
                // calls arrive again.
                numOfMissedCalls = 0;
            }

            mNotificationManager.cancel(key);
        }

        // Cleared for every key, so updateStatusBarDisplayName stops retitling until
        // updateInCallNotification is called again.
        mNotificationData = null;
    }

    /**
     * Returns "" when there is no account, and the OU display name from settings when the account
     * has no real branches. Otherwise it returns branchName; if that is empty, the branch is
     * looked up and its name is written through the account helper first.
     */
    public String getDisplayName() {
        String retStr = "";
        EvoxAccount account = EvoxAccountDbHelper.getEvoxAccount(mContext, "");
        if (account != null) {

            if (!account.hasRealBranches()) {
                return EvoxSettingDbHelper.getOuDisplayName(mContext, account);
            } else {
                if (TextUtils.isEmpty(account.branchName)) {
                    BranchInfo branchInfo = EvoxBranchDbHelper.getBranchInfo(mContext, account,
                            account.branchId);
                    if (branchInfo != null) {
                        EvoxAccountDbHelper.updateEvoxAccountBranchName(mContext, account,
                                branchInfo.name);
                    }
                }

                return account.branchName;

            }
        }
        return retStr;
    }

    /**
     * Builds the same idle status notification as the in-call branch of removeNotification, but
     * posts nothing when there is no account.
     */
    public void updateStatusBarCompany() {
        EvoxAccount account = EvoxAccountDbHelper.getEvoxAccount(mContext, "");
        if (account != null) {
            String companyName = getDisplayName();
            String directNum = PhoneNumberUtils.getNationalNumber(account.branchDirectLine);

            StatusBarNotification CallNotification = new StatusBarNotification(true);
            CallNotification.setCompanyName(companyName);
            CallNotification.setDirectNum(directNum);

            Notification notification = CallNotification.build(mContext);
            if (notification != null) {
                mNotificationManager.notify(StatusBarNotificationType.STATUS_NOTIFICATION
                        .mId, notification);
            }
        }

    }

    public void updateStatusBarDisplayName(String newDisplay) {
        if (mNotificationData == null) {
            return;
        }

        // Only in-call data is retitled. It is reposted through updateInCallNotification, which
        // stores it again.
        if (mNotificationData.isInCallNotification()) {
            D2Log.d(TAG, "updateStatusBarDisplayName:" + newDisplay);

            mNotificationData.setInCallTitle(newDisplay);
            updateInCallNotification(mNotificationData);
        }
    }

    public void updateLegacyBadge() {
    }

    public void disableStatusBar() {
        D2Log.d(TAG, "disable status bar");
        synchronized (this) {
            // The post-increment compares the old value, so only the first of nested calls logs.
            // For example, two disables followed by one re-enable leave the count at 1.
            if (mStatusBarDisableCount++ == 0) {
                D2Log.d(TAG, "StatusBarManager.DISABLE_EXPAND");
            }
        }
    }

    public void reenableStatusBar() {
        D2Log.d(TAG, "re-enable status bar");
        synchronized (this) {
            // Guards against the count going below zero when re-enable is called more often than
            // disable.
            if (mStatusBarDisableCount > 0) {
                mStatusBarDisableCount--;
                if (mStatusBarDisableCount == 0) {
                    D2Log.d(TAG, "StatusBarManager.DISABLE_NONE");
                }
            } else {
                D2Log.e(TAG, "mStatusBarDisableCount is already zero");
            }
        }
    }

    /**
     *
     * @return missed call count after checking the missed calls
     */
    public int checkForMissedCalls() {
        ArrayList<EvoxCallLog.CallObject> missedCallMsgList = CallLogDbHelper.getMissedCalls(mContext);
        int missedCallsCount = missedCallMsgList.size();

        // An unchanged count returns early, so the launcher badge is not touched either.
        if (numOfMissedCalls == missedCallsCount) {
            return numOfMissedCalls;
        }

        if (missedCallsCount == 0) {
            // Removing the notification also resets numOfMissedCalls to 0. The badge is cleared
            // only in this case.
            StatusBarUpdater.getInstance(mContext).removeNotification(
                    StatusBarNotificationType.MISSED_CALL_NOTIFICATION.mId);

            ShortcutBadger.applyCount(mContext, 0);

        } else if (missedCallsCount == 1) {

            String contentText = "";
            EvoxAccount account = EvoxAccountDbHelper.getEvoxAccount(mContext, "");
            // With exactly one missed call, a name is resolved for that call. The number fallback
            // further down applies only when the unique id is empty or there is no account. If a
            // lookup by id fails, the text stays "".
            EvoxCallLog.CallObject callObj = missedCallMsgList.get(0);
            if (!TextUtils.isEmpty(callObj.mUniqueId) && account != null) {
                // Source type 2 is looked up as a cloud directory contact. Its name is shown if
                // the call's branch is the account's own branch or one whose contacts may be read.
                // Otherwise the text is built from the branch's extension and the contact's
                // extension.
                if (callObj.mSourceType == 2) {
                    CloudDirectoryInfo info = EvoxContactDetailDbHelper.getContact(mContext,
                            callObj.mUniqueId, true);
                    if (info != null) {
                        if (TextUtils.equals(callObj.mBranchId, account.branchId)
                                || EvoxSettingDbHelper.canReadBranchContact(mContext, account,
                                        callObj.mBranchId)) {
                            contentText = info.mDisplayName;
                        } else {
                            BranchInfo branch = EvoxBranchDbHelper.getBranchInfo(mContext, account,
                                    callObj.mBranchId);
                            if (branch != null) {
                                contentText = branch.extension + info.mExtension;
                            }
                        }
                    }
                } else if (callObj.mSourceType == 1) {
                    // Source type 1 is looked up first as a native contact id. If that fails, the
                    // unique id is mapped to a contact id, where -1 means none was found, and the
                    // lookup is tried again.
                    ContactInfo contactInfo = ContactDbHelper.getNativeContactByContactId(mContext,
                            callObj.mUniqueId);
                    if (contactInfo != null) {
                        contentText = contactInfo.mDisplayName;
                    } else {
                        long contactId = ContactDbHelper.getNativeContactID(mContext,
                                callObj.mUniqueId);
                        if (contactId != -1) {
                            ContactInfo info = ContactDbHelper.getNativeContactByContactId(mContext,
                                    String.valueOf(contactId));
                            if (info != null) {
                                contentText = info.mDisplayName;
                            }
                        }
                    }
                }
            } else {
                //web cli uid is cli, only mNumber right
                if (callObj.mNumber.startsWith("Web_")) {
                    contentText = callObj.mCachedName;
                } else {
                    contentText = ContactDbHelper.getDisplayNameByAddress(mContext, callObj.mNumber);
                }
                // With masking enabled, a number longer than 9 characters is always masked, a
                // number of 8 or 9 characters is masked only when no contact matches it, and a
                // number of 7 characters or fewer is shown as is.
                if (TextUtils.isEmpty(contentText)) {
                    contentText = callObj.mNumber;
                    if (PrefSettingUtils.isHidingPhoneNumberEnabled(mContext)) {
                        if (contentText.length() > 7) {
                            if (contentText.length() > 9) {
                                contentText = PhoneNumberUtils.encryptPhoneNumber(contentText);
                            }
                            else if (ContactUtils.findContactInfoForDial(mContext, contentText, false, null, true) == null){
                                contentText = PhoneNumberUtils.encryptPhoneNumber(contentText);
                            }
                        }
                    }
                }
            }

            D2Log.d(TAG, "callObj: mSourceType " + callObj.mSourceType + " mNumber:"
                    + callObj.mNumber + " contentText:" + contentText + " " + callObj.mUniqueId);

            // The count is passed in so that updateMissedCallNotification records it and the next
            // check can compare against it.
            StatusBarUpdater.getInstance(mContext).updateMissedCallNotification(contentText,
                    missedCallMsgList.size());

        } else {
            // With several missed calls, the text is the count followed by a resource string, for
            // example 3 gives "3 " plus that string.
            String missedCalls = missedCallsCount + " "
                    + mContext.getString(R.string.statusbar_missed_calls);

            StatusBarUpdater.getInstance(mContext).updateMissedCallNotification(missedCalls,
                    missedCallMsgList.size());

        }

        return missedCallsCount;
    }

    /**
     *
     * @return unread VM count after checking the unread VMs
     */
    public int checkForUnreadVoiceMails() {
        // Posts one notification for each unread voicemail and returns how many there were.
        ArrayList<EvoxNotification.Builder> notificationBuilderList =
                EvoxNotificationDbHelper.getUnreadVoiceMails(mContext, null);
        for (int i = 0; i < notificationBuilderList.size(); i++) {
            StatusBarUpdater.getInstance(mContext).notify(notificationBuilderList.get(i));
        }

        return notificationBuilderList.size();
    }

    public void notify(EvoxNotification.Builder builder) {
        String formattedName;

        EvoxAccount account = EvoxAccountDbHelper.getEvoxAccount(mContext, "");

        // The result is dereferenced below without a null check, so this lookup must return an
        // object.
        ContactCallInfo info = ContactUtils.findContactInfoForDial(
                mContext,
                builder.remoteAddress,
                false,
                EvoxSettingDbHelper.getCustomBranchAddressBookPermissionBranchIdList(
                        mContext,
                        account),
                false);

        // The address is masked with the same thresholds as in checkForMissedCalls. A contact
        // display name then overrides it, and the fallback string is used only if the result is
        // still empty.
        formattedName = builder.remoteAddress;
        if (PrefSettingUtils.isHidingPhoneNumberEnabled(mContext)) {
            if (builder.remoteAddress.length() > 7) {
                if (builder.remoteAddress.length() > 9) {
                    formattedName = PhoneNumberUtils.encryptPhoneNumber(builder.remoteAddress);
                } else if (ContactUtils.findContactInfoForDial(mContext, builder.remoteAddress, false, null, true) == null) {
                    formattedName = PhoneNumberUtils.encryptPhoneNumber(builder.remoteAddress);
                }
            }
        }

        if (!TextUtils.isEmpty(info.mDisplayName)) {
            formattedName = info.mDisplayName;
        }

        if (TextUtils.isEmpty(formattedName)) {
            formattedName = mContext.getString(R.string.statusbar_new_unread_voice_mail);
        }

        // type 1: new voice mail
        if (builder.type == 1) {
            StatusBarNotification notificationData = new StatusBarNotification(
                    StatusBarNotificationType.VOICE_MAIL_NOTIFICATION.mId,
                    formattedName, 1);

            if (builder.notifyTime > 0) {
                notificationData.setNotificationTime(builder.notifyTime);
            }
            if (builder.notificationId > 0) {
                notificationData.setNotificationId(builder.notificationId);
            }


            Notification notification = notificationData.build(mContext);

            if (notification != null) {
                // Each voicemail is posted under its own notificationId, which is what
                // cancel(String) parses back to remove it.
                mNotificationManager.notify(builder.notificationId,
                        notification);
            }
        }

    }

    public void cancel(String notificationId) {
        if (!TextUtils.isEmpty(notificationId)) {
            try{
                // A null, empty or non-numeric id is ignored without raising an error.
                int id = Integer.parseInt(notificationId);
                mNotificationManager.cancel(id);
            } catch (Exception e){
            }
        }
    }
}

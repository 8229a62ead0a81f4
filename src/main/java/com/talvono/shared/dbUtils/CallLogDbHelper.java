/*
 * Reads and writes rows of the app's call log content provider through a ContentResolver: it
 * inserts finished and missed calls, marks missed calls as read or old, finds earlier inserts and
 * deletes rows by id set or number. Every insert goes through populateContactInfo, which fills
 * name, number, source_type, source_key and data1 from the account's branch, user, group and
 * contact tables. insertNewCallLog then applies populateCallLogItemInfo, so its name can override
 * the contact's. The "new" column of call_type 4 rows moves from 1 to 2 in missCallLogSetRead and
 * from 2 to 3 in missCallLogSetOld. findFullNumber rebuilds the cross-branch number that
 * populateContactInfo stores, so hasInsertedMissedCallLog can match rows written earlier.
 */
package com.talvono.shared.dbUtils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.talvono.database.model.EvoxCallLog;
import com.talvono.database.model.account.EvoxAccount;
import com.talvono.logutil.D2Log;
import com.talvono.shared.model.BranchGroupInfo;
import com.talvono.shared.model.BranchInfo;
import com.talvono.shared.model.CloudDirectoryInfo;
import com.talvono.shared.model.ContactInfo;
import com.talvono.shared.model.GroupInfo;
import com.talvono.shared.utils.PhoneNumberUtils;
import com.talvono.shared.utils.PhoneUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Set;

public final class CallLogDbHelper {

    private static final String TAG = "CallLogDbHelper";

    /**
     * Holds one finished call for insertNewCallLog, which reads duration as milliseconds and uses
     * direction as call_type unless the address is a pickup number. populateCallLogItemInfo copies
     * the four whoscall fields into data2..data5 and awcDisplayName into name.
     */
    public static class CallLogItem {
        public int duration;
        public String address;
        public int direction;
        public String branchId;
        public String userId;
        public String groupId;
        public String whoscallName;
        public String whoscallCat;
        public String whoscallSpamLevel;
        public String whoscallNameSource;
        public String awcDisplayName;
        public String awcCustomId;
        public String awcPhoneNumber;
        public String awcEmailAddr;

        public CallLogItem(int duration, String address, int direction, String branchId, String userId, String groupId,
                           String whoscallName, String whoscallCat, String whoscallSpamLevel, String whoscallNameSource,
                           String awcDisplayName, String awcCustomId, String awcPhoneNumber, String awcEmailAddr) {
            this.duration = duration;
            this.address = address;
            this.direction = direction;
            this.branchId = branchId;
            this.userId = userId;
            this.groupId = groupId;
            this.whoscallName = whoscallName;
            this.whoscallCat = whoscallCat;
            this.whoscallSpamLevel = whoscallSpamLevel;
            this.whoscallNameSource = whoscallNameSource;
            this.awcDisplayName = awcDisplayName;
            this.awcCustomId = awcCustomId;
            this.awcPhoneNumber = awcPhoneNumber;
            this.awcEmailAddr = awcEmailAddr;
        }

        @Override
        public String toString() {
            // insertNewCallLog logs this string, so every field appears in the debug log,
            // including address, awcPhoneNumber and awcEmailAddr.
            return "CallLogItem duration:" + duration + " address:" + address + " direction:" + direction +
                    " branchId:" + branchId + " userId:" + userId + " groupId:" + groupId +
                    " whoscallName:" + whoscallName + " whoscallCat:" + whoscallCat + " whoscallSpamLevel:" +
                    whoscallSpamLevel + " whoscallNameSource:" + whoscallNameSource +
                    " awcDisplayName:" + awcDisplayName + " awcCustomId:" + awcCustomId +
                    " awcPhoneNumber:" + awcPhoneNumber + " awcEmailAddr:" + awcEmailAddr;
        }
    }

    public static String getLastOutgoingCall(final Context context){
        // Stays "" when the cursor is null or no row has call_type 1 or 2, so callers get an empty
        // string rather than null when nothing is found.
        String number="";
        final String[] callParams = new String[] {String.valueOf(1), String.valueOf(2) };
        ContentResolver cr = context.getContentResolver();
        // LIMIT 1 rides on the sort-order argument, which the provider places after ORDER BY, so
        // only the newest matching row by date comes back.
        Cursor cur = cr.query(EvoxCallLog.Calls.CONTENT_URI,new String[]{"number"},
                "call_type =? OR call_type =?", callParams,
                "date DESC LIMIT 1");
        if (cur != null) {
            if (cur.moveToFirst()) {
                number=cur.getString(0);
            }
            cur.close();
        }
        return number;
    }

    /*
    * Delete all the calls in the set
    * */

    public static void deleteCallLog(ContentResolver contentResolver, Set<Long> callSet){
        // An empty set returns without touching the provider, because a delete with no selection
        // would clear the whole table.
        int numElements = callSet.size();
        if (numElements>0){

            String[] callParams = new String[numElements];

            final Iterator<Long> iterator = callSet.iterator();
            int idx = 0;
            while (iterator.hasNext()) {
                final Long item = iterator.next();
                callParams[idx] = String.valueOf(item);
                idx++;
            }

            // Builds one placeholder per id. Three ids give "?, ?, ?" and the filter "_id IN (?,
            // ?, ?)", with callParams holding the ids in the set's iteration order. Both counts
            // come from numElements, so placeholders and arguments always match.
            StringBuilder orSelection = new StringBuilder(numElements*2);
            for(int i=0;i<numElements;i++){
                if (i>0)
                    orSelection.append(", ");
                orSelection.append("?");
            }
            String deleteFilter = "_id IN (" +orSelection.toString()+")";
            contentResolver.delete(EvoxCallLog.Calls.CONTENT_URI, deleteFilter, callParams);
        }
    }

    /**
     * Deletes every row whose _id is not in keepCallSet. Unlike deleteCallLog, an empty set is not
     * a no-op: it takes the else branch and deletes every row in the table.
     */
    public static void deleteAllCallLogExcept(ContentResolver contentResolver, Set<Long> keepCallSet){
        int numElements = keepCallSet.size();
        if (numElements>0){
            String[] callParams = new String[numElements];
            final Iterator<Long> iterator = keepCallSet.iterator();
            int idx = 0;
            while (iterator.hasNext()) {
                final Long item = iterator.next();
                callParams[idx] = String.valueOf(item);
                idx++;
            }

            StringBuilder orSelection = new StringBuilder(numElements*2);
            for(int i=0;i<numElements;i++){
                if (i>0)
                    orSelection.append(", ");
                orSelection.append("?");
            }
            String deleteFilter = "_id NOT IN (" +orSelection.toString()+")";
            contentResolver.delete(EvoxCallLog.Calls.CONTENT_URI, deleteFilter, callParams);
        }else{
            contentResolver.delete(EvoxCallLog.Calls.CONTENT_URI, null, null);
        }
    }

    /**
     * Removes the single row with this _id; an id with no row deletes nothing.
     */
    public static void deleteCallLog(ContentResolver contentResolver, long recordId){
        final String[] callParams = new String[] {String.valueOf(recordId)};
        contentResolver.delete(EvoxCallLog.Calls.CONTENT_URI, "_id=?", callParams);
    }

    /**
     * Set read missed call entries to the "Old" state
     */
    public static void missCallLogSetOld(ContentResolver contentResolver) {
        // Only rows with call_type 4 and new = 2 change, so entries still at 1 must first pass
        // through missCallLogSetRead before they can become old.
        ContentValues cv = new ContentValues();
        cv.put("new", Integer.valueOf(3));
        contentResolver.update(EvoxCallLog.Calls.CONTENT_URI, cv, "call_type = 4 AND new = 2", null);
    }

    /**
     * Set new missed call entries to the "Read" state
     */
    public static void missCallLogSetRead(ContentResolver contentResolver) {
        // Moves call_type 4 rows from new = 1 to new = 2; hasNewMissCallLog and getMissedCalls
        // select on new = 1, so after this call they no longer see these rows.
        ContentValues cv = new ContentValues();
        cv.put("new", Integer.valueOf(2));
        contentResolver.update(EvoxCallLog.Calls.CONTENT_URI, cv, "call_type = 4 AND new = 1", null);
    }

    public static boolean hasNewMissCallLog(ContentResolver contentResolver) {
        final String[] projection = new String[] {"_id"};
        // Only the row count matters, and a null cursor counts as no new missed calls.
        Cursor c = contentResolver.query(EvoxCallLog.Calls.CONTENT_URI,projection, "call_type = 4 AND new = 1", null, null);
        if (c != null) {
            boolean hasNew = (c.getCount() > 0);
            c.close();
            return hasNew;
        } else {
            return false;
        }
    }

    /**
     * Deletes rows whose number matches under SQL LIKE, keeping the listed _ids. callParams puts
     * the number first and the ids after it, matching the placeholder order: number "200" with ids
     * {7, 9} gives "number LIKE ? AND _id NOT IN (?, ?)" with args ["200", "7", "9"]. An empty
     * keep set deletes every row for that number.
     */
    public static void deleteCallLogDetailExcept(ContentResolver contentResolver,String number,Set<Long> keepCallSet) {
        String deleteFilter;
        int numElements = keepCallSet.size();
        if (numElements>0){
            final String[] callParams = new String[numElements+1];
            callParams[0]=number;
            final Iterator<Long> iterator = keepCallSet.iterator();
            int idx = 1;
            while (iterator.hasNext()) {
                final Long item = iterator.next();
                callParams[idx] = String.valueOf(item);
                idx++;
            }
            StringBuilder orSelection = new StringBuilder(numElements*2);
            for(int i=0;i<numElements;i++){
                if (i>0)
                    orSelection.append(", ");
                orSelection.append("?");
            }
            deleteFilter = "number LIKE ? AND _id NOT IN (" +orSelection.toString()+")";
            contentResolver.delete(EvoxCallLog.Calls.CONTENT_URI, deleteFilter, callParams);
        }else{
            deleteFilter = "number LIKE ?";
            final String[] callParams = new String[] {number};
            contentResolver.delete(EvoxCallLog.Calls.CONTENT_URI, deleteFilter, callParams);
        }
    }

    /**
     * Performs the same delete as deleteCallLog(ContentResolver, Set): "_id IN (...)" over the
     * given ids, with nothing done for an empty set.
     */
    public static void deleteCallLogDetail(ContentResolver contentResolver, Set<Long> callSet){
        int numElements = callSet.size();
        if (numElements>0){

            String[] callParams = new String[numElements];

            final Iterator<Long> iterator = callSet.iterator();
            int idx = 0;
            while (iterator.hasNext()) {
                final Long item = iterator.next();
                callParams[idx] = String.valueOf(item);
                idx++;
            }

            StringBuilder orSelection = new StringBuilder(numElements*2);
            for(int i=0;i<numElements;i++){
                if (i>0)
                    orSelection.append(", ");
                orSelection.append("?");
            }
            String deleteFilter = "_id IN (" +orSelection.toString()+")";
            contentResolver.delete(EvoxCallLog.Calls.CONTENT_URI, deleteFilter, callParams);
        }
    }

    public static void insertNewCallLog(Context context, CallLogItem callLogItem) {
        // duration is taken as milliseconds. The row's date is now minus the duration, so it marks
        // the call's start, and the stored duration is whole seconds. For 65400 ms the date is
        // 65.4 s before now and the duration column is 65.
        final long duration = callLogItem.duration;
        final long startMs = System.currentTimeMillis() - duration;
        D2Log.d(TAG, "insertNewCallLog:" + callLogItem + " date:" + new Date(startMs));
        final ContentResolver contentResolver = context.getContentResolver();

        // Rewrites each "web_" to "Web_", the form hasInsertedMissedCallLog also builds.
        // parsePauseWait and populateContactInfo still receive the raw address, not this rewritten
        // one.
        final String address = callLogItem.address.replaceAll("web_", "Web_");
        int callType = callLogItem.direction;
        PhoneUtils.PauseWait pw = PhoneUtils.parsePauseWait(callLogItem.address);
        // A pickup number overrides the given direction and is stored with call_type 3.
        if (PhoneNumberUtils.isPickupNumber(address)) {
            callType = 3;
        }

        // When parsePauseWait returned a result, only its dial string is stored as the number;
        // otherwise the Web_ form is.
        String dialAddress = null;
        if (pw != null) {
            dialAddress = pw.dialString;
        } else {
            dialAddress = address;
        }

        final ContentValues cv = new ContentValues();
        cv.put("date", Long.valueOf(startMs));
        cv.put("duration", Long.valueOf(duration / 1000));
        cv.put("number", dialAddress);
        // Each row this method inserts starts at new = 1, the state that getMissedCalls and
        // hasNewMissCallLog select for call_type 4.
        cv.put("new", Integer.valueOf(1));
        cv.put("call_type", Integer.valueOf(callType));

        // populateContactInfo may replace number and set name, source_type, source_key, data1 and
        // photo_uri. It runs before populateCallLogItemInfo, so a non-empty awcDisplayName wins
        // over the contact name.
        populateContactInfo(context, cv, callLogItem.address, callLogItem.branchId, callLogItem.userId, callLogItem.groupId);

        populateCallLogItemInfo(context, cv, callLogItem);

        contentResolver.insert(EvoxCallLog.Calls.CONTENT_URI, cv);
    }

    public static void insertMissCallLog(Context context, String address, long date, String branchId, String userId, String groupId,
                                         String wcName, String wcCat, String wcSpamLv, String wcNameSource) {
        final ContentResolver contentResolver = context.getContentResolver();
        // Strips everything up to the first ":" and from the first "@" on, so "sip:305@host"
        // becomes "305". populateContactInfo still receives the unstripped address and may
        // overwrite this stored number.
        String tempAddr = address;

        final ContentValues cv = new ContentValues();
        cv.put("date", Long.valueOf(date));
        cv.put("duration", Integer.valueOf(0));
        if (tempAddr.contains(":")) { // Strip address prefix
            tempAddr = tempAddr.substring(tempAddr.indexOf(":") + 1);
        }
        if (tempAddr.contains("@")) { // Strip address domain
            tempAddr = tempAddr.substring(0, tempAddr.indexOf("@"));
        }
        cv.put("number", tempAddr);
        cv.put("new", Integer.valueOf(1));
        // Inserted as call_type 4 with zero duration and new = 1, at the caller's date rather than
        // the current time. The whoscall values go straight into data2..data5 without a
        // CallLogItem.
        cv.put("call_type", Integer.valueOf(4));
        cv.put("data2", wcName);
        cv.put("data3", wcCat);
        cv.put("data4", wcSpamLv);
        cv.put("data5", wcNameSource);
        populateContactInfo(context, cv, address, branchId, userId, groupId);
        contentResolver.insert(EvoxCallLog.Calls.CONTENT_URI, cv);
    }

    /**
     * Returns number unchanged unless the branch id differs from the account's own branch and both
     * the branch and the user or group are found. In that case it returns the branch extension
     * followed by theirs, so branch "12" and user "305" give "12305". A non-empty user id is
     * checked instead of the group id, and a missing account yields "".
     */
    public static String findFullNumber(Context context, String number, String pBranchId, String pUserId, String pGroupId) {
        String fullNumber = number;
        EvoxAccount account = EvoxAccountDbHelper.getEvoxAccount(context, "");
        if (account == null) {
            return "";
        }

        if (!TextUtils.isEmpty(pBranchId)) {
            BranchInfo branch = EvoxBranchDbHelper.getBranchInfo(context, account, pBranchId);
            if (!TextUtils.isEmpty(pUserId)) {
                CloudDirectoryInfo info = EvoxContactDetailDbHelper.getContact(context, pUserId, true);
                if (info != null) {
                    if (!TextUtils.equals(pBranchId, account.branchId) && branch != null) {
                        fullNumber = branch.extension + info.mExtension;
                    }
                }
            } else if (!TextUtils.isEmpty(pGroupId)) {
                GroupInfo groupInfo = EvoxGroupDbHelper.getGroupInfo(context, account, pGroupId);
                if (groupInfo != null) {
                    if (!TextUtils.equals(pBranchId, account.branchId) && branch != null) {
                        fullNumber = branch.extension + groupInfo.extension;
                    }
                }
            }
        }
        return fullNumber;
    }

    public static long hasInsertedMissedCallLog(Context context, String number, long date, String pBranchId, String pUserId, String pGroupId, long threshold) {
        ContentResolver contentResolver = context.getContentResolver();
        // Normalizes as insertNewCallLog does, then strips the prefix and domain as
        // insertMissCallLog does.
        String tempAddr = number.replaceAll("web_", "Web_");
        if (tempAddr.contains(":")) { // Strip address prefix
            tempAddr = tempAddr.substring(tempAddr.indexOf(":") + 1);
        }
        if (tempAddr.contains("@")) { // Strip address domain
            tempAddr = tempAddr.substring(0, tempAddr.indexOf("@"));
        }
        final boolean isPrivateMessage = tempAddr.equals("0anonymous");
        // The lookup keys are built from the number and the branch, user and group ids, so they
        // match the number that populateContactInfo stores for a cross-branch extension. Rows from
        // a push hold the number as given with prefix and domain stripped, rows from a call the
        // "Web_" form, so both are matched.
        String fullNumber = findFullNumber(context, number, pBranchId, pUserId, pGroupId);
        String strippedFullNumber = findFullNumber(context, tempAddr, pBranchId, pUserId, pGroupId);
        // Matches call_type 4 or 5 rows with either number and a date strictly after date minus
        // threshold: date 100000 and threshold 30000 match rows dated after 70000. The lower bound
        // is concatenated into the SQL as a number, and no upper bound is applied.
        String where = "(call_type = 4"
                + " OR "
                + "call_type = 5)"
                + " AND "
                + "(number = ? OR number = ?)"
                + " AND "
                + "date > " + (date - threshold);
        final String[] projection = new String[] {"_id", "date"};
        Cursor c = contentResolver.query(EvoxCallLog.Calls.CONTENT_URI, projection, where, new String[] {fullNumber, strippedFullNumber}, "date DESC");
        // Holds the _id of the newest match, since rows come sorted by date descending. It stays
        // -1 when nothing matches or the cursor is null.
        long existedRecordId = -1;
        if (c != null) {
            if (c.getCount() > 0 && c.moveToFirst()) {
                existedRecordId = c.getLong(c.getColumnIndex("_id"));
            }
            c.close();
        }
        D2Log.d(TAG, "hasInsertedMissedCallLog:" + fullNumber + " hasInserted rowId:" + existedRecordId );
        return existedRecordId;
    }

    public static ArrayList<EvoxCallLog.CallObject> getMissedCalls(Context pContext) {
        final ArrayList<EvoxCallLog.CallObject> numberList = new ArrayList<EvoxCallLog.CallObject>();
        final ContentResolver contentResolver = pContext.getContentResolver();
        // data1 holds the branch id written by populateContactInfo, and source_type and source_key
        // hold the kind and key of the matched contact, user, group or branch.
        final String[] projection = new String[] {"_id", "number", "data1", "source_type", "source_key", "name"};
        // get all the entries where call_type = missed and new = 1

        final Cursor callsCursor = contentResolver.query(EvoxCallLog.Calls.CONTENT_URI, projection, "call_type = 4 AND new = 1", null, null);
        if (callsCursor != null) {
            if (callsCursor.moveToFirst()) {
                // Only the number column index is cached; the other indexes are looked up again
                // for every row.
                final int numberColumnIndex = callsCursor.getColumnIndex("number");
                do {
                    EvoxCallLog.CallObject newCallObject = new EvoxCallLog.CallObject();
                    newCallObject.mNumber = callsCursor.getString(numberColumnIndex);
                    // Each missed call still at new = 1 becomes one CallObject, and the returned
                    // list is empty rather than null when nothing matches.
                    newCallObject.mSourceType = callsCursor.getInt(callsCursor.getColumnIndex("source_type"));
                    newCallObject.mBranchId = callsCursor.getString(callsCursor.getColumnIndex("data1"));
                    newCallObject.mUniqueId = callsCursor.getString(callsCursor.getColumnIndex("source_key"));
                    newCallObject.mCachedName = callsCursor.getString(callsCursor.getColumnIndex("name"));
                    numberList.add(newCallObject);
                } while (callsCursor.moveToNext());
            }
            callsCursor.close();
        }
        D2Log.d(TAG, "getMissedCalls:" + numberList.size());
        return numberList;
    }

    /**
     * Sets only the name column of the row with this id. The update has no selection, so the id
     * appended to the URI alone picks the row.
     */
    public static void updateCallLogCachedName(ContentResolver contentResolver, long recordId, String cachedName) {
        D2Log.d(TAG, "updateCallLogCachedName:" + cachedName);
        ContentValues cv = new ContentValues();
        cv.put("name", cachedName);
        contentResolver.update(ContentUris.withAppendedId(EvoxCallLog.Calls.CONTENT_URI, recordId).buildUpon().build(), cv, null, null);
    }

    /**
     * To populate Contact information if exists
     */
    public static void populateContactInfo(final Context ctx, ContentValues cv, final String originalAddress,
                                        final String branchId, final String userId, final String groupId) {
        // Does nothing when no account exists. With a branch id, the branch, user and group tables
        // decide the number and the source_type/source_key pair, and name is written only if
        // canReadBranchContact allows it. Without a branch id, the address is looked up as a
        // contact first, then as a group or branch group extension.
        final EvoxAccount account = EvoxAccountDbHelper.getEvoxAccount(ctx, "");
        if (account != null) {
            String number = originalAddress;
            // number is the raw address, or the phone-number part when parsePauseWait succeeds.
            // dialAddress prefers that parse's dial string over a pickup-number replacement,
            // because the pw assignment runs second.
            PhoneUtils.PauseWait pw = PhoneUtils.parsePauseWait(originalAddress);
            String dialAddress = originalAddress;
            if (PhoneNumberUtils.isPickupNumber(originalAddress)) {
                dialAddress = PhoneNumberUtils.replacePickupNumber(ctx, originalAddress);
            }
            if (pw != null) {
                number = pw.phoneNumber;
                dialAddress = pw.dialString;
            }

            if (!TextUtils.isEmpty(branchId)) {
                // need to check access right
                boolean allowedReadContact = EvoxSettingDbHelper.canReadBranchContact(ctx, account, branchId);
                D2Log.d(TAG, "populateContactInfo allowedReadContact:" + allowedReadContact + " address:" + originalAddress + " branchId:" + branchId + " userId:" + userId + " groupId:" + groupId);
                BranchInfo branch = EvoxBranchDbHelper.getBranchInfo(ctx, account, branchId);
                // data1 records the branch id on this path even when the branch row is not found.
                cv.put("data1", branchId);
                if (!TextUtils.isEmpty(userId)) {
                    CloudDirectoryInfo info = EvoxContactDetailDbHelper.getContact(ctx, userId, true);
                    if (info != null) {
                        if (allowedReadContact) {
                            cv.put("name", info.mDisplayName);
                        }
                        // A user in another branch is stored as branch extension plus user
                        // extension, the same value findFullNumber builds. In the account's own
                        // branch, or when the branch is unknown, only the user extension is
                        // stored. When the user is not found, the number set by the caller stays.
                        if (!TextUtils.equals(branchId, account.branchId) && branch != null) {
                            cv.put("number", branch.extension + info.mExtension);
                        } else {
                            cv.put("number", info.mExtension);
                        }
                    }
                    // source_type 2 and the user id are set even when the user lookup fails, so
                    // the row still points at that user.
                    cv.put("source_type", 2);
                    cv.put("source_key", userId);
                } else if (!TextUtils.isEmpty(groupId)) {
                    GroupInfo groupInfo = EvoxGroupDbHelper.getGroupInfo(ctx, account, groupId);
                    if (groupInfo != null) {
                        if (allowedReadContact) {
                            cv.put("name", groupInfo.name);
                        }
                        if (!TextUtils.equals(branchId, account.branchId) && branch != null) {
                            cv.put("number", branch.extension + groupInfo.extension);
                        } else {
                            cv.put("number", groupInfo.extension);
                        }
                    }
                    // source_type 3 keyed by the group id is written whether or not the group was
                    // found.
                    cv.put("source_type", 3);
                    cv.put("source_key", groupId);
                } else if (branch != null) {
                    if (allowedReadContact) {
                        cv.put("name", branch.name);
                    }
                    cv.put("source_type", 5);
                    cv.put("source_key", branchId);
                } else {
                    cv.put("source_type", 5);
                    cv.put("source_key", branchId);
                }
            } else {
                // Looks up by the dial address first and, only when parsePauseWait returned a
                // result, retries with its phone-number part.
                ContactInfo info = ContactDbHelper.queryCallLogContactInfo(ctx, dialAddress);
                if (info == null && pw != null) {
                    info = ContactDbHelper.getContactInfoByAddress(ctx, number, false, branchId);
                }
                String tmpAddr = number;
                String domain = "";
                if (tmpAddr.contains(":")) { // Strip address prefix
                    tmpAddr = tmpAddr.substring(tmpAddr.indexOf(":")+1);
                }
                if (tmpAddr.contains("@")) {
                    domain = tmpAddr.substring(0, tmpAddr.indexOf("@"));
                }

                // A matched contact supplies name, source_type, source_key and photo_uri; contact
                // type 2 also gets the account's branch id in data1.
                if (info != null) {
                    cv.put("name", info.mDisplayName);
                    cv.put("source_type", info.mContactType);
                    cv.put("source_key", info.mUniqueKey);
                    cv.put("photo_uri", info.mPhotoUri);
                    if (info.mContactType == 2) {
                        cv.put("data1", account.branchId);
                    }
                } else if (dialAddress.length() <= 7 && account != null) {
                    GroupInfo groupInfo = EvoxGroupDbHelper.getGroupInfoByExtension(ctx, account, dialAddress, false, null);
                    if (groupInfo != null) {
                        cv.put("name", groupInfo.name);
                        cv.put("source_type", 3);
                        cv.put("source_key", groupInfo.group_id);
                        cv.put("data1", account.branchId);
                    } else {
                        // check it's a branch group
                        BranchGroupInfo branchGroupInfo = EvoxBranchGroupDbHelper.getBranchGroupInfoByExtension(ctx, account, dialAddress, false, null);
                        if (branchGroupInfo != null) {
                            cv.put("name", branchGroupInfo.name);
                            cv.put("source_type", 4);
                            cv.put("source_key", branchGroupInfo.branch_group_id);
                            cv.put("data1", account.branchId);
                        }
                    }
                }
            }
        }
    }

    /**
     * Copies the four whoscall fields into data2..data5 unconditionally, so null values are stored
     * as null. name is set only when awcDisplayName is non-empty, and then it overrides any name
     * from populateContactInfo.
     */
    public static void populateCallLogItemInfo(final Context ctx, ContentValues cv, final CallLogItem callLogItem) {
        // Whoscall Info
        cv.put("data2", callLogItem.whoscallName);
        cv.put("data3", callLogItem.whoscallCat);
        cv.put("data4", callLogItem.whoscallSpamLevel);
        cv.put("data5", callLogItem.whoscallNameSource);

        // AWC display name
        if (!TextUtils.isEmpty(callLogItem.awcDisplayName)) {
            cv.put("name", callLogItem.awcDisplayName);
        }
    }

    /**
     * Writes whatever columns cv holds to the one row with this id, so the caller decides which
     * columns change.
     */
    public static void updateCallLog(ContentResolver contentResolver, long recordId, ContentValues cv) {
        D2Log.d(TAG, "updateCallLog:" + recordId);
        contentResolver.update(ContentUris.withAppendedId(EvoxCallLog.Calls.CONTENT_URI, recordId).buildUpon().build(), cv, null, null);
    }

}

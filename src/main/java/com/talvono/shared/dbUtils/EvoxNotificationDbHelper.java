/*
 * Static helpers that read and write rows of the notification table through the ContentResolver at
 * EvoxNotification.CONTENT_URI, mostly keyed by the "_id" row id. Voicemail rows use type 1.
 * insertVoicemailMessage creates such a row, gives it a notification id stored as text in
 * "paramnine", and fills contact columns through populateContactInfo. storeVoiceMailFile later
 * saves the audio and records the contact and duration, and getUnreadVoiceMails rebuilds
 * notification builders from unread voicemail rows. The remaining methods mark rows read, test for
 * or count unread rows, and delete rows by id, by id set or all at once; no state is kept besides
 * the log tag.
 */
package com.talvono.shared.dbUtils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.text.TextUtils;

import com.talvono.database.model.EvoxNotification;
import com.talvono.database.model.account.EvoxAccount;
import com.talvono.logutil.D2Log;
import com.talvono.shared.model.BranchGroupInfo;
import com.talvono.shared.model.BranchInfo;
import com.talvono.shared.model.CloudDirectoryInfo;
import com.talvono.shared.model.ContactInfo;
import com.talvono.shared.model.GroupInfo;
import com.talvono.shared.model.NotificationData;
import com.talvono.shared.utils.AppUtils;
import com.talvono.shared.utils.SharedConstant;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Set;

public class EvoxNotificationDbHelper {
    private static final String TAG = "EvoxNotificationDbHelper";

    /**
     * Sets "read" to 1 on the row whose _id matches; an id that matches no row changes nothing and
     * raises no error.
     */
    public static void setNotificationRead(Context context, int rowId) {
        ContentValues values = new ContentValues();
        values.put("read", 1);
        String[] selectionArgs = new String[]{String.valueOf(rowId).toString()};
        String where = "_id =? ";
        context.getContentResolver().update(EvoxNotification.CONTENT_URI, values, where, selectionArgs);
    }

    /**
     * Stores the notification id as text in "paramnine"; setVoiceMailRead matches on this column
     * and getUnreadVoiceMails parses it back to an int.
     */
    public static void setNotificationId(Context context, long rowId, int notifyId) {
        ContentValues values = new ContentValues();
        values.put("paramnine", notifyId + "");
        String[] selectionArgs = new String[]{String.valueOf(rowId).toString()};
        String where = "_id =? ";
        context.getContentResolver().update(EvoxNotification.CONTENT_URI, values, where, selectionArgs);
    }

    /**
     * Writes one int column of one row; columnName goes into ContentValues as given, so it must
     * name a column the provider accepts.
     */
    public static void updateNotificationData(Context context, long rowId, String columnName, int data) {
        ContentValues values = new ContentValues();
        values.put(columnName, data);
        String[] selectionArgs = new String[]{String.valueOf(rowId).toString()};
        String where = "_id =? ";
        context.getContentResolver().update(EvoxNotification.CONTENT_URI, values, where, selectionArgs);
    }

    public static void updateNotificationData(Context context, long rowId, String columnName, String data) {
        ContentValues values = new ContentValues();
        values.put(columnName, data);
        String[] selectionArgs = new String[]{String.valueOf(rowId).toString()};
        String where = "_id =? ";
        context.getContentResolver().update(EvoxNotification.CONTENT_URI, values, where, selectionArgs);
    }

    /**
     * Applies a prepared set of column values to one row; an IllegalArgumentException from the
     * provider is caught and dropped, so the caller sees no error.
     */
    public static void updateNotificationData(Context context, long rowId, ContentValues values) {
        String[] selectionArgs = new String[]{String.valueOf(rowId).toString()};
        String selection = "_id =? ";
        try {
            context.getContentResolver().update(EvoxNotification.CONTENT_URI,
                    values, selection, selectionArgs);
        }catch (IllegalArgumentException i){

        }
    }

    /**
     * Matches by notification id instead of row id and only among voicemail rows (type 1); every
     * voicemail row sharing that "paramnine" value is marked read.
     */
    public static void setVoiceMailRead(Context context, int notifyId) {
        ContentValues values = new ContentValues();
        values.put("read", 1);
        String[] selectionArgs = new String[]{String.valueOf(notifyId).toString()};
        String where = "paramnine =? AND type = 1";
        context.getContentResolver().update(EvoxNotification.CONTENT_URI, values, where, selectionArgs);
    }

    /**
     * Writes the bytes to the path fileName, then reads the clip's duration and stores it with the
     * contact id on the row; any exception, including a failed write or a null duration from the
     * retriever, is only logged and leaves the row unchanged.
     */
    public static void storeVoiceMailFile(final Context context, final byte[] bytes, final String fileName, String contactId, final int rowId) {
        try {
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(fileName));
            bos.write(bytes);
            bos.flush();
            bos.close();
            File file = new File(fileName);
            // The size check makes sure the whole buffer reached disk before the media metadata is
            // read.
            if (file.exists() && file.length() == bytes.length) {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(fileName);
                String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                retriever.release();

                ContentValues values = new ContentValues();
                values.put("paramseven", contactId);
                // The retriever reports milliseconds, which are rounded to whole seconds, e.g.
                // "12600" becomes 13 and "12400" becomes 12.
                values.put("paramthree", Math.round(Double.valueOf(duration) / 1000.0));
                updateNotificationData(context,rowId,values);
            }
        } catch (Exception e) {
            D2Log.e(TAG, "storeVoiceMailFile exception:" + e.getMessage());
        }
    }

    /**
     * Returns the column's value as a string for the given row, or null when the query gives no
     * cursor or no row matches.
     */
    public static String getNotificationData(Context context, int rowId, String columnName) {
        String[] projection = new String[]{columnName};
        String selection = "_id =? ";
        String[] selectionArgs = new String[]{String.valueOf(rowId).toString()};
        Cursor cursor = context.getContentResolver().query(EvoxNotification.CONTENT_URI, projection, selection, selectionArgs, null);
        String data = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                data = cursor.getString(cursor.getColumnIndex(columnName));
            }
            cursor.close();
        }
        return data;
    }

    /**
     * Inserts an unread voicemail row and returns a builder carrying its display address,
     * notification id, time and new row id for posting the notification.
     */
    public static EvoxNotification.Builder insertVoicemailMessage(Context context, int notificationType,
                                                                  long timeStamp, NotificationData.VoiceMail voiceMail) {
        ContentValues values = new ContentValues();
        values.put("type", notificationType);
        values.put("date", timeStamp);
        values.put("read", 0);
        values.put("paramfour", voiceMail.getVoiceUrl());
        // Only this stored and displayed copy has "web_" changed to "Web_"; populateContactInfo
        // below still receives the original number.
        String callerNumber = voiceMail.getCallerNumber().replaceAll("web_", "Web_");
        values.put("paramfive", callerNumber);
        values.put("paramsix", voiceMail.getCalleeEmail());
        // The notification id is taken before the insert so it is saved in the same row and can
        // later be matched by setVoiceMailRead.
        int notifyId = AppUtils.getNextVoiceMailNotificationId(context);
        values.put("paramnine", notifyId + "");
        String callerName = voiceMail.getCallInfo().mAwcInfoDisplayName;
        // A non-empty display name is stored in "data4"; otherwise the builder shows the caller
        // number instead.
        if (!TextUtils.isEmpty(callerName)) {
            values.put("data4", callerName);
        } else {
            callerName = callerNumber;
        }
        // Runs after "paramfive" is set, so any branch-prefixed extension it writes replaces the
        // plain caller number.
        populateContactInfo(context, values, voiceMail.getCallerNumber(), voiceMail.getCallerBranchId(),
                voiceMail.getCallerUserId(), null);
        EvoxNotification.Builder builder = new EvoxNotification.Builder(1);
        builder.setAddress(callerName);
        builder.setNotificationId(notifyId);
        builder.setTime(timeStamp);
        // The provider returns the new row's Uri; its last path segment is the row id, and a
        // non-numeric segment leaves the builder with row id 0.
        Uri uri = context.getContentResolver().insert(EvoxNotification.CONTENT_URI, values);
        int rowId = 0;
        try {
            rowId = Integer.valueOf(uri.getLastPathSegment());
        } catch (NumberFormatException e) {
            D2Log.e(TAG, "reversion exception:" + e.getMessage());
        }
        builder.setRowId(rowId);
        return builder;
    }

    /**
     * Inserts an unread row of the given type holding the text in "message" and returns its row
     * id, or 0 when the returned Uri does not end in a number.
     */
    public static int insertBroadcastMessage(Context context, int notificationType, long timeStamp, String await) {
        ContentValues values = new ContentValues();
        values.put("type", notificationType);
        values.put("date", timeStamp);

        values.put("read", 0);
        values.put("message", await);
        Uri uri = context.getContentResolver().insert(EvoxNotification.CONTENT_URI, values);
        int reversion = 0;
        try {
            reversion = Integer.valueOf(uri.getLastPathSegment());
        } catch (NumberFormatException e) {
            D2Log.e(TAG, "reversion exception:" + e.getMessage());
        }
        return reversion;
    }

    /**
     * True when any row of any type has read = 0; moveToFirst succeeds only if the cursor holds at
     * least one row.
     */
    public static boolean hasUnreadAllNotification(Context context) {
        boolean hasRows = false;
        String[] projection = new String[]{"read"};
        String selection = "read =0 ";

        Cursor cursor = context.getContentResolver().query(EvoxNotification.CONTENT_URI, projection, selection, null, null);
        if (cursor != null) {
            hasRows = cursor.moveToFirst();
            cursor.close();
        }
        return hasRows;
    }

    /**
     * Same test as above, but voicemail rows (type 1) are excluded.
     */
    public static boolean hasUnreadGeneralNotification(Context context) {
        boolean hasRows = false;
        String[] projection = new String[]{"read"};
        String selection = "read =? AND type !=? ";
        String[] selectionArgs = new String[]{"0", String.valueOf(1).toString()};

        Cursor cursor = context.getContentResolver().query(EvoxNotification.CONTENT_URI, projection, selection, selectionArgs, null);
        if (cursor != null) {
            hasRows = cursor.moveToFirst();
            cursor.close();
        }
        return hasRows;
    }

    /**
     * Same test limited to voicemail rows (type 1).
     */
    public static boolean hasUnreadVoicemailNotification(Context context) {
        boolean hasRows = false;
        String[] projection = new String[]{"read"};
        String selection = "read =? AND type =? ";
        String[] selectionArgs = new String[]{"0", String.valueOf(1).toString()};

        Cursor cursor = context.getContentResolver().query(EvoxNotification.CONTENT_URI, projection, selection, selectionArgs, null);
        if (cursor != null) {
            hasRows = cursor.moveToFirst();
            cursor.close();
        }
        return hasRows;
    }

    /**
     * Counts unread rows of every type by loading them and taking the cursor's row count.
     */
    public static int unreadAllNotification(Context context) {
        int countRows = 0;
        String[] projection = new String[]{"read"};
        String selection = "read =0 ";

        Cursor cursor = context.getContentResolver().query(EvoxNotification.CONTENT_URI, projection, selection, null, null);
        if (cursor != null) {
            countRows = cursor.getCount();
            cursor.close();
        }
        return countRows;
    }

    /**
     * Deletes the single row with this id, which is placed into the where clause as an integer.
     */
    public static void deleteNotificationById(Context context, int everyId) {
        String whereClause = "_id=" + everyId;
        context.getContentResolver().delete(EvoxNotification.CONTENT_URI, whereClause, null);
    }

    /**
     * A null where clause makes the provider delete every notification row.
     */
    public static void clearAllNotificationsData(Context context) {
        context.getContentResolver().delete(EvoxNotification.CONTENT_URI, null, null);
    }

    /**
     * Builds one placeholder per id, e.g. three ids give "_id IN (?,?,?)" bound to the set's
     * strings; an empty set deletes nothing.
     */
    public static void deleteNotifications(Context context, Set<String> ids) {
        int size = ids.size();
        if (size > 0) {
            String[] selectArgs = ids.toArray(new String[0]);
            // Capacity size * 2 covers each "?" plus the commas between them.
            StringBuilder selectBuilder = new StringBuilder(size * 2);
            for (int i = 0; i < size; i++) {
                if (i > 0) {
                    selectBuilder.append(",");
                }
                selectBuilder.append("?");
            }
            String selection = "_id IN (" + selectBuilder.toString() + ")";
            context.getContentResolver().delete(EvoxNotification.CONTENT_URI, selection, selectArgs);
        }
    }

    /**
     * Deletes every row whose _id is not in the set, e.g. {"4","9"} gives "_id NOT IN (?,?)"; an
     * empty set keeps nothing, so all rows are deleted.
     */
    public static void deleteNotificationsExcept(Context context, Set<String> ids) {
        String selection = "_id NOT IN (";
        int size = ids.size();
        String[] selectArgs;
        if (size > 0) {
            selectArgs = ids.toArray(new String[0]);
            StringBuilder selectBuilder = new StringBuilder(size * 2);
            for (int i = 0; i < size; i++) {
                if (i > 0) {
                    selectBuilder.append(",");
                }
                selectBuilder.append("?");
            }
            selection += selectBuilder.toString() + ")";
            context.getContentResolver().delete(EvoxNotification.CONTENT_URI, selection, selectArgs);
        } else {
            context.getContentResolver().delete(EvoxNotification.CONTENT_URI, null, null);
        }
    }

    /**
     * Builds one builder per unread voicemail row; a null mailIds takes every such row, otherwise
     * only rows whose _id as a string is in the set.
     */
    public static ArrayList<EvoxNotification.Builder> getUnreadVoiceMails(Context context, Set<String> mailIds) {
        ArrayList<EvoxNotification.Builder> voiceMailBuilders = new ArrayList<>();
        ContentResolver contentResolver = context.getContentResolver();
        String[] projection = new String[]{"_id", "paramfive",
                "paramnine", "date", "data4"};
        String selection = "read = 0 AND type = 1";
        Cursor cursor = contentResolver.query(EvoxNotification.CONTENT_URI, projection,
                selection, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    long mailId = cursor.getLong(cursor.getColumnIndex("_id"));
                    // A continue inside do-while still runs the moveToNext() condition, so skipped
                    // rows do not stop the loop.
                    if (mailIds != null && !mailIds.contains(String.valueOf(mailId))) {
                        continue;
                    }
                    EvoxNotification.Builder builder = new EvoxNotification.Builder(1);
                    String callerName = cursor.getString(cursor.getColumnIndex("data4"));
                    // With no stored display name, the address falls back to the caller number
                    // with "web_" shown as "Web_", matching insertVoicemailMessage.
                    if (TextUtils.isEmpty(callerName)) {
                        builder.setAddress(cursor.getString(cursor.getColumnIndex("paramfive")).replaceAll("web_", "Web_"));
                    } else {
                        builder.setAddress(callerName);
                    }
                    builder.setTime(cursor.getLong(cursor.getColumnIndex("date")));
                    String notifyIdStr = cursor.getString(cursor.getColumnIndex("paramnine"));
                    D2Log.d(TAG, "getUnreadVoiceMails notifyIdStr:" + notifyIdStr);
                    builder.setRowId(mailId);
                    int notifyId = SharedConstant.VOICEMAIL_NOTIFICATION_ID_BASE;
                    // A row without a notification id gets a fresh one that is written back, so
                    // later calls reuse the same id; an unparsable value leaves the base constant.
                    if (TextUtils.isEmpty(notifyIdStr)) {
                        notifyId = AppUtils.getNextVoiceMailNotificationId(context);
                        setNotificationId(context, mailId, notifyId);
                    } else {
                        try {
                            notifyId = Integer.parseInt(notifyIdStr);
                        }catch (Exception e){

                        }
                    }
                    D2Log.d(TAG, "getUnreadVoiceMails notifyId:" + notifyId);
                    builder.setNotificationId(notifyId);
                    voiceMailBuilders.add(builder);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        D2Log.d(TAG, "getUnreadVoiceMails:" + voiceMailBuilders.size());
        return voiceMailBuilders;
    }

    // Fills the contact type (data2), contact key (data3) and branch (data1) columns for a caller
    public static void populateContactInfo(Context context, ContentValues values, String caller,
                                            String branchId, String userId, String groupId) {
        // The account's branch and the caller's branch info are used below to decide whether
        // extensions get a branch prefix; branch info is looked up only for a non-empty branchId.
        EvoxAccount account = EvoxAccountDbHelper.getEvoxAccount(context, "");
        BranchInfo branchInfo = null;
        if(!TextUtils.isEmpty(branchId)){
            branchInfo = EvoxBranchDbHelper.getBranchInfo(context, account, branchId);
        }
        // The contact is looked up first in the call log and then by address, both with the full
        // caller string before it is trimmed.
        ContactInfo info = ContactDbHelper.queryCallLogContactInfo(context, caller);
        if(info == null) {
            info = ContactDbHelper.getContactInfoByAddress(context, caller, false, branchId);
        }
        // Keeps the part after the first ":" and before the first "@", e.g. "sip:1234@host"
        // becomes "1234".
        if(caller.contains(":")){
            caller = caller.substring(caller.indexOf(":") + 1);
        }
        if(caller.contains("@")){
            caller = caller.substring(0, caller.indexOf("@"));
        }
        if(info != null){
            values.put("data2", info.mContactType);
            values.put("data3", info.mUniqueKey);
        }else if(caller.length() <= 6 && account != null){
            GroupInfo groupInfo = EvoxGroupDbHelper.getGroupInfoByExtension(context, account,
                    caller, false, null);
            if (groupInfo != null) {
                values.put("data2", 3);
                values.put("data3", groupInfo.group_id);
                // When the caller's branch differs from the account's and its info is known, the
                // stored number is the branch extension joined to the group extension, e.g. "12"
                // and "300" give "12300".
                if(!TextUtils.equals(branchId, account.branchId) && branchInfo != null) {
                    values.put("paramfive", branchInfo.extension + groupInfo.extension);
                }else{
                    values.put("paramfive", groupInfo.extension);
                }
            }else{
                BranchGroupInfo branchGroupInfo = EvoxBranchGroupDbHelper
                        .getBranchGroupInfoByExtension(context, account,
                                caller, false, null);
                if (branchGroupInfo != null) {
                    values.put("data2", 4);
                    values.put("data3", branchGroupInfo.branch_group_id);
                }
            }
        }

        // The caller's branch wins; otherwise the account's own branch is stored, and neither
        // leaves "data1" unset.
        if (!TextUtils.isEmpty(branchId)) {
            values.put("data1", branchId);
        } else if (account != null && !TextUtils.isEmpty(account.branchId)) {
            values.put("data1", account.branchId);
        }

        // These branches run last, so a userId (data2 2), then a groupId (data2 3), then a branch
        // id for a caller not starting with "web_" (data2 5) replaces any type and key set above.
        if (!TextUtils.isEmpty(userId)) {
            values.put("data2", 2);
            values.put("data3", userId);
            // A user from another branch whose directory entry is found gets "paramfive" set to
            // the branch extension joined to the user's extension.
            if(account != null && !TextUtils.equals(branchId,
                    account.branchId) && branchInfo != null) {
                CloudDirectoryInfo info1 = EvoxContactDetailDbHelper.getContact(context, userId, true);
                if(info1 != null) {
                    values.put("paramfive", branchInfo.extension + info1.mExtension);
                }
            }
        } else if (!TextUtils.isEmpty(groupId)) {
            values.put("data2", 3);
            values.put("data3", groupId);
        }else if(!TextUtils.isEmpty(branchId) && !caller.startsWith("web_")){
            values.put("data2", 5);
            values.put("data3", branchId);
        }
    }
}

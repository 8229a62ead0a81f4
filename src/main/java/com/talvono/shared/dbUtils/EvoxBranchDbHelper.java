/*
 * Stores branch records and a per-account branch sync etag as rows of one content provider table,
 * told apart by a data_type string and scoped by the account's ou_id and user_id. A branch_data
 * row holds the branch id in data1, name in data2, extension in data3, main line in data4, an HQ
 * flag in data5, an etag in data6 and a deleted flag in data7; the branch_sync row uses only
 * data6. Instance methods reach the provider through the Context given at construction, while the
 * static lookups take a Context per call. insertBranchOp and updateBranchOp only build operations,
 * which applyBatch runs together, and getBranchRowId supplies the row id string updateBranchOp
 * parses. The single-branch lookups skip rows whose data7 is "1", but getAllBranches returns them
 * with deleted set.
 */
package com.talvono.shared.dbUtils;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.talvono.database.DbConstant;
import com.talvono.database.model.account.EvoxAccount;
import com.talvono.database.model.branch.EvoxBranchData;
import com.talvono.logutil.D2Log;
import com.talvono.restful.model.branch.BranchItem;
import com.talvono.shared.model.BranchInfo;

import java.util.ArrayList;
import java.util.Arrays;

public class EvoxBranchDbHelper {
    private static final String TAG = "EvoxBranchDbHelper";
    /**
     * Used by every instance method to get a ContentResolver; getAllBranches reads it directly
     * instead of through getContext.
     */
    private Context mContext;

    public EvoxBranchDbHelper(Context mContext) {
        this.mContext = mContext;
    }

    private Context getContext() {
        return mContext;
    }

    /**
     * Upserts one branch_data row and returns its _id, either the existing row's or the new row's.
     * The row is found by data_type, ou_id, user_id and data1 equal to branch_id, plus the
     * branch_id column only when the account has a non-empty branchId and branchDbReady is set.
     */
    public long setBranch(EvoxAccount account, boolean hq, String branch_id, String name, String extension, String main_line) {
        long result_id = -1;
        // data5 is requested but never read below, so a change in hq alone does not cause an
        // existing row to be updated.
        String col_str[] = new String[]{
                "_id",
                "data3",
                "data2",
                "data4",
                "data5"    //hq, only true will be inserted
        };
        ArrayList<String> branch_condition_args = new ArrayList<String>(Arrays.asList(new String[]{
                "vnd.android.cursor.item/branch_data",
                account.ouId,
                account.userId,
                branch_id}));
        String branch_condition = "data_type=? AND "
                + "ou_id=? AND "
                + "user_id =?  AND "
                + "data1 =?  ";
        // The clause and its argument are appended together and last, keeping each ? lined up with
        // its positional argument.
        if (!TextUtils.isEmpty(account.branchId) && account.branchDbReady) {
            branch_condition_args.add(account.branchId);
            branch_condition = branch_condition + " AND " + "branch_id =? ";

        }
        ContentValues values = new ContentValues();
        values.put("data1", branch_id);
        values.put("data2", name);
        values.put("data3", extension);
        values.put("data4", main_line);
        // When hq is false, data5 is not put at all: an insert leaves it unset, and an update
        // keeps any stored "true".
        if (hq) {
            values.put("data5", "true");
        }
        Cursor cursor = getContext().getContentResolver().query(
                EvoxBranchData.Data.CONTENT_URI,
                col_str, branch_condition,
                branch_condition_args.toArray(new String[branch_condition_args.size()]), null);
        String old_extension = "";
        String old_name = "";
        String old_main_line = "";
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // Only the first matching row is used if several match; result_id stays -1 when
                // none do.
                result_id = cursor.getLong(cursor.getColumnIndex("_id"));
                old_extension = cursor.getString(cursor.getColumnIndex("data3"));
                old_name = cursor.getString(cursor.getColumnIndex("data2"));
                old_main_line = cursor.getString(cursor.getColumnIndex("data4"));
            }
            cursor.close();
        }
        if (result_id > 0) {
            // Only non-empty incoming values that differ from the stored ones trigger a write; an
            // empty extension, name or main line never counts as a change. When an update does
            // run, the empty ones are left out, so it keeps their stored values.
            if ((!TextUtils.isEmpty(extension) && !TextUtils.equals(extension, old_extension))
                    || (!TextUtils.isEmpty(name) && !TextUtils.equals(name, old_name))
                    || (!TextUtils.isEmpty(main_line) && !TextUtils.equals(main_line, old_main_line))) {
                if (TextUtils.isEmpty(name)) {
                    values.remove("data2");
                }
                if (TextUtils.isEmpty(extension)) {
                    values.remove("data3");
                }
                if (TextUtils.isEmpty(main_line)) {
                    values.remove("data4");
                }
                // The update addresses the single found row by id with no selection, so it cannot
                // touch other rows.
                Uri update_uri = ContentUris.withAppendedId(EvoxBranchData.Data.CONTENT_URI, result_id);
                getContext().getContentResolver().update(update_uri.buildUpon().build(), values, null, null);
            }
            // The existing row id is returned whether or not an update ran.
            return result_id;
        } else {
            // The insert writes the same key columns the query matched on, so a later call with
            // the same account and branch_id finds this row and takes the update path.
            values.put("data_type", "vnd.android.cursor.item/branch_data");
            values.put("user_id", account.userId);
            values.put("ou_id", account.ouId);
            if (!TextUtils.isEmpty(account.branchId) && account.branchDbReady) {
                values.put("branch_id", account.branchId);
            }
            Uri uri = getContext().getContentResolver().insert(EvoxBranchData.Data.CONTENT_URI, values);
            // The new id is read from the last segment of the returned URI, e.g. a URI ending in
            // /42 yields 42.
            return Long.valueOf(uri.getLastPathSegment());
        }
    }

    /**
     * Builds, but does not run, an insert of a full branch_data row from a server item; the result
     * is meant for applyBatch.
     */
    public ContentProviderOperation insertBranchOp(
            EvoxAccount account, BranchItem item) {
        ContentProviderOperation.Builder builder;
        {
            builder = ContentProviderOperation.newInsert(EvoxBranchData.Data.CONTENT_URI)
                    .withValue("ou_id", account.ouId)
                    .withValue("user_id", account.userId)
                    .withValue("data_type", "vnd.android.cursor.item/branch_data")
                    .withValue("data1", item.id)
                    .withValue("data2", item.display_name)
                    .withValue("data3", item.branch_code)
                    .withValue("data4", item.main_line)
                    .withValue("data5", item.hq)
                    .withValue("data6", item.etag);
            // Unlike setBranch, this adds branch_id whenever account.branchId is non-empty,
            // without checking branchDbReady.
            if (!TextUtils.isEmpty(account.branchId)) {
                builder = builder.withValue("branch_id", account.branchId);
            }
            // deleted branches are flagged in data7
            if (!TextUtils.isEmpty(item.deleted) && !item.deleted.equals("0")) {
                // Any non-empty value other than "0" counts as deleted, e.g. "1" or "true";
                // otherwise data7 is left unset, which the lookups' data7 IS NOT "1" still accept.
                builder = builder.withValue("data7", "1");
            }
        }
        return builder.build();
    }

    /**
     * branch_raw_id must parse as a long; an empty string, as getBranchRowId returns when nothing
     * is found, makes Long.parseLong throw NumberFormatException.
     */
    public ContentProviderOperation updateBranchOp(String branch_raw_id, BranchItem item) {
        D2Log.d(TAG, "updateBranchOp:" + branch_raw_id + " name:" + item.display_name + " branch_code:" + item.branch_code);


        // only update when the etag has changed
        String select_from_branch = "data6 !=? ";
        String[] select_args = new String[]{item.etag};

        // Every value here, including the deleted flag set below, is written only when the
        // selection matches, that is when the stored etag differs from item.etag.
        ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(
                ContentUris.withAppendedId(EvoxBranchData.Data.CONTENT_URI, Long.parseLong(branch_raw_id)).buildUpon().build())
                .withValue("data6", item.etag)
                .withValue("data2", item.display_name)
                .withValue("data3", item.branch_code)
                .withValue("data4", item.main_line)
                .withValue("data5", item.hq)
                .withSelection(select_from_branch, select_args);
        {
            // a branch that comes back undeleted has its deleted flag cleared
            if (!TextUtils.isEmpty(item.deleted) && !item.deleted.equals("0")) {
                builder = builder.withValue("data7", "1");
            } else {
                builder = builder.withValue("data7", "0");
            }
        }
        // Because of the etag selection, an item whose etag equals the stored one changes nothing
        // even if its deleted flag or name differ.
        return builder.build();
    }


    /**
     * Returns data6 of the first branch_sync row for the account, or "" when no such row or no
     * cursor exists.
     */
    public String getBranchSyncEtag(EvoxAccount account) {
        String res = "";
        String col_str[] = new String[]{
                "data6",
                "data_type",
                "ou_id",
                "data1",
                "user_id"
        };
        ArrayList<String> branch_condition_args = new ArrayList<String>(Arrays.asList(new String[]{
                "vnd.android.cursor.item/branch_sync",
                account.ouId,
                account.userId}));
        String branch_condition = "data_type=? AND "
                + "ou_id =? AND "
                + "user_id =? ";

        // The same branch_id scoping as setBranchSyncEtag, so the read and the write address the
        // same row.
        if (!TextUtils.isEmpty(account.branchId) && account.branchDbReady) {
            branch_condition_args.add(account.branchId);
            branch_condition = branch_condition + " AND " + "branch_id =? ";

        }
        Cursor cursor = getContext().getContentResolver().query(EvoxBranchData.Data.CONTENT_URI,
                col_str, branch_condition,
                branch_condition_args.toArray(new String[branch_condition_args.size()]), null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                res = cursor.getString(cursor.getColumnIndex("data6"));
                D2Log.d(TAG, "getBranchSyncEtag:" + res);
            }
            cursor.close();
        }
        return res;
    }


    /**
     * Upserts the single branch_sync row for the account and returns its _id; only data6 is
     * written on update.
     */
    public long setBranchSyncEtag(EvoxAccount account, String etag) {
        long result_id = -1;
        String col_str[] = new String[]{
                "_id",
        };
        ArrayList<String> branch_condition_args = new ArrayList<String>(Arrays.asList(new String[]{
                "vnd.android.cursor.item/branch_sync",
                account.ouId,
                account.userId}));
        String branch_condition = "data_type=? AND "
                + "ou_id=? AND "
                + "user_id =? ";
        if (!TextUtils.isEmpty(account.branchId) && account.branchDbReady) {
            branch_condition_args.add(account.branchId);
            branch_condition = branch_condition + " AND " + "branch_id =? ";

        }
        ContentValues values = new ContentValues();
        values.put("data6", etag);
        Cursor cursor = getContext().getContentResolver().query(
                EvoxBranchData.Data.CONTENT_URI,
                col_str, branch_condition,
                branch_condition_args.toArray(new String[branch_condition_args.size()]), null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                result_id = cursor.getLong(cursor.getColumnIndex("_id"));
            }
            cursor.close();
        }
        // An existing row gets just its etag replaced, found by id.
        if (result_id > 0) {
            Uri update_uri = ContentUris.withAppendedId(EvoxBranchData.Data.CONTENT_URI, result_id);
            getContext().getContentResolver().update(update_uri.buildUpon().build(), values, null, null);
            return result_id;
        } else {
            // The key columns are added only for a new row, so the next lookup with the same
            // account matches it.
            values.put("data_type", "vnd.android.cursor.item/branch_sync");
            values.put("user_id", account.userId);
            values.put("ou_id", account.ouId);
            if (!TextUtils.isEmpty(account.branchId) && account.branchDbReady) {
                values.put("branch_id", account.branchId);
            }
            Uri uri = getContext().getContentResolver().insert(EvoxBranchData.Data.CONTENT_URI, values);
            return Long.valueOf(uri.getLastPathSegment());
        }
    }

    /**
     * Returns the first non-deleted branch_data row whose extension equals the given one, or
     * contains it when partial_match is set; null when account is null, extension is empty or
     * nothing matches. With partial_match, "12" matches stored extensions such as "1203" and
     * "512".
     */
    public static BranchInfo getBranchInfoByExtension(Context context, EvoxAccount account, String extension, boolean partial_match, ArrayList<String> branch_ids) {
        BranchInfo branch_info = null;
        if (account != null && !TextUtils.isEmpty(extension)) {
            String select = "data_type=? AND "
                    + "data7 IS NOT ? AND "
                    + "ou_id=? AND "
                    + "user_id=? AND "
                    + "data3=?";
            String select_args[] = new String[]{
                    "vnd.android.cursor.item/branch_data",
                    "1",
                    account.ouId,
                    account.userId,
                    extension
            };
            if (partial_match && !TextUtils.isEmpty(extension)) {
                select = "data_type=? AND "
                        + "data7 IS NOT ? AND "
                        + "ou_id=? AND "
                        + "user_id=? AND "
                        + "data3 LIKE ?";

                select_args = new String[]{
                        "vnd.android.cursor.item/branch_data",
                        "1",
                        account.ouId,
                        account.userId,
                        "%" + extension + "%"
                };
            }

            // A null list leaves branch ids unrestricted; a non-null list adds an IN clause on the
            // data1 column built by DbConstant.generateQuery.
            if (branch_ids != null) {
                select = select + " AND " + EvoxBranchData.fullColName("data1")
                        + " IN ( " + DbConstant.generateQuery(branch_ids, true) + " )";
            }

            // Reads use EvoxBranchData.CONTENT_URI with EVOX_BRANCH_PROJECT, while the writers in
            // this class use EvoxBranchData.Data.CONTENT_URI.
            Cursor cursor = context.getContentResolver().query(EvoxBranchData.CONTENT_URI,
                    EvoxBranchData.EVOX_BRANCH_PROJECT,
                    select, select_args, null);
            if (cursor != null) {
                // No sort order is given, so which row is first when several match is left to the
                // provider.
                if (cursor.moveToFirst()) {
                    // This lookup fills id, name, extension, deleted, etag and raw_id, but not
                    // main_line or hq.
                    branch_info = new BranchInfo(cursor.getString(cursor.getColumnIndex("data1")));
                    branch_info.name = cursor.getString(cursor.getColumnIndex("data2"));
                    branch_info.extension = cursor.getString(cursor.getColumnIndex("data3"));
                    String deleted_status = cursor.getString(cursor.getColumnIndex("data7"));
                    if (!TextUtils.isEmpty(deleted_status) && deleted_status.equals("1")) {
                        branch_info.deleted = true;
                    }
                    branch_info.etag = cursor.getString(cursor.getColumnIndex("data6"));
                    branch_info.raw_id = cursor.getString(cursor.getColumnIndex("_id"));
                }
                cursor.close();
            }
        }
        return branch_info;
    }

    /**
     * Looks up the non-deleted branch_data row whose data1 equals branch_id, returning null when
     * none matches, and unlike the extension lookup also fills main_line and hq.
     */
    public static BranchInfo getBranchInfo(Context context, EvoxAccount account, String branch_id) {
        String select = "data_type=? AND "
                + "data7 IS NOT ? AND "
                + "ou_id=? AND "
                + "user_id=? AND "
                + "data1=? ";

        String select_args[] = new String[]{
                "vnd.android.cursor.item/branch_data",
                "1",
                account.ouId,
                account.userId,
                branch_id
        };
        BranchInfo branch_info = null;
        Cursor cursor = context.getContentResolver().query(EvoxBranchData.CONTENT_URI,
                EvoxBranchData.EVOX_BRANCH_PROJECT,
                select, select_args, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                branch_info = new BranchInfo(cursor.getString(cursor.getColumnIndex("data1")));
                branch_info.name = cursor.getString(cursor.getColumnIndex("data2"));
                branch_info.extension = cursor.getString(cursor.getColumnIndex("data3"));
                String deleted_status = cursor.getString(cursor.getColumnIndex("data7"));
                if (!TextUtils.isEmpty(deleted_status) && deleted_status.equals("1")) {
                    branch_info.deleted = true;
                }
                branch_info.etag = cursor.getString(cursor.getColumnIndex("data6"));
                branch_info.raw_id = cursor.getString(cursor.getColumnIndex("_id"));
                branch_info.main_line = cursor.getString(cursor.getColumnIndex("data4"));
                String hq = cursor.getString(cursor.getColumnIndex("data5"));
                // hq is true only for the exact string "true", which is what setBranch writes;
                // other values stored from item.hq read as false.
                if (!TextUtils.isEmpty(hq) && hq.equals("true")) {
                    branch_info.hq = true;
                }
            }
            cursor.close();
        }
        return branch_info;
    }

    /**
     * The selection matches data1 against branch_id, so this writes main_line into the branch_data
     * rows of that branch for the account. Returns the number of rows
     * updated, not an id.
     */
    public static int updateBranchMainLine(Context context, EvoxAccount account, String branch_id, String main_line) {
        D2Log.d(TAG, "updateBranchMainLine:" + branch_id);
        ContentValues v = new ContentValues();

        v.put("data4", main_line);
        ArrayList<String> branch_condition_args = new ArrayList<String>(Arrays.asList(new String[]{
                "vnd.android.cursor.item/branch_data",
                account.ouId,
                account.userId,
                branch_id}));
        String branch_condition = "data_type=? AND "
                + "ou_id=? AND "
                + "user_id =? AND "
                + "data1 =? ";

        // There is no branch_id column filter here, unlike setBranch, so matching rows under any
        // branch_id value for the account are updated, deleted rows included.
        int updated_id = context.getContentResolver().update(EvoxBranchData.Data.CONTENT_URI,
                v, branch_condition, branch_condition_args.toArray(new String[branch_condition_args.size()]));
        return updated_id;
    }

    /**
     * Returns the first non-deleted branch_data row for the account whose data5 is exactly "true",
     * or null when there is none.
     */
    public static BranchInfo getHQBranchInfo(Context context, EvoxAccount account) {
        String select = "data_type=? AND "
                + "data7 IS NOT ? AND "
                + "ou_id=? AND "
                + "user_id=? AND "
                + "data5=? ";

        String select_args[] = new String[]{
                "vnd.android.cursor.item/branch_data",
                "1",
                account.ouId,
                account.userId,
                "true"
        };
        BranchInfo branch_info = null;
        Cursor cursor = context.getContentResolver().query(EvoxBranchData.CONTENT_URI,
                EvoxBranchData.EVOX_BRANCH_PROJECT,
                select, select_args, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                branch_info = new BranchInfo(cursor.getString(cursor.getColumnIndex("data1")));
                branch_info.name = cursor.getString(cursor.getColumnIndex("data2"));
                branch_info.extension = cursor.getString(cursor.getColumnIndex("data3"));
                String deleted_status = cursor.getString(cursor.getColumnIndex("data7"));
                if (!TextUtils.isEmpty(deleted_status) && deleted_status.equals("1")) {
                    branch_info.deleted = true;
                }
                branch_info.etag = cursor.getString(cursor.getColumnIndex("data6"));
                branch_info.raw_id = cursor.getString(cursor.getColumnIndex("_id"));

                branch_info.main_line = cursor.getString(cursor.getColumnIndex("data4"));

                // Set directly because the selection already requires data5 to be "true".
                branch_info.hq = true;
            }

            cursor.close();
        }
        return branch_info;
    }

    /**
     * Matches only data1, data_type and ou_id, not user_id or branch_id, so it returns the first
     * matching row across users in that ou_id; "" means not found.
     */
    public String getBranchRowId(EvoxAccount account, String branch_id) {
        String row_id = "";
        String cols[] = new String[]{
                "_id"
        };

        Cursor cursor = getContext().getContentResolver().query(EvoxBranchData.CONTENT_URI,
                cols,
                "data1 =? AND "
                        + "data_type =? AND "
                        + "ou_id =?"
                ,
                new String[]{
                        branch_id,
                        "vnd.android.cursor.item/branch_data",
                        account.ouId
                }, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                row_id = cursor.getString(cursor.getColumnIndex("_id"));
            }
            cursor.close();
        }
        return row_id;
    }

    /**
     * Sends every operation to one provider authority. Any exception is swallowed and null is
     * returned, so callers must check for null and cannot tell which operation failed.
     */
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> ops) {
        try {
            return getContext().getContentResolver().applyBatch("com.talvono.gc.fairlady1.evox.providers", ops);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Lists every branch_data row for the account with a non-null data1, deleted ones included and
     * marked through deleted; the list is empty when nothing matches or the query returns no
     * cursor.
     */
    public ArrayList<BranchInfo> getAllBranches(EvoxAccount account) {
        ArrayList<BranchInfo> branches = new ArrayList<BranchInfo>();
        ArrayList<String> branch_condition_args = new ArrayList<>(Arrays.asList(new String[]{
                "vnd.android.cursor.item/branch_data",
                account.ouId,
                account.userId
        }));
        Cursor mCursor = mContext.getContentResolver().query(EvoxBranchData.CONTENT_URI,
                EvoxBranchData.EVOX_BRANCH_PROJECT,
                "data_type=? AND "
                        + "data1 IS NOT NULL AND "
                        + "ou_id=? AND "
                        + "user_id=? ",
                branch_condition_args.toArray(new String[branch_condition_args.size()]),
                null);
        if (mCursor != null) {
            if (mCursor.moveToFirst()) {
                do {
                    // Each row fills id, name, extension, deleted, etag and raw_id; main_line and
                    // hq are left at their defaults.
                    BranchInfo branch_info = new BranchInfo(mCursor.getString(mCursor.getColumnIndex(
                            "data1")));
                    branch_info.name = mCursor.getString(mCursor.getColumnIndex(
                            "data2"));
                    branch_info.extension = mCursor.getString(mCursor.getColumnIndex(
                            "data3"));
                    String deleted_status = mCursor.getString(mCursor.getColumnIndex(
                            "data7"));
                    if (!TextUtils.isEmpty(deleted_status) && deleted_status.equals("1")) {
                        branch_info.deleted = true;
                    }
                    branch_info.etag = mCursor.getString(mCursor.getColumnIndex("data6"));
                    branch_info.raw_id = mCursor.getString(mCursor.getColumnIndex("_id"));
                    branches.add(branch_info);
                } while (mCursor.moveToNext());
            }
            mCursor.close();
        }
        return branches;

    }
}

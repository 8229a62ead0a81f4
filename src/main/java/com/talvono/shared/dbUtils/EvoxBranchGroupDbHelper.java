/*
 * Reads and writes branch group rows, their member rows and two kinds of sync-etag rows, all kept
 * in one content-provider table and told apart by the data_type column. Group rows keep the name
 * in data1, the group id in data2, the extension in data3, the member count in data4, a deleted
 * flag in data8, the etag in data9 and a dirty flag in data10. Member rows keep the member's user
 * id in data1, the owning group id in data2 and the member id in data3. Instance methods build
 * ContentProviderOperations for applyBatch and manage etag and dirty values, while static methods
 * answer read queries and do single inserts. Deletion is soft: data8 = "1" hides a row from every
 * static read query.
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

import com.talvono.database.model.account.EvoxAccount;
import com.talvono.database.model.branch.EvoxBranchGroupData;
import com.talvono.logutil.D2Log;
import com.talvono.restful.model.abs.AbsGroup;
import com.talvono.restful.model.abs.AbsMember;
import com.talvono.shared.model.BranchGroupInfo;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Instance methods use the Context given to the constructor; static methods take a Context on each
 * call instead.
 */
public class EvoxBranchGroupDbHelper {
    /**
     * Log tag passed to D2Log by getBranchGroupSyncEtag.
     */
    private static final String TAG = "EvoxBranchGroupDbHelper";

    /**
     * Full column list that the static readers and getDirtyBranchGroups request, so any column
     * index they read by name is present in the cursor.
     */
    public static final String[] EVOX_BRANCH_GROUP_PROJECT = {
            "_id",
            "ou_id",
            "branch_id",
            "user_id",
            "data_type",
            "data1",
            "data2",
            "data3",
            "data4",
            "data5",
            "data6",
            "data7",
            "data8",
            "data9",
            "data10",
            "data11",
            "data12"
    };

    /**
     * Source of the ContentResolver used by every instance method; it is set once in the
     * constructor.
     */
    private Context mContext;

    public EvoxBranchGroupDbHelper(Context context) {
        mContext = context;
    }

    private Context getContext() {
        return mContext;
    }

    /**
     * Returns data9 of the first branch_group_sync row for the account's ou_id and user_id, or ""
     * when there is no such row or the cursor is null.
     */
    public String getBranchGroupSyncEtag(final EvoxAccount evoxAccount, final String branchId) {
        final String[] projection = {
                "data9",
                "data_type",
                "ou_id",
                "branch_id",
                "user_id"
        };
        String etag = "";
        // The trailing space lets the branch clause be appended straight onto this string.
        String selection = "data_type=?"
                + " AND ou_id =?"
                + " AND user_id =? ";
        ArrayList<String> arguments = new ArrayList<>(Arrays.asList(
                "vnd.android.cursor.item/branch_group_sync",
                evoxAccount.ouId,
                evoxAccount.userId));
        // The branch filter is added only when branchId is non-empty and the account's
        // branchDbReady flag is set. For example, branchId "7" with branchDbReady false leaves the
        // filter off, so any branch's sync row for this ou and user can match.
        if (!TextUtils.isEmpty(branchId) && evoxAccount.branchDbReady) {
            arguments.add(branchId);
            selection += " AND branch_id =? ";
        }
        final Cursor cursor = getContext().getContentResolver().query(
                EvoxBranchGroupData.Data.CONTENT_URI,
                projection,
                selection,
                arguments.toArray(new String[arguments.size()]),
                null);

        if(cursor != null) {
            // Only the first matching row is read; any further rows with the same keys are
            // ignored.
            if( cursor.moveToFirst() ) {
                etag = cursor.getString(cursor.getColumnIndex("data9"));
                D2Log.d(TAG, "getBranchGroupSyncEtag:" + etag);
            }
            cursor.close();
        }
        return etag;
    }

    /**
     * Upsert of the group sync etag: when the lookup finds a row, only data9 on that row is
     * updated; otherwise a new sync row is inserted. Either way the row id comes back.
     */
    public long setBranchGroupSyncEtag(final EvoxAccount evoxAccount, final String syncEtag, final String branchId) {
        final String[] projection = { "_id" };
        String selection = "data_type=?"
                + " AND ou_id=?"
                + " AND user_id =? ";
        ArrayList<String> arguments = new ArrayList<>(Arrays.asList(
                "vnd.android.cursor.item/branch_group_sync",
                evoxAccount.ouId,
                evoxAccount.userId));
        // The branch condition is the same as in getBranchGroupSyncEtag, so both methods address
        // the same row.
        if (!TextUtils.isEmpty(branchId) && evoxAccount.branchDbReady) {
            arguments.add(branchId);
            selection += " AND branch_id =? ";
        }

        final ContentValues values = new ContentValues();
        values.put("data9", syncEtag);

        // -1 stays as the "not found" marker when the cursor is null or empty, which sends control
        // to the insert path below.
        long rowId = -1;
        final Cursor cursor = getContext().getContentResolver().query(
                EvoxBranchGroupData.Data.CONTENT_URI,
                projection,
                selection,
                arguments.toArray(new String[arguments.size()]),
                null);
        if(cursor != null) {
            if( cursor.moveToFirst() ) {
                rowId = cursor.getLong(cursor.getColumnIndex("_id"));
            }
            cursor.close();
        }

        // The update targets the row by its id URI, so no selection is needed.
        if(rowId > 0) {
            getContext().getContentResolver().update(
                    ContentUris.withAppendedId(EvoxBranchGroupData.Data.CONTENT_URI, rowId).buildUpon().build(),
                    values,
                    null,
                    null);
            return rowId;
        }

        // The key columns are added only on the insert path; the update path above writes data9
        // alone.
        values.put("data_type", "vnd.android.cursor.item/branch_group_sync");
        values.put("user_id", evoxAccount.userId);
        values.put("ou_id", evoxAccount.ouId);
        // branch_id is stored only under the same condition used for the lookup, so a later lookup
        // with the same arguments finds this row.
        if (!TextUtils.isEmpty(branchId) && evoxAccount.branchDbReady) {
            values.put("branch_id", branchId);
        }
        final Uri insertedUri = getContext().getContentResolver().insert(
                EvoxBranchGroupData.Data.CONTENT_URI,
                values);
        // The new row id is read from the last path segment of the URI that insert returns.
        return Long.valueOf(insertedUri.getLastPathSegment());
    }

    /**
     * Returns the _id of the first group row whose data2 equals groupId within the account's
     * ou_id, as a string, or "" when none is found. user_id is not part of this match.
     */
    public String getBranchGroupRowId(final EvoxAccount evoxAccount, final String groupId) {
        final String[] projection = { "_id" };

        String rawId = "";
        final Cursor cursor = getContext().getContentResolver().query(
                EvoxBranchGroupData.CONTENT_URI,
                projection,
                "data2 =?"
                        + " AND data_type =?"
                        + " AND ou_id =?",
                new String[] {
                        groupId,
                        "vnd.android.cursor.item/branch_group_data",
                        evoxAccount.ouId
                },
                null);

        if(cursor != null) {
            if( cursor.moveToFirst() ) {
                rawId = cursor.getString(cursor.getColumnIndex("_id"));
            }
            cursor.close();
        }
        return rawId;
    }

    /**
     * Same lookup as getBranchGroupRowId, but for member rows keyed by member id in data3.
     */
    public String getMemberRowId(final EvoxAccount evoxAccount, final String memberId) {
        final String[] projection = { "_id" };

        String rawId = "";
        final Cursor cursor = getContext().getContentResolver().query(
                EvoxBranchGroupData.CONTENT_URI,
                projection,
                "data3 =?"
                        + " AND data_type =?"
                        + " AND ou_id =?",
                new String[] {
                        memberId,
                        "vnd.android.cursor.item/branch_group_member_data",
                        evoxAccount.ouId
                },
                null);

        if(cursor != null) {
            if( cursor.moveToFirst() ) {
                rawId = cursor.getString(cursor.getColumnIndex("_id"));
            }
            cursor.close();
        }
        return rawId;
    }

    /**
     * Runs all operations as one batch against the provider authority below. Callers get null
     * instead of an exception on failure, so they must check the result before indexing it.
     */
    public ContentProviderResult[] applyBatch(final ArrayList<ContentProviderOperation> cpoList) {
        ContentProviderResult[] results = null;
        try {
            results = getContext().getContentResolver().applyBatch(
                    "com.talvono.gc.fairlady1.evox.providers",
                    cpoList);
        } catch (Exception e) {
            // a failed batch is reported as null
        }

        return results;
    }

    /**
     * Builds, but does not run, an insert of a group row from a server group. A live group is
     * marked dirty (data10 = "1") and leaves data8 unset; a deleted group gets data8 = "1" and
     * data10 = "".
     */
    public ContentProviderOperation insertBranchGroupOp(final EvoxAccount evoxAccount, final AbsGroup group) {
        ContentProviderOperation.Builder builder =
                ContentProviderOperation.newInsert(EvoxBranchGroupData.Data.CONTENT_URI)
                        .withValue("ou_id", evoxAccount.ouId)
                        .withValue("user_id", evoxAccount.userId)
                        .withValue("data_type", "vnd.android.cursor.item/branch_group_data")
                        .withValue("branch_id", group.branch_id)
                        .withValue("data1", group.name)
                        .withValue("data2", group.group_id)
                        .withValue("data3", group.extension)
                        .withValue("data4", group.member_count)
                        .withValue("data9", group.etag);

        // A null, empty or "0" deleted value means live; any other value, such as "1", means
        // deleted.
        if (TextUtils.isEmpty(group.deleted) || group.deleted.equals("0")) {
            builder = builder.withValue("data10", "1");
        } else {
            builder = builder.withValue("data8", "1")
                    .withValue("data10", "");
        }

        return builder.build();
    }

    /**
     * Builds an update of an existing group row by its row id. rawId must parse as a long, so an
     * empty id from getBranchGroupRowId throws NumberFormatException here. branch_id and data2 are
     * left as they are.
     */
    public ContentProviderOperation updateBranchGroupOp(final String rawId, final AbsGroup group) {
        final String[] selection = new String[1];
        // The selection "data9 != ?" bound to the new etag makes the update apply only when the
        // stored etag differs. If the etag is unchanged, zero rows change, and under SQL rules a
        // row whose data9 is null does not match either.
        selection[0] = group.etag;
        ContentProviderOperation.Builder builder =
                ContentProviderOperation.newUpdate(
                        ContentUris.withAppendedId(EvoxBranchGroupData.Data.CONTENT_URI, Long.parseLong(rawId))
                                .buildUpon()
                                .build())
                        .withValue("data9", group.etag)
                        .withValue("data1", group.name)
                        .withValue("data3", group.extension)
                        .withValue("data4", group.member_count)
                        .withSelection("data9 !=? ",selection);

        // Unlike the insert, a live group writes data8 = "0" explicitly, which clears an earlier
        // deleted mark.
        if (TextUtils.isEmpty(group.deleted) || group.deleted.equals("0")) {
            builder = builder.withValue("data8", "0").withValue("data10", "1");
        } else {
            builder = builder.withValue("data8", "1")
                    .withValue("data10", "");
        }

        return builder.build();
    }

    /**
     * Builds a delete of every group, group-sync, member and member-sync row. The selection has no
     * ou_id or user_id condition, so it covers all accounts' rows of these four types.
     */
    public ContentProviderOperation removeAllBranchGroupOp() {
        final String[] selection = new String[4];
        selection[0] = "vnd.android.cursor.item/branch_group_data";
        selection[1] = "vnd.android.cursor.item/branch_group_sync";
        selection[2] = "vnd.android.cursor.item/branch_group_member_data";
        selection[3] = "vnd.android.cursor.item/branch_group_member_sync";

        return ContentProviderOperation.newDelete(EvoxBranchGroupData.Data.CONTENT_URI)
                .withSelection(
                        "data_type =? OR "
                        + "data_type =? OR "
                        + "data_type =? OR "
                        + "data_type =? ",
                        selection)
                .build();
    }

    /**
     * Returns the group rows whose data10 is "1" for the account, mapped to BranchGroupInfo, with
     * an optional branch filter on the same condition as the etag methods. Deleted groups are
     * included and carry deleted = true.
     */
    public ArrayList<BranchGroupInfo> getDirtyBranchGroups(final EvoxAccount evoxAccount, final String branchId) {
        final ArrayList<BranchGroupInfo> modifiedList = new ArrayList<>();
        ArrayList<String> arguments = new ArrayList<>(Arrays.asList(
                "vnd.android.cursor.item/branch_group_data",
                evoxAccount.ouId,
                evoxAccount.userId,
                "1"));
        String selection = "data_type=?"
                + " AND ou_id=?"
                + " AND user_id=?"
                + " AND data10=?";
        if (!TextUtils.isEmpty(branchId) && evoxAccount.branchDbReady) {
            arguments.add(branchId);
            selection += " AND branch_id =? ";
        }
        final Cursor cursor = mContext.getContentResolver().query(
                EvoxBranchGroupData.CONTENT_URI,
                EVOX_BRANCH_GROUP_PROJECT,
                selection,
                arguments.toArray(new String[arguments.size()]),
                null);

        if(cursor != null) {
            if( cursor.moveToFirst() ) {
                do {
                    final BranchGroupInfo room = new BranchGroupInfo(cursor.getString(cursor.getColumnIndex("data2")));
                    room.name = cursor.getString(cursor.getColumnIndex("data1"));
                    room.extension = cursor.getString(cursor.getColumnIndex("data3"));

                    // Only the exact string "1" sets deleted; null, "" and "0" leave the default.
                    final String defValue = cursor.getString(cursor.getColumnIndex("data8"));
                    if (!TextUtils.isEmpty(defValue) && defValue.equals("1")) {
                        room.deleted = true;
                    }
                    room.name = cursor.getString(cursor.getColumnIndex("data1"));
                    try {
                        // data4 is parsed as an int. A null or non-numeric value throws, and the
                        // catch turns it into 0, so "12" gives 12 and null gives 0.
                        room.member_count = Integer.parseInt(cursor.getString(cursor.getColumnIndex("data4")));
                    } catch (Exception e) {
                        room.member_count = 0;
                    }

                    room.etag = cursor.getString(cursor.getColumnIndex("data9"));
                    modifiedList.add(room);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        return modifiedList;
    }

    /**
     * Sets or clears the dirty flag (data10) on the group row matched by group id, ou_id and
     * user_id, whatever its branch. Returns the row id, or -1 when no row matched, in which case
     * nothing is written.
     */
    public long setBranchGroupDirty(final EvoxAccount evoxAccount, final String groupId, boolean dirty, final String branchId) {
        final String[] projection = { "_id" };
        // Clearing writes "" rather than null, which is enough to drop the row from
        // getDirtyBranchGroups, since that method selects data10 = "1".
        final String rawId = dirty ? "1" : "";
        final ContentValues values = new ContentValues();
        values.put("data10", rawId);

        long tempId = -1;
        final Cursor cursor = getContext().getContentResolver().query(
                EvoxBranchGroupData.Data.CONTENT_URI,
                projection,
                "data_type=?"
                + " AND data2=?"
                + " AND ou_id=?"
                + " AND user_id =? ",
                new String[]{
                        "vnd.android.cursor.item/branch_group_data",
                        groupId,
                        evoxAccount.ouId,
                        evoxAccount.userId
                },
                null);
        if(cursor != null) {
            if( cursor.moveToFirst() ) {
                tempId = cursor.getLong(cursor.getColumnIndex("_id"));
            }
            cursor.close();
        }

        // The update runs only when the lookup found a row id above 0.
        if(tempId > 0) {
            getContext().getContentResolver().update(
                    ContentUris.withAppendedId(EvoxBranchGroupData.Data.CONTENT_URI, tempId).buildUpon().build(),
                    values,
                    null,
                    null);
        }
        return tempId;
    }

    /**
     * Returns data9 of the first member-sync row for this group, ou_id and user_id, or "" when
     * none exists. The group id is matched in data2.
     */
    public String getBranchGroupMemberSyncEtag(final EvoxAccount evoxAccount, final String groupId, final String branchId) {
        final String[] projection = {
                "data9",
                "data_type",
                "ou_id",
                "branch_id",
                "user_id"
        };
        String etag = "";
        ArrayList<String> arguments = new ArrayList<>(Arrays.asList(
                "vnd.android.cursor.item/branch_group_member_sync",
                groupId,
                evoxAccount.ouId,
                evoxAccount.userId));
        final Cursor cursor = getContext().getContentResolver().query(
                EvoxBranchGroupData.Data.CONTENT_URI,
                projection,
                "data_type=?"
                        + " AND data2=?"
                        + " AND ou_id =?"
                        + " AND user_id =? ",
                        arguments.toArray(new String[arguments.size()]),
                null);

        if(cursor != null) {
            if( cursor.moveToFirst() ) {
                etag = cursor.getString(cursor.getColumnIndex("data9"));
            }
            cursor.close();
        }
        return etag;
    }

    /**
     * Upsert of a group's member-sync etag: it updates data9 on an existing row or inserts a new
     * row keyed by data_type, group id, ou_id and user_id, and returns the row id.
     */
    public long setBranchGroupMemberSyncEtag(final EvoxAccount evoxAccount, final String groupId, final String syncEtag) {
        final String[] projection = { "_id" };

        final ContentValues values = new ContentValues();
        values.put("data9", syncEtag);
        long rowId = -1;
        final Cursor cursor = getContext().getContentResolver().query(
                EvoxBranchGroupData.Data.CONTENT_URI,
                projection,
                "data_type=?"
                        + " AND data2=?"
                        + " AND ou_id=?"
                        + " AND user_id =? ",
                new String[]{
                        "vnd.android.cursor.item/branch_group_member_sync",
                        groupId,
                        evoxAccount.ouId,
                        evoxAccount.userId
                },
                null);
        if(cursor != null) {
            if( cursor.moveToFirst() ) {
                rowId = cursor.getLong(cursor.getColumnIndex("_id"));
            }
            cursor.close();
        }

        // As in setBranchGroupSyncEtag, a found row gets only data9 updated, and its id is
        // returned right away.
        if(rowId > 0) {
            getContext().getContentResolver().update(
                    ContentUris.withAppendedId(EvoxBranchGroupData.Data.CONTENT_URI, rowId).buildUpon().build(),
                    values,
                    null,
                    null);
            return rowId;
        }

        // The new row takes the same four keys the lookup above uses, so the next call finds it
        // instead of inserting again.
        values.put("data_type", "vnd.android.cursor.item/branch_group_member_sync");
        values.put("data2", groupId);
        values.put("user_id", evoxAccount.userId);
        values.put("ou_id", evoxAccount.ouId);

        // The row id returned is read from the last path segment of the URI that insert returns.
        final Uri insertedUri = getContext().getContentResolver().insert(
                EvoxBranchGroupData.Data.CONTENT_URI,
                values);
        return Long.valueOf(insertedUri.getLastPathSegment());
    }

    /**
     * Builds an insert of a member row under groupId. data8 is always written, "0" for live and
     * "1" for deleted, and the deleted rule matches the group operations.
     */
    public ContentProviderOperation insertMemberOp(final EvoxAccount evoxAccount, final String groupId, final AbsMember member) {
        ContentProviderOperation.Builder builder =
                ContentProviderOperation.newInsert(EvoxBranchGroupData.Data.CONTENT_URI)
                        .withValue("ou_id", evoxAccount.ouId)
                        .withValue("user_id", evoxAccount.userId)
                        .withValue("data_type", "vnd.android.cursor.item/branch_group_member_data")
                        .withValue("data2", groupId)
                        .withValue("data3", member.member_id)
                        .withValue("data1", member.user_id)
                        .withValue("data9", member.etag);

        if (TextUtils.isEmpty(member.deleted) || member.deleted.equals("0")) {
            builder = builder.withValue("data8", "0");
        } else {
            builder = builder.withValue("data8", "1");
        }

        return builder.build();
    }

    /**
     * Builds an update of a member row by row id. It has the same etag guard as
     * updateBranchGroupOp, so an update carrying the stored etag leaves the row untouched,
     * including its data8. data2 and data3 are not changed.
     */
    public ContentProviderOperation updateMemberOp(final String rawId, final AbsMember member) {
        final String[] selection = new String[1];
        selection[0] = member.etag;
        // rawId must parse as a long; the "" that getMemberRowId returns when nothing matches
        // throws NumberFormatException.
        ContentProviderOperation.Builder builder =
                ContentProviderOperation.newUpdate(
                        ContentUris.withAppendedId(EvoxBranchGroupData.Data.CONTENT_URI, Long.parseLong(rawId))
                                .buildUpon()
                                .build())
                        .withValue("data_type", "vnd.android.cursor.item/branch_group_member_data")
                        .withValue("data1", member.user_id)
                        .withValue("data9", member.etag)
                        .withSelection("data9 !=? ", selection);

        if (TextUtils.isEmpty(member.deleted) || member.deleted.equals("0")) {
            builder = builder.withValue("data8", "0");
        } else {
            builder = builder.withValue("data8", "1");
        }

        return builder.build();
    }

    /**
     * The member rows stay in the table; the later member operations can rewrite data8 on them.
     */
    public ContentProviderOperation deleteAllMemberOp(final EvoxAccount evoxAccount, final String groupId) {
        final String[] selection = new String[4];
        selection[0] = "vnd.android.cursor.item/branch_group_member_data";
        selection[1] = groupId;
        selection[2] = evoxAccount.ouId;
        selection[3] = evoxAccount.userId;

        // This marks as deleted (data8 = "1") every member row of groupId for this account's ou
        // and user.
        return ContentProviderOperation.newUpdate(EvoxBranchGroupData.Data.CONTENT_URI)
                .withValue("data8", "1")
                .withSelection("data_type=? AND data2=? AND ou_id=? AND user_id=? ", selection)
                .build();
    }

    /************************************************************************************************************************************
     **                                                       static methods  
     ************************************************************************************************************************************/
    public static ArrayList<String> getBranchGroupMembers(final Context context, final EvoxAccount evoxAccount, final String groupId) {
        // Returns the data1 values (member user ids) of the live member rows of groupId for the
        // account, in provider order, or an empty list when there are none.
        final ArrayList<String> members = new ArrayList<String>();
        final String[] projection = { "data1" };

        // "data8 IS NOT ?" bound to "1" keeps rows whose data8 is null as well as "0". A plain
        // "!=" would drop the null rows, such as members written by insertMember without a deleted
        // mark.
        final Cursor cursor = context.getContentResolver().query(
                EvoxBranchGroupData.Data.CONTENT_URI,
                projection,
                "data_type=?"
                        + " AND data2=?"
                        + " AND data8 IS NOT ?"
                        + " AND ou_id =?"
                        + " AND user_id =? ",
                new String[]{
                        "vnd.android.cursor.item/branch_group_member_data",
                        groupId,
                        "1",
                        evoxAccount.ouId,
                        evoxAccount.userId
                },
                null);

        if(cursor != null) {
            if( cursor.moveToFirst() ) {
                do {
                    members.add(cursor.getString(cursor.getColumnIndex("data1")));
                } while( cursor.moveToNext() );
            }
            cursor.close();
        }

        return members;
    }

    /**
     * Returns the live group row with this group id for the account, built into a BranchGroupInfo
     * with its row id and member list, or null when no row matches.
     */
    public static BranchGroupInfo getBranchGroupInfo(final Context context, final EvoxAccount evoxAccount, final String groupId) {
        BranchGroupInfo room = null;
        final Cursor cursor = context.getContentResolver().query(
                EvoxBranchGroupData.CONTENT_URI,
                EVOX_BRANCH_GROUP_PROJECT,
                "data_type=?"
                + " AND data8 IS NOT ?"
                        + " AND ou_id=?"
                        + " AND user_id=?"
                + " AND data2=? ",
                new String[]{
                        "vnd.android.cursor.item/branch_group_data",
                        "1",
                        evoxAccount.ouId,
                        evoxAccount.userId,
                        groupId
                },
                null);

        if(cursor != null) {
            if( cursor.moveToFirst() ) {
                room = new BranchGroupInfo(cursor.getString(cursor.getColumnIndex("data2")));
                room.name = cursor.getString(cursor.getColumnIndex("data1"));
                room.extension = cursor.getString(cursor.getColumnIndex("data3"));

                final String defValue = cursor.getString(cursor.getColumnIndex("data8"));
                if (!TextUtils.isEmpty(defValue) && defValue.equals("1")) {
                    room.deleted = true;
                }

                try {
                    room.member_count = Integer.parseInt(cursor.getString(cursor.getColumnIndex("data4")));
                } catch (Exception e) {
                    room.member_count = 0;
                }

                room.etag = cursor.getString(cursor.getColumnIndex("data9"));
                room.raw_id = cursor.getString(cursor.getColumnIndex("_id"));
                // The member list comes from a second query, run while this cursor is still open.
                room.memberUserIdList = getBranchGroupMembers(context, evoxAccount, groupId);
            }
            cursor.close();
        }

        return room;
    }

    /**
     * Finds a live group by extension, either exact or as a substring when fuzzy is true. It
     * returns null for a null account, an empty extension or no match, and otherwise reads only
     * the first row.
     */
    public static BranchGroupInfo getBranchGroupInfoByExtension(final Context context, final EvoxAccount evoxAccount,
                                                                final String extension, final boolean fuzzy, final String branchId) {
        BranchGroupInfo room = null;
        if (evoxAccount == null || TextUtils.isEmpty(extension)) {
            return null;
        }

        ArrayList<String> arguments = new ArrayList<>(Arrays.asList(
                "vnd.android.cursor.item/branch_group_data",
                "1",
                evoxAccount.ouId,
                evoxAccount.userId,
                extension));
        String selected = "data_type=?"
                + " AND data8 IS NOT ?"
                + " AND ou_id=?"
                + " AND user_id=?"
                + " AND data3=?";

        // The fuzzy form swaps both the selection and the arguments and wraps the extension in
        // '%', so "12" matches "3120". A '%' or '_' inside the extension also acts as a LIKE
        // wildcard.
        if (fuzzy && !TextUtils.isEmpty(extension)) {
            selected = "data_type=?"
                    + " AND data8 IS NOT ?"
                    + " AND ou_id=?"
                    + " AND user_id=?"
                    + " AND data3 LIKE ?";
            arguments = new ArrayList<>(Arrays.asList(
                    "vnd.android.cursor.item/branch_group_data",
                    "1",
                    evoxAccount.ouId,
                    evoxAccount.userId,
                    "%" + extension + "%"));
        }

        // Unlike the instance methods, this branch filter does not depend on branchDbReady; any
        // non-empty branchId restricts the match.
        if (!TextUtils.isEmpty(branchId)) {
            selected += " AND branch_id=? ";
            arguments.add(branchId);
        }

        final Cursor cursor = context.getContentResolver().query(
                EvoxBranchGroupData.CONTENT_URI,
                EVOX_BRANCH_GROUP_PROJECT,
                selected,
                arguments.toArray(new String[arguments.size()]),
                null);

        if(cursor != null) {
            if( cursor.moveToFirst() ) {
                room = new BranchGroupInfo(cursor.getString(cursor.getColumnIndex("data2")));
                room.name = cursor.getString(cursor.getColumnIndex("data1"));
                room.extension = cursor.getString(cursor.getColumnIndex("data3"));

                final String defValue = cursor.getString(cursor.getColumnIndex("data8"));
                if (!TextUtils.isEmpty(defValue) && defValue.equals("1")) {
                    room.deleted = true;
                }

                try {
                    room.member_count = Integer.parseInt(cursor.getString(cursor.getColumnIndex("data4")));
                } catch (Exception e) {
                    room.member_count = 0;
                }

                room.etag = cursor.getString(cursor.getColumnIndex("data9"));
                room.raw_id = cursor.getString(cursor.getColumnIndex("_id"));
                room.branch_id = cursor.getString(cursor.getColumnIndex("branch_id"));
                // The members are looked up by the group id stored on room, not by the extension
                // that was searched.
                room.memberUserIdList = getBranchGroupMembers(context, evoxAccount, room.branch_group_id);
            }
            cursor.close();
        }

        return room;
    }

    /**
     * Returns the ids of groups that userId belongs to, keeping a group only when
     * getBranchGroupInfo finds a live row for it under this account.
     */
    public static ArrayList<String> getUserBelongsBranchGroups(final Context context, final EvoxAccount evoxAccount, final String userId) {
        final ArrayList<String> names = new ArrayList<>();

        // The member query filters on user id and data8 only, with no ou_id or user_id condition,
        // so membership rows from any account are read and then narrowed by the group lookup.
        final Cursor cursor = context.getContentResolver().query(
                EvoxBranchGroupData.CONTENT_URI,
                EVOX_BRANCH_GROUP_PROJECT,
                "data_type=?"
                        + " AND data8 IS NOT ?"
                        + " AND data1=?",
                new String[]{
                        "vnd.android.cursor.item/branch_group_member_data",
                        "1",
                        userId
                },
                null);

        if(cursor != null) {
            if( cursor.moveToFirst() ) {
                do {
                    String group_id = cursor.getString(cursor.getColumnIndex("data2"));
                    // Each membership row costs a group query plus a member query. Two member rows
                    // for the same group add its id twice, since the list is not de-duplicated.
                    BranchGroupInfo branchGroupInfo = getBranchGroupInfo(context, evoxAccount, group_id);
                    if (branchGroupInfo != null && !branchGroupInfo.deleted) {
                        names.add(group_id);
                    }
                } while( cursor.moveToNext() );
            }
            cursor.close();
        }

        return names;
    }

    /**
     * True when a live member row links userId (or, when userId is empty, the account's own user)
     * to group_id for this account; false when there is no such row or the cursor is null.
     */
    public static boolean isUserInBranchGroup(final Context context, final EvoxAccount evoxAccount, final String userId, final String group_id) {
        final Cursor cursor = context.getContentResolver().query(
                EvoxBranchGroupData.CONTENT_URI,
                EVOX_BRANCH_GROUP_PROJECT,
                "data_type=?"
                        + " AND ou_id=?"
                        + " AND user_id=?"
                        + " AND data8 IS NOT ?"
                        + " AND data1=?"
                        + " AND data2=? ",
                new String[]{
                        "vnd.android.cursor.item/branch_group_member_data",
                        evoxAccount.ouId,
                        evoxAccount.userId,
                        "1",
                        TextUtils.isEmpty(userId)? evoxAccount.userId: userId,
                        group_id
                },
                null);

        // moveToFirst returns whether the cursor has any row, which is enough to decide
        // membership.
        if(cursor != null) {
            boolean result = cursor.moveToFirst();
            cursor.close();
            return result;
        }

        return false;
    }

    /**
     * Inserts a group row right away through the resolver, with the same columns and live/deleted
     * handling as insertBranchGroupOp.
     */
    public static void insertBranchGroup(
            final Context context,
            final EvoxAccount evoxAccount,
            final AbsGroup group) {
        final ContentValues values = new ContentValues();
        values.put("ou_id", evoxAccount.ouId);
        values.put("user_id", evoxAccount.userId);
        values.put("data_type", "vnd.android.cursor.item/branch_group_data");
        values.put("branch_id", group.branch_id);
        values.put("data1", group.name);
        values.put("data2", group.group_id);
        values.put("data3", group.extension);
        values.put("data4", group.member_count);
        values.put("data9", group.etag);

        if (TextUtils.isEmpty(group.deleted) || group.deleted.equals("0")) {
            values.put("data10", "1");
        } else {
            values.put("data8", "1");
            values.put("data10", "");
        }
        context.getContentResolver().insert(EvoxBranchGroupData.Data.CONTENT_URI, values);
    }

    /**
     * Inserts a member row right away under destId, which is stored in data2 as the group id.
     */
    public static void insertMember(
            final Context context,
            final EvoxAccount evoxAccount,
            final String destId,
            final AbsMember member) {
        final ContentValues values = new ContentValues();
        values.put("ou_id", evoxAccount.ouId);
        values.put("user_id", evoxAccount.userId);
        values.put("data_type", "vnd.android.cursor.item/branch_group_member_data");
        values.put("data2", destId);
        values.put("data3", member.member_id);
        values.put("data1", member.user_id);
        values.put("data9", member.etag);

        // A live member gets no data8 value at all, so it stays null. The "IS NOT" filters in the
        // static readers still count it as live.
        if (!TextUtils.isEmpty(member.deleted) && !member.deleted.equals("0")) {
            values.put("data8", "1");
        }
        context.getContentResolver().insert(EvoxBranchGroupData.Data.CONTENT_URI, values);
    }

}

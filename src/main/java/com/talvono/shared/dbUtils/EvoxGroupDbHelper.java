/*
 * Stores and reads groups, group members and sync etags for an account through a content provider.
 * Each row type is told apart by its data_type value, and the generic data1..data10 columns hold
 * values that depend on that type. Instance methods support syncing: they keep one etag row per
 * account (and per group for members), turn server AbsGroup and AbsMember models into insert or
 * update batch operations, run the batch, and set dirty flags that getDirtyGroups reads back.
 * Static lookups turn matching rows into GroupInfo objects or id lists. Almost every query is
 * scoped by the account's ou_id and user_id, and some also by branch_id.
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
import com.talvono.database.model.group.EvoxGroupData;
import com.talvono.restful.model.abs.AbsGroup;
import com.talvono.restful.model.abs.AbsMember;
import com.talvono.shared.model.GroupInfo;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Column layout as written and read here. Group rows: data1 name, data2 group id, data3 extension,
 * data4 member count, data5/6/7 ring, hunt and call-pickup values, data8 deleted flag, data9 etag,
 * data10 dirty flag. Member rows: data1 member user id, data2 group id, data3 member id, data8
 * deleted flag, data9 etag. Sync rows: data9 etag, with data2 holding the group id for member-sync
 * rows.
 */
public class EvoxGroupDbHelper {
    private static final String TAG = EvoxGroupDbHelper.class.getSimpleName();

    /**
     * Context whose ContentResolver the instance methods use; the static methods take their own
     * Context instead.
     */
    private Context mContext;

    public EvoxGroupDbHelper(Context context) {
        mContext = context;
    }

    private Context getContext() {
        return mContext;
    }

    /**
     * Returns the stored group-list etag for the account, or "" when no sync row matches. It
     * returns null if the row exists but its data9 is NULL.
     */
    public String getGroupSyncEtag(EvoxAccount anAccount, String branchId) {
        String etag = "";
        String[] projection = {
                "data9",
                "data_type",
                "ou_id",
                "branch_id",
                "user_id"
        };
        String whereClause = "data_type"
                + "=? AND " + "ou_id"
                + " =? AND " + "user_id"
                + " =? ";
        ArrayList<String> argList = new ArrayList<String>(Arrays.asList(
                "vnd.android.cursor.item/group_sync",
                anAccount.ouId,
                anAccount.userId
        ));
        // The branch filter is added only when a branch is given and the account's branch data is
        // ready. setGroupSyncEtag uses the same rule for both lookup and insert, so a value it
        // saves is found here with the same arguments.
        if (!TextUtils.isEmpty(branchId) && anAccount.branchDbReady) {
            whereClause += " AND " + "branch_id" + " =? ";
            argList.add( branchId );
        }

        String[] selectionArgs = new String[argList.size()];
        argList.toArray(selectionArgs);

        Cursor cursor = getContext().getContentResolver().query(EvoxGroupData.Data.CONTENT_URI,
                projection, whereClause, selectionArgs, null);
        if (cursor != null) {
            // Only the first matching row is read; any further matches are ignored.
            if (cursor.moveToFirst()) {
                etag = cursor.getString(cursor.getColumnIndex("data9"));
            }
            cursor.close();
        }
        return etag;
    }

    /**
     * Upsert of the group sync etag. It looks for an existing sync row using the same filter as
     * getGroupSyncEtag, updates data9 by row id if one is found, and otherwise inserts a new sync
     * row. It returns the row id either way.
     */
    public long setGroupSyncEtag(EvoxAccount anAccount, String etag, String branchId) {
        long rowId = -1L;
        String[] projection = {
                "_id"
        };

        String whereClause = "data_type"
                + "=? AND " + "ou_id"
                + "=? AND " + "user_id"
                + " =? ";
        ArrayList<String> argList = new ArrayList<String>(Arrays.asList(
                "vnd.android.cursor.item/group_sync",
                anAccount.ouId,
                anAccount.userId
        ));
        if (!TextUtils.isEmpty(branchId) && anAccount.branchDbReady) {
            whereClause += " AND " + "branch_id" + " =? ";
            argList.add( branchId );
        }
        String[] selectionArgs = new String[argList.size()];
        argList.toArray(selectionArgs);

        // The same ContentValues serves both paths; the insert path adds the key columns to it
        // before inserting.
        ContentValues values = new ContentValues();
        values.put("data9", etag);

        Cursor cursor = getContext().getContentResolver().query(EvoxGroupData.Data.CONTENT_URI,
                projection, whereClause, selectionArgs, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                rowId = cursor.getLong(cursor.getColumnIndex("_id"));
            }
            cursor.close();
        }

        // Row ids from the provider start at 1, so -1 (no row found) and 0 both take the insert
        // path.
        if (rowId > 0) {
            Uri uri = ContentUris.withAppendedId(EvoxGroupData.Data.CONTENT_URI, rowId);
            // The update targets the single row through its id-appended Uri, so no selection is
            // needed.
            getContext().getContentResolver().update(uri.buildUpon().build(), values,
                    null, null);
        } else {
            values.put("data_type", "vnd.android.cursor.item/group_sync");
            values.put("user_id", anAccount.userId);
            values.put("ou_id", anAccount.ouId);
            // branch_id is stored under the same condition that adds it to the lookup filter
            // above, which keeps the next lookup matching this row.
            if (!TextUtils.isEmpty(branchId) && anAccount.branchDbReady) {
                values.put("branch_id", branchId);
            }
            Uri result = getContext().getContentResolver().insert(EvoxGroupData.Data.CONTENT_URI, values);
            // The new id is read from the Uri that insert returns: a Uri ending in /42 gives 42. A
            // null result Uri would throw here.
            rowId = Long.valueOf(result.getLastPathSegment());
        }

        return rowId;
    }

    /**
     * Finds the provider _id of a group row by server group id (data2) within the account's ou. It
     * does not filter on user_id, and returns "" when nothing matches.
     */
    public String getGroupRowId(EvoxAccount anAccount, String groupId) {
        String rowId = "";
        String[] projection = {
                "_id"
        };
        String whereClause = "data2" + " =? AND "
                + "data_type" + " =? AND "
                + "ou_id" + " =?";
        String args[] = {groupId, "vnd.android.cursor.item/group_data", anAccount.ouId};

        Cursor cursor = getContext().getContentResolver().query(EvoxGroupData.CONTENT_URI,
                projection, whereClause, args, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                rowId = cursor.getString(cursor.getColumnIndex("_id"));
            }
            cursor.close();
        }
        return rowId;
    }

    /**
     * Same as getGroupRowId, but for member rows keyed by member id in data3. Returns "" when
     * nothing matches.
     */
    public String getMemberRowId(EvoxAccount anAccount, String memberId) {
        String rowId = "";
        String[] projection = {
                "_id"
        };
        String whereClause = "data3" + " =? AND "
                + "data_type" + " =? AND "
                + "ou_id" + " =?";
        String args[] = {memberId, "vnd.android.cursor.item/group_member_data",
                anAccount.ouId};

        Cursor cursor = getContext().getContentResolver().query(EvoxGroupData.CONTENT_URI,
                projection, whereClause, args, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                rowId = cursor.getString(cursor.getColumnIndex("_id"));
            }
            cursor.close();
        }
        return rowId;
    }

    /**
     * Runs the given operations as one provider batch. Any exception is caught, and null is
     * returned in that case, so callers must handle a null result.
     */
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> insertOps) {
        ContentProviderResult[] res = null;
        try {
            // Passed as the provider authority string for this batch.
            res = getContext().getContentResolver().applyBatch("com.talvono.gc.fairlady1.evox.providers", insertOps);
        } catch (Exception e) {
        }
        return res;
    }

    /**
     * Builds an insert for a new group row from the server model. It copies every group field into
     * its column and sets ou_id, user_id and the group data_type.
     */
    public ContentProviderOperation insertGroupOp(EvoxAccount anAccount, AbsGroup group) {
        ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(EvoxGroupData.Data.CONTENT_URI)
                .withValue("ou_id", anAccount.ouId)
                .withValue("user_id", anAccount.userId)
                .withValue("data_type", "vnd.android.cursor.item/group_data")
                .withValue("branch_id", group.branch_id)
                .withValue("data1", group.name)
                .withValue("data3", group.extension)
                .withValue("data4", group.member_count)
                .withValue("data2", group.group_id)
                .withValue("data5", group.group_ring)
                .withValue("data6", group.group_hunt)
                .withValue("data7", group.group_call_pickup)
                .withValue("data9", group.etag);

        // A deleted value counts as deleted unless it is null, empty or "0". For example, "1" or
        // "true" stores data8="1" with the dirty flag cleared, while "0" leaves data8 unset and
        // marks the row dirty with data10="1".
        if (!TextUtils.isEmpty(group.deleted) && !group.deleted.equals("0")) {
            builder.withValue("data8", "1")
                    .withValue("data10", "");
        } else
            builder.withValue("data10", "1");

        return builder.build();
    }

    /**
     * Builds an update for an existing group row, addressed by its provider id. rowId must be a
     * numeric string, because Long.parseLong throws on "" (the value getGroupRowId returns when
     * nothing matches).
     */
    public ContentProviderOperation updateGroupOp(String rowId, AbsGroup group) {
        // The selection makes the update match only when the stored etag differs from the incoming
        // one. A group whose etag is unchanged keeps its row as it is, including its dirty flag.
        String whereClause = "data9" + " !=? ";
        String[] selectionArgs = {group.etag};

        ContentProviderOperation.Builder builder = ContentProviderOperation
                .newUpdate(ContentUris.withAppendedId(EvoxGroupData.Data.CONTENT_URI,
                        Long.parseLong(rowId)).buildUpon()
                        .build())
                .withValue("data9", group.etag)
                .withValue("data1", group.name)
                .withValue("data3", group.extension)
                .withValue("data4", group.member_count)
                .withValue("data5", group.group_ring)
                .withValue("data6", group.group_hunt)
                .withValue("data7", group.group_call_pickup)
                .withSelection(whereClause, selectionArgs);

        // Unlike the insert, the update writes data8="0" for live groups, so a group that was
        // deleted before and is now restored is cleared.
        if (!TextUtils.isEmpty(group.deleted) && !group.deleted.equals("0")) {
            builder.withValue("data8", "1")
                    .withValue("data10", "");
        } else
            builder.withValue("data8", "0")
                    .withValue("data10", "1");

        return builder.build();
    }

    /**
     * Collects the account's groups whose dirty flag (data10) is exactly "1", optionally within a
     * branch. It fills name, extension, deleted, member count, ring, hunt, pickup and etag.
     * raw_id, branch_id and the member list are left unset.
     */
    public ArrayList<GroupInfo> getDirtyGroups(EvoxAccount anAccount, String branchId) {
        ArrayList<GroupInfo> groups = new ArrayList<GroupInfo>();

        String selection = "data_type"
                + "=? AND " + "ou_id"
                + "=? AND " + "user_id"
                + "=? AND " + "data10"
                + "=?";
        ArrayList<String> argList = new ArrayList<String>(Arrays.asList(
                "vnd.android.cursor.item/group_data",
                anAccount.ouId,
                anAccount.userId,
                "1"
        ));
        // The branch filter uses the same condition as the sync-etag methods.
        if (!TextUtils.isEmpty(branchId) && anAccount.branchDbReady) {
            selection += " AND " + "branch_id" + " =? ";
            argList.add( branchId );
        }
        String[] selectionArgs = new String[argList.size()];
        argList.toArray(selectionArgs);

        Cursor cursor = mContext.getContentResolver().query(EvoxGroupData.CONTENT_URI,
                EvoxGroupData.EVOX_GROUP_PROJECT, selection, selectionArgs, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    GroupInfo mGroupInfo = new GroupInfo(cursor.getString(cursor.getColumnIndex("data2")));
                    mGroupInfo.name = cursor.getString(cursor.getColumnIndex("data1"));
                    mGroupInfo.extension = cursor.getString(cursor.getColumnIndex("data3"));

                    String deleted = cursor.getString(cursor.getColumnIndex("data8"));
                    // Only a stored "1" sets deleted; NULL or any other value leaves the GroupInfo
                    // default.
                    if (!TextUtils.isEmpty(deleted) && deleted.equals("1"))
                        mGroupInfo.deleted = true;

                    mGroupInfo.name = cursor.getString(cursor.getColumnIndex("data1"));
                    // member_count falls back to 0 when data4 is NULL or not an integer, because
                    // Integer.parseInt throws on both.
                    try {
                        mGroupInfo.member_count = Integer.parseInt(cursor.getString(cursor.getColumnIndex("data4")));
                    } catch (Exception e) {
                        mGroupInfo.member_count = 0;
                    }
                    mGroupInfo.group_ring = cursor.getString(cursor.getColumnIndex("data5"));
                    mGroupInfo.group_hunt = cursor.getString(cursor.getColumnIndex("data6"));
                    mGroupInfo.group_call_pickup = cursor.getString(cursor.getColumnIndex("data7"));
                    mGroupInfo.etag = cursor.getString(cursor.getColumnIndex("data9"));

                    groups.add(mGroupInfo);
                } while (cursor.moveToNext());
            }

            cursor.close();
        }

        return groups;
    }

    /**
     * Sets or clears the dirty flag on one group row and returns its provider id, or -1 when no
     * group matches (nothing is written then). Clearing stores "" rather than "0"; either way
     * getDirtyGroups, which matches only "1", skips the row.
     */
    public long setGroupDirty(EvoxAccount anAccount, String groupId, boolean dirty, String branchId) {
        long result = -1L;
        String[] projection = {"_id"};
        String selection = "data_type" + "=? AND "
                + "data2" + "=? AND "
                + "ou_id" + "=? AND "
                + "user_id" + " =? ";
        String[] args = {"vnd.android.cursor.item/group_data", groupId, anAccount.ouId, anAccount.userId};
        String flag = dirty ? "1" : "";
        ContentValues values = new ContentValues();
        values.put("data10", flag);

        Cursor cursor = getContext().getContentResolver().query(EvoxGroupData.Data.CONTENT_URI,
                projection, selection, args, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                result = cursor.getLong(cursor.getColumnIndex("_id"));
            }
            cursor.close();
        }

        // The update runs by row id, so only the first matching row is changed.
        if (result > 0) {
            Uri uri = ContentUris.withAppendedId(EvoxGroupData.Data.CONTENT_URI, result);
            mContext.getContentResolver().update(uri.buildUpon().build(), values, null, null);
        }

        return result;
    }

    /**
     * Returns the member-list etag stored for one group, keyed by group id in data2, or "" when
     * none exists. The branchId argument is not part of the selection.
     */
    public String getGroupMemberSyncEtag(EvoxAccount anAccount, String groupId, String branchId) {
        String etag = "";
        String[] projection = {
                "data9",
                "data_type",
                "ou_id",
                "branch_id",
                "user_id"
        };
        String selection = "data_type" + "=? AND "
                + "data2"+"=? AND "
                + "ou_id"+" =? AND "
                + "user_id"+" =? " ;
        ArrayList<String> argList = new ArrayList<String>(Arrays.asList(
                "vnd.android.cursor.item/group_member_sync",
                groupId,
                anAccount.ouId,
                anAccount.userId
        ));
        String[] selectionArgs = new String[argList.size()];
        argList.toArray(selectionArgs);

        Cursor cursor=getContext().getContentResolver().query(EvoxGroupData.Data.CONTENT_URI,
                projection, selection, selectionArgs, null);
        if(cursor!=null){
            if(cursor.moveToFirst()){
                etag=cursor.getString(cursor.getColumnIndex("data9"));
            }
            cursor.close();
        }
        return etag;
    }

    /**
     * Upsert of a group's member sync etag. It works like setGroupSyncEtag but is keyed by group
     * id and has no branch column.
     */
    public long setGroupMemberSyncEtag(EvoxAccount anAccount, String groupId, String etag) {
        long rowId = -1L;
        String[] projection = {
                "_id"
        };

        String selection = "data_type" + "=? AND "
                + "data2"+"=? AND "
                + "ou_id"+"=? AND "
                + "user_id"+" =? " ;
        ArrayList<String> argList = new ArrayList<String>(Arrays.asList(
                "vnd.android.cursor.item/group_member_sync",
                groupId,
                anAccount.ouId,
                anAccount.userId
        ));
        String[] selectionArgs = new String[argList.size()];
        argList.toArray(selectionArgs);

        ContentValues values = new ContentValues();
        values.put("data9", etag);

        Cursor cursor = getContext().getContentResolver().query(EvoxGroupData.Data.CONTENT_URI,
                projection, selection, selectionArgs, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                rowId = cursor.getLong(cursor.getColumnIndex("_id"));
            }
            cursor.close();
        }

        if (rowId > 0) {
            Uri uri = ContentUris.withAppendedId(EvoxGroupData.Data.CONTENT_URI, rowId);
            getContext().getContentResolver().update(uri.buildUpon().build(), values,
                    null, null);
        } else {
            // The inserted row carries the same four key values the lookup matches on, so the next
            // call finds it and updates it instead of inserting again.
            values.put("data_type", "vnd.android.cursor.item/group_member_sync");
            values.put("data2", groupId);
            values.put("user_id", anAccount.userId);
            values.put("ou_id", anAccount.ouId);

            Uri result = getContext().getContentResolver().insert(EvoxGroupData.Data.CONTENT_URI, values);
            rowId = Long.valueOf(result.getLastPathSegment());
        }

        return rowId;
    }

    /**
     * Builds an insert for a member row linking a member id and its user id to a group id. The
     * etag and the deleted flag are copied from the server model.
     */
    public ContentProviderOperation insertMemberOp(EvoxAccount anAccount, String groupId, AbsMember member, String branchId) {
        ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(EvoxGroupData.Data.CONTENT_URI)
                .withValue("ou_id", anAccount.ouId)
                .withValue("user_id", anAccount.userId)
                .withValue("data_type", "vnd.android.cursor.item/group_member_data")
                .withValue("data2", groupId)
                .withValue("data3", member.member_id)
                .withValue("data1", member.user_id)

                .withValue("data9", member.etag);

        // Same deleted rule as for groups: null, empty or "0" stores "0", anything else stores
        // "1". Member rows always get data8 set on insert.
        if (!TextUtils.isEmpty(member.deleted) && !member.deleted.equals("0")) {
            builder.withValue("data8", "1");
        } else
            builder.withValue("data8", "0");

        // branch_id is written only when a branch is given and the account's branch data is ready.
        if (!TextUtils.isEmpty(branchId) && anAccount.branchDbReady) {
            builder.withValue("branch_id", branchId);
        }
        return builder.build();
    }

    /**
     * Builds an update for an existing member row by provider id. rowId must parse as a long. Like
     * updateGroupOp, it is guarded by an etag-differs selection, so a member whose etag is
     * unchanged is not rewritten.
     */
    public ContentProviderOperation updateMemberOp(EvoxAccount anAccount, String rowId, String groupId, AbsMember member, String branchId) {
        String whereClause = "data9" + " !=? ";
        String[] selectionArgs = {member.etag};

        ContentProviderOperation.Builder builder = ContentProviderOperation
                .newUpdate(ContentUris.withAppendedId(EvoxGroupData.Data.CONTENT_URI,
                        Long.parseLong(rowId)).buildUpon()
                        .build())
                .withValue("data_type", "vnd.android.cursor.item/group_member_data")
                .withValue("data1", member.user_id)
                .withValue("data9", member.etag)
                .withSelection(whereClause, selectionArgs);

        if (!TextUtils.isEmpty(member.deleted) && !member.deleted.equals("0")) {
            builder.withValue("data8", "1");
        } else
            builder.withValue("data8", "0");
        if (!TextUtils.isEmpty(branchId) && anAccount.branchDbReady)
            builder.withValue("branch_id", branchId);
        return builder.build();
    }

    /**
     * Returns the user ids (data1) of all non-deleted members of a group for this account. The
     * list is empty when the group has no members or the query returns no cursor.
     */
    public static ArrayList<String> getGroupMembers(Context context, EvoxAccount anAccount, String groupId) {
        ArrayList<String> memberList = new ArrayList<String>();
        String[] projection = {"data1"};
        // IS NOT ? with "1" matches rows whose data8 is NULL or any value other than "1", so
        // members with no stored deleted flag still count as present.
        String selection = "data_type" + "=? AND "
                + "data2" + "=? AND "
                + "data8" + " IS NOT ? AND "
                + "ou_id" + " =? AND "
                + "user_id" + " =? ";
        String[] selectionArgs = {"vnd.android.cursor.item/group_member_data", groupId,
            "1", anAccount.ouId, anAccount.userId};
        Cursor cursor = context.getContentResolver().query(EvoxGroupData.Data.CONTENT_URI,
                projection, selection, selectionArgs, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    String member_id = cursor.getString(cursor.getColumnIndex("data1"));
                    memberList.add(member_id);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return memberList;
    }

    /**
     * Loads one non-deleted group of the account by server group id, or returns null when none
     * matches. Unlike getDirtyGroups, it also fills raw_id and branch_id and the member user id
     * list.
     */
    public static GroupInfo getGroupInfo(Context context, EvoxAccount anAccount, String groupId) {
        GroupInfo mGroupInfo = null;
        String[] projection = EvoxGroupData.EVOX_GROUP_PROJECT;
        String selection = "data_type" + "=? AND "
                + "data8" + " IS NOT ? AND "
                + "ou_id" + "=? AND " + "user_id" + "=? AND " + "data2" + "=? ";
        String[] args = {"vnd.android.cursor.item/group_data", "1", anAccount.ouId, anAccount.userId, groupId};

        Cursor cursor = context.getContentResolver().query(EvoxGroupData.CONTENT_URI,
                projection, selection, args, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                mGroupInfo = new GroupInfo(cursor.getString(cursor.getColumnIndex("data2")));
                mGroupInfo.name = cursor.getString(cursor.getColumnIndex("data1"));
                mGroupInfo.extension = cursor.getString(cursor.getColumnIndex("data3"));

                String deleted = cursor.getString(cursor.getColumnIndex("data8"));
                if (!TextUtils.isEmpty(deleted) && deleted.equals("1"))
                    mGroupInfo.deleted = true;

                try {
                    mGroupInfo.member_count = Integer.parseInt(cursor.getString(cursor.getColumnIndex("data4")));
                } catch (Exception e) {
                    mGroupInfo.member_count = 0;
                }
                mGroupInfo.group_ring = cursor.getString(cursor.getColumnIndex("data5"));
                mGroupInfo.group_hunt = cursor.getString(cursor.getColumnIndex("data6"));
                mGroupInfo.group_call_pickup = cursor.getString(cursor.getColumnIndex("data7"));
                mGroupInfo.etag = cursor.getString(cursor.getColumnIndex("data9"));
                mGroupInfo.raw_id = cursor.getString(cursor.getColumnIndex("_id"));
                mGroupInfo.branch_id = cursor.getString(cursor.getColumnIndex("branch_id"));

                // The member list comes from a second query through getGroupMembers, done while
                // this cursor is still open.
                mGroupInfo.memberUserIdList = getGroupMembers(context, anAccount, groupId);
            }

            cursor.close();
        }
        return mGroupInfo;
    }

    /**
     * Finds a group by its full extension, built from the joined branch code and the group
     * extension. A null account or an empty extension returns null before any query runs. The
     * column names are qualified through fullColName because the query runs against the join Uri.
     */
    public static GroupInfo getGroupInfoByFullExtension(Context context, EvoxAccount anAccount, String extension, boolean fuzzy, ArrayList<String> branchIds) {
        GroupInfo mGroupInfo = null;
        if (anAccount == null || TextUtils.isEmpty(extension))
            return mGroupInfo;

        String selection = EvoxGroupData.fullColName("data_type") + "=? AND "
                + EvoxGroupData.fullColName("data8") + " IS NOT ? AND "
                + EvoxGroupData.fullColName("ou_id") + "=? AND "
                + EvoxGroupData.fullColName("user_id") + "=? ";
        ArrayList<String> argList = new ArrayList<String>(Arrays.asList(
                "vnd.android.cursor.item/group_data",
                "1",
                anAccount.ouId,
                anAccount.userId
        ));

        // Full extension is the branch code followed by the group extension
        if (fuzzy) {
            // Fuzzy mode is a substring match on the concatenation. For example, branch code "12"
            // and extension "300" give "12300", which matches input "230" as LIKE '%230%'; exact
            // mode needs the whole "12300".
            selection += " AND "
                    + "branch_table_branch_code || " + EvoxGroupData.fullColName("data3")
                    + " LIKE ?";
            argList.add( "%" + extension + "%" );
        } else {
            selection += " AND "
                    + "branch_table_branch_code || " + EvoxGroupData.fullColName("data3")
                    + "=? ";
            argList.add( extension );
        }
        // A non-null branchIds list limits the match to those branches. Its values go into the SQL
        // text through DbConstant.generateQuery rather than through selectionArgs, so the
        // placeholder count stays the same. A null list means no branch limit.
        if (branchIds != null) {
            selection += " AND " + EvoxGroupData.fullColName("branch_id")
                    + " IN ( "
                    + DbConstant.generateQuery(branchIds, true)
                    + " )";
        }
        String[] selectionArgs = new String[argList.size()];
        argList.toArray(selectionArgs);


        Cursor cursor = context.getContentResolver().query(EvoxGroupData.CONTENT_URI_JOIN_BRANCH,
                EvoxGroupData.EVOX_GROUP_JOIN_BRANCH_PROJECT, selection, selectionArgs, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // Only the first matching row is used, so a fuzzy input that matches several
                // groups returns whichever row the provider gives first.
                mGroupInfo = new GroupInfo(cursor.getString(cursor.getColumnIndex("data2")));
                mGroupInfo.name = cursor.getString(cursor.getColumnIndex("data1"));
                mGroupInfo.extension = cursor.getString(cursor.getColumnIndex("data3"));

                String deleted = cursor.getString(cursor.getColumnIndex("data8"));
                if (!TextUtils.isEmpty(deleted) && deleted.equals("1"))
                    mGroupInfo.deleted = true;

                try
                {
                    mGroupInfo.member_count = Integer.parseInt(cursor.getString(cursor.getColumnIndex("data4")));
                }
                catch(Exception e)
                {
                    mGroupInfo.member_count = 0;
                }
                mGroupInfo.group_ring = cursor.getString(cursor.getColumnIndex("data5"));
                mGroupInfo.group_hunt = cursor.getString(cursor.getColumnIndex("data6"));
                mGroupInfo.group_call_pickup = cursor.getString(cursor.getColumnIndex("data7"));
                mGroupInfo.etag = cursor.getString(cursor.getColumnIndex("data9"));
                mGroupInfo.raw_id = cursor.getString(cursor.getColumnIndex("_id"));
                mGroupInfo.branch_id = cursor.getString(cursor.getColumnIndex("branch_id"));

                // Members are looked up by the group id read from the row, because the caller
                // passed an extension and not an id.
                mGroupInfo.memberUserIdList = getGroupMembers(context, anAccount, mGroupInfo.group_id);

                // fullExtension is set only when the join projection actually returns the branch
                // code column; otherwise it stays unset.
                if (cursor.getColumnIndex("branch_table_branch_code") >= 0) {
                    mGroupInfo.fullExtension =
                            cursor.getString(cursor.getColumnIndex("branch_table_branch_code")) + mGroupInfo.extension;
                }
            }

            cursor.close();
        }
        return mGroupInfo;
    }

    /**
     * Looks up a group by its extension, optionally by substring match and limited to a branch.
     */
    public static GroupInfo getGroupInfoByExtension(Context context, EvoxAccount anAccount, String extension, boolean fuzzy, String branchId) {
        GroupInfo mGroupInfo = null;
        // A null account or an empty extension returns null without querying.
        if (anAccount == null || TextUtils.isEmpty(extension))
            return mGroupInfo;

        String selection = "data_type" + "=? AND "
                + "data8" + " IS NOT ? AND "
                + "ou_id" + "=? AND "
                + "user_id" + "=? AND ";
        // The argument order follows the placeholders: type, deleted, ou, user, then the extension
        // for the exact-match case.
        ArrayList<String> argList = new ArrayList<String>(Arrays.asList(
                "vnd.android.cursor.item/group_data",
                "1",
                anAccount.ouId,
                anAccount.userId,
                extension
        ));

        if (fuzzy && !TextUtils.isEmpty(extension)) {
            // For a fuzzy search the selection and the argument list are rebuilt without the plain
            // extension argument, so the %-wrapped value can be appended in the extension's place.
            // For example, "30" matches extensions "300" and "1305".
            selection = "data_type" + "=? AND "
                    + "data8" + " IS NOT ? AND "
                    + "ou_id" + "=? AND "
                    + "user_id" + "=? AND ";
            argList = new ArrayList<String>(Arrays.asList(
                    "vnd.android.cursor.item/group_data",
                    "1",
                    anAccount.ouId,
                    anAccount.userId
            ));
            selection += "data3" + " LIKE ?";
            argList.add( "%" + extension + "%" );
        } else
            selection += "data3" + "=?";

        // Unlike the sync methods, the branch filter here applies whenever branchId is non-empty,
        // whether or not the account's branch data is ready.
        if (!TextUtils.isEmpty(branchId)) {
            selection += " AND " + "branch_id" + "=? ";
            argList.add( branchId );
        }

        String[] selectionArgs = new String[argList.size()];
        argList.toArray(selectionArgs);

        Cursor cursor = context.getContentResolver().query(EvoxGroupData.CONTENT_URI,
                EvoxGroupData.EVOX_GROUP_PROJECT, selection, selectionArgs, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                mGroupInfo = new GroupInfo(cursor.getString(cursor.getColumnIndex("data2")));
                mGroupInfo.name = cursor.getString(cursor.getColumnIndex("data1"));
                mGroupInfo.extension = cursor.getString(cursor.getColumnIndex("data3"));

                String deleted = cursor.getString(cursor.getColumnIndex("data8"));
                if (!TextUtils.isEmpty(deleted) && deleted.equals("1"))
                    mGroupInfo.deleted = true;

                try
                {
                    mGroupInfo.member_count = Integer.parseInt(cursor.getString(cursor.getColumnIndex("data4")));
                }
                catch(Exception e)
                {
                    mGroupInfo.member_count = 0;
                }
                mGroupInfo.group_ring = cursor.getString(cursor.getColumnIndex("data5"));
                mGroupInfo.group_hunt = cursor.getString(cursor.getColumnIndex("data6"));
                mGroupInfo.group_call_pickup = cursor.getString(cursor.getColumnIndex("data7"));
                mGroupInfo.etag = cursor.getString(cursor.getColumnIndex("data9"));
                mGroupInfo.raw_id = cursor.getString(cursor.getColumnIndex("_id"));
                mGroupInfo.branch_id = cursor.getString(cursor.getColumnIndex("branch_id"));

                mGroupInfo.memberUserIdList = getGroupMembers(context, anAccount, mGroupInfo.group_id);
            }

            cursor.close();
        }
        return mGroupInfo;
    }

    /**
     * True when the account's own user id appears as a non-deleted member (data1) of the given
     * group. It is isUserIdInGroup with userId fixed to anAccount.userId.
     */
    public static boolean isUserInGroup(Context context, EvoxAccount anAccount, String groupId) {
        boolean exists = false;
        String[] projection = EvoxGroupData.EVOX_GROUP_PROJECT;
        String selection = "data_type" + "=? AND "
                + "ou_id" + "=? AND "
                + "user_id" + "=? AND "
                + "data8" + " IS NOT ? AND "
                + "data1" + "=? AND "
                + "data2" + "=? ";
        String[] selectionArgs = {"vnd.android.cursor.item/group_member_data", anAccount.ouId,
                anAccount.userId, "1", anAccount.userId, groupId};

        Cursor cursor = context.getContentResolver().query(EvoxGroupData.CONTENT_URI,
                projection, selection, selectionArgs, null);
        if (cursor != null) {
            // Only whether a row exists matters; a null cursor counts as not a member.
            exists = cursor.moveToFirst();
            cursor.close();
        }
        return exists;
    }

    /**
     * True when the given user id has a non-deleted member row in the group, among rows scoped to
     * this account's ou and user.
     */
    public static boolean isUserIdInGroup(Context context, EvoxAccount anAccount, String userId, String groupId) {
        boolean exists = false;
        String[] projection = EvoxGroupData.EVOX_GROUP_PROJECT;
        String selection = "data_type" + "=? AND "
                + "ou_id" + "=? AND "
                + "user_id" + "=? AND "
                + "data8" + " IS NOT ? AND "
                + "data1" + "=? AND "
                + "data2" + "=? ";
        String[] selectionArgs = {"vnd.android.cursor.item/group_member_data", anAccount.ouId,
                anAccount.userId, "1", userId, groupId};

        Cursor cursor = context.getContentResolver().query(EvoxGroupData.CONTENT_URI,
                projection, selection, selectionArgs, null);
        if (cursor != null) {
            exists = cursor.moveToFirst();
            cursor.close();
        }
        return exists;
    }

    /**
     * True when none of the ou's rows has a NULL branch_id, which includes an ou with no rows at
     * all. It returns false when the query yields no cursor. Rows of every data_type are checked.
     */
    public boolean isGroupDataSupportBranch(EvoxAccount anAccount) {
        boolean isSupport = false;
        String[] projection = {
                "branch_id"
        };
        String selection = "ou_id" + " =? AND "
                + "branch_id" + " IS NULL ";
        String[] selectionArgs = {anAccount.ouId};

        Cursor cursor = getContext().getContentResolver().query(EvoxGroupData.Data.CONTENT_URI,
                projection, selection, selectionArgs, null);
        if (cursor != null) {
            isSupport = !cursor.moveToFirst();
            cursor.close();
        }

        return isSupport;
    }

    /**
     * Sets branch_id on every row of the ou that has none yet and returns the number of rows
     * updated. Once this has run, isGroupDataSupportBranch returns true for that ou.
     */
    public int setGroupDataBranchId(EvoxAccount anAccount, String branchId) {
        String where = "ou_id" + "=? AND "
                + "branch_id" + " IS NULL ";
        String[] selectionArgs = {anAccount.ouId};
        ContentValues values = new ContentValues();
        values.put("branch_id", branchId);
        return getContext().getContentResolver().update(EvoxGroupData.Data.CONTENT_URI, values,
                where, selectionArgs);
    }

    /**
     * Lists the ids of groups in which the given user id has a non-deleted member row. The member
     * query has no ou_id or user_id filter. Each candidate group is checked through getGroupInfo,
     * which applies the account scope and drops deleted or missing groups.
     */
    public static ArrayList<String> getUserBelongsGroups(Context context, EvoxAccount anAccount, String userId) {
        ArrayList<String> groups = new ArrayList<String>();

        String selection = "data_type" + "=? AND "
                + "data8" + " IS NOT ? AND "
                + "data1" + "=?";
        String[] args = {"vnd.android.cursor.item/group_member_data", "1", userId};

        Cursor cursor = context.getContentResolver().query(EvoxGroupData.CONTENT_URI,
                EvoxGroupData.EVOX_GROUP_PROJECT, selection, args, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    String groupId = cursor.getString(cursor.getColumnIndex("data2"));
                    // This runs one group query plus one member query for every member row found.
                    // A group id that appears in several member rows is added once for each row.
                    GroupInfo groupInfo = getGroupInfo(context, anAccount, groupId);
                    if (groupInfo != null && !groupInfo.deleted)
                        groups.add(groupId);
                    else
                        continue;

                } while (cursor.moveToNext());
            }

            cursor.close();
        }

        return groups;
    }

}

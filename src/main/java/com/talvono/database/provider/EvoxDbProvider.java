/*
 * Serves a content provider over an SQLCipher database, where each request URI is matched with
 * EvoxDbUriMatcher and routed to one table or join. Item URIs add an _id condition taken from the
 * path, then share the directory URI's code. Provisioning and preferences rows are keyed by
 * account and module ids, so helpers swap names in values or selections for ids held in two
 * in-memory caches, creating account or module rows when needed. Each write helper sends its own
 * change notification, so the notifyChange hook stays empty. afterOnCreate must succeed first,
 * since it opens the database handles that every other method uses.
 */
package com.talvono.database.provider;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.text.TextUtils;

import com.talvono.database.model.AppPreferencesContract;
import com.talvono.database.model.CloudDirectoryData;
import com.talvono.database.model.EvoxCallLog;
import com.talvono.database.model.branch.EvoxBranchData;
import com.talvono.database.model.group.EvoxGroupData;
import com.talvono.database.utils.EvoxDatabaseHelper;
import com.talvono.logutil.D2Log;

import java.util.HashMap;
import java.util.Objects;

import net.zetetic.database.sqlcipher.SQLiteDatabase;
import net.zetetic.database.sqlcipher.SQLiteOpenHelper;
import net.zetetic.database.sqlcipher.SQLiteQueryBuilder;

/**
 * The mDb and mReadDb handles used throughout are not declared here; afterOnCreate assigns them
 * from the helper, and every insert, update and delete goes through mDb while query reads through
 * mReadDb.
 */
public class EvoxDbProvider extends SQLiteContentProvider
{
    private static int        evoxDbQueryCount;
    private static final String TAG = "EvoxDbProvider";
    /**
     * Assigned once in afterOnCreate; stays null if startup failed, and getOpenHelperForTest then
     * returns that null.
     */
    private EvoxDatabaseHelper mDbHelper;
    /**
     * Maps an account uid to its accountQuery row id. Only positive ids are stored, and the whole
     * map is cleared after deleteFromBaseTable removes rows from accountQuery, so a removed
     * account is looked up again.
     */
    private        final HashMap<String, Long> mAccountIdCache = new HashMap<>();
    /**
     * Maps a preferences module name to its preferences_module row id; only positive ids are
     * stored, and nothing in this class removes entries.
     */
    private        final HashMap<String, Long> mModuleNameIdMap = new HashMap<>();

    /**
     * Resolves an account uid to its row id, creating the account if none exists. A cache hit
     * returns at once; otherwise accountQuery is searched by uid, and when no row matches a new
     * row with enabled set to 0 is inserted and its id used. So callers that only delete or update
     * by account name still add an account row for an unknown name. A failed insert yields -1,
     * which is returned but not cached.
     */
    private long getAccountIdFromCache(String accountUid) {
        Long id = mAccountIdCache.get(accountUid);
        if (id != null) {
            return id;
        }

        String[] columns = {"_id"};
        String[] args = {accountUid};
        // The uid is bound as an argument rather than spliced into the SQL text.
        Cursor cv = mDb.query("accountQuery", columns, "uid= ?", args, null, null, null);
        long accountId;
        if (cv.moveToFirst()) {
            // Only the first row counts if several rows share the uid.
            accountId = cv.getLong(cv.getColumnIndex("_id"));
        } else {
            ContentValues cvNew = new ContentValues();
            cvNew.put("uid", accountUid);
            cvNew.put("enabled", 0);
            accountId = mDb.insert("accountQuery", null, cvNew);
        }
        cv.close();
        if (accountId > 0) {
            mAccountIdCache.put(accountUid, accountId);
        }

        return accountId;
    }

    private String appendSegmentToSelection(Uri uri, int index,
                                            String segmentName, String selection) {
        String rowId = uri.getPathSegments().get(index);
        if (rowId != null) {
            StringBuilder sb = new StringBuilder(segmentName).append('=')
                    .append(DatabaseUtils.sqlEscapeString(rowId));
            if (selection != null) {
                sb.append(" AND ").append(selection);
            }

            return sb.toString();
        }

        return selection;
    }

    /**
     * Deletes matching rows from tableName and notifies observers of the request URI, but only
     * when at least one row went. For accountQuery the account id cache is dropped as well, since
     * cached uids may now point at removed rows; it is cleared whole because the selection can
     * match any set of accounts.
     */
    private int deleteFromBaseTable(Uri uri, String selection, String[] selectionArgs, String tableName) {
        int result = mDb.delete(tableName, selection, selectionArgs);
        if (result > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
            if ("accountQuery".equals(tableName)) {
                mAccountIdCache.clear();
            }
        }
        return result;
    }

    /**
     * Account names in the selection are replaced by the matching account ids before deleting.
     */
    private int deleteFromConfigurationTable(Uri uri, String selection, String[] selectionArgs, String tableName) {
        // The caller's selectionArgs array is rewritten in place, and selection must be non-null
        // because contains is called on it.
        SQLiteDatabase db = mDb;
        if (selection.contains("account_name")) {
            // Splitting on ? pairs each piece of text with the argument that follows it:
            // account_name=? AND key=? splits into account_name= and AND key=, so piece 0 names
            // the account and selectionArgs[0], say alice, becomes the id of alice, say 3. Each
            // account_name must therefore come before its own placeholder.
            String[] args = selection.split("[?]");
            int length = args.length;
            for (int i = 0; i < length; i++) {
                if (args[i].contains("account_name")) {
                    selectionArgs[i] = Long.toString(getAccountIdFromCache(selectionArgs[i]));
                }
                // The pieces were split before the loop, so renaming the column to account_id here
                // does not affect which pieces match later; the result compares the numeric id
                // against provisioning's account_id column.
                selection = selection.replace("account_name", "account_id");
            }
        }
        // Observers are told only when rows were actually removed.
        int result = db.delete(tableName, selection, selectionArgs);
        if (result > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return result;
    }

    @Override
    protected final int deleteInTransaction(Uri uri, String selection, String[] selectionArgs) {
        switch (EvoxDbUriMatcher.URI_MATCHER.match(uri)) {
            case EvoxDbUriMatcher.CONDUIT_DATA_ITEM:
                selection = appendSegmentToSelection(uri, 1, "_id", selection);
                // fall through
            case EvoxDbUriMatcher.CONDUIT_DATA_DIR:
                return deleteFromBaseTable(uri, selection, selectionArgs,
                        "conduit_data");

            case EvoxDbUriMatcher.PARTICIPANT_DATA_ITEM:
                selection = appendSegmentToSelection(uri, 1, "_id",
                        selection);
                // fall through
            case EvoxDbUriMatcher.PARTICIPANT_DATA_DIR:
                return deleteFromBaseTable(uri, selection, selectionArgs,
                        "participants");

            case EvoxDbUriMatcher.ACCOUNTS_DATA_ITEM:
                selection = appendSegmentToSelection(uri, 1, "_id",
                        selection);
                // fall through
            case EvoxDbUriMatcher.ACCOUNTS_DATA_DIR:
                return deleteFromBaseTable(uri, selection, selectionArgs,
                        "accountQuery");

            // Configuration deletes target provisioning as a plain table, so their selection is
            // used as given and must already name account_id rather than account_name.
            case EvoxDbUriMatcher.CONFIGURATION_DATA_ITEM:
                selection = appendSegmentToSelection(uri, 1, "_id",
                        selection);
                // fall through
            case EvoxDbUriMatcher.CONFIGURATION_DATA_DIR:
                return deleteFromBaseTable(uri, selection, selectionArgs,
                        "provisioning");

            // Provisioning deletes accept account_name in the selection;
            // deleteFromConfigurationTable rewrites it and its argument to account_id before
            // deleting.
            case EvoxDbUriMatcher.PROVISIONING_DATA_ITEM:
                selection = appendSegmentToSelection(uri, 1, "_id",
                        selection);
                // fall through
            case EvoxDbUriMatcher.PROVISIONING_DATA_DIR:
                return deleteFromConfigurationTable(uri, selection, selectionArgs,
                        "provisioning");

            case EvoxDbUriMatcher.CAPABILITIES_DATA_ITEM:
                selection = appendSegmentToSelection(uri, 1, "_id",
                        selection);
                // fall through
            case EvoxDbUriMatcher.CAPABILITIES_DATA_DIR:
                return deleteFromBaseTable(uri, selection, selectionArgs,
                        "capabilities");

            case EvoxDbUriMatcher.APP_TAG_DATA_ITEM:
                selection = appendSegmentToSelection(uri, 1, "_id",
                        selection);
                // fall through
            case EvoxDbUriMatcher.APP_TAG_DATA_DIR:
                return deleteFromBaseTable(uri, selection, selectionArgs,
                        "app_tag_data");

            case EvoxDbUriMatcher.EVOX_ACCOUNTS_DATA_ITEM:
                selection = appendSegmentToSelection(uri, 1, "_id",
                        selection);
                // fall through
            case EvoxDbUriMatcher.EVOX_ACCOUNTS_DATA_DIR:
                return deleteFromBaseTable(uri, selection, selectionArgs,
                        "evox_account_data");

            case EvoxDbUriMatcher.CALL_LOG_MULTIPLE_ROW:
            case EvoxDbUriMatcher.CALL_LOG_SINGLE_ROW:
                // Both codes share one label here, so the match is repeated to tell a single-row
                // URI from the whole table before adding the _id condition.
                if (EvoxDbUriMatcher.CALL_LOG_SINGLE_ROW == EvoxDbUriMatcher.URI_MATCHER.match(uri)) {
                    selection = appendSegmentToSelection(uri, 1, "_id",
                            selection);
                }
                return deleteFromBaseTable(uri, selection, selectionArgs, "calls");
            case EvoxDbUriMatcher.NOTIFICATION_DATA_DIR:
            case EvoxDbUriMatcher.NOTIFICATION_DATA_ITEM: {
                if (EvoxDbUriMatcher.NOTIFICATION_DATA_ITEM == EvoxDbUriMatcher.URI_MATCHER.match(uri)) {
                    selection = appendSegmentToSelection(uri, 1, "_id",
                            selection);
                }
                return deleteFromBaseTable(uri, selection, selectionArgs, "notification");
            }
            case EvoxDbUriMatcher.USER_PROFILE_DATA_ITEM:
                selection = appendSegmentToSelection(uri, 1, "_id",
                        selection);
                // fall through
            case EvoxDbUriMatcher.USER_PROFILE_DATA_DIR:
                return deleteFromBaseTable(uri, selection, selectionArgs,
                        "user_profile");

            case EvoxDbUriMatcher.CLOUD_DIRECTORY_DATA_ITEM:
                selection = appendSegmentToSelection(uri, 1, "_id",
                        selection);
                // fall through
            case EvoxDbUriMatcher.CLOUD_DIRECTORY_DATA_DIR:
                return deleteFromBaseTable(uri, selection, selectionArgs,
                        "cloud_directory");
            case EvoxDbUriMatcher.PREFERENCES_DATA_DIR:
            case EvoxDbUriMatcher.PREFERENCES_DATA_ITEM:
                if (EvoxDbUriMatcher.PREFERENCES_DATA_ITEM == EvoxDbUriMatcher.URI_MATCHER.match(uri)) {
                    // Preferences item URIs take the id from the last path segment instead of
                    // segment 1.
                    selection= appendLastPathSegmentToSelection(uri, "_id", selection);
                }
                // deletePreferences sends its own module and key notification, so no notification
                // on the request URI happens on this path.
                return deletePreferences(selection, selectionArgs);
            case EvoxDbUriMatcher.CONTACT_DETAIL_DATA_ITEM:
                selection = appendSegmentToSelection(uri, 1, "_id",
                        selection);
                // fall through
            case EvoxDbUriMatcher.CONTACT_DETAIL_DATA_DIR:
                return deleteFromBaseTable(uri, selection, selectionArgs,
                        "contact_detail");
            case EvoxDbUriMatcher.SETTING_DATA_ITEM:
                selection = appendSegmentToSelection(uri, 1, "_id",
                        selection);
                // fall through
            case EvoxDbUriMatcher.SETTING_DATA_DIR:
                return deleteFromBaseTable(uri, selection, selectionArgs,
                        "all_setting");
            case EvoxDbUriMatcher.GROUP_DATA_ITEM:
                selection = appendSegmentToSelection(uri, 1, "_id",
                        selection);
                // fall through
            case EvoxDbUriMatcher.GROUP_DATA_DIR:
                return deleteFromBaseTable(uri, selection, selectionArgs,
                        "all_group");
            case EvoxDbUriMatcher.BRANCH_DATA_ITEM:
                selection = appendSegmentToSelection(uri, 1, "_id",
                        selection);
                // fall through
            case EvoxDbUriMatcher.BRANCH_DATA_DIR:
                return deleteFromBaseTable(uri, selection, selectionArgs,
                        "all_branch");
            default:
                throw new IllegalArgumentException("Delete using this URI not supported: " + uri);
        }
    }


    @Override
    protected final SQLiteOpenHelper getDatabaseHelper(Context context) {
        return EvoxDatabaseHelper.getInstance(context);
    }

    /**
     * Exposes the helper captured in afterOnCreate; null until that has run, or if it failed.
     */
    protected final EvoxDatabaseHelper getOpenHelperForTest() {
        return mDbHelper;
    }

    @Override
    public final String getType(Uri uri) {
        switch (EvoxDbUriMatcher.URI_MATCHER.match(uri)) {
            case EvoxDbUriMatcher.PARTICIPANT_DATA_ITEM:
                return "vnd.android.item/vnd.talvono.conduit_data";

            case EvoxDbUriMatcher.PARTICIPANT_DATA_DIR:
                return "vnd.android.dir/vnd.talvono.conduit_data";

            case EvoxDbUriMatcher.CONDUIT_DATA_ITEM:
                return "vnd.android.item/vnd.talvono.conduit_data";

            case EvoxDbUriMatcher.CONDUIT_DATA_DIR:
                return "vnd.android.dir/vnd.talvono.conduit_data";

            case EvoxDbUriMatcher.ACCOUNTS_DATA_ITEM:
                return "vnd.android.item/vnd.talvono.accountQuery";

            case EvoxDbUriMatcher.ACCOUNTS_DATA_DIR:
                return "vnd.android.dir/vnd.talvono.accountQuery";

            case EvoxDbUriMatcher.CONFIGURATION_DATA_ITEM:
                return "vnd.android.item/vnd.talvono.config_values";

            case EvoxDbUriMatcher.CONFIGURATION_DATA_DIR:
                return "vnd.android.dir/vnd.talvono.config_values";

            case EvoxDbUriMatcher.CAPABILITIES_DATA_ITEM:
                return "vnd.android.item/vnd.talvono.capabilities";

            case EvoxDbUriMatcher.CAPABILITIES_DATA_DIR:
                return "vnd.android.dir/vnd.talvono.capabilities";

            case EvoxDbUriMatcher.APP_TAG_DATA_ITEM:
                return "vnd.android.item/vnd.talvono.app_tag_data";

            case EvoxDbUriMatcher.APP_TAG_DATA_DIR:
                return "vnd.android.dir/vnd.talvono.app_tag_data";

            case EvoxDbUriMatcher.CONDUIT_PARTICIPANT_DATA_ITEM:
                return "vnd.android.item/vnd.talvono.conduit_participant_data";

            case EvoxDbUriMatcher.CONDUIT_PARTICIPANT_DATA_DIR:
                return "vnd.android.dir/vnd.talvono.conduit_participant_data";

            case EvoxDbUriMatcher.EVOX_ACCOUNTS_DATA_ITEM:
                return "vnd.android.item/vnd.talvono.evox_account_data";

            case EvoxDbUriMatcher.EVOX_ACCOUNTS_DATA_DIR:
                return "vnd.android.dir/vnd.talvono.evox_account_data";

            case EvoxDbUriMatcher.CALL_LOG_SINGLE_ROW:
                return "vnd.android.cursor.item/vnd.com.talvono.provider.calls";

            case EvoxDbUriMatcher.CALL_LOG_MULTIPLE_ROW:
                return "vnd.android.cursor.dir/vnd.com.talvono.provider.calls";
            case EvoxDbUriMatcher.NOTIFICATION_DATA_ITEM:
                return "vnd.android.cursor.item/vnd.com.talvono.provider.notification";

            case EvoxDbUriMatcher.NOTIFICATION_DATA_DIR:
                return "vnd.android.cursor.dir/vnd.com.talvono.provider.notification";

            case EvoxDbUriMatcher.USER_PROFILE_DATA_ITEM:
                return "vnd.android.item/vnd.talvono.user_profile";

            case EvoxDbUriMatcher.USER_PROFILE_DATA_DIR:
                return "vnd.android.dir/vnd.talvono.user_profile";

            case EvoxDbUriMatcher.CLOUD_DIRECTORY_DATA_ITEM:
                return "vnd.android.item/vnd.talvono.cloud_directory";

            case EvoxDbUriMatcher.CLOUD_DIRECTORY_DATA_DIR:
                return "vnd.android.dir/vnd.talvono.cloud_directory";

            case EvoxDbUriMatcher.CLOUD_DIRECTORY_DATA_ITEM_JOIN_BRANCH:
                return "vnd.android.item/vnd.talvono.cloud_directory_join_branch";

            case EvoxDbUriMatcher.CLOUD_DIRECTORY_DATA_DIR_JOIN_BRANCH:
                return "vnd.android.dir/vnd.talvono.cloud_directory_join_branch";
            case EvoxDbUriMatcher.CONTACT_DETAIL_DATA_ITEM: return "vnd.android.cursor.item/vnd.com.talvono.provider.contact_detail";
            case EvoxDbUriMatcher.CONTACT_DETAIL_DATA_DIR: return "vnd.android.cursor.dir/vnd.com.talvono.provider.contact_detail";
            case EvoxDbUriMatcher.SETTING_DATA_ITEM: return "vnd.android.cursor.item/vnd.com.talvono.provider.all_setting";
            case EvoxDbUriMatcher.SETTING_DATA_DIR: return "vnd.android.cursor.dir/vnd.com.talvono.provider.all_setting";
            case EvoxDbUriMatcher.GROUP_DATA_ITEM: return "vnd.android.cursor.item/vnd.com.talvono.provider.all_group";
            case EvoxDbUriMatcher.GROUP_DATA_DIR: return "vnd.android.cursor.dir/vnd.com.talvono.provider.all_group";
            case EvoxDbUriMatcher.GROUP_DATA_ITEM_JOIN_BRANCH: return "vnd.android.cursor.item/vnd.com.talvono.provider.all_group_join_branch";
            case EvoxDbUriMatcher.GROUP_DATA_DIR_JOIN_BRANCH: return "vnd.android.cursor.dir/vnd.com.talvono.provider.all_group_join_branch";
            default:
                throw new IllegalArgumentException("Type Requested for Unknown URI: " + uri);

        }
    }

    /**
     * Inserts values into tableName and returns the request URI with the new row id appended, so
     * .../notification with id 7 gives .../notification/7, and observers of that row URI are
     * notified. insert reports failure as -1, which leads to a null return and no notification.
     */
    private Uri insertIntoBaseTable(Uri uri, ContentValues values, String tableName) {
        long id = mDb.insert(tableName, "", values);
        if (id > 0) {
            Uri rowUri = ContentUris.withAppendedId(uri, id);
            getContext().getContentResolver().notifyChange(rowUri, null);
            return rowUri;
        }
        return null;
    }

    private Uri insertIntoCallLogTable(Uri uri, ContentValues values) {
        ContentValues mValues ;
        // Copying leaves the caller's ContentValues untouched, and a null argument becomes an
        // empty set instead of failing here.
        if (values != null) {
            mValues = new ContentValues(values);
        } else {
            mValues = new ContentValues();
        }

        long id = mDb.insert("calls", null, mValues);

        if (id > 0) {
            // The row URI is built on EvoxCallLog.Calls.CONTENT_URI rather than on the request
            // URI, so callers get the contract form of the row URI.
            Uri rowUri = ContentUris.withAppendedId(EvoxCallLog.Calls.CONTENT_URI, id);
            getContext().getContentResolver().notifyChange(rowUri, null);
            return rowUri;
        }
        return null;
    }

    /**
     * The account name in the values is replaced by the matching account id before inserting.
     */
    private Uri insertIntoConfigurationTable(Uri uri, ContentValues values, String tableName) {
        // The caller's values are modified in place: account_name is removed and replaced by
        // account_id, and type is set from the key. The lookup creates the account when it is
        // missing, so only a failed lookup or account insert, giving an id of 0 or less, returns
        // null before provisioning is touched.
        long accountId = getAccountIdFromCache(values.getAsString("account_name"));
        if (accountId  <= 0) {
            return null;
        }
        values.remove("account_name");
        values.put("account_id", accountId);
        // type is derived from the key by AccountClassifier and overwrites any type the caller
        // supplied.
        values.put("type", AccountClassifier.setParameterType(values.getAsString("key")));

        // On success the row URI under the request URI is notified and returned; a failed insert
        // returns null without notification.
        long id = mDb.insert(tableName, "", values);
        if (id > 0) {
            Uri rowUri = ContentUris.withAppendedId(uri, id);
            getContext().getContentResolver().notifyChange(rowUri, null);
            return rowUri;
        }
        return null;
    }

    /**
     * Account names in the selection are replaced by the matching account ids before updating.
     */
    private int updateConfigurationTable(ContentValues values, String tableName, String selection, String[] selectionArgs) {

        // Same name-to-id rewrite as in deleteFromConfigurationTable: each ? is paired with the
        // text before it, selectionArgs is modified in place, and selection must be non-null.
        if (selection.contains("account_name")) {
            String[] args_account = selection.split("[?]");
            int length = args_account.length;
            for (int i = 0; i < length; i++) {
                if (args_account[i].contains("account_name")) {
                    selectionArgs[i] = Long.toString(getAccountIdFromCache(selectionArgs[i]));
                }
                selection = selection.replace("account_name", "account_id");
            }
        }
        // Unless the caller sets changed itself, rows updated on this path get changed = 1, and
        // the caller's values object gains that key.
        if (!values.containsKey("changed")) {
            values.put("changed", 1);
        }

        // No notification is sent here; updateInTransaction notifies the request URI when the
        // count is positive.
        return mDb.update(tableName, values, selection, selectionArgs);
    }

    @Override
    protected final Uri insertInTransaction(Uri uri, ContentValues values) {
        switch (EvoxDbUriMatcher.URI_MATCHER.match(uri)) {
            case EvoxDbUriMatcher.CONDUIT_DATA_DIR:
                return insertIntoBaseTable(uri, values, "conduit_data");
            case EvoxDbUriMatcher.PARTICIPANT_DATA_DIR:
                return insertIntoBaseTable(uri, values, "participants");
            case EvoxDbUriMatcher.ACCOUNTS_DATA_DIR:
                return insertIntoBaseTable(uri, values, "accountQuery");
            case EvoxDbUriMatcher.CONFIGURATION_DATA_DIR:
                return insertIntoConfigurationTable(uri, values, "provisioning");
            case EvoxDbUriMatcher.CAPABILITIES_DATA_DIR:
                return insertIntoBaseTable(uri, values, "capabilities");
            case EvoxDbUriMatcher.APP_TAG_DATA_DIR:
                return insertIntoBaseTable(uri, values, "app_tag_data");
            case EvoxDbUriMatcher.EVOX_ACCOUNTS_DATA_DIR:
                return insertIntoBaseTable(uri, values, "evox_account_data");
            case EvoxDbUriMatcher.CALL_LOG_MULTIPLE_ROW:
                return insertIntoCallLogTable(uri, values);
            case EvoxDbUriMatcher.NOTIFICATION_DATA_DIR:
                return insertIntoBaseTable(uri, values, "notification");
            case EvoxDbUriMatcher.USER_PROFILE_DATA_DIR:
                return insertIntoBaseTable(uri, values, "user_profile");
            case EvoxDbUriMatcher.CLOUD_DIRECTORY_DATA_DIR:
                return insertIntoBaseTable(uri, values, "cloud_directory");
            case EvoxDbUriMatcher.PREFERENCES_DATA_DIR:
                // insertPreferences resolves module_name against preferences_module before writing
                // to the table named here.
                return insertPreferences(uri, "preferences_data", values);
            case EvoxDbUriMatcher.CONTACT_DETAIL_DATA_DIR:
                return insertIntoBaseTable(uri, values, "contact_detail");
            case EvoxDbUriMatcher.SETTING_DATA_DIR:
                return insertIntoBaseTable(uri, values, "all_setting");
            case EvoxDbUriMatcher.GROUP_DATA_DIR:
                return insertIntoBaseTable(uri, values, "all_group");
            case EvoxDbUriMatcher.BRANCH_DATA_DIR:
                return insertIntoBaseTable(uri, values, "all_branch");
            default:
                throw new IllegalArgumentException("Insert not supported for this URI: " + uri);
        }
    }

    @Override
    public final boolean afterOnCreate() {
        try {
            // The cast requires the helper returned to be an EvoxDatabaseHelper.
            mDbHelper = (EvoxDatabaseHelper) getDatabaseHelper();
            mDb = mDbHelper.getWritableDatabase();
            mReadDb = mDbHelper.getReadableDatabase();
            return true;

        } catch (RuntimeException e) {
           D2Log.e(TAG, "Cannot start provider", e);
            return false;
        }
    }

    /**
     * Column names in the selection are qualified with their table name for the joined tables.
     */
   @Override
    public final Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Each case chooses the table or join and its projection map, and item codes first add an
        // _id condition. Only the call log and notification cases set isContentUri, and only the
        // call log supplies a default sort order.
        SQLiteDatabase db = mReadDb;
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        boolean isContentUri = false;
       String orderBy = sortOrder;
        switch (EvoxDbUriMatcher.URI_MATCHER.match(uri)) {
            case EvoxDbUriMatcher.CONDUIT_DATA_ITEM:
                selection = appendSegmentToSelection(uri, 1, "_id",
                        selection);
                // fall through
            case EvoxDbUriMatcher.CONDUIT_DATA_DIR:
                qb.setTables("conduit_data");
                qb.setProjectionMap(EvoxDbProjectionMaps.CONDUIT_DATA_PROJECTION_MAP);
                break;

            case EvoxDbUriMatcher.PARTICIPANT_DATA_ITEM:
                selection = appendSegmentToSelection(uri, 1, "_id",
                        selection);
                // fall through
            case EvoxDbUriMatcher.PARTICIPANT_DATA_DIR:
                qb.setTables("participants");
                qb.setProjectionMap(EvoxDbProjectionMaps.PARTICIPANT_DATA_PROJECTION_MAP);
                break;

            case EvoxDbUriMatcher.ACCOUNTS_DATA_ITEM:
                selection = appendSegmentToSelection(uri, 1, "_id",
                        selection);
                // fall through
            case EvoxDbUriMatcher.ACCOUNTS_DATA_DIR:
                qb.setTables("accountQuery");
                qb.setProjectionMap(EvoxDbProjectionMaps.ACCOUNTS_DATA_PROJECTION_MAP);
                break;

            case EvoxDbUriMatcher.CONFIGURATION_DATA_ITEM:
                // Both joined tables have an _id column, so the item condition names
                // provisioning._id to avoid an ambiguous column; the replaces below leave that
                // text alone because it holds none of the rewritten words.
                selection = appendSegmentToSelection(uri, 1, "provisioning._id",
                        selection);
                // fall through
            case EvoxDbUriMatcher.CONFIGURATION_DATA_DIR:
                // Plain text replacement on the whole selection: "key" also matches inside longer
                // names, and "value" matches any literal containing it, so callers must keep these
                // words only as bare column names. A null selection reads every row.
                selection = selection == null ? null : selection.replace("account_name", "accountQuery.uid")
                        .replace("key", "provisioning.key")
                        .replace("scope", "provisioning.scope")
                        .replace("value", "provisioning.value");
                // An inner join, so provisioning rows whose account_id matches no accountQuery row
                // are not returned, and each returned row can carry the account's uid.
                qb.setTables("accountQuery INNER JOIN provisioning ON accountQuery._id=provisioning.account_id");
                qb.setProjectionMap(EvoxDbProjectionMaps.CONFIGURATION_DATA_PROJECTION_MAP);
                break;
            case EvoxDbUriMatcher.PROVISIONING_DATA_ITEM:
                selection = appendSegmentToSelection(uri, 1, "provisioning._id",
                        selection);
                // fall through
            case EvoxDbUriMatcher.PROVISIONING_DATA_DIR:
                // Order matters: "account_id" is qualified before "account_name" is rewritten to
                // accountQuery.uid, so the new text is not qualified twice. The same substring
                // caveats apply, and a null selection reads every row.
                selection = selection == null ? null : selection.replace("account_id", "provisioning.account_id")
                        .replace("account_name", "accountQuery.uid")
                        .replace("key", "provisioning.key")
                        .replace("type", "provisioning.type")
                        .replace("scope", "provisioning.scope")
                        .replace("value", "provisioning.value");
                qb.setTables("accountQuery INNER JOIN provisioning ON accountQuery._id=provisioning.account_id");
                qb.setProjectionMap(EvoxDbProjectionMaps.PROVISIONING_DATA_PROJECTION_MAP);
                break;

            case EvoxDbUriMatcher.CONDUIT_PARTICIPANT_DATA_ITEM:
                selection = appendSegmentToSelection(uri, 1, "_id",
                        selection);
                // fall through
            case EvoxDbUriMatcher.CONDUIT_PARTICIPANT_DATA_DIR:
                // This code reads from a view and has cases only in query and getType; insert,
                // update and delete throw for it.
                qb.setTables("conduit_participant_view");
                qb.setProjectionMap(EvoxDbProjectionMaps.CONDUIT_PARTICIPANT_DATA_PROJECTION_MAP);
                break;

            case EvoxDbUriMatcher.CAPABILITIES_DATA_ITEM:
                selection = appendSegmentToSelection(uri, 1, "_id",
                        selection);
                // fall through
            case EvoxDbUriMatcher.CAPABILITIES_DATA_DIR:
                qb.setTables("capabilities");
                qb.setProjectionMap(EvoxDbProjectionMaps.CAPABILITIES_DATA_PROJECTION_MAP);
                break;

            case EvoxDbUriMatcher.APP_TAG_DATA_ITEM:
                selection = appendSegmentToSelection(uri, 1, "_id",
                        selection);
                // fall through
            case EvoxDbUriMatcher.APP_TAG_DATA_DIR:
                qb.setTables("app_tag_data");
                qb.setProjectionMap(EvoxDbProjectionMaps.APP_TAG_DATA_PROJECTION_MAP);
                break;

            case EvoxDbUriMatcher.EVOX_ACCOUNTS_DATA_ITEM:
                selection = appendSegmentToSelection(uri, 1, "_id",
                        selection);
                // fall through
            case EvoxDbUriMatcher.EVOX_ACCOUNTS_DATA_DIR:
                qb.setTables("evox_account_data");
                qb.setProjectionMap(EvoxDbProjectionMaps.EVOX_ACCOUNTS_DATA_PROJECTION_MAP);
                break;

            case EvoxDbUriMatcher.CALL_LOG_SINGLE_ROW:
                selection = appendSegmentToSelection(uri, 1, "_id",
                        selection);
                // fall through
            case EvoxDbUriMatcher.CALL_LOG_MULTIPLE_ROW:
                // Marks the cursor for registration on the request URI after the query.
                isContentUri = true;
                qb.setTables("calls");
                qb.setProjectionMap(EvoxDbProjectionMaps.CALL_LOG_DATA_PROJECTION_MAP);
                if (TextUtils.isEmpty(sortOrder)) {
                    // Callers that give no order get newest first; an explicit sortOrder passes
                    // through unchanged.
                    orderBy = "date DESC";
                }
                break;
            case EvoxDbUriMatcher.NOTIFICATION_DATA_ITEM:
                selection = appendSegmentToSelection(uri, 1, "_id",
                        selection);
                // fall through
            case EvoxDbUriMatcher.NOTIFICATION_DATA_DIR:
                isContentUri = true;
                qb.setTables("notification");
                qb.setProjectionMap(EvoxDbProjectionMaps.NOTIFICATION_DATA_PROJECTION_MAP);
                break;
            case EvoxDbUriMatcher.USER_PROFILE_DATA_ITEM:
                selection = appendSegmentToSelection(uri, 1, "_id",
                        selection);
                // fall through
            case EvoxDbUriMatcher.USER_PROFILE_DATA_DIR:
                qb.setTables("user_profile");
                qb.setProjectionMap(EvoxDbProjectionMaps.USER_PROFILE_DATA_PROJECTION_MAP);
                break;

            case EvoxDbUriMatcher.CLOUD_DIRECTORY_DATA_ITEM:
                selection = appendSegmentToSelection(uri, 1, "_id",
                        selection);
                // fall through
            case EvoxDbUriMatcher.CLOUD_DIRECTORY_DATA_DIR:
                qb.setTables("cloud_directory");
                qb.setProjectionMap(EvoxDbProjectionMaps.CLOUD_DIRECTORY_DATA_PROJECTION_MAP);
                break;

            case EvoxDbUriMatcher.CLOUD_DIRECTORY_DATA_ITEM_JOIN_BRANCH:
                // The join case uses the table-qualified _id from CloudDirectoryData so it does
                // not clash with the _id of all_branch.
                selection = appendSegmentToSelection(uri, 1, CloudDirectoryData.fullColName("_id"),
                        selection);
                // fall through
            case EvoxDbUriMatcher.CLOUD_DIRECTORY_DATA_DIR_JOIN_BRANCH:
                // A LEFT JOIN keeps every cloud directory row even without a branch match. Because
                // the data_type test sits in the ON clause rather than in the selection, a
                // non-matching branch row gives null branch columns instead of dropping the
                // directory row.
                qb.setTables("cloud_directory LEFT JOIN all_branch"
                        + " ON (" + CloudDirectoryData.fullColName("data11")
                        + " = " + EvoxBranchData.fullColName("data1")
                        + " AND " + EvoxBranchData.fullColName("data_type")
                        + " = 'vnd.android.cursor.item/branch_data')");
                qb.setProjectionMap(EvoxDbProjectionMaps.CLOUD_DIRECTORY_DATA_JOIN_BRANCH_PROJECTION_MAP);
                break;
            case EvoxDbUriMatcher.PREFERENCES_DATA_ITEM:
                // The bare _id appended here is qualified to preferences_data._id by the replace
                // below, which is why this case does not pass a qualified name as the other join
                // cases do.
                selection = appendLastPathSegmentToSelection(uri, "_id", selection);
                //fall through
            case EvoxDbUriMatcher.PREFERENCES_DATA_DIR:
                // Qualifying "_id" also rewrites the "_id" inside "module_id" and any other name
                // ending in "_id", so selections here should use only bare "_id" and
                // "module_name". A null selection reads every row.
                selection = selection == null ? null : selection.replace("_id", "preferences_data._id")
                        .replace("module_name", "preferences_module.module");

                // An inner join through module_id, so each preference row comes back with its
                // module's name, and rows whose module_id has no module row are not returned.
                qb.setTables("preferences_module INNER JOIN preferences_data ON preferences_module._id=preferences_data.module_id");
                qb.setProjectionMap(EvoxDbProjectionMaps.PREFERENCES_DATA_MAP);
                break;
            case EvoxDbUriMatcher.CONTACT_DETAIL_DATA_ITEM:
                selection = appendSegmentToSelection(uri, 1, "_id",
                        selection);
                //fall through
            case EvoxDbUriMatcher.CONTACT_DETAIL_DATA_DIR:
                qb.setTables("contact_detail");
                qb.setProjectionMap(EvoxDbProjectionMaps.CONTACT_DETAIL_DATA_PROJECTION_MAP);
                break;
            case EvoxDbUriMatcher.SETTING_DATA_ITEM:
                selection = appendSegmentToSelection(uri, 1, "_id",
                        selection);
                //fall through
            case EvoxDbUriMatcher.SETTING_DATA_DIR:
                qb.setTables("all_setting");
                qb.setProjectionMap(EvoxDbProjectionMaps.SETTING_DATA_PROJECTION_MAP);
                break;
            case EvoxDbUriMatcher.GROUP_DATA_ITEM:
                selection = appendSegmentToSelection(uri, 1, "_id",
                        selection);
                //fall through
            case EvoxDbUriMatcher.GROUP_DATA_DIR:
                qb.setTables("all_group");
                qb.setProjectionMap(EvoxDbProjectionMaps.GROUP_DATA_PROJECTION_MAP);
                break;
            case EvoxDbUriMatcher.BRANCH_DATA_ITEM:
                selection = appendSegmentToSelection(uri, 1, "_id",
                        selection);
                //fall through
            case EvoxDbUriMatcher.BRANCH_DATA_DIR:
                qb.setTables("all_branch");
                qb.setProjectionMap(EvoxDbProjectionMaps.BRANCH_DATA_PROJECTION_MAP);
                break;
            case EvoxDbUriMatcher.GROUP_DATA_ITEM_JOIN_BRANCH:
                selection = appendSegmentToSelection(uri, 1, EvoxGroupData.fullColName("_id"),
                        selection);
                //fall through
            case EvoxDbUriMatcher.GROUP_DATA_DIR_JOIN_BRANCH:
                // Each group's branch_id is matched against data1 of branch rows of the branch
                // data type; groups without a match still appear, with null branch columns.
                qb.setTables("all_group LEFT JOIN all_branch"
                        + " ON (" + EvoxGroupData.fullColName("branch_id")
                        + " = " + EvoxBranchData.fullColName("data1")
                        + " AND " + EvoxBranchData.fullColName("data_type")
                        + " = 'vnd.android.cursor.item/branch_data')");
                qb.setProjectionMap(EvoxDbProjectionMaps.GROUP_DATA_JOIN_BRANCH_PROJECTION_MAP);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI in query: "+ uri.toString());
        }

        Cursor c = null;
        try {
            // Perform the query
            c = qb.query(db, projection, selection, selectionArgs, null, null, orderBy);
            if (isContentUri) {
                // Only call log and notification cursors are registered for changes on the request
                // URI.
                c.setNotificationUri(getContext().getContentResolver(), uri);
            }


        }
        catch (Exception e) {
            D2Log.e(TAG, "uri:" + uri + " " + e.getMessage());
        }
        return c;
    }


    @Override
    protected void notifyChange() {
       // No need to implement
    }

    @Override
    protected final int updateInTransaction(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = 0;
        SQLiteDatabase db = mDb;
        switch (EvoxDbUriMatcher.URI_MATCHER.match(uri)) {
            case EvoxDbUriMatcher.CONDUIT_DATA_ITEM:
                selection = appendSegmentToSelection(uri, 1, "_id", selection);
                // fall through
            case EvoxDbUriMatcher.CONDUIT_DATA_DIR:
                count = db.update("conduit_data", values, selection, selectionArgs);
                break;

            case EvoxDbUriMatcher.PARTICIPANT_DATA_ITEM:
                selection = appendSegmentToSelection(uri, 1, "_id", selection);
                // fall through
            case EvoxDbUriMatcher.PARTICIPANT_DATA_DIR:
                count = db.update("participants", values, selection, selectionArgs);
                break;

            case EvoxDbUriMatcher.ACCOUNTS_DATA_ITEM:
                selection = appendSegmentToSelection(uri, 1, "_id", selection);
                // fall through
            case EvoxDbUriMatcher.ACCOUNTS_DATA_DIR:
                count = db.update("accountQuery", values, selection, selectionArgs);
                break;

            case EvoxDbUriMatcher.CONFIGURATION_DATA_ITEM:
                selection = appendSegmentToSelection(uri, 1, "_id", selection);
                // fall through
            case EvoxDbUriMatcher.CONFIGURATION_DATA_DIR:
                count = updateConfigurationTable(values, "provisioning", selection, selectionArgs);
                break;

            case EvoxDbUriMatcher.CAPABILITIES_DATA_ITEM:
                selection = appendSegmentToSelection(uri, 1, "_id", selection);
                // fall through
            case EvoxDbUriMatcher.CAPABILITIES_DATA_DIR:
                count = db.update("capabilities", values, selection, selectionArgs);
                break;

            case EvoxDbUriMatcher.APP_TAG_DATA_ITEM:
                selection = appendSegmentToSelection(uri, 1, "_id", selection);
                // fall through
            case EvoxDbUriMatcher.APP_TAG_DATA_DIR:
                count = db.update("app_tag_data", values, selection, selectionArgs);
                break;

            case EvoxDbUriMatcher.EVOX_ACCOUNTS_DATA_ITEM:
                selection = appendSegmentToSelection(uri, 1, "_id", selection);
                // fall through
            case EvoxDbUriMatcher.EVOX_ACCOUNTS_DATA_DIR:
                count = db.update("evox_account_data", values, selection, selectionArgs);
                break;

            case EvoxDbUriMatcher.CALL_LOG_SINGLE_ROW:
                selection = appendSegmentToSelection(uri, 1, "_id", selection);
                // fall through
            case EvoxDbUriMatcher.CALL_LOG_MULTIPLE_ROW:
                count = db.update("calls", values, selection, selectionArgs);
                break;
            case EvoxDbUriMatcher.NOTIFICATION_DATA_ITEM:
                selection = appendSegmentToSelection(uri, 1, "_id", selection);
                // fall through
            case EvoxDbUriMatcher.NOTIFICATION_DATA_DIR:
                count = db.update("notification", values, selection, selectionArgs);
                break;
            case EvoxDbUriMatcher.USER_PROFILE_DATA_ITEM:
                selection = appendSegmentToSelection(uri, 1, "_id", selection);
                // fall through
            case EvoxDbUriMatcher.USER_PROFILE_DATA_DIR:
                count = db.update("user_profile", values, selection, selectionArgs);
                break;
            case EvoxDbUriMatcher.CLOUD_DIRECTORY_DATA_ITEM:
                selection = appendSegmentToSelection(uri, 1, "_id", selection);
                // fall through
            case EvoxDbUriMatcher.CLOUD_DIRECTORY_DATA_DIR:
                count = db.update("cloud_directory", values, selection, selectionArgs);
                break;
            case EvoxDbUriMatcher.PREFERENCES_DATA_ITEM:
                selection= appendLastPathSegmentToSelection(uri, "_id", selection);
                //fall through
            case EvoxDbUriMatcher.PREFERENCES_DATA_DIR:
                return updatePreferences(values, selection, selectionArgs);
            case EvoxDbUriMatcher.CONTACT_DETAIL_DATA_ITEM:
                selection = appendSegmentToSelection(uri, 1, "_id", selection);
                // fall through
            case EvoxDbUriMatcher.CONTACT_DETAIL_DATA_DIR:
                count = db.update("contact_detail", values, selection, selectionArgs);
                break;
            case EvoxDbUriMatcher.SETTING_DATA_ITEM:
                selection = appendSegmentToSelection(uri, 1, "_id", selection);
                // fall through
            case EvoxDbUriMatcher.SETTING_DATA_DIR:
                count = db.update("all_setting", values, selection, selectionArgs);
                break;
            case EvoxDbUriMatcher.GROUP_DATA_ITEM:
                selection = appendSegmentToSelection(uri, 1, "_id", selection);
                // fall through
            case EvoxDbUriMatcher.GROUP_DATA_DIR:
                count = db.update("all_group", values, selection, selectionArgs);
                break;
            case EvoxDbUriMatcher.BRANCH_DATA_ITEM:
                selection = appendSegmentToSelection(uri, 1, "_id", selection);
                // fall through
            case EvoxDbUriMatcher.BRANCH_DATA_DIR:
                count = db.update("all_branch", values, selection, selectionArgs);
                break;
            default:
                // The message includes the match code so an unhandled code can be told apart from
                // an unmatched URI.
                throw new IllegalArgumentException("Unknown URI in update("+ EvoxDbUriMatcher.URI_MATCHER.match(uri) + ") " + uri);
        }

        // One notification on the request URI covers all changed rows; none is sent when nothing
        // matched.
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }

        return count;
    }


    /**
     * Creates a preferences_module row stamped with the current time in milliseconds and returns
     * its id, or -1 if the insert fails. The id is not cached here; the next getModuleIdFromCache
     * call finds it by query and caches it.
     */
    private long insertPreferenceModule(String module) {
        ContentValues values = new ContentValues();
        values.put("module", module);
        values.put("created", System.currentTimeMillis());
        return mDb.insert("preferences_module", null, values);
    }

    /**
     * Resolves a module name to its id without creating anything, unlike the account lookup. It
     * returns -1 when the cursor is null, no row matches or the _id column is missing. Only
     * positive ids are cached, so a module created after a miss is still found on the next call.
     */
    private long getModuleIdFromCache(String moduleName) {
        if (mModuleNameIdMap.containsKey(moduleName)) {
            return mModuleNameIdMap.get(moduleName);
        }
        String[] columns = {"_id"};
        String[] args = {moduleName};
        Cursor cv = mDb.query("preferences_module", columns, "module =? ", args, null, null, null);
        if (cv == null) {
            return -1;
        }
        long moduleId = -1;
        // Only the first row counts if module names repeat.
        if (cv.moveToFirst()) {
            int idIndex = cv.getColumnIndex("_id");
            if (idIndex < 0) {
                D2Log.w(TAG, "Cannot find column _id in preferences module table");
            } else {
                moduleId = cv.getLong(idIndex);
            }
        }
        cv.close();

        if (moduleId > 0) {
            mModuleNameIdMap.put(moduleName, moduleId);
        }

        return moduleId;
    }

    /**
     * Recovers the module name and key from a selection and its arguments, pairing each ? with the
     * text before it as the rewrite helpers do. For module_name=? AND key=? with arguments app and
     * theme, it notifies the preferences content URI with path segments app and theme appended. If
     * either value is missing or empty nothing is sent, so a selection naming the module but not
     * the key gives no notification; when a name appears twice, the last argument wins.
     */
    private void notifyPreferencesDataTableChanged(String selection, String[] selectionArgs) {
        String[] returnString = selection.split("[?]");
        String moduleName = null;
        String key = null;
        int length = returnString.length;
        for (int i = 0; i < length; i++) {
            if (returnString[i].contains("module_name")) {
                moduleName = selectionArgs[i];
            }
            if (returnString[i].contains("key")) {
                key = selectionArgs[i];
            }
        }

        if (TextUtils.isEmpty(moduleName) || TextUtils.isEmpty(key)) {
            D2Log.i(TAG, "No module name and key to notify preferences data changes");
            return;
        }

        Uri uri = AppPreferencesContract.PreferencesData.CONTENT_URI.buildUpon().appendPath(moduleName).appendPath(key).build();
        getContext().getContentResolver().notifyChange(uri, null);
    }

    /**
     * Builds the same module and key URI from values. insertPreferences passes the caller's
     * original values here because its own copy no longer holds module_name.
     */
    private void notifyPreferencesDataTableChanged(ContentValues values) {
        String moduleName = values.getAsString("module_name");
        String key = values.getAsString("key");
        if (TextUtils.isEmpty(moduleName) || TextUtils.isEmpty(key)) {
            D2Log.i(TAG, "No module name and key to notify preferences data changes");
            return;
        }

        Uri uri = AppPreferencesContract.PreferencesData.CONTENT_URI.buildUpon().appendPath(moduleName).appendPath(key).build();
        Objects.requireNonNull(getContext()).getContentResolver().notifyChange(uri, null);
    }

    /**
     * Inserts a preference row under its module, creating the module on first use. The caller's
     * values are copied so module_name can be swapped for module_id without changing them. A
     * lookup miss gives -1 and triggers insertPreferenceModule; if that also fails, the id stays
     * at or below 0 and null is returned. On success the row URI is returned, but observers are
     * notified on the module and key URI, not on the row URI.
     */
    private Uri insertPreferences(Uri uri, String tableName, ContentValues values) {
        ContentValues contentValues = new ContentValues(values);

        String moduleName = contentValues.getAsString("module_name");
        long moduleId = getModuleIdFromCache(moduleName);
        if (moduleId < 0) {
            moduleId = insertPreferenceModule(moduleName);
        }
        if (moduleId <= 0) {
            return null;
        }

        contentValues.remove("module_name");
        contentValues.put("module_id", moduleId);
        long id = mDb.insert(tableName, "", contentValues);
        if (id > 0) {
            Uri rowUri = ContentUris.withAppendedId(uri, id);
            notifyPreferencesDataTableChanged(values);
            return rowUri;
        }
        return null;
    }

    /**
     * Updates preferences_data after turning each module_name argument into its module id; unlike
     * insert, an unknown module is never created and the result is 0. Both selection and
     * selectionArgs must be non-null. For module_name=? AND key=? with app and theme, where app
     * has id 12, the copied arguments become 12 and theme and the SQL uses module_id=? AND key=?.
     * An _id condition from an item URI is a quoted literal, not a ?, so it does not shift this
     * pairing.
     */
    private int updatePreferences(ContentValues values, String selection, String[] selectionArgs) {
        // The arguments are copied so the caller's array keeps the module name, which the
        // notification below reads.
        String[] selectionArgsNew = new String[selectionArgs.length];
        System.arraycopy(selectionArgs, 0, selectionArgsNew, 0, selectionArgs.length);

        // A selection without module_name updates nothing, since the module id cannot be resolved.
        if (!selection.contains("module_name")) {
            return 0;
        }
        String[] returnString = selection.split("[?]");
        long moduleId = -1;
        int length = returnString.length;
        for (int i = 0; i < length; i++) {
            if (returnString[i].contains("module_name")) {
                moduleId = getModuleIdFromCache(selectionArgsNew[i]);
                if (moduleId < 0) {
                    return 0;
                } else {
                    selectionArgsNew[i] = String.valueOf(moduleId);
                }
            }
        }

        if (moduleId > 0) {
            String selectionNew = selection.replace("module_name", "module_id");
            int result = mDb.update("preferences_data", values, selectionNew, selectionArgsNew);
            // The notification goes out whether or not any row changed, using the original
            // selection and arguments.
            notifyPreferencesDataTableChanged(selection, selectionArgs);
            return result;
        } else {
            return 0;
        }
    }

    /**
     * Deletes preferences_data rows in the same way as updatePreferences: the same non-null
     * preconditions, the same rewrite of module_name arguments to ids on a copied array, 0 when no
     * module name is given or it is unknown, and a module and key notification from the original
     * arguments whether or not rows were removed.
     */
    private int deletePreferences(String selection, String[] selectionArgs) {
        String[] selectionArgsNew = new String[selectionArgs.length];
        System.arraycopy(selectionArgs, 0, selectionArgsNew, 0, selectionArgs.length);

        if (!selection.contains("module_name")) {
            return 0;
        }
        String[] returnString = selection.split("[?]");
        long moduleId = -1;
        int length = returnString.length;
        for (int i = 0; i < length; i++) {
            if (returnString[i].contains("module_name")) {
                moduleId = getModuleIdFromCache(selectionArgsNew[i]);
                if (moduleId < 0) {
                    return 0;
                } else {
                    selectionArgsNew[i] = String.valueOf(moduleId);
                }
            }
        }

        if (moduleId > 0) {
            String selectionNew = selection.replace("module_name", "module_id");
            int result = mDb.delete("preferences_data", selectionNew, selectionArgsNew);
            notifyPreferencesDataTableChanged(selection, selectionArgs);
            return result;
        } else {
            return 0;
        }
    }

    /**
     * Works like appendSegmentToSelection but takes the id from the last path segment, whatever
     * the depth of the URI path. getLastPathSegment gives null for a URI with no path, and then
     * the selection is returned unchanged.
     */
    private String appendLastPathSegmentToSelection(Uri uri, String segmentName, String selection) {
        String rowId = uri.getLastPathSegment();
        if (rowId != null) {
            StringBuilder sb = new StringBuilder(segmentName).append("=")
                    .append(DatabaseUtils.sqlEscapeString(rowId));
            if (selection != null) {
                sb.append(" AND ").append(selection);
            }

            return sb.toString();
        }

        return selection;
    }
}

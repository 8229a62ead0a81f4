/*
 * Static helpers that keep one OAuth account row in a content provider at
 * EvoxAccountData.CONTENT_URI and mirror each change onto an in-memory EvoxAccount.
 * createEvoxAccount decodes the access token and inserts the row, and getEvoxAccount rebuilds an
 * EvoxAccount from the first row whose data_type is the oauth item type. The update and remove
 * methods select rows with data2 equal to account.userId, which holds the token's uid, so the
 * account passed in must come from createEvoxAccount or getEvoxAccount. Values live in generic
 * columns: data1 ouid, data2 uid, data3 role, data9 branch id, data10 branch name, data11
 * branch-db flag, apiKey token, userName push token, pwd branch direct line.
 */
package com.talvono.shared.dbUtils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.talvono.database.model.EvoxAccountData;
import com.talvono.database.model.account.EvoxAccount;
import com.talvono.logutil.D2Log;
import com.talvono.restful.model.auth.OAuthTokenUserInfo;
import com.talvono.shared.utils.DateConvertUtils;

public class EvoxAccountDbHelper {

    private static final String TAG = "EvoxAccountDbHelper";

    /**
     * getEvoxAccount reads these columns by name through getColumnIndex, so their order here does
     * not matter, but any column it reads must be listed.
     */
    private static final String[] EVOX_ACCOUNT_PROJECT = new String[]{
        "account",
        "userName",
        "_id",
        "data_type",
        "apiKey",
        "data4",
        "data5",
        "data7",
        "data1",
        "data6",
        "data3",
        "data8",
        "data2",
        "data9",
        "data10",
        "pwd",
        "data11",
        "data12",
        "data13",
        "data14",
    };

    /**
     * Returns null and inserts nothing when account or accessToken is empty, or when the token
     * cannot be parsed; otherwise the returned object holds the same values as the inserted row.
     */
    public static EvoxAccount createEvoxAccount(ContentResolver cr, String account, String serverUrl, String idpServerUrl, String accessToken, String refreshToken, String expires_in) {
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(accessToken)) {
            return null;
        }

        ContentValues values = new ContentValues();
        values.put("account", account);
        values.put("status", 1);
        // One timestamp is taken so that the row's data8 and the returned tokenTimestamp are
        // equal, which later token-age checks can rely on.
        long timestamp = DateConvertUtils.getCurrentUtcLongTime();
        values.put("data_type", "vnd.android.cursor.item/oauth");
        values.put("apiKey", accessToken);
        values.put("data4", serverUrl);
        values.put("data5", idpServerUrl);
        values.put("data6", refreshToken);
        values.put("data7", expires_in);
        values.put("data8", timestamp);

        OAuthTokenUserInfo tokenUserInfo;
        try {
            tokenUserInfo = OAuthTokenUserInfo.parseTokenUserInfo(accessToken);
            values.put("data1", tokenUserInfo.ouid);
            // A non-empty branch id also sets data11 to "1", which getEvoxAccount reads back as
            // branchDbReady true; with no branch both columns are left out of the insert.
            if (!TextUtils.isEmpty(tokenUserInfo.bid)) {
                values.put("data9", tokenUserInfo.bid);
                values.put("data11", "1");
            }

            values.put("data2", tokenUserInfo.uid);
            values.put("data3", tokenUserInfo.role);

        } catch(Exception e) {
            D2Log.e(TAG, "parseToken error:" + e.getMessage());
            return null;
        }

        // The insert result is not checked; the object below is built and returned whether or not
        // a row was written.
        cr.insert(EvoxAccountData.CONTENT_URI, values);

        EvoxAccount evoxAccount = new EvoxAccount(account, serverUrl, idpServerUrl, accessToken, refreshToken, expires_in);
        evoxAccount.tokenTimestamp = timestamp;
        evoxAccount.ouId = tokenUserInfo.ouid;
        evoxAccount.branchId = tokenUserInfo.bid;
        evoxAccount.userId = tokenUserInfo.uid;
        evoxAccount.role = tokenUserInfo.role;

        if (!TextUtils.isEmpty(tokenUserInfo.bid)) {
            evoxAccount.branchDbReady = true;
        }

        return evoxAccount;
    }

    /**
     * Deletes every row whose data2 equals account.userId; a null userId would give a null
     * selection argument.
     */
    public static void removeEvoxAccount(ContentResolver cr, EvoxAccount account) {
        String where = "data2=?";
        cr.delete(EvoxAccountData.CONTENT_URI, where, new String[]{account.userId});
    }

    /**
     * Writes the new token, expiry and timestamp even when the token cannot be parsed; in that
     * case branch id and role stay as they were, both in the row and on the object.
     */
    public static void updateEvoxAccountToken(ContentResolver cr, EvoxAccount account, String accessToken, String expires_in) {
        ContentValues values = new ContentValues();
        OAuthTokenUserInfo tokenUserInfo;
        try {
            tokenUserInfo = OAuthTokenUserInfo.parseTokenUserInfo(accessToken);
            if (!TextUtils.isEmpty(tokenUserInfo.bid)) {
                D2Log.d(TAG, "update branch id:" + tokenUserInfo.bid);
                account.branchId = tokenUserInfo.bid;
                values.put("data9", tokenUserInfo.bid);

            } else {
                account.branchId = null;
                values.put("data9", "");
            }

            values.put("data3", tokenUserInfo.role);
        } catch(Exception e) {
            D2Log.e(TAG, "parseToken error:" + e.getMessage());
        }

        // The timestamp is taken after parsing and written to data8 and tokenTimestamp together,
        // keeping them equal as in createEvoxAccount.
        long timestamp = DateConvertUtils.getCurrentUtcLongTime();
        values.put("apiKey", accessToken);
        values.put("data7", expires_in);
        values.put("data8", timestamp);

        String where = "data2=?";
        cr.update(EvoxAccountData.CONTENT_URI, values, where, new String[]{account.userId});

        account.accessToken = accessToken;
        account.tokenTimestamp = timestamp;
        account.expires_in = expires_in;
    }

    /**
     * An empty branchId is ignored, so this method can only set a branch; clearing happens only
     * through updateEvoxAccountToken.
     */
    public static void updateEvoxAccountBranchId(ContentResolver cr, EvoxAccount account, String branchId) {
        if (!TextUtils.isEmpty(branchId)) {
            ContentValues values = new ContentValues();

            values.put("data9", branchId);

            String where = "data2=?";
            cr.update(EvoxAccountData.CONTENT_URI, values, where, new String[]{account.userId});

            account.branchId = branchId;
        }
    }

    /**
     * Takes a Context instead of a ContentResolver but otherwise follows the same pattern: empty
     * names are ignored and the object changes only after the update call.
     */
    public static void updateEvoxAccountBranchName(Context context, EvoxAccount account, String branchName) {
        if (!TextUtils.isEmpty(branchName)) {
            ContentValues values = new ContentValues();

            values.put("data10", branchName);

            String where = "data2=?";
            context.getContentResolver().update(EvoxAccountData.CONTENT_URI, values, where, new String[]{account.userId});

            account.branchName = branchName;
        }
    }

    /**
     * Empty hq values are ignored, so data13 can be set but not cleared here.
     */
    public static void updateEvoxAccountHq(ContentResolver cr, EvoxAccount account, String hq) {
        if (!TextUtils.isEmpty(hq)) {
            ContentValues values = new ContentValues();

            values.put("data13", hq);

            String where = "data2=?";
            cr.update(EvoxAccountData.CONTENT_URI, values, where, new String[]{account.userId});

            account.hq = hq;
        }
    }

    /**
     * Skips the write when maxBranch is empty or equals the value already on the object, so
     * repeated calls with the same value cost no provider update; ret is the number of rows
     * changed, logged for checking the data2 match.
     */
    public static void updateEvoxAccountMaxBranch(ContentResolver cr, EvoxAccount account, String maxBranch) {
        if (!TextUtils.isEmpty(maxBranch) && !maxBranch.equals(account.maxBranch)) {
            ContentValues values = new ContentValues();

            values.put("data12", maxBranch);

            String where = "data2=?";
            int ret = cr.update(EvoxAccountData.CONTENT_URI, values, where, new String[]{account.userId});

            D2Log.d(TAG, "updateEvoxAccountMaxBranch :" + maxBranch + " ret:" + ret);

            account.maxBranch = maxBranch;
        }
    }

    /**
     * Same skip rule as updateEvoxAccountMaxBranch: an empty or unchanged subDomain writes nothing
     * to data14.
     */
    public static void updateEvoxAccountSubDomain(ContentResolver cr, EvoxAccount account, String subDomain) {
        if (!TextUtils.isEmpty(subDomain) && !subDomain.equals(account.subDomain)) {
            ContentValues values = new ContentValues();

            values.put("data14", subDomain);

            String where = "data2=?";
            int ret = cr.update(EvoxAccountData.CONTENT_URI, values, where, new String[]{account.userId});

            D2Log.d(TAG, "updateEvoxAccountSubDomain :" + subDomain + " ret:" + ret);

            account.subDomain = subDomain;
        }
    }

    /**
     * Unlike the other setters there is no empty check, so null or "" is written to pwd and copied
     * onto the object as given.
     */
    public static void updateEvoxAccountBranchDirectLine(ContentResolver cr, EvoxAccount account, String branchDirectLine) {
        ContentValues values = new ContentValues();

        values.put("pwd", branchDirectLine);

        String where = "data2=?";
        cr.update(EvoxAccountData.CONTENT_URI, values, where, new String[]{account.userId});

        account.branchDirectLine = branchDirectLine;
    }

    /**
     * An empty push token returns early, leaving both the userName column and the object
     * unchanged.
     */
    public static void updateEvoxAccountDevicePushToken(ContentResolver cr, EvoxAccount account, String devicePushToken) {
        if (TextUtils.isEmpty(devicePushToken)) {
            return;
        }

        ContentValues values = new ContentValues();

        values.put("userName", devicePushToken);

        String where = "data2=?";
        cr.update(EvoxAccountData.CONTENT_URI, values, where, new String[]{account.userId});

        account.devicePushToken = devicePushToken;
    }

    /**
     * The flag is stored as "1" for true and "" for false because getEvoxAccount tests data11 only
     * for being non-empty.
     */
    public static void updateEvoxAccountBranchDbReady(ContentResolver cr, EvoxAccount account, boolean branchDbReady) {
        ContentValues values = new ContentValues();

        if (branchDbReady) {
            values.put("data11", "1");
        } else {
            values.put("data11", "");
        }

        String where = "data2=?";
        cr.update(EvoxAccountData.CONTENT_URI, values, where, new String[]{account.userId});

        account.branchDbReady = branchDbReady;
    }

    /**
     * Null selection deletes every row at the URI, not only the oauth rows.
     */
    public static void removeAllEvoxAccount(ContentResolver cr) {
        cr.delete(EvoxAccountData.CONTENT_URI, null, null);
    }

    /**
     * Returns null when context is null, the query returns no cursor, or no oauth row exists; when
     * several rows match, only the first is read.
     */
    public static EvoxAccount getEvoxAccount(Context context, String domain) {
        EvoxAccount evoxAccount = null;
        if (context != null) {
            String where = "data_type=?";
            Cursor accountCursor = context.getContentResolver().query(
                    EvoxAccountData.CONTENT_URI,
                    EVOX_ACCOUNT_PROJECT,
                    where,
                    new String[]{"vnd.android.cursor.item/oauth"},
                    null);
            if (accountCursor != null) {
                if (accountCursor.moveToFirst()) {
                    // The constructor arguments follow createEvoxAccount's column mapping: data4
                    // server URL, data5 IdP URL, data6 refresh token, data7 expiry.
                    evoxAccount = new EvoxAccount(accountCursor.getString(accountCursor.getColumnIndex("account")),
                                                        accountCursor.getString(accountCursor.getColumnIndex("data4")),
                                                        accountCursor.getString(accountCursor.getColumnIndex("data5")),
                                                        accountCursor.getString(accountCursor.getColumnIndex("apiKey")),
                                                        accountCursor.getString(accountCursor.getColumnIndex("data6")),
                                                        accountCursor.getString(accountCursor.getColumnIndex("data7"))
                                                );
                    evoxAccount.ouId = accountCursor.getString(accountCursor.getColumnIndex("data1"));
                    evoxAccount.userId = accountCursor.getString(accountCursor.getColumnIndex("data2"));
                    evoxAccount.role = accountCursor.getString(accountCursor.getColumnIndex("data3"));
                    evoxAccount.branchId = accountCursor.getString(accountCursor.getColumnIndex("data9"));
                    evoxAccount.branchName = accountCursor.getString(accountCursor.getColumnIndex("data10"));
                    evoxAccount.branchDirectLine = accountCursor.getString(accountCursor.getColumnIndex("pwd"));
                    // Any non-empty data11 value counts as true; an empty or null value leaves
                    // branchDbReady at whatever the constructor set.
                    if (!TextUtils.isEmpty(accountCursor.getString(accountCursor.getColumnIndex("data11")))) {
                        evoxAccount.branchDbReady = true;
                    }
                    evoxAccount.maxBranch = accountCursor.getString(accountCursor.getColumnIndex("data12"));
                    evoxAccount.hq = accountCursor.getString(accountCursor.getColumnIndex("data13"));
                    evoxAccount.devicePushToken = accountCursor.getString(accountCursor.getColumnIndex("userName"));
                    evoxAccount.subDomain = accountCursor.getString(accountCursor.getColumnIndex("data14"));

                    // data8 was stored as a long but is read as a string and parsed; a null or
                    // malformed value throws NumberFormatException, which is swallowed so
                    // tokenTimestamp keeps its default.
                    try {
                        evoxAccount.tokenTimestamp = Long.parseLong(accountCursor.getString(accountCursor.getColumnIndex("data8")));
                    } catch (NumberFormatException ignore) {
                    }
                }

                // The cursor is closed whether or not a row was found, after all fields have been
                // copied out.
                accountCursor.close();

            }
        }
        return evoxAccount;
    }

}

/*
 * Robolectric tests that drive the app's database helpers and its content provider, then read the
 * stored rows back. Most tests first call signIn to create the account row, because the helpers
 * that take an EvoxAccount scope what they write to it. Fixtures are written through helper
 * batches (storeAnn, the group and setting ops), then checked through helper getters, content
 * URIs, a CursorLoader or AccountUtils. One test rebuilds old tables to check the upgrade from
 * version 6, and one checks that preference writes reach a registered listener.
 */
package com.talvono.shared.dbUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.util.Base64;

import androidx.loader.content.CursorLoader;

import com.talvono.csi.sdk.AccountUtils;
import com.talvono.database.model.CloudDirectoryData;
import com.talvono.database.model.ConfigurationValues;
import com.talvono.database.model.EvoxAccountData;
import com.talvono.database.model.EvoxCallLog;
import com.talvono.database.model.ProvisioningData;
import com.talvono.database.model.account.EvoxAccount;
import com.talvono.database.model.group.EvoxGroupData;
import com.talvono.database.utils.EvoxDatabaseHelper;
import com.talvono.restful.model.abs.AbsContactDetail;
import com.talvono.restful.model.abs.AbsGroup;
import com.talvono.restful.model.abs.AbsMember;
import com.talvono.restful.model.acs.AcsSetting;
import com.talvono.shared.model.BranchInfo;
import com.talvono.shared.model.CloudDirectoryInfo;
import com.talvono.shared.preferences.AppPreferences;
import com.talvono.shared.preferences.AppPreferencesManager;
import com.talvono.shared.preferences.OnAppPreferenceChangeListener;
import com.talvono.shared.utils.PrefSettingUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.zetetic.database.sqlcipher.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The data layer jobs through the app's own DB helpers and EvoxDbProvider (registered by the manifest). */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {
    /**
     * The resolver sends the content URIs used below to the provider the manifest registers, so
     * the query tests go through the same path as the app.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final ContentResolver cr = ctx.getContentResolver();

    /** Signs in ann of ou1, whose own branch is b1, as user u1. */
    private EvoxAccount signIn() {
        // These claims are what the stored account reports back: ouid, bid, uid and role come out
        // as ou1, b1, u1 and admin in signedInAccountIsStoredAndReadBack.
        String claims = "{\"ouid\":\"ou1\",\"bid\":\"b1\",\"uid\":\"u1\",\"role\":\"admin\"}";
        // The token has three dot-separated parts, and the claims go in the middle one. They are
        // encoded as URL-safe base64 with no line wrapping, so the token stays one unbroken
        // string.
        String token = "h." + Base64.encodeToString(claims.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP) + ".s";
        return EvoxAccountDbHelper.createEvoxAccount(cr, "ann", "https://srv", "https://idp", token, "refresh", "3600");
    }

    /** Stores contact 42, Ann Lee at extension 100 of branchId, with an e-mail detail. */
    private void storeAnn(EvoxAccount account, String branchId) {
        // Contact id 42 is also the detail's user_id below, which ties the e-mail detail to this
        // contact.
        CloudDirectoryInfo ann = new CloudDirectoryInfo("42");
        ann.mFirstName = "Ann";
        ann.mLastName = "Lee";
        ann.mExtension = "100";
        ann.mMail = "ann@example.com";
        AbsContactDetail mail = new AbsContactDetail();
        mail.id = "d1";
        mail.user_id = "42";
        mail.group = "email";
        mail.type = "email_address";
        mail.value = ann.mMail;
        EvoxContactDetailDbHelper contacts = new EvoxContactDetailDbHelper(ctx);
        // The contact and its detail go into one batch, and both are stored under branchId. With
        // branch b2, whose extension is 7, extension 100 is later found as full extension 7100.
        contacts.applyBatch(new ArrayList<>(Arrays.asList(contacts.insertContactOp(account, ann, branchId),
                contacts.insertContactDetailOp(account, mail, branchId))));
    }

    /**
     * Builds both the company groups and the branch groups, always with a member count of 1.
     */
    private static AbsGroup group(String id, String name, String extension) {
        AbsGroup group = new AbsGroup();
        group.group_id = id;
        group.name = name;
        group.extension = extension;
        group.member_count = 1;
        return group;
    }

    @Test
    public void signedInAccountIsStoredAndReadBack() {
        signIn();
        // The token carries only the branch id, so the branch name is written separately before
        // the account is read back.
        EvoxAccountDbHelper.updateEvoxAccountBranchName(ctx, EvoxAccountDbHelper.getEvoxAccount(ctx, ""), "Taipei");
        EvoxAccount account = EvoxAccountDbHelper.getEvoxAccount(ctx, "");
        // All fields are joined into one string, so a failing assert shows every value at once.
        assertEquals("ann ou1 b1 u1 admin Taipei", account.accountName + " " + account.ouId + " " + account.branchId
                + " " + account.userId + " " + account.role + " " + account.branchName);
        assertTrue(account.branchDbReady);
    }

    @Test
    public void companyDirectoryIsStoredAndReadBack() {
        EvoxAccount account = signIn();
        // The fifth argument is the branch extension. It prefixes contact extensions in b2, so
        // Ann's 100 becomes 7100.
        new EvoxBranchDbHelper(ctx).setBranch(account, false, "b2", "Tainan", "7", "061234567");
        storeAnn(account, "b2");
        AbsMember member = new AbsMember();
        member.user_id = "42";
        member.member_id = "m1";
        EvoxGroupDbHelper groups = new EvoxGroupDbHelper(ctx);
        // The group g1 and the membership of user 42 in it are applied in one batch.
        groups.applyBatch(new ArrayList<>(Arrays.asList(groups.insertGroupOp(account, group("g1", "Sales", "600")),
                groups.insertMemberOp(account, "g1", member, "b2"))));
        // Branch groups have their own static helpers, separate from the company group batch
        // above.
        EvoxBranchGroupDbHelper.insertBranchGroup(ctx, account, group("bg1", "Front desk", "700"));
        EvoxBranchGroupDbHelper.insertMember(ctx, account, "bg1", member);

        assertEquals("Tainan", EvoxBranchDbHelper.getBranchInfo(ctx, account, "b2").name);
        // The contact is found by branch extension plus its own extension, 7 + 100 = 7100, not by
        // extension 100 alone.
        CloudDirectoryInfo ann = EvoxContactDetailDbHelper.getContactByFullExtension(ctx, "7100", false, null);
        assertEquals("Ann Lee b2 7100", ann.mFirstName + " " + ann.mLastName + " " + ann.mBranchId + " " + ann.mFullExtension);
        // d1 is the detail id given in storeAnn. A non-empty row id shows the detail was stored
        // for this account.
        assertFalse(new EvoxContactDetailDbHelper(ctx).getContactDetailRowId(account, "d1").isEmpty());
        assertEquals(List.of("g1"), EvoxContactDetailDbHelper.getContactWithGroup(ctx, account, "42").mGroupIdList);
        assertEquals(List.of("bg1"), EvoxContactDetailDbHelper.getContactWithBranchGroup(ctx, account, "42").mBranchGroupIdList);
        // the contacts list finds a contact of another branch by branch code + extension
        Cursor list = ((CursorLoader) CloudDirectoryData.loadEvoxUserJoinBranch(ctx, account, "7100", false, null)).loadInBackground();
        assertTrue(list.moveToFirst());
        // The joined row carries the branch's extension under the branch_code column, which is
        // what the 7100 lookup matched on.
        assertEquals("7", list.getString(list.getColumnIndex("branch_table_branch_code")));
        list.close();
    }

    @Test
    public void rowsOfJoinedTablesAreFoundById() {
        EvoxAccount account = signIn();
        new EvoxBranchDbHelper(ctx).setBranch(account, false, "b2", "Tainan", "7", "061234567");
        storeAnn(account, "b2");
        EvoxGroupDbHelper groups = new EvoxGroupDbHelper(ctx);
        groups.applyBatch(new ArrayList<>(Arrays.asList(groups.insertGroupOp(account, group("g1", "Sales", "600")))));
        Bundle sip = new Bundle();
        sip.putString("auth_username", "1001");
        // Creating this SIP account writes an auth_username row to the configuration values, which
        // the third table row below selects.
        assertTrue(AccountUtils.createAccount(cr, "sip:bob", sip));
        // Each row holds a directory URI, the id column to project, a selection and its one
        // argument. On the joined URIs, fullColName qualifies _id with its table so the column
        // resolves inside the join.
        String[][] tables = {{CloudDirectoryData.CONTENT_URI_JOIN_BRANCH.toString(), CloudDirectoryData.fullColName("_id"), null, null},
                {EvoxGroupData.CONTENT_URI_JOIN_BRANCH.toString(), EvoxGroupData.fullColName("_id"), null, null},
                {ConfigurationValues.CONTENT_URI.toString(), "_id", "key = ?", "auth_username"}};
        for (String[] t : tables) {
            Uri dir = Uri.parse(t[0]);
            // A row with no selection argument passes null rather than an empty array.
            String[] args = t[3] == null ? null : new String[] {t[3]};
            Cursor all = cr.query(dir, new String[] {t[1]}, t[2], args, null);
            assertTrue(all.moveToFirst());
            // The first row's id is appended to the directory URI. Exactly one row must come back,
            // with the same selection still applied.
            Cursor one = cr.query(ContentUris.withAppendedId(dir, all.getLong(0)), new String[] {t[1]}, t[2], args, null);
            // The URI string is the assertion message, so a failure names the table that broke.
            assertEquals(t[0], 1, one.getCount());
            all.close();
            one.close();
        }
    }

    @Test
    public void sipSettingsBecomeTheProvisionedAccount() {
        EvoxAccount account = signIn();
        EvoxSettingDbHelper settings = new EvoxSettingDbHelper(ctx);
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        // Each row gives the setting scope, group, type and value. The type is also used as the
        // setting id.
        String[][] rows = {{"branch_setting", "pbx", "pbx_domain", "pbx.example.com"},
                {"user_setting", "sip", "sip_auth_name", "1001"}, {"user_setting", "sip", "sip_username", "ann"}};
        for (String[] row : rows) {
            AcsSetting setting = new AcsSetting();
            setting.id = row[2];
            setting.group = row[1];
            setting.type = row[2];
            setting.value = row[3];
            // The MIME suffix picks the scope the setting is stored under, branch_setting or
            // user_setting.
            ops.add(settings.insertSettingOp(account, "vnd.android.cursor.item/" + row[0], setting));
        }
        settings.applyBatch(ops);
        assertEquals("1001", settings.getUserSetting(account, "sip", "sip_auth_name"));

        // The bundle is built from the stored settings. pbx_domain becomes domain, sip_auth_name
        // becomes auth_username and sip_username becomes username, as the next assert shows.
        assertTrue(AccountUtils.createAccount(cr, "sip:ann", settings.getSipProvisioningBundle(account)));
        assertTrue(AccountUtils.isAccountEnabled(cr, "sip:ann"));
        Bundle stored = AccountUtils.getProvisioningBundle(cr, "sip:ann");
        assertEquals("pbx.example.com 1001 ann", stored.getString("domain") + " " + stored.getString("auth_username")
                + " " + stored.getString("username"));
        // with no selection, every provisioned row is read
        Cursor all = cr.query(ProvisioningData.CONTENT_URI, new String[] {"key"}, null, null, null);
        // Only a lower bound is checked, so rows written outside this bundle do not fail the test.
        assertTrue(all.getCount() >= stored.size());
        all.close();
    }

    @Test
    public void batchWithAFailingOperationStoresNothing() {
        EvoxAccount account = signIn();
        EvoxSettingDbHelper settings = new EvoxSettingDbHelper(ctx);
        // The setting gets no id, and the first operation is valid on its own. Its absence
        // afterwards can only come from the whole batch being discarded.
        AcsSetting setting = new AcsSetting();
        setting.group = "sip";
        setting.type = "sip_display_name";
        setting.value = "Ann";
        ArrayList<ContentProviderOperation> ops = new ArrayList<>(Arrays.asList(
                settings.insertSettingOp(account, "vnd.android.cursor.item/user_setting", setting),
                // evox_account_data needs account and apiKey: this insert fails
                ContentProviderOperation.newInsert(EvoxAccountData.CONTENT_URI).build()));
        // A failed batch returns null, and the setting written before the failing insert is not
        // kept either.
        assertNull(settings.applyBatch(ops));
        // An absent setting reads back as an empty string, not null.
        assertEquals("", settings.getUserSetting(account, "sip", "sip_display_name"));
    }

    @Test
    public void missedCallIsLoggedUnderTheCallersName() {
        EvoxAccount account = signIn();
        storeAnn(account, "b1");
        // The caller has a branch (b1) and a unique id (42) matching the contact stored by
        // storeAnn.
        CallLogDbHelper.insertMissCallLog(ctx, "sip:100@pbx.example.com", 1000L, "b1", "42", null, null, null, null, null);
        ArrayList<EvoxCallLog.CallObject> missed = CallLogDbHelper.getMissedCalls(ctx);
        assertEquals(1, missed.size());
        EvoxCallLog.CallObject call = missed.get(0);
        assertEquals("100 b1 42 2 " + CloudDirectoryInfo.generateFullName("Ann", "Lee"),
                call.mNumber + " " + call.mBranchId + " " + call.mUniqueId + " " + call.mSourceType + " " + call.mCachedName);
        // Once the calls are marked read, getMissedCalls returns nothing, so it lists only unread
        // missed calls.
        CallLogDbHelper.missCallLogSetRead(cr);
        assertTrue(CallLogDbHelper.getMissedCalls(ctx).isEmpty());
    }

    @Test
    public void signedInAccountSurvivesUpgradeFromVersion6() {
        // The helper instance is reused: it is closed after the old tables are rebuilt and then
        // reopened to run the upgrade.
        EvoxDatabaseHelper helper = EvoxDatabaseHelper.getInstance(ctx);
        SQLiteDatabase db = helper.getWritableDatabase();
        // the tables scripts 7 to 10 touch, as they were at version 6
        for (String table : new String[] {"contact_detail", "all_setting", "all_group", "all_branch",
                "evox_account_data", "cloud_directory", "calls", "notification"}) {
            db.execSQL("DROP TABLE " + table);
        }
        db.execSQL("CREATE TABLE evox_account_data (_id INTEGER PRIMARY KEY AUTOINCREMENT, account TEXT NOT NULL, pwd TEXT, userName TEXT, apiKey TEXT NOT NULL, status INTEGER DEFAULT 1, data_type TEXT, data1 TEXT, data2 TEXT, data3 TEXT, data4 TEXT, data5 TEXT, data6 TEXT, data7 TEXT, data8 TEXT, data9 TEXT);");
        db.execSQL("CREATE TABLE cloud_directory (_id INTEGER PRIMARY KEY AUTOINCREMENT, userIdentity INTEGER DEFAULT 0, userName TEXT NOT NULL, mobile TEXT , email TEXT, extension TEXT NOT NULL, avatar TEXT,direct_dial TEXT,evox INTEGER DEFAULT 1, need_download_avatar TEXT);");
        db.execSQL("CREATE TABLE calls(_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, date TEXT, duration TEXT, call_type TEXT, new INTEGER, name TEXT, numbertype TEXT, numberlabel TEXT, video TEXT,source_type TEXT, source_key TEXT, photo_uri TEXT);");
        db.execSQL("CREATE TABLE notification(_id INTEGER PRIMARY KEY AUTOINCREMENT, date TEXT, type INTEGER, read INTEGER, message TEXT, reserve1 INTEGER, reserve2 TEXT, paramone INTEGER, paramtwo INTEGER, paramthree INTEGER, paramfour TEXT, paramfive TEXT, paramsix TEXT, paramseven TEXT, parameight TEXT, paramnine TEXT, paramten TEXT);");
        // Only the NOT NULL columns, account and apiKey, are filled, the smallest row the old
        // schema accepts.
        db.execSQL("INSERT INTO evox_account_data (account, apiKey) VALUES ('ann', 'token')");
        db.setVersion(6);
        // Closing after setVersion(6) makes the next getWritableDatabase see an older version and
        // run the upgrade scripts.
        helper.close();

        // The account row written under the old schema must still be readable after the upgrade.
        Cursor accounts = helper.getWritableDatabase().query("evox_account_data", new String[] {"account"}, null, null, null, null, null);
        assertTrue(accounts.moveToFirst());
        assertEquals("ann", accounts.getString(0));
        accounts.close();
    }

    @Test
    public void mainLineUpdateChangesOnlyThatBranch() {
        EvoxAccount account = signIn();
        EvoxBranchDbHelper branches = new EvoxBranchDbHelper(ctx);
        branches.setBranch(account, false, "b2", "Tainan", "7", "061234567");
        branches.setBranch(account, false, "b3", "Kaohsiung", "8", "071234567");
        // Only b2's main line changes. b3 is checked next to show the update is keyed by branch
        // id.
        EvoxBranchDbHelper.updateBranchMainLine(ctx, account, "b2", "062222222");
        assertEquals("062222222", EvoxBranchDbHelper.getBranchInfo(ctx, account, "b2").main_line);
        assertEquals("071234567", EvoxBranchDbHelper.getBranchInfo(ctx, account, "b3").main_line);
        // a rename that gives no extension or main line keeps the stored ones
        branches.setBranch(account, false, "b3", "Kaohsiung City", "", "");
        BranchInfo renamed = EvoxBranchDbHelper.getBranchInfo(ctx, account, "b3");
        // The name changes, while the empty extension and main line leave 8 and 071234567 in
        // place.
        assertEquals("Kaohsiung City 8 071234567", renamed.name + " " + renamed.extension + " " + renamed.main_line);
    }

    @Test
    public void missedCallFromAPushIsFoundAgain() {
        signIn();
        // The two callers are a SIP URI on another domain and a web_ id, both with no branch or
        // unique id, so the lookup must match on the raw caller string.
        CallLogDbHelper.insertMissCallLog(ctx, "sip:1234@other.com", 1000L, null, null, null, null, null, null, null);
        CallLogDbHelper.insertMissCallLog(ctx, "web_abc", 1000L, null, null, null, null, null, null, null);
        // The lookup is for time 1000 with a 60000 window. A non-negative result means the earlier
        // insert was found.
        assertTrue(CallLogDbHelper.hasInsertedMissedCallLog(ctx, "sip:1234@other.com", 1000L, null, null, null, 60000L) >= 0);
        assertTrue(CallLogDbHelper.hasInsertedMissedCallLog(ctx, "web_abc", 1000L, null, null, null, 60000L) >= 0);
        CallLogDbHelper.missCallLogSetRead(cr); // the tests share one database
    }

    @Test
    public void preferencesSurviveAndListenersHearChanges() throws Exception {
        AppPreferences prefs = AppPreferencesManager.getInstance(ctx).getDefaultAppPreferences();
        List<String> heard = new ArrayList<>();
        // The listener records only the key, in the order the notifications arrive.
        OnAppPreferenceChangeListener listener = (p, key) -> heard.add(key);
        prefs.registerChangeListener(listener);
        // The version is written twice with different values, so two notifications are expected
        // for the same key.
        PrefSettingUtils.setUserSettingDataVersion(ctx, 3);
        PrefSettingUtils.setUserSettingDataVersion(ctx, 4);
        PrefSettingUtils.setPickupEnabled(ctx, true);
        assertEquals(4, PrefSettingUtils.getUserSettingDataVersion(ctx));
        assertTrue(PrefSettingUtils.isPickupEnabled(ctx));
        // Call waiting is never set in this test, yet it reads as enabled.
        assertTrue(PrefSettingUtils.isCallWaitingEnabled(ctx));
        // Notifications arrive on the main looper, so it is idled every 10 ms, up to 200 times
        // (about 2 s), until three keys are heard.
        for (int i = 0; i < 200 && heard.size() < 3; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        prefs.unregisterChangeListener(listener);
        // The repeated key appears twice and pickup comes last, matching the order of the writes.
        assertEquals(List.of("setting_user_settings_data_version", "setting_user_settings_data_version", "pickup"), heard);
    }
}

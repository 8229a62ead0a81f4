package com.talvono.shared.dbUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Base64;

import com.talvono.database.model.account.EvoxAccount;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    /** An access token whose claims name ou1 / branch b1 / user u1. */
    private static String token() {
        String body = "{\"ouid\":\"ou1\",\"bid\":\"b1\",\"uid\":\"u1\",\"role\":\"admin\"}";
        return "h." + Base64.encodeToString(body.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP) + ".s";
    }

    @Test
    public void signedInAccountIsStoredAndReadBack() {
        EvoxAccountDbHelper.createEvoxAccount(ctx.getContentResolver(), "ann", "https://srv", "https://idp",
                token(), "refresh", "3600");
        EvoxAccountDbHelper.updateEvoxAccountBranchName(ctx, EvoxAccountDbHelper.getEvoxAccount(ctx, ""), "Taipei");
        EvoxAccount account = EvoxAccountDbHelper.getEvoxAccount(ctx, "");
        assertEquals("ann", account.accountName);
        assertEquals("ou1/b1/u1/admin/Taipei", account.ouId + "/" + account.branchId + "/" + account.userId
                + "/" + account.role + "/" + account.branchName);
        assertTrue(account.branchDbReady);
    }
}

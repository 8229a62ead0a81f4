/*
 * Keeps account records and per-account configuration in a content provider, and links them to the
 * platform account manager, contact sync and a local service. Gc account rows are matched on the
 * "account" column, AccountData rows on "uid" with a text "enabled" flag, and configuration rows
 * on "account_name" plus "key". Passwords and API keys are encrypted through CtJni before they are
 * written and decrypted when read back. The native library is loaded on demand, and a value is
 * kept unchanged when linking fails. createAccount seeds configuration rows from the default
 * provisioning values and then enables the account, while updateParameters rewrites only the rows
 * named in a bundle. The sync helpers look up the Gc account name first and act on the first
 * platform account of the given type.
 */
package com.talvono.csi.sdk;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ComponentName;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.talvono.database.crypto.CtJni;
import com.talvono.database.model.AccountData;
import com.talvono.database.model.CloudDirectoryData;
import com.talvono.database.model.ConfigurationValues;
import com.talvono.database.model.EvoxAccountData;
import com.talvono.database.model.EvoxCallLog;
import com.talvono.database.model.EvoxNotification;
import com.talvono.database.model.ProvisioningData;
import com.talvono.database.model.UserProfileData;
import com.talvono.database.model.branch.EvoxBranchData;
import com.talvono.database.model.contact.EvoxContactDetailData;
import com.talvono.database.model.group.EvoxGroupData;
import com.talvono.database.model.setting.SettingData;
import com.talvono.logutil.D2Log;

import java.util.ArrayList;
import java.util.Set;
import java.util.UUID;

/**
 * Utility methods for managing account is the sync adaptor component.
 */
@SuppressWarnings("unused")
public final class AccountUtils {

    /**
     * Log tag shared by every D2Log call below; it is the class's simple name, "AccountUtils".
     */
    private static final String LOG_TAG = AccountUtils.class.getSimpleName();

    /**
     * Only static helpers live here, so the private constructor together with the final class
     * stops any instantiation.
     */
    private AccountUtils() {
    }

    public static String buildAccountName(String userName, String domain) {
        return new StringBuilder(userName).append('@').append(domain).toString();
    }

    /**
     * Add account for Gc
     */
    public static boolean createGcAccount(ContentResolver resolver, final String accountName, String password, String apiKey) {

        // Stays false, and nothing is written, when either the account name or the API key is
        // empty; an empty password alone does not block creation.
        boolean isCreated = false;

        if (!(TextUtils.isEmpty(accountName) || TextUtils.isEmpty(apiKey))) {

            // encryptApiKey loads the native library if needed, so the CT_encrypt call on the
            // password below can rely on that load in the same call.
            apiKey = encryptApiKey(apiKey);

            ContentValues contentValues = new ContentValues();
            contentValues.put("account", accountName);

            // With an empty password the "pwd" column is left out of the insert, so the row gets
            // whatever default the provider gives it.
            if (!TextUtils.isEmpty(password)) {
                try {
                    password = CtJni.CT_encrypt(password);
                } catch (UnsatisfiedLinkError e) {
                    // keep the plain value
                }
                contentValues.put("pwd", password);
            }

            contentValues.put("apiKey", apiKey);
            // New Gc accounts start at status 1, the same encoding updateGcAccountStatus uses for
            // enabled.
            contentValues.put("status", 1);
            // The Uri returned by insert is not checked, so the method reports true as soon as
            // insert returns without throwing.
            resolver.insert(EvoxAccountData.CONTENT_URI, contentValues);
            isCreated = true;
        }

        return isCreated;
    }

    /**
     * Update status of the Gc account
     */
    public static void updateGcAccountStatus(ContentResolver resolver, String accountName, boolean enabled) {

        // Matches rows on the "account" column only; if no row matches, the update changes nothing
        // and no error is raised.
        String[] columnValue = {accountName};
        ContentValues contentValues = new ContentValues();
        if (enabled) {
            contentValues.put("status", 1);
        } else {
            contentValues.put("status", 0);
        }

        resolver.update(EvoxAccountData.CONTENT_URI, contentValues, "account=?", columnValue);
    }

    /**
     * Remove account for Gc
     */
    public static void removeGcAccount(ContentResolver resolver, String accountName) {
        ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
        String[] columnValue = {accountName};

        // A single delete wrapped in a batch against the provider authority; both checked failures
        // are only logged, and the caller cannot tell whether the row was removed.
        operationList.add(ContentProviderOperation.newDelete(EvoxAccountData.CONTENT_URI).withSelection("account=?", columnValue).build());
        try {
            resolver.applyBatch("com.talvono.gc.fairlady1.evox.providers", operationList);
        } catch (RemoteException e) {
            D2Log.e(LOG_TAG, "Unable to remove gc account", e);
        } catch (OperationApplicationException e) {
            D2Log.e(LOG_TAG, "Unable to remove gc account", e);
        }
    }

    /**
     * Remove all account data. Call log and notifications are kept when isVolteLogout is set.
     */
    public static void removeAllAccountData(Context context, boolean isVolteLogout) {
        ContentResolver resolver = context.getContentResolver();
        ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();

        // Every delete has no selection, so each listed table is emptied for all accounts, not
        // just one.
        operationList.add(ContentProviderOperation.newDelete(EvoxAccountData.CONTENT_URI).build());
        operationList.add(ContentProviderOperation.newDelete(UserProfileData.CONTENT_URI).build());
        operationList.add(ContentProviderOperation.newDelete(CloudDirectoryData.CONTENT_URI).build());

        // A VoLTE logout skips only the call-log and notification tables; every other table below
        // is cleared in both cases.
        if (!isVolteLogout) {
            operationList.add(ContentProviderOperation.newDelete(EvoxCallLog.Calls.CONTENT_URI).build());
            operationList.add(ContentProviderOperation.newDelete(EvoxNotification.CONTENT_URI).build());
        }

        operationList.add(ContentProviderOperation.newDelete(ConfigurationValues.CONTENT_URI).build());
        operationList.add(ContentProviderOperation.newDelete(EvoxContactDetailData.Data.CONTENT_URI).build());
        operationList.add(ContentProviderOperation.newDelete(EvoxGroupData.Data.CONTENT_URI).build());
        operationList.add(ContentProviderOperation.newDelete(EvoxBranchData.Data.CONTENT_URI).build());
        operationList.add(ContentProviderOperation.newDelete(SettingData.Data.CONTENT_URI).build());

        // The AccountData delete is queued last, after all the data tables. Because it is part of
        // the same applyBatch call, any exception from the batch is swallowed below.
        operationList.add(ContentProviderOperation.newDelete(AccountData.CONTENT_URI).build());

        try {
            resolver.applyBatch("com.talvono.gc.fairlady1.evox.providers", operationList);
        } catch (Exception e) {
            // ignored
        }
    }

    /**
     * Get the  apikey for Gc
     */
    public static String getGcAccountApiKey(ContentResolver contentResolver) {
        // Reads the first row of the Gc account table with no selection, so the result does not
        // depend on any account name. It returns "" when there is no row or no cursor.
        String result = "";

        String[] projection = new String[] {"_id", "apiKey" };
        Cursor cursor = contentResolver.query(EvoxAccountData.CONTENT_URI, projection, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                result = cursor.getString(cursor.getColumnIndex("apiKey"));
            }
            cursor.close();
        } else {
            D2Log.e(LOG_TAG, "No cursor queried.");
        }

        // An empty result skips decryption, so no native library load happens when no key is
        // stored.
        if(!TextUtils.isEmpty(result)) {
            if(!CtJni.isLibraryLoaded())
                CtJni.loadLibrary();

            try {
                result = CtJni.CT_decrypt(result);
            } catch (UnsatisfiedLinkError e) {
                // keep the stored value
            }
        }

        return result;
    }

    /**
     * Get the nick name for Gc
     */
    public static String getGcAccountNickName(ContentResolver contentResolver, String accountName) {
        // Same lookup pattern as the other getters, but matched on the account name and returning
        // the "userName" column without decryption; the result is "" when nothing matches.
        String result = "";

        String[] projection = new String[] {"_id", "userName" };
        String[] columnValue = {accountName};

        Cursor cursor = contentResolver.query(EvoxAccountData.CONTENT_URI, projection, "account=?", columnValue, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                result = cursor.getString(cursor.getColumnIndex("userName"));
            }
            cursor.close();
        } else {
            D2Log.e(LOG_TAG, "No cursor queried.");
        }

        return result;
    }

    /**
     * Get status for Gc
     */
    public static int getGcAccountStatus(ContentResolver contentResolver, String accountName) {
        // The default of 0 means a missing row or a null cursor reads the same as a disabled
        // account.
        int result = 0;

        String[] projection = new String[] {"_id", "status" };
        String[] columnValue = {accountName};

        Cursor cursor = contentResolver.query(EvoxAccountData.CONTENT_URI, projection, "account=?", columnValue, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                result = cursor.getInt(cursor.getColumnIndex("status"));
            }
            cursor.close();
        } else {
            D2Log.e(LOG_TAG, "No cursor queried.");
        }

        return result;
    }

    /**
     * Check GC account exists
     */
    public static boolean isGcAccountAvailable(ContentResolver contentResolver) {
        // Only the "account" column of the first row is read, although the projection also lists
        // pwd and apiKey. The result is true when that first row holds a non-empty name.
        String[] projection = new String[] { "_id", "account", "pwd", "apiKey" };
        String accountName = "";
        Cursor cursor = contentResolver.query(EvoxAccountData.CONTENT_URI, projection, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                accountName = cursor.getString(cursor.getColumnIndex("account"));
            }
            cursor.close();
        } else {
            D2Log.e(LOG_TAG, "No cursor queried.");
        }

        return !TextUtils.isEmpty(accountName);
    }

    /**
     * Get the  username for Gc
     */
    public static String getGcAccountName(ContentResolver contentResolver) {
        // Returns the first Gc account row's name, or "" otherwise. The sync helpers use this
        // value to decide whether to act at all.
        String result = "";

        String[] projection = new String[] {"_id", "account" };
        Cursor cursor = contentResolver.query(EvoxAccountData.CONTENT_URI, projection, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                result = cursor.getString(cursor.getColumnIndex("account"));
            }
            cursor.close();
        } else {
            D2Log.e(LOG_TAG, "No cursor queried.");
        }

        return result;
    }

    /**
     * The native library has to be loaded before CT_encrypt is called. If the native method still
     * cannot be linked, the plain value is returned, so the row may hold an unencrypted key.
     */
    private static String encryptApiKey(String apiKey) {
        if(!CtJni.isLibraryLoaded())
            CtJni.loadLibrary();

        try {
            return CtJni.CT_encrypt(apiKey);
        } catch (UnsatisfiedLinkError e) {
            // keep the plain value
            return apiKey;
        }
    }

    /**
     * Update the api key of the Gc account
     */
    public static void updateGcAccountApiKey(ContentResolver resolver, String accountName, String apiKey) {
        // An empty or null key is written as given, without encryption, so this call can also
        // clear the stored key.
        if (!TextUtils.isEmpty(apiKey)) {
            apiKey = encryptApiKey(apiKey);
        }

        ContentValues contentValues = new ContentValues();
        contentValues.put("apiKey", apiKey);

        String[] columnValue = {accountName};
        resolver.update(EvoxAccountData.CONTENT_URI, contentValues, "account=?", columnValue);
    }

    /**
     * Get the password for Gc
     */
    public static String getGcPassword(ContentResolver contentResolver, String accountName) {
        // Unlike the other getters, the fallback is null rather than "", which is returned when
        // there is no row or no cursor.
        String result = null;

        String[] projection = new String[] {"_id", "pwd" };
        String[] columnValue = {accountName};

        Cursor cursor = contentResolver.query(EvoxAccountData.CONTENT_URI, projection, "account=?", columnValue, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                result = cursor.getString(cursor.getColumnIndex("pwd"));
            }
            cursor.close();

            // The row's value is decrypted only when non-empty; if the native method cannot be
            // linked, the stored text is returned unchanged.
            if (!TextUtils.isEmpty(result)) {
                if (!CtJni.isLibraryLoaded())
                    CtJni.loadLibrary();

                try {
                    result = CtJni.CT_decrypt(result);
                } catch (UnsatisfiedLinkError e) {
                    return result;
                }

                return result;
            }

        } else {
            D2Log.e(LOG_TAG, "No cursor queried.");
        }

        return result;
    }

    public static boolean createAccount(final ContentResolver contentResolver,
                                        final String accountName,
                                        final Bundle accountInfo) {

        // The bundle must carry a non-empty "auth_username"; otherwise nothing is written and
        // false is returned.
        if (TextUtils.isEmpty(accountInfo.getString("auth_username"))) {
            D2Log.e(LOG_TAG, "username empty");
            return false;
        }

        // Refuses duplicates: an existing AccountData row whose uid equals accountName makes the
        // call return false before anything is written.
        if (isAccountAvailable(contentResolver, accountName)) {
            D2Log.e(LOG_TAG, "account already there:" + accountName);
            return false;
        }

        String password = accountInfo.getString("password");

        if (!TextUtils.isEmpty(password)) {
            if (!CtJni.isLibraryLoaded())
                CtJni.loadLibrary();

            try {
                password = CtJni.CT_encrypt(password);
            } catch (UnsatisfiedLinkError e) {
                // keep the plain value
            }

            // Writes the encrypted password back into the caller's bundle under both keys,
            // replacing any "xcap_password" the caller passed. Both keys then hold the same
            // ciphertext, so the Bundle is changed in place.
            accountInfo.putString("password",password);
            accountInfo.putString("xcap_password",password);
        }

        // The loop runs over the default keys, not the bundle keys. Bundle entries unknown to the
        // defaults are ignored, and keys missing from the bundle fall back to their default
        // values.
        Set<String> itemList = DefaultProvisioningValues.DEFAULT_VALUES.keySet();
        Uri providerUriConf = ConfigurationValues.CONTENT_URI;
        ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();

        for (String item : itemList) {
            DefaultProvisioningValues.DefaultValues defaultValues = DefaultProvisioningValues.DEFAULT_VALUES.get(item);
            switch (defaultValues.mContentType) {
                case BOOLEAN: {
                    // Bundle.getBoolean with a default returns that default when the key is absent
                    // or holds another type; the int, String and float reads below behave the same
                    // way.
                    boolean value = accountInfo.getBoolean(item, (Boolean) defaultValues.getValue());
                    // buildBooleanOperation stores true as "1" and false as "0", the form that
                    // isProvisionBundleChanged compares against.
                    operationList.add(buildBooleanOperation(providerUriConf, accountName, item, value, defaultValues.mScope));
                }
                break;
                case INTEGER: {
                    int value = accountInfo.getInt(item, (Integer) defaultValues.getValue());
                    operationList.add(buildIntegerOperation(providerUriConf, accountName, item, value, defaultValues.mScope));
                }
                break;
                case STRING: {
                    String value = accountInfo.getString(item, (String) defaultValues.getValue());
                    operationList.add(buildStringOperation(providerUriConf, accountName, item, value, defaultValues.mScope));
                }
                break;
                case FLOAT: {
                    float value = accountInfo.getFloat(item, (Float) defaultValues.getValue());
                    // Floats are stored as Float.toString text: for example, 1.5f becomes "1.5"
                    // and 2f becomes "2.0".
                    operationList.add(buildStringOperation(providerUriConf, accountName, item, Float.valueOf(value).toString(), defaultValues.mScope));
                }
                break;
            }
        }
        try {
            // All inserts go in one batch; on either checked failure the method returns false
            // before enableAccount runs.
            contentResolver.applyBatch("com.talvono.gc.fairlady1.evox.providers", operationList);
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        } catch (OperationApplicationException e) {
            e.printStackTrace();
            return false;
        }

        // Marks the account enabled only after the configuration rows have been written.
        enableAccount(contentResolver, accountName);

        return true;
    }

    /**
     * "enabled" is stored as the text "0" or "1", and isAccountEnabled and isAnyAccountEnabled
     * compare it with getString against "1".
     */
    public static void disableAccount(final ContentResolver contentResolver, final String accountName)
    {
        ContentValues contentValues = new ContentValues();
        contentValues.put("enabled", "0");

        String[] columnValue = {accountName};
        contentResolver.update(AccountData.CONTENT_URI, contentValues,
                "uid=?", columnValue);
    }

    /**
     * Updates every AccountData row whose uid equals accountName; when none matches, nothing
     * changes and no error is reported.
     */
    public static void enableAccount(final ContentResolver contentResolver, final String accountName)
    {
        ContentValues contentValues = new ContentValues();
        contentValues.put("enabled", "1");

        String[] columnValue = {accountName};
        contentResolver.update(AccountData.CONTENT_URI, contentValues,
                "uid=?", columnValue);
    }

    /**
     * Returns true when the uid query yields at least one row; a null cursor counts as no account.
     */
    private static boolean isAccountAvailable(ContentResolver contentResolver, String accountName) {
        String[] projection =  new String[] { "_id", "uid" };

        String[] selectionArgs = { accountName };

        Cursor cursor = contentResolver.query(
                AccountData.CONTENT_URI,
                projection,
                "uid = ?",
                selectionArgs,
                null);

        // The cursor is closed on both the found and the not-found path before returning.
        if (null != cursor && 0 < cursor.getCount()) {
            cursor.close();
            return true;
        }
        if (cursor != null) {
            cursor.close();
        }
        return false;
    }

    /**
     * Only the first row returned is examined, in whatever order the provider gives with no sort
     * order, so one enabled row further down is not seen.
     */
    public static boolean isAnyAccountEnabled(ContentResolver contentResolver) {
        boolean isEnabled = false;

        String[] projection =  new String[] { "_id", "enabled" };

        Cursor cursor = contentResolver.query(
                AccountData.CONTENT_URI,
                projection,
                null,
                null,
                null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                isEnabled = cursor.getString(cursor.getColumnIndex("enabled")).equals("1");
            }
            cursor.close();
        } else {
            D2Log.e(LOG_TAG, "No cursor queried.");
        }

        return isEnabled;
    }

    /**
     * Returns false for a missing row or a null cursor, and unlike the other getters it logs
     * nothing when the cursor is null.
     */
    public static boolean isAccountEnabled(ContentResolver contentResolver, String accountName)
    {
        boolean isEnabled = false;

        String[] projection =  new String[] { "_id", "enabled" };

        String[] selectionArgs = { accountName };

        Cursor cursor = contentResolver.query(
                AccountData.CONTENT_URI,
                projection,
                "uid = ?",
                selectionArgs,
                null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                isEnabled = cursor.getString(cursor.getColumnIndex("enabled")).equals("1");
            }
            cursor.close();
        }
        return isEnabled;
    }

    /**
     * The intent is explicit, aimed at CsiService inside the calling app's package.
     * setDataAndNormalize lowercases the scheme, so Uri.fromParts("accountType", "x", null)
     * reaches the service as "accounttype:x".
     */
    public static void signalChanged(Context context, String accountType)
    {
        ComponentName component = new ComponentName(context.getPackageName(), "com.talvono.csi.service.CsiService");
        Intent intent = new Intent("com.talvono.gc.fairlady1.csi.sdk.ACTION_ACCOUNT_CHANGED");
        intent.setComponent(component);
        intent.setDataAndNormalize(Uri.fromParts("accountType", accountType, null));
        context.startService(intent);
    }

    /**
     * Same explicit intent and data form as signalChanged, with the account-ready action.
     */
    public static void signalReady(Context context, String accountType)
    {
        ComponentName component = new ComponentName(context.getPackageName(), "com.talvono.csi.service.CsiService");
        Intent intent = new Intent("com.talvono.gc.fairlady1.app.ACTION_ACCOUNT_READY");
        intent.setComponent(component);
        intent.setDataAndNormalize(Uri.fromParts("accountType", accountType, null));
        context.startService(intent);
    }

    /**
     * Same explicit intent and data form as signalChanged, with the account-removed action.
     */
    public static void signalRemoved(Context context, String accountType)
    {
        ComponentName component = new ComponentName(context.getPackageName(), "com.talvono.csi.service.CsiService");
        Intent intent = new Intent("com.talvono.gc.fairlady1.csi.sdk.ACTION_ACCOUNT_REMOVED");
        intent.setComponent(component);
        intent.setDataAndNormalize(Uri.fromParts("accountType", accountType, null));
        context.startService(intent);
    }

    public static boolean updateParameters(final ContentResolver contentResolver,
                                           final String accountName,
                                           final Bundle accountInfo) {

        // Returns false only when no AccountData row has this uid; in that case nothing is
        // encrypted or written.
        if (!isAccountAvailable(contentResolver, accountName)) {
            return false;
        }

        String password = accountInfo.getString("password");

        if (!TextUtils.isEmpty(password)) {
            if (!CtJni.isLibraryLoaded())
                CtJni.loadLibrary();

            try {
                password = CtJni.CT_encrypt(password);
            } catch (UnsatisfiedLinkError e) {
                // keep the plain value
            }
            // As in createAccount, the encrypted password replaces both password entries in the
            // caller's bundle before the rows are built.
            accountInfo.putString("password",password);
            accountInfo.putString("xcap_password",password);
        }

        Uri providerUriConf = ConfigurationValues.CONTENT_URI;
        ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();

        // The loop runs over the bundle's own keys, so this is a partial update: configuration
        // rows for keys absent from the bundle stay as they are.
        Set<String> itemList = accountInfo.keySet();

        for (String item : itemList) {
            DefaultProvisioningValues.DefaultValues defaultValues2 = DefaultProvisioningValues.DEFAULT_VALUES.get(item);
            // Keys with no default entry have no known type, so they are logged and skipped
            // instead of written.
            if (defaultValues2 == null) {
                D2Log.e(LOG_TAG, "Parameter not supported - " + item);
                continue;
            }
            String value;
            switch (defaultValues2.mContentType) {
                case BOOLEAN:
                    boolean booleanValue = accountInfo.getBoolean(item, (Boolean) defaultValues2.getValue());
                    // The update builders match on account_name and key and only change rows that
                    // already exist; a key that was never seeded gets no new row. The scope
                    // argument is passed but not written.
                    operationList.add(addUpdateBooleanOperation(providerUriConf, accountName, defaultValues2.mScope, booleanValue, item));
                    break;
                case INTEGER:
                    int intValue = accountInfo.getInt(item, (Integer) defaultValues2.getValue());
                    operationList.add(addUpdateIntegerOperation(providerUriConf, accountName, defaultValues2.mScope, intValue, item));
                    break;
                case FLOAT:
                    float floatValue = accountInfo.getFloat(item, (Float) defaultValues2.getValue());
                    // Float values are turned into text the same way as in createAccount, so 0.5f
                    // is stored as "0.5".
                    value = Float.valueOf(floatValue).toString();
                    operationList.add(addUpdateStringOperation(providerUriConf, accountName, defaultValues2.mScope, value, item));
                    break;
                case STRING:
                    value = accountInfo.getString(item, (String) defaultValues2.getValue());
                    operationList.add(addUpdateStringOperation(providerUriConf, accountName, defaultValues2.mScope, value, item));
                    break;
            }

        }
        try {
            contentResolver.applyBatch("com.talvono.gc.fairlady1.evox.providers", operationList);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * Writes one configuration value directly, without a batch and without encryption; if no row
     * matches the account and key, nothing is created.
     */
    public static void updateStringParameter(final ContentResolver contentResolver,
                                             final String accountName,
                                             final String key,
                                             final String value) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("value", value);
        String[] columnValue = {accountName, key};
        String selector = "account_name= ? AND key=?";
        contentResolver.update(ConfigurationValues.CONTENT_URI, contentValues, selector, columnValue);
    }

    /**
     * Returns the uid of the first AccountData row, or "" when there is none. The "enabled" column
     * is projected but not read.
     */
    public static String getAccountName(ContentResolver contentResolver) {
        String result = "";

        String[] projection = new String[] {"_id", "uid", "enabled" };
        Cursor cursor = contentResolver.query(AccountData.CONTENT_URI, projection, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                result = cursor.getString(cursor.getColumnIndex("uid"));
            }
            cursor.close();
        } else {
            D2Log.e(LOG_TAG, "No cursor queried.");
        }

        return result;
    }

    /**
     * 0 - not done, 1 - done
     */
    public static int isDeviceGroupDone(Context context) {
        // Mode 0 is Context.MODE_PRIVATE. The value stays 0 until setDeviceGroupWasDone writes 1
        // to the same file and key.
        final String GC_FCM_SETTINGS = "gcFcmSettings";

        SharedPreferences settings = context.getSharedPreferences(GC_FCM_SETTINGS, 0);
        int status = settings.getInt("gcFcmStatus", 0);
        D2Log.v(LOG_TAG, "Device group status : " + status);
        return status;
    }

    public static void setDeviceGroupWasDone(Context context) {
        final String GC_FCM_SETTINGS = "gcFcmSettings";

        // apply() commits to disk in the background, but the in-memory value is updated at once,
        // so a later isDeviceGroupDone in the same process already reads 1.
        context.getSharedPreferences(GC_FCM_SETTINGS, 0).edit().putInt("gcFcmStatus", 1).apply();
    }


    /**
     * Reads ProvisioningData rather than ConfigurationValues, and every value goes into the bundle
     * as a String. The "type" column is projected but never read, and when two rows share a key
     * the later row overwrites the earlier one.
     */
    public static Bundle getProvisioningBundle(ContentResolver contentResolver, String accountName) {
        Bundle bundle = new Bundle();
        String[] projection = new String[] {"_id", "key", "value", "type" };
        String[] columnValue = {accountName};
        Cursor cursor = contentResolver.query(ProvisioningData.CONTENT_URI, projection, "account_name = ?", columnValue, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int key = cursor.getColumnIndex("key");
                int value = cursor.getColumnIndex("value");
                do {
                    String newCtKey = cursor.getString(key);
                    String newEncrptPwd = cursor.getString(value);
                    // Only the two password keys are decrypted; each other key's stored text is
                    // copied as is.
                    if(newCtKey.equals("password") || newCtKey.equals("xcap_password")) {
                        if (!TextUtils.isEmpty(newEncrptPwd)) {
                            if (!CtJni.isLibraryLoaded())
                                CtJni.loadLibrary();

                            try {
                                newEncrptPwd = CtJni.CT_decrypt(newEncrptPwd);
                            } catch (UnsatisfiedLinkError e) {
                                // keep the stored value
                            }
                            // If the native method cannot be linked, the stored text is put into
                            // the bundle unchanged.
                            bundle.putString(newCtKey, newEncrptPwd);
                        } else {
                            // An empty password value is copied through without any native library
                            // load.
                            bundle.putString(newCtKey, newEncrptPwd);
                        }
                    } else {
                        bundle.putString(newCtKey, newEncrptPwd);
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return bundle;
    }

    /**
     * True only when the PowerManager service is available and this package is not exempt from
     * battery optimizations.
     */
    public static boolean isAppPowerOptimized(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return  null != pm && !pm.isIgnoringBatteryOptimizations(context.getPackageName());
    }

    //Create the contact sync account when battery optimization is on, or on OPPO and Huawei devices.
    public static void checkPowerOptimization(Context context, String accountType) {
        boolean iscreateAccountSync = false;
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (pm != null && !pm.isIgnoringBatteryOptimizations(context.getPackageName())) {
            iscreateAccountSync = true;
        }
        // Build.MANUFACTURER is compared with exact, case-sensitive equals against the two maker
        // constants. When optimizations are on, the account is created on any maker.
        if(Build.MANUFACTURER.equals(AdkConstant.MAKER_OPPO) || Build.MANUFACTURER.equals(AdkConstant.MAKER_HUAWEI) || iscreateAccountSync) {
            D2Log.d(LOG_TAG, "try create account sync");
            createAccountSync(context, accountType);
        }
    }
    //Create the contact sync account, or enable sync on the existing one.
    public static void createAccountSync(Context context, String accountType) {
        AccountManager accManager = AccountManager.get(context);
        // Nothing happens unless a Gc account name is stored, and that name becomes the name of
        // any new platform account.
        String accountName = getGcAccountName(context.getContentResolver());
        if (!TextUtils.isEmpty(accountName)) {
            Account[] aAccount = accManager.getAccountsByType(accountType);
            if (aAccount.length == 0) {
                try {
                    Account account = new Account(accountName, accountType);
                    // The account is added with a null password and empty user data; any exception
                    // from adding it or setting up sync is caught and logged.
                    accManager.addAccountExplicitly(account, null, new Bundle());
                    ContentResolver.setIsSyncable(account, ContactsContract.AUTHORITY, 1);
                    ContentResolver.setSyncAutomatically(account, ContactsContract.AUTHORITY, true);
                    // addPeriodicSync takes its interval in seconds, and its Bundle.EMPTY extras
                    // must match the extras disableAccountSync passes to removePeriodicSync.
                    ContentResolver.addPeriodicSync(account, ContactsContract.AUTHORITY, Bundle.EMPTY, AdkConstant.APP_SYNC_INTERVAL);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    D2Log.e(LOG_TAG, "addAccountExplicitly failed");
                }
            } else {
                // When accounts of this type already exist, only the first one is considered, and
                // no new account is added.
                Account account = aAccount[0];
                int i = ContentResolver.getIsSyncable(account, ContactsContract.AUTHORITY);
                // getIsSyncable returns a positive value for syncable, 0 for not syncable and a
                // negative value for unknown. Both 0 and negative states are switched on, while an
                // already syncable account is left as it is.
                if (i <= 0) {
                    D2Log.d(LOG_TAG, "enable sync");
                    ContentResolver.setIsSyncable(account, ContactsContract.AUTHORITY, 1);
                    ContentResolver.setSyncAutomatically(account, ContactsContract.AUTHORITY, true);
                    ContentResolver.addPeriodicSync(account, ContactsContract.AUTHORITY, Bundle.EMPTY, AdkConstant.APP_SYNC_INTERVAL);
                }
            }
        }
    }

    //short method to try sync immediately.
    public static void requestAccountSync(Context context, String accountType) {
        AccountManager accManager = AccountManager.get(context);
        String accountName = getGcAccountName(context.getContentResolver());
        if (!TextUtils.isEmpty(accountName)) {
            Account[] aAccount = accManager.getAccountsByType(accountType);
            // Does nothing when no account of this type exists; it never creates one.
            if (aAccount.length != 0) {
                Account account = aAccount[0];
                ContentResolver.setIsSyncable(account, ContactsContract.AUTHORITY, 1);
                ContentResolver.setSyncAutomatically(account, ContactsContract.AUTHORITY, true);
                Bundle extras = new Bundle();
                // The MANUAL extra makes the sync manager ignore the user's sync settings, and
                // EXPEDITED puts the request at the front of the queue so it runs as soon as
                // possible.
                extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
                extras.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
                ContentResolver.requestSync(account, ContactsContract.AUTHORITY, extras);
            }
        }
    }

    public static void disableAccountSync(Context context, String accountType) {
        AccountManager accManager = AccountManager.get(context);
        String accountName = getGcAccountName(context.getContentResolver());
        if (!TextUtils.isEmpty(accountName)) {
            Account[] aAccount = accManager.getAccountsByType(accountType);
            if (aAccount.length > 0) {
                // The account stays registered; only its contact syncing is turned off and its
                // periodic sync dropped.
                Account account = aAccount[0];
                D2Log.d(LOG_TAG, "enable sync");
                ContentResolver.setIsSyncable(account, ContactsContract.AUTHORITY, 0);
                ContentResolver.setSyncAutomatically(account, ContactsContract.AUTHORITY, false);
                // Removal matches the periodic sync by its extras, and Bundle.EMPTY is what
                // createAccountSync registered.
                ContentResolver.removePeriodicSync(account, ContactsContract.AUTHORITY, Bundle.EMPTY);
            }
        }
    }

    /**
     * True when at least one ProvisioningData row exists for the account; a null cursor yields
     * false.
     */
    public static boolean isProvisioningAvailable(ContentResolver contentResolver, String accountName) {
        String[] projection = new String[] { "_id", "key", "value" };
        String[] columnValue = {accountName};

        boolean result = false;
        Cursor cursor = contentResolver.query(ProvisioningData.CONTENT_URI, projection, "account_name = ?", columnValue, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                result = true;
            }
            cursor.close();
        }
        return result;
    }

    /**
     * Unlike the other sync helpers, this does not check the Gc account name and removes every
     * account of the type.
     */
    public static void removeAccountSync(Context context, String accountType) {
        AccountManager manager = AccountManager.get(context);
        Account[] accounts = manager.getAccountsByType(accountType);
        if(accounts.length > 0) {
            for(Account account : accounts) {
                manager.removeAccountExplicitly(account);
            }
        }
    }

    /**
     * Stores the flag in the default shared preferences under "is_using_evox2_api".
     */
    public static void setUsingEVOX2(Context context, boolean isEVOX2) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("is_using_evox2_api", isEVOX2).apply();
    }

    public static boolean isUsingEVOX2(Context context) {
        return true;
    }

    /**
     * The state is generated once and reused until it is cleared from preferences. A UUID has 36
     * characters, which become 32 hex characters after the four dashes are removed, so
     * DEVICE_STATE_LENGTH above 32 makes substring throw StringIndexOutOfBoundsException.
     */
    public static String getOAuth2DeviceState(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String deviceState = sharedPreferences.getString("OAuth2_device_state", "");
        //Generate the device state from a random UUID.
        if(TextUtils.isEmpty(deviceState)) {
            deviceState = UUID.randomUUID().toString().replaceAll("-", "").substring(0 ,AdkConstant.DEVICE_STATE_LENGTH);
            sharedPreferences.edit().putString("OAuth2_device_state", deviceState).apply();
        }
        return deviceState;
    }

    /**
     * First fills the bundle with every default typed as its content type. The puts that follow
     * replace the matching defaults, since a Bundle keeps only the last value per key.
     */
    public static Bundle getDefaultProvisioningBundle() {
        Bundle accountInfo = new Bundle();
        Set<String> itemList = DefaultProvisioningValues.DEFAULT_VALUES.keySet();

        for(String item : itemList) {
            DefaultProvisioningValues.DefaultValues defaultValues2 = DefaultProvisioningValues.DEFAULT_VALUES.get(item);
            // Each value's Java type follows mContentType, so a later getBoolean or getInt on
            // these keys reads back the default instead of falling back.
            switch (defaultValues2.mContentType) {
                case BOOLEAN:
                    accountInfo.putBoolean(item, (Boolean)defaultValues2.getValue());
                    break;
                case INTEGER:
                    accountInfo.putInt(item, (Integer)defaultValues2.getValue());
                    break;
                case FLOAT:
                    accountInfo.putFloat(item, (Float)defaultValues2.getValue());
                    break;
                case STRING:
                    accountInfo.putString(item, (String)defaultValues2.getValue());
                    break;
            }
        }

        //OVERWRITE
        accountInfo.putBoolean("amr_be", true);
        accountInfo.putBoolean("amr_oa", true);
        accountInfo.putBoolean("amr_wb_be", true);
        accountInfo.putBoolean("amr_wb_oa", true);
        accountInfo.putBoolean("g711u", true);
        accountInfo.putBoolean("g729a", true);
        accountInfo.putBoolean("h264", true);
        accountInfo.putBoolean("cn", false);
        accountInfo.putBoolean("dtmf_relay_16k", true);
        accountInfo.putBoolean("dtmf_relay", true);
        accountInfo.putString("default_scheme", "tel");
        accountInfo.putBoolean("force_use_sip_uri", true);
        accountInfo.putString("session_refresh_method", "REINVITE");

        // Set after the defaults loop, so this value replaces any default for the same key.
        accountInfo.putString("conf_server_uri", "sip:10000000000@conf.example");

        return accountInfo;
    }

    /**
     * Compares the given bundle with the stored provisioning rows for this account. Only keys in
     * the new bundle are checked, so extra stored keys never count as a change, and the loop stops
     * at the first difference.
     */
    public static boolean isProvisionBundleChanged(Context context, Bundle newBundle, String accountName) {
        ContentResolver contentResolver = context.getContentResolver();
        Bundle provisionBundle = getProvisioningBundle(contentResolver, accountName);

        boolean isChanged = false;

        Set<String> itemList = newBundle.keySet();

        for (String item : itemList) {

            Object newValue = newBundle.get(item);
            Object oldValue = provisionBundle.get(item);

            // A key absent, or null, on both sides counts as unchanged; a value on only one side
            // counts as a change.
            if (newValue == null) {
                if (oldValue == null) {
                    continue;
                } else {
                    D2Log.d(LOG_TAG, "newBundle data missing " + item);
                    isChanged = true;
                    break;
                }
            } else if (oldValue == null) {
                D2Log.d(LOG_TAG, "missing local data for " + item);
                isChanged = true;
                break;
            } else {
                // Stored values are all Strings, so both sides are compared as text: an Integer 5
                // matches a stored "5", and 1.5f matches "1.5".
                String newDataString = newValue.toString();
                String oldDataString = oldValue.toString();

                // The default entry decides whether the key is boolean. A Boolean is mapped to
                // "1"/"0" to match how buildBooleanOperation stored it, so true equals a stored
                // "1".
                DefaultProvisioningValues.DefaultValues defaultValues = DefaultProvisioningValues.DEFAULT_VALUES.get(item);

                if (defaultValues.mContentType == DefaultProvisioningValues.ContentType.BOOLEAN) {
                    if (newValue instanceof Boolean) {
                        newDataString = (Boolean) newValue ? "1" : "0";
                    }
                }

                // The password keys come back decrypted from getProvisioningBundle, so they are
                // compared as plain text against the new bundle's values.
                if (newDataString.equals(oldDataString)) {
                    continue;
                } else {
                    D2Log.d(LOG_TAG, "isChanged key:" + item + " mContentType:" + defaultValues.mContentType + " newValue:" + newValue + " oldValue:" + oldValue);
                    isChanged = true;
                    break;
                }
            }
        }

        D2Log.d(LOG_TAG, "isProvisionBundleChanged:" + isChanged);
        return isChanged;
    }

    /**
     * Inserts one configuration row with the value as the text "1" or "0", alongside the account
     * name, key and scope.
     */
    private static ContentProviderOperation buildBooleanOperation(
            final Uri uri,
            final String accountName,
            final String key,
            final boolean value,
            final int scope) {
        String stringValue = value ? "1" : "0";
        return ContentProviderOperation.newInsert(uri)
                .withValue("account_name", accountName)
                .withValue("key", key)
                .withValue("value", stringValue)
                .withValue("scope", scope)
                .build();
    }

    /**
     * Builds an update rather than an insert, so only an existing row for this account and key
     * changes. The value is put as a Boolean, and the scope argument is not used.
     */
    private static ContentProviderOperation addUpdateBooleanOperation(
            final Uri uri,
            final String accountName,
            final int scope,
            final boolean value,
            final String key) {

        final ContentValues values = new ContentValues();
        values.put("value", value);

        final String selector = "account_name= ? AND " +
                "key=?";
        final String[] selectionArgs = new String[]{accountName, key};

        return ContentProviderOperation.newUpdate(uri)
                .withValues(values)
                .withSelection(selector, selectionArgs).build();
    }

    /**
     * The int is passed as an Integer, so how it is stored is left to the provider's column type.
     */
    private static ContentProviderOperation buildIntegerOperation(
            final Uri uri,
            final String accountName,
            final String key,
            final int value,
            final int scope) {
        return ContentProviderOperation.newInsert(uri)
                .withValue("account_name", accountName)
                .withValue("key", key)
                .withValue("value", value)
                .withValue("scope", scope)
                .build();
    }

    /**
     * Same update shape as the boolean variant: it matches on account_name and key, and ignores
     * scope.
     */
    private static ContentProviderOperation addUpdateIntegerOperation(
            final Uri uri,
            final String accountName,
            final int scope,
            final int value,
            final String key) {

        final ContentValues values = new ContentValues();
        values.put("value", value);

        final String selector = "account_name= ? AND " +
                "key=?";
        final String[] selectionArgs = new String[]{accountName, key};

        return ContentProviderOperation.newUpdate(uri).
                withValues(values).
                withSelection(selector, selectionArgs).build();
    }

    /**
     * A null value becomes "", so seeded string rows never hold null.
     */
    private static ContentProviderOperation buildStringOperation(
            final Uri uri,
            final String accountName,
            final String key,
            final String value,
            final int scope) {
        String outputValue = (null == value) ? "" : value;

        return ContentProviderOperation.newInsert(uri)
                .withValue("account_name", accountName)
                .withValue("key", key)
                .withValue("value", outputValue)
                .withValue("scope", scope)
                .build();
    }

    /**
     * Unlike buildStringOperation, a null value is not replaced here, so ContentValues writes a
     * null into the matched row.
     */
    private static ContentProviderOperation addUpdateStringOperation(
            final Uri uri,
            final String accountName,
            final int scope,
            final String value,
            final String key) {

        final ContentValues values = new ContentValues();
        values.put("value", value);

        final String selector = "account_name= ? AND " +
                "key=?";
        final String[] selectionArgs = new String[]{accountName, key};

        return ContentProviderOperation.newUpdate(uri).
                withValues(values).
                withSelection(selector, selectionArgs).build();
    }
}

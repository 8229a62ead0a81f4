/*
 * Reads and writes two content-provider tables through ContentResolver: a contact-detail table and
 * a directory table. The contact-detail table holds one row per server field of a contact, keyed
 * by detail id in data2, plus per-ou sync rows that keep an etag in data1. The directory table
 * holds one row per contact, keyed by contact id in data2. A sync pass maps server ids to provider
 * row ids with buildContactDetailIdMap and buildContactIdMap, builds insert or update operations
 * for each record and submits them through applyBatch. The avatar methods store a PNG of a
 * downloaded bitmap and clear the dirty flags that were set when an avatar URL was written. Static
 * lookups turn the first matching directory row into a CloudDirectoryInfo by contact id or
 * extension, and the branch methods check and backfill the data11 branch column.
 */
package com.talvono.shared.dbUtils;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.talvono.database.DbConstant;
import com.talvono.database.model.CloudDirectoryData;
import com.talvono.database.model.account.EvoxAccount;
import com.talvono.database.model.contact.EvoxContactDetailData;
import com.talvono.logutil.D2Log;
import com.talvono.restful.model.abs.AbsContactDetail;
import com.talvono.shared.model.CloudDirectoryInfo;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Instance methods take their ContentResolver from the stored Context on each call. The static
 * methods take a Context or ContentResolver as an argument, so they can be called without an
 * instance.
 */
public class EvoxContactDetailDbHelper {
    private static final String TAG = "EvoxContactDetailDbHelper";

    /**
     * Set only by the constructor; every instance method reaches the provider through it.
     */
    private Context mContext;
    public EvoxContactDetailDbHelper(Context context) {
        mContext = context;
    }

    private Context getContext() {
        return mContext;
    }

    /**
     * Fills the caller's map from detail id (data2) to provider _id for every contact_detail row
     * of the account's ou. The map is not cleared first, so existing keys are overwritten and
     * others are kept. When two rows share a detail id, the row read later wins. A sync pass can
     * use the map to choose between updateContactDetailOp and insertContactDetailOp.
     */
    public void buildContactDetailIdMap(EvoxAccount account, HashMap<String, String> contactDetailIdMap) {
        String[] contactDetailProjection = {
                "_id",
                "data_type",
                "ou_id",
                "data2"};
        // The data_type filter leaves out the sync rows that share this table, so an etag row is
        // never taken for a detail.
        String selection = "ou_id" + "=? AND " +
                "data_type" + " =?";

        String[] selectionArgs = new String[]{account.ouId,
                "vnd.android.cursor.item/contact_detail"
        };

        Cursor contactDetailCursor = null;
        try {
            contactDetailCursor = getContext().getContentResolver().query(EvoxContactDetailData.Data.CONTENT_URI,
                    contactDetailProjection, selection, selectionArgs, null);

            if (contactDetailCursor != null) {
                if (contactDetailCursor.moveToFirst()) {
                    do {
                        String contactDetailId = contactDetailCursor.getString(contactDetailCursor.getColumnIndex("data2"));
                        String rowId = contactDetailCursor.getString(contactDetailCursor.getColumnIndex("_id"));
                        contactDetailIdMap.put(contactDetailId, rowId);
                    } while (contactDetailCursor.moveToNext());
                }
            }
        } finally {
            // The cursor is closed in finally, so it is released even if getColumnIndex or
            // getString throws inside the loop.
            if (contactDetailCursor != null) {
                contactDetailCursor.close();
            }
        }
    }

    /**
     * Returns the _id of the first row whose data2 and ou_id match, or an empty string when none
     * does. The query goes to the table-level URI and has no data_type filter, so any row type
     * with that data2 and ou can match.
     */
    public String getContactDetailRowId(EvoxAccount account, String contactDetailId) {
        // The not-found result is an empty string, not null, so callers must test with
        // TextUtils.isEmpty before passing it to Long.parseLong.
        String contactDetailRowId = "";

        Cursor cursor = null;
        try {
            String[] contactDetailProjection = {
                    "_id",
            };
            String contactDetailSelection = "data2" + " =? AND " +
                    "ou_id" + " =?";
            String[] selectionArgs = new String[]{
                    contactDetailId, account.ouId
            };
            cursor = getContext().getContentResolver().query(EvoxContactDetailData.CONTENT_URI,
                    contactDetailProjection, contactDetailSelection, selectionArgs, null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    contactDetailRowId = cursor.getString(cursor.getColumnIndex("_id"));
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return contactDetailRowId;
    }

    /**
     * Builds an insert operation without running it. Columns are filled as follows: data1 user id,
     * data2 detail id, data3 group, data4 type, data5 value and data6 etag. data7 marks a deleted
     * detail, data9 marks a thumbnail that has not yet been fetched, and data11 holds the branch.
     * The operation runs only when the caller passes it to applyBatch.
     */
    public ContentProviderOperation insertContactDetailOp(EvoxAccount account, AbsContactDetail contactDetail, String branchId) {
        ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(EvoxContactDetailData.Data.CONTENT_URI)
                .withValue("account_name", account.userId)
                .withValue("ou_id", account.ouId)
                .withValue("data_type", "vnd.android.cursor.item/contact_detail")
                .withValue("data2", contactDetail.id)
                .withValue("data1", contactDetail.user_id)
                .withValue("data3", contactDetail.group)
                .withValue("data4", contactDetail.type)
                .withValue("data5", contactDetail.value)
                .withValue("data6", contactDetail.etag);

        // deleted is a boxed Boolean, so the null check prevents an unboxing exception. Null or
        // false leaves data7 unwritten.
        if (contactDetail.deleted != null && contactDetail.deleted)
            builder = builder.withValue("data7", "1");

        // equals is called on group and type, so both must be non-null. Example: group "photo",
        // type "thumbnail_url" and a non-empty value set data9 to "1".
        // clearContactDetailAvatarDirty later blanks it again.
        if (contactDetail.group.equals("photo") &&
                contactDetail.type.equals("thumbnail_url")) {
            if (!TextUtils.isEmpty(contactDetail.value))
                builder = builder.withValue("data9", "1");
        }

        // The branch column is written only when a branch id is given and the account reports its
        // branch database as ready. The two flags must agree with the ones getDirtyAvatarContacts
        // and the sync-etag methods use for filtering.
        if (!TextUtils.isEmpty(branchId) && account.branchDbReady)
            builder = builder.withValue("data11", branchId);

        return builder.build();
    }

    /**
     * Builds an update for one detail row, addressed by its _id. The row id must be a numeric
     * string, such as a value from buildContactDetailIdMap, or Long.parseLong throws. The
     * selection lets the update apply only when the stored etag or value differs from the incoming
     * one. For example, a detail that arrives with the same etag and value touches no row.
     */
    public ContentProviderOperation updateContactDetailOp(String contactDetailRowId, AbsContactDetail contactDetail) {
        ContentProviderOperation.Builder builder = null;

        // Because the selection covers the whole operation, the data7 and data9 values added below
        // are also written only when the etag or value has changed.
        builder = ContentProviderOperation.newUpdate(ContentUris.withAppendedId(EvoxContactDetailData.Data.CONTENT_URI,
                Long.parseLong(contactDetailRowId)).buildUpon().build())
                .withValue("data6", contactDetail.etag)
                .withValue("data5", contactDetail.value)
                .withSelection("data6 !=? OR data5 !=? ", new String[]{contactDetail.etag, contactDetail.value});

        // data7 is only ever set to "1" here; a false or null deleted leaves the stored flag as it
        // was.
        if (contactDetail.deleted != null && contactDetail.deleted) {
            builder = builder.withValue("data7", "1");
        }

        if (contactDetail.group.equals("photo") &&
                contactDetail.type.equals("thumbnail_url")) {
            if (!TextUtils.isEmpty(contactDetail.value)) {
                builder = builder.withValue("data9", "1");

            }
        }

        return builder.build();
    }

    /**
     * Runs the operations as one batch against the app's provider authority and returns one result
     * per operation. If applyBatch throws, the exception is discarded and null is returned, so
     * callers must null-check the result.
     */
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) {
        ContentProviderResult[] results = null;

        try {
            results = getContext().getContentResolver().applyBatch("com.talvono.gc.fairlady1.evox.providers", operations);
        } catch (Exception e) {
        }

        return results;
    }

    /**
     * Stores the avatar on one directory row chosen by _id, then blanks data9 on the contact's
     * thumbnail detail rows. Blanking data6 clears the dirty mark that insertContactOp or
     * updateContactOp set, which removes the row from getDirtyAvatarContacts. avatar must be
     * non-null.
     */
    public void updateContactAvatar(String rowId, CloudDirectoryInfo contact, Bitmap avatar) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // The bitmap is encoded as PNG into memory, and the bytes go into the data10 blob that
        // getContact and the other lookups read back as mAvatarByte.
        avatar.compress(Bitmap.CompressFormat.PNG, 100, stream);

        ContentValues values = new ContentValues();
        // An empty string, not null, is stored. getDirtyAvatarContacts selects data6 = "1", so any
        // other value drops the row from that list.
        values.put("data6", "");
        values.put("data10", stream.toByteArray());

        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        operations.add(ContentProviderOperation.newUpdate(ContentUris.withAppendedId(
                CloudDirectoryData.Data.CONTENT_URI,
                Long.parseLong(rowId)).buildUpon().build())
                .withValues(values)
                .build());

        try {
            getContext().getContentResolver().applyBatch("com.talvono.gc.fairlady1.evox.providers", operations);
        } catch (Exception e) {
        }

        // This step runs even if the batch above threw, because that exception is discarded. It is
        // keyed by the contact's mContactId as the data1 of its detail rows.
        clearContactDetailAvatarDirty(contact.mContactId);
    }

    /**
     * Same two steps as the row-id overload, but it matches directory rows by the userIdentity
     * column. Every row with that identity receives the image. userId is also used as data1 when
     * detail rows are cleared.
     */
    public void updateContactAvatar(String userId, Bitmap avatar) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        avatar.compress(Bitmap.CompressFormat.PNG, 100, stream);

        ContentValues values = new ContentValues();
        values.put("data6", "");
        values.put("data10", stream.toByteArray());

        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        operations.add(ContentProviderOperation.newUpdate(CloudDirectoryData.Data.CONTENT_URI)
                .withSelection("userIdentity=?", new String[]{userId})
                .withValues(values)
                .build());

        try {
            getContext().getContentResolver().applyBatch("com.talvono.gc.fairlady1.evox.providers", operations);
        } catch (Exception e) {
        }

        clearContactDetailAvatarDirty(userId);
    }

    /**
     * Sets data9 to an empty string on detail rows whose data1 is the user id and whose group and
     * type are photo and thumbnail_url. Those are the only rows that insertContactDetailOp and
     * updateContactDetailOp mark with "1". The selection does not limit by ou, so matching rows of
     * every ou are cleared.
     */
    private void clearContactDetailAvatarDirty(String userId) {
        ContentValues values = new ContentValues();
        values.put("data9", "");

        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        operations.add(ContentProviderOperation.newUpdate(
                EvoxContactDetailData.Data.CONTENT_URI)
                .withSelection("data1" + "=? AND " + "data3" + "=? AND " + "data4" + "=?",
                        new String[]{userId, "photo", "thumbnail_url"})
                .withValues(values)
                .build());
        try {
            getContext().getContentResolver().applyBatch("com.talvono.gc.fairlady1.evox.providers", operations);
        } catch (Exception e) {
        }
    }

    /**
     * Copies the value of one detail into the matching CloudDirectoryInfo field, chosen by group
     * and then type. Unknown combinations change nothing. Example: group "ext", type "ext_number"
     * and value "200" set mExtension to "200". Called once per detail, a later detail of the same
     * kind overwrites an earlier one. A switch on a null String throws, so group and type must be
     * non-null.
     */
    public static void populateContactDetail(CloudDirectoryInfo contact, AbsContactDetail contactDetail) {

        switch (contactDetail.group) {
            case "user_status":
                switch (contactDetail.type) {
                    case "user_status":
                        contact.mStatus = contactDetail.value;
                        break;
                    default:
                        break;

                }
                break;
            case "name":
                switch (contactDetail.type) {
                    case "first_name":
                        contact.mFirstName = contactDetail.value;
                        break;
                    case "last_name":
                        contact.mLastName = contactDetail.value;
                        break;
                    default:
                        break;
                }
                break;
            case "photo":
                switch (contactDetail.type) {
                    // photo_url and small_thumbnail_url are recognised but not stored. Only
                    // thumbnail_url becomes mAvatarURL, which matches the only type that sets
                    // data9.
                    case "photo_url":
                        break;
                    case "small_thumbnail_url":
                        break;
                    case "thumbnail_url":
                        contact.mAvatarURL = contactDetail.value;
                        break;
                    default:
                        break;
                }
                break;
            case "ext":
                switch (contactDetail.type) {
                    case "ext_number":
                        contact.mExtension = contactDetail.value;
                        break;
                    default:
                        break;
                }
                break;
            case "email":
                switch (contactDetail.type) {
                    case "email_address":
                        contact.mMail = contactDetail.value;
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Third avatar overload: it matches directory rows by contact id in data2 and can also rewrite
     * the stored URL. Unlike the other two overloads, it does not clear data9 on detail rows.
     */
    public void updateContactAvatar(String userId, Bitmap avatar, String avatarURL) {
        if (!TextUtils.isEmpty(avatarURL)) {
            // Every occurrence is replaced. Example: ".../u/7/avatar.jpg" becomes
            // ".../u/7/thumbnail_avatar.jpg", which is then written to data5.
            avatarURL = avatarURL.replace("/avatar.jpg", "/thumbnail_avatar.jpg");
        }

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        avatar.compress(Bitmap.CompressFormat.PNG, 100, stream);

        ContentValues values = new ContentValues();
        values.put("data6", "");
        values.put("data10", stream.toByteArray());

        // An empty or null URL leaves data5 as it was, so only the image and the cleared dirty
        // mark are written.
        if (!TextUtils.isEmpty(avatarURL))
            values.put("data5", avatarURL);

        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        operations.add(ContentProviderOperation.newUpdate(
                CloudDirectoryData.Data.CONTENT_URI)
                .withSelection("data2" + "=?", new String[]{userId})
                .withValues(values)
                .build());
        try {
            getContext().getContentResolver().applyBatch("com.talvono.gc.fairlady1.evox.providers", operations);
        } catch (Exception e) {
        }
    }

    /**
     * Maps contact id (data2) to _id for every directory row, and in the same pass removes
     * duplicates and marks deleted contacts. The query has no selection, so rows of every ou and
     * data_type are visited. Ids whose user_status detail is "deleted" are loaded first, so the
     * scan can bring a row's data7 into line with that detail.
     */
    public void buildContactIdMap(EvoxAccount account, HashMap<String, String> contactIdMap) {
        HashMap<String, String> deletedContactIdMap = getContactStatus(account, "deleted");

        String[] contactProjection = {
                "_id",
                "userIdentity",
                "data2",
                "data7",
        };

        Cursor contactCursor = null;

        try {
            contactCursor = getContext().getContentResolver().query(CloudDirectoryData.Data.CONTENT_URI,
                    contactProjection, null, null, null);

            if (contactCursor != null) {
                if (contactCursor.moveToFirst()) {
                    do {
                        String contactId = contactCursor.getString(contactCursor.getColumnIndex("data2"));
                        String rowId = contactCursor.getString(contactCursor.getColumnIndex("_id"));
                        String status = contactCursor.getString(contactCursor.getColumnIndex("data7"));

                        // The first row seen for an id is kept and later rows with that id are
                        // deleted. If the caller passes a map that already contains an id, every
                        // row for that id is deleted, so the map should start empty.
                        if (contactIdMap.get(contactId) != null) {
                            D2Log.e(TAG, "duplicated contact:" + contactId);
                            getContext().getContentResolver().delete(CloudDirectoryData.Data.CONTENT_URI.buildUpon().appendPath(rowId).build(), null, null);
                            // In a do-while, continue jumps to the moveToNext condition, so the
                            // loop still advances after a delete.
                            continue;
                        }

                        // The map values are always the status string "deleted", so this compares
                        // the row's data7 with "deleted". Example: contact 42 has a deleted
                        // user_status detail and its row holds "" in data7, so data7 becomes
                        // "deleted". A null data7 also fails equals and is updated.
                        if (deletedContactIdMap.get(contactId) != null && !deletedContactIdMap.get(contactId).equals(status)) {
                            D2Log.e(TAG, "should mark as deleted contact:" + contactId);
                            ContentValues values = new ContentValues();
                            values.put("data7", "deleted");
                            getContext().getContentResolver().update(CloudDirectoryData.Data.CONTENT_URI.buildUpon()
                                    .appendPath(rowId).build(), values, null, null);
                        }

                        // The value is _id as a string, which updateContactOp parses with
                        // Long.parseLong.
                        contactIdMap.put(contactId, rowId);
                    } while (contactCursor.moveToNext());
                }
            }
        } finally {
            if (contactCursor != null) {
                contactCursor.close();
            }
        }
    }

    /**
     * Builds an insert for a directory row. It puts the ou in data1, the contact id in data2, the
     * names in data3 and data4 and the avatar URL in data5. data7 and extension are written as
     * empty strings when the contact has none, so those columns are never NULL on rows inserted
     * here. Unlike insertContactDetailOp, the branch is written whenever branchId is non-empty,
     * whatever branchDbReady says.
     */
    public ContentProviderOperation insertContactOp(EvoxAccount account, CloudDirectoryInfo contact, String branchId) {
        ContentProviderOperation.Builder builder =
                ContentProviderOperation.newInsert(CloudDirectoryData.Data.CONTENT_URI)
                        .withValue("data_type", "vnd.android.cursor.item/contact")
                        .withValue("data1", account.ouId)
                        .withValue("data2", contact.mContactId)
                        .withValue("data3", contact.mFirstName)
                        .withValue("data4", contact.mLastName)
                        .withValue("data5", contact.mAvatarURL)
                        .withValue("email", contact.mMail)
                        .withValue("data7", TextUtils.isEmpty(contact.mStatus) ? "" : contact.mStatus)
                        .withValue("extension", TextUtils.isEmpty(contact.mExtension) ? "" : contact.mExtension);

        try {
            // userIdentity is written only for numeric ids. "1024" stores 1024, while "abc" throws
            // NumberFormatException, which is caught, so the column is left unset.
            builder = builder.withValue("userIdentity", Integer.parseInt(contact.mContactId));
        } catch (NumberFormatException e) {
        }

        builder = builder.withValue("userName", CloudDirectoryInfo.generateDisplayName(contact.mFirstName, contact.mLastName));

        // A non-empty URL marks the row dirty (data6 "1") so it appears in getDirtyAvatarContacts.
        // The passed contact is also changed: its mAvatarDirty becomes "1".
        if (!TextUtils.isEmpty(contact.mAvatarURL)) {
            contact.mAvatarDirty = "1";
            builder = builder.withValue("data6", "1");
        }

        if (!TextUtils.isEmpty(branchId))
            builder = builder.withValue("data11", branchId);

        return builder.build();
    }

    /**
     * Builds an update holding only the fields that arrive non-empty, so an empty incoming field
     * never blanks a stored column. Returns null when there is nothing to write, and callers must
     * leave null out of a batch list. When only one name part arrives, the stored contact supplies
     * the other part for userName. That contact is found by String.valueOf(contact.mUserId).
     */
    public ContentProviderOperation updateContactOp(EvoxAccount account, String contactRowId, CloudDirectoryInfo contact) {
        ContentProviderOperation.Builder builder = null;
        ContentValues values = new ContentValues();

        if (!TextUtils.isEmpty(contact.mFirstName)) {
            values.put("data3", contact.mFirstName);

            if (TextUtils.isEmpty(contact.mLastName)) {
                // getContact is called with excludeDeleted false, so a contact marked deleted
                // still supplies its last name. When no stored contact is found, userName is not
                // written.
                CloudDirectoryInfo existContact = getContact(getContext(), String.valueOf(contact.mUserId), false);

                if (existContact != null)
                    values.put("userName", CloudDirectoryInfo.generateDisplayName(contact.mFirstName, existContact.mLastName));
            }
        }

        if (!TextUtils.isEmpty(contact.mLastName)) {
            values.put("data4", contact.mLastName);

            if (TextUtils.isEmpty(contact.mFirstName)) {
                CloudDirectoryInfo existContact = getContact(getContext(), String.valueOf(contact.mUserId), false);

                if (existContact != null)
                    values.put("userName", CloudDirectoryInfo.generateDisplayName(existContact.mFirstName, contact.mLastName));
            }
        }

        // When both parts arrive, the branches above skip their lookups and the display name is
        // built from the incoming parts alone.
        if (!TextUtils.isEmpty(contact.mFirstName) && !TextUtils.isEmpty(contact.mLastName)) {
            values.put("userName", CloudDirectoryInfo.generateDisplayName(contact.mFirstName, contact.mLastName));
        }

        if (!TextUtils.isEmpty(contact.mExtension)) {
            values.put("extension", contact.mExtension);
        }

        if (!TextUtils.isEmpty(contact.mMail)) {
            values.put("email", contact.mMail);
        }

        if (!TextUtils.isEmpty(contact.mStatus)) {
            values.put("data7", contact.mStatus);
        }

        // A stored URL is always overwritten. For the account's own user, the dirty mark is set
        // only when the URL differs from the stored one. Example: the stored and incoming URLs are
        // equal, so data6 is left alone; for any other contact, a non-empty URL always sets data6
        // to "1".
        if (!TextUtils.isEmpty(contact.mAvatarURL)) {
            values.put("data5", contact.mAvatarURL);

            if (account.userId.equals(contact.mContactId)) {
                String existAvatarURL = getUserAvatarUrl(contact);
                if (!contact.mAvatarURL.equals(existAvatarURL)) {
                    contact.mAvatarDirty = "1";
                    values.put("data6", "1");
                }
            } else {
                contact.mAvatarDirty = "1";
                values.put("data6", "1");
            }
        }

        // ContentValues size is zero when every incoming field was empty. In that case no builder
        // is made, and the method returns null below.
        if (values.size() > 0) {
            builder = ContentProviderOperation.newUpdate(ContentUris.withAppendedId(
                    CloudDirectoryData.Data.CONTENT_URI,
                    Long.parseLong(contactRowId)).buildUpon().build())
                    .withValues(values);
        }

        if (builder != null)
            return builder.build();
        else
            return null;
    }

    /**
     * Returns data5 of the first contact row whose data2 is the contact's id. It returns "" when
     * no row matches, and null when the stored column is NULL. Either result differs from a
     * non-empty incoming URL, so updateContactOp then marks the avatar dirty.
     */
    private String getUserAvatarUrl(CloudDirectoryInfo contact) {
        String[] contactProjection = {
                "data5"};

        String selection = "data_type" + "=? AND " +
                "data2" + " =?";
        String[] selectionArgs = new String[]{
                "vnd.android.cursor.item/contact",
                contact.mContactId
        };

        Cursor contactCursor = null;
        String avatarURL = "";

        try {
            contactCursor = getContext().getContentResolver().query(CloudDirectoryData.Data.CONTENT_URI,
                    contactProjection, selection, selectionArgs, null);

            if (contactCursor != null) {
                if (contactCursor.moveToFirst()) {
                    avatarURL = contactCursor.getString(contactCursor.getColumnIndex("data5"));
                    D2Log.d(TAG, "getUserAvatarUrl:" + avatarURL);
                }
            }
        } finally {
            if (contactCursor != null) {
                contactCursor.close();
            }
        }

        return avatarURL;
    }

    /**
     * Returns the _id of the first contact row with that contact id, or null when there is none,
     * so callers test the result for null.
     */
    public String isContactExist(String contactId) {
        String[] contactProjection = {
                "_id",
                "data2",
                "data_type"};

        String selection = "data_type" + "=? AND " +
                "data2" + "=?";
        String[] selectionArgs = new String[]{
                "vnd.android.cursor.item/contact",
                contactId
        };

        Cursor contactDataCursor = null;
        String contactRowId = null;

        try {
            contactDataCursor = mContext.getContentResolver().query(CloudDirectoryData.CONTENT_URI,
                    contactProjection, selection, selectionArgs, null);

            if (contactDataCursor != null) {
                if (contactDataCursor.moveToFirst()) {
                    contactRowId = contactDataCursor.getString(contactDataCursor.getColumnIndex("_id"));
                }
            }
        } finally {
            if (contactDataCursor != null) {
                contactDataCursor.close();
            }
        }

        return contactRowId;
    }

    /**
     * Lists the contacts of the account's ou whose data6 is "1", which are the rows the
     * updateContactAvatar overloads clear once an image is stored. Each result carries id,
     * extension, names, mail and avatar URL; status and image bytes are not read.
     */
    public ArrayList<CloudDirectoryInfo> getDirtyAvatarContacts(EvoxAccount account, String branchId) {
        ArrayList<CloudDirectoryInfo> contacts = new ArrayList<>();

        String contactSelection = "data_type" + "=? AND " +
                "data1" + "=? AND " +
                "data6" + "=?";

        ArrayList<String> selectionArgList = new ArrayList<>(Arrays.asList(
                "vnd.android.cursor.item/contact", account.ouId, "1"));

        // The branch filter uses the same two conditions as insertContactDetailOp. With no branch
        // id, or with the branch database not ready, contacts of every branch in the ou are
        // returned.
        if (!TextUtils.isEmpty(branchId) && account.branchDbReady) {
            contactSelection = contactSelection + " AND " + "data11" + " =? ";
            selectionArgList.add(branchId);
        }

        String[] contactSelectionArgs = selectionArgList.toArray(new String[selectionArgList.size()]);


        Cursor contactDataCursor = null;

        try {
            contactDataCursor = mContext.getContentResolver().query(CloudDirectoryData.CONTENT_URI,
                    CloudDirectoryData.EVOX_CONTACT_PROJECT, contactSelection, contactSelectionArgs, null);

            if (contactDataCursor != null) {
                if (contactDataCursor.moveToFirst()) {
                    do {
                        CloudDirectoryInfo contact = new CloudDirectoryInfo(contactDataCursor.getString(contactDataCursor.getColumnIndex("data2")));
                        contact.mExtension = contactDataCursor.getString(contactDataCursor.getColumnIndex("extension"));
                        contact.mFirstName = contactDataCursor.getString(contactDataCursor.getColumnIndex("data3"));
                        contact.mLastName = contactDataCursor.getString(contactDataCursor.getColumnIndex("data4"));
                        contact.mMail = contactDataCursor.getString(contactDataCursor.getColumnIndex("email"));
                        contact.mAvatarURL = contactDataCursor.getString(contactDataCursor.getColumnIndex("data5"));

                        // mBranchId comes from the argument rather than the row's data11. When the
                        // argument is empty, it is left at whatever CloudDirectoryInfo sets by
                        // default.
                        if (!TextUtils.isEmpty(branchId))
                            contact.mBranchId = branchId;

                        contacts.add(contact);
                    } while (contactDataCursor.moveToNext());
                }
            }
        } finally {
            if (contactDataCursor != null) {
                contactDataCursor.close();
            }
        }

        return contacts;
    }


    /**
     * Returns the first contact row with the given id as a CloudDirectoryInfo, or null. With
     * excludeDeleted true, a row whose data7 is "deleted" gives null. TextUtils.equals treats a
     * NULL data7 as not deleted, so such a row is still returned. Status and group lists are not
     * filled.
     */
    public static CloudDirectoryInfo getContact(Context context, String contactId, boolean excludeDeleted) {
        CloudDirectoryInfo contact = null;
        String contactSelection = "data_type" + "=? AND " +
                "data2" + "=?";
        String[] contactSelectionArgs = new String[]{
                "vnd.android.cursor.item/contact",
                contactId
        };

        Cursor contactDataCursor = null;

        try {
            contactDataCursor = context.getContentResolver().query(CloudDirectoryData.CONTENT_URI,
                    CloudDirectoryData.EVOX_CONTACT_PROJECT, contactSelection, contactSelectionArgs, null);

            if (contactDataCursor != null) {
                if (contactDataCursor.moveToFirst()) {
                    if (!excludeDeleted ||
                            !TextUtils.equals(contactDataCursor.getString(contactDataCursor.getColumnIndex("data7")), "deleted")) {
                        contact = new CloudDirectoryInfo(contactId);
                        contact.mExtension = contactDataCursor.getString(contactDataCursor.getColumnIndex("extension"));
                        contact.mFirstName = contactDataCursor.getString(contactDataCursor.getColumnIndex("data3"));
                        contact.mLastName = contactDataCursor.getString(contactDataCursor.getColumnIndex("data4"));
                        contact.mMail = contactDataCursor.getString(contactDataCursor.getColumnIndex("email"));
                        contact.mAvatarByte = contactDataCursor.getBlob(contactDataCursor.getColumnIndex("data10"));
                        contact.mAvatarURL = contactDataCursor.getString(contactDataCursor.getColumnIndex("data5"));
                        contact.mBranchId = contactDataCursor.getString(contactDataCursor.getColumnIndex("data11"));
                        // The display name comes from generateFullName, while the stored userName
                        // column is built by generateDisplayName; the two can differ.
                        contact.mDisplayName = CloudDirectoryInfo.generateFullName(contact.mFirstName, contact.mLastName);
                    }
                }
            }
        } finally {
            if (contactDataCursor != null) {
                contactDataCursor.close();
            }
        }

        return contact;
    }


    /**
     * Both an ou with no rows at all and an ou whose rows all carry a branch id count as
     * supported.
     */
    public boolean isCloudDirectoryInfoSupportBranch(EvoxAccount account) {
        // Supported when no row of this ou is left without a branch id
        boolean supportBranch = false;

        String[] contactProjection = {
                "data11"
        };

        String selection = "data11 IS NULL AND " +
                "data1" + " =?";
        String[] selectionArgs = new String[]{
                account.ouId
        };

        Cursor contactCursor = null;
        try {
            contactCursor = getContext().getContentResolver().query(CloudDirectoryData.CONTENT_URI,
                    contactProjection, selection, selectionArgs, null);

            if (contactCursor != null) {
                // A null cursor skips this test and leaves the result false, so a failed query
                // reads as unsupported.
                if (!contactCursor.moveToFirst()) {
                    supportBranch = true;
                }
            }
        } finally {
            if (contactCursor != null) {
                contactCursor.close();
            }
        }

        return supportBranch;
    }

    /**
     * Writes the branch id into data11 on each directory row of the ou that still has none, and
     * returns the number of rows changed. After a non-null id is written,
     * isCloudDirectoryInfoSupportBranch returns true for that ou. Rows that already have a branch
     * are left as they are.
     */
    public int setCloudDirectoryInfoBranchId(EvoxAccount account, String branchId) {
        int updateCount = 0;

        ContentValues values = new ContentValues();
        values.put("data11", branchId);

        String selection = "data11 IS NULL AND " +
                "data1" + " =?";
        String[] selectionArgs = new String[]{
                account.ouId
        };

        updateCount = getContext().getContentResolver().update(CloudDirectoryData.CONTENT_URI, values, selection, selectionArgs);

        return updateCount;
    }

    /**
     * Same row mapping as getContact without the deleted check, plus the ids of the branch groups
     * the contact belongs to from EvoxBranchGroupDbHelper. mDisplayName is not set. The group
     * query runs only when a row was found.
     */
    public static CloudDirectoryInfo getContactWithBranchGroup(Context context, EvoxAccount account, String contactId) {
        CloudDirectoryInfo contact = null;

        String contactSelection = "data_type" + "=? AND " + "data2" + "=?";
        String[] contactSelectionArgs = new String[]{"vnd.android.cursor.item/contact", contactId};

        Cursor contactDataCursor = null;
        try {
            contactDataCursor = context.getContentResolver().query(CloudDirectoryData.CONTENT_URI,
                    CloudDirectoryData.EVOX_CONTACT_PROJECT, contactSelection, contactSelectionArgs, null);

            if (contactDataCursor != null) {
                if (contactDataCursor.moveToFirst()) {
                    contact = new CloudDirectoryInfo(contactId);
                    contact.mExtension = contactDataCursor.getString(contactDataCursor.getColumnIndex("extension"));
                    contact.mFirstName = contactDataCursor.getString(contactDataCursor.getColumnIndex("data3"));
                    contact.mLastName = contactDataCursor.getString(contactDataCursor.getColumnIndex("data4"));
                    contact.mMail = contactDataCursor.getString(contactDataCursor.getColumnIndex("email"));
                    contact.mAvatarByte = contactDataCursor.getBlob(contactDataCursor.getColumnIndex("data10"));
                    contact.mAvatarURL = contactDataCursor.getString(contactDataCursor.getColumnIndex("data5"));
                    contact.mBranchId = contactDataCursor.getString(contactDataCursor.getColumnIndex("data11"));
                    contact.mBranchGroupIdList = EvoxBranchGroupDbHelper.getUserBelongsBranchGroups(context, account, contactId);
                    D2Log.d(TAG, "getContactWithBranchGroup:" + contactId + " ext:" + contact.mExtension + " avatar:" + contact.mAvatarURL);
                }
            }
        } finally {
            if (contactDataCursor != null) {
                contactDataCursor.close();
            }
        }

        return contact;
    }

    /**
     * Same as getContactWithBranchGroup, except that mGroupIdList is filled from EvoxGroupDbHelper
     * in place of branch groups.
     */
    public static CloudDirectoryInfo getContactWithGroup(Context context, EvoxAccount account, String contactId) {
        CloudDirectoryInfo contact = null;

        String contactSelection = "data_type" + "=? AND " + "data2" + "=?";
        String[] contactSelectionArgs = new String[]{"vnd.android.cursor.item/contact", contactId};

        Cursor contactDataCursor = null;
        try {
            contactDataCursor = context.getContentResolver().query(CloudDirectoryData.CONTENT_URI,
                    CloudDirectoryData.EVOX_CONTACT_PROJECT, contactSelection, contactSelectionArgs, null);

            if (contactDataCursor != null) {
                if (contactDataCursor.moveToFirst()) {
                    contact = new CloudDirectoryInfo(contactId);
                    contact.mExtension = contactDataCursor.getString(contactDataCursor.getColumnIndex("extension"));
                    contact.mFirstName = contactDataCursor.getString(contactDataCursor.getColumnIndex("data3"));
                    contact.mLastName = contactDataCursor.getString(contactDataCursor.getColumnIndex("data4"));
                    contact.mMail = contactDataCursor.getString(contactDataCursor.getColumnIndex("email"));
                    contact.mAvatarByte = contactDataCursor.getBlob(contactDataCursor.getColumnIndex("data10"));
                    contact.mAvatarURL = contactDataCursor.getString(contactDataCursor.getColumnIndex("data5"));
                    contact.mBranchId = contactDataCursor.getString(contactDataCursor.getColumnIndex("data11"));
                    contact.mGroupIdList = EvoxGroupDbHelper.getUserBelongsGroups(context, account, contactId);
                    D2Log.d(TAG, "getContactWithGroup:" + contactId + " ext:" + contact.mExtension + " avatar:" + contact.mAvatarURL);
                }
            }
        } finally {
            if (contactDataCursor != null) {
                contactDataCursor.close();
            }
        }

        return contact;
    }

    /**
     * Deletes every row of both tables with no selection, across all ous. This includes the sync
     * rows in the detail table, so getContactDetailSyncEtag returns "" afterwards.
     */
    public static void removeAll(ContentResolver cr) {
        cr.delete(EvoxContactDetailData.CONTENT_URI, null, null);
        cr.delete(CloudDirectoryData.CONTENT_URI, null, null);
    }

    /**
     * Returns the etag stored in data1 of the first sync row for the ou, with the same branch
     * filter setContactDetailSyncEtag uses. Returns "" when no sync row exists, and null when
     * data1 is NULL.
     */
    public String getContactDetailSyncEtag(EvoxAccount account, String branchId) {
        String etag = "";

        String[] projection = {"data1", "data11"};

        String selection = "data_type" + "=? AND " +
                "ou_id" + " =?";

        ArrayList<String> selectionArgList = new ArrayList<>(Arrays.asList(
                "vnd.android.cursor.item/sync", account.ouId));

        // The filter must match the one in setContactDetailSyncEtag, or a read could find a
        // different sync row from the one that was written.
        if (!TextUtils.isEmpty(branchId) && account.branchDbReady) {
            selection = selection + " AND " + "data11" + " =? ";
            selectionArgList.add(branchId);
        }

        String[] selectionArgs = selectionArgList.toArray(new String[selectionArgList.size()]);

        Cursor cursor = null;
        try {
            cursor = getContext().getContentResolver().query(EvoxContactDetailData.Data.CONTENT_URI,
                    projection, selection, selectionArgs, null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    etag = cursor.getString(
                            cursor.getColumnIndex("data1"));

                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return etag;
    }

    /**
     * Looks up the account through EvoxAccountDbHelper and returns -1 when there is none.
     * Otherwise it blanks data2 on every sync row of that account's ou, across every branch, and
     * returns the number of rows changed.
     */
    public static int resetContactDetailSyncing(Context context) {
        int updateCount = 0;

        EvoxAccount account = EvoxAccountDbHelper.getEvoxAccount(context, "");
        if (account == null)
            return -1;

        ContentValues values = new ContentValues();

        // Only data2 is blanked; the etag in data1 that getContactDetailSyncEtag returns is left
        // as it is.
        values.put("data2", "");

        String selection =
                "data_type" + "=? AND " +
                        "ou_id" + " =?";

        ArrayList<String> selectionArgList = new ArrayList<>(Arrays.asList(
                "vnd.android.cursor.item/sync", account.ouId));
        String[] selectionArgs = selectionArgList.toArray(new String[selectionArgList.size()]);

        updateCount = context.getContentResolver().update(EvoxContactDetailData.Data.CONTENT_URI, values, selection, selectionArgs);

        return updateCount;
    }

    public boolean isContactDetailSupportBranch(EvoxAccount account) {
        // Supported when no row of this ou is left without a branch id
        boolean supportBranch = false;

        String[] contactDetailProjection = {
                "data11"
        };

        String selection = "data11 IS NULL AND " +
                "ou_id" + " =?";
        String[] selectionArgs = new String[]{
                account.ouId
        };

        Cursor contactDetailCursor = null;
        try {
            contactDetailCursor = getContext().getContentResolver().query(EvoxContactDetailData.Data.CONTENT_URI,
                    contactDetailProjection, selection, selectionArgs, null);

            if (contactDetailCursor != null) {
                // Sync rows also carry ou_id, so a sync row without data11 makes this check false,
                // just as a detail row would.
                if (!contactDetailCursor.moveToFirst()) {
                    supportBranch = true;
                }
            }
        } finally {
            if (contactDetailCursor != null) {
                contactDetailCursor.close();
            }

        }

        return supportBranch;
    }

    /**
     * Backfills data11 on every row of the ou in the detail table that has none, sync rows
     * included, and returns the count. It writes through the table-level URI, not
     * Data.CONTENT_URI.
     */
    public int setContactDetailBranchId(EvoxAccount account, String branchId) {
        int updateCount = 0;

        ContentValues values = new ContentValues();
        values.put("data11", branchId);

        String selection = "data11 IS NULL AND " +
                "ou_id" + " =?";
        String[] selectionArgs = new String[]{
                account.ouId
        };

        updateCount = getContext().getContentResolver().update(EvoxContactDetailData.CONTENT_URI, values, selection, selectionArgs);

        return updateCount;
    }

    /**
     * Stores an etag for the ou, and for the branch when one applies. The first matching sync row
     * is updated; when there is none, a sync row is inserted. Returns that row's _id, so repeated
     * calls with the same filter reuse one row.
     */
    public long setContactDetailSyncEtag(EvoxAccount account, String etag, String branchId) {
        long rowId = -1;

        String[] projection = {"_id", "data1"};

        String selection =
                "data_type" + "=? AND " +
                        "ou_id" + "=?";

        ArrayList<String> selectionArgList = new ArrayList<>(Arrays.asList(
                "vnd.android.cursor.item/sync", account.ouId));


        if (!TextUtils.isEmpty(branchId) && account.branchDbReady) {
            selection = selection + " AND " + "data11" + " =? ";
            selectionArgList.add(branchId);
        }

        String[] selectionArgs = selectionArgList.toArray(new String[selectionArgList.size()]);

        ContentValues values = new ContentValues();
        values.put("data1", etag);

        Cursor cursor = null;

        try {
            cursor = getContext().getContentResolver().query(EvoxContactDetailData.Data.CONTENT_URI,
                    projection, selection, selectionArgs, null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    rowId = cursor.getLong(cursor.getColumnIndex("_id"));
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // SQLite row ids start at 1, so a positive id means a row was found. The update writes
        // only data1 and leaves the account, ou and branch columns as they were.
        if (rowId > 0) {
            getContext().getContentResolver().update(ContentUris.withAppendedId(
                    EvoxContactDetailData.Data.CONTENT_URI,
                    rowId).buildUpon().build(),
                    values, null, null);
        } else {
            // A new row needs the type, account and ou columns so that later reads with the same
            // selection find it.
            values.put("data_type", "vnd.android.cursor.item/sync");
            values.put("account_name", account.userId);
            values.put("ou_id", account.ouId);

            if (!TextUtils.isEmpty(branchId) && account.branchDbReady) {
                values.put("data11", branchId);
            }

            // The new id is parsed from the last path segment of the URI that insert returns. The
            // provider must return a non-null URI ending in the row id, or the next line throws.
            Uri uri = getContext().getContentResolver().insert(EvoxContactDetailData.Data.CONTENT_URI, values);

            return Long.valueOf(uri.getLastPathSegment());

        }

        return rowId;
    }

    /**
     * Returns the first non-deleted contact whose extension matches, optionally within one branch,
     * or null. No sort order is given, so when several rows match, the provider decides which one
     * comes first. The id is read from userIdentity, so a contact inserted with a non-numeric id
     * has no usable id here.
     */
    public static CloudDirectoryInfo getContactByExtension(Context context, String extension, String branchId, boolean isFuzzy) {
        CloudDirectoryInfo contact = null;

        // In SQL, data7 != 'deleted' is not true when data7 is NULL, so rows with a NULL status
        // are left out. insertContactOp always writes data7, so its rows are never excluded on
        // that ground.
        String selection = "data_type" + " =?  AND " + "data7" + " !=? ";

        ArrayList<String> selectionArgList = new ArrayList<>(Arrays.asList(
                "vnd.android.cursor.item/contact", "deleted"));

        if (!TextUtils.isEmpty(branchId)) {
            selection = selection + " AND " + "data11" + " =? ";
            selectionArgList.add(branchId);
        }

        // Fuzzy mode matches any extension containing the text. Example: "20" matches "120" and
        // "201". Percent and underscore characters in the input also act as LIKE wildcards.
        if (isFuzzy) {
            selection = selection + " AND " + "extension" + " LIKE ?";
            selectionArgList.add("%" + extension + "%");
        } else {
            selection = selection + " AND " + "extension" + " =? ";
            selectionArgList.add(extension);
        }
        String[] contactSelectionArgs = selectionArgList.toArray(new String[selectionArgList.size()]);

        Cursor contactDataCursor = null;

        try {
            contactDataCursor = context.getContentResolver().query(CloudDirectoryData.CONTENT_URI,
                    CloudDirectoryData.EVOX_CONTACT_PROJECT, selection, contactSelectionArgs, null);

            if (contactDataCursor != null) {
                if (contactDataCursor.moveToFirst()) {
                    Long contactId = contactDataCursor.getLong(contactDataCursor.getColumnIndex("userIdentity"));
                    contact = new CloudDirectoryInfo(Long.toString(contactId));
                    contact.mExtension = contactDataCursor.getString(contactDataCursor.getColumnIndex("extension"));
                    contact.mFirstName = contactDataCursor.getString(contactDataCursor.getColumnIndex("data3"));
                    contact.mLastName = contactDataCursor.getString(contactDataCursor.getColumnIndex("data4"));
                    contact.mDisplayName = contactDataCursor.getString(contactDataCursor.getColumnIndex("userName"));
                    contact.mMail = contactDataCursor.getString(contactDataCursor.getColumnIndex("email"));
                    contact.mAvatarByte = contactDataCursor.getBlob(contactDataCursor.getColumnIndex("data10"));
                    contact.mAvatarURL = contactDataCursor.getString(contactDataCursor.getColumnIndex("data5"));
                    contact.mBranchId = contactDataCursor.getString(contactDataCursor.getColumnIndex("data11"));
                    D2Log.d(TAG, "getContactByExtension:" + contactId + " ext:" + contact.mExtension + " avatar:" + contact.mAvatarURL);
                }
            }
        } finally {
            if (contactDataCursor != null) {
                contactDataCursor.close();
            }
        }

        return contact;
    }

    public static CloudDirectoryInfo getContactByFullExtension(Context ctx, String extension, boolean isFuzzy,
                                                               ArrayList<String> branchIdList) {
        CloudDirectoryInfo contact = null;

        ArrayList<String> argList = new ArrayList<>();

        // Column names are qualified through fullColName because the join with the branch table
        // can make a bare name ambiguous. IS NOT, unlike !=, treats a NULL data7 as not deleted,
        // so such rows can match here but not in getContactByExtension.
        String selection = CloudDirectoryData.fullColName("data_type") + "=? AND " +
                CloudDirectoryData.fullColName("data7") + " IS NOT ?  ";

        String[] args = new String[]{"vnd.android.cursor.item/contact", "deleted"};
        argList.addAll(Arrays.asList(args));

        // Branch code joined with the extension gives the full extension
        String fullExt = "branch_table_branch_code" + " || " +
                CloudDirectoryData.fullColName("extension");

        // Example: branch code "12" and extension "300" give "12300". An exact search for "12300"
        // matches, and a fuzzy search for "230" matches too. When the branch code is NULL, the
        // concatenation is NULL, so that row never matches either way.
        if (isFuzzy) {
            selection = selection + " AND " + fullExt + " LIKE ?";
            argList.add("%" + extension + "%");
        } else {
            selection = selection + " AND " + fullExt + "=? ";
            argList.add(extension);
        }

        // A null list applies no branch filter. A non-null list restricts data11 to the values
        // built by DbConstant.generateQuery.
        if (branchIdList != null) {
            selection = selection + " AND " + CloudDirectoryData.fullColName("data11") + " IN ( " + DbConstant.generateQuery(branchIdList, true) + " )";
        }

        Cursor cursor = ctx.getContentResolver().query(CloudDirectoryData.CONTENT_URI_JOIN_BRANCH,
                CloudDirectoryData.EVOX_CONTACT_JOIN_BRANCH_PROJECT, selection, argList.toArray(new String[argList.size()]), null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                Long contactId = cursor.getLong(cursor.getColumnIndex("userIdentity"));
                contact = new CloudDirectoryInfo(Long.toString(contactId));
                contact.mExtension = cursor.getString(cursor.getColumnIndex("extension"));
                contact.mFirstName = cursor.getString(cursor.getColumnIndex("data3"));
                contact.mLastName = cursor.getString(cursor.getColumnIndex("data4"));
                contact.mDisplayName = cursor.getString(cursor.getColumnIndex("userName"));
                contact.mMail = cursor.getString(cursor.getColumnIndex("email"));
                contact.mAvatarByte = cursor.getBlob(cursor.getColumnIndex("data10"));
                contact.mAvatarURL = cursor.getString(cursor.getColumnIndex("data5"));
                contact.mBranchId = cursor.getString(cursor.getColumnIndex("data11"));
                // mFullExtension is set only when the joined projection includes the branch code
                // column, and it is built the same way the selection built it.
                if (cursor.getColumnIndex("branch_table_branch_code") >= 0) {
                    contact.mFullExtension = cursor.getString(cursor.getColumnIndex("branch_table_branch_code")) + contact.mExtension;
                }
            }
            cursor.close();
        }

        return contact;
    }

    /**
     * Returns true only when the first contact row with exactly this extension has "1" in data8.
     * It returns false when no row matches or data8 holds anything else. The query has no ou,
     * branch or deleted filter.
     */
    public static boolean isExtensionCallPickupEnabled(Context context, String extension) {
        boolean callPickupEnabled = false;

        String contactSelection = "data_type" + "=? AND " + "extension" + "=?";
        String[] contactSelectionArgs = new String[]{"vnd.android.cursor.item/contact", extension};

        Cursor contactDataCursor = null;

        try {
            contactDataCursor = context.getContentResolver().query(CloudDirectoryData.CONTENT_URI,
                    CloudDirectoryData.EVOX_CONTACT_PROJECT, contactSelection, contactSelectionArgs, null);

            if (contactDataCursor != null) {
                if (contactDataCursor.moveToFirst()) {
                    String enablePickup = contactDataCursor.getString(contactDataCursor.getColumnIndex("data8"));
                    D2Log.d(TAG, "isExtensionCallPickupEnabled:" + enablePickup);
                    if (enablePickup != null && enablePickup.equals("1")) {
                        callPickupEnabled = true;
                    }
                }
            }
        } finally {
            if (contactDataCursor != null) {
                contactDataCursor.close();
            }
        }

        return callPickupEnabled;
    }

    /**
     * Maps contact id (data1 of the detail) to the given status for each user_status detail of the
     * ou whose value equals that status. Every value in the map is the status argument. Duplicate
     * contact ids collapse into one key. buildContactIdMap calls this with "deleted".
     */
    public HashMap<String, String> getContactStatus(EvoxAccount account, String status) {
        HashMap<String, String> contactStatusMap = new HashMap<>();

        String csSelection = "ou_id" + "=? AND " +
                "data_type" + " =? AND " +
                "data3" + " =? AND " +
                "data4" + " =? AND " +
                "data5" + " =? ";
        String[] csSelectionArgs = new String[]{account.ouId,
                "vnd.android.cursor.item/contact_detail",
                "user_status",
                "user_status",
                status
        };
        String[] contactDetailProjection = {
                "_id",
                "data_type",
                "ou_id",
                "data11",
                "data1",
                "data2",
                "data3",
                "data4",
                "data5"
        };
        Cursor contactDetailCursor = null;

        try {
            contactDetailCursor = getContext().getContentResolver().query(EvoxContactDetailData.Data.CONTENT_URI,
                    contactDetailProjection, csSelection, csSelectionArgs, null);

            if (contactDetailCursor != null) {
                if (contactDetailCursor.moveToFirst()) {
                    do {
                        String contactId = contactDetailCursor.getString(contactDetailCursor.getColumnIndex("data1"));
                        contactStatusMap.put(contactId, status);
                    } while (contactDetailCursor.moveToNext());
                }
            }
        } finally {
            if (contactDetailCursor != null) {
                contactDetailCursor.close();
            }
        }

        return contactStatusMap;
    }

    /**
     * Column list for queries against the platform contacts provider: display name, contact id,
     * lookup key, photo URI and whether the contact has a phone number.
     */
    public final static String[] NATIVE_CONTACT_PROJECT = {
            ContactsContract.Data.DISPLAY_NAME,
            ContactsContract.PhoneLookup._ID,
            ContactsContract.Data.LOOKUP_KEY,
            ContactsContract.PhoneLookup.PHOTO_URI,
            ContactsContract.PhoneLookup.HAS_PHONE_NUMBER
    };

    /**
     * Column list for platform phone data rows: display name, owning contact id, lookup key,
     * number with its label and type, photo id and URI, the data row id and the visible-group
     * flag.
     */
    public final static String[] PHONE_CONTACT_PROJECT = {
            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
            ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY,
            ContactsContract.CommonDataKinds.Phone.NUMBER,
            ContactsContract.CommonDataKinds.Phone.LABEL,
            ContactsContract.CommonDataKinds.Phone.TYPE,
            ContactsContract.CommonDataKinds.Phone.PHOTO_ID,
            ContactsContract.CommonDataKinds.Phone.PHOTO_URI,
            ContactsContract.CommonDataKinds.Phone._ID,
            ContactsContract.CommonDataKinds.Phone.IN_VISIBLE_GROUP
    };

}

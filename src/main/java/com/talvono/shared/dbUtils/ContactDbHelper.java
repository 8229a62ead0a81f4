/*
 * Resolves a phone number, extension, directory user identity or contact lookup key to a
 * ContactInfo. It queries two content providers: the cloud directory at
 * CloudDirectoryData.CONTENT_URI and the device contacts provider. getContactInfoByAddress tries a
 * whole-extension match in the directory first and falls back to getNativeContactBestMatchNumber.
 * That method runs up to three native queries of rising cost: a filter lookup by national number,
 * a filter lookup by stripped full number, then a LIKE "contains" search. Native rows are checked
 * by findNativeContactInfo and mapped by buildNativeContactInfo, while directory rows are mapped
 * inline by each query method. Every lookup method is static and no mutable state is shared;
 * native lookups give null or -1 when READ_CONTACTS is not granted.
 */
package com.talvono.shared.dbUtils;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.text.TextUtils;

import com.talvono.database.model.CloudDirectoryData;
import com.talvono.logutil.D2Log;
import com.talvono.shared.model.CloudDirectoryInfo;
import com.talvono.shared.model.ContactInfo;
import com.talvono.shared.utils.PermUtils;
import com.talvono.shared.utils.PhoneNumberUtils;
import com.talvono.shared.utils.PhoneUtils;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ContactDbHelper {
    private static final String TAG = ContactDbHelper.class.getSimpleName();

    /**
     * Source tags stored in ContactInfo.mContactType; in this class only
     * CONTACT_TYPE_SOURCE_NATIVE and CONTACT_TYPE_SOURCE_EVOX are ever assigned.
     */
    public static final int CONTACT_TYPE_NONE = 0;
    public static final int CONTACT_TYPE_SOURCE_NATIVE = 1;
    public static final int CONTACT_TYPE_SOURCE_EVOX = 2;
    public static final int CONTACT_TYPE_SOURCE_EVOX_GROUP = 3;
    public static final int CONTACT_TYPE_SOURCE_EVOX_BRANCH_GROUP = 4;
    public static final int CONTACT_TYPE_SOURCE_EVOX_BRANCH = 5;

    /**
     * Projection shared by the three directory queries that map a full row. data3 and data4 feed
     * first and last name, avatar feeds mPhotoUri, data5 feeds mPhotoURL, and the data10 blob is
     * decoded into a bitmap only when data5 is non-empty.
     */
    private static final String[] CLOUD_DIRECTORY_QUERY_KEYWORD_PROJECT =
            new String[] {
                    "_id",
                    "userIdentity",
                    "userName",
                    "extension",
                    "avatar",
                    "data5",
                    "data10",
                    "evox",
                    "data3",
                    "data4"
            };

    public ContactDbHelper() {
    }

    /**
     * Uses getContactInfoByAddress with isLatestOnly false and no identity filter, so native
     * matches are checked number by number. Gives null both when nothing matches and when the
     * address fails the phone-number check.
     */
    public static String getDisplayNameByAddress(Context context, String address) {
        ContactInfo contactInfo = getContactInfoByAddress(context, address, false, null);
        if (contactInfo != null) {
            return contactInfo.mDisplayName;
        }
        return null;
    }

    /**
     * Function is used for retrieving a ContactInfo by a given number. If a contact is in Evox, lookup by
     * extension in CloudDirectoryData is attempted, and if that fails, CommonDataKinds.Phone is used.
     * The "bestMatch" refers to the best effort while looking for a matching contact in device db.
     * @param context Context to use
     * @param number String The given phone number
     * @param isLatestOnly boolean Whether or not to only return latest contact
     * @param evoxUserIdentity if contact is in Evox, the identity can be given to narrow down search
     */
    public static ContactInfo getContactInfoByAddress(
            Context context, String number, boolean isLatestOnly, String evoxUserIdentity) {
        // Both lookups sit behind this check, so an address that is not a searchable number
        // returns null without any provider query.
        if (PhoneUtils.isForSearchPhoneNumber(number)) { // weed out non-phone numbers (such as anonymous@example.com)
            ContactInfo contactInfo = getEvoxContactMatch(context, number, evoxUserIdentity);

            // is not contact in Evox, lookup native contacts
            if (contactInfo == null) {
                // The native lookup runs only when the directory has no row for the number, so a
                // directory entry always wins over a device contact with the same number.
                contactInfo = getNativeContactBestMatchNumber(context, number, isLatestOnly);
            }
            return contactInfo;
        }
        return  null;
    }

    /**
     * Directory lookup by extension. The pattern gets no % wildcard, so it must match the whole
     * extension, unlike the prefix search in getEvoxContactPartialMatch.
     */
    private static ContactInfo getEvoxContactMatch(Context context, String number, String evoxUserId){
        ContactInfo evoxContactInfo = null;
        List<String> queryArgs = new ArrayList<>(Arrays.asList(number));
        String selection = "extension" + " LIKE ? ";
        // The identity filter on data11 is added after the extension term, so the argument list
        // stays in placeholder order: number first, then evoxUserId.
        if(!TextUtils.isEmpty(evoxUserId)) {
            queryArgs.add(evoxUserId);
            selection = selection + " AND " + "data11" + "=? ";
        }
        // "Limit 1" is appended to the sort clause to cap the result at one row; when several rows
        // share the extension, the one with the highest userIdentity is taken.
        Cursor cursor = context.getContentResolver().query(CloudDirectoryData.CONTENT_URI,
                CLOUD_DIRECTORY_QUERY_KEYWORD_PROJECT,
                selection,
                queryArgs.toArray(new String[queryArgs.size()]),
                "userIdentity" + " DESC Limit 1");

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                evoxContactInfo = new ContactInfo();
                evoxContactInfo.mDisplayName = cursor.getString(cursor.getColumnIndex("userName"));
                evoxContactInfo.mFirstName = cursor.getString(cursor.getColumnIndex("data3"));
                evoxContactInfo.mLastName = cursor.getString(cursor.getColumnIndex("data4"));
                // A name built from first and last name replaces userName whenever either part is
                // non-empty; userName is kept only when both are empty.
                if(!TextUtils.isEmpty(evoxContactInfo.mFirstName) || !TextUtils.isEmpty(evoxContactInfo.mLastName)){
                    evoxContactInfo.mDisplayName = CloudDirectoryInfo.generateDisplayName(
                            evoxContactInfo.mFirstName, evoxContactInfo.mLastName);
                }
                evoxContactInfo.mAddress = cursor.getString(cursor.getColumnIndex("extension"));
                evoxContactInfo.mContactId = cursor.getLong(cursor.getColumnIndex("_id"));
                evoxContactInfo.mPhotoUri = cursor.getString(cursor.getColumnIndex("avatar"));
                evoxContactInfo.mPhotoURL = cursor.getString(cursor.getColumnIndex("data5"));
                // The stored photo bytes are decoded only for entries that carry a photo URL;
                // BitmapFactory gives null for bytes it cannot decode, which leaves mPhotoBitmap
                // unset.
                if (!TextUtils.isEmpty(evoxContactInfo.mPhotoURL)) {
                    byte[] photoPayload = cursor.getBlob(cursor.getColumnIndex("data10"));
                    if (photoPayload != null) {
                        evoxContactInfo.mPhotoBitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(photoPayload));
                    }
                }
                evoxContactInfo.mContactType = CONTACT_TYPE_SOURCE_EVOX;
            }
            cursor.close();
        }
        return evoxContactInfo;
    }

    /**
     * Exact match on userIdentity with no sort order, so if several rows share the identity, the
     * provider's first row is used. The row mapping is the same as in getEvoxContactMatch.
     */
    public static ContactInfo getEvoxContactByUserId(Context context, String userIdentity){
        ContactInfo evoxContactInfo = null;
        List<String> queryArgs = new ArrayList<>(Arrays.asList(userIdentity));

        Cursor cursor = context.getContentResolver().query(CloudDirectoryData.CONTENT_URI,
                CLOUD_DIRECTORY_QUERY_KEYWORD_PROJECT,
                "userIdentity" + "=? ",
                queryArgs.toArray(new String[queryArgs.size()]),
                null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                evoxContactInfo = new ContactInfo();
                evoxContactInfo.mDisplayName = cursor.getString(cursor.getColumnIndex("userName"));
                evoxContactInfo.mFirstName = cursor.getString(cursor.getColumnIndex("data3"));
                evoxContactInfo.mLastName = cursor.getString(cursor.getColumnIndex("data4"));
                if(!TextUtils.isEmpty(evoxContactInfo.mFirstName) || !TextUtils.isEmpty(evoxContactInfo.mLastName)){
                    evoxContactInfo.mDisplayName = CloudDirectoryInfo.generateDisplayName(
                            evoxContactInfo.mFirstName, evoxContactInfo.mLastName);
                }
                evoxContactInfo.mAddress = cursor.getString(cursor.getColumnIndex("extension"));
                evoxContactInfo.mContactId = cursor.getLong(cursor.getColumnIndex("_id"));
                evoxContactInfo.mPhotoUri = cursor.getString(cursor.getColumnIndex("avatar"));
                evoxContactInfo.mPhotoURL = cursor.getString(cursor.getColumnIndex("data5"));
                if (!TextUtils.isEmpty(evoxContactInfo.mPhotoURL)) {
                    byte[] photoPayload = cursor.getBlob(cursor.getColumnIndex("data10"));
                    if (photoPayload != null) {
                        evoxContactInfo.mPhotoBitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(photoPayload));
                    }
                }
                evoxContactInfo.mContactType = CONTACT_TYPE_SOURCE_EVOX;
            }
            cursor.close();
        }
        return evoxContactInfo;
    }

    /**
     * Prefix search: the number "12" matches extensions "12", "123" and "1299", and the highest
     * userIdentity among them wins.
     */
    private static ContactInfo getEvoxContactPartialMatch(Context context, String number) {
        ContactInfo evoxContactInfo = null;

        // "IS NOT" compares NULL safely, so rows with a NULL data7 stay in the result and only
        // rows whose data7 equals "deleted" are excluded.
        String selection = "extension" + " LIKE ? AND "
                + "data7" + "  IS NOT ?";

        String[] selectionArgs = {number + "%", "deleted"};

        Cursor cursor = context.getContentResolver().query(CloudDirectoryData.CONTENT_URI,
                CLOUD_DIRECTORY_QUERY_KEYWORD_PROJECT,
                selection,
                selectionArgs,
                "userIdentity" + " DESC Limit 1");

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                evoxContactInfo = new ContactInfo();
                evoxContactInfo.mDisplayName = cursor.getString(cursor.getColumnIndex("userName"));
                evoxContactInfo.mFirstName = cursor.getString(cursor.getColumnIndex("data3"));
                evoxContactInfo.mLastName = cursor.getString(cursor.getColumnIndex("data4"));
                if(!TextUtils.isEmpty(evoxContactInfo.mFirstName) || !TextUtils.isEmpty(evoxContactInfo.mLastName)){
                    evoxContactInfo.mDisplayName = CloudDirectoryInfo.generateDisplayName(
                            evoxContactInfo.mFirstName, evoxContactInfo.mLastName);
                }
                evoxContactInfo.mAddress = cursor.getString(cursor.getColumnIndex("extension"));
                evoxContactInfo.mContactId = cursor.getLong(cursor.getColumnIndex("_id"));
                evoxContactInfo.mPhotoUri = cursor.getString(cursor.getColumnIndex("avatar"));
                evoxContactInfo.mPhotoURL = cursor.getString(cursor.getColumnIndex("data5"));
                if (!TextUtils.isEmpty(evoxContactInfo.mPhotoURL)) {
                    byte[] photoPayload = cursor.getBlob(cursor.getColumnIndex("data10"));
                    if (photoPayload != null) {
                        evoxContactInfo.mPhotoBitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(photoPayload));
                    }
                }
                evoxContactInfo.mContactType = CONTACT_TYPE_SOURCE_EVOX;
            }
            cursor.close();
        }
        return evoxContactInfo;
    }

    /**
     * Three lookups in order, each returning as soon as findNativeContactInfo accepts a row. With
     * isLatestOnly, each query is capped at the row with the highest CONTACT_ID and that row is
     * accepted without a number comparison.
     */
    public static ContactInfo getNativeContactBestMatchNumber(Context context, String number, boolean isLatestOnly)
    {
        // Without READ_CONTACTS no native query is attempted and the caller just gets null.
        if(!PermUtils.isGranted(context, Manifest.permission.READ_CONTACTS)) {
            return null;
        }

        Cursor cursor; // will be used in multiple places
        ContactInfo contactInfo = null;
        String nationalPhoneNumber = null;
        String selection ;

        // Stage one runs only when a positive country code comes back. The national number found
        // here is also reused by the later stages, as a comparison target and as a LIKE term.
        int countryCode = PhoneNumberUtils.getCountryCode(number);
        //  if number was sent by stripped international number,
        //  search it using countryCode & nationalNumber
        if (countryCode > 0) {
            nationalPhoneNumber = PhoneNumberUtils.getNationalNumber(number);
            if(!TextUtils.isEmpty(nationalPhoneNumber)) {
                String strippedNationalNumber = PhoneNumberUtils.stripForLookupNumber(nationalPhoneNumber);
                if(!TextUtils.isEmpty(strippedNationalNumber)) {
                    // CONTENT_FILTER_URI with the number appended makes the contacts provider do
                    // its own phone-number matching, which is cheaper than the LIKE scan in stage
                    // three.
                    Uri uri = Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_FILTER_URI, strippedNationalNumber);
                    String orderBy = Phone.DISPLAY_NAME;
                    // Without isLatestOnly, rows are ordered by display name, so the first row
                    // that passes the number check in findNativeContactInfo wins.
                    if (isLatestOnly) {
                        orderBy = Phone.CONTACT_ID + " DESC Limit 1" ;
                    }

                    cursor = context.getContentResolver().query(uri, EvoxContactDetailDbHelper.PHONE_CONTACT_PROJECT,
                            null, null, orderBy);
                    if (cursor != null) {
                        // The international form is not yet computed, so candidate rows are
                        // compared against the original and the national number only.
                        contactInfo = findNativeContactInfo(context, cursor, number, nationalPhoneNumber, null, isLatestOnly);
                        cursor.close();
                        if (contactInfo != null) {
                            D2Log.d(TAG, "find lookup number via National Number NativeContactInfo mContactId: "
                                    + contactInfo.mContactId + " mUniqueKey:" + contactInfo.mUniqueKey);
                            return contactInfo;
                        }
                    }
                }
            }
        }

        // lookup by the stripped full number
        String lookupNumber = PhoneNumberUtils.stripForLookupNumber(number);
        // Stage two repeats the filter lookup with the stripped full number; a null or empty
        // stripped result skips straight to the contains search.
        if(!TextUtils.isEmpty(lookupNumber)) {
            Uri uri = Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_FILTER_URI, lookupNumber);
            String orderBy = Phone.DISPLAY_NAME;
            if (isLatestOnly) {
                orderBy = Phone.CONTACT_ID + " DESC Limit 1" ;
            }

            cursor = context.getContentResolver().query(uri, EvoxContactDetailDbHelper.PHONE_CONTACT_PROJECT,
                    null, null, orderBy);
            if (cursor != null) {
                contactInfo = findNativeContactInfo(context, cursor, number, nationalPhoneNumber, null, isLatestOnly);
                cursor.close();
                if (contactInfo != null) {
                    return contactInfo;
                }
            }
        }

        //  need to do heavier "contains" search if the phone number is stored with extra non digital character
        String internationalNumber = null;
        // Reached only when neither filter lookup returned a contact, so contactInfo is null here
        // and this stage always runs.
        if(TextUtils.isEmpty(lookupNumber) || contactInfo == null) {
            String orderBy = Phone.DISPLAY_NAME;
            if (isLatestOnly) {
                orderBy = Phone.CONTACT_ID + " DESC Limit 1" ;
            } else {
                // The international form is computed only without isLatestOnly and with a country
                // code. It is dropped when equal to the input, since it would repeat the first
                // LIKE term.
                if (countryCode > 0) {
                    internationalNumber = PhoneNumberUtils.getFormattedPhoneNumber(
                            null, number, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
                    if (internationalNumber != null && internationalNumber.equals(number)) {
                        internationalNumber = null;
                    }
                }
            }

            List<String> selectionArgs = new ArrayList<>();
            if (TextUtils.isEmpty(internationalNumber) && TextUtils.isEmpty(nationalPhoneNumber)) {
                selection =  Phone.HAS_PHONE_NUMBER + " = 1 AND " + "data1 LIKE ?";
                selectionArgs.add("%" + number + "%");
            } else {
                selection =  Phone.HAS_PHONE_NUMBER + " = 1 AND "
                        + " ( " + "data1" + " LIKE ?  ";
                selectionArgs.add("%" + number + "%");
                if(!TextUtils.isEmpty(internationalNumber)) {
                    selection = selection + " OR " + "data1" + " LIKE ? ";
                    selectionArgs.add("%" + internationalNumber + "%");
                }
                if(!TextUtils.isEmpty(nationalPhoneNumber)) {
                    selection = selection + " OR " + "data1" + " LIKE ? ";
                    selectionArgs.add("%" + nationalPhoneNumber + "%");
                }
                selection = selection + " )";
            }
            // Queries the full Phone table, where data1 is the stored number column. The LIKE
            // terms catch numbers saved with spaces or dashes that the filter URI missed.
            cursor = context.getContentResolver().query(Phone.CONTENT_URI,
                    EvoxContactDetailDbHelper.PHONE_CONTACT_PROJECT,
                    selection,
                    selectionArgs.toArray(new String[selectionArgs.size()]),
                    orderBy);

            if (cursor != null) {
                // All three forms are passed on, so a LIKE hit is accepted only if its stored
                // number is the same number as one of them.
                contactInfo = findNativeContactInfo(context, cursor, number, nationalPhoneNumber, internationalNumber, isLatestOnly);
                if (contactInfo != null) {
                    D2Log.d(TAG, "find phone number NativeContactInfo mContactId: "
                            + contactInfo.mContactId + " mUniqueKey:" + contactInfo.mUniqueKey);
                }
                cursor.close();
            }
        }
        return contactInfo;
    }

    /**
     * Returns the first phone row of the contact. Phone.CONTENT_URI holds only phone data rows, so
     * a contact with no number, an empty id or a missing permission gives null.
     */
    public static ContactInfo getNativeContactByContactId(Context context, String contactID) {
        ContactInfo contactInfo = null;
        if(!PermUtils.isGranted(context, Manifest.permission.READ_CONTACTS)) {
            return contactInfo;
        }

        if(!TextUtils.isEmpty(contactID)){

            Cursor cursor = context.getContentResolver().query(Phone.CONTENT_URI,
                    EvoxContactDetailDbHelper.PHONE_CONTACT_PROJECT,
                    Phone.CONTACT_ID + "=?",
                    new String[] { contactID },
                    null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    contactInfo = buildNativeContactInfo(context, cursor);
                }
                cursor.close();
            }
        }
        return contactInfo;
    }

    /*
     * Builds a ContactInfo from a cursor.
     * With isLatestOnly the first row is used; otherwise returns a new ContactInfo for the first row
     * whose number is the same (will compare with normalized phone number).
     * Returns null if no number matches.
     */
    private static ContactInfo findNativeContactInfo(Context context, Cursor cursor,
            String number, String nationalPhoneNumber, String internationalNumber, boolean isLatestOnly) {

        // An empty cursor gives null. With isLatestOnly, the first row is taken as is, relying on
        // the query's filter or LIKE terms for the match.
        if (cursor.moveToFirst()) {
            if (isLatestOnly) {
                return buildNativeContactInfo(context, cursor);
            } else {
                do {
                    // Any exception while reading or comparing one row is swallowed, so that row
                    // is skipped and the loop goes on to the next.
                    try {
                        String p = cursor.getString(cursor.getColumnIndexOrThrow(
                                ContactsContract.CommonDataKinds.Phone.NUMBER));

                        // A row matches if its NUMBER equals the original number, the non-empty
                        // national number, or the international form, as judged by
                        // PhoneNumberUtils.isSameNumber.
                        if (PhoneNumberUtils.isSameNumber(p, number)
                                || (!nationalPhoneNumber.isEmpty()
                                && PhoneNumberUtils.isSameNumber(p, nationalPhoneNumber))
                                || (internationalNumber != null
                                && PhoneNumberUtils.isSameNumber(p, internationalNumber))) {
                            return buildNativeContactInfo(context, cursor);
                        }
                    } catch (Exception e) {
                    }
                } while (cursor.moveToNext());
            }
        }
        return null;
    }

    /**
     * Maps the cursor's current row without moving it; the caller must have positioned the cursor
     * on a valid row first.
     */
    private static ContactInfo buildNativeContactInfo(Context context, Cursor cursor){
        ContactInfo nativeContactInfo = new ContactInfo();
        nativeContactInfo.mDisplayName =
                cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

        String label = cursor.getString(cursor.getColumnIndex(Phone.LABEL));
        int typeColumn = cursor.getInt(cursor.getColumnIndex(Phone.TYPE));
        // getTypeLabel gives the custom label text for a custom type and the localized standard
        // label (such as Mobile or Work) otherwise.
        nativeContactInfo.mAddressType = Phone.getTypeLabel(context.getResources(), typeColumn, label).toString();
        nativeContactInfo.mAddress = cursor.getString(cursor.getColumnIndex(Phone.NUMBER));
        nativeContactInfo.mContactId = cursor.getLong(cursor.getColumnIndex(Phone.CONTACT_ID));
        nativeContactInfo.mPhotoId = cursor.getLong(cursor.getColumnIndex(Phone.PHOTO_ID));
        nativeContactInfo.mPhotoUri = cursor.getString(cursor.getColumnIndex(Phone.PHOTO_URI));
        // Unlike the other columns, the lookup key is read with getColumnIndexOrThrow, so a
        // projection lacking it throws instead of reading index -1.
        nativeContactInfo.mUniqueKey =
                cursor.getString(cursor.getColumnIndexOrThrow(Phone.LOOKUP_KEY));
        nativeContactInfo.mContactType = CONTACT_TYPE_SOURCE_NATIVE;
        return nativeContactInfo;
    }

    /**
     * Resolves a dialled number for the call log. Numbers of up to seven characters are first
     * looked up in the directory; otherwise, or on a directory miss, the non-contains native
     * best-match search is used.
     */
    public static ContactInfo queryCallLogContactInfo(Context context, String calleeNo) {
        ContactInfo resultContactInfo = null;

        Cursor cursor = null;
        ContentResolver contentResolver = context.getContentResolver();
        // The same number is bound twice because the selection tests both extension and mobile.
        String[] whereParams = new String[2];
        whereParams[0] = calleeNo;
        whereParams[1] = calleeNo;
        // Takes only the directory row with the highest _id when several share the number.
        String sortOrder = "_ID DESC limit 1";
        String[] projection = new String[] {
                "_id",
                "userIdentity",
                "userName",
                "avatar",
                "data5",
                "data10",
                "data3",
                "data4"
        };
        // The length check decides which route is taken: "1234" is looked up in the directory
        // first, while "+15551234567" (12 characters) goes straight to the native lookup.
        if (calleeNo.length() <= 7) {
            try {
                String selection = "extension" + " LIKE ? OR " + "mobile" + " LIKE ? ";
                // A failing query leaves cursor null, which sends control to the native lookup
                // below.
                cursor = contentResolver.query(CloudDirectoryData.CONTENT_URI, projection, selection, whereParams, sortOrder);
            } catch (Exception e) {
                // on query failure fall back to native contacts
            }
        }

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                resultContactInfo = new ContactInfo();
                resultContactInfo.mDisplayName =
                        cursor.getString(cursor.getColumnIndexOrThrow("userName"));

                resultContactInfo.mFirstName = cursor.getString(cursor.getColumnIndex("data3"));
                resultContactInfo.mLastName = cursor.getString(cursor.getColumnIndex("data4"));
                if(!TextUtils.isEmpty(resultContactInfo.mFirstName) || !TextUtils.isEmpty(resultContactInfo.mLastName)){
                    resultContactInfo.mDisplayName = CloudDirectoryInfo.generateDisplayName(
                            resultContactInfo.mFirstName, resultContactInfo.mLastName);
                }

                // Unlike the other directory mappers, this sets mUniqueKey to the userIdentity and
                // leaves mAddress and mContactId unset.
                resultContactInfo.mContactType = CONTACT_TYPE_SOURCE_EVOX;
                resultContactInfo.mUniqueKey = cursor.getString(cursor.getColumnIndexOrThrow(
                        "userIdentity"));
                resultContactInfo.mPhotoUri = cursor.getString(cursor.getColumnIndexOrThrow(
                        "avatar"));

                resultContactInfo.mPhotoURL = cursor.getString(cursor.getColumnIndex("data5"));
                if (!TextUtils.isEmpty(resultContactInfo.mPhotoURL)) {
                    byte[] photoPayload = cursor.getBlob(cursor.getColumnIndex("data10"));
                    if (photoPayload != null) {
                        resultContactInfo.mPhotoBitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(photoPayload));
                    }
                }
            }
            cursor.close();
        }

        // The fallback needs READ_CONTACTS and a number that passes the phone check; otherwise the
        // null result is returned.
        if (resultContactInfo == null) {
            if(!PermUtils.isGranted(context, Manifest.permission.READ_CONTACTS)) {
                return resultContactInfo;
            }

            if(PhoneUtils.isForSearchPhoneNumber(calleeNo)) {
                resultContactInfo = ContactDbHelper.getNativeContactBestMatchNumber(context, calleeNo, false);
            }
        }

        return resultContactInfo;
    }

    /**
     * Turns a contact lookup key into its _ID, giving -1 when the permission is missing or no
     * contact matches.
     */
    public static long getNativeContactID(Context context, String lookupKey) {
        if(!PermUtils.isGranted(context, Manifest.permission.READ_CONTACTS)) {
            return -1;
        }

        Uri uri = Uri.withAppendedPath(Contacts.CONTENT_LOOKUP_URI, lookupKey);
        Cursor cursor = context.getContentResolver().query(uri,
                new String[]{ Contacts._ID },
                null, null, null);
        long contactId = -1;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // Index 0 is _ID, the only projected column.
                contactId = cursor.getLong(0);
            }
            cursor.close();
        }

        return contactId;
    }

}

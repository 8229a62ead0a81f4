/*
 * Static helpers that turn the current row of a contacts list cursor into an activity launch, one
 * for a details screen and one for calling or dialing. Both sort the row the same way. A row with
 * no "evox" column counts as a native Android contact. A "data_type" value of group, branch group
 * or branch data marks those kinds, and any other row is a directory user. The kind decides which
 * columns supply name, ids and number. Failures to start the activity are caught so that list taps
 * do not crash.
 */
package com.talvono.contacts.util;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.talvono.contacts.model.ContactCallInfo;
import com.talvono.logutil.D2Log;
import com.talvono.shared.model.CloudDirectoryInfo;
import com.talvono.shared.utils.IntentUtils;
import com.talvono.shared.utils.PhoneNumberUtils;

public class AdapterUtils {
    private static final String TAG = AdapterUtils.class.getSimpleName();

    public static void launchContactProfile(Context context, Class activityClass, Cursor cursor) {
        // A missing "evox" column means native, but a matching data_type below overrides this to
        // non-native.
        boolean isNative = cursor.getColumnIndex("evox") < 0;
        boolean isBranch = false;
        boolean isBranchGroup = false;
        boolean isGroup = false;
        // An empty or unknown type leaves every kind flag false, so the row is handled as native
        // or as a directory user.
        if (cursor.getColumnIndex("data_type") >= 0) {
            final String type = cursor.getString(
                    cursor.getColumnIndex("data_type"));
            if (!TextUtils.isEmpty(type) && type.equals("vnd.android.cursor.item/group_data")) {
                isGroup = true;
                isNative = false;
            } else if (!TextUtils.isEmpty(type) && type.equals(
                    "vnd.android.cursor.item/branch_group_data")) {
                isBranchGroup = true;
                isNative = false;
            } else if (!TextUtils.isEmpty(type) && type.equals(
                    "vnd.android.cursor.item/branch_data")) {
                isBranch = true;
                isNative = false;
            }
        }

        String name = null;
        String fullName = null;
        String lookUpKey = null;
        // -1 marks ids that do not apply to this kind, yet all four ids are always put in the
        // bundle.
        long id = -1;
        long groupId = -1;
        long branchId = -1;
        long branchGroupId = -1;
        try {
            if (isNative) {
                // Native rows come either from a Contacts query, which has no data1, or from a
                // Contactables data query, and the two keep name, contact id and lookup key under
                // different columns.
                if (cursor.getColumnIndex("data1") < 0) {
                    name = cursor.getString(cursor.getColumnIndex(
                            ContactsContract.Contacts.DISPLAY_NAME_PRIMARY));
                    id = cursor.getLong(cursor.getColumnIndex(
                            ContactsContract.Contacts._ID));
                    lookUpKey = cursor.getString(cursor.getColumnIndex(
                            ContactsContract.Contacts.LOOKUP_KEY));
                } else {
                    name = cursor.getString(cursor.getColumnIndex(
                            ContactsContract.CommonDataKinds.Contactables.DISPLAY_NAME));
                    id = cursor.getLong(cursor.getColumnIndex(
                            ContactsContract.CommonDataKinds.Contactables.CONTACT_ID));
                    lookUpKey = cursor.getString(cursor.getColumnIndex(
                            ContactsContract.CommonDataKinds.Contactables.LOOKUP_KEY));
                }
            } else if (isBranch == false) {
                if (isBranchGroup) {
                    fullName = cursor.getString(cursor.getColumnIndex("data1"));
                    try {
                        // data2 holds the id as text. A null or non-numeric value is logged and
                        // the id stays -1, but the name is still sent.
                        branchGroupId = Long.parseLong(cursor.getString(cursor.getColumnIndex(
                                "data2")));
                    } catch (Exception exception) {
                        D2Log.e(TAG, "branch group id parsing error:" + exception.getMessage());
                    }
                    name = fullName;
                } else if (isGroup) {
                    fullName = cursor.getString(cursor.getColumnIndex("data1"));
                    try {
                        groupId = Long.parseLong(cursor.getString(cursor.getColumnIndex(
                                "data2")));
                    } catch (Exception exception) {
                        D2Log.e(TAG, "group id parsing error:" + exception.getMessage());
                    }
                    name = fullName;
                } else {
                    // For directory users, data3 and data4 hold the given and family names that
                    // build both display and full name, and the id comes from userIdentity.
                    String firstName = cursor.getString(cursor.getColumnIndex("data3"));
                    String lastName = cursor.getString(cursor.getColumnIndex("data4"));
                    name = CloudDirectoryInfo.generateDisplayName(firstName, lastName);
                    fullName = CloudDirectoryInfo.generateFullName(firstName, lastName);
                    // If both given and family name for the contact is empty then use userName
                    if (TextUtils.isEmpty(name)) {
                        name = cursor.getString(cursor.getColumnIndex("userName"));
                    }
                    id = cursor.getLong(cursor.getColumnIndex("userIdentity"));
                }
            } else {
                // Branch rows keep the name in data2 and the id in data1, the reverse of group
                // rows.
                name = cursor.getString(cursor.getColumnIndex("data2"));
                try {
                    branchId = Long.parseLong(cursor.getString(cursor.getColumnIndex(
                            "data1")));
                } catch (Exception exception) {
                    D2Log.e(TAG, "real branch id parsing error:" + exception.getMessage());
                }
                fullName = name;
            }
        } catch (CursorIndexOutOfBoundsException exception) {
            D2Log.e(TAG, "CursorIndexOutOfBoundsException:" + exception.getMessage());
            return;
        }

        D2Log.d(TAG, "new intent");
        final Intent intent = new Intent(context, activityClass);
        final Bundle bundle = new Bundle();
        bundle.putString("contact.details.name", name);
        bundle.putString("contact.details.full.name", fullName);
        bundle.putLong("contact.details.id", id);
        bundle.putLong("contact.details.group_id", groupId);
        bundle.putLong("contact.details.branch_group_id", branchGroupId);
        bundle.putLong("contact.details.branch_id", branchId);
        bundle.putBoolean("contact.details.is.native", isNative);
        // The lookup key is added only for native rows, so non-native screens never see it.
        if (isNative) {
            bundle.putString("contact.details.lookup.key", lookUpKey);
        }
        intent.putExtras(bundle);
        try {
            context.startActivity(intent);
        } catch (Exception exception) {
            D2Log.e(TAG, "startActivity error:" + exception.getMessage());
        }
        // Logged even when startActivity failed.
        D2Log.d(TAG, "startActivity:" + bundle.toString());
    }

    @SuppressWarnings("deprecation")
    public static void launchDialer(Context context, Cursor cursor, boolean call) {
        // Classifies the row as launchContactProfile does. Group rows also take their id text from
        // data2, and branch rows take a feature value from data1.
        boolean isNative = cursor.getColumnIndex("evox") < 0;
        boolean isBranch = false;
        boolean isBranchGroup = false;
        boolean isGroup = false;
        String feature = null;
        String groupId = null;
        if (cursor.getColumnIndex("data_type") >= 0) {
            final String type = cursor.getString(
                    cursor.getColumnIndex("data_type"));
            if (!TextUtils.isEmpty(type) && type.equals("vnd.android.cursor.item/group_data")) {
                groupId = cursor.getString(cursor.getColumnIndex("data2"));
                isGroup = true;
                isNative = false;
            } else if (!TextUtils.isEmpty(type) && type.equals(
                    "vnd.android.cursor.item/branch_group_data")) {
                isBranchGroup = true;
                isNative = false;
            } else if (!TextUtils.isEmpty(type) && type.equals(
                    "vnd.android.cursor.item/branch_data")) {
                feature = cursor.getString(cursor.getColumnIndex("data1"));
                isBranch = true;
                isNative = false;
            }
        }

        String number = null;
        String userIdentity = null;
        if (isNative) {
            // Contacts-table rows carry no number, so one is looked up through the lookup key.
            // Data rows hold the number in data1.
            if (cursor.getColumnIndex("data1") < 0) {
                final String lookUpKey = cursor.getString(cursor.getColumnIndex(
                        ContactsContract.Contacts.LOOKUP_KEY));
                number = PhoneNumberUtils.getNativeContactNumber(context.getContentResolver(),
                        lookUpKey);
            } else {
                number = cursor.getString(cursor.getColumnIndex("data1"));
            }
        } else if (isBranch) {
            number = cursor.getString(cursor.getColumnIndex("data3"));
        } else if (isBranchGroup) {
            number = cursor.getString(cursor.getColumnIndex("data3"));
        } else if (isGroup) {
            number = cursor.getString(cursor.getColumnIndex("data3"));
        } else {
            // Directory users are dialed by extension, and their userIdentity goes with the call
            // info.
            number = cursor.getString(cursor.getColumnIndex("extension"));
            userIdentity = cursor.getString(cursor.getColumnIndex("userIdentity"));
        }

        // A null number, e.g. a native contact with no number found, means nothing is launched.
        if (number != null) {
            // Only number, feature, userIdentity and groupId are filled in, and the first four
            // fields stay null.
            ContactCallInfo contactCallInfo = new ContactCallInfo(null, null,
                    null, null, number, feature, userIdentity, groupId);
            // Calling sends the raw number as a tel URI with the custom CALL action. Dialing first
            // strips characters that are not on a dialpad and builds the intent through
            // makeDialIntent.
            if (call) {
                final Intent intent = new Intent("com.talvono.gc.fairlady1.intent.action.CALL",
                        Uri.fromParts("tel", number, null));
                ContactUtils.populateCallInfo(intent, contactCallInfo);
                try {
                    context.startActivity(intent);
                } catch (Exception exception) {
                }
            } else {
                final Intent intent = IntentUtils.makeDialIntent(
                        "com.talvono.gc.fairlady1.intent.action.DIAL", context,
                        Uri.fromParts("tel",
                                PhoneNumberUtils.stripNonDialpadChar(number), null));
                ContactUtils.populateCallInfo(intent, contactCallInfo);
                try {
                    context.startActivity(intent);
                } catch (Exception exception) {
                }
            }
        }
    }
}

/*
 * Static contacts helper that looks up a phone number in the contacts provider and returns the
 * custom ringtone set on the matching contact.
 */
package com.talvono.ica.db;

import android.Manifest;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.talvono.shared.utils.PermUtils;

public final class IcaDbUtils {
    private static final String TAG = "IcaDbUtils";

    private IcaDbUtils() {
        // Utility class. Hide constructor.
    }

    /*
     * Returns the custom ringtone Uri of the contact matching the given number,
     * or null if none is found.
     *
     * Required Permissions: READ_CONTACTS
     */
    public static String getCustomRingtoneUriFromDisplayName(final String phoneNumber,
                                                             final Context context) {
        // Stays null when the permission is missing, the query returns no cursor, no contact
        // matches, or the matching contact has no custom ringtone.
        String ringtoneUri = null;
        // Make sure that READ_CONTACTS is granted.
        if (PermUtils.isGranted(context, Manifest.permission.READ_CONTACTS)) {
            // Uri.encode escapes characters such as '+' or '#' so the number is kept as one path
            // segment instead of being read as URI syntax.
            final Uri phoneLookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                    Uri.encode(phoneNumber));
            final String[] projection = new String[]{ContactsContract.PhoneLookup.CUSTOM_RINGTONE};
            final Cursor contactsCursor = context.getContentResolver()
                    .query(phoneLookupUri, projection, null, null, null);
            if (contactsCursor != null) {
                // Only the first matching row is read, so if several contacts share the number the
                // first one returned decides the result.
                if (contactsCursor.moveToFirst()) {
                    final int ringtoneUriIndex = contactsCursor
                            .getColumnIndex(ContactsContract.PhoneLookup.CUSTOM_RINGTONE);
                    ringtoneUri = contactsCursor.getString(ringtoneUriIndex);
                }
                // The cursor is closed whether or not a row was found.
                contactsCursor.close();
            }
        }
        return ringtoneUri;
    }
}

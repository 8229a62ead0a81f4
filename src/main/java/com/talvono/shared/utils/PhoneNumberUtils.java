/*
 * Normalizes, compares, formats, validates, highlights and masks phone number strings for display
 * and matching. The comparison helpers first reduce numbers to dialpad characters. If that fails,
 * they fall back to the leading number that PhoneUtils parses from a pause/wait dial string, or to
 * a Taiwan-region international format from libphonenumber. Highlighting finds a match in the
 * stripped digits and maps it back to positions in the original text. Pickup codes starting with
 * *88 are resolved against caller and callee numbers kept in the app preferences.
 */
package com.talvono.shared.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.provider.ContactsContract;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import com.talvono.logutil.D2Log;
import com.talvono.shared.preferences.AppPreferences;
import com.talvono.shared.preferences.AppPreferencesManager;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

public final class PhoneNumberUtils {

    private static String TAG = "PhoneNumberUtils";

    public static final String COUNTRY_CODE_TW = "886";

    /**
     * Character class for a leading slash, star, hash, comma, semicolon or plus;
     * stripForLookupNumber returns empty for numbers matching it.
     */
    private static final String START_WITH_SPECIAL_CHAT = "^[/*/#,;+].*";

    /**
     * Treats the first character as a trunk prefix and replaces it with +886, so "0912345678"
     * becomes "+886912345678"; input must be non-null and non-empty.
     */
    public static String formatWithCountryCode(final String rawNumber) {
        if(rawNumber.startsWith("+")){
            return rawNumber;
        }else{
            return "+" + COUNTRY_CODE_TW + rawNumber.substring(1);
        }
    }

    /**
     * Only the first case-insensitive occurrence is styled. The spans go on a SpannableString of
     * the original text, so its casing is kept, and the indices found in the lowercased copy are
     * reused on it.
     */
    public static Spannable highlightString(String baseString, String keyword, int color) {
        Spannable spannable = new SpannableString(baseString);

        baseString = baseString.toLowerCase();
        keyword = keyword.toLowerCase();

        if (baseString.contains(keyword)) {
            int startPos = baseString.indexOf(keyword);
            int endPos = startPos + keyword.length();

            spannable.setSpan(new StyleSpan(Typeface.BOLD), startPos, endPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new ForegroundColorSpan(color), startPos, endPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    /**
     * The keyword is searched in the number stripped to dialpad characters, so it only matches if
     * it holds such characters itself.
     */
    public static Spannable highlightNumber(String baseString, String keyword, int color) {
        String processedBaseString = stripNonDialpadChar(baseString);
        Spannable spannable = new SpannableString(baseString);

        if (processedBaseString.contains(keyword)) {
            int startPos = processedBaseString.indexOf(keyword);
            int endPos = startPos + keyword.length();

            // Walks the original text counting dialpad characters: the (startPos+1)th begins the
            // span and the (endPos+1)th, the first one after the match, ends it. E.g. "(02) 1234"
            // strips to "021234"; keyword "21" gives startPos 1 and endPos 3, then actualStartPos
            // 2 and actualEndPos 6, styling "2) 1".
            int countNumberPos = 0;
            int actualStartPos = startPos;
            // When the match ends at the last dialpad character, no (endPos+1)th one exists, so
            // the span keeps this default and runs to the end of the text.
            int actualEndPos = baseString.length();

            /** Loop to calculate actual number position **/

            for (int i =0; i< baseString.length(); i ++) {
                if (isDialpadChar(baseString.charAt(i))) {
                    countNumberPos ++;

                    if (countNumberPos == startPos + 1) {
                        actualStartPos = i;
                    }

                    if (countNumberPos == endPos + 1) {
                        actualEndPos = i;
                        break;
                    }
                }
            }

            spannable.setSpan(new StyleSpan(Typeface.BOLD), actualStartPos, actualEndPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new ForegroundColorSpan(color), actualStartPos, actualEndPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    // Dial pad character
    public static boolean isDialpadChar(char c) {
        return Character.isDigit(c) || ('+' == c) || ('#' == c) || ('*' == c) || (',' == c) || (';' == c);
    }

    public static String stripNonDialpadChar(String phoneNumber) {
        if (phoneNumber == null) return "";

        // E.g. "+886 (2) 1234-5" becomes "+886212345".
        return phoneNumber.replaceAll("[^0-9*+#,;]", "");
    }


    public static String stripForLookupNumber(String phoneNumber) {
        if (phoneNumber == null) return "";

        // Numbers starting with a special character, plus included, give an empty lookup key;
        // others keep only ASCII digits, so "02-1234 56" becomes "02123456".
        if(phoneNumber.matches(START_WITH_SPECIAL_CHAT)) {
            return "";
        }else{
            return phoneNumber.replaceAll("[^0-9]", "");
        }
    }

    /**
     * Returns NUMBER from the first phone row with this contact lookup key, or null when the query
     * gives no cursor or no rows; the cursor is closed before returning.
     */
    public static String getNativeContactNumber(ContentResolver resolver, String lookupKey) {
        Cursor cursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER},
                ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY + "=?", new String[]{lookupKey}, null);
        String number = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                number = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
            }
            cursor.close();
        }
        return number;
    }

    /**
     * For "*88123", pickupNumber is "123". When the stored pickup_callee_number equals "123" and a
     * pickup_caller_number is stored, that caller number is returned. Every other case returns the
     * input unchanged.
     */
    public static String replacePickupNumber(Context context, String phoneNumber) {
        if (!TextUtils.isEmpty(phoneNumber) && phoneNumber.startsWith("*88")) {
            String pickupNumber = phoneNumber.substring("*88".length());

            AppPreferences preferences = AppPreferencesManager.getInstance(context).getDefaultAppPreferences();
            String calleeNumber = preferences.getString("pickup_callee_number", "");

            if (calleeNumber.equals(pickupNumber)) {
                String callerNumber = preferences.getString("pickup_caller_number", "");
                if(!TextUtils.isEmpty(callerNumber)) {
                    return callerNumber;
                }
            }
        }
        return phoneNumber;
    }

    public static boolean isPickupNumber(String phoneNumber) {
        // e.g. *88123
        return !TextUtils.isEmpty(phoneNumber) && phoneNumber.startsWith("*88");
    }

    /**
     * Pause and wait characters survive stripping, so "0212,3" and "0212" are different numbers
     * here.
     */
    public static boolean isSameNumber(String number1, String number2) {
        return stripNonDialpadChar(number1).equals(stripNonDialpadChar(number2));
    }

    public static boolean isSameNumberExcludePauseWait(String number1, String number2) {
        boolean isSame = stripNonDialpadChar(number1).equals(stripNonDialpadChar(number2));
        // Retries with the leading numbers only. parsePauseWait is non-null only for a number
        // followed by at least one comma/semicolon group, and its phoneNumber is that leading
        // part, so "0212,3" then matches "02-12".
        if(!isSame) {
           PhoneUtils.PauseWait pw1 = PhoneUtils.parsePauseWait(number1);
           PhoneUtils.PauseWait pw2 = PhoneUtils.parsePauseWait(number2);
            if(pw1 != null || pw2 != null) {
                String tempNum1 = pw1!=null ? pw1.phoneNumber: number1;
                String tempNum2 = pw2!=null ? pw2.phoneNumber: number2;
                isSame = stripNonDialpadChar(tempNum1).equals(stripNonDialpadChar(tempNum2));
                if(isSame) {
                    return true;
                }
            }
        }
        return isSame;
    }


    public static String getNationalNumber(String number) {
        if (TextUtils.isEmpty(number)) {
            return "";
        }

        try {
            // With an empty default region, a leading + makes libphonenumber read the first digits
            // as the country code; on a parse failure the plus-prefixed string is returned, not
            // the input.
            if (!number.startsWith("+")) {
                number = "+".concat(number);
            }
            number = PhoneNumberUtil.getInstance().format(PhoneNumberUtil.getInstance().parse(number, ""), PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
        } catch (NumberParseException e) {
            // ignore
        }
        return number;
    }

    /**
     * Returns 0 for empty, unparseable or invalid numbers; digits without + are read as starting
     * with the country code.
     */
    public static int getCountryCode(String number) {
        if (TextUtils.isEmpty(number)) {
            return 0;
        }

        try {
            if (!number.startsWith("+")) {
                number = "+".concat(number);
            }
            Phonenumber.PhoneNumber phoneNumber = PhoneNumberUtil.getInstance().parse(number, "");
            if (phoneNumber != null && PhoneNumberUtil.getInstance().isValidNumber(phoneNumber) && phoneNumber.getCountryCode() > 0) {
                return phoneNumber.getCountryCode();
            }
        } catch (NumberParseException e) {
            // ignore
        }
        return 0;
    }


    /**
     * region is the default used only when phNumber has no + prefix; returns "" when parsing fails
     * or the parsed number is not valid.
     */
    public static String getFormattedPhoneNumber(String region, String phNumber, PhoneNumberUtil.PhoneNumberFormat format) {

        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        D2Log.d(TAG, "getFormattedPhoneNumber phNumber:" + phNumber + ", region:" + region);
        Phonenumber.PhoneNumber phoneNumber;
        try {
            phoneNumber = phoneUtil.parse(phNumber, region);
        } catch (NumberParseException e) {
            D2Log.e(TAG, "getFormattedPhoneNumber NumberParseException:" + e.getMessage());
            return "";
        }

        D2Log.d(TAG, "getFormattedPhoneNumber parsed phoneNumber:" + phoneNumber);
        boolean isValid = phoneUtil.isValidNumber(phoneNumber);
        D2Log.d(TAG, "getFormattedPhoneNumber isValid:" + isValid);
        if (isValid) {
            return phoneUtil.format(phoneNumber, format);
        }
        return "";
    }

    /**
     * contactNumber must be non-null and is compared as is. The dialer number is tried exactly,
     * then as its leading number when it carries pause/wait commands, then as its TW-region
     * international format reduced to digits. So "0912345678" matches a contact number
     * "886912345678" when libphonenumber accepts it as valid.
     */
    public static Boolean comparePhoneNumber(String contactNumber, String dialerNumber) {
        Boolean isCompare = false;
        if (contactNumber.equals(dialerNumber)) {
            isCompare = true;
        } else {
            PhoneUtils.PauseWait pw = PhoneUtils.parsePauseWait(dialerNumber);
            if (pw != null) {
                dialerNumber = pw.phoneNumber;
                if (contactNumber.equals(dialerNumber)) {
                    return true;
                }
            }

            String formattedDialer = getFormattedPhoneNumber("TW",
                    dialerNumber,
                    PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL).replaceAll("[^0-9]", "");
            if (contactNumber.equals(formattedDialer)) {
                isCompare = true;
            }
        }
        return isCompare;
    }

    public static Boolean isValidNumber(String contactNumber) {
        if (!TextUtils.isEmpty(contactNumber)) {
            // Accepts an optional country code of one to three digits after 00 or +, optionally in
            // parentheses. Any number of digit groups follow, each optionally parenthesized and
            // followed by a dash, dot, space, backslash or slash. An optional extension may close
            // it, introduced by #, ext, ext., extension or x.
            if (contactNumber.matches("^(?:(?:\\(?(?:00|\\+)([1-4]\\d\\d|[1-9]\\d?)\\)?)?[\\-\\.\\ \\\\\\/]?)?((?:\\(?\\d{1,}\\)?[\\-\\.\\ \\\\\\/]?){0,})(?:[\\-\\.\\ \\\\\\/]?(?:#|ext\\.?|extension|x)[\\-\\.\\ \\\\\\/]?(\\d+))?$")) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }


    public static Boolean isInputDataValid(String inputData) {
        if (!TextUtils.isEmpty(inputData)) {
            // Optional leading +, then ten or more ASCII digits and nothing else: "+886212345678"
            // passes, "0912-345678" fails on the dash.
            if (inputData.matches("^[+]?[0-9]{10,}$")) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }


    // Masks numbers longer than 7 characters that start with a digit:
    // everything from position 4 is hidden, or from position 6 for numbers starting with the TW country code.
    public static String encryptPhoneNumber(String originalNumber) {
        if (originalNumber == null) return "";
        // Numbers of seven characters or fewer, and those starting with a non-digit such as
        // "+886912345678", are returned unchanged.
        if (originalNumber.length() > 7
                && originalNumber.charAt(0) >= '0'
                && originalNumber.charAt(0) <= '9') {
            // E.g. "0912345678" keeps four characters and becomes "0912******".
            int startHidePos = 4;

            // A number starting with "886" has '8' first, so the left condition holds;
            // "886912345678" becomes "886912******".
            if ((originalNumber.charAt(0) != '0' || originalNumber.charAt(1) == '0')
                    && originalNumber.startsWith(COUNTRY_CODE_TW)) {
                startHidePos = 6;
            }

            StringBuilder encryptNumberBuf = new StringBuilder(originalNumber);
            for (int i = startHidePos; i < originalNumber.length(); i++) {
                encryptNumberBuf.setCharAt(i, '*');
            }
            return encryptNumberBuf.toString();
        }
        return originalNumber;
    }
}

package com.talvono.shared.utils;

import android.text.TextUtils;

import com.talvono.logutil.D2Log;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Utility class for phone numbers
 */
public final class PhoneUtils {


    public static final String WEB_CALL_DISPLAY_PREFIX = "Web_";
    public static final String WEB_CALL_PATTERN = "web_[\\w]*";
    public static final String WEB_CALL_PREFIX = "web_";
    public static final String PRIVATE_NUMBER_PREFIX = "private";

    // The 2nd part of the regex is used to find the pause(,) wait(;).
    private static final String NUMERIC_REGULAR_EXPRESSION = "^[+]?\\d+([,;]+[\\d/*/#]*)*$";
    private static final String PHONE_NUMBER_DIGITS = "[\\d/*/#,;+]*";

    /**
     * Private constructor to prevent instantiation
     */
    private PhoneUtils() {
        super();
    }

    /**
     * Allows one optional leading '+', digits, then any number of pause/wait groups, e.g.
     * "+123,,4#;5".
     */
    public static boolean isNumeric(String str) {
        return str.matches(NUMERIC_REGULAR_EXPRESSION);
    }

    public static boolean isPhoneNumber(String str) {
        return isNumeric(PhoneUtils.stripSeparators(str));
    }

    public static boolean isForSearchPhoneNumber(String str) {
        // Also true for an empty string, and throws for null because stripSeparators passes null
        // through.
        return stripSeparators(str).matches(PHONE_NUMBER_DIGITS);
    }

    public static String stripSeparators(String phoneNumber) {
        if (phoneNumber == null) {
            return phoneNumber;
        }
        return (phoneNumber
                .replace("-", "")
                .replace("(", "")
                .replace(")", "")
                .replace(" ", ""));
    }

    // Pause: used in script, wait for a number of seconds. E.g. "86638,555,123" will wait
    // 4 seconds(2 command) after 86638 is pressed, then tab 555,123. This can be used to access
    // the answering machine which requires an input after hearing some talking.
    // Wait: used in script, wait until user presses "ok" button. E.g. "86639;555,123" will wait
    // after 86639 is pressed, then user presses OK to continue and send digits 555,123.
    private static final Pattern PHONE_HAS_PAUSE_OR_WAIT = Pattern.compile(
            "([+]?\\d+)([,;]+[\\d/*/#]*)+");

    private static final Pattern PATTERN_PAUSE_OR_WAIT = Pattern.compile(
            ("[,;]+[\\d/*/#]*"));

    private static final Pattern COMMAND_PAUSE_OR_WAIT = Pattern.compile(
            ("([,;]+)([\\d/*/#]*)"));

    /**
     * Parse a dialString with pause or wait.
     *
     * @param dialString the string to parse
     * @return parsed PauseWait
     */
    public static PauseWait parsePauseWait(String dialString) {
        if (TextUtils.isEmpty(dialString)) {
            return null;
        }
        final Matcher nonPauseWaitMatcher = PHONE_HAS_PAUSE_OR_WAIT.matcher(dialString);
        // Requires at least one pause or wait group; a plain number gives null.
        if (nonPauseWaitMatcher.matches()) {
            return new PauseWait(dialString);
        }
        return null;
    }

    public static String stripPhoneScheme(String phoneNumber) {
        if (phoneNumber == null) {
            return phoneNumber;
        }
        return (phoneNumber
                .replace("tel:", "")
                .replace("tel:", ""));
    }

    public static class PauseWait {
        public String dialString;
        public String phoneNumber;

        public List<String> listPauseWait = new ArrayList<>();

        public PauseWait(String number) {
            dialString = number;
            parsePauseWait();
        }

        /**
         * Splits the dialString into the leading phone number and the list of
         * pause/wait commands that follow it.
         *
         * @return parsed list of string.
         */
        public List<String> parsePauseWait() {
            listPauseWait.clear();

            Matcher numMatcher = PHONE_HAS_PAUSE_OR_WAIT.matcher(dialString);

            if (numMatcher.matches()) {
                // group(1) is the number before the first ',' or ';'; the library regex takes
                // digits greedily, then backtracks to the first separator.
                phoneNumber = numMatcher.group(1);
                final Matcher pauseWaitMatcher = PATTERN_PAUSE_OR_WAIT.matcher(dialString);

                // Each match is one separator run with the digits after it, e.g. "123,,45;6" gives
                // ",,45" and ";6".
                while (pauseWaitMatcher.find()) {
                    listPauseWait.add(pauseWaitMatcher.group(0));
                }
            }

            return listPauseWait;
        }

        /**
         * Get the corresponding command for pause or wait
         *
         * @return the command
         */
        public Cmd getCmd() {
            // Consumes commands in order, removing each one it returns; null once the list is
            // empty.
            String cmd;
            if (listPauseWait.size() > 0) {
                cmd = listPauseWait.get(0);
                listPauseWait.remove(0);
                return new Cmd(cmd);
            }
            return null;
        }

        // Pause and wait command, associated with how many seconds of pause or whether there is wait.
        public static class Cmd {
            public int mTimeSec;
            public boolean hasToWait;
            public String dtmfString;
            public String mCallId;

            public Cmd(String cmd) {
                final Matcher nonPauseWaitMatcher = COMMAND_PAUSE_OR_WAIT.matcher(cmd);
                if (nonPauseWaitMatcher.matches()) {
                    String commandStr = nonPauseWaitMatcher.group(1);
                    // Only a ';' at the end of the separator run means wait, so ";," is a 2-second
                    // pause with no wait.
                    if (commandStr.charAt(commandStr.length() - 1) == ';') {
                        hasToWait = true;
                    }
                    // Each pause adds two seconds.
                    for (int i = 0; i < commandStr.length(); i++) {
                        if (commandStr.charAt(i) == ',') {
                            mTimeSec += 2;
                        }
                    }
                    dtmfString = nonPauseWaitMatcher.group(2);
                    D2Log.d(TAG,"command:"+nonPauseWaitMatcher.group(1) + " dtmfString:"+dtmfString);
                }
            }
        }
    }

    private static final String TAG = PhoneUtils.class.getSimpleName();
}

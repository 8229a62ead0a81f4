/*
 * Static helpers that convert between epoch milliseconds, Date objects and text, and format
 * timestamps and call durations for display. RFC 3339 conversion goes through
 * android.text.format.Time in UTC. The other parsing and formatting builds a new SimpleDateFormat
 * on each call, using the device's default zone and locale. formatDate chooses a relative or
 * absolute form by comparing calendar fields with the current time.
 */
package com.talvono.shared.utils;

import android.content.Context;
import android.text.format.DateUtils;
import android.text.format.Time;

import com.talvono.shared.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public final class DateConvertUtils {
    private DateConvertUtils() {}

    /**
     * Z writes the zone offset as a sign and four digits, such as +0000 in UTC.
     */
    public static final String EVOX_SERVER_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
    private static TimeZone utc = TimeZone.getTimeZone("UTC");

    // Encode date in UTC time zone to RFC 3339 string
    public static String encodeDate(long date) {
        Time time = new Time(utc.getID());

        time.set(date);
        // Passing false writes both date and time rather than a date-only value.
        return time.format3339(false);
    }

    // Decode date from RFC 3339 string in UTC time zone
    public static long decodeDate(String date) {
        Time time = new Time(utc.getID());
        // parse3339 throws TimeFormatException on malformed input.
        time.parse3339(date);
        return time.toMillis(false);
    }

    public static String getCurrentDate() {
        // create a string representation of the date
        SimpleDateFormat sdf = new SimpleDateFormat(EVOX_SERVER_DATE_FORMAT);
        // Uses the default time zone, so the offset in the string is the device's own.
        Date now = new Date();
        return sdf.format(now);
    }

    public static String getCurrentMonth() {
        Calendar now = Calendar.getInstance();
        int month = now.get(Calendar.MONTH); // Note: zero based!
        // Adds 1 to the zero-based month, so January gives "1".
        return String.valueOf(month + 1);
    }

    public static String getCurrentYear() {
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        return String.valueOf(year);
    }

    public static Date convertStringToDate(String dateString, String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        Date date;
        try {
            // Returns null when the text does not match the format, so callers must check.
            date = sdf.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
            date = null;
        }
        return date;
    }

    public static String convertDateToString(Date date, String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(date);
    }

    public static Date substractOneDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Moves back one calendar day and keeps the wall-clock time, rolling over month and year
        // as needed, so the 1st becomes the previous month's last day.
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        return calendar.getTime();
    }

    public static long convertStringDatetoLong(String stringDate, String inputPattern) {
        SimpleDateFormat format = new SimpleDateFormat(inputPattern);
        long milliseconds = 0;
        try {
            Date date = format.parse(stringDate);
            milliseconds = date.getTime();
        } catch (ParseException e) {
            // error
            e.printStackTrace();
        }
        // Returns 0 when the string does not match the pattern.
        return milliseconds;
    }

    public static String formatDate(Context currentContext, long time) {
        Calendar inputCal = Calendar.getInstance();
        inputCal.setTimeInMillis(time);
        String inputDate;
        Calendar currentCal = Calendar.getInstance();
        int flag = DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_CAP_AMPM
                | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME;

        // A different year shows the date with the year and the time. A different month in the
        // same year shows the date and time.
        if (currentCal.get(Calendar.YEAR) != inputCal.get(Calendar.YEAR)) {
            flag |= DateUtils.FORMAT_SHOW_YEAR;
            inputDate = DateUtils.formatDateTime(currentContext, time, flag);
        } else if (currentCal.get(Calendar.MONTH) != inputCal.get(Calendar.MONTH)) {
            inputDate = DateUtils.formatDateTime(currentContext, time, flag);
        } else {
            int today = currentCal.get(Calendar.DAY_OF_MONTH);
            int inputDay = inputCal.get(Calendar.DAY_OF_MONTH);
            // Day numbers are compared only after the year and month have matched. The same day
            // gets the today label plus the time. A day number one lower gets the yesterday label
            // plus the time. Any other day shows the date and time.
            if (today == inputDay) {
                // SHOW TIME
                inputDate = currentContext.getResources().getString(R.string.call_history_today_text) + " " + DateUtils.formatDateTime(currentContext, time, DateUtils.FORMAT_SHOW_TIME);
            } else if (today - inputDay == 1) {
                // SHOW "YESTERDAY" + TIME
                inputDate = currentContext.getResources().getString(R.string.call_history_yesterday_text) + " " + DateUtils.formatDateTime(currentContext, time, DateUtils.FORMAT_SHOW_TIME);
            } else {
                // Date
                inputDate = DateUtils.formatDateTime(currentContext, time, flag);
            }
        }

        return inputDate;
    }

    /**
     * The duration is in seconds. 3725 gives one hour, and the remaining 125 give two minutes and
     * 5 seconds, so "01:02:05". 75 gives "01:15". Hours appear only when there is at least one.
     */
    public static String formatDuration(long duration) {
        String formatter = "";
        int hour;
        int minute;
        int second;
        if (duration >= (60 * 60)) {
            // The cast applies to duration before the division.
            hour = (int) duration / (60 * 60);
            duration -= (hour * 60 * 60);
        }
        else {
            hour = 0;
        }

        if (duration >= 60) {
            minute = (int) duration / 60;
            duration -= (minute * 60);
        }
        else {
            minute = 0;
        }

        second = (int) duration;

        if (hour > 0) {
            formatter = String.format("%02d:%02d:%02d", hour, minute, second);
        } else {
            formatter = String.format("%02d:%02d", minute, second);
        }

        return formatter;
    }

    public static long getCurrentUtcLongTime(){
        Calendar calendar = new GregorianCalendar();
        TimeZone timeZone = TimeZone.getTimeZone("UTC");
        calendar.setTimeZone(timeZone);
        // Date.getTime is epoch milliseconds and does not depend on the calendar's time zone, so
        // the string round trip returns that same number.
        String now = calendar.getTime().getTime() + "";
        return Long.valueOf(now);
    }
}

/*
 * Converts timestamps and millisecond differences into whole days, seconds or minutes, and into
 * localized relative phrases. Each difference subtracts the second argument from the first. The
 * since methods pass the current clock first, so past times give positive values. Phrases come
 * from resources fetched through the application instance.
 */
package com.pellefen.util;

import com.pellefen.BlinkApplication;
import com.pellefen.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.UUID;

public class DateUtils {
    
    public static final int SHORT_FORMAT = 0;
    public static final int LONG_FORMAT = 1;

    /*
     * Returns the timestamp of a Time-based UUID. It is in milliseconds since
     * the unix epoch. (Unlike UUID, it is not in tenths of microseconds)
     */
    public static long timeStampFromUUID(UUID uuid) {
        // UUID time counts 100-nanosecond steps from the Gregorian start. Dividing by 10000 turns
        // it into milliseconds, which are added to that start's epoch time, a negative number.
        // clear also zeroes milliseconds, and month 9 is October because Calendar months start at
        // 0. UUID.timestamp throws for UUIDs that are not time-based.
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.clear();
        c.set(1582, 9, 15, 0, 0, 0); // 15 october 1582
        final long cutoverTime = c.getTime().getTime();
        return cutoverTime + (uuid.timestamp() / 10000);
    }

    public static int diffDays(long date1, long date2) {
        // Only the day part is returned, so the result is whole days truncated toward zero: 90000
        // seconds become 1500 minutes, then 25 hours, then 1 day.
        long diffInSeconds = diffSeconds(date1, date2);

        long diff[] = new long[] { 0, 0, 0, 0 };
        /* sec */
        diff[3] = (diffInSeconds >= 60 ? diffInSeconds % 60 : diffInSeconds);
        /* min */
        diff[2] = (diffInSeconds = (diffInSeconds / 60)) >= 60 ? diffInSeconds % 60
                : diffInSeconds;
        /* hours */
        diff[1] = (diffInSeconds = (diffInSeconds / 60)) >= 24 ? diffInSeconds % 24
                : diffInSeconds;
        /* days */
        diff[0] = (diffInSeconds = (diffInSeconds / 24));
        return (int) diff[0];
    }

    public static int daysSince(long since) {
        return diffDays(System.currentTimeMillis(), since);
    }

    public static int diffMilliSeconds(long date1, long date2) {
        // The int cast wraps for differences beyond 2147483647 ms, about 24.8 days.
        return (int) (date1 - date2);
    }

    public static long diffSeconds(long date1, long date2) {
        return ((date1 - date2) / 1000);
    }

    public static long secondsSince(long since) {
        return diffSeconds(System.currentTimeMillis(), since);
    }

    public static double diffMinutes(long since) {
        return (diffSeconds(System.currentTimeMillis(), since) / 60.0);
    }

    public static String timeSinceConv(long since) {
        long second = secondsSince(since);
        long minute = second / 60;
        long hour = minute / 60;
        long day = hour / 24;
        long month = day / 30;
        long year = day / 365;

        String since1;
        // Under an hour gives just now for 0 minutes, else a minute count. Under a day gives
        // hours, 24 to 47 hours gives yesterday, and older times give the date of since as
        // MM/dd/yyyy.
        if (minute < 60) {
            since1 = minute == 0 ? getString(R.string.just_now)
                    : getQuantityString(R.plurals.minutes, (int) minute);
        } else if (minute < 60 * 24) {
            since1 = getQuantityString(R.plurals.hours, (int) hour);
        } else if (day == 1) {
            since1 = getString(R.string.yesterday);
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
            Date dt = new Date();
            dt.setTime(since);
            since1 = sdf.format(dt);

        }
        return since1;
    }

    public static String getDayOfMonthSuffix(final int n) {
        // Out-of-range input returns an error text instead of throwing, so callers get a string
        // either way.
        if (n < 1 || n > 31) {
            return "illegal day of month: " + n;
        }
        // 11, 12 and 13 take th before the last-digit rule, so 12 gives th while 22 gives nd.
        if (n >= 11 && n <= 13) {
            return "th";
        }
        switch (n % 10) {
            case 1:
                return "st";
            case 2:
                return "nd";
            case 3:
                return "rd";
            default:
                return "th";
        }
    }

    public static String timeSince(long since) {
        long second = secondsSince(since);
        long minute = second / 60;
        long hour = minute / 60;
        long day = hour / 24;
        long month = day / 30;
        long year = day / 365;

        String since1;
        if (minute < 60) {
            since1 = minute == 0 ? getString(R.string.just_now)
                    : getQuantityString(R.plurals.minutes, (int) minute);
        } else if (minute < 60 * 24) {
            since1 = getQuantityString(R.plurals.hours, (int) hour);
        } else if (day > 365) {
            since1 = getQuantityString(R.plurals.years, (int) year);
        } else if (day > 30) {
            since1 = getQuantityString(R.plurals.months, (int) month);
        } else if (day == 1) {
            since1 = getString(R.string.yesterday);
        } else {
            since1 = getQuantityString(R.plurals.days, (int) day);
        }
        return since1;
    }

    private static String getString(int resId) {
        return BlinkApplication.app().getString(resId);
    }

    private static String getQuantityString(int resId, int quantity) {
        // The count both picks the plural form and fills the format placeholder.
        return BlinkApplication.app().getResources().getQuantityString(resId, quantity, quantity);
    }

    private static String shortDateFormat(int val, int res, int resId) {
        // Values below one unit become 1; otherwise integer division applies, so val 90 with res
        // 60 gives 1.
        int day = val < res ? 1 : Math.round(val / res);
        return String.format(getString(R.string.date_short_format), day,
                getString(resId));
    }

    private static String longDateFormat(int val, int res, int resId) {
        // Adds 1 after integer division, so val 90 with res 60 gives 2.
        String day = String.valueOf(Math.round(val / res) + 1);
        return getQuantityString(resId, Integer.parseInt(day));
    }
}

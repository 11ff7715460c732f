/*
 * Static helpers that turn millisecond values into display text and normalize calendar dates.
 * Durations are formatted by SimpleDateFormat pinned to GMT, and calendar dates by Android's
 * DateUtils.formatDateTime with different flag sets. Elapsed time becomes a localized "ago" phrase
 * whose plural form is picked by plurals through pluralForm. The calendar helpers work in the
 * default time zone through Calendar.getInstance, and removeTime(Calendar) is the shared step
 * under both other removeTime overloads.
 */
package com.torlaria.gymup.common.utils;

import static android.text.format.DateUtils.FORMAT_ABBREV_MONTH;
import static android.text.format.DateUtils.FORMAT_ABBREV_WEEKDAY;
import static android.text.format.DateUtils.FORMAT_NUMERIC_DATE;
import static android.text.format.DateUtils.FORMAT_SHOW_DATE;
import static android.text.format.DateUtils.FORMAT_SHOW_TIME;
import static android.text.format.DateUtils.FORMAT_SHOW_WEEKDAY;
import static android.text.format.DateUtils.FORMAT_SHOW_YEAR;

import android.content.Context;

import com.torlaria.gymup.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class DateUtils {
    public static String getFormattedTimeByMillis(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        // Pinning the zone to GMT makes the millis read as a duration counted from the epoch, so
        // 3,725,000 ms prints as "01:02:05" on any device.
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(new Date(millis));
    }

    /*
     * Например, если меньше 1 часа -> формат "mm:ss", если 1 час и больше -> формат "HH:mm:ss"
     */
    public static String getSmartFormattedTimeByMillis(long millis) {
        // Below one hour the hours field is dropped: 90,000 ms gives "01:30", while 3,600,000 ms
        // gives "01:00:00".
        SimpleDateFormat format = new SimpleDateFormat(millis < android.text.format.DateUtils.HOUR_IN_MILLIS ? "mm:ss" : "HH:mm:ss", Locale.getDefault());
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(new Date(millis));
    }

    public static String getSmartFormattedTime(long seconds) {
        // Seconds are converted to millis first, so 75 gives "01:15".
        return getSmartFormattedTimeByMillis(TimeUnit.SECONDS.toMillis(seconds));
    }

    public static String getMyTime(Context context, long timeMs) {
        // The platform formats the time of day using the device's locale, 12/24-hour setting and
        // time zone.
        return android.text.format.DateUtils.formatDateTime(context, timeMs, android.text.format.DateUtils.FORMAT_SHOW_TIME);
    }

    public static String getMyDate1(Context context, long timeMs) {
        // Numeric date with year but no weekday or time; the later variants add an abbreviated
        // weekday, an abbreviated month name or the time to these same base flags.
        return android.text.format.DateUtils.formatDateTime(context, timeMs,
                FORMAT_NUMERIC_DATE | FORMAT_SHOW_DATE | FORMAT_SHOW_YEAR);
    }

    public static String getMyDate2(Context context, long timeMs) {
        return android.text.format.DateUtils.formatDateTime(context, timeMs,
                    FORMAT_SHOW_WEEKDAY| FORMAT_ABBREV_WEEKDAY| FORMAT_NUMERIC_DATE | FORMAT_SHOW_DATE | FORMAT_SHOW_YEAR);
    }

    public static String getMyDate3(Context context, long timeMs) {
        return android.text.format.DateUtils.formatDateTime(context, timeMs,
                FORMAT_SHOW_WEEKDAY| FORMAT_ABBREV_WEEKDAY| FORMAT_ABBREV_MONTH | FORMAT_SHOW_DATE | FORMAT_SHOW_YEAR);
    }

    public static String getMyDateTime1(Context context, long timeMs) {
        return android.text.format.DateUtils.formatDateTime(context, timeMs,
                FORMAT_NUMERIC_DATE | FORMAT_SHOW_DATE | FORMAT_SHOW_YEAR | FORMAT_SHOW_TIME);
    }

    public static String getMyDateTime2(Context context, long timeMs) {
        return android.text.format.DateUtils.formatDateTime(context, timeMs,
                FORMAT_SHOW_WEEKDAY| FORMAT_ABBREV_WEEKDAY| FORMAT_ABBREV_MONTH | FORMAT_SHOW_DATE | FORMAT_SHOW_YEAR | FORMAT_SHOW_TIME);
    }

    /**
     * Возвращает разницу между выбранной и текущей датой в формате "12 часов назад"
     * @param timeMs выбранное время в мс
     */
    public static String getTimeDiffAsText(Context context, long timeMs) {
        long diff = System.currentTimeMillis() - timeMs;

        if (diff < 0) // если дата из будущего, то возвратим обычную дату
            return getMyDate1(context, timeMs);

        // Each unit is cut by integer division and the units are checked from largest down, so the
        // first non-zero one wins. For example, 40 days gives weeks 5, months 1, years 0 and
        // returns the singular month text, while 10 days gives weeks 1 and the singular week text.
        // Months count as 31 days and years as 365, and anything under a full minute falls through
        // to the just-now text.
        int minutes = (int) (diff / 1000 / 60);
        int hours = minutes / 60;
        int days = hours / 24;
        int weeks = days / 7;
        int months = days / 31;
        int years = days / 365;

        // A count of exactly 1 uses a dedicated singular string; larger counts pick a plural
        // pattern and substitute the number into it.
        if (years == 1) {
            return context.getString(R.string.time_yearSingular_msg);
        } else if (years>1) {
            return String.format(pluralForm(context, years, R.array.yearPlural), years);
        } else if (months == 1) {
            return context.getString(R.string.time_monthSingular_msg);
        } else if (months>1) {
            return String.format(pluralForm(context, months, R.array.monthPlural), months);
        } else if (weeks == 1) {
            return context.getString(R.string.time_weekSingular_msg);
        } else if (weeks>1) {
            return String.format(pluralForm(context, weeks, R.array.weekPlural), weeks);
        } else if (days == 1) {
            return context.getString(R.string.time_daySingular_msg);
        } else if (days>1) {
            return String.format(pluralForm(context, days, R.array.dayPlural), days);
        } else if (hours == 1) {
            return context.getString(R.string.time_hourSingular_msg);
        } else if (hours>1) {
            return String.format(pluralForm(context, hours, R.array.hourPlural), hours);
        } else if (minutes == 1) {
            return context.getString(R.string.time_minuteSingular_msg);
        } else if (minutes>1) {
            return String.format(pluralForm(context, minutes, R.array.minutePlural), minutes);
        } else
            return String.format(context.getString(R.string.time_justNow_msg));
    }

    /**
     * Maps a count to index 0, 1 or 2. The result is 0 when the last digit is 1 except in 11, 1
     * when it is 2 to 4 except in 12 to 14, and 2 otherwise, including 0 and 11 to 19. So 21 gives
     * 0, 23 gives 1, and 112 and 25 give 2; negative counts use their absolute value.
     */
    private static int plurals(int n){
        if(n == 0)
            return 2;
        n=Math.abs(n) % 100;
        int n1 = n % 10;
        if(n > 10 && n < 20)
            return 2;
        if(n1 > 1 && n1 < 5)
            return 1;
        if(n1 == 1)
            return 0;

        return 2;
    }

    /**
     * @param resId R.array. in res
     */
    public static String pluralForm(Context context, int count, int resId){
        // The array's order must match the indexes from plurals; when the array is shorter than
        // the index, the first entry is used, so a two-item array with count 5 (index 2) returns
        // variants[0].
        String[] variants = context.getResources().getStringArray(resId);
        if (variants.length == 0)
            return null;
        int len = variants.length;
        int pluralIndex = plurals(count);
        if(pluralIndex >= len)
            return variants[0];
        else
            return variants[pluralIndex];
    }

    // ---------------------- FOR CALENDAR ------------------------------

    public static boolean isToday(Calendar calendar) {
        // Compared in the default time zone, so the same instant can count as today on one device
        // and not on another.
        Calendar today = Calendar.getInstance();

        return today.get(Calendar.DAY_OF_YEAR) == calendar.get(Calendar.DAY_OF_YEAR) &&
                today.get(Calendar.MONTH) == calendar.get(Calendar.MONTH) &&
                today.get(Calendar.YEAR) == calendar.get(Calendar.YEAR);
    }

    public static boolean isToday2(long timeMs) {
        // Same test as isToday, but the compared day comes from raw millis.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMs);
        Calendar today = Calendar.getInstance();

        return today.get(Calendar.DAY_OF_YEAR) == calendar.get(Calendar.DAY_OF_YEAR) &&
                today.get(Calendar.MONTH) == calendar.get(Calendar.MONTH) &&
                today.get(Calendar.YEAR) == calendar.get(Calendar.YEAR);
    }

    /**
     * Mutates the given Calendar to midnight of its own day in its own zone; the overloads below
     * build a default-zone Calendar and call this.
     */
    public static void removeTime(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    public static long getDateWithCurrentTime(Date date) {
        // The given date supplies the year and day of year, while the second Calendar keeps now's
        // hour, minute, second and millisecond, so the result is that date at the current clock
        // time.
        Calendar calendar_ = Calendar.getInstance();
        calendar_.setTime(date);

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, calendar_.get(Calendar.YEAR));
        calendar.set(Calendar.MONTH, calendar_.get(Calendar.MONTH));
        calendar.set(Calendar.DAY_OF_YEAR, calendar_.get(Calendar.DAY_OF_YEAR));

        return calendar.getTimeInMillis();
    }

    /**
     * @return time in milliseconds, not including time (hours, minutes, and seconds)
     */
    public static long removeTime(long timeMs) {
        // Returns midnight of timeMs's day in the default time zone.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMs);
        removeTime(calendar);
        return calendar.getTimeInMillis();
    }

    /**
     * @return date, without time (hours, minutes, and seconds)
     */
    public static Date removeTime(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        removeTime(calendar);
        return calendar.getTime();
    }

    /**
     * @return true -  if two dates represent the same calendar day.
     */
    public static boolean isSameDay(long timeMs1, long timeMs2){
        // Day of year plus year identify one calendar day; both instants are read in the default
        // zone.
        Calendar cal1 = Calendar.getInstance();
        Calendar cal2 = Calendar.getInstance();
        cal1.setTimeInMillis(timeMs1);
        cal2.setTimeInMillis(timeMs2);
        return cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR) &&
                cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR);
    }

    /**
     *
     * @param timeMs Selected time
     * @param currentTimeMs now
     * @return "Yesterday", "today" or "x days ago"
     */
    public static String getDaysAgoDescription(Context context, long timeMs, long currentTimeMs){
        // Moves the selected time to 23:59:59 of its own day, leaving milliseconds as they were,
        // then subtracts currentTimeMs and divides by one day in float. The cast to int truncates
        // toward zero. A result of 1 or 0 maps to a fixed text, and any other count fills the
        // days-ago pattern.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMs);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        long diff = calendar.getTimeInMillis() - currentTimeMs;
        int days = (int) (diff/(1000f * 60 * 60 * 24));
        switch (days){
            case 1:
                return context.getString(R.string.time_yesterday_msg);
            case 0:
                return context.getString(R.string.time_today_msg);
            default:
                return String.format(context.getString(R.string.time_daysAgo_msg),
                        String.valueOf(days));
        }
    }

    public static float getHours(long ms) {
        // Float division keeps the fraction: 5,400,000 ms gives 1.5.
        return (ms / 1000f / 60 / 60);
    }
}

/*
 * Holds the date range and grouping choice for the body-parameter list and persists them in
 * preferences. initByPref and saveAllToPref use the same four keys. The date type is null for no
 * range, "custom" for the stored start and end times, or a preset code. getResultStartTime and
 * getResultEndTime turn a preset into times relative to the current moment. getFilterName formats
 * the resulting bounds, and as a Combinable the filter is list item type 0.
 */
package com.torlaria.gymup.bparam.model;

import android.content.Context;

import com.torlaria.gymup.common.model.PrefManager;
import com.torlaria.gymup.common.ui.base.list_common.Combinable;
import com.torlaria.gymup.common.utils.DateUtils;

import java.util.Calendar;

/**
 * Телесный параметр: фильтр записей
 */
public class BParamsFilter implements Combinable {
    // region Constants
    public static final String GROUP_TYPE_DATE = "byDate";
    /**
     * Allowed values for groupBy; date grouping is the default.
     */
    public static final String GROUP_TYPE_PARAM = "byParam";
    public static final String GROUP_TYPE_NONE = "none";
    /**
     * Preset range codes stored under the "bParamsFilterDateType" preference; the value "custom"
     * is handled separately.
     */
    private static final String DATES_TYPE_7_DAYS = "last7d";
    private static final String DATES_TYPE_30_DAYS = "last30d";
    private static final String DATES_TYPE_90_DAYS = "last90d";
    private static final String DATES_TYPE_THIS_MONTH = "thisM";
    private static final String DATES_TYPE_THIS_YEAR = "thisY";
    private static final String DATES_TYPE_LAST_MONTH = "lastM";
    private static final String DATES_TYPE_LAST_YEAR = "lastY";
    // endregion

    // region Fields
    private String mDatesType;
    /**
     * Read only when the dates type is "custom"; -1 means that bound is not set.
     */
    private long mCustomStartTime = -1L; // custom time to filter (in ms). Applicable for "custom" dates type
    private long mCustomEndTime = -1L; // custom time to filter (in ms). Applicable for "custom" dates type
    public String groupBy = GROUP_TYPE_DATE;
    // endregion

    // region Public methods

    public void initByPref() {
        // Absent preferences give a null type and -1 bounds, meaning no date restriction.
        mDatesType = PrefManager.get().getString("bParamsFilterDateType", null);
        mCustomStartTime = PrefManager.get().getLong("bParamsFilterDateStart", -1L);
        mCustomEndTime = PrefManager.get().getLong("bParamsFilterDateEnd", -1L);
        groupBy = PrefManager.get().getString("groupParamsBy", GROUP_TYPE_DATE);
    }

    public void saveAllToPref() {
        // Keys must stay identical to those read in initByPref.
        PrefManager.get().save("bParamsFilterDateType", mDatesType);
        PrefManager.get().save("bParamsFilterDateStart", mCustomStartTime);
        PrefManager.get().save("bParamsFilterDateEnd", mCustomEndTime);
        PrefManager.get().save("groupParamsBy", groupBy);
    }

    /**
     * Returns result start time (in ms) for current filter, or -1 if it is not specified.
     */
    public long getResultStartTime() {
        if (mDatesType == null) {
            return -1L;
        }
        // Custom ranges return the stored start as is, which may be -1.
        if (mDatesType.equals("custom")) {
            return mCustomStartTime;
        }
        Calendar calendar = Calendar.getInstance();
        // Starts from today at 00:00:00 before the preset adjusts the day.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        // Given 15 March: last7d gives 8 March, thisM gives 1 March, thisY gives 1 January, lastM
        // gives 1 February and lastY gives 1 January of the previous year. An unrecognised code
        // stays at today's midnight.
        switch (mDatesType) {
            case DATES_TYPE_7_DAYS:
                calendar.add(Calendar.DAY_OF_YEAR, -7);
                break;
            case DATES_TYPE_30_DAYS:
                calendar.add(Calendar.DAY_OF_YEAR, -30);
                break;
            case DATES_TYPE_90_DAYS:
                calendar.add(Calendar.DAY_OF_YEAR, -90);
                break;
            case DATES_TYPE_THIS_MONTH:
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                break;
            case DATES_TYPE_THIS_YEAR:
                calendar.set(Calendar.DAY_OF_YEAR, 1);
                break;
            case DATES_TYPE_LAST_MONTH:
                // The month is shifted before the day is set to 1, so 15 March becomes 1 February.
                calendar.add(Calendar.MONTH, -1);
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                break;
            case DATES_TYPE_LAST_YEAR:
                calendar.add(Calendar.YEAR, -1);
                calendar.set(Calendar.DAY_OF_YEAR, 1);
                break;
        }
        return calendar.getTimeInMillis();
    }

    /**
     * Returns result end time (in ms) for current filter, or -1 if it is not specified.
     */
    public long getResultEndTime() {
        if (mDatesType == null) {
            return -1L;
        }
        if (mDatesType.equals("custom")) {
            return mCustomEndTime;
        }
        Calendar calendar = Calendar.getInstance();
        // Every preset except last month and last year ends at 23:59:59 today.
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        switch (mDatesType) {
            case DATES_TYPE_LAST_MONTH:
                calendar.add(Calendar.MONTH, -1);
                // The maximum is taken after the month shift, so from 15 March the end is 28 or 29
                // February depending on the year.
                calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
                break;
            case DATES_TYPE_LAST_YEAR:
                calendar.add(Calendar.YEAR, -1);
                // After the year shift this is 31 December, day 365 or 366 of that year.
                calendar.set(Calendar.DAY_OF_YEAR, calendar.getActualMaximum(Calendar.DAY_OF_YEAR));
                break;
        }
        return calendar.getTimeInMillis();
    }

    /**
     * Setters change only memory; saveAllToPref must be called to persist them.
     */
    public void setDatesType(String datesType) {
        mDatesType = datesType;
    }

    public void setCustomStartTime(long time) {
        mCustomStartTime = time;
    }

    public void setCustomEndTime(long time) {
        mCustomEndTime = time;
    }

    public String getDatesType() {
        return mDatesType;
    }

    public long getCustomStartTime() {
        return mCustomStartTime;
    }

    public long getCustomEndTime() {
        return mCustomEndTime;
    }

    /**
     * Returns name of current filter, or null if no dates are specified.
     */
    public String getFilterName(Context context) {
        long startTime = getResultStartTime();
        long endTime = getResultEndTime();
        // Any preset yields two positive bounds and the range form. The one-sided forms arise only
        // for "custom" with one bound left at -1, and null type gives null.
        if (startTime > 0 && endTime > 0) {
            return String.format("%s-%s", DateUtils.getMyDate1(context, startTime), DateUtils.getMyDate1(context, endTime));
        } else if (startTime > 0) {
            return String.format("< %s", DateUtils.getMyDate1(context, startTime));
        } else if (endTime > 0) {
            return String.format("> %s", DateUtils.getMyDate1(context, endTime));
        } else {
            return null;
        }
    }

    // endregion

    // region Implements Combinable

    @Override
    public int getItemType() {
        // Item type 0 marks the filter entry among the list's Combinable items.
        return 0;
    }

    // endregion
}

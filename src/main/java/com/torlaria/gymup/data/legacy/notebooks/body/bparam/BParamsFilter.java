/*
 * Holds the measurement list's date-range choice and grouping mode, and saves and restores both
 * through PrefManager. mDatesType chooses no limit (null), a user-given range ("custom"), or a
 * preset that is computed from the current clock each time a bound is requested.
 * getResultStartTime and getResultEndTime return millisecond bounds, or -1 for none;
 * BParamManager.getBParamsSmart and getFilterName use them. The preset keys are private, so a
 * preset can be chosen only by passing its string value to setDatesType.
 */
package com.torlaria.gymup.data.legacy.notebooks.body.bparam;

import android.content.Context;

import com.torlaria.gymup.common.utils.DateUtils;
import com.torlaria.gymup.common.model.PrefManager;
import com.torlaria.gymup.presentation.base.list_common.Combinable;

import java.util.Calendar;

public class BParamsFilter implements Combinable {
    private static final String DATES_TYPE_LAST_YEAR = "lastY";
    private static final String DATES_TYPE_LAST_MONTH = "lastM";
    private static final String DATES_TYPE_THIS_YEAR = "thisY";
    private static final String DATES_TYPE_THIS_MONTH = "thisM";
    private static final String DATES_TYPE_7_DAYS = "last7d";
    private static final String DATES_TYPE_30_DAYS = "last30d";
    private static final String DATES_TYPE_90_DAYS = "last90d";

    public static final String GROUP_TYPE_NONE = "none";
    public static final String GROUP_TYPE_DATE = "byDate";
    public static final String GROUP_TYPE_PARAM = "byParam";

    private String mDatesType;
    private long mCustomStartTime = -1;
    private long mCustomEndTime = -1;
    public String groupBy = GROUP_TYPE_DATE;

    public BParamsFilter() {
    }

    /**
     * Reads the same four keys that saveAllToPref writes, with defaults null, -1, -1 and
     * GROUP_TYPE_DATE, so a save followed by a load restores the same state.
     */
    public void initByPref() {
        mDatesType = PrefManager.get().getString("bParamsFilterDateType", null);
        mCustomStartTime = PrefManager.get().getLong("bParamsFilterDateStart", -1);
        mCustomEndTime = PrefManager.get().getLong("bParamsFilterDateEnd", -1);
        groupBy = PrefManager.get().getString("groupParamsBy", GROUP_TYPE_DATE);
    }

    public void saveAllToPref() {
        PrefManager.get().save("bParamsFilterDateType", mDatesType);
        PrefManager.get().save("bParamsFilterDateStart", mCustomStartTime);
        PrefManager.get().save("bParamsFilterDateEnd", mCustomEndTime);
        PrefManager.get().save("groupParamsBy", groupBy);
    }


    /**
     * Вернёт результирующую дату начала в мс или -1.
     */
    public long getResultStartTime() {
        long result;
        if (mDatesType == null) {
            return -1;
        } else if (mDatesType.equals("custom")) {
            result = mCustomStartTime;
        } else {
            // Presets start from today's 00:00:00, and milliseconds are not cleared. last7d then
            // goes back seven days to midnight, thisM moves to the 1st of this month, and lastM
            // first steps back a month and then moves to its 1st. An unknown type leaves today's
            // midnight.
            Calendar c = Calendar.getInstance();
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            switch (mDatesType) {
                case DATES_TYPE_LAST_YEAR:
                    c.add(Calendar.YEAR, -1);
                    c.set(Calendar.DAY_OF_YEAR, 1);
                    break;
                case DATES_TYPE_LAST_MONTH:
                    c.add(Calendar.MONTH, -1);
                    c.set(Calendar.DAY_OF_MONTH, 1);
                    break;
                case DATES_TYPE_THIS_YEAR:
                    c.set(Calendar.DAY_OF_YEAR, 1);
                    break;
                case DATES_TYPE_THIS_MONTH:
                    c.set(Calendar.DAY_OF_MONTH, 1);
                    break;
                case DATES_TYPE_7_DAYS:
                    c.add(Calendar.DATE, -7);
                    break;
                case DATES_TYPE_30_DAYS:
                    c.add(Calendar.DATE, -30);
                    break;
                case DATES_TYPE_90_DAYS:
                    c.add(Calendar.DATE, -90);
                    break;
            }
            result = c.getTimeInMillis();
        }
        return result;
    }

    /**
     * Вернёт результирующую дату окончания в мс или -1.
     */
    public long getResultEndTime() {
        long result;
        if (mDatesType == null) {
            result = -1;
        } else if (mDatesType.equals("custom")) {
            result = mCustomEndTime;
        } else {
            // Each preset ends at 23:59:59. lastY and lastM move to the last day of the previous
            // year or month; other presets end today. getActualMaximum is read after the shift, so
            // moving back into February of a non-leap year gives day 28.
            Calendar c = Calendar.getInstance();
            c.set(Calendar.HOUR_OF_DAY, 23);
            c.set(Calendar.MINUTE, 59);
            c.set(Calendar.SECOND, 59);
            switch (mDatesType) {
                case DATES_TYPE_LAST_YEAR:
                    c.add(Calendar.YEAR, -1);
                    c.set(Calendar.DAY_OF_YEAR, c.getActualMaximum(Calendar.DAY_OF_YEAR));
                    break;
                case DATES_TYPE_LAST_MONTH:
                    c.add(Calendar.MONTH, -1);
                    c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
                    break;
            }
            result = c.getTimeInMillis();
        }
        return result;
    }

    public void setDatesType(String datesType) {
        mDatesType = datesType;
    }

    public void setCustomStartTime(long customStartTime) {
        mCustomStartTime = customStartTime;
    }

    public void setCustomEndTime(long customEndTime) {
        mCustomEndTime = customEndTime;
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
     * название результирующего фильтра (день-день, < день или > день)
     */
    public String getFilterName(Context pContext) {
        // Both bounds positive give "start-end", only a start gives "< start", only an end gives
        // "> end", and no bounds give null.
        String result = null;
        long startDateTime = getResultStartTime();
        long endDateTime = getResultEndTime();
        if (startDateTime > 0 && endDateTime > 0) {
            result = String.format("%s-%s", DateUtils.getMyDate1(pContext, startDateTime), DateUtils.getMyDate1(pContext, endDateTime));
        } else if (startDateTime > 0) {
            result = String.format("< %s", DateUtils.getMyDate1(pContext, startDateTime));
        } else if (endDateTime > 0) {
            result = String.format("> %s", DateUtils.getMyDate1(pContext, endDateTime));
        }
        return result;
    }

    @Override
    public int getItemType() {
        return 0;
    }
}

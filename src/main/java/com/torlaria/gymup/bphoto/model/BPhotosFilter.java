/*
 * Holds the date range and grouping choices for the photo list; initByPref loads them and
 * saveAllToPref writes them back under fixed preference keys. The range is kept as a type string
 * plus two custom times. getResultStartTime and getResultEndTime turn it into millisecond bounds
 * from the current local Calendar, with -1 meaning no range. As a list item it has type 0, which
 * BPhotoAdapter shows through FilterHolder.
 */
package com.torlaria.gymup.bphoto.model;

import com.torlaria.gymup.common.model.PrefManager;
import com.torlaria.gymup.common.ui.base.list_common.Combinable;

import java.util.Calendar;

public class BPhotosFilter implements Combinable {
    private String mDatesType; // выбранный тип интервала дат
    /**
     * Read only when the dates type is "custom"; -1 means unset.
     */
    private long mCustomStartTime = -1, mCustomEndTime = -1;
    /**
     * One of the GROUP_TYPE_ values; both the constructor and initByPref fall back to
     * GROUP_TYPE_DATE.
     */
    public String groupBy;
    public long thBPoseId = -1;

    private static final String DATES_TYPE_LAST_YEAR = "lastY";
    private static final String DATES_TYPE_THIS_YEAR = "thisY";
    private static final String DATES_TYPE_LAST_MONTH = "lastM";
    private static final String DATES_TYPE_THIS_MONTH = "thisM";
    private static final String DATES_TYPE_90_DAYS = "last90d";
    private static final String DATES_TYPE_30_DAYS = "last30d";
    private static final String DATES_TYPE_7_DAYS = "last7d";


    public static final String GROUP_TYPE_NONE = "none";
    public static final String GROUP_TYPE_DATE = "byDate";
    public static final String GROUP_TYPE_POSE = "byPose";

    public BPhotosFilter() {
        this.groupBy = GROUP_TYPE_DATE;
    }

    /**
     * With no stored dates type this stays null, which makes both result times -1.
     */
    public void initByPref() {
        mDatesType = PrefManager.get().getString("bPhotosFilterDateType", null);
        mCustomStartTime = PrefManager.get().getLong("bPhotosFilterDateStart", -1);
        mCustomEndTime = PrefManager.get().getLong("bPhotosFilterDateEnd", -1);
        groupBy = PrefManager.get().getString("groupPhotosBy", GROUP_TYPE_DATE);
    }

    public void saveAllToPref() {
        PrefManager.get().save("bPhotosFilterDateType", mDatesType);
        PrefManager.get().save("bPhotosFilterDateStart", mCustomStartTime);
        PrefManager.get().save("bPhotosFilterDateEnd", mCustomEndTime);
        PrefManager.get().save("groupPhotosBy", groupBy);
    }

    public long getResultStartTime() {
        // A null type means no date limit.
        if (mDatesType == null) return -1;

        if (mDatesType.equals("custom")) {
            return mCustomStartTime;
        } else {
            // Presets start from today at 0:00:00 and step back. On 15 March, lastM gives 1
            // February, last7d gives 8 March and thisY gives 1 January. An unknown type skips the
            // switch and gives today at 0:00:00.
            Calendar calendar = Calendar.getInstance();
            // всегда устанавливаем время в 0:00:00
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);

            switch (mDatesType) {
                case DATES_TYPE_LAST_YEAR:
                    calendar.add(Calendar.YEAR, -1);
                    calendar.set(Calendar.DAY_OF_YEAR, 1);
                    break;
                case DATES_TYPE_THIS_YEAR:
                    calendar.set(Calendar.DAY_OF_YEAR, 1);
                    break;
                case DATES_TYPE_LAST_MONTH:
                    calendar.add(Calendar.MONTH, -1);
                    calendar.set(Calendar.DAY_OF_MONTH, 1);
                    break;
                case DATES_TYPE_THIS_MONTH:
                    calendar.set(Calendar.DAY_OF_MONTH, 1);
                    break;
                case DATES_TYPE_90_DAYS:
                    calendar.add(Calendar.DAY_OF_YEAR, -90);
                    break;
                case DATES_TYPE_30_DAYS:
                    calendar.add(Calendar.DAY_OF_YEAR, -30);
                    break;
                case DATES_TYPE_7_DAYS:
                    calendar.add(Calendar.DAY_OF_YEAR, -7);
                    break;
            }

            return calendar.getTimeInMillis();
        }
    }

    public long getResultEndTime() {
        if (mDatesType == null) return -1;

        if (mDatesType.equals("custom")) {
            return mCustomEndTime;
        } else {
            // Presets other than lastY and lastM end today at 23:59:59.
            Calendar calendar = Calendar.getInstance();
            // всегда устанавливаем время в 23:59:59
            calendar.set(Calendar.HOUR_OF_DAY, 23);
            calendar.set(Calendar.MINUTE, 59);
            calendar.set(Calendar.SECOND, 59);

            // For the previous year or month, the end moves to that period's last day.
            // getActualMaximum accounts for month length and leap years, so on 15 March lastM ends
            // on 28 or 29 February at 23:59:59.
            switch (mDatesType) {
                case DATES_TYPE_LAST_YEAR:
                    calendar.add(Calendar.YEAR, -1);
                    calendar.set(Calendar.DAY_OF_YEAR, calendar.getActualMaximum(Calendar.DAY_OF_YEAR));
                    break;
                case DATES_TYPE_LAST_MONTH:
                    calendar.add(Calendar.MONTH, -1);
                    calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
                    break;
            }
            return calendar.getTimeInMillis();
        }

    }

    public void setDatesType(String datesType) {
        mDatesType = datesType;
    }

    public void setCustomStartTime(long startTime) {
        mCustomStartTime = startTime;
    }

    public void setCustomEndTime(long endTime) {
        mCustomEndTime = endTime;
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

    @Override
    public int getItemType() {
        // 0 makes BPhotoAdapter create a FilterHolder.
        return 0;
    }
}

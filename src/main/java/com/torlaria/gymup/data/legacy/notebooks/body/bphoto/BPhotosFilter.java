/*
 * Holds the photo-list filter: a named or custom date range, a pose id and a grouping mode.
 * getResultStartTime and getResultEndTime turn the date type into millisecond bounds measured from
 * the current time; BPhotoManager.getAllBPhotos uses them as inclusive limits, and -1 means no
 * bound. initByPref and saveAllToPref persist the date fields and groupBy under fixed preference
 * keys, but not thBPoseId, so the pose filter lasts only as long as the object.
 */
package com.torlaria.gymup.data.legacy.notebooks.body.bphoto;

import com.torlaria.gymup.common.model.PrefManager;
import com.torlaria.gymup.presentation.base.list_common.Combinable;

import java.util.Calendar;

/**
 * Параметры фильтрации списка фото тела
 */
public class BPhotosFilter implements Combinable {
  public static final String GROUP_TYPE_NONE = "none";
  public static final String GROUP_TYPE_DATE = "byDate";
  public static final String GROUP_TYPE_POSE = "byPose";

  /**
   * These values are stored under "bPhotosFilterDateType". Besides them, "custom" selects the
   * custom times and null means no date filter.
   */
  private static final String DATES_TYPE_7_DAYS = "last7d";
  private static final String DATES_TYPE_30_DAYS = "last30d";
  private static final String DATES_TYPE_90_DAYS = "last90d";
  private static final String DATES_TYPE_THIS_MONTH = "thisM";
  private static final String DATES_TYPE_LAST_MONTH = "lastM";
  private static final String DATES_TYPE_THIS_YEAR = "thisY";
  private static final String DATES_TYPE_LAST_YEAR = "lastY";

  private String mDatesType; // выбранный тип отсечения фото по дате
  private long mCustomStartTime = -1; // произвольная дата начала отображения фото
  private long mCustomEndTime = -1; // произвольная дата окончания отображения фото
  public String groupBy = GROUP_TYPE_DATE; // тип группировки фото. Возможные значения GROUP_TYPE_*
  public long thBPoseId = -1; // фильтрация по ид позы. Если -1 - фильтрация не применяется.

  /**
   * Missing preferences fall back to no date type, -1 custom bounds and grouping by date.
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

  /** Возвращает начальное время для фильтрации в миллисекундах */
  public long getResultStartTime() {
    // Returning -1 means no lower bound, because getAllBPhotos adds a bound only when it is
    // greater than 0.
    if (mDatesType == null) {
      return -1;
    } else if (mDatesType.equals("custom")) {
      return mCustomStartTime;
    } else {
      // Starts from today at 00:00:00; milliseconds are not cleared, so the current millisecond
      // part (0 to 999) remains. On 10 March, last7d gives 3 March, and lastM moves to 15 February
      // and then to day 1, giving 1 February.
      Calendar calendar = Calendar.getInstance();
      calendar.set(Calendar.HOUR_OF_DAY, 0);
      calendar.set(Calendar.MINUTE, 0);
      calendar.set(Calendar.SECOND, 0);

      // A type not listed here skips every case and keeps today's midnight as the start.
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
  }

  /** Возвращает конечное время для фильтрации в миллисекундах */
  public long getResultEndTime() {
    if (mDatesType == null) {
      return -1;
    } else if (mDatesType.equals("custom")) {
      return mCustomEndTime;
    } else {
      Calendar calendar = Calendar.getInstance();
      // All rolling types and thisM and thisY end today at 23:59:59, not at the end of the month
      // or year.
      calendar.set(Calendar.HOUR_OF_DAY, 23);
      calendar.set(Calendar.MINUTE, 59);
      calendar.set(Calendar.SECOND, 59);

      switch (mDatesType) {
        case DATES_TYPE_LAST_MONTH:
          calendar.add(Calendar.MONTH, -1);
          // On 31 March, going back one month clamps to the last day of February, and the actual
          // maximum then gives 28 or 29. For lastY the same steps give 31 December of the previous
          // year.
          calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
          break;
        case DATES_TYPE_LAST_YEAR:
          calendar.add(Calendar.YEAR, -1);
          calendar.set(Calendar.DAY_OF_YEAR, calendar.getActualMaximum(Calendar.DAY_OF_YEAR));
          break;
      }
      return calendar.getTimeInMillis();
    }
  }

  /** Устанавливает тип заданных дат периода */
  public void setDatesType(String type) {
    mDatesType = type;
  }

  /** Устанавливает заданную дату начала периода */
  public void setCustomStartTime(long time) {
    mCustomStartTime = time;
  }

  /** Устанавливает заданную дату конца периода */
  public void setCustomEndTime(long time) {
    mCustomEndTime = time;
  }

  /** Возвращает тип заданных дат периода */
  public String getDatesType() {
    return mDatesType;
  }

  /** Возвращает дату начала периода */
  public long getCustomStartTime() {
    return mCustomStartTime;
  }

  /** Возвращает дату конца периода */
  public long getCustomEndTime() {
    return mCustomEndTime;
  }

  @Override
  public int getItemType() {
    return 0;
  }
}

/*
 * Represents one month of the training log and its optional comment, stored as a trmonth row keyed
 * by a "year-month" string. Blank comments become null in memory and NULL in the table.
 */
package com.torlaria.gymup.data.legacy.notebooks.training;

import android.content.ContentValues;
import android.database.Cursor;

import com.torlaria.gymup.common.GymupApp;
import com.torlaria.gymup.R;
import com.torlaria.gymup.data.legacy.DbManager;

@SuppressWarnings("WeakerAccess")
public class Month {
    public long _id = -1;
    public int year;
    public int month;
    public String comment;

    /**
     * Для получения инфы именно о месяце (месяц есть всегда, г.е. в DB), если она нужна
     */
    public Month(String yearMonth) {
        this.year = Integer.parseInt(yearMonth.substring(0, 4));
        this.month = Integer.parseInt(yearMonth.substring(5));

        String sql = "SELECT _id, comment FROM trmonth WHERE yearmonth = ?;";
        Cursor cursor = DbManager.getDb().rawQuery(sql, new String[]{yearMonth});
        if (cursor.moveToFirst()) {
            _id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
            comment = cursor.getString(cursor.getColumnIndexOrThrow("comment"));
        } else { // чего только не бывает )
            _id = -1;
            comment = null;
        }
        cursor.close();
    }

    /**
     * Leaves _id unset, so callers read the _id column themselves, as MonthManager.getMonthsForIos
     * does. A whitespace-only comment becomes null.
     */
    Month(Cursor cursor) {
        String yearMonth = cursor.getString(cursor.getColumnIndexOrThrow("yearmonth"));
        this.year = Integer.parseInt(yearMonth.substring(0, 4));
        this.month = Integer.parseInt(yearMonth.substring(5));

        if (cursor.isNull(cursor.getColumnIndexOrThrow("comment"))) {
            comment = null;
        } else {
            comment = cursor.getString(cursor.getColumnIndexOrThrow("comment"));
            if (comment.trim().equals("")) {
                comment = null;
            }
        }
    }

    /**
     * Updates the row whose _id this object holds. A blank comment is written as NULL, so it drops
     * out of the month comment counts, which skip NULL and empty text.
     */
    public void save(){
        ContentValues cv = new ContentValues();
        if (comment == null || comment.trim().equals("")) {
            cv.putNull("comment");
        } else {
            cv.put("comment", comment);
        }
        DbManager.getDb().update("trmonth", cv, "_id=" + _id, null);
    }

    /**
     * Pads single-digit months with a zero to match the format the constructors parse, e.g. month
     * 3 gives "-03" and month 11 gives "-11".
     */
    String getYearMonthForDB() {
        String numberPrefix = "";
        if (month <= 9)
            numberPrefix = "0";
        return "" + year +  "-" + numberPrefix + month;
    }

    /**
     * Returns null for a month outside 1 to 12. Otherwise it returns the localized month name, a
     * space and the year.
     */
    public String getYearMonthForUserReading() {
        String monthName = null;
        if (month == 1) monthName = mApp.getString(R.string.month_january_title);
        if (month == 2) monthName = mApp.getString(R.string.month_february_title);
        if (month == 3) monthName = mApp.getString(R.string.month_march_title);
        if (month == 4) monthName = mApp.getString(R.string.month_april_title);
        if (month == 5) monthName = mApp.getString(R.string.month_may_title);
        if (month == 6) monthName = mApp.getString(R.string.month_june_title);
        if (month == 7) monthName = mApp.getString(R.string.month_july_title);
        if (month == 8) monthName = mApp.getString(R.string.month_august_title);
        if (month == 9) monthName = mApp.getString(R.string.month_september_title);
        if (month == 10) monthName = mApp.getString(R.string.month_october_title);
        if (month == 11) monthName = mApp.getString(R.string.month_november_title);
        if (month == 12) monthName = mApp.getString(R.string.month_december_title);
        if (monthName != null)
            monthName += " " + year;
        return monthName;
    }

    private final GymupApp mApp = GymupApp.get();
}

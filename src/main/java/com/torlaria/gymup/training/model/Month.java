/*
 * Represents one calendar month with an optional comment, backed by a row of the trmonth table
 * keyed by a 'yyyy-mm' string. A month is built either from a cursor row or by looking up its key,
 * and _id stays -1 while no row is known. save only updates an existing row, so a new month must
 * first be inserted through MonthManager, which builds the key with getYearMonthForDB.
 */
package com.torlaria.gymup.training.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torlaria.gymup.R;
import com.torlaria.gymup.common.GymupApp;
import com.torlaria.gymup.common.model.DbManager;

public class Month {
    private GymupApp mApp;
    public long _id;
    public int year, month;
    public String comment;

    /**
     * Reads the yearmonth and comment columns of the cursor's current row and leaves _id at -1 for
     * the caller to fill. A blank or whitespace-only comment becomes null.
     */
    Month(Cursor cursor) {
        mApp = GymupApp.get();

        _id = -1;
        String yearMonthLine = cursor.getString(cursor.getColumnIndexOrThrow("yearmonth"));
        // The key is split by position: characters 0-3 give the year and everything from index 5
        // on gives the month, so '2014-02' yields year 2014 and month 2.
        year = Integer.parseInt(yearMonthLine.substring(0, 4));
        month = Integer.parseInt(yearMonthLine.substring(5));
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
     * Loads the month with its stored comment, if any.
     *
     * @param yearmonth 'yyyy-mm'
     */
    public Month(String yearmonth) {
        mApp = GymupApp.get();

        year = Integer.parseInt(yearmonth.substring(0, 4));
        month = Integer.parseInt(yearmonth.substring(5));

        SQLiteDatabase db = DbManager.getDb();
        String sql = "SELECT _id, comment FROM trmonth WHERE yearmonth = ?;";
        Cursor cursor = db.rawQuery(sql, new String[]{yearmonth});
        // When no row matches, _id is -1 and comment is null. A stored comment is taken as is,
        // without the blank check of the cursor constructor.
        if (cursor.moveToFirst()) {
            _id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
            comment = cursor.getString(cursor.getColumnIndexOrThrow("comment"));
        } else {
            _id = -1;
            comment = null;
        }
        cursor.close();
    }

    /**
     * Saves a month to dbase. Takes into account _id, comment.
     */
    public void save() {
        SQLiteDatabase db = DbManager.getDb();
        ContentValues cv = new ContentValues();
        if (comment != null && !comment.trim().equals("")) {
            cv.put("comment", comment);
        } else {
            cv.putNull("comment");
        }
        // Matches by _id only, so with _id -1 no row is written. A blank comment is stored as
        // NULL.
        db.update("trmonth", cv, "_id=" + _id, null);
    }

    /**
     * @return e.g.: 2014-02
     */
    String getYearMonthForDB() {
        // Pads single-digit months with a zero, so year 2014 and month 2 give '2014-02', the
        // format the constructors parse.
        return year + "-" + (month <= 9 ? "0" : "") + month;
    }

    /**
     * @return January 2015
     */
    public String getYearMonthForUserReading() {
        String monthTitle = null;
        if (month == 1) {
            monthTitle = mApp.getString(R.string.month_january_title);
        }
        if (month == 2) {
            monthTitle = mApp.getString(R.string.month_february_title);
        }
        if (month == 3) {
            monthTitle = mApp.getString(R.string.month_march_title);
        }
        if (month == 4) {
            monthTitle = mApp.getString(R.string.month_april_title);
        }
        if (month == 5) {
            monthTitle = mApp.getString(R.string.month_may_title);
        }
        if (month == 6) {
            monthTitle = mApp.getString(R.string.month_june_title);
        }
        if (month == 7) {
            monthTitle = mApp.getString(R.string.month_july_title);
        }
        if (month == 8) {
            monthTitle = mApp.getString(R.string.month_august_title);
        }
        if (month == 9) {
            monthTitle = mApp.getString(R.string.month_september_title);
        }
        if (month == 10) {
            monthTitle = mApp.getString(R.string.month_october_title);
        }
        if (month == 11) {
            monthTitle = mApp.getString(R.string.month_november_title);
        }
        if (month == 12) {
            monthTitle = mApp.getString(R.string.month_december_title);
        }

        String mTitle = null;
        // A month outside 1-12 leaves monthTitle null, and the method then returns null.
        if (monthTitle != null) {
            mTitle = monthTitle + " " + year;
        }
        return mTitle;
    }
}

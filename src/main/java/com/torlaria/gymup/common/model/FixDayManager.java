/*
 * Stores free-text comments per calendar day in the fixday table and builds JSON of body parameter
 * records grouped by day. Comments are written and read over a local-midnight day range, so a row
 * stored at any time of that day is found. getFixdaysComments summarises distinct comment texts
 * with their use counts and favourite flags. getFixDaysForIos combines the body parameters from
 * BParamManager with getCommentByDate to attach each day's comment.
 */
package com.torlaria.gymup.common.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.torlaria.gymup.bparam.model.BParam;
import com.torlaria.gymup.bparam.model.BParamManager;
import com.torlaria.gymup.comment.model.Comment;
import com.torlaria.gymup.comment.model.CommentManager;
import com.torlaria.gymup.common.GymupApp;
import com.torlaria.gymup.common.utils.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FixDayManager {
    private final GymupApp mApp = GymupApp.get();

    private static FixDayManager sFixDayManager;

    public static FixDayManager get() {
        if (sFixDayManager == null) {
            synchronized (FixDayManager.class) {
                if (sFixDayManager == null) { // if instance is null, initialize
                    sFixDayManager = new FixDayManager();
                }
            }
        }
        return sFixDayManager;
    }

    /**
     * Returns one Comment per distinct non-empty text in fixday, with usedAmount the number of
     * rows sharing that exact text. For example, rows "sick", "sick" and "rest" give sick with 2
     * and rest with 1.
     */
    public List<Comment> getFixdaysComments() {
        List<Comment> result = new ArrayList<>();
        // 6 - comment type of fixdays
        List<String> favotiteComments = CommentManager.getFavoriteComments(Comment.TYPE_FIXDAY);

        String sql = "SELECT comment, COUNT(*) AS amount FROM fixday" +
                " WHERE comment IS NOT NULL AND comment <> ''" +
                " GROUP BY comment;";
        Cursor cursor = DbManager.getDb().rawQuery(sql, null);
        // On an empty result moveToFirst leaves isAfterLast true, so the loop is skipped and an
        // empty list is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Comment comment = new Comment(Comment.TYPE_FIXDAY);
            comment.comment = cursor.getString(cursor.getColumnIndexOrThrow("comment"));
            comment.usedAmount = cursor.getInt(cursor.getColumnIndexOrThrow("amount"));
            // Favourite status is an exact string match against the saved favourites of the fixday
            // type.
            comment.isFavorite = favotiteComments.contains(comment.comment);
            result.add(comment);
            cursor.moveToNext();
        }
        cursor.close();
        return result;
    }

    /**
     * Set or replace comment for given date
     *
     * @param newCommentForDate comment. If it is null or empty, no comment will be saved.
     */
    public void setCommentForDate(Date date, String newCommentForDate) {
        // The day runs from local midnight to the next midnight. Adding DAY_OF_YEAR keeps
        // wall-clock time, so across a DST change the span is 23 or 25 hours. The start bound is
        // inclusive, the end bound exclusive.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long startDate = calendar.getTimeInMillis();
        calendar.add(Calendar.DAY_OF_YEAR, 1);
        long endDate = calendar.getTimeInMillis();

        // delete previous fixday for this date
        DbManager.getDb().execSQL(
                "DELETE FROM fixday WHERE fixDateTime >= " + startDate + " AND fixDateTime < " + endDate + ";"
        );

        // Whitespace-only text counts as empty, so the call then only deletes; a non-empty comment
        // is stored untrimmed.
        if (newCommentForDate != null && !newCommentForDate.trim().equals("")) {
            ContentValues cv = new ContentValues();
            // Stores the caller's exact time, not midnight; it lies inside the day range, so
            // getCommentByDate and later deletes for that day still match it.
            cv.put("fixDateTime", date.getTime());
            cv.put("comment", newCommentForDate);
            DbManager.getDb().insert("fixday", null, cv);
        }
    }

    /**
     * Return comment for given date or null
     */
    public String getCommentByDate(Date date) {
        // Uses the same local-midnight bounds as setCommentForDate, with the start inclusive and
        // the end exclusive.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long startDate = calendar.getTimeInMillis();
        calendar.add(Calendar.DAY_OF_YEAR, 1);
        long endDate = calendar.getTimeInMillis();

        // The query has no ORDER BY, so if several rows fall in the day, the first row the cursor
        // returns is used; the result is null when there are none.
        Cursor cursor = DbManager.getDb().rawQuery(
                "SELECT comment FROM fixday WHERE fixDateTime >= " + startDate + " AND fixDateTime < " + endDate + ";",
                null);
        String result = null;
        if (cursor.moveToFirst()) {
            result = cursor.getString(0);
        }
        cursor.close();
        return result;
    }

    /**
     * Sorts body parameters by fixDateTime ascending and groups consecutive entries whose dates
     * format to the same getMyDate1 string. Example: records at 09:00 and 09:05 on one day and one
     * on the next give two fix days, i=1 with two bparams and i=2 with one. Each day's fdt is its
     * earliest record's time, and c is that day's comment when one exists. An empty list gives an
     * empty fixDays array.
     */
    public JSONObject getFixDaysForIos() throws JSONException {
        JSONArray fixDays = new JSONArray();
        List<BParam> bParams = BParamManager.INSTANCE.getBParams();
        Collections.sort(bParams, (bParam1, bParam2) -> {
            if (bParam1.fixDateTime < bParam2.fixDateTime) {
                return -1;
            } else if (bParam1.fixDateTime == bParam2.fixDateTime) {
                return 0;
            }
            return 1;
        });

        String lastFixDayDate = null;
        JSONObject fixDay = null;
        JSONArray bparams = null;
        int fixDayNumber = 1;

        for (BParam bparam : bParams) {
            String myDate = DateUtils.getMyDate1(GymupApp.get(), bparam.fixDateTime);
            // A new date string closes the group in progress before starting the next one; on the
            // first iteration fixDay is still null, so there is nothing to close.
            if (!TextUtils.equals(lastFixDayDate, myDate)) {
                if (fixDay != null) {
                    fixDay.put("bparams", bparams);
                    fixDays.put(fixDay);
                }
                fixDay = new JSONObject();
                fixDay.put("i", fixDayNumber++);
                fixDay.put("fdt", bparam.fixDateTime);
                String dayComment = getCommentByDate(new Date(bparam.fixDateTime));
                if (dayComment != null) {
                    fixDay.put("c", dayComment);
                }
                bparams = new JSONArray();
            }

            // Per record, i is its id, tbpi its thBParamId and s its size, and c is added only
            // when its comment is non-null.
            JSONObject bparam2 = new JSONObject();
            bparam2.put("i", bparam._id);
            bparam2.put("tbpi", bparam.thBParamId);
            bparam2.put("s", bparam.size);
            if (bparam.comment != null) {
                bparam2.put("c", bparam.comment);
            }
            bparams.put(bparam2);

            lastFixDayDate = myDate;
        }
        // The loop only flushes a group when the next date starts, so the last group is added
        // here.
        if (fixDay != null) {
            fixDay.put("bparams", bparams);
            fixDays.put(fixDay);
        }

        JSONObject result = new JSONObject();
        result.put("fixDays", fixDays);
        return result;
    }
}

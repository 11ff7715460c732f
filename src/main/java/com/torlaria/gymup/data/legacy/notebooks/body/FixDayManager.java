/*
 * Keeps one free-text comment per calendar day in the fixday table and builds a JSON export of all
 * body measurements grouped by day. The singleton from get() works directly on DbManager's
 * database. setCommentForDate and getCommentByDate both turn a Date into the range from local
 * midnight up to, but not including, the next midnight, so a comment saved at any hour is found
 * from any other hour of that day. getFixDaysForIos reads measurements from BParamManager, sorts
 * them by time and calls getCommentByDate once for each new day it meets.
 */
package com.torlaria.gymup.data.legacy.notebooks.body;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.torlaria.gymup.common.GymupApp;
import com.torlaria.gymup.common.utils.DateUtils;
import com.torlaria.gymup.data.legacy.DbManager;
import com.torlaria.gymup.data.legacy.notebooks.body.bparam.BParam;
import com.torlaria.gymup.data.legacy.notebooks.body.bparam.BParamManager;
import com.torlaria.gymup.data.legacy.notebooks.comments.Comment;
import com.torlaria.gymup.data.legacy.notebooks.comments.CommentManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// класс для единого управления одним днем замеров
public class FixDayManager {
    private static FixDayManager me;
    private final GymupApp mApp = GymupApp.get();

    /**
     * Creates the instance on the first call; the second null check under the class lock keeps two
     * threads that both saw null from each building one.
     */
    public static FixDayManager get() {
        if (me == null) {
            synchronized (FixDayManager.class) {
                if (me == null) {
                    me = new FixDayManager();
                }
            }
        }
        return me;
    }


    /**
     * Returns each distinct non-empty fixday comment with the number of rows that use it, and
     * marks it as favourite when it is in the favourites list. The same kind value 6 goes to both
     * CommentManager and Comment.
     */
    public List<Comment> getFixdaysComments() {
        List<Comment> comments = new ArrayList<>();

        List<String> favComments = CommentManager.getFavoriteComments(6);
        Cursor crs = DbManager.getDb().rawQuery("SELECT comment, COUNT(*) AS amount FROM fixday WHERE " +
                "comment IS NOT NULL AND comment <> '' GROUP BY comment;", null);
        for (crs.moveToFirst(); !crs.isAfterLast(); crs.moveToNext()) {
            Comment c = new Comment(6);
            c.comment = crs.getString(crs.getColumnIndexOrThrow("comment"));
            c.usedAmount = crs.getInt(crs.getColumnIndexOrThrow("amount"));
            c.isFavorite = favComments.contains(c.comment);
            comments.add(c);
        }
        crs.close();

        return comments;
    }

    /**
     * Назначает комментарий в указанную дату. Если комментарий заменен другим, то он
     * безвозвратно уничтожается.
     *
     * @param date      дата, в которую назначается комментарий
     * @param myComment комментарий
     */
    public void setCommentForDate(Date date, String myComment) {
        // Cuts the date down to local midnight and then adds one calendar day. For example, a Date
        // at 14:30 gives start = that day's 00:00:00.000 and finish = the next day's 00:00:00.000.
        // Calendar.add keeps the end at midnight even on days that are not 24 hours long.
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        long startFixDateTime = c.getTimeInMillis();
        c.add(Calendar.DATE, 1);
        long finishFixDateTime = c.getTimeInMillis();

        // Removes every row of that day before inserting, so a day written only through this
        // method holds at most one comment. A null or blank comment therefore just clears the day.
        DbManager.getDb().execSQL(
                "DELETE FROM fixday WHERE fixDateTime >= " + startFixDateTime +
                        " AND " + "fixDateTime < " + finishFixDateTime + ";");
        // The blank test uses trim, so a comment of only spaces also clears the day, but a
        // non-blank comment is stored untrimmed.
        if (myComment == null || myComment.trim().equals(""))
            return;

        ContentValues values = new ContentValues();
        // Stores the exact timestamp rather than midnight; lookups still match because they search
        // the whole day range.
        values.put("fixDateTime", date.getTime());
        values.put("comment", myComment);
        DbManager.getDb().insert("fixday", null, values);
    }


    /**
     * Returns null when the day has no row. If several rows fall in the day, it returns the first
     * one the unordered query yields.
     */
    public String getCommentByDate(Date date) {
        // start_DateTime
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        long startFixDateTime = c.getTimeInMillis();

        // finish_DateTime
        c.add(Calendar.DATE, 1);
        long finishFixDateTime = c.getTimeInMillis();

        // get comment
        String res = null;
        Cursor crs = DbManager.getDb().rawQuery("SELECT comment FROM fixday WHERE " +
                        "fixDateTime >= " + startFixDateTime + " AND fixDateTime < " + finishFixDateTime + ";",
                null);
        if (crs.moveToFirst()) {
            res = crs.getString(0);
        }
        crs.close();
        return res;
    }

    /**
     * Получает все дни замера, подготовленные к передаче на iOS устройство.
     */
    public JSONObject getFixDaysForIos() throws JSONException {
        JSONArray jfixDays = new JSONArray();

        // Sorting by ascending time puts measurements with the same date string next to each
        // other, which the single-pass grouping below depends on.
        List<BParam> bparams = BParamManager.get().getBParams();
        Collections.sort(bparams, (o1, o2) -> {
            if (o1.fixDateTime < o2.fixDateTime) return -1;
            else if (o1.fixDateTime == o2.fixDateTime) return 0;
            return 1;
        });

        JSONArray jBparams = null;
        // данный цикл немного сложнее обычного. просто запоминаем дату, а с ней парамы,
        // а если встречаем новую дату, то отправляем предыдущие параметры
        int i = 1;
        JSONObject jfixDay = null;
        String prevDate = null;
        for (BParam bparam : bparams) {
            String currDate = DateUtils.getMyDate1(GymupApp.get(), bparam.fixDateTime);

            // A change of date string closes the day built so far and starts a new one. On the
            // first item jfixDay is still null, so nothing is flushed. Days are numbered 1, 2, 3
            // in time order, and "fdt" is the time of the earliest measurement of that day.
            if (!TextUtils.equals(prevDate, currDate)) {
                if (jfixDay != null) {
                    jfixDay.put("bparams", jBparams);
                    jfixDays.put(jfixDay);
                }
                // создаем новые параметры и день
                jBparams = new JSONArray();
                jfixDay = new JSONObject();
                jfixDay.put("i", i++);
                jfixDay.put("fdt", bparam.fixDateTime);
                String comment = getCommentByDate(new Date(bparam.fixDateTime));
                if (comment != null)
                    jfixDay.put("c", comment);
            }
            // Keys are i = row id, tbpi = reference entry id and s = value. "c" is added only when
            // the comment is non-null.
            JSONObject jbparam = new JSONObject();
            jbparam.put("i", bparam._id);
            jbparam.put("tbpi", bparam.thBParamId);
            jbparam.put("s", bparam.size);
            if (bparam.comment != null)
                jbparam.put("c", bparam.comment);
            jBparams.put(jbparam);
            prevDate = currDate;
        }
        // The loop never flushes the last day, so it is added here. With no measurements the
        // result is {"fixDays": []}.
        if (jfixDay != null) {
            jfixDay.put("bparams", jBparams);
            jfixDays.put(jfixDay);
        }

        JSONObject jdata = new JSONObject();
        jdata.put("fixDays", jfixDays);
        return jdata;
    }
}

/*
 * Works on the trmonth table as a whole: adds a month row, counts how often each month comment is
 * used, and exports every month as JSON. A single lazily created instance is returned by get(). It
 * uses Month for row data and CommentManager for favorites.
 */
package com.torlaria.gymup.data.legacy.notebooks.training;

import android.content.ContentValues;
import android.database.Cursor;

import com.torlaria.gymup.common.GymupApp;
import com.torlaria.gymup.data.legacy.DbManager;
import com.torlaria.gymup.data.legacy.notebooks.comments.Comment;
import com.torlaria.gymup.data.legacy.notebooks.comments.CommentManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("WeakerAccess")
public class MonthManager {
    private final GymupApp mApp = GymupApp.get();
    private static MonthManager sMonthManager;


    /**
     * Double-checked creation: the outer test skips locking once the instance exists, and the
     * inner one stops two threads that both passed it from each creating one.
     */
    public static MonthManager get() {
        if (sMonthManager == null) {
            synchronized (MonthManager.class) {
                if (sMonthManager == null)
                    sMonthManager = new MonthManager();
            }
        }
        return sMonthManager;
    }

    /**
     * Writes the id returned by the insert into month._id, so a later Month.save updates this row.
     * A blank comment is left out of the insert.
     */
    public void addMonthComment(Month month) {
        ContentValues cv = new ContentValues();
        cv.put("yearmonth", month.getYearMonthForDB());
        if (month.comment != null && !month.comment.trim().equals(""))
            cv.put("comment", month.comment);
        month._id = DbManager.getDb().insert("trmonth", null, cv);
    }

    private Cursor getMonths() {
        String sql = "SELECT * FROM trmonth;";
        return DbManager.getDb().rawQuery(sql, null);
    }

    /**
     * Возвращает список комментариев с количеством их использования для заданного
     * типа {@link Comment} {@link Comment#TYPE_MONTH}
     */
    public List<Comment> getMonthsComments() {
        List<Comment> commentList = new ArrayList<>();
        List<String> favoriteList = CommentManager.getFavoriteComments(Comment.TYPE_MONTH);

        String sql = "SELECT comment, COUNT(*) AS amount FROM trmonth WHERE comment IS NOT NULL AND comment <> '' GROUP BY comment;";
        Cursor cursor = DbManager.getDb().rawQuery(sql, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Comment comment = new Comment(Comment.TYPE_MONTH);
            comment.comment = cursor.getString(cursor.getColumnIndexOrThrow("comment"));
            comment.usedAmount = cursor.getInt(cursor.getColumnIndexOrThrow("amount"));
            comment.isFavorite = favoriteList.contains(comment.comment);
            commentList.add(comment);
            cursor.moveToNext();
        }
        cursor.close();
        return commentList;
    }

    public JSONObject getMonthsForIos() throws JSONException {
        JSONObject jsonAnswer = new JSONObject();
        JSONArray jsonArray = new JSONArray();

        Cursor cursor = getMonths();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            // Month(Cursor) leaves _id unset, so it is read from the row on the next line.
            // org.json drops a key put with a null value, so months without a comment have no "c"
            // entry.
            Month month = new Month(cursor);
            month._id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
            JSONObject jo = new JSONObject();
            jo.put("i", month._id);
            jo.put("y", month.year);
            jo.put("mo", month.month);
            jo.put("c", month.comment);
            jsonArray.put(jo);
            cursor.moveToNext();
        }
        cursor.close();
        jsonAnswer.put("months", jsonArray);
        return jsonAnswer;
    }
}

/*
 * Stores month comments in the trmonth table and reads them back in two ways. One groups them with
 * usage counts for comment suggestions. The other exports every month row as JSON. get returns a
 * lazily created shared instance.
 */
package com.torlaria.gymup.training.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.torlaria.gymup.comment.model.Comment;
import com.torlaria.gymup.comment.model.CommentManager;
import com.torlaria.gymup.common.GymupApp;
import com.torlaria.gymup.common.model.DbManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MonthManager {
    private static MonthManager sMonthManager;
    private final GymupApp mApp;

    /**
     * Double-checked creation under the class lock makes concurrent first calls build a single
     * instance.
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

    public MonthManager() {
        mApp = GymupApp.get();
    }

    /**
     * Inserts a month row with its comment.
     */
    public void addMonthComment(Month month) {
        // A null or blank comment is left out of the row. The row id that insert returns is
        // written back to month._id, so a later save targets this row. insert returns -1 on
        // failure.
        ContentValues cv = new ContentValues();
        cv.put("yearmonth", month.getYearMonthForDB());
        if (month.comment != null && !month.comment.trim().equals("")) {
            cv.put("comment", month.comment);
        }
        month._id = DbManager.getDb().insert("trmonth", null, cv);
    }


    private Cursor getMonths(){
        return DbManager.getDb().rawQuery("SELECT * FROM trmonth;", null);
    }

    // METHODS FOR COMMENTS

    public List<Comment> getMonthsComments() {
        List<Comment> listComments = new ArrayList<>();
        List<String> favComments = CommentManager.getFavoriteComments(3);
        // Each distinct non-empty comment appears once with the number of months using it. It is
        // marked favorite when it is in the list CommentManager returns for the same argument 3
        // that is passed to Comment.
        Cursor commentsCursor = DbManager.getDb().rawQuery(
                "SELECT comment, COUNT(*) AS amount FROM trmonth " +
                "WHERE comment IS NOT NULL AND comment <> '' GROUP BY comment;",
                null);
        commentsCursor.moveToFirst();
        while (!commentsCursor.isAfterLast()) {
            Comment comment = new Comment(3);
            comment.comment = commentsCursor.getString(commentsCursor.getColumnIndexOrThrow("comment"));
            comment.usedAmount = commentsCursor.getInt(commentsCursor.getColumnIndexOrThrow("amount"));
            comment.isFavorite = favComments.contains(comment.comment);
            listComments.add(comment);
            commentsCursor.moveToNext();
        }
        commentsCursor.close();
        return listComments;
    }

    // METHODS FOR IOS

    public JSONObject getMonthsForIos() throws JSONException {
        JSONObject dataJSON = new JSONObject();

        JSONArray monthsJSON = new JSONArray();
        Cursor cShortTrMonth = getMonths();
        cShortTrMonth.moveToFirst();
        while (!cShortTrMonth.isAfterLast()) {
            Month month = new Month(cShortTrMonth);
            // Month(Cursor) leaves _id at -1, so the id is read from the row here. A null comment
            // makes put leave out the c key for that month.
            month._id = cShortTrMonth.getLong(cShortTrMonth.getColumnIndexOrThrow("_id"));
            JSONObject monthJSON = new JSONObject();
            monthJSON.put("i", month._id);
            monthJSON.put("y", month.year);
            monthJSON.put("mo", month.month);
            monthJSON.put("c", month.comment);
            monthsJSON.put(monthJSON);

            cShortTrMonth.moveToNext();
        }
        cShortTrMonth.close();
        // The result has the shape {"months": [{"i": id, "y": year, "mo": month, "c": comment},
        // ...]}.
        dataJSON.put("months", monthsJSON);
        return dataJSON;
    }
}

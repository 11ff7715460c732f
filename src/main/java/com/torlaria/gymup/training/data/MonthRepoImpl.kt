/*
 * Keeps one comment per month in the trmonth table through DbRepo. addMonthComment inserts a row
 * and writes the new row id back into the Month. getMonthsComments turns the stored texts into
 * Comment entries with usage counts and favorite flags. getMonthsForIos copies every row into a
 * JSON object. Every cursor is read by position and closed once the loop ends.
 */
package com.torlaria.gymup.training.data

import android.content.ContentValues
import android.database.Cursor

import com.torlaria.gymup.comment.domain.Comment
import com.torlaria.gymup.comment.domain.CommentRepo
import com.torlaria.gymup.database.domain.DbRepo
import com.torlaria.gymup.training.domain.entity.Month
import com.torlaria.gymup.training.domain.repository.MonthRepo

import org.json.JSONArray
import org.json.JSONObject

class MonthRepoImpl(private val dbRepo: DbRepo, private val commentRepo: CommentRepo) : MonthRepo {

    private fun getMonths(): Cursor {
        return dbRepo.rawQuery("SELECT * FROM trmonth;")
    }

    override fun addMonthComment(month: Month) {
        val values = ContentValues().apply {
            put("yearmonth", month.getYearMonthForDB())
            // A null or blank comment leaves the column out of the insert, so whitespace is never
            // stored as a comment.
            if (!month.comment.isNullOrBlank()) {
                put("comment", month.comment)
            }
        }
        // SQLiteDatabase.insert returns the new row id, or -1 on error, and that value becomes
        // month.id as is.
        month.id = dbRepo.db.insert("trmonth", null, values)
    }

    override fun getMonthsComments(): List<Comment> {
        val res: MutableList<Comment> = mutableListOf()
        val favComments = commentRepo.getFavoriteComments(3)
        // Grouping by text gives one row per distinct comment. For example, three months saying
        // "deload" and one saying "bulk" give two rows, with amounts 3 and 1.
        val cursor = dbRepo.rawQuery(
            "SELECT comment, COUNT(*) AS amount" +
                    " FROM trmonth" +
                    " WHERE comment IS NOT NULL AND comment <> ''" +
                    " GROUP BY comment;"
        )
        for (i in 0 until cursor.count) {
            cursor.moveToPosition(i)
            // isFavorite checks whether the text is in the favorites list, which is fetched once
            // before the loop.
            val comment = Comment(3).apply {
                text = cursor.getString(cursor.getColumnIndexOrThrow("comment"))
                usedAmount = cursor.getInt(cursor.getColumnIndexOrThrow("amount"))
                isFavorite = text in favComments
            }
            res.add(comment)
        }
        cursor.close()

        return res
    }

    override fun getMonthsForIos(): JSONObject {
        val res = JSONObject()
        val monthsJSONArr = JSONArray()
        val cursor = getMonths()
        var i = 0
        while (i < cursor.count) {
            cursor.moveToPosition(i)
            // Each row becomes short keys (i, y, mo, c). With org.json, putting a null comment
            // removes the "c" key, so months without a comment have no "c" at all.
            val month = Month(cursor)
            val monthJSON = JSONObject().apply {
                put("i", month.id)
                put("y", month.year)
                put("mo", month.month)
                put("c", month.comment)
            }
            monthsJSONArr.put(monthJSON)
            i++
        }
        cursor.close()
        res.put("months", monthsJSONArr)

        return res
    }
}

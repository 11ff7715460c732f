/*
 * Reads and writes the per-month comment rows of the trmonth table in the database that DbManager
 * holds. Single-row reads go through getMonthByQuery and list reads through getMonthsByQuery. Both
 * turn each cursor row into a MonthSt with createMonth, so its column names must match the ones
 * that addMonthComment and saveMonth write. Rows are looked up by yearmonth plus the user
 * condition and are later updated by their _id.
 */
package com.torlaria.gymup.feature.training.data.storage.db

import android.content.ContentValues
import android.database.Cursor
import android.database.DatabaseUtils

import com.torlaria.gymup.appcore.database.DbManager
import com.torlaria.gymup.appcore.utils.getIntByName
import com.torlaria.gymup.appcore.utils.getLongByName
import com.torlaria.gymup.appcore.utils.getLongOrNull
import com.torlaria.gymup.appcore.utils.getStringByName
import com.torlaria.gymup.appcore.utils.getStringOrNull
import com.torlaria.gymup.feature.comment.data.CommentSt
import com.torlaria.gymup.feature.training.data.storage.MonthStorage
import com.torlaria.gymup.feature.training.data.storage.entity.MonthSt
import com.torlaria.gymup.feature.user.domain.CurrentUser
import com.torlaria.gymup.feature.user.domain.getSqlCondition

class DbMonthStorage(private val dbManager: DbManager) : MonthStorage {
    /**
     * This is re-read from dbManager on every access rather than stored, so each call uses
     * whatever database the manager holds at that moment.
     */
    private val db get() = dbManager.db

    override fun addMonthComment(month: MonthSt): Long {
        val cv =
            ContentValues().apply {
                put("yearmonth", month.yearmonth)
                put("user_id", month.userId)
                put("comment", month.comment)
            }
        // Android's insert returns the new row id, or -1 when the insert fails.
        return db.insert("trmonth", null, cv)
    }

    override fun getMonth(
        yearMonth: String,
        user: CurrentUser?,
    ): MonthSt? =
        getMonthByQuery(
            "SELECT * FROM trmonth WHERE yearmonth = ${DatabaseUtils.sqlEscapeString(yearMonth)} AND ${user.getSqlCondition()};",
        )

    override fun getMonths(user: CurrentUser?): List<MonthSt> =
        getMonthsByQuery(
            "SELECT * FROM trmonth WHERE ${user.getSqlCondition()};",
        )

    override fun getComments(): List<CommentSt> {
        val list = ArrayList<CommentSt>()
        val query =
            "SELECT comment, COUNT(*) AS amount " +
                "FROM trmonth " +
                "WHERE comment IS NOT NULL AND comment <> '' " +
                "GROUP BY comment;"
        // Each distinct non-empty comment text becomes one CommentSt whose amount is the number of
        // month rows that carry it. For example, three months with the same text give one entry
        // with amount 3.
        val c = db.rawQuery(query, null)
        c.moveToFirst()
        while (!c.isAfterLast) {
            val comment =
                CommentSt(
                    text = c.getStringByName("comment"),
                    amount = c.getIntByName("amount"),
                    thExerciseId = null,
                )
            list.add(comment)
            c.moveToNext()
        }
        c.close()
        return list
    }

    override fun saveMonth(month: MonthSt) {
        val cv =
            ContentValues().apply {
                put("yearmonth", month.yearmonth)
                put("user_id", month.userId)
                put("comment", month.comment)
            }
        // The row is matched by _id only. When no row has that id, the update changes nothing and
        // raises no error.
        db.update("trmonth", cv, "_id=${month.id}", null)
    }

    private fun getMonthByQuery(query: String): MonthSt? =
        db.rawQuery(query, null).use { c ->
            if (c.moveToFirst()) {
                createMonth(c)
            } else {
                null
            }
        }

    private fun getMonthsByQuery(query: String): List<MonthSt> {
        val list = java.util.ArrayList<MonthSt>()
        val c = db.rawQuery(query, null)
        // On an empty result moveToFirst fails and isAfterLast is already true, so the loop never
        // runs and the method returns an empty list.
        c.moveToFirst()
        while (!c.isAfterLast) {
            val month = createMonth(c)
            list.add(month)
            c.moveToNext()
        }
        c.close()
        return list
    }

    private fun createMonth(c: Cursor): MonthSt =
        MonthSt(
            id = c.getLongByName("_id"),
            userId = c.getLongOrNull("user_id"),
            yearmonth = c.getStringOrNull("yearmonth").orEmpty(),
            comment = c.getStringOrNull("comment"),
        )
}

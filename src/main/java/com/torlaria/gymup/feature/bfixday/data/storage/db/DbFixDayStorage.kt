/*
 * Implements FixDayStorage on the SQLite table fixday, reached through whatever database DbManager
 * holds. Range reads and deletes build SQL with both time bounds exclusive and the clause from
 * getSqlCondition appended. Inserts go through ContentValues. Read rows become FixDaySt through
 * createFixDay.
 */
package com.torlaria.gymup.feature.bfixday.data.storage.db

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.provider.BaseColumns
import com.torlaria.gymup.appcore.database.DbManager
import com.torlaria.gymup.appcore.utils.getIntByName
import com.torlaria.gymup.appcore.utils.getLongByName
import com.torlaria.gymup.appcore.utils.getLongOrNull
import com.torlaria.gymup.appcore.utils.getStringByName
import com.torlaria.gymup.appcore.utils.getStringOrNull
import com.torlaria.gymup.feature.bfixday.data.storage.FixDayStorage
import com.torlaria.gymup.feature.bfixday.data.storage.entity.FixDaySt
import com.torlaria.gymup.feature.comment.data.CommentSt
import com.torlaria.gymup.feature.user.domain.CurrentUser
import com.torlaria.gymup.feature.user.domain.getSqlCondition

internal class DbFixDayStorage(
    private val dbManager: DbManager,
) : FixDayStorage {

    /**
     * Read from dbManager on every access, not cached.
     */
    private val db: SQLiteDatabase
        get() = dbManager.db


    override fun getFixDays(start: Long, end: Long, user: CurrentUser?): List<FixDaySt> {
        // Both bounds are strict. start and end are Longs, so they interpolate as plain numeric
        // literals.
        return getFixDaysByQuery("SELECT * FROM fixday " +
                "WHERE fixDateTime > $start AND fixDateTime < $end AND ${user.getSqlCondition()};")
    }

    override fun addFixDay(fixDay: FixDaySt): Long {
        val cv = ContentValues()
        with(cv) {
            put("fixDateTime", fixDay.fixDateTime)
            put("user_id", fixDay.userId)
            put("comment", fixDay.comment)
        }
        // SQLiteDatabase.insert returns the new row id, or -1 on failure. No id is put, so the
        // table assigns it.
        return db.insert("fixday", null, cv)
    }

    override fun deleteFixDays(start: Long, end: Long, user: CurrentUser?) {
        val sqlStr = "DELETE FROM fixday " +
                "WHERE fixDateTime > $start AND fixDateTime < $end AND ${user.getSqlCondition()};"
        db.execSQL(sqlStr)
    }

    override fun getComments(): List<CommentSt> {
        val list = mutableListOf<CommentSt>()
        // No user condition here, so all users' rows are counted. Null and empty comments are
        // dropped, and each distinct text gives one entry. Two days commented "legs" yield
        // ("legs", 2).
        val c: Cursor = db.rawQuery("SELECT comment, COUNT(*) AS amount FROM fixday " +
                "WHERE comment IS NOT NULL AND comment <> '' GROUP BY comment;", null)
        // On an empty result isAfterLast is already true, so the loop is skipped and an empty list
        // is returned.
        c.moveToFirst()
        while (!c.isAfterLast) {
            list.add(CommentSt(
                c.getStringByName("comment"),
                c.getIntByName("amount"),
                null,
            ))
            c.moveToNext()
        }
        c.close()
        return list
    }

    private fun getFixDayByQuery(sql: String): FixDaySt? {
        db.rawQuery(sql, null).use { cursor ->
            return if (cursor.moveToFirst()) {
                cursor.createFixDay()
            } else {
                null
            }
        }
    }

    private fun getFixDaysByQuery(sql: String): List<FixDaySt> {
        val list = mutableListOf<FixDaySt>()
        val c: Cursor = db.rawQuery(sql, null)
        c.moveToFirst()
        while (!c.isAfterLast) {
            list.add(c.createFixDay())
            c.moveToNext()
        }
        c.close()
        return list
    }

    /**
     * A null fixDateTime becomes 0, while null user_id and comment stay null.
     */
    private fun Cursor.createFixDay(): FixDaySt {
        return FixDaySt(
            id = getLongByName(BaseColumns._ID),
            userId = getLongOrNull("user_id"),
            fixDateTime = getLongOrNull("fixDateTime") ?: 0,
            comment = getStringOrNull("comment"),
        )
    }

}

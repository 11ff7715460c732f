/*
 * Persists fix-day rows in the SQLite table fixday: inserts, selects and deletes over a time range
 * limited by the user condition, and counts how often each comment text is used. Reads go through
 * getFixDaysByQuery, which walks the cursor and maps each row with createFixDay. The database is
 * taken from dbManager on every access.
 */
package com.torlaria.gymup.bfixday.data.storage.db

import android.content.ContentValues
import android.database.Cursor
import com.torlaria.gymup.bfixday.data.storage.FixDayStorage
import com.torlaria.gymup.bfixday.data.storage.entity.FixDaySt
import com.torlaria.gymup.common.data.storage.entity.CommentSt
import com.torlaria.gymup.common.utils.getIntByName
import com.torlaria.gymup.common.utils.getLongByName
import com.torlaria.gymup.common.utils.getLongOrNull
import com.torlaria.gymup.common.utils.getStringByName
import com.torlaria.gymup.common.utils.getStringOrNull
import com.torlaria.gymup.database.domain.DbManager
import com.torlaria.gymup.user.domain.CurrentUser
import com.torlaria.gymup.user.domain.getSqlCondition

class DbFixDayStorage(private val dbManager: DbManager) : FixDayStorage {
    /**
     * A getter, not a stored field, so each call reads whatever database dbManager holds at that
     * moment.
     */
    private val db get() = dbManager.db

    override fun addFixDay(fixDay: FixDaySt): Long {
        val values = ContentValues().apply {
            put("fixDateTime", fixDay.fixDateTime)
            put("user_id", fixDay.userId)
            put("comment", fixDay.comment)
        }
        // SQLiteDatabase.insert returns the new row id, or -1 on error; _id is left to the
        // database.
        return db.insert("fixday", null, values)
    }

    override fun getFixDays(
        start: Long,
        end: Long,
        user: CurrentUser,
    ): List<FixDaySt> {
        // Both bounds are exclusive; callers pass start-1 to include a record exactly at start.
        val query =
            "SELECT * FROM fixday" +
                " WHERE fixDateTime > $start AND fixDateTime < $end AND ${getSqlCondition(user)};"
        return getFixDaysByQuery(query)
    }

    override fun deleteFixDays(
        start: Long,
        end: Long,
        user: CurrentUser,
    ) {
        val query =
            "DELETE FROM fixday" +
                " WHERE fixDateTime > $start AND fixDateTime < $end AND ${getSqlCondition(user)};"
        db.execSQL(query)
    }

    override fun getComments(): List<CommentSt> {
        val comments = mutableListOf<CommentSt>()
        // One row per distinct non-empty comment, e.g. three days with "rest" and one with "sick"
        // give amounts 3 and 1; no order is requested.
        val query =
            "SELECT comment, COUNT(*) AS $KEY_AMOUNT FROM fixday" +
                " WHERE comment IS NOT NULL AND comment <> ''" +
                " GROUP BY comment;"

        val c = db.rawQuery(query, null)
        // On an empty result isAfterLast is already true, so the loop adds nothing.
        c.moveToFirst()
        while (!c.isAfterLast) {
            comments.add(
                CommentSt(
                    text = c.getStringByName("comment"),
                    amount = c.getIntByName(KEY_AMOUNT)
                )
            )
            c.moveToNext()
        }
        c.close()
        return comments
    }


    // internals

    private fun getFixDayByQuery(query: String): FixDaySt? {
        db.rawQuery(query, null).use { cursor ->
            return if (cursor.moveToFirst()) {
                createFixDay(cursor)
            } else {
                null
            }
        }
    }

    private fun getFixDaysByQuery(query: String): List<FixDaySt> {
        val fixDays = mutableListOf<FixDaySt>()
        val c = db.rawQuery(query, null)
        c.moveToFirst()
        while (!c.isAfterLast) {
            fixDays.add(createFixDay(c))
            c.moveToNext()
        }
        c.close()
        return fixDays
    }

    /**
     * Row _id becomes serverId, and a null fixDateTime becomes 0.
     */
    private fun createFixDay(c: Cursor): FixDaySt {
        return FixDaySt(
            serverId = c.getLongByName("_id"),
            userId = c.getLongOrNull("user_id"),
            fixDateTime = c.getLongOrNull("fixDateTime") ?: 0L,
            comment = c.getStringOrNull("comment")
        )
    }

    /**
     * Needed for getting number of comments
     */
    companion object {
        /**
         * Column alias shared by the COUNT query and the cursor read.
         */
        private const val KEY_AMOUNT = "amount"
    }
}

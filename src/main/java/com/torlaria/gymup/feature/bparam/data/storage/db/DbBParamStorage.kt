/*
 * Stores rows of the SQLite table bparam through the database held by DbManager, and maps each row
 * to a BParamSt. Every read builds a SQL string, runs it, walks the cursor from its first row and
 * hands each row to createBParam. Writes use insert, an update keyed on _id, or a raw DELETE. Each
 * read except getBParam and getComments adds the filter from getSqlCondition, which is called on a
 * CurrentUser that may be null.
 */
package com.torlaria.gymup.feature.bparam.data.storage.db

import android.content.ContentValues
import android.database.Cursor
import com.torlaria.gymup.appcore.database.DbManager
import com.torlaria.gymup.appcore.utils.getFloatOrNull
import com.torlaria.gymup.appcore.utils.getIntByName
import com.torlaria.gymup.appcore.utils.getLongByName
import com.torlaria.gymup.appcore.utils.getLongOrNull
import com.torlaria.gymup.appcore.utils.getStringByName
import com.torlaria.gymup.appcore.utils.getStringOrNull
import com.torlaria.gymup.feature.bparam.data.storage.BParamStorage
import com.torlaria.gymup.feature.bparam.data.storage.entity.BParamSt
import com.torlaria.gymup.feature.comment.data.CommentSt
import com.torlaria.gymup.feature.user.domain.CurrentUser
import com.torlaria.gymup.feature.user.domain.getSqlCondition

internal class DbBParamStorage(
    private val dbManager: DbManager
) : BParamStorage {

    /**
     * A getter, so dbManager.db is read again on every access instead of being captured once at
     * construction.
     */
    private val db get() = dbManager.db

    /**
     * Returns the row id that insert reports. Unlike saveBParam, this does not write fixday_id.
     */
    override fun addBParam(bParam: BParamSt): Long = db.insert(TABLE, null, ContentValues().apply {
        put("user_id", bParam.userId)
        put("fixDateTime", bParam.fixDateTime)
        put("th_bparam_id", bParam.thBParamId)
        put("size", bParam.size)
        put("comment", bParam.comment)
    })

    override fun getBParam(bParamId: Long): BParamSt? {
        return getBParamByQuery("SELECT * FROM $TABLE WHERE _id = $bParamId;")
    }

    override fun getBParams(user: CurrentUser?): List<BParamSt> {
        return getBParamsByQuery("SELECT * FROM $TABLE WHERE ${user.getSqlCondition()};")
    }

    override fun getBParams(thBParamId: Long, user: CurrentUser?): List<BParamSt> {
        return getBParamsByQuery("SELECT * FROM $TABLE WHERE th_bparam_id = $thBParamId AND " +
                "${user.getSqlCondition()} ORDER BY fixDateTime;"
        )
    }

    override fun getBParams(
        thBParamId: Long?,
        fixStartTime: Long?,
        fixEndTime: Long?,
        user: CurrentUser?
    ): List<BParamSt> {
        // Non-null filters are joined with AND. For example, thBParamId 3 and fixEndTime 500 give
        // "<user condition> AND th_bparam_id = 3 AND fixDateTime <= 500". When all three are null,
        // only the user filter is left.
        val selection = mutableListOf<String>().apply {
            add(user.getSqlCondition())
            if (thBParamId != null) add("th_bparam_id = $thBParamId")
            if (fixStartTime != null) add("fixDateTime >= $fixStartTime")
            if (fixEndTime != null) add("fixDateTime <= $fixEndTime")
        }.joinToString(" AND ")
        val orderBy = "fixDateTime ASC"
        val c = db.query(TABLE, null, selection, null, null, null, orderBy)
        // On an empty result moveToFirst fails and isAfterLast is true, so the loop is skipped and
        // an empty list is returned.
        c.moveToFirst()
        return mutableListOf<BParamSt>().apply {
            while (!c.isAfterLast) {
                add(createBParam(c))
                c.moveToNext()
            }
            c.close()
        }
    }

    override fun getLastBParams(limit: Int, user: CurrentUser?): List<BParamSt> {
        return getBParamsByQuery("SELECT * FROM $TABLE WHERE ${user.getSqlCondition()} " +
                "ORDER BY fixDateTime DESC LIMIT $limit;")
    }

    /**
     * Groups rows by their non-empty comment text and counts how many rows share each one. The
     * third CommentSt argument is passed as null.
     */
    override fun getComments(): List<CommentSt> = mutableListOf<CommentSt>().apply {
        val c = db.rawQuery(
            "SELECT comment, COUNT(*) AS amount FROM $TABLE " +
                    "WHERE comment IS NOT NULL AND comment <> '' " + "GROUP BY comment;",
            null
        )
        c.moveToFirst()
        while (!c.isAfterLast) {
            add(
                CommentSt(
                    text = c.getStringByName("comment"),
                    amount = c.getIntByName("amount"),
                    null
                )
            )
            c.moveToNext()
        }
        c.close()
    }

    /**
     * Picks the newest row with th_bparam_id 1 whose fixDateTime is no later than time + delta.
     * For example, time 1000 and delta 200 accept rows up to 1200. Returns null when no row
     * matches.
     */
    override fun getBodyWeightOnTime(time: Long, delta: Long, user: CurrentUser?): Float? {
        val query = ("SELECT * FROM $TABLE WHERE th_bparam_id = 1 AND fixDateTime <= ${time + delta} AND " +
                "${user.getSqlCondition()} ORDER BY fixDateTime DESC LIMIT 1;")
        return db.rawQuery(query, null).use {
            if (it.moveToFirst()) createBParam(it).size else null
        }
    }

    /**
     * MAX returns one row even when nothing matches, so in that case the value comes from getLong
     * on a NULL result rather than from the 0L branch.
     */
    override fun findLastUsageTime(thBParamId: Long, user: CurrentUser?): Long {
        val query = "SELECT MAX(fixDateTime) FROM $TABLE WHERE th_bparam_id = $thBParamId " +
                "AND ${user.getSqlCondition()};"
        return db.rawQuery(query, null).use {
            if (it.moveToFirst()) it.getLong(0) else 0L
        }
    }

    /**
     * Overwrites every column of the row whose _id equals bParam.id, including fixday_id.
     */
    override fun saveBParam(bParam: BParamSt) {
        val cv = ContentValues()
        cv.put("fixDateTime", bParam.fixDateTime)
        cv.put("user_id", bParam.userId)
        cv.put("th_bparam_id", bParam.thBParamId)
        cv.put("size", bParam.size)
        cv.put("comment", bParam.comment)
        cv.put("fixday_id", bParam.fixDayId)
        db.update(TABLE, cv, KEY_ID + "=" + bParam.id, null)
    }

    override fun deleteBParam(bParamId: Long) {
        val query = "DELETE FROM ${TABLE} WHERE ${KEY_ID}=${bParamId}"
        db.execSQL(query)
    }

    /**
     * use closes the cursor; only the first row is mapped.
     */
    private fun getBParamByQuery(query: String): BParamSt? {
        return db.rawQuery(query, null).use {
            if (it.moveToFirst()) createBParam(it) else null
        }
    }

    private fun getBParamsByQuery(query: String): List<BParamSt> {
        return mutableListOf<BParamSt>().apply {
            val c = db.rawQuery(query, null)
            c.moveToFirst()
            while (!c.isAfterLast) {
                add(createBParam(c))
                c.moveToNext()
            }
            c.close()
        }
    }

    /**
     * Columns that are NULL fall back to defaults: fixDateTime and thBParamId become 0, and size
     * becomes 0f. userId, comment and fixDayId stay null, while _id is read as a required value.
     */
    private fun createBParam(c: Cursor): BParamSt {
        return BParamSt(
            id = c.getLongByName(KEY_ID),
            userId = c.getLongOrNull("user_id"),
            fixDateTime = c.getLongOrNull("fixDateTime") ?: 0L,
            thBParamId = c.getLongOrNull("th_bparam_id") ?: 0L,
            size = c.getFloatOrNull("size") ?: 0f,
            comment = c.getStringOrNull("comment"),
            fixDayId = c.getLongOrNull("fixday_id"),
        )
    }

    private companion object {
        const val TABLE = "bparam"
        const val KEY_ID = "_id"
    }
}

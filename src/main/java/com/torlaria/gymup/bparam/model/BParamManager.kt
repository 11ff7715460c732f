/*
 * Reads and writes body-parameter records in the bparam table, together with the th_bparam
 * descriptions they reference, and builds BParam and ThBParam objects from cursor rows. Every list
 * is re-queried from the database on each call, so callers get a fresh list. add and delete
 * publish the affected record id on a shared flow so that screens can reload. getBParamsSmart
 * builds on the plain and period queries: it groups records by description and links each record
 * to the one measured before it.
 */
package com.torlaria.gymup.bparam.model

import android.content.ContentValues
import android.text.TextUtils
import com.torlaria.gymup.comment.model.Comment
import com.torlaria.gymup.comment.model.CommentManager
import com.torlaria.gymup.common.GymupApp
import com.torlaria.gymup.common.model.DbManager
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

object BParamManager {
    private val app = GymupApp.get()

    /**
     * With no replay and a buffer of 10 that drops the oldest entries, tryEmit never suspends and
     * never fails. Ids emitted while no one is collecting are lost, and if a slow collector leaves
     * 10 or more ids pending, the oldest of them are dropped.
     */
    private val bParamChangeFlow = MutableSharedFlow<Long>(
        extraBufferCapacity = 10,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    fun listenBParamChange(): SharedFlow<Long> = bParamChangeFlow.asSharedFlow()
    fun registerBParamChanged(bParamId: Long) = bParamChangeFlow.tryEmit(bParamId)

    /**
     * Returns all records of one description, ordered oldest first.
     */
    fun getBParams(th_bparam: ThBParam): List<BParam> {
        val bParams = mutableListOf<BParam>()
        val cursor = DbManager.db.rawQuery(
            "SELECT * FROM bparam WHERE th_bparam_id = " + th_bparam._id + " ORDER BY fixDateTime;",
            null
        )
        cursor.moveToFirst()
        while (!cursor.isAfterLast) {
            bParams.add(BParam(cursor))
            cursor.moveToNext()
        }
        cursor.close()
        return bParams
    }

    /**
     * Each read runs a new query and returns a new mutable list, so callers such as
     * getBParamsSmart and bParamsAsText can sort it in place.
     */
    val bParams: MutableList<BParam>
        get() {
            val bParams = mutableListOf<BParam>()
            val cursor = DbManager.db.rawQuery("SELECT * FROM bparam;", null)
            cursor.moveToFirst()
            while (!cursor.isAfterLast) {
                bParams.add(BParam(cursor))
                cursor.moveToNext()
            }
            cursor.close()
            return bParams
        }

    /**
     * Возвращает список записей параметров тела, сгруппированных по описанию BParam,
     * внутри группы - от новых к старым.
     * Если в фильтре заданы границы, то записи будут взяты из заданного периода.
     * Для каждой записи параметра тела в поле prevSize будет сохранено предыдущее значение.
     */
    fun getBParamsSmart(bParamsFilter: BParamsFilter): List<BParam> {
        var bParams: MutableList<BParam>?
        if (bParamsFilter.resultStartTime > 0 || bParamsFilter.resultEndTime > 0) {
            // getBParams ignores each bound that is 0 or less, so a filter with only an end time
            // still narrows the result.
            bParams = this.getBParams(null, bParamsFilter.resultStartTime, bParamsFilter.resultEndTime)
        } else {
            bParams = this.bParams
        }

        // Records of different descriptions are ordered by ascending thBParamId. Within one
        // description, the operands are swapped, which puts newer records first. Example: (id 2, t
        // 100), (id 1, t 50) and (id 2, t 300) sort to (1, 50), (2, 300), (2, 100).
        bParams!!.sortWith(Comparator { bp1, bp2 ->
            val x = if (bp1.thBParamId != bp2.thBParamId)
                bp1.thBParamId
            else
                bp2.fixDateTime
            val y = if (bp1.thBParamId != bp2.thBParamId)
                bp2.thBParamId
            else
                bp1.fixDateTime
            if (x < y) -1 else if (x == y) 0 else 1
        })

        // установим в prevSize - размер предыдущего измерения
        for (i in 0 until bParams.size) {
            if (i + 1 < bParams.size) {
                if (bParams[i].thBParamId == bParams[i + 1].thBParamId) {
                    bParams[i].prevSize = bParams[i + 1].size
                    bParams[i].prevFixDateTime = bParams[i + 1].fixDateTime
                }
            }
        }
        return bParams
    }

    fun deleteBparam(bparam: BParam) {
        deleteBparam(bparam._id)
    }

    /**
     * Deletes by id and then publishes the same id to the change flow.
     */
    fun deleteBparam(bParamId: Long) {
        DbManager.db.execSQL("DELETE FROM bparam WHERE _id=${bParamId}")
        registerBParamChanged(bParamId)
    }

    /**
     * A value of -1 (or -1f for size) means the field is unset, and that column is left out of the
     * insert.
     */
    fun addBParam(bparam: BParam) {
        val cv = ContentValues()
        if (bparam.fixDateTime != -1L) {
            cv.put("fixDateTime", bparam.fixDateTime)
        }
        if (bparam.thBParamId != -1L) {
            cv.put("th_bparam_id", bparam.thBParamId)
        }
        if (bparam.size != -1f) {
            cv.put("size", bparam.size)
        }
        // Characters up to ' ' are trimmed from both ends only to test for emptiness. Example:
        // "  ab " gives "ab". An empty or whitespace-only comment is not stored.
        if (bparam.comment != null) {
            val trimmedComment = bparam.comment!!.trim { it <= ' ' }
            if (trimmedComment != "") {
                // The comment is stored untrimmed; the trim only decides whether it is stored at
                // all.
                cv.put("comment", bparam.comment)
            }
        }
        // The id returned by the insert is written back into the passed object before the change
        // is published.
        bparam._id = DbManager.db.insert("bparam", null, cv)
        // The description's lastUsageTime only moves forward, so adding an older record leaves it
        // unchanged.
        if (bparam.thBParam.lastUsageTime < bparam.fixDateTime) {
            bparam.thBParam.lastUsageTime = bparam.fixDateTime
        }
        registerBParamChanged(bparam._id)
    }

    /**
     * True when at least one record references the description.
     */
    fun isThBParamInUse(th_bparam: ThBParam): Boolean {
        val cursor =
            DbManager.db.rawQuery("SELECT * FROM bparam WHERE th_bparam_id=" + th_bparam._id + ";", null)
        val count = cursor.count
        cursor.close()
        return count != 0
    }

    /**
     * Returns the descriptions that have at least one record.
     */
    val usedThBParams: List<ThBParam>
        get() {
            val thBParams = mutableListOf<ThBParam>()
            val cursor = DbManager.db.rawQuery(
                "SELECT * FROM th_bparam WHERE _id IN (SELECT th_bparam_id FROM bparam);",
                null
            )
            cursor.moveToFirst()
            while (!cursor.isAfterLast) {
                thBParams.add(ThBParam(cursor))
                cursor.moveToNext()
            }
            cursor.close()
            return thBParams
        }

    /**
     * Both bounds are exclusive here, unlike getBParams, where they are inclusive.
     */
    fun getUsedThBParamsInPeriod(startTimeStamp: Long, endTimeStamp: Long): List<ThBParam> {
        val thBParams = mutableListOf<ThBParam>()
        val cursor = DbManager.db.rawQuery(
            "SELECT * FROM th_bparam WHERE _id IN (SELECT th_bparam_id FROM bparam" +
                    " WHERE fixDateTime > " + startTimeStamp + " AND fixDateTime < " + endTimeStamp + ");",
            null
        )
        cursor.moveToFirst()
        while (!cursor.isAfterLast) {
            thBParams.add(ThBParam(cursor))
            cursor.moveToNext()
        }
        cursor.close()
        return thBParams
    }

    /**
     * Groups non-empty record comments by exact text, so each distinct text appears once with its
     * usage count. A comment is marked favorite when its text is in the favorite list for
     * TYPE_BPARAM.
     */
    val measuresComments: List<Comment>
        get() {
            val commentsList = mutableListOf<Comment>()
            val favTexts = CommentManager.getFavoriteComments(Comment.TYPE_BPARAM)
            val cursor = DbManager.db.rawQuery(
                "SELECT comment, COUNT(*) AS amount FROM bparam"
                        + " WHERE comment IS NOT NULL AND comment <> '' GROUP BY comment;", null
            )

            cursor.moveToFirst()
            while (!cursor.isAfterLast) {
                val c = Comment(Comment.TYPE_BPARAM)
                c.comment = cursor.getString(cursor.getColumnIndexOrThrow("comment"))
                c.usedAmount = cursor.getInt(cursor.getColumnIndexOrThrow("amount"))
                c.isFavorite = favTexts.contains(c.comment)
                commentsList.add(c)
                cursor.moveToNext()
            }
            cursor.close()
            return commentsList
        }

    /**
     * Renders every record, newest first, one getPlainInfo("") line each.
     */
    val bParamsAsText: String
        get() {
            val sb = StringBuilder()
            val allBParams = bParams
            allBParams.sortWith(Comparator { bp1, bp2 -> bp2.fixDateTime.compareTo(bp1.fixDateTime) })

            for (bParam in allBParams) {
                sb.append(bParam.getPlainInfo("")).append("\n")
            }
            return sb.toString()
        }

    /**
     * A condition is added only for a non-null description and for each positive bound, and the
     * conditions are joined with AND; the bounds are inclusive. Example: (null, 100, 0) gives
     * "fixDateTime >= 100". The result is sorted oldest first.
     */
    fun getBParams(thBParam: ThBParam?, fixStartTime: Long, fixEndTime: Long): MutableList<BParam> {
        val whereCond = mutableListOf<String>()
        if (thBParam != null) {
            whereCond.add("th_bparam_id = " + thBParam._id)
        }
        if (fixStartTime > 0) {
            whereCond.add("fixDateTime >= " + fixStartTime)
        }
        if (fixEndTime > 0) {
            whereCond.add("fixDateTime <= " + fixEndTime)
        }

        val where = TextUtils.join(" AND ", whereCond)
        val c = DbManager.db.query("bparam", null, where, null, null, null, "fixDateTime ASC")

        val bParams = mutableListOf<BParam>()
        c.moveToFirst()
        while (!c.isAfterLast) {
            bParams.add(BParam(c))
            c.moveToNext()
        }
        c.close()
        return bParams
    }

    /**
     * Вернуть последние записи параметров тела.
     */
    fun getLastBParams(amount: Int): MutableList<BParam> {
        val bParams = mutableListOf<BParam>()
        val cursor = DbManager.db.rawQuery(
            "SELECT * FROM bparam"
                    + " ORDER BY fixDateTime"
                    + " DESC LIMIT " + amount + ";", null
        )
        cursor.moveToFirst()
        while (!cursor.isAfterLast) {
            bParams.add(BParam(cursor))
            cursor.moveToNext()
        }
        cursor.close()
        return bParams
    }

    /**
     * Returns the size of the newest record of the description with _id 1 whose time is at or
     * before localTime + delta, or -1 when there is none. Example: localTime 1000 and delta 60
     * select the latest record at or before 1060.
     */
    fun getBodyWeightOnTime(localTime: Long, delta: Long): Float {
        val lastBParamsQuery =
            "SELECT * FROM bparam" +
                    " WHERE th_bparam_id = 1" +
                    " AND fixDateTime <= " + (localTime + delta) +
                    " ORDER BY fixDateTime DESC LIMIT 1;"

        var weight = -1f
        val cursor = DbManager.db.rawQuery(lastBParamsQuery, null)
        if (cursor.moveToFirst()) {
            weight = BParam(cursor).size
        }
        cursor.close()
        return weight
    }

}

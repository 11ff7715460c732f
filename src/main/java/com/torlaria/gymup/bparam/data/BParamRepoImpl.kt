/*
 * Stores and reads body-parameter measurements in the bparam table through DbRepo. Each insert or
 * delete emits the affected row id on a shared flow that callers obtain from listenBParamChange.
 * Read methods walk a cursor and turn each row into a BParam. getBParamsSmart reuses the range
 * query or the full list, then sorts the results and links each measurement to the older one of
 * the same template. Other methods look up th_bparam templates that have measurements, and group
 * the stored comment texts, marking the ones CommentRepo reports as favourites.
 */
package com.torlaria.gymup.bparam.data

import android.content.ContentValues
import android.text.TextUtils
import com.torlaria.gymup.bparam.domain.BParam
import com.torlaria.gymup.bparam.domain.BParamRepo
import com.torlaria.gymup.bparam.domain.BParamsFilter
import com.torlaria.gymup.comment.domain.Comment
import com.torlaria.gymup.comment.domain.CommentRepo
import com.torlaria.gymup.database.domain.DbRepo
import com.torlaria.gymup.th_bparam.domain.ThBParam
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

class BParamRepoImpl(
    private val dbRepo: DbRepo,
    private val commentRepo: CommentRepo
) : BParamRepo {

    /**
     * The extra buffer of 10 lets tryEmit succeed without waiting for collectors. When the buffer
     * is full, the oldest pending id is dropped, so a slow collector may miss ids but emitters
     * never block.
     */
    private val bParamChangeFlow = MutableSharedFlow<Long>(
        extraBufferCapacity = 10,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    override fun addBParam(bParam: BParam) {
        val cv = ContentValues()
        // Fields left at -1 or -1f are treated as unset and not written, so those columns keep
        // whatever the database gives them.
        if (bParam.fixDateTime != -1L) cv.put("fixDateTime", bParam.fixDateTime)
        if (bParam.thBParamId != -1L) cv.put("th_bparam_id", bParam.thBParamId)
        if (bParam.size != -1f) cv.put("size", bParam.size)
        val comment = bParam.comment
        // Text that is empty or made only of characters up to the space code is not stored, so
        // blank comments never reach getMeasuresComments.
        if (comment != null && comment.trim { it <= ' ' } != "") cv.put("comment", comment)

        // The id returned by insert, which is -1 if the insert fails, is written back into bParam
        // and is also the id emitted below.
        bParam.id = dbRepo.db.insert("bparam", null, cv)
        // обновляем lastUsageTime шаблона, если замер новее
        if (bParam.thBParam!!.lastUsageTime < bParam.fixDateTime) {
            bParam.thBParam!!.lastUsageTime = bParam.fixDateTime
        }
        registerBParamChanged(bParam.id)
    }

    override fun deleteBParam(bParamId: Long) {
        // The id is emitted whether or not a row matched.
        dbRepo.execSQL("DELETE FROM bparam WHERE _id=$bParamId")
        registerBParamChanged(bParamId)
    }

    override fun getBParams(): MutableList<BParam> {
        return mutableListOf<BParam>().apply {
            val query = "SELECT * FROM bparam;"
            val c = dbRepo.rawQuery(query)
            // On an empty cursor, isAfterLast is already true after moveToFirst, so the loop is
            // skipped and an empty list is returned.
            c.moveToFirst()
            while (!c.isAfterLast) {
                add(BParam(c))
                c.moveToNext()
            }
            c.close()
        }
    }

    override fun getBParams(thBParam: ThBParam): MutableList<BParam> {
        return mutableListOf<BParam>().apply {
            val query = """
                SELECT * FROM bparam 
                WHERE th_bparam_id = ${thBParam.id} 
                ORDER BY fixDateTime;
            """.trimIndent()
            val c = dbRepo.rawQuery(query)
            c.moveToFirst()
            while (!c.isAfterLast) {
                add(BParam(c))
                c.moveToNext()
            }
            c.close()
        }
    }

    /**
     * вернет список замеров в границах [fixStartTime; fixEndTime].
     * Если thBParam == null - то выборка для всех BParams
     */
    override fun getBParams(
        thBParam: ThBParam?,
        fixStartTime: Long,
        fixEndTime: Long
    ): MutableList<BParam> {
        // A bound of 0 or less means "not set" and adds no clause. For example, a null template
        // with start 0 and end 500 gives only "fixDateTime <= 500", and both bounds are inclusive.
        val whereClauses = mutableListOf<String>()
        if (thBParam != null) {
            whereClauses.add("th_bparam_id = " + thBParam.id)
        }
        if (fixStartTime > 0) {
            whereClauses.add("fixDateTime >= " + fixStartTime)
        }
        if (fixEndTime > 0) {
            whereClauses.add("fixDateTime <= " + fixEndTime)
        }

        // With no clauses the join gives an empty selection, and the query then returns every row,
        // sorted by time.
        val where = TextUtils.join(" AND ", whereClauses)
        val c = dbRepo.db.query(
            "bparam", null,
            where, null, null, null, "fixDateTime ASC"
        )
        val bParams = mutableListOf<BParam>()
        c.moveToFirst()
        while (!c.isAfterLast) {
            bParams.add(BParam(c))
            c.moveToNext()
        }
        c.close()

        return bParams
    }

    override fun getBParamsAsText(): String {
        val builder = StringBuilder()
        val bParams = getBParams().apply {
            // Sorts newest first by comparing the second measurement's time with the first's.
            sortWith { bParam1: BParam, bParam2: BParam ->
                bParam2.fixDateTime.compareTo(bParam1.fixDateTime)
            }
        }

        for (bParam in bParams) {
            // Each measurement's plain text ends with a newline, so the result has one measurement
            // per line.
            val plainInfo = bParam.getPlainInfo("").run { append("\n") }
            builder.append(plainInfo)
        }

        return builder.toString()
    }

    /**
     * Выбирает замеры из [BParamsFilter.getResultStartTime; BParamsFilter.getResultEndTime]
     * (если границы не заданы - все замеры), сортирует их по типу и по дате в порядке убывания
     * и проставляет каждому замеру предыдущий замер того же типа
     */
    override fun getBParamsSmart(bParamsFilter: BParamsFilter): MutableList<BParam> {
        val resultStartTime = bParamsFilter.resultStartTime
        val resultEndTime = bParamsFilter.resultEndTime
        // If either bound is set, the range query runs with no template filter; if both are 0 or
        // less, the whole table is read.
        val bParams: MutableList<BParam> =
            if (resultStartTime > 0 || resultEndTime > 0) {
                getBParams(null, resultStartTime, resultEndTime)
            } else {
                getBParams()
            }

        // устанавливаем предыдущий замер
        bParams.sortWith { o1: BParam, o2: BParam ->
            if (o1.thBParamId != o2.thBParamId) {
                o1.thBParamId.compareTo(o2.thBParamId)
            } else { // thBParamIds равны
                (o2.fixDateTime.compareTo(o1.fixDateTime))
            }
        }
        // After the sort, each template's measurements are adjacent and ordered newest first, so a
        // neighbour with the same template id is the previous measurement. For example, template 1
        // at times 300, 200 and 100: the one at 300 gets prev values from 200, and the one at 200
        // gets them from 100.
        var i = 0
        while (i < bParams.size) {
            // The last element has no successor. The oldest measurement of each template also gets
            // no prev values, because its neighbour has a different template id.
            if (i + 1 < bParams.size) {
                val b1 = bParams[i]
                val b2 = bParams[i + 1]
                if (b1.thBParamId == b2.thBParamId) {
                    b1.prevSize = b2.size
                    b1.prevFixDateTime = b2.fixDateTime
                }
            }
            i++
        }
        return bParams
    }

    override fun getBodyWeightOnTime(time: Long, delta: Long): Float {
        // delta moves the cutoff; a negative delta looks earlier than time.
        val timeInMs = time + delta
        // ищем последний замер веса не позже time + delta
        val sql = "SELECT * FROM bparam " +
                "WHERE th_bparam_id = 1 AND fixDateTime <= $timeInMs " + // thBParamId == 1 - вес тела
                "ORDER BY fixDateTime DESC LIMIT 1;"
        val c = dbRepo.rawQuery(sql)

        // Stays -1 when no template-1 measurement exists at or before the cutoff.
        var resultWeight = -1f
        if (c.moveToFirst()) {
            val bParam = BParam(c)
            resultWeight = bParam.size
        }

        c.close()
        return resultWeight
    }

    override fun getLastBParams(limit: Int): MutableList<BParam> {
        return mutableListOf<BParam>().apply {
            // Returns at most limit rows, newest first.
            val sql = "SELECT * FROM bparam ORDER BY fixDateTime DESC LIMIT $limit;"
            val c = dbRepo.rawQuery(sql)
            c.moveToFirst()
            while (!c.isAfterLast) {
                add(BParam(c))
                c.moveToNext()
            }
            c.close()
        }
    }

    override fun getMeasuresComments(): MutableList<Comment> {
        return mutableListOf<Comment>().apply {
            // The same value, 7, is passed here and to each Comment below.
            val favoriteComments: List<String> = commentRepo.getFavoriteComments(7)
            val sql =
                """ SELECT comment, COUNT(*) AS amount FROM bparam 
                        WHERE comment IS NOT NULL AND comment <> '' 
                        GROUP BY comment;""".trimMargin()
            val c = dbRepo.rawQuery(sql)
            c.moveToFirst()
            while (!c.isAfterLast) {
                val comment = Comment(7)
                comment.text = c.getString(c.getColumnIndexOrThrow("comment"))
                comment.usedAmount = c.getInt(c.getColumnIndexOrThrow("amount"))
                // Favourites are matched by exact text, so differences in case or spacing count as
                // different comments.
                comment.isFavorite = favoriteComments.contains(comment.text)
                add(comment)
                c.moveToNext()
            }
            c.close()
        }
    }

    override fun getUsedThBParams(): MutableList<ThBParam> {
        return mutableListOf<ThBParam>().apply {
            // The IN subquery returns each used template once, however many measurements refer to
            // it.
            val query = "SELECT * FROM th_bparam " +
                    "WHERE _id IN (SELECT th_bparam_id FROM bparam);"
            val c = dbRepo.rawQuery(query)
            c.moveToFirst()
            while (!c.isAfterLast) {
                add(ThBParam(c))
                c.moveToNext()
            }
            c.close()
        }
    }

    override fun getUsedThBParamsInPeriod(startTime: Long, endTime: Long): MutableList<ThBParam> {
        return mutableListOf<ThBParam>().apply {
            val query = "SELECT * FROM th_bparam " +
                    "WHERE _id IN (SELECT th_bparam_id " +
                    "FROM bparam " +
                    "WHERE fixDateTime > $startTime " +
                    "AND fixDateTime < $endTime);"

            val c = dbRepo.rawQuery(query)
            c.moveToFirst()
            while (!c.isAfterLast) {
                add(ThBParam(c))
                c.moveToNext()
            }
            c.close()
        }
    }

    override fun isThBParamInUse(th_bparam: ThBParam): Boolean {
        val cursor = dbRepo.rawQuery("SELECT * FROM bparam WHERE th_bparam_id=${th_bparam.id};")
        // The cursor is opened only to read its row count, and any matching row makes the result
        // true.
        val bool = cursor.count != 0
        cursor.close()
        return bool
    }

    override fun listenBParamChange(): SharedFlow<Long> {
        return bParamChangeFlow.asSharedFlow()
    }

    /**
     * The result of tryEmit is returned. With extra buffer capacity and the drop-oldest policy,
     * the emit does not wait for collectors.
     */
    override fun registerBParamChanged(bParamId: Long) = bParamChangeFlow.tryEmit(bParamId)

}

/*
 * Reads and writes rows of the th_bparam table through DbRepo, building a ThBParam from each
 * cursor row. Only the writers, add and delete, push the affected row id into a shared change
 * flow, so collectors of listenThBParamChange hear about edits but not reads. User-added rows can
 * also be exported as a compact JSON object.
 */
package com.torlaria.gymup.th_bparam.data

import android.content.ContentValues
import android.database.Cursor

import com.torlaria.gymup.database.domain.DbRepo
import com.torlaria.gymup.th_bparam.domain.ThBParam
import com.torlaria.gymup.th_bparam.domain.ThBParamRepo

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

import org.json.JSONArray
import org.json.JSONObject

class ThBParamRepoImpl(
    private val dbRepo: DbRepo
) : ThBParamRepo {
    /**
     * With no replay, only collectors active at emit time see an id; up to 10 unread ids are
     * buffered and older ones are dropped past that, so emitting never suspends.
     */
    private val thBParamChangeFlow: MutableSharedFlow<Long> = MutableSharedFlow(
        replay = 0,
        extraBufferCapacity = 10,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    /**
     * The returned cursor is open and owned by the caller, who must close it, as
     * getUserBParamsForIos does with use.
     */
    private fun getUserThBParams(): Cursor {
        val sql = "SELECT * FROM th_bparam WHERE isAddedByUser = 1 ORDER BY title;"
        return dbRepo.rawQuery(sql)
    }

    override fun add(thBParam: ThBParam) {
        val cv = ContentValues().apply {
            thBParam.name?.let { put("title", it) }
            if (thBParam.isAddedByUser) put("isAddedByUser", 1)
        }
        // insert returns the new row id, or -1 on failure, and that value is written back into the
        // object and then emitted.
        thBParam.id = dbRepo.db.insert("th_bparam", null, cv)
        registerThBParamChanged(thBParam.id)
    }

    override fun delete(thBParam: ThBParam) {
        dbRepo.execSQL("DELETE FROM th_bparam WHERE _id=${thBParam.id}")
        // The id is emitted even when no row matched it.
        registerThBParamChanged(thBParam.id)
    }

    /**
     * Rows with lastUsageTime 0 or less are treated as never used; limit 3 over five used rows
     * yields the three most recent, newest first.
     */
    override fun getLastThBParams(limit: Int): List<ThBParam> {
        val list = ArrayList<ThBParam>()
        val sql = "SELECT * FROM th_bparam " +
                "WHERE lastUsageTime > 0 " +
                "ORDER BY lastUsageTime DESC " +
                "LIMIT $limit;"
        dbRepo.rawQuery(sql).use { c ->
            c.moveToFirst()
            while (c.isAfterLast.not()) {
                list.add(ThBParam(c))
                c.moveToNext()
            }
        }
        return list
    }

    override fun getThBParams(): MutableList<ThBParam> {
        val list = ArrayList<ThBParam>()
        val sql = "SELECT * FROM th_bparam;"
        dbRepo.rawQuery(sql).use { c ->
            c.moveToFirst()
            while (c.isAfterLast.not()) {
                list.add(ThBParam(c))
                c.moveToNext()
            }
        }
        return list
    }

    /**
     * Produces {"userBParams":[{"i":id,"n":name},…]} in title order; with no user-added rows the
     * array is empty.
     */
    override fun getUserBParamsForIos(): JSONObject {
        val json = JSONObject()
        val jsonArray = JSONArray()
        getUserThBParams().use { c ->
            c.moveToFirst()
            while (c.isAfterLast.not()) {
                val th = ThBParam(c)
                jsonArray.put(
                    JSONObject().apply {
                        put("i", th.id)
                        put("n", th.name)
                    }
                )
                c.moveToNext()
            }
        }
        json.put("userBParams", jsonArray)
        return json
    }

    override fun listenThBParamChange(): SharedFlow<Long> = thBParamChangeFlow.asSharedFlow()

    override fun registerThBParamChanged(thBParamId: Long) = thBParamChangeFlow.tryEmit(thBParamId)
}

/*
 * Reads and writes rows of the th_bpose table through DbRepo, turning each cursor row into a
 * ThBPose. Inserting or deleting a row publishes its id on a shared flow that listenThBPoseChange
 * exposes, while queries publish nothing. User-added rows can be exported to JSON keyed by short
 * names.
 */
package com.torlaria.gymup.th_bpose.data

import android.content.ContentValues
import android.database.Cursor

import com.torlaria.gymup.database.domain.DbRepo
import com.torlaria.gymup.th_bpose.domain.ThBPose
import com.torlaria.gymup.th_bpose.domain.ThBPoseRepo

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

import org.json.JSONArray
import org.json.JSONObject

class ThBPoseRepoImpl(
    private val dbRepo: DbRepo
) : ThBPoseRepo {
    /**
     * Zero replay means late collectors miss earlier ids; the 10-slot buffer with DROP_OLDEST
     * makes tryEmit succeed without suspending even if collectors lag.
     */
    private val thBPoseChangeFlow: MutableSharedFlow<Long> = MutableSharedFlow(
        replay = 0,
        extraBufferCapacity = 10,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    /**
     * Caller must close this cursor; getUserBPosesForIos wraps it in use.
     */
    private fun getUserThBPoses(): Cursor {
        val sql = "SELECT * FROM th_bpose WHERE isAddedByUser == 1 ORDER BY title;"
        return dbRepo.rawQuery(sql)
    }

    override fun add(thBPose: ThBPose) {
        val cv = ContentValues().apply {
            thBPose.name?.let { put("title", it) }
            if (thBPose.isAddedByUser) put("isAddedByUser", 1)
        }
        // The row id from insert, -1 if it failed, replaces the object's id before the change is
        // announced.
        thBPose.id = dbRepo.db.insert("th_bpose", null, cv)
        registerThBPoseChanged(thBPose.id)
    }

    override fun delete(thBPoseId: Long) {
        // Works from the bare id, so no ThBPose object is touched, and the id is announced whether
        // or not a row existed.
        dbRepo.execSQL("DELETE FROM th_bpose WHERE _id=$thBPoseId")
        registerThBPoseChanged(thBPoseId)
    }

    override fun getLastThBPoses(limit: Int): List<ThBPose> {
        val list = ArrayList<ThBPose>()
        val sql = "SELECT * FROM th_bpose " +
                "WHERE lastUsageTime > 0 " +
                "ORDER BY lastUsageTime DESC " +
                "LIMIT $limit;"
        dbRepo.rawQuery(sql).use { c ->
            c.moveToFirst()
            while (c.isAfterLast.not()) {
                list.add(ThBPose(c))
                c.moveToNext()
            }
        }
        return list
    }

    override fun getThBPoses(): List<ThBPose> {
        val list = ArrayList<ThBPose>()
        val sql = "SELECT * FROM th_bpose;"
        dbRepo.rawQuery(sql).use { c ->
            c.moveToFirst()
            while (c.isAfterLast.not()) {
                list.add(ThBPose(c))
                c.moveToNext()
            }
        }
        return list
    }

    /**
     * Each user-added row becomes {"i":id,"n":name} inside the "userBPoses" array, sorted by
     * title.
     */
    override fun getUserBPosesForIos(): JSONObject {
        val json = JSONObject()
        val jsonArray = JSONArray()
        getUserThBPoses().use { c ->
            c.moveToFirst()
            while (c.isAfterLast.not()) {
                val th = ThBPose(c)
                jsonArray.put(
                    JSONObject().apply {
                        put("i", th.id)
                        put("n", th.name)
                    }
                )
                c.moveToNext()
            }
        }
        json.put("userBPoses", jsonArray)
        return json
    }

    override fun listenThBPoseChange(): SharedFlow<Long> = thBPoseChangeFlow.asSharedFlow()

    override fun registerThBPoseChanged(thBPoseId: Long) = thBPoseChangeFlow.tryEmit(thBPoseId)
}

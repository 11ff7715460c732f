/*
 * Stores poses in the th_bpose table through DbManager.db and publishes the id of a pose after add
 * or delete writes it, so open screens can notice the change. Listeners subscribe through
 * listenThBPoseChange and get ids as they are emitted. The read methods walk a Cursor row by row
 * into ThBPose objects, close it, and return a list or, for user-added poses, a JSON object.
 */
package com.torlaria.gymup.bpose.model

import android.content.ContentValues
import android.database.Cursor

import com.torlaria.gymup.common.model.DbManager

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object ThBPoseManager {

    /**
     * With a buffer of 10 and DROP_OLDEST, emitting never waits: slow collectors lose the oldest
     * ids, and with no collectors an id is simply discarded.
     */
    private val thBPoseChangeFlow = MutableSharedFlow<Long>( // Вообще это экзмпляр SharedFlow
        extraBufferCapacity = 10,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    /**
     * Вернуть поток изменений поз (thBPose)
     */
    fun listenThBPoseChange(): SharedFlow<Long> {
        return thBPoseChangeFlow.asSharedFlow()
    }

    /**
     * Зарегистрировать изменение позы (thBPose)
     */
    fun registerThBPoseChanged(thBPoseId: Long): Boolean {
        // The result is tryEmit's, which the DROP_OLDEST buffer lets succeed without suspending.
        return thBPoseChangeFlow.tryEmit(thBPoseId)
    }

    fun add(thBPose: ThBPose) {
        val values = ContentValues().apply {
            // A null name leaves title out so the column keeps its default; the flag is written
            // only when true.
            if (thBPose.name != null) put("title", thBPose.name)
            if (thBPose.isAddedByUser) put("isAddedByUser", 1)
        }
        // insert returns the new row id, or -1 if the insert fails; it is stored on the object so
        // the emitted id and later saves refer to the new row.
        thBPose._id = DbManager.db.insert("th_bpose", null, values)
        registerThBPoseChanged(thBPose._id)
    }


    fun delete(thBPose: ThBPose) {
        DbManager.db.execSQL("DELETE FROM th_bpose WHERE _id=${thBPose._id}")
        registerThBPoseChanged(thBPose._id)
    }

    fun getThBPoses2(): List<ThBPose> {
        val result = mutableListOf<ThBPose>()
        val c = DbManager.db.rawQuery("SELECT * FROM th_bpose;", null)
        // On an empty result the cursor is already after the last row, so the loop never runs and
        // an empty list is returned.
        c.moveToFirst()
        while (!c.isAfterLast()) {
            result.add(ThBPose(c))
            c.moveToNext()
        }
        c.close()
        return result
    }

    private fun getUserThBPoses(): Cursor {
        return DbManager.db.rawQuery(
            "SELECT * FROM th_bpose " +
                    "WHERE isAddedByUser == 1 " +     // только пользовательские позы
                    "ORDER BY title;",
            null
        )
    }

    @Throws(JSONException::class)
    fun getUserBPosesForIos(): JSONObject {
        val result = JSONObject()
        val userBPosesJA = JSONArray()
        var c = getUserThBPoses()
        c.moveToFirst()
        while (!c.isAfterLast()) {
            val thBPose = ThBPose(c)
            val userBPosesJO = JSONObject()
            // Output shape: {"userBPoses":[{"i":id,"n":name},...]}, ordered by title.
            userBPosesJO.put("i", thBPose._id)
            userBPosesJO.put("n", thBPose.name)
            userBPosesJA.put(userBPosesJO)
            c.moveToNext()
        }
        c.close()
        result.put("userBPoses", userBPosesJA)
        return result
    }

    fun fillThBPose() {
        // Inserts rows with ids 1 to 13 and only _id set; every other column takes its default.
        for (i in 1..13) {
            DbManager.db
                .execSQL("INSERT INTO th_bpose (_id) VALUES ($i);")
        }
    }

    /**
     * Возвращает последние использованные thBPose
     */
    fun getLastThBPoses(limit: Int): List<ThBPose> {
        val result = mutableListOf<ThBPose>()
        // Rows with lastUsageTime 0 or below are skipped; newest use comes first, e.g. limit 5
        // gives at most five rows.
        val sql = "SELECT * FROM th_bpose WHERE lastUsageTime > 0" +
                " ORDER BY lastUsageTime DESC" +
                " LIMIT $limit;"

        val c = DbManager.db.rawQuery(sql, null)
        c.moveToFirst()
        while (!c.isAfterLast) {
            result.add(ThBPose(c))
            c.moveToNext()
        }
        c.close()

        return result
    }
}

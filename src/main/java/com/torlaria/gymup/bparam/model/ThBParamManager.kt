/*
 * Maintains the th_bparam table of body-parameter descriptions. It inserts and deletes
 * descriptions, lists them, exports the user-added ones as JSON, seeds the initial rows and lists
 * the recently used ones. add and delete publish the affected id on a change flow that buffers
 * like the one in BParamManager: 10 slots, dropping the oldest, with nothing replayed.
 */
package com.torlaria.gymup.bparam.model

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

object ThBParamManager {

    private val thBParamChangeFlow = MutableSharedFlow<Long>(
        extraBufferCapacity = 10,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    fun listenThBParamChange(): SharedFlow<Long> = thBParamChangeFlow.asSharedFlow()
    fun registerThBParamChanged(thBParamId: Long) = thBParamChangeFlow.tryEmit(thBParamId)

    /**
     * The title is written only when the name is non-null, and isAddedByUser only when it is true;
     * otherwise those columns are omitted. The new row id is written back into the object.
     */
    fun add(thBParam: ThBParam) {
        val cv = ContentValues()
        if (thBParam.name != null) {
            cv.put("title", thBParam.name)
        }
        if (thBParam.isAddedByUser) {
            cv.put("isAddedByUser", 1)
        }

        thBParam._id = DbManager.db.insert("th_bparam", null, cv)
        registerThBParamChanged(thBParam._id)
    }

    /**
     * Publishes the id of the deleted description after the row is removed.
     */
    fun delete(thBParam: ThBParam) {
        DbManager.db.execSQL("DELETE FROM th_bparam WHERE _id=${thBParam._id}")
        registerThBParamChanged(thBParam._id)
    }

    val thBParams2: List<ThBParam>
        get() {
            val thBParams = mutableListOf<ThBParam>()
            val cursor = DbManager.db.rawQuery("SELECT * FROM th_bparam;", null)
            cursor.moveToFirst()
            while (!cursor.isAfterLast) {
                thBParams.add(ThBParam(cursor))
                cursor.moveToNext()
            }
            cursor.close()
            return thBParams
        }

    /**
     * Each read opens a new cursor that the caller must close, as userBParamsForIos does.
     */
    private val userThBParams: Cursor
        get() = DbManager.db.rawQuery(
            "SELECT * FROM th_bparam WHERE isAddedByUser = 1 ORDER BY title;",
            null
        )

    /**
     * Produces {"userBParams":[{"i":id,"n":name},...]} for user-added descriptions, ordered by
     * title.
     */
    val userBParamsForIos: JSONObject
        @Throws(JSONException::class)
        get() {
            val json = JSONObject()
            val userBParamsJsonArray = JSONArray()

            val userThBParamsCursor = userThBParams
            userThBParamsCursor.moveToFirst()
            while (!userThBParamsCursor.isAfterLast) {
                val userThBParam = ThBParam(userThBParamsCursor)
                val paramJson = JSONObject()
                paramJson.put("i", userThBParam._id)
                paramJson.put("n", userThBParam.name)
                userBParamsJsonArray.put(paramJson)
                userThBParamsCursor.moveToNext()
            }
            userThBParamsCursor.close()
            json.put("userBParams", userBParamsJsonArray)
            return json
        }

    /**
     * Заполнение таблицы описаний параметров тела.
     */
    fun fillThBParamTable() {
        // Inserts rows with _id 1 through 19, since until excludes 20, and sets no other column.
        for (i in 1 until 20) {
            DbManager.db.execSQL("INSERT INTO th_bparam (_id) VALUES ($i);")
        }
    }

    /**
     * Only descriptions with a positive lastUsageTime are included, most recently used first,
     * capped at amount rows.
     */
    fun getLastThBParams(amount: Int): MutableList<ThBParam> {
        val thBParams = mutableListOf<ThBParam>()
        val cursor = DbManager.db.rawQuery(
            "SELECT * FROM th_bparam WHERE lastUsageTime > 0"
                    + " ORDER BY lastUsageTime"
                    + " DESC LIMIT " + amount + ";", null
        )
        cursor.moveToFirst()
        while (!cursor.isAfterLast) {
            thBParams.add(ThBParam(cursor))
            cursor.moveToNext()
        }
        cursor.close()
        return thBParams
    }

}

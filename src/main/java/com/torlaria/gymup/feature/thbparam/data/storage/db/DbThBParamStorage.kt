/*
 * Keeps ThBParamSt records in the SQLite th_bparam table, obtained from DbManager. Writes build
 * ContentValues from the four non-id fields. Reads run raw SQL and map each cursor row through
 * createThBParam, taking either the first row or all rows. Two queries also look in the bparam
 * table's th_bparam_id column to find the records it references.
 */
package com.torlaria.gymup.feature.thbparam.data.storage.db

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

import com.torlaria.gymup.appcore.database.DbManager
import com.torlaria.gymup.appcore.utils.getBooleanOrFalse
import com.torlaria.gymup.appcore.utils.getLongByName
import com.torlaria.gymup.appcore.utils.getLongOrNull
import com.torlaria.gymup.appcore.utils.getStringOrNull
import com.torlaria.gymup.feature.thbparam.data.storage.ThBParamStorage
import com.torlaria.gymup.feature.thbparam.data.storage.entity.ThBParamSt

internal class DbThBParamStorage(
    private val dbManager: DbManager
) : ThBParamStorage {

    /**
     * Read from dbManager on each access rather than kept, so every call uses the database the
     * manager exposes at that moment.
     */
    private val db: SQLiteDatabase get() = dbManager.db

    override fun add(thBParam: ThBParamSt): Long {
        val cv = ContentValues().apply {
            put("title", thBParam.title)
            put("isAddedByUser", thBParam.isAddedByUser)
            put("lastUsageTime", thBParam.lastUsageTime)
            put("pinGraphTime", thBParam.pinGraphTime)
        }
        // SQLiteDatabase.insert returns the new row id, or -1 on failure. The id field of thBParam
        // is never put into the values.
        return db.insert("th_bparam", null, cv)
    }

    override fun getThBParam(thBParamId: Long): ThBParamSt? {
        return getThBParamByQuery("SELECT * FROM th_bparam WHERE _id = $thBParamId;")
    }

    override fun getThBParams() = getThBParamsByQuery("SELECT * FROM th_bparam;")

    override fun getUsersThBParams() = getThBParamsByQuery(
        "SELECT * FROM th_bparam WHERE isAddedByUser = 1 ORDER BY title;"
    )

    /**
     * Rows whose lastUsageTime is zero or NULL never match. With limit 3, the three most recently
     * used rows come back, newest first.
     */
    override fun getLastThBParams(limit: Int) = getThBParamsByQuery(
        "SELECT * FROM th_bparam WHERE lastUsageTime > 0 ORDER BY lastUsageTime DESC LIMIT $limit;"
    )

    override fun getUsedThBParams() = getThBParamsByQuery("SELECT * FROM th_bparam WHERE _id IN (SELECT th_bparam_id FROM bparam);")

    /**
     * Both bounds are exclusive, so a bparam whose fixDateTime equals startTime or endTime is not
     * counted.
     */
    override fun getUsedThBParamsInPeriod(startTime: Long, endTime: Long) = getThBParamsByQuery(
        "SELECT * FROM th_bparam WHERE _id IN (SELECT th_bparam_id FROM bparam WHERE fixDateTime > $startTime AND fixDateTime < $endTime);")

    override fun saveThBParam(thBParam: ThBParamSt) {
        val cv = ContentValues().apply {
            put("title", thBParam.title)
            put("isAddedByUser", thBParam.isAddedByUser)
            put("lastUsageTime", thBParam.lastUsageTime)
            put("pinGraphTime", thBParam.pinGraphTime)
        }
        // Overwrites all four columns of the row whose _id equals thBParam.id. If no such row
        // exists, nothing changes.
        db.update("th_bparam", cv, "_id=" + thBParam.id, null)
    }

    override fun delete(thBParamId: Long) {
        db.execSQL("DELETE FROM th_bparam WHERE _id=$thBParamId")
    }

    private fun getThBParamByQuery(query: String): ThBParamSt? {
        // use closes the cursor on both returns, and only the first row is read.
        db.rawQuery(query, null).use { cursor ->
            if (cursor.moveToFirst()) {
                return createThBParam(cursor)
            }
            return null
        }
    }

    private fun getThBParamsByQuery(query: String): List<ThBParamSt> {
        val list = mutableListOf<ThBParamSt>()
        val cursor = db.rawQuery(query, null)
        // On an empty result, moveToFirst fails and isAfterLast is already true, so the loop is
        // skipped and an empty list is returned.
        cursor.moveToFirst()
        while (!cursor.isAfterLast) {
            list.add(createThBParam(cursor))
            cursor.moveToNext()
        }
        cursor.close()
        return list
    }

    private fun createThBParam(c: Cursor): ThBParamSt {
        return ThBParamSt(
            id = c.getLongByName("_id"),
            title = c.getStringOrNull("title"),
            isAddedByUser = c.getBooleanOrFalse("isAddedByUser"),
            lastUsageTime = c.getLongOrNull("lastUsageTime"),
            pinGraphTime = c.getLongOrNull("pinGraphTime")
        )
    }
}

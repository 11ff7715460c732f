/*
 * Implements ThBPoseStorage on the SQLite table th_bpose. Write methods build ContentValues or SQL
 * with the id inlined. Read methods pass a query string to one of two private helpers, which walk
 * the cursor and map each row through createThBPose.
 */
package com.torlaria.gymup.feature.thbpose.data.storage.db

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

import com.torlaria.gymup.appcore.database.DbManager
import com.torlaria.gymup.appcore.utils.getBooleanOrFalse
import com.torlaria.gymup.appcore.utils.getLongByName
import com.torlaria.gymup.appcore.utils.getLongOrNull
import com.torlaria.gymup.appcore.utils.getStringOrNull
import com.torlaria.gymup.feature.thbpose.data.storage.ThBPoseStorage
import com.torlaria.gymup.feature.thbpose.data.storage.entity.ThBPoseSt

class DbThBPoseStorage(
    private val dbManager: DbManager
): ThBPoseStorage {

    /**
     * This is a getter, so each access asks dbManager for its current database instead of keeping
     * one.
     */
    private val db: SQLiteDatabase get() = dbManager.db

    /**
     * Returns the new row id, or -1 if the insert fails. lastUsageTime is not written, so the new
     * row keeps the column default.
     */
    override fun addThBPose(thBPose: ThBPoseSt): Long {
        val values = ContentValues()
        values.put("title", thBPose.title)
        values.put("isAddedByUser", thBPose.isAddedByUser)
        return db.insert("th_bpose", null, values)
    }

    override fun getThBPoses(): List<ThBPoseSt> {
        return getThBPosesByQuery("SELECT * FROM th_bpose;")
    }

    override fun getThBPose(thBPoseId: Long): ThBPoseSt? {
        return getThBPoseByQuery("SELECT * FROM th_bpose WHERE _id = $thBPoseId;")
    }

    override fun getUserThBPoses(): List<ThBPoseSt> {
        return getThBPosesByQuery("SELECT * FROM th_bpose WHERE isAddedByUser == 1 ORDER BY title;")
    }

    /**
     * Rows with a null or zero lastUsageTime are skipped. With limit 3, at most the three most
     * recently used rows come back, newest first.
     */
    override fun getLastThBPoses(limit: Int): List<ThBPoseSt> {
        return getThBPosesByQuery("SELECT * FROM th_bpose WHERE lastUsageTime > 0 ORDER BY lastUsageTime DESC LIMIT $limit;")
    }

    /**
     * Overwrites the three data columns of the row with this id. If no row matches, nothing
     * changes.
     */
    override fun saveThBPose(thBPose: ThBPoseSt) {
        val values = ContentValues()
        values.put("title", thBPose.title)
        values.put("isAddedByUser", thBPose.isAddedByUser)
        values.put("lastUsageTime", thBPose.lastUsageTime)
        db.update("th_bpose", values, "_id=${thBPose.id}", null)
    }

    override fun delete(thBPoseId: Long) {
        db.execSQL("DELETE FROM th_bpose WHERE _id=$thBPoseId")
    }

    private fun getThBPoseByQuery(query: String): ThBPoseSt? {
        return db.rawQuery(query, null).use { cursor ->
            if (cursor.moveToFirst()) createThBPose(cursor) else null
        }
    }

    /**
     * On an empty result, isAfterLast is already true, so the loop is skipped and an empty list is
     * returned.
     */
    private fun getThBPosesByQuery(query: String): List<ThBPoseSt> {
        val list: ArrayList<ThBPoseSt> = arrayListOf()
        val cursor: Cursor = db.rawQuery(query, null)
        cursor.moveToFirst()
        while (!cursor.isAfterLast) {
            list.add(createThBPose(cursor))
            cursor.moveToNext()
        }
        cursor.close()
        return list
    }

    /**
     * Columns are read by name, so every query must return _id, title, isAddedByUser and
     * lastUsageTime, as SELECT * does.
     */
    private fun createThBPose(c: Cursor): ThBPoseSt {
        return ThBPoseSt(
            id = c.getLongByName("_id"),
            isAddedByUser = c.getBooleanOrFalse("isAddedByUser"),
            title = c.getStringOrNull("title"),
            lastUsageTime = c.getLongOrNull("lastUsageTime")
        )
    }
}

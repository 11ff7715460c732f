/*
 * Implements EquipCfgStorage on the SQLite table equip_cfg from DbManager. Inserts and updates
 * write the same six columns through ContentValues. Reads run raw SELECT * queries and turn each
 * cursor row into an EquipCfgSt through createEquipCfg, and deletes remove a row by _id.
 */
package com.torlaria.gymup.equipcfg.data.storage.db

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import com.torlaria.gymup.common.data.StorageHelper
import com.torlaria.gymup.common.utils.getBlobOrNull
import com.torlaria.gymup.common.utils.getLongByName
import com.torlaria.gymup.common.utils.getLongOrNull
import com.torlaria.gymup.common.utils.getStringOrNull
import com.torlaria.gymup.database.domain.DbManager
import com.torlaria.gymup.equipcfg.data.storage.EquipCfgStorage
import com.torlaria.gymup.equipcfg.data.storage.entity.EquipCfgSt
import com.torlaria.gymup.user.domain.CurrentUser
import com.torlaria.gymup.user.domain.getSqlCondition

class DbEquipCfgStorage(
    private val dbManager: DbManager
) : EquipCfgStorage {
    /**
     * Re-read from dbManager on every access rather than cached, so each call uses whatever
     * database the manager currently holds.
     */
    private val db: SQLiteDatabase get() = dbManager.db

    override fun addEquipCfg(equipCfg: EquipCfgSt): Long {
        val cv = ContentValues().apply {
            put("th_exercise_id", equipCfg.thExerciseId)
            put("user_id", equipCfg.userId)
            put("description", equipCfg.description)
            put("photo", equipCfg.photo)
            put("photoNameOnSD", equipCfg.photoNameOnSD)
            put("addDateTime", equipCfg.addDateTime)
        }
        // SQLiteDatabase.insert returns the new row id, or -1 if the insert fails, and the
        // repository stores that value as the object's id.
        return db.insert("equip_cfg", null, cv)
    }

    override fun getEquipCfg(equipCfgId: Long): EquipCfgSt? {
        val query = "SELECT * FROM equip_cfg WHERE _id = $equipCfgId;"
        return getEquipCfgByQuery(query)
    }

    override fun getEquipCfgs(thExerciseId: Long, user: CurrentUser): List<EquipCfgSt> {
        val query = ("SELECT * FROM equip_cfg WHERE th_exercise_id="
                + thExerciseId + " AND " + user.getSqlCondition() + " ORDER BY "
                + "addDateTime" + " DESC;")
        return getEquipCfgsByQuery(query)
    }

    override fun isPhotoUsedByAnotherEquipCfg(equipCfgId: Long, photoNameOnSd: String): Boolean {
        val query = ("SELECT * FROM equip_cfg WHERE "
                + "photoNameOnSD" + "=?" + " AND "
                + "_id" + "<>" + equipCfgId + ";")
        val c = db.rawQuery(query, arrayOf(photoNameOnSd))
        // use closes the cursor even on the early return; moveToFirst is true only when at least
        // one matching row exists.
        c.use { cursor ->
            return cursor.moveToFirst()
        }
    }

    override fun saveEquipCfg(equipCfg: EquipCfgSt) {
        val cv = ContentValues().apply {
            put("th_exercise_id", equipCfg.thExerciseId)
            put("user_id", equipCfg.userId)
            put("description", equipCfg.description)
            put("photo", equipCfg.photo)
            put("photoNameOnSD", equipCfg.photoNameOnSD)
            put("addDateTime", equipCfg.addDateTime)
        }
        // Only the row whose _id matches is changed, and _id is not among the written values, so
        // the id itself never changes.
        db.update("equip_cfg", cv, "_id" + "=" + equipCfg.id, null)
    }

    override fun delete(equipCfg: EquipCfgSt) {
        db.execSQL("DELETE FROM " + "equip_cfg" + " WHERE "
                + "_id" + "=" + equipCfg.id)
    }

    private fun getFullPathOnSD(equipCfg: EquipCfgSt): String {
        return StorageHelper.PHOTOS_DIR + "/" + equipCfg.photoNameOnSD
    }

    private fun getEquipCfgByQuery(query: String): EquipCfgSt? {
        db.rawQuery(query, null).use { cursor ->
            return if (cursor.moveToFirst()) {
                createEquipCfg(cursor)
            } else {
                null
            }
        }
    }

    private fun getEquipCfgsByQuery(query: String): List<EquipCfgSt> {
        val result = mutableListOf<EquipCfgSt>()
        val cursor = db.rawQuery(query, null)
        cursor.moveToFirst()
        // On an empty result moveToFirst leaves the cursor after the last row, so the loop body
        // never runs and an empty list is returned.
        while (!cursor.isAfterLast) {
            result.add(createEquipCfg(cursor))
            cursor.moveToNext()
        }
        cursor.close()
        return result
    }

    private fun createEquipCfg(c: Cursor): EquipCfgSt {
        // A null th_exercise_id or addDateTime falls back to 0, while user_id, description, photo
        // and photoNameOnSD stay nullable.
        return EquipCfgSt(
            id = c.getLongByName("_id"),
            userId = c.getLongOrNull("user_id"),
            thExerciseId = c.getLongOrNull("th_exercise_id") ?: 0,
            description = c.getStringOrNull("description"),
            photo = c.getBlobOrNull("photo"),
            photoNameOnSD = c.getStringOrNull("photoNameOnSD"),
            addDateTime = c.getLongOrNull("addDateTime") ?: 0
        )
    }
}

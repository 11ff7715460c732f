/*
 * Implements EquipCfgStorage on the SQLite table equip_cfg. Both insert and update write the same
 * six columns and leave _ID to the database. Every read goes through createEquipCfg, which turns
 * NULL th_exercise_id and addDateTime into 0 and leaves userId nullable. Ids are put straight into
 * the SQL text, while the photo name is bound as a parameter.
 */
package com.torlaria.gymup.feature.equipcfg.data.storage.db

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.provider.BaseColumns
import com.torlaria.gymup.appcore.database.DbManager
import com.torlaria.gymup.appcore.utils.getBlobOrNull
import com.torlaria.gymup.appcore.utils.getLongByName
import com.torlaria.gymup.appcore.utils.getLongOrNull
import com.torlaria.gymup.appcore.utils.getStringOrNull
import com.torlaria.gymup.feature.equipcfg.data.storage.EquipCfgStorage
import com.torlaria.gymup.feature.equipcfg.data.storage.entity.EquipCfgSt
import com.torlaria.gymup.feature.user.domain.CurrentUser
import com.torlaria.gymup.feature.user.domain.getSqlCondition

class DbEquipCfgStorage(private val dbManager: DbManager): EquipCfgStorage {

    /**
     * A getter, so every call reads dbManager.db again instead of holding one handle.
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
        // SQLiteDatabase.insert returns the new row id, or -1 if the insert fails, and that value
        // becomes the config's id upstream.
        return db.insert("equip_cfg", null, cv)
    }

    override fun getEquipCfg(equipCfgId: Long): EquipCfgSt? {
        return getEquipCfgByQuery(
            "SELECT * FROM equip_cfg " +
                "WHERE ${BaseColumns._ID} = $equipCfgId;"
        )
    }

    /**
     * Rows come newest first by addDateTime. The user filter is whatever SQL text getSqlCondition
     * builds for the possibly null user.
     */
    override fun getEquipCfgs(thExerciseId: Long, user: CurrentUser?): List<EquipCfgSt> {
        return getEquipCfgsByQuery(
            "SELECT * FROM equip_cfg " +
                    "WHERE th_exercise_id=$thExerciseId " +
                    "AND ${user.getSqlCondition()} " +
                    "ORDER BY addDateTime DESC;"
        )
    }

    override fun isPhotoUsedByAnotherEquipCfg(
        equipCfgId: Long, photoNameOnSd: String
    ): Boolean {
        // Rows of any user count. For example, with two rows named a.jpg and ids 3 and 5, the
        // check for id 3 finds row 5 and returns true.
        db.rawQuery(
            "SELECT * FROM equip_cfg " +
                    "WHERE photoNameOnSD=? " +
                    "AND ${BaseColumns._ID}<>$equipCfgId;",
            arrayOf(photoNameOnSd)
        ).use { c ->
            return c.moveToFirst()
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
        // Matches only the row whose _ID equals the config's id. If no row has that id, nothing
        // changes and no error is raised.
        db.update("equip_cfg", cv, "${BaseColumns._ID}=${equipCfg.id}", null)
    }

    override fun delete(equipCfg: EquipCfgSt) {
        // No count of deleted rows is returned, so deleting an id that is missing passes silently.
        db.execSQL(
            "DELETE FROM equip_cfg " +
                    "WHERE ${BaseColumns._ID}=${equipCfg.id}"
        )
    }

    private fun getEquipCfgByQuery(query: String): EquipCfgSt? {
        db.rawQuery(query, null).use {
            // Only the first row is read. Filtering on _ID gives at most one.
            return if (it.moveToFirst()) {
                createEquipCfg(it)
            } else {
                null
            }
        }
    }

    private fun getEquipCfgsByQuery(query: String): List<EquipCfgSt> {
        val equipCfgs = mutableListOf<EquipCfgSt>()
        val c = db.rawQuery(query, null)
        // On an empty result moveToFirst fails and leaves the cursor after the last row, so the
        // loop body never runs and an empty list is returned.
        c.moveToFirst()
        while (!c.isAfterLast) {
            equipCfgs.add(createEquipCfg(c))
            c.moveToNext()
        }
        c.close()
        return equipCfgs
    }

    private fun createEquipCfg(c: Cursor): EquipCfgSt {
        // Only _ID is read as a required column. Each other column tolerates NULL.
        return EquipCfgSt(
            id = c.getLongByName(BaseColumns._ID),
            userId = c.getLongOrNull("user_id"),
            thExerciseId = c.getLongOrNull("th_exercise_id") ?: 0,
            description = c.getStringOrNull("description"),
            photo = c.getBlobOrNull("photo"),
            photoNameOnSD = c.getStringOrNull("photoNameOnSD"),
            addDateTime = c.getLongOrNull("addDateTime") ?: 0
        )
    }
}

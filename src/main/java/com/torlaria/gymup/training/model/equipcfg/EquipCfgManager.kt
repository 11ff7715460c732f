/*
 * Keeps equip_cfg rows in the database and emits the affected id on a shared flow after each add
 * or delete. Deleting also removes the row's photo from StorageHelper.NEW_PHOTOS_DIR once no other
 * row names that file.
 */
package com.torlaria.gymup.training.model.equipcfg

import android.content.ContentValues

import com.torlaria.gymup.common.model.DbManager
import com.torlaria.gymup.common.model.NoEntityException
import com.torlaria.gymup.common.model.StorageHelper

import java.io.File
import java.util.ArrayList

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

import timber.log.Timber

object EquipCfgManager {

    /* equipCfg.id events processing for notify equipCfg changed */
    private val equipCfgChangeFlow =
        MutableSharedFlow<Long>(
            extraBufferCapacity = 10,
            onBufferOverflow = BufferOverflow.DROP_OLDEST
        )

    /**
     * Listening events of changing equipCfg (set id).
     */
    fun listenEquipCfgChange(): SharedFlow<Long> {
        return equipCfgChangeFlow.asSharedFlow()
    }

    fun registerEquipCfgChanged(equipCfgId: Long): Boolean {
        return equipCfgChangeFlow.tryEmit(equipCfgId)
    }


    /**
     * Fields still at -1 or null are left out of the insert, and the new row id is written back
     * into equipCfg._id before the event is sent.
     */
    fun add(equipCfg: EquipCfg) {
        val cv = ContentValues().apply {
            if (equipCfg.th_exercise_id != -1L) put("th_exercise_id", equipCfg.th_exercise_id)
            if (equipCfg.comment != null) put("description", equipCfg.comment)
            if (equipCfg.photo != null) put("photo", equipCfg.photo)
            if (equipCfg.photoNameOnSD != null) put("photoNameOnSD", equipCfg.photoNameOnSD)
            if (equipCfg.addDateTime != -1L) put("addDateTime", equipCfg.addDateTime)
        }

        equipCfg._id = DbManager.db.insert("equip_cfg", null, cv)
        registerEquipCfgChanged(equipCfg._id)
    }

    fun delete(equipCfg: EquipCfg) {
        // The row is gone before the usage check, which also excludes this _id, so only other rows
        // sharing the file name keep the photo.
        DbManager.db.execSQL("DELETE FROM equip_cfg WHERE _id=${equipCfg._id}")
        equipCfg.photoNameOnSD?.let { photoName ->
            // delete photo image from SD if it isn't used by any other equipment cfg
            val usages = DbManager.db.rawQuery(
                "SELECT * FROM equip_cfg WHERE photoNameOnSD=? AND _id<>${equipCfg._id};",
                arrayOf(photoName)
            )
            if (!usages.moveToFirst()) { // so no any usages
                // A failed file delete is only logged; the row stays deleted and the event is
                // still emitted.
                try {
                    val file = File(StorageHelper.NEW_PHOTOS_DIR, photoName)
                    if (file.exists()) {
                        file.delete()
                    }
                } catch (e: Exception) {
                    Timber.e(e)
                }
            }
            usages.close()
        }
        registerEquipCfgChanged(equipCfg._id)
    }

    /**
     * When EquipCfg(equipCfgId) throws NoEntityException, nothing is deleted and no event is
     * emitted.
     */
    fun delete(equipCfgId: Long) {
        val cfg = try {
            EquipCfg(equipCfgId)
        } catch (e: NoEntityException) {
            Timber.e(e)
            return
        }
        delete(cfg)
    }

    /**
     * Device configurations for exercise, sorting by addDateTime desc.
     */
    fun getEquipCfgs(thExerciseId: Long): List<EquipCfg> {
        val equipCfgs = ArrayList<EquipCfg>()
        val query =
            "SELECT * FROM equip_cfg WHERE th_exercise_id=$thExerciseId " +
                    "ORDER BY addDateTime DESC;"
        val cursor = DbManager.db.rawQuery(query, null)
        // On an empty result the cursor is already after the last row, so an empty list is
        // returned.
        cursor.moveToFirst()
        while (!cursor.isAfterLast) {
            equipCfgs.add(EquipCfg(cursor))
            cursor.moveToNext()
        }
        cursor.close()
        return equipCfgs
    }

    /**
     * Stores [equipCfg] again as a new entry stamped with the current time.
     */
    fun clone(equipCfg: EquipCfg) {
        // This mutates the caller's object: add then replaces its _id, so the object now refers to
        // the new copy.
        equipCfg.addDateTime = System.currentTimeMillis()
        add(equipCfg)
    }
}

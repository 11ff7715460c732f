/*
 * Stores equipment configuration rows in the equip_cfg table through the shared DbRepo, and sends
 * the id of each added or deleted row to a shared flow. Adding writes only the fields that are
 * set, then stores the new row id back into the object. Deleting removes the row, then removes the
 * photo file only when no other row uses the same file name. Listeners collect the flow from
 * listenEquipCfgChange.
 */
package com.torlaria.gymup.equipcfg.data

import android.content.ContentValues

import com.torlaria.gymup.common.data.NoEntityException
import com.torlaria.gymup.common.data.StorageHelper
import com.torlaria.gymup.database.domain.DbRepo
import com.torlaria.gymup.equipcfg.domain.EquipCfg
import com.torlaria.gymup.equipcfg.domain.EquipCfgRepo

import java.io.File

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

import timber.log.Timber

class EquipCfgRepoImpl(private val dbRepo: DbRepo) : EquipCfgRepo {

    /**
     * There is no replay, so a new collector sees only later changes. Up to 10 ids are buffered,
     * and the oldest is dropped when the buffer is full, so tryEmit never suspends or fails.
     */
    private val equipCfgChangeFlow =
        MutableSharedFlow<Long>(0, 10, BufferOverflow.DROP_OLDEST)

    override fun add(equipCfg: EquipCfg) {
        val cv = ContentValues().apply {
            // -1 and null mark unset values, and those columns are left out of the insert.
            if (equipCfg.thExerciseId != -1L) put("th_exercise_id", equipCfg.thExerciseId)
            if (equipCfg.comment != null) put("description", equipCfg.comment)
            if (equipCfg.photo != null) put("photo", equipCfg.photo)
            if (equipCfg.photoNameOnSD != null) put("photoNameOnSD", equipCfg.photoNameOnSD)
            if (equipCfg.addDateTime != -1L) put("addDateTime", equipCfg.addDateTime)
        }
        // insert returns the new row id, or -1 if the insert fails; either value is stored and
        // emitted.
        equipCfg.id = dbRepo.db.insert("equip_cfg", null, cv)

        registerEquipCfgChanged(equipCfg.id)
    }

    override fun clone(equipCfg: EquipCfg) {
        // Only the timestamp is refreshed; add then writes a new row and overwrites id with that
        // row's id.
        equipCfg.addDateTime = System.currentTimeMillis()
        add(equipCfg)
    }

    override fun delete(equipCfgId: Long) {
        // If the row cannot be loaded, the error is logged and nothing is deleted or emitted.
        val equipCfg = try {
            EquipCfg(equipCfgId)
        } catch (e: NoEntityException) {
            Timber.e(e)
            return
        }
        delete(equipCfg)
    }

    override fun delete(equipCfg: EquipCfg) {
        // удаление записи
        var s = "DELETE FROM equip_cfg" +
                " WHERE _id=${equipCfg.id}"
        dbRepo.execSQL(s)

        // удаление фото
        if (equipCfg.photoNameOnSD != null) { // если есть фото прикреплено
            s = "SELECT * FROM equip_cfg" +
                    " WHERE photoNameOnSD=?" +
                    " AND _id<>${equipCfg.id};"
            // The file name is passed as a bound argument rather than pasted into the SQL.
            val cursor = dbRepo.db.rawQuery(s, arrayOf(equipCfg.photoNameOnSD))
            // If two configs share a.jpg, deleting one keeps the file; deleting the last one
            // removes it.
            if (!cursor.moveToFirst()) { // если в базе другие записи не используют этот фотофайл
                try {
                    // удаляем фотофайл
                    val file = File(StorageHelper.NEW_PHOTOS_DIR, equipCfg.photoNameOnSD)
                    if (file.exists()) file.delete()
                } catch (e: Exception) {
                    Timber.e(e)
                }
            }
            cursor.close()
        }

        registerEquipCfgChanged(equipCfg.id)

    }

    override fun getEquipCfgs(thExerciseId: Long): List<EquipCfg> {
        val equipCfgList = mutableListOf<EquipCfg>()
        val s = "SELECT * FROM equip_cfg" +
                " WHERE th_exercise_id=$thExerciseId" +
                " ORDER BY addDateTime DESC;"
        val cursor = dbRepo.rawQuery(s)
        with(cursor) {
            // With no rows, moveToFirst fails and isAfterLast is already true, so an empty list is
            // returned; rows come newest first.
            moveToFirst()
            while (!isAfterLast) {
                // добавляем новое значение в список
                equipCfgList.add(EquipCfg(this))
                moveToNext()
            }
            close()
        }
        return equipCfgList
    }

    override fun listenEquipCfgChange(): SharedFlow<Long> = equipCfgChangeFlow.asSharedFlow()

    override fun registerEquipCfgChanged(equipCfgId: Long) = equipCfgChangeFlow.tryEmit(equipCfgId)

}

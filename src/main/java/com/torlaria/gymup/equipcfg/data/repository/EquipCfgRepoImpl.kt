/*
 * Bridges EquipCfg domain objects and EquipCfgStorage rows, mapping between them in both
 * directions, where the domain comment travels as the stored description. Each add, save or delete
 * then announces the affected id on a shared flow that listeners collect. A photo file on disk is
 * removed on delete, or when a photo is cleared on save, but only when no other row still names
 * that file. Photo loading runs on Dispatchers.IO and stores a downscaled, EXIF-rotated bitmap on
 * the passed object.
 */
package com.torlaria.gymup.equipcfg.data.repository

import com.torlaria.gymup.common.data.StorageHelper
import com.torlaria.gymup.common.utils.MediaHelper
import com.torlaria.gymup.common.utils.deleteIfExists
import com.torlaria.gymup.equipcfg.data.storage.EquipCfgStorage
import com.torlaria.gymup.equipcfg.data.storage.entity.EquipCfgSt
import com.torlaria.gymup.equipcfg.domain.EquipCfg
import com.torlaria.gymup.equipcfg.domain.EquipCfgRepo
import com.torlaria.gymup.equipcfg.domain.getFullPathOnSD
import com.torlaria.gymup.equipcfg.domain.isPhotoExistOnSD
import com.torlaria.gymup.user.domain.UserRepo
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.withContext

class EquipCfgRepoImpl(
    private val equipCfgStorage: EquipCfgStorage, private val userRepo: UserRepo
) : EquipCfgRepo {
    /**
     * With 10 extra buffer slots and DROP_OLDEST, tryEmit never has to wait: an 11th pending id
     * pushes out the oldest one a slow collector has not read, and with no collector the id is
     * dropped because replay is zero.
     */
    private val equipCfgChangeFlow = MutableSharedFlow<Long>(
        extraBufferCapacity = 10,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    override fun listenEquipCfgChange(): SharedFlow<Long> = equipCfgChangeFlow.asSharedFlow()

    override fun registerEquipCfgChanged(equipCfgId: Long): Boolean {
        return equipCfgChangeFlow.tryEmit(equipCfgId)
    }

    override fun add(equipCfg: EquipCfg) {
        // The storage-assigned row id is written back into the caller's object before the change
        // is announced, so listeners receive the new id.
        equipCfg.id = equipCfgStorage.addEquipCfg(equipCfg.toEquipCfgSt())
        registerEquipCfgChanged(equipCfg.id)
    }

    override fun delete(equipCfg: EquipCfg) {
        equipCfgStorage.delete(equipCfg.toEquipCfgSt())
        // Runs after the row is deleted, so the other-row check only sees rows that remain, and
        // the deleted id is excluded there as well.
        equipCfg.photoNameOnSD?.let {
            if (!equipCfgStorage.isPhotoUsedByAnotherEquipCfg(equipCfg.id, it)) {
                File(StorageHelper.PHOTOS_DIR, it).deleteIfExists()
            }
        }
        registerEquipCfgChanged(equipCfg.id)
    }

    override fun getEquipCfgs(thExerciseId: Long): List<EquipCfg> {
        return equipCfgStorage.getEquipCfgs(thExerciseId, userRepo.currentUser)
            .map { it.toEquipCfg() }
    }

    /**
     * Stamps the current time and inserts a new row; add overwrites the id with the inserted one,
     * so the passed object ends up describing the copy.
     */
    override fun clone(equipCfg: EquipCfg) {
        equipCfg.addDateTime = System.currentTimeMillis()
        add(equipCfg)
    }

    override fun getEquipCfg(equipCfgId: Long): EquipCfg? {
        return equipCfgStorage.getEquipCfg(equipCfgId)?.toEquipCfg()
    }

    override fun saveEquipCfg(equipCfg: EquipCfg) {
        // Clearing the photo while a file name remains deletes that file (when no other row still
        // names it) and clears the name, so the saved row does not point at a removed file.
        if (equipCfg.photo == null && equipCfg.photoNameOnSD != null) {
            val nameOnSD = equipCfg.photoNameOnSD
            if (nameOnSD != null && !equipCfgStorage.isPhotoUsedByAnotherEquipCfg(equipCfg.id, nameOnSD)) {
                File(getFullPathOnSD(equipCfg)).deleteIfExists()
            }
            equipCfg.photoNameOnSD = null
        }
        equipCfgStorage.saveEquipCfg(equipCfg.toEquipCfgSt())
        registerEquipCfgChanged(equipCfg.id)
    }

    override suspend fun loadPhotoFromSD(equipCfg: EquipCfg) {
        if (!equipCfg.isPhotoExistOnSD) return
        withContext(Dispatchers.IO) {
            // Decodes a sampled bitmap sized for about 1280x720, then rotates it by its EXIF
            // orientation; a failed decode leaves photoFromSD null.
            val sourceBmp = MediaHelper.decodeSampledBitmapFromSD(getFullPathOnSD(equipCfg), 1280, 720)
            equipCfg.photoFromSD = sourceBmp?.let {
                MediaHelper.rotateImageByExif(it, getFullPathOnSD(equipCfg))
            }
        }
    }

    private fun EquipCfg.toEquipCfgSt(): EquipCfgSt = EquipCfgSt(
        id = id,
        userId = userId,
        thExerciseId = thExerciseId,
        description = comment,
        photo = photo,
        photoNameOnSD = photoNameOnSD,
        addDateTime = addDateTime
    )

    private fun EquipCfgSt.toEquipCfg() = EquipCfg(
        id = id,
        userId = userId,
        thExerciseId = thExerciseId,
        comment = description,
        photo = photo,
        photoNameOnSD = photoNameOnSD,
        addDateTime = addDateTime
    )
}

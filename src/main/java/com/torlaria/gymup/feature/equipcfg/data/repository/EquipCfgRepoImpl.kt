/*
 * Keeps equipment configs in step between the domain model and EquipCfgStorage, converting each
 * way with the two private mappers, and announces every changed id on a shared flow. add, delete
 * and saveEquipCfg each write to storage first and then emit the affected id, and clone goes
 * through add. A photo file on SD is removed only when isPhotoUsedByAnotherEquipCfg finds no other
 * row with the same name, so rows sharing a file keep it. loadPhotoFromSD decodes that file off
 * the main thread into photoFromSD.
 */
package com.torlaria.gymup.feature.equipcfg.data.repository

import com.torlaria.gymup.appcore.storage.StorageManager
import com.torlaria.gymup.appcore.utils.MediaHelper
import com.torlaria.gymup.appcore.utils.deleteIfExists
import com.torlaria.gymup.feature.equipcfg.data.storage.EquipCfgStorage
import com.torlaria.gymup.feature.equipcfg.data.storage.entity.EquipCfgSt
import com.torlaria.gymup.feature.equipcfg.domain.EquipCfg
import com.torlaria.gymup.feature.equipcfg.domain.EquipCfgRepo
import com.torlaria.gymup.feature.user.domain.CurrentUserManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.withContext
import java.io.File

class EquipCfgRepoImpl(
    private val equipCfgStorage: EquipCfgStorage,
    private val currentUserManager: CurrentUserManager,
    private val storageManager: StorageManager
) : EquipCfgRepo {

    /**
     * There is no replay, so a collector sees only ids emitted after it subscribes. Once 10 ids
     * wait for a slow collector, the oldest is discarded instead of blocking.
     */
    private val equipCfgChangeFlow = MutableSharedFlow<Long>(
        extraBufferCapacity = 10,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    override fun listenEquipCfgChange(): SharedFlow<Long> {
        return equipCfgChangeFlow.asSharedFlow()
    }

    override fun registerEquipCfgChanged(equipCfgId: Long): Boolean {
        // With DROP_OLDEST, tryEmit does not fail on a full buffer, so this returns true. An id
        // emitted while nobody collects is simply not kept.
        return equipCfgChangeFlow.tryEmit(equipCfgId)
    }

    override fun add(equipCfg: EquipCfg) {
        // The id comes back from storage, whose insert sets no id column, and is written into the
        // object before the emit so listeners get the new row's id.
        equipCfg.id = equipCfgStorage.addEquipCfg(equipCfg.toEquipCfgSt())
        registerEquipCfgChanged(equipCfg.id)
    }

    override fun delete(equipCfg: EquipCfg) {
        // The row goes first, and the check below also excludes this id, so the config's own row
        // never keeps its photo alive.
        equipCfgStorage.delete(equipCfg.toEquipCfgSt())

        val photoNameOnSD = equipCfg.photoNameOnSD
        if (photoNameOnSD != null
            && !equipCfgStorage.isPhotoUsedByAnotherEquipCfg(equipCfg.id, photoNameOnSD)
        ) {
            File(storageManager.photosDir, photoNameOnSD).deleteIfExists()
        }

        registerEquipCfgChanged(equipCfg.id)
    }

    /**
     * currentUser is passed on even when null, and storage decides how that narrows the rows.
     */
    override fun getEquipCfgs(thExerciseId: Long): List<EquipCfg> {
        return equipCfgStorage.getEquipCfgs(
            thExerciseId,
            currentUserManager.currentUser
        ).map { it.toEquipCfg() }
    }

    override fun clone(equipCfg: EquipCfg) {
        // The caller's object is changed in place: it gets a fresh timestamp here, and add then
        // replaces its id with the new row's id.
        equipCfg.addDateTime = System.currentTimeMillis()
        add(equipCfg)
    }

    override fun getEquipCfg(equipCfgId: Long): EquipCfg? {
        return equipCfgStorage.getEquipCfg(equipCfgId)?.toEquipCfg()
    }

    override fun saveEquipCfg(equipCfg: EquipCfg) {
        // A cleared photo also drops its name, and its SD file when no other row names it, so the
        // saved row does not point to a removed file.
        val photoNameOnSD = equipCfg.photoNameOnSD
        if (equipCfg.photo == null && photoNameOnSD != null) {
            if (!equipCfgStorage.isPhotoUsedByAnotherEquipCfg(equipCfg.id, photoNameOnSD)) {
                File(equipCfg.fullPathOnSD).deleteIfExists()
            }
            equipCfg.photoNameOnSD = null
        }
        equipCfgStorage.saveEquipCfg(equipCfg.toEquipCfgSt())
        registerEquipCfgChanged(equipCfg.id)
    }

    override suspend fun loadPhotoFromSD(equipCfg: EquipCfg) {
        // Returns without touching photoFromSD, so a bitmap set earlier stays in place.
        if (!equipCfg.isPhotoExistOnSD) return
        withContext(Dispatchers.IO) {
            // The file is sampled down toward 1280 by 720. A null result leaves photoFromSD null,
            // and a decoded bitmap is turned upright from its EXIF data.
            val bmpFromSD = MediaHelper.decodeSampledBitmapFromSD(
                equipCfg.fullPathOnSD,
                1280,
                720
            )
            equipCfg.photoFromSD = bmpFromSD?.let {
                MediaHelper.rotateImageByExif(
                    bitmap = it,
                    fullPath = equipCfg.fullPathOnSD
                )
            }
        }
    }

    /**
     * The domain field comment is stored as description. toEquipCfg maps it back, so a round trip
     * keeps every field.
     */
    private fun EquipCfg.toEquipCfgSt(): EquipCfgSt {
        return EquipCfgSt(
            id,
            userId,
            thExerciseId,
            comment,
            photo,
            photoNameOnSD,
            addDateTime
        )
    }

    private fun EquipCfgSt.toEquipCfg(): EquipCfg {
        return EquipCfg(
            id,
            userId,
            thExerciseId,
            description,
            photo,
            photoNameOnSD,
            addDateTime
        )
    }
}

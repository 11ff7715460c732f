/*
 * Repository for body poses that maps storage entities to domain objects and announces changes.
 * Each write goes to ThBPoseStorage and then emits the affected id on a shared flow, which
 * listeners get through listenThBPoseChange. Reads only map stored rows. Last usage time comes
 * from photo storage for the current user.
 */
package com.torlaria.gymup.feature.thbpose.data.repository

import android.content.Context
import com.torlaria.gymup.appcore.utils.findInRes
import com.torlaria.gymup.feature.bphoto.data.storage.BPhotoStorage
import com.torlaria.gymup.feature.thbpose.data.storage.ThBPoseStorage
import com.torlaria.gymup.feature.thbpose.data.storage.entity.ThBPoseSt
import com.torlaria.gymup.feature.thbpose.domain.ThBPose
import com.torlaria.gymup.feature.thbpose.domain.ThBPoseRepo
import com.torlaria.gymup.feature.user.domain.CurrentUserManager
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

class ThBPoseRepoImpl(
    private val context: Context,
    private val thBPoseStorage: ThBPoseStorage,
    private val bPhotoStorage: BPhotoStorage,
    private val currentUserManager: CurrentUserManager
) : ThBPoseRepo {
    /**
     * The flow has no replay and a buffer of 10 with DROP_OLDEST, so tryEmit never fails. If 10
     * ids are already waiting for a slow collector, the oldest is dropped, and ids emitted while
     * nobody collects are lost.
     */
    private val thBPoseChangeFlow =
        MutableSharedFlow<Long>(extraBufferCapacity = 10, onBufferOverflow = BufferOverflow.DROP_OLDEST)

    override fun listenThBPoseChange(): SharedFlow<Long> = thBPoseChangeFlow.asSharedFlow()

    override fun registerThBPoseChanged(thBPoseId: Long): Boolean = thBPoseChangeFlow.tryEmit(thBPoseId)

    override fun add(thBPose: ThBPose) {
        // The id that storage assigns is written back into the passed object before notifying, so
        // both listeners and the caller see the new id.
        thBPose.id = thBPoseStorage.addThBPose(thBPose.toThBPoseSt())
        registerThBPoseChanged(thBPose.id)
    }

    override fun delete(thBPoseId: Long) {
        thBPoseStorage.delete(thBPoseId)
        registerThBPoseChanged(thBPoseId)
    }

    override fun getThBPoses(): List<ThBPose> = thBPoseStorage.getThBPoses().map { it.toThBPose() }

    override fun getUserThBPoses(): List<ThBPose> = thBPoseStorage.getUserThBPoses().map { it.toThBPose() }

    override fun getLastThBPoses(limit: Int): List<ThBPose> = thBPoseStorage.getLastThBPoses(limit).map { it.toThBPose() }

    override fun getThBPose(thBPoseId: Long?): ThBPose? {
        if (thBPoseId == null) return null
        return thBPoseStorage.getThBPose(thBPoseId)?.toThBPose()
    }


    override fun saveThBPose(thBPose: ThBPose) {
        thBPoseStorage.saveThBPose(thBPose.toThBPoseSt())
        registerThBPoseChanged(thBPose.id)
    }

    override fun findLastUsageTime(thBPoseId: Long): Long {
        return bPhotoStorage.findLastUsageTime(thBPoseId, currentUserManager.currentUser)
    }


    /**
     * A title is stored only for user-added poses, and built-in poses keep a null title.
     */
    private fun ThBPose.toThBPoseSt(): ThBPoseSt {
        return ThBPoseSt(
           id = id,
           title = if (isAddedByUser) name else null,
           lastUsageTime = lastUsageTime,
           isAddedByUser = isAddedByUser
        )
    }

    /**
     * A built-in pose with id 5 looks up "res_thBPoseName5" in resources, while a user-added pose
     * uses its stored title. If either gives null, the name becomes "Unknown".
     */
    private fun ThBPoseSt.toThBPose(): ThBPose {
        return ThBPose(
           id = id,
           name = (if (isAddedByUser) title else "res_thBPoseName$id".findInRes(context)) ?: "Unknown",
           lastUsageTime = lastUsageTime,
           isAddedByUser = isAddedByUser
        )
    }
}

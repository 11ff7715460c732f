/*
 * Keeps body poses in storage, maps stored rows to domain objects, and announces changes. Each
 * write (add, delete, saveThBPose) goes to ThBPoseStorage first and then pushes the affected id
 * into a shared flow that listeners reach through listenThBPoseChange. On reads, a user-added pose
 * takes its stored title as its name, and any other pose takes a resource string looked up by its
 * id. Last usage time comes from photo storage for the current user.
 */
package com.torlaria.gymup.th_bpose.data.repository

import com.torlaria.gymup.bphoto.data.storage.BPhotoStorage
import com.torlaria.gymup.common.domain.ResRepo
import com.torlaria.gymup.common.utils.findInRes
import com.torlaria.gymup.th_bpose.data.storage.ThBPoseStorage
import com.torlaria.gymup.th_bpose.data.storage.entity.ThBPoseSt
import com.torlaria.gymup.th_bpose.domain.ThBPose
import com.torlaria.gymup.th_bpose.domain.ThBPoseRepo
import com.torlaria.gymup.user.domain.UserRepo
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class ThBPoseRepoImpl(
    private val resRepo: ResRepo,
    private val thBPoseStorage: ThBPoseStorage,
    private val bPhotoStorage: BPhotoStorage,
    private val userRepo: UserRepo,
) : ThBPoseRepo {

    /**
     * With no replay, a subscriber only sees ids emitted after it subscribes. Ten ids can be
     * buffered, and when subscribers lag the oldest pending ids are dropped so the emitter is
     * never blocked.
     */
    private val thBPoseChangeFlow = MutableSharedFlow<Long>(
        replay = 0,
        extraBufferCapacity = 10,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    override fun listenThBPoseChange(): SharedFlow<Long> = thBPoseChangeFlow.asSharedFlow()

    /**
     * Returns tryEmit's result. Under DROP_OLDEST a full buffer does not make it fail, and with no
     * subscribers the id is simply discarded.
     */
    override fun registerThBPoseChanged(thBPoseId: Long): Boolean {
        return thBPoseChangeFlow.tryEmit(thBPoseId)
    }

    override fun add(thBPose: ThBPose) {
        // The id assigned by storage is written back into the caller's object before the change is
        // announced, so listeners receive the new id, not the old value.
        thBPose.id = thBPoseStorage.addThBPose(thBPose.toThBPoseSt())
        registerThBPoseChanged(thBPose.id)
    }

    override fun delete(thBPoseId: Long) {
        thBPoseStorage.delete(thBPoseId)
        registerThBPoseChanged(thBPoseId)
    }

    override fun getThBPoses(): List<ThBPose> {
        return thBPoseStorage.getThBPoses().map { it.toThBPose() }
    }

    @Throws(JSONException::class)
    override fun getUserBPosesForIos(): JSONObject {
        val jaUserBPoses = JSONArray()
        thBPoseStorage.getUserThBPoses().map { it.toThBPose() }.forEach {
            val jo = JSONObject()
            jo.put("i", it.id)
            jo.put("n", it.name)
            jaUserBPoses.put(jo)
        }
        return JSONObject().apply {
            put("userBPoses", jaUserBPoses)
        }
    }

    override fun getLastThBPoses(limit: Int): List<ThBPose> {
        return thBPoseStorage.getLastThBPoses(limit).map { it.toThBPose() }
    }

    override fun getThBPose(thBPoseId: Long?): ThBPose? {
        // A null id returns null without touching storage.
        if (thBPoseId == null) return null
        return thBPoseStorage.getThBPose(thBPoseId)?.toThBPose()
    }

    override fun saveThBPose(thBPose: ThBPose) {
        thBPoseStorage.saveThBPose(thBPose.toThBPoseSt())
        // Unlike add, this announces the id the pose already has and assigns no new one.
        registerThBPoseChanged(thBPose.id)
    }

    override fun findLastUsageTime(thBPoseId: Long): Long {
        return bPhotoStorage.findLastUsageTime(thBPoseId, userRepo.currentUser)
    }

    /**
     * Only user-added poses store their name as a title. Other poses store null because their name
     * comes from resources.
     */
    private fun ThBPose.toThBPoseSt() = ThBPoseSt(
        id = id,
        title = if (isAddedByUser) name else null,
        isAddedByUser = isAddedByUser,
        lastUsageTime = lastUsageTime
    )

    /**
     * For a pose that is not user-added with id 7, the name is looked up under "res_thBPoseName7".
     * If that lookup or a user title yields null, the name becomes "Unknown".
     */
    private fun ThBPoseSt.toThBPose() = ThBPose(
        id = id,
        name = (if (isAddedByUser) title else findInRes("res_thBPoseName$id", resRepo.res)) ?: "Unknown",
        isAddedByUser = isAddedByUser,
        lastUsageTime = lastUsageTime
    )
}

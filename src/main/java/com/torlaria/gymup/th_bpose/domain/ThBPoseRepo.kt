/*
 * Declares storage operations for ThBPose records: lookups by id, recent entries, add, save and
 * delete, last usage time, export for iOS and a stream of changed ids.
 */
package com.torlaria.gymup.th_bpose.domain

import kotlinx.coroutines.flow.SharedFlow

import org.json.JSONException
import org.json.JSONObject

interface ThBPoseRepo {
    fun getThBPoses(): List<ThBPose?>
    @Throws(JSONException::class)
    fun getUserBPosesForIos(): JSONObject
    /**
     * Emits the id of each changed ThBPose, and the info fragment keeps only its own id.
     */
    fun listenThBPoseChange(): SharedFlow<Long>

    fun getLastThBPoses(limit: Int): List<ThBPose>
    fun getThBPose(thBPoseId: Long?): ThBPose?

    /**
     * Register that thBPose changed
     */
    fun registerThBPoseChanged(thBPoseId: Long): Boolean

    fun add(thBPose: ThBPose)
    fun saveThBPose(thBPose: ThBPose)
    fun delete(thBPoseId: Long)

    fun findLastUsageTime(thBPoseId: Long): Long
}

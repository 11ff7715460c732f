package com.torlaria.gymup.feature.thbpose.domain

import kotlinx.coroutines.flow.SharedFlow

/**
 * Change events carry the affected ThBPose id; subscribers of listenThBPoseChange receive ids
 * passed to registerThBPoseChanged.
 */
interface ThBPoseRepo {
    fun getUserThBPoses(): List<ThBPose>

    fun getThBPoses(): List<ThBPose>

    /**
     * Returns ThBPose by [thBPoseId].
     */
    fun getThBPose(thBPoseId: Long?): ThBPose?

    /**
     * Returns [limit] last used ThBPoses.
     *
     * @param limit max quantity of ThBPoses
     */
    fun getLastThBPoses(limit: Int): List<ThBPose>

    /**
     * Returns last usage time for ThBPose.
     */
    fun findLastUsageTime(thBPoseId: Long): Long

    /**
     * Adds custom [thBPose].
     */
    fun add(thBPose: ThBPose)

    /**
     * Updates custom [thBPose].
     */
    fun saveThBPose(thBPose: ThBPose)

    /**
     * Deletes custom ThBPose by [thBPoseId].
     */
    fun delete(thBPoseId: Long)

    /**
     * Registers that ThBPose data has been changed by [thBPoseId].
     * Registered Long events are available by [listenThBPoseChange].
     */
    fun registerThBPoseChanged(thBPoseId: Long): Boolean

    /**
     * SharedFlow for Long events.
     */
    fun listenThBPoseChange(): SharedFlow<Long>
}

/*
 * Contract for reading, adding, updating and deleting pose records, with a title-sorted list of
 * user-added entries and a limited list ordered by recent usage.
 */
package com.torlaria.gymup.feature.thbpose.data.storage

import com.torlaria.gymup.feature.thbpose.data.storage.entity.ThBPoseSt

interface ThBPoseStorage {
    fun getThBPoses(): List<ThBPoseSt>
    fun getThBPose(thBPoseId: Long): ThBPoseSt?
    fun getUserThBPoses(): List<ThBPoseSt>
    fun getLastThBPoses(limit: Int): List<ThBPoseSt>
    fun addThBPose(thBPose: ThBPoseSt): Long
    fun saveThBPose(thBPose: ThBPoseSt)
    fun delete(thBPoseId: Long)
}

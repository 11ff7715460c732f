/*
 * Saves an existing BPhoto, then, if a ThBPose exists for its thBPoseId, advances that pose's
 * lastUsageTime to the photo's fixDateTime when later; unlike adding, no analytics event is
 * logged.
 */
package com.torlaria.gymup.feature.bphoto.domain.usecase

import com.torlaria.gymup.feature.bphoto.domain.BPhoto
import com.torlaria.gymup.feature.bphoto.domain.BPhotoRepo
import com.torlaria.gymup.feature.thbpose.domain.ThBPoseRepo

class SaveBPhotoUseCase(
    private val bPhotoRepo: BPhotoRepo,
    private val thBPoseRepo: ThBPoseRepo
) {
    operator fun invoke(bPhoto: BPhoto) {
        bPhotoRepo.saveBPhoto(bPhoto)
        // updated pose last usage time if needed
        thBPoseRepo.getThBPose(bPhoto.thBPoseId)?.let { thBPose ->
            if ((thBPose.lastUsageTime ?: 0L) < bPhoto.fixDateTime) {
                // A null lastUsageTime counts as 0L, so any positive fixDateTime replaces it.
                thBPose.lastUsageTime = bPhoto.fixDateTime
                thBPoseRepo.saveThBPose(thBPose)
            }
        }
    }
}

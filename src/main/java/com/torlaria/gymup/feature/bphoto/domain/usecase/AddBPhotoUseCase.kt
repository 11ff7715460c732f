/*
 * Adds a BPhoto, advances its ThBPose's lastUsageTime to the photo's fixDateTime when that is
 * later, and logs a "bPhoto_added" event; if no pose is found, only the pose update is skipped.
 */
package com.torlaria.gymup.feature.bphoto.domain.usecase

import com.torlaria.gymup.appcore.analytic.AnalyticManager
import com.torlaria.gymup.feature.bphoto.domain.BPhoto
import com.torlaria.gymup.feature.bphoto.domain.BPhotoRepo
import com.torlaria.gymup.feature.thbpose.domain.ThBPoseRepo

class AddBPhotoUseCase(
    private val bPhotoRepo: BPhotoRepo,
    private val thBPoseRepo: ThBPoseRepo,
    private val analyticManager: AnalyticManager
) {
    operator fun invoke(bPhoto: BPhoto) {
        bPhotoRepo.addBPhoto(bPhoto)
        // updated pose last usage time if needed
        thBPoseRepo.getThBPose(bPhoto.thBPoseId)?.let { thBPose ->
            if ((thBPose.lastUsageTime ?: 0L) < bPhoto.fixDateTime) {
                // A null lastUsageTime counts as 0L; an equal or later stored time leaves the pose
                // unsaved.
                thBPose.lastUsageTime = bPhoto.fixDateTime
                thBPoseRepo.saveThBPose(thBPose)
            }
        }
        analyticManager.logEvent("bPhoto_added")
    }
}

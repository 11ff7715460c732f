package com.torlaria.gymup.feature.thbpose.presentation.thbposes

import com.torlaria.gymup.feature.thbpose.domain.ThBPose

/**
 * lastUsageDate is 0 when the pose has no usage time, as set by toItem.
 */
data class ThBPoseItem(
    val thBPose: ThBPose,
    /**
     * Last usage date without time
     */
    val lastUsageDate: Long,
)

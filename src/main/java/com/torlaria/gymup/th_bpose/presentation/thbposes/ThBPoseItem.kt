/*
 * Pairs a pose with its last-usage day for one list row.
 */
package com.torlaria.gymup.th_bpose.presentation.thbposes

import com.torlaria.gymup.th_bpose.domain.ThBPose

data class ThBPoseItem(
    val thBPose: ThBPose,
    val lastUsageDate: Long
)

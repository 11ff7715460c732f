/*
 * Wraps a pose into a list item, with its last usage time cut to the date by
 * DateHelper.removeTime, or 0 when unset.
 */
@file:JvmName("ThBPoseItemKt")

package com.torlaria.gymup.feature.thbpose.presentation.thbposes

import com.torlaria.gymup.core.DateHelper
import com.torlaria.gymup.feature.thbpose.domain.ThBPose

fun ThBPose.toItem(): ThBPoseItem {
    return ThBPoseItem(
        thBPose = this,
        lastUsageDate = this.lastUsageTime?.let { DateHelper.removeTime(it) } ?: 0L
    )
}

/*
 * Maps a pose to a list item, passing its last-usage time through DateHelper.removeTime, or 0 when
 * that time is null.
 */
@file:JvmName("ThBPoseItemKt")

package com.torlaria.gymup.th_bpose.presentation.thbposes

import com.torlaria.app_wear.utils.DateHelper
import com.torlaria.gymup.th_bpose.domain.ThBPose

fun ThBPose.toItem() = ThBPoseItem(
    thBPose = this,
    lastUsageDate = lastUsageTime?.let { DateHelper.removeTime(it) } ?: 0
)

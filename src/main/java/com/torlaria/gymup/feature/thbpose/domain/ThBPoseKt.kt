/*
 * Looks up a ThBPose's guide text with findInRes, using a name built from the id (id 5 gives
 * "res_thBPoseGuide5").
 */
@file:JvmName("ThBPoseKt")

package com.torlaria.gymup.feature.thbpose.domain

import android.content.Context

import com.torlaria.gymup.appcore.utils.findInRes

fun ThBPose.getThBPoseInfo(context: Context): String? {
    return "res_thBPoseGuide$id".findInRes(context)
}

/*
 * Looks up the guide text for a ThBPose from a resource named res_thBPoseGuide followed by its id.
 */
@file:JvmName("ThBPoseKt")

package com.torlaria.gymup.th_bpose.domain

import android.content.res.Resources

import com.torlaria.gymup.common.utils.findInRes

fun ThBPose.getThBPoseInfo(res: Resources) =
    findInRes("res_thBPoseGuide" + this.id, res)

/*
 * Turns an exercise's rule into text by finding a resource named from it; a null rule builds
 * "res_exerciseRulenull".
 */
@file:JvmName("ExerciseKt")

package com.torlaria.gymup.program.domain.entity

import android.content.res.Resources

import com.torlaria.gymup.common.utils.findInRes

fun Exercise.ruleFromRes(res: Resources): String {
    return findInRes("res_exerciseRule" + rule, res)
}

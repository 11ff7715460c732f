/*
 * Builds a resource key from the exercise's rule and resolves it with findInRes; a null rule makes
 * the key end in "null".
 */
@file:JvmName("ExerciseKt")

package com.torlaria.gymup.feature.program.domain.entity

import android.content.Context
import com.torlaria.gymup.appcore.utils.findInRes

fun Exercise.ruleFromRes(context: Context): String? {
    return "res_exerciseRule$rule".findInRes(context)
}

/*
 * Converts a Record into a RecordRequest carrying the app language, record name, exercise name,
 * formatted workout start date, value and unit. It returns null when the record has no exercise,
 * because the date comes from that exercise's owning workout.
 */
@file:JvmName("RecordKt")

package com.torlaria.gymup.training.model

import com.torlaria.gymup.common.GymupApp
import com.torlaria.gymup.common.model.LocaleManager
import com.torlaria.gymup.common.utils.DateUtils
import com.torlaria.gymup.common.utils.MyLib
import com.torlaria.gymup.feature.training.domain.entity.RecordRequest

fun Record.mapToRecordRequest() : RecordRequest? {
    if (wExercise != null) {
        val appLang = LocaleManager.getInstance().appLang
        val name = name
        val usedExercise = wExercise!!.thExercise.bestName ?: "Exercise"
        val date = DateUtils.getMyDate3(GymupApp.get(), wExercise!!.getOwner().startDateTime)
        val value = MyLib.getWLN(value)
        val unit = unit
        return RecordRequest(
            lang = appLang, name = name, thExerciseName = usedExercise, date = date, value = value, unit = unit
        )
    } else {
        return null
    }
}

/*
 * Builds a RecordRequest from a Record, looking up the exercise name and workout date in the
 * repositories and turning the value into text.
 */
@file:JvmName("RecordKt")

package com.torlaria.gymup.training.domain.entity

import android.content.Context

import com.torlaria.app_wear.utils.toHumanDate3
import com.torlaria.app_wear.utils.toWLN
import com.torlaria.gymup.th_exercise.domain.ThExercise
import com.torlaria.gymup.th_exercise.domain.ThExerciseRepo
import com.torlaria.gymup.th_exercise.domain.getBestName
import com.torlaria.gymup.training.domain.repository.WorkoutRepo

fun Record.mapToRecordRequest(
    context: Context,
    langApplied: String,
    workoutRepo: WorkoutRepo,
    thExerciseRepo: ThExerciseRepo
): RecordRequest? {
    // Stays null when wExercise is null, so the caller gets no request at all.
    var recordRequest: RecordRequest? = null
    wExercise?.let {wExercise ->
        val name = name
        val thExercise: ThExercise? = thExerciseRepo.getThExercise(wExercise.thExerciseId)
        // Uses the literal "Exercise" when no exercise is found or it has no name.
        val thExerciseName = thExercise?.getBestName() ?: "Exercise"
        // Throws NullPointerException if no workout exists for this id.
        val workout = workoutRepo.getWorkout(wExercise.workoutId)!!
        val date: String = workout.startDateTime.toHumanDate3(context)
        val value: String = this.value.toWLN()
        val unit = this.unit

        recordRequest = RecordRequest(
            langApplied, name, thExerciseName, date, value, unit
        )
    }

    return recordRequest
}

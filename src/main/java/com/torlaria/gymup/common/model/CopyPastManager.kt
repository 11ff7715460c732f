/*
 * Holds a process-wide clipboard of exercises: copyExercises replaces its contents with new
 * Exercise copies, and the other methods check or empty it.
 */
package com.torlaria.gymup.common.model

import com.torlaria.gymup.exercise.model.Exercise

/**
 * Manager for copied exercises/exercise groups.
 */
object CopyPastManager {
    @JvmStatic
    val copiedExercise: MutableList<Exercise> = mutableListOf()

    @JvmStatic
    fun copyExercises(exerciseList: List<Exercise>) {
        copiedExercise.clear()
        exerciseList.forEach { exercise ->  // deep copy of exercise with its children
            val copy = Exercise(exercise)
            // Children go into the copy's cachedChildExercises; if that list is null, they are
            // silently dropped.
            if (exercise.hasChild)
                exercise.childExercises?.forEach { child ->
                    copy.cachedChildExercises?.add(Exercise(child))
                }
            copiedExercise.add(copy)
        }
    }

    @JvmStatic
    fun isAnyExerciseCopied() = copiedExercise.isNotEmpty()

    @JvmStatic
    fun clearCopiedExercises() {
        copiedExercise.clear()
    }
}

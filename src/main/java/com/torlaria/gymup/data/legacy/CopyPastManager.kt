/*
 * Keeps a process-wide clipboard of exercises: copyExercises replaces its contents with copies,
 * isAnyExerciseCopied reports whether anything is held, and clearCopiedExercises empties it.
 */
package com.torlaria.gymup.data.legacy

import com.torlaria.gymup.data.legacy.notebooks.Exercise

/**
 * Менеджер, обеспечивающий возможность копирования и вставки упражнений.
 */
object CopyPastManager {
    /**
     * Список скопированных упражнений.
     */
    @JvmStatic
    val copiedExercise: MutableList<Exercise> = ArrayList()

    /**
     * Copies each exercise and, when hasChild is set, each of its children into the copy's
     * cachedChildExercises; an empty input leaves the clipboard empty.
     */
    @JvmStatic
    fun copyExercises(exerciseList: List<Exercise>) {
        copiedExercise.clear()
        for (exercise in exerciseList) {
            val exerciseCopy = Exercise(exercise)
            if (exercise.hasChild) {
                for (childExercise in exercise.childExercises) {
                    exerciseCopy.cachedChildExercises.add(Exercise(childExercise))
                }
            }
            copiedExercise.add(exerciseCopy)
        }
    }

    @JvmStatic
    fun isAnyExerciseCopied(): Boolean {
        return copiedExercise.isNotEmpty()
    }

    @JvmStatic
    fun clearCopiedExercises() {
        copiedExercise.clear()
    }
}

/*
 * Copies a day and its exercises into a program: root exercises are read first, the day is added,
 * then each root is added and, for supersets, followed by its children re-pointed at that root.
 */
package com.torlaria.gymup.feature.program.domain.usecase

import com.torlaria.gymup.feature.program.domain.entity.Day
import com.torlaria.gymup.feature.program.domain.repository.DExerciseRepo
import com.torlaria.gymup.feature.program.domain.repository.DayRepo

/**
 * Adds day with its content to given program.
 */
class AddDayWithContentToProgramUseCase(
    private val dayRepo: DayRepo,
    private val dExerciseRepo: DExerciseRepo
) {
    operator fun invoke(programId: Long, day: Day) {
        // Read before addDayToProgram so the lookup uses the id the day had on entry.
        val rootExercises = dExerciseRepo.getRootExercises(day.id)
        dayRepo.addDayToProgram(programId, day)

        rootExercises.forEach { rootExercise ->
            if (rootExercise.hasChild) {
                val childExercises = dExerciseRepo.getChildExercises(rootExercise.id)
                dExerciseRepo.addExerciseToDay(day, rootExercise) // add root exercise
                childExercises.forEach { childExercise ->
                    childExercise.parentId = rootExercise.id
                    dExerciseRepo.addExerciseToDay(day, childExercise)
                }
            } else {
                dExerciseRepo.addExerciseToDay(day, rootExercise)
            }
        }
    }
}

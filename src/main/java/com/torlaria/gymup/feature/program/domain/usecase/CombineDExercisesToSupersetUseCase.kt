/*
 * Groups a day's selected exercises under one superset parent. An existing superset in the
 * selection is reused; otherwise an empty one is created at the earliest selected position. Plain
 * exercises are re-parented, and any other selected superset is dissolved into the parent.
 */
package com.torlaria.gymup.feature.program.domain.usecase

import com.torlaria.gymup.feature.program.domain.entity.Exercise
import com.torlaria.gymup.feature.program.domain.repository.DExerciseRepo
import com.torlaria.gymup.feature.program.domain.repository.DayRepo

/**
 * Объединяет переданные упражнения (уровня день) в суперсет.
 */
class CombineDExercisesToSupersetUseCase(
    private val dayRepo: DayRepo,
    private val dExerciseRepo: DExerciseRepo
)  {
    operator fun invoke(selectedExercises: List<Exercise>) {
        // An empty selection or an unknown day leaves everything unchanged.
        val any = selectedExercises.firstOrNull() ?: return
        val day = dayRepo.getDay(any.dayId) ?: return

        var parentExercise = selectedExercises.firstOrNull { it.hasChild }
        if (parentExercise == null) {
            parentExercise = dExerciseRepo.createEmptyExercise()
            parentExercise.hasChild = true
            // The minimum orderNum puts the new superset where the earliest selected exercise was.
            parentExercise.orderNum = selectedExercises.minOf { it.orderNum }

            dExerciseRepo.addExerciseToDay(day, parentExercise)
        }

        // Moved exercises get increasing order numbers in selection order; at time 1000, three
        // moved exercises get 1000, 1001 and 1002.
        var nextOrderNum = System.currentTimeMillis()
        for (selectedExercise in selectedExercises) {
            if (selectedExercise.id == parentExercise.id) continue

            if (!selectedExercise.hasChild) {
                selectedExercise.parentId = parentExercise.id
                selectedExercise.orderNum = nextOrderNum++
                dExerciseRepo.saveExercise(selectedExercise)
            } else { // for nested supersets
                val deletingSupersetExercise = selectedExercise
                dExerciseRepo.getChildExercises(selectedExercise.id).forEach {
                    it.parentId = parentExercise.id
                    it.orderNum = nextOrderNum++
                    dExerciseRepo.saveExercise(it)
                }
                // Deleted only after its children have moved, since per its doc deleteExercise
                // does not touch children.
                dExerciseRepo.deleteExercise(deletingSupersetExercise)
            }
        }
    }
}

/*
 * Keeps an in-memory buffer of copied program or workout exercises and pastes it into a day, a
 * workout or under a superset. Each add call appends CopiedItem entries: the root with its parent
 * cleared, plus the child list from ProgramRepo or WorkoutRepo when the source has children.
 * Pasting walks the buffer in insertion order and leaves it intact; only clearBuffer empties it,
 * so a second paste reuses the same objects.
 */
package com.torlaria.gymup.exercise.data

import com.torlaria.gymup.exercise.domain.BaseExercise
import com.torlaria.gymup.exercise.domain.CopiedItem
import com.torlaria.gymup.exercise.domain.CopyPastRepo
import com.torlaria.gymup.program.domain.entity.Day
import com.torlaria.gymup.program.domain.entity.Exercise
import com.torlaria.gymup.program.domain.repository.ProgramRepo
import com.torlaria.gymup.training.domain.entity.WExercise
import com.torlaria.gymup.training.domain.entity.Workout
import com.torlaria.gymup.training.domain.repository.WorkoutRepo

class CopyPastRepoImpl(
    val programRepo: ProgramRepo,
    val workoutRepo: WorkoutRepo
) : CopyPastRepo {

    /**
     * Shared by every add and paste call; repeated add calls append rather than replace.
     */
    private val buffer = mutableListOf<CopiedItem>()

    override fun addExercisesToCopied(exercises: List<Exercise>) {
        buffer.addAll(
            exercises.map {
                CopiedItem(
                    // the copy is detached from its former parent
                    rootExercise = it.copy(parentId = null),
                    childExercises =
                    if (it.hasChild) programRepo.getChildExercises(it.id)
                    else null
                )
            })
    }

    override fun addWExercisesToCopied(wExercises: List<WExercise>) {
        buffer.addAll(
            wExercises.map {
                CopiedItem(
                    // the copy is detached from its former parent
                    rootExercise = it.copy(parentId = null),
                    childExercises =
                    if (it.hasChild) workoutRepo.getChildWExercises(it)
                    else null
                )
            })
    }

    override fun clearBuffer() {
        buffer.clear()
    }

    /**
     * Counts a superset as its number of children and anything else as one, so a plain exercise
     * plus a three-child superset gives 1 + 3 = 4; an empty child list counts as 1.
     */
    override fun getCopiedExercisesAmount() =
        buffer.sumOf {
            if (!it.childExercises.isNullOrEmpty()) it.childExercises.size else 1
        }

    override fun pasteToDay(day: Day) {
        // Order numbers start at the current time in milliseconds and rise by one per root, so
        // pasted roots keep their buffer order. Children are not renumbered here.
        var order = System.currentTimeMillis()

        buffer.forEach { cItem ->
            cItem.rootExercise.orderNum = order++
            programRepo.addExerciseToDay(day, cItem.rootExercise)

            // Each child takes the root's id as read after the root was added, so the root is
            // written first.
            cItem.childExercises?.forEach {
                it.parentId = cItem.rootExercise.id
                programRepo.addExerciseToDay(day, it)
            }
        }
    }

    override fun pasteToDaySuperset(exercise: Exercise) {
        // Nothing is pasted if the target's day cannot be loaded.
        val day = programRepo.getDay(exercise.dayId) ?: return
        var order = System.currentTimeMillis()
        // The buffer is flattened under the target: a copied superset contributes only its
        // children and its root is dropped. Every added exercise becomes a direct child of the
        // target with consecutive order numbers.
        buffer.forEach { cItem ->
            if (!cItem.childExercises.isNullOrEmpty()) {
                // в буфере суперсет, у него дети всех - вписываем
                cItem.childExercises!!.forEach {
                    it.parentId = exercise.id
                    it.orderNum = order++
                    programRepo.addExerciseToDay(day, it)
                }
            } else { // в буфере простое
                cItem.rootExercise.parentId = exercise.id
                cItem.rootExercise.orderNum = order++
                programRepo.addExerciseToDay(day, cItem.rootExercise)
            }
        }
    }

    override fun pasteToWorkout(workout: Workout) {
        var order = System.currentTimeMillis()

        buffer.forEach { cItem ->
            cItem.rootExercise.orderNum = order++
            workoutRepo.addExerciseToWorkout(workout.id, cItem.rootExercise)

            cItem.childExercises?.forEach {
                it.parentId = cItem.rootExercise.id
                workoutRepo.addExerciseToWorkout(workout.id, it)
            }
        }
    }

    override fun pasteToWorkoutSuperset(exercise: WExercise) {
        // Works like pasteToDaySuperset, but writes to the target's workout and needs no lookup
        // first.
        var order = System.currentTimeMillis()
        buffer.forEach { cItem ->
            if (!cItem.childExercises.isNullOrEmpty()) {
                // в буфере суперсет, у него дети всех - вписываем
                cItem.childExercises!!.forEach {
                    it.parentId = exercise.id
                    it.orderNum = order++
                    workoutRepo.addExerciseToWorkout(exercise.workoutId, it)
                }
            } else { // в буфере простое
                cItem.rootExercise.parentId = exercise.id
                cItem.rootExercise.orderNum = order++
                workoutRepo.addExerciseToWorkout(exercise.workoutId, cItem.rootExercise)
            }
        }
    }
}

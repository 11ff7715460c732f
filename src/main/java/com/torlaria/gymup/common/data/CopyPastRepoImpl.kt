/*
 * Keeps an in-memory clipboard of exercises, days and programs, and writes its contents back
 * through ProgramRepo or WorkoutRepo. The add methods append to three separate buffers without
 * clearing them, so items copied in several rounds accumulate. The paste methods leave the buffers
 * intact, so the same contents can be pasted again until a clear method empties them. Every paste
 * seeds its order or create-time value from the current time in milliseconds and increments it per
 * item, so pasted items get consecutive values in buffer order.
 */
package com.torlaria.gymup.common.data

import com.torlaria.gymup.common.domain.CopyPastRepo
import com.torlaria.gymup.program.domain.entity.Day
import com.torlaria.gymup.program.domain.entity.Exercise
import com.torlaria.gymup.program.domain.entity.Program
import com.torlaria.gymup.program.domain.repository.ProgramRepo
import com.torlaria.gymup.training.domain.entity.WExercise
import com.torlaria.gymup.training.domain.entity.Workout
import com.torlaria.gymup.training.domain.repository.WorkoutRepo
import com.torlaria.gymup.user.domain.UserRepo
import com.torlaria.gymup.user.domain.getCurrUserId

class CopyPastRepoImpl(
    val programRepo: ProgramRepo,
    val workoutRepo: WorkoutRepo,
    val userRepo: UserRepo
) : CopyPastRepo {

    /**
     * Each entry is one top-level copied exercise; for a superset it also carries the children
     * fetched at copy time.
     */
    private val exercisesBuffer = mutableListOf<CopiedExercise>()
    private val daysBuffer = mutableListOf<Day>()
    private val programsBuffer = mutableListOf<Program>()

    override fun addExercisesToCopied(exercises: MutableList<Exercise>) {
        // Children are fetched at copy time, and only for exercises whose hasChild is true; others
        // get null children. The root is copied with parentId cleared.
        exercises
            .map { CopiedExercise(
                rootExercise = it.copy(parentId = null),
                childExercises = if (it.hasChild) programRepo.getChildExercises(it.id) else null
            ) }
            .also{ exercisesBuffer.addAll(it) }
    }

    /**
     * Works like addExercisesToCopied, but the children come from WorkoutRepo, which takes the
     * whole WExercise rather than its id.
     */
    override fun addWExercisesToCopied(wExercises: MutableList<WExercise>) {
        wExercises
            .map { CopiedExercise(
                rootExercise = it.copy(parentId = null),
                childExercises = if (it.hasChild) workoutRepo.getChildWExercises(it) else null
            ) }
            .also{ exercisesBuffer.addAll(it) }
    }

    override fun pasteExercisesToDay(day: Day) {
        // Each root takes the next value from the clock; e.g. a start of t and two buffered roots
        // give t and t+1. Children keep the orderNum they were copied with.
        var orderNum = System.currentTimeMillis()
        // Buffered objects are modified in place, so the values set here stay on them for any
        // later paste.
        exercisesBuffer.forEach { copiedExercise ->
            copiedExercise.rootExercise.apply {
                parentId = null
                this.orderNum = orderNum++
                programRepo.addExerciseToDay(day, this)
            }
            // The root is added before its children, so each child's parentId is read from the
            // root's id after addExerciseToDay has run.
            copiedExercise.childExercises?.let { childExercises ->
                childExercises.forEach {
                    it.parentId = copiedExercise.rootExercise.id
                    programRepo.addExerciseToDay(day, it)
                }
            }
        }
    }

    /**
     * Pastes everything into the superset headed by exercise and flattens one level. A buffered
     * superset contributes its children but not its own root, while a plain exercise or one with
     * an empty child list contributes its root. E.g. a two-child superset plus one single exercise
     * adds three rows, all with parentId equal to exercise.id and order values t, t+1 and t+2.
     */
    override fun pasteExercisesToDaySuperset(exercise: Exercise) {
        // Nothing is pasted when the exercise's day cannot be found.
        val day = programRepo.getDay(exercise.dayId) ?: return
        var orderNum = System.currentTimeMillis()
        exercisesBuffer.forEach { copiedExercise ->
            copiedExercise.childExercises?.let {
                if (it.isNotEmpty()) {
                    it.forEach { childExercise ->
                        childExercise.apply {
                            parentId = exercise.id
                            this.orderNum = orderNum++
                            programRepo.addExerciseToDay(day, this)
                        }
                    }
                } else {
                    copiedExercise.rootExercise.apply {
                        parentId = exercise.id
                        this.orderNum = orderNum++
                        programRepo.addExerciseToDay(day, this)
                    }
                }
            } ?: run {
                copiedExercise.rootExercise.apply {
                    parentId = exercise.id
                    this.orderNum = orderNum++
                    programRepo.addExerciseToDay(day, this)
                }
            }
        }
    }

    override fun pasteExercisesToWorkout(workout: Workout) {
        var orderNum = System.currentTimeMillis()
        exercisesBuffer.forEach { copiedExercise ->
            copiedExercise.rootExercise.apply {
                parentId = null
                this.orderNum = orderNum++
                workoutRepo.addExerciseToWorkout(workout.id, this)
            }
            copiedExercise.childExercises?.let { childExercises ->
                childExercises.forEach {
                    it.parentId = copiedExercise.rootExercise.id
                    workoutRepo.addExerciseToWorkout(workout.id, it)
                }
            }
        }
    }

    /**
     * Mirrors pasteExercisesToDaySuperset for workouts; the workout id is taken from the target
     * exercise, so no lookup is needed.
     */
    override fun pasteExercisesToWorkoutSuperset(exercise: WExercise) {
        var orderNum = System.currentTimeMillis()
        exercisesBuffer.forEach { copiedExercise ->
            copiedExercise.childExercises?.let {
                if (it.isNotEmpty()) {
                    it.forEach { childExercise ->
                        childExercise.apply {
                            parentId = exercise.id
                            this.orderNum = orderNum++
                            workoutRepo.addExerciseToWorkout(exercise.workoutId, this)
                        }
                    }
                } else {
                    copiedExercise.rootExercise.apply {
                        parentId = exercise.id
                        this.orderNum = orderNum++
                        workoutRepo.addExerciseToWorkout(exercise.workoutId, this)
                    }
                }
            } ?: run {
                copiedExercise.rootExercise.apply {
                    parentId = exercise.id
                    this.orderNum = orderNum++
                    workoutRepo.addExerciseToWorkout(exercise.workoutId, this)
                }
            }
        }
    }

    /**
     * Counts what a superset paste would add: a non-empty child list counts its size, while null
     * or empty children count 1 for the root. E.g. children [a, b], null and [] give 2 + 1 + 1 =
     * 4.
     */
    override fun getCopiedExercisesAmount(): Int {
        var amount = 0
        exercisesBuffer.forEach {
            amount += it.childExercises?.run { if (isNotEmpty()) size else null } ?: 1
        }
        return amount
    }

    override fun getCopiedDaysAmount(): Int {
        return daysBuffer.size
    }

    override fun addDaysToCopied(days: MutableList<Day>) {
        daysBuffer.addAll(days)
    }

    override fun pasteDaysToProgram(program: Program) {
        var orderNum = System.currentTimeMillis()
        daysBuffer.forEach {
            // Each day is copied with a fresh orderNum, and its content is written by
            // addDayWithContentToProgram under program.id.
            val copiedDay = it.copy(orderNum = orderNum++)
            programRepo.addDayWithContentToProgram(program.id, copiedDay)
        }
    }

    override fun getCopiedProgramsAmount(): Int {
        return programsBuffer.size
    }

    override fun addProgramsToCopied(programs: MutableList<Program>) {
        programsBuffer.addAll(programs)
    }

    override fun pasteProgramsToCurrentUser() {
        var createTime = System.currentTimeMillis()

        // Each copy is reassigned to the user who is current at paste time and gets a distinct
        // createTime, one millisecond apart.
        programsBuffer.forEach { program ->
            val copiedProgram = program.copy(
                userId = userRepo.getCurrUserId(),
                createTime = createTime++
            )
            programRepo.addProgramWithContent(copiedProgram)
        }
    }

    override fun clearExercisesBuffer() {
        exercisesBuffer.clear()
    }

    override fun clearDaysBuffer() {
        daysBuffer.clear()
    }

    override fun clearProgramsBuffer() {
        programsBuffer.clear()
    }
}

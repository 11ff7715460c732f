/*
 * Holds copied exercises, days and programs in in-memory lists and writes them out again through
 * repositories and use cases when pasted. Copy methods append to the buffers. Paste methods read
 * the buffers without emptying them, so one buffer can be pasted again and again until a clear
 * method empties it. Exercises copied from days and from workouts share one buffer as
 * root-plus-children pairs, so either kind can be pasted into a day or a workout. Each paste
 * numbers its items with a counter that starts at the current time in milliseconds and goes up by
 * one per item.
 */
package com.torlaria.gymup.feature.clipboard.data

import com.torlaria.gymup.feature.clipboard.domain.ClipboardManager
import com.torlaria.gymup.feature.program.domain.entity.Day
import com.torlaria.gymup.feature.program.domain.entity.Exercise
import com.torlaria.gymup.feature.program.domain.entity.Program
import com.torlaria.gymup.feature.program.domain.repository.DExerciseRepo
import com.torlaria.gymup.feature.program.domain.repository.DayRepo
import com.torlaria.gymup.feature.program.domain.repository.ProgramRepo
import com.torlaria.gymup.feature.program.domain.usecase.AddDayWithContentToProgramUseCase
import com.torlaria.gymup.feature.program.domain.usecase.AddProgramWithContentUseCase
import com.torlaria.gymup.feature.training.domain.entity.WExercise
import com.torlaria.gymup.feature.training.domain.entity.Workout
import com.torlaria.gymup.feature.training.domain.repository.WExerciseRepo
import com.torlaria.gymup.feature.user.domain.CurrentUserManager
import com.torlaria.gymup.feature.user.domain.currUserId

class ClipboardManagerImpl(
    private val programRepo: ProgramRepo,
    private val dayRepo: DayRepo,
    private val dExerciseRepo: DExerciseRepo,
    private val wExerciseRepo: WExerciseRepo,
    private val currentUserManager: CurrentUserManager,
    private val addDayWithContentToProgramUseCase: AddDayWithContentToProgramUseCase,
    private val addProgramWithContentUseCase: AddProgramWithContentUseCase
) : ClipboardManager {

    /**
     * Holds both day and workout exercises. Paste methods change parentId and orderNum on these
     * stored objects in place, so a later paste starts from the values the last paste left.
     */
    private val exercisesBuffer: MutableList<CopiedExercise> = mutableListOf()
    private val daysBuffer: MutableList<Day> = mutableListOf()
    private val programsBuffer: MutableList<Program> = mutableListOf()

    override fun addExercisesToCopied(exercises: List<Exercise>) {
        val copiedExercises = exercises.map { exercise ->
            val childExercises = if (exercise.hasChild) {
                // Only flagged parents query the repository. Other exercises get null children,
                // which the paste and count code handle the same way as an empty list.
                dExerciseRepo.getChildExercises(exercise.id)
            } else null

            CopiedExercise(
                rootExercise = exercise.copy(parentId = null),
                childExercises = childExercises
            )
        }
        exercisesBuffer.addAll(copiedExercises)
    }

    override fun addWExercisesToCopied(wExercises: List<WExercise>) {
        val copiedExercises = wExercises.map { wExercise ->
            val childExercises = if (wExercise.hasChild) {
                wExerciseRepo.getChildWExercises(wExercise)
            } else null

            CopiedExercise(
                rootExercise = wExercise.copy(parentId = null),
                childExercises = childExercises
            )
        }
        exercisesBuffer.addAll(copiedExercises)
    }

    override fun pasteExercisesToDay(day: Day) {
        // Only roots take new order values here. Children keep the orderNum they were copied with
        // and are linked through the root's id, read just after the root is added.
        var orderNum = System.currentTimeMillis()
        exercisesBuffer.forEach { copied ->
            copied.rootExercise.parentId = null
            copied.rootExercise.orderNum = orderNum++
            dExerciseRepo.addExerciseToDay(day, copied.rootExercise)
            copied.childExercises?.forEach { childExercise ->
                childExercise.parentId = copied.rootExercise.id
                dExerciseRepo.addExerciseToDay(day, childExercise)
            }
        }
    }

    /**
     * Flattens the buffer into the target superset. A copied superset adds its children directly
     * under the target exercise and does not paste its own root. A single exercise is nested
     * itself.
     */
    override fun pasteExercisesToDaySuperset(exercise: Exercise) {
        // If the target's day can't be found, nothing is written and the buffer is left untouched.
        val day = dayRepo.getDay(exercise.dayId) ?: return
        var orderNum = System.currentTimeMillis()

        exercisesBuffer.forEach { copied ->
            // Если есть дочерние элементы (был суперсет), добавляем каждый отдельным упражнением
            if (copied.childExercises?.isNotEmpty() == true) {
                copied.childExercises.forEach { childExercise ->
                    childExercise.parentId = exercise.id
                    childExercise.orderNum = orderNum++
                    dExerciseRepo.addExerciseToDay(day, childExercise)
                }
            } else {
                // Иначе добавляем как обычное упражнение
                copied.rootExercise.parentId = exercise.id
                copied.rootExercise.orderNum = orderNum++
                dExerciseRepo.addExerciseToDay(day, copied.rootExercise)
            }
        }
    }

    /**
     * Mirrors pasteExercisesToDay for a workout. Roots are renumbered and un-parented, and
     * children keep their own orderNum and hang under the root.
     */
    override fun pasteExercisesToWorkout(workout: Workout) {
        var orderNum = System.currentTimeMillis()
        exercisesBuffer.forEach { copied ->
            copied.rootExercise.parentId = null
            copied.rootExercise.orderNum = orderNum++
            wExerciseRepo.addExerciseToWorkout(workout.id, copied.rootExercise)
            copied.childExercises?.forEach { childExercise ->
                childExercise.parentId = copied.rootExercise.id
                wExerciseRepo.addExerciseToWorkout(workout.id, childExercise)
            }
        }
    }

    /**
     * Same flattening as the day variant. No lookup is needed, because the workout id comes from
     * the target exercise itself.
     */
    override fun pasteExercisesToWorkoutSuperset(exercise: WExercise) {
        var orderNum = System.currentTimeMillis()

        exercisesBuffer.forEach { copied ->
            // Если есть дочерние элементы (был суперсет), добавляем каждый отдельным упражнением
            if (copied.childExercises?.isNotEmpty() == true) {
                copied.childExercises.forEach { childExercise ->
                    childExercise.parentId = exercise.id
                    childExercise.orderNum = orderNum++
                    wExerciseRepo.addExerciseToWorkout(exercise.workoutId, childExercise)
                }
            } else {
                // Иначе добавляем как обычное упражнение
                copied.rootExercise.parentId = exercise.id
                copied.rootExercise.orderNum = orderNum++
                wExerciseRepo.addExerciseToWorkout(exercise.workoutId, copied.rootExercise)
            }
        }
    }

    /**
     * Counts what a superset paste would insert. A copied superset with three children plus one
     * single exercise gives 3 + 1 = 4. A plain day or workout paste of the same buffer inserts
     * five entries, because it adds both roots as well.
     */
    override val copiedExercisesAmount: Int get() {
        var amount = 0
        exercisesBuffer.forEach { copied ->
            amount += if (copied.childExercises?.isNotEmpty() == true) {
                copied.childExercises.size
            } else {
                1
            }
        }
        return amount
    }

    override val copiedDaysAmount: Int get() = daysBuffer.size

    override fun addDaysToCopied(days: List<Day>) {
        daysBuffer.addAll(days)
    }

    override fun pasteDaysToProgram(program: Program) {
        // Each buffered day is copied with a new orderNum and passed, with the target program's
        // id, to the add-with-content use case. The buffered Day stays unchanged, so the next
        // paste starts from the same values.
        var orderNum = System.currentTimeMillis()
        daysBuffer.forEach { day ->
            val newDay = day.copy(
                orderNum = orderNum++
            )
            addDayWithContentToProgramUseCase(program.id, newDay)
        }
    }

    override val copiedProgramsAmount: Int get() = programsBuffer.size

    override fun addProgramsToCopied(programs: List<Program>) {
        programsBuffer.addAll(programs)
    }

    override fun pasteProgramsToCurrentUser() {
        // Each copy is given to the current user and takes the counter as addingTime. Programs
        // pasted together get times one apart, such as T, T+1 and T+2, in buffer order.
        var orderNum = System.currentTimeMillis()
        programsBuffer.forEach { program ->
            val newProgram = program.copy(
                userId = currentUserManager.currUserId,
                addingTime = orderNum++
            )
            addProgramWithContentUseCase(newProgram)
        }
    }

    /**
     * Clearing is the only way entries leave a buffer. None of the paste methods remove what they
     * write out.
     */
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

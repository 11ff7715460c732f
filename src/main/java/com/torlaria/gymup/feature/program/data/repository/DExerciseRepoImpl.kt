/*
 * Translates exercises between domain objects and ExerciseStorage rows, and reports each add,
 * delete and save on a shared flow. Reads go from storage through toExercise, and writes go
 * through toExerciseSt into storage before tryEmit publishes an EntityAction to whoever collects
 * entityActionFlow. Writes change the caller's object in place: adding stores the generated id
 * back into it, and saving may switch on a measure flag, so the emitted event carries those
 * changes.
 */
package com.torlaria.gymup.feature.program.data.repository

import android.content.Context
import com.torlaria.gymup.appcore.utils.Action
import com.torlaria.gymup.appcore.utils.EntityAction
import com.torlaria.gymup.appcore.utils.findInRes
import com.torlaria.gymup.feature.program.data.storage.ExerciseStorage
import com.torlaria.gymup.feature.program.data.storage.entity.ExerciseSt
import com.torlaria.gymup.feature.program.domain.entity.Day
import com.torlaria.gymup.feature.program.domain.entity.Exercise
import com.torlaria.gymup.feature.program.domain.repository.DExerciseRepo
import com.torlaria.gymup.feature.shared.domain.BaseExercise
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow

internal class DExerciseRepoImpl(
    private val context: Context,
    private val exerciseStorage: ExerciseStorage
) : DExerciseRepo {

    /**
     * Builds a resource key from the exercise's rule and returns whatever findInRes resolves for
     * it; a rule of 5 gives "res_exerciseRule5", and a null rule gives "res_exerciseRulenull".
     */
    override fun ruleFromRes(exercise: Exercise): String? {
        return "res_exerciseRule${exercise.rule}".findInRes(context)
    }

    override fun getRootExercises(dayId: Long): List<Exercise> {
        return exerciseStorage.getRootExercises(dayId).map { toExercise(it) }
    }

    override fun addExerciseToDay(day: Day, baseExercise: BaseExercise) {
        // Copies every field of the base exercise and swaps in only the target day's id, so the
        // copy still holds the base exercise's old id when it is handed to storage.
        val exercise = Exercise(
            id = baseExercise.id,
            hasChild = baseExercise.hasChild,
            parentId = baseExercise.parentId,
            isMeasureWeight = baseExercise.isMeasureWeight,
            isMeasureDistance = baseExercise.isMeasureDistance,
            isMeasureTime = baseExercise.isMeasureTime,
            isMeasureReps = baseExercise.isMeasureReps,
            rule = baseExercise.rule,
            orderNum = baseExercise.orderNum,
            thExerciseId = baseExercise.thExerciseId,
            restAfterWarming = baseExercise.restAfterWarming,
            restAfterWorking = baseExercise.restAfterWorking,
            restAfterExercise = baseExercise.restAfterExercise,
            color = baseExercise.color,
            oneRepMaxKg = baseExercise.oneRepMaxKg,
            dayId = day.id
        )
        // The id returned by storage is written back into the caller's object, so afterwards
        // baseExercise refers to the new row, and the ADDED event carries it rather than the local
        // copy.
        baseExercise.id = exerciseStorage.addExerciseToDay(toExerciseSt(exercise))
        _entityActionFlow.tryEmit(EntityAction(baseExercise, Action.ADDED))
    }

    override fun deleteExercise(exercise: Exercise) {
        // Storage is given only the id, while the event carries the whole object for listeners.
        exerciseStorage.deleteExercise(exercise.id)
        _entityActionFlow.tryEmit(EntityAction(exercise, Action.DELETED))
    }

    override fun getFirstExerciseWithThExercise(thExerciseId: Long): Exercise? {
        // A missing row yields null without mapping; addedByUser is passed as true, so the stored
        // rule text is kept as is.
        val daoExercise = exerciseStorage.getFirstExerciseWithThExercise(thExerciseId) ?: return null
        return toExercise(daoExercise = daoExercise, addedByUser = true)
    }

    override fun getExercise(exerciseId: Long?): Exercise? {
        // A null id returns before any storage access.
        if (exerciseId == null) return null
        val daoExercise = exerciseStorage.getExercise(exerciseId) ?: return null
        return toExercise(daoExercise)
    }

    override fun getChildExercises(exerciseId: Long): List<Exercise> {
        return exerciseStorage.getChildExercises(exerciseId).map { toExercise(it) }
    }

    override fun saveExercise(exercise: Exercise) {
        // Ensures at least one measured quantity before storing: when all four flags are false,
        // weight is switched on, and the change is made on the caller's object, so both it and the
        // CHANGED event reflect it.
        if (!exercise.isMeasureWeight &&
            !exercise.isMeasureDistance &&
            !exercise.isMeasureReps &&
            !exercise.isMeasureTime
        ) {
            exercise.isMeasureWeight = true
        }
        exerciseStorage.saveExercise(toExerciseSt(exercise))
        _entityActionFlow.tryEmit(EntityAction(exercise, Action.CHANGED))
    }

    override fun createEmptyExercise(): Exercise {
        // Every id-like field is Long.MIN_VALUE or null and all measure flags are false, so saving
        // this unchanged would turn weight on; orderNum is the current time in milliseconds, so an
        // exercise created later normally gets a larger order number.
        return Exercise(
            id = Long.MIN_VALUE,
            hasChild = false,
            parentId = null,
            isMeasureWeight = false,
            isMeasureDistance = false,
            isMeasureTime = false,
            isMeasureReps = false,
            rule = null,
            orderNum = System.currentTimeMillis(),
            thExerciseId = null,
            restAfterWarming = null,
            restAfterWorking = null,
            restAfterExercise = null,
            color = null,
            oneRepMaxKg = null,
            dayId = Long.MIN_VALUE
        )
    }

    override fun getThExIdsForProgram(programId: Long): List<Long> {
        return exerciseStorage.getThExIdsForProgram(programId)
    }

    override fun getThExIdsForDay(dayId: Long): List<Long> {
        return exerciseStorage.getThExIdsForDay(dayId)
    }

    /**
     * With no replay and room for 10 extra events, tryEmit never fails: events reach only current
     * collectors, a collector that falls more than 10 events behind loses the oldest ones, and
     * with no collector an event is discarded.
     */
    private val _entityActionFlow = MutableSharedFlow<EntityAction<BaseExercise>>(
        extraBufferCapacity = 10,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    override val entityActionFlow = _entityActionFlow.asSharedFlow()

    /**
     * When addedByUser is true the stored rule text is copied; otherwise it becomes the suffix of
     * a resource key and is replaced by the resolved string. The rest fields are renamed: restTime
     * becomes restAfterWorking, and restTimeAfterWarming and restTimeAfterExercise map to the
     * matching rest fields.
     */
    private fun toExercise(daoExercise: ExerciseSt, addedByUser: Boolean = true): Exercise {
        return Exercise(
            id = daoExercise.id,
            hasChild = daoExercise.hasChild,
            parentId = daoExercise.parentId,
            isMeasureWeight = daoExercise.isMeasureWeight,
            isMeasureDistance = daoExercise.isMeasureDistance,
            isMeasureTime = daoExercise.isMeasureTime,
            isMeasureReps = daoExercise.isMeasureReps,
            rule = when {
                addedByUser -> daoExercise.rule
                else -> "res_exerciseRule${daoExercise.rule}".findInRes(context)
            },
            orderNum = daoExercise.orderNum,
            thExerciseId = daoExercise.thExerciseId,
            restAfterWarming = daoExercise.restTimeAfterWarming,
            restAfterWorking = daoExercise.restTime,
            restAfterExercise = daoExercise.restTimeAfterExercise,
            color = daoExercise.color,
            oneRepMaxKg = daoExercise.oneRepMaxKg,
            dayId = daoExercise.dayId
        )
    }

    /**
     * Reverses toExercise's field renaming, with restAfterWorking going back to restTime; the rule
     * is stored as held, with no resource lookup.
     */
    private fun toExerciseSt(exercise: Exercise): ExerciseSt {
        return ExerciseSt(
            id = exercise.id,
            dayId = exercise.dayId,
            hasChild = exercise.hasChild,
            parentId = exercise.parentId,
            thExerciseId = exercise.thExerciseId,
            rule = exercise.rule,
            orderNum = exercise.orderNum,
            restTime = exercise.restAfterWorking,
            restTimeAfterWarming = exercise.restAfterWarming,
            restTimeAfterExercise = exercise.restAfterExercise,
            isMeasureWeight = exercise.isMeasureWeight,
            isMeasureDistance = exercise.isMeasureDistance,
            isMeasureTime = exercise.isMeasureTime,
            isMeasureReps = exercise.isMeasureReps,
            color = exercise.color,
            oneRepMaxKg = exercise.oneRepMaxKg
        )
    }

}

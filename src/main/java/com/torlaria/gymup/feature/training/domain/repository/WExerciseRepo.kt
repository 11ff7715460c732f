/*
 * Declares storage and queries for workout exercises: cached lookup by id, relation and ordering
 * queries within a workout or superset, comment replacement, finish state, equipment configuration
 * and a formatted stat line. Observers get changes through a Flow of EntityAction.
 * cachedWExercises and the custom maps are mutable HashMaps handed straight to callers, so writes
 * through them are shared with every other user of the same implementation.
 */
package com.torlaria.gymup.feature.training.domain.repository

import android.text.SpannedString
import com.torlaria.gymup.appcore.utils.EntityAction
import com.torlaria.gymup.feature.comment.domain.Comment
import com.torlaria.gymup.feature.equipcfg.domain.EquipCfg
import com.torlaria.gymup.feature.shared.domain.BaseExercise
import com.torlaria.gymup.feature.thexercise.domain.ThExercise
import com.torlaria.gymup.feature.training.domain.entity.WExercise
import com.torlaria.gymup.feature.training.domain.entity.Workout
import kotlinx.coroutines.flow.Flow

interface WExerciseRepo {
    // inner
    var workoutLinkForSharingMap: MutableMap<Long, String>
    val cachedWExercises: HashMap<Long, WExercise>
    /**
     * Accepts a null id, so callers can pass an optional id directly; the result is nullable too.
     */
    fun getWExercise(wExerciseId: Long?): WExercise?
    fun createEmptyWExercise(): WExercise
    fun resetCachedEntities()
    val entityActionFlow: Flow<EntityAction<WExercise>>
    fun saveWExercise(wExercise: WExercise)
    fun deleteWExercise(wExercise: WExercise)

    fun getAllWExercises(thExercise: ThExercise): List<WExercise>
    fun getFirstWExerciseWithThExercise(thExerciseId: Long): WExercise?
    fun getRelationWExercises(
        thExercise: ThExercise,
        landmark: String?,
        startTime: Long?,
        endTime: Long?,
        limit: Int?
    ): List<WExercise>

    fun getWorkoutStraightExercises(workout: Workout): List<WExercise>
    /**
     * These are four independent Boolean switches; name them at call sites, since positional true
     * and false values are easy to swap.
     */
    fun getPreviousWExercise(
        workout: Workout,
        wExerciseSrc: WExercise,
        checkProgramDay: Boolean,
        checkMeasures: Boolean,
        checkStrategy: Boolean,
        checkVisualLabel: Boolean
    ): WExercise?

    fun getNextWExerciseInCircuit(wExercise: WExercise): WExercise?
    fun getWorkoutRootExercises(workoutId: Long): List<WExercise>
    fun getWorkoutStraightWExercises(workout: Workout, thExerciseId: Long): List<WExercise>
    fun getLastFinishedWExercise(thExercise: ThExercise): WExercise?
    fun requeryWExerciseStat(wExercise: WExercise)
    fun getWorkoutLastFinishedRootExercise(workoutId: Long): WExercise?
    fun getChildWExercises(wExercise: WExercise): List<WExercise>
    fun getNextWExerciseInSuperset(wExercise: WExercise): WExercise?
    val wExercisesComments: List<Comment>
    fun replaceWExerciseComments(commentFrom: String, commentTo: String?): Int
    fun saveWExerciseComment(wExerciseId: Long, comment: String?)
    fun getWorkoutRootExercisesWithSort(workout: Workout): List<WExercise>
    /**
     * Like the two maps after it, this one is keyed by Long and exposed as a mutable HashMap, so
     * edits are visible to other readers of this repository.
     */
    val customPreviousWExercises: HashMap<Long, Long>
    val customWExerciseWeightUnits: HashMap<Long, Int>
    val customWExerciseDistanceUnits: HashMap<Long, Int>
    fun getLastSameWExercise(baseExercise: BaseExercise): WExercise?

    // changing actions
    fun setWExerciseFinishedWithChild(wExercise: WExercise, dateTime: Long)
    fun setWExerciseUnfinished(wExercise: WExercise)
    fun setEquipCfg(wExercise: WExercise, equipCfgId: Long)
    fun getEquipCfgLastUseDate(equipcfg: EquipCfg, beforeDateTime: Long): Long?

    fun addWExerciseToWorkout(workoutId: Long, wExercise: WExercise)
    fun addExerciseToWorkout(workoutId: Long, baseExercise: BaseExercise)

    // other
    fun getWExerciseStatLine(wExercise: WExercise, weightUnit: Int, distanceUnit: Int, needColor: Boolean): SpannedString
}

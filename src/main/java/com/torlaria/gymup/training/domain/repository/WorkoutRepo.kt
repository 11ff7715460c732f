/*
 * Defines the data contract the domain layer uses for workouts, their exercises (WExercise) and
 * sets (WSet), along with statistics, records, comments, text and JSON exports and change
 * notification. Methods take either an entity or a Long id, so a caller can move from a Workout to
 * its WExercise list through getWorkoutRootExercises and from a WExercise id to its WSet list
 * through getSets. Many lookups return nullable types, and callers must handle the null case; a
 * few, such as getWorkout, return non-null.
 */
package com.torlaria.gymup.training.domain.repository

import android.os.Handler
import android.text.SpannedString

import com.torlaria.gymup.feature.comment.domain.Comment
import com.torlaria.gymup.feature.equipcfg.domain.EquipCfg
import com.torlaria.gymup.feature.shared.domain.BaseExercise
import com.torlaria.gymup.feature.thexercise.domain.ThExercise
import com.torlaria.gymup.feature.training.domain.entity.Record
import com.torlaria.gymup.feature.training.domain.entity.RecordNew
import com.torlaria.gymup.feature.training.domain.entity.RecordsSet
import com.torlaria.gymup.feature.training.domain.entity.WExercise
import com.torlaria.gymup.feature.training.domain.entity.WSet
import com.torlaria.gymup.feature.training.domain.repository.WExerciseState
import com.torlaria.gymup.feature.training.domain.repository.WorkoutState
import com.torlaria.gymup.training.domain.entity.Workout

import java.util.HashMap

import kotlinx.coroutines.flow.SharedFlow

import org.json.JSONException
import org.json.JSONObject

interface WorkoutRepo {

    /**
     * Takes a nullable id yet declares a non-null Workout result, so callers have no null return
     * to check.
     */
    fun getWorkout(workoutId: Long?): Workout
    fun getLastStartedWorkout(): Workout?
    fun getLastInProcessWorkout(): Workout?
    fun getPlannedForTodayWorkout(): Workout?
    fun getWorkoutState(workout: Workout): WorkoutState
    fun getNotUsedPlannedWorkouts(): List<Workout>
    fun getPlannedWorkout(startTime: Long): Workout
    fun saveWorkout(workout: Workout)
    /**
     * Every filter defaults to null and orderTimeAsc defaults to true, so getWorkouts() with no
     * arguments passes null filters and ascending order; supply only the needed filters by name,
     * for example getWorkouts(programId = id).
     */
    fun getWorkouts(
        programId: Long? = null,
        dayId: Long? = null,
        startTime: Long? = null,
        endTime: Long? = null,
        orderTimeAsc: Boolean = true
    ): List<Workout>

    fun getLastWorkouts(limit: Int): List<Workout>
    fun getFinishedWorkoutsAmount(): Int

    fun delete(workoutId: Long)
    fun delete(workout: Workout)

    /**
     * The caller supplies the finish time as a Long rather than the call taking it internally;
     * setWorkoutUnfinished below needs no time.
     */
    fun setWorkoutFinished(workout: Workout, time: Long)
    fun setWorkoutUnfinished(workout: Workout)

    /**
     * Declared suspend, so it can only be called from a coroutine or another suspend function; it
     * returns a String.
     */
    suspend fun publishResults(workout: Workout): String
    fun getWorkoutStatLine(workout: Workout, needColor: Boolean): SpannedString
    fun getPreviousWorkout(workout: Workout): Workout?
    fun addWorkout(workout: Workout)
    fun calcAndSaveWorkoutStatistic(workout: Workout)

    fun getWorkoutsInPeriodWithoutPlanned(
        after: Long,
        before: Long
    ): List<Workout>

    fun getWorkoutRootExercisesWithSort(workout: Workout): List<WExercise>
    fun getWorkoutLastFinishedRootExercise(workoutId: Long): WExercise?
    fun isAcceptableDurationForWorkout(durationMs: Long?): Boolean

    /**
     * Returns amount of shifted workouts
     */
    fun shiftPlannedWorkoutsInCalendar(
        srcWorkout: Workout,
        daysOffset: Int,
        isAlsoNext: Boolean
    ): Int

    fun getSet(setId: Long): WSet?
    fun getSets(wExerciseId: Long): List<WSet>
    /**
     * landmarkWExercise is optional and may be null, for example the nullable result of
     * getLandmarkWExerciseForWear.
     */
    fun getSetsForWear(wExerciseId: Long, landmarkWExercise: WExercise?): List<WSet>
    fun getLastSet(wExercise: WExercise): WSet?
    fun getLastAddedSet(workoutId: Long): WSet?
    fun addSet(wExercise: WExercise, set: WSet)
    fun saveSet(wSet: WSet)
    fun deleteSet(set: WSet)
    fun getSetsAmount(): Int
    fun getSetsComments(): List<Comment>
    /**
     * Returns a StringBuilder rather than a String, so the caller can keep appending to it, for
     * example when joining the info of several sets.
     */
    fun getSetPlainInfo(set: WSet?, offset: String, num: Int): StringBuilder
    fun replaceSetComments(commentFrom: String, commentTo: String): Int
    fun replaceWorkoutComments(commentFrom: String, commentTo: String): Int
    /**
     * handler and isCancel are passed as references: isCancel is an array, so elements the caller
     * changes while this runs are visible to the implementation. The same pair appears in
     * recalculateAllStatistic.
     */
    fun getWorkoutsAsText(
        limitWorkoutsAmount: Boolean,
        handler: Handler,
        isCancel: BooleanArray
    ): String

    @Throws(JSONException::class)
    fun getWorkoutsInJsonForIos(): JSONObject

    fun getRootExercisesSmart(workout: Workout): List<WExercise>
    fun getWorkoutRootExercises(workoutId: Long): List<WExercise>
    fun getWorkoutStraightExercises(workout: Workout): List<WExercise>

    fun getWExerciseState(wExercise: WExercise): WExerciseState
    fun getNextWExerciseInCircuit(wExercise: WExercise): WExercise?
    fun getNextWExerciseInSuperset(wExercise: WExercise): WExercise?
    fun combineToSuperset(selectedWExercises: List<WExercise>)
    fun getChildWExercises(wExercise: WExercise): List<WExercise>
    fun getAllWExercises(thExercise: ThExercise): List<WExercise>
    fun getRelationWExercises(
        thExercise: ThExercise,
        landmark: String?,
        startTime: Long?,
        endTime: Long?,
        limit: Int?
    ): List<WExercise>

    /**
     * Four Boolean flags in a row are easy to swap by position; naming them at the call site keeps
     * each check matched.
     */
    fun getPreviousWExercise(
        wExerciseSrc: WExercise,
        isCheckProgramDay: Boolean, // if true => return exercise with the same dayExId
        isCheckMeasures: Boolean,
        isCheckStrategy: Boolean,
        isCheckVisualLabel: Boolean
    ): WExercise?

    fun getPlannedWExercise(wExercise: WExercise): WExercise?
    fun getPrevOrNextWExercise(currentWExercise: WExercise, step: Int): WExercise?
    fun createEmptyWExercise(): WExercise
    fun getWExercise(wExerciseId: Long?): WExercise?
    fun getFirstWExerciseWithThExercise(thExerciseId: Long): WExercise?
    fun getLastFinishedWExercise(thExercise: ThExercise): WExercise?
    fun saveWExercise(wExercise: WExercise)
    fun deleteWExercise(wExercise: WExercise)
    fun addWExerciseToWorkout(workoutId: Long, wExercise: WExercise)
    fun setWExerciseFinished(wExercise: WExercise, dateTime: Long)
    fun setWExerciseUnfinished(wExercise: WExercise)
    fun addExerciseToWorkout(workoutId: Long, baseExercise: BaseExercise)
    fun calcAndSaveWExerciseStatistic(wExercise: WExercise)
    fun addSetsFromWExercise(destWExercise: WExercise, srcWExercise: WExercise)
    fun requeryWExerciseStat(wExercise: WExercise)
    /**
     * Unlike getCustomPreviousWExercises, this and the distance variant return a nullable map, so
     * callers must handle null as well as an empty map.
     */
    fun getCustomWExerciseWeightUnits(): HashMap<Long, Int>?
    fun getCustomWExerciseDistanceUnits(): HashMap<Long, Int>?
    fun getCustomPreviousWExercises(): HashMap<Long, Long>
    fun setEquipCfg(wExercise: WExercise, equipCfgId: Long)
    fun getLandmarkWExerciseForWear(wExercise: WExercise): WExercise?
    fun getEquipCfgLastUseDate(equipcfg: EquipCfg, beforeDateTime: Long): Long?
    fun saveWExerciseComment(wExerciseId: Long, comment: String?)
    fun getWExercisesComments(): List<Comment>
    fun replaceWExerciseComments(commentFrom: String, commentTo: String): Int
    fun updateFormula(formulaThExercise: ThExercise, koef1: Float, koef2: Float)
    fun getWorkoutDurationByLastSet(workout: Workout): Long?

    /**
     * Calculating new records for the exercise
     */
    fun findNewRecords(
        wExercise: WExercise,
        globalRecords: RecordsSet
    ): List<RecordNew>

    /**
     * Takes the same List<RecordNew> type that findNewRecords produces and getNewRecords returns.
     */
    fun setNewRecords(recs: List<RecordNew>)
    fun getNewRecords(): List<RecordNew>
    fun getLandmarks(thExercise: ThExercise): List<String>
    fun getWorkoutsComments(): List<Comment>
    fun getLastSameWExercise(baseExercise: BaseExercise): WExercise?
    fun createWorkoutByPlanned(plannedWorkout: Workout): Workout
    fun getNotFinishedWorkoutsForAllUsers(): List<Workout>
    fun registerWorkoutChanged(workoutId: Long): Boolean
    fun listenWorkoutChange(): SharedFlow<Long> // SharedFlow<workoutId>
    fun calcOptimalMeasures(baseExercise: BaseExercise)
    /**
     * Both parameters default to null, so callers without a Handler or cancel array can call
     * recalculateAllStatistic() with no arguments.
     */
    fun recalculateAllStatistic(handler: Handler? = null, isCancel: BooleanArray? = null)
    fun findGlobalRecords(thExercise: ThExercise): RecordsSet
    fun resetCachedEntities()
    fun getContentAsText(workout: Workout): StringBuilder

    /**
     * Declared suspend like publishResults, but returns a Boolean rather than a String.
     */
    suspend fun publishRecord(record: Record): Boolean
    fun finishedThExercisesIds(workout: Workout): List<Long>
}

/*
 * Declares workout storage and queries: cached lookup by id, filtered and time-bounded listings,
 * planned, in-process and finished lookups, record and comment access, and changes such as
 * finishing, adding and shifting planned workouts. Change events go out on a Flow of EntityAction,
 * and cachedWorkouts is a mutable HashMap exposed directly.
 */
package com.torlaria.gymup.feature.training.domain.repository

import com.torlaria.gymup.appcore.utils.EntityAction
import com.torlaria.gymup.feature.comment.domain.Comment
import com.torlaria.gymup.feature.thexercise.domain.ThExercise
import com.torlaria.gymup.feature.training.domain.entity.RecordNew
import com.torlaria.gymup.feature.training.domain.entity.Workout
import kotlinx.coroutines.flow.Flow

interface WorkoutRepo {
    // inner state
    val cachedWorkouts: HashMap<Long, Workout>
    fun getWorkout(workoutId: Long?): Workout?
    fun resetCachedEntities()
    /**
     * Every filter defaults to null and ordering to ascending time, so a bare getWorkouts() call
     * passes no filters. Kotlin applies these interface defaults even when an implementation
     * overrides the method.
     */
    fun getWorkouts(
        programId: Long? = null,
        dayId: Long? = null,
        startTime: Long? = null,
        endTime: Long? = null,
        orderTimeAsc: Boolean = true
    ): List<Workout>

    fun getPlannedWorkout(startTime: Long): Workout?
    fun getPreviousWorkout(workout: Workout): Workout?
    fun getNotFinishedWorkoutsForAllUsers(): List<Workout>
    fun getPlannedForTodayWorkout(): Workout?
    fun getLastWorkouts(limit: Int): List<Workout>
    fun getLastInProcessWorkout(): Workout?
    fun getLastStartedWorkout(): Workout?
    fun getNotUsedPlannedWorkouts(): List<Workout>
    var newRecords: List<RecordNew>
    fun getWorkoutsInPeriodWithoutPlanned(after: Long, before: Long): List<Workout>
    fun getLandmarks(thExercise: ThExercise): List<String>
    fun getWorkoutsComments(): List<Comment>
    fun getFinishedWorkoutsAmount(): Int
    val entityActionFlow: Flow<EntityAction<Workout>>

    // changing actions
    fun saveWorkout(workout: Workout)
    fun delete(workout: Workout)
    fun setWorkoutFinished(workout: Workout, time: Long)
    fun setWorkoutUnfinished(workout: Workout)
    fun addWorkout(workout: Workout)
    /**
     * daysOffset is a signed Int, so the signature allows shifts in either direction; the call
     * returns an Int.
     */
    fun shiftPlannedWorkoutsInCalendar(
        srcWorkout: Workout,
        daysOffset: Int,
        isAlsoNext: Boolean
    ): Int

    // other
    fun getWorkoutState(workout: Workout): WorkoutState
    fun replaceWorkoutComments(commentFrom: String, commentTo: String?): Int
}

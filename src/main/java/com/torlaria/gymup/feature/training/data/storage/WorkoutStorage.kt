package com.torlaria.gymup.feature.training.data.storage

import com.torlaria.gymup.feature.comment.data.CommentSt
import com.torlaria.gymup.feature.training.data.storage.entity.WorkoutSt
import com.torlaria.gymup.feature.training.domain.entity.Workout
import com.torlaria.gymup.feature.user.domain.CurrentUser

/**
 * Storage contract for workouts. User-scoped queries take an optional CurrentUser that defaults to
 * null.
 */
interface WorkoutStorage {

    /**
     * @return id
     */
    fun addWorkout(workout: WorkoutSt): Long

    /**
     * Updates an existing workout. addWorkout inserts one and returns its id.
     */
    fun saveWorkout(workout: WorkoutSt)

    /**
     * deletes workout and all dependent data
     */
    fun deleteWorkout(workoutId: Long)

    /**
     * sets [isFinished]:=true and [finishTime]:=time
     */
    fun setWorkoutFinished(workoutId: Long, time: Long)

    /**
     * sets [isFinished]:=false and [finishTime]:=null
     */
    fun setWorkoutUnfinished(workoutId: Long)
    fun getActiveWorkouts(user: CurrentUser? = null): List<WorkoutSt>

    /**
     * gets workout with max startTime and [isFinished] == false
     * @return null if not found
     */
    fun getLastInProcessWorkout(user: CurrentUser? = null): WorkoutSt?
    fun getLastStartedWorkout(user: CurrentUser? = null): WorkoutSt?
    fun getPlannedForTodayWorkout(user: CurrentUser? = null): WorkoutSt?
    fun getPlannedWorkout(startTime: Long, user: CurrentUser? = null): WorkoutSt?
    fun getNotUsedPlannedWorkouts(user: CurrentUser? = null): List<WorkoutSt>
    /**
     * Takes a domain Workout rather than a WorkoutSt, unlike the other methods here. Returns null
     * when none is found.
     */
    fun getPreviousWorkout(workout: Workout, user: CurrentUser? = null): WorkoutSt?
    fun getLastWorkouts(limit: Int, user: CurrentUser? = null): List<WorkoutSt>

    /**
     * gets not planned workouts between [after] and [before]
     */
    fun getWorkoutsInPeriodWithoutPlanned(after: Long, before: Long, user: CurrentUser? = null):
            List<WorkoutSt>

    /**
     * searching via program, day and time filters
     * @param startTime + endTime can be null
     * @return workouts sorted by startTime
     */
    fun getWorkouts(
        programId: Long?, dayId: Long?, startTime: Long?, endTime: Long?, orderTimeAsc: Boolean,
        user: CurrentUser? = null
    )
            : List<WorkoutSt>

    fun getFinishedWorkoutsAmount(user: CurrentUser? = null): Int
    fun replaceWorkoutComments(commentFrom: String, commentTo: String?): Int
    /**
     * Returns null when no workout has this id.
     */
    fun getWorkout(workoutId: Long): WorkoutSt?
    fun getWorkoutsComments(): List<CommentSt>

    /**
     * gets last usage date of equipment configuration 'equipCfgId' before 'beforeDateTime'
     * @return null if not found
     */
    fun getEquipCfgLastUseDate(equipCfgId: Long, beforeDateTime: Long, user: CurrentUser? = null): Long?

    /**
     * finds landmarks of workouts with [thExerciseId]
     */
    fun getLandmarks(thExerciseId: Long, user: CurrentUser? = null): List<String>
    /**
     * Declared on workout storage, but it takes a wExercise id, not a workout id.
     */
    fun setEquipCfg(wExerciseId: Long, equipCfgId: Long)
}

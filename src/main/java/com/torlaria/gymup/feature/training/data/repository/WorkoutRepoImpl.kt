/*
 * Gives domain access to workouts by converting between storage rows (WorkoutSt) and domain
 * Workout objects, mostly scoped to the current user. Every storage row converted by toWorkout is
 * also stored in cachedWorkouts by id, and getWorkout looks in that cache before asking storage.
 * Save, delete, finish and unfinish evict the workout's id before writing to storage, then emit an
 * EntityAction on a shared flow so observers learn of the change. getWorkoutState classifies a
 * workout from its planning fields and its start and finish times compared with the current clock.
 */
package com.torlaria.gymup.feature.training.data.repository

import com.torlaria.gymup.appcore.analytic.AnalyticManager
import com.torlaria.gymup.appcore.utils.Action
import com.torlaria.gymup.appcore.utils.EntityAction
import com.torlaria.gymup.appcore.utils.positiveOrNull
import com.torlaria.gymup.feature.comment.domain.Comment
import com.torlaria.gymup.feature.comment.domain.CommentType
import com.torlaria.gymup.feature.thexercise.domain.ThExercise
import com.torlaria.gymup.feature.training.data.storage.WorkoutStorage
import com.torlaria.gymup.feature.training.data.storage.entity.WorkoutSt
import com.torlaria.gymup.feature.training.domain.entity.RecordNew
import com.torlaria.gymup.feature.training.domain.entity.Workout
import com.torlaria.gymup.feature.training.domain.entity.isAcceptableCurrentDuration
import com.torlaria.gymup.feature.training.domain.repository.WorkoutRepo
import com.torlaria.gymup.feature.training.domain.repository.WorkoutState
import com.torlaria.gymup.feature.training.domain.repository.WorkoutState.WORKOUT_FINISHED_IN_PAST
import com.torlaria.gymup.feature.training.domain.repository.WorkoutState.WORKOUT_IN_PROCESS
import com.torlaria.gymup.feature.training.domain.repository.WorkoutState.WORKOUT_IN_PROCESS_OVERDUE
import com.torlaria.gymup.feature.training.domain.repository.WorkoutState.WORKOUT_OTHER
import com.torlaria.gymup.feature.training.domain.repository.WorkoutState.WORKOUT_PLANNED_AND_USED
import com.torlaria.gymup.feature.training.domain.repository.WorkoutState.WORKOUT_PLANNED_NOT_USED
import com.torlaria.gymup.feature.user.domain.CurrentUserManager

import java.util.concurrent.TimeUnit

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

class WorkoutRepoImpl(
    private val workoutStorage: WorkoutStorage,
    private val analyticManager: AnalyticManager,
    private val currentUserManager: CurrentUserManager,
) : WorkoutRepo {

    /**
     * Filled only as a side effect of toWorkout. Save, delete, finish and unfinish remove single
     * entries, and resetCachedEntities and replaceWorkoutComments clear it entirely. Callers
     * receive the same instance the cache holds.
     */
    override val cachedWorkouts: HashMap<Long, Workout> = HashMap()

    /**
     * Without replay, collectors see only events emitted after they subscribe. Up to 10 events
     * wait for slow collectors, and DROP_OLDEST discards the oldest beyond that, so tryEmit never
     * suspends and never fails.
     */
    private val _entityActionFlow: MutableSharedFlow<EntityAction<Workout>> =
            MutableSharedFlow(replay = 0, extraBufferCapacity = 10, onBufferOverflow = BufferOverflow.DROP_OLDEST)
    override val entityActionFlow: SharedFlow<EntityAction<Workout>> = _entityActionFlow.asSharedFlow()

    override var newRecords = listOf<RecordNew>()

    override fun resetCachedEntities() {
        cachedWorkouts.clear()
    }

    override fun addWorkout(workout: Workout) {
        analyticManager.logEvent("workout_added")
        // Storage returns the new id, which is written back before the event is emitted so
        // observers see the stored id. The added workout is not put into the cache here.
        workout.id = workoutStorage.addWorkout(workout.toWorkoutSt())
        _entityActionFlow.tryEmit(EntityAction(workout, Action.ADDED))
    }

    override fun delete(workout: Workout) {
        // Evicting first stops getWorkout from returning the deleted workout from the cache.
        cachedWorkouts.remove(workout.id)
        workoutStorage.deleteWorkout(workout.id)
        _entityActionFlow.tryEmit(EntityAction(workout, Action.DELETED))
    }

    override fun getLastStartedWorkout(): Workout? {
        return workoutStorage.getLastStartedWorkout(currentUserManager.currentUser)?.toWorkout()
    }

    override fun getPlannedForTodayWorkout(): Workout? {
        return workoutStorage.getPlannedForTodayWorkout(currentUserManager.currentUser)?.toWorkout()
    }

    override fun getFinishedWorkoutsAmount(): Int {
        return workoutStorage.getFinishedWorkoutsAmount(currentUserManager.currentUser)
    }

    override fun getWorkouts(
        programId: Long?,
        dayId: Long?,
        startTime: Long?,
        endTime: Long?,
        orderTimeAsc: Boolean,
    ): List<Workout> {
        // Each returned row passes through toWorkout, so listing N workouts adds or replaces N
        // cache entries.
        return workoutStorage.getWorkouts(programId, dayId, startTime, endTime, orderTimeAsc, currentUserManager.currentUser)
                .map { it.toWorkout() }
    }

    override fun getWorkoutsInPeriodWithoutPlanned(after: Long, before: Long): List<Workout> {
        return workoutStorage.getWorkoutsInPeriodWithoutPlanned(after, before, currentUserManager.currentUser)
                .map { it.toWorkout() }
    }

    override fun getNotFinishedWorkoutsForAllUsers(): List<Workout> {
        // No current-user argument is passed here, unlike the other queries, so rows of every user
        // are returned and cached.
        return workoutStorage.getActiveWorkouts()
                .map { it.toWorkout() }
    }

    override fun getLastWorkouts(limit: Int): List<Workout> {
        return workoutStorage.getLastWorkouts(limit, currentUserManager.currentUser)
                .map { it.toWorkout() }
    }

    override fun getWorkoutsComments(): List<Comment> {
        // Only the text and amount of each storage item are carried over. The other Comment fields
        // are fixed values.
        return workoutStorage.getWorkoutsComments()
                .map { item -> Comment(CommentType.TYPE_WORKOUT, Long.MIN_VALUE, item.text, item.amount, null, null, false) }
    }

    override fun getNotUsedPlannedWorkouts(): List<Workout> {
        return workoutStorage.getNotUsedPlannedWorkouts(currentUserManager.currentUser)
                .map { it.toWorkout() }
    }

    override fun getLandmarks(thExercise: ThExercise): List<String> {
        return workoutStorage.getLandmarks(thExercise.id, currentUserManager.currentUser)
    }

    override fun getLastInProcessWorkout(): Workout? {
        return workoutStorage.getLastInProcessWorkout(currentUserManager.currentUser)?.toWorkout()
    }

    override fun shiftPlannedWorkoutsInCalendar(srcWorkout: Workout, daysOffset: Int, isAlsoNext: Boolean): Int {
        var amount = 0
        // When isAlsoNext is false, start and end are both the source start time. When it is true,
        // everything from that start onward is fetched.
        val finishTime = if (isAlsoNext) null else srcWorkout.startDateTime // null means no filter on finish time
        val workouts = getWorkouts(startTime = srcWorkout.startDateTime, endTime = finishTime)
        for (w in workouts) {
            // Only workouts with plannedTo == 0 are moved. Each one goes through saveWorkout, so
            // it is evicted and gets its own CHANGED event. For example, daysOffset = 2 adds
            // 172,800,000 ms, and a negative offset moves workouts earlier.
            if (getWorkoutState(w) == WORKOUT_PLANNED_NOT_USED) {
                w.startDateTime += TimeUnit.DAYS.toMillis(daysOffset.toLong())
                this.saveWorkout(w)
                amount++
            }
        }
        return amount
    }

    override fun replaceWorkoutComments(commentFrom: String, commentTo: String?): Int {
        // Storage rewrites comments across many rows, so the whole cache is dropped instead of
        // single ids. No entity event is emitted for these changes.
        cachedWorkouts.clear()
        return workoutStorage.replaceWorkoutComments(commentFrom, commentTo)
    }

    override fun getPlannedWorkout(startTime: Long): Workout? {
        return workoutStorage.getPlannedWorkout(startTime, currentUserManager.currentUser)?.toWorkout()
    }

    override fun saveWorkout(workout: Workout) {
        cachedWorkouts.remove(workout.id)
        workoutStorage.saveWorkout(workout.toWorkoutSt())
        _entityActionFlow.tryEmit(EntityAction(workout, Action.CHANGED))
    }

    override fun getWorkout(workoutId: Long?): Workout? {
        // A null id returns null without a query. A cache hit returns the cached instance, and a
        // miss loads the row and caches it through toWorkout.
        return workoutId?.let {
            cachedWorkouts[workoutId] ?: workoutStorage.getWorkout(it)?.toWorkout()
        }
    }

    override fun getPreviousWorkout(workout: Workout): Workout? {
        // A workout without a dayId gets null here without querying storage.
        if (workout.dayId == null) {
            return null
        }
        return workoutStorage.getPreviousWorkout(workout, currentUserManager.currentUser)?.toWorkout()
    }

    override fun setWorkoutFinished(workout: Workout, time: Long) {
        cachedWorkouts.remove(workout.id)
        // The in-memory object is updated as well, so the emitted instance matches what was
        // stored.
        workout.finishDateTime = time
        workoutStorage.setWorkoutFinished(workout.id, time)
        _entityActionFlow.tryEmit(EntityAction(workout, Action.CHANGED))
    }

    override fun setWorkoutUnfinished(workout: Workout) {
        cachedWorkouts.remove(workout.id)
        // Clearing finishDateTime in memory keeps the emitted object consistent with the
        // unfinished state written to storage.
        workout.finishDateTime = null
        workoutStorage.setWorkoutUnfinished(workout.id)
        _entityActionFlow.tryEmit(EntityAction(workout, Action.CHANGED))
    }

    override fun getWorkoutState(workout: Workout): WorkoutState {
        val nowTime = System.currentTimeMillis()
        // Branch order matters. Planning fields win over times, so plannedTo = 5 gives
        // WORKOUT_PLANNED_AND_USED even for a finished workout, and only plannedTo == 0 gives
        // WORKOUT_PLANNED_NOT_USED. Next, a finish time in 1..now means finished in the past,
        // while a null finish never matches that range. A workout that started before now and
        // whose finishDateTime positiveOrNull maps to null is in process or overdue, depending on
        // isAcceptableCurrentDuration. Anything else is WORKOUT_OTHER.
        when {
            (workout.plannedTo == 0L) -> {
                return WORKOUT_PLANNED_NOT_USED
            }
            (workout.plannedTo != null) -> {
                return WORKOUT_PLANNED_AND_USED
            }
            ((1L..nowTime).contains(workout.finishDateTime)) -> {
                return WORKOUT_FINISHED_IN_PAST
            }
            (workout.startDateTime < nowTime && workout.finishDateTime.positiveOrNull() == null) -> {
                if (workout.isAcceptableCurrentDuration()) {
                    return WORKOUT_IN_PROCESS
                } else {
                    return WORKOUT_IN_PROCESS_OVERDUE
                }
            }
            else -> return WORKOUT_OTHER
        }
    }

    /**
     * The two positional null arguments fill WorkoutSt fields that have no Workout counterpart, so
     * every add or save writes null there.
     */
    private fun Workout.toWorkoutSt(): WorkoutSt = WorkoutSt(
            id = id,
            userId = userId,
            startDateTime = startDateTime,
            name = name,
            comment = comment,
            landmark = landmark,
            dayId = dayId,
            finishDateTime = finishDateTime,
            null,
            hardSenseAuto1 = effortAuto1,
            hardSenseAuto2 = effortAuto2,
            exercisesAmount = exercisesAmount,
            setsAmount = setsAmount,
            repsAmount = repsAmount,
            tonnage = tonnageKg,
            distance = distanceM,
            null,
            avgPulse = avgPulse,
            calories = calories,
            plannedFrom = plannedFrom,
            plannedTo = plannedTo,
            color = color,
            aiAnalysis = aiAnalysis,
    )

    /**
     * Fields are mapped by name except for the renamed ones: hardSenseAuto to effortAuto, tonnage
     * to tonnageKg and distance to distanceM.
     */
    private fun WorkoutSt.toWorkout(): Workout = Workout(
            id = id,
            userId = userId,
            dayId = dayId,
            startDateTime = startDateTime,
            finishDateTime = finishDateTime,
            name = name,
            landmark = landmark,
            comment = comment,
            plannedFrom = plannedFrom,
            plannedTo = plannedTo,
            color = color,
            effortAuto1 = hardSenseAuto1,
            effortAuto2 = hardSenseAuto2,
            tonnageKg = tonnage,
            distanceM = distance,
            exercisesAmount = exercisesAmount,
            setsAmount = setsAmount,
            repsAmount = repsAmount,
            avgPulse = avgPulse,
            calories = calories,
            aiAnalysis = aiAnalysis,
    ).also {
        // Any entry with the same id is replaced, so an instance returned by an earlier read stops
        // being the cached one after the next read of that row.
        cachedWorkouts[it.id] = it
    }
}

/*
 * Implements the workout repository on top of three storages for workouts, workout exercises and
 * sets. Private mapping extensions at the end of the class convert storage rows to domain objects
 * and back. Every workout and workout exercise loaded through those mappings goes into an
 * in-memory map, and mutating methods evict the affected id before writing so the next read
 * reloads it. Most writes end by emitting the workout id on a shared flow that callers can
 * collect. On top of this sit state derivation (planned, in process, finished), statistics summed
 * from sets up to exercises and workouts, plain-text and JSON export, record detection, and
 * publishing results and records to the server.
 */
package com.torlaria.gymup.training.data.repository

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.SpannableStringBuilder
import android.text.SpannedString
import com.torlaria.app_wear.data.Effort
import com.torlaria.app_wear.utils.UnitHelper
import com.torlaria.app_wear.utils.toDurationAsTime2BySec
import com.torlaria.app_wear.utils.toDurationAsTimeByMs
import com.torlaria.app_wear.utils.toHumanDate3
import com.torlaria.app_wear.utils.toHumanDateTime
import com.torlaria.app_wear.utils.toWLN
import com.torlaria.gymup.R
import com.torlaria.gymup.analytic.domain.AnalyticRepo
import com.torlaria.gymup.comment.domain.Comment
import com.torlaria.gymup.comment.domain.CommentRepo
import com.torlaria.gymup.comment.domain.CommentType
import com.torlaria.gymup.common.domain.LocaleRepo
import com.torlaria.gymup.common.domain.ResRepo
import com.torlaria.gymup.common.utils.MyLib
import com.torlaria.gymup.common.utils.positiveOrNull
import com.torlaria.gymup.config.domain.ConfigRepo
import com.torlaria.gymup.equipcfg.domain.EquipCfg
import com.torlaria.gymup.exercise.domain.BaseExercise
import com.torlaria.gymup.exercise.domain.getAllRestDurationsStr
import com.torlaria.gymup.exercise.domain.getMeasureForIos
import com.torlaria.gymup.exercise.domain.isRoot
import com.torlaria.gymup.network.data.GymupApi
import com.torlaria.gymup.pref.domain.PrefRepo
import com.torlaria.gymup.th_exercise.domain.ThExercise
import com.torlaria.gymup.th_exercise.domain.ThExerciseRepo
import com.torlaria.gymup.th_exercise.domain.getBestName
import com.torlaria.gymup.training.data.storage.WExerciseStorage
import com.torlaria.gymup.training.data.storage.WSetStorage
import com.torlaria.gymup.training.data.storage.WorkoutStorage
import com.torlaria.gymup.training.data.storage.entity.WExerciseSt
import com.torlaria.gymup.training.data.storage.entity.WSetSt
import com.torlaria.gymup.training.data.storage.entity.WorkoutSt
import com.torlaria.gymup.training.domain.entity.Record
import com.torlaria.gymup.training.domain.entity.RecordNew
import com.torlaria.gymup.training.domain.entity.RecordsSet
import com.torlaria.gymup.training.domain.entity.WExercise
import com.torlaria.gymup.training.domain.entity.WSet
import com.torlaria.gymup.training.domain.entity.Workout
import com.torlaria.gymup.training.domain.entity.avgEffortAuto
import com.torlaria.gymup.training.domain.entity.avgEffortAutoInPercents
import com.torlaria.gymup.training.domain.entity.currentDuration
import com.torlaria.gymup.training.domain.entity.distanceInUnit
import com.torlaria.gymup.training.domain.entity.getDistance
import com.torlaria.gymup.training.domain.entity.getDistanceOrNull
import com.torlaria.gymup.training.domain.entity.getFullWeight
import com.torlaria.gymup.training.domain.entity.getKoef1Smart
import com.torlaria.gymup.training.domain.entity.getKoef2InUnit
import com.torlaria.gymup.training.domain.entity.getRepsSmart
import com.torlaria.gymup.training.domain.entity.getTonnage
import com.torlaria.gymup.training.domain.entity.getTotalDistance
import com.torlaria.gymup.training.domain.entity.getWExerciseStatLine
import com.torlaria.gymup.training.domain.entity.getWeightOrNull
import com.torlaria.gymup.training.domain.entity.intensityInUnit
import com.torlaria.gymup.training.domain.entity.mapToRecordRequest
import com.torlaria.gymup.training.domain.entity.resultDuration
import com.torlaria.gymup.training.domain.entity.tonnageInUnit
import com.torlaria.gymup.training.domain.repository.WExerciseState
import com.torlaria.gymup.training.domain.repository.WExerciseState.WEXERCISE_FINISHED
import com.torlaria.gymup.training.domain.repository.WExerciseState.WEXERCISE_IN_PROCESS
import com.torlaria.gymup.training.domain.repository.WExerciseState.WEXERCISE_IN_PROCESS_OVERDUE
import com.torlaria.gymup.training.domain.repository.WExerciseState.WEXERCISE_NOT_ATTACHED_TO_WORKOUT
import com.torlaria.gymup.training.domain.repository.WExerciseState.WEXERCISE_OTHER
import com.torlaria.gymup.training.domain.repository.WExerciseState.WEXERCISE_PLANNED
import com.torlaria.gymup.training.domain.repository.WExerciseState.WEXERCISE_PLANNED_AND_USED
import com.torlaria.gymup.training.domain.repository.WExerciseState.WEXERCISE_PLANNED_WITH_SETS
import com.torlaria.gymup.training.domain.repository.WorkoutRepo
import com.torlaria.gymup.training.domain.repository.WorkoutState
import com.torlaria.gymup.training.domain.repository.WorkoutState.WORKOUT_FINISHED_IN_PAST
import com.torlaria.gymup.training.domain.repository.WorkoutState.WORKOUT_IN_PROCESS
import com.torlaria.gymup.training.domain.repository.WorkoutState.WORKOUT_IN_PROCESS_OVERDUE
import com.torlaria.gymup.training.domain.repository.WorkoutState.WORKOUT_PLANNED_AND_USED
import com.torlaria.gymup.training.domain.repository.WorkoutState.WORKOUT_PLANNED_NOT_USED
import com.torlaria.gymup.user.domain.UserRepo
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import timber.log.Timber
import kotlin.math.roundToInt

/**
 * Queries that depend on the person pass userRepo.getCurrentUser() to the storage.
 * getNotFinishedWorkoutsForAllUsers, getSetsAmount, the comment lookups and the comment
 * replacements pass no user.
 */
internal class WorkoutRepoImpl(
    private val context: Context,
    private val workoutStorage: WorkoutStorage,
    private val wExerciseStorage: WExerciseStorage,
    private val wSetStorage: WSetStorage,
    private val resRepo: ResRepo,
    private val prefRepo: PrefRepo,
    private val commentRepo: CommentRepo,
    private val gymupApi: GymupApi,
    private val configRepo: ConfigRepo,
    private val analyticRepo: AnalyticRepo,
    private val localeRepo: LocaleRepo,
    private val thExerciseRepo: ThExerciseRepo,
    private val userRepo: UserRepo
) : WorkoutRepo {
    /**
     * Keyed by workout id. WorkoutSt.toWorkout fills it on every load and getWorkout reads it
     * first. saveWorkout, delete, setWorkoutFinished and setWorkoutUnfinished clear one id;
     * resetCachedEntities clears it all.
     */
    private val cachedWorkouts = HashMap<Long, Workout>()
    /**
     * Keyed by wExercise id. WExerciseSt.toWExercise fills it on every load and getWExercise reads
     * it first. An id is evicted before that exercise is saved, finished, unfinished, deleted or
     * given a new comment.
     */
    private val cachedWExercises = HashMap<Long, WExercise>()
    /**
     * Maps a workout id to the results link returned by the server, so publishResults can hand
     * back a stored link without another request; the map lives only in memory.
     */
    private var workoutLinkForSharingMap = mutableMapOf<Long, String>() // for publish results
    /**
     * There is no replay, so a collector that subscribes later does not get earlier ids, and ids
     * emitted while nobody collects are lost. With DROP_OLDEST, tryEmit never fails: once ten ids
     * are buffered for a slow collector, the oldest one is discarded.
     */
    private val workoutChangeFlow = MutableSharedFlow<Long>(
        extraBufferCapacity = 10,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    /**
     * These values are held only in memory for the life of this instance and are not written to
     * storage here.
     */
    override var newRecords: List<RecordNew> = emptyList()
    override val customPreviousWExercises: HashMap<Long, Long?> = HashMap()
    override val customWExerciseWeightUnits: HashMap<Long, Int> = HashMap()
    override val customWExerciseDistanceUnits: HashMap<Long, Int> = HashMap()

    /**
     * Any changes for workout are notified through this [flow][workoutChangeFlow]
     */
    override fun listenWorkoutChange(): SharedFlow<Long> = workoutChangeFlow.asSharedFlow()

    /**
     * Emits the id of the changed workout to [workoutChangeFlow].
     */
    override fun registerWorkoutChanged(workoutId: Long): Boolean = workoutChangeFlow.tryEmit(workoutId)

    /**
     * Forces the next getWorkout and getWExercise calls to read storage; objects already handed
     * out keep whatever values they hold.
     */
    override fun resetCachedEntities() {
        cachedWorkouts.clear()
        cachedWExercises.clear()
    }

    override fun addWorkout(workout: Workout) {
        analyticRepo.logEvent("workout_added")
        // Storage returns the new row id, which is written back into the caller's workout so it
        // can be saved or referenced right after.
        workout.id = workoutStorage.addWorkout(workout.toWorkoutSt())
        registerWorkoutChanged(workout.id)
    }

    override fun delete(workout: Workout) {
        cachedWorkouts.remove(workout.id)
        // Groups the cached exercises by their workout and evicts every one that belongs to the
        // deleted workout, so none of them can be served from the cache afterwards.
        cachedWExercises.entries.groupBy { it.value.workoutId }[workout.id]?.forEach {
            cachedWExercises.remove(it.key)
        }
        // If this workout was created from a plan, the plan gets plannedTo = 0 again, which
        // getWorkoutState reads as WORKOUT_PLANNED_NOT_USED, so the plan can be started anew. If
        // loading the plan throws, the exception is logged and deletion goes on.
        workout.plannedFrom?.let {
            try {
                getWorkout(it)
            } catch (e: Exception) {
                Timber.e(e)
                null
            }?.let { plannedFromWorkout ->
                plannedFromWorkout.plannedTo = 0 // mark that workoutSrc is not planned yet
                saveWorkout(plannedFromWorkout)
            }
        }
        // The row is removed only after the plan has been reset; listeners then receive the id of
        // a workout that no longer exists.
        workoutStorage.deleteWorkout(workout.id)
        registerWorkoutChanged(workout.id)
    }

    override fun getFirstWExerciseWithThExercise(thExerciseId: Long): WExercise? {
        return wExerciseStorage.getFirstWExerciseWithThExercise(thExerciseId)?.toWExercise()
    }

    /**
     * Gets workout which was the last to be started.
     * @return [workout][Workout] or `null` if workouts database table is empty
     */
    override fun getLastStartedWorkout(): Workout? {
        return workoutStorage.getLastStartedWorkout(userRepo.getCurrentUser())?.toWorkout()
    }

    /**
     * Gets workout planned for today.
     * @return [workout][Workout] or `null` no workouts planned for today
     */
    override fun getPlannedForTodayWorkout(): Workout? {
        return workoutStorage.getPlannedForTodayWorkout(userRepo.getCurrentUser())?.toWorkout()
    }

    override fun getFinishedWorkoutsAmount(): Int =
        workoutStorage.getFinishedWorkoutsAmount(userRepo.getCurrentUser())

    /**
     * Gets workouts which are started between time.
     * @param programId program filter
     * @param dayId day filter
     * @param startTime start time
     * @param endTime end time
     * @param orderTimeAsc order
     * @return list of [workouts][Workout]
     */
    override fun getWorkouts(
        programId: Long?,
        dayId: Long?,
        startTime: Long?,
        endTime: Long?,
        orderTimeAsc: Boolean,
    ): List<Workout> =
        workoutStorage.getWorkouts(
            programId, dayId, startTime, endTime, orderTimeAsc, userRepo.getCurrentUser()
        ).map { it.toWorkout() }

    /**
     * Gets workouts in the given period, excluding planned ones.
     * @param after start time
     * @param before end time
     * @return list of [workouts][Workout]
     */
    override fun getWorkoutsInPeriodWithoutPlanned(after: Long, before: Long): List<Workout> =
        workoutStorage.getWorkoutsInPeriodWithoutPlanned(
            after, before, userRepo.getCurrentUser()
        ).map { it.toWorkout() }

    /**
     * Gets workouts which is not finished (also not planned, not archived). Note that result will
     * also include workouts which are not in progress, for example - started yesterday.
     * Returns workouts for all users!
     */
    override fun getNotFinishedWorkoutsForAllUsers(): List<Workout> =
        workoutStorage.getActiveWorkouts().map { it.toWorkout() }

    /**
     * Builds plain text with formatted data about all workouts.
     * @param limitWorkoutsAmount if `true` then it limits the amount of exported workouts for
     * Free version
     * @param isCancel initial value must be `false` (could be changed to `true` to interrupt method)
     * @return text
     */
    override fun getWorkoutsAsText(
        limitWorkoutsAmount: Boolean,
        handler: Handler,
        isCancel: BooleanArray,
    ): String {
        val sb = StringBuilder()
        // Newest first, because orderTimeAsc is false; the other filters keep their default values
        // from the interface.
        val trainingList = getWorkouts(orderTimeAsc = false)
        var count = 1

        for (workout in trainingList) {
            sb.append(getContentAsText(workout)).append("\n\n\n\n")

            // After each workout, a message with the progress in percent goes to the handler: the
            // 10th of 40 workouts sends 10 / 40 * 100 = 25.0. The cancel flag is read only after
            // this, so the workout just appended stays in the text.
            val msg = Message.obtain()
            val b = Bundle().apply {
                putFloat("percent", count.toFloat() / trainingList.size * 100)
            }
            msg.data = b
            handler.sendMessage(msg)
            if (isCancel[0]) break

            // With the limit on, export stops once count reaches
            // configRepo.getMaxWorkoutsForExport(), after the restriction message is appended.
            // With a maximum of 5, the fifth workout is written and then triggers the break, so
            // exactly five are exported.
            if (limitWorkoutsAmount) {
                if (count >= configRepo.getMaxWorkoutsForExport()) {
                    sb.append(resRepo.getRes().getString(R.string.pref_freeRestrict_msg))
                    break
                }
            }
            count++
        }
        return sb.toString()
    }

    /**
     * Returns the last [limit] workouts.
     */
    override fun getLastWorkouts(limit: Int): List<Workout> =
        workoutStorage.getLastWorkouts(limit, userRepo.getCurrentUser()).map { it.toWorkout() }

    /**
     * Gets all [WExercise] that related with [ThExercise].
     * @param startTime results will not be earlier that this time
     * @param endTime results will not be later that this time
     * @param limit max amount of results
     * @return list of [WExercise]
     */
    override fun getRelationWExercises(
        thExercise: ThExercise,
        landmark: String?,
        startTime: Long?,
        endTime: Long?,
        limit: Int?,
    ): List<WExercise> {
        // Each storage result is a pair; its second element is copied into startDateTime of the
        // mapped exercise, so callers can date it without loading the workout.
        return wExerciseStorage.getRelationWExercises(
            thExercise.id, landmark, startTime, endTime, limit, userRepo.getCurrentUser()
        ).map {
            it.first.toWExercise().apply {
                startDateTime = it.second
            }
        }
    }

    /**
     * Пересчитывает всю статистику по тренировкам
     */
    override fun recalculateAllStatistic(handler: Handler?, isCancel: BooleanArray?) {
        val trainingList = getWorkouts(orderTimeAsc = false)
        var percent: Float
        var count = 1

        // Per workout the order is: progress, then exercise statistics, then workout statistics.
        // The workout totals are summed from values stored on root exercises, so those must be
        // fresh first. Only finished exercises and workouts finished in the past are recalculated;
        // the others keep their stored values.
        for (workout in trainingList) {
            // The handler is optional. Progress is count / size * 100, so the first of 4 workouts
            // reports 25.0.
            handler?.let {
                percent = count.toFloat() / trainingList.size * 100
                val msg = Message.obtain()
                val b = Bundle()
                b.putFloat("percent", percent)
                msg.data = b
                it.sendMessage(msg)
            }

            // пересчитываем по каждой тренировке
            getWorkoutRootExercises(workout.id).forEach { wExercise ->
                if (getWExerciseState(wExercise) == WExerciseState.WEXERCISE_FINISHED) {
                    calcAndSaveWExerciseStatistic(wExercise)
                }
            }
            if (getWorkoutState(workout) == WorkoutState.WORKOUT_FINISHED_IN_PAST) {
                calcAndSaveWorkoutStatistic(workout)
            }
            // The cancel flag is checked only after the current workout has been fully
            // recalculated and saved.
            if (isCancel != null && isCancel[0]) break
            count++
        }
    }

    /**
     * Each comment row from storage becomes a Comment with id Long.MIN_VALUE and its usage amount.
     * Its favorite flag is set when the same text is among the favorites of this comment type.
     */
    override fun getWorkoutsComments(): List<Comment> {
        val withFavoriteFlag = commentRepo.getFavoriteComments(CommentType.TYPE_WORKOUT)
        return workoutStorage.getWorkoutsComments().map {
            Comment(
                CommentType.TYPE_WORKOUT,
                Long.MIN_VALUE,
                it.text,
                it.amount,
                null,
                it.text in withFavoriteFlag,
                false
            )
        }
    }

    /**
     * Works like the workout comments, except storage also supplies the thExerciseId, which goes
     * into the Comment.
     */
    override fun getWExercisesComments(): List<Comment> {
        val withFavoriteFlag = commentRepo.getFavoriteComments(CommentType.TYPE_WEXERCISE)
        return wExerciseStorage.getWExercisesComments().map {
            Comment(
                CommentType.TYPE_WEXERCISE,
                Long.MIN_VALUE,
                it.text,
                it.amount,
                it.thExerciseId,
                it.text in withFavoriteFlag,
                false
            )
        }
    }

    override fun getSetsComments(): List<Comment> {
        val withFavoriteFlag = commentRepo.getFavoriteComments(CommentType.TYPE_SET)
        return wSetStorage.getSetsComments().map {
            Comment(
                CommentType.TYPE_SET,
                Long.MIN_VALUE,
                it.text,
                it.amount,
                it.thExerciseId,
                it.text in withFavoriteFlag,
                false
            )
        }
    }

    /**
     * Returns the date (in ms from 1970) of the last workout where given equipment was used.
     */
    override fun getEquipCfgLastUseDate(equipcfg: EquipCfg, beforeDateTime: Long): Long? =
        workoutStorage.getEquipCfgLastUseDate(equipcfg.id, beforeDateTime, userRepo.getCurrentUser())

    override fun getAllWExercises(thExercise: ThExercise): List<WExercise> {
        return wExerciseStorage.getAllWExercises(
            thExercise.id, userRepo.getCurrentUser()
        ).map { it.toWExercise() }
    }

    /**
     * Returns null for a superset and for an exercise without thExerciseId. Otherwise it returns
     * the current user's latest finished workout exercise of that thExercise.
     */
    override fun getLastSameWExercise(baseExercise: BaseExercise): WExercise? {
        if (baseExercise.hasChild) { // supersets not supported
            return null
        }
        return baseExercise.thExerciseId?.let { thExerciseId ->
            wExerciseStorage.getLastFinishedWExercise(
                thExerciseId,
                userRepo.getCurrentUser()
            )?.toWExercise()
        }
    }

    override fun getLastFinishedWExercise(thExercise: ThExercise): WExercise? {
        return wExerciseStorage.getLastFinishedWExercise(
            thExercise.id, userRepo.getCurrentUser()
        )?.toWExercise()
    }

    /**
     * Create workout as copy of the planned workout.
     */
    override fun createWorkoutByPlanned(plannedWorkout: Workout): Workout {
        // The copy starts now, points back to the plan through plannedFrom and has no statistics.
        // Its Long.MIN_VALUE id is replaced inside addWorkout.
        val workout = Workout(
            id = Long.MIN_VALUE,
            userId = plannedWorkout.userId,
            dayId = plannedWorkout.dayId,
            plannedFrom = plannedWorkout.id,
            plannedTo = null,
            startDateTime = System.currentTimeMillis(),
            finishDateTime = null,
            name = plannedWorkout.name,
            landmark = plannedWorkout.landmark,
            comment = plannedWorkout.comment,
            color = plannedWorkout.color,
            effortAuto1 = null,
            effortAuto2 = null,
            tonnageKg = null,
            distanceM = null,
            exercisesAmount = null,
            setsAmount = null,
            repsAmount = null,
            avgPulse = null,
            calories = null
        )
        addWorkout(workout)
        // Setting plannedTo to the new id moves the plan from WORKOUT_PLANNED_NOT_USED to
        // WORKOUT_PLANNED_AND_USED in getWorkoutState; delete() undoes this by writing 0.
        plannedWorkout.plannedTo = workout.id
        saveWorkout(plannedWorkout)

        // Root exercises are renumbered 1, 2, 3… in the order storage returns them; children keep
        // their own orderNum.
        var orderNum: Long = 1
        getWorkoutRootExercises(plannedWorkout.id).forEach { plannedRootExercise ->
            plannedRootExercise.orderNum = orderNum
            plannedRootExercise.apply {
                if (!hasChild) {
                    addExerciseToWorkout(workout.id, this)
                } else {
                    // Children are loaded before the parent is copied. addExerciseToWorkout
                    // overwrites the parent's id with the new row id, and getChildWExercises
                    // queries by id.
                    getChildWExercises(plannedRootExercise).also { children ->
                        addExerciseToWorkout(workout.id, this)

                        // After the copy, id holds the new parent's id, so each child is re-linked
                        // to the copied superset before it is inserted.
                        children.forEach { child ->
                            child.parentId = id
                            addExerciseToWorkout(workout.id, child)
                        }
                    }
                }
            }
            orderNum++
        }
        registerWorkoutChanged(workout.id)
        return workout
    }

    override fun delete(workoutId: Long) {
        // Loading first runs the full delete path for the workout: cache eviction, plan reset and
        // notification. An unknown id does nothing.
        getWorkout(workoutId)?.let {
            delete(it)
        }
    }

    override fun getNotUsedPlannedWorkouts(): List<Workout> {
        return workoutStorage.getNotUsedPlannedWorkouts(userRepo.getCurrentUser())
            .map { it.toWorkout() }
    }

    override fun getSetsAmount(): Int = wSetStorage.getSetsAmount()

    override fun getLandmarks(thExercise: ThExercise): List<String> {
        return workoutStorage.getLandmarks(thExercise.id, userRepo.getCurrentUser())
    }

    override fun getWorkoutsInJsonForIos(): JSONObject {
        // Builds {"trainings": [...]} with short keys for every workout that getWorkouts() returns
        // with its default filters. Optional fields are written only when they have a value.
        val result = JSONObject()
        val workoutsArr = JSONArray()
        for (workout in getWorkouts()) {
            val workoutObj = JSONObject().apply {
                put("i", workout.id) // workout id
                put("sdt", workout.startDateTime) // start date time
                workout.dayId?.let { put("di", it) } // day id
                workout.landmark?.let { put("l", it) } // landmark
                workout.name?.let { put("n", it) } // name
                workout.finishDateTime?.let { put("fdt", it) } // finish date time
                workout.comment?.let { put("c", it) }
                // Hardness is written only when the automatic average is above zero.
                if (workout.avgEffortAuto() > 0f) put("hs", workout.avgEffortAuto()) // hardness sense
                workout.tonnageKg?.let { put("to", workout.tonnageInUnit(1)) } // tonnage
            }

            val wExercisesArr = JSONArray()
            for (wExercise in getWorkoutRootExercises(workout.id)) {
                val wExerciseObj = JSONObject().apply {
                    put("i", wExercise.id) // workoutExercise id

                    wExercise.restAfterWorking?.let { put("rt", it) } // rest time
                    wExercise.restAfterWarming?.let { put("rtaw", it) } // rest time after warming
                    wExercise.restAfterExercise?.let { put("rtae", it) } // rest time after exercise

                    wExercise.rule?.let { put("ru", it) }
                    wExercise.finishDateTime?.let { put("fdt", it) }
                    wExercise.effortAuto?.let { put("hs", it) }
                    wExercise.comment?.let { put("c", it) }
                }
                val setObjArr = JSONArray()
                // A straight exercise writes its own thExercise id and measure code, then one
                // object per set. A set field is written only when the exercise records that
                // measure and the set has a value for it.
                if (!wExercise.hasChild) {
                    wExerciseObj.put("ei", wExercise.thExerciseId)
                    wExerciseObj.put("m", wExercise.getMeasureForIos())

                    getSets(wExercise.id).forEach { wSet ->
                        val setObj = JSONObject().apply {
                            put("i", wSet.id)
                            put("fdt", wSet.finishDateTime)
                            wSet.comment?.let { put("c", it) }

                            if (wExercise.isMeasureWeight && wSet.weightKg != null) {
                                put("w", wSet.getFullWeight(1))
                            }
                            if (wExercise.isMeasureDistance && wSet.distanceM != null) put(
                                "d", wSet.getDistance(12)
                            )
                            if (wExercise.isMeasureTime && wSet.timeMin != null) put(
                                "t", wSet.timeMin!!
                            )
                            if (wExercise.isMeasureReps && wSet.reps != null) put(
                                "r", wSet.getRepsSmart()
                            )
                            // Set effort is written here only when it is at least 1.
                            if (wSet.effort != null && wSet.effort!! >= 1) put(
                                "hs", wSet.effort!!
                            )
                        }
                        setObjArr.put(setObj)
                    }
                } else { // wExercise has childs
                    // A superset reports measure 1. Its children add keys with a numeric suffix:
                    // the first child uses ei, w, r…, the second ei2, w2, r2, the third ei3, and
                    // so on.
                    wExerciseObj.put("m", 1)

                    getChildWExercises(wExercise).forEachIndexed { index, childWExercise ->
                        if (index == 0) {
                            wExerciseObj.put("ei", childWExercise.thExerciseId)
                        } else {
                            wExerciseObj.put("ei${index + 1}", childWExercise.thExerciseId)
                        }

                        // Sets of all children are merged by position. Set n of each child goes
                        // into the n-th object of setObjArr, which is created when the first child
                        // reaching that index needs it. Children with 3 and 2 sets give three
                        // objects: the first two carry both w and w2, the third only w. Keys
                        // without a suffix, such as i and c, are overwritten by each later child.
                        getSets(childWExercise.id).forEachIndexed { setIndex, wSet ->
                            if (setObjArr.length() <= setIndex) {
                                setObjArr.put(JSONObject())
                            }
                            setObjArr.getJSONObject(setIndex).apply {
                                put("i", wSet.id)
                                // Superset sets carry the parent exercise's finish time, not the
                                // set's own finish time.
                                put("fdt", wExercise.finishDateTime)
                                wSet.comment?.let { put("c", it) }

                                val suffix = if (index == 0) "" else "${index + 1}"

                                if (childWExercise.isMeasureWeight && wSet.weightKg != null) {
                                    put("w$suffix", wSet.getFullWeight(1))
                                }
                                if (childWExercise.isMeasureDistance && wSet.distanceM != null) put(
                                    "d$suffix", wSet.getDistance(12)
                                )
                                if (childWExercise.isMeasureTime && wSet.timeMin != null) put(
                                    "t$suffix", wSet.timeMin!!
                                )
                                if (childWExercise.isMeasureReps && wSet.reps != null) put(
                                    "r$suffix", wSet.getRepsSmart()
                                )
                                // Unlike straight sets, any non-null effort is written here.
                                if (wSet.effort != null) put(
                                    "hs$suffix", wSet.effort!!
                                )
                            }
                        }
                    }
                }
                wExerciseObj.put("sets", setObjArr)
                wExercisesArr.put(wExerciseObj)
            }
            workoutObj.put("trainingExercises", wExercisesArr)
            workoutsArr.put(workoutObj)
        }
        result.put("trainings", workoutsArr)
        return result
    }

    override fun getLastInProcessWorkout(): Workout? {
        return workoutStorage.getLastInProcessWorkout(userRepo.getCurrentUser())?.toWorkout()
    }

    override fun updateFormula(formulaThExercise: ThExercise, koef1: Float, koef2: Float) {
        // Hands the two coefficients to storage for every set of the given thExercise; sets are
        // not cached here, so no eviction is needed.
        wSetStorage.updateSetsFormulaForThExercise(formulaThExercise.id, koef1, koef2)
    }

    override fun getSetPlainInfo(set: WSet, offset: String, num: Int): StringBuilder {
        val sb = StringBuilder()

        // Parts are joined with " • " in the order weight, distance, reps, time. A separator goes
        // in only when the builder already holds something. Each block needs the set's wExercise
        // to exist, and the unit code depends on localeRepo.getMetricSystem().
        getWExercise(set.wExerciseId)!!.apply {
            if (isMeasureWeight && set.weightKg != null) {
                if (sb.isNotEmpty()) sb.append(" • ")
                val unit = if (localeRepo.getMetricSystem()) 1 else 3
                sb.append(UnitHelper.getValWithUnit2(resRepo.getRes(), set.getFullWeight(unit), unit))
            }
        }
        getWExercise(set.wExerciseId)!!.apply {
            if (isMeasureDistance && set.distanceM != null) {
                if (sb.isNotEmpty()) sb.append(" • ")
                val unit = if (localeRepo.getMetricSystem()) 13 else 15
                sb.append(UnitHelper.getValWithUnit2(resRepo.getRes(), set.getDistance(unit), unit))
            }
        }
        getWExercise(set.wExerciseId)!!.apply {
            if (isMeasureReps && set.reps != null) {
                if (sb.isNotEmpty()) sb.append(" • ")
                sb.append(
                    UnitHelper.getValWithUnit2(
                        resRepo.getRes(), set.getRepsSmart(), 41
                    )
                )
            }
        }
        getWExercise(set.wExerciseId)!!.apply {
            if (isMeasureTime) {
                set.timeMin?.let { time ->
                    if (sb.isNotEmpty()) sb.append(" • ")
                    // timeMin is in minutes and is turned into whole seconds before formatting,
                    // dropping any fraction: 1.5 min becomes 90 s, and 1.51 min also becomes 90 s.
                    sb.append((time * 60).toLong().toDurationAsTime2BySec())
                }
            }
        }
        // Effort and comment always get a leading separator, even when no measured value came
        // before. The comment loses its line breaks so the set stays on one line.
        set.effort?.let { effort ->
            if (effort >= 1) {
                sb.append(" • ")
                sb.append(Effort.getHardSenseDescrById(effort, resRepo.getRes()))
            }
        }
        set.comment?.let { comment ->
            sb.append(" • ")
            sb.append(comment.replace("\n", ""))
        }
        // The result has the form offset + num + ". " + parts + newline. With offset "   " and num
        // 2, the line starts with "   2. ".
        return java.lang.StringBuilder("$offset$num. $sb\n")
    }

    override fun saveSet(wSet: WSet) {
        // WSetSt keeps the owning wExercise id in its workoutId field, which toWSet reads back.
        // Null reps are stored as 1. Unlike toWSetSt, this keeps the set's own finish time and
        // writes every value whatever measures the exercise records.
        WSetSt(
            id = wSet.id,
            workoutId = wSet.wExerciseId,
            weight = wSet.getWeightOrNull(1),
            reps = wSet.reps ?: 1f,
            time = wSet.timeMin,
            distance = wSet.getDistanceOrNull(12),
            hardSense = wSet.effort,
            finishDateTime = wSet.finishDateTime,
            comment = wSet.comment,
            koef1 = wSet.koef1,
            koef2 = wSet.koef2,
            bindTime = wSet.bindTime
        ).also {
            wSetStorage.saveWSet(it)
        }
        // The set's wExercise must exist; its workoutId is the id that gets notified.
        getWExercise(wSet.wExerciseId)!!.let {
            registerWorkoutChanged(it.workoutId)
        }
    }

    override fun shiftPlannedWorkoutsInCalendar(
        srcWorkout: Workout, daysOffset: Int, isAlsoNext: Boolean
    ): Int {
        var shiftedCount = 0
        // With isAlsoNext the range has no end, so every workout starting at or after the source
        // is considered. Otherwise both bounds equal the source's start time.
        val to = if (isAlsoNext) null else srcWorkout.startDateTime
        getWorkouts(startTime = srcWorkout.startDateTime, endTime = to).forEach { workout ->
            if (getWorkoutState(workout) == WORKOUT_PLANNED_NOT_USED) {
                val deltaMs = daysOffset * TimeUnit.DAYS.toMillis(1)
                workout.startDateTime = workout.startDateTime + deltaMs
                saveWorkout(workout)
                shiftedCount++
            }
        }
        // Returns how many workouts were shifted, which can be 0 when nothing in range is an
        // unused plan.
        return shiftedCount
    }

    override fun replaceWorkoutComments(commentFrom: String, commentTo: String?): Int =
        workoutStorage.replaceWorkoutComments(commentFrom, commentTo)

    override fun replaceWExerciseComments(commentFrom: String, commentTo: String?): Int =
        wExerciseStorage.replaceWExerciseComments(commentFrom, commentTo)

    override fun replaceSetComments(commentFrom: String, commentTo: String?): Int =
        wSetStorage.replaceSetComments(commentFrom, commentTo)

    /**
     * Returns planned workout for given time.
     * @return Workout or `null` if such workout not found
     */
    override fun getPlannedWorkout(startTime: Long): Workout? {
        val workoutSt = workoutStorage.getPlannedWorkout(startTime, userRepo.getCurrentUser())
        return workoutSt?.toWorkout()
    }

    override suspend fun publishRecord(record: Record): Boolean {
        analyticRepo.logEvent("exerciseRecord_publish")
        // A record that cannot be mapped to a request returns false before any network call.
        val request =
            record.mapToRecordRequest(context, localeRepo.getLangApplied(), this, thExerciseRepo)
                ?: return false
        // Any exception from the network call is caught and treated as an unsuccessful response,
        // so the method returns false instead of throwing.
        val response = runCatching {
            gymupApi.shareRecord(request)
        }.getOrNull()
        return if (response?.success == true) {
            // On success the share link is stored on the record object for the caller.
            record.linkForSharing = response.url
            true
        } else false
    }

    override fun combineToSuperset(selectedWExercises: List<WExercise>) {
        // All selected exercises are taken to belong to the first one's workout. An empty
        // selection or a missing workout does nothing.
        selectedWExercises.firstOrNull()?.also { firstStraightWExercise ->
            getWorkout(firstStraightWExercise.workoutId)?.also { workout ->
                // set parentId, orderNum for all straight wExercises
                var parent = selectedWExercises.firstOrNull { it.hasChild }
                // When no selected exercise is already a superset, a new parent is created at the
                // smallest orderNum of the selection, so the superset takes the place of its
                // earliest member.
                if (parent == null) { // need create parent wExercise
                    parent = createEmptyWExercise().apply {
                        hasChild = true
                        orderNum = selectedWExercises.minOf { it.orderNum }
                        workoutId = workout.id
                    }
                    // Rest times for a new parent come from preferences when calcRestTime is on,
                    // which is the default; otherwise they stay null.
                    if (prefRepo.getBoolean("calcRestTime", true)) {
                        parent.restAfterWarming = prefRepo.getRestTime1()
                        parent.restAfterWorking = prefRepo.getRestTime2()
                        parent.restAfterExercise = prefRepo.getRestTime3()
                    }
                    addExerciseToWorkout(workout.id, parent)
                }
                // Members get increasing orderNum values starting at the current time, so inside
                // the superset they keep the order of selectedWExercises.
                var newOrderNum = System.currentTimeMillis()
                selectedWExercises.forEach { selectedWExercise ->
                    if (selectedWExercise.id == parent.id) return@forEach
                    // Selecting another superset merges it: its children are re-parented and saved
                    // first, then the old superset row is deleted.
                    if (selectedWExercise.hasChild) {
                        getChildWExercises(selectedWExercise).forEach { childWExercise ->
                            childWExercise.parentId = parent.id
                            childWExercise.orderNum = newOrderNum++
                            saveWExercise(childWExercise)
                        }
                        deleteWExercise(selectedWExercise)
                    } else {
                        selectedWExercise.parentId = parent.id
                        selectedWExercise.orderNum = newOrderNum++
                        saveWExercise(selectedWExercise)
                    }
                }
            }
        }
    }

    override fun getPrevOrNextWExercise(currentWExercise: WExercise, step: Int): WExercise? {
        val workout = getWorkout(currentWExercise.workoutId) ?: return null
        // Finished root exercises are skipped, and the order is the one getRootExercisesSmart
        // returns.
        val rootWExercises =
            getRootExercisesSmart(workout).filter { getWExerciseState(it) != WEXERCISE_FINISHED }

        rootWExercises.forEachIndexed { index, ex ->
            if (ex.hasChild) {
                getChildWExercises(ex).also { childWExercises ->
                    childWExercises.forEachIndexed { childIndex, childEx ->
                        if (childEx.id == currentWExercise.id) {
                            var nextIndex = childIndex + step
                            if (nextIndex < 0) nextIndex = childWExercises.size - 1
                            return childWExercises.getOrElse(nextIndex) { childWExercises[0] }
                        }
                    }
                }
            } else if (ex.id == currentWExercise.id) {
                // Root exercises wrap the same way. When the target is a superset, its first child
                // is returned, or null if it has no children.
                var nextIndex = index + step
                if (nextIndex < 0) nextIndex = rootWExercises.size - 1
                return rootWExercises.getOrElse(nextIndex) { rootWExercises[0] }
                    .let {
                        if (it.hasChild) getChildWExercises(it).firstOrNull() else it
                    }
            }
        }
        // Reached when the current exercise, or the superset holding it, is finished or otherwise
        // not among the listed exercises.
        return null
    }

    /**
     * Reads the cache first, then storage; a storage hit is cached by toWExercise. A null id gives
     * null.
     */
    override fun getWExercise(wExerciseId: Long?): WExercise? {
        return wExerciseId?.let {
            cachedWExercises[it]
                ?: wExerciseStorage.getWExercise(it)?.toWExercise()
        }
    }

    /**
     * The id is evicted before writing, so a later getWorkout reloads the saved row instead of
     * returning an older cached object.
     */
    override fun saveWorkout(workout: Workout) {
        cachedWorkouts.remove(workout.id)
        workoutStorage.saveWorkout(workout.toWorkoutSt())
        registerWorkoutChanged(workout.id)
    }

    /**
     * Gets workout by given id.
     * @param workoutId workout id
     * @return [workout][Workout] or `null` if not exist
     */
    override fun getWorkout(workoutId: Long?): Workout? {
        return workoutId?.let {
            cachedWorkouts[it] ?: workoutStorage.getWorkout(it)?.toWorkout()
        }
    }

    /**
     * Returns previous workout by day. If no such workout, it returns `null`.
     */
    override fun getPreviousWorkout(workout: Workout): Workout? {
        if (workout.dayId == null) return null
        return workoutStorage.getPreviousWorkout(workout, userRepo.getCurrentUser())?.toWorkout()
    }

    /**
     * Null while the workout is unfinished. Otherwise it is the value storage reports for the last
     * set of the workout.
     */
    override fun getWorkoutDurationByLastSet(workout: Workout): Long? {
        if (workout.finishDateTime == null) return null
        return wSetStorage.getLastSetDateTime(workout.toWorkoutSt())
    }

    override fun getWorkoutRootExercises(workoutId: Long): List<WExercise> {
        return wExerciseStorage.getWorkoutRootExercises(workoutId).map { it.toWExercise() }
    }

    /**
     * sortedWith is stable, so exercises with equal orderNum keep the order storage returned.
     */
    override fun getWorkoutRootExercisesWithSort(workout: Workout): List<WExercise> {
        return getWorkoutRootExercises(workout.id).sortedWith(compareBy { it.orderNum })
    }

    /**
     * Returns straight [wExercises][WExercise] of given workout.
     * @return list of [wExercises][WExercise]
     */
    override fun getWorkoutStraightExercises(workout: Workout): List<WExercise> {
        return wExerciseStorage.getWorkoutStraightExercises(workout.id).map { it.toWExercise() }
    }

    /**
     * @return all [wExercises][WExercise] that links to the given [thExerciseId].
     */
    private fun getWorkoutStraightWExercises(
        workout: Workout,
        thExerciseId: Long
    ): List<WExercise> {
        // innerPosition is 1-based in storage order: the first matching straight exercise gets 1,
        // the second 2. This matches what calcInnerPosition computes for the source exercise.
        val list = mutableListOf<WExercise>()
        wExerciseStorage.getWorkoutStraightWExercises(workout.id, thExerciseId)
            .forEachIndexed { index, wExercise ->
                wExercise.toWExercise().also {
                    it.innerPosition = index + 1
                    list.add(it)
                }
            }
        return list
    }

    /**
     * Returns workout root exercise which was finished later than others.
     * @param workoutId workout id
     * @return [exercise][WExercise] or `null` if no exercises finished.
     */
    override fun getWorkoutLastFinishedRootExercise(workoutId: Long): WExercise? {
        return wExerciseStorage.getWorkoutLastFinishedRootExercise(workoutId)?.toWExercise()
    }

    /**
     * Both the in-memory workout and the stored row are updated, so a caller holding this object
     * sees the new finish time without reloading.
     */
    override fun setWorkoutFinished(workout: Workout, time: Long) {
        cachedWorkouts.remove(workout.id)
        workout.finishDateTime = time
        workoutStorage.setWorkoutFinished(workout.id, time)
        registerWorkoutChanged(workout.id)
    }

    override fun setWorkoutUnfinished(workout: Workout) {
        cachedWorkouts.remove(workout.id)
        workout.finishDateTime = null
        workoutStorage.setWorkoutUnfinished(workout.id)
        registerWorkoutChanged(workout.id)
    }

    /**
     * Add exercise to workout. This method also sets the new id to given exercise.
     * @param workoutId workout id
     * @param baseExercise exercise
     */
    override fun addExerciseToWorkout(workoutId: Long, baseExercise: BaseExercise) {
        // The new row copies structure, measures, rule, rest times, color and one-rep max from the
        // source; comment, equipment and statistics start empty. The new id is written back into
        // baseExercise, which createWorkoutByPlanned and combineToSuperset rely on.
        createEmptyWExercise().apply {
            this.workoutId = workoutId
            this.hasChild = baseExercise.hasChild // src hasChild
            this.parentId = baseExercise.parentId // src parentId
            this.isMeasureWeight = baseExercise.isMeasureWeight // src isMeasureWeight
            this.isMeasureDistance = baseExercise.isMeasureDistance
            this.isMeasureTime = baseExercise.isMeasureTime
            this.isMeasureReps = baseExercise.isMeasureReps
            this.rule = baseExercise.rule // src rule
            this.orderNum = if (this.orderNum > 0) baseExercise.orderNum else System.currentTimeMillis() // src orderNum
            this.thExerciseId = baseExercise.thExerciseId // src thExercise
            this.restAfterWarming = baseExercise.restAfterWarming // src restTimeAfterWarming
            this.restAfterWorking = baseExercise.restAfterWorking // src restTime
            this.restAfterExercise = baseExercise.restAfterExercise // src restTimeAfterExercise
            this.color = baseExercise.color // src color
            this.oneRepMaxKg = baseExercise.oneRepMaxKg // src oneRepMax

            baseExercise.id = wExerciseStorage.addWExercise(this.toWExerciseSt())
        }
        registerWorkoutChanged(workoutId)
    }

    /**
     * Add wExercise to workout.
     * @param workoutId workout id
     * @param wExercise exercise
     */
    override fun addWExerciseToWorkout(workoutId: Long, wExercise: WExercise) {
        // Unlike addExerciseToWorkout, every field of wExercise is copied, statistics included.
        // Only the new id is written back; the caller's object keeps its previous workoutId.
        val wExerciseNew = wExercise.copy(workoutId = workoutId)
        wExercise.id = wExerciseStorage.addWExercise(wExerciseNew.toWExerciseSt())
        registerWorkoutChanged(workoutId)

    }

    /**
     * Deletes exercise together with its child exercises.
     * @param wExercise exercise
     */
    override fun deleteWExercise(wExercise: WExercise) {
        cachedWExercises.remove(wExercise.id)
        wExerciseStorage.deleteWExerciseAndChild(wExercise.id)
        registerWorkoutChanged(wExercise.workoutId)
    }

    override fun getLastAddedSet(workoutId: Long): WSet? {
        return wSetStorage.getLastAddedSet(workoutId)?.toWSet()
    }

    override fun addSetsFromWExercise(destWExercise: WExercise, srcWExercise: WExercise) {
        val finishDateTime = System.currentTimeMillis()
        // Each source set is copied into the destination. The copied finish time is replaced again
        // by the clock in toWSetSt when the row is built.
        getSets(srcWExercise.id).forEach { srcSet ->
            addSet(
                destWExercise,
                srcSet.copy(wExerciseId = destWExercise.id, finishDateTime = finishDateTime)
            )
        }
    }

    /**
     * Sort list of exercises by state.
     * @param workout workout
     * @return sorted list of exercises
     */
    override fun getRootExercisesSmart(workout: Workout): List<WExercise> {
        // Exercises are sorted into buckets by getWExerciseState. Both in-process states count as
        // working, finished ones as finished, and every other state, including exercises without
        // sets, as planned.
        val exWorking: MutableList<WExercise> = ArrayList()
        val exPlanned: MutableList<WExercise> = ArrayList()
        val exFinished: MutableList<WExercise> = ArrayList()

        getWorkoutRootExercises(workout.id).forEach { wExercise ->
            when (getWExerciseState(wExercise)) {
                WEXERCISE_IN_PROCESS,
                WEXERCISE_IN_PROCESS_OVERDUE,
                 -> exWorking.add(wExercise)
                WEXERCISE_FINISHED -> exFinished.add(wExercise)
                else -> exPlanned.add(wExercise)
            }
        }
        // Working exercises are ordered by the finish time of their last set, newest first. One
        // without sets counts as 0 and goes last.
        exWorking.sortWith { ex1, ex2 ->
            (getLastSet(ex2)?.finishDateTime ?: 0L)
                .compareTo(getLastSet(ex1)?.finishDateTime ?: 0L)
        }
        return mutableListOf<WExercise>().also { exAll: MutableList<WExercise> ->
            if (getWorkoutState(workout) == WORKOUT_FINISHED_IN_PAST) {
                exAll.addAll(exFinished)
                exAll.addAll(exWorking)
                exAll.addAll(exPlanned)
            } else { // workout in process
                exAll.addAll(exWorking)
                exAll.addAll(exPlanned)
                exAll.addAll(exFinished)
            }
        }
    }

    /**
     * Calculates statistic for given workout and write this info to workout.
     * @param workout workout
     */
    override fun calcAndSaveWorkoutStatistic(workout: Workout) {
        var effortRes = 0f
        var effortRes2 = 0f
        var tonnage = 0f
        var effortSum = 0f
        var effortRoundedSum = 0f
        var distance = 0f
        var exercisesAmount = 0
        var setsAmount = 0
        var repsAmount = 0
        var effortCount = 0f

        // Totals are summed from values stored on root exercises, so calcAndSaveWExerciseStatistic
        // must have run for them first; null fields count as 0.
        getWorkoutRootExercises(workout.id).forEach { wExercise ->
            tonnage += wExercise.tonnageKg ?: 0f
            distance += wExercise.distanceM ?: 0f
            exercisesAmount += wExercise.exercisesAmount ?: 0
            setsAmount += wExercise.setsAmount ?: 0
            repsAmount += wExercise.repsAmount ?: 0
            // Only efforts above 1 enter the averages. effortAuto1 is the plain mean and
            // effortAuto2 the mean of rounded values: efforts 2.4 and 3.4 give 2.9 and (2 + 3) / 2
            // = 2.5. With no effort above 1, both stay 0.
            if ((wExercise.effortAuto ?: 0f) > 1f) {
                effortSum += wExercise.effortAuto ?: 0f
                effortRoundedSum += (wExercise.effortAuto ?: 0f).roundToInt()
                effortCount++
            }
        }
        if (effortCount > 0) {
            effortRes = effortSum / effortCount
            effortRes2 = effortRoundedSum / effortCount
        }
        workout.effortAuto1 = effortRes
        workout.effortAuto2 = effortRes2
        workout.tonnageKg = tonnage
        workout.distanceM = distance
        workout.exercisesAmount = exercisesAmount
        workout.setsAmount = setsAmount
        workout.repsAmount = repsAmount
        saveWorkout(workout)
    }

    /**
     * @param workout workout (can be src or derivative)
     * @return list of ids of th exercises that were finished in given workout.
     */
    override fun finishedThExercisesIds(workout: Workout): List<Long> {
        // Only finished straight exercises count, and those without thExerciseId are dropped. The
        // same thExercise done twice yields its id twice.
        return getWorkoutStraightExercises(workout).filter { wExercise ->
            getWExerciseState(wExercise) == WEXERCISE_FINISHED
        }.mapNotNull { wExercise ->
            wExercise.thExerciseId
        }
    }

    override suspend fun publishResults(workout: Workout): String? {
        analyticRepo.logEvent("workoutResults_publish", null)

        // A link already obtained for this workout during this instance's life is returned without
        // a new request or any recomputation.
        val resultsLink = workoutLinkForSharingMap[workout.id]
        if (resultsLink != null) return resultsLink

        // Values are converted and formatted before switching to the IO dispatcher; the unit code
        // depends on the metric setting.
        val tonnageWLN =
            workout.tonnageInUnit(if (localeRepo.getMetricSystem()) 2 else 3).toWLN()
        val intensityWLN =
            workout.intensityInUnit(if (localeRepo.getMetricSystem()) 22 else 23).toWLN()

        // publish results to server
        return withContext(Dispatchers.IO) {
            // Any exception from the request becomes null. A reply that does not start with "http"
            // also gives null and is not stored.
            runCatching {
                gymupApi.shareResults(
                    localeRepo.getLangApplied(),
                    workout.landmark ?: "",
                    workout.startDateTime.toHumanDate3(context),
                    workout.resultDuration().toDurationAsTimeByMs(),
                    tonnageWLN,
                    intensityWLN,
                    (workout.exercisesAmount ?: 0).toString(),
                    (workout.setsAmount ?: 0).toString(),
                    (workout.repsAmount?.toFloat() ?: 0f).toWLN()
                )
            }.getOrNull()?.let {
                if (it.startsWith("http")) { // yeah, we have results url
                    workoutLinkForSharingMap[workout.id] = it
                    it
                } else null
            }
        }
    }

    override fun getContentAsText(workout: Workout): StringBuilder {
        // The output is the workout header, then each root exercise in orderNum order numbered 1,
        // 2, 3…, with its sets below, indented three spaces and numbered from 1. A superset is
        // followed by its children, each labelled by MyLib.getCharForNumber from its position and
        // followed by its own sets.
        val sb = StringBuilder().append(getPlainInfo(workout, ""))
        var count1 = 1
        getWorkoutRootExercisesWithSort(workout).forEach { wExercise: WExercise ->
            sb.append("\n")
            sb.append(getWExercisePlainInfo(wExercise, "", "${count1++}"))
            if (!wExercise.hasChild) {
                var countS1 = 1
                getSets(wExercise.id).forEach { wSet: WSet ->
                    sb.append(getSetPlainInfo(wSet, "   ", countS1))
                    countS1++
                }
            } else { // wExercise has childs
                var count2 = 1
                getChildWExercises(wExercise).forEach { childWExercise: WExercise ->
                    sb.append(
                        getWExercisePlainInfo(
                            childWExercise, "", MyLib.getCharForNumber(count2++)
                        )
                    )
                    var countS2 = 1
                    getSets(childWExercise.id).forEach { wSet: WSet ->
                        sb.append(getSetPlainInfo(wSet, "   ", countS2))
                        countS2++
                    }
                }
            }
        }
        return sb
    }

    /**
     * Returns info about workout.
     * @param needColor add color to info (if workout has avgEffortAuto)
     * @return [SpannedString] line
     */
    override fun getWorkoutStatLine(workout: Workout, needColor: Boolean): SpannedString {
        // A part is added only when it means something: duration when
        // isAcceptableDurationForWorkout accepts it, tonnage and distance when positive. The
        // exercises / sets / reps triple is always present, with nulls shown as 0.
        val itemList = ArrayList<String>()

        if (isAcceptableDurationForWorkout(workout.resultDuration())) {
            itemList.add(workout.resultDuration().toDurationAsTimeByMs())
        }
        if (workout.tonnageKg.positiveOrNull() != null) {
            val unit = if (localeRepo.getMetricSystem()) 2 else 3
            itemList.add(UnitHelper.getValWithUnit(resRepo.getRes(), workout.tonnageInUnit(unit), unit))
        }
        if (workout.distanceM.positiveOrNull() != null) {
            val unit = if (localeRepo.getMetricSystem()) 13 else 15
            itemList.add(UnitHelper.getValWithUnit(resRepo.getRes(), workout.distanceInUnit(unit), unit))
        }
        itemList.add("${workout.exercisesAmount ?: 0} / ${workout.setsAmount ?: 0} / ${workout.repsAmount ?: 0}")

        // The collected parts are joined with " • ".
        var strWEx = itemList.joinToString(" • ")

        // add intensityAuto (% of maximum effort) after stats
        val effortInPercent = workout.avgEffortAutoInPercents()
        // A positive effort percent is appended after a separator. With needColor it is wrapped by
        // Effort.getSpannedEffort using the raw average; otherwise it is appended as plain text,
        // such as "75%".
        if (effortInPercent > 0) {
            val prefix = if (strWEx == "") "" else " • "
            strWEx += prefix // first part of line
            val effortAutoStr = "$effortInPercent%"
            return SpannedString(
                if (needColor) SpannableStringBuilder(strWEx).append(
                    Effort.getSpannedEffort(context, workout.avgEffortAuto(), effortAutoStr)
                ) else strWEx + effortAutoStr
            )
        }
        return SpannedString(strWEx)
    }

    /**
     * The range is 1 until 18 000 000 ms. Null, 0, negative values and exactly five hours are
     * rejected, while 17 999 999 ms passes.
     */
    override fun isAcceptableDurationForWorkout(durationMs: Long?): Boolean {
        // from 1 ms up to 5 hours
        return durationMs != null && durationMs in 1 until 18000000L
    }

    /**
     * Calculates the state of given workout.
     * @param workout workout
     * @return [WorkoutState]
     */
    override fun getWorkoutState(workout: Workout): WorkoutState {
        val timeCurrent = System.currentTimeMillis()
        // Branches are checked in order, so plan markers win over times. A finish time in the
        // future, or a start in the future without a finish, falls through to WORKOUT_OTHER.
        return when {
            workout.plannedTo == 0L -> // this is planned workout
                WorkoutState.WORKOUT_PLANNED_NOT_USED

            workout.plannedTo != null ->
                WorkoutState.WORKOUT_PLANNED_AND_USED

            workout.finishDateTime != null && workout.finishDateTime in 1..timeCurrent ->
                WorkoutState.WORKOUT_FINISHED_IN_PAST

            // A start in the past without a positive finish time means in process; it becomes
            // overdue when currentDuration falls outside isAcceptableDurationForWorkout.
            workout.startDateTime < timeCurrent && workout.finishDateTime.positiveOrNull() == null -> {
                if (isAcceptableDurationForWorkout(workout.currentDuration())) {
                    WorkoutState.WORKOUT_IN_PROCESS
                } else {
                    WorkoutState.WORKOUT_IN_PROCESS_OVERDUE
                }
            }
            else -> WorkoutState.WORKOUT_OTHER
        }
    }

    /**
     * Gets all workout's sets in ASC order.
     * @param wExerciseId workout exercise
     * @return list of sets
     */
    override fun getSets(wExerciseId: Long): List<WSet> =
        wSetStorage.getSets(wExerciseId).map { it.toWSet() }

    override fun setWExerciseFinished(
        wExercise: WExercise,
        dateTime: Long
    ) {
        cachedWExercises.remove(wExercise.id)
        wExercise.finishDateTime = dateTime
        // Storage stamps the same time on the exercise and, for a superset, on its children.
        wExerciseStorage.setWExerciseFinishedWithChild(
            wExercise.id, dateTime = dateTime
        )
        // The thExercise's last-usage time is raised only for straight exercises;
        // saveLastUsageTimeIfGreater keeps a later stored value.
        wExercise.thExerciseId?.let { thExerciseId ->
            if (!wExercise.hasChild) {
                thExerciseRepo.saveLastUsageTimeIfGreater(
                    thExerciseId, dateTime
                )
            }
        }
        registerWorkoutChanged(wExercise.workoutId)
    }

    override fun setWExerciseUnfinished(wExercise: WExercise) {
        cachedWExercises.remove(wExercise.id)
        wExercise.finishDateTime = null
        wExerciseStorage.setWExerciseUnfinished(wExercise.id)
        registerWorkoutChanged(wExercise.workoutId)
    }

    /**
     * Calculates and save statistic info for given exercise: amounts, avg rest time, tonnage,
     * distance, time, efforts.
     *
     * If given [wExercise] has childs, then calculates statistic for each child and then total
     * statistic for given [wExercise].
     * @param wExercise exercise
     */
    override fun calcAndSaveWExerciseStatistic(
        wExercise: WExercise,
    ) {
        var setsAmount = 0
        var exercisesAmount = 0
        var repsAmount = 0
        var tonnage = 0f
        var distance = 0f
        var timeTotal = 0f
        var avgRestTime: Long = 0
        var sumEffort = 0f
        var countEffort = 0

        if (!wExercise.hasChild) { // без дочерних упражнений
            val wSets = getSets(wExercise.id)
            var startSetTime: Long = 0
            var endSetTime: Long = 0
            // The first and last sets in list order give the time span used for the average rest,
            // whether or not they carry values.
            wSets.forEachIndexed { index: Int, wSet: WSet ->
                if (index == 0) startSetTime = wSet.finishDateTime
                if (index == wSets.size - 1) endSetTime = wSet.finishDateTime

                // count set if it has any measured value
                if ((wExercise.isMeasureWeight && wSet.weightKg != null) || (wExercise.isMeasureDistance && wSet.distanceM != null) || (wExercise.isMeasureTime && wSet.timeMin != null) || (wExercise.isMeasureReps && wSet.reps != null)) {
                    setsAmount++
                    exercisesAmount = 1
                }
                // When reps are measured, each set adds getRepsSmart truncated to Int. A set with
                // another measured value but no reps adds 1, so three distance-only sets add 3.
                repsAmount += if (wExercise.isMeasureReps && wSet.reps != null) {
                    wSet.getRepsSmart().toInt()
                } else if ((wExercise.isMeasureWeight && wSet.weightKg != null) || (wExercise.isMeasureDistance && wSet.distanceM != null) || (wExercise.isMeasureTime && wSet.timeMin != null)) {
                    1
                } else {
                    0
                }
                if (wExercise.isMeasureWeight && wSet.weightKg != null) {
                    tonnage += wSet.getTonnage(1)
                }
                if (wExercise.isMeasureDistance && wSet.distanceM != null) {
                    distance += wSet.getTotalDistance(12)
                }
                if (wExercise.isMeasureTime && wSet.timeMin != null) {
                    timeTotal += wSet.timeMin!!
                }

                // add to avg
                wSet.effort?.let {
                    // Only set efforts above 1 enter the average; with none, effortAuto becomes 0
                    // below.
                    if (it > 1) {
                        sumEffort += it
                        countEffort++
                    }
                }
            }
            // The span between the first and last set is divided by the gaps between counted sets.
            // Sets finishing at 0, 120 000 and 240 000 ms, all counted, give 240 000 / 2 = 120 000
            // ms. With one counted set or none, it stays 0.
            if (setsAmount > 1) {
                avgRestTime = (endSetTime - startSetTime) / (setsAmount - 1)
            }
        } else { // имеет дочерние упражнения
            // Each child is recalculated and saved first. The recursive call mutates the child
            // object, so the fields summed next hold fresh values. Child efforts above 1 are
            // averaged per child, not weighted by set count.
            getChildWExercises(wExercise).forEach { childWExercise ->
                calcAndSaveWExerciseStatistic(childWExercise)
                if (childWExercise.effortAuto != null && childWExercise.effortAuto!! > 1) {
                    sumEffort += childWExercise.effortAuto!!
                    countEffort++
                }
                tonnage += childWExercise.tonnageKg ?: 0f
                distance += childWExercise.distanceM ?: 0f
                timeTotal += childWExercise.timeMin ?: 0f
                exercisesAmount += childWExercise.exercisesAmount ?: 0
                setsAmount += childWExercise.setsAmount ?: 0
                repsAmount += childWExercise.repsAmount ?: 0
            }
        }
        // For a superset, avgRestTime is left at 0.
        if (countEffort > 0) {
            wExercise.effortAuto = sumEffort / countEffort
        } else {
            wExercise.effortAuto = 0f
        }
        wExercise.tonnageKg = tonnage
        wExercise.distanceM = distance
        wExercise.timeMin = timeTotal

        wExercise.exercisesAmount = exercisesAmount
        wExercise.setsAmount = setsAmount
        wExercise.repsAmount = repsAmount

        wExercise.avgRestTimeMs = avgRestTime
        // Saving through saveWExercise also evicts the cache entry and notifies the workout.
        saveWExercise(wExercise)
    }

    override fun getChildWExercises(wExercise: WExercise): List<WExercise> {
        return wExerciseStorage.getChildWExercises(wExercise.id).map { it.toWExercise() }
    }

    /**
     * Add set to workout exercise.
     * @param wExercise workout exercise
     * @param set set
     */
    override fun addSet(
        wExercise: WExercise,
        set: WSet
    ) {
        // The set is bound to the exercise before mapping. toWSetSt drops values for measures the
        // exercise does not record and stamps the current time as the finish time.
        set.wExerciseId = wExercise.id
        wSetStorage.addWSet(set.toWSetSt(wExercise))
        registerWorkoutChanged(wExercise.workoutId)
    }

    /**
     * Find records for given thExercise among all workouts.
     * @param thExercise thExercise for which we find record
     * @return recordsSet
     */
    override fun findGlobalRecords(thExercise: ThExercise): RecordsSet {
        // RecordsSet does the search across all workouts; this method only creates it and starts
        // the search.
        val recordsSet = RecordsSet(thExercise)
        recordsSet.findRecordsForAllTime()
        return recordsSet
    }

    /**
     * Finds new records in [wExercise].
     * @param [wExercise] workout exercise
     * @param [globalRecords] records among all workouts
     * @return list of [RecordNew]
     */
    override fun findNewRecords(wExercise: WExercise, globalRecords: RecordsSet): List<RecordNew> {
        val results = ArrayList<RecordNew>()
        // The exercise must have a thExercise known to thExerciseRepo. Each of the ten categories
        // is compared on its own and reported only when strictly greater than the global value, so
        // a tie is not a new record. Each RecordNew pairs the new value with the previous best.
        val thExercise = thExerciseRepo.getThExercise(wExercise.thExerciseId)!!
        val recordsSet = RecordsSet(thExercise)
        recordsSet.findRecordsForWExercise(wExercise)

        if (recordsSet.maxWeight.value > globalRecords.maxWeight.value) {
            results.add(RecordNew(recordsSet.maxWeight, globalRecords.maxWeight))
        }
        if (recordsSet.max1RM.value > globalRecords.max1RM.value) {
            results.add(RecordNew(recordsSet.max1RM, globalRecords.max1RM))
        }
        if (recordsSet.maxTonnageAllSets.value > globalRecords.maxTonnageAllSets.value) {
            results.add(RecordNew(recordsSet.maxTonnageAllSets, globalRecords.maxTonnageAllSets))
        }
        if (recordsSet.maxTonnage1Set.value > globalRecords.maxTonnage1Set.value) {
            results.add(RecordNew(recordsSet.maxTonnage1Set, globalRecords.maxTonnage1Set))
        }
        if (recordsSet.maxReps1Set.value > globalRecords.maxReps1Set.value) {
            results.add(RecordNew(recordsSet.maxReps1Set, globalRecords.maxReps1Set))
        }
        if (recordsSet.maxRepsAllSets.value > globalRecords.maxRepsAllSets.value) {
            results.add(RecordNew(recordsSet.maxRepsAllSets, globalRecords.maxRepsAllSets))
        }
        if (recordsSet.maxDistance1Set.value > globalRecords.maxDistance1Set.value) {
            results.add(RecordNew(recordsSet.maxDistance1Set, globalRecords.maxDistance1Set))
        }
        if (recordsSet.maxDistanceAllSets.value > globalRecords.maxDistanceAllSets.value) {
            results.add(RecordNew(recordsSet.maxDistanceAllSets, globalRecords.maxDistanceAllSets))
        }
        if (recordsSet.maxTime1Set.value > globalRecords.maxTime1Set.value) {
            results.add(RecordNew(recordsSet.maxTime1Set, globalRecords.maxTime1Set))
        }
        if (recordsSet.maxTimeAllSets.value > globalRecords.maxTimeAllSets.value) {
            results.add(RecordNew(recordsSet.maxTimeAllSets, globalRecords.maxTimeAllSets))
        }

        return results
    }

    override fun getWExerciseState(wExercise: WExercise): WExerciseState {
        // Checks run in order: exercises without a workout (workoutId <= 0, as
        // createEmptyWExercise leaves it), exercises of used plans, finished ones, plan exercises
        // with or without sets, then running ones judged by their last set.
        if (wExercise.workoutId <= 0) {
            return WEXERCISE_NOT_ATTACHED_TO_WORKOUT
        }

        val workout = getWorkout(wExercise.workoutId) ?: return WEXERCISE_OTHER // normally will not happens
        val workoutState: WorkoutState = getWorkoutState(workout)
        if (workoutState == WORKOUT_PLANNED_AND_USED) {
            return WEXERCISE_PLANNED_AND_USED
        }

        // Any positive finish time means finished, even inside an unused plan.
        val isFinished = (wExercise.finishDateTime ?: 0) > 0
        if (isFinished) return WEXERCISE_FINISHED

        val lastSet = getLastSet(wExercise)
        if (workoutState == WORKOUT_PLANNED_NOT_USED) {
            return if (lastSet == null) {
                WEXERCISE_PLANNED
            } else {
                WEXERCISE_PLANNED_WITH_SETS
            }
        }

        if (lastSet != null) {
            return when (workoutState) {
                // In a running workout, a last set less than 1000 * 60 * 30 = 1 800 000 ms old
                // keeps the exercise in process; an older one makes it overdue. In a workout
                // finished in the past, an unfinished exercise with sets is overdue.
                WORKOUT_IN_PROCESS,
                WORKOUT_IN_PROCESS_OVERDUE -> {
                    // 0.5 hour constant
                    if (System.currentTimeMillis() - lastSet.finishDateTime < 1000 * 60 * 30) WEXERCISE_IN_PROCESS
                    else WEXERCISE_IN_PROCESS_OVERDUE
                }
                WORKOUT_FINISHED_IN_PAST -> WEXERCISE_IN_PROCESS_OVERDUE
                else -> WEXERCISE_OTHER
            }
        }

        // Reached by unfinished exercises without sets in a workout that is running, finished or
        // in no other state.
        return WEXERCISE_OTHER
    }

    private fun getWExercisePlainInfo(
        wExercise: WExercise,
        offset: String,
        posInTitle: String
    ): StringBuilder {
        val sb = StringBuilder()
        // A straight exercise is titled by the best name of its thExercise; a superset by a fixed
        // resource string.
        val title: String? = if (!wExercise.hasChild) {
            thExerciseRepo.getThExercise(wExercise.thExerciseId)?.let {
                getBestName(it)
            }
        } else {
            resRepo.getRes().getString(R.string.exercise_superset_title)
        }
        sb.append("$offset$posInTitle. $title\n")

        if (!wExercise.hasChild && wExercise.rule != null) {
            sb.append(offset).append(wExercise.rule!!.replace("\n", " ")).append("\n")
        }

        // Rest durations are printed only for root exercises.
        if (wExercise.isRoot()) {
            val restTimesStr = (wExercise as BaseExercise).getAllRestDurationsStr(resRepo.getRes(), appendPrefix = false)
            if (restTimesStr != null) {
                sb.append(offset).append(restTimesStr).append("\n") // rest time (plain)
            }
        }
        if (wExercise.comment != null) {
            sb.append(offset).append(wExercise.comment!!.replace("\n", " ")).append("\n")
        }

        val weightUnit = if (localeRepo.getMetricSystem()) 1 else 3
        val distanceUnit = if (localeRepo.getMetricSystem()) 13 else 15
        // The stat line uses the same metric or imperial choice as getSetPlainInfo.
        sb.append(getWExerciseStatLine(wExercise, context, weightUnit, distanceUnit, false))
            .append("\n")
        return sb
    }

    /**
     * Get plan wExercise of this wExercise (from src workout) to this derivative workout.
     * @param wExercise wExercise which is in derivative workout (it is contained in a workout with
     * a non-zero plannedFrom)
     * @return plan wExercise for given wExercise. `null` if not found
     */
    override fun getPlannedWExercise(wExercise: WExercise): WExercise? {
        // The exercise's workout must exist. A workout without plannedFrom, or whose plan cannot
        // be loaded, gives null.
        val workout = getWorkout(wExercise.workoutId)!!
        val basePlannedWorkout: Workout = getWorkout(workout.plannedFrom) ?: return null
        return getMostRelevantWExerciseInWorkout(wExercise, basePlannedWorkout)
    }

    /**
     * Get landmark wExercise for displaying progress on Wear.
     * If the planned wExercise for given wExercise is found and contains sets, it is used,
     * otherwise the previous wExercise of a given wExercise is returned.
     */
    override fun getLandmarkWExerciseForWear(wExercise: WExercise) =
        getPlannedWExercise(wExercise)?.takeIf {
            // A plan exercise is used only if it has sets. Otherwise the previous exercise is
            // searched with the filters stored in preferences, each false by default.
            getSets(it.id).isNotEmpty()
        } ?: getPreviousWExercise(
            wExerciseSrc = wExercise,
            isCheckProgramDay = prefRepo.getBoolean("isCheckProgramDay", false),
            isCheckMeasures = prefRepo.getBoolean("isCheckMeasures", false),
            isCheckStrategy = prefRepo.getBoolean("isCheckStrategy", false),
            isCheckVisualLabel = prefRepo.getBoolean("isCheckVisualLabel", false)
        )

    override fun getSetsForWear(wExerciseId: Long, landmarkWExercise: WExercise?): List<WSet> {
        // The current sets come first; if the landmark has more, its extra sets are appended. With
        // 2 done and 5 in the landmark, the result is the 2 done plus landmark sets at indexes
        // 2..4.
        val sets = getSets(wExerciseId).toMutableList()
        landmarkWExercise?.let { lwExercise ->
            getSets(lwExercise.id).also { landmarkSets ->
                if (landmarkSets.size > sets.size) {
                    sets.addAll(landmarkSets.subList(sets.size, landmarkSets.size))
                }
            }
        }
        return sets
    }

    /**
     * Get the last set of given wExercise (if has childs, it searches in them).
     * Also saves found timestamp as [currentTime][WExercise.knownLastSetTime].
     * @param wExercise workout exercise
     */
    override fun getLastSet(wExercise: WExercise): WSet? {
        var lastSet: WSet? = null
        // For a superset each child is searched recursively and the set with the latest finish
        // time wins; on equal times the earlier child is kept.
        if (!wExercise.hasChild) {
            lastSet = wSetStorage.getLastSet(wExercise.id)?.toWSet()
        } else {
            for (childWExercise in getChildWExercises(wExercise)) {
                val lastSetChild = getLastSet(childWExercise)
                if (lastSetChild != null && (lastSet == null || lastSetChild.finishDateTime > lastSet.finishDateTime)) {
                    lastSet = lastSetChild
                }
            }
        }
        // Written on every call, so it becomes null when no set exists. The recursion also writes
        // it on each child.
        wExercise.knownLastSetTime = lastSet?.finishDateTime
        return lastSet
    }

    override fun deleteSet(set: WSet) {
        wSetStorage.deleteSet(set.id)
        // The set's wExercise must still exist to find which workout to notify.
        getWExercise(set.wExerciseId)!!.let {
            registerWorkoutChanged(it.workoutId)
        }
    }

    /**
     * Returns info about workout - start time, name, etc…
     */
    private fun getPlainInfo(workout: Workout, offset: String): String {
        val sb = StringBuilder()
        val ws: WorkoutState = getWorkoutState(workout)
        // Both plan states get a plan title line first.
        if (ws == WORKOUT_PLANNED_NOT_USED || ws == WORKOUT_PLANNED_AND_USED) {
            sb.append(offset).append(resRepo.getRes().getString(R.string.workout_plan_title))
                .append("\n")
        }
        sb.append(offset).append(workout.startDateTime.toHumanDateTime(context)).append("\n")
        if (!workout.name.isNullOrEmpty()) {
            sb.append(offset).append(workout.name).append("\n")
        }
        // The landmark is printed only for workouts bound to a program day. Line breaks in the
        // landmark and the comment become spaces.
        val landmark = workout.landmark
        if (workout.dayId != null && landmark != null) {
            sb.append(offset).append(landmark.replace("\n", " ")).append("\n")
        }
        if (workout.comment != null) {
            sb.append(offset).append(workout.comment!!.replace("\n", " ")).append("\n")
        }
        sb.append(getWorkoutStatLine(workout, false)).append("\n")
        return sb.toString()
    }

    /**
     * Returns previous [wExercise][WExercise] by "level" - previous root exercise best-matched
     * [wExerciseSrc] or null if no such exercises.
     * @param wExerciseSrc exercise to search by
     * @param isCheckProgramDay if true then search wExercise in previous day of same program,
     * otherwise search wExercise in last workouts
     * @param isCheckMeasures if true then result wExercise will have same measures as given exercise
     * @param isCheckStrategy if true then result wExercise will have same strategy as given exercise
     * @param isCheckVisualLabel if true then result wExercise will have same visual label as given
     * exercise
     * @return [WExercise] or null
     */
    override fun getPreviousWExercise(
        wExerciseSrc: WExercise,
        isCheckProgramDay: Boolean,
        isCheckMeasures: Boolean,
        isCheckStrategy: Boolean,
        isCheckVisualLabel: Boolean
    ): WExercise? {
        // Storage picks a candidate using the filters, but only its workout is kept. The exercise
        // is chosen again there by getMostRelevantWExerciseInWorkout, which can return a different
        // exercise of the same thExercise. A missing source or candidate workout gives null.
        val workoutSrc = getWorkout(wExerciseSrc.workoutId) ?: return null
        return wExerciseStorage.getPreviousWExercise(
            workoutSrc.dayId, workoutSrc.startDateTime, wExerciseSrc.toWExerciseSt(),
            isCheckProgramDay, isCheckMeasures, isCheckStrategy, isCheckVisualLabel,
            userRepo.getCurrentUser()
        )?.toWExercise()?.let { wExerciseProbable ->
            val highestLevelWorkout = getWorkout(wExerciseProbable.workoutId) ?: return null
            return getMostRelevantWExerciseInWorkout(wExerciseSrc, highestLevelWorkout)
        }
    }

    /**
     * Reloads statistic fields of workout exercise (for example, time, setsAmount) from storage.
     */
    override fun requeryWExerciseStat(wExercise: WExercise) {
        // Only statistic fields are copied onto the given object; all its other fields stay as
        // they are. The reloaded exercise also replaces the cache entry.
        wExerciseStorage.getWExercise(wExercise.id)?.toWExercise()?.let {
            wExercise.tonnageKg = it.tonnageKg
            wExercise.distanceM = it.distanceM
            wExercise.timeMin = it.timeMin
            wExercise.exercisesAmount = it.exercisesAmount
            wExercise.setsAmount = it.setsAmount
            wExercise.repsAmount = it.repsAmount
            wExercise.avgRestTimeMs = it.avgRestTimeMs
            wExercise.effortAuto = it.effortAuto
        }
    }

    /**
     * Sets in wExercise equipCfgId.
     * @param wExercise workout exercise
     * @param equipCfgId equipment config
     */
    override fun setEquipCfg(wExercise: WExercise, equipCfgId: Long) {
        // Both the object and storage get the new configuration, and the workout is notified.
        wExercise.equipCfgId = equipCfgId
        workoutStorage.setEquipCfg(wExercise.id, equipCfgId)
        registerWorkoutChanged(wExercise.workoutId)
    }

    override fun saveWExerciseComment(wExerciseId: Long, comment: String?) {
        cachedWExercises.remove(wExerciseId)
        wExerciseStorage.saveWExerciseComment(wExerciseId, comment)
    }

    /**
     * Save parameters for workout exercise: thExercise, rule, comment, measures, color.
     * @param wExercise workout exercise
     */
    override fun saveWExercise(wExercise: WExercise) {
        cachedWExercises.remove(wExercise.id)
        // An exercise must record at least one measure. With none selected, weight is switched on
        // before saving, and the caller's object sees that change too.
        if (!wExercise.isMeasureWeight && !wExercise.isMeasureDistance && !wExercise.isMeasureReps && !wExercise.isMeasureTime
        ) {
            wExercise.isMeasureWeight = true
        }
        wExerciseStorage.saveWExercise(wExercise.toWExerciseSt())
        registerWorkoutChanged(wExercise.workoutId)
    }

    /**
     * Returns “the most” approved [wExercise][WExercise] for [wExerciseSrc] among [workoutForSearch].
     * @param wExerciseSrc wExercise to search by
     * @return [WExercise] or null
     */
    private fun getMostRelevantWExerciseInWorkout(
        wExerciseSrc: WExercise, workoutForSearch: Workout
    ): WExercise? {
        // A source without thExerciseId cannot match anything and yields null.
        wExerciseSrc.thExerciseId?.let { thExerciseId ->
            var result: WExercise? = null
            // The default is the first straight exercise with the same thExercise. When there are
            // several, only those with the same rule are kept (and, for a workout finished in the
            // past, only finished ones). If more than one remains, the one at the same inner
            // position as the source is taken, searched among those kept. For example, if the
            // source is the second squat of its workout, the second squat here is chosen.
            val straightWExercises = getWorkoutStraightWExercises(workoutForSearch, thExerciseId)
            straightWExercises.firstOrNull()?.let { wExercise ->  result = wExercise }
            val probEx: MutableList<WExercise> = ArrayList()
            if (straightWExercises.size > 1) { // we have a some possible exercises
                straightWExercises.forEach { wExerciseProb ->
                    if ((getWorkoutState(workoutForSearch) == WORKOUT_FINISHED_IN_PAST
                        && getWExerciseState(wExerciseProb) != WEXERCISE_FINISHED)
                        || wExerciseProb.rule != wExerciseSrc.rule
                    ) return@forEach

                    probEx.add(wExerciseProb)
                }
                probEx.firstOrNull()?.let { wExerciseFinded ->
                    result = wExerciseFinded
                }
                if (probEx.size > 1) { // we have a several possible exercises
                    // The source's position is computed only when it is needed, because
                    // calcInnerPosition loads the source workout and its straight exercises.
                    calcInnerPosition(wExerciseSrc)
                    probEx.forEach { wExerciseFinded ->
                        if (wExerciseFinded.innerPosition == wExerciseSrc.innerPosition) {
                            return wExerciseFinded
                        }
                    }
                }
            }
            return result
        } ?: run { return null }
    }

    /**
     * Calculate and set to given wExercise a position in the workout.
     * @param wExerciseSrc workout exercise
     */
    private fun calcInnerPosition(wExerciseSrc: WExercise) {
        // Counts straight exercises with the same thExercise up to and including the source, in
        // storage order. A source that is the third straight exercise, with one earlier exercise
        // of its thExercise, gets 2. The source's workout must exist.
        wExerciseSrc.innerPosition = null
        val workoutExCheck = getWorkout(wExerciseSrc.workoutId)!!
        getWorkoutStraightExercises(workoutExCheck).forEach { wExerciseFinded ->
            if (wExerciseFinded.thExerciseId == wExerciseSrc.thExerciseId) {
                wExerciseSrc.innerPosition = (wExerciseSrc.innerPosition ?: 0) + 1
            }
            if (wExerciseFinded.id == wExerciseSrc.id) return
        }
    }


    /**
     * Returns the next sibling under the same parent. A root exercise, the last child, or an id
     * not found among the children gives null; there is no wrap-around.
     */
    override fun getNextWExerciseInCircuit(wExercise: WExercise): WExercise? {
        val parentWExercise = getWExercise(wExercise.parentId) ?: return null
        val childWExercises = getChildWExercises(parentWExercise)
        var index: Int? = null
        for (i in childWExercises.indices) {
            if (childWExercises[i].id == wExercise.id) {
                index = i
            }
        }

        if (index == null) return null

        if (index + 1 < childWExercises.size) {
            return childWExercises[index + 1]
        }

        return null
    }

    override fun getNextWExerciseInSuperset(wExercise: WExercise): WExercise? {
        if (wExercise.isRoot()) {
            return null
        }

        // A non-root exercise must have a parent that can be loaded.
        val parentWExercise = getWExercise(wExercise.parentId!!)!!
        val childWExercises = getChildWExercises(parentWExercise)
        var index: Int? = null
        for (i in childWExercises.indices) {
            if (childWExercises[i].id == wExercise.id) {
                index = i
            }
        }

        if (index == null) return null

        // Wraps around: after the last of three children, the first is returned again.
        return if (index + 1 >= childWExercises.size) {
            childWExercises[0]
        } else {
            childWExercises[index + 1]
        }
    }

    /**
     * Calculate optimal measures for given exercise.
     * @param baseExercise exercise for which given measure must be calc
     */
    override fun calcOptimalMeasures(baseExercise: BaseExercise) {
        // An unknown thExercise leaves the flags untouched. Otherwise all flags are cleared, then
        // copied from the last finished workout exercise of that thExercise, or set from
        // thExercise.type when there is none.
        val thExercise = thExerciseRepo.getThExercise(baseExercise.thExerciseId) ?: return

        baseExercise.isMeasureWeight = false
        baseExercise.isMeasureDistance = false
        baseExercise.isMeasureTime = false
        baseExercise.isMeasureReps = false

        val lastFinishedWExercise = getLastFinishedWExercise(thExercise)
        if (lastFinishedWExercise != null) {
            baseExercise.isMeasureWeight = lastFinishedWExercise.isMeasureWeight
            baseExercise.isMeasureDistance = lastFinishedWExercise.isMeasureDistance
            baseExercise.isMeasureTime = lastFinishedWExercise.isMeasureTime
            baseExercise.isMeasureReps = lastFinishedWExercise.isMeasureReps
        } else {
            when (thExercise.type) {
                2 -> { // the previous record was not found, but the exercise is endurance
                    baseExercise.isMeasureDistance = true
                    baseExercise.isMeasureTime = true
                }
                3 -> { // the previous record was not found, but the exercise for time
                    baseExercise.isMeasureTime = true
                }
                else -> { // initially a couple of weight and repetitions
                    baseExercise.isMeasureWeight = true
                    baseExercise.isMeasureReps = true
                }
            }
        }
    }

    override fun getSet(setId: Long): WSet? {
        return wSetStorage.getWSet(setId)?.toWSet()
    }

    /**
     * id and workoutId stay Long.MIN_VALUE until the caller and storage assign them;
     * getWExerciseState treats workoutId <= 0 as not attached. orderNum defaults to the current
     * time, and no measure is selected.
     */
    override fun createEmptyWExercise(): WExercise {
        return WExercise(
            id = Long.MIN_VALUE,
            hasChild = false,
            parentId = null,
            thExerciseId = null,
            equipCfgId = null,
            workoutId = Long.MIN_VALUE,
            rule = null,
            comment = null,
            orderNum = System.currentTimeMillis(),
            restAfterWarming = null,
            restAfterWorking = null,
            restAfterExercise = null,
            color = null,
            oneRepMaxKg = null,
            finishDateTime = null,
            effortAuto = null,
            timeMin = null,
            tonnageKg = null,
            distanceM = null,
            exercisesAmount = null,
            setsAmount = null,
            repsAmount = null,
            avgRestTimeMs = null,
            isMeasureWeight = false,
            isMeasureDistance = false,
            isMeasureTime = false,
            isMeasureReps = false,
        )
    }

    /**
     * Every mapped workout replaces its cache entry, so list queries also refresh the cache.
     * getWorkout can later return this same object, and changes made to it are seen by later reads
     * until it is evicted.
     */
    private fun WorkoutSt.toWorkout() = Workout(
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
        calories = calories
    ).also { newValue ->
        cachedWorkouts[newValue.id] = newValue
    }

    /**
     * Storage names differ: effortAuto1/2 go to hardSenseAuto1/2, tonnageKg to tonnage and
     * distanceM to distance. photoFront and photoBack are written as null.
     */
    private fun Workout.toWorkoutSt() = WorkoutSt(
        id = id,
        userId = userId,
        dayId = dayId,
        startDateTime = startDateTime,
        finishDateTime = finishDateTime,
        name = name,
        landmark = landmark,
        comment = comment,
        photoFront = null,
        hardSenseAuto1 = effortAuto1,
        hardSenseAuto2 = effortAuto2,
        exercisesAmount = exercisesAmount,
        setsAmount = setsAmount,
        repsAmount = repsAmount,
        tonnage = tonnageKg,
        distance = distanceM,
        photoBack = null,
        avgPulse = avgPulse,
        calories = calories,
        plannedFrom = plannedFrom,
        plannedTo = plannedTo,
        color = color,
    )

    /**
     * Storage restTime maps to restAfterWorking, trainingId to workoutId and hardSenseAuto to
     * effortAuto. The result is cached like workouts.
     */
    private fun WExerciseSt.toWExercise() =
        WExercise(
            id = id,
            hasChild = hasChild,
            parentId = parentId,
            isMeasureWeight = isMeasureWeight,
            isMeasureDistance = isMeasureDistance,
            isMeasureTime = isMeasureTime,
            isMeasureReps = isMeasureReps,
            rule = rule,
            orderNum = orderNum,
            thExerciseId = thExerciseId,
            restAfterWarming = restTimeAfterWarming,
            restAfterWorking = restTime,
            restAfterExercise = restTimeAfterExercise,
            color = color,
            oneRepMaxKg = oneRepMax,
            workoutId = trainingId,
            equipCfgId = equipCfgId,
            finishDateTime = finishDateTime,
            comment = comment,
            effortAuto = hardSenseAuto,
            timeMin = time,
            tonnageKg = tonnage,
            distanceM = distance,
            exercisesAmount = exercisesAmount,
            setsAmount = setsAmount,
            repsAmount = repsAmount,
            avgRestTimeMs = avgRestTime,
        ).also {
            cachedWExercises[it.id] = it
        }

    /**
     * Arguments are positional, so their order must follow the WExerciseSt constructor:
     * restAfterWorking comes before restAfterWarming, and the fourteenth argument is always null.
     */
    private fun WExercise.toWExerciseSt() = WExerciseSt(
        id,
        workoutId,
        hasChild,
        parentId,
        thExerciseId,
        equipCfgId,
        rule,
        comment,
        orderNum,
        finishDateTime,
        restAfterWorking,
        restAfterWarming,
        restAfterExercise,
        null,
        isMeasureWeight,
        isMeasureDistance,
        isMeasureTime,
        isMeasureReps,
        color,
        oneRepMaxKg,
        effortAuto,
        avgRestTimeMs,
        exercisesAmount,
        setsAmount,
        repsAmount,
        tonnageKg,
        distanceM,
        timeMin,
    )

    /**
     * WSetSt.workoutId holds the wExercise id, and hardSense holds the effort.
     */
    private fun WSetSt.toWSet() = WSet(
        id = id,
        wExerciseId = workoutId,
        weightKg = weight,
        reps = reps,
        timeMin = time,
        distanceM = distance,
        effort = hardSense,
        finishDateTime = finishDateTime,
        comment = comment,
        koef1 = koef1,
        koef2 = koef2,
        bindTime = bindTime
    )

    /**
     * Values for measures the exercise does not record are stored as null, and reps go through
     * getRepsSmart. finishDateTime is the time of conversion, not the set's own value.
     */
    private fun WSet.toWSetSt(wExercise: WExercise) = WSetSt(
        id = id,
        workoutId = wExerciseId,
        weight = if (wExercise.isMeasureWeight) getWeightOrNull(1) else null,
        reps = if (wExercise.isMeasureReps && reps != null) getRepsSmart() else null,
        time = if (wExercise.isMeasureTime) timeMin else null,
        distance = if (wExercise.isMeasureDistance) getDistanceOrNull(12) else null,
        hardSense = effort,
        finishDateTime = System.currentTimeMillis(),
        comment = comment,
        koef1 = if (koef1 != null) getKoef1Smart() else null,
        koef2 = if (koef2 != null) getKoef2InUnit(1) else null,
        bindTime = bindTime,
    )
}

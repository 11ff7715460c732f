/*
 * Connects the phone app to a paired watch through the Wearable message API, both answering the
 * watch and pushing data to it. registerIncomingMessage sends each incoming path to a handler that
 * answers a workout request, saves a set entered on the watch, or finishes an exercise. The two
 * handlers that change data then refresh ActiveWorkoutManager, vibrate, and reply with a new
 * snapshot. prepareWearWorkout, prepareWearSet and prepareStepSettings build each snapshot, which
 * Moshi turns into JSON. sendMsg sends it on an IO coroutine and reports the outcome through
 * SendMsgListener, which the suspend push methods turn into a PushToWearResult.
 */
package com.torlaria.gymup.feature.wear.data

import android.content.Context
import android.os.Vibrator
import com.torlaria.gymup.R
import com.torlaria.gymup.appcore.analytic.AnalyticManager
import com.torlaria.gymup.appcore.config.ConfigProvider
import com.torlaria.gymup.appcore.locale.LocaleManager
import com.torlaria.gymup.appcore.pref.PrefProvider
import com.torlaria.gymup.appcore.utils.DateResUtils
import com.torlaria.gymup.common.domain.Effort
import com.torlaria.gymup.common.domain.EventType
import com.torlaria.gymup.common.domain.SearchWExerciseOptionsJsonAdapter
import com.torlaria.gymup.common.domain.SetType
import com.torlaria.gymup.common.domain.StepSettings
import com.torlaria.gymup.common.domain.WearAlarm
import com.torlaria.gymup.common.domain.WearAlarmJsonAdapter
import com.torlaria.gymup.common.domain.WearSet
import com.torlaria.gymup.common.domain.WearSetJsonAdapter
import com.torlaria.gymup.common.domain.WearWExercise
import com.torlaria.gymup.common.domain.WearWExerciseError
import com.torlaria.gymup.common.domain.WearWorkout
import com.torlaria.gymup.common.domain.WearWorkoutResponse
import com.torlaria.gymup.common.domain.WearWorkoutResponseJsonAdapter
import com.torlaria.gymup.core.UnitHelper
import com.torlaria.gymup.core.toHumanDate3
import com.torlaria.gymup.feature.purchase.domain.AppStatusProvider
import com.torlaria.gymup.feature.shared.domain.MEASURE_DISTANCE_IMPERIAL
import com.torlaria.gymup.feature.shared.domain.MEASURE_DISTANCE_METRIC
import com.torlaria.gymup.feature.shared.domain.MEASURE_WEIGHT_IMPERIAL
import com.torlaria.gymup.feature.shared.domain.MEASURE_WEIGHT_METRIC
import com.torlaria.gymup.feature.shared.domain.isInsideSuperset
import com.torlaria.gymup.feature.shared.domain.isRoot
import com.torlaria.gymup.feature.thexercise.domain.ThExerciseRepo
import com.torlaria.gymup.feature.training.domain.entity.WExercise
import com.torlaria.gymup.feature.training.domain.entity.WSet
import com.torlaria.gymup.feature.training.domain.entity.getDistanceOrNull
import com.torlaria.gymup.feature.training.domain.entity.getKoef1Smart
import com.torlaria.gymup.feature.training.domain.entity.getKoef2InUnit
import com.torlaria.gymup.feature.training.domain.entity.getRepsSmart
import com.torlaria.gymup.feature.training.domain.entity.getTimeOrNull
import com.torlaria.gymup.feature.training.domain.entity.getWeight
import com.torlaria.gymup.feature.training.domain.entity.setDistanceInUnit
import com.torlaria.gymup.feature.training.domain.entity.setKoef2Smart
import com.torlaria.gymup.feature.training.domain.entity.setTimeInUnit
import com.torlaria.gymup.feature.training.domain.entity.setWeightInUnit
import com.torlaria.gymup.feature.training.domain.repository.ActiveWorkoutManager
import com.torlaria.gymup.feature.training.domain.repository.SetRepo
import com.torlaria.gymup.feature.training.domain.repository.WExerciseRepo
import com.torlaria.gymup.feature.training.domain.repository.WExerciseState
import com.torlaria.gymup.feature.training.domain.repository.WorkoutRepo
import com.torlaria.gymup.feature.training.domain.usecase.CalcAndSaveWExerciseStatisticUseCase
import com.torlaria.gymup.feature.training.domain.usecase.CalcAndSaveWorkoutStatisticUseCase
import com.torlaria.gymup.feature.training.domain.usecase.GetLandmarkWExerciseForWearUseCase
import com.torlaria.gymup.feature.training.domain.usecase.GetPrevOrNextWExerciseUseCase
import com.torlaria.gymup.feature.training.domain.usecase.GetWExerciseStateUseCase
import com.torlaria.gymup.feature.training.domain.usecase.SetWExerciseFinishedUseCase
import com.torlaria.gymup.feature.wear.domain.PushToWearResult
import com.torlaria.gymup.feature.wear.domain.WearService
import com.google.android.gms.tasks.Tasks
import com.google.android.gms.wearable.CapabilityClient
import com.google.android.gms.wearable.CapabilityInfo
import com.google.android.gms.wearable.MessageEvent
import com.google.android.gms.wearable.Wearable
import com.squareup.moshi.Moshi
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import timber.log.Timber

/**
 * The two public properties are plain vars with no locking. They are written on whichever thread
 * calls registerIncomingMessage or builds a response.
 */
class WearServiceImpl(
    private val context: Context,
    private val workoutRepo: WorkoutRepo,
    private val wExerciseRepo: WExerciseRepo,
    private val setRepo: SetRepo,
    private val activeWorkoutManager: ActiveWorkoutManager,
    private val localeManager: LocaleManager,
    private val appStatusProvider: AppStatusProvider,
    private val configProvider: ConfigProvider,
    private val analyticManager: AnalyticManager,
    private val moshi: Moshi,
    private val thExerciseRepo: ThExerciseRepo,
    private val prefProvider: PrefProvider,
    private val getPrevOrNextWExerciseUseCase: GetPrevOrNextWExerciseUseCase,
    private val getLandmarkWExerciseForWearUseCase: GetLandmarkWExerciseForWearUseCase,
    private val getWExerciseStateUseCase: GetWExerciseStateUseCase,
    private val calcAndSaveWorkoutStatisticUseCase: CalcAndSaveWorkoutStatisticUseCase,
    private val calcAndSaveWExerciseStatisticUseCase: CalcAndSaveWExerciseStatisticUseCase,
    private val setWExerciseFinishedUseCase: SetWExerciseFinishedUseCase
) : WearService {

    /**
     * Each adapter is built on first use and then reused for every later message of its kind.
     */
    private val wearWorkoutResponseJsonAdapter by lazy { WearWorkoutResponseJsonAdapter(moshi) }
    private val wearSetJsonAdapter by lazy { WearSetJsonAdapter(moshi) }
    private val searchWExerciseOptionsJsonAdapter by lazy { SearchWExerciseOptionsJsonAdapter(moshi) }
    private val wearAlarmJsonAdapter by lazy { WearAlarmJsonAdapter(moshi) }

    /**
     * Set to true by any incoming message, whatever its path, and never set back to false in this
     * class.
     */
    override var wearWasOnline: Boolean = false
    /**
     * Holds the workout id of the last response built here. It is written before the send finishes
     * and becomes null when the response carries no workout.
     */
    override var lastWearWorkoutId: Long? = null

    /**
     * Any message is logged and marks the watch as online before its path is checked.
     */
    override fun registerIncomingMessage(messageEvent: MessageEvent) {
        analyticManager.logEvent("wear_msgGot")
        wearWasOnline = true

        // The when has no else branch, so any other path gets no handler and no reply.
        when (messageEvent.path) {
            "/gymup_wear_workout_request" -> {
                analyticManager.logEvent("wear_msgGot_workoutRequest")

                // make sure the active workout is loaded before answering the watch
                if (activeWorkoutManager.activeWorkout == null) activeWorkoutManager.updateAllSync("request workout by watch (activeWorkout was null)")

                // This runs only after the refresh above, so the default exercise choice can see
                // the active workout.
                handleWearWorkoutRequest(messageEvent)
            }

            "/gymup_wear_add_set" -> {
                analyticManager.logEvent("wear_msgGot_addSet")
                // Saves the set, refreshes state, vibrates, then replies with a new snapshot.
                handleWearEnteredSet(messageEvent)
            }

            "/gymup_wear_finish_exercise" -> {
                analyticManager.logEvent("wear_msgGot_finishExercise")
                // The payload is the id of the exercise being finished.
                handleWearWExerciseFinish(messageEvent)
            }
        }
    }

    private fun handleWearWorkoutRequest(messageEvent: MessageEvent) {
        // An empty payload asks for the default choice that findAndSendWorkoutToWear makes, not
        // for a specific exercise.
        val wExercise = if (messageEvent.data.isNotEmpty())
            findDesiredWExerciseByOptions(messageEvent.data)
        else
            null
        findAndSendWorkoutToWear(wExercise)
    }

    /**
     * Returns null when the JSON decodes to null, when there is no currentWExerciseId, or when
     * that exercise no longer exists. In each case the caller falls back to the default exercise
     * choice.
     */
    private fun findDesiredWExerciseByOptions(data: ByteArray?): WExercise? {
        if (data == null) {
            return null
        }

        val jsonStr = String(data, charset = Charsets.UTF_8)
        val options =
            searchWExerciseOptionsJsonAdapter.fromJson(jsonStr) ?: return null

        val currentWExerciseId = options.currentWExerciseId
        if (currentWExerciseId != null) {
            val wExercise = wExerciseRepo.getWExercise(currentWExerciseId)
                ?: return null
            // A missing step is passed on as 0.
            return getPrevOrNextWExerciseUseCase(wExercise, options.step ?: 0)
        }
        return null
    }

    private fun handleWearWExerciseFinish(messageEvent: MessageEvent) {
        // The payload holds the id as decimal text, decoded with the platform default charset. For
        // example, the bytes of "42" give 42L.
        val wExerciseId = String(messageEvent.data).toLong()

        // If the id is unknown, the method returns with no reply to the watch.
        val wExercise = wExerciseRepo.getWExercise(wExerciseId) ?: return

        // an exercise inside a superset finishes its parent superset
        if (wExercise.isRoot()) {
            setWExerciseFinishedUseCase(wExercise, System.currentTimeMillis())
        } else {
            // Finishes the parent exercise that holds the superset. If the parent is missing,
            // nothing is marked finished, but the workout statistics, refresh and reply below
            // still run. Exercise statistics are recalculated only in this branch.
            val wExSpResult = wExerciseRepo.getWExercise(wExercise.parentId)
            if (wExSpResult != null) {
                setWExerciseFinishedUseCase(wExSpResult, System.currentTimeMillis())

                calcAndSaveWExerciseStatisticUseCase(wExSpResult)
            }
        }
        // The workout statistics and the manager refresh must come before the reply, so that the
        // default choice no longer sees the finished exercise as current.
        val workout = workoutRepo.getWorkout(wExercise.workoutId)!!
        calcAndSaveWorkoutStatisticUseCase(workout)
        activeWorkoutManager.updateAllSync("finish wExercise by watch")
        vibrate()
        // Passing null makes the receiver pick the active exercise, or else the first one not
        // finished.
        findAndSendWorkoutToWear(null)
    }

    /**
     * The caller names the exercise and the units here. findAndSendWorkoutToWear instead picks the
     * exercise and takes its units from the locale. This method suspends until sendMsg reports a
     * result.
     */
    override suspend fun pushWorkoutToWear(
        wExercise: WExercise,
        weightUnit: Int,
        distanceUnit: Int
    ): PushToWearResult {
        // prevOrNextExerciseAllowed is true when the user has full access, or when the remote
        // config allows it for everyone else.
        val wearWorkoutResponse = WearWorkoutResponse(
            formatVersion = 4,
            pro = appStatusProvider.isFullAccess(),
            prevOrNextExerciseAllowed = appStatusProvider.isFullAccess() || configProvider.config.prevOrNextExerciseOnWatchAllowed,
            wearWorkout = prepareWearWorkout(wExercise, weightUnit, distanceUnit)
        )
        // Recorded before sending, so it updates even if delivery later fails.
        lastWearWorkoutId = wearWorkoutResponse.wearWorkout?.workoutId
        val msg = wearWorkoutResponseJsonAdapter.toJson(wearWorkoutResponse)
        // The continuation is resumed from the IO coroutine. sendMsg makes exactly one listener
        // call on each of its branches, so it resumes once.
        return suspendCoroutine { cont ->
            sendMsg("/gymup_phone_workout_push", msg, object : SendMsgListener {
                override fun onSuccess() = cont.resume(PushToWearResult.Success)
                override fun onError(msg: String) = cont.resume(PushToWearResult.Error(msg))
            })
        }
    }

    /**
     * Sends just the two alarm flags as JSON on their own path. It suspends the same way as
     * pushWorkoutToWear.
     */
    override suspend fun pushAlarmToWear(playSound: Boolean, vibrate: Boolean): PushToWearResult {
        val wearAlarm = WearAlarm(playSound, vibrate)
        val msg = wearAlarmJsonAdapter.toJson(wearAlarm)

        // As in pushWorkoutToWear, the one listener call from sendMsg resumes the coroutine.
        return suspendCoroutine { cont ->
            sendMsg("/gymup_phone_alarm_push", msg, object : SendMsgListener {
                override fun onSuccess() = cont.resume(PushToWearResult.Success)
                override fun onError(msg: String) = cont.resume(PushToWearResult.Error(msg))
            })
        }
    }

    /**
     * Chooses the exercise in this order: the one passed in, possibly moved forward within its
     * superset, then the manager's active exercise, then the first root exercise not finished.
     * With no active workout, it sends a response whose wearWorkout is null.
     */
    override fun findAndSendWorkoutToWear(wExercise: WExercise?, checkAutoForward: Boolean) {
        val activeWorkout = activeWorkoutManager.activeWorkout

        var wearWorkout: WearWorkout? = null
        if (activeWorkout != null) {
            var desiredWExercise: WExercise? = wExercise
            // Auto-forward needs checkAutoForward, a given exercise, and that exercise sitting
            // inside a superset. The preference defaults to on. If the repo reports no next
            // exercise in the superset, the watch stays on the same exercise.
            if (checkAutoForward && desiredWExercise != null && desiredWExercise.isInsideSuperset()) {
                if (prefProvider.getBoolean("isAutoForwardSupersetOnWear", true)) {
                    desiredWExercise =
                        wExerciseRepo.getNextWExerciseInSuperset(desiredWExercise)
                            ?: desiredWExercise
                }
            }

            // An error is set only when no exercise can be chosen, and it is then sent in place of
            // exercise data.
            var wearWExerciseError: WearWExerciseError? = null
            if (desiredWExercise == null) {
                desiredWExercise = activeWorkoutManager.getActiveWExerciseSmart()
                if (desiredWExercise == null) {
                    val rootWExercises =
                        wExerciseRepo.getWorkoutRootExercises(activeWorkout.id)

                    // An empty workout gives ERROR_EMPTY_WORKOUT. If root exercises exist but none
                    // are left unfinished, the result is ERROR_ALL_FINISHED.
                    if (rootWExercises.isEmpty()) wearWExerciseError =
                        WearWExerciseError.ERROR_EMPTY_WORKOUT
                    else {
                        desiredWExercise = findFirstNotFinishedWExercise(rootWExercises)
                        if (desiredWExercise == null) wearWExerciseError =
                            WearWExerciseError.ERROR_ALL_FINISHED
                    }
                }
            }

            if (desiredWExercise != null) {
                // units follow the locale's measurement system
                val metricSytem = localeManager.metricSystem
                // Metric gives kilograms and kilometres; otherwise pounds and miles are used.
                val weightUnit =
                    if (metricSytem) UnitHelper.UNIT_WEIGHT_KG
                    else UnitHelper.UNIT_WEIGHT_LB
                val distanceUnit =
                    if (metricSytem) UnitHelper.UNIT_DISTANCE_KM
                    else UnitHelper.UNIT_DISTANCE_MI
                wearWorkout = prepareWearWorkout(desiredWExercise, weightUnit, distanceUnit)
            } else {
                // Only the workout id and the error are filled in; the time, event, alarm and
                // exercise fields stay null.
                wearWorkout =
                    WearWorkout(activeWorkout.id, null, null, null, null, wearWExerciseError)
            }
        }

        // Built the same way as in pushWorkoutToWear, so the watch gets the same format from both
        // paths.
        val wearWorkoutResponse = WearWorkoutResponse(
            formatVersion = 4,
            pro = appStatusProvider.isFullAccess(),
            prevOrNextExerciseAllowed = appStatusProvider.isFullAccess() || configProvider.config.prevOrNextExerciseOnWatchAllowed,
            wearWorkout = wearWorkout
        )
        lastWearWorkoutId = wearWorkoutResponse.wearWorkout?.workoutId

        val msg = wearWorkoutResponseJsonAdapter.toJson(wearWorkoutResponse)
        // Logs the whole JSON payload.
        Timber.i( "msg=$msg")
        // Nobody waits on this send. A failure is ignored, and a success only logs an analytics
        // event.
        sendMsg("/gymup_phone_workout_response", msg, object : SendMsgListener {
            override fun onSuccess() {
                analyticManager.logEvent("wear_workoutResponded")
            }

            override fun onError(msg: String) {
            }
        })
    }

    override fun closeWearApp() {
        // Sends an empty payload with no listener, so the outcome shows only in sendMsg's
        // analytics events.
        sendMsg("/gymup_phone_close", "", null)
    }

    /**
     * Goes through unfinished root exercises in list order. A root with no children is returned as
     * it is. A superset root gives its first child, and is skipped if the repo returns no
     * children. For example, roots [A finished, S unfinished with children B and C] give B.
     */
    private fun findFirstNotFinishedWExercise(wExercises: List<WExercise>): WExercise? {
        val notFinhishedWExs = wExercises.filter { it.finishDateTime == null }
        for (wEx in notFinhishedWExs) {
            if (!wEx.hasChild) return wEx
            else wExerciseRepo.getChildWExercises(wEx).firstOrNull()?.let { return it }
        }
        return null
    }

    private fun handleWearEnteredSet(messageEvent: MessageEvent) {
        // If the payload is bad or the exercise is unknown, this is null and nothing is saved. The
        // refresh, vibration and a default-choice reply still happen.
        val desiredWExercise = addEnteredSet(messageEvent)
        activeWorkoutManager.updateAllSync("add set by watch")
        vibrate()
        // Passing true allows the reply to move forward to the next exercise in a superset.
        findAndSendWorkoutToWear(desiredWExercise, true)
    }

    /**
     * Prepare data for wearWorkout
     */
    private fun prepareWearWorkout(
        currentWExercise: WExercise,
        wUnit: Int, dUnit: Int
    ): WearWorkout {
        // time and type of the latest event: added set, finished exercise or started workout
        var plannedAlarmTime_df: Long? = null
        // Stays null whenever plannedAlarmTime_df is null, because both are set together.
        var eventType: EventType? = null

        // The event time comes from the first source that is greater than 0: the active set's
        // finish time, then the last finished exercise's finish time, then the workout's start
        // time. For example, an active set finished at 1000 gives ADD_SET at 1000, and the later
        // sources are not checked.
        val editSetDt = activeWorkoutManager.activeSet?.finishDateTime ?: 0L
        if (editSetDt > 0) {
            plannedAlarmTime_df = editSetDt
            eventType = EventType.ADD_SET
        }

        if (plannedAlarmTime_df == null) {
            val lastExerciseFinishDt =
                activeWorkoutManager.lastFinishedExercise?.finishDateTime ?: 0L
            if (lastExerciseFinishDt > 0) {
                plannedAlarmTime_df = lastExerciseFinishDt
                eventType = EventType.FINISH_WEXERCISE
            }
        }

        if (plannedAlarmTime_df == null) {
            val startDt = activeWorkoutManager.activeWorkout?.startDateTime ?: 0L
            if (startDt > 0) {
                plannedAlarmTime_df = startDt
                eventType = EventType.START_WORKOUT
            }
        }

        // The manager's alarm time is sent only when one of the events above was found.
        val alarmTime = if (plannedAlarmTime_df != null) activeWorkoutManager.alarmTime else null

        val miniProgramText: String?
        val landmarkWExercise =
            getLandmarkWExerciseForWearUseCase(currentWExercise)
        // Planned states get a fixed resource message. Any other state gets "* - <landmark start
        // date> (<days description>)", and "-" is used when the landmark has no finish time or no
        // description is returned.
        if (landmarkWExercise != null) {
            val lmState = getWExerciseStateUseCase(landmarkWExercise)
            miniProgramText = if (lmState == WExerciseState.WEXERCISE_PLANNED
                || lmState == WExerciseState.WEXERCISE_PLANNED_AND_USED
                || lmState == WExerciseState.WEXERCISE_PLANNED_WITH_SETS
            )
                context.getString(R.string.exchange_landmark_msg)
            else {
                // The days description is measured from the current workout's start to the
                // landmark workout's finish.
                val currentWorkout = workoutRepo.getWorkout(currentWExercise.workoutId)!!
                val lmWorkout =
                    workoutRepo.getWorkout(landmarkWExercise.workoutId)!!
                val lmWorkoutStartDateDescription =
                    lmWorkout.startDateTime.toHumanDate3(context)
                val lmWorkoutFinishDateTime = lmWorkout.finishDateTime
                val lmWorkoutFinishDateDescription: String =
                    if (lmWorkoutFinishDateTime != null)
                        DateResUtils.getDaysAgoDescription(
                            context,
                            currentWorkout.startDateTime,
                            lmWorkoutFinishDateTime
                        )
                            ?: "-"
                    else "-"
                "* - $lmWorkoutStartDateDescription ($lmWorkoutFinishDateDescription)"
            }
        } else miniProgramText = null

        // The repo returns the current exercise's sets together with the landmark's sets, and
        // prepareWearSet tells them apart.
        val wearSets = mutableListOf<WearSet>()
        setRepo.getSetsForWear(currentWExercise.id, landmarkWExercise).forEach { set ->
            wearSets.add(
                prepareWearSet(
                    currentWExercise, set,
                    wUnit, dUnit
                )
            )
        }

        // thExerciseId can be null, or the lookup can fail; either way the watch gets a null name.
        val thExercise = thExerciseRepo.getThExercise(currentWExercise.thExerciseId)

        // isAsInstanceAllowed is true only for exercises inside a superset. The time unit (minutes)
        // matches the one used in prepareWearSet.
        val wearWExercise = WearWExercise(
            wExerciseId = currentWExercise.id,
            inSuperset = !currentWExercise.isRoot(),
            thExerciseName = thExercise?.bestName,
            strategy = currentWExercise.rule,
            weightMeasure = currentWExercise.isMeasureWeight,
            distanceMeasure = currentWExercise.isMeasureDistance,
            timeMeasure = currentWExercise.isMeasureTime,
            repsMeasure = currentWExercise.isMeasureReps,
            weightUnit = wUnit,
            distanceUnit = dUnit,
            timeUnit = UnitHelper.UNIT_TIME_MIN,
            stepSettings = prepareStepSettings(currentWExercise, wUnit, dUnit),
            landmark = miniProgramText,
            sets = wearSets
        )

        // The arguments in order are: workout id, event time, event type, alarm time, exercise
        // data, and no error.
        return WearWorkout(
            currentWExercise.workoutId,
            plannedAlarmTime_df,
            eventType,
            alarmTime,
            wearWExercise,
            null
        )
    }

    /**
     * Each step defaults to 1 when the exercise has no thExerciseId. Otherwise all four come from
     * thExerciseRepo.
     */
    private fun prepareStepSettings(
        wExercise: WExercise,
        weightUnit: Int,
        distanceUnit: Int
    ): StepSettings {
        var weight = 1f
        var distance = 1f
        var reps = 1f
        var time = 1f

        val thExerciseId = wExercise.thExerciseId
        if (thExerciseId != null) {
            // the step kind depends on the unit
            weight =
                thExerciseRepo.getStep(
                    thExerciseId,
                    if (weightUnit == UnitHelper.UNIT_WEIGHT_LB) MEASURE_WEIGHT_IMPERIAL else MEASURE_WEIGHT_METRIC,
                    weightUnit
                )
            // The same rule applies to distance: miles select imperial, anything else selects
            // metric.
            distance =
                thExerciseRepo.getStep(
                    thExerciseId,
                    if (distanceUnit == UnitHelper.UNIT_DISTANCE_MI) MEASURE_DISTANCE_IMPERIAL else MEASURE_DISTANCE_METRIC,
                    distanceUnit
                )
            // Reps and time steps are read with fixed measure values and no unit, because their
            // units do not depend on the locale.
            reps = thExerciseRepo.getStep(thExerciseId, 2, null)
            time = thExerciseRepo.getStep(thExerciseId, 4, null)
        }

        return StepSettings(weight, distance, reps, time)
    }

    /**
     * A null koef1 is sent as 0f, while a missing distance or time stays null. Time is always
     * given in minutes, to match the timeUnit sent with it.
     */
    private fun prepareWearSet(
        currentWExercise: WExercise, set: WSet,
        weightUnit: Int,
        distanceUnit: Int
    ): WearSet {
        // Sets not belonging to the current exercise come from the landmark and are marked
        // LANDMARK. koef2, like weight, is converted to the weightUnit sent alongside it. Effort ids
        // 1 to 5 map to the five levels, and any other value or null sends no effort.
        return WearSet(
            setId = set.id,
            wExerciseId = currentWExercise.id,
            type =
            if (set.wExerciseId == currentWExercise.id) SetType.CURRENT
            else SetType.LANDMARK,
            weight = set.getWeight(weightUnit),
            koef1 = set.getKoef1Smart() ?: 0f,
            koef2 = set.getKoef2InUnit(weightUnit),
            weightUnit = weightUnit,
            distance = set.getDistanceOrNull(distanceUnit),
            distanceUnit = distanceUnit,
            time = set.getTimeOrNull(UnitHelper.UNIT_TIME_MIN),
            timeUnit = UnitHelper.UNIT_TIME_MIN,
            reps = set.getRepsSmart(),
            effort = when (set.effort) {
                1 -> Effort.EFFORT_WARMING
                2 -> Effort.EFFORT_EASY
                3 -> Effort.EFFORT_NORMAL
                4 -> Effort.EFFORT_HARD
                5 -> Effort.EFFORT_LIMIT
                else -> null
            }
        )
    }

    /**
     * Returns null before saving anything when the JSON decodes to null, when the set has no
     * wExerciseId, or when that exercise does not exist.
     */
    private fun addEnteredSet(messageEvent: MessageEvent): WExercise? {
        val jsonStr = String(messageEvent.data, charset = Charsets.UTF_8)
        // Logs the raw JSON sent by the watch.
        Timber.i( "jsonStr=$jsonStr")
        val wearSet = wearSetJsonAdapter.fromJson(jsonStr) ?: return null
        val wExerciseId = wearSet.wExerciseId
            ?: return null

        val wExercise = wExerciseRepo.getWExercise(wExerciseId)
            ?: return null

        // The timestamp passed to the constructor comes from the phone's clock, not from the
        // watch.
        val set = WSet(
            Long.MIN_VALUE, wExerciseId, null, null, null, null, null, null, null,
            System.currentTimeMillis(), null, null
        )
        // Each value is converted from the unit the watch reported. koef2 uses the weight unit,
        // which matches how prepareWearSet sends it.
        set.setWeightInUnit(wearSet.weight, wearSet.weightUnit)
        set.setDistanceInUnit(wearSet.distance, wearSet.distanceUnit)
        set.setTimeInUnit(wearSet.time, wearSet.timeUnit)
        set.reps = wearSet.reps
        // Stores the effort's id, the reverse of the id-to-effort mapping in prepareWearSet.
        set.effort = wearSet.effort?.id
        set.koef1 = wearSet.koef1
        set.setKoef2Smart(wearSet.koef2, wearSet.weightUnit)

        // The set is saved and the exercise statistics recalculated before the caller refreshes
        // the active workout.
        setRepo.addSet(wExercise, set)
        calcAndSaveWExerciseStatisticUseCase(wExercise)
        analyticManager.logEvent("wear_setAdded")
        return wExercise
    }

    /**
     * Returns at once and does its work on a new IO coroutine, so the listener is called off the
     * caller's thread. The capability lookup and each send block that coroutine through
     * Tasks.await.
     */
    private fun sendMsg(path: String, msg: String, listener: SendMsgListener?) {
        analyticManager.logEvent("wear_sendMsg_called", path)
        CoroutineScope(Dispatchers.IO).launch {
            val capabilityClient = Wearable.getCapabilityClient(context)
            var capabilities: Map<String, CapabilityInfo>? = null
            try {
                // Any failure in the lookup leaves capabilities null, which is reported as no
                // devices found.
                capabilities = Tasks.await(
                    capabilityClient.getAllCapabilities(CapabilityClient.FILTER_REACHABLE)
                )
            } catch (e: Exception) {
                Timber.e( e)
            }
            if (capabilities == null) {
                analyticManager.logEvent("wear_sendMsg_noDevices", path)
                listener?.onError(context.getString(R.string.exchange_noDevicesFound_error))
                return@launch
            }

            // When no reachable node advertises this capability, the watch app is reported as
            // missing.
            val capInfo = capabilities["capability_gymup_wear"]
            if (capInfo == null) {
                analyticManager.logEvent("wear_sendMsg_noApp", path)
                listener?.onError(context.getString(R.string.exchange_noGymupFound_error))
                return@launch
            }

            // we get info about only connected nodes (REACHABLE), so just send to all of them
            var isSuccess = false
            // Sends to each node in turn, waiting for each one. The send counts as a success if at
            // least one node succeeds. For example, with two nodes where one fails, the result is
            // success. With no nodes at all, the result is the send error.
            capInfo.nodes.forEach { node ->
                val sendMessageTask = Wearable.getMessageClient(context)
                    .sendMessage(node.id, path, msg.toByteArray(charset = Charsets.UTF_8))
                try {
                    Tasks.await(sendMessageTask)
                } catch (e: Exception) {
                    Timber.e( e)
                }
                // Checked after the await whether or not it threw, so a failed task simply leaves
                // isSuccess unchanged.
                if (sendMessageTask.isSuccessful) {
                    isSuccess = true
                }
            }

            if (isSuccess) {
                analyticManager.logEvent("wear_sendMsg_success", path)
                listener?.onSuccess()
            } else {
                analyticManager.logEvent("wear_sendMsg_failed", path)
                listener?.onError(context.getString(R.string.exchange_sendError_error))
            }
        }
    }

    /**
     * Exactly one of these methods is called for each sendMsg call that reaches a result, and it
     * runs on the IO coroutine.
     */
    interface SendMsgListener {
        fun onSuccess()
        fun onError(msg: String)
    }

    /**
     * Vibrates for 100 ms using the deprecated single-argument call. If the system service is not
     * a Vibrator, nothing happens.
     */
    @Suppress("DEPRECATION")
    private fun vibrate() {
        (context.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator)?.vibrate(100)
    }
}

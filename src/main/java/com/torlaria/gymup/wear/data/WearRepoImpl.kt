/*
 * Connects the phone's workout data to a paired watch app through Wearable messages. Incoming
 * messages enter through registerIncomingMessage and are routed by path to add a set, finish an
 * exercise or answer a workout request. Each handler updates the repositories, refreshes the
 * active-workout cache, and replies with a new workout snapshot. Snapshots are built by
 * prepareWearWorkout from events, a landmark note, sets and step settings, turned into JSON with
 * Moshi adapters and sent by sendMsg. sendMsg finds reachable nodes on an IO coroutine and reports
 * back through SendMsgListener, which the suspend push methods turn into a PushToWearResult.
 */
package com.torlaria.gymup.wear.data

import android.content.Context
import android.os.Vibrator
import com.torlaria.app_wear.data.Effort
import com.torlaria.app_wear.data.EventType
import com.torlaria.app_wear.data.SearchWExerciseOptionsJsonAdapter
import com.torlaria.app_wear.data.SetType
import com.torlaria.app_wear.data.StepSettings
import com.torlaria.app_wear.data.WearAlarm
import com.torlaria.app_wear.data.WearAlarmJsonAdapter
import com.torlaria.app_wear.data.WearSet
import com.torlaria.app_wear.data.WearSetJsonAdapter
import com.torlaria.app_wear.data.WearWExercise
import com.torlaria.app_wear.data.WearWExerciseError
import com.torlaria.app_wear.data.WearWorkout
import com.torlaria.app_wear.data.WearWorkoutResponse
import com.torlaria.app_wear.data.WearWorkoutResponseJsonAdapter
import com.torlaria.app_wear.utils.toHumanDate3
import com.torlaria.gymup.R
import com.torlaria.gymup.analytic.domain.AnalyticRepo
import com.torlaria.gymup.common.domain.LocaleRepo
import com.torlaria.gymup.common.domain.ResRepo
import com.torlaria.gymup.common.utils.DateResUtils
import com.torlaria.gymup.config.domain.ConfigRepo
import com.torlaria.gymup.exercise.domain.isInsideSuperset
import com.torlaria.gymup.exercise.domain.isRoot
import com.torlaria.gymup.pref.domain.PrefRepo
import com.torlaria.gymup.purchase.domain.BillingAggregatorRepo
import com.torlaria.gymup.th_exercise.domain.ThExerciseRepo
import com.torlaria.gymup.th_exercise.domain.bestName
import com.torlaria.gymup.training.domain.entity.WExercise
import com.torlaria.gymup.training.domain.entity.WSet
import com.torlaria.gymup.training.domain.entity.getDistanceOrNull
import com.torlaria.gymup.training.domain.entity.getKoef2InUnit
import com.torlaria.gymup.training.domain.entity.getTimeOrNull
import com.torlaria.gymup.training.domain.entity.getWeight
import com.torlaria.gymup.training.domain.entity.koef1Smart
import com.torlaria.gymup.training.domain.entity.repsSmart
import com.torlaria.gymup.training.domain.entity.setDistanceInUnit
import com.torlaria.gymup.training.domain.entity.setKoef2Smart
import com.torlaria.gymup.training.domain.entity.setTimeInUnit
import com.torlaria.gymup.training.domain.entity.setWeightInUnit
import com.torlaria.gymup.training.domain.repository.ActiveWorkoutRepo
import com.torlaria.gymup.training.domain.repository.WExerciseState
import com.torlaria.gymup.training.domain.repository.WorkoutRepo
import com.torlaria.gymup.wear.domain.PushToWearResult
import com.torlaria.gymup.wear.domain.WearRepo
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.android.gms.wearable.CapabilityClient
import com.google.android.gms.wearable.CapabilityInfo
import com.google.android.gms.wearable.MessageEvent
import com.google.android.gms.wearable.Wearable
import com.squareup.moshi.Moshi
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Capability key looked up in the reachable-capabilities map; sendMsg only sends to nodes listed
 * under this key.
 */
private const val CAPABILITY_GYMUP = "capability_gymup_wear"

/**
 * Koin registers this as a single, so wearWasOnline and lastWearWorkoutId are shared by the
 * listener service and every other caller.
 */
class WearRepoImpl(
    private val context: Context,
    private val resRepo: ResRepo,
    private val workoutRepo: WorkoutRepo,
    private val activeWorkoutRepo: ActiveWorkoutRepo,
    private val localeRepo: LocaleRepo,
    private val billingAggregatorRepo: BillingAggregatorRepo,
    private val configRepo: ConfigRepo,
    private val analyticRepo: AnalyticRepo,
    private val moshi: Moshi,
    private val thExerciseRepo: ThExerciseRepo,
    private val prefRepo: PrefRepo,
): WearRepo {

    /**
     * For each sendMsg call, exactly one of these methods runs, once, on the IO coroutine that
     * sendMsg launches.
     */
    interface SendMsgListener {
        fun onSuccess()
        fun onError(msg: String)
    }

    /**
     * Lazy, so each adapter is only created the first time it is used.
     */
    private val wearWorkoutResponseJsonAdapter by lazy {
        WearWorkoutResponseJsonAdapter(moshi)
    }
    private val wearSetJsonAdapter by lazy {
        WearSetJsonAdapter(moshi)
    }
    private val searchWExerciseOptionsJsonAdapter by lazy {
        SearchWExerciseOptionsJsonAdapter(moshi)
    }
    private val wearAlarmJsonAdapter by lazy {
        WearAlarmJsonAdapter(moshi)
    }

    /**
     * Set to true by any incoming message and never reset in this class.
     */
    override var wearWasOnline = false
    /**
     * Workout id of the last snapshot sent from here; null when the snapshot had no workout.
     */
    override var lastWearWorkoutId: Long? = null

    /**
     * Logs the event and marks the watch as online before routing. A path that matches no branch
     * is counted but otherwise ignored.
     */
    override fun registerIncomingMessage(messageEvent: MessageEvent) {
        analyticRepo.logEvent("wear_msgGot")
        wearWasOnline = true
        when (messageEvent.path) {
            "/gymup_wear_add_set" -> {  // add set (from wear)
                analyticRepo.logEvent("wear_msgGot_addSet")
                handleWearEnteredSet(messageEvent)
            }
            "/gymup_wear_finish_exercise" -> {  // finish exercise (from wear)
                analyticRepo.logEvent("wear_msgGot_finishExercise")
                handleWearWExerciseFinish(messageEvent)
            }
            "/gymup_wear_workout_request" -> {  // open workout (from wear)
                analyticRepo.logEvent("wear_msgGot_workoutRequest")
                // Refreshes the cache before answering so that handleWearWorkoutRequest does not
                // read a stale null active workout.
                if (activeWorkoutRepo.getActiveWorkout() == null) {  // correct if null
                    activeWorkoutRepo.updateAllSync("request workout by watch (activeWorkout was null)")
                }
                handleWearWorkoutRequest(messageEvent)
            }
        }
    }

    /**
     * A non-empty payload holds search options. If they fail to resolve, wExercise is null and
     * findAndSendWorkoutToWear falls back to the active or first unfinished exercise, just as with
     * an empty payload.
     */
    private fun handleWearWorkoutRequest(messageEvent: MessageEvent) {
        if (messageEvent.data.isNotEmpty()) {
            val wExercise = findDesiredWExerciseByOptions(messageEvent.data)
            findAndSendWorkoutToWear(wExercise)
        } else {
            findAndSendWorkoutToWear()
        }
    }

    // returns wExercise shifted by the options step from the current wExercise
    private fun findDesiredWExerciseByOptions(data: ByteArray?): WExercise? {
        // Null data, unparsable JSON, a missing current id or an unknown exercise all return null,
        // which makes the caller use its fallback.
        if (data == null) return null

        val jsonStr = String(data)
        val searchWExerciseOptions = searchWExerciseOptionsJsonAdapter.fromJson(jsonStr) ?: return null

        val baseWExerciseId = searchWExerciseOptions.currentWExerciseId ?: return null
        val baseWExercise = workoutRepo.getWExercise(baseWExerciseId) ?: return null

        // A missing step becomes 0 and is passed to getPrevOrNextWExercise unchanged.
        val step = searchWExerciseOptions.step ?: 0
        val foundWExercise = workoutRepo.getPrevOrNextWExercise(baseWExercise, step)
        return foundWExercise
    }

    private fun handleWearWExerciseFinish(messageEvent: MessageEvent) {
        // The payload is the exercise id as a decimal string, for example "42" becomes 42L. A
        // non-numeric payload makes toLong throw NumberFormatException.
        val jsonStr = String(messageEvent.data)
        val wExerciseId = jsonStr.toLong()
        val wExercise = workoutRepo.getWExercise(wExerciseId) ?: return
        // A root exercise is marked finished itself. A child inside a superset instead finishes
        // its parent.
        if (wExercise.isRoot)
            workoutRepo.setWExerciseFinished(wExercise, System.currentTimeMillis())
        else {   // sub exercise in superset
            // Child case: the parent superset is finished and its statistics are recalculated. A
            // missing parent skips both steps.
            val superset = workoutRepo.getWExercise(wExercise.parentId)
            if (superset != null) {
                workoutRepo.setWExerciseFinished(superset, System.currentTimeMillis())
                workoutRepo.calcAndSaveWExerciseStatistic(superset)
            }
        }

        // Workout statistics are recalculated after the finish mark so that they include it.
        val workout = workoutRepo.getWorkout(wExercise.workoutId)!!
        workoutRepo.calcAndSaveWorkoutStatistic(workout)
        // The cache refresh must come before findAndSendWorkoutToWear, which reads the active
        // workout and active exercise from activeWorkoutRepo. That call has no exercise, so the
        // reply goes to the active or first unfinished exercise.
        activeWorkoutRepo.updateAllSync("finish wExercise by watch")

        vibrate()

        findAndSendWorkoutToWear()
    }

    /**
     * Unlike findAndSendWorkoutToWear, the caller supplies the exercise and the units, and the
     * message uses the push path. The call suspends until sendMsg reports, and the report becomes
     * Success or Error.
     */
    override suspend fun pushWorkoutToWear(wExercise: WExercise, weightUnit: Int, distanceUnit: Int): PushToWearResult {
        val response = WearWorkoutResponse(
            version = 4,
            isUserPaid = billingAggregatorRepo.isFullAccess,
            availableChangingExercises = billingAggregatorRepo.isFullAccess || configRepo.prevOrNextExerciseOnWatchAllowed,
            wearWorkout = prepareWearWorkout(wExercise, weightUnit, distanceUnit)
        )

        // Recorded before sending, so the value changes even when delivery fails.
        lastWearWorkoutId = response.wearWorkout?.workoutId

        val responseJsonStr = wearWorkoutResponseJsonAdapter.toJson(response)
        // Resumes exactly once because sendMsg calls exactly one listener method. The resume
        // happens on the IO coroutine.
        return suspendCoroutine { continuation ->
            sendMsg(
                path = "/gymup_phone_workout_push",
                message = responseJsonStr,
                sendMsgListener = object : SendMsgListener {
                    override fun onSuccess() {
                        continuation.resume(PushToWearResult.Success)
                    }

                    override fun onError(msg: String) {
                        continuation.resume(PushToWearResult.Error(msg))
                    }
                }
            )
        }
    }

    override suspend fun pushAlarmToWear(playSound: Boolean, vibrate: Boolean): PushToWearResult {
        // Follows the same suspend-and-map pattern as pushWorkoutToWear, but the payload only
        // carries the two alarm flags.
        val alarm = WearAlarm(playSound = playSound, vibrate = vibrate)
        val alarmJsonStr = wearAlarmJsonAdapter.toJson(alarm)
        return suspendCoroutine { continuation ->
            sendMsg(
                path = "/gymup_phone_alarm_push",
                message = alarmJsonStr,
                sendMsgListener = object : SendMsgListener {
                    override fun onSuccess() {
                        continuation.resume(PushToWearResult.Success)
                    }

                    override fun onError(msg: String) {
                        continuation.resume(PushToWearResult.Error(msg))
                    }
                }
            )
        }
    }

    /**
     * Step 1. Find desired wExercise - may differ from the passed wExercise
     * if it is inside superset and forward to next is enabled.
     *
     * Step 2. If wExercise not found - take the active wExercise or
     * the first not-finished exercise in the workout.
     */
    override fun findAndSendWorkoutToWear(wExercise: WExercise?, checkAutoForward: Boolean) {
        // With no active workout the snapshot is null whatever was passed in. Otherwise the
        // exercise is chosen in this order: optional superset auto-forward, then the passed
        // exercise, the active exercise, and the first unfinished root exercise.
        var wExerciseForSend = wExercise

        val activeWorkout = activeWorkoutRepo.getActiveWorkout()
        val wearWorkout = if (activeWorkout != null) {
            // Auto-forward only happens when the caller asks for it (after a set was entered on
            // the watch) and the preference, which defaults to true, is on. If the superset has no
            // next exercise, the original one is kept.
            if (checkAutoForward && wExerciseForSend != null && wExerciseForSend.isInsideSuperset) {
                val isAutoForward = prefRepo.getBoolean("isAutoForwardSupersetOnWear", true)
                if (isAutoForward) {
                    val nextWExerciseInSuperset = workoutRepo.getNextWExerciseInSuperset(wExerciseForSend)
                    nextWExerciseInSuperset?.let { wExerciseForSend = it }
                }
            }

            // Stays null unless no exercise can be found: an empty workout gives
            // ERROR_EMPTY_WORKOUT, and a workout where every exercise is finished gives
            // ERROR_ALL_FINISHED.
            var wearWExerciseError: WearWExerciseError? = null
            if (wExerciseForSend == null) {
                wExerciseForSend = activeWorkoutRepo.getActiveWExerciseSmart()

                if (wExerciseForSend == null) {  // find first not-finish wExercise in workout
                    val wExercises = workoutRepo.getWorkoutRootExercises(activeWorkout.id)

                    if (wExercises.isEmpty()) {
                        wearWExerciseError = WearWExerciseError.ERROR_EMPTY_WORKOUT
                    } else {
                        wExerciseForSend = findFirstNotFinishedWExercise(wExercises)

                        if (wExerciseForSend == null)  // nothing to send (all finished)
                            wearWExerciseError = WearWExerciseError.ERROR_ALL_FINISHED
                    }
                }
            }
            // Units come from the locale: metric gives weight 1 and distance 13, otherwise 3 and
            // 15. prepareStepSettings tests for exactly 3 and 15.
            if (wExerciseForSend != null) {
                val isMetricSystem = localeRepo.metricSystem
                prepareWearWorkout(
                    wExercise = wExerciseForSend,
                    weightUnit = if (isMetricSystem) 1 else 3,
                    distanceUnit = if (isMetricSystem) 13 else 15
                )
            } else {
                // When no exercise was found, a snapshot with only the workout id and the error
                // code is sent.
                WearWorkout(activeWorkout.id, null, null, null, null, null).apply {
                    this.wearWExerciseError = wearWExerciseError
                }
            }
        } else null

        // Uses the same envelope as pushWorkoutToWear. When no workout is active, wearWorkout is
        // sent as null.
        val response = WearWorkoutResponse(
            version = 4,
            isUserPaid = billingAggregatorRepo.isFullAccess,
            availableChangingExercises = billingAggregatorRepo.isFullAccess || configRepo.prevOrNextExerciseOnWatchAllowed,
            wearWorkout = wearWorkout
        )

        lastWearWorkoutId = response.wearWorkout?.workoutId

        val responseJsonStr = wearWorkoutResponseJsonAdapter.toJson(response)
        Timber.i("msg=$responseJsonStr")
        // Sent on the response path. Success is only logged to analytics, and failures are
        // dropped.
        sendMsg(
            path = "/gymup_phone_workout_response",
            message = responseJsonStr,
            sendMsgListener = object : SendMsgListener {
                override fun onSuccess() {
                    analyticRepo.logEvent("wear_workoutResponded")
                }

                override fun onError(msg: String) {
                    // errors are ignored here
                }
            }
        )
    }

    /**
     * Closes the gymup app running on Wear.
     */
    override fun closeWearApp() {
        // The payload is empty and there is no listener, so the outcome only shows up in the
        // analytics events that sendMsg logs.
        sendMsg("/gymup_phone_close", "", null)
    }

    private fun findFirstNotFinishedWExercise(wExercises : List<WExercise>): WExercise? {
        // Checks unfinished root exercises in list order. A superset returns its first child
        // whatever that child's finish state, a superset with no children is skipped, and a plain
        // exercise is returned as is.
        for (wExercise in wExercises.filter { it.finishDateTime == null }) {
            if (wExercise.hasChild) {
                val foundInSuperset = workoutRepo.getChildWExercises(wExercise).firstOrNull()
                if (foundInSuperset != null) {
                    return foundInSuperset
                }
            } else {
                return wExercise
            }
        }
        return null
    }

    private fun handleWearEnteredSet(messageEvent: MessageEvent) {
        // If addEnteredSet returns null, no set was added, and the reply falls back to the active
        // exercise with no auto-forward. The cache is refreshed before the reply so that the reply
        // reads the new set.
        val wExercise = addEnteredSet(messageEvent)
        activeWorkoutRepo.updateAllSync("add set by watch")
        vibrate()
        findAndSendWorkoutToWear(wExercise, true)
    }

    private fun prepareWearWorkout(
        wExercise: WExercise,
        weightUnit: Int,
        distanceUnit: Int
    ): WearWorkout {
        // Starts with only the workout id; the event, alarm and exercise fields are filled in
        // below.
        val wearWorkout = WearWorkout(wExercise.workoutId, null, null, null, null, null)

        // events
        val activeSetFinishDateTime = activeWorkoutRepo.getActiveSet()?.finishDateTime ?: 0
        // The last event is chosen by priority: the active set's finish time, otherwise the last
        // finished exercise, otherwise the workout start. A time of 0 or null counts as missing.
        // Example: a set finished at 1000 gives ADD_SET at 1000 even if an exercise finished
        // later.
        if (activeSetFinishDateTime > 0) {
            wearWorkout.lastEventTime = activeSetFinishDateTime
            wearWorkout.lastEventType = EventType.ADD_SET
        }
        if (wearWorkout.lastEventTime == null) {
            val lastFinishedExercise = activeWorkoutRepo.getLastFinishedExercise()

            val lastFinishDateTime = lastFinishedExercise?.finishDateTime ?: 0
            if (lastFinishDateTime > 0) {
                wearWorkout.lastEventTime = lastFinishDateTime
                wearWorkout.lastEventType = EventType.FINISH_WEXERCISE
            }
        }
        if (wearWorkout.lastEventTime == null) {
            val startDateTime = activeWorkoutRepo.getActiveWorkout()?.startDateTime ?: 0
            if (startDateTime > 0) {
                wearWorkout.lastEventTime = startDateTime
                wearWorkout.lastEventType = EventType.START_WORKOUT
            }
        }

        // The alarm time is only attached when some event time was found.
        if (wearWorkout.lastEventTime != null) {
            wearWorkout.alarmTime = activeWorkoutRepo.getAlarmTime()
        }

        // With no landmark the note is null. For a landmark in a planned state the note is a fixed
        // resource string; otherwise it shows the landmark workout's date and a days description.
        val landmarkWExercise = workoutRepo.getLandmarkWExerciseForWear(wExercise)
        val note = if (landmarkWExercise != null) {
            val wExerciseState = workoutRepo.getWExerciseState(landmarkWExercise)
            if (wExerciseState == WExerciseState.WEXERCISE_PLANNED ||
                wExerciseState == WExerciseState.WEXERCISE_PLANNED_AND_USED ||
                wExerciseState == WExerciseState.WEXERCISE_PLANNED_WITH_SETS) {
                resRepo.res.getString(R.string.exchange_landmark_msg)
            } else {
                val workout = workoutRepo.getWorkout(wExercise.workoutId)!!
                val landmarkWorkout = workoutRepo.getWorkout(landmarkWExercise.workoutId)!!

                val startHuman = landmarkWorkout.startDateTime.toHumanDate3(context)
                val finishDateTime = landmarkWorkout.finishDateTime
                // The description is measured from the current workout's start to the landmark's
                // finish. It is "-" when the landmark is unfinished or the helper returns null.
                val daysDescription =
                    if (finishDateTime == null) "-"
                    else DateResUtils.getDaysAgoDescription(context, workout.startDateTime, finishDateTime) ?: "-"
                "* - $startHuman ($daysDescription)"
            }
        } else null

        // params
        val wearWSets = arrayListOf<WearSet>()

        // The repo returns sets for both the current exercise and the landmark; prepareWearSet
        // tags each one as CURRENT or LANDMARK.
        val wSets = workoutRepo.getSetsForWear(wExercise.id, landmarkWExercise)

        for (wSet in wSets) {
            wearWSets.add(prepareWearSet(wExercise, wSet, weightUnit, distanceUnit))
        }

        // The name is null when no exercise template is found.
        val thExercise = thExerciseRepo.getThExercise(wExercise.thExerciseId)
        // timeUnit is fixed at 53 here and in prepareWearSet, so the time values and the unit sent
        // with them match.
        val exercise = WearWExercise(
            wExerciseId = wExercise.id,
            isInsideSuperset = !wExercise.isRoot,
            exerciseName = thExercise?.bestName,
            rule = wExercise.rule,
            isMeasureWeight = wExercise.isMeasureWeight,
            isMeasureDistance = wExercise.isMeasureDistance,
            isMeasureTime = wExercise.isMeasureTime,
            isMeasureReps = wExercise.isMeasureReps,
            weightUnit = weightUnit,
            distanceUnit = distanceUnit,
            timeUnit = 53,
            stepSettings = prepareStepSettings(wExercise, weightUnit, distanceUnit),
            note = note,
            wearSets = wearWSets,
        )
        wearWorkout.wearWExercise = exercise

        return wearWorkout
    }

    private fun prepareStepSettings(wExercise: WExercise, weightUnit: Int, distanceUnit: Int): StepSettings {
        // Every step defaults to 1 and is kept when the exercise has no thExerciseId.
        val stepSettings = StepSettings(1f, 1f, 1f, 1f)
        val thExerciseId = wExercise.thExerciseId ?: return stepSettings

        // The param code follows the unit: weight uses 5 for unit 3 and 1 otherwise, and distance
        // uses 6 for unit 15 and 3 otherwise. Example: metric units (1, 13) give params 1 and 3.
        // Time and reps use fixed codes and no unit.
        val weightParam = if (weightUnit == 3) 5 else 1
        stepSettings.weightStep = thExerciseRepo.getStep(thExerciseId, weightParam, weightUnit)
        val distanceParam = if (distanceUnit == 15) 6 else 3
        stepSettings.distanceStep = thExerciseRepo.getStep(thExerciseId, distanceParam, distanceUnit)
        stepSettings.timeStep = thExerciseRepo.getStep(thExerciseId, 2, null)
        stepSettings.repsStep = thExerciseRepo.getStep(thExerciseId, 4, null)

        return stepSettings
    }

    private fun prepareWearSet(wExercise: WExercise, wSet: WSet, weightUnit: Int, distanceUnit: Int): WearSet {
        var effort: Effort? = null
        // Effort codes 1 to 5 map to the enum; any other value, including null, leaves effort
        // null.
        when (wSet.effort) {
            1 -> effort = Effort.EFFORT_WARMING
            2 -> effort = Effort.EFFORT_EASY
            3 -> effort = Effort.EFFORT_NORMAL
            4 -> effort = Effort.EFFORT_HARD
            5 -> effort = Effort.EFFORT_LIMIT
        }

        // A set owned by another exercise (the landmark's) is LANDMARK, yet its wExerciseId below
        // is still the current exercise's id.
        val setType = if (wSet.wExerciseId == wExercise.id) SetType.CURRENT else SetType.LANDMARK
        return WearSet(
            id = wSet.id,
            wExerciseId = wExercise.id,
            type = setType,
            weight = wSet.getWeight(weightUnit),
            koef1 = wSet.koef1Smart ?: 0f,
            koef2 = wSet.getKoef2InUnit(weightUnit),
            weightUnit = weightUnit,
            distance = wSet.getDistanceOrNull(distanceUnit),
            distanceUnit = distanceUnit,
            time = wSet.getTimeOrNull(53),
            timeUnit = 53,
            reps = wSet.repsSmart,
            effort = effort,
        )
    }

    /**
     * Adds set from data (from wear).
     * @return affected exercise or `null` if something went wrong
     */
    private fun addEnteredSet(messageEvent: MessageEvent): WExercise? {
        // Unparsable JSON, a missing exercise id or an unknown exercise returns null before
        // anything is stored.
        val jsonStr = String(messageEvent.data)
        Timber.i("jsonStr=$jsonStr")
        val receivedWear = wearSetJsonAdapter.fromJson(jsonStr) ?: return null

        val wExerciseId = receivedWear.wExerciseId ?: return null
        val wExercise = workoutRepo.getWExercise(wExerciseId) ?: return null
        // The finish time is set to now. The other values are filled in from the watch payload
        // below.
        val wSet = WSet(
            Long.MIN_VALUE, wExerciseId, null, null, null, null, null, null, null,
            System.currentTimeMillis(), null, null,
        )
        // Each value is converted from the unit the watch reported. koef2 is converted with the
        // weight unit.
        wSet.setWeightInUnit(receivedWear.weight, receivedWear.weightUnit)
        wSet.setDistanceInUnit(receivedWear.distance, receivedWear.distanceUnit)
        wSet.setTimeInUnit(receivedWear.time, receivedWear.timeUnit)

        wSet.reps = receivedWear.reps
        wSet.effort = receivedWear.effort?.id
        wSet.koef1 = receivedWear.koef1
        wSet.setKoef2Smart(receivedWear.koef2, receivedWear.weightUnit)

        // Exercise statistics are recalculated after the insert so that they include the new set.
        workoutRepo.addSet(wExercise, wSet)
        workoutRepo.calcAndSaveWExerciseStatistic(wExercise)
        analyticRepo.logEvent("wear_setAdded")

        return wExercise
    }
    
    private fun sendMsg(path: String, message: String, sendMsgListener: SendMsgListener?) {
        // Returns at once; the work runs on a new coroutine on the IO dispatcher, and the listener
        // is called from there.
        analyticRepo.logEvent("wear_sendMsg_called", path)

        CoroutineScope(Dispatchers.IO).launch {
            // Asks for capabilities on reachable nodes only. An exception while waiting is logged
            // and treated as having found no devices.
            val nodeListTask: Task<MutableMap<String, CapabilityInfo>> =
                Wearable.getCapabilityClient(context)
                    .getAllCapabilities(CapabilityClient.FILTER_REACHABLE)
            // Block on a task and get the result synchronously (because this is on a background
            // thread).
            val nodes = try {
                Tasks.await(nodeListTask)
            } catch (exception: Exception) {
                Timber.e(exception)
                null
            }

            if (nodes == null) {
                analyticRepo.logEvent("wear_sendMsg_noDevices", path)
                sendMsgListener?.onError(resRepo.res.getString(R.string.exchange_noDevicesFound_error))
                return@launch
            }
            // Devices are reachable but none advertises the gymup capability, which is reported as
            // a separate error.
            val wearCapGymup = nodes[CAPABILITY_GYMUP]
            if (wearCapGymup == null) {
                analyticRepo.logEvent("wear_sendMsg_noApp", path)
                sendMsgListener?.onError(resRepo.res.getString(R.string.exchange_noGymupFound_error))
                return@launch
            }
            var isSuccess = false
            // Sends to each node in turn. Per-node exceptions are logged and skipped, and the
            // whole send succeeds if at least one node accepted the message. Example: with two
            // nodes where one fails, the result is success.
            for (node in wearCapGymup.nodes) {
                val sendMessageTask: Task<*> =
                    Wearable.getMessageClient(context)
                        .sendMessage(node.id, path, message.toByteArray())

                try {
                    // Block on a task and get the result synchronously (because this is on a
                    // background thread).
                    Tasks.await(sendMessageTask)
                } catch (exception: Exception) {
                    Timber.e(exception)
                }
                if (sendMessageTask.isSuccessful) isSuccess = true
            }
            if (isSuccess) {
                analyticRepo.logEvent("wear_sendMsg_success", path)
                sendMsgListener?.onSuccess()
            } else {
                analyticRepo.logEvent("wear_sendMsg_failed", path)
                sendMsgListener?.onError(resRepo.res.getString(R.string.exchange_sendError_error))
            }
        }
    }

    private fun vibrate() {
        // Vibrates the device running this code for 100 ms; nothing happens if the service is not
        // a Vibrator.
        val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator
        vibrator?.vibrate(100)
    }
}

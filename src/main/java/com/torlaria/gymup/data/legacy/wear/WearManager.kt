/*
 * Connects the phone app with a paired watch through the Wearable message API. Incoming messages
 * are routed by path to handlers that record a set or finish an exercise. Every path then picks an
 * exercise from the active workout, converts it and its sets into watch data classes, and sends
 * them back as JSON. Outgoing sends run on a new thread that looks up reachable nodes with the
 * app's capability and reports through an optional SendMsgListener. Apart from the application
 * reference, the object keeps no state, so each reply reflects whatever ActiveWorkoutManager and
 * the stored exercises hold at that moment.
 */
package com.torlaria.gymup.data.legacy.wear

import android.content.Context
import android.os.Vibrator
import com.torlaria.app_wear.data.WearSetAdapter
import com.torlaria.app_wear.data.Effort as WearEffort
import com.torlaria.app_wear.data.WearWorkoutAdapter
import com.torlaria.gymup.common.domain.Effort
import com.torlaria.gymup.common.domain.SetType
import com.torlaria.gymup.common.domain.StepSettings
import com.torlaria.gymup.common.domain.WearSet
import com.torlaria.gymup.common.domain.WearWExercise
import com.torlaria.gymup.common.domain.WearWExerciseError
import com.torlaria.gymup.common.domain.WearWorkout
import com.torlaria.app_wear.common.UnitHelper
import com.torlaria.gymup.common.GymupApp
import com.torlaria.gymup.R
import com.torlaria.gymup.common.utils.DateUtils
import com.torlaria.gymup.data.legacy.FbManager
import com.torlaria.gymup.data.legacy.LocaleManager
import com.torlaria.gymup.data.legacy.notebooks.training.Set
import com.torlaria.gymup.data.legacy.notebooks.training.WExercise
import com.torlaria.gymup.presentation.notebooks.training.ActiveWorkoutManager
import com.google.android.gms.tasks.Tasks
import com.google.android.gms.wearable.CapabilityClient
import com.google.android.gms.wearable.MessageEvent
import com.google.android.gms.wearable.Wearable
import timber.log.Timber

object WearManager {
    interface MessageListener {
        fun onMessageReceived(messageEvent: MessageEvent)
    }

    /**
     * Called from sendMsg's background thread, not the main thread. For each send that reaches the
     * end of its thread, exactly one of the two methods is called.
     */
    interface SendMsgListener {
        fun onSuccess()
        fun onError(msg: String)
    }

    /**
     * Taken once, when the object is first used, and reused for strings, the vibrator and the
     * Wearable clients.
     */
    private val mApp = GymupApp.get()

    /**
     * Key looked up in the map of reachable capabilities, so only nodes that advertise it receive
     * messages.
     */
    private const val CAPABILITY_GYMUP = "capability_gymup_wear"

    /** handles incoming messages */
    fun registerIncomingMessage(messageEvent: MessageEvent) {
        FbManager.logEvent("wear_msgGot")
        // Any other path is ignored once the generic event has been logged.
        when (messageEvent.path) {
            // workout request
            "/gymup_wear_workout_request" -> {
                FbManager.logEvent("wear_msgGot_workoutRequest")
                findAndSendWearWorkout()
            }
            "/gymup_wear_add_set" -> {
                FbManager.logEvent("wear_msgGot_addSet")
                handleWearEnteredSet(messageEvent)
            }
            "/gymup_wear_finish_exercise" -> {
                FbManager.logEvent("wear_msgGot_finishExercise")
                handleWearWorkoutFinish(messageEvent)
            }
        }
    }

    /** sets passed wExercise as finished + find other workout */
    private fun handleWearWorkoutFinish(messageEvent: MessageEvent) {
        val bytes = messageEvent.data
        // The payload is the exercise id as decimal text, and a non-numeric payload makes toLong
        // throw here.
        val wExerciseId = String(bytes).toLong()
        val wExercise = WExercise(wExerciseId)

        // For a child inside a superset, the parent is stamped instead, so the whole superset
        // counts as finished. The owner's statistics are then recalculated with the new finish
        // time.
        if (wExercise.isRoot) {
            wExercise.setFinished(System.currentTimeMillis())
        } else {
            wExercise.parentWExercise.setFinished(System.currentTimeMillis())
        }
        wExercise.getOwner().calcAndSaveStatistic()

        // Runs before findAndSendWearWorkout, which reads ActiveWorkoutManager to choose what the
        // watch sees next.
        ActiveWorkoutManager.updateAllSync()

        vibrate()
        findAndSendWearWorkout() // send next exercise
    }

    /**
     * Send to Wear message with json {@link WearWorkout} wExercise
     */
    fun pushWorkoutToWear(wExercise: WExercise, weightUnit: Int,
                          distanceUnit: Int, sendMsgListener: SendMsgListener?) {
        val wearWorkout = prepareWearWorkout(wExercise, weightUnit, distanceUnit)
        // Uses the caller's unit codes and the push path, while replies to the watch's own
        // requests use the response path and locale-based units.
        sendMsg("/gymup_phone_workout_push", WearWorkoutAdapter.toJsonStr(wearWorkout), sendMsgListener)
    }

    /**
     * Try to find suitably WExercise and send message
     * @param wExercise to use
     */
    private fun findAndSendWearWorkout(wExercise: WExercise? = null) {
        // The exercise is chosen in this order: the passed one, then activeWExerciseSmart, then
        // the first unfinished one among the active workout's root exercises.
        var wearWExerciseError: WearWExerciseError? = null // if wExercise not found
        var resultWExercise = wExercise

        val activeWorkout = ActiveWorkoutManager.activeWorkout
        if (resultWExercise == null) {
            resultWExercise = ActiveWorkoutManager.activeWExerciseSmart
            if (resultWExercise == null) { // no active wExercise
                // No active workout: the watch data know no error for it, so the workout id stays
                // -1 and neither an exercise nor an error is sent.
                if (activeWorkout != null) { //  workout active
                    if (activeWorkout.getRootExercises().size == 0) { // empty workout
                        wearWExerciseError = WearWExerciseError.ERROR_EMPTY_WORKOUT
                    } else { // workout with exercises
                        // try to find first not finished
                        resultWExercise = findFirstNotFinishedWExercise(activeWorkout.rootExercises)
                        if (resultWExercise == null) {
                            wearWExerciseError = WearWExerciseError.ERROR_ALL_FINISHED
                        }
                    }
                }
            }
        }

        val wearWorkout: WearWorkout
        if (resultWExercise != null) {
            // The first pair of codes is used unless the locale is not metric. The same codes then
            // decide the step arguments in prepareStepSettings.
            var weightUnit = 1
            var distanceUnit = 13
            val isMetricSystem = LocaleManager.getInstance().isMetricSystem()
            if (!isMetricSystem) {
                weightUnit = 3
                distanceUnit = 15
            }
            wearWorkout = prepareWearWorkout(resultWExercise!!, weightUnit, distanceUnit)
        } else {
            // With no exercise, only the workout id and the error are filled in.
            wearWorkout = WearWorkout(activeWorkout?._id ?: -1, null, null, null, null, wearWExerciseError)
        }
        val jsonStr = WearWorkoutAdapter.toJsonStr(wearWorkout)
        Timber.i("msg=$jsonStr")
        // The listener only logs success, and send errors are dropped.
        sendMsg("/gymup_phone_workout_response", jsonStr, object: SendMsgListener {
            override fun onSuccess() {
                FbManager.logEvent("wear_workoutResponded")
            }

            override fun onError(msg: String) {
            }
        })
    }

    /** Finds first not finished WExercise (or first child of a not finished one) */
    private fun findFirstNotFinishedWExercise(wExercises: List<WExercise>): WExercise? {
        // A finishDateTime of zero or less counts as not finished. Example: roots [A finished, B
        // unfinished with children C, D] returns C. An unfinished parent whose child list is empty
        // is passed over for the next root.
        wExercises.filter { it.finishDateTime <= 0 }.forEach { wExercise ->
            if (wExercise.hasChild) {
                wExercise.childWExercises.firstOrNull()?.let { return it }
            } else {
                return wExercise
            }
        }
        return null
    }

    /**
     * Add set to exercise and send to wear workout with changed exercise
     */
    private fun handleWearEnteredSet(messageEvent: MessageEvent) {
        // Stays null if parsing or saving throws. The reply then falls back to the active-exercise
        // search, and the phone still vibrates.
        var wExercise: WExercise? = null
        try {
            wExercise = addEnteredSet(messageEvent)
        } catch (e: Exception) {
            Timber.e(e)
        }
        vibrate()
        findAndSendWearWorkout(wExercise)
    }

    /**
     * Prepare {@link WearWorkout} for wearable device
     * with passed exercise
     */
    private fun prepareWearWorkout(wExercise: WExercise, weightUnit: Int,
                                   distanceUnit: Int): WearWorkout {
        var landmark: String? = null
        // A planned landmark gets a fixed message. Otherwise the landmark workout's start date is
        // shown, together with the gap between that workout's finish and this workout's start.
        val landmarkWExercise = wExercise.landmarkWExerciseForWear
        if (landmarkWExercise != null) {
            if (landmarkWExercise.isAnyPlannedState) {
                landmark = mApp.getString(R.string.exchange_landmark_msg)
            } else {
                landmark = "* - " + DateUtils.getMyDate3(
                        mApp, landmarkWExercise.getOwner().startDateTime) + " (" +
                        DateUtils.getDaysAgoDescription(
                                mApp, wExercise.getOwner().startDateTime,
                                landmarkWExercise.getOwner().finishDateTime) + ")"
            }
        }

        // The landmark, which may be null, is passed so its sets can be included. prepareWearSet
        // then tags each set by which exercise owns it.
        val sets = wExercise.getSetsForWear(landmarkWExercise).map { wearSet: Set ->
            prepareWearSet(wExercise, wearSet, weightUnit, distanceUnit)
        }
        // Any non-root exercise is flagged as being in a superset. The time unit code is fixed and
        // matches the target code used when converting the watch's time in addEnteredSet.
        val wearWExercise = WearWExercise(
            wExerciseId = wExercise.id,
            inSuperset = !wExercise.isRoot,
            thExerciseName = wExercise.thExercise?.getBestName(),
            strategy = wExercise.getRule(true),
            weightMeasure = wExercise.isMeasureWeight,
            distanceMeasure = wExercise.isMeasureDistance,
            timeMeasure = wExercise.isMeasureTime,
            repsMeasure = wExercise.isMeasureReps,
            weightUnit = weightUnit,
            distanceUnit = distanceUnit,
            timeUnit = 53,
            stepSettings = prepareStepSettings(wExercise, weightUnit, distanceUnit),
            landmark = landmark,
            sets = sets
        )
        // The workout id comes from the exercise's owner, and the error slot stays null because an
        // exercise was found.
        return WearWorkout(wExercise.ownerId, null, null, null, wearWExercise, null)
    }

    /**
     * Prepare {@link StepSettings} values for wear exercise represent.
     */
    private fun prepareStepSettings(wExercise: WExercise, weightUnit: Int, distanceUnit: Int): StepSettings {
        // Without a thExercise, all steps are 1.
        val thExercise = wExercise.thExercise ?: return StepSettings(1f, 1f, 1f, 1f)

        // The first getStep argument depends on the unit code: weight passes 5 only for unit 3,
        // and distance passes 6 only for unit 15. Any other code, including ones from
        // pushWorkoutToWear, falls to 1 or 3. Time and reps pass -1 as the unit.
        return StepSettings(
            weightStep = thExercise.getStep(if (weightUnit == 3) 5 else 1, weightUnit),
            distanceStep = thExercise.getStep(if (distanceUnit == 15) 6 else 3, distanceUnit),
            timeStep = thExercise.getStep(2, -1),
            repsStep = thExercise.getStep(4, -1)
        )
    }

    /**
     * Prepare represent of phone <code>set</code> to wearable device
     * with same values but another structure
     */
    private fun prepareWearSet(wExercise: WExercise, set: Set, weightUnit: Int, distanceUnit: Int): WearSet {
        // Empty values are sent as null rather than a number, so the watch can tell a missing
        // field from a real value.
        return WearSet(
            setId = set._id,
            wExerciseId = set.wExerciseId,
            type = if (set.wExerciseId == wExercise.id) SetType.CURRENT else SetType.LANDMARK,
            weight = if (set.isWeightEmpty) null else set.getWeight(weightUnit),
            koef1 = set.koef1,
            // Like weight, koef2 is read in weightUnit.
            koef2 = set.getKoef2(weightUnit),
            weightUnit = weightUnit,
            distance = if (set.isDistanceEmpty) null else set.getDistance(distanceUnit),
            distanceUnit = distanceUnit,
            time = if (set.isTimeEmpty) null else set.time,
            timeUnit = 53,
            reps = if (set.isRepsEmpty) null else set.reps,
            effort = when (set.effort) {
                // Stored effort codes 1 to 5 map to the enum. Anything else, including the -1
                // written by addEnteredSet for no effort, becomes null, so a missing effort
                // survives the round trip.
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
     * Adds entered set to wExercise
     * @return wExercise
     */
    @Throws(Exception::class)
    private fun addEnteredSet(messageEvent: MessageEvent): WExercise {
        val bytes = messageEvent.data
        val jsonStr = String(bytes)
        Timber.i("jsonStr=$jsonStr")
        // A payload that fails to parse throws a bare Exception, which handleWearEnteredSet
        // catches and logs.
        val wearSet = WearSetAdapter.fromJsonStr(jsonStr) ?: throw Exception()

        val set = Set()
        // Weight and distance are stored in the units the watch reports, not the phone's, and time
        // is converted from the watch's unit to the fixed code.
        wearSet.weight?.let { set.setWeight(it, wearSet.weightUnit) }
        wearSet.distance?.let { set.setDistance(it, wearSet.distanceUnit) }
        wearSet.time?.let { set.time = UnitHelper.convert(it, wearSet.timeUnit, 53) }
        wearSet.reps?.let { set.reps = it }

        // without effort set -1
        set.effort = when (wearSet.effort){
            null -> -1
            WearEffort.EFFORT_WARMING -> 1
            WearEffort.EFFORT_EASY -> 2
            WearEffort.EFFORT_NORMAL -> 3
            WearEffort.EFFORT_HARD -> 4
            WearEffort.EFFORT_LIMIT -> 5
        }
        set.koef1 = wearSet.koef1
        // koef2 is paired with the weight unit, mirroring how prepareWearSet reads it.
        set.setKoef2(wearSet.koef2, wearSet.weightUnit)

        // A missing exercise id is passed as -1.
        val wExercise = WExercise(wearSet.wExerciseId ?: -1)
        wExercise.addSet(set)

        FbManager.logEvent("wear_setAdded")
        return wExercise
    }

    /** Tries to send msg to wear devices with CAPABILITY_GYMUP */
    private fun sendMsg(path: String, text: String, listener: SendMsgListener?) {
        FbManager.logEventSegment("wear_sendMsg_called", path)
        // Tasks.await blocks and must not run on the main thread, so the whole lookup-and-send
        // sequence runs on its own thread.
        Thread {
            // A failed or thrown capability lookup yields null and is reported as no devices
            // found.
            val capabilityInfo = try {
                Tasks.await(
                    Wearable.getCapabilityClient(mApp).getAllCapabilities(
                        CapabilityClient.FILTER_REACHABLE))
            } catch (e: Exception) {
                Timber.e(e)
                null
            } ?: run {
                FbManager.logEventSegment("wear_sendMsg_noDevices", path)
                listener?.onError(mApp.getString(R.string.exchange_noDevicesFound_error))
                return@Thread
            }

            // Devices were reachable, but none advertises this capability.
            val capInfo = capabilityInfo[CAPABILITY_GYMUP] ?: run {
                FbManager.logEventSegment("wear_sendMsg_noApp", path)
                listener?.onError(mApp.getString(R.string.exchange_noGymupFound_error))
                return@Thread
            }

            // The send counts as a success if any single node accepts it. For example, with two
            // nodes where one fails and one succeeds, onSuccess is called. With no nodes at all,
            // the flag stays true and onError is reported.
            var hasError = true
            capInfo.nodes.forEach {
                val sendMessageTask = Wearable.getMessageClient(mApp)
                    .sendMessage(it.id, path, text.toByteArray())
                try {
                    Tasks.await(sendMessageTask)
                } catch (e: Exception) {
                    Timber.e(e)
                }
                // Checked after await, so a send whose await threw is left unsuccessful and does
                // not clear the flag.
                if (sendMessageTask.isSuccessful) {
                    hasError = false
                }
            }

            if (!hasError) {
                FbManager.logEventSegment("wear_sendMsg_success", path)
                listener?.onSuccess()
            } else {
                FbManager.logEventSegment("wear_sendMsg_failed", path)
                listener?.onError(mApp.getString(R.string.exchange_sendError_error))
            }
        }.start()
    }

    /** Make phone vibrate */
    private fun vibrate() {
        (mApp.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator)?.vibrate(100)
    }
}

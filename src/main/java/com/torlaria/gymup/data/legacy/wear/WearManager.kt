package com.torlaria.gymup.data.legacy.wear

import android.content.Context
import android.os.Vibrator
import com.torlaria.app_wear.data.Effort
import com.torlaria.app_wear.data.SetType
import com.torlaria.app_wear.data.StepSettings
import com.torlaria.app_wear.data.WearSet
import com.torlaria.app_wear.data.WearSetAdapter
import com.torlaria.app_wear.data.WearWExercise
import com.torlaria.app_wear.data.WearWExerciseError
import com.torlaria.app_wear.data.WearWorkout
import com.torlaria.app_wear.data.WearWorkoutAdapter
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

    interface SendMsgListener {
        fun onSuccess()
        fun onError(msg: String)
    }

    private val mApp = GymupApp.get()

    private const val CAPABILITY_GYMUP = "capability_gymup_wear"

    /** handles incoming messages */
    fun registerIncomingMessage(messageEvent: MessageEvent) {
        FbManager.logEvent("wear_msgGot")
        // Unknown paths are only logged by the event above.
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
        // The payload is the exercise id as decimal text. A non-numeric payload throws here, and
        // nothing in this path catches it.
        val wExerciseId = String(bytes).toLong()
        val wExercise = WExercise(wExerciseId)

        // Finishing a child exercise marks its parent as finished instead, so the whole group
        // closes together.
        if (wExercise.isRoot) {
            wExercise.setFinished(System.currentTimeMillis())
        } else {
            wExercise.parentWExercise.setFinished(System.currentTimeMillis())
        }
        // Statistics are recomputed before the active-workout state is refreshed, so the refresh
        // sees the new finish time.
        wExercise.owner.calcAndSaveStatistic()

        ActiveWorkoutManager.updateAllSync()

        vibrate()
        // No exercise is passed, so the next one is looked up from the active workout.
        findAndSendWearWorkout() // send next exercise
    }

    /**
     * Send to Wear message with json {@link WearWorkout} wExercise
     */
    fun pushWorkoutToWear(wExercise: WExercise, weightUnit: Int,
                          distanceUnit: Int, sendMsgListener: SendMsgListener?) {
        val wearWorkout = prepareWearWorkout(wExercise, weightUnit, distanceUnit)
        // Uses the caller's units, unlike the locale-based units in findAndSendWearWorkout.
        sendMsg("/gymup_phone_workout_push", WearWorkoutAdapter.toJsonStr(wearWorkout), sendMsgListener)
    }

    /**
     * Try to find suitably WExercise and send message
     * @param wExercise to use
     */
    private fun findAndSendWearWorkout(wExercise: WExercise? = null) {
        // Stays null whenever an exercise is found. Only one of the exercise or the error is ever
        // sent.
        var wearWExerciseError: WearWExerciseError? = null // if wExercise not found
        var resultWExercise = wExercise

        if (resultWExercise == null) {
            resultWExercise = ActiveWorkoutManager.getActiveWExerciseSmart()
            if (resultWExercise == null) { // no active wExercise
                val activeWorkout = ActiveWorkoutManager.getActiveWorkout()
                if (activeWorkout == null) { // no active workout
                    wearWExerciseError = WearWExerciseError.ERROR_NO_WORKOUT
                } else { //  workout active
                    // Lookup order: the explicit exercise, then the active exercise, then the
                    // first unfinished one in the active workout.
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

        var wearWorkout = WearWorkout()
        if (resultWExercise != null) {
            // Defaults are used for metric locales; other locales replace both values.
            // prepareStepSettings compares against the non-metric values, so change them together.
            var weightUnit = 1
            var distanceUnit = 13
            val isMetricSystem = LocaleManager.getInstance().isMetricSystem
            if (!isMetricSystem) {
                weightUnit = 3
                distanceUnit = 15
            }
            wearWorkout = prepareWearWorkout(resultWExercise!!, weightUnit, distanceUnit)
        } else {
            // With no exercise, only the error is filled in and the rest of the WearWorkout keeps
            // its defaults.
            wearWorkout.wearWExerciseError = wearWExerciseError
        }
        val jsonStr = WearWorkoutAdapter.toJsonStr(wearWorkout)
        Timber.i("msg=$jsonStr")
        sendMsg("/gymup_phone_workout_response", jsonStr, object: SendMsgListener {
            override fun onSuccess() {
                FbManager.logEvent("wear_workoutResponded")
            }

            // Send failures for responses are ignored; only success is logged.
            override fun onError(msg: String) {
            }
        })
    }

    /** Finds first not finished WExercise (or first child of a not finished one) */
    private fun findFirstNotFinishedWExercise(wExercises: ArrayList<WExercise>): WExercise? {
        // A finishDateTime of zero or less counts as not finished. A parent that has no children
        // is skipped, and the first child is returned even if that child is finished.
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
        // If parsing or saving fails, this stays null. The wear then gets the smart-looked-up
        // exercise instead, and the vibration still happens.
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
        val wearWorkout = WearWorkout()
        wearWorkout.formatVersion = 2
        val wearWExercise = WearWExercise()
        wearWExercise.wExerciseId = wExercise.id
        wearWExercise.thExerciseName = wExercise.thExercise?.bestName
        wearWExercise.strategy = wExercise.getRule(true)
        wearWExercise.weightMeasure = wExercise.isMeasureWeight
        wearWExercise.distanceMeasure = wExercise.isMeasureDistance
        wearWExercise.timeMeasure = wExercise.isMeasureTime
        wearWExercise.repsMeasure = wExercise.isMeasureReps
        wearWExercise.weightUnit = weightUnit
        wearWExercise.distanceUnit = distanceUnit
        wearWExercise.timeUnit = 53
        wearWExercise.stepSettings = prepareStepSettings(wExercise, weightUnit, distanceUnit)

        val landmarkWExercise = wExercise.landmarkWExerciseForWear
        if (landmarkWExercise != null) {
            // A planned landmark gets a fixed message. Otherwise the text shows the landmark's
            // start date and how many days lie between the two workouts.
            if (landmarkWExercise.isAnyPlannedState) {
                wearWExercise.landmark = mApp.getString(R.string.exchange_landmark_msg)
            } else {
                wearWExercise.landmark = "* - " + DateUtils.getMyDate3(
                        mApp, landmarkWExercise.owner.startDateTime) + " (" +
                        DateUtils.getDaysAgoDescription(
                                mApp, wExercise.owner.startDateTime,
                                landmarkWExercise.owner.finishDateTime) + ")"
            }
        }

        val sets = wExercise.getSetsForWear(landmarkWExercise)
        sets.forEach { wearSet: Set ->
            wearWExercise.sets.add(prepareWearSet(wExercise, wearSet, weightUnit, distanceUnit))
        }
        wearWorkout.wearWExercise = wearWExercise
        return wearWorkout
    }

    /**
     * Prepare {@link StepSettings} values for wear exercise represent.
     */
    private fun prepareStepSettings(wExercise: WExercise, weightUnit: Int, distanceUnit: Int): StepSettings {
        val stepSettings = StepSettings()
        // Without a thExercise, all steps keep their StepSettings defaults.
        val thExercise = wExercise.thExercise ?: return stepSettings

        // The step choice depends on the unit values picked in findAndSendWearWorkout.
        stepSettings.weightStep = thExercise.getStep(if (weightUnit == 3) 5 else 1, weightUnit)
        stepSettings.distanceStep = thExercise.getStep(if (distanceUnit == 15) 6 else 3, distanceUnit)
        stepSettings.timeStep = thExercise.getStep(2, -1)
        stepSettings.repsStep = thExercise.getStep(4, -1)
        return stepSettings
    }

    /**
     * Prepare represent of phone <code>set</code> to wearable device
     * with same values but another structure
     */
    private fun prepareWearSet(wExercise: WExercise, set: Set, weightUnit: Int, distanceUnit: Int): WearSet {
        val wearSet = WearSet()
        wearSet.wExerciseId = set._id
        // Sets that belong to another exercise, such as the landmark exercise's sets, are marked
        // LANDMARK.
        wearSet.type = if (set.wExerciseId == wExercise.id) SetType.CURRENT else SetType.LANDMARK
        wearSet.weight = set.getWeight(weightUnit)
        wearSet.koef1 = set.koef1
        // Unlike weight, koef2 is read in the set's own desiredWeightUnit rather than weightUnit.
        wearSet.koef2 = set.getKoef2(set.desiredWeightUnit)
        wearSet.weightUnit = weightUnit
        wearSet.distance = set.getDistanceOrNull(distanceUnit)
        wearSet.distanceUnit = distanceUnit
        wearSet.time = set.getTimeOrNull(53)
        wearSet.timeUnit = 53
        wearSet.reps = set.reps
        // Any effort outside 1 to 5, including -1, is sent as null.
        wearSet.effort = when (set.effort) {
            1 -> Effort.EFFORT_WARMING
            2 -> Effort.EFFORT_EASY
            3 -> Effort.EFFORT_NORMAL
            4 -> Effort.EFFORT_HARD
            5 -> Effort.EFFORT_LIMIT
            else -> null
        }
        return wearSet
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
        // A payload that does not parse throws here; handleWearEnteredSet catches it.
        val wearSet = WearSetAdapter.fromJsonStr(jsonStr) ?: throw Exception()

        val set = Set()
        set.setWeight(wearSet.weight, wearSet.weightUnit)
        set.setDistance(wearSet.distance, wearSet.distanceUnit)
        set.setTime(wearSet.time, wearSet.timeUnit)
        set.reps = wearSet.reps

        // without effort set -1
        set.effort = when (wearSet.effort){
            // A missing effort is stored as -1. Codes 1 to 5 must mirror the mapping in
            // prepareWearSet.
            null -> -1
            Effort.EFFORT_WARMING -> 1
            Effort.EFFORT_EASY -> 2
            Effort.EFFORT_NORMAL -> 3
            Effort.EFFORT_HARD -> 4
            Effort.EFFORT_LIMIT -> 5
        }
        set.koef1 = wearSet.koef1
        set.setKoef2(wearSet.koef2, wearSet.weightUnit)

        // A set without an exercise id is added to the exercise with id -1.
        val wExercise = WExercise(wearSet.wExerciseId ?: -1)
        wExercise.addSet(set)

        FbManager.logEvent("wear_setAdded")
        return wExercise
    }

    /** Tries to send msg to wear devices with CAPABILITY_GYMUP */
    private fun sendMsg(path: String, text: String, listener: SendMsgListener?) {
        FbManager.logEventSegment("wear_sendMsg_called", path)
        // Runs on a new thread because Tasks.await blocks until each task finishes. Listener
        // callbacks are invoked on this thread, not the main thread, so callers must switch
        // threads before touching UI.
        Thread {
            // A failed capability lookup is handled the same as finding no reachable devices.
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

            val capInfo = capabilityInfo[CAPABILITY_GYMUP] ?: run {
                FbManager.logEventSegment("wear_sendMsg_noApp", path)
                listener?.onError(mApp.getString(R.string.exchange_noGymupFound_error))
                return@Thread
            }

            // The send counts as a success if at least one node accepts the message. An empty node
            // set leaves this true, so it reports the send error.
            var hasError = true
            capInfo.nodes.forEach {
                val sendMessageTask = Wearable.getMessageClient(mApp)
                    .sendMessage(it.id, path, text.toByteArray())
                try {
                    // Exceptions are only logged; the outcome is read from isSuccessful after the
                    // await.
                    Tasks.await(sendMessageTask)
                } catch (e: Exception) {
                    Timber.e(e)
                }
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

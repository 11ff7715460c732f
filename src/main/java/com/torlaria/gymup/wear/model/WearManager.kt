/*
 * Connects the phone app with a paired watch app through the Wearable messaging API.
 * registerIncomingMessage routes watch messages by path: a workout request, a set entered on the
 * watch, or a finished exercise. The last two save the change on the phone, vibrate, and then
 * reply with a fresh workout snapshot. findAndSendWearWorkout chooses the exercise to show, the
 * prepare* methods turn phone objects into wear objects serialized to JSON, and sendMsg delivers
 * that JSON on an IO coroutine to every reachable node. pushWorkoutToWear sends the same kind of
 * snapshot with units and a result listener chosen by the caller.
 */
package com.torlaria.gymup.wear.model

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
import com.torlaria.gymup.R
import com.torlaria.gymup.analytic.model.AnalyticManager
import com.torlaria.gymup.common.GymupApp
import com.torlaria.gymup.common.model.LocaleManager
import com.torlaria.gymup.common.utils.DateUtils
import com.torlaria.gymup.training.model.Set
import com.torlaria.gymup.training.model.WExercise
import com.torlaria.gymup.training.ui.ActiveWorkoutManager
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.android.gms.wearable.CapabilityClient.FILTER_REACHABLE
import com.google.android.gms.wearable.CapabilityInfo
import com.google.android.gms.wearable.MessageEvent
import com.google.android.gms.wearable.Wearable

import java.util.ArrayList

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import timber.log.Timber

object WearManager {
    /**
     * Key looked up in the reachable-capabilities map in sendMsg; only nodes listed under this
     * capability receive messages.
     */
    private const val CAPABILITY_GYMUP = "capability_gymup_wear"
    /**
     * Resolved once, when the object is first touched; it supplies the system services, string
     * resources and Wearable clients used below.
     */
    private val app = GymupApp.get()

    /**
     * Work up to sendMsg runs on the caller's thread. An unknown path is logged only through the
     * generic event above and is otherwise ignored.
     */
    fun registerIncomingMessage(messageEvent: MessageEvent) {
        AnalyticManager.logEvent("wear_msgGot")
        when (messageEvent.path) {
            "/gymup_wear_workout_request" -> {
                AnalyticManager.logEvent("wear_msgGot_workoutRequest")
                findAndSendWearWorkout()
            }
            "/gymup_wear_add_set" -> {
                AnalyticManager.logEvent("wear_msgGot_addSet")
                // All errors are handled in the handleWearEnteredSet()
                handleWearEnteredSet(messageEvent)
            }
            "/gymup_wear_finish_exercise" -> {
                AnalyticManager.logEvent("wear_msgGot_finishExercise")
                handleWearWorkoutFinish(messageEvent)
            }
        }
    }

    // Add entered set to the wExercise
    private fun addEnteredSet(messageEvent: MessageEvent): WExercise {
        // The payload bytes are decoded with the platform default charset. A null parse result is
        // turned into an exception, so the caller's catch treats malformed JSON like any other
        // failure.
        val jsonStr = String(messageEvent.data)
        Timber.i("jsonStr=$jsonStr")
        val wearSet = WearSetAdapter.fromJsonStr(jsonStr) ?: throw Exception()

        val set = Set()
        // Each measured value is passed together with the unit the watch sent, so unit handling
        // stays inside Set.
        set.setWeight(wearSet.weight, wearSet.weightUnit)
        set.setDistance(wearSet.distance, wearSet.distanceUnit)
        set.setTime(wearSet.time, wearSet.timeUnit)
        set.setReps(wearSet.reps)
        // Effort maps to a 1..5 scale, and prepareWearSet applies the inverse mapping, so both
        // must change together; a missing effort is stored as -1, which prepareWearSet's else
        // branch turns back into null.
        set.effort = when (wearSet.effort) {
            Effort.EFFORT_WARMING -> 1
            Effort.EFFORT_EASY -> 2
            Effort.EFFORT_NORMAL -> 3
            Effort.EFFORT_HARD -> 4
            Effort.EFFORT_LIMIT -> 5
            null -> -1
        }
        set.setKoef1(wearSet.koef1)
        set.setKoef2(wearSet.koef2, wearSet.weightUnit)

        // A missing id falls back to -1L. The set is added through the exercise built from that
        // id, and this same object is returned so the reply focuses on it.
        val wExercise = WExercise(wearSet.wExerciseId ?: -1L)
        wExercise.addSet(set)
        AnalyticManager.logEvent("wear_setAdded")
        return wExercise // return wExercise which has a new set
    }

    private fun handleWearEnteredSet(messageEvent: MessageEvent) {
        // On any failure in parsing or saving, wExercise is null and the method still vibrates and
        // replies. findAndSendWearWorkout then makes its own selection, so the watch gets a
        // current snapshot even when its set was rejected.
        val wExercise: WExercise? = try {
            addEnteredSet(messageEvent) // get wExercise which has a new set
        } catch (e: Exception) {
            Timber.e(e)
            null
        }
        vibrate()
        // Now, as soon as the set entered on wear is also added to phone, let's send the workout
        findAndSendWearWorkout(wExercise)
    }

    private fun handleWearWorkoutFinish(messageEvent: MessageEvent) {
        // The payload is the exercise id as decimal text; toLong throws on anything else before
        // any state changes.
        val wExerciseId = String(messageEvent.data).toLong()
        val wExercise = WExercise(wExerciseId)
        // The finish time always lands on the root exercise: for a child it goes to the parent, so
        // findFirstNotFinishedWExercise later skips the whole group.
        if (wExercise.isRoot()) wExercise.setFinished(System.currentTimeMillis())
        else wExercise.parentWExercise.setFinished(System.currentTimeMillis())

        // Statistics are recalculated and saved before the sync update and before the reply
        // snapshot is built.
        wExercise.owner.calcAndSaveStatistic()
        ActiveWorkoutManager.updateAllSync() // to handle other active workout listeners

        vibrate()
        findAndSendWearWorkout()
    }

    /**
     * Find appropriate workout exercise and responds it to the Wear app.
     *
     * @param exercise WExercise which wear app should work with in first place.
     */
    private fun findAndSendWearWorkout(exercise: WExercise? = null) {
        var wearWExerciseError: WearWExerciseError? = null
        var selWExercise: WExercise? = exercise

        // Selection order is the given exercise, then the active one, then the first unfinished
        // root of the active workout. On every branch exactly one of selWExercise and
        // wearWExerciseError ends up non-null.
        if (selWExercise == null) {
            selWExercise = ActiveWorkoutManager.getActiveWExerciseSmart()
            if (selWExercise == null) {

                val workout = ActiveWorkoutManager.getActiveWorkout()
                if (workout == null) {
                    wearWExerciseError = WearWExerciseError.ERROR_NO_WORKOUT
                } else {
                    val rootWExercises = workout.rootExercises
                    if (rootWExercises.size == 0) {
                        wearWExerciseError = WearWExerciseError.ERROR_EMPTY_WORKOUT
                    } else {
                        selWExercise = findFirstNotFinishedWExercise(rootWExercises)
                        if (selWExercise == null) {
                            wearWExerciseError = WearWExerciseError.ERROR_ALL_FINISHED
                        }
                    }
                }
            }
        }

        val wearWorkout: WearWorkout
        if (selWExercise != null) { // means we have wExercise to work with
            // Metric locales get weight code 1 and distance code 13, others get 3 and 15;
            // prepareStepSettings tests the same codes.
            val isMetricSystem = LocaleManager.getInstance().isMetricSystem
            val weightUnit = if (isMetricSystem) 1 else 3
            val distanceUnit = if (isMetricSystem) 13 else 15
            // Sending workout
            wearWorkout = prepareWearWorkout(selWExercise, weightUnit, distanceUnit)
        } else {
            // With no exercise to show, the watch receives only the error value.
            wearWorkout = WearWorkout()
            wearWorkout.wearWExerciseError = wearWExerciseError
        }
        val msg = WearWorkoutAdapter.toJsonStr(wearWorkout)
        Timber.i("msg=$msg")

        // A failed reply is dropped silently; only success is logged.
        sendMsg("/gymup_phone_workout_response", msg, object: WearManager.SendMsgListener {
            override fun onSuccess() {
                AnalyticManager.logEvent("wear_workoutResponded")
            }

            override fun onError(msg: String) {}
        })
    }

    // Find root exercise which should be showed in Wear app in first place
    private fun findFirstNotFinishedWExercise(wExerciseArr: ArrayList<WExercise>): WExercise? {
        // filter not finished
        val notFinishedWExercises = ArrayList<WExercise>()
        // A finishDateTime of zero or less counts as unfinished. Example: roots A (finished) and B
        // (unfinished, children C and D) give C. A root that has children but an empty child list
        // is skipped, and the search moves on.
        wExerciseArr.forEach { if (it.finishDateTime <= 0) notFinishedWExercises.add(it) }
        notFinishedWExercises.forEach {
            if (!it.hasChild) return it
            val first = it.childWExercises.firstOrNull()
            if (first != null) return first
        }
        return null
    }

    private fun vibrate() {
        // If the service is missing or not a Vibrator, v is null and nothing vibrates.
        val v = app.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator
        v?.vibrate(100)
    }

    interface MessageListener {
        fun onMessageReceived(messageEvent: MessageEvent)
    }

    /**
     * Unlike the request path, the caller picks the units, and the listener is called back on an
     * IO thread, not the main thread.
     */
    fun pushWorkoutToWear(wExercise: WExercise, weightUnit: Int, distanceUnit: Int,
                          sendMsgListener: WearManager.SendMsgListener?) {
        val wearWorkout = prepareWearWorkout(wExercise, weightUnit, distanceUnit)
        val msg = WearWorkoutAdapter.toJsonStr(wearWorkout)
        sendMsg("/gymup_phone_workout_push", msg, sendMsgListener)
    }

    private fun prepareWearWorkout(wExercise: WExercise, weightUnit: Int, distanceUnit: Int): WearWorkout {
        val wearWorkout = WearWorkout()
        // Stamped on every full snapshot; error-only replies built in findAndSendWearWorkout don't
        // set it.
        wearWorkout.formatVersion = 2
        // Filling the wearWorkout
        val wearWExercise = WearWExercise()
        wearWExercise.wExerciseId = wExercise.id
        wearWExercise.thExerciseName = wExercise.thExercise?.getBestName()
        wearWExercise.strategy = wExercise.getRule(true)
        wearWExercise.weightMeasure = wExercise.isMeasureWeight
        wearWExercise.distanceMeasure = wExercise.isMeasureDistance
        wearWExercise.timeMeasure = wExercise.isMeasureTime
        wearWExercise.repsMeasure = wExercise.isMeasureReps
        wearWExercise.weightUnit = weightUnit
        wearWExercise.distanceUnit = distanceUnit
        // Time unit 53 is also passed to getTimeOrNull in prepareWearSet; the two must match.
        wearWExercise.timeUnit = 53
        wearWExercise.stepSettings = prepareStepSettings(wExercise, weightUnit, distanceUnit)
        // A planned landmark sends a fixed message. Otherwise the text is "* - " plus the landmark
        // workout's start date and a days-ago description between this workout's start and the
        // landmark's finish.
        val landmark = wExercise.landmarkWExerciseForWear
        if (landmark != null) {
            if (landmark.isAnyPlannedState) {
                wearWExercise.landmark = app.getString(R.string.exchange_landmark_msg)
            } else {
                val res = "* - " +
                        DateUtils.getMyDate3(app, landmark.owner.startDateTime) + " (" +
                        DateUtils.getDaysAgoDescription(
                            app, wExercise.owner.startDateTime, landmark.owner.finishDateTime) + ")"

                wearWExercise.landmark = res
            }
        }

        // Each set is tagged CURRENT or LANDMARK in prepareWearSet by comparing its exercise id
        // with this exercise.
        val sets = wExercise.getSetsForWear(landmark)
        sets.forEach {
            val wearSet = prepareWearSet(wExercise, it, weightUnit, distanceUnit)
            wearWExercise.sets.add(wearSet)
        }
        wearWorkout.wearWExercise = wearWExercise
        return wearWorkout
    }

    private fun prepareStepSettings(wExercise: WExercise, weightUnit: Int, distanceUnit: Int): StepSettings {
        val stepSettings = StepSettings()
        val thExercise = wExercise.thExercise

        // When thExercise is null, every step keeps the StepSettings default.
        if (thExercise != null) {
            // The plate unit follows the chosen weight unit: 3 gives 5, anything else gives 1.
            // Distance works the same way below, with 15 giving 6 and anything else 3.
            val weightPlateWeightUnit =
                if (weightUnit == 3) 5 else 1
            stepSettings.weightStep = thExercise.getStep(weightPlateWeightUnit, weightUnit)

            val distancePlateDistanceUnit =
                if (distanceUnit == 15) 6 else 3
            stepSettings.distanceStep = thExercise.getStep(distancePlateDistanceUnit, distanceUnit)

            // Time and reps steps use fixed first arguments and -1 as the unit.
            stepSettings.timeStep = thExercise.getStep(2, -1)

            stepSettings.repsStep = thExercise.getStep(4, -1)
        }
        return stepSettings
    }

    /**
     * Prepare WearSet from Set mapping proper values according chosen in wear app units
     */
    private fun prepareWearSet(wExercise: WExercise, set: Set, weightUnit: Int, distanceUnit: Int): WearSet {
        val wearSet = WearSet()
        wearSet.wExerciseId = wExercise.id
        wearSet.type = if (set.wExerciseId == wExercise.id) SetType.CURRENT else SetType.LANDMARK

        wearSet.weight = set.getWeight(weightUnit)
        wearSet.koef1 = set.koef1
        // koef2 is converted with the weight unit while koef1 is copied as is, the same way
        // addEnteredSet stores them.
        wearSet.koef2 = set.getKoef2(weightUnit)
        wearSet.weightUnit = weightUnit

        // The distance and time getters can return null, so values missing from the set reach the
        // watch as null.
        wearSet.distance = set.getDistanceOrNull(distanceUnit)
        wearSet.distanceUnit = distanceUnit

        wearSet.time = set.getTimeOrNull(53)
        wearSet.timeUnit = 53
        wearSet.reps = set.reps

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

    interface SendMsgListener {
        fun onSuccess()

        fun onError(msg: String)
    }

    private fun sendMsg(path: String, msg: String, sendMsgListener: WearManager.SendMsgListener?) {
        AnalyticManager.logEvent("wear_sendMsg_called", path)
        // Each call starts its own scope, not tied to any lifecycle. Within one call, nodes are
        // messaged one after another.
        CoroutineScope(Dispatchers.IO).launch { // handle own thread to sync messages sending
            val capabilityClient = Wearable.getCapabilityClient(app)
            val capabilityInfoTask: Task<Map<String, CapabilityInfo>> = capabilityClient.getAllCapabilities(FILTER_REACHABLE)
            var capabilityInfoMap: Map<String, CapabilityInfo>? = null
            try {
                // If the await fails, the error is logged and the map stays null, which is
                // reported below as no devices found.
                capabilityInfoMap = Tasks.await(capabilityInfoTask)
            } catch (e: Exception) {
                Timber.e(e)
            }

            if (capabilityInfoMap == null) { // Devices list not found
                AnalyticManager.logEvent("wear_sendMsg_noDevices", path)
                sendMsgListener?.onError(app.getString(R.string.exchange_noDevicesFound_error))
                return@launch
            }

            // Get all devices where app is available
            val capabilityInfo = capabilityInfoMap[CAPABILITY_GYMUP]
            if (capabilityInfo == null) {
                AnalyticManager.logEvent("wear_sendMsg_noApp", path)
                sendMsgListener?.onError(app.getString(R.string.exchange_noGymupFound_error))
                return@launch
            }

            // Send msg to all devices
            var atLeastOneSent = false
            val nodes = capabilityInfo.nodes
            nodes.forEach {
                val sendTask = Wearable.getMessageClient(app)
                    .sendMessage(it.id, path, msg.toByteArray())
                try {
                    Tasks.await(sendTask)
                } catch (e: Exception) {
                    Timber.e(e)
                }
                // Checked even when await threw; a failed or cancelled task reports false here.
                if (sendTask.isSuccessful) {
                    atLeastOneSent = true // Means we have at least one successful sending
                }
            }

            // Both callbacks run on the IO dispatcher thread, so listeners that touch UI must
            // switch threads themselves.
            if (atLeastOneSent) {
                AnalyticManager.logEvent("wear_sendMsg_success", path)
                sendMsgListener?.onSuccess()
            } else {
                AnalyticManager.logEvent("wear_sendMsg_failed", path)
                sendMsgListener?.onError(app.getString(R.string.exchange_sendError_error))
            }
        }
    }
}

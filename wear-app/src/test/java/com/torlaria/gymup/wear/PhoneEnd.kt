/*
 * Plays the phone side for the watch app's tests: the constructor registers both capabilities and
 * a listener on this context's Wearable clients, the send methods serialize common/domain DTOs
 * with Moshi and deliver them to every node advertising the watch capability, and nextMessage
 * drains what the listener queued. close() undoes exactly what the constructor registered. The
 * companion supplies a workout fixture built from sets and the polling loop waitFor, which Screen
 * also uses to let the main looper run.
 */
package com.torlaria.gymup.wear

import android.content.Context
import android.os.Looper
import com.google.android.gms.wearable.CapabilityClient
import com.google.android.gms.wearable.MessageClient
import com.google.android.gms.wearable.MessageEvent
import com.google.android.gms.wearable.Wearable
import com.squareup.moshi.Moshi
import com.torlaria.gymup.common.domain.EventType
import com.torlaria.gymup.common.domain.SetType
import com.torlaria.gymup.common.domain.StepSettings
import com.torlaria.gymup.common.domain.WearAlarm
import com.torlaria.gymup.common.domain.WearAlarmJsonAdapter
import com.torlaria.gymup.common.domain.WearSet
import com.torlaria.gymup.common.domain.WearWExercise
import com.torlaria.gymup.common.domain.WearWorkout
import com.torlaria.gymup.common.domain.WearWorkoutResponse
import com.torlaria.gymup.common.domain.WearWorkoutResponseJsonAdapter
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.concurrent.LinkedBlockingQueue

/**
 * The phone app's end of the Wear OS data layer in the watch app's tests. The watch and the phone are two programs
 * (two manifests, two resource tables), so the phone is represented here by what it puts on the message bus (the
 * in-process stand-in of stubs/com/google/android/gms/wearable): it advertises that the phone app is reachable,
 * keeps what the watch sends it, and sends what the phone's feature/wear/data/WearServiceImpl sends — the same
 * paths, built from the same DTOs with the same Moshi adapters of common/domain, the same way that class builds them.
 * (What the phone app does with the watch's messages is tested in the phone's own tests.)
 */
class PhoneEnd(private val context: Context) {
    /**
     * One Moshi instance; a generated adapter is built from it on every send.
     */
    private val moshi = Moshi.Builder().build()
    private val capabilityClient = Wearable.getCapabilityClient(context)
    private val messageClient = Wearable.getMessageClient(context)
    /**
     * Filled by listener and drained by nextMessage, possibly on different threads;
     * LinkedBlockingQueue lets both sides touch it without extra locking.
     */
    private val received = LinkedBlockingQueue<MessageEvent>()
    private val listener = MessageClient.OnMessageReceivedListener {
        // Only watch-to-phone paths are kept, so any /gymup_phone_ message this class sends is
        // never read back as one from the watch.
        if (it.path.startsWith("/gymup_wear_")) received.add(it)
    }

    init {
        // the phone app and the watch app are installed on two connected devices
        capabilityClient.addLocalCapability("capability_gymup_phone")
        capabilityClient.addLocalCapability("capability_gymup_wear")
        messageClient.addListener(listener)
    }

    /**
     * Reverses init, so the listener and both capabilities no longer stay on this context's
     * clients.
     */
    fun close() {
        messageClient.removeListener(listener)
        capabilityClient.removeLocalCapability("capability_gymup_phone")
        capabilityClient.removeLocalCapability("capability_gymup_wear")
    }

    /** The next message the watch sent to the phone (waits for it). */
    fun nextMessage(): MessageEvent = waitFor { received.poll() }

    /** WearServiceImpl.findAndSendWorkoutToWear: the answer to the watch's request (and after changes). */
    fun sendWorkout(wearWorkout: WearWorkout?) = send("/gymup_phone_workout_response", response(wearWorkout))

    /** WearServiceImpl.pushWorkoutToWear: the user sends the exercise to the watch from the phone. */
    fun pushWorkout(wearWorkout: WearWorkout) = send("/gymup_phone_workout_push", response(wearWorkout))

    /** WearServiceImpl.pushAlarmToWear: the rest timer ran out. */
    fun pushAlarm(playSound: Boolean, vibrate: Boolean) =
        send("/gymup_phone_alarm_push", WearAlarmJsonAdapter(moshi).toJson(WearAlarm(playSound, vibrate)))

    /** WearServiceImpl.closeWearApp: the workout was finished on the phone. */
    fun closeWearApp() = send("/gymup_phone_close", "")

    /**
     * Every workout message wraps the DTO in the same response envelope with pro and
     * prevOrNextExerciseAllowed both false; a null workout is serialized as it is.
     */
    private fun response(wearWorkout: WearWorkout?) = WearWorkoutResponseJsonAdapter(moshi).toJson(
        WearWorkoutResponse(formatVersion = 4, pro = false, prevOrNextExerciseAllowed = false, wearWorkout = wearWorkout)
    )

    // as WearServiceImpl.sendMsg: to every reachable node with the watch app
    private fun send(path: String, msg: String) {
        // The wear capability is looked up among reachable nodes, which init advertised locally;
        // !! throws NullPointerException when the map has no entry for it.
        val nodes = capabilityClient.getAllCapabilities(CapabilityClient.FILTER_REACHABLE).result["capability_gymup_wear"]!!.nodes
        // The body is the JSON as UTF-8 bytes, an empty array for closeWearApp; each send's result
        // is read before the next node is sent to.
        nodes.forEach { messageClient.sendMessage(it.id, path, msg.toByteArray(Charsets.UTF_8)).result }
    }

    /**
     * Fixtures: the default sets of workout are one CURRENT and one LANDMARK set of the same
     * exercise id, both built with set(), and lastEventTime is 65 seconds before the call, so it
     * moves with the clock.
     */
    companion object {
        /**
         * An exercise as WearServiceImpl.prepareWearWorkout describes it (metric units: kg 1, m 13, s 53): weight
         * and reps measured, one done set and one set of the previous workout (the landmark).
         */
        fun workout(wExerciseId: Long = 81, name: String = "Bench press", sets: List<WearSet> = listOf(
            set(1, wExerciseId, SetType.CURRENT, weight = 60f, reps = 10f),
            set(2, wExerciseId, SetType.LANDMARK, weight = 57.5f, reps = 12f),
        )) = WearWorkout(
            workoutId = 7,
            lastEventTime = System.currentTimeMillis() - 65_000,
            lastEventType = EventType.ADD_SET,
            alarmTime = null,
            wearWExercise = WearWExercise(
                wExerciseId = wExerciseId, inSuperset = false, thExerciseName = name, strategy = "3x10",
                weightMeasure = true, distanceMeasure = false, timeMeasure = false, repsMeasure = true,
                weightUnit = 1, distanceUnit = 13, timeUnit = 53,
                stepSettings = StepSettings(weightStep = 2.5f, distanceStep = 1f, timeStep = 5f, repsStep = 1f),
                landmark = null, sets = sets,
            ),
            wearWExerciseError = null,
        )

        /**
         * koef1 1, koef2 0 and null distance, time and effort for every set; the units repeat the
         * exercise's weightUnit, distanceUnit and timeUnit so set and exercise agree.
         */
        fun set(setId: Long, wExerciseId: Long, type: SetType, weight: Float, reps: Float) = WearSet(
            setId = setId, wExerciseId = wExerciseId, type = type, weight = weight, koef1 = 1f, koef2 = 0f,
            weightUnit = 1, distance = null, distanceUnit = 13, time = null, timeUnit = 53, reps = reps, effort = null,
        )

        /** Runs the main looper (and its clock) until [what] gives a value; the watch's storages work on Dispatchers.IO. */
        fun <T : Any> waitFor(timeoutMs: Long = 5000, what: () -> T?): T {
            // The deadline is in wall-clock time, while idleFor advances Robolectric's main looper
            // clock by 10 ms per round.
            val end = System.currentTimeMillis() + timeoutMs
            while (true) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
                // A non-null value ends the wait at once; it is tested before the deadline check,
                // so a value arriving on the last round is still returned.
                what()?.let { return it }
                // Past the deadline check throws IllegalStateException "timed out"; with the
                // default 5000 ms that is after about 5 s of real time, however much looper time
                // the rounds covered.
                check(System.currentTimeMillis() < end) { "timed out" }
                // The real 10 ms sleep gives the watch's Dispatchers.IO work time to finish
                // between rounds, which idling the main looper alone does not run.
                Thread.sleep(10)
            }
        }
    }
}

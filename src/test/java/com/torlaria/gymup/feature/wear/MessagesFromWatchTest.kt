/*
 * Runs the phone's MessageFromWearService under Robolectric and plays the watch's part through the
 * Wear OS capability and message clients. setUp declares both capabilities on this device, so
 * send() finds a reachable node for the phone capability. It also registers the watch listener,
 * creates the service, and stores a workout with one weight-and-reps exercise; the tests share
 * that exercise's id through wExerciseId. Each test sends one message, checks the repositories,
 * and takes the next workout response from the queue. tearDown destroys the service and removes
 * the listener and the capabilities, so the next test starts with none of them.
 */
package com.torlaria.gymup.feature.wear

import com.google.android.gms.wearable.CapabilityClient
import com.google.android.gms.wearable.MessageClient
import com.google.android.gms.wearable.MessageEvent
import com.google.android.gms.wearable.Wearable
import com.squareup.moshi.Moshi
import com.torlaria.gymup.AppTest
import com.torlaria.gymup.appcore.locale.LocaleManager
import com.torlaria.gymup.appcore.pref.PrefProvider
import com.torlaria.gymup.common.domain.Effort
import com.torlaria.gymup.common.domain.SetType
import com.torlaria.gymup.common.domain.WearSet
import com.torlaria.gymup.common.domain.WearSetJsonAdapter
import com.torlaria.gymup.common.domain.WearWorkoutResponse
import com.torlaria.gymup.common.domain.WearWorkoutResponseJsonAdapter
import com.torlaria.gymup.core.UnitHelper
import com.torlaria.gymup.feature.thexercise.domain.ThExerciseRepo
import com.torlaria.gymup.feature.training.domain.entity.WSet
import com.torlaria.gymup.feature.training.domain.entity.Workout
import com.torlaria.gymup.feature.training.domain.repository.SetRepo
import com.torlaria.gymup.feature.training.domain.repository.WExerciseRepo
import com.torlaria.gymup.feature.training.domain.repository.WorkoutRepo
import com.torlaria.gymup.feature.user.domain.CurrentUserManager
import com.torlaria.gymup.feature.user.domain.currUserId
import com.torlaria.gymup.feature.wear.data.MessageFromWearService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.android.controller.ServiceController
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/**
 * The phone's end of the watch link: the watch app's messages (built as its WearWorkoutStorage builds them, from the
 * shared DTOs of common/domain) reach MessageFromWearService over the Wear OS message bus, change the phone's
 * database, and the phone answers with the workout. (The watch's end is tested in wear-app.)
 */
class MessagesFromWatchTest : AppTest() {
    /**
     * The reified T picks the type from the global Koin context, so calls read get<WorkoutRepo>()
     * as they would in app code.
     */
    private inline fun <reified T : Any> get(): T = GlobalContext.get().get()
    /**
     * Plain Moshi with no added adapters; the generated JsonAdapter classes are built on it
     * directly.
     */
    private val moshi = Moshi.Builder().build()
    /**
     * A blocking queue, so nextWorkout can wait up to 10 seconds for a reply.
     */
    private val toWatch = LinkedBlockingQueue<MessageEvent>()
    /**
     * Only paths starting with /gymup_phone_ are queued, so the test's own /gymup_wear_ sends
     * never reach the queue.
     */
    private val watch = MessageClient.OnMessageReceivedListener { if (it.path.startsWith("/gymup_phone_")) toWatch.add(it) }
    private lateinit var service: ServiceController<MessageFromWearService>
    /**
     * The id of the exercise made in setUp, read by every test; it is 0 until setUp runs.
     */
    private var wExerciseId = 0L

    @Before
    fun setUp() {
        // the phone app and the watch app are installed on two connected devices
        Wearable.getCapabilityClient(app).addLocalCapability("capability_gymup_phone")
        Wearable.getCapabilityClient(app).addLocalCapability("capability_gymup_wear")
        Wearable.getMessageClient(app).addListener(watch)
        // create() only: the service handles nothing until a test sends a message.
        service = Robolectric.buildService(MessageFromWearService::class.java).create()

        // a workout in progress with one exercise (weight and reps)
        val workout = Workout(
            Long.MIN_VALUE, get<CurrentUserManager>().currUserId, null, System.currentTimeMillis() - 600_000, null, null,
            null, null, null, null, null, null, null, null, null, null, null, null, null, null, null
        )
        get<WorkoutRepo>().addWorkout(workout)
        val wExercise = get<WExerciseRepo>().createEmptyWExercise().apply {
            // Reference exercise 1 must exist: theWatchGetsTheActiveWorkout reads
            // getThExercise(1)!!.
            thExerciseId = 1
            isMeasureWeight = true
            isMeasureReps = true
        }
        get<WExerciseRepo>().addWExerciseToWorkout(workout.id, wExercise)
        // The id is read after addWExerciseToWorkout, so it is the one the repository stored.
        wExerciseId = wExercise.id
    }

    @After
    fun tearDown() {
        // The service goes first, then the listener and the capabilities, so no later test sees a
        // leftover listener or node.
        service.destroy()
        Wearable.getMessageClient(app).removeListener(watch)
        Wearable.getCapabilityClient(app).removeLocalCapability("capability_gymup_phone")
        Wearable.getCapabilityClient(app).removeLocalCapability("capability_gymup_wear")
    }

    @Test
    fun theWatchGetsTheActiveWorkout() {
        // The body is empty: the path alone asks for the workout.
        send("/gymup_wear_workout_request", "")

        // The reply carries the exercise from setUp, named by the reference exercise's bestName.
        val exercise = nextWorkout().wearWorkout!!.wearWExercise!!
        assertEquals(wExerciseId, exercise.wExerciseId)
        assertEquals(get<ThExerciseRepo>().getThExercise(1)!!.bestName, exercise.thExerciseName)
    }

    @Test
    fun aSetAddedOnTheWatchIsSavedAndSentBack() {
        // setId is null, as for a set just made on the watch, so the set's id must come from the
        // phone's database.
        send("/gymup_wear_add_set", WearSetJsonAdapter(moshi).toJson(WearSet(
            setId = null, wExerciseId = wExerciseId, type = SetType.CURRENT, weight = 60f, koef1 = 1f, koef2 = 0f,
            weightUnit = 1, distance = null, distanceUnit = 13, time = null, timeUnit = 53, reps = 10f,
            effort = Effort.EFFORT_NORMAL,
        )))

        // single() fails unless exactly one set was stored for the exercise. Effort is stored as
        // its id.
        val saved = get<SetRepo>().getSets(wExerciseId).single()
        assertEquals(60f, saved.weightKg)
        assertEquals(10f, saved.reps)
        assertEquals(Effort.EFFORT_NORMAL.id, saved.effort)
        // The reply carries the set with the id the database gave it, not the null it was sent
        // with.
        val sent = nextWorkout().wearWorkout!!.wearWExercise!!.sets.single()
        assertEquals(saved.id, sent.setId)
        assertEquals(10f, sent.reps)
    }

    @Test
    fun aSetsAddedWeightReachesTheWatchInTheWatchsUnit() {
        // a user who chose imperial units in the settings; the set has 10 kg added (koef2, kept in kg)
        get<PrefProvider>().saveString("unitSystem", "imperial")
        // Both the preference and LocaleManager are set to imperial before the request.
        get<LocaleManager>().registerUnitSystemChanged("imperial")
        val wExercise = get<WExerciseRepo>().getWExercise(wExerciseId)!!
        // The set is added straight through the repository, so only the outgoing conversion is
        // tested; koef2 is 10, kept in kg.
        get<SetRepo>().addSet(wExercise, WSet(
            wExerciseId = wExerciseId, weightKg = 50f, reps = 10f, koef1 = 1f, koef2 = 10f,
            finishDateTime = System.currentTimeMillis(),
        ))

        send("/gymup_wear_workout_request", "")

        val sent = nextWorkout().wearWorkout!!.wearWExercise!!.sets.single()
        assertEquals(UnitHelper.UNIT_WEIGHT_LB, sent.weightUnit)
        // The expected value comes from UnitHelper itself, so this checks that the unit is chosen
        // and the conversion applied, within 0.01.
        assertEquals(UnitHelper.convert(10f, UnitHelper.UNIT_WEIGHT_KG, UnitHelper.UNIT_WEIGHT_LB), sent.koef2, 0.01f)
    }

    @Test
    fun anExerciseFinishedOnTheWatchIsFinished() {
        // The body is the exercise id as decimal text.
        send("/gymup_wear_finish_exercise", wExerciseId.toString())

        // Drops the repository's cached entities first, so the check sees what the service stored
        // rather than the object held since setUp.
        get<WExerciseRepo>().resetCachedEntities()
        assertNotNull(get<WExerciseRepo>().getWExercise(wExerciseId)!!.finishDateTime)
        // Finishing also sends a workout reply; taking it checks that the reply arrives within 10
        // seconds and leaves no reply queued.
        nextWorkout()
    }

    // as the watch's MessageEventStorage.sendMsg: to the nodes with the phone app
    private fun send(path: String, msg: String) {
        val capabilities = Wearable.getCapabilityClient(app).getAllCapabilities(CapabilityClient.FILTER_REACHABLE).result
        // The !! fails the send if setUp's phone capability is not reachable.
        capabilities["capability_gymup_phone"]!!.nodes.forEach {
            // Reading .result of each send's Task makes a failed send throw here.
            Wearable.getMessageClient(app).sendMessage(it.id, path, msg.toByteArray()).result
        }
    }

    private fun nextWorkout(): WearWorkoutResponse {
        // poll() gives null after 10 seconds without a reply, and the !! then fails the test.
        val msg = toWatch.poll(10, TimeUnit.SECONDS)!!
        // The next phone message must be the workout response; any other phone message that is
        // first in the queue fails here.
        assertEquals("/gymup_phone_workout_response", msg.path)
        // String(ByteArray) decodes as UTF-8, matching toByteArray() in send, before the shared
        // DTO adapter parses it.
        return WearWorkoutResponseJsonAdapter(moshi).fromJson(String(msg.data))!!
    }
}

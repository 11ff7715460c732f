package com.torlaria.gymup.wear

import android.app.NotificationManager
import android.content.Context
import android.media.SoundPool
import android.os.Handler
import android.os.VibratorManager
import android.view.Choreographer
import androidx.compose.ui.platform.AndroidUiDispatcher
import androidx.core.app.NotificationCompat
import com.google.android.gms.wearable.MessageClient
import com.google.android.gms.wearable.Wearable
import com.squareup.moshi.Moshi
import com.torlaria.gymup.common.domain.SetType
import com.torlaria.gymup.common.domain.WearSetJsonAdapter
import com.torlaria.gymup.wear.data.MessageFromPhoneService
import com.torlaria.gymup.wear.data.service.AlarmServiceImpl
import com.torlaria.gymup.wear.data.storage.MessageEventStorage
import com.torlaria.gymup.wear.data.storage.PhoneMessageStorage
import com.torlaria.gymup.wear.data.storage.WearWorkoutStorage
import com.torlaria.gymup.wear.domain.repository.WearWorkoutRepo
import com.torlaria.gymup.wear.domain.service.AlarmService
import com.torlaria.gymup.wear.presentation.request.RequestActivity
import com.torlaria.gymup.wear.presentation.set.SetActivity
import com.torlaria.gymup.wear.presentation.workout.WorkoutActivity
import com.torlaria.gymup.wear.PhoneEnd.Companion.waitFor
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import kotlin.coroutines.ContinuationInterceptor

/** The watch app's jobs: each through its own screens, with the phone answering on the message bus (PhoneEnd). */
@RunWith(RobolectricTestRunner::class)
class WatchPhoneLinkTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var phone: PhoneEnd
    private lateinit var service: ServiceController<MessageFromPhoneService>

    @Before
    fun setUp() {
        // Compose keeps one AndroidUiDispatcher (with its frame clock) for the whole JVM, made in the first test: point it
        // at this test's Choreographer, whose clock Robolectric has reset, and post its callback again, as one that the
        // previous test left posted went with that test's looper, and its flag would hold back every later dispatch.
        val ui = AndroidUiDispatcher.Main[ContinuationInterceptor] as AndroidUiDispatcher
        ReflectionHelpers.setField(ui, "choreographer", Choreographer.getInstance())
        ReflectionHelpers.setField(ui.frameClock, "choreographer", Choreographer.getInstance())
        val callback = ReflectionHelpers.getField<Any>(ui, "dispatchCallback")
        ReflectionHelpers.getField<Handler>(ui, "handler").post(callback as Runnable)
        ui.choreographer.postFrameCallback(callback as Choreographer.FrameCallback)
        // the watch app's listeners start on Dispatchers.IO with the app; a message that comes before they listen is lost
        waitFor {
            listOf(MessageEventStorage::class to "_messageEvents", PhoneMessageStorage::class to "_phoneMessages",
                WearWorkoutStorage::class to "_wearWorkoutResponseFlow").map { (type, name) ->
                ReflectionHelpers.getField<MutableSharedFlow<*>>(GlobalContext.get().get<Any>(type), name).subscriptionCount.value
            }.takeIf { it == listOf(1, 2, 1) }  // PhoneMessageStorage; WearWorkoutStorage and the app's message use case; the repo
        }
        phone = PhoneEnd(app)
        // the system starts the watch's listener service for messages from the phone
        service = Robolectric.buildService(MessageFromPhoneService::class.java).create()
    }

    @After
    fun tearDown() {
        service.destroy()
        phone.close()
        stopKoin()
    }

    @Test
    fun asksThePhoneForTheActiveWorkoutAndShowsIt() {
        val request = Robolectric.buildActivity(RequestActivity::class.java).setup()

        val msg = phone.nextMessage()
        assertEquals("/gymup_wear_workout_request", msg.path)
        assertEquals("", String(msg.data))  // no options: the phone answers with its active exercise
        phone.sendWorkout(PhoneEnd.workout())

        val next = waitFor { shadowOf(app).nextStartedActivity }
        assertEquals(WorkoutActivity::class.java.name, next.component!!.className)
        assertTrue(request.get().isFinishing)
        val screen = Screen(Robolectric.buildActivity(WorkoutActivity::class.java, next).setup().get())
        waitFor { screen.texts().takeIf { "Bench press" in it } }
        assertTrue(screen.texts().containsAll(listOf("3x10", "60", "10", "57.5", "12")))

        // and the workout stays on the watch face as an ongoing notification
        val nm = app.getSystemService(NotificationManager::class.java)
        val notification = waitFor { shadowOf(nm).allNotifications.firstOrNull() }
        assertEquals("Bench press", NotificationCompat.getContentText(notification))
    }

    @Test
    fun aWorkoutTheWatchHandlesBeforeItsRequestIsSentStillOpens() {
        // the phone answers at once: the watch has handled the answer before its send call returns
        val repo = GlobalContext.get().get<WearWorkoutRepo>()
        val messageClient = Wearable.getMessageClient(app)
        val answerAtOnce = MessageClient.OnMessageReceivedListener {
            if (it.path != "/gymup_wear_workout_request") return@OnMessageReceivedListener
            phone.sendWorkout(PhoneEnd.workout())
            val end = System.currentTimeMillis() + 5000
            while ((repo.wearWorkoutFlow as SharedFlow).replayCache.isEmpty() && System.currentTimeMillis() < end) {
                Thread.sleep(10)
            }
        }
        messageClient.addListener(answerAtOnce)
        try {
            Robolectric.buildActivity(RequestActivity::class.java).setup()

            val next = waitFor { shadowOf(app).nextStartedActivity }
            assertEquals(WorkoutActivity::class.java.name, next.component!!.className)
        } finally {
            messageClient.removeListener(answerAtOnce)
        }
    }

    @Test
    fun addsASetWithTheEnteredValues() {
        phone.sendWorkout(PhoneEnd.workout())
        val workout = Screen(Robolectric.buildActivity(WorkoutActivity::class.java).setup().get())
        waitFor { workout.texts().takeIf { "Bench press" in it } }
        workout.scrollUntil { workout.buttons().size >= 6 }
        workout.click(workout.buttons()[0])  // "+": a new set, from the previous workout's set

        val intent = waitFor { shadowOf(app).nextStartedActivity }
        assertEquals(SetActivity::class.java.name, intent.component!!.className)
        val setActivity = Robolectric.buildActivity(SetActivity::class.java, intent).setup().get()
        val screen = Screen(setActivity)
        waitFor { screen.texts().takeIf { "57.5" in it && "12" in it } }
        screen.click(screen.buttons().filter { "+" in Screen.textsOf(it) }[1])  // reps 12 -> 13
        waitFor { screen.texts().takeIf { "13" in it } }
        screen.scrollUntil { "Add" in screen.texts() }
        screen.clickText("Add")

        val msg = phone.nextMessage()
        assertEquals("/gymup_wear_add_set", msg.path)
        val set = WearSetJsonAdapter(Moshi.Builder().build()).fromJson(String(msg.data))!!
        assertEquals(81L, set.wExerciseId)
        assertEquals(null, set.setId)
        assertEquals(SetType.CURRENT, set.type)
        assertEquals(57.5f, set.weight)
        assertEquals(13f, set.reps)
        assertEquals(1, set.weightUnit)
        waitFor { setActivity.isFinishing.takeIf { it } }
    }

    @Test
    fun aFirstSetGoesOutInTheUnitsItsScreenShows() {
        // distance and time in metres and seconds, no set yet: nothing to take the units from but the exercise
        val first = PhoneEnd.workout(sets = emptyList())
        phone.sendWorkout(first.copy(wearWExercise = first.wearWExercise!!.copy(
            weightMeasure = false, repsMeasure = false, distanceMeasure = true, timeMeasure = true,
            distanceUnit = 12, timeUnit = 52,
        )))
        val workout = Screen(Robolectric.buildActivity(WorkoutActivity::class.java).setup().get())
        waitFor { workout.texts().takeIf { "Bench press" in it } }
        workout.click(workout.buttons()[0])  // "+"
        val intent = waitFor { shadowOf(app).nextStartedActivity }
        val screen = Screen(Robolectric.buildActivity(SetActivity::class.java, intent).setup().get())
        waitFor { screen.texts().takeIf { it.containsAll(listOf("Distance, m", "Time, sec")) } }
        screen.buttons().filter { "+" in Screen.textsOf(it) }.forEach { screen.click(it) }  // 1 m, 5 sec
        waitFor { screen.texts().takeIf { "5" in it } }
        screen.scrollUntil { "Add" in screen.texts() }
        screen.clickText("Add")

        val set = WearSetJsonAdapter(Moshi.Builder().build()).fromJson(String(phone.nextMessage().data))!!
        assertEquals(listOf(1f, 12, 5f, 52), listOf(set.distance, set.distanceUnit, set.time, set.timeUnit))
    }

    @Test
    fun addOnTheSetScreenOfAStaleExerciseDoesNotCrash() {
        phone.sendWorkout(PhoneEnd.workout())
        val workout = Screen(Robolectric.buildActivity(WorkoutActivity::class.java).setup().get())
        waitFor { workout.texts().takeIf { "Bench press" in it } }
        // a set screen for an exercise the workout no longer holds (the phone moved on to 81)
        val setActivity = Robolectric.buildActivity(SetActivity::class.java, SetActivity.getStartIntent(app, 99L, null))
            .setup().get()
        val screen = Screen(setActivity)
        waitFor { ShadowToast.getTextOfLatestToast()?.takeIf { it == "Error" } }
        screen.scrollUntil { "Add" in screen.texts() }
        screen.clickText("Add")  // no exercise to add a set to: the tap does nothing

        waitFor { setActivity.isFinishing.takeIf { it } }
        assertEquals("Error", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun finishesTheExerciseAndShowsTheNextOne() {
        phone.sendWorkout(PhoneEnd.workout())
        val screen = Screen(Robolectric.buildActivity(WorkoutActivity::class.java).setup().get())
        waitFor { screen.texts().takeIf { "Bench press" in it } }
        screen.scrollUntil { screen.buttons().size >= 6 }
        screen.click(screen.buttons()[1])  // the flag

        val msg = phone.nextMessage()
        assertEquals("/gymup_wear_finish_exercise", msg.path)
        assertEquals("81", String(msg.data))
        // the phone finishes it and answers with the next exercise
        phone.sendWorkout(PhoneEnd.workout(wExerciseId = 82, name = "Squat", sets = emptyList()))
        waitFor { screen.texts().takeIf { "Squat" in it } }
    }

    @Test
    fun showsTheRestCountdownAndASendErrorWithItsReason() {
        // the phone's rest timer rings in five minutes: the countdown shows beside the chronometer
        phone.sendWorkout(PhoneEnd.workout().copy(alarmTime = System.currentTimeMillis() + 300_500))
        val screen = Screen(Robolectric.buildActivity(WorkoutActivity::class.java).setup().get())
        // (real time passes while the screen is built: any value in the last ten seconds of the five minutes)
        waitFor { screen.texts().takeIf { texts -> texts.any { it == "05:00" || it.matches(Regex("04:5\\d")) } } }

        // the phone app is gone: finishing the exercise tells why it was not sent
        phone.close()
        screen.scrollUntil { screen.buttons().size >= 6 }
        screen.click(screen.buttons()[1])  // the flag
        waitFor { ShadowToast.getTextOfLatestToast()?.takeIf { it == "Send error: The app is not found on the phone" } }
    }

    @Test
    fun aWorkoutPushedByThePhoneOpensTheWorkoutScreen() {
        phone.pushWorkout(PhoneEnd.workout())

        val intent = waitFor { shadowOf(app).nextStartedActivity }
        assertEquals(WorkoutActivity::class.java.name, intent.component!!.className)
        assertEquals(100L, shadowOf(vibrator()).milliseconds)
        val screen = Screen(Robolectric.buildActivity(WorkoutActivity::class.java, intent).setup().get())
        waitFor { screen.texts().takeIf { "Bench press" in it } }
    }

    @Test
    fun anAlarmFromThePhoneVibratesAndPlaysTheAlarmSound() {
        Robolectric.buildActivity(WorkoutActivity::class.java).setup()
        phone.pushAlarm(playSound = true, vibrate = true)

        waitFor { shadowOf(vibrator()).milliseconds.takeIf { it == 100L } }
        val alarmService = GlobalContext.get().get<AlarmService>() as AlarmServiceImpl
        @Suppress("UNCHECKED_CAST")
        val soundPool = (AlarmServiceImpl::class.java.getDeclaredField("spMainAlarm\$delegate")
            .apply { isAccessible = true }.get(alarmService) as Lazy<SoundPool>).value
        waitFor { shadowOf(soundPool).wasResourcePlayed(R.raw.main_alarm).takeIf { it } }
    }

    @Test
    fun closeFromThePhoneClosesTheWatchApp() {
        phone.sendWorkout(PhoneEnd.workout())
        val activity = Robolectric.buildActivity(WorkoutActivity::class.java).setup().get()
        val nm = app.getSystemService(NotificationManager::class.java)
        waitFor { shadowOf(nm).allNotifications.firstOrNull() }

        phone.closeWearApp()

        waitFor { activity.isFinishing.takeIf { it } }
        waitFor { shadowOf(nm).allNotifications.isEmpty().takeIf { it } }
    }

    @Test
    fun withoutThePhoneAppTheRequestFailsAndOffersARetry() {
        phone.close()  // the phone app is not installed on the phone
        val screen = Screen(Robolectric.buildActivity(RequestActivity::class.java).setup().get())

        waitFor { screen.texts().takeIf { "No connection with the phone" in it } }
        assertEquals(listOf("!"), screen.buttons().map { Screen.textsOf(it).single() })
    }

    private fun vibrator() = app.getSystemService(VibratorManager::class.java).defaultVibrator
}

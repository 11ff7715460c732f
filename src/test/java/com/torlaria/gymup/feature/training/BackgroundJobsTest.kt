/*
 * Drives the app's two kinds of background work in a Robolectric run and checks the notifications
 * they post. The first test makes a set start a rest, reads the two pending alarms from the
 * shadowed AlarmManager and sends their PendingIntents by hand at their times. The second test
 * installs a test WorkManager, plans a workout and lets the reminder's delayed work run by
 * advancing the main looper's clock. Both tests read notifications through the shadowed
 * NotificationManager. The @After step removes the installed WorkManager so that no later test
 * sees it.
 */
package com.torlaria.gymup.feature.training

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.view.View
import androidx.work.Configuration
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.taskexecutor.TaskExecutor
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import com.torlaria.gymup.R
import com.torlaria.gymup.appcore.pref.PrefProvider
import com.torlaria.gymup.feature.training.data.WorkoutReminderWorker
import com.torlaria.gymup.feature.training.domain.repository.ActiveWorkoutManager
import com.torlaria.gymup.feature.training.domain.repository.WExerciseRepo
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import android.os.Looper
import java.time.Duration
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager

/** What the app does in the background: the rest alarms through AlarmManager, the workout reminder through WorkManager. */
class BackgroundJobsTest : TrainingAppTest() {
    /**
     * A getter, so each use takes a fresh shadow of the app's NotificationManager rather than one
     * captured before the test starts.
     */
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java))

    /**
     * Without this reset, the test WorkManager installed by the reminder test would stay as the
     * delegate that later WorkManager.getInstance calls return.
     */
    @After fun dropWorkManager() = WorkManagerImpl.setDelegate(null)

    @Test
    fun theRestAlarmsFireThePreAlarmAndTheMainAlarm() {
        // The shadow then reports that exact alarms may be scheduled, so the rest alarms are
        // expected to appear among the scheduled alarms.
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        // settings: the pre-alarm 5 s before the end of rest, with a notification (both use one notification, which
        // each clears 3 s after showing it: the pre-alarm's is gone before the main alarm's comes)
        koin<PrefProvider>().apply { saveInt("preAlarm_time", 5); saveBoolean("preAlarm_isNotify", true) }
        val (activity, workout) = createWorkout("Pull")
        val wExercise = addExercise(activity, workout, "Deadlift")
        val exercises = koin<WExerciseRepo>()
        // The rest is longer than the 5 s pre-alarm lead, so both the pre-alarm and the main alarm
        // still lie in the future when the set is saved.
        exercises.saveWExercise(exercises.getWExercise(wExercise.id)!!.apply { restAfterWorking = 8 })
        // Lets the saved rest value reach the screen before the exercise is opened.
        idle()
        // Opens the exercise, then the FAB opens the set editor and saving the set starts the rest
        // that schedules the alarms.
        activity.tapRow()
        tap(activity.findViewById<View>(R.id.fab))
        enterSet(activity, "100", "3")

        val manager = koin<ActiveWorkoutManager>()
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
        // Both conditions are needed: two scheduled alarms and a known pre-alarm time, which
        // fire() below reads.
        assertTrue(waitFor { alarms.scheduledAlarms.size == 2 && manager.preAlarmTime != null })
        // The main alarm's time is read now, while both alarms are pending, and kept for the
        // second fire().
        val mainAt = manager.alarmTime!!
        // the system fires each alarm's PendingIntent at its time
        fun fire(receiver: String, at: Long) {
            // Sleeps until 200 ms past the alarm's time, so the receiver finds the alarm due;
            // maxOf keeps the sleep at 0 if that time has passed. For an alarm 3000 ms ahead it
            // sleeps 3200 ms.
            Thread.sleep(maxOf(0L, at - System.currentTimeMillis() + 200))
            // single() fails the test if no pending alarm, or more than one, targets a class name
            // ending in the receiver's name.
            alarms.scheduledAlarms.map { it.operation!! }
                .single { shadowOf(it).savedIntent.component!!.className.endsWith(receiver) }.send()
        }
        // the receiver runs on the main looper, the alarm on an IO thread, which clears its notification 3 s later:
        // look for it meanwhile without running the main looper (a busy machine's idle can outlast those 3 s)
        fun alarmNotification(): Notification? {
            // One idle lets the receiver run; then the loop polls for up to 250 × 20 ms = 5 s,
            // returning as soon as the notification appears.
            idle()
            repeat(250) { notifications.getNotification(98939)?.let { return it }; Thread.sleep(20) }
            return null
        }
        // The pre-alarm comes first and must post on its own channel.
        fire("PreAlarmReceiver", manager.preAlarmTime!!)
        assertEquals("channelPreAlarm", alarmNotification()?.channelId)

        // The main alarm reuses the notification id, so this looks only after the pre-alarm's
        // notification was cleared.
        fire("MainAlarmReceiver", mainAt)
        val main = alarmNotification()
        assertEquals("channelMainAlarm", main?.channelId)
        // The main alarm's notification carries the "time expired" title.
        assertEquals(app.getString(R.string.bandNotification_timeExpired_msg),
            main!!.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
    }

    @Test
    fun theReminderWorkerRemindsOfTodaysPlannedWorkout() {
        // WorkManager as the app's start-up would provide it
        val config = Configuration.Builder().build()
        // createTestWorkManager is found by reflection and called with a null receiver, as a
        // static method taking the context, the configuration and a task executor.
        val create = Class.forName("androidx.work.impl.WorkManagerImplExtKt").getMethod("createTestWorkManager",
            android.content.Context::class.java, Configuration::class.java, TaskExecutor::class.java)
        // Installed as the delegate, it is what WorkManager.getInstance(app) returns until the
        // @After step clears it.
        WorkManagerImpl.setDelegate(create.invoke(null, app, config, WorkManagerTaskExecutor(config.taskExecutor)) as WorkManagerImpl)
        // setting: remind 1 minute before a planned workout
        koin<PrefProvider>().saveString("remindBeforeWorkout", "1")
        // A start 80 s ahead puts the reminder at 80 − 60 = 20 s after planning.
        val (_, planned) = planWorkout("Evening run", System.currentTimeMillis() + 80_000)

        // the app's next start schedules the reminder (a minute before the start, some 20 s from the planning)
        launchMain()
        // Waits until the app's start has enqueued the unique reminder work.
        assertTrue(waitFor { WorkManager.getInstance(app).getWorkInfosForUniqueWork(WorkoutReminderWorker.ID).get()
            .any { it.state == WorkInfo.State.ENQUEUED } })

        // its time comes; WorkManager's delayed start runs on the main looper's clock
        Thread.sleep(maxOf(0L, planned.startDateTime - 60_000 - System.currentTimeMillis() + 500))
        // Advancing the main looper by two minutes lets WorkManager's delayed start, timed on that
        // clock, run the worker.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2))
        // Polls because the worker posts the reminder after the looper step returns.
        assertTrue(waitFor { notifications.getNotification(549876) != null })
        val reminder = notifications.getNotification(549876)
        assertEquals(app.getString(R.string.notification_todayWorkout_title),
            reminder.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        // The reminder's text begins with the planned workout's name.
        assertTrue(reminder.extras.getCharSequence(Notification.EXTRA_TEXT).toString().startsWith("Evening run"))
    }
}

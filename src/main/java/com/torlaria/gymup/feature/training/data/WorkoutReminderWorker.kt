/*
 * Runs as background work that logs a wake-up and an analytics event, then asks
 * WorkoutReminderManager to remind if needed. It then has the manager schedule the next check one
 * hour (3,600,000 ms) ahead and always reports success.
 */
package com.torlaria.gymup.feature.training.data

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.torlaria.gymup.appcore.analytic.AnalyticManager
import com.torlaria.gymup.feature.training.domain.repository.WorkoutReminderManager
import java.util.concurrent.TimeUnit
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import timber.log.Timber

class WorkoutReminderWorker(context: Context, workerParams: WorkerParameters) :
    Worker(context, workerParams), KoinComponent {

    /**
     * Resolved lazily through Koin on first use, which happens inside doWork.
     */
    private val analyticManager: AnalyticManager by inject()
    private val workoutReminderManager: WorkoutReminderManager by inject()

    override fun doWork(): Result {
        Timber.i("I'm awake and gonna check reminders")
        analyticManager.logEvent("reminder_wokeUp", null)
        workoutReminderManager.remindIfNecessary()
        workoutReminderManager.updateWorkoutReminder(TimeUnit.HOURS.toMillis(1))
        return Result.success()
    }

    companion object {
        var ID = "workoutReminderWorker"
    }
}

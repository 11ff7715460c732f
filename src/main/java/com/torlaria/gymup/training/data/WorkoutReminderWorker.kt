/*
 * A WorkManager worker logs a wake-up event and lets the repository send a reminder if it decides
 * one is due. It then calls for the next reminder update one hour later and reports success.
 */
package com.torlaria.gymup.training.data

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.torlaria.gymup.analytic.domain.AnalyticRepo
import com.torlaria.gymup.training.domain.repository.WorkoutReminderRepo
import java.util.concurrent.TimeUnit
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import timber.log.Timber

/**
 * Worker that sends workout reminders if necessary and updates reminding.
 */
  class WorkoutReminderWorker(context: Context, workerParams: WorkerParameters) : Worker(context,
    workerParams), KoinComponent {
    private val analyticRepo: AnalyticRepo by inject()
    private val workoutReminderRepo: WorkoutReminderRepo by inject()

    override fun doWork(): Result {
      Timber.i("I'm awake and gonna check reminders")

      analyticRepo.logEvent("reminder_wokeUp", null)
      workoutReminderRepo.remindIfNecessary()
      // TimeUnit.HOURS.toMillis(1) gives 3,600,000 milliseconds, which is passed to
      // updateWorkoutReminder.
      workoutReminderRepo.updateWorkoutReminder(TimeUnit.HOURS.toMillis(1))

      // Success is returned without checking any result, so WorkManager does not ask for a retry
      // of this run.
      return Result.success()
    }

    companion object {
      var ID = "workoutReminderWorker"
    }
  }

/*
 * Writes a workout to Google Fit as a strength-training session and deletes Fit data for a
 * workout's time range. Both operations read the current Google account from the profile flow and
 * return false when there is none. Otherwise they wrap the Fit client's Task in suspendCoroutine
 * and resume with whether the task succeeded. getSafeEndTime gives push and removal the same end
 * time, so removing by workout targets the interval that was pushed.
 */
package com.torlaria.gymup.training.data

import android.content.Context

import com.torlaria.gymup.R
import com.torlaria.gymup.common.domain.ResRepo
import com.torlaria.gymup.profile.domain.ProfileRepo
import com.torlaria.gymup.training.domain.entity.Workout
import com.torlaria.gymup.training.domain.repository.GoogleFitRepo
import com.google.android.gms.fitness.Fitness
import com.google.android.gms.fitness.FitnessActivities
import com.google.android.gms.fitness.data.DataType
import com.google.android.gms.fitness.data.Session
import com.google.android.gms.fitness.request.DataDeleteRequest
import com.google.android.gms.fitness.request.SessionInsertRequest

import java.util.concurrent.TimeUnit

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class GoogleFitRepoImpl(
    private val context: Context,
    private val resRepo: ResRepo,
    private val profileRepo: ProfileRepo,
) : GoogleFitRepo {

    override suspend fun pushSessionToFit(workout: Workout): Boolean {
        // Uses the flow's current value only and does not wait for a sign-in.
        val value = profileRepo.getGoogleAccountFlow().value ?: return false

        // Отправляем информацию о тренировке в фитнес
        return suspendCoroutine { continuation ->
            val session = Session.Builder()
                .setName(workout.landmark ?: resRepo.res.getString(R.string.msg_workout))
                .setIdentifier("workout" + workout.startDateTime)
                .setActivity(FitnessActivities.STRENGTH_TRAINING)
                .setStartTime(workout.startDateTime, TimeUnit.MILLISECONDS)
                .setEndTime(getSafeEndTime(workout), TimeUnit.MILLISECONDS)
                .build()

            // Build a session insert request
            val insertRequest = SessionInsertRequest.Builder()
                .setSession(session)
                .build()

            // Insert the session into the sessions API
            Fitness.getSessionsClient(context, value)
                .insertSession(insertRequest)
                .addOnCompleteListener {
                    // The complete listener fires once per task, so the continuation resumes
                    // exactly once. A failure arrives as false rather than as an exception.
                    continuation.resume(it.isSuccessful)
                }
        }
    }

    override suspend fun removeSessionFromFit(workout: Workout): Boolean {
        // Delegates to the time-range overload with the same end time that pushSessionToFit used.
        return removeSessionFromFit(workout.startDateTime, getSafeEndTime(workout))
    }

    /**
     * @param startTime начало созданной тренировки
     * @param endTime завершение созданной тренировки
     */
    override suspend fun removeSessionFromFit(
        startTime: Long,
        endTime: Long
    ): Boolean {
        val value = profileRepo.getGoogleAccountFlow().value ?: return false

        return suspendCoroutine { continuation ->
            val dataDeleteRequest = DataDeleteRequest.Builder()
                .setTimeInterval(startTime, endTime, TimeUnit.MILLISECONDS)
                .addDataType(DataType.TYPE_WORKOUT_EXERCISE)
                .deleteAllSessions()
                .build()

            // Deletes workout-exercise data and every session inside the interval, not only the
            // session pushed for this workout.
            Fitness.getHistoryClient(context, value)
                .deleteData(dataDeleteRequest)
                .addOnCompleteListener {
                    continuation.resume(it.isSuccessful)
                }
        }
    }

    /**
     * Возвращает дату завершения тренировки, но в случае если результат длительности
     * неприемлем, то делаем вид, что тренировка длилась 1 час
     */
    private fun getSafeEndTime(workout: Workout): Long {
        // Example: a workout starting at 1,000,000 ms with an unacceptable duration ends at
        // 4,600,000 ms, one hour later.
        return if (workout.isResultDurationAcceptable) {
            workout.finishDateTime
        } else {
            workout.startDateTime + TimeUnit.HOURS.toMillis(1)
        }
    }
}

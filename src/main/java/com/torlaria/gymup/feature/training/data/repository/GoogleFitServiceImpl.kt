/*
 * Publishes a workout to Google Fit as a strength-training session, and deletes Fit sessions and
 * workout exercise data over a time range, using the Google account held by the profile manager.
 * If there is no account, each call returns false without contacting Fit. Each call wraps the Play
 * services Task in suspendCoroutine and resumes with the task's success flag, so failure or
 * cancellation yields false rather than an exception. Both pushing and removing a workout take
 * their end time from getSafeEndTime, so removal covers the same interval that was pushed.
 */
package com.torlaria.gymup.feature.training.data.repository

import android.content.Context
import com.torlaria.gymup.R
import com.torlaria.gymup.feature.profile.domain.ProfileManager
import com.torlaria.gymup.feature.training.domain.entity.Workout
import com.torlaria.gymup.feature.training.domain.entity.isAcceptableResultDuration
import com.torlaria.gymup.feature.training.domain.repository.GoogleFitService
import com.google.android.gms.fitness.Fitness
import com.google.android.gms.fitness.FitnessActivities
import com.google.android.gms.fitness.data.DataType
import com.google.android.gms.fitness.data.Session
import com.google.android.gms.fitness.request.DataDeleteRequest
import com.google.android.gms.fitness.request.SessionInsertRequest
import java.util.concurrent.TimeUnit
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

internal class GoogleFitServiceImpl(
    private val context: Context,
    private val profileManager: ProfileManager
) : GoogleFitService {

    override suspend fun pushSessionToFit(workout: Workout): Boolean {
        val googleAccount = profileManager.googleAccountFlow.value ?: return false

        // The landmark is cut to at most 100 characters; a null landmark falls back to the
        // localized workout string.
        val sessionName = workout.landmark?.take(MAX_SESSION_NAME_LENGTH)
            ?: context.getString(R.string.msg_workout)
        val session = Session.Builder()
            .setName(sessionName)
            .setIdentifier("workout" + workout.startDateTime)
            .setActivity(FitnessActivities.STRENGTH_TRAINING)
            .setStartTime(workout.startDateTime, TimeUnit.MILLISECONDS)
            .setEndTime(getSafeEndTime(workout), TimeUnit.MILLISECONDS)
            .build()

        val request = SessionInsertRequest.Builder()
            .setSession(session)
            .build()

        // Suspends until the completion listener fires; the listener resumes exactly once with
        // true or false.
        return suspendCoroutine { continuation ->
            Fitness.getSessionsClient(context, googleAccount).insertSession(request)
                .addOnCompleteListener { task ->
                    continuation.resume(task.isSuccessful)
                }
        }
    }

    override suspend fun removeSessionFromFit(workout: Workout): Boolean {
        return removeSessionFromFit(workout.startDateTime, getSafeEndTime(workout))
    }

    override suspend fun removeSessionFromFit(
        startTime: Long,
        endTime: Long
    ): Boolean {
        val googleAccount = profileManager.googleAccountFlow.value ?: return false

        // Deletes all sessions in the interval, not only the one this app inserted for the
        // workout.
        val timeInterval = DataDeleteRequest.Builder()
            .setTimeInterval(startTime, endTime, TimeUnit.MILLISECONDS)
            .addDataType(DataType.TYPE_WORKOUT_EXERCISE)
            .deleteAllSessions()
            .build()

        return suspendCoroutine { continuation ->
            Fitness.getHistoryClient(context, googleAccount).deleteData(timeInterval)
                .addOnCompleteListener { task ->
                    continuation.resume(task.isSuccessful)
                }
        }
    }

    /**
     * Uses the finish time only when it is set and the duration is acceptable; otherwise the end
     * is one hour after start, e.g. start 1,000,000 ms gives end 4,600,000 ms.
     */
    private fun getSafeEndTime(workout: Workout): Long {
        return if (workout.isAcceptableResultDuration() && workout.finishDateTime != null) {
            workout.finishDateTime!!
        } else {
            workout.startDateTime + TimeUnit.HOURS.toMillis(1) // 1 hour after start
        }
    }

    companion object {
        const val MAX_SESSION_NAME_LENGTH = 100
    }
}

/*
 * Pushes a workout to Google Fit as a strength_training session, and deletes Fit data over a
 * workout's time span. Both use the Google account held in ProfileRepo and return false at once
 * when there is none. Each Play services Task is bridged into a suspend function that resumes with
 * the task's success flag. Push and removal share getSafeEndTime, so removing a workout covers the
 * same interval that pushing it used.
 */
package com.torlaria.gymup.training.data.repository

import android.content.Context

import com.torlaria.gymup.R
import com.torlaria.gymup.common.domain.ResRepo
import com.torlaria.gymup.feature.profile.domain.ProfileRepo
import com.torlaria.gymup.training.domain.entity.Workout
import com.torlaria.gymup.training.domain.entity.resultDuration
import com.torlaria.gymup.training.domain.repository.GoogleFitRepo
import com.torlaria.gymup.feature.training.domain.entity.isAcceptableDurationForWorkout
import com.torlaria.gymup.feature.training.domain.repository.WorkoutRepo
import com.google.android.gms.fitness.Fitness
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
    private val workoutRepo: WorkoutRepo,
) : GoogleFitRepo {

    override suspend fun pushSessionToFit(workout: Workout): Boolean {
        val account = profileRepo.googleAccountFlow.value ?: return false
        val start = workout.startDateTime
        val end = getSafeEndTime(workout)
        // A landmark is cut to 100 characters. With no landmark, the localized generic workout
        // name is used.
        val name = workout.landmark?.take(MAX_SESSION_NAME_LENGTH)
            ?: resRepo.res.getString(R.string.msg_workout)
        // The identifier is derived from the start time alone. Two pushes of the same workout
        // therefore carry the same identifier.
        val sessionId = "workout$start"

        val session =
            Session.Builder().setName(name).setIdentifier(sessionId)
                .setActivity("strength_training")
                .setStartTime(start, TimeUnit.MILLISECONDS)
                .setEndTime(end, TimeUnit.MILLISECONDS)
                .build()
        val request = SessionInsertRequest.Builder().setSession(session).build()

        // Resumes only from the completion listener with task.isSuccessful, so any failure detail
        // is reduced to false.
        return suspendCoroutine { continuation ->
            Fitness.getSessionsClient(context, account)
                .insertSession(request)
                .addOnCompleteListener { task ->
                    continuation.resume(task.isSuccessful)
                }
        }
    }

    override suspend fun removeSessionFromFit(workout: Workout): Boolean
            = removeSessionFromFit(workout.startDateTime, getSafeEndTime(workout))

    override suspend fun removeSessionFromFit(startTime: Long, endTime: Long): Boolean {
        val account = profileRepo.googleAccountFlow.value ?: return false
        // Deletes workout-exercise data and every session inside the interval, not only the
        // session this class pushed.
        val deleteRequest = DataDeleteRequest.Builder()
            .setTimeInterval(startTime, endTime, TimeUnit.MILLISECONDS)
            .addDataType(DataType.TYPE_WORKOUT_EXERCISE)
            .deleteAllSessions()
            .build()

        return suspendCoroutine { continuation ->
            Fitness.getHistoryClient(context, account)
                .deleteData(deleteRequest)
                .addOnCompleteListener { task ->
                    continuation.resume(task.isSuccessful)
                }
        }
    }

    /**
     * For example, a workout started at 10:00 with no finish time gets an end of 11:00. A finish
     * time is used only when the computed duration passes isAcceptableDurationForWorkout.
     */
    private fun getSafeEndTime(workout: Workout): Long {
        // Falls back to one hour after the start unless the workout has an acceptable duration and a finish time.
        var endTime = workout.startDateTime + TimeUnit.HOURS.toMillis(1)
        if (isAcceptableDurationForWorkout(workout.resultDuration())
            && workout.finishDateTime != null) {
            endTime = workout.finishDateTime!!
        }
        return endTime
    }

    companion object {
        /**
         * Upper bound on the session name taken from the landmark.
         */
        const val MAX_SESSION_NAME_LENGTH = 100
    }
}

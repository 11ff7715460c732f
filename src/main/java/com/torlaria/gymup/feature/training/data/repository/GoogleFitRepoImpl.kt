/*
 * Mirrors workouts into Google Fit, using the Google account currently held by the profile
 * repository. A push inserts one strength-training session, and a removal deletes workout-exercise
 * data and all sessions inside a time interval. Both return false at once when no account is
 * signed in. Otherwise they suspend until the Play services Task completes and return its success
 * flag, so failures come back as false rather than as exceptions. getSafeEndTime gives the push
 * and the workout-based removal the same end time, so a removal covers the interval that was
 * pushed.
 */
package com.torlaria.gymup.feature.training.data.repository

import android.content.Context
import com.torlaria.gymup.R
import com.torlaria.gymup.feature.profile.domain.ProfileRepo
import com.torlaria.gymup.feature.training.domain.entity.Workout
import com.torlaria.gymup.feature.training.domain.entity.isAcceptableDurationForWorkout
import com.torlaria.gymup.feature.training.domain.entity.resultDuration
import com.torlaria.gymup.feature.training.domain.repository.GoogleFitRepo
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
    private val profileRepo: ProfileRepo,
    private val workoutRepo: WorkoutRepo
) : GoogleFitRepo {

    /**
     * Returns true if successfully pushed.
     */
    override suspend fun pushSessionToFit(workout: Workout): Boolean {
        val account = profileRepo.googleAccountFlow.value
        if (account == null) {
            return false
        }

        // The landmark is cut to at most MAX_SESSION_NAME_LENGTH characters, and only a null
        // landmark falls back to the localized workout label.
        var sessionName = workout.landmark?.take(MAX_SESSION_NAME_LENGTH)
        if (sessionName == null) {
            sessionName = context.getString(R.string.msg_workout)
        }

        // The identifier is built from the start time, so a workout starting at 1700000000000 ms
        // gets "workout1700000000000".
        val session = Session.Builder()
            .setName(sessionName)
            .setIdentifier("workout" + workout.startDateTime)
            .setActivity("strength_training")
            .setStartTime(workout.startDateTime, TimeUnit.MILLISECONDS)
            .setEndTime(getSafeEndTime(workout), TimeUnit.MILLISECONDS)
            .build()

        val insertRequest = SessionInsertRequest.Builder()
            .setSession(session)
            .build()

        // The completion listener resumes the coroutine exactly once with task.isSuccessful.
        return suspendCoroutine { cont ->
            Fitness.getSessionsClient(context, account)
                .insertSession(insertRequest)
                .addOnCompleteListener { task ->
                    cont.resume(task.isSuccessful)
                }
        }
    }

    /**
     * Returns true if successfully removed.
     */
    override suspend fun removeSessionFromFit(workout: Workout): Boolean {
        return removeSessionFromFit(
            startTime = workout.startDateTime,
            endTime = getSafeEndTime(workout)
        )
    }

    override suspend fun removeSessionFromFit(startTime: Long, endTime: Long): Boolean {
        val account = profileRepo.googleAccountFlow.value
        if (account == null) {
            return false
        }

        // The interval is given in milliseconds, and deleteAllSessions also removes sessions in
        // that span, along with workout-exercise data.
        val deleteRequest = DataDeleteRequest.Builder()
            .setTimeInterval(startTime, endTime, TimeUnit.MILLISECONDS)
            .addDataType(DataType.TYPE_WORKOUT_EXERCISE)
            .deleteAllSessions()
            .build()

        return suspendCoroutine { cont ->
            Fitness.getHistoryClient(context, account)
                .deleteData(deleteRequest)
                .addOnCompleteListener { task ->
                    cont.resume(task.isSuccessful)
                }
        }
    }

    /**
     * The end time defaults to one hour after the start. The real finishDateTime is used only when
     * the workout's result duration passes isAcceptableDurationForWorkout and a finish time
     * exists. For example, a start of T with an unacceptable duration gives T + 3,600,000 ms.
     */
    private fun getSafeEndTime(workout: Workout): Long {
        var endTime = workout.startDateTime + TimeUnit.HOURS.toMillis(1)
        if (isAcceptableDurationForWorkout(workout.resultDuration())) {
            if (workout.finishDateTime != null) {
                endTime = workout.finishDateTime!!
            }
        }
        return endTime
    }

    companion object {
        /**
         * Character cap applied to the session name taken from the landmark.
         */
        const val MAX_SESSION_NAME_LENGTH = 100
    }
}

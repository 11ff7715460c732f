package com.torlaria.gymup.feature.training.domain.repository

import com.torlaria.gymup.feature.training.domain.entity.Workout

/**
 * Pushes and removes workout sessions in Google Fit.
 */
interface GoogleFitRepo {
    /**
     * These are suspending calls, so call them from a coroutine. Each result is a Boolean outcome.
     */
    suspend fun pushSessionToFit(workout: Workout): Boolean
    suspend fun removeSessionFromFit(startTime: Long, endTime: Long): Boolean
    suspend fun removeSessionFromFit(workout: Workout): Boolean
}

/*
 * Suspending calls push a workout session to Google Fit or remove one, chosen by workout or by
 * time range.
 */
package com.torlaria.gymup.training.domain.repository

import com.torlaria.gymup.training.domain.entity.Workout

interface GoogleFitRepo {
    suspend fun pushSessionToFit(workout: Workout): Boolean
    suspend fun removeSessionFromFit(workout: Workout): Boolean
    suspend fun removeSessionFromFit(startTime: Long, endTime: Long): Boolean
}

/*
 * Suspend calls push or remove a workout's session in Google Fit, reporting each outcome as a
 * Boolean.
 */
package com.torlaria.gymup.feature.training.domain.repository

import com.torlaria.gymup.feature.training.domain.entity.Workout

interface GoogleFitService {
    suspend fun pushSessionToFit(workout: Workout): Boolean
    suspend fun removeSessionFromFit(workout: Workout): Boolean
    suspend fun removeSessionFromFit(startTime: Long, endTime: Long): Boolean
}

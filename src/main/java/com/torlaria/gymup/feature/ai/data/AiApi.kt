/*
 * Declares the single Retrofit endpoint; Retrofit builds the implementation and the base URL
 * supplies scheme and host.
 */
package com.torlaria.gymup.feature.ai.data

import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Backend call of the AI workout analysis. The request goes as JSON (app data and the workout);
 * the reply is an AiResponse.
 */
interface AiApi {

    /**
     * The leading slash makes the path absolute against the base URL's host; replies outside 2xx
     * throw instead of returning.
     */
    @POST("/api/v2/analyze_workout.php")
    suspend fun analyzeWorkout(@Body request: AnalyzeWorkoutRequest): AiResponse
}

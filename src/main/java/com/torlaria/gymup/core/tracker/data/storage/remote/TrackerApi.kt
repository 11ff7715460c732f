/*
 * Retrofit endpoint that POSTs tracker data as the JSON body to install registration and suspends
 * for the backend's parsed reply.
 */
package com.torlaria.gymup.core.tracker.data.storage.remote

import com.torlaria.gymup.core.network.data.model.BackendResponse
import com.torlaria.gymup.core.tracker.data.TrackerDataRequest

import retrofit2.http.Body
import retrofit2.http.POST

internal interface TrackerApi {

    @POST("/api/v2/reg_install.php")
    suspend fun regInstall(@Body trackerDataRequest: TrackerDataRequest): BackendResponse
}

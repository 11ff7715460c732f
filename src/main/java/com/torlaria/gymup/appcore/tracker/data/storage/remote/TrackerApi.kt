/*
 * Retrofit interface that posts a TrackerDataRequest as the request body to reg_install.php and
 * suspends until a BackendResponse arrives.
 */
package com.torlaria.gymup.appcore.tracker.data.storage.remote

import com.torlaria.gymup.appcore.network.data.model.BackendResponse
import com.torlaria.gymup.appcore.tracker.data.TrackerDataRequest

import retrofit2.http.Body
import retrofit2.http.POST

interface TrackerApi {

    @POST("/api/v2/reg_install.php")
    suspend fun regInstall(
        @Body trackerDataRequest: TrackerDataRequest,
    ): BackendResponse
}

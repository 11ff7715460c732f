/*
 * Declares the Retrofit endpoint that posts a device's FCM token to the backend and suspends until
 * the backend responds.
 */
package com.torlaria.gymup.appcore.notification.fcm.data.storage

import com.torlaria.gymup.appcore.network.data.model.BackendResponse
import retrofit2.http.Body
import retrofit2.http.POST

interface PushApi {

    @POST("/api/v2/save_fcm_token.php")
    suspend fun saveToken(
        @Body saveTokenRequest: SaveTokenRequest
    ): BackendResponse

}

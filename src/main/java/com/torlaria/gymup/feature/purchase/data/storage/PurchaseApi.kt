/*
 * Declares the Retrofit calls that ask the backend for the app's paid status: one sends device and
 * install ids with an optional email, the other requires an email.
 */
package com.torlaria.gymup.feature.purchase.data.storage

import com.torlaria.gymup.feature.purchase.data.model.AppStatusResponse
import retrofit2.http.GET
import retrofit2.http.Query

interface PurchaseApi {
    /**
     * Retrofit leaves a null email out of the query string.
     */
    @GET("/app/get_app_status.php")
    suspend fun getAppStatus(
        @Query("device_id") deviceId: String,
        @Query("inst_id") instId: String,
        @Query("email") email: String?
    ): AppStatusResponse

    @GET("/app/get_app_status_by_email.php")
    suspend fun getAppStatusByEmail(
        @Query("device_id") deviceId: String,
        @Query("inst_id") instId: String,
        @Query("email") email: String
    ): AppStatusResponse
}

/*
 * Declares the Retrofit endpoints served through NetManager; each is a suspend call whose
 * leading-slash path resolves from the host root of the base URL.
 */
package com.torlaria.gymup.app_user.model

import com.torlaria.gymup.feature.training.domain.entity.RecordRequest
import com.torlaria.gymup.training.model.net.RecordResponse

import okhttp3.ResponseBody

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface GymupApi {

    /**
     * The reply is decoded by the Moshi converter into AppStatus, so a missing success field fails
     * the call.
     */
    @GET("/app/get_app_status.php")
    suspend fun getAppStatus(
        @Query("device_id") deviceId: String,
        @Query("inst_id") instId: String,
        @Query("email") email: String
    ): AppStatus

    /**
     * Returns the raw body so BackendInfoManager can parse it with org.json instead of through a
     * typed model.
     */
    @GET("/app/get_info.php")
    suspend fun getInfo(
        @Query("app_id") appId: String,
        @Query("device_id") deviceId: String,
        @Query("inst_id") instId: String,
        @Query("email") email: String,
        @Query("lang") lang: String,
        @Query("is_pro") isPro: Boolean,
        @Query("first_launch_time") firstLaunchTime: Long,
        @Query("version_code") versionCode: Int
    ): ResponseBody

    @POST("/api/v2/share_record.php")
    suspend fun shareRecord(
        @Body recordRequest: RecordRequest
    ): RecordResponse
}

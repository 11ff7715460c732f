/*
 * Declares the profile feature's Retrofit calls: a GET that sends install and app details as query
 * parameters and parses the reply into BackendInfoResponse, and a form-encoded POST that uploads
 * exported user data and returns the body as a String.
 */
package com.torlaria.gymup.feature.profile.data.storage

import com.torlaria.gymup.feature.profile.data.entity.BackendInfoResponse
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface ProfileApi {

    @GET("/app/get_info.php")
    suspend fun getInfo(
        @Query("app_id") appId: String,
        @Query("device_id") deviceId: String?,
        @Query("inst_id") instId: String?,
        @Query("email") email: String?,
        @Query("lang") lang: String?,
        @Query("first_launch_time") firstLaunchTime: Long,
        @Query("version_code") versionCode: Int,
        @Query("app_status") appStatus: Int,
    ): BackendInfoResponse

    @FormUrlEncoded
    @POST("/app/store_user_data.php")
    suspend fun exportUserData(
        @Field("inst_id") code: String,
        @Field("lifting") lifting: String,
        @Field("preferences") preferences: String,
        @Field("body") body: String,
    ): String
}

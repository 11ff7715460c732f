/*
 * Declares the Retrofit calls that exchange th exercises with the server: fetching one by guid,
 * asking which image guids are absent, uploading an exercise and uploading an image. Each call is
 * a suspend function, so it must be run from a coroutine, and each path starts with a slash, so it
 * resolves against the host root of the Retrofit base URL.
 */
package com.torlaria.gymup.feature.thexercise.data.storage.remote

import com.torlaria.gymup.appcore.network.data.model.UploadResponse
import com.torlaria.gymup.feature.thexercise.data.entity.GetThExerciseResponse
import com.torlaria.gymup.feature.thexercise.data.entity.NotExistImagesResponse
import com.torlaria.gymup.feature.thexercise.data.entity.UploadThExerciseRequest

import okhttp3.MultipartBody

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

interface ThExerciseApi {
    @GET("/api/v2/thexercises/get_thexercise.php")
    suspend fun getThExercise(
        @Query("guid") guid: String
    ): GetThExerciseResponse

    @POST("/api/v2/thexercises/get_not_exist_images.php")
    suspend fun getNotExistImages(
        @Body guids: List<String>
    ): NotExistImagesResponse

    @POST("/api/v2/thexercises/upload_thexercise.php")
    suspend fun uploadThExercise(
        @Body uploadThExerciseRequest: UploadThExerciseRequest
    ): UploadResponse


    /**
     * With Multipart every parameter must be a Part; a MultipartBody.Part carries its own form
     * name and headers, so the annotation needs no name.
     */
    @Multipart
    @POST("/api/v2/thexercises/upload_image.php")
    suspend fun uploadThExerciseImage(
        @Part file: MultipartBody.Part
    ): UploadResponse
}

/*
 * Declares the backend HTTP endpoints as suspending Retrofit calls: status and info queries,
 * form-encoded posts whose body is returned as a String, JSON and multipart calls under /api/v2,
 * and a free-URL image download. Paths begin with a slash, so they resolve from the root of the
 * base URL's host. Each method returns the body type itself, so a non-2xx reply surfaces as a
 * thrown exception, not as a value.
 */
package com.torlaria.gymup.network.data

import com.torlaria.gymup.feature.purchase.data.model.AppStatusResponse
import com.torlaria.gymup.appcore.network.data.model.BackendResponse
import com.torlaria.gymup.feature.thexercise.data.entity.GetThExerciseResponse
import com.torlaria.gymup.feature.thexercise.data.entity.NotExistImagesResponse
import com.torlaria.gymup.appcore.network.data.model.UploadResponse
import com.torlaria.gymup.feature.thexercise.data.entity.UploadThExerciseRequest
import com.torlaria.gymup.feature.profile.data.entity.BackendInfoResponse
import com.torlaria.gymup.appcore.tracker.data.TrackerDataRequest
import com.torlaria.gymup.feature.training.domain.entity.RecordRequest

import okhttp3.MultipartBody
import okhttp3.ResponseBody

import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

interface GymupApi {

    /**
     * Every argument becomes a query parameter, so an empty email or lang still appears in the URL
     * as an empty value.
     */
    @GET("/app/get_info.php")
    suspend fun getInfo(
        @Query("app_id") appId: String,
        @Query("device_id") deviceId: String,
        @Query("inst_id") instId: String,
        @Query("email") email: String,
        @Query("lang") lang: String,
        @Query("first_launch_time") firstLaunchTime: Long,
        @Query("version_code") versionCode: Int,
        @Query("app_status") appStatus: Int
    ): BackendInfoResponse

    @GET("/app/get_app_status.php")
    suspend fun getAppStatus(
        @Query("device_id") deviceId: String,
        @Query("inst_id") instId: String,
        @Query("email") email: String
    ): AppStatusResponse

    /**
     * Takes the same three parameters as getAppStatus; only the script path differs.
     */
    @GET("/app/get_app_status_by_email.php")
    suspend fun getAppStatusByEmail(
        @Query("device_id") deviceId: String,
        @Query("inst_id") instId: String,
        @Query("email") email: String
    ): AppStatusResponse

    /**
     * The code argument is sent under the form key inst_id.
     */
    @FormUrlEncoded
    @POST("/app/store_user_data.php")
    suspend fun exportUserData(
        @Field("inst_id") code: String,
        @Field("lifting") lifting: String,
        @Field("preferences") preferences: String,
        @Field("body") body: String,
    ): String

    /**
     * Parameter names differ from the form keys, e.g. duration goes out as time and intensityStr
     * as intension.
     */
    @FormUrlEncoded
    @POST("/app/share_results.php")
    suspend fun shareResults(
        @Field("lang") lang: String,
        @Field("program") programDay: String,
        @Field("date") date: String,
        @Field("time") duration: String,
        @Field("tonnage") tonnageStr: String,
        @Field("intension") intensityStr: String,
        @Field("exercises") exercisesAmount: String,
        @Field("sets") setsAmount: String,
        @Field("repeats") repeats: String
    ): String

    @FormUrlEncoded
    @POST("/app/share_program.php")
    suspend fun exportProgram(@Field("program") program: String): String

    /**
     * The code is URL-encoded into the path, so a slash in it cannot add a path segment.
     */
    @GET("/app/programs/{code}.json")
    suspend fun getProgram(@Path("code") code: String): String


    @POST("/api/v2/thexercises/get_not_exist_images.php")
    suspend fun getNotExistImages(@Body guids: List<String>): NotExistImagesResponse

    @GET("/api/v2/thexercises/get_thexercise.php")
    suspend fun getThExercise(@Query("guid") guid: String): GetThExerciseResponse

    @POST("/api/v2/thexercises/upload_thexercise.php")
    suspend fun uploadThExercise(@Body uploadThExerciseRequest: UploadThExerciseRequest): UploadResponse

    /**
     * An absolute fileUrl replaces the base URL; the caller must close the returned body.
     */
    @GET
    suspend fun downloadImage(
        @Url fileUrl: String
    ): ResponseBody

    @Multipart
    @POST("/api/v2/thexercises/upload_image.php")
    suspend fun uploadThExerciseImage(
        @Part file: MultipartBody.Part
    ): UploadResponse


    @POST("/api/v2/reg_install.php")
    suspend fun regInstall(@Body trackerDataRequest: TrackerDataRequest): BackendResponse

    @POST("/api/v2/share_record.php")
    suspend fun shareRecord(@Body recordRequest: RecordRequest): UploadResponse
}

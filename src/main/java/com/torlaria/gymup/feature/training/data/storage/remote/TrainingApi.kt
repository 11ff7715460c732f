/*
 * Retrofit service that posts training results and personal records to the server; both calls are
 * suspend functions, so they must run inside a coroutine.
 */
package com.torlaria.gymup.feature.training.data.storage.remote

import com.torlaria.gymup.appcore.network.data.model.UploadResponse
import com.torlaria.gymup.feature.training.domain.entity.RecordRequest
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface TrainingApi {

    /**
     * Every value goes out as a form-encoded string, and the wire keys differ from the parameter
     * names: for example, duration is sent as "time" and intensityStr as "intension".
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
    ): String?

    @POST("/api/v2/share_record.php")
    suspend fun shareRecord(@Body recordRequest: RecordRequest): UploadResponse?
}

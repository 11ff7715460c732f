/*
 * Declares Retrofit suspend calls that upload a program and fetch one by code, each returning the
 * response body as a plain String.
 */
package com.torlaria.gymup.feature.program.data.storage.remote

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

interface ProgramApi {

    /**
     * Sends the program text as the form-encoded field named program and returns the reply
     * unparsed.
     */
    @FormUrlEncoded
    @POST("/app/share_program.php")
    suspend fun exportProgram(@Field("program") program: String): String

    @GET("/app/programs/{code}.json")
    suspend fun getProgram(@Path("code") code: String): String
}

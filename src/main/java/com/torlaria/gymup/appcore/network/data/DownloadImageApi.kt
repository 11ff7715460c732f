/*
 * Retrofit interface that fetches a file body with a suspending GET to a caller-supplied URL.
 */
package com.torlaria.gymup.appcore.network.data

import okhttp3.ResponseBody
import retrofit2.http.GET
import retrofit2.http.Url

interface DownloadImageApi {
    @GET
    suspend fun downloadImage(@Url fileUrl: String): ResponseBody
}

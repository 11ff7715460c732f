/*
 * Holds one lazily built OkHttp client that is shared by GeneralApi and by the Retrofit instance
 * serving GymupApi.
 */
package com.torlaria.gymup.app_user.model

import com.torlaria.gymup.common.GymupApp

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

object NetManager {
    private const val BASE_URL = "https://api.example"

    val okHttpClient: OkHttpClient by lazy {
        OkHttpClient.Builder().apply {
            // Debug mode is read only once, on first access, so full-body logging cannot be
            // toggled afterwards.
            if (GymupApp.sIsDebugMode) {
                addInterceptor(HttpLoggingInterceptor().apply {
                    setLevel(HttpLoggingInterceptor.Level.BODY)
                })
            }
        }.build()
    }

    val retrofit: Retrofit by lazy {
        Retrofit.Builder()
            .baseUrl(BASE_URL)
            .client(okHttpClient)
            .addConverterFactory(MoshiConverterFactory.create())
            .build()
    }

    /**
     * Creates a new GymupApi proxy on each call, while the underlying Retrofit instance and client
     * are reused.
     */
    fun getGymupApi(): GymupApi = retrofit.create(GymupApi::class.java)
}

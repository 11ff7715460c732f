/*
 * Builds the backend network stack as a chain. A lazily created OkHttp client, which logs full
 * request and response bodies in debug mode, feeds a lazily created Retrofit instance with a Moshi
 * converter. That Retrofit instance then produces the API proxy.
 */
package com.torlaria.gymup.network.data

import com.torlaria.gymup.GymupApp
import com.torlaria.gymup.common.domain.GymupApi
import com.torlaria.gymup.network.domain.NetRepo
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

class NetRepoImpl: NetRepo {
    override val baseUrl: String = "https://backend.example"

    override val okHttpClient: OkHttpClient by lazy {
        val builder = OkHttpClient.Builder()
        // adding HttpLoggingInterceptor that logs network events
        if (GymupApp.sIsDebugMode) {
            val loggingInterceptor = HttpLoggingInterceptor()
            loggingInterceptor.level = HttpLoggingInterceptor.Level.BODY
            builder.addInterceptor(loggingInterceptor)
        }
        builder.build()
    }

    override val retrofit: Retrofit by lazy {
        Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(okHttpClient)
            .addConverterFactory(MoshiConverterFactory.create())
            .build()
    }

    /**
     * This is a getter, not a stored value, so each read calls retrofit.create and returns a new
     * proxy, while the client and Retrofit instance stay shared.
     */
    override val gymupApi: GymupApi
        get() = retrofit.create(GymupApi::class.java)

}

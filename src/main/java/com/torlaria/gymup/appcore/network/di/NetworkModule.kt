/*
 * Registers Koin singletons for the HTTP stack: a HostInterceptor, an OkHttpClient that uses it, a
 * Retrofit instance on that client, the DownloadImageApi created from that Retrofit, and a Moshi
 * instance. Koin builds each one lazily on first request, and get() resolves the chain by type.
 */
package com.torlaria.gymup.appcore.network.di

import android.content.Context
import android.os.Build
import com.torlaria.gymup.appcore.Environment
import com.torlaria.gymup.appcore.network.data.DownloadImageApi
import com.torlaria.gymup.appcore.network.data.HostInterceptor
import com.torlaria.gymup.appcore.network.data.TrustFactory
import com.squareup.moshi.Moshi
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import org.koin.dsl.module
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

val networkModule = module {

    single {
        HostInterceptor(
            configProvider = get()
        )
    }

    single<OkHttpClient> {
        val clientBuilder = OkHttpClient.Builder()
        clientBuilder.readTimeout(30, TimeUnit.SECONDS)
        // Interceptors run in the order they are added, so the logging interceptor sees requests
        // after HostInterceptor has changed them.
        clientBuilder.addInterceptor(get<HostInterceptor>())
        val logging = HttpLoggingInterceptor()
        // Full request and response bodies are logged only in debug mode.
        logging.level = if (Environment.debugMode) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE
        clientBuilder.addInterceptor(logging)
        // Below API 24 the client takes its socket factory and trust manager from TrustFactory,
        // using the app Context; from API 24 up, OkHttp's defaults stay.
        if (Build.VERSION.SDK_INT < 24) {
            val trustFactoryManager = TrustFactory.getTrustFactoryManager(context = get<Context>())
            clientBuilder.sslSocketFactory(trustFactoryManager.first, trustFactoryManager.second)
        }
        clientBuilder.build()
    }

    single<Retrofit> {
        Retrofit.Builder()
            .baseUrl("https://service.example")
            .client(get())
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(MoshiConverterFactory.create())
            .build()
    }

    single {
        val retrofit = get<Retrofit>()

        retrofit.create(DownloadImageApi::class.java)
    }

    // This Moshi is a separate instance from the converter's, because
    // MoshiConverterFactory.create() is called without it.
    single {
        Moshi.Builder()
            .build()
    }

}

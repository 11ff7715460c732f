package com.torlaria.gymup.network.data

import com.torlaria.gymup.config.domain.ConfigRepo

import java.io.IOException

import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.Response

import timber.log.Timber

/**
 * Подменяет host запроса на host из конфигурации.
 */
class HostInterceptor(private val configRepo: ConfigRepo) : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()

        // If host has been changed already just proceed
        if (request.url.host == configRepo.getHost()) {
            return chain.proceed(request)
        }

        // Otherwise try to assign new host to request
        val newUrl: HttpUrl
        try {
            newUrl = request.url.newBuilder().host(configRepo.getHost()).build()
        } catch (e: Exception) {
            Timber.e("Invalid host in config!")
            return chain.proceed(request)
        }

        // Only the host changes; scheme, port, path and query are kept.
        return chain.proceed(request.newBuilder().url(newUrl).build())
    }
}

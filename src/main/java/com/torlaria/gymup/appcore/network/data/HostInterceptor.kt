package com.torlaria.gymup.appcore.network.data

import com.torlaria.gymup.appcore.config.ConfigProvider
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.Response
import timber.log.Timber
import java.io.IOException

/**
 * Sends each request to the host from the current config, keeping scheme, path and query as they
 * were. A configured `host:port` (a local replacement without a certificate) also takes that port
 * over plain http.
 */
class HostInterceptor(
    private val configProvider: ConfigProvider
) : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()

        // Requests already on the configured host pass through without being rebuilt.
        if (request.url.host == configProvider.config.host) {
            return chain.proceed(request)
        }

        val host = configProvider.config.host
        val url: HttpUrl

        try {
            url = request.url.newBuilder()
                .host(host.substringBefore(':'))
                .apply { host.substringAfter(':', "").toIntOrNull()?.let { scheme("http").port(it) } }
                .build()
        } catch (e: Exception) {
            // If HttpUrl rejects the configured host, the request goes out on its original host
            // instead of failing.
            Timber.e("Invalid host in config!")
            return chain.proceed(request)
        }

        return chain.proceed(
            request
                .newBuilder()
                .url(url)
                .build()
        )
    }
}

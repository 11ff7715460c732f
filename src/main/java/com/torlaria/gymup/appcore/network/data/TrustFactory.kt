/*
 * getTrustFactoryManager builds the default TrustManagerFactory over the system certificate store
 * and takes its first X509TrustManager. It puts that manager into a TLSv1.2 SSLContext and returns
 * the context's socket factory together with the same trust manager, so the two belong together.
 */
package com.torlaria.gymup.appcore.network.data

import android.content.Context
import java.security.KeyStore
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

/**
 * TLS setup for old Android versions (below API 24), where the platform default socket factory
 * may not offer TLS 1.2: a TLS 1.2 context over the device's trusted certificates.
 */
object TrustFactory {

    /**
     * The socket factory and its trust manager, as OkHttpClient.Builder.sslSocketFactory takes them.
     */
    @Suppress("UNUSED_PARAMETER")
    fun getTrustFactoryManager(context: Context): Pair<SSLSocketFactory, X509TrustManager> {
        val trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        // A null KeyStore makes the factory use the platform's default CA certificates.
        trustManagerFactory.init(null as KeyStore?)
        val trustManager = trustManagerFactory.trustManagers.filterIsInstance<X509TrustManager>().first()
        val sslContext = SSLContext.getInstance("TLSv1.2")
        sslContext.init(null, arrayOf(trustManager), null)
        return Pair(sslContext.socketFactory, trustManager)
    }
}

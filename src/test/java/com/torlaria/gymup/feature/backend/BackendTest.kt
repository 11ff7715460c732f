package com.torlaria.gymup.feature.backend

import com.torlaria.gymup.AppTest
import localserver.LocalBackend
import org.junit.After
import org.junit.Before
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad

/**
 * Runs the app against the local backend (stubs/localserver) on 127.0.0.1, as the README's "Local backend" says.
 * The application is created lazily (on launch), so GymupApp's config fetch sees the host set in @Before.
 */
@LazyApplication(LazyLoad.ON)
abstract class BackendTest : AppTest() {
    lateinit var backend: LocalBackend
    /** Extra system properties a test sets before launching; cleared after it. */
    private val props = mutableListOf("gymup.config.host")

    @Before fun startBackend() {
        backend = LocalBackend.start(0)
        System.setProperty("gymup.config.host", "127.0.0.1:${backend.port()}")
    }

    @After fun stopBackend() {
        props.forEach { System.clearProperty(it) }
        backend.stop()
    }

    fun setting(name: String, value: String) {
        props += name
        System.setProperty(name, value)
    }

    /** Waits (bounded) for work on the app's background threads, running the main looper meanwhile. */
    fun <T> await(what: String, timeoutMs: Long = 10_000, get: () -> T?): T {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            idle()
            get()?.let { return it }
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            Thread.sleep(50)
        }
    }
}

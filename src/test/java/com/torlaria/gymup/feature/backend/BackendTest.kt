/*
 * Base class for tests that run the app against a LocalBackend started on a free port for each
 * test. startBackend publishes the backend's address through gymup.config.host before the lazily
 * created application reads it. stopBackend clears that property, and any property added through
 * setting, before stopping the server. The helpers poll for results, read what the server stored
 * or handed out, and catch the text passed to the share sheet.
 */
package com.torlaria.gymup.feature.backend

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.provider.Settings
import com.torlaria.gymup.AppTest
import localserver.LocalBackend
import org.junit.After
import org.junit.Before
import org.robolectric.Shadows.shadowOf
import java.net.URL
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
        // Port 0 lets the system pick a free port. port() reports the chosen one, and every URL
        // built here uses it.
        backend = LocalBackend.start(0)
        System.setProperty("gymup.config.host", "127.0.0.1:${backend.port()}")
        // a phone has its ANDROID_ID, which the app sends along (Robolectric's settings start without one)
        Settings.Secure.putString(null, Settings.Secure.ANDROID_ID, "5a1e0c3b9f27d481")
    }

    @After fun stopBackend() {
        props.forEach { System.clearProperty(it) }
        backend.stop()
    }

    fun setting(name: String, value: String) {
        // Recording the name makes stopBackend clear the property, so it cannot leak into the next
        // test.
        props += name
        System.setProperty(name, value)
    }

    /** Waits (bounded) for work on the app's background threads, running the main looper meanwhile. */
    fun <T> await(what: String, timeoutMs: Long = 10_000, get: () -> T?): T {
        val end = System.currentTimeMillis() + timeoutMs
        // Each pass runs the main looper before calling get, so at least one attempt is made even
        // with a zero timeout. The first non-null result is returned. With the default 10 000 ms,
        // the wait gives up with an AssertionError about ten seconds later.
        while (true) {
            idle()
            get()?.let { return it }
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            Thread.sleep(50)
        }
    }

    /** The server's answer to a GET on [path] (a link it handed out, or its list of what was sent to a path). */
    fun backendGet(path: String): String =
        URL(if (path.startsWith("http")) path else "http://127.0.0.1:${backend.port()}$path").readText()

    /** An app on the phone that takes shared text, so the app's share sheet opens. */
    fun acceptShares() {
        val sharer = ComponentName("org.example.share", "org.example.share.ShareActivity")
        shadowOf(app.packageManager).apply {
            addActivityIfNotPresent(sharer)
            addIntentFilterForActivity(sharer, IntentFilter(Intent.ACTION_SEND, "text/plain").apply {
                // Implicit activity intents resolve only to filters that include CATEGORY_DEFAULT.
                // Without it, the fake app would not be a share target.
                addCategory(Intent.CATEGORY_DEFAULT)
            })
        }
    }

    /** The text the app hands to the share sheet (other started activities, like the intro, are passed over). */
    fun sharedText(): String = await("the share sheet") {
        // Takes started activities off the queue until a chooser turns up, and the ones passed
        // over are consumed. When the queue runs dry the sequence ends, firstOrNull gives null and
        // await tries again.
        generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.action == Intent.ACTION_CHOOSER }
    }.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!.getStringExtra(Intent.EXTRA_TEXT)!!
}

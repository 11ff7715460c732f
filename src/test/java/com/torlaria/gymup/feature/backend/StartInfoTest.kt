/*
 * Serves a backend info file holding an immediate message and a suggestion, and checks that the
 * app shows both after start. The message appears as an AlertDialog and the suggestion on the home
 * screen. The file is named through the gymup.backend.info property. The test moves the main
 * looper clock past the app's one-minute retry.
 */
package com.torlaria.gymup.feature.backend

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.torlaria.gymup.R
import com.torlaria.gymup.appcore.pref.PrefProvider
import com.torlaria.gymup.feature.profile.domain.ProfileManager
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

class StartInfoTest : BackendTest() {

    /**
     * The app asks for the backend info at once, while the config with the server's host arrives later on the main
     * thread; the first answer is then missed and the app retries after a minute (its design: the built-in host is
     * the real server). Coroutine timers run on the main looper's clock here, so the test moves that clock on.
     */
    @Before fun timersOnMainClock() = setting("kotlinx.coroutines.main.delay", "true")

    @Test
    fun backendMessageAndSuggestionAreShownAfterStart() {
        val info = File.createTempFile("info", ".json").apply { deleteOnExit() }
        info.writeText("""{"immediateMsg": {"id": 4, "importance": 2, "title": "Server moved", "msg": "Sync again"},
            "suggestion": {"id": 9, "title": "Try supersets", "msg": "Save time"}}""")
        setting("gymup.backend.info", info.path)
        // the app (created lazily here) has shown its intro before
        app.let { GlobalContext.get().get<PrefProvider>().saveBoolean("isIntroShown", true) }
        val controller = launchMain()
        await("the backend info") {
            // Each pass moves the main clock 61 s, which is past the one-minute retry. The loop
            // ends once ProfileManager holds the suggestion.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
            GlobalContext.get().get<ProfileManager>().suggestion
        }
        // Pausing and resuming lets the activity's resume path show what arrived while it was
        // running.
        controller.pause().resume()
        idle()

        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Sync again", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        val home = controller.get().shown.requireView()
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.ll_suggestionSection).visibility)
        assertEquals("Try supersets", home.findViewById<TextView>(R.id.tv_title).text.toString())
    }
}

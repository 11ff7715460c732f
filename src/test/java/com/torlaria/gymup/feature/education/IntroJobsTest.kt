/*
 * Tests that a first start of the main activity launches the intro screen and marks it as shown. A
 * tap on its skip button then finishes the intro.
 */
package com.torlaria.gymup.feature.education

import com.torlaria.gymup.AppTest
import com.torlaria.gymup.appcore.pref.PrefProvider
import com.torlaria.gymup.feature.education.presentation.IntroActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.java.KoinJavaComponent.get
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class IntroJobsTest : AppTest() {

    @Test
    fun firstStartShowsTheIntroOnceAndDoneClosesIt() {
        launchMain()
        // On fresh preferences isIntroShown is false, so the main activity starts the intro.
        // Robolectric records that start rather than running it.
        val started = shadowOf(app).nextStartedActivity
        assertEquals(IntroActivity::class.java.name, started.component!!.className)
        // The intro is built from the intent that was actually started, so it sees the same extras
        // the app gave it.
        val intro = Robolectric.buildActivity(IntroActivity::class.java, started).setup().get()
        // The mark is already set once the intro has been set up, before any button is pressed.
        assertTrue(get<PrefProvider>(PrefProvider::class.java).getBoolean("isIntroShown", false))
        val buttons = ArrayList<android.view.View>()
        // The button is found by its visible text. single() fails if no view, or more than one,
        // shows "Skip".
        intro.window.decorView.findViewsWithText(buttons, "Skip", android.view.View.FIND_VIEWS_WITH_TEXT)
        buttons.single().performClick()
        assertTrue(intro.isFinishing)
    }
}

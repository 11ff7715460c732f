/*
 * Adds MainActivity extensions for the main-screen tests on top of AppTest. openTab selects a tab
 * through the bottom bar and back pops the controller, both followed by idle() so the navigation
 * settles before the next check. shownOnTop and destination read what the navigation host now
 * shows. installApp registers a fake activity with an intent filter so implicit intents can
 * resolve.
 */
package com.torlaria.gymup.feature.main

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.view.View
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.torlaria.gymup.AppTest
import com.torlaria.gymup.R
import com.torlaria.gymup.feature.main.presentation.activity.MainActivity
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Runs the app from MainActivity and moves through it as a user does: tabs, taps (past the app's 1 s tap guard). */
abstract class ShellTest : AppTest() {

    fun MainActivity.openTab(tab: Int) {
        findViewById<BottomNavigationView>(R.id.bnv_navigation).selectedItemId = tab
        idle()
    }

    /** The screen now shown in the navigation host (a dialog destination included). */
    val MainActivity.shownOnTop: Fragment
        get() = (supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment)
            .childFragmentManager.fragments.last()

    /**
     * !! fails the test when the controller has no destination yet.
     */
    val MainActivity.destination get() = navController.currentDestination!!.id

    fun MainActivity.back() {
        navController.popBackStack()
        idle()
    }

    /** Another app on the phone that takes intents matching [filter] (a browser, a messenger...). */
    fun installApp(name: String, filter: IntentFilter) = shadowOf(app.packageManager).apply {
        // The package and class are built from name, so each name makes its own component;
        // addActivityIfNotPresent does not add the same one twice.
        val component = ComponentName("org.example.$name", "org.example.$name.Main")
        addActivityIfNotPresent(component)
        // CATEGORY_DEFAULT is added because implicit startActivity resolves only to activities
        // that declare it.
        addIntentFilterForActivity(component, filter.apply { addCategory(Intent.CATEGORY_DEFAULT) })
    }
}

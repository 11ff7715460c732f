package com.torlaria.gymup

import android.app.KeyguardManager
import android.content.Intent
import android.os.Looper
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import com.torlaria.gymup.feature.main.presentation.activity.MainActivity
import org.junit.After
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Base of the tests that run the app as the system starts it: GymupApp from the manifest, then its activities. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    val app get() = RuntimeEnvironment.getApplication()

    /** GymupApp starts Koin in onCreate; each test gets a fresh application. */
    @After fun stopApp() = stopKoin().let { }

    /** Starts the launcher activity (with [intent]'s extras or data when given) and runs what it posted. */
    fun launchMain(intent: Intent? = null): ActivityController<MainActivity> {
        // Robolectric's keyguard answers an unlocked screen's dismiss request through the callback, which the
        // app leaves null: a locked screen (as on a phone lying on the bench) keeps the request pending instead
        shadowOf(app.getSystemService(KeyguardManager::class.java)).setKeyguardLocked(true)
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        intent?.let { launch.putExtras(it).setData(it.data) }
        return Robolectric.buildActivity(MainActivity::class.java, launch).setup().also { idle() }
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    val MainActivity.navController: NavController
        get() = (supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController
}

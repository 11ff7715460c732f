/*
 * Starts the watch app's launcher activity under Robolectric and prints what it shows, optionally
 * saving a PNG screenshot. StartWearMain runs it through JUnitCore so that the Robolectric runner
 * builds the application and its environment, then turns the result into the exit code.
 */
package com.torlaria.gymup.wear

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import kotlin.system.exitProcess

/**
 * The README's start command for the watch app (not a test: surefire's name patterns skip it): starts the launcher
 * activity after the application GymupWearApp and prints its screen. No phone answers on the message bus, so the
 * watch shows what it shows when the phone app cannot be reached.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartWearApp {
    @Test fun start() {
        val app = RuntimeEnvironment.getApplication()
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // The launcher class comes from the manifest's launch intent; !! fails when there is none,
        // and asSubclass throws ClassCastException if it is not an Activity.
        val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        val activity = Robolectric.buildActivity(cls, intent).setup().get()
        // 20 rounds of 100 ms move the main looper through 2 s of its clock, so delayed work on
        // the start screen has run before the dump.
        repeat(20) { shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)) }
        val decor = activity.window.decorView
        println("== ${app.javaClass.name} started ${cls.name}; screen ${decor.width}x${decor.height}")
        println(Screen(activity).dump())
        // Runs only with -Dstart.screenshot=<path>; NATIVE graphics mode makes draw produce real
        // pixels, and createBitmap throws if the decor view has zero width or height.
        System.getProperty("start.screenshot")?.let { path ->
            val bmp = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
            decor.draw(Canvas(bmp))
            File(path).outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("== screenshot written to $path")
        }
    }
}

object StartWearMain {
    @JvmStatic fun main(args: Array<String>) {
        val result = JUnitCore().run(StartWearApp::class.java)
        // Failures go to stderr and give exit code 1, so a calling script sees a failed start.
        result.failures.forEach { System.err.println(it.trace) }
        exitProcess(if (result.wasSuccessful()) 0 else 1)
    }
}

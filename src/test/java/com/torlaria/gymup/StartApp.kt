/*
 * Launches the app's main activity under Robolectric, prints the visible view tree and can save a
 * screenshot of it. StartMain runs StartApp through JUnitCore outside the test suite and turns the
 * outcome into the process exit code. The screenshot is written only when the start.screenshot
 * system property names a file.
 */
package com.torlaria.gymup

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.JUnitCore
import org.robolectric.annotation.GraphicsMode
import java.io.File
import kotlin.system.exitProcess

/** The README's start command (not a test: surefire's name patterns skip it): starts the launcher activity. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp : AppTest() {
    @Test fun start() {
        val activity = launchMain().get()
        val decor = activity.window.decorView
        println("== ${app.javaClass.name} started ${activity.javaClass.name}; screen ${decor.width}x${decor.height}")
        dump(decor, 0)
        // Bitmap.createBitmap rejects a zero width or height, so this step needs a decor view that
        // has been laid out.
        System.getProperty("start.screenshot")?.let { path ->
            val bmp = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
            decor.draw(Canvas(bmp))
            File(path).outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("== screenshot written to $path")
        }
    }

    /**
     * Prints one line per view, indented two spaces per depth level. A view that is not VISIBLE is
     * skipped together with its whole subtree.
     */
    private fun dump(v: View, depth: Int) {
        if (v.visibility != View.VISIBLE) return
        val text = (v as? TextView)?.text?.takeIf { it.isNotEmpty() }?.let { " \"$it\"" } ?: ""
        // Views without an id, or whose id has no entry name in the resources, get no id part,
        // because runCatching swallows the lookup failure.
        val id = if (v.id > 0) runCatching { " #" + v.resources.getResourceEntryName(v.id) }.getOrDefault("") else ""
        println("  ".repeat(depth) + v.javaClass.simpleName + id + text)
        if (v is ViewGroup) for (i in 0 until v.childCount) dump(v.getChildAt(i), depth + 1)
    }
}

object StartMain {
    @JvmStatic fun main(args: Array<String>) {
        val result = JUnitCore().run(StartApp::class.java)
        result.failures.forEach { System.err.println(it.trace) }
        exitProcess(if (result.wasSuccessful()) 0 else 1)
    }
}

package com.torlaria.gymup.feature.debug

import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.app.AlertDialog
import com.torlaria.gymup.R
import com.torlaria.gymup.appcore.Environment
import com.torlaria.gymup.feature.main.ShellTest
import com.torlaria.gymup.feature.purchase.domain.AppStatus
import com.torlaria.gymup.feature.purchase.domain.AppStatusProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import timber.log.Timber

class DebugMenuTest : ShellTest() {

    @After fun debugOff() { Environment.debugMode = false }

    @Test
    fun hiddenUnlockShowsTheDebugMenuWhoseLogItemOpensTheLog() {
        val activity = launchMain().get()
        val menu = activity.findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar).menu
        assertFalse(menu.findItem(R.id.menu_debug).isVisible)

        // ten quick taps on the "about" title ask for the debug code; the app's own default code opens the menu
        activity.openTab(R.id.moreFragment)
        val title = activity.findViewById<View>(R.id.tv_aboutAppTitle)
        repeat(10) { title.performClick() }
        idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.window!!.decorView.editText().setText("45")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(Environment.debugMode)
        assertTrue(menu.findItem(R.id.menu_debug).isVisible)

        // the log screen shows what the app logged
        Timber.i("bench press logged")
        activity.onOptionsItemSelected(RoboMenuItem(R.id.menu_showLog))
        idle()
        assertEquals(R.id.logFragment, activity.destination)
        assertTrue(activity.findViewById<TextView>(R.id.tv_log).text.contains("bench press logged"))
        // the debug mode grants nothing
        assertEquals(AppStatus.Free, GlobalContext.get().get<AppStatusProvider>().getAppStatus())
    }

    private fun View.editText(): EditText {
        if (this is EditText) return this
        if (this is android.view.ViewGroup) for (i in 0 until childCount) {
            runCatching { return getChildAt(i).editText() }
        }
        throw NoSuchElementException()
    }
}

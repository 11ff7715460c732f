/*
 * Checks the more tab's rows that hand work to other apps, with fake apps registered in
 * Robolectric's package manager through installApp. If installApps is not called, no activity
 * matches, so the app must show error_noSuitableApp and start nothing. With the fake apps present,
 * each tap records an intent that the test reads from shadowOf(app).nextStartedActivity. Share and
 * help first show a list dialog, which chooseInDialog answers. They then wrap the real intent in a
 * chooser, and chosen() unwraps it.
 */
package com.torlaria.gymup.feature.main

import android.content.ClipboardManager
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import com.torlaria.gymup.R
import com.torlaria.gymup.feature.main.presentation.activity.MainActivity
import com.torlaria.gymup.feature.purchase.domain.BackendBillingProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The more tab's rows that leave the app: store page, privacy policy, share and help, and the support code. */
class MoreLinksTest : ShellTest() {

    /** A browser (web and store links) and a messenger (shared text, mail) on the phone. */
    private fun installApps() {
        // Both schemes sit on one filter, so the single browser takes both the https privacy page
        // and the market store link.
        installApp("browser", IntentFilter(Intent.ACTION_VIEW).apply { addDataScheme("https"); addDataScheme("market") })
        // The messenger takes the plain-text ACTION_SEND of share; mail takes the mailto
        // ACTION_SENDTO of help.
        installApp("messenger", IntentFilter(Intent.ACTION_SEND, "text/plain"))
        installApp("mail", IntentFilter(Intent.ACTION_SENDTO).apply { addDataScheme("mailto") })
    }

    private fun MainActivity.openMore() {
        openTab(R.id.moreFragment)
        shadowOf(app).clearNextStartedActivities() // the intro the first start opens
    }

    private fun chooseInDialog(item: Int) {
        // performItemClick takes the row's view along with its position, so the view is built from
        // the dialog's own adapter for the chosen item.
        val list = (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).listView
        list.performItemClick(list.adapter.getView(item, null, list), item, 0)
        idle()
    }

    /**
     * Share and help put their target intent in EXTRA_INTENT of an ACTION_CHOOSER intent; !! fails
     * the test when it is missing.
     */
    private fun Intent.chosen() = getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!

    @Test
    fun withoutAnAppForTheLinkTheUserIsToldSo() {
        // No installApps here, so nothing on the phone can open the privacy link.
        val activity = launchMain().get()
        activity.openMore()
        tap(activity.findViewById(R.id.mtv_privacyPolicy))
        assertEquals(activity.getString(R.string.error_noSuitableApp), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun rateAndPrivacyOpenTheirPages() {
        installApps()
        val activity = launchMain().get()
        activity.openMore()
        tap(activity.findViewById(R.id.mtv_rate))
        // The store link uses the market scheme with the app's own package id.
        assertEquals(Uri.parse("market://details?id=com.torlaria.gymup"), shadowOf(app).nextStartedActivity.data)
        tap(activity.findViewById(R.id.mtv_privacyPolicy))
        val page = shadowOf(app).nextStartedActivity.data.toString()
        // Only the scheme and the end of the path are fixed, so the host may change without
        // failing; the page string is the assert message on failure.
        assertTrue(page, page.startsWith("https://") && page.endsWith("/privacy-policy/"))
    }

    @Test
    fun shareSendsTheChosenLinkAndHelpWritesToSupport() {
        installApps()
        val activity = launchMain().get()
        activity.openMore()
        tap(activity.findViewById(R.id.mtv_share))
        chooseInDialog(1) // Android
        val shared = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, shared.action)
        assertEquals("https://play.google.com/store/apps/details?id=com.torlaria.gymup",
            shared.chosen().getStringExtra(Intent.EXTRA_TEXT))

        tap(activity.findViewById(R.id.mtv_help))
        chooseInDialog(1) // e-mail to support, the free version in the subject
        val mail = shadowOf(app).nextStartedActivity.chosen()
        assertEquals("mailto", mail.data!!.scheme)
        // The subject must be exactly the app name followed by " 11.47", with nothing after it.
        assertEquals(activity.getString(R.string.app_name) + " 11.47", mail.getStringExtra(Intent.EXTRA_SUBJECT))
    }

    @Test
    fun longPressOnAboutCopiesTheSupportCode() {
        val activity = launchMain().get()
        activity.openMore()
        // A long press, not a tap: the copied text must equal BackendBillingProvider's code, and
        // the tab must stay on moreFragment, so no screen opens.
        activity.findViewById<android.view.View>(R.id.mtv_aboutApp).performLongClick()
        idle()
        val code = GlobalContext.get().get<BackendBillingProvider>().code!!
        val clipboard = app.getSystemService(ClipboardManager::class.java)
        assertEquals(code, clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertEquals(R.id.moreFragment, activity.destination)
    }
}

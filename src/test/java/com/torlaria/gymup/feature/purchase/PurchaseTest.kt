/*
 * Drives the purchase screen through Robolectric in two states: the free default, reached from the
 * More tab, and a forced Google Play billing flow that no store answers. Both tests end by asking
 * the Koin-held AppStatusProvider for the status, which must stay Free, so neither opening the
 * screen nor a failed billing attempt upgrades the user. The second test writes a shared static
 * override on GetPurchaseFlowUseCase, and the @After hook clears it so later tests see the default
 * flow again.
 */
package com.torlaria.gymup.feature.purchase

import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.torlaria.gymup.R
import com.torlaria.gymup.feature.main.ShellTest
import com.torlaria.gymup.feature.purchase.domain.AppStatus
import com.torlaria.gymup.feature.purchase.domain.AppStatusProvider
import com.torlaria.gymup.feature.purchase.presentation.PurchaseActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import com.torlaria.gymup.feature.purchase.domain.GetPurchaseFlowUseCase
import com.torlaria.gymup.feature.purchase.domain.PurchaseFlow
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class PurchaseTest : ShellTest() {

    @Test
    fun extendedVersionRowOpensThePurchaseScreenInTheFreeState() {
        val main = launchMain().get()
        main.openTab(R.id.moreFragment)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.mtv_extendedVersion).visibility)
        tap(main.findViewById(R.id.mtv_extendedVersion))
        // The tap only records the start request; the intent is read back from the application's
        // shadow and reused to build the activity, so its extras reach the screen.
        val started = shadowOf(app).nextStartedActivity
        assertEquals(PurchaseActivity::class.java.name, started.component!!.className)

        // no remote config reached: the app's defaults offer no payment way, the user stays free
        val free = Robolectric.buildActivity(PurchaseActivity::class.java, started).setup().get()
        assertEquals(View.VISIBLE, free.findViewById<View>(R.id.ll_noPaymentSection).visibility)
        assertEquals(AppStatus.Free, GlobalContext.get().get<AppStatusProvider>().getAppStatus())
    }

    /**
     * Runs after every test, so the static override set below never leaks into other tests of the
     * same run.
     */
    @After fun noOverride() { GetPurchaseFlowUseCase.purchaseFlowForDebug = null }

    @Test
    fun googlePlayFlowEndsInTheUnavailableDialogWhenNoStoreAnswers() {
        // the purchase-flow switch of the app's debug menu (it selects a payment way, grants nothing)
        GetPurchaseFlowUseCase.purchaseFlowForDebug = PurchaseFlow.GOOGLE_PLAY_BILLING
        launchMain()
        val purchase = Robolectric.buildActivity(PurchaseActivity::class.java, PurchaseActivity.getStartIntent(app)).setup().get()
        assertEquals(View.VISIBLE, purchase.findViewById<View>(R.id.ll_googlePlaySection).visibility)
        // the billing library finds no store: the problem dialog, and its OK closes the screen
        var dialog: AlertDialog? = null
        // Polls up to 50 times, about five seconds, because the billing answer comes
        // asynchronously; each round runs the main looper, then sleeps in real time. If no
        // AlertDialog appears, dialog stays null and the !! below fails the test.
        for (i in 0 until 50) {
            idle()
            dialog = ShadowDialog.getLatestDialog() as? AlertDialog
            if (dialog != null) break
            Thread.sleep(100)
        }
        assertEquals(purchase.getString(R.string.purchase_noGPConnection_error),
            dialog!!.findViewById<TextView>(android.R.id.message)!!.text.toString())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(purchase.isFinishing)
        assertEquals(AppStatus.Free, GlobalContext.get().get<AppStatusProvider>().getAppStatus())
    }
}

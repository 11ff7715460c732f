/*
 * Shared base for activities: it injects common services and reapplies screen, lock and
 * orientation preferences on resume whenever the theme manager reports a newer attribute change.
 * It also pads views for system-bar and optionally keyboard insets, checks intents and shows
 * purchase dialogs. Subclasses call addInsetsToContentView or addInsetsToView after setting
 * content, and areInsetsAdded records that this has happened.
 */
package com.torlaria.gymup.core.ui.base

import android.content.Intent
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding

import com.torlaria.gymup.R
import com.torlaria.gymup.common.utils.toastLong
import com.torlaria.gymup.core.alarm.AlarmService
import com.torlaria.gymup.core.analytic.AnalyticManager
import com.torlaria.gymup.core.pref.PrefProvider
import com.torlaria.gymup.core.theme.ThemeManager
import com.torlaria.gymup.core.utils.disableKeyguard
import com.torlaria.gymup.core.utils.keepScreenOn
import com.torlaria.gymup.core.utils.setPortraitOrientation
import com.google.android.material.dialog.MaterialAlertDialogBuilder

import org.koin.android.ext.android.inject

abstract class BaseActivity : AppCompatActivity() {
    protected val prefProvider: PrefProvider by inject()
    protected val analyticManager: AnalyticManager by inject()
    private val alarmService: AlarmService by inject()
    protected val themeManager: ThemeManager by inject()
    private val appRestarter: AppRestarter by inject()

    /**
     * Read once per activity instance on first use, so a changed preference affects only
     * activities created later.
     */
    private val keyboardAboveContent: Boolean by lazy {
        prefProvider.getBoolean("keyboardAboveContent", true)
    }

    var areInsetsAdded = false

    /**
     * Wall-clock time the attributes were last applied; 0 means they have not yet been applied in
     * this instance.
     */
    private var activityAttrAppliedTime: Long = 0L

    override fun onResume() {
        super.onResume()
        // Applies on the first resume, then only when activityAttrChangedTime is later than the
        // last application. For example, applied at 1000 and changed at 1500 means reapply, while
        // a change at 900 is skipped.
        if (activityAttrAppliedTime == 0L ||
            activityAttrAppliedTime < themeManager.activityAttrChangedTime
        ) {
            activityAttrAppliedTime = System.currentTimeMillis()
            if (prefProvider.getBoolean("dontDisableScreen", false)) {
                keepScreenOn()
            }
            if (prefProvider.getBoolean("dontBlockScreen", true)) {
                disableKeyguard()
            }
            if (!prefProvider.getBoolean("allowAutoOrientation", false)) {
                setPortraitOrientation()
            }
            // The volume keys then adjust the stream that the main alarm plays on.
            volumeControlStream = alarmService.getMainAlarmStreamType()
        }
    }

    protected fun addInsetsToContentView() {
        val rootView = findViewById<View>(android.R.id.content)
        addInsetsToView(rootView)
    }

    protected fun addInsetsToView(view: View) {
        ViewCompat.setOnApplyWindowInsetsListener(view) { v, windowInsets ->
            val insets = if (keyboardAboveContent) {
                windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())
            } else {
                windowInsets.getInsets(
                    WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.ime()
                )
            }
            v.updatePadding(
                left = insets.left,
                top = insets.top,
                right = insets.right,
                bottom = insets.bottom
            )
            // Returned unconsumed so that child views still receive the insets.
            windowInsets
        }
        areInsetsAdded = true
    }

    fun checkIntent(intent: Intent): Boolean {
        // Returns false and shows a toast when no installed activity can handle the intent, so
        // callers can skip startActivity.
        return if (intent.resolveActivity(packageManager) == null) {
            toastLong(R.string.error_noSuitableApp)
            false
        } else {
            true
        }
    }

    fun showPendingTransactionDialog() {
        analyticManager.logEvent("purchase_pendingDialogShowed")

        // Not cancelable, so the dialog closes only through OK.
        MaterialAlertDialogBuilder(this)
            .setCancelable(false)
            .setTitle(R.string.purchase_pending_title)
            .setMessage(R.string.purchase_pendingDialog_msg)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }

    fun showSuccessPaymentDialog() {
        analyticManager.logEvent("purchase_successDialogShowed")

        // Offers a restart through appRestarter; choosing OK leaves the app running as it is.
        MaterialAlertDialogBuilder(this)
            .setCancelable(false)
            .setTitle(R.string.purchase_success_title)
            .setMessage(R.string.purchase_success2_msg)
            .setPositiveButton(R.string.purchase_restartApp_action) { _, _ ->
                appRestarter.restartApp(this)
            }
            .setNegativeButton(R.string.action_ok, null)
            .show()
    }
}

/*
 * Base activity that injects preferences, analytics, alarm, theme and restart services with Koin,
 * and applies screen settings from preferences on resume. onResume applies them on first resume
 * and again only after themeManager reports a newer change time. addInsetsToView pads a view by
 * the window insets and marks areInsetsAdded. Both purchase dialogs log an analytics event and
 * then show a non-cancelable dialog; the success dialog can restart the app through the injected
 * AppRestarter.
 */
package com.torlaria.gymup.appcore.ui.base

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.annotation.CallSuper
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.torlaria.gymup.appcore.R
import com.torlaria.gymup.appcore.alarm.AlarmService
import com.torlaria.gymup.appcore.analytic.AnalyticManager
import com.torlaria.gymup.appcore.pref.PrefProvider
import com.torlaria.gymup.appcore.theme.ThemeManager
import com.torlaria.gymup.appcore.utils.disableKeyguard
import com.torlaria.gymup.appcore.utils.keepScreenOn
import com.torlaria.gymup.appcore.utils.setPortraitOrientation
import com.torlaria.gymup.core.toastLong
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import org.koin.android.ext.android.inject

abstract class BaseActivity : AppCompatActivity() {

    protected val prefProvider: PrefProvider by inject()
    protected val analyticManager: AnalyticManager by inject()
    private val alarmService: AlarmService by inject()
    protected val themeManager: ThemeManager by inject()
    private val appRestarter: AppRestarter by inject()

    /**
     * Zero means the attributes were never applied to this instance; otherwise it holds the time
     * they were last applied.
     */
    private var activityAttrAppliedTime = 0L
    /**
     * Set to true once addInsetsToView installs a listener; nothing in this class resets it.
     */
    var areInsetsAdded = false

    /**
     * Lazy, so the preference is read once per activity instance, and later changes take effect
     * only in a new instance.
     */
    private val keyboardAboveContent: Boolean by lazy {
        prefProvider.getBoolean("keyboardAboveContent", true)
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(newBase)
    }

    @CallSuper
    override fun onResume() {
        super.onResume()
        // apply activity attributes (only if they did not apply before/ hard rule changed)
        if (activityAttrAppliedTime == 0L || activityAttrAppliedTime < themeManager.activityAttrChangedTime) {
            // The timestamp is recorded before applying, so the next resume skips the block until
            // another change time is newer.
            activityAttrAppliedTime = System.currentTimeMillis()
            if (prefProvider.getBoolean("dontDisableScreen", false)) {
                keepScreenOn()
            }
            // Defaults to true, so the keyguard is disabled unless the user turns this preference
            // off.
            if (prefProvider.getBoolean("dontBlockScreen", true)) {
                disableKeyguard()
            }
            // Defaults to false, so the screen is locked to portrait unless auto orientation is
            // allowed.
            if (prefProvider.getBoolean("allowAutoOrientation", false).not()) {
                setPortraitOrientation()
            }

            // hardware volume buttons will affect alarm stream type
            volumeControlStream = alarmService.mainAlarmStreamType
        }
    }

    protected fun addInsetsToContentView() {
        val contentView = this.findViewById<View>(android.R.id.content)
        addInsetsToView(contentView)
    }

    protected fun addInsetsToView(view: View) {
        // The lambda's view parameter shadows the outer one; padding goes to the view the listener
        // is attached to. The insets are returned unconsumed, so child views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(view) { view, windowInsets ->
            val insets = if (keyboardAboveContent) {
                windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())
            } else {
                // With both types combined, each side takes the larger inset. While the keyboard
                // is shown, the bottom padding therefore grows to the keyboard height.
                windowInsets.getInsets(WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.ime())
            }
            view.setPadding(insets.left, insets.top, insets.right, insets.bottom)
            windowInsets
        }
        areInsetsAdded = true
    }

    /**
     * Returns false and shows a long toast when no activity resolves the intent. Callers should
     * start the intent only on true.
     */
    fun checkIntent(intent: Intent): Boolean {
        if (intent.resolveActivity(packageManager) == null) {
            this.toastLong(R.string.error_noSuitableApp)
            return false
        }
        return true
    }

    fun showPendingTransactionDialog() {
        analyticManager.logEvent("purchase_pendingDialogShowed")
        // Not cancelable, so only the OK button dismisses it.
        MaterialAlertDialogBuilder(this)
            .setCancelable(false)
            .setTitle(R.string.purchase_pending_title)
            .setMessage(R.string.purchase_pendingDialog_msg)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }

    fun showSuccessPaymentDialog() {
        analyticManager.logEvent("purchase_successDialogShowed")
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

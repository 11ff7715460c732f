/*
 * Base for the app's activities: it injects shared repositories and, on resume, applies screen and
 * orientation preferences. It re-applies them only on the first resume or after ThemeManager
 * reports a newer change time than the last one applied. It also installs window-inset padding on
 * a view, checks that an intent can be resolved before it is used, and shows the purchase dialogs.
 * The success dialog can restart into MainActivity.
 */
package com.torlaria.gymup.common.presentation.base

import android.content.Intent
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.torlaria.app_wear.utils.toastLong
import com.torlaria.gymup.GymupApp
import com.torlaria.gymup.R
import com.torlaria.gymup.analytic.domain.AnalyticRepo
import com.torlaria.gymup.common.domain.ThemeManager
import com.torlaria.gymup.common.utils.disableKeyguard
import com.torlaria.gymup.common.utils.keepScreenOn
import com.torlaria.gymup.common.utils.setPortraitOrientation
import com.torlaria.gymup.main.presentation.MainActivity
import com.torlaria.gymup.pref.domain.PrefRepo
import com.torlaria.gymup.training.domain.repository.AlarmRepo
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import org.koin.android.ext.android.inject

abstract class BaseActivity : AppCompatActivity() {

    val app by inject<GymupApp>()
    protected val prefRepo by inject<PrefRepo>()
    protected val analyticRepo by inject<AnalyticRepo>()
    private val alarmRepo by inject<AlarmRepo>()
    protected val themeManager: ThemeManager by inject()
    /**
     * Read lazily at the first inset dispatch and then kept, so later changes to the preference do
     * not affect this activity instance.
     */
    private val keyboardAboveContent by lazy { prefRepo.getBoolean("keyboardAboveContent", true) }

    /**
     * Becomes true once addInsetsToView has installed its listener.
     */
    var areInsetsAdded = false
    /**
     * Time the resume settings were last applied; 0 means never, which forces the first run.
     */
    private var activityAttrAppliedTime: Long = 0

    override fun onResume() {
        super.onResume()
        // Skipping this block when nothing has changed avoids re-reading four preferences and
        // re-applying window flags on every resume.
        if (
            activityAttrAppliedTime == 0L ||
            activityAttrAppliedTime < themeManager.activityAttrChangedTime
        ) {
            activityAttrAppliedTime = System.currentTimeMillis()
            if (prefRepo.getBoolean("dontDisableScreen", false)) {
                keepScreenOn()
            }
            if (prefRepo.getBoolean("dontBlockScreen", true)) {
                disableKeyguard()
            }
            if (!prefRepo.getBoolean("allowAutoOrientation", false)) {
                setPortraitOrientation()
            }
            // Volume keys in this activity then adjust the stream type that AlarmRepo reports for
            // the main alarm.
            setVolumeControlStream(alarmRepo.mainAlarmStreamType)
        }
    }

    protected fun addInsetsToContentView() {
        val contentView = findViewById<View>(android.R.id.content)
        addInsetsToView(contentView)
    }

    protected fun addInsetsToView(view: View) {
        ViewCompat.setOnApplyWindowInsetsListener(view) { view, insets ->
            val edgeInsets = if (keyboardAboveContent) {
                insets.getInsets(WindowInsetsCompat.Type.systemBars())
            } else {
                insets.getInsets(
                    WindowInsetsCompat.Type.systemBars()
                            or WindowInsetsCompat.Type.ime()
                )
            }
            view.setPadding(
                edgeInsets.left,
                edgeInsets.top,
                edgeInsets.right,
                edgeInsets.bottom
            )
            // The insets are returned without being consumed, so child views still receive them.
            insets
        }
        areInsetsAdded = true
    }

    @Suppress("DEPRECATION")
    fun checkIntent(intent: Intent): Boolean {
        val resolvedActivity = intent.resolveActivity(packageManager)
        return if (resolvedActivity == null) {
            toastLong(R.string.error_noSuitableApp)
            false
        } else {
            true
        }
    }

    fun showPendingTransactionDialog() {
        analyticRepo.logEvent("purchase_pendingDialogShowed")
        // Not cancelable, so only the OK button closes it; the event is logged before it is shown.
        MaterialAlertDialogBuilder(this)
            .setCancelable(false)
            .setTitle(R.string.purchase_pending_title)
            .setMessage(R.string.purchase_pendingDialog_msg)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }

    fun showSuccessPaymentDialog() {
        analyticRepo.logEvent("purchase_successDialogShowed")
        // Restart button starts MainActivity through startMainActivityWithFullyRecreate, and OK
        // only closes.
        MaterialAlertDialogBuilder(this)
            .setCancelable(false)
            .setTitle(R.string.purchase_success_title)
            .setMessage(R.string.purchase_success2_msg)
            .setPositiveButton(R.string.purchase_restartApp_action) { _, _ ->
                startMainActivityWithFullyRecreate()
            }
            .setNegativeButton(R.string.action_ok, null)
            .show()
    }

    fun startMainActivityWithFullyRecreate() {
        // Starts MainActivity with newTemplate set to true; this activity is not finished here.
        startActivity(
            MainActivity.getStartIntent(context = this, newTemplate = true),
        )
    }

}

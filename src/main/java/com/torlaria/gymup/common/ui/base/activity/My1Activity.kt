/*
 * Base activity shared by the app's screens. Each onResume records this activity as the app's
 * foreground activity, and onPause clears it again. On resume it also re-applies screen flags, the
 * orientation lock and the volume stream, but only when the app's activityAttrChangedTime is newer
 * than this activity's last application. The remaining helpers show toasts and dialogs for storage
 * checks, intent resolution, purchase states, missing entities and delete confirmation.
 */
package com.torlaria.gymup.common.ui.base.activity

import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import com.torlaria.gymup.core.toast
import com.torlaria.gymup.core.toastLong
import com.torlaria.gymup.R
import com.torlaria.gymup.analytic.model.AnalyticManager
import com.torlaria.gymup.common.GymupApp
import com.torlaria.gymup.common.model.AlarmHelper
import com.torlaria.gymup.common.model.PrefManager
import com.torlaria.gymup.common.model.StorageHelper
import com.torlaria.gymup.feature.main.presentation.activity.MainActivity
import com.torlaria.gymup.feature.purchase.presentation.PurchaseActivity
import com.google.android.material.dialog.MaterialAlertDialogBuilder

abstract class My1Activity : AppCompatActivity() {

    /**
     * Time when window attributes were last applied, where 0 means never applied.
     */
    private var activityAttrAppliedTime = 0L
    var app: GymupApp = GymupApp.get()
    private var notTouchScreenOrientation = false

    override fun onResume() {
        super.onResume()
        app.foregroundAct = this
        // On the first resume the attributes are always applied. Later, if they were applied at
        // 1000 and the app marks a change at 1500, they are applied again.
        if (activityAttrAppliedTime == 0L || activityAttrAppliedTime < app.activityAttrChangedTime) {
            activityAttrAppliedTime = System.currentTimeMillis()
            if (PrefManager.get().getBoolean("dontDisableScreen", false)) {
                // Flags are only added here, so switching a preference off does not remove a flag
                // this window already has.
                window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            }
            if (PrefManager.get().getBoolean("dontBlockScreen", true)) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD)
            }
            //Lock portrait orientation unless auto orientation is allowed by a preference
            //or the activity must not touch orientation
            if (!(notTouchScreenOrientation || PrefManager.get().getBoolean("allowAutoOrientation", false))) {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }
            // Makes the hardware volume keys control the same stream that AlarmHelper uses.
            volumeControlStream = AlarmHelper.get().streamType
        }
    }

    override fun onPause() {
        super.onPause()
        app.foregroundAct = null
    }

    /**
     * The listener runs only when the SD card is mounted; otherwise a long toast is shown and
     * nothing else happens.
     */
    fun checkSdMounted(listener: SdOkListener) {
        if (!StorageHelper.isSdMounted()) {
            toastLong(R.string.main_noCardError_error)
            return
        }
        listener.onSuccess()
    }

    fun onLimitationDetails(from: String?) {
        AnalyticManager.registerPurchaseOpen(from)
        val intent = Intent(this, PurchaseActivity::class.java)
        startActivity(intent)
    }

    /**
     * Returns false and shows a toast when no installed app can handle the intent, so callers
     * should start it only on true.
     */
    fun checkIntent(intent: Intent): Boolean {
        if (intent.resolveActivity(packageManager) == null) {
            toastLong(R.string.error_noSuitableApp)
            return false
        }
        return true
    }

    open fun onPurchasePending() {
        // Skips the dialog while the activity is finishing, since it could not be shown there.
        if (!isFinishing) {
            showPendingTransactionDialog()
        }
    }

    open fun onPurchaseAcknowledged() {
        if (!isFinishing) {
            showSuccessDialog()
        }
    }

    /**
     * Показываем диалог о незавершенной покупке.
     */
    private fun showPendingTransactionDialog() {
        AnalyticManager.logEvent("purchase_pendingDialogShowed")
        MaterialAlertDialogBuilder(this)
            .setCancelable(false)
            .setTitle(R.string.purchase_pending_title)
            .setMessage(R.string.purchase_pendingDialog_msg)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }

    /**
     * Show success dialog.
     */
    protected fun showSuccessDialog() {
        AnalyticManager.logEvent("purchase_successDialogShowed")
        MaterialAlertDialogBuilder(this)
            .setCancelable(false)
            .setTitle(R.string.purchase_success_title)
            .setMessage(R.string.purchase_success2_msg)
            .setPositiveButton(R.string.purchase_restartApp_action
            ) { _, _ ->
                startActivity(MainActivity.getStartIntent(this))
                finish()
            }
            .setNegativeButton(R.string.action_ok, null)
            .show()
    }

    /**
     * Shows a toast and then closes the screen, for the case where the requested item no longer
     * exists.
     */
    fun handleNoEntityException() {
        toast(R.string.main_itemNotExist_error)
        finish()
    }

    fun showDeleteDialog(listener: DialogListener) {
        MaterialAlertDialogBuilder(this)
            .setTitle(R.string.msg_deleteConfirmation)
            .setPositiveButton(R.string.action_delete
            ) { _: DialogInterface?, _: Int -> listener.onSubmit() }
            .setNegativeButton(R.string.action_cancel, null)
            .show()
    }

    fun interface SdOkListener {
        fun onSuccess()
    }

    fun interface DialogListener {
        fun onSubmit()
    }

    /**
     * Empty default that subclasses can override.
     */
    open fun onTick() {}
}

/*
 * A Handler bound to the given looper that turns messages carrying a "percent" float in their data
 * bundle into progress on a dialog.
 */
package com.torlaria.gymup.main.presentation.more.export

import android.app.ProgressDialog
import android.os.Handler
import android.os.Looper
import android.os.Message

import com.torlaria.gymup.appcore.utils.getFloatOrNull

class ProgressDialogHandler(
    private val progressDialog: ProgressDialog,
    looper: Looper,
) : Handler(looper) {

    override fun handleMessage(msg: Message) {
        // Every message makes the dialog determinate, even one without a percent. The float is
        // truncated, so 42.9 shows as 42.
        progressDialog.isIndeterminate = false
        val data = msg.data
        val percents = data.getFloatOrNull("percent")
        if (percents != null) {
            progressDialog.progress = percents.toInt()
        }
    }
}

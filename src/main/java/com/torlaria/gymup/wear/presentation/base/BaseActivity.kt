/*
 * Base for watch activities that closes every activity in the task when a local broadcast with
 * action "ACTION_CLOSE_ALL" arrives.
 */
package com.torlaria.gymup.wear.presentation.base

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.fragment.app.FragmentActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager

abstract class BaseActivity : FragmentActivity() {

    override fun onResume() {
        super.onResume()
        // The receiver is registered only between onResume and onPause, so a broadcast sent while
        // no activity is resumed goes unheard.
        LocalBroadcastManager.getInstance(this).registerReceiver(
            closeReceiver, IntentFilter("ACTION_CLOSE_ALL")
        )
    }

    override fun onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(closeReceiver)
        super.onPause()
    }

    private val closeReceiver: BroadcastReceiver = object: BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent?.action == "ACTION_CLOSE_ALL") {
                // Finishes this activity and those below it in the task that share its affinity.
                finishAffinity()
            }
        }
    }
}

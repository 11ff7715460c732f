/*
 * Shows the app log as text. On create it fills the view with all of LogTree's text and registers
 * a listener that prepends each new line on the UI thread. Refresh reloads the whole text, and
 * clear only empties the view without calling LogTree. The listener is removed in onDestroy.
 */
package com.torlaria.gymup.presentation.log

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.torlaria.gymup.common.LogTree
import com.torlaria.gymup.databinding.ActivityLogBinding
import com.torlaria.gymup.presentation.base.activity.My2Activity

class LogActivity : My2Activity() {

    private lateinit var mBinding: ActivityLogBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        mBinding = ActivityLogBinding.inflate(layoutInflater)
        setContentView(mBinding.root)

        mBinding.btnClear.setOnClickListener {
            mBinding.tvLog.text = ""
        }
        mBinding.btnRefresh.setOnClickListener {
            updateLogView()
        }
        updateLogView()
        LogTree.setLogListener(object : LogTree.LogListener {
            override fun onLog(text: String) {
                // runOnUiThread moves the view change to the main thread, where view updates must
                // happen, whatever thread onLog is called on.
                runOnUiThread { addToLogView(text) }
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters the listener so LogTree stops holding this destroyed activity and stops
        // writing to its views.
        LogTree.setLogListener(null)
    }

    private fun updateLogView() {
        mBinding.tvLog.text = LogTree.getAllAsText()
    }

    private fun addToLogView(text: String) {
        // Prepends, so the newest line is on top: with "b" shown, onLog("c") gives "c\nb".
        mBinding.tvLog.text = "$text\n${mBinding.tvLog.text}"
    }

    companion object {
        @JvmStatic
        fun getStartIntent(context: Context): Intent {
            return Intent(context, LogActivity::class.java)
        }
    }
}

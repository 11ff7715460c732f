/*
 * Shows the log text held by LogTree in a TextView. When the view is created it loads the full
 * log, then registers a listener that adds each new entry on the UI thread. Clear empties only the
 * displayed text and leaves LogTree as it is, while refresh reloads the whole log. The listener is
 * removed in onDestroy.
 */
package com.torlaria.gymup.common.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.torlaria.gymup.common.model.LogTree
import com.torlaria.gymup.common.ui.base.fragment.MyFragment
import com.torlaria.gymup.databinding.FragmentLogBinding

class LogFragment : MyFragment() {

    private lateinit var binding: FragmentLogBinding

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        binding = FragmentLogBinding.inflate(layoutInflater)

        binding.btnClear.setOnClickListener { binding.tvLog.text = "" }
        binding.btnRefresh.setOnClickListener { updateLogView() }
        updateLogView()
        // The listener is set after the first full load, so entries logged from here on are added
        // on top of that snapshot.
        LogTree.setLogListener(object : LogTree.LogListener {
            override fun onLog(text: String) {
                // Log entries may arrive from any thread
                getAct().runOnUiThread {
                    addToLogView(text)
                }
            }
        })

        return binding.root
    }

    override fun onDestroy() {
        super.onDestroy()

        // Clearing the listener stops later log entries from reaching a fragment whose binding may
        // no longer be shown.
        LogTree.setLogListener(null)
    }

    private fun updateLogView() {
        binding.tvLog.text = LogTree.getAllAsText()
    }

    private fun addToLogView(text: String) {
        // New entries are prepended, so the newest line stays at the top of the view.
        binding.tvLog.text = "$text\n${binding.tvLog.text}"
    }
}

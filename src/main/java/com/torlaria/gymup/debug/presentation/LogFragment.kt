/*
 * Debug screen that shows LogTree's lines in a single text view, collecting the flow for as long
 * as the fragment's view exists.
 */
package com.torlaria.gymup.debug.presentation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import com.torlaria.gymup.common.presentation.base.fragment.MyFragment
import com.torlaria.gymup.databinding.FragmentLogBinding
import com.torlaria.gymup.debug.data.LogTree
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class LogFragment : MyFragment() {
    private lateinit var binding: FragmentLogBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = FragmentLogBinding.inflate(layoutInflater)

        // Replay delivers up to 200 earlier lines at once. Collection stops with the view's
        // lifecycleScope.
        LogTree.logItemsFlow
            .onEach {
                // Each line goes in front of the current text, so the newest line stays at the
                // top; replayed lines arrive oldest first and so also end up newest first.
                binding.tvLog.text = "$it\n${binding.tvLog.text}"
            }.launchIn(viewLifecycleOwner.lifecycleScope)

        return binding.root
    }

}

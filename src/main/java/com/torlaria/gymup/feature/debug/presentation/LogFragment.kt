/*
 * Shows the text collected by LogTree, newest line first, for as long as the fragment's view
 * exists.
 */
package com.torlaria.gymup.feature.debug.presentation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.lifecycleScope

import com.torlaria.gymup.appcore.ui.base.fragment.MyFragment
import com.torlaria.gymup.databinding.FragmentLogBinding
import com.torlaria.gymup.feature.debug.data.LogTree

import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class LogFragment : MyFragment() {

    private lateinit var binding: FragmentLogBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentLogBinding.inflate(layoutInflater)

        // Collection is tied to the view lifecycle, so it stops when the view is destroyed.
        // Replayed lines arrive oldest first, and each one is prepended, which leaves the newest
        // line at the top.
        LogTree.logItemsFlow.onEach { newItem ->
            binding.tvLog.text = "$newItem\n${binding.tvLog.text}"
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        return binding.root
    }
}

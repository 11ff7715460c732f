/*
 * Displays the app's release notes as text. On each view creation a new binding is inflated and
 * its text is set from uiHelper before the root is returned.
 */
package com.torlaria.gymup.feature.main.presentation.more.verhistory

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.torlaria.gymup.appcore.ui.base.fragment.MyFragment
import com.torlaria.gymup.databinding.FragmentVerHistoryBinding

class VerHistoryFragment : MyFragment() {

    private lateinit var binding: FragmentVerHistoryBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        binding = FragmentVerHistoryBinding.inflate(layoutInflater)

        binding.tvVerHistory.text = uiHelper.appReleaseNotes
        return binding.root
    }
}

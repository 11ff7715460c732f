/*
 * Shows release notes. When the view is created, it inflates its layout and copies
 * act.appReleaseNotes into a single text view, with no listeners or other state.
 */
package com.torlaria.gymup.main.presentation.more.ver_history

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.torlaria.gymup.common.presentation.base.fragment.MyFragment
import com.torlaria.gymup.databinding.FragmentVerHistoryBinding

class VerHistoryFragment : MyFragment() {

	private lateinit var binding: FragmentVerHistoryBinding

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
		binding = FragmentVerHistoryBinding.inflate(layoutInflater)
		binding.tvVerHistory.text = act.appReleaseNotes
		return binding.root
	}

}

/*
 * Shows the workout screen as a Compose view inside a fragment and turns the view model's one-off
 * commands into Android actions: opening other activities, finishing activities, and showing
 * toasts. Each onCreateView starts collecting commands before calling onLoad, so the collector is
 * already running when loading begins. The ScrollToTop command is left to the Compose screen.
 */
package com.torlaria.gymup.wear.presentation.workout

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.torlaria.gymup.core.toast
import com.torlaria.gymup.wear.presentation.more.MoreActivity
import com.torlaria.gymup.wear.presentation.set.SetActivity
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.koin.androidx.viewmodel.ext.android.viewModel

class WorkoutFragment : Fragment() {
    private val viewModel: WorkoutViewModel by viewModel()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        observeCommands()
        viewModel.onLoad()
        return ComposeView(requireContext()).apply {
            setContent {
                WorkoutScreen(viewModel)
            }
        }
    }

    private fun observeCommands() {
        // Collection runs in the view lifecycle scope, so it is cancelled when the view is
        // destroyed and starts again with each new view.
        viewModel.commandFlow.onEach {
            when (it) {
                WorkoutViewModel.Command.NavigateToMoreScreen -> {
                    startActivity(MoreActivity.getStartIntent(requireContext()))
                }
                WorkoutViewModel.Command.CloseScreen -> {
                    requireActivity().finishAffinity()
                }
                is WorkoutViewModel.Command.ShowMessage -> {
                    // context?. skips the toast when the fragment is no longer attached.
                    context?.toast(it.msg)
                }
                is WorkoutViewModel.Command.NavigateToSetScreen -> {
                    startActivity(SetActivity.getStartIntent(requireContext(), it.wearWExercise, it.setId))
                }
                WorkoutViewModel.Command.ScrollToTop -> {
                    // will be handled inside compose
                }
            }
        }.launchIn(viewLifecycleOwner.lifecycleScope)
    }

    companion object {
        fun newInstance() = WorkoutFragment()
    }
}

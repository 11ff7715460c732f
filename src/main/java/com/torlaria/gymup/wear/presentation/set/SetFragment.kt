/*
 * Renders the set screen as Compose content inside a fragment and reacts to one-off commands from
 * its SetViewModel. Koin builds the view model from the fragment arguments: the exercise id and an
 * optional set id. Once the view exists, the command collector is attached first and onLoad is
 * called after it.
 */
package com.torlaria.gymup.wear.presentation.set

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.compose.ui.platform.ComposeView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope

import com.torlaria.gymup.core.toast
import com.torlaria.gymup.wear.utils.positiveOrNull

import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

class SetFragment : Fragment() {

    /**
     * Created lazily on first access, and the arguments are read only then, so requireArguments
     * throws unless newInstance set them.
     */
    private val viewModel: SetViewModel by viewModel {
        parametersOf(
            requireArguments().getLong(ARGUMENT_WEARWEXERCISE_ID),
            requireArguments().getLong(ARGUMENT_SET_ID).positiveOrNull())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return ComposeView(requireContext()).apply {
            setContent {
                SetScreen(viewModel)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setViewModelObservers()
        viewModel.onLoad()
    }

    private fun setViewModelObservers() {
        // Collected in the view lifecycle scope, so collection stops when the view is destroyed
        // and starts again in onViewCreated for a new view.
        viewModel.commandFlow
            .onEach { command ->
                when (command) {
                    // GoBack finishes the whole hosting activity rather than popping this
                    // fragment.
                    SetViewModel.Command.GoBack -> requireActivity().finish()
                    is SetViewModel.Command.ShowMessage -> context?.toast(command.msg)
                }
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)
    }

    companion object {
        private const val ARGUMENT_WEARWEXERCISE_ID = "wearWExerciseId"
        private const val ARGUMENT_SET_ID = "setId"

        /**
         * bundleOf stores a null setId as a null entry, which getLong reads back as 0, and that 0
         * is the value positiveOrNull receives.
         */
        fun newInstance(wearWExerciseId: Long, setId: Long?): SetFragment {
            return SetFragment().apply {
                arguments = bundleOf(
                    ARGUMENT_WEARWEXERCISE_ID to wearWExerciseId,
                    ARGUMENT_SET_ID to setId,
                )
            }
        }
    }
}

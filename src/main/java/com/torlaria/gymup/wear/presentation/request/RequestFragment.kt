/*
 * Renders the request screen with Compose and carries out the one-off commands its view model
 * emits. Once the view exists, commands are collected on the view lifecycle scope. They open the
 * workout screen, close the task, or ask for the notification permission. The permission answer
 * goes back to the view model through onRequestPostNotificationPermissionResult. On systems
 * without that runtime permission, an automatic grant goes back instead.
 */
package com.torlaria.gymup.wear.presentation.request

import android.Manifest
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope

import com.torlaria.gymup.wear.presentation.workout.WorkoutActivity

import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

import org.koin.androidx.viewmodel.ext.android.viewModel

class RequestFragment : Fragment() {

    private val viewModel by viewModel<RequestViewModel>()

    /**
     * This is registered as a property initializer so it exists before the fragment is created,
     * since registering after that point throws. The callback receives the user's grant or denial.
     */
    private val requestPermissionLauncher: ActivityResultLauncher<String> =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
            viewModel.onRequestPostNotificationPermissionResult(isGranted = granted)
        }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?,
    ): View {
        // The screen and the command collector share one view model instance, so the screen's
        // actions and the commands refer to the same state.
        return ComposeView(requireContext()).apply {
            setContent { RequestScreen(viewModel) }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setViewModelObservers()
    }

    private fun setViewModelObservers() {
        // Collection is tied to viewLifecycleOwner, so it stops when the view is destroyed and
        // starts again with a new view.
        viewModel.commandFlow.onEach { command ->
            when (command) {
                RequestViewModel.Command.NavigateToWorkoutScreen -> {
                    // This activity is not finished here, so it stays on the back stack behind the
                    // workout screen.
                    startActivity(WorkoutActivity.getStartIntent(requireContext()))
                }
                RequestViewModel.Command.RequestPostNotificationPermission -> {
                    // The runtime permission exists only from Android 13 on
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                        viewModel.onRequestPostNotificationPermissionResult(isGranted = true)
                    } else {
                        requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
                    }
                }
                RequestViewModel.Command.CloseScreen -> {
                    // finishAffinity closes this activity and those below it with the same
                    // affinity, so back navigation does not return to an earlier screen.
                    requireActivity().finishAffinity()
                }
            }
        }.launchIn(viewLifecycleOwner.lifecycleScope)
    }

    companion object {

        fun newInstance(): RequestFragment {
            return RequestFragment()
        }
    }
}

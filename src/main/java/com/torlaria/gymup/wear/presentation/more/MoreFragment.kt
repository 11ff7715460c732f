/*
 * Hosts the Compose "more" screen and carries out one-off permission commands that its view model
 * emits. The view model's command flow drives either the runtime notification permission prompt or
 * the system app-settings screen. Each launcher's result goes back to the view model, which closes
 * the loop.
 */
package com.torlaria.gymup.wear.presentation.more

import android.Manifest
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.torlaria.gymup.wear.utils.IntentUtils
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.koin.androidx.viewmodel.ext.android.viewModel

class MoreFragment : Fragment() {
    companion object {
        fun newInstance() = MoreFragment()
    }

    private val viewModel by viewModel<MoreViewModel>()

    /**
     * Registered at construction, as Activity Result launchers must be before the fragment is
     * created; the grant result is passed straight through.
     */
    private val requestPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted: Boolean ->
            viewModel.onRequestPostNotificationPermissionResult(isGranted)
        }

    /**
     * The result code and data are ignored, so the view model is only told that the user came back
     * from settings.
     */
    private val requestManualPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { _ ->
            viewModel.onRequestPostNotificationPermissionThroughAppSettingsResult()
        }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Collection runs in the view lifecycle scope, so it stops when the view is destroyed and
        // restarts with each new view.
        setViewModelObservers()

        return ComposeView(requireContext()).apply {
            setContent {
                MoreScreen(viewModel = viewModel)
            }
        }
    }

    private fun setViewModelObservers() {
        viewModel.commandFlow.onEach { command ->
            when (command) {
                MoreViewModel.Command.RequestPostNotificationPermission -> {
                    // On API 32 and lower, POST_NOTIFICATIONS is not a runtime permission, so it
                    // is reported as granted without prompting.
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
                        viewModel.onRequestPostNotificationPermissionResult(true)
                    } else {
                        requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
                    }
                }

                MoreViewModel.Command.OpenNotificationSectionInAppSettings -> {
                    val intent = IntentUtils.getAppInfoNotificationsIntent(context = requireContext())
                    requestManualPermissionLauncher.launch(intent)
                }
            }
        }.launchIn(viewLifecycleOwner.lifecycleScope)
    }
}

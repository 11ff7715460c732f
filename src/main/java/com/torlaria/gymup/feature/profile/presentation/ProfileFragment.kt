/*
 * Binds the profile screen to ProfileViewModel: taps on the logout button, the permission rows,
 * the name field and the trainer-mode checkbox go to view-model handlers, and the view model's
 * state flows are drawn back into those same views. One-shot work arrives on commandFlow and is
 * turned into toasts, sign-in or settings launches, a runtime permission request or a snackbar
 * that offers navigation. Each launched screen reports back through its own result launcher to a
 * matching view-model callback. The binding is rebuilt in onCreateView, and every flow is
 * collected in the view lifecycle scope, so updates stop when the view is destroyed.
 */
package com.torlaria.gymup.feature.profile.presentation

import android.Manifest
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.torlaria.gymup.R
import com.torlaria.gymup.appcore.ui.base.fragment.MyFragment
import com.torlaria.gymup.appcore.utils.IntentUtils
import com.torlaria.gymup.appcore.utils.navigateSafe
import com.torlaria.gymup.core.setOnSafeClickListener
import com.torlaria.gymup.core.toastLong
import com.torlaria.gymup.databinding.FragmentProfileBinding
import com.torlaria.gymup.feature.profile.presentation.widget.PermissionView
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.koin.androidx.viewmodel.ext.android.viewModel

class ProfileFragment : MyFragment() {

    private val viewModel: ProfileViewModel by viewModel()

    private lateinit var binding: FragmentProfileBinding

    // activity результаты
    private val googleSignInLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            // The result code and returned intent are ignored. Only the fact that the sign-in
            // screen came back is passed on, and this holds for every StartActivityForResult
            // launcher here.
            viewModel.onGoogleResult()
        }
    /**
     * The launchers are property initialisers, so they are registered while the fragment is
     * constructed. The Activity Result API requires registration before the fragment is created.
     */
    private val driveSignInLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            viewModel.onDriveResult()
        }
    private val fitSignInLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            viewModel.onFitResult()
        }
    /**
     * Unlike the other launchers, this one forwards the user's grant decision as a Boolean.
     */
    private val requestPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted: Boolean ->
            viewModel.onRequestPostNotificationPermissionResult(isGranted)
        }
    /**
     * The notification settings screen returns no usable result, so the view model is only told
     * that the user came back from it.
     */
    private val requestManualPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            viewModel.onRequestPostNotificationPermissionThroughAppSettingsResult()
        }
    private val requestManualAlarmPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            viewModel.onRequestAlarmPermissionThroughAppSettingsResult()
        }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The binding is inflated with the fragment's own layoutInflater and without a parent
        // container. It is reassigned every time the view is recreated, so the listeners below
        // always attach to the current views.
        binding = FragmentProfileBinding.inflate(layoutInflater)
        setViewListeners()
        setViewModelObservers()
        return binding.root
    }

    private fun setViewListeners() {
        binding.btLogout.setOnSafeClickListener {
            viewModel.onLogoutClicked()
        }

        // The Drive and Fit rows only react to "allow". Their auto-request toggle callbacks do
        // nothing.
        binding.pvDrive.actionListener = object : PermissionView.ActionListener {
            override fun onAllowClicked() {
                viewModel.onAllowDriveClicked()
            }

            override fun onDisableAutoRequestClicked(checked: Boolean) {
                // unsupported
            }
        }
        binding.pvFit.actionListener = object : PermissionView.ActionListener {
            override fun onAllowClicked() {
                viewModel.onAllowFitClicked()
            }

            override fun onDisableAutoRequestClicked(checked: Boolean) {
                // unsupported
            }
        }
        // The notification and alarm rows also pass the toggle's checked state to the view model.
        binding.pvPostNotifications.actionListener = object : PermissionView.ActionListener {
            override fun onAllowClicked() {
                viewModel.onAllowPostNotificationsClicked()
            }

            override fun onDisableAutoRequestClicked(checked: Boolean) {
                viewModel.onDisablePostNotificationsClicked(checked)
            }
        }
        binding.pvAlarm.actionListener = object : PermissionView.ActionListener {
            override fun onAllowClicked() {
                viewModel.onAllowAlarmClicked()
            }

            override fun onDisableAutoRequestClicked(checked: Boolean) {
                viewModel.onDisableAlarmClicked(checked)
            }
        }

        // The dialog is prefilled with the name currently shown. The entered value goes only to
        // the view model, and the text view changes only when userNameFlow emits.
        binding.tvName.setOnSafeClickListener {
            uiHelper.show1ValueBottomDialog(
                savedValue = binding.tvName.text.toString(),
                editedValue = null,
                title = getString(R.string.profile_name_title),
                hint = getString(R.string.profile_name_hint),
                multiline = false,
                listener = { viewModel.onUserNameEntered(it) }
            )
        }

        // isChecked is read after the click has already toggled it, so the view model receives the
        // new state. Setting isChecked from trainerModeEnabledFlow does not fire this click
        // listener, so the two do not loop.
        binding.cbTrainerMode.setOnClickListener {
            viewModel.onTrainerModeClicked(binding.cbTrainerMode.isChecked)
        }
    }

    private fun setViewModelObservers() {
        // With no account the logout button is hidden. Otherwise it is shown with the account
        // email formatted into its label.
        viewModel.googleAccountFlow.onEach { googleAccount ->
            if (googleAccount == null) {
                binding.btLogout.visibility = View.GONE
            } else {
                binding.btLogout.visibility = View.VISIBLE
                binding.btLogout.text = getString(
                    R.string.profile_disconnect_action,
                    googleAccount.email
                )
            }
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        // Each permission flow sets only its own row's granted state. The disable flows further
        // down set the matching row's disableAutoRequest.
        viewModel.drivePermissionFlow.onEach {
            binding.pvDrive.granted = it
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        viewModel.fitPermissionFlow.onEach {
            binding.pvFit.granted = it
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        viewModel.postNotificationsPermissionFlow.onEach {
            binding.pvPostNotifications.granted = it
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        viewModel.disablePostNotificationsRequestFlow.onEach {
            binding.pvPostNotifications.disableAutoRequest = it
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        viewModel.alarmPermissionFlow.onEach {
            binding.pvAlarm.granted = it
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        viewModel.disableAlarmRequestFlow.onEach {
            binding.pvAlarm.disableAutoRequest = it
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        viewModel.userNameFlow.onEach {
            binding.tvName.setText(it)
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        viewModel.trainerModeEnabledFlow.onEach {
            binding.cbTrainerMode.isChecked = it
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        // Commands are handled while the view lifecycle scope is active. A command emitted while
        // no view exists reaches this collector only if the view model's flow holds it.
        viewModel.commandFlow.onEach { command ->
            when (command) {
                is ProfileViewModel.Command.ShowToast -> {
                    toastLong(command.msgResId)
                }

                is ProfileViewModel.Command.LaunchGoogleSignIn -> {
                    googleSignInLauncher.launch(command.intent)
                }

                is ProfileViewModel.Command.LaunchDriveSignIn -> {
                    driveSignInLauncher.launch(command.intent)
                }

                is ProfileViewModel.Command.LaunchFitSignIn -> {
                    fitSignInLauncher.launch(command.intent)
                }

                ProfileViewModel.Command.OpenNotificationSectionInAppSettings -> {
                    val intent = IntentUtils.getAppInfoNotificationsIntent(requireContext())
                    requestManualPermissionLauncher.launch(intent)
                }

                ProfileViewModel.Command.RequestPostNotificationPermission -> {
                    // POST_NOTIFICATIONS exists as a runtime permission only from API 33. On older
                    // devices this command does nothing and the permission callback never runs.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
                    }
                }

                ProfileViewModel.Command.OpenAlarmPermissionScreen -> {
                    // The alarm permission screen is opened only from API 31. Below that the
                    // command is dropped and no result callback follows.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        val intent = IntentUtils.getAlarmReminderPermissionIntent(requireContext())
                        requestManualAlarmPermissionLauncher.launch(intent)
                    }
                }

                ProfileViewModel.Command.SuggestNavigateToUsers -> {
                    // Navigation to the users screen happens only if the user taps "yes" on the
                    // snackbar. Dismissing it leaves the user on this screen.
                    val msg = getString(R.string.trainer_gotoTrainees_msg)
                    val yes = getString(R.string.action_yes)
                    uiHelper.showCommonSnackbar(msg, yes) {
                        findNavController().navigateSafe(
                            ProfileFragmentDirections.actionProfileFragmentToUsersFragment()
                        )
                    }
                }
            }
        }.launchIn(viewLifecycleOwner.lifecycleScope)
    }

}

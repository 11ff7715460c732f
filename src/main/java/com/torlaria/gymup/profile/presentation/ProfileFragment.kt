/*
 * Runs the profile screen: Google account state, the Drive, Fit, notification and alarm permission
 * panels, the user name and trainer mode. User actions go straight to ProfileViewModel, and its
 * state flows write back into the views. Its commandFlow carries one-off requests, which become
 * activity launches, toasts, a snackbar or navigation. Results of launched activities return to
 * the view model through the launchers declared at the top. All collection is tied to the view
 * lifecycle, so it stops when the view is destroyed.
 */
package com.torlaria.gymup.profile.presentation

import android.Manifest
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.torlaria.app_wear.utils.setOnSafeClickListener
import com.torlaria.app_wear.utils.toastLong
import com.torlaria.gymup.R
import com.torlaria.gymup.common.presentation.base.fragment.MyFragment
import com.torlaria.gymup.common.presentation.widget.PermissionView
import com.torlaria.gymup.common.utils.IntentUtils
import com.torlaria.gymup.common.utils.navigateSafe
import com.torlaria.gymup.databinding.FragmentProfileBinding
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.koin.androidx.viewmodel.ext.android.viewModel

class ProfileFragment : MyFragment() {
    private lateinit var binding: FragmentProfileBinding
    private val viewModel by viewModel<ProfileViewModel>()

    /**
     * Launchers are registered as property initializers because registerForActivityResult must be
     * called before the fragment is created. These callbacks ignore the ActivityResult and only
     * tell the view model that the sign-in screen has returned.
     */
    private val googleSignInLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            viewModel.onGoogleResult()
        }
    private val driveSignInLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            viewModel.onDriveResult()
        }
    private val fitSignInLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            viewModel.onFitResult()
        }
    /**
     * The RequestPermission contract hands back a single granted flag, which is passed through
     * unchanged.
     */
    private val requestPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
            viewModel.onRequestPostNotificationPermissionResult(isGranted)
        }
    /**
     * The settings screen returns no permission answer, so the view model is only told that the
     * user came back.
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
        // The binding is rebuilt on every view creation, and the listeners and observers below are
        // attached to this new instance.
        binding = FragmentProfileBinding.inflate(layoutInflater)

        setViewListeners()
        // viewLifecycleOwner already exists while onCreateView runs, so the collectors started
        // here end with this view and do not pile up across recreations.
        setViewModelObservers()

        return binding.root
    }

    private fun setViewListeners() {
        binding.btLogin.setOnSafeClickListener {
            viewModel.onLoginClicked()
        }

        // The Drive and Fit panels ignore the disable-auto-request toggle. Only the notification
        // and alarm panels forward it.
        binding.pvDrive.setActionListener(object : PermissionView.ActionListener {
            override fun onAllowClicked() {
                viewModel.onAllowDriveClicked()
            }

            override fun onDisableAutoRequestClicked(isChecked: Boolean) {}
        })
        binding.pvFit.setActionListener(object : PermissionView.ActionListener {
            override fun onAllowClicked() {
                viewModel.onAllowFitClicked()
            }

            override fun onDisableAutoRequestClicked(isChecked: Boolean) {}
        })
        binding.pvPostNotifications.setActionListener(object : PermissionView.ActionListener {
            override fun onAllowClicked() {
                viewModel.onAllowPostNotificationsClicked()
            }

            override fun onDisableAutoRequestClicked(isChecked: Boolean) {
                viewModel.onDisablePostNotificationsClicked(isChecked)
            }
        })
        binding.pvAlarm.setActionListener(object : PermissionView.ActionListener {
            override fun onAllowClicked() {
                viewModel.onAllowAlarmClicked()
            }

            override fun onDisableAutoRequestClicked(isChecked: Boolean) {
                viewModel.onDisableAlarmClicked(isChecked)
            }
        })
        binding.tvName.setOnSafeClickListener {
            // The current name serves as the dialog title. The entered text goes to the view
            // model, and the label changes only when userNameFlow emits.
            act.show1ValueBottomDialog(
                title = binding.tvName.text.toString(),
                message = null,
                hint = getString(R.string.profile_name_hint),
                isNumber = false
            ) {
                viewModel.onUserNameEntered(it)
            }
        }

        // A plain click listener runs after the checkbox has flipped, so isChecked is already the
        // new value. trainerModeEnabledFlow can then overwrite it with the stored state.
        binding.cbTrainerMode.setOnClickListener {
            viewModel.onTrainerModeClicked(binding.cbTrainerMode.isChecked)
        }
    }

    private fun setViewModelObservers() {
        // A null account means signed out. In that case the state text is hidden, the button shows
        // the sign-in label, and the Drive and Fit panels are inactive. A non-null account shows
        // the sign-out label formatted with its email.
        viewModel.googleAccountFlow.onEach { account ->
            binding.tvGoogleState.isVisible = (account != null)
            binding.btLogin.text = if (account == null) {
                getString(R.string.profile_signIn_action)
            } else {
                getString(R.string.profile_signOut_action, account.email)
            }
            binding.pvDrive.setActive(account != null)
            binding.pvFit.setActive(account != null)
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        viewModel.drivePermissionFlow.onEach { isGranted ->
            binding.pvDrive.setGranted(isGranted)
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        viewModel.fitPermissionFlow.onEach { isGranted ->
            binding.pvFit.setGranted(isGranted)
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        viewModel.postNotificationsPermissionFlow.onEach { isGranted ->
            binding.pvPostNotifications.setGranted(isGranted)
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        viewModel.disablePostNotificationsRequestFlow.onEach { disable ->
            binding.pvPostNotifications.setDisableAutoRequest(disable)
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        viewModel.alarmPermissionFlow.onEach { isGranted ->
            binding.pvAlarm.setGranted(isGranted)
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        viewModel.disableAlarmRequestFlow.onEach { disable ->
            binding.pvAlarm.setDisableAutoRequest(disable)
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        viewModel.userNameFlow.onEach { name ->
            binding.tvName.text = name
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        viewModel.trainerModeEnabledFlow.onEach { isEnabled ->
            binding.cbTrainerMode.isChecked = isEnabled
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        // Commands are one-off events. They are handled only while the view exists, and each
        // branch maps one command to one UI action.
        viewModel.commandFlow.onEach {
            when (it) {
                is ProfileViewModel.Command.LaunchGoogleSignIn -> {
                    googleSignInLauncher.launch(it.intent)
                }

                is ProfileViewModel.Command.LaunchDriveSignIn -> {
                    driveSignInLauncher.launch(it.intent)
                }

                is ProfileViewModel.Command.LaunchFitSignIn -> {
                    fitSignInLauncher.launch(it.intent)
                }

                is ProfileViewModel.Command.ShowToast -> toastLong(it.msgResId)

                ProfileViewModel.Command.OpenNotificationSectionInAppSettings -> {
                    // Opens the app's notification settings. Its result is reported by
                    // requestManualPermissionLauncher when the user returns.
                    val intent = IntentUtils.getAppInfoNotificationsIntent(requireContext())
                    requestManualPermissionLauncher.launch(intent)
                }

                ProfileViewModel.Command.RequestPostNotificationPermission -> {
                    // POST_NOTIFICATIONS is a runtime permission only from API 33. On older
                    // versions nothing is launched, and the view model gets no callback for this
                    // request.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return@onEach // no need
                    requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
                }

                ProfileViewModel.Command.OpenAlarmPermissionScreen -> {
                    // The alarm permission screen is used only from API 31. Below that, the
                    // command is dropped without any callback.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return@onEach // no need
                    val intent = IntentUtils.getAlarmReminderPermissionIntent(requireContext())
                    requestManualAlarmPermissionLauncher.launch(intent)
                }

                ProfileViewModel.Command.SuggestNavigateToUsers -> {
                    // The snackbar's yes action opens the users screen through the generated
                    // navigation directions.
                    act.showCommonSnackbar(
                        text = getString(R.string.trainer_gotoTrainees_msg),
                        actionLabel = getString(R.string.action_yes)
                    ){
                        val directions =
                            ProfileFragmentDirections.actionProfileFragmentToUsersFragment()
                        findNavController().navigateSafe(directions)
                    }
                }
            }
        }.launchIn(viewLifecycleOwner.lifecycleScope)
    }
}

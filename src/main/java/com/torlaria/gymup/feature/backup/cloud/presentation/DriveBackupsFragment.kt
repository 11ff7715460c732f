/*
 * Shows the user's cloud backups in a pull-to-refresh list and sends every tap, swipe, menu choice
 * and main-button click to DriveBackupsViewModel. The view model's state flows drive the
 * permission panel, the list, the refresh spinner, the restore progress dialog, the empty hint and
 * the main action button state. Its command flow carries one-off actions: toasts, dialogs,
 * navigation and scrolling. All collectors run in the view lifecycle scope, so they stop when the
 * view is destroyed and start again with a new view.
 */
package com.torlaria.gymup.feature.backup.cloud.presentation

import android.app.ProgressDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.core.view.MenuProvider
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.transition.Fade
import androidx.transition.TransitionManager
import com.torlaria.gymup.R
import com.torlaria.gymup.appcore.theme.ThemeManager
import com.torlaria.gymup.appcore.ui.base.AppRestarter
import com.torlaria.gymup.appcore.ui.base.fragment.ActionButtonState
import com.torlaria.gymup.appcore.ui.base.fragment.MainActionButtonController
import com.torlaria.gymup.appcore.ui.base.fragment.MyFragment
import com.torlaria.gymup.appcore.utils.navigateSafe
import com.torlaria.gymup.core.setOnSafeClickListener
import com.torlaria.gymup.core.toast
import com.torlaria.gymup.databinding.FragmentDriveBackupBinding
import com.torlaria.gymup.feature.backup.cloud.domain.GoogleDriveFileHolder
import com.torlaria.gymup.feature.backup.cloud.presentation.DriveBackupsViewModel.Command.ConfirmRestoring
import com.torlaria.gymup.feature.backup.cloud.presentation.DriveBackupsViewModel.Command.CongratsRestoringAndSuggestAppRelaunch
import com.torlaria.gymup.feature.backup.cloud.presentation.DriveBackupsViewModel.Command.NavigateToProfileScreen
import com.torlaria.gymup.feature.backup.cloud.presentation.DriveBackupsViewModel.Command.ScrollToTop
import com.torlaria.gymup.feature.backup.cloud.presentation.DriveBackupsViewModel.Command.ShowErrorResultDialog
import com.torlaria.gymup.feature.backup.cloud.presentation.DriveBackupsViewModel.Command.ShowHintDialog
import com.torlaria.gymup.feature.backup.cloud.presentation.DriveBackupsViewModel.Command.ShowToast
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class DriveBackupsFragment : MyFragment(), MainActionButtonController, MenuProvider {

    private lateinit var binding: FragmentDriveBackupBinding
    private val viewModel: DriveBackupsViewModel by viewModel()
    private val themeManager: ThemeManager by inject()
    private val appRestarter: AppRestarter by inject()
    /**
     * Built when the fragment is constructed, so reading themeManager here resolves the injection
     * at that point. Because it is a field, the same adapter and its submitted list are attached
     * again to each newly created RecyclerView.
     */
    private val adapter = DriveBackupsAdapter(themeManager)
    /**
     * Holds the most recently created restore progress dialog so a later false from
     * progressDialogVisibleFlow can hide it. It stays null until the first dialog is shown.
     */
    private var restoringDialog: ProgressDialog? = null

    /**
     * Starts as null. The visibility and enabled observers use ?.copy, so they change nothing
     * while this is null.
     */
    override val mainActionButtonState: MutableStateFlow<ActionButtonState?> =
        MutableStateFlow(null)

    // life-cycle methods: -----------------------------------------------------------------------

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The binding must be assigned before initList, setViewListeners and setViewModelObservers
        // run, because all three read it.
        binding = FragmentDriveBackupBinding.inflate(layoutInflater)
        initList()
        // This is set before the observers start so their copy calls have a state to update. For
        // example, if it were still null, a visible=false emission would stay null, and the button
        // text would never appear.
        mainActionButtonState.value = ActionButtonState(text = getString(R.string.action_createBackup))

        setViewListeners()
        setViewModelObservers()
        binding.srlRefresher.setColorSchemeColors(themeManager.themeColors.primaryColor)
        // Tying the provider to viewLifecycleOwner with RESUMED means the menu is shown only while
        // this view is resumed. It is removed when the view is destroyed.
        requireActivity().addMenuProvider(
            this,
            viewLifecycleOwner,
            Lifecycle.State.RESUMED,
        )
        return binding.root
    }


    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        menuInflater.inflate(R.menu.fragment_drive_backup, menu)
    }

    /**
     * This returns true only for the info item, so any other item is left for other menu handlers.
     */
    override fun onMenuItemSelected(menuItem: MenuItem): Boolean =
        when (menuItem.itemId) {
            R.id.menu_info -> {
                viewModel.onOptionsMenuInfoClicked()
                true
            }

            else -> false
        }

    // public methods: ---------------------------------------------------------------------------

    override fun onMainActionButtonClicked() {
        viewModel.onCreateBackupClicked()
    }

    // private methods: ------------------------------------------------------------------------

    private fun setViewListeners() {
        binding.srlRefresher.setOnRefreshListener {
            viewModel.onUserSwipedForRefresh()
        }
        binding.inNeedPermission.btContinue.setOnSafeClickListener {
            viewModel.onAllowClicked()
        }
        binding.inHint.root.setOnSafeClickListener {
            viewModel.onHintClicked()
        }
    }

    private fun initList() {
        // The listener is set before the adapter is attached, so clicks on the first rows already
        // reach the view model.
        adapter.actionListener = object : DriveBackupsAdapter.ActionListener {
            override fun onItemClicked(backup: GoogleDriveFileHolder) {
                viewModel.onBackupClicked(backup)
            }

            override fun onDeleteClicked(backup: GoogleDriveFileHolder) {
                viewModel.onDeleteClicked(backup)
            }
        }
        binding.rvItems.layoutManager = LinearLayoutManager(context)
        binding.rvItems.adapter = adapter
    }

    private fun setViewModelObservers() {
        // launchIn on the view lifecycle scope collects from view creation until the view is
        // destroyed, including while the fragment is stopped.
        viewModel.needPermissionVisibleFlow.onEach { isVisible ->
            binding.inNeedPermission.root.visibility = if (isVisible) View.VISIBLE else View.GONE
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        viewModel.backupsFlow.onEach { backups ->
            adapter.submitList(backups)
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        // Each true creates and shows a new dialog and replaces the stored reference. False hides
        // only the dialog that is currently stored, if there is one.
        viewModel.progressDialogVisibleFlow.onEach { isVisible ->
            if (isVisible) {
                showRestoringDialog()
            } else {
                restoringDialog?.hide()
            }
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        viewModel.progressIndicatorVisibleFlow.onEach {
            binding.srlRefresher.isRefreshing = it
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        // copy keeps the button text and the other fields and changes only one flag, so the
        // visibility and enabled flows can emit independently without overwriting each other.
        viewModel.backupButtonVisibleFlow.onEach { isVisible ->
            mainActionButtonState.value = mainActionButtonState.value?.copy(visible = isVisible)
        }.launchIn(viewLifecycleOwner.lifecycleScope)
        viewModel.backupButtonEnableFlow.onEach { isEnabled ->
            mainActionButtonState.value = mainActionButtonState.value?.copy(enabled = isEnabled)
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        viewModel.emptyListHintVisibleFlow.onEach { isVisible ->
            TransitionManager.beginDelayedTransition(binding.root, Fade())
            binding.inHint.root.visibility = if (isVisible) View.VISIBLE else View.GONE
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        // Data commands are matched with is to read their payload. Object commands are matched by
        // equality.
        viewModel.commandFlow.onEach { command ->
            when (command) {
                is ShowToast -> toast(command.msg)
                is ShowErrorResultDialog -> uiHelper.showErrorResultDialog(command.msg)
                is ConfirmRestoring -> showConfirmRestoringDialog(command.backup)
                CongratsRestoringAndSuggestAppRelaunch -> showRestoreCompletedDialog()
                ShowHintDialog -> uiHelper.showHintDialog(R.string.driveBackup_screenDescription_hint)
                NavigateToProfileScreen -> {
                    val action =
                        DriveBackupsFragmentDirections.actionDriveBackupFragmentToProfileFragment()
                    // The generated directions object supplies the action to the profile screen.
                    findNavController().navigateSafe(action)
                }

                ScrollToTop -> {
                    binding.rvItems.smoothScrollToPosition(0)
                }
            }
        }.launchIn(viewLifecycleOwner.lifecycleScope)
    }

    private fun showRestoringDialog() {
        restoringDialog = ProgressDialog(requireContext()).apply {
            setTitle(R.string.prefBackup_restoreData_title)
            setMessage(requireContext().getString(R.string.prefBackup_downloading_msg))
            // The dialog cannot be cancelled, so the user cannot dismiss it while the download
            // runs. It goes away only when progressDialogVisibleFlow emits false.
            setCancelable(false)
            show()
        }
    }

    private fun showConfirmRestoringDialog(backup: GoogleDriveFileHolder) {
        MaterialAlertDialogBuilder(requireContext())
            .setIcon(R.drawable.ic_warning_contrast_24dp)
            .setTitle(R.string.backup_restoreData_title)
            .setMessage(R.string.backup_restoreData_msg)
            .setPositiveButton(R.string.action_replace) { _, _ ->
                viewModel.onRestoringConfirmed(backup)
            }
            .setNegativeButton(R.string.action_cancel, null)
            .show()
    }

    private fun showRestoreCompletedDialog() {
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(R.string.prefBackup_restoreData_title)
            .setMessage(R.string.prefBackup_dataIsRestored_msg)
            .setCancelable(false)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                appRestarter.restartApp(requireContext())
            }
            .show()
    }
}

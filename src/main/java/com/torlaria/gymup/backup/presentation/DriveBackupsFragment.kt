/*
 * Fragment that shows the user's Google Drive backups, passes every user action to
 * DriveBackupsViewModel and draws the view model's state. Clicks, the swipe refresh, the info menu
 * item and the main action button each call a view model method. The view model's state flows then
 * drive the list, the permission panel, the hint, the refresh spinner, the progress dialog and the
 * main action button. Its commandFlow triggers one-off dialogs, toasts, scrolling and navigation.
 * onCreateView must create the binding and set the initial button state before it starts the
 * observers, because those observers read both.
 */
package com.torlaria.gymup.backup.presentation

import android.app.ProgressDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.core.view.MenuProvider
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.transition.Fade
import androidx.transition.TransitionManager
import com.torlaria.app_wear.utils.setOnSafeClickListener
import com.torlaria.app_wear.utils.toast
import com.torlaria.gymup.R
import com.torlaria.gymup.backup.domain.GoogleDriveFileHolder
import com.torlaria.gymup.common.domain.ThemeManager
import com.torlaria.gymup.common.presentation.base.fragment.ActionButtonState
import com.torlaria.gymup.common.presentation.base.fragment.MainActionButtonController
import com.torlaria.gymup.common.presentation.base.fragment.MyFragment
import com.torlaria.gymup.common.utils.navigateSafe
import com.torlaria.gymup.databinding.FragmentDriveBackupBinding
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class DriveBackupsFragment : MyFragment(), MainActionButtonController, MenuProvider {

    private val viewModel: DriveBackupsViewModel by viewModel()
    private val themeManager: ThemeManager by inject()
    /**
     * Created once per fragment instance rather than per view, so initList attaches this same
     * adapter to each newly inflated RecyclerView.
     */
    private val adapter = DriveBackupsAdapter(themeManager)
    private lateinit var binding: FragmentDriveBackupBinding
    /**
     * Points to the most recently shown restore progress dialog; it stays null until the first
     * time progress is shown.
     */
    private var restoringDialog: ProgressDialog? = null

    /**
     * Starts as null. The visibility and enabled observers update it through ?.copy, so anything
     * they emit while it is still null is dropped.
     */
    override val mainActionButtonState = MutableStateFlow<ActionButtonState?>(null)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentDriveBackupBinding.inflate(layoutInflater)

        initList()

        // Must come before setViewModelObservers. Otherwise the button observers would copy a null
        // state and the first visible or enabled values would be lost.
        mainActionButtonState.value = ActionButtonState(
            text = getString(R.string.action_createBackup)
        )
        setViewListeners()
        setViewModelObservers()

        binding.srlRefresher.setColorSchemeColors(themeManager.themeColors.primaryColor)

        // The menu is shown only while the view is at least RESUMED, and it is removed when the
        // view lifecycle ends.
        requireActivity().addMenuProvider(this, viewLifecycleOwner, Lifecycle.State.RESUMED)

        return binding.root
    }

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        menuInflater.inflate(R.menu.fragment_drive_backup, menu)
    }

    /**
     * Returns false for any item other than info, so other menu providers or the activity can
     * handle it.
     */
    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        return when (menuItem.itemId) {
            R.id.menu_info -> {
                viewModel.onOptionsMenuInfoClicked()
                true
            }
            else -> false
        }
    }

    override fun onMainActionButtonClicked() {
        viewModel.onCreateBackupClicked()
    }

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
        adapter.setActionListener(object : DriveBackupsAdapter.ActionListener {
            override fun onDeleteClicked(backup: GoogleDriveFileHolder) {
                viewModel.onDeleteClicked(backup)
            }

            override fun onItemClicked(backup: GoogleDriveFileHolder) {
                viewModel.onBackupClicked(backup)
            }
        })
        binding.rvItems.layoutManager = LinearLayoutManager(context)
        binding.rvItems.adapter = adapter
    }

    /**
     * Every collector runs in viewLifecycleOwner.lifecycleScope. Each one is cancelled when the
     * view is destroyed and never touches a binding from an earlier view.
     */
    private fun setViewModelObservers() {
        viewModel.needPermissionVisibleFlow
            .onEach { binding.inNeedPermission.root.isVisible = it }
            .launchIn(viewLifecycleOwner.lifecycleScope)
        viewModel.backupsFlow
            .onEach { adapter.submitList(it) }
            .launchIn(viewLifecycleOwner.lifecycleScope)
        viewModel.progressDialogVisibleFlow
            .onEach { isVisible ->
                if (isVisible) showRestoringDialog() else restoringDialog?.hide()
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)
        viewModel.progressIndicatorVisibleFlow
            .onEach { binding.srlRefresher.isRefreshing = it }
            .launchIn(viewLifecycleOwner.lifecycleScope)
        viewModel.backupButtonVisibleFlow
            .onEach { mainActionButtonState.value = mainActionButtonState.value?.copy(isVisible = it) }
            .launchIn(viewLifecycleOwner.lifecycleScope)
        viewModel.backupButtonEnableFlow
            .onEach { mainActionButtonState.value = mainActionButtonState.value?.copy(isEnabled = it) }
            .launchIn(viewLifecycleOwner.lifecycleScope)
        viewModel.emptyListHintVisibleFlow
            .onEach { isVisible ->
                TransitionManager.beginDelayedTransition(binding.root, Fade())
                binding.inHint.root.isVisible = isVisible
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)
        viewModel.commandFlow
            .onEach { command ->
                when (command) {
                    is DriveBackupsViewModel.Command.ConfirmRestoring -> showConfirmRestoringDialog(command.backup)
                    DriveBackupsViewModel.Command.CongratsRestoringAndSuggestAppRelaunch -> showRestoreCompletedDialog()
                    // Scrolls the list back to its first item.
                    DriveBackupsViewModel.Command.ScrollToTop -> binding.rvItems.smoothScrollToPosition(0)
                    is DriveBackupsViewModel.Command.ShowErrorResultDialog -> act.showErrorResultDialog(command.msg)
                    is DriveBackupsViewModel.Command.ShowToast -> toast(command.msg)
                    DriveBackupsViewModel.Command.ShowHintDialog -> act.showHintDialog(R.string.driveBackup_screenDescription_hint)
                    DriveBackupsViewModel.Command.NavigateToProfileScreen -> {
                        val directions = DriveBackupsFragmentDirections.actionDriveBackupFragmentToProfileFragment()
                        findNavController().navigateSafe(directions)
                    }
                }
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)
    }

    private fun showRestoringDialog() {
        // setCancelable(false) means Back or an outside tap cannot close this dialog. It goes away
        // only when progressDialogVisibleFlow emits false.
        restoringDialog = ProgressDialog(requireContext()).apply {
            setTitle(R.string.prefBackup_restoreData_title)
            setMessage(act.getString(R.string.prefBackup_downloading_msg))
            setCancelable(false)
            show()
        }
    }

    /**
     * The positive button hands the same backup to onRestoringConfirmed. The negative button has a
     * null listener, so it just closes the dialog without calling the view model.
     */
    private fun showConfirmRestoringDialog(backup: GoogleDriveFileHolder) {
        MaterialAlertDialogBuilder(requireContext())
            .setIcon(R.drawable.ic_warning_contrast_24dp)
            .setTitle(R.string.backup_restoreData_title)
            .setMessage(R.string.backup_restoreData_msg)
            .setPositiveButton(R.string.action_replace) { _, _ -> viewModel.onRestoringConfirmed(backup) }
            .setNegativeButton(R.string.action_cancel, null)
            .show()
    }

    /**
     * The dialog cannot be cancelled, so the only way out is OK. OK calls
     * startMainActivityWithFullyRecreate on the activity.
     */
    private fun showRestoreCompletedDialog() {
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(R.string.prefBackup_restoreData_title)
            .setMessage(act.getString(R.string.prefBackup_dataIsRestored_msg))
            .setCancelable(false)
            .setPositiveButton(android.R.string.ok) { _, _ -> act.startMainActivityWithFullyRecreate() }
            .show()
    }
}

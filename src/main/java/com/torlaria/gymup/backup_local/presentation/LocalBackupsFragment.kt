/*
 * Shows the list of local backups and forwards each user action (item clicks, menu items, hint
 * tap, main action button, picked file) to LocalBackupViewModel. It then reacts to two flows from
 * the view model: backupsFlow fills the list, and commandFlow triggers one-off effects such as
 * dialogs, the file picker, sharing, scrolling and toasts. Both flows are collected in the view
 * lifecycle scope, so collection stops when the view is destroyed. A restore goes through a
 * confirmation dialog before it reaches the view model, and a finished restore ends in a dialog
 * that relaunches the main activity.
 */
package com.torlaria.gymup.backup_local.presentation

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.MenuProvider
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.transition.Fade
import androidx.transition.TransitionManager
import com.torlaria.app_wear.utils.setOnSafeClickListener
import com.torlaria.app_wear.utils.toast
import com.torlaria.gymup.R
import com.torlaria.gymup.backup_local.domain.entity.LocalBackup
import com.torlaria.gymup.backup_local.presentation.LocalBackupViewModel.Command
import com.torlaria.gymup.common.domain.ThemeManager
import com.torlaria.gymup.common.presentation.base.fragment.ActionButtonState
import com.torlaria.gymup.common.presentation.base.fragment.MainActionButtonController
import com.torlaria.gymup.common.presentation.base.fragment.MyFragment
import com.torlaria.gymup.common.utils.IntentUtils
import com.torlaria.gymup.databinding.FragmentLocalBackupBinding
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class LocalBackupsFragment : MyFragment(), MainActionButtonController, MenuProvider {

    private lateinit var binding: FragmentLocalBackupBinding
    private val viewModel by viewModel<LocalBackupViewModel>()
    private val themeManager: ThemeManager by inject()
    /**
     * Created lazily once per fragment instance, so it outlives view recreation, and initList
     * attaches it to each new RecyclerView.
     */
    private val adapter by lazy { LocalBackupsAdapter(themeManager) }

    /**
     * Starts as null and is given the create-backup label in onCreateView.
     */
    override val mainActionButtonState = MutableStateFlow<ActionButtonState?>(null)

    /**
     * Registered as a property initializer because registration has to happen before the fragment
     * is created. The Uri is null when the user cancels the picker, and it is passed on unchanged.
     */
    private val actionOpenDocument =
        registerForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
            viewModel.onPickedFile(uri)
        }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated with the fragment's own layoutInflater and not attached to the container; the
        // framework adds the returned root.
        binding = FragmentLocalBackupBinding.inflate(layoutInflater)
        // The adapter must be attached and binding assigned before setViewModelObservers, because
        // the first emission touches both.
        initList()
        mainActionButtonState.value = ActionButtonState(getString(R.string.action_createBackup))
        setViewListeners()
        setViewModelObservers()
        // Tied to viewLifecycleOwner with RESUMED, so the menu items appear only while the view is
        // resumed and are removed when the view is destroyed.
        requireActivity().addMenuProvider(
            /* provider = */ this,
            /* owner = */ viewLifecycleOwner,
            /* state = */ Lifecycle.State.RESUMED
        )
        return binding.root
    }

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        menuInflater.inflate(R.menu.fragment_local_backup, menu)
    }

    /**
     * Returns false for unknown ids so that other menu providers or the activity can handle them.
     */
    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            R.id.menu_info -> viewModel.onOptionsMenuInfoClicked()
            R.id.menu_pickFromFiles -> viewModel.onActionsMenuPickFileClicked()
            else -> return false
        }
        return true
    }

    override fun onMainActionButtonClicked() {
        viewModel.onCreateBackupClicked()
    }

    private fun setViewListeners() {
        binding.inHint.root.setOnSafeClickListener {
            viewModel.onHintClicked()
        }
    }

    private fun initList() {
        adapter.actionListener = object : LocalBackupsAdapter.ActionListener {
            override fun onDeleteClicked(localBackup: LocalBackup) {
                viewModel.onDeleteClicked(localBackup)
            }

            override fun onShareClicked(localBackup: LocalBackup) {
                viewModel.onShareClicked(localBackup)
            }

            override fun onItemClicked(localBackup: LocalBackup) {
                viewModel.onBackupClicked(localBackup)
            }
        }

        binding.rvItems.layoutManager = LinearLayoutManager(context)
        binding.rvItems.adapter = adapter
    }

    private fun setViewModelObservers() {
        viewModel.backupsFlow.onEach { items ->
            TransitionManager.beginDelayedTransition(binding.root, Fade())
            // The hint is shown only for an empty list, for example while no backups exist.
            binding.inHint.root.isVisible = items.isEmpty()
            adapter.submitList(items)
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        viewModel.commandFlow.onEach { cmd ->
            when (cmd) {
                is Command.ConfirmRestoring -> showConfirmRestoringDialog(cmd.localBackup)
                Command.CongratsRestoringAndSuggestAppRelaunch -> showRestoreCompletedDialog()
                // The any-type filter lets the user pick any file; the result arrives in
                // actionOpenDocument.
                Command.PickFile -> actionOpenDocument.launch(arrayOf("*/*"))
                is Command.ShareBackup -> shareBackup(cmd.localBackup)
                // Used after the list changes so that the newest entry at position 0 is visible.
                Command.ScrollToTop -> binding.rvItems.smoothScrollToPosition(0)
                is Command.ShowErrorResultDialog -> act.showErrorResultDialog(cmd.msg)
                is Command.ShowToast -> toast(cmd.msg)
                Command.ShowHintDialog -> act.showHintDialog(R.string.localBackup_screenDescription_hint)
            }
        }.launchIn(viewLifecycleOwner.lifecycleScope)
    }

    private fun shareBackup(localBackup: LocalBackup) {
        val context = requireContext()
        val intent = IntentUtils.getShareFileIntent(
            context = context,
            filePath = localBackup.path,
            caption = getString(R.string.localBackup_shareBackup_msg)
        )
        // The chooser opens only when act.checkIntent accepts the intent; otherwise sharing
        // silently does nothing.
        if (act.checkIntent(intent))
            startActivity(Intent.createChooser(intent, getString(R.string.action_shareFile)))
    }

    /**
     * Only the positive button passes the same backup back to onRestoringConfirmed; the negative
     * button has a null listener and just closes the dialog.
     */
    private fun showConfirmRestoringDialog(localBackup: LocalBackup) {
        MaterialAlertDialogBuilder(requireContext())
            .setIcon(R.drawable.ic_warning_contrast_24dp)
            .setTitle(R.string.backup_restoreData_title)
            .setMessage(R.string.backup_restoreData_msg)
            .setPositiveButton(R.string.action_replace) { _: DialogInterface, _: Int ->
                viewModel.onRestoringConfirmed(localBackup)
            }
            .setNegativeButton(R.string.action_cancel, null)
            .show()
    }

    /**
     * The dialog cannot be cancelled, so OK is the only way out, and it always recreates the main
     * activity after a restore.
     */
    private fun showRestoreCompletedDialog() {
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(R.string.prefBackup_restoreData_title)
            .setMessage(act.getString(R.string.prefBackup_dataIsRestored_msg))
            .setCancelable(false)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                act.startMainActivityWithFullyRecreate()
            }
            .show()
    }
}

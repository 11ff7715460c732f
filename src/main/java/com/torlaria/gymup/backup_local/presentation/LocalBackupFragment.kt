/*
 * Displays the list of local backups and relays every user action to the view model, which answers
 * through two flows. The backups flow fills the list and shows the hint when it is empty. The
 * command flow opens the restore confirmation, the post-restore dialog, toasts, the system file
 * picker and the share chooser. A file picked in the system picker goes back to the view model
 * through the activity-result callback. onCreateView must create the binding before it wires the
 * list, listeners and observers, because each of them reads it.
 */
package com.torlaria.gymup.backup_local.presentation

import android.content.Intent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import androidx.transition.Fade
import androidx.transition.TransitionManager
import com.torlaria.app_wear.utils.setOnSafeClickListener
import com.torlaria.app_wear.utils.toast
import com.torlaria.gymup.R
import com.torlaria.gymup.appcore.theme.ThemeManager
import com.torlaria.gymup.common.presentation.base.fragment.MyFragment
import com.torlaria.gymup.common.utils.IntentUtils
import com.torlaria.gymup.common.utils.MyLib
import com.torlaria.gymup.databinding.FragmentLocalBackupBinding
import com.torlaria.gymup.feature.backup.local.domain.entity.LocalBackup
import com.torlaria.gymup.feature.backup.local.presentation.LocalBackupViewModel
import com.torlaria.gymup.feature.backup.local.presentation.LocalBackupViewModel.Command
import com.torlaria.gymup.feature.backup.local.presentation.LocalBackupsAdapter
import com.torlaria.gymup.feature.main.presentation.activity.MainActivity
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class LocalBackupFragment : MyFragment() {

    // region members
    private lateinit var binding: FragmentLocalBackupBinding
    /**
     * Obtained through the Koin delegate and scoped to this fragment.
     */
    private val viewModel by viewModel<LocalBackupViewModel>()
    private val themeRepo: ThemeManager by inject<ThemeManager>()
    /**
     * Lazy, so the adapter is built on first access in initList, after the injected theme manager
     * is available.
     */
    private val adapter by lazy { LocalBackupsAdapter(themeRepo) }

    // endregion

    private val actionOpenDocument = registerForActivityResult(
        ActivityResultContracts.OpenDocument()
    ) { fileUri ->
        viewModel.onPickedFile(fileUri)
    }

    // region init
    private fun initList() {
        // No click is handled here. Each one is handed to the view model, and any visible reaction
        // arrives later as a command.
        adapter.actionListener = object : LocalBackupsAdapter.ActionListener {
            override fun onDeleteClicked(localBackup: LocalBackup) {
                viewModel.onDeleteClicked(localBackup)
            }

            override fun onItemClicked(localBackup: LocalBackup) {
                viewModel.onBackupClicked(localBackup)
            }

            override fun onShareClicked(localBackup: LocalBackup) {
                viewModel.onShareClicked(localBackup)
            }
        }
        binding.rvItems.adapter = adapter
    }

    private fun setViewListeners() {
        // The hint view also acts as a button that opens the screen's longer description.
        binding.inHint.root.setOnSafeClickListener {
            act.showHintDialog(R.string.localBackup_screenDescription_hint)
        }
    }

    private fun setViewModelObservers() {
        // Collected in the view lifecycle scope, so collection stops when the view is destroyed
        // and restarts with the new binding when the view is recreated.
        viewModel.backupsFlow.onEach { localBackups ->
            TransitionManager.beginDelayedTransition(binding.root, Fade())
            // A fade animates the hint's visibility change. For example, an empty list makes the
            // hint VISIBLE, and any list with one or more backups hides it with GONE.
            when (localBackups.isEmpty()) {
                true -> binding.inHint.root.visibility = View.VISIBLE
                false -> binding.inHint.root.visibility = View.GONE
            }
            adapter.submitList(localBackups)
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        // Commands are handled one at a time as they arrive. Any command type not listed below
        // falls to the else branch and is ignored.
        viewModel.commandFlow.onEach { command ->
            when (command) {
                is Command.ConfirmRestoring -> showConfirmRestoringDialog(command.localBackup)
                Command.CongratsRestoringAndSuggestAppRelaunch -> showRestoreCompletedDialog()
                is Command.ShowToast -> toast(command.msg)
                Command.PickFile -> actionOpenDocument.launch(arrayOf("*/*"))
                is Command.ShareBackup -> shareBackup(command.localBackup)
                else -> Unit
            }
        }.launchIn(viewLifecycleOwner.lifecycleScope)
    }

    // endregion

    // region helper methods
    private fun shareBackup(localBackup: LocalBackup) {
        // The share intent points at the backup's file path and carries a short accompanying
        // message.
        val intent = IntentUtils.getShareFileIntent(
            context = requireContext(),
            filePath = localBackup.path,
            extraText = getString(R.string.localBackup_shareBackup_msg)
        )
        // The chooser opens only when act.checkIntent accepts the intent. Otherwise nothing
        // happens and no message is shown.
        if (act.checkIntent(intent)) {
            startActivity(Intent.createChooser(intent, getString(R.string.action_shareFile)))
        }
    }

    /**
     * Restoring starts only from the positive button. Cancel just closes the dialog.
     */
    private fun showConfirmRestoringDialog(localBackup: LocalBackup) {
        MaterialAlertDialogBuilder(requireContext())
            .setIcon(MyLib.getResIdFromAttr(act.theme, R.attr.ic_warning))
            .setTitle(R.string.backup_restoreData_title)
            .setMessage(R.string.backup_restoreData_msg)
            .setPositiveButton(R.string.action_replace) { _, _ ->
                viewModel.onRestoringConfirmed(localBackup)
            }
            .setNegativeButton(R.string.action_cancel, null)
            .show()
    }

    /**
     * Not cancelable, so the only way out is OK, which starts MainActivity with its recreate
     * intent.
     */
    private fun showRestoreCompletedDialog() {
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(R.string.prefBackup_restoreData_title)
            .setMessage(act.getString(R.string.prefBackup_dataIsRestored_msg))
            .setCancelable(false)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                act.startActivity(MainActivity.getStartIntentForRecreate(act))
            }
            .show()
    }

    // endregion

    // region overrides
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Adds the pick-from-files entry, which onOptionsItemSelected handles.
        inflater.inflate(R.menu.fragment_local_backup, menu)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated without a parent container. This must come before the three setup calls, since
        // they access the lateinit binding.
        binding = FragmentLocalBackupBinding.inflate(layoutInflater)
        initList()
        setViewListeners()
        setViewModelObservers()
        // Without this call, the menu callbacks in this fragment are not invoked.
        setHasOptionsMenu(true)
        return binding.root
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // Returning true marks the item as consumed. Any other id is left to the superclass.
            R.id.menu_pickFromFiles -> {
                viewModel.onActionsMenuPickFileClicked()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    // endregion
}

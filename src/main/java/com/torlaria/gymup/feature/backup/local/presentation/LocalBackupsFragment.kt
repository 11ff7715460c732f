/*
 * Lists local backups and forwards every user action (main button, menu items, list rows, hint
 * tap, picked file) to LocalBackupViewModel, which decides what happens. The fragment observes two
 * view model flows: backupsFlow redraws the list and toggles the empty-state hint, while
 * commandFlow drives one-off effects such as toasts, dialogs, sharing, file picking and scrolling.
 * A restore passes through a confirmation dialog, then the view model, then a non-cancelable
 * completion dialog whose OK restarts the app. Observers and the menu provider are bound to the
 * view lifecycle, so they stop when the view is destroyed.
 */
package com.torlaria.gymup.feature.backup.local.presentation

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
import com.torlaria.gymup.R
import com.torlaria.gymup.appcore.theme.ThemeManager
import com.torlaria.gymup.appcore.ui.base.AppRestarter
import com.torlaria.gymup.appcore.ui.base.fragment.ActionButtonState
import com.torlaria.gymup.appcore.ui.base.fragment.MainActionButtonController
import com.torlaria.gymup.appcore.ui.base.fragment.MyFragment
import com.torlaria.gymup.appcore.utils.IntentUtils
import com.torlaria.gymup.core.setOnSafeClickListener
import com.torlaria.gymup.core.toast
import com.torlaria.gymup.databinding.FragmentLocalBackupBinding
import com.torlaria.gymup.feature.backup.local.domain.entity.LocalBackup
import com.torlaria.gymup.feature.backup.local.presentation.LocalBackupViewModel.Command
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class LocalBackupsFragment : MyFragment(), MainActionButtonController, MenuProvider {
    private lateinit var binding: FragmentLocalBackupBinding
    private val viewModel: LocalBackupViewModel by viewModel()
    private val themeManager: ThemeManager by inject()
    private val appRestarter: AppRestarter by inject()
    /**
     * Created once per fragment instance and kept across view recreations; initList reattaches it
     * to each newly inflated RecyclerView.
     */
    private val adapter: LocalBackupsAdapter by lazy {
        LocalBackupsAdapter(themeManager)
    }

    /** Launcher for picking a backup file */
    private val actionOpenDocument = registerForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        viewModel.onPickedFile(uri)
    }

    /**
     * Stays null until onCreateView sets the create-backup label; presses arrive through
     * onMainActionButtonClicked.
     */
    override val mainActionButtonState = MutableStateFlow<ActionButtonState?>(null)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // Must be assigned first because every helper called below reads binding; it uses the
        // fragment's own inflater and is not attached to container.
        binding = FragmentLocalBackupBinding.inflate(layoutInflater)
        initList()
        mainActionButtonState.value = ActionButtonState(getString(R.string.action_createBackup))
        setViewListeners()
        setViewModelObservers()
        // Tied to the view lifecycle with RESUMED, so the menu appears only while this screen is
        // resumed and is removed when the view is destroyed.
        requireActivity().addMenuProvider(this, viewLifecycleOwner, Lifecycle.State.RESUMED)
        return binding.root
    }

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        menuInflater.inflate(R.menu.fragment_local_backup, menu)
    }

    /**
     * Returns false for unknown ids so other menu providers can still handle them; both known ids
     * return true.
     */
    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            R.id.menu_pickFromFiles -> viewModel.onActionsMenuPickFileClicked()
            R.id.menu_info -> viewModel.onOptionsMenuInfoClicked()
            else -> return false
        }
        return true
    }

    override fun onMainActionButtonClicked() {
        viewModel.onCreateBackupClicked()
    }

    private fun setViewListeners() {
        binding.inHint.root.setOnSafeClickListener { viewModel.onHintClicked() }
    }

    private fun initList() {
        adapter.actionListener = object : LocalBackupsAdapter.ActionListener {
            override fun onItemClicked(localBackup: LocalBackup) = viewModel.onBackupClicked(localBackup)
            override fun onDeleteClicked(localBackup: LocalBackup) = viewModel.onDeleteClicked(localBackup)
            override fun onShareClicked(localBackup: LocalBackup) = viewModel.onShareClicked(localBackup)
        }

        binding.rvItems.layoutManager = LinearLayoutManager(context)
        binding.rvItems.adapter = adapter
    }

    private fun setViewModelObservers() {
        // Each emission fades the change in; the hint shows only for an empty list, e.g. zero
        // backups makes it visible and one or more hides it.
        viewModel.backupsFlow.onEach { backups ->
            TransitionManager.beginDelayedTransition(binding.root, Fade())

            // Hint
            binding.inHint.root.isVisible = backups.isEmpty()

            adapter.submitList(backups)
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        // The when covers each Command case, and collection runs only while the view exists, so a
        // command emitted without a view is not handled here.
        viewModel.commandFlow.onEach { command ->
            when (command) {
                is Command.ShowToast -> toast(command.msg)
                is Command.ShowErrorResultDialog -> uiHelper.showErrorResultDialog(command.msg)
                Command.ShowHintDialog -> uiHelper.showHintDialog(R.string.localBackup_screenDescription_hint)

                is Command.ShareBackup -> shareBackup(command.localBackup)
                is Command.ConfirmRestoring -> showConfirmRestoringDialog(command.localBackup)
                // Any MIME type is accepted, so checking the chosen file is left to onPickedFile;
                // a cancelled pick passes a null uri to it.
                Command.PickFile -> actionOpenDocument.launch(arrayOf("*/*"))
                Command.CongratsRestoringAndSuggestAppRelaunch -> showRestoreCompletedDialog()
                Command.ScrollToTop -> binding.rvItems.smoothScrollToPosition(0)
            }
        }.launchIn(viewLifecycleOwner.lifecycleScope)
    }

    private fun shareBackup(localBackup: LocalBackup) {
        val intent = IntentUtils.getShareFileIntent(
            context = requireContext(),
            filePath = localBackup.path,
            extraText = getString(R.string.localBackup_shareBackup_msg),
        )
        // The chooser starts only when checkIntent accepts the share intent.
        if (checkIntent(intent)) {
            startActivity(Intent.createChooser(intent, getString(R.string.action_shareFile)))
        }
    }

    private fun showConfirmRestoringDialog(localBackup: LocalBackup) {
        MaterialAlertDialogBuilder(requireContext()).apply {
            setIcon(R.drawable.ic_warning_contrast_24dp)
            setTitle(R.string.backup_restoreData_title)
            setMessage(R.string.backup_restoreData_msg)
            // Only the positive button triggers the restore; cancel simply dismisses the dialog
            // with no callback.
            setPositiveButton(R.string.action_replace) { _, _ -> viewModel.onRestoringConfirmed(localBackup) }
            setNegativeButton(R.string.action_cancel, null)
        }.show()
    }

    private fun showRestoreCompletedDialog() {
        MaterialAlertDialogBuilder(requireContext()).apply {
            setTitle(R.string.prefBackup_restoreData_title)
            setMessage(R.string.prefBackup_dataIsRestored_msg)
            // Not cancelable, so the only way out is OK, which restarts the app so it runs on the
            // restored data.
            setCancelable(false)
            setPositiveButton(android.R.string.ok) { _, _ ->
                appRestarter.restartApp(requireContext())
            }
        }.show()
    }
}

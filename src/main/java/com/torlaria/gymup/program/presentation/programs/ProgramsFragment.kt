/*
 * Shows the current user's training programs as a list and lets them add, import, paste, edit,
 * copy, rebind and delete them, or, in selection mode, return one chosen program id to the caller.
 * Data flows one way: requestDataAndUpdateAll reloads from ProgramRepo into items, submits the
 * list to ProgramsAdapter and toggles the empty hint, and each change path that alters stored
 * programs ends by calling it. Selection state lives only in items; a long click starts a
 * contextual action mode, toggleSelection rebuilds items, and updateActionMode keeps the mode's
 * title and menu in step with the selected count. Adding from the handbook and binding to a user
 * go through other screens and come back via fragment result listeners.
 */
package com.torlaria.gymup.program.presentation.programs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.view.ActionMode
import androidx.core.os.bundleOf
import androidx.core.view.MenuProvider
import androidx.fragment.app.setFragmentResult
import androidx.fragment.app.setFragmentResultListener
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.transition.Fade
import androidx.transition.TransitionManager
import com.torlaria.app_wear.utils.pushWaveEffectOutside
import com.torlaria.app_wear.utils.setOnSafeClickListener
import com.torlaria.app_wear.utils.toast
import com.torlaria.app_wear.utils.toastLong
import com.torlaria.app_wear.utils.updateOptionsMenu
import com.torlaria.gymup.R
import com.torlaria.gymup.analytic.domain.AnalyticRepo
import com.torlaria.gymup.common.domain.CopyPastRepo
import com.torlaria.gymup.common.presentation.base.fragment.FloatingActionButtonController
import com.torlaria.gymup.common.presentation.base.fragment.MyFragment
import com.torlaria.gymup.common.presentation.base.fragment.UserChangeController
import com.torlaria.gymup.common.presentation.base.fragment.UserIntegrationLevel
import com.torlaria.gymup.common.utils.launchWithDelay
import com.torlaria.gymup.common.utils.navigateSafe
import com.torlaria.gymup.databinding.FragmentCommonListWithHintBinding
import com.torlaria.gymup.program.domain.repository.ImportProgramResult
import com.torlaria.gymup.program.domain.repository.ProgramError
import com.torlaria.gymup.program.domain.repository.ProgramRepo
import com.torlaria.gymup.program.presentation.program.ProgramItem
import com.torlaria.gymup.program.presentation.program_add.AddProgramBottomSheetFragment
import com.torlaria.gymup.user.domain.GetTrainerModeUseCase
import com.torlaria.gymup.user.domain.UserRepo
import com.torlaria.gymup.user.domain.isEnabled
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject

class ProgramsFragment : MyFragment(), FloatingActionButtonController, UserChangeController, MenuProvider {
    companion object {
        /**
         * Request key and bundle field used with setFragmentResult when selectionMode is on; a
         * caller listens on the first key and reads the program id stored under the second.
         */
        const val EXTRA_REQUEST_KEY_PROGRAM_ID = "requestKeyProgramId"
        const val EXTRA_RESULT_PROGRAM_ID = "resultProgramId"
    }

    internal val args: ProgramsFragmentArgs by navArgs()

    private lateinit var binding: FragmentCommonListWithHintBinding
    private val analyticRepo by inject<AnalyticRepo>()
    internal val programRepo by inject<ProgramRepo>()
    private val copyPastRepo by inject<CopyPastRepo>()
    private val userRepo by inject<UserRepo>()
    private val getTrainerModeUseCase by inject<GetTrainerModeUseCase>()
    /**
     * Snapshot of the displayed rows and the only record of which rows are selected; it is
     * replaced, not mutated, on every change.
     */
    private var items = mutableListOf<ProgramItem>()
    private lateinit var adapter: ProgramsAdapter
    override val userIntegrationLevel = UserIntegrationLevel.ALLOW_CHANGE_AND_UPDATE_ON_CHANGE
    override val fabImageResource = R.drawable.ic_add_white_24dp

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On recreation with saved state the launch-time dialogs are skipped, so the import prompt
        // or add sheet appears only on the first creation.
        if (savedInstanceState != null) return

        // An import code takes precedence over addOnOpen; when both are set only the import dialog
        // is shown.
        args.importCode?.let { importCode ->
            showSuggestImportProgramDialog(importCode)
            return
        }

        if (args.addOnOpen) {
            showAddProgramBottomSheetDialog()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding = FragmentCommonListWithHintBinding.inflate(layoutInflater)

        // The adapter must exist before the first data load, since requestDataAndUpdateAll submits
        // to it.
        initTableSection()
        requestDataAndUpdateAll()

        // Tied to viewLifecycleOwner at RESUMED, so the paste menu is present while the view is
        // resumed and goes away with it.
        requireActivity().addMenuProvider(this, viewLifecycleOwner, Lifecycle.State.RESUMED)

        if (args.selectionMode) {
            setToolbarSubTitle(getString(R.string.action_chooseListItem))
        }

        return binding.root
    }

    override fun onFabClicked() {
        showAddProgramBottomSheetDialog()
    }

    /**
     * Defers the refresh through launchWithDelay on lifecycleScope with a 250 argument; the
     * handbook result path uses this instead of reloading at once.
     */
    internal fun updateTableWithDelay() {
        launchWithDelay(lifecycleScope, 250) {
            requestDataAndUpdateAll()
        }
    }

    private fun showAddProgramBottomSheetDialog() {
        val fragment = AddProgramBottomSheetFragment.newInstance()
        fragment.setBottomSheetListener(object : AddProgramBottomSheetFragment.BottomSheetListener {
            override fun onChooseFromHandbook() {
                val navDirections = ProgramsFragmentDirections.actionProgramsFragmentToThProgramsFragment(true)
                findNavController().navigateSafe(navDirections)

                // Registered after navigating, this fires when the handbook screen sets a result;
                // an id with no matching handbook program adds nothing and skips the refresh.
                setFragmentResultListener("requestKeyThProgramId") { _, bundle ->
                    val thProgramId = bundle.getLong("resultThProgramId")
                    val thProgram = programRepo.getThProgramById(thProgramId)
                    if (thProgram != null) {
                        // A non-positive addingTime argument falls back to now: 0 becomes
                        // System.currentTimeMillis(), while a positive value such as 5000 is
                        // passed through unchanged. The same rule applies in onMakeYourself and
                        // importProgramByCode.
                        val addingTime = args.addingTime.takeIf { it > 0 } ?: System.currentTimeMillis()
                        programRepo.addThProgramToPrograms(thProgram, addingTime)
                        updateTableWithDelay()
                    }
                }
            }

            override fun onMakeYourself() {
                val composeTime = args.addingTime.takeIf { it > 0 } ?: System.currentTimeMillis()
                navigateToProgramAeScreen(composeTime = composeTime)
            }

            override fun onImportByCode(code: String) {
                importProgramByCode(code)
            }
        })
        fragment.show(requireActivity().supportFragmentManager, fragment.tag)
    }

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        menuInflater.inflate(R.menu.fragment_programs, menu)
    }

    /**
     * The paste entry is shown only while the copy buffer holds programs; with 3 copied it is
     * visible and its title includes 3, with 0 it is hidden.
     */
    override fun onPrepareMenu(menu: Menu) {
        val menuItem: MenuItem = menu.findItem(R.id.menu_paste)
        val copiedProgramsAmount: Int = copyPastRepo.getCopiedProgramsAmount()
        if (copiedProgramsAmount > 0) {
            menuItem.isVisible = true
            menuItem.title = getString(R.string.action_pastePrograms, copiedProgramsAmount)
        } else {
            menuItem.isVisible = false
        }
    }

    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        if (menuItem.itemId == R.id.menu_paste) {
            // Pasted programs appear in the list only after the reload that follows.
            copyPastRepo.pasteProgramsToCurrentUser()
            requestDataAndUpdateAll()
            return true
        }
        return false
    }

    private fun showSuggestImportProgramDialog(importCode: String) {
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(R.string.program_importProgram_title)
            .setMessage(getString(R.string.program_importProgram_msg, importCode))
            .setNegativeButton(R.string.action_cancel, null)
            .setPositiveButton(R.string.program_import_action) { _, _ ->
                importProgramByCode(importCode)
            }
            .show()
    }

    /**
     * Runs the server import in lifecycleScope; success reloads the list and logs an analytic
     * event, an Error result is reported by toast, and any other result leaves the screen
     * unchanged.
     */
    private fun importProgramByCode(code: String) {
        val addingTime = args.addingTime.takeIf { it > 0 } ?: System.currentTimeMillis()
        lifecycleScope.launch {
            val result = programRepo.importFromServer(code, addingTime)
            if (result is ImportProgramResult.Success) {
                requestDataAndUpdateAll()
                analyticRepo.logEvent("program_imported")
            } else if (result is ImportProgramResult.Error) {
                showImportProgramError(result.error)
            }
        }
    }

    /**
     * Each error kind maps to a long toast; only the paid-parent case also logs an analytic event.
     */
    private fun showImportProgramError(error: ProgramError) {
        when (error) {
            ProgramError.FORMAT -> toastLong(R.string.program_format_error)
            ProgramError.BASED_ON_PAID -> {
                toastLong(R.string.program_proParent_error)
                analyticRepo.logEvent("program_importPaidError")
            }
            ProgramError.OTHER -> toastLong(R.string.program_connectionOrCode_error)
        }
    }

    private fun initTableSection() {
        adapter = ProgramsAdapter(selectionMode = args.selectionMode)
        adapter.setActionListener(object : ProgramsAdapter.ActionListener {
            override fun onItemClick(programItem: ProgramItem) {
                val programId = programItem.program.id
                // While an action mode is open, a tap toggles selection instead of opening or
                // returning the program.
                if (act.actionMode == null) {
                    if (args.selectionMode) {
                        // In selection mode the tapped id is published under the companion keys
                        // and this screen is popped, handing control back to the caller.
                        setFragmentResult(
                            EXTRA_REQUEST_KEY_PROGRAM_ID,
                            bundleOf(EXTRA_RESULT_PROGRAM_ID to programId)
                        )
                        findNavController().popBackStack()
                    } else {
                        val navDirections =
                            ProgramsFragmentDirections.actionProgramsFragmentToProgramFragment(programId, false)
                        findNavController().navigateSafe(navDirections)
                    }
                } else {
                    toggleSelection(programId)
                    updateActionMode()
                }
            }

            override fun onItemLongClick(programItem: ProgramItem) {
                // The action mode is started before toggling, so updateActionMode has a mode to
                // retitle on the very first long click.
                createActionModeIfNecessary()
                toggleSelection(programItem.program.id)
                updateActionMode()
            }

            // The info button always opens the program screen, even in selection mode or with an
            // action mode open.
            override fun onItemInfoButtonClick(programItem: ProgramItem) {
                val navDirections = ProgramsFragmentDirections.actionProgramsFragmentToProgramFragment(
                    programItem.program.id, false
                )
                findNavController().navigateSafe(navDirections)
            }
        })
        binding.rvItems.layoutManager = LinearLayoutManager(context)
        binding.rvItems.adapter = adapter
        binding.rvItems.pushWaveEffectOutside()

        binding.inHint.llHintRoot.setOnSafeClickListener {
            act.showHintDialog(getString(R.string.program_screenDescription_hint))
        }
    }

    private fun toggleSelection(programId: Long) {
        // Builds a new list with a copied row instead of changing the row in place, so the adapter
        // receives a different list instance and the previous rows stay untouched.
        items = items.map {
            if (it.program.id == programId) it.copy(selected = !it.selected) else it
        }.toMutableList()
        adapter.submitList(items)
    }

    private fun clearSelection() {
        // Only selected rows are copied with the flag cleared; the rest are reused as they are.
        items = items.map {
            if (it.selected) it.copy(selected = false) else it
        }.toMutableList()
        adapter.submitList(items)
    }

    private fun createActionModeIfNecessary() {
        // Keeps one action mode at a time; further long clicks just toggle rows within the
        // existing mode.
        if (act.actionMode != null) return

        act.actionMode = act.startSupportActionMode(object : ActionMode.Callback {
            override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
                mode.menuInflater.inflate(R.menu.fragment_cab_programs, menu)
                return true
            }

            override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
                // Both bind actions need trainer mode; binding back to the trainer also needs a
                // current user whose user is non-null.
                val isUserTrainer = getTrainerModeUseCase.execute().isEnabled
                menu.findItem(R.id.menu_bindToUser).isVisible = isUserTrainer
                menu.findItem(R.id.menu_bindToTrainer).isVisible =
                    isUserTrainer && userRepo.getCurrentUser()?.user != null
                return true
            }

            override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
                when (item.itemId) {
                    R.id.menu_edit -> {
                        // Edit is handled only with exactly one selected row; otherwise false
                        // reports the click as unhandled. updateActionMode also hides this item
                        // unless one row is selected.
                        val items = items.filter { it.selected }
                        if (items.size == 1) {
                            navigateToProgramAeScreen(programId = items.first().program.id)
                        } else return false
                    }
                    R.id.menu_copy -> copySelectedPrograms()
                    R.id.menu_bindToTrainer -> {
                        // Clearing userId and saving each selected program detaches it from its
                        // bound user.
                        items.filter { it.selected }.forEach {
                            it.program.userId = null
                            programRepo.saveProgram(it.program)
                        }
                        requestDataAndUpdateAll()
                    }
                    R.id.menu_bindToUser -> {
                        // The selection is captured before navigating, because the user picker
                        // returns later and the listener must assign the id to these rows, not to
                        // whatever items holds by then.
                        val items = items.filter { it.selected }
                        val navDirections = ProgramsFragmentDirections.actionProgramsFragmentToUsersFragment(true)
                        findNavController().navigateSafe(navDirections)
                        setFragmentResultListener("requestKeyUserId") { _, bundle ->
                            val userId = bundle.getLong("resultUserId")
                            items.forEach {
                                it.program.userId = userId
                                programRepo.saveProgram(it.program)
                            }
                            requestDataAndUpdateAll()
                        }
                    }
                    R.id.menu_delete -> {
                        val items = items.filter { it.selected }
                        val names = items.map { it.program.name }
                        // The names feed the confirmation dialog; programs are deleted only from
                        // its confirm callback, one repository call per id.
                        act.showDeleteDialog(names) {
                            items.forEach { programRepo.deleteProgram(it.program.id) }
                            requestDataAndUpdateAll()
                        }
                    }
                    else -> return false
                }
                return true
            }

            override fun onDestroyActionMode(mode: ActionMode) {
                // Resetting the reference lets taps navigate again and lets the next long click
                // start a fresh mode.
                act.actionMode = null
                clearSelection()
            }
        })
    }

    private fun copySelectedPrograms() {
        val items = items.filter { it.selected }
        // The buffer is cleared first, so copying replaces earlier copies instead of adding to
        // them.
        copyPastRepo.clearProgramsBuffer()
        copyPastRepo.addProgramsToCopied(items.map { it.program })
        clearSelection()
        act.finishActionMode()
        toast(R.string.msg_copied)
        // Refreshes the options menu so the paste entry picks up the new buffer count.
        updateOptionsMenu()
    }

    /**
     * Opens the add-edit screen; creating from scratch passes only composeTime, editing passes
     * only programId.
     */
    private fun navigateToProgramAeScreen(programId: Long? = null, composeTime: Long? = null) {
        // Long.MIN_VALUE stands for an absent argument
        val navDirections = ProgramsFragmentDirections.actionProgramsFragmentToProgramInfoAeFragment(
            programId ?: Long.MIN_VALUE, composeTime ?: Long.MIN_VALUE
        )
        findNavController().navigateSafe(navDirections)
    }

    internal fun requestDataAndUpdateAll() {
        // Rows are rebuilt from the repository, so selection flags held in the previous list are
        // not carried over; the closing updateActionMode recomputes from the new rows.
        items = programRepo.getUserPrograms().map { ProgramItem(it) }.toMutableList()
        adapter.submitList(items)

        // Fades the hint in or out; it is visible only when the user has no programs.
        TransitionManager.beginDelayedTransition(binding.root, Fade())
        binding.inHint.llHintRoot.visibility = if (items.isNotEmpty()) View.GONE else View.VISIBLE

        updateActionMode()
    }

    private fun updateActionMode() {
        // With no selected rows the action mode is finished; otherwise the title shows the count,
        // so 3 selected gives title "3" with edit hidden, while 1 selected shows edit.
        val selectedAmount = items.count { it.selected }
        if (selectedAmount == 0) {
            act.finishActionMode()
        } else {
            act.actionMode?.let {
                it.title = selectedAmount.toString()
                it.menu.findItem(R.id.menu_edit).isVisible = selectedAmount == 1
            }
        }
    }
}

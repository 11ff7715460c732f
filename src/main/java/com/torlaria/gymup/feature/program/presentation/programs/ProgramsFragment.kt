/*
 * Shows the current user's programs in a list and lets the user open one, return one to the
 * calling screen in selection mode, or add one from the handbook, from scratch or by import code.
 * The `items` list is the single source for both the adapter contents and the per-row selection
 * flags, and `requestDataAndUpdateAll` rebuilds it from `ProgramRepo`. A long press starts a
 * contextual action mode whose actions (assign to a user, clear the user, copy, delete, edit) work
 * on the selected rows, and `updateActionMode` keeps its title and menu in step with the selection
 * count. Other screens report their picks back through fragment result listeners, and the options
 * menu pastes programs held by the clipboard.
 */
package com.torlaria.gymup.feature.program.presentation.programs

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
import com.torlaria.gymup.R
import com.torlaria.gymup.appcore.analytic.AnalyticManager
import com.torlaria.gymup.appcore.ui.base.fragment.FloatingActionButtonController
import com.torlaria.gymup.appcore.ui.base.fragment.MyFragment
import com.torlaria.gymup.appcore.ui.base.fragment.UserChangeController
import com.torlaria.gymup.appcore.ui.base.fragment.UserIntegrationLevel
import com.torlaria.gymup.appcore.utils.launchWithDelay
import com.torlaria.gymup.appcore.utils.navigateSafe
import com.torlaria.gymup.core.pushWaveEffectOutside
import com.torlaria.gymup.core.setOnSafeClickListener
import com.torlaria.gymup.core.toast
import com.torlaria.gymup.core.toastLong
import com.torlaria.gymup.core.updateOptionsMenu
import com.torlaria.gymup.databinding.FragmentCommonListWithHintBinding
import com.torlaria.gymup.feature.clipboard.domain.ClipboardManager
import com.torlaria.gymup.feature.program.domain.repository.ImportProgramResult
import com.torlaria.gymup.feature.program.domain.repository.ProgramError
import com.torlaria.gymup.feature.program.domain.repository.ProgramRepo
import com.torlaria.gymup.feature.program.domain.usecase.AddThProgramToProgramsUseCase
import com.torlaria.gymup.feature.program.domain.usecase.DeleteProgramUseCase
import com.torlaria.gymup.feature.program.domain.usecase.ImportProgramFromServerUseCase
import com.torlaria.gymup.feature.program.presentation.program.addway.AddProgramBottomSheetFragment
import com.torlaria.gymup.feature.program.presentation.program.main.ProgramItem
import com.torlaria.gymup.feature.thprogram.domain.repository.ThProgramRepo
import com.torlaria.gymup.feature.user.domain.CurrentUserManager
import com.torlaria.gymup.feature.user.domain.GetTrainerModeUseCase
import com.torlaria.gymup.feature.user.domain.isEnabled
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject

class ProgramsFragment  : MyFragment(), FloatingActionButtonController, UserChangeController, MenuProvider {
    companion object {
        /**
         * In selection mode a click sends the program's Long id to the caller under this request
         * key, stored in the bundle under `EXTRA_RESULT_PROGRAM_ID`.
         */
        const val EXTRA_REQUEST_KEY_PROGRAM_ID = "requestKeyProgramId"
        const val EXTRA_RESULT_PROGRAM_ID = "resultProgramId"
    }

    private lateinit var binding: FragmentCommonListWithHintBinding
    private lateinit var adapter: ProgramsAdapter

    private val args: ProgramsFragmentArgs by navArgs()
    private val analyticManager: AnalyticManager by inject()
    private val programRepo: ProgramRepo by inject()
    private val thProgramRepo: ThProgramRepo by inject()
    private val clipboardManager: ClipboardManager by inject()
    private val currentUserManager: CurrentUserManager by inject()
    private val getTrainerModeUseCase: GetTrainerModeUseCase by inject()

    private val importProgramFromServerUseCase: ImportProgramFromServerUseCase by inject()
    private val addThProgramToProgramsUseCase: AddThProgramToProgramsUseCase by inject()
    private val deleteProgramUseCase: DeleteProgramUseCase by inject()

    /**
     * Always replaced by a new list, never changed in place, and submitted to the adapter after
     * each change, so what the adapter shows and what the action mode counts stay the same list.
     */
    private var items = listOf<ProgramItem>()
    /**
     * Set to true by `listenEntityChange` once a burst of repository actions has been quiet for
     * 500 ms.
     */
    private var entityChanged = false

    override val userIntegrationLevel = UserIntegrationLevel.ALLOW_CHANGE_AND_UPDATE_ON_CHANGE

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The null check runs the import dialog or add sheet only on first creation, not again
        // after a recreation such as rotation; an import code wins over `addOnOpen`.
        if (savedInstanceState == null) {
            if (args.importCode != null)
                showSuggestImportProgramDialog(importCode = args.importCode!!)
            else if (args.addOnOpen)
                showAddProgramBottomSheetDialog()
        }
        // Collected in the fragment's `lifecycleScope` from `onCreate`, so one collector lives
        // until the fragment is destroyed rather than one per view.
        listenEntityChange()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentCommonListWithHintBinding.inflate(layoutInflater)
        // Must run before `requestDataAndUpdateAll`, which uses the lateinit `adapter` and
        // `binding`.
        initTableSection()
        requestDataAndUpdateAll()
        // Tied to the view lifecycle and active only while RESUMED, so the menu provider is
        // dropped with the view.
        requireActivity().addMenuProvider(this, viewLifecycleOwner, Lifecycle.State.RESUMED)
        if (args.selectionMode) {
            toolbarSubTitle = getString(R.string.action_chooseListItem)
        }
        return binding.root
    }

    override val fabImageResource: Int
        get() = R.drawable.ic_add_white_24dp

    override fun onFabClicked() {
        showAddProgramBottomSheetDialog()
    }

    private fun listenEntityChange() {
        programRepo.entityActionFlow.debounce(500).onEach {
            entityChanged = true
        }.launchIn(lifecycleScope)
    }

    private fun updateTableWithDelay(scrollToTop: Boolean = false) {
        // Reloads the list after a 250 ms delay; being in `lifecycleScope`, it is cancelled if the
        // fragment is destroyed first.
        lifecycleScope.launchWithDelay(250) {
            requestDataAndUpdateAll(scrollToTop)
        }
    }

    private fun showAddProgramBottomSheetDialog() {
        val dialog = AddProgramBottomSheetFragment.newInstance(requireActivity()).apply {
            setBottomSheetListener(object : AddProgramBottomSheetFragment.BottomSheetListener{
                override fun onChooseFromHandbook() {
                    this@ProgramsFragment.findNavController().navigateSafe(
                        ProgramsFragmentDirections.actionProgramsFragmentToThProgramsFragment(
                            true
                        )
                    )
                    // Registered after navigating to the handbook, which reports back under this
                    // key; `getLong` gives 0 when the key is absent, and a null lookup result adds
                    // nothing and skips the reload.
                    this@ProgramsFragment.setFragmentResultListener("requestKeyThProgramId") { _, bundle ->
                        val thProgramId = bundle.getLong("resultThProgramId")
                        thProgramRepo.getThProgramById(thProgramId)?.let { thProgram ->
                            val addingTime = if (args.addingTime > 0) args.addingTime else System.currentTimeMillis()
                            addThProgramToProgramsUseCase.invoke(thProgram, addingTime)
                            updateTableWithDelay(scrollToTop = true)
                        }
                    }
                }

                override fun onMakeYourself() {
                    val addingTime = if (args.addingTime > 0) args.addingTime else System.currentTimeMillis()
                    navigateToProgramAeScreen(composeTime = addingTime)
                }

                override fun onImportByCode(code: String) {
                    importProgramByCode(code)
                }
            })
        }
        // Shown through the activity's fragment manager, not this fragment's child manager.
        dialog.show(requireActivity().supportFragmentManager, dialog.tag)
    }

    /*
     * proxy MenuProvider
     */

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        menuInflater.inflate(R.menu.fragment_programs, menu)
    }

    override fun onPrepareMenu(menu: Menu) {
        // The paste item is visible only while the clipboard holds programs; with 3 copied, the
        // title is formatted with 3.
        val pasteMenuItem = menu.findItem(R.id.menu_paste)
        val copiedProgramsAmount = clipboardManager.copiedProgramsAmount
        if (copiedProgramsAmount > 0) {
            pasteMenuItem.isVisible = true
            pasteMenuItem.title = getString(R.string.action_pastePrograms, copiedProgramsAmount)
        } else
            pasteMenuItem.isVisible = false
    }

    override fun onMenuItemSelected(menuItem: MenuItem) = when (menuItem.itemId) {
        R.id.menu_paste -> {
            // After pasting, the list is reloaded and scrolled to the top so the added programs
            // are in view.
            clipboardManager.pasteProgramsToCurrentUser()
            requestDataAndUpdateAll(scrollToTop = true)
            true
        }
        else -> false
    }

    /*
     * Program import section
     */

    private fun showSuggestImportProgramDialog(importCode: String) {
        // Asks before importing the code from the navigation arguments; Cancel just closes the
        // dialog.
        MaterialAlertDialogBuilder(requireContext()).apply {
            setTitle(R.string.program_importProgram_title)
            setMessage(getString(R.string.program_importProgram_msg, importCode))
            setNegativeButton(R.string.action_cancel, null)
            setPositiveButton(R.string.program_import_action) { _, _ ->
                importProgramByCode(importCode)
            }
            show()
        }
    }

    /**
     * Import program from remote and update table in the end.
     */
    private fun importProgramByCode(code: String) {
        // Same fallback as for handbook programs: a non-positive `addingTime` argument becomes the
        // current time.
        val addingTime = if (args.addingTime > 0) args.addingTime else System.currentTimeMillis()
        lifecycleScope.launch {
            // The suspend call runs in `lifecycleScope`; success reloads and scrolls to the top,
            // an error is mapped to a long toast.
            val result = importProgramFromServerUseCase.invoke(code, addingTime)
            when (result) {
                is ImportProgramResult.Success -> {
                    requestDataAndUpdateAll(scrollToTop = true)
                    analyticManager.logEvent("program_imported")
                }
                is ImportProgramResult.Error -> {
                    showImportProgramError(result.error)
                }
            }
        }
    }

    private fun showImportProgramError(programError: ProgramError) {
        // Each of the three `ProgramError` values gets its own message; only the paid-base case is
        // also logged.
        when (programError) {
            ProgramError.FORMAT -> {
                toastLong(R.string.program_format_error)
            }
            ProgramError.BASED_ON_PAID -> {
                toastLong(R.string.program_proParent_error)
                analyticManager.logEvent("program_importPaidError")
            }
            ProgramError.OTHER -> {
                toastLong(R.string.program_connectionOrCode_error)
            }
        }
    }

    /*
     * table
     */

    private fun initTableSection() {
        // The adapter receives `selectionMode`, which changes how rows are presented.
        adapter = ProgramsAdapter(args.selectionMode)
        adapter.actionListener = object : ProgramsAdapter.ActionListener {
            override fun onItemClick(programItem: ProgramItem) {
                val programId = programItem.program.id
                // Without an action mode a click opens the program, or in selection mode returns
                // its id and pops back; while an action mode is active the click only toggles
                // selection.
                if (uiHelper.actionMode == null) {
                    if (args.selectionMode) {
                        setFragmentResult(
                            EXTRA_REQUEST_KEY_PROGRAM_ID,
                            bundleOf(EXTRA_RESULT_PROGRAM_ID to programId)
                        )
                        findNavController().popBackStack()
                    } else {
                        findNavController().navigateSafe(
                            ProgramsFragmentDirections.actionProgramsFragmentToProgramFragment(programId, false)
                        )
                    }
                } else {
                    toggleSelection(programId)
                    updateActionMode()
                }
            }

            override fun onItemLongClick(programItem: ProgramItem) {
                // Starting the action mode before toggling lets `updateActionMode` find it and set
                // the title.
                createActionModeIfNecessary()
                toggleSelection(programItem.program.id)
                updateActionMode()
            }

            override fun onItemInfoButtonClick(programItem: ProgramItem) {
                // The info button always opens the program, whatever the selection or action mode
                // state.
                findNavController().navigateSafe(
                    ProgramsFragmentDirections.actionProgramsFragmentToProgramFragment(programItem.program.id, false)
                )
            }
        }
        binding.rvItems.layoutManager = LinearLayoutManager(context)
        binding.rvItems.adapter = adapter
        binding.rvItems.pushWaveEffectOutside()
        binding.inHint.llHintRoot.setOnSafeClickListener {
            uiHelper.showHintDialog(R.string.program_screenDescription_hint)
        }
    }

    private fun toggleSelection(programId: Long) {
        // Flips the flag of the row with this id; e.g. ids 1, 2, 3 with 2 selected, toggling 2
        // leaves none selected and `updateActionMode` then ends the action mode.
        items = items.map {
            if (it.program.id == programId)
                it.copy(selected = !it.selected)
            else
                it
        }
        adapter.submitList(items)
    }

    private fun clearSelection() {
        items = items.map {
            if (it.selected) it.copy(selected = false) else it
        }
        adapter.submitList(items)
    }

    private fun createActionModeIfNecessary() {
        uiHelper.startActionMode(object : ActionMode.Callback {
            override fun onCreateActionMode(actionMode: ActionMode, menu: Menu): Boolean {
                actionMode.menuInflater.inflate(R.menu.fragment_cab_programs, menu)
                return true
            }

            override fun onPrepareActionMode(actionMode: ActionMode, menu: Menu): Boolean {
                // Both binding items appear only with trainer mode on; the one that clears the
                // user also needs a current user.
                val showUserModeActionItems = getTrainerModeUseCase.execute().isEnabled
                menu.findItem(R.id.menu_bindToUser).isVisible = showUserModeActionItems
                menu.findItem(R.id.menu_bindToTrainer).isVisible =
                    showUserModeActionItems && currentUserManager.currentUser?.user != null
                return true
            }

            override fun onActionItemClicked(actionMode: ActionMode, item: MenuItem): Boolean {
                when (item.itemId) {
                    R.id.menu_bindToUser -> {
                        findNavController().navigateSafe(
                            ProgramsFragmentDirections.actionProgramsFragmentToUsersFragment(
                                true
                            )
                        )
                        // The selection is captured now, because the result arrives later, after
                        // `items` may have been rebuilt.
                        val selectedItems = items.filter { it.selected }
                        setFragmentResultListener("requestKeyUserId") { _, bundle ->
                            val selectedUserId = bundle.getLong("resultUserId")
                            selectedItems.forEach { programItem ->
                                programItem.program.userId = selectedUserId
                                programRepo.saveProgram(programItem.program)
                            }
                            requestDataAndUpdateAll()
                        }
                    }
                    R.id.menu_bindToTrainer -> {
                        items.filter { it.selected }.forEach { programItem ->
                            programItem.program.userId = null
                            programRepo.saveProgram(programItem.program)
                        }
                        requestDataAndUpdateAll()
                    }
                    R.id.menu_copy -> copySelectedPrograms()
                    R.id.menu_delete -> {
                        // show deletion warning
                        val selectedItems = items.filter { it.selected }
                        val selectedItemNameList = selectedItems.map { it.program.name }

                        // Programs are deleted only after the user confirms the dialog listing
                        // their names.
                        uiHelper.showDeleteDialog(selectedItemNameList) {
                            // after confirmation
                            selectedItems.forEach { programItem ->
                                deleteProgramUseCase.invoke(programItem.program)
                            }
                            requestDataAndUpdateAll()
                        }
                    }
                    R.id.menu_edit -> {
                        val selectedItems = items.filter { it.selected }
                        // Edit needs exactly one selected row; returning false leaves the action
                        // mode open.
                        if (selectedItems.size != 1) return false

                        val selectedItemId = selectedItems.first().program.id
                        navigateToProgramAeScreen(programId = selectedItemId)
                    }
                    else -> return false
                }
                return true
            }

            override fun onDestroyActionMode(actionMode: ActionMode) {
                // Clearing the reference and every selected flag stops stale selection from
                // outliving the action mode.
                uiHelper.actionMode = null
                clearSelection()
            }
        })
    }

    private fun copySelectedPrograms() {
        val selectedPrograms = items.filter { it.selected }
        // The buffer is cleared first, so it holds only this selection.
        clipboardManager.clearProgramsBuffer()
        clipboardManager.addProgramsToCopied( selectedPrograms.map { it.program } )
        clearSelection()
        uiHelper.finishActionMode()
        toast(R.string.msg_copied)
        // Refreshes the options menu so the paste item shows the new count.
        updateOptionsMenu()
    }

    private fun navigateToProgramAeScreen(
        programId: Long? = null,
        composeTime: Long? = null,
    ) {
        // `Long.MIN_VALUE` marks an argument not given; e.g. making a new program passes only
        // `composeTime`, so `programId` becomes `Long.MIN_VALUE`, while editing passes only
        // `programId`.
        val actionTo = ProgramsFragmentDirections.actionProgramsFragmentToProgramInfoAeFragment(
            programId = programId ?: Long.MIN_VALUE,
            composeTime = composeTime ?: Long.MIN_VALUE
        )
        findNavController().navigateSafe(actionTo)
    }

    private fun requestDataAndUpdateAll(scrollToTop: Boolean = false) {
        // Each reload builds fresh `ProgramItem`s from the repository, replacing the previous list
        // and its selection flags.
        val programList = programRepo.getUserPrograms()
        items = programList.map { ProgramItem(it) }
        adapter.submitList(items) {
            // Scrolling runs in the commit callback, after the new list is applied, and is skipped
            // for an empty list.
            if (scrollToTop && items.isNotEmpty()) binding.rvItems.smoothScrollToPosition(0)
        }
        // show/hide hint
        TransitionManager.beginDelayedTransition(binding.root, Fade())
        // The hint fades in only when there are no programs and fades out otherwise.
        binding.inHint.llHintRoot.visibility = if (items.isNotEmpty()) View.GONE else View.VISIBLE

        // Brings the action mode in line with the reloaded rows.
        updateActionMode()
    }

    private fun updateActionMode() {
        val selectedItemsCount = items.count { it.selected }
        // With no selection the action mode ends; otherwise the title shows the count and Edit is
        // visible only for one, e.g. 2 selected gives title "2" with Edit hidden.
        if (selectedItemsCount == 0) {
            uiHelper.finishActionMode()
        } else {
            uiHelper.actionMode?.let {
                it.title = selectedItemsCount.toString()
                it.menu.findItem(R.id.menu_edit).isVisible = (selectedItemsCount == 1)
            }
        }
    }

}

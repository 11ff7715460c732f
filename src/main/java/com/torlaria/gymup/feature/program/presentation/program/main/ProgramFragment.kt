/*
 * Shows one training program's days as a reorderable list, under a header with its name,
 * description, creation time and comment, with toolbar and contextual menus for program and day
 * actions. onCreate loads the program once by the navigation argument id and watches the
 * repository's action flow for that id. onCreateView then reloads it if it changed, or pops back
 * if it cannot be found. The items list is shared by reloads, selection toggles and drag moves. A
 * new order is written to the day repository only when savePositionsIfNecessary runs, on pause or
 * before any menu or contextual action. In selection mode, tapping a day returns its id as a
 * fragment result instead of opening it.
 */
package com.torlaria.gymup.feature.program.presentation.program.main

import android.content.Intent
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
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.transition.Fade
import androidx.transition.TransitionManager
import com.torlaria.gymup.R
import com.torlaria.gymup.appcore.analytic.AnalyticManager
import com.torlaria.gymup.appcore.ui.base.fragment.FloatingActionButtonController
import com.torlaria.gymup.appcore.ui.base.fragment.MyFragment
import com.torlaria.gymup.appcore.ui.base.fragment.UserChangeController
import com.torlaria.gymup.appcore.ui.base.fragment.UserIntegrationLevel
import com.torlaria.gymup.appcore.ui.base.touchhelper.SimpleItemTouchHelperCallback
import com.torlaria.gymup.appcore.ui.widget.CommentView
import com.torlaria.gymup.appcore.utils.IntentUtils
import com.torlaria.gymup.appcore.utils.MyLib
import com.torlaria.gymup.appcore.utils.navigateSafe
import com.torlaria.gymup.core.manageListHeight
import com.torlaria.gymup.core.pushWaveEffectOutside
import com.torlaria.gymup.core.setOnSafeClickListener
import com.torlaria.gymup.core.toHumanDateTime2
import com.torlaria.gymup.core.toast
import com.torlaria.gymup.core.toastLong
import com.torlaria.gymup.databinding.FragmentProgramBinding
import com.torlaria.gymup.feature.clipboard.domain.ClipboardManager
import com.torlaria.gymup.feature.comment.presentation.CommentsFragment
import com.torlaria.gymup.feature.education.domain.TooltipManager
import com.torlaria.gymup.feature.program.domain.entity.Program
import com.torlaria.gymup.feature.program.domain.repository.DExerciseRepo
import com.torlaria.gymup.feature.program.domain.repository.DayRepo
import com.torlaria.gymup.feature.program.domain.repository.ExportProgramResult
import com.torlaria.gymup.feature.program.domain.repository.ProgramRepo
import com.torlaria.gymup.feature.program.domain.usecase.AddProgramWithContentUseCase
import com.torlaria.gymup.feature.program.domain.usecase.DeleteProgramUseCase
import com.torlaria.gymup.feature.program.domain.usecase.ExportProgramToServerUseCase
import com.torlaria.gymup.feature.thprogram.domain.repository.ThProgramRepo
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject

/**
 * Supplies the FAB that adds a day to this program and adds its own menu to the host activity's
 * toolbar.
 */
class ProgramFragment :
    MyFragment(),
    FloatingActionButtonController, UserChangeController, MenuProvider {
    // in
    private val args: ProgramFragmentArgs by navArgs()

    // inject
    private val analyticManager: AnalyticManager by inject()
    private val tooltipManager: TooltipManager by inject()
    private val programRepo: ProgramRepo by inject()
    private val dayRepo: DayRepo by inject()
    private val dExerciseRepo: DExerciseRepo by inject()
    private val thProgramRepo: ThProgramRepo by inject()
    private val clipboardManager: ClipboardManager by inject()
    private val exportProgramToServerUseCase: ExportProgramToServerUseCase by inject()
    private val addProgramWithContentUseCase: AddProgramWithContentUseCase by inject()
    private val deleteProgramUseCase: DeleteProgramUseCase by inject()

    // vars
    internal lateinit var program: Program
    /**
     * Rows currently shown. Reloads and selection changes replace the whole list, while
     * onItemMoved reorders it in place, so the positions from drag callbacks index into this list.
     */
    private var items: MutableList<DayItem> = mutableListOf()
    /**
     * Set by any drag move and cleared once the new order has been saved, so repeated saves write
     * nothing until the next move.
     */
    private var itemsOrderChanged: Boolean = false
    /**
     * Set from the repository's action flow. It is only a flag: the program itself is reloaded
     * lazily in checkEntity.
     */
    private var entityChanged: Boolean = false

    // ui
    private lateinit var binding: FragmentProgramBinding
    private lateinit var adapter: DaysAdapter
    private lateinit var itemTouchHelper: ItemTouchHelper

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If the id no longer resolves, program stays uninitialized and the flow subscription is
        // skipped; checkEntity then returns false and onCreateView pops back.
        program = programRepo.getProgram(args.programId) ?: return
        listenEntityChange()
    }

    /**
     * Collects in the fragment's lifecycleScope rather than the view's, so changes made on other
     * screens while this view is destroyed still set the flag before the view is recreated.
     */
    private fun listenEntityChange() {
        programRepo.entityActionFlow
            .filter { it.entity.id == program.id }
            .onEach {
                entityChanged = true
            }
            .launchIn(lifecycleScope)
    }

    /**
     * Returns null after popping when there is no program to show. initTableSection must run
     * before requestDataAndUpdateAll, which submits rows to the adapter created there.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) = run {
        if (!checkEntity()) {
            findNavController().popBackStack()
            return@run null
        }
        binding = FragmentProgramBinding.inflate(layoutInflater)
        initTableSection()
        updateDescriptionSection()
        requestDataAndUpdateAll()
        updateCommentSection()
        setListeners()
        // Tying the provider to viewLifecycleOwner with RESUMED means the menu is shown only while
        // the view is resumed and is removed with the view.
        requireActivity().addMenuProvider(this, viewLifecycleOwner, Lifecycle.State.RESUMED)
        if (args.selectionMode) {
            toolbarSubTitle = getString(R.string.action_chooseListItem)
        }
        return@run binding.root
    }

    /**
     * False when onCreate found no program, or when a flagged change leads to a reload that finds
     * nothing, for example after a deletion elsewhere. The flag is cleared before reloading, so
     * one reload covers any number of changes.
     */
    private fun checkEntity(): Boolean {
        if (!::program.isInitialized) return false
        if (entityChanged) {
            entityChanged = false
            program = programRepo.getProgram(program.id) ?: return false
        }
        return true
    }

    private fun setListeners() {
        binding.llInfoArea.setOnSafeClickListener {
            findNavController().navigateSafe(
                ProgramFragmentDirections.actionProgramFragmentToProgramInfoAeFragment(
                    program.id,
                    Long.MIN_VALUE
                )
            )
        }
        binding.cvComment.actionListener = object : CommentView.ActionListener {
            override fun onCommentClicked() {
                // The edited text goes onto the cached program and is saved at once, then the
                // comment view is refreshed from the program.
                uiHelper.showCommentDialog(binding.cvComment.text) { text ->
                    program.comment = text
                    programRepo.saveProgram(program)
                    updateCommentSection()
                }
            }

            override fun onChooseClicked() {
                findNavController().navigateSafe(
                    direction = ProgramFragmentDirections.actionProgramFragmentToCommentFragment(
                        binding.cvComment.text,
                        CommentsFragment.TYPE_PROGRAM_COMMENT,
                        Long.MIN_VALUE
                    )
                )
                // Registered after navigating. Registering again under the same key replaces the
                // earlier listener, so repeated taps do not stack handlers. The result's comment
                // may be null, which clears it.
                setFragmentResultListener("requestKeyComment") { _, bundle ->
                    val comment = bundle.getString("resultComment")
                    program.comment = comment
                    programRepo.saveProgram(program)
                    updateCommentSection()
                }
            }

            override fun onClearClicked() {
                program.comment = null
                programRepo.saveProgram(program)
                updateCommentSection()
            }
        }
        // The hint area is visible only when the day list is empty; see requestDataAndUpdateAll.
        binding.inHint.llHintRoot.setOnSafeClickListener {
            uiHelper.showHintDialog(getString(R.string.day_screenDescription_hint))
        }
    }

    override fun onPause() {
        super.onPause()
        // Leaving the screen saves any drag reordering that has not been written yet.
        savePositionsIfNecessary()
    }

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        menuInflater.inflate(R.menu.fragment_program, menu)
    }

    /**
     * Go to parent is shown only when the program has a manual source id. Paste is shown only when
     * days are on the clipboard, and its title carries the count: for 3 copied days it shows the
     * pasteDays2 text with 3.
     */
    override fun onPrepareMenu(menu: Menu) {
        val goToParentMenuItem = menu.findItem(R.id.menu_goToParent)
        goToParentMenuItem.isVisible = program.srcProgramManualId != null
        val pasteMenuItem = menu.findItem(R.id.menu_paste)
        val amount = clipboardManager.copiedDaysAmount
        if (amount > 0) {
            pasteMenuItem.isVisible = true
            pasteMenuItem.title = getString(R.string.action_pasteDays2, amount)
        } else {
            pasteMenuItem.isVisible = false
        }
    }

    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        // Saving the order first means every target (paste, clone, statistics, workout start,
        // analysis) sees the dragged order in the repository.
        savePositionsIfNecessary()
        when (menuItem.itemId) {
            R.id.menu_stat -> {
                findNavController().navigateSafe(
                    ProgramFragmentDirections.actionProgramFragmentToTrainingStatFragment(
                        program.id,
                        Long.MIN_VALUE,
                        Long.MIN_VALUE,
                        Long.MIN_VALUE
                    )
                )
            }
            R.id.menu_paste -> {
                clipboardManager.pasteDaysToProgram(program)
                // Reloads the days so the pasted ones appear; the new rows are unselected, so an
                // open action mode is ended too.
                requestDataAndUpdateAll()
            }
            R.id.menu_startWorkout -> {
                // A workout is started from the program's first day. If the program has no days,
                // only a toast is shown and the menu event still counts as handled.
                val day = dayRepo.getFirstDay(program.id) ?: run {
                    toast(R.string.program_noDayFound_error)
                    return true
                }
                findNavController().navigateSafe(
                    ProgramFragmentDirections.actionProgramFragmentToWorkoutInfoAeFragment(
                        Long.MIN_VALUE,
                        Long.MIN_VALUE,
                        day.id,
                        Long.MIN_VALUE
                    )
                )
            }
            R.id.menu_export -> {
                exportToServer()
            }
            R.id.menu_clone -> {
                // Stamps the cached program with the current time before the use case copies it
                // with its content. The screen then closes, so the in-memory change is not shown
                // here.
                program.addingTime = System.currentTimeMillis()
                addProgramWithContentUseCase(program)
                findNavController().popBackStack()
            }
            R.id.menu_goToParent -> {
                val parentThProgram =
                    program.srcProgramManualId?.let { thProgramRepo.getThProgramByStaticId(it) }
                if (parentThProgram == null) {
                    toast(R.string.error_notFound)
                } else {
                    findNavController().navigateSafe(
                        ProgramFragmentDirections.actionProgramFragmentToThProgramInfoFragment(
                            thProgramId = parentThProgram.id,
                            hideAddButton = true
                        )
                    )
                }
            }
            R.id.menu_delete -> {
                // The program is deleted only after the user confirms, and the screen is then
                // popped because its entity is gone.
                uiHelper.showDeleteDialog(listOf(program.name)) {
                    deleteProgramUseCase(program)
                    findNavController().popBackStack()
                }
            }
            R.id.menu_quickView -> {
                findNavController().navigateSafe(
                    ProgramFragmentDirections.actionProgramFragmentToProgramQuickViewFragment(
                        program.id,
                        Long.MIN_VALUE
                    )
                )
            }
            R.id.menu_analyze -> {
                val directions =
                    ProgramFragmentDirections.actionProgramFragmentToMuscleAnalyzeFragment(
                        thExIds = dExerciseRepo.getThExIdsForProgram(program.id).toLongArray(),
                        showBackView = false
                    )
                findNavController().navigateSafe(directions)
            }
            else -> return false
        }
        return true
    }

    /**
     * Writes 1-based positions in the current list order to every day, not just the moved ones.
     * For example, after dragging [A, B, C] into [C, A, B], C gets 1, A gets 2 and B gets 3.
     */
    private fun savePositionsIfNecessary() {
        if (itemsOrderChanged) {
            tooltipManager.fixDrag()
            itemsOrderChanged = false
            var i = 1L
            for (dayItem in items) {
                dayItem.day.orderNum = i
                dayRepo.saveDay(dayItem.day)
                i++
            }
        }
    }

    private fun exportToServer() {
        analyticManager.logEvent("programContent_export")
        // Runs in lifecycleScope, so the export is cancelled if the fragment is destroyed. The
        // result is handled on the main thread, where toasts and startActivity are allowed.
        lifecycleScope.launch {
            when (val result = exportProgramToServerUseCase.invoke(program)) {
                ExportProgramResult.Error -> {
                    toastLong(R.string.program_noConnection_error)
                }

                is ExportProgramResult.Success -> {
                    handleExportedProgramDeeplink(result.deeplink)
                }
            }
        }
    }

    /**
     * Builds a share text with the program name and the returned deeplink, and opens a chooser
     * only when checkIntent accepts the send intent.
     */
    private fun handleExportedProgramDeeplink(deeplink: String) {
        val msg = getString(R.string.program_share_msg, program.name, deeplink)
        val intent = IntentUtils.getSendMsgIntent(msg)
        if (checkIntent(intent)) {
            startActivity(
                Intent.createChooser(
                    intent,
                    getString(R.string.program_sendProgram_title)
                )
            )
        }
    }

    /**
     * Null ids become Long.MIN_VALUE. The FAB passes only programId, to create a day in this
     * program; the contextual Edit action passes only dayId.
     */
    private fun navigateDayAeScreen(dayId: Long? = null, programId: Long? = null) {
        findNavController().navigateSafe(
            ProgramFragmentDirections.actionProgramFragmentToDayInfoAeFragment(
                dayId ?: Long.MIN_VALUE,
                programId ?: Long.MIN_VALUE
            )
        )
    }

    /**
     * Builds a new list with a copied row instead of mutating the old one, so the adapter's diff
     * sees a changed item. An id that matches no row leaves the selection unchanged.
     */
    private fun toggleSelection(itemId: Long) {
        items = items.map { item ->
            if (item.day.id == itemId) {
                item.copy(
                    selected = !item.selected
                )
            } else {
                item
            }
        }.toMutableList()
        adapter.submitList(items)
    }

    /**
     * Unselects every row the same way, so the list reference changes and the adapter redraws the
     * selection state.
     */
    private fun clearSelection() {
        items = items.map { item ->
            if (item.selected) {
                item.copy(
                    selected = false
                )
            } else {
                item
            }
        }.toMutableList()
        adapter.submitList(items)
    }

    override val fabImageResource: Int get() = R.drawable.ic_add_white_24dp

    override val userIntegrationLevel: UserIntegrationLevel =
        UserIntegrationLevel.ALLOW_CHANGE_AND_CLOSE_ON_CHANGE

    override fun onFabClicked() {
        navigateDayAeScreen(programId = program.id)
    }

    private fun navigateToDayScreen(dayId: Long) {
        findNavController().navigateSafe(
            ProgramFragmentDirections.actionProgramFragmentToDayFragment(
                dayId = dayId
            )
        )
    }

    /**
     * With nothing selected, the action mode is finished. Otherwise the count becomes the title
     * and Edit is shown only for exactly one row: 2 selected gives the title "2" with Edit hidden.
     */
    private fun updateActionMode() {
        val selectedItemsCount = items.count { it.selected }
        if (selectedItemsCount == 0) {
            uiHelper.finishActionMode()
            return
        }
        uiHelper.actionMode?.let { actionMode ->
            actionMode.title = selectedItemsCount.toString()
            actionMode.menu.findItem(R.id.menu_edit).isVisible = selectedItemsCount == 1
        }
    }

    private fun updateDescriptionSection() {
        binding.tvName.text = MyLib.getDotVal(program.color, program.name)
        binding.tvDescription.visibility = View.GONE
        program.description?.let { description ->
            binding.tvDescription.visibility = View.VISIBLE
            // Line breaks in the description are replaced by spaces before display.
            binding.tvDescription.text = description.replace("\n", " ")
        }
        binding.tvComposeTime.visibility = View.GONE
        program.addingTime?.let { addingTime ->
            binding.tvComposeTime.visibility = View.VISIBLE
            binding.tvComposeTime.text = addingTime.toHumanDateTime2(context)
        }
    }

    private fun initTableSection() {
        adapter = DaysAdapter().apply {
            chooseMode = args.selectionMode
            actionListener = object : DaysAdapter.ActionListener {
                override fun onItemClick(dayItem: DayItem) {
                    // While an action mode is open, taps toggle selection instead of opening or
                    // returning a day.
                    if (uiHelper.actionMode == null) {
                        if (args.selectionMode) {
                            // In selection mode the tapped day's id goes back to the caller under
                            // the companion keys, and the screen closes.
                            setFragmentResult(
                                requestKey = EXTRA_REQUEST_KEY_DAY_ID,
                                result = bundleOf(
                                    EXTRA_RESULT_DAY_ID to dayItem.day.id
                                )
                            )
                            findNavController().popBackStack()
                        } else {
                            navigateToDayScreen(dayItem.day.id)
                        }
                    } else {
                        toggleSelection(dayItem.day.id)
                        updateActionMode()
                    }
                }

                override fun onItemLongClick(dayItem: DayItem) {
                    // A long press opens the contextual mode and selects the row, so the title
                    // starts at 1.
                    createActionModeIfNecessary()
                    toggleSelection(dayItem.day.id)
                    updateActionMode()
                }

                override fun onItemDrag(viewHolder: DayHolder) {
                    // Dragging is ignored while rows are being selected.
                    if (uiHelper.actionMode == null) {
                        itemTouchHelper.startDrag(viewHolder)
                    }
                }

                override fun onItemMoved(fromPosition: Int, toPosition: Int) {
                    itemsOrderChanged = true
                    // Moves one element: from 0 to 2 in [A, B, C] gives [B, C, A]. Only the local
                    // list and the flag change here.
                    items.removeAt(fromPosition).also { items.add(toPosition, it) }
                }

                override fun onItemInfoButtonClick(dayItem: DayItem) {
                    navigateToDayScreen(dayItem.day.id)
                }
            }
        }
        binding.rvItems.layoutManager = LinearLayoutManager(context)
        binding.rvItems.adapter = adapter
        binding.rvItems.pushWaveEffectOutside()
        val itemTouchHelperCallback: ItemTouchHelper.Callback =
            SimpleItemTouchHelperCallback(adapter)
        itemTouchHelper = ItemTouchHelper(itemTouchHelperCallback)
        itemTouchHelper.attachToRecyclerView(binding.rvItems)
    }

    private fun createActionModeIfNecessary() {
        // Starts a contextual action mode through uiHelper, with the bulk menu for the selected
        // days.
        uiHelper.startActionMode(object : ActionMode.Callback {
            override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
                mode.menuInflater.inflate(R.menu.fragment_cab_program, menu)
                return true
            }

            // Returning false tells the framework nothing changed. Edit's visibility is set from
            // updateActionMode instead.
            override fun onPrepareActionMode(mode: ActionMode, menu: Menu) = false
            override fun onDestroyActionMode(mode: ActionMode) {
                // Clearing uiHelper's reference first makes row taps navigate again, then every
                // selection mark is removed.
                uiHelper.actionMode = null
                clearSelection()
            }

            override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
                // Saving the order first keeps the saved positions consistent before days are
                // copied, deleted or edited.
                savePositionsIfNecessary()
                when (item.itemId) {
                    R.id.menu_copy -> {
                        copySelectedDays()
                    }
                    R.id.menu_delete -> {
                        // The selection is captured before the dialog opens, so confirming deletes
                        // the rows that were selected when Delete was tapped.
                        val selectedItems = items.filter { item -> item.selected }
                        val itemsNames = selectedItems.map { it.day.name }
                        uiHelper.showDeleteDialog(itemsNames) {
                            for (dayItem in selectedItems) {
                                dayRepo.deleteDay(dayItem.day)
                            }
                            requestDataAndUpdateAll()
                        }
                    }
                    R.id.menu_edit -> {
                        val selectedItems = items.filter { item -> item.selected }
                        // Edit acts only on exactly one selected row; otherwise the click is
                        // reported as not handled.
                        if (selectedItems.size != 1) return false
                        navigateDayAeScreen(selectedItems.first().day.id)
                    }
                    else -> return false
                }
                return true
            }
        })
    }

    private fun copySelectedDays() {
        val selectedItems = items.filter { item -> item.selected }
        // The buffer is emptied first, so the clipboard holds only this selection, and the paste
        // item then shows its count.
        clipboardManager.clearDaysBuffer()
        clipboardManager.addDaysToCopied(selectedItems.map { it.day })
        clearSelection()
        uiHelper.finishActionMode()
        toast(R.string.msg_copied)
    }

    private fun updateCommentSection() {
        binding.cvComment.text = program.comment
    }

    private fun requestDataAndUpdateAll() {
        // Each reload creates fresh, unselected rows, so the updateActionMode call below ends any
        // open action mode.
        items = dayRepo.getDays(program.id).map { DayItem(it) }.toMutableList()
        binding.rvItems.manageListHeight(items.isEmpty()) {
            adapter.submitList(items)
        }
        // Fades the hint in or out as the list switches between empty and filled.
        TransitionManager.beginDelayedTransition(binding.root, Fade())
        binding.inHint.llHintRoot.visibility = if (items.isNotEmpty()) View.GONE else View.VISIBLE
        updateActionMode()
    }

    /**
     * Keys for the selection-mode result: the caller listens on requestKeyDayId and reads the
     * chosen day's id as a Long under resultDayId.
     */
    companion object {
        const val EXTRA_REQUEST_KEY_DAY_ID = "requestKeyDayId"
        const val EXTRA_RESULT_DAY_ID = "resultDayId"
    }
}

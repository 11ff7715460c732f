/*
 * Shows one program's days as a reorderable, selectable list, with a header, a comment and menu
 * actions. onCreate loads the Program named by the navigation argument and subscribes to change
 * events that only raise a flag. onCreateView uses that flag to reload the program, then builds
 * the list and registers the menu. Drag moves rearrange the in-memory items list, and the new
 * order is written back as orderNum on pause or before any menu or action-mode command. A
 * long-press starts a contextual action mode held by the host activity, and whether that mode
 * exists decides if a tap toggles selection or navigates.
 */
package com.torlaria.gymup.program.presentation.program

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
import com.torlaria.app_wear.utils.manageListHeight
import com.torlaria.app_wear.utils.pushWaveEffectOutside
import com.torlaria.app_wear.utils.setOnSafeClickListener
import com.torlaria.app_wear.utils.toHumanDateTime2
import com.torlaria.app_wear.utils.toast
import com.torlaria.app_wear.utils.toastLong
import com.torlaria.gymup.analytic.domain.AnalyticRepo
import com.torlaria.gymup.common.domain.CopyPastRepo
import com.torlaria.gymup.common.presentation.base.fragment.FloatingActionButtonController
import com.torlaria.gymup.common.presentation.base.fragment.MyFragment
import com.torlaria.gymup.common.presentation.base.fragment.UserChangeController
import com.torlaria.gymup.common.presentation.base.fragment.UserIntegrationLevel
import com.torlaria.gymup.common.presentation.base.touch_helper.SimpleItemTouchHelperCallback
import com.torlaria.gymup.common.presentation.widget.CommentView
import com.torlaria.gymup.common.utils.IntentUtils
import com.torlaria.gymup.common.utils.MyLib
import com.torlaria.gymup.common.utils.navigateSafe
import com.torlaria.gymup.databinding.FragmentProgramBinding
import com.torlaria.gymup.education.domain.TooltipRepo
import com.torlaria.gymup.program.domain.repository.ExportProgramResult
import com.torlaria.gymup.program.domain.repository.ProgramRepo
import com.torlaria.gymup.program.domain.entity.Program
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import com.torlaria.gymup.R

class ProgramFragment : MyFragment(), FloatingActionButtonController, UserChangeController,
    MenuProvider {

    /**
     * Set by the change subscription for events carrying this program's id. checkEntity consumes
     * it and reloads program before the view is built.
     */
    private var programChanged: Boolean = false
    /**
     * Assigned in onCreate only when the repository returns a program. Otherwise it stays
     * uninitialized and checkEntity makes the screen pop.
     */
    lateinit var program: Program
    /**
     * Holds the list order and selection. onItemMoved mutates it in place, the selection helpers
     * replace it with mapped copies, and requestDataAndUpdateAll reloads it from the repository.
     */
    private var items: MutableList<DayItem> = mutableListOf()
    private val args: ProgramFragmentArgs by navArgs()
    private val analyticRepo: AnalyticRepo by inject()
    private val tooltipRepo: TooltipRepo by inject()
    internal val programRepo: ProgramRepo by inject()
    private val copyPastRepo: CopyPastRepo by inject()
    /**
     * Raised by every drag move and cleared by savePositionsIfNecessary, so each reorder is
     * persisted once however many save points run afterwards.
     */
    private var itemsOrderChanged: Boolean = false
    private lateinit var binding: FragmentProgramBinding
    private lateinit var adapter: DaysAdapter
    private lateinit var itemTouchHelper: ItemTouchHelper
    override val userIntegrationLevel: UserIntegrationLevel =
        UserIntegrationLevel.ALLOW_CHANGE_AND_CLOSE_ON_CHANGE

    companion object {
        /**
         * In selection mode, a tapped day's id is delivered under this request key, stored as a
         * Long under EXTRA_RESULT_DAY_ID.
         */
        const val EXTRA_REQUEST_KEY_DAY_ID = "requestKeyDayId"
        const val EXTRA_RESULT_DAY_ID = "resultDayId"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When the program is missing, returning here skips the change subscription as well.
        program = programRepo.getProgram(args.programId) ?: return
        // Collection is tied to the fragment's lifecycle rather than the view's, so changes made
        // on a screen pushed on top are still noted and applied when this view is recreated.
        programRepo.listenProgramChange()
            .filter { it == program.id }
            .onEach { programChanged = true }
            .launchIn(lifecycleScope)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Runs before inflation so that the binding code, which dereferences program, never runs
        // for a missing or deleted program.
        if (!checkEntity()) {
            findNavController().popBackStack()
            return null
        }
        binding = FragmentProgramBinding.inflate(layoutInflater)
        initTableSection()
        updateDescriptionSection()
        requestDataAndUpdateAll()
        updateCommentSection()
        setListeners()
        // Binding to the view lifecycle at RESUMED keeps the menu present only while this view is
        // resumed and removes it when the view is destroyed.
        requireActivity().addMenuProvider(this, viewLifecycleOwner, Lifecycle.State.RESUMED)

        if (args.selectionMode) {
            setToolbarSubTitle(getString(R.string.action_chooseListItem))
        }
        return binding.root
    }

    private fun checkEntity(): Boolean {
        if (!this::program.isInitialized) return false
        if (programChanged) {
            programChanged = false
            // After the program is edited elsewhere, the flag is set and this fetches a fresh
            // copy, so name, color and description show the edits. A null result means the program
            // is gone and the screen pops.
            program = programRepo.getProgram(program.id) ?: return false
        }
        return true
    }

    private fun setListeners() {
        binding.llInfoArea.setOnSafeClickListener {
            val action = ProgramFragmentDirections
                .actionProgramFragmentToProgramInfoAeFragment(program.id, Long.MIN_VALUE)
            findNavController().navigateSafe(action)
        }
        binding.cvComment.setActionListener(object : CommentView.ActionListener {
            override fun onCommentClicked() {
                // The dialog callback writes the comment onto program, saves the whole program,
                // then redraws the comment view.
                getAct().showCommentDialog(binding.cvComment.text) { comment ->
                    program.comment = comment
                    programRepo.saveProgram(program)
                    updateCommentSection()
                }
            }

            override fun onChooseClicked() {
                val action = ProgramFragmentDirections
                    .actionProgramFragmentToCommentFragment(binding.cvComment.text, 1, Long.MIN_VALUE)
                findNavController().navigateSafe(action)

                // The listener is registered after navigating and reads resultComment, which may
                // be null and then clears the comment. Registering again for the same key replaces
                // the earlier listener.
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
        })
        binding.inHint.llHintRoot.setOnSafeClickListener {
            getAct().showHintDialog(getString(R.string.day_screenDescription_hint))
        }
    }

    override fun onPause() {
        super.onPause()
        // Persists any dragged order whenever the screen stops being in front.
        savePositionsIfNecessary()
    }

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        menuInflater.inflate(R.menu.fragment_program, menu)
    }

    override fun onPrepareMenu(menu: Menu) {
        val menuGoToParent = menu.findItem(R.id.menu_goToParent)
        // Go-to-parent is offered only when the program records srcProgramManualId.
        menuGoToParent.isVisible = program.srcProgramManualId != null

        val menuPaste = menu.findItem(R.id.menu_paste)
        // With 3 copied days the paste item is shown and its title is formatted with 3. With 0 it
        // is hidden.
        val daysAmount = copyPastRepo.getCopiedDaysAmount()
        if (daysAmount > 0) {
            menuPaste.isVisible = true
            menuPaste.title = getString(R.string.action_pasteDays2, daysAmount)
        } else {
            menuPaste.isVisible = false
        }
    }

    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        // Saving first means clone, paste, start-workout and analyze all read the order the user
        // dragged.
        savePositionsIfNecessary()
        when (menuItem.itemId) {
            R.id.menu_quickView -> {
                val action = ProgramFragmentDirections
                    .actionProgramFragmentToProgramQuickViewFragment(program.id, Long.MIN_VALUE)
                findNavController().navigateSafe(action)
            }

            R.id.menu_clone -> {
                // addingTime on this program is set to now before it is handed to
                // addProgramWithContent, and then the screen closes.
                program.addingTime = System.currentTimeMillis()
                programRepo.addProgramWithContent(program)
                findNavController().popBackStack()
            }

            R.id.menu_delete -> {
                getAct().showDeleteDialog(listOf(program.name)) {
                    programRepo.deleteProgram(program.id)
                    findNavController().popBackStack()
                }
            }

            R.id.menu_export -> exportToServer()

            R.id.menu_goToParent -> {
                val parentProgram =
                    program.srcProgramManualId?.let { programRepo.getThProgramByStaticId(it) }
                if (parentProgram == null) {
                    toast(R.string.error_notFound)
                    return true
                }

                val action = ProgramFragmentDirections
                    .actionProgramFragmentToThProgramInfoFragment(parentProgram.id, true)
                findNavController().navigateSafe(action)
            }

            R.id.menu_paste -> {
                // Pastes the buffered days into this program, then reloads the list so they
                // appear.
                copyPastRepo.pasteDaysToProgram(program)
                requestDataAndUpdateAll()
            }

            R.id.menu_startWorkout -> {
                // A workout starts from the program's first day. With no days it shows an error
                // toast instead of navigating.
                val firstDay = programRepo.getFirstDay(program.id)
                if (firstDay == null) {
                    toast(R.string.program_noDayFound_error)
                    return true
                }
                val action = ProgramFragmentDirections
                    .actionProgramFragmentToWorkoutInfoAeFragment(
                        Long.MIN_VALUE, Long.MIN_VALUE, firstDay.id, Long.MIN_VALUE
                    )
                findNavController().navigateSafe(action)
            }

            R.id.menu_stat -> {
                val action = ProgramFragmentDirections.actionProgramFragmentToTrainingStatFragment(
                    program.id, Long.MIN_VALUE, Long.MIN_VALUE, Long.MIN_VALUE
                )
                findNavController().navigateSafe(action)
            }

            R.id.menu_analyze -> {
                // The exercise ids used across the program go to the muscle analysis as a
                // LongArray.
                val thExIds = programRepo.getThExIdsForProgram(program.id).toLongArray()
                val action = ProgramFragmentDirections.actionProgramFragmentToMuscleAnalyzeFragment(
                    thExIds, true
                )
                findNavController().navigateSafe(action)
            }

            else -> return false
        }
        return true
    }

    private fun savePositionsIfNecessary() {
        // Example: items dragged from [A,B,C] to [C,A,B] get orderNum 1, 2 and 3 for C, A and B,
        // and each day is saved separately. fixDrag is reported only when a reorder is actually
        // saved.
        if (!itemsOrderChanged) return
        tooltipRepo.fixDrag()
        itemsOrderChanged = false
        for ((index, item) in items.withIndex()) {
            item.day.orderNum = index + 1
            programRepo.saveDay(item.day)
        }
    }

    private fun exportToServer() {
        analyticRepo.logEvent("programContent_export")

        // Runs in lifecycleScope, so the export is cancelled if the fragment is destroyed. Success
        // shares the deeplink and Error shows a long no-connection toast.
        lifecycleScope.launch {
            val result = programRepo.exportToServer(program)
            when (result) {
                is ExportProgramResult.Success -> handleExportedProgramDeeplink(result.deeplink)
                is ExportProgramResult.Error -> toastLong(R.string.program_noConnection_error)
            }
        }
    }

    private fun handleExportedProgramDeeplink(deeplink: String) {
        val msg = getString(R.string.program_share_msg, program.name, deeplink)
        val sendMsgIntent = IntentUtils.getSendMsgIntent(msg)
        // The chooser opens only when some activity can take the send intent. Otherwise nothing
        // happens.
        if (getAct().checkIntent(sendMsgIntent)) {
            startActivity(
                Intent.createChooser(
                    sendMsgIntent, getString(R.string.program_sendProgram_title)
                )
            )
        }
    }

    /**
     * With only programId, the day screen is opened for a new day in this program, as the FAB
     * does. With dayId, it opens that day for editing from the action mode.
     */
    private fun navigateDayAeScreen(dayId: Long = Long.MIN_VALUE, programId: Long = Long.MIN_VALUE) {
        val action = ProgramFragmentDirections
            .actionProgramFragmentToDayInfoAeFragment(dayId, programId)
        findNavController().navigateSafe(action)
    }

    private fun toggleSelection(dayId: Long) {
        // Building a new list, with a copy of the toggled item, hands submitList a different
        // instance so it can diff. The result stays mutable so drags can keep editing it.
        items = items.map {
            if (it.day.id == dayId) it.copy(selected = !it.selected) else it
        }.toMutableList()
        adapter.submitList(items)
    }

    private fun clearSelection() {
        items = items.map {
            if (it.selected) it.copy(selected = false) else it
        }.toMutableList()
        adapter.submitList(items)
    }

    override fun onFabClicked() = navigateDayAeScreen(programId = program.id)

    private fun navigateToDayScreen(dayId: Long) {
        val action = ProgramFragmentDirections.actionProgramFragmentToDayFragment(dayId)
        findNavController().navigateSafe(action)
    }

    private fun updateActionMode() {
        val selectedCount: Int = items.count { it.selected }
        // With nothing selected, the action mode is finished. Its onDestroyActionMode then clears
        // the shared handle and the selection.
        if (selectedCount == 0) {
            getAct().finishActionMode()
            return
        }

        getAct().actionMode?.let { actionMode ->
            actionMode.title = "$selectedCount"
            // Edit works on a single day, so it is shown only when exactly one is selected.
            actionMode.menu.findItem(R.id.menu_edit).isVisible = (selectedCount == 1)
        }
    }

    private fun updateDescriptionSection() {
        binding.tvName.text = MyLib.getDotVal(program.color, program.name)

        binding.tvDescription.visibility = View.GONE
        program.description?.let {
            binding.tvDescription.visibility = View.VISIBLE
            // Example: "Push\nPull" is shown as "Push Pull".
            val editedDescription = it.replace("\n", " ")
            binding.tvDescription.text = editedDescription
        }

        binding.tvComposeTime.visibility = View.GONE
        program.addingTime?.let {
            binding.tvComposeTime.visibility = View.VISIBLE
            // The compose time row is hidden unless addingTime is set, and it is formatted with
            // this fragment's context.
            binding.tvComposeTime.text = it.toHumanDateTime2(context)
        }
    }

    private fun initTableSection() {
        adapter = DaysAdapter()
        adapter.setChooseMode(args.selectionMode)
        adapter.setActionListener(object : DaysAdapter.ActionListener {
            override fun onItemClick(dayItem: DayItem) {
                // With no action mode, a tap either returns the day as the fragment result
                // (selection mode) or opens the day. During action mode it toggles that day's
                // selection instead.
                if (getAct().actionMode == null) {
                    if (args.selectionMode) {
                        setFragmentResult(
                            EXTRA_REQUEST_KEY_DAY_ID, bundleOf(
                                EXTRA_RESULT_DAY_ID to dayItem.day.id
                            )
                        )
                        findNavController().popBackStack()
                    } else navigateToDayScreen(dayItem.day.id)
                } else {
                    toggleSelection(dayItem.day.id)
                    updateActionMode()
                }
            }

            override fun onItemLongClick(dayItem: DayItem) {
                createActionModeIfNecessary()
                toggleSelection(dayItem.day.id)
                updateActionMode()
            }

            override fun onItemDrag(viewHolder: DayHolder) {
                // Reordering is blocked while days are being selected.
                if (getAct().actionMode != null) return
                itemTouchHelper.startDrag(viewHolder)
            }

            override fun onItemMoved(fromPosition: Int, toPosition: Int) {
                itemsOrderChanged = true
                // Moves the entry in place. Example: from 0 to 2 turns [A,B,C] into [B,C,A].
                // Nothing is saved until savePositionsIfNecessary runs.
                val item = items.removeAt(fromPosition)
                items.add(toPosition, item)
            }

            override fun onItemInfoButtonClick(dayItem: DayItem) {
                navigateToDayScreen(dayItem.day.id)
            }
        })

        binding.rvItems.layoutManager = LinearLayoutManager(context)
        binding.rvItems.adapter = adapter
        binding.rvItems.pushWaveEffectOutside()

        // The callback is built around the adapter, and the adapter reports moves back through
        // onItemMoved.
        val callback = SimpleItemTouchHelperCallback(adapter)
        itemTouchHelper = ItemTouchHelper(callback)
        itemTouchHelper.attachToRecyclerView(binding.rvItems)
    }

    private fun createActionModeIfNecessary() {
        if (getAct().actionMode != null) return

        // The mode is stored on the activity, so every actionMode check in this class reads this
        // handle.
        getAct().actionMode = getAct().startSupportActionMode(object : ActionMode.Callback {
            override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
                mode.menuInflater.inflate(R.menu.fragment_cab_program, menu)
                return true
            }

            // Returning false tells the framework the menu was not changed.
            override fun onPrepareActionMode(mode: ActionMode, menu: Menu) = false

            override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
                // Saves any pending reorder before acting, as the options menu does.
                savePositionsIfNecessary()
                when (item.itemId) {
                    R.id.menu_copy -> copySelectedDays()

                    R.id.menu_delete -> {
                        // The selection is captured before the dialog opens, so confirming deletes
                        // the days that were selected when the item was clicked.
                        val selectedItems = items.filter { it.selected }
                        getAct().showDeleteDialog(selectedItems.map { it.day.name }) {
                            selectedItems.forEach { programRepo.deleteDay(it.day.id) }
                            requestDataAndUpdateAll()
                        }
                    }

                    R.id.menu_edit -> {
                        val selectedItems = items.filter { it.selected }
                        // Returns false unless exactly one day is selected, which matches when
                        // Edit is visible.
                        if (selectedItems.size != 1) return false

                        navigateDayAeScreen(dayId = selectedItems.first().day.id)
                    }

                    else -> return false
                }

                return true // true if the menu item was handled
            }

            override fun onDestroyActionMode(mode: ActionMode) {
                // Clearing the shared handle first lets later taps navigate normally again.
                getAct().actionMode = null
                clearSelection()
            }
        })
    }

    private fun copySelectedDays() {
        val selectedItems = items.filter { it.selected }
        // Clearing the buffer first makes the copied set exactly this selection, and that count is
        // what the paste menu title shows.
        copyPastRepo.clearDaysBuffer()
        copyPastRepo.addDaysToCopied(selectedItems.map { it.day })
        clearSelection()
        // Finishing the action mode runs onDestroyActionMode, which clears the handle and the
        // selection again.
        getAct().finishActionMode()
        toast(R.string.msg_copied)
    }

    internal fun updateCommentSection() {
        binding.cvComment.text = program.comment
    }

    internal fun requestDataAndUpdateAll() {
        // Replaces items with fresh DayItem wrappers in repository order, which also drops any
        // pending unsaved drag order.
        items = programRepo.getDays(program.id).map { DayItem(it) }.toMutableList()

        // manageListHeight receives whether the list is empty and runs the submit block.
        binding.rvItems.manageListHeight(items.isEmpty()) { adapter.submitList(items) }

        // The fade animates the hint appearing or disappearing as the list becomes empty or
        // non-empty.
        TransitionManager.beginDelayedTransition(binding.root, Fade())
        binding.inHint.llHintRoot.visibility =
            if (items.isEmpty()) View.VISIBLE else View.GONE

        // Recounts the selection against the reloaded items and finishes the action mode when none
        // is selected, for example after the selected days are deleted.
        updateActionMode()
    }

    override fun getFabImageResource() = R.drawable.ic_add_white_24dp
}

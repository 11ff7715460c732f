/*
 * Shows one program's days in a list under its name, description and comment, and lets the user
 * open, pick, reorder and delete days and run program-wide actions from the options menu. onCreate
 * loads the program from the navigation argument and subscribes to change events for its id; those
 * events only set a flag, and checkEntity reloads the program the next time the view is built.
 * Dragging a row marks the order as changed, and savePositionsIfNecessary writes the new order
 * numbers on pause and before any menu or action-mode command. A long click starts a contextual
 * action mode with this fragment as its callback. In selection mode a plain tap returns the day id
 * to the caller as a fragment result instead of opening the day.
 */
package com.torlaria.gymup.program.ui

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
import androidx.fragment.app.setFragmentResult
import androidx.fragment.app.setFragmentResultListener
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import com.torlaria.app_wear.common.pushWaveEffectOutside
import com.torlaria.app_wear.common.toast
import com.torlaria.app_wear.common.toastLong
import com.torlaria.gymup.R
import com.torlaria.gymup.analytic.model.AnalyticManager
import com.torlaria.gymup.common.model.TooltipManager
import com.torlaria.gymup.common.ui.base.fragment.MyFragment
import com.torlaria.gymup.common.ui.base.touch_helper.SimpleItemTouchHelperCallback
import com.torlaria.gymup.common.utils.IntentUtils
import com.torlaria.gymup.common.utils.MyLib
import com.torlaria.gymup.common.utils.navigateSafe
import com.torlaria.gymup.databinding.FragmentProgramBinding
import com.torlaria.gymup.program.model.ExportToServerListener
import com.torlaria.gymup.program.model.Program
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class ProgramFragment : MyFragment(),
    DayHolder.ActionListener,
    ActionMode.Callback {

    /**
     * In selection mode the caller listens on EXTRA_REQUEST_KEY_DAY_ID and reads the chosen day id
     * from the bundle under EXTRA_RESULT_DAY_ID.
     */
    companion object {
        const val EXTRA_REQUEST_KEY_DAY_ID = "requestKeyDayId"
        const val EXTRA_RESULT_DAY_ID = "resultDayId"
    }

    private lateinit var binding: FragmentProgramBinding
    private val args: ProgramFragmentArgs by navArgs()
    private lateinit var adapter: DaysAdapter
    private lateinit var itemTouchHelper: ItemTouchHelper
    /**
     * Set when a drag starts and cleared by savePositionsIfNecessary once every day's orderNum has
     * been written.
     */
    private var itemsOrderChanged = false

    /**
     * Set from the change flow started in onCreate and consumed by checkEntity, which reloads the
     * program and clears the flag.
     */
    private var programChanged = false
    /**
     * Left uninitialized when onCreate finds no program for the argument id; checkEntity tests for
     * this with isInitialized.
     */
    lateinit var program : Program

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // If the repository has no such program, onCreate returns here, so no change listener is
        // started and onCreateView pops back.
        program = app.programRepo.getProgramById(args.programId) ?: return

        // listen to changes of this program
        app.programRepo.listenProgramChange()
            .filter { it == program._id }
            .onEach { programChanged = true }
            .launchIn(lifecycleScope)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Runs on every view creation, so coming back from an edit screen reloads a changed
        // program before any section is drawn.
        if (!checkEntity()) {
            findNavController().popBackStack()
            return null
        }
        binding = FragmentProgramBinding.inflate(layoutInflater)

        // initTableSection must come first because updateTableSection uses the adapter and the
        // RecyclerView it sets up.
        initTableSection()
        updateDescriptionSection()
        updateTableSection()
        updateCommentSection()
        setListeners()

        setHasOptionsMenu(true)
        return binding.root
    }

    override fun onPause() {
        super.onPause()
        // Leaving the screen also persists a drag-changed day order, even if no menu action
        // followed.
        savePositionsIfNecessary()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.fragment_program, menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        val itemGoToParent = menu.findItem(R.id.menu_goToParent)
        // A srcProgramManualId of -1 means the program has no source program, so the go-to-parent
        // item is hidden.
        itemGoToParent.isVisible = (program.srcProgramManualId != -1L)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Persisting the order first means clone, analysis, stats and workout start all see the
        // order the user left on screen.
        savePositionsIfNecessary()
        when (item.itemId) {
            R.id.menu_analyze -> {
                val thExercisesIds = program.thExercisesIds.toLongArray()
                val action = ProgramFragmentDirections.actionProgramFragmentToMuscleAnalyzeFragment(
                    thExercisesIds = thExercisesIds, isTh = true)
                findNavController().navigateSafe(action)
                return true
            }
            R.id.menu_clone -> {
                // The copy is created with the current time as its timestamp, and the screen then
                // closes.
                app.programRepo.addWithContentFromDB(program, System.currentTimeMillis())
                findNavController().popBackStack()
                return true
            }
            R.id.menu_delete -> {
                act.showDeleteDialog(confirmListener = {
                    app.programRepo.delete(program._id)
                    findNavController().popBackStack()
                })
                return true
            }
            R.id.menu_export -> {
                exportToServer()
                return true
            }
            R.id.menu_goToParent -> {
                // The parent is looked up by its static id and opened read-only; if it no longer
                // exists, only a toast is shown.
                val parentRecN = app.programRepo.getProgramByStaticId(program.srcProgramManualId)
                if (parentRecN == null)
                    act.toast(R.string.error_notFound)
                else {
                    val action = ProgramFragmentDirections.actionProgramFragmentToThProgramInfoFragment(
                        programId = parentRecN._id,
                        readonly = true
                    )
                    findNavController().navigateSafe(action)
                }
                return true
            }
            R.id.menu_quickView -> {
                val action = ProgramFragmentDirections.actionProgramFragmentToProgramQuickViewFragment(program._id)
                findNavController().navigateSafe(action)
                return true
            }
            R.id.menu_startWorkout -> {
                // The workout is started from the first day; the other ids are passed as -1 so
                // they are treated as not set.
                val firstDay = program.firstDay
                if (firstDay == null) {
                    act.toast(R.string.program_noDayFound_error)
                    return true
                }
                val action = ProgramFragmentDirections.actionProgramFragmentToWorkoutInfoAeFragment(
                    parentWorkoutId = -1,
                    workoutId = -1,
                    parentProgramDayId = firstDay._id,
                    parentProgramId = -1
                )
                findNavController().navigateSafe(action)
                return true
            }
            R.id.menu_stat -> {
                // Only the program id is given to the stats screen; the three -1 arguments leave
                // the other filters unset.
                val action = ProgramFragmentDirections.actionProgramFragmentToTrainingStatFragment(
                    program._id, -1, -1, -1)
                findNavController().navigateSafe(action)
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
        mode.menuInflater.inflate(R.menu.fragment_cab2, menu)
        return true
    }

    override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
        // Returning false means the menu is not rebuilt here; updateActionMode changes the edit
        // item's visibility directly.
        return false
    }

    override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
        savePositionsIfNecessary()

        when (item.itemId) {
            R.id.menu_edit -> {
                val itemPositions: List<Int> = adapter.selectedItems
                // Edit needs exactly one selected day. With two or more, false is returned and the
                // action mode stays open.
                if (itemPositions.size != 1) return false
                val dayId = adapter.getItem(itemPositions[0])._id
                navigateDayAeScreen(dayId = dayId)

                act.finishActionMode()
                return true
            }
            R.id.menu_delete -> {
                act.showDeleteDialog(confirmListener = {
                    val selIds: List<Int> = adapter.selectedItems
                    for (i in selIds.indices.reversed()) {
                        val recN =
                            adapter.getItem(selIds[i])
                        program.deleteDay(recN._id)
                    }
                    updateTableSection()
                })
                return true
            }
            else -> return false
        }
    }

    /**
     * The day edit screen gets -1 for whichever id is absent: an existing day passes dayId, and a
     * new day passes programId.
     */
    private fun navigateDayAeScreen(dayId: Long? = null, programId: Long? = null) {
        val action = ProgramFragmentDirections.actionProgramFragmentToDayInfoAeFragment(
            dayId = dayId ?: -1,
            programId = programId ?: -1
        )
        findNavController().navigateSafe(action)
    }

    override fun onDestroyActionMode(mode: ActionMode) {
        // Clearing act.actionMode makes OnItemClick treat taps as normal opens again, and any
        // remaining selection is dropped.
        act.actionMode = null
        if (adapter.selectedItemCount > 0) adapter.clearSelections()
    }

    override fun onFabClicked() {
        navigateDayAeScreen(programId = program._id)
    }

    /**
     * Outside action mode a tap opens the day, or in selection mode returns it to the caller;
     * inside action mode it toggles that row's selection.
     */
    override fun OnItemClick(position: Int) {
        if (act.actionMode == null) {
            val dayId = adapter.getItem(position)._id

            if (args.selectionMode) {
                setFragmentResult(
                    requestKey = EXTRA_REQUEST_KEY_DAY_ID,
                    result = bundleOf(EXTRA_RESULT_DAY_ID to dayId)
                )
                findNavController().popBackStack()
            } else {
                navigateToDayScreen(dayId = dayId)
            }
        } else {
            adapter.toggleSelection(position)
            updateActionMode()
        }
    }

    private fun navigateToDayScreen(dayId: Long) {
        val action = ProgramFragmentDirections.actionProgramFragmentToDayFragment(dayId)
        findNavController().navigateSafe(action)
    }

    private fun updateActionMode() {
        act.actionMode?.let {
            // The title shows the selection count, for example "2" with edit hidden; with exactly
            // one selected row the edit item is visible.
            it.title = adapter.selectedItemCount.toString()
            val edItem = it.menu.findItem(R.id.menu_edit)
            edItem.isVisible = (adapter.selectedItemCount == 1)
        }

        // if no selection, remove action mode
        if (adapter.selectedItemCount == 0) {
            act.finishActionMode()
        }
    }

    override fun OnItemLongClick(position: Int) {
        // Only the first long click starts the mode; later long clicks just toggle rows like a tap
        // does.
        if (act.actionMode == null) {
            act.actionMode = act.startSupportActionMode(this)
        }
        adapter.toggleSelection(position)
        updateActionMode()
    }

    override fun OnItemDrag(viewHolder: DayHolder) {
        // Drag is blocked during action mode. The flag is set when the drag starts, so the order
        // is rewritten even if the row is dropped back in place.
        if (act.actionMode == null) {
            itemTouchHelper.startDrag(viewHolder)
            itemsOrderChanged = true
        }
    }

    override fun OnItemInfoButtonClick(position: Int) {
        val dayId = adapter.getItem(position)._id
        navigateToDayScreen(dayId)
    }

    /* Saves position of table items if necessary
     */
    private fun savePositionsIfNecessary() {
        if (!itemsOrderChanged) return
        TooltipManager.fixDrag()

        // remember new order of table items
        itemsOrderChanged = false
        // Numbers start at 1 in the adapter's current order, so three rows become 1, 2 and 3, and
        // each day is saved on its own.
        var order = 1
        for(day in adapter.items) {
            day.orderNum = order++
            day.save()
        }
    }

    private fun exportToServer() {
        AnalyticManager.logEvent("programContent_export")
        // Both callbacks switch to the UI thread via runOnUiThread, because they show toasts, read
        // strings and start an activity.
        app.programRepo.exportToServer(program, object : ExportToServerListener {
            override fun onSuccess(code: String, deeplink: String) {
                act.runOnUiThread {
                    // The share text uses the program name and the deeplink; the returned code is
                    // not put into the message.
                    val msg = String.format(
                        getString(R.string.program_share_msg),
                        program.name,
                        deeplink)
                    val intentShare = IntentUtils.getSendMsgIntent(msg)

                    // The chooser is started only when act.checkIntent accepts the send intent;
                    // otherwise nothing happens.
                    if (act.checkIntent(intentShare)) startActivity(Intent.createChooser(
                        intentShare,
                        getString(R.string.program_sendProgram_title)))
                }
            }

            override fun onError() {
                act.runOnUiThread {
                    act.toastLong(R.string.program_noConnection_error)
                }
            }
        })
    }

    /* Checks whether fragment is ready for work. If it is not - tries to recover
     */
    private fun checkEntity(): Boolean {
        // False when onCreate never found the program, which makes onCreateView pop back.
        if (!this::program.isInitialized) return false

        if (programChanged) {
            programChanged = false
            // If the program was deleted after the change event, the reload gives null and the
            // screen is left.
            program = app.programRepo.getProgramById(program._id) ?: return false
        }
        return true
    }

    private fun setListeners() {
        // Tapping the info area opens the program edit screen with workoutId -1.
        binding.llInfoArea.setOnClickListener {
            val action = ProgramFragmentDirections.actionProgramFragmentToProgramInfoAeFragment(
                programId = program._id,
                workoutId = -1)
            findNavController().navigateSafe(action)
        }
        binding.incComment.tvComment.setOnClickListener {
            // The dialog starts with the comment now on screen; the confirmed text is saved to the
            // program and shown.
            act.showCommentDialog(binding.incComment.tvComment.text.toString()) {
                program.comment = it
                program.save()
                updateCommentSection()
            }
        }
        binding.incComment.tvChooseComment.setOnClickListener {
            val action = ProgramFragmentDirections.actionProgramFragmentToCommentFragment(
                binding.incComment.tvComment.text.toString(), 1)
            findNavController().navigateSafe(action)
            // The result listener is registered again on each click under "requestKeyComment", and
            // a new registration for the same key replaces the old one. The comment screen's
            // result is read from "resultComment" and saved.
            setFragmentResultListener(
                requestKey = "requestKeyComment"
            ) { _, bundle ->
                val comment = bundle.getString("resultComment")
                program.comment = comment
                program.save()
                updateCommentSection()
            }
        }
        binding.incHint.llHintRoot.setOnClickListener {
            act.showHintDialog(getString(R.string.day_screenDescription_hint))
        }
    }

    override fun getFabImageResource(): Int = R.drawable.ic_add_white_24dp

    private fun updateDescriptionSection() {
        // The title text comes from MyLib.getDotVal, using the program's color and name.
        binding.tvName.text = MyLib.getDotVal(program.color, program.name)
        // The description is hidden by default and shown only when it is non-null; an empty string
        // still makes it visible.
        binding.tvDescription.visibility = View.GONE
        program.description?.let {
            binding.tvDescription.visibility = View.VISIBLE
            binding.tvDescription.text = it
        }
    }

    private fun initTableSection() {
        adapter = DaysAdapter().apply {
            setChooseMode(args.selectionMode)
            setActionListener(this@ProgramFragment)
        }
        binding.rvItems.apply {
            layoutManager = LinearLayoutManager(act)
            adapter = this@ProgramFragment.adapter
            pushWaveEffectOutside()
        }

        // The callback wraps the adapter, so drag gestures move rows inside it; OnItemDrag starts
        // those drags by hand.
        val itemTouchHelperCallback = SimpleItemTouchHelperCallback(adapter)
        itemTouchHelper = ItemTouchHelper(itemTouchHelperCallback).apply {
            attachToRecyclerView(binding.rvItems)
        }
    }

    internal fun updateCommentSection() {
        // A null comment leaves whatever text the view already shows.
        program.comment?.let { binding.incComment.tvComment.text = it }
    }

    private fun updateTableSection() {
        updateListSmart()
        // The hint is shown only when the adapter reports no real items.
        binding.incHint.llHintRoot.visibility = if (adapter.realItemCount == 0) View.VISIBLE else View.GONE

        if (adapter.selectedItemCount > 0) {
            // Positions selected before the list changed are dropped; updateActionMode then sees
            // zero selected and finishes the mode.
            adapter.clearSelectionsWithoutNotifying()
            updateActionMode()
        }
    }

    private fun updateListSmart() {
        // The diff runs from the adapter's current list to program.days. The new list is set
        // without notifying, so the dispatched updates are the only refresh the RecyclerView gets.
        val newItems = program.days
        val oldItems = adapter.items
        val diffCallback = DayDiffUtilCallback(oldItems, newItems)
        val diffResult = DiffUtil.calculateDiff(diffCallback)

        adapter.setItemsNoNotify(newItems)
        MyLib.smartDispatchUpdatesTo(binding.rvItems, diffResult, adapter)
    }
}

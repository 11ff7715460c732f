/*
 * Shows one training day of a program: its name and description, a reorderable list of its root
 * exercises and supersets, and a comment, with menu actions to clone, delete, analyze, paste or
 * start a workout. The Day is loaded in onCreate from the navigation id and is reloaded in
 * onCreateView through checkEntity when the program-change stream reported this day's program; a
 * failed load pops the screen. List edits such as paste, delete and superset merge write through
 * the Day and Exercise models, then call updateTableSection, which diffs the adapter's items
 * against day.rootExercises. Dragging only marks itemsOrderChanged; new order numbers are written
 * by savePositionsIfNecessary on pause and before any menu or action-mode item runs. A long click
 * starts an action mode held on the activity, and while it is open, taps toggle selection instead
 * of navigating.
 */
package com.torlaria.gymup.program.ui

import a.fu445
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.view.ActionMode
import androidx.fragment.app.setFragmentResultListener
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import com.torlaria.app_wear.common.pushWaveEffectOutside
import com.torlaria.app_wear.common.toast
import com.torlaria.gymup.R
import com.torlaria.gymup.common.model.CopyPastManager
import com.torlaria.gymup.common.model.TooltipManager
import com.torlaria.gymup.common.ui.base.activity.My2Activity
import com.torlaria.gymup.common.ui.base.fragment.MyFragment
import com.torlaria.gymup.common.ui.base.touch_helper.ItemTouchHelperAdapter
import com.torlaria.gymup.common.ui.base.touch_helper.SimpleItemTouchHelperCallback
import com.torlaria.gymup.common.utils.MyLib
import com.torlaria.gymup.common.utils.launchWithDelay
import com.torlaria.gymup.common.utils.navigateSafe
import com.torlaria.gymup.data.legacy.ConfigManager
import com.torlaria.gymup.databinding.FragmentDayBinding
import com.torlaria.gymup.exercise.model.Exercise
import com.torlaria.gymup.program.model.Day
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * Fragment that displays a day (set of exercises for one training)
 */
class DayFragment : MyFragment(), ActionMode.Callback {
    /**
     * Supplies dayId, read in onCreate and again when checkEntity reloads the day.
     */
    private val args: DayFragmentArgs by navArgs()

    private lateinit var binding: FragmentDayBinding
    /**
     * Stays null when the Day constructor threw in onCreate, and checkEntity then returns false;
     * other code dereferences it with !!, relying on onCreateView having returned early in that
     * case.
     */
    private var day: Day? = null
    private lateinit var adapter: DExercisesAdapter
    private lateinit var itemTouchHelper: ItemTouchHelper
    /**
     * Set when a drag starts in OnItemDrag and cleared by savePositionsIfNecessary.
     */
    private var itemsOrderChanged = false // true - order was changed and not saved yet

    /**
     * Set by the program-change flow collected in lifecycleScope and consumed by checkEntity.
     */
    private var programChanged = false // true if program (any day) was changed outside this day

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            day = Day(args.dayId)
        } catch (e: Exception) {
            return // checkEntity() in onCreateView will exit from DayFragment
        }

        // Only emissions whose id equals this day's program_id set the flag; this line is reached
        // only after Day loaded, so day!! holds here.
        app.programRepo.listenProgramChange().filter { progId -> progId == day!!.program_id }.onEach {
            programChanged = true
        }.launchIn(lifecycleScope)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Returning before inflation leaves binding uninitialized and sets no listeners when the
        // day is missing or cannot be reloaded.
        if (!checkEntity()) {
            findNavController().popBackStack()
            return null
        }
        binding = FragmentDayBinding.inflate(layoutInflater)
        // Must run before updateAllSections, because updateTableSection uses the adapter and the
        // RecyclerView set up here.
        initTableSection()

        updateAllSections()
        setListeners()
        checkAllTooltips()
        setHasOptionsMenu(true)

        return binding.root
    }

    /** Checks if day exists and reloads it if its program was changed. */
    private fun checkEntity(): Boolean {
        if (day == null) return false

        if (programChanged) {
            // The flag is cleared before reloading, so a failed reload also consumes it; the
            // caller then pops back.
            programChanged = false
            try {
                day = Day(args.dayId)
            } catch (e: Exception) {
                return false
            }
        }
        return true
    }

    override fun onPause() {
        super.onPause()
        // save positions of exercises in day, if exercises order was changed
        savePositionsIfNecessary()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.fragment_program_day, menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        // Paste is shown only when the clipboard holds exercises; copySelectedExercises
        // invalidates the menu so this check runs again after copying.
        menu.findItem(R.id.menu_paste).isVisible = CopyPastManager.isAnyExerciseCopied()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Saving first means the clone, statistics, analysis and workout actions see the dragged
        // order.
        savePositionsIfNecessary()
        return when (item.itemId) {
            R.id.om_day_clone -> {
                day!!.owner.cloneDayWithContent(day!!)
                true
            }

            R.id.om_day_delete -> {
                getAct().showDeleteDialog {
                    // Runs only after the user confirms, then leaves the screen of the day that
                    // was just deleted.
                    day!!.owner.deleteDay(day!!._id)
                    findNavController().popBackStack()
                }
                true
            }

            R.id.om_day_stat -> {
                findNavController().navigateSafe(
                    DayFragmentDirections.actionDayFragmentToTrainingStatFragment(-1, day!!._id, -1, -1))
                true
            }

            R.id.om_day_analyze -> {
                findNavController().navigateSafe(
                    DayFragmentDirections.actionDayFragmentToMuscleAnalyzeFragment(
                        day!!.getThExercisesIds().toLongArray(), fu445.а() || ConfigManager.allowBackView
                    )
                )
                true
            }

            R.id.menu_paste -> {
                // Order numbers start at the current time in milliseconds and rise by one per
                // pasted root, so pasted items sort after those numbered 1..n by
                // savePositionsIfNecessary and keep their copied order, e.g. three copies get t,
                // t+1 and t+2.
                var orderNum = System.currentTimeMillis()
                CopyPastManager.copiedExercise.forEach { copiedExercise ->
                    copiedExercise.orderNum = orderNum++
                    day!!.addExercise(copiedExercise)

                    // Each child's parentId is taken from the parent's id after the parent went
                    // through addExercise; children keep their own orderNum.
                    if (copiedExercise.hasChild) {
                        copiedExercise.cachedChildExercises.forEach { copiedExerciseChild ->
                            copiedExerciseChild.parentId = copiedExercise.id
                            day!!.addExercise(copiedExerciseChild)
                        }
                    }
                }
                updateTableSection()
                true
            }

            R.id.menu_startWorkout -> {
                val dir = DayFragmentDirections.actionDayFragmentToWorkoutInfoAeFragment(
                    -1, -1, day!!._id, -1)
                findNavController().navigateSafe(dir)
                true
            }

            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }

    override fun getFabImageResource(): Int {
        return R.drawable.ic_add_white_24dp
    }

    override fun onFabClicked() {
        // Passes 1 with the day id, whereas OnItemClick passes 2 with an exercise id.
        findNavController().navigateSafe(
            DayFragmentDirections.actionDayFragmentToExerciseInfoAeFragment(1, day!!._id))
    }

    override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
        val inflater = mode.menuInflater
        inflater.inflate(R.menu.fragment_cab_day, menu)
        return true
    }

    override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
        // False reports that the menu was not changed; the combine item's visibility is set
        // directly in updateActionMode.
        return false
    }

    override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
        // Same pre-save as in onOptionsItemSelected, so combine, copy and delete work on the saved
        // order.
        savePositionsIfNecessary()

        when (item.itemId) {
            R.id.menu_combineToSuperset -> {
                combineToSuperset()
            }

            R.id.menu_copy -> {
                copySelectedExercises()
            }

            R.id.menu_delete -> {
                getAct().showDeleteDialog {
                    // Selected positions are walked from last to first, each exercise read from
                    // the adapter by position, and the list is refreshed once after all deletions.
                    for (i in adapter.selectedItems.indices.reversed()) {
                        val exercise: Exercise = adapter.getItem(adapter.selectedItems[i])
                        day!!.deleteExercise(exercise)
                    }
                    updateTableSection()
                }
            }

            else -> {
                // False leaves the item unhandled, and the action mode stays open.
                return false
            }
        }
        return true
    }

    override fun onDestroyActionMode(mode: ActionMode) {
        // Clearing the activity's reference makes item clicks navigate again; selections are
        // cleared only if any exist.
        getAct().actionMode = null
        if (adapter.selectedItemCount > 0) {
            adapter.clearSelections()
        }
    }

    /**
     * Updates all parts of screen
     */
    private fun updateAllSections() {
        updateDescriptionSection()
        updateTableSection()
        updateCommentSection()
    }

    /**
     * Sets listeners on create screen
     */
    private fun setListeners() {
        // click on description view initiates screen for editing name, description
        binding.llInfoArea.setOnClickListener {
            findNavController().navigateSafe(
                DayFragmentDirections.actionDayFragmentToDayInfoAeFragment(day!!._id, -1))
        }
        // edit comment
        binding.incComment.tvComment.setOnClickListener {
            getAct().showCommentDialog(binding.incComment.tvComment.text.toString()) { comment ->
                day!!.comment = comment
                day!!.save()
                updateCommentSection()
            }
        }
        // choose comment
        binding.incComment.tvChooseComment.setOnClickListener {
            findNavController().navigateSafe(
                DayFragmentDirections.actionDayFragmentToCommentFragment(
                    binding.incComment.tvComment.text.toString(), 2)
            )
            // Result comes back under "requestKeyComment" with the text in "resultComment", which
            // is stored on the day and saved before the comment view refreshes.
            setFragmentResultListener("requestKeyComment") { _, bundle ->
                day!!.comment = bundle.getString("resultComment")
                day!!.save()
                updateCommentSection()
            }
        }
        // click on hint
        binding.incHint.llHintRoot.setOnClickListener {
            getAct().showHintDialog(getString(R.string.dExercise_screenDescription_hint))
        }
    }

    /** Saves exercises in list if their order was changed. */
    private fun savePositionsIfNecessary() {
        // No work unless a drag started since the last save.
        if (!itemsOrderChanged) return
        TooltipManager.fixDrag()
        itemsOrderChanged = false

        // Renumbers the adapter's current root items from 1, e.g. after dragging C above A and B
        // the saved numbers are C=1, A=2, B=3; children are not touched.
        var orderNumTmp: Long = 1
        adapter.items.forEach { exercise ->
            exercise.orderNum = orderNumTmp++
            exercise.save()
        }
    }

    /** Copies selected exercises for pasting and deselects them. */
    private fun copySelectedExercises() {
        // Exercises are collected in the order of adapter.selectedItems.
        val selectedExercises = ArrayList<Exercise>().apply {
            adapter.selectedItems.forEach { pos ->
                add(adapter.getItem(pos))
            }
        }
        CopyPastManager.copyExercises(selectedExercises)

        adapter.clearSelections()
        getAct().finishActionMode()

        getAct().toast(R.string.msg_copied)
        // Re-runs onPrepareOptionsMenu so the Paste item appears.
        getAct().invalidateOptionsMenu()
    }

    private fun combineToSuperset() {
        // Moved exercises get time-based order numbers, one apart, in selection order, so they
        // follow the target superset's existing children.
        var orderNumTmp = System.currentTimeMillis()
        var parentExercise: Exercise? = null
        // find first superset among the selected exercises, or create a new one
        adapter.selectedItems.forEach { pos ->
            val exercise = adapter.getItem(pos)
            // The first selected superset becomes the target, e.g. selecting plain A, superset S
            // and superset T makes S the parent: A moves into S, T's children move into S and T is
            // deleted.
            if (parentExercise == null && exercise.hasChild) {
                parentExercise = exercise
            }
        }
        if (parentExercise == null) {
            // With no superset selected, a new Exercise(1) marked hasChild is added to the day,
            // and its id after addExercise is used as parentId below.
            parentExercise = Exercise(1)
            parentExercise!!.hasChild = true
            day!!.addExercise(parentExercise!!)
        }
        adapter.selectedItems.forEach { pos ->
            val exercise = adapter.getItem(pos)
            // return@forEach skips only this position, not the whole loop.
            if (exercise.id == parentExercise!!.id) return@forEach // skip parent superset Exercise

            if (exercise.hasChild) { // exercise is superset - move its children and delete it
                exercise.childExercises.forEach { childExercise ->
                    childExercise.parentId = parentExercise!!.id
                    childExercise.orderNum = orderNumTmp++
                    childExercise.save()
                }
                day!!.deleteExercise(exercise)
            } else { // exercise hasn't child
                exercise.parentId = parentExercise!!.id
                exercise.orderNum = orderNumTmp++
                exercise.save()
            }
        }

        getAct().invalidateOptionsMenu()
        updateTableSection()
    }

    private fun updateActionMode() {
        getAct().actionMode?.let {
            it.setTitle(adapter.selectedItemCount.toString())
            // Combining is offered only with at least two selected items.
            it.menu.findItem(R.id.menu_combineToSuperset).isVisible = (adapter.selectedItemCount > 1)
        }
        if (adapter.selectedItemCount == 0) {
            // Deselecting the last item closes the mode, and onDestroyActionMode then clears the
            // activity's reference.
            getAct().finishActionMode()
        }
    }

    private fun updateDescriptionSection() {
        day!!.let { d ->
            binding.tvName.text = MyLib.getDotVal(d.color, d.name)

            // Hidden by default and shown only for a non-null description, including an empty one.
            binding.tvDescription.visibility = View.GONE
            if (d.description != null) {
                binding.tvDescription.visibility = View.VISIBLE
                binding.tvDescription.text = d.description
            }
        }
    }

    private fun initTableSection() {
        adapter = DExercisesAdapter(getAct())
        adapter.setActionListener(object : DExerciseHolder.ActionListener {
            override fun OnItemClick(position: Int) {
                // Outside action mode a tap opens the superset or single-exercise editor depending
                // on hasChild; inside it, the tap toggles selection.
                if (getAct().actionMode == null) {
                    val exercise = adapter.getItem(position)
                    val dir = if (!exercise.hasChild) {
                        DayFragmentDirections.actionDayFragmentToExerciseInfoAeFragment(
                            2, exercise.id)
                    } else {
                        DayFragmentDirections.actionDayFragmentToSupersetInfoAeFragment(
                            2, exercise.id)
                    }
                    findNavController().navigateSafe(dir)
                } else {
                    adapter.toggleSelection(position)
                    updateActionMode()
                }
            }

            override fun OnItemLongClick(position: Int) {
                if (getAct().actionMode == null) {
                    // The first long click starts the mode with this fragment as callback; every
                    // long click toggles the pressed item.
                    getAct().actionMode = getAct().startSupportActionMode(this@DayFragment)
                }
                adapter.toggleSelection(position)
                updateActionMode()
            }

            override fun OnItemDrag(viewHolder: DExerciseHolder) {
                // Dragging works only outside action mode; the flag is set when a drag starts, so
                // positions are rewritten even if the item is dropped where it began.
                if (getAct().actionMode == null) {
                    itemTouchHelper.startDrag(viewHolder)
                    itemsOrderChanged = true
                }
            }

            override fun OnImageClick(position: Int, thExerciseId: Long) {
                if (getAct().actionMode == null) {
                    findNavController().navigateSafe(
                        DayFragmentDirections.actionDayFragmentToThExerciseFragment(
                            thExerciseId, false, addToRecentlyViewed = true))
                } else {
                    // In action mode, an image tap behaves like an item tap and toggles selection.
                    OnItemClick(position)
                }
            }
        })

        binding.rvItems.layoutManager = LinearLayoutManager(getAct())
        binding.rvItems.adapter = adapter
        pushWaveEffectOutside(binding.rvItems)

        // The callback forwards moves and swipes to the adapter through ItemTouchHelperAdapter;
        // the cast throws ClassCastException if the adapter does not implement it.
        val callback: ItemTouchHelper.Callback = SimpleItemTouchHelperCallback(adapter as ItemTouchHelperAdapter)
        itemTouchHelper = ItemTouchHelper(callback)
        itemTouchHelper.attachToRecyclerView(binding.rvItems)
    }

    /**
     * Updates the comment section of the screen.
     */
    fun updateCommentSection() {
        // A null comment leaves whatever text is already shown.
        if (day!!.comment != null) binding.incComment.tvComment.text = day!!.comment
    }

    /**
     * Updates the table section of the screen.
     */
    private fun updateTableSection() {
        updateListSmart()

        // The hint is shown only when the day has no real items.
        binding.incHint.llHintRoot.visibility = if (adapter.realItemCount == 0) View.VISIBLE else View.GONE

        // clear selected positions in adapter and update action mode title if active
        if (adapter.selectedItemCount > 0) {
            // Old positions no longer match the new list, so the selection is dropped without
            // notifications, since the diff already dispatched updates; updateActionMode then sees
            // zero selected and closes the mode.
            adapter.clearSelectionsWithoutNotifying()
            updateActionMode()
        }
    }

    /**
     * Smart update items in exercises list.
     */
    private fun updateListSmart() {
        val newItems = day!!.rootExercises
        // The diff is computed from the old adapter items before the adapter receives the new
        // list, so the result maps old positions to new ones.
        val diffUtilCallback: DiffUtil.Callback = DExerciseDiffUtilCallback(adapter.items, newItems)
        val diffResult = DiffUtil.calculateDiff(diffUtilCallback)
        adapter.setItemsNoNotify(newItems)
        MyLib.smartDispatchUpdatesTo(binding.rvItems,diffResult, adapter)
    }

    /**
     * Shows the drag tooltip on the first exercise if it is needed.
     */
    private fun checkAllTooltips() {
        if (!TooltipManager.isNeedDragTooltip()) return
        // The 300 ms delay gives the list time to lay out; nothing is shown with fewer than two
        // items or when the first row's holder or its drag view is missing.
        lifecycleScope.launchWithDelay(300) {
            if (adapter.itemCount <= 1) return@launchWithDelay
            val holder = binding.rvItems.findViewHolderForAdapterPosition(0)
                as DExerciseHolder? ?: return@launchWithDelay

            val dragView = holder.dragView ?: return@launchWithDelay

            with(TooltipManager) {
                showDragTooltip(getAct() as My2Activity, dragView)
            }
        }
    }
}

/*
 * Edits one superset, which is either a program-day exercise or a workout exercise loaded from the
 * navigation arguments, showing its child exercises in a reorderable, selectable list next to its
 * three rest intervals. onCreate loads the entity and subscribes to program or workout change
 * flows that mark it stale, and checkEntity reloads it from those flags before views are built or
 * refreshed. Rest edits and drag order stay in memory, tracked by isExerciseEdited and
 * isItemsOrderChanged, and are written in onPause. A long press opens an action mode to copy,
 * extract or delete children. For workout supersets the screen also finishes or unfinishes the
 * exercise and may route to a new-records screen.
 */
package com.torlaria.gymup.exercise.ui

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.view.ActionMode
import androidx.appcompat.widget.PopupMenu
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import androidx.fragment.app.setFragmentResultListener
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavDirections
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager

import com.torlaria.app_wear.common.pushWaveEffectOutside
import com.torlaria.app_wear.common.toast
import com.torlaria.app_wear.common.toastLong
import com.torlaria.gymup.R
import com.torlaria.gymup.common.model.CopyPastManager
import com.torlaria.gymup.common.model.ExerciseOwnerInterface
import com.torlaria.gymup.common.model.NoEntityException
import com.torlaria.gymup.common.model.PrefManager
import com.torlaria.gymup.common.model.TooltipManager
import com.torlaria.gymup.common.ui.base.PickDurationFragment
import com.torlaria.gymup.common.ui.base.activity.My2Activity
import com.torlaria.gymup.common.ui.base.fragment.MyFragment
import com.torlaria.gymup.common.ui.base.touch_helper.ItemTouchHelperAdapter
import com.torlaria.gymup.common.ui.base.touch_helper.SimpleItemTouchHelperCallback
import com.torlaria.gymup.common.utils.DateUtils
import com.torlaria.gymup.common.utils.MyLib
import com.torlaria.gymup.common.utils.navigateSafe
import com.torlaria.gymup.databinding.FragmentSupersetBinding
import com.torlaria.gymup.exercise.model.Exercise
import com.torlaria.gymup.program.ui.SupersetExerciseDiffUtilCallback
import com.torlaria.gymup.timer.ui.timing.TimerActivity
import com.torlaria.gymup.training.model.RecordNew
import com.torlaria.gymup.training.model.WExercise
import com.torlaria.gymup.training.model.Workout
import com.torlaria.gymup.training.model.WorkoutManager
import com.torlaria.gymup.training.ui.ActiveWorkoutManager
import com.google.android.material.dialog.MaterialAlertDialogBuilder

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * Screen - Add/Edit Superset
 */
class SupersetInfoAeFragment: MyFragment(), ExerciseHolder.ActionListener, ActionMode.Callback {
    /**
     * Created in onCreateView, so listeners and update methods may only run after the view exists.
     */
    lateinit var binding: FragmentSupersetBinding
    private val args: SupersetInfoAeFragmentArgs by navArgs()
    /**
     * Holds an Exercise owned by a day or a WExercise, and checkEntity swaps in a fresh object
     * after change events, so references to an older instance go stale.
     */
    private lateinit var exercise: Exercise
    /**
     * The day or workout owning exercise, always reassigned together with it from
     * exercise.abstractOwner.
     */
    private lateinit var abstractOwner: ExerciseOwnerInterface
    private lateinit var adapter: ExercisesAdapter
    private lateinit var itemTouchHelper: ItemTouchHelper
    /**
     * Starts at -1, is set to -2 by the FAB (a value distinct from any list position), and
     * otherwise holds the adapter position of the last tapped child.
     */
    private var lastClickedItemPos = -1
    /**
     * Set by fixDataEditing; onPause saves exercise only while this is true.
     */
    private var isExerciseEdited = false
    /**
     * Set when a drag starts; savePositionsIfNecessary renumbers the children and clears it.
     */
    private var isItemsOrderChanged = false
    /**
     * Set by the program change flow and consumed by checkEntity, which clears it and reloads the
     * day exercise.
     */
    private var programChanged = false
    /**
     * Set by the workout change flow and consumed by checkEntity the same way for the workout
     * exercise.
     */
    private var workoutChanged = false
    /**
     * Kept so that separating or deleting can cancel the workout subscription before removing the
     * exercise, letting no later change event reload or pop this fragment meanwhile.
     */
    private var workoutChangeJob: Job? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Any entity type other than the two constants, or a lookup failing with
        // NoEntityException, leaves exercise uninitialized; onCreateView then gets false from
        // checkEntity and pops back.
        try { // obtain entity
            when (args.entityType) {
                ENTITY_TYPE_DAY_EXERCISE -> {
                    exercise = Exercise(args.entityId, Exercise.OWNER_DAY)
                    abstractOwner = exercise.abstractOwner // day
                }
                ENTITY_TYPE_WORKOUT_EXERCISE -> {
                    exercise = WExercise(args.entityId)
                    abstractOwner = exercise.abstractOwner // workout
                }
                else -> throw NoEntityException()
            }
        } catch (e: NoEntityException) {
            // Returns without subscribing to any change flow; checkEntity detects the missing
            // exercise through isInitialized.
            return
        }

        when (exercise.owner) {
            Exercise.OWNER_DAY -> {
                // Program changes only set the flag, so the reload waits for the next checkEntity
                // call, which runs when the view is created again, such as on returning from a
                // child screen.
                app.programRepo
                    .listenProgramChange()
                    .filter { it == abstractOwner.program.id }
                    .onEach { programChanged = true }
                    .launchIn(lifecycleScope)
            }
            Exercise.OWNER_WORKOUT -> {
                // Workout changes from any part of the app set the flag, and while this screen is
                // visible they are applied at once; when it is hidden, onCreateView's checkEntity
                // applies them later.
                workoutChangeJob = WorkoutManager.listenWorkoutChange()
                    .filter { it == abstractOwner.id }
                    .onEach { // if workout from any part app
                        workoutChanged = true
                        if (isVisible) {
                            // If the reload fails the workout exercise no longer loads, so the
                            // screen leaves instead of showing stale data.
                            if (checkEntity()) {
                                act.invalidateOptionsMenu()
                                updateAllSections()
                            } else {
                                findNavController().popBackStack()
                            }
                        }
                    }
                    .launchIn(lifecycleScope)
            }
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Runs on every view creation, including returns from the back stack, so a pending change
        // reloads the entity before any section reads it.
        if (!checkEntity()) {
            findNavController().popBackStack()
            return null
        }

        binding = FragmentSupersetBinding.inflate(layoutInflater)

        // The shared rest layout gets superset-specific titles for its three rows.
        binding.incRest.tvRestAfterWarmingTitle.setText(R.string.superset_afterWarming_msg)
        binding.incRest.tvRestAfterWorkingTitle.setText(R.string.superset_afterWorking_msg)
        binding.incRest.tvRestAfterExerciseTitle.setText(R.string.superset_afterFinish_msg)

        // Restores rest values that were edited but not yet saved, overwriting the freshly loaded
        // ones; -1 is the same "not set" marker used throughout this class.
        if (savedInstanceState != null) {
            exercise.restAfterWarming = savedInstanceState.getInt("restAfterWarming", -1)
            exercise.restAfterWorking = savedInstanceState.getInt("restAfterWorking", -1)
            exercise.restAfterExercise = savedInstanceState.getInt("restAfterExercise", -1)
        }

        // initTableSection must run first because it creates adapter, which updateAllSections and
        // onPrepareOptionsMenu use.
        initTableSection()
        initRestSection()
        updateAllSections()

        setHasOptionsMenu(true)
        setListeners()
        setHasOptionsMenu(true)
        return binding.root
    }


    /**
     * Redraws the child list, the rest values and the finish-actions block from the current
     * exercise, and is called after every reload.
     */
    private fun updateAllSections() {
        updateTableSection()
        updateRestSection()
        updateMainActionsSection()
    }


    /**
     * @return true if everything is good, otherwise - false
     */
    private fun checkEntity(): Boolean {
        // onCreate may have returned early without loading an exercise.
        if (!this::exercise.isInitialized) return false

        // Reloads only when the flag for the owner type is set, clearing that flag first. Any
        // exception during the reload, not just NoEntityException, is treated as the entity being
        // gone.
        when (exercise.owner) {
            Exercise.OWNER_DAY -> if (programChanged) {
                programChanged = false
                try {
                    exercise = Exercise(args.entityId, Exercise.OWNER_DAY)
                    abstractOwner = exercise.abstractOwner
                } catch (e: Exception) {
                    return false
                }
            }
            Exercise.OWNER_WORKOUT -> if (workoutChanged) {
                workoutChanged = false
                try {
                    exercise = WExercise(args.entityId)
                    abstractOwner = exercise.abstractOwner
                } catch (e: Exception) {
                    return false
                }
            }
        }
        // Also returns true when no flag was set, in which case nothing is reloaded.
        return true
    }


    override fun onFabClicked() {
        lastClickedItemPos = -2

        // add-to-superset mode: 3 for a program superset, 6 for a workout superset
        val dest = SupersetInfoAeFragmentDirections.actionSupersetInfoAeFragmentToExerciseInfoAeFragment(
            if (exercise.owner == Exercise.OWNER_DAY) ExerciseInfoAeFragment.ENTITY_TYPE_DAY_SUPERSET else ExerciseInfoAeFragment.ENTITY_TYPE_WORKOUT_SUPERSET,
            exercise.id
        )
        // Passes this superset's id together with the superset entity type chosen above.
        findNavController().navigateSafe(dest)
    }


    override fun getFabImageResource(): Int {
        return R.drawable.ic_add_white_24dp
    }


    private fun setListeners() {
        binding.incRest.ivRestTooltip.setOnClickListener { v: View ->
            TooltipManager.showCommonTooltip(act as My2Activity, v,
                R.string.exercise_rest_tooltip, "exercise_rest")
        }
        // The picker opens on the stored value, or on the global default restTime1 while the value
        // is -1. Both callbacks only change memory and mark the exercise edited, and onPause saves
        // it.
        binding.incRest.llRestAfterWarming.setOnClickListener {
            val duration = exercise.restAfterWarming.let {
                if (it == -1) PrefManager.get().restTime1 else it
            }
            PickDurationFragment.newInstance(2, duration,
                    getString(R.string.exercise_warmupRest_title),
                    getString(R.string.action_clear),
                    object : PickDurationFragment.DurationListener {
                        override fun onDurationSet(duration: Int) {
                            exercise.restAfterWarming = duration
                            updateRestSection()
                            fixDataEditing()
                        }

                        // The clear button stores -1, so the row shows its hint instead of a time.
                        override fun onNegativeAction() {
                            exercise.restAfterWarming = -1
                            updateRestSection()
                            fixDataEditing()
                        }
                    }
                ).show(act.supportFragmentManager, "dlg1")
        }
        // Same flow as the warm-up row, using restTime2 as the default and restAfterWorking as the
        // field.
        binding.incRest.llRestAfterWorking.setOnClickListener {
            val duration = exercise.restAfterWorking.let {
                if (it == -1) PrefManager.get().restTime2 else it
            }
            PickDurationFragment.newInstance(2, duration,
                    getString(R.string.exercise_workingRest_title),
                    getString(R.string.action_clear),
                    object : PickDurationFragment.DurationListener {
                        override fun onDurationSet(duration: Int) {
                            exercise.restAfterWorking = duration
                            updateRestSection()
                            fixDataEditing()
                        }

                        override fun onNegativeAction() {
                            exercise.restAfterWorking = -1
                            updateRestSection()
                            fixDataEditing()
                        }
                    }
                ).show(act.supportFragmentManager, "dlg1")
        }
        // Same flow again, using restTime3 and restAfterExercise.
        binding.incRest.llRestAfterExercise.setOnClickListener {
            val duration = exercise.restAfterExercise.let {
                if (it == -1) PrefManager.get().restTime3 else it
            }
            PickDurationFragment.newInstance(2, duration,
                    getString(R.string.exercise_rest_title),
                    getString(R.string.action_clear),
                    object : PickDurationFragment.DurationListener {
                        override fun onDurationSet(duration: Int) {
                            exercise.restAfterExercise = duration
                            updateRestSection()
                            fixDataEditing()
                        }

                        override fun onNegativeAction() {
                            exercise.restAfterExercise = -1
                            updateRestSection()
                            fixDataEditing()
                        }
                    }
                ).show(act.supportFragmentManager, "dlg1")
        }

        binding.incRest.ibRestTimesMore.setOnClickListener {
            showPopupMenu()
        }
        // Acts only for workout exercises; for program supersets the cast yields null and nothing
        // happens.
        binding.btnFinish.setOnClickListener {
            (exercise as? WExercise)?.let { startFinishFlow(it) }
        }
    }


    private fun initRestSection() {
        // Values of -1 render as empty text, so these hints are what the user sees for unset rest,
        // and they differ between program and workout supersets.
        if (exercise.owner == Exercise.OWNER_DAY) { // program interval
            binding.incRest.tvRestAfterWarming.setHint(R.string.exercise_restAuto_hint)
            binding.incRest.tvRestAfterWorking.setHint(R.string.exercise_restAuto_hint)
            binding.incRest.tvRestAfterExercise.setHint(R.string.exercise_restAuto_hint)
        } else if (exercise.owner == Exercise.OWNER_WORKOUT) { // workout interval
            binding.incRest.tvRestAfterWarming.setHint(R.string.exercise_restNo_hint)
            binding.incRest.tvRestAfterWorking.setHint(R.string.exercise_restNo_hint)
            binding.incRest.tvRestAfterExercise.setHint(R.string.exercise_restNo_hint)
        }
    }


    /**
     * Stores only the three rest values, under the keys onCreateView reads back.
     */
    override fun onSaveInstanceState(savedInstanceState: Bundle) {
        savedInstanceState.putInt("restAfterWarming", exercise.restAfterWarming)
        savedInstanceState.putInt("restAfterWorking", exercise.restAfterWorking)
        savedInstanceState.putInt("restAfterExercise", exercise.restAfterExercise)
        super.onSaveInstanceState(savedInstanceState)
    }


    /**
     * Writes dragged order and field edits whenever the screen is left, including navigation to
     * child screens, and for workout owners it also triggers the asynchronous active-workout
     * refresh.
     */
    override fun onPause() {
        super.onPause()

        savePositionsIfNecessary()
        if (isExerciseEdited) {
            exercise.save()
            if (abstractOwner is Workout) ActiveWorkoutManager.updateAllAsync()
        }
    }


    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.fragment_superset, menu)
    }


    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        // Offers "separate" only while the adapter reports at least one real item.
        val isGroupVisible = adapter.realItemCount > 0
        menu.findItem(R.id.menu_separate_superset).isVisible = isGroupVisible

        // Workout states in process, overdue or other show "finish", the finished state shows
        // "unfinish", and any other state, or a program superset, shows neither.
        var isUnfinished = false
        var isFinished = false
        (exercise as? WExercise)?.let { wExercise ->
            when (wExercise.state) {
                in listOf(
                    WExercise.WExerciseState.WEXERCISE_IN_PROCESS,
                    WExercise.WExerciseState.WEXERCISE_IN_PROCESS_OVERDUE,
                    WExercise.WExerciseState.WEXERCISE_OTHER
                ) -> {
                    isUnfinished = true
                }
                WExercise.WExerciseState.WEXERCISE_FINISHED -> {
                    isFinished = true
                }
                else -> Unit
            }
        }
        menu.findItem(R.id.menu_finish).isVisible = isUnfinished
        menu.findItem(R.id.menu_unfinish).isVisible = isFinished
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.menu_finish -> {
                (exercise as? WExercise)?.let { startFinishFlow(it) }
                true
            }
            R.id.menu_unfinish -> {
                (exercise as? WExercise)?.let {
                    // Reverts the finish, refreshes active workout data, then rebuilds the menu
                    // and the actions block so "finish" reappears.
                    it.setUnfinished()
                    ActiveWorkoutManager.updateAllAsync()

                    act.invalidateOptionsMenu()
                    updateMainActionsSection()
                }
                true
            }
            R.id.menu_separate_superset -> {
                // Stops change events first, since the saves and the delete below act on the very
                // workout being observed.
                workoutChangeJob?.cancel()

                // Each child becomes top-level with parentId -1 and an order number counted up
                // from the current time; with time T, three children get T, T+1 and T+2, keeping
                // their list order.
                var orderNum: Long = System.currentTimeMillis()
                adapter.items.forEach { child ->
                    child.parentId = -1
                    child.orderNum = orderNum++
                    child.save()
                }
                // The superset itself is deleted only after every child has been detached and
                // saved.
                abstractOwner.deleteExercise(exercise)
                if (abstractOwner is Workout) ActiveWorkoutManager.updateAllAsync()
                findNavController().popBackStack()
                true
            }
            R.id.menu_delete -> {
                // The delete runs only once the user confirms the dialog.
                act.showDeleteDialog {
                    workoutChangeJob?.cancel()
                    abstractOwner.deleteExercise(exercise)
                    if (abstractOwner is Workout) ActiveWorkoutManager.updateAllAsync()
                    findNavController().popBackStack()
                }
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }


    private fun startFinishFlow(wExercise: WExercise) {
        // Asks for confirmation unless the preference "askAboutFinishWorkout" is false; it
        // defaults to true.
        return if (PrefManager.get().getBoolean("askAboutFinishWorkout", true)) {
            showFinishWExerciseDialog(wExercise)
        } else {
            finishWExercise(wExercise)
        }
    }


    private fun showFinishWExerciseDialog(wExercise: WExercise) {
        MaterialAlertDialogBuilder(act)
            .setMessage(R.string.wExercise_finish_msg)
            .setPositiveButton(R.string.action_finish) { _, _ ->
                finishWExercise(wExercise)
            }
            .setNegativeButton(R.string.action_cancel, null)
            .show()
    }


    private fun finishWExercise(wExercise: WExercise) {
        // New records are collected before the exercise is marked finished and the owner's
        // statistics are recalculated.
        val newRecords = getNewRecords(wExercise)
        wExercise.setFinished(System.currentTimeMillis())
        wExercise.owner.calcAndSaveStatistic()
        ActiveWorkoutManager.updateAllAsync()
        // Sends an empty bundle under EXTRA_REQUEST_KEY_FINISH_SUPERSET as a signal to any
        // listener registered for that key.
        setFragmentResult(EXTRA_REQUEST_KEY_FINISH_SUPERSET, bundleOf())
        if (newRecords.isEmpty()) { // no new records
            findNavController().popBackStack()
        } else { // there are the new records
            // Stores the records in WorkoutManager, where the next screen can reach them.
            WorkoutManager.setNewRecords(newRecords)
            val dest = SupersetInfoAeFragmentDirections.actionSupersetInfoAeFragmentToWExerciseNewRecordsFragment()
            findNavController().navigateSafe(dest)
        }
    }


    private fun getNewRecords(wExercise: WExercise): MutableList<RecordNew> {
        val newRecords = mutableListOf<RecordNew>()
        // Records are reported only for exercises whose global record search covered at least this
        // many workouts (default 5). With 5, a child whose checkedWorkoutsAmount is 4 adds
        // nothing.
        val minWorkoutsNumStat = PrefManager.get().getInt(
            "defaultWorkoutAmountForShowingRecordMsg", 5)

        // A group checks each child separately and never the group itself, while a single exercise
        // checks itself.
        if (wExercise.hasChild) { // if group exercise
            wExercise.childWExercises.forEach { child ->
                if (child.findGlobalRecords().checkedWorkoutsAmount >= minWorkoutsNumStat) {
                    newRecords.addAll( child.findNewRecords() )
                }
            }
        } else {
            if (wExercise.findGlobalRecords().checkedWorkoutsAmount >= minWorkoutsNumStat) {
                newRecords.addAll( wExercise.findNewRecords() )
            }
        }
        return newRecords
    }


    /**
     * If items was dragged, then saves their positions to the database
     */
    private fun savePositionsIfNecessary() {
        // A no-op unless a drag happened since the last save.
        if (!isItemsOrderChanged) return
        TooltipManager.fixDrag()
        isItemsOrderChanged = false
        // Renumbers from 1 in the adapter's current order, so after a drag three children get 1, 2
        // and 3, replacing their previous order numbers, and each is saved at once.
        var orderNum: Long = 1
        adapter.items.forEach { exercise ->
            exercise.orderNum = orderNum++
            exercise.save()
        }
    }


    /**
     * Inflates the contextual menu whose copy, extract and delete items are handled in
     * onActionItemClicked.
     */
    override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
        mode.menuInflater.inflate(R.menu.fragment_cab_superset, menu)
        return true
    }


    override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
        // Returning false reports that the menu was not changed.
        return false
    }


    override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
        // Writes any dragged order before children are copied, extracted or deleted.
        savePositionsIfNecessary()
        when (item.itemId) {
            R.id.menu_copy -> {
                copySelectedExercises()
                return true
            }
            R.id.menu_extract -> {
                extractFromSuperset()
                return true
            }
            R.id.menu_delete -> {
                act.showDeleteDialog {
                    val selectedItems = adapter.selectedItems
                    // Deletes the selected children from the highest selected index down to the
                    // lowest. The selection is then dropped without notifying, and the list is
                    // refreshed by the rediff in updateTableSection.
                    for (i in selectedItems.size - 1 downTo 0) {
                        abstractOwner.deleteExercise(adapter.getItem(selectedItems[i]))
                    }
                    if (abstractOwner is Workout) ActiveWorkoutManager.updateAllAsync()
                    adapter.clearSelectionsWithoutNotifying()
                    act.finishActionMode()
                    fixDataEditing()
                    updateTableSection()
                }
                return true
            }
        }
        // Ids not handled above leave the action mode untouched.
        return false
    }


    /**
     * Clearing the activity's reference makes taps and long presses act in normal mode again, and
     * any remaining selection is cleared with notification so its highlights disappear.
     */
    override fun onDestroyActionMode(mode: ActionMode) {
        act.actionMode = null
        if (adapter.selectedItemCount > 0) adapter.clearSelections()
    }


    /**
     * Copy exercises in buffer.
     */
    private fun copySelectedExercises() {
        // The list holds the adapter's own child objects. parentId is set to -1 while
        // CopyPastManager takes them, then set back to this superset's id so the objects shown
        // here still point to their parent.
        val exercisesCopy = mutableListOf<Exercise>()
        adapter.selectedItems.forEach { pos ->
            val childExerciseCopy = adapter.getItem(pos).apply { parentId = -1L }
            exercisesCopy.add(childExerciseCopy)
        }
        CopyPastManager.copyExercises(exercisesCopy)
        exercisesCopy.forEach { it.parentId = exercise.id }
        adapter.clearSelections()
        act.finishActionMode()
        toast(R.string.msg_copied)
        act.invalidateOptionsMenu()
    }


    /**
     * Extracts selected exercises from this Superset
     */
    private fun extractFromSuperset() {
        // Like separating, but only for the selected children, which are saved at once. The
        // selection is walked in reverse, so the last entry of selectedItems gets the smallest
        // time-based order number.
        var orderNum: Long = System.currentTimeMillis()
        adapter.selectedItems.reversed().forEach { selectedPos ->
            adapter.getItem(selectedPos).also { child ->
                child.parentId = -1
                child.orderNum = orderNum++
                child.save()
            }
        }
        adapter.clearSelections()
        act.finishActionMode()
        act.invalidateOptionsMenu()
        // Rereads childExercises, so the extracted children drop out of the list.
        updateTableSection()
    }


    /**
     * Marks the exercise dirty so that onPause saves it.
     */
    fun fixDataEditing() {
        isExerciseEdited = true
    }


    private fun showPopupMenu() {
        PopupMenu(act, binding.incRest.ibRestTimesMore, Gravity.RIGHT).let { pm ->
            pm.inflate(R.menu.pm_rest_superset)

            // The label of the clear item depends on whether this is a program or a workout
            // superset.
            val txtClearAction = getString(
                if (exercise.owner == Exercise.OWNER_DAY) R.string.exercise_clearV1_action
                else R.string.exercise_clearV2_action
            )
            pm.menu.findItem(R.id.menu_clear).title = txtClearAction

            pm.setOnMenuItemClickListener { menuItem: MenuItem ->
                when (menuItem.itemId) {
                    R.id.menu_setGlobal -> {
                        // Copies the three global default rest times into this superset.
                        exercise.restAfterWarming = PrefManager.get().restTime1
                        exercise.restAfterWorking = PrefManager.get().restTime2
                        exercise.restAfterExercise = PrefManager.get().restTime3

                        updateRestSection()
                        fixDataEditing()
                        return@setOnMenuItemClickListener true
                    }
                    R.id.menu_clear -> {
                        // Sets all three rest values to -1; for workout supersets a long toast
                        // follows.
                        exercise.restAfterWarming = -1
                        exercise.restAfterWorking = -1
                        exercise.restAfterExercise = -1

                        updateRestSection()
                        fixDataEditing()
                        if (exercise.owner == Exercise.OWNER_WORKOUT) {
                            toastLong(R.string.exercise_disableRestCalculating_hint)
                        }
                        return@setOnMenuItemClickListener true
                    }
                }
                return@setOnMenuItemClickListener false
            }
            pm.show()
        }
    }


    private fun updateRestSection() {
        // A value of -1 gives empty text so the hint from initRestSection shows; any other value
        // is formatted by DateUtils.getSmartFormattedTime.
        binding.incRest.tvRestAfterWarming.text = exercise.restAfterWarming.let {
            if (it == -1) "" else DateUtils.getSmartFormattedTime(exercise.restAfterWarming)
        }
        binding.incRest.tvRestAfterWorking.text = exercise.restAfterWorking.let {
            if (it == -1) "" else DateUtils.getSmartFormattedTime(exercise.restAfterWorking)
        }
        binding.incRest.tvRestAfterExercise.text = exercise.restAfterExercise.let {
            if (it == -1) "" else DateUtils.getSmartFormattedTime(exercise.restAfterExercise)
        }
    }


    /**
     * Shows the finish-actions block only for a workout exercise in one of the three unfinished
     * states, the same states that enable the "finish" menu item; program supersets always hide
     * it.
     */
    private fun updateMainActionsSection() {
        (exercise as? WExercise)?.let { wExercise ->
            binding.llActionsSection.visibility = if (wExercise.state in listOf(
                    WExercise.WExerciseState.WEXERCISE_IN_PROCESS,
                    WExercise.WExerciseState.WEXERCISE_IN_PROCESS_OVERDUE,
                    WExercise.WExerciseState.WEXERCISE_OTHER)) View.VISIBLE else View.GONE
        } ?: run {
            binding.llActionsSection.visibility = View.GONE
        }
    }


    /**
     * Rediffs the list and shows the empty hint when there are no real items. Any selection is
     * dropped because its positions may be stale, and updateActionMode then ends the action mode
     * because the count is now 0.
     */
    private fun updateTableSection() {
        updateListSmart()
        binding.incHint.root.visibility = if (adapter.realItemCount == 0) View.VISIBLE else View.GONE

        if (adapter.selectedItemCount > 0) {
            adapter.clearSelectionsWithoutNotifying()
            updateActionMode()
        }
    }


    private fun updateListSmart() {
        // Reads the children fresh on every call, diffs them against the adapter's current items,
        // swaps in the new list silently and then dispatches the computed changes to the adapter.
        val actualItems = exercise.childExercises
        val oldItems = adapter.items
        val result = DiffUtil.calculateDiff(SupersetExerciseDiffUtilCallback(oldItems, actualItems))
        adapter.setItemsNoNotify(actualItems)
        MyLib.smartDispatchUpdatesTo(binding.rvItems, result, adapter)
    }


    /**
     * In normal mode a tap opens the child: a program superset goes to the exercise editor, and a
     * workout superset goes to the workout-exercise screen. In action mode a tap only toggles
     * selection.
     */
    override fun onItemClick(position: Int) {
        lastClickedItemPos = position
        if (act.actionMode == null) { // normal mode
            val intervalId = (adapter.getItem(lastClickedItemPos) as Exercise).id

            val dest: NavDirections = if (exercise.owner == Exercise.OWNER_DAY) {
                // edit mode
                SupersetInfoAeFragmentDirections
                    .actionSupersetInfoAeFragmentToExerciseInfoAeFragment(ExerciseInfoAeFragment.ENTITY_TYPE_DAY_EXERCISE, intervalId)
            } else {
                // Registered before navigating, so a "finishCircuit" result from the child screen
                // shows a toast and may open the timer; registering again for the same key
                // replaces the earlier listener.
                setFragmentResultListener("finishCircuit", { _, _ ->
                    toast(R.string.superset_loopFinished_msg, true)
                    autoOpenTimerIfNecessary()
                })
                SupersetInfoAeFragmentDirections
                    .actionSupersetInfoAeFragmentToWExerciseFragment(intervalId)
            }
            findNavController().navigateSafe(dest)
        } else { // actionMode
            adapter.toggleSelection(lastClickedItemPos)
            updateActionMode()
        }
    }


    override fun onItemLongClick(position: Int) {
        // Starts the action mode with this fragment as its callback if none is active, then
        // toggles the pressed child.
        if (act.actionMode == null) act.actionMode = act.startSupportActionMode(this)
        adapter.toggleSelection(position)
        updateActionMode()
    }


    override fun onItemDrag(viewHolder: ExerciseHolder) {
        // Dragging is disabled during the action mode. Starting a drag marks the order as changed
        // even if the item is dropped where it was.
        if (act.actionMode != null) return

        itemTouchHelper.startDrag(viewHolder)
        isItemsOrderChanged = true
        fixDataEditing()
    }


    private fun autoOpenTimerIfNecessary() {
        // Does nothing unless "isAutoForwardToTimer" is true (default false). A
        // "autoForwardToTimerDelay" of 0 (default 2) opens the timer at once; any other value goes
        // through the activity's auto-action snackbar together with that delay.
        if (!PrefManager.get().getBoolean("isAutoForwardToTimer", false)) return

        val openTimerAction: () -> Unit = {
            act.startActivity(TimerActivity.getStartIntent(act, TimerActivity.ReturnType.ACTIVE_EXERCISE))
        }

        when (val delay = PrefManager.get().getInt("autoForwardToTimerDelay", 2)) {
            0 -> openTimerAction.invoke()
            else -> act.showAutoActionSnackbar(
                getString(R.string.timer_autoOpening_msg),
                delay,
                openTimerAction
            )
        }

    }


    private fun updateActionMode() {
        // The title shows the selected count, and a count of 0 ends the action mode.
        val selectedItemsCountText = adapter.selectedItemCount.toString()
        act.actionMode?.title = selectedItemsCountText

        if (adapter.selectedItemCount == 0) {
            act.finishActionMode()
        }
    }


    private fun initTableSection() {
        // The adapter reports clicks, long clicks and drags back to this fragment, and the touch
        // helper's callback moves items through the adapter's ItemTouchHelperAdapter side.
        adapter = ExercisesAdapter().also {
            it.setActionListener(this)
        }
        binding.rvItems.layoutManager = LinearLayoutManager(act)
        binding.rvItems.adapter = adapter
        binding.rvItems.pushWaveEffectOutside()

        val callback: ItemTouchHelper.Callback = SimpleItemTouchHelperCallback(adapter as ItemTouchHelperAdapter)
        itemTouchHelper = ItemTouchHelper(callback)
        itemTouchHelper.attachToRecyclerView(binding.rvItems)
        // Tapping the empty-list hint opens a dialog describing this screen.
        binding.incHint.root.setOnClickListener {
            act.showHintDialog(getString(R.string.superset_screenDescription_hint))
        }
    }


    /**
     * The entity type constants are compared with args.entityType in onCreate; any other value
     * leaves the screen without an exercise. EXTRA_REQUEST_KEY_FINISH_SUPERSET is the result key
     * sent when the superset is finished.
     */
    companion object {
        const val EXTRA_REQUEST_KEY_FINISH_SUPERSET = "finishSuperset"
        const val ENTITY_TYPE_DAY_EXERCISE = 2
        const val ENTITY_TYPE_WORKOUT_EXERCISE = 5
    }
}

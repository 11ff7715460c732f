/*
 * Shows one workout, loaded by the id in the navigation args, as a list of its root exercises with
 * description, statistic, comment and action sections around it. From this screen the user can
 * reorder, select, combine, copy, paste and delete exercises, open them, and finish or start the
 * workout. onCreate loads the Workout and subscribes to WorkoutManager change events for that id.
 * Those events only set workoutChanged, and checkEntity reloads the entity before the UI is
 * redrawn or the screen is popped. onCreateView creates the adapter first, then fills every
 * section from the shared workout field, then attaches listeners, because the updates read both
 * binding and adapter. A drag only sets itemsOrderChanged, and savePositionsIfNecessary writes the
 * new order numbers later. Child screens report back through fragment result listeners that are
 * registered right before navigating to them.
 */
package com.torlaria.gymup.training.ui

import a.fu445

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.EditText

import androidx.appcompat.view.ActionMode
import androidx.appcompat.widget.PopupMenu
import androidx.fragment.app.setFragmentResultListener
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavDirections
import androidx.navigation.NavOptions
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager

import com.torlaria.app_wear.common.pushWaveEffectOutside
import com.torlaria.app_wear.common.toWLN
import com.torlaria.app_wear.common.toast
import com.torlaria.gymup.R
import com.torlaria.gymup.analytic.model.AnalyticManager
import com.torlaria.gymup.common.model.CopyPastManager
import com.torlaria.gymup.common.model.LocaleManager
import com.torlaria.gymup.common.model.NoEntityException
import com.torlaria.gymup.common.model.PrefManager
import com.torlaria.gymup.common.model.TooltipManager
import com.torlaria.gymup.common.model.gdrive_gfit.GoogleApiManager
import com.torlaria.gymup.common.ui.base.fragment.MyFragment
import com.torlaria.gymup.common.ui.base.touch_helper.SimpleItemTouchHelperCallback
import com.torlaria.gymup.common.ui.base.view.MySwitcher
import com.torlaria.gymup.common.utils.DateUtils
import com.torlaria.gymup.common.utils.IntentUtils
import com.torlaria.gymup.common.utils.MyLib
import com.torlaria.gymup.common.utils.launchWithDelay
import com.torlaria.gymup.common.utils.navigateSafe
import com.torlaria.gymup.data.legacy.ConfigManager
import com.torlaria.gymup.databinding.FragmentWorkoutBinding
import com.torlaria.gymup.exercise.model.Exercise
import com.torlaria.gymup.training.model.WExercise
import com.torlaria.gymup.training.model.Workout
import com.torlaria.gymup.training.model.WorkoutManager
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputLayout

import java.util.Locale
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

import timber.log.Timber

/**
 * Relies on MyFragment for the act property and for the FAB hooks overridden below
 * (fabImageResource and onFabClicked).
 */
class WorkoutFragment : MyFragment() {

    /**
     * Supplies workoutId and actionOnStart. navArgs reads them lazily from the fragment's
     * arguments.
     */
    private val args by navArgs<WorkoutFragmentArgs>()
    private lateinit var binding: FragmentWorkoutBinding
    /**
     * Replaced with a fresh Workout whenever it is reloaded, never edited in place. It stays
     * uninitialized if the id did not resolve in onCreate, and checkEntity tests for that.
     */
    lateinit var workout: Workout
    private lateinit var adapter: WExercisesAdapter
    private lateinit var itemTouchHelper: ItemTouchHelper

    /**
     * All three preference values are read once, on first access, and then cached by lazy. A
     * setting changed while this fragment instance lives is not seen. An autoForwardDelay of 0
     * means the next exercise opens without a snackbar.
     */
    private val isHideImages: Boolean by lazy { PrefManager.get().getBoolean("isHideImages", false) }
    private val autoForward: Boolean by lazy { PrefManager.get().getBoolean("autoForward", false) }
    private val autoForwardDelayInSec: Int by lazy { PrefManager.get().getInt("autoForwardDelay", 0) }
    /**
     * Set by the change listener and consumed by checkEntity, which clears it and reloads the
     * workout.
     */
    private var workoutChanged = false
    /**
     * Held so that deletion from the menu can cancel the subscription first. Otherwise the
     * listener could react to a deletion this fragment performs itself and pop the back stack a
     * second time.
     */
    private var workoutChangeJob: Job? = null
    /**
     * Set when a drag starts. It tells savePositionsIfNecessary that the adapter order has to be
     * written back.
     */
    private var itemsOrderChanged = false
    /**
     * Starts from the isCheckIfForgetFinish preference in onCreate. Either button of the
     * forget-finish dialog clears it, so later view recreations of this instance skip the check.
     */
    private var checkIfForgetFinish = false
    /**
     * Adapter position of the last opened item. The superset dialogs read the item again from this
     * position when their buttons are pressed.
     */
    private var lastClickedItemPos = -1 // last clicked item position

    /**
     * Values that args.actionOnStart may carry. onCreateView handles them once; any other value
     * does nothing.
     */
    companion object {
        const val ACTION_START = 2
        const val ACTION_FINISH = 1
        const val ACTION_OPEN_FIRST_EXERCISE = 3
    }

    override val fabImageResource = R.drawable.ic_add_white_24dp

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // If the id no longer resolves, onCreate returns with workout uninitialized and no change
        // listener. onCreateView then sees checkEntity fail and pops the screen.
        workout = try {
            Workout(args.workoutId)
        } catch (e: NoEntityException) {
            return
        }

        checkIfForgetFinish = PrefManager.get().getBoolean("isCheckIfForgetFinish", true)

        // Only events carrying this workout's id pass the filter. The collection is tied to
        // lifecycleScope, so it ends with the fragment.
        workoutChangeJob = WorkoutManager.listenWorkoutChange()
            .filter { it == workout._id }
            .onEach {
                workoutChanged = true

                // While the fragment is not visible only the flag is set. The reload waits for the
                // next checkEntity call, for example in onCreateView when the user returns here.
                if (isVisible) {
                    // if entity was changed from other screen we need to redraw UI
                    if (!checkEntity()) // workout was deleted => back
                        findNavController().popBackStack()
                    else if (act.actionMode == null)
                        updateAllOnEntityChangedWithDelay()
                }
            }
            .launchIn(lifecycleScope)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Pops when the workout was never loaded or when a reload after a change finds it gone.
        // Returning null means no view is created.
        if (!checkEntity()) { // if entity was changed from other screen
            findNavController().popBackStack()
            return null
        }

        // Inflated without a parent; the fragment machinery attaches the returned root.
        binding = FragmentWorkoutBinding.inflate(layoutInflater)

        // The adapter has to exist before updateAllSections, because updateTableSection diffs
        // against adapter.items.
        initTableSection()
        updateAllSections()
        setListeners()

        // Called after the table is filled, because it counts states in adapter.items.
        if (checkIfForgetFinish)
            checkIfForgetFinish()

        setHasOptionsMenu(true)
        // checkActionOnStart lives on the fragment instance and is not saved in the bundle. A view
        // recreated from the back stack (null state, same instance) therefore does not repeat the
        // action, and a recreation with saved state is skipped by the first test.
        if (savedInstanceState == null && checkActionOnStart) { // run once
            checkActionOnStart = false
            when (args.actionOnStart) {
                // performClick runs the buttons' own listeners, so analytics logging and the
                // dialogs behave exactly as for a tap.
                ACTION_FINISH -> binding.btnFinish.performClick()
                ACTION_START -> binding.btnStartPlanned.performClick()
                ACTION_OPEN_FIRST_EXERCISE -> checkOpenFirstExercise()
            }
        }
        // Runs after the adapter has items, since the drag tooltip is anchored to the first row.
        checkAllTooltips()
        return binding.root
    }

    private var checkActionOnStart = true

    /**
     * Rebuilds every section from the current workout. Table and statistics are also refreshed on
     * their own after edits.
     */
    private fun updateAllSections() {
        updateDescriptionSection()
        updateTableSection()
        updateStatisticSection()
        updateCommentSection()
        updateActionsSection()
    }

    /**
     * Checks for exists of this entity, if entity was changed from other screen it will be reloaded.
     * @return true if entity exists, false otherwise
     */
    private fun checkEntity(): Boolean {
        if (!this::workout.isInitialized)
            return false

        // The flag is cleared before the reload. If the reload throws NoEntityException the method
        // reports false, and the caller pops the screen.
        if (workoutChanged) {
            workoutChanged = false

            try {
                workout = Workout(workout._id) // workout was changed (and must be exist!)
            } catch (e: NoEntityException) {
                return false
            }
        }
        return true
    }

    override fun onPause() {
        super.onPause()

        // Persists any drag reorder when the screen is left or covered.
        savePositionsIfNecessary()
    }

    /** Sets click listeners of the main widgets. */
    private fun setListeners() {
        binding.ibStatisticsMore.setOnClickListener { showStatPopupMenu(it) }

        binding.llInfoArea.setOnClickListener {
            // Opens the info editor for this workout. The workout id goes in the first argument
            // and the other arguments are left at -1.
            val action =
                WorkoutFragmentDirections.actionWorkoutFragmentToWorkoutInfoAeFragment(
                    workout._id, -1, -1, -1
                )
            findNavController().navigateSafe(action)
        }
        binding.incHint.llHintRoot.setOnClickListener {
            act.showHintDialog(getString(R.string.workout_screenDescription2_hint))
        }

        binding.incComment.tvComment.setOnClickListener {
            // The dialog callback receives the edited text and saves it through applyNewComment.
            act.showCommentDialog(binding.incComment.tvComment.text.toString()) { comment ->
                applyNewComment(comment)
            }
        }
        binding.incComment.ibCommentMenu.setOnClickListener { showPopupMenu(it) }
        binding.incComment.tvChooseComment.setOnClickListener {
            val action =
                WorkoutFragmentDirections.actionWorkoutFragmentToCommentFragment(
                    binding.incComment.tvComment.text.toString(), 4
                )
            findNavController().navigateSafe(action)
            // Registered on each click. A newly set listener for the same key replaces the earlier
            // one, so only one handler receives the chosen comment.
            setFragmentResultListener("requestKeyComment") { _, bundle ->
                applyNewComment(bundle.getString("resultComment"))
            }
        }
        binding.btnFinish.setOnClickListener {
            AnalyticManager.logEvent("workout_finished", "button")
            showFinishWorkoutDialog()
        }
        binding.btnStartPlanned.setOnClickListener {
            // Writes the dragged order to storage before the start dialog acts on this workout.
            savePositionsIfNecessary()
            showStartPlannedWorkoutDialog()
        }
    }

    /** Called when current entity was changed from other screen. */
    private fun updateAllOnEntityChangedWithDelay() {
        // After 250 ms only the table and statistics are redrawn; the description is left as it
        // was.
        lifecycleScope.launchWithDelay(250) {
            updateTableSection()
            updateStatisticSection()
        }
    }

    /** Opens first exercise if it not performed already. */
    private fun checkOpenFirstExercise() {
        // Does nothing when there are no rows, or when the first row is not in state
        // WEXERCISE_OTHER. With the default delay of 2 seconds a snackbar counts down before
        // opening, while 0 opens at once.
        if (adapter.realItemCount == 0) return

        if (adapter.getItem(0).state != WExercise.WExerciseState.WEXERCISE_OTHER) return

        val delaySec = PrefManager.get().getInt("openFirstExerciseDelay", 2)
        if (delaySec == 0) openExerciseActivityByPosition(0)
        else {
            act.showAutoActionSnackbar(
                getString(R.string.workout_open1stExercise_msg), delaySec
            ) {
                openExerciseActivityByPosition(0)
            }
        }
    }

    /** Reloads the workout and updates the description section. */
    private fun fullUpdateOnWorkoutChanged() {
        // update workout
        try {
            // If the workout vanished, the old instance is kept and the error is only logged. The
            // description is then redrawn from whichever instance is current.
            workout = Workout(workout._id)
        } catch (e: NoEntityException) {
            Timber.e(e)
        }

        lifecycleScope.launchWithDelay(250) { updateDescriptionSection() }
    }

    private fun checkAllTooltips() {
        // The 300 ms delay gives the RecyclerView time to lay out, so the holder at position 0
        // exists. The tooltip needs at least two items and a holder with a drag view; otherwise it
        // quietly gives up.
        if (!TooltipManager.isNeedDragTooltip()) return

        lifecycleScope.launchWithDelay(300) {
            if (adapter.itemCount <= 1) return@launchWithDelay
            val holder = binding.rvItems.findViewHolderForAdapterPosition(0) as? WExerciseHolder
                ?: return@launchWithDelay

            TooltipManager.showDragTooltip(act, holder.dragView ?: return@launchWithDelay)
        }
    }

    private fun savePositionsIfNecessary() {
        if (!itemsOrderChanged) return

        // The flag is cleared before saving, so a second call does nothing until another drag
        // happens.
        TooltipManager.fixDrag()
        itemsOrderChanged = false

        // set new positions
        var posNum: Long = 1
        // Numbers the items from 1 in adapter order, but only those in the four listed states;
        // items in any other state keep their orderNum. For example, [OTHER, FINISHED, PLANNED]
        // gets 1, unchanged, 2.
        for (item in adapter.items) {
            val state = item.state
            if (state == WExercise.WExerciseState.WEXERCISE_OTHER ||
                state == WExercise.WExerciseState.WEXERCISE_PLANNED ||
                state == WExercise.WExerciseState.WEXERCISE_PLANNED_WITH_SETS ||
                state == WExercise.WExerciseState.WEXERCISE_PLANNED_AND_USED
            ) {
                item.orderNum = posNum
                item.save()
                posNum++
            }
        }
    }

    /** Offers to add the added exercise to the program day of the workout. */
    private fun checkAddingToDay(addedExerciseId: Long) {
        // Does nothing if the added exercise cannot be loaded or if the workout has no day.
        // Otherwise a long snackbar offers to add the exercise to that day.
        val addedExercise = try {
            WExercise(addedExerciseId)
        } catch (e: NoEntityException) {
            Timber.e(e)
            return
        }

        val day = workout.day ?: return

        Snackbar.make(act.binding.clRoot, getString(R.string.workout_addToProgram_msg), Snackbar.LENGTH_LONG)
            .setAction(R.string.action_add) {
                day.addExercise(addedExercise)
                act.toast(R.string.msg_done)
            }
            .show()
    }

    private fun checkIfForgetFinish() {
        // Counts only WEXERCISE_IN_PROCESS; the overdue state is not counted. The dialog appears
        // when two or more exercises are in that state.
        var inProcessExercisesCount = 0
        for (item in adapter.items)
            if (item.state == WExercise.WExerciseState.WEXERCISE_IN_PROCESS) inProcessExercisesCount++

        if (inProcessExercisesCount >= 2) showForgetFinishDialog()
    }

    /**
     * Opens the screen for choosing an exercise to add.
     */
    override fun onFabClicked() {
        lastClickedItemPos = 0

        // Registered before navigating, so the id of the new exercise returned by the add screen
        // reaches checkAddingToDay.
        setFragmentResultListener("requestKeyAddExercise") { _, bundle ->
            val addedExerciseId = bundle.getLong("resultAddExerciseId")
            checkAddingToDay(addedExerciseId)
        }

        val action =
            WorkoutFragmentDirections.actionWorkoutFragmentToExerciseInfoAeFragment(4, workout._id)
        findNavController().navigateSafe(action)
    }

    /**
     * Combines selected exercises to the superset.
     * Create new superset or add existent exercise to exist superset.
     */
    private fun combineToSuperset() {
        // The first selected item that has children becomes the target superset. If no selected
        // item has children, a new superset is created, with rest times copied from preferences
        // when auto rest calculation is on.
        val selectedItems = adapter.selectedItems
        var superset: WExercise? = null
        for (i in selectedItems.indices) {
            val item = adapter.getItem(selectedItems[i])
            if (item.hasChild) {
                superset = item
                break
            }
        }

        if (superset == null) {
            // creating new superset
            superset = WExercise()
            superset.hasChild = true
            if (PrefManager.get().isAutoCalcRestTime) {
                superset.restAfterWarming = PrefManager.get().getRestTime1()
                superset.restAfterWorking = PrefManager.get().getRestTime2()
                superset.restAfterExercise = PrefManager.get().getRestTime3()
            }
            // The new superset is added to the workout before the loop, where its id is used as
            // parentId.
            workout.addExercise(superset)
        } else {
            // An existing target loses its saved statistic, because its set of children is about
            // to change.
            superset.resetStat() // will be recalculated
        }

        // Moved exercises get consecutive order numbers starting at the current time, so their
        // relative order follows the selection. For example, with selection [S(superset), B, C], B
        // gets t and C gets t+1.
        var newOrderNum = System.currentTimeMillis()
        for (i in selectedItems.indices) {
            val item = adapter.getItem(selectedItems[i]) as WExercise
            if (item.id == superset.id) // exclude the parent
                continue

            // Another selected superset is dissolved: its children move under the target, and the
            // empty old superset is deleted.
            if (item.hasChild) { // exercise is superset and should be exploded
                for (childEx in item.childExercisesCached) { // add all child exs to parent
                    childEx.parentId = superset.id
                    childEx.orderNum = newOrderNum
                    childEx.save()
                    newOrderNum++
                }

                workout.deleteExercise(item) // and delete old superset (with empty exercises)
            } else {
                item.parentId = superset.id
                item.orderNum = newOrderNum
                item.save()
                newOrderNum++
            }
        }
        // The options menu and the table are redrawn. updateTableSection also clears the
        // selection, which ends action mode.
        act.invalidateOptionsMenu()
        updateTableSection()

        ActiveWorkoutManager.updateAllAsync()
    }

    /** Copies selected exercises in "one-time clipboard". */
    private fun copySelectedExercises() {
        // Exercises are collected in selection order and handed to CopyPastManager. Selection and
        // action mode end before the toast appears.
        val copiedExercises = ArrayList<Exercise>()
        val selectedItems = adapter.selectedItems
        for (i in selectedItems.indices)
            copiedExercises.add(adapter.getItem(selectedItems[i]))

        CopyPastManager.copyExercises(copiedExercises)
        adapter.clearSelections()
        act.finishActionMode()
        act.toast(R.string.msg_copied)

        // transmit copiedWExercises in onPrepareOptionsMenu
        act.invalidateOptionsMenu()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.fragment_workout, menu)
    }

    /**
     * Menu items are shown according to the workout state. Unfinish, results and the Fit section
     * need WORKOUT_FINISHED_IN_PAST; finish needs one of the two in-process states; start and
     * shift need WORKOUT_PLANNED_NOT_USED. Paste appears only when CopyPastManager holds
     * exercises.
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)

        val workoutState = workout.state
        menu.findItem(R.id.menu_unfinish).isVisible =
            workoutState == Workout.WorkoutState.WORKOUT_FINISHED_IN_PAST

        menu.findItem(R.id.menu_finish).isVisible =
            workoutState == Workout.WorkoutState.WORKOUT_IN_PROCESS ||
                    workoutState == Workout.WorkoutState.WORKOUT_IN_PROCESS_OVERDUE

        menu.findItem(R.id.menu_paste).isVisible = CopyPastManager.isAnyExerciseCopied()

        menu.findItem(R.id.menu_startPlanned).isVisible =
            workoutState == Workout.WorkoutState.WORKOUT_PLANNED_NOT_USED
        menu.findItem(R.id.menu_shiftInCalendar).isVisible =
            workoutState == Workout.WorkoutState.WORKOUT_PLANNED_NOT_USED

        menu.findItem(R.id.menu_showResults).isVisible =
            workoutState == Workout.WorkoutState.WORKOUT_FINISHED_IN_PAST

        menu.findItem(R.id.menu_googleFitSection).isVisible =
            workoutState == Workout.WorkoutState.WORKOUT_FINISHED_IN_PAST
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Any dragged order is saved before a menu action changes the workout or leaves the
        // screen.
        savePositionsIfNecessary()
        when (item.itemId) {
            R.id.menu_shiftInCalendar -> showShiftInCalendarDialog()
            R.id.menu_startPlanned -> showStartPlannedWorkoutDialog()
            R.id.menu_repeatWorkout -> {
                // Repeat opens the info editor with this workout's id in the second argument.
                // Popping workoutFragment inclusively means that Back from the editor does not
                // return to this screen.
                val action =
                    WorkoutFragmentDirections.actionWorkoutFragmentToWorkoutInfoAeFragment(
                        -1L, workout._id, -1, -1
                    )
                val navOptions: NavOptions = NavOptions.Builder()
                    .setPopUpTo(R.id.workoutFragment, true)
                    .build()
                findNavController().navigateSafe(action, navOptions)
            }
            R.id.menu_finish -> {
                AnalyticManager.logEvent("workout_finished", "menu")
                showFinishWorkoutDialog()
            }
            R.id.menu_unfinish -> {
                // After unfinishing, the statistic and action sections and the menu are refreshed,
                // because all three depend on the workout state.
                workout.setUnfinished()
                ActiveWorkoutManager.updateAllAsync()
                updateStatisticSection()
                updateActionsSection()
                act.invalidateOptionsMenu()
            }
            R.id.menu_delete -> act.showDeleteDialog {
                // The change subscription is cancelled before the delete, and the screen is popped
                // explicitly afterwards.
                workoutChangeJob?.cancel()
                WorkoutManager.delete(workout)
                findNavController().popBackStack()
            }
            R.id.menu_share_content -> {
                AnalyticManager.logEvent("workoutContent_share")

                // The shared text is the workout content followed by a newline and
                // ConfigManager.land.
                val sharedText = workout.contentAsText.append("\n").append(ConfigManager.land).toString()
                val intent = IntentUtils.getSendMsgIntent(sharedText)
                // The chooser starts only when act.checkIntent accepts the intent.
                if (act.checkIntent(intent)) {
                    startActivity(Intent.createChooser(intent, getString(R.string.action_shareLinkShort)))
                }
            }
            R.id.menu_analyzeMuscles -> {
                // analysing selected workout
                val thExerciseIds = ArrayList<Long>()
                val finishedThExerciseIds = ArrayList<Long>()
                for (ex in workout.straightExercises) {
                    val thExerciseId = ex.thExercise.id
                    thExerciseIds.add(thExerciseId)
                    if (ex.state == WExercise.WExerciseState.WEXERCISE_FINISHED)
                        finishedThExerciseIds.add(thExerciseId)
                }

                if (thExerciseIds.size != finishedThExerciseIds.size && finishedThExerciseIds.size != 0)
                    showSwitchAnalyzingMuscleGroupDialog(thExerciseIds, finishedThExerciseIds)
                else
                    navigateToMuscleAnalyzeScreen(thExerciseIds)
            }
            R.id.menu_addToGoogleFit -> doGoogleFit(true)
            R.id.menu_removeFromGoogleFit -> doGoogleFit(false)
            R.id.menu_paste -> {
                // Each pasted root exercise gets the next order number from the current time. Its
                // children are added after it, take its id as parentId, and keep their own
                // orderNum.
                var orderNum = System.currentTimeMillis()
                for (exercise in CopyPastManager.getCopiedExercise()) {
                    exercise.orderNum = orderNum++
                    workout.addExercise(exercise)

                    if (exercise.hasChild) {
                        for (childExercise in exercise.cachedChildExercises) {
                            childExercise.parentId = exercise.id
                            workout.addExercise(childExercise)
                        }
                    }
                }

                // The table is refreshed here, but the options menu is not invalidated.
                updateTableSection()
            }
            R.id.menu_showResults -> {
                val action =
                    WorkoutFragmentDirections.actionWorkoutFragmentToWorkoutResultsFragment(
                        workout._id, false
                    )
                findNavController().navigateSafe(action)
            }
            R.id.menu_settings -> {
                val action = WorkoutFragmentDirections.actionWorkoutFragmentToPreferencesWorkoutFragment()
                findNavController().navigateSafe(action)
            }
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    private fun showShiftInCalendarDialog() {
        val dialogView = View.inflate(act, R.layout.dialog_shift_workout, null)
        val layout = dialogView.findViewById<TextInputLayout>(R.id.til_daysOffset)
        val text = dialogView.findViewById<EditText>(R.id.et_daysOffset)
        val box = dialogView.findViewById<CheckBox>(R.id.cb_alsoNext)
        text.requestFocus()

        val builder = MaterialAlertDialogBuilder(act)
        builder.setView(dialogView)
        builder.setTitle(R.string.workout_shiftInCalendar_title)
        // The positive button gets a null handler and is wired in the show listener instead. That
        // way an empty input shows an error and the dialog stays open; a normal handler would
        // close it.
        builder.setPositiveButton(R.string.action_execute, null)
        builder.setNegativeButton(R.string.action_cancel, null)
        val dialog = builder.create()
        dialog.setOnShowListener {
            val btn = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
            btn.setOnClickListener {
                if (text.text.toString() == "") {
                    layout.error = getString(R.string.error_noValueInput)
                    return@setOnClickListener
                }
                val daysOffset = text.text.toString().toInt()
                // The offset in days and the checkbox state go to WorkoutManager. It returns how
                // many planned workouts moved, and that count appears in the toast.
                val shiftedAmount: Int = WorkoutManager.shiftPlannedWorkoutsInCalendar(
                    workout, daysOffset, box.isChecked
                )
                val msg = getString(R.string.workout_shiftInCalendar_msg, shiftedAmount)
                act.toast(msg)

                // The workout is reloaded because shifting changed its start date, which the
                // description section shows.
                fullUpdateOnWorkoutChanged()
                dialog.dismiss()
            }
        }
        // The soft keyboard opens together with the dialog, since the offset field already has
        // focus.
        dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
        dialog.show()
    }

    /**
     * Pushes to or removes workout from Fit.
     *
     * @param isPush true - push to fit, false - remove from fit
     */
    private fun doGoogleFit(isPush: Boolean) {
        // Connects first; a failed connection only shows an error toast. After connecting, the
        // session is pushed or removed, and the result shows as a done or error toast.
        GoogleApiManager.get().fitConnect(act) { connected ->
            if (!connected) {
                act.toast(R.string.error_error2)
            } else {
                if (isPush) GoogleApiManager.get().pushSessionToFit(workout) { succeed ->
                    act.toast(if (succeed) R.string.msg_done else R.string.error_error2)
                } else GoogleApiManager.get().removeSessionFromFit(workout) { succeed ->
                    act.toast(if (succeed) R.string.msg_done else R.string.error_error2)
                }
            }
        }
    }

    /** Opens appropriate exercise activity. */
    private fun openExerciseActivityByPosition(itemPosition: Int) {
        // The position is stored first, so the superset dialogs can read the same item later.
        lastClickedItemPos = itemPosition

        val item = adapter.getItem(lastClickedItemPos)

        // A superset with no children offers deletion, and one with exactly one child offers to
        // turn it into a plain exercise. Two or more children navigate normally.
        if (item.hasChild) {
            val childExercisesAmount = item.childExercisesCached.size
            if (childExercisesAmount == 0) {
                showEmptySupersetHintDialog()
                return
            }
            if (childExercisesAmount == 1) {
                showSingleExerciseInSupersetDialog()
                return
            }
        }
        navigateToExerciseScreen(item as Exercise)
    }

    /**
     * Navigates to appropriate exercise activity depending on exercise type.
     */
    private fun navigateToExerciseScreen(item: Exercise) {
        val action: NavDirections
        if (item.hasChild) {
            // The result key depends on the target screen. Whichever result arrives triggers
            // checkAutoForward once this fragment is active again.
            setFragmentResultListener("finishSuperset") { _, _ ->
                checkAutoForward()
            }
            action = WorkoutFragmentDirections
                .actionWorkoutFragmentToSupersetInfoAeFragment(5, item.id)
        }
        else {
            setFragmentResultListener("finishWExercise") { _, _ ->
                checkAutoForward()
            }
            action = WorkoutFragmentDirections.actionWorkoutFragmentToWExerciseFragment(item.id)
        }
        findNavController().navigateSafe(action)
    }

    private fun showSingleExerciseInSupersetDialog() {
        MaterialAlertDialogBuilder(act)
            .setMessage(R.string.superset_transformToSingle_msg)
            .setNeutralButton(R.string.action_cancel, null)
            .setPositiveButton(R.string.superset_transform_action) { _, _ ->
                val item = adapter.getItem(lastClickedItemPos)
                // Reached only after the caller found exactly one cached child, so index 0 is that
                // child.
                val childExercise = item.childWExercises[0]
                // With parentId -1 the child becomes a root exercise. It takes over the superset's
                // order number and rest times, so it keeps the superset's place in the list.
                childExercise.parentId = -1
                childExercise.orderNum = item.orderNum
                childExercise.restAfterWorking = item.restAfterWorking
                childExercise.restAfterWarming = item.restAfterWarming
                childExercise.restAfterExercise = item.restAfterExercise
                childExercise.save()
                // The superset is deleted through its owner after the child has been saved under
                // its new parent.
                item.owner.deleteExercise(item as Exercise)
                ActiveWorkoutManager.updateAllAsync()
                updateTableSection()
            }
            .setNegativeButton(R.string.action_later) { _, _ ->
                navigateToExerciseScreen(adapter.getItem(lastClickedItemPos) as Exercise)
            }
            .show()
    }

    /** Deletes superset without subexercises. Uses with [lastClickedItemPos]. */
    private fun showEmptySupersetHintDialog() {
        MaterialAlertDialogBuilder(act)
            .setMessage(R.string.superset_deleteEmpty_msg)
            .setNegativeButton(R.string.action_cancel, null)
            .setPositiveButton(R.string.action_delete) { _, _ ->
                val item = adapter.getItem(lastClickedItemPos)
                // Deletes the superset at lastClickedItemPos, then refreshes active workouts and
                // the table.
                item.owner.deleteExercise(item as Exercise)
                ActiveWorkoutManager.updateAllAsync()
                updateTableSection()
            }
            .show()
    }

    /** Warns that at least 2 exercises are still in process. */
    private fun showForgetFinishDialog() {
        MaterialAlertDialogBuilder(act)
            .setTitle(R.string.workout_finishAdvice_title)
            .setMessage(R.string.workout_dontForgetFinish_msg)
            .setIcon(MyLib.getResIdFromAttr(act.theme, R.attr.ic_flag))
            .setPositiveButton(R.string.action_ok) { _, _ -> checkIfForgetFinish = false }
            .setNegativeButton(R.string.action_gotItDontRemind) { _, _ ->
                checkIfForgetFinish = false
                PrefManager.get().save("isCheckIfForgetFinish", false)
            }
            .show()
    }

    /** Checks auto forward (if pref is enabled, opens the first not started exercise). */
    private fun checkAutoForward() {
        // Looks, in adapter order, for the first exercise in state WEXERCISE_OTHER. If none exists
        // nothing happens; otherwise it opens at once when the delay is 0, or after a snackbar
        // countdown.
        if (!autoForward) return

        // find the first not started exercise and navigate to it
        var pos = -1
        for (i in 0 until adapter.realItemCount) {
            val e = adapter.items[i] as WExercise
            if (e.state == WExercise.WExerciseState.WEXERCISE_OTHER) {
                pos = i
                break
            }
        }
        if (pos == -1) return

        if (autoForwardDelayInSec == 0) openExerciseActivityByPosition(pos)
        else {
            act.showAutoActionSnackbar(
                    getString(R.string.exercise_autoforward_msg), autoForwardDelayInSec) {
                        openExerciseActivityByPosition(pos)
            }
        }
    }

    private fun updateDescriptionSection() {
        // Shows the workout colour dot together with the formatted start date and time.
        binding.tvDateTime.text = MyLib.getDotVal(workout.color, DateUtils.getMyDateTime2(act, workout.startDateTime))

        // Name and landmark rows are hidden when there is nothing to show.
        if (TextUtils.isEmpty(workout.name))
            binding.tvName.visibility = View.GONE
        else {
            binding.tvName.visibility = View.VISIBLE
            binding.tvName.text = workout.name
        }

        if (workout.isLandmarkExists()) {
            binding.tvLandmark.visibility = View.VISIBLE
            binding.tvLandmark.text = workout.landmark
        } else
            binding.tvLandmark.visibility = View.GONE
    }

    private fun updateStatisticSection() {
        val workoutState : Workout.WorkoutState = workout.state

        // Each row is hidden first and shown only when its condition holds, so a redraw never
        // leaves a stale row visible.
        binding.trDurationRow.visibility = View.GONE
        if (workoutState == Workout.WorkoutState.WORKOUT_FINISHED_IN_PAST) {
            if (workout.isResultDurationAcceptable) {
                binding.trDurationRow.visibility = View.VISIBLE
                binding.tvDuration.text = DateUtils.getFormattedTimeByMillis(workout.resultDuration)
            }
        }

        binding.trTonnageRow.visibility = View.GONE
        binding.trIntensityRow.visibility = View.GONE
        // Tonnage and intensity are shown only for a workout finished in the past with positive
        // tonnage. The metric setting picks which unit argument is passed.
        if (workoutState == Workout.WorkoutState.WORKOUT_FINISHED_IN_PAST) {
            if (workout.getSavedStat_tonnage(0) > 0) {
            binding.trTonnageRow.visibility = View.VISIBLE
            binding.tvTonnage.text = workout.getSavedStat_tonnage_unit(if(LocaleManager.getInstance().isMetricSystem) 2 else 3)
            binding.trIntensityRow.visibility = View.VISIBLE
            binding.tvIntensity.text = workout.get_intensity_unit(if(LocaleManager.getInstance().isMetricSystem) 22 else 23)
            }
        }

        binding.trDistanceRow.visibility = View.GONE
        // Distance has no state condition: any positive saved distance is shown.
        if (workout.getSavedStat_distance(0) > 0) {
            binding.trDistanceRow.visibility = View.VISIBLE
            binding.tvDistance.text = workout.getSavedStat_distance_unit(if (LocaleManager.getInstance().isMetricSystem) 13 else 15)
        }

        // Exercises, sets and reps are separated by slashes, for example "5 / 18 / 120".
        binding.tvEsr.text = String.format(
                Locale.getDefault(),
                "%1\$d / %2\$d / %3\$d",
                workout.savedStat_exercises, workout.savedStat_sets, workout.savedStat_reps
        )

        binding.trPulseAndCaloriesRow.visibility = View.GONE
        // A negative value means there is no data and shows as "-". For example, pulse 130 with
        // calories -1 gives "130 / -".
        if (workout.savedStat_avgPulse >= 0 || workout.savedStat_calories >= 0) {
            binding.trPulseAndCaloriesRow.visibility = View.VISIBLE
            val pulse = if (workout.savedStat_avgPulse >= 0)
                workout.savedStat_avgPulse.toWLN()
            else "-"
            val calories = if (workout.savedStat_calories >= 0)
                workout.savedStat_calories.toWLN()
            else "-"
            binding.tvPulseAndCalories.text = String.format("%s / %s", pulse, calories)
        }

        binding.trEffortRow.visibility = View.GONE
        val effortValue = workout.savedStat_effort_from0to100
        // A value of 0 hides the effort row; 75 would show as "75%", styled by MySwitcher
        // according to savedStat_avgEffortAuto.
        if (effortValue != 0) {
            binding.trEffortRow.visibility = View.VISIBLE
            val effortValueText = "$effortValue%"
            binding.tvEffort.text =
                    MySwitcher.getSpannableEffort(act, workout.savedStat_avgEffortAuto, effortValueText)
        }
    }

    fun applyNewComment(comment: String?) {
        // Null clears the comment. The comment is saved before the section is redrawn.
        workout.comment = comment
        workout.save()
        updateCommentSection()
    }

    private fun updateCommentSection() {
        // A null comment shows as empty text, and the menu button is hidden whenever there is no
        // comment.
        binding.incComment.tvComment.text = workout.comment ?: ""
        binding.incComment.ibCommentMenu.visibility =
            if (workout.comment.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    private fun showPopupMenu(v: View) {
        val pm = PopupMenu(act, v, Gravity.RIGHT)
        pm.inflate(R.menu.pm_comment)
        pm.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                R.id.menu_clear -> {
                    // Clear stores a null comment through the same path as an edit.
                    applyNewComment(null)
                    true
                }
                else -> false
            }
        }
        pm.show()
    }

    private fun updateActionsSection() {
        val workoutState = workout.state
        // The finish button follows the in-process states and start follows the planned-unused
        // state. The whole section is hidden when neither button applies.
        val showFinish = workoutState == Workout.WorkoutState.WORKOUT_IN_PROCESS ||
                workoutState == Workout.WorkoutState.WORKOUT_IN_PROCESS_OVERDUE
        val showStartPlanned = workoutState == Workout.WorkoutState.WORKOUT_PLANNED_NOT_USED

        binding.btnFinish.visibility = if (showFinish) View.VISIBLE else View.GONE
        binding.btnStartPlanned.visibility = if (showStartPlanned) View.VISIBLE else View.GONE

        binding.llActionsSection.visibility =
            if (showFinish || showStartPlanned) View.VISIBLE else View.GONE
    }

    private fun updateActionMode() {
        // Does nothing outside action mode. The title is the number of selected items, and
        // combining is offered only for two or more.
        val actionMode = act.actionMode ?: return
        actionMode.title = adapter.selectedItemCount.toString()
        val item = actionMode.menu.findItem(R.id.menu_combineToSuperset)
        item.isVisible = adapter.selectedItemCount > 1

        // if no items currently selected - destroy actionMode
        if (adapter.selectedItemCount == 0) act.finishActionMode()
    }

    private fun showStatPopupMenu(view: View) {
        val pm = PopupMenu(act, view, Gravity.RIGHT)
        pm.inflate(R.menu.pm_training_stat)
        // Edit is offered only for a workout finished in the past.
        pm.menu.findItem(R.id.menu_edit).isVisible =
            workout.state == Workout.WorkoutState.WORKOUT_FINISHED_IN_PAST
        pm.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                R.id.menu_edit -> {
                    val action =
                        WorkoutFragmentDirections.actionWorkoutFragmentToWorkoutResultsFragment(
                            workout._id, false
                        )
                    findNavController().navigateSafe(action)
                    false
                }
                R.id.menu_recalcTrainStat -> {
                    // Finished root exercises recalculate their statistics before the workout
                    // does. Then the table and statistic sections are redrawn.
                    for (exercise in workout.rootExercises)
                        if (exercise.state == WExercise.WExerciseState.WEXERCISE_FINISHED)
                            exercise.calcAndSaveStatistic()
                    workout.calcAndSaveStatistic()
                    updateTableSection()
                    updateStatisticSection()
                    true
                }
                else -> false
            }
        }
        pm.show()
    }

    private fun showFinishWorkoutDialog() {
        MaterialAlertDialogBuilder(act)
            .setMessage(R.string.workout_finish_msg)
            .setPositiveButton(R.string.action_finish) { _, _ ->
                val lastAddedSet = workout.lastAddedSet
                if (lastAddedSet != null) {
                    val currTime = System.currentTimeMillis()
                    // last set was long ago => ask which finishing time to use
                    if (currTime - lastAddedSet.finishDateTime > TimeUnit.MINUTES.toMillis(10)) {
                        showDurationWarningDialog(currTime, lastAddedSet.finishDateTime)
                        return@setPositiveButton
                    }
                }
                finishWorkout(System.currentTimeMillis())
            }
            .setNegativeButton(R.string.action_cancel, null)
            .show()
    }

    private fun showDurationWarningDialog(currTime: Long, lastSetTime: Long) {
        val currTimeText = DateUtils.getMyTime(act, currTime)
        // The last-set time includes the date only when it falls on a different day from the
        // current time.
        val lastSetTimeText = if (DateUtils.isSameDay(currTime, lastSetTime))
            DateUtils.getMyTime(act, lastSetTime)
        else
            DateUtils.getMyDateTime1(act, lastSetTime)
        MaterialAlertDialogBuilder(act)
            .setTitle(R.string.workout_durationWarning_title)
            .setMessage(R.string.workout_durationWarning_msg)
            .setPositiveButton("\"$currTimeText\"") { _, _ -> finishWorkout(currTime) }
            .setNegativeButton("\"$lastSetTimeText\"") { _, _ -> finishWorkout(lastSetTime) }
            .setNeutralButton(R.string.action_cancel, null)
            .show()
    }

    private fun finishWorkout(finishingTime: Long) {
        // exercises still in process are finished at the time of their last set
        for (exercise in workout.rootExercises) {
            val state = exercise.state
            // Root exercises still in process, including overdue ones, are finished at the end
            // time of their last set rather than at finishingTime.
            if (state == WExercise.WExerciseState.WEXERCISE_IN_PROCESS ||
                state == WExercise.WExerciseState.WEXERCISE_IN_PROCESS_OVERDUE
            )
                exercise.setFinished(exercise.lastSet.finishDateTime)
        }
        try {
            workout.setFinished(finishingTime)
            workout.calcAndSaveStatistic()
        } catch (e: Exception) {
            Timber.e(e)
            act.toast(R.string.error_error2)
        }
        ActiveWorkoutManager.checkVolumeAfterWorkout()
        fixEventsAsync()

        val action =
            WorkoutFragmentDirections.actionWorkoutFragmentToWorkoutResultsFragment(
                workout._id, true
            )
        // Popping workoutFragment inclusively means that Back from the results does not return to
        // this screen.
        val navOptions: NavOptions = NavOptions.Builder()
            .setPopUpTo(R.id.workoutFragment, true)
            .build()
        findNavController().navigateSafe(action, navOptions)
    }

    /** Logs analytic events for reached amounts of finished workouts. */
    private fun fixEventsAsync() {
        // The count query runs on a plain background thread. Every threshold reached is logged on
        // each finish, so 12 finished workouts log the 3, 5 and 10 events again.
        Thread {
            val finishedWorkoutsAmount = WorkoutManager.getFinishedWorkoutsAmount()
            if (finishedWorkoutsAmount >= 3) AnalyticManager.logEvent("workout_finished_3")
            if (finishedWorkoutsAmount >= 5) AnalyticManager.logEvent("workout_finished_5")
            if (finishedWorkoutsAmount >= 10) AnalyticManager.logEvent("workout_finished_10")
            if (finishedWorkoutsAmount >= 50) AnalyticManager.logEvent("workout_finished_50")
            if (finishedWorkoutsAmount >= 100) AnalyticManager.logEvent("workout_finished_100")
            if (finishedWorkoutsAmount >= 500) AnalyticManager.logEvent("workout_finished_500")
            if (finishedWorkoutsAmount >= 1000) AnalyticManager.logEvent("workout_finished_1000")
        }.start()
    }

    private fun showSwitchAnalyzingMuscleGroupDialog(all: List<Long>, finished: List<Long>) {
        val items = arrayOf<CharSequence>(
            getString(R.string.workout_analyzeAll_msg),
            getString(R.string.workout_analyzeFinished_msg)
        )
        MaterialAlertDialogBuilder(act)
            .setTitle(R.string.workout_analyze_title)
            .setNegativeButton(R.string.action_cancel, null)
            .setItems(items) { dialog, which ->
                when (which) {
                    0 -> navigateToMuscleAnalyzeScreen(all)
                    1 -> navigateToMuscleAnalyzeScreen(finished)
                }
                dialog.cancel()
            }
            .show()
    }

    private fun navigateToMuscleAnalyzeScreen(thExIds: List<Long>) {
        val action = WorkoutFragmentDirections.actionWorkoutFragmentToMuscleAnalyzeFragment(
            thExIds.toLongArray(),
            fu445.а() || ConfigManager.allowBackView
        )
        findNavController().navigateSafe(action)
    }

    private fun showStartPlannedWorkoutDialog() {
        MaterialAlertDialogBuilder(act)
            .setMessage(R.string.workout_startPlanned_msg)
            .setNegativeButton(R.string.action_cancel, null)
            .setPositiveButton(R.string.workout_start_action) { _, _ ->
                val newWorkout = WorkoutManager.createWorkoutByPlanned(workout)
                ActiveWorkoutManager.updateAllAsync()
                ActiveWorkoutManager.checkVolumeBeforeWorkout()
                val action = WorkoutFragmentDirections.actionWorkoutFragmentToWorkoutFragment(newWorkout._id)
                findNavController().navigateSafe(action)
            }
            .show()
    }

    private fun initTableSection() {
        adapter = WExercisesAdapter(act)
        adapter.setHideImagesMode(isHideImages)
        adapter.setActionListener(getAdapterListener())
        binding.rvItems.layoutManager = LinearLayoutManager(act)
        binding.rvItems.adapter = adapter
        binding.rvItems.pushWaveEffectOutside()
        // The touch helper works through the adapter's callback. OnItemDrag starts drags by hand.
        val callback: ItemTouchHelper.Callback = SimpleItemTouchHelperCallback(adapter)
        itemTouchHelper = ItemTouchHelper(callback)
        itemTouchHelper.attachToRecyclerView(binding.rvItems)
    }

    /**
     * One object handles both row events and the contextual action mode. Passing it to
     * startSupportActionMode routes the CAB callbacks here.
     */
    private fun getAdapterListener() = object: WExerciseHolder.ActionListener, ActionMode.Callback {
        override fun OnItemClick(position: Int) {
            // Outside action mode a tap opens the exercise; inside it toggles the row's selection.
            if (act.actionMode == null) openExerciseActivityByPosition(position)
            else {
                adapter.toggleSelection(position)
                updateActionMode()
            }
        }

        override fun OnItemLongClick(position: Int) {
            // Starts action mode when it is not active yet, then selects the pressed row.
            if (act.actionMode == null) act.setActionMode(act.startSupportActionMode(this))
            adapter.toggleSelection(position)
            updateActionMode()
        }

        override fun OnImageClick(position: Int, thExerciseId: Long) {
            // Outside action mode the image opens the thExercise screen; inside it acts like a
            // normal tap.
            if (act.actionMode == null) {
                val action =
                    WorkoutFragmentDirections.actionWorkoutFragmentToThExerciseFragment(
                        thExerciseId, false, null, true
                    )
                findNavController().navigateSafe(action)
            }
            else OnItemClick(position)
        }

        override fun OnItemDrag(viewHolder: WExerciseHolder) {
            // Drag is blocked during action mode. Starting a drag marks the order as changed, so
            // it is saved later.
            if (act.actionMode == null) {
                itemTouchHelper.startDrag(viewHolder)
                itemsOrderChanged = true
            }
        }

        // Called when the action mode is created; startActionMode() was called
        override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
            mode.menuInflater.inflate(R.menu.fragment_cab_workout, menu)
            return true
        }

        // Called each time the action mode is shown. Always called after onCreateActionMode, but
        // may be called multiple times if the mode is invalidated.
        override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
            // The menu needs no change after creation, so false is returned.
            return false // Return false if nothing is done
        }

        // Called when the user selects a contextual menu item
        override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
            // Any pending drag order is saved before a contextual action changes the exercises.
            savePositionsIfNecessary()
            when (item.itemId) {
                R.id.menu_copy -> {
                    copySelectedExercises()
                    return true
                }
                R.id.menu_combineToSuperset -> {
                    combineToSuperset()
                    return true
                }
                R.id.menu_delete -> {
                    act.showDeleteDialog {
                        // delete selected items from bottom
                        val selectedItems = adapter.selectedItems
                        // Each item is read from the adapter by its position; the list is only
                        // redrawn afterwards, in updateTableSection.
                        for (i in selectedItems.indices.reversed()) {
                            val exercise = adapter.getItem(selectedItems[i])
                            workout.deleteExercise(exercise as Exercise)
                        }
                        updateTableSection()
                    }
                    return true
                }
                else -> return false
            }
        }

        // Called when the user exits the action mode
        override fun onDestroyActionMode(mode: ActionMode) {
            // Clears the activity's reference and any leftover selection, whether the mode ended
            // by Back, by deselection or by finishActionMode.
            act.setActionMode(null)
            if (adapter.selectedItemCount > 0) adapter.clearSelections()
        }
    }

    private fun updateTableSection() {
        updateListSmart()

        // The hint is shown when the workout has no exercises.
        binding.incHint.llHintRoot.visibility =
            if (adapter.realItemCount == 0) View.VISIBLE else View.GONE
        // The list was just redrawn, so selections are dropped without notifying. updateActionMode
        // then sees zero selected items and ends action mode.
        if (adapter.selectedItemCount > 0) {
            adapter.clearSelectionsWithoutNotifying()
            updateActionMode()
        }
    }

    private fun updateListSmart() {
        // The diff runs between the adapter's current items and the workout's fresh list. The new
        // items are set without a notify, and the diff result is dispatched afterwards, so only
        // changed rows update.
        val newExercises = workout.rootExercisesSmart
        val oldExercises = adapter.items
        val diffResult = DiffUtil.calculateDiff(WExerciseDiffUtilCallback(oldExercises, newExercises))
        adapter.setItemsNoNotify(newExercises)
        MyLib.smartDispatchUpdatesTo(binding.rvItems, diffResult, adapter)
    }
}

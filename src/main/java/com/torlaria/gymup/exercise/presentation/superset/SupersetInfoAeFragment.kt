/*
 * Edits a superset, which is a parent exercise whose child exercises point to it through parentId,
 * either inside a program day or inside a workout, as chosen by the navigation arguments. onCreate
 * loads the parent and its day or workout and subscribes to change events; the flags those events
 * set make checkEntity reload the entities before they are next used. onCreateView builds the
 * child list, the rest-time rows and the finish button, and updateAllSections re-reads the
 * children and refreshes every section and menu. Rest-time edits stay on the in-memory parent
 * until onPause saves them, and drag reordering is written back in savePositionsIfNecessary.
 * Deleting, finishing, separating and pasting go through the program or workout repositories, and
 * updateAllUseCase runs when the touched workout is the active one.
 */
package com.torlaria.gymup.exercise.presentation.superset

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
import androidx.core.view.MenuProvider
import androidx.core.view.isVisible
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
import com.torlaria.app_wear.utils.toast
import com.torlaria.app_wear.utils.toastLong
import com.torlaria.app_wear.utils.toDurationAsTime2BySec
import com.torlaria.app_wear.utils.updateOptionsMenu
import com.torlaria.gymup.R
import com.torlaria.gymup.common.domain.CopyPastRepo
import com.torlaria.gymup.common.domain.LocaleRepo
import com.torlaria.gymup.common.domain.ThemeManager
import com.torlaria.gymup.common.presentation.PickDurationFragment
import com.torlaria.gymup.common.presentation.base.fragment.FloatingActionButtonController
import com.torlaria.gymup.common.presentation.base.fragment.MyFragment
import com.torlaria.gymup.common.presentation.base.fragment.UserChangeController
import com.torlaria.gymup.common.presentation.base.fragment.UserIntegrationLevel
import com.torlaria.gymup.common.presentation.base.touch_helper.SimpleItemTouchHelperCallback
import com.torlaria.gymup.common.utils.getIntOrNull
import com.torlaria.gymup.common.utils.navigateSafe
import com.torlaria.gymup.databinding.FragmentSupersetBinding
import com.torlaria.gymup.education.domain.TooltipRepo
import com.torlaria.gymup.exercise.domain.BaseExercise
import com.torlaria.gymup.exercise.presentation.BaseExerciseItem
import com.torlaria.gymup.pref.domain.PrefRepo
import com.torlaria.gymup.program.domain.entity.Day
import com.torlaria.gymup.program.domain.entity.Exercise
import com.torlaria.gymup.program.domain.repository.ProgramRepo
import com.torlaria.gymup.th_exercise.domain.ThExerciseRepo
import com.torlaria.gymup.th_exercise.domain.bestName
import com.torlaria.gymup.timer.presentation.TimerActivity
import com.torlaria.gymup.training.domain.entity.RecordNew
import com.torlaria.gymup.training.domain.entity.WExercise
import com.torlaria.gymup.training.domain.entity.Workout
import com.torlaria.gymup.training.domain.repository.ActiveWorkoutRepo
import com.torlaria.gymup.training.domain.repository.WExerciseState
import com.torlaria.gymup.training.domain.repository.WorkoutRepo
import com.torlaria.gymup.training.domain.repository.WorkoutState
import com.torlaria.gymup.training.domain.usecase.UpdateAllUseCase
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.koin.android.ext.android.inject

/**
 * Fragment used for adding/editing superset in Program and in Workout.
 */
class SupersetInfoAeFragment : MyFragment(), UserChangeController,
    FloatingActionButtonController,
    MenuProvider {

    /**
     * Supplies entityType, which is compared with ENTITY_TYPE_DAY_EXERCISE and
     * ENTITY_TYPE_WORKOUT_EXERCISE, and entityId, the id of the superset's parent exercise;
     * checkEntity uses the same id to reload after a change.
     */
    private val args: SupersetInfoAeFragmentArgs by navArgs()

    /**
     * onCreate sets at most one of day and workout. Most methods here branch on which one is
     * non-null to choose between the program and workout repositories and casts.
     */
    private var day: Day? = null
    private var workout: Workout? = null

    /**
     * Returns whichever parent object is loaded and throws if neither is. It must only be read
     * after checkEntity has passed, and onCreateView makes sure of that before anything touches
     * it.
     */
    private val baseExercise get() = (exercise ?: wExercise)!!

    /**
     * Program-side parent; stays null in workout mode.
     */
    private var exercise: Exercise? = null
    /**
     * Workout-side parent; stays null in program mode.
     */
    private var wExercise: WExercise? = null

    /**
     * Raised by fixDataEditing when rest times or the child order change; onPause saves
     * baseExercise only while this is true.
     */
    private var isExerciseEdited = false

    /**
     * Raised by the change listeners started in onCreate. checkEntity clears the flag that is set
     * and reloads that side from its repository, so stale objects are replaced on the next check.
     */
    private var programChanged = false
    private var workoutChanged = false
    /**
     * Collection started in onCreate. It is cancelled before this screen deletes or separates the
     * superset, so the screen's own writes do not start a reload of a parent that is being
     * removed.
     */
    private var listenEntityChangedJob: Job? = null

    private lateinit var binding: FragmentSupersetBinding
    private lateinit var adapter: ExercisesAdapter
    private lateinit var itemTouchHelper: ItemTouchHelper

    private val prefRepo by inject<PrefRepo>()
    private val copyPastRepo by inject<CopyPastRepo>()
    private val tooltipRepo by inject<TooltipRepo>()
    private val programRepo by inject<ProgramRepo>()
    private val workoutRepo by inject<WorkoutRepo>()
    private val thExerciseRepo by inject<ThExerciseRepo>()
    private val activeWorkoutRepo by inject<ActiveWorkoutRepo>()
    private val localeRepo by inject<LocaleRepo>()
    private val themeManager by inject<ThemeManager>()
    private val updateAllUseCase by inject<UpdateAllUseCase>()

    /**
     * Child rows currently handed to the adapter, in display order. Reloads and selection changes
     * replace the list, and drag moves edit it in place; an item's index becomes its orderNum when
     * positions are saved.
     */
    private var items = mutableListOf<BaseExerciseItem>()
    /**
     * Set when a drag starts or an item moves; savePositionsIfNecessary clears it after writing
     * orderNum values.
     */
    private var itemsOrderChanged = false
    override val userIntegrationLevel: UserIntegrationLevel =
        UserIntegrationLevel.ALLOW_CHANGE_AND_CLOSE_ON_CHANGE

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Loads the parent and its owning day or workout. If the id does not resolve, both day and
        // workout stay null.
        when (args.entityType) {
            ENTITY_TYPE_DAY_EXERCISE -> {
                programRepo.getExercise(args.entityId)?.let {
                    exercise = it
                    day = programRepo.getDay(it.dayId)
                }
            }
            ENTITY_TYPE_WORKOUT_EXERCISE -> {
                workoutRepo.getWExercise(args.entityId)?.let {
                    wExercise = it
                    workout = workoutRepo.getWorkout(it.workoutId)
                }
            }
        }

        // Nothing is watched when the entity is missing; checkEntity in onCreateView then fails
        // and pops the back stack.
        if (day == null && workout == null) return

        if (day != null) {
            // Program changes only raise the flag. The reload waits for the next checkEntity call,
            // which happens when the view is created again.
            listenEntityChangedJob = programRepo.listenProgramChange()
                .filter { it == day?.programId }
                .onEach {
                    programChanged = true
                }
                .launchIn(lifecycleScope)

        } else {
            // Change events for this workout are debounced by 500 ms, so a burst of writes causes
            // one refresh. While the fragment is visible it reloads at once; otherwise the flag
            // waits for the next checkEntity.
            listenEntityChangedJob = workoutRepo.listenWorkoutChange()
                .filter { it == workout?.id }
                .debounce(500)
                .onEach {
                    workoutChanged = true
                    if (isVisible) {
                        // workoutChanged was just set, so checkEntity reloads from the repository;
                        // false means the parent exercise no longer exists.
                        if (checkEntity()) {
                            updateAllSections()
                            updateOptionsMenu()
                        } else {
                            // entity is deleted
                            findNavController().popBackStack()
                        }
                    }
                }
                .launchIn(lifecycleScope)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Applies any pending reload first. If the entity is gone, listening stops and the
        // fragment leaves without creating a view.
        if (checkEntity().not()) {
            listenEntityChangedJob?.cancel()
            findNavController().popBackStack()
            return null
        }

        binding = FragmentSupersetBinding.inflate(layoutInflater)

        // The shared rest include gets titles worded for a superset.
        binding.incRest.tvRestAfterWarmingTitle.setText(R.string.superset_afterWarming_msg)
        binding.incRest.tvRestAfterWorkingTitle.setText(R.string.superset_afterWorking_msg)
        binding.incRest.tvRestAfterExerciseTitle.setText(R.string.superset_afterFinish_msg)

        // Puts rest values that were not saved yet back onto the freshly loaded parent. A value
        // cleared before rotation has no key, because onSaveInstanceState writes only non-null
        // values.
        savedInstanceState?.let {
            baseExercise.restAfterWarming = it.getIntOrNull("restAfterWarming")
            baseExercise.restAfterWorking = it.getIntOrNull("restAfterWorking")
            baseExercise.restAfterExercise = it.getIntOrNull("restAfterExercise")
        }
        // Order matters: initTableSection must create the adapter before updateAllSections submits
        // items, and before onPrepareMenu reads adapter.itemCount.
        initTableSection()
        initHintSection()
        initRestSection()
        updateAllSections()
        setListeners()

        // The menu provider is active only while the view is resumed, and it is removed with the
        // view's lifecycle.
        requireActivity().addMenuProvider(this, viewLifecycleOwner, Lifecycle.State.RESUMED)
        return binding.root
    }

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        menuInflater.inflate(R.menu.fragment_superset, menu)
    }

    override fun onPrepareMenu(menu: Menu) {
        // Separating is offered only while the superset has at least one child.
        menu.findItem(R.id.menu_separate_superset).isVisible = adapter.itemCount > 0

        val finishVisible: Boolean
        val unfinishVisible: Boolean
        // Copied to a local so the smart cast holds on the mutable property.
        val currentWExercise = wExercise
        if (currentWExercise != null) {
            // A finished workout exercise offers unfinish. An in-process, overdue or other state
            // offers finish. Any other state, and every program exercise, shows neither option.
            when (workoutRepo.getWExerciseState(currentWExercise)) {
                WExerciseState.WEXERCISE_FINISHED -> {
                    finishVisible = false
                    unfinishVisible = true
                }
                WExerciseState.WEXERCISE_IN_PROCESS,
                WExerciseState.WEXERCISE_IN_PROCESS_OVERDUE,
                WExerciseState.WEXERCISE_OTHER -> {
                    finishVisible = true
                    unfinishVisible = false
                }
                else -> {
                    finishVisible = false
                    unfinishVisible = false
                }
            }
        } else {
            finishVisible = false
            unfinishVisible = false
        }

        menu.findItem(R.id.menu_finish).isVisible = finishVisible
        menu.findItem(R.id.menu_unfinish).isVisible = unfinishVisible

        val menuItemPaste = menu.findItem(R.id.menu_paste)
        // Paste is shown only when the buffer holds exercises; for example, with 3 copied, the
        // title is formatted with 3.
        val amountCopied = copyPastRepo.getCopiedExercisesAmount()
        if (amountCopied > 0) {
            menuItemPaste.run {
                isVisible = true
                title = getString(R.string.action_pasteExercises2, amountCopied)
            }
        } else {
            menuItemPaste.isVisible = false
        }
    }

    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            R.id.menu_delete -> {
                // Names for the confirmation dialog, one per child; an entry is null when
                // getThExercise finds no template.
                val supersetNames = items.map { item ->
                    thExerciseRepo.getThExercise(item.baseExercise.thExerciseId)?.bestName
                }
                // On confirmation, listening stops before the parent is deleted, so this delete
                // does not trigger a reload, and then the screen closes.
                getAct().showDeleteDialog(supersetNames) {
                    listenEntityChangedJob?.cancel()
                    deleteBaseExercise(baseExercise)
                    findNavController().popBackStack()
                }
            }
            R.id.menu_finish -> {
                wExercise?.let {
                    startFinishFlow(it)
                }
            }
            R.id.menu_unfinish -> {
                wExercise?.let { activeWEx ->
                    workoutRepo.setWExerciseUnfinished(activeWEx)
                    activeWorkoutRepo.getActiveWorkout()?.let { aw ->
                        if (aw.id == activeWEx.workoutId) {
                            updateAllUseCase.executeAsync("unfinish superset in active workout")
                        }
                    }
                    updateOptionsMenu()
                    updateMainActionsSection()
                }
            }
            R.id.menu_paste -> {
                // The paste target depends on the loaded parent. The workout branch can act only
                // in workout mode, because wExercise is null whenever exercise is set.
                exercise?.let {
                    copyPastRepo.pasteExercisesToDaySuperset(it)
                } ?: wExercise?.let {
                    copyPastRepo.pasteExercisesToWorkoutSuperset(it)
                }
                updateAllSections()
            }
            R.id.menu_separate_superset -> {
                // Instead of deleting the Superset and all its exercises, we reset
                // the parentId of the exercises in the Superset so that they become regular Exercises.
                listenEntityChangedJob?.cancel()

                val now = System.currentTimeMillis()
                // Each child is detached by clearing parentId and is saved one by one. Only then
                // is the parent deleted, so the children remain as standalone exercises.
                val itemsBaseExercises = items.map { it.baseExercise }
                itemsBaseExercises.forEach {
                    it.parentId = null
                    saveBaseExercise(it)
                }

                deleteBaseExercise(baseExercise)
                findNavController().popBackStack()
            }
            else -> return false
        }
        return true
    }

    override fun onSaveInstanceState(savedInstanceState: Bundle) {
        // Only non-null rest values are stored, so missing keys come back as null when the view is
        // recreated.
        baseExercise.restAfterWarming?.let { savedInstanceState.putInt("restAfterWarming", it) }
        baseExercise.restAfterWorking?.let { savedInstanceState.putInt("restAfterWorking", it) }
        baseExercise.restAfterExercise?.let { savedInstanceState.putInt("restAfterExercise", it) }
        super.onSaveInstanceState(savedInstanceState)
    }

    override fun getFabImageResource(): Int {
        return R.drawable.ic_add_white_24dp
    }

    override fun onFabClicked() {
        // Passes 3 when a day is loaded and 6 otherwise, with the parent's id as entityId.
        val entityType = if (day != null) 3 else 6
        findNavController().navigateSafe(
            SupersetInfoAeFragmentDirections.actionSupersetInfoAeFragmentToExerciseInfoAeFragment(
                entityType = entityType,
                entityId = baseExercise.id
            )
        )
    }

    override fun onPause() {
        super.onPause()
        // A changed child order is saved even when no rest time was edited.
        savePositionsIfNecessary()
        // Rest times are saved once, on pause, rather than on every pick. Saving the active
        // workout's exercise also starts a full refresh.
        if (isExerciseEdited) {
            saveBaseExercise(baseExercise)

            workout?.let { w ->
                activeWorkoutRepo.getActiveWorkout()?.let { aw ->
                    if (aw.id == w.id) {
                        updateAllUseCase.executeAsync("edit superset rest time in active workout")
                    }
                }
            }
        }
        // Resets the hint so it is hidden when the screen comes back.
        binding.tvLoopFinishedHint.visibility = View.GONE
    }

    /**
     * Returns false when nothing is loaded or when a flagged reload finds the parent gone;
     * otherwise it returns true. It reloads only the side whose flag is set and clears that flag
     * first. Example: in workout mode with workoutChanged true and the exercise deleted,
     * getWExercise returns null, so the result is false.
     */
    private fun checkEntity(): Boolean {
        if (day == null && workout == null) return false

        if (day != null && programChanged) {
            programChanged = false
            // The let block ends with an assignment, so the elvis returns false only when
            // getExercise returns null.
            programRepo.getExercise(args.entityId)?.let {
                exercise = it
                day = programRepo.getDay(it.dayId)
            } ?: return false

        } else if (workout != null && workoutChanged) {
            workoutChanged = false
            workoutRepo.getWExercise(args.entityId)?.let {
                wExercise = it
                workout = workoutRepo.getWorkout(it.workoutId)
            } ?: return false
        }
        return true
    }

    private fun toggleSelection(exerciseId: Long) {
        // Items are replaced by copies rather than changed in place, and a new list is submitted
        // so the list adapter sees a change.
        items = items.map { item ->
            if (item.baseExercise.id == exerciseId) item.copy(selected = !item.selected) else item
        }.toMutableList()
        adapter.submitList(items)
    }

    private fun clearSelection() {
        // Only selected items are copied; the others keep their objects.
        items = items.map { item ->
            if (item.selected) item.copy(selected = false) else item
        }.toMutableList()
        adapter.submitList(items)
    }

    private fun setListeners() {
        // listeners for rest times section
        binding.incRest.ivRestTooltip.setOnSafeClickListener {
            // Shows the shared rest tooltip under the key "exercise_rest".
            tooltipRepo.showCommonTooltip(
                it,
                R.string.exercise_rest_tooltip,
                "exercise_rest"
            )
        }

        binding.incRest.llRestAfterWarming.setOnSafeClickListener {
            // The picker opens at the stored value, or at the global restTime1 when the value is
            // unset. Setting a time stores its seconds, and the clear button stores null; both
            // refresh the rows and mark the parent edited.
            PickDurationFragment.newInstance(
                minutePickerStyle = 2,
                currentDurationSec = baseExercise.restAfterWarming ?: prefRepo.restTime1,
                title = getString(R.string.exercise_warmupRest_title),
                neutralButtonName = getString(R.string.action_clear),
                callback = object : PickDurationFragment.DurationListener {
                    override fun onDurationSet(durationSec: Int) {
                        baseExercise.restAfterWarming = durationSec
                        updateRestSection()
                        fixDataEditing()
                    }

                    override fun onNeutralButtonClicked() {
                        baseExercise.restAfterWarming = null
                        updateRestSection()
                        fixDataEditing()
                    }
                }
            )
                .show(requireActivity().supportFragmentManager, "dlg1")
        }

        binding.incRest.llRestAfterWorking.setOnSafeClickListener {
            // Same flow as the warm-up picker, for rest after working sets, with restTime2 as the
            // fallback.
            PickDurationFragment.newInstance(
                minutePickerStyle = 2,
                currentDurationSec = baseExercise.restAfterWorking ?: prefRepo.restTime2,
                title = getString(R.string.exercise_workingRest_title),
                neutralButtonName = getString(R.string.action_clear),
                callback = object : PickDurationFragment.DurationListener {
                    override fun onDurationSet(durationSec: Int) {
                        baseExercise.restAfterWorking = durationSec
                        updateRestSection()
                        fixDataEditing()
                    }

                    override fun onNeutralButtonClicked() {
                        baseExercise.restAfterWorking = null
                        updateRestSection()
                        fixDataEditing()
                    }
                }
            )
                .show(requireActivity().supportFragmentManager, "dlg1")
        }

        binding.incRest.llRestAfterExercise.setOnSafeClickListener {
            // Same flow again, for rest after the whole exercise, with restTime3 as the fallback.
            PickDurationFragment.newInstance(
                minutePickerStyle = 2,
                currentDurationSec = baseExercise.restAfterExercise ?: prefRepo.restTime3,
                title = getString(R.string.exercise_rest_title),
                neutralButtonName = getString(R.string.action_clear),
                callback = object : PickDurationFragment.DurationListener {
                    override fun onDurationSet(durationSec: Int) {
                        baseExercise.restAfterExercise = durationSec
                        updateRestSection()
                        fixDataEditing()
                    }

                    override fun onNeutralButtonClicked() {
                        baseExercise.restAfterExercise = null
                        updateRestSection()
                        fixDataEditing()
                    }
                }
            )
                .show(requireActivity().supportFragmentManager, "dlg1")
        }

        binding.incRest.ibRestTimesMore.setOnSafeClickListener {
            // Opens the menu for setting or clearing all three rest times at once.
            showPopupMenu()
        }

        // listeners for actions section
        binding.btnFinish.setOnSafeClickListener {
            // Only a workout parent can be finished; for a program parent the click does nothing,
            // and updateMainActionsSection also hides this section.
            when (val current = baseExercise) {
                is WExercise -> {
                    startFinishFlow(wExercise = current)
                }
            }
        }
    }

    private fun initHintSection() {
        // The loop-finished hint starts hidden; this screen only ever hides it.
        binding.tvLoopFinishedHint.visibility = View.GONE
    }

    private fun initRestSection() {
        binding.incRest.run {
            // An empty rest row shows a program-style hint in a day and a different hint in a
            // workout.
            if (day != null) {
                tvRestAfterWarming.setHint(R.string.exercise_restAuto_hint)
                tvRestAfterWorking.setHint(R.string.exercise_restAuto_hint)
                tvRestAfterExercise.setHint(R.string.exercise_restAuto_hint)

            } else if (workout != null) {
                tvRestAfterWarming.setHint(R.string.exercise_restNo_hint)
                tvRestAfterWorking.setHint(R.string.exercise_restNo_hint)
                tvRestAfterExercise.setHint(R.string.exercise_restNo_hint)
            }
        }
    }

    /**
     * Deletes the selected children after confirmation, then reloads. The reloaded items have no
     * selection, so updateActionMode closes the action mode.
     */
    private fun showDeleteDialog() {
        val selected = items.filter { it.selected }
        val selectedNames = selected.map { item ->
            thExerciseRepo.getThExercise(item.baseExercise.thExerciseId)?.bestName
        }
        getAct().showDeleteDialog(selectedNames) {
            selected.forEach { deleteBaseExercise(it.baseExercise) }
            updateAllSections()
        }
    }

    private fun startFinishFlow(wExercise: WExercise) {
        // Asks for confirmation only when the setting allows it and the workout is in process;
        // otherwise it finishes at once.
        if (isNeedToShowFinishDialog(wExercise)) {
            showFinishWExerciseDialog(wExercise)
        } else {
            finishWExercise(wExercise)
        }
    }

    private fun isNeedToShowFinishDialog(wExercise: WExercise): Boolean {
        // The setting defaults to true, so the question is asked until the user turns it off.
        if (prefRepo.getBoolean("askAboutFinishWorkout", true).not())
            return false

        // Expects the owning workout to exist; the non-null assertion throws if it does not.
        val workout = workoutRepo.getWorkout(wExercise.workoutId)!!
        return workoutRepo.getWorkoutState(workout) == WorkoutState.WORKOUT_IN_PROCESS
    }

    private fun showFinishWExerciseDialog(wExercise: WExercise) {
        MaterialAlertDialogBuilder(requireContext())
            .setMessage(R.string.wExercise_finish_msg)
            .setPositiveButton(R.string.action_finish) { _, _ ->
                finishWExercise(wExercise)
            }
            .setNegativeButton(R.string.action_cancel, null)
            .show()
    }

    private fun finishWExercise(wExercise: WExercise) {
        // New records are gathered before the exercise is marked finished and its statistics are
        // saved.
        val newRecords = getNewRecords(wExercise)

        val now = System.currentTimeMillis()
        workoutRepo.setWExerciseFinished(wExercise, now)
        workoutRepo.calcAndSaveWExerciseStatistic(wExercise)

        // Workout statistics are recalculated after the exercise's own statistics have been saved.
        val workout = workoutRepo.getWorkout(wExercise.workoutId)!!
        workoutRepo.calcAndSaveWorkoutStatistic(workout)

        activeWorkoutRepo.getActiveWorkout()?.let {
            if (it.id == wExercise.workoutId) {
                updateAllUseCase.executeAsync("finish superset in active workout")
            }
        }
        // Sends an empty result under EXTRA_REQUEST_KEY_FINISH_SUPERSET to any listener registered
        // for that key.
        setFragmentResult(
            EXTRA_REQUEST_KEY_FINISH_SUPERSET,
            bundleOf()
        )
        // go back, or show the new records if there are any
        if (newRecords.isEmpty()) {
            findNavController().popBackStack()
        } else {
            workoutRepo.setNewRecords(newRecords)
            val navDir = SupersetInfoAeFragmentDirections
                .actionSupersetInfoAeFragmentToWExerciseNewRecordsFragment()
            findNavController().navigateSafe(navDir)
        }
    }

    private fun getNewRecords(wExercise: WExercise): List<RecordNew> {
        val newRecords = mutableListOf<RecordNew>()
        // Records are reported only when the global history covers at least this many workouts, 5
        // by default. Example: with 3 checked workouts and a threshold of 5, nothing is added.
        val checkRecordsWorkoutsAmount = prefRepo.getInt(
            "defaultWorkoutAmountForShowingRecordMsg", 5
        )
        // A parent with children collects records for each child separately; otherwise the
        // exercise itself is checked.
        if (wExercise.hasChild) {
            val wExercises = workoutRepo.getChildWExercises(wExercise)
            wExercises
                .forEach { childWExercise ->
                    val thExercise = thExerciseRepo.getThExercise(childWExercise.thExerciseId)!!
                    val records = workoutRepo.findGlobalRecords(thExercise)
                    if (records.checkedWorkoutsAmount >= checkRecordsWorkoutsAmount) {
                        newRecords.addAll(workoutRepo.findNewRecords(childWExercise, records))
                    }
                }
        } else {
            val thExercise = thExerciseRepo.getThExercise(wExercise.thExerciseId)!!
            val records = workoutRepo.findGlobalRecords(thExercise)
            if (records.checkedWorkoutsAmount >= checkRecordsWorkoutsAmount) {
                newRecords.addAll(workoutRepo.findNewRecords(wExercise, records))
            }
        }

        return newRecords
    }

    private fun savePositionsIfNecessary() {
        // Does nothing unless a drag has changed the order since the last save.
        if (!itemsOrderChanged) return
        tooltipRepo.fixDrag()
        itemsOrderChanged = false
        // orderNum is 1-based by list position: after [B, A, C] is saved, B is 1, A is 2 and C is
        // 3. Every child is saved, not only the ones that moved.
        items.forEachIndexed { index, item ->
            item.baseExercise.orderNum = index + 1
            saveBaseExercise(item.baseExercise)
        }
    }

    private fun initTableSection() {
        adapter = ExercisesAdapter(localeRepo, workoutRepo, thExerciseRepo, themeManager)
        adapter.setActionListener(object : ExercisesAdapter.ActionListener {
            override fun onItemClick(item: BaseExerciseItem) {
                // Outside action mode a click opens the child; inside action mode it toggles the
                // child's selection.
                if (getAct().actionMode == null) {
                    val baseExerciseId = item.baseExercise.id

                    val navDir = if (day != null) {
                        SupersetInfoAeFragmentDirections
                            .actionSupersetInfoAeFragmentToExerciseInfoAeFragment(
                                ENTITY_TYPE_DAY_EXERCISE,
                                baseExerciseId
                            )
                    } else {
                        // In workout mode, a listener for "finishCircuit" is registered before
                        // navigating. When that result comes back, a visible screen reloads and
                        // may open the timer.
                        setFragmentResultListener("finishCircuit") { _, _ ->
                            if (isVisible) {
                                updateAllSections()
                                autoOpenTimerIfNecessary()
                            }
                        }
                        SupersetInfoAeFragmentDirections
                            .actionSupersetInfoAeFragmentToWExerciseFragment(baseExerciseId)
                    }
                    findNavController().navigateSafe(navDir)
                } else {
                    toggleSelection(item.baseExercise.id)
                    updateActionMode()
                }
            }

            // A long press starts action mode if needed and selects the pressed child.
            override fun onItemLongClick(item: BaseExerciseItem) {
                createActionModeIfNecessary()
                toggleSelection(item.baseExercise.id)
                updateActionMode()
            }

            override fun onImageClicked(item: BaseExerciseItem) {
                // Opens the exercise template only when the child has a template id.
                item.baseExercise.thExerciseId?.let {
                    val navDir = SupersetInfoAeFragmentDirections
                        .actionSupersetInfoAeFragmentToThExerciseFragment(
                            id = it,
                            addToTraining = false,
                            weDayUid = null,
                            isInSelectMode = true
                        )
                    findNavController().navigateSafe(navDir)
                }
            }

            override fun onItemDrag(holder: ExerciseHolder) {
                // Dragging is ignored during action mode. A drag that starts marks the order as
                // changed and the parent as edited.
                if (getAct().actionMode == null) {
                    itemTouchHelper.startDrag(holder)
                    itemsOrderChanged = true
                    fixDataEditing()
                }
            }

            override fun onItemMoved(fromPosition: Int, toPosition: Int) {
                itemsOrderChanged = true
                // Keeps items in step with the adapter's move. Example: moving from 0 to 2 in [A,
                // B, C] gives [B, C, A].
                items.removeAt(fromPosition).also { items.add(toPosition, it) }
            }
        }
        )
        binding.rvItems.layoutManager = LinearLayoutManager(context)
        binding.rvItems.adapter = adapter
        binding.rvItems.pushWaveEffectOutside()

        // The drag callback works on the adapter, and onItemMoved above mirrors each move into
        // items.
        itemTouchHelper =
            ItemTouchHelper(SimpleItemTouchHelperCallback(adapter) as ItemTouchHelper.Callback)
        itemTouchHelper.attachToRecyclerView(binding.rvItems)

        binding.incHint.root.setOnSafeClickListener {
            // The hint row opens a dialog that describes this screen.
            getAct().showHintDialog(getString(R.string.superset_screenDescription_hint))
        }
    }

    private fun createActionModeIfNecessary() {
        // The activity holds at most one action mode, and it is stored in getAct().actionMode.
        if (getAct().actionMode != null) return

        getAct().actionMode = getAct().startSupportActionMode(object :
            ActionMode.Callback {
            // Called when the action mode is created. startSupportActionMode(...) was called
            override fun onCreateActionMode(actionMode: ActionMode, menu: Menu): Boolean {
                actionMode.menuInflater.inflate(R.menu.fragment_cab_superset, menu)
                return true
            }

            override fun onActionItemClicked(actionMode: ActionMode, menuItem: MenuItem): Boolean {
                // Any pending order change is saved before an action runs, so edits, copies and
                // deletions work on saved positions.
                savePositionsIfNecessary()

                when (menuItem.itemId) {
                    R.id.menu_edit -> {
                        val selectedBaseExercises = items.filter { it.selected }
                        // Editing needs exactly one selected child; with any other count the click
                        // is not handled.
                        if (selectedBaseExercises.size != 1) return false

                        val entityType = when {
                            day != null -> ENTITY_TYPE_DAY_EXERCISE
                            else -> ENTITY_TYPE_WORKOUT_EXERCISE
                        }
                        val navDir = SupersetInfoAeFragmentDirections
                            .actionSupersetInfoAeFragmentToExerciseInfoAeFragment(
                                entityType = entityType,
                                entityId = selectedBaseExercises[0].baseExercise.id
                            )
                        findNavController().navigateSafe(navDir)

                    }
                    R.id.menu_copy -> {
                        copySelectedExercises()

                    }
                    R.id.menu_delete -> {
                        showDeleteDialog()
                    }
                    R.id.menu_extract -> {
                        extractFromSuperset()
                    }
                    else -> return false
                }
                return true
            }

            // Called when the user exits the action mode.
            override fun onDestroyActionMode(actionMode: ActionMode) {
                // Clears the activity's reference first, then drops the selection so the list
                // shows no checked rows.
                getAct().actionMode = null
                clearSelection()
            }

            override fun onPrepareActionMode(actionMode: ActionMode, menu: Menu): Boolean {
                // The menu is not changed here; updateActionMode changes the edit item directly
                // instead.
                return false
            }
        })
    }

    /**
     * The list is reloaded first, because the action mode and the options menu read items and the
     * adapter's item count.
     */
    internal fun updateAllSections() {
        requestDataAndUpdateTableSection()
        updateMainActionsSection()
        updateRestSection()
        updateActionMode()
        updateOptionsMenu()
    }

    private fun requestDataAndUpdateTableSection() {
        // Every reload builds new items with nothing selected, so any open action mode finishes in
        // updateActionMode.
        items = getBaseExerciseChild().map { BaseExerciseItem(it) }.toMutableList()
        binding.rvItems.manageListHeight(isListEmpty = items.isEmpty()) {
            adapter.submitList(items)
        }

        // Fades between the list and the empty-state hint, which is visible only when there are no
        // children.
        TransitionManager.beginDelayedTransition(binding.root as ViewGroup, Fade())
        binding.incHint.llHintRoot.isVisible = items.isNotEmpty().not()
    }

    private fun getBaseExerciseChild(): List<BaseExercise> {
        // Program children come from the program repository. If it returns null, the method falls
        // through to an empty list, because wExercise is null in program mode.
        exercise?.let {
            programRepo.getChildExercises(it.id)?.let { children -> return children }
        }
        wExercise?.let {
            return workoutRepo.getChildWExercises(it)
        }
        return emptyList()
    }

    private fun extractFromSuperset() {
        /**
         * All items which are not member of the Superset have their parentId value equal to null.
         * So "extracting from superset" is very simple for a single exercise in the Superset:
         * just reset its parentId value.
         */
        val now = System.currentTimeMillis()
        // Only the selected children are detached and saved. The parent and the other children
        // stay, and the reload removes the extracted ones from the list.
        val selectedBaseExercises = items.filter { it.selected }
        selectedBaseExercises.forEach {
            it.baseExercise.parentId = null
            saveBaseExercise(it.baseExercise)
        }

        updateAllSections()
    }

    /**
     * Opens the timer, right away or after a snackbar countdown,
     * if auto-forwarding to the timer is enabled.
     */
    internal fun autoOpenTimerIfNecessary() {
        // Auto-forwarding to the timer is off unless the user has enabled it.
        if (prefRepo.getBoolean("isAutoForwardToTimer", false).not())
            return

        // Opens the timer so it returns to the active exercise when done.
        val timerAction = {
            val intent = TimerActivity.getStartIntent(
                context = requireContext(),
                returnTo = TimerActivity.ReturnType.ACTIVE_EXERCISE
            )
            getAct().startActivity(intent)
            getAct().overridePendingTransition(R.anim.slide_up, R.anim.dont_move)
        }
        // The delay defaults to 2 seconds. A value of 0 opens the timer at once; any other value
        // shows a countdown snackbar that then runs the same action.
        val delaySec = prefRepo.getInt("autoForwardToTimerDelay", 2)
        if (delaySec == 0) {
            timerAction()
        } else {
            getAct().showAutoActionSnackbar(
                msg = getString(R.string.timer_autoOpening_msg),
                delaySec = delaySec,
                action = timerAction
            )
        }
    }

    private fun copySelectedExercises() {
        // The buffer is emptied first, so it holds only this selection.
        copyPastRepo.clearExercisesBuffer()
        // parentId is cleared on the in-memory objects, so the buffered copies are standalone;
        // nothing is saved to the repository here.
        val selectedBaseExercises =
            items.filter { it.selected }.onEach {
                it.baseExercise.parentId = null
            }
        if (day != null)
            // The cast matches the loaded side: Exercise in a day, WExercise in a workout.
            copyPastRepo.addExercisesToCopied(selectedBaseExercises.map { it.baseExercise as Exercise })
        else if (workout != null)
            copyPastRepo.addWExercisesToCopied(selectedBaseExercises.map { it.baseExercise as WExercise })

        // The list is reloaded so items no longer holds the objects handed to the buffer.
        requestDataAndUpdateTableSection()
        updateActionMode()
        updateOptionsMenu()
        toast(R.string.msg_copied)
    }

    private fun updateActionMode() {
        // With nothing selected, the action mode is finished. Otherwise its title shows the count,
        // and edit is visible only for exactly one selected child.
        val selected = items.count { it.selected }
        if (selected == 0) {
            // finish action mode, if it is active (cab is showing)
            getAct().finishActionMode()
        } else {
            // update title, if action mode is active
            getAct().actionMode?.let {
                it.title = selected.toString()
                // hide 'edit' menu item if many items selected
                it.menu.findItem(R.id.menu_edit).isVisible = (selected == 1)
            }
        }
    }

    internal fun fixDataEditing() {
        // Only raises the flag; the saving happens in onPause.
        isExerciseEdited = true
    }

    private fun showPopupMenu() {
        // Anchored to the rest "more" button and aligned to its right edge.
        val popup = PopupMenu(requireContext(), binding.incRest.ibRestTimesMore, Gravity.RIGHT)
        popup.inflate(R.menu.pm_rest_superset)

        // The clear action's title is worded differently for a day and for a workout.
        val clearMenuItemTitle = if (day != null)
            getString(R.string.exercise_clearV1_action)
        else
            getString(R.string.exercise_clearV2_action)
        popup.menu.findItem(R.id.menu_clear).title = clearMenuItemTitle

        popup.setOnMenuItemClickListener { item: MenuItem ->
            when (item.itemId) {
                R.id.menu_setGlobal -> {
                    // Copies the current global defaults onto this superset, to be saved on pause.
                    baseExercise.restAfterWarming = prefRepo.restTime1
                    baseExercise.restAfterWorking = prefRepo.restTime2
                    baseExercise.restAfterExercise = prefRepo.restTime3
                    updateRestSection()
                    fixDataEditing()
                    true
                }
                R.id.menu_clear -> {
                    // Clearing all three times also marks the parent edited; in a workout, a
                    // longer hint toast follows.
                    baseExercise.restAfterWarming = null
                    baseExercise.restAfterWorking = null
                    baseExercise.restAfterExercise = null
                    updateRestSection()
                    fixDataEditing()

                    if (workout != null) {
                        toastLong(R.string.exercise_disableRestCalculating_hint)
                    }
                    true
                }
                else -> false
            }
        }
        popup.show()
    }

    private fun updateRestSection() {
        with(binding.incRest) {
            // An empty string lets the hint set in initRestSection show through.
            tvRestAfterWarming.text = baseExercise.restAfterWarming?.toDurationAsTime2BySec() ?: ""
            tvRestAfterWorking.text = baseExercise.restAfterWorking?.toDurationAsTime2BySec() ?: ""
            tvRestAfterExercise.text = baseExercise.restAfterExercise?.toDurationAsTime2BySec() ?: ""
        }
    }

    private fun updateMainActionsSection() {
        // The finish section is visible for a workout exercise that is in process, overdue or in
        // the other state; in every other case it is hidden.
        val visibleState = when (val current = baseExercise) {
            is WExercise -> when (workoutRepo.getWExerciseState(current)) {
                WExerciseState.WEXERCISE_IN_PROCESS -> View.VISIBLE
                WExerciseState.WEXERCISE_IN_PROCESS_OVERDUE -> View.VISIBLE
                WExerciseState.WEXERCISE_OTHER -> View.VISIBLE
                else -> View.GONE
            }
            is Exercise -> View.GONE
            else -> View.GONE
        }
        binding.llActionsSection.visibility = visibleState
    }

    private fun saveBaseExercise(baseExerciseToSave: BaseExercise?) {
        // A null argument is ignored. When a day is loaded the program repository is used;
        // otherwise the workout repository is used if a workout is loaded.
        if (baseExerciseToSave == null) return

        when {
            day != null -> {
                programRepo.saveExercise(baseExerciseToSave as Exercise)
            }
            workout != null -> {
                workoutRepo.saveWExercise(baseExerciseToSave as WExercise)
            }
        }
    }

    private fun deleteBaseExercise(baseExerciseToDelete: BaseExercise?) {
        // A null argument is ignored. Deleting from the active workout also starts a full refresh
        // of that workout.
        if (baseExerciseToDelete == null) return

        when {
            day != null -> {
                // A program delete also needs the owning day, which checkEntity keeps current.
                programRepo.deleteExercise(day!!, baseExerciseToDelete as Exercise)
            }
            workout != null -> {
                workoutRepo.deleteWExercise(baseExerciseToDelete as WExercise)
                activeWorkoutRepo.getActiveWorkout()?.let {
                    if (it.id == workout!!.id) {
                        updateAllUseCase.executeAsync("delete superset in active workout")
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Values of args.entityType that select the program-day or workout source in onCreate.
         */
        const val ENTITY_TYPE_DAY_EXERCISE = 2
        const val ENTITY_TYPE_WORKOUT_EXERCISE = 5
        /**
         * Result key sent when finishing a superset succeeds.
         */
        const val EXTRA_REQUEST_KEY_FINISH_SUPERSET = "finishSuperset"
    }
}

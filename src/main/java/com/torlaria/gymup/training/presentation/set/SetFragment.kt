/*
 * Shows and edits a single workout set, either an existing one or a new one built blank or from a
 * pattern set, and writes it back through WorkoutRepo when the main action runs. onCreate loads
 * the set and its exercise from the navigation arguments, and onCreateView checks they are still
 * valid, fills the inputs and wires the listeners. Each edit flows from a view through a
 * TextWatcher or dialog into the shared `set` object, and each edit refreshes the derived text
 * through updateWeightAdditionalViews and updateStatView. The plus and minus buttons share
 * handleIncDecClick, which uses a per-exercise step. A long press repeats that call through a
 * main-thread Handler until the finger lifts. Saving or deleting recalculates the exercise
 * statistics and pops this screen off the navigation stack.
 */
package com.torlaria.gymup.training.presentation.set

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.os.bundleOf
import androidx.core.view.MenuProvider
import androidx.fragment.app.setFragmentResult
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.torlaria.app_wear.data.Effort
import com.torlaria.app_wear.utils.UnitHelper
import com.torlaria.app_wear.utils.setOnSafeClickListener
import com.torlaria.app_wear.utils.toDurationAsTime2BySec
import com.torlaria.app_wear.utils.toWLN
import com.torlaria.gymup.R
import com.torlaria.gymup.common.presentation.PickDurationFragment
import com.torlaria.gymup.common.presentation.base.fragment.ActionButtonState
import com.torlaria.gymup.common.presentation.base.fragment.MainActionButtonController
import com.torlaria.gymup.common.presentation.base.fragment.MyFragment
import com.torlaria.gymup.common.presentation.base.fragment.UserChangeController
import com.torlaria.gymup.common.presentation.base.fragment.UserIntegrationLevel
import com.torlaria.gymup.common.presentation.widget.CommentView
import com.torlaria.gymup.common.utils.applyDecimalFilter
import com.torlaria.gymup.common.utils.floatOrDefault
import com.torlaria.gymup.common.utils.floatOrNull
import com.torlaria.gymup.common.utils.getIntOrNull
import com.torlaria.gymup.common.utils.getLongOrNull
import com.torlaria.gymup.common.utils.positiveOrNull
import com.torlaria.gymup.databinding.DialogFullWeightFormulaBinding
import com.torlaria.gymup.databinding.DialogStepsBinding
import com.torlaria.gymup.databinding.FragmentSetBinding
import com.torlaria.gymup.education.domain.TooltipRepo
import com.torlaria.gymup.pref.domain.PrefRepo
import com.torlaria.gymup.th_exercise.domain.ThExercise
import com.torlaria.gymup.th_exercise.domain.ThExerciseRepo
import com.torlaria.gymup.th_exercise.domain.getBestName
import com.torlaria.gymup.timer_stopwatch.presentation.StopwatchTimerActivity
import com.torlaria.gymup.training.domain.entity.WExercise
import com.torlaria.gymup.training.domain.entity.WSet
import com.torlaria.gymup.training.domain.entity.getDescription
import com.torlaria.gymup.training.domain.entity.getDistance
import com.torlaria.gymup.training.domain.entity.getDistanceOrNull
import com.torlaria.gymup.training.domain.entity.getFullWeight
import com.torlaria.gymup.training.domain.entity.getIntensity
import com.torlaria.gymup.training.domain.entity.getKoef1Smart
import com.torlaria.gymup.training.domain.entity.getKoef2InUnit
import com.torlaria.gymup.training.domain.entity.get1RM
import com.torlaria.gymup.training.domain.entity.getRepsSmart
import com.torlaria.gymup.training.domain.entity.getSpeed
import com.torlaria.gymup.training.domain.entity.getTonnage
import com.torlaria.gymup.training.domain.entity.getTotalDistance
import com.torlaria.gymup.training.domain.entity.getWeight
import com.torlaria.gymup.training.domain.entity.getWeightOrNull
import com.torlaria.gymup.training.domain.entity.setDistanceInUnit
import com.torlaria.gymup.training.domain.entity.setKoef2Smart
import com.torlaria.gymup.training.domain.entity.setWeightInUnit
import com.torlaria.gymup.training.domain.repository.ActiveWorkoutRepo
import com.torlaria.gymup.training.domain.repository.WorkoutRepo
import com.torlaria.gymup.training.domain.usecase.UpdateAllUseCase
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.koin.android.ext.android.inject

/**
 * Acts as its own main action button controller, user change controller and menu provider. All
 * three roles read and write the same `set` and `wExercise` fields. Any id of zero or less is
 * treated as a set that is not stored yet.
 */
class SetFragment : MyFragment(), MainActionButtonController, UserChangeController, MenuProvider {
    /**
     * Supplies wExerciseId, setId, patternSetId, weightUnit and distanceUnit. An id counts as
     * given only when it is positive.
     */
    private val args: SetFragmentArgs by navArgs()

    private lateinit var binding: FragmentSetBinding
    /**
     * Assigned in onCreate, and reassigned in checkEntity after the workout changes. It stays
     * uninitialized if a lookup in onCreate fails, and onCreateView checks for that before using
     * it.
     */
    lateinit var set: WSet
    lateinit var wExercise: WExercise
    /**
     * Template for a new set. When present, its values are copied into the new set in onCreate.
     */
    private var patternSet: WSet? = null

    private val prefRepo by inject<PrefRepo>()
    private val tooltipRepo by inject<TooltipRepo>()
    private val workoutRepo by inject<WorkoutRepo>()
    private val thExerciseRepo by inject<ThExerciseRepo>()
    private val activeWorkoutRepo by inject<ActiveWorkoutRepo>()
    private val updateAllUseCase: UpdateAllUseCase by inject()
    /**
     * Read once, on first access. When false, a set copied from a pattern starts with no comment.
     */
    private val migrateSetComment: Boolean by lazy {
        prefRepo.getBoolean("isMigrateSetComment", false)
    }

    /**
     * autoIncrement and autoDecrement are raised by a long press on a plus or minus button. The
     * touch listener clears them on ACTION_UP or ACTION_CANCEL, which stops repeatUpdater from
     * posting itself again.
     */
    private var autoIncrement = false
    private var autoDecrement = false
    /**
     * Bound to the main looper, so the repeated increments run on the UI thread and can touch the
     * views directly.
     */
    private val repeatUpdateHandler: Handler = Handler(Looper.getMainLooper())
    /**
     * Tells repeatUpdater which measure the current long press changes. Every long-click handler
     * sets it before posting the runnable.
     */
    private var changeValueType: ChangeValueType? = null

    /**
     * Raised by the workout-change flow started in onCreate. checkEntity consumes it by reloading
     * the set and exercise before the view is built again.
     */
    private var workoutChanged = false

    /**
     * Starts as null. onCreateView replaces it with the "add" or "save" label chosen by
     * getMainActionText.
     */
    override val mainActionButtonState = MutableStateFlow<ActionButtonState?>(null)
    override val userIntegrationLevel = UserIntegrationLevel.ALLOW_CHANGE_AND_CLOSE_ON_CHANGE

    /**
     * Handles the result of the stopwatch activity launched from tvMeasureTime. It is registered
     * as a field initializer because activity result launchers must be registered before the
     * fragment is started.
     */
    private val requestSpentTimeLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode != Activity.RESULT_OK) return@registerForActivityResult
        if (result.data != null && wExercise.isMeasureTime) {
            // elapsedTime arrives in seconds and is stored as minutes, so 90 seconds becomes 1.5.
            // The time label is refreshed directly because no TextWatcher writes time back into
            // the set.
            result.data.getLongOrNull("elapsedTime")?.let { elapsedTime ->
                set.timeMin = elapsedTime / 60f  // sec -> min
                updateTimeView()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The exercise from the arguments is used for a new set. For an existing set, it is
        // replaced below by the exercise that set belongs to.
        workoutRepo.getWExercise(args.wExerciseId)?.let {
            wExercise = it
        }
        (args.setId.positiveOrNull())?.let {
            // If the set or its exercise cannot be loaded, onCreate returns here with `set`
            // uninitialized. checkEntity then reports failure and the screen closes.
            set = workoutRepo.getSet(it) ?: return
            wExercise = workoutRepo.getWExercise(set.wExerciseId) ?: return
        }
        (args.patternSetId.positiveOrNull())?.let {
            // A missing pattern set also ends onCreate early, so everything below is skipped,
            // including the unit setup and the change listener.
            patternSet = workoutRepo.getSet(it) ?: return
        }

        // Runs only when creating a set. An existing set keeps the values it was loaded with.
        if (args.setId.positiveOrNull() == null) {
            if (patternSet == null) {
                // Long.MIN_VALUE marks the blank set as unsaved, because every branch tests
                // `set.id <= 0`. The current time in milliseconds is passed as its creation time.
                set = WSet(
                    Long.MIN_VALUE, wExercise.id, null, null, null, null, null, null, null,
                    System.currentTimeMillis(), null, null
                )
            } else {
                // The copy gets id 0 so it is saved as a new set, and it is moved to this
                // fragment's exercise. It keeps the pattern's measured values.
                set = patternSet!!.copy().apply {
                    id = 0L
                    wExerciseId = wExercise.id
                    // The comment is dropped unless the migrate preference is on.
                    if (!migrateSetComment) comment = null
                }
            }
        }
        // The display units come from the arguments first. Values saved in the instance state then
        // override them, so a unit toggled by the user survives recreation.
        set.desiredWeightUnit = args.weightUnit
        set.desiredDistanceUnit = args.distanceUnit
        // Only effort and the two units are restored here. onSaveInstanceState writes exactly
        // these keys.
        savedInstanceState?.let {
            set.effort = it.getIntOrNull("effort")
            it.getIntOrNull("desiredWeightUnit")?.let { unit ->
                set.desiredWeightUnit = unit
            }
            it.getIntOrNull("desiredDistanceUnit")?.let { unit ->
                set.desiredDistanceUnit = unit
            }
        }

        // The workout id is looked up through the set's own exercise. Change events for other
        // workouts are filtered out.
        val workoutId = workoutRepo.getWorkout(workoutRepo.getWExercise(set.wExerciseId)?.workoutId)?.id
        // Collected in the fragment's lifecycleScope, not the view's. A change made while this
        // view is destroyed is still recorded for the next onCreateView.
        workoutRepo.listenWorkoutChange().filter { it == workoutId }
            .onEach { workoutChanged = true }
            .launchIn(lifecycleScope)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // A set that never loaded, or that no longer exists after a workout change, closes the
        // screen instead of inflating a view.
        if (!checkEntity()) {
            findNavController().popBackStack()
            return null
        }
        binding = FragmentSetBinding.inflate(layoutInflater)
        fillFragment()
        // Weight alone accepts negative input. Every field allows up to 10 digits before the
        // decimal point and 2 after it.
        applyDecimalFilter(binding.etWeight, allowNegative = true, digitBefore = 10, digitAfter = 2)
        applyDecimalFilter(binding.etDistance, allowNegative = false, digitBefore = 10, digitAfter = 2)
        applyDecimalFilter(binding.etReps, allowNegative = false, digitBefore = 10, digitAfter = 2)

        // The label is set before the listeners are wired, and it depends on whether the set is
        // new.
        mainActionButtonState.value = ActionButtonState(getMainActionText())
        // The isAdding flag is passed in, but the listener wiring below only branches on the
        // exercise's measure flags.
        setListeners(set.id <= 0)

        val thExercise = thExerciseRepo.getThExercise(wExercise.thExerciseId)
        setToolbarSubTitle(thExercise?.getBestName())

        // The menu is attached while the view is at least RESUMED, and removed with the view
        // lifecycle.
        requireActivity().addMenuProvider(this, viewLifecycleOwner, Lifecycle.State.RESUMED)
        return binding.root
    }

    override fun onMainActionButtonClicked() {
        // The comment view is read only here. Its text is not written back to the set while
        // typing.
        set.comment = binding.cvComment.text

        // New sets are added. Existing sets, with a positive id, are saved in place.
        if (set.id <= 0) {
            // False when there is no active workout or this set's exercise belongs to another
            // workout.
            val isAddToActiveWorkout = activeWorkoutRepo.getActiveWorkout()
                ?.let { it.id == wExercise.workoutId } ?: false
            // The timers are restarted before the set is added, and the full update runs after it.
            // Both happen only for the active workout.
            if (isAddToActiveWorkout) activeWorkoutRepo.restartTimersTicker()
            workoutRepo.addSet(wExercise, set)
            if (isAddToActiveWorkout)
                updateAllUseCase.executeAsync("add set in active workout")
            // Sends an empty result to the listener for EXTRA_REQUEST_KEY_ADDED_SET. Only
            // additions send it, not saves of existing sets.
            setFragmentResult(EXTRA_REQUEST_KEY_ADDED_SET, bundleOf())
        } else {
            workoutRepo.saveSet(set)
        }

        // The exercise statistics are recalculated after both an add and a save, before the screen
        // closes.
        workoutRepo.calcAndSaveWExerciseStatistic(wExercise)
        findNavController().popBackStack()
    }

    private fun getMainActionText(): String {
        return getString(if (set.id <= 0) R.string.action_addToExercise else R.string.action_save)
    }

    /**
     * Returns false when `set` was never initialized or cannot be reloaded. The caller then pops
     * the screen.
     */
    private fun checkEntity(): Boolean {
        if (!this::set.isInitialized) return false
        // After a workout change, the in-memory set is replaced by the stored one, which drops
        // edits that were not saved. A set with a non-positive id is reloaded by that id like any
        // other.
        if (workoutChanged) {
            workoutChanged = false

            // A null from either lookup ends the check with false, and the screen closes.
            set = workoutRepo.getSet(set.id) ?: return false
            wExercise = workoutRepo.getWExercise(set.wExerciseId) ?: return false
        }
        return true
    }


    /**
     * Effort is written only when set, so a missing key restores as null in onCreate. The units
     * are always written.
     */
    override fun onSaveInstanceState(savedInstanceState: Bundle) {
        set.effort?.let {
            savedInstanceState.putInt("effort", it)
        }
        savedInstanceState.putInt("desiredWeightUnit", set.desiredWeightUnit)
        savedInstanceState.putInt("desiredDistanceUnit", set.desiredDistanceUnit)
        super.onSaveInstanceState(savedInstanceState)
    }

    /**
     * Also called when CommentView reports a change, which writes the text back into the same
     * view.
     */
    fun updateCommentSection(comment: String?) {
        binding.cvComment.setText(comment)
    }

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        menuInflater.inflate(R.menu.fragment_set, menu)
    }

    override fun onPrepareMenu(menu: Menu) {
        // Delete is offered only for a stored set. The menu title repeats the main action label.
        menu.findItem(R.id.menu_delete).isVisible = set.id > 0
        menu.findItem(R.id.menu_addOrSave).title = getMainActionText()
    }

    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            R.id.menu_addOrSave -> onMainActionButtonClicked()
            R.id.menu_changeStep -> {
                // The `!!` assumes the exercise template always exists when this menu item is
                // chosen.
                val thExercise = thExerciseRepo.getThExercise(wExercise.thExerciseId)!!
                showChangeStepDialog(thExercise)
            }

            R.id.menu_delete -> {
                // The delete dialog lists only this set's description. The confirm lambda deletes
                // it, recalculates statistics and closes the screen.
                val titles = listOf(set.getDescription(resources))
                getAct().showDeleteDialog(titles) {
                    workoutRepo.deleteSet(set)
                    workoutRepo.calcAndSaveWExerciseStatistic(wExercise)
                    findNavController().popBackStack()
                }
            }

            else -> return false
        }
        return true
    }

    /**
     * Must run before setListeners. Setting the texts here happens before any TextWatcher is
     * attached, so filling the fields does not write back into the set.
     */
    private fun fillFragment() {
        updateWeightAdditionalViews()
        binding.tvWeightTitle.text = String.format(
            getString(R.string.title_weight),
            UnitHelper.getUnit(resources, set.desiredWeightUnit)
        )
        binding.tvDistanceTitle.text = String.format(
            getString(R.string.title_distance),
            UnitHelper.getUnit(resources, set.desiredDistanceUnit)
        )
        // Values are shown in the desired units. A null value leaves the field empty rather than
        // showing zero.
        binding.etWeight.setText(set.getWeightOrNull(set.desiredWeightUnit)?.toWLN() ?: "")
        binding.etDistance.setText(set.getDistanceOrNull(set.desiredDistanceUnit)?.toWLN() ?: "")
        updateTimeView()
        binding.etReps.setText(set.reps?.toWLN() ?: "")

        // Each input section is visible only if the exercise measures that quantity. setListeners
        // wires the same four flags.
        binding.llWeightSection.visibility = if (wExercise.isMeasureWeight) View.VISIBLE else View.GONE
        binding.llDistanceSection.visibility = if (wExercise.isMeasureDistance) View.VISIBLE else View.GONE
        binding.llTimeSection.visibility = if (wExercise.isMeasureTime) View.VISIBLE else View.GONE
        binding.llRepsSection.visibility = if (wExercise.isMeasureReps) View.VISIBLE else View.GONE

        updateCommentSection(set.comment)
        // Maps the stored effort ids 1 to 5 onto Effort values. Any other value, including null,
        // clears the selector.
        binding.sevEffort.setEffort(
            when (set.effort) {
                1 -> Effort.EFFORT_WARMING
                2 -> Effort.EFFORT_EASY
                3 -> Effort.EFFORT_NORMAL
                4 -> Effort.EFFORT_HARD
                5 -> Effort.EFFORT_LIMIT
                else -> null
            }
        )
        // Runs last so the statistics use all the values shown above.
        updateStatView()
    }

    private fun updateTimeView() {
        // timeMin is in minutes and is shown as seconds, so 1.5 minutes becomes a 90-second
        // duration. Null shows an empty label.
        binding.tvTime.text = set.timeMin?.let { (it * 60f).toLong().toDurationAsTime2BySec() } ?: ""
    }

    private fun showChangeStepDialog(thExercise: ThExercise) {
        // Each field pairs a measure code with a unit code, matching handleIncDecClick: 1 and 1
        // for kg, 5 and 3 for lb, 3 and 13 for km, 6 and 15 for mi, 4 with no unit for reps, 2
        // with no unit for time. The hint shows the global step. The text is filled only when this
        // exercise has its own step.
        val binding = DialogStepsBinding.inflate(layoutInflater)
        // weight (kg)
        binding.etWeight.hint =
            thExerciseRepo.getGlobalStep(1, 1).toWLN()
        applyDecimalFilter(binding.etWeight, allowNegative = false, digitBefore = 10, digitAfter = 2)
        // A field is left empty when no individual step exists, so the positive button resets it
        // instead of saving the global value.
        thExerciseRepo.getIndividualStep(thExercise.id, 1, 1)
            ?.let { binding.etWeight.setText(it.toWLN()) }
        // weight (lb)
        binding.etWeightLb.hint =
            thExerciseRepo.getGlobalStep(5, 3).toWLN()
        applyDecimalFilter(binding.etWeightLb, allowNegative = false, digitBefore = 10, digitAfter = 2)
        thExerciseRepo.getIndividualStep(thExercise.id, 5, 3)
            ?.let { binding.etWeightLb.setText(it.toWLN()) }
        // distance (km)
        binding.etDistance.hint =
            thExerciseRepo.getGlobalStep(3, 13).toWLN()
        applyDecimalFilter(binding.etDistance, allowNegative = false, digitBefore = 10, digitAfter = 2)
        thExerciseRepo.getIndividualStep(thExercise.id, 3, 13)
            ?.let { binding.etDistance.setText(it.toWLN()) }
        // distance (mi)
        binding.etDistanceMi.hint =
            thExerciseRepo.getGlobalStep(6, 15).toWLN()
        applyDecimalFilter(binding.etDistanceMi, allowNegative = false, digitBefore = 10, digitAfter = 2)
        thExerciseRepo.getIndividualStep(thExercise.id, 6, 15)
            ?.let { binding.etDistanceMi.setText(it.toWLN()) }
        // reps
        binding.etReps.hint = "1"
        applyDecimalFilter(binding.etReps, allowNegative = false, digitBefore = 10, digitAfter = 2)
        // Reps has no global step lookup, so its hint is the literal "1".
        thExerciseRepo.getIndividualStep(thExercise.id, 4, null)
            ?.let { binding.etReps.setText(it.toWLN()) }
        // time
        binding.etTime.hint = thExerciseRepo.getGlobalStep(2, null).toWLN()
        // Time is the only step field here without a decimal filter.
        thExerciseRepo.getIndividualStep(thExercise.id, 2, null)
            ?.let { binding.etTime.setText(it.toWLN()) }

        // Cancel discards all edits. Save applies each of the six fields independently.
        MaterialAlertDialogBuilder(requireContext()).apply {
            setTitle(R.string.set_stepSetting_title)
            setView(binding.root)
            setNegativeButton(R.string.action_cancel, null)
            // For each field, a parsable value is saved as that measure's step. An empty or
            // unparsable field resets the step. If saving throws, the step is also reset.
            setPositiveButton(R.string.action_save) { _, _ ->
                binding.etWeight.floatOrNull()?.let { weightStep ->
                    try {
                        thExerciseRepo.saveStep(thExercise.id, 1, weightStep);
                    } catch (ignored: Exception) {
                        thExerciseRepo.resetStep(thExercise.id, 1)
                    }
                } ?: thExerciseRepo.resetStep(thExercise.id, 1)

                binding.etWeightLb.floatOrNull()?.let { weightStep ->
                    try {
                        thExerciseRepo.saveStep(thExercise.id, 5, weightStep);
                    } catch (ignored: Exception) {
                        thExerciseRepo.resetStep(thExercise.id, 5)
                    }
                } ?: thExerciseRepo.resetStep(thExercise.id, 5)

                binding.etDistance.floatOrNull()?.let { distanceStep ->
                    try {
                        thExerciseRepo.saveStep(thExercise.id, 3, distanceStep);

                    } catch (ignored: Exception) {
                        thExerciseRepo.resetStep(thExercise.id, 3)
                    }
                } ?: thExerciseRepo.resetStep(thExercise.id, 3)

                binding.etDistanceMi.floatOrNull()?.let { distanceStep ->
                    try {
                        thExerciseRepo.saveStep(thExercise.id, 6, distanceStep);
                    } catch (ignored: Exception) {
                        thExerciseRepo.resetStep(thExercise.id, 6)
                    }
                } ?: thExerciseRepo.resetStep(thExercise.id, 6)

                binding.etReps.floatOrNull()?.let { repsStep ->
                    try {
                        thExerciseRepo.saveStep(thExercise.id, 4, repsStep);
                    } catch (ignored: Exception) {
                        thExerciseRepo.resetStep(thExercise.id, 4)
                    }
                } ?: thExerciseRepo.resetStep(thExercise.id, 4)

                binding.etTime.floatOrNull()?.let { timeStep ->
                    try {
                        thExerciseRepo.saveStep(thExercise.id, 2, timeStep);
                    } catch (ignored: Exception) {
                        thExerciseRepo.resetStep(thExercise.id, 2)
                    }
                } ?: thExerciseRepo.resetStep(thExercise.id, 2)
            }
        }.show()
    }

    /**
     * The duration picker works in whole seconds, while the set stores minutes. Clearing the
     * picker passes null, which clears the time.
     */
    private fun showTimeDialog(tvTime: TextView, subset: WSet) {
        // Null time opens the picker at 0 seconds. Fractions of a second are dropped, so 1.51
        // minutes opens at 90.
        val currentVal = ((subset.timeMin ?: 0f) * 60).toInt()
        val fragment = PickDurationFragment.newInstance(
            1,
            currentVal,
            getString(R.string.msg_time),
            getString(R.string.action_clear),
            object : PickDurationFragment.DurationListener {
                override fun onDurationSet(durationSec: Int?) {
                    // The time is written straight into the set, and the label is updated by hand.
                    // The tvTime watcher only refreshes the statistics.
                    subset.timeMin = durationSec?.let { it / 60f }
                    tvTime.text = durationSec?.toLong()?.toDurationAsTime2BySec() ?: ""
                }
            }
        )
        // Shown through the activity's fragment manager under the tag "dlg1".
        fragment.show(requireActivity().supportFragmentManager, "dlg1")
    }

    /**
     * Wires only the controls of sections the exercise measures, plus effort, comment and the
     * full-weight formula, which are always wired.
     */
    private fun setListeners(isAdding: Boolean) {
        // Each run performs one step for changeValueType and reposts itself 200 ms later. It stops
        // without reposting once both flags are false or no type is set.
        val repeatUpdater: Runnable = object : Runnable {
            override fun run() {
                if (autoIncrement) {
                    when (changeValueType) {
                        ChangeValueType.WEIGHT -> incDecWeight(true)
                        ChangeValueType.DISTANCE -> incDecDistance(true)
                        ChangeValueType.TIME -> incDecTime(true)
                        ChangeValueType.REPS -> incDecReps(true)
                        else -> return
                    }
                } else if (autoDecrement) {
                    when (changeValueType) {
                        ChangeValueType.WEIGHT -> incDecWeight(false)
                        ChangeValueType.DISTANCE -> incDecDistance(false)
                        ChangeValueType.TIME -> incDecTime(false)
                        ChangeValueType.REPS -> incDecReps(false)
                        else -> return
                    }
                } else {
                    return
                }
                // Increment takes priority when both flags are true. Reaching this line means a
                // step was taken.
                repeatUpdateHandler.postDelayed(this, 200)
            }
        }
        // Shared by every plus and minus button. It only clears the repeat flags on release or
        // cancel.
        val onBuIncrementTouchListener =
            View.OnTouchListener { _, motionEvent ->
                if (motionEvent.action == MotionEvent.ACTION_UP || motionEvent.action == MotionEvent.ACTION_CANCEL) {
                    autoIncrement = false
                    autoDecrement = false
                }
                // Returns false so the normal click and long-click handling still receives the
                // touch.
                false
            }
        if (wExercise.isMeasureWeight) {
            binding.tvWeightTitle.setOnSafeClickListener {
                // toggle between kg (1) and lb (3)
                val newUnit = if (set.desiredWeightUnit == 1) 3 else 1
                set.desiredWeightUnit = newUnit
                binding.tvWeightTitle.text = String.format(
                    getString(R.string.title_weight),
                    UnitHelper.getUnit(resources, newUnit)
                )
                // The field is refilled only when a weight exists. The new text passes through the
                // etWeight watcher, which stores it again in the new unit.
                if (set.weightKg != null) {
                    binding.etWeight.setText(set.getWeight(newUnit).toWLN())
                }
                // Setting the text moves the cursor to the start, so a focused field gets its
                // cursor put back at the end.
                if (binding.etWeight.isFocused) binding.etWeight.setSelection(binding.etWeight.text.length)
            }
            binding.etWeight.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable) {

                    // Empty or unparsable text clears the weight. Otherwise the typed number is
                    // read in the currently displayed unit.
                    set.setWeightInUnit(binding.etWeight.floatOrNull(), set.desiredWeightUnit)

                    updateWeightAdditionalViews()
                    updateStatView()
                }
            })
            binding.ibIncreaseWeight.setOnClickListener { incDecWeight(true) }
            // The first repeated step is posted at once. Returning false leaves the long click
            // unconsumed.
            binding.ibIncreaseWeight.setOnLongClickListener {
                autoIncrement = true
                changeValueType = ChangeValueType.WEIGHT
                repeatUpdateHandler.post(repeatUpdater)
                false
            }
            binding.ibIncreaseWeight.setOnTouchListener(onBuIncrementTouchListener)
            binding.ibDecreaseWeight.setOnClickListener { incDecWeight(false) }
            binding.ibDecreaseWeight.setOnLongClickListener {
                autoDecrement = true
                changeValueType = ChangeValueType.WEIGHT
                repeatUpdateHandler.post(repeatUpdater)
                false
            }
            binding.ibDecreaseWeight.setOnTouchListener(onBuIncrementTouchListener)
        }
        if (wExercise.isMeasureDistance) {
            binding.tvDistanceTitle.setOnSafeClickListener {
                // toggle between km (13) and mi (15)
                val newUnit = if (set.desiredDistanceUnit == 13) 15 else 13
                set.desiredDistanceUnit = newUnit

                binding.tvDistanceTitle.text = String.format(
                    getString(R.string.title_distance),
                    UnitHelper.getUnit(
                        resources,
                        set.desiredDistanceUnit
                    )
                )
                // As with weight, setting the text triggers the distance watcher, which stores the
                // value in the new unit.
                if (set.distanceM != null) binding.etDistance.setText(set.getDistance(newUnit).toWLN())
                if (binding.etDistance.isFocused) binding.etDistance.setSelection(binding.etDistance.text.length)
            }
            binding.etDistance.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable) {

                    // Distance has no extra info line, so only the statistics are refreshed.
                    set.setDistanceInUnit(binding.etDistance.floatOrNull(), set.desiredDistanceUnit)

                    updateStatView()
                }
            })
            binding.ibIncreaseDistance.setOnClickListener { incDecDistance(true) }
            binding.ibIncreaseDistance.setOnLongClickListener {
                autoIncrement = true
                changeValueType = ChangeValueType.DISTANCE
                repeatUpdateHandler.post(repeatUpdater)
                false
            }
            binding.ibIncreaseDistance.setOnTouchListener(onBuIncrementTouchListener)
            binding.ibDecreaseDistance.setOnClickListener { incDecDistance(false) }
            binding.ibDecreaseDistance.setOnLongClickListener {
                autoDecrement = true
                changeValueType = ChangeValueType.DISTANCE
                repeatUpdateHandler.post(repeatUpdater)
                false
            }
            binding.ibDecreaseDistance.setOnTouchListener(onBuIncrementTouchListener)
        }
        if (wExercise.isMeasureTime) {
            // Opens the stopwatch for this exercise. The elapsed time comes back through
            // requestSpentTimeLauncher.
            binding.tvMeasureTime.setOnSafeClickListener {
                val intent = StopwatchTimerActivity.getIntentTimeFix(context, wExercise.id)
                requestSpentTimeLauncher.launch(intent)
            }
            // tvTime shows text only, so this watcher refreshes statistics and never parses the
            // label. Every writer of tvTime also updates set.timeMin itself.
            binding.tvTime.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable) {
                    updateStatView()
                }
            })
            // The tap-to-edit path. Time changes from the plus and minus buttons go through
            // handleIncDecClick instead.
            binding.tvTime.setOnSafeClickListener {
                showTimeDialog(binding.tvTime, set)
            }
            binding.ibIncreaseTime.setOnClickListener { incDecTime(true) }
            binding.ibIncreaseTime.setOnLongClickListener {
                autoIncrement = true
                changeValueType = ChangeValueType.TIME
                repeatUpdateHandler.post(repeatUpdater)
                false
            }
            binding.ibIncreaseTime.setOnTouchListener(onBuIncrementTouchListener)
            binding.ibDecreaseTime.setOnClickListener { incDecTime(false) }
            binding.ibDecreaseTime.setOnLongClickListener {
                autoDecrement = true
                changeValueType = ChangeValueType.TIME
                repeatUpdateHandler.post(repeatUpdater)
                false
            }
            binding.ibDecreaseTime.setOnTouchListener(onBuIncrementTouchListener)
        }
        if (wExercise.isMeasureReps) {
            binding.etReps.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable) {
                    // Empty input clears the reps. Decimal reps are allowed because the field uses
                    // the decimal filter.
                    set.reps = binding.etReps.floatOrNull()
                    updateStatView()
                }
            })
            binding.ibIncreaseReps.setOnClickListener { incDecReps(true) }
            binding.ibIncreaseReps.setOnLongClickListener {
                autoIncrement = true
                changeValueType = ChangeValueType.REPS
                repeatUpdateHandler.post(repeatUpdater)
                false
            }
            binding.ibIncreaseReps.setOnTouchListener(onBuIncrementTouchListener)
            binding.ibDecreaseReps.setOnClickListener { incDecReps(false) }
            binding.ibDecreaseReps.setOnLongClickListener {
                autoDecrement = true
                changeValueType = ChangeValueType.REPS
                repeatUpdateHandler.post(repeatUpdater)
                false
            }
            binding.ibDecreaseReps.setOnTouchListener(onBuIncrementTouchListener)
        }
        binding.ivEffortTooltip.setOnSafeClickListener {
            tooltipRepo.showCommonTooltip(it, R.string.set_effort_tooltip, "set_effort")
        }
        // Stores the Effort's id, so clearing the selector sets effort to null.
        binding.sevEffort.setActionListener { effort: Effort? ->
            set.effort = effort?.id
        }

        // The comment is saved into the set only in onMainActionButtonClicked.
        binding.cvComment.setActionListener(object : CommentView.ActionListener {
            override fun onCommentChanged(comment: String?) {
                updateCommentSection(comment)
            }
        })
        binding.tvFullWeightFormula.setOnSafeClickListener {
            showFullWeightFormulaDialog()
        }
        binding.tvFullWeight.setOnSafeClickListener {
            showFullWeightFormulaDialog()
        }
    }

    /**
     * Edits koef1 and koef2 in a dialog. The OK button writes them to the set and refreshes the
     * weight info and statistics.
     */
    private fun showFullWeightFormulaDialog() {
        val binding = DialogFullWeightFormulaBinding.inflate(layoutInflater)
        // The four pattern buttons set koef1 to 1 or 2. Patterns 1 and 2 clear koef2, while
        // patterns 3 and 4 fill it with the current koef2 in the displayed weight unit.
        binding.ivUsePattern1.setOnSafeClickListener {
            binding.etKoef1.setText("1")
            binding.etKoef2.setText("")
        }
        binding.ivUsePattern2.setOnSafeClickListener {
            binding.etKoef1.setText("2")
            binding.etKoef2.setText("")
        }
        binding.ivUsePattern3.setOnSafeClickListener {
            binding.etKoef1.setText("1")
            binding.etKoef2.setText(set.getKoef2InUnit(set.desiredWeightUnit).toWLN())
        }
        binding.ivUsePattern4.setOnSafeClickListener {
            binding.etKoef1.setText("2")
            binding.etKoef2.setText(set.getKoef2InUnit(set.desiredWeightUnit).toWLN())
        }
        applyDecimalFilter(binding.etKoef1, allowNegative = true, digitBefore = 10, digitAfter = 2)
        applyDecimalFilter(binding.etKoef2, allowNegative = true, digitBefore = 10, digitAfter = 2)
        // A null coefficient shows as an empty field, not as its default value.
        binding.etKoef1.setText(
            if (set.koef1 == null) "" else (set.getKoef1Smart() ?: 0f).toWLN()
        )
        binding.etKoef2.setText(if (set.koef2 == null) "" else set.getKoef2InUnit(set.desiredWeightUnit).toWLN())
        binding.tvUnit.text = UnitHelper.getUnit(resources, set.desiredWeightUnit)

        MaterialAlertDialogBuilder(requireContext())
            .setView(binding.root)
            .setTitle(R.string.set_formula_title)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                set.koef1 = binding.etKoef1.floatOrDefault(1f)
                // koef1 falls back to 1 when its field is empty. koef2 is read in the displayed
                // weight unit and may be null.
                set.setKoef2Smart(binding.etKoef2.floatOrNull(), set.desiredWeightUnit)
                updateWeightAdditionalViews()
                updateStatView()
            }.setNegativeButton(R.string.action_cancel, null).show()
    }

    // singleMeasure: 1 - weight (kg), 2 - time, 3 - distance (km), 4 - reps, 5 - weight (lb), 6 - distance (mi)
    private fun handleIncDecClick(tvValue: TextView, singleMeasure: Int, isInc: Boolean) {
        // The measure code picks both the unit for the step lookup and the current value. Codes 1
        // and 5 read the weight in its displayed unit, and 3 and 6 do the same for distance. Any
        // other code ends the call with no change.
        val oldValue: Float?
        val currentUnit = when (singleMeasure) {
            2 -> null
            1 -> 1
            3 -> 13
            5 -> 3
            6 -> 15
            4 -> null
            else -> return
        }
        // Reps read as 0 when null, so for reps only the `oldValue == null` branch below is never
        // taken.
        when (singleMeasure) {
            2 -> oldValue = set.timeMin
            1 -> oldValue = set.getWeightOrNull(set.desiredWeightUnit)
            3 -> oldValue = set.getDistanceOrNull(set.desiredDistanceUnit)
            5 -> oldValue = set.getWeightOrNull(set.desiredWeightUnit)
            6 -> oldValue = set.getDistanceOrNull(set.desiredDistanceUnit)
            4 -> oldValue = if (set.reps == null) 0f else set.getRepsSmart()
            else -> return
        }

        // The step is raised to at least 0.01, so a zero or negative stored step still moves the
        // value. The `!!` assumes the exercise has a template id.
        val step = thExerciseRepo.getStep(
            thExerciseId = wExercise.thExerciseId!!,
            singleMeasure = singleMeasure,
            unit = currentUnit
        ).let { if (it > 0.01f) it else 0.01f }

        // With no value yet, increment jumps to one step and decrement gives 0. For example, an
        // empty weight with step 2.5 becomes 2.5 after a plus press.
        var newValue = if (oldValue == null) {
            if (isInc) step else 0f
        } else {
            // Worked example for reps with step 1: from 0.5, decrement gives -0.5, which the
            // non-weight branch clamps to 0.
            val calcNewValue = oldValue + step * (if (isInc) 1 else -1)
            if (singleMeasure == 1 || singleMeasure == 5) {
                // Only weight (measure 1 or 5) may be negative, and a step that crosses zero stops
                // at 0 instead: from 1 with step 2.5, decrement gives 0, not -1.5; from -1,
                // increment gives 0, not 1.5. From 0 a decrement also stays at 0, so a negative
                // weight can only be typed. Every other measure is clamped at 0 from below.
                if (calcNewValue < 0 && oldValue >= 0) 0f
                else if (calcNewValue > 0 && oldValue < 0) 0f
                else calcNewValue
            } else if (calcNewValue < 0) {
                0f
            } else {
                calcNewValue
            }
        }
        // Time is written to the set here, and its minutes are shown as seconds. Other measures
        // are written only to their EditText, whose watcher then updates the set and the
        // statistics.
        if (singleMeasure == 2) {
            set.timeMin = newValue
            tvValue.text = (newValue * 60).toLong().toDurationAsTime2BySec()
        } else {
            // toWLN formats the new value for display. The watcher on that field parses it back,
            // so the stored value is whatever the formatted text holds.
            tvValue.text = newValue.toWLN()
            // if tvValue is EditText (not TextView) then move cursor to last position (to the right)
            if (tvValue is EditText && tvValue.isFocused) {
                tvValue.setSelection(tvValue.text.length)
            }
        }
    }

    /**
     * Chooses which incDec method the repeating runnable calls during a long press.
     */
    enum class ChangeValueType {
        WEIGHT, DISTANCE, TIME, REPS
    }

    /**
     * Rewrites the formula label from both coefficients. It also builds the extra weight line,
     * which is hidden when there is nothing to show.
     */
    private fun updateWeightAdditionalViews() {
        binding.tvFullWeightFormula.text = getString(
            R.string.set_formula_msg,
            set.getKoef1Smart()?.toWLN() ?: 0f.toWLN(),
            set.getKoef2InUnit(set.desiredWeightUnit).toWLN(),
        )

        val additionalInfoList = mutableListOf<String>()
        // The full-weight and percentage parts appear only when a weight is entered.
        val fullWeight = set.getFullWeight(set.desiredWeightUnit)
        set.weightKg?.let {
            // The full weight is listed only when it differs from the entered weight in the same
            // unit.
            if (set.getWeightOrNull(set.desiredWeightUnit) != fullWeight) {
                additionalInfoList.add(
                    String.format(
                        getString(R.string.set_fullWeight_msg),
                        fullWeight.toWLN()
                    )
                )
            }
            // Percent of the exercise's one-rep max uses the full weight in unit 1, which is kg,
            // truncated toward zero. Example: 79.9 kg against 100 kg shows 79.
            wExercise.oneRepMaxKg?.let { oneRepMax ->
                val prc = (set.getFullWeight(1) / oneRepMax) * 100
                additionalInfoList.add(getString(R.string.set_1pm_msg, prc.toInt()))
            }
        }
        // With no entries, the view is hidden instead of left empty.
        if (additionalInfoList.size == 0) {
            binding.tvFullWeight.visibility = View.GONE
        } else {
            binding.tvFullWeight.visibility = View.VISIBLE
            binding.tvFullWeight.text = additionalInfoList.joinToString(separator = " \u2022 ")
        }
    }

    /**
     * Builds up to four kinds of entries. Each kind needs both of its quantities measured and
     * non-null. A bullet separates the entries, and "-" is shown when none apply.
     */
    private fun updateStatView() {
        val statList = mutableListOf<String>()

        // Tonnage and 1RM need both weight and reps.
        if (wExercise.isMeasureWeight && set.weightKg != null
            && wExercise.isMeasureReps && set.reps != null
        ) {
            // The tonnage unit follows whether the displayed weight unit is metric.
            var unit = if (UnitHelper.isMetricUnit(set.desiredWeightUnit)) 2 else 3
            statList.add(
                String.format(
                    getString(R.string.msg_tonnageWithValue),
                    UnitHelper.getValWithUnit(resources, set.getTonnage(unit), unit)
                )
            )
            // The unit is reassigned for 1RM: 1 for metric, 3 otherwise.
            unit = if (UnitHelper.isMetricUnit(set.desiredWeightUnit)) 1 else 3
            val oneRM = set.get1RM(unit)
            // The estimate is listed only when it exceeds the set weight in that unit, and only
            // then is its percentage added. Example: a 1RM of 110 kg against a stored one-rep max
            // of 100 kg adds 110%.
            if (oneRM > set.getWeight(unit)) {
                statList.add(
                    String.format(
                        getString(R.string.msg_1rm),
                        UnitHelper.getValWithUnit(resources, oneRM, unit)
                    )
                )
                wExercise.oneRepMaxKg?.let { oneRepMax ->
                    val prc = (set.get1RM(1) / oneRepMax) * 100
                    statList.add(getString(R.string.set_1pm_msg, prc.toInt()))
                }
            }
        }

        // Intensity needs weight and a non-zero time. A time of 0 minutes skips it, as it does for
        // speed below.
        if (wExercise.isMeasureWeight && set.weightKg != null
            && wExercise.isMeasureTime && set.timeMin != null && set.timeMin != 0f
        ) {
            val unit = if (UnitHelper.isMetricUnit(set.desiredWeightUnit)) 22 else 23
            statList.add(
                String.format(
                    getString(R.string.msg_intensity),
                    UnitHelper.getValWithUnit(resources, set.getIntensity(unit), unit)
                )
            )
        }

        // Total distance needs both distance and reps, in the metric or non-metric distance unit
        // matching the display.
        if (wExercise.isMeasureDistance && set.distanceM != null
            && wExercise.isMeasureReps && set.reps != null
        ) {
            val unit = if (UnitHelper.isMetricUnit(set.desiredDistanceUnit)) 13 else 15
            statList.add(
                String.format(
                    getString(R.string.msg_distanceWithValue),
                    UnitHelper.getValWithUnit(resources, set.getTotalDistance(unit), unit)
                )
            )
        }

        // Speed uses distance and a non-zero time. Its unit choice follows whether the displayed
        // distance unit is metric.
        if (wExercise.isMeasureDistance && set.distanceM != null
            && wExercise.isMeasureTime && set.timeMin != null && set.timeMin != 0f
        ) {
            val unit = if (UnitHelper.isMetricUnit(set.desiredDistanceUnit)) 31 else 32
            statList.add(
                String.format(
                    getString(R.string.msg_speed),
                    UnitHelper.getValWithUnit(resources, set.getSpeed(unit), unit)
                )
            )
        }
        if (statList.size == 0) {
            binding.tvStat.text = "-"
        } else {
            binding.tvStat.text = statList.joinToString(separator = " \u2022 ")
        }
    }

    /**
     * Picks measure 1 (kg step) or 5 (lb step) by whether the displayed weight unit is metric.
     */
    private fun incDecWeight(isInc: Boolean) {
        val singleMeasure =
            if (UnitHelper.isMetricUnit(set.desiredWeightUnit)) 1
            else 5
        handleIncDecClick(binding.etWeight, singleMeasure, isInc)
    }

    /**
     * Picks measure 3 (km step) or 6 (mi step) by whether the displayed distance unit is metric.
     */
    private fun incDecDistance(isInc: Boolean) {
        val singleMeasure =
            if (UnitHelper.isMetricUnit(set.desiredDistanceUnit)) 3
            else 6
        handleIncDecClick(binding.etDistance, singleMeasure, isInc)
    }

    /**
     * Time is measure 2. It updates tvTime and set.timeMin together.
     */
    private fun incDecTime(isInc: Boolean) {
        handleIncDecClick(binding.tvTime, 2, isInc)
    }

    /**
     * Reps is measure 4. The new text goes through the etReps watcher into the set.
     */
    private fun incDecReps(isInc: Boolean) {
        handleIncDecClick(binding.etReps, 4, isInc)
    }

    companion object {
        /**
         * The key used by setFragmentResult after a new set is added. Listeners must register
         * under this same string.
         */
        const val EXTRA_REQUEST_KEY_ADDED_SET = "requestKeyAddedSet"
    }
}

/*
 * Drives a screen that creates or edits one exercise, either in a program day or in a workout,
 * with the mode taken from a navigation argument. onCreate loads the day or workout and the
 * exercise into paired fields, and baseExercise reads whichever exercise was loaded. onCreateView
 * checks the entities, fills every section and wires the listeners. Child screens and dialogs send
 * results back through fragment-result listeners and small listener classes, which write into
 * baseExercise and refresh one section. The main action copies the view values in with
 * prepareForSaving, then adds or saves through the program or workout repository and closes the
 * screen.
 */
package com.torlaria.gymup.exercise.presentation.exercise

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.annotation.ColorInt
import androidx.appcompat.widget.PopupMenu
import androidx.core.os.bundleOf
import androidx.core.view.MenuProvider
import androidx.fragment.app.setFragmentResult
import androidx.fragment.app.setFragmentResultListener
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.torlaria.app_wear.utils.setOnSafeClickListener
import com.torlaria.app_wear.utils.toDurationAsTime2BySec
import com.torlaria.app_wear.utils.toWLN
import com.torlaria.app_wear.utils.toast
import com.torlaria.app_wear.utils.toastLong
import com.torlaria.gymup.R
import com.torlaria.gymup.calc.domain.Calcs
import com.torlaria.gymup.common.domain.ThemeManager
import com.torlaria.gymup.common.presentation.BorderSettings
import com.torlaria.gymup.common.presentation.PickColorFragment
import com.torlaria.gymup.common.presentation.PickDurationFragment
import com.torlaria.gymup.common.presentation.base.fragment.ActionButtonState
import com.torlaria.gymup.common.presentation.base.fragment.MainActionButtonController
import com.torlaria.gymup.common.presentation.base.fragment.MyFragment
import com.torlaria.gymup.common.presentation.base.fragment.UserChangeController
import com.torlaria.gymup.common.presentation.base.fragment.UserIntegrationLevel
import com.torlaria.gymup.common.presentation.getBorderColor
import com.torlaria.gymup.common.presentation.getBorderWidth
import com.torlaria.gymup.common.utils.MyLib
import com.torlaria.gymup.common.utils.addAsterisk
import com.torlaria.gymup.common.utils.applyDecimalFilter
import com.torlaria.gymup.common.utils.floatOrNull
import com.torlaria.gymup.common.utils.getIntOrNull
import com.torlaria.gymup.common.utils.getLongOrNull
import com.torlaria.gymup.common.utils.navigateSafe
import com.torlaria.gymup.common.utils.textOrNull
import com.torlaria.gymup.databinding.FragmentExerciseBinding
import com.torlaria.gymup.education.domain.TooltipRepo
import com.torlaria.gymup.exercise.domain.BaseExercise
import com.torlaria.gymup.exercise.domain.getDescription
import com.torlaria.gymup.exercise.domain.isInsideSuperset
import com.torlaria.gymup.exercise.domain.isRoot
import com.torlaria.gymup.pref.domain.PrefRepo
import com.torlaria.gymup.program.domain.entity.Day
import com.torlaria.gymup.program.domain.entity.Exercise
import com.torlaria.gymup.program.domain.repository.ProgramRepo
import com.torlaria.gymup.th_exercise.domain.ThExerciseRepo
import com.torlaria.gymup.th_exercise.domain.bestName
import com.torlaria.gymup.training.domain.entity.WExercise
import com.torlaria.gymup.training.domain.entity.Workout
import com.torlaria.gymup.training.domain.repository.ActiveWorkoutRepo
import com.torlaria.gymup.training.domain.repository.WorkoutRepo
import com.torlaria.gymup.training.domain.usecase.CalcAutoParamsUseCase
import com.torlaria.gymup.training.domain.usecase.UpdateAllUseCase
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.koin.android.ext.android.inject

/**
 * UI logic for adding or editing exercise.
 */
class ExerciseInfoAeFragment : MyFragment(), UserChangeController, MainActionButtonController,
    MenuProvider {
    /**
     * entityType is one of the ENTITY_TYPE_* modes, and the meaning of entityId depends on it: a
     * day id, a workout id or the id of an existing exercise. In the superset modes it is the id
     * of the parent exercise.
     */
    private val args: ExerciseInfoAeFragmentArgs by navArgs()

    private val prefRepo by inject<PrefRepo>()
    private val tooltipRepo by inject<TooltipRepo>()
    private val programRepo by inject<ProgramRepo>()
    private val workoutRepo by inject<WorkoutRepo>()
    private val activeWorkoutRepo by inject<ActiveWorkoutRepo>()
    private val thExerciseRepo by inject<ThExerciseRepo>()
    private val themeManager by inject<ThemeManager>()
    private val calcAutoParamsUseCase by inject<CalcAutoParamsUseCase>()
    private val updateAllUseCase by inject<UpdateAllUseCase>()
    /**
     * Lazy, so the theme manager is asked for border settings only once, on first use in
     * updateThExerciseSection.
     */
    private val borderSettings: BorderSettings by lazy { themeManager.borderSettings }

    private var day: Day? = null    // null for a workout exercise
    private var workout: Workout? = null    // null for a program exercise
    private var exercise: Exercise? = null  // null for a workout exercise
    private var wExercise: WExercise? = null    // null for a program exercise
    /**
     * Every rest change sets this: the three duration listeners and the rest popup menu. When an
     * existing workout exercise is saved, it decides whether the active workout is recalculated.
     */
    private var isRestEdited = false

    override val userIntegrationLevel = UserIntegrationLevel.ALLOW_CHANGE_AND_CLOSE_ON_CHANGE
    /**
     * Starts null and is set once in onCreateView with mainActionText, so the host shows the add
     * or save caption only after the entity is known.
     */
    override val mainActionButtonState = MutableStateFlow<ActionButtonState?>(null)

    /**
     * The change flows collected in onCreate set these, and checkEntity clears them after it
     * reloads. The collectors only mark the data stale and do no reload themselves.
     */
    private var programChanged = false
    private var workoutChanged = false

    /**
     * Assigned only in onCreateView after checkEntity passes, so any method that touches views
     * must not run before that point.
     */
    private lateinit var binding: FragmentExerciseBinding

    /**
     * Returns exercise when it is set, otherwise wExercise. The !! throws if onCreate left both
     * null, so every caller depends on one of them having been loaded.
     */
    private val baseExercise: BaseExercise
        get() = (exercise ?: wExercise)!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Each mode fills one pair: day with exercise for program modes, or workout with wExercise
        // for workout modes. A lookup that misses returns from onCreate and leaves day or workout
        // null, so checkEntity later closes the screen.
        when (args.entityType) {
            ENTITY_TYPE_ADD_TO_DAY -> {
                day = programRepo.getDay(args.entityId) ?: return
                // The new exercise is unsaved; dayId links it to its day before
                // programRepo.addExerciseToDay stores it.
                exercise = programRepo.createEmptyExercise().apply {
                    dayId = day!!.id
                }
            }
            ENTITY_TYPE_EDIT_DAY_EXERCISE -> {
                exercise = programRepo.getExercise(args.entityId) ?: return
                day = programRepo.getDay(exercise!!.dayId)
            }
            // Superset mode: the new exercise takes the parent's id as parentId, and its day is
            // looked up through the parent's dayId.
            ENTITY_TYPE_ADD_TO_DAY_SUPERSET-> {
                // args.entityId - exercise id
                val parentExercise = programRepo.getExercise(args.entityId) ?: return
                day = programRepo.getDay(parentExercise.dayId)
                exercise = programRepo.createEmptyExercise().apply {
                    parentId = parentExercise.id
                }
            }
            ENTITY_TYPE_ADD_TO_WORKOUT -> {
                workout = workoutRepo.getWorkout(args.entityId) ?: return
                wExercise = workoutRepo.createEmptyWExercise().apply {
                    workoutId = workout!!.id
                }
            }
            ENTITY_TYPE_EDIT_WORKOUT_EXERCISE -> {
                wExercise = workoutRepo.getWExercise(args.entityId) ?: return
                workout = workoutRepo.getWorkout(wExercise!!.workoutId)
            }
            // The workout counterpart of the day superset mode: the workout comes from the parent
            // wExercise, and the new one gets the parent's id as parentId.
            ENTITY_TYPE_ADD_TO_WORKOUT_SUPERSET -> {
                // args.entityId - exercise id
                val parentWExercise = workoutRepo.getWExercise(args.entityId) ?: return
                workout = workoutRepo.getWorkout(parentWExercise.workoutId)
                wExercise = workoutRepo.createEmptyWExercise().apply {
                    parentId = parentWExercise.id
                }
            }
        }

        // An id at or below zero marks an exercise that is not stored yet. New exercises default
        // to measuring weight and reps.
        if (baseExercise.id <= 0) { // it's adding
            baseExercise.isMeasureWeight = true
            baseExercise.isMeasureDistance = false
            baseExercise.isMeasureTime = false
            baseExercise.isMeasureReps = true

            // The selection screen opens only on first creation. After recreation the restored
            // thExerciseId is used, so the screen does not reopen.
            if (savedInstanceState == null) {
                navigateToSelectExerciseScreen()
            }
        }

        // The entity objects are rebuilt from the repository in onCreate, so only these five
        // fields come back from the bundle. Any other unsaved edits held on the old object are not
        // restored here.
        if (savedInstanceState != null) {
            baseExercise.thExerciseId = savedInstanceState.getLongOrNull("thExerciseId")
            baseExercise.restAfterWarming = savedInstanceState.getIntOrNull("restAfterWarming")
            baseExercise.restAfterWorking = savedInstanceState.getIntOrNull("restAfterWorking")
            baseExercise.restAfterExercise = savedInstanceState.getIntOrNull("restAfterExercise")
            baseExercise.color = savedInstanceState.getIntOrNull("color")
        }

        // listen program or workout change (it can delete this exercise)
        if (day != null) {
            // The filter ignores changes to other programs. lifecycleScope stops collection when
            // the fragment is destroyed. Only the flag is set here; checkEntity does the reload
            // the next time onCreateView runs.
            programRepo.listenProgramChange()
                .filter { it == day?.programId }
                .onEach { programChanged = true }
                .launchIn(lifecycleScope)
        } else {
            // Same as the program branch, keyed on the workout id, for workout exercises.
            workoutRepo.listenWorkoutChange()
                .filter { it == workout?.id }
                .onEach { workoutChanged = true }
                .launchIn(lifecycleScope)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The view is rebuilt when the user returns from a child screen, so changes made elsewhere
        // are picked up here. If the entity is gone, the screen pops and no view is returned.
        if (!checkEntity()) {
            findNavController().popBackStack()
            return null
        }
        binding = FragmentExerciseBinding.inflate(layoutInflater)

        // Marks the exercise and measures sections as required, matching the two checks in
        // onMainActionButtonClicked.
        binding.tvExerciseTitle.addAsterisk()
        binding.tvMeasuresTitle.addAsterisk()

        updateThExerciseSection()
        updateMeasuresSection()

        // The rest section stays hidden unless isRoot holds for the exercise. For program
        // exercises, the empty rest fields and the one-rep max field get the
        // exercise_restAuto_hint hint text.
        binding.llRestSection.visibility = View.GONE
        if (baseExercise.isRoot()) {
            binding.llRestSection.visibility = View.VISIBLE
            if (day != null) {
                binding.incRest.tvRestAfterWarming.setHint(R.string.exercise_restAuto_hint)
                binding.incRest.tvRestAfterWorking.setHint(R.string.exercise_restAuto_hint)
                binding.incRest.tvRestAfterExercise.setHint(R.string.exercise_restAuto_hint)
                binding.etOneRepMax.setHint(R.string.exercise_restAuto_hint)
            }
        }
        updateRestSection()

        if (baseExercise.rule != null) {
            binding.etStrategy.setText(baseExercise.rule)
        }

        updateOneRepMaxSection(false)

        updateVisualLabel()
        binding.etOneRepMax.applyDecimalFilter(false, 10, 2)
        mainActionButtonState.value = ActionButtonState(mainActionText)
        setListeners()

        if (baseExercise.isInsideSuperset()) {
            setToolbarSubTitle(getString(R.string.exercise_inSuperset_title))
        }

        // Tied to viewLifecycleOwner and RESUMED, so the menu appears only while this view is
        // resumed and is removed with the view.
        requireActivity().addMenuProvider(this, viewLifecycleOwner, Lifecycle.State.RESUMED)
        setToolbarSubTitle(getString(R.string.exercise_performingScheme_title))

        return binding.root
    }

    private fun checkEntity(): Boolean {
        // Reloads a stored exercise by args.entityId, or only the day or workout of a new one, and
        // returns false when it is no longer found, so the caller closes the screen.
        if (day == null && workout == null) return false // entity deleted
        // Only one branch can apply, because day is set only in program modes and workout only in
        // workout modes. The flag is cleared first, so a later change sets it again.
        if (day != null && programChanged) {
            programChanged = false
            if (baseExercise.id <= 0) { // it's adding, args.entityId is not the exercise id
                day = programRepo.getDay(day!!.id) ?: return false
            } else {
                // In edit modes args.entityId is the exercise's own id. The reload replaces the
                // object, so edits made on the previous instance are dropped.
                exercise = programRepo.getExercise(args.entityId) ?: return false
                day = programRepo.getDay(exercise!!.dayId)
            }
        } else if (workout != null && workoutChanged) {
            workoutChanged = false
            if (baseExercise.id <= 0) { // it's adding, args.entityId is not the exercise id
                workout = workoutRepo.getWorkout(workout!!.id) ?: return false
            } else {
                wExercise = workoutRepo.getWExercise(args.entityId) ?: return false
                workout = workoutRepo.getWorkout(wExercise!!.workoutId)
            }
        }
        return true
    }

    /**
     * A null field is skipped and has no key in the bundle, so on restore it reads back as null
     * rather than as a stored value.
     */
    override fun onSaveInstanceState(savedInstanceState: Bundle) {
        baseExercise.thExerciseId?.let { savedInstanceState.putLong("thExerciseId", it) }
        baseExercise.restAfterWarming?.let { savedInstanceState.putInt("restAfterWarming", it) }
        baseExercise.restAfterWorking?.let { savedInstanceState.putInt("restAfterWorking", it) }
        baseExercise.restAfterExercise?.let { savedInstanceState.putInt("restAfterExercise", it) }
        baseExercise.color?.let { savedInstanceState.putInt("color", it) }
        super.onSaveInstanceState(savedInstanceState)
    }

    private fun setListeners() {
        // With no exercise chosen, this opens the selection list. Otherwise it opens the current
        // exercise's detail screen in result mode, and an analog chosen there replaces the
        // exercise through updateAllViewsByThExerciseId.
        binding.llThExerciseSection.setOnSafeClickListener {
            val currThExerciseId = baseExercise.thExerciseId
            if (currThExerciseId == null) {
                navigateToSelectExerciseScreen()
            } else {
                val dir =
                    ExerciseInfoAeFragmentDirections.actionExerciseInfoAeFragmentToThExerciseFragment(
                        thExerciseId = currThExerciseId,
                        isForResult = true
                    )
                findNavController().navigateSafe(dir)
                // Registered after navigating. Only a result under this key triggers the refresh.
                setFragmentResultListener("extraRequestKeyThExerciseAnalogSelected") { _, bundle ->
                    updateAllViewsByThExerciseId(bundle.getLong("resultThExerciseId"))
                }
            }
        }

        // Opens the selection list aimed at the current exercise; a null id becomes Long.MIN_VALUE
        // in navigateToSelectExerciseScreen.
        binding.ibChooseAnother.setOnSafeClickListener {
            navigateToSelectExerciseScreen(baseExercise.thExerciseId)
        }

        binding.ivStrategyTooltip.setOnSafeClickListener {
            tooltipRepo.showCommonTooltip(
                it,
                R.string.exercise_strategy_tooltip,
                "exercise_strategy"
            )
        }
        // Opens the comment editor with the current strategy text, passing type 10 and the
        // exercise id, or Long.MIN_VALUE when none is chosen. The returned text goes into both
        // rule and the field, so prepareForSaving later reads the same value.
        binding.tvChooseStrategy.setOnSafeClickListener {
            val comment = binding.etStrategy.textOrNull()
            val thExerciseId = baseExercise.thExerciseId
            val dir =
                ExerciseInfoAeFragmentDirections.actionExerciseInfoAeFragmentToCommentFragment(
                    value = comment,
                    type = 10,
                    thExerciseId = thExerciseId ?: Long.MIN_VALUE
                )
            findNavController().navigateSafe(dir)
            setFragmentResultListener("requestKeyComment") { _, bundle ->
                baseExercise.rule = bundle.getString("resultComment")
                binding.etStrategy.setText(baseExercise.rule)
            }
        }

        binding.incRest.ivRestTooltip.setOnSafeClickListener {
            tooltipRepo.showCommonTooltip(
                it,
                R.string.exercise_rest_tooltip,
                "exercise_rest"
            )
        }
        // Each rest row opens a duration picker. The picker is preset with the stored value, or
        // with the matching global default from prefRepo just for display. Nothing is stored until
        // the listener gets the positive or the neutral (clear) action.
        binding.incRest.llRestAfterWarming.setOnSafeClickListener {
            val dlg = PickDurationFragment.newInstance(
                dialogId = 2,
                duration = baseExercise.restAfterWarming
                    ?: prefRepo.getRestTime1(), // show something
                title = getString(R.string.exercise_warmupRest_title),
                neutralBtnCaption = getString(R.string.action_clear),
                listener = RestAfterWarmingDurationListener(this)
            )
            // All three pickers and the color picker use the tag dlg1. The three duration pickers
            // pass dialogId 2.
            dlg.show(requireActivity().supportFragmentManager, "dlg1")
        }
        binding.incRest.llRestAfterWorking.setOnSafeClickListener {
            val dlg = PickDurationFragment.newInstance(
                dialogId = 2,
                duration = baseExercise.restAfterWorking
                    ?: prefRepo.getRestTime2(), // show something
                title = getString(R.string.exercise_workingRest_title),
                neutralBtnCaption = getString(R.string.action_clear),
                listener = RestAfterWorkingDurationListener(this)
            )
            dlg.show(requireActivity().supportFragmentManager, "dlg1")
        }
        binding.incRest.llRestAfterExercise.setOnSafeClickListener {
            val dlg = PickDurationFragment.newInstance(
                dialogId = 2,
                duration = baseExercise.restAfterExercise ?: prefRepo.getRestTime3(),
                title = getString(R.string.exercise_rest_title),
                neutralBtnCaption = getString(R.string.action_clear),
                listener = RestAfterExerciseDurationListener(this)
            )
            dlg.show(requireActivity().supportFragmentManager, "dlg1")
        }
        binding.incRest.ibRestTimesMore.setOnSafeClickListener {
            showRestPopupMenu()
        }

        binding.ivMeasuresTooltip.setOnSafeClickListener {
            tooltipRepo.showCommonTooltip(
                view = it,
                textId = R.string.exercise_measures_tooltip,
                tooltipId = "exercise_measures"
            )
        }
        // Toggling the weight measure shows or hides the one-rep max section with animation, since
        // that value only applies to weight.
        binding.cbMeasureWeight.setOnClickListener {
            updateOneRepMaxSection(true)
        }

        binding.ivOneRepMaxTooltip.setOnSafeClickListener {
            tooltipRepo.showCommonTooltip(
                it,
                R.string.exercise_oneRepMax_tooltip,
                "exercise_oneRepMax"
            )
        }
        binding.ibOneRepMaxMore.setOnSafeClickListener { showOrmPopupMenu() }

        binding.ivVisualLabelTooltip.setOnSafeClickListener {
            tooltipRepo.showCommonTooltip(
                it,
                R.string.exercise_visualLabel_tooltip,
                "exercise_visualLabel"
            )
        }
        // The picker starts from the current color. ColorListener stores or clears the color and
        // redraws the label.
        binding.tvVisualLabel.setOnSafeClickListener {
            val exerciseColorListener = ColorListener(this)
            PickColorFragment.newInstance(
                currColor = baseExercise.color,
                listener = exerciseColorListener
            ).show(requireActivity().supportFragmentManager, "dlg1")
        }
    }

    /**
     * Needs a chosen exercise and at least one checked measure; otherwise a snackbar appears and
     * the screen stays open. For an add, the result carries baseExercise.id as it stands after the
     * repository add call.
     */
    override fun onMainActionButtonClicked() {
        if (baseExercise.thExerciseId == null || !isMeasuresFilled()) {
            getAct().showCommonSnackbar(getString(R.string.error_fillFields))
            return
        }
        // Copies the checkboxes, strategy text and one-rep max from the views into the entity, for
        // both adding and editing.
        prepareForSaving()

        if (baseExercise.id <= 0L) { // it's adding
            // Only one of day or workout is non-null, so exactly one add call runs.
            day?.let { programRepo.addExerciseToDay(it, baseExercise) }
            workout?.let { workoutRepo.addExerciseToWorkout(it.id, baseExercise) }

            setFragmentResult(
                requestKey = EXTRA_REQUEST_KEY_ADD_EXERCISE,
                bundleOf(EXTRA_RESULT_ADD_EXERCISE_ID to baseExercise.id)
            )
        } else { // editing
            exercise?.let { programRepo.saveExercise(it) }

            wExercise?.let { workoutRepo.saveWExercise(it) }

            // The active workout is recalculated only when rest was changed on an existing workout
            // exercise whose workout is the active one. A program exercise never triggers this.
            if (isRestEdited && workout != null) {
                val awId = activeWorkoutRepo.getActiveWorkout()?.id
                if (awId == workout?.id) { // workout is active
                    updateAllUseCase.executeAsync("edit wExercise rest time in active workout")
                }
            }
        }
        findNavController().popBackStack()
    }

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) =
        menuInflater.inflate(R.menu.fragment_exercise, menu)

    /**
     * Delete and transform-to-superset need a stored exercise, and transform also needs a root
     * one. The superset FAQ shows only while adding, until the user picks "don't remind" in
     * showSupersetHintDialog.
     */
    override fun onPrepareMenu(menu: Menu) {
        menu.findItem(R.id.menu_delete).isVisible = baseExercise.id > 0
        menu.findItem(R.id.menu_transformToSuperset).isVisible =
            baseExercise.id > 0 && baseExercise.isRoot()
        menu.findItem(R.id.menu_supersetFaq).isVisible =
            baseExercise.id <= 0 && !prefRepo.getBoolean("isSupersetHintUnderstood", false)
        menu.findItem(R.id.menu_addOrSave).title = mainActionText
    }

    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            R.id.menu_supersetFaq -> {
                showSupersetHintDialog()
            }
            // Wraps this exercise in a new superset entity. The superset takes this exercise's
            // orderNum and its three rest values; the other constructor arguments are fixed.
            R.id.menu_transformToSuperset -> {
                val superset = BaseExercise(
                    Long.MIN_VALUE, true, null, false, false, false, false, null,
                    baseExercise.orderNum, null,
                    baseExercise.restAfterWarming,
                    baseExercise.restAfterWorking,
                    baseExercise.restAfterExercise,
                    null, null
                )
                // The old order position now belongs to the superset. The exercise gets the
                // current time in milliseconds as its orderNum, then parentId is set to
                // superset.id as it stands after the add call, and the exercise is saved.
                baseExercise.orderNum = System.currentTimeMillis()
                if (day != null) {// it's a day exercise
                    programRepo.addExerciseToDay(day!!, superset)
                    baseExercise.parentId = superset.id
                    programRepo.saveExercise(exercise!!)
                } else if (workout != null) {   // it's a wo exercise
                    workoutRepo.addExerciseToWorkout(workout!!.id, superset)
                    baseExercise.parentId = superset.id
                    workoutRepo.saveWExercise(wExercise!!)
                }

                // The superset editor is opened with op 2 for a day exercise or 5 for a workout
                // exercise, plus the new superset's id.
                val dir =
                    ExerciseInfoAeFragmentDirections.actionExerciseInfoAeFragmentToSupersetInfoAeFragment(
                        op = if (day != null) 2 else 5,
                        supersetId = superset.id
                    )
                findNavController().navigateSafe(dir)
            }
            R.id.menu_addOrSave -> onMainActionButtonClicked()
            // The dialog gets a one-item description list. On confirmation, the exercise is
            // removed from its program or workout, the active workout is recalculated when it owns
            // the deleted wExercise, and the screen pops.
            R.id.menu_delete -> {
                val hierarchyDescriptions =
                    listOf((exercise ?: wExercise)?.getDescription(thExerciseRepo))
                getAct().showDeleteDialog(hierarchyDescriptions) {
                    exercise?.let {
                        programRepo.deleteExercise(day!!, it)
                    }
                    wExercise?.let {
                        workoutRepo.deleteWExercise(it)
                        val aWorkout = activeWorkoutRepo.getActiveWorkout()
                        if (aWorkout != null && aWorkout.id == it.workoutId) {
                            updateAllUseCase.executeAsync("delete wExercise in active workout")
                        }
                    }
                    findNavController().popBackStack()
                }
            }
            else -> return false
        }
        return true
    }

    /**
     * Copies the entity's measure flags into the checkboxes. After this, the checkboxes hold the
     * truth, and prepareForSaving copies them back.
     */
    private fun updateMeasuresSection() {
        binding.cbMeasureWeight.isChecked = baseExercise.isMeasureWeight
        binding.cbMeasureDistance.isChecked = baseExercise.isMeasureDistance
        binding.cbMeasureTime.isChecked = baseExercise.isMeasureTime
        binding.cbMeasureReps.isChecked = baseExercise.isMeasureReps
    }

    /**
     * True when at least one of the four measure checkboxes is checked.
     */
    private fun isMeasuresFilled(): Boolean = binding.cbMeasureWeight.isChecked || binding.cbMeasureDistance.isChecked ||
            binding.cbMeasureTime.isChecked || binding.cbMeasureReps.isChecked

    /**
     * With weight checked, the field is refilled from oneRepMaxKg (empty when null), which
     * overwrites any typed but unsaved value. The visibility checks stop an already shown or
     * hidden section from being animated again.
     */
    private fun updateOneRepMaxSection(isAnimate: Boolean) {
        if (binding.cbMeasureWeight.isChecked) {
            binding.etOneRepMax.setText(baseExercise.oneRepMaxKg?.toWLN() ?: "")
            if (binding.llOneRepMaxSection.visibility == View.VISIBLE) return
            if (isAnimate) {
                MyLib.expand(binding.llOneRepMaxSection)
            } else {
                binding.llOneRepMaxSection.visibility = View.VISIBLE
            }
        } else { // weight measure is unchecked
            if (binding.llOneRepMaxSection.visibility == View.GONE) return
            if (isAnimate) {
                MyLib.collapse(binding.llOneRepMaxSection)
            } else {
                binding.llOneRepMaxSection.visibility = View.GONE
            }
        }
    }

    /**
     * A null rest value gives empty text, so the hint set in onCreateView for program exercises
     * shows instead.
     */
    private fun updateRestSection() {
        binding.incRest.tvRestAfterWarming.text =
            baseExercise.restAfterWarming?.toDurationAsTime2BySec() ?: ""
        binding.incRest.tvRestAfterWorking.text =
            baseExercise.restAfterWorking?.toDurationAsTime2BySec() ?: ""
        binding.incRest.tvRestAfterExercise.text =
            baseExercise.restAfterExercise?.toDurationAsTime2BySec() ?: ""
    }

    /**
     * The three actions fill the rest values from the global defaults or from the last matching
     * performance, or clear them. Every successful action sets isRestEdited. The clear caption
     * differs between day and workout exercises.
     */
    private fun showRestPopupMenu() {
        val popupMenu = PopupMenu(requireContext(), binding.incRest.ibRestTimesMore, Gravity.RIGHT)
        popupMenu.inflate(R.menu.pm_rest)
        val clearCaption =
            getString(if (day != null) R.string.exercise_clearV1_action else R.string.exercise_clearV2_action)
        popupMenu.menu.findItem(R.id.menu_clear).title = clearCaption
        popupMenu.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                R.id.menu_setGlobal -> {
                    baseExercise.restAfterWarming = prefRepo.getRestTime1()
                    baseExercise.restAfterWorking = prefRepo.getRestTime2()
                    baseExercise.restAfterExercise = prefRepo.getRestTime3()
                    updateRestSection()
                    isRestEdited = true
                }
                R.id.menu_setPrevious -> {
                    prepareForSaving() // for successful search of wExercise
                    // When nothing matches, a toast is shown and the current values are kept. The
                    // click still counts as handled.
                    val prevWExercise = workoutRepo.getLastSameWExercise(baseExercise)
                    if (prevWExercise == null) {
                        toast(R.string.exercise_noPerforming_error)
                        return@setOnMenuItemClickListener true
                    }
                    baseExercise.restAfterWarming = prevWExercise.restAfterWarming
                    baseExercise.restAfterWorking = prevWExercise.restAfterWorking
                    baseExercise.restAfterExercise = prevWExercise.restAfterExercise
                    updateRestSection()
                    isRestEdited = true
                }
                R.id.menu_clear -> {
                    baseExercise.restAfterWarming = null
                    baseExercise.restAfterWorking = null
                    baseExercise.restAfterExercise = null
                    updateRestSection()
                    isRestEdited = true
                }
                else -> return@setOnMenuItemClickListener false
            }
            return@setOnMenuItemClickListener true
        }
        popupMenu.show()
    }

    /**
     * Offers the rep-max calculator, copying the one-rep max from the last matching performance,
     * or clearing it. Unlike the rest menu, none of these actions set isRestEdited.
     */
    private fun showOrmPopupMenu() {
        val popupMenu = PopupMenu(requireContext(), binding.ibOneRepMaxMore, Gravity.RIGHT)
        popupMenu.inflate(R.menu.pm_orm)
        val clearCaption =
            getString(if (day != null) R.string.exercise_clearV1_action else R.string.exercise_clearV3_action)
        popupMenu.menu.findItem(R.id.menu_clear).title = clearCaption
        popupMenu.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                R.id.menu_calc -> {
                    val dir = ExerciseInfoAeFragmentDirections.actionExerciseInfoAeFragmentToCalcFragment(
                        calcId = Calcs.CALC_REP_MAX
                    )
                    findNavController().navigateSafe(dir)
                }
                R.id.menu_setPrevious -> {
                    prepareForSaving() // for successful search of wExercise
                    val prevWExercise = workoutRepo.getLastSameWExercise(baseExercise)
                    if (prevWExercise == null) {
                        toast(R.string.exercise_noPerforming_error)
                        return@setOnMenuItemClickListener true
                    }
                    baseExercise.oneRepMaxKg = prevWExercise.oneRepMaxKg
                    updateOneRepMaxSection(false)
                }
                R.id.menu_clear -> {
                    baseExercise.oneRepMaxKg = null
                    updateOneRepMaxSection(false)
                    // A hint appears after clearing for workout exercises when automatic one-rep
                    // max calculation is enabled in preferences.
                    if (workout != null && prefRepo.isAutoCalcOneRepMax()) {
                        toastLong(R.string.exercise_disableRestCalculating_hint)
                    }
                }
                else -> return@setOnMenuItemClickListener false
            }
            return@setOnMenuItemClickListener true
        }
        popupMenu.show()
    }

    /**
     * Returns without touching any view when no exercise is chosen or thExerciseRepo does not know
     * the id, so the layout keeps its default content.
     */
    private fun updateThExerciseSection() {
        if (baseExercise.thExerciseId == null) {
            return
        }
        val thExercise = thExerciseRepo.getThExercise(baseExercise.thExerciseId!!) ?: return
        // init image
        binding.ivImage.setImageDrawable(thExerciseRepo.getBestThumb(thExercise))
        // init colored border
        binding.ivImage.borderColor = borderSettings.getBorderColor(thExercise.color)
        binding.ivImage.borderWidth = borderSettings.getBorderWidth(thExercise.color)
        // init name
        binding.tvName.text = thExercise.bestName
        // init main info section
        binding.tvMainInfo.text = thExerciseRepo.getMainInfo(thExercise)
        // The comment line is hidden first and shown only when the exercise has a comment, so a
        // previous exercise's comment does not remain.
        binding.tvComment.visibility = View.GONE
        if (thExercise.comment != null) {
            binding.tvComment.visibility = View.VISIBLE
            binding.tvComment.text = thExercise.comment
        }
    }

    private fun updateVisualLabel() {
        // Shows a colored dot for a set color and empty text when the color is null.
        binding.tvVisualLabel.text = baseExercise.color?.let { MyLib.getColoredDot(it) } ?: ""
    }

    /**
     * Update all elements of screen except [mainActionButtonState].
     * @param thExerciseId id of [ThExercise] or custom exercise.
     */
    private fun updateAllViewsByThExerciseId(thExerciseId: Long) {
        baseExercise.thExerciseId = thExerciseId
        // The id is set first, because calcOptimalMeasures and calcAutoParamsUseCase receive the
        // entity with it already set. Auto parameters are computed only for workout exercises, and
        // then the affected sections are redrawn.
        workoutRepo.calcOptimalMeasures(baseExercise)
        if (workout != null) { // it is not exercise dialog for programs
            calcAutoParamsUseCase.execute(baseExercise)
        }
        updateThExerciseSection()
        updateRestSection()
        updateMeasuresSection()
        updateOneRepMaxSection(false)
    }

    /**
     * Navigate to [ThExercisesFragment] with arg - [destThExerciseId].
     */
    private fun navigateToSelectExerciseScreen(destThExerciseId: Long? = null) {
        val dir = ExerciseInfoAeFragmentDirections.actionExerciseInfoAeFragmentToThExercisesFragment(
            destExerciseId = destThExerciseId ?: Long.MIN_VALUE,
            isExerciseView = true
        )
        findNavController().navigateSafe(dir)
        // Registered after navigating. The chosen id replaces the current exercise and refreshes
        // all views.
        setFragmentResultListener("requestKeyThExerciseId") { _, bundle ->
            val thExerciseId = bundle.getLong("resultThExerciseId")
            updateAllViewsByThExerciseId(thExerciseId)
        }
    }

    /**
     * Save data to [exercise] or [wExercise].
     */
    private fun prepareForSaving() {
        baseExercise.apply {
            isMeasureWeight = binding.cbMeasureWeight.isChecked
            isMeasureDistance = binding.cbMeasureDistance.isChecked
            isMeasureTime = binding.cbMeasureTime.isChecked
            isMeasureReps = binding.cbMeasureReps.isChecked
            rule = binding.etStrategy.textOrNull()
            // The one-rep max is read from the field even while the weight section is hidden.
            oneRepMaxKg = binding.etOneRepMax.floatOrNull()
        }
    }

    /**
     * "Got it, don't remind" saves the preference that onPrepareMenu reads to hide the superset
     * FAQ item from then on.
     */
    private fun showSupersetHintDialog() {
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(R.string.exercise_supersetHint_title)
            .setMessage(R.string.exercise_supersetHint_msg)
            .setNegativeButton(R.string.action_gotItDontRemind) { _, _ ->
                prefRepo.saveBoolean("isSupersetHintUnderstood", true)
            }
            .setPositiveButton(R.string.action_ok, null)
            .show()
    }

    /**
     * The caption is add-to-day or add-to-workout while the exercise is unsaved, and save once it
     * is stored.
     */
    private val mainActionText: String
        get() = getString(
            if (baseExercise.id <= 0) // it's adding
                (if (day != null) R.string.action_addToDay else R.string.action_addToWorkout)
            else // editing
                R.string.action_save
        )

    companion object {
        /**
         * Modes in which this fragment can be opened.
         */
        const val ENTITY_TYPE_ADD_TO_DAY = 1
        const val ENTITY_TYPE_EDIT_DAY_EXERCISE = 2
        const val ENTITY_TYPE_ADD_TO_DAY_SUPERSET = 3   // add exercise to superset
        const val ENTITY_TYPE_ADD_TO_WORKOUT = 4
        const val ENTITY_TYPE_EDIT_WORKOUT_EXERCISE = 5
        const val ENTITY_TYPE_ADD_TO_WORKOUT_SUPERSET = 6

        /**
         * Result of the add operation.
         */
        const val EXTRA_REQUEST_KEY_ADD_EXERCISE = "requestKeyAddExercise"
        // The key and the id field used by setFragmentResult after a successful add, so the caller
        // can find the new exercise.
        const val EXTRA_RESULT_ADD_EXERCISE_ID = "resultAddExerciseId"
    }

    /**
     * The three duration listeners hold the fragment and write through it. A positive action
     * stores the picked duration; any other action clears the field. Both paths mark rest as
     * edited and redraw the rest section.
     */
    private class RestAfterWarmingDurationListener(private val parent: ExerciseInfoAeFragment) :
        PickDurationFragment.DurationListener {
        override fun onReturnDuration(
            dialogId: Int, duration: Int?, actionTag: String?,
            extra: String?
        ) {
            if (actionTag == PickDurationFragment.DurationListener.ACTION_POSITIVE) {
                parent.baseExercise.restAfterWarming = duration
                parent.isRestEdited = true
                parent.updateRestSection()
            } else { // neutral button
                parent.baseExercise.restAfterWarming = null
                parent.isRestEdited = true
                parent.updateRestSection()
            }
        }
    }

    private class RestAfterWorkingDurationListener(private val parent: ExerciseInfoAeFragment) :
        PickDurationFragment.DurationListener {
        override fun onReturnDuration(
            dialogId: Int, duration: Int?, actionTag: String?,
            extra: String?
        ) {
            if (actionTag == PickDurationFragment.DurationListener.ACTION_POSITIVE) {
                parent.baseExercise.restAfterWorking = duration
                parent.isRestEdited = true
                parent.updateRestSection()
            } else { // neutral button
                parent.baseExercise.restAfterWorking = null
                parent.isRestEdited = true
                parent.updateRestSection()
            }
        }
    }

    private class RestAfterExerciseDurationListener(private val parent: ExerciseInfoAeFragment) :
        PickDurationFragment.DurationListener {
        override fun onReturnDuration(
            dialogId: Int, duration: Int?, actionTag: String?,
            extra: String?
        ) {
            if (actionTag == PickDurationFragment.DurationListener.ACTION_POSITIVE) {
                parent.baseExercise.restAfterExercise = duration
                parent.isRestEdited = true
                parent.updateRestSection()
            } else { // neutral button
                parent.baseExercise.restAfterExercise = null
                parent.isRestEdited = true
                parent.updateRestSection()
            }
        }
    }

    /**
     * Ignores results whose dialogId is not 1. A positive action stores the color, a neutral
     * action clears it, and any other action changes nothing.
     */
    private class ColorListener(private val parent: ExerciseInfoAeFragment) :
        PickColorFragment.ColorListener {
        override fun onColorSelected(
            dialogId: Int,
            @ColorInt color: Int?,
            caption: String?,
            action: String
        ) {
            if (dialogId != 1) return
            if (action == PickColorFragment.ColorListener.ACTION_POSITIVE) {
                parent.baseExercise.color = color
                parent.updateVisualLabel()
            } else if (action == PickColorFragment.ColorListener.ACTION_NEUTRAL) {
                parent.baseExercise.color = null
                parent.updateVisualLabel()
            }
        }
    }
}

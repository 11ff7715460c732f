/*
 * Shows and edits one exercise entry, either in a program day or in a workout, and covers creating
 * a new one, editing a stored one or adding one under a superset parent. onCreate picks the day or
 * workout and the exercise from the navigation arguments. onCreateView then checks that they still
 * exist and fills every section from baseExercise. Click listeners change baseExercise directly,
 * or through dialogs and other screens that answer with fragment results. On the main action,
 * prepareForSaving copies the checkbox and text values into baseExercise before the matching
 * repository adds or saves it, while repository change flows set entityChanged so the next view
 * creation reloads the entities first.
 */
package com.torlaria.gymup.feature.shared.presentation.exercise

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.PopupMenu
import androidx.core.os.bundleOf
import androidx.core.view.MenuProvider
import androidx.fragment.app.setFragmentResult
import androidx.fragment.app.setFragmentResultListener
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.torlaria.gymup.R
import com.torlaria.gymup.appcore.theme.ThemeManager
import com.torlaria.gymup.appcore.pref.PrefProvider
import com.torlaria.gymup.appcore.ui.base.fragment.ActionButtonState
import com.torlaria.gymup.appcore.ui.base.fragment.MainActionButtonController
import com.torlaria.gymup.appcore.ui.base.fragment.MyFragment
import com.torlaria.gymup.appcore.ui.base.fragment.UserChangeController
import com.torlaria.gymup.appcore.ui.base.fragment.UserIntegrationLevel
import com.torlaria.gymup.appcore.ui.dialog.PickColorFragment
import com.torlaria.gymup.appcore.ui.dialog.PickDurationFragment
import com.torlaria.gymup.appcore.ui.model.getBorderColor
import com.torlaria.gymup.appcore.ui.model.getBorderWidth
import com.torlaria.gymup.appcore.utils.MyLib
import com.torlaria.gymup.appcore.utils.getLongOrNull
import com.torlaria.gymup.appcore.utils.getIntOrNull
import com.torlaria.gymup.appcore.utils.addAsterisk
import com.torlaria.gymup.appcore.utils.applyDecimalFilter
import com.torlaria.gymup.appcore.utils.floatOrNull
import com.torlaria.gymup.appcore.utils.navigateSafe
import com.torlaria.gymup.appcore.utils.textOrNull
import com.torlaria.gymup.core.setOnSafeClickListener
import com.torlaria.gymup.core.toDurationAsTime2BySec
import com.torlaria.gymup.core.toast
import com.torlaria.gymup.core.toastLong
import com.torlaria.gymup.core.toWLN
import com.torlaria.gymup.databinding.FragmentExerciseBinding
import com.torlaria.gymup.feature.calc.domain.Calcs
import com.torlaria.gymup.feature.comment.presentation.CommentsFragment
import com.torlaria.gymup.feature.education.domain.TooltipManager
import com.torlaria.gymup.feature.program.domain.entity.Day
import com.torlaria.gymup.feature.program.domain.entity.Exercise
import com.torlaria.gymup.feature.program.domain.repository.DExerciseRepo
import com.torlaria.gymup.feature.program.domain.repository.DayRepo
import com.torlaria.gymup.feature.program.domain.repository.ProgramRepo
import com.torlaria.gymup.feature.shared.domain.BaseExercise
import com.torlaria.gymup.feature.shared.domain.EntityResHelper
import com.torlaria.gymup.feature.shared.domain.isInsideSuperset
import com.torlaria.gymup.feature.shared.domain.isRoot
import com.torlaria.gymup.feature.thexercise.domain.ThExerciseRepo
import com.torlaria.gymup.feature.training.domain.entity.WExercise
import com.torlaria.gymup.feature.training.domain.entity.Workout
import com.torlaria.gymup.feature.training.domain.repository.ActiveWorkoutManager
import com.torlaria.gymup.feature.training.domain.repository.WExerciseRepo
import com.torlaria.gymup.feature.training.domain.repository.WorkoutRepo
import com.torlaria.gymup.feature.training.domain.usecase.CalcAutoParamsUseCase
import com.torlaria.gymup.feature.training.domain.usecase.CalcOptimalMeasuresUseCase
import com.torlaria.gymup.feature.training.domain.usecase.UpdateAllUseCase
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.koin.android.ext.android.inject

/**
 * Acts as its own menu provider and main action button controller; both the button and the menu's
 * add-or-save item end in onMainActionButtonClicked.
 */
class ExerciseInfoAeFragment : MyFragment(),
    UserChangeController, MainActionButtonController, MenuProvider {

    /**
     * The request and result keys let a caller receive the id of an added exercise, and the
     * numeric entity types select one of the six branches in onCreate.
     */
    companion object {
        const val EXTRA_REQUEST_KEY_ADD_EXERCISE = "requestKeyAddExercise"
        const val EXTRA_RESULT_ADD_EXERCISE_ID = "resultAddExerciseId"
        /**
         * Types 1 to 3 work on a program day and types 4 to 6 on a workout. For the edit types
         * entityId is the exercise id, for the superset types it is the parent exercise id, and
         * for the plain add types it is the day or workout id.
         */
        const val ENTITY_TYPE_ADD_TO_DAY = 1
        const val ENTITY_TYPE_EDIT_DAY_EXERCISE = 2
        const val ENTITY_TYPE_ADD_TO_DAY_SUPERSET = 3
        const val ENTITY_TYPE_ADD_TO_WORKOUT: Int = 4
        const val ENTITY_TYPE_EDIT_WORKOUT_EXERCISE = 5
        const val ENTITY_TYPE_ADD_TO_WORKOUT_SUPERSET = 6
    }

    private val args: ExerciseInfoAeFragmentArgs by navArgs()
    private val prefProvider: PrefProvider by inject()
    private val tooltipManager: TooltipManager by inject()
    private val programRepo: ProgramRepo by inject()
    private val dayRepo: DayRepo by inject()
    private val dExerciseRepo: DExerciseRepo by inject()
    private val workoutRepo: WorkoutRepo by inject()
    private val wExerciseRepo: WExerciseRepo by inject()
    private val activeWorkoutManager: ActiveWorkoutManager by inject()
    private val thExerciseRepo: ThExerciseRepo by inject()
    private val themeManager: ThemeManager by inject()
    private val calcAutoParamsUseCase: CalcAutoParamsUseCase by inject()
    private val updateAllUseCase: UpdateAllUseCase by inject()
    private val calcOptimalMeasuresUseCase: CalcOptimalMeasuresUseCase by inject()
    private val entityResHelper: EntityResHelper by inject()

    /**
     * Read lazily, so the theme manager is first asked only when a thumbnail border is drawn.
     */
    private val borderSettings by lazy { themeManager.borderSettings }

    internal lateinit var binding: FragmentExerciseBinding

    /**
     * onCreate sets only one of day and workout, so day != null is used throughout the class to
     * tell a program exercise from a workout exercise.
     */
    internal var day: Day? = null
    private var exercise: Exercise? = null
    internal var workout: Workout? = null
    internal var wExercise: WExercise? = null
    /**
     * Set by the repository flows started in listenEntityChange and cleared by checkEntity once it
     * has reloaded the entities.
     */
    private var entityChanged = false
    /**
     * Returns exercise when set, otherwise wExercise. It throws when both are null, which happens
     * after onCreate returned early, so code reached after a failed checkEntity must not touch it.
     */
    internal val baseExercise: BaseExercise
        get() = (exercise ?: wExercise)!!
    /**
     * Internal rather than private, so other classes in the module can reach it. When an existing
     * workout exercise is saved, it decides whether the active workout is recalculated.
     */
    internal var isRestEdited = false

    /**
     * Starts with no state; onCreateView sets it to the mainActionText label once the entity is
     * known.
     */
    override val mainActionButtonState = MutableStateFlow<ActionButtonState?>(null)
    override val userIntegrationLevel = UserIntegrationLevel.ALLOW_CHANGE_AND_CLOSE_ON_CHANGE


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Each branch returns from onCreate when its main lookup fails, leaving the fields null
        // and skipping listenEntityChange; checkEntity then reports false and onCreateView pops
        // the screen.
        when (args.entityType) {
            ENTITY_TYPE_ADD_TO_DAY -> {
                day = dayRepo.getDay(args.entityId) ?: return
                // Если день был удален - exercise == null и сразу закрываем экран
                exercise = dExerciseRepo.createEmptyExercise().also({
                    it.dayId = day!!.id
                })
            }

            ENTITY_TYPE_ADD_TO_WORKOUT -> {
                workout = workoutRepo.getWorkout(args.entityId) ?: return
                wExercise = wExerciseRepo.createEmptyWExercise().also({
                    it.workoutId = workout!!.id
                })
            }

            ENTITY_TYPE_EDIT_DAY_EXERCISE -> {
                exercise = dExerciseRepo.getExercise(args.entityId) ?: return
                // The day lookup result is not checked here; a found exercise with a null day
                // leaves both day and workout null, so checkEntity returns false.
                day = dayRepo.getDay(exercise!!.dayId)
            }

            ENTITY_TYPE_EDIT_WORKOUT_EXERCISE -> {
                wExercise = wExerciseRepo.getWExercise(args.entityId) ?: return
                workout = workoutRepo.getWorkout(wExercise!!.workoutId)
            }

            ENTITY_TYPE_ADD_TO_WORKOUT_SUPERSET -> {
                val parentWExercise = wExerciseRepo.getWExercise(args.entityId) ?: return
                workout = workoutRepo.getWorkout(parentWExercise.workoutId)
                // A workout superset child gets only parentId, while workout comes from the parent
                // exercise's workoutId.
                wExercise = wExerciseRepo.createEmptyWExercise().also({
                    it.parentId = parentWExercise.id
                })
            }

            ENTITY_TYPE_ADD_TO_DAY_SUPERSET -> {
                val parentExercise = dExerciseRepo.getExercise(args.entityId) ?: return
                day = dayRepo.getDay(parentExercise.dayId)
                exercise = dExerciseRepo.createEmptyExercise().also({
                    it.parentId = parentExercise.id
                })
            }
        }
        // An id of zero or less marks an exercise that is not stored yet. New ones start with
        // weight and reps measured, and the exercise selector opens at once unless the fragment is
        // being recreated from saved state.
        if (baseExercise.id <= 0) {
            // новое упражнение
            baseExercise.isMeasureWeight = true
            baseExercise.isMeasureDistance = false
            baseExercise.isMeasureTime = false
            baseExercise.isMeasureReps = true
            if (savedInstanceState == null)
                navigateToSelectExerciseScreen()
        }
        // Runs after the defaults above, so a recreated new exercise keeps its chosen exercise,
        // rests and color. Each key is written by onSaveInstanceState only when its value is
        // non-null, so a missing key is read back here as null.
        if (savedInstanceState != null) {
            baseExercise.thExerciseId = savedInstanceState.getLongOrNull("thExerciseId")
            baseExercise.restAfterWarming = savedInstanceState.getIntOrNull("restAfterWarming")
            baseExercise.restAfterWorking = savedInstanceState.getIntOrNull("restAfterWorking")
            baseExercise.restAfterExercise = savedInstanceState.getIntOrNull("restAfterExercise")
            baseExercise.color = savedInstanceState.getIntOrNull("color")
        }
        // Called last, so the flows compare against the day or workout chosen above. They run in
        // the fragment's lifecycleScope rather than the view's, so they keep collecting while
        // another screen covers this one and its view is destroyed.
        listenEntityChange()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // Runs on every view creation, including the return from the selector or from another
        // screen, so changes made meanwhile are picked up before the sections are drawn.
        if(!checkEntity()) { findNavController().popBackStack(); return null}
        binding = FragmentExerciseBinding.inflate(layoutInflater)

        binding.apply {
            tvExerciseTitle.addAsterisk()
            tvMeasuresTitle.addAsterisk()

            // Sections are filled from baseExercise, so every recreated view shows the values held
            // in that object.
            updateThExerciseSection()
            updateMeasuresSection()

            // видимость блока rests
            llRestSection.visibility = View.GONE
            // Rests are shown only for a root exercise; a child inside a superset keeps the
            // section hidden.
            if (baseExercise.isRoot()) {
                llRestSection.visibility = View.VISIBLE

                if (day != null) {
                    // для упражнения дня - если не задано значение - отображаем hint
                    incRest.tvRestAfterWarming.setHint(R.string.exercise_restAuto_hint)
                    incRest.tvRestAfterWorking.setHint(R.string.exercise_restAuto_hint)
                    incRest.tvRestAfterExercise.setHint(R.string.exercise_restAuto_hint)
                    etOneRepMax.setHint(R.string.exercise_restAuto_hint)
                }
            }
            updateRestSection()

            // The strategy text is set only when a rule exists, so a null rule leaves the field as
            // inflated.
            if (baseExercise.rule != null) etStrategy.setText(baseExercise.rule)

            updateOneRepMaxSection(false)

            updateVisualLabel()

            // Accepts no minus sign, up to ten digits before the point and two after it, so
            // 1234.56 fits and 1.234 does not.
            binding.etOneRepMax.applyDecimalFilter(minusAllowed = false, maxDigitsBeforeDecimalPoint = 10, maxDigitsAfterDecimalPoint = 2)
            mainActionButtonState.value = ActionButtonState(text = mainActionText)

            setListeners()

            if (baseExercise.isInsideSuperset()) {
                toolbarSubTitle = getString(R.string.exercise_inSuperset_title)
            }
        }

        // The menu callbacks are tied to the view lifecycle and are active only from RESUMED on,
        // so the menu goes away with the view.
        requireActivity().addMenuProvider(this, viewLifecycleOwner, Lifecycle.State.RESUMED)
        toolbarSubTitle = getString(R.string.exercise_performingScheme_title)

        return binding.root
    }

    /**
     * Requires a chosen exercise and at least one measure. For example, with all four checkboxes
     * cleared, isMeasuresFilled is false and only the snackbar is shown.
     */
    override fun onMainActionButtonClicked() {
        if (baseExercise.thExerciseId == null || !isMeasuresFilled()) {
            uiHelper.showCommonSnackbar(getString(R.string.error_fillFields))
        } else {
            // Copies the checkbox and text values into baseExercise first, because the
            // repositories receive that object.
            prepareForSaving()

            // Only the call for the set parent runs, since onCreate filled either day or workout.
            // baseExercise.id is read after the add call for the result bundle, so the caller gets
            // whatever id the add call left on the object.
            if (baseExercise.id <= 0) {
                day?.let { dExerciseRepo.addExerciseToDay(it, baseExercise) }
                workout?.let { wExerciseRepo.addExerciseToWorkout(it.id, baseExercise) }
                setFragmentResult(EXTRA_REQUEST_KEY_ADD_EXERCISE, bundleOf(EXTRA_RESULT_ADD_EXERCISE_ID to baseExercise.id))
            } else {
                exercise?.let { dExerciseRepo.saveExercise(it) }
                wExercise?.let { wExerciseRepo.saveWExercise(it) }

                // если редактировали настройки отдыха, то пересчитываем
                if (isRestEdited && workout != null &&
                    activeWorkoutManager.activeWorkout?.id == workout!!.id) {
                    updateAllUseCase.executeAsync("edit wExercise rest time in active workout")
                }
            }
            findNavController().popBackStack()
        }
    }

    /**
     * Program and day changes mark a program exercise stale, while for a workout exercise both
     * workout changes and changes to any exercise of that workout count. The filters read day and
     * workout at emission time, so they follow the values that checkEntity reloads.
     */
    private fun listenEntityChange() {
        if (day != null) {
            programRepo.entityActionFlow
                .filter { it.entity.id == day?.programId }
                .onEach { entityChanged = true }
                .launchIn(lifecycleScope)

            dayRepo.entityActionFlow
                .filter { it.entity.id == day?.id }
                .onEach { entityChanged = true }
                .launchIn(lifecycleScope)
        } else {
            workoutRepo.entityActionFlow
                .filter { it.entity.id == workout?.id }
                .onEach { entityChanged = true }
                .launchIn(lifecycleScope)

            wExerciseRepo.entityActionFlow
                .filter { it.entity.workoutId == workout?.id }
                .onEach { entityChanged = true }
                .launchIn(lifecycleScope)
        }
    }

    // true - можно продолжать работу, false нужно закрыть экран
    private fun checkEntity(): Boolean {
        // Neither being set means onCreate returned early, or it found the exercise but not its
        // day or workout.
        if (day == null && workout == null) return false

        // After a reported change a stored exercise is reloaded by its own id, while a new one
        // keeps its state and its day or workout and parent are looked up again. False is returned
        // when something is no longer found.
        if (day != null && entityChanged) {
            entityChanged = false
            if (exercise!!.id > 0) {
                // The fetched object replaces the one held here, so baseExercise refers to it from
                // now on.
                exercise = dExerciseRepo.getExercise(exercise!!.id) ?: return false
                day = dayRepo.getDay(exercise!!.dayId)
            } else {
                // The parent lookup is used only for its null check, and a new exercise without a
                // parent skips it.
                exercise!!.parentId?.let { dExerciseRepo.getExercise(it) ?: return false }
                day = dayRepo.getDay(day!!.id) ?: return false
            }
        }
        else if (workout != null && entityChanged) {
            entityChanged = false
            if (wExercise!!.id > 0) {
                wExercise = wExerciseRepo.getWExercise(wExercise!!.id) ?: return false
                workout = workoutRepo.getWorkout(wExercise!!.workoutId)
            } else {
                wExercise!!.parentId?.let { wExerciseRepo.getWExercise(it) ?: return false }
                workout = workoutRepo.getWorkout(workout!!.id) ?: return false
            }
        }

        return true
    }

    /**
     * Writes only non-null values; the measures, rule and one-rep max are not written to this
     * bundle.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        baseExercise.thExerciseId?.let { outState.putLong("thExerciseId", it) }
        baseExercise.restAfterWarming?.let { outState.putInt("restAfterWarming", it) }
        baseExercise.restAfterWorking?.let { outState.putInt("restAfterWorking", it) }
        baseExercise.restAfterExercise?.let { outState.putInt("restAfterExercise", it) }
        baseExercise.color?.let { outState.putInt("color", it) }
        super.onSaveInstanceState(outState)
    }

    private fun setListeners() {
        binding.apply {
            // With no exercise chosen, the click opens the selector. Otherwise it opens the chosen
            // exercise's details and listens for an analog picked there, which replaces the chosen
            // exercise through updateAllViewsByThExerciseId.
            llThExerciseSection.setOnSafeClickListener {
                if (baseExercise.thExerciseId == null)
                    navigateToSelectExerciseScreen()
                else {
                    val action = ExerciseInfoAeFragmentDirections
                        .actionExerciseInfoAeFragmentToThExerciseFragment(baseExercise.thExerciseId!!, true)
                    findNavController().navigateSafe(action)
                    // Registered after navigating. A new registration for the same key replaces
                    // the earlier listener, and the result is delivered once this fragment is
                    // started again.
                    setFragmentResultListener("extraRequestKeyThExerciseAnalogSelected") { _, bundle ->
                        updateAllViewsByThExerciseId(bundle.getLong("resultThExerciseId"))
                    }
                }
            }
            ibChooseAnother.setOnSafeClickListener {
                // Passes the current id so the selector can start from it; a null id becomes
                // Long.MIN_VALUE in navigateToSelectExerciseScreen.
                navigateToSelectExerciseScreen(baseExercise.thExerciseId)
            }
            ivStrategyTooltip.setOnSafeClickListener {
                tooltipManager.showCommonTooltip(it, R.string.exercise_strategy_tooltip, "exercise_strategy")
            }
            tvChooseStrategy.setOnSafeClickListener {
                val action =
                    ExerciseInfoAeFragmentDirections.actionExerciseInfoAeFragmentToCommentFragment(
                        originalComment = etStrategy.textOrNull(),
                        type = CommentsFragment.TYPE_EXERCISE_STRATEGY,
                        thExerciseId = baseExercise.thExerciseId ?: Long.MIN_VALUE
                    )
                findNavController().navigateSafe(action)
                // The returned comment only goes into the text field; it reaches baseExercise.rule
                // later through prepareForSaving.
                setFragmentResultListener("requestKeyComment") { _, bundle ->
                    binding.etStrategy.setText(bundle.getString("resultComment"))
                }
            }

            incRest.ivRestTooltip.setOnSafeClickListener {
                tooltipManager.showCommonTooltip(it, R.string.exercise_rest_tooltip, "exercise_rest")
            }
            // Each rest dialog opens on the stored value or, when that is null, on the matching
            // global rest time from preferences, for example restTime1 for the warm-up rest.
            incRest.llRestAfterWarming.setOnSafeClickListener {
                PickDurationFragment.newInstance(
                    2,
                    durationInSec = baseExercise.restAfterWarming ?: prefProvider.restTime1,
                    title = getString(R.string.exercise_warmupRest_title),
                    resetBtnText = getString(R.string.action_clear),
                    listener = RestAfterWarmingListener(this@ExerciseInfoAeFragment)
                ).show(requireActivity().supportFragmentManager, "dlg1")
            }
            incRest.llRestAfterWorking.setOnSafeClickListener {
                PickDurationFragment.newInstance(
                    2,
                    durationInSec = baseExercise.restAfterWorking ?: prefProvider.restTime2,
                    title = getString(R.string.exercise_workingRest_title),
                    resetBtnText = getString(R.string.action_clear),
                    listener = RestAfterWorkingListener(this@ExerciseInfoAeFragment)
                ).show(requireActivity().supportFragmentManager, "dlg1")
            }
            incRest.llRestAfterExercise.setOnSafeClickListener {
                PickDurationFragment.newInstance(
                    2,
                    durationInSec = baseExercise.restAfterExercise ?: prefProvider.restTime3,
                    title = getString(R.string.exercise_rest_title),
                    resetBtnText = getString(R.string.action_clear),
                    listener = RestAfterExerciseListener(this@ExerciseInfoAeFragment)
                ).show(requireActivity().supportFragmentManager, "dlg1")
            }
            incRest.ibRestTimesMore.setOnSafeClickListener {
                showRestPopupMenu()
            }

            ivMeasuresTooltip.setOnSafeClickListener {
                tooltipManager.showCommonTooltip(
                    it,
                    R.string.exercise_measures_tooltip,
                    "exercise_measures"
                )
            }
            // A plain click listener, so toggling weight opens or closes the one-rep max section
            // with animation right away.
            cbMeasureWeight.setOnClickListener { updateOneRepMaxSection(true) }

            ivOneRepMaxTooltip.setOnSafeClickListener {
                tooltipManager.showCommonTooltip(
                    it,
                    R.string.exercise_oneRepMax_tooltip,
                    "exercise_oneRepMax"
                )
            }
            ibOneRepMaxMore.setOnSafeClickListener { showOrmPopupMenu() }

            ivVisualLabelTooltip.setOnSafeClickListener {
                tooltipManager.showCommonTooltip(
                    it,
                    R.string.exercise_visualLabel_tooltip,
                    "exercise_visualLabel"
                )
            }
            // The dialog opens on the current color, which may be null.
            tvVisualLabel.setOnSafeClickListener {
                val listener = ColorPickListener(this@ExerciseInfoAeFragment)
                PickColorFragment.newInstance(baseExercise.color, listener)
                    .show(requireActivity().supportFragmentManager, "dlg1")
            }
        }
    }

    /**
     * True when at least one of the four measure checkboxes is checked; it reads the views, not
     * baseExercise.
     */
    private fun isMeasuresFilled() =
        binding.cbMeasureWeight.isChecked ||
        binding.cbMeasureDistance.isChecked ||
        binding.cbMeasureTime.isChecked ||
        binding.cbMeasureReps.isChecked

    // isAnimate - true - если вызвано, когда пользователь жмет
    private fun updateOneRepMaxSection(isAnimate: Boolean) {
        // Refills the field from baseExercise.oneRepMaxKg each time weight is checked. Visibility
        // changes only when it differs, so an already visible section is not animated again.
        if (binding.cbMeasureWeight.isChecked) {
            binding.etOneRepMax.setText(baseExercise.oneRepMaxKg?.toWLN() ?: "")
            if (binding.llOneRepMaxSection.visibility != View.VISIBLE) {
                if (isAnimate)
                    MyLib.expand(binding.llOneRepMaxSection)
                else
                    binding.llOneRepMaxSection.visibility = View.VISIBLE
            }
        } else {
            if (binding.llOneRepMaxSection.visibility != View.GONE) {
                if (isAnimate)
                    MyLib.collapse(binding.llOneRepMaxSection)
                else
                    binding.llOneRepMaxSection.visibility = View.GONE
            }
        }
    }

    private fun updateThExerciseSection() {
        // Returns without touching the views when no exercise is chosen or it is no longer found,
        // so the section keeps what it showed before.
        if (baseExercise.thExerciseId == null) return

        val thExercise = thExerciseRepo.getThExercise(baseExercise.thExerciseId!!) ?: return

        binding.apply {
            ivImage.setImageDrawable(thExerciseRepo.getBestThumb(thExercise))
            // Border color and width both come from the chosen exercise's own color through the
            // theme's border settings.
            ivImage.setBorderColor(borderSettings.getBorderColor(thExercise.color))
            ivImage.setBorderWidth(borderSettings.getBorderWidth(thExercise.color))
            tvName.text = thExercise.bestName
            tvMainInfo.text = thExerciseRepo.getMainInfo(thExercise)

            // Hidden first so that an earlier comment does not stay visible when the new exercise
            // has none.
            tvComment.visibility = View.GONE
            if (thExercise.comment != null) {
                tvComment.visibility = View.VISIBLE
                tvComment.text = thExercise.comment
            }
        }
    }

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        menuInflater.inflate(R.menu.fragment_exercise, menu)
    }

    override fun onPrepareMenu(menu: Menu) {
        // Delete needs a stored exercise, and transform needs a stored root one. The superset hint
        // shows only while adding and until the user dismisses it for good, so a stored root
        // exercise with id 7 shows delete and transform and hides the hint.
        menu.findItem(R.id.menu_delete).isVisible = baseExercise.id > 0
        menu.findItem(R.id.menu_transformToSuperset).isVisible =
            baseExercise.id > 0 && baseExercise.isRoot()
        menu.findItem(R.id.menu_supersetFaq).isVisible =
            baseExercise.id <= 0 && !prefProvider.getBoolean("isSupersetHintUnderstood", false)
        // Uses the same label as the main action button.
        menu.findItem(R.id.menu_addOrSave).title = mainActionText
    }

    override fun onMenuItemSelected(menuItem: MenuItem) = when (menuItem.itemId) {
        R.id.menu_delete -> {
            // Builds a one-item description list for the dialog, or an empty list when neither
            // object is set.
            val exercises = (exercise ?: wExercise)?.let { listOf(entityResHelper.getDescription(it)) } ?: emptyList()

            uiHelper.showDeleteDialog(exercises) {
                exercise?.let { dExerciseRepo.deleteExercise(it) }
                // Deleting from the active workout triggers the same full recalculation as a rest
                // edit.
                wExercise?.let {
                    wExerciseRepo.deleteWExercise(it)
                    val activeWorkout = activeWorkoutManager.activeWorkout
                    if (activeWorkout != null && activeWorkout.id == it.workoutId) {
                        updateAllUseCase.executeAsync("delete wExercise in active workout")
                    }
                }
                findNavController().popBackStack()
            }
            true
        }
        R.id.menu_addOrSave -> {
            onMainActionButtonClicked()
            true
        }
        // Wraps the current stored root exercise in a new superset. The new parent takes over its
        // order position and rests, the exercise moves under it, and the screen then opens the
        // superset.
        R.id.menu_transformToSuperset -> {
            // создаем supersetEx
            val supersetEx = BaseExercise(
                id = Long.MIN_VALUE,
                hasChild = true,
                parentId = null,
                thExerciseId = null,
                isMeasureWeight = false,
                isMeasureDistance = false,
                isMeasureTime = false,
                isMeasureReps = false,
                oneRepMaxKg = null,
                orderNum = baseExercise.orderNum,
                rule = null,
                restAfterWarming = baseExercise.restAfterWarming,
                restAfterWorking = baseExercise.restAfterWorking,
                restAfterExercise = baseExercise.restAfterExercise,
                color = null
            )
            // переносим настройки БЕ в superset, а в себе ставим время
            baseExercise.orderNum = System.currentTimeMillis()
            // parentId is set on baseExercise, which is the same object as exercise or wExercise,
            // so the following save writes the new parent link.
            if (day != null) {
                dExerciseRepo.addExerciseToDay(day!!, supersetEx)
                baseExercise.parentId = supersetEx.id
                dExerciseRepo.saveExercise(exercise!!)
            } else if (workout != null) {
                wExerciseRepo.addExerciseToWorkout(workout!!.id, supersetEx)
                baseExercise.parentId = supersetEx.id
                wExerciseRepo.saveWExercise(wExercise!!)
            }
            val action = ExerciseInfoAeFragmentDirections
                .actionExerciseInfoAeFragmentToSupersetInfoAeFragment(
                    entityType = if (day != null) 2 else 5,
                    entityId = supersetEx.id
                )
            findNavController().navigateSafe(action)
            true
        }
        R.id.menu_supersetFaq -> {
            showSupersetHintDialog()
            true
        }
        else -> false
    }

    /**
     * For example, a new exercise on a day reads action_addToDay, a new one in a workout reads
     * action_addToWorkout, and any stored one reads action_save.
     */
    private val mainActionText: String
        get() = getString(if (baseExercise.id <= 0) {
            if (day != null)
                R.string.action_addToDay
            else
                R.string.action_addToWorkout
        } else {
            R.string.action_save
        })

    /**
     * Only pushes baseExercise into the checkboxes; prepareForSaving copies them back.
     */
    private fun updateMeasuresSection() {
        binding.cbMeasureWeight.isChecked = baseExercise.isMeasureWeight
        binding.cbMeasureDistance.isChecked = baseExercise.isMeasureDistance
        binding.cbMeasureTime.isChecked = baseExercise.isMeasureTime
        binding.cbMeasureReps.isChecked = baseExercise.isMeasureReps
    }

    @SuppressLint("RestrictedApi")
    private fun showRestPopupMenu() {
        // Anchored to the rest overflow button, aligned to its right edge.
        val popup = PopupMenu(requireContext(), binding.incRest.ibRestTimesMore, Gravity.RIGHT)

        popup.inflate(R.menu.pm_rest)

        //sync ui
        popup.menu.findItem(R.id.menu_clear).title =
            getString(if (day != null) R.string.exercise_clearV1_action
            else R.string.exercise_clearV2_action)

        //listener
        popup.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                R.id.menu_clear -> {
                    // All three rests become null, which on a day exercise reveals the auto hint
                    // set in onCreateView.
                    baseExercise.restAfterWarming = null
                    baseExercise.restAfterWorking = null
                    baseExercise.restAfterExercise = null
                    updateRestSection()
                    isRestEdited = true
                    true
                }
                R.id.menu_setGlobal -> {
                    // Copies the three global rest times from preferences into the exercise.
                    baseExercise.restAfterWarming = prefProvider.restTime1
                    baseExercise.restAfterWorking = prefProvider.restTime2
                    baseExercise.restAfterExercise = prefProvider.restTime3
                    updateRestSection()
                    isRestEdited = true
                    true
                }
                R.id.menu_setPrevious -> {
                    // Copies the view values into baseExercise first, so the lookup sees the
                    // measures, rule and one-rep max now on screen.
                    prepareForSaving()
                    wExerciseRepo.getLastSameWExercise(baseExercise).also { lastSameWExercise ->
                        if (lastSameWExercise == null) {
                            // When no earlier matching workout exercise is found, nothing changes
                            // and isRestEdited keeps its value.
                            toast(R.string.exercise_noPerforming_error)
                        } else {
                            baseExercise.restAfterWarming = lastSameWExercise.restAfterWarming
                            baseExercise.restAfterWorking = lastSameWExercise.restAfterWorking
                            baseExercise.restAfterExercise = lastSameWExercise.restAfterExercise
                            updateRestSection()
                            isRestEdited = true
                        }
                    }
                    true
                }
                else -> false
            }
        }
        popup.show()
    }

    @SuppressLint("RestrictedApi")
    private fun showOrmPopupMenu() {
        val popup = PopupMenu(requireContext(), binding.ibOneRepMaxMore, Gravity.RIGHT)

        popup.inflate(R.menu.pm_orm)

        // sync ui
        popup.menu.findItem(R.id.menu_clear).title =
            getString(if (day != null) R.string.exercise_clearV1_action
            else R.string.exercise_clearV3_action)

        // listener
        popup.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                // Opens the rep-max calculator; nothing is read back from it here.
                R.id.menu_calc -> {
                    val action = ExerciseInfoAeFragmentDirections
                        .actionExerciseInfoAeFragmentToCalcFragment(
                            Calcs.CALC_REP_MAX)
                    findNavController().navigateSafe(action)
                    true
                }
                R.id.menu_setPrevious -> {
                    prepareForSaving()
                    wExerciseRepo.getLastSameWExercise(baseExercise).also { lastSameWExercise ->
                        if (lastSameWExercise == null) {
                            toast(R.string.exercise_noPerforming_error)
                        } else {
                            // Only the one-rep max is copied, and the field is redrawn without
                            // animation.
                            baseExercise.oneRepMaxKg = lastSameWExercise.oneRepMaxKg
                            updateOneRepMaxSection(false)
                        }
                    }
                    true
                }
                R.id.menu_clear -> {
                    baseExercise.oneRepMaxKg = null
                    updateOneRepMaxSection(false)
                    // Shown only for workout exercises while automatic one-rep max calculation is
                    // turned on in preferences.
                    if (workout != null && prefProvider.isAutoCalcOneRepMax) {
                        toastLong(R.string.exercise_disableRestCalculating_hint)
                    }
                    true
                }
                else -> false
            }
        }
        popup.show()
    }

    /**
     * A null rest shows as empty text, so the hint, where one was set, becomes visible.
     */
    internal fun updateRestSection() {
        binding.incRest.tvRestAfterWarming.text =
            baseExercise.restAfterWarming?.toDurationAsTime2BySec() ?: ""
        binding.incRest.tvRestAfterWorking.text =
            baseExercise.restAfterWorking?.toDurationAsTime2BySec() ?: ""
        binding.incRest.tvRestAfterExercise.text =
            baseExercise.restAfterExercise?.toDurationAsTime2BySec() ?: ""
    }

    /**
     * Used both for the first selection and for changing it, with the current id as the starting
     * point or Long.MIN_VALUE for none.
     */
    private fun navigateToSelectExerciseScreen(destThExerciseId: Long? = null) {
        val action =
            ExerciseInfoAeFragmentDirections.actionExerciseInfoAeFragmentToThExercisesFragment(
                destThExerciseId = destThExerciseId ?: Long.MIN_VALUE,
                selectionMode = true
            )
        findNavController().navigateSafe(action)
        // Replaces any earlier listener for this key; the selected id is applied through
        // updateAllViewsByThExerciseId.
        setFragmentResultListener("requestKeyThExerciseId") { _, bundle ->
            updateAllViewsByThExerciseId(bundle.getLong("resultThExerciseId"))
        }
    }

    /**
     * The use cases run on baseExercise before anything is redrawn, and the auto parameters are
     * computed only for a workout exercise. Rests, measures and one-rep max are then all redrawn
     * from the object, replacing the checkbox states on screen.
     */
    private fun updateAllViewsByThExerciseId(thExerciseId: Long) {
        baseExercise.thExerciseId = thExerciseId
        calcOptimalMeasuresUseCase(baseExercise)
        if (workout != null) {
            calcAutoParamsUseCase.execute(baseExercise)
        }
        updateThExerciseSection()
        updateRestSection()
        updateMeasuresSection()
        updateOneRepMaxSection(false)
    }

    /**
     * Сохраняет значения из view в объект для редактирования, но без
     * сохранения в БД.
     */
    private fun prepareForSaving() {
        baseExercise.isMeasureWeight = binding.cbMeasureWeight.isChecked
        baseExercise.isMeasureDistance = binding.cbMeasureDistance.isChecked
        baseExercise.isMeasureTime = binding.cbMeasureTime.isChecked
        baseExercise.isMeasureReps = binding.cbMeasureReps.isChecked
        baseExercise.rule = binding.etStrategy.textOrNull()
        baseExercise.oneRepMaxKg = binding.etOneRepMax.floatOrNull()
    }

    @SuppressLint("RestrictedApi")
    private fun showSupersetHintDialog() {
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(R.string.exercise_supersetHint_title)
            .setMessage(R.string.exercise_supersetHint_msg)
            .setNegativeButton(R.string.action_gotItDontRemind) { _, _ ->
                prefProvider.saveBoolean("isSupersetHintUnderstood", true)
            }
            .setPositiveButton(R.string.action_ok, null)
            .show()
    }

    internal fun updateVisualLabel() {
        // A null color clears the label; otherwise a colored dot is shown.
        binding.tvVisualLabel.text = baseExercise.color?.let { MyLib.getColoredDot(it) } ?: ""
    }
}

/*
 * Shows one workout: its date, status and running timer, summary statistics, comment, action
 * buttons and a reorderable list of its exercises and supersets, and sends the user on to the
 * screens that edit, start or finish it. The workout is loaded from the repository in onCreate and
 * kept in the workout field. A debounced repository change listener marks it stale and, while the
 * fragment is visible and not in selection mode, reloads it through checkEntity and redraws every
 * section. The items list mirrors the adapter and is rebuilt from the repository on each table
 * refresh, which also drops any selection. Drag-and-drop reorders items in memory, and
 * savePositionsIfNecessary writes that order back before pausing and before menu, action-mode or
 * start-planned actions. A view model drives notification-permission prompts and start-up actions
 * through a command flow, while fragment results from child screens trigger auto-forward or the
 * offer to add an exercise to the program day.
 */
package com.torlaria.gymup.training.presentation.workout

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.view.ActionMode
import androidx.appcompat.widget.PopupMenu
import androidx.core.view.MenuProvider
import androidx.core.view.isVisible
import androidx.fragment.app.setFragmentResultListener
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavDirections
import androidx.navigation.NavOptions
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.transition.Fade
import androidx.transition.TransitionManager
import com.torlaria.app_wear.data.Effort
import com.torlaria.app_wear.utils.manageListHeight
import com.torlaria.app_wear.utils.pushWaveEffectOutside
import com.torlaria.app_wear.utils.setOnSafeClickListener
import com.torlaria.app_wear.utils.setTextOrHide
import com.torlaria.app_wear.utils.toDurationAsTimeByMs
import com.torlaria.app_wear.utils.toHumanDate2
import com.torlaria.app_wear.utils.toHumanDateTime
import com.torlaria.app_wear.utils.toHumanTime
import com.torlaria.app_wear.utils.toWLN
import com.torlaria.app_wear.utils.toast
import com.torlaria.app_wear.utils.updateOptionsMenu
import com.torlaria.app_wear.utils.DateHelper
import com.torlaria.app_wear.utils.UnitHelper
import com.torlaria.gymup.R
import com.torlaria.gymup.analytic.domain.AnalyticRepo
import com.torlaria.gymup.common.domain.CopyPastRepo
import com.torlaria.gymup.common.domain.LocaleRepo
import com.torlaria.gymup.common.domain.ThemeManager
import com.torlaria.gymup.common.presentation.CommonSuggestionDialog
import com.torlaria.gymup.common.presentation.base.fragment.FloatingActionButtonController
import com.torlaria.gymup.common.presentation.base.fragment.MyFragment
import com.torlaria.gymup.common.presentation.base.fragment.UserChangeController
import com.torlaria.gymup.common.presentation.base.fragment.UserIntegrationLevel
import com.torlaria.gymup.common.presentation.base.touch_helper.SimpleItemTouchHelperCallback
import com.torlaria.gymup.common.presentation.widget.CommentView
import com.torlaria.gymup.common.utils.IntentUtils
import com.torlaria.gymup.common.utils.MyLib
import com.torlaria.gymup.common.utils.launchWithDelay
import com.torlaria.gymup.common.utils.navigateSafe
import com.torlaria.gymup.common.utils.positiveOrNull
import com.torlaria.gymup.common.utils.preventInsetsAutoAdding
import com.torlaria.gymup.config.domain.ConfigRepo
import com.torlaria.gymup.databinding.DialogShiftWorkoutBinding
import com.torlaria.gymup.databinding.FragmentWorkoutBinding
import com.torlaria.gymup.education.domain.TooltipRepo
import com.torlaria.gymup.exercise.domain.BaseExercise
import com.torlaria.gymup.exercise.domain.getDescription
import com.torlaria.gymup.pref.domain.PrefRepo
import com.torlaria.gymup.profile.domain.ProfileRepo
import com.torlaria.gymup.program.domain.repository.ProgramRepo
import com.torlaria.gymup.purchase.domain.BillingAggregatorRepo
import com.torlaria.gymup.th_exercise.domain.ThExerciseRepo
import com.torlaria.gymup.training.domain.entity.WExercise
import com.torlaria.gymup.training.domain.entity.Workout
import com.torlaria.gymup.training.domain.entity.avgEffortAuto
import com.torlaria.gymup.training.domain.entity.avgEffortAutoInPercents
import com.torlaria.gymup.training.domain.entity.currentDuration
import com.torlaria.gymup.training.domain.entity.distanceInUnit
import com.torlaria.gymup.training.domain.entity.getDescription
import com.torlaria.gymup.training.domain.entity.intensityInUnit
import com.torlaria.gymup.training.domain.entity.resultDuration
import com.torlaria.gymup.training.domain.entity.tonnageInUnit
import com.torlaria.gymup.training.domain.repository.ActiveWorkoutRepo
import com.torlaria.gymup.training.domain.repository.GoogleFitRepo
import com.torlaria.gymup.training.domain.repository.WExerciseState
import com.torlaria.gymup.training.domain.repository.WExerciseState.WEXERCISE_OTHER
import com.torlaria.gymup.training.domain.repository.WExerciseState.WEXERCISE_PLANNED
import com.torlaria.gymup.training.domain.repository.WExerciseState.WEXERCISE_PLANNED_AND_USED
import com.torlaria.gymup.training.domain.repository.WExerciseState.WEXERCISE_PLANNED_WITH_SETS
import com.torlaria.gymup.training.domain.repository.WorkoutRepo
import com.torlaria.gymup.training.domain.repository.WorkoutState.WORKOUT_FINISHED_IN_PAST
import com.torlaria.gymup.training.domain.repository.WorkoutState.WORKOUT_IN_PROCESS
import com.torlaria.gymup.training.domain.repository.WorkoutState.WORKOUT_IN_PROCESS_OVERDUE
import com.torlaria.gymup.training.domain.repository.WorkoutState.WORKOUT_OTHER
import com.torlaria.gymup.training.domain.repository.WorkoutState.WORKOUT_PLANNED_AND_USED
import com.torlaria.gymup.training.domain.repository.WorkoutState.WORKOUT_PLANNED_NOT_USED
import com.torlaria.gymup.training.domain.usecase.FinishWorkoutUseCase
import com.torlaria.gymup.training.domain.usecase.UpdateAllUseCase
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import java.util.concurrent.TimeUnit

/**
 * Screen for a single workout. It also supplies the floating action button (add exercise), the
 * options menu and the user-change policy to its host.
 */
class WorkoutFragment :
    MyFragment(),
    FloatingActionButtonController,
    UserChangeController,
    MenuProvider {

    private val args: WorkoutFragmentArgs by navArgs()
    /**
     * The view model is built with the workout id and the start action taken from the navigation
     * arguments, so it works on the same workout this fragment loads.
     */
    private val viewModel: WorkoutViewModel by viewModel { parametersOf(args.workoutId, args.actionOnStart) }

    private lateinit var binding: FragmentWorkoutBinding

    /**
     * Stays uninitialized when onCreate finds no workout for the id. checkEntity tests for that
     * case, and onCreateView then leaves the screen.
     */
    internal lateinit var workout: Workout

    /**
     * Read only once per fragment instance through lazy, so a preference changed while this
     * fragment lives is not seen until it is recreated. The same holds for the two values below.
     */
    private val hideImages: Boolean by lazy { prefRepo.getBoolean("isShowWorkoutsImgs", false) }
    private val autoForward: Boolean by lazy { prefRepo.getBoolean("isAutoForward", false) }
    /**
     * Delay in seconds before auto-forward opens the next exercise. 0 opens it at once without a
     * snackbar (see checkAutoForward).
     */
    private val autoForwardDelayInSec: Int by lazy { prefRepo.getInt("autoForwardDelay", 2) }

    private val configRepo: ConfigRepo by inject()
    private val prefRepo: PrefRepo by inject()
    internal val googleFitRepo: GoogleFitRepo by inject()
    private val profileRepo: ProfileRepo by inject()
    private val copyPastRepo: CopyPastRepo by inject()
    private val analyticRepo: AnalyticRepo by inject()
    private val tooltipRepo: TooltipRepo by inject()
    private val billingAggregatorRepo: BillingAggregatorRepo by inject()
    private val programRepo: ProgramRepo by inject()
    internal val workoutRepo: WorkoutRepo by inject()
    internal val activeWorkoutRepo: ActiveWorkoutRepo by inject()
    private val localeRepo: LocaleRepo by inject()
    private val thExerciseRepo: ThExerciseRepo by inject()
    private val themeManager: ThemeManager by inject()
    private val finishWorkoutUseCase: FinishWorkoutUseCase by inject()
    internal val updateAllUseCase: UpdateAllUseCase by inject()

    /**
     * Registered as a property initializer because the Activity Result API needs launchers
     * registered while the fragment is being initialized, before it starts. The grant result goes
     * straight to the view model.
     */
    private val requestPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { isGranted ->
        viewModel.onRequestPostNotificationPermissionResult(isGranted)
    }

    /**
     * Returning from the system settings screen carries no grant result, so the view model is only
     * told that the user came back.
     */
    private val requestManualPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        viewModel.onRequestPostNotificationPermissionThroughAppSettingsResult()
    }

    /**
     * Kept so that deleting the workout can stop the change listener before the repository reports
     * the deletion.
     */
    private var workoutChangeJob: Job? = null
    /**
     * Set by the change listener and cleared by checkEntity once the workout has been reloaded. It
     * stays set while the fragment is not visible, so the next check reloads.
     */
    private var workoutChanged = false // when need to refresh workout data

    /**
     * Current rows of the exercise list, in display order. It is replaced on every table refresh
     * and selection change, and reordered in place by drag moves.
     */
    internal var items = mutableListOf<WExerciseItem>()
    private lateinit var adapter: WExercisesAdapter

    /**
     * Set when a drag starts or an item moves. savePositionsIfNecessary persists the order only
     * while this is true, then clears it.
     */
    private var itemsOrderChanged = false
    private lateinit var itemTouchHelper: ItemTouchHelper

    override val fabImageResource: Int
        get() = R.drawable.ic_add_white_24dp

    override val userIntegrationLevel: UserIntegrationLevel = UserIntegrationLevel.ALLOW_CHANGE_AND_CLOSE_ON_CHANGE

    /**
     * Loads the workout and subscribes to its changes. The subscription lives on the fragment's
     * lifecycle, not the view's, so it survives view recreation.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Returning here leaves workout uninitialized and registers no listener. onCreateView then
        // sees checkEntity fail and pops the back stack.
        workout = workoutRepo.getWorkout(args.workoutId) ?: return
        // Only changes to this workout's id pass, and debounce collapses bursts. For example,
        // three saves 100 ms apart cause a single refresh 500 ms after the last one.
        workoutChangeJob = workoutRepo.listenWorkoutChange()
            .filter { changedWorkoutId -> changedWorkoutId == workout.id }
            .debounce(500L)
            .onEach {
                // The flag is set even when the fragment is not visible, so the stale workout is
                // reloaded the next time checkEntity runs.
                workoutChanged = true
                if (isVisible) {
                    // do refresh data immediately if visible
                    if (!checkEntity()) {
                        // checkEntity failing here means the workout was deleted, so the screen is
                        // closed instead of drawing a missing entity.
                        findNavController().popBackStack()
                        return@onEach
                    }

                    // don't refresh data while in selection mode
                    if (getAct().actionMode != null) return@onEach

                    // Reached only when visible and not in selection mode. A refresh would rebuild
                    // items and lose the current selection.
                    updateAllSections()
                }
            }
            .launchIn(lifecycleScope)
    }

    /**
     * Returns null and pops when the workout is missing or was deleted while the view was gone;
     * otherwise builds the whole screen.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (!checkEntity()) {
            findNavController().popBackStack()
            return null
        }

        binding = FragmentWorkoutBinding.inflate(layoutInflater)

        // The adapter must exist before updateAllSections, because the table refresh submits the
        // list to it.
        initTableSection()
        updateAllSections()
        setListeners()
        // The menu provider is bound to the view lifecycle and is active only while RESUMED, so
        // the menu disappears with the view.
        requireActivity().addMenuProvider(this, viewLifecycleOwner, Lifecycle.State.RESUMED)
        // Observers are attached before onLoad, so the collector is already running when the view
        // model starts issuing commands.
        setViewModelObservers()
        viewModel.onLoad()

        return binding.root
    }

    /**
     * Turns each view model command into a UI action. Collection is tied to the view lifecycle, so
     * commands are not handled while no view exists.
     */
    private fun setViewModelObservers() {
        viewModel.commandFlow.onEach { command ->
            when (command) {
                WorkoutViewModel.Command.CheckShouldShowRequestPermissionRationale -> {
                    // POST_NOTIFICATIONS is a runtime permission only from Android 13 (TIRAMISU).
                    // On older versions nothing is checked or reported back.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return@onEach

                    val shouldShowRationale = requireActivity().shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)
                    viewModel.onCheckShouldShowRequestPermissionRationaleResult(shouldShowRationale)
                }
                WorkoutViewModel.Command.OpenNotificationSectionInAppSettings -> {
                    requestManualPermissionLauncher.launch(IntentUtils.getAppInfoNotificationsIntent(requireContext()))
                }
                WorkoutViewModel.Command.RequestPostNotificationPermission -> {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return@onEach

                    requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
                }
                WorkoutViewModel.Command.ShowExplainPostNotificationPermissionDialog -> {
                    showExplainPostNotificationPermissionDialog()
                }
                WorkoutViewModel.Command.CheckOpenFirstExercise -> checkOpenFirstExercise()
                // FinishWorkout and StartPlannedWorkout reuse the button click handlers, so they
                // log, save order and show the same dialogs as a user tap.
                WorkoutViewModel.Command.FinishWorkout -> binding.btnFinish.performClick()
                WorkoutViewModel.Command.StartPlannedWorkout -> binding.btnStartPlanned.performClick()
                WorkoutViewModel.Command.ShowForgetFinishDialog -> showForgetFinishDialog()
                WorkoutViewModel.Command.CheckAllTooltips -> checkAllTooltips()
                WorkoutViewModel.Command.NavigateBack -> findNavController().popBackStack()
            }
        }.launchIn(viewLifecycleOwner.lifecycleScope)
    }

    /**
     * Explains why notifications are needed. Each of the three outcomes (allow, later, dismissed)
     * is forwarded to the view model, which decides the next step.
     */
    private fun showExplainPostNotificationPermissionDialog() {
        CommonSuggestionDialog.show(
            fm = parentFragmentManager,
            title = getString(R.string.notifPermission_dialog_title),
            message = getString(R.string.notifPermission_dialog_msg),
            positiveText = getString(R.string.action_allow),
            negativeText = getString(R.string.action_later),
            showKeepLook = true,
            listener = object : CommonSuggestionDialog.Listener {
                override fun onPositiveClicked() {
                    viewModel.onPostNotificationPermissionDialogPositiveClicked()
                }

                override fun onNegativeClicked() {
                    viewModel.onPostNotificationPermissionDialogNegativeClicked()
                }

                override fun onCancelled() {
                    viewModel.onPostNotificationPermissionDialogCancelled()
                }
            }
        )
    }

    /**
     * Redraws every section from the current workout field; callers reload that field first when
     * it may be stale.
     */
    private fun updateAllSections() {
        updateDescriptionSection()
        requestDataAndUpdateTableSection()
        updateStatisticSection()
        updateCommentSection()
        updateActionsSection()
    }

    /** Check that entity exist and up-to-date */
    private fun checkEntity(): Boolean {
        // onCreate found no workout, so there is nothing to show.
        if (!::workout.isInitialized) {
            return false
        }

        // entity exist, check if changed
        if (workoutChanged) {
            // The flag is cleared before reloading, so a failed reload still reports false and is
            // not retried on the next check.
            workoutChanged = false
            workoutRepo.getWorkout(workout.id)
                ?.let { workout = it }
                ?: return false // workout was deleted
        }

        return true
    }

    /**
     * Persists any drag reordering whenever the screen leaves the foreground.
     */
    override fun onPause() {
        super.onPause()
        savePositionsIfNecessary()
    }

    private fun setListeners() {
        // Popup with statistic actions; see showStatPopupMenu.
        binding.ibStatisticsMore.setOnSafeClickListener { view -> showStatPopupMenu(view) }

        // go to WorkoutInfoAe
        binding.llInfoArea.setOnSafeClickListener {
            // Opens the workout info editor with this workout's id as the first argument and
            // Long.MIN_VALUE in the other three id arguments.
            val action = WorkoutFragmentDirections.actionWorkoutFragmentToWorkoutInfoAeFragment(
                workout.id,
                Long.MIN_VALUE,
                Long.MIN_VALUE,
                Long.MIN_VALUE
            )
            findNavController().navigateSafe(action)
        }

        // on workout description hint clicked
        binding.incHint.llHintRoot.setOnSafeClickListener {
            getAct().showHintDialog(getString(R.string.workout_screenDescription2_hint))
        }

        // Three ways to change the comment. Each ends in applyNewComment, which saves the workout
        // and redraws the comment view.
        binding.cvComment.setActionListener(object : CommentView.ActionListener {
            override fun onCommentClicked() {
                getAct().showCommentDialog(binding.cvComment.getText()) { newComment ->
                    applyNewComment(newComment)
                }
            }

            override fun onChooseClicked() {
                val action = WorkoutFragmentDirections.actionWorkoutFragmentToCommentFragment(
                    binding.cvComment.getText(),
                    4,
                    Long.MIN_VALUE
                )
                findNavController().navigateSafe(action)

                // The result arrives under "requestKeyComment" with the text in "resultComment". A
                // missing string gives null, which clears the comment.
                setFragmentResultListener("requestKeyComment") { _, bundle ->
                    applyNewComment(bundle.getString("resultComment"))
                }
            }

            override fun onClearClicked() {
                applyNewComment(null)
            }
        })

        // Auto-forward is cancelled first, so a pending snackbar cannot open an exercise while the
        // finish dialog is up.
        binding.btnFinish.setOnSafeClickListener {
            analyticRepo.logEvent("workout_finished", "button")
            getAct().cancelAutoForward(showToast = true)
            showFinishWorkoutDialog()
        }

        binding.btnStartPlanned.setOnSafeClickListener {
            // Order is saved before the planned workout is copied, so the new workout gets the
            // order shown on screen.
            savePositionsIfNecessary()
            showStartPlannedWorkoutDialog()
        }
    }

    /**
     * Offers to open only the first row, and only while its state is WEXERCISE_OTHER. Any other
     * state, or an empty list, does nothing.
     */
    private fun checkOpenFirstExercise() {
        val wexToOpen = items.firstOrNull()?.wExercise ?: return

        // don't open wexercise if it already in process
        if (workoutRepo.getWExerciseState(wexToOpen) != WEXERCISE_OTHER) return

        // Read on every call, unlike the lazy auto-forward values. 0 opens at once; any other
        // value is passed as the snackbar countdown.
        val delay = prefRepo.getInt("openFirstExerciseDelay", 2)
        if (delay == 0) {
            // open immediately
            openWExerciseActivity(wexToOpen)
        } else {
            getAct().showAutoActionSnackbar(
                getString(R.string.workout_open1stExercise_msg),
                delay
            ) {
                openWExerciseActivity(wexToOpen)
            }
        }
    }

    /**
     * Reloads the workout and redraws only the description after 250 ms. If the workout no longer
     * exists, the old copy stays and nothing is redrawn.
     */
    internal fun fullUpdateOnWorkoutChanged() {
        workout = workoutRepo.getWorkout(workout.id) ?: return

        lifecycleScope.launchWithDelay(250L) {
            // update description panel
            updateDescriptionSection()
        }
    }

    /**
     * Shows the drag tooltip over the first row's drag handle. It runs only when the tooltip
     * repository still wants it and the list has at least two rows.
     */
    private fun checkAllTooltips() {
        if (!tooltipRepo.isNeedDragTooltip()) return

        // The 300 ms delay lets the list lay out, so a view holder exists for position 0 and has a
        // drag view to anchor to.
        lifecycleScope.launchWithDelay(300L) {
            // check visibleAmount of elements in list
            if (items.size <= 1) return@launchWithDelay

            // check visibleAmount of views in screen
            val holder = binding.rvItems.findViewHolderForAdapterPosition(0) as WExerciseHolder?
                ?: return@launchWithDelay
            val viewForTooltip = holder.getDragView() ?: return@launchWithDelay

            tooltipRepo.showDragTooltip(viewForTooltip)
        }
    }

    /**
     * Writes the on-screen order to the repository once per change. Order numbers start at 1 and
     * increase only over rows in the four listed states; rows in other states keep their stored
     * orderNum. Example: rows A (other), B (finished), C (planned) give A = 1 and C = 2, and B is
     * left alone.
     */
    private fun savePositionsIfNecessary() {
        if (!itemsOrderChanged) return

        // Tells the tooltip repository that a drag happened.
        tooltipRepo.fixDrag()
        itemsOrderChanged = false

        var orderNum = 1
        items.forEach { item ->
            val wExState = workoutRepo.getWExerciseState(item.wExercise)
            if (
                wExState == WEXERCISE_OTHER ||
                wExState == WEXERCISE_PLANNED ||
                wExState == WEXERCISE_PLANNED_WITH_SETS ||
                wExState == WEXERCISE_PLANNED_AND_USED
            ) {
                // used only for planned or other exercises, that hasn't affect on statistic
                item.wExercise.orderNum = orderNum
                workoutRepo.saveWExercise(item.wExercise)
                orderNum++
            }
        }
    }

    /** Propose to add executed exercise to the program day */
    private fun checkAddingToDay(addedExerciseId: Long) {
        val wExercise = workoutRepo.getWExercise(addedExerciseId) ?: return
        val day = programRepo.getDay(workout.dayId) ?: return

        val snackbar = Snackbar.make(
            getAct().binding.clRoot,
            getString(R.string.workout_addToProgram_msg),
            Snackbar.LENGTH_LONG
        ).setAction(
            R.string.action_add
        ) {
            // A copy of the exercise is added to the day, so the workout's own exercise is not
            // linked to the program.
            val exercise = wExercise.copy() as BaseExercise
            programRepo.addExerciseToDay(day, exercise)
            toast(R.string.msg_done)
        }
        // Keeps the snackbar from adding window insets to its own padding.
        snackbar.view.preventInsetsAutoAdding()
        snackbar.show()
    }

    /**
     * Flips selected on the row whose exercise id equals the argument. A new list of copied items
     * is built and submitted, rather than changing items in place.
     */
    private fun toggleSelection(dayId: Long) {
        items = items.map { item ->
            if (item.wExercise.id == dayId) item.copy(
                selected = !item.selected
            ) else item
        }.toMutableList()

        adapter.submitList(items)
    }

    /**
     * Builds a new list with every selected row copied as unselected and submits it, the same way
     * toggleSelection does.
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

    /**
     * The result listener is registered before navigating, so the id of the exercise added on the
     * next screen reaches checkAddingToDay.
     */
    override fun onFabClicked() {
        setFragmentResultListener("requestKeyAddExercise") { _, bundle ->
            val addedExerciseId = bundle.getLong("resultAddExerciseId")
            checkAddingToDay(addedExerciseId)
        }

        val action = WorkoutFragmentDirections.actionWorkoutFragmentToExerciseInfoAeFragment(
            4,
            workout.id
        )
        findNavController().navigateSafe(action)
    }

    /**
     * Combines the selected rows into one superset and reloads the table, which drops the
     * selection and ends action mode (see updateActionMode).
     */
    private fun combineToSupersetAndUpdateViews() {
        val selectedExercises = items.filter { it.selected }.map { it.wExercise }
        workoutRepo.combineToSuperset(selectedExercises)

        requestDataAndUpdateTableSection()

        // update active workout if current workout placed in it
        activeWorkoutRepo.getActiveWorkout()?.let { activeWorkout ->
            if (activeWorkout.id == workout.id) {
                // Only when this workout is the active one is the active-workout state refreshed.
                // The same check follows every structural change below.
                updateAllUseCase.executeAsync("combine selected wExercises to superset in active workout")
            }
        }
    }

    /**
     * Replaces the copy buffer with the selected exercises, then leaves selection mode. Pasting is
     * offered from the options menu while the buffer is not empty.
     */
    private fun copySelectedExercises() {
        val copiedWExercises = items.filter { it.selected }

        copyPastRepo.clearExercisesBuffer()
        copyPastRepo.addWExercisesToCopied(copiedWExercises.map { it.wExercise })

        clearSelection()
        getAct().finishActionMode()
        toast(R.string.msg_copied)
    }

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        menuInflater.inflate(R.menu.fragment_workout, menu)
    }

    /**
     * Recomputes menu visibility from the workout state each time the menu is prepared.
     * updateOptionsMenu is called after unfinishing so this runs again.
     */
    override fun onPrepareMenu(menu: Menu) {
        val workoutState = workoutRepo.getWorkoutState(workout)

        menu.findItem(R.id.menu_unfinish).isVisible = workoutState == WORKOUT_FINISHED_IN_PAST
        menu.findItem(R.id.menu_finish).isVisible = workoutState == WORKOUT_IN_PROCESS || workoutState == WORKOUT_IN_PROCESS_OVERDUE

        menu.findItem(R.id.menu_paste).apply {
            val copiedExercisesAmount = copyPastRepo.getCopiedExercisesAmount()

            // Paste is shown only when something was copied, and the count appears in the title;
            // for example, 3 copied exercises give the title formatted with 3.
            if (copiedExercisesAmount > 0) {
                isVisible = true
                title = getString(R.string.action_pasteExercises2, copiedExercisesAmount)
            } else {
                isVisible = false
            }
        }

        menu.findItem(R.id.menu_startPlanned).isVisible = workoutState == WORKOUT_PLANNED_NOT_USED
        menu.findItem(R.id.menu_shiftInCalendar).isVisible = workoutState == WORKOUT_PLANNED_NOT_USED

        menu.findItem(R.id.menu_showResults).isVisible =
            workoutState == WORKOUT_FINISHED_IN_PAST

        menu.findItem(R.id.menu_googleFitSection).isVisible =
            workoutState == WORKOUT_FINISHED_IN_PAST
    }

    /**
     * Any menu action first saves drag reordering, so the action sees the order shown on screen.
     */
    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        savePositionsIfNecessary()

        when (menuItem.itemId) {
            R.id.menu_addToGoogleFit -> doGoogleFit(isAdding = true)
            R.id.menu_removeFromGoogleFit -> doGoogleFit(isAdding = false)
            // Opens the info editor seeded from this workout as the second argument. popUpTo with
            // inclusive true removes this screen from the back stack.
            R.id.menu_repeatWorkout -> {
                val action = WorkoutFragmentDirections.actionWorkoutFragmentToWorkoutInfoAeFragment(
                    Long.MIN_VALUE,
                    workout.id,
                    Long.MIN_VALUE,
                    Long.MIN_VALUE
                )
                val navOptions = NavOptions.Builder()
                    .setPopUpTo(R.id.workoutFragment, true)
                    .build()

                findNavController().navigateSafe(action, navOptions)
            }
            // Collects one theoretical exercise id per straight exercise, and separately those
            // whose exercise is finished. An id can appear twice if two exercises share it.
            R.id.menu_analyzeMuscles -> {
                val thExerciseIdsToAnalyze: MutableList<Long> = mutableListOf() // all exercises in workout for muscle map
                val finishedThExerciseIds: MutableList<Long> = mutableListOf() // only finished exercises in workout for muscle map

                workoutRepo.getWorkoutStraightExercises(workout).forEach {
                    val thExId = thExerciseRepo.getThExercise(it.thExerciseId)!!.id
                    thExerciseIdsToAnalyze.add(thExId)

                    if (workoutRepo.getWExerciseState(it) == WExerciseState.WEXERCISE_FINISHED)
                        finishedThExerciseIds.add(thExId)
                }

                // if only some of exercises are finished
                if (thExerciseIdsToAnalyze.size != finishedThExerciseIds.size && finishedThExerciseIds.size != 0) {
                    showSwitchAnalyzingMuscleGroupDialog(thExerciseIdsToAnalyze, finishedThExerciseIds)
                } else {
                    navigateToMuscleAnalyzeScreen(thExerciseIdsToAnalyze)
                }
            }
            R.id.menu_share_content -> {
                analyticRepo.logEvent("workoutContent_share")
                // Shared text is the workout content followed by a newline and the https link
                // built from the configured host. The chooser opens only if checkIntent accepts
                // the intent.
                val sendIntent = IntentUtils.getSendMsgIntent(
                    workoutRepo.getContentAsText(workout).append("\n")
                        .append("https://${configRepo.getHost()}").toString()
                )
                if (getAct().checkIntent(sendIntent)) {
                    startActivity(Intent.createChooser(sendIntent, getString(R.string.action_shareLinkShort)))
                }
            }
            R.id.menu_settings -> {
                val action = WorkoutFragmentDirections.actionWorkoutFragmentToPreferencesWorkoutFragment()
                findNavController().navigateSafe(action)
            }
            R.id.menu_delete -> {
                getAct().showDeleteDialog(listOf(workout.getDescription(requireContext()))) {
                    // The change listener is cancelled before deleting, so it does not react to
                    // this deletion; the screen is closed below instead.
                    workoutChangeJob?.cancel()
                    workoutRepo.delete(workout)

                    // update active workout if current workout placed in it
                    activeWorkoutRepo.getActiveWorkout()?.let { activeWorkout ->
                        if (activeWorkout.id == workout.id) {
                            updateAllUseCase.executeAsync("delete active workout")
                        }
                    }

                    findNavController().popBackStack()
                }
            }
            R.id.menu_paste -> {
                copyPastRepo.pasteExercisesToWorkout(workout)
                // Pasting changes the exercise list, so the table is rebuilt from the repository.
                requestDataAndUpdateTableSection()
            }
            R.id.menu_shiftInCalendar -> showShiftInCalendarDialog()
            R.id.menu_startPlanned -> showStartPlannedWorkoutDialog()
            R.id.menu_finish -> {
                analyticRepo.logEvent("workout_finished", "menu")
                getAct().cancelAutoForward(showToast = true)
                showFinishWorkoutDialog()
            }
            R.id.menu_showResults -> {
                val action = WorkoutFragmentDirections.actionWorkoutFragmentToWorkoutResultsFragment(workout.id, false)
                findNavController().navigateSafe(action)
            }
            R.id.menu_unfinish -> {
                // After unfinishing, the statistics, action buttons and options menu are redrawn,
                // because each depends on the workout state.
                workoutRepo.setWorkoutUnfinished(workout)
                updateAllUseCase.executeAsync("unfinish workout")
                updateStatisticSection()
                updateActionsSection()
                updateOptionsMenu()
            }
            else -> return false
        }

        return true
    }

    /**
     * Moves the workout's start by a whole number of days typed by the user.
     */
    private fun showShiftInCalendarDialog() {
        val dialogBinding = DialogShiftWorkoutBinding.inflate(layoutInflater)
        dialogBinding.etDaysOffset.requestFocus()

        val builder = MaterialAlertDialogBuilder(requireContext())
        builder.run {
            setView(dialogBinding.root)
            setTitle(R.string.workout_shiftInCalendar_title)
            // The positive button gets a null listener here and its real handler in
            // onShowListener, so the dialog does not close by itself when the input is invalid.
            setPositiveButton(R.string.action_execute, null)
            setNegativeButton(R.string.action_cancel, null)
        }
        val dialog = builder.create()
        dialog.setOnShowListener {
            val positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
            positiveButton.setOnSafeClickListener {
                // Non-numeric or empty input returns and leaves the dialog open. Example: "-3"
                // moves the start back 3 days, that is 259,200,000 ms.
                val daysOffset = dialogBinding.etDaysOffset.text.toString().toIntOrNull()
                    ?: return@setOnSafeClickListener
                workout.startDateTime += TimeUnit.DAYS.toMillis(daysOffset.toLong())
                workoutRepo.saveWorkout(workout)
                fullUpdateOnWorkoutChanged()
                dialog.dismiss()
            }
        }
        // Asks for the keyboard to be shown with the dialog, together with the focus request
        // above.
        dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
        dialog.show()
    }

    /**
     * Without fitness permission, a snackbar offers to open the profile screen and nothing is
     * sent. Otherwise the add or remove runs in a coroutine on the fragment's lifecycle scope.
     */
    private fun doGoogleFit(isAdding: Boolean) {
        if (!profileRepo.getFitPermissionFlow().value) {
            getAct().showCommonSnackbar(
                text = getString(R.string.fit_needPermission_error),
                actionText = getString(R.string.action_adjust)
            ) {
                val action = WorkoutFragmentDirections.actionWorkoutFragmentToProfileFragment()
                findNavController().navigateSafe(action)
            }
            return
        }

        lifecycleScope.launch {
            if (isAdding) {
                googleFitRepo.addWorkout(workout)
            } else {
                googleFitRepo.removeWorkout(workout)
            }
        }
    }

    /**
     * Supersets with zero or one child get a dialog instead of opening. Every other case,
     * including plain exercises and supersets with two or more children, navigates straight to the
     * exercise screen.
     */
    private fun openWExerciseActivity(wExercise: WExercise) {
        if (wExercise.hasChild) {
            // superset without exercises or with a single exercise
            val setRowAmount = workoutRepo.getChildWExercises(wExercise).size
            when (setRowAmount) {
                0 -> {
                    showEmptySupersetHintDialog(wExercise)
                    return
                }

                1 -> {
                    showSingleExerciseInSupersetDialog(wExercise)
                    return
                }
            }
        }

        navigateToExerciseScreen(wExercise)
    }

    /**
     * The result listener is registered before navigating, so finishing the superset or exercise
     * on the next screen triggers checkAutoForward. Each key gets a fresh listener on every call.
     */
    private fun navigateToExerciseScreen(wExercise: WExercise) {
        val action: NavDirections

        if (wExercise.hasChild) {
            setFragmentResultListener("finishSuperset") { _, _ ->
                checkAutoForward()
            }

            action = WorkoutFragmentDirections.actionWorkoutFragmentToSupersetInfoAeFragment(
                5,
                wExercise.id
            )
        } else {
            setFragmentResultListener("finishWExercise") { _, _ ->
                checkAutoForward()
            }

            action = WorkoutFragmentDirections.actionWorkoutFragmentToWExerciseFragment(wExercise.id)
        }

        findNavController().navigateSafe(action)
    }

    /**
     * Offers to turn a one-exercise superset into a plain exercise. The only child takes the
     * superset's place: it loses its parent, inherits order and rest values, and then the superset
     * is deleted. "Later" opens the superset anyway.
     */
    private fun showSingleExerciseInSupersetDialog(wExercise: WExercise) {
        MaterialAlertDialogBuilder(requireContext())
            .setMessage(R.string.superset_transformToSingle_msg)
            .setPositiveButton(R.string.superset_transform_action) { _, _ ->
                workoutRepo.getChildWExercises(wExercise)[0].run {
                    parentId = null
                    orderNum = wExercise.orderNum
                    restAfterWorking = wExercise.restAfterWorking
                    restAfterWarming = wExercise.restAfterWarming
                    restAfterExercise = wExercise.restAfterExercise
                    workoutRepo.saveWExercise(this)
                }
                workoutRepo.deleteWExercise(wExercise)

                // update active workout if current workout placed in it
                activeWorkoutRepo.getActiveWorkout()?.let { activeWorkout ->
                    if (activeWorkout.id == workout.id) {
                        updateAllUseCase.executeAsync("convert superset with 1 exercise to regular exercise in active workout")
                    }
                }

                requestDataAndUpdateTableSection()
            }
            .setNegativeButton(R.string.action_later) { _, _ ->
                navigateToExerciseScreen(wExercise)
            }.show()
    }

    /**
     * An empty superset can be deleted, or opened for editing through the negative button.
     */
    private fun showEmptySupersetHintDialog(wExercise: WExercise) {
        MaterialAlertDialogBuilder(requireContext())
            .setMessage(R.string.superset_deleteEmpty_msg)
            .setNegativeButton(R.string.action_edit) { _, _ ->
                navigateToExerciseScreen(wExercise)
            }
            .setPositiveButton(R.string.action_delete) { _, _ ->
                workoutRepo.deleteWExercise(wExercise)

                // update active workout if current workout placed in it
                activeWorkoutRepo.getActiveWorkout()?.let { activeWorkout ->
                    if (activeWorkout.id == workout.id) {
                        updateAllUseCase.executeAsync("delete empty superset in active workout")
                    }
                }

                requestDataAndUpdateTableSection()
            }
            .show()
    }

    /**
     * Reminder to finish the workout. Both buttons report to the view model, which decides whether
     * to remind again.
     */
    private fun showForgetFinishDialog() {
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(R.string.workout_finishAdvice_title)
            .setMessage(R.string.workout_dontForgetFinish_msg)
            .setIcon(R.drawable.ic_flag_contrast_24dp)
            .setPositiveButton(R.string.action_ok) { _, _ ->
                viewModel.onForgetFinishDialogOkClicked()
            }
            .setNegativeButton(R.string.action_gotItDontRemind) { _, _ ->
                viewModel.onForgetFinishDialogNotRemindClicked()
            }
            .show()
    }

    /**
     * Opens the first row, in list order, whose state is WEXERCISE_OTHER. If auto-forward is off
     * or every row has another state, nothing happens.
     */
    private fun checkAutoForward() {
        if (!autoForward) return

        var wExerciseToForward: WExercise? = null
        for (item in items) { // find first not started
            if (workoutRepo.getWExerciseState(item.wExercise) == WEXERCISE_OTHER) {
                wExerciseToForward = item.wExercise
                break
            }
        }
        if (wExerciseToForward == null) return // all exercises has been started

        // A delay of 0 opens immediately; otherwise the snackbar counts down autoForwardDelayInSec
        // seconds before opening.
        if (autoForwardDelayInSec == 0) { // open immediately
            openWExerciseActivity(wExerciseToForward)
        } else {
            getAct().showAutoActionSnackbar(
                text = getString(R.string.exercise_autoforward_msg),
                delayInSec = autoForwardDelayInSec
            ) {
                openWExerciseActivity(wExerciseToForward)
            }
        }
    }

    /**
     * Redraws date, time, name, landmark and status from the workout state. The landmark shows
     * only for workouts tied to a program day.
     */
    private fun updateDescriptionSection() {
        binding.tvDate.text = MyLib.getDotVal(
            workout.color,
            workout.startDateTime.toHumanDate2(context)
        )
        binding.tvTime.text = workout.startDateTime.toHumanTime(context)
        binding.tvName.setTextOrHide(workout.name)
        if (workout.dayId != null) {
            binding.tvLandmark.visibility = View.VISIBLE
            binding.tvLandmark.text = workout.landmark
        } else {
            binding.tvLandmark.visibility = View.GONE
        }
        // The chronometer is hidden first and shown again only for a workout in process, so it
        // never stays visible after the state changes.
        binding.chFromStartWorkout.visibility = View.GONE

        when (workoutRepo.getWorkoutState(workout)) {
            WORKOUT_PLANNED_NOT_USED, WORKOUT_PLANNED_AND_USED -> {
                binding.tvStatus.setText(R.string.workout_planned_msg)
            }
            WORKOUT_IN_PROCESS   -> {
                binding.chFromStartWorkout.apply {
                    visibility = View.VISIBLE
                    // Setting base to now minus the elapsed duration makes the chronometer show
                    // the workout's running time. Example: currentDuration of 600,000 ms starts
                    // the display at 10:00.
                    base = SystemClock.elapsedRealtime() - workout.currentDuration()
                    start()
                }
                binding.tvStatus.setText(R.string.workout_inProcess_msg)
            }
            WORKOUT_IN_PROCESS_OVERDUE -> binding.tvStatus.setText(R.string.workout_inProcessOverdue_msg)
            WORKOUT_FINISHED_IN_PAST   -> binding.tvStatus.setText(R.string.workout_finished_msg)
            WORKOUT_OTHER              -> binding.tvStatus.setText(R.string.workout_unknownStatus_msg)
        }
    }

    /**
     * Each optional row is hidden first and shown only when its condition holds, so redraws do not
     * leave stale rows. The unit id for each value depends on the metric-system setting.
     */
    private fun updateStatisticSection() {
        val workoutState = workoutRepo.getWorkoutState(workout)

        binding.trDurationRow.visibility = View.GONE
        if (workoutState == WORKOUT_FINISHED_IN_PAST) {
            // Duration is shown only for finished workouts whose result duration the repository
            // accepts.
            if (workoutRepo.isAcceptableDurationForWorkout(workout.resultDuration())) {
                binding.trDurationRow.visibility = View.VISIBLE
                binding.tvDuration.text = workout.resultDuration().toDurationAsTimeByMs()
            }
        }

        var unitId = if (localeRepo.getMetricSystem()) 2 else 3
        binding.tvTonnage.text = UnitHelper.getValWithUnit(
            resources,
            workout.tonnageInUnit(unitId),
            unitId
        )

        binding.trIntensityRow.visibility = View.GONE
        if (workoutState == WORKOUT_FINISHED_IN_PAST) {
            binding.trIntensityRow.visibility = View.VISIBLE

            unitId = if (localeRepo.getMetricSystem()) 22 else 23
            binding.tvIntensity.text = UnitHelper.getValWithUnit(
                resources,
                workout.intensityInUnit(unitId),
                unitId
            )
        }

        binding.trDistanceRow.visibility = View.GONE
        if (workout.distanceM.positiveOrNull() != null) {
            binding.trDistanceRow.visibility = View.VISIBLE

            unitId = if (localeRepo.getMetricSystem()) 13 else 15
            binding.tvDistance.text = UnitHelper.getValWithUnit(
                resources,
                workout.distanceInUnit(unitId),
                unitId
            )
        }

        // Exercises, sets and reps with missing values shown as 0, for example "5 / 18 / 120".
        binding.tvEsr.text = String.format(
            "%s / %s / %s",
            workout.exercisesAmount ?: 0,
            workout.setsAmount ?: 0,
            workout.repsAmount ?: 0
        )

        binding.trPulseAndCaloriesRow.visibility = View.GONE
        // The row appears when either value exists, with "-" for the missing one, for example "130
        // / -".
        if (workout.avgPulse != null || workout.calories != null) {
            binding.trPulseAndCaloriesRow.visibility = View.VISIBLE
            binding.tvPulseAndCalories.text = String.format(
                "%s / %s",
                workout.avgPulse?.toWLN() ?: "-",
                workout.calories?.toWLN() ?: "-"
            )
        }

        binding.trEffortRow.visibility = View.GONE
        val effortAuto = workout.avgEffortAutoInPercents()
        // A zero percentage hides the effort row entirely.
        if (effortAuto != 0) {
            binding.trEffortRow.visibility = View.VISIBLE
            binding.tvEffort.text = Effort.getSpannedEffort(requireContext(), workout.avgEffortAuto(), "$effortAuto%")
        }
    }

    /**
     * Saves the new comment (null clears it) and redraws only the comment view.
     */
    internal fun applyNewComment(newComment: String?) {
        workout.comment = newComment
        workoutRepo.saveWorkout(workout)
        updateCommentSection()
    }

    private fun updateCommentSection() {
        // A null comment is shown as empty text.
        binding.cvComment.setText(workout.comment ?: "")
    }

    /**
     * The finish button shows for in-process states and start-planned only for a planned, unused
     * workout. The whole section hides when neither is visible.
     */
    private fun updateActionsSection() {
        val workoutState = workoutRepo.getWorkoutState(workout)

        binding.btnFinish.visibility =
            if (workoutState == WORKOUT_IN_PROCESS || workoutState == WORKOUT_IN_PROCESS_OVERDUE) View.VISIBLE else View.GONE
        binding.btnStartPlanned.visibility =
            if (workoutState == WORKOUT_PLANNED_NOT_USED) View.VISIBLE else View.GONE

        binding.llActionsSection.visibility =
            if (binding.btnFinish.isVisible || binding.btnStartPlanned.isVisible) View.VISIBLE else View.GONE
    }

    /**
     * A count of zero ends selection mode. Because a table refresh creates unselected rows, any
     * refresh also ends it. Edit needs exactly one selected row and combine needs more than one.
     */
    private fun updateActionMode() {
        val selectedAmount = items.count { it.selected }

        // if selectedAmount == 0 - finish action mode
        if (selectedAmount == 0) {
            getAct().finishActionMode()
            return
        }

        getAct().actionMode?.let {
            it.title = selectedAmount.toString()

            it.menu.findItem(R.id.menu_edit).isVisible = selectedAmount == 1
            it.menu.findItem(R.id.menu_combineToSuperset).isVisible = selectedAmount > 1
        }
    }

    /**
     * Edit (open results) is offered only for finished workouts. Recalculate rebuilds statistics
     * for finished root exercises first, then for the workout, and redraws both the table and the
     * statistics.
     */
    private fun showStatPopupMenu(anchorView: View) {
        PopupMenu(requireContext(), anchorView, Gravity.RIGHT).apply {
            inflate(R.menu.pm_training_stat)
            menu.findItem(R.id.menu_edit).isVisible =
                workoutRepo.getWorkoutState(workout) == WORKOUT_FINISHED_IN_PAST
            setOnMenuItemClickListener {
                when (it.itemId) {
                    R.id.menu_edit -> {
                        val action = WorkoutFragmentDirections.actionWorkoutFragmentToWorkoutResultsFragment(workout.id, false)
                        findNavController().navigateSafe(action)
                        // Returns false even after navigating, unlike recalculate, which falls
                        // through to true.
                        return@setOnMenuItemClickListener false
                    }
                    R.id.menu_recalcTrainStat -> {
                        workoutRepo.getWorkoutRootExercises(workout.id).forEach {
                            if (workoutRepo.getWExerciseState(it) == WExerciseState.WEXERCISE_FINISHED)
                                workoutRepo.calcAndSaveWExerciseStatistic(it)
                        }
                        workoutRepo.calcAndSaveWorkoutStatistic(workout)
                        requestDataAndUpdateTableSection()
                        updateStatisticSection()
                    }
                    else -> return@setOnMenuItemClickListener false
                }
                true
            }
            show()
        }
    }

    /**
     * Finishing now is the default. If the last set ended more than 10 minutes ago, the user is
     * asked which time to use instead.
     */
    private fun showFinishWorkoutDialog() {
        MaterialAlertDialogBuilder(requireContext())
            .setMessage(R.string.workout_finish_msg)
            .setPositiveButton(R.string.action_finish) { _, _ ->
                workoutRepo.getLastAddedSet(workout.id)?.let { lastSet ->
                    val now = System.currentTimeMillis()
                    // Difference in milliseconds, compared against 10 minutes (600,000 ms).
                    // Example: a set finished 25 minutes ago opens the warning; with no sets at
                    // all, the workout finishes now.
                    val durationSinceLastSetInMins = now - lastSet.finishDateTime
                    if (durationSinceLastSetInMins > TimeUnit.MINUTES.toMillis(10)) {
                        showDurationWarningDialog(now, lastSet.finishDateTime)
                        return@setPositiveButton
                    }
                }

                finishWorkout(System.currentTimeMillis())
            }
            .setNegativeButton(R.string.action_cancel, null)
            .show()
    }

    /**
     * Show dialog which allows to choose the finish time of workout or cancel.
     * @param currTime - timestamp of time when user pressed finish action
     * @param lastSetTime - timestamp of last added set
     */
    private fun showDurationWarningDialog(currTime: Long, lastSetTime: Long) {
        // Button labels are the two candidate times in quotes. The last set's time includes its
        // date only when it falls on a different day than the press.
        MaterialAlertDialogBuilder(requireContext()).apply {
            val timeOfLastSet: String =
                if (DateHelper.isSameDay(currTime, lastSetTime))
                    lastSetTime.toHumanTime(this@WorkoutFragment.context)
                else
                    lastSetTime.toHumanDateTime(this@WorkoutFragment.context)

            setTitle(R.string.workout_durationWarning_title)
            setMessage(R.string.workout_durationWarning_msg)
            // Finishes at the time captured when finish was pressed, not when this button is
            // tapped.
            setPositiveButton("\"${currTime.toHumanTime(this@WorkoutFragment.context)}\"") { _, _ ->
                finishWorkout(currTime)
            }
            setNegativeButton("\"${timeOfLastSet}\"") { _, _ ->
                finishWorkout(lastSetTime)
            }
            setNeutralButton(R.string.action_cancel, null)
            show()
        }
    }

    /**
     * Finish workout.
     * @param finishingTime - timestamp of finish time
     */
    private fun finishWorkout(finishingTime: Long) {
        // After finishing, the results screen opens with true as its second argument. popUpTo
        // removes this screen, so going back does not return to the finished workout.
        finishWorkoutUseCase.execute(workout, finishingTime)

        val action = WorkoutFragmentDirections.actionWorkoutFragmentToWorkoutResultsFragment(workout.id, true)
        val navOptions = NavOptions.Builder()
            .setPopUpTo(R.id.workoutFragment, true)
            .build()
        findNavController().navigateSafe(action, navOptions)
    }

    /**
     * Index 0 analyzes all ids and index 1 only the finished ones. The dialog is then cancelled.
     */
    private fun showSwitchAnalyzingMuscleGroupDialog(all: List<Long>, finished: List<Long>) {
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(R.string.workout_analyze_title)
            .setNegativeButton(R.string.action_cancel, null)
            .setItems(
                arrayOf<CharSequence>(
                    getString(R.string.workout_analyzeAll_msg),
                    getString(R.string.workout_analyzeFinished_msg)
                )
            ) { dialog, which ->
                when (which) {
                    0 -> {
                        navigateToMuscleAnalyzeScreen(all)
                    }
                    1 -> {
                        navigateToMuscleAnalyzeScreen(finished)
                    }
                }
                dialog.cancel()
            }.show()
    }

    /**
     * Passes the ids as an array plus a flag that is true with full access or when the config
     * allows it.
     */
    private fun navigateToMuscleAnalyzeScreen(thExIds: List<Long>) {
        val action = WorkoutFragmentDirections.actionWorkoutFragmentToMuscleAnalyzeFragment(
            thExIds.toLongArray(),
            billingAggregatorRepo.isFullAccess() || configRepo.getAllowBackView()
        )
        findNavController().navigateSafe(action)
    }

    /**
     * Creates a new workout from this planned one and opens it in a new instance of this screen
     * with Int.MIN_VALUE as the start action. No popUpTo is given, so this screen stays on the
     * back stack.
     */
    private fun showStartPlannedWorkoutDialog() {
        MaterialAlertDialogBuilder(requireContext())
            .setMessage(R.string.workout_startPlanned_msg)
            .setNegativeButton(R.string.action_cancel, null)
            .setPositiveButton(R.string.workout_start_action) { _, _ ->
                val newW = workoutRepo.createWorkoutByPlanned(workout)
                updateAllUseCase.executeAsync("start planned workout")
                activeWorkoutRepo.checkVolumeAndRingerModeBeforeWorkout()
                val action = WorkoutFragmentDirections.actionWorkoutFragmentToWorkoutFragment(
                    newW.id,
                    Int.MIN_VALUE
                )
                findNavController().navigateSafe(action)
            }
            .show()
    }

    /**
     * Sets up the adapter callbacks and drag support. Outside selection mode a tap opens the
     * exercise; inside it, a tap toggles selection.
     */
    private fun initTableSection() {
        adapter = WExercisesAdapter(hideImages, workoutRepo, localeRepo, thExerciseRepo, themeManager).apply {
            setActionListener(object : WExercisesAdapter.ActionListener {
                override fun onItemClick(wExerciseItem: WExerciseItem) {
                    if (getAct().actionMode == null) {
                        openWExerciseActivity(wExerciseItem.wExercise)
                    } else {
                        toggleSelection(wExerciseItem.wExercise.id)
                        updateActionMode()
                    }

                }

                override fun onItemLongClick(wExerciseItem: WExerciseItem) {
                    // A long press starts selection mode if needed, then selects the row, so the
                    // first long press always leaves one row selected.
                    createActionModeIfNecessary()
                    toggleSelection(wExerciseItem.wExercise.id)
                    updateActionMode()
                }

                override fun onImageClick(wExerciseItem: WExerciseItem, thExerciseId: Long) {
                    if (getAct().actionMode == null) {
                        val action = WorkoutFragmentDirections.actionWorkoutFragmentToThExerciseFragment(thExerciseId, false, isUserAction = true)
                        findNavController().navigateSafe(action)
                    } else {
                        // In selection mode an image tap acts like a row tap.
                        onItemClick(wExerciseItem)
                    }
                }

                override fun onItemDrag(viewHolder: WExerciseHolder) {
                    if (getAct().actionMode == null) {
                        // Dragging is ignored in selection mode. Starting a drag marks the order
                        // as changed even if the row ends where it began.
                        itemTouchHelper.startDrag(viewHolder)
                        itemsOrderChanged = true
                    }
                }

                override fun onItemMoved(fromPosition: Int, toPosition: Int) {
                    itemsOrderChanged = true
                    // Moves the row within items. Example: [A, B, C] moved from 0 to 2 removes A
                    // to give [B, C], then inserts it to give [B, C, A].
                    items.add(toPosition, items.removeAt(fromPosition))
                }
            })
        }

        binding.rvItems.layoutManager = LinearLayoutManager(context)
        binding.rvItems.adapter = adapter
        binding.rvItems.pushWaveEffectOutside()

        // drag 'n drop
        val callback: ItemTouchHelper.Callback = SimpleItemTouchHelperCallback(adapter)
        itemTouchHelper = ItemTouchHelper(callback)
        itemTouchHelper.attachToRecyclerView(binding.rvItems)
    }

    /**
     * Starts the contextual action mode only once. The activity keeps the handle, and the change
     * listener checks it to skip refreshes during selection.
     */
    private fun createActionModeIfNecessary() {
        if (getAct().actionMode != null) return

        getAct().actionMode = getAct().startSupportActionMode(object : ActionMode.Callback {
            override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
                mode.menuInflater.inflate(R.menu.fragment_cab_workout, menu)
                return true
            }

            // Returning false means the menu is not changed here; visibility is set by
            // updateActionMode.
            override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
                return false
            }

            override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
                // Order is saved first so that combining, copying or deleting works on the order
                // shown.
                savePositionsIfNecessary()

                when (item.itemId) {
                    R.id.menu_combineToSuperset -> combineToSupersetAndUpdateViews()
                    R.id.menu_copy -> copySelectedExercises()
                    R.id.menu_delete -> {
                        getAct().showDeleteDialog(
                            items.filter { it.selected }.map { item ->
                                if (item.wExercise.hasChild) {
                                    getString(R.string.exercise_superset_title)
                                } else {
                                    (item.wExercise as BaseExercise).getDescription(thExerciseRepo)
                                }
                            }
                        ) {
                            // Deletion runs only after confirmation and covers every selected row.
                            // The table is then reloaded from the repository.
                            items.filter { it.selected }.forEach { workoutRepo.deleteWExercise(it.wExercise) }

                            // update active workout if current workout placed in it
                            activeWorkoutRepo.getActiveWorkout()?.let { activeWorkout ->
                                if (activeWorkout.id == workout.id) {
                                    updateAllUseCase.executeAsync("delete selected wExercises in active workout")
                                }
                            }

                            getAct().finishActionMode()
                            requestDataAndUpdateTableSection()
                        }
                    }
                    R.id.menu_edit -> {
                        val selectedItems = items.filter { it.selected }
                        // Guards against edit with more than one selected row, even though the
                        // item is hidden in that case.
                        if (selectedItems.size != 1) return false

                        val selectedExercise = selectedItems.first().wExercise
                        navigateToExerciseInfoAeScreen(selectedExercise)
                    }
                    else -> return false
                }
                return true
            }

            // Any way of closing action mode clears the activity handle and unselects every row.
            override fun onDestroyActionMode(mode: ActionMode) {
                // leave selection mode and clear selection
                getAct().actionMode = null
                clearSelection()
            }
        })
    }

    /**
     * Supersets open the superset editor and plain exercises the exercise editor, both with 5 as
     * the first argument.
     */
    private fun navigateToExerciseInfoAeScreen(wExercise: WExercise) {
        val action = if (wExercise.hasChild)
            WorkoutFragmentDirections.actionWorkoutFragmentToSupersetInfoAeFragment(
                5,
                wExercise.id
            )
        else
            WorkoutFragmentDirections.actionWorkoutFragmentToExerciseInfoAeFragment(
                5,
                wExercise.id
            )

        findNavController().navigateSafe(action)
    }

    /**
     * Rebuilds items from the repository as fresh, unselected rows and submits them; the hint
     * shows only for an empty list, with a fade transition.
     */
    internal fun requestDataAndUpdateTableSection() {
        items = workoutRepo.getRootExercisesSmart(workout)
            .map { WExerciseItem(it) }.toMutableList()

        binding.rvItems.manageListHeight(items.isEmpty()) {
            adapter.submitList(items)
        }

        TransitionManager.beginDelayedTransition(binding.root as ViewGroup, Fade())
        binding.incHint.llHintRoot.visibility = if (items.isNotEmpty()) View.GONE else View.VISIBLE

        // Since the new rows are unselected, this ends any open selection mode.
        updateActionMode()
    }

    companion object {
        const val ACTION_FINISH = 0x01
        const val ACTION_START = 0x02
        const val ACTION_OPEN_FIRST_EXERCISE = 0x03
    }
}

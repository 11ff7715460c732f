/*
 * Shows one workout and lets the user edit it: a header with date, time and status, a statistics
 * table, a comment, start and finish buttons, and a reorderable list of exercises with
 * multi-select actions. onCreate loads the Workout by its navigation id and subscribes to
 * repository change flows. Those flows set a dirty flag that checkEntity uses to reload the
 * workout before the update*Section methods redraw the screen. Commands from WorkoutViewModel
 * drive the one-off steps: auto start or finish, the first-exercise prompt, tooltips and the
 * notification permission flow. Drag order is held in the in-memory item list and is written to
 * the repository only by savePositionsIfNecessary.
 */
package com.torlaria.gymup.feature.training.presentation.workout.main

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
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.fragment.app.setFragmentResultListener
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavOptions
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.transition.Fade
import androidx.transition.TransitionManager
import com.torlaria.gymup.R
import com.torlaria.gymup.appcore.analytic.AnalyticManager
import com.torlaria.gymup.appcore.config.ConfigProvider
import com.torlaria.gymup.appcore.locale.LocaleManager
import com.torlaria.gymup.appcore.pref.PrefProvider
import com.torlaria.gymup.appcore.theme.ThemeManager
import com.torlaria.gymup.appcore.ui.base.fragment.FloatingActionButtonController
import com.torlaria.gymup.appcore.ui.base.fragment.MyFragment
import com.torlaria.gymup.appcore.ui.base.fragment.UserChangeController
import com.torlaria.gymup.appcore.ui.base.fragment.UserIntegrationLevel
import com.torlaria.gymup.appcore.ui.base.touchhelper.SimpleItemTouchHelperCallback
import com.torlaria.gymup.appcore.ui.dialog.CommonSuggestionDialog
import com.torlaria.gymup.appcore.ui.widget.CommentView
import com.torlaria.gymup.appcore.utils.IntentUtils
import com.torlaria.gymup.appcore.utils.MyLib
import com.torlaria.gymup.appcore.utils.launchWithDelay
import com.torlaria.gymup.appcore.utils.navigateSafe
import com.torlaria.gymup.appcore.utils.intOrNull
import com.torlaria.gymup.appcore.utils.positiveOrNull
import com.torlaria.gymup.appcore.utils.preventInsetsAutoAdding
import com.torlaria.gymup.common.presentation.widget.EffortHelper
import com.torlaria.gymup.core.DateHelper
import com.torlaria.gymup.core.UnitHelper
import com.torlaria.gymup.core.toHumanDate2
import com.torlaria.gymup.core.toHumanTime
import com.torlaria.gymup.core.toHumanDateTime
import com.torlaria.gymup.core.toDurationAsTimeByMs
import com.torlaria.gymup.core.toast
import com.torlaria.gymup.core.toWLN
import com.torlaria.gymup.core.updateOptionsMenu
import com.torlaria.gymup.core.pushWaveEffectOutside
import com.torlaria.gymup.core.setOnSafeClickListener
import com.torlaria.gymup.core.setTextOrHide
import com.torlaria.gymup.core.manageListHeight
import com.torlaria.gymup.databinding.DialogShiftWorkoutBinding
import com.torlaria.gymup.databinding.FragmentWorkoutBinding
import com.torlaria.gymup.feature.clipboard.domain.ClipboardManager
import com.torlaria.gymup.feature.comment.presentation.CommentsFragment
import com.torlaria.gymup.feature.education.domain.TooltipManager
import com.torlaria.gymup.feature.profile.domain.ProfileManager
import com.torlaria.gymup.feature.program.domain.repository.DExerciseRepo
import com.torlaria.gymup.feature.program.domain.repository.DayRepo
import com.torlaria.gymup.feature.purchase.domain.AppStatusProvider
import com.torlaria.gymup.feature.shared.domain.EntityResHelper
import com.torlaria.gymup.feature.thexercise.domain.ThExerciseRepo
import com.torlaria.gymup.feature.training.domain.entity.WExercise
import com.torlaria.gymup.feature.training.domain.entity.Workout
import com.torlaria.gymup.feature.training.domain.entity.currentDuration
import com.torlaria.gymup.feature.training.domain.entity.isAcceptableResultDuration
import com.torlaria.gymup.feature.training.domain.entity.resultDuration
import com.torlaria.gymup.feature.training.domain.entity.tonnageInUnit
import com.torlaria.gymup.feature.training.domain.entity.intensityInUnit
import com.torlaria.gymup.feature.training.domain.entity.distanceInUnit
import com.torlaria.gymup.feature.training.domain.entity.avgEffortAutoInPercents
import com.torlaria.gymup.feature.training.domain.entity.avgEffortAuto
import com.torlaria.gymup.feature.training.domain.entity.getDescription
import com.torlaria.gymup.feature.training.domain.repository.ActiveWorkoutManager
import com.torlaria.gymup.feature.training.domain.repository.GoogleFitService
import com.torlaria.gymup.feature.training.domain.repository.SetRepo
import com.torlaria.gymup.feature.training.domain.repository.WExerciseRepo
import com.torlaria.gymup.feature.training.domain.repository.WExerciseState
import com.torlaria.gymup.feature.training.domain.repository.WorkoutRepo
import com.torlaria.gymup.feature.training.domain.repository.WorkoutState
import com.torlaria.gymup.feature.training.domain.usecase.CalcAndSaveWExerciseStatisticUseCase
import com.torlaria.gymup.feature.training.domain.usecase.CalcAndSaveWorkoutStatisticUseCase
import com.torlaria.gymup.feature.training.domain.usecase.CombineToSupersetUseCase
import com.torlaria.gymup.feature.training.domain.usecase.CreateWorkoutByPlannedUseCase
import com.torlaria.gymup.feature.training.domain.usecase.DeleteWorkoutUseCase
import com.torlaria.gymup.feature.training.domain.usecase.FinishWorkoutUseCase
import com.torlaria.gymup.feature.training.domain.usecase.GetLastSetUseCase
import com.torlaria.gymup.feature.training.domain.usecase.GetRootExercisesSmartUseCase
import com.torlaria.gymup.feature.training.domain.usecase.GetWExerciseStateUseCase
import com.torlaria.gymup.feature.training.domain.usecase.GetWorkoutContentAsTextUseCase
import com.torlaria.gymup.feature.training.domain.usecase.UpdateAllUseCase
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
 * Acts as the FAB host (the FAB adds an exercise), as a user-change controller, and as a
 * MenuProvider whose menu is registered only while the view lifecycle is at least RESUMED.
 */
class WorkoutFragment : MyFragment(), FloatingActionButtonController, UserChangeController, MenuProvider {

    companion object {
        // waiting actions for coming to screen
        const val ACTION_FINISH = 1
        const val ACTION_START = 2
        const val ACTION_OPEN_FIRST_EXERCISE = 3
    }

    // inited on creation
    lateinit var workout: Workout

    /**
     * Both values come from the navigation arguments; actionOnStart is handed only to the view
     * model, which decides what to do on load.
     */
    private val args: WorkoutFragmentArgs by navArgs()
    /**
     * The view model is built with the workout id and the start action as Koin parameters, so each
     * workout screen gets a view model for its own id.
     */
    private val viewModel: WorkoutViewModel by viewModel {
        parametersOf(args.workoutId, args.actionOnStart)
    }

    /**
     * Inflated anew in each onCreateView, so it must not be touched before the view exists or
     * after a null return from onCreateView.
     */
    private lateinit var binding: FragmentWorkoutBinding
    /**
     * Dirty flag set by onEntityChanged and consumed by checkEntity, which reloads the workout
     * only when it is true and then clears it.
     */
    private var entityChanged: Boolean = false
    /**
     * The three jobs are kept so the delete action can cancel them before the workout is removed
     * from the repository.
     */
    private var workoutChangeJob: Job? = null
    private var wExerciseChangeJob: Job? = null
    private var wSetChangeJob: Job? = null
    /**
     * Set by dragging; tells savePositionsIfNecessary that the item order differs from the stored
     * orderNum values.
     */
    private var itemsOrderChanged: Boolean = false

    /**
     * The three preference values are read once, on first use, and are not refreshed while this
     * fragment instance lives.
     */
    private val hideImages by lazy { prefProvider.getBoolean("isShowWorkoutsImgs", false) }
    private val autoForward by lazy { prefProvider.getBoolean("isAutoForward", false) }
    /**
     * Seconds to wait before auto-forwarding to the next exercise; 0 means open it at once, with
     * no snackbar.
     */
    private val autoForwardDelayInSec by lazy { prefProvider.getInt("autoForwardDelay", 2) }

    private val configProvider by inject<ConfigProvider>()
    private val prefProvider by inject<PrefProvider>()
    internal val googleFitService by inject<GoogleFitService>()
    private val profileManager by inject<ProfileManager>()
    private val clipboardManager by inject<ClipboardManager>()
    private val analyticManager by inject<AnalyticManager>()
    private val tooltipManager by inject<TooltipManager>()
    private val appStatusProvider by inject<AppStatusProvider>()
    private val dayRepo by inject<DayRepo>()
    private val dExerciseRepo by inject<DExerciseRepo>()
    private val workoutRepo by inject<WorkoutRepo>()
    private val wExerciseRepo by inject<WExerciseRepo>()
    private val setRepo by inject<SetRepo>()
    private val activeWorkoutManager by inject<ActiveWorkoutManager>()
    private val localeManager by inject<LocaleManager>()
    private val thExerciseRepo by inject<ThExerciseRepo>()
    private val themeManager by inject<ThemeManager>()

    // use cases
    private val finishWorkoutUseCase by inject<FinishWorkoutUseCase>()
    private val updateAllUseCase by inject<UpdateAllUseCase>()
    private val getRootExercisesSmartUseCase by inject<GetRootExercisesSmartUseCase>()
    private val getWorkoutContentAsTextUseCase by inject<GetWorkoutContentAsTextUseCase>()
    private val getWExerciseStateUseCase by inject<GetWExerciseStateUseCase>()
    private val calcAndSaveWExerciseStatisticUseCase by inject<CalcAndSaveWExerciseStatisticUseCase>()
    private val deleteWorkoutUseCase by inject<DeleteWorkoutUseCase>()
    private val createWorkoutByPlannedUseCase by inject<CreateWorkoutByPlannedUseCase>()
    private val calcAndSaveWorkoutStatisticUseCase by inject<CalcAndSaveWorkoutStatisticUseCase>()
    private val combineToSupersetUseCase by inject<CombineToSupersetUseCase>()
    private val getLastSetUseCase by inject<GetLastSetUseCase>()

    private val entityResHelper by inject<EntityResHelper>()

    private lateinit var adapter: WExercisesAdapter
    private lateinit var itemTouchHelper: ItemTouchHelper

    /**
     * Used by the FAB host; tapping the FAB runs onFabClicked.
     */
    override val fabImageResource: Int get() =
        R.drawable.ic_add_white_24dp

    override val userIntegrationLevel: UserIntegrationLevel =
        UserIntegrationLevel.ALLOW_CHANGE_AND_CLOSE_ON_CHANGE

    /**
     * Current list order as shown on screen; drag moves change it in place, and
     * requestDataAndUpdateTableSection replaces it with fresh data.
     */
    private var items = mutableListOf<WExerciseItem>()

    /**
     * Runs once per fragment instance, so the subscriptions outlive view recreation when the user
     * navigates to another screen and back.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // If no workout exists for the id, workout stays uninitialized and no listeners start;
        // checkEntity then returns false and onCreateView leaves the screen.
        workout = workoutRepo.getWorkout(args.workoutId) ?: return

        // listen entity changes
        listenEntityChange()
    }

    /**
     * Returns null after popping the back stack when the workout is missing or was deleted while
     * the screen was away; otherwise builds the view and fills every section.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (!checkEntity()) {
            findNavController().popBackStack()
            return null
        }

        binding = FragmentWorkoutBinding.inflate(layoutInflater)

        // The adapter must exist before updateAllSections, because the table update submits items
        // to it.
        initTableSection()
        updateAllSections()
        setListeners()

        // The menu provider is tied to the view lifecycle, so it is removed when the view is
        // destroyed and re-added when it is recreated.
        requireActivity().addMenuProvider(this, viewLifecycleOwner, Lifecycle.State.RESUMED)
        setViewModelObservers()

        // Called after the observers are active so that commands emitted during load reach the
        // collector.
        viewModel.onLoad()

        return binding.root
    }

    /**
     * Subscribes on Workout, WorkoutExercise and WorkoutSet entity events related to this workout.
     */
    private fun listenEntityChange() {
        // Collected in the fragment's lifecycleScope rather than the view's, so changes made on
        // other screens still mark the workout dirty. A 500 ms debounce turns a burst of saves
        // into one refresh.
        workoutChangeJob = workoutRepo.entityActionFlow
            .filter { it.entity.id == workout.id }
            .debounce(500)
            .onEach { onEntityChanged() }
            .launchIn(lifecycleScope)
        // Exercise events are matched by their workoutId, so edits to exercises of other workouts
        // are ignored.
        wExerciseChangeJob = wExerciseRepo.entityActionFlow
            .filter { it.entity.workoutId == workout.id }
            .debounce(500)
            .onEach { onEntityChanged() }
            .launchIn(lifecycleScope)
        // Set events do not carry a workout id, so each debounced set event is checked against its
        // exercise below.
        wSetChangeJob = setRepo.entityActionFlow
            .debounce(500)
            .onEach {
                // check that exercise of the changed set belongs to the workout
                wExerciseRepo.getWExercise(it.entity.wExerciseId)?.let { wExercise ->
                    if (wExercise.workoutId == workout.id) {
                        onEntityChanged()
                    }
                }
            }
            .launchIn(lifecycleScope)
    }

    /**
     * Marks the data stale and refreshes at once only when the fragment is visible; otherwise the
     * flag stays set and the next onCreateView reloads through checkEntity.
     */
    private fun onEntityChanged() {
        entityChanged = true

        // A null reload means the workout was deleted, so the screen closes instead of drawing
        // stale data.
        if (isVisible) {
            if (!checkEntity()) {
                findNavController().popBackStack()
                return
            }
            // Redrawing during action mode would rebuild items and drop the current selection, so
            // the refresh waits until the mode ends.
            if (uiHelper.actionMode == null)
                updateAllSections()
        }
    }

    /**
     * Collected in the view lifecycle scope, since every command touches views, dialogs or
     * navigation that need a live view.
     */
    private fun setViewModelObservers() {
        viewModel.commandFlow.onEach { command ->
            when (command) {
                WorkoutViewModel.Command.NavigateBack -> {
                    findNavController().popBackStack()
                }
                WorkoutViewModel.Command.OpenNotificationSectionInAppSettings -> {
                    requestManualPermissionLauncher.launch(
                        IntentUtils.getAppInfoNotificationsIntent(requireContext())
                    )
                }
                WorkoutViewModel.Command.CheckAllTooltips -> {
                    checkAllTooltips()
                }
                WorkoutViewModel.Command.CheckOpenFirstExercise -> {
                    checkOpenFirstExercise()
                }
                // Clicking the real button runs the same path as a user tap, including saving the
                // drag order before the start dialog.
                WorkoutViewModel.Command.StartPlannedWorkout -> {
                    binding.btnStartPlanned.performClick()
                }
                // Going through the button click also logs the finish event with the "button"
                // source and cancels any pending auto-forward.
                WorkoutViewModel.Command.FinishWorkout -> {
                    binding.btnFinish.performClick()
                }
                WorkoutViewModel.Command.ShowForgetFinishDialog -> {
                    showForgetFinishDialog()
                }
                WorkoutViewModel.Command.CheckShouldShowRequestPermissionRationale -> {
                    // POST_NOTIFICATIONS is a runtime permission only from Android 13 (TIRAMISU);
                    // on older versions no result is sent back to the view model.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        val shouldShow = requireActivity().shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)
                        viewModel.onCheckShouldShowRequestPermissionRationaleResult(shouldShow)
                    }
                }
                WorkoutViewModel.Command.RequestPostNotificationPermission -> {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
                    }
                }
                WorkoutViewModel.Command.ShowExplainPostNotificationPermissionDialog -> {
                    showExplainPostNotificationPermissionDialog()
                }
            }
        }.launchIn(viewLifecycleOwner.lifecycleScope)
    }

    /**
     * Launchers are registered as property initializers because the Activity Result API requires
     * registration before the fragment reaches STARTED.
     */
    private val requestPermissionLauncher =
        registerForActivityResult(
            ActivityResultContracts.RequestPermission(),
            { isGranted ->
                viewModel.onRequestPostNotificationPermissionResult(isGranted)
            }
        )
    /**
     * The settings screen returns no useful result, so the view model is only told that the user
     * came back and can check the permission again.
     */
    private val requestManualPermissionLauncher =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult(),
            {
                viewModel.onRequestPostNotificationPermissionThroughAppSettingsResult()
            }
        )

    /**
     * Each button and cancellation of the explanation dialog is forwarded to its own view model
     * callback, and the view model chooses the next permission step.
     */
    private fun showExplainPostNotificationPermissionDialog() {
        CommonSuggestionDialog.show(
            parentFragmentManager,
            getString(R.string.notifPermission_dialog_title),
            getString(R.string.notifPermission_dialog_msg),
            getString(R.string.action_allow),
            getString(R.string.action_later),
            true,
            object : CommonSuggestionDialog.Listener {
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
     * Redraws every section from the current workout field; callers reload workout through
     * checkEntity first when it may be stale.
     */
    private fun updateAllSections() {
        updateDescriptionSection()
        // Also rebuilds items from the repository, so any drag order not yet saved is replaced by
        // the stored order.
        requestDataAndUpdateTableSection()
        updateStatisticSection()
        updateCommentSection()
        updateActionsSection()
    }

    /**
     * Returns false when the workout could not be loaded at creation or has since disappeared. A
     * true result means workout holds the latest stored state.
     */
    private fun checkEntity(): Boolean {
        if (!this::workout.isInitialized) {
            return false
        }
        if (entityChanged) {
            entityChanged = false
            // A null lookup leaves the entityChanged flag cleared and makes the caller close the
            // screen.
            workout = workoutRepo.getWorkout(workout.id) ?: return false
        }
        return true
    }

    /**
     * Pausing persists the drag order, so leaving the screen in any way keeps the user's
     * reordering.
     */
    override fun onPause() {
        super.onPause()
        savePositionsIfNecessary()
    }

    private fun setListeners() {
        binding.ibStatisticsMore.setOnSafeClickListener { showStatPopupMenu(it) }

        // Opens the workout info editor with this workout id as the first argument and
        // Long.MIN_VALUE in the other three.
        binding.llInfoArea.setOnSafeClickListener {
            val action = WorkoutFragmentDirections
                .actionWorkoutFragmentToWorkoutInfoAeFragment(
                    workout.id, Long.MIN_VALUE, Long.MIN_VALUE, Long.MIN_VALUE
                )
            findNavController().navigateSafe(action)
        }

        // The hint area is shown only while the exercise list is empty; tapping it explains the
        // screen.
        binding.incHint.llHintRoot.setOnSafeClickListener {
            uiHelper.showHintDialog(R.string.workout_screenDescription2_hint)
        }

        binding.cvComment.actionListener = object : CommentView.ActionListener {

            override fun onCommentClicked() {
                // The dialog starts with the current comment text, and the edited text is saved
                // through applyNewComment.
                uiHelper.showCommentDialog(binding.cvComment.text) { comment ->
                    applyNewComment(comment)
                }
            }

            override fun onChooseClicked() {
                findNavController().navigateSafe(
                    WorkoutFragmentDirections.actionWorkoutFragmentToCommentFragment(
                        binding.cvComment.text, CommentsFragment.TYPE_WORKOUT_COMMENT, Long.MIN_VALUE
                    )
                )
                // The listener is registered for the "requestKeyComment" key and fires when the
                // comments screen sets a result; registering again for the same key replaces the
                // earlier listener.
                setFragmentResultListener("requestKeyComment") { _, bundle ->
                    applyNewComment(bundle.getString("resultComment"))
                }
            }

            // Passing null clears the stored comment; updateCommentSection then shows an empty
            // string.
            override fun onClearClicked() {
                applyNewComment(null)
            }
        }

        // Auto-forward is cancelled before the dialog opens, so a pending snackbar cannot open an
        // exercise while finishing.
        binding.btnFinish.setOnSafeClickListener {
            analyticManager.logEvent("workout_finished", "button")
            uiHelper.cancelAutoForward(true)
            showFinishWorkoutDialog()
        }

        // Saving first makes the planned workout that gets copied reflect the order the user
        // dragged.
        binding.btnStartPlanned.setOnSafeClickListener {
            savePositionsIfNecessary()
            showStartPlannedWorkoutDialog()
        }
    }

    /**
     * Opens the first listed exercise only if its state is WEXERCISE_OTHER; any other state, or an
     * empty list, does nothing.
     */
    private fun checkOpenFirstExercise() {
        val firstWExercise = items.firstOrNull()?.wExercise ?: return
        if (getWExerciseStateUseCase.invoke(firstWExercise) == WExerciseState.WEXERCISE_OTHER) {
            // With the default of 2 seconds a countdown snackbar appears and the exercise opens
            // when it ends, unless the snackbar is dismissed.
            val delaySec = prefProvider.getInt("openFirstExerciseDelay", 2)
            if (delaySec == 0) {
                openWExerciseActivity(firstWExercise)
            } else {
                uiHelper.showAutoActionSnackbar(
                    getString(R.string.workout_open1stExercise_msg),
                    delaySec
                ) {
                    openWExerciseActivity(firstWExercise)
                }
            }
        }
    }

    /**
     * Reloads the workout after a calendar shift and redraws only the date and status header; the
     * 250 ms delay runs the redraw after the current click handling.
     */
    private fun fullUpdateOnWorkoutChanged() {
        workout = workoutRepo.getWorkout(workout.id) ?: return
        lifecycleScope.launchWithDelay(250L) {
            updateDescriptionSection()
        }
    }

    /**
     * The 300 ms delay gives the RecyclerView time to lay out row 0 before its drag handle is
     * looked up; a missing holder or handle just skips the tooltip.
     */
    private fun checkAllTooltips() {
        if (!tooltipManager.isNeedDragTooltip())
            return
        lifecycleScope.launchWithDelay(300L) {
            // With fewer than two exercises there is nothing to drag, so the tooltip is not shown.
            if (items.size <= 1)
                return@launchWithDelay
            val holder =
                binding.rvItems.findViewHolderForAdapterPosition(0) as WExerciseHolder? ?: return@launchWithDelay
            val dragView = holder.dragView ?: return@launchWithDelay
            tooltipManager.showDragTooltip(dragView)
        }
    }

    /**
     * Writes the current list order into orderNum. Numbering starts at 1 and counts only items in
     * the four listed states; other items keep their stored number and use no number. For example,
     * with items [A planned, B finished, C other] A gets 1, C gets 2 and B is left unchanged.
     */
    private fun savePositionsIfNecessary() {
        if (!itemsOrderChanged)
            return

        tooltipManager.fixDrag()
        // The flag is cleared before saving, so a second call without a new drag does not write
        // again.
        itemsOrderChanged = false

        var position = 1L
        items.forEach { item ->
            val wExState = getWExerciseStateUseCase.invoke(item.wExercise)
            when (wExState) {
                WExerciseState.WEXERCISE_PLANNED,
                WExerciseState.WEXERCISE_PLANNED_AND_USED,
                WExerciseState.WEXERCISE_PLANNED_WITH_SETS,
                WExerciseState.WEXERCISE_OTHER -> {
                    item.wExercise.orderNum = position++
                    wExerciseRepo.saveWExercise(item.wExercise)
                }
                else -> {}
            }
        }
    }

    /**
     * If the workout belongs to a program day, offers to add the exercise to that day too.
     */
    private fun checkAddingToDay(addedExerciseId: Long) {
        // Does nothing when the added exercise cannot be found or the workout has no matching
        // program day.
        val wExercise = wExerciseRepo.getWExercise(addedExerciseId) ?: return
        val day = dayRepo.getDay(workout.dayId) ?: return
        // Requires uiHelper.rootView to be set; the not-null assertion throws if it is null.
        val snackbar = Snackbar.make(
            uiHelper.rootView!!, getString(R.string.workout_addToProgram_msg), Snackbar.LENGTH_LONG
        )
        // The day receives a copy of the workout exercise, not the exercise itself.
        snackbar.setAction(R.string.action_add) {
            val copyOfWE = wExercise.copy()
            dExerciseRepo.addExerciseToDay(day, copyOfWE)
            toast(R.string.msg_done)
        }
        snackbar.view.preventInsetsAutoAdding()
        snackbar.show()
    }

    /**
     * Builds a new list and replaces only the matching item with a copy whose selected flag is
     * flipped, then submits it to the adapter.
     */
    private fun toggleSelection(dayId: Long) {
        items = items.map {
            if (it.wExercise.id == dayId) it.copy(selected = !it.selected)
            else it
        }.toMutableList()
        adapter.submitList(items)
    }

    /**
     * Copies only the selected items with selected set to false; other items keep their instances.
     */
    private fun clearSelection() {
        items = items.map {
            if (it.selected) it.copy(selected = false)
            else it
        }.toMutableList()
        adapter.submitList(items)
    }

    /**
     * The result listener is registered before navigating, so the id of an exercise added on the
     * next screen triggers the offer to add it to the program day as well.
     */
    override fun onFabClicked() {
        setFragmentResultListener("requestKeyAddExercise") { _, bundle ->
            checkAddingToDay(bundle.getLong("resultAddExerciseId"))
        }
        findNavController().navigateSafe(
            WorkoutFragmentDirections.actionWorkoutFragmentToExerciseInfoAeFragment(
                4,
                workout.id
            )
        )
    }

    /**
     * Combines the selected exercises, then reloads the table so the new superset row replaces its
     * members.
     */
    private fun combineToSupersetAndUpdateViews() {
        val selectedWEList = items.filter { it.selected }.map { it.wExercise }
        combineToSupersetUseCase.invoke(selectedWEList)
        requestDataAndUpdateTableSection()

        // The update-all use case is run only when this workout is the active one, with a label
        // naming the action.
        activeWorkoutManager.activeWorkout?.let { actWorkout ->
            if (actWorkout.id == workout.id) {
                updateAllUseCase.executeAsync("combine selected wExercises to superset in active workout")
            }
        }
    }

    /**
     * The buffer is cleared first, so a later paste inserts only this selection and nothing copied
     * before.
     */
    private fun copySelectedExercises() {
        val exercises = items.filter { it.selected }
        clipboardManager.clearExercisesBuffer()
        clipboardManager.addWExercisesToCopied(exercises.map { it.wExercise })
        clearSelection()
        uiHelper.finishActionMode()
        toast(R.string.msg_copied)
    }

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        menuInflater.inflate(R.menu.fragment_workout, menu)
    }

    /**
     * Runs each time the menu is prepared and reads the workout state again, so visibility follows
     * the latest state. For example, an in-process workout shows Finish and hides Unfinish, Start,
     * Shift and Results.
     */
    override fun onPrepareMenu(menu: Menu) {
        val wState = workoutRepo.getWorkoutState(workout)

        menu.findItem(R.id.menu_unfinish).isVisible =
            wState == WorkoutState.WORKOUT_FINISHED_IN_PAST

        menu.findItem(R.id.menu_finish).isVisible =
            wState == WorkoutState.WORKOUT_IN_PROCESS || wState == WorkoutState.WORKOUT_IN_PROCESS_OVERDUE

        menu.findItem(R.id.menu_paste).also { item ->
            val copiedExercisesAmount = clipboardManager.copiedExercisesAmount
            // The paste title includes the count, for example "3" when three exercises are in the
            // buffer; with an empty buffer the item is hidden.
            if (copiedExercisesAmount > 0) {
                item.isVisible = true
                item.title = getString(R.string.action_pasteExercises2, copiedExercisesAmount)
            } else {
                item.isVisible = false
            }
        }

        menu.findItem(R.id.menu_startPlanned).isVisible =
            wState == WorkoutState.WORKOUT_PLANNED_NOT_USED

        menu.findItem(R.id.menu_shiftInCalendar).isVisible =
            wState == WorkoutState.WORKOUT_PLANNED_NOT_USED

        menu.findItem(R.id.menu_showResults).isVisible =
            wState == WorkoutState.WORKOUT_FINISHED_IN_PAST

        menu.findItem(R.id.menu_googleFitSection).isVisible =
            wState == WorkoutState.WORKOUT_FINISHED_IN_PAST
    }

    /**
     * Saves any drag order first, so every menu action works on the order the user sees.
     */
    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        savePositionsIfNecessary()

        when (menuItem.itemId) {
            R.id.menu_shiftInCalendar -> {
                showShiftInCalendarDialog()
            }
            R.id.menu_paste -> {
                clipboardManager.pasteExercisesToWorkout(workout)
                requestDataAndUpdateTableSection()
            }
            R.id.menu_startPlanned -> {
                showStartPlannedWorkoutDialog()
            }
            // After the change, the statistics, the buttons and the menu are redrawn, since all
            // three depend on the finished state.
            R.id.menu_unfinish -> {
                workoutRepo.setWorkoutUnfinished(workout)
                updateAllUseCase.executeAsync("unfinish workout")

                updateStatisticSection()
                updateActionsSection()
                updateOptionsMenu()
            }
            R.id.menu_finish -> {
                analyticManager.logEvent("workout_finished", "menu")
                uiHelper.cancelAutoForward(true)
                showFinishWorkoutDialog()
            }
            // Opens the workout info editor with this workout id as the second argument, and
            // popUpTo with inclusive=true removes this screen from the back stack.
            R.id.menu_repeatWorkout -> {
                val action = WorkoutFragmentDirections
                    .actionWorkoutFragmentToWorkoutInfoAeFragment(
                        Long.MIN_VALUE, workout.id, Long.MIN_VALUE, Long.MIN_VALUE
                    )
                val navOpts = NavOptions.Builder()
                    .setPopUpTo(R.id.workoutFragment, true)
                    .build()
                findNavController().navigateSafe(action, navOpts)
            }
            R.id.menu_share_content -> {
                analyticManager.logEvent("workoutContent_share")
                // The exported text gets a newline and a link built from the configured host
                // appended.
                val msgText = getWorkoutContentAsTextUseCase.invoke(workout).apply {
                    append("\n")
                    append(
                        "https://${configProvider.config.host}"
                    )
                }.toString()
                val sendIntent = IntentUtils.getSendMsgIntent(msgText)
                // The chooser is started only if checkIntent passes for the send intent.
                if (checkIntent(sendIntent)) {
                    startActivity(
                        Intent.createChooser(sendIntent, getString(R.string.action_shareLinkShort))
                    )
                }
            }
            R.id.menu_settings -> {
                findNavController().navigateSafe(
                    WorkoutFragmentDirections.actionWorkoutFragmentToPreferencesWorkoutFragment(),
                )
            }
            R.id.menu_showResults -> {
                findNavController().navigateSafe(
                    WorkoutFragmentDirections.actionWorkoutFragmentToWorkoutResultsFragment(
                        workout.id, false
                    ),
                )
                return true
            }
            R.id.menu_delete -> {
                // The delete dialog lists the workout's description, and the block runs only when
                // the user confirms.
                uiHelper.showDeleteDialog(listOf(workout.getDescription(requireContext()))) {
                    // Listening stops before deletion, so the delete events cannot reach
                    // onEntityChanged and pop the back stack a second time on top of the explicit
                    // pop below.
                    stopEntitiesChangeListening()
                    deleteWorkoutUseCase.invoke(workout)

                    activeWorkoutManager.activeWorkout?.let { actWorkout ->
                        if (actWorkout.id == workout.id) {
                            updateAllUseCase.executeAsync("delete active workout")
                        }
                    }
                    findNavController().popBackStack()
                }
            }
            R.id.menu_addToGoogleFit -> {
                doGoogleFit(true)
            }
            R.id.menu_removeFromGoogleFit -> {
                doGoogleFit(false)
            }
            // Collects theory-exercise ids for all straight exercises and for the finished ones;
            // the not-null assertion throws if a theory exercise is missing.
            R.id.menu_analyzeMuscles -> {
                val allThExercisesIds = mutableListOf<Long>()
                val finishedThExercisesIds = mutableListOf<Long>()
                wExerciseRepo.getWorkoutStraightExercises(workout).forEach { wExercise ->
                    val thExId = thExerciseRepo.getThExercise(wExercise.thExerciseId)!!.id
                    allThExercisesIds.add(thExId)
                    if (getWExerciseStateUseCase.invoke(wExercise) == WExerciseState.WEXERCISE_FINISHED) {
                        finishedThExercisesIds.add(thExId)
                    }
                }
                // The choice is offered only when some but not all exercises are finished. With 5
                // exercises and 2 finished the dialog appears; with 0 or 5 finished all ids are
                // analyzed at once.
                if (allThExercisesIds.size != finishedThExercisesIds.size && finishedThExercisesIds.size != 0) {
                    showSwitchAnalyzingMuscleGroupDialog(allThExercisesIds, finishedThExercisesIds)
                } else {
                    navigateToMuscleAnalyzeScreen(allThExercisesIds)
                }
            }
            else -> return false
        }
        return true
    }

    /**
     * Cancelling the jobs ends all three subscriptions for this fragment instance; nothing in this
     * class restarts them.
     */
    private fun stopEntitiesChangeListening() {
        workoutChangeJob?.cancel()
        wExerciseChangeJob?.cancel()
        wSetChangeJob?.cancel()
    }

    private fun showShiftInCalendarDialog() {
        // This local binding shadows the fragment's binding inside this method, so binding below
        // means the dialog's views and this.workout means the fragment field.
        val binding = DialogShiftWorkoutBinding.inflate(layoutInflater).also { dialogBinding ->
            dialogBinding.etDaysOffset.requestFocus()
        }
        MaterialAlertDialogBuilder(requireContext()).apply {
            setView(binding.root)
            setTitle(R.string.workout_shiftInCalendar_title)
            // The positive button gets no listener here; the real one is set on show so a failed
            // check does not close the dialog.
            setPositiveButton(R.string.action_execute, null)
            setNegativeButton(R.string.action_cancel, null)
        }.create().also { dialog ->
            dialog.setOnShowListener {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnSafeClickListener {
                    // Empty or non-numeric input shows an error on the field and keeps the dialog
                    // open.
                    val daysOffset = binding.etDaysOffset.intOrNull() ?: run {
                        binding.tilDaysOffset.error = getString(R.string.error_noValueInput)
                        return@setOnSafeClickListener
                    }
                    // The repository returns how many workouts were moved, and the toast shows
                    // that count; the checkbox decides whether later planned workouts move as
                    // well.
                    val count = workoutRepo.shiftPlannedWorkoutsInCalendar(
                        this.workout, daysOffset, binding.cbAlsoNext.isChecked
                    )
                    toast(getString(R.string.workout_shiftInCalendar_msg, count))
                    fullUpdateOnWorkoutChanged()
                    dialog.dismiss()
                }
            }
        }.also { dialog ->
            dialog.window?.setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
            )
            dialog.show()
        }
    }

    /**
     * Needs the fitness permission held by the profile manager; without it, a snackbar offers to
     * open the profile screen and nothing is sent.
     */
    private fun doGoogleFit(isAdding: Boolean) {
        if (!profileManager.fitPermissionFlow.value) {
            uiHelper.showCommonSnackbar(
                getString(R.string.fit_needPermission_error),
                getString(R.string.action_adjust)
            ) {
                findNavController().navigateSafe(
                    WorkoutFragmentDirections.actionWorkoutFragmentToProfileFragment()
                )
            }
            return
        }
        // The push or remove call runs in the fragment's lifecycleScope, so it is cancelled if the
        // fragment is destroyed.
        lifecycleScope.launch {
            if (isAdding) googleFitService.pushSessionToFit(workout) else googleFitService.removeSessionFromFit(workout)
        }
    }

    /**
     * Opens the exercise screen, first handling supersets with zero or one child exercise.
     */
    private fun openWExerciseActivity(wExercise: WExercise) {
        // A superset with no children or with a single child gets a dialog instead of opening; two
        // or more children, or a plain exercise, go straight to the screen.
        if (wExercise.hasChild) {
            when (wExerciseRepo.getChildWExercises(wExercise).size) {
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
     * Supersets and single exercises open different screens, and each registers a listener for its
     * own finish key that runs auto-forward when the user comes back.
     */
    private fun navigateToExerciseScreen(wExercise: WExercise) {
        val action = if (wExercise.hasChild) {
            setFragmentResultListener("finishSuperset") { _, _ ->
                checkAutoForward()
            }
            WorkoutFragmentDirections.actionWorkoutFragmentToSupersetInfoAeFragment(
                5, wExercise.id
            )
        } else {
            setFragmentResultListener("finishWExercise") { _, _ ->
                checkAutoForward()
            }
            WorkoutFragmentDirections.actionWorkoutFragmentToWExerciseFragment(wExercise.id)
        }
        findNavController().navigateSafe(action)
    }

    /**
     * Offers to turn a one-child superset into a plain exercise; "later" opens the superset screen
     * as it is.
     */
    private fun showSingleExerciseInSupersetDialog(wExercise: WExercise) {
        MaterialAlertDialogBuilder(requireContext())
            .setMessage(R.string.superset_transformToSingle_msg)
            .setPositiveButton(R.string.superset_transform_action) { _, _ ->
                val singleExercise = wExerciseRepo.getChildWExercises(wExercise)[0].apply {
                    // The child becomes a root item and takes the superset's position and rest
                    // times, so the list order and timing stay as before.
                    parentId = null
                    orderNum = wExercise.orderNum
                    restAfterWorking = wExercise.restAfterWorking
                    restAfterWarming = wExercise.restAfterWarming
                    restAfterExercise = wExercise.restAfterExercise
                }
                // The child is saved before the parent is deleted, so it no longer refers to the
                // superset when the superset is removed.
                wExerciseRepo.saveWExercise(singleExercise)
                wExerciseRepo.deleteWExercise(wExercise)

                activeWorkoutManager.activeWorkout?.let { actWorkout ->
                    if (actWorkout.id == workout.id) {
                        updateAllUseCase.executeAsync("convert superset with 1 exercise to regular exercise in active workout")
                    }
                }
                requestDataAndUpdateTableSection()
            }
            .setNegativeButton(R.string.action_later) { _, _ -> navigateToExerciseScreen(wExercise) }
            .show()
    }

    /**
     * For a superset with no children, the negative button opens it for editing and the positive
     * button deletes it.
     */
    private fun showEmptySupersetHintDialog(wExercise: WExercise) {
        MaterialAlertDialogBuilder(requireContext())
            .setMessage(R.string.superset_deleteEmpty_msg)
            .setNegativeButton(R.string.action_edit) { _, _ -> navigateToExerciseScreen(wExercise) }
            .setPositiveButton(R.string.action_delete) { _, _ ->
                wExerciseRepo.deleteWExercise(wExercise)

                activeWorkoutManager.activeWorkout?.let { actWorkout ->
                    if (actWorkout.id == workout.id) {
                        updateAllUseCase.executeAsync("delete empty superset in active workout")
                    }
                }
                requestDataAndUpdateTableSection()
            }
            .show()
    }

    /**
     * Each button reports to the view model, which records whether the reminder should appear
     * again.
     */
    private fun showForgetFinishDialog() {
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(R.string.workout_finishAdvice_title)
            .setMessage(R.string.workout_dontForgetFinish_msg)
            .setIcon(R.drawable.ic_flag_contrast_24dp)
            .setPositiveButton(R.string.action_ok) { _, _ -> viewModel.onForgetFinishDialogOkClicked() }
            .setNegativeButton(R.string.action_gotItDontRemind) { _, _ -> viewModel.onForgetFinishDialogNotRemindClicked() }
            .show()
    }

    /**
     * If required, finds next not finished exercise and opens it with needed delay.
     */
    private fun checkAutoForward() {
        // Picks the first item in list order whose state is WEXERCISE_OTHER; if none exists, or
        // the preference is off, nothing happens.
        if (!autoForward) return
        val firstNotDoneWEx = items.map { it.wExercise }.firstOrNull { wExercise ->
            getWExerciseStateUseCase.invoke(wExercise) == WExerciseState.WEXERCISE_OTHER
        } ?: return

        // A delay of 0 opens the exercise at once; any other value shows a countdown snackbar of
        // that many seconds first.
        if (autoForwardDelayInSec == 0) {
            openWExerciseActivity(firstNotDoneWEx)
        } else {
            uiHelper.showAutoActionSnackbar(
                getString(R.string.exercise_autoforward_msg),
                autoForwardDelayInSec
            ) {
                openWExerciseActivity(firstNotDoneWEx)
            }
        }
    }

    // region update aspects (sections or items)

    private fun updateDescriptionSection() {
        // The chronometer is hidden here by default and shown again only for a workout in process,
        // so other states never show a running timer.
        binding.apply {
            tvDate.text = MyLib.getDotVal(workout.color, workout.startDateTime.toHumanDate2(context))
            tvTime.text = workout.startDateTime.toHumanTime(context)
            tvName.setTextOrHide(workout.name)
            if (workout.dayId != null) {
                tvLandmark.isVisible = true
                // The landmark is shown only for workouts linked to a program day.
                tvLandmark.text = workout.landmark
            } else {
                tvLandmark.isVisible = false
            }
            chFromStartWorkout.isVisible = false
        }
        when (workoutRepo.getWorkoutState(workout)) {
            WorkoutState.WORKOUT_PLANNED_NOT_USED, WorkoutState.WORKOUT_PLANNED_AND_USED -> {
                binding.tvStatus.setText(R.string.workout_planned_msg)
            }
            WorkoutState.WORKOUT_IN_PROCESS -> {
                binding.apply {
                    chFromStartWorkout.isVisible = true
                    // Setting the base to now minus the elapsed workout time makes the chronometer
                    // count up from the workout's start. For example, 15 minutes in, the base is
                    // elapsedRealtime() minus 900000 ms and the display starts at 15:00.
                    chFromStartWorkout.base = SystemClock.elapsedRealtime() - workout.currentDuration()
                    chFromStartWorkout.start()
                    tvStatus.setText(R.string.workout_inProcess_msg)
                }
            }
            WorkoutState.WORKOUT_IN_PROCESS_OVERDUE -> {
                binding.tvStatus.setText(R.string.workout_inProcessOverdue_msg)
            }
            WorkoutState.WORKOUT_FINISHED_IN_PAST -> {
                binding.tvStatus.setText(R.string.workout_finished_msg)
            }
            WorkoutState.WORKOUT_OTHER -> {
                binding.tvStatus.setText(R.string.workout_unknownStatus_msg)
            }
        }
    }

    /**
     * Each optional row is hidden first and shown again only when its condition holds, so a redraw
     * never leaves a row from an earlier state.
     */
    private fun updateStatisticSection() {
        val wState = workoutRepo.getWorkoutState(workout)

        binding.trDurationRow.isVisible = false
        // Duration is shown only for a finished workout whose result duration passes
        // isAcceptableResultDuration.
        if (wState == WorkoutState.WORKOUT_FINISHED_IN_PAST && workout.isAcceptableResultDuration()) {
            binding.trDurationRow.isVisible = true
            binding.tvDuration.text = workout.resultDuration().toDurationAsTimeByMs()
        }

        // unit codes: metric or imperial weight
        val weightUnit = if (localeManager.metricSystem) UnitHelper.UNIT_WEIGHT_TON else UnitHelper.UNIT_WEIGHT_LB
        // Tonnage is always shown, in tons for the metric system and pounds otherwise.
        binding.tvTonnage.text = UnitHelper.getValWithUnit(
            resources,
            workout.tonnageInUnit(weightUnit),
            weightUnit
        )
        binding.trIntensityRow.isVisible = false
        if (wState == WorkoutState.WORKOUT_FINISHED_IN_PAST) {
            binding.trIntensityRow.isVisible = true
            // Intensity appears only for finished workouts, as weight per hour in the locale's
            // unit system.
            val wuInMin = if (localeManager.metricSystem) UnitHelper.UNIT_INTENSITY_TON_PER_HOUR else UnitHelper.UNIT_INTENSITY_LB_PER_HOUR
            binding.tvIntensity.text = UnitHelper.getValWithUnit(
                resources,
                workout.intensityInUnit(wuInMin),
                wuInMin
            )
        }

        binding.trDistanceRow.isVisible = false
        // Distance is shown only when distanceM is positive, in kilometres or miles.
        if (workout.distanceM.positiveOrNull() != null) {
            binding.trDistanceRow.isVisible = true
            val distUnit = if (localeManager.metricSystem) UnitHelper.UNIT_DISTANCE_KM else UnitHelper.UNIT_DISTANCE_MI
            binding.tvDistance.text = UnitHelper.getValWithUnit(
                resources,
                workout.distanceInUnit(distUnit),
                distUnit
            )
        }

        // Exercises, sets and reps are joined with slashes, with 0 for a missing value, for
        // example "5 / 18 / 160".
        binding.tvEsr.text =
            "${workout.exercisesAmount ?: 0} / ${workout.setsAmount ?: 0} / ${workout.repsAmount ?: 0}"

        binding.trPulseAndCaloriesRow.isVisible = false
        // The row appears when at least one value exists, and a missing value is shown as "-", for
        // example "130 / -" when calories are unknown.
        if (workout.avgPulse != null || workout.calories != null) {
            binding.trPulseAndCaloriesRow.isVisible = true
            binding.tvPulseAndCalories.text = String.format(
                "%s / %s",
                workout.avgPulse?.toWLN() ?: "-",
                workout.calories?.toWLN() ?: "-"
            )
        }

        binding.trEffortRow.isVisible = false
        // A 0 percent average hides the effort row; otherwise the percent text is styled by
        // EffortHelper using the raw average effort.
        workout.avgEffortAutoInPercents().let { avgEffortAutoInPercents ->
            if (avgEffortAutoInPercents != 0) {
                binding.trEffortRow.isVisible = true
                val avgEffortStr = "$avgEffortAutoInPercents%"
                binding.tvEffort.text = EffortHelper.getSpannedEffort(
                    requireContext(),
                    workout.avgEffortAuto(),
                    avgEffortStr,
                )
            }
        }
    }

    /**
     * Saves the comment straight to the repository; a null comment clears it.
     */
    private fun applyNewComment(comment: String?) {
        workout.comment = comment
        workoutRepo.saveWorkout(workout)
        updateCommentSection()
    }

    private fun updateCommentSection() {
        binding.cvComment.text = workout.comment ?: ""
    }

    /**
     * The whole actions area is hidden when neither button applies, so no empty bar is left.
     */
    private fun updateActionsSection() {
        val wState = workoutRepo.getWorkoutState(workout)

        val isFinishBtnVisible = wState == WorkoutState.WORKOUT_IN_PROCESS || wState == WorkoutState.WORKOUT_IN_PROCESS_OVERDUE
        binding.btnFinish.isVisible = isFinishBtnVisible

        val isStartPlannedBtnVisible = wState == WorkoutState.WORKOUT_PLANNED_NOT_USED
        binding.btnStartPlanned.isVisible = isStartPlannedBtnVisible

        binding.llActionsSection.isGone = !isFinishBtnVisible && !isStartPlannedBtnVisible
    }

    /**
     * Ends action mode when nothing is selected. Otherwise the title shows the count, Edit is
     * shown only for exactly one item and Combine only for two or more; with 3 selected the title
     * is "3", Edit is hidden and Combine is shown.
     */
    private fun updateActionMode() {
        val selectedAmount = items.count { it.selected }
        if (selectedAmount == 0) {
            uiHelper.finishActionMode()
            return
        }

        uiHelper.actionMode?.let { actionMode ->
            actionMode.title = selectedAmount.toString()
            actionMode.menu.findItem(R.id.menu_edit).isVisible = selectedAmount == 1
            actionMode.menu.findItem(R.id.menu_combineToSuperset).isVisible = selectedAmount > 1
        }
    }

    // endregion

    private fun showStatPopupMenu(view: View) {
        // Edit results is shown only for a finished workout; recalculation is offered in every
        // state.
        val popupMenu = PopupMenu(requireContext(), view, Gravity.RIGHT)
        popupMenu.inflate(R.menu.pm_training_stat)
        popupMenu.menu.findItem(R.id.menu_edit).isVisible =
            (workoutRepo.getWorkoutState(workout) == WorkoutState.WORKOUT_FINISHED_IN_PAST)
        popupMenu.setOnMenuItemClickListener { menuItem: MenuItem ->
            when (menuItem.itemId) {
                R.id.menu_edit -> {
                    findNavController().navigateSafe(
                        WorkoutFragmentDirections.actionWorkoutFragmentToWorkoutResultsFragment(
                            workout.id, false
                        ),
                    )
                    return@setOnMenuItemClickListener false
                }
                R.id.menu_recalcTrainStat -> {
                    // Statistics are recalculated for each finished root exercise before the
                    // workout's own statistics, then the table and statistics are redrawn.
                    wExerciseRepo.getWorkoutRootExercises(workout.id).forEach { wExercise ->
                        if (getWExerciseStateUseCase.invoke(wExercise) == WExerciseState.WEXERCISE_FINISHED) {
                            calcAndSaveWExerciseStatisticUseCase.invoke(wExercise)
                        }
                    }
                    calcAndSaveWorkoutStatisticUseCase.invoke(workout) // recalc and save workout stat
                    requestDataAndUpdateTableSection()
                    updateStatisticSection()
                }
                else -> {
                    return@setOnMenuItemClickListener false
                }
            }
            true
        }
        popupMenu.show()
    }

    /**
     * Finishing checks the last added set first: if it ended more than 10 minutes ago the user is
     * asked which finish time to use; with no sets the workout finishes now.
     */
    private fun showFinishWorkoutDialog() {
        MaterialAlertDialogBuilder(requireContext())
            .setMessage(R.string.workout_finish_msg)
            .setPositiveButton(R.string.action_finish) { _, _ ->
                val lastSet = setRepo.getLastAddedSet(workout.id)
                if (lastSet != null) {
                    val currTime = System.currentTimeMillis()
                    // For example, with the last set finished at 18:05 and a tap at 18:30, 25
                    // minutes have passed, so the warning dialog replaces the direct finish.
                    if ((currTime - lastSet.finishDateTime) > TimeUnit.MINUTES.toMillis(10)) {
                        // show warning dialog if last set was done more than 10 mins ago
                        showDurationWarningDialog(currTime, lastSet.finishDateTime)
                        return@setPositiveButton
                    }
                }
                finishWorkout(System.currentTimeMillis())
            }
            .setNegativeButton(R.string.action_cancel, null)
            .show()
    }

    private fun showDurationWarningDialog(currTime: Long, lastSetTime: Long) {
        // The last-set label shows only the time when it is on the same day as now, and the date
        // as well otherwise.
        val lastTimeStr =
        if (DateHelper.isSameDay(currTime, lastSetTime))
            lastSetTime.toHumanTime(context)
        else
            lastSetTime.toHumanDateTime(context)

        // The buttons are labelled with the two quoted times: the positive one finishes at the
        // current time, the negative one at the last set's time.
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(R.string.workout_durationWarning_title)
            .setMessage(R.string.workout_durationWarning_msg)
            .setPositiveButton("\"${currTime.toHumanTime(context)}\"") { _, _ ->
                finishWorkout(currTime)
            }
            .setNegativeButton("\"$lastTimeStr\"") { _, _ ->
                finishWorkout(lastSetTime)
            }
            .setNeutralButton(R.string.action_cancel, null)
            .show()
    }

    /**
     * After the use case has run, this screen is replaced by the results screen with the flag set
     * to true, so Back does not return to the finished workout.
     */
    private fun finishWorkout(finishingTime: Long) {
        finishWorkoutUseCase.execute(workout, finishingTime)
        findNavController().navigateSafe(
            WorkoutFragmentDirections.actionWorkoutFragmentToWorkoutResultsFragment(
                workout.id,
                true
            ),
            NavOptions.Builder().setPopUpTo(R.id.workoutFragment, true).build()
        )
    }

    /**
     * Item 0 analyzes all exercises and item 1 only the finished ones; any pick closes the dialog.
     */
    private fun showSwitchAnalyzingMuscleGroupDialog(allExercisesThId: List<Long>, finishedExercisesThIds: List<Long>) {
        val choices = arrayOf<CharSequence>(getString(R.string.workout_analyzeAll_msg), getString(R.string.workout_analyzeFinished_msg))
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(R.string.workout_analyze_title)
            .setNegativeButton(R.string.action_cancel, null)
            .setItems(choices) { dialog, i ->
                when (i) {
                    0 -> { // all
                        navigateToMuscleAnalyzeScreen(allExercisesThId)
                    }
                    1 -> { // finished
                        navigateToMuscleAnalyzeScreen(finishedExercisesThIds)
                    }
                }
                dialog.cancel()
            }
            .show()
    }

    /**
     * The second argument is true when the app has full access or the config flag allowBackView is
     * set.
     */
    private fun navigateToMuscleAnalyzeScreen(thExIds: List<Long>) {
        findNavController().navigateSafe(
            WorkoutFragmentDirections.actionWorkoutFragmentToMuscleAnalyzeFragment(
                thExIds.toLongArray(),
                appStatusProvider.isFullAccess() || configProvider.config.allowBackView
            )
        )
    }

    /**
     * Starting copies the planned workout into a new one and opens a new workout screen for the
     * copy; the planned workout's screen stays on the back stack.
     */
    private fun showStartPlannedWorkoutDialog() {
        MaterialAlertDialogBuilder(requireContext())
            .setMessage(R.string.workout_startPlanned_msg)
            .setNegativeButton(R.string.action_cancel, null)
            .setPositiveButton(R.string.workout_start_action) { _, _ ->
                val createdWorkout = createWorkoutByPlannedUseCase.invoke(workout)
                updateAllUseCase.executeAsync("start planned workout")
                // After the new workout is created, an async update-all runs and the active
                // workout manager checks the volume and ringer mode.
                activeWorkoutManager.checkVolumeAndRingerModeBeforeWorkout()

                val action = WorkoutFragmentDirections
                    .actionWorkoutFragmentToWorkoutFragment(
                        createdWorkout.id, Int.MIN_VALUE
                    )
                findNavController().navigateSafe(action)
            }
            .show()
    }

    // region table section

    private fun initTableSection() {
        // The adapter gets the repositories and use cases it needs to work out each row's state
        // and last set itself.
        adapter = WExercisesAdapter(
            hideImages,
            workoutRepo,
            wExerciseRepo,
            getWExerciseStateUseCase,
            localeManager,
            thExerciseRepo,
            themeManager,
            getLastSetUseCase,
            entityResHelper,
        )
        adapter.actionListener = object : WExercisesAdapter.ActionListener {
            // Outside action mode a tap opens the exercise; inside it the tap only toggles that
            // row's selection.
            override fun onItemClick(wExerciseItem: WExerciseItem) {
                val actionMode = uiHelper.actionMode
                if (actionMode == null) {
                    openWExerciseActivity(wExerciseItem.wExercise)
                } else {
                    toggleSelection(wExerciseItem.wExercise.id)
                    updateActionMode()
                }
            }

            // A long press starts action mode if needed and selects the row, so the first long
            // press both opens the mode and counts as one selection.
            override fun onItemLongClick(wExerciseItem: WExerciseItem) {
                createActionModeIfNecessary()
                toggleSelection(wExerciseItem.wExercise.id)
                updateActionMode()
            }

            // Outside action mode the image opens the theory exercise as a quick view; inside it,
            // it acts like a row tap.
            override fun onImageClick(wExerciseItem: WExerciseItem, thExerciseId: Long) {
                val actionMode = uiHelper.actionMode
                if (actionMode == null) {
                    findNavController().navigateSafe(
                        WorkoutFragmentDirections
                            .actionWorkoutFragmentToThExerciseFragment(
                                thExerciseId,
                                selectionMode = false,
                                isFromQuickView = true
                            )
                    )
                } else {
                    onItemClick(wExerciseItem)
                }
            }

            // Dragging is allowed only outside action mode; starting a drag already marks the
            // order as changed.
            override fun onItemDrag(viewHolder: WExerciseHolder) {
                if (uiHelper.actionMode == null) {
                    itemTouchHelper.startDrag(viewHolder)
                    itemsOrderChanged = true
                }
            }

            // Moves the item within items itself, so the saved order later matches what the user
            // sees.
            override fun onItemMoved(fromPosition: Int, toPosition: Int) {
                itemsOrderChanged = true
                val item = items.removeAt(fromPosition)
                items.add(toPosition, item)
            }
        }
        binding.rvItems.apply {
            layoutManager = LinearLayoutManager(this@WorkoutFragment.context)
            adapter = this@WorkoutFragment.adapter
            pushWaveEffectOutside()
        }

        // The touch helper is attached after the adapter is set, and drags are started by hand
        // through onItemDrag.
        itemTouchHelper = ItemTouchHelper(SimpleItemTouchHelperCallback(adapter))
        itemTouchHelper.attachToRecyclerView(binding.rvItems)
    }

    /**
     * The callback inflates the contextual menu; updateActionMode sets its title and item
     * visibility after each selection change.
     */
    private fun createActionModeIfNecessary() {
        uiHelper.startActionMode(object : ActionMode.Callback {
            override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
                mode.menuInflater.inflate(R.menu.fragment_cab_workout, menu)
                return true
            }

            override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
                // Returning false tells the system that the menu was not changed here.
                return false
            }

            override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
                // The drag order is saved before any contextual action changes or reads the
                // exercises.
                savePositionsIfNecessary()
                when (item.itemId) {
                    R.id.menu_delete -> {
                        // Superset rows are listed under the superset title and other rows by
                        // their description.
                        val names = items.filter { it.selected }.map {
                            if (it.wExercise.hasChild) getString(R.string.exercise_superset_title)
                            else entityResHelper.getDescription(it.wExercise)
                        }
                        uiHelper.showDeleteDialog(names) {
                            items.filter { it.selected }.forEach {
                                wExerciseRepo.deleteWExercise(it.wExercise)
                            }

                            activeWorkoutManager.activeWorkout?.let { actWorkout ->
                                if (actWorkout.id == workout.id) {
                                    updateAllUseCase.executeAsync("delete selected wExercise in active workout")
                                }
                            }
                            requestDataAndUpdateTableSection()
                        }
                    }
                    R.id.menu_copy -> {
                        copySelectedExercises()
                    }
                    R.id.menu_edit -> {
                        val selectedList = items.filter { it.selected }
                        // Edit needs exactly one selected exercise; with any other count the click
                        // is not handled.
                        if (selectedList.size != 1)
                            return false
                        val exercise = selectedList.first().wExercise
                        navigateToExerciseInfoAeScreen(exercise)
                    }
                    R.id.menu_combineToSuperset -> {
                        combineToSupersetAndUpdateViews()
                    }
                    else -> return false
                }
                return true
            }

            // Clears the stored mode first, so onEntityChanged and tap handling see that action
            // mode has ended, then removes all selection marks.
            override fun onDestroyActionMode(mode: ActionMode) {
                uiHelper.actionMode = null
                clearSelection()
            }
        })
    }

    /**
     * Opens the superset editor for a superset and the exercise editor otherwise, passing the
     * wExercise id.
     */
    private fun navigateToExerciseInfoAeScreen(wExercise: WExercise) {
        findNavController().navigateSafe(
            if (wExercise.hasChild) {
                WorkoutFragmentDirections
                    .actionWorkoutFragmentToSupersetInfoAeFragment(5, wExercise.id)
            } else {
                WorkoutFragmentDirections
                    .actionWorkoutFragmentToExerciseInfoAeFragment(5, wExercise.id)
            }
        )
    }

    /**
     * Requests fresh WorkoutExercise list, updates table section and Action Mode.
     */
    private fun requestDataAndUpdateTableSection() {
        // Items are rebuilt from the repository in stored order, which replaces any unsaved drag
        // order and the previous item objects.
        items = getRootExercisesSmartUseCase.invoke(workout).map {
            WExerciseItem(it)
        }.toMutableList()

        // manageListHeight gets the empty flag and submits the new list inside its block.
        binding.rvItems.manageListHeight(items.isEmpty()) {
            adapter.submitList(items)
        }

        // The fade runs on the root so the hint's change in visibility is animated.
        TransitionManager.beginDelayedTransition(
            binding.root,
            Fade()
        )
        binding.incHint.llHintRoot.isVisible = items.isEmpty()
        // Runs last so the action mode reflects the rebuilt items; with no selected items it ends
        // the mode.
        updateActionMode()
    }

    // endregion
}

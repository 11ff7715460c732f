/*
 * Builds the home screen: a month calendar of dated entities (workouts, programs, body params,
 * body photos, notes), a card for the active or today's planned workout, a dismissible suggestion,
 * a motivation quote, period statistics with a normalized graph, and a muscle scheme image. Repo
 * change flows are collected from onCreate, debounced, and turned into dirty flags.
 * handleEntityChange schedules one delayed refresh while the fragment is visible; otherwise
 * onResume applies the flags. Calendar data lives in static maps on MyCaldroidGridAdapter, keyed
 * by day start, and sCheckedYearMonth records which year-month keys are already loaded. Statistics
 * are computed off the main thread into fields and then drawn on Main. Options-menu choices for
 * calendar mode and periods are saved through PrefProvider.
 */
package com.torlaria.gymup.feature.main.presentation.home.home

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.annotation.UiThread
import androidx.annotation.WorkerThread
import androidx.core.os.bundleOf
import androidx.core.view.MenuProvider
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.torlaria.gymup.R
import com.torlaria.gymup.appcore.analytic.AnalyticManager
import com.torlaria.gymup.appcore.locale.LocaleManager
import com.torlaria.gymup.appcore.pref.PrefProvider
import com.torlaria.gymup.appcore.theme.ThemeManager
import com.torlaria.gymup.appcore.theme.ThemeType
import com.torlaria.gymup.appcore.ui.base.fragment.FloatingActionButtonController
import com.torlaria.gymup.appcore.ui.base.fragment.MyFragment
import com.torlaria.gymup.appcore.ui.base.fragment.UserChangeController
import com.torlaria.gymup.appcore.ui.base.fragment.UserIntegrationLevel
import com.torlaria.gymup.appcore.utils.IntentUtils
import com.torlaria.gymup.appcore.utils.launchWithDelay
import com.torlaria.gymup.appcore.utils.navigateSafe
import com.torlaria.gymup.core.DateHelper
import com.torlaria.gymup.core.UnitHelper
import com.torlaria.gymup.core.color
import com.torlaria.gymup.core.setImageOrHide
import com.torlaria.gymup.core.setOnSafeClickListener
import com.torlaria.gymup.core.setTextOrHide
import com.torlaria.gymup.core.toHumanDate
import com.torlaria.gymup.core.toHumanDate3
import com.torlaria.gymup.core.toWLN
import com.torlaria.gymup.core.toast
import com.torlaria.gymup.core.updateOptionsMenu
import com.torlaria.gymup.databinding.FragmentHomeBinding
import com.torlaria.gymup.databinding.ItemWorkoutBinding
import com.torlaria.gymup.feature.bparam.domain.BParamRepo
import com.torlaria.gymup.feature.bphoto.domain.BPhotoRepo
import com.torlaria.gymup.feature.main.presentation.home.calendar.MyCaldroidFragment
import com.torlaria.gymup.feature.main.presentation.home.calendar.MyCaldroidGridAdapter
import com.torlaria.gymup.feature.main.presentation.home.calendar.MyCaldroidItem
import com.torlaria.gymup.feature.motivation.domain.ListenQuoteUseCase
import com.torlaria.gymup.feature.muscleanalyzer.domain.MusclesHelper
import com.torlaria.gymup.feature.note.domain.usecase.GetNotesInPeriodUseCase
import com.torlaria.gymup.feature.note.domain.usecase.ListenNoteChangeUseCase
import com.torlaria.gymup.feature.profile.domain.ProfileManager
import com.torlaria.gymup.feature.program.domain.repository.ProgramRepo
import com.torlaria.gymup.feature.program.presentation.program.main.ProgramItem
import com.torlaria.gymup.feature.training.domain.entity.Workout
import com.torlaria.gymup.feature.training.domain.entity.avgEffortAutoInPercents
import com.torlaria.gymup.feature.training.domain.entity.isAcceptableResultDuration
import com.torlaria.gymup.feature.training.domain.entity.resultDuration
import com.torlaria.gymup.feature.training.domain.entity.tonnageInUnit
import com.torlaria.gymup.feature.training.domain.repository.ActiveWorkoutManager
import com.torlaria.gymup.feature.training.domain.repository.WorkoutRepo
import com.torlaria.gymup.feature.training.domain.repository.WorkoutState
import com.torlaria.gymup.feature.training.domain.usecase.GetFinishedThExercisesIdsUseCase
import com.torlaria.gymup.feature.training.domain.usecase.GetWorkoutStatLineUseCase
import com.torlaria.gymup.feature.training.presentation.workout.main.WorkoutFragment
import com.torlaria.gymup.feature.training.presentation.workouts.model.WorkoutItem
import com.torlaria.gymup.feature.training.presentation.workouts.viewholder.WorkoutItemViewHolder
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.request.RequestOptions
import com.jjoe64.graphview.DefaultLabelFormatter
import com.jjoe64.graphview.GraphView
import com.jjoe64.graphview.LegendRenderer
import com.jjoe64.graphview.series.DataPoint
import com.jjoe64.graphview.series.LineGraphSeries
import com.jjoe64.graphview.series.OnDataPointTapListener
import com.roomorama.caldroid.CaldroidFragment
import com.roomorama.caldroid.CaldroidListener
import java.text.NumberFormat
import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit
import jp.wasabeef.glide.transformations.BlurTransformation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import timber.log.Timber

/**
 * Hosts a MyCaldroidFragment child, registers itself with the activity as a menu provider for the
 * view's lifetime, and supplies the FAB icon and its click action.
 */
class HomeFragment : MyFragment(), FloatingActionButtonController, UserChangeController, MenuProvider {
    override val userIntegrationLevel: UserIntegrationLevel = UserIntegrationLevel.ALLOW_CHANGE_AND_UPDATE_ON_CHANGE

    private lateinit var binding: FragmentHomeBinding
    private val viewModel: HomeViewModel by viewModel()
    /**
     * Created once per fragment instance rather than per view; initCalendar puts this same object
     * into fl_calendar each time the view is created, and its year and month are read by the
     * month-statistics menu item and by refreshes.
     */
    private val caldroidFragment = MyCaldroidFragment()
    private val prefProvider: PrefProvider by inject()
    private val analyticManager: AnalyticManager by inject()
    private val themeManager: ThemeManager by inject()
    private val programRepo: ProgramRepo by inject()
    private val workoutRepo: WorkoutRepo by inject()
    private val bParamRepo: BParamRepo by inject()
    private val bPhotoRepo: BPhotoRepo by inject()
    private val localeManager: LocaleManager by inject()
    private val activeWorkoutManager: ActiveWorkoutManager by inject()
    private val profileManager: ProfileManager by inject()
    private val listenNoteChangeUseCase: ListenNoteChangeUseCase by inject()
    private val getNotesInPeriodUseCase: GetNotesInPeriodUseCase by inject()
    private val listenQuoteUseCase: ListenQuoteUseCase by inject()
    private val getFinishedThExercisesIdsUseCase: GetFinishedThExercisesIdsUseCase by inject()
    private val getWorkoutStatLineUseCase: GetWorkoutStatLineUseCase by inject()
    /**
     * These five dirty flags are set by the debounced change listeners and all cleared by
     * updateAllViewsOnEntitiesChange; only workoutsChanged decides whether the workout, stat and
     * muscle sections are rebuilt.
     */
    private var bParamsChanged = false
    private var bPhotosChanged = false
    private var workoutsChanged = false
    private var programsChanged = false
    private var notesChanged = false
    /**
     * Holds the pending delayed refresh so that bursts of changes from different repos share one
     * refresh instead of scheduling several.
     */
    private var updateAllViewsJob: Job? = null
    /**
     * Chosen in onCreateView from the metric setting; weightUnit is passed to tonnageInUnit, so
     * tonnage in the graph is in tons or pounds.
     */
    private var weightUnit = 0
    private var distanceUnit = 0
    /**
     * Totals written by calcStat on a background dispatcher and then read by fillStatSection on
     * the main thread.
     */
    private var workoutsAmount = 0
    private var exercisesAmount = 0f
    private var setsAmount = 0f
    private var repsAmount = 0f
    /**
     * Graph series rebuilt by each calcStat run and attached to a fresh GraphView by the graphView
     * getter; null until the first calculation finishes.
     */
    private var lgsTonnage: LineGraphSeries<DataPoint>? = null
    private var lgsDuration: LineGraphSeries<DataPoint>? = null
    /**
     * Bounds of the last statistics window from calcStat, reused as the graph's X-axis limits.
     */
    private var startTime = 0L
    private var endTime = 0L
    private var statisticsPeriod = 0 // за какой период обновлять статистику, в днях
    private var loadedMusclesPeriod = 0 // за какой период обновлять мышечную карту, в днях
    /**
     * Template exercise ids touched by finished workouts in the muscles period; refilled by
     * getMuscleSchemeBitmap and passed both to MusclesHelper and to the muscle analyzer screen.
     */
    private val thExercises = HashSet<Long>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Subscribing here rather than in onCreateView ties the collectors to the fragment's
        // lifecycleScope, so changes made while the view is destroyed or hidden still set the
        // dirty flags.
        listenEntityChange()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentHomeBinding.inflate(layoutInflater)
        // Metric locales get tons and kilometers; all others get pounds and miles.
        if (localeManager.metricSystem) {
            weightUnit = UnitHelper.UNIT_WEIGHT_TON
            distanceUnit = UnitHelper.UNIT_DISTANCE_KM
        } else {
            weightUnit = UnitHelper.UNIT_WEIGHT_LB
            distanceUnit = UnitHelper.UNIT_DISTANCE_MI
        }

        // Persisted periods in days, defaulting to 5 days for muscles and 30 days for statistics
        // when nothing has been saved.
        loadedMusclesPeriod = prefProvider.getInt("loadedMusclesPeriod", 5)
        statisticsPeriod = prefProvider.getInt("statisticsPeriod", 30)

        // The view model's calendar year and month are updated in onChangeMonth, so a recreated
        // view reopens on the month the user last viewed.
        initCalendar(viewModel.calendarYear, viewModel.calendarMonth)
        updateSuggestionSection()
        updateStatSection()
        updateMusclesSection()

        // Collected in the view lifecycle scope so collection stops when the view is destroyed;
        // each emission rebuilds the workout card, and null means no active workout.
        activeWorkoutManager.listenActiveWorkout()
            .onEach(::updateWorkoutSection)
            .launchIn(viewLifecycleOwner.lifecycleScope)

        // A null quote hides the whole motivation section; otherwise the phrase is shown wrapped
        // in double quotes, and the author and image are hidden when missing.
        listenQuoteUseCase.execute()
            .onEach { quote ->
                binding.llMotivationSection.isVisible = quote != null
                quote?.let {
                    binding.tvPhrase.text = String.format("\"%s\"", it.phrase)
                    binding.tvAuthor.setTextOrHide(it.author)
                    binding.ivImage.setImageOrHide(it.bitmap)
                }
            }.launchIn(viewLifecycleOwner.lifecycleScope)

        setListeners()

        // Menu items appear only while the fragment is RESUMED and are removed automatically with
        // the view lifecycle.
        requireActivity().addMenuProvider(this, viewLifecycleOwner, Lifecycle.State.RESUMED)

        return binding.root
    }

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        menuInflater.inflate(R.menu.fragment_home, menu)
    }

    override fun onPrepareMenu(menu: Menu) {
        // sCalendarMode is a static field on the adapter, loaded from prefs in initCalendar and
        // changed in changeCalendarMode; a value outside the four known modes leaves no radio item
        // checked.
        val calendarMode = MyCaldroidGridAdapter.sCalendarMode
        when (calendarMode) {
            MyCaldroidGridAdapter.CALENDAR_MODE_EFFORT_COLOR -> {
                menu.findItem(R.id.menu_showEffortColor).isChecked = true
            }
            MyCaldroidGridAdapter.CALENDAR_MODE_WORKOUT_COLOR -> {
                menu.findItem(R.id.menu_showWorkoutColor).isChecked = true
            }
            MyCaldroidGridAdapter.CALENDAR_MODE_DAY_COLOR -> {
                menu.findItem(R.id.menu_showDayColor).isChecked = true
            }
            MyCaldroidGridAdapter.CALENDAR_MODE_PROGRAM_COLOR -> {
                menu.findItem(R.id.menu_showProgramColor).isChecked = true
            }
        }

        // Only the values 3, 5, 7 and 10 have menu items, so any other saved period shows no
        // checked item.
        when (loadedMusclesPeriod) {
            3 -> {
                menu.findItem(R.id.menu_loadedMusclesPeriod3days).isChecked = true
            }
            5 -> {
                menu.findItem(R.id.menu_loadedMusclesPeriod5days).isChecked = true
            }
            7 -> {
                menu.findItem(R.id.menu_loadedMusclesPeriod7days).isChecked = true
            }
            10 -> {
                menu.findItem(R.id.menu_loadedMusclesPeriod10days).isChecked = true
            }
        }

        // Same rule for statistics: only 7, 30 and 90 map to an item.
        when (statisticsPeriod) {
            7 -> {
                menu.findItem(R.id.menu_monthStat7days).isChecked = true
            }
            30 -> {
                menu.findItem(R.id.menu_monthStat30days).isChecked = true
            }
            90 -> {
                menu.findItem(R.id.menu_monthStat90days).isChecked = true
            }
        }
    }

    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        // Returns true for every item handled here and false otherwise, so other menu providers or
        // the activity can handle the rest.
        when (menuItem.itemId) {
            R.id.menu_showEffortColor -> changeCalendarMode(MyCaldroidGridAdapter.CALENDAR_MODE_EFFORT_COLOR)
            R.id.menu_showWorkoutColor -> changeCalendarMode(MyCaldroidGridAdapter.CALENDAR_MODE_WORKOUT_COLOR)
            R.id.menu_showDayColor -> changeCalendarMode(MyCaldroidGridAdapter.CALENDAR_MODE_DAY_COLOR)
            R.id.menu_showProgramColor -> changeCalendarMode(MyCaldroidGridAdapter.CALENDAR_MODE_PROGRAM_COLOR)

            R.id.menu_monthStat7days -> updateStatisticsPeriod(7)
            R.id.menu_monthStat30days -> updateStatisticsPeriod(30)
            R.id.menu_monthStat90days -> updateStatisticsPeriod(90)
            // Builds the bounds of the month the calendar currently shows; caldroid months are
            // 1-based, hence month - 1 for java.util.Calendar.
            R.id.menu_monthStat -> {
                val cal = Calendar.getInstance()
                // Kotlin indexed assignment calls Calendar.set(year, month, date, hour, minute,
                // second), so this sets the 1st at 00:00:00.
                cal[caldroidFragment.year, caldroidFragment.month - 1

                , 1, 0, 0] = 0
                val periodStart = cal.timeInMillis

                // getActualMaximum is evaluated while cal still points at the 1st of the target
                // month, so it yields that month's length; for February 2024 the end becomes 29
                // Feb 23:59:59.
                cal[caldroidFragment.year, caldroidFragment.month - 1

                , cal.getActualMaximum(Calendar.DATE), 23, 59] = 59
                val periodEnd = cal.timeInMillis

                // Both leading arguments are left at Long.MIN_VALUE and only the explicit period
                // is passed.
                val action = HomeFragmentDirections.actionHomeFragmentToTrainingStatFragment(
                    Long.MIN_VALUE,
                    Long.MIN_VALUE,
                    periodStart,
                    periodEnd
                )
                findNavController().navigateSafe(action)
            }

            R.id.menu_loadedMusclesPeriod3days -> updateLoadedMusclesPeriod(3)
            R.id.menu_loadedMusclesPeriod5days -> updateLoadedMusclesPeriod(5)
            R.id.menu_loadedMusclesPeriod7days -> updateLoadedMusclesPeriod(7)
            R.id.menu_loadedMusclesPeriod10days -> updateLoadedMusclesPeriod(10)
            else -> return false
        }
        return true
    }

    /**
     * Each of the five sources is debounced by 500 ms, so a burst of saves emits once. Each
     * emission marks its own flag and then goes through handleEntityChange.
     */
    private fun listenEntityChange() {
        workoutRepo.entityActionFlow
            .debounce(500)
            .onEach {
                workoutsChanged = true
                handleEntityChange()
            }
            .launchIn(lifecycleScope)

        programRepo.entityActionFlow
            .debounce(500)
            .onEach {
                programsChanged = true
                handleEntityChange()
            }
            .launchIn(lifecycleScope)

        bParamRepo.listenBParamChange()
            .debounce(500)
            .onEach {
                bParamsChanged = true
                handleEntityChange()
            }
            .launchIn(lifecycleScope)

        bPhotoRepo.listenBPhotoChange()
            .debounce(500)
            .onEach {
                bPhotosChanged = true
                handleEntityChange()
            }
            .launchIn(lifecycleScope)

        listenNoteChangeUseCase.execute()
            .debounce(500)
            .onEach {
                notesChanged = true
                handleEntityChange()
            }
            .launchIn(lifecycleScope)
    }

    /**
     * Changes that arrived while the fragment was not visible are applied here after a 250 ms
     * delay.
     */
    override fun onResume() {
        super.onResume()
        if (workoutsChanged || programsChanged || bParamsChanged || bPhotosChanged || notesChanged) {
            lifecycleScope.launchWithDelay(250) {
                updateAllViewsOnEntitiesChange()
            }
        }
        // Re-shows a suggestion that has appeared since the section was hidden.
        // updateSuggestionSection still hides it again if it has no title or was dismissed.
        if (profileManager.suggestion != null) {
            if (binding.llSuggestionSection.visibility == View.GONE) {
                updateSuggestionSection()
            }
        }
    }

    private fun handleEntityChange() {
        // Runs before the visibility check, so the calendar cache is dropped even while hidden.
        // The visible refresh then waits for onResume through the flags.
        MyCaldroidGridAdapter.resetCache()
        if (!isVisible) return
        // If a refresh is still pending or running, no second one is scheduled. The pending job
        // reads the flags only after its 500 ms delay, so a change that arrives in the meantime is
        // picked up by it.
        if (updateAllViewsJob != null && updateAllViewsJob!!.isActive) return

        updateAllViewsJob = lifecycleScope.launchWithDelay(500) {
            updateAllViewsOnEntitiesChange()
        }
    }

    private fun updateAllViewsOnEntitiesChange() {
        // Reloads only the current month and its neighbours not yet recorded in sCheckedYearMonth,
        // then redraws the calendar.
        updateCalendarDataSource(caldroidFragment.year, caldroidFragment.month)
        caldroidFragment.refreshView()
        // Other entity types only appear in the calendar, so only workout changes rebuild the
        // workout card, statistics and muscle scheme.
        if (workoutsChanged) {
            updateWorkoutSection(activeWorkoutManager.activeWorkout)
            updateStatSection()
            updateMusclesSection()
        }
        // All flags are cleared together after one refresh, because the refresh above already
        // covered every entity type.
        workoutsChanged = false
        programsChanged = false
        bParamsChanged = false
        bPhotosChanged = false
        notesChanged = false
    }

    /**
     * Persists the choice so onCreateView restores it, then recalculates statistics for the new
     * window.
     */
    private fun updateStatisticsPeriod(statisticsPeriod: Int) {
        this.statisticsPeriod = statisticsPeriod
        prefProvider.saveInt("statisticsPeriod", this.statisticsPeriod)
        updateStatSection()
    }

    /**
     * Persists the choice and rebuilds the muscle scheme for the new rolling window.
     */
    private fun updateLoadedMusclesPeriod(loadedMusclesPeriod: Int) {
        this.loadedMusclesPeriod = loadedMusclesPeriod
        prefProvider.saveInt("loadedMusclesPeriod", this.loadedMusclesPeriod)
        updateMusclesSection()
    }

    /**
     * Arguments use caldroid's keys. The first weekday follows the locale setting, and a theme
     * resource is passed only for the dark and black themes. commitNow attaches the child
     * synchronously instead of queuing the transaction.
     */
    private fun initCalendar(initialYear: Int, initialMonth: Int) {
        // Setup arguments
        caldroidFragment.arguments = bundleOf(
            "year" to initialYear,
            "month" to initialMonth,
            "enableSwipe" to true,
            "sixWeeksInCalendar" to false,
            "startDayOfWeek" to if (localeManager.firstDayOfWeekIsMonday) {
                CaldroidFragment.MONDAY
            } else {
                CaldroidFragment.SUNDAY
            }
        ).also { bundle ->
            when (themeManager.themeType) {
                ThemeType.APP_THEME_DARK -> bundle.putInt("themeResource", R.style.CustomCaldroidDarkTheme)
                ThemeType.APP_THEME_BLACK -> bundle.putInt("themeResource", R.style.CustomCaldroidBlackTheme)
                else -> {}
            }
        }
        // Restores the saved calendar mode into the adapter's static field, falling back to effort
        // colouring.
        MyCaldroidGridAdapter.sCalendarMode = prefProvider.getInt("calendarMode", MyCaldroidGridAdapter.CALENDAR_MODE_EFFORT_COLOR)

        // Attach as a child fragment
        childFragmentManager.beginTransaction().also {
            it.replace(R.id.fl_calendar, caldroidFragment)
            it.commitNow()
        }
    }

    /**
     * Hides the section first, so it stays hidden when there is neither an active workout nor one
     * planned for today. An active workout wins over a planned one: its button finishes it
     * (ACTION_FINISH), while a planned workout's button starts it (ACTION_START). Each click
     * lambda captures the id at bind time.
     */
    private fun updateWorkoutSection(activeWorkout: Workout?) {
        // Clears workoutsChanged because this method itself is one of the refreshes that flag
        // requests.
        workoutsChanged = false
        binding.llWorkoutSection.visibility = View.GONE
        // Активная/запланированная тренировка
        val workout: Workout = if (activeWorkout != null) {
            val activeWorkoutId = activeWorkout.id
            binding.tvWorkoutTitle.setText(R.string.home_activeWorkout_title)
            binding.btnWorkoutAction.setText(R.string.home_finishWorkout_title)
            binding.btnWorkoutAction.setOnSafeClickListener {
                val action = HomeFragmentDirections.actionHomeFragmentToWorkoutFragment(activeWorkoutId, WorkoutFragment.ACTION_FINISH)
                findNavController().navigateSafe(action)
            }
            activeWorkout
        } else {
            val plannedWorkout = workoutRepo.getPlannedForTodayWorkout() ?: return
            val workoutId = plannedWorkout.id
            binding.tvWorkoutTitle.setText(R.string.home_plannedWorkout_title)
            binding.btnWorkoutAction.setText(R.string.home_startWorkout_title)
            binding.btnWorkoutAction.setOnSafeClickListener {
                val action = HomeFragmentDirections.actionHomeFragmentToWorkoutFragment(workoutId, WorkoutFragment.ACTION_START)
                findNavController().navigateSafe(action)
            }
            plannedWorkout
        }

        binding.llWorkoutSection.visibility = View.VISIBLE
        // Clears any previous card so that repeated emissions never stack more than one workout
        // view.
        binding.flWorkout.removeAllViews()

        val workoutItem = WorkoutItem(workout)
        ItemWorkoutBinding.inflate(layoutInflater, binding.flWorkout, true).also {
            it.root.setOnSafeClickListener {
                // Tapping the card opens the workout with Int.MIN_VALUE as the action, rather than
                // ACTION_START or ACTION_FINISH.
                val action = HomeFragmentDirections.actionHomeFragmentToWorkoutFragment(
                    workoutItem.workout.id,
                    Int.MIN_VALUE
                )
                findNavController().navigateSafe(action)
            }
            // Binds through the same view holder as the workout list, so the card looks and fills
            // like a list row.
            WorkoutItemViewHolder(it, workoutRepo, getWorkoutStatLineUseCase).bindView(workoutItem)
        }
    }

    /**
     * Hidden by default and shown only for a suggestion with a title that the profile has not
     * marked hidden; the analytics event is logged each time it is shown. The message and the
     * action button are optional and reset to gone before being filled.
     */
    private fun updateSuggestionSection() {
        binding.llSuggestionSection.visibility = View.GONE
        val suggestion = profileManager.suggestion
        if (suggestion?.title == null || profileManager.isSuggestionHidden(suggestion)) {
            return
        }

        binding.llSuggestionSection.visibility = View.VISIBLE
        analyticManager.logEvent("suggest_sectionShown")
        binding.tvMsg.visibility = View.GONE
        binding.btnSuggestionAction.visibility = View.GONE
        binding.tvTitle.setText(suggestion.title)
        if (suggestion.msg != null) {
            binding.tvMsg.visibility = View.VISIBLE
            binding.tvMsg.text = suggestion.msg
        }
        // The action button appears only when a link or an email target exists; a null actionText
        // keeps the layout's default label.
        if (suggestion.actionLink != null || suggestion.actionEmail != null) {
            binding.btnSuggestionAction.visibility = View.VISIBLE
            if (suggestion.actionText != null) {
                binding.btnSuggestionAction.text = suggestion.actionText
            }
            binding.btnSuggestionAction.setOnSafeClickListener {
                analyticManager.logEvent("suggest_actionButton_clicked")
                var intent: Intent? = null
                // A link takes priority over an email when both are set.
                if (suggestion.actionLink != null) {
                    intent = IntentUtils.getBrowserIntent(suggestion.actionLink!!)
                } else if (suggestion.actionEmail != null) {
                    intent = IntentUtils.getSendEmailIntent(
                        suggestion.actionEmail!!
                        , suggestion.emailSubject, suggestion.emailText
                    )
                }
                // The intent is started only if checkIntent accepts it. The suggestion is marked
                // hidden either way, and the section disappears after 1 s rather than at once.
                if (intent != null && checkIntent(intent)) {
                    startActivity(intent)
                }
                profileManager.hideSuggestion(suggestion)
                lifecycleScope.launchWithDelay(1000) {
                    binding.llSuggestionSection.visibility = View.GONE
                }
            }
        }
        // Dismissing marks the suggestion hidden in the profile, so later updateSuggestionSection
        // calls return early, and collapses the section immediately.
        binding.ivClose.setOnSafeClickListener {
            analyticManager.logEvent("suggest_cancelButton_clicked")
            profileManager.hideSuggestion(suggestion)
            binding.llSuggestionSection.visibility = View.GONE
        }
    }

    private fun updateStatSection() {
        // The header shows the period length in days before the possibly slow calculation
        // finishes.
        binding.tvStatisticsPeriod.text = getString(R.string.home_statistics2_title, statisticsPeriod)
        // Расчет статистики
        CoroutineScope(Dispatchers.Default).launch {
            calcStat()
            withContext(Dispatchers.Main) {
                fillStatSection()
                fillGraphsSection()
            }
        }
    }

    private fun updateMusclesSection() {
        binding.tvLoadedMusclesTitle
            .text = getString(R.string.home_loadedMuscles2_title, loadedMusclesPeriod)
        // Runs in the fragment's lifecycleScope on the main thread; getMuscleSchemeBitmap moves
        // its database work to IO itself. Glide then loads the bitmap with a blur transformation
        // into ivMuscleScheme.
        lifecycleScope.launch {
            val bitmap: Bitmap? = getMuscleSchemeBitmap()
            val requestBuilder: RequestBuilder<Drawable> = Glide.with(requireContext())
                .load(bitmap)
                .apply(RequestOptions.bitmapTransform(BlurTransformation(1)))

            requestBuilder.into(binding.ivMuscleScheme)
        }
    }

    /**
     * Opens the WorkoutInfoAe destination with all four ids set to Long.MIN_VALUE.
     */
    override fun onFabClicked() {
        val action = HomeFragmentDirections
            .actionHomeFragmentToWorkoutInfoAeFragment(Long.MIN_VALUE, Long.MIN_VALUE, Long.MIN_VALUE, Long.MIN_VALUE)

        findNavController().navigateSafe(action)
    }

    /**
     * Загружает из БД выполненные тренировки и другие датированные записи за месяц
     * и соседние с ним месяцы в кэш календаря
     */
    private fun updateCalendarDataSource(yearM: Int, monthM: Int) {
        // getDates returns null for months already recorded, so only unloaded months contribute. A
        // neighbour month of 0 or 13 still works because lenient Calendar rolls it over: for
        // January 2024 the months are Jan 2024, Dec 2023 and Feb 2024.
        val dates = listOfNotNull(
            getDates(yearM, monthM),
            getDates(yearM, monthM - 1),
            getDates(yearM, monthM + 1)
        )
        // If all three months were loaded, both values are null and nothing is queried. Otherwise
        // a single range from the earliest start to the latest end covers them; in the January
        // 2024 example that is 1 Dec 2023 00:00 to 1 Mar 2024 00:00.
        val minStart = dates.minByOrNull { it.first }?.first ?: return
        val maxEnd = dates.maxByOrNull { it.second }?.second ?: return
        Timber.i("Fetch all entities: ${minStart.toHumanDate(requireContext())}-${maxEnd.toHumanDate(requireContext())}")
        // Each entity is filed under midnight of its day through removeTime, with one
        // MyCaldroidItem per day created on demand. The inner maps are keyed by entity id, so
        // loading a span twice overwrites entries instead of duplicating them. Planned workouts
        // are excluded here.
        workoutRepo.getWorkoutsInPeriodWithoutPlanned(minStart, maxEnd)
            .forEach { workout ->
                val start = DateHelper.removeTime(workout.startDateTime)
                val item = MyCaldroidGridAdapter.sItemsMap.getOrPut(start) { MyCaldroidItem() }
                item.workoutMap[workout.id] = workout
            }

        programRepo.getProgramsInPeriod(minStart, maxEnd)
            .forEach { program ->
                program.addingTime?.let {
                    val start = DateHelper.removeTime(it)
                    val item = MyCaldroidGridAdapter.sItemsMap.getOrPut(start) { MyCaldroidItem() }
                    item.programMap[program.id] = ProgramItem(program)
                }
            }

        bParamRepo.getBParams(null, minStart, maxEnd).forEach {
            // Body params and photos with a non-positive fixDateTime are skipped for the same
            // reason.
            if (it.fixDateTime > 0) {
                val start = DateHelper.removeTime(it.fixDateTime)
                val item = MyCaldroidGridAdapter.sItemsMap.getOrPut(start) { MyCaldroidItem() }
                item.bParamMap[it.id] = it
            }
        }
        bPhotoRepo.getBPhotosInPeriod(minStart, maxEnd).forEach {
            if (it.fixDateTime > 0) {
                val start = DateHelper.removeTime(it.fixDateTime)
                val item = MyCaldroidGridAdapter.sItemsMap.getOrPut(start) { MyCaldroidItem() }
                item.bPhotoMap[it.id] = it
            }
        }
        // Notes without an addingTime are skipped likewise.
        getNotesInPeriodUseCase.execute(minStart, maxEnd).forEach { note ->
            note.addingTime?.let {
                val start = DateHelper.removeTime(it)
                val item = MyCaldroidGridAdapter.sItemsMap.getOrPut(start) { MyCaldroidItem() }
                item.noteMap[note.id] = note
            }
        }
    }

    /**
     * The key concatenates year and month as decimal text, for example 2024 and 3 give "20243".
     * The month is recorded before the caller actually loads it.
     */
    private fun getDates(year: Int, month: Int): Pair<Long, Long>? {
        var sMonth = ""
        sMonth += year
        sMonth += month
        // if dates in period have loaded already
        if (MyCaldroidGridAdapter.sCheckedYearMonth.contains(sMonth)) {
            return null
        }
        MyCaldroidGridAdapter.sCheckedYearMonth.add(sMonth)

        // month is 1-based. The result runs from the 1st at 00:00:00.000 to the same instant of
        // the next month; for 2024 and 3 that is 1 Mar 2024 to 1 Apr 2024.
        val cal = Calendar.getInstance()
        cal[Calendar.YEAR] = year
        cal[Calendar.MONTH] = month - 1
        cal[Calendar.DATE] = 1
        cal[Calendar.HOUR_OF_DAY] = 0
        cal[Calendar.MINUTE] = 0
        cal[Calendar.SECOND] = 0
        cal[Calendar.MILLISECOND] = 0
        val start = cal.timeInMillis
        cal.add(Calendar.MONTH, 1)
        val end = cal.timeInMillis
        return start to end
    }

    private fun setListeners() {
        caldroidFragment.setCaldroidListener(object : CaldroidListener() {
            // Opens the date events dialog with the tapped day's time in milliseconds; a long
            // press does exactly the same.
            override fun onSelectDate(date: Date, view: View) {
                val action = HomeFragmentDirections.actionHomeFragmentToDateEventsDialog(date.time)
                findNavController().navigateSafe(action)
            }

            override fun onLongClickDate(date: Date, view: View) {
                onSelectDate(date, view)
            }

            // Stores the month in the view model for view recreation, then loads that month and
            // its neighbours if not yet cached and redraws.
            override fun onChangeMonth(month: Int, year: Int) {
                viewModel.registerCalendarMonthChange(year, month)
                updateCalendarDataSource(year, month)
                caldroidFragment.refreshView()
            }

            // Swaps in the app's arrow drawables and turns off state saving on caldroid's view
            // pager.
            override fun onCaldroidViewCreated() {
                val leftButton = caldroidFragment.leftArrowButton
                val rightButton = caldroidFragment.rightArrowButton
                leftButton.setBackgroundResource(R.drawable.ic_keyboard_arrow_left_black_24dp)
                rightButton.setBackgroundResource(R.drawable.ic_keyboard_arrow_right_black_24dp)

                // Disable viewPager saving state
                caldroidFragment.dateViewPager.isSaveEnabled = false
            }
        })

        binding.flWorkoutHeader.setOnSafeClickListener {
            val action = HomeFragmentDirections.actionHomeFragmentToWorkoutsFragment()
            findNavController().navigateSafe(action)
        }

        binding.flStatHeader.setOnSafeClickListener {
            // Only 7 and 90 have their own period types; every other value, including the default
            // 30, maps to "last30d".
            val periodType = when {
                statisticsPeriod == 7 -> "last7d"
                statisticsPeriod == 90 -> "last90d"
                else -> "last30d"
            }
            val action = HomeFragmentDirections.actionHomeFragmentToTrainingStatFragment(
                Long.MIN_VALUE,
                Long.MIN_VALUE,
                Long.MIN_VALUE,
                Long.MIN_VALUE,
                periodType
            )
            findNavController().navigateSafe(action)
        }

        binding.flMuscleHeader.setOnSafeClickListener {
            // Passes the ids gathered by the last muscle scheme load, so the analyzer shows the
            // same exercise set.
            val action = HomeFragmentDirections.actionHomeFragmentToMuscleAnalyzeFragment(
                thExIds = thExercises.toLongArray(),
                showBackView = true
            )
            findNavController().navigateSafe(action)
        }
    }

    private fun changeCalendarMode(calendarMode: Int) {
        prefProvider.saveInt("calendarMode", calendarMode)
        MyCaldroidGridAdapter.sCalendarMode = calendarMode
        caldroidFragment.refreshView()
        // Invalidates the options menu so onPrepareMenu moves the check mark to the new mode.
        updateOptionsMenu()
    }

    /**
     * Makes two passes over the same workouts, both limited to WORKOUT_FINISHED_IN_PAST. The first
     * finds the range of tonnage and duration, and the second sums the counts and builds graph
     * points scaled to 0–100. Results are left in fields for the main thread to draw.
     */
    @WorkerThread
    private fun calcStat() {
        workoutsAmount = 0
        exercisesAmount = 0f
        setsAmount = 0f
        repsAmount = 0f
        val pointsTonnage = ArrayList<DataPoint>()
        val pointsDuration = ArrayList<DataPoint>()
        // The window starts at today's midnight minus statisticsPeriod days and ends today at
        // 23:59:59, so 30 covers the past 30 days plus today.
        val cal = Calendar.getInstance()
        cal[Calendar.HOUR_OF_DAY] = 0
        cal[Calendar.MINUTE] = 0
        cal[Calendar.SECOND] = 0
        cal.add(Calendar.DAY_OF_YEAR, -statisticsPeriod)
        startTime = cal.timeInMillis
        val endCal = Calendar.getInstance()
        endCal[Calendar.HOUR_OF_DAY] = 23
        endCal[Calendar.MINUTE] = 59
        endCal[Calendar.SECOND] = 59
        endTime = endCal.timeInMillis
        var minT = 0f // min tonnage
        var maxT = 0f // max tonnage
        var minDur = 0f // min duration, in minutes
        var maxDur = 0f // max duration, in minutes
        var minEff = 0f // min average effort(auto), in percents
        var maxEff = 0f // max average effort(auto), in percents

        // Get workouts in the period
        val workouts = workoutRepo.getWorkouts(startTime = startTime, endTime = endTime)

        // Calc min and max values
        for (workout in workouts) {
            if (workoutRepo.getWorkoutState(workout) != WorkoutState.WORKOUT_FINISHED_IN_PAST) continue
            val tonnageInBaseUnit = workout.tonnageInUnit(weightUnit)
            // minT starts at 0 and only positive tonnages reach the comparison, so it stays 0.
            // Tonnage points are therefore a percentage of the period maximum: with a maximum of 8
            // t, a 6 t workout plots at 75.
            if (tonnageInBaseUnit > 0) {
                if (tonnageInBaseUnit < minT) minT = tonnageInBaseUnit
                if (tonnageInBaseUnit > maxT) maxT = tonnageInBaseUnit
            }
            if (workout.isAcceptableResultDuration()) {
                // Converts milliseconds to minutes: 5,400,000 ms becomes 90.0.
                val duration = workout.resultDuration().toFloat() / 1000 / 60
                if (duration < minDur) minDur = duration
                if (duration > maxDur) maxDur = duration
            }
            val effort = workout.avgEffortAutoInPercents()
            if (effort > 0) {
                if (effort < minEff) minEff = effort.toFloat()
                if (effort > maxEff) maxEff = effort.toFloat()
            }
        }

        // Calc numbers and prepare series for graphs
        for (workout in workouts) {
            if (workoutRepo.getWorkoutState(workout) != WorkoutState.WORKOUT_FINISHED_IN_PAST) continue
            workoutsAmount++
            exercisesAmount += workout.exercisesAmount ?: 0
            setsAmount += workout.setsAmount ?: 0
            repsAmount += workout.repsAmount ?: 0
            val x = Date(workout.startDateTime)
            val tonnage = workout.tonnageInUnit(weightUnit)
            val diff1 = maxT - minT
            // diff1 is positive only when at least one workout has positive tonnage; otherwise no
            // tonnage points are added. The percentage is truncated to a whole number.
            if (diff1 > 0 && tonnage >= 0) {
                pointsTonnage.add(DataPoint(x, ((tonnage - minT) / diff1 * 100).toInt().toDouble()))
            }
            val diff2 = maxDur - minDur
            // Only workouts with an acceptable duration get a duration point, using the same 0–100
            // scaling over the duration range.
            if (diff2 > 0 && workout.isAcceptableResultDuration()) {
                val duration = workout.resultDuration().toFloat() / 1000 / 60
                pointsDuration.add(DataPoint(x, ((duration - minDur) / diff2 * 100).toInt().toDouble()))
            }
        }
        // Both series are recreated on every run, even when empty, so the graph never keeps points
        // from an earlier period.
        lgsTonnage = LineGraphSeries(pointsTonnage.toTypedArray())
        lgsDuration = LineGraphSeries(pointsDuration.toTypedArray())
        lgsTonnage?.color = color(R.color.gray)
        lgsDuration?.color = color(R.color.yellow_pastel)
        lgsTonnage?.isDrawDataPoints = true
        lgsDuration?.isDrawDataPoints = true

        // Add tap listeners
        val dptListener = OnDataPointTapListener { series, dataPoint ->
            val date = Date(dataPoint.x.toLong())
            val workoutInDay = workoutRepo.getWorkoutsInPeriodWithoutPlanned(
                date.time,
                date.time + 1000 * 3600 * 24
            ).singleOrNull()

            val landmark = workoutInDay?.landmark ?: ""
            val msg = String.format(
                "%s - %s %s",
                dataPoint.y.toFloat().toWLN(),
                dataPoint.x.toLong().toHumanDate3(context),
                landmark
            )
            toast(msg)
        }
        lgsTonnage?.setOnDataPointTapListener(dptListener)
        lgsDuration?.setOnDataPointTapListener(dptListener)
    }

    /**
     * The window is rolling milliseconds back from now, not calendar days: 5 days is 432,000,000
     * ms before the current instant.
     */
    private suspend fun getMuscleSchemeBitmap(): Bitmap? {
        val currentTimeMillis = System.currentTimeMillis()

        val duration = TimeUnit.DAYS.toMillis(loadedMusclesPeriod.toLong())
        val startTime = currentTimeMillis - duration

        // Queries run on IO. thExercises is cleared first so the set holds only exercises from
        // this window, and as a set each id appears once.
        withContext(Dispatchers.IO) {
            val workouts = workoutRepo.getWorkouts(startTime = startTime, endTime = currentTimeMillis)
            thExercises.clear()
            for (workout in workouts) {
                if (workoutRepo.getWorkoutState(workout) != WorkoutState.WORKOUT_FINISHED_IN_PAST) continue
                // only touched muscles will be colorized
                thExercises.addAll(getFinishedThExercisesIdsUseCase(workout))
            }
        }

        val ms = MusclesHelper.getMuscleScheme(thExercises)
        // The scheme colours only the collected exercises' muscles, and the bitmap variant follows
        // the light or dark theme.
        return ms.getFilledBitmap(true, themeManager.isLightTheme)
    }

    /**
     * Заполняет текстом поля статистики
     */
    @UiThread
    internal fun fillStatSection() {
        // Float totals are truncated to whole numbers for display.
        binding.tvWorkouts.text = workoutsAmount.toString()
        binding.tvExercises.text = exercisesAmount.toInt().toString()
        binding.tvSets.text = setsAmount.toInt().toString()
        binding.tvReps.text = repsAmount.toInt().toString()
    }

    /**
     * Заполняет полученными графиками layout с id=flGraphs
     */
    @UiThread
    internal fun fillGraphsSection() {
        // The old graph is removed before the check. The getter calls requireContext and
        // getString, which need the fragment attached, so it returns early when it is not.
        binding.flGraphs.removeAllViews()
        if (!isAdded) return
        val graph = graphView
        if (!isAdded) return
        binding.flGraphs.addView(graph)
    }

    /**
     * Each access builds a new GraphView around the current series. The Y range runs from the
     * lower of the two series' minimums up to 100, matching calcStat's percentage scaling. The X
     * range is the statistics window.
     */
    private val graphView: GraphView
        get() {
            val view = GraphView(requireContext())
            view.title = getString(R.string.home_graphs_title)
            lgsDuration?.title = getString(R.string.msg_duration)
            view.addSeries(lgsDuration)
            lgsTonnage?.title = getString(R.string.msg_tonnage)
            view.addSeries(lgsTonnage)

            view.legendRenderer.isVisible = true
            view.legendRenderer.align = LegendRenderer.LegendAlign.BOTTOM

            val nf: NumberFormat = NumberFormat.getInstance()
            nf.maximumFractionDigits = 0
            view.gridLabelRenderer.labelFormatter = object : DefaultLabelFormatter() {
                override fun formatLabel(value: Double, isValueX: Boolean): String {
                    return if (isValueX) {
                        // X values above 1 are formatted as dates, and anything else shows an
                        // infinity sign. Y labels use a number format with no fraction digits.
                        if (value > 1) {
                            value.toLong().toHumanDate(context)
                        } else "\u221E"
                    } else {
                        nf.format(value)
                    }
                }
            }
            view.gridLabelRenderer.numHorizontalLabels = 3

            view.gridLabelRenderer.setHumanRounding(false)

            view.viewport.isYAxisBoundsManual = true
            var minY = lgsTonnage?.lowestValueY
            if (minY == null) {
                minY = 0.0
            }
            var lowestValueY = lgsDuration?.lowestValueY
            if (lowestValueY == null) {
                lowestValueY = 0.0
            }
            minY =
                if (minY < lowestValueY) minY
                else lowestValueY
            view.viewport.setMinY(minY)
            view.viewport.setMaxY(100.0)

            view.viewport.isXAxisBoundsManual = true
            view.viewport.setMinX(startTime.toDouble())
            view.viewport.setMaxX(endTime.toDouble())

            return view
        }

    /**
     * Icon shown on the floating action button, whose click is handled by onFabClicked.
     */
    override val fabImageResource = R.drawable.ic_add_white_24dp
}

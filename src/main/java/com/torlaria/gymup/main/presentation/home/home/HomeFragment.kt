/*
 * Builds the home screen: a month calendar of workouts, programs, body parameters, body photos and
 * notes, a card for the active or today's planned workout, an optional suggestion and motivation
 * quote, period statistics with a tonnage and duration graph, and a blurred scheme of recently
 * loaded muscles. Repository change flows are collected from onCreate for the fragment's whole
 * life. They set per-entity dirty flags and reset the calendar cache, and a delayed job (500 ms
 * while visible, 250 ms on resume) then reloads calendar data and, if workouts changed, the
 * workout, statistics and muscle sections. Calendar day data lives in static maps on
 * MyCaldroidGridAdapter, filled month by month and guarded by a set of already-loaded year-month
 * keys. Statistics are computed off the main thread into fields that the graph builder reads
 * afterwards, and menu choices are saved through PrefRepo before the affected section is redrawn.
 */
package com.torlaria.gymup.main.presentation.home.home

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.core.view.MenuProvider
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.torlaria.app_wear.utils.DateHelper
import com.torlaria.app_wear.utils.color
import com.torlaria.app_wear.utils.setImageOrHide
import com.torlaria.app_wear.utils.setOnSafeClickListener
import com.torlaria.app_wear.utils.setTextOrHide
import com.torlaria.app_wear.utils.toHumanDate
import com.torlaria.app_wear.utils.toHumanDate3
import com.torlaria.app_wear.utils.toWLN
import com.torlaria.app_wear.utils.toast
import com.torlaria.app_wear.utils.updateOptionsMenu
import com.torlaria.gymup.R
import com.torlaria.gymup.analytic.domain.AnalyticRepo
import com.torlaria.gymup.bparam.domain.BParamRepo
import com.torlaria.gymup.bphoto.domain.BPhotoRepo
import com.torlaria.gymup.common.domain.LocaleRepo
import com.torlaria.gymup.common.domain.ThemeManager
import com.torlaria.gymup.common.domain.ThemeType
import com.torlaria.gymup.common.presentation.base.fragment.FloatingActionButtonController
import com.torlaria.gymup.common.presentation.base.fragment.MyFragment
import com.torlaria.gymup.common.presentation.base.fragment.UserChangeController
import com.torlaria.gymup.common.presentation.base.fragment.UserIntegrationLevel
import com.torlaria.gymup.common.utils.IntentUtils
import com.torlaria.gymup.common.utils.launchWithDelay
import com.torlaria.gymup.common.utils.navigateSafe
import com.torlaria.gymup.databinding.FragmentHomeBinding
import com.torlaria.gymup.databinding.ItemWorkoutBinding
import com.torlaria.gymup.main.presentation.home.calendar.MyCaldroidFragment
import com.torlaria.gymup.main.presentation.home.calendar.MyCaldroidGridAdapter
import com.torlaria.gymup.main.presentation.home.calendar.MyCaldroidItem
import com.torlaria.gymup.motivation.domain.ListenQuoteUseCase
import com.torlaria.gymup.motivation.domain.Quote
import com.torlaria.gymup.muscle_analyzer.domain.MusclesHelper
import com.torlaria.gymup.note.domain.usecase.GetNotesInPeriodUseCase
import com.torlaria.gymup.note.domain.usecase.ListenNoteChangeUseCase
import com.torlaria.gymup.pref.domain.PrefRepo
import com.torlaria.gymup.profile.domain.ProfileRepo
import com.torlaria.gymup.program.domain.repository.ProgramRepo
import com.torlaria.gymup.program.presentation.program.ProgramItem
import com.torlaria.gymup.training.domain.entity.Workout
import com.torlaria.gymup.training.domain.entity.avgEffortAutoInPercents
import com.torlaria.gymup.training.domain.entity.resultDuration
import com.torlaria.gymup.training.domain.entity.tonnageInUnit
import com.torlaria.gymup.training.domain.repository.ActiveWorkoutRepo
import com.torlaria.gymup.training.domain.repository.WorkoutRepo
import com.torlaria.gymup.training.domain.repository.WorkoutState
import com.torlaria.gymup.training.presentation.workouts.model.WorkoutItem
import com.torlaria.gymup.training.presentation.workouts.view_holder.WorkoutItemViewHolder
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.jjoe64.graphview.DefaultLabelFormatter
import com.jjoe64.graphview.GraphView
import com.jjoe64.graphview.LegendRenderer
import com.jjoe64.graphview.series.DataPoint
import com.jjoe64.graphview.series.LineGraphSeries
import com.jjoe64.graphview.series.OnDataPointTapListener
import com.roomorama.caldroid.CaldroidFragment
import com.roomorama.caldroid.CaldroidListener
import jp.wasabeef.glide.transformations.BlurTransformation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import timber.log.Timber
import java.text.NumberFormat
import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit
import kotlin.math.min

/**
 * Acts as the FAB controller (icon and click handler below), a UserChangeController, and a
 * MenuProvider that is registered with the activity only while the view is resumed.
 */
class HomeFragment : MyFragment(), FloatingActionButtonController, UserChangeController, MenuProvider {
    private val viewModel: HomeViewModel by viewModel()
    override val userIntegrationLevel = UserIntegrationLevel.ALLOW_CHANGE_AND_UPDATE_ON_CHANGE

    /**
     * Assigned in onCreateView; every section updater and onResume dereference it, so none of them
     * may run before the view is created.
     */
    lateinit var binding: FragmentHomeBinding
    /**
     * Holds the pending debounced redraw started by handleEntityChange; while it is active,
     * further change events do not schedule another one.
     */
    private var updateAllViewsJob : Job? = null
    /**
     * Created once per fragment instance; its year and month are read back when reloading calendar
     * data and when building the range for the month statistics menu item.
     */
    private var caldroidFragment = MyCaldroidFragment()
    /**
     * Dirty flags are set by the change flows in observeEvents and cleared together at the end of
     * updateAllViewsOnEntitiesChange; only workoutsChanged decides whether the non-calendar
     * sections are rebuilt.
     */
    private var programsChanged = false
    private var workoutsChanged = false
    private var bParamsChanged = false
    private var bPhotosChanged = false
    private var notesChanged = false

    /**
     * Both series are built by calcStat and attached to a new GraphView each time graphView is
     * read; they stay null until the first statistics pass finishes.
     */
    private var lgsTonnage: LineGraphSeries<DataPoint>? = null
    private var lgsDuration: LineGraphSeries<DataPoint>? = null
    /**
     * Totals for the statistics card, reset and summed by calcStat and printed by fillStatSection;
     * the three float counters are truncated to Int for display.
     */
    private var workoutsAmount = 0
    private var exercisesAmount = 0f
    private var setsAmount = 0f
    private var repsAmount = 0f
    /**
     * Window lengths in days for statistics and for loaded muscles. Both are read from preferences
     * in onCreateView (defaults 30 and 5) and changed only through the options menu.
     */
    private var statisticsPeriod = 0
    private var loadedMusclesPeriod = 0
    private var startTime = 0L // начало периода, за который дается статистика
    private var endTime = 0L // конец периода, за который дается статистика
    /**
     * Cleared and refilled by getMuscleSchemeBitmap, then passed as an array when the muscle
     * header opens the analysis screen.
     */
    private val thExercises = HashSet<Long>() // упражнения, тренировки которых учтены в последней статистике

    // единицы веса и дистанции зависят от того, используется ли метрическая система
    private var weightUnit = 0
    private var distanceUnit = 0

    /**
     * All dependencies are resolved lazily through Koin on first access.
     */
    private val prefRepo: PrefRepo by inject()
    private val analyticRepo: AnalyticRepo by inject()
    private val themeManager: ThemeManager by inject()
    private val programRepo: ProgramRepo by inject()
    private val workoutRepo: WorkoutRepo by inject()
    private val bParamRepo: BParamRepo by inject()
    private val bPhotoRepo: BPhotoRepo by inject()
    private val localeRepo: LocaleRepo by inject()
    private val activeWorkoutRepo: ActiveWorkoutRepo by inject()
    private val profileRepo: ProfileRepo by inject()
    private val listenNoteChangeUseCase: ListenNoteChangeUseCase by inject()
    private val getNotesInPeriodUseCase: GetNotesInPeriodUseCase by inject()
    private val listenQuoteUseCase: ListenQuoteUseCase by inject()

    /**
     * The change flows are collected here rather than in onCreateView, so they run in the
     * fragment's lifecycleScope. They keep setting dirty flags while the view is hidden or
     * destroyed, and onResume picks those flags up.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        observeEvents()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // Inflated with the fragment's own layoutInflater and not attached to the container.
        binding = FragmentHomeBinding.inflate(layoutInflater)

        // The chosen unit codes are later passed to Workout.tonnageInUnit when statistics are
        // computed.
        if (localeRepo.metricSystem) {
            weightUnit = 2
            distanceUnit = 13
        } else {
            weightUnit = 3
            distanceUnit = 15
        }
        // Both periods must be loaded before the section updates below, because those updates read
        // them for titles and queries.
        loadedMusclesPeriod = prefRepo.getInt("loadedMusclesPeriod", 5)
        statisticsPeriod = prefRepo.getInt("statisticsPeriod", 30)

        // instantiate the calendar library
        initCalendar(viewModel.calendarYear, viewModel.calendarMonth)

        // Initial fill of the three sections. The statistics and muscle passes run asynchronously
        // and draw only when their work completes.
        updateSuggestionSection()
        updateStatSection()
        updateMusclesSection()

        // observe active workout
        activeWorkoutRepo.listenActiveWorkout()
            .onEach(::updateWorkoutSection)
            .launchIn(viewLifecycleOwner.lifecycleScope)

        // observe motivation quotes
        listenQuoteUseCase.execute()
                .onEach { quote: Quote? ->
                    binding.llMotivationSection.visibility = if (quote != null) View.VISIBLE else View.GONE
                    // Visibility is set on every emission, so a later null quote hides one shown
                    // earlier; the text and image fields are filled only for a non-null quote.
                    if (quote != null) {
                        binding.tvPhrase.text = String.format("\"%s\"", quote.phrase)
                        binding.tvAuthor.setTextOrHide(quote.author)
                        binding.ivImage.setImageOrHide(quote.bitmap)
                    }
                }
                .launchIn(viewLifecycleOwner.lifecycleScope)

        // Must follow initCalendar, because it registers the Caldroid listener on the fragment
        // that initCalendar just committed.
        setListeners()
        // Tying the provider to the view lifecycle owner at RESUMED shows the menu items only
        // while this fragment is resumed, and removes the provider when its view is destroyed.
        requireActivity().addMenuProvider(this, viewLifecycleOwner, Lifecycle.State.RESUMED)

        return binding.root
    }

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        menuInflater.inflate(R.menu.fragment_home, menu)
    }

    /**
     * Checks one item in each group from the current state. A calendar mode outside 1..4, or a
     * period the menu does not offer, leaves that group with nothing checked.
     */
    override fun onPrepareMenu(menu: Menu) {
        when (MyCaldroidGridAdapter.sCalendarMode) {
            1 -> menu.findItem(R.id.menu_showEffortColor).isChecked = true
            2 -> menu.findItem(R.id.menu_showWorkoutColor).isChecked = true
            3 -> menu.findItem(R.id.menu_showDayColor).isChecked = true
            4 -> menu.findItem(R.id.menu_showProgramColor).isChecked = true
            else -> {}
        }

        when (loadedMusclesPeriod) {
            3 -> menu.findItem(R.id.menu_loadedMusclesPeriod3days).isChecked = true
            5 -> menu.findItem(R.id.menu_loadedMusclesPeriod5days).isChecked = true
            7 -> menu.findItem(R.id.menu_loadedMusclesPeriod7days).isChecked = true
            10 -> menu.findItem(R.id.menu_loadedMusclesPeriod10days).isChecked = true
        }

        when (statisticsPeriod) {
            7 -> menu.findItem(R.id.menu_monthStat7days).isChecked = true
            30 -> menu.findItem(R.id.menu_monthStat30days).isChecked = true
            90 -> menu.findItem(R.id.menu_monthStat90days).isChecked = true
        }
    }

    /**
     * Returns true for every handled id and false otherwise, so other menu handlers can process
     * the remaining items.
     */
    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            R.id.menu_showEffortColor -> changeCalendarMode(1)
            R.id.menu_showWorkoutColor -> changeCalendarMode(2)
            R.id.menu_showDayColor -> changeCalendarMode(3)
            R.id.menu_showProgramColor -> changeCalendarMode(4)

            R.id.menu_loadedMusclesPeriod3days -> updateLoadedMusclesPeriod(3)
            R.id.menu_loadedMusclesPeriod5days -> updateLoadedMusclesPeriod(5)
            R.id.menu_loadedMusclesPeriod7days -> updateLoadedMusclesPeriod(7)
            R.id.menu_loadedMusclesPeriod10days -> updateLoadedMusclesPeriod(10)

            R.id.menu_monthStat7days -> updateStatisticsPeriod(7)
            R.id.menu_monthStat30days -> updateStatisticsPeriod(30)
            R.id.menu_monthStat90days -> updateStatisticsPeriod(90)
            // Builds the full month currently shown in the calendar. Caldroid months are 1-based,
            // hence month - 1 for Calendar. Example: year 2016, month 2 gives a start of Feb 1
            // 00:00:00. Because getActualMaximum is read after the first set, the end is Feb 29
            // 23:59:59.
            R.id.menu_monthStat -> {
                val calendar = Calendar.getInstance()
                calendar.set(
                    caldroidFragment.year,
                    caldroidFragment.month - 1,
                    1,
                    0,
                    0,
                    0
                )
                val startTime = calendar.timeInMillis

                calendar.set(
                    caldroidFragment.year,
                    caldroidFragment.month - 1,
                    calendar.getActualMaximum(Calendar.DAY_OF_MONTH),
                    23,
                    59,
                    59
                )
                val endTime = calendar.timeInMillis

                val navDirections = HomeFragmentDirections
                    .actionHomeFragmentToTrainingStatFragment(
                        Long.MIN_VALUE,
                        Long.MIN_VALUE,
                        startTime,
                        endTime
                    )
                findNavController().navigateSafe(navDirections)
            }
            else -> return false
        }
        return true
    }

    /**
     * Each of the five flows only marks its own flag and defers to handleEntityChange; the emitted
     * value is ignored.
     */
    private fun observeEvents() {
        workoutRepo.listenWorkoutChange()
            .onEach {
                workoutsChanged = true
                handleEntityChange()
            }
            .launchIn(lifecycleScope)
        programRepo.listenProgramChange()
            .onEach {
                programsChanged = true
                handleEntityChange()
            }
            .launchIn(lifecycleScope)
        bParamRepo.listenBParamChange()
            .onEach {
                bParamsChanged = true
                handleEntityChange()
            }
            .launchIn(lifecycleScope)
        bPhotoRepo.listenBPhotoChange()
            .onEach {
                bPhotosChanged = true
                handleEntityChange()
            }
            .launchIn(lifecycleScope)
        listenNoteChangeUseCase.execute()
            .onEach {
                notesChanged = true
                handleEntityChange()
            }
            .launchIn(lifecycleScope)
    }

    /**
     * This delayed refresh is not stored in updateAllViewsJob, so the debounce guard in
     * handleEntityChange does not see it.
     */
    override fun onResume() {
        super.onResume()
        // если данные менялись, пока фрагмент был не виден, перерисуем его с задержкой
        if (workoutsChanged || programsChanged || bParamsChanged || bPhotosChanged || notesChanged
        ) {
            lifecycleScope.launchWithDelay(250) {
                updateAllViewsOnEntitiesChange()
            }
        }
        // Rebuilds the suggestion when the repository holds one but the section is currently
        // hidden.
        if (profileRepo.suggestion != null && binding.llSuggestionSection.visibility == View.GONE) {
            updateSuggestionSection()
        }
    }

    /**
     * Called for every change event. The cache reset happens before the visibility check, so even
     * a hidden fragment drops stale calendar data, and onResume redraws it later from the flags
     * that are still set.
     */
    private fun handleEntityChange() {
        // если были изменены данные программ, тренировок, сбросим сохраненную информацию,
        // чтобы при последующем обновлении календаря информация загрузилась заново
        MyCaldroidGridAdapter.resetCache()

        if (!isVisible) {
            // если нельзя обновить вью (фрагмент не виден), то выйдем сразу
            return
        }
        if (updateAllViewsJob?.isActive == true) {
            // только одно обновление с задержкой за 1 раз. Остальные вызовы игнорируем
            return
        }

        /* Обновляем данные с небольшой задержкой, чтобы несколько изменений подряд
        * привели к одной перерисовке вью */
        updateAllViewsJob = lifecycleScope.launchWithDelay(500) {
            updateAllViewsOnEntitiesChange()
        }
    }

    /**
     * Reloads calendar data for the displayed month and its neighbours, then redraws the calendar.
     * Workout-dependent sections are rebuilt only when workoutsChanged is set, so changes to
     * programs, body params, photos or notes affect the calendar only. All flags are cleared
     * afterwards.
     */
    private fun updateAllViewsOnEntitiesChange() {
        // обновляем данные календаря (новые записи о тренировках/программ)
        updateCalendarDataSource(caldroidFragment.year, caldroidFragment.month)
        // update ui
        caldroidFragment.refreshView()
        if (workoutsChanged) {
            updateWorkoutSection(activeWorkoutRepo.activeWorkout)
            updateStatSection()
            updateMusclesSection()
        }
        workoutsChanged = false
        programsChanged = false
        bParamsChanged = false
        bPhotosChanged = false
        notesChanged = false
    }

    /**
     * Stores and saves the new period, then recomputes statistics; updateStatSection also
     * refreshes the title, and onPrepareMenu reads the field to check the matching item.
     */
    private fun updateStatisticsPeriod(value: Int) {
        statisticsPeriod = value
        prefRepo.saveInt("statisticsPeriod", statisticsPeriod)
        updateStatSection()
    }

    /**
     * Stores and saves the muscle window; updateMusclesSection refreshes the title and re-queries
     * the workouts in the new window.
     */
    private fun updateLoadedMusclesPeriod(value: Int) {
        loadedMusclesPeriod = value
        prefRepo.saveInt("loadedMusclesPeriod", loadedMusclesPeriod)
        updateMusclesSection()
    }

    /**
     * Configures Caldroid through its argument bundle, with a 1-based month. The dark and black
     * themes get custom Caldroid styles; every other theme type keeps the library default.
     */
    private fun initCalendar(year: Int, month:Int) {
        val args = Bundle()
        args.putInt("year", year)
        args.putInt("month", month)
        args.putBoolean("enableSwipe", true)
        args.putBoolean("sixWeeksInCalendar", false)
        args.putInt("startDayOfWeek",
            if (localeRepo.firstDayOfWeekIsMonday) CaldroidFragment.MONDAY else CaldroidFragment.SUNDAY
        )
        when (themeManager.themeType) {
            ThemeType.APP_THEME_DARK ->
                args.putInt("themeResource", R.style.CustomCaldroidDarkTheme)
            ThemeType.APP_THEME_BLACK ->
                args.putInt("themeResource", R.style.CustomCaldroidBlackTheme)
            else -> {}
        }
        caldroidFragment.arguments = args

        // The calendar mode is a static field on the grid adapter, shared by all adapter
        // instances; the default 1 is the mode that onPrepareMenu maps to the effort colour item.
        MyCaldroidGridAdapter.sCalendarMode = prefRepo.getInt("calendarMode", 1)

        // commitNow runs the replacement synchronously instead of queueing it, so the child
        // fragment is in place when onCreateView continues.
        with (childFragmentManager.beginTransaction()) {
            replace(R.id.fl_calendar, caldroidFragment)
            commitNow()
        }
    }

    /**
     * Hides the section first, so it stays hidden when there is neither an active workout nor one
     * planned for today. An active workout takes priority over a planned one. Both variants open
     * the same workout screen and differ only in title and button text.
     */
    private fun updateWorkoutSection(activeWorkout: Workout?) {
        workoutsChanged = false
        binding.llWorkoutSection.visibility = View.GONE

        // сначала проверяем запущенную тренировку, потом запланированную на сегодня
        val workout: Workout
        if (activeWorkout != null) {
            workout = activeWorkout
            val workoutId = workout.id
            binding.tvWorkoutTitle.setText(R.string.home_activeWorkout_title)
            binding.btnWorkoutAction.setText(R.string.home_finishWorkout_title)
            binding.btnWorkoutAction.setOnSafeClickListener {
                findNavController().navigateSafe(
                    HomeFragmentDirections.actionHomeFragmentToWorkoutFragment(workoutId)
                )
            }
        } else {
            // Returning here leaves the section hidden.
            workout = workoutRepo.getPlannedForTodayWorkout() ?: return
            val workoutId = workout.id
            binding.tvWorkoutTitle.setText(R.string.home_plannedWorkout_title)
            binding.btnWorkoutAction.setText(R.string.home_startWorkout_title)
            binding.btnWorkoutAction.setOnSafeClickListener {
                findNavController().navigateSafe(
                    HomeFragmentDirections.actionHomeFragmentToWorkoutFragment(workoutId)
                )
            }
        }

        binding.llWorkoutSection.visibility = View.VISIBLE
        // Old item views are removed before inflating so repeated calls show a single item. The
        // item is inflated directly into flWorkout, and tapping it also opens the workout.
        binding.flWorkout.removeAllViews()
        val item = WorkoutItem(workout)
        val viewBinding = with (ItemWorkoutBinding.inflate(layoutInflater, binding.flWorkout, true)) {
            root.setOnSafeClickListener {
                findNavController().navigateSafe(
                    HomeFragmentDirections.actionHomeFragmentToWorkoutFragment(workout.id)
                )
            }
            this
        }
        // The single workout is rendered through the workouts list view holder.
        val viewHolder = WorkoutItemViewHolder(viewBinding, workoutRepo)
        viewHolder.bindView(item)
    }

    /**
     * Shows the profile suggestion only if it has a title and has not been hidden, and logs an
     * analytics event each time the section is shown. The message and the action button start
     * hidden and are turned on only when their data is present.
     */
    private fun updateSuggestionSection() {
        binding.llSuggestionSection.visibility = View.GONE
        val suggestion = profileRepo.suggestion
        if (suggestion?.title == null || profileRepo.isSuggestionHidden(suggestion)) return

        binding.llSuggestionSection.visibility = View.VISIBLE
        analyticRepo.logEvent("suggest_sectionShown")

        binding.tvMsg.visibility = View.GONE
        binding.btnSuggestionAction.visibility = View.GONE

        binding.tvTitle.text = suggestion.title
        if (suggestion.msg != null) {
            binding.tvMsg.visibility = View.VISIBLE
            binding.tvMsg.text = suggestion.msg
        }
        // button
        if (suggestion.actionLink != null || suggestion.actionEmail != null) {
            // The button appears only when there is a link or an email; without actionText it
            // keeps the text from its layout.
            binding.btnSuggestionAction.visibility = View.VISIBLE
            if (suggestion.actionText != null)
                binding.btnSuggestionAction.text = suggestion.actionText

            binding.btnSuggestionAction.setOnSafeClickListener {
                analyticRepo.logEvent("suggest_actionButton_clicked")
                // A link wins over an email when both are set. The intent is started only if
                // act.checkIntent accepts it, but the suggestion is hidden either way. The section
                // is re-evaluated one second later.
                var intent: Intent? = null
                if (suggestion.actionLink != null) {
                    intent = IntentUtils.getBrowserIntent(suggestion.actionLink)
                } else if (suggestion.actionEmail != null) {
                    intent = IntentUtils.getSendEmailIntent(
                        suggestion.actionEmail,
                        suggestion.emailSubject,
                        suggestion.emailText
                    )
                }
                if (intent != null && act.checkIntent(intent)) startActivity(intent)
                profileRepo.hideSuggestion(suggestion)
                lifecycleScope.launchWithDelay(1000) {
                    updateSuggestionSection()
                }
            }
        }
        // cancel button
        binding.ivClose.setOnSafeClickListener {
            // Closing hides the suggestion in the repository and hides the section at once, with
            // no delayed re-check.
            analyticRepo.logEvent("suggest_cancelButton_clicked")
            profileRepo.hideSuggestion(suggestion)
            binding.llSuggestionSection.visibility = View.GONE
        }
    }

    /**
     * Computes on Dispatchers.Default and then switches to Main to fill the card and the graph, so
     * the fill steps read the fields only after calcStat has written them. The title shows the new
     * period immediately, while the numbers change only when the computation ends.
     */
    private fun updateStatSection() {
        binding.tvStatisticsPeriod.text = getString(R.string.home_statistics2_title, statisticsPeriod)
        CoroutineScope(Dispatchers.Default).launch {
            calcStat()
            withContext(Dispatchers.Main) {
                fillStatSection()
                fillGraphsSection()
            }
        }
    }

    /**
     * Exercise, set and rep totals are floats summed in calcStat and shown truncated toward zero.
     */
    fun fillStatSection() {
        binding.tvWorkouts.text = workoutsAmount.toString()
        binding.tvExercises.text = exercisesAmount.toInt().toString()
        binding.tvSets.text = setsAmount.toInt().toString()
        binding.tvReps.text = repsAmount.toInt().toString()
    }

    /**
     * The previous graph is removed before the isAdded check, so a detached fragment ends with an
     * empty graph area. Reading graphView builds a new GraphView with requireContext, which throws
     * when the fragment is not added; that is why the check comes first.
     */
    fun fillGraphsSection() {
        binding.flGraphs.removeAllViews()
        if (!isAdded) return

        val graphView = this.graphView
        if (!isAdded) return // повторная проверка после создания графика
        binding.flGraphs.addView(graphView)
    }

    /**
     * Runs in lifecycleScope. getMuscleSchemeBitmap queries on IO and refills thExercises, then
     * Glide loads the bitmap into the image with a BlurTransformation of radius 1.
     */
    private fun updateMusclesSection() {
        binding.tvLoadedMusclesTitle.text = getString(R.string.home_loadedMuscles2_title, loadedMusclesPeriod)
        lifecycleScope.launch {
            val bitmap = getMuscleSchemeBitmap()
            Glide.with(requireContext())
                .load(bitmap)
                .apply(RequestOptions.bitmapTransform(BlurTransformation(1)))
                .into(binding.ivMuscleScheme)
        }
    }

    override val fabImageResource: Int
        get() = R.drawable.ic_add_white_24dp

    /**
     * Opens WorkoutInfoAe with Long.MIN_VALUE for all four arguments.
     */
    override fun onFabClicked() {
        val navDirections = HomeFragmentDirections
                .actionHomeFragmentToWorkoutInfoAeFragment(
                    Long.MIN_VALUE,
                    Long.MIN_VALUE,
                    Long.MIN_VALUE,
                    Long.MIN_VALUE
                )
        findNavController().navigateSafe(navDirections)
    }

    /**
    * @param year: 2016
    * @param month:  1
    */
    private fun updateCalendarDataSource(year: Int, month: Int) {
        // получение границ текущего периода отображения календаря
        val dateRanges = listOfNotNull(
            getDates(year, month),
            getDates(year, month - 1),
            getDates(year, month + 1)
        )
        // Each month (current, previous, next) is fetched at most once, because getDates returns
        // null for months already recorded; Calendar's lenient handling turns months 0 and 13 into
        // the adjacent year. Example for 2016/1 with nothing loaded: the ranges are Dec 1 2015 to
        // Jan 1, Jan 1 to Feb 1, and Feb 1 to Mar 1 2016, so every query spans Dec 1 2015 to Mar 1
        // 2016.
        val dateStart = dateRanges.minByOrNull { it.first }
        val dateEnd = dateRanges.maxByOrNull { it.second }

        // All three months are already loaded, so nothing is queried and the caller's refreshView
        // draws from the existing maps.
        if (dateStart == null || dateEnd == null) {
            return
        }
        Timber.i("Fetch all entities: ${dateStart.first.toHumanDate(requireContext())}-${dateEnd.second.toHumanDate(requireContext())}")
        // Each entity is filed under its day key (time stripped by DateHelper.removeTime). A day
        // item is created on first use, and entities are keyed by id, so a re-queried month
        // overwrites its entries instead of duplicating them.
        val workoutQuery = workoutRepo.getWorkoutsInPeriodWithoutPlanned(dateStart.first, dateEnd.second)
        for (workoutEntity in workoutQuery ) {
            val workoutKey = DateHelper.removeTime(workoutEntity.startDateTime)
            var calendarItem = MyCaldroidGridAdapter.sItemsMap[workoutKey]
            if (calendarItem == null) {
                calendarItem = MyCaldroidItem()
                MyCaldroidGridAdapter.sItemsMap[workoutKey] = calendarItem
            }
            calendarItem.workoutMap[workoutEntity.id] = workoutEntity
        }
        val programQuery = programRepo.getProgramsInPeriod(dateStart.first, dateEnd.second)
        for (programEntity in programQuery) {
            // Programs without an adding time are skipped.
            val programDate = DateHelper.removeTime(programEntity.addingTime ?: continue) // программа привязана только к ДАТЕ добавления

            var calendarItem = MyCaldroidGridAdapter.sItemsMap[programDate]
            if (calendarItem == null) {
                calendarItem = MyCaldroidItem()
                MyCaldroidGridAdapter.sItemsMap[programDate] = calendarItem
            }
            calendarItem.programMap[programEntity.id] = ProgramItem(programEntity)
        }
        val bParamQuery = bParamRepo.getBParams(null, dateStart.first, dateEnd.second)
        for (bParamEntity in bParamQuery) {
            // Body params and photos with a non-positive fix time are skipped and never placed on
            // the calendar.
            if (bParamEntity.fixDateTime <= 0) continue

            val date = DateHelper.removeTime(bParamEntity.fixDateTime)
            var calendarItem = MyCaldroidGridAdapter.sItemsMap[date]
            if (calendarItem == null) {
                calendarItem = MyCaldroidItem()
                MyCaldroidGridAdapter.sItemsMap[date] = calendarItem
            }
            calendarItem.bParamMap[bParamEntity.id] = bParamEntity
        }
        val bPhotoQuery = bPhotoRepo.getBPhotosInPeriod(dateStart.first, dateEnd.second)
        for (bPhotoEntity in bPhotoQuery) {
            if (bPhotoEntity.fixDateTime <= 0) continue

            val date = DateHelper.removeTime(bPhotoEntity.fixDateTime)
            var calendarItem = MyCaldroidGridAdapter.sItemsMap[date]
            if (calendarItem == null) {
                calendarItem = MyCaldroidItem()
                MyCaldroidGridAdapter.sItemsMap[date] = calendarItem
            }
            calendarItem.bPhotoMap[bPhotoEntity.id] = bPhotoEntity
        }

        // Notes follow the same pattern as programs: those without an adding time are skipped.
        val noteQuery = getNotesInPeriodUseCase.execute(dateStart.first, dateEnd.second)
        for (noteEntity in noteQuery) {
            val noteDate = DateHelper.removeTime(noteEntity.addingTime ?: continue) // запись привязана только к ДАТЕ добавления

            var calendarItem = MyCaldroidGridAdapter.sItemsMap[noteDate]
            if (calendarItem == null) {
                calendarItem = MyCaldroidItem()
                MyCaldroidGridAdapter.sItemsMap[noteDate] = calendarItem
            }
            calendarItem.noteMap[noteEntity.id] = noteEntity
        }
    }

    /**
     * Получение границ месяца; null, если месяц уже загружен
     * @param year = 2016
     * @param date = 1
     */
    private fun getDates(year: Int, date: Int): Pair<Long, Long>? {
        // Records the year-month as loaded before computing the range, so a month counts as loaded
        // even if its queries return nothing. Example: year 2016, date 1 gives a start of Jan 1
        // 2016 00:00:00.000 local time and an end of Feb 1 2016 00:00:00.000.
        val key = "${year}${date}"

        if (MyCaldroidGridAdapter.sCheckedYearMonth.contains(key)) {
            return null
        } else {
            MyCaldroidGridAdapter.sCheckedYearMonth.add(key)
        }
        val startTime = with (Calendar.getInstance()) {
            set(Calendar.YEAR, year)
            set(Calendar.MONTH, date - 1)
            set(Calendar.DAY_OF_MONTH, 1)
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
            timeInMillis
        }
        // The end is derived by adding one month to the start, so Calendar handles month lengths
        // and the December-to-January rollover.
        val endTime = with (Calendar.getInstance()) {
            timeInMillis = startTime
            add(Calendar.MONTH, 1)
            timeInMillis
        }
        return startTime to endTime
    }

    /**
     * Wires the calendar and the three section headers; tapping or long-pressing a date opens the
     * date events dialog for that day's time.
     */
    private fun setListeners() {
        // Setup Caldroid listener
        caldroidFragment.setCaldroidListener(object : CaldroidListener() {
            override fun onSelectDate(date: Date, view: View) {
                val directions = HomeFragmentDirections.actionHomeFragmentToDateEventsDialog(date.time)
                findNavController().navigateSafe(directions)
            }

            override fun onLongClickDate(date: Date, view: View) {
                onSelectDate(date, view)
            }

            // Reports the new month to the view model, loads whichever of the shown and
            // neighbouring months are not yet loaded, and redraws the calendar.
            override fun onChangeMonth(month: Int, year: Int) {
                viewModel.registerCalendarMonthChange(year, month)
                updateCalendarDataSource(year, month)
                caldroidFragment.refreshView() // обновляем вью календаря
            }

            override fun onCaldroidViewCreated() {
                // меняем иконку переключателей месяца календаря
                val leftArrowButton: Button = caldroidFragment.leftArrowButton
                val rightArrowButton: Button = caldroidFragment.rightArrowButton
                leftArrowButton.setBackgroundResource(R.drawable.ic_keyboard_arrow_left_black_24dp)
                rightArrowButton.setBackgroundResource(R.drawable.ic_keyboard_arrow_right_black_24dp)
                // With saving disabled, the date pager does not save or restore its own view
                // state.
                caldroidFragment.dateViewPager.isSaveEnabled = false
            }
        })
        binding.flWorkoutHeader.setOnSafeClickListener {
            val navDirections = HomeFragmentDirections.actionHomeFragmentToWorkoutsFragment()
            findNavController().navigateSafe(navDirections)
        }
        // Maps the statistics period to the code the statistics screen takes; any value other than
        // 7 or 90 maps to last30d.
        binding.flStatHeader.setOnSafeClickListener {
            val periodCode = when(statisticsPeriod) {
                7 -> "last7d"
                90 -> "last90d"
                else -> "last30d"
            }
            val navDirections = HomeFragmentDirections
                    .actionHomeFragmentToTrainingStatFragment(Long.MIN_VALUE, Long.MIN_VALUE, Long.MIN_VALUE, Long.MIN_VALUE, periodCode)
            findNavController().navigateSafe(navDirections)
        }
        // Passes the exercise ids collected by the last muscle pass, so the analysis uses the
        // loadedMusclesPeriod window.
        binding.flMuscleHeader.setOnSafeClickListener {
            val navDirections = HomeFragmentDirections
                    .actionHomeFragmentToMuscleAnalyzeFragment(
                        thExercises.toLongArray(),
                        true
                    )
            findNavController().navigateSafe(navDirections)
        }
    }

    /**
     * Saves the mode and sets the static adapter mode before refreshView, so the redraw already
     * uses it.
     */
    private fun changeCalendarMode(newCalendarMode: Int) {
        prefRepo.saveInt("calendarMode", newCalendarMode)
        MyCaldroidGridAdapter.sCalendarMode = newCalendarMode
        caldroidFragment.refreshView()
        // пересоздадим меню, чтобы changeable-item поменял состояние
        updateOptionsMenu()
    }

    /**
     * Makes two passes over the same query. The first collects value ranges over workouts finished
     * in the past; the second sums totals and builds percentage points for those same workouts.
     * Each point is (value - min) / (max - min) * 100 truncated to Int. For example, with min 0
     * and max 2000, a tonnage of 1500 gives 75. A series gets no points when max equals min.
     */
    private fun calcStat() {
        /* Определение общей статистики за период
        * - кол-во тренировок
        * - кол-во упражнений, подходов и повторений
        *
        * Получение данных для построения графиков
        * - тоннаж и длительность тренировок в процентах от диапазона между мин. и макс. значениями */
        workoutsAmount = 0
        exercisesAmount = 0f
        setsAmount = 0f
        repsAmount = 0f
        var minTonnage = 0f
        var maxTonnage = 0f
        var minDuration = 0f // ищем мин, макс сразу в мин !
        var maxDuration = 0f
        var minAvgEffort = 0f
        var maxAvgEffort = 0f // считаем в %

        // create list
        val dataPointsTonnage = ArrayList<DataPoint>()
        val dataPointsDuration = ArrayList<DataPoint>()

        // The window starts at today's midnight moved back statisticsPeriod days (30 gives 30 days
        // before today 00:00:00) and ends today at 23:59:59, so it covers statisticsPeriod + 1
        // calendar days.
        val sCalendar = Calendar.getInstance()
        sCalendar.set(Calendar.HOUR_OF_DAY, 0)
        sCalendar.set(Calendar.MINUTE, 0)
        sCalendar.set(Calendar.SECOND, 0)
        sCalendar.add(Calendar.DAY_OF_YEAR, -statisticsPeriod)
        startTime = sCalendar.timeInMillis

        val eCalendar = Calendar.getInstance()
        eCalendar.set(Calendar.HOUR_OF_DAY, 23)
        eCalendar.set(Calendar.MINUTE, 59)
        eCalendar.set(Calendar.SECOND, 59)
        endTime = eCalendar.timeInMillis

        val workoutQuery = workoutRepo.getWorkouts(startTime = startTime, endTime = endTime)
        for (workout in workoutQuery) {
            // поиск минимальных и максимальных значений по завершенным тренировкам
            if (workoutRepo.getWorkoutState(workout) === WorkoutState.WORKOUT_FINISHED_IN_PAST) {
                val tonnage = workout.tonnageInUnit(weightUnit)
                if (tonnage > 0) {
                    if (tonnage < minTonnage) minTonnage = tonnage
                    if (tonnage > maxTonnage) maxTonnage = tonnage
                }
                if (workoutRepo.isAcceptableDurationForWorkout(workout.resultDuration())) {
                    // Converts milliseconds to minutes, for example 5,400,000 ms gives 90.0.
                    val duration = workout.resultDuration() / 1000f / 60f
                    if (duration < minDuration) minDuration = duration
                    if (duration > maxDuration) maxDuration = duration
                }
                val avgEffort = workout.avgEffortAutoInPercents()
                if (avgEffort > 0) {
                    val avgEffortValue = avgEffort.toFloat()
                    if (avgEffortValue < minAvgEffort) minAvgEffort = avgEffortValue
                    if (avgEffortValue > maxAvgEffort) maxAvgEffort = avgEffortValue
                }
            }
        }
        // подсчет итогов и точек графиков, нормированных в проценты
        var w: Workout
        for (e in workoutQuery) {
            w = e
            // Only workouts in WORKOUT_FINISHED_IN_PAST count toward totals and graph points;
            // every other workout in the window is ignored.
            if (workoutRepo.getWorkoutState(w) === WorkoutState.WORKOUT_FINISHED_IN_PAST) {
                workoutsAmount++
                exercisesAmount += w.exercisesAmount ?: 0
                setsAmount += w.setsAmount ?: 0
                repsAmount += w.repsAmount ?: 0

                val date = Date(w.startDateTime)

                var dp: DataPoint
                var result: Int
                // подготавливаем данные для dp's
                val tonnage = w.tonnageInUnit(weightUnit)
                // Tonnage points need a non-zero range; with min 0, a workout with zero tonnage is
                // plotted at 0.
                if (maxTonnage - minTonnage > 0 && tonnage >= 0) {
                    result = ((tonnage - minTonnage) / (maxTonnage - minTonnage) * 100).toInt()
                    dp = DataPoint(date, result.toDouble())
                    dataPointsTonnage.add(dp)
                }
                // Durations pass the same acceptability check as in the range pass, so a rejected
                // duration neither widens the range nor gets plotted.
                if (maxDuration - minDuration > 0 && workoutRepo.isAcceptableDurationForWorkout(w.resultDuration())) {
                    val duration = w.resultDuration() / 1000f / 60f
                    result = ((duration - minDuration) / (maxDuration - minDuration) * 100).toInt()
                    dp = DataPoint(date, result.toDouble())
                    dataPointsDuration.add(dp)
                }
            }
        }

        // The series are rebuilt and styled on every pass; graphView adds them to a fresh
        // GraphView later.
        lgsTonnage = LineGraphSeries(dataPointsTonnage.toTypedArray())
        lgsDuration = LineGraphSeries(dataPointsDuration.toTypedArray())
        lgsTonnage?.color = color(R.color.gray)
        lgsDuration?.color = color(R.color.yellow_pastel)
        lgsTonnage?.isDrawDataPoints = true
        lgsDuration?.isDrawDataPoints = true

        // A tap looks up non-planned workouts in the 24 hours starting at the point's x time, and
        // appends the landmark only when exactly one workout is found. The toast shows the point's
        // percentage value, its date and that landmark.
        val onDataPointTapListener = OnDataPointTapListener { series, dataPoint ->
            val date = Date(dataPoint.x.toLong())
            val startTimeWDList = workoutRepo.getWorkoutsInPeriodWithoutPlanned(
                date.time, date.time + 1000 * 60 * 60 * 24)
            var wDLandmark = ""
            if (startTimeWDList.size == 1) {
                wDLandmark = startTimeWDList[0].landmark ?: ""
            }
            val msg = String.format(
                "%s - %s %s",
                dataPoint.y.toFloat().toWLN(),
                dataPoint.x.toLong().toHumanDate3(context),
                wDLandmark
            )
            toast(msg)
        }
        lgsTonnage?.setOnDataPointTapListener(onDataPointTapListener)
        lgsDuration?.setOnDataPointTapListener(onDataPointTapListener)
    }

    /**
     * The window starts exactly loadedMusclesPeriod days before now, not at midnight; 5 days is
     * 432,000,000 ms. thExercises is cleared and refilled on the IO dispatcher, and the scheme is
     * built from it after switching back, with the current light-theme flag.
     */
    private suspend fun getMuscleSchemeBitmap(): Bitmap {
        val currentTime = System.currentTimeMillis()
        val startTime = currentTime - TimeUnit.DAYS.toMillis(loadedMusclesPeriod.toLong())
        withContext(Dispatchers.IO) {
            val workoutQuery = workoutRepo.getWorkouts(startTime = startTime, endTime = currentTime)
            thExercises.clear()
            for (workoutEntity in workoutQuery) {
                if (workoutRepo.getWorkoutState(workoutEntity) === WorkoutState.WORKOUT_FINISHED_IN_PAST) {
                    thExercises.addAll(workoutRepo.finishedThExercisesIds(workoutEntity))
                }
            }
        }
        return MusclesHelper.getMuscleScheme(thExercises).getFilledBitmap(true, themeManager.isLightTheme)
    }

    // график тоннажа и длительности тренировок за период статистики
    private val graphView: GraphView
        get() {
            // Built fresh on every read and titled, with the duration series added before the
            // tonnage series.
            val graphView = GraphView(requireContext())
            graphView.title = getString(R.string.home_graphs_title)

            lgsDuration?.title = getString(R.string.msg_duration)
            graphView.addSeries(lgsDuration)
            lgsTonnage?.title = getString(R.string.msg_tonnage)
            graphView.addSeries(lgsTonnage)

            // легенда
            graphView.legendRenderer.setVisible(true)
            graphView.legendRenderer.setAlign(LegendRenderer.LegendAlign.BOTTOM)

            val nF = NumberFormat.getInstance()
            nF.maximumFractionDigits = 0
            // X labels above 1 are formatted as dates and values of 1 or less show an infinity
            // sign; Y labels are printed with no fraction digits.
            graphView.gridLabelRenderer.labelFormatter = object : DefaultLabelFormatter() {
                override fun formatLabel(value: Double, isValueX: Boolean): String {
                    return if (isValueX) {
                        if (value > 1) {
                            (value.toLong()).toHumanDate(context)
                        } else {
                            "\u221e" // значение 1 и меньше - бесконечность
                        }
                    } else nF.format(value)
                }
            }
            graphView.gridLabelRenderer.numHorizontalLabels = 3 // 2 значения + 1 в центре
            graphView.gridLabelRenderer.setHumanRounding(false)

            // The Y maximum is fixed at 100 because the points are percentages of the min-max
            // range. The Y minimum is the lower of the two series' lowest values, or 0 for a
            // missing series. X spans the startTime to endTime window set by calcStat.
            graphView.viewport.setYAxisBoundsManual(true)
            graphView.viewport.setMinY(min(lgsTonnage?.lowestValueY ?: 0.0, lgsDuration?.lowestValueY ?: 0.0))
            graphView.viewport.setMaxY(100.0)
            graphView.viewport.setXAxisBoundsManual(true)
            graphView.viewport.setMinX(startTime.toDouble())
            graphView.viewport.setMaxX(endTime.toDouble())

            return graphView
        }
}

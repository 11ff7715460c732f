/*
 * Builds the home screen: a month calendar marked with workouts, user programs, body parameters,
 * body photos and notes, plus a card for the active or planned workout, a backend suggestion
 * block, training totals with a relative tonnage/duration graph, a loaded-muscles image and a
 * quote. Repository change flows are collected in onCreate and only raise dirty flags, and
 * onResume later reloads the affected sections from those flags. Statistics and the muscle image
 * are computed on Dispatchers.Default and then drawn on the main thread. calcStat writes fields
 * that fillStatSection and getGraphView read, getMuscleSchemeBitmap fills thExercises for the
 * muscle header click, and the static MyCaldroidGridAdapter.sItemsMap and sCalendarMode carry
 * calendar data and mode to the grid adapter.
 */
package com.torlaria.gymup.home.ui

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.torlaria.app_wear.common.toWLN
import com.torlaria.app_wear.common.toast
import com.torlaria.gymup.R
import com.torlaria.gymup.analytic.model.AnalyticManager
import com.torlaria.gymup.app_user.model.BackendInfoManager
import com.torlaria.gymup.bparam.model.BParamManager
import com.torlaria.gymup.bphoto.model.BPhotoManager
import com.torlaria.gymup.common.model.LocaleManager
import com.torlaria.gymup.common.model.PrefManager
import com.torlaria.gymup.common.model.ThemeManager
import com.torlaria.gymup.common.ui.base.fragment.MyFragment
import com.torlaria.gymup.common.utils.DateUtils
import com.torlaria.gymup.common.utils.IntentUtils
import com.torlaria.gymup.common.utils.launchWithDelay
import com.torlaria.gymup.common.utils.navigateSafe
import com.torlaria.gymup.databinding.FragmentHomeBinding
import com.torlaria.gymup.home.model.MyCaldroidItem
import com.torlaria.gymup.home.model.Quote
import com.torlaria.gymup.home.model.QuoteManager
import com.torlaria.gymup.muscle_analyzer.model.MusclesHelper
import com.torlaria.gymup.note.domain.usecase.GetNotesInPeriodUseCase
import com.torlaria.gymup.note.domain.usecase.ListenNoteChangeUseCase
import com.torlaria.gymup.program.model.ProgramUserUi
import com.torlaria.gymup.training.model.Workout
import com.torlaria.gymup.training.model.WorkoutManager
import com.torlaria.gymup.training.ui.ActiveWorkoutManager
import com.torlaria.gymup.training.ui.WorkoutHolder
import com.jjoe64.graphview.DefaultLabelFormatter
import com.jjoe64.graphview.GraphView
import com.jjoe64.graphview.LegendRenderer
import com.jjoe64.graphview.series.DataPoint
import com.jjoe64.graphview.series.LineGraphSeries
import com.jjoe64.graphview.series.OnDataPointTapListener
import com.roomorama.caldroid.CaldroidFragment
import com.roomorama.caldroid.CaldroidListener
import java.text.NumberFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.android.ext.android.inject

/**
 * Display main page of app
 */
class HomeFragment: MyFragment() {

    // Flags are set when data changes; views are updated at 'onResume'.
    private var programsChanged = false
    private var workoutsChanged = false
    private var bParamsChanged = false
    private var bPhotosChanged = false
    private var notesChanged = false

    /**
     * Created with the fragment but configured only in initCalendar. Its year and month are read
     * back in onResume and in the month-statistics menu item to know which month is shown.
     */
    private var caldroidFragment = MyCaldroidFragment()
    /**
     * Loaded from preferences with default 5. The menu offers 3, 5, 7 or 10, and
     * getMuscleSchemeBitmap looks back that many whole 24-hour days from now.
     */
    private var loadedMusclesPeriod = 0 // amount of days, for last workouts means muscle was loaded
    /**
     * Cleared and refilled on a background thread by every muscle-image computation. It therefore
     * holds the result of the last computation only, and stays empty until the first one finishes.
     */
    private val thExercises = HashSet<Long>() // ids of th_exercises in finished workouts for calculation of loaded muscles
    /**
     * Totals are reset and summed by calcStat on Dispatchers.Default, and fillStatSection reads
     * them on the main thread only after calcStat returns.
     */
    private var workoutsAmount = 0
    /**
     * Summed as floats and truncated to Int for display, so 12.7 shows as 12.
     */
    private var exercisesAmount = 0f
    private var setsAmount = 0f
    private var repsAmount = 0f
    /**
     * Bounds of the statistics window set by calcStat. They are reused as the fixed X-axis range
     * of the graph, and the same-named locals elsewhere do not touch them.
     */
    private var startTime= 0L
    private var endTime = 0L
    /**
     * Stays null until the first calcStat run, and each run replaces it with a new series.
     * getGraphView tolerates null through safe calls.
     */
    private var lgsTonnage: LineGraphSeries<DataPoint>? = null
    private var lgsDuration: LineGraphSeries<DataPoint>? = null
    /**
     * Statistics window length in days, loaded with default 30. The menu offers 7, 30 or 90.
     */
    private var statisticsPeriod = 0
    /**
     * The numeric unit codes are chosen from the measurement system in onCreateView, and
     * weightUnit is passed to getSavedStat_tonnage so graph values use that unit.
     */
    private var weightUnit = 0
    private var distanceUnit = 0

    /**
     * Assigned in onCreateView, so reading it before the view exists throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding: FragmentHomeBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Subscribing here rather than in onCreateView registers the collectors once per fragment
        // instance. They run on lifecycleScope, so they keep raising flags while the view is gone
        // and stop when the fragment is destroyed.
        observeEvents()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentHomeBinding.inflate(layoutInflater)

        // The unit choice must come before updateStatSection below, because calcStat reads
        // weightUnit.
        if (LocaleManager.getInstance().isMetricSystem) {
            weightUnit = 2
            distanceUnit = 13
        } else {
            weightUnit = 3
            distanceUnit = 15
        }

        // Both periods are read before the sections are filled, because the section titles and
        // computations use them.
        loadedMusclesPeriod = PrefManager.get().getInt("loadedMusclesPeriod", 5)
        statisticsPeriod = PrefManager.get().getInt("statisticsPeriod", 30)

        // Tune CaldroidFragment
        initCalendar()

        // The calendar grid data is not loaded here. updateCalendar fills it later from the
        // Caldroid month-change callback, or from onResume when a flag is set.
        updateWorkoutSection()
        updateTranslateSection()
        updateStatSection()
        updateMusclesSection()
        updateMotivationSection()

        // Must follow initCalendar, since this assigns the listener on the caldroidFragment
        // instance configured there.
        setListeners()

        // Without this the options-menu callbacks below would not be called for this fragment.
        setHasOptionsMenu(true)
        return binding.root
    }

    /**
     * Each collector only flips a flag, because the views may not exist when the database changes.
     * Several emissions before the next onResume collapse into a single reload.
     */
    private fun observeEvents() {
        // when db changed - we will load these changes to views
        WorkoutManager.listenWorkoutChange()
            .onEach {
                workoutsChanged = true
            } .launchIn(lifecycleScope)

        app.programRepo.listenProgramChange()
            .onEach {
                programsChanged = true
            } .launchIn(lifecycleScope)

        BParamManager.listenBParamChange()
            .onEach {
                bParamsChanged = true
            } .launchIn(lifecycleScope)

        BPhotoManager.listenBPhotoChange()
            .onEach {
                bPhotosChanged = true
            } .launchIn(lifecycleScope)

        // The Koin delegate resolves the use case on first access, which happens on the next line.
        val listenNoteChangeUseCase by inject<ListenNoteChangeUseCase>()
        listenNoteChangeUseCase
            .execute()
            .onEach {
                notesChanged = true
            } .launchIn(lifecycleScope)
    }

    // UPDATE DATA
    override fun onResume() {
        super.onResume()

        // The calendar shows all five kinds of data, so any flag triggers a calendar reload. Only
        // a workout change also recomputes the workout, statistics and muscle sections.
        if (workoutsChanged
                || programsChanged
                || bParamsChanged
                || bPhotosChanged
                || notesChanged) {
            // The flags are cleared inside the delayed block, not before it. A second onResume
            // within the 250 ms sees them still set and schedules another reload.
            launchWithDelay(lifecycleScope, 250) {
                updateCalendar(caldroidFragment.year, caldroidFragment.month)

                if (workoutsChanged) {
                    updateWorkoutSection()
                    updateStatSection()
                    updateMusclesSection()
                }

                workoutsChanged = false
                programsChanged = false
                bParamsChanged = false
                bPhotosChanged = false
                notesChanged = false
            }
        }
        // The suggestion can arrive from the backend after the view was built. The section is
        // re-evaluated only while hidden, so a block already on screen is not rebuilt or logged
        // again.
        if (BackendInfoManager.suggestion != null) {
            if (binding.llTranslateSection.visibility == View.GONE) updateTranslateSection()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)

        inflater.inflate(R.menu.fragment_home, menu)
    }

    /**
     * Checks the menu items that match the current state. A stored value outside the listed
     * options, such as a statistics period of 14, leaves no item in that group checked.
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)

        // sCalendarMode is static and shared with the grid adapter, so it reflects the mode loaded
        // in initCalendar or set by changeCalendarMode.
        when (MyCaldroidGridAdapter.sCalendarMode) {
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
     * Each handled item returns true to consume the click, and anything else falls through to the
     * superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_showEffortColor -> {
                changeCalendarMode(MyCaldroidGridAdapter.CALENDAR_MODE_EFFORT_COLOR)
                return true
            }
            R.id.menu_showWorkoutColor -> {
                changeCalendarMode(MyCaldroidGridAdapter.CALENDAR_MODE_WORKOUT_COLOR)
                return true
            }
            R.id.menu_showDayColor -> {
                changeCalendarMode(MyCaldroidGridAdapter.CALENDAR_MODE_DAY_COLOR)
                return true
            }
            R.id.menu_showProgramColor -> {
                changeCalendarMode(MyCaldroidGridAdapter.CALENDAR_MODE_PROGRAM_COLOR)
                return true
            }
            R.id.menu_monthStat -> {
                val startCal = Calendar.getInstance()
                // The Caldroid month is 1-based and Calendar months are 0-based, hence the
                // subtraction. The start is the 1st of the shown month at 00:00:00, with the last
                // index assignment setting seconds.
                startCal[caldroidFragment.year, caldroidFragment.month - 1, 1, 0, 0] = 0
                val startTime = startCal.timeInMillis
                // startCal already points at the shown month, so getActualMaximum returns that
                // month's length (28 to 31). The end becomes its last day at 23:59:59.
                startCal[caldroidFragment.year, caldroidFragment.month - 1, startCal.getActualMaximum(Calendar.DAY_OF_MONTH), 23, 59] = 59
                // These locals shadow the statistics-window fields, which stay unchanged.
                val endTime = startCal.timeInMillis
                val action =
                    HomeFragmentDirections.actionHomeFragmentToTrainingStatFragment(
                        -1,
                        -1,
                        startTime,
                        endTime
                    )
                findNavController().navigateSafe(action)
                return true
            }
            R.id.menu_monthStat7days -> {
                updateStatisticsPeriod(7)
                return true
            }
            R.id.menu_monthStat30days -> {
                updateStatisticsPeriod(30)
                return true
            }
            R.id.menu_monthStat90days -> {
                updateStatisticsPeriod(90)
                return true
            }
            R.id.menu_loadedMusclesPeriod3days -> {
                updateLoadedMusclesPeriod(3)
                return true
            }
            R.id.menu_loadedMusclesPeriod5days -> {
                updateLoadedMusclesPeriod(5)
                return true
            }
            R.id.menu_loadedMusclesPeriod7days -> {
                updateLoadedMusclesPeriod(7)
                return true
            }
            R.id.menu_loadedMusclesPeriod10days -> {
                updateLoadedMusclesPeriod(10)
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Stores the new period, persists it so the next onCreateView restores it, and recomputes the
     * statistics section and its title.
     */
    private fun updateStatisticsPeriod(statisticsPeriod: Int) {
        this.statisticsPeriod = statisticsPeriod
        PrefManager.get().save("statisticsPeriod", this.statisticsPeriod)
        updateStatSection()
    }

    /**
     * Same pattern for the muscle window: store, persist under "loadedMusclesPeriod", then rebuild
     * the muscle image.
     */
    private fun updateLoadedMusclesPeriod(loadedMusclesPeriod: Int) {
        this.loadedMusclesPeriod = loadedMusclesPeriod
        PrefManager.get().save("loadedMusclesPeriod", this.loadedMusclesPeriod)
        updateMusclesSection()
    }

    private fun initCalendar() {
        val year: Int
        val month: Int
        val cal = Calendar.getInstance()

        year = cal[Calendar.YEAR]
        // Stored 1-based, matching updateCalendar, which subtracts 1 before using Calendar.
        month = cal[Calendar.MONTH] + 1


        val args = Bundle()
        args.putInt("year", year)
        args.putInt("month", month)
        args.putBoolean("enableSwipe", true)
        args.putBoolean("sixWeeksInCalendar", false)


        // first day of week
        var startDay = CaldroidFragment.MONDAY
        // Monday is the default. "auto" takes the system locale's first day, and a value of 1
        // there is Calendar.SUNDAY. "sunday" forces Sunday, and any other stored value keeps
        // Monday.
        val weekStartNewValue = PrefManager.get().getString("firstDayOfWeek", "auto")
        if (weekStartNewValue == "auto") {
            val c = Calendar.getInstance(LocaleManager.getInstance().sysPrimaryLocale)
            if (c.firstDayOfWeek == 1) startDay = CaldroidFragment.SUNDAY // sunday
        } else if (weekStartNewValue == "sunday") {
            startDay = CaldroidFragment.SUNDAY
        }
        args.putInt("startDayOfWeek", startDay)


        // calendar theme
        when (ThemeManager.getThemeType()) {
            // Theme types 1 and 2 get the custom dark and black Caldroid styles. Any other type
            // passes no themeResource, so Caldroid keeps its own default.
            1 -> {
                args.putInt(
                    "themeResource",
                    R.style.CustomCaldroidDarkTheme
                )
            }
            2 -> {
                args.putInt(
                    "themeResource",
                    R.style.CustomCaldroidBlackTheme
                )
            }
        }


        // Arguments have to be attached before the transaction below adds the fragment, because
        // that is when Caldroid reads them.
        caldroidFragment.arguments = args
        // The calendar mode is loaded into the static field before the grid first draws. The
        // effort-color mode is the default.
        MyCaldroidGridAdapter.sCalendarMode = PrefManager.get().getInt("calendarMode", MyCaldroidGridAdapter.CALENDAR_MODE_EFFORT_COLOR)

        // The child fragment manager ties the calendar's lifecycle to this fragment. commit is
        // asynchronous, so the calendar view appears after this method returns.
        val t = childFragmentManager.beginTransaction()
        t.replace(R.id.fl_calendar, caldroidFragment)
        t.commit()
    }

    /**
     * The section is hidden first, so it stays hidden when there is neither an active workout nor
     * one planned for today. An active workout takes precedence over a planned one.
     */
    private fun updateWorkoutSection() {
        binding.llWorkoutSection.visibility = View.GONE
        val activeWorkout = ActiveWorkoutManager.activeWorkout
        val workout =
            activeWorkout ?: WorkoutManager.plannedForTodayWorkout ?: return

        // The id is captured once for the click lambdas below, which may run long after this call.
        val workoutId: Long = workout._id
        if (activeWorkout != null) {
            binding.tvWorkoutTitle.setText(R.string.home_activeWorkout_title)
            binding.btnWorkoutAction.setText(R.string.home_finishWorkout_title)
            binding.btnWorkoutAction.setOnClickListener {
                val action =
                    HomeFragmentDirections.actionHomeFragmentToWorkoutFragment(
                        workoutId,
                        1
                    )
                findNavController().navigateSafe(action)
            }
        } else {
            binding.tvWorkoutTitle.setText(R.string.home_plannedWorkout_title)
            binding.btnWorkoutAction.setText(R.string.home_startWorkout_title)
            binding.btnWorkoutAction.setOnClickListener {
                val action =
                    HomeFragmentDirections.actionHomeFragmentToWorkoutFragment(
                        workoutId,
                        2
                    )
                findNavController().navigateSafe(action)
            }
        }
        binding.llWorkoutSection.visibility = View.VISIBLE

        // add workout view to cardView
        binding.flWorkout.removeAllViews()
        // With attachToRoot true the inflater returns the root, so view is flWorkout itself
        // holding the new item layout. Tapping the card opens the workout without the extra
        // argument used by the action button.
        val view = layoutInflater.inflate(R.layout.item_workout, binding.flWorkout, true)
        val workoutHolder = WorkoutHolder(view) {
            val action =
                HomeFragmentDirections.actionHomeFragmentToWorkoutFragment(workoutId)
            findNavController().navigateSafe(action)
        }
        workoutHolder.bindView(workout)
    }

    /**
     * The section is shown only for a suggestion that is ready and not hidden. Each call that
     * shows it logs the shown event again.
     */
    private fun updateTranslateSection() {
        binding.llTranslateSection.visibility = View.GONE
        val suggestion = BackendInfoManager.suggestion
        if (suggestion == null || !suggestion.isReady || suggestion.isHidden) return

        binding.llTranslateSection.visibility = View.VISIBLE
        AnalyticManager.logEvent("suggest_sectionShown")

        binding.tvMsg.visibility = View.GONE
        binding.btnAction.visibility = View.GONE
        binding.tvTitle.text = suggestion.title
        if (suggestion.msg != null) {
            binding.tvMsg.visibility = View.VISIBLE
            binding.tvMsg.text = suggestion.msg
        }
        // The button text is replaced only when actionText is present, so otherwise the layout's
        // default label remains.
        val actionButtonReady = suggestion.isActionButtonReady
        if (actionButtonReady) {
            binding.btnAction.visibility = View.VISIBLE
            if (suggestion.actionText != null) binding.btnAction.text = suggestion.actionText
            binding.btnAction.setOnClickListener {
                AnalyticManager.logEvent("suggest_actionButton_clicked")
                var intent: Intent? = null
                // A link takes priority over an email. With neither, no intent is built but the
                // suggestion is still hidden.
                if (suggestion.actionLink != null) {
                    intent = IntentUtils.getBrowserIntent(suggestion.actionLink)
                } else if (suggestion.actionEmail != null) {
                    intent = IntentUtils.getSendEmailIntent(
                        suggestion.actionEmail,
                        suggestion.emailSubject,
                        suggestion.emailText
                    )
                }
                // The intent is started only when act.checkIntent accepts it. Either way the
                // suggestion is hidden and the section collapsed below, so one tap always
                // dismisses it.
                if (intent != null && act.checkIntent(intent)) {
                    startActivity(intent)
                }
                suggestion.hide()
                binding.llTranslateSection.visibility = View.GONE
            }
        }
        // Closing hides the suggestion through the same suggestion.hide() call as the action, so a
        // later onResume check will not show it again.
        binding.btnClose.setOnClickListener {
            AnalyticManager.logEvent("suggest_cancelButton_clicked")
            suggestion.hide()
            binding.llTranslateSection.visibility = View.GONE
        }
    }

    /**
     * The title updates at once with the current period. The query and series building run off the
     * main thread, and both views are filled on Main only after calcStat has finished writing the
     * fields.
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
     * The bitmap is rendered on Dispatchers.Default and only set on the ImageView on the main
     * thread. As a side effect this refreshes thExercises for the muscle header click.
     */
    private fun updateMusclesSection() {
        binding.tvLoadedMusclesTitle.text = getString(R.string.home_loadedMuscles2_title, loadedMusclesPeriod)

        CoroutineScope(Dispatchers.Default).launch {
            val msb = getMuscleSchemeBitmap()
            withContext(Dispatchers.Main) {
                binding.ivMuscleScheme.setImageBitmap(msb)
            }
        }
    }

    /**
     * The section stays hidden when there is no quote or no extracted phrase. The isAdded check
     * drops results that arrive after the fragment left its activity.
     */
    private fun updateMotivationSection() {
        binding.llMotivationSection.visibility = View.GONE
        QuoteManager.prepareQuote { quote: Quote? ->
            if (!isAdded) return@prepareQuote

            if (quote == null) {
                return@prepareQuote
            }
            quote.setDesiredLanguage(LocaleManager.getInstance().appLang)
            val phrase = quote.extractPhrase()
            if (phrase != null) {
                // The view updates are posted to the UI thread because the callback may arrive on
                // another thread. Author and image are each shown only when present.
                act.runOnUiThread {
                    binding.llMotivationSection.visibility = View.VISIBLE
                    binding.tvPhrase.text = String.format("\"%s\"", phrase)
                    binding.tvAuthor.visibility = View.GONE
                    val author = quote.extractAuthor()
                    if (author != null) {
                        binding.tvAuthor.visibility = View.VISIBLE
                        binding.tvAuthor.text = author
                    }
                    binding.ivImage.visibility = View.GONE
                    if (quote.bitmap != null) {
                        binding.ivImage.visibility = View.VISIBLE
                        binding.ivImage.setImageBitmap(quote.bitmap)
                    }
                }
            }
        }
    }

    override fun getFabImageResource(): Int = R.drawable.ic_add_white_24dp

    /**
     * Opens the workout-creation screen with all four arguments set to -1.
     */
    override fun onFabClicked() {
        val action =
            HomeFragmentDirections.actionHomeFragmentToWorkoutInfoAeFragment(-1, -1, -1, -1)
        findNavController().navigateSafe(action)
    }

    /**
     * Loads a three-month window around the shown month, so days from neighbouring months visible
     * in the grid also get markers. For shown month 5 (1-based), the start is the 1st of month 4
     * and the end is the 1st of month 7.
     */
    private fun updateCalendar(year: Int, month: Int) {
        val periodCal = Calendar.getInstance()
        periodCal[Calendar.YEAR] = year
        periodCal[Calendar.MONTH] = month - 1
        periodCal[Calendar.DAY_OF_MONTH] = 1
        periodCal[Calendar.HOUR_OF_DAY] = 0
        periodCal[Calendar.MINUTE] = 0
        periodCal[Calendar.SECOND] = 0
        periodCal[Calendar.MILLISECOND] = 0
        periodCal.add(Calendar.MONTH, -1)
        val startTime = periodCal.timeInMillis
        periodCal.add(Calendar.MONTH, 3)
        val endTime = periodCal.timeInMillis
        // The shared map is rebuilt from scratch on each call, so days that no longer have data
        // lose their markers.
        MyCaldroidGridAdapter.sItemsMap.clear()

        // put workouts
        val workouts =
            WorkoutManager.getWorkoutsInPeriod2(startTime, endTime)
        // Items are grouped per day under the key returned by DateUtils.removeTime, and a day's
        // MyCaldroidItem is created the first time any item lands on it.
        for (workout in workouts) {
            var cal = DateUtils.removeTime(workout.startDateTime)
            var dd = MyCaldroidGridAdapter.sItemsMap[cal]
            if (dd == null) {
                dd = MyCaldroidItem()
                MyCaldroidGridAdapter.sItemsMap[cal] = dd
            }
            dd.workoutList.add(workout)
        }

        // put user's programs
        val programsUser =
            app.programRepo.getProgramsInPeriod(startTime, endTime)
        for (programUser in programsUser) {
            // Programs without an adding time (-1) are skipped, since they have no day to appear
            // on. The body-parameter, photo and note loops below apply the same rule to their own
            // timestamps.
            if (programUser.addingTime != -1L) {
                val cal = DateUtils.removeTime(programUser.addingTime)
                var dd = MyCaldroidGridAdapter.sItemsMap[cal]
                if (dd == null) {
                    dd = MyCaldroidItem()
                    MyCaldroidGridAdapter.sItemsMap[cal] = dd
                }
                dd.programList.add(ProgramUserUi(programUser))
            }
        }

        // put bparams
        val bParams =
            BParamManager.getBParams(null, startTime, endTime)
        for (bParam in bParams) {
            if (bParam.fixDateTime != -1L) {
                val cal = DateUtils.removeTime(bParam.fixDateTime)
                var dd = MyCaldroidGridAdapter.sItemsMap[cal]
                if (dd == null) {
                    dd = MyCaldroidItem()
                    MyCaldroidGridAdapter.sItemsMap[cal] = dd
                }
                dd.bParamList.add(bParam)
            }
        }

        // put bphotos
        val bPhotos =
            BPhotoManager.getBPhotosInPeriod(startTime, endTime)
        for (bPhoto in bPhotos) {
            if (bPhoto.fixDateTime != -1L) {
                val cal = DateUtils.removeTime(bPhoto.fixDateTime)
                var dd = MyCaldroidGridAdapter.sItemsMap[cal]
                if (dd == null) {
                    dd = MyCaldroidItem()
                    MyCaldroidGridAdapter.sItemsMap[cal] = dd
                }
                dd.bPhotoList.add(bPhoto)
            }
        }

        // put notes
        val notesUseCase by inject<GetNotesInPeriodUseCase>()
        val notes =
            notesUseCase.execute(startTime, endTime)
        for (note in notes) {
            if (note.addingTime != -1L) {
                val cal = DateUtils.removeTime(note.addingTime)
                var dd = MyCaldroidGridAdapter.sItemsMap[cal]
                if (dd == null) {
                    dd = MyCaldroidItem()
                    MyCaldroidGridAdapter.sItemsMap[cal] = dd
                }
                dd.noteList.add(note)
            }
        }
        // Redraws the grid so the adapter picks up the rebuilt static map.
        caldroidFragment.refreshView()
    }

    private fun setListeners() {
        caldroidFragment.caldroidListener = object : CaldroidListener() {
            // Tapping a date opens the day's events dialog with that date in milliseconds, and a
            // long press does the same.
            override fun onSelectDate(date: Date, view: View) {
                val action =
                    HomeFragmentDirections.actionHomeFragmentToDateEventsDialog(date.time)
                findNavController().navigateSafe(action)
            }

            override fun onLongClickDate(date: Date, view: View) {
                onSelectDate(date, view)
            }

            // Caldroid passes month before year, while updateCalendar takes year first, hence the
            // swapped order. Each swipe reloads the three-month window.
            override fun onChangeMonth(month: Int, year: Int) {
                updateCalendar(year, month)
            }

            // Runs once Caldroid has built its views, the earliest point at which its arrow
            // buttons exist to restyle.
            override fun onCaldroidViewCreated() {
                val leftButton = caldroidFragment.leftArrowButton
                val rightButton = caldroidFragment.rightArrowButton
                leftButton.setBackgroundResource(R.drawable.ic_keyboard_arrow_left_black_24dp)
                rightButton.setBackgroundResource(R.drawable.ic_keyboard_arrow_right_black_24dp)
            }
        }
        binding.flWorkoutHeader.setOnClickListener {
            val action = HomeFragmentDirections.actionHomeFragmentToWorkoutsFragment()
            findNavController().navigateSafe(action)
        }
        binding.flStatHeader.setOnClickListener {
            // Maps the period to a tag for the statistics screen, and any value other than 7 or 90
            // falls back to "last30d".
            val periodTag: String = when (statisticsPeriod) {
                7 -> "last7d"
                90 -> "last90d"
                else -> "last30d"
            }
            val action =
                HomeFragmentDirections.actionHomeFragmentToTrainingStatFragment(-1, -1, -1, -1, periodTag)
            findNavController().navigateSafe(action)
        }
        binding.flMuscleHeader.setOnClickListener {
            // Passes the exercise ids from the most recent muscle computation, which is an empty
            // array if that computation has not finished yet.
            val action =
                HomeFragmentDirections.actionHomeFragmentToMuscleAnalyzeFragment(thExercises.toLongArray(), true)
            findNavController().navigateSafe(action)
        }
    }

    /**
     * Persists the mode, updates the static field the grid adapter reads, redraws the grid, and
     * invalidates the menu so onPrepareOptionsMenu checks the new radio item.
     */
    private fun changeCalendarMode(newMode: Int) {
        PrefManager.get().save("calendarMode", newMode)
        MyCaldroidGridAdapter.sCalendarMode = newMode
        caldroidFragment.refreshView()
        act.invalidateOptionsMenu()
    }

    /////////////////////////////////////////// statistics

    private fun calcStat() {
        // The counters are reset because every run recomputes the totals from scratch.
        workoutsAmount = 0
        exercisesAmount = 0f
        setsAmount = 0f
        repsAmount = 0f
        val pointsArrayListTO = ArrayList<DataPoint>() // tonnage
        val pointsArrayListDU = ArrayList<DataPoint>() // duration

        // setting statistics period
        val cal = Calendar.getInstance()
        // The window starts at midnight statisticsPeriod days back and ends today at 23:59:59.
        // With 30 days this covers the previous 30 days plus today.
        cal[Calendar.HOUR_OF_DAY] = 0
        cal[Calendar.MINUTE] = 0
        cal[Calendar.SECOND] = 0
        cal.add(Calendar.DAY_OF_YEAR, -statisticsPeriod)
        startTime = cal.timeInMillis
        cal.timeInMillis = System.currentTimeMillis()
        cal[Calendar.HOUR_OF_DAY] = 23
        cal[Calendar.MINUTE] = 59
        cal[Calendar.SECOND] = 59
        endTime = cal.timeInMillis
        val workouts =
            WorkoutManager.getWorkouts(null, null, startTime, endTime, true)

        // bounds for calculating relative graph values
        var tonnageStart = 0f
        var tonnageEnd = 0f
        var durationStart = 0f
        var durationEnd = 0f
        var effortStart = 0f
        var effortEnd = 0f
        // The first pass finds the value ranges used to scale both graph lines to 0–100. The start
        // bounds begin at 0 and tonnage only counts when positive, so in practice tonnage scales
        // from 0 to the highest value.
        for (w in workouts) {
            if (w.state != Workout.WorkoutState.WORKOUT_FINISHED_IN_PAST) continue
            val tonnage =
                w.getSavedStat_tonnage(weightUnit)
            if (tonnage > 0) {
                if (tonnage < tonnageStart) tonnageStart = tonnage
                if (tonnage > tonnageEnd) tonnageEnd = tonnage
            }
            if (w.isResultDurationAcceptable) {
                // Duration is converted from milliseconds to minutes, so 5,400,000 ms becomes 90.
                val duration = w.resultDuration / 1000f / 60f
                if (duration < durationStart) durationStart = duration
                if (duration > durationEnd) durationEnd = duration
            }
            val effort =
                w.savedStat_effort_from0to100
            if (effort > 0) {
                if (effort < effortStart) effortStart = effort.toFloat()
                if (effort > effortEnd) effortEnd = effort.toFloat()
            }
        }
        // The second pass counts only workouts finished in the past and converts each one to a
        // percentage of the range found above.
        for (w in workouts) {
            if (w.state != Workout.WorkoutState.WORKOUT_FINISHED_IN_PAST) continue
            workoutsAmount += 1
            exercisesAmount += w.savedStat_exercises.toFloat()
            setsAmount += w.savedStat_sets.toFloat()
            repsAmount += w.savedStat_reps.toFloat()
            val x = Date(w.startDateTime)
            val tonnage =
                w.getSavedStat_tonnage(weightUnit)
            // Example: tonnages of 2000 and 5000 give range 0–5000, so the points are 40 and 100.
            // If every tonnage is 0 the range is empty and no tonnage point is added.
            if (tonnageEnd - tonnageStart > 0 && tonnage >= 0) {
                val r = ((tonnage - tonnageStart) / (tonnageEnd - tonnageStart) * 100).toInt()
                pointsArrayListTO.add(DataPoint(x, r.toDouble()))
            }
            if (durationEnd - durationStart > 0 && w.isResultDurationAcceptable) {
                // With durations of 45 and 90 minutes the range is 0–90, giving points 50 and 100.
                val r = ((w.resultDuration / 1000f / 60f - durationStart) / (durationEnd - durationStart) * 100).toInt()
                pointsArrayListDU.add(DataPoint(x, r.toDouble()))
            }
        }
        lgsTonnage = LineGraphSeries(pointsArrayListTO.toTypedArray())
        lgsDuration = LineGraphSeries(pointsArrayListDU.toTypedArray())
        lgsTonnage?.color = ContextCompat.getColor(act, R.color.gray)
        lgsDuration?.color = ContextCompat.getColor(act, R.color.yellow_pastel)
        lgsTonnage?.setDrawDataPoints(true)
        lgsDuration?.setDrawDataPoints(true)
        // A tap shows the point's percentage and date, plus the workout's landmark only when
        // exactly one workout exists on that date.
        val onDataPointTapListener = OnDataPointTapListener { series, dataPoint ->
            val d = Date(dataPoint.x.toLong())
            var landmark = ""
            val dateWorkouts = WorkoutManager.getWorkouts(d)
            if (dateWorkouts.size == 1 && dateWorkouts[0].landmark != null) landmark = dateWorkouts[0].landmark!!
            val msg = String.format(
                "%s - %s %s",
                toWLN(dataPoint.y.toFloat()),
                DateUtils.getMyDate3(act, dataPoint.x.toLong()),
                landmark
            )
            toast(act, msg)
        }
        lgsTonnage?.setOnDataPointTapListener(onDataPointTapListener)
        lgsDuration?.setOnDataPointTapListener(onDataPointTapListener)
    }

    /**
     * Unlike the statistics window, this one is a rolling span ending now. For 5 days it starts 5
     * × 86,400,000 = 432,000,000 ms earlier, without aligning to midnight.
     */
    private fun getMuscleSchemeBitmap(): Bitmap {
        val endTime = System.currentTimeMillis()
        val startTime = endTime - TimeUnit.DAYS.toMillis(loadedMusclesPeriod.toLong())

        // collect exercises of finished workouts in the period
        val workouts =
            WorkoutManager.getWorkouts(null, null, startTime, endTime, true)
        // Cleared before refilling so exercises from workouts outside the new window do not
        // linger. Being a set, ids shared by several workouts appear once.
        thExercises.clear()
        for (w in workouts) {
            if (w.state != Workout.WorkoutState.WORKOUT_FINISHED_IN_PAST) continue
            thExercises.addAll(w.finishedThExercisesIds)
        }
        val ms =
            MusclesHelper.getMuscleScheme(thExercises)
        // The muscle image is rendered for the current light or dark theme.
        return ms.getFilledBitmap(true, ThemeManager.isLightTheme())
    }

    /**
     * Must run on the main thread after calcStat, since it only copies the totals into the views,
     * truncating the float sums.
     */
    fun fillStatSection() {
        binding.tvWorkouts.text = workoutsAmount.toString()
        binding.tvExercises.text = exercisesAmount.toInt().toString()
        binding.tvSets.text = setsAmount.toInt().toString()
        binding.tvReps.text = repsAmount.toInt().toString()
    }

    /**
     * The old graph is removed first so repeated updates do not stack graphs. The isAdded checks
     * skip building when the fragment detached during background work, because getString needs an
     * attached fragment.
     */
    fun fillGraphsSection() {
        binding.flGraphs.removeAllViews()

        if (!isAdded) return
        val gv = getGraphView()
        if (!isAdded) return
        binding.flGraphs.addView(gv)
    }

    /**
     * Both series share one 0–100 percentage scale, so they can use a single Y axis with manual
     * bounds.
     */
    private fun getGraphView(): GraphView {
        val gv: GraphView = GraphView(act)
        gv.title = getString(R.string.home_graphs_title)
        lgsDuration?.title = getString(R.string.home_graphDuration_msg)
        gv.addSeries(lgsDuration)
        lgsTonnage?.title = getString(R.string.home_graphTonnage_msg)
        gv.addSeries(lgsTonnage)
        gv.legendRenderer.isVisible = true
        gv.legendRenderer.align = LegendRenderer.LegendAlign.BOTTOM
        val nf = NumberFormat.getInstance()
        nf.maximumFractionDigits = 0 // labels without fraction digits
        gv.gridLabelRenderer.labelFormatter = object : DefaultLabelFormatter() {
            override fun formatLabel(value: Double, isValueX: Boolean): String {
                return if (isValueX) {
                    // X values are epoch milliseconds shown as dates. A value of 1 or less is
                    // drawn as "∞".
                    if (value > 1) DateUtils.getMyDate1(act, value.toLong()) else "∞"
                } else {
                    nf.format(value)
                }
            }
        }
        // Human rounding is off so the axis keeps the exact manual bounds set below instead of
        // rounded ones.
        gv.gridLabelRenderer.numHorizontalLabels = 3
        gv.gridLabelRenderer.isHumanRounding = false
        gv.viewport.isYAxisBoundsManual = true
        // The Y minimum is the lowest point of either series, treating a missing series as 0, and
        // the maximum is fixed at 100.
        val startY = Math.min(lgsTonnage?.lowestValueY ?: 0.0, lgsDuration?.lowestValueY ?: 0.0)
        gv.viewport.setMinY(startY)
        gv.viewport.setMaxY(100.0)
        gv.viewport.isXAxisBoundsManual = true
        // The X range is the full statistics window from calcStat, so days without workouts still
        // take up space on the axis.
        gv.viewport.setMinX(startTime.toDouble())
        gv.viewport.setMaxX(endTime.toDouble())
        return gv
    }

}

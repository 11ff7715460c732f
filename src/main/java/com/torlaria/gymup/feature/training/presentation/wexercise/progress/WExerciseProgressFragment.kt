/*
 * Shows an exercise's history as up to eight line graphs (max weight, max 1RM, tonnage, reps,
 * distance, time, average rest and effort), filtered by a period and a day landmark. onCreate
 * loads the ThExercise and listens for changes to it. onCreateView checks that the exercise is
 * still valid, applies the configured period and calls updateAllViews. updateAllViews refreshes
 * the filter labels, then calcSeries queries the matching WExercise rows on a background
 * dispatcher, turns each row into data points via searchPoints and stores the series in fields,
 * and fillGraphsSection renders those series on the main thread. The period and day dialogs change
 * periodType or landmark and rerun updateAllViews, and tapping a point opens its WExercise.
 */
package com.torlaria.gymup.feature.training.presentation.wexercise.progress

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.core.os.bundleOf
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.torlaria.gymup.R
import com.torlaria.gymup.appcore.config.ConfigProvider
import com.torlaria.gymup.appcore.locale.LocaleManager
import com.torlaria.gymup.appcore.ui.base.fragment.MyFragment
import com.torlaria.gymup.appcore.ui.base.fragment.UserChangeController
import com.torlaria.gymup.appcore.ui.base.fragment.UserIntegrationLevel
import com.torlaria.gymup.appcore.utils.navigateSafe
import com.torlaria.gymup.core.UnitHelper
import com.torlaria.gymup.core.color
import com.torlaria.gymup.core.setOnSafeClickListener
import com.torlaria.gymup.core.toHumanDate
import com.torlaria.gymup.core.toHumanDate3
import com.torlaria.gymup.core.toWLN
import com.torlaria.gymup.core.toast
import com.torlaria.gymup.databinding.FragmentExecProgressBinding
import com.torlaria.gymup.feature.purchase.domain.AppStatusProvider
import com.torlaria.gymup.feature.thexercise.domain.ThExercise
import com.torlaria.gymup.feature.thexercise.domain.ThExerciseRepo
import com.torlaria.gymup.feature.training.domain.entity.WExercise
import com.torlaria.gymup.feature.training.domain.entity.effortAutoInPercents
import com.torlaria.gymup.feature.training.domain.entity.get1RM
import com.torlaria.gymup.feature.training.domain.entity.getFullWeight
import com.torlaria.gymup.feature.training.domain.repository.SetRepo
import com.torlaria.gymup.feature.training.domain.repository.WExerciseRepo
import com.torlaria.gymup.feature.training.domain.repository.WorkoutRepo
import com.torlaria.gymup.feature.training.presentation.wexercise.results.WExerciseResultsFragmentDirections
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.jjoe64.graphview.DefaultLabelFormatter
import com.jjoe64.graphview.GraphView
import com.jjoe64.graphview.series.DataPoint
import com.jjoe64.graphview.series.LineGraphSeries
import com.jjoe64.graphview.series.OnDataPointTapListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.koin.android.ext.android.inject
import java.text.NumberFormat
import java.util.Calendar
import java.util.Date

/**
 * Keeps the loaded ThExercise and both filters in fields, so each updateAllViews call recomputes
 * everything from them.
 */
class WExerciseProgressFragment : MyFragment(), UserChangeController {

    companion object {
        /**
         * Keys of the arguments bundle built in newInstanceForViewPager; they share their names
         * with the args properties.
         */
        private const val ARGUMENT_TH_EXERCISE_ID = "thExerciseId"
        private const val ARGUMENT_LANDMARK = "landmark"
        private const val ARGUMENT_IN_RESULT_SCREEN_MODE = "inResultScreenMode"

        /**
         * Period codes held in periodType; calcSeries turns the two workout-count codes into a
         * latest-workouts count and the other six into a start/end time window.
         */
        private const val PERIOD_TYPE_LAST15W = "last15w"
        private const val PERIOD_TYPE_LAST_30D = "last30d"
        private const val PERIOD_TYPE_LAST_5W = "last5w"
        private const val PERIOD_TYPE_LAST_90D = "last90d"
        private const val PERIOD_TYPE_LAST_MONTH = "lastM"
        private const val PERIOD_TYPE_LAST_YEAR = "lastY"
        private const val PERIOD_TYPE_THIS_MONTH = "thisM"
        private const val PERIOD_TYPE_THIS_YEAR = "thisY"

        /**
         * True only for one of the eight period codes; null or any other string gives false, and
         * onCreateView then keeps the default period.
         */
        fun isPeriodTypeValid(periodType: String?): Boolean =
            listOf(
                PERIOD_TYPE_LAST_30D,
                PERIOD_TYPE_LAST_90D,
                PERIOD_TYPE_THIS_MONTH,
                PERIOD_TYPE_LAST_MONTH,
                PERIOD_TYPE_THIS_YEAR,
                PERIOD_TYPE_LAST_YEAR,
                PERIOD_TYPE_LAST_5W,
                PERIOD_TYPE_LAST15W
            ).any { it == periodType }

        @JvmStatic
        fun newInstanceForViewPager(
            thExerciseId: Long,
            landmark: String? = null
        ): WExerciseProgressFragment {
            // Builds the fragment for a pager page. The subtitle is left untouched, and
            // inResultScreenMode is true, so a tapped point navigates with the results-screen
            // directions.
            return WExerciseProgressFragment().apply {
                allowToolbarSubtitleChanging = false
                arguments = bundleOf(
                    ARGUMENT_TH_EXERCISE_ID to thExerciseId,
                    ARGUMENT_LANDMARK to landmark,
                    ARGUMENT_IN_RESULT_SCREEN_MODE to true
                )
            }
        }
    }

    private val args by navArgs<WExerciseProgressFragmentArgs>()

    /**
     * Parallel arrays: periodValues[i] is the code whose dialog label is periodTitles[i]. Both are
     * read lazily, because resources need an attached fragment.
     */
    private val periodValues: List<String> by lazy {
        resources.getStringArray(R.array.periodValues).toList()
    }
    private val periodTitles: List<String> by lazy {
        resources.getStringArray(R.array.periodTitles).toList()
    }

    private val configProvider by inject<ConfigProvider>()
    private val thExerciseRepo by inject<ThExerciseRepo>()
    private val appStatusProvider by inject<AppStatusProvider>()
    private val localeManager by inject<LocaleManager>()
    private val workoutRepo by inject<WorkoutRepo>()
    private val wExerciseRepo by inject<WExerciseRepo>()
    private val setRepo by inject<SetRepo>()

    /**
     * Set by the change listener from onCreate; checkEntity clears it and reloads thExercise on
     * the next onCreateView.
     */
    private var thExerciseChanged = false
    /**
     * Day filter passed to getRelationWExercises; while it is null, no day label and no clear icon
     * are shown.
     */
    private var landmark: String? = null

    private lateinit var binding: FragmentExecProgressBinding

    private var thExercise: ThExercise? = null
    /**
     * Rows from the latest calcSeries, sorted by start time; the tap listener searches this list
     * to map a point back to its row.
     */
    private var wExercises: List<WExercise> = emptyList()
    /**
     * One series per graph, or null when calcSeries found no points for it, which makes
     * fillGraphView hide that graph.
     */
    private var lgsMaxWeight: LineGraphSeries<DataPoint>? = null
    private var lgsTonnage: LineGraphSeries<DataPoint>? = null
    private var lgsKpsh: LineGraphSeries<DataPoint>? = null
    private var lgsMax1RM: LineGraphSeries<DataPoint>? = null
    private var lgsTime: LineGraphSeries<DataPoint>? = null
    private var lgsDistance: LineGraphSeries<DataPoint>? = null
    private var lgsAvgRestTime: LineGraphSeries<DataPoint>? = null
    private var lgsEffort: LineGraphSeries<DataPoint>? = null
    /**
     * Current period code, or null after the clear icon is used; onCreateView replaces this
     * default of the last 5 workouts with a valid config value.
     */
    private var periodType: String? = PERIOD_TYPE_LAST_5W

    private val onDataPointTapListener = OnDataPointTapListener { _, dataPoint ->
        val result = dataPoint.y
        // A point's x is its row's start time in milliseconds, as written by searchPoints, so the
        // row is found by exact equality. A row without a start time was plotted at 0 and never
        // matches, so tapping that point does nothing. The snackbar shows the value, the date and
        // the workout's landmark.
        val startDateTime = Date(dataPoint.x.toLong())
        val wExerciseDescription = wExercises.firstOrNull {
            it.startDateTime == startDateTime.time
        } ?: return@OnDataPointTapListener
        val workout = workoutRepo.getWorkout(wExerciseDescription.workoutId)
        val workoutLandmark = workout?.landmark ?: ""

        val msg = String.format(
            "%s - %s %s",
            result.toFloat().toWLN(), // result
            dataPoint.x.toLong().toHumanDate3(context), // date
            workoutLandmark
        )

        // Result mode is set by newInstanceForViewPager, so navigation must start from the action
        // of the screen that hosts this fragment.
        uiHelper.showCommonSnackbar(msg, getString(R.string.action_open)) {
            findNavController().navigateSafe(
                if (!args.inResultScreenMode) {
                    WExerciseProgressFragmentDirections.actionWExerciseProgressFragmentToWExerciseFragment(
                        wExerciseDescription.id
                    )
                } else {
                    WExerciseResultsFragmentDirections.actionWExerciseResultsFragmentToWExerciseFragment(
                        wExerciseDescription.id
                    )
                }
            )
        }
    }

    override val userIntegrationLevel = UserIntegrationLevel.ALLOW_CHANGE_AND_UPDATE_ON_CHANGE

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val thExerciseId = args.thExerciseId
        // A missing exercise returns early, before the landmark and the listener are set;
        // checkEntity then fails in onCreateView and the screen closes.
        thExercise = thExerciseRepo.getThExercise(thExerciseId) ?: return

        landmark = args.landmark
        // Only marks a change to this exercise; the reload waits for checkEntity. The flow is
        // bound to lifecycleScope, so it stops with the fragment.
        thExerciseRepo.listenThExerciseChange()
            .filter { it == thExercise!!.id }
            .onEach { thExerciseChanged = true }
            .launchIn(lifecycleScope)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Returning null after popping leaves no view, so the binding and listeners below are
        // never set up for a missing exercise.
        if (!checkEntity()) {
            findNavController().popBackStack()
            return null
        }
        binding = FragmentExecProgressBinding.inflate(layoutInflater)

        // Keeps the soft keyboard hidden while this screen is shown.
        requireActivity().window.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
        )

        // use the period type from config if it is valid
        val configPeriodType = configProvider.config.progressPeriodType
        if (isPeriodTypeValid(configPeriodType)) {
            periodType = configPeriodType
        }
        // Order matters: updateAllViews needs the final periodType, and both calls need the
        // binding set above.
        updateAllViews()
        setListeners()
        return binding.root
    }

    /**
     * Valid when thExercise was loaded. After a change event the exercise is reloaded once, and if
     * it is no longer found the result is false.
     */
    private fun checkEntity(): Boolean {
        if (thExercise == null) {
            return false
        }
        if (thExerciseChanged) {
            thExerciseChanged = false
            thExercise = thExerciseRepo.getThExercise(thExercise!!.id) ?: return false
        }
        return true
    }

    /**
     * The period controls are gated by isLockProgress; the day controls and the hint are open to
     * all users.
     */
    private fun setListeners() {
        binding.tvPeriod.setOnSafeClickListener {
            if (isLockProgress) {
                uiHelper.showAvailableInProSnackbar("chooseProgressPeriod")
            } else {
                showChoosePeriodDialog()
            }
        }

        binding.ivClearPeriod.setOnSafeClickListener {
            if (isLockProgress) {
                uiHelper.showAvailableInProSnackbar("clearProgressPeriod")
            } else {
                periodType = null
                updateAllViews()
            }
        }

        binding.tvDay.setOnSafeClickListener {
            // Landmarks come from the workouts of this exercise; an empty list shows an error
            // toast instead of an empty dialog.
            val landmarks = workoutRepo.getLandmarks(thExercise!!)
            if (landmarks.isEmpty()) {
                toast(R.string.wExercise_notFound_error)
            } else {
                showChooseDayDialog(landmarks)
            }
        }

        binding.ivClearDay.setOnSafeClickListener {
            landmark = null
            updateAllViews()
        }

        // The hint is visible only when no graph is shown; see fillGraphsSection.
        binding.incHint.root.setOnSafeClickListener {
            uiHelper.showHintDialog(R.string.wExercise_progressHint_msg)
        }
    }

    /**
     * Locked only when the user lacks full access and the config also disallows period changes;
     * either one unlocks it.
     */
    private val isLockProgress: Boolean
        get() = !appStatusProvider.isFullAccess() &&
                !configProvider.config.allowChangeProgressPeriod

    /**
     * The labels update at once on the main thread, and the queries run on Dispatchers.Default.
     * fillGraphsSection reads the series fields that calcSeries has just written, so the two must
     * run in this order.
     */
    private fun updateAllViews() {
        updateFilterSection()

        lifecycleScope.launch(Dispatchers.Default) {
            calcSeries()
            withContext(Dispatchers.Main) {
                fillGraphsSection()
            }
        }
    }

    private fun updateFilterSection() {
        // A clear icon shows only while its filter is set, so clearing the filter also hides its
        // icon.
        if (periodType == null) {
            binding.tvPeriod.text = ""
            binding.ivClearPeriod.visibility = View.GONE
        } else {
            binding.tvPeriod.text = getPeriodCurrentTitle()
            binding.ivClearPeriod.visibility = View.VISIBLE
        }

        if (landmark == null) {
            binding.tvDay.text = ""
            binding.ivClearDay.visibility = View.GONE
        } else {
            binding.tvDay.text = landmark
            binding.ivClearDay.visibility = View.VISIBLE
        }
    }

    private fun calcSeries() {
        // At most one kind of limit is set: a count for the workout codes, or a start/end window
        // for the calendar codes. When periodType is null, all three values reach the repo as
        // null.
        var startTime: Long? = null
        var endTime: Long? = null
        var latestWorkoutsCount: Int? = null

        when (periodType) {
            // calculate startTime and endTime according to period type
            PERIOD_TYPE_LAST_5W -> {
                latestWorkoutsCount = 5
            }

            PERIOD_TYPE_LAST15W -> {
                latestWorkoutsCount = 15
            }

            PERIOD_TYPE_THIS_MONTH, PERIOD_TYPE_LAST_MONTH, PERIOD_TYPE_THIS_YEAR, PERIOD_TYPE_LAST_YEAR, PERIOD_TYPE_LAST_30D, PERIOD_TYPE_LAST_90D -> {
                // Both ends start from today, the start at 00:00:00 and the end at 23:59:59, and
                // the inner branch then moves them.
                val startCal = Calendar.getInstance()
                startCal[Calendar.HOUR_OF_DAY] = 0
                startCal[Calendar.MINUTE] = 0
                startCal[Calendar.SECOND] = 0
                val endCal = Calendar.getInstance()
                endCal[Calendar.HOUR_OF_DAY] = 23
                endCal[Calendar.MINUTE] = 59
                endCal[Calendar.SECOND] = 59

                when (periodType) {
                    // The end stays at today, so this month and this year run from their first day
                    // to the end of today.
                    PERIOD_TYPE_THIS_MONTH -> {
                        startCal[Calendar.DAY_OF_MONTH] = 1
                    }

                    // Example on 15 March: the start moves to 15 Feb, then to 1 Feb at 00:00:00;
                    // the end moves to 15 Feb, then to that month's last day, 28 or 29, at
                    // 23:59:59.
                    PERIOD_TYPE_LAST_MONTH -> {
                        startCal.add(Calendar.MONTH, -1)
                        startCal[Calendar.DAY_OF_MONTH] = 1
                        endCal.add(Calendar.MONTH, -1)
                        endCal[Calendar.DAY_OF_MONTH] = endCal.getActualMaximum(Calendar.DAY_OF_MONTH)
                    }

                    PERIOD_TYPE_THIS_YEAR -> {
                        startCal[Calendar.DAY_OF_YEAR] = 1
                    }

                    PERIOD_TYPE_LAST_YEAR -> {
                        startCal.add(Calendar.YEAR, -1)
                        startCal[Calendar.DAY_OF_YEAR] = 1
                        endCal.add(Calendar.YEAR, -1)
                        // getActualMaximum gives 365 or 366 for the previous year, so the end
                        // falls on 31 December at 23:59:59.
                        endCal[Calendar.DAY_OF_YEAR] = endCal.getActualMaximum(Calendar.DAY_OF_YEAR)
                    }

                    PERIOD_TYPE_LAST_30D -> {
                        // Example on 31 March: the start is 1 March at 00:00:00 and the end is 31
                        // March at 23:59:59, so the window covers 31 calendar days.
                        startCal.add(Calendar.DAY_OF_YEAR, -30)
                    }

                    PERIOD_TYPE_LAST_90D -> {
                        startCal.add(Calendar.DAY_OF_YEAR, -90)
                    }
                }
                startTime = startCal.timeInMillis
                endTime = endCal.timeInMillis
            }
        }

        val dpsMaxWeight: MutableList<DataPoint> = ArrayList()
        val dpsTonnage: MutableList<DataPoint> = ArrayList()
        val dpsKpsh: MutableList<DataPoint> = ArrayList()
        val dpsDistance: MutableList<DataPoint> = ArrayList()
        val dpsTime: MutableList<DataPoint> = ArrayList()
        val dpsMax1RM: MutableList<DataPoint> = ArrayList()
        val dpsAvgRestTime: MutableList<DataPoint> = ArrayList()
        val dpsEffort: MutableList<DataPoint> = ArrayList()

        // Units follow the locale setting; weights are converted inside getFullWeight, get1RM and
        // the tonnage call.
        val weightUnit = if (localeManager.metricSystem)
            UnitHelper.UNIT_WEIGHT_KG
        else
            UnitHelper.UNIT_WEIGHT_LB
        val distanceUnit = if (localeManager.metricSystem)
            2
        else
            3

        // A null start time sorts as 0, so such rows come first and are plotted at x 0.
        wExercises = wExerciseRepo.getRelationWExercises(
            thExercise!!,
            landmark,
            startTime,
            endTime,
            latestWorkoutsCount
        ).sortedBy { it.startDateTime ?: 0L }

        // Each row appends at most one point to each list, and all of that row's points sit at its
        // start time.
        for (wExercise in wExercises) {
            searchPoints(
                wExercise,
                weightUnit,
                distanceUnit,
                dpsMaxWeight,
                dpsTonnage,
                dpsKpsh,
                dpsDistance,
                dpsTime,
                dpsMax1RM,
                dpsAvgRestTime,
                dpsEffort
            )
        }

        // A list with no points gives a null series, which hides that graph.
        lgsMaxWeight = getLineGraphSeries(dpsMaxWeight, R.color.red)
        lgsMax1RM = getLineGraphSeries(dpsMax1RM, R.color.orange_pastel)
        lgsTonnage = getLineGraphSeries(dpsTonnage, R.color.gray)
        lgsKpsh = getLineGraphSeries(dpsKpsh, R.color.blue)
        lgsDistance = getLineGraphSeries(dpsDistance, R.color.green_pastel)
        lgsTime = getLineGraphSeries(dpsTime, R.color.blue_primary)
        lgsAvgRestTime = getLineGraphSeries(dpsAvgRestTime, R.color.yellow_pastel)
        lgsEffort = getLineGraphSeries(dpsEffort, R.color.purple)
    }

    private fun getLineGraphSeries(
        dps: List<DataPoint>,
        colorRes: Int
    ): LineGraphSeries<DataPoint>? {
        return if (dps.isNotEmpty()) {
            // Data points are drawn as dots, and every series shares the same tap listener.
            LineGraphSeries(dps.toTypedArray<DataPoint>()).apply {
                color = this@WExerciseProgressFragment.color(colorRes)
                setAnimated(true)
                isDrawDataPoints = true
                setOnDataPointTapListener(onDataPointTapListener)
            }
        } else null
    }

    private fun searchPoints(
        wExercise: WExercise,
        weightUnit: Int,
        distanceUnit: Int,
        dpsMaxWeight: MutableList<DataPoint>,
        dpsTonnage: MutableList<DataPoint>,
        dpsKpsh: MutableList<DataPoint>,
        dpsDistance: MutableList<DataPoint>,
        dpsTime: MutableList<DataPoint>,
        dpsMax1RM: MutableList<DataPoint>,
        dpsAvgRestTime: MutableList<DataPoint>,
        dpsEffort: MutableList<DataPoint>
    ) {
        // Only weight-measured rows produce max weight, tonnage and max 1RM points. The first set
        // seeds both maxima and later sets raise them, so the true maximum is found even when
        // every value is below 0. A row with no sets keeps 0 and adds two points at 0.
        if (wExercise.isMeasureWeight) {
            var maxW = 0f
            var max1RM = 0f
            var isOk = false
            for (set in setRepo.getSets(wExercise.id)) {
                if (!isOk) {   // first iteration
                    maxW = set.getFullWeight(weightUnit)
                    max1RM = set.get1RM(weightUnit)
                    isOk = true
                } else {
                    if (set.getFullWeight(
                            weightUnit
                        ) > maxW
                    ) {
                        maxW = set.getFullWeight(weightUnit)
                    }
                    val oneRM = set.get1RM(weightUnit)
                    if (oneRM > max1RM) {
                        max1RM = oneRM
                    }
                }
            }
            dpsMaxWeight.add(DataPoint(Date(wExercise.startDateTime ?: 0L), maxW.toDouble()))

            // Tonnage is stored in kilograms and converted to the display unit; a null tonnage
            // adds no point.
            if (wExercise.tonnageKg != null) {
                val tonnage = UnitHelper.convert(
                    wExercise.tonnageKg!!,
                    UnitHelper.UNIT_WEIGHT_KG,
                    weightUnit
                )
                dpsTonnage.add(
                    DataPoint(
                        Date(wExercise.startDateTime ?: 0L),
                        tonnage.toDouble()
                    )
                )
            }

            dpsMax1RM.add(DataPoint(Date(wExercise.startDateTime ?: 0L), max1RM.toDouble()))
        }

        if (wExercise.isMeasureDistance) {
            if (wExercise.distanceM != null) {
                // Meters are converted to kilometers or miles, using the same metric check as the
                // weights.
                val distance = UnitHelper.convert(
                    wExercise.distanceM!!,
                    UnitHelper.UNIT_DISTANCE_M,
                    if (localeManager.metricSystem) UnitHelper.UNIT_DISTANCE_KM
                    else UnitHelper.UNIT_DISTANCE_MI
                )
                dpsDistance.add(
                    DataPoint(
                        Date(wExercise.startDateTime ?: 0L),
                        distance.toDouble()
                    )
                )
            }
        }

        if (wExercise.isMeasureTime) {
            if (wExercise.timeMin != null) {
                dpsTime.add(DataPoint(Date(wExercise.startDateTime ?: 0L), wExercise.timeMin!!.toDouble()))
            }
        }

        // The Kpsh graph plots repsAmount; a null value adds no point.
        if (wExercise.repsAmount != null) {
            dpsKpsh.add(DataPoint(Date(wExercise.startDateTime ?: 0L), wExercise.repsAmount!!.toDouble()))
        }

        if (wExercise.avgRestTimeMs != null) {
            // Example: 45000 ms gives 45 and is plotted; 700000 ms gives 700 and falls outside the
            // range, and so does anything under 1 second.
            val avgRestTime = wExercise.avgRestTimeMs!! / 1000

            if (1 <= avgRestTime && avgRestTime < 600) { // filter: 1 sec - 10 min
                dpsAvgRestTime.add(DataPoint(Date(wExercise.startDateTime ?: 0L), avgRestTime.toDouble()))
            }
        }

        // Only a positive effort is plotted, so rows whose effort comes out as 0 or less are left
        // out.
        if (wExercise.effortAutoInPercents() > 0) {
            dpsEffort.add(
                DataPoint(
                    Date(wExercise.startDateTime ?: 0L),
                    wExercise.effortAutoInPercents().toDouble()
                )
            )
        }
    }

    /**
     * fillGraphView runs before each also block, so every container is updated even after a shown
     * graph is found. The hint shows only when all eight series are null.
     */
    fun fillGraphsSection() {
        var anyGraphShown = false
        fillGraphView(binding.flGraphMaxWeight, lgsMaxWeight, R.string.record_maxWeight_title)
            .also { anyGraphShown = anyGraphShown || it }
        fillGraphView(binding.flGraphMax1RM, lgsMax1RM, R.string.record_max1RM_title)
            .also { anyGraphShown = anyGraphShown || it }
        fillGraphView(binding.flGraphTonnage, lgsTonnage, R.string.record_maxTonnage_title)
            .also { anyGraphShown = anyGraphShown || it }
        fillGraphView(binding.flGraphKpsh, lgsKpsh, R.string.wExercise_graphKpsh_title)
            .also { anyGraphShown = anyGraphShown || it }
        fillGraphView(binding.flGraphDistance, lgsDistance, R.string.msg_distance)
            .also { anyGraphShown = anyGraphShown || it }
        fillGraphView(binding.flGraphTime, lgsTime, R.string.msg_time)
            .also { anyGraphShown = anyGraphShown || it }
        fillGraphView(binding.flGraphAvgRestTime, lgsAvgRestTime, R.string.wExercise_avgRestTime_title)
            .also { anyGraphShown = anyGraphShown || it }
        fillGraphView(binding.flGraphEffort, lgsEffort, R.string.msg_effort)
            .also { anyGraphShown = anyGraphShown || it }
        binding.incHint.root.visibility = if (anyGraphShown) View.GONE else View.VISIBLE
    }

    private fun fillGraphView(
        container: FrameLayout,
        lineGraphSeries: LineGraphSeries<DataPoint>?,
        strId: Int
    ): Boolean {
        // Hiding first makes a null series hide a graph that an earlier refresh showed;
        // removeAllViews stops repeated refreshes from stacking graphs.
        container.visibility = View.GONE
        if (lineGraphSeries != null) {
            container.visibility = View.VISIBLE
            container.removeAllViews()
            val title = getString(strId)
            container.addView(getGraphView(lineGraphSeries, title))
            return true
        }
        return false
    }

    /**
     * A new GraphView is built around one series on every refresh.
     */
    private fun getGraphView(lgs: LineGraphSeries<DataPoint>, title: String): GraphView {
        val gv = GraphView(requireContext()).apply {
            this.title = title
            addSeries(lgs)
        }

        // The zero fraction digits round y labels to whole numbers.
        val nf = NumberFormat.getInstance().apply { maximumFractionDigits = 0 }
        gv.gridLabelRenderer.labelFormatter = object : DefaultLabelFormatter() {
            override fun formatLabel(value: Double, isValueX: Boolean): String {
                // x values are times in milliseconds; a value of 1 or less, such as the 0 used for
                // a row without a start time, shows the infinity sign instead of a date.
                if (isValueX) {
                    // value is a date
                    return if (value > 1)
                        value.toLong().toHumanDate(context)
                    else
                        "" + '\u221E'
                } else {
                    return nf.format(value)
                }
            }
        }
        // Three x labels, placed at exact rather than rounded positions.
        gv.gridLabelRenderer.numHorizontalLabels = 3
        gv.gridLabelRenderer.setHumanRounding(false)

        // Both axes are pinned to the series' own bounds, so the graph spans exactly the data.
        gv.viewport.apply {
            isYAxisBoundsManual = true
            setMinY(lgs.getLowestValueY())
            setMaxY(lgs.getHighestValueY())
            isXAxisBoundsManual = true
            setMinX(lgs.getLowestValueX())
            setMaxX(lgs.getHighestValueX())
        }

        return gv
    }

    private fun showChoosePeriodDialog() {
        // This is -1 when periodType is null or not in periodValues; then no item is checked and
        // the reset button is left out.
        val currentPeriodValueIndex = periodValues.indexOf(periodType)

        MaterialAlertDialogBuilder(requireContext())
            .setTitle(R.string.title_period)
            .setNegativeButton(R.string.action_cancel, null)
            .setSingleChoiceItems(periodTitles.toTypedArray(), currentPeriodValueIndex) { dialog, which ->
                periodType = periodValues[which]
                // Picking an item stores its code from the parallel array and refreshes at once.
                updateAllViews()
                dialog.dismiss()
            }
            .apply {
                if (currentPeriodValueIndex != -1) {
                    // Reset reuses the clear icon's handler, so it goes through the same lock
                    // check and refresh.
                    setNeutralButton(R.string.filter_reset_action) { _, _ ->
                        binding.ivClearPeriod.performClick()
                    }
                }
            }
            .show()
    }

    private fun getPeriodCurrentTitle(): String? {
        // Looks up the title by the code's index; a null or unknown code gives null, which shows
        // as empty text.
        val currentPeriodValueIndex = periodValues.indexOf(periodType)
        return if (currentPeriodValueIndex >= 0 && currentPeriodValueIndex < periodValues.size) {
            periodTitles[currentPeriodValueIndex]
        } else {
            null
        }
    }

    private fun showChooseDayDialog(landmarks: List<String>) {
        // This is -1 when no landmark is set or it is not among the listed landmarks; then nothing
        // is checked and no reset button appears.
        val currentLandmarkIndex = landmarks.indexOf(landmark)

        MaterialAlertDialogBuilder(requireContext())
            .setTitle(R.string.title_programDay)
            .setNegativeButton(R.string.action_cancel, null)
            .setSingleChoiceItems(
                landmarks.toTypedArray(),
                currentLandmarkIndex
            ) { dialog, which ->
                landmark = landmarks[which]
                updateAllViews()
                dialog.dismiss()
            }
            .apply {
                if (currentLandmarkIndex != -1) {
                    // Reset goes through ivClearDay, which clears the landmark and refreshes.
                    setNeutralButton(R.string.filter_reset_action) { _, _ ->
                        binding.ivClearDay.performClick()
                    }
                }
            }.show()
    }
}

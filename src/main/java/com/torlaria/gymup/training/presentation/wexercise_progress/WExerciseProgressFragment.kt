/*
 * Shows line graphs of one exercise's history across past workouts: max weight, max 1RM, tonnage,
 * repsAmount, distance, time, average rest and effort. onCreate loads the exercise and marks it
 * stale whenever the repository reports a change to it. onCreateView reloads it if marked,
 * restores the saved period type and calls updateAllViews. updateAllViews sets the filter labels,
 * then runs calcSeries on a background dispatcher, which turns the period and program-day filters
 * into one query and fills eight nullable series fields; fillGraphsSection reads those fields on
 * the main thread and shows one GraphView per non-null series. Dialogs and clear icons change
 * periodType or landmark and refresh again, and tapping a point offers a snackbar link to that
 * workout exercise.
 */
package com.torlaria.gymup.training.presentation.wexercise_progress

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ListView
import androidx.core.os.bundleOf
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.torlaria.app_wear.utils.color
import com.torlaria.app_wear.utils.setOnSafeClickListener
import com.torlaria.app_wear.utils.toHumanDate
import com.torlaria.app_wear.utils.toHumanDate3
import com.torlaria.app_wear.utils.toWLN
import com.torlaria.app_wear.utils.toast
import com.torlaria.app_wear.utils.UnitHelper
import com.torlaria.gymup.R
import com.torlaria.gymup.common.domain.LocaleRepo
import com.torlaria.gymup.common.presentation.base.fragment.MyFragment
import com.torlaria.gymup.common.presentation.base.fragment.UserChangeController
import com.torlaria.gymup.common.presentation.base.fragment.UserIntegrationLevel
import com.torlaria.gymup.common.utils.navigateSafe
import com.torlaria.gymup.config.domain.ConfigRepo
import com.torlaria.gymup.databinding.FragmentExecProgressBinding
import com.torlaria.gymup.purchase.domain.BillingAggregatorRepo
import com.torlaria.gymup.th_exercise.domain.ThExercise
import com.torlaria.gymup.th_exercise.domain.ThExerciseRepo
import com.torlaria.gymup.training.domain.entity.WExercise
import com.torlaria.gymup.training.domain.entity.effortAutoInPercents
import com.torlaria.gymup.training.domain.entity.get1RM
import com.torlaria.gymup.training.domain.entity.getFullWeight
import com.torlaria.gymup.training.domain.repository.WorkoutRepo
import com.torlaria.gymup.training.presentation.wexercise_results.WExerciseResultsFragmentDirections
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.jjoe64.graphview.DefaultLabelFormatter
import com.jjoe64.graphview.GraphView
import com.jjoe64.graphview.series.DataPoint
import com.jjoe64.graphview.series.LineGraphSeries
import com.jjoe64.graphview.series.OnDataPointTapListener
import java.text.NumberFormat
import java.util.Calendar
import java.util.Collections
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.koin.android.ext.android.inject

/**
 * Progress screen for th exercise. It displays graphs of progress
 */
class WExerciseProgressFragment: MyFragment(), UserChangeController {

    /**
     * Read from the fragment arguments, whose keys thExerciseId, landmark and inResultScreenMode
     * are the same ones newInstanceForViewPager writes.
     */
    private val args: WExerciseProgressFragmentArgs by navArgs()

    private lateinit var binding: FragmentExecProgressBinding
    private val configRepo: ConfigRepo by inject()
    private val thExerciseRepo: ThExerciseRepo by inject()
    private val billingAggregatorRepo: BillingAggregatorRepo by inject()
    private val localeRepo: LocaleRepo by inject()
    private val workoutRepo: WorkoutRepo by inject()

    /**
     * Stays uninitialized when onCreate finds no exercise for the id; checkEntity tests this
     * before any view is built.
     */
    private lateinit var thExercise: ThExercise
    /**
     * Set by the change flow collected in onCreate and consumed by checkEntity, which reloads the
     * exercise once and clears the flag.
     */
    private var thExerciseChanged = false
    /**
     * Null means no period filter, so calcSeries passes no date bounds and no workout count;
     * onCreateView replaces this default with the stored config value when isPeriodTypeValid
     * accepts it.
     */
    private var periodType: String? = PERIOD_TYPE_LAST_5W
    /**
     * Starts from the navigation argument and is passed to getRelationWExercises as the
     * program-day filter.
     */
    private var landmark: String? = null // can be null if not chosen

    /**
     * Written by calcSeries on a background dispatcher and read by fillGraphsSection on the main
     * thread; each stays null when its metric has no points, which hides that graph.
     */
    private var lgsMaxWeight: LineGraphSeries<DataPoint>? = null
    private var lgsMax1RM: LineGraphSeries<DataPoint>? = null
    private var lgsTonnage: LineGraphSeries<DataPoint>? = null
    private var lgsKpsh: LineGraphSeries<DataPoint>? = null
    private var lgsDistance: LineGraphSeries<DataPoint>? = null
    private var lgsTime: LineGraphSeries<DataPoint>? = null
    private var lgsAvgRestTime: LineGraphSeries<DataPoint>? = null
    private var lgsEffort: LineGraphSeries<DataPoint>? = null
    /**
     * The same exercises the graphs were built from, sorted by start time; the tap listener
     * searches it to map a point back to its workout exercise.
     */
    private var wExercises: List<WExercise> = ArrayList()
    /**
     * Set by fillGraphView when any container is shown, and decides whether the hint appears
     * instead of graphs.
     */
    private var anyGraphShown = false

    /**
     * Parallel resource arrays: a period's title is read at the index of its value, so both must
     * keep the same order and length.
     */
    private val periodValues by lazy { resources.getStringArray(R.array.periodValues).toList() }
    private val periodTitles by lazy { resources.getStringArray(R.array.periodTitles).toList() }

    override val userIntegrationLevel = UserIntegrationLevel.ALLOW_CHANGE_AND_UPDATE_ON_CHANGE


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The elvis return leaves thExercise unset when the repository has no such id, so
        // onCreateView pops back instead of building the screen.
        thExercise = thExerciseRepo.getThExercise(args.thExerciseId) ?: return
        landmark = args.landmark

        // Only events carrying this exercise's id mark it stale, and the reload waits for the next
        // onCreateView, so a view built after the change uses fresh data.
        thExerciseRepo.listenThExerciseChange()
            .filter { it == thExercise.id }
            .onEach { thExerciseChanged = true }
            .launchIn(lifecycleScope)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Returning null right after popping avoids inflating a screen for an exercise that cannot
        // be loaded.
        if (!checkEntity()) {
            findNavController().popBackStack()
            return null
        }

        binding = FragmentExecProgressBinding.inflate(layoutInflater)

        act.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        // A stored value outside the eight PERIOD_TYPE constants is ignored and the current value
        // is kept; for example, an unknown string leaves last5w.
        if (isPeriodTypeValid(configRepo.progressPeriodType)) {
            periodType = configRepo.progressPeriodType
        }

        // Starts the first data load; setListeners follows so that filter changes trigger this
        // same refresh.
        updateAllViews()
        setListeners()
        return binding.root
    }

    /**
     * Returns false when the exercise was never loaded or when a flagged reload finds nothing;
     * when it returns true, thExercise holds current data.
     */
    private fun checkEntity(): Boolean {
        if (!this::thExercise.isInitialized) {
            return false
        } else if (thExerciseChanged) {
            thExerciseChanged = false
            thExercise = thExerciseRepo.getThExercise(thExercise.id) ?: return false
        }
        return true
    }

    private fun setListeners() {
        // Choosing or clearing a period goes through isLockProgress, while the program-day filter
        // below has no such check.
        binding.tvPeriod.setOnSafeClickListener {
            if (isLockProgress()) {
                act.showAvailableInProSnackbar("chooseProgressPeriod")
            } else {
                showChoosePeriodDialog()
            }
        }
        binding.ivClearPeriod.setOnSafeClickListener {
            if (isLockProgress()) {
                act.showAvailableInProSnackbar("clearProgressPeriod")
            } else {
                periodType = null
                updateAllViews()
            }
        }
        binding.tvDay.setOnSafeClickListener {
            // Landmarks are fetched on every tap, so the dialog lists the current program days; an
            // empty list shows an error toast instead.
            val landmarks = workoutRepo.getLandmarks(thExercise)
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

        binding.incHint.root.setOnSafeClickListener {
            act.showHintDialog(getString(R.string.wExercise_progressHint_msg))
        }
    }

    /**
     * Locked only when both checks deny; for example, no full access but allowChangeProgressPeriod
     * set to true leaves it unlocked.
     */
    private fun isLockProgress() =
        !billingAggregatorRepo.isFullAccess && !configRepo.allowChangeProgressPeriod

    private fun updateAllViews() {
        updateFilterSection()
        // Repository queries and point building run on Dispatchers.Default, and views are touched
        // only after the switch back to Main; the work is bound to lifecycleScope and is cancelled
        // with the fragment.
        lifecycleScope.launch(Dispatchers.Default) {
            calcSeries()
            withContext(Dispatchers.Main) {
                fillGraphsSection()
            }
        }
    }

    private fun updateFilterSection() {
        // A null period shows an empty label and hides its clear icon; landmark below is handled
        // the same way.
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
        // All three stay null when periodType is null, which means no date bounds and no count
        // limit in the query.
        var startTime: Long? = null
        var finishTime: Long? = null
        var lastNWorkouts: Int? = null
        if (periodType != null) {
            // The start bound begins today at 00:00:00 and the end bound ends today at 23:59:59;
            // each case below only shifts these two.
            val fromCal = Calendar.getInstance().apply {
                set(Calendar.HOUR_OF_DAY, 0)
                set(Calendar.MINUTE, 0)
                set(Calendar.SECOND, 0)
            }
            val toCal = Calendar.getInstance().apply {
                set(Calendar.HOUR_OF_DAY, 23)
                set(Calendar.MINUTE, 59)
                set(Calendar.SECOND, 59)
            }
            when (periodType) {
                PERIOD_TYPE_LAST_30D -> {
                    // Spans from midnight 30 days back to the end of today, so the range covers 31
                    // calendar days, today included.
                    fromCal.add(Calendar.DAY_OF_YEAR, -30)
                    startTime = fromCal.timeInMillis
                    finishTime = toCal.timeInMillis
                }
                PERIOD_TYPE_LAST_90D -> {
                    fromCal.add(Calendar.DAY_OF_YEAR, -90)
                    startTime = fromCal.timeInMillis
                    finishTime = toCal.timeInMillis
                }
                PERIOD_TYPE_THIS_MONTH -> {
                    // Moves the start to day 1 of the current month, while the end stays at today
                    // 23:59:59.
                    fromCal.set(Calendar.DAY_OF_MONTH, 1)
                    startTime = fromCal.timeInMillis
                    finishTime = toCal.timeInMillis
                }
                PERIOD_TYPE_THIS_YEAR -> {
                    fromCal.set(Calendar.DAY_OF_YEAR, 1)
                    startTime = fromCal.timeInMillis
                    finishTime = toCal.timeInMillis
                }
                PERIOD_TYPE_LAST_MONTH -> {
                    // Both bounds move back one month, then the end jumps to that month's last day
                    // through getActualMaximum; run on the 10th of a month, it spans day 1 to day
                    // 28–31 of the previous month.
                    fromCal.add(Calendar.MONTH, -1)
                    fromCal.set(Calendar.DAY_OF_MONTH, 1)
                    toCal.add(Calendar.MONTH, -1)
                    toCal.set(Calendar.DAY_OF_MONTH, toCal.getActualMaximum(Calendar.DAY_OF_MONTH))
                    startTime = fromCal.timeInMillis
                    finishTime = toCal.timeInMillis
                }
                PERIOD_TYPE_LAST_YEAR -> {
                    // Same pattern with years: day 1 to day 365 or 366 of the previous year.
                    fromCal.add(Calendar.YEAR, -1)
                    fromCal.set(Calendar.DAY_OF_YEAR, 1)
                    toCal.add(Calendar.YEAR, -1)
                    toCal.set(Calendar.DAY_OF_YEAR, toCal.getActualMaximum(Calendar.DAY_OF_YEAR))
                    startTime = fromCal.timeInMillis
                    finishTime = toCal.timeInMillis
                }
                // Count-based periods set no dates, and the repository is asked for the last N
                // workouts instead.
                PERIOD_TYPE_LAST_5W -> lastNWorkouts = 5
                PERIOD_TYPE_LAST_15W -> lastNWorkouts = 15
            }
        }

        // Calculate points to display and then create series (data points)
        val pointsMaxWeight: MutableList<DataPoint> = ArrayList()
        val pointsTonnage: MutableList<DataPoint> = ArrayList()
        val pointsKpsh: MutableList<DataPoint> = ArrayList()
        val pointsDistance: MutableList<DataPoint> = ArrayList()
        val pointsTime: MutableList<DataPoint> = ArrayList()
        val pointsMax1RM: MutableList<DataPoint> = ArrayList()
        val pointsAvgRestTime: MutableList<DataPoint> = ArrayList()
        val pointsEffort: MutableList<DataPoint> = ArrayList()

        // unit codes of UnitHelper
        val unitWeight: Int
        val unitDistance: Int
        // The codes are only passed on to getFullWeight, get1RM and UnitHelper.convert, and the
        // metric flag picks one pair for the whole calculation.
        if (localeRepo.metricSystem) {
            unitWeight = 1
            unitDistance = 2
        } else {
            unitWeight = 3
            unitDistance = 3
        }
        // Period bounds, landmark and count go in one call, and any of them may be null.
        wExercises = workoutRepo.getRelationWExercises(thExercise, landmark, startTime, finishTime, lastNWorkouts)
        // Ascending start time puts the points into each series in increasing x order; a null
        // start time counts as 0 and sorts first.
        Collections.sort(wExercises) { wExercise1, wExercise2 -> (wExercise1.startDateTime ?: 0L).compareTo(wExercise2.startDateTime ?: 0L) }

        // Each workout exercise adds at most one point to each of the eight lists.
        for (aWExercise in wExercises) {
            searchPoints(aWExercise, unitWeight, unitDistance, pointsMaxWeight, pointsTonnage, pointsKpsh, pointsDistance, pointsTime, pointsMax1RM, pointsAvgRestTime, pointsEffort)
        }

        // create series from points
        lgsMaxWeight = getLineGraphSeries(pointsMaxWeight, R.color.red)
        lgsMax1RM = getLineGraphSeries(pointsMax1RM, R.color.orange_pastel)
        lgsTonnage = getLineGraphSeries(pointsTonnage, R.color.gray)
        lgsKpsh = getLineGraphSeries(pointsKpsh, R.color.blue)
        lgsDistance = getLineGraphSeries(pointsDistance, R.color.green_pastel)
        lgsTime = getLineGraphSeries(pointsTime, R.color.blue_primary)
        lgsAvgRestTime = getLineGraphSeries(pointsAvgRestTime, R.color.yellow_pastel)
        lgsEffort = getLineGraphSeries(pointsEffort, R.color.purple)
    }

    private fun getLineGraphSeries(dataPoints: List<DataPoint>, colorResId: Int): LineGraphSeries<DataPoint>? {
        // An empty list yields null instead of a series, which fillGraphView treats as hiding that
        // graph.
        if (dataPoints.isEmpty()) return null
        return LineGraphSeries(dataPoints.toTypedArray()).apply {
            color = this@WExerciseProgressFragment.color(colorResId)
            isAnimated = true
            isDrawDataPoints = true
            // Every series shares one tap listener, which finds the workout exercise from the
            // tapped x value.
            setOnDataPointTapListener(onDataPointTapListener)
        }
    }

    private val onDataPointTapListener = OnDataPointTapListener { _, dataPoint ->
        val exerciseFinish = Date(dataPoint.x.toLong())
        // x holds the start time in milliseconds that searchPoints stored through DataPoint(Date,
        // …); matching is by exact equality and takes the first hit, and a point built from a null
        // start time sits at 0 and matches no exercise.
        wExercises.firstOrNull { it.startDateTime == exerciseFinish.time }
            ?.let { wExercise ->
                val workoutLandmark = workoutRepo.getWorkout(wExercise.workoutId)?.landmark ?: ""
                val snTitle = String.format(
                    "%s - %s %s",
                    toWLN(dataPoint.y.toFloat()),
                    toHumanDate3(dataPoint.x.toLong(), context),
                    workoutLandmark
                )
                act.showCommonSnackbar(snTitle, getString(R.string.action_open)) {
                    // When newInstanceForViewPager created the fragment, the flag is true and the
                    // action comes from WExerciseResultsFragmentDirections; otherwise this
                    // fragment's own action is used. Both open the same workout exercise id.
                    val direction = if (!args.inResultScreenMode) {
                        WExerciseProgressFragmentDirections
                            .actionWExerciseProgressFragmentToWExerciseFragment(wExercise.id)
                    } else {
                        WExerciseResultsFragmentDirections
                            .actionWExerciseResultsFragmentToWExerciseFragment(wExercise.id)
                    }
                    findNavController().navigateSafe(direction)
                }
            }
    }

    private fun searchPoints(
        wExercise: WExercise,
        unitWeight: Int,
        unitDistance: Int,
        pointsMaxWeight: MutableList<DataPoint>,
        pointsTonnage: MutableList<DataPoint>,
        pointsKpsh: MutableList<DataPoint>,
        pointsDistance: MutableList<DataPoint>,
        pointsTime: MutableList<DataPoint>,
        pointsMax1RM: MutableList<DataPoint>,
        pointsAvgRestTime: MutableList<DataPoint>,
        pointsEffort: MutableList<DataPoint>
    ) {
        // A null start time becomes epoch 0, which the x-axis formatter draws as an infinity sign.
        val exerciseFinish = Date(wExercise.startDateTime ?: 0)

        // calculate max weight for sets in the exercise
        if (wExercise.isMeasureWeight) {
            // Seeding from the first set instead of comparing against 0 makes the maxima start
            // from real set values; with no sets, both points are still added at 0.
            var maxWeight = 0f
            var max1RM = 0f
            for ((nProgressSet, set) in workoutRepo.getSets(wExercise.id).withIndex()) {
                if (nProgressSet == 0) {
                    maxWeight = set.getFullWeight(unitWeight)
                    max1RM = set.get1RM(unitWeight)
                } else {
                    if (set.getFullWeight(unitWeight) > maxWeight) maxWeight = set.getFullWeight(unitWeight)
                    if (set.get1RM(unitWeight) > max1RM) max1RM = set.get1RM(unitWeight)
                }
            }
            // Tonnage is converted from unit code 1 to the chosen weight code and is skipped when
            // null, unlike the two maxima which always get a point.
            pointsMaxWeight.add(DataPoint(exerciseFinish, maxWeight.toDouble()))
            wExercise.tonnageKg?.let {
                pointsTonnage.add(
                    DataPoint(exerciseFinish, UnitHelper.convert(it, 1, unitWeight).toDouble())
                )
            }
            pointsMax1RM.add(DataPoint(exerciseFinish, max1RM.toDouble()))
        }
        if (wExercise.isMeasureDistance) {
            wExercise.distanceM?.let {
                // The target code here is picked from the metric flag, and the source code 12 is
                // converted to it.
                val unitTo = if (localeRepo.metricSystem) 13 else 15
                pointsDistance.add(
                    DataPoint(exerciseFinish, UnitHelper.convert(it, 12, unitTo).toDouble())
                )
            }
        }
        if (wExercise.isMeasureTime) {
            wExercise.timeMin?.let {
                pointsTime.add(DataPoint(exerciseFinish, it.toDouble()))
            }
        }
        // repsAmount gives a point whenever it is present, whatever the measure type.
        wExercise.repsAmount?.let {
            pointsKpsh.add(DataPoint(exerciseFinish, it.toDouble()))
        }
        if (wExercise.avgRestTimeMs != null) {
            // Whole seconds: 90 500 ms gives 90 and is plotted; 800 ms gives 0 and 600 000 ms
            // gives 600, and both fall outside 1..599 and are dropped.
            val restTimeSec = wExercise.avgRestTimeMs!! / 1000
            if (restTimeSec in 1..599) { // don't show too high rest time in chart
                pointsAvgRestTime.add(DataPoint(exerciseFinish, restTimeSec.toDouble()))
            }
        }
        // Only effort above zero gets a point.
        if (wExercise.effortAutoInPercents() > 0) {
            pointsEffort.add(DataPoint(exerciseFinish, wExercise.effortAutoInPercents().toDouble()))
        }
    }


    /**
     * Fill graph section on screen. Each time from scratch
     */
    fun fillGraphsSection() {
        // Reset before the eight calls so the hint reflects only this pass.
        anyGraphShown = false

        // fill view for each graph
        fillGraphView(binding.flGraphMaxWeight, lgsMaxWeight, R.string.record_maxWeight_title)
        fillGraphView(binding.flGraphMax1RM, lgsMax1RM, R.string.record_max1RM_title)
        fillGraphView(binding.flGraphTonnage, lgsTonnage, R.string.record_maxTonnage_title)
        fillGraphView(binding.flGraphKpsh, lgsKpsh, R.string.wExercise_graphKpsh_title)
        fillGraphView(binding.flGraphDistance, lgsDistance, R.string.msg_distance)
        fillGraphView(binding.flGraphTime, lgsTime, R.string.msg_time)
        fillGraphView(binding.flGraphAvgRestTime, lgsAvgRestTime, R.string.wExercise_avgRestTime_title)
        fillGraphView(binding.flGraphEffort, lgsEffort, R.string.msg_effort)

        binding.incHint.root.visibility = if (anyGraphShown) View.GONE else View.VISIBLE
    }


    private fun fillGraphView(container: FrameLayout, lgs: LineGraphSeries<DataPoint>?, strId: Int) {
        // Hidden first, so a metric that lost all its points since the last pass disappears; a
        // present series replaces the old graph view instead of adding a second one.
        container.visibility = View.GONE
        if (lgs != null) {
            container.visibility = View.VISIBLE
            container.removeAllViews()
            val graphTitle = getString(strId)
            container.addView(getGraphView(lgs, graphTitle))
            anyGraphShown = true
        }
    }

    /**
     * Builds a new GraphView on every refresh, with the series' own minimum and maximum as fixed
     * axis bounds and date labels on x.
     */
    private fun getGraphView(
        lgs: LineGraphSeries<DataPoint>,
        title: String
    ): GraphView = GraphView(requireContext()).apply {
        this.title = title
        addSeries(lgs) // data

        // set formatter
        val nf = NumberFormat.getInstance().apply {
            // Y labels use the default-locale NumberFormat with no fraction digits, so 72.6 shows
            // as 73.
            maximumFractionDigits = 0
        }
        gridLabelRenderer.labelFormatter = object : DefaultLabelFormatter() {
            override fun formatLabel(value: Double, isValueX: Boolean): String {
                // X values are milliseconds; any value at or below 1 shows as an infinity sign,
                // which covers points placed at 0 for a null start time.
                return if (isValueX) { // milliseconds
                    if (value > 1) {
                        toHumanDate(value.toLong(), this@WExerciseProgressFragment.context)
                    } else {
                        "\u221e"
                    }
                } else {
                    nf.format(value)
                }
            }
        }
        // Three x labels, with human rounding off so label positions are not moved to rounded
        // values.
        gridLabelRenderer.numHorizontalLabels = 3
        gridLabelRenderer.isHumanRounding = false;

        // set viewport params
        viewport.apply {
            // Manual bounds fit the viewport exactly to the series' extremes on both axes.
            isYAxisBoundsManual = true
            setMinY(lgs.lowestValueY)
            setMaxY(lgs.highestValueY)
            isXAxisBoundsManual = true
            setMinX(lgs.lowestValueX)
            setMaxX(lgs.highestValueX)
        }
    }

    /********************** Period Dialog ********************************************************/

    /**
     * Show dialog with choice of displayed period.
     * Called only if changing the period isn't locked
     */
    private fun showChoosePeriodDialog() {
        // -1 when periodType is null or missing from periodValues; then no item is checked and the
        // reset button below is not added.
        val periodCurrentIndex = periodValues.indexOf(periodType)

        MaterialAlertDialogBuilder(requireContext())
            .setTitle(R.string.title_period)
            .setNegativeButton(R.string.action_cancel, null)
            .setSingleChoiceItems(
                periodTitles.toTypedArray(),
                periodCurrentIndex
            ) { dialog, item ->
                periodType = periodValues[item]
                // The chosen index is read from periodValues, which lines up with periodTitles,
                // and the refresh runs before the dialog closes.
                updateAllViews()
                dialog.dismiss()
            }
            .apply {
                if (periodCurrentIndex != ListView.INVALID_POSITION) {
                    // Reset reuses the clear icon's click handler, so it goes through the same
                    // lock check and refresh.
                    setNeutralButton(R.string.filter_reset_action) { _, _ ->
                        binding.ivClearPeriod.performClick()
                    }
                }
            }
            .show()
    }

    /**
     * Return localized name of displayed time for src param [periodType]
     */
    private fun getPeriodCurrentTitle(): String? {
        val index = periodValues.indexOf(periodType)
        // The bounds check turns a null or unknown periodType into a null title.
        return if (index in periodValues.indices) periodTitles[index] else null
    }

    /********************** SelectDay Dialog *****************************************************/

    /**
     * Show dialog with choice of program day
     */
    private fun showChooseDayDialog(landmarks: List<String>) {
        // -1 when no landmark is set or it is no longer in the list, so nothing is preselected and
        // no reset button appears.
        val currentItemIndex = landmarks.indexOf(landmark)
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(R.string.title_programDay)
            .setNegativeButton(R.string.action_cancel, null)
            .setSingleChoiceItems(
                landmarks.toTypedArray(),
                currentItemIndex
            ) { dialog, item ->
                landmark = landmarks[item]
                updateAllViews()
                dialog.dismiss()
            }
            .apply {
                if (currentItemIndex != ListView.INVALID_POSITION) {
                    setNeutralButton(R.string.filter_reset_action) { _, _ ->
                        binding.ivClearDay.performClick()
                    }
                }
            }
            .show()
    }


    companion object {

        /**
         * Keys of the bundle built below; they match the names read through args.
         */
        private const val ARGUMENT_TH_EXERCISE_ID = "thExerciseId"
        private const val ARGUMENT_LANDMARK = "landmark"
        private const val ARGUMENT_IN_RESULT_SCREEN_MODE = "inResultScreenMode"

        private const val PERIOD_TYPE_LAST_30D = "last30d"
        private const val PERIOD_TYPE_LAST_90D = "last90d"
        private const val PERIOD_TYPE_THIS_MONTH = "thisM"
        private const val PERIOD_TYPE_LAST_MONTH = "lastM"
        private const val PERIOD_TYPE_THIS_YEAR = "thisY"
        private const val PERIOD_TYPE_LAST_YEAR = "lastY"
        private const val PERIOD_TYPE_LAST_5W = "last5w"
        private const val PERIOD_TYPE_LAST_15W = "last15w"

        /**
         * Accepts only the eight constants; null or any other string returns false.
         */
        fun isPeriodTypeValid(periodType: String?): Boolean {
            arrayOf(
                PERIOD_TYPE_LAST_30D,
                PERIOD_TYPE_LAST_90D,
                PERIOD_TYPE_THIS_MONTH,
                PERIOD_TYPE_LAST_MONTH,
                PERIOD_TYPE_THIS_YEAR,
                PERIOD_TYPE_LAST_YEAR,
                PERIOD_TYPE_LAST_5W,
                PERIOD_TYPE_LAST_15W
            ).forEach {
                if (it == periodType) return true
            }
            return false
        }

        /**
         * For displaying in ViewPager
         */
        @JvmStatic
        fun newInstanceForViewPager(thExerciseId: Long, landmark: String? = null) =
            WExerciseProgressFragment().apply {
                // Pages turn off toolbar subtitle changes, and setting inResultScreenMode to true
                // makes the tap snackbar navigate with the results screen's action.
                setAllowToolbarSubtitleChanging(false)
                arguments = bundleOf(
                    ARGUMENT_TH_EXERCISE_ID to thExerciseId,
                    ARGUMENT_LANDMARK to landmark,
                    ARGUMENT_IN_RESULT_SCREEN_MODE to true
                )
            }
    }
}

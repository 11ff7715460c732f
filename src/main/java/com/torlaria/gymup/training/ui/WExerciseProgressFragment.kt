/*
 * Shows progress graphs for one program exercise across the workout exercises recorded for it,
 * filtered by a period and an optional program day. onCreate loads the ThExercise from the
 * navigation arguments and watches it for changes. onCreateView then calls updateAllViews, which
 * refreshes the filter labels, builds eight LineGraphSeries in calcSeries on Dispatchers.Default,
 * and lays them out as GraphViews on the main thread. The shared filter state is periodType and
 * landmark; each dialog or clear button changes it and calls updateAllViews again. Tapping a point
 * finds its WExercise in wExercises and offers to open it.
 */
package com.torlaria.gymup.training.ui

import a.ProFeatures
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.torlaria.app_wear.common.toWLN
import com.torlaria.app_wear.common.toast
import com.torlaria.gymup.R
import com.torlaria.gymup.common.model.LocaleManager
import com.torlaria.gymup.common.model.NoEntityException
import com.torlaria.gymup.common.ui.base.fragment.MyFragment
import com.torlaria.gymup.common.utils.DateUtils
import com.torlaria.gymup.common.utils.navigateSafe
import com.torlaria.gymup.data.legacy.ConfigManager
import com.torlaria.gymup.databinding.FragmentExecProgressBinding
import com.torlaria.gymup.exercise.model.ThExercise
import com.torlaria.gymup.exercise.model.ThExerciseManager
import com.torlaria.gymup.training.model.WExercise
import com.torlaria.gymup.training.model.WorkoutManager
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.jjoe64.graphview.DefaultLabelFormatter
import com.jjoe64.graphview.GraphView
import com.jjoe64.graphview.series.DataPoint
import com.jjoe64.graphview.series.LineGraphSeries
import com.jjoe64.graphview.series.OnDataPointTapListener
import java.text.NumberFormat
import java.util.Calendar
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class WExerciseProgressFragment : MyFragment() {
    companion object {
        /**
         * calcSeries recognises only these strings; any other non-null periodType matches no
         * branch and leaves every bound at -1.
         */
        private const val PERIOD_TYPE_LAST_30D = "last30d"
        private const val PERIOD_TYPE_LAST_90D = "last90d"
        private const val PERIOD_TYPE_THIS_MONTH = "thisM"
        private const val PERIOD_TYPE_LAST_MONTH = "lastM"
        private const val PERIOD_TYPE_THIS_YEAR = "thisY"
        private const val PERIOD_TYPE_LAST_YEAR = "lastY"
        const val PERIOD_TYPE_LAST_5W = "last5w"
        private const val PERIOD_TYPE_LAST15W = "last15w"
        /**
         * These bundle keys match the property names later read through args (thExerciseId,
         * landmark, inResultScreenMode).
         */
        private const val ARGUMENT_TH_EXERCISE_ID = "thExerciseId"
        private const val ARGUMENT_LANDMARK = "landmark"
        private const val ARGUMENT_IN_RESULT_SCREEN_MODE = "inResultScreenMode"

        /**
         * Returns false for null, because null is not an element of the array; onCreateView uses
         * this to accept or ignore the stored ConfigManager value.
         */
        fun isPeriodTypeValid(periodType: String?) =
                periodType in arrayOf(PERIOD_TYPE_LAST_30D, PERIOD_TYPE_LAST_90D,
                        PERIOD_TYPE_THIS_MONTH, PERIOD_TYPE_LAST_MONTH, PERIOD_TYPE_THIS_YEAR,
                        PERIOD_TYPE_LAST_YEAR, PERIOD_TYPE_LAST_5W, PERIOD_TYPE_LAST15W)

        /**
         * Always sets inResultScreenMode to true, so the tap listener then navigates with the
         * WExerciseResultsFragmentDirections action.
         */
        @JvmStatic
        fun newInstanceForViewPager(thExerciseId: Long, landmark: String? = null) =
                WExerciseProgressFragment().apply {
                    arguments = bundleOf(
                            ARGUMENT_TH_EXERCISE_ID to thExerciseId,
                            ARGUMENT_LANDMARK to landmark,
                            ARGUMENT_IN_RESULT_SCREEN_MODE to true
                    )
                }
    }

    /**
     * Read lazily from the fragment arguments on first access in onCreate.
     */
    private val args: WExerciseProgressFragmentArgs by navArgs()


    /**
     * Viewpager передаст сюда thExerciseId
     */
    internal var thExercise: ThExercise? = null
    /**
     * Day filter passed to WorkoutManager.getRelationWExercises; null means no day filter and
     * hides ivClearDay.
     */
    private var landmark: String? = null
    /**
     * fillGraphsSection resets it and fillGraphView sets it, so after a fill it says whether the
     * hint should stay hidden.
     */
    private var anyGraphShown = false // показан ли хотя бы один график
    /**
     * Set by the change flow collected in onCreate and consumed by checkEntity, which reloads the
     * exercise on the next onCreateView.
     */
    private var thExerciseChanged = false // нужна для отслеживания изменения программного упражнения
    /**
     * Assigned only in onCreateView after checkEntity passes; all view code below relies on that.
     */
    private lateinit var binding: FragmentExecProgressBinding

    // LineGraphSeries - серии содержащие точки кривой
    private var lgsMaxWeight: LineGraphSeries<DataPoint>? = null
    /**
     * Each lgs field is written by calcSeries on Dispatchers.Default and read on Main by
     * fillGraphsSection; null means that metric had no points and its container is hidden.
     */
    private var lgsTonnage: LineGraphSeries<DataPoint>? = null
    private var lgsKpsh: LineGraphSeries<DataPoint>? = null
    private var lgsDistance: LineGraphSeries<DataPoint>? = null
    private var lgsTime: LineGraphSeries<DataPoint>? = null
    private var lgsMax1RM: LineGraphSeries<DataPoint>? = null
    private var lgsAvgRestTime: LineGraphSeries<DataPoint>? = null
    private var lgsEffort: LineGraphSeries<DataPoint>? = null

    /**
     * Период, значение
     */
    private var periodType: String? = PERIOD_TYPE_LAST_5W

    // значения типов периода
    private val periodValues: List<String> by lazy {
        // Parallel to periodTitles: the dialog and getPeriodCurrentTitle map a value to its title
        // by the same index, so both arrays must keep the same order.
        app.resources.getStringArray(R.array.periodValues).toList()
    }

    // отображаемые названия типов периода
    private val periodTitles: List<String> by lazy {
        app.resources.getStringArray(R.array.periodTitles).toList()
    }

    /**
     * Input:
     * - ARGUMENT_TH_EXERCISE_ID
     * - ARGUMENT_LANDMARK
     * - ARGUMENT_IN_RESULT_SCREEN_MODE
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If the exercise is missing, thExercise stays null and no change listener is registered;
        // onCreateView then pops the back stack.
        try {
            thExercise = ThExercise(args.thExerciseId)
        } catch (e: NoEntityException) {
            // упражнение не найдено
            return
        }
        landmark = args.landmark
        // Only events for this exercise id pass the filter, and they only set a flag; the reload
        // itself is deferred to checkEntity. Collection is tied to lifecycleScope.
        ThExerciseManager.listenThExerciseChange().filter { it == thExercise?.id }.onEach {
            thExerciseChanged = true
        }.launchIn(lifecycleScope)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Returning null after popBackStack leaves the fragment with no view when the exercise is
        // gone.
        if (!checkEntity()) {
            findNavController().popBackStack()
            return null
        }
        binding = FragmentExecProgressBinding.inflate(layoutInflater)
        act.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        // Runs on every view creation, so a stored valid period replaces whatever periodType held
        // before; a dialog choice is not written back here.
        if (isPeriodTypeValid(ConfigManager.progressPeriodType)) {
            periodType = ConfigManager.progressPeriodType
        }
        // Must come after binding is inflated, because updateFilterSection writes to its views
        // immediately.
        updateAllViews()
        setListeners()
        setHasOptionsMenu(true)
        return binding.root
    }

    /**
     * Returns false when no exercise was loaded, or when a pending change triggers a reload that
     * throws NoEntityException; it clears the flag before reloading.
     */
    private fun checkEntity(): Boolean {
        if (thExercise == null) return false
        if (thExerciseChanged) {
            thExerciseChanged = false
            try {
                thExercise = ThExercise(thExercise!!.id)
            } catch (e: NoEntityException) {
                return false
            }
        }
        return true
    }

    private fun setListeners() {
        binding.tvPeriod.setOnClickListener {
            // In the locked state the period can be neither chosen nor cleared; a snackbar is
            // shown instead.
            if (isLockProgress()) {
                act.showAvailableInProSnackbar("chooseProgressPeriod")
            } else {
                showChoosePeriodDialog()
            }
        }
        binding.ivClearPeriod.setOnClickListener {
            if (isLockProgress()) {
                act.showAvailableInProSnackbar("clearProgressPeriod")
            } else {
                // With periodType null, calcSeries skips the bounds block and passes -1 for the
                // date bounds and the count.
                periodType = null
                updateAllViews()
            }
        }
        binding.tvDay.setOnClickListener {
            // Lists the program days available for this exercise; with none, only a toast is
            // shown.
            val landmarks = WorkoutManager.getLandmarks(thExercise!!)
            if (landmarks.isEmpty()) {
                toast(R.string.wExercise_notFound_error)
            } else {
                showChooseDayDialog(landmarks)
            }
        }
        binding.ivClearDay.setOnClickListener {
            landmark = null
            updateAllViews()
        }
        binding.incHint.root.setOnClickListener {
            act.showHintDialog(getString(R.string.wExercise_progressHint_msg))
        }
    }

    /**
     * Progress is locked only when the user is not pro and ConfigManager does not allow changing
     * the period.
     */
    private fun isLockProgress() =
            !ProFeatures.isPro() && !ConfigManager.allowChangeProgressPeriod

    /**
     * Labels update synchronously. The query and series building run off the main thread, then the
     * graphs are filled back on Main because they touch views.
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

    /**
     * getPeriodCurrentTitle returns null for a value missing from periodValues, which shows an
     * empty label while the clear icon stays visible.
     */
    private fun updateFilterSection() {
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

    /**
     * Вычисляет заполненные точками LineGraphSeries
     */
    private fun calcSeries() {
        var afterDateTime =
            -1L // время в мс, если wExercise.startDateTime > afterDateTime, то используем
        var beforeDateTime =
            -1L // время в мс, если wExercise.startDateTime < beforeDateTime, то используем
        var xCount = -1 // кол-во последних результатов
        periodType?.let {
            // Start of today. Milliseconds are not reset, so they keep the current value, as they
            // do for calendarEnd.
            val calendarStart = Calendar.getInstance().apply {
                set(Calendar.HOUR_OF_DAY, 0)
                set(Calendar.MINUTE, 0)
                set(Calendar.SECOND, 0)
            }
            val calendarEnd = Calendar.getInstance().apply {
                set(Calendar.HOUR_OF_DAY, 23)
                set(Calendar.MINUTE, 59)
                set(Calendar.SECOND, 59)
            }

            // Example for last30d: on day 40 of the year, the start moves to day 10 at 00:00:00
            // and the end stays today at 23:59:59.
            when (periodType) {
                // The week types set no date bounds, only a count of the latest results.
                PERIOD_TYPE_LAST_5W -> xCount = 5
                PERIOD_TYPE_LAST15W -> xCount = 15
                PERIOD_TYPE_LAST_30D -> {
                    calendarStart.add(Calendar.DAY_OF_YEAR, -30)
                    afterDateTime = calendarStart.timeInMillis
                    beforeDateTime = calendarEnd.timeInMillis
                }
                PERIOD_TYPE_LAST_90D -> {
                    calendarStart.add(Calendar.DAY_OF_YEAR, -90)
                    afterDateTime = calendarStart.timeInMillis
                    beforeDateTime = calendarEnd.timeInMillis
                }
                // From the 1st of this month at 00:00:00 through today at 23:59:59.
                PERIOD_TYPE_THIS_MONTH -> {
                    calendarStart.run {
                        set(Calendar.DAY_OF_MONTH, 1)
                        afterDateTime = timeInMillis
                    }
                    calendarEnd.run {
                        beforeDateTime = timeInMillis
                    }
                }
                // add(MONTH, -1) clamps the day, so from the 31st of a month it lands on the last
                // day of the previous month. Start then moves to day 1, and end moves to
                // getActualMaximum of that month at 23:59:59.
                PERIOD_TYPE_LAST_MONTH -> {
                    calendarStart.run {
                        add(Calendar.MONTH, -1)
                        set(Calendar.DAY_OF_MONTH, 1)
                        afterDateTime = timeInMillis
                    }
                    calendarEnd.run {
                        add(Calendar.MONTH, -1)
                        set(Calendar.DAY_OF_MONTH, getActualMaximum(Calendar.DAY_OF_MONTH))
                        beforeDateTime = timeInMillis
                    }
                }
                // Same as the month case, one year back; getActualMaximum gives 365 or 366
                // depending on that previous year.
                PERIOD_TYPE_LAST_YEAR -> {
                    calendarStart.run {
                        add(Calendar.YEAR, -1)
                        set(Calendar.DAY_OF_YEAR, 1)
                        afterDateTime = timeInMillis
                    }
                    calendarEnd.run {
                        add(Calendar.YEAR, -1)
                        set(Calendar.DAY_OF_YEAR, getActualMaximum(Calendar.DAY_OF_YEAR))
                        beforeDateTime = timeInMillis
                    }
                }
                // From 1 January of the current year at 00:00:00 through today at 23:59:59.
                PERIOD_TYPE_THIS_YEAR -> {
                    calendarStart.run {
                        set(Calendar.DAY_OF_YEAR, 1)
                        afterDateTime = timeInMillis
                    }
                    calendarEnd.run {
                        beforeDateTime = timeInMillis
                    }
                }
            }
        }
        val maxWeights = ArrayList<DataPoint>()
        val tonnages = ArrayList<DataPoint>()
        val kpshs = ArrayList<DataPoint>()
        val distances = ArrayList<DataPoint>()
        val times = ArrayList<DataPoint>()
        val max1RMs = ArrayList<DataPoint>()
        val avgRestTimes = ArrayList<DataPoint>()
        val efforts = ArrayList<DataPoint>()
        // Unit codes chosen by the metric setting and passed unchanged to the WExercise getters.
        val weightUnit = if (LocaleManager.getInstance().isMetricSystem) 1 else 3
        val distanceUnit = if (LocaleManager.getInstance().isMetricSystem) 2 else 3

        // Sorting by startDateTime gives each series its points in ascending x order. The list is
        // also kept for the tap listener to map a point back to its exercise.
        wExercises = WorkoutManager.getRelationWExercises(thExercise!!, landmark, afterDateTime, beforeDateTime, xCount).sortedBy { it.startDateTime }
        for (we in wExercises) {
            searchPoints(we, weightUnit, distanceUnit, maxWeights, tonnages, kpshs, distances, times, max1RMs, avgRestTimes, efforts)
        }
        // Any list left empty yields a null series, which later hides that graph.
        lgsMaxWeight = getLineGraphSeries(maxWeights, R.color.red)
        lgsMax1RM = getLineGraphSeries(max1RMs, R.color.orange_pastel)
        lgsTonnage = getLineGraphSeries(tonnages, R.color.gray)
        lgsKpsh = getLineGraphSeries(kpshs, R.color.blue)
        lgsDistance = getLineGraphSeries(distances, R.color.green_pastel)
        lgsTime = getLineGraphSeries(times, R.color.blue_primary)
        lgsAvgRestTime = getLineGraphSeries(avgRestTimes, R.color.yellow_pastel)
        lgsEffort = getLineGraphSeries(efforts, R.color.purple)
    }

    /**
     * Returns null for an empty list; otherwise the series gets its color, animation, visible
     * points and the shared tap listener.
     */
    private fun getLineGraphSeries(dataPoints: List<DataPoint>, colorResId: Int): LineGraphSeries<DataPoint>? {
        if (dataPoints.isEmpty()) return null
        return LineGraphSeries(dataPoints.toTypedArray()).also {
            it.color = ContextCompat.getColor(act, colorResId)
            it.isAnimated = true
            it.isDrawDataPoints = true
            it.onDataPointTapListener = onDataPointTapListener
        }
    }

    /**
     * dataPoint.x holds epoch milliseconds from the DataPoint(Date, y) constructor, so the match
     * with startDateTime is exact. The first match wins; with no match, nothing happens.
     */
    private val onDataPointTapListener = OnDataPointTapListener { series, dataPoint ->
        val timeDate = Date(dataPoint.x.toLong())
        val we = wExercises.firstOrNull { it.startDateTime == timeDate.time } ?: return@OnDataPointTapListener // if smt missed just do nothing

        // The snackbar shows the formatted y value, the point's date and the owner's landmark, or
        // nothing for a null landmark.
        val weekLandmark = we.owner.landmark ?: ""
        val msg = "${toWLN(dataPoint.y.toFloat())} - ${DateUtils.getMyDate3(act, dataPoint.x.toLong())} $weekLandmark"
        act.showCommonSnackbar(msg, getString(R.string.action_open)) {
            // The navigation action is chosen by inResultScreenMode, so the same tap opens the
            // WExercise screen from either host destination.
            findNavController().navigateSafe(
                    if (!args.inResultScreenMode) {
                        WExerciseProgressFragmentDirections.actionWExerciseProgressFragmentToWExerciseFragment(we.id)
                    } else {
                        WExerciseResultsFragmentDirections.actionWExerciseResultsFragmentToWExerciseFragment(we.id)
                    }
            )
        }
    }

    /**
     * Empty until the first calcSeries; each recalculation replaces it with the newly queried
     * list.
     */
    private var wExercises = listOf<WExercise>()

    /**
     * weightUnit - единица веса
     * distanceUnit - единица расстояния
     * maxWeights - Кривая значений максимального веса
     * tonnages - Кривая тоннажа
     * kpshs - Кривая числа повторений
     * distances - Кривая дистанции
     * times - Кривая времени
     */
    private fun searchPoints(
        we: WExercise, weightUnit: Int, distanceUnit: Int,
        maxWeights: MutableList<DataPoint>, tonnages: MutableList<DataPoint>, kpshs: MutableList<DataPoint>,
        distances: MutableList<DataPoint>, times: MutableList<DataPoint>, max1RMs: MutableList<DataPoint>,
        avgRestTimes: MutableList<DataPoint>, efforts: MutableList<DataPoint>
    ) {
        // One x value per workout exercise; every metric below shares this date.
        val date = Date(we.startDateTime)

        // The first set seeds both maxima, and later sets only raise them. With sets of 40, 50 and
        // 45 the point is 50; with no sets both points are 0 but still added.
        if (we.isMeasureWeight) {
            var maxWeight = 0f
            var max1RM = 0f
            var i = 1
            for (set in we.getSets()) {
                if (i == 1) {
                    maxWeight = set.getFullWeight(weightUnit)
                    max1RM = set.get1RM(weightUnit)
                } else {
                    if (set.getFullWeight(weightUnit) > maxWeight)
                        maxWeight = set.getFullWeight(weightUnit)
                    if (set.get1RM(weightUnit) > max1RM)
                        max1RM = set.get1RM(weightUnit)
                }
                i++
            }
            val point = DataPoint(date, maxWeight.toDouble())
            maxWeights.add(point)

            // Tonnage comes from the saved statistic, not from the loop above.
            val tonnage = we.getSavedStat_tonnage(distanceUnit)
            tonnages.add(DataPoint(date, tonnage.toDouble()))

            max1RMs.add(DataPoint(date, max1RM.toDouble()))
        }
        if (we.isMeasureDistance) {
            // Unit code picked by the metric setting, as with the units above.
            val distance = we.getSavedStat_distance(
                if (LocaleManager.getInstance().isMetricSystem) 13
                else 15
            )
            distances.add(DataPoint(date, distance.toDouble()))
        }
        if (we.isMeasureTime) {
            val time = we.savedStat_timeInMin
            times.add(DataPoint(date, time.toDouble()))
        }

        // Added for every workout exercise, so the repetition graph, and with it anyGraphShown,
        // exists whenever the query found anything.
        kpshs.add(DataPoint(date, we.savedStat_repsAmount.toDouble()))

        val restTimeInSec = we.savedStat_avgRestTimeInSeconds
        // Only 1 to 599 seconds is plotted: 0 and anything from 600 upward, for example 600, are
        // skipped.
        if (restTimeInSec in 1..599) {
            avgRestTimes.add(DataPoint(date, restTimeInSec.toDouble()))
        }

        // Effort is plotted only when the automatic score is above 0.
        if (we.getSavedStat_hardSenseAuto_from0to100() > 0) {
            efforts.add(
                DataPoint(date, we.getSavedStat_hardSenseAuto_from0to100().toDouble())
            )
        }
    }

    /**
     * Заполняет все GraphView данными
     */
    internal fun fillGraphsSection() {
        // Must run on Main after calcSeries. The flag is reset first so that stale state from a
        // previous fill cannot hide the hint.
        anyGraphShown = false
        fillGraphView(binding.flGraphMaxWeight, lgsMaxWeight, R.string.record_maxWeight_title)
        fillGraphView(binding.flGraphMax1RM, lgsMax1RM, R.string.record_max1RM_title)
        fillGraphView(binding.flGraphTonnage, lgsTonnage, R.string.record_maxTonnage_title)
        fillGraphView(binding.flGraphKpsh, lgsKpsh, R.string.wExercise_graphKpsh_title)
        fillGraphView(binding.flGraphDistance, lgsDistance, R.string.wExercise_distance_title)
        fillGraphView(binding.flGraphTime, lgsTime, R.string.wExercise_time_title)
        fillGraphView(binding.flGraphAvgRestTime, lgsAvgRestTime, R.string.wExercise_avgRestTime_title)
        fillGraphView(binding.flGraphEffort, lgsEffort, R.string.wExercise_effort_title)

        // The hint is visible only when no series was shown.
        binding.incHint.root.visibility = if (anyGraphShown) View.GONE else View.VISIBLE
    }

    /**
     * Заполняет <b>flContainer</b> контентом:
     * - если <b>series</b> не пуста, вставить в **FrameLayout** <b>flContainer</b> - новый **GraphView** с именем <b>strId</b>,
     * и отобразить
     * - иначе убрать **FrameLayout** <b>flContainer</b> с экрана
     */
    private fun fillGraphView(flContainer: FrameLayout, series: LineGraphSeries<DataPoint>?, @StringRes strId: Int) {
        // Hidden by default. removeAllViews ensures that repeated fills replace the old graph
        // instead of stacking a new one.
        flContainer.visibility = View.GONE
        series?.let {
            flContainer.visibility = View.VISIBLE
            flContainer.removeAllViews()
            val title = getString(strId)
            flContainer.addView(getGraphView(series, title))
            anyGraphShown = true
        }
    }

    /**
     * A new GraphView is built on every fill, with axis bounds pinned to the series' own minimum
     * and maximum.
     */
    private fun getGraphView(series: LineGraphSeries<DataPoint>, title: String): GraphView {
        val graphView = GraphView(act)
        graphView.title = title
        graphView.addSeries(series)
        val nf = NumberFormat.getInstance()

        nf.maximumFractionDigits = 0
        // X values above 1 are formatted as dates, and anything else shows an infinity sign. Y
        // values are rounded to whole numbers by nf.
        graphView.gridLabelRenderer.labelFormatter = object : DefaultLabelFormatter() {
            override fun formatLabel(value: Double, isValueX: Boolean): String {
                return if (isValueX) {
                    if (value > 1) DateUtils.getMyDate1(act, value.toLong()) else "\u221E"
                } else {
                    nf.format(value)
                }
            }
        }
        graphView.gridLabelRenderer.numHorizontalLabels = 3
        graphView.gridLabelRenderer.isHumanRounding = false
        graphView.viewport.run {
            isYAxisBoundsManual = true
            setMinY(series.lowestValueY)
            setMaxY(series.highestValueY)
            isXAxisBoundsManual = true
            setMinX(series.lowestValueX)
            setMaxX(series.highestValueX)
        }
        return graphView
    }

    /**
     * The index is -1 when periodType is null or missing from periodValues; then no item is
     * checked and no reset button is offered. A choice updates periodType but does not store it in
     * ConfigManager.
     */
    private fun showChoosePeriodDialog() {
        val index = periodValues.indexOf(periodType)
        MaterialAlertDialogBuilder(act)
            .setTitle(R.string.title_period)
            .setNegativeButton(R.string.action_cancel, null)
            .setSingleChoiceItems(periodTitles.toTypedArray(), index) { dialog, which ->
                periodType = periodValues[which]
                updateAllViews()
                dialog.dismiss()
            }
            .apply {
                if (index != -1) {
                    // Reset reuses the clear icon's handler, including its lock check.
                    setNeutralButton(R.string.filter_reset_action) { _, _ ->
                        binding.ivClearPeriod.performClick()
                    }
                }
            }
            .show()
    }

    /**
     * Returns null when periodType is not found in periodValues; otherwise it returns the title at
     * the same index.
     */
    private fun getPeriodCurrentTitle(): String? {
        val index = periodValues.indexOf(periodType)
        return if (index < 0 || index >= periodValues.size) {
            null
        } else {
            periodTitles[index]
        }
    }

    /**
     * Same pattern as the period dialog. The reset button appears only when the current landmark
     * is in the list and reuses the ivClearDay handler.
     */
    private fun showChooseDayDialog(landmarks: List<String>) {
        val checkedPosition = landmarks.indexOf(landmark)
        MaterialAlertDialogBuilder(act)
                .setTitle(R.string.title_programDay)
                .setNegativeButton(R.string.action_cancel, null)
                .setSingleChoiceItems(landmarks.toTypedArray(), checkedPosition) { dialog, which ->
                    landmark = landmarks[which]
                    updateAllViews()
                    dialog.dismiss()
                }
                .apply {
                    if (checkedPosition != -1) {
                        setNeutralButton(R.string.filter_reset_action) { _, _ ->
                            binding.ivClearDay.performClick()
                        }
                    }
                }
                .show()
    }
}

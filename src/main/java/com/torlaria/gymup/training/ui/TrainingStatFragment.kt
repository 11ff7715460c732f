/*
 * Shows workout statistics for a filter of program, program day and date period: totals and
 * averages as numbers, plus five line graphs of tonnage, duration, intensity, effort and calories.
 * Navigation arguments seed the filter in onCreate, and onCreateView picks units, loads the period
 * choices and runs the first updateFragment. Every filter change goes through updateFragment. It
 * redraws the filter views, runs calcData on a background dispatcher, which writes the shared
 * total fields and the five series, and then fills the number and graph sections on the main
 * thread. setActualTimes turns the chosen period into the startTime and endTime bounds that
 * calcData and getGraphView read.
 */
package com.torlaria.gymup.training.ui

import android.app.DatePickerDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.setFragmentResultListener
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.torlaria.app_wear.common.UnitHelper
import com.torlaria.app_wear.common.toWLN
import com.torlaria.app_wear.common.toast
import com.torlaria.gymup.R
import com.torlaria.gymup.common.model.LocaleManager
import com.torlaria.gymup.common.model.NoEntityException
import com.torlaria.gymup.common.model.RateManager
import com.torlaria.gymup.common.ui.base.activity.My1Activity
import com.torlaria.gymup.common.ui.base.fragment.MyFragment
import com.torlaria.gymup.common.utils.DateUtils
import com.torlaria.gymup.common.utils.navigateSafe
import com.torlaria.gymup.data.legacy.ConfigManager
import com.torlaria.gymup.databinding.FragmentUseractivityBinding
import com.torlaria.gymup.program.model.Day
import com.torlaria.gymup.program.model.Program
import com.torlaria.gymup.training.model.Workout
import com.torlaria.gymup.training.model.WorkoutManager
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.jjoe64.graphview.DefaultLabelFormatter
import com.jjoe64.graphview.GraphView
import com.jjoe64.graphview.series.DataPoint
import com.jjoe64.graphview.series.LineGraphSeries
import com.jjoe64.graphview.series.OnDataPointTapListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.text.NumberFormat
import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit

class TrainingStatFragment : MyFragment() {

    /**
     * Period codes matched by the when in setActualTimes. The stored datesType may also be null
     * (no date filter) or "custom" (the two custom calendars).
     */
    companion object {
        const val DATES_TYPE_THIS_MONTH = "thisM"
        const val DATES_TYPE_THIS_YEAR = "thisY"
        const val DATES_TYPE_LAST_MONTH = "lastM"
        const val DATES_TYPE_LAST_YEAR = "lastY"
        const val DATES_TYPE_7_DAYS = "last7d"
        const val DATES_TYPE_30_DAYS = "last30d"
        const val DATES_TYPE_90_DAYS = "last90d"
    }

    /**
     * Assigned in onCreateView, so no method that touches views may run before it.
     */
    private lateinit var binding: FragmentUseractivityBinding
    private val args by navArgs<TrainingStatFragmentArgs>() // аргументы фрагмента

    /**
     * Unit codes are chosen in onCreateView from the locale's metric setting and passed unchanged
     * to the saved-stat getters and to UnitHelper.getUnit.
     */
    private var weightUnit = 0 // единица веса
    private var distanceUnit = 0 // единица дистанции
    /**
     * When a day is set, onCreate replaces this with the day's owner. The program result listener
     * clears day whenever a different program id comes back.
     */
    var program: Program? = null
    var day: Day? = null
    /**
     * Null means no date bound: setActualTimes then yields -1 for both times and the graphs fit
     * their x range to the data.
     */
    private var datesType: String? = null
    /**
     * Used only when datesType is "custom". The date pickers change only year, month and day, so
     * the time of day set in onCreate is kept.
     */
    private val customStartCalendar = Calendar.getInstance()
    private val customEndCalendar = Calendar.getInstance()
    /**
     * Totals are written by calcData on Dispatchers.Default and read by fillStatSection on the
     * main thread after withContext returns.
     */
    private var workoutsAmount = 0
    private var exercisesAmount = 0f
    private var setsAmount = 0f
    private var repsAmount = 0f
    private var totalTime = 0f // сек
    private var totalTonnage = 0f
    private var totalDistance = 0f
    private var totalCalories = 0f
    /**
     * Divided by every counted workout, including workouts whose duration was not acceptable and
     * so added nothing to totalTime.
     */
    private var avgDuration = 0f // сек
    private var avgTonnage = 0f
    /**
     * Milliseconds, or -1 for both when datesType is null.
     */
    private var startTime = 0L // начальная дата анализа
    private var endTime = 0L // конечная дата анализа
    /**
     * Rebuilt on every calcData, so fillGraphsSection must run only after calcData has finished.
     */
    private lateinit var lgsTonnage: LineGraphSeries<DataPoint>
    private lateinit var lgsDuration: LineGraphSeries<DataPoint> // в минутах
    private lateinit var lgsIntensity: LineGraphSeries<DataPoint> // интенсивность
    private lateinit var lgsEffort: LineGraphSeries<DataPoint>
    private lateinit var lgsCalories: LineGraphSeries<DataPoint>
    /**
     * Parallel arrays: index i of datesTitles is the label for the code at index i of datesValues.
     * getCurrentPos and the choice dialog depend on this alignment.
     */
    private lateinit var datesTitles: Array<String>
    private lateinit var datesValues: Array<String>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            // -1 is the "not given" value for each id and time argument.
            if (args.programId != -1L) {
                program = app.programRepo.getProgramById(args.programId)
                    ?: throw NoEntityException()
            }
            if (args.dayId != -1L) {
                day = Day(args.dayId)
            }
        } catch (e: NoEntityException) {
            // An unknown program ends setup here, before the calendars are set and while datesType
            // is still null.
            return
        }
        // A day overrides the program argument, so the program filter always matches the chosen
        // day.
        if (day != null) {
            program = day!!.owner
        }
        // Default custom start is January 1 of the current year at 00:00:00. The day of the year
        // is set last, after the clock fields.
        if (args.startTime == -1L) {
            customStartCalendar[Calendar.HOUR_OF_DAY] = 0
            customStartCalendar[Calendar.MINUTE] = 0
            customStartCalendar[Calendar.SECOND] = 0
            customStartCalendar[Calendar.DAY_OF_YEAR] = 1
        } else {
            customStartCalendar.timeInMillis = args.startTime
        }
        // Default custom end is today at 23:59:59.
        if (args.endTime == -1L) {
            customEndCalendar[Calendar.HOUR_OF_DAY] = 23
            customEndCalendar[Calendar.MINUTE] = 59
            customEndCalendar[Calendar.SECOND] = 59
        } else {
            customEndCalendar.timeInMillis = args.endTime
        }
        if (datesType == null) {
            // Any explicit time argument selects the custom period, even if only one of the two
            // was given.
            if (args.startTime != -1L || args.endTime != -1L) {
                datesType = "custom"
            } else {
                // Opening for a program or day with no times keeps datesType null, so all dates
                // are shown. Opening with no arguments at all defaults to this year.
                if (args.programId != -1L || args.dayId != -1L) return
                datesType = DATES_TYPE_THIS_YEAR
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentUseractivityBinding.inflate(layoutInflater)
        // Metric locales get one pair of unit codes and other locales another pair. The values are
        // passed through to UnitHelper and the stat getters without being read here.
        if (LocaleManager.getInstance().isMetricSystem) {
            weightUnit = 2
            distanceUnit = 13
        } else {
            weightUnit = 3
            distanceUnit = 15
        }
        datesTitles = app.resources.getStringArray(R.array.datesTitles)
        datesValues = app.resources.getStringArray(R.array.datesValues)
        // Runs before the listeners are set, so the first load starts as soon as the view is
        // created.
        updateFragment()
        setListeners()
        if (ConfigManager.rateAfterOpenTrainingStat) {
            RateManager.startRatingFlowIfNecessary(getAct() as My1Activity, "trainingStat", false)
        }
        return binding.root
    }

    /**
     * Обновляет все компоненты фрагмента
     */
    fun updateFragment() {
        // Filter labels change at once on the main thread. The numbers and graphs follow when the
        // background calculation is done.
        updateFilterViews()
        lifecycleScope.launch(Dispatchers.Default) {
            calcData()
            // The views are touched only after calcData has returned, because withContext suspends
            // until the Main block runs in sequence after it.
            withContext(Dispatchers.Main) {
                fillStatSection()
                fillGraphsSection()
            }
        }
    }

    /**
     * Обновляет вьюхи фильтра
     */
    private fun updateFilterViews() {
        // The day row appears only when a program is chosen, because the day picker is opened
        // within that program.
        if (program == null) {
            binding.tvProgram.text = ""
            binding.ivClearProgram.visibility = View.GONE
            binding.llDaySection.visibility = View.GONE
        } else {
            binding.tvProgram.text = program!!.name
            binding.ivClearProgram.visibility = View.VISIBLE
            binding.llDaySection.visibility = View.VISIBLE
            if (day != null) {
                binding.tvDay.text = day!!.getName(true)
                binding.ivClearDay.visibility = View.VISIBLE
            } else {
                binding.tvDay.text = ""
                binding.ivClearDay.visibility = View.GONE
            }
        }
        if (datesType == null) {
            binding.tvPeriod.text = ""
            binding.ivClearDates.visibility = View.GONE
            binding.tvStartDate.visibility = View.GONE
            binding.tvEndDate.visibility = View.GONE
        } else {
            binding.ivClearDates.visibility = View.VISIBLE
            binding.tvPeriod.text = getCurrentTitle()
            // Explicit start and end dates show only for the custom period, since preset periods
            // derive their dates in setActualTimes.
            if (datesType == "custom") {
                binding.tvStartDate.visibility = View.VISIBLE
                binding.tvEndDate.visibility = View.VISIBLE
                binding.tvStartDate.text =
                    DateUtils.getMyDate3(getAct(), customStartCalendar.timeInMillis)
                binding.tvEndDate.text =
                    DateUtils.getMyDate3(getAct(), customEndCalendar.timeInMillis)
            } else {
                binding.tvStartDate.visibility = View.GONE
                binding.tvEndDate.visibility = View.GONE
            }
        }
    }

    /**
     * Вешает слушатели к вьюхам фрагмента
     */
    private fun setListeners() {
        // The result listener is registered on each tap, just before the program list returns its
        // choice under "requestKeyProgramId".
        binding.tvProgram.setOnClickListener {
            val directions =
                TrainingStatFragmentDirections.actionTrainingStatFragmentToProgramsFragment(true, false)
            findNavController().navigateSafe(directions)
            setFragmentResultListener("requestKeyProgramId") { _, bundle ->
                val programId = bundle.getLong("resultProgramId")
                // Keeps the day only if the same program came back. Otherwise the day would belong
                // to another program.
                if (program?._id != programId) day = null
                program = app.programRepo.getProgramById(programId)
                updateFragment()
            }
        }
        binding.ivClearProgram.setOnClickListener {
            program = null
            day = null
            updateFragment()
        }
        binding.tvDay.setOnClickListener {
            if (program == null) return@setOnClickListener
            val directions =
                TrainingStatFragmentDirections.actionTrainingStatFragmentToProgramFragment(
                    program!!._id,
                    true
                )
            findNavController().navigateSafe(directions)
            // Any failure to build the returned Day clears the day filter, so the screen refreshes
            // with no day instead of failing.
            setFragmentResultListener("requestKeyDayId") { _, bundle ->
                val dayId = bundle.getLong("resultDayId")
                day = try {
                    Day(dayId)
                } catch (e: Throwable) {
                    null
                }
                updateFragment()
            }
        }
        binding.ivClearDay.setOnClickListener {
            day = null
            updateFragment()
        }
        binding.tvPeriod.setOnClickListener {
            showChooseDatesDialog()
        }
        // Clearing the period sets datesType to null, which means all dates, not the default year.
        binding.ivClearDates.setOnClickListener {
            datesType = null
            updateFragment()
        }
        binding.tvStartDate.setOnClickListener {
            // Changes only the date part. The start keeps its time of day, which is 00:00:00
            // unless it came from the startTime argument.
            val onDateSetListener = DatePickerDialog.OnDateSetListener { _, year, month, dayOfMonth ->
                customStartCalendar[Calendar.YEAR] = year
                customStartCalendar[Calendar.MONTH] = month
                customStartCalendar[Calendar.DAY_OF_MONTH] = dayOfMonth
                updateFragment()
            }
            DatePickerDialog(
                getAct(),
                onDateSetListener,
                customStartCalendar[Calendar.YEAR],
                customStartCalendar[Calendar.MONTH],
                customStartCalendar[Calendar.DAY_OF_MONTH]
            ).show()
        }
        binding.tvEndDate.setOnClickListener {
            // Changes only the date part. The end keeps 23:59:59 unless it came from the endTime
            // argument, so the chosen end day is included whole.
            val onDateSetListener = DatePickerDialog.OnDateSetListener { _, year, month, dayOfMonth ->
                customEndCalendar[Calendar.YEAR] = year
                customEndCalendar[Calendar.MONTH] = month
                customEndCalendar[Calendar.DAY_OF_MONTH] = dayOfMonth
                updateFragment()
            }
            DatePickerDialog(
                getAct(),
                onDateSetListener,
                customEndCalendar[Calendar.YEAR],
                customEndCalendar[Calendar.MONTH],
                customEndCalendar[Calendar.DAY_OF_MONTH]
            ).show()
        }
    }

    /**
     * Вычисляет все данные на основе выставленного фильтра
     *
     */
    private fun calcData() {
        // Totals are reset because calcData runs again on every filter change and would otherwise
        // add onto the previous sums.
        workoutsAmount = 0
        exercisesAmount = 0f
        setsAmount = 0f
        repsAmount = 0f
        totalTime = 0f
        totalTonnage = 0f
        totalDistance = 0f
        totalCalories = 0f
        // Bounds must be set before the query, which reads startTime and endTime.
        setActualTimes()
        val alTonnage = ArrayList<DataPoint>()
        val alDuration = ArrayList<DataPoint>()
        val alIntensity = ArrayList<DataPoint>()
        val alEffort = ArrayList<DataPoint>()
        val alCalories = ArrayList<DataPoint>()
        // Each series is filled in the order this list returns, and GraphView line series expect x
        // values in ascending order.
        val workouts = WorkoutManager.getWorkouts(program, day, startTime, endTime, true)
        for (workout in workouts) {
            // Only workouts in the finished-in-past state count. Others add to no total, average
            // or graph.
            if (workout.state != Workout.WorkoutState.WORKOUT_FINISHED_IN_PAST
            ) continue
            workoutsAmount++
            totalTonnage += workout.getSavedStat_tonnage(weightUnit).toFloat()
            totalDistance += workout.getSavedStat_distance(distanceUnit).toFloat()
            exercisesAmount += workout.getSavedStat_exercises().toFloat()
            setsAmount += workout.getSavedStat_sets().toFloat()
            repsAmount += workout.getSavedStat_reps().toFloat()
            // Milliseconds are truncated to whole seconds per workout before summing, and only
            // acceptable durations are added.
            if (workout.isResultDurationAcceptable) totalTime += TimeUnit.MILLISECONDS.toSeconds(
                workout.resultDuration
            )
                .toFloat()
            val startDateTime = workout.startDateTime
            val startDate = Date(startDateTime)
            val tonnage = workout.getSavedStat_tonnage(weightUnit).toFloat()
            // Zero tonnage adds no tonnage point and, below, no intensity point.
            if (tonnage > 0) alTonnage.add(DataPoint(startDate, tonnage.toDouble()))
            if (workout.isResultDurationAcceptable) {
                val durationInMin = workout.resultDuration / 1000f / 60f
                alDuration.add(DataPoint(startDate, durationInMin.toDouble()))
                if (tonnage > 0) {
                    // Tonnage per hour: 5000 tonnage over 90 min gives 5000 / (90 / 60) = 5000 /
                    // 1.5 ≈ 3333.3.
                    val intensity = tonnage / (durationInMin / 60f)
                    alIntensity.add(DataPoint(startDate, intensity.toDouble()))
                }
            }
            val effort = workout.getSavedStat_effort_from0to100()
            if (effort > 0) alEffort.add(DataPoint(startDate, effort.toDouble()))
            // Calories are truncated to Int. Zero is plotted and summed, and a negative value is
            // skipped entirely.
            val calories = workout.getSavedStat_calories().toInt()
            if (calories >= 0) {
                totalCalories += calories.toFloat()
                alCalories.add(DataPoint(startDate, calories.toDouble()))
            }
        }
        // Guards division by zero when no workout matched. Example: 3 counted workouts with 7200 s
        // of acceptable time give 2400 s.
        avgDuration = if (workoutsAmount == 0) {
            0f
        } else {
            totalTime / workoutsAmount
        }
        avgTonnage = if (workoutsAmount == 0) {
            0f
        } else {
            totalTonnage / workoutsAmount
        }
        lgsTonnage = LineGraphSeries(alTonnage.toTypedArray())
        lgsDuration = LineGraphSeries(alDuration.toTypedArray())
        lgsIntensity = LineGraphSeries(alIntensity.toTypedArray())
        lgsEffort = LineGraphSeries(alEffort.toTypedArray())
        lgsCalories = LineGraphSeries(alCalories.toTypedArray())
        // getAct() is read here on the background thread to resolve the series colors.
        lgsTonnage.setColor(ContextCompat.getColor(getAct(), R.color.gray))
        lgsDuration.setColor(ContextCompat.getColor(getAct(), R.color.yellow_pastel))
        lgsIntensity.setColor(ContextCompat.getColor(getAct(), R.color.green))
        lgsEffort.setColor(ContextCompat.getColor(getAct(), R.color.purple))
        lgsCalories.setColor(ContextCompat.getColor(getAct(), R.color.blue))
        lgsTonnage.setAnimated(true)
        lgsDuration.setAnimated(true)
        lgsIntensity.setAnimated(true)
        lgsEffort.setAnimated(true)
        lgsCalories.setAnimated(true)
        lgsTonnage.setDrawDataPoints(true)
        lgsDuration.setDrawDataPoints(true)
        lgsIntensity.setDrawDataPoints(true)
        lgsEffort.setDrawDataPoints(true)
        lgsCalories.setDrawDataPoints(true)

        // слушатели на графики (одинаковые)
        val onDataPointTapListener = OnDataPointTapListener { _, dataPoint ->
            val date = Date(dataPoint.x.toLong())
            // The tapped point's x is the workout start time in milliseconds, turned back into a
            // Date to look up that date's workouts.
            val dayWorkouts = WorkoutManager.getWorkouts(date)
            var landmark = ""
            if (dayWorkouts.size == 1 && dayWorkouts[0].landmark != null) {
                landmark = dayWorkouts[0].landmark.toString()
            }
            val text = String.format(
                "%s - %s %s",
                toWLN(dataPoint.y.toFloat()),
                DateUtils.getMyDate3(getAct(), dataPoint.x.toLong()),
                landmark
            )
            toast(text)
        }
        lgsTonnage.setOnDataPointTapListener(onDataPointTapListener)
        lgsDuration.setOnDataPointTapListener(onDataPointTapListener)
        lgsIntensity.setOnDataPointTapListener(onDataPointTapListener)
        lgsEffort.setOnDataPointTapListener(onDataPointTapListener)
        lgsCalories.setOnDataPointTapListener(onDataPointTapListener)
    }

    /**
     * Заполняет цифровую статистическую информацию
     */
    fun fillStatSection() {
        // Counts were summed as floats and are shown truncated to whole numbers.
        binding.tvWorkouts.text = workoutsAmount.toString()
        binding.tvExercises.text = exercisesAmount.toInt().toString()
        binding.tvSets.text = setsAmount.toInt().toString()
        binding.tvReps.text = repsAmount.toInt().toString()
        val sHour = app.getString(R.string.unit_hour_msg)
        // Whole hours by integer division, so 7199 s shows as 1 hour.
        binding.tvTotalTime.text =
            String.format("%s %s", totalTime.toInt() / 3600, sHour)
        // The average in seconds goes back to milliseconds for the shared time formatter, losing
        // any fraction of a second.
        binding.tvAvgDuration.text =
            DateUtils.getFormattedTimeByMillis(TimeUnit.SECONDS.toMillis(avgDuration.toLong()))
        var unit = UnitHelper.getUnit(getAct(), weightUnit)
        binding.tvTotalTonnage.text =
            String.format("%s %s", toWLN(totalTonnage), unit)
        unit = UnitHelper.getUnit(getAct(), weightUnit)
        binding.tvAvgTonnage.text =
            String.format("%s %s", toWLN(avgTonnage), unit)
        unit = UnitHelper.getUnit(getAct(), distanceUnit)
        binding.tvTotalDistance.text =
            String.format("%s %s", toWLN(totalDistance), unit)
        // Calories are shown without a unit label.
        binding.tvTotalCalories.text = toWLN(totalCalories)
    }

    /**
     * Заполняет секцию графиков
     */
    fun fillGraphsSection() {
        // Each container is emptied first, or repeated updates would stack a new graph under the
        // old one.
        binding.flGraphTonnage.removeAllViews()
        binding.flGraphTonnage.addView(
            getGraphView(
                lgsTonnage,
                getString(R.string.stat_tonnageGraph_title)
            )
        )
        binding.flGraphDuration.removeAllViews()
        binding.flGraphDuration.addView(
            getGraphView(
                lgsDuration,
                getString(R.string.stat_durationGraph_title)
            )
        )
        binding.flGraphIntensity.removeAllViews()
        binding.flGraphIntensity.addView(
            getGraphView(
                lgsIntensity,
                getString(R.string.stat_intensityGraph_title)
            )
        )
        binding.flGraphEffort.removeAllViews()
        binding.flGraphEffort.addView(
            getGraphView(
                lgsEffort,
                getString(R.string.stat_effortGraph_title)
            )
        )
        binding.flGraphCalories.removeAllViews()
        binding.flGraphCalories.addView(
            getGraphView(
                lgsCalories,
                getString(R.string.title_calories)
            )
        )
    }

    /**
     * Возвращает представление графика на основе переданной серии точек
     *
     * @param lgSeries серия точек
     * @param graphTitle заголовок графика
     * @return представление графика
     */
    private fun getGraphView(lgSeries: LineGraphSeries<DataPoint>, graphTitle: String): GraphView {
        // X values are dates in milliseconds. With one point, or all points on the same moment,
        // min equals max.
        val minDateLong = lgSeries.lowestValueX
        val maxDateLong = lgSeries.highestValueX
        val minMaxDateAreEqual = minDateLong == maxDateLong
        val graphView = GraphView(getAct())
        graphView.title = graphTitle
        graphView.addSeries(lgSeries)
        val nf = NumberFormat.getInstance()
        nf.maximumFractionDigits = 0
        graphView.gridLabelRenderer
            .labelFormatter = object : DefaultLabelFormatter() {
            override fun formatLabel(value: Double, isValueX: Boolean): String {
                return if (isValueX) {
                    // X labels are dates. Values of 1 or less, such as the -1 bound, show as "∞".
                    if (value > 1) DateUtils.getMyDate1(getAct(), value.toLong()) else "∞"
                } else {
                    nf.format(value)
                }
            }
        }
        // Three date labels with human rounding off, so labels fall on the actual bounds and not
        // on rounded numbers.
        graphView.gridLabelRenderer.numHorizontalLabels = 3
        graphView.gridLabelRenderer.setHumanRounding(false)
        graphView.viewport.setYAxisBoundsManual(true)
        // Y bounds fit the series' own range.
        graphView.viewport.setMinY(lgSeries.lowestValueY)
        graphView.viewport.setMaxY(lgSeries.highestValueY)
        graphView.viewport.setXAxisBoundsManual(true)

        // With no period (times are -1), the x range fits the data. With a period, the graph spans
        // the whole period even where there are no workouts.
        if (datesType == null) {
            graphView.viewport.setMinX(minDateLong)
            graphView.viewport.setMaxX(maxDateLong)
        } else {
            graphView.viewport.setMinX(startTime.toDouble())
            graphView.viewport.setMaxX(endTime.toDouble())
        }
        // Zooming is turned off when the x extent has no width.
        graphView.viewport.setScalable(!minMaxDateAreEqual)
        return graphView
    }

    /**
     * Показывает диалог выбора периода времени для анализа
     */
    private fun showChooseDatesDialog() {
        // -1 when the current datesType is null or not in datesValues. Then no item is checked and
        // no reset button is added.
        val selPos = getCurrentPos()
        val builder =
            MaterialAlertDialogBuilder(getAct()).setTitle(R.string.stat_chooseDates_title)
                .setNegativeButton(R.string.action_cancel, null).setSingleChoiceItems(
                    datesTitles, selPos
                ) { dialog, which ->
                    datesType = datesValues[which]
                    updateFragment()
                    dialog.dismiss()
                }
        // Reset reuses the clear icon's click handler, so both paths set datesType to null and
        // refresh the same way.
        if (selPos != -1) {
            builder.setNeutralButton(R.string.filter_reset_action) { _, _ ->
                binding.ivClearDates.performClick()
            }
        }
        builder.show()
    }

    /**
     * Linear search through the parallel code array.
     */
    private fun getCurrentPos(): Int {
        for (i in datesValues.indices) {
            if (datesValues[i] == datesType) return i
        }
        return -1
    }

    /**
     * Returns null when datesType is null or has no matching code, and tvPeriod then shows empty
     * text.
     */
    private fun getCurrentTitle(): String? {
        var currentTitles: String? = null
        val selPos = getCurrentPos()
        if (selPos >= 0 && selPos < datesValues.size) {
            currentTitles = datesTitles[selPos]
        }
        return currentTitles
    }

    /**
     * Выставляет начальную и конечную дату анализа на основе выбранного периода
     */
    private fun setActualTimes() {
        // Null period gives -1 bounds, which getGraphView reads as "fit the data".
        if (datesType == null) {
            startTime = -1L
            endTime = -1L
            return
        }
        // Custom periods take the calendars as they are, time of day included.
        if (datesType == "custom") {
            startTime = customStartCalendar.timeInMillis
            endTime = customEndCalendar.timeInMillis
            return
        }
        // Preset periods start from today at 00:00:00 to today at 23:59:59, and the when only
        // moves these bounds. An unmatched code leaves just today.
        val startCalendar = Calendar.getInstance()
        startCalendar[Calendar.HOUR_OF_DAY] = 0
        startCalendar[Calendar.MINUTE] = 0
        startCalendar[Calendar.SECOND] = 0
        val endCalendar = Calendar.getInstance()
        endCalendar[Calendar.HOUR_OF_DAY] = 23
        endCalendar[Calendar.MINUTE] = 59
        endCalendar[Calendar.SECOND] = 59
        if (datesType != null) {
            when (datesType) {
                DATES_TYPE_THIS_MONTH -> startCalendar[Calendar.DAY_OF_MONTH] = 1
                DATES_TYPE_LAST_MONTH -> {
                    // Example on March 31: the start becomes February 1, and the end first becomes
                    // February 28 or 29 (Calendar clamps the day), then that month's last day at
                    // 23:59:59.
                    startCalendar.add(Calendar.MONTH, -1)
                    startCalendar[Calendar.DAY_OF_MONTH] = 1
                    endCalendar.add(Calendar.MONTH, -1)
                    endCalendar[Calendar.DAY_OF_MONTH] = endCalendar
                        .getActualMaximum(Calendar.DAY_OF_MONTH)
                }
                // Goes back 7 days from today's midnight, so on the 10th the range runs from the
                // 3rd 00:00:00 to the 10th 23:59:59, which is eight calendar days.
                DATES_TYPE_7_DAYS -> {
                    startCalendar.add(Calendar.DAY_OF_YEAR, -7)
                }
                DATES_TYPE_30_DAYS -> {
                    startCalendar.add(Calendar.DAY_OF_YEAR, -30)
                }
                DATES_TYPE_90_DAYS -> {
                    startCalendar.add(Calendar.DAY_OF_YEAR, -90)
                }
                DATES_TYPE_THIS_YEAR -> startCalendar[Calendar.DAY_OF_YEAR] = 1
                DATES_TYPE_LAST_YEAR -> {
                    // Last year runs from January 1 to the actual last day of that year, 365 or
                    // 366, at 23:59:59.
                    startCalendar.add(Calendar.YEAR, -1)
                    startCalendar[Calendar.DAY_OF_YEAR] = 1
                    endCalendar.add(Calendar.YEAR, -1)
                    endCalendar[Calendar.DAY_OF_YEAR] = endCalendar
                        .getActualMaximum(Calendar.DAY_OF_YEAR)
                }
            }
        }
        startTime = startCalendar.timeInMillis
        endTime = endCalendar.timeInMillis
    }
}

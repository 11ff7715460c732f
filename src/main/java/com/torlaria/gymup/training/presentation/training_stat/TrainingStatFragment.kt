/*
 * Shows training statistics for the workouts the view model emits, filtered by program, day and a
 * date period. Filter controls pass clicks to TrainingStatViewModel, and the fragment reacts to
 * its flows. Filter flows update labels and clear buttons, commandFlow opens pickers, dialogs or
 * other screens, and each workoutsFlow emission runs prepareData, fillStatSection and
 * fillGraphsSection in that order. prepareData fills the counter fields and the five lgs series
 * that the other two methods read, so neither may run before it. Choices made in pickers or other
 * screens return to the view model through its on...Selected methods.
 */
package com.torlaria.gymup.training.presentation.training_stat

import android.app.DatePickerDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.fragment.app.setFragmentResultListener
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.torlaria.app_wear.utils.color
import com.torlaria.app_wear.utils.setOnSafeClickListener
import com.torlaria.app_wear.utils.toHumanDate
import com.torlaria.app_wear.utils.toHumanDate3
import com.torlaria.app_wear.utils.toDurationAsTimeBySec
import com.torlaria.app_wear.utils.toWLN
import com.torlaria.app_wear.utils.toast
import com.torlaria.app_wear.utils.UnitHelper
import com.torlaria.gymup.common.domain.IsRateSuggestionAllowedUseCase
import com.torlaria.gymup.common.domain.LocaleRepo
import com.torlaria.gymup.common.presentation.base.fragment.MyFragment
import com.torlaria.gymup.common.presentation.base.fragment.UserChangeController
import com.torlaria.gymup.common.presentation.base.fragment.UserIntegrationLevel
import com.torlaria.gymup.common.utils.navigateSafe
import com.torlaria.gymup.common.utils.positiveOrNull
import com.torlaria.gymup.databinding.FragmentUseractivityBinding
import com.torlaria.gymup.R
import com.torlaria.gymup.training.domain.entity.Workout
import com.torlaria.gymup.training.domain.entity.avgEffortAutoInPercents
import com.torlaria.gymup.training.domain.entity.distanceInUnit
import com.torlaria.gymup.training.domain.entity.resultDuration
import com.torlaria.gymup.training.domain.entity.tonnageInUnit
import com.torlaria.gymup.training.domain.repository.WorkoutRepo
import com.torlaria.gymup.training.domain.repository.WorkoutState
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.jjoe64.graphview.DefaultLabelFormatter
import com.jjoe64.graphview.GraphView
import com.jjoe64.graphview.series.DataPoint
import com.jjoe64.graphview.series.LineGraphSeries
import com.jjoe64.graphview.series.OnDataPointTapListener
import java.text.NumberFormat
import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

/**
 * Holds per-emission statistics as mutable fields, so the view only shows the result of the latest
 * prepareData run.
 */
class TrainingStatFragment : MyFragment(), UserChangeController {

    private lateinit var binding: FragmentUseractivityBinding
    /**
     * Parallel arrays: datesTitles[i] is the label shown for the period value datesValues[i], so
     * both resources must list entries in the same order.
     */
    private lateinit var datesTitles: Array<String>
    private lateinit var datesValues: Array<String>

    /**
     * Totals rebuilt from scratch by prepareData on every workout list; only workouts in the
     * WORKOUT_FINISHED_IN_PAST state contribute.
     */
    private var workoutsAmount = 0
    private var exercisesAmount = 0f
    private var setsAmount = 0f
    private var repsAmount = 0f
    private var totalTime = 0f // seconds
    private var avgDuration = 0f // seconds. Including days 0
    private var totalTonnage = 0f
    private var avgTonnage = 0f // including days 0
    private var totalDistance = 0f
    private var totalCalories = 0f
    /**
     * Set in onCreateView before any observer starts, so prepareData and fillStatSection always
     * convert with the codes chosen for the current measurement system.
     */
    private var weightUnit = 0
    private var distanceUnit = 0

    /**
     * Assigned only in prepareData; fillGraphsSection would throw if it ran before the first
     * workout list arrived.
     */
    private lateinit var lgsTonnage: LineGraphSeries<DataPoint>
    private lateinit var lgsDuration: LineGraphSeries<DataPoint>
    private lateinit var lgsIntensity: LineGraphSeries<DataPoint>
    private lateinit var lgsEffort: LineGraphSeries<DataPoint>
    private lateinit var lgsCalories: LineGraphSeries<DataPoint>

    private val args: TrainingStatFragmentArgs by navArgs()

    /**
     * parametersOf is positional, so this argument order has to match what the view model's
     * definition reads.
     */
    private val viewModel: TrainingStatViewModel by viewModel {
        parametersOf(
            args.programId.positiveOrNull(),
            args.dayId.positiveOrNull(),
            args.startTime.positiveOrNull(),
            args.endTime.positiveOrNull(),
            args.datesType,
        )
    }

    private val workoutRepo: WorkoutRepo by inject()
    private val localeRepo: LocaleRepo by inject()
    private val isRateSuggestionAllowedUseCase: IsRateSuggestionAllowedUseCase by inject()

    override val userIntegrationLevel = UserIntegrationLevel.ALLOW_CHANGE_AND_UPDATE_ON_CHANGE

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The binding is created on every onCreateView, and every observer below writes into this
        // instance.
        binding = FragmentUseractivityBinding.inflate(layoutInflater)

        // unit codes understood by UnitHelper
        if (localeRepo.metricSystem) {
            weightUnit = 2
            distanceUnit = 13
        } else {
            weightUnit = 3
            distanceUnit = 15
        }
        // Loaded before setViewModelObservers so that getDatesTypeStr can map the first
        // datesTypeFlow value.
        datesTitles = resources.getStringArray(R.array.datesTitles)
        datesValues = resources.getStringArray(R.array.datesValues)

        setListeners()
        setViewModelObservers()
        return binding.root
    }

    /**
     * Each collector is tied to viewLifecycleOwner, so it stops when the view is destroyed and
     * starts again with the new binding.
     */
    private fun setViewModelObservers() {
        viewModel.datesTypeFlow.onEach {
            // An unknown or null period value leaves the label empty instead of failing, and the
            // clear icon appears only when a period is set.
            binding.tvPeriod.text = getDatesTypeStr(it) ?: ""
            binding.ivClearDates.isVisible = it != null
        }.launchIn(viewLifecycleOwner.lifecycleScope)
        viewModel.customDatesFlow.onEach { dates ->
            if (dates == null) {
                binding.llCustomDates.isVisible = false
            } else {
                binding.llCustomDates.isVisible = true
                // A custom range may be open on either side; a missing bound shows as an empty
                // field.
                binding.tvStartDate.text = dates.startDate?.toHumanDate3(context) ?: ""
                binding.tvEndDate.text = dates.endDate?.toHumanDate3(context) ?: ""
            }
        }.launchIn(viewLifecycleOwner.lifecycleScope)
        viewModel.programFilterFlow.onEach {
            binding.tvProgram.text = it ?: ""
            binding.ivClearProgram.isVisible = it != null
            // The day filter row appears only while a program is chosen, since choosing a day
            // needs that program's id.
            binding.llDaySection.isVisible = it != null
        }.launchIn(viewLifecycleOwner.lifecycleScope)
        viewModel.dayFilterFlow.onEach {
            binding.tvDay.text = it ?: ""
            binding.ivClearDay.isVisible = it != null
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        // Order matters: prepareData fills the fields and series that the two fill methods then
        // render.
        viewModel.workoutsFlow.onEach {
            prepareData(it)
            fillStatSection()
            fillGraphsSection()
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        viewModel.commandFlow.onEach {
            when (it) {
                is TrainingStatViewModel.Command.ShowMessage -> toast(it.msg)
                TrainingStatViewModel.Command.RequestRating -> {
                    // The rating dialog is attempted only when the use case allows it at this
                    // moment.
                    if (isRateSuggestionAllowedUseCase.execute(true))
                        act.tryToShowInAppReviewDialog("trainingStat")
                }

                TrainingStatViewModel.Command.SelectProgram -> selectProgram()
                is TrainingStatViewModel.Command.SelectDay -> selectDay(it.programId)
                is TrainingStatViewModel.Command.SelectDatesType -> showSelectDatesTypeDialog(
                    it.datesType
                )

                is TrainingStatViewModel.Command.SelectDate -> showSelectDateDialog(it.dateTimeMs)
                else -> {}
            }
        }.launchIn(viewLifecycleOwner.lifecycleScope)
    }

    private fun showSelectDateDialog(dateTimeMs: Long?) {
        val calendar = Calendar.getInstance()
        // Without a given time the picker opens on today. Only year, month and day are replaced
        // later, so the time of day is kept; for example, a start of 14:30 on the 3rd moved to the
        // 9th stays at 14:30.
        dateTimeMs?.let { calendar.timeInMillis = it }
        val dateSetListener = DatePickerDialog.OnDateSetListener { _, year, month, dayOfMonth ->
            calendar[Calendar.YEAR] = year
            calendar[Calendar.MONTH] = month
            calendar[Calendar.DAY_OF_MONTH] = dayOfMonth
            // The picked date goes back to the view model, which knows whether the start or the
            // end date was being edited.
            viewModel.onDateSelected(calendar.timeInMillis)
        }
        DatePickerDialog(
            requireContext(),
            dateSetListener,
            calendar[Calendar.YEAR],
            calendar[Calendar.MONTH],
            calendar[Calendar.DAY_OF_MONTH]
        ).show()
    }

    private fun selectProgram() {
        val action = TrainingStatFragmentDirections
            .actionTrainingStatFragmentToProgramsFragment(Long.MIN_VALUE, true, false)
        findNavController().navigateSafe(action)
        // The listener is registered when navigating away and fires when the program screen sends
        // a result under this key. Bundle.getLong yields 0 if the key is missing.
        setFragmentResultListener("requestKeyProgramId") { _, bundle ->
            val id = bundle.getLong("resultProgramId")
            viewModel.onProgramSelected(id)
        }
    }

    private fun selectDay(programId: Long) {
        val action = TrainingStatFragmentDirections
            .actionTrainingStatFragmentToProgramFragment(programId, true)
        findNavController().navigateSafe(action)
        // Works like selectProgram, but the day picker is opened inside the given program and
        // returns its result under the day keys.
        setFragmentResultListener("requestKeyDayId") { _, bundle ->
            val id = bundle.getLong("resultDayId")
            viewModel.onDaySelected(id)
        }
    }

    /**
     * Every control only notifies the view model; any dialogs or navigation come back later as
     * commands through commandFlow.
     */
    private fun setListeners() {
        binding.tvProgram.setOnSafeClickListener { viewModel.onProgramClicked() }
        binding.ivClearProgram.setOnSafeClickListener { viewModel.onClearProgramClicked() }
        binding.tvDay.setOnSafeClickListener { viewModel.onDayClicked() }
        binding.ivClearDay.setOnSafeClickListener { viewModel.onClearDayClicked() }
        binding.tvPeriod.setOnSafeClickListener { viewModel.onDatesTypeClicked() }
        binding.ivClearDates.setOnSafeClickListener { viewModel.onClearDatesClicked() }
        binding.tvStartDate.setOnSafeClickListener {
            viewModel.onStartDateClicked()
        }
        binding.tvEndDate.setOnSafeClickListener {
            viewModel.onEndDateClicked()
        }
    }

    /**
     * Rebuilds totals and graph points from a full list. Zeroing the counters first keeps repeated
     * emissions from adding up.
     */
    private fun prepareData(workoutList: List<Workout>) {
        workoutsAmount = 0
        exercisesAmount = 0f
        setsAmount = 0f
        repsAmount = 0f
        totalTime = 0f
        totalTonnage = 0f
        totalDistance = 0f
        totalCalories = 0f
        val duration = ArrayList<DataPoint>()
        val tonnage = ArrayList<DataPoint>()
        val effort = ArrayList<DataPoint>()
        val intensity = ArrayList<DataPoint>()
        val calories = ArrayList<DataPoint>()

        for (workout in workoutList) {
            // Workouts in any other state are skipped entirely, both from the counters and from
            // the graphs.
            if (workoutRepo.getWorkoutState(workout) == WorkoutState.WORKOUT_FINISHED_IN_PAST) {
                workoutsAmount++
                totalTonnage += workout.tonnageInUnit(weightUnit)
                totalDistance += workout.distanceInUnit(distanceUnit)
                exercisesAmount += workout.exercisesAmount ?: 0
                setsAmount += workout.setsAmount ?: 0
                repsAmount += workout.repsAmount ?: 0
                // The same duration check gates both the total time and the duration and intensity
                // points, so a rejected duration counts as zero time but still counts as a
                // workout.
                if (workoutRepo.isAcceptableDurationForWorkout(workout.resultDuration()))
                    totalTime += TimeUnit.MILLISECONDS.toSeconds(workout.resultDuration())
                val xDate = Date(workout.startDateTime)
                val tnn = workout.tonnageInUnit(weightUnit).toFloat() // in user`s weight unit
                if (tnn > 0) tonnage.add(DataPoint(xDate, tnn.toDouble()))
                if (workoutRepo.isAcceptableDurationForWorkout(workout.resultDuration())) {
                    // Milliseconds to minutes: 5,400,000 ms gives 5400 s and then 90 minutes.
                    val dur = workout.resultDuration() / 1000f / 60f // minutes
                    duration.add(DataPoint(xDate, dur.toDouble()))
                    if (tnn > 0) {
                        // Tonnage per hour. For example, 4500 tonnage over 90 minutes gives 90 /
                        // 60 = 1.5 hours and then 4500 / 1.5 = 3000.
                        intensity.add(DataPoint(xDate, (tnn / (dur / 60f)).toDouble()))
                    }
                }
                val effortVal = workout.avgEffortAutoInPercents()
                if (effortVal > 0) {
                    effort.add(DataPoint(xDate, effortVal.toDouble()))
                }
                val caloriesVal = workout.calories?.toInt() ?: 0
                // A missing calories value becomes 0, so such workouts still add a zero point to
                // the calories graph.
                if (caloriesVal >= 0) {
                    totalCalories += caloriesVal
                    calories.add(DataPoint(xDate, caloriesVal.toDouble()))
                }
            }
        }
        // Divides by every counted workout, including those whose duration was rejected. For
        // example, 7200 s and 5400 s across three workouts gives 12600 / 3 = 4200 s.
        avgDuration =
            if (workoutsAmount == 0) 0f else totalTime / workoutsAmount // seconds
        avgTonnage = if (workoutsAmount == 0) 0f else totalTonnage / workoutsAmount

        // The points are added in the order of workoutList, and every series takes x as the start
        // time in milliseconds.
        lgsTonnage = LineGraphSeries(tonnage.toTypedArray<DataPoint>())
        lgsDuration = LineGraphSeries(duration.toTypedArray<DataPoint>())
        lgsIntensity = LineGraphSeries(intensity.toTypedArray<DataPoint>())
        lgsEffort = LineGraphSeries(effort.toTypedArray<DataPoint>())
        lgsCalories = LineGraphSeries(calories.toTypedArray<DataPoint>())

        lgsTonnage.color = color(R.color.gray)
        lgsDuration.color = color(R.color.yellow_pastel)
        lgsIntensity.color = color(R.color.green)
        lgsEffort.color = color(R.color.purple)
        lgsCalories.color = color(R.color.blue)

        lgsTonnage.isAnimated = true
        lgsDuration.isAnimated = true
        lgsIntensity.isAnimated = true
        lgsEffort.isAnimated = true
        lgsCalories.isAnimated = true

        lgsTonnage.isDrawDataPoints = true
        lgsDuration.isDrawDataPoints = true
        lgsIntensity.isDrawDataPoints = true
        lgsEffort.isDrawDataPoints = true
        lgsCalories.isDrawDataPoints = true

        // One listener is shared by all five series; the tapped x value is turned back into a Date
        // along with the raw coordinates.
        val onDataPointTapListener = OnDataPointTapListener { _, dataPoint ->
            val date = Date(dataPoint.x.toLong())
            viewModel.onGraphDateClicked(date, dataPoint.x, dataPoint.y)
        }
        lgsTonnage.setOnDataPointTapListener(onDataPointTapListener)
        lgsDuration.setOnDataPointTapListener(onDataPointTapListener)
        lgsIntensity.setOnDataPointTapListener(onDataPointTapListener)
        lgsEffort.setOnDataPointTapListener(onDataPointTapListener)
        lgsCalories.setOnDataPointTapListener(onDataPointTapListener)
    }

    private fun fillStatSection() {
        binding.tvWorkouts.text = workoutsAmount.toString()
        binding.tvExercises.text = exercisesAmount.toInt().toString()
        binding.tvSets.text = setsAmount.toInt().toString()
        binding.tvReps.text = repsAmount.toInt().toString()

        val unitLabel = requireContext().getString(R.string.unit_hour_msg)
        // Whole hours only, by integer division: 12600 s becomes 3, not 3.5.
        binding.tvTotalTime.text = "%s %s".format((totalTime.toInt() / 3600).toString(), unitLabel)
        // The average is truncated to whole seconds before formatting.
        binding.tvAvgDuration.text = avgDuration.toLong().toDurationAsTimeBySec()

        val unit = UnitHelper.getUnit(resources, weightUnit)
        binding.tvTotalTonnage.text = "%s %s".format(totalTonnage.toWLN(), unit)
        binding.tvAvgTonnage.text = "%s %s".format(avgTonnage.toWLN(), UnitHelper.getUnit(resources, weightUnit))
        binding.tvTotalDistance.text = "%s %s".format(totalDistance.toWLN(), UnitHelper.getUnit(resources, distanceUnit))
        binding.tvTotalCalories.text = totalCalories.toWLN()
    }

    /**
     * Old graph views are removed first, so each emission replaces rather than stacks the five
     * graphs.
     */
    private fun fillGraphsSection() {
        binding.flGraphTonnage.removeAllViews()
        binding.flGraphTonnage.addView(getGraphView(lgsTonnage, getString(R.string.msg_tonnage)))

        binding.flGraphDuration.removeAllViews()
        binding.flGraphDuration.addView(getGraphView(lgsDuration, getString(R.string.msg_duration)))

        binding.flGraphIntensity.removeAllViews()
        binding.flGraphIntensity.addView(
            getGraphView(
                lgsIntensity,
                getString(R.string.stat_intensityGraph_title)
            )
        )

        binding.flGraphEffort.removeAllViews()
        binding.flGraphEffort.addView(getGraphView(lgsEffort, getString(R.string.msg_effort)))

        binding.flGraphCalories.removeAllViews()
        binding.flGraphCalories.addView(getGraphView(lgsCalories, getString(R.string.title_calories)))
    }

    private fun getGraphView(
        series: LineGraphSeries<DataPoint>,
        title: String
    ): GraphView {
        val firstDate: Double = series.lowestValueX
        val lastDate: Double = series.highestValueX
        // Zooming is enabled only when the series spans more than one x value; a single workout
        // gives equal bounds.
        val isScalable = firstDate != lastDate

        val graph = GraphView(requireContext())
        graph.title = title
        graph.addSeries(series)

        val numf = NumberFormat.getInstance()
        numf.maximumFractionDigits = 0
        graph.gridLabelRenderer.labelFormatter = object : DefaultLabelFormatter() {
            // show time as date on X-axis
            override fun formatLabel(value: Double, isValueX: Boolean): String {
                return if (isValueX) {
                    // X values of 1 or less are shown as a fixed symbol instead of a date; larger
                    // values are read as milliseconds.
                    if (value > 1)
                        value.toLong().toHumanDate(context)
                    else
                        "\u221e"
                } else {
                    numf.format(value)
                }
            }
        }
        graph.gridLabelRenderer.numHorizontalLabels = 3
        graph.gridLabelRenderer.setHumanRounding(false)
        // Y bounds are set to the series' own extremes rather than rounded by the library.
        graph.viewport.setYAxisBoundsManual(true)
        graph.viewport.minY = series.lowestValueY
        graph.viewport.maxY = series.highestValueY
        graph.viewport.setXAxisBoundsManual(true)

        // A custom start or end date overrides the data extent, so the axis covers the chosen
        // range even where there are no points.
        val minDate = viewModel.customDatesFlow.value?.startDate?.toDouble() ?: firstDate
        val maxDate = viewModel.customDatesFlow.value?.endDate?.toDouble() ?: lastDate
        graph.viewport.setMinX(minDate)
        graph.viewport.setMaxX(maxDate)

        graph.viewport.isScalable = isScalable
        return graph
    }

    private fun showSelectDatesTypeDialog(datesType: String?) {
        // A null position means the current period is not in the list, and -1 passed to
        // setSingleChoiceItems leaves no row checked.
        val checkedPos: Int? = getDatesTypePos(datesType)
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(R.string.stat_chooseDates_title)
            .setNegativeButton(R.string.action_cancel, null)
            .setSingleChoiceItems(datesTitles, checkedPos ?: -1) { dialog, which ->
                viewModel.onDatesTypeSelected(datesValues[which])
                dialog.dismiss()
            }
            .apply {
                if (checkedPos == null || checkedPos != -1) {
                    // Reset goes through the clear-dates icon's click handler, so it takes the
                    // same path as tapping that icon.
                    setNeutralButton(R.string.filter_reset_action) { _, _ ->
                        binding.ivClearDates.performClick()
                    }
                }
            }
            .show()
    }

    /**
     * Linear search that returns the first matching index; a null or unknown value finds nothing
     * and returns null.
     */
    private fun getDatesTypePos(datesType: String?): Int? {
        for (i in datesValues.indices) {
            if (datesValues[i] == datesType) {
                return i
            }
        }
        return null
    }

    private fun getDatesTypeStr(dateType: String?): String? {
        if (dateType == null) return null
        val index = getDatesTypePos(dateType) ?: return null
        // Maps a value to its title through the shared index of the two parallel arrays.
        return if (index < 0 || index >= datesValues.size) null else datesTitles[index]
    }
}

/*
 * Shows statistics and graphs for finished workouts, filtered by program, day and a date period
 * that TrainingStatViewModel holds. Flows from the view model update the filter labels. Each
 * emission of the workout list goes through prepareData, which builds running totals and five
 * GraphView line series; fillStatSection and fillGraphsSection then render them, so prepareData
 * must run first. Clicks are passed to the view model, which answers with commands that open date
 * pickers, navigate to program or day selection, or show a message. Units are chosen from the
 * locale's measurement system before any observer starts.
 */
package com.torlaria.gymup.feature.training.presentation.stat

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
import com.torlaria.gymup.R
import com.torlaria.gymup.appcore.locale.LocaleManager
import com.torlaria.gymup.appcore.ui.base.fragment.MyFragment
import com.torlaria.gymup.appcore.ui.base.fragment.UserChangeController
import com.torlaria.gymup.appcore.ui.base.fragment.UserIntegrationLevel
import com.torlaria.gymup.appcore.utils.navigateSafe
import com.torlaria.gymup.appcore.utils.positiveOrNull
import com.torlaria.gymup.core.color
import com.torlaria.gymup.core.setOnSafeClickListener
import com.torlaria.gymup.core.toDurationAsTimeBySec
import com.torlaria.gymup.core.toHumanDate
import com.torlaria.gymup.core.toHumanDate3
import com.torlaria.gymup.core.toWLN
import com.torlaria.gymup.core.toast
import com.torlaria.gymup.core.UnitHelper
import com.torlaria.gymup.databinding.FragmentUseractivityBinding
import com.torlaria.gymup.feature.rate.domain.IsRateSuggestionAllowedUseCase
import com.torlaria.gymup.feature.training.domain.entity.Workout
import com.torlaria.gymup.feature.training.domain.entity.avgEffortAutoInPercents
import com.torlaria.gymup.feature.training.domain.entity.distanceInUnit
import com.torlaria.gymup.feature.training.domain.entity.isAcceptableResultDuration
import com.torlaria.gymup.feature.training.domain.entity.resultDuration
import com.torlaria.gymup.feature.training.domain.entity.tonnageInUnit
import com.torlaria.gymup.feature.training.domain.repository.WorkoutRepo
import com.torlaria.gymup.feature.training.domain.repository.WorkoutState
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.jjoe64.graphview.DefaultLabelFormatter
import com.jjoe64.graphview.GraphView
import com.jjoe64.graphview.series.DataPoint
import com.jjoe64.graphview.series.LineGraphSeries
import com.jjoe64.graphview.series.OnDataPointTapListener
import java.text.NumberFormat
import java.util.Calendar
import java.util.Date
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

class TrainingStatFragment : MyFragment(), UserChangeController {

    override val userIntegrationLevel: UserIntegrationLevel = UserIntegrationLevel.ALLOW_CHANGE_AND_UPDATE_ON_CHANGE

    private val args: TrainingStatFragmentArgs by navArgs()
    /**
     * Koin passes these five values by position, so their order must match the view model's
     * constructor parameters. The ids and times go through positiveOrNull first, while datesType
     * is passed as it is.
     */
    private val viewModel: TrainingStatViewModel by viewModel {
        parametersOf(
            args.programId.positiveOrNull(),
            args.dayId.positiveOrNull(),
            args.startTime.positiveOrNull(),
            args.endTime.positiveOrNull(),
            args.datesType
        )
    }
    private val workoutRepo: WorkoutRepo by inject()
    private val localeManager: LocaleManager by inject()
    private val isRateSuggestionAllowedUseCase: IsRateSuggestionAllowedUseCase by inject()

    private lateinit var binding: FragmentUseractivityBinding

    private var weightUnit = 0 // unit code: UNIT_WEIGHT_TON or UNIT_WEIGHT_LB
    private var distanceUnit = 0 // unit code: UNIT_DISTANCE_KM or UNIT_DISTANCE_MI

    //stat section
    private var workoutsAmount = 0
    /**
     * Running totals that prepareData rebuilds from zero on every workout list. The counts are
     * kept as Float and are only truncated with toInt when displayed.
     */
    private var exercisesAmount = 0f
    private var setsAmount = 0f
    private var repsAmount = 0f
    private var totalTime = 0f // sec
    private var totalTonnage = 0f
    private var totalDistance = 0f
    private var totalCalories = 0F
    private var avgDuration = 0f // sec
    private var avgTonnage = 0f

    //graph
    private lateinit var lgsTonnage: LineGraphSeries<DataPoint>
    private lateinit var lgsDuration: LineGraphSeries<DataPoint>
    private lateinit var lgsIntensity: LineGraphSeries<DataPoint>
    private lateinit var lgsEffort: LineGraphSeries<DataPoint>
    private lateinit var lgsCalories: LineGraphSeries<DataPoint>
    private lateinit var datesTitles: Array<String>
    private lateinit var datesValues: Array<String>

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // get binding
        binding = FragmentUseractivityBinding.inflate(layoutInflater)

        // units by measurement system
        if (localeManager.metricSystem) {
            weightUnit = UnitHelper.UNIT_WEIGHT_TON
            distanceUnit = UnitHelper.UNIT_DISTANCE_KM
        } else {
            weightUnit = UnitHelper.UNIT_WEIGHT_LB
            distanceUnit = UnitHelper.UNIT_DISTANCE_MI
        }
        // Both arrays are loaded before the observers and the dates dialog need them. The entry at
        // position i of datesTitles labels the value at position i of datesValues, and
        // getDatesTypePos, getDatesTypeStr and the dialog all rely on that pairing.
        datesTitles = resources.getStringArray(R.array.datesTitles)
        datesValues = resources.getStringArray(R.array.datesValues)

        // Listeners and observers are wired before the view is returned. The observers use the
        // view lifecycle scope, so collection stops when the view is destroyed and restarts with
        // the next view.
        setListeners()
        setViewModelObservers()

        return binding.root
    }

    private fun setViewModelObservers() {
        viewModel.datesTypeFlow.onEach { datesType ->
            binding.tvPeriod.text = getDatesTypeStr(datesType) ?: ""
            // The clear icon shows only while a period type is set. The label becomes empty when
            // the type is null or not found in datesValues.
            binding.ivClearDates.isVisible = datesType != null
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        viewModel.customDatesFlow.onEach { customDates ->
            if (customDates == null) {
                binding.llCustomDates.isVisible = false
            } else {
                binding.llCustomDates.isVisible = true
                binding.tvStartDate.text = customDates.startDate?.toHumanDate3(context) ?: ""
                binding.tvEndDate.text = customDates.endDate?.toHumanDate3(context) ?: ""
            }
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        viewModel.programFilterFlow.onEach { program ->
            binding.tvProgram.text = program ?: ""
            binding.ivClearProgram.isVisible = program != null
            // The day row is visible only while a program is selected, because a day is chosen
            // from inside a program.
            binding.llDaySection.isVisible = program != null
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        viewModel.dayFilterFlow.onEach { day ->
            binding.tvDay.text = day ?: ""
            binding.ivClearDay.isVisible = day != null
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        // Every new list recomputes everything. prepareData has to run before the two fill calls
        // because it assigns the lateinit series that they read.
        viewModel.workoutsFlow.onEach { workouts ->
            prepareData(workouts)
            fillStatSection()
            fillGraphsSection()
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        viewModel.commandFlow.onEach {
            when (it) {
                is TrainingStatViewModel.Command.ShowMessage -> toast(it.msg)
                TrainingStatViewModel.Command.RequestRating -> {
                    // The review dialog is attempted only when the use case, called with register
                    // = true, returns true.
                    if (isRateSuggestionAllowedUseCase.execute(register = true)) {
                        uiHelper.tryToShowInAppReviewDialog("trainingStat")
                    }
                }

                TrainingStatViewModel.Command.SelectProgram -> selectProgram()
                is TrainingStatViewModel.Command.SelectDay -> selectDay(it.programId)
                is TrainingStatViewModel.Command.SelectDatesType -> showSelectDatesTypeDialog(it.datesType)
                is TrainingStatViewModel.Command.SelectDate -> showSelectDateDialog(it.dateTimeMs)
            }
        }.launchIn(viewLifecycleOwner.lifecycleScope)
    }

    private fun showSelectDateDialog(dateTimeMs: Long?) {
        // The calendar starts at the given time, or at the current time when it is null, so the
        // picker opens on that date.
        val cal = Calendar.getInstance()
        if (dateTimeMs != null) cal.timeInMillis = dateTimeMs
        val dateSetListener = DatePickerDialog.OnDateSetListener { _, year, month, dayOfMonth ->
            cal[Calendar.YEAR] = year
            cal[Calendar.MONTH] = month
            cal[Calendar.DAY_OF_MONTH] = dayOfMonth

            // Only year, month and day are replaced, so the millis sent back keep the time of day
            // from the starting value.
            viewModel.onDateSelected(cal.timeInMillis)
        }
        DatePickerDialog(
            requireContext(), dateSetListener,
            cal[Calendar.YEAR], cal[Calendar.MONTH], cal[Calendar.DAY_OF_MONTH]
        ).show()
    }

    private fun selectProgram() {
        val directions = TrainingStatFragmentDirections.actionTrainingStatFragmentToProgramsFragment(
            Long.MIN_VALUE,
            true,
            false
        )
        findNavController().navigateSafe(directions)

        // The listener is registered right after navigation. The programs screen delivers its pick
        // under requestKeyProgramId, and the result reaches this fragment once it is active again.
        // Registering again for the same key replaces the earlier listener. If resultProgramId is
        // missing, the Bundle returns 0.
        setFragmentResultListener("requestKeyProgramId") { _, bundle ->
            val programId = bundle.getLong("resultProgramId")

            viewModel.onProgramSelected(programId)
        }
    }

    private fun selectDay(programId: Long) {
        val directions = TrainingStatFragmentDirections.actionTrainingStatFragmentToProgramFragment(
            programId,
            true
        )
        findNavController().navigateSafe(directions)

        // This follows the same pattern as selectProgram, using requestKeyDayId. If resultDayId is
        // absent from the bundle, the value read is 0.
        setFragmentResultListener("requestKeyDayId") { _, bundle ->
            val dayId = bundle.getLong("resultDayId")

            viewModel.onDaySelected(dayId)
        }
    }

    /**
     * Each control only notifies the view model. Visible changes come back through the flows and
     * commands collected in setViewModelObservers.
     */
    private fun setListeners() {
        with(binding) {
            tvProgram.setOnSafeClickListener { viewModel.onProgramClicked() }
            ivClearProgram.setOnSafeClickListener { viewModel.onClearProgramClicked() }
            tvDay.setOnSafeClickListener { viewModel.onDayClicked() }
            ivClearDay.setOnSafeClickListener { viewModel.onClearDayClicked() }
            tvPeriod.setOnSafeClickListener { viewModel.onDatesTypeClicked() }
            ivClearDates.setOnSafeClickListener { viewModel.onClearDatesClicked() }
            tvStartDate.setOnSafeClickListener { viewModel.onStartDateClicked() }
            tvEndDate.setOnSafeClickListener { viewModel.onEndDateClicked() }
        }
    }

    /**
     * Resets the totals, then walks the list once. It adds to the sums and places one point per
     * qualifying workout in each series, with the workout start time as x. Finally it rebuilds all
     * five series with the same colour scheme, animation, point markers and tap handling.
     */
    private fun prepareData(workouts: List<Workout>) {
        workoutsAmount = 0
        exercisesAmount = 0.0F
        setsAmount = 0.0F
        repsAmount = 0.0F
        totalTime = 0.0F
        totalTonnage = 0.0F
        totalDistance = 0.0F
        totalCalories = 0.0F

        val tonnagePointList = ArrayList<DataPoint>()
        val durationPointList = ArrayList<DataPoint>()
        val intensityPointList = ArrayList<DataPoint>()
        val effortPointList = ArrayList<DataPoint>()
        val caloriesPointList = ArrayList<DataPoint>()

        // Only workouts whose state is WORKOUT_FINISHED_IN_PAST count toward the totals, averages
        // or graphs. workoutsAmount therefore counts only those workouts.
        workouts.forEach { workout ->
            if (workoutRepo.getWorkoutState(workout) == WorkoutState.WORKOUT_FINISHED_IN_PAST) {
                // total values
                workoutsAmount++
                totalTonnage += workout.tonnageInUnit(weightUnit)
                totalDistance += workout.distanceInUnit(distanceUnit)
                exercisesAmount += workout.exercisesAmount ?: 0
                setsAmount += workout.setsAmount ?: 0
                repsAmount += workout.repsAmount ?: 0
                // The duration is divided by 1000 to match totalTime, which is kept in seconds. A
                // workout whose duration is not acceptable adds nothing to the total.
                if (workout.isAcceptableResultDuration()) totalTime += (workout.resultDuration() / 1000)

                // graph's data
                val date = Date(workout.startDateTime)
                val tonnage = workout.tonnageInUnit(weightUnit)
                // Only positive tonnage gets a point, so workouts with no weight work leave gaps
                // in the tonnage graph instead of dropping to zero.
                if (tonnage > 0) {
                    tonnagePointList.add(DataPoint(date, tonnage.toDouble()))
                }
                if (workout.isAcceptableResultDuration()) {
                    // The value is converted to minutes for the duration graph. For example,
                    // 5,400,000 gives 5400 after dividing by 1000, then 90 after dividing by 60.
                    val duration = workout.resultDuration() / 1000f / 60f
                    durationPointList.add(DataPoint(date, duration.toDouble()))
                    if (tonnage > 0) {
                        // Intensity is tonnage per hour. For example, 6 units of tonnage over 90
                        // minutes gives 90 / 60 = 1.5 hours, so the point is 6 / 1.5 = 4. The
                        // point is added only when both tonnage and an acceptable duration exist.
                        intensityPointList.add(DataPoint(date, (tonnage / (duration / 60f)).toDouble()))
                    }
                }
                val avgEffort = workout.avgEffortAutoInPercents()
                if (avgEffort > 0) {
                    effortPointList.add(DataPoint(date, avgEffort.toDouble()))
                }
                // A missing calorie value becomes 0, so that workout still adds a zero point to
                // the calories graph.
                val calories = workout.calories?.toInt() ?: 0
                if (calories >= 0) {
                    totalCalories += calories
                    caloriesPointList.add(DataPoint(date, calories.toDouble()))
                }
            }
        }

        // calc avg values
        avgDuration = if (workoutsAmount == 0) 0f else totalTime / workoutsAmount
        avgTonnage = if (workoutsAmount == 0) 0f else totalTonnage / workoutsAmount

        lgsTonnage = LineGraphSeries(tonnagePointList.toTypedArray())
        lgsDuration = LineGraphSeries(durationPointList.toTypedArray())
        lgsIntensity = LineGraphSeries(intensityPointList.toTypedArray())
        lgsEffort = LineGraphSeries(effortPointList.toTypedArray())
        lgsCalories = LineGraphSeries(caloriesPointList.toTypedArray())

        lgsTonnage.setColor(color(R.color.gray))
        lgsDuration.setColor(color(R.color.yellow_pastel))
        lgsIntensity.setColor(color(R.color.green))
        lgsEffort.setColor(color(R.color.purple))
        lgsCalories.setColor(color(R.color.blue))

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

        // All five series share one tap handler. x holds the epoch millis that DataPoint stored
        // from the Date, so it is turned back into a Date and passed to the view model with the
        // raw x and y.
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
        // Integer division shows whole hours only. For example, 5400 seconds shows as 1 hour and
        // 3599 seconds shows as 0.
        binding.tvTotalTime.text = "${(totalTime.toInt() / 3600)} ${
            requireContext().getString(
                R.string.unit_hour_msg
            )
        }"
        // The average in seconds is truncated to a Long before it is formatted as a time.
        binding.tvAvgDuration.text = avgDuration.toLong().toDurationAsTimeBySec()
        binding.tvTotalTonnage.text = "${totalTonnage.toWLN()} ${UnitHelper.getUnit(resources, weightUnit)}"
        binding.tvAvgTonnage.text = "${avgTonnage.toWLN()} ${UnitHelper.getUnit(resources, weightUnit)}"
        binding.tvTotalDistance.text = "${totalDistance.toWLN()} ${UnitHelper.getUnit(resources, distanceUnit)}"
        binding.tvTotalCalories.text = totalCalories.toWLN()
    }

    private fun fillGraphsSection() {
        // Old graphs are removed first so each emission replaces the graph instead of stacking a
        // new one under it. A new GraphView is needed each time because prepareData creates new
        // series.
        binding.flGraphTonnage.removeAllViews()
        binding.flGraphTonnage.addView(
            getGraphView(lgsTonnage, getString(R.string.msg_tonnage))
        )
        binding.flGraphDuration.removeAllViews()
        binding.flGraphDuration.addView(
            getGraphView(lgsDuration, getString(R.string.msg_duration))
        )
        binding.flGraphIntensity.removeAllViews()
        binding.flGraphIntensity.addView(
            getGraphView(lgsIntensity, getString(R.string.stat_intensityGraph_title))
        )
        binding.flGraphEffort.removeAllViews()
        binding.flGraphEffort.addView(
            getGraphView(lgsEffort, getString(R.string.msg_effort))
        )
        binding.flGraphCalories.removeAllViews()
        binding.flGraphCalories.addView(
            getGraphView(lgsCalories, getString(R.string.title_calories))
        )
    }

    private fun getGraphView(series: LineGraphSeries<DataPoint>, title: String): GraphView {
        val lowestValueX = series.lowestValueX
        val highestValueX = series.highestValueX
        // Zooming is turned off when all points share one x value, for example a single workout,
        // since the X range is then zero wide.
        val isScalable = lowestValueX != highestValueX
        val graphView = GraphView(requireContext()).apply {
            this.title = title
            this.addSeries(series)
            gridLabelRenderer.labelFormatter = object : DefaultLabelFormatter() {
                val nf = NumberFormat.getInstance()
                    .apply { maximumFractionDigits = 0 }

                override fun formatLabel(value: Double, isValueX: Boolean): String {
                    return if (isValueX) {
                        // X values are epoch millis and are shown as dates. Values of 1 or less
                        // show an infinity sign instead. Y labels are rounded to whole numbers by
                        // nf.
                        if (value > 1) {
                            value.toLong().toHumanDate(this@TrainingStatFragment.context)
                        } else {
                            "\u221e"
                        }
                    } else {
                        nf.format(value)
                    }
                }
            }
            gridLabelRenderer.numHorizontalLabels = 3
            gridLabelRenderer.setHumanRounding(false)
            // The Y bounds are pinned to the series' own minimum and maximum. Without this,
            // GraphView would choose its own bounds.
            viewport.isYAxisBoundsManual = true
            viewport.setMinY(series.lowestValueY)
            viewport.setMaxY(series.highestValueY)
            viewport.isXAxisBoundsManual = true
            // When custom start or end dates exist, they fix the X range even if the data covers
            // less. Otherwise the range spans the first to last point.
            viewport.setMinX(viewModel.customDatesFlow.value?.startDate?.toDouble() ?: lowestValueX)
            viewport.setMaxX(viewModel.customDatesFlow.value?.endDate?.toDouble() ?: highestValueX)
            viewport.isScalable = isScalable
        }
        return graphView
    }

    private fun showSelectDatesTypeDialog(datesType: String?) {
        // datesTypePos is null when the current type is not in datesValues. -1 is then passed, so
        // the list opens with no item checked.
        val datesTypePos = getDatesTypePos(datesType)
        val builder = MaterialAlertDialogBuilder(requireContext())
            .setTitle(R.string.stat_chooseDates_title)
            .setNegativeButton(R.string.action_cancel, null)
            .setSingleChoiceItems(
                datesTitles,
                datesTypePos ?: -1,
            ) { dialog, which ->
                viewModel.onDatesTypeSelected(datesValues[which])
                // Choosing an item sends the matching value from datesValues, not its title, and
                // closes the dialog immediately.
                dialog.dismiss()
            }

        if (datesTypePos != -1) {
            // The reset button triggers the clear icon's click, so it goes through the same view
            // model call as tapping the icon.
            builder.setNeutralButton(R.string.filter_reset_action) { _, _ ->
                binding.ivClearDates.performClick()
            }
        }
        builder.show()
    }

    /**
     * Returns the first index whose value equals datesType, found by a linear search. It returns
     * null when nothing matches, which includes a null datesType.
     */
    private fun getDatesTypePos(datesType: String?): Int? {
        datesValues.forEachIndexed { index, value ->
            if (value == datesType) {
                return index
            }
        }
        return null
    }

    private fun getDatesTypeStr(dateType: String?): String? {
        if (dateType == null) return null
        val pos = getDatesTypePos(dateType)
        // The title is looked up at the same index as the matched value.
        return if (pos != null && pos in datesValues.indices) {
            datesTitles[pos]
        } else {
            null
        }
    }

}

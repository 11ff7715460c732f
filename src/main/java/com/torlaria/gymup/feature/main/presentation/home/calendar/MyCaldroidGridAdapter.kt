/*
 * Draws each day cell of the calendar grid, marking workouts, programs, body parameters, body
 * photos and notes found for that date. getView binds a reused view or inflates a new one, lets
 * the base class style the date text, then resets every indicator and re-enables only those that
 * the day's entry needs. Entries come from the companion's static sItemsMap, keyed by start-of-day
 * milliseconds; this adapter only reads it, so it must be filled before cells are drawn. The
 * static sCalendarMode picks where workout colors come from, and resetCache clears the shared
 * state.
 */
package com.torlaria.gymup.feature.main.presentation.home.calendar

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.view.ViewCompat
import com.torlaria.gymup.R
import com.torlaria.gymup.appcore.utils.MyLib
import com.torlaria.gymup.common.presentation.widget.EffortHelper
import com.torlaria.gymup.databinding.ItemCalendarBinding
import com.torlaria.gymup.feature.program.domain.repository.DayRepo
import com.torlaria.gymup.feature.program.domain.repository.ProgramRepo
import com.torlaria.gymup.feature.training.domain.entity.Workout
import com.torlaria.gymup.feature.training.domain.entity.avgEffortAuto
import com.torlaria.gymup.feature.training.domain.repository.WorkoutRepo
import com.torlaria.gymup.feature.training.domain.repository.WorkoutState
import com.roomorama.caldroid.CaldroidGridAdapter
import java.util.TimeZone

/**
 * Month, year and both data maps go straight to the base adapter; the three repositories are
 * queried for every workout indicator drawn, so each cell may hit them several times.
 */
class MyCaldroidGridAdapter(
    context: Context?,
    month: Int, year: Int,
    caldroidData: Map<String, Any>?,
    extraData: Map<String, Any>?,
    private val programRepo: ProgramRepo,
    private val dayRepo: DayRepo,
    private val workoutRepo: WorkoutRepo,
) : CaldroidGridAdapter(context, month, year, caldroidData, extraData) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

        // init binding
        val binding =
            if (convertView != null) ItemCalendarBinding.bind(convertView)
            else ItemCalendarBinding.inflate(LayoutInflater.from(context), parent, false)

        customizeTextView(position, binding.calendarTv)

        setIndicators(position, binding)

        return binding.root
    }

    private fun setIndicators(
        position: Int,
        binding: ItemCalendarBinding,
    ) {
        // Recycled views keep the visibility they had for their previous date, so every indicator
        // is hidden first and only re-shown below when this day has something to mark.
        binding.ivWorkoutIndicator1.visibility = View.GONE
        binding.ivWorkoutIndicator2.visibility = View.GONE
        binding.ivWorkoutIndicator3.visibility = View.GONE
        binding.ivProgramIndicator.visibility = View.GONE
        binding.ivBParamIndicator.visibility = View.GONE
        binding.ivBPhotoIndicator.visibility = View.GONE
        binding.ivNoteIndicator.visibility = View.GONE

        // The key is local midnight in the default time zone, so entries in sItemsMap must use the
        // same start-of-day value or the lookup misses.
        val dateTimeMs =
            datetimeList[position].startOfDay.getMilliseconds(TimeZone.getDefault())
        val mcItem = sItemsMap[dateTimeMs]
        if (mcItem != null) {
            // Workouts keep the map's iteration order, and only the first three get an indicator;
            // a fourth or later workout on the same day is not shown.
            val listWorkout = mcItem.workoutMap.toList().map { it.second }
            listWorkout.getOrNull(0)?.let { workout -> setUpView(binding.ivWorkoutIndicator1, workout) }
            listWorkout.getOrNull(1)?.let { workout -> setUpView(binding.ivWorkoutIndicator2, workout) }
            listWorkout.getOrNull(2)?.let { workout -> setUpView(binding.ivWorkoutIndicator3, workout) }

            // The other categories show a single indicator each, whatever the size of their map.
            if (mcItem.programMap.isNotEmpty()) {
                binding.ivProgramIndicator.visibility = View.VISIBLE
            }
            if (mcItem.bParamMap.isNotEmpty()) {
                binding.ivBParamIndicator.visibility = View.VISIBLE
            }
            if (mcItem.bPhotoMap.isNotEmpty()) {
                binding.ivBPhotoIndicator.visibility = View.VISIBLE
            }
            if (mcItem.noteMap.isNotEmpty()) {
                binding.ivNoteIndicator.visibility = View.VISIBLE
            }
        }
    }

    private fun setUpView(ivWorkoutIndicator: ImageView, workout: Workout) {
        // either an image if:
        // – WORKOUT_PLANNED_NOT_USED
        // – WORKOUT_IN_PROCESS (also overdue)
        // – WORKOUT_OTHER
        // or a circle otherwise

        ivWorkoutIndicator.visibility = View.VISIBLE
        // The filter is cleared because a recycled view may still carry the tint of a workout from
        // another date.
        ivWorkoutIndicator.clearColorFilter()

        val workoutState = workoutRepo.getWorkoutState(workout)

        // if WORKOUT_PLANNED_NOT_USED or WORKOUT_IN_PROCESS (also overdue) or WORKOUT_OTHER
        if (workoutState == WorkoutState.WORKOUT_PLANNED_NOT_USED
            || workoutState == WorkoutState.WORKOUT_IN_PROCESS
            || workoutState == WorkoutState.WORKOUT_IN_PROCESS_OVERDUE
            || workoutState == WorkoutState.WORKOUT_OTHER) {
            setUpViewWithoutCircle(ivWorkoutIndicator, workout, workoutState)

        } else {
            setUpViewInCircle(ivWorkoutIndicator, workout)
        }
    }

    private fun setUpViewWithoutCircle(
        ivWorkoutIndicator: ImageView,
        workout: Workout,
        workoutState: WorkoutState
    ) {
        // Background and padding are removed to undo the circle style that setUpViewInCircle may
        // have left on a recycled view.
        ivWorkoutIndicator.background = null
        ivWorkoutIndicator.setPadding(0, 0, 0, 0)

        val drawable = when (workoutState) {
            WorkoutState.WORKOUT_IN_PROCESS, WorkoutState.WORKOUT_IN_PROCESS_OVERDUE -> R.drawable.ic_hourglass_empty_contrast_24dp
            WorkoutState.WORKOUT_PLANNED_NOT_USED -> R.drawable.ic_schedule_contrast_24dp
            else -> R.drawable.ic_help_outline_contrast_24dp // for WORKOUT_OTHER
        }
        ivWorkoutIndicator.setImageResource(drawable)

        // If the chosen color source is null, no filter is set and the icon stays untinted; effort
        // mode never tints these icons.
        when (sCalendarMode) {
            MyCaldroidGridAdapter.CALENDAR_MODE_WORKOUT_COLOR -> {
                workout.color?.let { color ->
                    ivWorkoutIndicator.setColorFilter(color)
                }
            }
            MyCaldroidGridAdapter.CALENDAR_MODE_DAY_COLOR -> {
                dayRepo.getDay(workout.dayId)?.color?.let { color ->
                    ivWorkoutIndicator.setColorFilter(color)
                }
            }
            MyCaldroidGridAdapter.CALENDAR_MODE_PROGRAM_COLOR -> {
                // The program color needs two lookups, the day and then its program; if either is
                // missing, no tint is applied.
                dayRepo.getDay(workout.dayId)?.let {
                    programRepo.getProgram(it.programId)
                }?.color?.let { color ->
                    ivWorkoutIndicator.setColorFilter(color)
                }
            }
            MyCaldroidGridAdapter.CALENDAR_MODE_EFFORT_COLOR -> {}
        }
    }

    private fun setUpViewInCircle(ivWorkoutIndicator: ImageView, workout: Workout) {
        ivWorkoutIndicator.setBackgroundResource(R.drawable.bg_circle)
        ivWorkoutIndicator.setImageResource(R.drawable.ic_fitness_center_black_24dp)
        // Two dp of padding keeps the dumbbell icon inside the circle background.
        val padding = MyLib.dpToPx(context, 2)
        ivWorkoutIndicator.setPadding(padding, padding, padding, padding)

        // Gray is used whenever the chosen source gives no color; in effort mode, for example, any
        // workout not in WORKOUT_FINISHED_IN_PAST stays gray, as does a finished one whose effort
        // color is null.
        var intValue = Color.GRAY
        when (sCalendarMode) {
            MyCaldroidGridAdapter.CALENDAR_MODE_EFFORT_COLOR -> {
                intValue = if (workoutRepo.getWorkoutState(workout) == WorkoutState.WORKOUT_FINISHED_IN_PAST)
                    EffortHelper.getEffortColor(context, workout.avgEffortAuto())
                        ?: Color.GRAY else Color.GRAY
            }
            MyCaldroidGridAdapter.CALENDAR_MODE_WORKOUT_COLOR -> {
                workout.color?.let { color ->
                    intValue = color
                }
            }
            MyCaldroidGridAdapter.CALENDAR_MODE_DAY_COLOR -> {
                dayRepo.getDay(workout.dayId)?.color?.let { color ->
                    intValue = color
                }
            }
            MyCaldroidGridAdapter.CALENDAR_MODE_PROGRAM_COLOR -> {
                dayRepo.getDay(workout.dayId)?.let {
                    programRepo.getProgram(it.programId)
                }?.color?.let { color ->
                    intValue = color
                }
            }
        }

        // SRC mode makes the tint replace the circle's own color entirely, so the circle shows
        // exactly intValue.
        ViewCompat.setBackgroundTintMode(ivWorkoutIndicator, PorterDuff.Mode.SRC)
        ViewCompat.setBackgroundTintList(ivWorkoutIndicator, ColorStateList.valueOf(intValue))
    }


    companion object {
        /**
         * Values for sCalendarMode; each names the source of the workout indicator color.
         */
        const val CALENDAR_MODE_EFFORT_COLOR = 1
        const val CALENDAR_MODE_WORKOUT_COLOR = 2
        const val CALENDAR_MODE_DAY_COLOR = 3
        const val CALENDAR_MODE_PROGRAM_COLOR = 4

        // configuration variables (use to choose appearance of events in calendar)
        var sCalendarMode = CALENDAR_MODE_EFFORT_COLOR


        /**
         * Shared by every adapter instance, keyed by the start-of-day milliseconds computed in
         * setIndicators.
         */
        var sItemsMap: MutableMap<Long, MyCaldroidItem> = HashMap()
        var sCheckedYearMonth = mutableSetOf<String>()

        /**
         * Resets preloading of items
         */
        fun resetCache() {
            // Both collections are cleared together, so an entry in sItemsMap does not outlive a
            // reset of sCheckedYearMonth.
            sItemsMap.clear()
            sCheckedYearMonth.clear()
        }
    }
}

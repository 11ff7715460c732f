/*
 * Draws each day cell of the calendar. The base class styles the date text, then indicator icons
 * are shown for that day from a static cache. The cache is keyed by the day's start in
 * milliseconds and shared by every adapter. The static sCalendarMode picks where a workout's
 * colour comes from: effort, the workout itself, its day or its program. Each workout is drawn as
 * a plain state icon or as a tinted circle, depending on the state the workout repository reports.
 * Because grid views are recycled, every call first resets what an earlier cell may have left.
 */
package com.torlaria.gymup.main.presentation.home.calendar

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.view.ViewCompat
import com.torlaria.app_wear.data.Effort
import com.torlaria.gymup.R
import com.torlaria.gymup.common.utils.MyLib
import com.torlaria.gymup.databinding.ItemCalendarBinding
import com.torlaria.gymup.program.domain.repository.ProgramRepo
import com.torlaria.gymup.training.domain.entity.Workout
import com.torlaria.gymup.training.domain.entity.avgEffortAuto
import com.torlaria.gymup.training.domain.repository.WorkoutRepo
import com.torlaria.gymup.training.domain.repository.WorkoutState
import com.roomorama.caldroid.CaldroidGridAdapter
import com.roomorama.caldroid.CellView
import java.util.TimeZone

class MyCaldroidGridAdapter(
    context: Context?,
    month: Int,
    year: Int,
    caldroidData: Map<String, Any>?,
    extraData: Map<String, Any>?,
    private val programRepo: ProgramRepo,
    private val workoutRepo: WorkoutRepo
) : CaldroidGridAdapter(context, month, year, caldroidData, extraData) {
    companion object {
        const val CALENDAR_MODE_EFFORT_COLOR = 1
        const val CALENDAR_MODE_WORKOUT_COLOR = 2
        const val CALENDAR_MODE_DAY_COLOR = 3
        const val CALENDAR_MODE_PROGRAM_COLOR = 4

        /**
         * A key for a given date must be computed the same way as in setIndicators, start of day
         * in the default time zone, or the day shows no indicators.
         */
        var sItemsMap: MutableMap<Long, MyCaldroidItem> = HashMap() // key - startOfDay
        var sCheckedYearMonth = mutableSetOf<String>()
        var sCalendarMode = CALENDAR_MODE_EFFORT_COLOR

        /**
         * Clears both static collections together; the item map is also read by every adapter
         * instance.
         */
        fun resetCache() {
            sItemsMap.clear()
            sCheckedYearMonth.clear()
        }
    }


    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // A recycled cell is bound again instead of being inflated, so its indicator state must be
        // reset on every call.
        val binding = convertView?.let {
            ItemCalendarBinding.bind(convertView)
        } ?: run {
            ItemCalendarBinding.inflate(
                LayoutInflater.from(context), parent, false
            )
        }

        customizeTextView(position, binding.calendarTv as CellView)
        setIndicators(position, binding)
        return binding.root
    }

    private fun setIndicators(position: Int, binding: ItemCalendarBinding) {
        // All seven indicators are hidden first; otherwise a recycled cell would keep the icons of
        // the day it showed before.
        binding.ivWorkoutIndicator1.visibility = View.GONE
        binding.ivWorkoutIndicator2.visibility = View.GONE
        binding.ivWorkoutIndicator3.visibility = View.GONE
        binding.ivProgramIndicator.visibility = View.GONE
        binding.ivBParamIndicator.visibility = View.GONE
        binding.ivBPhotoIndicator.visibility = View.GONE
        binding.ivNoteIndicator.visibility = View.GONE

        val dt = datetimeList[position]
        // A day with no cache entry returns here with everything hidden.
        val item = sItemsMap[dt.startOfDay.getMilliseconds(TimeZone.getDefault())]
            ?: return // no events for day

        // Only the first three workouts get an icon and any more are not shown; their order
        // follows HashMap iteration, not time.
        val wsList = item.workoutMap.values.toList()
        wsList.getOrNull(0)?.let { setUpView(binding.ivWorkoutIndicator1, it) }
        wsList.getOrNull(1)?.let { setUpView(binding.ivWorkoutIndicator2, it) }
        wsList.getOrNull(2)?.let { setUpView(binding.ivWorkoutIndicator3, it) }

        if (item.programMap.isNotEmpty()) {
            binding.ivProgramIndicator.visibility = View.VISIBLE
        }

        if (item.bParamMap.isNotEmpty()) {
            binding.ivBParamIndicator.visibility = View.VISIBLE
        }

        if (item.bPhotoMap.isNotEmpty()) {
            binding.ivBPhotoIndicator.visibility = View.VISIBLE
        }

        if (item.noteMap.isNotEmpty()) {
            binding.ivNoteIndicator.visibility = View.VISIBLE
        }
    }

    private fun setUpView(ivWorkoutIndicator: ImageView, item: Workout) {
        ivWorkoutIndicator.visibility = View.VISIBLE
        // A filter left by an earlier plain-icon use is removed; the circle path never sets one.
        ivWorkoutIndicator.clearColorFilter()

        val state = workoutRepo.getWorkoutState(item)
        // Planned-but-unused, in-progress, overdue and other workouts get a bare icon; every other
        // state gets the coloured circle.
        if (
            state == WorkoutState.WORKOUT_PLANNED_NOT_USED ||
            state == WorkoutState.WORKOUT_IN_PROCESS ||
            state == WorkoutState.WORKOUT_IN_PROCESS_OVERDUE ||
            state == WorkoutState.WORKOUT_OTHER
        ) {
            setUpViewWithoutCircle(ivWorkoutIndicator, item, state)
        } else {
            setUpViewInCircle(ivWorkoutIndicator, item)
        }
    }

    private fun setUpViewWithoutCircle(
        ivWorkoutIndicator: ImageView, item: Workout, state: WorkoutState
    ) {
        // Removes the circle background and padding a recycled view may still carry from
        // setUpViewInCircle.
        ivWorkoutIndicator.background = null
        ivWorkoutIndicator.setPadding(0, 0, 0, 0)

        val resId = when (state) {
            WorkoutState.WORKOUT_IN_PROCESS, WorkoutState.WORKOUT_IN_PROCESS_OVERDUE -> {
                R.drawable.ic_hourglass_empty_contrast_24dp
            }
            WorkoutState.WORKOUT_PLANNED_NOT_USED -> R.drawable.ic_schedule_contrast_24dp
            else -> R.drawable.ic_help_outline_contrast_24dp
        }


        ivWorkoutIndicator.setImageResource(resId)

        // In effort mode, or when the needed colour or record is missing, the icon stays
        // unfiltered, since the filter was cleared in setUpView.
        when (sCalendarMode) {
            CALENDAR_MODE_WORKOUT_COLOR -> item.color
                ?.let { ivWorkoutIndicator.setColorFilter(it) }
            CALENDAR_MODE_DAY_COLOR -> programRepo.getDay(item.dayId)?.color
                ?.let { ivWorkoutIndicator.setColorFilter(it) }
            // Program colour takes two lookups: the workout's day, then the program that day
            // belongs to.
            CALENDAR_MODE_PROGRAM_COLOR -> programRepo.getDay(item.dayId)?.let { day ->
                programRepo.getProgram(day.programId)?.color
                    ?.let { ivWorkoutIndicator.setColorFilter(it) }
            }
        }
    }

    private fun setUpViewInCircle(ivWorkoutIndicator: ImageView, workout: Workout) {
        ivWorkoutIndicator.setBackgroundResource(R.drawable.bg_circle)
        ivWorkoutIndicator.setImageResource(R.drawable.ic_fitness_center_black_24dp)
        // The 2 dp padding on each side keeps the dumbbell icon inside the circle.
        val padding = MyLib.dpToPx(context, 2)
        ivWorkoutIndicator.setPadding(padding, padding, padding, padding)

        // Every branch falls back to Color.GRAY when a colour, day or program is missing. For
        // example, in program mode a workout whose day is not found is drawn grey.
        val background: Int = when (sCalendarMode) {
            CALENDAR_MODE_EFFORT_COLOR -> {
                // Effort colour is used only for workouts in the WORKOUT_FINISHED_IN_PAST state;
                // any other state is grey even in effort mode.
                if (workoutRepo.getWorkoutState(workout) == WorkoutState.WORKOUT_FINISHED_IN_PAST) {
                    Effort.getEffortColor(context, workout.avgEffortAuto()) ?: Color.GRAY
                } else {
                    Color.GRAY
                }
            }
            CALENDAR_MODE_WORKOUT_COLOR -> workout.color ?: Color.GRAY
            CALENDAR_MODE_DAY_COLOR ->
                programRepo.getDay(workout.dayId)?.color ?: Color.GRAY
            CALENDAR_MODE_PROGRAM_COLOR -> programRepo.getDay(workout.dayId)
                ?.let { programRepo.getProgram(it.programId) }?.color ?: Color.GRAY
            else -> Color.GRAY
        }
        // The tint acts on the bg_circle background set above, not on the icon image.
        ViewCompat.setBackgroundTintMode(ivWorkoutIndicator as View, PorterDuff.Mode.SRC)
        ViewCompat.setBackgroundTintList(
            ivWorkoutIndicator as View,
            ColorStateList.valueOf(background)
        )

    }


}

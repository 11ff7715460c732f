/*
 * Renders one workout row of a RecyclerView: selection background, date with colour dot, start
 * time, optional name, landmark and comment, and a status line picked from the state that
 * WorkoutRepo reports for the workout. Because holders are recycled, bindView first hides every
 * optional view and then re-shows only those the current workout needs. A workout in progress also
 * gets a chronometer counting up from its start.
 */
package com.torlaria.gymup.training.presentation.workouts.view_holder

import android.content.res.Resources
import android.os.SystemClock
import android.view.View.GONE
import android.view.View.VISIBLE

import androidx.recyclerview.widget.RecyclerView

import com.torlaria.app_wear.utils.startWithWorkaround
import com.torlaria.app_wear.utils.toHumanDate2
import com.torlaria.app_wear.utils.toHumanTime
import com.torlaria.gymup.R
import com.torlaria.gymup.common.utils.MyLib
import com.torlaria.gymup.common.utils.setBackgroundColorBySelected
import com.torlaria.gymup.databinding.ItemWorkoutBinding
import com.torlaria.gymup.training.domain.entity.currentDuration
import com.torlaria.gymup.training.domain.repository.WorkoutRepo
import com.torlaria.gymup.training.domain.repository.WorkoutState
import com.torlaria.gymup.training.presentation.workouts.model.WorkoutItem

/** UI элемента тренировка в списке тренировок */
class WorkoutItemViewHolder(val binding: ItemWorkoutBinding, private val workoutRepo: WorkoutRepo)
    : RecyclerView.ViewHolder(binding.root)
{
    fun bindView(workoutItem: WorkoutItem) {
        val context = binding.root.context
        val theme: Resources.Theme = context.theme
        val workout= workoutItem.workout

        // All optional views go back to GONE on each bind, since a recycled holder may still show
        // the previous workout's name, comment, status or chronometer.
        setBackgroundColorBySelected(binding.root,workoutItem.selected)
        binding.tvName.visibility = GONE
        binding.tvLandmark.visibility = GONE
        binding.tvComment.visibility = GONE
        binding.tvStat.visibility = GONE
        binding.chFromStartWorkout.visibility = GONE

        binding.tvDate.text = MyLib.getDotVal(workout.color, toHumanDate2(workout.startDateTime, context))
        binding.tvTime.text = toHumanTime(workout.startDateTime, context)

        if (!workout.name.isNullOrEmpty()) {
            binding.tvName.visibility = VISIBLE
            binding.tvName.text = workout.name
        }
        // Landmark visibility depends on dayId being set, not on the landmark text itself.
        if (workout.dayId != null) {
            binding.tvLandmark.visibility = VISIBLE
            binding.tvLandmark.text = workout.landmark
        }
        if (!workout.comment.isNullOrEmpty()) {
            binding.tvComment.visibility = VISIBLE
            binding.tvComment.text = workout.comment
        }

        // Each branch here makes tvStat visible and differs only in its text; both planned states
        // share one message.
        when(workoutRepo.getWorkoutState(workout)){
            WorkoutState.WORKOUT_PLANNED_NOT_USED,
            WorkoutState.WORKOUT_PLANNED_AND_USED -> {
                binding.tvStat.visibility = VISIBLE
                binding.tvStat.setText(R.string.workout_planned_msg)
            }
            WorkoutState.WORKOUT_FINISHED_IN_PAST -> {
                binding.tvStat.visibility = VISIBLE
                binding.tvStat.text = workoutRepo.getWorkoutStatLine(workout,true)
            }
            WorkoutState.WORKOUT_IN_PROCESS -> {
                binding.chFromStartWorkout.visibility = VISIBLE
                // The base is set on the elapsedRealtime clock and back-dated by the current
                // duration, so the display shows time since start; e.g. a duration of 600000 ms at
                // realtime 1000000 gives base 400000, and it starts at 10:00.
                binding.chFromStartWorkout.base = SystemClock.elapsedRealtime() - currentDuration(workout)
                binding.chFromStartWorkout.startWithWorkaround()
                binding.tvStat.visibility = VISIBLE
                binding.tvStat.setText(R.string.workout_inProcess_msg)
            }
            WorkoutState.WORKOUT_IN_PROCESS_OVERDUE -> {
                binding.tvStat.visibility = VISIBLE
                binding.tvStat.setText(R.string.workout_inProcessOverdue_msg)
            }
            WorkoutState.WORKOUT_OTHER -> {
                binding.tvStat.visibility = VISIBLE
                binding.tvStat.setText(R.string.workout_unknownStatus_msg)
            }
        }
    }
}

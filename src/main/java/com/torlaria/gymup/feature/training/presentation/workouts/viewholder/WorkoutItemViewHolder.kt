/*
 * Fills in one workout row: a date with a color dot, the start time, an optional name, landmark
 * and comment, then a status line. The status line depends on the state that WorkoutRepo reports
 * for the workout. A finished workout gets stat parts from GetWorkoutStatLineUseCase joined by
 * bullets, with an effort span added when both averages exist. A workout still in process shows a
 * running chronometer.
 */
package com.torlaria.gymup.feature.training.presentation.workouts.viewholder

import android.os.SystemClock
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.view.View
import androidx.recyclerview.widget.RecyclerView

import com.torlaria.gymup.R
import com.torlaria.gymup.appcore.utils.MyLib
import com.torlaria.gymup.common.presentation.widget.EffortHelper
import com.torlaria.gymup.core.startWithWorkaround
import com.torlaria.gymup.core.toHumanDate2
import com.torlaria.gymup.core.toHumanTime
import com.torlaria.gymup.appcore.utils.setBackgroundColorBySelected
import com.torlaria.gymup.databinding.ItemWorkoutBinding
import com.torlaria.gymup.feature.training.domain.entity.currentDuration
import com.torlaria.gymup.feature.training.domain.repository.WorkoutRepo
import com.torlaria.gymup.feature.training.domain.repository.WorkoutState
import com.torlaria.gymup.feature.training.domain.usecase.GetWorkoutStatLineUseCase
import com.torlaria.gymup.feature.training.presentation.workouts.model.WorkoutItem

class WorkoutItemViewHolder (val binding: ItemWorkoutBinding, private val workoutRepo: WorkoutRepo, private val getWorkoutStatLineUseCase: GetWorkoutStatLineUseCase) : RecyclerView.ViewHolder(binding.root) {

    /**
     * Each call first hides every optional view and shows only what this workout has, so a
     * recycled holder never keeps fields from an earlier workout.
     */
    fun bindView(workoutItem: WorkoutItem) {
        val context = binding.root.context
        val theme = context.theme
        val workout = workoutItem.workout

        // The background is set from the selected flag on every bind, so a reused row never keeps
        // an old highlight.
        binding.root.setBackgroundColorBySelected(workoutItem.selected)

        // sets default
        binding.tvName.visibility = View.GONE
        binding.tvLandmark.visibility = View.GONE
        binding.tvComment.visibility = View.GONE
        binding.tvStat.visibility = View.GONE
        binding.chFromStartWorkout.visibility = View.GONE

        binding.tvDate.text = MyLib.getDotVal(workout.color, workout.startDateTime.toHumanDate2(context))
        binding.tvTime.text = workout.startDateTime.toHumanTime(context)
        if (!workout.name.isNullOrEmpty()) {
            binding.tvName.visibility = View.VISIBLE
            binding.tvName.text = workout.name
        }
        // The landmark shows only when the workout is tied to a day; its text is not checked for
        // emptiness.
        if (workout.dayId != null) {
            binding.tvLandmark.visibility = View.VISIBLE
            binding.tvLandmark.text = workout.landmark
        }
        if (!workout.comment.isNullOrEmpty()) {
            binding.tvComment.visibility = View.VISIBLE
            binding.tvComment.text = workout.comment
        }

        // Every branch makes tvStat visible; only the in-process branch also shows the
        // chronometer.
        when (workoutRepo.getWorkoutState(workout)) {
            WorkoutState.WORKOUT_PLANNED_NOT_USED,
            WorkoutState.WORKOUT_PLANNED_AND_USED -> {
                binding.tvStat.visibility = View.VISIBLE
                binding.tvStat.setText(R.string.workout_planned_msg)
            }
            WorkoutState.WORKOUT_FINISHED_IN_PAST -> {
                binding.tvStat.visibility = View.VISIBLE
                // Duration, tonnage and distance are each skipped when null, and exercisesSetsReps
                // always goes last, so the list is never empty; with only a duration it yields
                // "duration • exercisesSetsReps".
                val statLine = getWorkoutStatLineUseCase(workout)
                val list = mutableListOf<String>()
                statLine.duration?.let { list.add(it) }
                statLine.tonnage?.let { list.add(it) }
                statLine.distance?.let { list.add(it) }
                list.add(statLine.exercisesSetsReps)

                // The effort span is added only when both avgHsaPercents and avgEffortAuto are
                // non-null; otherwise plain joined text is shown.
                binding.tvStat.text = if (statLine.avgHsaPercents != null && statLine.avgEffortAuto != null) {
                    val spannedEffort = EffortHelper.getSpannedEffort(
                        context,
                        statLine.avgEffortAuto,
                        statLine.avgHsaPercents
                    )
                    // The builder keeps the styling of the effort span, and SpannedString turns
                    // the result into an immutable spanned copy for the TextView.
                    SpannedString(SpannableStringBuilder().apply {
                        append(list.joinToString(" • "))
                        append(" • ")
                        append(spannedEffort)
                    })
                } else {
                    list.joinToString(" • ")
                }
            }
            WorkoutState.WORKOUT_IN_PROCESS -> {
                binding.chFromStartWorkout.visibility = View.VISIBLE
                // The base is moved back by the current duration, so the chronometer counts from
                // the workout start; with a duration of 90000 the base lies 90 s in the past and
                // the display opens at 1:30.
                binding.chFromStartWorkout.base = SystemClock.elapsedRealtime() - workout.currentDuration()
                binding.chFromStartWorkout.startWithWorkaround()
                binding.tvStat.visibility = View.VISIBLE
                binding.tvStat.setText(R.string.workout_inProcess_msg)
            }
            WorkoutState.WORKOUT_IN_PROCESS_OVERDUE -> {
                binding.tvStat.visibility = View.VISIBLE
                binding.tvStat.setText(R.string.workout_inProcessOverdue_msg)
            }
            WorkoutState.WORKOUT_OTHER -> {
                binding.tvStat.visibility = View.VISIBLE
                binding.tvStat.setText(R.string.workout_unknownStatus_msg)
            }
        }
    }
}

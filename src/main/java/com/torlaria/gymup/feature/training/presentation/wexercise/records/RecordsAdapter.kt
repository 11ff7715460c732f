/*
 * Fills a list with exercise records through an ArrayAdapter, one row per Record. Each row shows
 * the record name, the date of the workout that holds the record, and the best value with its
 * mode. Row taps and share taps go to the optional actionListener. For each row that has an
 * exercise, getView looks up the workout through workoutRepo.
 */
package com.torlaria.gymup.feature.training.presentation.wexercise.records

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import com.torlaria.gymup.R
import com.torlaria.gymup.core.setOnSafeClickListener
import com.torlaria.gymup.core.toHumanDate3
import com.torlaria.gymup.core.toWLN
import com.torlaria.gymup.databinding.ItemWorkoutExerciseRecordBinding
import com.torlaria.gymup.feature.training.domain.entity.Record
import com.torlaria.gymup.feature.training.domain.repository.WorkoutRepo

class RecordsAdapter(
    private val context: Context,
    private val records: List<Record>,
    private val workoutRepo: WorkoutRepo,
) :
    ArrayAdapter<Record>(context, R.layout.item_workout_exercise_record, records) {

    /**
     * Nullable and read only when a click happens, so the host can set it after the list is shown;
     * taps do nothing while it is null.
     */
    var actionListener: ActionListener? = null

    override fun getView(position: Int, listItemView: View?, parent: ViewGroup): View {
        // A recycled row view is rebound rather than inflated again; inflating with attachToRoot
        // false leaves it to the list to add the view to its parent.
        var binding = listItemView?.let { ItemWorkoutExerciseRecordBinding.bind(it) }
            ?: ItemWorkoutExerciseRecordBinding.inflate(
                LayoutInflater.from(context),
                parent, false
            )
        // Listeners are set again on every call because a recycled row would otherwise keep a
        // listener that captured the position of the row it showed before.
        binding.btnShare.setOnSafeClickListener {
            actionListener?.onShareClicked(records[position])
        }
        binding.llRoot.setOnSafeClickListener {
            // A record without an exercise has nothing to open
            records[position].wExercise?.let { actionListener?.onItemClicked(it.id) }
        }
        // Destructuring follows Record's component order, so reordering its constructor properties
        // would swap these values without any error.
        val (name, wExercise, bestReps, mode) = records[position]

        binding.tvRecordName.text = name
        // With no exercise there is no workout to look up, so the row shows placeholders and
        // sharing is disabled; the else branch must enable it again because a recycled row may
        // arrive disabled.
        if (wExercise == null) {
            binding.tvTitle.text = "-"
            binding.tvValue.text = "-"
            binding.btnShare.isEnabled = false
        } else {
            val workout = workoutRepo.getWorkout(wExercise.workoutId)!!
            binding.tvTitle.text = workout.startDateTime.toHumanDate3(context)
            // Joins the formatted best value and the mode with a single space.
            binding.tvValue.text = "%s %s".format(bestReps.toWLN(), mode)
            binding.btnShare.isEnabled = true
        }

        return binding.root
    }

    interface ActionListener {
        fun onItemClicked(wExerciseId: Long)
        fun onShareClicked(record: Record)
    }
}

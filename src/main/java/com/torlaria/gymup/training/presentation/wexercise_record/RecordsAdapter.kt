/*
 * Fills each list row with one Record. It always shows the name, and when the record is linked to
 * a wExercise it also shows the workout's start date and the formatted value with its unit. Row
 * taps and share taps go to one optional ActionListener, set through setActionListener. A row tap
 * passes the exercise id and a share tap passes the whole record.
 */
package com.torlaria.gymup.training.presentation.wexercise_record

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import com.torlaria.app_wear.utils.setOnSafeClickListener
import com.torlaria.app_wear.utils.toHumanDate3
import com.torlaria.app_wear.utils.toWLN
import com.torlaria.gymup.R
import com.torlaria.gymup.databinding.ItemWorkoutExerciseRecordBinding
import com.torlaria.gymup.training.domain.entity.Record
import com.torlaria.gymup.training.domain.repository.WorkoutRepo

class RecordsAdapter(
  private val context: Context,
  private val records: List<Record>,
  private val workoutRepo: WorkoutRepo
) : ArrayAdapter<Record>(context, R.layout.item_workout_exercise_record, records) {

  /**
   * This is null until setActionListener is called, and taps made before then, or after it is set
   * back to null, are dropped.
   */
  private var actionListener: ActionListener? = null

  /**
   * Rebinds a recycled convertView instead of inflating a new one. Both branches below write the
   * title, value and button state, so no stale text from an earlier position remains.
   */
  override fun getView(position: Int, convertView: View?, parent: ViewGroup): View = with(
    convertView?.let { ItemWorkoutExerciseRecordBinding.bind(it) }
      ?: ItemWorkoutExerciseRecordBinding.inflate(LayoutInflater.from(context), parent, false)
  ) {
    llRoot.setOnSafeClickListener {
      // Tapping a row whose record has no wExercise does nothing.
      records[position].wExercise?.let { actionListener?.onItemClicked(wExerciseId = it.id) }
    }

    val record = records[position]

    tvRecordName.text = record.name
    if (record.wExercise == null) {
      tvTitle.text = "-"
      tvValue.text = "-"
      btnShare.isEnabled = false
    } else {
      // The workout is looked up again on every bind. If the repository has no workout for this
      // workoutId, the !! throws.
      val workout = workoutRepo.getWorkout(record.wExercise.workoutId)!!
      tvTitle.text = workout.startDateTime.toHumanDate3(context)
      tvValue.text = "%s %s".format(record.value.toWLN(), record.unit)
      btnShare.isEnabled = true
    }
    // The click handler is replaced on every bind, so a reused row reports the record at its
    // current position.
    btnShare.setOnSafeClickListener {
      actionListener?.onShareClicked(record = records[position])
    }

    root
  }

  fun setActionListener(actionListener: ActionListener?) {
    this.actionListener = actionListener
  }

  interface ActionListener {
    fun onShareClicked(record: Record)
    fun onItemClicked(wExerciseId: Long)
  }
}

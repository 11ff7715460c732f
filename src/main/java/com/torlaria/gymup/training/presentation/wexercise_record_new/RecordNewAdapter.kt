/*
 * Fills list rows for new personal records, turning each RecordNew into a row with the record
 * name, its exercise name, and the value with unit. When the previous record has an exercise
 * attached, the row also shows a comparison line. That line is built from both workouts, looked up
 * through WorkoutRepo. Otherwise the comparison line is hidden. Row taps and share-button taps go
 * to the optional actionListener with the row's RecordNew.
 */
package com.torlaria.gymup.training.presentation.wexercise_record_new

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import com.torlaria.app_wear.utils.setOnSafeClickListener
import com.torlaria.app_wear.utils.toHumanDate3
import com.torlaria.app_wear.utils.toWLN
import com.torlaria.gymup.R
import com.torlaria.gymup.common.utils.DateResUtils
import com.torlaria.gymup.databinding.ItemRecordNewBinding
import com.torlaria.gymup.th_exercise.domain.ThExerciseRepo
import com.torlaria.gymup.th_exercise.domain.getBestName
import com.torlaria.gymup.training.domain.entity.RecordNew
import com.torlaria.gymup.training.domain.repository.WorkoutRepo
import java.util.Locale

class RecordNewAdapter(private val context: Context,
                       private val values: List<RecordNew>,
                       private val workoutRepo: WorkoutRepo,
                       private val thExerciseRepo: ThExerciseRepo)
  : ArrayAdapter<RecordNew>(context, R.layout.item_record_new, values) {

  interface ActionListener {
    fun onRecordClicked(recordNew: RecordNew)
    fun onShareClicked(recordNew: RecordNew)
  }

  var actionListener: ActionListener? = null

  override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
    // Binds to the recycled row when one is given, and inflates a new row only when the list has
    // none to reuse.
    val binding = if (convertView != null) {
      ItemRecordNewBinding.bind(convertView)
    } else {
      ItemRecordNewBinding.inflate(LayoutInflater.from(context), parent, false)
    }

    // Listeners are set again on every call, so a recycled row reports the item at its current
    // position.
    binding.root.setOnSafeClickListener {
      actionListener?.onRecordClicked(values[position])
    }
    binding.btnShare.setOnSafeClickListener {
      actionListener?.onShareClicked(values[position])
    }
    val recordNew = values[position]

    binding.tvRecordName.text = recordNew.currentRecord.name
    // The current record must carry an exercise, and that exercise's thExerciseId must resolve in
    // the repo; `!!` throws otherwise.
    val wExercise = recordNew.currentRecord.wExercise!!
    val thExercise = thExerciseRepo.getThExercise(wExercise.thExerciseId)!!
    binding.tvRecordExercise.text = thExercise.getBestName()
    binding.tvNewRecordValue.text =
      String.format("%s %s", recordNew.currentRecord.value.toWLN(), recordNew.currentRecord.unit)

    // The comparison needs the previous record's exercise to find its workout, so a missing
    // previous record or a missing exercise both hide the line.
    if (recordNew.previousRecord?.wExercise == null) {
      binding.tvOldRecordInfo.visibility = View.GONE
    } else {
      binding.tvOldRecordInfo.visibility = View.VISIBLE
      val workout = workoutRepo.getWorkout(wExercise.workoutId)!!
      val previousWorkout = workoutRepo.getWorkout(recordNew.previousRecord!!.wExercise!!.workoutId)!!
      val daysDescription =
        DateResUtils.getDaysAgoDescription(context, workout.startDateTime, previousWorkout.startDateTime)
          .lowercase(Locale.getDefault())
      // Fills the resource's placeholders in this order: previous value, current unit, previous
      // workout date, days description, and gain. For example, current 100 and previous 90 give a
      // gain of 10.
      binding.tvOldRecordInfo.text = String.format(
        context.getString(R.string.wExercise_prevRecord_msg),
        recordNew.previousRecord!!.value.toWLN(), recordNew.currentRecord.unit,
        previousWorkout.startDateTime.toHumanDate3(context),
        daysDescription,
        (recordNew.currentRecord.value - recordNew.previousRecord!!.value).toWLN()
      )
    }

    return binding.root
  }
}

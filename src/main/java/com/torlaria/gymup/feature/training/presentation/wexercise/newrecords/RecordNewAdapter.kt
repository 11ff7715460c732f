/*
 * Fills list rows for new records. Each row shows the record's name, its exercise's best name and
 * the new value with its unit. When the previous record has an exercise, the row also shows a line
 * comparing the two. Each getView call reads the values list and looks up data in ThExerciseRepo
 * and WorkoutRepo. Clicks on a row or on its share button go to the one ActionListener given
 * through setActionListener, and with none set they do nothing.
 */
package com.torlaria.gymup.feature.training.presentation.wexercise.newrecords

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import com.torlaria.gymup.R
import com.torlaria.gymup.appcore.utils.DateResUtils
import com.torlaria.gymup.core.setOnSafeClickListener
import com.torlaria.gymup.core.toHumanDate3
import com.torlaria.gymup.core.toWLN
import com.torlaria.gymup.databinding.ItemRecordNewBinding
import com.torlaria.gymup.feature.thexercise.domain.ThExerciseRepo
import com.torlaria.gymup.feature.training.domain.entity.RecordNew
import com.torlaria.gymup.feature.training.domain.repository.WorkoutRepo
import java.util.Locale

class RecordNewAdapter(
    private val context: Context,
    private val values: List<RecordNew>,
    private val workoutRepo: WorkoutRepo,
    private val thExerciseRepo: ThExerciseRepo
) : ArrayAdapter<RecordNew>(context, R.layout.item_record_new, values) {
    private var actionListener: ActionListener? = null


    /**
     * An existing convertView is rebound, and otherwise a new row is inflated without attaching it
     * to parent. Click listeners are reassigned on every call, so a recycled row reports the
     * record at its current position.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val binding = if (convertView != null) {
            ItemRecordNewBinding.bind(convertView)
        } else {
            ItemRecordNewBinding.inflate(LayoutInflater.from(context), parent, false)
        }

        binding.root.setOnSafeClickListener {
            actionListener?.onRecordClicked(values[position])
        }

        binding.btnShare.setOnSafeClickListener {
            actionListener?.onShareClicked(values[position])
        }

        val rn = values[position]
        binding.tvRecordName.text = rn.currentRecord.name
        // The current record must have a wExercise whose ThExercise exists. If either is null,
        // this line throws.
        val thExercise = thExerciseRepo.getThExercise(rn.currentRecord.wExercise!!.thExerciseId)!!
        binding.tvRecordExercise.text = thExercise.bestName
        binding.tvNewRecordValue.text = "${rn.currentRecord.value.toWLN()} ${rn.currentRecord.unit}"

        // The comparison line is hidden when there is no previous record or it has no wExercise.
        // The VISIBLE set below brings it back on recycled rows.
        if (rn.previousRecord?.wExercise == null) {
            binding.tvOldRecordInfo.visibility = View.GONE
        } else {
            binding.tvOldRecordInfo.visibility = View.VISIBLE
            val workout = workoutRepo.getWorkout(rn.currentRecord.wExercise!!.workoutId)!!
            val prevWorkout =
                workoutRepo.getWorkout(rn.previousRecord!!.wExercise!!.workoutId)!!
            // Describes the days between the previous and current workouts' start times,
            // lowercased with the default locale.
            val fromStrDateFull =
                DateResUtils.getDaysAgoDescription(context, workout.startDateTime, prevWorkout.startDateTime)
                    .lowercase(Locale.getDefault())
            // The new value minus the previous one, formatted by toWLN. For example, 105 and 100
            // give 5.
            val increase = (rn.currentRecord.value - rn.previousRecord!!.value).toWLN()
            // The arguments go in this order: previous value, the current record's unit, the
            // previous workout's date, the days-ago text and the increase. They must match the
            // placeholders of wExercise_prevRecord_msg.
            binding.tvOldRecordInfo.text = String.format(
                context.getString(R.string.wExercise_prevRecord_msg),
                rn.previousRecord!!.value.toWLN(),
                rn.currentRecord.unit,
                prevWorkout.startDateTime.toHumanDate3(context),
                fromStrDateFull,
                increase
            )
        }
        return binding.root
    }

    /**
     * Replaces any earlier listener, and passing null stops click callbacks.
     */
    fun setActionListener(actionListener: ActionListener?) {
        this.actionListener = actionListener
    }

    interface ActionListener {
        fun onRecordClicked(record: RecordNew)
        fun onShareClicked(record: RecordNew)
    }
}

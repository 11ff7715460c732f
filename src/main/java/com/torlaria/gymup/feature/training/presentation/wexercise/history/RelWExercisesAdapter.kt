/*
 * Builds the list rows that show how an exercise was performed in earlier workouts, one row per
 * WExercise. getView reuses or inflates a row binding, loads the item's workout, builds a numbered
 * date title with optional coloured dots, shows or hides the optional lines, and writes each set's
 * measured values on its own line. Sets are fetched from setRepo once per exercise id and kept in
 * setsMap for the adapter's lifetime, while the workout and the stat line are queried on every
 * bind. Taps on the row and on the info button are forwarded to ActionListener.
 */
package com.torlaria.gymup.feature.training.presentation.wexercise.history

import android.content.Context
import android.content.res.Resources
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import com.torlaria.gymup.R
import com.torlaria.gymup.appcore.utils.MyLib
import com.torlaria.gymup.core.setOnSafeClickListener
import com.torlaria.gymup.core.toHumanDate2
import com.torlaria.gymup.core.toDurationAsTime2BySec
import com.torlaria.gymup.core.toWLN
import com.torlaria.gymup.core.UnitHelper
import com.torlaria.gymup.databinding.ItemPastResultBinding
import com.torlaria.gymup.feature.shared.domain.isRoot
import com.torlaria.gymup.feature.shared.domain.EntityResHelper
import com.torlaria.gymup.feature.training.domain.entity.WExercise
import com.torlaria.gymup.feature.training.domain.entity.WSet
import com.torlaria.gymup.feature.training.domain.entity.getFullWeight
import com.torlaria.gymup.feature.training.domain.entity.getDistance
import com.torlaria.gymup.feature.training.domain.entity.getRepsSmart
import com.torlaria.gymup.feature.training.domain.repository.SetRepo
import com.torlaria.gymup.feature.training.domain.repository.WExerciseRepo
import com.torlaria.gymup.feature.training.domain.repository.WorkoutRepo

/**
 * The same weightUnit and distanceUnit drive both the per-set values and the stat line, so both
 * always use one unit system. This getView never uses the layout given to the superclass; rows
 * come from ItemPastResultBinding.
 */
class RelWExercisesAdapter(
    private val context:Context,
    private val res: Resources,
    private val wExercises: List<WExercise>,
    private val weightUnit: Int,
    private val distanceUnit: Int,
    private val selectionMode: Boolean,
    private val workoutRepo: WorkoutRepo,
    private val wExerciseRepo: WExerciseRepo,
    private val setRepo: SetRepo,
    private val actionListener: ActionListener,
    private val entityResHelper: EntityResHelper
) : ArrayAdapter<WExercise>(context, R.layout.item_filter, wExercises) {

    // cache map <exerciseId, list of sets> for 1 screen
    // to avoid db requests every time, when item is moving in screen
    private val setsMap = mutableMapOf<Long, List<WSet>>()

    /**
     * Both callbacks receive the item at the position the row was last bound for.
     */
    interface ActionListener {
        fun onItemClicked(wExercise: WExercise)
        fun onItemInfoClicked(wExercise: WExercise)
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // A recycled view is re-bound rather than inflated again. A new view is inflated without
        // attaching it, because the list attaches the returned view itself.
        val binding = if (convertView != null)
            ItemPastResultBinding.bind(convertView)
        else ItemPastResultBinding.inflate(LayoutInflater.from(context), parent, false)

        // The listeners are set again on every bind, so a recycled row reports its current
        // position and not the one it was first built for.
        binding.root.setOnSafeClickListener {
            actionListener.onItemClicked(wExercises[position])
        }
        binding.ibInfo.setOnSafeClickListener {
            actionListener.onItemInfoClicked(wExercises[position])
        }

        val we = wExercises[position]
        // Throws NullPointerException if the repo returns no workout for workoutId.
        val workout = workoutRepo.getWorkout(we.workoutId)!!

        // on the top: title, program day and workout name
        var title: CharSequence = String.format(
            "%s. %s",
            wExercises.size - position, // reverse order
            workout.startDateTime.toHumanDate2(context)
        )
        // The title starts as "N. date", where N counts down from the list size: with 5 items,
        // position 0 gives "5." and position 4 gives "1.". A workout colour adds a dot in front,
        // and an exercise colour adds a dot at the end.
        workout.color?.let {
            val sb = SpannableStringBuilder()
            sb.append(MyLib.getColoredDot(it))
            sb.append(" ")
            sb.append(title)
            title = SpannedString(sb)
        }
        we.color?.let {
            val sb = SpannableStringBuilder()
            sb.append(title)
            sb.append(" ")
            sb.append(MyLib.getColoredDot(it))
            title = SpannedString(sb)
        }
        binding.tvTitle.text = SpannableString(title)

        // The view is hidden first on every bind, so a recycled row never keeps a program day from
        // an earlier item.
        binding.tvProgramDay.visibility = View.GONE
        if (workout.dayId != null) { // if workout from program
            binding.tvProgramDay.visibility = View.VISIBLE
            binding.tvProgramDay.text = workout.landmark
        }

        binding.tvWorkoutName.visibility = View.GONE
        if (!workout.name.isNullOrEmpty()) {
            binding.tvWorkoutName.visibility = View.VISIBLE
            binding.tvWorkoutName.text = workout.name
        }

        // strategy info
        binding.tvStrategy.visibility = View.GONE
        val strategyString = entityResHelper.getExerciseComplexStrategy(we)
        // An empty strategy string hides the line.
        if (strategyString != "") {
            binding.tvStrategy.visibility = View.VISIBLE
            binding.tvStrategy.text = strategyString
        }

        // superset indicator
        binding.tvSupersetIndicator.visibility = if (we.isRoot()) View.GONE else View.VISIBLE

        // reps
        binding.tvReps.visibility = View.VISIBLE
        binding.tvStat.visibility = View.VISIBLE

        // The comment line is also shown when only a colour is set, with empty text in that case.
        if (we.comment == null && we.color == null) {
            binding.tvComment.visibility = View.GONE
        } else {
            binding.tvComment.visibility = View.VISIBLE
            binding.tvComment.text = we.comment ?: ""
        }

        // загружаем сеты с кэшированием
        val sets = setsMap.getOrPut(we.id) { setRepo.getSets(we.id) }
        // Each set becomes one line of space-prefixed parts in a fixed order: weight, distance,
        // time, reps. A part is added only when the exercise measures that value and the set has
        // it.
        var tvRepsStr = ""
        sets.forEach { set ->
            var setStr = ""
            if (we.isMeasureWeight && set.weightKg != null) {
                setStr += " ${UnitHelper.getValWithUnit2(res, set.getFullWeight(weightUnit!!), weightUnit)}"
            }
            if (we.isMeasureDistance && set.distanceM != null) {
                setStr += " ${UnitHelper.getValWithUnit2(res, set.getDistance(distanceUnit!!), distanceUnit)}"
            }
            if (we.isMeasureTime && set.timeMin != null) {
                // The time is stored in minutes and shown as seconds, so 1.5 minutes becomes 90
                // seconds.
                setStr += " ${(set.timeMin!! * 60f).toLong().toDurationAsTime2BySec()}"
            }
            if (we.isMeasureReps && set.reps != null) {
                setStr += " ${set.getRepsSmart().toWLN()}x"
            }

            // No newline is added while the text is still empty. Leading sets that produce nothing
            // therefore add no blank lines before the first non-empty one.
            tvRepsStr += (if (tvRepsStr == "") "" else "\n") + setStr
        }

        // Shows "-" when there are no sets or none of them had a measured value.
        binding.tvReps.text = if (tvRepsStr == "") "-" else tvRepsStr

        // stat info
        binding.tvStat.text = wExerciseRepo.getWExerciseStatLine(we, weightUnit, distanceUnit, true)

        // The info button is shown only in selection mode.
        binding.ibInfo.visibility = if (selectionMode) View.VISIBLE else View.GONE
        return binding.root
    }
}

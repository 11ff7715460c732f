/*
 * Builds one list row for each past WExercise. A row shows a title counted down from the list size
 * with the workout date, optional colored dots, the program day, the workout name, the strategy,
 * the comment, one line per set and a stat line. For each row the workout and its sets are fetched
 * through WorkoutRepo on the thread that calls getView. Sets are then cached by exercise id in
 * setsMap, so binding a row again does not query again. Taps on a row and on its info button go to
 * ActionListener with the exercise at that row's position.
 */
package com.torlaria.gymup.training.presentation.wexercise_history

import android.content.Context
import android.content.res.Resources
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter

import com.torlaria.app_wear.utils.setOnSafeClickListener
import com.torlaria.app_wear.utils.toDurationAsTime2BySec
import com.torlaria.app_wear.utils.toHumanDate2
import com.torlaria.app_wear.utils.toWLN
import com.torlaria.app_wear.utils.UnitHelper
import com.torlaria.gymup.R
import com.torlaria.gymup.common.domain.LocaleRepo
import com.torlaria.gymup.common.utils.MyLib
import com.torlaria.gymup.databinding.ItemPastResultBinding
import com.torlaria.gymup.exercise.domain.getComplexStrategy
import com.torlaria.gymup.exercise.domain.isRoot
import com.torlaria.gymup.training.domain.entity.WExercise
import com.torlaria.gymup.training.domain.entity.getWExerciseStatLine
import com.torlaria.gymup.training.domain.entity.WSet
import com.torlaria.gymup.training.domain.entity.getDistance
import com.torlaria.gymup.training.domain.entity.getFullWeight
import com.torlaria.gymup.training.domain.entity.getRepsSmart
import com.torlaria.gymup.training.domain.repository.WorkoutRepo

class RelWExercisesAdapter(
    private val context: Context,
    private val res: Resources,
    private val wExercises: List<WExercise>,
    private val weightUnit: Int,
    private val distanceUnit: Int,
    private val selectionMode: Boolean,
    private val workoutRepo: WorkoutRepo,
    private val localeRepo: LocaleRepo,
    private val actionListener: ActionListener
) : ArrayAdapter<WExercise>(context, R.layout.item_filter, wExercises) {
    /**
     * Receives taps from rows; both methods get the WExercise at the tapped row's position.
     */
    interface ActionListener {
        fun onItemClicked(wExercise: WExercise)
        fun onItemInfoClicked(wExercise: WExercise)
    }

    /**
     * Sets cached by WExercise id. Entries are added in getView and never removed here, so a row
     * keeps showing the sets read the first time its exercise was bound.
     */
    private val setsMap = mutableMapOf<Long, List<WSet>>()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // Reuses the views of a recycled row when convertView is given; otherwise inflates a new
        // row without attaching it to parent.
        val b = if (convertView != null)
            ItemPastResultBinding.bind(convertView)
        else
            ItemPastResultBinding.inflate(LayoutInflater.from(context), parent, false)

        b.root.setOnSafeClickListener {
            actionListener.onItemClicked(wExercises[position])
        }
        b.ibInfo.setOnSafeClickListener {
            actionListener.onItemInfoClicked(wExercises[position])
        }

        val wEx = wExercises[position]
        // The !! throws if the repository returns no workout for this exercise's workoutId.
        val workout = workoutRepo.getWorkout(wEx.workoutId)!!

        // Numbering counts down. With 5 items, position 0 is titled "5. <date>" and position 4 is
        // titled "1. <date>".
        var title: CharSequence = String.format(
            "%s. %s",
            wExercises.size - position,
            workout.startDateTime.toHumanDate2(context)
        )
        // A workout color puts a dot before the title and an exercise color puts one after it.
        // When both are set, the title reads dot, number and date, dot.
        workout.color?.let { color ->
            val sb = SpannableStringBuilder()
            sb.append(MyLib.getColoredDot(color))
            sb.append(" ")
            sb.append(title)
            title = SpannedString(sb)
        }
        wEx.color?.let { color ->
            val sb = SpannableStringBuilder()
            sb.append(title)
            sb.append(" ")
            sb.append(MyLib.getColoredDot(color))
            title = SpannedString(sb)
        }
        b.tvTitle.text = SpannableString(title)

        // Each optional view is hidden first and shown only when it has content, so a recycled row
        // does not show the previous item's value.
        b.tvProgramDay.visibility = View.GONE
        if (workout.dayId != null) {
            b.tvProgramDay.visibility = View.VISIBLE
            b.tvProgramDay.text = workout.landmark
        }

        b.tvWorkoutName.visibility = View.GONE
        if (!workout.name.isNullOrEmpty()) {
            b.tvWorkoutName.visibility = View.VISIBLE
            b.tvWorkoutName.text = workout.name
        }

        b.tvStrategy.visibility = View.GONE
        val complexStrategy = wEx.getComplexStrategy(res, localeRepo.getMetricSystem())
        // An empty strategy string means there is no strategy, and the view stays hidden.
        if (complexStrategy != "") {
            b.tvStrategy.visibility = View.VISIBLE
            b.tvStrategy.text = complexStrategy
        }
        // The superset indicator is shown only for exercises that are not root.
        b.tvSupersetIndicator.visibility = if (wEx.isRoot) View.GONE else View.VISIBLE
        b.tvReps.visibility = View.VISIBLE
        b.tvStat.visibility = View.VISIBLE

        // A color alone is enough to show the comment view; its text is then empty when the
        // comment is null.
        if (wEx.comment != null || wEx.color != null) {
            b.tvComment.visibility = View.VISIBLE
            b.tvComment.text = wEx.comment ?: ""
        } else {
            b.tvComment.visibility = View.GONE
        }

        // перечень повторений, весов
        var setListStrSum = ""
        var setStr: String
        // Queries the repository only the first time this exercise id is bound, then stores the
        // result in setsMap.
        val sets = setsMap[wEx.id] ?: workoutRepo.getSets(wEx.id).also { setsMap[wEx.id] = it }
        sets.forEach { set ->
            setStr = ""
            // Each value is added with a leading space when the exercise measures that quantity
            // and the set has it, in the order weight, distance, time, reps.
            if (wEx.isMeasureWeight && set.weightKg != null)
                setStr += " ${
                    UnitHelper.getValWithUnit2(
                        res,
                        set.getFullWeight(weightUnit),
                        weightUnit
                    )
                }"
            if (wEx.isMeasureDistance && set.distanceM != null) {
                val dist = UnitHelper.getValWithUnit2(
                    res, set.getDistance(distanceUnit), distanceUnit
                )
                setStr += " $dist"
            }
            if (wEx.isMeasureTime) set.timeMin?.let { time ->
                val str = (time * 60).toLong().toDurationAsTime2BySec()
                setStr += " $str"
            }
            if (wEx.isMeasureReps && set.reps != null)
                setStr += " ${set.getRepsSmart().toWLN()}x"
            // Sets are joined by newlines. An empty first set leaves the sum empty and so adds no
            // line, while an empty later set adds a blank line.
            setListStrSum += (if (setListStrSum == "") "" else "\n") + setStr
        }
        // A dash is shown when no set produced any text, which includes the case of no sets at
        // all.
        b.tvReps.text = if (setListStrSum == "") "-" else setListStrSum
        b.tvStat.text =
            wExercises[position].getWExerciseStatLine(context, weightUnit, distanceUnit, true)

        // The info button appears only in selection mode.
        b.ibInfo.visibility = if (selectionMode) View.VISIBLE else View.GONE

        return b.root
    }
}

/*
 * Binds Exercise items into item_exercise2 rows through ExerciseHolder, passing each row the
 * shared actionListener and that position's selection flag. For a WExercise item the plain info of
 * every set, numbered from 1, is first joined into one string, and every other item gets null.
 */
package com.torlaria.gymup.exercise.ui

import android.view.View
import com.torlaria.gymup.R
import com.torlaria.gymup.common.ui.base.adapter.MyRecyclerBindableAdapter
import com.torlaria.gymup.exercise.model.Exercise
import com.torlaria.gymup.training.model.WExercise

class ExercisesAdapter : MyRecyclerBindableAdapter<Exercise, ExerciseHolder?>() {
    /**
     * The listener is handed over at bind time, so rows bound before it is assigned receive null.
     */
    var actionListener: ExerciseHolder.ActionListener? = null
    override fun viewHolder(view: View, viewType: Int): ExerciseHolder {
        return ExerciseHolder(view)
    }

    override fun onBindItemViewHolder(viewHolder: ExerciseHolder?, position: Int, type: Int) {
        val item = getItem(position)
        var setsInfo: String? = null
        if (item is WExercise) {
            val sb = StringBuilder()
            for ((i, set) in item.sets.withIndex()) {
                // Sets are numbered from 1, so the third set gets 3, and the pieces are joined
                // with no separator added here.
                sb.append(set.getPlainInfo("", i + 1))
            }
            setsInfo = sb.toString()
        }
        // The selection lookup passes false as the fallback, so a position with no stored entry
        // binds as unselected.
        viewHolder?.bindView(item, setsInfo, super.mSelectedItems[position, false], actionListener)
    }

    override fun layoutId(type: Int): Int {
        return R.layout.item_exercise2
    }
}

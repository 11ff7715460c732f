/*
 * Tells DiffUtil how two exercise lists differ: rows are matched by exercise id, and a matched row
 * is redrawn only when the old and new exercises are not equal.
 */
package com.torlaria.gymup.program.presentation.day

import androidx.recyclerview.widget.DiffUtil
import com.torlaria.gymup.feature.program.domain.entity.Exercise

class DExerciseDiffUtilCallback(
    private val oldList: List<Exercise>,
    private val newList: List<Exercise>,
): DiffUtil.Callback() {

    override fun getOldListSize(): Int = oldList.size

    override fun getNewListSize(): Int = newList.size

    /**
     * DiffUtil calls areContentsTheSame only for pairs where this returns true.
     */
    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldList[oldItemPosition].id == newList[newItemPosition].id
    }

    /**
     * Relies on Exercise.equals; identity-based equality would mark every matched row as changed.
     */
    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldList[oldItemPosition] == newList[newItemPosition]
    }
}

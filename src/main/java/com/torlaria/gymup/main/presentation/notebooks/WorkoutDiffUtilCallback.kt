/*
 * Compares two snapshots of a workout list for RecyclerView's DiffUtil: rows are matched by id,
 * and matched rows are redrawn only when the Workout values are not equal.
 */
package com.torlaria.gymup.main.presentation.notebooks

import androidx.recyclerview.widget.DiffUtil
import com.torlaria.gymup.training.domain.entity.Workout

class WorkoutDiffUtilCallback(
    private val oldList: List<Workout>,
    private val newList: List<Workout>
) : DiffUtil.Callback() {

    override fun getOldListSize() = oldList.size

    override fun getNewListSize() = newList.size

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val old = oldList[oldItemPosition]
        val new = newList[newItemPosition]
        // Matching by id lets DiffUtil treat an edited or moved workout as the same row instead of
        // a removal plus an insertion.
        return old.id == new.id
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val old = oldList[oldItemPosition]
        val new = newList[newItemPosition]
        return old == new
    }
}

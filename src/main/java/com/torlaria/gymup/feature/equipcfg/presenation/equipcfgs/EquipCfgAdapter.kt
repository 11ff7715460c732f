/*
 * Shows equipment configuration items in a RecyclerView list. Each row goes to an EquipCfgHolder
 * together with the current WExercise and the two repositories it needs. The click and long-click
 * listeners are attached once per created holder, and they find their item through the row view's
 * tag, which onBindViewHolder sets before binding. Because of this, a click on a recycled row
 * reports the item the row shows now. DiffUtil matches rows by equipCfg id and then compares them
 * by full equality.
 */
package com.torlaria.gymup.feature.equipcfg.presenation.equipcfgs

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import com.torlaria.gymup.core.setOnSafeClickListener
import com.torlaria.gymup.databinding.ItemEquipcfgBinding
import com.torlaria.gymup.feature.training.domain.entity.WExercise
import com.torlaria.gymup.feature.training.domain.repository.WExerciseRepo
import com.torlaria.gymup.feature.training.domain.repository.WorkoutRepo

class EquipCfgAdapter(
    private val wExercise: WExercise,
    private val workoutRepo: WorkoutRepo,
    private val wExerciseRepo: WExerciseRepo
) : ListAdapter<EquipCfgItem, EquipCfgHolder>(DiffUtilCallback()) {

    /**
     * While this is null, clicks and long clicks do nothing.
     */
    var actionListener: ActionListener? = null

    interface ActionListener {
        fun onItemClick(equipCfgItem: EquipCfgItem)
        fun onItemLongClick(equipCfgItem: EquipCfgItem)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EquipCfgHolder {
        val binding = ItemEquipcfgBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        binding.root.setOnSafeClickListener {
            actionListener?.onItemClick(it.tag as EquipCfgItem)
        }
        // Returning true consumes the long press, so it does not also fire the normal click
        // listener.
        binding.root.setOnLongClickListener{
            actionListener?.onItemLongClick(it.tag as EquipCfgItem)
            true
        }
        return EquipCfgHolder(binding, wExercise, workoutRepo, wExerciseRepo)
    }

    override fun onBindViewHolder(holder: EquipCfgHolder, position: Int) {
        val equipCfgItem = getItem(position)
        // The tag must be refreshed on every bind because holders are reused, and the listeners
        // read it instead of keeping a position.
        holder.binding.root.tag = equipCfgItem
        holder.bindView(equipCfgItem)
    }

    private class DiffUtilCallback : DiffUtil.ItemCallback<EquipCfgItem>() {
        /**
         * Matching by id keeps a row in place when only its selected flag or its contents change,
         * so that row is rebound rather than removed and inserted.
         */
        override fun areItemsTheSame(oldItem: EquipCfgItem, newItem: EquipCfgItem): Boolean =
            oldItem.equipCfg.id == newItem.equipCfg.id

        override fun areContentsTheSame(oldItem: EquipCfgItem, newItem: EquipCfgItem): Boolean =
            oldItem == newItem
    }
}

/*
 * Shows EquipCfgItem rows in a RecyclerView and diffs each submitted list by configuration id,
 * then by full content. Click handlers are attached once, when a holder is created. They read the
 * item from the row's tag, which onBindViewHolder replaces on every bind, so a recycled row
 * reports the item it currently shows. The exercise and repository are handed unchanged to every
 * holder for its own lookups.
 */
package com.torlaria.gymup.equipcfg.presenation.equipcfgs

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import com.torlaria.app_wear.utils.setOnSafeClickListener
import com.torlaria.gymup.databinding.ItemEquipcfgBinding
import com.torlaria.gymup.training.domain.entity.WExercise
import com.torlaria.gymup.training.domain.repository.WorkoutRepo

class EquipCfgAdapter(
  private val wExercise: WExercise,
  private val workoutRepo: WorkoutRepo
) : ListAdapter<EquipCfgItem, EquipCfgHolder>(DiffUtilCallback()) {

  /**
   * While this is null, taps and long presses are ignored.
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
    binding.root.setOnLongClickListener {
      actionListener?.onItemLongClick(it.tag as EquipCfgItem)
      // Returning true consumes the long press, so the ordinary click listener does not also fire
      // for it.
      true
    }
    return EquipCfgHolder(binding, wExercise, workoutRepo)
  }

  override fun onBindViewHolder(holder: EquipCfgHolder, position: Int) {
    val equipCfgItem = getItem(position)
    holder.binding.root.tag = equipCfgItem
    holder.bindView(equipCfgItem)
  }

  private class DiffUtilCallback : DiffUtil.ItemCallback<EquipCfgItem>() {

    /**
     * Rows with the same id count as one row. areContentsTheSame then compares whole data classes,
     * so a change in selected alone triggers a rebind.
     */
    override fun areItemsTheSame(oldItem: EquipCfgItem, newItem: EquipCfgItem): Boolean {
      return oldItem.equipCfg.id == newItem.equipCfg.id
    }

    override fun areContentsTheSame(oldItem: EquipCfgItem, newItem: EquipCfgItem): Boolean {
      return oldItem == newItem
    }
  }
}

/*
 * Fills one configuration row with its selection background, optional photo, comment, add date,
 * and optional last-use date. It also shows a marker when the screen's exercise uses this
 * configuration. Every optional view gets its visibility set on each bind, because recycled
 * holders would otherwise keep the previous row's state. The workout and last-use date are fetched
 * from the repository synchronously on every bind.
 */
package com.torlaria.gymup.equipcfg.presenation.equipcfgs

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.torlaria.app_wear.utils.toHumanDate
import com.torlaria.gymup.R
import com.torlaria.gymup.common.utils.MediaHelper
import com.torlaria.gymup.common.utils.setBackgroundColorBySelected
import com.torlaria.gymup.databinding.ItemEquipcfgBinding
import com.torlaria.gymup.training.domain.entity.WExercise
import com.torlaria.gymup.training.domain.repository.WorkoutRepo

class EquipCfgHolder(
  val binding: ItemEquipcfgBinding,
  private val wExercise: WExercise,
  private val workoutRepo: WorkoutRepo
) : RecyclerView.ViewHolder(binding.root) {
  private val context: Context = binding.root.context

  fun bindView(equipCfgItem: EquipCfgItem) {
    binding.root.setBackgroundColorBySelected(equipCfgItem.selected)

    val equipCfg = equipCfgItem.equipCfg
    // The bitmap is decoded only when a photo exists; the next line hides the view otherwise.
    equipCfg.photo?.let { binding.ivPhoto.setImageBitmap(MediaHelper.getBitmapEconomy(it)) }
    binding.ivPhoto.visibility = if (equipCfg.photo != null) View.VISIBLE else View.GONE
    binding.tvDescription.text = equipCfg.comment
    binding.tvTitle.text = String.format(
      "%s %s",
      context.getString(R.string.equipCfg_addDate_title),
      equipCfg.addDateTime.toHumanDate(context)
    )

    // Requires the exercise's workout to exist, because a null result throws NullPointerException
    // here. Its start time is passed to the last-use lookup.
    val workout = workoutRepo.getWorkout(wExercise.workoutId)!!
    val equipCfgLastUseDate = workoutRepo.getEquipCfgLastUseDate(equipCfg, workout.startDateTime)
    binding.tvLastUseDate.let {
      // Text is written only when a date exists; otherwise the view is hidden, so leftover text
      // from a recycled row never shows.
      if (equipCfgLastUseDate != null)
        binding.tvLastUseDate.text = String.format(
          "%s %s",
          context.getString(R.string.equipCfg_lastUseDate_title),
          equipCfgLastUseDate.toHumanDate(context)
        )
      it.visibility = if (equipCfgLastUseDate != null) View.VISIBLE else View.GONE
    }

    // The marker appears only when the exercise's chosen configuration id equals this row's id.
    val youAreUseCfg = (wExercise.equipCfgId == equipCfg.id)
    if (youAreUseCfg) {
      binding.tvUsedThisCfg.setText(R.string.equipCfg_used_msg)
    }
    binding.tvUsedThisCfg.visibility = if (youAreUseCfg) View.VISIBLE else View.GONE
  }
}

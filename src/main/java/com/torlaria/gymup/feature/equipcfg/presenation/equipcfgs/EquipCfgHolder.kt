/*
 * Fills one list row from an EquipCfgItem. It shows the selection background, an optional photo,
 * the comment and the add date. It also shows the last use date found relative to the current
 * workout's start, and a marker when the current WExercise already uses this configuration. Each
 * optional view has its visibility set on every bind, so a reused holder never keeps showing the
 * previous item's photo, date or marker. Both repositories are queried on every bind.
 */
package com.torlaria.gymup.feature.equipcfg.presenation.equipcfgs

import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.torlaria.gymup.R
import com.torlaria.gymup.appcore.utils.MediaHelper
import com.torlaria.gymup.appcore.utils.setBackgroundColorBySelected
import com.torlaria.gymup.core.toHumanDate
import com.torlaria.gymup.databinding.ItemEquipcfgBinding
import com.torlaria.gymup.feature.training.domain.entity.WExercise
import com.torlaria.gymup.feature.training.domain.repository.WExerciseRepo
import com.torlaria.gymup.feature.training.domain.repository.WorkoutRepo

class EquipCfgHolder(
  val binding: ItemEquipcfgBinding,
  private val wExercise: WExercise,
  private val workoutRepo: WorkoutRepo,
  private val wExerciseRepo: WExerciseRepo
) : RecyclerView.ViewHolder(binding.root){
  private val context = binding.root.context

  fun bindView(equipCfgItem: EquipCfgItem) {
    binding.root.setBackgroundColorBySelected(equipCfgItem.selected)

    val equipCfg = equipCfgItem.equipCfg
    val photo = equipCfg.photo
    val isPhotoAvailable = (photo != null)

    if (photo != null) {
      val bitmap = MediaHelper.getBitmapEconomy(photo)
      binding.ivPhoto.setImageBitmap(bitmap)
    }
    // This runs whether or not a photo exists, so a recycled row hides the old bitmap instead of
    // showing it for an item without a photo.
    binding.ivPhoto.isVisible = isPhotoAvailable

    val comment = equipCfg.comment
    binding.tvDescription.text = comment
    binding.tvTitle.text = String.format(
      "%s %s",
      context.getString(R.string.equipCfg_addDate_title),
      equipCfg.addDateTime.toHumanDate(context)
    )
    // The workout of the current exercise must exist, or !! throws NullPointerException. Its start
    // time is passed to the last-use lookup.
    val workout =  workoutRepo.getWorkout(wExercise.workoutId)!!
    val equipCfgLastUseDate =
      wExerciseRepo.getEquipCfgLastUseDate(equipCfg, workout.startDateTime)
    // A null date hides the last-use line, and its text is then left unchanged but not visible.
    val isLastUseDateAvailable = (equipCfgLastUseDate != null)

    if (equipCfgLastUseDate != null) {
      binding.tvLastUseDate.text = String.format(
        "%s %s",
        context.getString(R.string.equipCfg_lastUseDate_title),
        equipCfgLastUseDate.toHumanDate(context)
      )
    }
    binding.tvLastUseDate.isVisible = isLastUseDateAvailable

    // The marker is shown only when this configuration's id equals the equipCfgId stored on the
    // current exercise.
    val isUsedForCurrentWExercise = (wExercise.equipCfgId == equipCfg.id)
    if (isUsedForCurrentWExercise) binding.tvUsedThisCfg.setText(R.string.equipCfg_used_msg)
    binding.tvUsedThisCfg.isVisible = isUsedForCurrentWExercise
  }
}

/*
 * Renders one set as a single text line. Weight, distance, reps and time are written only when the
 * exercise measures that quantity and the set holds a value, in kilograms or pounds and kilometres
 * or miles as the locale's metric flag decides. Effort text and comment follow, all joined with "
 * • ". The line then gets the offset and number as a prefix and ends with a newline. It is
 * returned as a StringBuilder, so callers can append it.
 */
package com.torlaria.gymup.feature.training.domain.usecase

import com.torlaria.gymup.appcore.locale.LocaleManager
import com.torlaria.gymup.appcore.resource.ResProvider
import com.torlaria.gymup.core.UnitHelper
import com.torlaria.gymup.core.toDurationAsTime2BySec
import com.torlaria.gymup.feature.shared.domain.EntityResHelper
import com.torlaria.gymup.feature.training.domain.entity.WSet
import com.torlaria.gymup.feature.training.domain.entity.getDistance
import com.torlaria.gymup.feature.training.domain.entity.getFullWeight
import com.torlaria.gymup.feature.training.domain.entity.getRepsSmart
import com.torlaria.gymup.feature.training.domain.repository.WExerciseRepo

/**
 * Возвращает инфу о подходе одной строкой.
 */
class GetSetPlainInfoUseCase(
  private val wExerciseRepo: WExerciseRepo,
  private val localeManager: LocaleManager,
  private val resProvider: ResProvider,
  private val entityResHelper: EntityResHelper,
) {

  operator fun invoke(set: WSet, offset: String?, num: Int): StringBuilder {
    val sb = StringBuilder()
    // The exercise is fetched again for each of the four measure checks. The !! means a set whose
    // wExerciseId has no exercise throws NullPointerException.
    if (wExerciseRepo.getWExercise(set.wExerciseId)!!.isMeasureWeight && set.weightKg != null) {
      if (sb.isNotEmpty()) sb.append(" • ")
      val weightUnit = if (localeManager.metricSystem) UnitHelper.UNIT_WEIGHT_KG else UnitHelper.UNIT_WEIGHT_LB
      sb.append(resProvider.getValWithUnit2(set.getFullWeight(weightUnit), weightUnit))
    }
    if (wExerciseRepo.getWExercise(set.wExerciseId)!!.isMeasureDistance && set.distanceM != null) {
      if (sb.isNotEmpty()) sb.append(" • ")
      val distanceUnit = if (localeManager.metricSystem) UnitHelper.UNIT_DISTANCE_KM else UnitHelper.UNIT_DISTANCE_MI
      sb.append(resProvider.getValWithUnit2(set.getDistance(distanceUnit), distanceUnit))
    }
    if (wExerciseRepo.getWExercise(set.wExerciseId)!!.isMeasureReps && set.reps != null) {
      if (sb.isNotEmpty()) sb.append(" • ")
      sb.append(resProvider.getValWithUnit2(set.getRepsSmart(), UnitHelper.UNIT_QUANTITY_ONCE))
    }
    if (wExerciseRepo.getWExercise(set.wExerciseId)!!.isMeasureTime && set.timeMin != null) {
      if (sb.isNotEmpty()) sb.append(" • ")
      // Minutes become whole seconds before formatting: 1.5 min gives 90 s, and any fraction of a
      // second is dropped by toLong.
      sb.append(((set.timeMin!! * 60f).toLong()).toDurationAsTime2BySec())
    }
    set.effort?.let {
      // An effort value below 1 adds nothing to the line.
      if (it >= 1) {
        sb.append(" • ")
        sb.append(entityResHelper.getHardSenseDescrById(it))
      }
    }
    set.comment?.let {
      sb.append(" • ")
      // убираем переносы, чтобы инфа о подходе осталась в одной строке
      sb.append(it.replace("\n", ""))
    }
    // The prefix is inserted at index 0 after the body is built: offset "  " and num 3 give "  3.
    // " before the values.
    sb.insert(0, "$offset$num. ")
    sb.append("\n")
    return sb
  }

}

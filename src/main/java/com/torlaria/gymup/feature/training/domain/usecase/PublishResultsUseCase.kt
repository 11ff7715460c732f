/*
 * Publishes a workout summary and returns its share link, or null on failure. Links are cached per
 * workout id in wExerciseRepo.workoutLinkForSharingMap, so a repeat call for the same workout
 * returns the stored link without touching the network. Tonnage and intensity are converted to
 * metric or imperial units on the caller's dispatcher, and only the API call runs on the IO
 * dispatcher.
 */
package com.torlaria.gymup.feature.training.domain.usecase

import com.torlaria.gymup.appcore.analytic.AnalyticManager
import com.torlaria.gymup.appcore.locale.LocaleManager
import com.torlaria.gymup.core.UnitHelper
import com.torlaria.gymup.core.toDurationAsTimeByMs
import com.torlaria.gymup.core.toWLN
import com.torlaria.gymup.feature.training.data.storage.remote.TrainingApi
import com.torlaria.gymup.feature.training.domain.entity.Workout
import com.torlaria.gymup.feature.training.domain.entity.intensityInUnit
import com.torlaria.gymup.feature.training.domain.entity.resultDuration
import com.torlaria.gymup.feature.training.domain.entity.tonnageInUnit
import com.torlaria.gymup.feature.training.domain.repository.WExerciseRepo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Опубликовать (поделиться) результаты тренировки
 */
class PublishResultsUseCase(
    private val wExerciseRepo: WExerciseRepo,
    private val analyticManager: AnalyticManager,
    private val localeManager: LocaleManager,
    private val trainingApi: TrainingApi
) {
    /**
     * @return ссылка, если публикация успешна, null - если публикация не удалась
     */
    suspend operator fun invoke(workout: Workout): String? {
        analyticManager.logEvent("workoutResults_publish", null)
        // A cached link short-circuits everything below, but the analytics event above is still
        // logged on every call.
        wExerciseRepo.workoutLinkForSharingMap[workout.id]?.let {
            return it
        }
        // unit codes: metric vs imperial
        val tonnageInUnit = workout.tonnageInUnit(
            if (localeManager.metricSystem) UnitHelper.UNIT_WEIGHT_TON else UnitHelper.UNIT_WEIGHT_LB
        ).toWLN()
        val intensityInUnit = workout.intensityInUnit(
            if (localeManager.metricSystem) UnitHelper.UNIT_INTENSITY_TON_PER_HOUR else UnitHelper.UNIT_INTENSITY_LB_PER_HOUR
        ).toWLN()
        return withContext(Dispatchers.IO) {
            runCatching {
                // Missing counts are sent as 0, so a null setsAmount becomes "0". repsAmount goes
                // through Float so that toWLN formats it like the weight values. An exception from
                // the API becomes null.
                trainingApi.shareResults(lang = localeManager.langApplied,
                    programDay = workout.landmark.orEmpty(),
                    date = localeManager.toHumanDate3(workout.startDateTime),
                    duration = workout.resultDuration().toDurationAsTimeByMs(),
                    tonnageStr = tonnageInUnit,
                    intensityStr = intensityInUnit,
                    exercisesAmount = (workout.exercisesAmount ?: 0).toString(),
                    setsAmount = (workout.setsAmount ?: 0).toString(),
                    repeats = (workout.repsAmount?.toFloat() ?: 0f).toWLN()
                )
            }.getOrNull()?.let { link ->
                if (link.startsWith("http")) {
                    // Only a response starting with "http" is treated as a link and cached. Any
                    // other string falls through to null and is not cached, so the next call
                    // retries the request.
                    wExerciseRepo.workoutLinkForSharingMap[workout.id] = link
                    return@withContext link
                }
            }
            return@withContext null
        }
    }
}

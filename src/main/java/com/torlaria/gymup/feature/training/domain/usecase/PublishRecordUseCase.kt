/*
 * Shares a personal record through the training API and reports whether it succeeded. invoke logs
 * an analytics event, then mapToRecordRequest builds the request from the record, the applied
 * language, the exercise name and the workout's start date. On a successful response the returned
 * URL is stored on the record itself, so callers read the link from record.linkForSharing rather
 * than from the return value.
 */
package com.torlaria.gymup.feature.training.domain.usecase

import com.torlaria.gymup.appcore.analytic.AnalyticManager
import com.torlaria.gymup.appcore.locale.LocaleManager
import com.torlaria.gymup.core.toWLN
import com.torlaria.gymup.feature.thexercise.domain.ThExerciseRepo
import com.torlaria.gymup.feature.training.data.storage.remote.TrainingApi
import com.torlaria.gymup.feature.training.domain.entity.Record
import com.torlaria.gymup.feature.training.domain.entity.RecordRequest
import com.torlaria.gymup.feature.training.domain.repository.WorkoutRepo

/**
 * Опубликовать (поделиться) рекорд
 */
class PublishRecordUseCase(
    private val workoutRepo: WorkoutRepo,
    private val analyticManager: AnalyticManager,
    private val localeManager: LocaleManager,
    private val thExerciseRepo: ThExerciseRepo,
    private val trainingApi: TrainingApi
) {
    /**
     * @return true - если операция прошла успешно
     */
    suspend operator fun invoke(record: Record): Boolean {
        analyticManager.logEvent("exerciseRecord_publish")
        // A record without a wExercise maps to null, which skips the network call and ends in
        // false; an exception thrown by the API call is swallowed by runCatching and also yields
        // false.
        mapToRecordRequest(
            record,
            localeManager.langApplied,
            workoutRepo,
            thExerciseRepo
        )?.let { request ->
            runCatching { trainingApi.shareRecord(request) }
                .getOrNull()
                ?.let { response ->
                    if (response.success) {
                        record.linkForSharing = response.url
                        return true
                    }
                }
        }
        return false
    }

    private fun mapToRecordRequest(
        record: Record,
        langApplied: String,
        workoutRepo: WorkoutRepo,
        thExerciseRepo: ThExerciseRepo
    ): RecordRequest? {
        // The workout lookup is asserted non-null, so a workout must exist for
        // wExercise.workoutId; an unknown exercise id falls back to the name "Exercise".
        return record.wExercise?.let { wExercise ->
            RecordRequest(lang = langApplied,
                name = record.name,
                thExerciseName = thExerciseRepo.getThExercise(wExercise.thExerciseId)?.bestName ?: "Exercise",
                date = localeManager.toHumanDate3(workoutRepo.getWorkout(wExercise.workoutId)!!.startDateTime),
                value = (record.value).toWLN(),
                unit = record.unit)
        }
    }
}

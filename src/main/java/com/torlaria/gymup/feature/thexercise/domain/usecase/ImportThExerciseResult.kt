package com.torlaria.gymup.feature.thexercise.domain.usecase

import com.torlaria.gymup.feature.thexercise.domain.ThExercise

// Результат операции "скачать общее ТУ"
sealed class ImportThExerciseResult {
    // такое общее ТУ уже есть у нас в БД
    data class ExistGuidError(val existThExercise: ThExercise) : ImportThExerciseResult()
    // ТУ с таким именем уже есть у нас в БД
    data class ExistNameError(val existThExercise: ThExercise) : ImportThExerciseResult()
    // нужен Про режим
    data object NeedPro : ImportThExerciseResult()
    // ошибка получения с сервера
    data object Error : ImportThExerciseResult()
    // успешно скачано и сохранено
    data class Success(val thExerciseId: Long) : ImportThExerciseResult()
}

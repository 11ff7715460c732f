package com.torlaria.gymup.training.domain.entity

/**
 * Every field is a var, so an instance can be changed in place. As a data class, equals and
 * hashCode compare all constructor fields, including id.
 */
data class Workout(
    var id: Long,
    /**
     * ID пользователя - владельца тренировки
     */
    var userId: Long?,
    /**
     * ID дня тренировочной программы
     */
    var dayId: Long?,
    var startDateTime: Long,
    var finishDateTime: Long?,
    var name: String?,
    /**
     * Ориентир
     */
    var landmark: String?,
    var comment: String?,
    /**
     * Тренировка запланирована с даты
     */
    var plannedFrom: Long?,
    /**
     * Тренировка запланирована по дату
     */
    var plannedTo: Long?,
    var color: Int?,
    var effortAuto1: Float?,
    var effortAuto2: Float?,
    /**
     * Суммарный тоннаж тренировки в кг
     */
    var tonnageKg: Float?,
    /**
     * суммарная дистанция, в метрах
     */
    var distanceM: Float?,
    var exercisesAmount: Int?,
    var setsAmount: Int?,
    var repsAmount: Int?,
    var avgPulse: Float?,
    var calories: Float?
)

package com.torlaria.gymup.common.data

/**
 * Содержит единую конфигурацию обмена между часами и телефоном
 */
object Protocol {

    // версия формата обмена
    const val FORMAT_VERSION = 4

    // путь сообщения об отправке тренировки - phone->wear
    const val PATH_PHONE_WORKOUT_PUSH = "/gymup_phone_workout_push"

    // путь сообщения с ответом на запрос тренировки - phone->wear
    const val PATH_PHONE_WORKOUT_RESPONSE = "/gymup_phone_workout_response"

    // путь сообщения об отправке будильника - phone->wear
    const val PATH_PHONE_ALARM_PUSH = "/gymup_phone_alarm_push"

    // путь сообщения на закрытие приложения - phone->wear
    const val PATH_PHONE_CLOSE = "/gymup_phone_close"

    // путь сообщения на получение тренировки - wear->phone
    const val PATH_WEAR_WORKOUT_REQUEST = "/gymup_wear_workout_request"

    // путь сообщения на завершение упражнения - wear->phone
    const val PATH_WEAR_FINISH_EXERCISE = "/gymup_wear_finish_exercise"

    // путь сообщения на добавление подхода - wear->phone
    const val PATH_WEAR_ADD_SET = "/gymup_wear_add_set"
}

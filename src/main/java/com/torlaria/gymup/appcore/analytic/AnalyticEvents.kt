package com.torlaria.gymup.appcore.analytic

/**
 * The string values, not the constant names, are the event names passed to analytics. Changing a
 * value starts a separate event.
 */
const val PROGRAM_01 = "program_imported"
const val PROGRAM_02 = "program_importPaidError"
const val PROGRAM_03 = "programContent_export"

const val WORKOUT_01 = "workout_finished"
const val WORKOUT_04 = "workoutContent_share"
const val WORKOUT_05 = "workout_added"
const val WORKOUT_06 = "workoutResults_publish"
const val WORKOUT_07 = "equipment_added"

const val WEXERCISE_01 = "exercise_finished"
const val WEXERCISE_02 = "exercise_plannedAllSetts"   // с заданными весом, повтами, дельтой отдыха
const val WEXERCISE_03 = "exerciseRecord_publish"

/**
 * The suffixes continue the WORKOUT_ numbering and do not match the counts in the values. For
 * example, WORKOUT_08 is "workout_finished_3".
 */
const val WORKOUT_08 = "workout_finished_3"
const val WORKOUT_09 = "workout_finished_5"
const val WORKOUT_10 = "workout_finished_10"
const val WORKOUT_11 = "workout_finished_50"
const val WORKOUT_12 = "workout_finished_100"
const val WORKOUT_13 = "workout_finished_500"
const val WORKOUT_14 = "workout_finished_1000"

const val BPARAM_01 = "bParam_added"
const val BPHOTO_01 = "bPhoto_added"

// Allows check if app is installed from trusted source (not uploaded into pirate site)
const val EVENT_PIRATE_VERSION_DETECTED = "pirateVersion_detected"

//region WEAR

const val WEAR_01 = "wear_msgGot"   // получено сообщение от телефона / часов
/**
 * These share WEAR_01's "wear_msgGot" prefix, extended by the message kind.
 */
const val WEAR_02 = "wear_msgGot_addSet"
const val WEAR_03 = "wear_msgGot_workoutRequest"
const val WEAR_04 = "wear_setAdded"

/**
 * The numeric suffix identifies the constant, not its position. WEAR_13 sits with the other
 * message events.
 */
const val WEAR_13 = "wear_msgGot_finishExercise"

/**
 * WEAR_12 is grouped with WEAR_05 rather than with the other sendMsg events.
 */
const val WEAR_05 = "wear_workoutResponded"
const val WEAR_12 = "wear_sendMsg_success"

const val WEAR_06 = "wear_inputFromWatch_clicked"
const val WEAR_07 = "wear_inputFromWatch_sent"
const val WEAR_08 = "wear_sendMsg_called"
const val WEAR_09 = "wear_sendMsg_noDevices"
const val WEAR_10 = "wear_sendMsg_noApp"
const val WEAR_11 = "wear_sendMsg_failed"


//endregion

//region Locale

// Основной язык устройства пользователя
const val LOCALE_01 = "locale_devicePrimaryLang"

// Какой язык выбрал пользователь
const val LOCALE_02 = "locale_appLangSelected"

// Какой язык использует приложение
const val LOCALE_03 = "locale_appLang"

//endregion

//region Alarm

// Сработал будильник в то время, когда должен
const val ALARM_01 = "alarm_wakeUp_foundMoment"

// Пробуждение через обходной механизм
const val ALARM_02 = "alarm_wakeUp_workaround"

//endregion

//region Late alarm

// Найден опоздавший будильник при переходе на MainActivity
const val LATE_ALARM_01 = "lateAlarm_lateAlarm_detected"

// Автоматически включён альтернативный способ пробуждения
const val LATE_ALARM_02 = "lateAlarm_altWakeup_autoEnabled"

// Показан snackbar с предложением решить проблему
const val LATE_ALARM_03 = "lateAlarm_snackbar_shown"

// Нажата кнопка на snackbar для показа DetailsDlg
const val LATE_ALARM_04 = "lateAlarm_snackbar_detailsClicked"

// Показан LateAlarmDetailsDlg
const val LATE_ALARM_05 = "lateAlarm_detailsDlg_shown"

// Нажата кнопка разрешения в LateAlarmDetailsDlg
const val LATE_ALARM_06 = "lateAlarm_detailsDlg_allowClicked"

// Нажата кнопка перехода в настройки из настроечного пункта "альтернативный будильник"
const val LATE_ALARM_14 = "lateAlarm_altWakeupPref_clicked"

//endregion

//region Import

// Показан диалог импорта
const val MIGRATION_01 = "migration_importDialogShowed"

// Экспорт данных на iOS по коду
const val DATA_01 = "data_exportToIOs_byCode"

//endregion

//region Immediate message

// Пользователь нажал на сообщение
const val IMMEDIATE_MSG_01 = "immediateMsg_msgDetails_clicked"

// Пользователь нажал на первую кнопку действия сообщения
const val IMMEDIATE_MSG_02 = "immediateMsg_msgAction1_clicked"

// Пользователь нажал на вторую кнопку действия сообщения
const val IMMEDIATE_MSG_03 = "immediateMsg_msgAction2_clicked"

//endregion

//region Rate

// Запрос к In App Review API отработал успешно
const val RATE_05 = "rate_inAppReview_requestSuccess"

// Запрос к In App Review API закончился ошибкой
const val RATE_06 = "rate_inAppReview_requestNotSuccess"

// Пользователь успешно оценивает через In App Review (диалог поднимается в In App Review API)
const val RATE_07 = "rate_inAppReview_flowSuccess"

// Оценка через In App Review завершилась неуспешно
const val RATE_08 = "rate_inAppReview_flowNotSuccess"

// Отображается диалоговое окно с просьбой оценить приложение
const val RATE_09 = "rate_inAppReview_dialogShown"

/**
 * These values differ only in the trailing suffix, which ascends from RATE_10 ("3s") to RATE_14
 * ("60s").
 */
const val RATE_10 = "rate_inAppReview_rated_3s"
const val RATE_11 = "rate_inAppReview_rated_5s"
const val RATE_12 = "rate_inAppReview_rated_10s"
const val RATE_13 = "rate_inAppReview_rated_30s"
const val RATE_14 = "rate_inAppReview_rated_60s"

//endregion

//region Backup

// Создана резервная копия локально
const val BACKUP_1 = "backup_localCreated"

// Восстановлена резервная копия локально
const val BACKUP_2 = "backup_localRestored"

// Создана резервная копия в облаке
const val BACKUP_3 = "backup_cloudCreated"

// Восстановлена резервная копия из облака
const val BACKUP_4 = "backup_cloudRestored"

//endregion

//region Debug

const val DEBUG_01 = "debug_1133_01"

//endregion

//region Workout reminders

const val WORKOUT_REMINDER_01 = "reminder_scheduled"
const val WORKOUT_REMINDER_02 = "reminder_wokeUp"
const val WORKOUT_REMINDER_03 = "reminder_pushed"
const val WORKOUT_REMINDER_04 = "reminder_workoutDayPref_changed"
const val WORKOUT_REMINDER_05 = "reminder_beforeWorkoutPref_changed"

//endregion

//region Pro

// Открыт экран покупок
const val EVENT_PURCHASE_SCREEN_OPENED = "purchase_screen_opened"

// Показан диалог об успешной покупке через альтернативное приложение
const val ALT_APP_BILLING_01 = "altApp_successDialog_showed"

// billing client init events
const val PURCHASE_01 = "purchase_billingClient_initSuccess"
const val PURCHASE_02 = "purchase_billingClient_initError"
const val PURCHASE_03 = "purchase_autoAcknowledged"

/**
 * Listed by plan variant, not by number, so PURCHASE_17 comes before PURCHASE_12.
 */
const val PURCHASE_17 = "purchase_variant1month_clicked"
const val PURCHASE_12 = "purchase_variant6month_clicked"
const val PURCHASE_13 = "purchase_variant1year_clicked"
const val PURCHASE_14 = "purchase_variantOneTime_clicked"
const val PURCHASE_18 = "purchase_variantOneTimeExtra_clicked"
const val PURCHASE_16 = "purchase_variantAny_clicked"

const val PURCHASE_19 = "purchase_supportDeveloper_clicked"


const val PURCHASE_04 = "purchase_premiumDetected"

const val PURCHASE_05 = "purchase_purchaseActivityOpened"

const val PURCHASE_06 = "purchase_problemDialogShowed"

const val PURCHASE_07 = "purchase_successDialogShowed"

const val PURCHASE_08 = "purchase_pendingDialogShowed"

/**
 * There is one value per purchase state: purchased, pending and unspecified.
 */
const val PURCHASE_09 = "purchase_purchaseState_purchased"

const val PURCHASE_10 = "purchase_purchaseState_pending"

const val PURCHASE_11 = "purchase_purchaseState_unspecified"


// Показан диалог с предложением покупки на сайте
const val WEB_BILLING_01 = "webBilling_suggestDialog_showed"

// Нажата кнопка открытия сайта для покупки
const val WEB_BILLING_02 = "webBilling_suggestDialog_openSiteClicked"

// Показан диалог об успешной покупке на сайте
const val WEB_BILLING_03 = "webBilling_successDialog_showed"

const val TEACH_01 = "teach_showTooltip_clicked"

//endregion

const val SUGGEST_01 = "suggest_sectionShown"
const val SUGGEST_02 = "suggest_actionButton_clicked"
const val SUGGEST_03 = "suggest_cancelButton_clicked"

/**
 * Covers tracker init, each request, its error or success outcome, and the send.
 */
const val TRACKER_01 = "tracker_init"
const val TRACKER_02 = "tracker_request"
const val TRACKER_03 = "tracker_requestError"
const val TRACKER_04 = "tracker_requestSuccess"
const val TRACKER_05 = "tracker_sent"

/**
 * FCM_01 tracks new tokens and FCM_02 tracks incoming messages; both values use the "fcm_" prefix.
 */
const val FCM_01 = "fcm_new_token"
const val FCM_02 = "fcm_message_received"

const val MORE_01 = "more_general_clicked"
const val MORE_02 = "more_workout_clicked"
const val MORE_03 = "more_timer_clicked"
const val MORE_04 = "more_export_clicked"
const val MORE_05 = "more_backup_clicked"
const val MORE_06 = "more_correct_clicked"
const val MORE_07 = "more_about_clicked"
const val MORE_08 = "more_pro_clicked"
const val MORE_09 = "more_rate_clicked"
const val MORE_10 = "more_share_clicked"
const val MORE_11 = "more_help_clicked"
const val MORE_13 = "more_privacy_clicked"
const val MORE_14 = "more_community_clicked"
const val MORE_15 = "more_calcs_clicked"
const val MORE_16 = "more_timers_clicked"
const val MORE_17 = "more_watch_clicked"

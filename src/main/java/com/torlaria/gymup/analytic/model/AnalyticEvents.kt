/*
 * Holds the event names the app logs to analytics. AnalyticManager sends LOCALE_01, LOCALE_02 and
 * EVENT_PURCHASE_SCREEN_OPENED through logEvent, which passes the string to Firebase Analytics as
 * is. Only the string value reaches the log, so renaming a constant changes nothing there, while
 * editing a value makes it a different event.
 */
package com.torlaria.gymup.analytic.model

/**
 * Firebase Analytics accepts event names of at most 40 characters, made of letters, digits and
 * underscores and starting with a letter, so any new value here must keep to that.
 */
const val WORKOUT_01 = "workout_finished"
const val WORKOUT_03 = "alarm_overdue"
const val WORKOUT_04 = "workoutContent_share"
const val WORKOUT_05 = "workout_added"
const val WORKOUT_06 = "workoutResults_publish"
const val WORKOUT_07 = "equipment_added"
// достижения тренировками
const val WORKOUT_08 = "workout_finished_3"
/**
 * With WORKOUT_08 above, the milestone count sits in the value's suffix (3, 5, 10, 50, 100, 500,
 * 1000), so each milestone is a separate event and a new one needs its own constant.
 */
const val WORKOUT_09 = "workout_finished_5"
const val WORKOUT_10 = "workout_finished_10"
const val WORKOUT_11 = "workout_finished_50"
const val WORKOUT_12 = "workout_finished_100"
const val WORKOUT_13 = "workout_finished_500"
const val WORKOUT_14 = "workout_finished_1000"

const val WEXERCISE_01 = "exercise_finished"
const val WEXERCISE_02 = "exercise_plannedAllSetts"
const val WEXERCISE_03 = "exerciseRecord_publish"

const val DATA_01 = "data_exportToIOs_byCode"

// event_type: period, time
const val TEACH_01 = "teach_showTooltip_clicked"

const val BPARAM_01 = "bParam_added"

const val BPHOTO_01 = "bPhoto_added"

const val PROGRAM_01 = "program_imported"
const val PROGRAM_02 = "program_importPaidError"
const val PROGRAM_03 = "programContent_export"

/**
 * The trailing comment lists three alternative message values, so one event name covers every kind
 * of scheduled reminder and the extra tells them apart.
 */
const val WORKOUT_REMINDER_01 = "reminder_scheduled" // message - "after_workout/to_workoutDay/to_weekday"
const val WORKOUT_REMINDER_02 = "reminder_wokeUp"
const val WORKOUT_REMINDER_03 = "reminder_pushed"
const val WORKOUT_REMINDER_04 = "reminder_workoutDayPref_changed"
const val WORKOUT_REMINDER_05 = "reminder_beforeWorkoutPref_changed"

const val EVENT_PIRATE_VERSION_DETECTED = "pirateVersion_detected"

const val PURCHASE_01 = "purchase_billingClient_initSuccess"
const val PURCHASE_02 = "purchase_billingClient_initError"
const val PURCHASE_03 = "purchase_autoAcknowledged"
const val PURCHASE_04 = "purchase_premiumDetected" // периодически после openPurchaseFromSnackbarIfProMissed()
const val PURCHASE_05 = "purchase_purchaseActivityOpened" // message - from
const val PURCHASE_06 = "purchase_problemDialogShowed"
const val PURCHASE_07 = "purchase_successDialogShowed"
const val PURCHASE_08 = "purchase_pendingDialogShowed"
/**
 * PURCHASE_09 to PURCHASE_11 each name one purchase state, and PURCHASE_12 to PURCHASE_19 name
 * clicked options; numbers don't follow term length, as 1-month is 17 but 6-month and 1-year are
 * 12 and 13.
 */
const val PURCHASE_09 = "purchase_purchaseState_purchased"
const val PURCHASE_10 = "purchase_purchaseState_pending"
const val PURCHASE_11 = "purchase_purchaseState_unspecified"
const val PURCHASE_12 = "purchase_variant6month_clicked"
const val PURCHASE_13 = "purchase_variant1year_clicked"
const val PURCHASE_14 = "purchase_variantOneTime_clicked"
const val PURCHASE_15 = "purchase_variantProVersion_clicked"
const val PURCHASE_16 = "purchase_variantAny_clicked"
const val PURCHASE_17 = "purchase_variant1month_clicked"
const val PURCHASE_18 = "purchase_variantOneTimeExtra_clicked"
const val PURCHASE_19 = "purchase_supportDeveloper_clicked"

/**
 * AnalyticManager.registerPurchaseOpen logs this with its from argument as the segment parameter,
 * so a null from sends the event with no parameters.
 */
const val EVENT_PURCHASE_SCREEN_OPENED = "purchase_screen_opened" // extra "from"

const val BACKUP_1 = "backup_localCreated"
const val BACKUP_2 = "backup_localRestored"
const val BACKUP_3 = "backup_cloudCreated"
const val BACKUP_4 = "backup_cloudRestored"

const val ALARM_01 = "alarm_wakeUp_foundMoment"

/**
 * RATE_01 to RATE_04 track the dialog being shown and its three outcomes (later, rate now,
 * cancelled), and RATE_05 to RATE_09 the in-app review, with request and flow each split into
 * success and not-success.
 */
const val RATE_01 = "rate_dialogShown"
const val RATE_02 = "rate_later_clicked"
const val RATE_03 = "rate_rateNow_clicked"
const val RATE_04 = "rate_dialog_cancelled"

const val RATE_05 = "rate_inAppReview_requestSuccess"
const val RATE_06 = "rate_inAppReview_requestNotSuccess"
const val RATE_07 = "rate_inAppReview_flowSuccess"
const val RATE_08 = "rate_inAppReview_flowNotSuccess"
const val RATE_09 = "rate_inAppReview_dialogShown"

/**
 * The numeric suffix is fixed in the value, so each of the five buckets is its own event and a new
 * bucket needs a new constant.
 */
const val RATE_10 = "rate_inAppReview_rated_3s"
const val RATE_11 = "rate_inAppReview_rated_5s"
const val RATE_12 = "rate_inAppReview_rated_10s"
const val RATE_13 = "rate_inAppReview_rated_30s"
const val RATE_14 = "rate_inAppReview_rated_60s"

// не удалось начать выполнять службу в foreground в RestTimer
const val SERVICE_01 = "service_foreground_failed"
// уведомление о завершении тренировки не было показано из-за закрытия приложения (состояние android.app.Service, timerState=0)
const val SERVICE_02 = "service_noNotificationForService" // extra - theme
// уведомление о завершении тренировки не было показано из-за закрытия приложения (состояние androidx.work.Worker, timerState=1)
const val SERVICE_03 = "service_noNotificationForService2" // extra - theme

const val WEB_BILLING_01 = "webBilling_suggestDialog_showed"
/**
 * At 40 characters this value is already at the Firebase Analytics event-name length limit, so it
 * cannot be made longer.
 */
const val WEB_BILLING_02 = "webBilling_suggestDialog_openSiteClicked"
const val WEB_BILLING_03 = "webBilling_successDialog_showed"

/**
 * After the lateAlarm prefix, the middle segment names the UI element (snackbar, detailsDlg,
 * runInBgDlg, altWakeupDlg or a preference) and the last segment names the action, such as shown
 * or clicked.
 */
const val LATE_ALARM_01 = "lateAlarm_lateAlarm_detected"
const val LATE_ALARM_02 = "lateAlarm_altWakeup_autoEnabled"
const val LATE_ALARM_03 = "lateAlarm_snackbar_shown"
const val LATE_ALARM_04 = "lateAlarm_snackbar_detailsClicked"
const val LATE_ALARM_05 = "lateAlarm_detailsDlg_shown"
const val LATE_ALARM_06 = "lateAlarm_detailsDlg_allowClicked"
const val LATE_ALARM_07 = "lateAlarm_runInBgDlg_shown"
const val LATE_ALARM_08 = "lateAlarm_runInBgDlg_settingsClicked"
const val LATE_ALARM_09 = "lateAlarm_runInBgDlg_helpClicked"
const val LATE_ALARM_10 = "lateAlarm_runInBgPref_clicked"
const val LATE_ALARM_11 = "lateAlarm_altWakeupDlg_shown"
const val LATE_ALARM_12 = "lateAlarm_altWakeupDlg_tryClicked"
const val LATE_ALARM_13 = "lateAlarm_altWakeupDlg_continueClicked"
const val LATE_ALARM_14 = "lateAlarm_altWakeupPref_clicked"

const val SUGGEST_01 = "suggest_sectionShown" // extra - from: mainBottomSheetWorkout
// extra - from: mainBottomSheetWorkout?, mainBottomSheetAnotherTimer, mainBottomSheetTimerTuning
const val SUGGEST_02 = "suggest_actionButton_clicked"
const val SUGGEST_03 = "suggest_cancelButton_clicked"

const val WEAR_01 = "wear_msgGot" // extra - msgType
const val WEAR_02 = "wear_msgGot_addSet"
const val WEAR_03 = "wear_msgGot_workoutRequest"
const val WEAR_04 = "wear_setAdded" // extra - whoIsChanger=phone/watch
const val WEAR_05 = "wear_workoutResponded" // extra - tId
const val WEAR_06 = "wear_inputFromWatch_clicked"
const val WEAR_07 = "wear_inputFromWatch_sent" // extra - paramType (reps, weight, both)
/**
 * WEAR_08 to WEAR_12 all note msgType as their extra, so a send call and its outcome (no devices,
 * no app, failed, success) can be matched by message type.
 */
const val WEAR_08 = "wear_sendMsg_called" // extra - msgType
const val WEAR_09 = "wear_sendMsg_noDevices" // extra - msgType
const val WEAR_10 = "wear_sendMsg_noApp" // extra - msgType
const val WEAR_11 = "wear_sendMsg_failed" // extra - msgType
const val WEAR_12 = "wear_sendMsg_success" // extra - msgType
const val WEAR_13 = "wear_msgGot_finishExercise"

/**
 * AnalyticManager.registerLaunch logs LOCALE_01 with the system primary locale's language code,
 * skipping it when no such locale is found, and logs LOCALE_02 with the app language on every
 * call.
 */
const val LOCALE_01 = "locale_devicePrimaryLang"
const val LOCALE_02 = "locale_appLang" // extra - backLang

// технические
const val IMMEDIATE_MSG_01 = "immediateMsg_updateDetails_clicked"
const val IMMEDIATE_MSG_02 = "immediateMsg_updateSkip_clicked"
const val IMMEDIATE_MSG_03 = "immediateMsg_updateNow_clicked"
const val IMMEDIATE_MSG_04 = "immediateMsg_msgDetails_clicked"
const val IMMEDIATE_MSG_05 = "immediateMsg_msgAction1_clicked"
const val IMMEDIATE_MSG_06 = "immediateMsg_msgAction2_clicked"

const val MIGRATION_01 = "migration_importDialogShowed"
const val MIGRATION_02 = "migration_autoMigrationActOpened" // extra - from
const val MIGRATION_03 = "migration_autoExportActOpened"
const val MIGRATION_04 = "migration_autoImportActOpened"

const val MORE_01 = "more_general_clicked"
const val MORE_02 = "more_workout_clicked"
const val MORE_03 = "more_timer_clicked"
const val MORE_04 = "more_export_clicked"
const val MORE_05 = "more_backup_clicked" // extra - success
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

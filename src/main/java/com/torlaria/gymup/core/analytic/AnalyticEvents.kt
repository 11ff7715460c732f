/*
 * Holds analytics event names as top-level compile-time string constants, grouped by feature under
 * section comments. Each value reads as a feature prefix followed by underscore-separated subject
 * and action parts. The Kotlin identifiers are only numbered handles, so their order carries no
 * meaning; the string values are the names themselves.
 */
package com.torlaria.gymup.core.analytic

// LOCALE
const val LOCALE_01 = "locale_devicePrimaryLang"
/**
 * Const vals are inlined at each use site, so a changed value takes effect only where callers are
 * recompiled, and a renamed value becomes a different event name.
 */
const val LOCALE_02 = "locale_appLangSelected"
const val LOCALE_03 = "locale_appLang"

// ALARM
const val ALARM_01 = "alarm_wakeUp_foundMoment"
const val ALARM_02 = "alarm_wakeUp_workaround"

// WORKOUT
const val WORKOUT_01 = "workout_finished"
const val WORKOUT_04 = "workoutContent_share"
const val WORKOUT_05 = "workout_added"
const val WORKOUT_06 = "workoutResults_publish"
const val WORKOUT_07 = "equipment_added"

/**
 * The number in each suffix is part of the string, so every count is a separate event name, e.g.
 * WORKOUT_10 is the literal workout_finished_10, not a parameter.
 */
const val WORKOUT_08 = "workout_finished_3"
const val WORKOUT_09 = "workout_finished_5"
const val WORKOUT_10 = "workout_finished_10"
const val WORKOUT_11 = "workout_finished_50"
const val WORKOUT_12 = "workout_finished_100"
const val WORKOUT_13 = "workout_finished_500"
const val WORKOUT_14 = "workout_finished_1000"

// IMMEDIATE MESSAGES
const val IMMEDIATE_MSG_01 = "immediateMsg_msgDetails_clicked"
const val IMMEDIATE_MSG_02 = "immediateMsg_msgAction1_clicked"
const val IMMEDIATE_MSG_03 = "immediateMsg_msgAction2_clicked"

// PROGRAM
const val PROGRAM_01 = "program_imported"
const val PROGRAM_02 = "program_importPaidError"
const val PROGRAM_03 = "programContent_export"

// BODYPARAMS
const val BPARAM_01 = "bParam_added"

// BODYPHOTOS
const val BPHOTO_01 = "bPhoto_added"

// EXTRAS
const val DEBUG_01 = "debug_1133_01"
const val DATA_01 = "data_exportToIOs_byCode"

// WEXERCISE
const val WEXERCISE_01 = "exercise_finished"
/**
 * Identifiers say WEXERCISE but the values begin with exercise, so matching logged names must go
 * by value, not by constant name.
 */
const val WEXERCISE_02 = "exercise_plannedAllSetts"
const val WEXERCISE_03 = "exerciseRecord_publish"

// REMINDERS
const val WORKOUT_REMINDER_01 = "reminder_scheduled"
/**
 * Likewise the values here begin with reminder rather than workout, despite the WORKOUT_REMINDER
 * identifiers.
 */
const val WORKOUT_REMINDER_02 = "reminder_wokeUp"
const val WORKOUT_REMINDER_03 = "reminder_pushed"
const val WORKOUT_REMINDER_04 = "reminder_workoutDayPref_changed"
const val WORKOUT_REMINDER_05 = "reminder_beforeWorkoutPref_changed"

// APP
const val MORE_01 = "more_general_clicked"
/**
 * MORE_03 and MORE_16 differ only by the plural s, more_timer versus more_timers, so they are two
 * distinct events.
 */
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

/**
 * The feature prefix and subject repeat, giving lateAlarm_lateAlarm_detected as the full string.
 */
const val LATE_ALARM_01 = "lateAlarm_lateAlarm_detected"
const val LATE_ALARM_02 = "lateAlarm_altWakeup_autoEnabled"
const val LATE_ALARM_04 = "lateAlarm_snackbar_detailsClicked"
const val LATE_ALARM_05 = "lateAlarm_detailsDlg_shown"
const val LATE_ALARM_06 = "lateAlarm_detailsDlg_allowClicked"
const val LATE_ALARM_14 = "lateAlarm_altWakeupPref_clicked"
/**
 * Declared after LATE_ALARM_14; the order of top-level constants has no effect, since each is
 * referenced by name.
 */
const val LATE_ALARM_03 = "lateAlarm_snackbar_shown"

const val BACKUP_1 = "backup_localCreated"
const val BACKUP_2 = "backup_localRestored"
const val BACKUP_3 = "backup_cloudCreated"
const val BACKUP_4 = "backup_cloudRestored"

// MIGRATION
const val MIGRATION_01 = "migration_importDialogShowed"

// RATE
const val RATE_05 = "rate_inAppReview_requestSuccess"
/**
 * Success and not-success outcomes for the review request and review flow are separate names
 * rather than one name with a flag.
 */
const val RATE_06 = "rate_inAppReview_requestNotSuccess"
const val RATE_07 = "rate_inAppReview_flowSuccess"
const val RATE_08 = "rate_inAppReview_flowNotSuccess"
const val RATE_09 = "rate_inAppReview_dialogShown"

/**
 * The time suffix is part of the string, so RATE_12 is the literal rate_inAppReview_rated_10s.
 */
const val RATE_10 = "rate_inAppReview_rated_3s"
const val RATE_11 = "rate_inAppReview_rated_5s"
const val RATE_12 = "rate_inAppReview_rated_10s"
const val RATE_13 = "rate_inAppReview_rated_30s"
const val RATE_14 = "rate_inAppReview_rated_60s"

// PURCHASE
const val PURCHASE_01 = "purchase_billingClient_initSuccess"
const val PURCHASE_02 = "purchase_billingClient_initError"
const val PURCHASE_03 = "purchase_autoAcknowledged"
const val PURCHASE_04 = "purchase_premiumDetected"
const val PURCHASE_05 = "purchase_purchaseActivityOpened"
const val PURCHASE_06 = "purchase_problemDialogShowed"
const val PURCHASE_07 = "purchase_successDialogShowed"
const val PURCHASE_08 = "purchase_pendingDialogShowed"

/**
 * One name for each of the purchased, pending and unspecified purchase states.
 */
const val PURCHASE_09 = "purchase_purchaseState_purchased"
const val PURCHASE_10 = "purchase_purchaseState_pending"
const val PURCHASE_11 = "purchase_purchaseState_unspecified"

const val PURCHASE_12 = "purchase_variant6month_clicked"
const val PURCHASE_13 = "purchase_variant1year_clicked"
const val PURCHASE_14 = "purchase_variantOneTime_clicked"
const val PURCHASE_16 = "purchase_variantAny_clicked"
const val PURCHASE_17 = "purchase_variant1month_clicked"
const val PURCHASE_18 = "purchase_variantOneTimeExtra_clicked"

const val PURCHASE_19 = "purchase_supportDeveloper_clicked"

// FCM
const val FCM_01 = "fcm_new_token"
const val FCM_02 = "fcm_message_received"

// WEB_BILLING
const val WEB_BILLING_01 = "webBilling_suggestDialog_showed"
const val WEB_BILLING_02 = "webBilling_suggestDialog_openSiteClicked"
const val WEB_BILLING_03 = "webBilling_successDialog_showed"

// SUGGEST
const val SUGGEST_01 = "suggest_sectionShown"
const val SUGGEST_02 = "suggest_actionButton_clicked"
const val SUGGEST_03 = "suggest_cancelButton_clicked"

// ALTERNATIVE VERSION
const val ALT_APP_BILLING_01 = "altApp_successDialog_showed"

// WEAR
const val WEAR_01 = "wear_msgGot"
/**
 * These extend wear_msgGot with the message kind, so the bare WEAR_01 name and each kind-specific
 * name are different strings.
 */
const val WEAR_02 = "wear_msgGot_addSet"
const val WEAR_03 = "wear_msgGot_workoutRequest"
const val WEAR_04 = "wear_setAdded"
const val WEAR_05 = "wear_workoutResponded"
const val WEAR_06 = "wear_inputFromWatch_clicked"
const val WEAR_07 = "wear_inputFromWatch_sent"
const val WEAR_08 = "wear_sendMsg_called"
const val WEAR_09 = "wear_sendMsg_noDevices"
const val WEAR_10 = "wear_sendMsg_noApp"
const val WEAR_11 = "wear_sendMsg_failed"
const val WEAR_12 = "wear_sendMsg_success"
const val WEAR_13 = "wear_msgGot_finishExercise"

// TRACKER
const val TRACKER_01 = "tracker_init"
const val TRACKER_02 = "tracker_request"
const val TRACKER_03 = "tracker_requestError"
const val TRACKER_04 = "tracker_requestSuccess"
const val TRACKER_05 = "tracker_sent"

// TEACH
const val TEACH_01 = "teach_showTooltip_clicked"

/**
 * These two use EVENT_ identifiers instead of a numbered section; purchase_screen_opened shares
 * the purchase prefix yet is its own constant.
 */
const val EVENT_PURCHASE_SCREEN_OPENED = "purchase_screen_opened"
const val EVENT_PIRATE_VERSION_DETECTED = "pirateVersion_detected"

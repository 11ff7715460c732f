/*
 * Defines the string keys under which the app's settings are persisted, one top-level compile-time
 * constant per setting, suited to the key parameters of PrefProvider. The string, not the constant
 * name, is the stored identity. Renaming a constant is harmless, but changing its string leaves
 * earlier saved values unreachable, so each string must stay exactly as written even where its
 * wording differs from the constant. All keys share one flat namespace, so two constants with
 * equal strings would read and write the same value. Because const val values are inlined where
 * used, a change takes effect only in recompiled code.
 */
package com.torlaria.gymup.appcore.pref

/**
 * Alarm and pre-alarm settings come in parallel keys (vibrate type, sound type, enabled, mute
 * music, notify, light, ringtone URI, stream), so each signal is configured on its own.
 */
const val PREF_ALARM_VIBRATE_TYPE = "alarm_vibrateType"

const val PREF_ALARM_SOUND_TYPE = "alarm_soundType"

const val PREF_ALARM_ENABLED = "alarm_enabled"

/**
 * This alarm key has no alarm_ prefix while its pre-alarm pair is preAlarm_isMuteMusic, so alarm
 * keys cannot be picked out by prefix alone.
 */
const val PREF_ALARM_MUTE_MUSIC = "isMuteMusic"

const val PREF_ALARM_SHOW_NOTIFICATION = "alarm_isNotify"

const val PREF_AUTO_ORIENTATION = "allowAutoOrientation"

const val PREF_NOT_LOCK_SCREEN = "dontBlockScreen"

const val PREF_NOT_DISABLE_SCREEN = "dontDisableScreen"

const val PREF_CUSTOM_TIMER_TIME = "custom_timer_time"

const val PREF_CUSTOM_TIMER_DELAY = "custom_timer_delay"

/**
 * Wear vibration and sound keys exist only for the alarm; the pre-alarm group has no wear keys.
 */
const val PREF_ALARM_WEAR_VIBRATION = "alarm_byWearVibration"

const val PREF_ALARM_WEAR_SOUND = "alarm_byWearSound"

const val PREF_AUTO_FORWARD_SUPERSET_ON_WEAR = "isAutoForwardSupersetOnWear"

const val PREF_WATCH_AUTO_PUSH_DATA = "watch_autoPushData"

const val PREF_ALARM_IS_LIGHT = "alarm_isLight"

const val PREF_ALARM_RINGTONE_URI = "alarm_ringtoneUri"

/**
 * Like the mute-music key, the alarm stream is stored under a bare string, whereas the pre-alarm
 * stream uses preAlarm_stream.
 */
const val PREF_ALARM_STREAM = "stream"

const val PREF_DESIRED_VOLUME = "desiredVolume"

const val PREF_VOLUME_BEFORE_WORKOUT = "volumeBeforeWorkout"

const val PREF_RESTORE_VOLUME_AFTER_WORKOUT = "restoreVolumeAfterWorkout"

const val PREF_PRE_ALARM_VIBRATE_TYPE = "preAlarm_vibrateType"

const val PREF_PRE_ALARM_SOUND_TYPE = "preAlarm_soundType"

const val PREF_PRE_ALARM_ENABLED = "preAlarm_enabled"

/**
 * Only the pre-alarm group has a time key; the alarm group has no matching entry.
 */
const val PREF_PRE_ALARM_TIME = "preAlarm_time"

const val PREF_PRE_ALARM_MUTE_MUSIC = "preAlarm_isMuteMusic"

const val PREF_PRE_ALARM_SHOW_NOTIFICATION = "preAlarm_isNotify"

const val PREF_PRE_ALARM_IS_LIGHT = "preAlarm_isLight"

const val PREF_PRE_ALARM_RINGTONE_URI = "preAlarm_ringtoneUri"

const val PREF_PRE_ALARM_STREAM = "preAlarm_stream"

const val PREF_IS_AUTO_FORWARD = "isAutoForward"

const val PREF_IS_AUTO_FORWARD_SUPERSET = "isAutoForwardSuperset"

/**
 * Each auto-forward or open-first behaviour keeps its on/off switch and its delay under separate
 * keys.
 */
const val PREF_AUTO_FORWARD_SUPERSET_DELAY = "autoForwardSupersetDelay"

const val PREF_OVERWRITE_REST_TIME = "overwriteRestTime"

const val PREF_OPEN_FIRST_EXERCISE = "openFirstExercise"

const val PREF_OPEN_FIRST_EXERCISE_DELAY = "openFirstExerciseDelay"

const val PREF_FIND_PREVIOUS_REST_TIME = "findPreviousRestTime"

const val PREF_AUTO_FORWARD_DELAY = "autoForwardDelay"

const val PREF_TIMER_ACTION = "timerAction"

const val PREF_SHOW_BODY_WEIGHT = "isFixBodyWeightInTrainingDialog"

const val PREF_IS_SUBSCRIBED = "isSubscribed"

/**
 * This is a separate key from isSubscribed, so the two hold independent values and reading one
 * says nothing about the other.
 */
const val PREF_IS_SUBSCRIBED2 = "isSubscribed2"

const val PREF_TRAINER_MODE_ENABLED = "trainerModeEnabled"

const val PREF_TRAINER_MODE_PAID = "trainerModePaid"

const val PREF_TRAINER_MODE_EXPIRED_ON = "trainerModeExpiredOn"

const val PREF_BACKEND_PRO_EXPIRED_ON = "backendProExpiredOn"

const val PREF_QUOTE = "quote"

/**
 * The constant names of this key, PREF_IS_TH_EXERCISE_ONLY and PREF_IS_FAVORITE_ONLY are generic,
 * but all three stored strings refer to comments.
 */
const val PREF_SORT_BY = "sortCommentBy"

const val PREF_INT_TIMER_WORK = "intTimerWork"

const val PREF_INT_TIMER_REST = "intTimerRest"

const val PREF_INT_TIMER_PREPARATION = "intTimerPreparation"

const val PREF_INT_TIMER_INTERVALS = "intTimerIntervals"


const val PREF_MIGRATE_SET_COMMENT = "isMigrateSetComment"

const val PREF_IS_TH_EXERCISE_ONLY = "isThExerciseCommentsOnly"

const val PREF_IS_FAVORITE_ONLY = "isFavoriteCommentsOnly"

const val PREF_DEF_USERNAME = "defaulPostUserName"

const val PREF_SKIPPED_BACKUPS = "skippedBackupsAmount"

const val PREF_HIDE_IMAGES = "isShowWorkoutsImgs"

const val PREF_ASK_FINISH_WORKOUT = "askAboutFinishWorkout"

const val PREF_APP_THEME = "appTheme"

const val PREF_PALETTE = "palette"

const val PREF_INCREASE_PRIORITY = "increasePriority"

const val PREF_OLED = "preventOledDegradation"

const val PREF_LANGUAGE = "language"

const val PREF_DISABLE_SILENT_MODE = "disableSilentMode"

const val PREF_DISABLE_ALARM_REQUEST = "disableAlarmRequest"

const val PREF_DISABLE_POST_NOTIFICATIONS_REQUEST = "disablePostNotificationsRequest"

const val PREF_POST_NOTIF_PERMISSION_SUGGESTION_TIME = "postNotifPermissionSuggestionTime"

const val PREF_ALARM_PERMISSION_SUGGESTION_TIME = "alarmPermissionSuggestionTime"

const val PREF_RATE_SUGGESTION_TIME = "rateSuggestionTime"

const val PREF_FIRST_LAUNCH_TIME = "firstLaunchTime"

const val PREF_SKIP_VERSION = "skipVersion"

const val PREF_FIRST_DAY_OF_WEEK = "firstDayOfWeek"

const val PREF_KEYBOARD_ABOVE_CONTENT = "keyboardAboveContent"

const val PREF_CALENDAR_MODE = "calendarMode"

const val PREF_LAST_FACT_TIME = "lastFactTime"

const val PREF_AUTO_BACKUP_TO_DRIVE = "autoBackupToDrive"

const val PREF_AUTO_BACKUP_TO_SD = "autoBackupToSd"

const val PREF_AUTO_EXPORT_TO_FIT = "autoExportToFit"

const val PREF_LAST_DATABASE_CORRECTION_NUM = "lastDatabaseCorrectionNum"

/**
 * There is one key per calculator input; inputs such as body weight, age or height have a single
 * key here rather than one per calculator.
 */
const val PREF_CALC_LIFT_WEIGHT = "calc_liftWeight"

const val PREF_CALC_LIFT_REPS = "calc_liftReps"

const val PREF_CALC_BODY_WEIGHT = "calc_bodyWeight"

const val PREF_CALC_AGE = "calc_age"

const val PREF_CALC_REST_PULSE = "calc_restPulse"

const val PREF_CALC_HEIGHT = "calc_height"

const val PREF_CALC_LIFESTYLE = "calc_lifystyle"

const val PREF_CALC_WORKOUT_PULSE = "calc_workoutPulse"

const val PREF_CALC_WORKOUT_DURATION = "calc_workoutDuration"

const val PREF_CALC_WRIST = "calc_wrist"

const val PREF_CALC_IS_MALE = "calc_isMale"

const val PREF_CALC_TRICEPS_SKINFOLD = "calc_tricepsSkinfold"

const val PREF_CALC_ABDOMINAL_SKINFOLD = "calc_abdominalSkinfold"

const val PREF_CALC_HIP_SKINFOLD = "calc_hipSkinfold"

const val PREF_CALC_SIDE_SKINFOLD = "calc_sideSkinfold"

/**
 * Unlike the calc_ keys above, this string has no underscore after calc, so it is not matched by
 * the calc_ prefix.
 */
const val PREF_CALC_REST_TIME = "calcRestTime"

/**
 * These two strings are short and generic, so any new key in this shared namespace must avoid
 * koef1 and koef2.
 */
const val PREF_WEIGHT_FORMULA_KOEF1 = "koef1"

const val PREF_WEIGHT_FORMULA_KOEF2 = "koef2"

const val PREF_BODY_PARAMETERS_SORT_BY = "bodyParametersSortBy"

const val PREF_BODE_POSES_SORT_BY = "bodyPosesSortBy"

const val PREF_CHECK_BPARAMS_FILTER = "isCheckedBParamsFilter"

const val PREF_CHECK_BPOSES_FILTER = "isCheckedBPosesFilter"

const val PREF_BPARAMS_FILTER_DATE_START = "bParamsFilterDateStart"

const val PREF_BPARAMS_FILTER_DATE_END = "bParamsFilterDateEnd"

const val PREF_BPARAMS_FILTER_DATE_TYPE = "bParamsFilterDateType"

const val PREF_BPHOTOS_FILTER_DATE_START = "bPhotosFilterDateStart"

const val PREF_BPHOTOS_FILTER_DATE_END = "bPhotosFilterDateEnd"

const val PREF_BPHOTOS_FILTER_DATE_TYPE = "bPhotosFilterDateType"

const val PREF_GROUP_PHOTOS_BY = "groupPhotosBy"

const val PREF_STATISTICS_PERIOD = "statisticsPeriod"

const val PREF_LOADED_MUSCLES_PERIOD = "loadedMusclesPeriod"

const val PREF_CHECK_DAY = "isCheckProgramDay"

const val PREF_CHECK_MEASURES = "isCheckMeasures"

const val PREF_CHECK_STRATEGY = "isCheckStrategy"

const val PREF_CHECK_VISUAL = "isCheckVisualLabel"

/**
 * Step sizes are kept per unit, with kilometres and miles here and kilograms and pounds below,
 * each under its own key.
 */
const val PREF_DISTANCE_STEP_KM = "defaultDistanceStep"

const val PREF_DISTANCE_STEP_MI = "defaultDistanceMiStep"

const val PREF_WEIGHT_STEP_KG = "defaultWeightStep"

const val PREF_WEIGHT_STEP_LB = "defaultWeightLbStep"

const val PREF_IS_INTRO_SHOWN = "isIntroShown"

const val PREF_SECONDS_STEP = "secondsStep"

const val PREF_TIME_STEP = "defaultTimeStep2"

/**
 * The numbers 1 to 3 appear only in the constant names; the stored strings carry no number.
 */
const val PREF_REST1 = "defaultRestTimeAfterWarming"

const val PREF_REST2 = "defaultRestTime"

const val PREF_REST3 = "defaultRestTimeBetweenExercises"

const val PREF_WORKOUTS_FOR_RECORD = "defaultWorkoutAmountForShowingRecordMsg"

const val PREF_TO_TIMER = "isAutoForwardToTimer"

const val PREF_TO_TIMER_DELAY = "autoForwardToTimerDelay"

const val PREF_REMIND_WORKOUT_DAY = "remindWorkoutDay"

const val PREF_REMIND_BEFORE_WORKOUT = "remindBeforeWorkout"

const val PREF_BIG_COUNTDOWN = "bigCountdown"

/**
 * Converter, thExInfo, drag and edit each have three keys: a bare time key here, plus a tooltip
 * time key and a tooltip understand time key below. The rest-time hint has only an understand key.
 */
const val PREF_CONVERTER_TIME = "converterTime"

const val PREF_THEXINFO_TIME = "thExInfoTime"

const val PREF_DRAG_TIME = "dragTime"

const val PREF_EDIT_TIME = "editTime"

const val PREF_REST_UNDERSTAND_TIME = "restTimeHintUnderstandTime"

const val PREF_CONVERTER_TOOLTIP_TIME = "converterTooltipTime"

const val PREF_CONVERTER_TOOLTIP_UNDERSTAND_TIME = "converterTooltipUnderstandTime"

const val PREF_THEXINFO_TOOLTIP_TIME = "thExInfoTooltipTime"

const val PREF_THEXINFO_TOOLTIP_UNDERSTAND_TIME = "thExInfoTooltipUnderstandTime"

const val PREF_DRAG_TOOLTIP_TIME = "dragTooltipTime"

const val PREF_DRAG_TOOLTIP_UNDERSTAND_TIME = "dragTooltipUnderstandTime"

const val PREF_EDIT_TOOLTIP_TIME = "editTooltipTime"

const val PREF_EDIT_TOOLTIP_UNDERSTAND_TIME = "editTooltipUnderstandTime"

const val PREF_TRACKER_DATA_SEND_TIME = "trackerDataSendTime"

const val PREF_IMMEDIATE_MSG_ID = "lastMsgId"

const val PREF_FCM_TOKEN_TO_SEND = "fcmTokenToSend"

const val PREF_REPLACED_IMAGE_AS_PREVIEW = "replacedImageAsPreview"

const val PREF_CURR_VERSION_CODE = "currVersionCode"

const val PREF_IS_FILTER_HIDDEN = "isFilterHidden"

const val PREF_ORM_CALC_WAY = "oneRepMaxCalculatingWay"

const val PREF_SUPERSET_HINT = "isSupersetHintUnderstood"

const val PREF_QUICK_VIEW_HINT = "isQuickViewHintUnderstood"

const val PREF_FORGET_FINISH_HINT = "isCheckIfForgetFinish"

const val PREF_CLOSE_TIMER_AFTER_SIGNAL = "isCloseTimerAfterSignal"

const val PREF_SYSTEM_OF_UNITS = "unitSystem"

const val PREF_HIDDEN_SUGGESTION_ID = "hiddenSuggestionId"

/**
 * Sort choices for comments, body parameters, body poses and this list are each stored under their
 * own key.
 */
const val PREF_TH_EXERCISES_SORT_BY = "thExercisesSortBy"

/*
 * Holds app-wide compile-time constants: store app ids and links, fixed database ids for params,
 * programs, poses and exercises, input length limits, storage and Drive folder names, timing
 * limits and internal deep links. Everything is a const val in one object, so it carries no state
 * and each value is inlined at compile time wherever it is read.
 */
package com.torlaria.gymup.appcore

object Constants {
    const val FREE_VERSION_APP_ID = "com.torlaria.gymup"
    const val PRO_VERSION_APP_ID = "com.torlaria.gymup_pro"
    const val ALT_APP_ID = "com.torlaria.gymup.exercises"
    /**
     * The free app id is interpolated at compile time, so this link follows any change to
     * FREE_VERSION_APP_ID.
     */
    const val GOOGLE_PLAY_FREE_URL = "https://play.google.com/store/apps/details?id=${FREE_VERSION_APP_ID}"
    const val RUSTORE_URL = "https://apps.rustore.ru/app/com.torlaria.gymup"
    const val DEFAULT_HOST = "gymup.pro"

    // workout's or measure's param ids
    const val PARAM_VES_ID = 1L
    const val PARAM_ROST_ID = 2L
    const val PARAM_ZHIR_ID = 3L

    const val SKIP_BACKUPS_ALARM_AMOUNT = 10 // level of backups skipped

    const val DEFAULT_WEIGHT_STEP_KG = 2.5f
    const val DEFAULT_WEIGHT_STEP_LB = 1f
    const val DEFAULT_DISTANCE_STEP_M = 100f
    /**
     * A step of .25f is a quarter mile, the miles counterpart of the 100 m step above.
     */
    const val DEFAULT_DISTANCE_STEP_MI = .25f
    const val DEFAULT_TIME_STEP_SEC = 60f

    const val WAIT_APPMETRICA_DEVICE_ID_MAX_TIME = 10000L  // 10 sec

    const val LANG_VALUE_KEY_AUTO = "auto"

    const val MAX_SIDE_FOR_UPLOAD_IMAGE = 1024

    // scheme configurator
    const val MUSCLE_SCHEME_BLUR_RADIUS = 1

    const val PHOTOS_IN_ROW = 3
    const val POST_AMOUNT_IN_PREVIEW = 3

    // program ids
    const val PERVAYA_TRENIROVOCHNAYA_PROGRAMMA_ZHIMA_LEZHA_ID = 2L
    const val PROGRAMMA_NABORA_MASSY_3_TRENIROVKI_ID = 11L
    const val PROGRAM_ID_IRONZEN_FULLBODY = 53L
    const val SPLIT_IRONZEN_UNIVERSAL_ID = 56L

    // pose ids
    const val POSE_DVOINOI_BICEPS_SPEREDI_ID = 4L
    const val POSE_SHIROCHAISHIE_SPEREDI_ID = 5L
    const val POSE_TRICEPS_SBOKU_ID = 13L

    const val MAX_SYMBOLS_AMOUNT_FOR_COMMENT = 500
    const val MIN_WORDS_AMOUNT_FOR_COMMENT = 5

    const val MAX_SYMBOLS_AMOUNT_FOR_NAME = 20
    const val MIN_SYMBOLS_AMOUNT_FOR_NAME = 3

    const val STORAGE_IMAGES_MAN2_FOLDER_NAME = "man2"
    const val STORAGE_IMAGES_MAN3_FOLDER_NAME = "man3"
    const val STORAGE_IMAGES_TEMP_IMG_NAME = "tmp.jpg"
    const val STORAGE_IMAGES_FOLDER_NAME = "images"
    const val STORAGE_PHOTOS_FOLDER_NAME = "photos"
    const val STORAGE_PHOTOS_THUMB_FOLDER_NAME = ".thumbnails"
    const val STORAGE_BACKUPS_FOLDER_NAME = "backups"

    const val GOOGLE_DRIVE_PHOTOS_FOLDER = "photos"
    const val GOOGLE_DRIVE_ROOT_FOLDER = "gymup_backups"

    const val UPDATE_DELAY_ON_ENTITY_CHANGE_MS = 500L
    /**
     * 24*60*60*1000 = 86,400,000 ms. Without an L suffix this is an Int, which still fits below
     * Int.MAX_VALUE, unlike the Long-typed limits further down.
     */
    const val ALARM_PERMISSION_COOLDOWN_MS = 24 * 60 * 60 * 1000  // 1 DAY
    const val POST_NOTIFICATION_PERMISSION_COOLDOWN_MS = 24 * 60 * 60 * 1000  // 1 DAY

    /**
     * 30*60*1000L = 1,800,000 ms; the L suffix makes the product a Long.
     */
    const val MAX_REAL_REST_TIME_IN_MILLISECONDS = 30 * 60 * 1000L  // 30 min
    /**
     * 5*60*60*1000L = 18,000,000 ms, so this limit is in milliseconds although the name gives no
     * unit.
     */
    const val MAX_WORKOUT_DURATION = 5 * 60 * 60 * 1000L  // 5 hours
    const val MAX_LOG_SIZE = 200

    const val GET_INFO_RETRY_DELAY_MS = 60 * 1000L  // 1 minute

    // exercise ids
    const val PRISEDANIE_SO_SHTANGOI_ID = 220L
    const val STANOVAYA_TYAGA_ID = 256L
    const val ZHIM_SHTANGI_LEZHA_ID = 121L

    const val RESIZED_IMAGE_FOR_UPLOAD_NAME = "upload.jpg" // !it should be valid filename
    /**
     * 10*60*1000L = 600,000 ms.
     */
    const val BACKUP_MAX_AGE_FOR_NEW_LABEL = 10 * 60 * 1000L // 10 min

    /**
     * All three internal deep links use the custom gymup-internal scheme and differ only in the
     * host part.
     */
    const val DEEPLINK_INTERNAL_HOME = "gymup-internal://home"
    const val DEEPLINK_INTERNAL_WORKOUT = "gymup-internal://workouts"
    const val DEEPLINK_INTERNAL_WEXERCISE = "gymup-internal://wexercises"

    /**
     * Current version of database correction
     */
    const val CURRENT_DATABASE_CORRECTION_NUM = 1

    /** Main alarm notification auto dismiss delay */
    const val CANCEL_NOTIFICATION_AFTER_MS = 1 * 3000L
}

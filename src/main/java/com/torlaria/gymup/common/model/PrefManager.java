/*
 * Wraps the app's default SharedPreferences in a lazily created singleton, gives names to the keys
 * the app uses, and reads and writes typed values. Ints, longs and floats are stored as strings
 * and parsed back by getInt, getLong and getFloat, while booleans are stored natively. When a
 * stored value has the wrong type or cannot be parsed, the getter logs the error, deletes the key
 * and returns the caller's default. Two values are cached in fields, and a change listener clears
 * each cache when its key changes. All settings can be copied to and from a shared_prefs SQLite
 * table, or listed as a JSON array of name/value pairs.
 */
package com.torlaria.gymup.common.model;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.torlaria.gymup.common.GymupApp;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Created only through get(), because the constructor is private, so the cached fields and the
 * single registered listener all belong to one instance.
 */
public class PrefManager {
    // Определяем набор констант для настроек
    public static final String PREF_FIRST_LAUNCH_TIME = "firstLaunchTime";
    public static final String PREF_BPARAMS_FILTER_DATE_START = "bParamsFilterDateStart";
    public static final String PREF_BPARAMS_FILTER_DATE_END = "bParamsFilterDateEnd";
    public static final String PREF_BPARAMS_FILTER_DATE_TYPE = "bParamsFilterDateType";
    public static final String PREF_IS_FILTER_HIDDEN = "isFilterHidden";
    public static final String PREF_GROUP_PARAMS_BY = "groupParamsBy";
    public static final String PREF_MUTE_MUSIC = "isMuteMusic";
    public static final String PREF_SYSTEM_SIGNAL = "isSystemSignalingOnly";
    public static final String PREF_MIGRATE_SET_COMMENT = "isMigrateSetComment";
    public static final String PREF_SKIPPED_BACKUPS = "skippedBackupsAmount";
    public static final String PREF_STREAM = "stream";
    public static final String PREF_DESIRED_VOLUME = "desiredVolume";

    public static final String PREF_BPHOTOS_FILTER_DATE_END = "bPhotosFilterDateEnd";
    public static final String PREF_BPHOTOS_FILTER_DATE_START = "bPhotosFilterDateStart";
    public static final String PREF_BPHOTOS_FILTER_DATE_TYPE = "bPhotosFilterDateType";
    public static final String PREF_GROUP_PHOTOS_BY = "groupPhotosBy";
    public static final String PREF_CHECK_BPOSES_FILTER = "isCheckedBPosesFilter";
    public static final String PREF_CHECK_BPARAMS_FILTER = "isCheckedBParamsFilter";
    public static final String PREF_QUOTE = "quote";
    public static final String PREF_PALETTE = "palette";


    // Определяем настройки общего назначения
    public static final String PREF_APP_THEME = "appTheme";
    public static final String PREF_OLED = "preventOledDegradation";
    public static final String PREF_CHECK_STRATEGY = "isCheckStrategy";
    public static final String PREF_LANGUAGE = "language";
    public static final String PREF_NOT_LOCK_SCREEN = "dontBlockScreen";
    public static final String PREF_NOT_DISABLE_SCREEN = "dontDisableScreen";
    /**
     * Set to true by updateSharedPrefsFromDB after an import.
     */
    public static final String IS_INTRO_SHOWN = "isIntroShown";
    /**
     * Stored as a string; updateSharedPrefsFromDB overwrites it with "152" after an import.
     */
    public static final String CURR_VERSION_CODE = "currVersionCode";
    public static final String PREF_BIG_COUNTDOWN = "bigCountdown";
    public static final String PREF_CALENDAR_MODE = "calendarMode";
    public static final String PREF_LOADED_MUSCLES_PERIOD = "loadedMusclesPeriod";
    public static final String PREF_STATISTICS_PERIOD = "statisticsPeriod";
    public static final String PREF_FIRST_DAY_OF_WEEK = "firstDayOfWeek";
    public static final String PREF_AUTO_BACKUP_TO_SD = "autoBackupToSd";
    public static final String PREF_AUTO_BACKUP_TO_DRIVE = "autoBackupToDrive";
    public static final String PREF_REMIND_WORKOUT_DAY = "remindWorkoutDay";
    public static final String PREF_REMIND_BEFORE_WORKOUT = "remindBeforeWorkout";
    public static final String PREF_AUTO_EXPORT_TO_FIT = "autoExportToFit";
    public static final String PREF_DEF_USERNAME = "defaulPostUserName";
    public static final String PREF_RATED_IN_DIALOG_TIME = "ratedInDialogTime";
    public static final String PREF_RATE_SUGGESTION_TIME = "rateSuggestionTime";
    public static final String PREF_REST_UNDERSTAND_TIME = "restTimeHintUnderstandTime";
    public static final String PREF_VOLUME_BEFORE_WORKOUT = "volumeBeforeWorkout";
    public static final String PREF_RESTORE_VOLUME_AFTER_WORKOUT = "restoreVolumeAfterWorkout";
    public static final String PREF_ALTERNATIVE_WAKEUP = "isAlternativeWakeup";
    /**
     * Read through isCustomThumbAsPreview, which caches the value in mReplacedImageAsPreview until
     * this key changes.
     */
    public static final String PREF_REPLACED_IMAGE_AS_PREVIEW = "replacedImageAsPreview";
    public static final String PREF_HIDDEN_SUGGESTION_ID = "hiddenSuggestionId";
    public static final String PREF_LAST_FACT_TIME = "lastFactTime";
    public static final String PREF_SECONDS_STEP = "secondsStep";
    /**
     * Holds whole seconds as a string; getPreAlarmTimeMs reads it with a default of 10 and caches
     * it in mPreAlarmTime.
     */
    public static final String PREF_PRE_ALARM_TIME = "preAlarm_time";
    public static final String PREF_IMMEDIATE_MSG_ID = "lastMsgId";
    public static final String PREF_SUPERSET_HINT = "isSupersetHintUnderstood";
    public static final String PREF_SUPERSET_FINISHING_HINT = "isSupersetFinishingHintUnderstood";
    public static final String PREF_QUICK_VIEW_HINT = "isQuickViewHintUnderstood";
    public static final String PREF_FORGET_FINISH_HINT = "isCheckIfForgetFinish";
    public static final String PREF_ASK_FINISH_WORKOUT = "askAboutFinishWorkout";
    public static final String PREF_SHOW_IMAGES = "isShowWorkoutsImgs";
    public static final String PREF_OPEN_FIRST_EXERCISE = "openFirstExercise";
    public static final String PREF_OPEN_FIRST_EXERCISE_DELAY = "openFirstExerciseDelay";
    public static final String PREF_INT_TIMER_PREPARATION = "intTimerPreparation";
    public static final String PREF_INT_TIMER_WORK = "intTimerWork";
    public static final String PREF_INT_TIMER_REST = "intTimerRest";
    public static final String PREF_INT_TIMER_INTERVALS = "intTimerIntervals";

    // Настройки сигналов
    public static final String PREF_ALARM_SOUND_TYPE = "alarm_soundType";
    public static final String PREF_ALARM_RINGTONE_URI = "alarm_ringtoneUri";
    public static final String PREF_ALARM_IS_NOTIFY = "alarm_isNotify";
    public static final String PREF_ALARM_IS_LIGHT = "alarm_isLight";
    public static final String PREF_ALARM_VIBRATE_TYPE = "alarm_vibrateType";
    public static final String PREF_PRE_ALARM_SOUND_TYPE = "preAlarm_soundType";
    public static final String PREF_PRE_ALARM_RINGTONE_URI = "preAlarm_ringtoneUri";
    public static final String PREF_PRE_ALARM_IS_NOTIFY = "preAlarm_isNotify";
    public static final String PREF_PRE_ALARM_IS_LIGHT = "preAlarm_isLight";
    public static final String PREF_PRE_ALARM_VIBRATE_TYPE = "preAlarm_vibrateType";

    // Рабочий вес и сеты
    public static final String PREF_IS_AUTO_FORWARD = "isAutoForward";
    public static final String PREF_AUTO_FORWARD_DELAY = "autoForwardDelay";
    public static final String PREF_IS_AUTO_FORWARD_SUPERSET = "isAutoForwardSuperset";
    public static final String PREF_AUTO_FORWARD_SUPERSET_DELAY = "autoForwardSupersetDelay";
    /**
     * PREF_REST1 to PREF_REST3 are read by getRestTime1 to getRestTime3, with defaults of 120, 180
     * and 120.
     */
    public static final String PREF_REST1 = "defaultRestTimeAfterWarming";
    public static final String PREF_REST2 = "defaultRestTime";
    public static final String PREF_REST3 = "defaultRestTimeBetweenExercises";
    /**
     * Read by isAutoCalcRestTime with a default of 2; any value other than 0 means automatic.
     */
    public static final String PREF_REST_CALC_WAY = "restTypeCalculatingWay";
    public static final String PREF_IS_SUBSCRIBED = "isSubscribed";
    public static final String PREF_IS_SUBSCRIBED2 = "isSubscribed2";
    public static final String PREF_SHOW_BODY_WEIGHT = "isFixBodyWeightInTrainingDialog";
    public static final String PREF_TO_TIMER = "isAutoForwardToTimer";
    public static final String PREF_TO_TIMER_DELAY = "autoForwardToTimerDelay";

    // Таймер
    public static final String PREF_TIMER_ACTION = "timerAction";
    public static final String PREF_CUSTOM_TIMER_TIME = "custom_timer_time";
    public static final String PREF_CUSTOM_TIMER_DELAY = "custom_timer_delay";
    public static final String PREF_CLOSE_TIMER_AFTER_SIGNAL = "isCloseTimerAfterSignal";
    public static final String PREF_CHECK_DAY = "isCheckProgramDay";
    public static final String PREF_CHECK_MEASURES = "isCheckMeasures";
    public static final String PREF_CHECK_VISUAL = "isCheckVisualLabel";
    public static final String PREF_THEXINFO_TIME = "thExInfoTime";
    public static final String PREF_THEXINFO_TOOLTIP_TIME = "thExInfoTooltipTime";
    public static final String PREF_THEXINFO_TOOLTIP_UNDERSTAND_TIME = "thExInfoTooltipUnderstandTime";
    public static final String PREF_CONVERTER_TIME = "converterTime";
    public static final String PREF_CONVERTER_TOOLTIP_TIME = "converterTooltipTime";
    public static final String PREF_CONVERTER_TOOLTIP_UNDERSTAND_TIME = "converterTooltipUnderstandTime";
    public static final String PREF_DRAG_TIME = "dragTime";
    public static final String PREF_DRAG_TOOLTIP_TIME = "dragTooltipTime";
    public static final String PREF_DRAG_TOOLTIP_UNDERSTAND_TIME = "dragTooltipUnderstandTime";
    public static final String PREF_EDIT_TIME = "editTime";
    public static final String PREF_EDIT_TOOLTIP_TIME = "editTooltipTime";
    public static final String PREF_EDIT_TOOLTIP_UNDERSTAND_TIME = "editTooltipUnderstandTime";
    public static final String PREF_AUTO_ORIENTATION = "allowAutoOrientation";

    // Система мер
    public static final String PREF_SYSTEM_OF_UNITS = "unitSystem";
    public static final String PREF_TIME_STEP = "defaultTimeStep2";
    public static final String PREF_DISTANCE_STEP_KM = "defaultDistanceStep";
    public static final String PREF_DISTANCE_STEP_MI = "defaultDistanceMiStep";
    public static final String PREF_WEIGHT_STEP_KG = "defaultWeightStep";
    public static final String PREF_WEIGHT_STEP_LB = "defaultWeightLbStep";
    public static final String PREF_WORKOUTS_FOR_RECORD = "defaultWorkoutAmountForShowingRecordMsg";
    // Параметры расчета ПМ
    public static final String PREF_ORM_CALC_WAY = "oneRepMaxCalculatingWay";
    /**
     * PREF_WEIGHT_FORMULA_KOEF1 and KOEF2 hold k and b of y=kx+b, written together by
     * saveUpdateFormulaParams.
     */
    public static final String PREF_WEIGHT_FORMULA_KOEF1 = "koef1";
    public static final String PREF_WEIGHT_FORMULA_KOEF2 = "koef2";

    // Параметры калькуляторов
    public static final String PREF_CALC_LIFT_WEIGHT = "calc_liftWeight";
    public static final String PREF_CALC_LIFT_REPS = "calc_liftReps";
    /**
     * Stored as a native boolean, unlike the other calc_ keys, which are stored as float or int
     * strings.
     */
    public static final String PREF_CALC_IS_MALE = "calc_isMale";
    /**
     * Shared by saveCalcParams_OTT and saveCalcParams_IPT, so the later save wins for both
     * calculators.
     */
    public static final String PREF_CALC_WRIST = "calc_wrist";
    public static final String PREF_CALC_ABDOMINAL_SKINFOLD = "calc_abdominalSkinfold";
    public static final String PREF_CALC_TRICEPS_SKINFOLD = "calc_tricepsSkinfold";
    public static final String PREF_CALC_HIP_SKINFOLD = "calc_hipSkinfold";
    public static final String PREF_CALC_SIDE_SKINFOLD = "calc_sideSkinfold";
    /**
     * Written by the PZh, ROPDSZh and RBM saves alike, so these calculators share one age value.
     */
    public static final String PREF_CALC_AGE = "calc_age";
    public static final String PREF_CALC_HEIGHT = "calc_height";
    public static final String PREF_CALC_REST_PULSE = "calc_restPulse";
    public static final String PREF_CALC_BODY_WEIGHT = "calc_bodyWeight";
    public static final String PREF_CALC_LIFESTYLE = "calc_lifystyle";
    public static final String PREF_CALC_WORKOUT_PULSE = "calc_workoutPulse";
    public static final String PREF_CALC_WORKOUT_DURATION = "calc_workoutDuration";

    // Коммьюнити
    public static final String PREF_IS_TH_EXERCISE_ONLY = "isThExerciseCommentsOnly";
    /**
     * The int sort order stored as a string by saveFilter, to be read back with getInt.
     */
    public static final String PREF_SORT_BY = "sortCommentBy";
    public static final String PREF_SKIP_VERSION = "skipVersion";

    public static final String PREF_IS_FAVORITE_ONLY = "isFavoriteCommentsOnly";


    /**
     * The single instance, created on the first call to get().
     */
    private static PrefManager sPrefManager;
    /**
     * null means not read yet; the listener sets it back to null when
     * PREF_REPLACED_IMAGE_AS_PREVIEW changes.
     */
    private Boolean mReplacedImageAsPreview = null;
    /**
     * Cached pre-alarm time in seconds; -1 means not read yet, and the listener resets it to -1
     * when PREF_PRE_ALARM_TIME changes.
     */
    private int mPreAlarmTime = -1;
    private final SharedPreferences mPref;
    /**
     * Kept in a field because SharedPreferences holds registered listeners only weakly; a listener
     * that is not referenced elsewhere could be collected and stop firing.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener mListener = (sharedPreferences, key) -> {
        // A null key names no single setting, so no cache is reset.
        if (key == null) {
            return;
        }
        switch (key) {
            case PREF_REPLACED_IMAGE_AS_PREVIEW:
                mReplacedImageAsPreview = null;
                break;

            case PREF_PRE_ALARM_TIME:
                mPreAlarmTime = -1;
                break;
        }
    };


    /**
     * Double-checked creation: the unlocked check avoids locking once the instance exists, and the
     * second check under the lock stops two racing threads from each building one.
     */
    public static PrefManager get() {
        if (sPrefManager == null) {
            synchronized (PrefManager.class) {
                if (sPrefManager == null) {
                    sPrefManager = new PrefManager();
                }
            }
        }
        return sPrefManager;
    }

    private PrefManager() {
        // Needs GymupApp.get() to return the application context by the time get() is first
        // called.
        mPref = PreferenceManager.getDefaultSharedPreferences(GymupApp.get());
        mPref.registerOnSharedPreferenceChangeListener(mListener);
    }

    public void clearAll(){
        // Uses commit, so the wipe is written before the method returns; the other writers use
        // apply, which returns at once and writes in the background.
        mPref.edit().clear().commit();
    }

    public void remove(String name) {
        mPref.edit().remove(name).apply();
    }

    public void save(String name, String value) {
        mPref.edit().putString(name, value).apply();
    }

    public void save(String name, TextView tv) {
        mPref.edit().putString(name, tv.getText().toString()).apply();
    }

    public void save(String name, boolean value) {
        mPref.edit().putBoolean(name, value).apply();
    }

    /**
     * Floats are saved as text, so 2.5f is stored as "2.5" and must be read back with getFloat,
     * not with SharedPreferences.getFloat.
     */
    public void save(String name, float value) {
        mPref.edit().putString(name, String.valueOf(value)).apply();
    }

    /**
     * Saved as text, for example 180 becomes "180", which is the form getInt and getLong parse.
     */
    public void save(String name, int value) {
        mPref.edit().putString(name, String.valueOf(value)).apply();
    }

    public void save(String name, long value) {
        mPref.edit().putString(name, String.valueOf(value)).apply();
    }

    public String getString(String name, String defaultValue){
        return mPref.getString(name, defaultValue);
    }

    /**
     * defaultValue is unboxed for mPref.getBoolean, so it must not be null. A key stored as a
     * string makes getBoolean throw ClassCastException, which lands in the catch block.
     */
    public boolean getBoolean(String name, Boolean defaultValue) {
        boolean result;
        try {
            result = mPref.getBoolean(name, defaultValue);
        } catch (Exception e) {
            result = defaultValue;
            Timber.e(e);
            // Deleting the bad key means later reads return the default without throwing again.
            mPref.edit().remove(name).apply();
        }
        return result;
    }

    /**
     * Reads the raw string and parses it. For example, "180" gives 180, while "2.5" or a key
     * stored as a boolean throws; the error is logged, the key removed and defaultValue returned.
     * A missing key also yields defaultValue.
     */
    public int getInt(String name, int defaultValue) {
        int result = defaultValue;
        try {
            String stringValue = mPref.getString(name, null);
            if (stringValue != null) {
                result = Integer.parseInt(stringValue);
            }
        } catch (Exception e) {
            Timber.e(e);
            mPref.edit().remove(name).apply();
        }
        return result;
    }

    /**
     * Same scheme as getInt; values written by save(int) also parse here, since an int string is a
     * valid long.
     */
    public long getLong(String name, long defaultValue) {
        long result = defaultValue;
        try {
            String stringValue = mPref.getString(name, null);
            if (stringValue != null) {
                result = Long.parseLong(stringValue);
            }
        } catch (Exception e) {
            Timber.e(e);
            mPref.edit().remove(name).apply();
        }
        return result;
    }

    /**
     * Parses the stored string, so a value saved by save(int) such as "3" reads back as 3.0.
     */
    public float getFloat(String name, float defaultValue) {
        float result = defaultValue;
        try {
            String stringValue = mPref.getString(name, null);
            if (stringValue != null) {
                result = Float.parseFloat(stringValue);
            }
        } catch (Exception e) {
            Timber.e(e);
            mPref.edit().remove(name).apply();
        }
        return result;
    }

    /** Импорт настроек из БД SQLite */
    public void updateSharedPrefsFromDB() {
        // Copies every row of the shared_prefs table into SharedPreferences. Keys that are missing
        // from the table are kept, because the editor is never cleared.
        SharedPreferences.Editor editor = PrefManager.get().mPref.edit();
        String query = "SELECT * FROM shared_prefs;";
        Cursor cursor = DbManager.getDb().rawQuery(query, null);

        String name, value;
        // Перебираем настройки в БД, обновляем в SharedPrefs
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
            value = cursor.getString(cursor.getColumnIndexOrThrow("value"));
            // Only "true" or "false" (ignoring case and surrounding spaces) become native
            // booleans; for example, "False" is stored as false. Everything else, numbers
            // included, stays a string, which is the form getInt, getLong and getFloat expect.
            if (value.trim().equalsIgnoreCase("false") || value.trim().equalsIgnoreCase("true")) {
                editor.putBoolean(name, Boolean.parseBoolean(value));
            }
            else {
                editor.putString(name, value);
            }
            cursor.moveToNext();
        }
        cursor.close();

        // After an import, the version code is forced to 152 and the intro is marked as shown,
        // whatever the table held for these keys.
        editor.putString(CURR_VERSION_CODE, String.valueOf(152));
        editor.putBoolean(IS_INTRO_SHOWN, true);
        // Uses commit so the imported values are written before the method returns.
        editor.commit();
    }

    /** Экпорт настроек в БД SQLite */
    public void saveAllSharedPrefsInDB() {
        // Replaces the whole table: it deletes all rows, then inserts one row per preference. Any
        // exception is logged and swallowed, so callers get no failure signal.
        Map<String,?> prefs = PrefManager.get().mPref.getAll();

        try {
            DbManager.getDb().execSQL("DELETE FROM shared_prefs;");
            // One ContentValues object is reused, because each pass overwrites both its name and
            // value before the insert.
            ContentValues cv = new ContentValues();
            Set set = prefs.entrySet();
            for (Object aSet : set) {
                Map.Entry pref = (Map.Entry) aSet;
                cv.put("name", (String) pref.getKey());
                // Values are written with toString, so booleans become "true" or "false", which
                // updateSharedPrefsFromDB turns back into booleans.
                cv.put("value", pref.getValue().toString());
                DbManager.getDb().insert("shared_prefs", null, cv);
            }
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    /** Возвращает JSONArray с текущими настройками. */
    public JSONArray getJsonArraySettings() throws JSONException {
        // Builds one object per preference, with the key under "n" and the value under "v" as a
        // string; a boolean true becomes "true".
        JSONArray jsonArraySettings = new JSONArray();
        SharedPreferences sp = PrefManager.get().mPref;
        for (Map.Entry entry : sp.getAll().entrySet()) {
            JSONObject item = new JSONObject();
            item.put("n", entry.getKey());
            item.put("v", entry.getValue().toString());
            jsonArraySettings.put(item);
        }

        return jsonArraySettings;
    }

    /**
     * Расчитывает ли приложение автоматически время отдыха между подходами.
     */
    public boolean isAutoCalcRestTime() {
        // With the default of 2, the result is true when the key is absent; only a stored "0"
        // turns automatic rest calculation off.
        return getInt(PREF_REST_CALC_WAY, 2) != 0;
    }

    public boolean isAutoCalcOneRepMax() {
        return getInt(PREF_ORM_CALC_WAY, 1) != 0;
    }

    public int getRestTime1() {
        return getInt(PREF_REST1, 120);
    }

    public int getRestTime2() {
        return getInt(PREF_REST2, 180);
    }

    public int getRestTime3() {
        return getInt(PREF_REST3, 120);
    }

    /**
     * Заменять ли изображения тренировки, в которых участвует это упражнение, изображением данного упражнения.
     */
    public boolean isCustomThumbAsPreview() {
        // The first call reads storage with a default of true; later calls return the cached value
        // until the listener clears it.
        if (mReplacedImageAsPreview == null) {
            mReplacedImageAsPreview = getBoolean(PREF_REPLACED_IMAGE_AS_PREVIEW, true);
        }
        return mReplacedImageAsPreview;
    }

    /**
     * Both values are saved in a single apply, so they are written together, as float strings to
     * be read with getFloat.
     */
    public void saveCalcParams_1PM(float liftWeight, float liftReps) {
        SharedPreferences.Editor editor = mPref.edit();
        editor.putString(PREF_CALC_LIFT_WEIGHT, String.valueOf(liftWeight));
        editor.putString(PREF_CALC_LIFT_REPS, String.valueOf(liftReps));
        editor.apply();
    }

    /**
     * The flag is saved natively and the wrist as a string, so read the flag with getBoolean and
     * the wrist with getFloat.
     */
    public void saveCalcParams_OTT(boolean isMale, float wrist) {
        SharedPreferences.Editor editor = mPref.edit();
        editor.putBoolean(PREF_CALC_IS_MALE, isMale);
        editor.putString(PREF_CALC_WRIST, String.valueOf(wrist));
        editor.apply();
    }

    /**
     * Writes only the wrist, through save(String, float), so any stored PREF_CALC_IS_MALE stays
     * unchanged.
     */
    public void saveCalcParams_IPT(float wrist) {
        save(PREF_CALC_WRIST, wrist);
    }

    public void saveCalcParams_PZh(float abdominalSkinfold, float tricepsSkinfold, float hipSkinfold, float sideSkinfold, float age) {
        SharedPreferences.Editor editor = mPref.edit();
        editor.putString(PREF_CALC_ABDOMINAL_SKINFOLD, String.valueOf(abdominalSkinfold));
        editor.putString(PREF_CALC_TRICEPS_SKINFOLD, String.valueOf(tricepsSkinfold));
        editor.putString(PREF_CALC_HIP_SKINFOLD, String.valueOf(hipSkinfold));
        editor.putString(PREF_CALC_SIDE_SKINFOLD, String.valueOf(sideSkinfold));
        editor.putString(PREF_CALC_AGE, String.valueOf(age));
        editor.apply();
    }

    public void saveCalcParams_RDSh(boolean isMale, float height) {
        SharedPreferences.Editor editor = mPref.edit();
        editor.putBoolean(PREF_CALC_IS_MALE, isMale);
        editor.putString(PREF_CALC_HEIGHT, String.valueOf(height));
        editor.apply();
    }

    public void saveCalcParams_ROPDSZh(float age, float restPulse) {
        SharedPreferences.Editor editor = mPref.edit();
        editor.putString(PREF_CALC_AGE, String.valueOf(age));
        editor.putString(PREF_CALC_REST_PULSE, String.valueOf(restPulse));
        editor.apply();
    }

    /**
     * lifestyle is an int saved as text, so it is read with getInt; the other three values are
     * read with getFloat.
     */
    public void saveCalcParams_RBM(float age, float bodyWeight, float height, int lifestyle) {
        SharedPreferences.Editor editor = mPref.edit();
        editor.putString(PREF_CALC_AGE, String.valueOf(age));
        editor.putString(PREF_CALC_BODY_WEIGHT, String.valueOf(bodyWeight));
        editor.putString(PREF_CALC_HEIGHT, String.valueOf(height));
        editor.putString(PREF_CALC_LIFESTYLE, String.valueOf(lifestyle));
        editor.apply();
    }

    public void saveCalcParams_RRK(float workoutPulse, float workoutDuration, float bodyWeight) {
        SharedPreferences.Editor editor = mPref.edit();
        editor.putString(PREF_CALC_WORKOUT_PULSE, String.valueOf(workoutPulse));
        editor.putString(PREF_CALC_WORKOUT_DURATION, String.valueOf(workoutDuration));
        editor.putString(PREF_CALC_BODY_WEIGHT, String.valueOf(bodyWeight));
        editor.apply();
    }



    /**
     * Сохраняет свойства выбранной пользователем мелодии таймера
     *
     * @param soundType тип выбора мелодии
     * @param ringtoneURI URI мелодии
     */
    public void saveCustomAlarm(String soundType, Uri ringtoneURI) {
        // ringtoneURI must not be null, because toString is called on it; the sound type and the
        // URI are saved in one apply.
        SharedPreferences.Editor editor = mPref.edit();
        editor.putString(PREF_ALARM_SOUND_TYPE, soundType);
        editor.putString(PREF_ALARM_RINGTONE_URI, ringtoneURI.toString());
        editor.apply();
    }


    /**
     * Сохраняет свойства выбранной пользователем мелодии предупреждения по таймеру
     *
     * @param soundType тип выбора мелодии
     * @param ringtoneURI URI мелодии
     */
    public void saveCustomPreAlarm(String soundType, Uri ringtoneURI) {
        // Same as saveCustomAlarm, but for the pre-alarm keys.
        SharedPreferences.Editor editor = mPref.edit();
        editor.putString(PREF_PRE_ALARM_SOUND_TYPE, soundType);
        editor.putString(PREF_PRE_ALARM_RINGTONE_URI, ringtoneURI.toString());
        editor.apply();
    }

    /**
     * Обновить параметры формулы y=kx+b для 1ПМ
     * НЕ изменяет настройку PREF_ORM_CALC_WAY !
     */
    public void saveUpdateFormulaParams(float koef_k, float koef_b) {
        // k and b are saved as float strings under koef1 and koef2, so they are read back with
        // getFloat.
        SharedPreferences.Editor editor = mPref.edit();
        editor.putString(PREF_WEIGHT_FORMULA_KOEF1, String.valueOf(koef_k));
        editor.putString(PREF_WEIGHT_FORMULA_KOEF2, String.valueOf(koef_b));
        editor.apply();
    }

    /**
     * Сохраняет в настройках информацию по фильтру комментариев
     */
    public void saveFilter(boolean isFavoriteOnly, boolean isThExerciseOnly, int sortBy) {
        // The two flags are saved natively and sortBy as a string, all in one apply.
        SharedPreferences.Editor editor = mPref.edit();
        editor.putBoolean(PREF_IS_FAVORITE_ONLY, isFavoriteOnly);
        editor.putBoolean(PREF_IS_TH_EXERCISE_ONLY, isThExerciseOnly);
        editor.putString(PREF_SORT_BY, String.valueOf(sortBy));
        editor.apply();
    }

    /**
     * Keys are numbered from 1: the list ["a", "b"] gives exercisesFilter1 = "a" and
     * exercisesFilter2 = "b". Keys beyond the new list size from an earlier, longer save are left
     * untouched.
     */
    public void saveExercisesFilterList(List<String> filterList) {
        SharedPreferences.Editor editor = mPref.edit();
        for (int i = 1; i <= filterList.size(); i++) {
            editor.putString("exercisesFilter" + i, filterList.get(i - 1));
        }
        editor.apply();
    }

    /**
     * Uses the same 1-based numbering as saveExercisesFilterList, under the prefix programsFilter.
     */
    public void saveProgramsFilterList(List<String> filterList) {
        SharedPreferences.Editor editor = mPref.edit();
        for (int i = 1; i <= filterList.size(); i++) {
            editor.putString("programsFilter" + i, filterList.get(i - 1));
        }
        editor.apply();
    }

    /**
     * Reads the seconds once with a default of 10 and caches them. Multiplying by 1000L keeps the
     * product in long, so the default gives 10000 ms.
     */
    public long getPreAlarmTimeMs(){
        if (mPreAlarmTime==-1){
            mPreAlarmTime = get().getInt(PREF_PRE_ALARM_TIME, 10); // seconds
        }
        return mPreAlarmTime*1000L;
    }
}

package com.torlaria.gymup.main;

import config.FirebaseValue;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import monetization.Probability;

import core.Analytics;
import core.Preferences;

/**
 * Класс для использования встроенных параметров приложения.
 * Также, здесь можно добавить параметры, поддерживающие эксперименты через FirebaseRemoteConfig.
 */
public class ConfigManager {
    /**
     * Single shared instance. Fields start at the built-in defaults below and change only through
     * remotely delivered values or the debug setters at the end.
     */
    private static ConfigManager sConfigManager;
    private FirebaseRemoteConfig remoteConfig;

    public final int THUMBNAIL_MIN_SIDE = 200;
    public String email = "support@app.example";
    public String backend = "https://app.example";
    public String land = "https://app.example";
    public String appStoreUrl = "https://apps.apple.com/ru/app/keynote/idAPP_STORE_ID_PLACEHOLDER";
    public boolean showProVariant = false;
    public boolean showOneTimeVariant = true;
    public int maxWorkoutsForSharing = 3;                                                                           // ограничение на макс. кол. загружаемых тренировок
    // Ограничения на запросы об отзыве:
    public long noRateDuration = TimeUnit.DAYS.toMillis(5);                                                   // когда не спрашивать отзыв после первого запуска
    public int noRateBeforeWorkouts = 5;                                                                           // когда не спрашивать отзыв, если было менее k тренировок
    public boolean rateAfterFinishWorkout = true;                                                                   // спрашивать ли отзыв на экране тренировки
    public boolean rateAfterOpenTrainingStat = true;                                                                // спрашивать ли отзыв на экране статистики по упражнению
    public boolean rateAfterNewRecord = true;                                                                       // спрашивать ли о ревью при новом рекорде
    public long suggestProOnExerciseImageAfter = TimeUnit.DAYS.toMillis(10);                                        // спрашивать ли предложить PRO, если прошло столько времени после первого запуска
    public long repeatSkippedTooltipAfter = TimeUnit.DAYS.toMillis(1);                                            // через сколько появляется идентичная tooltip, которую пропустили
    public long tooltipDurationForUnderstand = 3000;
    public String historyPeriodType = "last5w",                                                                     // тип периода для экрана истории
                  progressPeriodType = "last5w";                                                                    // тип периода для экрана отслеживания прогресса

    public long noInterDurationAfterFirstLaunch = TimeUnit.HOURS.toMillis(1);                                     // не показывать interstitial в течение этого времени после первого запуска
    public long noBannerDurationAfterFirstLaunch =  TimeUnit.HOURS.toMillis(1);                                                                // не показывать баннер в течение этого времени после первого запуска
    public long noInterDurationAfterLastInter = TimeUnit.HOURS.toMillis(1);                                   // промежуток между показами interstitial
    public Probability afterSet =               new Probability("workout_afterSet_inter", 0);                    // вероятность открытия interstitial после подхода на экране тренировки
    public Probability afterWExercise =         new Probability("workout_afterWExercise_inter", 0);              // вероятность открытия interstitial после упражнения на экране тренировки
    public Probability afterWorkout =           new Probability("workout_afterWorkout_inter", 0);                // вероятность открытия interstitial после тренировки
    public Probability afterThExercise =        new Probability("handbook_afterThExercise_inter", 0);            // вероятность открытия interstitial после показа картинки упр-ия справочника
    public Probability mainBanner =             new Probability("main_banner", 0);                               // вероятность показа баннера на главном экране
    public Probability notebookBanner =         new Probability("notebook_banner", 0);                           // вероятность показа баннера в дневнике
    public Probability handbookBanner =         new Probability("handbook_banner", 0);                           // вероятность показа баннера в справочнике
    public String debugCode = "45";                                                                                 // код для доступа к закрытым возможностям
    public boolean supportDeveloperByDefault = false;                                                               // считать, что пользователь поддерживает разработчика


    /**
     * Lazily creates the shared instance; the second null check inside the lock keeps two racing
     * threads from each creating one.
     */
    public static ConfigManager get() {
        if (sConfigManager == null) {
            synchronized (ConfigManager.class) {
                if (sConfigManager == null)
                    sConfigManager = new ConfigManager();
            }
        }
        return sConfigManager;
    }


    public interface InitCallback {
        void onInitialized();
    }


    /**
     * Until the listener below runs, every field holds its built-in default. The callback may be
     * null.
     */
    public void init(InitCallback cb) {
        // remoteConfig must be assigned before the listener fires, since every getter below reads
        // it.
        remoteConfig = FirebaseRemoteConfig.getInstance();
        remoteConfig.g().c(task -> {
            updateParamsByFirebase();
            logSharedPreferencesValue();
            if (cb!=null)
                cb.onInitialized();
        });
    }


    /**
     * Logs one preference chosen remotely through the "prefName" key; nothing is logged when that
     * key is not remote or is empty. For example prefName "palette" logs the stored value, or
     * "default" if unset, under "pref_palette".
     */
    private void logSharedPreferencesValue(){
        FirebaseValue value = remoteConfig.getValue("prefName");
        if (value.getSource() != FirebaseRemoteConfig.VALUE_SOURCE_REMOTE)
            return;

        String prefName = value.asString();
        if (prefName.equals(""))
            return;

        String prefValue = Preferences.getInstance().getString(prefName, "default");
        Analytics.logValue("pref_" + prefName,prefValue);
    }


    /**
     * A field changes only when its key came from the remote source, so repeated calls never reset
     * earlier remote values to the defaults.
     */
    private void updateParamsByFirebase() {
        email = getString("email", email);
        backend = getString("backend", backend);
        land = getString("land", land);
        appStoreUrl = getString("appStoreUrl", appStoreUrl);
        noRateDuration = getLong("noRateDuration", noRateDuration);
        noRateBeforeWorkouts = getInt("noRateBeforeWorkouts", noRateBeforeWorkouts);
        rateAfterFinishWorkout = getBoolean("rateAfterFinishWorkout", rateAfterFinishWorkout);
        rateAfterOpenTrainingStat = getBoolean("rateAfterOpenTrainingStat", rateAfterOpenTrainingStat);
        rateAfterNewRecord = getBoolean("rateAfterNewRecord", rateAfterNewRecord);
        suggestProOnExerciseImageAfter = getLong("suggestProOnExerciseImageAfter", suggestProOnExerciseImageAfter);
        // Several remote keys differ from the field names (this one, show_pro, show_gold_onetime,
        // supportDeveloper), so renaming a field does not change which key is read.
        maxWorkoutsForSharing = getInt("restriction_max_workouts_for_sharing", maxWorkoutsForSharing);
        progressPeriodType = getString("progressPeriodType", progressPeriodType);
        historyPeriodType = getString("historyPeriodType", historyPeriodType);
        showProVariant = getBoolean("show_pro", showProVariant);
        showOneTimeVariant = getBoolean("show_gold_onetime", showOneTimeVariant);
        supportDeveloperByDefault = getBoolean("supportDeveloper", supportDeveloperByDefault);
        repeatSkippedTooltipAfter = getLong("repeatSkippedTooltipAfter", repeatSkippedTooltipAfter);
        tooltipDurationForUnderstand = getLong("tooltipDurationForUnderstand", tooltipDurationForUnderstand);

        noInterDurationAfterFirstLaunch = getLong("noInterDurationAfterFirstLaunch", noInterDurationAfterFirstLaunch);
        noBannerDurationAfterFirstLaunch = getLong("noBannerDurationAfterFirstLaunch", noBannerDurationAfterFirstLaunch);
        noInterDurationAfterLastInter = getLong("noInterDurationAfterLastInter", noInterDurationAfterLastInter);
        // These remote keys are shorter than the names given to the Probability constructors, e.g.
        // "afterSet_inter" versus "workout_afterSet_inter".
        afterSet.setValue( getDouble("afterSet_inter", afterSet.getValue()) );
        afterWExercise.setValue( getDouble("afterWExercise_inter", afterWExercise.getValue()) );
        afterWorkout.setValue( getDouble("afterWorkout_inter", afterWorkout.getValue()) );
        afterThExercise.setValue( getDouble("afterThExercise_inter", afterThExercise.getValue()) );
        mainBanner.setValue( getDouble("main_banner", mainBanner.getValue()) );
        notebookBanner.setValue( getDouble("notebook_banner", notebookBanner.getValue()) );
        handbookBanner.setValue( getDouble("handbook_banner", handbookBanner.getValue()) );

        debugCode = getString("debugCode", debugCode);
    }


    /**
     * Возвращает FirebaseValue с указанным ключом, если этот ключ скачан с Firebase.
     * @param key ключ для firebase
     */
    private FirebaseValue getFbValue(String key) {
        FirebaseValue value = remoteConfig.getValue(key);
        // Default and static sources count as absent, so the getters below fall back to the
        // current field value.
        if (value.getSource() != FirebaseRemoteConfig.VALUE_SOURCE_REMOTE) {
            return null;
        } else
            return value;
    }


    private String getString(String fbKey, String defaultValue) {
        FirebaseValue value = getFbValue(fbKey);
        return value != null ?
                value.asString() : defaultValue;
    }


    private boolean getBoolean(String fbKey, boolean defaultValue) {
        FirebaseValue value = getFbValue(fbKey);
        return value != null ?
                value.asBoolean() : defaultValue;
    }


    private int getInt(String fbKey, int defaultValue) {
        FirebaseValue value = getFbValue(fbKey);
        // The narrowing cast keeps the low 32 bits: a remote 4294967301 becomes 5.
        return value != null ?
                (int) value.asLong() : defaultValue;
    }


    private long getLong(String fbKey, long defaultValue) {
        FirebaseValue value = getFbValue(fbKey);
        return value != null ?
                value.asLong() : defaultValue;
    }


    private double getDouble(String fbKey, double defaultValue) {
        FirebaseValue value = getFbValue(fbKey);
        return value != null ?
                value.asDouble() : defaultValue;
    }


    /**
     * Возвращает имена и значения всех объявленных полей класса.
     */
    public String getPrimitiveInfo() {
        // getDeclaredFields also returns private and static fields, in no guaranteed order, so the
        // dump includes sConfigManager and remoteConfig. A field that cannot be read is skipped.
        // Each line looks like "maxWorkoutsForSharing=3".
        Field[] fields = this.getClass().getDeclaredFields();
        String res = "";
        for (Field f : fields) {
            try {
                res += f.getName() + "=" + f.get(this) + "\n";
            } catch (IllegalAccessException e) {
            }
        }
        return res;
    }


    /**
     * Changes stay in memory only; a later updateParamsByFirebase run replaces them with any
     * remotely delivered values.
     */
    public void setLoyaltyDurationsTo0() {
        noInterDurationAfterFirstLaunch = 0;
        noBannerDurationAfterFirstLaunch = 0;
        noInterDurationAfterLastInter = 0;
    }


    /**
     * Sets every ad probability to 1; like the method above, this is not persisted and remote
     * values override it on the next update.
     */
    public void setProbabilitiesTo1() {
        afterSet.setValue(1);
        afterWExercise.setValue(1);
        afterWorkout.setValue(1);
        afterThExercise.setValue(1);
        mainBanner.setValue(1);
        notebookBanner.setValue(1);
        handbookBanner.setValue(1);
    }
}

/*
 * Application object that holds app-wide state and starts the app's background work. The
 * constructor publishes the singleton, and onCreate runs the setup in a fixed order: logging,
 * analytics, remote config, locale, database, pro status, then background threads and a
 * once-per-second refresh of the current screen. It also caches several values on first use: the
 * database handle, theme style and mode, install id and first launch time. Screens register
 * through setListener so the periodic refresh can reach the visible one.
 */
package com.torlaria.gymup.main;

import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;

import ui.BaseToolbarActivity;

import com.torlaria.gymup.R;
import com.torlaria.gymup.main.log.AppLogger;
import com.torlaria.gymup.main.notebooks.training.TrainingManager;

import logging.ErrorLogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import data.DataUpdater;

import utils.SystemUtils;

import monetization.ProManager;

import api.AppInfoApi;

import org.json.JSONException;
import org.json.JSONObject;

import content.QuoteManager;
import content.Suggestion;

import entities.BaseEntity;

import app.BaseApplication;

import core.DatabaseHelper;
import core.Analytics;
import core.LocaleHelper;
import core.Preferences;
import core.SoundPlayer;
import core.WorkScheduler;

public class GymupApp extends BaseApplication {
    /**
     * Assigned in the constructor, so getInstance returns null until the system has created the
     * application.
     */
    private static GymupApp instance;

    /**
     * Reset to false in onCreate; nothing in this class sets it to true.
     */
    public static boolean isStarted;
    /**
     * Filled by fetchAppInfo on a background thread; null until that finishes, and null again if
     * the response lacks the key.
     */
    public JSONObject latestVersion, immediateMsg;
    public Suggestion suggestion;

    /**
     * activeListener follows every setListener call, including null; listener keeps the last
     * non-null activity.
     */
    private BaseToolbarActivity activeListener = null;
    private BaseToolbarActivity listener = null;
    public long lastCheckTime = 0,
            lastUpdateTime = 0,
            pendingCount = -1;

    private SQLiteDatabase database;
    /**
     * Holds copies made by setExercises; getExercises hands out this same list, not a copy.
     */
    private final List<BaseEntity> exerciseList = new ArrayList<>();                                                // копия списка всех упр-ий
    private String installId;
    /**
     * -1 means not yet computed for all three caches; applyTheme and getFirstLaunchTime fill them.
     */
    private int cachedThemeStyle = -1;
    private int themeMode = -1;
    private long cachedFirstLaunchTime = -1;


    public GymupApp() {
        instance = this;
    }

    public static GymupApp getInstance() {
        return instance;
    }

    public boolean proUnlocked = false;


    /**
     * Pro counts as enabled when it was purchased or when proUnlocked is set in code.
     */
    public boolean isProEnabled() {
        return ProManager.purchased || proUnlocked;
    }

    /**
     * Runs on its own thread so the data updates do not block onCreate.
     */
    private void startBackgroundTasks() {
        // Задачи (более длительные):
        new Thread(() -> runBackgroundTasks()).start();
    }


    private void startFetchingAppInfo() {
        // Асинхронная загрузка данных о приложении
        new Thread(() -> fetchAppInfo()).start();
    }


    private static void runBackgroundTasks() {
        // Обновление данных:
        DataUpdater.getInstance().runMainUpdate();
        // The extra update runs only after the main update has returned, on the same thread.
        DataUpdater.getInstance().runExtraUpdate();
    }

    private void fetchAppInfo() {
        // A network failure leaves json null and the method returns, so all fields keep their
        // previous values.
        String json = null;
        try {
            json = AppInfoApi.fetch();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (json == null)
            return;

        JSONObject body;
        try {
            body = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        // optJSONObject returns null for a missing key, so latestVersion and immediateMsg can be
        // cleared, while quote and suggestion are only replaced when present.
        latestVersion = body.optJSONObject("latestVersion");
        JSONObject quoteJson = body.optJSONObject("quote");
        if (quoteJson != null)
            QuoteManager.getInstance().load(quoteJson);
        JSONObject suggestionJson = body.optJSONObject("suggestion");
        if (suggestionJson != null)
            suggestion = new Suggestion(suggestionJson);
        immediateMsg = body.optJSONObject("immediateMsg");
    }


    public boolean isLightTheme(){
        // Mode 3 is only set by applyTheme's light branch; before applyTheme runs, themeMode is -1
        // and this is false.
        return themeMode == 3;
    }


    private void logLocaleInfo() {
        Locale deviceLocale = LocaleHelper.getInstance().getDeviceLocale();
        if (deviceLocale != null) {
            Analytics.logValue("locale_devicePrimaryLang", deviceLocale.getLanguage());
        }

        String appLang = LocaleHelper.getInstance().getAppLanguage();
        Analytics.logValue("locale_appLang", appLang);
    }


    private void startPeriodicUpdates() {
        // Handler binds to the looper of the calling thread, the main thread when called from
        // onCreate, so refresh runs on the UI thread.
        final Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                // отображаем актуальную информацию на экране
                if (activeListener != null) {
                    activeListener.refresh();
                }
                // Reposts unconditionally, so the refresh tick runs every second for the life of
                // the process.
                handler.postDelayed(this, 1000);
            }
        });
    }


    /**
     * Устанавливает список всех упр-ий.
     */
    public void setExercises(List<BaseEntity> list) {
        // Clearing first makes each call replace the list rather than append to it.
        exerciseList.clear();
        for (BaseEntity ex : list) {                                                                                    // делаем копию
            // Copies the entity and, below, its direct children; deeper levels are not walked
            // here.
            BaseEntity copyEx = new BaseEntity(ex);
            if (ex.hasChildren) {
                for (BaseEntity ch : ex.getChildren()) {
                    BaseEntity copyCh = new BaseEntity(ch);
                    copyEx.childList.add(copyCh);
                }
            }
            exerciseList.add(copyEx);
        }
    }


    /**
     * Возвращает список всех упр-ий.
     */
    public List<BaseEntity> getExercises() {
        return exerciseList;
    }


    @Override
    public void onCreate() {
        // The log listener is installed before the first log call so that call goes through it.
        ErrorLogger.setLogListener(AppLogger.defaultLogger);
        ErrorLogger.log("App is started");

        isStarted = false;
        Analytics.init(this);
        ConfigManager.get().init(null);

        LocaleHelper.init(this);

        // Called only for its side effect of opening the database, which creates it on first run.
        getDatabase();                      // для создания базы данных
        ProManager.init();

        startBackgroundTasks();
        startFetchingAppInfo();
        startPeriodicUpdates();
        SoundPlayer.getInstance().initialize();
        WorkScheduler.scheduleWork();
        TrainingManager.getInstance().startMonitoring();
        logLocaleInfo();
        // Called for its side effect: on the very first launch it stores the current time in
        // preferences.
        getFirstLaunchTime();
        // The base class onCreate runs last, after all setup above.
        super.onCreate();
    }


    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        LocaleHelper.getInstance().onConfigurationChanged(config);
        LocaleHelper.getInstance().applyLocale();
    }


    /**
     * Returns the application database instance.
     * If database is already open, use it, else - create new DB object
     */
    public synchronized SQLiteDatabase getDatabase() {
        // A closed handle is replaced as well as a missing one, so callers always get an open
        // database.
        if (database == null || !database.isOpen()) {
            database = new DatabaseHelper(this).getWritableDatabase();
        }
        return database;
    }


    public synchronized long getFirstLaunchTime() {
        // Example: on the first run the preference is absent, so the current time, say 1000000, is
        // cached and stored; later runs read 1000000 back.
        if (cachedFirstLaunchTime == -1) {
            cachedFirstLaunchTime = Preferences.getInstance().getLong("firstLaunchTime", -1);
            if (cachedFirstLaunchTime == -1) {
                cachedFirstLaunchTime = System.currentTimeMillis();
                Preferences.getInstance().putLong("firstLaunchTime", cachedFirstLaunchTime);
            }
        }
        return cachedFirstLaunchTime;
    }


    public String getInstallId() {
        if (installId == null) {
            // The id is kept in the sys table under parName 'inst_id', so it survives restarts and
            // is cached in memory after the first read.
            Cursor c = getDatabase().rawQuery("SELECT parValue FROM sys WHERE parName = 'inst_id';", null);
            if (c.moveToFirst()) {
                installId = c.getString(c.getColumnIndex("parValue"));
            } else {
                // id уникальный для каждой установки приложения на устройстве
                installId = UUID.randomUUID().toString();
                // Later calls find this row, so the UUID is generated once per installation.
                getDatabase().execSQL("INSERT INTO sys (parName, parValue) VALUES ('inst_id', '" + installId + "');");
            }
            // The cursor is closed in both branches before the cached id is returned.
            c.close();
        }
        return installId;
    }


    public void setDatabase(SQLiteDatabase database) {
        // The next getDatabase call returns this handle while it is open and replaces it only
        // after it is closed.
        this.database = database;
    }


    public void setListener(BaseToolbarActivity activity) {
        // Example: setListener(A) then setListener(null) leaves getListener returning A, while the
        // refresh loop stops calling A.
        if (activity != null) {
            listener = activity;
        }
        activeListener = activity;
    }


    public BaseToolbarActivity getListener() {
        return listener;
    }


    /**
     * Gets resource string by resource name
     *
     * @param stringRes - resource name
     * @return null, если строка не найдена
     */
    public String getStringByName(String stringRes) {
        try {
            // An unknown name gives id 0, and getString(0) throws, so the catch returns null.
            int sourceId = getResources().getIdentifier(stringRes, "string", getPackageName());
            return getString(sourceId);
        } catch (Exception e) {
            ErrorLogger.logException(e);
            return null;
        }
    }


    /**
     * @return theme style resource id
     */
    public int applyTheme() {
        // Any positive cached id is returned as is; resetThemeCache sets -1 to force a new
        // computation.
        if(cachedThemeStyle > 0) {
            return cachedThemeStyle;
        }

        String appTheme = Preferences.getInstance().getString("appTheme", "auto");
        String palette = Preferences.getInstance().getString("palette", "orange");

        // "auto" follows the system dark mode setting; "black" is only chosen when stored
        // explicitly.
        if (appTheme.equals("auto")) {
            if (SystemUtils.isSystemDarkMode(this)){
                appTheme = "dark";
            } else {
                appTheme = "light";
            }
        }

        // Each branch maps the palette to a style; "green" maps to the greenlight style and any
        // unknown palette falls back to orangedeep.
        if (appTheme.equals("dark")) {
            themeMode = 1;
            if (palette.equals("purple")) {
                cachedThemeStyle = R.style.Theme_AppDark_purple;
            } else if (palette.equals("bluegray")) {
                cachedThemeStyle = R.style.Theme_AppDark_bluegray;
            } else if (palette.equals("red")) {
                cachedThemeStyle = R.style.Theme_AppDark_red;
            } else if (palette.equals("blue")) {
                cachedThemeStyle = R.style.Theme_AppDark_blue;
            } else if (palette.equals("pink")) {
                cachedThemeStyle = R.style.Theme_AppDark_pink;
            } else if (palette.equals("teal")) {
                cachedThemeStyle = R.style.Theme_AppDark_teal;
            } else if (palette.equals("green")) {
                cachedThemeStyle = R.style.Theme_AppDark_greenlight;
            } else {
                cachedThemeStyle = R.style.Theme_AppDark_orangedeep;
            }
        } else if (appTheme.equals("black")) {
            themeMode = 2;
            if (palette.equals("purple")) {
                cachedThemeStyle = R.style.Theme_AppBlack_purple;
            } else if (palette.equals("bluegray")) {
                cachedThemeStyle = R.style.Theme_AppBlack_bluegray;
            } else if (palette.equals("red")) {
                cachedThemeStyle = R.style.Theme_AppBlack_red;
            } else if (palette.equals("blue")) {
                cachedThemeStyle = R.style.Theme_AppBlack_blue;
            } else if (palette.equals("pink")) {
                cachedThemeStyle = R.style.Theme_AppBlack_pink;
            } else if (palette.equals("teal")) {
                cachedThemeStyle = R.style.Theme_AppBlack_teal;
            } else if (palette.equals("green")) {
                cachedThemeStyle = R.style.Theme_AppBlack_greenlight;
            } else {
                cachedThemeStyle = R.style.Theme_AppBlack_orangedeep;
            }
        } else {
            // Every value other than "dark" and "black", "light" included, lands here.
            themeMode = 3;           // для light
            if (palette.equals("purple")) {
                cachedThemeStyle = R.style.Theme_AppLight_purple;
            } else if (palette.equals("bluegray")) {
                cachedThemeStyle = R.style.Theme_AppLight_bluegray;
            } else if (palette.equals("red")) {
                cachedThemeStyle = R.style.Theme_AppLight_red;
            } else if (palette.equals("blue")) {
                cachedThemeStyle = R.style.Theme_AppLight_blue;
            } else if (palette.equals("pink")) {
                cachedThemeStyle = R.style.Theme_AppLight_pink;
            } else if (palette.equals("teal")) {
                cachedThemeStyle = R.style.Theme_AppLight_teal;
            } else if (palette.equals("green")) {
                cachedThemeStyle = R.style.Theme_AppLight_greenlight;
            } else {
                cachedThemeStyle = R.style.Theme_AppLight_orangedeep;
            }
        }
        return cachedThemeStyle;
    }


    public int getThemeMode() {
        // Ensures themeMode is set; when the style is already cached, themeMode keeps the value
        // from the last full computation.
        applyTheme();
        return themeMode;
    }


    public boolean isProInstalled(){
        return SystemUtils.isPackageInstalled(this, "com.torlaria.gymup_pro");
    }


    /**
     * Сбрасывает закешированное значение темы.
     */
    public void resetThemeCache() {
        // themeMode is not reset here; the next applyTheme call recomputes both.
        cachedThemeStyle = -1;
    }
}

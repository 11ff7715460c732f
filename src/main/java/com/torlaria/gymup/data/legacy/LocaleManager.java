/*
 * Decides the app's display language and whether metric units are used, from the stored
 * preferences and the device's system locales. The constructor records the system locales first
 * and then applies both preferences, because the "auto" settings read those recorded locales. The
 * language is applied through Lingver; a change also clears cached strings in the exercise and
 * program handbooks so they reload in the new language. init creates and stores the shared
 * instance that getInstance returns.
 */
package com.torlaria.gymup.data.legacy;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;

import com.torlaria.gymup.common.GymupApp;
import com.torlaria.gymup.common.model.PrefManager;
import com.torlaria.gymup.data.legacy.handbooks.exercise.ThExerciseManager;
import com.torlaria.gymup.data.legacy.handbooks.program.ProgramManager;
import com.yariksoffice.lingver.Lingver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The manager stores and operates with information of applied language and unit system.
 */
public class LocaleManager {

    public final static String LANGUAGE_ENGLISH = "en";

    private static LocaleManager sLocaleManager;

    private final GymupApp mApp;
    private final Lingver mLingver;
    /**
     * Only these codes are ever applied; any other preferred or system language ends as English.
     */
    private final Set<String> mSupportedLanguages = new HashSet<>(Arrays.asList(
            "en", "az", "bg", "bn", "cs", "da",
            "de", "el", "es", "fi", "fr", "hi",
            "hy", "it", "ja", "kk", "ko", "ms",
            "nl", "no", "pl", "pt", "ro", "ru",
            "sr", "sv", "th", "tr", "uk", "vi", "zh"
    ));

    /**
     * Used by isUserUnderstandsLang: an app language in this set counts as understanding Russian,
     * one in the next set as understanding Ukrainian.
     */
    private final Set<String> mRussianFriendlyLanguages = new HashSet<>(Arrays.asList(
            "az", "hy", "kk", "ru", "uk"
    ));
    private final Set<String> mUkrainianFriendlyLanguages = new HashSet<>(Arrays.asList(
            "ru", "uk"
    ));
    /**
     * Filled by storeSystemConfig in the system's order of preference; index 0 is the primary
     * locale.
     */
    private final List<Locale> mSysLocales = new ArrayList<>();
    private boolean mIsMetricSystem = true;


    /**
     * Replaces any earlier instance; getInstance returns null until this runs.
     */
    public static LocaleManager init(GymupApp pApp) {
        sLocaleManager = new LocaleManager(pApp);
        return sLocaleManager;
    }

    public static LocaleManager getInstance() {
        return sLocaleManager;
    }

    public LocaleManager(GymupApp pApp) {
        mApp = pApp;
        mLingver = Lingver.init(pApp);
        storeSystemConfig(Resources.getSystem().getConfiguration());
        checkAll();
    }

    /* System locale methods */

    /**
     * Get current (main) system locale.
     */
    public Locale getSysPrimaryLocale() {
        // Throws if storeSystemConfig stored no locale.
        return mSysLocales.get(0);
    }

    /* Unit system methods */

    /**
     * Is selected unit system metric?
     */
    public boolean isMetricSystem() {
        return mIsMetricSystem;
    }

    /* App locale methods */

    public Locale getAppLocale() {
        return mLingver.getLocale();
    }

    public String getAppLang() {
        return mLingver.getLanguage();
    }

    public boolean isUserUnderstandsLang(String pLang) {
        if (getAppLang().equals(pLang)) {         // user language
            return true;
        }
        // Example: app language kk with pLang ru gives true; app language kk with pLang uk gives
        // false.
        if (pLang.equals("ru") && mRussianFriendlyLanguages.contains(getAppLang())) {
            return true;
        }
        if (pLang.equals("uk") && mUkrainianFriendlyLanguages.contains(getAppLang())) {
            return true;
        }
        return false;
    }

    /**
     * Does not reapply language or units; checkAll must follow when the system configuration
     * changes.
     */
    public void storeSystemConfig(Configuration config) {
        mSysLocales.clear();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Multiple locales starts from nougat version
            LocaleList localeList = config.getLocales();
            for (int i = 0; i < localeList.size(); i++) {
                mSysLocales.add(localeList.get(i));
            }
        } else {
            mSysLocales.add(config.locale);
        }
    }

    /**
     * Applies the language from the preference ("auto" picks the first supported system language).
     * If the language isn't supported, English is set.
     */
    public void checkLang() {
        updateLangByPref(PrefManager.get().getString("language", "auto"));
    }

    public void updateLangByPref(String pLanguagePref) {
        String langPref = pLanguagePref;

        // Example: system locales gl then es give es, since gl is unsupported; if none is
        // supported, langPref stays "auto" and the next check turns it into en.
        if (pLanguagePref.equals("auto")) {
            for (Locale locale : mSysLocales) {
                if (isLangSupported(locale.getLanguage())) {
                    langPref = locale.getLanguage();
                    break;
                }
            }
        }

        if (!isLangSupported(langPref)) {
            langPref = "en";
        }

        // actualize language of all handbook objects (if need)
        if (langPref.equals(mLingver.getLanguage())) {
            return;
        }
        mLingver.setLocale(mApp, langPref);
        // Cleared after setLocale so the handbook strings are rebuilt in the new language.
        ThExerciseManager.get().resetCachedStrings();
        ProgramManager.get().resetCachedStrings();
    }

    private boolean isLangSupported(String pLang) {
        return mSupportedLanguages.contains(pLang);
    }

    /**
     * Applies the unit system from the preference.
     */
    public void checkUnitSystem() {
        updateUnitSystemByPref(PrefManager.get().getString("unitSystem", "auto"));
    }

    public void updateUnitSystemByPref(String pUnitSystemPref) {
        if (pUnitSystemPref.equals("auto")) {        // use unit system of the device's country
            // Uses the country of the system primary locale, not the app language: US gives
            // imperial, any other country, such as GB, gives metric.
            mIsMetricSystem = !getSysPrimaryLocale().getCountry().equalsIgnoreCase("us");
        } else {
            // Only the exact value "metric" gives metric; any other value gives imperial.
            mIsMetricSystem = pUnitSystemPref.equals("metric");
        }
    }

    public void checkAll() {
        checkLang();
        checkUnitSystem();
    }
}
